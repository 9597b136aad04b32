package com.fatwire.cs.core.security;

/**
 * A group of the security configuration (a row of FW_CSGroups).
 */
public interface Group {

	String getName();

	String getDescription();
}
