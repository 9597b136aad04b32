package COM.AldeNo.CatalogManager;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Common.FResultCacher;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.FSet;
import COM.AldeNo.Common.Query;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTTreeNode;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Populate.PopUtil;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Tree.TemporaryTreeTable;
import COM.AldeNo.Tree.TreeSet;
import COM.AldeNo.Tree.TreeTable;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;
import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.RequestState;
import com.fatwire.cs.core.http.Response;
import com.fatwire.security.util.CSRFUtility;
import com.fatwire.wem.sso.SSO;
import com.fatwire.wem.sso.SSOSession;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  <br><br><b>Description:</b> The Catalog Mirroring Engine to perform the
 * actual commands on the AldeNo Content-Server.
 */
public class MirrorEngine extends CatalogEngine {

    private static final boolean _USE_HTTPCLIENT = System.getProperty(
        "httpclient",
        "true"
    ).equals(Boolean.TRUE.toString());
    private final Log                  log_session   = LogFactory.getLog(
        "com.fatwire.logging.cs.session"
    );
    private final Log                  log_time      = LogFactory.getLog(
        "com.fatwire.logging.cs.time"
    );
  /** number of rows to mirror per post */
  protected int m_nMaxRowsPerPost;
  /** number of threads allocated for mirroring */
  protected int m_nMirrorThreads;

  /** lock used to synchronize access onto member below */
  private static Integer m_iLock = new Integer(0);
  /* Result codes of adding a row to a post */
  static final int success = 0;
  static final int failure = -1;
  static final int rowfailed = -2;

  /** mirror protocol version of this server */
  public static final int PROTOCOLVERSION = 3;
  /** minimum remote protocol version supporting transactions */
  public static final int MINPROTOCOLFORTRANSACTIONS = 2;
  /** minimum remote protocol version supporting trees */
  public static final int MINPROTOCOLFORTREES = 3;

  /** Default for property cs.mirrorrowsperpost */
  private static final int MAXROWSPERPOSTDEFAULT = 2;
  /** Property cs.mirrorthreads - number of threads processing mirrorrows */
  private static final int MIRRORTHREADSDEFAULT = 2;

  /** assumed size of the hashtable */
  private static final int HASHSIZE = 20;
   /** used to keep tabs on the session and see whether its running */
  private static Map m_Hash = new HashMap(HASHSIZE,HASHSIZE*5.0f);

  /** property bag */
  PopUtil m_util;

  /** column name from the "tablekey" var else null */
  String mRootkey = null;
  /** column value from the "tablekeyvalue" var else null */
  String mRootkeyValue = null;

  /** result set */
  FSet m_frs = null;
  /** list of rows to mirror, if provided by the caller */
  IList m_iList = null;

  /** do we flush the FSet */
  boolean m_bFlushOnExit = true;

  /** used to terminate the multiple threads */
  volatile boolean m_bAbortThreads = false;
  /** updated to false when reach end of current set of rows */
  boolean m_bMoreRows = true;

  /** LowerCaseColumns on the target server */
  boolean m_bTargetLowerCaseColumns = false;

  /** Protocol version of the remote server */
  int m_nRemoteProtocolVersion =0;

  /** used for overriding target application's configuration inifile */
  String m_sInifile = null;

  /** Multithreading - the session */
  String m_sSessionID = null;

  /** CGI VAR: The join point into the AldeNo system */
  protected String m_sCGI;

  /** CGI VAR: the username for authentication */
  protected String m_sMirrorAuthUsername = null;
  /** CGI VAR: the password for authentication */
  protected String m_sMirrorAuthPassword = null;

  /** console output - only at this time */
  protected StringBuffer m_sbOut = null;

  /** command sent to the remote server with each post */
  protected String m_sCommandToServer = null;

  /** target table name */
  protected String m_sTargetTable = null;

  /** cookies sent to the remote host */
  protected FTValList m_vlCookies = null;
	/** CGI VAR: The mirror target server */
  public String m_sServer = null;
	/** CGI VAR: explicit port called for remote content-server */
  public String m_sPort = null;
  /** local = transmission source */
  public String m_sHost = null;
  /** CGI VAR: the proxy servername required to access the proxyserver */
  public String m_sProxyServer = null;
  /** CGI VAR: the proxy server port required to access the proxyserver */
  public String m_sProxyPort = null;
  /** CGI VAR: the proxy server user required to access the proxyserver */
  public String m_sProxyUser = null;
  /** CGI VAR: the proxy server password required to access the proxyserver */
  public String m_sProxyPassword = null;
  /** Retaining the proxy call via flag allows CGI vars blank or not be used */
  public boolean m_bUseProxy = false;
  /** Flag to uses HTTP vs HTTPS */
  public boolean m_bUseSecureProtocol = false;
  /** HTTP version used for the connections to the target */
  public int m_nHTTPVersion;

  private String m_DocBase = null;

  private String x_csrf_token = null;

  /**
    * Construct a MirrorEngine with a correlation to the app
    * <br><br>
    * @param app The ftAppLogic object. A reference of which is stored in
    * this object instance.
    * @param accEngine Reference to the access engine used on this
    * transaction.
    * @param il The IList object instance
    * @see AccessEngine
    * @see ftAppLogic
    * @see IList
    */
 public MirrorEngine(ftAppLogic app, AccessEngine accEngine, IList il)

  {
		super(app, accEngine);
    init(il);
    m_bFlushOnExit = false;
  }


  /**
    * Construct a MirrorEngine with a correlation to the app
    * <br><br>
    * @param app The ftAppLogic object. A reference of which is stored in
    * this object instance.
    * @param accEngine Reference to the access engine used on this
    * transaction.
    * @see AccessEngine
    * @see ftAppLogic
    */
	public MirrorEngine(ftAppLogic app, AccessEngine accEngine)
	{
    super(app, accEngine);
    init(null);
    m_bFlushOnExit = true;
	}

  /**
    * Consolidate the construction method - differences in whether in IList object
    * is set is the only variation based on the constructor caller.
    * <br><br>
    * @param il The IList object instance
    * @see IList
    */
  void init(IList il)
  {

    if (il != null)
      m_iList = il;

    // fetch cgi params
    mRootkey = app.param("tablekey");
    mRootkeyValue = app.param("tablekeyvalue");

    // start fetch properties
    m_nMaxRowsPerPost = app.getIntProperty("cs.mirrorrowsperpost");
    if (m_nMaxRowsPerPost <= 0)
      m_nMaxRowsPerPost = MAXROWSPERPOSTDEFAULT;

    m_nMirrorThreads = app.getIntProperty("cs.mirrorthreads");
    if (m_nMirrorThreads <= 0)
      m_nMirrorThreads = MIRRORTHREADSDEFAULT;

    String sHTTPVersion = app.getProperty("cs.mirrorhttpversion");
    if ("1.1".equals(sHTTPVersion))
      m_nHTTPVersion = 2;
    else
      m_nHTTPVersion = 1;
    // finish fetch properties

    // construct PopUtil a property bag belonging to Populate Engine
    m_util = new PopUtil(app);

    // fetch sessionID to key multithreading operation
    m_sSessionID = app.iRequestObject.getSessionId();
    if (m_sSessionID == null)
      log_session.debug("currentSession not found in MirrorEngine");
    m_sCGI = getCGIPath();
  }

  protected String getCGIPath()
  {
    // strip the incoming transmission value from the CGI VAR
    String sCGI = app.param("cgiprefix");
    if (!ftUtil.goodString(sCGI)) {
      // no CGI VAR, so pull from ICS object
      sCGI = app.cgipath();
    }
    return _cgiFormat(sCGI);
  }

  /**
    * Format the incoming parameter to a standard format allowing for
    * proper construction and parsing of the CGI variable.
    * <br><br>
    * <b>Logic:</b>
    * <ol>
    *   <li>Test null
    *   <li>Embed leading slash
    *   <li>Embed trailing slash
    * </ol>
    * <br><br>
    * @param sIn A CGI path string variable usually sans leading as well as
    * trailing forward-slash character.
    * @return the path with a leading and a trailing forward-slash
    */
  private String _cgiFormat(String sIn) {
  	if (ftUtil.goodString(sIn)) {
  		// check for leading forward-slash
  		if (!sIn.startsWith("/"))
  			sIn = "/" + sIn;
  		// check for trailing forward-slash
  		if (!sIn.endsWith("/"))
  			sIn = sIn + "/";
  	}
  	return sIn;
  }

  /**
    * Method to kill the mirroring process for a given session.
    * <br><br>
    * @return true if mirroring was aborted, false otherwise
    * @see #checkAbortPending
    */

  public boolean mirrorAbort() {

    boolean bRC = false;

    estatus.setCommand("mirrorabort");

    synchronized(m_iLock) {

      // don't attempt to access the map if !set
      if (m_sSessionID != null) {

        // retrieve the MirrorStatus of this session.
        // The entire construct is synchronized to avoid contention.
        MirrorStatus ms = (MirrorStatus) m_Hash.get(m_sSessionID);

        if (ms != null) {
          ms.setAbortPending(); // abort the mirroring operation
          dumpResult("<br>Operation Complete<br>");
          estatus.setError(ftErrors.mirrorok);
          estatus.setReason("<br>Operation Complete<br>");
          estatus.setResult(true);
          app.setError(estatus.getErrorID());
          app.getValOut().setValString("errno", app.param("errno"));
          dumpResult(estatus.getString());
          bRC = true;
        }
        else {
          dumpResult("Mirroring is not running.");
          estatus.setError(ftErrors.mirrornorunning);
          estatus.setReason("Mirroring is not running.");
          estatus.setResult(false);
          dumpResult(estatus.getString());
          app.setError(estatus.getErrorID());
          app.getValOut().setValString("errno", app.param("errno"));
          bRC = false;
        }
      }
    } // synchronized(m_iLock)
    return bRC;
  }

  /**
    * Checks whether a mirroring operation is already running for this
    * session and, if not, registers this one.
    * <p><br><br><b>Logic</b>:<br>
    * <ol>
    * <li>The contents of the map, keyed by this session's ID
    * <li>If the session's ID has been added to the map already
    * then checkSetRunning returns false, true otherwise
    * </ol>
    * @return false if a mirroring operation is already running for the session
    * @see MirrorStatus
    */

	protected boolean checkSetRunning() {
		boolean bRC = true;

    synchronized(m_iLock) {

      if (m_sSessionID != null) {
        MirrorStatus ms = (MirrorStatus) m_Hash.get(m_sSessionID);
        if (ms != null) {
          dumpResult("Mirroring operation already in progress.");
          estatus.setError(ftErrors.mirrorinprogress);
          estatus.setReason("Mirroring operation already in progress.");
          estatus.setResult(false);
          streamResult(estatus.getString());
          app.setError(estatus.getErrorID());
          app.getValOut().setValString("errno", app.param("errno"));
          bRC = false;
        }
        else {
          // put the session ID on the map
          m_Hash.put(m_sSessionID, new MirrorStatus());
          bRC = true;
        }
      }
    } // synchronized(m_iLock)
		return bRC;
	}

  /**
    * Nuke all traces of the sesson and consider mirorring operation complete
    * <br><br>
    */
  protected void weAreDone() {
    synchronized(m_iLock) {
      // must happen regardless to the result
      if (m_sSessionID != null) {
        m_Hash.remove(m_sSessionID);
      }
    }
  }

  /**
    * Helper function used by the thread's execute to learn whether to terminate
    * mirroring operation
    * <br><br>
    * @return result of abort request
    * @see MirrorStatus
    */
  protected boolean checkAbortPending() {
    boolean bRC = false;

    synchronized(m_iLock) {

      if (m_sSessionID != null) {
        MirrorStatus ms = (MirrorStatus) m_Hash.get(m_sSessionID);
        if (ms != null) {
          bRC = ms.abortPending();
        }
      }
    } //synchronized(m_iLock)

    return bRC;
	}
/*************************** finished with session part *****************************************/

  /**
   * Fetch the required parameters from context/tag call if any and check
   * if the specified parameters are correct
   * <br><br>
   * <em><b>Checked FT Variables:</b> mirrortarget, tablename</em><br>
   * @return boolean value - true if all required params are set otherwise
   * false and send error to user
   */
  protected boolean checkRequiredParams() {
		boolean bRC;

		String sParam = app.param("tablename");

		// verify required CGI parameter provided not empty and NOT null
		if (ftUtil.goodString(sParam) || m_iList != null) {

			sParam = app.param("mirrortarget");
			if (ftUtil.goodString(sParam)) {
				bRC = true;
			} else {
				String sErr = "<br>Unable to locate variable mirrortarget";
				streamResult(sErr);
				estatus.setError(ftErrors.mirrorvarnotfound);
				estatus.setReason(sErr);
				estatus.setResult(false);
				streamResult(estatus.getString());
				app.setError(estatus.getErrorID());
				app.getValOut().setValString("errno", app.param("errno"));
				bRC = false;
			}
		}
		else
		{
			String sErr = "<br>Unable to locate variable tablename";
			streamResult(sErr);
			estatus.setError(ftErrors.mirrorvarnotfound);
			estatus.setReason(sErr);
			estatus.setResult(false);
			streamResult(estatus.getString());
			app.setError(estatus.getErrorID());
			app.getValOut().setValString("errno", app.param("errno"));
			bRC = false;
		}
		return bRC;
  }

  /**
    * This method adds fields of a row to a POST request and is called in a
    * multithreaded fashion. All content goes to the MIME encoded
    * object regardless whether it is a field, BLOB (binary large object),
    * or file.
    * <br><br>
    * @param frs result set the row is read from, if il is null
    * @param il list the row is read from, if not null
    * @param nRowInPOST index of the row within the POST
    * @param encoder the MIME encoder receiving the fields
    * @return success, or failure / rowfailed on error
    */
  protected int addRowToPOST(FSet frs, IList il, int nRowInPOST, MIMEEncoder encoder) {

		int errorcode = success;

		try {
			String digit = Integer.toString(nRowInPOST);

			// trees take the columns from the result set, catalogs from the table
			int nColumnCount;
			if (dbt.tree() && frs != null)
				nColumnCount = frs.getColCount();
			else
				nColumnCount = dbt.getColumnCount();

			for (int nColumn = 0; nColumn < nColumnCount; nColumn++) {

				String sColumnName;
				if (dbt.tree() && frs != null)
					sColumnName = frs.getColName(nColumn);
				else
					sColumnName = dbt.getColName(nColumn);

				String sParamName = sColumnName + digit;

				if (dbt.fieldIsUpload(sColumnName)) {
					String sValue;
					try {
						if (il != null)
							sValue = il.getValue(sColumnName);
						else
							sValue = frs.getStringValue(sColumnName);
					}
					catch (Exception e) {
						sValue = null;
					}
					if (ftUtil.goodString(sValue)) {
						String sFileName = ftUtil.fileName(m_DocBase, sValue);

						if (!encoder.addFile(sParamName, sValue, sFileName)) {
							String sErr = "Could not open file " + sFileName;
							streamResult(ftHTML.breakthis(sErr));
							estatus.setError(ftErrors.mirrorfilenotfound);
							estatus.setReason(sErr);
							estatus.setResult(false);
							streamResult(estatus.getString());
							app.setError(estatus.getErrorID());
							app.getValOut().setValString("errno", app.param("errno"));
							errorcode = rowfailed;
							break;
						}

							String subfolder = ftUtil.pathFromSpec(sValue);
							if (ftUtil.goodString(subfolder)) {
								String stemp = sColumnName + digit + ftDBTable.filefolder();
								encoder.addParam(stemp, subfolder);
							}
					}
				}
				else if (dbt.fieldIsDateTime(nColumn)) {
					String sValue;

					if (il != null)
						sValue = il.getValue(sColumnName);
					else
						sValue = frs.getStringValue(sColumnName);

					if (ftUtil.goodString(sValue)) {
						try {
							encoder.addParam(sParamName, sValue);
						}
						catch (Exception e) {
						}
					}
				}
				else if (dbt.fieldIsBinary(nColumn)) {
					try {
						byte b[];

						if (il != null)
							b = (byte[]) il.getObject(sColumnName);
						else
							b=frs.getByteValue(sColumnName);
						if (b != null) {
							encoder.addBLOB(sParamName, b);
						}
						else
						{
							log.debug(
								"Mirroring code skipping null binary field " +
								sColumnName + "!");
						}
					}
					catch (Exception e) {
					}
				}
				else // non-upload, textual data
				{
					String sValue;
					try {
						if (il != null)
							sValue = il.getValue(sColumnName);
						else
							sValue = frs.getStringValue(sColumnName);
					}
					catch (Exception e) {
						sValue = null;
						log.error("Mirroring code skipping unknown field " +
								 sColumnName + "!");
					}

					if (sValue == null) {
						String sErr = sColumnName +
							" is an unrecognized column format.";
						streamResult(ftHTML.breakthis(sErr));
						estatus.setError(ftErrors.mirrorbadcoltype);
						estatus.setReason(sErr);
						estatus.setResult(false);
						app.setError(estatus.getErrorID());
						app.getValOut().setValString("errno",
													 app.param("errno"));
						String sParam = app.param("tablename");
						estatus.addParam("tablename", sParam);
						streamResult(estatus.getString());
						errorcode = rowfailed;
						break;
					}
					encoder.addParam(sParamName, sValue);
				}
			}
		}

		catch (Exception e) {
			log.error("MirrorEngine:exception in addRowToPost " + e.getMessage());
			errorcode = failure;
		}

    return errorcode;
	}


  int _addRowToPOST(FSet frs, IList il, int nRowInPOST, Post post) {

		int errorcode = success;

		try {
			String digit = Integer.toString(nRowInPOST);

			// trees take the columns from the result set, catalogs from the table
			int nColumnCount;
			if (dbt.tree() && frs != null)
				nColumnCount = frs.getColCount();
			else
				nColumnCount = dbt.getColumnCount();

			for (int nColumn = 0; nColumn < nColumnCount; nColumn++) {

				String sColumnName;
				if (dbt.tree() && frs != null)
					sColumnName = frs.getColName(nColumn);
				else
					sColumnName = dbt.getColName(nColumn);

				String sParamName = sColumnName + digit;

				if (dbt.fieldIsUpload(sColumnName)) {
					String sValue;
					try {
						if (il != null)
							sValue = il.getValue(sColumnName);
						else
							sValue = frs.getStringValue(sColumnName);
					}
					catch (Exception e) {
						sValue = null;
					}
					if (ftUtil.goodString(sValue)) {
						String sFileName = ftUtil.fileName(m_DocBase, sValue);
						post.addMultipartData(sParamName, sValue, sFileName);

							String subfolder = ftUtil.pathFromSpec(sValue);
							if (ftUtil.goodString(subfolder)) {
								String stemp = sColumnName + digit + ftDBTable.filefolder();
								post.addMultipartData(stemp, subfolder);
							}
					}
				}
				else if (dbt.fieldIsDateTime(nColumn)) {
					String sValue;

					if (il != null)
						sValue = il.getValue(sColumnName);
					else
						sValue = frs.getStringValue(sColumnName);

					if (ftUtil.goodString(sValue)) {
						post.addMultipartData(sParamName, sValue);
					}
				}
				else if (dbt.fieldIsBinary(nColumn)) {
					byte b[];

					if (il != null)
						b = (byte[]) il.getObject(sColumnName);
					else
						b=frs.getByteValue(sColumnName);
					if (b != null) {
						post.addMultipartData(sParamName, sParamName,  b);
					}
					else
					{
						log.debug(
							"Mirroring code skipping null binary field " +
							sColumnName + "!");
					}
				}
				else // non-upload, textual data
				{
					String sValue;
					try {
						if (il != null)
							sValue = il.getValue(sColumnName);
						else
							sValue = frs.getStringValue(sColumnName);
					}
					catch (Exception e) {
						sValue = null;
						log.error("Mirroring code skipping unknown field " +
								 sColumnName + "!");
					}

					if (sValue == null) {
						String sErr = sColumnName +
							" is an unrecognized column format.";
						streamResult(ftHTML.breakthis(sErr));
						estatus.setError(ftErrors.mirrorbadcoltype);
						estatus.setReason(sErr);
						estatus.setResult(false);
						app.setError(estatus.getErrorID());
						app.getValOut().setValString("errno",
													 app.param("errno"));
						String sParam = app.param("tablename");
						estatus.addParam("tablename", sParam);
						streamResult(estatus.getString());
						errorcode = rowfailed;
						break;
					}
					post.addMultipartData(sParamName, sValue);
				}
			}
		}

		catch (Exception e) {
			log.error("MirrorEngine:exception in addRowToPost " + e.getMessage());
			errorcode = failure;
		}

    return errorcode;
	}

  /**
    * Checks that the table can be mirrored to a target which uses lower case
    * column names.
    * <br><br>
    * @return false if the target uses lower case columns and the table has
    * mixed case column names, true otherwise
    */
 protected boolean checkColumnsCaseRules() {

		boolean bMixedCase = false;	// m=mixed case
		boolean bRC = true;
		// check if the the server we are to upload to uses lower case columns
    if (m_bTargetLowerCaseColumns) {
			try {
				int nColumnCount = dbt.getColumnCount();
				for (int nColumn = 0; nColumn < nColumnCount; nColumn++) {

	        String sColumnName = dbt.getColName(nColumn);
					if (!sColumnName.equals(sColumnName.toLowerCase()))
	          {
	            bMixedCase = true;
	            break;
	          }
				}
			}
    	catch (Exception e) {
        log.error("MirrorEngine:exception in checkColumnsCaseRules " + e.getMessage());
        bMixedCase = true;
      }

			if (bMixedCase) {
				streamResult("Cannot mirror table which contains mixed case column names to target system.");
				estatus.setError(-608);
				estatus.setReason("Cannot mirror table which contains mixed case column names to target system.");
				estatus.setResult(false);
				streamResult(estatus.getString());
				app.setError(estatus.getErrorID());
				app.getValOut().setValString("errno", app.param("errno"));
				bRC = false;
			}
		}
  	return bRC;
	}

  /**
    * Called in synchronized mode from MirrorThread.  We populate the POST
    * and send it.  We must do this consecutively.
    * @return true if we successfully run through the process, false otherwise
    */

    public synchronized boolean addRowsToPost(MIMEEncoder encoder) {

      boolean bRowAdded = false;

			if (!m_bAbortThreads && m_bMoreRows)
			{
				boolean bContinue = true;
				int nPOSTRow = 0;
				while ((nPOSTRow < m_nMaxRowsPerPost) && bContinue) {
					int code;
					code = addRowToPOST(m_frs, m_iList, nPOSTRow, encoder);
					// if successful
					if (code == success) {
						nPOSTRow++;
            encoder.commit();
						bRowAdded = true;
					}
					else {
            encoder.rollback();
            // stop processing rows
            m_bAbortThreads = true;
						bContinue = false;
						bRowAdded = false;
					}

					if (m_iList != null) {
						if (!m_iList.moveTo(m_iList.currentRow() + 1)) {
							m_bMoreRows = false;
              bContinue = false;
            }
          }
					else {
						if (!m_frs.setRow(m_frs.getRow() + 1)) {
							m_bMoreRows = false;
              bContinue = false;
            }
          }
        }
      }

			return bRowAdded;
  }

  synchronized boolean _addRowsToPost(Post post) {
    if (!m_bAbortThreads && m_bMoreRows)
    {
      boolean bContinue = true;
      boolean bRowAdded = false;
      int nPOSTRow = 0;
      while ((nPOSTRow < m_nMaxRowsPerPost) && bContinue) {
        int code;
        code = _addRowToPOST(m_frs, m_iList, nPOSTRow, post);
        // if successful
        if (code == success) {
          nPOSTRow++;
  		bRowAdded = true;
        }
        else {
		// stop processing rows
		m_bAbortThreads = true;
		bContinue = false;
		bRowAdded = false;
        }
        if (m_iList != null) {
          if (!m_iList.moveTo(m_iList.currentRow() + 1)) {
            m_bMoreRows = false;
            bContinue = false;
          }
        }
        else {
          if (!m_frs.setRow(m_frs.getRow() + 1)) {
            m_bMoreRows = false;
            bContinue = false;
          }
        }
      }
      return bRowAdded;
    }
    else
      return false;
  }

	/**
	 * Called in synchronized mode from MirrorThread.  We
	 * populate the POST and send it.  We must do this consecutively.
	 * <br><br>
	 * @param encoder receives the table name, inifile, command and table key
	 * @return true unless we find an error in processing
	*/
    public synchronized boolean finishPostPacket(MIMEEncoder encoder)
	{
		boolean bRC = true;

		if (m_bAbortThreads)
			return false;

		encoder.addParam("tablename", m_sTargetTable);

		if (ftUtil.goodString(m_sInifile))
			encoder.addParam("inifile", m_sInifile);

		encoder.addParam("ftcmd", m_sCommandToServer);

		addRootKey(encoder);
		if (checkAbortPending()) {
				bRC = false;
				streamResult("<br>\nMirroring operation aborted");
				estatus.setError(ftErrors.mirroraborted);
				estatus.setReason("Mirroring operation aborted");
				estatus.setResult(false);
				streamResult(estatus.getString());
				app.setError(estatus.getErrorID());
				app.getValOut().setValString("errno", app.param("errno"));
				m_bAbortThreads = true;
      }

    return bRC;
	}

  synchronized boolean _finishPostPacket(Post post)
	{
		if (m_bAbortThreads)
			return false;

		post.addMultipartData("tablename", m_sTargetTable);

		if (ftUtil.goodString(m_sInifile))
			post.addMultipartData("inifile", m_sInifile);

		post.addMultipartData("ftcmd", m_sCommandToServer);

		if (ftUtil.goodString(mRootkey))
		{
			log.debug("Sending table key for mirroring:" +mRootkey);
			post.addMultipartData("tablekey", mRootkey);
		}
		if (checkAbortPending())
		{
			streamResult("<br>\nMirroring operation aborted");
			estatus.setError(ftErrors.mirroraborted);
			estatus.setReason("Mirroring operation aborted");
			estatus.setResult(false);
			streamResult(estatus.getString());
			app.setError(estatus.getErrorID());
			app.getValOut().setValString("errno",app.param("errno"));
			m_bAbortThreads = true;
			return false;
		}

    return true;
	}

	/**
	 * Called when a thread is unable to connect.  We collect the
	 * errors and display ourself.  We get back reliable results
	 * this way.
	*/
    public synchronized void connectFailedInThread()
	{
		streamResult("Could not connect to mirror target server.");
		estatus.setError(ftErrors.mirrornoserver);
		estatus.setReason("Could not connect to mirror target server." );
		estatus.setResult(false);
		app.setError(estatus.getErrorID());
		app.getValOut().setValString("errno", app.param("errno"));
		estatus.addParam("mirrortarget", m_sServer);
		streamResult(estatus.getString());
		m_bAbortThreads = true;
	}

		/**
	 * Called with the response of a thread's POST.  We collect and display the
	 * errors
	 * @return true if no error is found
	*/
    public synchronized boolean processResult(String sResult)
	{
		boolean bRC = true;
		ftStatusCode stat = new ftStatusCode();
		boolean bFoundOne = stat.setFromData(sResult);
		do
		{
			int nCode = stat.getErrorID();
			if ((nCode != 0) &&
				(nCode != 5))
			{
				app.setError(nCode);
				app.getValOut().setValString("errno",app.param("errno"));
				bRC = false;
				break;
			}
		}
		while (stat.setNextError());
		m_util.dumpFilterResponse(sResult, false, 0);
		if (!bFoundOne)
		{
			app.setError(ftErrors.mirrorbadresponse);
			app.getValOut().setValString("errno",app.param("errno"));
			bRC = false;
		}
		if (!bRC)
			m_bAbortThreads = true;
		return bRC;
	}

  public void postFailedInThread()
  {
    postFailedInThread(ftErrors.mirrornetabort, "Network connection terminated.");
  }

  /**
	 * Called by the thread when it receives no response on a post which might
     * have failed, and might not have failed.
	*/
    public synchronized void postFailedInThread(int errcode, String errmsg)
	{
		streamResult("<br>\nNetwork connection terminated.");
		estatus.setError(errcode);
  		estatus.setReason(errmsg);
		estatus.setResult(false);
		app.setError(estatus.getErrorID());
  		app.getValOut().setValString("errno",app.param("errno"));
		estatus.addParam("mirrortarget", m_sServer);
		streamResult(estatus.getString());
		m_bAbortThreads = true;
	}

	/**
	 * Check to see if the tablekey has a wildcard '%' (percent character)
	 * and if the key column is numeric
	 * @returns true if '%' is used and the key column is numeric
	 * else false.
	 */
	protected boolean tablekeyWildcardNumeric()
	{
		boolean bRC = false;

		String sKey = app.param("tablekey");
		String sValue = app.param("tablekeyvalue");

		if (ftUtil.goodString(sKey) && ftUtil.goodString(sValue)
			&&(sValue.indexOf('%') != -1))
		{
			int colIndex = dbt.findCol(sKey);
			// Determine index of key variable in our table
			if (colIndex != -1)
			{
				if (dbt.fieldIsNumber(colIndex) ||
					dbt.fieldIsDouble(colIndex))
					bRC = true;
			}
		}
		return bRC;
	}

	/**
	 * A simple method to constructs an conditional expression and select
	 * from the table.
	 * @see #tablekeyWildcardNumeric
	 * @see ConditionalExpression
	 * @returns the result of the query if there is one.
	 */
	protected IDBResult Select()
	{
    	boolean bKeyWildAndNumeric = tablekeyWildcardNumeric();
		ConditionalExpression oConditionalExpression = new ConditionalExpression();

		// build the where clause from the param name/value pairs
		if (!bKeyWildAndNumeric)
			whereOverride(dbt, oConditionalExpression, null);

		if (!bKeyWildAndNumeric && oConditionalExpression.isEmpty()) {
			estatus.setError(ftErrors.badparams);
  		estatus.setReason(" Missing definition for tablekey");
			estatus.setResult(false);
			streamResult(estatus.getString());
			app.setError(estatus.getErrorID());
			app.getValOut().setValString("errno", app.param("errno"));
			return null;
		}

		IDBResult rs = dbt.selectTo(oConditionalExpression, null, false, null, null, -1, null);

		if ((rs == null) || !rs.HasData())
		{
			streamResult("No rows found matching input.");
			estatus.setError(ftErrors.mirrornorows);
  		estatus.setReason("No rows found matching input.");
			estatus.setResult(false);
			streamResult(estatus.getString());
			app.setError(estatus.getErrorID());
			app.getValOut().setValString("errno", app.param("errno"));
			if (rs != null) {
				rs.Release();
				rs = null;
			}
		}
		return rs;
	}

	/**
	 * Display any errors embedded in response to user and set the errno
	 * if requested.
	 * @param sResponse
  	 * @param bsSetErrno
	 */
	protected void streamStatusFromResponse(String sResponse, BoolStatus bsSetErrno)
	{
		ftStatusCode ftsc;
		if (ftUtil.goodString(sResponse))
		{
			ftsc = new ftStatusCode();
			boolean bContinue = ftsc.setFromData(sResponse);
			while (bContinue)
			{
				if (!ftsc.getResult())
				{
					streamResult(sResponse);
					if (bsSetErrno.value)
					{
						app.setError(ftsc.getErrorID());
						app.getValOut().setValString("errno", app.param("errno"));
						bsSetErrno.value = false;
					}
					bContinue = false;
				}
				else
					bContinue = ftsc.setNextError();
			}
		}
	}

	/**
	 * Sends the committables command for the mirrored tables to the target
	 * server.
	 * @return true if commit was completed, false otherwise
	 */
	protected boolean sendCommitToServer(Vector vTableNames,Vector vTempTableNames, Vector vTableKeys, BoolStatus bsSetErrno)
	{

		boolean bRC = false;

		PostConnection connect = new PostConnection(m_sServer,m_sHost,m_sPort);

		if (app.getICS().GetSSVar("X-CSRF-Token")!= null) {
			FTValList valList = new FTValList();
			valList.setValString("X-CSRF-Token",app.getICS().GetSSVar("X-CSRF-Token"));
			connect.setHeaderInformation(valList);
		}
		if (m_bUseProxy)
	  	connect.setProxyServer(m_sProxyServer, m_sProxyPort);
		if (m_bUseSecureProtocol)
	  	connect.setSecureProtocol();


		connect.setHTTPVersion(m_nHTTPVersion);
		// the ContentServer URL
		String sURL = m_sCGI + "CatalogManager";
		connect.setURLParameters(sURL);

		MIMEEncoder encoder = new MIMEEncoder();

		int nSize = vTableNames.size();
		for (int ni = 0; ni < nSize; ni++) {
			String sTableName = (String)vTableNames.elementAt(ni);
			String sTempName = (String)vTempTableNames.elementAt(ni);
			String sTableKey = (String)vTableKeys.elementAt(ni);

			encoder.addParam("tablename" + Integer.toString(ni), sTableName);
			encoder.addParam("childtablename" + Integer.toString(ni), sTempName);
			encoder.addParam("tablekey" + Integer.toString(ni), sTableKey);
		}
		encoder.addParam("ftcmd", "committables");

		if(connect.connect()) {

    	connect.setCookies(m_vlCookies);
    	if(connect.postData(encoder)) {
    		String sResponse = connect.getResponse();
        bRC = m_util.dumpFilterResponse(sResponse, true, 0);
        if (!bRC)
          streamStatusFromResponse(sResponse,bsSetErrno);
    	}
      else {
        streamResult("<br>\nNetwork connection terminated.");
    		estatus.setError(ftErrors.mirrornetabort);
  			estatus.setReason("Network connection terminated.");
      	estatus.setResult(false);
    		if (bsSetErrno.value) {
      		app.setError(estatus.getErrorID());
      		app.getValOut().setValString("errno", app.param("errno"));
      		bsSetErrno.value = false;
      	}
    		estatus.addParam("mirrortarget", m_sServer);
    		streamResult(estatus.getString());
	  }
	  }
		else {
			streamResult("Could not connect to mirror target server.");
			estatus.setError(ftErrors.mirrornoserver);
  		estatus.setReason("Could not connect to mirror target server." );
      estatus.setResult(false);
    	if (bsSetErrno.value) {
      	app.setError(estatus.getErrorID());
      	app.getValOut().setValString("errno", app.param("errno"));
      	bsSetErrno.value = false;
      }
    	estatus.addParam("mirrortarget", m_sServer);
    	streamResult(estatus.getString());
		}
		return bRC;
	}


  private boolean _sendCommitMsgToServer(List tableNames, List tempTableNames, List tableKeys, BoolStatus bsSetErrno,
          HttpAccess access) {
              boolean bRC = false;
              Post post = new ContextAwarePost();

              post.setUrl(m_sCGI + "CatalogManager");

              for (int ni = 0, nSize = tableNames.size(); ni < nSize; ni++) {
                  String sTableName = (String) tableNames.get(ni);
                  String sTempName = (String) tempTableNames.get(ni);
                  String sTableKey = (String) tableKeys.get(ni);

                  post.addMultipartData("tablename" + Integer.toString(ni), sTableName);
                  post.addMultipartData("childtablename" + Integer.toString(ni), sTempName);
                  post.addMultipartData("tablekey" + Integer.toString(ni), sTableKey);
              }
              post.addMultipartData("ftcmd", "committables");
              Response res = null;
              try {
                  res = access.execute(post);
                  String responseBody = res.getResponseBodyAsString();

                  bRC = m_util.dumpFilterResponse(responseBody, true, 0);
                  if (!bRC) {
                      streamStatusFromResponse(responseBody, bsSetErrno);
                  }
              } catch (Exception e) {
                  streamResult("Could not connect to mirror target server.");
                  estatus.setError(ftErrors.mirrornoserver);
                  estatus.setReason("Could not connect to mirror target server.");
                  estatus.setResult(false);
                  if (bsSetErrno.value) {
                      app.setError(estatus.getErrorID());
                      app.getValOut().setValString("errno", app.param("errno"));
                      bsSetErrno.value = false;
                  }
                  estatus.addParam("mirrortarget", m_sServer);
                  streamResult(estatus.getString());
              } finally {
                  if (null != res)
                      res.close();
              }
              return bRC;
          }

    protected boolean sendRollbackToServer(Vector vTableNames, BoolStatus bsSetErrno)
	{
		boolean bRC = false;

		int nSize = vTableNames.size();
		// if there is anything to undo...
		if (nSize > 0)
		{
			PostConnection connect = new PostConnection(m_sServer,m_sHost,m_sPort);

			if (app.getICS().GetSSVar("X-CSRF-Token")!= null) {
				FTValList valList = new FTValList();
				valList.setValString("X-CSRF-Token",app.getICS().GetSSVar("X-CSRF-Token"));
		  	connect.setHeaderInformation(valList);
			}
			if (m_bUseProxy)
		  	connect.setProxyServer(m_sProxyServer, m_sProxyPort);
			if (m_bUseSecureProtocol)
		  	connect.setSecureProtocol();

			connect.setHTTPVersion(m_nHTTPVersion);
			// the ContentServer URL
			String sURL = m_sCGI + "CatalogManager";
			connect.setURLParameters(sURL);

			MIMEEncoder encoder = new MIMEEncoder();

			for (int ni = 0; ni < nSize; ni++)
			{
				String sTableName = (String)vTableNames.elementAt(ni);
				encoder.addParam("tablename" + Integer.toString(ni), sTableName);
			}
			encoder.addParam("ftcmd", "rollbacktables");

			if(connect.connect())
			{
		    	connect.setCookies(m_vlCookies);
		    	if(connect.postData(encoder))
		    	{
		    		String sResponse = connect.getResponse();
	  				bRC = m_util.dumpFilterResponse(sResponse, true, 0);
		  			if (!bRC)
						streamStatusFromResponse(sResponse,bsSetErrno);
		    	}
		    	else
		    	{
					streamResult("<br>\nNetwork connection terminated.");
		    		estatus.setError(ftErrors.mirrornetabort);
  					estatus.setReason("Network connection terminated.");
      				estatus.setResult(false);
		    		app.setError(estatus.getErrorID());
		    		app.getValOut().setValString("errno",app.param("errno"));
		    		estatus.addParam("mirrortarget", m_sServer);
		    		streamResult(estatus.getString());
				}
			}
		else
		{
			streamResult("Could not connect to mirror target server.");
			estatus.setError(ftErrors.mirrornoserver);
  			estatus.setReason("Could not connect to mirror target server." );
  			estatus.setResult(false);
    		app.setError(estatus.getErrorID());
    		app.getValOut().setValString("errno", app.param("errno"));
    		estatus.addParam("mirrortarget", m_sServer);
    		streamResult(estatus.getString());
		}
		}
		return bRC;
	}

    private boolean _sendRollbackMsgToServer(List tableNames, BoolStatus bsSetErrno, HttpAccess access) {
      boolean bRC = false;

      int nSize = tableNames.size();
      // if there is anything to undo...
      if (nSize > 0)
      {
          Post post = new ContextAwarePost();
          post.setUrl(m_sCGI + "CatalogManager");
          for (int ni = 0; ni < nSize; ni++) {
              String sTableName = (String)tableNames.get(ni);
              post.addMultipartData("tablename" + Integer.toString(ni), sTableName);
          }
          post.addMultipartData("ftcmd", "rollbacktables");
          Response res = null;
          try {
              res = access.execute(post);
              String resBody = res.getResponseBodyAsString();
  	        bRC = m_util.dumpFilterResponse(resBody, true, 0);
  	        if (!bRC)
  		  streamStatusFromResponse(resBody, bsSetErrno);
          } catch (Exception e) {
              streamResult("Could not connect to mirror target server.");
              estatus.setError(ftErrors.mirrornoserver);
              estatus.setReason("Could not connect to mirror target server." );
              estatus.setResult(false);
              app.setError(estatus.getErrorID());
              app.getValOut().setValString("errno", app.param("errno"));
              estatus.addParam("mirrortarget", m_sServer);
              streamResult(estatus.getString());
          } finally {
              if (null != res)
                  res.close();
          }
        }
        return bRC;
  	}

	/**
	 * Reads the protocol version of the target, its column case rules and
	 * its database type through the mirrorgetconfig command.
	 * @see PopUtil#lookForStatusStruct
	 * @param sbDatabaseType receives the database type of the target
	 * @return true if server capabilities were read, false otherwise.
	 */

	protected boolean checkServerCapabilities(StringBuffer sbDatabaseType)
	{
		boolean bRC = false;
		String sVersion = null;
		String sLowerCase = null;
		String sDBType = null;

		PostConnection connect = new PostConnection(m_sServer,m_sHost,m_sPort);

		if (app.getICS().GetSSVar("X-CSRF-Token")!= null) {
			FTValList valList = new FTValList();
			valList.setValString("X-CSRF-Token",app.getICS().GetSSVar("X-CSRF-Token"));
	  	connect.setHeaderInformation(valList);
		}
		if (m_bUseProxy)
	  	connect.setProxyServer(m_sProxyServer, m_sProxyPort);
		if (m_bUseSecureProtocol)
	  	connect.setSecureProtocol();

		connect.setHTTPVersion(m_nHTTPVersion);
		// the ContentServer URL
		String sURL = m_sCGI + "CatalogManager";
		connect.setURLParameters(sURL);

		MIMEEncoder encoder = new MIMEEncoder();

		if (ftUtil.goodString(m_sMirrorAuthUsername))
			encoder.addParam("authusername", m_sMirrorAuthUsername);
		if (ftUtil.goodString(m_sMirrorAuthPassword))
			encoder.addParam("authpassword", m_sMirrorAuthPassword);

		encoder.addParam("ftcmd", "mirrorgetconfig");

		if(connect.connect())
		{
		    if(connect.postData(encoder))
		    {
		    	String sResponse = connect.getResponse();
					ftStatusCode stat = PopUtil.lookForStatusStruct(sResponse,ftErrors.mirrorGetConfig);
					if (stat != null)
					{
						Hashtable ht = stat.getParamHash();
						sVersion = (String) ht.get("mirrorprotocolversion");
						sLowerCase = (String) ht.get("columnslowercase");
						sDBType = (String) ht.get("databasetype");
					}
					if (ftUtil.goodString(sVersion) &&
						ftUtil.goodString(sLowerCase) &&
						ftUtil.goodString(sDBType))
					{
						bRC = true;
						if ("true".equals(sLowerCase))
							m_bTargetLowerCaseColumns = true;
					 // keep all the cookies of the response for later posts
					 m_vlCookies = FormPoster.findAllCookies(sResponse);
					}
					else
					{
						streamResult("Invalid server configuration message.");
						estatus.setError(ftErrors.mirrorbadconfiginfo);
  				  	estatus.setReason("Invalid server configuration message.");
      				estatus.setResult(false);
  						streamResult(estatus.getString());
						app.setError(estatus.getErrorID());
						app.getValOut().setValString("errno", app.param("errno"));
						bRC = false;
					}
		    }
		    else
		    {
				streamResult("<br>\nNetwork connection terminated.");
		    	estatus.setError(ftErrors.mirrornetabort);
  				estatus.setReason("Network connection terminated.");
    			estatus.setResult(false);
		    	app.setError(estatus.getErrorID());
		    	app.getValOut().setValString("errno",app.param("errno"));
		    	estatus.addParam("mirrortarget", m_sServer);
		    	streamResult(estatus.getString());
				}
		}
		else
		{
			streamResult("Could not connect to mirror target server.");
			estatus.setError(ftErrors.mirrornoserver);
  		estatus.setReason("Could not connect to mirror target server." );
  		estatus.setResult(false);
    	app.setError(estatus.getErrorID());
    	app.getValOut().setValString("errno", app.param("errno"));
    	estatus.addParam("mirrortarget", m_sServer);
    	streamResult(estatus.getString());
		}
		// if OK
		if (bRC)
		{
			sbDatabaseType.append(sDBType);
			try
			{
				m_nRemoteProtocolVersion = Integer.parseInt(sVersion);
			}
			catch (Exception e)
			{
				m_nRemoteProtocolVersion = 0;
			}
		}
		return bRC;
	}


  protected boolean checkServer(HttpAccess access) {
    String url = m_sCGI + "CatalogManager";
    Post post = new ContextAwarePost();
    post.setUrl("/");
    post.setUrl(url);
    // username and password are optional
    if (ftUtil.goodString(m_sMirrorAuthUsername))
      post.addMultipartData("authusername", m_sMirrorAuthUsername);
    if (ftUtil.goodString(m_sMirrorAuthPassword))
      post.addMultipartData("authpassword", m_sMirrorAuthPassword);
    post.addMultipartData("ftcmd", "mirrorgetconfig");
    ftStatusCode stat = null;
    Response res = null;
    try {
      res = access.execute(post);
      String response = res.getResponseBodyAsString();
      stat = PopUtil.lookForStatusStruct(response, ftErrors.mirrorGetConfig);
    } catch (Exception ex) {
      streamResult("Could not connect to mirror target server.");
      estatus.setError(ftErrors.mirrornoserver);
      estatus.setReason("Could not connect to mirror target server.");
      estatus.setResult(false);
      app.setError(estatus.getErrorID());
      app.getValOut().setValString("errno", app.param("errno"));
      estatus.addParam("mirrortarget", m_sServer);
      streamResult(estatus.getString());
      return false;
    } finally {
      if (null != res)
        res.close();
    }
    if (_verifyCheckServerStatus(stat)) {
      String lc = (String) stat.getParamHash().get("columnslowercase");
      m_bTargetLowerCaseColumns = "true".equals(lc);
      try {
        String version = (String) stat.getParams().get("mirrorprotocolversion");
        m_nRemoteProtocolVersion = Integer.parseInt(version);
      }
      catch (Exception e) {
	    	m_nRemoteProtocolVersion = 0;
      }
    } else {
      streamResult("Invalid server configuration message.");
      estatus.setError(ftErrors.mirrorbadconfiginfo);
      estatus.setReason("Invalid server configuration message.");
      estatus.setResult(false);
      streamResult(estatus.getString());
      app.setError(estatus.getErrorID());
      app.getValOut().setValString("errno", app.param("errno"));
      return false;
    }
    m_vlCookies = new FTValList(); 
    return true;
  }
  
  private boolean _verifyCheckServerStatus(ftStatusCode stat) {
      if (null != stat) {
        Hashtable ht = stat.getParamHash();
        String version = (String) ht.get("mirrorprotocolversion");
        String lowerCase = (String) ht.get("columnslowercase");
        String DBType = (String) ht.get("databasetype");
        return (ftUtil.goodString(version) &&
  			ftUtil.goodString(lowerCase) &&
  			ftUtil.goodString(DBType));
      }
      return false;
    
  }


	/**
	* Method to mirror the given tree nodes - the names of the created
	* temporary tables are added to <i>vTempTableNames</i>, the names and keys
	* of the mirrored trees to <i>vTableNames</i> and <i>vKeyNames</i>.
	* <br><br>
	* @return true if all trees were mirrored, false otherwise
	*/
	protected boolean ProcessTrees(Vector vTreeLists, Vector vTempTableNames,
								Vector vTableNames, Vector vKeyNames, HttpAccess access) {
		boolean bRC = true;

		String sOldRootKey = mRootkey;
		IList oldiList = m_iList;

		m_iList = null;
		try
		{
			if (m_nRemoteProtocolVersion < MINPROTOCOLFORTREES)
			{
				estatus.setError(ftErrors.mirrornotrees);
  				estatus.setReason("Mirror target cannot process trees");
				estatus.setResult(false);
				app.setError(estatus.getErrorID());
				app.getValOut().setValString("errno", app.param("errno"));
    			estatus.addParam("mirrortarget", m_sServer);
				bRC = false;
			}
			int nTreeCount = vTreeLists.size();
			IntStatus iStatus = new IntStatus(0);
			Map htTargetTables = new HashMap();
			int nCurrentIdx = 0;
			while (bRC && (nCurrentIdx < nTreeCount)) {
				FTTreeNode treeNode = (FTTreeNode)
                    vTreeLists.elementAt(nCurrentIdx);
				app.addNewVariable("tablename", treeNode.getTree());
				dbt = newTable(treeNode.getTree());
				if (dbt != null) {
					String sTargetTable = null;
					// if true, we create a new temp table
					boolean bNewTargetTable = true;
					if (!accEngine.hasprivs(17, dbt)) {
						noprivs(dbt.getName());
						bRC = false;
					}
					// if we are a catalog (not a tree, then something is wrong)
					if (bRC && !dbt.tree()){
						estatus.setError(
                            ftErrors.mirrornotreetable);
							estatus.setReason(
                                "Source catalog is not a tree");
						estatus.setResult(false);
						app.setError(estatus.getErrorID());
						app.getValOut().setValString(
                            "errno", app.param("errno"));
							estatus.addParam("tablename",
                                    treeNode.getTree());
						bRC = false;
					}
					if (!dbt.verified()) {
						grabfail("mirrorrows", dbt.getName());
						bRC = false;
					}
					if (bRC) {
						TreeTable tree = (TreeTable)dbt;

						String sKey = dbt.getKey();
						if (!ftUtil.goodString(sKey))
							throw new Exception(
                                 "Invalid specification for" +
								" content catalog key name.");
						mRootkey = sKey;
						iStatus.value = 0;

						m_frs = tree.getNodes(
								treeNode.getNode(), null, null,
								-1, -1, -1, null, iStatus);
						if ((m_frs != null) &&
								(iStatus.value == 0)) {
							m_frs = ((TreeSet)m_frs).deepCopy();
							tree.addNodeToSet(
									treeNode.getNode(),
									(TreeSet)m_frs, 0);
							m_frs.setRow(1);

							sTargetTable = (String)htTargetTables.get(
                                         treeNode.getTree());
							if (ftUtil.goodString(sTargetTable))
								bNewTargetTable = false;

							// only run this one time
							if (!ftUtil.goodString(sTargetTable)) {
								StringBuffer sb = new StringBuffer();
								if (null == access) {
								    bRC = createTempTable(sb);
								} else {
								    bRC = _createTempTable(access, app.param("tablename"), sb);
								}
								if (bRC)
								{
									sTargetTable = sb.toString();
									htTargetTables.put(
										treeNode.getTree(),
										sTargetTable);
									vTempTableNames.addElement(
										sTargetTable);
									bNewTargetTable = true;
								}
							}
						}
						else {
							// problem processing tree structure,
							// check the tree argument list
							FStringBuffer fsb = new FStringBuffer(
									"Problem fetching tree nodes ");

							fsb.append("Tree");
							fsb.append(": ");
							fsb.append(treeNode.getTree());
							fsb.append(' ');
							fsb.append("Node");
							fsb.append(": ");
							fsb.append(treeNode.getNode());
							fsb.append(" ");
							fsb.append("Code");
							fsb.append(": ");
							fsb.append(iStatus.value);

							estatus.setError(
                                ftErrors.mirrornotreenodes);
							estatus.setReason(fsb.toString());
							estatus.setResult(false);
							app.setError(estatus.getErrorID());
							app.getValOut().setValString(
                                "errno", app.param("errno"));
							estatus.addParam("tablename",
                                    treeNode.getTree());
							estatus.addParam("Node",
                                    treeNode.getNode());
							estatus.addParam("Code",
                                    Integer.toString(iStatus.value));
							bRC = false;
						}
						if (bRC)
						{
							// replace the existing rows in the target temp
							// table if one already existed, otherwise make this one
							bRC = ProcessMirror(null, sTargetTable, "replacerows", access);

							// if we just made one, then it needs commited
							if (bRC && bNewTargetTable)
							{
								vTableNames.addElement(dbt.getName());
								vKeyNames.addElement(sKey);

							}
						}
					}
					dbt.destroy();
					dbt = null;
				}
				else
					bRC = false;

				nCurrentIdx++;
			} //  while (bRC && (nCurrentIdx < nTreeCount))
		}
		catch (Exception e)
		{
			log.debug("Exception in MirrorEngine.ProcessTrees " + e.toString());
			bRC = false;
		}

		mRootkey = sOldRootKey;
		m_iList = oldiList;
		return bRC;
	}

	/**
    * Posts the rows to the target table using the mirror threads.
	* Called in both the mirrorrows and the tree-filling cases.
    * Most of the work though happens in <tt>addRowsToPost</tt>
	*/
	protected boolean ProcessMirror(IDBResult rs, String sTargetTable, String sCommandToServer) {
		return ProcessMirror(rs, sTargetTable, sCommandToServer, null);
	}

    protected boolean ProcessMirror(IDBResult rs, String sTargetTable, String sCommandToServer, HttpAccess access) {
  		boolean bRC = true;
        m_sTargetTable = sTargetTable;
  		m_sCommandToServer = sCommandToServer;
  		m_bAbortThreads = false;
  		m_bMoreRows = true;

        if (this.m_bFlushOnExit) {
            m_frs = new FResultSet(this.app, rs, true, -1, this.dbt);
            if (!m_frs.isgrabbed()) {
                bRC = false;
            }
        }

    	if(bRC) {
            String sURL = m_sCGI + "CatalogManager";
            HttpAccess threadAccess = null == access ? null : HttpAccess.getThreadSafeWrapper(access);
            MirrorThread[] threads = new MirrorThread[m_nMirrorThreads];
            int ni = 0;
            while (ni < m_nMirrorThreads) {
                threads[ni] = new MirrorThread(this, sURL, threadAccess);
                threads[ni].start();
                ni++;
            }
            ni = 0;
            while (ni < m_nMirrorThreads) {
                try {
                    if (threads[ni].isAlive()) {
                        threads[ni].join();
                    }
                }
                catch (Exception e) {
                    log.error("Thread join exception", e);
                }
                ni++;
    		}
      if (threadAccess != null)
        threadAccess.close();
      if (m_bAbortThreads)
    			bRC = false;
        }
        if (m_bFlushOnExit && m_frs != null) {
            m_frs.flush();
            m_frs = null;
  	}

  	return bRC;
  	}

	/**
	 * Creates a temporary table on the target server for the table named by
	 * the tablename parameter.
	 * @param sbTableNameReturn receives the name of the temporary table
	 * @return true if the operation resulted in success, false otherwise
	 */
protected boolean createTempTable(StringBuffer sbTableNameReturn)
	{
		MIMEEncoder encoder = new MIMEEncoder();

		String sCreateResponse = null;

		PostConnection connect = new PostConnection(m_sServer,m_sHost,m_sPort);

		if (app.getICS().GetSSVar("X-CSRF-Token")!= null) {
			FTValList valList = new FTValList();
			valList.setValString("X-CSRF-Token",app.getICS().GetSSVar("X-CSRF-Token"));
	  	connect.setHeaderInformation(valList);
		}
		if (m_bUseProxy)
	  	connect.setProxyServer(m_sProxyServer, m_sProxyPort);
		if (m_bUseSecureProtocol)
	  	connect.setSecureProtocol();
		connect.setHTTPVersion(m_nHTTPVersion);
		// the ContentServer URL
		String url = m_sCGI + "CatalogManager";
		connect.setURLParameters(url);

		String sParam;
		int nExpectedStatus = ftErrors.tempTableCreated;
		boolean bRC;

		sParam = app.param("tablename");
		String sParamName = "parenttablename";
		encoder.addParam(sParamName, sParam);

		sParam = "createtemptable";
		encoder.addParam("ftcmd", sParam);

		addRootKey(encoder);

		if (ftUtil.goodString(m_sInifile))
			encoder.addParam("inifile", m_sInifile);

		bRC = connect.connect();

		if (!bRC) 	{
			streamResult("Could not connect to mirror target server.");
			estatus.setError(ftErrors.mirrornoserver);
  			estatus.setReason("Could not connect to mirror target server." );
			estatus.setResult(false);
    		app.setError(estatus.getErrorID());
    		app.getValOut().setValString("errno", app.param("errno"));
    		estatus.addParam("mirrortarget", m_sServer);
    		streamResult(estatus.getString());
		}
	else
	{
		// send the cookies found in the server configuration response
		connect.setCookies(m_vlCookies);
		bRC = connect.postData(encoder);
		if (bRC)
		{
			sCreateResponse = connect.getResponse();
	  		bRC = m_util.dumpFilterResponse(sCreateResponse, true, nExpectedStatus);
			if (!bRC)
			{
					estatus.setFromData(sCreateResponse);
					app.setError(estatus.getErrorID());
					app.getValOut().setValString("errno", app.param("errno"));
			}
		}
	  	else
	  	{
				streamResult("<br>\nNetwork connection terminated.");
	  			estatus.setError(ftErrors.mirrornetabort);
  				estatus.setReason("Network connection terminated.");
    			estatus.setResult(false);
	  			app.setError(estatus.getErrorID());
	  			app.getValOut().setValString("errno",app.param("errno"));
  				estatus.addParam("mirrortarget", m_sServer);
	  			streamResult(estatus.getString());
		}
	}

		if (bRC)
		{
			String sTempTableName = null;

			ftStatusCode ft = PopUtil.lookForStatusStruct(sCreateResponse,nExpectedStatus);
			if (ft != null)
			{
				Hashtable ht = ft.getParamHash();
				if (ht != null)
					sTempTableName = (String)ht.get("tablename");
			}

			if (ftUtil.goodString(sTempTableName))
				sbTableNameReturn.append(sTempTableName);
			else
			{
				log.debug("unable to retrieve temporary table name from server");
				bRC = false;
			streamResult("<br>\nNetwork connection terminated.");
			estatus.setError(ftErrors.mirrornetabort);
  			estatus.setReason("Network connection terminated.");
  			estatus.setResult(false);
    		app.setError(estatus.getErrorID());
    		app.getValOut().setValString("errno", app.param("errno"));
    		estatus.addParam("mirrortarget", m_sServer);
    		streamResult(estatus.getString());
    	}
		}

		return(bRC);

	}


  private boolean _createTempTable(HttpAccess access, String tableName, StringBuffer tableNameToReturn)  {
      String url = m_sCGI + "CatalogManager";
      Post post = new ContextAwarePost();
      post.setUrl(url);
      post.addMultipartData("parenttablename", tableName);
      post.addMultipartData("ftcmd", "createtemptable");
      if (ftUtil.goodString(mRootkey)) {
          post.addMultipartData("tablekey", mRootkey);
      }
      if (ftUtil.goodString(m_sInifile)) {
          post.addMultipartData("inifile", m_sInifile);
      }
      Response res = null;
      String response = null;
      try {
        res = access.execute(post);
        response = res.getResponseBodyAsString();
      } catch (Exception ex) {
        streamResult("<br>\nNetwork connection terminated.");
        estatus.setError(ftErrors.mirrornetabort);
        estatus.setReason("Network connection terminated.");
        estatus.setResult(false);
        app.setError(estatus.getErrorID());
        app.getValOut().setValString("errno", app.param("errno"));
        estatus.addParam("mirrortarget", m_sServer);
        streamResult(estatus.getString());
        return false;
      } finally {
        if (null != res)
            res.close();
      }
      if (!m_util.dumpFilterResponse(response, true, ftErrors.tempTableCreated)) {
          estatus.setFromData(response);
          app.setError(estatus.getErrorID());
          app.getValOut().setValString("errno", app.param("errno"));
          return false;
      }
      ftStatusCode status = PopUtil.lookForStatusStruct(response,
              ftErrors.tempTableCreated);
      
      String retTableName = null == status ?
              null : (String)status.getParamHash().get("tablename");
      if (ftUtil.goodString(retTableName)) {
          tableNameToReturn.append(retTableName);
          return true;
      }
      
      log.debug("unable to retrieve temporary table name from server");
      streamResult("<br>\nNetwork connection terminated.");
      estatus.setError(ftErrors.mirrornetabort);
      estatus.setReason("Network connection terminated.");
      estatus.setResult(false);
      app.setError(estatus.getErrorID());
      app.getValOut().setValString("errno", app.param("errno"));
      estatus.addParam("mirrortarget", m_sServer);
      streamResult(estatus.getString());
      return false;
  }
	/**
	 * Method to support the ME - Mirror Engine - a class which pulls content
	 * from one content-catalog system and transmit it to another - a foreign or
	 * remote system. The proxy settings are read from the properties.
	 * @see #mirrorRows
	 * @return true if the operation resulted in success, false otherwise
	 */

	public boolean mirrorRows(Vector vILists, Vector vTreeLists,
				String sTarget, String sUsername, String sPassword, String sCGIPrefix, String sTargetIniFile,
				int nPort, boolean bUseProxy, boolean bUseHTTPS, int nHTTPVersion)
	{
    String proxyserver = null;
    String proxyport = null;
    String proxyuser = null;
    String proxypassword = null;

    if (bUseProxy) {
      proxyserver = app.getProperty("cs.mirrorproxyserver");
      if (ftUtil.goodString(proxyserver)) {
        proxyport = app.getProperty("cs.mirrorproxyserverport");
        proxyuser = app.GetProperty("cs.mirrorproxyuser");
        proxypassword = app.GetProperty("cs.mirrorproxypassword");
      }
    }
    return mirrorRows(
      vILists, vTreeLists,
      sTarget, sUsername, sPassword, sCGIPrefix, sTargetIniFile,
      nPort, bUseProxy, proxyserver, proxyport, proxyuser, proxypassword,
      bUseHTTPS, nHTTPVersion);
  }

  public boolean mirrorRows(Vector vILists, Vector vTreeLists,
				String sTarget, String sUsername, String sPassword, String sCGIPrefix, String sTargetIniFile,
				int nPort, boolean bUseProxy, String proxyserver, String proxyport, String proxyuser,
        String proxypassword, boolean bUseHTTPS, int nHTTPVersion)
	{
       	boolean bTimeDebug = log_time.isDebugEnabled();
      	long startTime = ( bTimeDebug ? System.currentTimeMillis(): 0);
			 	boolean bRC;
			  boolean bRollback = true;
  			IDBResult rs = null;
				StringBuffer sbRemoteDatabaseType = new StringBuffer();
  			Vector vTableNames = new Vector();
  			Vector vTempTableNames = new Vector();
				Vector vTableKeys = new Vector();
      	BoolStatus bsSetErrno = new BoolStatus(true);

		estatus.setCommand("mirrorrows");

		// take the proxy settings from the parameters
		m_bUseProxy = bUseProxy;
		m_sProxyServer = proxyserver;
		m_sProxyPort = proxyport;
		m_sProxyUser = proxyuser;
		m_sProxyPassword = proxypassword;

		// unique test to ensure only one thread can run in processing context
		bRC = checkSetRunning();

		// only go on if this survived the uniqueness test.
		if (bRC) {

		m_bFlushOnExit = false;
		m_sServer = sTarget;

		// if port was specified from the mirrorrows command then
        // setup the parameter for this operation
		if(nPort > 0)
			m_sPort = Integer.toString(nPort);

		// local host name
		m_sHost = app.host();

		// determine if this operation needs to deal with the HTTPS protocol
		m_bUseSecureProtocol = bUseHTTPS;

		if(ftUtil.goodString(sCGIPrefix))
			// setup the parameter for this operation
			m_sCGI = _cgiFormat(sCGIPrefix);

		if (ftUtil.goodString(sTargetIniFile))
			// override the inifile of the target
			m_sInifile = sTargetIniFile;

		// remember these for future reference by call to mirrorgetconfig
		m_sMirrorAuthUsername = sUsername;
		m_sMirrorAuthPassword = sPassword;

		if (nHTTPVersion==2 || nHTTPVersion==1)
			m_nHTTPVersion = nHTTPVersion;

    HttpAccess access = null;
    String protocol = null;
		String ticket = null;
    try {
      if (_USE_HTTPCLIENT) {
        protocol = (bUseHTTPS ? "https" : "http");
        int nHostPort = ftUtil.goodString(m_sPort) ? Integer.parseInt(m_sPort) : (bUseHTTPS ? 443 : 80);
        HostConfig hc = (bUseProxy ? 
                new HostConfig(m_sServer, nHostPort, protocol, m_sProxyServer, Integer.parseInt(m_sProxyPort)) :
                new HostConfig(m_sServer, nHostPort, protocol));
        access = new HttpAccess(hc);
      }
      if (Boolean.parseBoolean(app.getICS().GetProperty("cs.enableSecureHeader"))) {
        RequestState state = new RequestState();
          SSOSession session = SSO.getSSOSession(protocol + "://" + sTarget + ":" + m_sPort + m_sCGI);
          ticket = session.getMultiTicket(sUsername, sPassword);
          ticket = CSRFUtility.encrypt(ticket);
          setX_csrf_token(ticket);
          state.setX_csrf_token(ticket);
          
          if (null != access)
            access.setState(state);
        
      }
      
      bRC = _USE_HTTPCLIENT ? checkServer(access) : checkServerCapabilities(sbRemoteDatabaseType);
      if (bRC) {
        app.nukeVariable("tablekey");
        app.nukeVariable("tablekeyvalue");
        int nVectorSize = 0;
        if (vILists != null)
            nVectorSize = vILists.size();
        Map htTempTables = new HashMap();

        for (int ni = 0; ni < nVectorSize; ni++) {
            Query q = null;
            dbt = null;
    	      try {
      	  	  // fetches the query
      	  	  q = (Query) vILists.elementAt(ni);
      	  	  // the table owning the query
      	  	  FResultCacher frc = q.getOwner();
      	  	  if (frc instanceof ftDBTable) {
           		dbt = (ftDBTable) frc;
              log.debug("Uploading " + dbt.getName());
            }
    	      }
          // the element may not be a query
          catch (ClassCastException ce) { }
    	  	catch(Exception e) { }
          if (dbt != null) {

            m_DocBase = dbt.getDocBase();
      		app.nukeVariable("tablename");
      		app.addNewVariable("tablename", dbt.getName());
          try {
            Collection keys = dbt.keys();
            if (keys != null) {
              Iterator iter = keys.iterator();
              mRootkey = (String)(iter.next());
            }
          }
          catch(Exception e) { }
      		if (!accEngine.hasprivs(17, dbt)) {
        		noprivs(dbt.getName());
        		bRC = false;
      		}
            else {
              // must reset it here since this may be processing multiple queries/tables
              m_iList = q;
              if (m_iList.hasData())
                m_iList.moveTo(1);

              // determine if command can be run based on column case rules
              bRC = checkColumnsCaseRules();
      			}
            if (bRC) {
              boolean bNewTempTable = true;
              String sTempTableName = (String) htTempTables.get(dbt.getName());
              if (ftUtil.goodString(sTempTableName)) {
                bNewTempTable = false;
              }
              else {
                StringBuffer sbTempTableName = new StringBuffer();
                bRC = _USE_HTTPCLIENT ? _createTempTable(access, dbt.getName(), sbTempTableName) : createTempTable(sbTempTableName);
                if (bRC) {
                  sTempTableName = sbTempTableName.toString();
                  vTempTableNames.addElement(sTempTableName);
                  htTempTables.put(dbt.getName(), sTempTableName);
                  bNewTempTable = true;
                }
              }

              if (bRC) {
                bRC = ProcessMirror(rs, sTempTableName, "replacerows", access);
              }

              if(bRC && bNewTempTable) {
                vTableNames.addElement(dbt.getName());
                String sKey = null;

                try {
                  Collection keys = dbt.keys();
                  if (keys != null) {
                    Iterator iter = keys.iterator();
                    sKey = (String)(iter.next());
                  }
                } catch(Exception e) {}
                if(!ftUtil.goodString(sKey))
                  throw new Exception("Invalid specification for content catalog key name.");
                vTableKeys.addElement(sKey);
              }
            }
          }

          if (!bRC)
            break;
        }
        // end of all vector stuff

        if (vTreeLists != null && bRC)
  		    bRC = ProcessTrees(vTreeLists, vTempTableNames, vTableNames, vTableKeys, access);


  		  if (ftUtil.goodString(mRootkey))
  		  {
  		      app.addNewVariable("tablekey", mRootkey);
  			  app.addNewVariable("tablekeyvalue",mRootkeyValue);
  		  }

        // if mirroring succeeded and there is something ready to commit, proceed
  		  if (bRC) {
          if (vTableNames.size() > 0) {
            bRC = _USE_HTTPCLIENT
                ? _sendCommitMsgToServer(vTableNames, vTempTableNames, vTableKeys, bsSetErrno, access)
                : sendCommitToServer(vTableNames, vTempTableNames, vTableKeys, bsSetErrno);
            if (bRC) {
              bRollback = false;
              streamResult("<br>\nMirroring operation complete");
              estatus.setError(ftErrors.mirrorok);
              estatus.setReason("Mirroring operation complete");
              estatus.setResult(true);
              if (bsSetErrno.value) {
                app.setError(estatus.getErrorID());
                app.getValOut().setValString("errno", app.param("errno"));
                bsSetErrno.value = false;
              }
              streamResult(estatus.getString());
            }
          }
        }
  		} // if (bRC)
    }
    catch (Exception e) {
      log.error("MirrorEngine:exception in mirrorRows " + e.getMessage());
      estatus.setError(ftErrors.exceptionerr);
      estatus.setReason("Command failed: mirrorrows" + e.getMessage());
      estatus.setResult(false);
      dumpResult(estatus.getString());
      if (bsSetErrno.value) {
        app.setError(estatus.getErrorID());
        app.getValOut().setValString("errno", app.param("errno"));
        bsSetErrno.value = false;
      }
      bRC = false;
    }
    if (bRollback && vTempTableNames.size() > 0) {
      if (_USE_HTTPCLIENT)
        _sendRollbackMsgToServer(vTempTableNames, bsSetErrno, access);
      else
        sendRollbackToServer(vTempTableNames, bsSetErrno);
      streamResult("<br>\nMirroring operation complete");
    }
    if (null != access) access.close();
  		weAreDone();
    }

    if (bTimeDebug) {
      StringBuilder bf = new StringBuilder("Mirrored rows to remote server ");
      bf.append("in ").append(System.currentTimeMillis() - startTime).append("ms");
      log_time.debug(bf);
  	}

  	return bRC;
	}
  	/**
	 * Method to support the ME - Mirror Engine - a class which pulls content
	 * from one content-catalog system and transmit it to another - a foreign or
	 * remote system. The rows and the target are taken from the parameters.
	 * @see #mirrorRows
     * @see #ProcessTrees
     * @see #ProcessMirror
     * @see MirrorThread
	 * @return true if the operation resulted in success, false otherwise
	 */
	public boolean mirrorRows()
	{
  		IDBResult rs = null;
		estatus.setCommand("mirrorrows");
  		boolean bRC = checkRequiredParams();
  		if (bRC) {
  			boolean bUseSecureProtocol = false;
  			boolean bUseProxy = false;
  			int nPort = -1;

    		String sUsername = app.param("mirrorauthusername");
    		String sPassword = app.param("mirrorauthpassword");
    		String sServer = app.param("mirrortarget");
    		String sPort = app.param("mirrorport");

            String sInifile = app.param("targetini");

    		if (ftUtil.goodString(sPort)) {
      			try {
      				nPort = Integer.parseInt(sPort);
      			}
      			catch (Exception e) { }
  			}

    		// CGI Var to flip the desired protocol to HTTPS
    		String sUseSecure = ftUtil.safeString(app.param("secureCommuncation"));
    		if (sUseSecure.equalsIgnoreCase("yes")) {
            // switch to HTTPS
            bUseSecureProtocol = true;
    		}

    		String sUseProxy = app.param("useProxyServer");

      		if ("yes".equalsIgnoreCase(sUseProxy)) {
        		bUseProxy = true;
      		}

    		try {
    			dbt = newTable(app.param("tablename"));
      			if (dbt != null) {
    				if (!accEngine.hasprivs(17, dbt)) {
        				noprivs(dbt.getName());
        				bRC = false;
      				}
      				if (!dbt.verified()) {
        				grabfail("mirrorrows", dbt.getName());
        				bRC = false;
      				}

        			// start with: condition processing
        		    if (m_iList == null) {
            			rs = Select();
            			if (rs == null) {
          	    		bRC = false;
            			}
            			else {
              	    		String sQueryName = "mq" + ftUtil.genID();
              	    		Query q = new Query(sQueryName, rs, dbt, -1, app, "key", false, null);

              	    		Vector v = new Vector();
              	    		v.addElement(q);
							bRC = mirrorRows(v, null, sServer, sUsername, sPassword, null, sInifile, nPort, bUseProxy, bUseSecureProtocol, m_nHTTPVersion);
							q.flush();
            			}
          			}
				}
			}
         catch (Exception e) {
            bRC=false;
         }
	  	}
  		if (rs != null)
    		rs.Release();
  		return bRC;
	}
  /**
   * Delete files to avoid a stale filesystem.
   *
   * @param vFiles file-paths to be deleted; the vector is emptied afterwards.
   */
   protected void deleteFilesInVector(Vector vFiles) {
 		String fname;
 		int nSize = vFiles.size();

 		for (int i = 0; i < nSize; i++) {
 			fname = (String)vFiles.elementAt(i);

 			File f = new File(fname);
 			try {
 				f.delete();
 			}
 			catch(Exception e) { }
 		}

 		vFiles.removeAllElements();
 	}

	/**
     * Method to commit changes to the content catalog - initiated by the
     * communication sent via tags, HTML
     * <br><br>
     *
     * @return true if commit was completed, false otherwise
     * <br><br>
     */
	public boolean commitTables()
	{
	  boolean runTransCode = "true".equals(System.getProperty("runTransCode", "true"));
	  return (runTransCode ? commitTables_trans() : commitTables_orig());
	}
	
  
  public boolean commitTables_orig()
	{
		boolean bRC = true;
		boolean bContinue = true;
		boolean bDidOne = false;

		ftDBTable dbtChild = null;

		Vector vFilesToDelete = new Vector();
		Vector vExclusionList = new Vector();

		Vector vTransRSList = new Vector();
		Vector vTreesToDelete = new Vector();

		IDBTrans itrans = null;

		StringBuilder sbTableNames = new StringBuilder();
		StringBuilder sbChildNames = new StringBuilder();

		estatus.setCommand("committables");

		// Collect up all table names specified in command line
		int nCount = 0;
		String sTableName, sChildTableName, sTableKey, sExtendedCommand;
		boolean bDoAdd, bSomeVarOK;
		while (bContinue && bRC)
		{
			String sCount = Integer.toString(nCount);
			sTableName = app.param("tablename" + sCount);
			sChildTableName = app.param("childtablename" + sCount);
			sTableKey = app.param("tablekey" + sCount);
			sExtendedCommand = app.param("xcmd" + sCount);

			// by default, we do the add of new from child to parent
 			bDoAdd = true;

			// special case of light weight...we count on what is returned in the child
        	if ("true".equals(app.param("lightweight" + sCount)))
        		bDoAdd = false;

			nCount += 1;

			if (ftUtil.goodString(sTableName) && ftUtil.goodString(sChildTableName) && ftUtil.goodString(sTableKey))
			{
				if (bDidOne)
				{
					sbTableNames.append(",");
					sbChildNames.append(",");
				}
				sbTableNames.append(sTableName);
				sbChildNames.append(sChildTableName);
				bDidOne = true;
				try
				{
					// for the case of tree processing, causes it to use CM name.
					app.nukeVariable("tablekey");
					app.addNewVariable("tablename", sTableName);
					dbt = newTable(sTableName);
					if (dbt != null)
					{
						if (!accEngine.hasprivs(8, app.getSysInfo()))
						{
								noprivs(app.getSysInfo().getName());
								bRC = false;
						}
						if (!accEngine.hasprivs(14, dbt))
						{
								noprivs(dbt.getName());
								bRC = false;
						}
                                        	if (!dbt.grab())
						{
                                        		grabfail("committables", dbt.getName());
                                        		bRC = false;
						}
					}
					else
						bRC = false;
					if (bRC)
					{
						// now we do the child
						app.addNewVariable("tablename", sChildTableName);
						app.addNewVariable("tablekey", sTableKey);
						dbtChild = newTable(sChildTableName);
						if (dbtChild != null)
						{
							if (!accEngine.hasprivs(14, dbtChild))
							{
									noprivs(dbtChild.getName());
									bRC = false;
							}
                                        		if (!dbtChild.grab())
							{
                                        			grabfail("committables", dbtChild.getName());
                                        			bRC = false;
							}
						}
						else
							bRC = false;
					}

					if (bRC && dbtChild.tempTree() && (bDoAdd || "delchildren".equals(sExtendedCommand)))
					{
       					TemporaryTreeTable tt = (TemporaryTreeTable)dbtChild;
       					ConditionalExpression oConditionalExpression = null;

       					// only the top level nodes when adding
       					if (bDoAdd)
       						oConditionalExpression = tt.condition("depth", "0", false);

						IDBResult rs = dbtChild.selectTo(oConditionalExpression, TemporaryTreeTable.id(), false, null, null, -1, null);
						if (rs != null)
						{
							try
							{
								if (rs.HasData())
								{
       								if (itrans == null)
       								{
       									itrans = dbt.createTrans();
       									itrans.Begin();
       								}
       								TreeTable ttParent = (TreeTable)dbt;
            						ttParent.deleteNode(null, itrans, rs, vTransRSList, vTreesToDelete);
								}
							}
							finally
							{
								rs.Release();
							}
						}
					}

    				if (bRC)
    				{
    					// record the files of the rows about to be replaced
    					if (dbt.hasUrlColumn())
    					{
    						StringBuilder sql = new StringBuilder("select ");
    						// and we want the key
    						sql.append(dbt.getKey());
    						if (getURLColumns(sql, dbt))
    						{
    							sql.append(" from ");
    							sql.append(sTableName);
    							sql.append(" where exists (select * ");
    							sql.append(" from ");
    							sql.append(sChildTableName);
    							sql.append(" where ");
    							sql.append(buildJoin(sTableName, sChildTableName, dbt.keys()));
    							sql.append(")");
    							IDBResult rs = dbt.doSQL(sql.toString(), null);
    							if (rs != null)
    							{
    								try
    								{
    									dbt.recordFilenamesInList(rs, dbt.getDocBase(), vFilesToDelete, false);
    								}
    								finally
    								{
    									rs.Release();
    								}
    							}
    						}

    						// files still used by the child rows are kept
    						IDBResult rs = dbtChild.selectTo(null, null, false, null, null, -1, null);
							if (rs != null)
							{
								try
								{
    								dbtChild.recordFilenamesInList(rs, dbtChild.getDocBase(), vExclusionList, false);
								}
								finally
								{
									rs.Release();
								}
							}
    					}
						// delete the current rows that will be replaced.
    					if (itrans == null)
    					{
    						itrans = dbt.createTrans();
    						itrans.Begin();
    					}
						StringBuilder oStringBuffer = new StringBuilder("delete from ");
    					oStringBuffer.append(sTableName);
    					oStringBuffer.append(" where exists (select * from ");
    					oStringBuffer.append(sChildTableName);
    					oStringBuffer.append(" where ");
    					oStringBuffer.append(buildJoin(sTableName, sChildTableName, dbt.keys()));
    					oStringBuffer.append(")");

						IDBResult rs = dbt.doSQL(oStringBuffer.toString(), itrans);
						if (rs != null)
							vTransRSList.addElement(rs);

						// In this case, the child rows must be added.
						if (bDoAdd && (rs != null))
						{
							// create the SQL to build columns contained in the master table
							int nColumnCount = dbt.getColumnCount();
							StringBuilder sbColNames = new StringBuilder();
							for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
							{
								// add if there is a schema description of the column
                String sName = dbt.getColName(nColumn);
								String sSchema = dbt.sqlFromCol(sName);
                if (sSchema != null) {
								if (sbColNames.length() != 0)
									sbColNames.append(",");
                                      sbColNames.append(dbt.getColName(nColumn));
                }
							}
							String sColNames = sbColNames.toString();
							String sSQL = "insert into " + sTableName + " (" + sColNames + ")" +
											" select " + sColNames + " from " + sChildTableName;
							rs = dbt.doSQL(sSQL, itrans);
							if (rs != null)
								vTransRSList.addElement(rs);
							else
							{
								bRC = false;

								estatus.setError(ftErrors.mirrornocommit);
	      						estatus.setReason("Failed to commit changes to catalog " + sTableName);
      							estatus.setResult(false);
      							app.addToResults(estatus.getString() + "\n");
      							app.setError(estatus.getErrorID());
      							app.getValOut().setValString("errno", app.param("errno"));
							}
						}
					}
    				if (dbt != null)
					{
						dbt.destroy();
						dbt = null;
					}
					if (dbtChild != null)
					{
						dbtChild.destroy();
						dbtChild = null;
					}
				}
	    			catch (Exception e)
				{
					bRC = false;
			    	}
			}
			else
			{
				bContinue = false;

				// Determine whether to send back error
    				bSomeVarOK =
        				ftUtil.goodString(sTableName) |
        				ftUtil.goodString(sChildTableName) |
        				ftUtil.goodString(sTableKey);
    				if (!bDidOne | bSomeVarOK)
    				{
        				String sErr;
        				if (!ftUtil.goodString(sTableName))
            				sErr = "<br>Unable to locate variable tablename";
        				else  if (!ftUtil.goodString(sChildTableName))
            				sErr = "<br>Unable to locate variable childtablename";
        				else
            				sErr = "<br>Unable to locate variable tablekey";
        				streamResult(sErr);
            				estatus.setError(ftErrors.mirrorvarnotfound);
            				estatus.setReason(sErr);
            				estatus.setResult(false);
            				app.addToResults(estatus.getString() + "\n");
            				app.setError(estatus.getErrorID());
            				app.getValOut().setValString("errno", app.param("errno"));
        				bRC = false;
    				}
			}
		}

		if (dbt != null)
			dbt.destroy();
		if (dbtChild != null)
			dbtChild.destroy();
		if (itrans != null)
		{
			if (bRC)
				itrans.Commit();
			else
				itrans.Rollback();

			// release the deletion queries
			nCount = vTransRSList.size();
			for (int ni = 0; ni < nCount; ni++)
			{
				IDBResult rs = (IDBResult)vTransRSList.elementAt(ni);
				rs.Release();
			}

			nCount = vTreesToDelete.size();
            for (int ni = 0; ni < nCount; ni++) {
            	TreeTable tempTable = (TreeTable)vTreesToDelete.elementAt(ni);
            	try {
            		tempTable.deleteTable(true);
				} catch (Exception e) {}
				try {
					tempTable.destroy();
				} catch (Exception e) {}
			}

  			if (bRC)
			{
    			// Delete files linked to rows that were deleted
    			Vector vDeleteList = ftUtil.removeExclusionsFromVector(vFilesToDelete, vExclusionList, ftUtil.osIgnoreFileCase());
    			deleteFilesInVector(vDeleteList);

				estatus.setError(ftErrors.mirrorok);
		      	estatus.setReason("Committed changes to catalog " + sbTableNames.toString());
		      	estatus.setResult(true);
				app.addToResults(estatus.getString() + "\n");
		    	app.setError(estatus.getErrorID());
		    	app.getValOut().setValString("errno", app.param("errno"));

    		nCount = 0;
    		bContinue = true;
	    		while (bContinue)
			{
      			String sTableName2 = app.param("tablename" + Integer.toString(nCount++));
      			if (ftUtil.goodString(sTableName2))
      			{
      				// destroy cached copies so we get the new data
      				    app.addNewVariable("tablename", sTableName2);
      				    dbt = newTable(sTableName2);
      				    if (dbt != null)
      				    {
	      					dbt.killCacheHash();
	      					dbt.destroy();
      				    }
      				}
      				else
      					bContinue = false;
      			}

				nCount = 0;
    				bContinue = true;
    				while (bContinue)
				{
      				String sChildTableName2 = app.param("childtablename" + Integer.toString(nCount));
      				if (ftUtil.goodString(sChildTableName2))
      				{
        				nCount++;
        				app.addNewVariable("tablename", sChildTableName2);
						dbtChild = newTable(sChildTableName2);
						if (dbtChild != null)
						{
                        	if (dbtChild.grab())
                            	dbtChild.deleteTable(true);
                        	dbtChild.destroy();
						}
      				}
      				else
         				bContinue = false;
    			}
			estatus.setReason("Deleted temporary table " + sbChildNames.toString());
			app.addToResults(estatus.getString() + "\n");
			}
		}
		return bRC;
	}

  public boolean commitTables_trans() {
    final boolean[] ret = {false};
    TransactionBlock block = TransactionBlockFct.newTransactionBlock();

    block.add(new TransactionUnit() {
      public void execute() throws TransactionAbortException {
    	  ret[0] = commitTables_trans_logic();
    	  if (!ret[0])
    	    throw new TransactionAbortException("Failed to commit tables");
      }
    });

    try {
      block.execute();
    }
    catch (Exception e) {
      log.error("Failed to commit tables", e);
    }
    return ret[0];
  }

  public boolean commitTables_trans_logic() {
    boolean bRC = true;
    boolean bContinue = true;
    boolean bDidOne = false;

    ftDBTable dbtChild = null;

    Vector vFilesToDelete = new Vector();
    Vector vExclusionList = new Vector();

    Vector vTransRSList = new Vector();
    Vector vTreesToDelete = new Vector();

    // the surrounding transaction block does the commit or rollback
    IDBTrans dummyTrans = new IDBTrans() {
      public boolean Begin() { return false;}
      public boolean Commit() { return false;}
      public boolean Rollback() { return false;}
    };

    StringBuilder sbTableNames = new StringBuilder();
    StringBuilder sbChildNames = new StringBuilder();

    estatus.setCommand("committables");

    // Collect up all table names specified in command line
    int nCount = 0;
    String sTableName, sChildTableName, sTableKey, sExtendedCommand;
    boolean bDoAdd, bSomeVarOK;
    while (bContinue && bRC)
    {
      String sCount = Integer.toString(nCount);
      sTableName = app.param("tablename" + sCount);
      sChildTableName = app.param("childtablename" + sCount);
      sTableKey = app.param("tablekey" + sCount);
      sExtendedCommand = app.param("xcmd" + sCount);

      // by default, we do the add of new from child to parent
      bDoAdd = true;

      // special case of light weight...we count on what is returned in the child
      if ("true".equals(app.param("lightweight" + sCount)))
        bDoAdd = false;

      nCount += 1;

      if (ftUtil.goodString(sTableName) && ftUtil.goodString(sChildTableName) && ftUtil.goodString(sTableKey))
      {
        if (bDidOne)
        {
          sbTableNames.append(",");
          sbChildNames.append(",");
        }
        sbTableNames.append(sTableName);
        sbChildNames.append(sChildTableName);
        bDidOne = true;
        try
        {
          // for the case of tree processing, causes it to use CM name.
          app.nukeVariable("tablekey");
          app.addNewVariable("tablename", sTableName);
          dbt = newTable(sTableName);
          if (dbt != null)
          {
            if (!accEngine.hasprivs(8, app.getSysInfo()))
            {
              noprivs(app.getSysInfo().getName());
              bRC = false;
            }
            if (!accEngine.hasprivs(14, dbt))
            {
              noprivs(dbt.getName());
              bRC = false;
            }
            if (!dbt.grab())
            {
              grabfail("committables", dbt.getName());
              bRC = false;
            }
          }
          else
            bRC = false;
          if (bRC)
          {
            // now we do the child
            app.addNewVariable("tablename", sChildTableName);
            app.addNewVariable("tablekey", sTableKey);
            dbtChild = newTable(sChildTableName);
            if (dbtChild != null)
            {
              if (!accEngine.hasprivs(14, dbtChild))
              {
                noprivs(dbtChild.getName());
                bRC = false;
              }
              if (!dbtChild.grab())
              {
                grabfail("committables", dbtChild.getName());
                bRC = false;
              }
            }
            else
              bRC = false;
          }

          if (bRC && dbtChild.tempTree() && (bDoAdd || "delchildren".equals(sExtendedCommand)))
          {
            TemporaryTreeTable tt = (TemporaryTreeTable)dbtChild;
            ConditionalExpression oConditionalExpression = null;

            // only the top level nodes when adding
            if (bDoAdd)
              oConditionalExpression = tt.condition("depth", "0", false);

            IDBResult rs = dbtChild.selectTo(oConditionalExpression, TemporaryTreeTable.id(), false, null, null, -1, null);
            if (rs != null)
            {
              try
              {
                if (rs.HasData())
                {
                  TreeTable ttParent = (TreeTable)dbt;
                  ttParent.deleteNode(null, dummyTrans, rs, vTransRSList, vTreesToDelete);
                }
              }
              finally
              {
                rs.Release();
              }
            }
          }

          if (bRC)
          {
            // record the files of the rows about to be replaced
            if (dbt.hasUrlColumn())
            {
              StringBuilder sql = new StringBuilder("select ");
              // and we want the key
              sql.append(dbt.getKey());
              if (getURLColumns(sql, dbt))
              {
                sql.append(" from ");
                sql.append(sTableName);
                sql.append(" where exists (select * ");
                sql.append(" from ");
                sql.append(sChildTableName);
                sql.append(" where ");
                sql.append(buildJoin(sTableName, sChildTableName, dbt.keys()));
                sql.append(")");
                IDBResult rs = dbt.doSQL(sql.toString(), null);
                if (rs != null)
                {
                  try
                  {
                    dbt.recordFilenamesInList(rs, dbt.getDocBase(), vFilesToDelete, false);
                  }
                  finally
                  {
                    rs.Release();
                  }
                }
              }

              // files still used by the child rows are kept
              IDBResult rs = dbtChild.selectTo(null, null, false, null, null, -1, null);
              if (rs != null)
              {
                try
                {
                  dbtChild.recordFilenamesInList(rs, dbtChild.getDocBase(), vExclusionList, false);
                }
                finally
                {
                  rs.Release();
                }
              }
            }
            // delete the current rows that will be replaced.
            StringBuilder oStringBuffer = new StringBuilder("delete from ");
            oStringBuffer.append(sTableName);
            oStringBuffer.append(" where exists (select * from ");
            oStringBuffer.append(sChildTableName);
            oStringBuffer.append(" where ");
            oStringBuffer.append(buildJoin(sTableName, sChildTableName, dbt.keys()));
            oStringBuffer.append(")");

            IDBResult rs = dbt.doSQL(oStringBuffer.toString(), dummyTrans);
            if (rs != null)
              vTransRSList.addElement(rs);

            // In this case, the child rows must be added.
            if (bDoAdd && (rs != null))
            {
              // create the SQL to build columns contained in the master table
              int nColumnCount = dbt.getColumnCount();
              StringBuilder sbColNames = new StringBuilder();
              for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
              {
                // add if there is a schema description of the column
                String sName = dbt.getColName(nColumn);
                String sSchema = dbt.sqlFromCol(sName);
                if (sSchema != null) {
                  if (sbColNames.length() != 0)
                    sbColNames.append(",");
                  sbColNames.append(dbt.getColName(nColumn));
                }
              }
              String sColNames = sbColNames.toString();
              String sSQL = "insert into " + sTableName + " (" + sColNames + ")" +
                  " select " + sColNames + " from " + sChildTableName;
              rs = dbt.doSQL(sSQL, dummyTrans);
              if (rs != null)
                vTransRSList.addElement(rs);
              else
              {
                bRC = false;
                estatus.setError(ftErrors.mirrornocommit);
                estatus.setReason("Failed to commit changes to catalog " + sTableName);
                estatus.setResult(false);
                app.addToResults(estatus.getString() + "\n");
                app.setError(estatus.getErrorID());
                app.getValOut().setValString("errno", app.param("errno"));
              }
            }
          }
          if (dbt != null)
          {
            dbt.destroy();
            dbt = null;
          }
          if (dbtChild != null)
          {
            dbtChild.destroy();
            dbtChild = null;
          }
        }
        catch (Exception e)
        {
          bRC = false;
        }
      }
      else
      {
        bContinue = false;

        // Determine whether to send back error
        bSomeVarOK =
          ftUtil.goodString(sTableName) |
          ftUtil.goodString(sChildTableName) |
          ftUtil.goodString(sTableKey);
        if (!bDidOne | bSomeVarOK)
        {
          String sErr;
          if (!ftUtil.goodString(sTableName))
            sErr = "<br>Unable to locate variable tablename";
          else  if (!ftUtil.goodString(sChildTableName))
            sErr = "<br>Unable to locate variable childtablename";
          else
            sErr = "<br>Unable to locate variable tablekey";
          streamResult(sErr);
          estatus.setError(ftErrors.mirrorvarnotfound);
          estatus.setReason(sErr);
          estatus.setResult(false);
          app.addToResults(estatus.getString() + "\n");
          app.setError(estatus.getErrorID());
          app.getValOut().setValString("errno", app.param("errno"));
          bRC = false;
        }
      }
    }

    if (dbt != null)
      dbt.destroy();
    if (dbtChild != null)
      dbtChild.destroy();

    // release the deletion queries
    nCount = vTransRSList.size();
    for (int ni = 0; ni < nCount; ni++)
    {
      IDBResult rs = (IDBResult)vTransRSList.elementAt(ni);
      rs.Release();
    }

    nCount = vTreesToDelete.size();
    for (int ni = 0; ni < nCount; ni++) {
      TreeTable tempTable = (TreeTable)vTreesToDelete.elementAt(ni);
      try {
        tempTable.deleteTable(true);
      } catch (Exception e) {}
      try {
        tempTable.destroy();
      } catch (Exception e) {}
    }

    if (bRC)
    {
      // Delete files linked to rows that were deleted
      Vector vDeleteList = ftUtil.removeExclusionsFromVector(vFilesToDelete, vExclusionList, ftUtil.osIgnoreFileCase());
      deleteFilesInVector(vDeleteList);

      estatus.setError(ftErrors.mirrorok);
      estatus.setReason("Committed changes to catalog " + sbTableNames.toString());
      estatus.setResult(true);
      app.addToResults(estatus.getString() + "\n");
      app.setError(estatus.getErrorID());
      app.getValOut().setValString("errno", app.param("errno"));

      nCount = 0;
      bContinue = true;
      while (bContinue)
      {
        String sTableName2 = app.param("tablename" + Integer.toString(nCount++));
        if (ftUtil.goodString(sTableName2))
        {
          // destroy cached copies so we get the new data
          app.addNewVariable("tablename", sTableName2);
          dbt = newTable(sTableName2);
          if (dbt != null)
          {
            dbt.killCacheHash();
            dbt.destroy();
          }
        }
        else
          bContinue = false;
      }

      nCount = 0;
      bContinue = true;
      while (bContinue)
      {
        String sChildTableName2 = app.param("childtablename" + Integer.toString(nCount));
        if (ftUtil.goodString(sChildTableName2))
        {
          nCount++;
          app.addNewVariable("tablename", sChildTableName2);
          dbtChild = newTable(sChildTableName2);
          if (dbtChild != null)
          {
            if (dbtChild.grab())
              dbtChild.deleteTable(true);
            dbtChild.destroy();
          }
        }
        else
          bContinue = false;
      }
      estatus.setReason("Deleted temporary table " + sbChildNames.toString());
      app.addToResults(estatus.getString() + "\n");
    }
    return bRC;
  }

  /**
   * Method to 'undo' the creation of a temporary table.
   * @return true if rollback successfully completed, false otherwise
    * <br><br>
	 */
	public boolean rollbackTables()
	{
		Vector vTableNames = new Vector();
		boolean bContinue = true;
		boolean bRC;

		estatus.setCommand("rollbacktables");

    int nCount = 0;
		while (bContinue)
	    {
      		String sTableName = app.param("tablename" + Integer.toString(nCount));
      		if (ftUtil.goodString(sTableName))
      		{
				vTableNames.addElement(sTableName);
      			nCount++;
      		}
      		else
         		bContinue = false;
    	}

    String sErr = null;
    if (nCount == 0) {
		sErr = "<br>Unable to locate variable tablename";
		streamResult(sErr);
      	estatus.setError(ftErrors.mirrorvarnotfound);
	  	estatus.setReason(sErr);
      	estatus.setResult(false);
		app.addToResults(estatus.getString() + "\n");
		app.setError(estatus.getErrorID());
		app.getValOut().setValString("errno", app.param("errno"));
		bRC = false;
	}
	else
		bRC = doRollback(vTableNames);

	return bRC;
	}

	/**
	* Collects the names of the tables in the result which have metadata.
    * @param rs result of the system table query
    * @param sysInfo the system info table
    * @param vTableNames receives the names of the tables found
	* @see #newTable
	*/
	protected void collectTempTables(IDBResult rs, ftSysInfo sysInfo, Vector vTableNames)
	{
		if (rs != null)
		{
			if (rs.HasData())
			{
				do
				{
					String sTableName = rs.GetColumnValueString(ftSysInfo.tablename());
					if (ftUtil.goodString(sTableName))
					{
 						ftDBTable dbt;
						app.addNewVariable("tablename", sTableName);
        				dbt = newTable(false);
        				String sMetaData = dbt.getMetaData();
        				if (ftUtil.goodString(sMetaData))
            					vTableNames.addElement(sTableName);
                				else
        						log.debug("Can't destroy stray table " + sTableName + " no metadata found");
						dbt.destroy();
					}
				}
				while (rs.NextRow());
			}
		}
	}

	/**
     * Method to rollback a table stuck in a temporary state, either because of
     * abnormal termination or because a rollback was deleted.
     * <br><br>
     * * <b>Logic</b>
     * <ol>
	 * <li>Get the system info table
	 * <li>Purge System - remove all tables in a temporary state
	 * </ol>
     *
     * @return true if rollback successfully completed, false otherwise
     * <br><br>
     * @see #collectTempTables
	 */
	public boolean rollbackStrayTables()
	{
		Vector vTableNames = new Vector();
        IDBResult rs = null;
		boolean bRC = true;

		estatus.setCommand("purgetemptables");

		ftSysInfo sysInfo = app.getSysInfo();
		if (!accEngine.hasprivs(14, sysInfo))
		{
			noprivs(sysInfo.getName());
			return false;
		}

		ConditionalExpression where;
		try
		{
			if (!sysInfo.isGrabbed())
				sysInfo.grab();

			where = sysInfo.condition(ftSysInfo.systemTable(), ftSysInfo.stringFromState(5), false);

            rs = sysInfo.selectTo(where, ftSysInfo.tablename(), false, null, null, -1, null);
			if (rs != null)
			{
				try
				{
					collectTempTables(rs, sysInfo, vTableNames);
				}
				finally
				{
					rs.Release();
				}
				rs = null;
			}

			where = sysInfo.condition(ftSysInfo.systemTable(), ftSysInfo.stringFromState(6), false);

            rs = sysInfo.selectTo(where, ftSysInfo.tablename(), false, null, null, -1, null);
			if (rs != null)
			{
				try
				{
					collectTempTables(rs, sysInfo, vTableNames);
				}
				finally
				{
					rs.Release();
				}
				rs = null;
			}

			if (vTableNames.size() > 0)
				bRC = doRollback(vTableNames);
		}
		catch (Exception e)
		{
			bRC = false;
		}
		finally
		{
			if (rs != null)
				rs.Release();
		}
		if (bRC)
			streamResult("<br>\nPurge complete");
		else
			streamResult("<br>\nPurge completed. Some temporary tables could not be purged. ");

		return (bRC);
	}

	/**
     * Deletes the given temporary tables and the files of their rows.
     *
     * @return true if all tables were deleted, false otherwise
      * <br><br>
	 */
	public boolean doRollback(Vector vTables)
	{
		boolean success = true;
		estatus.setCommand("rollbacktables");

    // could be overwritten if user submits more than one variable
    String sOldTableName = app.param("tablename");

		int nSize = vTables.size();
		for (int ni = 0; ni < nSize; ni++)
		{
			    boolean bRC = true;
				try
				{
					String sTableName = (String)vTables.elementAt(ni);
					Vector vFilesToDelete = new Vector();

					app.addNewVariable("tablename", sTableName);
					dbt = newTable(false);
					if (dbt != null)
					{
							if (!accEngine.hasprivs(8, app.getSysInfo()))
							{
									noprivs(app.getSysInfo().getName());
									bRC = false;
							}
							if (!accEngine.hasprivs(14, dbt))
							{
									noprivs(dbt.getName());
									bRC = false;
							}
        				if (!dbt.verified())
							{
        						grabfail("rollbacktables", dbt.getName());
        						bRC = false;
							}
        				else if (!dbt.tempTable() && !dbt.tempTree())
						{
        							estatus.setError(ftErrors.nottemptable);
	      						estatus.setReason("Not a temporary table " + sTableName);
      							estatus.setResult(false);
      							app.addToResults(estatus.getString() + "\n");
      							app.setError(estatus.getErrorID());
      							app.getValOut().setValString("errno", app.param("errno"));
        							bRC = false;
						}
					}
					else
						bRC = false;
					if (bRC)
					{
						IDBResult rs = dbt.selectTo(null, null, false, null, null, -1, null);
						if (rs != null)
						{
							try
							{
                                                        dbt.recordFilenamesInList(rs, dbt.getDocBase(), vFilesToDelete, false);
							}
							finally
							{
								rs.Release();
							}
						}
						if (dbt.deleteTable(true))
						{

							estatus.setReason("Deleted temporary table " + sTableName);
							estatus.setResult(true);
							estatus.setError(ftErrors.success);
							app.addToResults(estatus.getString() + "\n");
							deleteFilesInVector(vFilesToDelete);
						}
						else
						{
							log.warn("failed to delete temporary table " + sTableName);
							estatus.setError(ftErrors.nodeltemptable);
	      						estatus.setReason("failed to delete temporary table " + sTableName);
							estatus.setResult(false);
							app.addToResults(estatus.getString() + "\n");
      							app.setError(estatus.getErrorID());
      							app.getValOut().setValString("errno", app.param("errno"));
							success = false;
						}
					}
					else
						success = false;
					if (dbt != null)
						dbt.destroy();
					dbt = null;
				}
				catch (Exception e)
				{
					if (log.isDebugEnabled())
						log.debug("MirrorEngine:exception in doRollback " + e.getMessage());
					success = false;
          break;
				}
		}
		if (ftUtil.goodString(sOldTableName))
			app.addNewVariable("tablename", sOldTableName);
		if (dbt != null)
		{
			dbt.destroy();
			dbt = null;
		}
		return success;
	}

  public boolean createTemporaryTable() {
    String sErr = null;

    estatus.setCommand("createtemptable");

    String sParent = app.param("parenttablename");
    if (!ftUtil.goodString(sParent))
      sErr = "<br>Unable to locate variable parenttablename";

    boolean bRC;
    if (ftUtil.goodString(sErr)) {
      streamResult(sErr);
      estatus.setError(ftErrors.mirrorvarnotfound);
      estatus.setReason(sErr);
      estatus.setResult(false);
      app.addToResults(estatus.getString() + "\n");
      app.setError(estatus.getErrorID());
      app.getValOut().setValString("errno", app.param("errno"));
      bRC = false;
    } else {
			String sTableName = app.param("tablename");
			log.debug("Temporary TableName not found so it is going to generate one"+sTableName);
			boolean _temptableNameExist = true;
			if (!ftUtil.goodString(sTableName)) {
				_temptableNameExist = false;

				log.debug("Temporary TableName not found so it is going to generate one");
				String sTempSuffix = app.genID();
				if (ftUtil.goodString(sTempSuffix)) {
					sTableName = "tt" + sTempSuffix;
					_temptableNameExist = true;
					log.debug("Generated temprary table="+sTableName);
				}
			}
      if (_temptableNameExist) {


        app.addNewVariable("tablename", sTableName); // the name of the temp table
        bRC = createTable(sTableName,ftSysInfo.temptable);
        if (bRC) {
          FTValList valList = new FTValList();
          valList.setValString("tablename", sTableName);
          estatus.setError(ftErrors.tempTableCreated);
          estatus.setResult(true);
          estatus.setReason("Created temporary table " + sTableName);
          estatus.setParams(valList);
          app.addToResults(estatus.getString() + "\n");
          app.setError(0);
          app.getValOut().setValString("errno", app.param("errno"));
        }
      }
			else {
				log.debug("Could not generate temp table name for: "+sParent);
				estatus.setError(ftErrors.nogenTempTableName);
				estatus.setReason("Could not generate temporary table name");
				estatus.setResult(false);
				app.addToResults(estatus.getString() + "\n");
				app.setError(estatus.getErrorID());
				app.getValOut().setValString("errno", app.param("errno"));
				bRC = false;
			}
    }
    return bRC;
  }

  public void retrieveConfigInfo() {
    ftStatusCode stat = new ftStatusCode();

    stat.setCommand("mirrorgetconfig");
    stat.setReason("");
    stat.setResult(true);
    stat.setError(ftErrors.mirrorGetConfig);
    stat.addParam("mirrorprotocolversion", Integer.toString(PROTOCOLVERSION));
    stat.addParam("CSVersion","11.1.1.8.0");
    stat.addParam("columnslowercase", app.forceLower() ? "true" : "false");
    String sValue = app.getProperty("cs.dbtype");
    if (ftUtil.goodString(sValue))
      stat.addParam("databasetype", sValue);
    app.streamResult(stat.getString());
  }


	protected void addRootKey(MIMEEncoder encoder)
	{
		if (ftUtil.goodString(mRootkey))
		{
			log.debug("Sending table key for mirroring:" +mRootkey);
			encoder.addParam("tablekey", mRootkey);
		}
	}

  public void setOutputBuffer(StringBuffer sb)
  {
    // This one goes to util too so the filter response goes to
    // the correct place
    m_util.setOutputBuffer(sb);

    m_sbOut = sb;
  }
	public void setHTTPVersion(int nVersion)
	{
		m_nHTTPVersion = nVersion;
	}
  /** Writes to the output buffer if one is set */
  @Override
  protected void dumpResult(String s) {
    if (m_sbOut != null) {
      m_sbOut.append(s);
      m_sbOut.append("\n");
    }
    else
      super.dumpResult(s);
  }
  /** Writes to the output buffer if one is set */
  @Override
  protected void streamResult(String s) {
    if (m_sbOut != null) {
      m_sbOut.append(s);
      m_sbOut.append("\n");
    }
    else
      super.streamResult(s);
  }

  private boolean getURLColumns(StringBuilder bf, ftDBTable dbt)
  {
  	boolean bDidOne = false;
  	String n;
  	int sz = dbt.getColumnCount();
  	for (int i = 0; i < sz; i++)
  	{
  		n = dbt.getColName(i);
  		if (dbt.fieldIsUpload(n))
  		{
  			bf.append(',');
  			bf.append(n);
  			bDidOne = true;
  		}
  	}
  	return bDidOne;
  }

  private static final String buildJoin(String sTable1, String sTable2, Collection aKey)
  {
  	StringBuilder oStringBuffer = new StringBuilder();
  	String sColumn;

  	for (Iterator iterator = aKey.iterator(); iterator.hasNext();)
  	{
  		sColumn = iterator.next().toString();

  		oStringBuffer.append(sTable1);
  		oStringBuffer.append('.');
  		oStringBuffer.append(sColumn);
  		oStringBuffer.append('=');
  		oStringBuffer.append(sTable2);
  		oStringBuffer.append('.');
  		oStringBuffer.append(sColumn);

  		if (iterator.hasNext())
  			oStringBuffer.append(" and ");
  	}

		return oStringBuffer.toString();
  }


	public String getX_csrf_token() {
		return x_csrf_token;
	}


	public void setX_csrf_token(String xCsrfToken) {
		x_csrf_token = xCsrfToken;
	}

}
