package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/************************************************************************
 * This class allows for sending of emails
 * in a simple , staright forward manner. It takes all needed information
 * including the SMTPServer as arguements and finally sends the message.
 * Errors are reported by returning false and appending a description
 * to the given error buffer.
 *************************************************************************/

public class SMTP {



     /**
      * SMTP requires CRLF at the end of every command line.
      */
     static final String crlf       = "\r\n";


     /*********************************************************************************************
     * This static method allows for a mail to be sent , given all the needed parameters
     * @param from String : From  Address
     * @param to String : To  Address
     * @param subject : Email Subject
     * @param replyto : Email Reply-To
     * @param messagestr : The message text
     * @param server : SMTPServer host, optionally as host:port
     * @param contenttype : Content type of the message
     * @param charset : Character set of the message
     * @param err : Receives the error description on failure
     * @return true if the message was sent
     ************************************************************************************************/
    public static final boolean sendMail(String from, String to, String subject,String replyto,String messagestr,String server, String contenttype, String charset, StringBuffer err)
    {
      // Sends without authentication or attachments.
      return sendMail(from, to, subject, replyto, messagestr, server, null, contenttype, charset, err, null);
    }

    public static final boolean sendMail(String from, String to, String subject,String replyto,String messagestr,String server, Authenticator auth, String contenttype, String charset, StringBuffer err, FTValList attachments)
    {
      try {
        // InternetAddress.parse accepts a comma-separated list, so 'to' may hold several
        // recipients.
        return sendMail(from, InternetAddress.parse(to), subject, replyto, messagestr, server, auth, contenttype, charset, err, attachments);
      }
      catch(AddressException e){
        err.append("AddressException sending mail " + e.getMessage());
        return false;
      }
      catch(Exception ee){
        err.append("Exception sending mail " + ee.getMessage());
        return false;
      }
    }


    public static final boolean sendMail(String from, String[] to, String subject,String replyto,String messagestr,String server, String contenttype, String charset, StringBuffer err)
    {
    	  try{
    		
    	    // A null array throws here and is reported through err as a general exception.
    	    int numRecipients = to.length;
    	    InternetAddress[] recipients = new InternetAddress[numRecipients];
    	    for (int i = 0; i < numRecipients; i++) {
    	      recipients[i] = new InternetAddress(to[i]);
    	    }
    	    return sendMail(from, recipients, subject, replyto, messagestr, server, null, contenttype, charset, err, null);
    	  }
    	  catch(AddressException e){
    	    err.append("AddressException sending mail " + e.getMessage());
    	    return false;
    	  }
    	  catch(Exception ee){
    	    err.append("Exception sending mail " + ee.getMessage());
    	    return false;
    	  }
     }


    public static final boolean sendMail(String from, InternetAddress[] to, String subject,String replyto,String messagestr,String server, Authenticator auth, String contenttype, String charset, StringBuffer err, FTValList attachments)
    {
        try{
        	 Properties props = new Properties();
          // "relay:2525" sets both host and port. A value without exactly one colon, such as
          // "a:b:c", sets only the first piece as the host. A null server sets no host property.
          if (server != null){
        	  String[] estr = server.split(":");
        	  if (estr.length == 2){
        		  //user specified port of this format server:port
        		  props.put("mail.smtp.host",estr[0]);
        		  props.put("mail.smtp.port",estr[1]);
        	  }
        	  else{
        		  props.put("mail.smtp.host",estr[0]);
        	  }
          }

         Session session = null;
         if (auth == null){
        	 session = Session.getInstance(props, null);           
         }
         else{
          	// JavaMail only consults the authenticator when mail.smtp.auth is "true".
          	props.put("mail.smtp.auth", "true");
        	 session = Session.getInstance(props, auth);           

         }
           MimeMessage msg  = new MimeMessage(session);
           msg.setRecipients(Message.RecipientType.TO, to);

           if (ftUtil.goodString(from)){
             msg.setFrom(new InternetAddress(from));
             // Reply-To falls back to From only when a From address is given.
             if (!ftUtil.goodString(replyto))
               replyto = from;
           }

           if (ftUtil.goodString(replyto))
             msg.setReplyTo(new InternetAddress[] {new InternetAddress(replyto)});

           if (!ftUtil.goodString(contenttype))
             contenttype = "text/html";

           if (!ftUtil.goodString(charset))
         {
           if (-1 != contenttype.indexOf("charset"))
           {
             String temp = "charset=";
             int index = contenttype.indexOf(temp);
             // Takes everything after "charset=" to the end. For example, "text/plain;
             // charset=ISO-8859-1" gives "ISO-8859-1".
             charset = contenttype.substring(index + temp.length());
           }
           else
           charset = "UTF-8";
         }

           msg.setSentDate(new Date());
           if (!ftUtil.goodString(messagestr))
             messagestr = "";
           if (!ftUtil.goodString(subject))
             subject = "";
           // encodeText leaves a pure ASCII subject unchanged and encodes other subjects in the
           // chosen charset.
           msg.setSubject(MimeUtility.encodeText(subject, charset, null));

          MimeMultipart multipart = new MimeMultipart();
          BodyPart messageBodyPart = new MimeBodyPart();
          // "text/html" with UTF-8 becomes "text/html;charset=UTF-8". The charset is left off if
          // its name already appears in the content type.
          if ( -1 == contenttype.indexOf(charset))
            contenttype = contenttype + ";" + "charset=" + charset;
          messageBodyPart.setContent(messagestr, contenttype);
          multipart.addBodyPart(messageBodyPart);

           // add the attachments
           FTValList attach = (null == attachments ? new FTValList() : attachments );
           DataSource source;
           Iterator it = attach.keySet().iterator();
           while (it.hasNext())
           {
             // Each key becomes both the data source name and the attachment file name.
             String key = (String)it.next();
             FTVAL value = attach.getVal( key );
             messageBodyPart = new MimeBodyPart();
             source = new BufferedDataSource(key, value);
             messageBodyPart.setDataHandler( new DataHandler(source));
             messageBodyPart.setFileName( source.getName() );
             multipart.addBodyPart(messageBodyPart);
           }
           msg.setContent(multipart);
           Transport.send(msg);
           return true;
        }
        catch(MessagingException e){
              err.append("Message exception sending mail " + e.getMessage());
              return false;
        }
      	catch(Exception ee){
              err.append("Exception sending mail " + ee.getMessage());
              return false;
        }
    }
 	/**
 	 * State for the raw-socket client below. One instance holds one server connection.
 	 */
 	private PrintWriter 	     SMTP_Send    = null;
    private DataInputStream      SMTP_Receive = null;
    private String    		     SMTP_Response;
    private String				     ServerName;
    /**
     * Used unless the constructor's server string names a port.
     */
    private int                  serverPort = 25;
    private Socket               Server       = null;
    private StringBuffer           message =new StringBuffer();
    /**
     * Set by SMTP_Subject and sent by SMTP_Data as the message's Subject header.
     */
    private String               Subject      = null;

 	SMTP(String /*SMTPHOST */ server){
 		
  	  if (server != null){
    	  String[] estr = server.split(":");
    	  if (estr.length == 2){
    		  //user specified port of this format server:port
    		  ServerName = estr[0];
    		  // A non-numeric port throws NumberFormatException from the constructor.
    		  serverPort = Integer.parseInt(estr[1]);
    	  }
    	  else{
    		  ServerName = estr[0];
    	  }
      }

 	}


	 void SMTP_Hello() throws Exception{


		 Server = new Socket(ServerName,serverPort);
		 try{
	     		  SMTP_Send = new PrintWriter(Server.getOutputStream());
	     		  SMTP_Receive = new DataInputStream((Server.getInputStream()));
	        	}
       	catch (IOException e){ Server.close(); throw e;}
		 try{
		 // The server greeting must be a 2xx reply before HELO is sent.
		 if (get_SMTP_code() != 2) throw new Exception("Invalid response before HELO" + SMTP_Response);
	 	SMTP_Send.print("HELO " + InetAddress.getLocalHost().getHostName() + crlf);
	 	SMTP_Send.flush();

	 	if (get_SMTP_code() != 2) throw new Exception("Server error after HELO:" + SMTP_Response);
		 }
		 catch (Exception e){ Server.close(); throw e;}

	 }

	 void SMTP_From(String Sender) throws Exception{
		  	 SMTP_Send.print("MAIL FROM: <" + Sender +   ">" + crlf);
		 	SMTP_Send.flush();
		     if (get_SMTP_code() != 2)  throw new Exception("Server error, MAIL FROM:" + SMTP_Response);
  	 }
	 void SMTP_To(String[] RecptTo) throws Exception{
		int numRecptTo = RecptTo.length;
		for (int i = 0; i < numRecptTo; i++) {
			String to = RecptTo[i];
		 	SMTP_Send.print("RCPT TO: <" + to +   ">" + crlf);
		 	SMTP_Send.flush();

		 	if (get_SMTP_code() != 2) throw new Exception("Server error after adding :" + to + ":" + SMTP_Response);
		 }
 	}
	 void SMTP_Subject(String subject) throws Exception{
		     // SMTP has no subject command: the subject goes as a header at the start of the DATA text.
		     Subject = subject;

	 }
	 void SMTP_Data(String Message) throws Exception{
	 	SMTP_Send.print("DATA " + crlf);
		SMTP_Send.flush();
	 	// DATA must get a 3xx reply before the body may be sent.
	 	if (get_SMTP_code() != 3) throw new Exception ("Server error after DATA:" + SMTP_Response);
	 	String data = (Message == null) ? null : Message.replace("\n.", "\n..");
	 	if (data != null && data.startsWith(".")) data = "." + data;
	 	if (Subject != null) data = "Subject: " + Subject + crlf + crlf + data;
	 	SMTP_Send.print(data);
	 	// CRLF "." CRLF ends the message data.
	 	SMTP_Send.print(crlf + "." + crlf);
	 	SMTP_Send.flush();
	 	if (get_SMTP_code() != 2) throw new Exception ("Server error after message:" + SMTP_Response);

	 }

	 void SMTP_Quit() throws Exception{
	 	try{
	 	SMTP_Send.print("QUIT " + crlf);
		SMTP_Send.flush();
		if (get_SMTP_code() != 2) throw new Exception ("Server error after quit:" + SMTP_Response);
	 	}
	 	finally{ Server.close(); }

	 }
	 /**
	  * A reply may span lines that have '-' at index 3, and lines are read until one doesn't. Only
	  * the first digit of the final line counts, and a non-digit maps to 5 so callers see a
	  * failure. A line shorter than four characters ends the reply, and an empty line maps to 5.
	  */
	 protected int get_SMTP_code() throws Exception{
     	String mess;
     	SMTP_Response = "";
     	do{
        	 try{
         		  mess = readLine(SMTP_Receive);
        	  }
        	 catch(Exception e){
        		 throw e;
        	 }
        			 SMTP_Response = SMTP_Response+mess;
        }
     	while (mess.length() > 3 && mess.charAt(3) == '-');
     		String c = mess.length() > 0 ? "" + mess.charAt(0) : "";
      	int code;
      	try{
     		 	code = Integer.parseInt(c);
     	}
     	catch (NumberFormatException e){ code = 5;}
     	return code;
     }



	/**
	 * Reuses one shared buffer, so calls must not overlap. A read error, or the end of the stream
	 * before any character, is rethrown as an unchecked exception.
	 */
	protected String  readLine (DataInputStream dis)
	    {
	      message.setLength(0);
	      try
	        {
	          while (true)
	            {
	              int c = dis.read();
	              // '\n' (newline) or end of stream ends the line.
	              // On '\r' the next character is consumed and
	              // discarded, assuming it is the '\n' of a CRLF.
	              if (c == -1 && message.length() == 0)
	                throw new EOFException();
	              if (c == '\n' || c == -1)
	                break;

	              else if (c == '\r')
	                {
	                  dis.read(); 

	                  break;
	                }

	              else message.append((char)c);
	            }
	        }

	      catch (Exception exception)
	        {
	          throw new RuntimeException(exception);
	        }

	      return message.toString();
	    }

	} //SMTP class
