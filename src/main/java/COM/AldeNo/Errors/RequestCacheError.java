/*
 * Builds RequestCacheError instances, each carrying an error code, a result code, optional message
 * parameters and the page to show for the error. The public factory methods are instance methods:
 * each calls getErrorCode() on the receiver and passes its value, with one of the result-code
 * constants below, to a constructor, so a subclass that overrides getErrorCode() changes the code
 * of every error it makes. Errors default to the page formerror.html, while the two security
 * factories choose formpriv.html.
 */
package COM.AldeNo.Errors;

import COM.AldeNo.Util.ftErrorsException;

public class RequestCacheError
  extends ftErrorsException
{
  public static final int m_nINIT = 10;
  public static final int m_nINIT_PROPS = 11;
  public static final int m_nINIT_COMMAND = 12;
  public static final int m_nINIT_PARAMS = 13;
  public static final int m_nSECURITY_FLUSH = 20;
  public static final int m_nSECURITY_SERVE = 21;
  public static final int m_nSERVE = 30;
  
  /**
   * Returns e unchanged when it already is a RequestCacheError, so repeated wrapping keeps its
   * original codes; any other exception becomes an m_nEXCEPTION error that keeps only the message.
   */
  public RequestCacheError EXCEPTION(Exception e)
  {
    if ((e instanceof RequestCacheError)) {
      return (RequestCacheError)e;
    }
    return new RequestCacheError(getErrorCode(), m_nEXCEPTION, e
      .getMessage());
  }
  
  public RequestCacheError INIT()
  {
    return new RequestCacheError(getErrorCode(), m_nINIT);
  }
  
  public RequestCacheError INIT_PROPS(String prop, String value)
  {
    return new RequestCacheError(getErrorCode(), m_nINIT_PROPS, new String[] { prop, value });
  }
  
  public RequestCacheError INIT_COMMAND()
  {
    return new RequestCacheError(getErrorCode(), m_nINIT_COMMAND);
  }
  
  public RequestCacheError INIT_PARAMS()
  {
    return new RequestCacheError(getErrorCode(), m_nINIT_PARAMS);
  }
  
  public RequestCacheError SECURITY_FLUSH()
  {
    return new RequestCacheError(getErrorCode(), m_nSECURITY_FLUSH, null, "formpriv.html");
  }
  
  public RequestCacheError SECURITY_SERVE()
  {
    return new RequestCacheError(getErrorCode(), m_nSECURITY_SERVE, null, "formpriv.html");
  }
  
  public RequestCacheError SERVE(String strURL)
  {
    return new RequestCacheError(getErrorCode(), m_nSERVE, strURL);
  }
  
  /**
   * The field initializer runs before any constructor body, so the two constructors that take
   * sErrorPage overwrite this default afterwards.
   */
  String m_sErrorPage = "formerror.html";
  
  public final String getErrorPage()
  {
    return this.m_sErrorPage;
  }
  
  protected int getErrorCode()
  {
    return requestcacheerr;
  }
  
  protected RequestCacheError()
  {
    super(0);
  }
  
  protected RequestCacheError(String s)
  {
    super(s);
  }
  
  public RequestCacheError(int errCode, int nResultCode)
  {
    super(errCode, nResultCode);
  }
  
  protected RequestCacheError(int errCode, int nResultCode, String param)
  {
    super(errCode, nResultCode, param);
  }
  
  protected RequestCacheError(int errCode, int nResultCode, String param, String sErrorPage)
  {
    super(errCode, nResultCode, param);
    this.m_sErrorPage = sErrorPage;
  }
  
  public RequestCacheError(int errCode, int nResultCode, String[] aParams)
  {
    super(errCode, nResultCode, aParams);
  }
  
  /**
   * Unlike the other four-argument constructor, this one takes the error page before the
   * parameters.
   */
  protected RequestCacheError(int errCode, int nResultCode, String sErrorPage, String[] aParams)
  {
    super(errCode, nResultCode, aParams);
    this.m_sErrorPage = sErrorPage;
  }
}
