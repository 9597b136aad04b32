package com.fatwire.cs.core.security;

/**
 * The types of the objects that privileges are set on, stored by name in FW_CSSecurityConfig.
 */
public enum CSObjectTypeEnum {
	SITE, ASSET, USER, GROUP;

	public String getName() {
		return name();
	}
}
