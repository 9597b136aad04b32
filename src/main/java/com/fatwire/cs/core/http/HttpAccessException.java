package com.fatwire.cs.core.http;

/**
 * A request could not be sent or its answer not read. The cause is the I/O failure, e.g. a
 * FileNotFoundException for a file part whose file is missing.
 */
public class HttpAccessException extends Exception {
	public HttpAccessException(Throwable cause) {
		super(cause);
	}
}
