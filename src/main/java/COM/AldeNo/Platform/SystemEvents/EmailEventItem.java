/*
 * Runs an email event: it reads the message body from the record's file, using the record's
 * charset when one is given, and sends it to the record's recipient with a fixed subject, the
 * record's content type and its attachments through EventManagerImpl.sendmail.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class EmailEventItem extends AbstractEventItem {
  private String mailHost;
  private String replyTo;
  private FTEventRecord rec;
  
  private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
  
  public EmailEventItem(String mailHost, String mailReply, FTEventRecord rec) {
    this.mailHost=mailHost;
    this.replyTo=mailReply;
    this.rec=rec;
  }

  
  protected void execute() {
    String contenttype = rec.getContentType();
    String charset     = rec.getCharset();
    String body = "";
    // When goodString rejects the charset, the one-argument readFile overload is used instead.
    if (ftUtil.goodString(charset)) {
      body=ftUtil.readFile(rec.getFilename(), charset);
    }else {
      body=ftUtil.readFile(rec.getFilename());
    }
    FTValList ft=rec.getAttachments();
	boolean bSuccess= EventManagerImpl.sendmail(rec.getRecipient(), "IPS", body,mailHost, replyTo, null, contenttype, charset, ft);
	// A failed send is only logged, and execute returns normally either way, so callers cannot
	// tell whether the mail went out.
	if (bSuccess) {
	  log.debug("EventEngine sent email for event " + getName());	  
	} else {
	  log.warn("EventEngine failed to send email for event " + getName());	  
	}

  }
  
  public String toString() {
    return "EmailEventItem" + super.toString();
  }
}
