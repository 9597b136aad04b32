package COM.AldeNo.Interfaces;

import javax.servlet.http.Cookie;

/** This interface is used to provide the MIME servlet/ CGI with needed header information. The header information
 *  allows for the feed or content to be delivered in the correct MIME type.
 * 
 */
public interface IMIMENotifier {
  
  /**
  * Provide header information back to the caller.
  * @param hdrs header
  * @param cookies cookie
  * @param mimetype mimeType
  * @param response response
  */
  void setHeaderData(FTValList hdrs, Cookie[] cookies, String mimetype, int response);
}
