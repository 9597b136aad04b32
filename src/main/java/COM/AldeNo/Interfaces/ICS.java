package COM.AldeNo.Interfaces;

import COM.AldeNo.Cache.Satellite;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.XML.Template.Seed;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.uri.Definition;

import java.io.OutputStream;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * The string constants here recur in IFTRequest with the same values, one of them under a
 * different name. A class implementing both interfaces must qualify the shared names, because Java
 * reports an unqualified reference to them as ambiguous.
 */
public interface ICS {

  /**
   * The HTTP version codes are 1 and 2 rather than 0 and 1, so an int left at zero matches
   * neither.
   */
  public static final int HTTPVERSION10 = 1;

  public static final int HTTPVERSION11 = 2;

  public static final String conSrvGuid_id = "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";

  public static final String catManGuid_id = "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";

  public static final String treeManGuid_id = "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";

  public static final String blobSrvGuid_id = "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";

  /**
   * IFTRequest holds this same value as evalSrv_id, so keep the two in step.
   */
  public static final String evalSrvGuid_id = "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";

  public static final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";

  /**
   * These are bare upper-case SQL keywords with no surrounding spaces, so callers must add their
   * own when joining clauses.
   */
  public static final String SQLExpAND = "AND";

  public static final String SQLExpOR = "OR";

  public static final String SQLExpIN = "IN";

  /**
   * NoSuchCatalog is -1, apart from the other catalog codes 0 to 6, so a new catalog code needs a
   * value outside that range.
   */
  public static final int NoSuchCatalog = -1;

  public static final int SystemCatalog = 0;

  public static final int ContentCatalog = 1;

  public static final int ForeignCatalog = 2;

  public static final int TreeCatalog = 3;

  public static final int ObjectCatalog = 4;

  public static final int TempCatalog = 5;

  public static final int TempTreeCatalog = 6;

  /**
   * Tracking codes run from 0 to 5 with zero as TRACKING_UNKNOWN, so an int left at its default
   * reads as unknown.
   */
  public static final int TRACKING_UNKNOWN = 0;

  public static final int TRACKING_NOTTRACKED = 1;

  public static final int TRACKING_NOTLOCKED = 2;

  public static final int TRACKING_LOCKEDBYOTHER = 3;

  public static final int TRACKING_LOCKEDBYUSER = 4;

  public static final int TRACKING_NOACCESS = 5;

  public void PushVars();

  public void PopVars();

  /**
   * SetVar has String, int and FTVAL overloads, and a bare numeric literal selects the int form.
   */
  public void SetVar(String var, String val);

  public boolean SetObj(String name, Object value);

  public Object GetObj(String name);

  public Object PopObj(String name);

  public boolean PushObj(String name, Object value);

  public String GetVar(String id);

  public byte[] GetBin(String path);

  /**
   * Both counter methods declare a checked Exception, unlike the other variable accessors, so
   * callers must catch or rethrow it.
   */
  public int GetCounter(String id) throws Exception;

  public void SetCounter(String id, int val) throws Exception;

  public void RemoveCounter(String id);

  public Enumeration GetVars();

  public void SetVar(String var, int val);

  public void RemoveVar(String var);

  public void SetSSVar(String var, String val);

  public String GetSSVar(String id);

  public Enumeration GetSSVars();

  public void SetSSVar(String var, int val);

  public void RemoveSSVar(String var);

  public String SessionID();

  public boolean IsSystemSecure();

  public void SetVar(String var, FTVAL val);

  public FTVAL GetCgi(String id);

  public String GetProperty(String prop);

  public String GetProperty(String prop, String defValue, boolean replaceVars);

  public boolean IsElement(String ename);

  public String getElementArgumentValue(String ename, String argName);

  public int GetCatalogType(String name);

  public boolean IsTracked(String name);

  public boolean IsTrackedNewFormat(String name);

  public int getTrackingStatus(String name, String arg);

  public boolean FlushCatalog(String name);

  public int GetErrno();

  /**
   * This is declared without public, which changes nothing, since interface methods are public
   * regardless.
   */
  ftErrors getComplexError();

  void setComplexError(ftErrors err);

  public void SetErrno(int errno);

  public void ClearErrno();

  public String ResolveVariables(String expression);

  public String ResolveVariables(String expression, boolean fromHashOnly);

  /**
   * errStr is a mutable StringBuffer, so the method can write into the caller's buffer. The same
   * parameter recurs across the SQL, catalog, search index and Mirror methods.
   */
  public IList SelectTo(String from, String what, String where, String orderby,
      int limit, String listname, boolean bCache, StringBuffer errStr);

  public IList CallSQL(String name, String resultList, int maxResults, boolean bLoadCache,
      StringBuffer errStr);

  public String getSQL(String name);

  public IList CallSQL(String name, String resultList, int maxResults, boolean bCache,
      boolean bLoad, StringBuffer errStr);

  public IList SQL(String from, String sql, String resultList, int maxResults,
      boolean bCache, StringBuffer errStr);

  public IList SQL(String from, String sql, String resultList, int maxResults,
      boolean bCache, boolean bLoad, StringBuffer errStr);

  /**
   * This overload alone takes no result-list name, no row limit and no error buffer.
   */
  public IList SQL(PreparedStmt stmt, StatementParam param, boolean hasIndirectColumns);

  public String literal(String name, String type, String catalog);

  public String SQLExp(String literal, String operator, String columnName, String fullCatalog,
      String type);

  public String SQLExp(String catalog, String columnName, String operator, String inClause,
      String type, String literal);

  public IList CatalogDef(String catName, String tabName, StringBuffer errStr);

  public IList CatalogIndexDef(String catName, String tabName, StringBuffer errStr);

  public IList GetList(String name);

  public IList GetList(String name, boolean includeDupColumns);

  public boolean RenameList(String oldname, String newName);

  public boolean CopyList(String fromList, String toList);

  public boolean CatalogManager(FTValList args);

  /**
   * blobServletRequest is typed Object, so this interface needs no servlet classes at compile
   * time.
   */
  public boolean CatalogManager(FTValList args, Object blobServletRequest);

  public boolean TreeManager(FTValList args);

  public boolean TreeManager(FTValList args, Object blobServletRequest);

  public boolean CallElement(String name, FTValList vl);

  public void StreamEvalBytes(String evalName);

  public String ReadPage(String name, FTValList vl);

  public boolean InsertPage(String name, FTValList vl);

  public Seed NewSeedFromTagname(String name);

  public String runTag(String name, FTValList vl);

  public void StreamText(String message);

  public void FlushStream();

  public void StreamBinary(byte[] bytes, int start, int length);

  public void StreamHeader(String headerName, String headerValue);

  public FTValList grabHeaders();

  public byte[] grabCacheStatus();

  public boolean LoadProperty(String filename);

  public boolean RestoreProperty(boolean dropProperty);

  public String getCookie(String id);

  public boolean SetCookie(String id, String val, int maxAge, String path, String domain,
      boolean secure);

  public void DisableCache();

  public boolean SendMail(String to, String from, String cc, String bcc, String subject,
      String message, FTValList attach);

  public boolean SendMail(String to, String from, String cc, String subject, String message);

  public boolean SendMail(String to, String from, String subject);

  public boolean UserIsMember(String groupName);

  public void LogMsg(String message);

  public ISearchEngine GetSearchEngine(String vendor, String version, StringBuffer errStr);

  public String GetSearchEngineList();

  public boolean IndexCreate(String table, FTValList fieldlist, String qualifier, String vendor,
      StringBuffer errStr);

  public boolean IndexDestroy(String table, String vendor, String version, StringBuffer errStr);

  public boolean IndexExists(String table, String vendor, String version, StringBuffer errStr);

  public boolean IndexAdd(String table, String id, String title, String summary,
      String documentDate, String url, String locale, FTValList field, FTValList facet,
      FTValList data, String vendor, String version, StringBuffer errStr);

  public boolean IndexReplace(String table, String id, String title, String summary,
      String documentDate, String url, String locale, FTValList field, FTValList facet,
      FTValList data, String vendor, String version, StringBuffer errStr);

  public boolean IndexRemove(String table, String doc, String searchEngine, String version,
      StringBuffer errStr);

  public boolean SearchDateToNative(String date, StringBuffer errStr, String searchEngine,
      String version, StringBuffer localeString);

  public IList Search(String query, String fields, String table, String order, int maxResults,
      FTValList datePreFetch, String locale, String searchEngine, String version,
      StringBuffer errStr);

  public IList RTHistory(String table, String column, String condition, String ta1,
      String ta2, String profile, String sessionid);

  public IList RTInfo(String table, String column);

  public int RTLock(String table, String set);

  public int RTCommit(String table, String set, String comment, boolean reUse);

  public int RTRelease(String table, String set);

  /**
   * The revision can be passed as an int or a String, and the same holds for RTRollback. A quoted
   * number such as "3" selects the String overload, not the int one.
   */
  public IList RTRetrieveRevision(String table, String set, int revision, String name);

  public IList RTRetrieveRevision(String table, String set, String revision, String name);

  public boolean RegisterList(String name, IList list);

  public int RTRollback(String table, String set, int revision);

  public int RTRollback(String table, String set, String revision);

  public int RTTrackTable(String table, String set, int whoCreated);

  public int RTUntrackTable(String table);

  public int RTUnlockRecord(String table, String set);

  public int RTDeleteRevision(String table, String set, int revision);

  public int RTSetVersions(String table, int versions);

  /**
   * The Mirror overloads differ in four ways: optional redirect settings, a Vector of files versus
   * an IList, and an extra Vector of urls. Only the IList form takes a pathPrefix.
   */
  public int Mirror(Vector files, String url, String proxyServer, String username, String password,
      String logfile, int timeout, boolean useTimeStamp, boolean debug, int maxRetryLoops,
      StringBuffer errStr);

  public int Mirror(Vector files, String url, String proxyServer, String username, String password,
      String logfile, int timeout, boolean useTimeStamp, String redirectServer,
      String redirectUser, String redirectPass, String redirectSub, boolean debug,
      int maxRetryLoops, StringBuffer errStr);

  public int Mirror(IList list, String url, String proxyServer, String username, String password,
      String logfile, int timeout, boolean useTimeStamp, String redirectServer,
      String redirectUser, String redirectPass, String redirectSub, boolean debug,
      int maxRetryLoops, String pathPrefix, StringBuffer errStr);

  public int Mirror(Vector files, Vector urls, String url, String proxyServer, String username,
      String password, String logfile, int timeout, boolean useTimeStamp, boolean debug,
      int maxRetryLoops, StringBuffer errStr);

  public int Mirror(Vector files, Vector urls, String url, String proxyServer, String username,
      String password, String logfile, int timeout, boolean useTimeStamp, String redirectServer,
      String redirectUser, String redirectPass, String redirectSub, boolean debug,
      int maxRetryLoops, StringBuffer errStr);

  public ISyncHash GetSynchronizedHash(String name, boolean persistent, int capacity,
      int maxDataLifeTime, boolean impactsCacheServer, boolean disableServer);

  public ISyncHash GetSynchronizedHash(String name, boolean persistent, int capacity,
      int maxDataLifeTime, boolean impactsCacheServer, boolean disableServer, Collection data);

  public boolean DeleteSynchronizedHash(String name);

  public boolean AppEvent(String name, String table, String fields, FTValList process);

  public boolean EmailEvent(String name, String table, String fields, String fromWho);

  public boolean EmailEvent(String name, String table, String fields, String fromWho,
      String subject, String message, FTValList attach);

  public boolean DestroyEvent(String name);

  public boolean EnableEvent(String name);

  public boolean DisableEvent(String name);

  public IList ReadEvent(String name, String table);

  public IList QueryEvents(String name, String table, Boolean enabled, String fields);

  public boolean SessionExists(String name);

  public IJSPObject deployJSPFile(String file, String sub, StringBuffer errStr);

  public IJSPObject deployJSPData(String data, String fileid, StringBuffer errStr);

  public IServlet getIServlet();

  public void ThrowException();

  public boolean ioErrorThrown();

  public String genID(boolean divider);

  public String getURL(IURLDefinition ide);

  public String getURL(Definition def, String type);

  public String encode(String url, Map param, boolean useCookies);

  public void decode(String url, Map param);

  public String diskFileName();

  public String diskFileName(String siteName, FTValList criteria);

  public String diskFileName(String name, String ide);

  public PageData getPageData(String url);

  public boolean isCacheable(String url);

  public String pageURL();

  public String[] pageCriteriaKeys(String include);

  public String pageURL(String url, FTValList criteria);

  public void DisableFragmentCache();

  /**
   * The result is an untyped Object, and CommitBatchedCommands and RollbackBatchedCommands each
   * take an Object batchID.
   */
  public Object StartBatchContext();

  public boolean CommitBatchedCommands(Object batchID);

  public boolean RollbackBatchedCommands(Object batchID);

  public boolean rsCacheDebug();

  public boolean pgCacheDebug();

  public boolean pastramiDebug();

  public boolean xmlDebug();

  public boolean syncDebug();

  public boolean eventDebug();

  public boolean systemDebug();

  public boolean dbDebug();

  public boolean sessionDebug();

  public boolean timeDebug();

  public boolean systemSession();

  public boolean BlobServer(FTValList vl, OutputStream os);

  public boolean BlobServer(FTValList vl, IMIMENotifier notifier, OutputStream os);

  public String getLocaleString(String name, String defaultlocale);

  public PastramiEngine getPastramiEngine();

  public Satellite getSatellite(String satName);

  public Object getAttribute(String key);

  public Enumeration getAttributeNames();

  public void removeAttribute(String key);

  public void setAttribute(String key, Object value);

  /**
   * close, getNamespace, getUserPrincipal, getURL(Definition, String), encode and getIServlet have
   * the same signatures in IFTRequest, so one method satisfies both interfaces.
   */
  public void close();

  public String getNamespace();

  public Principal getUserPrincipal();

  public IProperties getIProperties();
}
