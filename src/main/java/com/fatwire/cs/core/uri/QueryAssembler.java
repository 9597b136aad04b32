package com.fatwire.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The query-string form: the servlet path, then every parameter value as name=value, e.g.
 * /cs/ContentServer?pagename=Home&c=Page&c=Article. The path is the satellite path for a
 * definition going through a satellite server, else the path of its application. Disassembling
 * reads any URI, also a bare query string.
 */
public class QueryAssembler implements Assembler {
	private static final String PROP_SATELLITE_PATH = "path.SatelliteServer";

	private Properties props = new Properties();

	public void setProperties(Properties props) {
		if (props != null) {
			this.props = props;
		}
	}

	private String path(String prop, String servlet) {
		return props.getProperty(prop, "/cs/" + servlet);
	}

	private String path(Definition.AppType type) {
		if (type == Definition.AppType.BLOB_SERVER) {
			return path(PROP_URIBASE_BLOB_SERVER, "BlobServer");
		}
		if (type == Definition.AppType.COOKIE_SERVER) {
			return path(PROP_URIBASE_COOKIE_SERVER, "CookieServer");
		}
		return path(PROP_URIBASE_CONTENT_SERVER, "ContentServer");
	}

	public URI assemble(Definition definition) throws URISyntaxException {
		String path = definition.getSatelliteContext() == Definition.SatelliteContext.SATELLITE_SERVER
				? path(PROP_SATELLITE_PATH, "Satellite") : path(definition.getAppType());
		StringBuffer sb = new StringBuffer(new URI(definition.getScheme(), definition.getAuthority(), path, null, null).toString());
		char sep = '?';
		for (Iterator it = definition.getParameterNames().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String[] values = definition.getParameters(name);
			for (int ni = 0; values != null && ni < values.length; ni++) {
				sb.append(sep).append(Util.encode(name)).append('=').append(Util.encode(values[ni] == null ? "" : values[ni]));
				sep = '&';
			}
		}
		if (definition.getFragment() != null) {
			sb.append('#').append(definition.getFragment());
		}
		return new URI(sb.toString());
	}

	/**
	 * The application is the one whose path the URI has, the content server if none.
	 */
	public Definition disassemble(URI uri, Definition.ContainerType containerType) {
		String path = uri.getPath();
		Definition.AppType type = Definition.AppType.CONTENT_SERVER;
		if (path(Definition.AppType.BLOB_SERVER).equals(path)) {
			type = Definition.AppType.BLOB_SERVER;
		} else if (path(Definition.AppType.COOKIE_SERVER).equals(path)) {
			type = Definition.AppType.COOKIE_SERVER;
		}
		Simple definition = new Simple(false, path(PROP_SATELLITE_PATH, "Satellite").equals(path)
				? Definition.SatelliteContext.SATELLITE_SERVER : Definition.SatelliteContext.CONTENT_SERVER,
				containerType, uri.getScheme(), uri.getAuthority(), type, uri.getFragment());
		String query = uri.getRawQuery();
		// Without scheme and query, as from a request that gave no URL, the text is the query.
		if (query == null && uri.getScheme() == null) {
			query = uri.getRawPath();
		}
		Map params = new LinkedHashMap();
		String[] pairs = query == null ? new String[0] : query.split("&");
		for (int ni = 0; ni < pairs.length; ni++) {
			if (pairs[ni].length() > 0) {
				int eq = pairs[ni].indexOf('=');
				String name = Util.decode(eq < 0 ? pairs[ni] : pairs[ni].substring(0, eq));
				List values = (List) params.get(name);
				if (values == null) {
					values = new ArrayList();
					params.put(name, values);
				}
				values.add(eq < 0 ? "" : Util.decode(pairs[ni].substring(eq + 1)));
			}
		}
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List values = (List) e.getValue();
			definition.setQueryStringParameter((String) e.getKey(), (String[]) values.toArray(new String[values.size()]));
		}
		return definition;
	}
}
