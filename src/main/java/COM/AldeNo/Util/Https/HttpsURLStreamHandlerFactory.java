/*
 * Hands the HTTPS handler to the URL machinery, matching the protocol name without regard to case.
 */
package COM.AldeNo.Util.Https;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/** Class used to enable HTTPS URL connections
 */
public class HttpsURLStreamHandlerFactory implements URLStreamHandlerFactory {

   public URLStreamHandler createURLStreamHandler(String sProtocol)
   {
      if (sProtocol.equalsIgnoreCase("https")) {
         return new HttpsURLStreamHandler();
      }
      // Null lets URL fall back to its built-in handler for every other protocol.
      return null;
   }
}
