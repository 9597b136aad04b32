package com.fatwire.cs.core.security;

/**
 * The actions a privilege grants, stored by name in FW_CSSecurityConfig.
 */
public enum ActionEnum {
	READ, CREATE, UPDATE, DELETE;

	public String getName() {
		return name();
	}

	/**
	 * @throws IllegalArgumentException if no action has this name
	 */
	public static ActionEnum fromString(String name) {
		return valueOf(name);
	}
}
