package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IMIMENotifier;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.Https.HttpsUtil;

import com.fatwire.cs.core.http.Get;
import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.Request;
import com.fatwire.cs.core.http.RequestState;
import com.fatwire.cs.core.http.Response;
import com.fatwire.cs.core.http.util.CookieHelper;
import com.fatwire.security.common.SecurityLogin;
import com.fatwire.security.util.CSRFUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormPoster {

    /**
     * Read once when the class loads. Only the exact text "true" (the default when the property is
     * absent) selects the HttpAccess adapter; any other value selects the native PostConnection
     * path. The two paths keep separate parameter stores, so the mode cannot change for requests
     * already being built.
     */
    private static final boolean _USE_HTTPCLIENT = System.getProperty("httpclient", "true").equals(Boolean.TRUE.toString());

	final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	public final static int ERRORSUCCESS = 0;

	public final static int ERRORNOCONSERVER = -1;

	public final static int ERRORNETDISCONNECT = -2;

	public final static int ERRORNOURLPARAM = -3;

	public final static int ERRORTIMEOUT = -4;

	public final static int ERRORBADRESPONSE = -5;

	public final static int ERRORNOTAUTHENTICATED = -6;

	public final static int ERROROUTOFMEMORY = -7;

	public final static int ERRORGENERAL = -8;

	public final static int ERRORFILEIO = -9;

	public final static int ERRORILLEGALDATAFORACTION = -10;

	// Following are public here simply as an aid to argument selection.
	public final static int HTTPVERSION10 = 1;

	public final static int HTTPVERSION11 = 2;

	// Following will be used as values when a command is set.
	public final static String Post = "POST";

	public final static String Get = "GET";

	public final static String Connect = "CONNECT";

	public final static String Delete = "DELETE";

	public final static String Head = "HEAD";

	public final static String Options = "OPTIONS";

	public final static String Put = "PUT";

	public final static String Trace = "TRACE";

	public final static int HTTPRESPONSEOK = 200;

	public final static int HTTPRESPONSENOTOK = 400;

	public final static int HTTPRESPONSENOPAGEFOUND = 404;

	public final static int HTTPRESPONSETIMEOUT = 500;

	public final static int HTTPRESPONSENOSERVICE = 504;

	public final static String HTTP_ACCEPT_LANGUAGE = "HTTP_ACCEPT_LANGUAGE";

	public final static String HTTP_REFERER = "HTTP_REFERER";

	public final static String REMOTE_HOST = "REMOTE_HOST";

	public final static String REMOTE_ADDR = "REMOTE_ADDR";

	public final static String HTTP_CONNECTION = "HTTP_CONNECTION";

	public final static String PATH_INFO = "PATH_INFO";

	public final static String HTTP_USER_AGENT = "USER_AGENT";

	public final static String HTTP_ACCEPT_MIME_TYPES = "HTTP_ACCEPT_MIME_TYPES";

	public final static String HTTP_ACCEPT_CHARSET = "HTTP_ACCEPT_CHARSET";

    public final static String X_CSRF_TOKEN = "X-CSRF-Token";

	public final static String HTTP_SET_COOKIE = "SET-COOKIE";

	public final static String HTTP_CONTENT_TYPE_CHARSET = "charset=";

	public final static String HTTP_CONTENT_TYPE = "Content-Type";

	public final static String HTTP_CONTENT_LENGTH = "Content-length";

	public final static String HTTP_EXPIRES = "Expires";

	public final static String HTTP_LAST_MODIFIED = "Last-Modified";

	public final static String HTTP_POST_FORMMULTIPART = "multipart/form-data";

	public final static String HTTP_POST_FORMURLENCODED = "application/x-www-form-urlencoded";

	// The MIME encoder object will manage the various parameters in a common
	// style regardless of type (text or file). Call this object to set the
	// desired parameters and then let it encode them.
	/** The encoder. */
	private MIMEEncoder m_encoder;

	/** The m_s server. */
	private String m_sServer = null;

	/** The m_s action. */
	private String m_sAction = null;

	/** The m_s URL params. */
	private String m_sURLParams = null;

	/** The m_s proxy server. */
	private String m_sProxyServer = null;

	/** The m_n proxy port. */
	private int m_nProxyPort = 80;

	/** The m_s proxy user. */
	private String m_sProxyUser = null;

	/** The m_s proxy password. */
	private String m_sProxyPassword = null;

	/** The m_n last error. */
	protected int m_nLastError = ERRORSUCCESS;

	/** The m_outfile. */
	private String m_outfile = null;

	/** The m_logfile. */
	private LogFile m_logfile = null;

	/** The w response. */
	private String wResponse = "";

	/** The b dump. */
	private boolean bDump = false;

	/** The m_n timeout. */
	private int m_nTimeout = 0;

	/** The m_b secure protocol. */
	private boolean m_bSecureProtocol = false;

	/** The m_n port. */
	private int m_nPort = 80;

	/** The m_n HTTP version. */
	private int m_nHTTPVersion = HTTPVERSION10;

	/** The cookie header prefix searched for in responses. */
	private static String m_sCookieHTTPHeader = "Set-Cookie:";

	/** The m_s expected entity. */
	private String m_sExpectedEntity = null;

	/** The m_s expected issuer. */
	private String m_sExpectedIssuer = null;

	/** The m_by raw response. */
	private byte[] m_byRawResponse = null;

	/** The m_ht authenticated. */
	private Hashtable m_htAuthenticated = null;

	/** The m_s output file directory. */
	private String m_sOutputFileDirectory = null;

	/** The m_s output file spec. */
	private String m_sOutputFileSpec = null;

	/** The m_output stream. */
	private OutputStream m_OutputStream = null;

	/** The m_ MIME notifier. */
	private IMIMENotifier m_MIMENotifier = null;

	/** The m_by user body data. */
	protected byte[] m_byUserBodyData = null;

	/** The m_by user body stream. */
	protected Object m_byUserBodyStream = null;

	/** The m_by user content length. */
	protected int m_byUserContentLength;

	/** The m_ cookies. */
	protected CookieWrapper[] m_Cookies = null;

	/** The m_vl header info. */
	protected FTValList m_vlHeaderInfo = null;

	/** The m_sb user text params. */
	protected StringBuffer m_sbUserTextParams = null;

	/** The m_b file data added. */
	protected boolean m_bFileDataAdded = false;

	/** The m_s response encoding. */
	private String m_sResponseEncoding = null;

    /** The CSRF token value sent with requests. */
    private String X_CSRF_TOKEN_VALUE = null;

    private boolean panicOnProblem = true;



	/**
	 * instantiates a MIME encoder and the authentication hashtable.
	 */

	public FormPoster() {
		init();
	} // Object Constructor

    public FormPoster(boolean panicOnProblem) {
        this();
        this.panicOnProblem = panicOnProblem;
    }
	/**
	 * Get the MIME encoder and create the authentication hashtable upon construction.
	 * 
	 */
	protected void init() {
		m_encoder = new MIMEEncoder();
		m_htAuthenticated = new Hashtable();
		m_sbUserTextParams = new StringBuffer();
	} // init()

	/**
	 * If any cookies had been set (or found) create a servlet version of this array.
	 * 
	 * @return the array of cookies
	 */
	public Cookie[] getServletCookies() {
		Cookie[] cRC = null;
		if (m_Cookies != null) {
			cRC = new Cookie[m_Cookies.length];
			for (int ni = 0; ni < m_Cookies.length; ni++) {
				cRC[ni] = m_Cookies[ni].getCookie();
			}
		}
		return (cRC);
	} // getServletCookies()

	/**
	 * The collection of cookies as a field value list.
	 * 
	 * @return the cookie field value list
	 */
	public FTValList getCookies() {
		FTValList vlRC = null;
		// An empty cookie array returns null, not an empty list.
		if (m_Cookies != null && m_Cookies.length > 0) {
			vlRC = new FTValList();
			for (int ni = 0; ni < m_Cookies.length; ni++) {
				vlRC.setValString(m_Cookies[ni].getName(), m_Cookies[ni].getValue());
			}
		}
		return (vlRC);
	} // getCookies()

	/**
	 * Assign "local" cookies.
	 * 
	 * @param c
	 *            the array of cookies.
	 */
	public void setCookies(Cookie[] c) {
		if (c != null) {
			// Each cookie is wrapped; null clears the stored cookies.
			m_Cookies = new CookieWrapper[c.length];
			for (int ni = 0; ni < c.length; ni++) {
				m_Cookies[ni] = new CookieWrapper(c[ni]);
			}
		} else {
			m_Cookies = null;
		}
	} // setCookies(Cookie[])

	/**
	 * A map object containing cookies to store as an array of cookie objects.
	 * 
	 * @param cookiesMap
	 *            map of cookies keyed by name
	 */
	public void setCookies(Map cookiesMap) {

		if (cookiesMap != null) {
			Iterator it;
			Map.Entry e;
			String sKey;
			int nSize;
			String sValue;
			int ni = 0;
			nSize = cookiesMap.size();
			m_Cookies = new CookieWrapper[nSize];
			it = cookiesMap.entrySet().iterator();
			while (it.hasNext()) {
				e = (Map.Entry) it.next();
				// Keys must be Strings; values are stored through toString().
				sKey = (String) e.getKey();
				sValue = e.getValue().toString();
				m_Cookies[ni++] = new CookieWrapper(sKey, sValue);
			}
		} else {
			m_Cookies = null;
		}
	} // setCookies(Map)

	/**
	 * Sets header values to send with the request as a field value list (FTValList). Known keys are mapped to their
	 * HTTP header names.
	 * 
	 * @param vlHeaderInfo
	 *            list of header values
	 */
	public void setHeaderInformation(FTValList vlHeaderInfo) {
		m_vlHeaderInfo = vlHeaderInfo;
	} // setHeaderInformation(FTValList)

	/**
	 * This is just like the addFile mechanism only this pushes through binary data as a body page with a posted file
	 * entry. This could be used to post for instance a "spreadsheet like" byte array as if it were a file in the list
	 * posted.
	 * 
	 * @param data
	 *            the binary data to post in the body part of the form post
	 */
	public void setBodyData(byte[] data) {
		// Body data and body streams are sent only by the native path.
		m_byUserBodyData = data;
	} // setBodyData(byte[])

	/**
	 * This uses the above mechanism without copying into memory only worry here is the fact that to do a stream you
	 * must know its length.
	 * 
	 * @param is
	 *            a stream that contains data to be part of the form post
	 * @param length
	 *            the length of the input stream content
	 */
	public void setBodyStream(Object is, int length) {
		m_byUserBodyStream = is;
		m_byUserContentLength = length;
	} // setBodyStream(InputStream,int)

	/**
	 * This is to be called when a form poster is reused during a session. It is cumulative.
	 */
	public void reset() {
		// Per-request data is cleared, but the URL (with any appended GET parameters), action,
		// cookies, proxy, timeout, certificate cache and last response are kept. The fresh encoder
		// also drops any character encoding set earlier.
		m_encoder = new MIMEEncoder();
		m_sResponseEncoding = null;
		m_sExpectedIssuer = null;
		m_sExpectedEntity = null;
		m_sOutputFileDirectory = null;
		m_OutputStream = null;
		m_vlHeaderInfo = null;
		m_byUserBodyData = null;
		m_byUserBodyStream = null;
		m_sbUserTextParams = new StringBuffer();
		m_bFileDataAdded = false;
		_multiPartData.clear();
		_textParameters.clear();
	} // reset()

	/**
	 * Commonly used mechanism as a first layer to execution in many cases it is easiest to have the Form Poster handle
	 * the login to the server. Theoretically only the initial login requires more than one extra line of code (for user
	 * and password placement). After that everything is a single line of code.
	 * 
	 * @param login
	 *            true to login false to logout
	 * @param status
	 *            ftStatusCode object to store the status result of this operation in.
	 * @param user
	 *            name of system user performing the action
	 * @param pass
	 *            the password
	 */
	public void login(boolean login, ftStatusCode status, String user, String pass) {
		String oldAction = m_sAction;
        String oldUrl = _url;
		if (login) {
	        String[] tokens = _url.split("/");
	        String baseUrl = tokens[0] + "//" + tokens[2] + "/" + tokens[3] + "/cssl";
	        _url = baseUrl;
	        try {
                // The secure login result is sent as ordinary text parameters of the POST that
                // follows. If it throws, status gets -300 and nothing is posted.
                Map<String, Object> secureParms = new SecurityLogin().secureLogin(
                        baseUrl, "cse.public_key.pem", user.toCharArray(), pass.toCharArray(), false, false);
                for (Map.Entry<String, Object> entry : secureParms.entrySet()) {
                    addTextValue(entry.getKey(), (String) entry.getValue());
                }
	        } catch (Exception ioe) {
	            _url = oldUrl;
	            if (status != null) {
	                status.setResult(false);
	                status.setError(-300);
	                status.setReason("" + ioe);
	            }
	            return;
	        }
		} else {
			addTextValue("ftcmd", "logout");
			addTextValue("killsession", "true");
		}

		String response;

		// Assume failure until a response is checked
		if (status != null) {
			status.setResult(false);
		}

		// Login and logout always POST, whatever action was set. The action and URL are put back
		// right after the call.
		m_sAction = "POST";
		post();
		m_sAction = oldAction;
        _url = oldUrl;
		try {
			// Now check the output
			if (Utilities.goodString(response = wResponse)) {
				if (status != null) {
					status.setFromData(response);
				}
				if (login) {
					// Only a login replaces the stored cookies, with those found in this response.
					// If none are found, m_Cookies is left null.
					buildCookieArray();
				}
			} else {
				if (status != null) {
					status.setResult(false);
					status.setError(ftErrors.errNoConnServer);
					status.setReason(getLastErrorText());
				}
			}
		} catch (Exception ex) {
			// something went wrong
		}
	} // login(boolean,ftStatusCode,String,String)

	/**
	 * Set the debug level for the Form Poster.
	 * 
	 * @param dumpOutput
	 *            true to dump command to debug file
	 */
	public void setDump(boolean dumpOutput) {
		bDump = dumpOutput;
	} // setDump(boolean)

	/**
	 * In this case since we do not have the option to, for instance, write a file to the connection file system we
	 * assume that if there is output it should go to a file.
	 * 
	 * @param sDir
	 *            where to dump the response output stream data
	 */
	public void setOutputDirectory(String sDir) {
		m_sOutputFileDirectory = sDir;
		m_OutputStream = null;
	} // setOutputDirectory(String)

	/**
	 * An alternative to setting an output directory in which a file is produced with all the content found is to set an
	 * object to which to send this.
	 * 
	 * @param os
	 *            the stream object used to display the response
	 */
	public void setOutputStream(OutputStream os) {
		m_OutputStream = os;
		m_sOutputFileDirectory = null;
	} // setOutputStream(OutputStream)

	/**
	 * Character encodings used for textual posts.
	 * 
	 * @param sEncoding
	 *            character encoding type
	 */
	public void setCharacterEncoding(String sEncoding) {
		// The encoding lives in the current encoder only, so reset() discards it, and the
		// httpclient path never reads it.
		m_encoder.setCharacterEncoding(sEncoding);
	} // setCharacterEncoding(String)

	/**
	 * If the output was going to a file the spec is kept here. It can be retrieved for closing steps.
	 * 
	 * @return the file specification that was used to store data
	 */
	public String getOutputFileSpec() {
		return (m_sOutputFileSpec);
	} // getOutputFileSpec()

	/**
	 * The textual response, if any, from the server.
	 * 
	 * @return the response
	 */
	public String getResponse() {
		return (wResponse);
	} // getResponse()

	/**
	 * The byte array version of the response received from the server.
	 * 
	 * @return the raw response
	 */
	public byte[] getRawResponse() {
		return (m_byRawResponse);
	} // getRawResponse()

	/**
	 * Return the reported encoding of the response. This null if not found.
	 * 
	 * @return the response encoding
	 */
	public final String getResponseEncoding() {
		return (m_sResponseEncoding);
	} // getResponseEncoding()

	/**
	 * Find the body (MIME) part of the response and return it as a byte array (which may be null).
	 * 
	 * @param bRemoveStatus
	 *            true to remove the FT status string at the end if present
	 * 
	 * @return the byte [ ]
	 */
	public byte[] cleanRawResponse(boolean bRemoveStatus) {
		boolean bHaveResponse = false;
		byte[] byRC = null;
		if (m_byRawResponse != null) {
			String s, s1, p, p1;
			byte[] bys1, byp1;
			int i;
			p = "Content-Type:";
			p1 = p.toLowerCase();
			byp1 = p1.getBytes();
			s = ftUtil.safeString(getResponse());
			s1 = s.toLowerCase();
			bys1 = s1.getBytes();
			i = ftUtil.indexOf(byp1, byp1.length, bys1, bys1.length, 0, true);
			if (i >= 0) {
				// Offsets come from a lower-cased text copy of the response but are applied to
				// m_byRawResponse. They line up only while both hold the same bytes at the same
				// positions.
				int nStartIndex = i + byp1.length, nEndIndex = m_byRawResponse.length;
				byte[] bycrlfcrlf = "\r\n\r\n".getBytes();
				nStartIndex = ftUtil.indexOf(bycrlfcrlf, bycrlfcrlf.length, bys1, bys1.length, nStartIndex, false);
				if (nStartIndex >= 0) {
					nStartIndex += bycrlfcrlf.length;
					if (bRemoveStatus) {
						String sTemp = "\r\n<!--FTCS";
						sTemp = sTemp.toLowerCase();
						byte[] byTemp = sTemp.getBytes();
						nEndIndex = ftUtil.lastIndexOf(byTemp, byTemp.length, bys1, bys1.length);
					}
					// An end index of zero or less, including no status marker when bRemoveStatus
					// is true, counts as no body and sets ERRORBADRESPONSE.
					if (nEndIndex > 0) {
						bHaveResponse = true;
						// When the body is empty the method still counts as a success, but returns
						// null.
						if (nStartIndex < nEndIndex) {
							int nBytesToCopy = nEndIndex - nStartIndex;
							byRC = new byte[nBytesToCopy];
							System.arraycopy(m_byRawResponse, nStartIndex, byRC, 0, nBytesToCopy);
						}
					}
				}
			}
		}
		// Any failure overwrites the last error. After that, getHTTPStatusCode returns -1 and
		// getHTTPStatusText returns null, because both require ERRORSUCCESS.
		if (!bHaveResponse) {
			m_nLastError = ERRORBADRESPONSE;
		}
		return (byRC);
	} // cleanRawResponse(boolean)

	/**
	 * Find the body (MIME) part of the response and return it as a byte array (which may be null).
	 * 
	 * @return the byte [ ]
	 */
	public byte[] cleanRawResponse() {
		return (cleanRawResponse(false));
	} // cleanRawResponse()

	/**
	 * Explanation and debugging aid.
	 * 
	 * @return the last error
	 */
	public int getLastError() {
		return (m_nLastError);
	} // getLastError()

	/**
	 * You can assess the last failure here.
	 * 
	 * @return the last error text
	 */
	public String getLastErrorText() {
		String sRC;
		switch (m_nLastError) {
		case ERRORSUCCESS:
			sRC = "";
			break;
		case ERRORNOCONSERVER:
			sRC = "Cannot connect to server";
			break;
		case ERRORNETDISCONNECT:
			sRC = "Network connection disconnected";
			break;
		case ERRORNOURLPARAM:
			sRC = "No URL parameters specified";
			break;
		case ERRORTIMEOUT:
			sRC = "Network connection timed out";
			break;
		case ERROROUTOFMEMORY:
			sRC = "Out of memory";
			break;
		case ERRORNOTAUTHENTICATED:
			sRC = "Host not authenticated";
			break;
		case ERRORFILEIO:
			sRC = "File I/O error";
			break;
		case ERRORILLEGALDATAFORACTION:
			sRC = "Illegal data type for action";
			break;
		case ERRORBADRESPONSE:
			sRC = "Invalid response";
			break;
		default:
			// ERRORGENERAL has no text of its own and falls here.
			sRC = "Unknown error";
		}
		return (sRC);
	} // getLastErrorText()

	/**
	 * You can assess the last CS status result here.
	 * 
	 * @return the last error str
	 */
	public String getLastErrorStr() {
		ftStatusCode code = new ftStatusCode();
		code.setFromData(wResponse);
		return (code.getString());
	} // getLastErrorStr()

	/**
	 * If the HTTP/version pair is found at the start of the status line this code will be fetched. The user must
	 * determine the code and take action.
	 * 
	 * @param nCount
	 *            occurrence of token
	 * 
	 * @return the token from status record nth time occurring
	 */
	protected String getStatusRecordToken(int nCount) {
		String sRC = null;
		String sDelimiters = " \r\n", sTemp;
		StringTokenizer tok;
		try {
			tok = new StringTokenizer(wResponse, sDelimiters);
			sTemp = tok.nextToken();
			// A first token shorter than five characters throws here; the catch turns that into
			// null.
			sTemp = sTemp.substring(0, 5);
			if (sTemp.equalsIgnoreCase("http/")) {
				// Token 1 comes back as just "HTTP/", since it was cut to five characters. Token 2
				// is the status code. From token 3 on, only CR and LF delimit, so the rest of the
				// line is kept. For "HTTP/1.1 404 Not Found\r\n", token 2 is "404" and token 3 is
				// " Not Found" with its leading space.
				for (int ni = 1; ni < nCount; ni++) {
					if (ni == 2) {
						sDelimiters = "\r\n";
					}
					sTemp = tok.nextToken(sDelimiters);
				}
				sRC = sTemp;
			}
		} catch (Exception e) {
		}
		return (sRC);
	} // getStatusRecordToken(int)

	/**
	 * A valid HTTP status line will be a standard HTTP response code.
	 * 
	 * @return the integer result code
	 */
	public int getHTTPStatusCode() {
		String sCode;
		int nRC = -1;
		if (m_nLastError == ERRORSUCCESS) {
			try {
				sCode = getStatusRecordToken(2);
				nRC = Integer.parseInt(sCode);
			} catch (Exception e) {
			}
		}
		return (nRC);
	} // getHTTPStatusCode()

	/**
	 * A textual human readable interpretation of the error.
	 * 
	 * @return the HTTP status text
	 */
	public String getHTTPStatusText() {
		String sRC = null;
		if (m_nLastError == ERRORSUCCESS) {
			try {
				sRC = getStatusRecordToken(3);
			} catch (Exception e) {
			}
		}
		return (sRC);
	} // getHTTPStatusText()

	/**
	 * The log file to which error conditions are written defaults to no logging.
	 * 
	 * @param logFile
	 *            the log file
	 */
	public void setLog(LogFile logFile) {
		m_logfile = logFile;
	} // setLog(LogFile)

	/**
	 * The debug output file pathname. Defaults to no logging.
	 * 
	 * @param logdir
	 *            the logdir
	 */
	public void setLog(String logdir) {
		m_outfile = logdir;
		// For example, "/tmp" becomes "/tmp/wwwresponse.log".
		if (!m_outfile.endsWith(File.separator)) {
			m_outfile += File.separatorChar;
		}
		m_outfile += "wwwresponse.log";
	} // setLog(String)

	/**
	 * You must explicitly set the action; there are only two standard values for the moment: GET and POST.
	 * 
	 * @param sAction
	 *            the string used as the FORM action
	 * 
	 * @exception Exception
	 *                constructor can throw an exception
	 */
	public void setAction(String sAction) throws Exception {
		// The check is case-insensitive, and only GET and POST are accepted. The other command
		// constants are rejected here.
		sAction = sAction.toUpperCase();
		if (Post.equals(sAction) || Get.equals(sAction)) {
			m_sAction = sAction;
		} else {
			throw new Exception("URL exception ");
		}
	} // setAction(String)

	/**
	 * Read stream.
	 * 
	 * @param is
	 *            the is
	 * 
	 * @return the byte [ ]
	 * 
	 * @throws IOException
	 */
	protected byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baStream = new ByteArrayOutputStream();
		int nBytesRead;
		byte[] data = new byte[1024];
		// Reads to end of stream into memory; the stream is not closed here.
		while ((nBytesRead = is.read(data)) != -1) {
			baStream.write(data, 0, nBytesRead);
		}
		return (baStream.toByteArray());
	} // readStream(InputStream)

	/**
	 * This is used to stream a WWW resource into a post. You may want to collect remote artifacts and then pass them to
	 * a WWW based data sink that posts form data. The file part of the URL is passed along as if it was a filename.
	 * 
	 * @param sParamName
	 *            form field name to use this value as
	 * @param sURL
	 *            qualified URL for this "file"
	 * 
	 * @return true if added, false if invalid
	 */
	public boolean addURL(String sParamName, String sURL) {
		URL url;
		InputStream urlStream;
		String sValue;
		boolean bRC = false;
		byte[] data;
		try {
			url = new URL(sURL);
			sValue = url.getFile();
			urlStream = url.openStream();
			try {
				data = readStream(urlStream);
			} finally {
				urlStream.close();
			}
            if (_USE_HTTPCLIENT) {
                _multiPartData.add(new Post.MultipartData(sParamName, sValue, data, null, null));
                bRC = true;
            } else {
                bRC = m_encoder.addFile(sParamName, sValue, data);            
            }

			if (bRC) {
				// Once set, this flag makes the native path refuse GET until reset().
				m_bFileDataAdded = true;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return (bRC);
	} // addURL(String,String)

	/**
	 * An overload for when you want to specify a filename but no content type.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sFileName
	 *            form field file name
	 * @param byData
	 *            byte array representing contents of a file
	 * 
	 * @return true if added, false if invalid
	 */
	public boolean addFileData(String sParamName, String sFileName, byte[] byData) {
		boolean bRC = false;
		if (byData != null) {
            if (_USE_HTTPCLIENT) {
                _multiPartData.add(new Post.MultipartData(sParamName, sFileName, byData, null, null));
                bRC = true;
            } else 
			    bRC = m_encoder.addFile(sParamName, sFileName, byData);
			if (bRC) {
				m_bFileDataAdded = true;
			}
		}
		return (bRC);
	} // addFileData(String,String,byte[])

	/**
	 * An overload for when you want to specify a filename and a content type.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sFileName
	 *            form field file name
	 * @param byData
	 *            byte array representing contents of a file
	 * @param sMIMEType
	 *            MIME type for this file
	 * 
	 * @return true if added, false if invalid
	 */
	public boolean addFileData(String sParamName, String sFileName, byte[] byData, String sMIMEType) {
		boolean bRC = false;
		if (byData != null) {
            if (_USE_HTTPCLIENT) {
                _multiPartData.add(new Post.MultipartData(sParamName, sFileName, byData, sMIMEType, null));
                bRC = true;
            } else
			    bRC = m_encoder.addFile(sParamName, sFileName, byData, sMIMEType);
			if (bRC) {
				m_bFileDataAdded = true;
			}
		}
		return (bRC);
	} // addFileData(String,String,byte[],String)

	/**
	 * Form data file entry added as an input stream.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sFileName
	 *            form field file name
	 * @param is
	 *            content data stream
	 * @param sMIMEType
	 *            MIME type for this file
	 * 
	 * @return true if added, false if invalid
	 */
	public boolean addFileData(String sParamName, String sFileName, InputStream is, String sMIMEType) {
		boolean bRC = false;
		byte[] data;
		try {
			if (is != null) {
				data = readStream(is);
                if (_USE_HTTPCLIENT) {
                    _multiPartData.add(new Post.MultipartData(sParamName, sFileName, data, sMIMEType, null));
                    bRC = true;
                } else             
                    bRC = m_encoder.addFile(sParamName, sFileName, data, sMIMEType);
				if (bRC) {
					m_bFileDataAdded = true;
				}
			}
		} catch (Exception e) {
		}
		return (bRC);
	} // addFileData(String,String,InputStream,String)

	/**
	 * An overload for when you want to specify a filename but no content type; has stream.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sFileName
	 *            form field file name
	 * @param is
	 *            content data stream
	 * 
	 * @return true if added, false if invalid
	 */
	public boolean addFileData(String sParamName, String sFileName, InputStream is) {
		return (addFileData(sParamName, sFileName, is, null));
	} // addFileData(String,String,InputStream)

	/**
	 * Adds a file parameter to the list of data to be sent.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sValue
	 *            value associated with field name (this could be set to non-null if you wish to act like a previously
	 *            established cookie value
	 * @param sFileName
	 *            name of the file to be added to the list
	 * 
	 * @return true if added false otherwise
	 */
	public boolean addFile(String sParamName, String sValue, String sFileName) {
		boolean bRC = false;

        if (_USE_HTTPCLIENT) {
            _multiPartData.add(new Post.MultipartData(sParamName, sValue, sFileName, null, null));
            bRC = true;
        } else 
		    bRC = m_encoder.addFile(sParamName, sValue, ftUtil.osSafeSpec(sFileName));
		
		if (bRC) {
			m_bFileDataAdded = true;
		}
		return (bRC);
	} // addFile(String,String,String)

	/**
	 * Adds a file parameter to the list of data to be sent.
	 * 
	 * @param sParamName
	 *            the s param name
	 * @param sValue
	 *            value associated with field name (this could be set to non-null if you wish to act like a previously
	 *            established cookie value
	 * @param sFileName
	 *            name of the file to be added to the list
	 * @param sMIMEType
	 *            MIME type for the file
	 * 
	 * @return true if added false otherwise
	 */
	public boolean addFile(String sParamName, String sValue, String sFileName, String sMIMEType) {
		boolean bRC = false;
		
        if (_USE_HTTPCLIENT) {
            _multiPartData.add(new Post.MultipartData(sParamName, sValue, sFileName, sMIMEType, null));
            bRC = true;
        } else 
		    bRC = m_encoder.addFile(sParamName, sValue, sFileName, sMIMEType);
		
		if (bRC) {
			m_bFileDataAdded = true;
		}
		return (bRC);
	} // addFile(String,String,String,String)

	/**
	 * Adds a field to be identified in the transaction header along with an associated textual value for that field.
	 * 
	 * @param sParamName
	 *            form field name
	 * @param sValue
	 *            value for the field
	 * 
	 * @return boolean success
	 */
	public boolean addTextValue(String sParamName, String sValue) {
		boolean bRC;
        // The pair goes to the store for the active mode and is always added to m_sbUserTextParams
        // too, which GET requests use in both modes. In httpclient mode a repeated name replaces
        // the earlier value in the map, but both copies stay in the query string.
        if (_USE_HTTPCLIENT) {
            _textParameters.put(sParamName, sValue);
        } else
		    m_encoder.addParam(sParamName, sValue);
		if (ftUtil.goodString(sParamName)) {
			if (m_sbUserTextParams.length() > 0) {
				m_sbUserTextParams.append('&');
			}
			// The one-argument URLEncoder.encode uses the platform default charset.
			m_sbUserTextParams.append(URLEncoder.encode(sParamName));
			m_sbUserTextParams.append('=');
			m_sbUserTextParams.append(URLEncoder.encode(sValue));
			bRC = true;
		} else {
			bRC = false;
		}
		return (bRC);
	} // addTextValue(String,String)

	/**
	 * Encodes each name and value of the query string before setting the URL; the values themselves are not checked.
	 * 
	 * @param sURL
	 *            the s URL to encode
	 * 
	 * @return true, if successful
	 */
	public boolean setEncodeURL(String sURL) {
		FStringBuffer bf;
		Vector vArgs;
		String sArg, sName, sValue;
		int nIdx, nSize, ni;
		boolean bHaveOne;
		// Arguments without '=' are dropped. Values are expected unencoded: "a%20b" is sent as
		// "a%2520b".
		int indexOfQ = sURL.indexOf('?');
		if (indexOfQ > -1) {
			//- Strictly taking URL that has a query string in it and performing URLEncoder on each parameter
			bf = new FStringBuffer(sURL.substring(0, indexOfQ));
			bf.append('?');
			vArgs = ftUtil.arguments(sURL.substring(indexOfQ + 1), "&");
			bHaveOne = false;
			nSize = vArgs.size();
			for (ni = 0; ni < nSize; ni++) {
				sArg = (String) vArgs.elementAt(ni);
				if (sArg != null) {
					nIdx = sArg.indexOf('=');
					if (nIdx != -1) {
						try {
							sName = sArg.substring(0, nIdx);
							sValue = sArg.substring(nIdx + 1);
							if (bHaveOne) {
								bf.append("&");
							}
							bf.append(URLEncoder.encode(sName));
							bf.append("=");
							bf.append(URLEncoder.encode(sValue));
							bHaveOne = true;
						} catch (Exception e) {
						}
					}
				}
			}
			sURL = bf.toString();
		}
		return (setURL(sURL));
	} // setEncodeURL(String)

	/**
	 * Set the fully qualified server name, optional port and path to resource.
	 * 
	 * @param sURL
	 *            the s URL
	 * 
	 * @return true, if successful
	 */
	public boolean setURL(String sURL) {
		try {
			// _url changes before parsing. If the URL is malformed, _url holds the new text while
			// the server, path and port keep their earlier values, and false is returned.
			_url = sURL; 
            URL u = new URL(sURL);
			m_sServer = u.getHost();
			m_sURLParams = u.getFile();
			String sProtocol = u.getProtocol().toLowerCase();
			if ("https".equals(sProtocol)) {
				setSecureProtocol(true);
			}
			int nPort = u.getPort();
			if (nPort != -1) {
				m_nPort = nPort;
			}
			return (true);
		} catch (Exception e) {
			return (false);
		}
	} // setURL(String)

	/**
	 * If your connection goes through a server we make a slight but important distinction between the inside facing and
	 * outside facing HTTP servers. The target server is identified with SERVER while the proxying server, if any, is
	 * identified with PROXYSERVER. We have found that while PROXYUSER and PROXYPASSWORD are optional you could assign a
	 * value to these system variables if necessary.
	 * 
	 * @param sHost
	 *            the host name for the proxy services
	 */
	public void setProxy(String sHost) {
		m_sProxyServer = sHost;
	} // setProxy(String)

	/**
	 * The port to use for the proxy services.
	 * 
	 * @param nPort
	 *            proxy port number
	 */
	public void setProxyPort(int nPort) {
		m_nProxyPort = nPort;
	} // setProxyPort(int)

	/**
   	 * The valid user name for the proxy services. This may be required depending on your configuration.
	 * 
	 * @param u
	 *            proxy user name
	 */
	public void setProxyUser(String u) {
		m_sProxyUser = u;
	} // setProxyUser(String)

	/**
	 * The valid password for the proxy services. This may be required depending on your configuration.
	 * 
	 * @param p
	 *            proxy password
	 */
	public void setProxyPassword(String p) {
		m_sProxyPassword = p;
	} // setProxyPassword(String)

	/**
	 * The Proxy-Authorization header value (Basic) for the proxy user and password, or null without a proxy or proxy
	 * user. Null too for a secure connection: it tunnels through the proxy, and the header would reach the target.
	 * 
	 * @return the header value, or null when none is sent
	 */
	private String getProxyAuthorization() {
		if (m_sProxyServer == null || m_sProxyUser == null || m_bSecureProtocol) {
			return null;
		}
		String sCredentials = m_sProxyUser + ":" + (m_sProxyPassword == null ? "" : m_sProxyPassword);
		return "Basic " + Base64.getEncoder().encodeToString(sCredentials.getBytes(StandardCharsets.UTF_8));
	} // getProxyAuthorization()

	/**
	 * Set the timeout for socket writes, lookups, and connects; in milliseconds. The default is zero (never).
	 * 
	 * @param milliseconds
	 *            milliseconds to wait before timing result
	 */
	public void setTimeout(int milliseconds) {
		// Used only by the native path.
		m_nTimeout = milliseconds;
	} // setTimeout(int)

	/**
	 * Should the connection be secure (https).
	 * 
	 * @param bSecure
	 *            true for a secure connection, otherwise false (the default)
	 */
	public void setSecureProtocol(boolean bSecure) {
		// This resets the port, so setPort must come after it to take effect.
		m_bSecureProtocol = bSecure;
		if (bSecure) {
			m_nPort = 443;
		} else {
			m_nPort = 80;
		}
	} // setSecureProtocol(boolean)

	/**
	 * TCP port to connect on. We default to 80 (or 443 when using secure protocol).
	 * 
	 * @param nPort
	 *            connection port number
	 */
	public void setPort(int nPort) {
		m_nPort = nPort;
	} // setPort(int)

	/**
	 * Set the version to be used HTTP/1.* obviously; importantly the default is HTTP/1.0.
	 * 
	 * @param nVersion
	 *            HTTP version number
	 * 
	 * @exception Exception
	 *                exception thrown for improper HTTP version
	 */
	public void setHTTPVersion(int nVersion) throws Exception {
		// Only HTTPVERSION10 or HTTPVERSION11 are accepted, and only the native path uses the
		// version.
		switch (nVersion) {
		case HTTPVERSION10:
		case HTTPVERSION11:
			m_nHTTPVersion = nVersion;
			break;
		default:
			throw new Exception("URL exception ");
		}
	} // setHTTPVersion(int)

    private static class HttpClientAdapter {
        private static final Map _headerNames = new HashMap();
        private static final Log _generic_logger_status = LogFactory.getLog("com.fatwire.logging.cs");
        static {
            _headerNames.put("HTTP_CONNECTION", "Connection");
            _headerNames.put("HTTP_REFERER", "Referer");
            _headerNames.put("HTTP_ACCEPT_MIME_TYPES", "Accept");
            _headerNames.put("HTTP_ACCEPT_CHARSET", "Accept-Charset");
            _headerNames.put("USER_AGENT", "User-Agent");
        }
        public void execute(FormPoster fp) {
            // Only the server, port, scheme and proxy host/port feed the connection here, and the
            // proxy credentials go as a request header. The timeout, HTTP version, user body data,
            // certificate check and CSRF header are used only by the native path.
            HostConfig hc = new HostConfig(fp.m_sServer, fp.m_nPort, fp.m_bSecureProtocol ? "https" : "http", fp.m_sProxyServer, fp.m_nProxyPort);
            HttpAccess access = new HttpAccess(hc);
            _setState(fp, access);
            Request req = _getRequest(fp);
            if (null != fp.getProxyAuthorization())
                req.setHeader("Proxy-Authorization", fp.getProxyAuthorization());
            Response res = null;
            boolean needsNotify = false;
            try {
                res = access.execute(req);
                fp.m_sResponseEncoding = res.getResponseEncoding();
                byte[] statusAndHeader = _getStatusAndHeader(res);
                fp.wResponse = _getStringResponse(statusAndHeader, res);
                fp.m_byRawResponse = _getByteResponse(statusAndHeader, res);
                // A stream receives the raw body. A directory receives cleanRawResponse(true): the
                // headers and trailing status are removed, and the file name is not recorded in
                // m_sOutputFileSpec. Only the stream case triggers the notifier.
                if (null != fp.m_OutputStream) {
                    fp.m_OutputStream.write(res.getResponseBody());
                    needsNotify = true;
                } else if (null != fp.m_sOutputFileDirectory) {
                    String fileName = ftUtil.getTempFileName(fp.m_sOutputFileDirectory, ".tmp");
                    byte[] rawData = fp.cleanRawResponse(true);
                    if (null == rawData && ERRORBADRESPONSE == fp.m_nLastError) {
                        // no status marker: the whole body, as the native path writes it
                        rawData = fp.cleanRawResponse(false);
                    }
                    OutputStream os = new FileOutputStream(new File(fileName));
                    try { 
                        if (null != rawData) {
                            os.write(rawData);
                        }
                    } finally {
                        os.close();
                    }
                }
                // Success is recorded only after the output has been written. Any exception,
                // including one while writing, is reported as ERRORNETDISCONNECT.
                fp.m_nLastError = ERRORSUCCESS;
            } catch (Exception ex) {
                fp.m_nLastError = ERRORNETDISCONNECT;
                _generic_logger_status.error(ex);
            } finally {
                if (null != fp.m_MIMENotifier && needsNotify) {
                    // The notifier gets headers and cookies only for a 200 response. Otherwise it
                    // gets an empty list and null cookies.
                    if (res.getStatusCode() == HTTPRESPONSEOK) {
                        Cookie[] resCookies = CookieHelper.getResponseCookies(res, hc);
                        fp.m_MIMENotifier.setHeaderData(_getHeadersForMimeNotify(res), resCookies, res.getStatusText(), res.getStatusCode());    
                    } else {
                        fp.m_MIMENotifier.setHeaderData(new FTValList(), null, res.getStatusText(), res.getStatusCode());
                    }
                }
                // Both the response and the connection are closed on every outcome.
                if (null != res) res.close();
                access.close();
            }
        }
        
        private byte[] _getByteResponse(byte[] statusAndHeader, Response res) throws IOException {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(statusAndHeader);
            byteStream.write(res.getResponseBody());
            return byteStream.toByteArray();
        }

        private String _getStringResponse(byte[] statusAndHeader, Response res) throws IOException {
            StringBuffer buf = new StringBuffer();
            // The text is decoded with the platform default charset. The result looks like
            // "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n<body>", the layout the clean and
            // status methods parse.
            buf.append(new String(statusAndHeader));
            buf.append(res.getResponseBodyAsString());
            return buf.toString();
        }

        private byte[] _getStatusAndHeader(Response res) {
            StringBuffer buf = new StringBuffer();
            buf.append(res.getStatusLine());
            buf.append("\r\n");
            buf.append(_headersAsString(res.getResponseHeaders()));
            return buf.toString().getBytes();
        }

        private String _headersAsString(Map headers) {
            StringBuffer buf = new StringBuffer();
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                List vals = (List) headers.get(key);
                Iterator it2 = null == vals ? null : vals.iterator();
                while (it2.hasNext()) {
                    String val = (String) it2.next();
                    buf.append(key);
                    buf.append(": ");
                    buf.append(val);
                    buf.append("\r\n");
                }
            }
            // This trailing blank line reproduces the header terminator "\r\n\r\n" that
            // cleanResponse and cleanRawResponse search for.
            buf.append("\r\n");
            return buf.toString();
        }

        private FTValList _getHeadersForMimeNotify(Response res) {
            FTValList lst = new FTValList();
            Map headers = res.getResponseHeaders();
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Cookie headers are left out because they reach the notifier separately. Only the
                // first value of each header is kept, under a lower-cased key.
                if ("Set-Cookie".equalsIgnoreCase(key) || "set-cookie2".equalsIgnoreCase(key))
                    continue;
                List values = (List) headers.get(key);
                lst.put(key.toLowerCase(), values.get(0));
            }
            return lst;
        }

        private Request _getRequest(FormPoster fp) {
            Request request;
            // Get here is the String constant "GET", because a variable wins over a type of the
            // same name in an expression, while new Get() below is the imported request class. Any
            // other action, including null, produces a POST.
            if (Get.equals(fp.m_sAction)) {
                request = new Get();
                request.setUrl(fp._url);
                _addHeaders(fp, request);
                // For GET, the request URL is replaced by path and query only. The parameters are
                // appended to m_sURLParams itself, so a second post() without an intervening
                // setURL appends them again, e.g. "/x?p=1&p=1".
                _addTextParams(fp, request);
            } else {
                request = new Post();
                request.setUrl(fp._url);
                _addHeaders(fp, request);
                // For POST, file parts come first, then the text parameters as multipart fields.
                // In this mode GET does not send files at all.
                Iterator it = null == fp._multiPartData ? null : fp._multiPartData.iterator();
                while (null != it && it.hasNext()) {
                    ((Post) request).addMultipartData((Post.MultipartData) it.next());
                }
                // The argument order selects this overload, which takes the Post and adds fields,
                // rather than the query-string one below.
                _addTextParams((Post) request, fp);
            }
            return request;
        }
    
        private void _addTextParams(Post post, FormPoster fp) {
            Iterator it = fp._textParameters.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String val = (String) fp._textParameters.get(key);
                post.addMultipartData(key, val);
            }
        }

        private void _setState(FormPoster fp, HttpAccess access) {
            // Request state is installed only when at least one cookie exists.
            if (fp.m_Cookies != null && fp.m_Cookies.length > 0) {
                RequestState state = new RequestState();
                state.addCookies(fp.getServletCookies());
                access.setState(state);
            }
        }

        private void _addHeaders(FormPoster fp, Request request) {
            Enumeration en = null == fp.m_vlHeaderInfo ? null : fp.m_vlHeaderInfo.keys();
            while (null != en && en.hasMoreElements()) {
                String key = (String) en.nextElement();
                String val = fp.m_vlHeaderInfo.getValString(key);
                String realKey;
                // Known internal names become real header names; any other key is sent as given.
                if (null != (realKey = (String) _headerNames.get(key)))
                    key = realKey;
                request.setHeader(key, val);
            }
        }

        private void _addTextParams(FormPoster fp, Request request) {
            if (fp.m_sbUserTextParams.length() > 0) {
                StringBuffer sbTemp = new StringBuffer();
                sbTemp.append(fp.m_sURLParams.trim());
                if (fp.m_sURLParams.indexOf('?') == -1)
                    sbTemp.append('?');
                else
                    sbTemp.append('&');
                sbTemp.append(fp.m_sbUserTextParams);
                fp.m_sURLParams = sbTemp.toString();
            }
            request.setUrl(fp.m_sURLParams);
        }

    }
    
	/**
	 * If there is already a stream from which the data is sent it might be confining to accumulate it into a buffer
	 * only to reverse the effort. There are many files that might be handled this way that might never go into the
	 * application's memory at all.
	 * 
	 * @return true if post component successful
	 */
	public boolean post() {
	    
	    if (_USE_HTTPCLIENT) {
	        try {
            	new HttpClientAdapter().execute(this);
            	// Success means the adapter left the last error at zero.
            	return m_nLastError == ERRORSUCCESS;
	        } catch (Exception ex) {
	        	log.debug("Ignoring exception thrown in FormPoster.post() ", ex);
	            return false; 
	        }
	    }
	    log.debug("!!!!!!!!!!!!!!!!! FormPoster is running in native mode");
        boolean bRC = false;
		PostConnection pc;
		String sResponse, sUs, sAction;
		FTValList ftvallist;
		// Preset so that an exception caught below leaves ERRORGENERAL rather than a stale code.
		m_nLastError = ERRORGENERAL;
		try {
			// getLocalHost can throw when the local name does not resolve; the outer catch then
			// returns false with ERRORGENERAL.
			sUs = InetAddress.getLocalHost().toString();
			if (m_sServer != null && m_sURLParams != null) {
				pc = new PostConnection(m_sServer, sUs, m_nPort);
				pc.setFormPoster(this);
				pc.setTimeout(m_nTimeout);
				pc.setDump(bDump);
				pc.setHTTPVersion(m_nHTTPVersion);
				if (m_bSecureProtocol) {
					pc.setSecureProtocol(m_bSecureProtocol);
				}
				if (m_sProxyServer != null) {
					pc.setProxyServer(m_sProxyServer, Integer.toString(m_nProxyPort));
				}
				if (m_sAction != null) {
					pc.setCommand(m_sAction);
				}
				pc.setCookies(m_Cookies);
				sAction = m_sAction;
				// A GET carrying file data is refused with ERRORILLEGALDATAFORACTION. Any other
				// action, including none, is allowed.
				if (!Get.equals(sAction) || !m_bFileDataAdded) {
					if (Get.equals(sAction)) {
						if (m_sbUserTextParams.length() > 0) {
							StringBuffer sbTemp;
							sbTemp = new StringBuffer();
                            sbTemp.append(m_sURLParams.trim());
                            if (m_sURLParams.indexOf('?') == -1) {
                                sbTemp.append('?');
                            } else {
                                sbTemp.append('&');
                            }
                            sbTemp.append(m_sbUserTextParams);
							m_sURLParams = sbTemp.toString();
						}
					}
					pc.setURLParameters(m_sURLParams);

                    // CSRF
                    ftvallist = new FTValList();
                    // With cookies present, the token is derived from JSESSIONID (the last one
                    // wins if repeated) and replaces the stored token. If there is no JSESSIONID,
                    // no token header is sent. Without cookies, the stored token is sent, even if
                    // it is null.
                    if (m_Cookies != null) {
                        String jsessionValue = null;
                        for (CookieWrapper cookie : m_Cookies) {
                            if ("JSESSIONID".equals(cookie.getName())) {
                                jsessionValue = cookie.getValue();
                            }
                        }
                        if (jsessionValue != null) {
                            X_CSRF_TOKEN_VALUE = CSRFUtility.encrypt(jsessionValue);
                            ftvallist.setValString(X_CSRF_TOKEN, X_CSRF_TOKEN_VALUE);
                        }
                    } else {
                        ftvallist.setValString(X_CSRF_TOKEN, getX_CSRF_TOKEN_VALUE());
                    }
                    // END CSRF
                    if (getProxyAuthorization() != null) {
                        ftvallist.setValString("Proxy-Authorization", getProxyAuthorization());
                    }
                    
					pc.setHeaderInformation(ftvallist);
					pc.setBodyData(m_byUserBodyData);
					if (m_byUserBodyStream != null) {
						pc.setBodyStream(m_byUserBodyStream, m_byUserContentLength);
					}
					// A directory takes precedence over a stream; the two setters also clear each
					// other.
					if (ftUtil.goodString(m_sOutputFileDirectory)) {
						pc.setOutputFileDirectory(m_sOutputFileDirectory);
					} else if (m_OutputStream != null) {
						pc.setOutputStream(m_OutputStream);
					}
					// On refusal, doAuthentication has already set the last error, and no
					// connection is made.
					if (doAuthentication()) {
						if (pc.connect()) {
							dumpMsg("Sending:");
							if (pc.postData(m_encoder)) {
								sResponse = pc.getResponse();
								m_byRawResponse = pc.getRawResponse();
								m_sOutputFileSpec = pc.getOutputFileName();
								wResponse = sResponse;
								if (ftUtil.goodString(sResponse)) {
									dumpMsg("Server response: " + sResponse);
								}
								bRC = true;
								m_nLastError = ERRORSUCCESS;
							} else {
								wResponse = "Network disconnected";
								dumpMsg("Network disconnected");
								int nLastError = pc.getLastError();
								// PostConnection codes are mapped: -2 to timeout, -3 to out of
								// memory, -4 to file I/O, and anything else to disconnect.
								if (nLastError == PostConnection.ERRORTIMEOUT) {
									m_nLastError = ERRORTIMEOUT;
								} else if (nLastError == PostConnection.ERROROUTOFMEMORY) {
									m_nLastError = ERROROUTOFMEMORY;
								} else if (nLastError == PostConnection.ERRORIOERROR) {
									m_nLastError = ERRORFILEIO;
								} else {
									m_nLastError = ERRORNETDISCONNECT;
								}
							}
						} else {
							wResponse = "Cannot connect to target server";
							dumpMsg("Cannot connect to target server");
							if (pc.getTimedOut()) {
								m_nLastError = ERRORTIMEOUT;
							} else {
								m_nLastError = ERRORNOCONSERVER;
							}
						}
					}
				} else {
					m_nLastError = ERRORILLEGALDATAFORACTION;
				}
			} else {
				wResponse = "Need server and URL parameters";
				dumpMsg("Need server and URL parameters");
				m_nLastError = ERRORNOURLPARAM;
			}
		} catch (Exception e) {
			log.debug("Ignoring exception thrown in FormPoster.post() ", e);
		}
		return (bRC);
	} // post()

	/**
	 * Do the server having the "secure" protocol authentication as per these settings.
	 * 
	 * @return true if not using authentication or it succeeds otherwise false.
	 */
	protected boolean doAuthentication() {
		boolean bRC = true;
		// The certificate is checked once per host name per instance, and only for secure
		// connections with both the expected entity and issuer set. The cache ignores the port and
		// survives reset().
		if (!m_htAuthenticated.containsKey(m_sServer) && m_bSecureProtocol) {
			if (ftUtil.goodString(m_sExpectedEntity) && ftUtil.goodString(m_sExpectedIssuer)) {
				// Do the authentication attempt.
				log.info("doAuthentication for " + m_sExpectedIssuer + " org " + m_sExpectedEntity);
				try {
					if (!HttpsUtil.checkCertificateHolder(m_sServer, m_nPort, m_sProxyServer, m_nProxyPort,
							m_sExpectedEntity, m_sExpectedIssuer)) {
						m_nLastError = ERRORNOTAUTHENTICATED;
						bRC = false;
					} else {
						// The host is cached only after a check passes, so a failed or thrown
						// check is retried on the next post.
						m_htAuthenticated.put(m_sServer, m_sExpectedEntity);
					}
				} catch (Exception e) {
				    log.error("Exception in doAuthentication ", e);
					m_nLastError = ERRORNOCONSERVER;
					bRC = false;
				}
			}
		}
		return (bRC);
	} // doAuthentication()

	/**
	 * A handy way of dumping the output to a simple file of your choice, to a LogFile object, or, when neither is set,
	 * to the general log.
	 * 
	 * @param msg
	 *            The output message
	 */
	public void dumpMsg(String msg) {
		// Both the file and the LogFile receive the message when both are set. The general log is
		// used only when neither is.
		if (bDump) {
			boolean dumped = false;
			if (m_outfile != null) {
				ftUtil.appendFile(m_outfile, msg + "\n");
				dumped = true;
			}
			if (m_logfile != null) {
				m_logfile.write(msg);
				dumped = true;
			}
			if (!dumped) {
				log.info(msg);
			}
		}
	} // dumpMsg(String)

	/**
	 * In the case of binary data stuffed into a String object in Java it is important to note that the contents of the
	 * String may still contain nulls embedded; this can complicate things later down the line.
	 * 
	 * @param sIn
	 *            source string
	 * 
	 * @return source string after its internal nulls have been checked out
	 */
	protected static String sanitizeString(String sIn) {
		// getBytes uses the default charset. The string is rebuilt only when stripNulls reports a
		// shorter length.
		byte[] b = sIn.getBytes();
		int k = b.length;
		int i = ftUtil.stripNulls(b, k);
		if (i != k) {
			sIn = new String(b, 0, i);
		}
		return (sIn);
	} // sanitizeString(String)

	/**
	 * Translate the data into a usable cookie then add it to the vector.
	 * 
	 * @param vCookies
	 *            vector of cookies
	 * @param sName
	 *            the s name
	 * @param sValue
	 *            the value
	 */
	protected static void addCookieToVector(Vector vCookies, String sName, String sValue) {
		CookieWrapper cookie;
		Vector v;
		// Element 0 of the split value becomes the cookie value, and the whole split is passed to
		// create() for the attributes.
		v = ftUtil.arguments(sValue, 59);
		sValue = (String) v.elementAt(0);
		sName = sanitizeString(sName);
		try {
			cookie = new CookieWrapper(sName, sValue);
		} catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs").error("Ignoring mal-formed cookie " + sName);
			return;
		}
		cookie.create(v);
		vCookies.addElement(cookie);
	} // addCookieToVector(Vector,String,String)

	/**
	 * This is the method that will be called whenever there is a need to process a cookie from the incoming HTTP
	 * response text data.
	 * 
	 * @param nIndex
	 *            cookie found index in data string
	 * @param sData
	 *            input string data
	 * @param vCookies
	 *            vector of cookies
	 */
	protected static void processCookie(int nIndex, String sData, Vector vCookies) {
		int nCookieHeaderLength = m_sCookieHTTPHeader.length();
		int nIndex2;
		int ii;
		String sCookie, sName, sValue;
		try {
			// Find where the cookie header line ends.
			nIndex2 = sData.indexOf((char) 10, nIndex);
			if (nIndex2 < 0) {
				nIndex2 = sData.indexOf((char) 13, nIndex);
			}
			if (nIndex2 < 0) {
				nIndex2 = sData.indexOf((char) 0, nIndex);
			}
			// A line end at index 0 is treated as not found.
			if (nIndex2 > 0) {
				sCookie = sData.substring(nIndex + nCookieHeaderLength, nIndex2 - 1);
				sName = null;
				sValue = null;
				ii = sCookie.indexOf('=');
				if (ii != -1) {
					sName = sCookie.substring(0, ii);
					sValue = sCookie.substring(ii + 1);
				}
				if (ftUtil.goodString(sName) && ftUtil.goodString(sValue)) {
					addCookieToVector(vCookies, sName.trim(), sValue);
				}
			}
		} catch (Exception e) {
		}
	} // processCookie(int,String,Vector)

	/**
	 * An important operation is to identify the cookies and their containment in this.
	 */
	protected void buildCookieArray() {
		Vector vCookies;
		int nIndex, nSize, ni;
		byte[] bCookieHTTPHeader;
		// Earlier cookies are discarded before scanning, even when there is no response to scan.
		m_Cookies = null;
        if (m_byRawResponse != null && wResponse != null) {
            vCookies = new Vector();
            bCookieHTTPHeader = m_sCookieHTTPHeader.getBytes();
            // The match is found as a byte offset in m_byRawResponse, but processCookie reads
            // wResponse at that offset. Both must hold the same characters at the same positions.
            // The match is case sensitive on "Set-Cookie:".
            nIndex = ftUtil.indexOf(bCookieHTTPHeader, bCookieHTTPHeader.length, m_byRawResponse,
                    m_byRawResponse.length, 0, false);
			while (nIndex >= 0) {
				try {
					processCookie(nIndex, wResponse, vCookies);
					// Find the next one or end.
					nIndex++;
					nIndex = ftUtil.indexOf(bCookieHTTPHeader, bCookieHTTPHeader.length, m_byRawResponse,
							m_byRawResponse.length, nIndex, false);
				} catch (Exception e) {
					break;
				}
			}
			// Build the cookie array now.
			nSize = vCookies.size();
			if (nSize > 0) {
				m_Cookies = new CookieWrapper[nSize];
				for (ni = 0; ni < nSize; ni++) {
					m_Cookies[ni] = (CookieWrapper) vCookies.elementAt(ni);
				}
			}
		}
	} // buildCookieArray()

	/**
	 * One thing that we need to do is to be able to detect the cookies for this message.
	 * 
	 * @return a list of the cookies contained in this message
	 */
	public FTValList findAllCookies() {
		buildCookieArray();
		return (getCookies());
	} // findAllCookies()

	/**
	 * This is a way of getting all cookies in an array without having to use a post. Since anyone might want to
	 * intercept a response from some server and maintain a cookie list, these cookies will be built in "wrapped" form
	 * so they can be serialized if your application wishes to do so.
	 * 
	 * @param sData
	 *            the incoming header and text (either from server or client)
	 * 
	 * @return an array of wrapped versions of cookie structure
	 */
	public static CookieWrapper[] getCookieArray(String sData) {
		CookieWrapper[] cookies = null;
		Vector vCookies;
		int nIndex, nSize, ni;
		byte[] byData, bCookieHTTPHeader;
		if (ftUtil.goodString(sData)) {
			vCookies = new Vector();
			bCookieHTTPHeader = m_sCookieHTTPHeader.getBytes();
			byData = sData.getBytes();
			nIndex = ftUtil.indexOf(bCookieHTTPHeader, bCookieHTTPHeader.length, byData, byData.length, 0, false);

			while (nIndex >= 0) {
				try {
					processCookie(nIndex, sData, vCookies);
					// Find the next one or end.
					nIndex++;
					nIndex = ftUtil.indexOf(bCookieHTTPHeader, bCookieHTTPHeader.length, byData, byData.length, nIndex,
							false);

				} catch (Exception e) {
					break;
				}
			}
			// Build the cookie array now.
			nSize = vCookies.size();
			// Text without cookies yields an empty array. Only absent or empty input yields null,
			// unlike getCookies, which returns null for none.
			cookies = new CookieWrapper[nSize];
			for (ni = 0; ni < nSize; ni++) {
				cookies[ni] = (CookieWrapper) vCookies.elementAt(ni);
			}
			return (cookies);
		}
		return (cookies);
	} // getCookieArray(String)

	/**
	 * A FTL friendly form of operation. It takes a string much as the above method and returns a FTValList instead of
	 * an array.
	 * 
	 * @param sData
	 *            the incoming header and text (either from server or client)
	 * 
	 * @return a list of cookies
	 */
	public static FTValList findAllCookies(String sData) {
		FTValList vl = new FTValList();
		CookieWrapper[] cookie = getCookieArray(sData);
		if (cookie != null && cookie.length > 0) {
			for (int ni = 0; ni < cookie.length; ni++) {
				vl.setValString(cookie[ni].getName(), cookie[ni].getValue());
			}
		}
		return (vl);
	} // findAllCookies(String)

	/**
	 * Find the body (MIME) part of the response and return it as a String object (which may be empty).
	 * 
	 * @param bRemoveStatus
	 *            true to remove the FT status string at the end if present
	 * 
	 * @return the response
	 */
	public String cleanResponse(boolean bRemoveStatus) {
		String s, s1, p, p1, sRC;
		int i, ii;
		p = "Content-Type:";
		p1 = p.toLowerCase();
		s = ftUtil.safeString(getResponse());
		s1 = s.toLowerCase();
		sRC = "";
		i = s1.indexOf(p1);
		if (i >= 0) {
			ii = s.indexOf("\r\n\r\n", i + p.length());
			if (ii >= 0) {
				i = ii;
			}
			sRC = s.substring(i + "\r\n\r\n".length());
			if (bRemoveStatus) {
				i = sRC.lastIndexOf("\r\n<!--FTCS");
				// A marker at index 0 means the whole body is status text, so nothing is returned.
				// With no marker, the body is kept whole.
				if (i > 0) {
					sRC = sRC.substring(0, i);
				} else if (i == 0) {
					sRC = "";
				}
			}
		}
		return (sRC);
	} // cleanResponse(boolean)

	/**
	 * Find the body (MIME) part of the response and return it as a String object (which may be empty).
	 * 
	 * @return the string version of the output
	 */
	public String cleanResponse() {
		return (cleanResponse(false));
	} // cleanResponse()

	/**
	 * To do security checks with the use of certificates. Here we can make the connection verification that an entity
	 * used in a particular certificate is verified against an expected value.
	 * 
	 * @param sEntity
	 *            the s entity
	 * @param sIssuer
	 *            the s issuer
	 */
	public void setAutenticationParameters(String sEntity, String sIssuer) {
		m_sExpectedEntity = sEntity;
		m_sExpectedIssuer = sIssuer;
	} // setAutenticationParameters(String,String)

	/**
	 * If we had new fields for any of the preprocessors in the response header we want to write those now. This becomes
	 * a set of keys of the field value list. You are required to remember what the field names are and as well as their
	 * significance.
	 * 
	 * @param sHeader
	 *            the s header
	 * 
	 * @return the resulting header
	 */
	protected FTValList postProcessMIMEHeader(String sHeader) {
		int iStatus = 0;
		boolean bStatusMessage;
		Vector vCookies;
		FTValList ftvl;
		String sToken, sKey, sValue, sCookieName, sCookieValue, sStatusMsg;
		StringTokenizer st;
		String sItem;
		Iterator iterator;
		CookieWrapper cw;
		Cookie[] cReal;
		int ncl, ni;
		vCookies = new Vector();
		ftvl = new FTValList();
		sStatusMsg = null;
		bStatusMessage = true;
		st = new StringTokenizer(sHeader, "\r\n");
		while (st.hasMoreTokens()) {
			sToken = st.nextToken();
			// The first test is so we can get the server's response
			// status code and message.
			if (bStatusMessage) {
				bStatusMessage = false;
				try {
					// The status comes from the start of the whole header, not the current token.
					// "HTTP/1.1 404 Not Found\r\n" gives 404 and "Not Found". The message is empty
					// when no line end follows.
					int nsp1 = sHeader.indexOf(' ');
					int nsp2;
					if (nsp1 != -1) {
						nsp2 = sHeader.indexOf(' ', nsp1 + 1);
						if (nsp2 != -1) {
							String sStatus = sHeader.substring(nsp1 + 1, nsp2);
							int nStatus = Integer.parseInt(sStatus);
							String sMessage = "";
							int nCR1 = sHeader.indexOf('\r', nsp2 + 1);
							int nCR2 = sHeader.indexOf('\n', nsp2 + 1);
							// Use whichever line terminator comes first.
							if (nCR2 < nCR1 && nCR2 > -1) {
								nCR1 = nCR2;
							}
							if (nCR1 != -1) {
								sMessage = sHeader.substring(nsp2 + 1, nCR1);
							}
							sStatusMsg = sMessage;
							iStatus = nStatus;
						}
					}
				} catch (Exception e) {
				}
			} else {
				int n = sToken.indexOf(":");
				if (n == -1) {
					// The header ends at the first line without a colon.
					break;
				}
				sKey = sToken.substring(0, n);
				sValue = sToken.substring(n + 1);
				if (sValue != null) {
					sValue = sValue.trim();
				}
				if (sKey.equalsIgnoreCase(HTTP_SET_COOKIE)) {
					sCookieName = null;
					sCookieValue = null;
					int ii = sValue.indexOf('=');
					if (ii != -1) {
						sCookieName = sValue.substring(0, ii);
						sCookieValue = sValue.substring(ii + 1);
					}
					if (ftUtil.goodString(sCookieName) && ftUtil.goodString(sCookieValue)) {
						addCookieToVector(vCookies, sCookieName, sCookieValue);
					}
				} else if (sKey.equalsIgnoreCase(HTTP_CONTENT_TYPE)) {
					iterator = ftUtil.arguments(new ArrayList(), sValue, ";").iterator();
					while (iterator.hasNext()) {
						sItem = iterator.next().toString().trim();
						if (sItem.regionMatches(true, 0, HTTP_CONTENT_TYPE_CHARSET, 0,
								HTTP_CONTENT_TYPE_CHARSET.length())) {
							// "text/html; charset=UTF-8" yields "UTF-8"; if several are given, the
							// last charset wins.
							m_sResponseEncoding = sItem.substring(HTTP_CONTENT_TYPE_CHARSET.length());
						}

					}
					ftvl.put(sKey.toLowerCase(), sValue);
				} else {
					ftvl.put(sKey.toLowerCase(), sValue);
				}
			}
		}
		if (m_MIMENotifier != null) {
			// Now update the cookies.
			cReal = null;
			ncl = vCookies.size();
			if (ncl > 0) {
				cReal = new Cookie[ncl];
				for (ni = 0; ni < ncl; ni++) {
					cw = (CookieWrapper) vCookies.elementAt(ni);
					cReal[ni] = cw.getCookie();
				}
			}
			// The notifier receives only cookies that had both a name and a value, or null when
			// there were none.
			m_MIMENotifier.setHeaderData(ftvl, cReal, sStatusMsg, iStatus);
		}
		return (ftvl);
	} // postProcessMIMEHeader(String)

	/**
	 * This can be used in two ways. You can set your own class that accepts the header and thereby can retain or
	 * otherwise process it according to your needs.
	 * 
	 * @param mn
	 *            the mn
	 */
	public void registerMIMENotifier(IMIMENotifier mn) {
		m_MIMENotifier = mn;
	} // registerMIMENotifier(IMIMENotifier)

	/**
	 * Gets the CSRF token value.
	 * 
	 * @return the CSRF token value
	 */
	public String getX_CSRF_TOKEN_VALUE() {
		return X_CSRF_TOKEN_VALUE;
	}

	/**
	 * Sets the CSRF token value.
	 * 
	 * @param xCSRFTOKENVALUE
	 *            the new CSRF token value
	 */
	public void setX_CSRF_TOKEN_VALUE(String xCSRFTOKENVALUE) {
		X_CSRF_TOKEN_VALUE = xCSRFTOKENVALUE;
	}
	
    private final List _multiPartData = new ArrayList();
    private final Map _textParameters = new HashMap();
    private String _url;
}
