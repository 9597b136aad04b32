package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cs.core.uri.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheHelper {
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	private static final Log lognd = LogFactory.getLog("com.fatwire.logging.cs.cache.page.nodeps");
	/**
	 * This property will override the Ehcache check, allowing caches to run in a non-invalidating 
	 * state.
	 */
	public static final boolean USEEHCACHE = !"false".equalsIgnoreCase( System.getProperty("cs.useEhcache") );
	/**
	 * Prefix for CS arguments and variables
	 */
	public static final String sVariables = "Variables.";
	/**
	 * Prefix for CS/session arguments and variables
	 */
	public static final String ssVariables = "SessionVariables.";
	/**
	 * wildcard suffix for blob parameter prefixes matched by blobArgsFromMap
	 */
	public static final String wild = new String(new Character('*').toString());
	/**
	 * Length of the wild string
	 */
	public static final int wildlen = wild.length();
	/**
	 * Single space character
	 */
	public static final String space = " ";
	/**
	 * Equals and double quote characters
	 */
	public static final String sEqualsQuote = "=\"";
	/**
	 * double quote character
	 */
	public static final String sQuote = "\"";
	/**
	 * Header list that asks for the HTTP connection to be closed
	 */
	final static FTValList vlHTTP_CONNECTION_close = new FTValList();
	/**
	 * millisecond constant for timeouts
	 */
	final static int iMinuteMillis = 60 * 1000;
	static {
		// Every flush post copies this list into its headers so the HTTP connection is closed
		// after each request.
		vlHTTP_CONNECTION_close.setValString("HTTP_CONNECTION", "close");
	}
	/**
	 * "tags"
	 */
	public static final String sTags = "tags";
	/**
	 * "deps"
	 */
	public static final String sDeps = "deps";
	/**
	 * satellite blob tag prefix for getting the marker position for appending "%"
	 */
	public static final String ssBlobTag = "com.fatwire.satellite.blob";
	/**
	 * satellite page tag prefix for getting the marker position for appending "%"
	 */
	public static final String ssPageTag = "com.fatwire.satellite.page";
	/**
	 * satellite cookie tag prefix for getting the marker position for appending "%"
	 */
	public static final String ssCookieTag = "com.fatwire.satellite.cookie";
	/**
	 * Page and blob tag attribute
	 */
	public static final String sCacheControl = "cachecontrol",
	sImmediate = "immediate",
	sNever = "never",
	sDefault = "default"
		;
	/**
	 * Servlet path prefix
	 */
	public static final String sServletPath = "/servlet/";
	/**
	 * "Satellite"
	 */
	public static final String sSatellite = "Satellite"
		;
	/**
	 * "Inventory"
	 */
	public static final String sInventory = "Inventory";
	/**
	 * "basic"
	 */
	public static final String sBasic = "basic";
	/**
	 * "detail"
	 */
	public static final String sDetail = "detail";
	/**
	 * "names"
	 */
	public static final String sNames = "names",
	/**
	 * Standard arg name "keys"
	 */
	sKeys = "keys",
	/**
	 * "debug"
	 */
	sDebug = "debug", 
	/**
	 * "snapshot"
	 */
	sSnapshot = "snapshot",
	/**
	 * "reload"
	 */
	sReload = "reload";
	/**
	 * publish server arguments
	 */
	public static final String sHost = "host", 		// host to serve blob from
	sPort = "port", 		// port to serve blob from
	sProtocol = "protocol", 	// protocol to serve blob from
	sService = "service";
	// labels for satellite.page variables
	public static final String sImg = "img",
	sSrc = "src",
	sAlt = "alt",
	sImgSrc = sImg + space + sSrc,
	sBHint = "ssbinary",
	sLHint = "ssUnqualifiedLink",
	sSession = "session:";
	// this is the length of "session:"
	public final static int nSession = sSession.length(),
	// this is the length of ":refresh"
	nRefresh = CacheHelper.sRefresh.length()
		;
	/**
	 * refresh marker
	 */
	public static final String sRefresh = ":refresh";
	/**
	 * marker for the beginning of a satellite.page tag
	 */
	public static final String sBegin = "<!--OMKT-->\n";
	/**
	 * marker for the end of a satellite.page tag
	 */
	public static final String sEnd = "\n<!--/OMKT-->\n";
	/**
	 * marker for cookies in including template
	 */
	public static final String sCookie = "CookieServer";
	/**
	 * marker for comment start
	 */
	public static final String sCommentStart = "<!--";
	/**
	 * marker for comment end
	 */
	public static final String sCommentEnd = "-->";
	/**
	 * Response values in the status code
	 */
	public static final String sInserted = "inserted",
	/**
	 * Response values in the status code
	 */
	sFailed = "failed";
	/**
	 * Attribute names.
	 */
	public static final String m_sAction = "action",
	/**
	 * Attribute names.
	 */
	m_sMethod = "method",
	/**
	 * Attribute names.
	 */
	m_sEncType = "enctype",
	/**
	 * Attribute names.
	 */
	m_sAcceptCharset = "accept-charset",
	/**
	 * Attribute names.
	 */
	m_sAccept = "accept",
	/**
	 * Attribute names.
	 */
	m_sName = "name",
	/**
	 * Attribute names.
	 */
	m_sOnSubmit = "onsubmit",
	/**
	 * Attribute names.
	 */
	m_sOnReset = "onreset",
	/**
	 * Attribute names.
	 */
	m_sTarget = "target",
	/**
	 * Attribute names.
	 */
	m_sId = "id";
	/**
	 * Form tag attribute names.
	 */
	public static final String[] m_asAttribute = {
		m_sAction,
		m_sMethod,
		m_sEncType,
		m_sAcceptCharset,
		m_sAccept,
		m_sName,
		m_sOnSubmit,
		m_sOnReset,
		m_sTarget,
		m_sId
	};

	// form tags
	public static final String m_sFormTagStart = "<form",
	m_sFormTagEnd = "</form>",

	// request markers and data for satellite page flushing
	/**
	 * Internal request parameter for identifying SS requests
	 */
	SS_CLIENT_INDICATOR = "ft_ss",
	/**
	 * Internal request parameter for SS page data requests
	 */
	SS_PAGEDATA_REQUEST = "please_send_pagedata_to_ft_ss",
	/**
	 * Internal attribute for the expiration date of the page (aka cache expiration date)
	 */
	PAGECACHE_EXPIREDATE = "com.fatwire.page.cache.expiredate",
	/**
	 * Internal attribute for the last modification time of the page
	 */
	PAGECACHE_LASTMODTIME = "com.fatwire.page.cache.lastmodtime",
	/**
	 * Internal attribute for the date-time format to specify the expiration date of the page (aka cache expiration date)
	 */
	DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss.z";
	/**
	 * Marker control values for appendSSMarker. _existing is not handled there and leaves the
	 * buffer unchanged.
	 */
	public static final int
		_cs = 0,
		_ss = 1,
		_both = 2,
		_existing = 3
			;
	/**
	 * Internal SSCatalog default ss cookie value
	 */
	public static final String ssCookie = SS_CLIENT_INDICATOR;
	/**
	 * Internal SSCatalog delimiter for invalidation
	 */
	final static String ssDelim = "%";
	public final static String 
		tagNotSent = "page tag invalid; entire tag not sent to server",
		paramsNotSent = "page tag invalid; bad params not sent to server",
		paramsDropped = "bad params ignored",
		undefinedVarInSS = "Undefined or null variable in Satellite tag: ",
		fpPostFailed = "FormPoster post failed",
		fpFlushFailed = "Flush failed for URL ",
		fpSSFlushed = "SS Page successfuly flushed",
		illegalParamsForSS = "ERROR! Illegal params in satellite.page tag for ",
		invalidParam="INVALID PARAM: ",
		paramNotPC = "Parameter(s) not PageCriteria",
		satellitePage = "satellite.page",
		pagenotfound = "ERROR! Page not found",
		noPages = "No pages found matching criteria",
		noSSEngines = "No Satellite Server engines configured",
		noBlobs = "No blobs found matching criteria",
		/**
		 * "Refresh SS Engines"
		 */
		sRefreshSSEngines = "Refresh SS Engines", 
		sFlushCSEngine = "Flush CS Engines", 
		sRefreshCSEngine = "Refresh CS Engines", 
		sFlushSSEngines = "Flush SS Engines"
			;
	static int 
		CM_NOOP=0, 
		CM_SETPAGESBYID=1,
		CM_SETPAGESBYARG=2,
		CM_SETPAGESBYDATE=3,
		CM_FLUSHCSENGINE=4,
		CM_FLUSHSSENGINE=5,
		CM_REFRESHCSENGINE=6,
		CM_REFRESHSSENGINE=7,
		CM_GETCSINVENTORY=8,
		CM_GETSSINVENTORY=9,
		CM_SETCACHEBYPAGEDATE=10,
		CM_SETCACHEBYITEMDATE=11;        
	/**
	 * Remove ICS-internal args.
	 * @param vList the map
	 */
	public static void pruneArgs(Map vList) {
		// Every ICS-internal arg name in ftMessage.ARG_ARGS is removed from the map, present or
		// not.
		for (int i = 0; i < ftMessage.ARG_ARGS.length; i++) {
			vList.remove(ftMessage.ARG_ARGS[i]);
		}
	}
	/**
	 * Generate page tags, one per line, from a list of page parameter strings
	 * @param ics
	 * @param pages parameter strings, each holding a pagename
	 * @return the newline-separated page tags
	 */
	public static String genPageTags(ICS ics, String[] pages) {
		String tags;
		StringBuilder tagList = new StringBuilder();
		// Tags are separated by a newline with none at the end. An empty array gives "".
		for (int i=0; i < pages.length; i++) {
			if (i > 0) {
				tagList.append('\n');
			}
			// parse param list
			Map params = Utilities.getParams(pages[i]);
			// pagename is taken out so it is not repeated among the params. If it is absent, the
			// tag gets the text "null" as page name.
			String pagename = (String) params.remove("pagename");
			pruneArgs(params);
			tagList.append(genPageTag(pagename, params));
		}
		tags = tagList.toString();
		return (tags);
	}

	public static Map cookieArgsToMap(
		String name, 
		String value, 
		String timeout, 
		String url, 
		String domain, 
		String secure 
	){
		// A missing url defaults to "/" and a missing timeout to "-1". The domain key is present
		// only when a domain is given, while name, value and secure are stored even if null.
		if (url == null) {
			url = "/";
		}
		if (timeout == null) {
			timeout = "-1";
		}
		Map m = new HashMap();
		m.put("name", name);
		m.put("value", value);
		m.put("timeout", timeout);
		m.put("url", url);
		if (domain != null) {
			m.put("domain", domain);
		}
		m.put("secure", secure);
		return m;		
	}
	public static String genTag(String tagName, Map attributes,
			boolean bTerminate) {
		StringBuilder tag = new StringBuilder();
		tag.append('<').append(tagName);
		// Null attributes give a bare tag, and attributes with null values are skipped. Attribute
		// order follows the map's iteration order.
		if (attributes != null) {
			Iterator it = attributes.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = attributes.get(key);
				if (value != null) {
					tag.append(' ');
					tag.append(key);
					tag.append('=');
					tag.append('"').append(value.toString()).append('"');
				}
			}
		}
		// A terminated tag ends with " />".
		if (bTerminate) {
			tag.append(' ').append('/');
		}
		tag.append('>');
		return tag.toString();
	}
		
/**
 * Flush a set of Satellite Servers with an empty dependency list
 * @param si Satellite servers with flush URLs
 * @param tags the tags to flush
 * @param ics
 * @return the combined status
 */
	public static ftStatusCode postRefresh(Satellite[] si, String tags, ICS ics) {
		return postRefresh(si, tags, "", ics); 
	}
/**
 * Flush a set of Satellite Servers by posting the tags and dependencies to each flush URL.
 * @param si Satellite servers with flush URLs
 * @param tags the tags to flush
 * @param deps the dependencies to flush
 * @param ics if not null, each status is streamed to it
 * @return the combined status
 */
public static ftStatusCode postRefresh(Satellite[] si, String tags, String deps, ICS ics) {
	if (log.isDebugEnabled() || log.isTraceEnabled()) {
		log.debug("Flushing "+si.length+" Satellite Servers");
		log.trace("Tags: "+tags);
	}
	int nServers = si.length;
	StringBuilder codeStrings = new StringBuilder();
	FormPoster fp = new FormPoster();
	for (int i=0; i<nServers; i++) {
		String url = si[i].flushServerUrl();
		fp.setURL(url);
		fp.addTextValue("username", si[i].username());
		fp.addTextValue("password", si[i].password());
		// Tags are left out when null, but deps are always posted, even when empty.
		if (null!=tags) fp.addTextValue(sTags, tags);
		fp.addTextValue(sDeps, deps);
		try {
			fp.setAction("POST");
		}
		catch (Exception ignore) {}
		FTValList headers = new FTValList();
		// Each server gets a fresh header list filled from the shared constant, so the static list
		// is never handed to the poster itself.
		headers.putAll(vlHTTP_CONNECTION_close);
		fp.setHeaderInformation(headers);
		fp.setTimeout(iMinuteMillis);
		log.debug("Begin flush for " + url);
		boolean fpSuccess = fp.post();
		log.debug("End flush for" + url);
		ftStatusCode ftStatus = new ftStatusCode();
		ftStatus.setCommand(sFlushSSEngines);
		if (fpSuccess) {
			// The status code is 1 on success and -100 on a failed post. The combined result is
			// parsed back from the concatenated per-server status strings.
			ftStatus.setError(ftErrors.success);
			ftStatus.setResult("success");
			ftStatus.setReason("Successfully refreshed SS for " + url);
		} else {
			ftStatus.setError(-100);
			ftStatus.setResult("failure");
			ftStatus.setReason(fpPostFailed + " flushing URL " + url);
		}
		// Each status is streamed as soon as its post ends, so earlier results are out before a
		// later server times out. Each post may take up to one minute.
		if (ics != null) { 
			ics.StreamEvalBytes(ftStatus.getString());
		}
		codeStrings.append(ftStatus.getString());
		// One FormPoster is reused across servers. The reset keeps the previous server's URL and
		// values from going to the next one.
		fp.reset();
	}
	ftStatusCode result = new ftStatusCode();
	result.setFromData(codeStrings.toString());
	return result;
}
	/**
	 * Does the map indicate a satellite server?
	 * @param map the map
	 * @return true if the SS marker attribute is in the map and is set to true
	 */
	public static boolean ssContext(Map map) {
		// Only the exact string "true" counts. A missing marker or any other value means not a
		// Satellite Server.
		return ("true".equals(map.get(SS_CLIENT_INDICATOR)));
	}

		
	/**
	 * Set the SS marker attribute in the map
	 * @param map
	 * @param ss
	 */
	public static void setSSContext( Map map, boolean ss ){
		map.put(SS_CLIENT_INDICATOR, (ss ? "true":"false") );	
	}
	/**
	 * Internal convenience constructor for a cookie that indicates a satellite server
	 */
	public static Cookie cookie() {
		return new Cookie(SS_CLIENT_INDICATOR, "true");
	}
	/**
	 * Append satellite server mark information to the cookie value
	 * @param bf the cookie value
	 * @param b true to append "true"; false to append "false"
	 * @return <code>true</code> if the marker was appended, <code>false</code> otherwise
	 */
	public static boolean appendSSMarker(
		StringBuffer bf, boolean b
	) {
		return appendSSMarker( bf, (b ? _ss : _cs) );
	}
	public static boolean appendSSMarker(
		StringBuilder bf, boolean b
	) {
		return appendSSMarker( bf, (b ? _ss : _cs) );
	}
	/**
	 * Append satellite server mark information to the cookie value
	 * @param bf the cookie value
	 * @param i the control value for the marker
	 * -- 0 for "false"
	 * -- 1 for "true"
	 * -- 2 for "%" for marking a tag
	 * @return <code>true</code> if the marker was appended, <code>false</code> otherwise
	 */
	public static boolean appendSSMarker(
		StringBuffer bf, int i
	) {
		StringBuffer b = bf;
		boolean bRes = false;  // no change
		// The marker is added at most once. If "ft_ss" already appears anywhere in the buffer,
		// nothing changes and false is returned.
		if( !isSSMarker(b) ) {
			String appendme = null;
			bRes = true;
			switch(i) {
				case _cs:
					appendme = "false";
					break;
				case _ss:
					appendme = "true";
					break;
				case _both:
					appendme = ssDelim;
					break;
				// Any other control value, _existing included, appends nothing and returns false.
				default:
					bRes = false;
			}
			if (bRes) {
				// '&' is added only after existing text. For example "a=1" with _both gives
				// "a=1&ft_ss=%", and an empty buffer gives "ft_ss=%".
				if (b.length() > 0) {
					b.append('&');
				}
				b.append(SS_CLIENT_INDICATOR).append('=');
				b.append(appendme);
			}
		}
		return bRes;
	}
	/**
	 * Append satellite server mark information to the cookie value
	 * @param bf the cookie value
	 * @param i the control value for the marker
	 * -- 0 for "false"
	 * -- 1 for "true"
	 * -- 2 for "%" for marking a tag
	 * @return <code>true</code> if the marker was appended, <code>false</code> otherwise
	 */
	public static boolean appendSSMarker(
		StringBuilder bf, int i
	) {
		StringBuilder b = bf;
		boolean bRes = false;  // no change
		if( !isSSMarker(b) ) {
			String appendme = null;
			bRes = true;
			switch(i) {
				case _cs:
					appendme = "false";
					break;
				case _ss:
					appendme = "true";
					break;
				case _both:
					appendme = ssDelim;
					break;
				// Any other control value, _existing included, appends nothing and returns false.
				default:
					bRes = false;
			}
			if (bRes) {
				if (b.length() > 0) {
					b.append('&');
				}
				b.append(SS_CLIENT_INDICATOR).append('=');
				b.append(appendme);
			}
		}
		return bRes;
	}
/**
 * Remove the satellite server mark information from the cookie value
 * @param bf the cookie value
 * @return <code>true</code> if the marker was removed, <code>false</code> otherwise
 */
	public static boolean removeSSMarker(StringBuffer bf) {
		boolean bRes = false;
		if( !isSSMarker(bf) ) {
			return bRes;
		}
		StringBuffer b = bf;
		String s = b.toString();
		int index = s.indexOf(SS_CLIENT_INDICATOR);
		if( index > -1 ) {
			bRes = true;
			// Everything from the marker to the end is dropped, including arguments after it. For
			// example "a=1&ft_ss=true&b=2" becomes "a=1".
			b.setLength(0);
			// keep only the text before the marker and its delimiter ("&")
			try {
				// When the marker is at index 0, charAt(-1) throws and the exception is swallowed,
				// so the buffer ends up empty.
				if( s.charAt(index-1) == '&' ) index--;
			} catch (Exception ignore) {}
			b.append(s.substring(0, index));
		}
		return bRes;
	}
/**
 * Remove the satellite server mark information from the cookie value
 * @param bf the cookie value
 * @return <code>true</code> if the marker was removed, <code>false</code> otherwise
 */
		public static boolean removeSSMarker(StringBuilder bf) {
			boolean bRes = false;
			if( !isSSMarker(bf) ) {
				return bRes;
			}
			StringBuilder b = bf;
			String s = b.toString();
			int index = s.indexOf(SS_CLIENT_INDICATOR);
			if( index > -1 ) {
				bRes = true;
				b.setLength(0);
				// keep only the text before the marker and its delimiter ("&")
				try {
					// When the marker is at index 0, charAt(-1) throws and the exception is
					// swallowed, so the buffer ends up empty.
					if( s.charAt(index-1) == '&' ) index--;
				} catch (Exception ignore) {}
				b.append(s.substring(0, index));
			}
			return bRes;
		}
	/**
	 * This is a plain substring test, so any occurrence of "ft_ss" counts, including inside a
	 * longer key such as "ft_ss_x".
	 */
	public static boolean isSSMarker(StringBuffer bf) {
		return (bf.indexOf(SS_CLIENT_INDICATOR) > -1);
	}
	public static boolean isSSMarker(StringBuilder bf) {
		return (bf.indexOf(SS_CLIENT_INDICATOR) > -1);
	}
	public static boolean isSSMarker(String str) {
		return (str.indexOf(SS_CLIENT_INDICATOR) > -1);
    }
	/**
	 * Return true if an object would yield a clean site parameter
	 * NB: 	an empty string is not valid,
	 * 		nor are session or ics variables
	 * @param o
	 * @return
	 */
	public static boolean cleanParam(Object o) {
		String s;
		// FTVAL values are tested by their string form. Null and every other type are rejected.
		if(o instanceof FTVAL) s=o.toString();
		else if(o instanceof String) s = (String)o;
		else return false;
		return ( (s.length() > 0) 
				&& !(s.startsWith(sVariables)) 
				&& !(s.startsWith(ssVariables))
				);
	}
	/**
	 * Return true if all arguments meet pagecriteria
	 * @param ics
	 * @param page
	 * @param inputArgs
	 * @return
	 */
	public static boolean validatePageCriteria(ICS ics, String page, Map inputArgs) {
		String[] pageCriteria = ics.pageCriteriaKeys(page);
		// page not found
		if (ics.GetErrno() == ftErrors.pagenotfound) {
			return false;
		}
		int numPC = pageCriteria.length;
		Map cleanArgs = new HashMap();
		for (int i=0; i<numPC; i++) {
			String k = pageCriteria[i];
			// Each criteria key is removed from inputArgs. A value that is not a clean parameter
			// is dropped without error.
			String v = (String)inputArgs.remove(k);
			if(cleanParam(v)) {
				cleanArgs.put(k,v);
			} 
		}
		// Anything still left in inputArgs is not a page criterion.
		if( inputArgs.isEmpty() ) { 
			inputArgs.putAll(cleanArgs); 
			return true;
		}
		// illegal page params
		ics.SetErrno(ftErrors.badparams);
		if(log.isDebugEnabled()) {
			log.debug(paramNotPC+" "+page+" "+paramsDropped);
		} else {
			log.debug(paramNotPC+" "+page);
		}
		for(Iterator it=inputArgs.entrySet().iterator();it.hasNext(); ) {
			Map.Entry me = (Map.Entry)it.next();
			String k = (String)me.getKey();
			// don't do both remove and put if in debug mode
			String v = me.getValue().toString();
			// With debug on, the illegal args are only logged and left out of the result. With
			// debug off, they are logged and also kept in the result.
			if( !log.isDebugEnabled() ) {
				cleanArgs.put(k,v);
			}
			log.error(invalidParam+k+'='+v);
		}
		// inputArgs is rewritten in place, so the caller sees only the filtered args even when
		// false is returned.
		inputArgs.clear();
		inputArgs.putAll(cleanArgs);
		return false;
		
	}
	/**
	 * Generate a satellite page tag for the page and its parameters;
	 * parameter values are UTF-8 encoded.
	 */
	public static String genPageTag(String page, Map params) {
		StringBuilder sb = new StringBuilder();
		// Output shape: <com.fatwire.satellite.page pagename="P" k="v"
		// /com.fatwire.satellite.page>. Only values are UTF-8 encoded, while keys and the page
		// name are written as given.
		sb.append('<');  
		sb.append(ssPageTag);
		sb.append(space);
		sb.append("pagename").append(sEqualsQuote);
		sb.append(page).append(sQuote);
		sb.append(space);
		// use an iterator for the params
		for (Iterator it=params.entrySet().iterator();it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String k = (String)me.getKey();
			sb.append(k).append(sEqualsQuote);
			String val = me.getValue().toString();
			val = Util.encodeUTF8(val);
			sb.append(val).append(sQuote);
			sb.append(space);
		}
		sb.append('/');  
		sb.append(ssPageTag);
		sb.append('>');
		return sb.toString();
	}


	/**
	 * The entry ending in the wildcard matches every arg whose key starts with "blobheader". The
	 * others match exactly.
	 */
	public static final String[] blobstrs = { "blobtable", "blobcol",
			"blobwhere", "blobkey", "blobnocache", "csblobid", 
			"blobheader"+wild,   // matches every arg starting with "blobheader"
			"host", "port", "protocol" };
	/**
	 * These markers bracket a serialized parameter block inside a body string. They are split on
	 * as regular expressions.
	 */
	private static final String PARAMS_SEP_BEGIN = "<!--rss params start selur eriWtaF 3209872534",
		PARAMS_SEP_END = "rss params end selur eriWtaF 32474893457-->";
	/**
	 * Generate a blob caller tag using an arbitrary map, with the given cache control
	 * (the default one if it is not a clean parameter).
	 */
	public static String genBlobTag(String cacheControl, Map params) {
		// A null, empty or variable-reference cache control falls back to "default". It is always
		// written last, after the clean params.
		if(!cleanParam(cacheControl)) {
			cacheControl = sDefault;
		}
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(ssBlobTag).append(space);
		// use an iterator for the params
		for (Iterator it=params.entrySet().iterator();it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			String k = (String)me.getKey();
			// Params whose value is empty or refers to a session or ICS variable are left out of
			// the tag.
			Object v = me.getValue().toString();
			if (cleanParam(v)) {
				sb.append(k).append(sEqualsQuote);
				sb.append(v.toString()).append(sQuote);
				sb.append(space);
			}
		}
		sb.append(sCacheControl).append(sEqualsQuote);
		sb.append(cacheControl).append(sQuote);
		sb.append(space);
		sb.append('/').append(ssBlobTag).append('>');
		return sb.toString();
	}

	/**
	 * Generate a cookie caller tag
	 */
	public static String genCookieTag(String name, String value, String timeout, String url, String domain, String secure) {
		StringBuilder bf = new StringBuilder();
		bf.append('<').append(ssCookieTag).append(' ');

		bf.append("name").append(sEqualsQuote);
		bf.append(name).append(sQuote);
		bf.append(space);
		
		bf.append("value").append(sEqualsQuote);
		bf.append(value).append(sQuote);
		bf.append(space);
		
		bf.append("timeout").append(sEqualsQuote);
		bf.append(timeout).append(sQuote);
		bf.append(space);
		
		bf.append("url").append(sEqualsQuote);
		bf.append(url).append(sQuote);
		bf.append(space);
		
		// Only the domain is optional. Other null arguments appear in the tag as the text "null".
		if( null != domain ){
			bf.append("domain").append(sEqualsQuote);
			bf.append(domain).append(sQuote);
			bf.append(space);
		}
		
		bf.append("secure").append(sEqualsQuote);
		bf.append(secure).append(sQuote);
		bf.append(space);
		bf.append('/').append(ssCookieTag).append('>');
		return bf.toString();
	}
	/**
	 * Copy the clean blob args listed in blobstrs from an args map to a blob map;
	 * the listed keys are removed from the args map.
	 */
	public static void blobArgsFromMap(Map args, Map blobArgs) {
		int sz = blobstrs.length;
		for (int i=0; i<sz; i++) {
			String k = blobstrs[i];
			if(k.endsWith(wild)) {
				String looksLike = k.substring(0, k.length()-wildlen);
				// Every arg whose key starts with the prefix is moved. Removal goes through the
				// iterator so the map can change during iteration without a
				// ConcurrentModificationException.
				for(Iterator it = args.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry me = (Map.Entry) it.next();
					String argKey = (String) me.getKey();
					if(argKey.startsWith(looksLike)) {
						Object v = args.get(argKey);
						if (cleanParam(v)) {
							blobArgs.put(argKey, v.toString());
						}
						// remove no matter what from the input args
						it.remove();
					}
				}
			} else {
				Object v = args.get(k);
				if (cleanParam(v)) {
					blobArgs.put(k, v.toString());
				}
				// Listed keys leave the input map even when their value is not clean. For example
				// {blobtable=T, blobheadername1=x, a=1} ends as blobArgs {blobtable=T,
				// blobheadername1=x} and args {a=1}.
				args.remove(k);
			}
		}
	}
	public static String sortedStringFromArgs(Map params) {
		return sortedStringFromArgs(params, false);
	}
	public static String sortedStringFromArgs(Map params, boolean bUrlEncode) {
		// The TreeMap sorts by key, so the same args give the same string whatever their input
		// order. The caller's map is not changed.
		return Utilities.stringFromValList(new TreeMap(params), bUrlEncode);
	}

    public static String depsToString(Collection<String> list) {
        StringBuilder items = new StringBuilder();
        if (list != null) {
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
            	String item = iter.next();
                items.append(item);
                // Items are joined with commas and no trailing comma. A null collection gives "".
                if (iter.hasNext()) {
                    items.append(",");
                }
            }
        }
        return items.toString();
    }

    private static List<String> depsToList(IItemList iitemlist) {
    	List<String> list = new ArrayList<String>();
        if (iitemlist != null) {
            Iterator iter = iitemlist.getList(); 
            while (iter.hasNext()) {
            	String item = ((IItem)iter.next()).getID();
                list.add(item);
            }
        }
        return list;
    }
    
    /**
     * Same as {@link #stringToDeps(String)}, except it expects a List of comma-delimted dep strings
     * @param depStrs A list of dependency Strings
     * @return a List<String> of dependencies. Never null.
     */
    public static List<String> stringToDeps(List<String> depStrs) {
    	List<String> retval = new ArrayList<String>();
    	if (null != depStrs) {    		
    		for (String depStr : depStrs) {
    			retval.addAll(CacheHelper.stringToDeps(depStr));
    		}
    	}
    	return retval;
    }
    
    /**
     * Converts the deps String into a List of Strings
     * @param depStr the comma-seperated, unpadded dep String.
     * If the String is either null, or Empty(), then an empty list is returned. The returned list is modifiable. Never null.
     * @return a List<String> of dependencies. Never null.
     */
	public static List<String> stringToDeps(String depStr) {
    	List<String> retval = new ArrayList<String>(); 
    	if (Utilities.goodString(depStr)) { 
    		// split drops trailing empty parts but keeps inner ones, and nothing is trimmed.
    		// "a,,b," gives [a, "", b], and " a" keeps its space.
    		String[] depsSplit = depStr.split(",");
    		for (String d : depsSplit) {
    			retval.add(new String(d));
    		}
    	}
		return retval;
	}
	

    /**
     * Computes the expire header String from a non-nul {@link java.util.Date} 
     * @param expireDate - non-null
     * @return a parseable date Format that represents the {@link java.util.Date}
     */
    public static String getDateHeader(Date expireDate) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
    	// A new formatter is made per call, so no SimpleDateFormat instance is shared between
    	// threads. Time is rendered in UTC, with the zone name after the seconds and a dot.
    	dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(expireDate);    	
    }
    public static String getCacheKeyFor(ICS ics, String pagename, FTValList params) {
		ContentServer cs = (ContentServer) ((CS) ics).getManager();
		SiteCatalog sc = cs.getSiteCatalog();		
		PageData pd = sc.get(pagename);
		// The literal "ft_ss" equals SS_CLIENT_INDICATOR. The match here ignores case, while
		// ssContext requires the exact lowercase "true".
		boolean clientIsSS = "true".equalsIgnoreCase( (String)params.get("ft_ss") );
		return pd.getCacheKey(params, clientIsSS);
	}
	public static String getInvalidatedItemsAsStringList(ICS ics, long since){
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// The Ehcache invalidation memory is wrapped for page-cache use. The deps of every
		// invalidation after the given time are collected, with duplicates kept.
		InvalidationMemory invalMem = new PageCacheInvalidationMemory(new EHCacheInvalidationMemory(((CS) ics).getManager()));
		for (InvalidationData data : invalMem.getInvalidationsSince(since)) {
			list.addAll(data.getDeps());	
		}
		for(String item: list)	{
			sb.append(item + ",");
		}
		// This removes the trailing comma. No deps yields "".
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
    
    public static void writeDependencies(ftAppLogic cs, IItemList itemList, Map<String, String> ssParams) {
        // Dependencies are written only when Ehcache use is on and the client is a Satellite
        // Server.
        if (USEEHCACHE && cs.clientIsSS()) {            
            List<String> depsList = depsToList(itemList);
            if (depsList.size() == 0) {
                // "_NODEP_" stands in for an empty list, so fwcs_deps always carries a value.
                depsList.add("_NODEP_");
            }

            StringBuilder allDepsStr = new StringBuilder();
            for (String s : depsList) {
            	if (allDepsStr.length() > 0) {                	
                	allDepsStr.append(",");
                }
                allDepsStr.append(s);
            }
            
            // A co-resident Satellite Server receives the deps through the ICS object, and a
            // remote one through the SS parameters.
            if (cs.clientIsCoResidentSS()) {
                ICS ics = cs.getICS();
                ics.SetObj("fwcs_deps", allDepsStr.toString());
            } else {
                ssParams.put("fwcs_deps", allDepsStr.toString());
            }
        }
    }
    
    public static String serializeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (sb.length() > 0) {
                // Output shape, for example {a=1, b=2}: BEGIN + "a:::___:::1:_:_:b:::___:::2" +
                // END. A null value is written as the text "null". Pairs follow the map's
                // iteration order.
                sb.append(ROWSEP);
            }
            String val = params.get(key);
            sb.append(key + FIELDSEP + val);
        }
        
        return PARAMS_SEP_BEGIN + sb.toString() + PARAMS_SEP_END;
    }
    
    public static String extractParams( String str, Map<String, String> params ) {
        StringBuilder body = new StringBuilder();
        if( null != str ) {
            // Both markers are used as regular expressions by split, so they must stay free of
            // regex metacharacters. Only the text between the first begin marker and the next one
            // is read as parameters.
            String[] first = str.split(PARAMS_SEP_BEGIN);
            if( first.length > 1 ) {
                // keep trailing empty parts so that a params block at the end of the string is handled
                String[] second = first[1].split(PARAMS_SEP_END, -1);
                String paramsStrs = second[0];

                // The returned body is the text before the begin marker joined to the text after
                // the end marker. The markers and the parameter block are left out.
                body.append(first[0]);
                body.append(second[1]);

                if( Utilities.goodString(paramsStrs) ) {
                    for (String paramStr : paramsStrs.split(ROWSEP)) {
                        // The -1 limit keeps an empty value, so "k:::___:::" yields k mapped to
                        // "". A name or value that contains FIELDSEP or ROWSEP is split wrongly,
                        // so neither may appear in serialized data.
                        String[] nameVal = paramStr.split(FIELDSEP, -1);
                        params.put(nameVal[0], nameVal[1]);
                    }
                }
            } else {
                body.append(str);
            }
        }
        
        return body.toString();
    }
    /**
     * This is the character sequence which separates individual serialized parameters; 
     *  it is unlikely to appear in serialized fields and values
     */
    public final static String ROWSEP = ":_:_:";
    /**
     * The character sequence which separates a serialized parameter name from its value; 
     *  it is unlikely to appear in serialized fields and values
     */
    private final static String FIELDSEP = ":::___:::";

}
