/*
 * Holds one Definition whose values are fixed at construction, except the query parameters, which
 * setQueryStringParameter fills afterwards. QueryAssembler.disassemble builds one this way, and
 * QueryAssembler.assemble reads it back through getParameterNames and getParameters.
 */
package com.fatwire.cs.core.uri;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Definition holding its values as given; parameters keep the order they were set in.
 */
public class Simple implements Definition {
	private final boolean sessionEncode;
	private final SatelliteContext satelliteContext;
	private final ContainerType containerType;
	private final String scheme;
	private final String authority;
	private final AppType appType;
	private final String fragment;
	private final Map params = new LinkedHashMap();

	public Simple(boolean sessionEncode, SatelliteContext satelliteContext, ContainerType containerType, String scheme,
			String authority, AppType appType, String fragment) {
		this.sessionEncode = sessionEncode;
		this.satelliteContext = satelliteContext;
		this.containerType = containerType;
		this.scheme = scheme;
		this.authority = authority;
		this.appType = appType;
		this.fragment = fragment;
	}

	/**
	 * Replaces the values of the named parameter.
	 */
	public void setQueryStringParameter(String name, String[] values) {
		// Setting a name that is already present replaces its array but keeps the name's first
		// position in the iteration order.
		params.put(name, values);
	}

	public AppType getAppType() {
		return appType;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public SatelliteContext getSatelliteContext() {
		return satelliteContext;
	}

	public String getScheme() {
		return scheme;
	}

	public String getAuthority() {
		return authority;
	}

	public String getFragment() {
		return fragment;
	}

	public Collection getParameterNames() {
		// The key set is a live view of the map, so names set later still show up in it.
		return params.keySet();
	}

	public String[] getParameters(String name) {
		// Null for a name never set. The stored array itself is returned, so changing it changes
		// this definition.
		return (String[]) params.get(name);
	}

	public boolean sessionEncode() {
		return sessionEncode;
	}
}
