/*
 * Presents a fixed set of event records as a table whose rows are FTEventRecord objects and whose
 * columns are the eight names in m_mLabel. The records are copied into an array at construction,
 * and the base class is given the column names and the row count. getValue reads one column of the
 * record at the base class's current row, and flush releases the array along with the base state.
 */
package COM.AldeNo.Event;

import COM.AldeNo.Util.AbstractList;
import COM.AldeNo.Util.ftUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EventList
  extends AbstractList
{
  private static final int m_iName = 0;
  private static final int m_iType = 1;
  private static final int m_iEnabled = 2;
  private static final int m_iTime = 3;
  private static final int m_iTarget = 4;
  private static final int m_iRecipient = 5;
  private static final int m_iParams = 6;
  private static final int m_iFilename = 7;
  /**
   * Maps each column name to the case number used in getValue; its key set is also the column list
   * handed to the base class.
   */
  private static final Map m_mLabel;
  private Object[] m_aObject;
  
  static
  {
    m_mLabel = new HashMap();
    m_mLabel.put("name", new Integer(m_iName));
    m_mLabel.put("type", new Integer(m_iType));
    m_mLabel.put("enabled", new Integer(m_iEnabled));
    m_mLabel.put("time", new Integer(m_iTime));
    m_mLabel.put("target", new Integer(m_iTarget));
    m_mLabel.put("recipient", new Integer(m_iRecipient));
    m_mLabel.put("params", new Integer(m_iParams));
    m_mLabel.put("filename", new Integer(m_iFilename));
  }
  
  public EventList(String sName, Collection oCollection)
  {
    super(m_mLabel.keySet(), sName, oCollection.size());
    this.m_aObject = oCollection.toArray();
  }
  
  public EventList(String sName, FTEventRecord oFTEventRecord)
  {
    super(m_mLabel.keySet(), sName, 1);
    this.m_aObject = new Object[] { oFTEventRecord };
  }
  
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
  
  public void flush()
  {
    super.flush();
    this.m_aObject = null;
  }
  
  public String getValue(String columname)
    throws NoSuchFieldException
  {
    String result = null;
    Integer iLabel;
    // An unknown column name fails at once, before any row is looked at.
    if ((iLabel = (Integer)m_mLabel.get(columname)) == null) {
      throw new NoSuchFieldException(columname);
    }
    try
    {
      int iIndex;
      // currentRow() counts from 1, so row 2 reads m_aObject[1]; a value of 0 or less leaves the
      // result null.
      if ((iIndex = currentRow()) > 0)
      {
        FTEventRecord oFTEventRecord = (FTEventRecord)this.m_aObject[(iIndex - 1)];
        switch (iLabel.intValue())
        {
        case m_iName: 
          result = oFTEventRecord.getName();
          break;
        case m_iType: 
          result = oFTEventRecord.getType().toString();
          break;
        case m_iEnabled: 
          result = new Boolean(oFTEventRecord.isEnabled()).toString();
          break;
        case m_iTime: 
          result = oFTEventRecord.getTimes();
          break;
        case m_iTarget: 
          // The target, recipient, params and filename getters return null when the record's type
          // does not own that field, so their results go through ftUtil.safeString, while name and
          // time are returned as they are.
          result = ftUtil.safeString(oFTEventRecord.getAppLogic());
          break;
        case m_iRecipient: 
          result = ftUtil.safeString(oFTEventRecord.getRecipient());
          break;
        case m_iParams: 
          result = ftUtil.safeString(oFTEventRecord.getParams());
          break;
        case m_iFilename: 
          result = ftUtil.safeString(oFTEventRecord.getFilename());
        }
      }
    }
    catch (Exception exception) {}
    return result;
  }
}
