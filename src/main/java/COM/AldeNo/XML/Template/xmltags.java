/*
 * Holds the tag vocabulary of the template language as static lookup tables and resolves tag names
 * against them. Three maps filled when the class loads classify names: badtags and exceptiontags
 * hold HTML element names, and exceptiontags is the subset whose end delimiter is optional. cstags
 * maps each built-in tag name to an int code. loadDynamicTags adds extension tags once per process
 * from property files: it records each name's class in dyntags and gives it the shared DYNAMIC_TAG
 * code in cstags, so lookups see extension tags only after it has run. Every lookup upper-cases
 * the name, and the cstags and dyntags lookups fall back to a "prefix.*" wildcard.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * xmltags
 *
 * This class contains the official list of valid tags used in the Element
 * Catalog.
 *
 */

public class xmltags {
	private static Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");

    /**
     * Every member is static, so the class is never instantiated.
     */
    private xmltags() { }

	/**
	 * Volatile, so the unsynchronized first check in loadDynamicTags sees the true written by
	 * whichever thread finished loading.
	 */
	private static volatile boolean bLoaded = false;
	protected static String version = "VERSION";
	/**
	 * Set to 1.2 in the static initializer.
	 */
	protected static Float fversion;

	/**
	 * These hold the same text as the cstags keys for the REPLACEALL and REPLACE tags.
	 */
	static final String replaceall = "REPLACEALL";
	static final String replace = "REPLACE";

	/**
	 * Filled only in the static initializer and never written afterwards in this class. Values are
	 * codes from the first constant group below.
	 */
	static final Map badtags = new HashMap();
	/**
	 * Assigned in the static initializer, which is allowed because the field is final but has no
	 * initializer of its own.
	 */
	static final Map exceptiontags;
	/**
	 * Codes for the HTML names in badtags and exceptiontags. They overlap the next group: BASEFONT
	 * and IF are both 2, for example. A code only means something next to the map it came from.
	 */
	protected static final int SPACER = 1,
		BASEFONT = 2,
		EMBED = 3,
		WBR = 4,
		PARAM = 5,
		OPTION = 6,
		META = 7,
		LINK = 8,
		LI = 9,
		ISINDEX = 10,
		INPUT = 11,
		IMG = 12,
		HR = 13,
		DT = 14,
		DD = 15,
		BR = 16,
		BASE = 17,
		AREA = 18;
	/**
	 * Codes stored as values in cstags. No constant takes 1, 42, 61 or 62. DYNAMIC_TAG, 97, is
	 * given to every tag added by loadDynamicTags, so the code alone does not tell two loaded tags
	 * apart.
	 */
	protected static final int IF = 2,
		THEN = 3,
		ELSE = 4,
		REPLACE = 5,
		LOOP = 6,
		FTCS = 7,
		REPLACEALL = 8,
		SELECT = 9,
		CALLELEMENT = 10,
		ARGUMENT = 11,
		CALLSQL = 12,
		EXECSQL = 13,
		SETVAR = 14,
		SETSSVAR = 15,
		STRINGLIST = 16,
		REMOVESSVAR = 17,
		REMOVEVAR = 18,
		SYSEXEC = 19,
		SETDATE = 20,
		XMLFILTER = 21,
		INSERT = 22,
		WRITEFILE = 23,
		DELETEFILE = 24,
		CSVAR = 25,
		SETROW = 26,
		GOTOROW = 27,
		FLUSH = 28,
		ISINLIST = 29,
		SETDIR = 30,
		SEARCH = 31,
		INDEXCREATE = 32,
		INDEXADD = 33,
		INDEXREMOVE = 34,
		INDEXDESTROY = 35,
		EMAILEVENT = 36,
		APPEVENT = 37,
		DISABLEEVENT = 38,
		ENABLEEVENT = 39,
		DESTROYEVENT = 40,
		SENDMAIL = 41,
		SETCOUNTER = 43,
		REMOVECOUNTER = 44,
		INCCOUNTER = 45,
		CALLAPPLOGIC = 46,
		LOADPROPERTY = 47,
		RESTOREPROPERTY = 48,
		EXPORTPAGE = 49,
		TEXTARGUMENT = 50,
		FILEARGUMENT = 51,
		INDEXREPLACE = 52,
		THROWEXCEPTION = 53,
		FFILELIST = 54,
		STRUPPER = 55,
		STRLOWER = 56,
		INDEXOF = 57,
		SUBSTR = 58,
		BEGINS = 59,
		ENDS = 60,
		SQLEXP = 63,
		CATALOGDEF = 64,
		SETCOOKIE = 65,
		REMOVECOOKIE = 66,
		SUBSTITUTESTR = 67,
		CALLJAVA = 68,
		USERISMEMBER = 69,
		LOCK = 70,
		COMMIT = 71,
		RELEASE = 72,
		ROLLBACK = 73,
		HISTORY = 74,
		TRACKTABLE = 75,
		UNTRACKTABLE = 76,
		UNLOCKRECORD = 77,
		DELETEREVISION = 78,
		SETVERSIONS = 79,
		INDEXEXISTS = 80,
		SEARCHDATENATIVE = 81,
		DEBABBLE = 82,
		LOGMSG = 83,
		FIELDARGUMENT = 84,
		INDEXARGUMENT = 85,
		COPYLIST = 86,
		RENAMELIST = 87,
		DISABLECACHE = 88,
        TREEMANAGER = 89,
		CATMANAGER = 90,
		CGIARGUMENT = 91,
        CSERVER = 92,
		DATEARGUMENT = 93,
		POSTREQUEST = 94,
		RETRIEVEREVISION = 95,
		ESERVER = 96,
		DYNAMIC_TAG = 97,
		VERIFYEVENT = 98,
		ESCAPE = 99;
	/**
	 * Each string equals the cstags key of the tag with the matching code.
	 */
	protected static final String ARGUMENTSTR = "ARGUMENT",
		FILEARGUMENTSTR = "FILEARGUMENT",
		TEXTARGUMENTSTR = "TEXTARGUMENT",
		FIELDARGUMENTSTR = "FIELDARGUMENT",
		INDEXARGUMENTSTR = "INDEXARGUMENT",
		CGIARGUMENTSTR = "CGIARGUMENT",
		DATEARGUMENTSTR = "DATEARGUMENT",
		THENS = "THEN",
		ELSES = "ELSE",
		FTCSS = "FTCS";
	/**
	 * Written again after class initialization by loadDynamicTags, while lookups may run on other
	 * threads. ConcurrentHashMap allows that. It rejects null keys, which isTag's null check keeps
	 * away from get.
	 */
	static final Map cstags = new ConcurrentHashMap();
	/**
	 * Maps an upper-cased extension tag name to the class name read from its tag file. It is
	 * written only by loadDynamicTags.
	 */
	static final Map dyntags = new ConcurrentHashMap();
	static {
		// Keys are upper case because isTag upper-cases the name before looking it up.
		badtags.put("SPACER", new Integer(SPACER));
		badtags.put("BASEFONT", new Integer(BASEFONT));
		badtags.put("EMBED", new Integer(EMBED));
		badtags.put("WBR", new Integer(WBR));
		badtags.put("PARAM", new Integer(PARAM));
		badtags.put("OPTION", new Integer(OPTION));
		badtags.put("META", new Integer(META));
		badtags.put("LINK", new Integer(LINK));
		badtags.put("LI", new Integer(LI));
		badtags.put("ISINDEX", new Integer(ISINDEX));
		badtags.put("INPUT", new Integer(INPUT));
		badtags.put("IMG", new Integer(IMG));
		badtags.put("HR", new Integer(HR));
		badtags.put("DT", new Integer(DT));
		badtags.put("DD", new Integer(DD));
		badtags.put("BR", new Integer(BR));
		badtags.put("BASE", new Integer(BASE));
		badtags.put("AREA", new Integer(AREA));

		// Tags with optional end delimiters.
		exceptiontags = new HashMap();
		exceptiontags.put("LI", new Integer(LI));
		exceptiontags.put("DT", new Integer(DT));
		exceptiontags.put("DD", new Integer(DD));
		exceptiontags.put("OPTION", new Integer(OPTION));

		fversion = new Float("1.2");

		// Some keys differ from their constant's name. For example, "SELECTTO" maps to SELECT,
		// "FILELIST" maps to FFILELIST, "TOUPPER" maps to STRUPPER, "CATALOGMANAGER" maps to
		// CATMANAGER and "POST" maps to POSTREQUEST. A template must use the key string.
		cstags.put("SQLEXP", new Integer(SQLEXP));
		cstags.put("SETCOOKIE", new Integer(SETCOOKIE));
		cstags.put("REMOVECOOKIE", new Integer(REMOVECOOKIE));
		cstags.put("THROWEXCEPTION", new Integer(THROWEXCEPTION));
		cstags.put("SETDIR", new Integer(SETDIR));
		cstags.put("ISINLIST", new Integer(ISINLIST));
		cstags.put("USERISMEMBER", new Integer(USERISMEMBER));
		cstags.put("INSERT", new Integer(INSERT));
		cstags.put("IF", new Integer(IF));
		cstags.put("LOGMSG", new Integer(LOGMSG));
		cstags.put("THEN", new Integer(THEN));
		cstags.put("ELSE", new Integer(ELSE));
		cstags.put("REPLACE", new Integer(REPLACE));
		cstags.put("DEBABBLE", new Integer(DEBABBLE));
		cstags.put("REPLACEALL", new Integer(REPLACEALL));
		cstags.put("LOOP", new Integer(LOOP));
		cstags.put("COPYLIST", new Integer(COPYLIST));
		cstags.put("RENAMELIST", new Integer(RENAMELIST));
		cstags.put("FTCS", new Integer(FTCS));
		cstags.put("SELECTTO", new Integer(SELECT));
		cstags.put("CALLELEMENT", new Integer(CALLELEMENT));
		cstags.put("CALLSQL", new Integer(CALLSQL));
		cstags.put("EXECSQL", new Integer(EXECSQL));
		cstags.put("SETVAR", new Integer(SETVAR));
		cstags.put("REMOVEVAR", new Integer(REMOVEVAR));
		cstags.put("SETSSVAR", new Integer(SETSSVAR));
		cstags.put("REMOVESSVAR", new Integer(REMOVESSVAR));
		cstags.put("ARGUMENT", new Integer(ARGUMENT));
		cstags.put("FILEARGUMENT", new Integer(FILEARGUMENT));
		cstags.put("TEXTARGUMENT", new Integer(TEXTARGUMENT));
		cstags.put("CGIARGUMENT", new Integer(CGIARGUMENT));
		cstags.put("STRINGLIST", new Integer(STRINGLIST));
		cstags.put("FILELIST", new Integer(FFILELIST));
		cstags.put("SYSEXEC", new Integer(SYSEXEC));
		cstags.put("SETDATE", new Integer(SETDATE));
		cstags.put("SETCOUNTER", new Integer(SETCOUNTER));
		cstags.put("REMOVECOUNTER", new Integer(REMOVECOUNTER));
		cstags.put("INCCOUNTER", new Integer(INCCOUNTER));
		cstags.put("XMLFILTER", new Integer(XMLFILTER));
		cstags.put("WRITEFILE", new Integer(WRITEFILE));
		cstags.put("DELETEFILE", new Integer(DELETEFILE));
		cstags.put("SETROW", new Integer(SETROW));
		cstags.put("GOTOROW", new Integer(GOTOROW));
		cstags.put("CSVAR", new Integer(CSVAR));
		cstags.put("FLUSH", new Integer(FLUSH));
		cstags.put("SEARCH", new Integer(SEARCH));
		cstags.put("INDEXCREATE", new Integer(INDEXCREATE));
		cstags.put("INDEXADD", new Integer(INDEXADD));
		cstags.put("INDEXREPLACE", new Integer(INDEXREPLACE));
		cstags.put("INDEXREMOVE", new Integer(INDEXREMOVE));
		cstags.put("INDEXDESTROY", new Integer(INDEXDESTROY));
		cstags.put("EMAILEVENT", new Integer(EMAILEVENT));
		cstags.put("APPEVENT", new Integer(APPEVENT));
		cstags.put("DISABLEEVENT", new Integer(DISABLEEVENT));
		cstags.put("ENABLEEVENT", new Integer(ENABLEEVENT));
		cstags.put("VERIFYEVENT", new Integer(VERIFYEVENT));
		cstags.put("DESTROYEVENT", new Integer(DESTROYEVENT));
		cstags.put("SENDMAIL", new Integer(SENDMAIL));
		cstags.put("LOADPROPERTY", new Integer(LOADPROPERTY));
		cstags.put("RESTOREPROPERTY", new Integer(RESTOREPROPERTY));
		cstags.put("CALLAPPLOGIC", new Integer(CALLAPPLOGIC));
		cstags.put("CALLJAVA", new Integer(CALLJAVA));
		cstags.put("EXPORTPAGE", new Integer(EXPORTPAGE));
		cstags.put("TOUPPER",  new Integer(STRUPPER));
		cstags.put("TOLOWER", new Integer(STRLOWER));
		cstags.put("INDEXOF", new Integer(INDEXOF));
		cstags.put("SUBSTRING", new Integer(SUBSTR));
		cstags.put("SUBSTITUTE",  new Integer(SUBSTITUTESTR));
		cstags.put("BEGINS", new Integer(BEGINS));
		cstags.put("ENDS", new Integer(ENDS));
		cstags.put("CATALOGDEF", new Integer(CATALOGDEF));
		cstags.put("LOCK", new Integer(LOCK));
		cstags.put("COMMIT", new Integer(COMMIT));
		cstags.put("RELEASE", new Integer(RELEASE));
		cstags.put("RETRIEVEREVISION", new Integer(RETRIEVEREVISION));
		cstags.put("ROLLBACK", new Integer(ROLLBACK));
		cstags.put("HISTORY", new Integer(HISTORY));
		cstags.put("TRACKTABLE", new Integer(TRACKTABLE));
		cstags.put("UNTRACKTABLE", new Integer(UNTRACKTABLE));
		cstags.put("UNLOCKRECORD", new Integer(UNLOCKRECORD));
		cstags.put("DELETEREVISION", new Integer(DELETEREVISION));
		cstags.put("SETVERSIONS", new Integer(SETVERSIONS));
		cstags.put("INDEXEXISTS", new Integer(INDEXEXISTS));
		cstags.put("SEARCHDATENATIVE",  new Integer(SEARCHDATENATIVE));
		cstags.put("FIELDARGUMENT", new Integer(FIELDARGUMENT));
		cstags.put("INDEXARGUMENT", new Integer(INDEXARGUMENT));
		cstags.put("DISABLECACHE", new Integer(DISABLECACHE));
		cstags.put("TREEMANAGER", new Integer(TREEMANAGER));
		cstags.put("CATALOGMANAGER", new Integer(CATMANAGER));
		cstags.put("CONTENTSERVER", new Integer(CSERVER));
		cstags.put("DATEARGUMENT", new Integer(DATEARGUMENT));
		cstags.put("POST", new Integer(POSTREQUEST));
		cstags.put("ESCAPE", new Integer(ESCAPE));
	}
/**
 * Check to see if this tag is considered bad, and if it is
 * return a cookie for it.
 * @param tag The tag name to be verified for existence.
 * @return the tag's identifier, or null
 */
	public static final Object isBadTag(String tag) {
		// Returns the Integer code stored in badtags. For example, "br" gives 16 and "div" gives
		// null.
		return isTag(tag, badtags);
	}
/**
 * Check to see if this tag is considered an exception, and if it is
 * return a cookie for it.
 * @param tag The tag name to be verified for existence.
 * @return the tag's identifier, or null
 */
	public static final Object isExceptionTag(String tag) {
		// Returns the same Integer as isBadTag for the four names in exceptiontags, and null for
		// every other name.
		return isTag(tag, exceptiontags);
	}
/**
 * Check to see if this tag is a valid content server tag, and if it is
 * return a cookie for it.
 * @param tag The tag name to be verified for existence.
 * @return the tag's identifier, or null
 */
	public static final Object isCSTag(String tag) {

		Object result;

		// Tries the exact name first. Only on a miss does it try the wildcard form. For example,
		// "abc.def" is looked up as "ABC.DEF" and then as "ABC.*". A name with no dot, or with a
		// dot only at index 0, gets no second try.
		if ((result = isTag(tag, cstags)) == null) {
			tag = wild(tag);
			if (tag != null)
				result = isTag(tag, cstags);
		}
		return result;
	}

/**
 * Analyze the contents of the specified string, and return null or an object
 * based on whether the string contains the name of a tag on the specified list.
 * @param tag	The tag name to be verified for existence.
 * @param map   The map containing the list of tags to be checked.
 * @return	null, or an object identifying the string as part of the specified
 * list of tags.
 */
	static final Object isTag(String tag, final Map map) {
		Object value;
		Object result = null;

		// A null name is reported as absent before it can reach toUpperCase or a map that rejects
		// null keys.
		if (tag == null)
				return null;

		// Upper-casing makes lookups case-insensitive, because every key in these maps is stored
		// in upper case. toUpperCase with no argument uses the default locale.
		tag = tag.toUpperCase();

		try {
			// Any non-null stored value counts as a match and is returned unchanged.
			if ((value = map.get(tag)) == null)
				return null;
			else
				result = value;
		} catch (Exception e) {

		}
		return result;
	}

    protected static final String getClass(String tag) {

        // Resolves a loaded tag to its class name. It uses the same exact-then-wildcard order as
        // isCSTag: "abc.def" is tried as "ABC.DEF" and then as "ABC.*". It returns null when
        // neither is in dyntags, which includes every built-in tag.
        String className = (String) dyntags.get(tag.toUpperCase());

        if (className != null)
            return className;

        tag = wild(tag);
        if (tag != null)
            className = (String) dyntags.get(tag.toUpperCase());

        return className;
    }

	public static final void loadDynamicTags(final String sFolder, final boolean bDebug) {
        String sFile;
        InputStream oInputStream;
        Properties oProperties;
		Collection col;

		// Double-checked locking: the outer test skips the lock once loading is done, and the
		// inner test stops a second thread that waited on the lock from loading again. The lock is
		// dyntags itself.
		if (!bLoaded) {
            synchronized (dyntags) {
                if (!bLoaded) {
                    try {
                        // sFolder is joined to the subfolder with no separator added, so it must
                        // already end with one. Each entry of the listing is used as a file path
                        // string.
                        col = ftUtil.directoryList(sFolder + "aldeno/tags", "*.tag", false, -1);
                        for (Iterator it =  col.iterator(); it.hasNext();) {
                            sFile = (String)it.next();
                            oInputStream = null;
                            try {
                                oProperties = new Properties();
                                oInputStream = new FileInputStream(sFile);
                                // A tag file is a properties file. Each key is a tag name and each
                                // value is the fully qualified name of the class that implements
                                // it.
                                oProperties.load(oInputStream);
                                // A false result from one file is logged, and the remaining files
                                // are still read.
                                if (!loadDynamicTags(oProperties))
                                    log.error("Error loading tag extension file: " + sFile);
                                else if (bDebug)
                                    log.debug("Sucessfully loaded tag extension file: " + sFile);
                            } catch (Exception ex) {
                                // Exceptions and Errors from one file are logged and do not stop
                                // the loop over the other files.
                                log.error("Exception loading tag extension file " + sFile, ex);
                            } catch (Error err) {
                                log.error("Error loading tag extension file " + sFile, err);
                            } finally {
                                // An IOException thrown by close is outside the inner catches. It
                                // reaches the outer handler, which ends the scan of the folder.
                                if (oInputStream != null)
                                    oInputStream.close();
                            }
                        }
                    } catch (Error err) {
                        // Failures from the listing itself land here, and so do failures from
                        // closing a file.
                        log.error("Error loading tag files from folder " + sFolder, err);
                    } catch (Exception ex) {
                        log.error("Exception loading tag files from folder " + sFolder, ex);
                    }
                    // Set even when files or the folder failed. Later calls then return at once,
                    // so a failed load is not retried while the process runs.
                    bLoaded = true;
                }
            }
        }
    }

    /**
     * Properties is a Map, so one file's entries arrive here. Entries are visited in hash order,
     * not file order. The result is false if any entry was rejected or failed. Entries accepted
     * before a failure stay registered.
     */
    private static final boolean loadDynamicTags(final Map tags) {
        boolean result = true;
        Map.Entry oEntry;
        String sName, sClassName;
        Iterator it;
        // One Integer instance is shared by every tag this call registers.
        Integer dynamicTag = new Integer(DYNAMIC_TAG);

        try {
            for (it =  tags.entrySet().iterator(); it.hasNext();) {
                oEntry = (Map.Entry)it.next();
                sName = ((String)oEntry.getKey()).toUpperCase();
                // A name already in cstags is rejected. That covers built-in names such as "IF"
                // and names loaded from an earlier tag file. The remaining entries are still
                // processed.
                if (cstags.containsKey(sName)) {
                    log.error("ERROR: duplicate tag " + sName + " found during loading.");
                    result = false;
                    continue;
                }
                sClassName = oEntry.getValue().toString();
                // Confirms that the class name resolves through the thread's context class loader
                // before the tag is registered. ClassLoader.loadClass does not run static
                // initializers. A ClassNotFoundException leaves the loop through the catch below,
                // so the file's later entries are skipped.
                Thread.currentThread().getContextClassLoader().loadClass(sClassName);
                // The tag goes into dyntags first, so once isCSTag accepts it through cstags,
                // getClass can already resolve it through dyntags.
                dyntags.put(sName, sClassName);
                // After this put the name is a valid tag for isCSTag and maps to DYNAMIC_TAG.
                cstags.put(sName, dynamicTag);
            }
        } catch (Exception ex) {
            // Logs the exception's string form only, without a stack trace, unlike the
            // folder-level handlers.
            log.error("Exception loading dynamic tag file: " + ex);
            result = false;
        }
        return result;
    }

	/**
	 * Keeps the text before the first dot and appends ".*". For example, "a.b.c" becomes "a.*". It
	 * returns null when the name has no dot or begins with one. The name must not be null.
	 */
	static final String wild(String tag) {
		int dot;

		// Requiring dot > 0 excludes a leading dot, which would otherwise produce the bare pattern
		// ".*".
		if ((dot = tag.indexOf('.')) > 0)
			return tag.substring(0, dot) + ".*";
		else
			return null;
	}

	/**
	 * lt and gt delimit a start tag, and ltc opens an end tag.
	 */
	public static final String gt = ">", lt = "<", ltc = "</";
	static final String TIMEOUT = "TIMEOUT", DOMAIN = "DOMAIN", SECURE = "SECURE";
	static final String COOKIE = "COOKIE", OUTCOOKIE = "OUTCOOKIE";
	static final String LOGOUT = "LOGOUT", LOGINURL="LOGINURL";
	/**
	 * The string constants from here on hold upper-case attribute and keyword names. LOCAL,
	 * GLOBAL, STACKED and SHARED are the exceptions and are lower case.
	 */
	static final String pagename = "PAGENAME", force = "FORCE", track = "TRACK";
	static final String outpage = "OUTPAGE", outdata = "OUTDATA";
	public static final String CLOSE = "CLOSE", GROUP = "GROUP", SCOPED = "SCOPED";
	/**
	 * These four values are lower case. Unlike tag names, they are not passed through isTag's
	 * upper-casing in this class.
	 */
	public static final String LOCAL = "local", GLOBAL = "global";
	public static final String STACKED = "stacked", SHARED = "shared";
	static final String href = "HREF", target = "TARGET", nname = "NAME";
	/**
	 * path holds the same text "PATH". Likewise nname and NAME both hold "NAME", table and TABLE
	 * both hold "TABLE", and lstring, list and LIST all hold "LIST".
	 */
	public static final String PATH = "PATH";
	public static final String RECURSIVE = "RECURSIVE", FILTER = "FILTER";
	static final String TO = "TO", TIMES = "TIMES", GUID = "GUID";
	static final String BODY = "BODY", SUBJECT = "SUBJECT";
	static final String REPLYTO = "REPLYTO", CONTENTTYPE = "CONTENTTYPE";
	static final String ATTACHMENTS = "ATTACHMENTS", CHARSET = "CHARSET";
	static final String CLASS = "CLASS", PACKEDARGS = "PACKEDARGS";
	static final String path = "PATH", next = "NEXT", prev = "PREV";
	static final String first = "FIRST", last = "LAST", rownum = "ROWNUM";
	static final String action = "ACTION";
	static final String cmd = "CMD", waits = "WAIT";
	static final String sysout = "SYSOUT", syserr = "SYSERR";
	static final String indirect = "INDIRECTURL";
	/**
	 * A one-letter value, "X", unlike the full words used for the other names.
	 */
	static final String execute = "X";
	static final String DATE = "DATE", DELIM = "DELIM", ITEM = "ITEM";
	/**
	 * equal and notequal are the operator strings "=" and "!=", not attribute names.
	 */
	static final String condition = "COND", equal = "=", notequal = "!=";
	static final String rstring = "STR", lstring = "LIST", ffile = "FILE";
	static final String verify = "VERIFY", run = "RUN", runout = "RUNOUT";
	static final String FILTERFILE = "FILTERFILE";
	static final String FILTERSTRING = "FILTERSTR";
	static final String OUTSTR = "OUTSTR";
	static final String OUTFILE = "OUTFILE";
	static final String url = "URL";
	static final String count = "COUNT", until = "UNTIL", list = "LIST";
	static final String from = "FROM", what = "WHAT", where = "WHERE";
	static final String order = "ORDERBY", limit = "LIMIT";
	static final String table = "TABLE", with = "WITH";
	protected static final String NAME = "NAME";
	protected static final String VALUE = "VALUE";
	protected static final String QRYNAME = "QRYNAME";
	protected static final String SQL = "SQL";
	protected static final String VERB = "VERB";
	protected static final String COLNAM = "COLNAME";
	protected static final String SEARCHENGINE = "SEARCHENGINE";
	protected static final String INDEX = "INDEX";
	protected static final String TYPE = "TYPE";
	protected static final String ENTRY = "ENTRY";
	protected static final String ENTRYDETAIL = "DETAIL";
	protected static final String WORDLIST = "WORDLIST";
	protected static final String WORDLISTDELIMITERS = "WORDLISTDELIMITERS";
	protected static final String FILELIST = "FILELIST";
	protected static final String RELEVANCE = "RELEVANCE";
	protected static final String CHARACTERSET = "CHARACTERSET";
	protected static final String ENDINDEX = "ENDINDEX";
	protected static final String QUERYPARSER = "QUERYPARSER";
	protected static final String TABLE = "TABLE";
	protected static final String LIST = "LIST";
	protected static final String ASSET = "ASSET";
	/**
	 * Holds the same text as the version field.
	 */
	protected static final String VERSION = "VERSION";
	protected static final String LOCKER = "LOCKER";
	protected static final String CREATOR = "CREATOR";
	protected static final String ANNOTATION = "ANNOTATION";
	protected static final String KEEPLOCKED = "KEEPLOCKED";
	protected static final String NUMVERSIONS = "NUMVERSIONS";
	protected static final String STORAGE = "STORAGE";
	/**
	 * The field is named errout but holds "OUTERROR".
	 */
	protected static final String errout = "OUTERROR";
	protected static final String host = "HOST";
	protected static final String port = "PORT";
	protected static final String proxy = "PROXY";
	protected static final String proxyport = "PROXYPORT";
	/**
	 * Holds only the attribute name "PASSWORD", not a password value.
	 */
	protected static final String password = "PASSWORD";
	protected static final String username = "USERNAME";
}
