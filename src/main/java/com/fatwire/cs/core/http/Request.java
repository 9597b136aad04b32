package com.fatwire.cs.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: the URL (absolute, or a path and query taken against the HostConfig of the
 * HttpAccess that executes it), the headers, and the method and body its subclass gives.
 */
public abstract class Request {
	String url;
	final Map headers = new LinkedHashMap();

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Sets the method on the connection and sends the body, if any.
	 */
	abstract void send(HttpURLConnection conn) throws IOException;
}
