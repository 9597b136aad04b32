package com.fatwire.cs.core.uri;

import java.util.Collection;

/**
 * What a page URL says: the application it goes to, through which server and container, the
 * scheme and authority (both null for a URL without host), the fragment and the query
 * parameters, each with its values. An Assembler turns a Definition into a URI and back.
 */
public interface Definition {

	/**
	 * The servlet the URL goes to.
	 */
	enum AppType {
		CONTENT_SERVER, BLOB_SERVER, COOKIE_SERVER
	}

	enum ContainerType {
		DEFAULT, SERVLET, PORTLET
	}

	/**
	 * Whether the URL goes to the content server itself or through a satellite server.
	 */
	enum SatelliteContext {
		CONTENT_SERVER, SATELLITE_SERVER
	}

	AppType getAppType();

	ContainerType getContainerType();

	SatelliteContext getSatelliteContext();

	String getScheme();

	String getAuthority();

	String getFragment();

	Collection getParameterNames();

	String[] getParameters(String name);

	/**
	 * Whether the session id may be encoded into the URL.
	 */
	boolean sessionEncode();
}
