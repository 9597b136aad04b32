package COM.AldeNo.Apps.Install;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class for manipulating the web.xml file in the Content Server enterprise
 * archive
 */

public class DocumentEditor {

    /*-----------------------------------------------------------Constants----------------------------------------------*/

    /** Used in logging */
    private static final String classID = "DocumentEditor.";

    /** DOM document representing the web.xml file */
    private Document _document = null;

    /** Element representing the root node of the DOM Document web.xml */
    private Element _eRoot = null;

    /** A Node to represent the new line character */
    private Text _returnCharacterNode;

    /**
     * <code>CSSetupEngine</code> is the master class of this installation
     * program
     */
    private static CSSetupEngine _engType;

    /** The <code>InstallActionManager</code> does the installation steps */
    private static InstallActionManager m_actionManager;

    /** The order that DTD elements should be specified in the web.xml file */
    private static final String _sWebXMLDTD = "<!ELEMENT web-app (icon?, display-name?, description?, " +
        "distributable?, context-param*, filter*, filter-mapping*, listener*, servlet*, " +
        "servlet-mapping*, session-config?, mime-mapping*, welcome-file-list?, " +
        "error-page*, taglib*, resource-env-ref*, resource-ref*, security-constraint*, " +
        "login-config?, security-role*, env-entry*, ejb-ref*,  ejb-local-ref*," +
        "jsp-config?)>";

    /** The order that DTD elements should be specified in the 2.4 web.xml file */
    private static final String _sWebXMLDTD24 = "<!ELEMENT web-app (icon?, display-name?, description?, " +
        "distributable?, context-param*, filter*, filter-mapping*, listener*, servlet*, " +
        "servlet-mapping*, session-config?, mime-mapping*, welcome-file-list?, " +
        "error-page*, resource-env-ref*, resource-ref*, security-constraint*, " +
        "login-config?, security-role*, env-entry*, ejb-ref*,  ejb-local-ref*," +
        "jsp-config?)>";

    /** Specific list of the order that DTD elements should be specified in the web.xml file */
    private List _lXMLElementList = new ArrayList();

    /** Specific list of the order that DTD elements should be specified in the portlet.xml file */
    private static final String _sPortletXMLDTD = "";

    /**
     * The DOM "init-param" node name in both the web.xml and the portlet.xml
     * file
     */
    private static final String _sInitParam = "init-param";

    
    /** The DOM "param-name" node name in the web.xml file */
    public static final String _sParamName = "param-name";

    /** The DOM "param-value" node name in the web.xml file */
    private static final String _sParamValue = "param-value";

    /** The DOM "login-config" node name in the web.xml file */
    private static final String _sLoginConfig = "login-config";

    /** The DOM "auth-method" node name in the web.xml file */
    private static final String _sAuthMethod = "auth-method";

    /** The "(BASIC)" value of the "auth-method" node in the web.xml file */
    private static final String _sBasic = "BASIC";

    /** The DOM realm nanem in the web.xml with no value */
    private static final String _sRealmName = "realm-name";

    /** The DOM form login confing in the web.xml with no childnodes */
    private static final String _sFormLoginConfig = "form-login-config";

    /** The DOM form login page in the web.xml with the "/" value */
    private static final String _sFormLoginPage = "form-login-page";

    /** The DOM form error page in the web.xml with the "/" value */
    private static final String _sFormErrorPage = "form-error-page";

    /**
     * The javax.sql.DataSource definition for a Connection Pool in the web.xml
     * file
     */
    private static final String _sResourceRef = "resource-ref";

    /**
     * The "description" note in the resourceRef node "/resourceFef/description"
     * in the web.xml file
     */
    private static final String _sDescription = "description";

    /**
     * The "(ContentServer Database)" text value of the web.xml file
     * "description" in database connection resources
     */
    private static final String _sDBDescription = "ContentServer Database";

    /**
     * The "res-type" in the web.xml <code>&lt;resourceRef&gt;</code> section
     * of the web.xml file
     */
    private static final String _sResourceType = "res-type";

    /**
     * The "javax.sql.DataSource" value the of the "res-type" section in the
     * web.xml file
     */
    private static final String _sDataSource = "javax.sql.DataSource";

    /**
     * The "res-auth" part of the <code>&lt;resourceRef&gt;</code> in the
     * web.xml file
     */
    private static final String _sResAuth = "res-auth";

    /**
     * The "Container" value of the "res-auth" part of the
     * <code>&lt;resourceRef&gt;</code> section in the web.xml file
     */
    private static final String _sContainer = "Container";

    /**
     * The "res-shring-scope" section of the <code>&lt;resourceRef&gt;</code>
     * section in the web.xml file
     */
    private static final String _sResSharingScope = "res-sharing-scope";

    /**
     * The "Shareable" value of the "res-shring-scope" section of the
     * <code>&lt;resourceRef&gt;</code> section in the web.xml file
     */
    private static final String _sShareable = "Shareable";

    /**
     * The "driver-name" section in the web.xml file; contains the fully
     * qualified name of the JDBC driver class
     */
    private static final String _sDriverName = "driver-name";

    /** The <code>&lt;url&gt;</code> section of the <code>&lt;resourceRef&gt;</code>
     * in the web.xml file */
    private static final String _sURL = "url";

    /** The number of Connections to create in the pool */
    private static final String _sMaxConnections = "max-connections";

    /** Whether the App Server handles the transactions */
    private static final String _sEnableTransaction = "enable-transaction";

    /** The username used to access the DB, for this connection */
    private static final String _sUser = "user";

    /** The password used to access the DB, for this connection */
    private static final String _sPassword = "password";

    /** The ini path init param name */
    private static final String _sIniPath = "inipath";

    /** The <code>&lt;servlet&gt;</code> section in the web.xml file */
    private static final String _sServlet = "servlet";

    /** The Fully Qualified class of the servlet to be invovked */
    private static final String _sServletClass = "servlet-class";

    /** The load on startup for the servlet */
    private static final String _sLoadOnStartup = "load-on-startup";

    /** The servlet mapping element in the web.xml file */
    private static final String _sServletMapping = "servlet-mapping";

    /** The url pattern element in the servlet mapping element */
    private static final String _sURLPattern = "url-pattern";

    /** The tag liberary element in the web.xml file */
    private static final String _sTagLib = "taglib";

    /** The taglib location element in the tag liberary element */
    private static final String _sTagLibLocation = "taglib-location";

    /** The mime mapping element in the web.xml file */
    private static final String _sMimeMapping = "mime-mapping";

    /** The extension element in the mime mapping element */
    private static final String _sExtension = "extension";

    /** The datasource name element in the resource ref element */
    public static final String _sResRefName = "res-ref-name";

    /** The servlet name element in the servlet and servlet mapping elements */
    public static final String _sServletName = "servlet-name";

    /** The taglib uri element in the taglib element */
    public static final String _sTagLibURI = "taglib-uri";

    /** The filter element in the web.xml file */
    private static final String _sFilter = "filter";

    /** The filter class element element in the filter element */
    private static final String _sFilterClass = "filter-class";

    /** The filter name element in the filter and filter mapping elements */
    public static final String _sFilterName = "filter-name";

    /** The filter mapping element in the web.xml file */
    private static final String _sFilterMapping = "filter-mapping";
    
    /** The dispacther element in the filter mapping element */
    private static final String _dispatcher = "dispatcher";

    /** Portlet node when adding to the portlet.xml file */
    private static final String _sPortlet = "portlet";

    /** The portlet name used by the portlet.xml file */
    private static final String _sPortletName = "portlet-name";

    /** The portlet display name used by the portlet.xml file */
    private static final String _sDisplayName = "display-name";

    /** The portlet title used by the portlet.xml file */
    private static final String _sPortletTitle = "title";

    /** The portlet class used by the portlet.xml file */
    private static final String _sPortletClass = "portlet-class";

    /** The portlet info tag used by the portlet.xml file */
    private static final String _sPortletInfo = "portlet-info";

    /** The preference tag used by the portlet.xml file */
    private static final String _sPreference = "preference";

    /** The supports tag used by the portlet.xml file */
    private static final String _sPortletSupports = "supports";

    /** The portlet preferences tag used by the portlet.xml file */
    private static final String _sPortletPreferences = "portlet-preferences";

    /** The name tag used by the portlet.xml file */
    private static final String _sName = "name";

    /** The value tag used by the portlet.xml file */
    private static final String _sValue = "value";

    /** The mime type node used in mime mappings and portlet supports */
    private static final String _sMimeType = "mime-type";
    
    /** The application module element */
    private static final String _sModule = "module";
    
    /** The application web element */
    private static final String _sWeb = "web";
    
    /** The application web-uri element */
    private static final String _sWebURI = "web-uri";
    
    /** The application context-root element */
    private static final String _sContextRoot = "context-root";
    
    /** 2.4 context param */
    public final static String _sContextParam = "context-param";
    
    /** 2.4 jsp config param */
    private static final String _sJspConfig = "jsp-config";
    
    /**
     * Used both as the element name and as the key into the order list when a new listener is
     * placed.
     */
    public final static String _sListener = "listener";
    
    public final static String _sListenerClass = "listener-class";

    /*-----------------------------------------------------------member data---------------------------------------------*/

    /**
     * Flag that indicates whether the old Alloy taglibs have been removed this
     * will only occur once
     */
    private boolean oldTaglibRemoved = false;
    
    /* Welcome file list elements */
    
    public final static String _sWelcomeFileList = "welcome-file-list";
    
    public final static String _sWelcomeFile = "welcome-file";

    /*------------------------------------------------------public methods-----------------------------------------------*/

    /**
     * Constructor
     * 
     * @param binaryInput
     *            with the input that build the DOM document
     * @param iam
     *            with a handle to the installation engine
     * @param engine
     *            with a handle to the class instance that contains the main for
     *            this program
     */
    public DocumentEditor(ByteArrayInputStream binaryInput, InstallActionManager iam, CSSetupEngine engine) {
        // Both fields are static, so each new DocumentEditor replaces them for every existing
        // instance as well.
        _engType = engine;
        m_actionManager = iam;
        // createXMLElementList reads m_actionManager, so the manager must be stored before this
        // call.
        createXMLElementList();

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // For spec 2.4 the file is parsed without namespace awareness. The xmlns attributes then
        // stay plain attributes, and parsed elements carry no namespace URI, like those made by
        // createElement. Only a value equal to the literal 2.4 selects this branch.
        docFactory.setNamespaceAware(true);
        if (m_actionManager.getConfig().getServletSpeficationSupport() == 2.4) {
            docFactory.setNamespaceAware(false);
        }
        docFactory.setValidating(false);

        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setErrorHandler(new CSInstallErrorHandler());
            // Every external entity, including the DTD named in a DOCTYPE, resolves to an empty
            // document. Parsing therefore never fetches the DTD, and with validation off its
            // contents are not needed.
            docBuilder.setEntityResolver(new EntityResolver() {
                @Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                    return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                }
            });

            // If parsing fails, the exception is only logged and _document and _eRoot stay null.
            // Every later method on this instance then throws a NullPointerException.
            _document = docBuilder.parse(binaryInput);
            _eRoot = _document.getDocumentElement();
            _returnCharacterNode = _document.createTextNode("\n");
            
        }
        catch (Exception exception) {
        	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "   Exception caught parsing document in DocumentEditor()", exception);

        }

    }

    /**
     * Add an Implementation specific &lt;init-param&gt; section to any
     * Element, eSpecific ex. servlet, DataSource, et cetra
     * 
     * @param eCurrentElement
     *            with the current position at which to make the inset
     * @param sParamName
     *            with the value of the "param-name" section
     * @param sParamValue
     *            with the value of the "param-value" section
     */
    public void addInitParam(Element eCurrentElement, 
    		                 String sParamName, 
    		                 String sParamValue) {

        // The new init-param is appended as the last child of eCurrentElement, with param-name
        // before param-value.
        Element eInitParam = _document.createElement(_sInitParam);
        Element eParamName = _document.createElement(_sParamName);
        eParamName.appendChild(_document.createTextNode(sParamName));

        Element eParamValue = _document.createElement(_sParamValue);
        eParamValue.appendChild(_document.createTextNode(sParamValue));

        eParamName.normalize();
        eParamValue.normalize();

        eInitParam.appendChild(eParamName);
        eInitParam.appendChild(eParamValue);

        eInitParam.normalize();

        eCurrentElement.appendChild(eInitParam);
        eCurrentElement.normalize();
    }

    /**
     * Adds a <code>&lt;login-config&gt;</code> section with BASIC
     * authentication and "/" form pages to the web.xml file, replacing an
     * existing <code>&lt;login-config&gt;</code> section
     */
    public void addLoginConfig() {

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sLoginConfig);

        Element eLoginConfig = _document.createElement(_sLoginConfig);
        Element eAuthMethod = _document.createElement(_sAuthMethod);
        Text tAuthMethod = _document.createTextNode(_sBasic);
        Element eRealmName = _document.createElement(_sRealmName);
        Element eFormLoginConfig = _document.createElement(_sFormLoginConfig);
        Element eFormLoginPage = _document.createElement(_sFormLoginPage);
        Element eFormErrorPage = _document.createElement(_sFormErrorPage);

        eFormLoginPage.appendChild(_document.createTextNode("/"));
        eFormErrorPage.appendChild(_document.createTextNode("/"));

        eAuthMethod.appendChild(tAuthMethod);

        eFormLoginConfig.appendChild(eFormLoginPage);
        eFormLoginConfig.appendChild(eFormErrorPage);

        eLoginConfig.appendChild(eAuthMethod);
        eLoginConfig.appendChild(eRealmName);
        eLoginConfig.appendChild(eFormLoginConfig);

        // Only a login-config found at the insert point is replaced. When the found node is a
        // later element such as security-role, or nothing is found, the new section is appended as
        // the root's last child.
        if (nNodeToInsertBefore != null && nNodeToInsertBefore.getNodeName().equalsIgnoreCase(_sLoginConfig)) {
            _eRoot.replaceChild(eLoginConfig, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eLoginConfig);
        }

        eLoginConfig.normalize();
        _eRoot.normalize();
    }

    /**
     * This will add information about a DataSource to be added to the Content
     * Server Enterprise Archive
     * 
     * @param sDSN
     *            with the name of the DataSource to be added
     * @param bDoScope
     *            with a boolean value that determines if the "res-sharing-scope"
     *            information will be added
     * @param bDoFullResourceRef
     *            with a boolean value that detmines if all DataSource
     *            information will entered using custom specific <code>&lt;init-param&gt;</code>
     *            submtimtions
     * @param htInitParams
     *            Hashtable of DB connection parameters with the keys
     *            <code><ul>
     * <li>DBDriverClass,     JDBC driver class
     * <li>DBConnectURL,      connection URL
     * <li>User,              database user
     * <li>Password,          database password
     * </ul></code>
     */
    public void addResourceRef(String sDSN, 
    		                   boolean bDoScope, 
    		                   boolean bDoFullResourceRef, 
    		                   Hashtable htInitParams) {

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sResourceRef);

        Element eResourceRef = _document.createElement(_sResourceRef);

        Element eDescription = _document.createElement(_sDescription);
        Text tDescription = _document.createTextNode(_sDBDescription);
        eDescription.appendChild(tDescription);

        Element eResRefName = _document.createElement(_sResRefName);
        Text tResRefName = _document.createTextNode(sDSN);
        eResRefName.appendChild(tResRefName);

        Element eResourceType = _document.createElement(_sResourceType);
        Text tResourceType = _document.createTextNode(_sDataSource);
        eResourceType.appendChild(tResourceType);

        Element eResourceAuth = _document.createElement(_sResAuth);
        Text tResourceAuth = _document.createTextNode(_sContainer);
        eResourceAuth.appendChild(tResourceAuth);

        // Children follow the resource-ref order: description, res-ref-name, res-type, res-auth,
        // and then the optional res-sharing-scope.
        eResourceRef.appendChild(eDescription);
        eResourceRef.appendChild(eResRefName);
        eResourceRef.appendChild(eResourceType);
        eResourceRef.appendChild(eResourceAuth);

        if (bDoScope) {
            Element eResourceScope = _document.createElement(_sResSharingScope);
            Text tResourceScope = _document.createTextNode(_sShareable);
            eResourceScope.appendChild(tResourceScope);
            eResourceRef.appendChild(eResourceScope);
        }

        // The extra init-params are added only when requested and the table has entries. A missing
        // key becomes a text node for that param.
        if (bDoFullResourceRef && htInitParams != null && !htInitParams.isEmpty()) {
            addInitParam(eResourceRef, _sDriverName,(String) htInitParams.get("DBDriverClass"));
            addInitParam(eResourceRef, _sURL,(String) htInitParams.get("DBConnectURL"));
            // The pool size of 100 and enable-transaction false are fixed and cannot come from
            // htInitParams.
            addInitParam(eResourceRef, _sMaxConnections,"100");
            addInitParam(eResourceRef, _sEnableTransaction,"false");
            addInitParam(eResourceRef, _sUser,(String) htInitParams.get("User"));
            addInitParam(eResourceRef, _sPassword,(String) htInitParams.get("Password"));
        }

        // New entries go before existing ones: with refs A and B present, the result reads new, A,
        // B.
        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eResourceRef, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eResourceRef);
        }

        eResourceRef.normalize();
        _eRoot.normalize();
    }

    /**
     * Add a &lt;servlet&gt; section to the web.xml file
     * 
     * @param sServletName
     *            with the name of the servlet to be added
     * @param sServletClass
     *            with the class file to be associated with this servlet
     * @param bAddLoadOnStartup
     *            with a boolean value that determines whether or not the
     *            sLoadOnStartup parameter is added to the servlet
     * @param sLoadOnStartup
     *            with the a string value for the Load on Startup feature of a
     *            servlet
     * @param sIniPath
     *            with the value of the inipath init param, used when there are
     *            no init params
     * @param mInitParams
     *            with init param names mapped to attributes holding the
     *            "VALUE" and an optional comma separated "SERVLETS" list
     */
    public void addServlet(String sServletName, 
    		               String sServletClass, 
    		               boolean bAddLoadOnStartup,
                           String sLoadOnStartup, 
                           String sIniPath, 
                           Map mInitParams) {

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sServlet);

        Element eServlet = _document.createElement(_sServlet);

        Element eServletName = _document.createElement(_sServletName);
        Element eServletClass = _document.createElement(_sServletClass);

        eServletName.appendChild(_document.createTextNode(sServletName));
        eServletClass.appendChild(_document.createTextNode(sServletClass));

        eServlet.appendChild(eServletName);
        eServlet.appendChild(eServletClass);
        
        // mInitParams must not be null. Each value is a HashMap holding "VALUE" and an optional
        // "SERVLETS".
        if (!mInitParams.isEmpty()) {
            Iterator itArgs = mInitParams.keySet().iterator();
            while (itArgs.hasNext()) {
                String sName = (String) itArgs.next();
                HashMap hmAttributes = (HashMap) mInitParams.get(sName);
                String sValue = (String) hmAttributes.get("VALUE");
                String sServletsList = (String) hmAttributes.get("SERVLETS");
                // Variables are replaced in both name and value before the param is written.
                sName = m_actionManager.replaceVariables(sName);
                sValue = m_actionManager.replaceVariables(sValue);
                // With SERVLETS "A,B", servlet B gets the param and servlet C skips it. Without a
                // SERVLETS list, every servlet gets it.
                if (ftUtil.goodString(sServletsList)) {
                    ArrayList oServletList = new ArrayList();
                    ftUtil.arguments(oServletList, sServletsList, ",");
                    if (oServletList.contains(sServletName)) {
                        addInitParam(eServlet,sName,sValue);
                    }
                    else {
                        continue;
                    }
                }
                else {
                    addInitParam(eServlet,sName,sValue);
                }
            }    	      
        }else if (ftUtil.goodString(sIniPath)) {
            addInitParam(eServlet,_sIniPath,sIniPath);
        }

        // load-on-startup comes after servlet-name, servlet-class and the init-params, as the
        // servlet content model orders them.
        if (bAddLoadOnStartup && ftUtil.goodString(sLoadOnStartup)) {
            Element eLoadOnStartup = _document.createElement(_sLoadOnStartup);
            Text tLoadOnStartup = _document.createTextNode(sLoadOnStartup);
            eLoadOnStartup.appendChild(tLoadOnStartup);
            eServlet.appendChild(eLoadOnStartup);
        }

        // A new servlet goes before the first existing servlet or later element. With servlets A
        // and B present, the order becomes new, A, B.
        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eServlet, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eServlet);
        }

        eServletName.normalize();
        eServletClass.normalize();
        eServlet.normalize();
        _eRoot.normalize();
    }

    /**
     * add the servlet mapping section to the web.xml file
     * 
     * @param sServletName
     *            with the name of the servlet, this must match a previously use
     *            servlet-name
     * @param sURLPattern
     *            with the url pattern to be used for the servlet
     */
    public void addServletMapping(String sServletName, 
    		                      String sURLPattern) {
        Node nNodeToInsertBefore = getNodeToInsertBefore(_sServletMapping);

        Element eServletMapping = _document.createElement(_sServletMapping);

        Element eServletName = _document.createElement(_sServletName);
        Element eURLPattern = _document.createElement(_sURLPattern);

        eServletName.appendChild(_document.createTextNode(sServletName));
        eURLPattern.appendChild(_document.createTextNode(sURLPattern));

        eServletMapping.appendChild(eServletName);
        eServletMapping.appendChild(eURLPattern);

        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eServletMapping, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eServletMapping);
        }

        eServletName.normalize();
        eURLPattern.normalize();
        eServletMapping.normalize();
        _eRoot.normalize();
    }

    /**
     * Add a &lt;filter&gt; section to the web.xml file
     * 
     * @param sFilterName
     *            with the name of the filter to be added
     * @param sFilterClass
     *            with the class file to be associated with this filter
     * @param sIniPath
     *            with the value of the inipath init param, used when there are
     *            no init params
     * @param mInitParams
     *            with init param names mapped to attributes holding the
     *            "VALUE" and an optional comma separated "FILTERS" list
     */
    public void addFilter(String sFilterName, 
    		              String sFilterClass, 
    		              String sIniPath, 
    		              Map mInitParams) {

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sFilter);

        Element eFilter = _document.createElement(_sFilter);

        Element eFilterName = _document.createElement(_sFilterName);
        Element eFilterClass = _document.createElement(_sFilterClass);

        eFilterName.appendChild(_document.createTextNode(sFilterName));
        eFilterClass.appendChild(_document.createTextNode(sFilterClass));

        eFilter.appendChild(eFilterName);
        eFilter.appendChild(eFilterClass);
        
        // Same rules as addServlet, keyed by "FILTERS". For example, "F1,F2" limits the param to
        // those filters.
        if (!mInitParams.isEmpty()) {
            Iterator itArgs = mInitParams.keySet().iterator();
            while (itArgs.hasNext()) {
                String sName = (String) itArgs.next();
                HashMap hmAttributes = (HashMap) mInitParams.get(sName);
                String sValue = (String) hmAttributes.get("VALUE");
                String sFiltersList = (String) hmAttributes.get("FILTERS");
                sName = m_actionManager.replaceVariables(sName);
                sValue = m_actionManager.replaceVariables(sValue);
                if (ftUtil.goodString(sFiltersList)) {
                    ArrayList oServletList = new ArrayList();
                    ftUtil.arguments(oServletList, sFiltersList, ",");
                    if (oServletList.contains(sFilterName)) {
                        addInitParam(eFilter,sName,sValue);
                    }
                    else {
                        continue;
                    }
                }
                else {
                    addInitParam(eFilter,sName,sValue);
                }
            }    	      
        }else if (ftUtil.goodString(sIniPath)) {
            addInitParam(eFilter,_sIniPath,sIniPath);
        } 
        
        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eFilter, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eFilter);
        }

        eFilterName.normalize();
        eFilterClass.normalize();
        eFilter.normalize();
        _eRoot.normalize();
    }

    /**
     * add the filter mapping section to the web.xml file
     * 
     * @param sFilterName
     *            with the name of the filter, this must match a previously use
     *            filter-name
     * @param sURLPattern
     *            with the url pattern, or the servlet name, to be used for the filter
     * @param dispatcher
     *            with a ";" separated list of dispatcher values
     * @param isServlet
     *            whether sURLPattern is a servlet name
     */
    public void addFilterMapping(String sFilterName, String sURLPattern,String dispatcher,boolean isServlet) {
        Node nNodeToInsertBefore = getNodeToInsertBefore(_sFilterMapping);

        Element eServletMapping = _document.createElement(_sFilterMapping);

        Element eFilterName = _document.createElement(_sFilterName);
        Element eVal =null;
        // Within filter-mapping, servlet-name and url-pattern are alternatives. isServlet chooses
        // which one holds sURLPattern.
        if(isServlet)
        	eVal = _document.createElement(_sServletName);
        else 
        	eVal = _document.createElement(_sURLPattern);

        eFilterName.appendChild(_document.createTextNode(sFilterName));
        eVal.appendChild(_document.createTextNode(sURLPattern));

        eServletMapping.appendChild(eFilterName);
        eServletMapping.appendChild(eVal);
        // "REQUEST;FORWARD" gives two dispatcher elements in that order. Empty segments, as in
        // "REQUEST;;FORWARD", are skipped. Tokens are not trimmed, so "REQUEST; FORWARD" yields "
        // FORWARD".
        if(Utilities.goodString(dispatcher)){
	        StringTokenizer tokens = new StringTokenizer(dispatcher, ";");
	        while (tokens.hasMoreTokens()) {
	        	Element eDispatcher = _document.createElement(_dispatcher);
	        	eDispatcher.appendChild(_document.createTextNode(tokens.nextToken()));
	        	eServletMapping.appendChild(eDispatcher);
	        }
        }

        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eServletMapping, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eServletMapping);
        }

        eFilterName.normalize();
        eVal.normalize();
        eServletMapping.normalize();
        _eRoot.normalize();
    }

    
    /**
     * Adds a mime mapping to the ent archive
     * 
     * @param sExtension the extension to be added
     * @param sMimeType the mime type associated with the extension
     */
    public void addMimeMapping(String sExtension, 
    		                   String sMimeType) {

        // Duplicates must be removed before the insert point is looked up. Otherwise the returned
        // node could be the removed mapping, and insertBefore with a detached reference node
        // throws.
        removeNodeIfExists(_sExtension, sExtension);

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sMimeMapping);

        Element eMimeMapping = _document.createElement(_sMimeMapping);
        Element eExtension = _document.createElement(_sExtension);
        Element eMimeType = _document.createElement(_sMimeType);

        eExtension.appendChild(_document.createTextNode(sExtension));
        eMimeType.appendChild(_document.createTextNode(sMimeType));

        eMimeMapping.appendChild(eExtension);
        eMimeMapping.appendChild(eMimeType);

        if (nNodeToInsertBefore != null) {
            _eRoot.insertBefore(eMimeMapping, nNodeToInsertBefore);
        }
        else {
            _eRoot.appendChild(eMimeMapping);
        }

        eMimeType.normalize();
        eExtension.normalize();
        eMimeMapping.normalize();
        _eRoot.normalize();
    }

    /**
     * Add a context param to the ent archive
     * 
     * @param sParamName
     *            with the name of the param
     * @param sParamValue
     *            with the param's value
     */
    public void addContextParam(String sParamName, 
    		                    String sParamValue) {

        Node nNodeToInsertBefore = getNodeToInsertBefore(_sContextParam);

        Element eContextParam = _document.createElement(_sContextParam);
        Element eName = _document.createElement(_sParamName);
        Element eValue = _document.createElement(_sParamValue);

        eName.appendChild(_document.createTextNode(sParamName));
        eValue.appendChild(_document.createTextNode(sParamValue));

        eContextParam.appendChild(eName);
        eContextParam.appendChild(eValue);
        
        eName.normalize();
        eValue.normalize();

        // A null insert point means no context-param and no later element exist, so nothing can be
        // replaced and the param is appended. Otherwise the first context-param with an exactly
        // equal param-name is swapped in place. Only when none matches is the new one inserted
        // ahead of the existing context-params.
        if (nNodeToInsertBefore != null) {
        	//replace an existing context param with the same name, if any.
        	if(!_replaceNodeIfExists(_sContextParam, _sParamName, sParamName,eContextParam)){
        	
        		_eRoot.insertBefore(eContextParam, nNodeToInsertBefore);      
                eContextParam.normalize();
        	}
        }
        else {
            _eRoot.appendChild(eContextParam);
      
            eContextParam.normalize();
        }

        _eRoot.normalize();
    }

    /**
     * Add a listener to the ent archive, replacing an existing one with the
     * same class
     * 
     * @param listenerClass
     *            with the listener class
     */
    public void addListener(String listenerClass) {

    	removeNodeIfExists(_sListenerClass, listenerClass);
    	
    	Node nNodeToInsertBefore = getNodeToInsertBefore(_sListener);
    	
    	Element eListener = _document.createElement(_sListener);
    	Element eCName= _document.createElement(_sListenerClass);
    	
    	eCName.appendChild(_document.createTextNode(listenerClass));
    	
    	eListener.appendChild(eCName);
    	
    	if (nNodeToInsertBefore != null) {
    		_eRoot.insertBefore(eListener, nNodeToInsertBefore);
    	} else{
    		_eRoot.appendChild(eListener);
    	}
    	
    	eCName.normalize();
    	eListener.normalize();
    	_eRoot.normalize();
    }
    
    /**
     * Add a listener to the ent archive, replacing an existing one with the
     * same class
     * 
     * @param listenerClass
     *            with the listener class
     * @param next
     *            whether to insert after the found node instead of before it
     */
    public void addListener(String listenerClass, boolean next) {
    	
    	removeNodeIfExists(_sListenerClass, listenerClass);
    	
    	Node nNodeToInsertBefore = getNodeToInsertBefore(_sListener);
    	
    	Element eListener = _document.createElement(_sListener);
    	Element eCName= _document.createElement(_sListenerClass);
    	
    	eCName.appendChild(_document.createTextNode(listenerClass));
    	
    	eListener.appendChild(eCName);
    	
    	if (nNodeToInsertBefore != null) {
    		if(next) {
    			// With next set, the listener goes directly after the found node. If that node is
    			// the root's last child, getNextSibling is null and insertBefore with null
    			// appends. Example: children listener(A), servlet give listener(A), new listener,
    			// servlet.
    			Node nextNode = nNodeToInsertBefore.getNextSibling();
    			_eRoot.insertBefore(eListener, nextNode);
    		} else {
    			_eRoot.insertBefore(eListener, nNodeToInsertBefore);
    		}
    	} else{
    		_eRoot.appendChild(eListener);
    	}
    	
    	eCName.normalize();
    	eListener.normalize();
    	_eRoot.normalize();
    }
    
    /**
     * the welcome file list to the ear archive
     * 
     * @param sFileName
     *            with a comma separated list of files to use as the welcome files
     */
    public void addWelcomeFile(String sFileName) {

        Element eWelcomeFileList = _document.createElement(_sWelcomeFileList);
        // Each non-empty entry becomes a welcome-file in one shared welcome-file-list. For
        // example, "index.jsp,home.html" gives one list holding both, in that order. A null split
        // result counts as no entries.
        Vector vWelcomeFile = ftUtil.arguments(sFileName, ",");
        int welcomefileSize = vWelcomeFile == null ? 0 : vWelcomeFile.size();

        for (int x = 0; x < welcomefileSize; x++) {
            try {
                String theWelcomeFile = (String) vWelcomeFile.elementAt(x);
                if (theWelcomeFile != null && theWelcomeFile.length() > 0) {
                	
                    // The parent of a matching welcome-file is removed, which is the whole
                    // welcome-file-list holding it, including every other file in that list.
                    removeNodeIfExists(_sWelcomeFile, theWelcomeFile);

                    Node nNodeToInsertBefore = getNodeToInsertBefore(_sWelcomeFileList);
                    Element eWelcomeFile = _document.createElement(_sWelcomeFile);
                    
                    eWelcomeFile.appendChild(_document.createTextNode(theWelcomeFile));
                	eWelcomeFileList.appendChild(eWelcomeFile);
                    
                    // From the second entry on, eWelcomeFileList is already in the tree, so
                    // insertBefore or appendChild moves it instead of adding a second list.
                    if (nNodeToInsertBefore != null ) {
                    	_eRoot.insertBefore(eWelcomeFileList, nNodeToInsertBefore);        	
                    }
                    else {
                        _eRoot.appendChild(eWelcomeFileList);
                    }
                    eWelcomeFile.normalize();
                    eWelcomeFileList.normalize();
                    _eRoot.normalize();
                }

            } catch (Exception exception) {
            	// A failure is logged only for this entry, and the loop goes on with the next one.
            	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "generateWebXML():  Exception caught adding the to the enterprise archive: ", exception);
            }
        }
    }
    
    /**
     * Adds the a portlet to the portlet.xml file in the WEB-INF module
     * 
     * @param ht
     *            with the portlet information
     */
    public void addPortlet(Hashtable ht) {
        try {
            // ht must hold NAME, CLASS, TITLE and "$$$DeployPortletParams". TITLE fills both
            // display-name and the title inside portlet-info.
            String sPortletName = (String) ht.get("NAME");
            String sPortletDescription = (String) ht.get("DESCRIPTION");
            String sPortletClass = (String) ht.get("CLASS");
            String sPortletTitle = (String) ht.get("TITLE");

            removeNodeIfExists(_sPortletName, sPortletName);
            Node nNodeToInsertBefore = getNodeToInsertBefore(_sPortlet);

            Element ePortlet = _document.createElement(_sPortlet);
            // This placement is replaced at the end: insertBefore and appendChild detach a node
            // that is already in the tree before inserting it again.
            _eRoot.appendChild(ePortlet);

            Element ePortletName = _document.createElement(_sPortletName);
            ePortletName.appendChild(_document.createTextNode(sPortletName));

            Element eDisplayName = _document.createElement(_sDisplayName);
            eDisplayName.appendChild(_document.createTextNode(sPortletTitle));

            Element ePortletClass = _document.createElement(_sPortletClass);
            ePortletClass.appendChild(_document.createTextNode(sPortletClass));

            Element ePortletInfo = _document.createElement(_sPortletInfo);

            Element ePortletTitle = _document.createElement(_sPortletTitle);
            ePortletTitle.appendChild(_document.createTextNode(sPortletTitle));
            ePortletInfo.appendChild(ePortletTitle);

            Vector vPortletSupport = new Vector();
            Vector vPortletInitParams = new Vector();

            Element ePortletPreferences = _document.createElement(_sPortletPreferences);
            Element ePortletSupports = _document.createElement(_sPortletSupports);
            boolean bPreferencesFound = false;

            // A missing deploy-params map, or an entry without PORTLETTAG, throws a
            // NullPointerException. The catch at the end of the method logs it. Entries with any
            // other PORTLETTAG are ignored.
            HashMap hmDeployParams = (HashMap) ht.get("$$$DeployPortletParams");
            Iterator iterator = hmDeployParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String sKey = (String) entry.getKey();
                HashMap hmAttributes = (HashMap) entry.getValue();
                String sParamName = (String) hmAttributes.get("NAME");
                String sParamValue = (String) hmAttributes.get("VALUE");
                String sPortletTag = (String) hmAttributes.get("PORTLETTAG");

                // A mime-type entry is put first inside supports, and other entries follow in map
                // iteration order. For example, portlet-mode then mime-type gives mime-type,
                // portlet-mode. Several mime-type entries end up in reverse arrival order.
                if (sPortletTag.equalsIgnoreCase("supports")) {
                    // The element name comes from the entry's NAME. A value that is not a legal
                    // XML name makes createElement throw a DOMException.
                    Element ePortletSupportName = _document.createElement(sParamName);
                    ePortletSupportName.appendChild(_document.createTextNode(sParamValue));
                    if (sParamName.equals(_sMimeType)) {
                        vPortletSupport.insertElementAt(ePortletSupportName, 0);
                    }
                    else {
                        vPortletSupport.addElement(ePortletSupportName);
                    }
                }
                else if (sPortletTag.equalsIgnoreCase("portlet-preferences")) {
                    bPreferencesFound = true;
                    Element ePortletPreference = _document.createElement(_sPreference);

                    Element ePortletPreferenceName = _document.createElement(_sName);
                    ePortletPreferenceName.appendChild(_document.createTextNode(sParamName));

                    Element ePortletPreferenceValue = _document.createElement(_sValue);
                    ePortletPreferenceValue.appendChild(_document.createTextNode(sParamValue));
                    ePortletPreference.appendChild(ePortletPreferenceName);
                    ePortletPreference.appendChild(ePortletPreferenceValue);
                    ePortletPreferences.appendChild(ePortletPreference);
                }
                else if (sPortletTag.equalsIgnoreCase("init-param")) {
                    // portlet.xml init-params use name and value children, unlike the param-name
                    // and param-value written by addInitParam.
                    Element ePortletInitParam = _document.createElement(_sInitParam);

                    Element ePortletInitParamName = _document.createElement(_sName);
                    ePortletInitParamName.appendChild(_document.createTextNode(sParamName));

                    Element ePortletInitParamValue = _document.createElement(_sValue);
                    ePortletInitParamValue.appendChild(_document.createTextNode(sParamValue));

                    ePortletInitParam.appendChild(ePortletInitParamName);
                    ePortletInitParam.appendChild(ePortletInitParamValue);
                    vPortletInitParams.addElement(ePortletInitParam);
                }
            }

            // Child order is name, display-name, class, init-params, supports, portlet-info, then
            // preferences only when at least one was given.
            ePortlet.appendChild(ePortletName);
            ePortlet.appendChild(eDisplayName);
            ePortlet.appendChild(ePortletClass);
            for (int i = 0; i < vPortletInitParams.size(); i++) {
                ePortlet.appendChild((Element) vPortletInitParams.elementAt(i));
            }

            for (int i = 0; i < vPortletSupport.size(); i++) {
                ePortletSupports.appendChild((Element) vPortletSupport.elementAt(i));

            }
            ePortlet.appendChild(ePortletSupports);
            ePortlet.appendChild(ePortletInfo);
            if (bPreferencesFound) {
                ePortlet.appendChild(ePortletPreferences);
            }

            // portlet is not in the web.xml order list, so the insert point is always null here
            // and the portlet becomes the root's last child.
            if (nNodeToInsertBefore != null) {
                _eRoot.insertBefore(ePortlet, nNodeToInsertBefore);
            }
            else {
                _eRoot.appendChild(ePortlet);
            }

            ePortletInfo.normalize();
            ePortletClass.normalize();
            ePortletName.normalize();
            _eRoot.normalize();
        }
        catch (Exception exception) {
        	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "   Exception caught adding portlet to portlet.xml ", exception);
        }
    }
    
    /**
     * Add taglib information into the the web.xml file
     * 
     * @param sTagLibURI
     *            with the location of the tag lib when invoked inside the Ear
     *            file
     * @param sTagLibLocation
     *            with the location of the actual tag lib
     */
    public void addTagLibrary(String sTagLibURI, 
                              String sTagLibLocation) {

        // On an upgrade where CSAppsVersion is alloy, existing taglibs are first moved under
        // jsp-config. Both variables must be set, since a null value throws here.
        if (m_actionManager.getVariable("CSInstallType").equalsIgnoreCase("upgrade")
            && m_actionManager.getVariable("CSAppsVersion").equalsIgnoreCase("alloy")) {
            removeAllTagLig(_sTagLib);
        }
        Element eJspConfig = null;
        Node nNodeToInsertBefore = null;
        // eJspConfig is created only for 2.4 and acts as the 2.4 flag below. It is attached to the
        // document only when no taglib exists yet.
        if (m_actionManager.getConfig().getServletSpeficationSupport() == 2.4) {
        	eJspConfig = _document.createElement(_sJspConfig);
        	nNodeToInsertBefore = getJSPConfigNodeToInsertBefore(_sTagLib);	
        } else {
        	nNodeToInsertBefore = getNodeToInsertBefore(_sTagLib);
        }

        Element eTagLib = _document.createElement(_sTagLib);
        Element eTagLibURI = _document.createElement(_sTagLibURI);
        eTagLibURI.appendChild(_document.createTextNode(sTagLibURI));

        Element eTagLibLocation = _document.createElement(_sTagLibLocation);
        eTagLibLocation.appendChild(_document.createTextNode(sTagLibLocation));

        eTagLib.appendChild(eTagLibURI);
        eTagLib.appendChild(eTagLibLocation);

        // For 2.4 the insert point is the first taglib anywhere. The new taglib goes before it
        // inside the first jsp-config, which requires that taglib to be a child of that
        // jsp-config. appendChild then moves jsp-config to the end of the root, the last place in
        // the element order.
        if (nNodeToInsertBefore != null) {
        	if (eJspConfig != null) {
        		Node nJspConfig = findJSPConfigNode(_sJspConfig);
        		nJspConfig.insertBefore(eTagLib, nNodeToInsertBefore);
        		_eRoot.appendChild(nJspConfig);
        	}else{
        		nNodeToInsertBefore.getParentNode().insertBefore(eTagLib, nNodeToInsertBefore);
        	}
        }else if (eJspConfig != null) {
        	eJspConfig.appendChild(eTagLib);
        	// append jspconfig
        	_eRoot.appendChild(eJspConfig);
        	
        }else {
            _eRoot.appendChild(eTagLib);
        }

        eTagLibURI.normalize();
        eTagLibLocation.normalize();
        eTagLib.normalize();
        if (eJspConfig != null)
        	eJspConfig.normalize();
        _eRoot.normalize();
    }
    
    /**
     * This method will remove all taglib nodes from the web.xml
     * file and will place it inside jsp-config tag.
     * @param sTagName the node name
     * 
     */
    public void removeAllTagLig(String sTagName) {
        // Runs at most once per editor instance.
        if (oldTaglibRemoved) {
            return;
        }

        NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
        List<Node> nodes = new ArrayList<Node>();

        int nListSize = nlNodes.getLength();
        for (int i = 0; i < nListSize; i++) {
            if (nlNodes.item(i) instanceof Node) {
            	Node node =	nlNodes.item(i); 
                // One taglib already under jsp-config counts as the move having been done. The
                // method then does nothing at all, not even for taglibs collected before it.
                if (node.getParentNode() != null && node.getParentNode().getNodeName().equalsIgnoreCase(_sJspConfig)) {
                    oldTaglibRemoved = true;
                    break;
                }
                nodes.add(node);
            }
        }
        if(oldTaglibRemoved) {
        	return; // no need to append jspconfig as it exists already
        }
        // The taglibs are detached before the root is rebuilt, so the clone made in
        // addRefreshDocument leaves them out. The detached nodes still belong to _document and can
        // be appended again under the new jsp-config. removeChild on _eRoot needs each taglib to
        // be a direct child of the root; a nested one throws a DOMException.
        for (Node node : nodes) {
            _eRoot.removeChild(node);
        }
        _eRoot.normalize();
        // rebuild the root element before adding the jsp-config node
        addRefreshDocument();
        Element eJspConfig = _document.createElement(_sJspConfig);
        for (Node node : nodes) {
        	eJspConfig.appendChild(node);
        }
        // When no taglib was found, the root is still rebuilt but no empty jsp-config is added.
        if (eJspConfig != null && nodes != null && nodes.size() > 0)
        	_eRoot.appendChild(eJspConfig);

        _eRoot.normalize();
        oldTaglibRemoved = true;
    }

    /*------------------------------------------------------private methods----------------------------------------------*/

    /**
     * This will determine the order sequence of XML elements in the web.xml
     * file
     */
    private void createXMLElementList() {

        String sElements = _sWebXMLDTD;
        // The 2.4 order leaves out taglib, so getNodeToInsertBefore("taglib") always returns null
        // for 2.4. For that reason addTagLibrary uses getJSPConfigNodeToInsertBefore there.
        if (m_actionManager.getConfig().getServletSpeficationSupport() == 2.4) {
        	sElements = _sWebXMLDTD24;	
        }


        // Stripping the declaration wrapper, the ? and * markers and all spaces (including the
        // double space before ejb-local-ref) leaves a comma list:
        // icon,display-name,description,...,jsp-config.
        sElements = ftUtil.replaceAll(sElements, "<!ELEMENT web-app (", "");
        sElements = ftUtil.replaceAll(sElements, "?", "");
        sElements = ftUtil.replaceAll(sElements, "*", "");
        sElements = ftUtil.replaceAll(sElements, " ", "");
        sElements = ftUtil.replaceAll(sElements, ")>", "");

        // getNodeToInsertBefore relies on _lXMLElementList holding the names in exactly this
        // order.
        ftUtil.arguments(_lXMLElementList, sElements, ",");
    }
    
    
    
    /**
     * Returns the first node with the given element name in the document, or
     * null if there is none
     */
    private Node getJSPConfigNodeToInsertBefore(String sElement) {
    	Node nReturnNode = null;
    	// Returns the first element of that name in document order, or null when there is none.
    	NodeList nlCurrentNodeList = _document.getElementsByTagName(sElement);
        
        int iNL = nlCurrentNodeList.getLength();
        
        if (nlCurrentNodeList != null && iNL > 0) {
            for (int x = 0; x < iNL; x++) {
                nReturnNode = nlCurrentNodeList.item(x);
                break;
            }
        }
        return nReturnNode;
    }

    /**
     * Returns the node before which the Element passed should be inserted, this
     * will be done using the specific WebXML DTD elements list
     * 
     * @param sElement
     *            with the name of the element to find the insert position for
     * @return the first existing node of this or a later element, or null
     */
    private Node getNodeToInsertBefore(String sElement) {
        // Example: adding servlet to a file that has listener, servlet-mapping and
        // welcome-file-list but no servlet returns the first servlet-mapping. A name not in the
        // list (portlet, module) or absent from the document gives null. List names compare
        // ignoring case, but getElementsByTagName is case sensitive.
        Node nReturnNode = null;
        boolean bFound = false;
        boolean bNodeInitialized = false;

        Iterator it = _lXMLElementList.iterator();
        while (it.hasNext() && !bNodeInitialized) {
            String sCurrentElement = (String) it.next();

            if (sElement.equalsIgnoreCase(sCurrentElement)) {
                bFound = true;
            }

            if (bFound) {
                // getElementsByTagName searches all descendants in document order, so a nested
                // element with a listed name can be returned. Callers insert relative to _eRoot,
                // which works only when the found node is a direct child of the root.
                NodeList nlCurrentNodeList = _document.getElementsByTagName(sCurrentElement);
                int iNL = nlCurrentNodeList.getLength();

                if (nlCurrentNodeList != null && iNL > 0) {
                    for (int x = 0; x < iNL; x++) {
                        nReturnNode = nlCurrentNodeList.item(x);
                        bNodeInitialized = true;
                        break;
                    }
                }
            }
        }

        return nReturnNode;
    }

    /**
     * This method will remove the entire parent Node of a given Node if that
     * node is found to exist in the document with the given text value
     * 
     * @param sTagName with the name of the element to search
     * @param sSearchString with the text value of the element to remove
     */
    public void removeNodeIfExists(String sTagName, String sSearchString) {
        // The element's first child must have a value exactly equal to sSearchString, so
        // surrounding whitespace prevents a match. The whole parent element is removed, not the
        // matched element. sSearchString must not be null.
        NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
        int nListSize = nlNodes.getLength();
        List <Node> nodesTobeRemoved = new ArrayList();
        for (int i = nListSize - 1; i >= 0; i--) {
        	
            Node nCurrentNode = nlNodes.item(i);
            if (nCurrentNode != null) {
                    
	                Node nChildNode = nCurrentNode.getFirstChild();
	                if (nChildNode != null) {
	                    if (sSearchString.equals(nChildNode.getNodeValue())) {
	                    	// Removing from _eRoot requires the matched element's parent to be a
	                    	// direct child of the root.
	                    	if (m_actionManager.getConfig().getServletSpeficationSupport() != 2.4) {
	                        	_eRoot.removeChild(nCurrentNode.getParentNode());
	                        	_eRoot.normalize();	
	                        } else {
	                        	// For 2.4, matches are collected first and removed afterwards from
	                        	// their own parent. This keeps the live NodeList unchanged during
	                        	// the scan, and entries under jsp-config, one level deeper, are
	                        	// removed too.
	                        	Node parent = nCurrentNode.getParentNode();
	                        	if(parent.getParentNode() != null ){
	                        		nodesTobeRemoved.add(parent);
	                        	}
	                        	
	                        	
	                        }
	                    }
	                }
                }            
        }
        if (nodesTobeRemoved.size() > 0) {
        	for (Node node : nodesTobeRemoved) {
        		if (node.getParentNode() != null ) {
	        		Node gParent = node.getParentNode();
					gParent.removeChild(node);
	        		gParent.normalize(); 
        		}
			}
        }
    }

    /**
     * This method will remove the entire parent Node of a given Node if that
     * node is found under the given parent element in the document with the
     * given text value
     * 
     * @param parentTagName
     *            with the name of the parent element
     * @param sTagName
     *            with the name of the element to search
     * @param sSearchString
     *            with the text value of the element to remove
     */
    public void _removeNodeIfExists(String parentTagName, 
    		                        String sTagName, 
    		                        String sSearchString) {
        // Only elements whose parent's name equals parentTagName, ignoring case, are considered.
        // That parent is removed from the root, so it must be a direct child of the root.
        NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
        int nListSize = nlNodes.getLength();
        for (int i = 0; i < nListSize; i++) {
            Node nCurrentNode = nlNodes.item(i);
            String nCurrentParent = null;
            if (nCurrentNode != null) {
                if (nCurrentNode.getParentNode() != null) {
                    nCurrentParent = nCurrentNode.getParentNode().getNodeName();
                }
                boolean _exist = false;
                if (nCurrentParent != null && nCurrentParent.equalsIgnoreCase(parentTagName)) {
                    _exist = true;
                }
                if (nCurrentNode != null && _exist) {
                    Node nChildNode = nCurrentNode.getFirstChild();
                    if (nChildNode != null) {
                        if (sSearchString.equals(nChildNode.getNodeValue())) {
                            _eRoot.removeChild(nCurrentNode.getParentNode());
                            _eRoot.normalize();
                        }
                    }
                }
            }
        }

    }
    /**
     * This method will replace the old element with the new element if it find both the parentName and Element.
     * @param parentTagName
     * @param sTagName
     * @param sSearchString
     * @param newNode
     * @return true if a node was replaced
     */
    private boolean _replaceNodeIfExists(String parentTagName, 
    		                        String sTagName, 
    		                        String sSearchString,
    		                        Node newNode) {
        // Only the first match is replaced, and it keeps the old element's position. The matched
        // parent must be a direct child of the root, since replaceChild is called on _eRoot. The
        // parent name compares ignoring case; the value must be equal exactly.
        NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
        int nListSize = nlNodes.getLength();
        boolean added = false;
        boolean _ret = false;
        for (int i = 0; i < nListSize; i++) {
            Node nCurrentNode = nlNodes.item(i);
                if (nCurrentNode.getParentNode() != null) {
                    String nCurrentParent = nCurrentNode.getParentNode().getNodeName();
                    boolean _exist = false;
                    if (nCurrentParent.equalsIgnoreCase(parentTagName)) {
                        _exist = true;
                    }
                
                    if (nCurrentNode != null && _exist) {
                        Node nChildNode = nCurrentNode.getFirstChild();
                    
                        if ((nChildNode != null) && (sSearchString.equals(nChildNode.getNodeValue()))) {   
                        	Node oldNode = nCurrentNode.getParentNode();
                            _eRoot.replaceChild(newNode,oldNode);
                            added = true;
                            _ret = true;
                            break;
                        }
                    }
                }
            }
        return _ret;

    }

    public Node findJSPConfigNode(String sTagName) {
    	// Returns the first element of that name under the root in document order, or null when
    	// there is none.
    	NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
    	Node nCurrentNode = null;
    	int nListSize = nlNodes.getLength();
        for (int i = 0; i < nListSize; i++) {
             nCurrentNode = nlNodes.item(i);
             break;
        }
    	return nCurrentNode;
    }
   

    /**
     * Transforms the Document form DOM to plain text
     * 
     * @return plain text string that represents the DOM Document
     */
    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        try {
            _eRoot.normalize();
            _document.normalize();
            DocumentType dtype = null;
            // For 2.4 no DOCTYPE is written. Otherwise the parsed public and system ids are passed
            // on, because an identity transform does not print the DOM's DocumentType by itself.
            // dtype is null when the source had no DOCTYPE.
            if (m_actionManager.getConfig().getServletSpeficationSupport() != 2.4){
            	dtype = _document.getDoctype();	
            }
            
            
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            if(dtype != null) {
            	transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtype.getSystemId());
            	transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dtype.getPublicId());
            }
           
            // On failure the error is logged, and whatever reached the writer is returned,
            // possibly an empty string.
            transformer.transform(new DOMSource(_document), new StreamResult(sw));
        }
        catch (Exception exception) {
        	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "toString() - Exception caught transforming document:", exception);
        }
        return sw.toString();
    }
    public String writeXMLFile(String sXMLFile) {
    	StringWriter sw = new StringWriter();
        try {
            _eRoot.normalize();
            _document.normalize();
            // The root is rebuilt first, which drops the whitespace text nodes directly under the
            // root. Unlike toString, no DOCTYPE properties are set, so the written file has none.
            addRefreshDocument();
 		   Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The tree is serialized twice, first to the file and then to the returned string. If
            // writing the file fails, the string is never written and an empty result is returned.
            transformer.transform(new DOMSource(_document), new StreamResult(new File(sXMLFile)));
            transformer.transform(new DOMSource(_document), new StreamResult(sw));
          
        } catch (Exception exception) {
        	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "writeXMLFile() - Exception caught transforming document and writing file:" + sXMLFile, exception);
        }
        return sw.toString();
    }


    public void addWebModule(String webURI, String contextRoot) {
        getNodeToInsertBefore(_sModule);

        Element eModule = _document.createElement(_sModule);
        Element eWeb = _document.createElement(_sWeb);
        Element eWebURI = _document.createElement(_sWebURI);
        eWebURI.appendChild(_document.createTextNode(webURI));

        Element eContextRoot = _document.createElement(_sContextRoot);
        // A missing or empty context root becomes "/".
        if (ftUtil.goodString(contextRoot)) 
        	eContextRoot.appendChild(_document.createTextNode(contextRoot));
        else
        	eContextRoot.appendChild(_document.createTextNode("/"));
        			
        eWeb.appendChild(eWebURI);
        eWeb.appendChild(eContextRoot);
        eModule.appendChild(eWeb);

        // Modules are always appended after the root's existing children.
        _eRoot.appendChild(eModule);

        eWebURI.normalize();
        eContextRoot.normalize();
        eWeb.normalize();
        _eRoot.normalize();
    }
    
    /**
     * Replaces the root element with a new "web-app" element holding copies of
     * the current non-text children
     */
    public void addRefreshDocument() {
    	
    	// Deep-clones the root and moves the clone's non-text children into a new web-app element,
    	// which then replaces the old root. Any node obtained before this call, such as an insert
    	// point, is left outside the document afterwards. Only text children directly under the
    	// root are dropped; comments and text inside child elements are kept.
    	Node r = _eRoot.cloneNode(true);
    	List<Node> nodelist = new ArrayList<Node>();
    	NodeList list = r.getChildNodes();
    	for (int i = 0; i < list.getLength(); i++) {
    		Node node = list.item(i);
    		if (node.getNodeType() != Node.TEXT_NODE )
    			nodelist.add(node);
    	}
    	// Attributes of the old root are not copied. Only for 2.4 are the namespace, version and
    	// schema location attributes set again, so a root of any other version comes out with no
    	// attributes.
    	Element rootNode = _document.createElement("web-app");
    	if (m_actionManager.getConfig().getServletSpeficationSupport() == 2.4) {
    		rootNode.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
    		rootNode.setAttribute("version","2.4");
    		rootNode.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    		rootNode.setAttribute("xsi:schemaLocation","http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
    	}
    	for (Node n : nodelist) {
    		rootNode.appendChild(n);
    	}
    	rootNode.normalize();
    	Node root = _document.getDocumentElement();
    	_document.replaceChild(rootNode, root);
    	// _eRoot has to be read again here, since every later edit goes through it and the old
    	// root is no longer attached.
    	_eRoot = _document.getDocumentElement();
    }
    
    private void _addNameSpaceAtribute() {
		// Sets the same namespace and schema attributes that addRefreshDocument writes for 2.4,
		// but on the current root and without version.
		_eRoot.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
		_eRoot.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		_eRoot.setAttribute("xsi:schemaLocation","http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
		
    }
}
