package COM.AldeNo.Interfaces;

import COM.AldeNo.Event.FTEventRecord;

import java.util.Collection;

public interface IFEventEngine {

    /**
     * The action codes run from 1 to 9 with none at 0, so an unset int matches no action.
     */
    public static final int email = 1;

    public static final int general = 2;

    public static final int disable = 3;

    public static final int enable = 4;

    public static final int destroy = 5;

    /**
     * The DB-prefixed codes 6 to 8 pair by name with disable, enable and destroy at 3 to 5.
     */
    public static final int DBdisable = 6;

    public static final int DBenable = 7;

    public static final int DBdestroy = 8;

    public static final int verify = 9;

    // gets called during startup.
    public void StartEventEngine();
    // returns a specific record.
    public FTEventRecord QueryEvent(String name);
    /**
     * Retrieves a list of event records or a specific event record.
     *
     * @param name The name of the event to try to retrieve.
     * @param field the event field
     * @param combined One of null, true, or false.
     * @return a collection of matching FTEventRecord's.
     **/
    public Collection QueryEvents(String name, String field, Boolean combined);    
    // performs one of the action codes above on an event.
    public boolean ManageEvent(int action, String name, String field);
    // creates an e-mail record.
    public boolean createEmailEvent(String name, String table, String fields, 
				    String with, String subject, FTValList users, String message);
    // generic function to create the other events.
    public boolean createLogicEvent(String name, String table, String fields, String type);
  
    /**
     * The recipient fields are the same as in the longest ICS.SendMail overload, but here the text
     * is named body and the list attachments.
     */
    public boolean sendmail(String to, String from, String cc, String bcc, String subject, String body, FTValList attachments);

    public boolean createTrigger(String name, String table, String type, String with, String dir);
}// IFEventEngine
