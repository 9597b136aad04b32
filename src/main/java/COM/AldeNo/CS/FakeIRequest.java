/*
 * Keeps headers, request attributes, session values and cookies in four in-memory HashMaps owned
 * by each instance, and answers everything tied to a servlet container (parameters, input, output
 * streams, servlet, path parts) with null, an empty value or a no-op after a trace log line.
 * include and sendError throw instead. Writes discard their data but mark the request committed.
 * getURL goes through one AssemblerEngine shared by all instances. Factory builds one of these
 * with the host and port from its install info and hands it to FRequestObj.newInstance.
 */
package COM.AldeNo.CS;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Servlet.ServletRequest;

import com.fatwire.cs.core.uri.AssemblerEngine;
import com.fatwire.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A minimally implemented IRequest which can be used to construct an IPS
 * outside of a servlet request. Most methods only log their invocation.
 */
public final class FakeIRequest implements IRequest {
	/**
	 * Every stub method logs its own name at trace level on this category, so enabling trace there
	 * shows which IRequest methods a caller actually used.
	 */
	private final Log _log_generic = LogFactory.getLog("com.fatwire.logging.cs");


	/**
	 * Host and port are only stored so getServerName and getServerPort can report them back;
	 * Factory passes an empty host and port 0. Each map starts empty, so headers, attributes,
	 * session values and cookies exist only after this instance's setters put them there.
	 */
	public FakeIRequest(String sServerName, int port) {
		_sServerName = sServerName;
		_port = port;
		_sessionMap = new HashMap();
		_attributeMap = new HashMap();
		_headerMap = new HashMap();
		_cookies = new HashMap();
		// The session id is this object's default Object.toString text (class name plus hex hash
		// code). It stays fixed for the instance's life, and invalidateSession does not change it.
		_sSessionId = toString();
	}

	public void addCookie(Cookie oCookie) {
		// Cookies are keyed by name, so adding a second cookie with the same name replaces the
		// first. A null cookie throws NullPointerException here.
		_cookies.put(oCookie.getName(), oCookie);
	}

	public void addCookie(String sName, String sValue, boolean bSecure,
			int iMaxAge, String sDomain, String sPath) {
		// Unlike the Cookie overload, this form stores nothing, so getCookie and getCookies never
		// see a cookie added this way.
		_log_generic.trace("addCookie() called an instance of FakeIRequest");
		return;
	}

	public boolean containsHeader(String sName) {
		return _headerMap.containsKey(sName);
	}

	/**
	 * Builds a query string from the non-empty entries of oMap; bSession is not used. The base and
	 * a '?' are written only before the first kept pair, and later pairs are joined by '&'. For
	 * sBase "page" and entries a=1, b="" (skipped), c=2, the result is "page?a=1&c=2", in the
	 * map's iteration order. With a null or empty sBase no '?' is added, giving "a=1&c=2". With a
	 * null oMap, or when every value is null or empty, sBase comes back unchanged.
	 */
	public String encode(String sBase, Map oMap, boolean bEncode,
			boolean bSession) {
		String result = sBase;
		if (oMap != null) {
			StringBuffer oStringBuffer = new StringBuffer();

			for (Iterator iterator = oMap.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry oEntry = (Map.Entry) iterator.next();

				String sName;
				String sValue;
				sName = (String) oEntry.getKey();
				sValue = oEntry.getValue() != null ? oEntry.getValue()
						.toString() : null;

				// Null and empty values are dropped before anything is appended, so they never
				// trigger the base, the '?' or a '&'.
				if ((sValue == null) || (sValue.length() <= 0)) {
					continue;
				}

				if (oStringBuffer.length() > 0) {
					oStringBuffer.append('&');
				} else if (sBase != null) {
					oStringBuffer.append(sBase);

					if (oStringBuffer.length() > 0) {
						oStringBuffer.append('?');
					}
				}

				// With bEncode, both name and value go through URLEncoder, so "a b" becomes "a+b";
				// otherwise they are appended exactly as given.
				if (bEncode) {
					oStringBuffer.append(URLEncoder.encode(sName));
					oStringBuffer.append('=');
					oStringBuffer.append(URLEncoder.encode(sValue));
				} else {
					oStringBuffer.append(sName);
					oStringBuffer.append('=');
					oStringBuffer.append(sValue);
				}
			}

			if (oStringBuffer.length() > 0) {
				result = oStringBuffer.toString();
			}
		}
		return result;
	}

	public void flush(boolean bFirst) throws Exception {
		_log_generic.trace("flush() called an instance of FakeIRequest");
		return;
	}

	public String getRequestCharacterEncoding() {
		_log_generic
				.trace("getRequestCharacterEncoding() called an instance of FakeIRequest");
		return null;
	}

	public String getResponseCharacterEncoding() {
		_log_generic
				.trace("getRequestCharacterEncoding() called an instance of FakeIRequest");
		return null;
	}

	public void readMultiPartPost(Map oMap) {
		_log_generic
				.trace("readMultiPartPost() called an instance of FakeIRequest");
		return;
	}

	public int getContentLength() {
		_log_generic
				.trace("getContentLength() called an instance of FakeIRequest");
		// -1 follows the servlet convention for a length that is not known.
		return -1;
	}

	public String getContentType() {
		_log_generic
				.trace("getContentType() called an instance of FakeIRequest");
		return null;
	}

	public String getCookie(String sName) {
		Cookie k = (Cookie) _cookies.get(sName);
		// A missing cookie yields an empty string, not null, whereas getHeader returns null for a
		// missing header.
		return k != null ? k.getValue() : "";
	}

	public Collection getCookieNames() {
		// Returns the HashMap's live key view, so later addCookie calls show up in it, and
		// removing a name through it removes that cookie.
		return _cookies.keySet();
	}

	public Collection getCookies() {
		return _cookies.values();
	}

	public String getHeader(String sName) {
		return (String) _headerMap.get(sName);
	}

	public Enumeration getHeaderNames() {
		return Collections.enumeration(_headerMap.keySet());
	}

	public InputStream getInputStream() throws IOException {
		_log_generic
				.trace("getInputStream() called an instance of FakeIRequest");
		return null;
	}

	public IServlet getIServlet() {
		_log_generic.trace("getIServlet() called an instance of FakeIRequest");
		return null;

	}

	public String getMethod() {
		_log_generic.trace("getMethod() called an instance of FakeIRequest");
		return null;
	}

	public void getOutput(boolean bText, boolean bFirst) throws Exception {
		_log_generic.trace("getOutput() called an instance of FakeIRequest");
		return;
	}

	public String getParameter(String sName) {
		_log_generic.trace("getParameter() called an instance of FakeIRequest");
		return null;
	}

	public Enumeration getParameterNames() {
		_log_generic
				.trace("getParameterNames() called an instance of FakeIRequest");
		// An empty enumeration rather than null lets callers loop over parameter names without a
		// null check.
		return Collections.enumeration(Collections.EMPTY_LIST);
	}

	public void getParameters(Map oMap) {
		_log_generic
				.trace("getParameters() called an instance of FakeIRequest");
		return;

	}

	public String[] getParameterValues(String sName) {
		_log_generic
				.trace("getParameterValues() called an instance of FakeIRequest");
		return null;
	}

	public String getPathInfo() {
		_log_generic.trace("getPathInfo() called an instance of FakeIRequest");
		return null;
	}

	public String getProtocol() {
		_log_generic.trace("getProtocol() called an instance of FakeIRequest");
		return null;
	}

	public String getQueryString() {
		_log_generic
				.trace("getQueryString() called an instance of FakeIRequest");
		return null;
	}

	public String getRemoteAddr() {
		_log_generic
				.trace("getRemoteAddr() called an instance of FakeIRequest");
		return null;
	}

	public String getRemoteHost() {
		_log_generic
				.trace("getRemoteHost() called an instance of FakeIRequest");
		return null;
	}

	public String getRequestURI() {
		_log_generic
				.trace("getRequestURI() called an instance of FakeIRequest");
		return null;
	}

	public String getScheme() {
		_log_generic.trace("getScheme() called an instance of FakeIRequest");
		return null;
	}

	public String getServerName() {
		_log_generic
				.trace("getServerName() called an instance of FakeIRequest");
		return _sServerName;
	}

	public int getServerPort() {
		_log_generic
				.trace("getServerPort() called an instance of FakeIRequest");
		return _port;
	}

	public String getServletPath() {
		_log_generic
				.trace("getServletPath() called an instance of FakeIRequest");
		return null;
	}

	public boolean getSession(boolean bCreate) {
		_log_generic.trace("getSession() called an instance of FakeIRequest");
		// Reports that a session exists whatever bCreate is, because the session here is just
		// _sessionMap, which is always present.
		return true;
	}

	public String getSessionId() {
		return _sSessionId;
	}

	public int getSessionMaxInactiveInterval() {
		return _sessionTimeout;
	}

	/**
	 * Both statics are built once, when the class initializes, and are shared by every instance,
	 * so all getURL calls use the same assembler configuration.
	 */
	private final static Properties mProps = ServletRequest
			.getResourceAsProperties("ServletRequest.properties");

	private final static AssemblerEngine mAssemblerEngine = AssemblerEngine
			.newInstance(mProps, mProps);

	public String getURL(final Definition definition, final String assembler) {
		_log_generic.trace("getURI() called an instance of FakeIRequest");
		String result;
		try {
			// A null URI from the assembler and a URISyntaxException both end as a null result;
			// only the exception is logged, at error level.
			URI uri = mAssemblerEngine.assemble(definition, assembler);
			if (uri == null) {
				result = null;
			} else {
				result = uri.toString();
			}
		} catch (URISyntaxException e) {
			_log_generic.error("Failure constructing URI: " + e, e);
			result = null;
		}
		_log_generic.trace("URL" + result);
		return result;
	}

	public void include(String sPath, boolean bWrapResponse) throws Exception {
		// Unlike the logging stubs, include and sendError fail with an exception, so code that
		// dispatches or sends an HTTP error cannot complete against this request.
		throw new Exception("include() called on an instance of FakeIRequest");
	}

	public void invalidateSession() {
		// Clears only the session values; request attributes, headers, cookies and the session id
		// stay as they were.
		_sessionMap.clear();
	}

	public boolean isRequestedSessionIdFromCookie() {
		_log_generic
				.trace("isRequestedSessionIdFromCookie() called an instance of FakeIRequest");
		return false;
	}

	public String getNamespace() {
		return "";

	}

	public Principal getUserPrincipal() {
		_log_generic
				.trace("getUserPrincipal() called an instance of FakeIRequest");
		return null;
	}

	public void popOutputStream() {
		_log_generic.trace("popOutputStream() called an instance of FakeIRequest");
		return;
	}

	public void pushOutputStream(OutputStream oOutputStream) {
		_log_generic.trace("pushOutputStream(OutputStream) called an instance of FakeIRequest");
		return;
	}

	public void pushOutputStream(PageContext oPageContext) {
		_log_generic.trace("pushOutputStream(PageContext) called an instance of FakeIRequest");
		return;
	}

	public void pushOutputStream(Writer oWriter) {
		_log_generic.trace("pushOutputStream(Writer) called an instance of FakeIRequest");
		return;
	}

	public void sendError(int iStatus, String sMessage) throws Exception {
		throw new Exception("sendError() called on a FakeIRequest instance.");
	}

	public void setContentType(String sContentType) {
		_log_generic
				.trace("setContentType() called an instance of FakeIRequest");
		return;
	}

	public void setHeader(String sName, String sValue) {
		_headerMap.put(sName, sValue);
	}

	public void setStatus(int iStatus) {
		_log_generic.trace("setStatus() called an instance of FakeIRequest");
		return;
	}

	public void write(String sData, boolean bFirst) throws Exception {
		// The data is discarded and only the committed flag changes. isCommitted turns true after
		// the first write of any of the three forms and never resets.
		_isCommitted = true;
		_log_generic.trace("write() called an instance of FakeIRequest");
	}

	public void write(byte[] abData, boolean bFirst) throws Exception {

		_isCommitted = true;
		_log_generic.trace("write() called an instance of FakeIRequest");
	}

	public void write(byte[] abData, int iOffset, int iLength, boolean bFirst)
			throws Exception {
		_isCommitted = true;
		_log_generic.trace("write() called an instance of FakeIRequest");
	}

	public Object getAttribute(String sName) {
		return _attributeMap.get(sName);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(_attributeMap.keySet());
	}

	public void removeAttribute(String sName) {
		_attributeMap.remove(sName);
	}

	public void setAttribute(String sName, Object oValue) {
		_attributeMap.put(sName, oValue);
	}

	public void setSessionAttribute(String sName, Object oValue) {
		_sessionMap.put(sName, oValue);
	}

	public void setSessionMaxInactiveInterval(int iInterval) {
		_sessionTimeout = iInterval;
	}

	public void removeSessionAttribute(String sName) {
		_sessionMap.remove(sName);
	}

	public Object getSessionAttribute(String sName) {
		return _sessionMap.get(sName);
	}

	public Enumeration getSessionAttributeNames() {
		return Collections.enumeration(_sessionMap.keySet());
	}

	private Map _sessionMap;
	private Map _attributeMap;
	private Map _headerMap;
	private Map _cookies;
	private String _sSessionId;
	/**
	 * Holds Integer.MAX_VALUE until setSessionMaxInactiveInterval changes it; the value is only
	 * stored and returned, and nothing here acts on it.
	 */
	private int _sessionTimeout = Integer.MAX_VALUE;
	private boolean _isCommitted;
	private String _sServerName;
	private int _port;

	public boolean isCommitted() {
		return _isCommitted;
	}

	/**
	 * Errors reported through this hook are ignored, not even logged.
	 */
	public void handleError(ContentServerException ex) {
		// do nothing
	}

}
