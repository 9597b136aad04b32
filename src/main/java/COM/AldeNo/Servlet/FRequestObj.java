/*
 * Adapts one servlet or JSP request, held as an IRequest, to the IFTRequest and IPS interfaces
 * that the application logic calls. Request data flows inward through prepInput, which gathers
 * CGI-style variables, parameters, cookies, multipart fields and raw or SOAP bodies into one
 * FTValList for the ftAppLogic. Output flows outward through the Stream, writeBytes and include
 * methods, which all go through initContext so that content type, headers and cookies are fixed
 * before the first byte is written. The managers, the servlet context and the ini path are static
 * and shared by every instance. initManagers must succeed before any manager getter is used.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.CS.IRequestFactory;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IMIMENotifier;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Platform.CacheManagerPlatform;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.EventManagerPlatform;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Platform.PlatformFactory;
import COM.AldeNo.Platform.RequestCachePlatform;
import COM.AldeNo.Soap.SoapRequestProcessor;
import COM.AldeNo.Util.SoapUtil;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.uri.Definition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request-scoped wrapper: each instance owns one IRequest and at most one ftAppLogic and CS, while
 * the manager set is static and process-wide.
 */
public class FRequestObj implements IFTRequest, IPS {

    /**
     * All request-handling diagnostics go to this one named logger, mostly at trace level, so
     * parameter import can be followed without touching other loggers.
     */
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.request");

    /**
     * Each incoming header name gets this prefix when it is copied into the legacy variable list
     * by prepInput.
     */
    static final String m_sHttpVariablePrefix = "HTTP_";

    /**
     * Bundle of platform services built once from application properties and shared through the
     * static m_oManagers field.
     */
    static class Managers {
        IRequestFactory m_oIRequestFactory;

        IFTJSPManager ijsp;

        IFTRequestCacher brc;

        IFTClusterSynchronizer cs;

        IFTEventManager em;

        IFTCacheManager cm;

        /**
         * Each service is chosen from a property read from app, so a bad property value can make
         * this constructor throw, and initManagers catches that.
         */
        Managers(final PlatformFactory pf, final ftAppLogic app) {
            String sProperty = app.getProperty("cs.requestfactory");
            this.m_oIRequestFactory = RequestFactory.getRequestFactory(sProperty);
            this.ijsp = pf.getJSPManager(app);
            // The request cacher always uses the default platform and the fixed name "BlobServer",
            // whatever the properties say.
            this.brc = pf.getRequestCacher(RequestCachePlatform.DEFAULT, "BlobServer");
            sProperty = app.getProperty("ft.usedisksync");
            // Whether cluster state is synchronized through disk depends on how
            // ClusterSynchronizePlatform parses the ft.usedisksync value.
            this.cs = pf.getClusterSynchronizer(ClusterSynchronizePlatform.parsePlatform(sProperty));
            this.em = pf.getEventManager(EventManagerPlatform.DEFAULT);
            sProperty = app.getProperty("ft.cachemanager");
            this.cm = pf.getCacheManager(CacheManagerPlatform.parsePlatform(sProperty));
            // scontext is set only by the newInstance overload that takes a ServletContext, so the
            // event manager is published to the context only if that overload ran before the
            // managers were built.
            if (scontext != null) {
                scontext.setAttribute("EVENT_MANAGER", this.em);
            }

        }
    }

    /**
     * Shared by all instances. It stays null until initManagers succeeds, and the Get*Manager
     * methods dereference it directly.
     */
    private static FRequestObj.Managers m_oManagers = null;

    /**
     * Static and overwritten by each call to the five-argument newInstance; the Managers
     * constructor reads it.
     */
    private static ServletContext scontext;

    /**
     * Every request, session, header and output call is delegated to this object; it is fixed at
     * construction.
     */
    private final IRequest m_oIRequest;

    /**
     * Marks the app as having an I/O error before recording the servlet I/O error code. The output
     * paths test mApp.ioError() first, so only the first failure on a request is logged.
     */
    private void recordIOError() {
        mApp.setIOError();
        try {
            mApp.setError(ftErrors.servletio);
        } catch (final Exception e1) {
            // ignore exceptions in this case
        }
    }

    /**
     * Builds the shared managers when none exist yet or when forcereinit is true. On failure it
     * logs the error, returns false and leaves any previous managers in place; it returns true
     * when nothing needed building.
     */
    public final boolean initManagers(final ftAppLogic app, final boolean forcereinit) {
        boolean result = true;
        if (m_oManagers == null || forcereinit) {
            try {
                m_oManagers = new FRequestObj.Managers(PlatformFactory.getPlatformFactory(app), app);
            } catch (final Exception exception) {
                log.error("Exception initializing managers", exception);
                result = false;
            }
        }
        return result;
    }

    /**
     * Content type can be set only once per request; setContentType turns this on even when it
     * does not change the header.
     */
    private boolean bContentTypeSet = false;

    /**
     * Becomes true after the output stream has been obtained, so initContext does its setup work
     * at most once per request.
     */
    private boolean m_bOutputGrabbed = false;

    /**
     * One-shot listener: initContext hands it the headers and cookies, then clears it so it is
     * called at most once.
     */
    private IMIMENotifier m_MIMENotifier = null;

    public void registerMIMENotifier(final IMIMENotifier mn) {
        m_MIMENotifier = mn;
    }

    /**
     * Caches a positive session result so getSession stops asking the container once a session is
     * known.
     */
    private boolean m_bSession = false;

    /**
     * Static and set only by the first constructor to run; later ini paths passed to constructors
     * are ignored.
     */
    private static String m_sIniPath = null;

    private ftAppLogic mApp = null;

    private CS m_oCS = null;

    /**
     * Copies of every cookie accepted by setCookie, kept so the MIME notifier can receive them as
     * an array.
     */
    private final List mOutCookies = new ArrayList();

    /**
     * Mirror of the response headers set through this object, returned by getHeaders and passed to
     * the MIME notifier.
     */
    protected FTValList mOutHeaders = new FTValList();

    // HTTP methods

    private static final int HTTP_CONNECT = 1;

    private static final int HTTP_DELETE = 2;

    private static final int HTTP_GET = 3;

    private static final int HTTP_HEAD = 4;

    private static final int HTTP_OPTIONS = 5;

    private static final int HTTP_POST = 6;

    private static final int HTTP_PUT = 7;

    private static final int HTTP_TRACE = 8;

    /**
     * Returns the live header list itself, so a caller that changes it changes what the MIME
     * notifier will later receive.
     */
    public FTValList getHeaders() {
        return mOutHeaders;
    }

    public static FRequestObj newInstance(final HttpServlet oHttpServlet,
            final HttpServletRequest oHttpServletRequest, final HttpServletResponse oHttpServletResponse,
            final String sIniPath) {
        return new FRequestObj(oHttpServlet, oHttpServletRequest, oHttpServletResponse, sIniPath);
    }

    /**
     * Records the servlet context statically before construction, so a later initManagers can
     * publish the event manager into it.
     */
    public static FRequestObj newInstance(final HttpServlet oHttpServlet,
            final HttpServletRequest oHttpServletRequest, final HttpServletResponse oHttpServletResponse,
            final String sIniPath, final ServletContext context) {
        scontext = context;
        return new FRequestObj(oHttpServlet, oHttpServletRequest, oHttpServletResponse, sIniPath);
    }

    public static FRequestObj newInstance(final IRequest oIRequest, final String sIniPath) throws Exception {
        return newInstance(oIRequest, sIniPath, true);
    }

    /**
     * Unlike the servlet overloads, this path runs init, which creates and fills a ContentServer.
     * With register true, the new object is also added to IPSRegistry.
     */
    public static FRequestObj newInstance(final IRequest oIRequest, final String sIniPath, final boolean register)
            throws Exception {
        final FRequestObj ret = new FRequestObj(oIRequest, sIniPath);
        if (register) {
            _register(ret);
        }
        return ret;
    }

    public static FRequestObj newInstance(final PageContext oPageContext, final String sIniPath) throws Exception {
        return new FRequestObj(oPageContext, sIniPath);
    }

    private static void _register(final IPS ips) {
        IPSRegistry.getInstance().register(ips);
    }

    /**
     * Does not call init, so mApp stays null until setApp or Share supplies the application logic.
     */
    private FRequestObj(final HttpServlet oHttpServlet, final HttpServletRequest oHttpServletRequest,
            final HttpServletResponse oHttpServletResponse, final String sIniPath) {
        if (m_sIniPath == null) {
            m_sIniPath = sIniPath;
        }
        // getRequestFactory falls back to a plain RequestFactory when initManagers has not yet
        // run, so construction works before the managers exist.
        this.m_oIRequest = getRequestFactory().getRequest(oHttpServlet, oHttpServletRequest, oHttpServletResponse);
    }

    private FRequestObj(final IRequest oIRequest, final String sIniPath) throws Exception {
        this.m_oIRequest = oIRequest;
        if (m_sIniPath == null) {
            m_sIniPath = sIniPath;
        }
        this.init();
    }

    /**
     * After init, the output is requested with arguments that differ from initContext's, so the
     * page context's stream is obtained right away.
     */
    private FRequestObj(final PageContext oPageContext, final String sIniPath) throws Exception {
        if (m_sIniPath == null) {
            m_sIniPath = sIniPath;
        }
        this.m_oIRequest = getRequestFactory().getRequest(null, (HttpServletRequest) oPageContext.getRequest(),
                (HttpServletResponse) oPageContext.getResponse());
        this.init();
        this.m_oIRequest.getOutput(true, false);
    }

    void setApp(final ftAppLogic app) {
        mApp = app;
    }

    public ftAppLogic getApp() {
        return mApp;
    }

    /**
     * Runs before any output. For text it applies the negotiated content type, and for binary it
     * applies image/gif, which only takes effect if no content type was set earlier. The notifier
     * then gets status "OK" 200. Because m_bOutputGrabbed is set only after getOutput succeeds, a
     * failed attempt is retried on the next write.
     */
    private final void initContext(final boolean bPrint) {
        if (!this.m_bOutputGrabbed) {
            this.setContentType(bPrint ? this.getContentType() : "image/gif");

            if (this.m_MIMENotifier != null) {
                this.m_MIMENotifier.setHeaderData(this.mOutHeaders,
                        (Cookie[]) this.mOutCookies.toArray(new Cookie[this.mOutCookies.size()]), "OK", 200);
                this.m_MIMENotifier = null;
            }
            try {
                this.m_oIRequest.getOutput(bPrint, true);
                this.m_bOutputGrabbed = true;
                // For SOAP requests the XML declaration from cs.xmlHeader is written first, but
                // only when cs.xmlHeaderAutoStream parses as true.
                if (this.isSoap() && Boolean.valueOf(mApp.getProperty("cs.xmlHeaderAutoStream")).booleanValue()) {
                    this.m_oIRequest.write(mApp.getProperty("cs.xmlHeader") + "\n", false);
                }
            } catch (final Exception exception) {
                if (!mApp.ioError()) {
                    log.error("Exception initializing the output stream", exception);
                }
                this.recordIOError();
            } catch (final OutOfMemoryError om) {
                throw om;
            } catch (final Error error) {
                if (!mApp.ioError()) {
                    log.error("Error initializing the output stream", error);
                }
                this.recordIOError();
            }
        }
    }

    /**
     * Precedence: the cs.contenttype request parameter, then, for SOAP, the incoming request's own
     * content type, then the cs.contenttype property, and finally text/html. Example: no
     * parameter, not SOAP, property unset gives "text/html".
     */
    private final String getContentType() {
        String result = mApp.param("cs.contenttype");
        if (!ftUtil.goodString(result)) {
            if (this.isSoap()) {
                result = this.m_oIRequest.getContentType();
            } else {
                result = mApp.getProperty("cs.contenttype");
                if (!ftUtil.goodString(result)) {
                    result = "text/html";
                }
            }
        }
        return result;
    }

    /**
     * A request counts as SOAP only when the app has a SOAPMessage value and the request content
     * type contains text/xml or application/xml. For example, "text/xml; charset=utf-8" with
     * SOAPMessage present gives true.
     */
    private final boolean isSoap() {
        boolean result = false;

        String sContentType;

        if (mApp.ftvalParam("SOAPMessage") != null && (sContentType = this.m_oIRequest.getContentType()) != null) {
            result = sContentType.contains("text/xml") || sContentType.contains("application/xml");
        }

        return result;
    }

    /**
     * Lazily creates one CS per request; closeDown releases it and clears the field.
     */
    public final ICS GetICSObject() {
        if (this.m_oCS == null) {
            this.m_oCS = new CS(this);
        }
        return this.m_oCS;
    }

    public IFEventEngine CreateEventEngine(final ftAppLogic app) {
        return new EventEngine(app);
    }

    public final Object getAttribute(final String sName) {
        return this.m_oIRequest.getAttribute(sName);
    }

    public final Enumeration getAttributeNames() {
        return this.m_oIRequest.getAttributeNames();
    }

    /**
     * A true result is cached. While no session is known, bCreate is honoured only when the app
     * allows system sessions, so with systemSession false this only finds an existing session.
     */
    public final boolean getSession(final boolean bCreate) {
        if (!this.m_bSession) {
            this.m_bSession = this.m_oIRequest.getSession(bCreate && mApp.systemSession());
        }
        return this.m_bSession;
    }

    public final Object getSessionAttribute(final String sName) {
        return this.m_oIRequest.getSessionAttribute(sName);
    }

    public final Enumeration getSessionAttributeNames() {
        return this.m_oIRequest.getSessionAttributeNames();
    }

    public final String getSessionId() {
        return this.m_oIRequest.getSessionId();
    }

    public final void removeAttribute(final String sName) {
        this.m_oIRequest.removeAttribute(sName);
    }

    public final void removeSessionAttribute(final String sName) {
        this.m_oIRequest.removeSessionAttribute(sName);
    }

    public final void setAttribute(final String sName, final Object oValue) {
        this.m_oIRequest.setAttribute(sName, oValue);
    }

    public final void setSessionAttribute(final String sName, final Object oValue) {
        this.m_oIRequest.setSessionAttribute(sName, oValue);
    }

    public final void setSessionMaxInactiveInterval(final int iInterval) {
        this.m_oIRequest.setSessionMaxInactiveInterval(iInterval);
    }

    /**
     * Clearing the cached flag makes the next getSession ask the container again.
     */
    public void DestroySession() {
        this.m_oIRequest.invalidateSession();
        this.m_bSession = false;
    }

    public IDBTrans CreateATransaction(final IDBConn oIDBConn, final boolean bDebug) {
        // The connection must be a JDBCConn, because the cast fails for any other IDBConn.
        return JDBCTrans.Create((JDBCConn) oIDBConn);
    }

    /**
     * Lets constructors run before initManagers by using a default factory instead of the
     * configured one.
     */
    private final IRequestFactory getRequestFactory() {
        return m_oManagers != null ? m_oManagers.m_oIRequestFactory : new RequestFactory();
    }

    /**
     * This and the other manager getters rely on initManagers having succeeded, because they read
     * m_oManagers without a null check.
     */
    public final IFTRequestCacher GetBlobRequestCacher() {
        return m_oManagers.brc;
    }

    public final IFTJSPManager GetJSPManager() {
        return m_oManagers.ijsp;
    }

    public final IFTClusterSynchronizer GetClusterSynchronizer() {
        return m_oManagers.cs;
    }

    public final IFTEventManager GetEventManager() {
        return m_oManagers.em;
    }

    public final IFTCacheManager GetCacheManager() {
        return m_oManagers.cm;
    }

    /**
     * Returns the static ini path fixed by the first constructed instance.
     */
    public final String getDiskRoot() {
        return m_sIniPath;
    }

    public boolean setObjectStateWithLock(final String oname, final FTValList sstate, final boolean doLock,
            final boolean bLock, final boolean bWait) {
        return this.GetClusterSynchronizer().setState(oname, sstate, doLock, bLock, bWait);
    }

    public FTValList
            getObjectStateWithLock(final String oname, final boolean doLock, final boolean bLock, final boolean bWait) {
        return this.GetClusterSynchronizer().getState(oname, doLock, bLock, bWait);
    }

    public boolean destroyObjectStateWithLock(final String name, final boolean doLock) {
        // Removal always passes false as the last argument, unlike the set and get variants, which
        // pass the caller's bWait.
        return this.GetClusterSynchronizer().removeState(name, doLock, false);
    }

    public IDBConn CreateConnection(final IProperties props, final boolean bDebug) {
        return new JDBCConn(props);
    }

    /**
     * Makes sure headers and the output stream are set up before flushing, so flushing first still
     * commits a proper content type.
     */
    public final void FlushPipe() {
        this.initContext(true);
        try {
            this.m_oIRequest.flush(false);
        } catch (final Exception exception) {
            if (!mApp.ioError()) {
                log.error("Exception flushing the output stream", exception);
            }
            this.recordIOError();
        } catch (final OutOfMemoryError om) {
            throw om;
        } catch (final Error error) {
            if (!mApp.ioError()) {
                log.error("Error flushing the output stream", error);
            }
            this.recordIOError();
        }
    }

    /**
     * Strings that ftUtil.goodString rejects are dropped without touching the output, so they do
     * not trigger initContext or fix the content type.
     */
    public final void StreamResult(final String s) {
        if (ftUtil.goodString(s)) {
            this.initContext(true);
            try {
                this.m_oIRequest.write(s, true);
            } catch (final Exception exception) {
                if (!mApp.ioError()) {
                    log.error("Exception writing to the output stream", exception);
                }
                this.recordIOError();
            } catch (final OutOfMemoryError om) {
                throw om;
            } catch (final Error error) {
                if (!mApp.ioError()) {
                    log.error("Error writing to the output stream", error);
                }
                this.recordIOError();
            }
        }
    }

    /**
     * Once the response is committed the header is dropped with a warning. Content-Type is routed
     * through setContentType, so it obeys the one-time rule; other headers go both to the response
     * and to mOutHeaders.
     */
    public final void StreamResultHeader(final String headerName, final String headerValue) {
        if (isCommitted()) {
            log.warn("Unable to set header " + headerName + " because the header has already been committed");

        } else if ("Content-Type".equalsIgnoreCase(headerName)) {
            this.setContentType(headerValue);
        } else {
            this.mOutHeaders.setValString(headerName, headerValue);
            this.m_oIRequest.setHeader(headerName, headerValue);
        }
    }

    /**
     * Only the first call has any effect. If the request already carries the
     * $$$syncSeedSetContentType header, that first call changes nothing but still uses up the one
     * chance. The value is stored under the lowercased key "content-type" in both the app's local
     * headers and mOutHeaders.
     */
    private final void setContentType(final String s) {
        if (!this.bContentTypeSet) {
            this.bContentTypeSet = true;
            if (!this.m_oIRequest.containsHeader("$$$syncSeedSetContentType")) {
                this.m_oIRequest.setContentType(s);
                this.mApp.grabLocalHeaders().setValString("Content-Type".toLowerCase(), s);
                this.mOutHeaders.setValString("Content-Type".toLowerCase(), s);
            }
        }
    }

    /**
     * A null array is ignored. Otherwise the first output uses binary setup, so the default type
     * becomes image/gif unless a content type was already set. offset and len are passed on
     * unchecked.
     */
    public final void StreamResultBinary(final byte[] b, final int offset, final int len) {
        if (b != null) {
            try {
                this.initContext(false);
                this.m_oIRequest.write(b, offset, len, true);
            } catch (final Exception exception) {
                if (!mApp.ioError()) {
                    log.error("Exception writing binary data to the output stream", exception);
                }
                this.recordIOError();
            } catch (final OutOfMemoryError om) {
                throw om;
            } catch (final Error error) {
                if (!mApp.ioError()) {
                    log.error("Error writing binary data to the output stream", error);
                }
                this.recordIOError();
            }
        }
    }

    /**
     * A non-null writer takes precedence; the byte stream is used only when the writer is null.
     */
    public final void pushOutputStream(final Writer oWriter, final OutputStream oOutputStream) {
        if (oWriter != null) {
            this.m_oIRequest.pushOutputStream(oWriter);
        } else {
            this.m_oIRequest.pushOutputStream(oOutputStream);
        }
    }

    public final void pushOutputStream(final PageContext oPageContext) {
        this.m_oIRequest.pushOutputStream(oPageContext);
    }

    public final void popOutputStream() {
        this.m_oIRequest.popOutputStream();
    }

    /**
     * Same path as StreamResult, except the guard is ftUtil.emptyString, so the two methods may
     * skip different inputs.
     */
    public final void writeBytes(final String s) {
        if (!ftUtil.emptyString(s)) {
            this.initContext(true);
            try {
                this.m_oIRequest.write(s, true);
            } catch (final Exception exception) {
                if (!mApp.ioError()) {
                    log.error("Exception writing character data to the output stream", exception);
                }
                this.recordIOError();
            } catch (final OutOfMemoryError om) {
                throw om;
            } catch (final Error error) {
                if (!mApp.ioError()) {
                    log.error("Error writing character data to the output stream", error);
                }
                this.recordIOError();
            }
        }
    }

    /**
     * Returns false when the response is committed or adding the cookie throws. A null value is
     * sent as an empty string. Domain and path are set on the recorded copy only when
     * ftUtil.goodString accepts them, while the request receives them as given.
     */
    public final boolean setCookie(final String name, String value, final int timeout, final String url,
            final String domain, final boolean bSecure) {
        boolean result = false;
        if (isCommitted()) {
            log.warn("Unable to set cookie " + name + " because the header has already been committed");

        } else {
            try {
                if (value == null) {
                    value = "";
                }
                this.m_oIRequest.addCookie(name, value, bSecure, timeout, domain, url);
                final Cookie c = new Cookie(name, value);
                if (ftUtil.goodString(domain)) {
                    c.setDomain(domain);
                }
                if (ftUtil.goodString(url)) {
                    c.setPath(url);
                }
                c.setSecure(bSecure);
                c.setMaxAge(timeout);
                this.mOutCookies.add(c);

                result = true;
            } catch (final Exception exception) {
                log.error("Exception setting cookie " + name, exception);
            }
        }
        return result;
    }

    /**
     * Attaches a peer application logic, replacing any app that init created.
     */
    public void Share(final ftAppLogic peer) {
        this.setApp(peer);
    }

    /**
     * Shuts down the ContentServer, if that is the app type, before releasing this wrapper's own
     * resources. Any exception is logged rather than thrown.
     */
    public final void close() {
        try {
            if (mApp instanceof ContentServer) {
                ((ContentServer) mApp).closeDown();
            }
            this.closeDown();
        } catch (final Exception exception) {
            log.error("Exception closing request wrapper", exception);
        }
    }

    /**
     * Order matters: the ContentServer needs this wrapper, prepInput fills its lists, and
     * standaloneInit runs only once input is in place.
     */
    private final void init() throws IOException {
        final ContentServer app = new ContentServer(this);
        this.setApp(app);
        this.prepInput(app);
        app.standaloneInit();
    }

    /**
     * Empty values are skipped, so headers or variables with empty values never appear. An
     * existing key is overwritten.
     */
    private void addString(final Map oMap, final String key, final String value) {
        if (!ftUtil.emptyString(value)) {
            if (log.isTraceEnabled()) {
                log.trace("FRequestObj adding parameter: " + key);
            }
            oMap.put(key, value);
        }
    }

    /**
     * Clears mApp, so after close any method that touches the app fails; the object is not
     * reusable.
     */
    protected final void closeDown() {
        if (this.m_oCS != null) {
            this.m_oCS.release();
            this.m_oCS = null;
        }
        this.mApp = null;
        try {
            ftUtil.cleanupTempFiles(true);
        } catch (final Exception exception) {
            log.error("Exception cleaning up temporary files", exception);
        }
    }

    // Set of valid HTTP methods...

    private static final Map m_mMethod = new HashMap();
    static {
        // Only GET, POST and HEAD are known methods; any other method, such as PUT or DELETE, is
        // treated as a raw body by prepInput.
        FRequestObj.m_mMethod.put("GET", Integer.valueOf(FRequestObj.HTTP_GET));
        FRequestObj.m_mMethod.put("POST", Integer.valueOf(FRequestObj.HTTP_POST));
        FRequestObj.m_mMethod.put("HEAD", Integer.valueOf(FRequestObj.HTTP_HEAD));
    }

    /**
     * Builds the single input list for the app. Known methods get variables, parameters, cookies
     * and a body chosen by content type; unknown methods get only the raw body. Raw bytes are then
     * offered to the SOAP processor before the lists are handed to the app.
     */
    protected final void prepInput(final ftAppLogic app) throws IOException {
        HashMap objList = null;

        HashMap ilistList = null;

        final FTValList in = new FTValList();

        byte[] abByte = null;
        final Integer iMethod;

        // The method is upper-cased before lookup, so "post" maps to POST; a null method becomes a
        // safe string and falls into the unknown branch.
        if ((iMethod = (Integer) FRequestObj.m_mMethod.get(ftUtil.safeString(m_oIRequest.getMethod()).toUpperCase()))
                != null) {
            if (app.httpVariables()) {
                log.trace("FRequestObj importing legacy http variables");
                this.addString(in, "REQUEST_METHOD", this.m_oIRequest.getMethod());
                this.addString(in, "REMOTE_HOST", this.m_oIRequest.getRemoteHost());
                this.addString(in, "REMOTE_ADDR", this.m_oIRequest.getRemoteAddr());
                this.addString(in, "SERVER_NAME", this.m_oIRequest.getServerName());
                this.addString(in, "SERVER_PORT", Integer.toString(this.m_oIRequest.getServerPort()));
                this.addString(in, "SERVER_PROTOCOL", this.m_oIRequest.getProtocol());
                this.addString(in, "PATH_INFO", this.m_oIRequest.getPathInfo());
                this.addString(in, "QUERY_STRING", this.m_oIRequest.getQueryString());
                this.addString(in, "HTTPS", "https".equalsIgnoreCase(this.m_oIRequest.getScheme()) ? "on" : "off");

                Enumeration enoom;
                for (enoom = this.m_oIRequest.getHeaderNames(); enoom.hasMoreElements();) {
                    final String sName = (String) enoom.nextElement();
                    final String sValue = this.m_oIRequest.getHeader(sName);
                    // Header names are upper-cased with dashes turned into underscores, so
                    // "User-Agent" becomes HTTP_USER_AGENT.
                    this.addString(in, FRequestObj.m_sHttpVariablePrefix + sName.toUpperCase().replace('-', '_'),
                            sValue);
                }
            }

            switch (iMethod.intValue()) {
                case FRequestObj.HTTP_GET:
                case FRequestObj.HTTP_HEAD:
                case FRequestObj.HTTP_POST:
                    log.trace("FRequestObj importing request parameters");
                    this.m_oIRequest.getParameters(in);
                    break;
                default:
                    break;
            }

            if (app.cookieVariables()) {
                log.trace("FRequestObj importing cookies");

                // A cookie whose name matches an existing parameter is appended after a semicolon.
                // Example: parameter id=5 and cookie id=7 give "5;7".
                for (final Iterator i = this.m_oIRequest.getCookieNames().iterator(); i.hasNext();) {
                    final String sName = (String) i.next();
                    final String sValue = this.m_oIRequest.getCookie(sName);
                    final String p = in.getValString(sName);
                    String sTValue;
                    if (ftUtil.goodString(p)) {
                        sTValue = p + ";" + sValue;
                    } else {
                        sTValue = sValue;
                    }
                    this.addString(in, sName, sTValue);
                }
            }

            /*
             * Detect content type
             */

            final List oList =
                    (List) ftUtil.arguments(new ArrayList(), ftUtil.safeString(this.m_oIRequest.getContentType()), ";");
            // Only the first semicolon-separated token counts, so "multipart/form-data;
            // boundary=x" is matched as multipart, and an empty content type gives "".
            final String sContentType = oList.isEmpty() ? "" : oList.get(0).toString();

            if (log.isTraceEnabled()) {
                log.trace("FRequestObj detected content type: " + sContentType);
            }

            switch (iMethod.intValue()) {
                case FRequestObj.HTTP_POST:
                    if (sContentType.equalsIgnoreCase("multipart/form-data")) {
                        log.trace("FRequestObj processing MultiPart post from client");
                        this.m_oIRequest.readMultiPartPost(in);
                    } else if (!sContentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
                        log.trace("FRequestObj capturing unprocessed bytes from client post");
                        abByte = this.getInput();
                    }
                    break;
                default:
                    break;
            }

        } else {
            if (log.isDebugEnabled()) {
                log.debug("FRequestObj capturing raw bytes (unknown method: \"" + m_oIRequest.getMethod() + "\")");
            }
            abByte = this.getInput();
        }

        if (abByte != null && abByte.length > 0) {
            log.trace("FRequestObj importing raw posted data bytes");
            // The raw body is always kept under ZPostedRawDataBytes, even when SOAP parsing then
            // fails.
            in.setValBLOB("ZPostedRawDataBytes", abByte);
            try {
                objList = new HashMap();
                ilistList = new HashMap();
                final SoapRequestProcessor srp = new SoapRequestProcessor(app, new ByteArrayInputStream(abByte), in, in,
                        objList, ilistList);
                // The SOAP processor writes into the same list twice over; on failure or exception
                // the object and ilist maps are set to null so the app receives no partial SOAP
                // data.
                if (srp.process()) {
                    log.debug("SOAP request found/parsed, default content type set");
                } else {
                    log.debug("Soap processor attempted but did not successfully process posted data bytes.");
                    objList = null;
                    ilistList = null;
                }
            } catch (final Exception exception) {
                log.error("Exception processing SOAP request", exception);
                objList = null;
                ilistList = null;
            }
        }
        // cs.session is taken out of the parameters and becomes a session override: only "false",
        // in any case, disables container-backed sessions, so "no" enables them.
        final String containerBackedSessionOverride = in.getValString("cs.session");
        if (containerBackedSessionOverride != null) {
            log.trace("FRequestObj handling container-backed session override");
            in.removeVal("cs.session");
            app.overrideContainerBackedSessions(!containerBackedSessionOverride.equalsIgnoreCase("false"));
        }

        log.trace("FRequestObj populating applogic with request lists, objects, and variables");
        // The second list passed is always a new, empty FTValList.
        app.setAppLists(in, new FTValList(), objList, ilistList);
    }

    /**
     * Returns null when the stream is missing, copying fails or an exception occurs; the exception
     * is logged, not thrown.
     */
    private byte[] getInput() {
        byte[] result = null;
        try {
            final InputStream oServletInputStream = this.m_oIRequest.getInputStream();
            // A missing stream yields null, which prepInput treats the same as an empty body.
            if (oServletInputStream != null) {
                final ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
                if (ftUtil.writeFile(oByteArrayOutputStream, oServletInputStream)) {
                    result = oByteArrayOutputStream.toByteArray();
                }
                oServletInputStream.close();
            }
        } catch (final Exception exception) {
            log.error("Exception reading binary data from request input stream", exception);
        }
        return result;
    }

    public final IServlet getIServlet() {
        return this.m_oIRequest.getIServlet();
    }

    public String getURL(final Definition definition, final String assembler) {
        return this.m_oIRequest.getURL(definition, assembler);
    }

    /**
     * Always passes true as the third argument to the request's encode; the caller controls only
     * the session flag.
     */
    public final String encode(final String base, final Map map, final boolean bSession) {
        return this.m_oIRequest.encode(base, map, true, bSession);
    }

    public final String getHeader(final String name) {
        return this.m_oIRequest.getHeader(name);
    }

    public final Enumeration getHeaderNames() {
        return this.m_oIRequest.getHeaderNames();
    }

    public final String getMethod() {
        return this.m_oIRequest.getMethod();
    }

    public final String getPathInfo() {
        return this.m_oIRequest.getPathInfo();
    }

    public final String getProtocol() {
        return this.m_oIRequest.getProtocol();
    }

    public final String getQueryString() {
        return this.m_oIRequest.getQueryString();
    }

    public final String getRemoteAddr() {
        return this.m_oIRequest.getRemoteAddr();
    }

    public final String getRemoteHost() {
        return this.m_oIRequest.getRemoteHost();
    }

    public final String getRequestURI() {
        return this.m_oIRequest.getRequestURI();
    }

    public final String getScheme() {
        return this.m_oIRequest.getScheme();
    }

    public final String getServerName() {
        return this.m_oIRequest.getServerName();
    }

    public final int getServerPort() {
        return this.m_oIRequest.getServerPort();
    }

    public final String cookieValue(final String sName) {
        return this.m_oIRequest.getCookie(sName);
    }

    public final boolean isSessionIdFromCookie() {
        return this.m_oIRequest.isRequestedSessionIdFromCookie();
    }

    /**
     * Runs output setup first, then requests the output in non-grabbing mode before the include;
     * the cs.jspresponsewrapper property decides the include mode.
     */
    public final void include(final String sPath) throws Exception {
        this.initContext(true);
        this.m_oIRequest.getOutput(true, false);
        this.m_oIRequest.include(sPath, "true".equalsIgnoreCase(this.mApp.getProperty("cs.jspresponsewrapper")));
    }

    public String getNamespace() {
        return this.m_oIRequest.getNamespace();
    }

    public Principal getUserPrincipal() {
        return this.m_oIRequest.getUserPrincipal();
    }

    public boolean isCommitted() {
        return this.m_oIRequest.isCommitted();
    }

    public void setStatus(final int statusCode) {
        this.m_oIRequest.setStatus(statusCode);
    }

    /**
     * For SOAP requests a SOAP fault is written first: soap:Client when the error code reports a
     * client error, otherwise soap:Server. text/xml applies only if no content type was set yet.
     */
    public void handleError(final ContentServerException ex) {
        if (isSoap()) {
            try {
                final ContentServerException.ErrorCode code = ex.getErrorCode();
                final String faultCode = code.isClient() ? "soap:Client" : "soap:Server";
                final String faultActor = "CS";
                final String faultString = code.toString();

                setContentType("text/xml");
                writeBytes(SoapUtil.makeFaultResponse(faultCode, faultActor, faultString));
            } catch (final RuntimeException e) {
                FRequestObj.log.error("Unexpected failure setting SOAPFault", e);
            }
        }
        m_oIRequest.handleError(ex);
    }
}
