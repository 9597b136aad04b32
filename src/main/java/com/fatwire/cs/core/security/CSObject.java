package com.fatwire.cs.core.security;

/**
 * An object that privileges are set on: its type and subtype, its name ("_ANY_" for every object of
 * the type) and its site; subtype and site may be empty.
 */
public interface CSObject {

	String getType();

	String getSubtype();

	String getName();

	String getSite();
}
