/*
 * Describes one remote satellite server, built either from a URL with credentials or from a
 * database row. The full URLs of its Satellite, FlushServer, Inventory and Pastrami servlets are a
 * shared protocol, host and port prefix plus a path. ping and updatePageData each send an HTTP
 * request through FormPoster with a close-connection header and a 60 second timeout, then read the
 * outcome from the response through ftStatusCode. getAll fetches the set of configured satellites
 * from the running ContentServer.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Satellite {

    Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

    final String    id;
    final String    protocol;
    final String    host;
    final int       port;
    final String    satelliteservletpath;
    final String    flushservletpath;
    final String    inventoryservletpath;
    final String    pastramiservletpath;
    final String    username;
    final String    password;

    private final String urlBase;

    private final boolean isPastrami;
    private final boolean isSatellite;

    /**
     * Servlet names are appended to the URL path with no separator, so the path must end in "/".
     * For example, "/ss/" gives "/ss/Satellite". java.net.URL returns port -1 when none is given,
     * and then no port goes into urlBase.
     */
    Satellite(String id, URL url, String user, String pass) {
        this.id = id;
        this.protocol = url.getProtocol();
        this.host = url.getHost();
        this.port = url.getPort();
        this.satelliteservletpath = url.getPath()+"Satellite";
        this.flushservletpath = url.getPath()+"FlushServer";
        this.inventoryservletpath = url.getPath()+"Inventory";
        this.pastramiservletpath = url.getPath()+"Pastrami";
        this.username = user;
        this.password = pass;
        // Paths and credentials are all supplied here, so both flags are set without checks.
        this.isSatellite = true;
        this.isPastrami = true;
        this.urlBase = this.protocol+"://"+this.host
            +(this.port == -1 ? "" : ":"+this.port);
    }

    Satellite(IDBResult rs) {
        this.id = rs.GetColumnValueString("id");
        this.protocol = rs.GetColumnValueString("protocol");
        this.host = rs.GetColumnValueString("host");
        this.port = rs.GetColumnValueInt("port");
        this.satelliteservletpath = rs.GetColumnValueString("satelliteservletpath");
        this.flushservletpath = rs.GetColumnValueString("flushservletpath");
        this.inventoryservletpath = rs.GetColumnValueString("inventoryservletpath");
        this.pastramiservletpath = rs.GetColumnValueString("pastramiservletpath");
        this.username = rs.GetColumnValueString("username");
        String cryptopw = rs.GetColumnValueString("password");
        // The column holds an encrypted password; it is decrypted once here, and the decrypted
        // value is what updatePageData sends.
        this.password = ftCrypto.decrypt(ftUtil.safeString(cryptopw));

        // Counts as a satellite only when its servlet path, username and password are all
        // non-null.
        if (satelliteservletpath != null &&
                username != null &&
                password != null) {
            this.isSatellite = true;
        }
        else {
            this.isSatellite = false;
        }
        // Depends only on whether a Pastrami servlet path is stored.
        if (pastramiservletpath != null) {
            this.isPastrami = true;
        }
        else {
            this.isPastrami = false;
        }
        this.urlBase = this.protocol+"://"+this.host
            +(this.port == -1 ? "" : ":"+this.port);
    }

    public String getId() {
	    return this.id;
    }

    /**
     * Reaches the set through the native ContentServer behind ics; if ics or its native object is
     * not of the expected class, logs the error and returns null.
     */
    public static Set getAll(ICS ics) {
        Set treeSet = null;
        try {
        treeSet = ((ContentServer)((CS)ics).GetNative()).getSysSat().get();
        }
        catch (ClassCastException exception) {
            LogFactory.getLog("com.fatwire.logging.cs.cache.page").error("Exception in CacheManager constructor", exception);
        }
        return treeSet;
    }

    // This method pings the satellite server for status
    // It returns true on success, false otherwise
    public boolean ping() {
        FormPoster fp = new FormPoster();
        boolean bResult = false;
        try {
            // A failure to set the action is ignored and the request is still sent.
            fp.setAction("GET");
        }
        catch (Exception e1) {/* ignore error */}
        fp.setHeaderInformation(CacheHelper.vlHTTP_CONNECTION_close);
        fp.setTimeout(60000);
        fp.setURL(this.satelliteServerUrl());
        boolean fpSuccess = fp.post();
        // True only if the request was posted and the status code parsed from the cleaned response
        // reports success.
        if (fpSuccess) {
            ftStatusCode code = new ftStatusCode();
            code.setFromData(fp.cleanResponse());
            log.debug("Satellite Ping result: " + code.getString());
            bResult = code.getResult();
        }
        else {
            log.debug("Satellite Ping failure: Unable to post request to " +
                this.satelliteServerUrl());
            bResult = false;
        }
        return bResult;
    }

    // This method posts page data to the satellite flush server
    // It returns true on success or when there is nothing to send, false otherwise
    public boolean updatePageData(PageData[] pagedata) {
        if(pagedata == null || pagedata.length == 0) {
            return true;
        }
        FormPoster fp = new FormPoster();
        boolean bResult = false;
        try {
            fp.setAction("POST");
        }
        catch (Exception e1) {/* ignore error */}
        fp.setHeaderInformation(CacheHelper.vlHTTP_CONNECTION_close);
        fp.setTimeout(60000);
        fp.setURL(this.flushServerUrl());
        // Credentials and the command flag are sent first, then the number of page groups that
        // follow.
        fp.addTextValue("username",this.username);
        fp.addTextValue("password",this.password);
        fp.addTextValue(UPDATE_PAGEDATA_COMMAND,"true");
        fp.addTextValue(UPDATE_PAGEDATA_TOTAL,Integer.toString(pagedata.length));
        // Each page's map entries are renamed with the prefix and the page index, with no
        // separator before the original key: key "x" of page 1 becomes "update-page-data:1x". Null
        // values are left out.
        for(int i=0; i < pagedata.length; ++i) {
            Map m = pagedata[i].toMap();
            Iterator it = m.keySet().iterator();
            while(it.hasNext()) {
                String oldKey = (String) it.next();
                String newKey = UPDATE_PAGEDATA_PREFIX+Integer.toString(i)+oldKey;
                Object val = m.get(oldKey);
                if(val != null) {
                    fp.addTextValue(newKey,val.toString());
                }
            }
        }
        boolean fpSuccess = fp.post();
        if (fpSuccess) {
            ftStatusCode code = new ftStatusCode();
            code.setFromData(fp.cleanResponse());
            log.debug("Satellite Update PageData result: " + code.getString());
            bResult = code.getResult();
        }
        else {
            log.debug("Satellite Update PageData failure: Unable to post request to " +
                    this.flushServerUrl());
            bResult = false;
        }
        return bResult;
    }

    public String flushServerUrl() {
        return urlBase+flushservletpath;
    }

    public String satelliteServerUrl() {
        return urlBase+satelliteservletpath;
    }

    public String inventoryServerUrl() {
        return urlBase+inventoryservletpath;
    }

    public String pastramiServerUrl() {
        return urlBase+pastramiservletpath;
    }

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

    public boolean isSatellite() {
        return isSatellite;
    }

    public boolean isPastrami() {
        return isPastrami;
    }

    public static final String UPDATE_PAGEDATA_COMMAND = "update-page-data";
    public static final String UPDATE_PAGEDATA_TOTAL = "update-page-data-total";
    /**
     * The prefix is the command name plus a colon.
     */
    public static final String UPDATE_PAGEDATA_PREFIX = UPDATE_PAGEDATA_COMMAND+":";
    public static final String FLUSHALL_COMMAND = "flushall-command";
}
