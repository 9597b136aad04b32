/*
 * Passes each IRequest call unchanged to one wrapped IRequest fixed at construction. It returns
 * that request's results and lets its exceptions propagate, so a subclass can override only the
 * methods it needs and inherit plain delegation for the rest. The wrapper holds no state of its
 * own: headers, attributes, session values, cookies and output all live in the wrapped object.
 * State set through the wrapper is therefore visible to anyone holding the wrapped request
 * directly, and the reverse.
 */
package COM.AldeNo.CS;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;

import com.fatwire.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

/**
 * Wraps an instance of {@link IRequest} for the purpose of providing a spot to
 * override.
 */
public class RequestWrapper implements IRequest {

	/**
	 * The field is final, so the delegate cannot be replaced after construction. Because it is
	 * private, a subclass reaches it only through the inherited methods.
	 */
	private final IRequest m_oIRequest;

	/**
	 * The argument is stored without a null check. With null, construction succeeds but every
	 * later call throws NullPointerException.
	 */
	public RequestWrapper(final IRequest oIRequest) {
		m_oIRequest = oIRequest;
	}

	public void addCookie(final Cookie oCookie) {
		m_oIRequest.addCookie(oCookie);
	}

	public void addCookie(final String sName, final String sValue,
			final boolean bSecure, final int iMaxAge, final String sDomain,
			final String sPath) {
		// Delegation keeps the wrapped request's behavior exactly. Around a FakeIRequest, this
		// overload stores nothing while the Cookie overload stores the cookie.
		m_oIRequest.addCookie(sName, sValue, bSecure, iMaxAge, sDomain, sPath);
	}

	public boolean containsHeader(final String sName) {
		return m_oIRequest.containsHeader(sName);
	}

	public String encode(final String sBase, final Map oMap,
			final boolean bEncode, final boolean bSession) {
		// Query-string building, including whether bSession has any effect, is left entirely to
		// the wrapped request; different URL output needs an override here.
		return m_oIRequest.encode(sBase, oMap, bEncode, bSession);
	}

	public void flush(final boolean bFirst) throws Exception {
		m_oIRequest.flush(bFirst);
	}

	public Object getAttribute(final String sName) {
		return m_oIRequest.getAttribute(sName);
	}

	public Enumeration getAttributeNames() {
		return m_oIRequest.getAttributeNames();
	}

	public String getRequestCharacterEncoding() {
		return m_oIRequest.getRequestCharacterEncoding();
	}

	public String getResponseCharacterEncoding() {
		return m_oIRequest.getResponseCharacterEncoding();
	}

	public int getContentLength() {
		return m_oIRequest.getContentLength();
	}

	public String getContentType() {
		return m_oIRequest.getContentType();
	}

	public String getCookie(final String sName) {
		return m_oIRequest.getCookie(sName);
	}

	public Collection getCookieNames() {
		return m_oIRequest.getCookieNames();
	}

	public Collection getCookies() {
		return m_oIRequest.getCookies();
	}

	public String getHeader(final String sName) {
		return m_oIRequest.getHeader(sName);
	}

	public Enumeration getHeaderNames() {
		return m_oIRequest.getHeaderNames();
	}

	public InputStream getInputStream() throws IOException {
		return m_oIRequest.getInputStream();
	}

	public IServlet getIServlet() {
		return m_oIRequest.getIServlet();
	}

	public String getMethod() {
		return m_oIRequest.getMethod();
	}

	public void getOutput(final boolean bText, final boolean bFirst)
			throws Exception {
		m_oIRequest.getOutput(bText, bFirst);
	}

	public String getParameter(final String sName) {
		return m_oIRequest.getParameter(sName);
	}

	public Enumeration getParameterNames() {
		return m_oIRequest.getParameterNames();
	}

	/**
	 * The throws clause lets an IOException from the wrapped request reach the caller unchanged.
	 */
	public void readMultiPartPost(final Map oMap) throws IOException {
		m_oIRequest.readMultiPartPost(oMap);
	}

	public void getParameters(final Map oMap) {
		m_oIRequest.getParameters(oMap);
	}

	public String[] getParameterValues(final String sName) {
		return m_oIRequest.getParameterValues(sName);
	}

	public String getPathInfo() {
		return m_oIRequest.getPathInfo();
	}

	public String getProtocol() {
		return m_oIRequest.getProtocol();
	}

	public String getQueryString() {
		return m_oIRequest.getQueryString();
	}

	public String getRemoteAddr() {
		return m_oIRequest.getRemoteAddr();
	}

	public String getRemoteHost() {
		return m_oIRequest.getRemoteHost();
	}

	public String getRequestURI() {
		return m_oIRequest.getRequestURI();
	}

	public String getScheme() {
		return m_oIRequest.getScheme();
	}

	public String getServerName() {
		return m_oIRequest.getServerName();
	}

	public int getServerPort() {
		return m_oIRequest.getServerPort();
	}

	public String getServletPath() {
		return m_oIRequest.getServletPath();
	}

	/**
	 * Session calls act on the wrapped request's session. Around a FakeIRequest, getSession
	 * reports true and the values live in that object's in-memory map.
	 */
	public boolean getSession(final boolean bCreate) {
		return m_oIRequest.getSession(bCreate);
	}

	public Object getSessionAttribute(final String sName) {
		return m_oIRequest.getSessionAttribute(sName);
	}

	public Enumeration getSessionAttributeNames() {
		return m_oIRequest.getSessionAttributeNames();
	}

	public String getSessionId() {
		return m_oIRequest.getSessionId();
	}

	public int getSessionMaxInactiveInterval() {
		return m_oIRequest.getSessionMaxInactiveInterval();
	}

	/**
	 * URL assembly happens in the wrapped request; around a FakeIRequest, a failed assembly comes
	 * back as null.
	 */
	public String getURL(final Definition definition, final String assembler) {
		return m_oIRequest.getURL(definition, assembler);
	}

	public void include(final String sPath, final boolean bWrapResponse)
			throws Exception {
		// Exceptions are not caught, so wrapping a FakeIRequest makes include and sendError throw
		// here too.
		m_oIRequest.include(sPath, bWrapResponse);
	}

	public void invalidateSession() {
		m_oIRequest.invalidateSession();
	}

	public boolean isRequestedSessionIdFromCookie() {
		return m_oIRequest.isRequestedSessionIdFromCookie();
	}

	public void popOutputStream() {
		m_oIRequest.popOutputStream();
	}

	/**
	 * Push and pop go straight to the delegate and the wrapper keeps no stream of its own, so a
	 * FakeIRequest delegate ignores all three push forms and the pop.
	 */
	public void pushOutputStream(final OutputStream oOutputStream) {
		m_oIRequest.pushOutputStream(oOutputStream);
	}

	public void pushOutputStream(final PageContext oPageContext) {
		m_oIRequest.pushOutputStream(oPageContext);
	}

	public void pushOutputStream(final Writer oWriter) {
		m_oIRequest.pushOutputStream(oWriter);
	}

	public void removeAttribute(final String sName) {
		m_oIRequest.removeAttribute(sName);
	}

	public void removeSessionAttribute(final String sName) {
		m_oIRequest.removeSessionAttribute(sName);
	}

	public void sendError(final int iStatus, final String sMessage)
			throws Exception {
		m_oIRequest.sendError(iStatus, sMessage);
	}

	public void setAttribute(final String sName, final Object oValue) {
		m_oIRequest.setAttribute(sName, oValue);
	}

	public void setContentType(final String sContentType) {
		m_oIRequest.setContentType(sContentType);
	}

	public void setHeader(final String sName, final String sValue) {
		m_oIRequest.setHeader(sName, sValue);
	}

	public void setSessionAttribute(final String sName, final Object oValue) {
		m_oIRequest.setSessionAttribute(sName, oValue);
	}

	public void setSessionMaxInactiveInterval(final int iInterval) {
		m_oIRequest.setSessionMaxInactiveInterval(iInterval);
	}

	public void setStatus(final int iStatus) {
		m_oIRequest.setStatus(iStatus);
	}

	public void write(final String sData, final boolean bFirst)
			throws Exception {
		// Writes pass through untouched. isCommitted then reports the delegate's flag, which for a
		// FakeIRequest becomes true after any write.
		m_oIRequest.write(sData, bFirst);
	}

	public void write(final byte[] abData, final boolean bFirst)
			throws Exception {
		m_oIRequest.write(abData, bFirst);
	}

	public void write(final byte[] abData, final int iOffset,
			final int iLength, final boolean bFirst) throws Exception {
		m_oIRequest.write(abData, iOffset, iLength, bFirst);
	}

	public String getNamespace() {
		return m_oIRequest.getNamespace();
	}

	public Principal getUserPrincipal() {
		return m_oIRequest.getUserPrincipal();
	}

	public boolean isCommitted() {
		return m_oIRequest.isCommitted();
	}

	public void handleError(ContentServerException ex) {
		// Error handling belongs to the delegate; a FakeIRequest delegate drops the exception
		// without logging it.
		m_oIRequest.handleError(ex);

	}

}
