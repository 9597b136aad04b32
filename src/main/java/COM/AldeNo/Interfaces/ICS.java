/*
 * Declares a context interface that offers string variables with push and pop, session variables,
 * counters and objects, SQL and catalog calls returning IList, output streaming, caching, search
 * indexes, revision tracking, mirroring and events. Many data calls take a list name and return an
 * IList, and GetList, RenameList, CopyList and RegisterList reach lists by name afterwards.
 * Failures surface as boolean or int results, as text in a caller's StringBuffer, or through the
 * errno and ftErrors accessors. Batched catalog and tree edits run StartBatchContext, then
 * CatalogManager or TreeManager with that context, then CommitBatchedCommands or
 * RollbackBatchedCommands.
 */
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

public interface ICS {

  /**
   * Codes for the int nHTTPVersion parameter that all five Mirror overloads take; they are
   * distinct ints, so callers pass one of these constants rather than a version string.
   */
  public static final int HTTPVERSION10 = 1;

  public static final int HTTPVERSION11 = 2;

  /**
   * Six brace-wrapped identifier constants; IFTRequest declares the same six values, the fifth
   * under the name evalSrv_id, so a change here must be repeated there to keep the two sets equal.
   */
  public static final String conSrvGuid_id = "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";

  public static final String catManGuid_id = "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";

  public static final String treeManGuid_id = "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";

  public static final String blobSrvGuid_id = "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";

  public static final String evalSrvGuid_id = "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";

  public static final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";

  /**
   * Plain keyword strings; both SQLExp overloads take type and verb as free String arguments, so
   * nothing in the signatures restricts them to these three values.
   */
  public static final String SQLExpAND = "AND";

  public static final String SQLExpOR = "OR";

  public static final String SQLExpIN = "IN";

  /**
   * Codes matching the int result of GetCatalogType; NoSuchCatalog is the only negative one, so
   * among these constants a result below 0 can only be NoSuchCatalog, while 0 to 6 name seven
   * catalog kinds.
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
   * Codes in the form of getTrackingStatus's int result; TRACKING_UNKNOWN is 0, the default of an
   * int field, so an unset status reads as unknown.
   */
  public static final int TRACKING_UNKNOWN = 0;

  public static final int TRACKING_NOTTRACKED = 1;

  public static final int TRACKING_NOTLOCKED = 2;

  public static final int TRACKING_LOCKEDBYOTHER = 3;

  public static final int TRACKING_LOCKEDBYUSER = 4;

  public static final int TRACKING_NOACCESS = 5;

  /**
   * Neither call takes a name or handle, so nothing ties a PopVars to its PushVars; callers must
   * keep the pairs nested and balanced themselves.
   */
  public void PushVars();

  public void PopVars();

  public void SetVar(String var, String val);

  /**
   * Unlike the void SetVar overloads, SetObj and PushObj report through a boolean, and GetObj and
   * PopObj return plain Object that callers must cast.
   */
  public boolean SetObj(String name, Object value);

  public Object GetObj(String name);

  public Object PopObj(String name);

  public boolean PushObj(String name, Object value);

  public String GetVar(String id);

  public byte[] GetBin(String name);

  /**
   * GetCounter and SetCounter declare the checked Exception, so every caller must catch or rethrow
   * it; RemoveCounter declares none.
   */
  public int GetCounter(String id) throws Exception;

  public void SetCounter(String id, int val) throws Exception;

  public void RemoveCounter(String id);

  public Enumeration GetVars();

  /**
   * Three SetVar overloads share the String name and differ in value type (String, int, FTVAL); an
   * int argument selects this one at compile time.
   */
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

  public String GetProperty(String sProperty, String sFileList, boolean bAppend);

  public boolean IsElement(String ename);

  public String getElementArgumentValue(String ename, String argName);

  public int GetCatalogType(String name);

  public boolean IsTracked(String name);

  public boolean IsTrackedNewFormat(String name);

  public int getTrackingStatus(String sTable, String sId);

  public boolean FlushCatalog(String name);

  /**
   * Errors travel two ways: an int code through GetErrno, SetErrno and ClearErrno, and an ftErrors
   * object through getComplexError and setComplexError. Those two omit public, but interface
   * methods are public anyway.
   */
  public int GetErrno();

  ftErrors getComplexError();

  void setComplexError(ftErrors err);

  public void SetErrno(int errno);

  public void ClearErrno();

  public String ResolveVariables(String expression);

  public String ResolveVariables(String sBuffer, boolean bNew);

  /**
   * errStr is a mutable StringBuffer, so the method can write into the caller's buffer. The same
   * parameter recurs across the SQL, catalog, search index and JSP deploy methods; Mirror instead
   * takes sbOutput for what the target server sends back.
   */
  public IList SelectTo(String from, String what, String where, String orderby,
      int limit, String listname, boolean bCache, StringBuffer errStr);

  /**
   * This CallSQL folds caching into one bLoadCache flag, while the six-argument form splits it
   * into bCache and bLoad; the two String SQL overloads split the same way.
   */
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
   * The PreparedStmt form has no list name and no errStr buffer, so its failures cannot come back
   * as text in a StringBuffer.
   */
  public IList SQL(PreparedStmt stmt, StatementParam data, boolean bCache);

  public String literal(String sTable, String sColumn, String sValue);

  public String SQLExp(String table, String type, String verb, String arg,
      String sColumnName);

  public String SQLExp(String table, String type, String verb, String arg,
      String sColumnName, String sStoredProcedureColumnExpression);

  public IList CatalogDef(String from, String listname, StringBuffer errStr);

  public IList CatalogIndexDef(String from, String listname, StringBuffer errStr);

  public IList GetList(String name);

  public IList GetList(String listname, boolean reset);

  public boolean RenameList(String oldname, String newName);

  public boolean CopyList(String fromList, String toList);

  public boolean CatalogManager(FTValList args);

  /**
   * oBatchContext, from StartBatchContext, holds the command until commit; with null the command
   * runs at once.
   */
  public boolean CatalogManager(FTValList lin, Object oBatchContext);

  public boolean TreeManager(FTValList args);

  public boolean TreeManager(FTValList lin, Object oBatchContext);

  /**
   * CallElement and InsertPage return boolean, while ReadPage and runTag return a String; all four
   * take a name and an FTValList.
   */
  public boolean CallElement(String name, FTValList vl);

  public void StreamEvalBytes(String msg);

  public String ReadPage(String name, FTValList vl);

  public boolean InsertPage(String name, FTValList vl);

  public Seed NewSeedFromTagname(String name);

  public String runTag(String name, FTValList vl);

  public void StreamText(String message);

  public void FlushStream();

  /**
   * start and length choose a range of bytes; for a 10-byte array, start 4 and length 6 end at the
   * last index, 9.
   */
  public void StreamBinary(byte[] bytes, int start, int length);

  public void StreamHeader(String headerName, String headerValue);

  public FTValList grabHeaders();

  public byte[] grabCacheStatus();

  public boolean LoadProperty(String filename);

  public boolean RestoreProperty(boolean bClose);

  public String getCookie(String id);

  /**
   * maxAge is an int alongside path, domain and a secure flag; IFTRequest.setCookie takes the same
   * six parameter types in the same order.
   */
  public boolean SetCookie(String id, String val, int maxAge, String path, String domain,
      boolean secure);

  public void DisableCache();

  /**
   * SendMail has overloads of seven, five and three arguments; each shorter one drops trailing
   * parameters without reordering the ones it keeps.
   */
  public boolean SendMail(String to, String subject, String body, String replyto,
      String contenttype, String charset, FTValList attachments);

  public boolean SendMail(String to, String subject, String body, String replyto,
      String contenttype);

  public boolean SendMail(String to, String subject, String body);

  public boolean UserIsMember(String grouplist);

  public void LogMsg(String message);

  /**
   * Every search-index method ends with the same sEngine, sCharset, errStr trio; only
   * GetSearchEngineList takes none.
   */
  public ISearchEngine GetSearchEngine(String sEngine, String sCharset, StringBuffer errStr);

  public String GetSearchEngineList();

  public boolean IndexCreate(String sIndex, FTValList vlFieldArguments, String sEngine,
      String sCharset, StringBuffer errStr);

  public boolean IndexDestroy(String sIndex, String sEngine, String sCharset, StringBuffer errStr);

  public boolean IndexExists(String sIndex, String sEngine, String sCharset, StringBuffer errStr);

  /**
   * IndexAdd and IndexReplace share an identical thirteen-parameter list, so swapping one call for
   * the other needs no argument changes.
   */
  public boolean IndexAdd(String sIndex, String sEntryName, String sEntryDetail, String sWordList,
      String sWordListDelimiters, String sFileList, String sDate, FTValList vlTextArguments,
      FTValList vlFileArguments, FTValList vlDateArguments, String sEngine, String sCharset,
      StringBuffer errStr);

  public boolean IndexReplace(String sIndex, String sEntryName, String sEntryDetail,
      String sWordList, String sWordListDelimiters, String sFileList, String sDate,
      FTValList vlTextArguments, FTValList vlFileArguments, FTValList vlDateArguments,
      String sEngine, String sCharset, StringBuffer errStr);

  public boolean IndexRemove(String sIndex, String sEntryName, String sEngine, String sCharset,
      StringBuffer errStr);

  public boolean SearchDateToNative(String sDate, StringBuffer sbOut, String sEngine,
      String sCharset, StringBuffer errStr);

  public IList Search(String sIndex, String sWhat, String sRelevence, String sQueryParser,
      int nMaxResults, FTValList vlAdditionalIndexes, String sList, String sEngine, String sCharset,
      StringBuffer errStr);

  /**
   * Revision-tracking calls return either an IList or an int code; RTLock, RTCommit, RTRelease,
   * RTRollback and the table-level calls all use int.
   */
  public IList RTHistory(String sTable, String sAsset, String sVersion, String sLocker,
      String sCreator, String sAnnotation, String sListName);

  public IList RTInfo(String sTable, String sListName);

  public int RTLock(String sTable, String sAsset);

  public int RTCommit(String sTable, String sAsset, String sAnnotation, boolean bKeepLocked);

  public int RTRelease(String sTable, String sAsset);

  /**
   * RTRetrieveRevision and RTRollback each come as int and String version overloads; a literal 3
   * picks the int form, while "3" picks the String form.
   */
  public IList RTRetrieveRevision(String strTableName, String strAsset, int nVersion,
      String listName);

  public IList RTRetrieveRevision(String strTableName, String strAsset, String strVersion,
      String listName);

  public boolean RegisterList(String name, IList list);

  public int RTRollback(String sTable, String sAsset, int nVersion);

  public int RTRollback(String sTable, String sAsset, String strVersion);

  public int RTTrackTable(String sTable, String sStorage, int nVersions);

  public int RTUntrackTable(String table);

  public int RTUnlockRecord(String sTable, String sAsset);

  public int RTDeleteRevision(String sTable, String sAsset, int nVersion);

  public int RTSetVersions(String table, int versions);

  /**
   * The Mirror overloads differ in four ways: optional proxy settings, a Vector of result lists
   * versus an IList, and an extra Vector of tree names. Only the IList form takes a tableToMirror.
   */
  public int Mirror(Vector vFTMirrorCatalog, String sTarget, String sUsername, String sPassword,
      String sCGIPrefix, String sTargetIniFile, int nPort, boolean bUseProxy, boolean bUseHTTPS,
      int nHTTPVersion, StringBuffer sbOutput);

  public int Mirror(Vector vFTMirrorCatalog, String sTarget, String sUsername, String sPassword,
      String sCGIPrefix, String sTargetIniFile, int nPort, boolean bUseProxy, String proxyserver,
      String proxyport, String proxyuser, String proxypassword, boolean bUseHTTPS, int nHTTPVersion,
      StringBuffer sbOutput);

  public int Mirror(IList list, String sTarget, String sUsername, String sPassword,
      String sCGIPrefix, String sTargetIniFile, int nPort, boolean bUseProxy, String proxyserver,
      String proxyport, String proxyuser, String proxypassword, boolean bUseHTTPS, int nHTTPVersion,
      String tableToMirror, StringBuffer sbOutput);

  public int Mirror(Vector vFTMirrorCatalog, Vector vTreeList, String sTarget, String sUsername,
      String sPassword, String sCGIPrefix, String sTargetIniFile, int nPort, boolean bUseProxy,
      boolean bUseHTTPS, int nHTTPVersion, StringBuffer sbOutput);

  public int Mirror(Vector vFTMirrorCatalog, Vector vTreeList, String sTarget, String sUsername,
      String sPassword, String sCGIPrefix, String sTargetIniFile, int nPort, boolean bUseProxy,
      String proxyserver, String proxyport, String proxyuser, String proxypassword,
      boolean bUseHTTPS, int nHTTPVersion, StringBuffer sbOutput);

  public ISyncHash GetSynchronizedHash(String name, boolean bCreate, int timeout,
      int size, boolean bAbs, boolean bClusterSync);

  public ISyncHash GetSynchronizedHash(String name, boolean bCreate, int timeout,
      int size, boolean bAbs, boolean bClusterSync, Collection linked);

  public boolean DeleteSynchronizedHash(String name);

  public boolean AppEvent(String name, String guid, String times, FTValList params);

  public boolean EmailEvent(String name, String tolist, String times, String filespec);

  /**
   * Extends the four-argument EmailEvent with contenttype, charset and attachments, in the order
   * SendMail's seven-argument form uses for them.
   */
  public boolean EmailEvent(String name, String tolist, String times, String filespec,
      String contenttype, String charset, FTValList attachments);

  public boolean DestroyEvent(String name);

  public boolean EnableEvent(String name);

  public boolean DisableEvent(String name);

  public IList ReadEvent(String sEvent, String sList);

  /**
   * bEnabled is a Boolean wrapper, not boolean, so it can be null as well as true or false.
   */
  public IList QueryEvents(String sNamePattern, String sType, Boolean bEnabled, String sList);

  public boolean SessionExists(String name);

  /**
   * Both deploy calls take a zone and an errStr buffer and return an IJSPObject; one starts from a
   * path, the other from data in a String.
   */
  public IJSPObject deployJSPFile(String sPath, String sZone, StringBuffer errStr);

  public IJSPObject deployJSPData(String sData, String sZone, StringBuffer errStr);

  public IServlet getIServlet();

  public void ThrowException();

  public boolean ioErrorThrown();

  public String genID(boolean bClusterSafe);

  /**
   * getURL takes either an IURLDefinition or a Definition plus a type String; the second form and
   * encode have matching signatures in IFTRequest.
   */
  public String getURL(IURLDefinition ide);

  public String getURL(Definition def, String type);

  public String encode(String base, Map map, boolean bSession);

  public void decode(String sAttributes, Map map);

  public String diskFileName();

  /**
   * diskFileName has three forms: no arguments, or pname with its arguments either as an FTValList
   * or as a single String.
   */
  public String diskFileName(String pname, FTValList args);

  public String diskFileName(String pname, String args);

  public PageData getPageData(String pagename);

  public boolean isCacheable(String sPage);

  public String pageURL();

  public String[] pageCriteriaKeys(String sPage);

  public String pageURL(String pname, FTValList arguments);

  public void DisableFragmentCache();

  /**
   * The result is an untyped Object, and CommitBatchedCommands and RollbackBatchedCommands each
   * take it back as an Object oBatchContext.
   */
  public Object StartBatchContext();

  public boolean CommitBatchedCommands(Object oBatchContext);

  public boolean RollbackBatchedCommands(Object oBatchContext);

  /**
   * Ten no-argument boolean flags, rsCacheDebug through timeDebug.
   */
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

  /**
   * Both BlobServer forms take a caller-supplied OutputStream; the second adds an IMIMENotifier.
   */
  public boolean BlobServer(FTValList vl, OutputStream os);

  public boolean BlobServer(FTValList vl, IMIMENotifier notifier, OutputStream os);

  public String getLocaleString(String name, String defaultlocale);

  public PastramiEngine getPastramiEngine();

  public Satellite getSatellite(String satName);

  public Object getAttribute(String key);

  public Enumeration getAttributeNames();

  public void removeAttribute(String key);

  public void setAttribute(String key, Object value);

  public void close();

  public String getNamespace();

  public Principal getUserPrincipal();

  public IProperties getIProperties();
}
