/*
 * Runs one content-server element as a command step: it logs in with the install account, calls
 * the element named by the pagename parameter with the remaining String parameters as its
 * arguments, then logs out and ends the session. init captures the values it needs and takes
 * pagename out of params, and verify strips display and setup keys, so by the time exec runs
 * params holds what should reach the element. The outcome goes to cmdStatus as an error number, a
 * result flag and a reason, set at whichever step failed or at the end on success.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReadURL extends Command {
    /**
     * Parameter key names; of these only pagename is removed from params in init, the others are
     * only read.
     */
    static final String pagename = "pagename";
    static final String catalog = "catalog";
    static final String command = "command";
    static final String name = "name";

    protected String m_sURL;
    protected String m_sUsername;
    protected String m_sPassword;
    protected String m_sHostURL;
    protected String m_sPagename;
    protected String m_sCatalog;
    protected String m_sCommand;
    protected String m_sName;

    Log log = LogFactory.getLog("com.fatwire.logging.cs.install");



    public ReadURL() {
    }

    @Override
	public void init() {
        super.init();
        cmdStatus.setCommand(getCommandName());
        m_sURL = (String)params.get("URL");
        // The account name comes from the install properties while the password comes from params,
        // so the login pairs a configured user with a caller-supplied password.
        m_sUsername = helper.getOmiiProperty("CSInstallAccountName") ;
        m_sPassword = (String)params.get("PASSWORD");
        m_sHostURL = (String)params.get("HOSTURL");
        m_sPagename = (String)params.get(pagename);
        // Removing pagename keeps it out of the argument list that exec builds from params.
        if (m_sPagename != null)
            params.remove(pagename);
        m_sCatalog = (String)params.get(catalog);
        m_sCommand = (String)params.get(command);
        m_sName = (String)params.get(name);
    }

    @Override
	public void verify() {
        // DISPLAYTEXT is logged once and then removed like the other keys below, so none of them
        // are forwarded to the element.
        String sdisplayText = (String)params.get("DISPLAYTEXT");
        if (sdisplayText != null) {
            log.debug(getCommandName() + " " +sdisplayText);
            params.remove("DISPLAYTEXT");
        }
        if (params.get("ERRORMESSAGE") != null) {
            params.remove("ERRORMESSAGE");
        }

        if (params.get("URL") != null) {
            params.remove("URL");
        }

        if (params.get("TEXT") != null) {
            params.remove("TEXT");
        }

        if (params.get("JSPRootPath") != null) {
            params.remove("JSPRootPath");
        }
        
        if (params.get("INSTALLDIR") != null) {
            params.remove("INSTALLDIR");
        }
    }

    @Override
	public void exec() {
        boolean bRC = true;
        // Builds a log line of the form pagename?key=value&key=value&, e.g.
        // "Setup?mode=full&password=<user password>&"; it is only logged after a full success.
        StringBuffer sbLogCommandBuffer = new StringBuffer(m_sPagename);
        sbLogCommandBuffer.append("?");
        FTValList list = new FTValList();

        /*
        * log in with the install account
        */
        list.setValString("ftcmd", "login");
        list.setValString("username", m_sUsername);
        list.setValString("password", m_sPassword);
        ics.CatalogManager(list);
        // A negative errno after login ends exec at once, so neither the element call nor the
        // logout is attempted.
        if (ics.GetErrno() < 0) {
            log.error(getCommandName()+ "Problem in CatalogManager. Login failed for "+"READURL" + "="
                       +ics.GetErrno());
            cmdStatus.setError(ics.GetErrno()) ;
            cmdStatus.setResult(false);
            cmdStatus.setReason(" Problem in CatalogManager. Login failed,"+"READURL" + " with error no. "+ics.GetErrno());
            bRC = false;
            return;
        }

        list.clear();
        if (bRC) {
            // Only String values become element arguments; values of other types are skipped both
            // in the call and in the log line.
            for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
                String sKey = (String)e.nextElement();
                Object objValue = params.get(sKey);
                if (objValue instanceof String) {
                    list.setValString(sKey,  (String)objValue);
                    // Keys named "null" or "empty" in any case are still passed to the element but
                    // left out of the log line.
                    if (sKey != null &&
                          (sKey.compareToIgnoreCase("null") != 0) &&
                          (sKey.compareToIgnoreCase("empty") != 0)) {

                        // Password-like keys are masked only in the log text; the list passed to
                        // the element keeps the real value.
                        if ("password".equalsIgnoreCase(sKey))
                            objValue = "<user password>";
                        else if ("passwd".equalsIgnoreCase(sKey))
                            objValue = "<user password>";
                        else if ("SSPassword".equalsIgnoreCase(sKey))
                            objValue = "<user password>";
                        else if ("pwd".equalsIgnoreCase(sKey))
                            objValue = "<user password>";
                        sbLogCommandBuffer.append(sKey).append("=").append(objValue).append("&");
                    }
                }
            }

            ics.CallElement(m_sPagename, list);
            if (ics.GetErrno() < 0) {
                bRC = false;
                log.error(getCommandName()+"Problem in CallElement. Error number="+ics.GetErrno());
                cmdStatus.setError(ics.GetErrno()) ;
                cmdStatus.setResult(false);
                cmdStatus.setReason(" Problem in CallElement. Error number = "+ics.GetErrno());
            }
        }

        /*
        * log out and kill the session
        */
        list.clear();
        // The logout runs even when the element call failed, so the session opened at login is
        // closed; a logout failure overwrites the status the element failure set.
        list.setValString("ftcmd", "logout");
        list.setValString("killsession", "true");
        ics.CatalogManager(list);
        if (ics.GetErrno() < 0) {
            log.error(getCommandName()+"Problem in CatalogManager. Logout failed "+"READURL"+"="+ics.GetErrno());
            cmdStatus.setError(ics.GetErrno()) ;
            cmdStatus.setResult(false);
            cmdStatus.setReason(" Problem in CatalogManager. Logout failed,"+"READURL" + " with error no. "+ics.GetErrno());
            bRC = false;
        }

        // Success is reported only when both the element call and the logout left errno
        // non-negative.
        if (bRC) {
            log.info(getCommandName()+" successful ReadURL for element "+sbLogCommandBuffer.toString());
            cmdStatus.setError(ftErrors.success) ;
            cmdStatus.setResult(true);
            cmdStatus.setReason(" ReadURL sucessful");

        }

    }

    @Override
	protected String getCommandName() {
        return "READURL";
    }
}
