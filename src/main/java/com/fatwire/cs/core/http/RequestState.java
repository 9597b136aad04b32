package com.fatwire.cs.core.http;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * What the requests of one session share: the cookies (the login session among them), sent back
 * with each request and updated from each response, and the CSRF token sent as X-CSRF-Token.
 * Safe to share between threads.
 */
public class RequestState {
	private final Map cookies = new LinkedHashMap();
	private volatile String csrfToken;

	/**
	 * A cookie replaces the one of the same name; one with a max age of 0 removes it.
	 */
	public synchronized void addCookies(Cookie[] add) {
		for (int ni = 0; ni < add.length; ni++) {
			if (add[ni].getMaxAge() == 0) {
				cookies.remove(add[ni].getName());
			} else {
				cookies.put(add[ni].getName(), add[ni].getValue());
			}
		}
	}

	public void setX_csrf_token(String token) {
		csrfToken = token;
	}

	synchronized void addHeaders(HttpURLConnection conn) {
		if (!cookies.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
			conn.setRequestProperty("Cookie", sb.toString());
		}
		if (csrfToken != null) {
			conn.setRequestProperty("X-CSRF-Token", csrfToken);
		}
	}
}
