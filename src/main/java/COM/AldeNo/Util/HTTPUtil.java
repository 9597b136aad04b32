package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class HTTPUtil
{
  /**
   * Converts an HTTP date specification (such as that used for Date headers
   * and dates in cookies) to a calendar.  The dates should be in one of the
   * formats below.
   * Sunday, 9-Nov-94 08:49:37 GMT
   * Sun, 09 Nov 1994 08:49:37 GMT
   * Sun Nov 9 08:49:37 GMT 1994
   * @param sDateTime The HTTP date string to convert
   */
  public static GregorianCalendar httpDateToCalendar(String sDateTime) throws Exception
  {
    TimeZone tz = null;
    GregorianCalendar gcRC = null;
    String sTemp, sDate = null, sTime = null, sTimeZone = null;

    // The first thing to get rid of is the day of week.
    int nOffset = sDateTime.indexOf(',');
    // Only a comma after the first character counts, so a leading day name such as "Sunday," is
    // dropped. The "Sun Nov 9" form has no comma and keeps its day name as the first element.
    if (nOffset > 0)
    {
      sDateTime = sDateTime.substring(nOffset + 1);
    }
    while (sDateTime.startsWith(" ")) sDateTime = sDateTime.substring(1);

    // Split the remainder on spaces.
    Vector vElements = ftUtil.arguments(sDateTime, 0x20);
    int nSize = vElements.size();
    // Six or more elements means the day name is still present: "Sun Nov 9 08:49:37 GMT 1994" is
    // rebuilt as date "9-Nov-1994", time "08:49:37", zone "GMT".
    if (nSize >= 6)
    {
      // Format: Sun Nov 9 08:49:37 GMT 1994
      StringBuffer sb = new StringBuffer();
      sb.append((String)vElements.elementAt(2));
      sb.append('-');
      sb.append((String)vElements.elementAt(1));
      sb.append('-');
      sb.append((String)vElements.elementAt(5));
      sDate = sb.toString();
      sTime = (String)vElements.elementAt(3);
      sTimeZone = (String)vElements.elementAt(4);
    }
    else
    {
      // "09 Nov 1994 08:49:37 GMT" has five parts. Only the first two gaps become dashes, giving
      // "09-Nov-1994 08:49:37 GMT". Three or fewer parts are taken as already dashed.
      if (nSize > 3)
      {
        // Format: 09 Nov 1994 08:49:37 GMT - join the date parts with dashes
        StringBuffer sbTemp = new StringBuffer();
        for (int ni = 0; ni < nSize; ni++)
        {
          sbTemp.append((String)vElements.elementAt(ni));
          if (ni < 2) sbTemp.append('-'); else sbTemp.append(' ');
        }
        vElements = ftUtil.arguments(sbTemp.toString(), 0x20);
      }

      sDate = (String)vElements.elementAt(0);
      sTime = (String)vElements.elementAt(1);
      // The zone is optional. Without it the calendar uses the default time zone.
      if (vElements.size() > 2)
        sTimeZone = (String)vElements.elementAt(2);
    }

    Vector vDateElements = ftUtil.arguments(sDate, 0x2D);
    sTemp = (String)vDateElements.elementAt(0);
    int nDay = Integer.parseInt(sTemp);
    sTemp = (String)vDateElements.elementAt(1);
    // zero-based month index, as expected by Calendar.MONTH
    int nMonth = sMonths.indexOf(sTemp.toLowerCase()) / 4;

    sTemp = (String)vDateElements.elementAt(2);
    int nYear = Integer.parseInt(sTemp);
    // two-digit years: 70-99 are 19xx, 00-69 are 20xx
    if (sTemp.length() <= 2) nYear += (nYear < 70) ? 2000 : 1900;

    Vector vTimeElements = ftUtil.arguments(sTime, 0x3A);
    sTemp = (String)vTimeElements.elementAt(0);
    int nHour = Integer.parseInt(sTemp);
    sTemp = (String)vTimeElements.elementAt(1);
    int nMinute = Integer.parseInt(sTemp);
    sTemp = (String)vTimeElements.elementAt(2);
    int nSecond = Integer.parseInt(sTemp);

    if (sTimeZone != null)
    {
      // An unknown zone ID gives GMT, not an exception.
      tz = TimeZone.getTimeZone(sTimeZone);
      gcRC = new GregorianCalendar(tz);
    }
    else
    {
      gcRC = new GregorianCalendar();
    }

    gcRC.set(Calendar.ERA, GregorianCalendar.AD);
    gcRC.set(Calendar.YEAR, nYear);
    gcRC.set(Calendar.MONTH, nMonth);
    gcRC.set(Calendar.DAY_OF_MONTH, nDay);
    gcRC.set(Calendar.HOUR_OF_DAY, nHour);
    gcRC.set(Calendar.MINUTE, nMinute);
    gcRC.set(Calendar.SECOND, nSecond);
    gcRC.set(Calendar.MILLISECOND, 0);

    return gcRC;
  }

  /**
   * Parse errors propagate to the caller here, unlike calFromVal.
   */
  public static int calculateTimeDifference(String sDateTime) throws Exception
  {
    GregorianCalendar gcExpires = httpDateToCalendar(sDateTime);
    GregorianCalendar gcNow = new GregorianCalendar();
    long lTimeDiff = ftUtil.deltaTime(gcNow, gcExpires);
    // We need the time difference in seconds. So divide by 1000.
    return (int)(lTimeDiff / 1000);
  }

  /**
   * Returns null for a null list, an empty or missing value, or an unparseable date.
   */
  protected static GregorianCalendar calFromVal(String sKey, FTValList vl)
  {
    GregorianCalendar gc = null;
    if (vl != null)
    {
      String sVal = vl.getValString(sKey);
      if (ftUtil.goodString(sVal))
      {
        try
        {
          gc = httpDateToCalendar(sVal);
        }
        catch (Exception ex)
        {
          // unparseable dates yield null
        }
      }
    }
    return gc;
  }

  public static GregorianCalendar getExpiresTime(FTValList vl)
  {
    return calFromVal("Expires", vl);
  }

  public static GregorianCalendar getLastModifiedTime(FTValList vl)
  {
    return calFromVal("Last-Modified", vl);
  }

  /*
   * The months in a string
   */
  private final static String sMonths = "jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec";

}
