package com.fatwire.cs.core.http;

import com.fatwire.cs.core.http.util.CookieHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Executes requests against the server of its HostConfig over java.net, through the proxy when
 * one is set. The cookies of every response are kept in the RequestState and sent with the
 * following requests, so one HttpAccess holds one session.
 */
public class HttpAccess {
	private final HostConfig config;
	private volatile RequestState state = new RequestState();

	public HttpAccess(HostConfig config) {
		this.config = config;
	}

	/**
	 * Each execute opens its own connection and the state is synchronized, so an HttpAccess can
	 * already serve several threads at once; it is its own wrapper.
	 */
	public static HttpAccess getThreadSafeWrapper(HttpAccess access) {
		return access;
	}

	/**
	 * Replaces the session state, e.g. with one holding the cookies of an earlier login.
	 */
	public void setState(RequestState state) {
		this.state = state;
	}

	/**
	 * Sends the request and reads the status and headers of the answer; the body is read from
	 * the Response. Any status counts as an answer.
	 */
	public Response execute(Request request) throws HttpAccessException {
		try {
			URL url = new URL(new URL(config.scheme, config.host, config.port, "/"), request.url);
			HttpURLConnection conn = (HttpURLConnection) (config.proxyHost == null ? url.openConnection()
					: url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.proxyHost, config.proxyPort))));
			for (Iterator it = request.headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
			}
			RequestState rs = state;
			rs.addHeaders(conn);
			request.send(conn);
			Response res = new Response(conn);
			rs.addCookies(CookieHelper.getResponseCookies(res, config));
			return res;
		} catch (IOException e) {
			throw new HttpAccessException(e);
		}
	}

	/**
	 * Each Response releases its own connection, and the JDK pools idle ones, so nothing is
	 * left to release here.
	 */
	public void close() {
	}
}
