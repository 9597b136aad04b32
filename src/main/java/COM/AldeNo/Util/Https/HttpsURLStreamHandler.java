package COM.AldeNo.Util.Https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** Class used to enable HTTPS URL connections
 */
public class HttpsURLStreamHandler extends URLStreamHandler {

   public URLConnection openConnection(URL url) throws IOException
   {
      return new HttpsURLConnection(url);
   }
}
