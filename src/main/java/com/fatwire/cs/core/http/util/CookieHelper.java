package com.fatwire.cs.core.http.util;

import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.Response;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * Turns the Set-Cookie headers of a response into servlet cookies.
 */
public class CookieHelper {

	/**
	 * A cookie without a domain gets the host's; malformed headers are skipped.
	 */
	public static Cookie[] getResponseCookies(Response res, HostConfig hc) {
		List cookies = new ArrayList();
		List headers = (List) res.getResponseHeaders().get("Set-Cookie");
		for (int ni = 0; headers != null && ni < headers.size(); ni++) {
			try {
				for (Iterator it = HttpCookie.parse((String) headers.get(ni)).iterator(); it.hasNext();) {
					HttpCookie h = (HttpCookie) it.next();
					Cookie c = new Cookie(h.getName(), h.getValue());
					c.setDomain(h.getDomain() != null ? h.getDomain() : hc.getHost());
					if (h.getPath() != null) {
						c.setPath(h.getPath());
					}
					c.setMaxAge((int) h.getMaxAge());
					c.setSecure(h.getSecure());
					cookies.add(c);
				}
			} catch (IllegalArgumentException e) {
				// A malformed header, or a name a servlet cookie refuses, is left out.
			}
		}
		return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
	}
}
