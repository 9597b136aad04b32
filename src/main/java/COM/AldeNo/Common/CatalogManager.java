/*
 * Runs one catalog administration command per request and writes its result as HTML into the
 * response or the shared results buffer. execute() first runs init() or reinit(), checks the HTTP
 * method unless the request is internal, and maps the ftcmd string through hash to an int code.
 * Every command except login, logout, the user commands and checksession must then pass
 * checkLogin, with initSystem and pingdb also exempt when secured() rejects the default reader
 * credentials. The matching branch calls CatalogEngine, MirrorEngine, the revision tracking
 * interfaces or AccessEngine. System initialization creates or verifies catalogs through
 * _ensureCatalog, and de-initialization drops the tables from getSysTables through _dropCatalog.
 * The lazily created mCatEngine is cleared and connections are closed after every call.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.CatalogManager.MirrorEngine;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.RevisionTracking.IRevisionAdministrator;
import COM.AldeNo.RevisionTracking.IRevisionQuery;
import COM.AldeNo.RevisionTracking.IRevisionTracker;
import COM.AldeNo.RevisionTracking.RTResultSet;
import COM.AldeNo.RevisionTracking.RetrievedResultSet;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingError;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.Util.Grep;
import COM.AldeNo.Util.MapList;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.logging.TraditionalLog;
import com.fatwire.cs.core.uri.Util;
import com.fatwire.cs.sso.SingleSignOn;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Handles the CatalogManager commands (ftcmd): catalog, mirror, revision
 * tracking, login and system administration requests.
 */

public class CatalogManager extends ftAppLogic
{
	/**
	 * Values written to the checksession output: an existing session, no session, or getSession
	 * threw.
	 */
	private static final int SESSIONEXISTSYES = 1;

	private static final int SESSIONEXISTSNO = -1;

	private static final int SESSIONEXISTSERROR = -2;

	/**
	 * Internal command codes. hash maps each ftcmd string to one of them, and several strings may
	 * share a code.
	 */
	private static final int login = 1, logout = 2, deluser = 3, adduser = 4,
			modifyuser = 5, initSystem = 6, initSystem2 = 7, pingdb = 8;

	private static final int addrow = 9, addrows = 10;

	private static final int createtable = 11, deleterow = 12, deleterows = 13,
			deletetable = 14, flushcatalog = 15;

	private static final int replacerow = 16;

	private static final int replacerows = 17;

	private static final int updaterow = 18, updaterows = 19;

	private static final int updaterow2 = 20, updaterows2 = 21,
			allocaterow = 22;

	private static final int renametable = 23;

	private static final int altertable = 24;

	private static final int commit = 25;

	private static final int deleterevision = 26;

	private static final int history = 27;

	private static final int lock = 28;

	private static final int release = 29;

	private static final int rollback = 30;

	private static final int tracktable = 31;

	private static final int unlockrecord = 32;

	private static final int untracktable = 33;

	private static final int retrieverevision = 34;

	private static final int setversions = 35;

	private static final int mirrorrows = 36;

	private static final int mirrorabort = 37;

	private static final int checksession = 38;

	private static final int committables = 39;

	private static final int createtemptable = 40;

	private static final int foreigncreatetable = 41;

	private static final int interrogatetbl = 42;

	private static final int mirrorgetconfig = 43;

	private static final int purgetemptables = 44;

	private static final int rollbacktables = 45;

	private static final int flushpage = 46, flushpages = 47;

	private static final int deletelog = 48, exportlog = 49;

	private static final int flushproperty = 50;

	private static final int selectFromTable = 51;

	private static final int retrieve = 52;

	private static final int retrievebinary = 53;

	private static final int exportform = 54;

	private static final int listtables = 55;

	private static final int deinitSystem = 56;

	private static final int selectCount = 57;

	private static final int startcsevents = 58;

	private static final int stopcsevents = 59;

	private static final int createIndex = 60;

	private static final int deleteIndex = 61;

	private static final int flushdirectorycache = 62;

	private static final int touchrow = 63;

	/**
	 * Request parameter name, read in _validateRequestMethod only so it can be logged.
	 */
	private static final String PAGENAME = "pagename";

	/**
	 * Maps the exact, case-sensitive ftcmd string to its command code. execute rejects any string
	 * that is not a key here.
	 */
	final static Map<String,Integer> hash = new HashMap<String,Integer> ();

	static
	{
		hash.put("flushproperty", new Integer(flushproperty));
		hash.put("deletelog", new Integer(deletelog));
		hash.put("exportlog", new Integer(exportlog));
		hash.put("login", new Integer(login));
		hash.put("logout", new Integer(logout));
		hash.put("delUser", new Integer(deluser));
		hash.put("addUser", new Integer(adduser));
		hash.put("modifyUser", new Integer(modifyuser));
		hash.put("exportform", new Integer(exportform));
		hash.put("allocaterow", new Integer(allocaterow));
		hash.put("addrow", new Integer(addrow));
		// Alias: addrowtext runs the same addToTable path as addrow.
		hash.put("addrowtext", new Integer(addrow));
		hash.put("addrows", new Integer(addrows));
		hash.put("updaterow", new Integer(updaterow));
		hash.put("updaterow2", new Integer(updaterow2));
		// Aliases: editrow and editrows reuse the updaterow and updaterows codes, so they reach
		// the same CatalogEngine calls.
		hash.put("editrow", new Integer(updaterow));
		hash.put("updaterows", new Integer(updaterows));
		hash.put("updaterows2", new Integer(updaterows2));
		hash.put("editrows", new Integer(updaterows));
		hash.put("deleterow", new Integer(deleterow));
		hash.put("deleterows", new Integer(deleterows));
		hash.put("deletetable", new Integer(deletetable));
		hash.put("createtable", new Integer(createtable));
		hash.put("renametable", new Integer(renametable));
		hash.put("altertable", new Integer(altertable));
		// The key contains the literal text "(s)", so clients must send selectrow(s) exactly for
		// the query branch to run.
		hash.put("selectrow(s)", new Integer(selectFromTable));
		hash.put("selectCount", new Integer(selectCount));
		hash.put("listtables", new Integer(listtables));
		hash.put("flushpage", new Integer(flushpage));
		hash.put("flushpages", new Integer(flushpages));
		// InitializeSystem creates every system catalog; ReInitializeSystem verifies each one and
		// creates only those that are missing.
		hash.put("InitializeSystem", new Integer(initSystem));
		hash.put("ReInitializeSystem", new Integer(initSystem2));

		hash.put("retrieve", new Integer(retrieve));
		hash.put("retrievebinary", new Integer(retrievebinary));

		hash.put("flushcatalog", new Integer(flushcatalog));
		hash.put("pingdb", new Integer(pingdb));
		hash.put("creteIndex", new Integer(createIndex));
		hash.put("deleteIndex", new Integer(deleteIndex));
		// Mirror section
		hash.put("mirrorrows", new Integer(mirrorrows));
		hash.put("mirrorabort", new Integer(mirrorabort));
		hash.put("replacerows", new Integer(replacerows));
		hash.put("replacerow", new Integer(replacerow));
		hash.put("committables", new Integer(committables));
		hash.put("createtemptable", new Integer(createtemptable));
		hash.put("foreigncreatetable", new Integer(foreigncreatetable));
		hash.put("mirrorgetconfig", new Integer(mirrorgetconfig));
		hash.put("interrogatetbl", new Integer(interrogatetbl));
		hash.put("rollbacktables", new Integer(rollbacktables));
		hash.put("checksession", new Integer(checksession));
		hash.put("purgetemptables", new Integer(purgetemptables));

		// Revision Tracking section
		hash.put("tracktable", new Integer(tracktable));
		hash.put("untracktable", new Integer(untracktable));
		hash.put("unlockrecord", new Integer(unlockrecord));
		hash.put("deleterevision", new Integer(deleterevision));
		hash.put("setversions", new Integer(setversions));
		hash.put("lock", new Integer(lock));
		hash.put("commit", new Integer(commit));
		hash.put("release", new Integer(release));
		hash.put("rollback", new Integer(rollback));
		hash.put("history", new Integer(history));
		hash.put("retrieverevision", new Integer(retrieverevision));

		// Case matters for these keys: deInitSystem and flushDirectoryCache match only with this
		// capitalization.
		hash.put("deInitSystem", new Integer(deinitSystem));
		hash.put("startcsevents", new Integer(startcsevents));
		hash.put("stopcsevents", new Integer(stopcsevents));
		hash.put("flushDirectoryCache", new Integer(flushdirectorycache));
		
		hash.put("touchrow", new Integer(touchrow));
	}
	
	// commands that may be invoked with a GET request
	private static List<String> listOfGetCommands;
	static {
		// Arrays.asList gives a fixed-size list. contains() is case-sensitive, so a GET request
		// only passes _validateRequestMethod when its ftcmd equals one of these strings exactly.
		listOfGetCommands = Arrays.asList("exportlog", "exportform",
			"logout", "mirrorgetconfig", "selectrow(s)", "selectCount",
			"listtables", "retrieve", "retrievebinary", "pingdb",
			"interrogatetbl", "checksession", "history",
			"retrieverevision");
	}

	/**
	 * creates a CatalogManager with the request object.
	 * 
	 * @param rqo
	 */
	public CatalogManager(IFTRequest rqo)
	{
		super(rqo);
	}

	/**
	 * Used for creating the CatalogManager from an existing request.
	 * 
	 * @param app
	 */
	public CatalogManager(ftAppLogic app)
	{
		// Builds on an existing logic object. In execute, isShared selects whether output goes
		// into the parent's buffer.
		super(app);
	}

	@Override
	public final String alias()
	{
		return "CatalogManager";
	}

	/**
	 * Writes out the mirror header page.
	 */
	protected void dumpMirrorHeader()
	{
		// Streams mirrorheader.html from the asset directory, fetched through the web host URL.
		// Nothing is written unless the SystemAssets doc base and the file name are both
		// non-empty.
		try {
			// write out a header
			String sForm = ftUtil.fileName(assetDir(), "mirrorheader.html");
			if (ftUtil.goodString(getSysInfo().getDocBase(
					"SystemAssets"))
					&& ftUtil.goodString(sForm)) {
				// Only a non-empty body is streamed, so a missing or empty header file adds no
				// output.
				String src = ftUtil.readURL(webhostURL(), sForm);
				if (ftUtil.goodString(src))
					streamResult(src);
			}
		}
		catch (RuntimeException e) {
			// A RuntimeException is logged rather than rethrown, so mirrorrows still runs without
			// a header.
			getGenericLog().error(
					"Unexpected exception dumping mirror header", e);
		}
	}

	/**
	 * Dispatches the ftcmd command of the request.
	 */
	@Override
	public final void execute()
	{
		// error selects formerror.html over formbase.html for the wrapper. bDoWrapper is cleared
		// by branches that stream their own output.
		boolean error = false;
		boolean bDoWrapper = true;
		StringBuffer saveResults = null;
		String cmdstr = null;
		boolean bInit = false;
		boolean bNukeSession = false;
		
		// In shared mode the parent's accumulated output is saved and the buffer emptied, so this
		// command writes into a clean parent.results. The end of execute moves that output into
		// cshttp and restores the saved text.
		if (isShared)
		{
			saveResults = new StringBuffer(parent.results.toString());
			parent.results.setLength(0);
			results = parent.results;
			bDoWrapper = false;
		}
		try {
			// An already initialized object only needs reinit. A failed init stops here, before
			// any command runs.
			if (bInited) {
				reinit();
			}
			else {
				if (!init()) {
					addToResults("Error in property file.");
					throw new Exception("Init failure!");
				}
			}
			
			/**
			 * Validate the HTTP Request method
			 */
			try {
				// Boolean.parseBoolean gives false for null or any text other than "true", so the
				// method check runs unless request_internal is exactly true, ignoring case.
				boolean bInternal = Boolean
						.parseBoolean((String) variables
								.get("request_internal"));
				if (!bInternal) {
					if (!_validateRequestMethod()) {
						getReqAuthLog()
								.error("Catalog Manager request authentication failed.");
						throw new Exception(
								"Request Authentication failed in Catalog Manager");
					}
				}
			}
			catch (Exception ex) {
				// Both a rejected method and any other failure in the check surface as a request
				// authentication failure, carrying the original exception.
				throw new ContentServerException(ex.getMessage(), ex,
						ContentServerException.ErrorCode.REQUEST_AUTHENTICATION_FAILURE);
			}
			cmdstr = cmd();
			logInput();
			if (!ftUtil.goodString(cmdstr)) {
				addToResults(" Missing definition for ftcmd");
				throw new Exception("Unknown cmdstr");
			}
			// Opens the data connection before dispatch. closeConnections at the end of execute
			// releases it.
			getDataConn();
			Integer iTemp = hash.get(cmdstr);
			// An unmapped command is echoed HTML-escaped into the results and thrown to the outer
			// catch, which sets the error state.
			if (iTemp == null) {
				getGenericLog().error(
						"Unrecognized CatalogManager command " + cmdstr);
				addToResults("<br>Unrecognized command. "
						+ StringEscapeUtils.escapeHtml(cmdstr));

				throw new Exception("Unrecognized CatalogManager command "
						+ cmdstr);
			}
			int key = iTemp.intValue();

			// Created once per execute call and shared by every CatalogEngine branch and by the
			// catalog helper methods. It is reset to null at the end.
			if (mCatEngine == null)
				mCatEngine = new CatalogEngine(this, accEngine);
			try {
				// Login, logout, the deprecated user commands and checksession skip checkLogin.
				// Logout and login handle credentials themselves later through bDoLogin.
				switch (key) {
					case login:
					case logout:
					case deluser:
					case adduser:
					case modifyuser:
					case checksession:
						// skip the checklogin
						break;

					default:
						// default credentials are enough for init or pingdb
						// when security is off
						if (!secured("DefaultReader", "SomeReader")
								&& (key == initSystem || key == pingdb)) {
							getGenericLog()
									.debug(
											"CatalogManager security off and pingdb or initSystem - continuing");
						}
						else {
							checkLogin();
						}
				}// end switch
			}
			catch (Exception exception) {
				// Any authentication failure is logged and rethrown, so the outer catch marks the
				// request as failed and no command runs.
				getGenericLog().error(
						"Exception authenticating CatalogManager request",
						exception);
				throw new Exception(
						"Exception authenticating CatalogManager request",
						exception);
			}

			// Sentinel value; only the flushdirectorycache and user-command branches replace it
			// with a real AccessEngine result.
			int errorcode = -999;
			ftStatusCode estatus;
			
			MirrorEngine mirrorEngine;
			IRevisionTracker rtTracker;
			String strStorage;
			IRevisionQuery rtQuery;
			IRevisionAdministrator rtAdmin;
			int nVersions;
			int status;
			// set by login and logout to run the login below
			boolean bDoLogin = false;
			
			IFTEventManager em;
			switch (key) {
				// Each mirror branch builds its own MirrorEngine. A false return from the engine
				// becomes the error flag.
				case replacerow:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.replaceRow(cmdstr))
						error = true;
					break;
				case replacerows:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.replaceRows(cmdstr))
						error = true;
					break;

				case mirrorrows:
					mirrorEngine = new MirrorEngine(this, accEngine);
					// mirrorrows writes its own page: the header, a start timestamp, the engine
					// output and an end timestamp. The wrapper would wrap streamed output, so it
					// is turned off.
					bDoWrapper = false; // never support wrapper
					// write out a header
					dumpMirrorHeader();
					streamResult(ftHTML.breakthis(new Date().toString()));
					if (!mirrorEngine.mirrorRows())
						error = true;
					streamResult("<br>\n" + new Date().toString());
					break;

				case mirrorabort:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.mirrorAbort())
						error = true;
					break;

				case addrows:
					if (!mCatEngine.addRowsToTable(cmdstr)) {
						error = true;
					}
					break;

				case createtemptable:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (mirrorEngine.createTemporaryTable()) {
						addToResults("<br>Created new catalog &nbsp; ");
					}
					else {
						addToResults("<br>Unable to create new catalog ");
						error = true;
					}
					break;

				case foreigncreatetable:
					// Sets the system table variable to fgn and then falls through to the ordinary
					// createtable path. initSystem clears this variable again before it creates
					// catalogs.
					addNewVariable(ftSysInfo.systemTable(), "fgn");
					// fall through to createtable

				case createtable:
					if (mCatEngine.createNewTable()) {
						addToResults("<br>Created new catalog &nbsp; ");
					}
					else {
						addToResults("<br>Unable to create new catalog ");
						error = true;
					}
					break;

				case interrogatetbl:
					// A failed lookup records the notable error and copies the errno parameter
					// into the output values for the caller.
					if (!mCatEngine.interrogateTable()) {
						addToResults("Unable to locate catalog information ");
						error = true;
						setError(ftErrors.notable);
						valOut.setValString("errno", param("errno"));
					}
					break;

				case mirrorgetconfig:
					mirrorEngine = new MirrorEngine(this, accEngine);
					mirrorEngine.retrieveConfigInfo();
					break;

				case purgetemptables:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.rollbackStrayTables())
						error = true;
					break;

				case rollbacktables:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.rollbackTables())
						error = true;
					break;

				case commit:
					// The user name comes from the session. An empty name or the default reader
					// becomes "", so the tracker sees an anonymous user. All revision tracking
					// branches below repeat this.
					String curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("commit");

					rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"), this, accEngine, curUser);
					if (rtTracker != null)
					{
						String asset = param("asset");
						String annotation = param("annotation");
						String checkout = param("checkout");

						// Checkout happens only when the parameter is "true", ignoring case. Any
						// other value, or none, commits without checkout.
						boolean bCheckout = "true".equalsIgnoreCase(checkout);

						try
						{
							rtTracker.Commit(asset, annotation, bCheckout);
							dump("commit success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case deleterevision:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("deleterevision");

					// Deleting a revision needs the administrator interface rather than the
					// tracker used by commit, lock and release.
					rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"), this, accEngine, curUser);
					if (rtAdmin != null)
					{
						String asset = param("asset");
						String version = param("version");

						try
						{
							rtAdmin.DeleteRevision(asset, version);
							dump("deleterevision success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case history:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("history");

					// History runs through the query interface. Only filters with a non-empty
					// value are added, so an empty FTValList lets Query apply no filter of its
					// own.
					rtQuery = RevisionTrackingEngine.GetQuery(param("tablename"), this, accEngine, curUser);
					if (rtQuery != null)
					{
						FTValList queryParams = new FTValList();

						String sValue;
						if (ftUtil.goodString(sValue = param("asset")))
							queryParams.setValString("asset", sValue);
						if (ftUtil.goodString(sValue = param("version")))
							queryParams.setValString("version", sValue);
						if (ftUtil.goodString(sValue = param("locker")))
							queryParams.setValString("locker", sValue);
						if (ftUtil.goodString(sValue = param("creator")))
							queryParams.setValString("creator", sValue);
						if (ftUtil.goodString(sValue = param("annotation")))
							queryParams.setValString("annotation", sValue);

						try
						{
							RTResultSet resultSet = rtQuery.Query(queryParams);

							dump("history success");

							dump(resultSet.DumpAsTable());
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case lock:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("lock");

					// Locks the asset record for the current user. Release, rollback and
					// unlockrecord below follow the same status pattern.
					rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"), this, accEngine, curUser);
					if (rtTracker != null)
					{
						String asset = param("asset");

						try
						{
							rtTracker.Lock(asset);
							dump("lock success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case release:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("release");

					rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"), this, accEngine, curUser);
					if (rtTracker != null)
					{
						String asset = param("asset");

						try
						{
							rtTracker.Release(asset);
							dump("release success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case rollback:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("rollback");

					rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"), this, accEngine, curUser);
					if (rtTracker != null)
					{
						String asset = param("asset");
						String version = param("version");

						try
						{
							rtTracker.Rollback(asset, version);
							dump("rollback success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case tracktable:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("tracktable");

					rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"), this, accEngine, curUser);
					if (rtAdmin != null)
					{
						strStorage = param("storage");
						// numversions falls back to 0 when it is absent or does not parse, and the
						// fallback is logged. For example "5" tracks 5 revisions, while "five"
						// logs a parse failure and tracks 0.
						String strVersions= param("numversions");
						if (ftUtil.goodString(strVersions)) {
							try {
								nVersions = Integer.parseInt(strVersions);
							}
							catch (NumberFormatException e) {
								getGenericLog().error("Failure parsing number of revisions to track ("+strVersions+"). " +
									 " Defaulting to 0 revisions for table "+param("tablename"));
								nVersions=0;
							}
						} else {
							getGenericLog().error("No revisions specified while enabling revision tracking for table "+param("tablename")+". " +
								 " Default to 0 revisions.");
							nVersions=0;}
						// Cleared just before TrackTable, so on this path the flag reflects only
						// the TrackTable outcome.
						error = false;

						try
						{
							rtAdmin.TrackTable(nVersions, strStorage);

							dump("tracktable success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case untracktable:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("untracktable");

					rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"), this, accEngine, curUser);
					if (rtAdmin != null)
					{
						try
						{
							rtAdmin.UnTrackTable();
							dump("untracktable success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case unlockrecord:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("unlockrecord");

					rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"), this, accEngine, curUser);
					if (rtAdmin != null)
					{
						String asset = param("asset");

						try
						{
							rtAdmin.UnlockRecord(asset);
							dump("unlockrecord success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case retrieverevision:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("retrieverevision");

					rtQuery = RevisionTrackingEngine.GetQuery(param("tablename"), this, accEngine, curUser);
					if (rtQuery != null)
					{
						String asset = param("asset");
						String version = param("version");
						String listname = param("list");

						try
						{
							// A null result may have several causes, so all of
							// them are reported together.

							RetrievedResultSet resultSet = rtQuery.RetrieveRevision(asset, version, listname);
							// A null result is reported as failure text only. error stays false
							// and the status line still reports success.
							if (resultSet == null)
							{
								dump("retrieverevision: failure");
								dump("(possible invalid table name, asset number, or version number)");
							}
							else
							{
								dump("retrieverevision: success");

								dump(resultSet.DumpAsTable());
							}
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case setversions:

					curUser = (String)ssvariables.get("username");

					if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser))
					{
						curUser = "";
					}

					// Assume success
					estatus = new ftStatusCode();
					estatus.setResult(true);
					estatus.setCommand("setversions");

					rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"), this, accEngine, curUser);
					if (rtAdmin != null)
					{
						// Parsed the same way as tracktable: a missing or non-numeric value is
						// logged and becomes 0.
						String strVersions = param("numversions");
						if (ftUtil.goodString(strVersions))
						{
							try {
								nVersions = Integer.parseInt(strVersions);
							}
							catch (NumberFormatException e) {
								getGenericLog().error("Failure parsing number of revisions to track ("+strVersions+"). " +
									 " Defaulting to 0 revisions for table "+param("tablename"));
								nVersions=0;
							}
						}
						else {
							getGenericLog().error("No revisions specified while defining number of revisions for table "+param("tablename")+". " +
								 " Default to 0 revisions.");
							nVersions=0;
						}

						try
						{
							rtAdmin.SetVersions(nVersions);

							dump("setversions success");
						}
						catch (RevisionTrackingError e) {
							error = true;
							e.SetStatus(estatus, valOut);
							setComplexError(e);
						}

						dump(estatus.getString());
					}

					break;

				case committables:
					mirrorEngine = new MirrorEngine(this, accEngine);
					if (!mirrorEngine.commitTables())
						error = true;
					break;

				case addrow:
					if (!mCatEngine.addToTable(cmdstr)) {
						error = true;
					}
					break;

				case updaterow:
				case updaterow2:
					// updaterow, editrow and updaterow2 all reach updateTable. The command string
					// is passed along so the engine can tell them apart.
					if (!mCatEngine.updateTable(cmdstr)) {
						error = true;
					}
					break;

				case updaterows:
				case updaterows2:
					if (!mCatEngine.updateTableRows(cmdstr)) {
						error = true;
					}
					break;

				case deleterow:
					if (!mCatEngine.deleteFromTable(cmdstr)) {
						error = true;
					}
					break;

				case deleterows:
					if (!mCatEngine.deleteRowsFromTable(cmdstr)) {
						error = true;
					}
					break;

				case deletetable:
					// On success the table name echoed in the results is the raw tablename
					// parameter.
					if (mCatEngine.deleteTable()) {
						addToResults("<br>Deleted catalog &nbsp; "
								+ param("tablename"));
					}
					else {
						addToResults("<br>Unable to delete catalog ");
						error = true;
					}
					break;

				case createIndex:
					if (!mCatEngine.createIndex()) {
						error = true;
					}
					break;

				case deleteIndex:
					if (!mCatEngine.deleteIndex()) {
						error = true;
					}
					break;

				case renametable:
					if (mCatEngine.renameTable()) {
						addToResults("<br>Rename catalog &nbsp; ");
					}
					else {
						addToResults("<br>Unable to Rename Catalog: ");
						error = true;
					}
					break;

				case altertable:
					if (mCatEngine.alterTable()) {
						addToResults("<br>Altered table &nbsp; ");
					}
					else {
						addToResults("<br>Unable to alter table &nbsp; ");
						error = true;
					}
					break;

				case selectCount:
					// Overriding selwhat turns the query into a single count column aliased c. The
					// header added below labels column 0 as count.
					addNewVariable("selwhat", "count(*) as c");
					FResultSet result = mCatEngine.queryTable();
					if (null != result) {
						TableData td = new TableData();
						td.loadFromList(result, mCatEngine.getTable(), false,
								false);
						// give the count(*) column a header
						td.addHeader(0, "count", "count", 0);
						String dbType = ftUtil
								.safeString(param("cs.dbtype"));
						// Unless the output is shared, the wrapper page is rendered first and
						// split at the first "<!--FTCS" marker, or at "</body>" when there is no
						// marker. For example, with only "</body>" present, everything before it
						// is streamed, then the table, then "</body>" and the rest.
						if (!isShared) {
							wrapperPage("formbase.html");
							String sHead = results.toString();
							results.setLength(0); // clear the existing buffer

							int replaceKeyLoc = sHead.indexOf("<!--FTCS");
							if (replaceKeyLoc == -1)
								replaceKeyLoc = sHead.indexOf("</body>");

							if (replaceKeyLoc > -1) {
								streamResult(sHead.substring(0,
										replaceKeyLoc));
							}
							else {
								streamResult(sHead);
							}
							PrintWriter oPrintWriter = new PrintWriter(
									new CSWriter(this));
							// Exports only column index 0, the count column, using the database
							// type from cs.dbtype.
							td.exportHTML(new int[] {
								0
							}, dbType, false, new PrintWriter(oPrintWriter));
							oPrintWriter.close();
							if (replaceKeyLoc > -1) {
								writeBytes(sHead.substring(replaceKeyLoc));
							}
							// The wrapper has already been written around the table, so the final
							// wrapper step is skipped.
							bDoWrapper = false;
						}
						else {
							// Shared mode renders into a string and appends it to results. The
							// parent supplies the page around it.
							StringWriter oStringWriter = new StringWriter();
							PrintWriter oPrintWriter = new PrintWriter(
									oStringWriter);
							td.exportHTML(new int[] {
								0
							}, dbType, false, oPrintWriter);
							oPrintWriter.flush();
							addToResults(oStringWriter.toString());
						}
					}
					else {
						addToResults("No rows found matching input.");
						error = true;
						setError(ftErrors.norows);
						valOut.setValString("errno", param("errno"));
					}
					break;

				case selectFromTable:
					// Uses the same wrapper split as selectCount. dumpIListAsTable returning false
					// means there were no rows, and a message replaces the table.
					FResultSet oFResultSet = mCatEngine.queryTable();
					if (null != oFResultSet) {
						if (!isShared) {
							wrapperPage("formbase.html");
							String sHead = results.toString();
							results.setLength(0); // clear the existing buffer

							int replaceKeyLoc = sHead.indexOf("<!--FTCS");
							if (replaceKeyLoc == -1)
								replaceKeyLoc = sHead.indexOf("</body>");

							if (replaceKeyLoc > -1) {
								streamResult(sHead.substring(0,
										replaceKeyLoc));
							}
							else {
								streamResult(sHead);
							}
							PrintWriter oPrintWriter = new PrintWriter(
									new CSWriter(this));
							if (!mCatEngine.dumpIListAsTable(oFResultSet, true,
									false, oPrintWriter)) {
								streamResult("No rows found matching input.<br>\n");
							}
							oPrintWriter.close();
							if (replaceKeyLoc > -1) {
								writeBytes(sHead.substring(replaceKeyLoc));
							}
							bDoWrapper = false;
						}
						else {
							StringWriter oStringWriter = new StringWriter();
							PrintWriter oPrintWriter = new PrintWriter(
									oStringWriter);
							if (!mCatEngine.dumpIListAsTable(oFResultSet, true,
									false, oPrintWriter)) {
								addToResults("No rows found matching input.<br>\n");
							}
							else {
								oPrintWriter.flush();
								addToResults(oStringWriter.toString());
							}
						}
					}
					else {
						addToResults("No rows found matching input.");
						error = true;
						setError(ftErrors.norows);
						valOut.setValString("errno", param("errno"));
					}
					break;

				case retrieve:
					if (!mCatEngine.retrieve())
						error = true;
					break;
				case retrievebinary:
					// Binary content goes out unwrapped, so the wrapper is turned off before
					// retrieveBin writes it.
					bDoWrapper = false;
					if (!mCatEngine.retrieveBin())
						error = true;
					break;

				case listtables:
					// The list from getTables is cast to the CS IList type that dumpIListAsTable
					// takes. The shared and unshared branches mirror the ones used for
					// selectrow(s).
					IList oIList = mCatEngine.getTables();
					if (null != oIList) {
						if (isShared) {
							StringWriter oStringWriter = new StringWriter();
							PrintWriter oPrintWriter = new PrintWriter(
									oStringWriter);
							if (!mCatEngine.dumpIListAsTable((COM.AldeNo.CS.IList) oIList, false,
									false, oPrintWriter)) {
								addToResults("No rows found matching input.<br>\n");
							}
							else {
								oPrintWriter.flush();
								addToResults(oStringWriter.toString());
							}
						}
						else {
							wrapperPage("formbase.html");
							String sHead = results.toString();
							results.setLength(0); // clear the existing buffer

							int replaceKeyLoc = sHead.indexOf("<!--FTCS");
							if (replaceKeyLoc == -1)
								replaceKeyLoc = sHead.indexOf("</body>");

							if (replaceKeyLoc > -1) {
								streamResult(sHead.substring(0,
										replaceKeyLoc));
							}
							else {
								streamResult(sHead);
							}
							PrintWriter oPrintWriter = new PrintWriter(
									new CSWriter(this));
							if (!mCatEngine.dumpIListAsTable((COM.AldeNo.CS.IList) oIList, false,
									false, oPrintWriter)) {
								streamResult("No rows found matching input.<br>\n");
							}
							oPrintWriter.close();
							if (replaceKeyLoc > -1) {
								writeBytes(sHead.substring(replaceKeyLoc));
							}
							bDoWrapper = false;
						}
					}
					else {
						addToResults("No rows found matching input.");
						error = true;
						setError(ftErrors.norows);
						valOut.setValString("errno", param("errno"));
					}

					break;

				case initSystem:
					// InitializeSystem falls into the ReInitializeSystem code with bInit set. That
					// flag chooses create over verify in _ensureCatalog and bypasses the privilege
					// check below.
					bInit = true;
					// fall through if here (and force validation)
				case initSystem2:
					// sanity check
					nukeVariable(ftSysInfo.systemTable());
					if (!bInit
							&& !accEngine.hasprivs(30,
									sysInfo)) {
						dump("errno=" + param("errno") + " "
								+ "Authentication failed for the user.");
						dump(ftHTML.breakthis("No access allowed for requested action."));
						error = true;
						setError(ftErrors.noprivs);
						valOut.setValString("errno", param("errno"));
						break;
					}
					// sharedDir is required for both init and reinit. Without it nothing is
					// created and badparams is reported.
					if (!ftUtil.goodString(param("sharedDir"))) {
						dump(ftHTML
								.breakthis("The required parameter sharedDir was not passed in."));

						error = true;
						setError(ftErrors.badparams);
						valOut.setValString("errno", param("errno"));
						break;
					}

					// drop any existing SystemExpire catalog
					ftDBTable t = mCatEngine
							.uncachedNewTable("SystemExpire");

					if (t.grab())
						t.deleteTable(true);

					// the old CacheServer event is replaced by a new one
					if (!bInit) {
						IFEventEngine ee = iRequestObject
								.CreateEventEngine(this);

						String oldEventName = "CacheServer"
								+ getIniFile();
						if (ee.QueryEvent(oldEventName) != null) {
							getEventLog()
									.debug(
											"Deleting old CacheServer event - it will be replaced by a new event.");
							ee.ManageEvent(IFEventEngine.destroy,
									oldEventName, null);
						}
					}

					estatus = new ftStatusCode();
					estatus.setCommand("InitializeSystem");
					boolean aok = false;
					RevisionTrackingInfo rtinfo = null;
					try {
						// Security is off while catalogs, ACLs and users are created. It is turned
						// back on after the try, whether or not an exception occurred.
						accEngine.setSecurity(false);

						// SystemInfo is ensured first and then reloaded into sysInfo, before the
						// other catalogs are handled.
						_ensureCatalog(bInit, "Sysinfo catalog",
								"SystemInfo",
								"SiteGod,TableEditor,Browser",
								param("assetDir"));
						sysInfo.grab();
						
						// Trimmed, and a trailing slash is added unless the path already ends in a
						// slash or backslash. For example "/data/shared " becomes "/data/shared/",
						// so the element upload folder is "/data/shared/elements".
						String sSharedDir = param("sharedDir");
						if (ftUtil.goodString(sSharedDir))
							sSharedDir = sSharedDir.trim();
						if (!sSharedDir.endsWith("/")
								&& !sSharedDir.endsWith("\\"))
							sSharedDir += '/';

						_ensureCatalog(bInit, "Element catalog",
								"ElementCatalog",
								"SiteGod,ElementEditor,ElementReader", sSharedDir + "elements");

						_ensureCatalog(bInit, "Site catalog",
								"SiteCatalog",
								"SiteGod,PageEditor,PageReader", "/");

						_ensureCatalog(bInit, "User attribute catalog",
								"SystemUserAttr",
								"SiteGod,UserEditor,UserReader", sSharedDir + "usrurl");

						_ensureCatalog(bInit, "User catalog",
								"SystemUsers",
								"SiteGod,UserEditor,UserReader", "/");

						_ensureCatalog(bInit, "Acl catalog",
								"SystemACL",
								"SiteGod,UserEditor,UserReader", "/");

						_ensureCatalog(bInit, "SysEvent catalog",
								"SystemEvents", "SiteGod", "/");

						// This is only needed for new databases.
						if (bInit) {

							// Fresh database only: loads access data, adds default ACLs (failure
							// is only reported), and acts as user 1 with SiteGod so that users can
							// be added.
							accEngine.grab();
							addToResults("<br>Operation Complete<br>Initialized system.");
							/* create all the ACLs and write them to the catalog */

							boolean good = accEngine.addDefaultACLs();
							if (!good) {
								addToResults("Error: could not add standard acls to system.");
							}

							addNewVariable("currentUser", "1");
							addNewVariable("currentACL",
									"SiteGod");
							String sUser = param("username");
							String sPword = param("password");
							// With both username and password given, that single system user is
							// created. Otherwise the default users are added. Either failure
							// throws to the catch and aborts the remaining catalogs.
							if (ftUtil.goodString(sUser)
									&& ftUtil.goodString(sPword)) {
								if (!accEngine.addSystemUser(sUser, sPword))
									throw new Exception(
											"Can't add user:ContentServer");
							}
							else if (!accEngine.addDefaultUsers()) {
								throw new Exception(
										"Can't add user:ContentServer");
							}
							addToResults("<hr>\n");
						}
						else {
							// Reinit only refreshes the default ACLs. A failure is reported but
							// does not stop validation.
							if (!accEngine.updateDefaultACL()) {
								addToResults(ftHTML
										.breakthis("Can't update all default ACLs"));
							}
						}

						_ensureCatalog(bInit, "SQL catalog",
								"SystemSQL",
								"SiteGod,ElementEditor,ElementReader",
								sSharedDir + "elements" + "/"
										+ "SQL");

						_ensureCatalog(bInit, "RTInfo catalog",
								"RTInfo",
								"SiteGod,xceladmin",
								sSharedDir + "elements" + "/"
										+ "Revisions");

						_ensureCatalog(bInit, "SystemSeedAccess catalog",
								"SystemSeedAccess",
								"SiteGod,PageEditor,PageReader,Browser", "/");

						_ensureCatalog(bInit, "SystemItemCache",
								"SystemItemCache", "SiteGod",
								sSharedDir + "SystemPageCache");
						_ensureCatalog(bInit, "SystemPageCache",
								"SystemPageCache",
								"SiteGod", sSharedDir
										+ "SystemPageCache");
						_ensureCatalog(bInit, "SystemIdGenerator",
								"SystemIdGenerator",
								"SiteGod", "/");
						_ensureCatalog(bInit, "SystemSatellite",
								"SystemSatellite",
								"SiteGod", "/");
						_ensureCatalog(bInit, "SystemLocalAlias",
								"SystemLocalAlias",
								"SiteGod", "/");
						_ensureCatalog(bInit, "SystemRemoteAlias",
								"SystemRemoteAlias",
								"SiteGod", "/");
						_ensureCatalog(bInit, "SystemLocaleString table",
								"SystemLocaleString", "SiteGod,ElementEditor,ElementReader",
								"/");

						_ensureCatalog(bInit, "SystemTransforms table",
								"SystemTransforms",
								"SiteGod,Browser", "/");

						// completed steps
						aok = true;
						error = false;

						if (bInit) {
							estatus.setError(ftErrors.initComplete);
							estatus.setReason("System initialization complete");
						}
						else {
							estatus
									.setError(ftErrors.validateComplete);
							estatus.setReason("System catalog validation complete");
						}
						estatus.setResult(true);
					}
					catch (Exception e) {
						// Any step's exception ends initialization with the exception error code
						// and the exception message as the reason in both the results and the
						// status.
						addToResults(e.getMessage());
						estatus
								.setError(ftErrors.exceptionerr);
						estatus.setReason(e.getMessage());
						estatus.setResult(false);
						setError(estatus.getErrorID());
						valOut.setValString("errno", param("errno"));
						aok = false;
					}
					finally {
						if (null != rtinfo)
							rtinfo.destroy();
					}

					dump(estatus.getString());
					if (!aok) {
						error = true;
						dump(bInit ? "ERROR: Unable to initialize system catalogs! "
								: "ERROR: Unable to update system catalogs! ");
						dump("<br>\n" + estatus.getReason());
					}
					// Restores security and removes the temporary variables set during catalog
					// creation and user setup, so they do not leak into later processing.
					accEngine.setSecurity(true);

					nukeVariable("aclList");
					nukeVariable("currentACL");
					nukeVariable("currentUser");
					break;
				case deinitSystem:
					String uninstallkeyval = param("deinitkey");
					// The request must carry the exact fixed deinitkey value, followed by a
					// successful doLogin with the given username and password.
					if (!ftUtil.goodString(uninstallkeyval)
							|| !uninstallkeyval.equals("CSUNINSTALLER")) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						break;
					}
					// Do login
					int res = accEngine.doLogin(param("username"), param("password"), true);
					if (res != AccessEngine.loggedin) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(res);
						valOut.setValString("errno", param("errno"));
						break;
					}
					// bInit is false on this path, so the privilege check on sysInfo always runs.
					if (!bInit
							&& !accEngine.hasprivs(
									10,
									sysInfo)) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(ftErrors.noprivs);
						valOut.setValString("errno", param("errno"));
						break;
					}
					accEngine.setSecurity(false);
					estatus = new ftStatusCode();
					estatus.setCommand("deInitSystem");
					// The event engine is stopped before tables are dropped. Tables go in
					// getSysTables order, and the loop stops at the first table that fails to
					// drop.
					em = iRequestObject.GetEventManager();
					em.StopEventEngine(this);
					for (String tblname : getSysTables()) {
						if (this._dropCatalog(tblname, "true")) {
							continue;
						}
						else {
							getGenericLog().error(
									"Error dropping table: " + tblname);
							error = true;
							valOut.setValString("errno", param("errno"));
							dump(estatus.getString());
							dump("<br>\n" + estatus.getReason());
							break;
						}
					}
					// Output is written unwrapped because the system tables the wrapper page may
					// depend on have just been dropped.
					bDoWrapper = false;
					break;
				case pingdb:
					// Status starts with the ping acknowledgement code. GetLastError returning 1
					// means success. Any other value fails the ping and is reported as
					// extendederrorcode, with the driver text as extendederrortext.
					estatus = new ftStatusCode("pingdb", ftErrors.pingDBAck, "db ping");
					IDBConn idc = getDataConn();
					if (idc != null) {
						StringBuffer sb = new StringBuffer();
						idc.Ping();
						int nStatus = idc.GetLastError(sb);
						if (nStatus == 1) {
							addToResults("<br>Operation Complete<br>");
							estatus.setResult(true);
						}
						else {
							String sErrText = sb.toString();
							addToResults("Database ping failed: ");
							addToResults(sErrText);
							FTValList vl = new FTValList();
							vl.setValString("extendederrorcode", Integer
									.toString(nStatus));
							vl.setValString("extendederrortext", sErrText);
							estatus.setParams(vl);
							error = true;
						}
						// The connection handle is released after the ping on both success and
						// failure.
						idc.Release();
					}
					else {
						addToResults("Database ping failed: ");
						error = true;
					}
					dump(estatus.getString());

					break;

				case startcsevents:
					estatus = new ftStatusCode("startcsevents", 1,
							"start cs events");
					// Do login
					res = accEngine.doLogin(param("authusername"), param("authpassword"), true);
					if (res != AccessEngine.loggedin) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(res);
						valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						estatus.setError(res);
						dump(estatus.getString());
						break;
					}
					if (!bInit
							&& !accEngine.hasprivs(
									10,
									sysInfo)) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(ftErrors.noprivs);
						valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						dump(estatus.getString());
						break;
					}
					// Any earlier output is discarded, so a successful start returns only the
					// completion message and the status line.
					results.setLength(0);
					em = iRequestObject.GetEventManager();
					em.StartEventEngine(this);
					addToResults("<br>Operation Complete<br>");
					estatus.setResult(true);
					dump(estatus.getString());
					break;
				case stopcsevents:
					estatus = new ftStatusCode("stopcsevents", 1,
							"stop cs events");
					// Do login
					res = accEngine.doLogin(param("authusername"), param("authpassword"), true);
					if (res != AccessEngine.loggedin) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(res);
						valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						estatus.setError(res);
						dump(estatus.getString());
						break;
					}
					if (!bInit
							&& !accEngine.hasprivs(
									10,
									sysInfo)) {
						dump(ftHTML
								.breakthis("No access allowed for requested action."));
						error = true;
						setError(ftErrors.noprivs);
						valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						dump(estatus.getString());
						break;
					}
					results.setLength(0);
					em = iRequestObject.GetEventManager();
					em.StopEventEngine(this);
					addToResults("<br>Operation Complete<br>");
					estatus.setResult(true);
					dump(estatus.getString());
					break;
				case flushpages:
					// flushpages passes true to clearFromCache, flushpage passes false. A false
					// return from the engine becomes the error flag.
					error = !mCatEngine.clearFromCache(true);
					if (!error)
						addToResults("<br>Operation Complete<br>");
					break;
					
				case flushpage:
					error = !mCatEngine.clearFromCache(false);
					if (!error)
						addToResults("<br>Operation Complete<br>");
					break;

				case flushcatalog:
					error = mCatEngine.flushCatalog();
					if (!error)
						addToResults("<br>Operation Complete<br>");

					break;

				case flushdirectorycache:
					// The AccessEngine result chooses the outcome. -3 and -4 set error and errno;
					// any other value is left as success.
					switch (errorcode = accEngine.doUserCmd(cmdstr)) {
						case -4:
						case -3:
							error = true;
							setError(errorcode);
							valOut.setValString("errno", param("errno"));
							estatus = new ftStatusCode(cmdstr, errorcode);
							break;
						default:
							break;
					}
					break;

				case logout:
					// killsession=true asks for the session to be destroyed after processing. When
					// not shared and secured() accepts the default reader credentials, logout only
					// destroys the session and skips the login.
					bNukeSession = "true".equals(param("killsession"));
					if (!isShared) {
						error = false;
						if (secured("DefaultReader", "SomeReader")) {
							bNukeSession = true;
							break;
						}
					}
					// Otherwise the request is rewritten as a login with the default reader
					// credentials, which the bDoLogin block performs.
					addNewVariable("username", "DefaultReader");
					addNewVariable("password", "SomeReader");
					cmdstr = "login";

					// doLogin will finish up
					bDoLogin = true;
					break;

				case login:
					bDoLogin = true;
					break;

				case deluser:
				case adduser:
				case modifyuser:
					getGenericLog().warn(
							"Call to deprecated CatalogManager command " + cmdstr);
					// Codes -6 to -1 are reported as errors with their own code. added, nuked and
					// modified become status 0. Any other result is treated as bad parameters.
					switch (errorcode = accEngine.doUserCmd(cmdstr)) {
						case -6:
						case -4:
						case -3:
						case -2:
						case -1:
							error = true;
							setError(errorcode);
							valOut.setValString("errno", param("errno"));
							estatus = new ftStatusCode(cmdstr, errorcode);
							break;
						case AccessEngine.added:
						case AccessEngine.nuked:
						case AccessEngine.modified:
							estatus = new ftStatusCode(cmdstr, 0);
							break;
						default:
							error = true;
							setError(ftErrors.badparams);
							valOut.setValString("errno", param("errno"));
							estatus = new ftStatusCode(cmdstr, errorcode);
							break;
					}
					dump(estatus.getString());
					break;

				case checksession:
					bDoWrapper = false;
					// Asks for the existing session without creating one. An exception there gives
					// the error value instead of yes or no.
					try {
						if (iRequestObject.getSession(false))
							status = SESSIONEXISTSYES;
						else
							status = SESSIONEXISTSNO;
					}
					catch (Exception exception) {
						status = SESSIONEXISTSERROR;
					}

					valOut.setValInt("checksession", status);
					break;
					
				case touchrow:
					if (!mCatEngine.touchTable(cmdstr)) {
						error = true;
					}

					break;
					
				case deletelog:
				case exportlog:

					// Links back to this servlet for deleting or exporting the log, placed around
					// the log output.
					String url = cgipath() + "CatalogManager";

					String links = "<br><a href='" + url + "?ftcmd=deletelog'>"
							+ "Delete Log" + "</a>&nbsp;&nbsp;<a href='" + url
							+ "?ftcmd=exportlog'>" + "Get Log" + "</a><br>";

					// The log path and the per-client setting come from the logger when it is a
					// TraditionalLog. Otherwise they are read from properties.
					TraditionalLog log = getGenericLog() instanceof TraditionalLog ? (TraditionalLog) getGenericLog()
							: null;

					String logfileLocation = log == null ? getProperty("log.file.localtion") : log.getCurrentLogFilePath();
					
					boolean isPerClient = log == null ? Boolean.parseBoolean(getProperty("per.client.log")) 
				                                      : log.perClientLog();

					if (!ftUtil.goodString(logfileLocation) || !ftUtil.fileExists(logfileLocation)) {
						dump("File not found  " + cmdstr);
						error = true;

					}
					else {

						// For a per-client log, deletelog deletes the file and exportlog prints
						// all of it. For a shared log, only lines matching the match regex are
						// shown, and without match access is refused.
						if (isPerClient) {

							if (key == deletelog)
								ftUtil.deletefile(logfileLocation);
							else {
								dump(links);
								addToResults("<xmp>\n");
								addToResults(ftUtil.readFile(logfileLocation));
								addToResults("</xmp>\n");
							}
						}
						else {
							if (param("match") != null) {
								File f = new File(logfileLocation);
								// The match parameter is compiled as a regular expression. An
								// invalid pattern throws, and the outer catch then marks the
								// request failed.
								Pattern p = Pattern.compile(param("match"));
								dump(links);
								addToResults("<xmp>\n");
								addToResults(Grep.grep(f, p));
								addToResults("</xmp>\n");
							}
							else {
								dump("No access allowed for requested action. " + cmdstr);
								error = true;
							}
						}
					}

					// Appended on every path through this case, including file-not-found and
					// refused access.
					dump("<br>Operation Complete<br>" + cmdstr + links);

					break;

				case exportform:
					// ftchoice is passed to makeForm. On failure, the table name is URL-encoded
					// before it is echoed into the results.
					String choice = param("ftchoice");
					if (!mCatEngine.makeForm(choice)) {
						getDBLog().error(
								"Failed to make form for "
										+ param("tablename"));
						addToResults("Failed to make form for "
								+ Util.encode(param("tablename")));
						error = true;
					}
					break;

				default:
					// Every code in hash has its own case above, so only a code added to hash
					// without a case ends up here and is logged.
					getGenericLog().error(
							"No processing for CatalogManager command "
									+ cmdstr);
					break;

				case flushproperty:
					// propertyname is the property file to flush
				{
					// Block scope keeps res1, propfile and errmsg local to this case. res1 stays
					// false unless the privilege check passes and flushProperty succeeds.
					boolean res1 = false;
					final String propfile = param("propertyname");
					String errmsg = "Error in property file." + "&nbsp;"
							+ StringEscapeUtils.escapeHtml(propfile);
					try {
						if (accEngine.hasprivs(
								2,
								getSysInfo())) {
							res1 = flushProperty(propfile);
						}
						else {
							errmsg = "No access allowed for requested action.";
						}
					}
					catch (RuntimeException e) {
						// A RuntimeException is logged at debug level only. res1 stays false, so
						// the property file error message is shown.
						getGenericLog().debug(
								"Unexpected exception flushing property", e);
					}
					if (res1)
						dump(ftHTML.breakthis("<br>Operation Complete<br>")
								+ cmdstr);
					else
						dump(ftHTML.breakthis(errmsg));
					error = !res1;
				}
					break;
				case allocaterow:
					try {
						// Passes oldId to allocateRow through the map when it is given. In shared
						// mode the map is then published to the parent under the name in the list
						// parameter.
						Map oMap = new HashMap();
						String oldid = param("oldId");
						if (null != oldid) {
							oMap.put("oldId", oldid);
						}
						if (mCatEngine.allocateRow(oMap)) {
							if (isShared) {
								ContentServer oContentServer = (ContentServer) this.parent;
								String sList = param("list");
								oContentServer.addQuery(sList, new MapList(sList, oMap));
							}
						}
						else {
							error = true;
						}	
					}
					catch (Exception exception) {
						// Any failure while allocating is only recorded as an error. Nothing is
						// logged and no message is added.
						error = true;
					}
					
					break;

			}

			if (bDoLogin) {
				// For an explicit login, secured() returning true for the supplied credentials
				// marks an error, and no login is attempted.
				if (key == login && secured(param("username"), param("password"))) {
					error = true;
				}
				else {
					String sTimeout;
					int iTimeout;
					// A cs.timeout value is honoured only in shared mode. A value that does not
					// parse, such as "10m", is logged and the configured session timeout is used.
					if (isShared && (sTimeout = param("cs.timeout")) != null) {
						try {
							iTimeout = Integer.parseInt(sTimeout);
						}
						catch (Exception exception) {
							getGenericLog().error(
									"Exception parsing specified session timeout "
											+ sTimeout, exception);
							iTimeout = getSessionTimeout();
						}
					}
					else {
						iTimeout = getSessionTimeout();
					}
					String username = param("username");
					String password = param("password");
					boolean ssoLoggedIn = false;
					// without credentials, try the configured single sign-on validator
					if (!ftUtil.goodString(username) && !ftUtil.goodString(password)) {
						String ssoValidator = getProperty("cs.ssovalidator");
						if (ftUtil.goodString(ssoValidator)) {
							try {
								Class c = Class.forName(ssoValidator);
								SingleSignOn obj = (SingleSignOn) c.newInstance();
								Map<String, String> ssoOut = new HashMap<>();
								ssoLoggedIn = obj.validateLogin(new HashMap<>(), ssoOut);
								if (ssoLoggedIn) {
									setSV("username", ssoOut.get("username"));
									setSV("currentUser", ssoOut.get("currentUser"));
								}
							}
							catch (Exception e) {
							}
						}
					}
					if (ssoLoggedIn) {
						estatus = new ftStatusCode(cmdstr, 0);
					}
					else {
						int errorcode1;
						// Negative codes -6 to -1 and any unexpected code report an unknown
						// username or password. loggedin succeeds with status 0.
						switch (errorcode1 = accEngine.doLogin(param("username"),
								param("password"), iTimeout, true)) {
							case -6:
							case -4:
							case -3:
							case -2:
							case -1:
								error = true;
								setError(errorcode1);
								valOut.setValString("errno", param("errno"));
								estatus = new ftStatusCode(cmdstr, errorcode1,
										"Unknown  username/password.");
								break;
							case AccessEngine.loggedin:
								// currentUser is set from the username only when the session is
								// kept and no currentUser exists, so an existing value wins.
								if (!bNukeSession && getICS().GetSSVar("currentUser") == null) {
									getICS().SetSSVar("currentUser", param("username"));
								}
								estatus = new ftStatusCode(cmdstr, 0);
								break;
							default:
								error = true;
								setError(ftErrors.badparams);
								valOut.setValString("errno", param("errno"));
								estatus = new ftStatusCode(cmdstr, errorcode1,
										"Unknown  username/password.");
								break;
						}
					}
					dump(estatus.getString());
				}
			}

		}
		catch (Exception exception) {
			// Catches every exception thrown from initialization, authentication or a command
			// branch, and records it as one generic exception error with errno.
			getGenericLog().error(
					"Exception processing CatalogManager request", exception);
			error = true;
			setError(ftErrors.exceptionerr);
			valOut.setValString("errno", param("errno"));
		}
		// Pages that streamed their own output cleared bDoWrapper. Otherwise the error flag
		// chooses the error or normal wrapper page.
		if (bDoWrapper) {
			wrapperPage(error ? "formerror.html" : "formbase.html");
		}

		// The cleanup order matters. The engine is dropped and connections closed, then shared
		// output is handed to cshttp before the parent's saved buffer is restored, and the session
		// is destroyed last.
		mCatEngine = null;
		closeConnections();
		if (isShared) {
			valOut.setValString("cshttp", this.parent.results.toString());
			parent.results = saveResults;
		}
		if (bNukeSession)
			destroyTheSession();
	}
	
	/**
	 * This method validates the http request method configured for the
	 * commands.
	 * 
	 * @return false if a GET request carries a command not allowed for GET
	 */
	private boolean _validateRequestMethod() {
		// The request passes when the method is null or is not GET. A GET passes only when its
		// ftcmd is in listOfGetCommands.
		boolean validate = true;
		String cmdstr = null;
		String requestMethod = null;
		String pagename = "";
		requestMethod = iRequestObject.getMethod();
		// pagename is read from the servlet request only for the debug message and never affects
		// the result.
		if (iRequestObject.getIServlet() != null) {
			pagename = iRequestObject.getIServlet().getServletRequest()
					.getParameter(PAGENAME);
		}
		cmdstr = cmd();
		if (requestMethod != null) {
			getReqAuthLog().debug(
					"Received command " + cmdstr + " for the page "
							+ pagename + " which was invoked with "
							+ requestMethod + " HTTP request.");
			if (requestMethod.equalsIgnoreCase("GET")) {
				if (!listOfGetCommands.contains(cmdstr)) {
					validate = false;
					getReqAuthLog().debug(
							"Received command " + cmdstr
									+ " doesn't fall under the given list of "
									+ "commands for " + requestMethod
									+ " HTTP request.");
				}
			}
			else {
				getReqAuthLog().debug(
						"Validation passed for the request with the command "
								+ cmdstr + " for " + requestMethod
								+ " HTTP request.");
			}
		}
		return validate;
	}

	/**
	 * Creates or upgrades a catalog.
	 * 
	 * @param bInit
	 * @param sMessage
	 * @param sCatalog
	 * @param sAclList
	 * @param sUploadFolder
	 * @throws Exception
	 */
	private void _ensureCatalog(boolean bInit, String sMessage,
			String sCatalog, String sAclList, String sUploadFolder)
			throws Exception
	{
		// Creates the catalog on first initialization, and verifies or creates it on
		// reinitialization, with the same name, ACL list and upload folder.
		if (bInit)
			_initCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
		else
			_reInitCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
	}

	/**
	 * Creates a catalog.
	 * 
	 * @param sMessage
	 * @param sCatalog
	 * @param sAclList
	 * @param sUploadFolder
	 * @throws Exception
	 */
	private void _initCatalog(String sMessage, String sCatalog, String sAclList,
			String sUploadFolder) throws Exception
	{
		if (getDBLog().isDebugEnabled())
			getDBLog().debug("Attempting to create table " + sCatalog);

		// createNewTable takes no arguments, so the catalog name, ACL list and upload folder are
		// placed in request variables first. A false return aborts through the thrown exception.
		addNewVariable("tablename", sCatalog);
		addNewVariable("aclList", sAclList);
		addNewVariable("uploadDir", sUploadFolder);

		if (!mCatEngine.createNewTable())
			throw new Exception("Can't create " + sMessage);

		addToResults("<br>Created new catalog &nbsp; " + sCatalog + "<br>\n");

		// Registers the new table object under its name so later steps can use it.
		putTable(param("tablename"), mCatEngine.getTable());
	}

	/**
	 * Verifies an existing catalog, or creates it if missing.
	 * 
	 * @param sMessage
	 * @param sCatalog
	 * @param sAclList
	 * @param sUploadFolder
	 * @throws Exception
	 */
	private void _reInitCatalog(String sMessage, String sCatalog,
			String sAclList, String sUploadFolder) throws Exception
	{
		if (getDBLog().isDebugEnabled())
			getDBLog()
					.debug(
							"Upgrading table " + sCatalog
									+ " (it may already exist and be correct)");

		addNewVariable("tablename", sCatalog);
		addNewVariable("aclList", sAclList);
		addNewVariable("uploadDir", sUploadFolder);

		ftDBTable dbt;
		// A table that newTable returns and that is grabbed already exists. updateDB brings its
		// structure up to date, and even a failed verify is only reported before the table is
		// registered.
		if ((dbt = mCatEngine.newTable(sCatalog)) != null && dbt.isGrabbed()) {
			if (dbt.updateDB())
				addToResults("<br>Verified Catalog: " + sCatalog + "<br>\n");
			else
				addToResults("<br>Unable to Verify Catalog: " + sCatalog
						+ "<br>\n");
			putTable(param("tablename"), dbt);
		}
		else {
			// A missing table's handle is destroyed before the catalog is created through
			// _initCatalog.
			if (dbt != null)
				dbt.destroy();
			_initCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
		}
	}

	/**
	 * Drops a catalog from the system.
	 * 
	 * @param sCatalog
	 * @param sUploadFiles
	 * @return true if the catalog was deleted
	 */
	private boolean _dropCatalog(String sCatalog, String sUploadFiles)
	{
		if (getGenericLog().isDebugEnabled())
			getGenericLog().error("Attempting to drop table " + sCatalog);

		// deleteTable reads the table name and the uploaded-file flag from request variables.
		// De-init passes "true", so uploaded files are deleted too.
		addNewVariable("tablename", sCatalog);
		addNewVariable("Delete uploaded file(s)", sUploadFiles);

		boolean bRC = mCatEngine.deleteTable();
		if (bRC) {
			addToResults("<br>Deleted catalog &nbsp; " + sCatalog + "<br>\n");
			// On success the cached table object is removed as well, so later lookups do not find
			// the dropped catalog.
			nukeTable(sCatalog);
		}
		else {
			addToResults("<br>Unable to delete catalog " + sCatalog + "<br>\n");
		}

		return bRC;
	}

	/**
	 * Get the system tables, in the order they are dropped by de-init.
	 * 
	 * @return
	 */
	private List<String> getSysTables()
	{
		// Returns a new list of the 18 catalogs that initialization ensures, with SystemInfo last.
		// De-init drops them in this order.
		ArrayList<String> sysList = new ArrayList<String>();
		sysList.add("SystemTransforms");
		sysList.add("SystemLocaleString");
		sysList.add("SystemRemoteAlias");
		sysList.add("SystemLocalAlias");
		sysList.add("SystemSatellite");
		sysList.add("SystemIdGenerator");
		sysList.add("SystemPageCache");
		sysList.add("SystemItemCache");
		sysList.add("SystemSeedAccess");
		sysList.add("SystemSQL");
		sysList.add("SystemEvents");
		sysList.add("SystemACL");
		sysList.add("SystemUserAttr");
		sysList.add("SystemUsers");
		sysList.add("ElementCatalog");
		sysList.add("SiteCatalog");
		sysList.add("RTInfo");
		sysList.add("SystemInfo");

		return sysList;
	}
}
