/*
 * Runs a background loop that, on each pass, walks the event records from the ftEvent source and
 * fires every enabled record whose shouldFire accepts its last-fired time, either by sending mail
 * or by reading a URL, then pauses 30 seconds. When a cluster sync directory is configured, each
 * event's last-fired time is the modification time of a marker file in that directory, and a
 * per-event file lock guards each check. Otherwise the times live in an in-memory table. The
 * thread's start time is the floor for every last-fired time. stopThread ends the loop once the
 * current pass and pause finish.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EventThread      extends Thread
{
   private final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
   
   /**
    * Translates the fixed identifier strings below into the target names placed in request URLs;
    * it is public and mutable, so other code can add entries.
    */
   public static Map m_mAliasMap=new HashMap(10);
   static {
      m_mAliasMap.put("{29434AD0-8DE2-11D1-8599-0080C7D07E91}","ContentServer");
      m_mAliasMap.put("{40DD4E30-8DE2-11D1-8599-0080C7D07E91}","CatalogManager");
      m_mAliasMap.put("{1903F070-96C9-11D2-B5E2-0010A4FD534E}","TreeManager");
      m_mAliasMap.put("{4C1D9A90-AC86-11D1-8699-0080C77014DF}","BlobServer");
      m_mAliasMap.put("{4351F190-D52F-11D1-B292-0080C7991E4D}","CacheServer");
   }
   static final String eventDir     = "event";
   static final String eventLockDir = "lock";
   /**
    * Milliseconds slept between passes over the event list.
    */
   static final int    timeout      = 30000;
   /**
    * Volatile so that a stopThread call from another thread is seen by the loop.
    */
   private volatile boolean bContinue = true;

   ftEvent              m_Events;
   /**
    * Stays null exactly when a sync directory is set; every branch in run uses its nullness to
    * choose between file-based and in-memory tracking.
    */
   Hashtable            m_hEventTimes = null;
   /**
    * Set at the start of run, and used as the earliest last-fired time so that no event is judged
    * against times before the thread started.
    */
   GregorianCalendar    m_InitDate = null;
   
   String               m_strURLPrefix = null;
   String               m_strEMailHost = null;
   String               m_strEMailReply = null;
   String               m_strRequestHost = null;
   String               m_strSyncDir = null;
   
   EventThread(ftEvent Events,String strURLPrefix,String strEMailHost,String strEMailReply,String strRequestHost,String ClusterSync)
   {
      m_Events        = Events;
      m_strURLPrefix  = strURLPrefix;
      m_strEMailHost  = strEMailHost;
      m_strEMailReply = strEMailReply;
      m_strRequestHost = strRequestHost;
      
      // If ClusterSync does not parse, or the sync directory is not a good string, the in-memory
      // table is created instead.
      ClusterSynchronizePlatform platform = ClusterSynchronizePlatform.parsePlatform(ClusterSync);
      if(platform!=null)
         m_strSyncDir=platform.getSyncDir();
      if(!ftUtil.goodString(m_strSyncDir))
         m_hEventTimes = new Hashtable();
   }
   
   @Override
   public void run()
   {
      m_InitDate = new GregorianCalendar();
      while(bContinue){
         try {
            List<FTEventRecord> events = m_Events.getEventsList();
            for (FTEventRecord record: events) {
               if(record==null)
                  continue;
               String name = record.getName();
               if(!ftUtil.goodString(name))
                  continue;
               GregorianCalendar lastTime = null;
     
               String strProtectEvent=null;
               String strLockEvent=null;
               try {
                  if(m_hEventTimes==null){
                     strProtectEvent = m_strSyncDir+File.separatorChar+eventDir+File.separatorChar+name;
                     strLockEvent    = m_strSyncDir+File.separatorChar+eventDir+
                                        File.separatorChar+eventLockDir+File.separatorChar+name;
                     
                     // This node handles the event only when the lock call returns 1; any other
                     // result skips the event for this pass. The finally block below releases the
                     // lock on every exit from the try, including this continue.
                     if(ftFileLock.lockFileName(strLockEvent,true)!=1)
                        continue;

                     // A missing marker file has a lastModified of 0, so its time is the epoch;
                     // the check below then raises it to the start time.
                     lastTime = getLastChecked(strProtectEvent);
                     if(lastTime.before(m_InitDate))
                        lastTime=m_InitDate;
                  } else {
                     lastTime=(GregorianCalendar)m_hEventTimes.get(name);
                     if(lastTime == null)
                        lastTime = m_InitDate;
                  }
      
                  if(!record.shouldFire(lastTime))
                     continue;
               
                  // The firing time is recorded before the enabled check, so a disabled event that
                  // is due still has its time advanced.
                  if(m_hEventTimes==null) {
                     try{
                        // Writing one byte updates the file's modification time, which
                        // getLastChecked reads back on later passes. Write errors are ignored.
                        FileOutputStream fos=new FileOutputStream(strProtectEvent);
                        fos.write(' ');
                        fos.close();
                     } catch (Exception ee){}                  
                  } else {
                     m_hEventTimes.put(name,new GregorianCalendar());
                  }
               
                  if (!record.isEnabled())
                     continue;
               
                  log.debug("EventEngine firing event " + name +" at " +  new Date().toString());
                  // Conditions successfully met, so do the event
                  FTEventType eventType = record.getType();
                  if (eventType == FTEventType.EMail) {
                     String contenttype = record.getContentType();
                     String charset = record.getCharset();
                     String body = "";
                     // The file is read with the record's charset when one is given, otherwise
                     // with the default read.
                     if (ftUtil.goodString(charset)) {
                        body = ftUtil.readFile(record.getFilename(), charset);
                     }
                     else {
                        body = ftUtil.readFile(record.getFilename());
                     }
                     FTValList ft = record.getAttachments();
                     boolean bSuccess=DefaultENGINEEventManager.sendmail(record.getRecipient(),"IPS",body,m_strEMailHost,m_strEMailReply,null,contenttype,charset,ft);
                     if(bSuccess)
                        log.debug("EventEngine sent email for event " + name);
                     else 
                        log.warn("EventEngine failed to send email for event " + name);
                  } else if (eventType == FTEventType.Request) {
                     String sTarget = record.getAppLogic();
                     
                     // An application name that matches an alias key is replaced by the mapped
                     // name before the URL is built.
                     if(m_mAliasMap.containsKey(sTarget))
                        sTarget=(String)m_mAliasMap.get(sTarget);
                     // The URL is the request host, then the URL prefix, then the target, with the
                     // parameters appended after '?' only when present.
                     String sRequest=m_strRequestHost + m_strURLPrefix + sTarget;
                     if(ftUtil.goodString(record.getParams()))
                        sRequest=sRequest + '?' + record.getParams();
                     // A null result is the only case reported as a failed request.
                     String data=ftUtil.readURL(m_strRequestHost,sRequest,false,true);
                     if(data!=null)
                        log.debug("EventEngine sent request " + sRequest +" for event " + name);
                     else
                        log.warn("EventEngine failed to send request " + sRequest +" for event " + name);
                  } else
                     log.warn("Unknown event type: " + eventType.toString());
               } catch (Exception ee){
                  // Any Exception or Error from one record is printed and the loop moves on to the
                  // next record.
                  ee.printStackTrace();
               } catch (Error err){
                  err.printStackTrace();
               } finally {
                  if(ftUtil.goodString(strLockEvent))
                     ftFileLock.lockFileName(strLockEvent,false);
               }
            } //for
            // Interruption is swallowed, so only bContinue ends the loop.
            sleep(timeout);
         } catch (InterruptedException err) {
            // intentionally empty
         } catch (Exception err) {
            // intentionally empty
         }
      } // while
      log.info("Event engine stopped!!!!");
   }

   public void stopThread()
   {
      // Takes effect only after the running pass and its sleep complete.
      bContinue=false;
   }
   
   /**
    * Returns the file's modification time as a calendar; missing or unreadable files yield the
    * epoch.
    */
   private GregorianCalendar getLastChecked(String filename)
   {
      long t = 0;
      try{
         File f = new File(filename);
         t = f.lastModified();
      } catch (Exception ex){
                  // intentionally empty
      }

      Date date = new Date(t);
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(date);

      return cal;
   }
}
