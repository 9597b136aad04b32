package com.fatwire.cs.core.uri;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * URL encoding and decoding of names and values, and the one-string form of request parameters.
 */
public class Util {

	/**
	 * URL-encodes the text as UTF-8, the encoding of all assembled URLs; null gives null.
	 */
	public static String encode(String s) {
		return encodeUTF8(s);
	}

	public static String encodeUTF8(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Undoes encode; a malformed escape throws IllegalArgumentException.
	 */
	public static String decode(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Name to String[] becomes name to the values joined by ';', e.g. {a=[1, 2]} gives {a="1;2"}.
	 * Null arrays and null values are left out.
	 */
	public static Map toSemicolonDelimitedValues(Map params) {
		Map result = new HashMap();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String[] values = (String[]) e.getValue();
			if (values != null) {
				StringBuffer sb = new StringBuffer();
				boolean bFirst = true;
				for (int ni = 0; ni < values.length; ni++) {
					if (values[ni] != null) {
						if (!bFirst) {
							sb.append(';');
						}
						sb.append(values[ni]);
						bFirst = false;
					}
				}
				result.put(e.getKey(), sb.toString());
			}
		}
		return result;
	}
}
