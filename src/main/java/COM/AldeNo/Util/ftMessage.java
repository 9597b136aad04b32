package COM.AldeNo.Util;

import com.fatwire.cs.core.util.BuildBase;

/**
 * Shared message texts, property names, command names and other constants.
 */
public class ftMessage {
	/**
	 * The three int fields below are separate numbers, so they can be compared without parsing
	 * text. They agree with the first three dot-separated parts of pversion, but nothing links
	 * them, so an edit to one must be repeated in the other. Like the String literals, int
	 * constants are folded into callers at compile time.
	 */
	public static final String company = "Oracle";
	public static final String product_name = "WebCenter Sites 11gR1";
	public static final String component_name = "Oracle WebCenter Sites";
	public static final String status_beta = "Beta";
	public static final String status_release = "";
	/**
	 * status_patch holds "Patch" while installPatchString further down holds "PATCH";
	 * String.equals tells the two apart and equalsIgnoreCase does not.
	 */
	public static final String status_patch = "Patch";
	public static final int major_version = 11;
	public static final int minor_version = 1;
	public static final int maintenance_version = 1;
	public static final String copyright2004 = BuildBase.Copyright.getString(2004);
	public static final String copyright2003 = BuildBase.Copyright.getString(2003);
	public static final String copyright2002 = BuildBase.Copyright.getString(2002);
	public static final String copyright2001 = BuildBase.Copyright.getString(2001);
	public static final String copyright2000 = BuildBase.Copyright.getString(2000);
	public static final String copyright1999 = BuildBase.Copyright.getString(1999);
	public static final String copyright1998 = BuildBase.Copyright.getString(1998);
	/**
	 * pversion feeds csServiceInfo and soapAuthorMsg by concatenation; both are constant
	 * expressions, so javac folds the current value into them, and an edit here changes all three
	 * after a rebuild.
	 */
	public static final String pversion = "11.1.1.8.0";
	/**
	 * Copied from BuildBase.PRODUCT. Whether this field is folded into callers like the literals
	 * around it depends on whether that source field is itself a constant.
	 */
	public static final String product = BuildBase.PRODUCT;
	/**
	 * Leading texts that end in a space, so a name joined after them with + reads as a phrase:
	 * tableTitle + "Orders" gives "Form for Catalog Orders" and foreignTable + "Orders" gives
	 * "(Foreign) Catalog Orders".
	 */
	public static final String tableTitle = "Form for Catalog ";
	public static final String foreignTable = "(Foreign) Catalog ";
	public static final String catalog = "Catalog";
	public static final String dumpTitle = "<br>Results for: ";
	/**
	 * webRootName starts with a slash and has none at the end, so a path joined to it supplies its
	 * own: webRootName + "/x.html" gives "/aldeno_cs/x.html".
	 */
	public static final String webRootName = "/aldeno_cs";
	/**
	 * keymarker holds the same character as wildRestOfStringChar further down, but as a String, so
	 * it fits concatenation and String.equals, while that one fits char comparisons.
	 */
	public static final String keymarker = "*";
	public static final String curValue = "Current Value: ";
	public static final String lockname = "ftcs.lock";
	public static final String unlockname = "ftcs.unlock";
	/**
	 * Keys in the dotted form used throughout this class, where the part before the first dot
	 * (ft., bs., es., cs., cc., secure.) groups them. The dots are part of the text, and a key has
	 * to be matched whole and with its case kept.
	 */
	public static final String filecheckprop = "ft.filecheck";
	public static final String bsinvalidheaders = "bs.invalidheadernames";
	public static final String bsvalidheaders = "bs.validheadernames";
	public static final String bsRequestCache = "bs.cachelocation";
	public static final String esRequestCache = "es.cachelocation";
	/**
	 * The literals "NAS" and "DEFAULT" recur under the request-cache, cluster-sync and
	 * event-manager names, and "DEFAULT" again for the cache manager. Equal literals compare equal
	 * with String.equals, and javac also interns them into one object, so a value test cannot tell
	 * which group a setting came from; only the key that was read shows that.
	 */
	public static final String requestCacheNAS = "NAS";
	public static final String requestCacheMEMORY = "MEMORY";
	public static final String requestCacheDEFAULT = "DEFAULT";
	/**
	 * clustersync and clustersyncprop are different keys, "ft.sync" and "ft.usedisksync", despite
	 * the similar field names.
	 */
	public static final String clustersync = "ft.sync";
	public static final String secureCatalogManager = "secure.CatalogManager";
	public static final String clustersyncprop = "ft.usedisksync";
	public static final String clusterSyncNAS = "NAS";
	public static final String clusterSyncDEFAULT = "DEFAULT";
	public static final String eventManagerNAS = "NAS";
	public static final String eventManagerENGINE = "ENGINE";
	public static final String eventManagerDEFAULT = "DEFAULT";
	public static final String EVENT_MANAGER = "EVENT_MANAGER";
	/**
	 * cacheManagerProp is the key and the three following fields are candidate values for it. The
	 * comparison is case-sensitive under String.equals, so "jms" would not equal cacheManagerJMS.
	 */
	public static final String cacheManagerProp = "ft.cachemanager";
	public static final String cacheManagerDEFAULT = "DEFAULT";
	public static final String cacheManagerFILESYSTEM = "FILESYSTEM";
	public static final String cacheManagerJMS = "JMS";
	public static final String cacheManagerJMSInit = "ft.JMSProperties";
	public static final String cacheManagerJMSConnection = "ft.JMSConnection";
	public static final String cacheManagerJMSTopic = "ft.JMSTopic";
	/**
	 * umSingleSignOn has the same value as SINGLESIGNON near the end of the class; each is its own
	 * literal, so changing one leaves the other as it was.
	 */
	public static final String umSingleSignOn = "singlesignon";
	/**
	 * Each suffix starts with an underscore, so joined after a base name with + it gives a
	 * separated name: "photo" + filedata gives "photo_file" and "photo" + filesize gives
	 * "photo_size".
	 */
	public static final String filedata = "_file";
	public static final String filetype = "_type";
	public static final String filesize = "_size";
	public static final String filefolder = "_folder";
	/**
	 * Five upper-case argument names, each starting with an underscore; ARG_ARGS right after them
	 * lists the same five values in this order.
	 */
	public static final String ARG_ICS = "_ICS";
	public static final String ARG_IPS = "_IPS";
	public static final String ARG_TAGNAME = "_TAGNAME";
	public static final String ARG_CDATA = "_CDATA";
	public static final String ARG_JSP = "_JSP";
	/**
	 * ARG_ARGS repeats the five values as new literals instead of naming ARG_ICS through ARG_JSP,
	 * so an edit to one of those fields does not reach the array. final fixes only the array
	 * reference: a write such as ARG_ARGS[0] = "x" changes that element for every reader in the
	 * process.
	 */
	public static final String ARG_ARGS[] = { "_ICS", "_IPS", "_TAGNAME",
			"_CDATA", "_JSP" };
	/**
	 * The dollar signs in this name are ordinary characters in a Java string literal and need no
	 * escape; in a regular expression, though, each would be an end anchor.
	 */
	public static final String ARG_CORESIDENT_SS = "_$$client_is_coresident_satellite_server";
	/**
	 * The column descriptor keys are upper case, while MAP_KEY and MAP_VALUE are lower case;
	 * equals is case-sensitive, so "key" and COLUMN_KEY ("KEY") never match.
	 */
	public static final String COLUMN_TYPE = "COLTYPE";
	public static final String COLUMN_NAME = "COLNAME";
	public static final String COLUMN_SIZE = "COLSIZE";
	public static final String COLUMN_KEY = "KEY";
	public static final String COLUMN_FOREIGN = "FOREIGN";
	public static final String MAP_KEY = "key";
	public static final String MAP_VALUE = "value";
	/**
	 * Bare file names with their extensions and no directory part.
	 */
	public static final String smallLogo = "smalllogo.gif";
	public static final String bigLogo = "biglogo.gif";
	public static final String formbase = "formbase.html";
	public static final String formerror = "formerror.html";
	public static final String formpriv = "formpriv.html";
	public static final String mirrorheader = "mirrorheader.html";
	public static final String installationProgress = "Installation Progress";
	/**
	 * requestGroup is reused below as csServiceName and so also reaches csServiceInfo; changing it
	 * changes all three after a rebuild.
	 */
	public static final String requestGroup = "AldeNoContentServer";
	/**
	 * Ten component names follow. Nine of them have an _id partner further down, matched by the
	 * same field-name prefix, such as conSrvGuid and conSrvGuid_id; webdavSrvGuid has no _id field
	 * in this class. conSrvGuid has the same text as SiteGod.
	 */
	public static final String conSrvGuid = "ContentServer";
	public static final String catManGuid = "CatalogManager";
	public static final String treeManGuid = "TreeManager";
	public static final String blobSrvGuid = "BlobServer";
	public static final String evalSrvGuid = "EvalServer";
	public static final String cacheSrvGuid = "CacheServer";
	public static final String debugSrvGuid = "DebugServer";
	public static final String cookieSrvGuid = "CookieServer";
	public static final String helloCSGuid = "HelloCS";
	public static final String webdavSrvGuid = "WebDAVServer";
	/**
	 * Brace-wrapped identifiers in five hyphen-separated hex groups. They are opaque values, each
	 * paired by field-name prefix with a name above, and have to be copied exactly, braces and
	 * letter case included, wherever they are compared as text.
	 */
	public static final String conSrvGuid_id = "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";
	public static final String catManGuid_id = "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";
	public static final String treeManGuid_id = "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";
	public static final String blobSrvGuid_id = "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";
	public static final String evalSrvGuid_id = "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";
	public static final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";
	public static final String debugSrvGuid_id = "{618920A1-27D9-1A35-B1F8-080020A7BA78}";
	public static final String cookieSrvGuid_id = "{204DC880-0F32-11D4-AADF-0000863F1FF8}";
	public static final String helloCSGuid_id = "{B5E3AAC6-A39E-11D4-8F1B-00D0B79D8F29}";
	/**
	 * cs.HTTP_HOST and cs.HTTP_PROTOCOL keep upper case after the dot, unlike cs.eventhost, so a
	 * lookup that lower-cases its key would miss them.
	 */
	public static final String cgipath = "ft.cgipath";
	public static final String approot = "ft.approot";
	public static final String EventHost = "cs.eventhost";
	public static final String HttpHost = "cs.HTTP_HOST";
	public static final String HttpProtocol = "cs.HTTP_PROTOCOL";
	/**
	 * Prefix words ending in a space. Joined with the words after them, they form phrases such as
	 * Unsupported + Command = "Unsupported Command" and Unknown + Command = "Unknown Command".
	 */
	public static final String Unsupported = "Unsupported ";
	public static final String Unknown = "Unknown ";
	public static final String Command = "Command";
	public static final String Reason = "Reason";
	public static final String TableColType = "Catalog column type";
	/**
	 * Prefixes ending in a space. The noSys... and noRevTrackInfo texts below are noun phrases, so
	 * noCatCreate + noSysEvent reads "Can't create SysEvent catalog" and dupCatCreate + noSysUser
	 * reads "Can't create existing User catalog".
	 */
	public static final String noCatCreate = "Can't create ";
	public static final String dupCatCreate = "Can't create existing ";
	public static final String noSysEvent = "SysEvent catalog";
	public static final String noSysInfo = "Sysinfo catalog";
	public static final String noSysElement = "Element catalog";
	public static final String noSysSite = "Site catalog";
	public static final String noSysUser = "User catalog";
	public static final String noSysUserAttr = "User attribute catalog";
	public static final String noSysAcl = "Acl catalog";
	public static final String noSysSQL = "SQL catalog";
	public static final String noRevTrackInfo = "RTInfo catalog";
	/**
	 * sysSeedAccess and noSysSeedAccess both contain the word SystemSeedAccess as separate
	 * literals, so renaming it means editing both; the same holds for sysLocaleString and
	 * sysTransforms with their no... texts.
	 */
	public static final String sysSeedAccess = "SystemSeedAccess";
	public static final String sysSeedAccessClass = "classname";
	public static final String sysSeedAccessAcl = "acl";
	public static final String sysLocaleString = "SystemLocaleString";
	public static final String sysTransforms = "SystemTransforms";
	public static final String noSysSeedAccess = "SystemSeedAccess catalog";
	public static final String noSysLocaleString = "SystemLocaleString table";
	public static final String noSysTransforms = "SystemTransforms table";
	public static final String docshttp = "doCShttp";
	public static final String noheader = "noheader";
	public static final String cshttp = "cshttp";
	/**
	 * unknownTable2 ends in ": ", so a table name can follow directly: unknownTable2 + "Orders"
	 * gives "Unable to update a foreign table: Orders".
	 */
	public static final String unknownTable2 = "Unable to update a foreign table: ";
	/**
	 * Complete sentences with a closing full stop, unlike the prefix texts nearby that end in a
	 * space or a colon; badRTPrivType repeats badPrivType's words as its own literal.
	 */
	public static final String badPrivType = "No access allowed for requested action.";
	public static final String badLoginType = "Authentication failed for the user.";
	public static final String badRTPrivType = "No access allowed for requested action from RevisionTracking.";
	public static final String badKey = "Invalid specification for content catalog key name.";
	public static final String badDefs = "Missing definitions for catalog fields.";
	public static final String userDefs = "User modifications to catalog not duplicated: ";
	public static final String noaddrow = "Can't preload values for add record";
	/**
	 * Texts that start with "<br>" or contain "&nbsp;" are HTML fragments. Written anywhere other
	 * than an HTML page, they show that markup as plain characters.
	 */
	public static final String noRowsFound = "<br>No rows found to delete: ";
	/**
	 * successTitle has "<br>" on both sides, so between other HTML text it always sits on a line
	 * of its own.
	 */
	public static final String successTitle = "<br>Operation Complete<br>";
	public static final String successReturn = "";
	public static final String errorReturn = "Syntax error";
	public static final String unhandledCmd = "<br>Unrecognized command. ";
	public static final String noTableDelete = "<br>Unable to delete catalog ";
	public static final String noTableAdd = "<br>Unable to create new catalog ";
	/**
	 * noDefFound and noDefsFound start with a space, so they attach to a preceding word;
	 * noDefFound also ends in one for a following name: "x" + noDefFound + "y" gives "x Missing
	 * definition for y".
	 */
	public static final String noTableFound = "Unable to locate catalog information ";
	public static final String noQuery = "No query in found for ";
	public static final String noDefFound = " Missing definition for ";
	public static final String noDefsFound = " Null column definition(s)";
	/**
	 * Most of these put "&nbsp; " between the text and the appended name, which renders as two
	 * spaces' width because the non-breaking space is not collapsed with the plain one.
	 * tableVerified, tableVerified2, tableNotVerified and tableNotRenamed use a colon and a space
	 * instead.
	 */
	public static final String tableDeleted = "<br>Deleted catalog &nbsp; ";
	public static final String rowDeleted = "<br>Deleted catalog record ";
	public static final String tableAdded = "<br>Created new catalog &nbsp; ";
	public static final String tableAltered = "<br>Altered table &nbsp; ";
	public static final String tableRenamed = "<br>Rename catalog &nbsp; ";
	public static final String tableVerified = "<br>Verified Catalog: ";
	public static final String tableVerified2 = "<br>Recreated/copied : ";
	public static final String tableNotVerified = "<br>Unable to Verify Catalog: ";
	public static final String tableNotAltered = "<br>Unable to alter table &nbsp; ";
	public static final String tableNotRenamed = "<br>Unable to Rename Catalog: ";
	/**
	 * The three user texts use "&nbsp; " like the catalog texts above but have no leading "<br>",
	 * so they do not start a new line by themselves.
	 */
	public static final String userAdded = "Created new user &nbsp; ";
	public static final String userModified = "Modified user &nbsp; ";
	public static final String userDeleted = "Deleted user &nbsp; ";
	/**
	 * unknown differs from Unknown above only in case. Java treats them as two fields, with values
	 * "Unknown argument:" and "Unknown ".
	 */
	public static final String unknown = "Unknown argument:";
	/**
	 * A case-sensitive search for "ERROR:" finds the first five of these texts but not
	 * dbtblCreateInfo, dbErrorSysACLs or dbErrorSysTables, which use "INFO:", "Error:" and
	 * "Warning:". dbConError and dbError also start with a space, so they read as suffixes to a
	 * preceding word.
	 */
	public static final String dbConError = " ERROR: Could not create database connection";
	public static final String dbError = " ERROR: Could not complete database request: ";
	public static final String dbErrorSysInfo = "ERROR: Unable to initialize system info for new catalog.";
	public static final String dbErrorSysInit = "ERROR: Unable to initialize system catalogs! ";
	public static final String dbErrorSysInit2 = "ERROR: Unable to update system catalogs! ";
	public static final String dbtblCreateInfo = "INFO: No default storage folder indicated for: ";
	public static final String dbErrorSysACLs = "Error: could not add standard acls to system.";
	public static final String dbErrorSysTables = "Warning: catalog does not have ACL information :";
	public static final String dbSysInfo = "Initialized system.";
	/**
	 * The two page texts are full sentences, while the texts after them end in a space so a name
	 * can follow: fileNotFound + "a.txt" gives "File not found a.txt".
	 */
	public static final String pageNotFound = "The requested page was not found.";
	public static final String pageNotLive = "The requested page is not live.";
	public static final String fileNotFound = "File not found ";
	public static final String pathNotFound = "Path not found ";
	public static final String fileNotDeleted = "File not deleted ";
	public static final String elementNotFound = "Element not found ";
	public static final String sqlNotFound = "SQL Element not found ";
	public static final String urlNotFound = "URL not found ";
	public static final String fileException = "File exception ";
	public static final String memException = "Server memory is exhausted.";
	public static final String elementException = "Element exception ";
	public static final String urlException = "URL exception ";
	public static final String fileError = "File write error ";
	/**
	 * queryException and generalException end in ": ", so the detail joins after a colon;
	 * evalFailure ends in "for " and evalXMLFailure in a bare colon.
	 */
	public static final String queryException = "Query exception: ";
	public static final String generalException = "General exception: ";
	public static final String evalFailure = "Failed evalTemplate() for ";
	public static final String evalXMLFailure = "Failed to run template:";
	public static final String baseDir = "Cannot locate dir in systeminfo catalog.";
	public static final String noForm = "Failed to make form for ";
	/**
	 * RowsMatched begins with a space and holds no number, so a count goes in front: 3 +
	 * RowsMatched gives "3 rows found matching input."; noRowsMatch is a complete sentence by
	 * itself.
	 */
	public static final String noRowsMatch = "No rows found matching input.";
	public static final String RowsMatched = " rows found matching input.";
	public static final String noColFound = "No column found matching input.";
	public static final String invalidEval = "Wrong number of arguments for eval file.";
	public static final String invalidCall = "Wrong number of arguments for call element.";
	public static final String invalidCall2 = "Wrong number of arguments for call applogic.";
	public static final String rowError = "Attempt to move to unknown row";
	public static final String rowAdded = "Added row to table";
	public static final String rowAddedError = "Error attempting addrow ";
	public static final String evalError = "Error in evaluation;";
	public static final String configError = "Error in configuration.";
	public static final String configError2 = "Error in property file.";
	public static final String noPost = "Unable to post file:";
	/**
	 * noPage has an HTML break in the middle and ends with "Status is ", so an appended code gives
	 * "Page not found or input error.<br> Status is 404"; noPage2 is a plain sentence.
	 */
	public static final String noPage = "Page not found or input error.<br> Status is ";
	public static final String noPage2 = "Page not found in server root.";
	/**
	 * flushFailed ends in a space for appended detail, while flushGood is whole; bflushFailed and
	 * bflushGood further down follow the same pattern.
	 */
	public static final String flushFailed = "Failed to remove page from cache! ";
	public static final String flushGood = "Page(s) removed from cache";
	/**
	 * eventError, eventError2 and eventDbError end in "<br>" rather than a space, so text appended
	 * after them starts a new line on an HTML page.
	 */
	public static final String badEmail = "Invalid email event syntax.";
	public static final String badEvent = "Invalid event syntax.";
	public static final String eventError = "Failed to create event.<br>";
	public static final String eventError2 = "Failed to process event.<br>";
	public static final String eventDbError = "Failed to create db event.<br>";
	/**
	 * createdtable and createdTempTable end in a space for a table name; nogenTempTableName is a
	 * whole phrase.
	 */
	public static final String createdtable = "Created table ";
	public static final String flushcatalogerr = "FlushCatalog not supported by ";
	public static final String createdTempTable = "Created temporary table ";
	public static final String nogenTempTableName = "Could not generate temporary table name";
	/**
	 * noSharedDir quotes the word sharedDir, which is also the value of the sharedDir field below;
	 * renaming that key leaves this message naming the old one.
	 */
	public static final String noSharedDir = "The required parameter sharedDir was not passed in.";
	public static final String invalidBlobInput = "Invalid input params for BlobServer ";
	/**
	 * notblob ends in a colon and noblobdata in "for ", so either takes an appended name.
	 */
	public static final String notblob = "Data is not a blob or does not refer to a binary upload file:";
	public static final String noblobdata = "No binary data found for ";
	public static final String selfmodify = "cs.selfmodify";
	public static final String unsecured = "Unsecured request! table/access: ";
	public static final String sessionNotFound = "No active login session found.";
	public static final String systemSessionError = "Error in login session or system error.";
	public static final String noUser = "Unknown  username/password.";
	public static final String badPassword = "Invalid password.";
	public static final String noAccess = "Access denied.";
	/**
	 * welcome ends in a space for a user name: welcome + "editor" gives "Welcome editor".
	 */
	public static final String welcome = "Welcome ";
	public static final String validated = "Username/password validated.";
	/**
	 * These texts end in a colon with no space, so cantAdd + "editor" gives "Can't add
	 * user:editor"; cantUpdateAcls is a whole phrase without one.
	 */
	public static final String cantAdd = "Can't add user:";
	public static final String cantDel = "Can't delete user:";
	public static final String cantModify = "Can't modify user:";
	public static final String cantAddAcl = "Can't add acl:";
	public static final String cantDelAcl = "Can't delete acl:";
	public static final String cantModAcl = "Can't modify acl:";
	public static final String cantUpdateAcls = "Can't update all default ACLs";
	public static final String url = "url";
	public static final String fileName = "filename: ";
	/**
	 * brk and line end in a newline after the tag, so the HTML source also breaks there; space is
	 * the non-breaking-space entity, and squote is a single apostrophe.
	 */
	public static final String brk = "<br>\n";
	public static final String line = "<hr>\n";
	public static final String space = "&nbsp;";
	public static final String squote = "'";
	public static final String deletefile = "Delete uploaded file(s)";
	public static final String dontfailifnotfound = "Dont fail if row not found";
	public static final String manageproperty = "cs.manageproperty";
	public static final String tempPrefix = "tt";
	/**
	 * Short key words. CacheSizeKey, CacheSizeAbs and CacheSync hold abbreviations while
	 * CacheTimeout holds a full word, so each value has to be copied exactly rather than rebuilt
	 * from its field name.
	 */
	public static final String CacheSizeKey = "CSz";
	public static final String CacheSizeAbs = "CAbs";
	public static final String CacheSync = "CSync";
	public static final String CacheTimeout = "Timeout";
	public static final String CacheMemoryEfficient = "CMemoryEfficient";
	public static final String CatalogKey = "Key";
	public static final String CatalogKeySQL = "KeySQL";
	public static final String StatusStates = "CSState";
	/**
	 * Dotted cc. keys whose last word echoes the short cache keys above; they are separate
	 * literals, not built from those fields.
	 */
	public static final String CSCacheDefault = "cc.cacheResults";
	public static final String CSCacheDefaultAbs = "cc.cacheResultsAbs";
	public static final String CSCacheDefaultMemoryEfficient = "cc.cacheMemoryEfficient";
	public static final String CSCacheNoSync = "cc.cacheNoSync";
	/**
	 * datepicture and stringpicture are paired with tokens that start with a dollar sign, and
	 * connpicturesub later has the same shape. As a regular expression the leading dollar is an
	 * end anchor, so String.replaceAll or Pattern with these tokens needs Pattern.quote, while
	 * String.replace takes them literally.
	 */
	public static final String datepicture = "cc.datepicture";
	public static final String datepicturesub = "$date";
	public static final String stringpicture = "cc.stringpicture";
	public static final String stringpicturesub = "$string";
	public static final String suppressPasswordsProp = "ft.suppressPasswords";
	public static final String suppressPasswordNamesProp = "ft.suppressPasswordNames";
	/**
	 * Three ft. debug keys; the logger names near the end of the class are separate strings, and
	 * nothing in this class ties a key to one of them.
	 */
	public static final String rsCacheDebugProp = "ft.cachedebug";
	public static final String pgCacheDebugProp = "ft.pgcachedebug";
	public static final String jspDebugProp = "ft.jspdebug";
	/**
	 * maxvarcharsz and renamepicture are among the names listed inside listAllDBProps below, as
	 * are datepicture and stringpicture; querymaxvarcharlen and CSCacheDefaultTime are not.
	 */
	public static final String maxvarcharsz = "cc.maxvarcharsize";
	public static final String querymaxvarcharlen = "cc.queryablemaxvarcharlength";
	public static final String renamepicture = "cc.rename";
	public static final String CSCacheDefaultTime = "cc.cacheResultsTimeout";
	/**
	 * From sysInfo to sysACL every value starts with "System"; the other values here do not, and
	 * sysACLName is a lower-case word.
	 */
	public static final String siteCatalog = "SiteCatalog";
	public static final String elementCatalog = "ElementCatalog";
	public static final String sysInfo = "SystemInfo";
	public static final String sysAss = "SystemAssets";
	public static final String sysUsers = "SystemUsers";
	public static final String sysUserAttr = "SystemUserAttr";
	public static final String sysEvent = "SystemEvents";
	public static final String sysExpire = "SystemExpire";
	public static final String sysSQL = "SystemSQL";
	public static final String sysGenId = "SystemIdGenerator";
	public static final String sysPageCache = "SystemPageCache";
	public static final String sysItemCache = "SystemItemCache";
	public static final String sysSatellite = "SystemSatellite";
	public static final String sysLocalAlias = "SystemLocalAlias";
	public static final String sysRemoteAlias = "SystemRemoteAlias";
	public static final String sysACL = "SystemACL";
	public static final String sysACLName = "aclname";
	public static final String exportMap = "ExportMap";
	public static final String exportPages = "ExportPages";
	public static final String revTrackInfo = "RTInfo";
	public static final String invalidationMemory = "FW_InvalidationMemory";
	public static final String fakeTable = "Unable to instantiate System Asset catalog.";
	/**
	 * The list opens and closes with a slash and puts one between every name, so a lookup of "/" +
	 * name + "/" can match only a whole entry: "/cc.null/" is found, while "/cc.nul/" is not. The
	 * names are literal text. propchar and the other prop fields below hold the same strings
	 * separately, so adding or renaming one of them does not change this list. cc.forcelower and
	 * cc.ignoreTblCase have no field of their own in this class.
	 */
	public static final String listAllDBProps = "/cs.dbtype/cc.primary/cc.unique/cc.null/cc.datetime/cc.datepicture/cc.stringpicture/cc.char/cc.varchar/cc.bigtext/cc.blob/cc.smallint/cc.integer/cc.bigint/cc.numeric/cc.double/cc.maxvarcharsize/cc.rename/cc.forcelower/cc.ignoreTblCase/";
	/**
	 * recordNotFound and nullValue end in "in " and "for " for an appended name; variableNotFound
	 * is complete as it stands.
	 */
	public static final String recordNotFound = "<br>Unable to locate record in ";
	public static final String nullValue = "<br>Illegal value for ";
	public static final String variableNotFound = "<br>Unable to locate variable";
	public static final String noUpload = "Field is not a data upload field. ";
	public static final String noBinary = "No conversion of binary data to text: ";
	/**
	 * Command words. The comparison is case-sensitive under String.equals, so "AddRow" would not
	 * equal addrow, and the mixed-case ones such as updaterowSkipColumns or selectCount have to be
	 * matched with their capitals.
	 */
	public static final String deinitSystem = "deInitSystem";
	public static final String initSystem = "InitializeSystem";
	public static final String initSystem2 = "ReInitializeSystem";
	public static final String addrow = "addrow";
	public static final String addrows = "addrows";
	public static final String allocaterow = "allocaterow";
	public static final String updaterow = "updaterow";
	public static final String updaterows = "updaterows";
	/**
	 * updaterow2 and updaterows2 are distinct words from updaterow and updaterows; equals compares
	 * the full text, so the trailing digit is significant.
	 */
	public static final String updaterow2 = "updaterow2";
	public static final String updaterows2 = "updaterows2";
	public static final String updaterowSkip = "updaterowSkipColumns";
	public static final String updaterowNull = "updaterowNullColumns";
	public static final String deleterow = "deleterow";
	public static final String deleterows = "deleterows";
	public static final String createtable = "createtable";
	public static final String renametable = "renametable";
	public static final String altertable = "altertable";
	public static final String foreigncreatetable = "foreigncreatetable";
	public static final String deletetable = "deletetable";
	/**
	 * selectFromTable includes the parentheses, so "selectrow(s)" is the exact text a comparison
	 * must see. As a regular expression the parentheses would form a group, and the pattern would
	 * match "selectrows" instead.
	 */
	public static final String selectFromTable = "selectrow(s)";
	public static final String listtables = "listtables";
	public static final String selectCount = "selectCount";
	public static final String startcsevents = "startcsevents";
	public static final String stopcsevents = "stopcsevents";
	public static final String createIndex = "creteIndex";
	/**
	 * These index words are camel case, unlike most command words above; only the value text
	 * counts in a comparison, not the field name.
	 */
	public static final String deleteIndex = "deleteIndex";
	public static final String uniqueIndex = "uniqueIndex";
	public static final String indexName = "indexName";
	public static final String join = "join";
	/**
	 * Tree command and parameter words. Some share values with other fields, such as treenode and
	 * nodeCatalog, both "node", so an equals test on the value cannot tell which field a caller
	 * meant.
	 */
	public static final String treename = "treename";
	public static final String newtreename = "newtreename";
	public static final String systrees = "SystemTrees";
	public static final String treegetchildren = "getchildren";
	public static final String treegetnode = "getnode";
	public static final String treefromchild = "fromchild";
	public static final String orderby = "orderby";
	public static final String treedepth = "depth";
	public static final String treelimit = "limit";
	public static final String treewidth = "width";
	public static final String treeaddchild = "addchild";
	public static final String treeaddchildren = "addchildren";
	public static final String treedelchild = "delchild";
	public static final String treedelchildren = "delchildren";
	public static final String treemovechild = "movechild";
	public static final String treemovechildren = "movechildren";
	public static final String treecopychild = "copychild";
	public static final String createtree = "createtree";
	/**
	 * The field name does not always spell its value. nclass holds "otype", nclassid "oid",
	 * nversion "oversion" and parentnode "nparentid", so a text search for one of these words has
	 * to use the value.
	 */
	public static final String parentnode = "nparentid";
	public static final String treenode = "node";
	public static final String treesetobject = "setobject";
	public static final String treevalidatenode = "validatenode";
	public static final String deletetree = "deletetree";
	public static final String treefindnode = "findnode";
	public static final String nid = "nid";
	public static final String nrank = "nrank";
	public static final String npath = "npath";
	public static final String nclass = "otype";
	public static final String nclassid = "oid";
	public static final String nversion = "oversion";
	public static final String ncode = "ncode";
	/**
	 * tpath and tpath2 hold different words, "nodepath" and "verifypath", and so do twhere and
	 * twhere2.
	 */
	public static final String tpath = "nodepath";
	public static final String twhere = "where";
	public static final String twhere2 = "where2";
	public static final String listtrees = "listtrees";
	public static final String treegetparent = "getparent";
	public static final String tpath2 = "verifypath";
	/**
	 * tDepthError is only message text; the depth-and-join condition it states is not tested
	 * anywhere in this class.
	 */
	public static final String tDepthError = "Depth must be set to 1 if join is true";
	/**
	 * objVersion and rtparamVersion further down share the value "version"; objid holds "id" while
	 * ipsnewobjid holds "newid".
	 */
	public static final String objVersion = "version";
	public static final String ipsnewobjid = "newid";
	public static final String objid = "id";
	/**
	 * tlistname holds "listname", while listname further down holds "list", so field names and
	 * values cross over and each must be used as it stands.
	 */
	public static final String tlistname = "listname";
	public static final String editrow = "editrow";
	public static final String editrows = "editrows";
	public static final String selwhat = "selwhat";
	public static final String selwhere = "selwhere";
	public static final String maxrows = "maxrows";
	public static final String eval = "eval";
	public static final String exportForm = "exportform";
	public static final String interrogatetbl = "interrogatetbl";
	/**
	 * The flush and eval words come in singular and plural pairs, flushpage/flushpages and
	 * flushevalpage/flushevalpages, each a separate value.
	 */
	public static final String flushpage = "flushpage";
	public static final String flushpages = "flushpages";
	public static final String flushcatalog = "flushcatalog";
	public static final String evalpage = "evalpage";
	public static final String flushevalpage = "flushevalpage";
	public static final String flushevalpages = "flushevalpages";
	public static final String exportlog = "exportlog";
	public static final String deletelog = "deletelog";
	public static final String match = "match";
	/**
	 * Capitalised words. ExpOutput is a prefix of ExpOutputTo, so a startsWith test on "ExpOutput"
	 * is also true for "ExpOutputTo"; use equals to tell them apart.
	 */
	public static final String ExpForce = "ExpForce";
	public static final String ExpTrack = "ExpTrack";
	public static final String ExpOutput = "ExpOutput";
	public static final String ExpIgnore = "ExpIgnore";
	public static final String ExpIsExporting = "ExpIsExporting";
	public static final String CacheOutput = "CacheOutput";
	public static final String PageCriteria = "PageCriteria";
	public static final String ExpOutputTo = "ExpOutputTo";
	/**
	 * PageName is the bare "pagename", while ElementName carries the "CS." that csprefix holds
	 * below, so ElementName.startsWith(csprefix) is true and PageName.startsWith(csprefix) is
	 * false.
	 */
	public static final String PageName = "pagename";
	public static final String ElementName = "CS.elementname";
	public static final String zerolengthstring = "";
	/**
	 * A shared empty byte array. With zero elements there is nothing in it to overwrite, so every
	 * reader sees the same empty content.
	 */
	public static final byte[] zerolengthbytearray = new byte[0];
	public static final String zerostring = "0";
	public static final String installerServlet = "InstallerServlet";
	/**
	 * m_dsnContext is the standard JNDI environment prefix with its trailing slash, so a name
	 * appended directly forms a full lookup name: m_dsnContext + "jdbc/x" gives
	 * "java:comp/env/jdbc/x".
	 */
	public static final String m_setJspRootParameter = "FTPath";
	public static final String m_strDSN = "DSN";
	public static final String m_dsnContext = "java:comp/env/";
	/**
	 * csprefix is the leading text of every field from csfile to csday except servletSecurity,
	 * which starts with "secure.". barslash further down uses a lower-case "cs.", and since
	 * startsWith is case-sensitive it does not share this prefix.
	 */
	public static final String csprefix = "CS.";
	public static final String csfile = "CS.File";
	public static final String csdate = "CS.Date";
	public static final String cssqldate = "CS.SQLDate";
	public static final String cswheredate = "CS.WhereDate";
	public static final String cscachefile = "CS.CacheFile";
	public static final String csproperty = "CS.Property";
	public static final String csisexport = "CS.IsExporting";
	public static final String csuniqueid = "CS.UniqueID";
	public static final String cstbldir = "CS.CatalogDir";
	public static final String csbrowser = "CS.Browser";
	public static final String cssystemassetsroot = "CS.SystemAssetsRoot";
	public static final String csempty = "CS.Empty";
	public static final String csioerror = "CS.IOError";
	public static final String cshttps = "CS.HTTPS";
	/**
	 * These keep the upper-case CGI environment variable names after the prefix: PATH_INFO,
	 * QUERY_STRING, REMOTE_ADDR and so on.
	 */
	public static final String cspathinfo = "CS.PATH_INFO";
	public static final String csquerystring = "CS.QUERY_STRING";
	public static final String csremoteaddr = "CS.REMOTE_ADDR";
	public static final String csremotehost = "CS.REMOTE_HOST";
	public static final String csrequestmethod = "CS.REQUEST_METHOD";
	public static final String csservername = "CS.SERVER_NAME";
	public static final String csserverport = "CS.SERVER_PORT";
	public static final String csserverprotocol = "CS.SERVER_PROTOCOL";
	public static final String csheader = "CS.Header";
	/**
	 * secureCatalogManager near the top holds exactly servletSecurity followed by catManGuid,
	 * "secure." + "CatalogManager", but as its own literal, so editing either part does not update
	 * it.
	 */
	public static final String servletSecurity = "secure.";
	/**
	 * cshour and cshour24 are distinct keys whose values differ only by the trailing 24.
	 */
	public static final String csyear = "CS.Year";
	public static final String csmon = "CS.Mon";
	public static final String csddate = "CS.DDate";
	public static final String cshour = "CS.Hour";
	public static final String cshour24 = "CS.Hour24";
	public static final String csmin = "CS.Min";
	public static final String csampm = "CS.AMPM";
	public static final String csday = "CS.Day";
	public static final String barslash = "cs.barEqualsSlash";
	public static final String Browser = "Browser";
	public static final String unknownBrowser = "Unknown  Browser";
	public static final String gotoRow = "GotoRow";
	public static final String callElement = "CallElement";
	public static final String sqlStrSelect = "SQL";
	public static final String sqlFile = "SQLFile";
	public static final String exportPage = "ExportPage";
	public static final String flushproperty = "flushproperty";
	public static final String propertyname = "propertyname";
	public static final String restoreProperties = "RestoreProperties";
	public static final String loadProperties = "LoadProperties";
	/**
	 * These four names begin with "#", which sets them apart from the plain column words such as
	 * colname.
	 */
	public static final String rowCount = "#numRows";
	public static final String curRow = "#curRow";
	public static final String moreRows = "#moreRows";
	public static final String colCount = "#numCols";
	/**
	 * urlDataSZ equals urlData.length(), 1 for "@". Nothing derives one from the other, so the two
	 * must change together: with a marker of "@@" the size would have to be 2.
	 */
	public static final String urlData = "@";
	public static final int urlDataSZ = 1;
	/**
	 * Each value starts with "Is"; IsVar holds "IsVariable", IsSSVar "IsSessionVariable" and IsErr
	 * "IsError", so these values are longer than their field names.
	 */
	public static final String IsVar = "IsVariable";
	public static final String IsSSVar = "IsSessionVariable";
	public static final String IsList = "IsList";
	public static final String IsCounter = "IsCounter";
	public static final String IsErr = "IsError";
	public static final String IsColumn = "IsColumn";
	public static final String IsElement = "IsElement";
	public static final String IsTree = "IsTree";
	public static final String IsObject = "IsObject";
	public static final String IsCatalog = "IsCatalog";
	public static final String IsTracked = "IsTracked";
	/**
	 * tablename, colname and colvalue are lower-case words; tblname and systable later are
	 * different words from tablename, so each must be matched as written.
	 */
	public static final String tablename = "tablename";
	public static final String colname = "colname";
	public static final String colvalue = "colvalue";
	public static final String listname = "list";
	public static final String pending = "pending";
	public static final String live = "live";
	public static final String checkpagelets = "security.checkpagelets";
	public static final String endNodes = "End Nodes";
	public static final String parentNodes = "Parent Nodes";
	/**
	 * wildcardUI and wildcard hold different texts, "Any" and "$$any$$", and a test against one
	 * does not match the other. As a regular expression "$$any$$" contains end anchors and cannot
	 * match ordinary text, so it must be compared with equals, not matches.
	 */
	public static final String wildcardUI = "Any";
	public static final String wildcard = "$$any$$";
	/**
	 * The wildcard characters are plain text; Java's String methods give '*' and '?' no special
	 * meaning, so any matching that uses them has to supply that itself. In a regular expression
	 * both are quantifiers and need escaping.
	 */
	public static final String wildfilefilter = "*.*";
	/**
	 * typeSeparatorChar is the same '.' that splits the dotted keys in this class; as a char it
	 * fits indexOf and lastIndexOf, for example "cs.dbtype".lastIndexOf('.') is 2.
	 */
	public static final char typeSeparatorChar = '.';
	public static final char wildRestOfStringChar = '*';
	public static final char wildSingleChar = '?';
	/**
	 * Short stored codes with display labels below. foreign/foreignUI, objecttbl/objecttblUI,
	 * treeCatalog/treeUI and nodeCatalog/nodeUI pair up, while tempCatalog and tempTree have no
	 * label here. yes and no are lower case and yesUI and noUI capitalised, so equals between the
	 * two forms is false and equalsIgnoreCase is true.
	 */
	public static final String yes = "yes";
	public static final String no = "no";
	public static final String foreign = "fgn";
	public static final String objecttbl = "obj";
	public static final String treeCatalog = "tree";
	public static final String nodeCatalog = "node";
	public static final String tempCatalog = "tmp";
	public static final String tempTree = "tmpt";
	public static final String yesUI = "Yes";
	public static final String noUI = "No";
	public static final String foreignUI = "Foreign";
	public static final String treeUI = "Tree";
	public static final String objecttblUI = "Object";
	public static final String nodeUI = "Node";
	/**
	 * falsestr, truestr and nullstr equal what String.valueOf gives for false, true and a null
	 * Object reference, and Boolean.parseBoolean accepts truestr regardless of case.
	 */
	public static final String falsestr = "false";
	public static final String truestr = "true";
	public static final String nullstr = "null";

	public static final String on = "on";
	public static final String off = "off";

	public static final String emptystr = "empty";

	public static final String successStr = "success";
	public static final String failureStr = "failure";
	public static final String forcereload = "forcereload";
	// additional install properties
	public static final String csIniFile = "aldeno.ini";
	public static final String csPropEditFileNT = "propeditor.bat";
	public static final String csPropEditFileOther = "propeditor.sh";
	public static final String installDefaultLaunchEditor = "Property Editor";
	public static final String inipath = "inipath";
	public static final String csServerLogFile = "aldeno.txt";
	public static final String maxlogsize = "ft.logsize";
	public static final String per_cookie_log = "ft.dbl";
	/**
	 * These are cs. keys, except ss.flushall, whose ss. prefix appears nowhere else in this class.
	 */
	public static final String nocache = "cs.nocache";
	public static final String expireonly = "cs.expireonly";
	public static final String flushall = "ss.flushall";
	public static final String useEhcache = "cs.useEhcache";
	public static final String propagateCache = "propagatecache";
	public static final String invalMemWindowSec = "cs.invalMemWindow";
	public static final String cachefolder = "cs.pgcachefolder";
	public static final String pgcachetimeout = "cs.pgCacheTimeout";
	/**
	 * syspagecachetimeout and syspagecachesz embed the text SystemPageCache that sysPageCache
	 * holds, and blobServerCSz ends in CSz, the text of CacheSizeKey; all are plain literals, not
	 * concatenations.
	 */
	public static final String syspagecachetimeout = "cc.SystemPageCacheTimeout";
	public static final String syspagecachesz = "cc.SystemPageCacheCSz";
	public static final String blobServerTimeout = "cc.BlobServerTimeout";
	public static final String blobServerCSz = "cc.BlobServerCacheCSz";
	public static final String pgCacheMemoryThresholdProp = "cs.pgCacheMemoryThreshold";
	public static final String refreshcachefolder = "cs.pgrefreshcachefolder";
	public static final String exportfolder = "cs.pgexportfolder";
	public static final String csdtfolder = "cs.csdtfolder";
	public static final String csdtworkspace = "cs.csdtworkspace";
	public static final String usedisk = "cs.alwaysusedisk";
	public static final String freezecache = "cs.freezeCache";
	public static final String cscontenttype = "cs.contenttype";
	public static final String cscachecontrol = "cs.cachecontrol";
	public static final String csXmlHeaderProp = "cs.xmlHeader";
	public static final String csXmlHeaderAutoStreamProp = "cs.xmlHeaderAutoStream";
	public static final String cscharset = "cs.charset";
	/**
	 * inventoryClass holds a fully qualified class name as text next to its key. Being a string,
	 * it is not checked by the compiler, so renaming or moving that class leaves this value
	 * pointing at the old name; the same holds for pastramiClass, emailDefAuthClass, the
	 * search-engine class names and the driver names further down.
	 */
	public static final String inventoryClass = "COM.AldeNo.Interfaces.IItemList";
	public static final String inventoryClassProperty = "cs.IItemList";
	public static final String inventoryBlobs = "cs.recordBlobInventory";
	public static final String inventoryRetainBlobInventory = "cs.manage.expired.blob.inventory";
	public static final String pastramiClassProperty = "cs.PastramiEngine";
	public static final String pastramiClass = "com.divine.pastrami.PushEngine";
	public static final String pastramiServletDefault = "Pastrami";
	public static final String pastramiDebugProp = "pastrami.debug";
	public static final String documentationURLProperty = "cs.documentation";
	/**
	 * mJSPWorkspace is a relative path with a forward slash rather than a key; java.io.File
	 * accepts the forward slash as a separator on every platform.
	 */
	public static final String mJSPRoot = "cs.jsproot";
	public static final String mJSPPath = "cs.jsppath";
	public static final String mJSPWork = "cs.jspwork";
	public static final String mJSPClear = "cs.jspclear";
	public static final String mJSPRefresh = "cs.jsprefresh";
	public static final String mJSPWorkspace = "envision/cs_workspace";
	public static final String jspresponsewrapper = "cs.jspresponsewrapper";
	public static final String requireSessionCookiesProperty = "cs.requiresessioncookies";
	public static final String bufferSize = "HttpServletResponseBufferSize";
	public static final String SYSINFO = "cs.sysinfo";
	public static final String cshttpvariables = "cs.httpvariables";
	public static final String cscookievariables = "cs.cookievariables";
	public static final String cswrapper = "cs.wrapper";
	public static final String csdisksize = "cs.disksize";
	public static final String csdataindatabase = "cs.dataindatabase";
	public static final String csrequestfactory = "cs.requestfactory";
	public static final String defaultRawDataKey = "ZPostedRawDataBytes";
	/**
	 * login, logout and verify are lower case, while addUser, delUser, modifyUser and refreshACL
	 * are camel case; validateuser, the field, holds "validateUser", the value.
	 */
	public static final String login = "login";
	public static final String logout = "logout";
	public static final String verify = "verify";
	public static final String killsession = "killsession";
	public static final String addUser = "addUser";
	public static final String addACL = "addACL";
	public static final String delUser = "delUser";
	public static final String modifyUser = "modifyUser";
	public static final String validateuser = "validateUser";
	public static final String refreshACL = "refreshACL";
	/**
	 * flushcache holds "flushDirectoryCache", a longer word than its field name.
	 */
	public static final String flushcache = "flushDirectoryCache";
	public static final String touchrow = "touchrow";
	/**
	 * password and username recur by value: newusername and newuserpassword below hold the same
	 * two texts, and username is the second element of aCurUserSessionVariables.
	 */
	public static final String password = "password";
	public static final String username = "username";
	/**
	 * pwdhiddenvalue, defSMTPsubject and none are wrapped in angle brackets. Written unescaped
	 * into an HTML page, a browser takes each for an unknown tag and shows nothing of it.
	 */
	public static final String pwdhiddenvalue = "<hidden password value>";
	public static final String useracl = "useracl";
	public static final String curUserID = "currentUser";
	public static final String curUserPassword = "currentUserPassword";
	public static final String curUserACL = "currentACL";
	public static final String authpassword = "authpassword";
	public static final String authusername = "authusername";
	public static final String newusername = "username";
	public static final String newuserpassword = "password";
	/**
	 * The four elements come from the constants above, so their values are folded in at compile
	 * time, but the array itself is built when the class initializes, in the order currentUser,
	 * username, currentUserPassword, currentACL. Any code can overwrite an element, and every
	 * reader sees the change.
	 */
	public static final String aCurUserSessionVariables[] = { curUserID,
			username, curUserPassword, curUserACL };

	public static final String listusers = "listusers";
	public static final String listusergroupparam = "group";
	public static final String listusersresponse = "user";
	public static final String getattributes = "getattributes";
	public static final String getattributesuseridparam = "userid";
	public static final String getattributesuserattparam = "att";
	public static final String getattributesresponsename = "attname";
	public static final String aclMask = "aclMask";
	public static final String aclList = "aclList";
	public static final String aclName = "aclName";
	public static final String aclExact = "aclExact";
	public static final String system = "system";
	public static final String userid = "userId";
	public static final String results = "results";
	public static final String metadata = "metadata";
	public static final String ccsession = "cs.session";
	public static final String cstimeout = "cs.timeout";
	public static final String csbatchtimeout = "cs.batchtimeout";
	public static final String cssitepreview = "cs.sitepreview";
	public static final String systemid = "cs.systemid";
	public static final String cm = "contentmanagement";
	public static final String delivery = "delivery";
	public static final String disabled = "disabled";
	public static final String errno = "errno";
	public static final String errdetail = "errdetail";
	/**
	 * variables, ssvariables and counters are capitalised words and also the stems of the three
	 * prefixes below.
	 */
	public static final String variables = "Variables";
	public static final String ssvariables = "SessionVariables";
	public static final String counters = "Counters";
	public static final String SystemAssetsRoot = "SystemAssetsRoot";
	/**
	 * Each prefix is a stem plus a dot, folded at compile time, so variableprefix is "Variables."
	 * and variableprefix + "x" gives "Variables.x"; editing a stem changes its prefix after a
	 * rebuild.
	 */
	public static final String variableprefix = variables + ".";
	public static final String sessionvariableprefix = ssvariables + ".";
	public static final String counterprefix = counters + ".";
	/**
	 * replacePrefix and replaceSuffix wrap a name, so replacePrefix + "title" + replaceSuffix
	 * gives "$(title)", and replaceInvalidCharacters lists exactly the three characters those two
	 * use. '$', '(' and ')' are all special in a regular expression, so any pattern built from
	 * these values needs Pattern.quote.
	 */
	public static final String replacePrefix = "$(";
	public static final String replaceSuffix = ")";
	public static final String replaceInvalidCharacters = "$()";
	public static final String tblname = "tblname";
	public static final String systable = "systable";
	public static final String AndList = "AndList";
	public static final String OrList = "OrList";
	/**
	 * Two account names, each with its own password and user-id fields. SiteGod has the same text
	 * as conSrvGuid, and the ids are decimal Strings, so they compare with equals and need
	 * Integer.parseInt to become numbers.
	 */
	public static final String SiteGod = "ContentServer";
	public static final String SiteGodPassword = "AldeNo";
	public static final String SiteGodUserID = "1";
	public static final String SiteReader = "DefaultReader";
	public static final String SiteReaderPassword = "SomeReader";
	public static final String SiteReaderUserID = "2";
	/**
	 * Directory keys are camel-case words; revisionBaseDir holds the shorter "rBaseDir".
	 */
	public static final String uploaddir = "uploadDir";
	public static final String assetDir = "assetDir";
	public static final String elementDir = "elementDir";
	public static final String sharedDir = "sharedDir";
	public static final String serializedData = "serializeddata";
	public static final String revisionBaseDir = "rBaseDir";
	public static final String elements = "elements";
	public static final String revisions = "Revisions";
	/**
	 * uploadUI and folderUI begin with a space to follow a label, and the type labels carry their
	 * own parentheses with no leading space, so "Name" + text gives "Name(text)".
	 */
	public static final String uploadUI = " (upload):";
	public static final String folderUI = " sub folder(optional)";
	public static final String text = "(text)";
	public static final String number = "(integer)";
	public static final String doublestr = "(double)";
	public static final String datetime = "(date/time)";
	public static final String binarydata = "(binary)";
	/**
	 * datetimeformat is a sample value, not a pattern: used as a SimpleDateFormat pattern, its
	 * digits and separators are not pattern letters and would be copied literally, so every date
	 * would print as this same text.
	 */
	public static final String datetimeformat = "1997-10-01 14:35:59";
	/**
	 * Every value from blobtable to blobheadervalue starts with "blob" except blobid, which holds
	 * "csblobid". blobheader is a prefix of blobheadername and blobheadervalue, so
	 * startsWith(blobheader) is true for all three.
	 */
	public static final String blobtable = "blobtable";
	public static final String blobcol = "blobcol";
	public static final String blobwhere = "blobwhere";
	public static final String blobkey = "blobkey";
	public static final String nocacheblob = "blobnocache";
	public static final String blobid = "csblobid";
	public static final String blobheader = "blobheader";
	public static final String blobheadername = "blobheadername";
	public static final String blobheadervalue = "blobheadervalue";
	public static final String flushblobtable = "flushblobtable";
	public static final String flushblobtables = "flushblobtables";
	public static final String serveblob = "serveblob";
	public static final String bflushFailed = "Failed to remove blob from cache! ";
	public static final String bflushGood = "Blob(s) removed from cache";
	/**
	 * emailEvent holds "EmailEvent" but genEvent holds "ApplogicEvent", and eventApplogic holds
	 * "EventApplogic", the same two words in the other order.
	 */
	public static final String emailEvent = "EmailEvent";
	public static final String genEvent = "ApplogicEvent";
	public static final String eventApplogic = "EventApplogic";
	public static final String eventParams = "EventParams";
	public static final String eventTimes = "EventTimes";
	public static final String eventType = "EventType";
	public static final String eventName = "EventName";
	public static final String eventMailto = "EventMailto";
	public static final String eventMailFile = "EventMailFile";
	public static final String eventTable = "EventTable";
	/**
	 * The value of emailpassword also appears as a separate literal inside encryptedProps below,
	 * so renaming this key takes both edits.
	 */
	public static final String emailhost = "cs.emailhost";
	public static final String emailreturnto = "cs.emailreturnto";
	public static final String emailaccount = "cs.emailaccount";
	public static final String emailpassword = "cs.emailpassword";
	public static final String emailcontenttype = "cs.emailcontenttype";
	public static final String emailcharset = "cs.emailcharset";
	public static final String emailauthclass = "cs.emailauthenticator";
	public static final String emailDefAuthClass = "com.openmarket.framework.mail.ICSAuthenticator";
	public static final String DisableEvent = "DisableEvent";
	public static final String EnableEvent = "EnableEvent";
	public static final String DestroyEvent = "DestroyEvent";
	public static final String sendmail = "SendMail";
	public static final String emailsubject = "EmailSubject";
	public static final String emailbody = "EmailBody";
	/**
	 * none uses angle brackets like pwdhiddenvalue, so written unescaped into HTML it drops out of
	 * view.
	 */
	public static final String none = "<none>";
	public static final String encrypted = "hidden.encrypted";
	/**
	 * Each of the four names equals the value of a field declared elsewhere in the class
	 * (propprivpassword, mirrorPassword, emailpassword, ssPass) without referring to it, so
	 * renaming one of those keys leaves the array unchanged. final covers only the reference, so
	 * elements can be replaced at run time.
	 */
	public static final String encryptedProps[] = { "cs.privpassword",
			"cs.mirrorpassword", "cs.emailpassword", "cs.satellitepassword" };
	/**
	 * Time labels with a space on both sides so numbers fit between them: hours + 2 + minutes + 5
	 * + seconds + 9 gives " Hours: 2 Minutes: 5 Seconds: 9".
	 */
	public static final String hours = " Hours: ";
	public static final String minutes = " Minutes: ";
	public static final String seconds = " Seconds: ";
	public static final String addrowtext = "addrowtext";
	public static final String retrieve = "retrieve";
	public static final String retrievebinary = "retrievebinary";
	public static final String retrievestatus = "retrievestatus";
	/**
	 * begintag and endtag are String.format patterns with two %s slots around a slash, the shape
	 * tagtag holds alone: String.format(begintag, "a", "b") gives "<!--begin a/b data-->". Passing
	 * fewer than two arguments makes format throw MissingFormatArgumentException; the arguments
	 * themselves are inserted as they are, without being read as format codes.
	 */
	public static final String begintag = "<!--begin %s/%s data-->";
	public static final String endtag = "<!--end %s/%s data-->";
	public static final String tagtag = "%s/%s";
	/**
	 * verb holds "ftcmd" and choice "ftchoice", and specialverb further down holds "fteval", so
	 * the values do not match their field names.
	 */
	public static final String verb = "ftcmd";
	public static final String xcmd = "xcmd";
	public static final String choice = "ftchoice";
	public static final String tablekey = "tablekey";
	public static final String tablekeyvalue = "tablekeyvalue";
	public static final String tablekeyUI = "Specified Catalog Key: ";
	public static final String columnname = "columnname";
	/**
	 * pingdb is the command word and pingdbfailed the message, which ends in ": " for the detail.
	 */
	public static final String pingdb = "pingdb";
	public static final String pingdbfailed = "Database ping failed: ";
	public static final String extendedErrorCode = "extendederrorcode";
	public static final String extendedErrorText = "extendederrortext";
	public static final String pagetoken = "pagetoken";
	public static final String specialverb = "fteval";
	public static final String htmlpage = "html";
	public static final String mirrorNotRunning = "Mirroring is not running.";
	public static final String mirrorInProgress = "Mirroring operation already in progress.";
	public static final String mirrorDone = "Mirroring operation complete";
	public static final String mirrorAbort = "Mirroring operation aborted";
	public static final String mirrorBadNextRow = "fetchNext call failed.";
	public static final String mirrorNoServer = "Could not connect to mirror target server.";
	public static final String mirrorNetAbort = "Network connection terminated.";
	public static final String mirrorNoFile = "Could not open file ";
	/**
	 * All lower case. mirrorabort here and mirrorAbort above differ only in case and are two
	 * separate fields, one a command word and one a message.
	 */
	public static final String committables = "committables";
	public static final String rollbacktables = "rollbacktables";
	public static final String purgetemptables = "purgetemptables";
	public static final String checksession = "checksession";
	public static final String createtemptable = "createtemptable";
	public static final String mirrorrows = "mirrorrows";
	public static final String mirrorabort = "mirrorabort";
	public static final String replacerows = "replacerows";
	public static final String replacerow = "replacerow";
	/**
	 * mirrorTarget and mirrorPort are bare words, while the mirror keys further down carry the cs.
	 * prefix; mirrorauthusername and mirrorauthpassword are different words from those keys.
	 */
	public static final String mirrorTarget = "mirrortarget";
	public static final String mirrorPort = "mirrorport";
	public static final String mirrorauthusername = "mirrorauthusername";
	public static final String mirrorauthpassword = "mirrorauthpassword";
	public static final String replaceadded = "Added row: ";
	public static final String replacereplaced = "Replaced row: ";
	/**
	 * mirrorbadcolumntype begins with a space and names no type, so the type goes in front: "TEXT"
	 * + mirrorbadcolumntype gives "TEXT is an unrecognized column format.".
	 */
	public static final String mirrorbadcolumntype = " is an unrecognized column format.";
	public static final String nomirrormixedcols = "Cannot mirror table which contains mixed case column names to target system.";
	public static final String IniFILE = "inifile";
	public static final String IniFILEMerge = "inimerge";
	public static final String TargetIniFile = "targetini";
	public static final String secureCommuncation = "secureCommuncation";
	public static final String cgipathparam = "cgipath";
	public static final String appservertype = "appservertype";
	public static final String appserverservlet = "servlet";
	public static final String cgiprefix = "cgiprefix";
	public static final String parentTableName = "parenttablename";
	public static final String childTableName = "childtablename";
	public static final String newTableName = "newtablename";
	public static final String lightweight = "lightweight";
	public static final String mirrorGetConfig = "mirrorgetconfig";
	public static final String createif = "createif";
	/**
	 * The bare version numbers carry no "HTTP/" prefix, so a protocol token such as "HTTP/1.1"
	 * needs that text added.
	 */
	public static final String httpversion10 = "1.0";
	public static final String httpversion11 = "1.1";
	public static final String mirrorprotocolversion = "mirrorprotocolversion";
	public static final String colunmsLowerCase = "columnslowercase";
	public static final String databaseType = "databasetype";
	public static final String mirrorHTTP = "cs.mirrorhttpversion";
	public static final String mirrorProxyServer = "cs.mirrorproxyserver";
	public static final String mirrorProxyPort = "cs.mirrorproxyserverport";
	public static final String mirrorProxyUser = "cs.mirrorproxyuser";
	public static final String mirrorProxyPassword = "cs.mirrorproxypassword";
	public static final String mirrorRowsPerPost = "cs.mirrorrowsperpost";
	public static final String mirrorThreads = "cs.mirrorthreads";
	public static final String mirrorPassword = "cs.mirrorpassword";
	public static final String mirrorUser = "cs.mirroruser";
	/**
	 * mirrorDelTmpTable, mirrorCommitted and mirrorNotCommitted end in a space for a table name.
	 */
	public static final String mirrorDelTmpTable = "Deleted temporary table ";
	public static final String mirrorCommitted = "Committed changes to catalog ";
	public static final String mirrorNotCommitted = "Failed to commit changes to catalog ";
	public static final String mirrorBadConfigInfo = "Invalid server configuration message.";
	public static final String mirrornotrycreate = "Cannot create table because remote database is a different type.";
	public static final String noTempTableName = "unable to retrieve temporary table name from server";
	public static final String noqueuedtables = "No tables queued for commit.";
	public static final String nottemptable = "Not a temporary table ";
	public static final String nodeltemptable = "failed to delete temporary table ";
	public static final String purgeDone = "Purge complete";
	public static final String purgeDoneErrors = "Purge completed. Some temporary tables could not be purged. ";
	public static final String mirrorNoTrees = "Mirror target cannot process trees";
	public static final String mirrorNoTreeTable = "Source catalog is not a tree";
	public static final String mirrorNoTreeNodes = "Problem fetching tree nodes ";
	/**
	 * mirrorTree and mirrorNode hold the same capitalised words as treeUI and nodeUI, as separate
	 * literals.
	 */
	public static final String mirrorTree = "Tree";
	public static final String mirrorNode = "Node";
	public static final String mirrorCode = "Code";
	public static final String csVersion = "CSVersion";
	public static final String useProxyServer = "useProxyServer";
	public static final String cmdfailed = "Command failed:";
	public static final String initComplete = "System initialization complete";
	public static final String validateComplete = "System catalog validation complete";
	/**
	 * XMLFilterString/XMLFilteredString and XMLFilterFile/XMLFilteredFile differ only by "ed", so
	 * the pairs must be kept apart in any comparison.
	 */
	public static final String XMLParseFile = "XMLParseFile";
	public static final String XMLVerify = "XMLVerify";
	public static final String XMLVerifyFile = "XMLVerifyFile";
	public static final String XMLParse = "XMLParse";
	public static final String XMLFilterString = "XMLFilterString";
	public static final String XMLFilterFile = "XMLFilterFile";
	public static final String XMLFilteredFile = "XMLFilteredFile";
	public static final String XMLFilteredString = "XMLFilteredString";
	public static final String XMLError = "XMLError";
	public static final String XMLNoElement = "Filtered element not found or empty.";
	public static final String sparkExitMsg = "Spark cannot be installed over Oracle WebCenter Sites. Aborting...";
	public static final String exitQuestion = "Are you sure you want to exit the installer?";
	public static final String exitTitle = "Exit Installer";
	/**
	 * Status lines ending in three full stops rather than a single ellipsis character.
	 */
	public static final String statRegister = "Registering applogic...";
	public static final String statInit = "Initializing system catalog...";
	public static final String statCopy = "Copying files...";
	public static final String testConnection = "Testing connections...";
	/**
	 * Prefixes ending in a space for an appended path or file name, except nodecrypt, which is a
	 * whole line.
	 */
	public static final String noFoundDir = "Could not locate directory ";
	public static final String noCreateDir = "Could not create directory ";
	public static final String nodecrypt = "Unable to decrypt passwords!!!";
	public static final String createdDir = "Created directory ";
	public static final String copyFile = "Copying ";
	public static final String hostFailed = "Cannot find local host address. ";
	public static final String execFailed = "Error processing system command. ";
	public static final String wrFailed = "Unable to locate web root. ";
	/**
	 * These end in a space so more text can follow; ignoreRow also starts with one, so a row
	 * number goes in front: 12 + ignoreRow gives "12 row ignored. ".
	 */
	public static final String badDate = "Invalid date format. ";
	public static final String ignoreRow = " row ignored. ";
	public static final String upgradeNoFile = "Cannot find file. ";
	public static final String upgradeAbort = "Upgrade aborted. ";
	/**
	 * installDocType + installDefaultXML gives "<!DOCTYPE CSINSTALL SYSTEM csinstall.dtd" without
	 * a closing ">", which has to be added when the declaration is built; XMLdoctype + XMLDTDName
	 * later in the class has the same shape.
	 */
	public static final String installDocType = "<!DOCTYPE CSINSTALL SYSTEM ";
	public static final String installDefaultXML = "csinstall.dtd";
	public static final String installDefaultTitle = "Oracle Installation";
	public static final String installDefaultExitText = "Exit";
	public static final String installDefaultBackText = "Previous";
	public static final String installDefaultNextText = "Next";
	public static final String installDefaultHelpText = "Help";
	public static final String installDefaultOpenText = "Open";
	public static final String installDefaultOKText = "OK";
	public static final String installDefaultTestCS = "Test";
	/**
	 * A dialog body broken with newline escapes rather than HTML tags; the angle-bracketed words
	 * inside it are literal text for the reader, not markup.
	 */
	public static final String installSatelliteServerGenricText = "Satellite Server Deployment Required:\n \n Please deploy to your server the war file located in \n<installation directory>/ominstallinfo/app folder.\n\n Make sure the network connection between your satellite server \nand remote Oracle WebCenter Sites is good (on the port you specified). \n \n Start or restart the server when needed.\n \nClick OK to complete installing.";
	public static final String installDefaultWarningText = "W a r n i n g ";
	/**
	 * Each server gets a title text and one or more instruction texts. Many instruction texts
	 * repeat the same steps as separate literals, some differing only by a space or a line break,
	 * so a wording change has to be made in every copy it should reach.
	 */
	public static final String installUpdateStartWLText = "WebLogic - Next Steps";
	public static final String installationActions = "Installation Actions";
	public static final String installUpdateStartWLInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS \n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartWLInstructionTextNT = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartWL6InstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartWL9InstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartWS4Text = "WebSphere Install Actions";
	public static final String installUpdateStartWS4InstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartResinText = "Resin Install Actions";
	public static final String installUpdateStartResinInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartTomcatText = "Tomcat - Next steps";
	public static final String installUpdateStartTomcatInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartOracleASText = "Oracle 10g Application Server Install Actions";
	public static final String installUpdateStartOracleASInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartIASText = "IAS Install Actions";
	public static final String installUpdateStartIASInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartIASInstructionTextNT = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunText = "SAS Install Actions";
	public static final String installUpdateStartSunPortalText = "Sun Portal Server Install Actions";
	public static final String installUpdateStartSunInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunInstructionTextNT = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunPortalInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\n to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunJES3AppInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunJES3AppInstructionTextNT = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartSunJES3PortalInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartGenericText = "Generic Install Actions";
	/**
	 * The generic instruction pair holds the same four steps under both names; the NT copy is its
	 * own literal.
	 */
	public static final String installUpdateStartGenericInstructionText = "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\nclasspath of your application server. \n \n2. Register your datasource.\n \n3. Register the servlets.\n \n4. Start (Restart) your App. Server.";
	public static final String installUpdateStartGenericInstructionTextNT = "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\nclasspath of your application server. \n \n2. Register your datasource.\n \n3. Register the servlets.\n \n4. Start (Restart) your App. Server.";
	public static final String installPathToOracleClasses = "";
	public static final String installDefaultPickDlgTitle = "Select a file";
	public static final String installDependencyMissing = "Required module dependency not selected.";
	public static final String installRequiredFiles = " is required for this product to install";
	public static final String installDateInstalled = "DateInstalled";
	/**
	 * The text starts and ends with a newline and puts a tab after each number, so appended below
	 * another message it forms an indented list on its own lines.
	 */
	public static final String installDeathSuggestions = "\n Please verify the following has been completed: \n 1)\tThe jar files are in your classpath\n 2)\tYour database, application server, and web server are running\n 3)\tYou have permissions to create the AldeNo directory and files within that directory\n 4)\tYou have created the web root\n";
	public static final String installStartMessage = "Click Install to begin the installation process.";
	public static final String installingMessage = "Installing";
	public static final String installInProgressMessage = "Installation in progress...";
	public static final String installFinishedSuccessfully = "Installation Finished Successfully";
	public static final String installFailedMessage = "Installation failed...";
	/**
	 * Installer validation messages; they hold only text, and nothing in this class enforces the
	 * rules they state.
	 */
	public static final String installVerifyError = "You have entered incorrect information.  Please verify and try again.";
	public static final String installVerifyPasswordsError = "The passwords entered do not match. Please try again.";
	/**
	 * The escape sequences in this literal yield a plain double quote and a single backslash in
	 * the message text.
	 */
	public static final String installValidPasswordsError = "Password must not contain < # % \" { } | \\ ^ < > [ ] ` ; / ? : @ & = , $ >. Enter another password.";
	/**
	 * The text ends in "of " for the number: appending 8 gives "...minimum length requirements of
	 * 8".
	 */
	public static final String InvalidPasswdLengthMessage = "Entered passwords do not meet minimum length requirements of ";
	public static final String installPatchString = "PATCH";
	public static final String spaceErrorString = "Spaces are not allowed in installation directory name. Please remove and try again.";
	public static final String passwordStrengthString = "The strength of the password is weak,it must contain at least \none upper case character, one special character or one number character.";
	public static final String installUpdateStartJBossGenericText = "JBoss Install Actions";
	public static final String installUpdateStartJBossGenericInstructionText = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String installUpdateStartJBossGenericInstructionTextNT = "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
	public static final String UPGRADENOTALLOWED = "Upgrade is not allowed from ";
	/**
	 * Both names start with a dot; paneLogName is installLogName plus ".pane", written out as a
	 * separate literal.
	 */
	public static final String installLogName = ".install";
	public static final String paneLogName = ".install.pane";
	public static final String InstallProduct = "InstallProduct";
	public static final String InstallTitle = "Oracle Install";
	public static final String uninstallStartMessage = "Click the Uninstall button to continue...";
	public static final String uninstallInProgressMessage = "UnInstallation in progress...";
	public static final String uninstallFinishedSuccessfully = "UnInstallation Finished Successfully";
	public static final String uninstallRequiredProducts = "Remove the dependent products first!";
	public static final String uninstallfoundDependentProducts = "UnInstall found dependent products installed on the system\n";
	public static final String uninstallError = "Uninstall Error ";
	public static final String uninstallProductNotInstalled = "Selected product is not installed!";
	public static final String uninstallFailedMessage = "UnInstallation failed...";
	public static final String uninstallkey = "deinitkey";
	public static final String uninstallkeyval = "CSUNINSTALLER";
	public static final String uninstallPrdDlgHeader = "Welcome to uninstall";
	public static final String uninstallPrdDlgLabel = "Select the product(s) that you want to uninstall:";

	/**
	 * Each value uses Java's doubled backslash, so the string starts with one backslash. That
	 * character separates directories on Windows, while on other systems java.io.File treats it as
	 * an ordinary file-name character.
	 */
	public static final String jsk = "\\JumpStartKit";
	public static final String jskAldeNo = "\\futuretense";
	public static final String jskResin = "\\resin";
	/**
	 * Loop error prefixes ending in ": " for the offending text.
	 */
	public static final String loopruntime = "Invalid runtime loop: ";
	public static final String fromcount = "From/Count invalid in loop: ";
	public static final String nocontrol = "No valid control conditions supplied: ";
	public static final String nolooplist = "Loop list control undefined or empty: ";
	public static final String badreplace = "Illegal substitution specified in replace tag: ";
	public static final String badconditional = "Conditional is invalid: ";
	/**
	 * A field named equals does not clash with Object.equals, because Java keeps field and method
	 * names apart.
	 */
	public static final String equals = "=";
	public static final String notequals = "!=";
	public static final String badtag = "Tag is invalid:";
	public static final String badchildargumenttag = "Nested argument tag is invalid:";
	public static final String orphanIfChild = "Tag invalid in context; no IF parent:";
	public static final String dupIfChild = "Tag invalid in context; multiple children for IF:";
	public static final String badarg = "Argument invalid ";
	public static final String nearTag = "Bad tag located within parent tag: ";
	/**
	 * The bad... texts end in ": " for an appended name or value.
	 */
	public static final String badlistname = "List name is invalid/missing: ";
	public static final String badtablename = "Table name is invalid/missing: ";
	public static final String badqueryinfo = "Query name/contenxt is invalid/missing: ";
	public static final String badquerydata = "Query data is invalid/missing: ";
	public static final String baddelim = "Invalid delimeter specified: ";
	public static final String badaction = "Invalid list action specified: ";
	public static final String baditem = "Invalid list item specified: ";
	public static final String badlist = "No listname or list str specified: ";
	public static final String badfile = "No filename specified: ";
	public static final String badcounter = "Illegal counter syntax/value: ";
	public static final String internalxml = "Internal error in XML engine: ";
	public static final String badpath = "Invalid path specified: ";
	/**
	 * Two literals joined with +; as a constant expression it becomes one String at compile time,
	 * with the first part's trailing space between the two sentences' words.
	 */
	public static final String badResponse = "Unrecognized response encountered. Please ensure that the "
			+ "App. Server is running on the specified server.";
	public static final String badxmltag = "XML Filter tag is not properly defined.";
	public static final String badxmlinput = "XML Filter has no source.";
	public static final String badxmlfilter = "XML Filter has no filter specified.";
	public static final String badxmloutput = "XML Filter has no output location.";
	public static final String badasset = "No asset specified.";
	public static final String badrevision = "No revision specified.";
	public static final String badsqltype = "Bad 'type' in sql list";
	public static final String badsqlout = "No ouput specified.";
	public static final String treestate = "AldeNoStateTree";
	/**
	 * Each engine name has a matching class name right below it, while searchEngineNONE has none.
	 */
	public static final String searchEngineNONE = "_NONE_";
	public static final String searchEngineAV = "AV";
	public static final String AVSearchClass = "COM.AldeNo.Search.AV.AVSearchEngine";
	public static final String searchEngineVerity = "Verity";
	public static final String VeritySearchClass = "COM.AldeNo.Search.Verity.VeritySearchEngine";
	public static final String searchEngineAutonomy = "Autonomy";
	public static final String AutonomySearchClass = "COM.AldeNo.Search.Autonomy.AutonomySearchEngine";
	public static final String searchEngineDebug = "DebugSE";
	public static final String DebugSESearchClass = "COM.AldeNo.Search.Debug.DebugSearchEngine";
	public static final String propSearchEngine = "cs.searchengine";
	public static final String propSearchEngineList = "cs.searchenglist";
	/**
	 * Upper-case column words, unlike the lower-case column words used elsewhere in the class.
	 */
	public static final String colNameEntry = "ENTRY";
	public static final String colNameEntryDetails = "DETAIL";
	public static final String colNameDate = "DATE";
	public static final String colNameRelevance = "RELEVANCE";
	/**
	 * These debug keys all share the searcheng. prefix, while debugSearchEngine further down uses
	 * a cs. key.
	 */
	public static final String propSearchFactoryDebug = "searcheng.regdebug";
	public static final String propSearchQueryDebug = "searcheng.querydebug";
	public static final String propSearchDebug = "searcheng.debug";
	public static final String propSearchUseDebugSE = "searcheng.usedebugse";
	public static final String propSearchAPIDebug = "searcheng.apidebug";
	public static final String propSearchEngineDebug = "searcheng.enginedebug";
	public static final String propSearchKeepTemps = "searcheng.keeptemps";
	public static final String errBadSearchEngineType = "Search engine name is missing or invalid.";
	public static final String errBadIndex = "Index name is missing.";
	public static final String errBadWhat = "What tag is missing.";
	public static final String errBadEntry = "Entry tag is missing.";
	public static final String errIndexAddNoData = "Need a WORDLIST, "
			+ "FILELIST, FILEARGS or WORDARGS tag";
	public static final String searchException = "Search exception in ";
	public static final String errIndexAddFailed = "INDEXADD failed.";
	public static final String errTextArgsNoMatch = "Text Argument names do not match value count.";
	public static final String errFileArgsNoMatch = "File Argument names do not match value count.";
	public static final String errNoIndex = "Index does not exist.";
	public static final String errIndexCreateFailed = "Could not create index";
	public static final String errNativeMethodVersion = "Native method version mismatch";
	public static final String errSearchNotUpToDate = "Search may not be up to date due to pending indexing";
	/**
	 * errAsyncSearchWarnno holds a short key word rather than a sentence, though it sits among
	 * error texts.
	 */
	public static final String errAsyncSearchWarnno = "asyncSearchWarnno";
	public static final String errNoDefSearchIndex = "No default index property found.";
	public static final String errNoCreateIndexDir = "Could not create index directory.";
	public static final String errBadCharSet = "Invalid character set specification.";
	public static final String errNativeMethod = "Internal error attempting to call native method.";
	/**
	 * These three texts name one engine in their wording; they are separate literals and refer to
	 * no engine-name field.
	 */
	public static final String errNoIndexArgument = "INDEXARGUMENT parameter not supported by AltaVista search engine.";
	public static final String errNoFieldArgument = "FIELDARGUMENT parameter not supported by AltaVista search engine.";
	public static final String errNoQueryParser = "QUERYPARSER parameter not supported by AltaVista search engine.";
	public static final String avPropdefindex = "av.defaultindex";
	public static final String avProplicense = "av.license";
	public static final String avProplicensetype = "av.oemkeytype";
	public static final String avPropCJKQuery = "av.cjkquery";
	/**
	 * Parser names in upper case; "SIMPLE" occurs both here and in verityParserSimple, so the
	 * value alone does not say which group it came from.
	 */
	public static final String avParserSimple = "SIMPLE";
	public static final String avParserAdvanced = "ADVANCED";
	public static final String avParserCombined = "COMBINED";
	public static final String errDuplicateFieldValues = "Multiple values not allowed "
			+ "for a single field name.";
	public static final String errNoCrePopFile = "Could not create temporary populate file.";
	public static final String errNoCreDatFile = "Could not create temporary data file.";
	public static final String errBadParser = "Unknown parser.";
	public static final String errNoRelevence = "Relevence tag is not supported by the Verity search engine.";
	public static final String errNoInsertDate = "Date tag is not supported by the Verity search engine. "
			+ "Use a date field.";
	/**
	 * errUnknownField and errUnknownFieldType end in a space for the field name or type.
	 */
	public static final String errUnknownField = "Unknown field ";
	public static final String errUnknownFieldType = "Unrecognized field type ";
	public static final String errIndexAlreadyExists = "Index already exists";
	public static final String verityFieldTypeText = "TEXT";
	public static final String verityFieldTypeDate = "DATE";
	public static final String verityParserSimple = "SIMPLE";
	public static final String verityParserBoolPlus = "BOOLPLUS";
	public static final String verityParserFreeText = "FREETEXT";
	public static final String verityPropOrg = "verity.organization";
	public static final String verityPropSig = "verity.signature";
	public static final String verityPropPath = "verity.path";
	public static final String verityPropKBPath = "verity.knowledgebasepath";
	public static final String verityPropTPPath = "verity.templatepath";
	public static final String verityPropDebug = "verity.debug";
	public static final String verityPropDefIdx = "verity.defaultindex";
	public static final String verityPropDefParser = "verity.defaultparser";
	public static final String verityPropCharSet = "verity.charset";
	public static final String verityPropLocale = "verity.locale";
	public static final String verityPropSyncIndexing = "verity.syncindexing";
	public static final String verityPropIndexingInterval = "verity.indexinginterval";
	public static final String errNoDREConnection = "No connection to the DRE was established.";
	public static final String debugSearchEngine = "cs.searchengdebug";
	/**
	 * dgbSetSearchEngineMethod holds a method name as plain text, which the compiler does not tie
	 * to any method.
	 */
	public static final String dgbSetSearchEngineMethod = "setSearchEngine";
	/**
	 * Network and I/O error texts, whole phrases with no trailing space or stop.
	 */
	public static final String fpstrErrNoConnServer = "Cannot connect to server";
	public static final String fpstrErrNetDisconnected = "Network connection disconnected";
	public static final String fpstrErrNoUrlParams = "No URL parameters specified";
	public static final String fpstrErrTimeout = "Network connection timed out";
	public static final String fpstrErrBadResponse = "Invalid response";
	public static final String fpstrErrNotAuthenticated = "Host not authenticated";
	public static final String fpstrErrNoMem = "Out of memory";
	public static final String fpstrErrFileIO = "File I/O error";
	public static final String fpstrErrUnknown = "Unknown error";
	public static final String fpstrErrIllDataForAction = "Illegal data type for action";
	/**
	 * RTTableSuffix starts with an underscore, so it joins a table name directly: "Orders" +
	 * RTTableSuffix gives "Orders_t".
	 */
	public static final String revisionTracking = "RevisionTracking";
	public static final String RTTableSuffix = "_t";
	public static final String rtAutoTrackCreator = "SYSTEM";
	public static final String rtAutoTrackAnnotation = "";
	/**
	 * Revision command words in lower case; committables and rollbacktables above are different
	 * words from commit and rollback here.
	 */
	public static final String tracktable = "tracktable";
	public static final String untracktable = "untracktable";
	public static final String unlockrecord = "unlockrecord";
	public static final String deleterevision = "deleterevision";
	public static final String setversions = "setversions";
	public static final String lock = "lock";
	public static final String commit = "commit";
	public static final String release = "release";
	public static final String retrieverevision = "retrieverevision";
	public static final String rollback = "rollback";
	public static final String history = "history";
	/**
	 * rtparamList shares "list" with listname, and rtparamVersion shares "version" with
	 * objVersion.
	 */
	public static final String rtparamVersions = "numversions";
	public static final String rtparamAsset = "asset";
	public static final String rtparamAnnotation = "annotation";
	public static final String rtparamCheckout = "checkout";
	public static final String rtparamVersion = "version";
	public static final String rtparamVersionFirst = "first";
	public static final String rtparamVersionLast = "last";
	public static final String rtparamCreator = "creator";
	public static final String rtparamLocker = "locker";
	public static final String rtparamStorage = "storage";
	public static final String rtparamList = "list";
	/**
	 * XMLftcs is folded from XMLftcsNum, giving "<FTCS Version='1.2'>", so changing XMLftcsNum
	 * changes the opening tag after a rebuild; XMLendftcs is the matching closing tag.
	 */
	public static final String XMLDTDName = "aldeno_cs.dtd";
	public static final String XMLHeader = "<?XML VERSION='1.0' ?>";
	public static final String XMLdoctype = "<!DOCTYPE FTCS SYSTEM ";
	public static final String XMLftcsNum = "1.2";
	public static final String XMLftcs = "<FTCS Version='" + XMLftcsNum + "'>";
	public static final String XMLendftcs = "</FTCS>";
	public static final String XMLbadversion = "Unsupported version of element XML: ";
	/**
	 * Every value from propchar to propnull, and propCSDBType as well, also appears inside
	 * listAllDBProps above.
	 */
	public static final String propchar = "cc.char";
	public static final String propvarchar = "cc.varchar";
	public static final String proplongvarchar = "cc.bigtext";
	public static final String propsmallint = "cc.smallint";
	public static final String propinteger = "cc.integer";
	public static final String propbigint = "cc.bigint";
	public static final String propnumeric = "cc.numeric";
	public static final String propdouble = "cc.double";
	public static final String proptimestamp = "cc.datetime";
	public static final String proplongvarbinary = "cc.blob";
	public static final String propprimarykey = "cc.primary";
	public static final String propunique = "cc.unique";
	public static final String propnull = "cc.null";
	public static final String propCSDBType = "cs.dbtype";
	public static final String propCSDSN = "cs.dsn";
	public static final String propprivusername = "cs.privuser";
	public static final String propprivpassword = "cs.privpassword";
	/**
	 * propDoubleSchema holds the same key as propdouble, so both fields name one setting.
	 */
	public static final String propDoubleSchema = "cc.double";
	/**
	 * propDBConnPicture pairs with connpicturesub, a token starting with a dollar sign like
	 * datepicturesub.
	 */
	public static final String propDBConnPicture = "cs.dbconnpicture";
	public static final String connpicturesub = "$dsn";
	public static final String propjdbcfetchsize = "cs.fetchsize";
	public static final String propUniqueIdPoolSize = "cs.uniqueidpoolsize";
	public static final String propUniqueIdPoolMask = "cs.uniqueidpoolid";
	public static final String propNTLogging = "ntlogin.Logging";
	public static final String propNTLogFile = "ntlogin.LogFile";
	public static final String propNTDefaultACL = "ntlogin.DefaultACL";
	public static final String propNTDefaultReaderID = "ntlogin.DefaultReaderID";
	public static final String propNTDefaultReaderPW = "ntlogin.DefaultReaderPW";
	public static final String propNTDefaultReaderACL = "ntlogin.DefaultReaderACL";
	public static final String NTUserNameAttribute = "NTUserName";
	public static final String badSMTPparams = "Invalid input to SMTP sendmail.";
	public static final String defSMTPsubject = "<no subject>";
	/**
	 * The three labels are folded from catManGuid: servletLabel becomes "Standard Servlets
	 * (/servlet/CatalogManager)", two spaces included as written, and csConnectLabel ends in
	 * "/cs/CatalogManager)".
	 */
	public static final String nas21Label = "IAS 6.0  (/NASApp/cs/"
			+ catManGuid + ")";
	public static final String servletLabel = "Standard Servlets  ("
			+ "/servlet/" + catManGuid + ")";
	public static final String csConnectLabel = "CS Based Servlets  ("
			+ "/cs/" + catManGuid + ")";
	public static final String serverLabel = "Server:";
	public static final String passwordLabel = "Password:";
	public static final String nameLabel = "Name:";
	public static final String connectLabel = "Connect";
	public static final String closeLabel = "Close";
	public static final String errInvalidJSPRoot = "Invalid configuration for jsp root.";
	public static final String errInvalidJSPPath = "Invalid configuration for jsp path.";
	public static final String errInvalidObjectInHash = "Internal error - Invalid object in template hash!";
	public static final String errNoCreFile = "Unable to create jsp file.";
	/**
	 * errNoDispatcher and the two include texts end in a space for a path or detail.
	 */
	public static final String errNoDispatcher = "Unable to get a dispatcher for ";
	public static final String errErrCallingInclude = "Error calling include: ";
	public static final String errExcCallingInclude = "Exception calling include: ";
	public static final String errBadParams = "Bad parameter";
	public static final String errNoJSPSupport = "No JSP support";
	/**
	 * ssPass is also listed in encryptedProps, and ssBlobExpiration is a longer dotted key outside
	 * the cs. prefix.
	 */
	public static final String ssHosts = "cs.satellitehosts";
	public static final String ssUsers = "cs.satelliteusers";
	public static final String ssPass = "cs.satellitepassword";
	public static final String ssBlobExpiration = "satellite.blob.cachecontrol.default";
	public static final String ssFlushServer = "FlushServer";
	public static final String ssHost = "host";
	public static final String ssPort = "port";
	public static final String ssProtocol = "protocol";
	public static final String csServiceKey = "HOST_SERVICE";
	public static final String csServiceName = requestGroup;
	/**
	 * Folded at compile time from requestGroup, a colon and pversion, giving
	 * "AldeNoContentServer:11.1.1.8.0".
	 */
	public static final String csServiceInfo = csServiceName + ":" + pversion;
	/**
	 * csNoDep and logdep share the underscore-wrapped upper-case shape, but logdep is not final.
	 */
	public static final String csDependencies = "fwcs_deps";
	public static final String csNoDep = "_NODEP_";
	public static final String device_type_header = "device_type";
	public static final String modifiedRename = "cs.urlfilerollup";
	/**
	 * clientID and batchClientID differ only in their middle word.
	 */
	public static final String clientID = "divineThickClientCookie";
	/**
	 * Marker words starting with "$$", paired as elementStart/elementStop and pageStart/pageStop.
	 */
	public static final String elementStart = "$$startElement";
	public static final String elementStop = "$$endElement";
	public static final String elementError = "$$elementError";
	public static final String pageStart = "$$startPage";
	public static final String pageStop = "$$endPage";
	public static final String soapNamePrefix = "CS";
	public static final String soapNamespaceURI = "http://vendor.example/someuri/";
	/**
	 * This prefix starts a Content-Disposition value, the header soapContentDispositionHeader
	 * names: prefix + "a.pdf" gives "attachment;filename=a.pdf".
	 */
	public static final String soapBinaryAttachmentHeaderPrefix = "attachment;filename=";
	public static final String soapContentDispositionHeader = "Content-Disposition";
	public static final String soapRA = "CSEE";
	public static final String soaparguments = "arguments";
	public static final String soapargument = "argument";
	public static final String soapargname = "name";
	public static final String soapargvalue = "value";
	public static final String soaplists = "lists";
	public static final String soaptable = "table";
	public static final String soaptableschema = "schema";
	public static final String soaptablerow = "row";
	public static final String soaptablecell = "cell";
	/**
	 * contenttype is lower case. HTTP header names are case-insensitive, so it names the same
	 * header as Content-Type, but String.equals against "Content-Type" is false.
	 */
	public static final String contenttype = "content-type";
	public static final String soaptype = "text/xml";
	public static final String soapDocKey = "SOAPDocument";
	public static final String soapMsgKey = "SOAPMessage";
	public static final String soapURI = "CSSE-SOAP-RPC";
	public static final String soapMethod = "CSSE-SOAP-SEED";
	public static final String soapAuthor = "Source";
	/**
	 * soapAuthorMsg is folded at compile time from a product label, a space and pversion, so it
	 * follows pversion after a rebuild.
	 */
	public static final String soapAuthorMsg = "Oracle WebCenter Sites 11gR1 " + pversion;
	public static final String soapaction = "SOAPAction";
	public static final String soapPropertyPrefix = "soap.";
	/**
	 * Default media types: a text type for defTextHeader and an image type for defBinHeader.
	 */
	public static final String defTextHeader = "text/html";
	public static final String defBinHeader = "image/gif";
	public static final String batchClientID = "divineBatchClientCookie";
	public static final String syncSeedSetContentType = "$$$syncSeedSetContentType";
	/**
	 * JDBC driver class names held as text; nothing in this class needs the drivers on the
	 * classpath, and a missing one shows up only when code loads it by name, for example as
	 * ClassNotFoundException from Class.forName.
	 */
	public static final String oracle8Driver = "oracle.jdbc.driver.OracleDriver";
	public static final String oracle9Driver = "oracle.jdbc.OracleDriver";
	public static final String sqlServerDriver = "com.jnetdirect.jsql.JSQLDriver";
	public static final String sqlAnywhereDriver = "com.sybase.jdbc2.jdbc.SybDriver";
	public static final String webdav_property_root = "webdav.root";
	/**
	 * Logger names are built from BASE_NAME by concatenation, each level adding a dot and a word,
	 * and all fold at compile time. DEVICE_TIME_DEBUG is BASE_NAME + "cs.device.time" and
	 * FILE_TIME_DEBUG is BASE_NAME + "cs.file.time". Because each name extends its parent's text,
	 * GENERIC_DEBUG is a string prefix of every name below it.
	 */
	public static final String BASE_NAME = "com.fatwire.logging.";
	public static final String GENERIC_DEBUG = BASE_NAME + "cs";
	public static final String SESSION_DEBUG = GENERIC_DEBUG + ".session";
	public static final String DEVICE_DEBUG = GENERIC_DEBUG + ".device";
	public static final String DEVICE_TIME_DEBUG = DEVICE_DEBUG + ".time";
	public static final String TIME_DEBUG = GENERIC_DEBUG + ".time";
	/**
	 * RESULT_SET_CACHE_DEBUG and PAGE_CACHE_DEBUG add two words at once, and PAGE_CACHE_TIME and
	 * PAGE_CACHE_DB also sit under ".cache", though no field holds that level by itself.
	 */
	public static final String RESULT_SET_CACHE_DEBUG = GENERIC_DEBUG
			+ ".cache.resultset";
	public static final String PAGE_CACHE_DEBUG = GENERIC_DEBUG
			+ ".cache.page";
	public static final String PAGE_CACHE_TIME = GENERIC_DEBUG + ".cache.time";
	public static final String PAGE_CACHE_DB = GENERIC_DEBUG + ".cache.db";
	/**
	 * REQ_AUTH_DEBUG ends in ".auth.request", so its text extends AUTH_DEBUG, declared later; it
	 * is a different name from REQUEST_DEBUG, which ends in ".request".
	 */
	public static final String REQ_AUTH_DEBUG = GENERIC_DEBUG
			+ ".auth.request";
	public static final String XML_DEBUG = GENERIC_DEBUG + ".xml";
	public static final String DB_DEBUG = GENERIC_DEBUG + ".db";
	public static final String JSP_DEBUG = GENERIC_DEBUG + ".jsp";
	public static final String SYNC_DEBUG = GENERIC_DEBUG + ".sync";
	public static final String EVENT_DEBUG = GENERIC_DEBUG + ".event";
	public static final String BLOBSERVER_DEBUG = GENERIC_DEBUG + ".blobserver";
	public static final String EXPORT_DEBUG = GENERIC_DEBUG + ".export";
	public static final String INSTALL_DEBUG = GENERIC_DEBUG + ".install";
	public static final String AUTH_DEBUG = GENERIC_DEBUG + ".auth";
	public static final String SYSINFO_DEBUG = GENERIC_DEBUG + ".sysinfo";
	public static final String FILELOCK_DEBUG = GENERIC_DEBUG + ".filelock";
	public static final String REQUEST_DEBUG = GENERIC_DEBUG + ".request";
	public static final String ASSETAPI_DEBUG = GENERIC_DEBUG + ".assetapi";
	public static final String ERRORNO_DEBUG = GENERIC_DEBUG + ".errno";
	public static final String FILE_DEBUG = GENERIC_DEBUG + ".file";
	public static final String FILE_TIME_DEBUG = FILE_DEBUG + ".time";
	public static final String FRAMEWORK_DEBUG = GENERIC_DEBUG + ".framework";
	public static final String SSEED_DEBUG = GENERIC_DEBUG + ".sseed";
	public static final String PRIORITY = "priority";
	/**
	 * SINGLESIGNON repeats umSingleSignOn's text, and USRURL is a bare word without a prefix.
	 */
	public static final String SSOVALIDATOR = "cs.ssovalidator";
	public static final String SINGLESIGNON = "singlesignon";
	public static final String USRURL = "usrurl";
	public static final String WEMProductName = "WEM Application";
	public static final String FullWEMProductName = "Web Experience Management v1.0.0";
	public static final String CSPatchProductName = "Oracle WebCenter Sites Applications Patch";
	/**
	 * An invalid/valid pair like bsinvalidheaders and bsvalidheaders near the top, under a
	 * different prefix.
	 */
	public static final String cookieServerInvalidNames = "cookieserver.invalidnames";
	public static final String cookieServerValidNames = "cookieserver.validnames";
	/**
	 * These three Strings are static but not final, so they are not compile-time constants.
	 * Callers read the current value at run time, any code can assign a new one, and a read
	 * triggers this class's initialization; logdep below behaves the same way.
	 */
	public static String rsCacheOverInCache = "rsCacheOverInCache";
	public static String webreferenceConflicts = "cs.webreference.conflicts";
	public static String sitesEnvironment = "sites.environment";

	/**
	 * Built when the class initializes; final covers only the array reference, so any code can
	 * replace an element. JSESSIONID is the standard servlet session cookie name.
	 */
	public static final String SESSIONPREFIX[] = new String[] { "JSESSIONID",
			"WebLogicSession", "GX_SESSIONID" };
	/**
	 * DEVICE_PARAM is the single letter "d"; compare it whole with equals, since
	 * startsWith(DEVICE_PARAM) is true for any text beginning with d.
	 */
	public static final String DEVICE_PARAM = "d";
	public static String logdep = "_LOGDEP_";
	public static final String DEVICE_DETECTION = "DEVICE_DETECTION";
	public static final String RESOLVEDEVICETEMPLATE = "resolvetemplatefordevice";
	/**
	 * WEBROOTNAME holds its own name in upper case and differs from webRootName near the top,
	 * which holds a path; Java treats the two identifiers as separate fields.
	 */
	public static final String WEBROOTNAME="WEBROOTNAME";

}
