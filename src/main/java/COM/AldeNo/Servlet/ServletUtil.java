/*
 * Two static helpers for servlets. The first appends a map-built query string to a base URL and
 * can pass the result through the response's URL encoding for session tracking. The second copies
 * request parameters into a map, joining repeated values and re-decoding names and values from
 * Latin-1 bytes into a chosen charset.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.ftUtil;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

public class ServletUtil {
	/**
	 * Same as the six-argument form, with parameter encoding switched on.
	 */
	public static final String encode(HttpServletRequest oHttpServletRequest,
			HttpServletResponse oHttpServletResponse, String base, Map map,
			boolean bSession) {
		return encode(oHttpServletRequest, oHttpServletResponse, base, map,
				true, bSession);
	}

	public static final String encode(HttpServletRequest oHttpServletRequest,
			HttpServletResponse oHttpServletResponse, String base, Map map,
			boolean bEcode, boolean bSession) {
		String result = ftUtil.safeString(base);
		if (map != null) {
			String sParameters = ftUtil.stringFromMap(map, bEcode);
			// The '?' is added only when there is a base and at least one parameter; with base
			// "/x" and a map string "a=1" the result is "/x?a=1", while a null base yields the
			// parameters alone.
			if (sParameters.length() > 0) {
				if (base != null) {
					result = result + '?';
				}
				result = result + sParameters;
			}
		}
		if (bSession) {
			// encodeURL may append a session id when the container tracks sessions through URLs.
			result = oHttpServletResponse.encodeURL(result);
		}
		return result;
	}

	private static final String LATIN1_ENCODING = "iso-8859-1";

	public static void getParameters(HttpServletRequest oHttpServletRequest,
			Map oMap, String sEncoding, String sCharset) {
		try {
			// Without an explicit encoding, the charset is read from the request parameter named
			// by sCharset; for example, sCharset "cs" uses the value of parameter cs.
			if (sEncoding == null && sCharset != null) {
				sEncoding = oHttpServletRequest.getParameter(sCharset);
			}
			Enumeration enumeration = oHttpServletRequest.getParameterNames();
			while (enumeration.hasMoreElements()) {
				String sName = (String) enumeration.nextElement();
				String sValue = null;
				String[] asValue = oHttpServletRequest.getParameterValues(sName);
				if (asValue != null) {
					switch (asValue.length) {
					case 0:
						break;
					case 1:
						sValue = asValue[0];
						break;
					default:
						StringBuilder oStringBuffer = new StringBuilder();
						for (int j = 0; j < asValue.length; j++) {
							if (j > 0) {
								// Repeated values are joined with ';', so ["x","y"] becomes "x;y";
								// an empty array leaves the name out of the map.
								oStringBuffer.append(';');
							}
							oStringBuffer.append(asValue[j]);
						}
						sValue = oStringBuffer.toString();
						break;
					}
				}
				if (sValue != null) {
					if (sEncoding != null) {
						// Turns text the container decoded as ISO-8859-1 back into bytes and
						// decodes them with sEncoding, so UTF-8 "é" received as the two characters
						// "Ã©" becomes "é"; without an encoding, the platform default charset is
						// used.
						sName = new String(sName.getBytes(LATIN1_ENCODING), sEncoding);
						sValue = new String(sValue.getBytes(LATIN1_ENCODING), sEncoding);
					} else {
						sName = new String(sName.getBytes(LATIN1_ENCODING));
						sValue = new String(sValue.getBytes(LATIN1_ENCODING));
					}
					oMap.put(sName, sValue);
				}
			}
		} catch (Exception exception) {
			// An unknown charset or any other failure stops the loop; parameters already put into
			// the map stay there.
			LogFactory
					.getLog("com.fatwire.logging.cs")
					.error("Exception getting request parameters", exception);
		}
	}
}
