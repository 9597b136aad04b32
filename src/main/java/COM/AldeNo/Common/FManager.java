/*
 * Keeps a cache of property-file settings, each paired with its database connection, and tracks
 * which property file is current and which was loaded first. The constructor loads the initial
 * file through newConnectionInfo, which records it as the original. Later calls switch the current
 * settings, either by reusing a cached pair or by loading a new one through initialize.
 * restoreOriginalConnection switches back to the first file, and closeConnections closes every
 * cached connection. Most getters read the current props, so they need at least one successful
 * load first.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Util.ftUtil;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FManager {

    private final Log log_generic = LogFactory.getLog("com.fatwire.logging.cs");

    private final ftAppLogic app;

    FManager(ftAppLogic app, String filename) {
        this.app = app;
        // bOK is true only if the initial file loaded. Because origPropertyName is still null at
        // this point, a successful load also fixes the original file name and DSN.
        bOK = newConnectionInfo(filename);
    }

    private final Map connectInfo = new Hashtable();
    private FTProperties props = null;
    private FTConnection ftconn = null;
	private String curPropertyName = "";
    private String origPropertyName = null;
    private String origDBConnKey = null;

    private boolean bOK = false;

    boolean OK() {
        return bOK;
    }

    final int numConnections() {
        return connectInfo.size();
    }

    // true if the current connection is still the original one
    boolean bootConfig() {
        // Compares DSNs, not file names, so switching to another property file that names the same
        // DSN still counts as the boot configuration.
        return originalConnection().equals(currentConnection());
    }

    final boolean flushProperty(String sFile) {
        if (sFile == null) {
            // A null name falls back to the file recorded by the first successful
            // newConnectionInfo.
            sFile = origPropertyName;
        }
        return FTProperties.flushProperty(sFile);
    }

    final String originalConnection() {
        return origDBConnKey;
    }

    final String currentConnection() {
        return props != null ? props.dsn : null;
    }

    String currentConnectionPropFiles() {
        try {
            return ftUtil.fileFromSpec(curPropertyName);
        } catch(Exception e) {
            return null;
        }
    }

    boolean restoreOriginalConnection(boolean closecurrent) {
        // The old connection is captured before switching so it can be closed afterwards. It is
        // closed only when the caller asks and the restore actually changed the connection.
        FTConnection saveconn = ftconn;
		// just set the connection to the original connection 
        if (!newConnectionInfo(origPropertyName)) {
            log_generic.error("Unable to restore original property file " + origPropertyName);
            return false;
        }
        if (closecurrent && ftconn != saveconn) {
            saveconn.close();
        }
        return true;
    }


    boolean reinit(String filename) {
        // Calls initialize directly, so the file is reloaded even when it is cached, but
        // curPropertyName and the original name and DSN are left unchanged.
        return initialize (filename);
    }

    private boolean initialize(String filename) {
        boolean results=false;
        final FTProperties new_props = FTProperties.getAProperty(
            ftAppLogic.getRoot(), filename);
		if (new_props != null) {
			props = new_props;
            ftconn = new FTConnection(app, props);
            PropertyConnection pc = new PropertyConnection(props, ftconn);
            // put returns any earlier entry cached under the same file name; that replaced entry's
            // data connection is closed unless it shares the new FTConnection.
            PropertyConnection oldpc = (PropertyConnection)connectInfo.put(filename, pc);
            if (oldpc != null && oldpc.ftconn != ftconn) {
                oldpc.closeDataCon();
            }
            results = true;
        } else {
		  results = false;
        }
		return(results);
    }

    boolean newConnectionInfo(String filename) {
        if (!ftUtil.goodString(filename)) {
            return false;
        }
        // don't do anything with case
        // trust the app logic to pass in what it thinks
        // it should reasonably be

        final String name = ftUtil.fileFromSpec(filename);
        // Compares resolved file names, so the same file given in another spelling returns early
        // without touching state. If resolving the current name fails, null never matches and
        // loading proceeds.
        if (name.equals( currentConnectionPropFiles())) {
            return true;
        }

        // The cache is keyed by the name exactly as passed, not by the resolved file name.
        PropertyConnection pc = (PropertyConnection)connectInfo.get(filename);
        final boolean results;
        if (pc != null) {
            props = pc.props;
            ftconn = pc.ftconn;
            results = true;
        } else {
            results = initialize (filename);
        }
		if (results) { // set saved pointer
			curPropertyName = filename;
            // Only the first successful load sets the original file and DSN. Later loads of a file
            // whose name lacks "aldeno.ini" switch security off on that props object, which stays
            // cached in that state.
            if (origPropertyName == null) {     // for initial config
                origPropertyName = filename;
                origDBConnKey = props.dsn;
            } else if (filename.indexOf ("aldeno.ini") < 0) {
                props.security=false;           // turn off security
            }
		}
        return results;
    }

    final Collection selfModify() {
        return props.m_cSelfModify;
    }

    // for nocache header
    boolean nocache() {
        return props.m_bNoCache;
    }

    String cgipath() {
        final String s = props.getprop("ft.cgipath", true);
        // For example, "/cgi-bin" becomes "/cgi-bin/", while "/cgi-bin/" is returned unchanged.
        if (!s.endsWith("/")) {
            return s + "/";
        }
        return s;
    }

    boolean suppressPasswords() {
        return props.m_bSuppressPassword;
    }

    Collection passwordNames() {
        return props.m_cPasswordNames;
    }

    boolean ignoreTblNameCase () {
        return props.ignoreTblNameCase;
    }

    boolean systemSecure() {
        return props.security;
    }

    final boolean securePagelets() {
        return props.checkpageletsecurity;
    }


    boolean systemSession() {
        return props.session;
    }


    boolean freezeCache() {
        return props.m_bFreezeCache;
    }

    final boolean requireSessionCookies() {
        return props.m_bRequireSessionCookies;
    }

    int getSessionTimeout() {
        int nTimeout = 60; // used if anything goes wrong

        try {
            // A request whose cookie equals "true" gets cs.batchtimeout. If that value is not an
            // integer, it keeps 3600000. Any other exception leaves the fallback of 60.
            if (!"true".equals(app.iRequestObject.cookieValue("divineBatchClientCookie"))) {
                nTimeout = props.m_iSessionTimeout;
            } else {
                nTimeout = 3600000;
                try {
                    nTimeout = Integer.parseInt(props.getprop("cs.batchtimeout", false));
                }
                catch(NumberFormatException e) { // keep the batch default
                }
            }
        } catch(Exception e) {}

        return nTimeout;
    }

    int getPageCacheTimeout() {
        return props.m_iPgCacheTimeout;
    }

    String getContentKey() {
        return props.getprop("cc.contentkey", false);
    }

    boolean forceLower() {
        return props.forcelower;
    }

    final boolean checkFiles() {
        return props.m_bCheckFiles;
    }

    boolean alwaysUseDisk() {
        return props.m_bAlwaysUseDisk;
    }

    boolean cacheDefaultAbs() {
        return props.m_bCacheDefaultAbs;
    }

    int cacheDefaultSize() {
        return props.m_iCacheDefaultSize;
    }

    int cacheDefaultTimeout() {
        return props.m_iCacheDefaultTimeout;
    }

    boolean cacheNoSync() {
        return props.m_bCacheNoSync;
    }


    int maxVarCharSize() {
        return props.maxvarcharsize;
    }

    final boolean barEqualsSlash() {
        return props.m_bBarEqualsSlash;
    }

    Class pastramiEngineClass() {
        return props.m_CPastramiEngine;
    }

    final boolean isLargeDataInDatabase () {
        return props.m_bLargeDataInDatabase;
    }

    final String getProperty(String sName) {
        return props.getProperty(sName);
    }

    final int getIntProperty(String s) {
        return props.getIntProperty(s);
    }

    final void closeConnections() {
        // Closes connections only if the constructor's load succeeded. Clearing the map does not
        // reset props or ftconn, so the getters still read the last current settings.
        if (bOK) {
            for (Iterator iterator=connectInfo.values().iterator(); iterator.hasNext(); ) {
                PropertyConnection pc = (PropertyConnection)iterator.next();
                pc.closeDataCon();
            }
            connectInfo.clear();
        }
    }


    final IDBConn getDataConn() {
        return ftconn.get();
    }
    
    public boolean cacheDefaultMemoryEfficient() {
        return props.m_bCacheDefaultMemoryEfficient;
    }

}
