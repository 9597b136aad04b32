/*
 * Base request logic for the server's application classes. It holds request variables, session
 * variables, counters, named result lists and an object pool, and expands references such as
 * Variables.x, SessionVariables.x, Counters.x, list.column and $(...) inside text. Most
 * configuration questions go to an FManager built from the main ini file, while tables, the ID
 * generator and the events table live in a name-to-table map. A root instance is built from the
 * request; child managers created by runManager share its request, manager, tables and variable
 * maps but keep their own lists and counters. Callers set variables (setAppLists or
 * addInputVariables) before init, and closeConnections ends the request.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.RevisionTracking.IRevisionAdministrator;
import COM.AldeNo.RevisionTracking.IRevisionQuery;
import COM.AldeNo.RevisionTracking.IRevisionTracker;
import COM.AldeNo.RevisionTracking.RTResultSet;
import COM.AldeNo.RevisionTracking.RetrievedResultSet;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingError;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.RevisionTracking.RevisionTrackingStatus;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.KeyLengthOrderedMap;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftErrorsException;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;
import COM.AldeNo.XML.Template.xmltags;

import com.fatwire.cs.core.buffering.BufferingException;
import com.fatwire.cs.core.buffering.BufferingFactory;
import com.fatwire.cs.core.buffering.IBufferingManager;
import com.fatwire.cs.core.id.LongIdGenerator;
import com.fatwire.cs.core.util.BuildBase;
import com.fatwire.cs.sso.SingleSignOn;

import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ftAppLogic implements IProperties {
	/**
	 * Each category gets its own Commons Logging channel so its level can be set separately; the
	 * getters below hand them to subclasses.
	 */
	private static final Log log_generic = LogFactory.getLog("com.fatwire.logging.cs");
	private static final Log log_reqauth = LogFactory.getLog("com.fatwire.logging.cs.auth.request");
	private static final Log log_sync = LogFactory.getLog("com.fatwire.logging.cs.sync");
	private static final Log log_db = LogFactory.getLog("com.fatwire.logging.cs.db");
	private static final Log log_event = LogFactory.getLog("com.fatwire.logging.cs.event");
	private static final Log log_rscache = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");
	private static final Log log_session = LogFactory.getLog("com.fatwire.logging.cs.session");
	private static final Log log_pgcache = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	private static final Log log_time = LogFactory.getLog("com.fatwire.logging.cs.time");
	private static final Log log_xml = LogFactory.getLog("com.fatwire.logging.cs.xml");
	private static final Log log_jsp = LogFactory.getLog("com.fatwire.logging.cs.jsp");
	private static final Log log_blob = LogFactory.getLog("com.fatwire.logging.cs.blobserver");

	/**
	 * Used directly by setError to record a stack trace whenever a negative error code is set
	 * while debug is on.
	 */
	private static final Log log_errno = LogFactory.getLog("com.fatwire.logging.cs.errno");

	protected final Log getGenericLog() {
		return log_generic;
	}

	protected final Log getReqAuthLog() {
		return log_reqauth;
	}

	protected final Log getSyncLog() {
		return log_sync;
	}

	protected final Log getDBLog() {
		return log_db;
	}

	protected final Log getEventLog() {
		return log_event;
	}

	protected final Log getResultSetCacheLog() {
		return log_rscache;
	}

	protected final Log getSessionLog() {
		return log_session;
	}

	protected final Log getPageCacheLog() {
		return log_pgcache;
	}

	protected final Log getTimeLog() {
		return log_time;
	}

	protected final Log getXMLLog() {
		return log_xml;
	}

	protected final Log getJSPLog() {
		return log_jsp;
	}

	protected final Log getBlobLog() {
		return log_blob;
	}

	/**
	 * Cached answer for systemSession; null means the manager has not been asked yet and no
	 * override was made.
	 */
	private Boolean m_bIsSessionBackedByContainer = null;

	/**
	 * Named integer counters read through Counters.name references; every instance, root or child,
	 * starts with its own empty map.
	 */
	protected final KeyLengthOrderedMap m_mCounter;

	/**
	 * Builds a root instance for one request: it owns its manager, read from the main ini file,
	 * and its table map, and on first use sets the JVM-wide host name and disk root. variables
	 * stays null here, so setAppLists or addInputVariables must run before anything that writes
	 * variables, such as setError or init.
	 */
	public ftAppLogic(IFTRequest req) {
		m_mCounter = new KeyLengthOrderedMap();
		mQueries = new KeyLengthOrderedMap();
		mHeaders = new FTValList();
		m_vNotLoadedQuery = new ArrayList();
		parent = null;
		iRequestObject = req;
		isShared = false;
		initPropertyRoot();
		manager = new FManager(this, "aldeno.ini");
		tables = new HashMap(20);
		accEngine = AccessEngine.getEngine(this);
		sysInfo = new ftSysInfo(this);
		m_bIsSessionBackedByContainer = null;
	}

	/**
	 * Builds a child that shares by reference the parent's request object, manager, table map,
	 * system info, cached host URL, browser label and both variable maps, so variable changes show
	 * in both. Lists, headers, counters and the not-loaded list are new. isShared makes
	 * closeConnections leave the shared resources to the root. The container-session flag is
	 * copied as it stands, so a later lookup in one instance does not update the other.
	 */
	public ftAppLogic(ftAppLogic app) {
		m_mCounter = new KeyLengthOrderedMap();

		mQueries = new KeyLengthOrderedMap();
		mHeaders = new FTValList();
		m_vNotLoadedQuery = new ArrayList();
		parent = app;
		iRequestObject = app.iRequestObject;
		isShared = true;
		manager = app.manager;
		tables = app.tables;
		accEngine = AccessEngine.getEngine(this);
		sysInfo = app.sysInfo;
		m_sHostUrl = app.m_sHostUrl;
		browser = app.browser;
		variables = app.variables;
		ssvariables = app.ssvariables;
		m_bIsSessionBackedByContainer = app.m_bIsSessionBackedByContainer;
	}

	/**
	 * Returns null both for unknown names and when the stored value can't be cast to IList.
	 */
	public final IList getList(String sName) {
		IList result;
		try {
			result = (IList) mQueries.get(sName);
		} catch (Exception exception) {
			result = null;
		}
		return result;
	}

	public final Collection getLists() {
		return mQueries.keySet();
	}

	public final String doStandardReplace(String sValue) {
		return doStandardReplace(sValue, new BoolStatus());
	}

	/**
	 * Returns the substituted text only when a replacement was made, otherwise the same string
	 * object; bstat says which. Example: with variable a set to 5, 'x Variables.a' becomes 'x 5',
	 * while 'plain text' has no dot and comes back untouched.
	 */
	public final String doStandardReplace(String tagId, BoolStatus bstat) {
		bstat.value = false;
		if ((tagId != null) && (tagId.indexOf('.') >= 0)) {
			FStringBuffer fbuf = new FStringBuffer(tagId);
			doReplaces(fbuf, bstat, false);
			if (bstat.value) {
				return fbuf.toString();
			}
		} else
			bstat.value = false;
		return tagId;
	}

	/**
	 * Despite its name this does a single pass, like doStandardReplace; the buffer changes in
	 * place and the result says whether anything changed.
	 */
	public final boolean doAllReplaces(FStringBuffer fbuf) {
		BoolStatus oBoolStatus = new BoolStatus();
		doReplaces(fbuf, oBoolStatus, false);
		return oBoolStatus.value;
	}

	/**
	 * Engine behind doStandardReplace and doAllReplaces. Variable references are substituted
	 * first, then list references, so a variable whose value names a list column is expanded in
	 * the same call. With bAll false each stage runs once; with bAll true each stage repeats until
	 * a pass replaces nothing. Example: a='Variables.b' and b=7 turn 'Variables.a' into '7'.
	 */
	void doReplaces(FStringBuffer fbf, BoolStatus bstat, boolean bAll) {
		boolean evaluated;
		// The message captures the text before substitution so the trace shows the original input;
		// timing is only measured when trace is on.
		boolean bTimeDebug = getTimeLog().isTraceEnabled();
		StringBuilder timeDebugMsg = null;
		long start = 0;
		if (bTimeDebug) {
			timeDebugMsg = new StringBuilder("Replaced variables in ");
			timeDebugMsg.append(fbf.toString()).append(" in ");
			start = System.currentTimeMillis();
		}

		evaluated = false;
		bstat.value = false;
		// Every reference form contains a dot, so text without one ends here with bstat false.
		if ((fbf == null) || (fbf.indexOf('.') < 0)) {
			return;
		}
		do {
			bstat.value = false;
			replaceVariables(fbf, bstat);
			if (!bstat.value)
				break;
			evaluated = true;
		} while (bAll == true);

		do {
			bstat.value = false;
			replaceQueryinfo(fbf, bstat);
			if (!bstat.value)
				break;
			evaluated = true;
		} while (bAll == true);

		// bstat reports whether any pass replaced something, not just the last pass, which always
		// ends false.
		bstat.value = evaluated;
		if (bTimeDebug) {
			getTimeLog().trace(timeDebugMsg.append(System.currentTimeMillis() - start).append("ms."));
		}
	}

	/**
	 * Order matters: SessionVariables is handled before Variables because 'Variables.' also
	 * appears inside 'SessionVariables.'.
	 */
	static final String[] VariablePrefixes = { "SessionVariables", "Variables", "Counters" };

	/**
	 * String form of replaceVariables: returns a new string when something was replaced, otherwise
	 * the input itself.
	 */
	public String replaceVariables(String incoming, BoolStatus bs) {
		if ((incoming != null) && (incoming.indexOf('.') >= 0)) {
			FStringBuffer fb = new FStringBuffer(incoming);
			if (replaceVariables(fb, bs))
				return fb.toString();
		} else {
			bs.value = false;
		}
		return incoming;
	}

	/**
	 * Replaces SessionVariables.k, Variables.k and Counters.k with values from ssvariables,
	 * variables and m_mCounter, calling the processCSbuiltins hook before and after. For each
	 * prefix present in the text it enumerates every key of that map and replaces all occurrences
	 * of prefix plus key. Null values leave the reference in place. An exception is logged and the
	 * changes made so far are kept; the result says whether anything was replaced.
	 */
	public boolean replaceVariables(FStringBuffer fbuf, BoolStatus bs) {
		boolean status = false;
		int offset;
		if ((fbuf != null) && (fbuf.indexOf('.') >= 0)) {
			try {
				String name;
				FStringBuffer mWhatBuf = new FStringBuffer();
				FStringBuffer mWbuf = new FStringBuffer();
				// Lets a subclass expand CS. builtins before variables are substituted; the base
				// hook does nothing.
				if ((offset = fbuf.indexOf("CS.")) >= 0)
					status |= processCSbuiltins(fbuf, true);
				int inlen = fbuf.length();
				int len = VariablePrefixes.length;
				for (int prefix = 0; prefix < len; ++prefix) {
					name = VariablePrefixes[prefix];
					// Length of the prefix plus its dot; text shorter than that can't contain the
					// reference.
					int namelen = name.length() + 1;
					if (namelen <= inlen) {
						KeyLengthOrderedMap theMap;
						if (name.equals("SessionVariables"))
							theMap = ssvariables;
						else if (name.equals("Variables"))
							theMap = variables;
						else if (name.equals("Counters"))
							theMap = this.m_mCounter;
						else {
							throw new Exception("Unhandled prefix!");
						}
						mWhatBuf.setLength(0);
						mWhatBuf.append(name);
						mWhatBuf.append('.');

						// Skips the whole map when the text holds no reference with this prefix.
						offset = fbuf.indexOf(mWhatBuf);
						if (offset >= 0) {
							Enumeration keys = theMap.keys();
							while (keys.hasMoreElements()) {
								String key = (String) keys.nextElement();
								// Cheap length check before building the reference; inlen is
								// refreshed after replacements because values change the text
								// length.
								if (inlen >= namelen + key.length()) {
									mWbuf.setLength(0);
									mWbuf.append(mWhatBuf);
									mWbuf.append(key);
									String value = theMap.getString(key);
									if (value != null) {
										fbuf.replaceAll(offset, mWbuf, value, bs);
										if (bs.value)
											inlen = fbuf.length();

										// If the reference still occurs, for example because its
										// value contains it, this key's replacement is not
										// counted; this keeps doReplaces with bAll from looping
										// forever on a value like a='Variables.a'.
										if (fbuf.indexOf(mWbuf) > -1) {
											bs.value = false;
										}
										if (bs.value) {
											status = true;
											// For the Variables prefix the next search ignores
											// matches that are the tail of 'SessionVariables.';
											// the other prefixes use a plain search. A negative
											// offset means no reference with this prefix remains,
											// so the remaining keys are skipped.
											if ((mWhatBuf.indexOf("SessionVariables") < 0)
													&& (mWhatBuf.indexOf("Counters") < 0))
												offset = _containVariablesPrefix(fbuf, mWhatBuf);
											else
												offset = fbuf.indexOf(mWhatBuf);
											if (offset < 0)
												break;
										}
									}
								}
							}
						}
					}

				}

				// Second hook call gives a subclass another chance at CS. builtins, including ones
				// brought in by substituted values.
				if ((offset = fbuf.indexOf("CS.")) >= 0)
					status |= processCSbuiltins(fbuf, false);
			} catch (Exception exception) {
				getGenericLog().error("Exception replacing variable in " + fbuf.toString(), exception);
			}
			bs.value = status;
			return status;
		}
		bs.value = false;
		return false;
	}

	/**
	 * Searches for the prefix while skipping matches preceded by 'Session', i.e. part of a
	 * 'SessionVariables.' reference; for such a match the search continues in the text from that
	 * reference's dot onward. Example: in 'SessionVariables.u Variables.v' the first 'Variables.'
	 * is found at 7, recognised as part of the session reference, and the search goes on. Returns
	 * a negative value when no standalone match remains.
	 */
	private int _containVariablesPrefix(FStringBuffer string, FStringBuffer currentPrefix) {
		int index = -1;
		while ((index = string.indexOf(currentPrefix)) >= 0) {
			if (index > 6 && string.substring(index - 7, string.indexOf(".", index)).equals("SessionVariables")) {
				string = new FStringBuffer(string.substring(string.indexOf(".", index)));
			} else {
				break;
			}
		}
		return index;
	}

	public final String doAllReplaces(String sValue) {
		return doAllReplaces(sValue, new BoolStatus());
	}

	/**
	 * Like doStandardReplace but with bAll true, so nested references expand repeatedly; returns
	 * the new text only when something changed.
	 */
	public final String doAllReplaces(String t, BoolStatus bstat) {
		bstat.value = false;
		if ((t != null) && (t.indexOf('.') >= 0)) {
			FStringBuffer fbuf = new FStringBuffer(t);
			doReplaces(fbuf, bstat, true);
			if (bstat.value)
				return fbuf.toString();
		} else {
			bstat.value = false;
		}
		return t;
	}

	/**
	 * Pseudo-columns every list answers in references such as q.#numRows; getQueryCol computes
	 * them.
	 */
	protected static final String[] specials = { "#numRows", "#curRow", "#moreRows", "#numCols" };

	public String replaceQueryinfo(String incoming, BoolStatus bs) {
		if ((incoming != null) && (incoming.indexOf('.') >= 0)) {
			FStringBuffer fb = new FStringBuffer(incoming);
			if (replaceQueryinfo(fb, bs))
				return fb.toString();
		} else {
			bs.value = false;
		}
		return incoming;
	}

	/**
	 * Replaces listname.column references with values from the current row of each registered
	 * list. Per list, pseudo-columns come first, then indirect columns, then regular columns, and
	 * a list is left as soon as no 'name.' text remains. Example: list q with 3 rows turns
	 * 'q.#numRows' into '3' and 'q.title' into the current row's title. An exception stops the
	 * scan of all remaining lists but keeps what was replaced.
	 */
	public boolean replaceQueryinfo(FStringBuffer fbuf, BoolStatus bs) {
		if ((fbuf != null) && (fbuf.indexOf('.') >= 0)) {
			boolean b = false;
			String name = "";
			FStringBuffer mWhatBuf = new FStringBuffer();
			FStringBuffer mWbuf = new FStringBuffer();
			Iterator iterator = getLists().iterator();

			while (iterator.hasNext()) {
				try {
					name = (String) iterator.next();
					mWhatBuf.setLength(0);
					mWhatBuf.append(name);
					mWhatBuf.append('.');
					int offset = fbuf.indexOf(mWhatBuf);
					if (offset < 0)
						continue;
					IList list = getList(name);
					int len = specials.length;
					// The offset test ends the pseudo-column loop once replacements have removed
					// every 'name.' occurrence.
					for (int k = 0; (k < len) && (offset >= 0); ++k) {
						String v = specials[k];
						mWbuf.setLength(0);
						mWbuf.append(mWhatBuf);
						mWbuf.append(v);
						int index = -1;
						if ((index = fbuf.indexOf(mWbuf)) != -1) {
							fbuf.replaceAll(index, mWbuf, getQueryCol(list, v), bs);
							if (bs.value) {
								offset = fbuf.indexOf(mWhatBuf);
								b = true;
							}
						}
					}
					// Nothing left for this list after the pseudo-columns, so its column metadata
					// is not read.
					if (fbuf.indexOf(mWhatBuf) < 0)
						continue;
					// first pass covers the indirect columns, second pass the regular ones
					for (int ires = 0; ires < 2; ++ires) {
						int colcount;
						if (ires == 0)
							colcount = list.numIndirectColumns();
						else
							colcount = list.numColumns();
						for (int cnum = 0; cnum < colcount; ++cnum) {
							String colname = ires == 0 ? list.getIndirectColumnName(cnum) : list.getColumnName(cnum);
							mWbuf.setLength(0);
							mWbuf.append(mWhatBuf);
							mWbuf.append(colname);
							int index = -1;
							if ((index = fbuf.indexOf(mWbuf)) >= 0) {
								// A null value leaves the reference in place, is logged and sets
								// the nocolvalue error.
								String colval = getQueryCol(list, colname);
								if (colval != null) {
									fbuf.replaceAll(index, mWbuf, colval, bs);
									if (bs.value) {
										b = true;
										offset = fbuf.indexOf(mWhatBuf);
										if (offset < 0)
											break;
									}
								} else if (list != null) {
									getGenericLog().debug("Unknown or empty column " + colname + " in query " + name);
									setError(ftErrors.nocolvalue);
								}
							}
						}
					}
				} catch (Exception exception) {
					getGenericLog().error("Exception replacing query references on query " + name, exception);
					break;
				}
			}

			bs.value = b;
			return b;
		}
		bs.value = false;
		return false;
	}

	/**
	 * Loads the catalog definition of sTable and registers it as list sName; returns true only
	 * when that list has rows. The tablename variable is set to sTable around newTable and put
	 * back only when it held a non-empty value before, so an empty or missing earlier value stays
	 * replaced by sTable. Errors are logged and give false.
	 */
	public boolean addCatalogDef(String sName, String sTable) {
		boolean result = false;
		try {
			String save = param("tablename");
			newVariableValue("tablename", sTable, 1);
			ftDBTable dbt = getCatEngine().newTable(sTable);
			if (ftUtil.goodString(save))
				newVariableValue("tablename", save, 1);
			if (dbt.isGrabbed()) {
				IList oIList = new CatalogDefList(sName, dbt);
				addQuery(sName, oIList);
				result = oIList.hasData();
			} else {
				getDBLog().debug("Unable to locate catalog information " + sTable);
			}
		} catch (Exception exception) {
			getDBLog().error("Exception getting table definition for table " + sTable, exception);
		}
		return result;
	}

	/**
	 * Registers a cached-result query; a list already under that name is dropped from the map
	 * without being flushed.
	 */
	public final COM.AldeNo.CS.IList addQuery(String name, FSet frs, FResultCacher frc, int limit, String key) {
		removeQuery(name);

		Query result = new Query(name, frs, frc, limit, this, key);
		this.mQueries.put(name, result);
		return result;
	}

	/**
	 * Registers a database query list; a list created without loading its rows is also remembered
	 * so closeConnections can flush it.
	 */
	public final COM.AldeNo.CS.IList addQuery(String name, IDBResult rs, ftDBTable dbt, int limit,
			String sCacheKey, boolean bLoad, List linkedTables) {
		removeQuery(name);

		Query result = new Query(name, rs, dbt, limit, this, sCacheKey, bLoad, linkedTables);
		this.mQueries.put(name, result);
		if (!result.isLoaded()) {
			this.m_vNotLoadedQuery.add(result);

		}
		return result;
	}

	/**
	 * Stores an existing list under name after renaming it, dropping any list that held that name.
	 */
	public IList addQuery(String name, IList qry) {
		removeQuery(name);

		qry.rename(name);
		this.mQueries.put(name, qry);
		return qry;
	}

	/**
	 * Clones list name under newname. The same name sets duplicate, a null newname sets badparams,
	 * and a failed clone gives false. A null name or unknown list makes a call throw, which is
	 * caught and gives false without setting an error.
	 */
	public boolean copyQuery(String name, String newname) {
		try {
			if (name.equals(newname)) {
				setError(ftErrors.duplicate);
				return false;

			}

			if (newname == null) {
				setError(ftErrors.badparams);
				return false;

			}

			IList list = getList(name);

			IList nlist = list.clone(newname);
			if (nlist == null) {
				return false;

			}

			addQuery(newname, nlist);

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void flushQuery(String name) {
		flushQuery(name, true);
	}

	/**
	 * The flag reaches Query.flush; other list types have only the plain flush. Unknown names are
	 * only logged.
	 */
	private void flushQuery(String name, boolean bFlushFRS) {
		IList existing = (IList) this.mQueries.remove(name);

		if (existing != null)
			try {
				if ((existing instanceof Query))
					((Query) existing).flush(bFlushFRS);
				else
					existing.flush();
			} catch (Exception exception) {
				getGenericLog().error("Exception flushing query " + name, exception);
			}
		else
			getGenericLog().debug("Request to flush unknown query " + name);
	}

	/**
	 * End-of-request cleanup: flushes every query registered unloaded that has neither loaded nor
	 * been flushed since, then empties the tracking list and the list map. Queries that did load
	 * are dropped from the map without a flush here. An exception stops the loop, but both
	 * collections are still cleared.
	 */
	private final void flushQueries() {
		try {
			Iterator iterator = this.m_vNotLoadedQuery.iterator();
			while (iterator.hasNext()) {
				Query oQuery = (Query) iterator.next();

				if ((!oQuery.isLoaded()) && (!oQuery.isFlushed())) {
					getGenericLog().trace("A list named " + oQuery.getName() + " was not loaded and never flushed");

					oQuery.flush(true);
				}

			}

		} catch (Exception exception) {
			getGenericLog().error("Exception flushing not loaded queries", exception);
		}

		this.m_vNotLoadedQuery.clear();
		this.mQueries.clear();
	}

	/**
	 * Removes without flushing; returns whether a list was registered under name.
	 */
	public final boolean removeQuery(String name) {
		return this.mQueries.remove(name) != null;
	}

	/**
	 * Asks the list to rename itself and re-keys it only if it took the new name; a list already
	 * under newname is dropped without flushing. Returns false for unknown lists or a refused
	 * rename.
	 */
	public boolean renameQuery(String name, String newname) {
		IList existing = getList(name);

		if (existing != null) {
			existing.rename(newname);

			if (existing.getName().equals(newname)) {
				this.mQueries.remove(name);

				removeQuery(newname);

				this.mQueries.put(newname, existing);

				return true;
			}

		}

		return false;
	}

	/**
	 * Formats sValue as an SQL literal for the column's type using the catalog table definition.
	 * Returns null after setting badparams for an unknown column, notable for an unknown table, or
	 * exceptionerr on an exception.
	 */
	public final String literal(String sTable, String sColumn, String sValue) {
		ftDBTable oftDBTable;
		String result = null;
		try {
			int iIndex;
			if ((oftDBTable = this.mCatEngine.newTable(sTable)) != null) {
				if ((iIndex = oftDBTable.findCol(sColumn)) < 0) {
					setError(ftErrors.badparams);

					getDBLog().debug(
							"Unable to locate column " + sColumn + " for table " + sTable + " to generate a literal");
				} else {
					result = oftDBTable.literal(iIndex, sValue);
				}
			} else {
				setError(ftErrors.notable);

				getDBLog().debug("Unable to locate table " + sTable + " to generate a literal");
			}
		} catch (Exception exception) {
			setError(ftErrors.exceptionerr);

			getDBLog().error("Exception generating a literal for table " + sTable + " and column " + sColumn,
					exception);
		}
		return result;
	}

	/**
	 * Builds an SQL condition from the comma-separated values in argstr. With joiner IN it gives
	 * one clause: argstr 'a,b', column name and verb IN give "name IN ('a','b') ". Otherwise each
	 * value forms its own 'column verb value ' term joined by joiner, and a verb containing LIKE
	 * wraps the value in percent signs. With bUseTbl the column type of the tablename variable's
	 * table formats values. Returns null on failure.
	 */
	public final String sqlexp(String argstr, String joiner, String verb, String sColumnName, boolean bUseTbl,
			String sColumnExpression) {
		boolean bSuccess = true;
		FStringBuffer buffer = new FStringBuffer();
		// An empty list fails the call; the clause below is still built but discarded.
		Collection vsArgument = ftUtil.arguments(new ArrayList(), argstr, ",");
		if (vsArgument.isEmpty()) {
			setError(ftErrors.badparams);

			getDBLog().debug("No table specified in SQLExp");
			bSuccess = false;
		}

		int index = -1;
		ftDBTable dbt = null;
		if (bUseTbl) {
			try {
				dbt = this.mCatEngine.newTable(param("tablename"));
				if ((dbt != null) && (dbt.verified())) {
					// A qualified name such as t.name is retried with the part after the dot.
					if ((index = dbt.findCol(sColumnName)) < 0) {
						index = sColumnName.indexOf('.');
						if (index > 0)
							index = dbt.findCol(sColumnName.substring(index + 1));
					}
					if (index < 0) {
						setError(ftErrors.badparams);

						getDBLog().debug(
								"Unable to locate column " + sColumnName + " for table " + dbt.getName() + " in SQLEXP");
						// A missing column fails the call only when a column expression was
						// supplied; otherwise the values fall back to quoted strings.
						bSuccess = (bSuccess & sColumnExpression == null);
					}
				} else {
					setError(ftErrors.notable);
					getDBLog().debug("Unable to locate table "
							+ (dbt != null ? dbt.getName() : param("tablename")) + " in SQLEXP");
					bSuccess = false;
				}
			} catch (Exception exception) {
				setError(ftErrors.exceptionerr);

				getDBLog().error("Exception in SQLEXP for table "
						+ (dbt != null ? dbt.getName() : param("tablename")), exception);
				bSuccess = false;
			}
		}

		if (joiner.trim().equalsIgnoreCase("IN")) {
			Iterator iterator = vsArgument.iterator();
			while (iterator.hasNext()) {
				String s = (String) iterator.next();

				// Column and verb are written before the first value only; later values just add a
				// comma.
				if (buffer.length() > 0) {
					buffer.append(',');
				} else {
					buffer.append(sColumnExpression != null ? sColumnExpression : sColumnName);
					buffer.append(' ');
					buffer.append(verb);
					buffer.append(" (");
				}
				if (index >= 0) {
					buffer.append(dbt.literal(index, s));
				} else {
					buffer.append("'");
					// Single quotes are doubled inside the literal, so O'Brien becomes 'O''Brien'.
					buffer.append(ftUtil.replaceAll(s, "'", "''"));

					buffer.append("'");
				}
			}

			buffer.append(") ");
		} else {
			Iterator iterator = vsArgument.iterator();

			while (iterator.hasNext()) {
				String s = (String) iterator.next();
				if (buffer.length() > 0) {
					buffer.append(joiner);
					buffer.append(' ');
				}

				buffer.append(sColumnExpression != null ? sColumnExpression : sColumnName);
				buffer.append(' ');
				buffer.append(verb);
				buffer.append(' ');

				if (verb.indexOf("LIKE") >= 0) {
					s = '%' + s + '%';
				}
				if (index >= 0)
					buffer.append(dbt.literal(index, s));
				else {
					// Without a typed column the value is placed into the cc.stringpicture
					// property at its $string placeholder.
					String sFormat = getProperty("cc.stringpicture");
					buffer.append(ftUtil.replaceString(sFormat, "$string", ftUtil.replaceAll(s, "'", "''")));
				}

				buffer.append(' ');
			}

		}

		return bSuccess ? buffer.toString() : null;
	}

	/**
	 * Headers this instance streamed through streamResultHeader, as opposed to grabHeaders, which
	 * asks the request object.
	 */
	public FTValList grabLocalHeaders() {
		return this.mHeaders;
	}

	public FTValList grabHeaders() {
		return this.iRequestObject.getHeaders();

	}

	public final ICS getICS() {
		return this.iRequestObject.GetICSObject();
	}

	/**
	 * Name of the concrete application; used in log text and to build the secure.<alias> property
	 * read by secured.
	 */
	public abstract String alias();

	public String appName = "AldeNoContentServer";
	public final IFTRequest iRequestObject;
	/**
	 * Current error, NOERROR when clear; setComplexError and clearError keep the errno and
	 * errdetail variables in step with it.
	 */
	private ftErrors mError = ftErrors.NOERROR;
	private String browser;
	/**
	 * JVM-wide local host name set once by initPropertyRoot; last fallback in webhostURL.
	 */
	private static String host = null;
	private String m_sHostUrl = null;
	/**
	 * JVM-wide flag and lock that let initEventEngine start the event engine once.
	 */
	static boolean s_bEventEngine = false;
	static Integer s_nEngineLock = new Integer(0);
	private final KeyLengthOrderedMap mQueries;
	private final FTValList mHeaders;
	/**
	 * Queries registered without loading; flushQueries flushes those still unloaded at the end of
	 * the request.
	 */
	private final Collection m_vNotLoadedQuery;

	public ftAppLogic parent() {
		return this.parent;
	}

	public final void streamResult(String res) {
		this.iRequestObject.StreamResult(res);
	}

	public final void streamResultBinary(byte[] abData, int offset, int length) {
		this.iRequestObject.StreamResultBinary(abData, offset, length);
	}

	/**
	 * Records the header in mHeaders before streaming it; empty keys or values are ignored.
	 */
	public final void streamResultHeader(String sKey, String sValue) {
		if ((ftUtil.goodString(sKey)) && (ftUtil.goodString(sValue))) {
			this.mHeaders.setValString(sKey, sValue);
			this.iRequestObject.StreamResultHeader(sKey, sValue);
		}
	}

	public final void writeBytes(String str) {
		this.iRequestObject.writeBytes(str);
	}

	public abstract void execute() throws ContentServerException;

	public final ftDBTable getTable(String name) {
		return (ftDBTable) this.tables.get(name);
	}

	/**
	 * Stores or replaces a table object and destroys the one it replaces; a null dbt removes and
	 * destroys the current entry. Children share the map, so this also affects the root.
	 */
	public final void putTable(String name, ftDBTable dbt) {
		ftDBTable oftDBTable;
		if (dbt != null) {
			if ((oftDBTable = (ftDBTable) this.tables.put(name, dbt)) != null)
				oftDBTable.destroy();
		} else if ((oftDBTable = (ftDBTable) this.tables.remove(name)) != null)
			oftDBTable.destroy();
	}

	/**
	 * Also drops the table's cached definition before destroying it; failures are ignored.
	 */
	public final void nukeTable(String name) {
		try {
			ftDBTable dbt = (ftDBTable) this.tables.remove(name);
			if (dbt != null) {
				dbt.removeFromDefHash();
				dbt.destroy();
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Points every cached table at the given instance; runManager uses this to hand tables to a
	 * child and back.
	 */
	protected void share(ftAppLogic oftAppLogic) {
		Iterator iterator = this.tables.values().iterator();
		while (iterator.hasNext()) {
			ftDBTable oftDBTable = (ftDBTable) iterator.next();

			oftDBTable.share(oftAppLogic);
		}
	}

	/**
	 * Kept as the SystemIdGenerator table so it is created once per table map and destroyed with
	 * the other tables.
	 */
	private LongIdGenerator getIdGenerator() {
		SysIdGen generator = (SysIdGen) getTable("SystemIdGenerator");
		if (generator == null) {
			generator = new SysIdGen(this);
			putTable("SystemIdGenerator", generator);
		}
		return generator;
	}

	public final String genID() {
		LongIdGenerator gen = getIdGenerator();
		return Long.toString(gen.next());
	}

	public static final boolean isBeta() {
		return BuildBase.isBeta();
	}

	/**
	 * Saved variable maps for pushVars and popVars.
	 */
	private Stack m_oStack = new Stack();
	protected KeyLengthOrderedMap variables = null;
	protected KeyLengthOrderedMap ssvariables = null;
	/**
	 * Object pool: each name maps to a list used as a stack, top element first.
	 */
	private final Map m_mObject = new HashMap();

	boolean bInited = false;

	public final void pushVars() {
		pushVars(true);
	}

	/**
	 * Saves the current variable map and continues with either a copy or a fresh map holding only
	 * the builtin variables; match each call with popVars. In a child only this instance's field
	 * changes, so the parent keeps the map it shared.
	 */
	public final void pushVars(boolean bCopy) {
		this.m_oStack.push(this.variables);
		if (bCopy) {
			this.variables = this.variables.copy();
		} else {
			this.variables = new KeyLengthOrderedMap(this.variables.size());
			initBuiltinVars();
		}
	}

	/**
	 * Restores the most recently saved map and returns the one being discarded; with nothing saved
	 * it returns null and leaves variables as they are.
	 */
	public final KeyLengthOrderedMap popVars() {
		KeyLengthOrderedMap result = null;
		if (!this.m_oStack.empty()) {
			result = this.variables;
			this.variables = ((KeyLengthOrderedMap) this.m_oStack.pop());
		}
		return result;
	}

	public Enumeration paramKeys() {
		return this.variables.keys();
	}

	public String getSyncKey() {
		return getProperty("ft.sync");
	}

	public ftAppLogic getApp() {
		return this;
	}

	/**
	 * Output text built by addToResults and dump; wrapperPage may replace it with a wrapped
	 * version.
	 */
	protected StringBuffer results = new StringBuffer();

	public String curResults() {
		return this.results.toString();
	}

	public void restoreResults(String s) {
		this.results.setLength(0);
		this.results.append(s);
	}

	public long perfTimeSpentInQueries = 0L;
	public int perfNumberOfQueries = 0;
	public long perfTimeSpentGrabbingResults = 0L;
	public int perfNumberOfResults = 0;
	public long perfTimeSpentReadingFiles = 0L;
	public int perfNumberOfFiles = 0;
	private final Map tables;
	private final FManager manager;
	final ftAppLogic parent;
	/**
	 * True for children built from a parent; they leave shared resources for the root to release.
	 */
	public final boolean isShared;

	public String host() {
		return host;
	}

	/**
	 * Like the other manager wrappers that follow, exceptions are swallowed and a neutral value
	 * such as null, false, 0 or an empty list is returned.
	 */
	public String currentConnectionPropFiles() {
		try {
			return this.manager.currentConnectionPropFiles();
		} catch (Exception e) {
		}
		return null;
	}

	public String currentConnection() {
		try {
			return this.manager.currentConnection();
		} catch (Exception e) {
		}
		return null;
	}

	public int numConnections() {
		try {
			return this.manager.numConnections();
		} catch (Exception e) {
		}
		return 0;
	}

	public boolean bootConfig() {
		return this.manager.bootConfig();
	}

	public String originalConnection() {
		try {
			return this.manager.originalConnection();
		} catch (Exception e) {
		}
		return null;
	}

	public boolean restoreOriginalConnection(boolean bClose) {
		try {
			return this.manager.restoreOriginalConnection(bClose);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Releases the logging factory's cached loggers and all cached table definitions, then reloads
	 * the named property file through the manager; a file that fails alone is retried together
	 * with the main ini file. For the main ini file, a forcereload=true variable plus the access
	 * check also reinitialise the manager and the request's managers. Returns false on any
	 * exception.
	 */
	protected final boolean flushProperty(String fname) {
		boolean result;
		try {
			LogFactory.getFactory().release();
			ftDBTable.clearTableDefs();
			result = this.manager.flushProperty(fname);
			if ((!result) && (!"aldeno.ini".equalsIgnoreCase(fname))) {
				result = this.manager.flushProperty("aldeno.ini;" + fname);
			}
			if ("aldeno.ini".equalsIgnoreCase(fname)) {
				String reload = param("forcereload");
				if ((null != reload) && ("true".equalsIgnoreCase(reload)) && (null != this.iRequestObject)
						&& (this.accEngine.hasprivs(15, this.sysInfo))) {
					this.manager.reinit(fname);
					this.iRequestObject.initManagers(this, true);
					getGenericLog().debug(
							"Reloaded the property file and reinitialize the managers with updated aldeno.ini");
				}
			}
		} catch (Exception exception) {
			result = false;
			getGenericLog().error("Exception flushing property file " + fname, exception);
		}
		return result;
	}

	public boolean newConnectionInfo(String fname) {
		try {
			return this.manager.newConnectionInfo(fname);
		} catch (Exception e) {
		}
		return false;
	}

	public boolean ignoreTblNameCase() {
		try {
			return this.manager.ignoreTblNameCase();
		} catch (Exception e) {
		}
		return false;
	}

	public boolean nocache() {
		try {
			return this.manager.nocache();
		} catch (Exception e) {
		}
		return false;
	}

	public boolean barEqualsSlash() {
		try {
			return this.manager.barEqualsSlash();
		} catch (Exception e) {
		}
		return false;
	}

	public Collection selfModify() {
		try {
			return this.manager.selfModify();
		} catch (Exception e) {
		}
		return new ArrayList();
	}

	public final boolean isLargeDataInDatabase() {
		return this.manager.isLargeDataInDatabase();
	}

	public int getIntProperty(String s) {
		return this.manager.getIntProperty(s);
	}

	public String getProperty(String p) {
		return this.manager.getProperty(p);
	}

	@Override
	public final String GetProperty(String sName) {
		return this.manager.getProperty(sName);
	}

	/**
	 * Result-cache settings for one cache name, read once from properties named cc.<name><suffix>;
	 * name 'foo' reads cc.fooCAbs, cc.fooCSync, cc.fooCSz, cc.fooTimeout and
	 * cc.fooCMemoryEfficient. The default getters, cache manager and synchronizer are looked up
	 * through the app on each call.
	 */
	public static class FResultCacherConfig implements FResultCacher.Config {
		private static final String CC = "cc.";
		private final ftAppLogic mApp;
		private final String mName;
		private final boolean _cacheAbs;
		private final boolean _cacheNoSync;
		private final int _cacheSize;
		private final int _cacheTimeout;

		private FResultCacherConfig(ftAppLogic app, String name) {
			this.mApp = app;
			this.mName = name;

			// True only for the exact value 'true'; unset or other values give false.
			this._cacheAbs = "true".equals(this.mApp.getProperty(new StringBuilder("cc.").append(this.mName)
					.append("CAbs").toString()));

			// No-sync is on only when the CSync property is exactly 'false'; unset means sync.
			this._cacheNoSync = "false".equals(this.mApp.getProperty(new StringBuilder("cc.").append(this.mName)
					.append("CSync").toString()));

			this._cacheSize = this.mApp.getIntProperty(new StringBuilder("cc.").append(this.mName).append("CSz")
					.toString());

			this._cacheTimeout = this.mApp.getIntProperty(new StringBuilder("cc.").append(this.mName).append("Timeout")
					.toString());

			// On unless the property is exactly 'false'.
			this.useInCache = (!"false".equals(this.mApp.getProperty(ftMessage.rsCacheOverInCache)));

			this.memoryEfficient = ("true".equals(this.mApp.getProperty(new StringBuilder("cc.").append(this.mName)
					.append("CMemoryEfficient").toString())));
		}

		private boolean useInCache;
		private boolean memoryEfficient;

		@Override
		public boolean isUseInCache() {
			return this.useInCache;
		}

		@Override
		public boolean isMemoryEfficient() {
			return this.memoryEfficient;
		}

		@Override
		public boolean defaultCacheAbs() {
			return this.mApp.manager.cacheDefaultAbs();
		}

		@Override
		public boolean defaultCacheMemoryEfficient() {
			return this.mApp.manager.cacheDefaultMemoryEfficient();
		}

		@Override
		public boolean cacheAbs() {
			return this._cacheAbs;
		}

		@Override
		public boolean defaultCacheNoSync() {
			return this.mApp.manager.cacheNoSync();
		}

		@Override
		public boolean cacheNoSync() {
			return this._cacheNoSync;
		}

		@Override
		public int defaultCacheSize() {
			return this.mApp.cacheDefaultSize();
		}

		@Override
		public int cacheSize() {
			return this._cacheSize;
		}

		@Override
		public int defaultCacheTimeout() {
			return this.mApp.cacheDefaultTimeout();
		}

		@Override
		public int cacheTimeout() {
			return this._cacheTimeout;
		}

		@Override
		public String syncKey() {
			return this.mApp.getSyncKey();
		}

		@Override
		public IFTCacheManager getCacheManager() {
			return this.mApp.iRequestObject.GetCacheManager();
		}

		@Override
		public IFTClusterSynchronizer getClusterSynchronizer() {
			return this.mApp.iRequestObject.GetClusterSynchronizer();
		}
	}

	/**
	 * A fresh config per call, so property values are re-read each time.
	 */
	public final FResultCacher.Config getFResultCacherConfig(String name) {
		return new FResultCacherConfig(this, name);
	}

	/**
	 * Reads a property and expands $(...) references in it; '$(CS.SystemAssetsRoot)img/' becomes
	 * the asset folder plus 'img/'. Values lacking '$(' or ')' come back unchanged, and if nothing
	 * resolves the raw value is kept.
	 */
	public final String getPathProperty(String sName) {
		String result = this.manager.getProperty(sName);
		if ((null != result) && (result.indexOf("$(") != -1) && (result.indexOf(")") != -1)) {
			FStringBuffer oFStringBuffer = new FStringBuffer(result);
			if (doNewReplace(oFStringBuffer))
				result = oFStringBuffer.toString();
		}
		return result;
	}

	/**
	 * Forces container-backed sessions on or off for this instance. Turning them off is refused
	 * with a warning once the request already has a session; turning them on is always accepted.
	 */
	public final void overrideContainerBackedSessions(boolean enable) {
		if ((this.iRequestObject.getSession(false)) && (!enable))
			getSessionLog()
					.warn("Attempting to disable container-backed session status, but the session has already been created.  Sorry, too late.");
		else {
			this.m_bIsSessionBackedByContainer = Boolean.valueOf(enable);
			if (getSessionLog().isTraceEnabled())
				if (enable)
					getSessionLog().trace("Enabling container-backed sessions by override.");
				else
					getSessionLog().trace("Disabling container-backed sessions by override.");
		}
	}

	/**
	 * Uses the override when set, otherwise asks the manager once and caches the answer.
	 */
	public final boolean systemSession() {
		if (this.m_bIsSessionBackedByContainer == null) {
			this.m_bIsSessionBackedByContainer = this.manager.systemSession();
		}
		return this.m_bIsSessionBackedByContainer;
	}

	public final boolean isSuppressPasswords() {
		return this.manager.suppressPasswords();
	}

	public final Collection getPasswordNames() {
		return this.manager.passwordNames();
	}

	public final boolean requireSessionCookies() {
		return this.manager.requireSessionCookies();
	}

	public final boolean securePagelets() {
		return this.manager.securePagelets();
	}

	public boolean systemSecure() {
		return this.manager.systemSecure();
	}

	public boolean freezeCache() {
		return this.manager.freezeCache();
	}

	public String getContentKey() {
		return this.manager.getContentKey();
	}

	public int getSessionTimeout() {
		return this.manager.getSessionTimeout();
	}

	public int getPageCacheTimeout() {
		return this.manager.getPageCacheTimeout();
	}

	public boolean forceLower() {
		return this.manager.forceLower();
	}

	/**
	 * The manager's maximum VARCHAR size capped at 255; 4000 gives 255 and 100 stays 100.
	 */
	public final int intVarChar255() {
		int result;
		if ((result = this.manager.maxVarCharSize()) > 255)
			result = 255;
		return result;
	}

	public final int maxVarCharSize() {
		return this.manager.maxVarCharSize();
	}

	public Class getPastramiEngineClass() {
		return this.manager.pastramiEngineClass();
	}

	public final String getIniFile() {
		return "aldeno.ini";
	}

	public void dump(String s) {
		this.results.append("<br>" + s);
	}

	public void addToResults(String s) {
		this.results.append(s);
	}

	CatalogEngine mCatEngine = null;
	FTValList valOut = null;
	protected final AccessEngine accEngine;

	public FTValList getValOut() {
		return this.valOut;
	}

	/**
	 * Replaces variables with a fresh map filled from in and sets the output list. With debug on
	 * each variable is logged, masking names that contain PASSWORD, contain password while
	 * suppression is on, or appear among the configured password names.
	 */
	public void setAppLists(FTValList in, FTValList out, Map objList, Map ilists) {
		this.variables = new KeyLengthOrderedMap();
		this.variables.putAll(in);
		this.valOut = out;
		if (getGenericLog().isDebugEnabled()) {
			boolean suppressPwd = isSuppressPasswords();
			Collection suppressNames = getPasswordNames();
			Iterator iterator = in.keySet().iterator();
			while (iterator.hasNext()) {
				String sKey = (String) iterator.next();
				String sValue;
				if (((!suppressPwd) || (sKey.indexOf("password") <= -1))
						&& (sKey.indexOf("PASSWORD") <= -1)
						&& (!suppressNames.contains(sKey.toLowerCase()))) {
					sValue = in.getValString(sKey);
					sValue = sValue != null ? sValue : "";
				} else {
					sValue = "<hidden password value>";
				}
				getGenericLog().debug("Adding variable " + sKey + " with value " + sValue);
			}
		}
	}

	public void setOutList(FTValList out) {
		this.valOut = out;
	}

	public AccessEngine getAccEngine() {
		return this.accEngine;
	}

	protected String cmd() {
		return param("ftcmd");
	}

	public boolean cacheDefaultAbs() {
		return this.manager.cacheDefaultAbs();
	}

	public int cacheDefaultTimeout() {
		return this.manager.cacheDefaultTimeout();
	}

	public boolean cacheNoSync() {
		return this.manager.cacheNoSync();
	}

	public boolean checkFiles() {
		return this.manager.checkFiles();
	}

	public boolean cookieVariables() {
		return false;
	}

	public boolean httpVariables() {
		return false;
	}

	public boolean alwaysUseDisk() {
		return this.manager.alwaysUseDisk();
	}

	public int cacheDefaultSize() {
		return this.manager.cacheDefaultSize();
	}

	public boolean init() {
		return init(true);
	}

	/**
	 * One-time setup; later calls return true at once. Steps run in order: session variables load,
	 * the request's managers initialise, builtin variables are set, dynamic XML tags load, the
	 * event engine starts once per JVM, and the buffering message collector starts. When the
	 * manager is not OK or the managers fail, it returns false without setting bInited, so a later
	 * call tries again. A buffering failure is only logged.
	 */
	public boolean init(boolean bDoVars) {
		if (this.bInited)
			return true;
		if (!this.manager.OK()) {
			return false;
		}

		if (!this.isShared) {
			getGenericLog().trace(FBuild.getVersion(alias()));
		}
		if (bDoVars)
			initssvariables();
		if (this.iRequestObject.initManagers(this, false) == false) {
			return false;
		}
		if (bDoVars) {
			initBuiltinVars();
		}
		xmltags.loadDynamicTags(getRoot(), getXMLLog().isDebugEnabled());
		initEventEngine();
		try {
			IBufferingManager mBuffering = new BufferingFactory().getBufferingManager();
			if (null != mBuffering) {
				mBuffering.getMessageCollector().start();
			}
		} catch (BufferingException ex) {
			getGenericLog().error("Failed to start the buffering engine, " + ex.getMessage(), ex);
		}

		this.bInited = true;
		return true;
	}

	void reinit() {
		clearError();
	}

	/**
	 * Sets null to a space, empty to an empty string, SystemAssetsRoot to the asset folder and
	 * Browser to the browser label, then clears the error so errno and errdetail start at 0.
	 */
	protected void initBuiltinVars() {
		this.variables.put("null", " ");
		this.variables.put("empty", "");
		String dir = assetDir();
		if (!ftUtil.goodString(dir))
			getGenericLog().error("Unable to find system asset root folder");
		else {
			this.variables.put("SystemAssetsRoot", dir);
		}
		this.variables.put("Browser", GetBrowserType());
		clearError();
	}

	protected ftEvent sysEvents = null;
	protected final ftSysInfo sysInfo;

	public ftSysInfo getSysInfo() {
		return this.sysInfo;
	}

	public CatalogEngine getCatEngine() {
		return this.mCatEngine;
	}

	public Map validateACL(String tableACL) {
		return this.accEngine.validateACL(tableACL);
	}

	/**
	 * Lazily creates the system events table and registers it as SystemEvents so it is destroyed
	 * with the other tables. If the first grab fails the object is destroyed and null returned,
	 * and the next call tries again; later calls re-grab the existing object.
	 */
	public ftEvent getEvent() {
		if (this.sysEvents == null) {
			this.sysEvents = new ftEvent(this);
			if (this.sysEvents.grab())
				putTable("SystemEvents", this.sysEvents);
			else {
				this.sysEvents.destroy();
				this.sysEvents = null;
			}
		} else {
			this.sysEvents.grab();
		}
		return this.sysEvents;
	}

	/**
	 * Request variable as a string; null before variables exist or for unknown names.
	 */
	public String param(String p) {
		return this.variables != null ? this.variables.getString(p) : null;
	}

	public FTVAL ftvalParam(String p) {
		return this.variables != null ? this.variables.getFTVAL(p) : null;
	}

	public byte[] binParam(String p) {
		return this.variables != null ? this.variables.getBLOB(p) : null;
	}

	public String ssparam(String p) {
		return this.ssvariables != null ? (String) this.ssvariables.get(p) : null;
	}

	/**
	 * Classifies the User-Agent header once per instance, and children inherit the cached label.
	 * The substring test runs before the prefix test, so an agent matching both gets the first
	 * label; no header or no match gives the two-space 'Unknown  Browser'.
	 */
	protected String GetBrowserType() {
		if (this.browser == null) {
			this.browser = "Unknown  Browser";
			String sAgent = this.iRequestObject.getHeader("User-Agent");
			if (ftUtil.goodString(sAgent)) {
				if (sAgent.indexOf("MSIE") != -1)
					this.browser = "MSIE";
				else if (sAgent.startsWith("Mozilla")) {
					this.browser = "Netscape";
				}
			}
		}
		return this.browser;
	}

	/**
	 * The caching client is recognised by an ft_ss cookie or, failing that, an ft_ss variable
	 * equal to 'true'.
	 */
	public final boolean clientIsSS() {
		String cookie = this.iRequestObject.cookieValue("ft_ss");
		boolean bRes = "true".equals(cookie);
		if (!bRes) {
			bRes = "true".equals(param("ft_ss"));
		}
		return bRes;
	}

	/**
	 * Only Boolean TRUE stored under that ICS object name counts.
	 */
	public final boolean clientIsCoResidentSS() {
		return Boolean.TRUE.equals(getICS().GetObj("_$$client_is_coresident_satellite_server"));
	}

	private ftCacheStatus m_oftCacheStatus = null;

	/**
	 * Records a cache status for the caching client on one instance of the parent chain: the top,
	 * or for a co-resident client the instance just below the top. A new status replaces only an
	 * unset, CACHED or INVALID one, so any other status stays. Example: chain top, child,
	 * grandchild with a co-resident client, called on grandchild: the walk ends at top with second
	 * set to child, so child records it.
	 */
	public final void setCacheStatus(ftCacheStatus satSrvCacheFlag) {
		if (clientIsSS()) {
			ftAppLogic app = this;
			ftAppLogic top = null;
			ftAppLogic second = null;
			while (true) {
				ftAppLogic parent = app.parent();
				if (parent == null)
					break;
				top = parent;
				second = app;
				app = parent;
			}

			// Covers the case with no parent, where the loop never set top.
			top = app;
			// a co-resident Satellite Server keeps the status on the level below the top
			if (clientIsCoResidentSS())
				app = second;
			else
				app = top;
			if ((app.m_oftCacheStatus == null)
					|| (app.m_oftCacheStatus == ftCacheStatus.STATUS_CACHED)
					|| (app.m_oftCacheStatus == ftCacheStatus.STATUS_INVALID))
				app.m_oftCacheStatus = satSrvCacheFlag;
		}
	}

	final ftCacheStatus grabCacheStatus() {
		return this.m_oftCacheStatus;
	}

	/**
	 * Writes the status from the instance setCacheStatus stores it on: the top normally, the one
	 * directly below the top for a co-resident client. Other instances write nothing, and a
	 * missing status is only warned about.
	 */
	final void streamCacheStatus() {
		ftCacheStatus statusToStream = null;
		boolean doIt = false;
		if (clientIsSS()) {
			if (clientIsCoResidentSS()) {
				if ((this.parent != null) && (this.parent.parent == null)) {
					statusToStream = this.m_oftCacheStatus;
					doIt = true;
				}

			} else if (this.parent == null) {
				statusToStream = this.m_oftCacheStatus;
				doIt = true;
			}

		}

		if (doIt)
			if (statusToStream == null)
				getPageCacheLog().warn("No cache status to stream to Satellite Server for this request!");
			else {
				if (getPageCacheLog().isTraceEnabled())
					getPageCacheLog().trace(
							"Streaming cache status to Satellite Server.  Status: " + statusToStream);
				writeBytes(statusToStream.toString());
			}
	}

	/**
	 * Copies typed values from input into variables, creating the map if needed; with override
	 * false, keys already present keep their value. An exception stops the copy and is logged.
	 */
	public void addInputVariables(FTValList input, boolean override) {
		if (null == this.variables)
			this.variables = new KeyLengthOrderedMap();
		try {
			Iterator iterator = input.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry oEntry = (Map.Entry) iterator.next();
				String sKey = (String) oEntry.getKey();
				if ((override) || (!this.variables.containsKey(sKey))) {
					this.variables.putFTVal(sKey, (FTVAL) oEntry.getValue());
				}
			}
		} catch (Exception exception) {
			getGenericLog().error("Exception adding input variables", exception);
		}
	}

	/**
	 * Debug-only dump of request and session variables. Unless passwords are shown, names
	 * containing password, PASSWORD, passwd or pwd, or listed as password names, are masked;
	 * request values with no string form show a binary placeholder.
	 */
	public void logInput() {
		if (getGenericLog().isDebugEnabled()) {
			StringBuilder bf = new StringBuilder();
			boolean bShowPasswords = !isSuppressPasswords();
			Collection passwordNames = getPasswordNames();
			bf.append("Logging variables for ").append(alias());
			Enumeration keys = this.variables.keys();
			String name;
			while (keys.hasMoreElements()) {
				name = (String) keys.nextElement();
				String value;
				if ((bShowPasswords)
						|| ((name.indexOf("password") <= -1) && (name.indexOf("PASSWORD") <= -1)
								&& (name.indexOf("passwd") <= -1) && (name.indexOf("pwd") <= -1) && (!passwordNames
								.contains(name.toLowerCase())))) {
					value = this.variables.getString(name);
					value = value != null ? value : "<hidden binary value>";
				} else {
					value = "<hidden password value>";
				}
				bf.append("\nkey:").append(name).append(" value:").append(value);
			}
			bf.append("\nLogging session variables for ").append(alias());
			Enumeration sessionKeys = this.ssvariables.keys();
			while (sessionKeys.hasMoreElements()) {
				name = (String) sessionKeys.nextElement();
				String val;
				if ((bShowPasswords)
						|| ((name.indexOf("password") <= -1) && (name.indexOf("PASSWORD") <= -1)
								&& (name.indexOf("passwd") <= -1) && (name.indexOf("pwd") <= -1) && (!passwordNames
								.contains(name.toLowerCase())))) {
					val = (String) this.ssvariables.get(name);
				} else {
					val = "<hidden password value>";
				}
				bf.append("\nkey:").append(name).append(" value:").append(val);
			}
			getGenericLog().debug(bf);
		}
	}

	/**
	 * Ends the request. Lists are always flushed; a root also closes the manager's connections,
	 * destroys every cached table, drops both variable maps and releases system info and the
	 * access engine. Children skip all of this except the list flush.
	 */
	public void closeConnections() {
		flushQueries();
		if (!this.isShared) {
			this.manager.closeConnections();
			try {
				Iterator iterator = this.tables.values().iterator();
				while (iterator.hasNext()) {
					ftDBTable dbt = (ftDBTable) iterator.next();

					dbt.destroy();
				}
			} catch (Exception exception) {
				getDBLog().error("Exception on cleanup of table objects", exception);
			}
			this.variables = null;
			this.ssvariables = null;
			this.sysInfo.destroy();
			this.accEngine.Release();
		}
	}

	public final IDBConn getDataConn() {
		return this.manager.getDataConn();
	}

	/**
	 * Resolves spec against the document base of the table's catalog before reading.
	 */
	public String readFile(ftDBTable table, String spec) {
		spec = ftUtil.fileName(this.sysInfo.getDocBase(table.getName()), spec);

		return ftUtil.readFile(spec);
	}

	public boolean writeFile(ftDBTable table, String spec, String bits) {
		try {
			spec = ftUtil.fileName(this.sysInfo.getDocBase(table.getName()), spec);

			return ftUtil.writeFile(spec, bits);
		} catch (Exception e) {
		}
		return false;
	}

	public String webhostURL() {
		if (this.m_sHostUrl == null) {
			try {
				String host = getProperty("cs.HTTP_HOST");
				if (ftUtil.emptyString(host)) {
					host = param("HTTP_HOST");
				}
				if (ftUtil.emptyString(host)) {
					host = this.iRequestObject.getHeader("Host");
				}
				if (!ftUtil.goodString(host)) {
					host = ftAppLogic.host;
				}
				String http = getProperty("cs.HTTP_PROTOCOL");
				if (ftUtil.emptyString(http)) {
					String https = param("HTTPS");
					if (!ftUtil.goodString(https)) {
						http = this.iRequestObject.getScheme();
					} else if ("on".equalsIgnoreCase(https))
						http = "https";
					else {
						http = "http";
					}

				}

				this.m_sHostUrl = (http + "://" + host);
			} catch (Exception exception) {
				getGenericLog().error("Exception generating the web root", exception);
			}

		}

		return this.m_sHostUrl;
	}

	/**
	 * Parses a column value as parameter text and adds it to variables, overriding same names.
	 */
	protected boolean seedFrom(IDBResult rs, String col) {
		String s1 = rs.GetColumnValueString(col);
		if (ftUtil.goodString(s1)) {
			return seedParams(s1.trim());
		}

		return false;
	}

	protected boolean seedToList(IDBResult rs, String col, FTValList vList) {
		String s1 = rs.GetColumnValueString(col);
		if (ftUtil.goodString(s1)) {
			ftUtil.seedTo(s1.trim(), vList, false);
			return true;
		}

		return false;
	}

	/**
	 * Returns false when the text yields no entries; otherwise parsed entries replace variables of
	 * the same name.
	 */
	public boolean seedParams(String inputParam) {
		FTValList ivl = new FTValList();
		ftUtil.seedTo(inputParam, ivl, false);

		if (ivl.count() < 1) {
			return false;
		}
		addInputVariables(ivl, true);
		return true;
	}

	public void seedToValList(FTValList vSrc, FTValList vDest) {
		Enumeration keys = vSrc.keys();
		while ((keys != null) && (keys.hasMoreElements())) {
			String name = (String) keys.nextElement();
			vDest.setVal(name, vSrc.getVal(name));
		}
	}

	/**
	 * Copies all variables into ivl as strings. The loop reads an element before testing
	 * hasMoreElements, so an empty map throws NoSuchElementException, which is caught to end the
	 * loop.
	 */
	public void seedParamsToList(FTValList ivl) {
		if (null != this.variables) {
			Enumeration keys = this.variables.keys();
			do {
				if (keys == null)
					break;
				String val;
				try {
					String name = (String) keys.nextElement();
					val = this.variables.getString(name);
					ivl.setValString(name, val);
				} catch (NoSuchElementException e) {
					break;
				}
			} while (keys.hasMoreElements());
		}
	}

	/**
	 * Joins variables with a non-empty name and value as name=value pairs separated by &, without
	 * URL-encoding; a=1 and b=2 give 'a=1&b=2' in the map's order. As in seedParamsToList, the
	 * exception from an empty enumeration ends the loop.
	 */
	public String seedParamsToString() {
		String name;
		Enumeration keys = this.variables.keys();
		FStringBuffer param = new FStringBuffer();
		while (keys != null) {
			try {
				name = (String) keys.nextElement();
				String val = (String) this.variables.get(name);
				if ((ftUtil.goodString(name)) && (ftUtil.goodString(val))) {
					if (param.length() > 0) {
						param.append("&");
					}

					param.append(name);
					param.append("=");
					param.append(val);
				}
			} catch (NoSuchElementException e) {
				break;
			}
			if (keys.hasMoreElements())
				continue;
			break;
		}

		return param.toString();
	}

	/**
	 * Instantiates a Seed by class name through its no-argument constructor; each failure kind
	 * maps to its own error code and gives null.
	 */
	public Seed getSeed(String classname) {
		try {
			Class c = Class.forName(classname);
			return (Seed) c.newInstance();
		} catch (InstantiationException ie) {
			setError(ftErrors.noInstance);
		} catch (IllegalAccessException ia) {
			setError(ftErrors.noAccess);
		} catch (ClassNotFoundException cf) {
			setError(ftErrors.classNotFound);
		} catch (ClassCastException ce) {
			setError(ftErrors.classCast);
		} catch (NoClassDefFoundError err) {
			setError(ftErrors.classNotFound);
		} catch (Exception ex) {
			setError(ftErrors.exceptionerr);
		} catch (Error err) {
			setError(ftErrors.unknownerror);
		}
		return null;
	}

	/**
	 * Returns the error code set by getSeed when the class can't be made, otherwise the seed run's
	 * result code.
	 */
	public final int runJavaSeed(String classname, FTValList ivl, FTValList ovl, StringBuffer bf) {
		Seed seed = getSeed(classname);
		if (seed == null) {
			return getError();
		}

		return runJavaSeed(seed, ivl, ovl, bf);
	}

	/**
	 * Adds the ICS object to the input list under _ICS when one is available, runs the seed and
	 * appends its returned text to bf. Returns 0, or exceptionerr for any exception or error
	 * thrown by the seed.
	 */
	private final int runJavaSeed(Seed callback, FTValList ivl, FTValList ovl, StringBuffer bf) {
		try {
			try {
				ICS oICS;
				if ((oICS = getICS()) != null)
					ivl.setVal("_ICS", FTVAL.UNKNOWN, oICS);
			} catch (Exception exception) {
			}
			String s = callback.Execute(ivl, ovl);
			if ((s != null) && (bf != null))
				bf.append(s);
		} catch (Exception e) {
			return ftErrors.exceptionerr;
		} catch (Error err) {
			return ftErrors.exceptionerr;
		}
		return 0;
	}

	/**
	 * Asset root as a path ending in '/': the SystemAssets document base, else the assetDir
	 * variable, else a fixed default. Backslashes become slashes, so 'C:\cs' gives 'C:/cs/'. Null
	 * only after an exception.
	 */
	protected final String assetDir() {
		String result = null;
		try {
			result = this.sysInfo.getDocBase("SystemAssets");
			if (!ftUtil.goodString(result)) {
				result = param("assetDir");
				if (!ftUtil.goodString(result))
					result = "/aldeno_cs";
			}
			if (ftUtil.goodString(result)) {
				result = result.replace('\\', '/');
				if (result.charAt(result.length() - 1) != '/')
					result = result + '/';
			}
		} catch (Exception exception) {
			getDBLog().error("Exception getting document root", exception);
		}
		return result;
	}

	/**
	 * Type 1 writes a request variable; any other type writes a session variable.
	 */
	public void newVariableValue(String key, String value, int type) {
		if (type == 1)
			addNewVariable(key, value);
		else
			setSV(key, value);
	}

	/**
	 * Null values are ignored and the key is trimmed; variables must already exist.
	 */
	public void addNewVariable(String key, String value) {
		if (value == null) {
			return;
		}
		this.variables.put(key.trim(), value);
	}

	public void addNewVariable(String key, Integer value) {
		if (value == null) {
			return;
		}
		this.variables.put(key.trim(), value);
	}

	public final Object getObject(String sName) {
		Object result = null;
		try {
			List oList;
			if ((oList = (List) this.m_mObject.get(sName)) != null)
				result = oList.get(0);
		} catch (Exception exception) {
			log_generic.error("Exception getting object " + sName + " from the object pool", exception);
			setError(ftErrors.exceptionerr);
		}
		return result;
	}

	/**
	 * Removes and returns the top object; the name disappears once its stack is empty. Push A then
	 * B: pops give B, then A, then null.
	 */
	public final Object popObject(String sName) {
		Object result = null;
		try {
			List oList;
			if ((oList = (List) this.m_mObject.get(sName)) != null) {
				result = oList.remove(0);
				if (oList.isEmpty())
					this.m_mObject.remove(sName);
			}
		} catch (Exception exception) {
			log_generic.error("Exception popping object " + sName + " from the object pool", exception);
			setError(ftErrors.exceptionerr);
		}
		return result;
	}

	public final Collection getObjects() {
		return this.m_mObject.keySet();
	}

	/**
	 * Pushes onto the front of the named stack, creating it on first use; null objects are refused
	 * with badparams.
	 */
	public final boolean pushObject(String sName, Object oObject) {
		boolean result = true;
		try {
			if (oObject == null) {
				setError(ftErrors.badparams);
				result = false;
			} else {
				List oList;
				if ((oList = (List) this.m_mObject.get(sName)) != null)
					oList.add(0, oObject);
				else {
					oList = new LinkedList();
					oList.add(oObject);
					this.m_mObject.put(sName, oList);
				}
			}
		} catch (Exception exception) {
			log_generic.error("Exception pushing object " + sName + " onto the object pool", exception);
			setError(ftErrors.exceptionerr);
			result = false;
		}
		return result;
	}

	/**
	 * Replaces the whole stack for key with just value; a null value removes the key.
	 */
	public boolean addObject(String key, Object value) {
		boolean result = true;
		try {
			if (value == null) {
				this.m_mObject.remove(key);
			} else {
				List oList = new LinkedList();
				oList.add(value);
				this.m_mObject.put(key, oList);
			}
		} catch (Exception exception) {
			log_generic.error("Exception setting object " + key + " onto the object pool", exception);
			setError(ftErrors.exceptionerr);
			result = false;
		}
		return result;
	}

	public void addNewFTVAL(String key, FTVAL val) {
		if (val == null) {
			return;
		}
		this.variables.putFTVal(key, val);
	}

	public final void setSV(String name, String value) {
		setSV(name, value, true);
	}

	/**
	 * Ignores an empty trimmed name or value, and a value equal to the current one. With container
	 * sessions it writes the container session when one exists and, if bReload, makes sure the
	 * cached map is loaded and updates it; otherwise only the cached map changes.
	 */
	private final void setSV(String name, String value, boolean bReload) {
		try {
			name = name.trim();
			if (!ftUtil.goodString(name)) {
				getSessionLog().warn("An attempt was made to set a session variable with an invalid name.");

				return;
			}

			if (!ftUtil.goodString(value)) {
				getSessionLog().warn(
						"An attempt was made to set the session variable '" + name + "' to an invalid value.");

				return;
			}

			if (value.equals(ssparam(name))) {
				return;
			}

			if (systemSession()) {
				if (this.iRequestObject.getSession(false))
					this.iRequestObject.setSessionAttribute(name, value);
				else {
					getSessionLog().debug("No session available for " + this.appName);
				}
				if (bReload) {
					initssvariables();
					this.ssvariables.put(name, value);
				}
			} else {
				getSessionLog().debug("Not saving session for " + name);
				this.ssvariables.put(name, value);
			}
		} catch (Exception exception) {
			getSessionLog().error("Exception setting session variable " + name, exception);
		}
	}

	/**
	 * Kind 1 removes a request variable; any other kind removes a session variable.
	 */
	public final void killAVariable(String key, int kind) {
		if (kind == 1)
			nukeVariable(key);
		else
			killSV(key);
	}

	public final void nukeVariable(String key) {
		this.variables.remove(key);
	}

	/**
	 * With container sessions the attribute is removed from the session and from the cached map,
	 * loading the map first if needed; otherwise only the cached map changes.
	 */
	public final void killSV(String name) {
		try {
			if (systemSession()) {
				this.iRequestObject.removeSessionAttribute(name);
				getSessionLog().debug("Remove session variable " + name + " and saving session for " + alias());

				initssvariables();
				this.ssvariables.remove(name);
			} else {
				getSessionLog().debug("Remove session variable " + name + " and not saving session for " + alias());

				this.ssvariables.remove(name);
			}
		} catch (Exception exception) {
			getSessionLog().error("Exception removing session variable " + name, exception);
		}
	}

	public final int getError() {
		return this.mError.getError();
	}

	public final ftErrors getComplexError() {
		return this.mError;
	}

	/**
	 * Zero clears the error; any other code replaces it, and negative codes also log a stack trace
	 * when errno debug is on.
	 */
	public void setError(int error) {
		if (error == 0) {
			clearError();
		} else {
			if ((error < 0) && (log_errno.isDebugEnabled())) {
				log_errno.debug("Setting errno to " + error, new Exception());
			}

			setComplexError(new ftErrors(error));
		}
	}

	/**
	 * Clears the old error first so its numbered details are removed, then publishes errno,
	 * errdetail (the reason) and errdetail1 to errdetailN for N details; an error with two details
	 * sets errdetail1 and errdetail2.
	 */
	public void setComplexError(ftErrors e) {
		clearError();
		this.mError = e;
		addNewVariable("errno", new Integer(getError()));
		addNewVariable("errdetail", new Integer(e.getReason()));
		for (int i = 1; i <= e.details(); ++i) {
			addNewVariable("errdetail" + Integer.toString(i), e.detail(i - 1));
		}
	}

	/**
	 * Same publication from an exception, also keeping its code, reason and details as the current
	 * error.
	 */
	public void setComplexError(ftErrorsException e) {
		clearError();
		String[] edetails = new String[e.details()];
		addNewVariable("errno", new Integer(e.getError()));
		addNewVariable("errdetail", new Integer(e.getReason()));
		for (int i = 1; i <= e.details(); ++i) {
			addNewVariable("errdetail" + Integer.toString(i), e.detail(i - 1));
			edetails[(i - 1)] = e.detail(i - 1);
		}
		this.mError = new ftErrors(e.getError(), e.getReason(), edetails);
	}

	/**
	 * Removes errdetail1..N for the current error's detail count, resets errno and errdetail to
	 * the string 0 and marks no error; variables must exist.
	 */
	public final void clearError() {
		for (int i = 1; i <= this.mError.details(); ++i) {
			this.variables.remove("errdetail" + Integer.toString(i));
		}
		addNewVariable("errno", "0");
		addNewVariable("errdetail", "0");
		this.mError = ftErrors.NOERROR;
	}

	/**
	 * Wraps the collected results in a page template; results stay unchanged when wrapping is off,
	 * fails or the template has no placeholder.
	 */
	public final void wrapperPage(String sForm) {
		Object[] aoArg = { this.results.toString() };
		String sText;
		if ((sText = wrapperPage(sForm, aoArg)) != null)
			this.results = new StringBuffer(sText);
	}

	/**
	 * Only when cs.wrapper is 'true', reads the template from the web host under the asset folder
	 * and formats it with MessageFormat, the results being argument {0}. If the formatted text
	 * equals the template although arguments were given, the template had no placeholder and null
	 * is returned. Exceptions are logged and give null.
	 */
	private final String wrapperPage(String sForm, Object[] aoArg) {
		String result = null;
		try {
			if (ftUtil.goodString(sForm)) {
				if ("true".equals(getProperty("cs.wrapper"))) {
					String sFile = ftUtil.safeString(assetDir()) + sForm;

					getGenericLog().debug("About to read wrapper page " + webhostURL() + sFile);
					String sFormat = ftUtil.readURL(webhostURL(), sFile);
					if (ftUtil.goodString(sFormat)) {
						MessageFormat oMessageFormat = new MessageFormat(sFormat);
						if ((result = oMessageFormat.format(aoArg)).equals(sFormat)) {
							if (aoArg.length > 0)
								result = null;
						}
					}
				} else {
					getGenericLog().debug("The HTML wrapper page has been disabled");
				}
			}
		} catch (Exception exception) {
			getGenericLog().error("Exception in doing page composition of " + sForm, exception);
		}
		return result;
	}

	/**
	 * Accepts the session username unless it is missing, or unless this is a root instance, the
	 * user is the default reader and secure mode is on for this application. Rejection throws
	 * instead of returning false.
	 */
	private final boolean validUser() throws Exception {
		boolean bRes = true;
		try {
			String curUser = (String) this.ssvariables.get("username");
			if (!ftUtil.goodString(curUser))
				bRes = false;
			else if (!this.isShared) {
				if ("DefaultReader".equals(curUser))
					bRes = !secured("DefaultReader", "SomeReader");
			}
		} catch (Exception exception) {
			getSessionLog().error("Exception reading session", exception);
			bRes = false;
		}

		getSessionLog().debug("Valid user status is " + bRes);
		if (!bRes)
			throw new Exception("Unknown  username/password.");
		return bRes;
	}

	/**
	 * Decides who the request runs as. A new login needs both authusername and authpassword.
	 * Without container sessions or a new login, the current session user is only validated. A new
	 * login is skipped when that user is already logged in, otherwise tried through the access
	 * engine. Without one, a stored currentUserPassword, or with singlesignon on a validator class
	 * or the access engine's check, keeps the current user. Everything else falls back to the
	 * default reader, which a root then validates.
	 */
	public boolean checkLogin() throws Exception {
		boolean newlogin = false;
		String user = param("authusername");
		String password = "";
		if (ftUtil.goodString(user)) {
			password = param("authpassword");
			if (ftUtil.goodString(password))
				newlogin = true;
		} else {
			user = "";
		}
		if ((!systemSession()) && (!newlogin)) {
			return validUser();
		}
		String curUserID = (String) this.ssvariables.get("currentUser");
		String curUser = (String) this.ssvariables.get("username");
		if (newlogin) {
			try {
				if ((ftUtil.goodString(curUserID)) && (user.equals(curUser))) {
					getSessionLog().debug("User " + user + " is already logged in");

					return validUser();
				}
				int result = -2;
				try {
					getSessionLog().debug("Trying to login user " + user);
					if (!secured(user, password))
						result = this.accEngine.doLogin(user, password, false);
				} catch (Exception exception) {
					getSessionLog().debug("Exception on login of user " + user, exception);
				}

				if (result == AccessEngine.loggedin) {
					getSessionLog().debug("logged in user " + user);

					return validUser();
				}

			} catch (Exception exception) {
				getSessionLog().debug("Exception reading session to get the user", exception);
			}

		} else {
			if (ftUtil.goodString((String) this.ssvariables.get("currentUserPassword"))) {
				getSessionLog().debug("accepting explicit user log in " + curUser);

				return validUser();
			}

			if ("true".equals(getProperty("singlesignon"))) {
				String SSOValidator = getProperty("cs.ssovalidator");
				boolean ssovalidation = false;
				if (ftUtil.goodString(SSOValidator)) {
					ssovalidation = true;
					if (validateSSOUser(SSOValidator)) {
						curUserID = (String) this.ssvariables.get("currentUser");
						curUser = (String) this.ssvariables.get("username");
						getSessionLog().debug("CAS single sign on verified for " + curUser);
						getSessionLog().debug("CAS single sign on verified for " + curUserID);
						return validUser();
					}
				}
				// The access engine check runs only when no validator class is configured; a
				// validator that rejects the user falls straight to the default login.
				if ((!ssovalidation) && (this.accEngine.verifyLogin(curUser, curUserID))) {
					getSessionLog().debug("single sign on verified for " + curUser);

					return validUser();
				}

				getSessionLog().debug("single sign on user changed from " + curUser);
			}
		}

		getSessionLog().debug("Fallback to default login user DefaultReader");

		this.accEngine.doLogin("DefaultReader", "SomeReader", false);
		getSessionLog().debug("New login user " + this.ssvariables.get("username"));

		if (!this.isShared) {
			return validUser();
		}

		return true;
	}

	/**
	 * Loads the validator class by name, lets it fill username and currentUser into an output map
	 * and copies them into session variables. Returns false when the class is missing, can't be
	 * made or rejects the login; other runtime exceptions, such as a class that is not a
	 * SingleSignOn, reach the caller.
	 */
	private boolean validateSSOUser(String SSOValidator) {
		Class c;
		getSessionLog().debug("single sign on verified using CASValidator " + SSOValidator);
		try {
			c = Class.forName(SSOValidator);

			SingleSignOn obj = (SingleSignOn) c.newInstance();
			HashMap ftin = new HashMap();
			HashMap ftout = new HashMap();
			if (!obj.validateLogin(ftin, ftout))
				return false;
			setSV("username", (String) ftout.get("username"));
			setSV("currentUser", (String) ftout.get("currentUser"));
			return true;
		} catch (ClassNotFoundException e) {
			getSessionLog().error("Could not find the class in validateCASUser()" + SSOValidator + e);
			return false;
		} catch (InstantiationException e) {
			getSessionLog().error("Could not Instantiate the class in validateCASUser()" + SSOValidator + e);
			return false;
		} catch (IllegalAccessException e) {
			getSessionLog().error("Could not Access the class in validateCASUser()" + SSOValidator + e);
			return false;
		}
	}

	/**
	 * Loads session variables only when none are loaded: with container sessions each attribute's
	 * string form is copied, skipping failures; otherwise a default reader identity is filled in.
	 */
	private final void initssvariables() {
		if (this.ssvariables == null)
			try {
				this.ssvariables = new KeyLengthOrderedMap();
				if (systemSession()) {
					Enumeration enumeration = this.iRequestObject.getSessionAttributeNames();
					while (enumeration.hasMoreElements()) {
						String sName = (String) enumeration.nextElement();
						try {
							this.ssvariables.put(sName, this.iRequestObject.getSessionAttribute(sName).toString());
						} catch (Exception exception) {
							getSessionLog().debug(
									"Exception converting session variable " + sName + " to a string", exception);
						}
					}
				} else {
					getSessionLog().debug("Initializing session variables with sessions turned off");

					this.ssvariables.put("username", "DefaultReader");
					this.ssvariables.put("currentACL", "Browser");
					this.ssvariables.put("currentUser", "2");
				}
			} catch (Exception exception) {
				getSessionLog().error("Exception loading session variables", exception);
			}
	}

	/**
	 * Discards and reloads the session map from the container. A child also gives the new map to
	 * its direct parent, whose reference would otherwise still point at the old map.
	 */
	public final void reloadSS() {
		if (systemSession()) {
			getSessionLog().debug("Reloading session variables");
			this.ssvariables = null;
			initssvariables();
			if (this.isShared)
				this.parent.ssvariables = this.ssvariables;
		} else {
			getSessionLog().debug("No session, not reloading session variables");
		}
	}

	/**
	 * Disk root for the whole JVM, set by the first root instance and used to load dynamic XML
	 * tags.
	 */
	static String rootpath = null;
	private static final Integer initlock = new Integer(0);

	public static String getRoot() {
		return rootpath;
	}

	/**
	 * Runs once per JVM under initlock: stores the local host name, left null when it can't be
	 * resolved, and the request's disk root.
	 */
	private final void initPropertyRoot() {
		synchronized (initlock) {
			if (rootpath != null) {
				return;
			}
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException localUnknownHostException) {
			}
			rootpath = this.iRequestObject.getDiskRoot();
		}
	}

	/**
	 * Creates the catalog engine if this instance has none yet.
	 */
	public ftDBTable getSysTable(String name) {
		if (this.mCatEngine == null) {
			this.mCatEngine = new CatalogEngine(this, this.accEngine);
		}

		return this.mCatEngine.getSysTable(name);
	}

	protected final void destroyTheSession() {
		this.iRequestObject.DestroySession();
		getSessionLog().debug("Destroying a session");
	}

	public final String cgipath() {
		String result;
		try {
			result = this.manager.cgipath();
		} catch (Exception exception) {
			getGenericLog().error("Exception getting the cgi path property", exception);
			result = "/";
		}
		return result;
	}

	/**
	 * Starts the event engine once per JVM, and only once the system events table can be grabbed;
	 * the flag is checked again inside the lock so two requests starting together don't both start
	 * it.
	 */
	void initEventEngine() {
		if (!s_bEventEngine)
			synchronized (s_nEngineLock) {
				if ((!s_bEventEngine) && (null != getEvent())) {
					IFEventEngine ee = this.iRequestObject.CreateEventEngine(this);
					ee.StartEventEngine();
					s_bEventEngine = true;
				}
			}
	}

	protected boolean mbIOError = false;
	static final String _sKey = "pagename=";
	static final int _lKey = "pagename=".length();
	/**
	 * Manager type codes accepted by runManager.
	 */
	public static final int iTreemanager = 1;
	public static final int iCatalogmanager = 2;
	public static final int iContentserver = 3;
	public static final int iBlobServer = 4;

	public final boolean ioError() {
		return this.mbIOError;
	}

	/**
	 * Marks an I/O error on this instance and every ancestor, so the root sees it too.
	 */
	public final void setIOError() {
		ftAppLogic oftAppLogic = this;
		while (oftAppLogic != null) {
			oftAppLogic.mbIOError = true;

			oftAppLogic = oftAppLogic.parent();
		}
	}

	/**
	 * Secure mode is the secure.<alias> property set to 'true'; the result is true only in secure
	 * mode and only for the default reader's credentials.
	 */
	protected boolean secured(String user, String pword) {
		String who = alias();
		String prop = "secure." + who;
		String value = getProperty(prop);
		boolean b = "true".equals(value);
		getSessionLog().debug(who + " has secure mode " + (b ? "on" : " off"));
		if (b) {
			b = "DefaultReader".equals(user) && "SomeReader".equals(pword);
		}
		getSessionLog().debug(who + " is " + (b ? "secured" : " not secured"));
		return b;
	}

	protected static final String urlIndirect = "@url";

	/**
	 * Runs a manager and, on success, merges its output values into variables, overriding same
	 * names.
	 */
	public final boolean runManager(int type) throws Exception {
		FTValList vManagerOut = new FTValList();
		boolean b;
		if (b = runManager(type, vManagerOut, false, null, null)) {
			addInputVariables(vManagerOut, true);
		}
		return b;
	}

	/**
	 * Runs a child manager against this request: code 1 tree, 2 catalog, 4 blob server; 3 sets
	 * notsupported and returns false, other codes throw. The child writes into out, optionally to
	 * the given writer or stream, and receives the request and tables; afterwards its error
	 * becomes this one's and everything is handed back. Returns true only when execute completed.
	 */
	protected boolean runManager(int type, FTValList out, boolean bForce, Writer oWriter, OutputStream oOutputStream)
			throws Exception {
		boolean result = false;
		ftAppLogic oftAppLogic = null;

		switch (type) {
		case 1:
			oftAppLogic = new TreeManager(this);
			break;
		case 2:
			oftAppLogic = new CatalogManager(this);
			break;
		case 3:
			setError(ftErrors.notsupported);
			break;
		case 4:
			oftAppLogic = new BlobServer(this);
			break;
		default:
			throw new Exception("Unknown manager type!");
		}
		if (oftAppLogic != null) {
			FTValList saveout = getValOut();
			setOutList(out);
			oftAppLogic.setOutList(out);

			// The request object and cached tables point at the child while it runs; the calls at
			// the end point them back here.
			oftAppLogic.iRequestObject.Share(oftAppLogic);
			oftAppLogic.share(oftAppLogic);
			try {
				if ((oWriter != null) || (oOutputStream != null)) {
					this.iRequestObject.pushOutputStream(oWriter, oOutputStream);
				}
				oftAppLogic.execute();
				setComplexError(oftAppLogic.getComplexError());
				result = true;
			} catch (Exception exception) {
				getGenericLog().error("Exception running manager", exception);
				setComplexError(oftAppLogic.getComplexError());
			}
			// The child shares this request object, so popping through it undoes the push made
			// through this one.
			if ((oWriter != null) || (oOutputStream != null)) {
				oftAppLogic.iRequestObject.popOutputStream();
			}
			setOutList(saveout);

			this.iRequestObject.Share(this);
			oftAppLogic.share(this);
		}
		return result;
	}

	/**
	 * Returns false with a warning when the request refuses the cookie.
	 */
	public final boolean setCookie(String name, String value, int timeout, String url, String domain, boolean bSecure) {
		boolean result = this.iRequestObject.setCookie(name, value, timeout, url, domain, bSecure);
		if (!result) {
			getGenericLog().warn("Attempt to set cookie " + name + " after data streamed");
		}
		return result;
	}

	/**
	 * Adds iValue to an existing counter, e.g. 5 plus 3 stores 8; unknown counters set badcounter
	 * and give false.
	 */
	public final boolean incrementCounter(String sKey, Integer iValue) {
		Integer oInteger;
		boolean result;
		if ((oInteger = getCounter(sKey)) != null)
			result = setCounter(sKey, new Integer(oInteger.intValue() + iValue.intValue()));
		else {
			getGenericLog().debug("Attempt to increment a counter " + sKey + " which does not exist");

			setError(ftErrors.badcounter);
			result = false;
		}
		return result;
	}

	/**
	 * Non-numeric text such as 'x' fails parsing and sets badcounter.
	 */
	public final boolean incrementCounter(String sKey, String sValue) {
		boolean result;
		try {
			result = incrementCounter(sKey, Integer.valueOf(sValue));
		} catch (Exception exception) {
			getGenericLog().debug("Exception on attempt to increment counter " + sKey, exception);

			setError(ftErrors.badcounter);
			result = false;
		}
		return result;
	}

	public void removeCounter(String name) {
		this.m_mCounter.remove(name);
	}

	/**
	 * Empty or null keys set badcounter and store nothing.
	 */
	public final boolean setCounter(String sKey, Integer iValue) {
		boolean result = true;
		if (ftUtil.emptyString(sKey)) {
			setError(ftErrors.badcounter);
			result = false;
		} else {
			this.m_mCounter.put(sKey, iValue);
		}
		return result;
	}

	public final boolean setCounter(String sKey, String sValue) {
		boolean result;
		try {
			result = setCounter(sKey, Integer.valueOf(sValue));
		} catch (Exception exception) {
			getGenericLog().debug("Exception on attempt to set counter " + sKey, exception);

			setError(ftErrors.badcounter);
			result = false;
		}
		return result;
	}

	public final Integer getCounter(String sName) {
		return (Integer) this.m_mCounter.get(sName);
	}

	public final Collection getCounters() {
		return this.m_mCounter.keySet();
	}

	/**
	 * Expands $(ref) references in place, innermost first, using a stack of open positions, so
	 * inner results can build outer names. With b=1, '$(Variables.a$(Variables.b))' becomes
	 * '$(Variables.a1)' and then a1's value. Unresolved references stay and set badparams, as does
	 * a ')' with no open '$('; a lone '$' or '(' is skipped. Returns whether anything was
	 * replaced.
	 */
	public final boolean doNewReplace(FStringBuffer buffer) {
		boolean result = false;
		Stack oStack = new Stack();
		int offset1 = 0;
		int offset2;
		while ((offset2 = buffer.indexOfAny("$()", offset1)) >= 0)
			if (buffer.indexOf("$(", offset2) == offset2) {
				oStack.push(new Integer(offset2));
				offset1 = offset2 + "$(".length();
			} else if (buffer.indexOf(")", offset2) == offset2)
				if (!oStack.empty()) {
					offset1 = ((Integer) oStack.pop()).intValue();

					// The tag is the text between '$(' and ')'; offset2 then moves past the ')'.
					String sTag = buffer.substring(offset1 + "$(".length(), offset2);

					offset2 += ")".length();

					String sValue;
					if ((sValue = getReference(sTag)) != null) {
						buffer.replaceSegment(offset1, offset2 - offset1, sValue);
						// Scanning resumes right after the inserted value, so a value containing
						// '$(' is not expanded again.
						offset1 += sValue.length();
						result = true;
					} else {
						getGenericLog().debug("Invalid variable reference " + sTag);

						setError(ftErrors.badparams);
						offset1 = offset2;
					}
				} else {
					getGenericLog().debug(
							"Variable reference suffix does not match a prefix " + buffer.toString());

					setError(ftErrors.badparams);
					offset1 = offset2 + ")".length();
				}
			else {
				offset1 = offset2 + 1;
			}

		return result;
	}

	/**
	 * Splits 'list.column' at the first dot; null when there is no list name, the list is unknown
	 * or the column has no value.
	 */
	private final String getQueryCol(String sValue) {
		String result = null;
		int index;
		if ((index = sValue.indexOf('.')) > 0) {
			String sName = sValue.substring(0, index);
			try {
				IList oIList;
				if ((oIList = getList(sName)) != null) {
					sName = sValue.substring(index + 1);

					result = getQueryCol(oIList, sName);
				}
			} catch (Exception exception) {
				getGenericLog().error("Exception trying to get query column " + sValue, exception);
			}
		}
		return result;
	}

	protected String getQueryCol(IList qry, String col) {
		try {
			if (col.equals("#numRows"))
				return Integer.toString(qry.hasData() ? qry.numRows() : 0);
			if (col.equals("#curRow"))
				return Integer.toString(qry.currentRow());
			if (col.equals("#numCols"))
				return Integer.toString(qry.numColumns());
			if (col.equals("#moreRows"))
				return qry.atEnd() ? "false" : "true";
			if (qry.hasData()) {
				if (col.startsWith("@url")) {
					return qry.getFileString(col.substring("@".length()));
				}
				return qry.getValue(col);
			}
		} catch (Exception exception) {
			getGenericLog().error("Exception getting query column " + col, exception);
		}

		getGenericLog().debug("Unable to get column " + col + " from query " + qry.getName());
		return null;
	}

	/**
	 * Resolves one reference for doNewReplace by prefix: request variable, session variable,
	 * counter, CS builtin, or 'list.column' for any other dotted name. Unknown or undotted tags
	 * give null.
	 */
	public final String getReference(String sTag) {
		String result = null;
		if (sTag.startsWith("Variables."))
			result = param(sTag.substring("Variables.".length()));
		else if (sTag.startsWith("SessionVariables."))
			result = ssparam(sTag.substring("SessionVariables.".length()));
		else if (sTag.startsWith("Counters.")) {
			Integer oInteger;
			if ((oInteger = getCounter(sTag.substring("Counters.".length()))) != null)
				result = oInteger.toString();
		} else if (sTag.startsWith("CS."))
			result = getBuiltIn(sTag);
		else if (sTag.indexOf('.') > 0) {
			result = getQueryCol(sTag);
		}
		return result;
	}

	/**
	 * Splits a builtin at the dot after 'CS.': 'CS.Header.Accept' gives name CS.Header and data
	 * Accept, while 'CS.HTTPS' has no data.
	 */
	protected final String getBuiltIn(String sValue) {
		String result = null;
		if (sValue.startsWith("CS.")) {
			String sName;
			String sData = null;
			int index;
			if ((index = sValue.indexOf('.', "CS.".length())) > 0) {
				sName = sValue.substring(0, index);
				sData = sValue.substring(index + 1);
			} else {
				sName = sValue;
			}
			result = getBuiltIn(sName, sData);
		}
		return result;
	}

	/**
	 * Maps the builtin name to its code and returns the matching request, property or system
	 * value. CS.Property gives an empty string for a missing property, CS.HTTPS gives on or off,
	 * and unknown names give null.
	 */
	protected String getBuiltIn(String sName, String sData) {
		String result = null;
		Integer oInteger;
		if ((oInteger = (Integer) m_mBuiltIn.get(sName)) != null)
			switch (oInteger.intValue()) {
			case 1:
				result = GetBrowserType();

				break;
			case 2:
				result = this.sysInfo.getDocBase(sData);

				break;
			case 3:
				result = "";

				break;
			case 4:
				result = this.iRequestObject.getHeader(sData);

				break;
			case 5:
				result = "https".equalsIgnoreCase(this.iRequestObject.getScheme()) ? "on" : "off";

				break;
			case 6:
				result = this.iRequestObject.getPathInfo();

				break;
			case 7:
				result = getProperty(sData);
				if (result == null) {
					result = "";
				}

				break;
			case 8:
				result = this.iRequestObject.getQueryString();

				break;
			case 9:
				result = this.iRequestObject.getRemoteAddr();

				break;
			case 10:
				result = this.iRequestObject.getRemoteHost();

				break;
			case 11:
				result = this.iRequestObject.getMethod();

				break;
			case 12:
				result = this.iRequestObject.getServerName();

				break;
			case 13:
				result = Integer.toString(this.iRequestObject.getServerPort());

				break;
			case 14:
				result = this.iRequestObject.getProtocol();

				break;
			case 15:
				result = assetDir();

				break;
			case 16:
				result = genID();

				break;
			default:
				break;
			}
		return result;
	}

	/**
	 * Builtin names and their dispatch codes for getBuiltIn.
	 */
	private static final Map m_mBuiltIn = new HashMap();

	static {
		// Prints the version banner once when the class loads, then fills the builtin table.
		System.out.println(FBuild.getVersion("Oracle WebCenter Sites"));
		m_mBuiltIn.put("CS.Browser", new Integer(1));
		m_mBuiltIn.put("CS.CatalogDir", new Integer(2));
		m_mBuiltIn.put("CS.Empty", new Integer(3));
		m_mBuiltIn.put("CS.Header", new Integer(4));
		m_mBuiltIn.put("CS.HTTPS", new Integer(5));
		m_mBuiltIn.put("CS.PATH_INFO", new Integer(6));
		m_mBuiltIn.put("CS.Property", new Integer(7));
		m_mBuiltIn.put("CS.QUERY_STRING", new Integer(8));
		m_mBuiltIn.put("CS.REMOTE_ADDR", new Integer(9));
		m_mBuiltIn.put("CS.REMOTE_HOST", new Integer(10));
		m_mBuiltIn.put("CS.REQUEST_METHOD", new Integer(11));
		m_mBuiltIn.put("CS.SERVER_NAME", new Integer(12));
		m_mBuiltIn.put("CS.SERVER_PORT", new Integer(13));
		m_mBuiltIn.put("CS.SERVER_PROTOCOL", new Integer(14));
		m_mBuiltIn.put("CS.SystemAssetsRoot", new Integer(15));
		m_mBuiltIn.put("CS.UniqueID", new Integer(16));

	}

	/**
	 * Hook for subclasses to expand CS. builtins inside text; replaceVariables calls it before and
	 * after variable substitution and ORs the result into its status.
	 */
	protected boolean processCSbuiltins(FStringBuffer fbuf, boolean beforeVariables) {
		return false;
	}

	/**
	 * Exceptions give false; the tracking info is destroyed in every case.
	 */
	public boolean isTracked(String sCatalog) {
		boolean result = false;

		RevisionTrackingInfo rtInfo = null;
		try {
			rtInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(this);
			if (rtInfo != null) {
				result = rtInfo.isTracked(sCatalog);
			}
		} catch (Exception exception) {
		} finally {
			if (rtInfo != null) {
				rtInfo.destroy();
			}
		}
		return result;
	}

	public boolean isTrackedNewFormat(String sCatalog) {
		boolean result = false;

		RevisionTrackingInfo rtInfo = null;
		try {
			rtInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(this);
			if (rtInfo != null) {
				result = rtInfo.isTrackedNewFormat(sCatalog);
			}
		} catch (Exception exception) {
		} finally {
			if (rtInfo != null) {
				rtInfo.destroy();
			}
		}
		return result;
	}

	/**
	 * Queries the status for the current session user; Unknown when anything fails.
	 */
	public final RevisionTrackingStatus getStatus(String sTable, String sId) {
		RevisionTrackingStatus result = RevisionTrackingStatus.Unknown;
		try {
			String sUser = ssparam("username");
			result = RevisionTrackingEngine.GetQuery(sTable, this, this.accEngine, sUser).GetStatus(sId);
		} catch (Exception exception) {
			getGenericLog().error(
					"Exception checking locked status for " + sId + " in table " + sTable,
					exception);
		}
		return result;
	}

	/**
	 * -1 when tracking info is missing or fails; the info is destroyed in every case.
	 */
	public int getVersions(String sCatalog) {
		int result = -1;
		RevisionTrackingInfo rtInfo = null;
		try {
			rtInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(this);
			if (rtInfo != null) {
				result = rtInfo.getTableVersions(sCatalog);
			}
		} catch (Exception exception) {
		} finally {
			if (rtInfo != null) {
				rtInfo.destroy();
			}
		}
		return result;
	}

	/**
	 * The revision actions below share one pattern: the session user, or an empty name for a
	 * missing or default-reader user, obtains the tracker, administrator or query for the table;
	 * errdetail is removed, the action runs and a RevisionTrackingError is published through
	 * setComplexError. With no tracker nothing happens and the error state stays as it was.
	 */
	public void Commit(String strTableName, String strAsset, String strAnnotation, boolean bKeepLocked) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(strTableName, this, this.accEngine, curUser);
		if (rtTracker != null)
			try {
				killAVariable("errdetail", 1);
				rtTracker.Commit(strAsset, strAnnotation, bKeepLocked);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void DeleteRevision(String strTableName, String strAsset, String strVersion) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(strTableName, this, this.accEngine,
				curUser);
		if (rtAdmin != null)
			try {
				killAVariable("errdetail", 1);
				rtAdmin.DeleteRevision(strAsset, strVersion);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	/**
	 * The history result is registered as list strListName.
	 */
	public void History(String strTableName, String strListName, FTValList historyParams) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionQuery rtQuery = RevisionTrackingEngine.GetQuery(strTableName, this, this.accEngine, curUser);
		if (rtQuery != null)
			try {
				killAVariable("errdetail", 1);
				RTResultSet resultSet = rtQuery.Query(historyParams);
				resultSet.CreateQuery(this, strListName);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void Lock(String strTableName, String strAsset) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(strTableName, this, this.accEngine, curUser);
		if (rtTracker != null)
			try {
				killAVariable("errdetail", 1);
				rtTracker.Lock(strAsset);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void Release(String strTableName, String strAsset) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(strTableName, this, this.accEngine, curUser);
		if (rtTracker != null)
			try {
				killAVariable("errdetail", 1);
				rtTracker.Release(strAsset);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	/**
	 * The retrieved revision is registered as list listName for the table.
	 */
	public void RetrieveRevision(String strTableName, String strAsset, String strVersion, String listName) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionQuery rtQuery = RevisionTrackingEngine.GetQuery(strTableName, this, this.accEngine, curUser);
		if (rtQuery != null)
			try {
				killAVariable("errdetail", 1);
				RetrievedResultSet resultSet = rtQuery.RetrieveRevision(strAsset, strVersion, listName);
				resultSet.CreateQuery(this, listName, strTableName);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void Rollback(String strTableName, String strAsset, String strVersion) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(strTableName, this, this.accEngine, curUser);
		if (rtTracker != null)
			try {
				killAVariable("errdetail", 1);
				rtTracker.Rollback(strAsset, strVersion);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	/**
	 * Null when tracking info is unavailable or throws.
	 */
	public IList RTInfo(String tablename) {
		IList result = null;
		RevisionTrackingInfo rtInfo = null;
		try {
			rtInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(this);
			result = rtInfo.getRTInfo(tablename);
		} catch (Exception exception) {
		} finally {
			if (rtInfo != null) {
				rtInfo.destroy();
			}
		}
		return result;
	}

	public void SetVersions(String strTableName, int nVersions) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(strTableName, this, this.accEngine,
				curUser);
		if (rtAdmin != null)
			try {
				killAVariable("errdetail", 1);
				rtAdmin.SetVersions(nVersions);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void TrackTable(String strTableName, int nVersions, String strStorage) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(strTableName, this, this.accEngine,
				curUser);
		if (rtAdmin != null)
			try {
				killAVariable("errdetail", 1);
				rtAdmin.TrackTable(nVersions, strStorage);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void UnlockRecord(String strTableName, String strAsset) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(strTableName, this, this.accEngine,
				curUser);
		if (rtAdmin != null)
			try {
				killAVariable("errdetail", 1);
				rtAdmin.UnlockRecord(strAsset);
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public void UnTrackTable(String strTableName) {
		String curUser = (String) this.ssvariables.get("username");
		if ((!ftUtil.goodString(curUser)) || ("DefaultReader".equals(curUser))) {
			curUser = "";
		}
		IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(strTableName, this, this.accEngine,
				curUser);
		if (rtAdmin != null)
			try {
				killAVariable("errdetail", 1);
				rtAdmin.UnTrackTable();
			} catch (RevisionTrackingError e) {
				setComplexError(e);
			}
	}

	public String encode(String sBase, Map oMap, boolean bSession) {
		return this.iRequestObject.encode(sBase, oMap, bSession);
	}

	/**
	 * Error page info built from the current results, the formerror.html page under the asset
	 * folder and the web host URL.
	 */
	protected ContentServerException.ErrorPageInfo getErPage() {
		return new ContentServerException.ErrorPageInfo(this.results, (assetDir() + "formerror.html"), webhostURL(),
				this.isShared, "true".equals(getProperty("cs.wrapper")));
	}

	/**
	 * Registers the table's index list as sName; returns true only when the table was found and
	 * the list has rows. Errors are logged and give false.
	 */
	public boolean addCatalogIndexDef(String sName, String sTable) {
		boolean result = false;
		try {
			ftDBTable dbt = getCatEngine().newTable(sTable);
			ArrayList<String[]> list = dbt.getIndices();
			if (dbt.isGrabbed()) {
				IList oIList = new CatalogDefIndexList(sName, list, list.size());
				addQuery(sName, oIList);
				result = oIList.hasData();
			} else {
				getDBLog().debug("Unable to locate catalog information " + sTable);
			}
		} catch (Exception exception) {
			getDBLog().error("Exception getting table definition for table " + sTable, exception);
		}
		return result;
	}
}
