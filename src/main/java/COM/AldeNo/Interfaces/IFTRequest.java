package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Platform.IFTRequestCacher;

import com.fatwire.cs.core.uri.Definition;

import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Map;

public interface IFTRequest extends IPS {
	
	/**
	 * Keep these values identical to the same-named ICS constants. A class implementing both
	 * interfaces sees two fields per name, and an unqualified reference will not compile.
	 */
	public static final String conSrvGuid_id = "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";

	public static final String catManGuid_id = "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";

	public static final String treeManGuid_id = "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";

	public static final String blobSrvGuid_id = "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";

	/**
	 * This holds the same value as ICS.evalSrvGuid_id under a different name.
	 */
	public static final String evalSrv_id = "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";

	public static final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";

	/* Server Agnostic implementation */

	public Object getAttribute(String key);

	public Enumeration getAttributeNames();

	/**
	 * This returns a boolean rather than a session object. Session data goes through the session
	 * attribute methods below.
	 */
	public boolean getSession(boolean create);

	public Object getSessionAttribute(String key);

	public Enumeration getSessionAttributeNames();

	public String getSessionId();

	public void removeAttribute(String key);
	
    public void removeSessionAttribute(String key);

	public void setAttribute(String key, Object obj);

	public void setSessionAttribute(String key, Object obj);

	public void setSessionMaxInactiveInterval(int timeout);

	/** Destroy a session and all associated data. */
	public void DestroySession();

	/* Server Agnostic implementation ends */

	/* Server Dependent implementation */
	public IDBTrans CreateATransaction(IDBConn idbconn, boolean createNew);

	public IFTRequestCacher GetBlobRequestCacher();

	public IFTClusterSynchronizer GetClusterSynchronizer();

	public IFTCacheManager GetCacheManager();

	public IFTEventManager GetEventManager();

	public IFTJSPManager GetJSPManager();

	public void include(String fileName) throws Exception;

	public String getDiskRoot();

	/** Create Object State with Disk & Memory objects. */
	public boolean setObjectStateWithLock(String parentId, FTValList attr,
		boolean create, boolean synch, boolean distributed);

	/**
	* Gets Object State with Disk & Memory objects.
	* Returns FTValList
	*/
	public FTValList getObjectStateWithLock(String parentId, boolean synch,
		boolean create, boolean distributed);

	/** Removes the cached object state. */
	public boolean destroyObjectStateWithLock(String parentId,
		boolean synch);
	/**
	 * Creates a new connection to the database.
	 */
	public IDBConn CreateConnection(IProperties persist, boolean autocommit);

	/**
	 * The parameter types match ICS.SetCookie: two Strings, an int, two Strings and a boolean. The
	 * parameter names here say nothing about which is which.
	 */
	public boolean setCookie(String nvPair, String nvPair1, int i,
		String nvPair2, String nvPair3, boolean bool);

	public void StreamResult(String str);

	public void FlushPipe();

	public void StreamResultHeader(String nvp, String nvp1);

	public void StreamResultBinary(byte bytes[], int start, int length);

	/**
	* Redirects output to the given writer and stream.
	*/
	public void pushOutputStream(Writer wr, OutputStream os);

	/**
	* to make sure that the streams are restored correctly.
	*/
	public void popOutputStream();

	/**
	* Registers a notifier for the MIME type of the output.
	*/
	public void registerMIMENotifier(IMIMENotifier notifier);

	public void writeBytes(String str);

	/**
	* Shares this request with the given application logic object.
	*/
	public void Share(ftAppLogic app);

	/**
	* Creates an event engine for the given application logic object.
	*/
	public IFEventEngine CreateEventEngine(ftAppLogic app);

	/**
	* Initializes the cache and cluster managers.
	*/
	public boolean initManagers(ftAppLogic app, boolean reload);

	/*
	* Return the value of a cookie.
	*/
	public String cookieValue(String prop);

	/**
	 * These signatures repeat ICS, so a class implementing both interfaces serves both with one
	 * method each.
	 */
	public IServlet getIServlet();
	public String getURL(Definition def, String type);
	public String encode(String base, Map map, boolean bSession);
	public String getHeader(String name);
	public Enumeration getHeaderNames();
	public String getMethod();
	public String getPathInfo();
	public String getProtocol();
	public String getQueryString();
	public String getRemoteAddr();
	public String getRemoteHost();
	public String getRequestURI();
	public String getScheme();
	public String getServerName();
	public int getServerPort();
	public boolean isSessionIdFromCookie();
	 
	/* Server Dependent end */
	public FTValList getHeaders();
	
	
	public void close();
	public String getNamespace();
	public Principal getUserPrincipal();
	public boolean isCommitted();
	
	public void setStatus(int iStatus);	

}//IFTRequest
