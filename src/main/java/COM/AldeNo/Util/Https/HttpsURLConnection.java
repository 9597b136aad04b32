/*
 * Runs an HTTP/1.0 exchange over an SSL socket from HttpsSocket for URLConnection users. connect
 * opens the socket once. The first getInputStream or getHeaderField call then runs sendRequest,
 * which writes the request line and headers and parses the status line and response headers byte
 * by byte. Headers are kept in m_htHeaders under upper-case names, and m_bHaveHeader stops the
 * request from being sent twice. The date, length and type getters reach the headers through
 * getHeaderField, so reading any header triggers the request.
 */
package COM.AldeNo.Util.Https;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** To put https into the url stream handler
 */

public class HttpsURLConnection extends HttpURLConnection 
{    
   private final Log log = LogFactory.getLog("com.fatwire.logging.cs");
   protected int m_nPort;
   protected boolean m_bHaveHeader;
   protected Socket m_socket;
   protected InputStream m_inputStream;
   protected OutputStream m_outputStream;
   /**
    * Response headers keyed by upper-case name with the colon removed; filled only by sendRequest.
    */
   protected Hashtable m_htHeaders;
    
   /** construct a HttpsURLConnection class object
     * this class is instantiated from the HttpsURLStreamHandler class
     * @param urlIn the URL that the stream connection is created for
     */
   public HttpsURLConnection(URL urlIn)
   {
      super(urlIn);
      url = urlIn;
      m_nPort = url.getPort();
      // URL.getPort returns -1 when the URL names no port, so the HTTPS default 443 is used.
      if (m_nPort == -1) m_nPort = 443;
      m_socket = null;
      m_inputStream = null;
      m_outputStream = null;
      m_htHeaders = new Hashtable();
      m_bHaveHeader = false;
   }
    
   public void connect() throws IOException,UnknownHostException 
   {
      /* this can throw the NoClassDefFound exception - which is not an IOException !!!!!!
       * repackage here */
      try {
         // The inherited connected flag makes repeated calls reuse the first socket.
         if (!connected) {
            m_socket = HttpsSocket.create(url.getHost(), m_nPort);
            m_inputStream = m_socket.getInputStream();
            m_outputStream = m_socket.getOutputStream();
            connected = true;
         }
      } catch (NoClassDefFoundError err) {
         // A missing SSL class surfaces as NoClassDefFoundError, which is an Error. Rethrowing it
         // as UnknownHostException lets callers that catch IOException handle it.
         throw new UnknownHostException(err.getMessage());
      }
   }
    
   public void disconnect()
   {
      try {
         // If connect never succeeded m_socket is null, and the resulting exception is swallowed
         // like any close failure.
         m_socket.close();
      } catch (Exception e) {}
   }    
    
   public Object getContent() throws IOException
   {
      return getInputStream();
   }
    
   public String getContentEncoding()
   {
      return getHeaderField("CONTENT-ENCODING");
   }
    
   public String getContentType()
   {
      return getHeaderField("CONTENT-TYPE");
   }
    
   public int getContentLength()
   {
      return getHeaderFieldInt("CONTENT-LENGTH", -1);
   }
    
   public long getDate()
   {
      return getHeaderFieldDate("DATE", 0L);
   }
    
   public long getLastModified()
   {
      return getHeaderFieldDate("LAST-MODIFIED", 0L);
   }
    
   public long getExpiration()
   {
      return getHeaderFieldDate("EXPIRES", 0L);
   }
    
   public String getHeaderField(String sName)
   {
      String s = null;
      try { 
         // Connect or send failures are only logged. The lookup then returns null, or a header
         // stored by an earlier call.
         connect();
         sendRequest(method);
      } catch (Exception e) { log.error(e,e); };
      // Upper-casing matches the stored keys, so lookups ignore case.
      s = (String)m_htHeaders.get(sName.toUpperCase());
      return s;
   }
    
   public InputStream getInputStream() throws IOException
   {
      if (doInput) {
         connect();
         sendRequest(method);
         return m_inputStream;
      }
      // Reached when doInput has been turned off.
      throw new ProtocolException();    
   }
    
   public boolean usingProxy()
   {
      boolean bRC;
    
      try {
         // Only connects and sends nothing, so VIA is found only if an earlier header or stream
         // call already read the response.
         connect();                  
      } catch (Exception e) { log.error(e,e); }
        
      if (((String)m_htHeaders.get("VIA")) != null) 
         bRC = true;
      else 
         bRC = false;
        
      return bRC;
   }
    
   void sendRequest(String s) throws IOException
   {
      String sRequest = null;
      String sEnd = "\r\n";
        
      // Once the headers are read, later calls send and read nothing.
      if (m_bHaveHeader == false) {
         if (method.equals("GET") || method.equals("HEAD") || method.equals("TRACE") || method.equals("DELETE")) {
            sRequest = method+" "+url.getFile()+" HTTP/1.0\r\n";
            m_outputStream.write(sRequest.getBytes());
            m_outputStream.write(requestHeader().getBytes());
            m_outputStream.write(sEnd.getBytes());
         }
         else if (method.equals("POST") || method.equals("PUT")) {
            sRequest = method+" "+url.getFile()+" HTTP/1.0\r\n";
            m_outputStream.write(sRequest.getBytes());
            m_outputStream.write(requestHeader().getBytes());
            m_outputStream.write(sEnd.getBytes());
            // POST and PUT get one more CRLF after the blank line that ends the headers.
            m_outputStream.write(sEnd.getBytes());
         }
           
         // readLine takes one byte at a time through read(), so nothing past the blank line is
         // consumed and the body stays in the stream.
         DataInputStream dis = new DataInputStream(m_inputStream);
         int nBegin = 0,nEnd;
         String sLine = null;
         while (true) {
            try {
               sLine = readLine(dis);
            } catch (RuntimeException e) {
               // readLine wraps IOException in RuntimeException; unwrapping restores the checked
               // type for callers.
               if (e.getCause() instanceof IOException) throw (IOException)e.getCause();
               throw e;
            }
            // For the status line HTTP/1.0 200 OK, the spaces are at 8 and 12, giving responseCode
            // 200 and responseMessage OK. With only one space, neither field is set.
            if (sLine.toUpperCase().startsWith("HTTP")) {
               nBegin = sLine.indexOf(" ");
               if (nBegin != -1) {
                  nEnd = sLine.indexOf(" ",nBegin+1);
                  if (nEnd != -1) {
                     responseCode = Integer.parseInt(sLine.substring(nBegin+1,nEnd));
                     responseMessage = sLine.substring(nEnd+1);
                  }
               }
            }
            else if (sLine.length() == 0) {
               // Ends at the blank line after the headers. readLine also returns an empty string
               // at end of stream, so a closed connection ends the loop too.
               break;
            }
            else {
               // Splits at the first space and drops the character before it as the colon:
               // Content-Type: text/html gives key CONTENT-TYPE and value text/html. Lines with no
               // space, or starting with one, are skipped.
               nBegin = sLine.indexOf(" ");
               if (nBegin > 0)
                  m_htHeaders.put(sLine.substring(0, nBegin - 1).toUpperCase(), sLine.substring(nBegin + 1));
            }
         }
         m_bHaveHeader = true;
         // Callers read the body from this wrapper, positioned just past the headers.
         m_inputStream = dis;
      }
   }
    
   String requestHeader() throws IOException
   {
      StringBuffer sb = new StringBuffer();
      sb.append("Host: "+url.getHost()+"\r\n");
        
      if (ifModifiedSince != 0L) {
         // Locale.US and GMT give the fixed English HTTP date form, e.g. 86400000 ms formats as
         // Fri, 02 Jan 1970 00:00:00 GMT.
         SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
         df.setTimeZone(TimeZone.getTimeZone("GMT"));
         sb.append("If-Modified-Since: "+df.format(new Date(ifModifiedSince))+"\r\n");
      }
        
      if (useCaches == false) {
         sb.append("Cache-Control: no-cache\r\n");
      }
        
      return sb.toString();
   }    
    
   /**
    * Returns the line without its terminator, one char per byte. A CR ends the line and the next
    * byte is consumed without checking that it is LF. IOExceptions leave wrapped in
    * RuntimeException.
    */
   protected String readLine(DataInputStream dis)
   {
      StringBuffer sb = new StringBuffer();
    
      try { 
         while (true) {
            int c = dis.read();
            if (c == '\n' || c == -1)
               break;
            if (c == '\r') {
               dis.read();
               break;
            }
            sb.append((char)c);
         }
      } catch (IOException e) { throw new RuntimeException(e); }
      return sb.toString();
   }
}
