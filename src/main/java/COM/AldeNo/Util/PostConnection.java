package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import com.fatwire.security.util.CSRFUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes an HTTP request by hand over a raw socket, optionally through a proxy. Call connect, then
 * postData; postData always disconnects, so each further post needs a new connect.
 */
public class PostConnection  {
    
    private Log log = LogFactory.getLog("com.fatwire.logging.cs");

    ////////////////////////////
    // Protected Fields //
    //////////////////////
    protected Socket m_socket;
    protected InputStream m_fromServer;
    protected DataOutputStream m_toServer;

    protected boolean m_bTimedOut;
    protected boolean m_bHaveConnection;
    protected boolean m_bPortSpecified;
    protected boolean m_bDump;
    
    protected String m_sResponse;
    protected String m_sServer;
    protected String m_sHost;
    protected String m_sTargetServer;
    protected String m_sURLParameters;
    protected String m_sCommand;
    protected String m_sProtocol;
    protected String m_sCGI;
    protected String m_sHeader;

    protected int m_nPort;
    protected int m_nTimeout;
    protected int m_nHTTPVersion;
    protected int m_nLastError;

    protected String m_sTargetServerName;
    protected int m_nTargetPort;
    protected CookieWrapper[] m_Cookies;
    protected String m_sOutputFileDirectory;
    protected String m_sOutputFileName;
    protected OutputStream m_OutputStream;
    protected FormPoster m_FormPoster;

    protected byte[] m_byUserBodyData;
    protected Object m_byUserBodyStream=null;
    protected int m_byUserContentLength;

    protected FTValList m_vlUserHeaderValues;
    protected FTValList m_vlDefaultHeaderValues;

    public boolean m_bSecure;
    protected byte[] m_byRawResponse;
    
    ////////////////////////
    // Public Constants //
    //////////////////////
    public static final int DEFAULTPORTNUMBER = 80; 
    public static final int DEFAULTSECUREPORTNUMBER = 443; 
    public static final int HTTPVERSION10 = 1; 
    public static final int HTTPVERSION11 = 2; 
    public static final String m_sSecureHTTP = "https";
    public static final String m_sHTTP = "http";
    private static final String RESPONSE_ENCODING = "charset=";
    
    // Misc Constants
    ///////////////////
    public static final String m_sHTTPError = "HTTP/1.1 503 Service Unavailable\r\n";

    // Error Codes
    ////////////////
    public static final int ERRORUNKNOWN = -1;
    public static final int ERRORTIMEOUT = -2;
    public static final int ERROROUTOFMEMORY = -3;
    public static final int ERRORIOERROR = -4;
    
    // Header Record Prefix Hashtable
    ///////////////////////////////////
    private static Hashtable m_htHeaderPrefix = new Hashtable();
    static {
        // Maps internal header keys to their wire prefix; writeHeaderField writes a key with no
        // entry here as its bare value.
        m_htHeaderPrefix.put("HTTP_CONNECTION", "Connection: ");
        m_htHeaderPrefix.put("HTTP_REFERER", "Referer: ");
        m_htHeaderPrefix.put("HTTP_ACCEPT_MIME_TYPES", "Accept: ");
        m_htHeaderPrefix.put("HTTP_ACCEPT_CHARSET", "Accept-Charset: ");
        m_htHeaderPrefix.put("USER_AGENT", "User-Agent: ");
    }

    ///////////////////
    // Constructors //
    //////////////////
    public PostConnection(final String sServer, final String sHost)
    {
        init(sServer, sHost);
    }

    public PostConnection(final String sServer, final String sHost,
            final String sPort)
    {
        init(sServer, sHost);
        
        if (ftUtil.goodString(sPort))
        {
            // A non-numeric port is ignored, leaving port 80 and m_bPortSpecified false.
            try {
                final int nTemp = Integer.parseInt(sPort);
                
                m_nPort = nTemp;
                m_bPortSpecified = true;
            }
            catch (final Exception e) {}
        }
    }

    public PostConnection(final String sServer, final String sHost,
            final int nPort)
    {
        init(sServer, sHost);
        
        m_nPort = nPort;
        m_bPortSpecified = true;
    }

    protected void init(final String sServer, final String sHost)
    {
        m_nPort = DEFAULTPORTNUMBER;
        // Server and host must be non-null; new String(null) throws NullPointerException.
        m_sServer = new String(sServer);
        m_sHost = new String(sHost);
        m_sTargetServer = null;
        m_bHaveConnection = false;
        m_bPortSpecified = false;
        m_bDump = false;
        m_sURLParameters = null;
        m_sCommand = "POST";
        m_sProtocol = m_sHTTP;
        m_sCGI = "/cgi-bin/gx.cgi/";
        // Zero means connect runs on the calling thread and no SO_TIMEOUT is set.
        m_nTimeout = 0;
        m_bTimedOut = false;
        m_bSecure = false;
        m_byRawResponse = null;
    
        m_nHTTPVersion = HTTPVERSION10;
    
        m_sTargetServerName = null;
        m_nTargetPort = -1;
        m_nLastError = ERRORUNKNOWN;
        m_Cookies = null;
        m_sOutputFileDirectory = null;
        m_sOutputFileName = null;
        m_sHeader = null;
        m_OutputStream = null;
        m_FormPoster = null;
    
        m_vlUserHeaderValues = null;
        
        // User-supplied request body, sent in place of the encoded form parts
        m_byUserBodyData = null;
        m_byUserBodyStream = null;
    
        // Defaults apply only where the user header list has no non-empty value for the same key.
        m_vlDefaultHeaderValues = new FTValList();
        m_vlDefaultHeaderValues.setValString("HTTP_CONNECTION", "Keep-Alive");
        m_vlDefaultHeaderValues.setValString("USER_AGENT",
                "Mozilla/4.03 [en] (WinNT; I)");
        m_vlDefaultHeaderValues.setValString("HTTP_ACCEPT_MIME_TYPES",
                "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*");
    }

    ////////////////////////////
    // Public Property Sets //
    //////////////////////////

    public void setDump(final boolean b)
    {
        m_bDump = b;
    }

    ////////////////////////
    // Protected Methods //
    ///////////////////////

    protected void writeHeaderField(final String sKey) throws Exception
    {
        // A user value wins unless it is empty; then the default is used, and with neither nothing
        // is written.
        String sValue = null;
        
        // First check user-defined header fields
        if (m_vlUserHeaderValues != null)
            sValue = m_vlUserHeaderValues.getValString(sKey);
    
        // Now check default header fields
        if (!ftUtil.goodString(sValue))
            sValue = m_vlDefaultHeaderValues.getValString(sKey);
    
        // If we have something, write it out
        if (ftUtil.goodString(sValue))
        {
            final String sPrefix = (String) m_htHeaderPrefix.get(sKey);
            if (ftUtil.goodString(sPrefix))
                writeString(sPrefix);
    
            writeString(sValue);
            writeString("\r\n");
        }
    }

    /**
     * Write the header records the user provided.
     * 
     * This method kills the user provided records as it uses them. This is done
     * so we don't write them out a second time when we get to the header
     * records the user didn't provide.
     * 
     */
    protected void writeUserHeaderRecords() throws Exception
    {
        if (m_vlUserHeaderValues != null)
        {
            final Enumeration enumKeys = m_vlUserHeaderValues.keys();
            while (enumKeys.hasMoreElements())
            {
                final String sKey = (String) enumKeys.nextElement();
                final String sValue = m_vlUserHeaderValues.getValString(sKey);
    
                writeString(sKey);
                writeString(": ");
                writeString(sValue);
                writeString("\r\n");
            }
            // Cleared after writing, so a later request on this object sees neither these headers
            // nor their PATH_INFO.
            m_vlUserHeaderValues = null;
        }
    }

    // Writes the request line and the MIME header. HTTP/1.1 is used only when
    // set through setHTTPVersion; otherwise HTTP/1.0 is sent.
    protected void writePOSTCommand() throws Exception
    {
        // E.g. new PostConnection("app", h, 7001) then setProxyServer("proxy", "3128"): the socket
        // goes to proxy:3128 and Host is "app:7001". Without the explicit port, Host is "app:80".
        String sHost;
        
        // If there is no target server, then our server name used for the host
        // header and in the POST command will be the same.
        if (m_sTargetServer == null) sHost = m_sServer + ":" + m_nPort;
        // With a target server but no explicit port, append the target port.
        else if (!m_bPortSpecified) sHost = m_sTargetServer + ":" + m_nTargetPort;
        // With an explicit port, the target server already carries it.
        else sHost = m_sTargetServer;
        
        // Do the POST command
        //////////////////////////
        
        // Write out the command itself used for the POST request.
        writeString(m_sCommand);
        writeString(" ");
        // If we have a target server, then we have to proxy through the main
        // server, and we'll append the target server information to the request
        // command.
        if (m_sTargetServer != null && !m_bSecure) 
        {
            writeString(m_sProtocol);
            writeString("://");
            writeString(m_sTargetServer);
            
        }
        
        // Must precede the PATH_INFO lookup and writeUserHeaderRecords, because the token is
        // merged into the user header list that both read.
        if (m_Cookies != null)
        {
            // temp cookie holder
            String jsessionValue = null;

            for(final CookieWrapper cookie : m_Cookies)
            {
                // With several JSESSIONID cookies, the last one's value is used.
                if ("JSESSIONID".equals(cookie.getName()))
                {
                jsessionValue = cookie.getValue();
                }
            }
            
            // Send a CSRF token derived from the session id
            if(jsessionValue != null)
            {
            final FTValList ftvallist = new FTValList();
            ftvallist.setValString("X-CSRF-Token",
            CSRFUtility.encrypt(jsessionValue));
            setHeaderInformation(ftvallist);
            }
            
        }

        // Get the URL entry we're going to request.  Check if the user
        // provided any PATH_INFO information
        String sURLParams = null;
        // Request path precedence: PATH_INFO user header, then setURLParameters, then m_sCGI plus
        // "AppLogic+FTCatalogManager".
        if(m_vlUserHeaderValues != null)
            sURLParams = m_vlUserHeaderValues.getValString("PATH_INFO");
            
        //Now check params
        if (!ftUtil.goodString(sURLParams))
        {
            if (m_sURLParameters != null)
                sURLParams = m_sURLParameters;
            else
                sURLParams = m_sCGI + "AppLogic+FTCatalogManager";
        }
        // Write out the request
        writeString(sURLParams);
        
        // HTTP 1.1 or 1.0?
        if (m_nHTTPVersion == HTTPVERSION11)
            writeString(" HTTP/1.1\r\n");
        else
            writeString(" HTTP/1.0\r\n");
        

        // Do the MIME header
        /////////////////////

        if (m_sTargetServer == null)
            writeHeaderField("HTTP_CONNECTION");
        else
            writeString("Proxy-Connection: Keep-Alive\r\n");
        // Header order is fixed: Connection or Proxy-Connection, User-Agent, Host, Referer,
        // Accept, user records, cookies. No empty line ending the header is written here.
        writeHeaderField("USER_AGENT");
        writeString("Host: ");
        writeString(sHost);
        writeString("\r\n");
        writeHeaderField("HTTP_REFERER");
        writeHeaderField("HTTP_ACCEPT_MIME_TYPES");

        // Go through the user records
        writeUserHeaderRecords();
        
        if (m_Cookies != null)
            writeString(CookieWrapper.dumpCookies(m_Cookies));
        
        m_toServer.flush();
    }

    protected void writeString(final String value) throws IOException
    {
       writeString(value, null);
    }

    /**
     * Without an encoding the platform default charset is used; an unknown name throws
     * UnsupportedEncodingException.
     */
    protected void writeString(final String value, final String sCharacterEncoding) throws IOException
    {
        byte[] aByte;
        
        // If we got a character encoding, use it to encode the byte stream
        // before sending it on its way
        if (ftUtil.goodString(sCharacterEncoding))
            aByte = value.getBytes(sCharacterEncoding);
        else
            aByte = value.getBytes();
        
        m_toServer.write(aByte, 0, aByte.length);
        // The dump receives the string, not the encoded bytes.
        if (m_bDump && m_FormPoster != null)
            m_FormPoster.dumpMsg(value);
    }

    public void setFormPoster(final FormPoster fp)
    {
        m_FormPoster = fp;
    }
    
    public void setCookies(final CookieWrapper[] c)
    {
        m_Cookies = c;
    }
    
    public void setCookies(final FTValList cookies)
    {
        m_Cookies = new CookieWrapper[cookies.count()];
        
        final Enumeration oEnum = cookies.keys();
        int i = 0;
        while (oEnum.hasMoreElements())
        {
            final String sKey = (String)oEnum.nextElement();
            final String sValue = cookies.getValString(sKey);
            
            m_Cookies[i++] = new CookieWrapper(sKey, sValue);
        }
    }
    
    /**
     * A null or empty list is ignored.
     */
    public void setHeaderInformation(final FTValList vlHeaderInfo)
    {
        if (vlHeaderInfo != null && vlHeaderInfo.size() > 0)
        {
            // The caller's list is kept as is, so later merges such as the CSRF token also change
            // that list.
            if (m_vlUserHeaderValues == null) m_vlUserHeaderValues = vlHeaderInfo;
            else m_vlUserHeaderValues.putAll(vlHeaderInfo);
        }
    }
    
    /**
     * Call once, after the port is set: a second call would make the first proxy the target.
     * m_bPortSpecified still describes the target, so a later setSecureProtocol without an
     * explicit port resets the proxy port to 80 or 443.
     */
    public void setProxyServer(final String sProxyServer, final String sProxyPort)
    {
        // Store the server/port the user originally intended to connect with
        m_sTargetServer = m_sServer;
        m_sTargetServerName = m_sServer;
        m_nTargetPort = m_nPort;
        if (m_bPortSpecified)
        {
            m_sTargetServer += ":";
            m_sTargetServer += Integer.toString(m_nPort);
        }
        
        m_sServer = sProxyServer;
        // The proxy port defaults to 80 even if secure mode was chosen earlier.
        m_nPort = DEFAULTPORTNUMBER;
        
        if (ftUtil.goodString(sProxyPort))
        {
            try {
                final int nTemp = Integer.parseInt(sProxyPort);
                
                m_nPort = nTemp;
            }
            // Ignore exceptions
            catch (final Exception e) {}
        }
    }
    
    public void setProxyServer(final String sProxyServer)
    {
        setProxyServer(sProxyServer, null);
    }
    
    public void setURLParameters(final String sParams)
    {
        m_sURLParameters = sParams;
    }
    
    public void setCommand(final String sCommand)
    {
        m_sCommand = sCommand;
    }
    
    public void setTimeout(final int nTimeout)
    {
        m_nTimeout = nTimeout;
    }
    ////////////////////////////
    // Public Property Gets //
    //////////////////////////
    
    public String getServer()
    {
        return m_sServer;
    }
    
    public int getProxyPort()
    {
        return m_nPort;
    }
    
    public boolean getTimedOut()
    {
        return m_bTimedOut;
    }
    
    public int getLastError()
    {
        return m_nLastError;
    }
    
    /////////////////////////////
    // Package Property Sets //
    ///////////////////////////

    protected void setSocket(final Socket s)
    {
        m_socket = s;
    }

    ////////////////////////////
    // Public Property Sets //
    //////////////////////////

    public void setOutputFileDirectory(final String sPath)
    {
        m_sOutputFileDirectory = sPath;
    }

    public void setOutputFileName(final String sName)
    {
        m_sOutputFileName = sName;
    }

    public void setOutputStream(final OutputStream stream)
    {
        m_OutputStream = stream;
    }

    public void setSecureProtocol(final boolean bSecure)
    {
        // An explicit port is never overridden; otherwise the port follows the scheme, 443 or 80.
        if (!m_bPortSpecified)
        {
            if (bSecure)
                m_nPort = DEFAULTSECUREPORTNUMBER;
            else
                m_nPort = DEFAULTPORTNUMBER;
        }

        if (bSecure)
            m_sProtocol = m_sSecureHTTP;
        else
            m_sProtocol = m_sHTTP;

        m_bSecure = bSecure;
    }

    public void setSecureProtocol()
    {
        setSecureProtocol(true);
    }

    public void setBodyData(final byte[] data)
    {
        m_byUserBodyData = data;
    }

    public void setBodyStream(final Object is, final int length)
    {
        m_byUserBodyStream = is;
        m_byUserContentLength = length;
    }

    public void setHTTPVersion(final int nVersion)
    {
        // Any other value is ignored and the current version kept.
        if (nVersion == HTTPVERSION10 || nVersion == HTTPVERSION11)
            m_nHTTPVersion = nVersion;
    }

    public void setCGI(final String sCGI)
    {
        if (ftUtil.goodString(sCGI))
        {
            // Normalised to leading and trailing slashes, e.g. "cgi-bin/x" becomes "/cgi-bin/x/";
            // null or empty is ignored.
            if (!sCGI.startsWith("/"))
            {
                m_sCGI = "/";
                m_sCGI += sCGI;
            }
            else
                m_sCGI = sCGI;

            if (!sCGI.endsWith("/"))
                m_sCGI += "/";
        }
    }

    public void setResponse(final ByteArrayOutputStream bas)
    {
        if (bas != null) {
            m_byRawResponse = bas.toByteArray();
            try {
                final BufferedReader bReader = new BufferedReader(
                        new InputStreamReader(new ByteArrayInputStream(
                                m_byRawResponse)));
                String line;
                // Without a charset the response is decoded in the platform default.
                String sEncoding = "";
                
                // Take the charset from the first text/html Content-Type line
                while ((line = bReader.readLine()) != null) {
                    
                    // Case-sensitive, and every line is scanned, body included, until the first
                    // text/html Content-Type with "charset=". E.g. "Content-Type: text/html;
                    // charset=UTF-8" gives "UTF-8".
                    if (line.startsWith("Content-Type:")
                            && line.indexOf("text/html") != -1) {
                            int iEncoding = 0;
                        if ((iEncoding = line.indexOf(PostConnection.RESPONSE_ENCODING)) != -1) {
                            sEncoding = line.substring(iEncoding+PostConnection.RESPONSE_ENCODING.length(), line.length()).trim();
                            break;
                        }
                    }
                }
                
                if (ftUtil.goodString(sEncoding)) {
                    m_sResponse = bas.toString(sEncoding);
                }
                else 
                {
                    m_sResponse = bas.toString();  //default character set
                }
            }
            catch (final UnsupportedEncodingException e)
            {
                // A bad charset name or read error falls back to the default charset, so
                // m_sResponse is always set for a non-null stream.
                System.out.println("Http Response in an unsupported encoding. Exception Thrown " + e.getMessage());
                m_sResponse = bas.toString();  //use default character set
            }
            catch (final IOException ioe)
            {
                System.out.println("IOException parsing Http Response " + ioe.getMessage());
                m_sResponse = bas.toString();  //use default character set
            }
        }
        else {
            m_byRawResponse = null;
            m_sResponse = null;
        }
    }

    /////////////////////
    // Main Interface //
    ////////////////////

    public boolean connect()
    {
        boolean bRC = false;

        try {
            if (m_nTimeout > 0) {
                // We need to thread the connection so we can gracefully
                // time out if necessary
                final PostConnectThread pct = new PostConnectThread(this);
                pct.start();
                // On timeout the thread is interrupted and m_bTimedOut set; success then depends
                // only on whether m_socket was already set.
                pct.join(m_nTimeout);
                if (pct.isAlive()) {
                    pct.interrupt();
                    m_bTimedOut = true;
                }
            }
			else
                // Otherwise, just do the connection directly
                PostConnector.connect(this);

            if (m_socket != null) {
            	if(m_nTimeout > 0){
            		try{
            			// The same millisecond value that bounded the connect now bounds each
            			// blocking read.
            			m_socket.setSoTimeout(m_nTimeout);
            		} catch (final SocketException se){
            			log.error("Unable to set socket option SO_TIMEOUT");
            		}
            	}
                m_fromServer = m_socket.getInputStream();
                m_toServer = new DataOutputStream(m_socket.getOutputStream());
                m_bHaveConnection = true;
                bRC = true;
            }
        }
        catch (final Exception e) {
            bRC = false;
        }

        // On failure, hand the form poster a 503 header
        if (!bRC && m_FormPoster != null)
            m_FormPoster.postProcessMIMEHeader(m_sHTTPError);

        return bRC;
    }

    /**
     * Disconnect from the server.
     */
    public void disconnect()
    {
        m_bHaveConnection = false;

        if (m_socket != null) {
            try {
                m_socket.close();
            }
            catch (final Exception e) {
                // Don't do anything here.
            }
            finally {
                m_socket = null;
            }
        }
    }

    /**
     * Send form data to the server and collect the results.
     * 
     * @param me
     *            MIMEEncoder containing the form data to be submitted.
     * 
     * @return true if we successfully sent the data and collected a response of
     *         any sort; false otherwise. Successful submitting of the form data
     *         may include an internal server error; that's actually a success
     *         as far as we're concerned here.
     */
    public boolean postData(final MIMEEncoder me)
    {
        boolean bRC = false;
        m_nLastError = ERRORUNKNOWN;

        if (m_bHaveConnection) {
            try {
                // Initialize the header so we can use it in the event we time
                // out on any access.
                m_sHeader = null;

                writePOSTCommand();

                // Body precedence: stream, then byte array, then the encoder's parts. Only the
                // parts path uses the encoder's character encoding.
                if (m_byUserBodyStream != null)
                    me.repackageContent(m_byUserBodyStream,
                            m_byUserContentLength, m_toServer);
                else if (m_byUserBodyData != null) {
                    // The bytes are decoded and re-encoded in the platform default charset, so
                    // what is sent can differ from what was given.
                    final String cleanByteToString = Utils.cleanString(new String(m_byUserBodyData));
                    m_toServer.write(cleanByteToString.getBytes(), 0, cleanByteToString.getBytes().length);
                }
                else {
                    final int nParts = me.bodyPartCount();

                    for (int ni = 0; ni < nParts; ni++) {
                        final Object o = me.bodyPart(ni);

                        // Parts of any other type are skipped without error.
                        if (o instanceof String)
                            writeString((String) o, me.getCharacterEncoding());
                        else if (o instanceof ByteArrayOutputStream) {
                            final ByteArrayOutputStream baos = (ByteArrayOutputStream) o;
                            baos.writeTo(m_toServer);
                        }
                    }
                }
                m_toServer.flush();

                // Read the form's response from the server
                final PostResponseReader prt = new PostResponseReader(this,
                        m_fromServer);
                // Afterwards, success is true whenever an output file name or stream was
                // configured, whatever the response held.
                prt.read();

                // Let the user know what happened to the form's response
                if (ftUtil.goodString(m_sResponse)
                        || ftUtil.goodString(m_sOutputFileName)
                        || m_OutputStream != null)
                    bRC = true;
            }
            catch (final Exception e) {
                bRC = false;
            }
            finally {
                // Always disconnects, so m_bHaveConnection is false after every post.
                disconnect();
            }
        }

        if (!bRC && m_FormPoster != null)
            m_FormPoster.postProcessMIMEHeader(m_sHTTPError);

        return bRC;
    }

    /**
     * Returns a new String, or null when no response was stored.
     */
    public String getResponse()
    {
        String sRC = null;

        if (m_sResponse != null)
            sRC = new String(m_sResponse);

        return sRC;
    }

    public byte[] getRawResponse()
    {
        // The internal array itself is returned, not a copy.
        return m_byRawResponse;
    }

    public String getOutputFileName()
    {
        return m_sOutputFileName;
    }

    public String getHeader()
    {
        // Null at the start of every post until a response header is stored.
        return m_sHeader;
    }
}
