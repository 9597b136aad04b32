/*
 * Runs one page request from start to finish. execute initializes the engine and resolves the page
 * name from the request attribute, the pagename parameter or the path info. It then applies
 * session and login handling, and evalPage checks liveness and access. evalPage then streams a
 * device redirect or a valid cached copy, or runs the root element through generatePage, which
 * captures the output and stores it in the page cache while caching is on. Child pages started
 * through runManager share the request with this instance, and caching flags, kill flags and
 * recorded items travel along the parent chain. Elements are dispatched by catalog type to the XML
 * evaluator, a raw text copy, a deployed JSP object or a JSR 223 script engine; the element name
 * stack pushed by prepareElement is popped by evalTemplate. processCSbuiltins substitutes the CS.*
 * built-in variables into text buffers in two passes, before and after variable substitution.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CachedPage;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Cache.ItemHelper;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.RedirectCachePage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.ContentServer.CacheInfo;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.CSDeviceResolver;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceResolver;
import COM.AldeNo.Servlet.IJSP;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.XMLEval;

import com.fatwire.cs.core.logging.context.LoggingContextFactory;
import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.util.KeyThrottle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * The ContentServer engine. ftAppLogic calls {@link #execute()}, which resolves the requested page from the site
 * catalog, serves it from the page cache or evaluates its root element, and records the cache dependencies.
 * </p>
 */
public class ContentServer extends ftAppLogic {
    /**
     * Used only as a monitor: synchronizing on this one static object serializes JSP deployment
     * across all instances, and jspExecute looks in the cache again inside the lock so a JSP
     * deployed by another thread meanwhile is reused, not deployed twice.
     */
    private static final Integer m_iJspDeploy = new Integer(0);
    /**
     * Key of a page default argument; when its value parses as true, generatePage rejects GET and
     * HEAD requests with a request authentication failure.
     */
    private static final String POST_ONLY = "PostOnly";

    /**
     * Milliseconds spent parsing XML elements; _doTimeLog prints it together with the count below
     * when that count is not zero.
     */
    public int perfXmlParseTime = 0;

    public int perfXmlParseTemplates = 0;

    /**
     * Milliseconds spent running XML elements, added in evalTemplate only while the time log is at
     * debug level; each long delta is cast to int before the sum is stored.
     */
    private int perfXmlRunTime = 0;

    private int perfXmlRunTemplates = 0;

    /**
     * Nesting depth of XML element evaluation, raised and lowered around each XML element in
     * evalTemplate.
     */
    private int mXMLdepth = 0;

    /**
     * Milliseconds and count for text elements, filled the same way as the XML counters and
     * printed by _doTimeLog.
     */
    private int perfHTMLRunTime = 0;

    private int perfHTMLRunTemplates = 0;

    /**
     * Nesting depth of text element evaluation, kept in step by evalTemplate.
     */
    private int mHTMLdepth = 0;

    /**
     * Milliseconds and count for JSP elements, filled in evalTemplate only at time-log debug
     * level.
     */
    private int perfJspRunTime = 0;

    private int perfJspRunTemplates = 0;

    /**
     * Nesting depth of JSP element evaluation, kept in step by evalTemplate.
     */
    private int mJSPdepth = 0;

    /**
     * Milliseconds and count for JSR 223 script elements of any script language; _doTimeLog does
     * not print these two.
     */
    private int perfGroovyRunTime = 0;

    private int perfGroovyRunTemplates = 0;

    /**
     * Item list class named by property cs.IItemList, shared by all instances. While it is null,
     * no item lists are created and doInventory returns false; generatePage also sets it back to
     * null when it cannot instantiate the class, which turns inventory off for all later requests.
     */
    private static Class<?> mcInventory = null;

    /**
     * Set to true before the class lookup, so the property is read at most once per class load
     * even when the lookup fails.
     */
    private static boolean mbLoadedInventoryClass = false;

    /**
     * Custom element resolver class from property cs.elementResolver; null means
     * getElementResolver builds the default ElementResolver.
     */
    private static Class<?> elementResolverClass = null;

    /**
     * Set only after a successful or skipped lookup inside the lock, so a failing lookup is tried
     * again on the next call.
     */
    private static boolean mbLoadedElementResolverClass = false;

    private static final String CACHE_CONTROL = "Cache-Control";

    /**
     * Inventory is on exactly when an item list class has been loaded and not discarded.
     */
    private static boolean doInventory() {
        return (mcInventory != null);
    }

    /**
     * Normal constructor. Does nothing except chain to parent ftAppLogic.
     * 
     * @param rqo
     *            Request object as defined in COM.AldeNo.Interfaces.IFTRequest
     */
    public ContentServer(final IFTRequest rqo) {
        // The request object is kept by ftAppLogic as iRequestObject, which most methods here use
        // for parameters, headers and output streams.
        super(rqo);
    }

    /**
     * Shared child constructor.
     * 
     * @param oContentServer
     *            Parent ContentServer.
     */
    public ContentServer(final ContentServer oContentServer) {
        // Builds a child instance from a parent ContentServer; _init later copies the parent's
        // child caching permission into this page.
        super(oContentServer);
    }

    /**
     * Shared Manager constructor.
     * 
     * @param app
     *            Pointer to instance of a calling manager.
     */
    public ContentServer(ftAppLogic app) {
        // Used by runManager, which passes the calling instance so the nested page shares its
        // request.
        super(app);
    }

    /**
     * Returns "ContentServer".
     * 
     * @return "ContentServer"
     */
    @Override
    public String alias() {
        return "ContentServer";
    }

    /**
     * Whether CS accepts cookie variables.
     * 
     * @return true for property cs.cookievariables not set to "no" or "false"
     */
    @Override
    public final boolean cookieVariables() {
        // Any other value, including an unset property, leaves cookie variables on; for example
        // "no" and "false" turn them off, while "False" matches neither check and keeps them on.
        Object oValue;
        boolean setToFalse;

        oValue = getProperty("cs.cookievariables");
        setToFalse = (("no".equals(oValue)) || ("false".equals(oValue)));
        return !setToFalse;
    }

    /**
     * Whether CS accepts http variables.
     * 
     * @return true for property cs.httpvariables not set to "no" or "false"
     */
    @Override
    public final boolean httpVariables() {
        // Same rule as cookieVariables: only the exact strings "no" and "false" turn HTTP
        // variables off.
        Object oValue;
        boolean setToFalse;

        oValue = getProperty("cs.httpvariables");
        setToFalse = (("no".equals(oValue)) || ("false".equals(oValue)));
        return !setToFalse;
    }

    /**
     * Whether this page's output may still go into the page cache. It starts true, takes the
     * parent's permission in _init for shared instances, is narrowed by canUseCachedPage, cleared
     * by forceNoCache, and always cleared at the end of evalPage.
     */
    private boolean mbCurrentPageCaching = true;

    /**
     * Cleared only by a recursive forceNoCache; child pages read it in _init, so once it is false
     * every later child of this page starts with caching off.
     */
    private boolean mbAllowChildPageCaching = true;

    /**
     * Starts at the parent, not at this page, and returns true at the first ancestor that is still
     * caching. A parent that is not a ContentServer throws ClassCastException, which is logged and
     * answered with false.
     */
    private final boolean parentPageCaching() {
        ContentServer cs = this;

        try {
            while ((cs = (ContentServer) cs.parent()) != null) {
                if (cs.mbCurrentPageCaching) {
                    return true;
                }
            }
            return false;
        } catch (ClassCastException err) {
            getPageCacheLog().error("Exception in parent object in chain of parent pages", err);
        }
        return false;
    }

    /**
     * @param pd
     * @return whether the page may be served from or stored in the page cache: it must be cacheable, and the session
     *         id must come from a cookie unless session cookies are required
     */
    private boolean canUseCachedPage(final PageData pd) {
        // Example: a cacheable page requested with the session id in the URL, while session
        // cookies are not required, yields true and false, so the result is false.
        boolean result = pd.getCSCacheInfo().shouldCache();
        result &= (iRequestObject.isSessionIdFromCookie() || requireSessionCookies());
        return result;
    }

    /**
     * Stuff the input lists into where our processing can get at them.
     * 
     * @param in
     * @param out
     * @param objectList
     * @param ilists
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setAppLists(final FTValList in, final FTValList out, final Map objectList, final Map ilists) {
        // Calls super first, then copies each input object into the ICS object pool and each input
        // list into the query pool; every key must be a String, or the cast throws.
        Iterator i;
        Map.Entry oEntry;
        String sName;
        Object oValue;

        super.setAppLists(in, out, objectList, ilists);
        if (objectList != null) {
            for (i = objectList.entrySet().iterator(); i.hasNext();) {
                oEntry = (Map.Entry) i.next();
                sName = (String) oEntry.getKey();
                oValue = oEntry.getValue();
                getICS().SetObj(sName, oValue);
                getGenericLog().debug("Adding input object " + sName + " to the object pool");
            }
        }
        if (ilists != null) {
            for (i = ilists.entrySet().iterator(); i.hasNext();) {
                oEntry = (Map.Entry) i.next();
                sName = (String) oEntry.getKey();
                oValue = oEntry.getValue();
                addQuery(sName, (IList) oValue);
                getGenericLog().debug("Adding input list " + sName + " to the list pool");
            }
        }
    }

    /**
     * Builds a fresh XML evaluator on each call, bound to the current element catalog, so mElems
     * must be set by verifyEngines first.
     */
    private XMLEval GetXMLEngine() {
        return new XMLEval(this, mElems);
    }

    /**
     * Lazily created by its getter below and destroyed and reset to null by closeDown; the same
     * holds for the two fields that follow.
     */
    private ISysPage mSysPage = null;

    private SysItem mSysItem = null;

    private SystemSatellite mSysSat = null;

    /**
     * Creates and grabs the page cache object only on first use; after closeDown the next call
     * creates and grabs a new one.
     */
    public final ISysPage getSysPage() {
        if (mSysPage == null) {
            mSysPage = AbstractSysPage.getSysPage(this);
            mSysPage.grab();
        }
        return (mSysPage);
    }

    /**
     * Creates and grabs the item store on first use; recordBlobList goes through it.
     */
    public final SysItem getSysItem() {
        if (mSysItem == null) {
            mSysItem = new SysItem(this);
            mSysItem.grab();
        }
        return (mSysItem);
    }

    /**
     * Creates and grabs the satellite helper on first use; closeDown destroys it.
     */
    public final SystemSatellite getSysSat() {
        if (mSysSat == null) {
            mSysSat = new SystemSatellite(this);
            mSysSat.grab();
        }
        return (mSysSat);
    }

    /**
     * Unlike verifyEngines, which creates the site catalog without grabbing it, this getter grabs
     * the catalog it creates; a catalog already present is returned as it is.
     */
    public final SiteCatalog getSiteCatalog() {
        if (mSite == null) {
            mSite = new SiteCatalog(this);
            mSite.grab();
        }
        return (mSite);
    }

    /**
     * page catalog
     */
    SiteCatalog mSite = null;

    /**
     * element catalog
     */
    ElementCatalog mElems = null;

    /**
     * error status
     */
    boolean mbError = false;

    /**
     * boolean status, used by lots of helper methods, so it's public
     */
    public final BoolStatus mBS = new BoolStatus();

    /**
     * the user-set date used by the date built-ins, or null for the current date
     */
    private Date mUserdate = null;

    /**
     * whether {@link #debabble(String)} converts its input
     */
    boolean mbDebabble = true;

    /**
     * Tree Manager
     */
    private TreeManager mTreeManager = null;

    /**
     * Catalog Manager
     */
    private CatalogManager mCatManager = null;

    /**
     * Content Server
     */
    private ContentServer mContentSrv = null;

    /**
     * has page evaluation been stopped by {@link #killEngine()}?
     */
    boolean mbUserStopped = false;

    /**
     * Element stack
     */
    private Stack<String> mElements = new Stack<String>();

    /**
     * Set by _handleThickClient from a request cookie; while true, evalPage and evalTemplate write
     * start and end status markers around the page and each element.
     */
    private boolean bThickClient;

    /**
     * Computed in evalPage from the request variables and whether the client is SS; it is the page
     * cache key, the redirect lookup key, and is read by _pageGenThrottle and by the log lines.
     */
    private String mPageCacheKey = null;

    /**
     * Has page evaluation been stopped?
     */
    public boolean engineKilled() {
        // Checked by generatePage after the root element runs; a killed page is marked not cached.
        return (mbUserStopped);
    }

    /**
     * Stop evaluation of this page and of all its parent pages.
     */
    public void killEngine() {
        // Sets the stop flag on this page and on each ancestor; the walk ends at the top of the
        // chain or at the first parent that is not a ContentServer, which is logged.
        ContentServer cs = this;

        while (cs != null) {
            try {
                cs.mbUserStopped = true;
                cs = (ContentServer) cs.parent();
            } catch (ClassCastException ex) {
                cs = null;
                getGenericLog().error("Exception in parent object killing page evaluation in chain of parent pages", ex);
            }
        }
    }

    /**
     * Turn debabbling on or off.
     * 
     * @param b
     */
    public void setDebabble(final boolean b) {
        // Affects only later calls of debabble(String) on this instance.
        mbDebabble = b;
    }

    /**
     * Is debabbling turned on?
     * 
     * @return <code>true</code> if the property is enabled.
     */
    public boolean debabble() {
        // Starts true, so input is converted unless setDebabble(false) was called.
        return (mbDebabble);
    }

    /**
     * Debabble a string if debabbling is turned on.
     * 
     * @param in
     *            The string to be debabbled.
     * @return The debabbled string.
     */
    public String debabble(final String in) {
        // With debabbling off the same string comes back unchanged, including null.
        String out;

        out = in;
        if (mbDebabble) {
            out = ftUtil.deBabble(in);
        }
        return (out);
    }

    /**
     * Return the stuff that's been pumped into $results during the engine's run.
     * 
     * @return The results buffer.
     */
    public String getResults() {
        // _handleThickClient clears this buffer before the page runs, so it holds only output
        // appended during evaluation.
        return (results.toString());
    }

    /**
     * Get at the element catalog.
     * 
     * @return The ElementCatalog instance.
     */
    public ElementCatalog getElems() {
        // Null before verifyEngines runs and again after closeDown.
        return (mElems);
    }

    /**
     * Use this to turn off page caching from an element.
     */
    public final void forceNoCache() {
        // Recursive form: turns caching off for this page and every ancestor and stops child pages
        // from caching.
        forceNoCache(true);
    }

    /**
     * Use this to turn off page caching from an element.
     */
    protected final void forceNoCache(final boolean bRecurse) {
        // Logs at debug level when the site preview property is contentmanagement or the render
        // mode attribute is preview, and at info level otherwise; the message names the current
        // element when the stack is not empty.
        String ftSiteEditing = getProperty("cs.sitepreview");
        if ("contentmanagement".equalsIgnoreCase(ftSiteEditing)) {
            getPageCacheLog().debug(
                    "Explicitly disabling page cache (recursive=" + bRecurse + ")"
                            + (mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey
                            + " by forceNoCache");
        } else if ("preview".equals(iRequestObject.getAttribute("rendermode"))) {
            getPageCacheLog().debug(
                    "Explicitly disabling page cache (recursive=" + bRecurse + ")"
                            + (mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey
                            + " by forceNoCache");
        } else {
            getPageCacheLog().info(
                    "Explicitly disabling page cache (recursive=" + bRecurse + ")"
                            + (mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey
                            + " by forceNoCache");
        }
        // With bRecurse false only this page is changed; with true the loop walks the whole parent
        // chain until parent() returns null or a non-ContentServer parent throws.
        ContentServer cs = this;
        do {
            try {
                cs.mbCurrentPageCaching = false;
                cs = (bRecurse) ? ((ContentServer) cs.parent()) : null;
            } catch (ClassCastException ex) {
                cs = null;
                getPageCacheLog().error("Exception in parent object turning off cache in chain of parent pages", ex);
            }
        } while (cs != null);
        // Only the recursive form blocks children, so a page that turns off its own caching alone
        // still lets later child pages cache.
        if (bRecurse) {
            mbAllowChildPageCaching = false;
        }
    }

    /**
     * Encode a URL. When the session id has to be put into the URL because it did not come from a cookie, page
     * caching is turned off.
     * 
     * @param base
     *            The string to encode.
     * @param map
     *            The hashmap of variables to attach to the string.
     * @param bSession
     *            <code>true</code> if you want CS to load up the SessionID.
     * @return The encoded string.
     */
    @Override
    public final String encode(final String base, final Map map, final boolean bSession) {
        // Session id goes into the URL only when it is asked for, the client is not SS and session
        // cookies are not required.
        boolean bSessionId;
        String result;

        bSessionId = ((bSession) && (!clientIsSS()) && !requireSessionCookies());
        result = iRequestObject.encode(base, map, bSessionId);
        // A URL carrying a session id that did not come from a cookie is specific to one session,
        // so caching is turned off for this page and its ancestors.
        if ((bSessionId) && !iRequestObject.isSessionIdFromCookie()) {
            forceNoCache();
        }
        return (result);
    }

    /**
     * <p>
     * ftAppLogic calls execute() to run CS: initialize, log in, evaluate the requested page and stream the cache
     * status.
     * </p>
     * 
     * @throws ContentServerException
     * @see ContentServerException.ErrorCode
     */
    @Override
    public void execute() throws ContentServerException {
        // Set by either catch block and read in finally, where a failed shared child copies its
        // parent's result buffer into the cshttp output value.
        boolean failed = false;
        try {
            // Must run before getPageData, because verifyEngines inside _init creates the site
            // catalog that the page lookup uses.
            _init();
            _loadInventory();

            // Stays zero unless the time log is at debug level, the same condition that guards
            // _doTimeLog.
            long lStart = getTimeLog().isDebugEnabled() ? System.currentTimeMillis() : 0L;

            /*
             * For debugging purposes, dump whatever came with the incoming request from the client.
             */
            if (getGenericLog().isDebugEnabled()) {
                logInput();
            }
            /*
             * Use the utility methods above to extract the page we need.
             */
            PageData page = getPageData();

            // Session overrides come from the page's default arguments, so they are applied after
            // the page is found and before the login check.
            _handleSession(page);

            /*
             * Process the login, or return an error on a failed login attempt.
             */
            _doCheckLogin();

            /*
             * A thick client cookie turns page caching off; the result buffer is cleared afterwards.
             */
            _handleThickClient();
            // caching params to be sent to Satellite Server
            Map<String, String> rssParams = new HashMap<String, String>();
            /*
             * Evaluate the page, from the page cache or by running its root element.
             */
            evalPage(page, rssParams);
            /* write out caching params to be sent across network */
            streamSSParams(rssParams);
            // Written after streamSSParams, since evalPage fills rssParams and sets the cache
            // status that this streams.
            streamCacheStatus();
            /*
             * Log the timing of this page and the performance counters.
             */
            if (getTimeLog().isDebugEnabled()) {
                _doTimeLog(lStart, page);
            }
            /*
             * Log the lists of this page.
             */
            if (getGenericLog().isDebugEnabled()) {
                _doGenericLog();
            }
        } catch (ContentServerException ex) {
            failed = true;
            throw ex;
        } catch (RuntimeException ex) {
            failed = true;
            // Every unchecked exception is wrapped as a generic server error; a
            // ContentServerException passes through unchanged.
            throw new ContentServerException(ContentServerException.ErrorCode.GENERIC_SERVER_ERROR, ex, null);
        } finally {
            if (failed && isShared) {
                valOut.setValString("cshttp", parent.results.toString());
            }
            // Always runs, on success or failure, so the catalogs and caches grabbed for this
            // request are released.
            closeDown();
        }
    }

    private void streamSSParams(final Map<String, String> rssParams) {
        // Parameters are written only when there are some, the SS client is not co-resident and
        // this is the outermost page; co-resident clients get the same values through the ICS
        // object pool instead.
        if (!rssParams.isEmpty() && !clientIsCoResidentSS() && parent == null) {
            // only the outermost page of a remote Satellite Server request sends the params
            writeBytes(CacheHelper.serializeParams(rssParams));
        }
    }

    private void _doGenericLog() {
        // Logs each list with its row count, and for Query lists whether its rows were loaded; a
        // name whose list is gone logs zero rows.
        getGenericLog().debug(getLists().size() + " list(s) for " + alias());
        for (Iterator iterator = getLists().iterator(); iterator.hasNext();) {
            String sName;
            int iCount = 0;
            String sLoaded = "";
            IList oIList;

            sName = (String) iterator.next();
            if ((oIList = getList(sName)) != null) {
                iCount = oIList.numRows();
                if (oIList instanceof Query) {
                    sLoaded = " loaded " + Boolean.valueOf(((Query) oIList).isLoaded());
                }
            }
            getGenericLog().debug(sName + " (" + iCount + ") rows" + sLoaded);
        }
    }

    private void _doTimeLog(final long lStart, final PageData page) {
        getTimeLog().debug("Execute page " + page + ftUtil.timeDiff(System.currentTimeMillis() - lStart));
        if (perfNumberOfQueries != 0) {
            getTimeLog().debug("Executed " + perfNumberOfQueries + " queries in " + ftUtil.timeDiff(perfTimeSpentInQueries));
        }
        if (perfNumberOfResults != 0) {
            getTimeLog().debug("Fetched " + perfNumberOfResults + " result sets in " + ftUtil.timeDiff(perfTimeSpentGrabbingResults));
        }
        if (perfNumberOfFiles != 0) {
            getTimeLog().debug("Read " + perfNumberOfFiles + " files in " + ftUtil.timeDiff(perfTimeSpentReadingFiles));
        }
        if (perfXmlParseTemplates != 0) {
            getTimeLog().debug("Parsed " + perfXmlParseTemplates + " XML elements in " + ftUtil.timeDiff(perfXmlParseTime));
        }
        if (perfXmlRunTemplates != 0) {
            getTimeLog().debug("Processed " + perfXmlRunTemplates + " XML elements in " + ftUtil.timeDiff(perfXmlRunTime));
        }
        if (perfJspRunTemplates != 0) {
            getTimeLog().debug("Processed " + perfJspRunTemplates + " JSP elements in " + ftUtil.timeDiff(perfJspRunTime));
        }
        if (perfHTMLRunTemplates != 0) {
            getTimeLog().debug("Processed " + perfHTMLRunTemplates + " HTML elements in " + ftUtil.timeDiff(perfHTMLRunTime));
        }
    }

    private void _doCheckLogin() throws ContentServerException {
        try {
            // Any exception from checkLogin becomes a ContentServerException with the login error
            // code and the error page.
            checkLogin();
        } catch (Exception loginEx) {
            throw new ContentServerException(ContentServerException.ErrorCode.LOGIN_FILED, loginEx, getErPage());
        }
    }

    private void _handleThickClient() {
        // The cookie must hold exactly "true"; any other value, or no cookie, leaves thick client
        // mode off.
        bThickClient = "true".equals(iRequestObject.cookieValue("divineThickClientCookie"));
        if (bThickClient) {
            getPageCacheLog().debug("Thick client forcing page caching off");
            forceNoCache();
        }
        // Cleared whether or not the thick client cookie is set, so output from initialization and
        // login is dropped before the page runs.
        results.setLength(0);
    }

    private void _handleSession(final PageData page) {
        // Applies only to registered pages whose default arguments carry cs.session; any value
        // other than "false", compared without case, turns container-backed sessions on.
        if ((page != null) && page.isRegistered()) {
            String ccsession = page.getDefaultArguments().get("cs.session");
            if (ftUtil.goodString(ccsession)) {
                overrideContainerBackedSessions(!"false".equalsIgnoreCase(ccsession));
                // When no system session is in use afterwards, the session variables are set to
                // the default reader identity for this request.
                if (!systemSession()) {
                    getSessionLog().debug("Using default user for sessions turned off");
                    ssvariables.put("username", "DefaultReader");
                    ssvariables.put("currentACL", "Browser");
                    ssvariables.put("currentUser", "2");
                }
            }
        }
    }

    private void _loadInventory() throws ContentServerException {
        String sClass;

        // The flag is set before the lookup, so a missing class throws on the first request only,
        // and later requests run with inventory off.
        if (!mbLoadedInventoryClass) {
            mbLoadedInventoryClass = true;
            sClass = getProperty("cs.IItemList");
            if (!ftUtil.goodString(sClass)) {
                getGenericLog().debug("No inventory class specified in property cs.IItemList");
            } else {
                try {
                    mcInventory = Class.forName(sClass);
                } catch (ClassNotFoundException ex) {
                    throw new ContentServerException(ContentServerException.ErrorCode.INVENORY_CLS_NOT_FOUND, ex, getErPage());
                }
            }
        }
    }

    private ElementResolver getElementResolver() {
        ElementResolver resolver = null;

        // Double-checked load: the unlocked test skips the lock once loading is done, and the test
        // inside the lock stops a second thread from loading the class again.
        if (!mbLoadedElementResolverClass) {
            synchronized (getClass()) {
                if (!mbLoadedElementResolverClass) {
                    String sClass = getProperty("cs.elementResolver");

                    if (ftUtil.goodString(sClass)) {
                        try {
                            elementResolverClass = Class.forName(sClass);
                        } catch (ClassNotFoundException ex) {
                            // A class that cannot be found throws before the flag is set, so the
                            // next call tries the lookup again.
                            throw new RuntimeException("Cannot load specified cs.elementResolver class " + sClass, ex);
                        }
                    }
                    mbLoadedElementResolverClass = true;
                }
            }
        }
        // A new resolver is built on every call, so a custom class needs a public no-argument
        // constructor and keeps no state between resolutions.
        if (elementResolverClass != null) {
            try {
                resolver = (ElementResolver) elementResolverClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot instantiate " + elementResolverClass, e);
            }
        } else {
            resolver = new ElementResolver();
        }
        return resolver;
    }

    private void _init() {
        // A reused instance is reinitialized; a failing first init appends a message to the
        // results and sets mbError, but processing goes on.
        if (bInited) {
            reinit();
        } else if (!init()) {
            results.append("Error in property file.");
            mbError = true;
        }
        verifyEngines();
        // A child page may cache only if its parent still allows it, which a recursive
        // forceNoCache on the parent prevents.
        if (isShared) {
            // a child page may cache only if its parent allows it
            mbCurrentPageCaching = ((ContentServer) parent).mbAllowChildPageCaching;
        }
    }

    /**
     * Use this one instead when you're working standalone. If not yet initialized, it initializes, sets up the engines
     * and checks the login; otherwise it only sets up the engines.
     */
    public void standaloneInit() {
        // Login failures are only logged here, so a standalone caller continues without a login.
        if (!bInited) {
            init();
            verifyEngines();
            try {
                checkLogin();
            } catch (Exception e) {
                getSessionLog().error("Exception occured during standalone login" + e);
            }
        } else {
            verifyEngines();
        }
    }

    /**
     * You'd better call this one when you are done using the ContentServer instance
     */
    public void closeDown() {
        // Each object is destroyed only if it was created, then every reference is set to null, so
        // a second call finds nothing to destroy and the getters create fresh objects afterwards.
        closeConnections();
        if (mSite != null) {
            mSite.destroy();
        }
        if (mElems != null) {
            mElems.destroy();
        }
        if (mSysPage != null) {
            mSysPage.destroy();
        }
        if (mSysItem != null) {
            mSysItem.destroy();
        }
        if (mSysSat != null) {
            mSysSat.destroy();
        }
        mCatEngine = null;
        mSite = null;
        mElems = null;
        mSysPage = null;
        mSysItem = null;
        mSysSat = null;
    }

    /**
     * <p>
     * Have to make a decent effort to locate CS pages from friendly page paths.
     * </p>
     * 
     * @param sPath
     *            Page path.
     * @return The pagename or null.
     */
    protected final String partial(String sPath) {
        // Example: "site/page/extra/parts" is not a page, so it becomes "site/page/extra"; if that
        // is a page it is returned, otherwise the loop goes on to "site/page". A path with no
        // slash past its first character ends as null; mSite must already exist.
        int iIndex;
        String result = sPath;

        // cut path segments off the end until a page is found
        while ((result != null) && (!mSite.isPage(result))) {
            if ((iIndex = result.lastIndexOf('/')) > 0) {
                result = result.substring(0, iIndex);
            } else {
                result = null;
            }
        }
        return result;
    }

    private final PageData getPageData() {
        // Precedence is the dispatcher's pagename attribute, then the pagename parameter, then the
        // path info; the first and last are written back to the variables so elements can read
        // pagename.
        PageData result = null;
        String pagename = null;
        try {
            // check for pagename in request dispatcher path
            pagename = (String) iRequestObject.getAttribute("pagename");
            if (pagename != null) {
                variables.put("pagename", pagename);
            }
        } catch (ClassCastException cce) {
            getGenericLog().error("pagename attribute is not a String: " + cce.getMessage());
        }
        if (pagename == null) {
            pagename = param("pagename");
            if (!ftUtil.goodString(pagename)) {
                if ((pagename = pagenameFromPathInfo(iRequestObject.getPathInfo())) != null) {
                    variables.put("pagename", pagename);
                }
            } else {
                // try the special syntax of replacing | with /
                // for servlet engine that consider queries with slashes
                // in the pagename parameter
                if (barEqualsSlash()) {
                    pagename = pagename.replace('|', '/');
                }
            }
        }
        // Returns null when no usable name was found; otherwise the catalog result, which evalPage
        // checks for registration and liveness.
        if (ftUtil.goodString(pagename)) {
            result = mSite.get(pagename);
        }
        return (result);
    }

    protected String pagenameFromPathInfo(String pathInfo) {
        // Example: "/site/page/x" loses its leading slash to become "site/page/x" and is then cut
        // back by partial; null or empty input is returned unchanged.
        String pagename = pathInfo;
        if (ftUtil.goodString(pathInfo)) {
            // strip initial slash
            if (pagename.charAt(0) == '/') {
                pagename = pagename.substring(1);
            }
            // for a path like site/page/extra/parts the true pagename could be
            // "site/page" or "site/page/extra"
            pagename = partial(pagename);
        }
        return pagename;
    }

    private void sendPageExpireDateToSS(final Date expireDate, final Map<String, String> rssParams) {
        // Nothing is sent to other clients. A co-resident SS gets the date pushed on the ICS
        // object stack; a remote SS gets it in rssParams, but only from the outermost page, and a
        // later call overwrites an earlier value under the same key.
        if (clientIsSS()) {
            if (clientIsCoResidentSS()) {
                // Send expire date to SS via ICS
                String cachecontrolstr = CacheHelper.getDateHeader(expireDate);
                getICS().PushObj("com.fatwire.page.cache.expiredate", cachecontrolstr);
                if (getPageCacheLog().isTraceEnabled()) {
                    getPageCacheLog().trace("Setting the com.fatwire.page.cache.expiredate param =" + cachecontrolstr);
                }
            } else if (parent == null) {
                // Send expire date via parameter set
                String cachecontrolstr = CacheHelper.getDateHeader(expireDate);
                rssParams.put("com.fatwire.page.cache.expiredate", cachecontrolstr);
                if (getPageCacheLog().isTraceEnabled()) {
                    getPageCacheLog().trace("Setting the com.fatwire.page.cache.expiredate param =" + cachecontrolstr);
                }
            }
        }
    }

    private void sendLastModTimeToSS(final Date date, final Map<String, String> rssParams) {
        // Same routing as sendPageExpireDateToSS, for the last modification time.
        if (clientIsSS()) {
            if (clientIsCoResidentSS()) {
                String lastModDate = CacheHelper.getDateHeader(date);
                getICS().PushObj("com.fatwire.page.cache.lastmodtime", lastModDate);
                if (getPageCacheLog().isTraceEnabled()) {
                    getPageCacheLog().trace("Setting co-res parameter com.fatwire.page.cache.lastmodtime = " + lastModDate);
                }
            } else if (parent == null) {
                // for a remote Satellite Server the value goes into rssParams, which
                // CacheHelper.serializeParams later writes to the output
                String lastModDate = CacheHelper.getDateHeader(date);
                rssParams.put("com.fatwire.page.cache.lastmodtime", lastModDate);
                if (getPageCacheLog().isTraceEnabled()) {
                    getPageCacheLog().trace("Setting the rss parameter com.fatwire.page.cache.lastmodtime = " + lastModDate);
                }
            }
        }
    }

    private void sendPageDataToSS(final PageData page) {
        // Two handshakes: a co-resident SS places a marker string in the ICS pool under this key,
        // and the page object replaces it; a remote SS asks with the parameter set to "true" and
        // gets the page fields as response headers.
        if (clientIsSS()) {
            // a co-resident Satellite Server asks for the PageData through the ICS object pool
            boolean cachePageData = "please_send_pagedata_to_ft_ss".equals(getICS().GetObj("please_send_pagedata_to_ft_ss"));
            if (cachePageData) {
                getPageCacheLog().trace("Setting PageData into ICS context for Satellite Server for " + page);
                getICS().SetObj("please_send_pagedata_to_ft_ss", page);
            } else if ("true".equals(this.param("please_send_pagedata_to_ft_ss")) && !iRequestObject.isCommitted() && parent == null) {
                // only the outermost page streams the PageData headers
                getPageCacheLog().trace("Streaming PageData to Satellite Server for " + page);
                for (Iterator it = page.toMap().entrySet().iterator(); it.hasNext();) {
                    Map.Entry me = (Map.Entry) it.next();
                    String val = (String) me.getValue();
                    if (val != null) {
                        iRequestObject.StreamResultHeader((String) me.getKey(), val);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Helper routine to encapsulate all the logic to evaluate and deal with CS pages: access checks, serving from the
     * page cache or generating the page, and recording the cache dependencies.
     * </p>
     * 
     * @param page
     *            PageData object filled with page catalog fields.
     * @param rssParams
     *            caching params to be sent to Satellite Server
     */
    protected void evalPage(final PageData page, final Map<String, String> rssParams) throws ContentServerException {
        ftStatusCode fcode;
        String msg;
        CachedPage cachedpage;
        IItemList itemsOnThisPage;
        boolean bPageFound;
        String acl;

        // A missing page fails with a bad parameter error before anything is written.
        if (page == null) {
            throw new ContentServerException(ContentServerException.ErrorCode.BAD_PARAMETER, "pagename not supplied ", getErPage());
        }

        // Runs before the liveness and access checks, so an SS client receives the page data even
        // for a page that is rejected below.
        sendPageDataToSS(page);
        if (bThickClient) {
            fcode = new ftStatusCode(page.toString(), 0, "$$startPage");
            writeBytes(fcode.getString());
        }
        CachedPage redirectcachedpage = null;
        // A registered page that is not live fails as not live; an unregistered page fails as not
        // found, and only that case also sets mbError.
        if (!page.isLive()) {
            if (page.isRegistered()) {
                setError(ftErrors.pagenotlive);
                throw new ContentServerException(ContentServerException.ErrorCode.PAGE_NOT_LIVE,
                        "Page status not live for page " + page, getErPage());
            }
            setError(ftErrors.pagenotfound);
            mbError = true;
            throw new ContentServerException(ContentServerException.ErrorCode.PAGE_NOT_FOUND,
                    "Unable to locate page " + page, getErPage());
        }

        // Top-level pages always have their ACL checked; child pages only when securePagelets() is
        // true. An empty ACL skips the check.
        if ((!isShared) || (securePagelets())) {
            acl = page.getAcl();
            if ((ftUtil.goodString(acl)) && (!accEngine.checkPrivs(1, acl))) {
                msg = "No access allowed for requested action. :" + page;
                setError(ftErrors.pagenoprivs);
                mbError = true;
                throw new ContentServerException(ContentServerException.ErrorCode.PAGELET_SECURITY_ERROR, msg, getErPage());
            }
        }
        // a pagelet-only page may not be requested directly, except by Satellite Server
        if ((!isShared) && (page.isPageletOnly()) && (!clientIsSS())) {
            msg = "Illegal attempt to view explicit pagelet as wrapper: " + page;
            setError(ftErrors.pagenoprivs);
            mbError = true;
            throw new ContentServerException(ContentServerException.ErrorCode.PAGELET_SECURITY_ERROR, msg, getErPage());
        }

        // Kept null until a branch assigns it, so the finally block records nothing when an
        // exception comes first.
        itemsOnThisPage = null;
        try {
            // Computed before any branch so the redirect lookup and the log lines have a key even
            // when caching is off.
            mPageCacheKey = page.getCacheKey(variables, clientIsSS());
            cachedpage = null;
            bPageFound = false;
            // The &= keeps a false value: once a parent disallowed caching or forceNoCache ran,
            // canUseCachedPage cannot turn caching back on.
            mbCurrentPageCaching &= canUseCachedPage(page);
            if (mbCurrentPageCaching) {
                // The cache returns an object for every key; only isValid tells whether a usable
                // copy was found.
                cachedpage = getSysPage().getPage(mPageCacheKey);
                bPageFound = cachedpage.isValid();
            }
            // A device redirect wins over a valid cached copy and over generation, and is checked
            // even with caching off; it is streamed like a cached page.
            if ((redirectcachedpage = getRedirectCachePage(mPageCacheKey)) != null) {
                cachedpage = redirectcachedpage;
                itemsOnThisPage = _streamCachedPage(cachedpage);
            } else if (bPageFound) {
                // A cache hit tells SS the stored expiry and creation dates instead of new ones.
                sendPageExpireDateToSS(cachedpage.expiryDate(), rssParams);
                sendLastModTimeToSS(cachedpage.createdDate(), rssParams);
                itemsOnThisPage = _streamCachedPage(cachedpage);
            } else if (mbCurrentPageCaching) {
                // On a cache miss with caching on, generation runs through the throttle keyed on
                // mPageCacheKey; doWork looks in the cache again first, so a page that became
                // valid in the meantime is streamed instead of generated.
                try {
                    _pageGenThrottle pageGenFun = new _pageGenThrottle(this, page, rssParams);
                    _throttleUtil.execute(mPageCacheKey, pageGenFun);
                    CachedPage cPage = pageGenFun.getCachedPage();
                    // A cached page found inside the throttle is streamed and its items used;
                    // otherwise the items come from the generation run.
                    itemsOnThisPage = (null == cPage) ? pageGenFun.getItems() : _streamCachedPage(cPage);
                } catch (ContentServerException ex) {
                    throw ex;
                } catch (Exception ex) {
                    setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                    msg = "Unable to stream cached page " + mPageCacheKey;
                    throw new ContentServerException(ContentServerException.ErrorCode.GENERIC_SERVER_ERROR, msg, getErPage());
                }
            } else {
                // With caching off the page is generated directly, without the throttle and
                // without storing it.
                itemsOnThisPage = generatePage(page, rssParams);
            }

            // if page caching is on, and either we are not a shared instance or
            // this is a shared instance called from a co-resident Satellite Server
            if (mbCurrentPageCaching && ((this.parent() == null) || (clientIsCoResidentSS() && ((this.parent()).parent == null)))) {
                CacheHelper.writeDependencies(this, (itemsOnThisPage != null) ? itemsOnThisPage : cachedpage.itemList(), rssParams);
            }
        } finally {
            // Cleared whether or not evaluation succeeded, so after this page is done
            // parentPageCaching no longer counts it as caching.
            mbCurrentPageCaching = false;
            // for recorded items from this page on to parent page
            if ((itemsOnThisPage != null) && (parent() != null)) {
                // The parent's list is looked up in the parent's ICS pool; anything there that is
                // not an IItemList skips the copy.
                Object oParentItemList = parent().getICS().GetObj("COM.AldeNo.Interfaces.IItemList");
                if (oParentItemList instanceof IItemList) {
                    IItemList parentItemList = (IItemList) oParentItemList;
                    ICS parentsICS = parent().getICS();
                    getPageCacheLog().trace("Recording items from this page onto parent");
                    for (Iterator itemIterator = itemsOnThisPage.getList(); itemIterator.hasNext();) {
                        IItem oIItem = (IItem) itemIterator.next();
                        if (oIItem.getEndDate() != null) {
                            parentItemList.recordItem(parentsICS, oIItem.getID(), oIItem.getTime(), oIItem.getStartDate(), oIItem.getEndDate());
                        } else {
                            parentItemList.recordItem(parentsICS, oIItem.getID(), oIItem.getTime());
                        }
                    }
                    getPageCacheLog().trace("Finished recording child items on parent");
                    // for dependencies onto parent page
                    getPageCacheLog().debug("Skipping blob dependencies from this page onto parent");
                } else {
                    getPageCacheLog().trace("Parent page does not have an item list; not recording child items onto parent");
                }

            }
            // Closes the thick client frame opened at the start, also when evaluation failed.
            if (bThickClient) {
                fcode = new ftStatusCode(page.toString(), 0, "$$endPage");
                writeBytes(fcode.getString());
            }

        }
    }

    private CachedPage getRedirectCachePage(final String pageCacheKey) {
        boolean doweNeedDeviceDetection = true;
        // Device detection runs only for an outermost request that is not from SS and whose cache
        // key contains "&site="; every other case returns null.
        if ((!clientIsSS() && parent() != null) || pageCacheKey == null || !pageCacheKey.contains("&site=")) {
            doweNeedDeviceDetection = false;
        } else if (clientIsSS()) {
            doweNeedDeviceDetection = false;
        }
        if (!doweNeedDeviceDetection)// not for sub pages, not for Satellite Server
            return null;
        // Prefers the request URI and falls back to the path info when the URI is null.
        String pathInfo = null;
        if (iRequestObject != null) {
            pathInfo = iRequestObject.getRequestURI();
            if (pathInfo == null) {
                pathInfo = iRequestObject.getPathInfo();
            }
        }
        // The full request URL, with scheme, host, port and query string, is what the device
        // resolver matches against.
        String URL = DeviceHelper.getRequestUrl(iRequestObject.getScheme(), iRequestObject.getServerName(),
                iRequestObject.getServerPort() + "", pathInfo, iRequestObject.getQueryString());

        DeviceResolver resolver = new CSDeviceResolver();
        Device device = null;
        // A redirect page is returned only when a device is found and the resolver gives a URL for
        // it.
        if ((device = resolver.getDevice(URL, iRequestObject)) != null) {
            String url = resolver.getDeviceUrl(URL, iRequestObject, device);
            if (url != null) {
                return new RedirectCachePage(pageCacheKey, url);
            }
        }

        return null;
    }

    private IItemList _streamCachedPage(final CachedPage cachedpage) throws ContentServerException {
        IItemList itemsOnThisPage = null;
        String msg;

        // A failed stream is an error, not a signal to regenerate the page.
        if (cachedpage.stream(this)) {
            setCacheStatus(ftCacheStatus.STATUS_CACHED);
            getPageCacheLog().debug("Returned page from cache " + mPageCacheKey);
            // hand the items on only if inventory is on and a parent page is being cached
            if (doInventory() && parentPageCaching()) {
                itemsOnThisPage = cachedpage.itemList();
            }
        } else {
            msg = "Unable to stream cached page " + mPageCacheKey;
            throw new ContentServerException(ContentServerException.ErrorCode.UNABLE_TO_STREAM_PAGE, msg, getErPage());
        }
        return (itemsOnThisPage);
    }

    /**
     * One throttle shared by all instances, so requests for the same cache key on any instance go
     * through it.
     */
    private static final KeyThrottle _throttleUtil = new KeyThrottle();

    /**
     * Mode codes for callers: many groups reuse the value 1 (next, ename, var, set, login, member,
     * and, URL, restore), so each value means something only within its own group.
     */
    public static final int next = 1;

    public static final int prev = -1;

    public static final int first = 0;

    public static final int last = -2;

    public static final int gotorow = 3;

    public static final int ename = 1;

    public static final int fname = 2;

    /**
     * var, svar, list, icounter, ielement, itree and iobject are the type codes that processIsVar
     * passes to isVar.
     */
    public static final int var = 1;

    public static final int svar = 2;

    public static final int set = 1;

    public static final int append = 2;

    public static final int nuke = 3;

    public static final int clearit = 4;

    public static final int resolve = 5;

    public static final int list = 6;

    public static final int icounter = 7;

    public static final int ielement = 8;

    public static final int itree = 9;

    public static final int iobject = 10;

    /**
     * Private type codes used only between processIsVar and isVar.
     */
    private static final int isCatalog = 11;

    private static final int isTracked = 12;

    public static final int logout = 0;

    public static final int login = 1;

    public static final int member = 1;

    public static final int and = 1;

    public static final int or = 2;

    public static final int file = 0;

    public static final int URL = 1;

    public static final int load = 0;

    public static final int restore = 1;

    /**
     * Throttled unit of work for a cache miss. After the throttle runs, getCachedPage is set when
     * another request stored the page first; otherwise generatePage ran and getItems holds its
     * items, which is null without inventory.
     */
    private static class _pageGenThrottle implements KeyThrottle.Function {
        private ContentServer _instance;

        private PageData _page;

        private IItemList _itemsOnPage;

        private CachedPage _cPage;

        private Map<String, String> _rssParams;

        _pageGenThrottle(final ContentServer instance, final PageData page, final Map<String, String> rssParams) {
            _instance = instance;
            _page = page;
            _rssParams = rssParams;
        }

        /**
         * Reads the instance's mPageCacheKey, which evalPage sets before building this object;
         * generation failures propagate to evalPage through the throttle.
         */
        @Override
        public void doWork() throws Exception {
            CachedPage cPage = _instance.getSysPage().getPage(_instance.mPageCacheKey);
            if (cPage.isValid()) {
                _cPage = cPage;
                _instance.getPageCacheLog().debug("Page for key " + _instance.mPageCacheKey + " found in throttle lock, streaming it.");
            } else {
                _instance.getPageCacheLog().debug("Page for key " + _instance.mPageCacheKey + " not found in throttle lock.");
                _itemsOnPage = _instance.generatePage(_page, _rssParams);
            }
        }

        IItemList getItems() {
            return _itemsOnPage;
        }

        CachedPage getCachedPage() {
            return _cPage;
        }
    }

    /**
     * Generate the page by running its root element, and add it to the page cache if page caching is on.
     * 
     * @return the items recorded on this page, or null without inventory
     */
    private IItemList generatePage(final PageData page, final Map<String, String> rssParams) throws ContentServerException {
        IItemList inventory;
        boolean needToPopStream;
        String sMsg;
        StringWriter oStringWriter;
        String sData, header, pid, element, cacheControl;
        Date etime, mtime;

        // Logged only when generation will try to fill the cache.
        if (mbCurrentPageCaching) {
            getPageCacheLog().trace("Unable to use cached page.  Generating new page for " + mPageCacheKey);
        }

        inventory = null;
        // A new item list is made for each generated page, started, and pushed onto the ICS object
        // stack under its interface name, where elements and child pages find it; the finally
        // block pops it.
        if (doInventory()) {
            try {
                inventory = (IItemList) mcInventory.newInstance();
            } catch (Exception ex) {
                getPageCacheLog().error("Exception creating an inventory class " + mcInventory.getName(), ex);
                // Clearing the shared class turns inventory off for every later page, so a failing
                // class is not instantiated again.
                mcInventory = null;
            }
            if (inventory != null) {
                inventory.requestStart(getICS());
                getICS().PushObj("COM.AldeNo.Interfaces.IItemList", inventory);
            }
        }
        // Tracks whether the capturing stream is still pushed, so the finally block pops it after
        // an exception but not a second time after the normal pop.
        needToPopStream = false;
        try {
            // Tags log output with the page during evaluation; the finally block removes the tag.
            LoggingContextFactory.getLoggingContext().setValue("PAGE", page.toString());

            oStringWriter = null;
            // Output is captured in memory only when it may be cached; otherwise elements write
            // straight to the current output stream.
            if (mbCurrentPageCaching) {
                // capture the output so it can be stored in the page cache
                oStringWriter = new StringWriter();
                iRequestObject.pushOutputStream(oStringWriter, null);
                needToPopStream = true;
            }
            element = page.getRootElement();

            // The resolver may map the catalog's root element name to another element before it is
            // looked up.
            element = resolveElement(element);
            FTValList defaultVariables = new FTValList();
            // A successful prepareElement pushes the element name, which evalTemplate pops;
            // failure ends generation with an element-not-found error.
            if (!prepareElement(element, true, defaultVariables)) {
                sMsg = "Element not found " + element;
                setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                throw new ContentServerException(ContentServerException.ErrorCode.CANNOT_LOCATE_ELEMENT, sMsg, getErPage());
            }
            // Element default criteria enter the variables before the page's own default
            // arguments, which are added below.
            if (defaultVariables.size() > 0) {
                addInputVariables(defaultVariables, false);
                defaultVariables.removeAll();
            }
            // reject GET and HEAD requests when the page's PostOnly argument is true
            Map<String, String> defaultArgs = page.getDefaultArguments();

            // Boolean.parseBoolean gives false for a missing argument and for anything but "true"
            // in any case.
            boolean postOnly = Boolean.parseBoolean(defaultArgs.get(POST_ONLY));

            // The inner throw is caught at once and turned into a request authentication failure
            // that keeps its message.
            try {
                if (postOnly && ("GET".equals(iRequestObject.getMethod()) || "HEAD".equals(iRequestObject.getMethod()))) {
                    getReqAuthLog().error(
                            "Found incorrect request method (GET/HEAD) when the element (" + page.toString()
                                    + ") is set to work with POST only");
                    getReqAuthLog().error("Bad Request: Invalid Request");
                    throw new Exception("Found incorrect request method (GET/HEAD) when the element (" + page.toString()
                            + ") is set to work with POST only");
                }
            } catch (Exception ex) {
                throw new ContentServerException(ex.getMessage(), ex, ContentServerException.ErrorCode.REQUEST_AUTHENTICATION_FAILURE);
            }

            // The list is empty again after removeAll, so it now holds only the page's default
            // arguments.
            defaultVariables.putAll(page.getDefaultArguments());
            addInputVariables(defaultVariables, false);

            // A Cache-Control response header is sent only when cs.cachecontrol has a value.
            cacheControl = param("cs.cachecontrol"); // note: "param", not "get"
            if (Utilities.goodString(cacheControl)) {
                streamResultHeader(CACHE_CONTROL, cacheControl);
            }

            // send the d value as the "device_type" header
            String dValue = getICS().GetVar("d");
            // The header is sent only when d has a value, the response is not yet committed and
            // ftUtil.isAllowedHeader accepts the value.
            if (ftUtil.goodString(dValue) && !iRequestObject.isCommitted() && ftUtil.isAllowedHeader(dValue)) {
                streamResultHeader("device_type", dValue);
            }

            // An element that cannot run turns caching off for the whole parent chain and fails; a
            // page stopped by killEngine keeps its output but is marked not cached.
            if (!evalTemplate(element, true)) {
                sMsg = "Unable to evaluate element " + element;
                if (mbCurrentPageCaching) {
                    sMsg += ", aborting page cache attempt";
                }
                forceNoCache();
                setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                throw new ContentServerException(ContentServerException.ErrorCode.UNABLE_TO_EVAL_ELEMENT, sMsg, getErPage());
            } else if (engineKilled()) {
                setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
            } else {
                setCacheStatus(ftCacheStatus.STATUS_CACHED);
            }
            // finished with the page, so pop the capturing stream
            if (oStringWriter != null) {
                // get the page
                iRequestObject.popOutputStream();
                needToPopStream = false;
                sData = oStringWriter.toString();
                // stream it to the real HTTP output stream
                writeBytes(sData);
                if (inventory != null) {
                    inventory.requestEnd(getICS(), true);
                }

                // An element may have called killEngine after the status was set above, so the
                // status is checked again.
                if (engineKilled()) {
                    setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                }
                // Checked again because elements may have called forceNoCache while the page ran.
                if (mbCurrentPageCaching) {

                    // The content type from cs.contenttype is stored with the page headers so a
                    // cached copy is served with it.
                    if (param("cs.contenttype") != null) {
                        grabLocalHeaders().setValString("Content-Type".toLowerCase(), param("cs.contenttype"));
                    }

                    mtime = new Date();
                    // SS clients get the SS expiry rules; all other clients get the CS rules.
                    if (clientIsSS()) {
                        etime = page.getSSCacheInfo().expireDate();
                    } else {
                        etime = page.getCSCacheInfo().expireDate();
                    }

                    // the local headers are stored with the page as a string
                    header = ftUtil.stringFromMap(grabLocalHeaders(), true);

                    // use the earliest expiry of the page and its recorded items
                    etime = ItemHelper.getEarliestDate(inventory, etime);

                    // Stays null when nothing is stored, which marks the page not cached and logs
                    // an error below.
                    pid = null;
                    // Add to the Cache!
                    if (!Utilities.goodString(sData)) {
                        // an empty page is not cached and expires at once
                        etime = new Date();
                        // Only logged here; with pid null the not-cached status and error log
                        // below follow.
                        getPageCacheLog().info("Forcing short expire time on " + mPageCacheKey + ". The page had zero length.");
                    } else {
                        // Returns null when the page cannot be stored.
                        pid = getSysPage().addPage(mPageCacheKey, header, sData, mtime, etime);
                    }
                    // tell Satellite Server the expiry and modification times
                    sendPageExpireDateToSS(etime, rssParams);
                    // The modification time is taken again here, a moment after mtime.
                    sendLastModTimeToSS(new Date(), rssParams);
                    if (pid != null) {
                        getPageCacheLog().debug("Added page " + mPageCacheKey + " to cache");
                    } else {
                        setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                        getPageCacheLog().error("Unable to add page " + mPageCacheKey + " to cache");
                    }
                } else {
                    setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                    getPageCacheLog().debug(
                            "After evaluating current page " + mPageCacheKey
                                    + " determined it cannot be cached. Recording only blob dependencies for this page.");
                    // The page cannot be cached, so only its blob dependencies are recorded in the
                    // item store.
                    recordBlobList();
                }
            } else {
                // the page is not eligible for page caching: record only blob dependencies
                setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                getPageCacheLog().debug(
                        "Current page " + mPageCacheKey + " is not cached. Recording only blob dependencies for this page.");
                recordBlobList();
            }
        } finally {
            if (needToPopStream) {
                iRequestObject.popOutputStream();
            }
            if (inventory != null) {
                getICS().PopObj("COM.AldeNo.Interfaces.IItemList");
            }
            LoggingContextFactory.getLoggingContext().remove("PAGE");
        }

        // Runs after the finally block. For an SS client on a page that was not cached here, a
        // cacheable SS setting is overridden with the not-cached status, because a copy cached on
        // SS could not be flushed from CS.
        if (clientIsSS() && !mbCurrentPageCaching) {
            CacheInfo csci = page.getCSCacheInfo();
            CacheInfo ssci = page.getSSCacheInfo();
            if (ssci.cacheable()) {
                setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
                StringBuilder bf = new StringBuilder("Page '").append(page);
                bf.append("' will not be cached on CS ");
                bf.append("but it might have been cached on SS.  ");
                bf.append("CS cacheinfo:  '").append(page.getCSCacheInfo()).append("', ");
                bf.append("SS cacheinfo:  '").append(page.getSSCacheInfo()).append("',  ");
                bf.append("Page cache key:  '").append(page.getCacheKey(variables, false)).append("'.  ");
                bf.append("If this were to have occurred, CacheManager would not have been able to flush this page.  ");
                bf.append("CS is therefore disabling caching for this page on SS.  ");

                // The message is logged at debug when CS caching was configured but turned off
                // during the run, and at warn when the site catalog never enabled it.
                if (csci.cacheable()) {
                    bf.append("It appears that something occurred during page evaluation ");
                    bf.append("(such as a call to DisableCache(), DisableFragmentCache(), ");
                    bf.append("or ThrowException()) ");
                    bf.append("or in the environment (including the current time, or ");
                    bf.append("if the page's URLs were rewritten by the application server ");
                    bf.append("to encode session IDs) that ");
                    bf.append("caused caching on CS to abort.  ");
                    getPageCacheLog().debug(bf);
                } else {
                    bf.append("The page is not configured to be cached on CS.  ");
                    bf.append("Verify the SiteCatalog entry for this page.");
                    getPageCacheLog().warn(bf);
                }
            }
        }

        // Null when inventory is off or its class could not be instantiated.
        return (inventory);
    }

    private void recordBlobList() {
        IItemList oIItemList;

        // Uses the item list currently registered in the ICS object pool and does nothing when
        // there is none.
        if ((oIItemList = (IItemList) getICS().GetObj("COM.AldeNo.Interfaces.IItemList")) != null) {
            getSysItem().addBlobs(oIItemList);
        }
    }

    /**
     * Set up the catalog and element manager engines.
     */
    void verifyEngines() {
        // Creates only what is missing and grabs nothing, so objects created through the getters
        // keep their state.
        if (mCatEngine == null) {
            mCatEngine = new CatalogEngine(this, accEngine);
        }
        if (mSite == null) {
            mSite = new SiteCatalog(this);
        }
        if (mElems == null) {
            mElems = new ElementCatalog(this);
        }
    }

    /**
     * 
     * @param element
     * @param msg
     * @param vList
     * @return flag indicating if the element could be prepared for executing
     */
    protected boolean prepareElement(final String element, final boolean msg, final FTValList vList) {

        // Three outcomes: an unknown element is logged at debug and returns false; an invalid one
        // returns false and, when msg is true, writes a message to the output; a valid one adds
        // its default criteria to vList and pushes its name, which the caller must pair with
        // evalTemplate.
        boolean result = false;
        String sMsg;

        if (!mElems.isElement(element)) {
            sMsg = "Element not found " + element;
            getGenericLog().debug(sMsg);
        } else {
            result = mElems.isElementValid(element);
            if (!result) {
                sMsg = "Invalid element " + element;
                if (msg) {
                    dump(ftHTML.breakthis(sMsg));
                }
            } else {
                if (vList != null) {
                    getGenericLog().debug("Adding element default arguments to variable scope for " + element);
                    mElems.defaultCriteria(element, vList);
                }
                mElements.push(element);
            }

        }
        return result;
    }

    /**
     * Execute an element.
     * 
     * @param element
     *            name of element to execute
     * @param params
     *            default arguments to add to variable context
     * 
     */
    public final boolean processElement(String element, final FTValList params) {
        boolean result;
        String sMsg;
        // let's check the element name for any possible aliases and resolve the
        // alias to the real name
        element = resolveElement(element);
        FTValList vList = new FTValList();
        result = prepareElement(element, false, vList);

        // load incoming defaults
        addInputVariables(vList, false);
        if (!result) {
            sMsg = "Unable to locate element. Either incorrect file permission or no such element. " + element;
            getGenericLog().error(sMsg);
            setError(ftErrors.noElement);
        } else {
            // Stays zero unless the time log is at debug level, the same condition that guards the
            // timing line below.
            long startTime = getTimeLog().isDebugEnabled() ? System.nanoTime() : 0L;
            // add default criteria;
            if (params != null) {
                // Caller parameters are added after the element defaults.
                addInputVariables(params, true);
            }
            try {
                LoggingContextFactory.getLoggingContext().setValue("ELEMENT", element);
                // Failures become a false result with an error code set; nothing is thrown to the
                // caller.
                if (!evalTemplate(element, true)) {
                    sMsg = "Unable to evaluate element " + element;
                    getGenericLog().error(sMsg);
                    setError(ftErrors.evalError);
                    result = false;
                }
            } catch (ContentServerException ex) {
                getGenericLog().error("Unable to evaluate template " + ex, ex);
                result = false;
            } catch (Exception ex) {
                getGenericLog().error("Unable to evaluate template " + ex, ex);
                result = false;
            } finally {
                if (getTimeLog().isDebugEnabled()) {
                    // Nanoseconds divided by 1000 give microseconds.
                    getTimeLog().debug(element + " took " + ((System.nanoTime() - startTime) / 1000) + "us to execute.");
                }
                LoggingContextFactory.getLoggingContext().remove("ELEMENT");
            }
        }
        return result;
    }

    private final String dotParam(String s) {
        int i;

        // Cuts at the first space only when it is past index 0, then trims; for example "Name
        // rest" gives "Name" and " Name" gives "Name".
        i = s.indexOf(" ");
        if (i > 0) {
            s = s.substring(0, i);
        }
        return (s.trim());
    }

    // Begin special builtin variables

    private static final List csvector = new ArrayList(31);

    /** cssqldate */
    static final int cssqldate = 0;

    /** cswheredate */
    static final int cswheredate = 1;

    /** csdate */
    public static final int csdate = 2;

    /** csday */
    public static final int csday = 3;

    /** csmon */
    public static final int csmon = 4;

    /** csddate */
    public static final int csddate = 5;

    /** csyear */
    public static final int csyear = 6;

    /** cshour24 */
    public static final int cshour24 = 7;

    /** cshour */
    public static final int cshour = 8;

    /** csmin */
    public static final int csmin = 9;

    /** csampm */
    public static final int csampm = 10;

    /** csuniqueid */
    public static final int csuniqueid = 11;

    /** csisexport */
    public static final int csisexport = 12;

    /** csbrowser */
    public static final int csbrowser = 13;

    /** cssystemassetsroot */
    public static final int cssystemassetsroot = 14;

    /**
     * Private indexes used only inside processCSbuiltins and getBuiltIn.
     */
    private static final int csioerror = 15;

    private static final int csheader = 16;

    private static final int cshttps = 17;

    private static final int cspathinfo = 18;

    private static final int csquerystring = 19;

    private static final int csremoteaddr = 20;

    private static final int csremotehost = 21;

    private static final int csrequestmethod = 22;

    private static final int csservername = 23;

    private static final int csserverport = 24;

    private static final int csserverprotocol = 25;

    private static final int csempty = 26;

    private static final int cselementname = 27;

    /** csproperty */
    public static final int csproperty = 28;

    /** cscachefile */
    public static final int cscachefile = 29;

    /** cstbldir */
    public static final int cstbldir = 30;

    // The names of the built-ins, indexed by the constants above. The
    // built-ins that getBuiltIn(String, String) resolves by exact name are
    // also kept in m_mBuiltIn.

    static {
        // Names are added in the order of the index constants, since processCSbuiltins uses each
        // constant as a list position; the first 28 entries are replaced before variable
        // substitution and CS.Property onward after it.
        csvector.add("CS.SQLDate");
        csvector.add("CS.WhereDate");
        csvector.add("CS.Date");
        csvector.add("CS.Day");
        csvector.add("CS.Mon");
        csvector.add("CS.DDate");
        csvector.add("CS.Year");
        csvector.add("CS.Hour24");
        csvector.add("CS.Hour");
        csvector.add("CS.Min");
        csvector.add("CS.AMPM");
        csvector.add("CS.UniqueID");
        csvector.add("CS.IsExporting");
        csvector.add("CS.Browser");
        csvector.add("CS.SystemAssetsRoot");
        csvector.add("CS.IOError");
        csvector.add("CS.Header");
        csvector.add("CS.HTTPS");
        csvector.add("CS.PATH_INFO");
        csvector.add("CS.QUERY_STRING");
        csvector.add("CS.REMOTE_ADDR");
        csvector.add("CS.REMOTE_HOST");
        csvector.add("CS.REQUEST_METHOD");
        csvector.add("CS.SERVER_NAME");
        csvector.add("CS.SERVER_PORT");
        csvector.add("CS.SERVER_PROTOCOL");
        csvector.add("CS.Empty");
        csvector.add("CS.elementname");
        csvector.add("CS.Property");
        csvector.add("CS.CacheFile");
        csvector.add("CS.CatalogDir");
    }

    /**
     * Exact names getBuiltIn(String, String) resolves after the parent class; names not listed,
     * such as CS.Header or CS.HTTPS, resolve only if the parent class handles them.
     */
    private static final Map m_mBuiltIn;

    static {
        m_mBuiltIn = new HashMap<String, Object>();
        m_mBuiltIn.put("CS.SQLDate", Integer.valueOf(cssqldate));
        m_mBuiltIn.put("CS.WhereDate", Integer.valueOf(cswheredate));
        m_mBuiltIn.put("CS.Date", Integer.valueOf(csdate));
        m_mBuiltIn.put("CS.Day", Integer.valueOf(csday));
        m_mBuiltIn.put("CS.Mon", Integer.valueOf(csmon));
        m_mBuiltIn.put("CS.DDate", Integer.valueOf(csddate));
        m_mBuiltIn.put("CS.Year", Integer.valueOf(csyear));
        m_mBuiltIn.put("CS.Hour24", Integer.valueOf(cshour24));
        m_mBuiltIn.put("CS.Hour", Integer.valueOf(cshour));
        m_mBuiltIn.put("CS.Min", Integer.valueOf(csmin));
        m_mBuiltIn.put("CS.AMPM", Integer.valueOf(csampm));
        m_mBuiltIn.put("CS.IsExporting", Integer.valueOf(csisexport));
        m_mBuiltIn.put("CS.IOError", Integer.valueOf(csioerror));
        m_mBuiltIn.put("CS.elementname", Integer.valueOf(cselementname));
        m_mBuiltIn.put("CS.CacheFile", Integer.valueOf(cscachefile));
    }

    /**
     * Sets the user date used by the date built-ins from the part of the string after the first dot.
     * 
     * @param s
     *            Date and time string.
     */
    public void setUserDate(String s) {
        try {
            // Takes everything after the first dot; with no dot, indexOf gives -1 and the whole
            // string is used, for example "x.value" gives "value". Null input throws, which is
            // logged with an error code set.
            int i = s.indexOf('.');
            s = s.substring(i + 1);
            setUserDateFromStr(s);
        } catch (Exception ex) {
            getGenericLog().error("Exception in setting user date to " + s, ex);
            setError(ftErrors.exceptionerr);
        }
    }

    /**
     * Sets the user date used by the date built-ins. An empty string resets it to the current date.
     * 
     * @param s
     *            Date and time string.
     */
    public void setUserDateFromStr(final String s) {
        Calendar oCal;

        // An empty string clears the user date so the date built-ins use the current time.
        if (ftUtil.emptyString(s)) {
            mUserdate = null;
        } else {
            oCal = ftUtil.dbDateFromDate(s);
            if (oCal != null) {
                mUserdate = oCal.getTime();
            } else {
                // An unparsable string keeps the previous user date and sets a bad parameters
                // error.
                getGenericLog().debug("Error setting user date from " + s);
                setError(ftErrors.badparams);
            }
        }
    }

    @Override
    protected boolean processCSbuiltins(final FStringBuffer fbuf, final boolean beforeVariables) {
        boolean b = false;
        int i, cslen;
        int csindex;
        String csname, theInvoke, replacewith, sdate, isExporting, t, replace;
        Calendar cal;

        // mBS is shared with the replace calls and reset here; b collects whether any replacement
        // happened.
        mBS.value = false;
        csindex = 0;
        cslen = csvector.size();
        // beforeVariables true covers indexes 0 to 27; false covers CS.Property, CS.CacheFile and
        // CS.CatalogDir.
        if (!beforeVariables) {
            csindex = csproperty;
        } else {
            cslen = csproperty;
        }
        int save = csindex;
        // for each one of the CS builtins
        for (csindex = save; csindex < cslen; csindex++) {
            csname = (String) csvector.get(csindex);
            // find the index of the built in variable in the fbuf
            i = fbuf.indexOf(csname);
            if (i >= 0) {
                // replace csname with its value.
                switch (csindex) {
                case cssqldate:
                case cswheredate:
                    cal = new GregorianCalendar();
                    cal.setTime((mUserdate != null ? mUserdate : new Date()));
                    replacewith = ftUtil.sqlDate(cal);
                    if (csindex == cswheredate) {
                        sdate = getProperty("cc.datepicture");
                        if (ftUtil.goodString(sdate)) {
                            sdate = " " + sdate + " ";
                            replacewith = ftUtil.replaceString(sdate, "$date", replacewith);
                        }
                    }
                    fbuf.replaceAll(i, csname, replacewith, mBS);
                    break;
                case csdate:
                case csday:
                case csmon:
                case csddate:
                case csyear:
                case cshour24:
                case cshour:
                case csmin:
                case csampm:
                    fbuf.replaceAll(i, csname, getBuiltIn(csname, null), mBS);
                    break;
                case csuniqueid:
                    // Each occurrence needs its own id, so they are replaced one at a time until
                    // none is left.
                    do {
                        // replaceString only replaces once, and every occurrence
                        // gets its own id, so we have to loop.
                        fbuf.replaceString(csname, genID(), mBS);
                        if (mBS.value) {
                            b = true;
                        }
                    } while (fbuf.indexOf(csname) >= 0);
                    break;
                case csisexport:
                    t = "false";
                    isExporting = param("ExpIsExporting");
                    if (ftUtil.goodString(isExporting)) {
                        t = isExporting;
                    }
                    fbuf.replaceAll(i, csname, t, mBS);
                    break;
                case csbrowser:
                    fbuf.replaceString(csname, GetBrowserType(), mBS);
                    break;
                case cssystemassetsroot:
                    fbuf.replaceString(csname, assetDir(), mBS);
                    break;
                case csioerror:
                    fbuf.replaceAll(i, csname, ioError() ? "true" : "false", mBS);
                    break;
                case csheader:
                    // Get the header
                    theInvoke = fbuf.substring(i);
                    i = theInvoke.indexOf(' ');
                    if (i > 0) {
                        theInvoke = theInvoke.substring(0, i).trim();
                    }
                    replace = theInvoke.substring(csname.length() + 1);
                    fbuf.replaceString(theInvoke, getBuiltIn(csname, replace), mBS);
                    break;
                case cshttps:
                case cspathinfo:
                case csquerystring:
                case csremoteaddr:
                case csremotehost:
                case csrequestmethod:
                case csservername:
                case csserverport:
                case csserverprotocol:
                case csempty:
                case cselementname:
                case cscachefile:
                    fbuf.replaceString(csname, getBuiltIn(csname, null), mBS);
                    break;
                case csproperty:
                case cstbldir:
                    // Get the property name
                    theInvoke = fbuf.substring(i);
                    i = theInvoke.indexOf(' ');
                    if (i > 0) {
                        theInvoke = theInvoke.substring(0, i).trim();
                    }
                    replace = theInvoke.substring(csname.length() + 1);
                    if (csindex == csproperty) {
                        replace = getProperty(replace);
                    } else {
                        replace = sysInfo.getDocBase(replace);
                    }
                    if (replace == null) {
                        replace = "";
                    }
                    fbuf.replaceString(theInvoke, replace, mBS);
                    break;
                default:
                    break;
                } // end switch
            } // end if

            // record whether any replacement was made
            if (mBS.value) {
                b = true;
            }
            // Stops scanning the remaining names once no "CS." text is left in the buffer.
            if (fbuf.indexOf("CS.") < 0) {
                // No more builtin variables.
                break;
            }
        } // end for loop
        return b;
    }

    /** Invokes {@link ftAppLogic#getBuiltIn(String, String)} {@inheritDoc} */
    @Override
    protected final String getBuiltIn(final String sName, final String sData) {
        String result;
        Integer oInteger;

        // The parent class is asked first; the local switch is used only when it returns null and
        // the name is in m_mBuiltIn.
        if ((result = super.getBuiltIn(sName, sData)) == null) {
            if ((oInteger = (Integer) m_mBuiltIn.get(sName)) != null) {
                result = getBuiltIn(oInteger.intValue());
            }
        }
        return result;
    }

    private final String getBuiltIn(final int iValue) {
        String result, sdate;
        Calendar cal;

        // Date parts use the user date when one was set, otherwise the current time; names without
        // a case here return null.
        result = null;
        switch (iValue) {
        case cssqldate:
            cal = new GregorianCalendar();
            cal.setTime((mUserdate != null ? mUserdate : new Date()));
            result = ftUtil.sqlDate(cal);
            break;
        case cswheredate:
            cal = new GregorianCalendar();
            cal.setTime((mUserdate != null ? mUserdate : new Date()));
            result = ftUtil.sqlDate(cal);
            sdate = getProperty("cc.datepicture");
            if (ftUtil.goodString(sdate)) {
                // pad out the date picture with spaces
                sdate = " " + sdate + " ";
                result = ftUtil.replaceString(sdate, "$date", result);
            }
            break;
        case csdate:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 1);
            break;
        case csday:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 2);
            break;
        case csmon:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 3);
            break;
        case csddate:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 4);
            break;
        case csyear:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 5);
            break;
        case cshour24:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 7);
            break;
        case cshour:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 6);
            break;
        case csmin:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 8);
            break;
        case csampm:
            result = ftUtil.partFromDate((mUserdate != null ? mUserdate : new Date()), 9);
            break;
        case csisexport:
            result = param("ExpIsExporting");
            if (!ftUtil.goodString(result)) {
                result = "false";
            }
            break;
        case csioerror:
            result = ioError() ? "true" : "false";
            break;
        case cselementname:
            try {
                // The element on top of the stack is the one being evaluated; an empty stack
                // throws, which gives "Unknown ".
                result = mElements.peek();
            } catch (Exception ex) {
                result = "Unknown ";
            }
            break;
        case cscachefile:
            // Returns null after the warning.
            getGenericLog().warn("The built in variable CS.CacheFile is no longer supported");
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Evaluate an element file by figuring out what type of element file it is, and passing it to the matching
     * engine. With bExecute <code>false</code>, XML and script elements are not run.
     * 
     * @param sName
     *            The element to evaluate
     * @param bExecute
     *            whether to run the element
     * @return <code>true</code> if the element ran, <code>false</code> if it could not be evaluated.
     */
    protected boolean evalTemplate(final String sName, final boolean bExecute) throws ContentServerException {
        boolean bLoaded, result;
        int iType;
        GregorianCalendar gc1, gc2;
        long deltatime;
        ByteArrayOutputStream oByteArrayOutputStream;
        InputStream oInputStream;
        ftStatusCode fcode;

        // Stays false for an element type not handled below, which writes nothing.
        result = false;
        getGenericLog().debug(">>>>>>>>>>> Start evaluating element " + sName);
        fcode = null;
        if (bThickClient) {
            fcode = new ftStatusCode(sName, 0, "$$startElement");
            writeBytes(fcode.getString());
        }
        // With bExecute false, XML elements are still loaded and scripts are not run, but text and
        // JSP elements run anyway.
        iType = mElems.getType(sName);
        gc1 = null;
        // element types: 3 XML, 1 text, 2 JSP, 4 script
        if (iType == ElementCatalog.ELEMENT_XML) {
            verifyEngines();
            XMLEval evalengine = GetXMLEngine();
            mXMLdepth++;
            if (getTimeLog().isDebugEnabled()) {
                gc1 = new GregorianCalendar();
            }
            // The load result is passed to evalTheXML, which reports a load failure in the output.
            bLoaded = evalengine.loadElement(sName);
            if (bExecute) {
                result = evalTheXML(evalengine, bLoaded, sName);
            } else {
                result = true;
            }
            if (gc1 != null) {
                gc2 = new GregorianCalendar();
                deltatime = ftUtil.deltaTime(gc1, gc2);
                getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms.");
                perfXmlRunTime = (int) (perfXmlRunTime + deltatime);
                perfXmlRunTemplates++;
            }
            mXMLdepth--;
        } else if (iType == ElementCatalog.ELEMENT_HTML) {
            mHTMLdepth++;
            if (getTimeLog().isDebugEnabled()) {
                gc1 = new GregorianCalendar();
            }
            verifyEngines();
            oByteArrayOutputStream = new ByteArrayOutputStream();
            // Yields false when the element cannot be opened; true needs the stream to close
            // without error.
            if ((oInputStream = mElems.getElement(sName)) != null) {
                if (ftUtil.writeFile(oByteArrayOutputStream, oInputStream)) {
                    writeBytes(oByteArrayOutputStream.toString());
                }
                try {
                    oInputStream.close();
                    result = true;
                } catch (IOException ioe) {
                    getGenericLog().error("Exception reading text element " + sName, ioe);
                    result = false;
                }
            }
            if (gc1 != null) {
                gc2 = new GregorianCalendar();
                deltatime = ftUtil.deltaTime(gc1, gc2);
                getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms.");
                perfHTMLRunTime = (int) (perfHTMLRunTime + deltatime);
                perfHTMLRunTemplates++;
            }
            mHTMLdepth--;
        } else if (iType == ElementCatalog.ELEMENT_JSP) {
            mJSPdepth++;
            if (getTimeLog().isDebugEnabled()) {
                gc1 = new GregorianCalendar();
            }
            try {
                // Succeeds only when jspExecute returns 1; exceptions are written to the output as
                // text and give false.
                result = (jspExecute(sName) == 1);
            } catch (ClassCastException ce) {
                writeBytes("ClassCastException - no jsp support:" + ce.getMessage());
            } catch (Exception e) {
                writeBytes("Jsp error:" + e.getMessage());
            }
            if (gc1 != null) {
                gc2 = new GregorianCalendar();
                deltatime = ftUtil.deltaTime(gc1, gc2);
                getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms.");
                perfJspRunTime = (int) (perfJspRunTime + deltatime);
                perfJspRunTemplates++;
            }
            mJSPdepth--;
        } else if (iType == ElementCatalog.ELEMENT_JSR233) {
            verifyEngines();
            if (getTimeLog().isDebugEnabled()) {
                gc1 = new GregorianCalendar();
            }
            if (bExecute) {
                // A failing script throws RuntimeException out of this method instead of returning
                // false.
                result = evalJSR233Script(sName);
            } else {
                result = true;
            }
            if (gc1 != null) {
                gc2 = new GregorianCalendar();
                deltatime = ftUtil.deltaTime(gc1, gc2);
                getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms.");
                perfGroovyRunTime = (int) (perfGroovyRunTime + deltatime);
                perfGroovyRunTemplates++;
            }
        }
        getGenericLog().debug("<<<<<<<<<< End evaluating element " + sName);
        // The end marker carries error 0 on success and -1 on failure.
        if (fcode != null) {
            fcode.setReason("$$endElement");
            fcode.setError(result ? 0 : -1);
            writeBytes(fcode.getString());
        }
        // Pops the name pushed by prepareElement, so this method must follow a successful
        // prepareElement call.
        mElements.pop();
        return (result);
    }

    private boolean evalJSR233Script(final String sName) {
        boolean ret;
        ScriptEngine scriptEng;
        String fileExt;

        // The engine is chosen by the element file's extension in lower case; with no engine for
        // it, IllegalArgumentException is thrown.
        fileExt = mElems.getFileExt(sName);
        scriptEng = ElementCatalog.scriptEngineMgr.getEngineByExtension(fileExt.toLowerCase());
        if (null == scriptEng) {
            throw new IllegalArgumentException("Unable to find scripting engine for element " + sName + ". "
                    + "Perhaps teh scripting engine that can run ." + fileExt
                    + " files is not in the classpath?");
        }
        // The script sees only one binding, ics, holding this request's ICS.
        Bindings bind = new SimpleBindings();
        bind.put("ics", getICS());
        try {
            // Compilable engines run a cached compiled script; others evaluate the source text on
            // every call.
            if (scriptEng instanceof Compilable) {
                Compilable compilable = (Compilable) scriptEng;
                _lookupCompiledScript(compilable, sName).eval(bind);
            } else {
                scriptEng.eval(_lookupScriptText(sName), bind);
            }
            ret = true;
        } catch (Throwable e) {
            getGenericLog().error("Error executing script " + sName + ". ", e);
            throw new RuntimeException(e);
        }
        return ret;
    }

    private String _lookupScriptText(final String elementName) {
        String script;

        // Source text is cached under the element name in the element catalog's linked cache.
        LinkedCache elementCache = mElems.getXMLCache(true);
        // let's see if we have this element in the cache
        if ((script = (String) elementCache.get(elementName)) != null) {
            getJSPLog().debug("Found script " + elementName + " in cache");
            // let's verify if the element had been modified
            if (checkFiles() && mElems.isExternallyModified(elementName)) {
                getJSPLog().debug("Script " + elementName + " was externally modified");
                elementCache.remove(elementName); // yes remove it from the cache
                elementCache.remove(_getCompiledCodeKey(elementName));
                script = null; // make sure we re-create the script
            }
        }
        if (script == null) {
            getJSPLog().debug("Did not find script " + elementName + " in cache");
            InputStream in = mElems.getElement(elementName);
            StringWriter writer = new StringWriter();
            try {
                IOUtils.copy(in, writer);
            } catch (IOException e) {
                throw new RuntimeException("Cannot read groovy element " + elementName, e);
            } finally {
                IOUtils.closeQuietly(in);
            }
            script = writer.getBuffer().toString();
        }
        // Also puts back text that was already cached, refreshing the entry.
        if (script != null) {
            elementCache.put(elementName, script);
        }
        return script;
    }

    private CompiledScript _lookupCompiledScript(final Compilable scriptEng, final String sName) throws ScriptException {
        CompiledScript ret;

        // Compiled code shares the element cache under a suffixed key so it does not replace the
        // text entry.
        LinkedCache elementCache = mElems.getXMLCache(true);
        // let's see if we have this element in the cache
        if ((null != (ret = (CompiledScript) elementCache.get(_getCompiledCodeKey(sName)))) && checkFiles()
                && mElems.isExternallyModified(sName)) {
            getJSPLog().debug("Script " + sName + " was externally modified");
            elementCache.remove(_getCompiledCodeKey(sName)); // yes remove it from the cache
            ret = null; // make sure we re-create the script
        }
        // Compiles from the current text, which _lookupScriptText rereads when the element
        // changed.
        if (ret == null) {
            String scriptText = _lookupScriptText(sName);
            ret = scriptEng.compile(scriptText);
            elementCache.put(_getCompiledCodeKey(sName), ret);
        }
        return ret;
    }

    /**
     * For example "site/Show" gives "site/Show COMPILED_CODE".
     */
    private String _getCompiledCodeKey(final String sName) {
        return sName + " COMPILED_CODE";
    }

    protected byte[] getJsp(final String sName) {
        byte[] result;
        InputStream oInputStream;
        ByteArrayOutputStream oByteArrayOutputStream;

        // Returns the element bytes, or null when the element cannot be opened or read; close
        // failures are ignored.
        result = null;
        oInputStream = null;
        try {
            if ((oInputStream = mElems.getElement(sName)) != null) {
                oByteArrayOutputStream = new ByteArrayOutputStream();
                if (ftUtil.writeFile(oByteArrayOutputStream, oInputStream)) {
                    result = oByteArrayOutputStream.toByteArray();
                }
            }
        } catch (Exception ex) {
            // a read failure returns null
        } finally {
            try {
                if (oInputStream != null) {
                    oInputStream.close();
                }
            } catch (Exception ex) {
                // ignore failures while closing
            }
        }
        return result;
    }

    /**
     * Execute a JSP element. On failure the error is written to the output.
     * 
     * @param sName
     *            The element name of the JSP we want to run.
     * @return 1 on success, otherwise an error code.
     */
    protected int jspExecute(final String sName) {
        int result;
        StringBuffer sbError;
        IJSPObject jspObject;
        String immediateJspPath;

        // Result 1 means success; any other value is an error code, and the steps below run only
        // while it is still 1.
        result = 1;
        sbError = new StringBuffer();
        jspObject = null;
        // check cs_workspace for exploded jsp / jsp forwards
        if (checkFiles()
                && ftUtil.fileExists(getPathProperty("cs.jsproot") + File.separator + "envision/cs_workspace" + File.separator + sName + ".jsp")) {
            immediateJspPath = getProperty("cs.jsppath") +  "envision/cs_workspace" + "/" + sName + ".jsp";
            // Minimal JSP object for the workspace file: use, release and done do nothing,
            // reloadIfChanged reports false and the page path is the workspace path.
            jspObject = new IJSP() {
                @Override
                public void use() {
                }

                @Override
                public void release() {
                }

                @Override
                public void done() {
                }

                @Override
                public int run(final ICS ics, final StringBuffer sbError) {
                    // Runs through the shared JSP services with this object as the target.
                    return JSPServices.runJSPObject(ics, this, sbError);
                }

                @Override
                public boolean reloadIfChanged() {
                    return false;
                }

                @Override
                public String getErrorMsg() {
                    return null;
                }

                @Override
                public String getPage() {
                    return immediateJspPath;
                }
            };
        } else {
            LinkedCache linkedElementcache = null;
            ftTimedHashtable elementCache = null;
            // the linked cache is used unless rsCacheOverInCache is "false";
            // then the timed hashtable is used
            boolean rsCacheOverInCache = !("false".equals(getProperty(ftMessage.rsCacheOverInCache)));
            if (rsCacheOverInCache) {
                linkedElementcache = mElems.getXMLCache(true);
                // let's see if we have this element in the cache
                if ((jspObject = (IJSPObject) linkedElementcache.get(sName)) != null) {
                    getJSPLog().debug("Found deployed JSP " + sName + " in cache");
                    // A cached JSP is checked only when file checks are on: a changed element is
                    // dropped and redeployed, and a failed reload ends with a cannot-create-file
                    // error.
                    if (checkFiles()) {
                        // let's verify if the element had been modified
                        if (mElems.isExternallyModified(sName)) {
                            getJSPLog().debug("Deployed JSP " + sName + " was externally modified");
                            linkedElementcache.remove(sName); // yes remove it from the cache
                            jspObject = null; // make sure we re-create the JSP
                        } else {
                            if (!jspObject.reloadIfChanged()) {
                                result = ftErrors.errNoCreFile;
                                sbError.append("Unable to create jsp file.");
                                getJSPLog().error("Error reloading cached JSP for " + sName);
                            }
                        }
                    }
                } else {
                    getJSPLog().debug("Did not find deployed JSP " + sName + " in cache");
                }
            } else {
                // Same checks as the linked cache branch; an unexpected object in the hashtable
                // becomes an invalid-object error.
                elementCache = mElems.getXMLHash(true);
                try {
                    // let's see if we have this element in the cache
                    if ((jspObject = (IJSPObject) elementCache.get(sName)) != null) {
                        getJSPLog().debug("Found deployed JSP " + sName + " in cache");
                        if (checkFiles()) {
                            // let's verify if the element had been modified
                            if (mElems.isExternallyModified(sName)) {
                                getJSPLog().debug("Deployed JSP " + sName + " was externally modified");
                                elementCache.remove(sName); // yes remove it from the cache
                                jspObject = null; // make sure we re-create the JSP
                            } else {
                                if (!jspObject.reloadIfChanged()) {
                                    result = ftErrors.errNoCreFile;
                                    sbError.append("Unable to create jsp file.");
                                    getJSPLog().error("Error reloading cached JSP for " + sName);
                                }
                            }
                        }
                    } else {
                        getJSPLog().debug("Did not find deployed JSP " + sName + " in cache");
                    }
                } catch (Exception exception) { // there shouldn't be any exception
                    result = ftErrors.errInvalidObjectInHash;
                    sbError.append("Internal error - Invalid object in template hash!");
                    getJSPLog().error("Exception loading JSP object for " + sName + " from cache: ", exception);
                }
            }
            // Deploys only when nothing usable was cached and no error has occurred.
            if ((jspObject == null) && (result == 1)) {
                synchronized (m_iJspDeploy) {
                    if (rsCacheOverInCache) {
                        // check one more time since someone else might have
                        // deployed it.
                        if ((jspObject = (IJSPObject) linkedElementcache.get(sName)) == null) {
                            byte[] abData;

                            getJSPLog().debug("Attempt to load data for JSP " + sName);
                            // Missing element data gives a bad parameters error; a failed
                            // deployment takes its code from getError().
                            if ((abData = getJsp(sName)) != null) {
                                getJSPLog().debug("Deploying JSP element " + sName);
                                if ((jspObject = ((CS) getICS()).deployJSPData(abData, sName, null, sbError)) != null) {
                                    linkedElementcache.put(sName, jspObject);
                                } else {
                                    result = getError();
                                    getJSPLog().error("Error " + result + " on deployment of JSP element " + sName + ": " + sbError.toString());
                                }
                            } else {
                                result = ftErrors.errBadParams;
                                getJSPLog().error("Error unable to load data for JSP element " + sName);
                            }
                        }
                    } else {
                        // check one more time since someone else might have
                        // deployed it.
                        if ((jspObject = (IJSPObject) elementCache.get(sName)) == null) {
                            byte[] abData;

                            getJSPLog().debug("Attempt to load data for JSP " + sName);
                            if ((abData = getJsp(sName)) != null) {
                                getJSPLog().debug("Deploying JSP element " + sName);
                                // A deployed object is cached so later requests skip deployment
                                // until the element changes.
                                if ((jspObject = ((CS) getICS()).deployJSPData(abData, sName, null, sbError)) != null) {
                                    elementCache.put(sName, jspObject);
                                } else {
                                    result = getError();
                                    getJSPLog().error("Error " + result + " on deployment of JSP element " + sName + ": " + sbError.toString());
                                }
                            } else {
                                result = ftErrors.errBadParams;
                                getJSPLog().error("Error unable to load data for JSP element " + sName);
                            }
                        }
                    }
                }
            }
        }
        // run it.
        if ((jspObject != null) && (result == 1)) {
            getJSPLog().debug("Attempting to run JSP " + sName);
            result = jspObject.run(getICS(), sbError);
        }
        // Failures write their message to the output: wrapped in a status code frame at debug
        // level, as an HTML comment otherwise, and passed through breakthis in both cases.
        if (result != 1) {
            String msg = sbError.toString();
            getJSPLog().error("Failure executing JSP" + sName + " " + msg);
            if (getJSPLog().isDebugEnabled()) {
                msg = "<hr /><span style=\"color: red\">" + msg + "</span><hr />";
                ftStatusCode fcode = new ftStatusCode();
                fcode.setResult(false);
                fcode.setReason("$$elementError");
                fcode.setCommand(msg);
                writeBytes(fcode.getString());
            } else {
                msg = ftHTML.comment(msg);
            }
            msg = ftHTML.breakthis(msg);
            writeBytes(msg);
        }
        return (result);
    }

    // Section dealing with IsVariable() and IsList()

    /**
     * Workhorse subroutine which finds IsVariable and IsList comparisons.
     * 
     * @param tag
     *            The substring that contains the parameter.
     * @return "true" if the condition is found, "false" if not, or the tag itself if it holds no known test
     */
    public String processIsVar(final String tag) {
        int i;

        try {
            // The first keyword found wins, in the order shown; IsError is a numeric test, and a
            // tag with no known keyword comes back unchanged.
            if (tag.indexOf("IsVariable") >= 0) {
                return this.isVar(tag, var);
            }
            if (tag.indexOf("IsElement") >= 0) {
                return this.isVar(tag, ielement);
            }
            if (tag.indexOf("IsSessionVariable") >= 0) {
                return this.isVar(tag, svar);
            }
            if (tag.indexOf("IsList") >= 0) {
                return this.isVar(tag, list);
            }
            if (tag.indexOf("IsCounter") >= 0) {
                return this.isVar(tag, icounter);
            }
            if ((i = tag.indexOf("IsError")) >= 0) {
                return (isError(tag, i) ? "true" : "false");
            }
            if (tag.indexOf("IsTree") >= 0) {
                return this.isVar(tag, itree);
            }
            if (tag.indexOf("IsObject") >= 0) {
                return this.isVar(tag, iobject);
            }
            if (tag.indexOf("IsCatalog") >= 0) {
                return this.isVar(tag, isCatalog);
            }
            if (tag.indexOf("IsTracked") < 0) {
                return tag;
            }
            return this.isVar(tag, isTracked);
        } catch (Exception e) {
            return tag;
        }
    }

    /**
     * Evaluate an Is test on the name after the dot in the tag.
     * 
     * @param tag
     *            The parameter of the test.
     * @param type
     *            The kind of test.
     * @return "true" if found, else "false"
     */
    public String isVar(final String tag, final int type) {
        try {
            int i, tt;
            String value;

            // The name is the text after the first dot, cut at a space; for example
            // "IsList.Results more" tests list "Results".
            i = tag.indexOf('.');
            value = dotParam(tag.substring(i + 1)).trim(); // the name is w/o the "."
            if (type == svar) {
                return ssparam(value) == null ? "false" : "true";
            }
            if (type == var) {
                return variables.containsKey(value) ? "true" : "false";
            }
            if (type == list) {
                return getList(value) == null ? "false" : "true";
            }
            if (type == icounter) {
                return getCounter(value) != null ? "true" : "false";
            }
            if (type == ielement) {
                return isElement(value) ? "true" : "false";
            }
            if ((type == itree) || (type == iobject)) {
                // Tree and object tests both read the table state; a table in any other state
                // gives "false".
                tt = sysInfo.getTableState(value);
                // table state 3 is a tree, 4 an object table
                if ((type == itree) && (tt == ftSysInfo.treetable)) {
                    return "true";
                }
                if ((type == iobject) && (tt == ftSysInfo.objecttable)) {
                    return "true";
                }
                return "false";
            } else if (type == isCatalog) {
                return sysInfo.IsCatalog(value) ? "true" : "false";
            } else if (type == isTracked) {
                return isTracked(value) ? "true" : "false";
            } else {
                // An unknown type lands in the catch below, which logs it, sets an error code and
                // returns "false".
                throw new Exception("Unknown IS type! [" + tag + "]");
            }
        } catch (Exception ex) {
            getGenericLog().error("Exception evaluating is built in " + tag, ex);
            setError(ftErrors.exceptionerr);
        }
        return "false";
    }

    /**
     * Find the IsColumn comparison in a string.
     * 
     * @param tag
     *            A string like TableName.ItemID--no aliases please!
     * @return Are these columns in the list?
     */
    public String isColumn(final String tag) {
        int i;
        String sRes, value, theRealString;

        sRes = "false";
        try {
            i = tag.indexOf('.');
            value = dotParam(tag.substring(i + 1)).trim(); // the name is w/o the "."
            // Variables are substituted into the name before the lookup, so
            // "IsColumn.Results.ItemID" tests column ItemID of list Results.
            theRealString = replaceVariables(value, new BoolStatus());
            if (hasColumn(theRealString)) {
                sRes = "true";
            }
        } catch (Exception ex) {
            getGenericLog().error("Exception processing isColumn " + tag, ex);
            setError(ftErrors.exceptionerr);
        }
        return sRes;
    }

    /**
     * Find an element in the element store.
     * 
     * @param sName
     *            The element name.
     * @return <code>true</code> if it is found, <code>false</code> if not
     */
    public final boolean isElement(final String sName) {
        return mElems.isElement(sName);
    }

    /**
     * Look for a column in a list.
     * 
     * @param sValue
     *            ListName.ColumnName
     * @return True if it's found, else false.
     */
    private boolean hasColumn(final String sValue) {
        boolean result;
        IList oIList;
        String sName;
        int i, index;

        result = false;
        // The dot must come after at least one character, so ".ItemID" or a name without a dot
        // gives false.
        if ((index = sValue.indexOf('.')) > 0) {
            sName = sValue.substring(0, index);
            try {
                if ((oIList = getList(sName)) != null) {
                    sName = sValue.substring(index + 1);
                    for (i = 0; (i < oIList.numColumns()) && (!result); i++) {
                        // Column names are compared exactly, case included, and the loop stops at
                        // the first match.
                        result = sName.equals(oIList.getColumnName(i));
                    }
                }
            } catch (Exception ex) {
                getGenericLog().error("Exception looking for column " + sValue, ex);
                setError(ftErrors.exceptionerr);
            }
        }
        return (result);
    }

    // END SECTION

    /** Invokes {@link ftAppLogic#initBuiltinVars()} */
    protected void initBuiltins() {
        // Delegates directly to the parent class's built-in variable setup.
        super.initBuiltinVars();
    }

    /**
     * Evaluate an element from a supplied string.
     * 
     * @param element
     *            The element text
     * @return The evaluated string, or null on failure.
     */
    public String evalElementString(final String element) {
        XMLEval evalengine;
        boolean bLoaded, bStatus;
        StringWriter oStringWriter;

        evalengine = GetXMLEngine();
        bLoaded = evalengine.loadString(element);
        oStringWriter = new StringWriter();
        // Output is captured in a writer and returned; on failure the error text written by
        // evalTheXML is captured too, but null is returned.
        iRequestObject.pushOutputStream(oStringWriter, null);
        bStatus = evalTheXML(evalengine, bLoaded, "?");
        iRequestObject.popOutputStream();
        if (!bStatus) {
            getXMLLog().debug("Unable to evaluate filtered XML file" + element);
        }
        return (bStatus ? oStringWriter.toString() : null);
    }

    private boolean evalTheXML(final XMLEval xe, final boolean bLoaded, final String sName) {
        boolean result = false;
        String err = null;
        String msg = null;

        // The buffer size property is applied only when a servlet response exists and the value
        // exceeds 8192; a value that does not parse keeps the container's default.
        if ((null != iRequestObject) && (null != iRequestObject.getIServlet())
                && (null != iRequestObject.getIServlet().getServletResponse())) {
            String bufferSizeString = GetProperty("HttpServletResponseBufferSize");
            if (null != bufferSizeString) {
                try {
                    int bufferSize = Integer.parseInt(bufferSizeString);
                    if (bufferSize > 8192) {
                        iRequestObject.getIServlet().getServletResponse().setBufferSize(bufferSize);
                    }
                } catch (Exception e) {
                    // keep the default buffer size
                }
            }
        }

        // A load failure reports the parser error with newlines turned into <br> line breaks; a
        // run failure names the template and its error.
        if (bLoaded) {
            if (xe.run()) {
                result = true;
            } else {
                err = xe.getError();
                msg = "Failed to run template:" + sName + " " + err;
            }
        } else {
            err = xe.getError();
            msg = ftUtil.replaceAll(err, "\n", "<br>\n");
        }
        if (!result) {
            getXMLLog().error("Failed to run template:" + sName + " " + err);
            // At debug level the error goes out in a status code frame with angle brackets turned
            // into square brackets; otherwise it is wrapped as an HTML comment. In both cases the
            // message is also written through breakthis.
            if (getXMLLog().isDebugEnabled()) {
                msg = "<hr /><span style=\"color: red\">" + msg + "</span><hr />";
                ftStatusCode fcode = new ftStatusCode();
                fcode.setResult(false);
                fcode.setReason("$$elementError");
                err = err.replace('<', '[');
                err = err.replace('>', ']');
                fcode.setCommand(err);
                writeBytes(fcode.getString());
            } else {
                msg = ftHTML.comment(msg);
            }
            msg = ftHTML.breakthis(msg);
            writeBytes(msg);
        }
        return result;
    }

    /**
     * Is an integer negative?
     * 
     * @param data
     *            The one to evaluate.
     * @return <code>true</code> if less than zero, otherwise <code>false</code>.
     */
    public boolean IsNegativeInt(final String data) {
        try {
            int i;

            // For example "-3" gives true, "0" gives false, and null or non-numeric text gives
            // false.
            i = Integer.parseInt(data);
            if (i >= 0) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Begin section for bizarre ISxxxx built-ins

    boolean isError(final String tag, int i) {
        String data;

        // Takes text from the keyword to the next space and skips "IsError" plus one separator;
        // for example "IsError.-1 x" tests "-1", which is negative and so true.
        data = tag.substring(i);
        i = data.indexOf(' ');
        if (i > 0) {
            data = data.substring(0, i).trim();
        }
        return (IsNegativeInt(data.substring("IsError".length() + 1)));
    }

    // End section for bizarre ISxxxx built-ins

    /**
     * Workhorse method. Runs a tree manager (1), catalog manager (2), content server (3) or blob server (4).
     * 
     * @param type
     * @return <code>true</code> if OK
     * @see ftAppLogic#runManager(int, FTValList, boolean, Writer, OutputStream)
     */
    @Override
    protected boolean runManager(final int type, final FTValList out, final boolean bForce, final Writer oWriter,
            final OutputStream oOutputStream) throws Exception {
        boolean result = false;
        ftAppLogic theApp;
        FTValList saveout;

        // Types 1 to 3 reuse a cached manager unless bForce is set; type 4 always builds a new
        // one; any other type throws.
        switch (type) {
        case 1:
            if ((mTreeManager == null) || (bForce)) {
                mTreeManager = new TreeManager(this);
            }
            theApp = mTreeManager;
            break;
        case 2:
            if ((mCatManager == null) || (bForce)) {
                mCatManager = new CatalogManager(this);
            }
            theApp = mCatManager;
            break;
        case 3:
            if ((mContentSrv == null) || (bForce)) {
                // A debugging instance runs nested pages in a DebugServer; here isDebugging is
                // always false.
                if (isDebugging()) {
                    mContentSrv = new DebugServer(this);
                } else {
                    mContentSrv = new ContentServer(this);
                }
            }
            theApp = mContentSrv;
            break;
        case 4:
            theApp = new BlobServer(this);
            break;
        default:
            throw new Exception("Unknown manager type!");
        }

        // force return to me
        saveout = getValOut();
        setOutList(out);
        theApp.setOutList(out);
        // The request is shared with the child for the run and handed back to this instance
        // afterwards.
        theApp.iRequestObject.Share(theApp);
        theApp.share(theApp);
        try {
            /*
             * If we were passed a writer or a stream, use it (ie. don't stream request to the client browser).
             */
            if ((oWriter != null) || (oOutputStream != null)) {
                // A supplied writer or stream receives the child's output instead of the client.
                iRequestObject.pushOutputStream(oWriter, oOutputStream);
            }
            theApp.execute();
            setComplexError(theApp.getComplexError());
            result = true;
        } catch (ContentServerException cse) {
            ContentServerException.ErrorCode ec = cse.getErrorCode();
            // Missing, non-live or unrunnable nested pages are logged at warn; other failures at
            // error; the result stays false in every failing case.
            if (ec == ContentServerException.ErrorCode.PAGE_NOT_FOUND) {
                getGenericLog().warn("ContentServer attempted to invoke a nested page that does not exist: " + cse.getMessage());
            } else if (ec == ContentServerException.ErrorCode.PAGE_NOT_LIVE) {
                getGenericLog().warn("ContentServer attempted to invoke a nested page that is not live: " + cse.getMessage());
            } else if ((ec == ContentServerException.ErrorCode.ROOT_ELEMENT_NOT_FOUND) || (ec == ContentServerException.ErrorCode.CANNOT_LOCATE_ELEMENT)
                    || (ec == ContentServerException.ErrorCode.UNABLE_TO_EVAL_ELEMENT)) {
                getGenericLog().warn("ContentServer attempted to invoke a nested page but the element could not be run: " + cse.getMessage());
            } else {
                if (theApp instanceof BlobServer) {
                    getBlobLog().error("ContentServer failed to invoke BlobServer", cse);
                } else {
                    getGenericLog().error("ContentServer exception running CS recursively", cse);
                }
            }
            setComplexError(theApp.getComplexError());
        } catch (Exception exception) {
            getGenericLog().error("Exception running manager", exception);
            setComplexError(theApp.getComplexError());
        }
        if ((oWriter != null) || (oOutputStream != null)) {
            theApp.iRequestObject.popOutputStream();
        }
        setOutList(saveout);
        iRequestObject.Share(this);
        theApp.share(this);
        // The cached managers are dropped after each call, so the next call builds new ones
        // whatever bForce says.
        mCatManager = null;
        mContentSrv = null;
        mTreeManager = null;
        return (result);
    }

    /**
     * Are you in the debugging interface?
     * 
     * @return True if so.
     */
    public boolean isDebugging() {
        // Returns false here, so runManager builds plain ContentServer children.
        return (false);
    }

    /**
     * If you have the debugging interface, get the stream it's writing to.
     * 
     * @return The debug stream.
     */
    public OutputStream getDebugOutputStream() {
        // No debug stream here.
        return (null);
    }

    /**
     * Are we at a breakpoint?
     * 
     * @param strBreakID
     *            A token to use in the debugging procedure.
     */
    public void doDebugBreak(final String strBreakID) {
        // does nothing here
    }

    /**
     * The element being debugged.
     * 
     * @return null here.
     */
    public String getDebugElement() {
        // No debug element here.
        return (null);
    }

    private String resolveElement(final String element) {
        // Each call builds a resolver through getElementResolver and passes it the ICS and the
        // element catalog.
        return getElementResolver().resolve(getICS(), mElems, element);
    }
}
