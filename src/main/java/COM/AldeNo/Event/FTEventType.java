/*
 * Defines the two event kinds as shared instances with codes 1 (Request) and 2 (EMail), and the
 * private constructor keeps other classes from creating more. parseType maps a stored code back to
 * one of them and returns null for any other code or for non-numeric text, so callers can compare
 * types with ==.
 */
package COM.AldeNo.Event;

public class FTEventType
{
  private static final int s_nRequest = 1;
  public static final FTEventType Request = new FTEventType(s_nRequest);
  private static final int s_nEMail = 2;
  public static final FTEventType EMail = new FTEventType(s_nEMail);
  private int m_nType;
  
  public static final FTEventType parseType(String strType)
  {
    try
    {
      int nType = Integer.parseInt(strType);
      return parseType(nType);
    }
    catch (NumberFormatException ne) {}
    return null;
  }
  
  public static final FTEventType parseType(int nType)
  {
    switch (nType)
    {
    case s_nRequest: 
      return Request;
    case s_nEMail: 
      return EMail;
    }
    return null;
  }
  
  public final String toString()
  {
    return Integer.toString(this.m_nType);
  }
  
  public final int toInt()
  {
    return this.m_nType;
  }
  
  private FTEventType(int type)
  {
    this.m_nType = type;
  }
}
