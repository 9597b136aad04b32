package COM.AldeNo.Common;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Cache.Satellite;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.CatalogManager.MirrorEngine;
import COM.AldeNo.CatalogManager.ftSQL;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Event.EventList;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDynamicTag;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IMIMENotifier;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Interfaces.ISearchEngine;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Interfaces.ISyncHash;
import COM.AldeNo.Interfaces.IURLDefinition;
import COM.AldeNo.Interfaces.IXMLBodyTag;
import COM.AldeNo.Interfaces.PastramiEngine;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.RevisionTracking.RevisionTrackingStatus;
import COM.AldeNo.Search.FSearchSet;
import COM.AldeNo.Search.FTSearchEngine;
import COM.AldeNo.Search.SearchFactory;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.KeyLengthOrderedMap;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;
import COM.AldeNo.XML.Template.Seed2;
import COM.AldeNo.XML.Template.XMLEval;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.uri.Definition;
import com.fatwire.cs.core.uri.Simple;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic object methods
 * 
 * 
 */
public class CS implements ICS {
    // Log used throughout in this class
    // logging is divided across several subcategories based on
    // content server logging category
    /** This is the logger object used for any session related content */
    private static final Log log_session = LogFactory.getLog("com.fatwire.logging.cs.session");

    /** This is the logger object used for event related content */
    private static final Log log_event = LogFactory.getLog("com.fatwire.logging.cs.event");

    /** This is the logger object used for sync hash related content */
    private static final Log log_sync = LogFactory.getLog("com.fatwire.logging.cs.sync");

    /** This is the logger object used for jsp elements related content */
    private static final Log log_jsp = LogFactory.getLog("com.fatwire.logging.cs.jsp");

    /** This is the logger object used for xml element related content */
    private static final Log log_xml = LogFactory.getLog("com.fatwire.logging.cs.xml");

    /** This is the logger object used for query cache area related content */
    private static final Log log_rscache = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");

    /** This is the logger object used for all other system related content */
    private static final Log log_generic = LogFactory.getLog("com.fatwire.logging.cs");

    /** This is the logger object used for all page cache related content */
    private static final Log log_pgcache = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

    /** This is the logger object used for all database related content */
    private static final Log log_db = LogFactory.getLog("com.fatwire.logging.cs.db");

    /** This is the logger object used for time outputs */
    private static final Log log_time = LogFactory.getLog("com.fatwire.logging.cs.time");

    /** Internal request argument name */
    public static final String REQUESTINTERNAL = "request_internal";

    /** Our App Logic layer handle */
    private final IFTRequest m_oIFTRequest;

    /** A place to store objects */
    private final Map m_mObject = new HashMap();

    /** cached copy of the site catalog */
    private SiteCatalog m_oSiteCatalog = null;

    /** cached copy of the element catalog */
    private ElementCatalog m_oElementCatalog = null;

    /** cached copy of the ftSQL system table */
    private ftSQL fsql = null;

    /** cached copy of the SystemLocaleString catalog */
    private SystemLocaleString m_oSystemLocaleString = null;

    /** cached copy of the SystemSatellite catalog used by getSatellite */
    private SystemSatellite m_oSystemSatellite = null;

    /**
     * Construct a new instance of this class given the specified App Logic
     * layer object
     * 
     * @param oIFTRequest App Logic layer object associated with this request
     */
    public CS(IFTRequest oIFTRequest) {
        // retain a handle to our App Logic layer object
        m_oIFTRequest = oIFTRequest;

        // if we have a ContentServer object, make sure it has been properly
        // initialized
        ContentServer oContentServer;
        // Initialisation runs only once per ContentServer object, guarded by its bInited flag.
        // Later CS instances only re-verify the engines.
        if ((oContentServer = getContentServer()) != null) {
            if (!oContentServer.bInited) {
                log_generic.debug("Initializing ContentServer object from ICS");
                oContentServer.init();

                // ----------------------------------------------------
                // load the cluster version most recent on the queue
                // ----------------------------------------------------
                oContentServer.verifyEngines();

                // ----------------------------------------------------
                // check the login whenever the ContentServer object is
                // initialized from here
                // ----------------------------------------------------
                try {
                    // A login failure during construction is swallowed, so a CS can always be
                    // built. Any consequence shows up on later calls instead.
                    oContentServer.checkLogin();
                }
                // do nothing if exception in store engine
                catch (Exception oException) {
                }
            } else {
                // The engines are verified on every CS construction, not only the first, so each
                // request sees the current engine set.
                oContentServer.verifyEngines();
            }
        }
    }

    /**
     * Get a handle to the CatalogEngine class for this class
     * 
     * @return CatalogEngine
     */
    private final CatalogEngine getCatalogEngine() {
        return getManager().getCatEngine();
    }

    /**
     * Get a handle to the Content Server layer object associated with this
     * App Logic layer object
     * 
     * @return ContentServer, or null if the App Logic object is not one
     */
    public final ContentServer getContentServer() {
        // getManager casts the request to FRequestObj, and its application object is cast to
        // ContentServer. A failure in either cast is caught here and gives null. Callers use a
        // null result to skip ContentServer-only behaviour.
        ContentServer result;
        try {
            // this is probably a content server/satellite server or servlet
            // based application
            result = (ContentServer) getManager();
        } catch (Exception exception) {
            // this is not a content server/satellite server or servlet based
            // application
            result = null;
        }
        return result;
    }

    /**
     * Get a handle to the ftAppLogic object associated with this object
     * 
     * @return ftAppLogic object
     */
    public final ftAppLogic getManager() {
        // get the App Logic Object from the FRequestObj that is associated
        // with us
        return ((FRequestObj) m_oIFTRequest).getApp();
    }

    /**
     * Get a handle to the native ftAppLogic object associated with this object
     * 
     * <blockquote> <b>NOTE: </b>This is Equivalent to calling getManager()
     * </blockquote>
     * 
     * @return ftAppLogic object
     */
    public final ftAppLogic GetNative() {
        return getManager();
    }

    /**
     * This method is invoked once processing is complete; it logs the contents
     * of the object pool when debugging is enabled
     */
    public final void release() {
        // The pool contents are only listed, not released; the pool is emptied by close.
        if (log_generic.isDebugEnabled()) {
            log_generic.debug(m_mObject.size() + " object(s) in the object pool");
            Iterator iterator = m_mObject.keySet().iterator();
            while (iterator.hasNext()) {
                String sName = (String) iterator.next();
                log_generic.debug(sName);
            }
        }
    }

    /**
     * checks for empty queryname and substitutes a generated id
     * 
     * @param listname
     * @return listname if it is a good string, otherwise a generated id
     */
    private final String SafeList(String listname) {
        // A blank or null name is replaced by a generated id, so the engine always registers the
        // result under some name. The generated name is never returned to the caller, so such a
        // list is only reachable through the returned IList.
        if (ftUtil.goodString(listname)) {
            return listname;
        }
        return ftUtil.genID();
    }

    /**
     * This is a convinence function that checks for query availability on
     * retrieval
     * 
     * @param listname Name of current query
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return IList or null
     */
    private final IList GetTheQuery(String listname, StringBuffer errstr) {
        IList result;
        // A missing list sets -4 only when no error is pending, so an earlier and more specific
        // errno survives. The message is appended to errstr, never written over it.
        if ((result = getManager().getList(listname)) == null) {
            if (GetErrno() == 0) {
                getManager().setError(-4);
            }
            if (errstr != null) {
                errstr.append("No query in found for " + listname);
            }
        }
        return result;
    }

    /**
     * This method will return the last complex error
     * 
     * @return ftErrors .. can be null
     */
    @Override
    public final ftErrors getComplexError() {
        return getManager().getComplexError();
    }

    /**
     * This method will add a new complex error, using a previous returned
     * object or a new object
     * 
     * @param error
     */
    @Override
    public final void setComplexError(ftErrors error) {
        getManager().setComplexError(error);
    }

    /**
     * This method will disable the entire page from being cached.
     */
    @Override
    public final void DisableCache() {
        ContentServer oContentServer;
        if ((oContentServer = getContentServer()) != null) {
            // Disabling the whole page cache is logged at warn level with the element and page, so
            // heavy use shows up in the page cache log. Outside ContentServer the call does
            // nothing.
            log_pgcache.warn("Called ics.DisableCache() in element '"
                             + oContentServer.getBuiltIn("CS.elementname", null) + "' for " + pageURL());
            oContentServer.forceNoCache();
        }
    }

    /**
     * This method will return a string with all the variable substitutions
     * performed.
     * 
     * @param sBuffer String to be variable's substituted
     */
    @Override
    public final String ResolveVariables(String sBuffer) {
        FStringBuffer bf = new FStringBuffer(sBuffer);
        getManager().doAllReplaces(bf);
        return bf.toString();
    }

    /**
     * This method will return a string with all the variable substitutions
     * performed.
     * 
     * @param sBuffer String to be variable's substituted
     * @param bNew determines whether to behave like oldResolveVariables (false)
     *            or newResolveVariables (true). If bNew is true, this method
     *            behaves like newResolveVariables. If bNew is false, this
     *            method behaves like oldResolveVariables.
     * @return the String with all variable substitutions applied
     */
    @Override
    public final String ResolveVariables(String sBuffer, boolean bNew) {
        String result = sBuffer;
        if (bNew) {
            FStringBuffer oFStringBuffer = new FStringBuffer(sBuffer);
            // When the new-style replacement reports failure, the original string is returned
            // unchanged rather than a partly replaced buffer.
            if (getManager().doNewReplace(oFStringBuffer)) {
                result = oFStringBuffer.toString();
            }
        } else {
            // equivalent to ResolveVariables(String)
            result = ResolveVariables(sBuffer);
        }
        return result;
    }

    /**
     * This method will push a new level on the stack for the variables
     */
    @Override
    public void PushVars() {
        getManager().pushVars();
    }

    /**
     * This method will remove the variables from the last push
     */
    @Override
    public void PopVars() {
        getManager().popVars();
    }

    /**
     * This method will return to the caller the current error code
     * 
     * @return int error code
     */
    @Override
    public final int GetErrno() {
        // get the current error value
        return getManager().getError();
    }

    /**
     * This method will clear the current error value
     */
    @Override
    public final void ClearErrno() {
        getManager().clearError();
    }

    /**
     * This method will set a new error code
     * 
     * @param i error code to set
     */
    @Override
    public final void SetErrno(int i) {
        getManager().setError(i);
    }

    /**
     * This method will create a new variable in the current variable stack and
     * assign the value given for it
     * 
     * @param name name of the variable to create
     * @param value integer value to set the variable to
     */
    @Override
    public final void SetVar(String name, int value) {
        // The int is stored boxed as an Integer. GetVar reads variables back as strings.
        getManager().addNewVariable(name, new Integer(value));
    }

    /**
     * This method will create a new variable in the current variable stack and
     * assign the value given for it
     * 
     * @param name name of the variable to create
     * @param value string value to set the variable to
     */
    @Override
    public final void SetVar(String name, String value) {
        getManager().addNewVariable(name, value);
    }

    /**
     * This method will create a new variable in the current variable stack and
     * assign the value given for it. (Typically an array of values)
     * 
     * @param name name of the variable to create
     * @param value FTVAL value to set the variable to
     */
    @Override
    public final void SetVar(String name, FTVAL value) {
        getManager().addNewFTVAL(name, value);
    }

    /**
     * This method will return counter values associated with a counter.
     * 
     * @param counter counter name value to pull
     * @return the int value of the requested counter
     * 
     * @throws Exception
     */
    @Override
    public final int GetCounter(String counter) throws Exception {
        return getManager().getCounter(counter);
    }

    /**
     * This method will set counter values associated with a counter.
     * 
     * @param counter counter name value to set
     * @param value The value to set the counter to
     * 
     * @throws Exception
     */
    @Override
    public final void SetCounter(final String counter, final int value) throws Exception {
        getManager().setCounter(counter, new Integer(value));
    }

    /**
     * This method will remove counter values associated with a counter.
     * 
     * @param name counter name value to remove
     */
    @Override
    public final void RemoveCounter(final String name) {
        try {
            // Failures removing a counter, such as an unknown name, are ignored.
            getManager().removeCounter(name);
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * This method will return an object in the object pool
     * 
     * @param sName object name to find
     * @return Object associated with the named; null if it cannot be found
     */
    @Override
    public final Object GetObj(String sName) {
        Object result = null;
        try {
            // find the object list associated with the specified named
            List oList;
            // The pool maps each name to a LinkedList used as a stack whose head is the most
            // recent object. The head is read here without removing it. PopObj drops a list as
            // soon as it empties, so any list found here has at least one element.
            if ((oList = (List) m_mObject.get(sName)) != null) {
                // get the first object on the list
                result = oList.get(0);
            }
        } catch (Exception exception) {
            // log the exception
            log_generic.error("Exception getting object " + sName + " from the object pool", exception);

            // set the error code for this problem
            SetErrno(ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * This method will return an object in the object pool, and remove it from
     * the pool
     * 
     * @param sName object name to find
     * @return Object associated with the named; null if it cannot be found
     */
    @Override
    public final Object PopObj(String sName) {
        Object result = null;
        try {
            // find the object list associated with the specified named
            List oList;
            if ((oList = (List) m_mObject.get(sName)) != null) {
                // remove the first object on the list
                result = oList.remove(0);

                // if an empty list remains, remove it
                if (oList.isEmpty()) {
                    // Dropping the empty list keeps the invariant that a name is either absent or
                    // maps to a non-empty list. GetObj relies on this when it reads index 0.
                    m_mObject.remove(sName);
                }
            }
        } catch (Exception exception) {
            // log the exception
            log_generic.error("Exception popping object " + sName + " from the object pool", exception);

            // set the error code for this problem
            SetErrno(ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * this method returns a Collection of Strings containing all of the names
     * of all of the objects in the transaction oobject pool
     * 
     * @return a java.util.Collection containing the name of all objects in the
     *         transaction object pool
     */
    public final Collection getObjects() {
        // This returns the live key set of the pool, not a copy. Pushing under a new name or
        // popping a name empty while a caller iterates over it changes the view underneath that
        // iteration.
        return m_mObject.keySet();
    }

    /**
     * This method will push an object into the object pool. Will create a
     * linked list of objects if they share names
     * 
     * @param sName object name to create
     * @param oObject object to store
     * @return boolean value telling whether the function was successful
     */
    @Override
    public final boolean PushObj(String sName, Object oObject) {
        boolean result = true;
        try {
            // if there is a valid object
            if (oObject == null) {
                // set the error code for this problem
                SetErrno(ftErrors.badparams);

                // indicate no success
                result = false;
            } else {
                // look for an object list associated with the name
                List oList;
                if ((oList = (List) m_mObject.get(sName)) != null) {
                    // A second push under the same name goes to the head, shadowing the earlier
                    // object until it is popped.
                    oList.add(0, oObject);
                } else {
                    // create a new object list
                    oList = new LinkedList();
                    oList.add(oObject);
                    m_mObject.put(sName, oList);
                }
            }
        } catch (Exception exception) {
            // log the exception
            log_generic.error("Exception pushing object " + sName + " onto the object pool", exception);

            // set the error code for this problem
            SetErrno(ftErrors.exceptionerr);

            // indicate this wasn't successful
            result = false;
        }
        return result;
    }

    /**
     * This method will set the object pool to a single object. Will delete any
     * list of objects and create the requested object
     * 
     * @param sName object name to create
     * @param oObject object to store
     * @return boolean value telling whether the function was successful
     */
    @Override
    public final boolean SetObj(String sName, Object oObject) {
        boolean result = true;
        try {
            // see if we are supposed to just be removing the object from the
            // pool
            if (oObject == null) {
                // remove all objects with the specified name
                m_mObject.remove(sName);
            } else {
                // create a new object list
                final List oList = new LinkedList();
                oList.add(oObject);
                m_mObject.put(sName, oList);
            }
        } catch (Exception exception) {
            // log the exception
            log_generic.error("Exception setting object " + sName + " onto the object pool", exception);

            // set the error code for this problem
            SetErrno(ftErrors.exceptionerr);

            // indicate this wasn't successful
            result = false;
        }
        return result;
    }

    /**
     * This method will return a name/value pair from the current variable stack
     * 
     * @param name name of the variable to pull
     * @return String value associated with the variable; null if not found
     */
    @Override
    public final String GetVar(String name) {
        return getManager().param(name);
    }

    /**
     * This method will return a name/value pair that is binary data
     * 
     * @param name name of the binary data to pull
     * @return byte[] containing the binary data
     */
    @Override
    public final byte[] GetBin(String name) {
        return getManager().binParam(name);
    }

    /**
     * This method will return the keys to all of the variables in the current
     * variable stack
     * 
     * @return Java Enumeration of the key values
     */
    @Override
    public final Enumeration GetVars() {
        return getManager().variables.keys();
    }

    /**
     * This method will return the requested property name using the connection
     * settings already present in the environment.
     * 
     * @param sProperty property to return
     * @return String value of the property; null if not found
     */
    @Override
    public final String GetProperty(String sProperty) {
        return getManager().getProperty(sProperty);
    }

    /**
     * This method will return the requested property name after loading the ini
     * files listed; ends by reverting to the default settings
     * 
     * @param sProperty property to return
     * @param sFileList String list separated by semi-colons
     * @param bAppend prepend aldeno.ini to this list or not
     * @return String value of the property; null if not found
     */
    @Override
    public final String GetProperty(String sProperty, String sFileList, boolean bAppend) {
        String result = null;
        // prepend aldeno.ini to the list of files specified
        String sFullFileList = bAppend ? "aldeno.ini;" + sFileList : sFileList;
        // The original connection is only restored when the load succeeded. If LoadProperty fails,
        // the connection was never switched and the result is null with errno -106.
        if (LoadProperty(sFullFileList)) {
            try {
                // get the value of the specified property
                result = getManager().getProperty(sProperty);
            } catch (Exception exception) {
                // don't care
            } finally {
                // restore the original connection
                RestoreProperty(true);
            }
        }
        return result;
    }

    /**
     * This method will remove a name/value pair from the current variable stack
     * 
     * @param name name of variable to remove
     */
    @Override
    public final void RemoveVar(String name) {
        getManager().nukeVariable(name);
    }

    /**
     * This method will create a session variable name/value pair that will
     * remain valid as long as the current session is valid
     * 
     * @param name name of variable to set
     * @param value string value to assign it
     */
    @Override
    public final void SetSSVar(String name, String value) {
        getManager().setSV(name, value);
    }

    /**
     * This method will return a session variable and return the string that is
     * associated with it
     * 
     * @param name name of variable to pull
     * @return String value for specified session variable; null if it cannot be
     *         located
     */
    @Override
    public final String GetSSVar(String name) {
        return getManager().ssparam(name);
    }

    /**
     * This method will return the current session ID
     * 
     * @return String containing the session id
     */
    @Override
    public final String SessionID() {
        String result;
        // A request without a session sets -5 and returns null. errno is not cleared when a
        // session exists.
        if ((result = m_oIFTRequest.getSessionId()) == null) {
            // set the error value to indicate that we don't have a session
            SetErrno(ftErrors.nosession);
        }
        return result;
    }

    /**
     * This method will return a Java Enumeration of the session variables
     * 
     * @return Enumeration of key values
     */
    @Override
    public final Enumeration GetSSVars() {
        return getManager().ssvariables.keys();
    }

    /**
     * This method will create a session variable name/value pair that will
     * remain valid as long as the current session is valid
     * 
     * @param name name of variable to set
     * @param value integer value to assign it
     */
    @Override
    public final void SetSSVar(String name, int value) {
        getManager().setSV(name, Integer.toString(value));
    }

    /**
     * This method will remove a session variable
     * 
     * @param name name of variable to remove
     */
    @Override
    public void RemoveSSVar(String name) {
        getManager().killSV(name);
    }

    /**
     * This method will return an array stored in the cgi variables or null if
     * not found
     * 
     * @param name name of the variable to locate
     * @return FTVAL cgi variable value
     */
    @Override
    public final FTVAL GetCgi(String name) {
        // get the array value requested
        return getManager().ftvalParam(name);
    }

    /**
     * This method will return whether or not the element specified exists in
     * the element catalog using the native interface
     * 
     * @param element
     * @return boolean true if the element exists; false if it doesn't exist, or
     *         an error occurs when determining if the element exists
     */
    @Override
    public final boolean IsElement(String element) {
        boolean result;
        try {
            // The element catalog is loaded once per instance and shared with
            // getElementArgumentValue. If newTable throws, the field stays null and the next call
            // tries again.
            if (m_oElementCatalog == null) {
                m_oElementCatalog = (ElementCatalog) getCatalogEngine().newTable("ElementCatalog");
            }
            result = m_oElementCatalog.isElement(element);
        } catch (Exception exception) {
            // indicate the element definitely does not exist due to the error
            result = false;

            // log the exception
            log_generic.error("Exception checking for a valid element " + element, exception);
        }
        return result;
    }

    /**
     * This method will return the value of the specified argument for the
     * element specified using the native interface
     * 
     * @param elementName
     * @param argument
     * @return the argument value; null if it cannot be found or an error occurs
     */
    @Override
    public String getElementArgumentValue(String elementName, String argument) {
        String result = null;
        try {
            if (m_oElementCatalog == null) {
                m_oElementCatalog = (ElementCatalog) getCatalogEngine().newTable("ElementCatalog");
            }
            result = m_oElementCatalog.getElementArgumentValue(elementName, argument);
        } catch (Exception exception) {
            // no value due to the error
            result = null;

            // log the exception
            log_generic.error("Exception getting augument for element " + elementName, exception);
        }
        return result;
    }

    /**
     * This method will return true if the table is tracked using the
     * Revision Tracking mechanism
     * 
     * @param catalog
     * @return true if the table is tracked
     */
    @Override
    public final boolean IsTracked(String catalog) {
        return getManager().isTracked(catalog);
    }

    /**
     * This method will return true if the table is tracked using the
     * Revision Tracking mechanism and that it was defined as using the new
     * style of tracking
     * 
     * @param catalog
     * @return true if the table is tracked in the new format
     */
    @Override
    public final boolean IsTrackedNewFormat(String catalog) {
        // The new-format check is only made for tables that are tracked at all.
        return getManager().isTracked(catalog) && getManager().isTrackedNewFormat(catalog);
    }

    /**
     * This method will return the tracking information on the specified asset.
     * 
     * @param sTable table name
     * @param sId Id of record to call
     * @return 1 for None, 2 for NotLocked, 3 for Locked, 4 for UserLocked,
     *         5 for NoAccess, 0 otherwise
     */
    @Override
    public final int getTrackingStatus(final String sTable, final String sId) {
        // 0 is returned both for a null status and for any status outside the five listed.
        int result = 0;
        final RevisionTrackingStatus oRevisionTrackingStatus = getManager().getStatus(sTable, sId);
        if (oRevisionTrackingStatus == RevisionTrackingStatus.Locked) {
            result = 3;
        } else if (oRevisionTrackingStatus == RevisionTrackingStatus.NoAccess) {
            result = 5;
        } else if (oRevisionTrackingStatus == RevisionTrackingStatus.None) {
            result = 1;
        } else if (oRevisionTrackingStatus == RevisionTrackingStatus.NotLocked) {
            result = 2;
        } else if (oRevisionTrackingStatus == RevisionTrackingStatus.UserLocked) {
            result = 4;
        }
        return result;
    }

    /**
     * This method will return the table state of the catalog in question
     * 
     * @param catalog
     * @return the table state, -1 if the table cannot be determined (or does
     *         not exist)
     */
    @Override
    public final int GetCatalogType(String catalog) {
        int result = ftSysInfo.nosuchtable;
        // -1 is returned for names that are not catalogs and for any failure reading the table
        // state.
        if (getManager().sysInfo.IsCatalog(catalog)) {
            try {
                result = getManager().sysInfo.getTableState(catalog);
            } catch (Exception exception) {
                // don't care
            }
        }
        return result;
    }

    /**
     * This method will look up a localized string from the SystemLocaleString
     * catalog
     * 
     * @param sName String key to locate in the localestring table
     * @param sLocale String locale ("en_us")
     * @return String value specified by the name and for the specified locale
     */
    @Override
    public final String getLocaleString(final String sName, final String sLocale) {
        String result = null;
        try {
            // prepare the SystemLocaleString catalog for processing
            if (m_oSystemLocaleString == null) {
                if ((m_oSystemLocaleString = (SystemLocaleString) getCatalogEngine().newTable("SystemLocaleString")) == null) {
                    // set the error to indicate we couldn't locate the
                    // SystemLocaleString catalog
                    getManager().setError(ftErrors.notable);

                    // log the exception
                    log_db.error("Unable to locate catalog information SystemLocaleString");
                }
            }

            // find the property requested
            result = m_oSystemLocaleString.get(sName, sLocale);
        } catch (Exception exception) {
            // log the exception
            log_db.error("Exception get string " + sName + " for locale " + sLocale, exception);
        }
        return result;
    }

    /**
     * This method will return A String ID which is unique to the cluster
     * system.
     * 
     * @param bClusterSafe is this to be a cluster unique id or not
     * @return String ID, which is unique.
     */
    @Override
    public final String genID(boolean bClusterSafe) {

        // call a stand alone version of the ID system managed by the engine
        try {
            // Only the cluster-wide id goes through the engine. The local id comes from ftUtil and
            // needs no engine. Any failure becomes an unchecked RuntimeException rather than an
            // errno.
            return bClusterSafe ? getManager().genID() : ftUtil.genID();
        } catch (final Exception e) {
            throw new RuntimeException("Error met when trying to allocate an id, possible caused by db connection issue");
        }
    }

    /**
     * This method will return a fully formed URL for this object
     * 
     * @param oIURLDefinition an IURLDefinition object defining the URL to be
     *            generated
     * @return the encoded URL, including session info, if the case may be
     */
    @Override
    public final String getURL(IURLDefinition oIURLDefinition) {
        Definition.SatelliteContext ctx;
        Definition.AppType type;
        String base = oIURLDefinition.getBase();
        String scheme = null;
        String authority = null;
        try {
            // The base is parsed only to take its scheme and authority. An unparseable base leaves
            // both null. base must not be null, since it is searched below and passed to the URI
            // constructor.
            URI uri = new URI(base);
            scheme = uri.getScheme();
            authority = uri.getAuthority();
        } catch (URISyntaxException use) {

        }
        // The test for "ContentServer" comes before the one for "BlobServer", so a base containing
        // both is treated as a content server URL.
        if (base.indexOf("ContentServer") >= 0) {
            ctx = Definition.SatelliteContext.CONTENT_SERVER;
            type = Definition.AppType.CONTENT_SERVER;
        } else if (base.indexOf("BlobServer") >= 0) {
            ctx = Definition.SatelliteContext.CONTENT_SERVER;
            type = Definition.AppType.BLOB_SERVER;
        } else {
            ctx = Definition.SatelliteContext.SATELLITE_SERVER;

            // For any other base the request is served through a satellite. pagename takes
            // precedence over blobkey, and a URL with neither is treated as a cookie server
            // request.
            if (oIURLDefinition.getParameter("pagename") != null) {
                type = Definition.AppType.CONTENT_SERVER;
            } else if (oIURLDefinition.getParameter("blobkey") != null) {
                type = Definition.AppType.BLOB_SERVER;
            } else {
                type = Definition.AppType.COOKIE_SERVER;
            }
        }

        Definition.ContainerType ct;
        IURLDefinition.Type oldCT = oIURLDefinition.getContainerType();

        // Container types outside default, servlet and portlet are passed on as null.
        if (oldCT == IURLDefinition.Type.TYPE_DEFAULT) {
            ct = Definition.ContainerType.DEFAULT;
        } else if (oldCT == IURLDefinition.Type.TYPE_SERVLET) {
            ct = Definition.ContainerType.SERVLET;
        } else if (oldCT == IURLDefinition.Type.TYPE_PORTLET) {
            ct = Definition.ContainerType.PORTLET;
        } else
            ct = null;

        String fragment = null;

        Simple definition = new Simple(oIURLDefinition
                .sessionEncode(), ctx, ct, scheme, authority, type, fragment);

        Iterator i = oIURLDefinition.getParameterNames().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            Object val = oIURLDefinition.getParameter(key);
            Object oaVal[] = oIURLDefinition.getParameters(key);
            // Multiple values take precedence over the single value. Each element must be a String
            // or the array copy throws ArrayStoreException. A name with neither kind of value is
            // left out of the query string.
            if (oaVal != null) {
                String[] s = new String[oaVal.length];
                System.arraycopy(oaVal, 0, s, 0, oaVal.length);
                definition.setQueryStringParameter(key, s);
            } else if (val != null) {
                String[] s = new String[1];
                s[0] = val.toString();
                definition.setQueryStringParameter(key, s);
            }
        }
        return getURL(definition, null);
    }

    @Override
    public String getURL(Definition definition, String assembler) {
        // Assembly is delegated to the request object. The assembler name may be null, as when
        // called from the IURLDefinition overload.
        return m_oIFTRequest.getURL(definition, assembler);
    }

    /**
     * This method will encode an arbitrary string in a reversable manner
     * 
     * @param base
     * @param map
     * @param bSession
     * @return encoded arguments
     */
    @Override
    public final String encode(String base, Map map, boolean bSession) {
        return getManager().encode(base, map, bSession);
    }

    /**
     * This method will decode an arbitrary string in a reversable manner
     * 
     * @param sAttributes
     * @param map receives the decoded arguments
     */
    @Override
    public final void decode(String sAttributes, Map map) {
        // The decoded name/value pairs are added to the caller's map rather than returned.
        ftUtil.seedTo(sAttributes, map, true);
    }

    /**
     * Attempt to flush a catalog from the internal Query cache
     * 
     * @param catname catalog name to flush
     */
    @Override
    public final boolean FlushCatalog(String catname) {
        // verify we have a good string to work with
        if (!ftUtil.goodString(catname)) {
            // set this API's error message
            getManager().setError(ftErrors.badparams);

            // indicate the flush was not successful
            return false;
        }

        // save the existing tablename so we can ensure we set this back
        // properly once this call is complete
        String curtable = getManager().param("tablename");
        try {
            // ensure we have a clean error to work with
            getManager().clearError();

            // Set the table we're attempting to flush
            getManager().addNewVariable("tablename", catname);

            // flushCatalog takes the table name from the tablename variable rather than an
            // argument. This is why the variable is set just before the call and restored in
            // finally.
            getCatalogEngine().flushCatalog();
        } catch (Exception exception) {
            // log the error
            log_rscache.error("Exception flushing cache for table " + catname, exception);
        } finally {
            // ensure we correctly set the tablename
            getManager().addNewVariable("tablename", curtable);
        }
        // Success is judged by errno after the flush. errno was cleared first, so only an error
        // raised by the flush itself counts.
        return GetErrno() == 0;
    }

    /**
     * Set up the query results for this query. Purpose is to be able to pass
     * results by reference. To clear a query that's previously registered, pass
     * the name with a null rs value.
     * 
     * @param listname label for future retrieval
     * @param ilist IList to associate with that list
     * @return true - query was registered false - it was rejected, or the query
     *         itself has a null set
     */
    @Override
    public final boolean RegisterList(String listname, IList ilist) {
        boolean result = true;
        if (listname == null) {
            // indicate we don't have a proper listname to work with
            getManager().setError(ftErrors.invalidList);

            // indicate we didn't successfully register the list
            result = false;
        } else {
            try {
                if (ilist == null) {
                    // remove the query
                    getManager().removeQuery(listname);
                } else {
                    // check if the query results are ok..ie...has at least one
                    // record or if this is an update query and whether there
                    // actually are columns to return
                    getManager().addQuery(listname, ilist);
                    // The list is registered under the name before it is checked. A list with no
                    // rows or no columns still stays registered, even though false is returned.
                    if (ilist.hasData() == false) {
                        // check if we know what columns exist
                        if (ilist.numColumns() < 1) {
                            // indicate this list is not usable because it
                            // has no columns defined
                            getManager().setError(ftErrors.invalidList);
                        } else {
                            // indicate this list contains no data
                            getManager().setError(ftErrors.norows);
                        }

                        // indicate this list is not usable
                        result = false;
                    }
                }
            } catch (Exception e) {
                getManager().setError(ftErrors.exceptionerr);

                // indicate we didn't successfully register the list
                result = false;
            }
        }
        return result;
    }

    /**
     * Generate a SQL query to process the specified query against the specific
     * catalog and then store the results as a query result under the specified
     * list name
     * 
     * @param from table name to use for where clause
     * @param what columns to return including all SQL operations
     * @param where where statement
     * @param orderby string or null
     * @param limit -1 equal unlimited
     * @param sListName listname to give this operation or can pass null
     * @param bCache control caching of this result
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return the IList, or null if it could not be created
     */
    @Override
    public final IList SelectTo(String from, String what, String where, String orderby, int limit, String sListName,
            boolean bCache, StringBuffer errstr) {

        // save the existing tablename so we can ensure we set this back properly
        // once this call is complete
        String curtable = getManager().param("tablename");

        // this is the IList to return
        IList il = null;

        // clear errstr if it has been passed
        if (errstr != null) {
            errstr.setLength(0);
        }

        // get a 'safe' listname
        String listname = SafeList(sListName);
        try {
            // ensure we have a clean error to work with
            getManager().clearError();

            // process the provided query
            getCatalogEngine().doPackagedQuery(from, listname, what, where, orderby, limit, bCache);

            // if the packaged query was built correctly, attempt to get the
            // IList safely
            if (GetErrno() >= 0) {
                // return the IList under the specified name
                il = GetTheQuery(listname, errstr);
            } else if (sListName == null) {
                // remove the query
                getManager().removeQuery(listname);
            }
        } catch (Exception e) {
            // set the generic SQL error
            getManager().setError(ftErrors.exceptionerr);

            // if there is an error buffer, store out complete exception
            // message
            if (errstr != null) {
                errstr.append(e.getMessage());
            }
        } finally {
            // ensure we correctly set the tablename
            getManager().addNewVariable("tablename", curtable);
        }

        // return the IList to work with
        return il;
    }

    /**
     * This method will call a SQL statement as defined in the SystemSQL
     * catalog and will return a query result to the caller
     * 
     * @param qryname friendly name to use for this query
     * @param listname listname to give this operation or can pass null
     * @param limit max rows to retrieve; -1 retrieve all rows
     * @param bLoadCache should it be loaded for caching
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return null if there is an error
     */
    @Override
    public final IList CallSQL(final String qryname, final String listname, final int limit, final boolean bLoadCache,
            StringBuffer errstr) {
        // The single flag is used both to cache the result and to load the statement.
        return CallSQL(qryname, listname, limit, bLoadCache, bLoadCache, errstr);
    }

    /**
     * This method will return a SQL statement as defined in the SystemSQL
     * catalog
     * 
     * @param qryname friendly name to use for this query
     * @return String containing the query; NULL if nonexistant
     */
    @Override
    public final String getSQL(String qryname) {
        String qrydata = null;
        // The SystemSQL catalog is loaded once per CS instance and shared with CallSQL. close
        // resets it so it is loaded again on next use.
        if (fsql == null) {
            fsql = (ftSQL) getCatalogEngine().newTable("SystemSQL");
        }
        // -103 means the SystemSQL catalog could not be loaded. -106 means the query name has no
        // definition. errno is not cleared first, so an earlier error stays when the lookup
        // succeeds.
        if (fsql == null) {
            getManager().setError(ftErrors.notable);
        } else {
            if ((qrydata = fsql.getSQLFile(qryname)) != null) {
                return qrydata;
            } else {
                getManager().setError(ftErrors.badparams);
            }
        }
        return qrydata;
    }

    /**
     * This method will call a SQL statement as defined in the SystemSQL
     * catalog and will return a query result to the caller
     * 
     * @param qryname friendly name to use for this query
     * @param listname listname to give this operation or can pass null
     * @param limit max rows to retrieve; -1 retrieve all rows
     * @param bCache put the results into the query cache
     * @param bLoad should it be loaded for caching
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return null if there is an error
     */
    @Override
    public final IList CallSQL(final String qryname,
                               final String listname,
                               final int limit,
                               final boolean bCache,
                               final boolean bLoad,
                               StringBuffer errstr) {
        // this is the IList we'll be returning to the caller
        IList il = null;

        // ensure we have a clean error to work with
        getManager().clearError();
        if (errstr != null) {
            errstr.setLength(0);
        }

        // get a 'safe' listname
        String listname_local = SafeList(listname);
        try {
            // prepare the ftSQL catalog for processing
            if (fsql == null) {
                fsql = (ftSQL) getCatalogEngine().newTable("SystemSQL");
            }

            // locate the ftSQL system catalog
            if (fsql == null) {
                // indicate an error indicating that we couldn't locate the
                // ftSQL system catalog
                getManager().setError(ftErrors.notable);

                // if an error buffer exists, write the error to it
                if (errstr != null) {
                    errstr.append("Unable to locate catalog information SystemSQL");
                }
            } else {
                // find the specified query buffer within the catalog
                String qrydata;
                if ((qrydata = fsql.getSQLFile(qryname)) == null) {
                    // we could not find the specified qryname, set the error result and
                    // write the error to the errstr if specified
                    getManager().setError(ftErrors.badparams);
                    if (errstr != null) {
                        errstr.append(" Missing definition for " + qryname);
                    }
                } else {
                    BoolStatus bs = new BoolStatus();
                    // execute the replacement on the data retrieved from the db
                    qrydata = getManager().doStandardReplace(qrydata, bs);

                    // prepare and execute the query
                    if (getCatalogEngine().processSQL(listname_local,
                                                      qrydata,
                                                      limit,
                                                      errstr,
                                                      fsql.getDefTable(qryname),
                                                      bCache,
                                                      bLoad)) {
                        // attempt to get the query back
                        il = GetTheQuery(listname_local, errstr);
                    }
                }
            }
        } catch (Exception e) {
            // set the generic SQL error
            getManager().setError(ftErrors.exceptionerr);

            // if there is an error buffer, store out complete exception
            // message
            if (errstr != null) {
                errstr.append(e.getMessage());
            }
        }
        return il;
    }

    /**
     * Generate a java.sql statement to process the specified SQL compliant query
     * against the specific catalog and then store the results as a query result
     * under the specified list name
     * 
     * @param from table name to use for where clause
     * @param sqlstmt a raw SQL operation
     * @param listname listname to give this operation or can pass null
     * @param limit max rows to retrieve; -1 retrieve all rows
     * @param bCache put the results into the query cache
     * @param errstr the SqlError message
     */
    @Override
    public final IList SQL(final String from,
                           final String sqlstmt,
                           final String listname,
                           final int limit,
                           final boolean bCache,
                           final StringBuffer errstr) {
        return SQL(from, sqlstmt, listname, limit, bCache, bCache, errstr);
    }

    /**
     * Generate a java.sql statement to process the specified SQL compliant query
     * against the specific catalog and then store the results as a query result
     * under the specified list name
     * 
     * @param from table name to use for where clause
     * @param sqlstmt a raw SQL operation
     * @param listname listname to give this operation or can pass null
     * @param limit max rows to retrieve; -1 retrieve all rows
     * @param bCache put the results into the query cache
     * @param bLoad load the SQL statement into memory for reuse
     * @param errstr the SqlError message
     */
    @Override
    public final IList SQL(final String from,
                           final String sqlstmt,
                           final String listname,
                           final int limit,
                           final boolean bCache,
                           final boolean bLoad,
                           final StringBuffer errstr) {
        getManager().clearError();
        if (errstr != null) {
            errstr.setLength(0);
        }

        // get a 'safe' listname
        String listname_local = SafeList(listname);
        IList il = null;

        boolean toCache = bCache;
        try {

            // Caching is only considered when requested. It is switched off if any table in from
            // differs from the name the system reports for it.
            if (toCache) { // only bother checking if user wants a cache

                List<String> tables = new ArrayList<String>();
                if (ftUtil.goodString(from)) {
                    // from is split on commas. For example, "A,B" is checked as "A" and then "B".
                    ftUtil.arguments(tables, from, ",");

                    if (tables.size() > 0) {
                        Iterator<String> tit = tables.iterator();
                        while (tit.hasNext()) {
                            String t1 = tit.next(); // table name from user
                            String ret; // table name from cache
                            try {
                                // If the lookup throws, the user's name is kept as is. That table
                                // then counts as matching and does not block caching.
                                ret = getManager().sysInfo.getActualTableName(t1);
                            } catch (Exception e) {
                                ret = t1;
                            }
                            // The comparison is case sensitive. For example, from "assettype"
                            // against an actual name "AssetType" turns caching off for the whole
                            // query, and the query still runs uncached.
                            if (!t1.equals(ret)) {
                                toCache = false;
                                log_generic.warn("Results for Query " + sqlstmt + " cannot be cached as " + t1
                                                 + " does not exist in system. Please note that the cache names are case sensitive ");
                                break;
                            }
                        }
                    }
                }
            }

            // prepare and execute the query
            if (getCatalogEngine().processSQL(listname_local, sqlstmt, limit, errstr, from, toCache, bLoad)) {
                // attempt to get the query back
                il = GetTheQuery(listname_local, errstr);
            }
        } catch (Exception e) {
            // set the generic SQL error
            getManager().setError(ftErrors.exceptionerr);

            // if there is an error buffer, store out complete exception
            // message
            if (errstr != null) {
                errstr.append(e.getMessage());
            }
        }
        return il;
    }

    /**
     * Execute a prepared statement.
     * 
     * @param stmt the prepared statement that will be executed,
     * @param data the statement parameters; may be null only if the statement
     *            has no positions
     * @param bCache whether the result should be cached
     * 
     * @return an instance of the IList interface containing the result
     */
    @Override
    public final IList SQL(PreparedStmt stmt, final StatementParam data, boolean bCache) {
        if (null == stmt) {
            log_db.error("Null PreparedStmt is invalid");
            throw new IllegalArgumentException("Null PreparedStmt is invalid");
        }

        // A null parameter object is accepted only for a statement with no positions. An empty
        // parameter set is then built from the statement itself.
        if (null == data && 0 != stmt.getPositionsCount()) {
            log_db.error("Null StatementParam is invalid for this Statement");
            throw new IllegalArgumentException("Null StatementParam is invalid for this Statement");
        }

        // Unlike the string SQL methods, this path does not clear errno or catch exceptions.
        // Failures from executeStatement reach the caller.
        return getCatalogEngine().executeStatement(stmt, (null == data) ? stmt.newParam() : data, bCache);
    }

    /**
     * This method will strip off the attributes of a literal so that it can be
     * used in a query directly
     * 
     * @param sTable table which has the required value to mutate
     * @param sColumn column that has the correct value to mutate
     * @param sValue literal to process
     * @return String value with all unrequired attributes removed
     */
    @Override
    public final String literal(String sTable, String sColumn, String sValue) {
        return getManager().literal(sTable, sColumn, sValue);
    }

    /**
     * This method will build a new expression table set for use in the SQL method
     * 
     * @param table which is used to build the where statement
     * @param type defines the connector type used to link locals on a particular
     *            field
     * @param verb defines the conditional to use
     * @param arg the argument list
     * @param sColumnName A string representing the name of the column on which the
     *            where clause is to be built (used if this information cannot be
     *            derived from the 'arg' parameter
     * @return String that can be passed in as the where clause in the SQL()
     *         method
     */
    @Override
    public final String SQLExp(final String table,
                               String type,
                               final String verb,
                               final String arg,
                               final String sColumnName) {
        return SQLExp(table, type, verb, arg, sColumnName, null);
    }

    /**
     * This method will build a new expression table set for use in the SQL method
     * 
     * @param table which is used to build the where statement
     * @param type defines the connector type used to link locals on a particular
     *            field; one of IN, AND or OR
     * @param verb defines the conditional to use
     * @param arg the argument list
     * @param sColumnName A string representing the name of the column on which the
     *            where clause is to be built (used if this information cannot be
     *            derived from the 'arg' parameter
     * @param sStoredProcedureColumnExpression If calling a stored procedure with
     *            parameters bound to columns, this parameter specifies the SQL
     *            syntax needed to represent the column that will be bound., i.e.
     *            "?". Relevant if data is of type string
     * @return String that can be passed in as the where clause in the SQL()
     *         method
     */
    @Override
    public final String SQLExp(final String table,
                               String type,
                               final String verb,
                               final String arg,
                               final String sColumnName,
                               final String sStoredProcedureColumnExpression) {
        String result = null;

        // ensure we have a clean error to work with
        getManager().clearError();

        // save the existing tablename so we can ensure we set this back properly
        // once this call is complete
        String curtable = getManager().param("tablename");
        try {
            // sqlexp finds the table through the tablename variable, so it is set for the call and
            // the caller's value is restored in finally.
            getManager().newVariableValue("tablename", table, 1);
            // The connector must be IN, AND or OR in any case. It is padded with spaces so it can
            // be placed between terms directly. For example, "and" becomes " and ".
            if ((type.equalsIgnoreCase("IN")) || (type.equalsIgnoreCase("AND")) || (type.equalsIgnoreCase("OR"))) {
                type = " " + type + " ";
            } else {
                // indicate an invalid type was specified
                getManager().setError(-406);

                // indicate we were unable to build the where clause
                return null;
            }

            result = getManager().sqlexp(arg, type, verb, sColumnName, true, sStoredProcedureColumnExpression);
        } catch (Exception exception) {
            // log the exception
            log_db.error("Exception building where clause for table " + table, exception);

            // set the generic SQL error
            getManager().setError(ftErrors.exceptionerr);
        } finally {
            // ensure we correctly set the tablename
            getManager().newVariableValue("tablename", curtable, 1);
        }
        return result;
    }

    /**
     * This method will return a result set as defined by the definitions in a
     * table that is specified
     * 
     * @param from table to pull the resultset information from
     * @param listname listname to give this list or NULL if not important
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return the IList or null - no such table or other error
     */
    @Override
    public final IList CatalogDef(String from, String listname, StringBuffer errstr) {
        getManager().clearError();
        // errstr must not be null here. It is cleared unconditionally, unlike SelectTo and
        // CallSQL.
        errstr.setLength(0);
        listname = SafeList(listname);
        IList il = null;
        if (!getManager().addCatalogDef(listname, from)) {
            getManager().setError(ftErrors.notabledef);
            errstr.append(" Missing definition for FROM");
        } else {
            il = GetTheQuery(listname, errstr);
        }
        return il;
    }

    /**
     * This method will return a result set as defined by the index definitions
     * in a table that is specified
     * 
     * @param from table to pull the index definition information from
     * @param listname listname to give this list or NULL if not important
     * @param errstr the SqlError message, if any (errno may be 0)
     * @return the IList or null - no such index or other error
     */
    @Override
    public final IList CatalogIndexDef(String from, String listname, StringBuffer errstr) {
        getManager().clearError();
        // errstr must not be null here, for the same reason as in CatalogDef.
        errstr.setLength(0);
        listname = SafeList(listname);
        IList il = null;
        if (!getManager().addCatalogIndexDef(listname, from)) {
            getManager().setError(ftErrors.notabledef);
            errstr.append(" Missing definition for FROM");
        } else {
            il = GetTheQuery(listname, errstr);
        }
        return il;
    }

    /**
     * This method will return the listcursor for the named query list and resets
     * the cursor to the first row in the list if it exists
     * 
     * @param listname named list to return
     * @return IList associated with the list or null if doesn't exist
     */
    @Override
    public final IList GetList(final String listname) {
        return GetList(listname, true);
    }

    /**
     * This method will return the listcursor for the named query list
     * 
     * @param listname named list to return
     * @param reset if true resets the cursor to the first row in the list if it
     *            exists;
     * @return IList associated with the list or null if doesn't exist
     */
    @Override
    public final IList GetList(final String listname, boolean reset) {
        IList theList = GetTheQuery(listname, null);

        if (theList != null && reset) {
            // Rows are numbered from 1, so this moves the cursor to the first row.
            theList.moveTo(1);
        }

        return theList;
    }

    /**
     * Method to rename a list
     * 
     * @param list listname to rename
     * @param newname name to give this list
     * @return true on success, False on failure to rename
     */
    @Override
    public final boolean RenameList(String list, String newname) {
        if (ftUtil.goodString(list) && ftUtil.goodString(newname)) {
            // if we're given the same name to rename to.. don't do any work
            // and just return success..it's already been done
            if (list.equals(newname)) {
                return true;
            }

            // perform the rename operation
            return getManager().renameQuery(list, newname);
        } else {
            // bad query names were provided, indicate an error
            getManager().setError(ftErrors.badparams);

            // indicate the rename failed
            return false;
        }
    }

    /**
     * Method to copy a set of values to a new name for query results.
     * 
     * @param list listname to copy
     * @param newname name to give this list
     * @return true on success, false on failure to copy
     */
    @Override
    public final boolean CopyList(String list, String newname) {
        return getManager().copyQuery(list, newname);
    }

    /**
     * This method will run getPage, writing the page to the current output
     * 
     * @param pagename String name of the page to retrieve
     * @param in FTValList list of initial arguments to pass or NULL is nothing
     *            to pass in
     * @return true if the page was retrieved
     */
    @Override
    public final boolean InsertPage(final String pagename, final FTValList in) {
        return getPage(pagename, in, null, null);
    }

    /**
     * This method will run getPage and return the results as a Java String
     * object
     * 
     * @param pagename String name of the page to retrieve
     * @param in FTValList list of initial arguments in or NULL nothing to put in
     * @return String of the page in question or null if the page cannot be
     *         retrieved
     */
    @Override
    public final String ReadPage(final String pagename, final FTValList in) {
        String result = null;

        // attempt to retrieve the page
        StringWriter oStringWriter = new StringWriter();
        // The page is captured in memory. On failure the partial output is discarded and null is
        // returned.
        if (getPage(pagename, in, oStringWriter, null)) {
            // successfully retrieved the page, return the text
            result = oStringWriter.toString();
        }
        return result;
    }

    /**
     * This method will attempt to retrieve the page specified
     * 
     * @param pagename String name of the page to retrieve
     * @param in FTValList list of initial arguments to pass in OR null if there
     *            are none
     * @param oWriter reference to the current stream to write the contents of
     *            the page to;mutually exclusive with oOutputStream
     * @param oOutputStream reference to the current stream to write the contents
     *            of the page to;mutually exclusive with oWriter
     * @return true if the page was retrieved
     */
    private final boolean getPage(String pagename, FTValList in, Writer oWriter, OutputStream oOutputStream) {
        boolean result = false;

        // the pagename must be good
        if (ftUtil.goodString(pagename)) {
            // get a local copy of the environment variables so they can be
            // restored
            KeyLengthOrderedMap saveme = getManager().variables;

            // hold an actual pagename for this page
            String oldpage = null;

            // clear the current application error state
            getManager().clearError();

            // if parameters were specified, use them
            if (in != null) {
                // ensure the correct page name to look up and if not already
                // specified, ensure the ssContext variable is set properly
                in.setValString("pagename", pagename);
                // ft_ss is only derived from whether the client is a satellite server when the
                // caller has not set it. An explicit value in the list is kept.
                if (in.getValString("ft_ss") == null) {
                    final boolean clientIsSS = getManager().clientIsSS();
                    CacheHelper.setSSContext(in, clientIsSS);
                }

                // prepare the content server engine to be used in shared mode
                prepCSforShare(in);
            } else {
                // get the original pagename in case we need to restore it
                oldpage = GetVar("pagename");

                // set the pagename in the current environment to the page we
                // wish to retrieve
                SetVar("pagename", pagename);
            }

            try {
                // process the page request
                result = getManager().runManager(3, getManager().getValOut(), in != null, oWriter, oOutputStream);

                // if the result of the runManager was NOT successful, check
                // the error that was reported
                if (!result) {
                    switch (getManager().getError()) {
                        case ftErrors.pagenotfound:
                        case ftErrors.pagenotlive:
                        case ftErrors.pagenoprivs:
                            // indicate the page was not successfully retrieved
                            result = false;
                            break;
                    }
                }
            } catch (Exception exception) {
                // log the exception
                log_generic.error("Exception in getting page " + pagename, exception);
            }

            // restore the saved variable stack
            getManager().variables = saveme;

            // restore the complex error from the getPage operation so we can
            // find out if a user defined error was thrown and what that error
            // was
            getManager().setComplexError(getManager().getComplexError());

            // restore the original pagename setting if needed
            if (oldpage != null) {
                SetVar("pagename", oldpage);
            }
        } else {
            // indicate that no page name was specified and needs to be
            getManager().setError(ftErrors.badparams);
        }
        return result;
    }

    /**
     * This method runs an instance of the BlobServer and writes the contents
     * of the resulting blob stream
     * 
     * @param args FTValList parameterlist for the blob lookup
     * @param oOutputStream the OutputStream to write to
     * @return true if it was able to process the request
     */
    @Override
    public final boolean BlobServer(final FTValList args, OutputStream oOutputStream) {
        return BlobServer(args, null, oOutputStream);
    }

    /**
     * This method runs an instance of the BlobServer and writes the contents
     * of the resulting blob stream;
     * 
     * @param args FTValList parameterlist for the blob lookup
     * @param oIMIMENotifier IMimeNotifier to register with the engine, can be
     *            null
     * @param oOutputStream the OutputStream to write to
     * @return true if it was able to process the request
     */
    @Override
    public final boolean BlobServer(final FTValList args, IMIMENotifier oIMIMENotifier, OutputStream oOutputStream) {
        boolean bTimeDebug = log_time.isDebugEnabled();
        // The start time is only read when time debugging is on. Otherwise it stays 0 and is never
        // used.
        long startTime = bTimeDebug ? System.currentTimeMillis() : 0L;

        boolean result = false;
        try {
            // store current variable set
            PushVars();

            // add the specified arguments to the environment
            getManager().addInputVariables(args, true);

            // if we have an IMIMENotifier to register, do so now
            if (oIMIMENotifier != null) {
                m_oIFTRequest.registerMIMENotifier(oIMIMENotifier);
            }

            // process the request
            result = getManager().runManager(4, new FTValList(), true, null, oOutputStream);

            // if we have an IMIMENotifier that was registered, unregister it
            // now the transaction is complete
            if (oIMIMENotifier != null) {
                m_oIFTRequest.registerMIMENotifier(null);
            }
        } catch (Exception exception) {
            // log the exception
            log_generic.error("Exception processing local blob server request", exception);
        } finally {
            // restore previous variable set
            PopVars();

            if (bTimeDebug) {
                StringBuilder bf = new StringBuilder("Executed inline BlobServer in ");
                bf.append(System.currentTimeMillis() - startTime).append("ms");
                log_time.debug(bf);
            }
        }
        return result;
    }

    /**
     * This is the native interface to the catalog manager.
     * 
     * @param lin argument list to pass to the catalog manager engine
     * @return true if the call could be serviced using the arguments given.
     */
    @Override
    public final boolean CatalogManager(final FTValList lin) {
        return CatalogManager(lin, null);
    }

    /**
     * This is the native interface to the catalog manager.
     * 
     * @param lin argument list to pass to the catalog manager engine
     * @param oBatchContext the batching context to hold the command until
     *            commit; can be set to null and run immediately
     * @return true if the call could be serviced using the arguments given.
     */
    @Override
    public final boolean CatalogManager(final FTValList lin, final Object oBatchContext) {
        // indicate we have not been able to get a proper response from the
        // CatalogManager
        boolean result = false;

        if (oBatchContext != null) {
            try {
                // type cast the object as a BatchCommands object
                BatchCommands bc = (BatchCommands) oBatchContext;

                // validate the command and queue it in the batch
                int n = bc.validateAndQueue(lin);

                // return a proper error code, indicating whether the command was
                // built properly
                if (n == 1) {
                    // indicate the command was queued
                    result = true;
                } else {
                    // indicate there was an error
                    SetErrno(n);
                }
            } catch (ClassCastException cce) {
                // A context that is not a BatchCommands object gets -904 here.
                // CommitBatchedCommands and RollbackBatchedCommands use -106 for the same case.
                SetErrno(ftErrors.classCast); // Batch context object was not a recognized
                // object
            }
        } else {
            // get a local copy of the environment variables so they can be
            // restored

            KeyLengthOrderedMap saveme = getManager().variables;

            // prepare the content server engine to be used in shared mode; if a
            // variable list is passed in, set its value in the engine
            if (lin != null) {
                // With an argument list the engine runs against a fresh map holding only those
                // arguments. The caller's map has already been saved in saveme and is reinstated
                // below.
                prepCSforShare(lin);
            }

            // create a list to hold the variables that can return from this
            // CatalogManager call
            final FTValList out = new FTValList();

            try {
                // put internal flag for engine tracking
                SetVar(REQUESTINTERNAL, "true");

                // attempt to process the page
                result = getManager().runManager(2, out, lin != null, null, null);
            } catch (Exception exception) {
                // log the exception
                log_db.error("Exception processing CatalogManager request", exception);
            } finally {
                RemoveVar(REQUESTINTERNAL);
            }

            // restore the saved variable stack
            getManager().variables = saveme;

            // if the result of the command was that the operation was
            // successfull, restore certain data so it can be accessed by the
            // user
            if (result) {
                // restore variables returned by this call
                getManager().addInputVariables(out, true);

                // restore the complex error from the operation so we can
                // find out if a user defined error was thrown and what that
                // error was
                getManager().setComplexError(getManager().getComplexError());
            }
        }
        return result;
    }

    /**
     * This is the native interface to the tree manager.
     * 
     * @param lin argument list to pass to the Tree manager engine
     * @return true if the call could be serviced using the arguments given.
     */
    @Override
    public final boolean TreeManager(final FTValList lin) {
        return TreeManager(lin, null);
    }

    /**
     * This is the native interface to the tree manager.
     * 
     * @param lin argument list to pass to the Tree manager engine
     * @param oBatchContext the batching context to hold the command until
     *            commit
     * @return true if the call could be serviced using the arguments given.
     */
    @Override
    public final boolean TreeManager(final FTValList lin, final Object oBatchContext) {
        // indicate we have not been able to get a proper response from the
        // TreeManager
        boolean result = false;

        if (oBatchContext != null) {
            try {
                // type cast the object as a BatchCommands object
                BatchCommands bc = (BatchCommands) oBatchContext;

                // validate the command and queue it in the batch
                int n = bc.validateAndQueue(lin);

                // return a proper error code, indicating whether the command was
                // built properly
                if (n == 1) {
                    // indicate the command was queued
                    result = true;
                } else {
                    // indicate there was an error
                    SetErrno(n);
                }
            } catch (ClassCastException cce) {
                SetErrno(ftErrors.classCast); // Batch context object was not a recognized
                // object
            }
        } else {
            // get a local copy of the environment variables so they can be
            // restored

            KeyLengthOrderedMap saveme = getManager().variables;

            // prepare the content server engine to be used in shared mode; if a
            // variable list is passed in, configure
            // it properly
            if (lin != null) {
                prepCSforShare(lin);
            }

            // create a list to hold the variables that can return from this
            // TreeManager call
            final FTValList out = new FTValList();

            try {
                // attempt to process the page
                result = getManager().runManager(1, out, lin != null, null, null);
            } catch (Exception exception) {
                // log the exception
                log_db.error("Exception processing TreeManager request", exception);
            }

            // restore the saved variable stack
            getManager().variables = saveme;

            // if the result of the command was that the operation was
            // successfull, restore certain data so it can be accessed by the
            // user
            if (result) {
                // restore variables returned by this call
                getManager().addInputVariables(out, true);

                // restore the complex error from the operation so we can
                // find out if a user defined error was thrown and what that
                // error was
                getManager().setComplexError(getManager().getComplexError());
            }
        }
        return result;
    }

    /**
     * This is the native interface that will allow a bean to run another
     * element with arguments
     * 
     * @param elementname name of the element to call
     * @param lin arguments to pass to the element
     * @return true if the application is able to process the request
     */
    @Override
    public final boolean CallElement(final String elementname, final FTValList lin) {
        ContentServer oContentServer;
        boolean result;

        // if this is a Content Server or Servlet based application
        if ((oContentServer = getContentServer()) != null) {
            // attempt to process the page
            result = oContentServer.processElement(elementname, lin);
        } else {
            result = false;
        }

        // treat the element not found error as a failure
        if (GetErrno() == -12) {
            result = false;
        }

        return result;
    }

    /**
     * This method will allow the current environment to change its connection
     * settings.
     * 
     * @param name name of the ini file(s) to load, separated by ';' signs.
     * @return boolean value telling whether or not this call was successful
     */
    @Override
    public final boolean LoadProperty(final String name) {
        // indicate if this function was successful or not
        if (!getManager().newConnectionInfo(name)) {
            getManager().setError(ftErrors.badparams);
            return false;
        } else {
            // A successful load clears errno, so any error pending before this call is lost.
            getManager().clearError();
            return true;
        }
    }

    /**
     * This method will restore the previous database connection information so
     * the previous database is back in place.
     * 
     * @param bClose determines whether or not to close the database which will
     *            be replaced
     * @return boolean value telling whether or not the original connection was
     *         restored
     */
    @Override
    public final boolean RestoreProperty(final boolean bClose) {
        // indicate if this function was successful or not
        if (!getManager().restoreOriginalConnection(bClose)) {
            getManager().setError(-4);
            return false;
        } else {
            // A successful restore clears errno, so an error set by the lookup in GetProperty does
            // not survive it.
            getManager().clearError();
            return true;
        }
    }

    /**
     * This method will retrieve the named cookie if it exists from the current
     * HTTP request
     * 
     * @param sName name of the cookie
     * @return String cookie value, or null if not defined in current HTTP
     *         request
     */
    @Override
    public final String getCookie(String sName) {
        return m_oIFTRequest.cookieValue(sName);
    }

    /**
     * This method will create a Cookie name/value pair
     * 
     * @param name String name of cookie
     * @param value String value of cookie
     * @param timeout define the timeout length
     * @param url Defines URL matching pattern
     * @param domain String
     * @param bSecure whether this is a secure cookie or not
     * @return boolean value telling whether this was done successfully.
     */
    @Override
    public final boolean SetCookie(final String name,
                                   final String value,
                                   final int timeout,
                                   String url,
                                   final String domain,
                                   final boolean bSecure) {
        // arg 4 should contain a value for the 'path', if its not specified,
        // set it to '/' to make sure the cookie is not limited to just
        // the current application
        if (!ftUtil.goodString(url))
            url = "/";

        return getManager().setCookie(name, value, timeout, url, domain, bSecure);
    }

    /**
     * Implementation method for mailing; this is specific to the App Logic
     * layer.
     * 
     * @param to
     * @param subject
     * @param body
     * @return true if mail was sent
     */
    @Override
    public final boolean SendMail(final String to, final String subject, final String body) {
        return SendMail(to, subject, body, null, null, null, null);
    }

    /**
     * Implementation method for mailing; this is specific to the App Logic
     * layer.
     * 
     * @param to String
     * @param subject String
     * @param body String
     * @param replyto String
     * @param contenttype String
     * @return boolean value telling whether or not the mail was sent
     */
    @Override
    public final boolean SendMail(final String to,
                                  final String subject,
                                  final String body,
                                  final String replyto,
                                  final String contenttype) {
        return SendMail(to, subject, body, replyto, contenttype, null, null);
    }

    /**
     * Implementation method for mailing; this is specific to the App Logic
     * layer.
     * 
     * @param to String
     * @param subject String
     * @param body String
     * @param replyto String
     * @param contenttype String
     * @param charset String
     * @param attachments list of attachments
     * @return boolean value telling whether or not the mail was sent
     */
    @Override
    public final boolean SendMail(final String to,
                                  String subject,
                                  String body,
                                  final String replyto,
                                  final String contenttype,
                                  final String charset,
                                  final FTValList attachments) {
        // indicate if this function was successful or not
        boolean bad = false;

        // clear the current error state
        getManager().clearError();

        // we must ensure that the body or the subject is good..we can have one
        // and not the other
        if (!ftUtil.goodString(subject) && !ftUtil.goodString(body)) {
            bad = true;
        }
        if (!ftUtil.goodString(body) && !ftUtil.goodString(subject)) {
            bad = true;
        }

        // if the input is bad,.. say so
        if (bad) {
            // indicate bad input has been encountered
            getManager().setError(ftErrors.badparams);

            // indicate no mail was sent
            return false;
        }

        // Both strings are passed through ftUtil.safeString after the check, so one of them may
        // legitimately be empty.
        subject = ftUtil.safeString(subject);
        body = ftUtil.safeString(body);
        try {
            // A new event engine is obtained for every message sent. Any exception from creating
            // it or sending is logged and reported as -202.
            IFEventEngine ee = m_oIFTRequest.CreateEventEngine(getManager());
            return ee.sendmail(to, subject, body, replyto, contenttype, charset, attachments);
        } catch (Exception exception) {
            log_generic.error("Exception attempting to send email to " + to, exception);
            getManager().setError(ftErrors.emailexception);
            return false;
        }
    }

    /**
     * This method will tell the caller if they are a member of the group list
     * defined in the grouplist variable.
     * 
     * @param grouplist Comma separated list of strings containing the group
     *            names to test against
     * @return boolean value indicating if they are or not
     */
    @Override
    public final boolean UserIsMember(final String grouplist) {
        // only proceed if a valid list of groups was provided
        if (ftUtil.goodString(grouplist)) {
            // An empty group list is answered with false without asking the access engine.
            return getManager().getAccEngine().memberOf(grouplist);
        } else {
            return false;
        }
    }

    /**
     * This method will write a server log information message
     * 
     * @param msg String to write to the log
     */
    @Override
    public final void LogMsg(String msg) {
        // the message is followed by [element#pagename]
        final StringBuilder b = new StringBuilder(msg);

        ContentServer oContentServer = null;
        b.append("[");
        if ((oContentServer = getContentServer()) != null) {
            // The message takes the form msg[element#pagename], for example "saved[MyElem#Home]".
            // The element part and the "#" appear only under ContentServer.
            b.append(oContentServer.getBuiltIn("CS.elementname", null)).append("#");
        }

        b.append(getManager().param("pagename"));
        b.append("]");

        // log the message
        log_generic.info(b.toString());
    }

    /**
     * This method will translate the contents of an FTValList into two
     * collections
     * 
     * @param valList the list to retrieve the values from
     * @param vNames collection to store the names
     * @param vValues collection to store the string values
     */
    private final void ValListToVectors(FTValList valList, Collection vNames, Collection vValues) {
        // Names and values are appended in step, so index i of vNames matches index i of vValues.
        // A null list adds nothing.
        if (valList != null) {
            Enumeration eKeys = valList.keys();
            String sKeyName;
            while (eKeys.hasMoreElements()) {
                sKeyName = (String) eKeys.nextElement();
                vNames.add(sKeyName);
                vValues.add(valList.getValString(sKeyName));
            }
        }
    }

    /**
     * This method will return the current Search Engine given the search engine
     * name and the charset. This procedure will return NULL if not properly set
     * up.
     * 
     * @param sEngine String name of the engine class
     * @param sCharset String name of the charset to use
     * @param sbError StringBuffer containing the error message if initialization
     *            was unsuccessful
     * @return ISearchEngine search engine being used
     */
    @Override
    public final ISearchEngine GetSearchEngine(String sEngine, final String sCharset, final StringBuffer sbError) {
        // if we didn't have an engine passed in, get the default search engine
        // for this application
        if (!ftUtil.goodString(sEngine)) {
            // Without an engine name, the one named by the cs.searchengine property is used.
            sEngine = getManager().getProperty("cs.searchengine");
        }

        // get the ISearchEngine object to work with
        ISearchEngine eng = SearchFactory.getSearchEngine(getManager(), sEngine);

        // ensure we were able to retrieve an ISearchEngine
        if (eng != null) {
            // ensure the engine is properly configured
            int nRC = eng.checkLoadOk();

            // if the engine didn't pass a check or was properly loaded,
            // return an error
            if (nRC != 1) {
                // Engines report 1 for success. Any other code becomes the errno, the engine's
                // message is appended to sbError, and null is returned. sbError must not be null.
                getManager().setError(nRC);
                sbError.append(eng.getLastError());
                eng = null;
            } else {
                // set the character set to use on the search engine
                nRC = eng.setCharSet(sCharset);

                // ensure we were able to configure the engine according to the
                // character set specified
                if (nRC != 1) {
                    getManager().setError(nRC);
                    sbError.append(eng.getLastError());
                    eng = null;
                }
            }
        } else {
            // we were not able to properly locate the search engine based on
            // the data provided, indicate this through the error message
            getManager().setError(ftErrors.unknownsearchengine);
            sbError.append("Search engine name is missing or invalid.");

            // specify the engine name we attempted to use to locate the class
            sbError.append("Search Engine name=" + sEngine + ".");
        }
        return eng;
    }

    /**
     * This method will return the available search engines
     * 
     * @return list of all the engine names
     */
    @Override
    public final String GetSearchEngineList() {
        return SearchFactory.getSearchEngineList(getManager());
    }

    /**
     * This is a method for creating an Index
     * 
     * @param sIndex Name of the index to create
     * @param vlFieldArguments field arguments for the index
     * @param sEngine Name of the search engine to use
     * @param sCharset Name of the character set to use
     * @return boolean value telling whether this was successful or not
     */
    @Override
    public final boolean IndexCreate(String sIndex,
                                     FTValList vlFieldArguments,
                                     String sEngine,
                                     String sCharset,
                                     StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexCreate");

        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();

        // Each search index method clears both errno and sbError, so only this call's failure is
        // reported.
        sbError.setLength(0);

        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            // convert the parameterlist to two vectors..
            final Vector vFieldNames = new Vector();
            final Vector vFieldValues = new Vector();
            ValListToVectors(vlFieldArguments, vFieldNames, vFieldValues);
            final int nRC = eng.createIndex(sIndex, vFieldNames, vFieldValues);
            if (nRC != 1) {
                getManager().setError(nRC);
                sbError.append(eng.getLastError());
            } else {
                // indicate the operation was successful
                bRC = true;
            }
        }
        return bRC;
    }

    /**
     * This is a method for deleting indicies
     * 
     * @param sIndex Name of the index to delete
     * @param sEngine Name of the search engine to use
     * @param sCharset Name of the character set to use
     * @return boolean value telling whether this was successful or not
     */
    @Override
    public final boolean IndexDestroy(String sIndex, String sEngine, String sCharset, StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexDestroy");

        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);
        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            final int nRC = eng.deleteIndex(sIndex);
            if (nRC != 1) {
                getManager().setError(nRC);
                sbError.append(eng.getLastError());
            } else {
                bRC = true;
            }
        }
        return bRC;
    }

    /**
     * This method will check to see if an index exists given the index name
     * 
     * @param sIndex Name of the index to check
     * @param sEngine Name of the search engine to use
     * @param sCharset Name of the character set to use
     * @return boolean value telling whether the index exists
     */
    @Override
    public final boolean IndexExists(String sIndex, String sEngine, String sCharset, StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexExists");

        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);
        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            bRC = eng.indexExists(sIndex);
            if (!bRC) {
                // A missing index is both the false result and errno -812, with a message in
                // sbError.
                getManager().setError(ftErrors.searchNoIndex);
                sbError.append("Index does not exist.");
            }
        }
        return bRC;
    }

    /**
     * This is a helper method for IndexAdd and IndexReplace Implementation
     * 
     * @param sIndex Index to use
     * @param sEntryName Entry name to use
     * @param sEntryDetail Details of entry
     * @param sWordList words stored for searching
     * @param sWordListDelimiters How the wordlist is delimited
     * @param sFileList Files to store with the category
     * @param sDate Date of the information to write
     * @param bReplace Whether this is an add or replace
     * @param vlTextArguments List of text arugments
     * @param vlFileArguments List of file arguments
     * @param vlDateArguments List of date arguments
     * @param sEngine String name of the engine to use
     * @param sCharset String name of the charset to use
     * @return boolean value indicating success
     */
    private final boolean IndexAddReplace(final String sIndex,
                                          final String sEntryName,
                                          final String sEntryDetail,
                                          final String sWordList,
                                          final String sWordListDelimiters,
                                          final String sFileList,
                                          final String sDate,
                                          final boolean bReplace,
                                          final FTValList vlTextArguments,
                                          final FTValList vlFileArguments,
                                          final FTValList vlDateArguments,
                                          final String sEngine,
                                          final String sCharset,
                                          StringBuffer sbError) {
        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);

        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            // An entry name is required. Without one the engine is not called and errno is -106.
            if (ftUtil.goodString(sEntryName)) {
                // retrieve the text arguments to send to the search engine
                final Vector vTextArgNames = new Vector();
                final Vector vTextArgValues = new Vector();
                ValListToVectors(vlTextArguments, vTextArgNames, vTextArgValues);

                // retrieve the file arguments to send to the search engine
                final Vector vFileArgNames = new Vector();
                final Vector vFileArgValues = new Vector();
                ValListToVectors(vlFileArguments, vFileArgNames, vFileArgValues);

                // retrieve the date arguments to send to the search engine
                final Vector vDateArgNames = new Vector();
                final Vector vDateArgValues = new Vector();
                ValListToVectors(vlDateArguments, vDateArgNames, vDateArgValues);
                final int nRC = eng.addIndexEntry(sIndex,
                                                  sEntryName,
                                                  sEntryDetail,
                                                  sWordList,
                                                  sWordListDelimiters,
                                                  sFileList,
                                                  sDate,
                                                  bReplace,
                                                  vTextArgNames,
                                                  vTextArgValues,
                                                  vFileArgNames,
                                                  vFileArgValues,
                                                  vDateArgNames,
                                                  vDateArgValues);
                if (nRC != 1) {
                    getManager().setError(nRC);
                    sbError.append(eng.getLastError());
                } else {
                    bRC = true;
                }
            } else {
                getManager().setError(ftErrors.badparams);
            }
        }
        return bRC;
    }

    /**
     * This is a method for adding index entries to a category given the
     * data requested
     * 
     * @param sIndex Index to use
     * @param sEntryName Entry name to use
     * @param sEntryDetail Details of entry
     * @param sWordList words stored for searching
     * @param sWordListDelimiters How the wordlist is delimited
     * @param sFileList Files to store with the category
     * @param sDate Date of the information to write
     * @param vlTextArguments List of text arugments
     * @param vlFileArguments List of file arguments
     * @param vlDateArguments List of date arguments
     * @param sEngine String name of the engine to use
     * @param sCharset String name of the charset to use
     * @return boolean value indicating success
     */
    @Override
    public final boolean IndexAdd(String sIndex,
                                  String sEntryName,
                                  String sEntryDetail,
                                  String sWordList,
                                  String sWordListDelimiters,
                                  String sFileList,
                                  String sDate,
                                  FTValList vlTextArguments,
                                  FTValList vlFileArguments,
                                  FTValList vlDateArguments,
                                  String sEngine,
                                  String sCharset,
                                  StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexAdd");
        return IndexAddReplace(sIndex,
                               sEntryName,
                               sEntryDetail,
                               sWordList,
                               sWordListDelimiters,
                               sFileList,
                               sDate,
                               false,
                               vlTextArguments,
                               vlFileArguments,
                               vlDateArguments,
                               sEngine,
                               sCharset,
                               sbError);
    }

    /**
     * This is a method for replacing index entries to a category given the
     * data requested
     * 
     * @param sIndex Index to use
     * @param sEntryName Entry name to use
     * @param sEntryDetail Details of entry
     * @param sWordList words stored for searching
     * @param sWordListDelimiters How the wordlist is delimited
     * @param sFileList Files to store with the category
     * @param sDate Date of the information to write
     * @param vlTextArguments List of text arugments
     * @param vlFileArguments List of file arguments
     * @param vlDateArguments List of date arguments
     * @param sEngine String name of the engine to use
     * @param sCharset String name of the charset to use
     * @return boolean value indicating success
     */
    @Override
    public final boolean IndexReplace(String sIndex,
                                      String sEntryName,
                                      String sEntryDetail,
                                      String sWordList,
                                      String sWordListDelimiters,
                                      String sFileList,
                                      String sDate,
                                      FTValList vlTextArguments,
                                      FTValList vlFileArguments,
                                      FTValList vlDateArguments,
                                      String sEngine,
                                      String sCharset,
                                      StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexReplace");
        return IndexAddReplace(sIndex,
                               sEntryName,
                               sEntryDetail,
                               sWordList,
                               sWordListDelimiters,
                               sFileList,
                               sDate,
                               true,
                               vlTextArguments,
                               vlFileArguments,
                               vlDateArguments,
                               sEngine,
                               sCharset,
                               sbError);
    }

    /**
     * This is a method for deleting index entries from a category given the
     * data requested
     * 
     * @param sIndex Name of the index to drop the entry from
     * @param sEntryName Entry name to remove
     * @param sEngine Name of the engine to use
     * @param sCharset Name of the charset to use
     * @param sbError Buffer containing the error messages
     * @return boolean value indicating success
     */
    @Override
    public final boolean IndexRemove(String sIndex, String sEntryName, String sEngine, String sCharset, StringBuffer sbError) {
        log_generic.info("Call to deprecated ICS command IndexRemove");

        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);

        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            if (ftUtil.goodString(sEntryName)) {
                final int nRC = eng.removeIndexEntry(sIndex, sEntryName);
                if (nRC != 1) {
                    getManager().setError(nRC);
                    sbError.append(eng.getLastError());
                } else {
                    bRC = true;
                }
            } else {
                getManager().setError(ftErrors.badparams);
            }
        }
        return bRC;
    }

    /**
     * This method will convert a ContentServer date format to the native search
     * engine date format
     * 
     * @param sDate the string formatted as a date/time
     * @param sbOut Buffer to put the information in
     * @param sEngine Name of the engine to use
     * @param sCharset Name of the charset to use
     * @param sbError Buffer containing the error messages
     * @return boolean value indicating success
     */
    @Override
    public final boolean SearchDateToNative(String sDate, StringBuffer sbOut, String sEngine, String sCharset,
            StringBuffer sbError) {
        boolean bRC = false;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);
        sbOut.setLength(0);

        ISearchEngine eng = GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            if (ftUtil.goodString(sDate)) {
                String sResult = eng.dateToNativeFormat(sDate);
                // An empty conversion result counts as an invalid date (-813). An empty input date
                // is reported as -106 instead.
                if (ftUtil.goodString(sResult)) {
                    sbOut.append(sResult);
                    bRC = true;
                } else {
                    getManager().setError(ftErrors.badDate);
                    sbError.append("Invalid date format. ");
                }
            } else {
                getManager().setError(ftErrors.badparams);
            }
        }
        return bRC;
    }

    /**
     * This method allows access to searching the specified engine for data
     * matching a criteria
     * 
     * @param sIndex name of index/category to search
     * @param sWhat String representing the search string
     * @param sRelevence String representing the relevence arguments
     * @param sQueryParser String representing the query parser keyword
     * @param nMaxResults Cap the maximum number of results enumerated
     * @param vlAdditionalIndexes ParameterList containing the additional indexes
     *            to search
     * @param sList String containing the list name
     * @param sEngine name of engine to use ... if no engine name is entered, it will use the
     *            engine that is defined by the environment
     * @param sCharset String containing the character set to use for the search
     * @param sbError The error message that is returned
     * @return IList of the search results, or null
     */
    @Override
    public final IList Search(String sIndex,
                              String sWhat,
                              String sRelevence,
                              String sQueryParser,
                              int nMaxResults,
                              FTValList vlAdditionalIndexes,
                              String sList,
                              String sEngine,
                              String sCharset,
                              StringBuffer sbError) {
        IList ilRC = null;

        // ensure we have a clean error state on this object
        getManager().clearError();
        sbError.setLength(0);

        // get a 'safe' listname
        sList = SafeList(sList);

        // retrieve the specified engine
        FTSearchEngine eng = (FTSearchEngine) GetSearchEngine(sEngine, sCharset, sbError);
        if (eng != null) {
            if (ftUtil.goodString(sWhat)) {
                // retrieve the additional index arguments to send to the search
                // engine
                final Vector vIndexNames = new Vector();
                final Vector vIndexValues = new Vector();
                ValListToVectors(vlAdditionalIndexes, vIndexNames, vIndexValues);
                // The cache key joins engine name, search text, index and result cap with runs of
                // one to five dashes. Optional parts are omitted when empty, and "--" precedes
                // each additional index value. For example, engine "E", text "cat", index "idx",
                // cap 10, no parser and no relevance give "E-cat--idx---10".
                StringBuilder sb = new StringBuilder();
                sb.append(eng.getName());
                sb.append('-');
                sb.append(sWhat);
                if (ftUtil.goodString(sIndex)) {
                    sb.append("--");
                    sb.append(sIndex);
                }
                sb.append("---");
                sb.append(nMaxResults);
                if (ftUtil.goodString(sQueryParser)) {
                    sb.append("----");
                    sb.append(sQueryParser);
                }
                if (ftUtil.goodString(sRelevence)) {
                    sb.append("-----");
                    sb.append(sRelevence);
                }

                for (int ni = 0; ni < vIndexValues.size(); ni++) {
                    String sTemp = (String) vIndexValues.elementAt(ni);
                    if (ftUtil.goodString(sTemp)) {
                        sb.append("--");
                        sb.append(sTemp);

                    }
                }

                String sKey = sb.toString();
                // A result cached under the same key is reused without running the search again.
                // It is still registered under the requested list name.
                FSearchSet fss = (FSearchSet) eng.cachedFRS(sKey);
                if (fss != null) {
                    getManager().addQuery(sList, fss, eng, nMaxResults, sKey);
                    if (fss.getRowCount() < 1) {
                        getManager().setError(ftErrors.norows);
                        sbError.append("No rows found matching input.");
                    } else {
                        ilRC = GetTheQuery(sList, sbError);
                    }
                } else {
                    // if we were given a max result cap, ensure that we set the
                    // maximum number of results the search engine should allow
                    if (nMaxResults != 0) {
                        eng.setMaxResults(nMaxResults);
                    }

                    // process the search request
                    fss = eng.search(sIndex, vIndexNames, vIndexValues, sWhat, sRelevence, sQueryParser);

                    if (fss == null) {
                        getManager().setError(ftErrors.searchFailed);
                        sbError.append(eng.getLastError());
                    } else {
                        int errcode = eng.getLastErrorCode();
                        // A result carrying warning -824 is not cached. The code is recorded in
                        // the asyncSearchWarnno variable instead, so the next identical search
                        // runs again.
                        if (errcode == ftErrors.searchNotUpToDateDueToIndexing) {
                            // record the warning in a variable instead of caching the result
                            getManager().addNewVariable("asyncSearchWarnno", new Integer(errcode));
                        } else {
                            eng.saveFRS(sKey, fss);
                        }

                        // add the query...if no rows were returned, indicate
                        // no results
                        getManager().addQuery(sList, fss, eng, nMaxResults, sKey);
                        if (fss.getRowCount() < 1) {
                            getManager().setError(ftErrors.norows);
                            sbError.append("No rows found matching input.");
                        } else {
                            ilRC = GetTheQuery(sList, sbError);
                        }
                    }
                }
            } else {
                getManager().setError(ftErrors.badparams);
            }
        }
        return ilRC;
    }

    /**
     * This method will return the revision tracking information for the provided
     * table, and register it to sListName
     * 
     * @param sTable table which to return information on
     * @param sListName string to register in, can be null
     * @return IList representing query set
     */
    @Override
    public final IList RTInfo(final String sTable, final String sListName) {
        IList rtinfo = null;
        ClearErrno();
        rtinfo = getManager().RTInfo(sTable);

        // The revision info is registered even when it is null. RegisterList then removes any list
        // already under that name.
        RegisterList(SafeList(sListName), rtinfo);

        return rtinfo;
    }

    /**
     * This method will get the revision tracking History information from the
     * provided table for the requested rows and place the results into the
     * specified IList
     * 
     * @param sTable table which to return information on
     * @param sAsset The element ID for which to retrieve data
     * @param sVersion The version(s) for which to retrieve data
     * @param sLocker The locker for which to retrieve data
     * @param sCreator The creator for which to retrieve data
     * @param sAnnotation The annotation of interest
     * @param sListName The IList in which to place the resulting query
     * @return IList representing query set
     */
    @Override
    public final IList RTHistory(final String sTable,
                                 final String sAsset,
                                 final String sVersion,
                                 final String sLocker,
                                 final String sCreator,
                                 final String sAnnotation,
                                 final String sListName) {
        IList ilRC = null;
        ClearErrno();
        String sListName_local = SafeList(sListName);
        FTValList queryParams = new FTValList();
        // Only non-empty filters are passed to the history query. No filters at all asks for the
        // whole history of the table.
        if (ftUtil.goodString(sAsset)) {
            queryParams.setValString("asset", sAsset);
        }
        if (ftUtil.goodString(sVersion)) {
            queryParams.setValString("version", sVersion);
        }
        if (ftUtil.goodString(sLocker)) {
            queryParams.setValString("locker", sLocker);
        }
        if (ftUtil.goodString(sCreator)) {
            queryParams.setValString("creator", sCreator);
        }
        if (ftUtil.goodString(sAnnotation)) {
            queryParams.setValString("annotation", sAnnotation);
        }
        getManager().History(sTable, sListName_local, queryParams);
        // The history call reports failure only through errno. A negative value means no list is
        // looked up.
        if (GetErrno() >= 0) {
            ilRC = GetTheQuery(sListName_local, new StringBuffer());
        }
        return ilRC;
    }

    /**
     * This method will lock a specific record so that it can be modified.
     * 
     * @param sTable table which to return information on
     * @param sAsset The element ID which is to be locked
     * @return int return code
     */
    @Override
    public final int RTLock(final String sTable, final String sAsset) {
        ClearErrno();
        getManager().Lock(sTable, sAsset);
        // Each revision tracking call clears errno first. The returned code is therefore exactly
        // the errno left by this operation.
        return GetErrno();
    }

    /**
     * This method will commit a given record
     * 
     * @param sTable The Table to pull the information from
     * @param sAsset The element ID which defines the record to commit
     * @param sAnnotation
     * @param bKeepLocked whether to keep the record locked after it has been
     *            committed
     * @return int return code
     */
    @Override
    public final int RTCommit(final String sTable,
                              final String sAsset,
                              final String sAnnotation,
                              final boolean bKeepLocked) {
        ClearErrno();
        getManager().Commit(sTable, sAsset, sAnnotation, bKeepLocked);
        return GetErrno();
    }

    /**
     * This method will remove an existing lock from a record
     * 
     * @param sTable table which to return information on
     * @param sAsset The element ID of the record
     * @return int return code
     */
    @Override
    public final int RTRelease(final String sTable, final String sAsset) {
        ClearErrno();
        getManager().Release(sTable, sAsset);
        return GetErrno();
    }

    /**
     * This method will retrieve a previously committed revision using an
     * integer version value
     * 
     * @param strTableName The Table to pull the information from
     * @param strAsset The element ID which should be returned
     * @param nVersion The version to get
     * @param listName listname to give this list
     * @return IList containing the retrieved revision. May be null.
     */
    @Override
    public final IList RTRetrieveRevision(final String strTableName,
                                          final String strAsset,
                                          final int nVersion,
                                          final String listName) {
        return RTRetrieveRevision(strTableName, strAsset, Integer.toString(nVersion), listName);
    }

    /**
     * This method will retrieve a previously committed revision
     * 
     * @param strTableName The Table to pull the information from
     * @param strAsset The element ID which should be returned
     * @param strVersion The version to get
     * @param listName listname to give this list
     * @return IList containing the retrieved revision. May be null.
     */
    @Override
    public final IList RTRetrieveRevision(final String strTableName,
                                          final String strAsset,
                                          final String strVersion,
                                          final String listName) {
        ClearErrno();
        String listName_local = SafeList(listName);
        getManager().RetrieveRevision(strTableName, strAsset, strVersion, listName_local);
        // The list is fetched even if the retrieval failed. In that case GetTheQuery returns null
        // and may set -4.
        return GetTheQuery(listName_local, new StringBuffer());
    }

    /**
     * Roll the record back to the version number specified
     * 
     * @param sTable table which to return information on
     * @param sAsset The id value of the tagged record
     * @param nVersion version number this object is to rollback to
     * @return int result code
     */
    @Override
    public final int RTRollback(final String sTable, final String sAsset, final int nVersion) {
        return RTRollback(sTable, sAsset, Integer.toString(nVersion));
    }

    /**
     * Roll the record back to the version number specified with a string
     * 
     * @param sTable table which to return information on
     * @param sAsset The element id value of the tagged record
     * @param strVersion version number to rollback to
     * @return int result code
     */
    @Override
    public final int RTRollback(final String sTable, final String sAsset, final String strVersion) {
        ClearErrno();
        getManager().Rollback(sTable, sAsset, strVersion);
        return GetErrno();
    }

    /**
     * Tell the rev track engine to start tracking a given table
     * 
     * @param sTable table which to return information on
     * @param sStorage target blob locator
     * @param nVersions number of revisions for this table
     * @return int error code
     */
    @Override
    public final int RTTrackTable(String sTable, String sStorage, int nVersions) {
        ClearErrno();
        getManager().TrackTable(sTable, nVersions, sStorage);
        return GetErrno();
    }

    /**
     * Tell a rev track engine to stop tracking a particular table
     * 
     * @param sTable table which to return information on
     * @return int error code
     */
    @Override
    public final int RTUntrackTable(String sTable) {
        ClearErrno();
        getManager().UnTrackTable(sTable);
        return GetErrno();
    }

    /**
     * Unlock a record
     * 
     * @param sTable
     * @param sAsset The exact record to unlock
     * @return int error code
     */
    @Override
    public final int RTUnlockRecord(String sTable, String sAsset) {
        ClearErrno();
        getManager().UnlockRecord(sTable, sAsset);
        return GetErrno();
    }

    /**
     * Delete a revision of a record
     */
    @Override
    public final int RTDeleteRevision(final String sTable, final String sAsset, final int nVersion) {
        ClearErrno();
        getManager().DeleteRevision(sTable, sAsset, Integer.toString(nVersion));
        return GetErrno();
    }

    /**
     * Modify the number of versions to save
     */
    @Override
    public final int RTSetVersions(final String sTable, final int nVersions) {
        ClearErrno();
        getManager().SetVersions(sTable, nVersions);
        return GetErrno();
    }

    /**
     * Mirror the query result sets for the items specified with the Vector.
     * 
     * @param vFTMirrorCatalog query result lists to send
     * @param sTarget the base URL to send the information to, include session ID
     *            information. {ex:
     *            sTarget=http://server.example:8080/servlets/ContentServer;jsessionid=EXAMPLE}
     * @param sUsername the username associated with the command to catalog
     *            manager
     * @param sPassword the password associated with the command to catalog
     *            manager
     * @param sCGIPrefix the prefix to attach to the variables for interpretation
     *            by the remote system; can be null
     * @param sTargetIniFile the name of the ini file to use for connection
     *            information
     * @param nPort the port to connect to
     * @param bUseProxy whether to use a proxy for the connection
     * @param bUseHTTPS use HTTPS for the request to the target
     * @param nHTTPVersion
     * @param sbOutput where to store the contents of the socket stream from the
     *            target server; can be null to have this information be ignored
     * @return 0 on success, otherwise the error code
     */
    @Override
    public final int Mirror(final Vector vFTMirrorCatalog,
                            final String sTarget,
                            final String sUsername,
                            final String sPassword,
                            final String sCGIPrefix,
                            final String sTargetIniFile,
                            final int nPort,
                            final boolean bUseProxy,
                            final boolean bUseHTTPS,
                            final int nHTTPVersion,
                            final StringBuffer sbOutput) {
        // This fills in null for all four proxy settings and continues down the overload chain.
        return Mirror(vFTMirrorCatalog,
                      sTarget,
                      sUsername,
                      sPassword,
                      sCGIPrefix,
                      sTargetIniFile,
                      nPort,
                      bUseProxy,
                      null,
                      null,
                      null,
                      null,
                      bUseHTTPS,
                      nHTTPVersion,
                      sbOutput);
    }

    /**
     * Mirror the query result sets for the items specified with the Vector.
     * 
     * @param vFTMirrorCatalog query result lists to send
     * @param sTarget the base URL to send the information to, include session ID
     *            information. {ex:
     *            sTarget=http://server.example:8080/servlets/ContentServer;jsessionid=EXAMPLE}
     * @param sUsername the username associated with the command to catalog
     *            manager
     * @param sPassword the password associated with the command to catalog
     *            manager
     * @param sCGIPrefix the prefix to attach to the variables for interpretation
     *            by the remote system; can be null
     * @param sTargetIniFile the name of the ini file to use for connection
     *            information
     * @param nPort the port to connect to
     * @param bUseProxy whether to use a proxy for the connection
     * @param proxyserver
     * @param proxyport
     * @param proxyuser
     * @param proxypassword
     * @param bUseHTTPS use HTTPS for the request to the target
     * @param nHTTPVersion
     * @param sbOutput where to store the contents of the socket stream from the
     *            target server; can be null to have this information be ignored
     * @return 0 on success, otherwise the error code
     */
    @Override
    public final int Mirror(final Vector vFTMirrorCatalog,
                            final String sTarget,
                            final String sUsername,
                            final String sPassword,
                            final String sCGIPrefix,
                            final String sTargetIniFile,
                            final int nPort,
                            final boolean bUseProxy,
                            String proxyserver,
                            String proxyport,
                            String proxyuser,
                            String proxypassword,
                            final boolean bUseHTTPS,
                            final int nHTTPVersion,
                            final StringBuffer sbOutput) {
        // The table name list is null here, so only the result sets are mirrored.
        return Mirror(vFTMirrorCatalog,
                      null,
                      sTarget,
                      sUsername,
                      sPassword,
                      sCGIPrefix,
                      sTargetIniFile,
                      nPort,
                      bUseProxy,
                      proxyserver,
                      proxyport,
                      proxyuser,
                      proxypassword,
                      bUseHTTPS,
                      nHTTPVersion,
                      sbOutput);
    }

    /**
     * Mirror the query result-set for the item specified in the IList.
     * 
     * <p>
     * If the IList is an FSet, it is wrapped in a query bound to the table
     * tableToMirror before it is sent; otherwise it is sent as is.
     * </p>
     * 
     * @param list the result-set to push
     * @param sTarget the base URL to send the information to, include session ID
     *            information. {ex:
     *            sTarget=http://server.example:8080/servlets/ContentServer;jsessionid=EXAMPLE}
     * @param sUsername the username associated with the command to catalog
     *            manager
     * @param sPassword the password associated with the command to catalog
     *            manager
     * @param sCGIPrefix the prefix to attach to the variables for interpretation
     *            by the remote system; can be null
     * @param sTargetIniFile the name of the ini file to use for connection
     *            information
     * @param nPort the port to connect to
     * @param bUseProxy whether to use a proxy for the connection
     * @param proxyserver
     * @param proxyport
     * @param proxyuser
     * @param proxypassword
     * @param bUseHTTPS use HTTPS for the request to the target
     * @param nHTTPVersion
     * @param tableToMirror the name of the table used when the IList is an FSet
     * @param sbOutput where to store the contents of the socket stream from the
     *            target server; can be null to have this information be ignored
     * @return 0 on success, otherwise the error code
     */
    @Override
    public final int Mirror(final IList list,
                            final String sTarget,
                            final String sUsername,
                            final String sPassword,
                            final String sCGIPrefix,
                            final String sTargetIniFile,
                            final int nPort,
                            final boolean bUseProxy,
                            String proxyserver,
                            String proxyport,
                            String proxyuser,
                            String proxypassword,
                            final boolean bUseHTTPS,
                            final int nHTTPVersion,
                            final String tableToMirror,
                            final StringBuffer sbOutput) {

        final Vector<IList> sendMe = new Vector<IList>();

        // wrap an FSet in a query bound to the table, else send as is
        if (list instanceof FSet) {
            // A new CatalogEngine is built for this wrapping rather than the shared one returned
            // by getCatalogEngine.
            CatalogEngine cEngine = new CatalogEngine(getManager(), getManager().getAccEngine());
            FResultCacher dbt = cEngine.newTable(tableToMirror);
            Query queryToSend = new Query("copyOfMirrorRows", (FSet) list, dbt, -1, getManager(), "cacheKey");
            sendMe.add(queryToSend);
        } else {
            sendMe.add(list);
        }

        return Mirror(sendMe,
                      sTarget,
                      sUsername,
                      sPassword,
                      sCGIPrefix,
                      sTargetIniFile,
                      nPort,
                      bUseProxy,
                      proxyserver,
                      proxyport,
                      proxyuser,
                      proxypassword,
                      bUseHTTPS,
                      nHTTPVersion,
                      sbOutput);

    }

    /**
     * Mirror the query result-sets for the item specified in the Vector.
     * 
     * <p>
     * It is also possible to send table names to the target. These table names
     * are found in the Vector vTreeList.
     * </p>
     * 
     * @param vFTMirrorCatalog query result sets to mirror
     * @param vTreeList names of tables to mirror
     * @param sTarget the base URL to send the information to, include session ID
     *            information. {ex:
     *            sTarget=http://server.example:8080/servlets/ContentServer;jsessionid=EXAMPLE}
     * @param sUsername the username associated with the command to catalog
     *            manager
     * @param sPassword the password associated with the command to catalog
     *            manager
     * @param sCGIPrefix the prefix to attach to the variables for interpretation
     *            by the remote system; can be null
     * @param sTargetIniFile the name of the ini file to use for connection
     *            information
     * @param nPort the port to connect to
     * @param bUseProxy whether to use a proxy for the connection
     * @param bUseHTTPS use HTTPS for the request to the target
     * @param nHTTPVersion
     * @param sbOutput where to store the contents of the socket stream from the
     *            target server; can be null to have this information be ignored
     * @return 0 on success, otherwise the error code
     */
    @Override
    public final int Mirror(final Vector vFTMirrorCatalog,
                            final Vector vTreeList,
                            final String sTarget,
                            final String sUsername,
                            final String sPassword,
                            final String sCGIPrefix,
                            final String sTargetIniFile,
                            final int nPort,
                            final boolean bUseProxy,
                            final boolean bUseHTTPS,
                            final int nHTTPVersion,
                            final StringBuffer sbOutput) {
        return Mirror(vFTMirrorCatalog,
                      vTreeList,
                      sTarget,
                      sUsername,
                      sPassword,
                      sCGIPrefix,
                      sTargetIniFile,
                      nPort,
                      bUseProxy,
                      null, // proxyserver,
                      null, // proxyport,
                      null, // proxyuser,
                      null, // proxypassword,
                      bUseHTTPS,
                      nHTTPVersion,
                      sbOutput);
    }

    /**
     * Mirror the query result-sets for the item specified in the Vector.
     * 
     * <p>
     * It is also possible to send table names to the target. These table names
     * are found in the Vector vTreeList.
     * </p>
     * 
     * @param vFTMirrorCatalog query result sets to mirror
     * @param vTreeList names of tables to mirror
     * @param sTarget the base URL to send the information to, include session ID
     *            information. {ex:
     *            sTarget=http://server.example:8080/servlets/ContentServer;jsessionid=EXAMPLE}
     * @param sUsername the username associated with the command to catalog
     *            manager
     * @param sPassword the password associated with the command to catalog
     *            manager
     * @param sCGIPrefix the prefix to attach to the variables for interpretation
     *            by the remote system; can be null
     * @param sTargetIniFile the name of the ini file to use for connection
     *            information
     * @param nPort the port to connect to
     * @param bUseProxy whether to use a proxy for the connection
     * @param proxyserver
     * @param proxyport
     * @param proxyuser
     * @param proxypassword
     * @param bUseHTTPS use HTTPS for the request to the target
     * @param nHTTPVersion
     * @param sbOutput where to store the contents of the socket stream from the
     *            target server; can be null to have this information be ignored
     * @return 0 if there are no errors, otherwise the error code
     */
    @Override
    public final int Mirror(final Vector vFTMirrorCatalog,
                            final Vector vTreeList,
                            final String sTarget,
                            final String sUsername,
                            final String sPassword,
                            final String sCGIPrefix,
                            final String sTargetIniFile,
                            final int nPort,
                            final boolean bUseProxy,
                            String proxyserver,
                            String proxyport,
                            String proxyuser,
                            String proxypassword,
                            final boolean bUseHTTPS,
                            final int nHTTPVersion,
                            final StringBuffer sbOutput) {
        // indicate if this was successful
        boolean bRC = false;

        int nSize;

        // get the number of instructions that will be performed by this client
        if (vFTMirrorCatalog != null) {
            // Result sets and table names together count as work. With nothing to send, or with no
            // target, the call returns -106 without contacting the target.
            nSize = vFTMirrorCatalog.size();
        } else {
            nSize = 0;
        }
        if (vTreeList != null) {
            nSize += vTreeList.size();
        }

        int nRC;

        if (nSize > 0 && sTarget != null) {
            MirrorEngine me = new MirrorEngine(getManager(), getManager().getAccEngine());

            if (sbOutput != null) {
                // set up the output buffer
                me.setOutputBuffer(sbOutput);
            }

            try {
                // perform the mirroring operation
                bRC = me.mirrorRows(vFTMirrorCatalog,
                                    vTreeList,
                                    sTarget,
                                    sUsername,
                                    sPassword,
                                    sCGIPrefix,
                                    sTargetIniFile,
                                    nPort,
                                    bUseProxy,
                                    proxyserver,
                                    proxyport,
                                    proxyuser,
                                    proxypassword,
                                    bUseHTTPS,
                                    nHTTPVersion);
            } finally {
                // 0 means success. Otherwise the code is whatever errno the mirror engine left. If
                // mirrorRows throws, the exception reaches the caller and this value is not
                // returned.
                if (bRC) {
                    nRC = 0;
                } else {
                    nRC = GetErrno();
                }
            }
        } else {
            // indicate a problem with the input
            getManager().setError(ftErrors.badparams);
            nRC = ftErrors.badparams;
        }
        return nRC;
    }

    /**
     * This method will stream the String to the current stream context
     * 
     * @param text String containing the data in question
     */
    @Override
    public final void StreamText(String text) {
        m_oIFTRequest.StreamResult(text);
    }

    /**
     * This method will flush the current stream pipe
     */
    @Override
    public final void FlushStream() {
        m_oIFTRequest.FlushPipe();
    }

    /**
     * This method will stream the byte[] to the current stream context
     * 
     * @param b array of bytes to stream
     * @param offset the start offset in the data.
     * @param length the number of bytes to write.
     */
    @Override
    public final void StreamBinary(byte[] b, int offset, int length) {
        m_oIFTRequest.StreamResultBinary(b, offset, length);
    }

    /**
     * This method will append a line of text to the current HTTP header
     * collection
     * 
     * @param header String containing the header name
     * @param text String containing the value for that header
     */
    @Override
    public final void StreamHeader(String header, String text) {
        getManager().streamResultHeader(header, text);
    }

    /**
     * This will write through a string, which need not have a terminating CRLF.
     * 
     * @param msg string to write as bytes
     */
    @Override
    public final void StreamEvalBytes(String msg) {
        m_oIFTRequest.writeBytes(msg);
    }

    /**
     * This method will return a new instance of the tag associated with the name
     * passed to the method
     * 
     * @param sTag String value containing the tag name
     * @return Seed object or null if couldn't be created
     */
    @Override
    public final Seed NewSeedFromTagname(String sTag) {
        // indicate this is not a legal object to return
        Seed result = null;

        // locate the class to instantiate
        String sClass;
        if ((sClass = XMLEval.lookupClassName(sTag)) != null) {
            result = getManager().getSeed(sClass);
        }
        return result;
    }

    /**
     * This method will run the named tag with the given arguments
     * 
     * @param sTag tag to run
     * @param vIn parameter list to pass to the method
     */
    @Override
    public final String runTag(String sTag, FTValList vIn) {
        boolean bTimeDebug = log_time.isDebugEnabled();
        long startTime = bTimeDebug ? System.currentTimeMillis() : 0L;
        String result = null;
        try {
            // locate the class to instantiate
            String sClass = XMLEval.lookupClassName(sTag);
            Seed oSeed;
            if (sClass != null) {
                oSeed = getManager().getSeed(sClass);
            } else {
                oSeed = null;
            }

            if (oSeed != null) {
                // Body tags and dynamic tags are driven through startTag and endTag. Seed2 and
                // plain seeds are run through Execute, and only those paths produce a return
                // string.
                if (oSeed instanceof IXMLBodyTag) {
                    // since there is no open-close, reset the parent
                    // box
                    final IXMLBodyTag oIXMLBodyTag = (IXMLBodyTag) oSeed;
                    // There is no enclosing tag in a direct call, so the parent is cleared. This
                    // stops a parent left over from earlier use of the same seed from being
                    // applied.
                    oIXMLBodyTag.setIXMLBodyTagParent(null);
                    // pass the arguments as they are if the tag is case
                    // sensitive
                    String sName = sTag;
                    if (!oIXMLBodyTag.isCaseSensitive()) {
                        // transform everything into lower case
                        sName = sTag.toLowerCase();
                        // Iteration runs over a clone because vIn is cleared and refilled in the
                        // loop. The caller's list is changed in place.
                        final Iterator iterator = ((Map) vIn.clone()).entrySet().iterator();
                        vIn.clear();
                        final List oList = Arrays.asList(ftMessage.ARG_ARGS);
                        while (iterator.hasNext()) {
                            final Map.Entry oEntry = (Map.Entry) iterator.next();
                            // Names listed in ftMessage.ARG_ARGS are dropped. All other argument
                            // names are lowercased to match the lowercased tag name.
                            if (!oList.contains(oEntry.getKey())) {
                                vIn.put(oEntry.getKey().toString().toLowerCase(), oEntry.getValue());
                            }
                        }
                    }
                    // A start result of 1 means the body is to be processed. endTag is then called
                    // again for as long as it returns 1.
                    if (oIXMLBodyTag.startTag(this, sName, vIn, null) == 1) {
                        while (oIXMLBodyTag.endTag(this, sName, vIn) == 1) {
                            // enumerating to support bodyTag call
                            // backs
                        }
                    }
                } else if (oSeed instanceof IDynamicTag) {
                    // since there is no open-close.. reset the
                    // parent box
                    final IDynamicTag oIDynamicTag = (IDynamicTag) oSeed;
                    oIDynamicTag.setParent(null);

                    // pass the arguments as they are if the tag is case
                    // sensitive
                    String sName = sTag;
                    if (!oIDynamicTag.isCaseSensitive()) {
                        // transform everything into lower case
                        sName = sTag.toLowerCase();
                        final Iterator iterator = ((Map) vIn.clone()).entrySet().iterator();
                        vIn.clear();
                        final List oList = Arrays.asList(ftMessage.ARG_ARGS);
                        while (iterator.hasNext()) {
                            final Map.Entry oEntry = (Map.Entry) iterator.next();
                            // This follows the same lowercasing and filtering rule as the body tag
                            // branch above.
                            if (!oList.contains(oEntry.getKey())) {
                                vIn.put(oEntry.getKey().toString().toLowerCase(), oEntry.getValue());
                            }
                        }
                    }
                    if (oIDynamicTag.startTag(this, sName, vIn, null) == 1) {
                        while (oIDynamicTag.endTag(this, sName, vIn) == 1) {
                            // enumerating to support bodyTag call
                            // backs
                        }
                    }
                } else if (oSeed instanceof Seed2) {
                    // call execute
                    ((Seed2) oSeed).SetAppLogic(m_oIFTRequest);
                    // The tag name is always passed in lowercase through _TAGNAME, whatever case
                    // the caller used.
                    vIn.setValString("_TAGNAME", sTag.toLowerCase());
                    result = oSeed.Execute(vIn, new FTValList());
                } else {
                    vIn.setValString("_TAGNAME", sTag.toLowerCase());

                    // pass this object to the tag
                    vIn.setVal("_ICS", FTVAL.UNKNOWN, this);

                    // make the application context object available
                    vIn.setVal("_IPS", FTVAL.UNKNOWN, m_oIFTRequest);
                    result = oSeed.Execute(vIn, new FTValList());
                }
            }
        } catch (Exception exception) {
            // log the exception
            log_xml.error("Exception running tag " + sTag, exception);

            // indicate the appropriate error
            getManager().setError(ftErrors.exceptionerr);
        } finally {
            if (bTimeDebug) {
                // Timing is only logged when time debugging is on.
                StringBuilder bf = new StringBuilder("Executed nested tag ").append(sTag).append(" using");
                bf.append(" using ICS.runTag in ").append(System.currentTimeMillis() - startTime).append("ms");
                log_time.debug(bf);
            }
        }
        return result;
    }

    /**
     * The synchronized hashes created by this object, by name.
     */
    private final Map hashhash = new Hashtable();

    /**
     * A synchronized hash, looked up or created by name.
     * 
     * @param name name of the hash to create or dereference
     * @param bCreate whether to create the hash if it does not exist
     * @param timeout timeout in minutes
     * @param size initial hash size
     * @param bAbs
     * @param bClusterSync should object be synched across the cluster
     */
    @Override
    public final ISyncHash GetSynchronizedHash(String name, boolean bCreate, int timeout, int size, boolean bAbs, boolean bClusterSync) {
        return GetSynchronizedHash(name, bCreate, timeout, size, bAbs, bClusterSync, null);
    }

    /**
     * A synchronized hash, looked up or created by name.
     * 
     * @param name name of the hash to create or dereference
     * @param bCreate whether to create the hash if it does not exist
     * @param timeout timeout in minutes
     * @param size initial hash size
     * @param bAbs
     * @param bClusterSync should objects be synched over the cluster
     * @param linked what links the object dies with
     */
    @Override
    public final ISyncHash GetSynchronizedHash(String name,
            boolean bCreate,
            int timeout,
            int size,
            boolean bAbs,
            boolean bClusterSync,
            Collection linked) {
        synchronizedHash sh = null;
        ClearErrno();

        if (!ftUtil.goodString(name)) {
            getManager().setError(ftErrors.badparams);
        } else {
            final String rsCacheOverInCache = getManager().getProperty(ftMessage.rsCacheOverInCache);
            if ("true".equals(rsCacheOverInCache)) {
                // When the rsCacheOverInCache property is "true", every call builds a new wrapper
                // over the shared LinkedCache region for this name and returns it at once. bCreate
                // and the size check below do not apply on this path, and the wrapper is never
                // stored in hashhash, so DeleteSynchronizedHash later returns false for it. A null
                // linked collection becomes an empty list, so every put carries a dependency
                // array, possibly empty.
                return new SyncHashOverLinkedCache(name, timeout, size, null == linked ? Collections.<String> emptyList()
                        : new ArrayList<String>(linked));
            }

            // Hashes are kept per CS instance in hashhash. A name not found here with bCreate
            // false returns null and leaves errno cleared.
            sh = (synchronizedHash) hashhash.get(name);
            if (sh == null && bCreate) {
                // A new hash needs a positive initial size. Zero or negative sets -13 and returns
                // null without registering anything under the name.
                if (size > 0) {
                    sh = new synchronizedHash(getManager(),
                            name,
                            timeout,
                            size,
                            bAbs,
                            bClusterSync,
                            linked);
                    // The hash is registered under its name before addLinks runs, so a repeated
                    // lookup finds the same instance.
                    hashhash.put(name, sh);
                    sh.addLinks();
                } else {
                    getManager().setError(ftErrors.badnumber);
                }
            }

        }
        return sh;
    }

    /**
     * Removes the synchronized hash associated with the specified name
     * 
     * @param name string with the object
     * @return true if a hash of that name was held by this object
     */
    @Override
    public final boolean DeleteSynchronizedHash(String name) {
        ClearErrno();

        if (!ftUtil.goodString(name)) {
            getManager().setError(ftErrors.badparams);
            return false;
        }

        // The timed hashtable entry is removed by name even when this instance never created a
        // hash of that name. The boolean result only reports whether this object's own map held
        // one.
        ftTimedHashtable.removeHash(name);

        synchronizedHash sh = (synchronizedHash) hashhash.remove(name);
        return (sh != null);

    }

    /**
     * Create an App Event.
     * 
     * @param name
     * @param guid
     * @param times
     * @param params
     */
    @Override
    public final boolean AppEvent(String name, String guid, String times, FTValList params) {
        boolean bRes = false;
        final IFEventEngine ee = m_oIFTRequest.CreateEventEngine(getManager());
        if (ee != null) {
            // The parameter list is flattened to a single string for the event engine.
            bRes = ee.createLogicEvent(name, guid, ftUtil.stringFromMap(params, false), times);
        } else {
            getManager().setError(-200);
        }
        return bRes;
    }

    /**
     * Creates an email event that sends out a file to the named email
     * addresses.
     * 
     * @param name is the name of the email event
     * @param tolist is a comma separated list of email recevers
     * @param times is a schedule string
     * @param filespec the file to send
     * @return true if the event was created
     */
    @Override
    public final boolean EmailEvent(String name, String tolist, String times, String filespec) {
        // Content type, charset and attachments are passed as null.
        return EmailEvent(name, tolist, times, filespec, null, null, null);
    }

    /**
     * Creates an email event that sends out a file to the named email
     * addresses.
     * 
     * @param name is the name of the email event
     * @param tolist is a comma separated list of email recevers
     * @param times is a schedule string
     * @param filespec the file to send
     * @param contenttype
     * @param charset
     * @param attachments
     * @return true if the event was created
     */
    @Override
    public final boolean EmailEvent(String name,
            String tolist,
            String times,
            String filespec,
            String contenttype,
            String charset,
            FTValList attachments) {
        boolean bRes = false;
        final IFEventEngine ee = m_oIFTRequest.CreateEventEngine(getManager());
        if (ee != null) {
            bRes = ee.createEmailEvent(name, tolist, filespec, contenttype, charset, attachments, times);
        } else {
            getManager().setError(-200);
        }
        return bRes;
    }

    /**
     * delete an event
     * 
     * @param name
     * @return boolean
     */
    @Override
    public final boolean DestroyEvent(String name) {
        // Command 5 is used for destroy. DisableEvent passes 3 and EnableEvent passes 4.
        return eventWorker(name, IFEventEngine.destroy);
    }

    /**
     * disabling event will mean that it will not be invoked unless it is
     * enabled again
     * 
     * @param name
     * @return boolean
     */
    @Override
    public final boolean DisableEvent(String name) {
        return eventWorker(name, IFEventEngine.disable);

    }

    /**
     * enable the event
     * 
     * @param name
     * @return boolean
     */
    @Override
    public final boolean EnableEvent(String name) {
        return eventWorker(name, IFEventEngine.enable);
    }

    private final boolean eventWorker(String ename, int cmd) {
        boolean bRes = false;
        final IFEventEngine ee = m_oIFTRequest.CreateEventEngine(getManager());
        if (ee != null) {
            bRes = ee.ManageEvent(cmd, ename, null);

        } else {
            // A missing event engine is reported as -203. AppEvent and EmailEvent use -200 for the
            // same case.
            getManager().setError(ftErrors.manageeventerror);
        }

        return bRes;

    }

    /**
     * Read an Event from the system
     * 
     * @param sEvent The event's name to retreive
     * @param sList ListName to place result in
     */
    @Override
    public final IList ReadEvent(String sEvent, String sList) {
        IList result = null;
        final IFEventEngine oIFEventEngine;
        final FTEventRecord oFTEventRecord;

        if ((oIFEventEngine = m_oIFTRequest.CreateEventEngine(getManager())) != null) {
            if ((oFTEventRecord = oIFEventEngine.QueryEvent(sEvent)) != null) {
                result = new EventList(null, oFTEventRecord);
                // The event list is registered under the given name, or under a generated one when
                // the name is empty.
                RegisterList(SafeList(sList), result);
            } else {
                getManager().setError(ftErrors.manageeventerror);
            }
        } else {
            getManager().setError(ftErrors.manageeventerror);
        }

        return result;
    }

    /**
     * Queries the Event Process for all Events matching criteria
     * 
     * @param sNamePattern The NamePattern of any Events to retrieve
     * @param sType The Type of any Events that are to be returned
     * @param bEnabled Enabled or disbaled
     * @param sList ListName for the retrieved events' properties
     */
    @Override
    public final IList QueryEvents(String sNamePattern, String sType, Boolean bEnabled, String sList) {
        IList result = null;
        final IFEventEngine oIFEventEngine;
        final Collection oCollection;

        if ((oIFEventEngine = m_oIFTRequest.CreateEventEngine(getManager())) != null) {
            if ((oCollection = oIFEventEngine.QueryEvents(sNamePattern, sType, bEnabled)) != null) {
                result = new EventList(null, oCollection);
                RegisterList(SafeList(sList), result);
            } else {
                getManager().setError(ftErrors.manageeventerror);
            }
        } else {
            getManager().setError(ftErrors.manageeventerror);
        }

        return result;
    }

    /**
     * This method always reports that the session does not exist
     * 
     * @param id String id to test against
     * @return always false
     */
    @Override
    public final boolean SessionExists(final String id) {
        return false;
    }

    /**
     * create a JSP object from a file.
     * 
     * @param sPath contains the file path to read the JSP.
     * @param sZone zone in which to store the muti part name
     * @param sbError Buffer containing the error message if the return is null
     * @return IJSPObject - handle to the JSP object
     */
    @Override
    public final IJSPObject deployJSPFile(String sPath, String sZone, StringBuffer sbError) {

        int nRC = 1;

        String sError = "";
        IJSPObject jsp = null;
        try {
            // A null sbError counts as a bad parameter (-3307), so no deployment is attempted
            // without a place to report errors.
            if (ftUtil.goodString(sPath) && (sbError != null)) {
                final IFTJSPManager iJSPManager = m_oIFTRequest.GetJSPManager();
                final IntStatus is = new IntStatus();
                jsp = iJSPManager.deployJSPFile(sPath, sZone, is);
                if (is.value != 1) {
                    sError = jsp.getErrorMsg();
                    nRC = is.value;
                }
            } else {
                nRC = ftErrors.errBadParams;
                sError = "Bad parameter";
            }
        } catch (ClassCastException ce) {
            nRC = ftErrors.errNoJSPSupport;
            sError = "No JSP support";
        }

        if ((nRC != 1) && (sbError != null)) {
            sbError.append(sError);
        }
        // errno is set in every case, so on success it becomes 1, not 0. deployJSPData sets errno
        // only on failure.
        getManager().setError(nRC);
        return jsp;
    }

    /**
     * create a JSP object from raw data.
     * 
     * @param abData contains the raw byte representation of the JSP.
     * @param sName User friendly name of the JSP with no path information to be
     *            associated. Can be null if not needed
     * @param sZone zone in which to store the muti part name
     * @param sbError Buffer containing the error message if the return is null
     * @return IJSPObject - handle to the JSP object
     */
    public final IJSPObject deployJSPData(byte[] abData, String sName, String sZone, StringBuffer sbError) {

        int nRC = 1;

        String sError = "";
        IJSPObject jsp = null;
        try {
            // Empty or null data and a null sbError are all rejected as -3307 before the JSP
            // manager is touched.
            if ((abData == null) || (abData.length == 0) || (sbError == null)) {
                nRC = ftErrors.errBadParams;
                sError = "Bad parameter";
            } else {
                final IFTJSPManager iJSPManager = m_oIFTRequest.GetJSPManager();
                final IntStatus is = new IntStatus();
                jsp = iJSPManager.deployJSPData(abData, sName, sZone, is);
                if (is.value != 1) {
                    sError = jsp.getErrorMsg();
                    nRC = is.value;
                }
            }
        } catch (ClassCastException exception) {
            // log the exception
            log_jsp.error("Exception deploying JSP " + sName, exception);

            nRC = ftErrors.errNoJSPSupport;
            sError = "No JSP support";
        }

        if (nRC != 1) {
            // ///////////////////////////////////////
            // pass information out
            // ///////////////////////////////////////
            getManager().setError(nRC);
            if ((sbError != null)) {
                sbError.append(sError);
            }
        }
        return jsp;
    }

    /**
     * create a JSP object from the given JSP text.
     * 
     * @param sData the JSP text
     * @param sZone zone in which to store the muti part name
     * @param sbError returned error string ...
     * @return IJSPObject - handle to the JSP object
     */
    @Override
    public final IJSPObject deployJSPData(String sData, String sZone, StringBuffer sbError) {
        // The text is encoded with the platform default charset.
        return deployJSPData(sData.getBytes(), null, sZone, sbError);
    }

    /**
     * This method will setup the ContentServer object to use the given variable
     * in a shared context
     * 
     * @param in FTValList contains the arguments for the shared object
     */
    private final void prepCSforShare(FTValList in) {
        // replace the variables with the given arguments
        getManager().variables = new KeyLengthOrderedMap();
        getManager().variables.setValList(in);

        // initial the builtin variables
        getManager().initBuiltinVars();
    }

    /**
     * This method will return to the caller the associated HTTP Servlet
     * associated with the FTRequest
     * 
     * @return Servlet being run
     */
    @Override
    public final IServlet getIServlet() {
        return m_oIFTRequest.getIServlet();
    }

    /**
     * This method will return true or false to say that the IO layer to the
     * client has been broken or has not been broken
     * 
     * @return boolean value telling whether the Client connectivity has been
     *         broken by an IO failure
     */
    @Override
    public final boolean ioErrorThrown() {
        return getManager().ioError();
    }

    /**
     * This allows us to force a complete failure of the system
     */
    @Override
    public final void ThrowException() {
        ContentServer oContentServer;

        // if this is a Content Server or Servlet based application
        if ((oContentServer = getContentServer()) != null) {
            // kill the internal engine
            oContentServer.killEngine();
        }
    }

    /**
     * @return whether the system is secure
     */
    @Override
    public final boolean IsSystemSecure() {
        return getManager().systemSecure();
    }

    @Override
    public final boolean rsCacheDebug() {
        return log_rscache.isDebugEnabled();
    }

    @Override
    public final boolean pgCacheDebug() {
        return log_pgcache.isDebugEnabled();
    }

    @Override
    public final boolean pastramiDebug() {
        // Both pastramiDebug and systemDebug follow the general category, so they change together.
        return log_generic.isDebugEnabled();
    }

    @Override
    public final boolean xmlDebug() {
        return log_xml.isDebugEnabled();
    }

    @Override
    public final boolean syncDebug() {
        return log_sync.isDebugEnabled();
    }

    @Override
    public final boolean eventDebug() {
        return log_event.isDebugEnabled();
    }

    @Override
    public final boolean systemDebug() {
        return log_generic.isDebugEnabled();
    }

    @Override
    public final boolean dbDebug() {
        return log_db.isDebugEnabled();
    }

    @Override
    public final boolean sessionDebug() {
        return log_session.isDebugEnabled();
    }

    @Override
    public final boolean timeDebug() {
        return log_time.isDebugEnabled();
    }

    @Override
    public final boolean systemSession() {
        return getManager().systemSession();
    }

    @Override
    public final String diskFileName() {
        // All three diskFileName variants always return null.
        return null;
    }

    @Override
    public final String diskFileName(String pname, FTValList args) {
        return null;
    }

    @Override
    public final String diskFileName(String pname, String args) {
        return null;
    }

    /**
     * <p>
     * Returns the PageData information for the requested page if it
     * is in the currently registered site catalog.
     * </p>
     * 
     * <p>
     * An IllegalArgumentException is thrown if the pagename is null or the
     * page is not in the SiteCatalog.
     * </p>
     * 
     * @param pagename the page in question
     * @return the PageData information for the requested page
     */
    @Override
    public final PageData getPageData(String pagename) {
        if (pagename == null) {
            throw new IllegalArgumentException("Can't get PageData without a valid pagename.  Null is not valid.");
        }

        // The site catalog is loaded once per instance and reset by close.
        if (m_oSiteCatalog == null) {
            m_oSiteCatalog = (SiteCatalog) getCatalogEngine().newTable("SiteCatalog");
        }

        PageData result = m_oSiteCatalog.get(pagename);
        if (result == null) {
            throw new IllegalArgumentException("Could not get a valid PageData because '" + pagename
                                               + "' is not in the SiteCatalog.");
        }
        return result;
    }

    /**
     * <p>
     * Returns whether or not the page is cacheable based on the information in
     * the SiteCatalog.
     * </p>
     * 
     * @param sPage page in question
     * @return boolean true if the page was marked as being cacheable; false on
     *         any error
     */
    @Override
    public final boolean isCacheable(String sPage) {
        boolean result = false;
        try {
            // Any failure, including the IllegalArgumentException for an unknown page, yields
            // false.
            return getPageData(sPage).getCSCacheInfo().shouldCache();
        } catch (Exception exception) {
            // log the exception
            log_pgcache.error("Exception getting cache status for page "
                              + (sPage != null ? sPage : getManager().param("pagename")));
        }
        return result;
    }

    /**
     * <p>
     * Returns an array containing the list of page criteria names specified
     * for the specified page in the sitecatalog.
     * </p>
     * 
     * @param sPage page name to get the list of keys for
     * @return the keys for a given page, or null
     */
    @Override
    public final String[] pageCriteriaKeys(final String sPage) {
        String[] result = null;
        try {
            PageData page = getPageData(sPage);
            // A page that is not registered sets -30 and returns null.
            if (page.isRegistered()) {
                Collection oCollection = page.getPageCriteria();
                result = (String[]) oCollection.toArray(new String[oCollection.size()]);
            } else {
                // indicate page the was requested was not in the page catalog
                SetErrno(ftErrors.pagenotfound);
            }
        } catch (Exception exception) {
            // log the exception
            log_pgcache.error("Exception getting page criteria for page " + sPage);
        }
        return result;
    }

    /**
     * <p>
     * This method will return the cache key URL for the current page
     * or null if there is a problem getting the URL.
     * </p>
     * 
     * @return the URL for the page in question
     */
    @Override
    public final String pageURL() {
        String pagename = GetVar("pagename");
        FTValList vl = new FTValList();
        // All current variables are copied, so the key covers every variable in scope. The
        // satellite context is then set in the copy rather than in the live variables.
        vl.putAll(getManager().variables);
        CacheHelper.setSSContext(vl, getManager().clientIsSS());
        return pageURL(pagename, vl);
    }

    /**
     * <p>
     * This method will return the cache key URL for the page and
     * arguments provided or null if there is a problem getting the URL.
     * </p>
     * 
     * @param pname the page name
     * @param arguments the page arguments
     * @return the URL for the page in question
     */
    @Override
    public final String pageURL(String pname, FTValList arguments) {
        String result;
        try {
            PageData oPageData = getPageData(pname);
            if (oPageData.isRegistered()) {
                // An unregistered page or any failure gives null. Callers such as DisableCache may
                // therefore log "null" as the URL.
                result = oPageData.getCacheKey(arguments, CacheHelper.ssContext(arguments));
            } else {
                log_pgcache.info("Unable to get pageURL for invalid page " + pname);
                result = null;
            }
        } catch (Exception exception) {
            // log the exception
            log_pgcache.error("Exception getting page URL for page " + pname);
            result = null;
        }
        return result;
    }

    /**
     * This method will disable the caching of the current fragment of the page.
     */
    @Override
    public final void DisableFragmentCache() {
        ContentServer oContentServer;

        // if this is a Content Server or Servlet based application
        if ((oContentServer = getContentServer()) != null) {
            // set a flag indicating that the fragment should not be cached
            oContentServer.forceNoCache(false);
        }
    }

    /**
     * This method will start a batching context for CatalogManager()
     * and TreeManager() calls
     * 
     * @return object describing this batch
     */
    @Override
    public final Object StartBatchContext() {
        // return a new batching context to the caller.
        return new BatchCommands(this);
    }

    /**
     * This method will commit the contents of the caller's batching context
     * 
     * @param oBatchContext batching context object to process
     * @return true - if it was able to process the batching objects.
     */
    @Override
    public final boolean CommitBatchedCommands(final Object oBatchContext) {
        // indicate we were not able to process the batch
        boolean bRC = false;

        // if the context was valid, run the batch
        if (oBatchContext != null) {
            try {
                // type cast the object as a BatchCommands object
                BatchCommands bc = (BatchCommands) oBatchContext;
                // A null context returns false without setting errno. A context of the wrong type
                // sets -106.
                bRC = bc.doCommit();
            } catch (ClassCastException cce) {
                SetErrno(ftErrors.badparams); // Batch context object was not a recognized
                // object
            }
        }
        return bRC;
    }

    /**
     * This method resets the current batch context
     * 
     * @param oBatchContext batching context object to reset
     * @return true - if it was able to reset the batching objects.
     */
    @Override
    public final boolean RollbackBatchedCommands(final Object oBatchContext) {
        boolean bRC = false;
        if (oBatchContext != null) {
            try {
                BatchCommands bc = (BatchCommands) oBatchContext;
                // Reset discards queued commands without running them.
                bc.reset();
                bRC = true;
            } catch (ClassCastException cce) {
                SetErrno(ftErrors.badparams); // Batch context object was not a recognized
                // object
            }
        }
        return bRC;
    }

    /**
     * This method returns the current headers
     * 
     * @return the headers
     */
    @Override
    public final FTValList grabHeaders() {
        return getManager().grabHeaders();
    }

    /**
     * This method will return the current cache status
     * 
     * @return the cache status bytes, or null if not available
     */
    @Override
    public final byte[] grabCacheStatus() {
        byte result[] = null;
        final ContentServer oContentServer;
        final ftCacheStatus oftCacheStatus;

        // if this is a Content Server or Servlet based application
        if ((oContentServer = getContentServer()) != null) {
            // get the cache status
            if ((oftCacheStatus = oContentServer.grabCacheStatus()) != null) {
                result = oftCacheStatus.getBytes();
            }
        }

        return result;
    }

    /**
     * Pastrami engine classes must have a public constructor taking a single ICS. This object is
     * passed to it.
     */
    private final static Class[] icsClassArray = {ICS.class};

    /**
     * This method will allow us to get a handle to the underlying pastrami
     * engine
     * 
     * @return the PastramiEngine
     */
    @Override
    public PastramiEngine getPastramiEngine() {
        return getPastramiEngine(null);
    }

    /**
     * This method will generate an instance of the current pastrami engine
     * or of the given class name ...
     * 
     * @return PastramiEngine
     */
    public PastramiEngine getPastramiEngine(String overrideClassName) {
        PastramiEngine result = null;
        Class c = getManager().getPastramiEngineClass();

        // load the override class if required
        if (overrideClassName != null) {
            try {
                c = Class.forName(overrideClassName);
            } catch (ClassNotFoundException exception) {
                log_generic.error("Unable to locate class " + overrideClassName + " reverting to default", exception);
                c = null;
            }
        }
        // generate an instance of the class using this object as the argument
        if (c != null) {
            try {
                // Any failure to find or call that constructor is logged, and null is returned.
                final Constructor peConstructor = c.getConstructor(icsClassArray);
                final Object[] args = {this};
                result = (PastramiEngine) peConstructor.newInstance(args);
            } catch (Exception exception) {
                log_generic.error("Exception creating Pastrami Engine class " + c.getName(), exception);
                result = null;
            }
        }
        return result;
    }

    /**
     * This method will return the satellite information
     * 
     * @param id the unique identifier for this satellite
     * @return a Satellite object, mapped against the provided id
     */
    @Override
    public final Satellite getSatellite(String id) {
        Satellite result = null;
        try {
            if (m_oSystemSatellite == null) {
                m_oSystemSatellite = (SystemSatellite) getCatalogEngine().newTable("SystemSatellite");
            }

            // An unknown id sets -116 and returns null. The SystemSatellite catalog is loaded once
            // per instance.
            if ((result = m_oSystemSatellite.get(id)) == null) {
                // log the exception
                log_pgcache.error("Invalid Satellite id " + id);
                getManager().setError(ftErrors.unknownobjid);
            }
        } catch (Exception exception) {
            // log the exception
            log_pgcache.error("Exception getting satellite information for " + id);
        }
        return result;
    }

    /**
     * Use this method to return the value of the named attribute as an Object,
     * or null if no attribute of the given name exists.
     * 
     * @param sName - String specifying the name of the attribute
     * @return an Object containing the value of the attribute, or null if the
     *         attribute does not exist
     */
    @Override
    public final Object getAttribute(String sName) {
        return m_oIFTRequest.getAttribute(sName);
    }

    /**
     * Returns (in a Java Enumeration) the names of the attributes available to
     * this context.
     * 
     * @return an Enumeration of strings containing the names of the
     *         attributes
     */
    @Override
    public final Enumeration getAttributeNames() {
        return m_oIFTRequest.getAttributeNames();
    }

    /**
     * Removes an attribute from this context.
     * 
     * @param sName String specifying the name of the attribute to remove
     */
    @Override
    public final void removeAttribute(String sName) {
        m_oIFTRequest.removeAttribute(sName);
    }

    /**
     * Stores an attribute in this context.
     * 
     * @param sName String specifying the name of the attribute
     * @param oValue the Object to be stored
     */
    @Override
    public final void setAttribute(final String sName, final Object oValue) {
        // allow the attribute to be set on the application logic object
        m_oIFTRequest.setAttribute(sName, oValue);
    }

    /**
     * Support the ability to close down all current resources related to this object.
     */
    @Override
    public final void close() {
        // release the application logic object
        m_oIFTRequest.close();

        // reset all reference objects
        m_mObject.clear();
        // The cached catalogs are cleared along with the object pool, so a later call on this
        // object loads them again.
        m_oSiteCatalog = null;
        m_oElementCatalog = null;
        fsql = null;
        m_oSystemLocaleString = null;
        m_oSystemSatellite = null;
    }

    @Override
    public String getNamespace() {
        return m_oIFTRequest.getNamespace();
    }

    @Override
    public Principal getUserPrincipal() {
        return m_oIFTRequest.getUserPrincipal();
    }

    @Override
    public IProperties getIProperties() {
        return new IProperties() {
            @Override
            public String GetProperty(final String prop) {
                // The returned object only looks up properties through this CS, so it reflects
                // connection changes made by LoadProperty.
                return CS.this.GetProperty(prop);
            }
        };
    }

    private static class SyncHashOverLinkedCache implements ISyncHash {
        private LinkedCache cache;
        private String name;
        private List<String> links;

        SyncHashOverLinkedCache(final String name, final int timeout, final int size, final List<String> links) {
            this.name = name;
            this.links = (null == links) ? Collections.<String> emptyList() : links;
            // The timeout is given in minutes and converted to seconds for both time values of the
            // region config. For example, timeout 5 gives 300 and 300. The second argument turns
            // off whatever flag the config takes there.
            final CacheRegionConfig config = new CacheRegionConfigImpl(size, false, timeout * 60, timeout * 60);
            // createIfAbsent means two wrappers built for the same name share one cache region and
            // see each other's entries.
            cache = LinkedCacheProvider.INSTANCE.createIfAbsent(name, config);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object put(String key, Object v) throws NullPointerException {
            // Each entry is stored with this hash's link names so it is dependent on them. Unlike
            // Map.put, the return value is the value read back from the cache after storing, not
            // the value it replaced.
            cache.put(key, v, links.toArray(new String[0]));
            return cache.get(key);
        }

        @Override
        public Object put(String key, Object v, Calendar cal) {
            // The Calendar is reduced to a Date through getTime, so cal must not be null.
            cache.put(key, v, cal.getTime(), links.toArray(new String[0]));
            return cache.get(key);
        }

        @Override
        public Object put(String key, Object v, Date date) {
            cache.put(key, v, date, links.toArray(new String[0]));
            return cache.get(key);
        }

        @Override
        public Object get(String key) {
            return cache.get(key);
        }

        @Override
        public void clear() {
            cache.clear();
        }

        @Override
        public Object remove(String key) {
            // The value is read before removal so the caller gets the previous value, matching
            // Map.remove.
            Object ret = cache.get(key);
            cache.remove(key);
            return ret;
        }

        @Override
        public int size() {
            // The size is the number of keys the cache currently reports.
            return cache.keys().size();
        }

        @Override
        public Set keySet() {
            return cache.keys();
        }
    }
}
