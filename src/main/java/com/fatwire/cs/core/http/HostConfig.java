package com.fatwire.cs.core.http;

/**
 * The server an HttpAccess talks to: host, port and scheme ("http" or "https"), and the HTTP
 * proxy to go through, if any. A port of -1 means the default port of the scheme.
 */
public class HostConfig {
	final String scheme;
	final String host;
	final int port;
	final String proxyHost;
	final int proxyPort;

	public HostConfig(String host, int port, String scheme) {
		this(host, port, scheme, null, -1);
	}

	/**
	 * A null proxy host means a direct connection.
	 */
	public HostConfig(String host, int port, String scheme, String proxyHost, int proxyPort) {
		this.host = host;
		this.port = port;
		this.scheme = scheme;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public String getHost() {
		return host;
	}
}
