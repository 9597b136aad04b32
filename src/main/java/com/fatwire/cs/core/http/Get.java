package com.fatwire.cs.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A GET request; its parameters travel in the URL's query string.
 */
public class Get extends Request {
	void send(HttpURLConnection conn) throws IOException {
		conn.setRequestMethod("GET");
	}
}
