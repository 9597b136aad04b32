/*
 * Wraps one servlet request and response pair behind the request and servlet interfaces, so page
 * code reads parameters, cookies, headers and session data and writes output without calling the
 * servlet API itself. Parameters are built lazily, once, by initializeParameters. For GET the full
 * URL is first disassembled by a shared assembler engine, then the container's parameters are
 * transcoded and merged over it, and the result is frozen. Output goes through a deque of Output
 * sinks: pushOutputStream adds nested sinks at the front, getOutput appends the response's own
 * writer or stream at the back, and every write or flush picks the front or back by its bFirst
 * flag. handleError turns evaluation failures into an HTTP status or an error page.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.MIMEDecoder;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.uri.AssemblerEngine;
import com.fatwire.cs.core.uri.Definition;
import com.fatwire.cs.core.uri.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * No instance field is guarded by a lock; the only synchronized code is _format, which guards the
 * static form cache shared by all instances.
 */
public final class ServletRequest implements IRequest, IServlet {
	// default encoding for parameters
	/**
	 * Default request parameter encoding when not otherwise specified
	 */
	private static final String DEFAULT_PARAMETER_ENCODING = "iso-8859-1";
	/**
	 * Prefix matched, ignoring case, against each trimmed part of the Content-Type header;
	 * whatever follows it is the encoding, e.g. 'charset=UTF-8' gives 'UTF-8'.
	 */
	private static final String REQUEST_ENCODING = "charset=";
	public static final String ACCEPT = "Accept";
	/**
	 * Name of the request parameter read by include; when it is present, it and then the Accept
	 * header pick the content type set before an unwrapped include.
	 */
	public static final String RESPONSE_TYPE = "responseType";
	/**
	 * These short names are matched ignoring case, alongside the full MIME types below; HTML is
	 * only the fallback when both the parameter and the Accept header are empty.
	 */
	public static final String JSON = "Json";
	public static final String XML = "Xml";
	public static final String HTML = "Html";
	public static final String TEXT_HTML = "text/html";
	public static final String APPLICATION_JSON = "application/json";
	public static final String TEXT_XML = "text/xml";

	@Deprecated
	private static final String TEXT_RESPONSE_PREFIX = "text";

	/**
	 * Common sink behind write and flush; the page-context and writer adapters accept only text
	 * and reject byte writes with an IOException.
	 */
	abstract static class Output {
		abstract void flush() throws Exception;

		abstract void write(final String sData) throws Exception;

		abstract void write(final byte[] abData) throws Exception;

		abstract void write(final byte[] abData, final int iOffset,
				final int iLength) throws Exception;

	}

	/**
	 * Byte sink; strings are turned into bytes with the given encoding, or with the platform
	 * default when that encoding is null.
	 */
	static class OutputOutputStream extends Output {
		private final OutputStream m_oOutputStream;

		private final String m_sEncoding;

		OutputOutputStream(final OutputStream oOutputStream, String encoding) {
			m_oOutputStream = oOutputStream;
			m_sEncoding = encoding;
		}

		final void flush() throws Exception {
			m_oOutputStream.flush();
		}

		final void write(final String sData) throws Exception {
			m_oOutputStream
					.write((m_sEncoding == null) ? sData.getBytes() : sData
							.getBytes(m_sEncoding));
		}

		final void write(final byte[] abData) throws Exception {
			m_oOutputStream.write(abData);
		}

		final void write(final byte[] abData, final int iOffset,
				final int iLength) throws Exception {
			m_oOutputStream.write(abData, iOffset, iLength);
		}
	}

	/**
	 * Fetches the page context's current out on every call, so text goes to whatever JSP writer is
	 * in effect at that moment.
	 */
	static class OutputPageContext extends Output {
		private final PageContext m_oPageContext;

		OutputPageContext(final PageContext oPageContext) {
			m_oPageContext = oPageContext;
		}

		final void flush() throws Exception {
			m_oPageContext.getOut().flush();
		}

		final void write(final String sData) throws Exception {
			m_oPageContext.getOut().print(sData);
		}

		final void write(final byte[] abData) throws Exception {
			throw new IOException("Unable to write binary data to PageContext");
		}

		final void write(final byte[] abData, final int iOffset,
				final int iLength) throws Exception {
			throw new IOException("Unable to write binary data to PageContext");
		}
	}

	/**
	 * Character sink over a plain Writer; only string writes and flush are supported.
	 */
	static class OutputWriter extends Output {
		private final Writer m_oWriter;

		OutputWriter(final Writer oWriter) {
			m_oWriter = oWriter;
		}

		final void flush() throws Exception {
			m_oWriter.flush();
		}

		final void write(final String sData) throws Exception {
			m_oWriter.write(sData);
		}

		final void write(final byte[] abData) throws Exception {
			throw new IOException("Unable to write binary data to Writer");
		}

		final void write(final byte[] abData, final int iOffset,
				final int iLength) throws Exception {
			throw new IOException("Unable to write binary data to Writer");
		}
	}

	private final HttpServlet m_oHttpServlet;

	private final HttpServletRequest m_oHttpServletRequest;

	private final HttpServletResponse m_oHttpServletResponse;

	/**
	 * Cached by getSession; stays null until a session is found or created, and invalidateSession
	 * resets it.
	 */
	private HttpSession m_oHttpSession = null;

	/**
	 * Null until initializeParameters runs, then an unmodifiable map read by every parameter
	 * getter; it is never rebuilt for this instance.
	 */
	private Map<String, String[]> m_oParameters = null;

	/**
	 * Pushed sinks are added at the front, and the response's own sink is only ever appended at
	 * the back, so getLast is the response sink once it has been grabbed.
	 */
	private final LinkedList<Output> m_oLinkedList = new LinkedList<Output>();

	/**
	 * Set once getOutput has appended the response sink; after that getOutput adds nothing and
	 * setContentType leaves the response alone.
	 */
	private boolean m_bOutputGrabbed = false;

	/**
	 * Chooses writer (true) or byte stream (false) for the response sink; it is only ANDed down,
	 * except when getOutput flips it after the container refuses the chosen kind.
	 */
	private boolean m_bText = true;

	/**
	 * Created on the first wrapped include and reused for every later one on this request.
	 */
	private JspResponseWrapper m_oJspResponseWrapper = null;

	/**
	 * Loaded once per class; supplies the assembler engine settings, the multipart limits and the
	 * charset parameter names used below.
	 */
	private static Properties mProps = getResourceAsProperties("ServletRequest.properties");
	/**
	 * One engine shared by all instances; disassembleURI and getURL both go through it.
	 */
	private static AssemblerEngine mAssemblerEngine = AssemblerEngine
			.newInstance(mProps, mProps);

	/**
	 * The logger for general requests
	 */
	protected final static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.request");
	private static final Log log_generic = LogFactory
			.getLog("com.fatwire.logging.cs");

	/**
	 * Only stores the three references; session, parameters and output are all set up lazily on
	 * first use.
	 */
	public ServletRequest(final HttpServlet oHttpServlet,
			final HttpServletRequest oHttpServletRequest,
			final HttpServletResponse oHttpServletResponse) {

		log.debug("New request");
		m_oHttpServlet = oHttpServlet;
		m_oHttpServletRequest = oHttpServletRequest;
		m_oHttpServletResponse = oHttpServletResponse;
	}

	/**
	 * Utility method to load a resource as properties from the current class
	 * loader of the current thread.
	 * 
	 * @param name
	 *            Name of resource to load.
	 * @return Properties
	 */
	public static Properties getResourceAsProperties(final String name) {
		// Returns null when the resource is missing or fails to parse, so callers get either a
		// fully loaded object or none.
		Properties result = null;

		// do all this cool stuff with a privileged action so that this won't
		// fail if someone has placed a security manager up and has this turned
		// on
		InputStream is = (InputStream) AccessController
				.doPrivileged(new PrivilegedAction() {
					@Override
					public Object run() {
						// Runs inside doPrivileged so that an installed security manager does not
						// refuse access to the context class loader.
						ClassLoader threadCL = Thread.currentThread()
								.getContextClassLoader();
						return threadCL.getResourceAsStream(name);
					}
				});

		if (is != null) {
			try {
				result = new Properties();
				result.load(is);
			} catch (IOException e) {
				log.error("Failure loading properties file '" + name
						+ "' from InputStream: " + e.toString());
				// A failed load discards the partly filled object instead of returning it.
				result = null;
			}

			try {
				is.close();
			} catch (IOException e) {
				// A failed close is retried once, and only the second failure is logged.
				try {
					is.close();
				} catch (IOException e2) {
					log.error("Failure closing InputStream on property file '"
							+ name + "': " + e.toString());
				}
			}
		}

		return result;
	}

	/**
	 * @see IRequest#addCookie(Cookie)
	 */
	public final void addCookie(final Cookie oCookie) {
		// Once the response is committed, headers can no longer be sent, so the cookie is dropped
		// without error.
		if (!isCommitted()) {
			m_oHttpServletResponse.addCookie(oCookie);
		}
	}

	/**
	 * @see IRequest#addCookie(String,String,boolean,int,String,String)
	 */
	public final void addCookie(final String sName, final String sValue,
			final boolean bSecure, final int iMaxAge, final String sDomain,
			final String sPath) {
		if (!isCommitted()) {
			final Cookie oCookie = new Cookie(sName, sValue);

			oCookie.setSecure(bSecure);
			oCookie.setMaxAge(iMaxAge);

			// Domain and path are only set when given; null leaves them unset on the cookie.
			if (sDomain != null) {
				oCookie.setDomain(sDomain);
			}

			if (sPath != null) {
				oCookie.setPath(sPath);
			}

			m_oHttpServletResponse.addCookie(oCookie);
		}
	}

	/**
	 * @see IRequest#containsHeader(String)
	 */
	public final boolean containsHeader(final String sName) {
		return m_oHttpServletResponse.containsHeader(sName);
	}

	/**
	 * @see IRequest#encode(String,Map,boolean,boolean)
	 */
	public final String encode(final String sBase, final Map oMap,
			final boolean bEncode, final boolean bSession) {
		// Joins the base and the map's non-empty pairs into a URL in map iteration order. Example:
		// base 'page', map {a=1, b=''}, no encoding gives 'page?a=1'; 'b' is dropped with its
		// name.
		String result;

		result = sBase;

		if (oMap != null) {
			final StringBuilder oStringBuffer = new StringBuilder();

			for (final Object o : oMap.entrySet()) {

				final Map.Entry oEntry = (Map.Entry) o;
				final String sName = (String) oEntry.getKey();
				final String sValue = (oEntry.getValue() != null) ? oEntry
						.getValue().toString() : null;

				if ((sValue != null) && (sValue.length() > 0)) {
					if (oStringBuffer.length() > 0) {
						oStringBuffer.append('&');
					} else if (sBase != null) {
						oStringBuffer.append(sBase);

						if (oStringBuffer.length() > 0) {
							oStringBuffer.append('?');
						}
					}

					if (bEncode) {
						oStringBuffer.append(Util.encode(sName));
						oStringBuffer.append('=');
						oStringBuffer.append(Util.encode(sValue));
					} else {
						oStringBuffer.append(sName);
						oStringBuffer.append('=');
						oStringBuffer.append(sValue);
					}
				}
			}

			// If every value was null or empty, the base is returned unchanged.
			if (oStringBuffer.length() > 0) {
				result = oStringBuffer.toString();
			}
		}

		// encodeURL may add the session id to the URL when the container tracks the session
		// without cookies.
		if (bSession) {
			result = m_oHttpServletResponse.encodeURL(result);
		}

		return result;
	}

	/**
	 * @see IRequest#flush(boolean)
	 */
	public final void flush(final boolean bFirst) throws Exception {
		// getOutput makes the chosen end exist: bFirst=false always ends at the response sink,
		// while bFirst=true flushes the newest pushed sink and grabs the response only when
		// nothing is pushed.
		getOutput(true, bFirst);

		if (bFirst) {
			m_oLinkedList.getFirst().flush();
		} else {
			m_oLinkedList.getLast().flush();
		}
	}

	/**
	 * @see javax.servlet.ServletRequest#getAttribute(String)
	 */
	public final Object getAttribute(final String sName) {
		return m_oHttpServletRequest.getAttribute(sName);
	}

	/**
	 * @see javax.servlet.ServletRequest#getAttributeNames()
	 */
	public final Enumeration getAttributeNames() {
		return m_oHttpServletRequest.getAttributeNames();
	}

	/**
	 * @see IRequest#getRequestCharacterEncoding()
	 */
	public final String getRequestCharacterEncoding() {
		return m_oHttpServletRequest.getCharacterEncoding();
	}

	/**
	 * @see IRequest#getResponseCharacterEncoding()
	 */
	public String getResponseCharacterEncoding() {
		return m_oHttpServletResponse.getCharacterEncoding();
	}

	/**
	 * @see IRequest#getContentLength()
	 */
	public final int getContentLength() {
		return m_oHttpServletRequest.getContentLength();
	}

	/**
	 * @see IRequest#getContentType()
	 */
	public final String getContentType() {
		return m_oHttpServletRequest.getContentType();
	}

	/**
	 * @see IRequest#getCookie(String)
	 */
	public final String getCookie(final String sName) {
		// Scans every cookie without stopping, so with duplicate names the last match wins; null
		// when none match or the request has no cookies.
		String result;
		final Cookie[] aCookie;

		result = null;

		if ((aCookie = m_oHttpServletRequest.getCookies()) != null) {
			for (final Cookie anACookie : aCookie) {
				if ((anACookie != null) && anACookie.getName().equals(sName)) {
					result = anACookie.getValue();
				}
			}
		}

		return result;
	}

	/**
	 * @see IRequest#getCookieNames()
	 */
	public final Collection<String> getCookieNames() {
		Collection<String> oList;
		final Cookie[] aCookie;

		// Always a fresh list with one entry per cookie, so duplicate names appear more than once.
		oList = new ArrayList<String>();

		if ((aCookie = m_oHttpServletRequest.getCookies()) != null) {
			for (final Cookie anACookie : aCookie) {
				if ((anACookie != null) && (anACookie.getName() != null)) {
					oList.add(anACookie.getName());
				}
			}
		}

		return oList;
	}

	/**
	 * @see IRequest#getCookies()
	 */
	public final Collection getCookies() {
		Collection oList;
		final Cookie[] aCookie;

		oList = new ArrayList();

		if ((aCookie = m_oHttpServletRequest.getCookies()) != null) {
			for (final Cookie anACookie : aCookie) {
				if ((anACookie != null) && (anACookie.getName() != null)) {
					oList.add(anACookie);
				}
			}
		} else {
			// Without cookies the shared immutable empty list is returned instead of a fresh list,
			// so callers must not add to the result.
			oList = Collections.EMPTY_LIST;
		}

		return oList;
	}

	/**
	 * @see IRequest#getHeader(String)
	 */
	public final String getHeader(final String sName) {
		return m_oHttpServletRequest.getHeader(sName);
	}

	/**
	 * @see IRequest#getHeaderNames()
	 */
	public final Enumeration getHeaderNames() {
		return m_oHttpServletRequest.getHeaderNames();
	}

	/**
	 * @see IRequest#getInputStream()
	 */
	public final InputStream getInputStream() throws IOException {
		return m_oHttpServletRequest.getInputStream();
	}

	/**
	 * @see IRequest#getIServlet()
	 */
	public final IServlet getIServlet() {
		return this;
	}

	/**
	 * get a reference to the JspResponseWrapper
	 * 
	 * @return JspResponseWrapper
	 */
	private final JspResponseWrapper getJspResponseWrapper() {
		if (m_oJspResponseWrapper == null) {
			m_oJspResponseWrapper = new JspResponseWrapper(
					m_oHttpServletResponse);
		}

		return m_oJspResponseWrapper;
	}

	/**
	 * @see IRequest#getMethod()
	 */
	public final String getMethod() {
		return m_oHttpServletRequest.getMethod();
	}

	/**
	 * The container's declared request encoding wins; the Content-Type header is only parsed when
	 * that is null. Example: 'text/plain; Charset=UTF-8' yields a part that matches 'charset='
	 * ignoring case, giving 'UTF-8'. If several parts match the last wins, and with no match the
	 * result is null.
	 */
	private String getRequestParameterEncoding() {
		String sEncoding, sContentType;
		final List oList;

		if (((sEncoding = getRequestCharacterEncoding()) == null)
				&& ((sContentType = getContentType()) != null)) {
			oList = (List) ftUtil
					.arguments(new ArrayList(), sContentType.toString(), ";");

			for (final Object o : oList) {
				final String sValue;

				sValue = o.toString().trim();

				if (sValue.regionMatches(true, 0, REQUEST_ENCODING, 0,
						REQUEST_ENCODING.length())) {
					sEncoding = sValue.substring(REQUEST_ENCODING.length());
				}
			}
		}

		return sEncoding;
	}

	/**
	 * @see IRequest#readMultiPartPost(Map)
	 */
	public void readMultiPartPost(final Map oMap) throws IOException,
			IllegalArgumentException {
		final List oList;
		final String sContentType;

		// Only the first ';' part of Content-Type is compared, so 'multipart/form-data;
		// boundary=x' passes, and any other type throws IllegalArgumentException before the body
		// is read.
		oList = (List) ftUtil.arguments(new ArrayList(), ftUtil
				.safeString(getContentType()), ";");
		sContentType = oList.isEmpty() ? "" : oList.get(0).toString();

		if (!sContentType.equalsIgnoreCase("multipart/form-data")) {
			throw new IllegalArgumentException(
					"Cannot read multipart request. Unsupported content type");
		}

		// cs.disksize must be present and numeric or parseInt throws; a positive value is handed
		// to the decoder, while zero or below uses its no-argument constructor.
		final int iDiskSize = Integer.parseInt(mProps.getProperty("cs.disksize"));
		final MIMEDecoder oMIMEDecoder;
		if (iDiskSize > 0) {
			oMIMEDecoder = new MIMEDecoder(iDiskSize);
		} else {
			oMIMEDecoder = new MIMEDecoder();
		}
		final InputStream is;
		final boolean bParse;

		is = getInputStream();
		// The charset tag is the same cs.charset property that decodeParams uses as the name of
		// the charset parameter.
		oMIMEDecoder.setCharsetTag(mProps.getProperty("cs.charset"));
		oMIMEDecoder.setProperties(mProps);
		bParse = oMIMEDecoder.grab(is, getContentType(), getContentLength(),
				oMap);

		// The stream is closed before the parse result is checked, so a false result still
		// releases it.
		if (is != null) {
			is.close();
		}

		// A false result from grab becomes an IOException for the caller.
		if (!bParse) {
			log.error("Error parsing mime input request");
			throw new IOException("Error parsing mime input request");
		}
	}

	/**
	 * @see IRequest#getOutput(boolean,boolean)
	 */
	public final void getOutput(final boolean bText, final boolean bFirst)
			throws Exception {
		// Appends the response's own sink only while none has been grabbed and either nothing is
		// pushed or the caller targets the back; otherwise it does nothing.
		if (!m_bOutputGrabbed && (m_oLinkedList.isEmpty() || !bFirst)) {
			Output oOutput;

			// ANDing means an earlier binary request or a non-text content type keeps the choice
			// on the byte stream.
			m_bText &= bText;

			try {
				if (m_bText) {
					oOutput = new OutputWriter(m_oHttpServletResponse
							.getWriter());
				} else {
					oOutput = new OutputOutputStream(m_oHttpServletResponse
							.getOutputStream(), m_oHttpServletResponse
							.getCharacterEncoding());
				}
			} catch (final IllegalStateException e) {
				// The container throws IllegalStateException when the other of getWriter and
				// getOutputStream was already used, e.g. by an included resource, so the opposite
				// kind is tried and m_bText records the one obtained. If that yields a writer,
				// later byte writes to the back fail with IOException.
				log.warn("Failed in HttpServletResponse."
						+ (m_bText ? "getWriter()" : "getOutputStream()"));

				try {
					m_bText = !m_bText;

					if (m_bText) {
						oOutput = new OutputWriter(m_oHttpServletResponse
								.getWriter());
					} else {
						oOutput = new OutputOutputStream(m_oHttpServletResponse
								.getOutputStream(), m_oHttpServletResponse
								.getCharacterEncoding());
					}

					log.warn("Switched to HttpServletResponse."
							+ (m_bText ? "getWriter()" : "getOutputStream()"));
				} catch (final IllegalStateException e2) {
					log
							.warn("Failed in switch to HttpServletResponse."
									+ (m_bText ? "getWriter()"
											: "getOutputStream()"));
					// On the second failure nothing is appended and m_bOutputGrabbed stays false,
					// so a later call tries again starting from the flipped mode.
					throw e2;
				}
			}

			// Appended at the back so every pushed sink stays in front of it.
			m_oLinkedList.addLast(oOutput);
			m_bOutputGrabbed = true;
		}
	}

	/**
	 * @see IRequest#getParameter(String)
	 */
	public final String getParameter(final String sName) {
		String result;

		initializeParameters();

		result = null;

		String[] sa;
		if ((sa = m_oParameters.get(sName)) != null) {
			// Only the first value is returned; each stored entry holds at least one non-empty
			// value, but sa[0] itself may still be null or empty.
			result = sa[0];
		}

		return result;
	}

	/**
	 * @see IRequest#getParameterNames()
	 */
	public final Enumeration getParameterNames() {
		initializeParameters();

		// Enumerates the keys of the frozen map, so the result cannot change while it is iterated.
		return Collections.enumeration(m_oParameters.keySet());
	}

	/**
	 * @see IRequest#getParameters(Map)
	 */
	public final void getParameters(final Map oMap) {
		initializeParameters();

		// Values pass through Util.toSemicolonDelimitedValues before being copied into the
		// caller's map, replacing any entries already there with the same key.
		oMap.putAll(Util.toSemicolonDelimitedValues(m_oParameters));
	}

	/**
	 * Rebuilds the full request URL and query and asks the shared engine to turn it back into
	 * parameters; true when the engine returned a definition, with its non-empty parameters added
	 * to oMap.
	 */
	private boolean disassembleURI(final Map<String, String[]> oMap)
			throws URISyntaxException {

		String queryStr;
		try {
			queryStr = m_oHttpServletRequest.getQueryString();
		} catch (NullPointerException webLogicPortalSucks) {
			// A NullPointerException from getQueryString is treated the same as having no query
			// string.
			queryStr = null;
		}

		StringBuilder toDecode = new StringBuilder();

		StringBuffer requestUrl = m_oHttpServletRequest.getRequestURL();
		if (null != requestUrl) {
			// we have a URL that we believe is correct
			toDecode.append(requestUrl);
			if (ftUtil.goodString(queryStr)) {
				// join it with the parameters
				toDecode.append("?");
				toDecode.append(queryStr);
			}
		} else {
			// if we don't have a URL, weld up a weak kneed hack with the parameters,
			// which may not even be there.
			if (ftUtil.goodString(queryStr)) {
				// Without a request URL only the query is used, which gives a relative URI such as
				// 'a=1', or an empty one.
				toDecode.append(queryStr);
			}
		}

		String uriToDecode = toDecode.toString();
		if (log.isTraceEnabled()) {
			log.trace("Attempting to decode URL "
					+ ftUtil.suppressPasswords(uriToDecode));
		}
		// new URI throws URISyntaxException on characters it rejects; initializeParameters catches
		// that and keeps only the container's parameters.
		URI incoming = new URI(uriToDecode);
		Definition definition = mAssemblerEngine.disassemble(incoming,
				Definition.ContainerType.SERVLET);

		if (definition != null) {
			for (final Object o : definition.getParameterNames()) {
				String key = (String) o;
				if (log.isTraceEnabled()) {
					log.trace("Adding param from URL: " + key);
				}
				String[] sData = definition.getParameters(key);
				// Keys whose values are all null or empty are skipped, so the map holds only
				// entries with a usable value.
				if (!_isEmpty(sData)) {
					oMap.put(key, sData);
				}
			}
			return true;
		}

		if (log.isDebugEnabled()) {
			log.debug("Failure decoding URI " + incoming);
		}

		return false;
	}

	// true when there are no values or every value is null or empty
	private boolean _isEmpty(final String[] data) {
		// Examples: null, {} and {null, ''} count as empty, while {'', 'x'} does not.
		for (int x = 0; (null != data) && (x < data.length); x++) {
			if ((null != data[x]) && (data[x].length() > 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the container's parameters into oMap with names and values transcoded; because this
	 * runs after disassembleURI, a container value replaces a URL-derived one under the same key.
	 */
	private void decodeParams(final Map<String, String[]> oMap) {

		try {
			String sEncoding = getRequestParameterEncoding();

			// The client's charset comes from a request parameter whose name is the cs.charset
			// property.
			String sCharset = m_oHttpServletRequest.getParameter(mProps
					.getProperty("cs.charset"));

			if (log.isDebugEnabled()) {
				log.debug("Reading Request _CHARSET_ parameter " + sCharset);
			}

			// before we go testing the charset and encoding, map the charset
			// from the request to a preferred encoding configured in the
			// properties, if there is one
			if ((sCharset != null) && (mProps != null)) {
				sCharset = sCharset.toLowerCase();
				// Example: a charset of 'Shift_JIS' is lowercased, and if cs.contenttype.shift_jis
				// holds a non-empty value, that value replaces it.
				String shift_encoding = mProps
						.getProperty("cs.contenttype." + sCharset);

				if (Utilities.goodString(shift_encoding)) {
					if (log.isDebugEnabled()) {
						log
								.debug("Content Server switching to preferred shift_jis encoding - "
										+ shift_encoding);
					}
					sCharset = shift_encoding;
				}
			}

			// It is problematic to call "new String(...)" with a non-existant
			// encoding. If it doesn't exist, treat it as if null were passed in.
			if (sCharset != null) {
				try {
					// Decoding an empty array only checks that the charset name is supported; an
					// unsupported one becomes null, and with no charset transcodeString returns
					// every string unchanged.
					new String("".getBytes(), sCharset);
				} catch (UnsupportedEncodingException exception) {
					if (!ftUtil.emptyString(sEncoding)) {
						if (log.isDebugEnabled()) {
							log.debug("Invalid or unsupported encoding "
									+ sEncoding + " specified.");
						}
					}
					sCharset = null;
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("Content Server Reading Request Encoding("
						+ sEncoding + ") and ReqCharset (" + sCharset + ")");
			}

			for (Enumeration enumeration = m_oHttpServletRequest
					.getParameterNames(); enumeration.hasMoreElements();) {
				String sName;
				String[] asValue;

				sName = (String) enumeration.nextElement();
				// Values are fetched with the original name, before the name itself is transcoded.
				asValue = m_oHttpServletRequest.getParameterValues(sName);
				sName = transcodeString(sEncoding, sCharset, sName);

				// getParameterNames() may return a parameter whose values
				// come back as null
				if (asValue != null) {
					for (int i = 0; i < asValue.length; i++) {
						// Each value is replaced in the array returned by the container with its
						// transcoded form.
						asValue[i] = transcodeString(sEncoding, sCharset,
								asValue[i]);
					}

					if (!_isEmpty(asValue)) {

						oMap.put(sName, asValue);

						if (log.isTraceEnabled()) {
							log.trace("Adding param from Request: " + sName);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException exception) {
			// An encoding error ends the loop; parameters added before it stay in oMap and the
			// rest are not added.
			log.error("Exception getting request parameters", exception);
		}
	}

	private void initializeParameters() {
		// Built once; every later call returns here, so the map reflects the request as first
		// seen.
		if (m_oParameters != null) {
			return;
		}

		Map<String, String[]> oMap = new HashMap<String, String[]>();
		// Only GET requests go through URL disassembly; other methods use only the container's
		// parameters.
		if (m_oHttpServletRequest.getMethod().equals("GET")) {
			boolean success = false;
			try {
				disassembleURI(oMap);
			} catch (URISyntaxException e) {
				log
						.warn("Content Server failed to parse and decode the URI.  CS will fall back on the servlet container's request processing logic to decode the parameters instead.  ("
								+ ftUtil.suppressPasswords(e.toString())
								+ ")");
			} finally {
				// In finally so the container's parameters are merged whether disassembly
				// succeeded, returned false or threw.
				decodeParams(oMap);
			}
		} else {
			decodeParams(oMap);
		}
		m_oParameters = Collections.unmodifiableMap(oMap);
	}

	/**
	 * Reverses the container's decoding: the string is turned back into bytes with the encoding
	 * the container used, then decoded with the client's charset. Example: with no declared
	 * encoding, 'Ã©' becomes bytes via iso-8859-1 and decodes as UTF-8 to 'é'.
	 */
	private String transcodeString(final String sEncoding,
			final String sCharset, String string)
			throws UnsupportedEncodingException {
		if ((string == null) || (string.length() == 0)) {
			// do nothing
		} else if (sEncoding == null) {
			if (sCharset != null) {
				string = new String(string.getBytes(DEFAULT_PARAMETER_ENCODING),
						sCharset);

				if (log.isDebugEnabled()) {
					log.debug("Converting Request params from "
							+ DEFAULT_PARAMETER_ENCODING + " to " + sCharset);
				}
			}
		} else if ((sCharset != null) && !sEncoding.equals(sCharset)) {
			string = new String(string.getBytes(sEncoding), sCharset);

			if (log.isDebugEnabled()) {
				log.debug("Converting Request params from " + sEncoding
						+ " to " + sCharset);
			}
		}
		return string;
	}

	public final String[] getParameterValues(final String sName) {
		initializeParameters();

		// Returns the stored array itself, so a caller that changes its elements changes what
		// later calls see.
		return m_oParameters.get(sName);
	}

	/**
	 * @see IRequest#getPathInfo()
	 */
	public final String getPathInfo() {
		return m_oHttpServletRequest.getPathInfo();
	}

	/**
	 * @see IRequest#getProtocol()
	 */
	public final String getProtocol() {
		return m_oHttpServletRequest.getProtocol();
	}

	/**
	 * @see IRequest#getQueryString()
	 */
	public final String getQueryString() {
		return m_oHttpServletRequest.getQueryString();
	}

	/**
	 * @see IRequest#getRemoteAddr()
	 */
	public final String getRemoteAddr() {
		return m_oHttpServletRequest.getRemoteAddr();
	}

	/**
	 * @see IRequest#getRemoteHost()
	 */
	public final String getRemoteHost() {
		return m_oHttpServletRequest.getRemoteHost();
	}

	/**
	 * @see IRequest#getRequestURI()
	 */
	public final String getRequestURI() {
		return m_oHttpServletRequest.getRequestURI();
	}

	/**
	 * @see IRequest#getScheme()
	 */
	public final String getScheme() {
		return m_oHttpServletRequest.getScheme();
	}

	/**
	 * @see IRequest#getServerName()
	 */
	public final String getServerName() {
		return m_oHttpServletRequest.getServerName();
	}

	/**
	 * @see IRequest#getServerPort()
	 */
	public final int getServerPort() {
		return m_oHttpServletRequest.getServerPort();
	}

	/**
	 * @see IRequest#getServlet()
	 */
	public final HttpServlet getServlet() {
		return m_oHttpServlet;
	}

	/**
	 * @see IRequest#getServletPath()
	 */
	public final String getServletPath() {
		return m_oHttpServletRequest.getServletPath();
	}

	/**
	 * @see IRequest#getServletRequest()
	 */
	public final HttpServletRequest getServletRequest() {
		return m_oHttpServletRequest;
	}

	/**
	 * @see IRequest#getServletResponse()
	 */
	public final HttpServletResponse getServletResponse() {
		return m_oHttpServletResponse;
	}

	/**
	 * @see IRequest#getSession(boolean)
	 */
	public final boolean getSession(final boolean bCreate) {
		// Once a session is cached, bCreate is ignored; a lookup that found none is repeated on
		// the next call, so getSession(false) followed by getSession(true) still creates one.
		if (m_oHttpSession == null) {
			try {
				m_oHttpSession = m_oHttpServletRequest.getSession(bCreate);
			} catch (final Exception exception) {
				log.error("Exception " + (bCreate ? "creating" : "getting")
						+ " session object from request", exception);
			}
		}

		return (m_oHttpSession != null);
	}

	/**
	 * @see javax.servlet.http.HttpSession#getAttribute(String)
	 */
	public final Object getSessionAttribute(final String sName) {
		Object result;

		result = null;

		// Like every session helper here it calls getSession(false), so reading never creates a
		// session; null is returned when none exists.
		if (getSession(false)) {
			result = m_oHttpSession.getAttribute(sName);
		}

		return result;
	}

	/**
	 * @see javax.servlet.http.HttpSession#getAttributeNames()
	 */
	public final Enumeration getSessionAttributeNames() {
		Enumeration result;

		if (getSession(false)) {

			result = m_oHttpSession.getAttributeNames();

		} else {
			// Without a session an empty enumeration is returned rather than null.
			result = Collections.enumeration(Collections.EMPTY_LIST);
		}
		return result;
	}

	/**
	 * @see javax.servlet.http.HttpSession#getId()
	 */
	public final String getSessionId() {
		String result;

		result = null;

		if (getSession(false)) {
			result = m_oHttpSession.getId();
		}

		return result;
	}

	/**
	 * @see javax.servlet.http.HttpSession#getMaxInactiveInterval()
	 */
	public final int getSessionMaxInactiveInterval() {
		int result;

		// 0 is returned when there is no session.
		result = 0;

		if (getSession(false)) {
			result = m_oHttpSession.getMaxInactiveInterval();
		}

		return result;
	}

	/**
	 * @see IRequest#getURL(Definition,String)
	 */
	public String getURL(final Definition definition, final String assembler) {
		String result;

		try {
			// Null is returned both when the engine yields no URI and when assembly throws
			// URISyntaxException.
			URI uri = mAssemblerEngine.assemble(definition, assembler);

			if (uri == null) {
				result = null;
			} else {
				result = uri.toString();
			}

		} catch (URISyntaxException e) {
			log.error("Failure constructing URI: " + e, e);
			result = null;
		}
		// Session encoding applies only to a built URL and only when the definition asks for it.
		if ((result != null) && definition.sessionEncode()) {
			result = m_oHttpServletResponse.encodeURL(result);
		}

		return result;
	}

	/**
	 * @see javax.servlet.RequestDispatcher#include(ServletRequest,ServletResponse)
	 */
	public final void include(final String sPath, final boolean bWrapResponse)
			throws Exception {
		// Either captures the included output through the wrapper and writes it to the front sink,
		// or includes straight into the real response after possibly setting its content type.
		final RequestDispatcher oRequestDispatcher;

		try {
			oRequestDispatcher = m_oHttpServletRequest
					.getRequestDispatcher(sPath);
		} catch (final Exception exception) {
			log.error("Exception getting request dispatcher for resource "
					+ sPath, exception);
			// Failures are logged here and rethrown unchanged to the caller.
			throw exception;
		}

		try {
			if (bWrapResponse) {
				final JspResponseWrapper oJspResponseWrapper;
				final String sResponse;

				oJspResponseWrapper = getJspResponseWrapper();

				// push before and pop after bracket the included output; pop returns it as a
				// string, which write(..., true) sends to the newest pushed sink, or to the
				// response when nothing is pushed.
				oJspResponseWrapper.push();

				oRequestDispatcher.include(m_oHttpServletRequest,
						oJspResponseWrapper);

				sResponse = oJspResponseWrapper.pop();

				this.write(sResponse, true);

			} else {
				// grab the response type and use it in the content type
				String responseType = null;
				Object temp = m_oHttpServletRequest
						.getParameter(ServletRequest.RESPONSE_TYPE);
				// The content type is only changed when responseType exists, and it is read from
				// the raw request. Example: responseType='' falls back to the Accept header, and
				// if that is also empty to 'Html', giving text/html.
				if (temp != null) {
					responseType = (String) temp;
					this
							.setContentType(
									m_oHttpServletResponse,
									StringUtils
											.defaultIfEmpty(
													StringUtils
															.defaultIfEmpty(
																	responseType,
																	m_oHttpServletRequest
																			.getHeader(ServletRequest.ACCEPT)),
													ServletRequest.HTML));
				}
				oRequestDispatcher.include(m_oHttpServletRequest,
						m_oHttpServletResponse);
			}
		} catch (final Exception exception) {
			log.error("Exception including resource " + sPath, exception);
			throw exception;
		}
	}
	
	private void setContentType(HttpServletResponse response,
			String responseType) {

		if (responseType.equalsIgnoreCase(ServletRequest.XML)
				|| responseType.equalsIgnoreCase(ServletRequest.TEXT_XML)) {
			response.setContentType(ServletRequest.TEXT_XML);
		} else if (responseType.equalsIgnoreCase(ServletRequest.JSON)
				|| responseType.equalsIgnoreCase(ServletRequest.APPLICATION_JSON)) {
			response.setContentType(ServletRequest.APPLICATION_JSON);
		} else {
			response.setContentType(ServletRequest.TEXT_HTML);
		}

	}

	/**
	 * @see javax.servlet.http.HttpSession#invalidate()
	 */
	public final void invalidateSession() {
		if (getSession(false)) {
			m_oHttpSession.invalidate();
		}

		// The cache is cleared even when no session existed, so the next getSession asks the
		// container again.
		m_oHttpSession = null;
	}

	/**
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromCookie()
	 */
	public final boolean isRequestedSessionIdFromCookie() {
		return m_oHttpServletRequest.isRequestedSessionIdFromCookie();
	}

	/**
	 * @see IRequest#popOutputStream()
	 */
	public final void popOutputStream() {
		// Removes the newest pushed sink; pushes and pops must pair up, since an extra pop removes
		// the response sink or throws NoSuchElementException on an empty deque.
		m_oLinkedList.removeFirst();
	}

	/**
	 * @see IRequest#pushOutputStream(java.io.OutputStream)
	 */
	public final void pushOutputStream(final OutputStream oOutputStream) {
		// Strings written to this sink use the response's character encoding as it stands at push
		// time.
		m_oLinkedList.addFirst(new OutputOutputStream(oOutputStream,
				m_oHttpServletResponse.getCharacterEncoding()));
	}

	/**
	 * @see IRequest#pushOutputStream(javax.servlet.jsp.PageContext)
	 */
	public final void pushOutputStream(final PageContext oPageContext) {
		m_oLinkedList.addFirst(new OutputPageContext(oPageContext));
	}

	/**
	 * @see IRequest#pushOutputStream(java.io.Writer)
	 */
	public final void pushOutputStream(final Writer oWriter) {
		m_oLinkedList.addFirst(new OutputWriter(oWriter));
	}

	/**
	 * @see javax.servlet.ServletRequest#removeAttribute(String)
	 */
	public final void removeAttribute(final String sName) {
		m_oHttpServletRequest.removeAttribute(sName);
	}

	/**
	 * @see javax.servlet.http.HttpSession#removeAttribute(String)
	 */
	public final void removeSessionAttribute(final String sName) {
		if (getSession(false)) {
			m_oHttpSession.removeAttribute(sName);
		}
	}

	/**
	 * @see IRequest#sendError(int,String)
	 */
	public final void sendError(final int iStatus, final String sMessage)
			throws Exception {
		if (!isCommitted()) {
			m_oHttpServletResponse.sendError(iStatus, sMessage);
		}
	}

	/**
	 * @see javax.servlet.ServletRequest#setAttribute(String,Object)
	 */
	public final void setAttribute(final String sName, final Object oValue) {
		m_oHttpServletRequest.setAttribute(sName, oValue);
	}

	/**
	 * @see javax.servlet.ServletResponse#setContentType(String)
	 */
	public final void setContentType(final String sContentType) {
		// Ignored once output is grabbed, because the writer or stream is already fixed; a type
		// that Utilities.isText rejects steers the later grab to the byte stream.
		if (!m_bOutputGrabbed) {
			m_oHttpServletResponse.setContentType(sContentType);
			m_bText &= Utilities.isText(sContentType);
		}
	}

	/**
	 * @see IRequest#setHeader(String,String)
	 */
	public final void setHeader(final String sName, final String sValue) {
		if (!isCommitted()) {
			m_oHttpServletResponse.setHeader(sName, sValue);
		}
	}

	/**
	 * @see javax.servlet.http.HttpSession#setAttribute(String,Object)
	 */
	public final void setSessionAttribute(final String sName, final Object oValue) {
		if (getSession(false)) {
			m_oHttpSession.setAttribute(sName, oValue);
		}
	}

	/**
	 * @see javax.servlet.http.HttpSession#setMaxInactiveInterval(int)
	 */
	public final void setSessionMaxInactiveInterval(final int iInterval) {
		if (getSession(false)) {
			m_oHttpSession.setMaxInactiveInterval(iInterval);
		}
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int)
	 */
	public final void setStatus(final int iStatus) {
		if (!isCommitted()) {
			m_oHttpServletResponse.setStatus(iStatus);
		}
	}

	/**
	 * @see IRequest#write(String,boolean)
	 */
	public final void write(final String sData, final boolean bFirst)
			throws Exception {
		// Asks for text mode; with bFirst the newest pushed sink gets the data, otherwise the
		// response sink does.
		this.getOutput(true, bFirst);

		if (bFirst) {
			m_oLinkedList.getFirst().write(sData);
		} else {
			m_oLinkedList.getLast().write(sData);
		}
	}

	/**
	 * @see IRequest#write(byte[],boolean)
	 */
	public final void write(final byte[] abData, final boolean bFirst)
			throws Exception {
		// Asks for binary mode before the first grab; a pushed writer or page-context sink at the
		// front rejects the bytes with IOException.
		this.getOutput(false, bFirst);

		if (bFirst) {
			m_oLinkedList.getFirst().write(abData);
		} else {
			m_oLinkedList.getLast().write(abData);
		}
	}

	/**
	 * @see IRequest#write(byte[],int,int,boolean)
	 */
	public final void write(final byte[] abData, final int iOffset,
			final int iLength, final boolean bFirst) throws Exception {
		this.getOutput(false, bFirst);

		if (bFirst) {
			m_oLinkedList.getFirst().write(abData, iOffset, iLength);
		} else {
			m_oLinkedList.getLast().write(abData, iOffset, iLength);
		}
	}

	/*
	 * @see IRequest#getNamespace()
	 */
	public final String getNamespace() {
		return "";
	}

	/**
	 * @see javax.servlet.http.HttpServletRequest#getUserPrincipal()
	 */
	public Principal getUserPrincipal() {
		return m_oHttpServletRequest.getUserPrincipal();
	}

	/**
	 * @see IRequest#isCommitted()
	 */
	public boolean isCommitted() {
		return m_oHttpServletResponse.isCommitted();
	}

	/**
	 * @see IRequest#handleError(ContentServerException)
	 */
	public void handleError(ContentServerException ex) {

		// Either sends an HTTP error status or writes an error page: the status is used when no
		// wrapper page is enabled and the response is not committed.
		ContentServerException.ErrorPageInfo pageInfo = ex.getErrorPageInfo();
		boolean wrapperPage = (null == pageInfo) ? false : pageInfo
				.wrapperPageEnabled();

		boolean sentHttpCode = false;
		if (!wrapperPage && !isCommitted()) {
			String msg = ex.getErrorCode().isClient() ? "Content Server could not process the request"
					: "Content Server error";
			try {
				sendError(_getHttpErrorCode(ex.getErrorCode()), msg);
				sentHttpCode = true;
			} catch (Exception e) {
				log.error("Unexpected failure sending http error code", e);
			}
		}
		// The page is written only when no status went out, so a successful sendError leaves the
		// container's error page as the body.
		if (!sentHttpCode && (null != pageInfo)) {

			StringBuffer buf = pageInfo.getPageContents();
			if (buf == null) {
				buf = new StringBuffer();
			}

			// Empty page contents are replaced by a default error message.
			if (buf.length() == 0) {
				buf
						.append(ftHTML
								.breakthis("Error in evaluation;Error in configuration."));
			}

			// Page info marked shared is not written by this method.
			if (!pageInfo.isShared()) {
				try {
					// With a wrapper page the contents are placed into the configured form by
					// _format; otherwise they are written as they are, to the front sink.
					write((wrapperPage ? _format(pageInfo) : buf.toString()),
							true);
				} catch (Exception e) {
					log_generic.error("Failure to generate wrapper page", e);
				}
			}
		}

		// The exception is logged every time, with the throwable passed as well only when it has a
		// cause.
		if (ex.getCause() == null) {
			log.error(ex);
		} else {
			log.error(ex, ex);
		}
	}

	/**
	 * Listed codes map to 404, 400, 401, 403 and 502; any other client error gives 400 and the
	 * rest 500. Example: BLOB_NOT_FOUND gives 404, and an unlisted server-side code gives 500.
	 */
	private int _getHttpErrorCode(ContentServerException.ErrorCode erCode) {
		int ret;
		if (ContentServerException.ErrorCode.PAGE_NOT_FOUND == erCode) {
			ret = HttpServletResponse.SC_NOT_FOUND;
		} else if (ContentServerException.ErrorCode.BLOB_NOT_FOUND == erCode) {
			ret = HttpServletResponse.SC_NOT_FOUND;
		} else if (ContentServerException.ErrorCode.PAGE_NOT_SPECIFIED == erCode) {
			ret = HttpServletResponse.SC_BAD_REQUEST;
		} else if (ContentServerException.ErrorCode.BAD_PARAMETER == erCode) {
			ret = HttpServletResponse.SC_BAD_REQUEST;
		} else if (ContentServerException.ErrorCode.CORRUPT_REQUEST == erCode) {
			ret = HttpServletResponse.SC_BAD_REQUEST;
		} else if (ContentServerException.ErrorCode.LOGIN_FILED == erCode) {
			ret = HttpServletResponse.SC_UNAUTHORIZED;
		} else if (ContentServerException.ErrorCode.PAGELET_SECURITY_ERROR == erCode) {
			ret = HttpServletResponse.SC_FORBIDDEN;
		} else if (ContentServerException.ErrorCode.UNSUCCESSFUL_PROXY_ATTEMPT == erCode) {
			ret = HttpServletResponse.SC_BAD_GATEWAY;
		} else if (erCode.isClient()) {
			ret = HttpServletResponse.SC_BAD_REQUEST;
		} else {
			ret = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
		return ret;
	}

	/**
	 * Parsed error forms keyed by form name, shared by all requests and only used inside the
	 * synchronized _format.
	 */
	private static Map<String, MessageFormat> _pageFormat = new HashMap<String, MessageFormat>();

	/**
	 * The first use of a form reads it from the web host URL and keeps it for the life of the
	 * class, so later edits to the form are not seen. The page contents fill {0}, and single
	 * quotes and braces in the form follow MessageFormat rules.
	 */
	private static synchronized String _format(
			ContentServerException.ErrorPageInfo erInfo) {
		String form = erInfo.getErrorForm();
		MessageFormat format;
		if (null == (format = _pageFormat.get(form))) {
			String sFileData = ftUtil.readURL(erInfo.getWebHostURL(), erInfo
					.getErrorForm());
			format = new MessageFormat(sFileData);
			_pageFormat.put(form, format);
		}
		return format.format(new Object[] { erInfo.getPageContents()
				.toString() });
	}
}
