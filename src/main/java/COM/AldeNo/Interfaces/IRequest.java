package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ContentServerException;

import com.fatwire.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

/** Provides access to the attributes of the request. 
 * 
 */
public interface IRequest {
  
  /**
   * Provide a cookie to the response.
   * @param c Cookie
   */
  void addCookie(Cookie c);

  /**
   * Provide a cookie to the response.
   * @param name cookie name
   * @param value cookie value
   * @param comment cookie flag
   * @param maxAge cookie maxAge
   * @param path cookie path
   * @param domain domain
   */
  void addCookie(String name, String value, boolean comment,int maxAge,String path,String domain);

  boolean containsHeader(String name);

  String encode(String url, Map args, boolean bArgList, boolean bEncoding);

  void flush(boolean b) throws Exception;

  Object getAttribute(String key);

  String getRequestCharacterEncoding();

  String getResponseCharacterEncoding();

  /** Returns the requested cookie.
   * 
   * @param name the name of the cookie you want
   */
  String getCookie(String name);

  Collection getCookieNames();
  Collection getCookies();

  String getHeader(String name);
  Enumeration getHeaderNames();
  InputStream getInputStream() throws IOException;
  
  /** 
   * Provides access to the Servlet object.
   * @return the servlet
   */
  IServlet getIServlet();

  /** 
   * @return The HTTP method used in the request (GET, POST, etc.)
   */
  String getMethod();

  /** 
   * @param parms the map to which the parameters found in the multipart post are added. */
  void readMultiPartPost(Map parms) throws IOException;

  /** This method outputs the response of the request.
   * 
   * @param useHeader if set, the HTTP header will be output
   * @param disableOverride if set, feed overrides will be disabled
   */
  void getOutput(boolean useHeader,boolean disableOverride) throws Exception;

  String getParameter(String key);

  Enumeration getParameterNames();

  /** This method copies the parameters of the request into the provided map.
   * 
   * @param hmvl receives the named parameters found
   */
  void getParameters(Map hmvl);

  String[] getParameterValues(String pname);

  /** Gets the path info */
  String getPathInfo();
  
  /** Gets the protocol, e.g. HTTP/1.1 */
  String getProtocol();
  
  String getQueryString();

  /** Gets the IP address of the client. */
  String getRemoteAddr();
  String getRemoteHost();
  
  /** Gets the request URI */
  String getRequestURI();

  /** Gets the scheme part of the requested URL, e.g., http, https. */
  String getScheme();
  String getServerName();
  int getServerPort();
  String getServletPath();
  String getContentType();
  int getContentLength();
  boolean getSession(boolean create);
  Object getSessionAttribute(String key);
  String getSessionId();
  int getSessionMaxInactiveInterval();

  /** Returns a URL for the given definition. */
  String getURL(Definition d, String base);

 
  Enumeration getAttributeNames();
  Enumeration getSessionAttributeNames();
  
  /** Include the document in the current location */
  void include(String path,boolean b) throws Exception;
  void invalidateSession();
  boolean isRequestedSessionIdFromCookie();

  String getNamespace() ;
  Principal getUserPrincipal();

  /** Pop an output stream off the stack of streams. */
  void popOutputStream();

  /** Push a writer onto the stack of writers.
   * 
   * @param out the writer for the response
   */
  void pushOutputStream(Writer out);
  
  void pushOutputStream(OutputStream out);
  
  void pushOutputStream(PageContext pcont);
  
  void removeAttribute(String key);
  void removeSessionAttribute(String key);
  
  /** This method sends an error back to the caller.
   *
   * @param errcode the error code to send back
   * @param errmessage the error message to send back
   */
  void sendError(int errcode,String errmessage) throws Exception;
  
  void setAttribute(String key,Object value);
  void setContentType(String type);
  void setHeader(String header,String value);
  void setSessionAttribute(String key,Object value);
  void setSessionMaxInactiveInterval(int interval);

  /** This method sets the HTTP response code.
   * 
   * @param s the response code
   */
  void setStatus(int s);
  
  /** Writes the string to the response output stream for this request.
   * 
   * @param buf the String data to write
   * @param write of even boolean
   * @throws Exception in the event of an error
   */
  void write(String buf, boolean write) throws Exception;
  
  /** Writes the binary data to the response output stream for this request.
   * 
   * @param buf the binary data to write
   * @param writeHeader header boolean .....
   * @throws Exception in the event of an error
   */
  void write(byte[] buf, boolean writeHeader) throws Exception;
  
  /** Writes the binary data to the response output stream for this request.
   * 
   * @param buf the binary data to write
   * @param offset the offset to start writing the data
   * @param length the amount of data to write
   * @param writeHeader header writer boolean
   * @throws Exception in the event of an error
   */
  void write(byte[] buf, int offset, int length, boolean writeHeader) throws Exception;
  
  boolean isCommitted();
  
  void handleError( ContentServerException ex );
}
