package com.fatwire.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer to a request: status, headers and body. Header names are given in their usual
 * capitalization ("Set-Cookie", "Content-Type"), whatever case the server sent, each with its
 * values in the order received. The body is read once, on first use.
 */
public class Response {
	private final HttpURLConnection conn;
	private final int statusCode;
	private final String statusText;
	private final String statusLine;
	private final Map headers = new LinkedHashMap();
	private byte[] body;

	Response(HttpURLConnection conn) throws IOException {
		this.conn = conn;
		statusCode = conn.getResponseCode();
		statusText = conn.getResponseMessage();
		statusLine = conn.getHeaderField(0);
		String value;
		for (int ni = 1; (value = conn.getHeaderField(ni)) != null; ni++) {
			String name = canonical(conn.getHeaderFieldKey(ni));
			List values = (List) headers.get(name);
			if (values == null) {
				values = new ArrayList();
				headers.put(name, values);
			}
			values.add(value);
		}
	}

	private static String canonical(String name) {
		StringBuffer sb = new StringBuffer(name.length());
		boolean bUpper = true;
		for (int ni = 0; ni < name.length(); ni++) {
			char c = name.charAt(ni);
			sb.append(bUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
			bUpper = c == '-';
		}
		return sb.toString();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * E.g. "HTTP/1.1 200 OK".
	 */
	public String getStatusLine() {
		return statusLine;
	}

	/**
	 * Header name to the List of its values.
	 */
	public Map getResponseHeaders() {
		return headers;
	}

	/**
	 * The charset named in the Content-Type header, or null.
	 */
	public String getResponseEncoding() {
		List types = (List) headers.get("Content-Type");
		if (types != null) {
			String[] params = ((String) types.get(0)).split(";");
			for (int ni = 1; ni < params.length; ni++) {
				String param = params[ni].trim();
				if (param.regionMatches(true, 0, "charset=", 0, 8)) {
					return param.substring(8).replace("\"", "");
				}
			}
		}
		return null;
	}

	/**
	 * The body, also of an error status.
	 */
	public synchronized byte[] getResponseBody() throws IOException {
		if (body == null) {
			InputStream is = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				body = new byte[0];
			} else {
				try {
					body = is.readAllBytes();
				} finally {
					is.close();
				}
			}
		}
		return body;
	}

	/**
	 * The body decoded in its charset, or in ISO-8859-1, the HTTP default, when none is named.
	 */
	public String getResponseBodyAsString() throws IOException {
		String enc = getResponseEncoding();
		return new String(getResponseBody(), enc != null ? enc : "ISO-8859-1");
	}

	public void close() {
		conn.disconnect();
	}
}
