package com.fatwire.cs.core.security;

/**
 * A failure of the group or security manager.
 */
public class SecurityException extends Exception {
	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}
}
