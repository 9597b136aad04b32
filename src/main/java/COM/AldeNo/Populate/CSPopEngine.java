/*
 * Pushes the rows of a TableData to a remote server over HTTP multipart POSTs and manages the
 * server-side tables involved. A run (doIt) checks the server configuration, optionally creates
 * the target table, asks the server for a temporary table, and then streams rows into it in
 * batches. It finally queues the parent/temporary/key triple and either commits or rolls back
 * every queued table. Each server call exists twice: one path uses HttpAccess and Post, the other
 * uses PostConnection and MIMEEncoder, and the static _USE_HTTPCLIENT flag picks the path. Setters
 * must be called before doIt, because every request reads the shared fields such as the
 * credentials, cookies, URL, root key and ACL list.
 */
package COM.AldeNo.Populate;

import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.CookieWrapper;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.RequestState;
import com.fatwire.cs.core.http.Response;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.Cookie;

public class CSPopEngine {
	/**
	 * Chosen once per class load from the "httpclient" system property, which defaults to "true";
	 * only the exact lowercase "true" selects the HttpAccess path, so "TRUE" or "yes" selects the
	 * PostConnection path.
	 */
	private static final boolean _USE_HTTPCLIENT = System.getProperty("httpclient", "true").equals(Boolean.TRUE.toString());

  /**
   * Upper bound on successfully encoded rows per POST; rows that fail to encode are skipped and do
   * not count toward it.
   */
  private int m_nMaxRowsPerPost = 3;
  /**
   * A value of 1 or less runs the transfer on the calling thread; larger values start that many
   * PopThread workers sharing this engine.
   */
  protected int m_nThreadCount = 3;
  public String m_sTargetMachine;
  public int m_nPort = 80;
  public String m_sURLParams;
  protected boolean m_bSecureProtocol;
  protected String m_sFileDirectory;
  protected String m_sUsername;
  protected String m_sPassword;
  protected String m_sUploadDirectory;
  protected String m_sACLList;
  /**
   * Key column sent as "tablekey"; when empty at the start of a run it defaults to the first
   * column header and then stays set for later runs until resetState clears it.
   */
  protected String m_sRootKey;
  protected String m_sMergePropertyFile;
  protected String m_sPropertyFile;
  /**
   * Server-assigned name of the temporary table for the current run, filled from the
   * createtemptable response and sent as "tablename" with each row batch.
   */
  protected String m_sTempTable;
  protected String m_sCharacterEncoding;
  protected boolean m_bCreateTable;
  protected boolean m_bIgnoreCreateTableErrors = false;
  protected boolean m_bForeignTable;
  protected PopUtil m_util;
  protected Vector m_vParent;
  /**
   * m_vParent, m_vChild and m_vTableKey are parallel queues: index i in all three describes the
   * same queued table (real name, temporary name, key) awaiting commit or rollback.
   */
  protected Vector m_vChild;
  protected Vector m_vTableKey;
  private TableData m_TableData = null;
  /**
   * m_nRowCount and m_nCurrentRow form the shared row cursor; they are read and advanced only
   * inside the synchronized addRowsToPost methods once a run has set them.
   */
  private volatile int m_nRowCount = 0;
  private volatile int m_nCurrentRow = 0;
  /**
   * Public so that code outside this class can flag a failed POST; together with m_nFailureRows it
   * decides between commit and rollback after the transfer.
   */
  public volatile boolean m_bPostError = false;
  /**
   * Records an explicit port so that setSecureProtocol does not overwrite it with the 80/443
   * default.
   */
  protected boolean m_bPortSet = false;
  public static Integer m_iLock = new Integer(0);
  /**
   * Optional map from "tableName/cellValue" to file bytes; when set, upload columns take their
   * content from here instead of reading files under m_sFileDirectory.
   */
  protected Hashtable m_htFileData;
  protected CookieWrapper[] m_Cookies;

  /**
   * Return codes of addRowToPOST: success, failure for any exception while encoding, rowfailed for
   * an upload file that could not be added.
   */
  static final int success = 0;
  static final int failure = -1;
  static final int rowfailed = -2;

  private volatile int m_nFailureRows = 0;

  public CSPopEngine(String sTargetMachine, String sUsername, String sPassword)
  {
    // A trailing ":port" sets the port: "host:8080" gives 8080 and marks it explicit. Without a
    // colon, lastIndexOf returns -1, substring(0) is the whole string and the default port stays.
    // Non-numeric text after the colon throws NumberFormatException.
    m_sTargetMachine = sTargetMachine;
    if (!m_sTargetMachine.equals(m_sTargetMachine.substring(m_sTargetMachine.lastIndexOf(":") + 1)))
    {
      m_nPort = (new Integer(m_sTargetMachine.substring(m_sTargetMachine.lastIndexOf(":") + 1))).intValue();
      m_bPortSet = true;
    }
    m_bCreateTable = false;
    m_sUsername = null;
    m_sPassword = null;
    m_sFileDirectory = "";
    m_sUsername = sUsername;
    m_sPassword = sPassword;
    m_sUploadDirectory = "";
    m_sACLList = "";
    m_util = new PopUtil(null);
    m_bForeignTable = false;
    m_sRootKey = null;
    m_sMergePropertyFile = null;
    m_sPropertyFile = null;
    m_bSecureProtocol = false;
    m_sURLParams = "/servlet/CatalogManager";
    m_sTempTable = null;
    m_sCharacterEncoding = null;
    m_vParent = new Vector();
    m_vChild = new Vector();
    m_vTableKey = new Vector();
    m_htFileData = null;
    m_Cookies = null;
  }

  /**
   * Empties all three commit queues together so their indexes stay aligned.
   */
  public void clearTableLists()
  {
    m_vParent.removeAllElements();
    m_vChild.removeAllElements();
    m_vTableKey.removeAllElements();
  }

  /**
   * Clears only the per-table options; the target, credentials, cookies, thread count, rows per
   * post and the commit queues are kept for the next table.
   */
  public void resetState()
  {
    m_bCreateTable = false;
    m_bForeignTable = false;
    m_sRootKey = null;
    m_sMergePropertyFile = null;
    m_sPropertyFile = null;
    m_sUploadDirectory = "";
    m_sACLList = "";
    m_htFileData = null;
    m_sCharacterEncoding = null;
  }

  public int getChildTableListCount()
  {
    return m_vChild.size();
  }

  public void setFileDirectory(String sFileDirectory)
  {
    m_sFileDirectory = (sFileDirectory != null) ? sFileDirectory : "";
  }

  public void setUploadDirectory(String sUploadDirectory)
  {
    m_sUploadDirectory = (sUploadDirectory != null) ? sUploadDirectory : "";
  }

  public void setACLList(String sACLList)
  {
    m_sACLList = (sACLList != null) ? sACLList : "";
  }

  public void setCreateTable(boolean bCreateTable)
  {
    m_bCreateTable = bCreateTable;
  }

  public void setPort(int nPort)
  {
    m_nPort = nPort;
    m_bPortSet = true;
  }

  public void setForeignTable(String sPrimaryKey)
  {
    m_bForeignTable = true;
    m_sRootKey = sPrimaryKey;
  }

  public void setMergePropertyFile(String sInput)
  {
    m_sMergePropertyFile = sInput;
  }

  public void setPropertyFile(String sInput)
  {
    m_sPropertyFile = sInput;
  }

  public void setIgnoreTableCreateErrors(boolean bIgnore)
  {
    m_bIgnoreCreateTableErrors = bIgnore;
  }

  public void setThreadCount(int nNewCount)
  {
    m_nThreadCount = nNewCount;
  }

  public void setRowsPerPost(int nRowsPerPost)
  {
    m_nMaxRowsPerPost = nRowsPerPost;
  }

  /**
   * The port follows the scheme (443 or 80) only while no port has been set explicitly, through
   * the constructor, setPort or setURL.
   */
  public void setSecureProtocol(boolean bSecure)
  {
    m_bSecureProtocol = bSecure;
    if (!m_bPortSet)
    {
      if (bSecure)
        m_nPort = 443;
      else
        m_nPort = 80;
    }
  }

  public boolean getSecureProtocol()
  {
    return m_bSecureProtocol;
  }

  public void setOutputBuffer(StringBuffer sb)
  {
    m_util.setOutputBuffer(sb, null);
  }

  public void setOutputBuffer(StringBuffer sbSuccess, StringBuffer sbError)
  {
    m_util.setOutputBuffer(sbSuccess, sbError);
  }

  public StringBuffer getErrorOutputBuffer()
  {
    return m_util.m_sbError;
  }

  public StringBuffer getOutputBuffer()
  {
    return m_util.m_sbOut;
  }

  public void setCharacterEncoding(String sEncoding)
  {
    m_sCharacterEncoding = sEncoding;
  }

  public void setCookies(CookieWrapper[] c)
  {
    m_Cookies = c;
  }

  /**
   * Builds one CookieWrapper per entry of the list, filling the array in the order the list
   * enumerates its keys.
   */
  public void setCookies(FTValList cookies)
  {
    m_Cookies = new CookieWrapper[cookies.count()];
    Enumeration enumeration = cookies.keys();
    int i = 0;
    while (enumeration.hasMoreElements())
    {
      String sKey = (String) enumeration.nextElement();
      String sValue = cookies.getValString(sKey);
      m_Cookies[i++] = new CookieWrapper(sKey, sValue);
    }
  }

  /**
   * Synchronized because worker threads may report failed rows concurrently.
   */
  public synchronized void incrementErrorCount()
  {
    m_nFailureRows++;
  }

  public synchronized boolean addRowsToPost(MIMEEncoder encoder)
  {
    return addRowsToPost(encoder, null);
  }

  /**
   * Pulls the next batch from the shared cursor under the engine lock, so concurrent callers never
   * encode the same row. nPOSTRow advances only on success, which gives a batch's good rows
   * contiguous suffixes 0,1,2 even when a row in between fails. Example with 3 rows per post: rows
   * 5,6,7,8, with 6 failing, encode as suffixes 0,1,2 and leave the cursor at 9. Returns false
   * when no row was added, which includes an exhausted cursor.
   */
  protected synchronized boolean addRowsToPost(Post post, BoolStatus bsDidRollback)
  {
    boolean bRowAdded = false;
    boolean bRC = true;
    int nPOSTRow = 0;
    while (nPOSTRow < m_nMaxRowsPerPost && bRC && m_nCurrentRow < m_nRowCount)
    {
      // The cursor advances whether or not the row encoded, so a failed row is skipped and never
      // retried; bsDidRollback tells the caller that at least one row was dropped.
      int nRC = addRowToPOST(m_TableData, nPOSTRow, m_nCurrentRow, post);

      if (nRC == success)
      {
        bRowAdded = true;
        nPOSTRow++;
      } else
      {
        if (bsDidRollback != null)
          bsDidRollback.value = true;
      }
      m_nCurrentRow++;
      if (m_nCurrentRow >= m_nRowCount)
        break;
    }
    return bRowAdded;
  }

  /**
   * Same batching as the Post overload, but each row is committed or rolled back in the encoder,
   * so a row that fails halfway leaves none of its parameters in the packet.
   */
  protected synchronized boolean addRowsToPost(MIMEEncoder encoder, BoolStatus bsDidRollback)
  {
    boolean bRowAdded = false;
    boolean bRC = true;
    int nPOSTRow = 0;
    while ((nPOSTRow < m_nMaxRowsPerPost) && bRC && (m_nCurrentRow < m_nRowCount))
    {
      int nRC = addRowToPOST(m_TableData, nPOSTRow, m_nCurrentRow, encoder);

      if (nRC == success)
      {
        bRowAdded = true;
        nPOSTRow++;
        encoder.commit();
      } else
      {
        encoder.rollback();
        if (bsDidRollback != null)
          bsDidRollback.value = true;
      }
      m_nCurrentRow++;
      if (m_nCurrentRow >= m_nRowCount)
        break;
    }
    return bRowAdded;
  }

  /**
   * Appends the trailer of a row packet after its rows: the temporary table as target, the key,
   * the credentials, the optional property files, and the replacerows command.
   */
  public void finishPostPacket(MIMEEncoder encoder)
  {
    encoder.addParam("tablename", m_sTempTable);
    if (ftUtil.goodString(m_sRootKey))
      encoder.addParam("tablekey", m_sRootKey);
    addSessionParams(encoder);
    if (m_sMergePropertyFile != null)
      encoder.addParam("inimerge", m_sMergePropertyFile);
    if (m_sPropertyFile != null)
      encoder.addParam("inifile", m_sPropertyFile);
    encoder.addParam("ftcmd", "replacerows");
  }

  public void finishPostPacket(Post post)
  {
    post.addMultipartData("tablename", m_sTempTable);
    if (ftUtil.goodString(m_sRootKey))
      post.addMultipartData("tablekey", m_sRootKey);
    if (m_sUsername != null)
      post.addMultipartData("authusername", m_sUsername);
    if (m_sPassword != null)
      post.addMultipartData("authpassword", m_sPassword);
    if (m_sMergePropertyFile != null)
      post.addMultipartData("inimerge", m_sMergePropertyFile);
    if (m_sPropertyFile != null)
      post.addMultipartData("inifile", m_sPropertyFile);
    post.addMultipartData("ftcmd", "replacerows");
  }

  protected void addSessionParams(MIMEEncoder encoder)
  {
    if (m_sUsername != null)
      encoder.addParam("authusername", m_sUsername);
    if (m_sPassword != null)
      encoder.addParam("authpassword", m_sPassword);
  }

  /**
   * Sends mirrorgetconfig and needs all three of mirrorprotocolversion, columnslowercase and
   * databasetype in the status reply before it fills the out-parameters. A protocol version of 2
   * or more marks the server as transaction-safe; a non-numeric version leaves it false.
   * sbDatabaseType is appended to, not replaced.
   */
  private boolean _checkServerConfig(HttpAccess access, BoolStatus bsTransactionSafe, BoolStatus bsColumnsLowerCase, StringBuffer sbDatabaseType)
  {
    Post post = new Post();
    post.setUrl(m_sURLParams);

    if (m_sUsername != null)
      post.addMultipartData("authusername", m_sUsername);
    if (m_sPassword != null)
      post.addMultipartData("authpassword", m_sPassword);
    post.addMultipartData("ftcmd", "mirrorgetconfig");
    String response = null;

    Response res = null;
    try
    {
      res = access.execute(post);
      response = res.getResponseBodyAsString();
    } catch (Exception e)
    {
      // A transport failure is only printed; the null response then fails the status lookup and
      // the method reports an invalid configuration.
      e.printStackTrace();
    } finally
    {
      if (null != res)
        res.close();
    }

    String sVersion = null, sLowerCase = null, sDBType = null;

    ftStatusCode stat = PopUtil.lookForStatusStruct(response, ftErrors.mirrorGetConfig);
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
      boolean bTransactions = false;
      boolean bLowerCase = false;
      try
      {
        int i = Integer.parseInt(sVersion);
        if (i >= 2)
          bTransactions = true;
      } catch (Exception e)
      {
        ;
      }
      if ("true".equals(sLowerCase))
        bLowerCase = true;
      bsTransactionSafe.value = bTransactions;
      bsColumnsLowerCase.value = bLowerCase;
      sbDatabaseType.append(sDBType);
      return true;
    } else
    {
      m_util.error("Invalid server configuration message.");
    }
    return false;
  }

  /**
   * PostConnection counterpart of _checkServerConfig with the same parsing rules; a failed connect
   * or post logs a connection error and returns false.
   */
  protected boolean checkServerConfig(BoolStatus bsTransactionSafe, BoolStatus bsColumnsLowerCase, StringBuffer sbDatabaseType)
  {
    int i;
    boolean bRC = false;
    PostConnection connect = new PostConnection(m_sTargetMachine, "", m_nPort);
    if (m_bSecureProtocol)
      connect.setSecureProtocol(true);
    connect.setURLParameters(m_sURLParams);
    connect.setCookies(m_Cookies);

    MIMEEncoder encoder = new MIMEEncoder();
    addSessionParams(encoder);
    encoder.addParam("ftcmd", "mirrorgetconfig");

    if (connect.connect())
    {
      if (connect.postData(encoder))
      {
        String sResponse = connect.getResponse();

        String sVersion = null, sLowerCase = null, sDBType = null;

        ftStatusCode stat = PopUtil.lookForStatusStruct(sResponse, ftErrors.mirrorGetConfig);

        if (stat != null)
        {
          Hashtable ht = stat.getParamHash();
          sVersion = (String) ht.get("mirrorprotocolversion");
          sLowerCase = (String) ht.get("columnslowercase");
          sDBType = (String) ht.get("databasetype");
        }

        if ((ftUtil.goodString(sVersion) == true) &&
                (ftUtil.goodString(sLowerCase) == true) &&
                (ftUtil.goodString(sDBType) == true))
        {
          bRC = true;
          boolean bTransactions = false;
          boolean bLowerCase = false;
          try
          {
            i = Integer.parseInt(sVersion);
            if (i >= 2)
            {
              bTransactions = true;
            }
          } catch (Exception e)
          {
            ;
          }
          if ("true".equals(sLowerCase))
            bLowerCase = true;
          bsTransactionSafe.value = bTransactions;
          bsColumnsLowerCase.value = bLowerCase;
          sbDatabaseType.append(sDBType);
        } else
        {
          m_util.error("Invalid server configuration message.");
        }
      } else
      {
        m_util.error("Could not connect to mirror target server.");
      }
    } else
    {
      m_util.error("Could not connect to mirror target server.");
    }
    return bRC;
  }

  public boolean doIt(TableData td)
  {
    return doIt(td, true);
  }

  /**
   * With bCommitImmediate false, a successful run leaves its tables queued so that several tables
   * can later be committed by one sendCommitToServer call.
   */
  public boolean doIt(TableData td, boolean bCommitImmediate)
  {
    return _USE_HTTPCLIENT ? _populate(td, bCommitImmediate) : doItOld(td, bCommitImmediate);
  }

  /**
   * Resets the cursor and failure counters before anything else, so that a reused engine starts
   * from row 0. The configuration result only gates the mixed-case check: when the check fails,
   * the run still goes on. A table with no rows returns true before any temporary table is created
   * or queued.
   */
  private boolean _populate(TableData td, boolean commitImmediate)
  {
    m_TableData = td;
    m_nCurrentRow = 0;
    m_nRowCount = 0;
    m_nFailureRows = 0;
    m_bPostError = false;

    BoolStatus bsTransactionSafe = new BoolStatus();
    BoolStatus bsColumnsLowerCase = new BoolStatus();
    StringBuffer sbRemoteDatabaseType = new StringBuffer();
    // One HttpAccess carries the cookies and state for every request of this run and is closed in
    // the finally block, including on early returns.
    HttpAccess access = new HttpAccess(new HostConfig(m_sTargetMachine, m_nPort, (m_bSecureProtocol ? "https" : "http")));
    RequestState state = new RequestState();
    state.addCookies(_getCoookies());
    access.setState(state);

    try
    {

      if (_checkServerConfig(access, bsTransactionSafe, bsColumnsLowerCase, sbRemoteDatabaseType))
      {

        //check for Mixed Case columns
        if (bsColumnsLowerCase.value && td.m_bMixedCaseColumnNames)
        {
          m_util.msg("Cannot mirror table which contains mixed case column names to target system.",
                  PopUtil.MESSAGETYPEERROR);
          return false;
        }
      }

      if (!ftUtil.goodString(m_sRootKey))
        m_sRootKey = m_TableData.getHeader(0);

      if (m_bCreateTable)
      {
        //tables of type "yes" are not created on the target system
        String type = td.getTableTypeString();
        // Tables whose type string is "yes" are never created remotely, even with
        // setCreateTable(true).
        if (!"yes".equals(type))
        {
          if (!_createTable(access, td))
            return false;
        }

      }

      m_nRowCount = m_TableData.getRowCount();
      if (m_nRowCount < 1)
        return true;

      StringBuffer tmpTable = new StringBuffer();
      if (!_createTemporaryTable(access, td, tmpTable))
        return false;

      m_sTempTable = tmpTable.toString();

      return _transferData(access, td, commitImmediate);

    } finally
    {
      access.close();
    }
  }

  /**
   * The access is wrapped for thread safety before being shared with the workers, and the commit
   * or rollback afterwards goes through the same wrapper.
   */
  private boolean _transferData(HttpAccess access, TableData td, boolean bCommitImmediate)
  {
    PopThread[] threads = null;
    access = HttpAccess.getThreadSafeWrapper(access);
    if (m_nThreadCount <= 1)
    {
      PopThread thread = new PopThread(this, access);
      // run() rather than start(), so the single-worker case blocks the calling thread until all
      // rows are sent.
      thread.run();
    } else
    {
      threads = new PopThread[m_nThreadCount];
      int ni;
      for (ni = 0; ni < m_nThreadCount; ni++)
      {
        threads[ni] = new PopThread(this, access);
        threads[ni].start();
      }
      for (ni = 0; ni < m_nThreadCount; ni++)
      {
        try
        {
          // An interrupted join is ignored and the loop moves on to the next worker.
          threads[ni].join(); //wait for all to be done
        } catch (Exception e)
        {
        }
      }
    }
    // Queued even when rows failed, so that the rollback below knows the temporary table name.
    queueTable(td);
    boolean ret = true;
    if (m_nFailureRows == 0 && !m_bPostError)
    {
      if (bCommitImmediate)
        ret = _sendCommitToServer(access);
    } else
    {
      ret = false;
      // The queue is never empty at this point because queueTable just ran, so an immediate-commit
      // failure always triggers a rollback of every queued temporary table.
      if (bCommitImmediate && m_vChild.size() > 0)
      {
        _sendRollbackToServer(access);
      }
    }
    return ret;
  }

  /**
   * A null cookie array yields an empty Cookie array rather than null.
   */
  private Cookie[] _getCoookies()
  {
    List cookies = new ArrayList();
    for (int x = 0; (null != m_Cookies && (x < m_Cookies.length)); x++)
    {
      CookieWrapper wrapper = m_Cookies[x];
      cookies.add(wrapper.getCookie());
    }
    Cookie[] ret = new Cookie[cookies.size()];
    cookies.toArray(ret);
    return ret;
  }

  /**
   * PostConnection path of a run. Unlike _populate, a failed configuration check stops the run,
   * and table creation is skipped once any earlier step fails.
   */
  private boolean doItOld(TableData td, boolean bCommitImmediate)
  {
    int i;
    boolean bRC = true;
    PostConnection connect = null;
    MIMEEncoder encoder = null;

    m_TableData = td;
    m_nCurrentRow = 0;
    m_nRowCount = 0;
    m_nFailureRows = 0;
    m_bPostError = false;

    BoolStatus bsTransactionSafe = new BoolStatus();
    BoolStatus bsColumnsLowerCase = new BoolStatus();
    StringBuffer sbRemoteDatabaseType = new StringBuffer();
    bRC = checkServerConfig(bsTransactionSafe, bsColumnsLowerCase, sbRemoteDatabaseType);

    if (bRC)
    {

      //check for Mixed Case columns
      if (bsColumnsLowerCase.value && td.m_bMixedCaseColumnNames)
      {
        m_util.msg("Cannot mirror table which contains mixed case column names to target system.",
                PopUtil.MESSAGETYPEERROR);
        bRC = false;
      }
    }

    // The root key is defaulted even after a failure, so it can persist into the next run on this
    // engine.
    if (!ftUtil.goodString(m_sRootKey))
      m_sRootKey = m_TableData.getHeader(0);

    if (bRC && m_bCreateTable)
    {
      //tables of type "yes" are not created on the target system
      String type = td.getTableTypeString();
      if (!"yes".equals(type))
        bRC = createTable(td);
    }

    if (bRC)
    {
      m_nRowCount = m_TableData.getRowCount();
      if (m_nRowCount < 1)
        return true;

      StringBuffer sbTempTable = new StringBuffer();
      bRC = createTemporaryTable(m_TableData, sbTempTable);
      if (bRC)
      {
        m_sTempTable = sbTempTable.toString();
        // This connection is configured but never used here; each worker and each later request
        // builds its own.
        connect = new PostConnection(m_sTargetMachine, "", m_nPort);
        if (m_bSecureProtocol)
          connect.setSecureProtocol(true);
        connect.setURLParameters(m_sURLParams);
        connect.setCookies(m_Cookies);
      }
    }

    if (bRC)
    {
      PopThread[] threads = null;
      if (m_nThreadCount <= 1)
      {
        PopThread thread = new PopThread(this);
        thread.run();
      } else
      {
        threads = new PopThread[m_nThreadCount];
        for (i = 0; i < m_nThreadCount; i++)
        {
          threads[i] = new PopThread(this);
          threads[i].start();
        }
        for (i = 0; i < m_nThreadCount; i++)
        {
          try
          {
            threads[i].join(); //wait for all to be done
          } catch (Exception e)
          {
          }
        }
      }
      queueTable(td);
      if (m_nFailureRows == 0 && !m_bPostError)
      {
        if (bCommitImmediate)
          bRC = sendCommitToServer();
      }
    }

    // A failed commit or any failed row forces false; the rollback then covers every queued table,
    // including ones queued by earlier runs that did not commit immediately.
    if ((m_nFailureRows != 0) || m_bPostError)
    {
      bRC = false;
    }
    if (bCommitImmediate && (!bRC) && (m_vChild.size() > 0))
    {
      sendRollbackToServer();
    }
    return bRC;
  }

  /**
   * Sends InitializeSystem, or ReInitializeSystem when bReInit is set, and expects initComplete or
   * validateComplete respectively. The username and password travel both as plain parameters and
   * as auth parameters. On a bad status the whole response text is written to the error output.
   */
  private boolean _initReinitSystem(String sAssetDir, String sSharedDir, boolean bReInit)
  {
    boolean ret = true;
    Post post = new Post();
    post.setUrl(m_sURLParams);
    if (bReInit)
      post.addMultipartData("ftcmd", "ReInitializeSystem");
    else
      post.addMultipartData("ftcmd", "InitializeSystem");
    post.addMultipartData("assetDir", sAssetDir);
    post.addMultipartData("sharedDir", sSharedDir);
    post.addMultipartData("username", m_sUsername);
    post.addMultipartData("password", m_sPassword);
    if (m_sUsername != null)
      post.addMultipartData("authusername", m_sUsername);
    if (m_sPassword != null)
      post.addMultipartData("authpassword", m_sPassword);
    String response = null;

    HttpAccess access = new HttpAccess(new HostConfig(m_sTargetMachine, m_nPort, (m_bSecureProtocol ? "https" : "http")));
    RequestState reqState = new RequestState();
    reqState.addCookies(_getCoookies());
    access.setState(reqState);

    Response res = null;
    try
    {
      res = access.execute(post);
      response = res.getResponseBodyAsString();
    } catch (Exception ex)
    {
      m_util.msg("Could not connect to mirror target server.", PopUtil.MESSAGETYPEERROR);
      m_util.error("Network connection terminated.");
      ret = false;
    } finally
    {
      if (null != res)
        res.close();
      access.close();
    }

    if (ret)
    {
      int nCode;
      if (bReInit)
        nCode = ftErrors.validateComplete;
      else
        nCode = ftErrors.initComplete;

      // dumpFilterResponse both reports the response and checks it for the expected status code;
      // its result is the method's result.
      ret = m_util.dumpFilterResponse(response, true, nCode);

      if (!ret)
      {
        m_util.error("\nInitialization Error:  Response from system = \n" + response);
      }
    }
    return ret;
  }

  /**
   * Delegates to the HttpAccess path when enabled; otherwise the same request is built in a
   * MIMEEncoder and a failure to connect or post returns false.
   */
  public boolean initReinitSystem(String sAssetDir, String sSharedDir, boolean bReInit)
  {
    if (_USE_HTTPCLIENT)
      return _initReinitSystem(sAssetDir, sSharedDir, bReInit);

    PostConnection connect = new PostConnection(m_sTargetMachine, "", m_nPort);
    if (m_bSecureProtocol)
      connect.setSecureProtocol(true);
    connect.setURLParameters(m_sURLParams);
    connect.setCookies(m_Cookies);

    MIMEEncoder encoder = new MIMEEncoder();
    encoder.addParam("assetDir", sAssetDir);
    encoder.addParam("sharedDir", sSharedDir);
    encoder.addParam("username", m_sUsername);
    encoder.addParam("password", m_sPassword);
    addSessionParams(encoder);
    if (bReInit)
      encoder.addParam("ftcmd", "ReInitializeSystem");
    else
      encoder.addParam("ftcmd", "InitializeSystem");
    boolean bRC = connect.connect();
    if (!bRC)
    {
      m_util.msg("Could not connect to mirror target server.", PopUtil.MESSAGETYPEERROR);
    } else
    {
      bRC = connect.postData(encoder);

      if (bRC)
      {
        int nCode;
        if (bReInit)
          nCode = ftErrors.validateComplete;
        else
          nCode = ftErrors.initComplete;

        String sResponse = connect.getResponse();
        bRC = m_util.dumpFilterResponse(sResponse, true, nCode);

        if (!bRC)
        {
          m_util.error("\nInitialization Error:  Response from system = \n" + sResponse);
        }

      } else
        m_util.error("Network connection terminated.");
    }
    return bRC;
  }

  /**
   * Encodes one table row as multipart fields named column plus the row's index in the packet,
   * e.g. column "price" at nRowInPOST 2 becomes "price2". Empty values are omitted. Any exception,
   * including a null cell in a non-upload column, maps to failure; this overload never returns
   * rowfailed.
   */
  protected int addRowToPOST(TableData td, int nRowInPOST, int nCurrentRow, Post post)
  {
    int errorcode = success;
    String sDigit, sColumnName, sParamName, sValue, sErr;
    sErr = null;
    try
    {
      int nColumnCount = td.getColumnCount();
      for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
      {
        sValue = td.getCell(nCurrentRow, nColumn);
        sDigit = nRowInPOST + "";
        sColumnName = td.getHeader(nColumn);
        sParamName = sColumnName + sDigit;

        // Upload columns of non-foreign tables are sent as files: bytes from m_htFileData keyed
        // "tableName/value" when a map is set, otherwise the file named by the cell under
        // m_sFileDirectory.
        if (!m_bForeignTable && ftDBTable.isFieldUpload(sColumnName))
        {
          if (ftUtil.goodString(sValue))
          {
            if (m_htFileData != null)
            {
              String d = td.getTableName() + "/" + sValue;
              byte[] bData = (byte[]) m_htFileData.get(d);
              post.addMultipartData(sParamName, sValue, bData);

            } else
            {
              String sFileName = ftUtil.fileName(m_sFileDirectory, sValue);
              post.addMultipartData(sParamName, sValue, sFileName);
            }
            // When the cell value carries a path, that subfolder is sent in a companion field
            // named column, row index and the filefolder() suffix.
            String subfolder = ftUtil.pathFromSpec(sValue);
            if (ftUtil.goodString(subfolder))
            {
              String stemp = sColumnName + sDigit + ftDBTable.filefolder();
              post.addMultipartData(stemp, subfolder);
            }
          }
        } else if (td.fieldIsDateTime(nColumn))
        {
          if (sValue.length() != 0)
          {
            post.addMultipartData(sParamName, sValue);
          }
        } else
        if (sValue.length() > 0)
          post.addMultipartData(sParamName, sValue);
      }
    } catch (Exception e)
    {
      errorcode = failure;
    }
    return errorcode;
  }

  /**
   * MIMEEncoder version of row encoding. An upload that addFile cannot add logs the file name and
   * returns rowfailed at once, and addRowsToPost then rolls the encoder back to drop the row.
   */
  protected int addRowToPOST(TableData td, int nRowInPOST, int nCurrentRow, MIMEEncoder encoder)
  {
    int errorcode = success;
    String sDigit, sColumnName, sParamName, sValue, sErr;
    sErr = null;
    try
    {
      int nColumnCount = td.getColumnCount();
      for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
      {
        sValue = td.getCell(nCurrentRow, nColumn);
        sDigit = nRowInPOST + "";
        sColumnName = td.getHeader(nColumn);
        sParamName = sColumnName + sDigit;

        if (!m_bForeignTable && ftDBTable.isFieldUpload(sColumnName))
        {
          if (ftUtil.goodString(sValue))
          {
            if (m_htFileData != null)
            {
              String d = td.getTableName() + "/" + sValue;
              byte[] bData = (byte[]) m_htFileData.get(d);
              if (encoder.addFile(sParamName, sValue, bData) == false)
              {
                sErr = "Could not open file " + sValue;
                m_util.error(sErr);
                errorcode = rowfailed;
                return errorcode;
              }
            } else
            {
              String sFileName = ftUtil.fileName(m_sFileDirectory, sValue);
              if (encoder.addFile(sParamName, sValue, sFileName) == false)
              {
                sErr = "Could not open file " + sFileName;
                m_util.error(sErr);
                errorcode = rowfailed;
                return errorcode;
              }
            }
            String subfolder = ftUtil.pathFromSpec(sValue);
            if (ftUtil.goodString(subfolder))
            {
              String stemp = sColumnName + sDigit + ftDBTable.filefolder();
              encoder.addParam(stemp, subfolder);
            }
          }
        } else if (td.fieldIsDateTime(nColumn))
        {
          // Date-time cells are forwarded unchanged when non-empty; an empty cell is left out
          // rather than rejected.
          if (sValue.length() != 0)
          {
            String sNewVal = null;
            sNewVal = sValue;

            if (sNewVal.length() == 0)
            {
              sErr = "Invalid date format. [" + sValue + "]" + " row ignored. ";
              m_util.error(sErr);
              errorcode = rowfailed;
              return errorcode;
            }

            encoder.addParam(sParamName, sNewVal);
          }
        } else
        if (sValue.length() > 0)
          encoder.addParam(sParamName, sValue);
      }
    } catch (Exception e)
    {
      errorcode = failure;
    }
    return errorcode;
  }

  /**
   * Creates the destination on the server. Tree tables use createtree at a URL where the last
   * "CatalogManager" becomes "TreeManager" (e.g. "/servlet/CatalogManager" gives
   * "/servlet/TreeManager"; without it, the URL is unchanged). Other tables send
   * colnameN/colvalueN pairs with their schema.
   */
  private boolean _createTable(HttpAccess access, TableData td)
  {
    boolean ret = true;
    Post post = new Post();
    boolean bDump = true;
    int nExpectedStatus = ftErrors.tableCreated;
    int nColumnCount = td.getColumnCount();
    if ("tree".equals(td.getTableTypeString()))
    {
      post.addMultipartData("ftcmd", "createtree");
      post.addMultipartData("treename", td.getTableName());
      int nIndex = m_sURLParams.lastIndexOf("CatalogManager");
      String sTreeManagerPath;
      if (nIndex != -1)
      {
        sTreeManagerPath = m_sURLParams.substring(0, nIndex);
        sTreeManagerPath = sTreeManagerPath + "TreeManager";
      } else
        sTreeManagerPath = m_sURLParams;
      post.setUrl(sTreeManagerPath);
      nExpectedStatus = ftErrors.treeCreated;
    } else
    {
      post.setUrl(m_sURLParams);
      post.addMultipartData("tablename", td.getTableName());

      String sColnum;
      String sParamName;
      for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
      {
        sColnum = Integer.toString(nColumn);
        sParamName = "colname" + sColnum;
        post.addMultipartData(sParamName, td.getHeader(nColumn));
        sParamName = "colvalue" + sColnum;
        post.addMultipartData(sParamName, td.getSchema(nColumn));
      }
      if (ftUtil.goodString(m_sRootKey))
        post.addMultipartData("tablekey", m_sRootKey);

      if (m_bForeignTable)
      {
        post.addMultipartData("ftcmd", "foreigncreatetable");
      } else
      {
        // Non-foreign tables also carry their type string under the field named by
        // ftSysInfo.systemTable().
        post.addMultipartData(ftSysInfo.systemTable(), td.getTableTypeString());
        post.addMultipartData("ftcmd", "createtable");
      }
    }
    post.addMultipartData("uploadDir", m_sUploadDirectory);
    post.addMultipartData("aclList", m_sACLList);
    if (m_sMergePropertyFile != null)
      post.addMultipartData("inimerge", m_sMergePropertyFile);
    if (m_sPropertyFile != null)
      post.addMultipartData("inifile", m_sPropertyFile);
    if (m_sUsername != null)
      post.addMultipartData("authusername", m_sUsername);
    if (m_sPassword != null)
      post.addMultipartData("authpassword", m_sPassword);

    String response = null;
    Response res = null;
    try
    {
      res = access.execute(post);
      response = res.getResponseBodyAsString();
    } catch (Exception e)
    {
      e.printStackTrace();
      m_util.error("Network connection terminated.");
      ret = false;
    } finally
    {
      if (null != res)
        res.close();
    }

    // When errors are ignored and the server reports that the table already exists, the response
    // is not checked, so ret keeps its earlier value and the run continues into the existing
    // table.
    if (m_bIgnoreCreateTableErrors && m_util.lookForCode(response, ftErrors.tableAreadyExists))
    {
      bDump = false;
    }
    if (bDump)
      ret = m_util.dumpFilterResponse(response, true, nExpectedStatus);
    return ret;
  }

  /**
   * PostConnection counterpart of _createTable with the same URL rewrite, field layout and
   * already-exists handling; a failed connect or post returns false.
   */
  protected boolean createTable(TableData td)
  {
    boolean bRC = false, bDump;
    String sColnum;
    String sParamName;
    int nColumnCount = td.getColumnCount();
    int nExpectedStatus = ftErrors.tableCreated;
    MIMEEncoder encoder = new MIMEEncoder();
    PostConnection connect = new PostConnection(m_sTargetMachine, "", m_nPort);
    if (m_bSecureProtocol)
      connect.setSecureProtocol(true);
    connect.setCookies(m_Cookies);
    if ("tree".equals(td.getTableTypeString()))
    {
      encoder.addParam("ftcmd", "createtree");
      encoder.addParam("treename", td.getTableName());
      int nIndex = m_sURLParams.lastIndexOf("CatalogManager");
      String sTreeManagerPath;
      if (nIndex != -1)
      {
        sTreeManagerPath = m_sURLParams.substring(0, nIndex);
        sTreeManagerPath = sTreeManagerPath + "TreeManager";
      } else
        sTreeManagerPath = m_sURLParams;
      connect.setURLParameters(sTreeManagerPath);
      nExpectedStatus = ftErrors.treeCreated;
    } else
    {
      connect.setURLParameters(m_sURLParams);
      encoder.addParam("tablename", td.getTableName());

      for (int nColumn = 0; nColumn < nColumnCount; nColumn++)
      {
        sColnum = Integer.toString(nColumn);
        sParamName = "colname" + sColnum;
        encoder.addParam(sParamName, td.getHeader(nColumn));

        sParamName = "colvalue" + sColnum;
        encoder.addParam(sParamName, td.getSchema(nColumn));
      }
      if (ftUtil.goodString(m_sRootKey))
        encoder.addParam("tablekey", m_sRootKey);

      if (m_bForeignTable)
      {
        encoder.addParam("ftcmd", "foreigncreatetable");
      } else
      {
        encoder.addParam(ftSysInfo.systemTable(), td.getTableTypeString());
        encoder.addParam("ftcmd", "createtable");
      }
    }
    encoder.addParam("uploadDir", m_sUploadDirectory);
    encoder.addParam("aclList", m_sACLList);
    if (m_sMergePropertyFile != null)
      encoder.addParam("inimerge", m_sMergePropertyFile);
    if (m_sPropertyFile != null)
      encoder.addParam("inifile", m_sPropertyFile);
    addSessionParams(encoder);

    bRC = connect.connect();
    if (!bRC)
    {
      m_util.msg("Could not connect to mirror target server.", PopUtil.MESSAGETYPEERROR);
    }

    if (bRC)
    {
      bRC = connect.postData(encoder);
      if (bRC)
      {
        bDump = true;
        String sResponse = connect.getResponse();
        if (m_bIgnoreCreateTableErrors && m_util.lookForCode(sResponse, ftErrors.tableAreadyExists))
        {
          bDump = false;
        }
        if (bDump)
          bRC = m_util.dumpFilterResponse(sResponse, true, nExpectedStatus);
      } else
      {
        m_util.error("Network connection terminated.");
      }
    }
    return bRC;
  }

  /**
   * Appends copies of the current parent name, temporary name and key at the same index of the
   * three queues; m_sTempTable and m_sRootKey must already be set.
   */
  protected void queueTable(TableData td)  //updates m_vParent, m_vChild and m_vTableKey
  {
    m_vParent.addElement(new String(td.getTableName()));
    m_vChild.addElement(new String(m_sTempTable));
    m_vTableKey.addElement(new String(m_sRootKey));
  }

  /**
   * Commits every queued table in one committables request with indexed tablenameN,
   * childtablenameN and tablekeyN fields. An empty queue returns true without a request. Once a
   * response arrives the queues are cleared whatever its status, and the result reflects the
   * status check with expected code 0.
   */
  private boolean _sendCommitToServer(HttpAccess access)
  {
    boolean ret = true;
    int ni;
    String sTemp;
    int nTableCount = m_vParent.size();
    if (nTableCount > 0)
    {
      Post post = new Post();
      post.setUrl(m_sURLParams);
      for (ni = 0; ni < nTableCount; ni++)
      {
        sTemp = (String) m_vParent.elementAt(ni);
        post.addMultipartData("tablename" + Integer.toString(ni), sTemp);
        sTemp = (String) m_vChild.elementAt(ni);
        post.addMultipartData("childtablename" + Integer.toString(ni), sTemp);
        sTemp = (String) m_vTableKey.elementAt(ni);
        post.addMultipartData("tablekey" + Integer.toString(ni), sTemp);
      }
      post.addMultipartData("ftcmd", "committables");
      post.addMultipartData("aclList", m_sACLList);
      if (m_sUsername != null)
        post.addMultipartData("authusername", m_sUsername);
      if (m_sPassword != null)
        post.addMultipartData("authpassword", m_sPassword);

      String response = null;
      Response res = null;
      try
      {
        res = access.execute(post);
        response = res.getResponseBodyAsString();
      } catch (Exception ex)
      {
        ret = false;
      } finally
      {
        if (null != res)
          res.close();
      }

      if (ret)
      {
        ret = m_util.dumpFilterResponse(response, true, 0);
        clearTableLists();
      }
    }
    return ret;
  }

  /**
   * Public commit for tables queued by runs with bCommitImmediate false; the HttpAccess path opens
   * and closes its own connection here.
   */
  public boolean sendCommitToServer()
  {
    if (_USE_HTTPCLIENT)
    {
      HttpAccess access = new HttpAccess(new HostConfig(m_sTargetMachine, m_nPort, (m_bSecureProtocol ? "https" : "http")));
      RequestState reqState = new RequestState();
      reqState.addCookies(_getCoookies());
      access.setState(reqState);
      boolean ret = _sendCommitToServer(access);
      access.close();
      return ret;
    }

    int ni;
    boolean bRC;
    String sTemp;
    PostConnection connect;
    int nTableCount = m_vParent.size();
    if (nTableCount > 0)
    {
      MIMEEncoder encoder = new MIMEEncoder();
      connect = new PostConnection(m_sTargetMachine, "", m_nPort);
      if (m_bSecureProtocol)
        connect.setSecureProtocol(true);
      connect.setURLParameters(m_sURLParams);
      connect.setCookies(m_Cookies);

      String jsessionValue = null;

      // The JSESSIONID cookie, if present, is also copied into a request header; with several such
      // cookies the last one wins.
      if (m_Cookies != null)
      {
        for (CookieWrapper cookie : m_Cookies)
        {
          if ("JSESSIONID".equals(cookie.getName()))
          {
            jsessionValue = cookie.getValue();
          }
        }
      }

      FTValList headerInfo = new FTValList();
      if (jsessionValue != null)
      {
        headerInfo.setValString("JSESSIONID", jsessionValue);
      }

      connect.setHeaderInformation(headerInfo);

      for (ni = 0; ni < nTableCount; ni++)
      {
        sTemp = (String) m_vParent.elementAt(ni);
        encoder.addParam("tablename" + Integer.toString(ni), sTemp);
        sTemp = (String) m_vChild.elementAt(ni);
        encoder.addParam("childtablename" + Integer.toString(ni), sTemp);
        sTemp = (String) m_vTableKey.elementAt(ni);
        encoder.addParam("tablekey" + Integer.toString(ni), sTemp);
      }
      encoder.addParam("ftcmd", "committables");
      encoder.addParam("aclList", m_sACLList);
      addSessionParams(encoder);

      bRC = connect.connect();
      if (bRC)
      {
        bRC = connect.postData(encoder);
        if (bRC)
        {
          String sResponse = connect.getResponse();
          bRC = m_util.dumpFilterResponse(sResponse, true, 0);
          clearTableLists();
        }
      }
    } else
      bRC = true;

    return bRC;
  }

  /**
   * Rollback names only the temporary tables, as tablenameN. An empty queue returns true with no
   * request. Once any response arrives the queues are cleared and true is returned, because the
   * status result is not used.
   */
  private boolean _sendRollbackToServer(HttpAccess access)
  {
    boolean ret = true;
    int ni;
    String sTemp;
    int nTableCount = m_vChild.size();
    if (nTableCount > 0)
    {
      Post post = new Post();
      post.setUrl(m_sURLParams);
      for (ni = 0; ni < nTableCount; ni++)
      {
        sTemp = (String) m_vChild.elementAt(ni);
        post.addMultipartData("tablename" + Integer.toString(ni), sTemp);
      }
      post.addMultipartData("ftcmd", "rollbacktables");
      post.addMultipartData("aclList", m_sACLList);
      if (m_sUsername != null)
        post.addMultipartData("authusername", m_sUsername);
      if (m_sPassword != null)
        post.addMultipartData("authpassword", m_sPassword);
      String response = null;

      Response res = null;
      try
      {
        res = access.execute(post);
        response = res.getResponseBodyAsString();
      } catch (Exception ex)
      {
        m_util.error("No tables queued for commit.");
        ret = false;
      } finally
      {
        if (null != res)
          res.close();
      }

      if (ret)
      {
        m_util.dumpFilterResponse(response, true, 0);
        clearTableLists();
      }
    }
    return ret;
  }

  /**
   * In the PostConnection path an empty queue is logged as an error and returns false, and the
   * status check decides the result; in the HttpAccess path an empty queue returns true.
   */
  public boolean sendRollbackToServer()
  {
    if (_USE_HTTPCLIENT)
    {
      HttpAccess access = new HttpAccess(new HostConfig(m_sTargetMachine, m_nPort, (m_bSecureProtocol ? "https" : "http")));
      RequestState reqState = new RequestState();
      reqState.addCookies(_getCoookies());
      access.setState(reqState);
      boolean ret = _sendRollbackToServer(access);
      access.close();
      return ret;
    }

    int ni;
    boolean bRC;
    String sTemp;
    PostConnection connect;
    int nTableCount = m_vChild.size();
    if (nTableCount > 0)
    {
      MIMEEncoder encoder = new MIMEEncoder();
      connect = new PostConnection(m_sTargetMachine, "", m_nPort);
      if (m_bSecureProtocol)
        connect.setSecureProtocol(true);
      connect.setURLParameters(m_sURLParams);
      connect.setCookies(m_Cookies);

      String jsessionValue = null;

      if (m_Cookies != null)
      {
        for (CookieWrapper cookie : m_Cookies)
        {
          if ("JSESSIONID".equals(cookie.getName()))
          {
            jsessionValue = cookie.getValue();
          }
        }
      }

      FTValList headerInfo = new FTValList();
      if (jsessionValue != null)
      {
        headerInfo.setValString("JSESSIONID", jsessionValue);
      }

      connect.setHeaderInformation(headerInfo);

      for (ni = 0; ni < nTableCount; ni++)
      {
        sTemp = (String) m_vChild.elementAt(ni);
        encoder.addParam("tablename" + Integer.toString(ni), sTemp);
      }
      encoder.addParam("ftcmd", "rollbacktables");
      encoder.addParam("aclList", m_sACLList);
      addSessionParams(encoder);

      bRC = connect.connect();
      if (bRC)
      {
        bRC = connect.postData(encoder);
        if (bRC)
        {
          String sResponse = connect.getResponse();
          bRC = m_util.dumpFilterResponse(sResponse, true, 0);
          clearTableLists();
        }
      }
    } else
    {
      m_util.error("No tables queued for commit.");
      bRC = false;
    }
    return bRC;
  }

  /**
   * Asks the server for a temporary table under the parent. Success needs both the
   * tempTableCreated status and a non-empty "tablename" parameter in it, which is appended to
   * sbTableNameReturn for the caller to store as m_sTempTable.
   */
  private boolean _createTemporaryTable(HttpAccess access, TableData td, StringBuffer sbTableNameReturn)
  {
    Post post = new Post();
    post.setUrl(m_sURLParams);
    post.addMultipartData("parenttablename", td.getTableName());
    post.addMultipartData("ftcmd", "createtemptable");
    post.addMultipartData("aclList", m_sACLList);
    if (ftUtil.goodString(m_sRootKey))
      post.addMultipartData("tablekey", m_sRootKey);
    if (m_sUsername != null)
      post.addMultipartData("authusername", m_sUsername);
    if (m_sPassword != null)
      post.addMultipartData("authpassword", m_sPassword);

    boolean ret = true;
    String response = null;

    Response res = null;
    try
    {
      res = access.execute(post);
      response = res.getResponseBodyAsString();
    } catch (Exception ex)
    {
      ret = false;
      m_util.error("Network connection terminated.");
    } finally
    {
      if (null != res)
        res.close();
    }

    if (ret)
    {
      ret = m_util.dumpFilterResponse(response, true, ftErrors.tempTableCreated);
      if (ret)
      {
        String sTempTableName = null;
        ftStatusCode ft = PopUtil.lookForStatusStruct(response, ftErrors.tempTableCreated);
        if (ft != null)
        {
          Hashtable ht = ft.getParamHash();

          if (ht != null)
          {
            sTempTableName = (String) ht.get("tablename");
          }
        }
        if (ftUtil.goodString(sTempTableName))
        {
          sbTableNameReturn.append(sTempTableName);
        } else
        {
          m_util.error("unable to retrieve temporary table name from server");
          ret = false;
        }
      }
    }
    return ret;
  }

  /**
   * PostConnection counterpart of _createTemporaryTable with the same two-part success rule;
   * connection and post failures log distinct messages.
   */
  protected boolean createTemporaryTable(TableData td, StringBuffer sbTableNameReturn)
  {
    boolean bRC;
    MIMEEncoder encoder = new MIMEEncoder();
    PostConnection connect = new PostConnection(m_sTargetMachine, "", m_nPort);
    if (m_bSecureProtocol)
      connect.setSecureProtocol(true);
    connect.setCookies(m_Cookies);
    connect.setURLParameters(m_sURLParams);

    encoder.addParam("parenttablename", td.getTableName());
    encoder.addParam("ftcmd", "createtemptable");
    encoder.addParam("aclList", m_sACLList);
    if (ftUtil.goodString(m_sRootKey))
      encoder.addParam("tablekey", m_sRootKey);
    addSessionParams(encoder);

    bRC = connect.connect();
    if (bRC)
    {
      bRC = connect.postData(encoder);
      if (bRC)
      {
        String sResponse = connect.getResponse();
        bRC = m_util.dumpFilterResponse(sResponse, true, ftErrors.tempTableCreated);
        if (bRC)
        {
          String sTempTableName = null;
          ftStatusCode ft = PopUtil.lookForStatusStruct(sResponse, ftErrors.tempTableCreated);
          if (ft != null)
          {
            Hashtable ht = ft.getParamHash();
            if (ht != null)
            {
              sTempTableName = (String) ht.get("tablename");
            }
          }
          if (ftUtil.goodString(sTempTableName))
          {
            sbTableNameReturn.append(sTempTableName);
          } else
          {
            m_util.error("unable to retrieve temporary table name from server");
            bRC = false;
          }
        }
      } else
      {
        m_util.error("Network connection terminated.");
      }
    } else
    {
      m_util.msg("Could not connect to mirror target server.", PopUtil.MESSAGETYPEERROR);
    }
    return bRC;
  }

  public boolean setURL(String sURL)
  {
    try
    {
      URL u = new URL(sURL);
      int nPort = u.getPort();
      if (nPort != -1)
        setPort(nPort);
      m_sTargetMachine = u.getHost();
      m_sURLParams = u.getFile();
      String sProtocol = u.getProtocol().toLowerCase();
      if ("https".equals(sProtocol))
        setSecureProtocol(true);
    } catch (Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Passing null returns row encoding to reading upload files from m_sFileDirectory.
   */
  public void setFileDataHash(Hashtable ht)
  {
    m_htFileData = ht;
  }

}
