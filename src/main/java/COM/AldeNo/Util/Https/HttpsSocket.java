/*
 * Builds SSL client sockets for HTTPS in one of three ways: a tunnel through an HTTP proxy, a JSSE
 * socket when the SSLSocket system property is JSSE, or the library's own SSLSocket. The proxy
 * case is checked before the property. Cipher suites and the debug flag go into an SSLParams
 * object used by the tunnel and library sockets, while the JSSE socket keeps platform defaults.
 * Whether RC4 suites are offered depends on a one-time class lookup cached in static fields.
 */
package COM.AldeNo.Util.Https;

import COM.AldeNo.Util.ftUtil;

import talletix.SSL.SSLParams;
import talletix.SSL.SSLTunneledSocket;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Generic create an https socket. */

public class HttpsSocket 
{
   /**
    * Read on each create call, so setDebug affects only sockets made afterwards.
    */
   static boolean mDebug = false;
   /** set debug of generated https sockets */
   public static void setDebug(boolean b) {mDebug = b;}
  
   
   //----------------------------------------------------------------------------------------
   protected static boolean m_bTriedLoad = false;
   protected static boolean m_bRC4Loaded = false;

   /**
    * Probes once for the RC4 key class and caches the answer. The tried flag is set before the
    * lookup, so a failed probe is never retried.
    */
   protected static boolean isRC4Loaded()
   {
      if (m_bTriedLoad == false) {
         try {
            m_bTriedLoad = true;
            Class.forName("COM.rsa.jsafe.JA_RC4Key");
            m_bRC4Loaded = true;
         } catch (Exception e) { 
         } catch (NoClassDefFoundError err) {};
      }
      return m_bRC4Loaded;
   }
   
   
   //----------------------------------------------------------------------------------------
   
   
   /** create an https socket to the specified host and proxy server
     * NOTE: the generated object extends java.net.Socket
     */
   public static Socket create(String sHost, int nPort,String sProxy,int nProxyPort) 
      throws IOException, UnknownHostException 
   {
      SSLParams params = new SSLParams();
      short cs[];
      // The array length must equal the number of suites filled below: four always, plus three
      // when RC4 is present. The second isRC4Loaded call returns the cached flag, so both checks
      // agree.
      if (isRC4Loaded()) 
         cs = new short[7];
      else 
         cs = new short[4];
      
      /* no suite without encryption (1, 2) or with export-grade keys (3, 8, 23, 25) is offered */
      cs[0] = 26;        cs[1] = 27;
      cs[2] = 9;         cs[3] = 10;
      
      /* the RC4 suites are only offered when jsafe RC4 support is available */
      if (isRC4Loaded()) {
         cs[4] = 4;         cs[5] = 5;
         cs[6] = 24;
      }

      
      params.setClientCipherSuites(cs);
      params.setDebug(mDebug);
      
      
      if (ftUtil.goodString(sProxy)) {
         // A non-positive proxy port falls back to 80.
         if (nProxyPort <= 0) nProxyPort = 80;
         // Extra header lines, each ending in CRLF, are passed to SSLTunneledSocket along with the
         // target host and port.
         StringBuffer sbHeader = new StringBuffer();
         sbHeader.append("Host: ");
         sbHeader.append(sHost);sbHeader.append("\r\n");
         sbHeader.append("User-Agent: Mozilla/4.03 [en] (WinNT; I)");sbHeader.append("\r\n");
         sbHeader.append("Proxy-Connection: Keep-Alive");sbHeader.append("\r\n");
         sbHeader.append("Pragma: no-cache");sbHeader.append("\r\n");
         
         return new SSLTunneledSocket(sHost, nPort, sProxy, nProxyPort, sbHeader.toString(), params);
      }
      
      // Only the exact value JSSE selects the platform stack, and this path ignores the SSLParams
      // cipher list and debug flag.
      if ("JSSE".equals(System.getProperty("SSLSocket"))) {
         SSLSocketFactory sslSocketFct;
         SSLSocket socket;

         sslSocketFct = (SSLSocketFactory)SSLSocketFactory.getDefault();
         socket = (SSLSocket)sslSocketFct.createSocket(sHost, nPort);
         try {
            SSLParameters sslParams = socket.getSSLParameters();
            // HTTPS endpoint identification makes the handshake check the server certificate
            // against the host name.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParams);
            // Handshaking here makes certificate failures surface from create. On failure the
            // socket is closed before rethrowing, so it is not left open.
            socket.startHandshake();
         } catch (IOException e) {
            socket.close();
            throw e;
         }
         return socket;
      }

      return new talletix.SSL.SSLSocket(sHost,nPort,params);
   }

   /** create an https socket to the specified host
     * NOTE: the generated object extends java.net.Socket
     */
   public static Socket create(String sHost, int nPort) 
      throws IOException, UnknownHostException 
   {
      return create(sHost,nPort,null,-1);
   }  
   
}
