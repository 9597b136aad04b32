/*
 * Holds one scheduled event: a name, a type, an enabled flag, a TimePattern for when it fires, a
 * target and a params string. Records come from a database row through FTEventRecordFromDB or from
 * the Request and EMail factories, and getDBValList writes the same six fields back as column
 * values named by ftEvent. For EMail events the target is the recipient, and params packs the body
 * file, attachments, content type and charset as name=value; pairs, which getFilename,
 * getAttachments, getContentType and getCharset take apart again. shouldFire hands the time check
 * to the TimePattern.
 */
package COM.AldeNo.Event;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;

public class FTEventRecord
{
  private String m_strName;
  private FTEventType m_Type;
  private boolean m_bEnabled;
  private TimePattern m_Times;
  /**
   * Holds the application logic for Request events and the recipient for EMail events; the getters
   * hand it out only for the matching type.
   */
  private String m_strTarget;
  private String m_strParams;
  private static String body = "body";
  private static String attachments = "attachments";
  private static String contenttype = "contenttype";
  private static String charset = "charset";
  
  public static final FTEventRecord FTEventRecordFromDB(IDBResult rs)
  {
    FTEventRecord record = new FTEventRecord();
    record.m_strName = rs.GetColumnValueString(ftEvent.eventname());
    record.m_Type = FTEventType.parseType(rs.GetColumnValueInt(ftEvent.type()));
    // A type code other than 1 or 2 makes the row unusable, so null is returned instead of a
    // partly filled record.
    if (record.m_Type == null) {
      return null;
    }
    // Any non-zero value counts as enabled, matching the 1 or 0 that getDBValList writes.
    record.m_bEnabled = (rs.GetColumnValueInt(ftEvent.enabled()) != 0);
    record.m_strTarget = rs.GetColumnValueString(ftEvent.target());
    record.m_strParams = rs.GetColumnValueString(ftEvent.params());
    record.m_Times = TimePattern.valueOf(rs.GetColumnValueString(ftEvent.times()));
    return record;
  }
  
  public static final FTEventRecord RequestEventRecord(String name, boolean enabled, String times, String applogic, String params)
  {
    applogic = ftUtil.safeString(applogic);
    times = ftUtil.safeString(times);
    params = ftUtil.safeString(params);
    FTEventRecord record = new FTEventRecord();
    record.m_strName = name;
    record.m_Type = FTEventType.Request;
    record.m_bEnabled = enabled;
    record.m_strTarget = applogic;
    record.m_strParams = params;
    record.m_Times = TimePattern.valueOf(times);
    return record;
  }
  
  public static final FTEventRecord EMailEventRecord(String name, boolean enabled, String times, String recipient, String filename, String contentType, String charSet, FTValList attach)
  {
    recipient = ftUtil.safeString(recipient);
    times = ftUtil.safeString(times);
    filename = ftUtil.safeString(filename);
    FTEventRecord record = new FTEventRecord();
    record.m_strName = name;
    record.m_Type = FTEventType.EMail;
    record.m_bEnabled = enabled;
    record.m_strTarget = recipient;
    // params are stored as "body=<file>;attachments=<key>::<value>,...;contenttype=...;charset=...;"
    String params = body + "=" + filename + ";";
    String temp = null;
    // Each attachment becomes key::value, and the pairs are joined by commas; with no attachments
    // the attachments pair is left out. For getAttachments to split them again, keys and values
    // must not contain ',', '::' or ';'.
    if ((null != attach) && (!attach.isEmpty())) {
      for (Iterator it = attach.keySet().iterator(); it.hasNext();)
      {
        String key = (String)it.next();
        String value = (String)attach.getVal(key).GetObj();
        if (null == temp) {
          temp = key + "::" + value;
        } else {
          temp = temp + "," + key + "::" + value;
        }
      }
      params = params + attachments + "=" + temp + ";";
    }
    // The content type and charset pairs are added only when ftUtil.goodString accepts the value;
    // when a pair is left out, the matching getter returns an empty string.
    if (ftUtil.goodString(contentType)) {
      params = params + contenttype + "=" + contentType + ";";
    }
    if (ftUtil.goodString(charSet)) {
      params = params + charset + "=" + charSet + ";";
    }
    record.m_strParams = params;
    record.m_Times = TimePattern.valueOf(times);
    return record;
  }
  
  private FTEventRecord() {}
  
  /**
   * Splits a description of the form target, space, params, space, times into the three buffers
   * after emptying them. Text before the first space goes to target, text between the first and
   * second space goes to params, and the rest goes to times. For "T P X Y" the results are T, P
   * and "X Y". With one space only target is filled, and with none, or with a leading space, all
   * three stay empty. Errors such as a null description are swallowed, and the buffers stay empty.
   */
  public static void parseDescription(String description, StringBuffer targetbuf, StringBuffer paramsbuf, StringBuffer timesbuf)
  {
    try
    {
      targetbuf.setLength(0);
      paramsbuf.setLength(0);
      timesbuf.setLength(0);
      int from = 0;
      int whitespace = description.indexOf(' ');
      if (whitespace > 0)
      {
        targetbuf.append(description.substring(from, whitespace));
        from = whitespace + 1;
        whitespace = description.indexOf(' ', from);
        if (whitespace > 0)
        {
          paramsbuf.append(description.substring(from, whitespace));
          timesbuf.append(description.substring(whitespace + 1));
        }
      }
    }
    catch (Exception e) {}
  }
  
  public FTValList getDBValList()
  {
    FTValList ivl = new FTValList();
    ivl.setValString(ftEvent.eventname(), this.m_strName);
    ivl.setValString(ftEvent.type(), this.m_Type.toString());
    // Written as 1 or 0 so FTEventRecordFromDB reads back the same flag; the type is stored as its
    // numeric code.
    ivl.setValString(ftEvent.enabled(), this.m_bEnabled ? "1" : "0");
    ivl.setValString(ftEvent.times(), this.m_Times.toString());
    ivl.setValString(ftEvent.target(), this.m_strTarget);
    ivl.setValString(ftEvent.params(), this.m_strParams);
    return ivl;
  }
  
  public String getName()
  {
    return this.m_strName;
  }
  
  public FTEventType getType()
  {
    return this.m_Type;
  }
  
  public boolean isEnabled()
  {
    return this.m_bEnabled;
  }
  
  public String getTimes()
  {
    return this.m_Times.toString();
  }
  
  public String getAppLogic()
  {
    return this.m_Type == FTEventType.Request ? this.m_strTarget : null;
  }
  
  public String getParams()
  {
    return this.m_Type == FTEventType.Request ? this.m_strParams : null;
  }
  
  public String getRecipient()
  {
    return this.m_Type == FTEventType.EMail ? this.m_strTarget : null;
  }
  
  public String getFilename()
  {
    String fileName = null;
    if ((this.m_Type != FTEventType.EMail) || (null == this.m_strParams) || (this.m_strParams.equals(""))) {
      return fileName;
    }
    // A params string that does not start with body is taken whole as the file name. Otherwise the
    // name runs from just after "body=" to the first ';'. For "body=a.txt;charset=x;" the ';' is
    // at 10, which is beyond 5, so the result is "a.txt". With no ';', everything after "body=" is
    // used.
    if (!this.m_strParams.startsWith(body))
    {
      fileName = this.m_strParams;
    }
    else
    {
      int i = this.m_strParams.indexOf(";");
      if (i > body.length() + 1) {
        fileName = this.m_strParams.substring(body.length() + 1, i);
      } else {
        fileName = this.m_strParams.substring(body.length() + 1);
      }
    }
    return fileName;
  }
  
  public FTValList getAttachments()
  {
    FTValList attach = new FTValList();
    if ((this.m_Type != FTEventType.EMail) || (null == this.m_strParams) || (this.m_strParams.equals(""))) {
      return attach;
    }
    // The search includes the leading ';', so the pair is found only after an earlier pair such as
    // body=, which EMailEventRecord always writes first.
    int i = this.m_strParams.indexOf(";" + attachments + "=");
    if (-1 == i) {
      return attach;
    }
    // Skips the ';', the name and the '=', 13 characters in all, to land on the first character of
    // the value, which ends at the next ';'.
    int start = i + attachments.length() + 2;
    if (this.m_strParams.length() <= start) {
      return attach;
    }
    String temp = this.m_strParams.substring(start);
    int end = temp.indexOf(";");
    temp = temp.substring(0, end);
    StringTokenizer st = new StringTokenizer(temp, ",");
    while (st.hasMoreTokens())
    {
      String s = st.nextToken();
      int index = s.indexOf("::");
      if (-1 != index) {
        // Each key::value token maps the key to a File built from the value, and tokens without ::
        // are skipped; for "a::x.pdf,b::y.pdf" the list gets keys a and b.
        attach.put(s.substring(0, index), new File(s.substring(index + 2)));
      }
    }
    return attach;
  }
  
  public String getContentType()
  {
    String ct = "";
    if ((this.m_Type != FTEventType.EMail) || (null == this.m_strParams) || (this.m_strParams.equals(""))) {
      return ct;
    }
    // Uses the same lookup as getAttachments: it finds ";contenttype=", steps past it and reads up
    // to the next ';'; an EMail record without the pair yields an empty string.
    int i = this.m_strParams.indexOf(";" + contenttype + "=");
    if (-1 == i) {
      return ct;
    }
    int start = i + contenttype.length() + 2;
    if (this.m_strParams.length() <= start) {
      return ct;
    }
    String temp = this.m_strParams.substring(start);
    int end = temp.indexOf(";");
    ct = temp.substring(0, end);
    return ct;
  }
  
  public String getCharset()
  {
    String encoding = "";
    if ((this.m_Type != FTEventType.EMail) || (null == this.m_strParams) || (this.m_strParams.equals(""))) {
      return encoding;
    }
    // Reads the charset pair the same way; only EMail records that have the pair give a non-empty
    // result.
    int i = this.m_strParams.indexOf(";" + charset + "=");
    if (-1 == i) {
      return encoding;
    }
    int start = i + charset.length() + 2;
    if (this.m_strParams.length() <= start) {
      return encoding;
    }
    String temp = this.m_strParams.substring(start);
    int end = temp.indexOf(";");
    encoding = temp.substring(0, end);
    return encoding;
  }
  
  /**
   * Whether the event is due is decided entirely by the TimePattern's match against the given
   * calendar.
   */
  public boolean shouldFire(GregorianCalendar last)
  {
    return this.m_Times.matches(last);
  }
}
