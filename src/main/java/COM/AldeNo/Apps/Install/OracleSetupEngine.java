package COM.AldeNo.Apps.Install;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Setup engine for the Oracle application server. It runs no deploy step and generates no
 * server-specific descriptor. The external war is not deployed automatically.
 */
public class OracleSetupEngine extends J2EESetupEngine {

    Vector m_fileNames = new Vector();

    public OracleSetupEngine(JFrame parentFrame) {
        super(parentFrame);
    }

    public OracleSetupEngine() {
       super();
    }

    protected String getStartAppServerMessage() {
        return  "Do not click OK until you have completed all of the following steps: \n\n"
        + "1. If your platform requires you to manually deploy the Oracle\n"
        + "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n"
        + "continue with step 2.\n\n"
        + "2. If you wish to customize your installation and require access\n"
        + "to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n"
        + "3. Restart your application server or portal server.\n\n"
        + "4. Verify the values of file.encoding, user.timezone, java.version are\n"
        + "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n"
        + "5. Click Test to test your installation and make sure all tests\n"
        + "are successful.\n\n"
        + "6. If the tests are successful, click OK.";
    }

    /**
     * Header shown above the start-server instructions.
     */
    protected String getStartAppServerHeader() {
        return "Oracle 10g Application Server Install Actions";
    }

    /** make this panes text area not visible, and use java to deploy the EAR file */
    protected boolean displayTextArea() {
        return false;
    }

    // the external WAR is not deployed automatically
    boolean doAutoDeployExternalWAR() {
        return false;
    }

    /*************************************************************************
    * No deploy step is run; always succeeds.
    *************************************************************************/
    protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
        return true;
    }

    /*************************************************************************
    * No deploy step is run; always succeeds.
    *************************************************************************/
    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
        return true;
    }

    /**
     * An empty string means the server-specific descriptor gets no generated content.
     */
    protected String generateAppServerSpecificXML(Hashtable ht) {
        return "";
    }

    protected boolean doLoginConfig() {
        return false;
    }

    /**
     * No resource-ref is generated for this server.
     */
    protected boolean doResourceRef(){
      return false;
    }

    /** true: the war file must be copied */
    protected boolean doCopyWar() {
        return true;
    }

    /**
     *  Set this flag to true if your app server requires a
     *  "<distributable/>" tag to be inserted after the context params.
     *  Otherwise set this to false to not insert the "<distributable/>" tag.
     */
    public boolean doDistributable() {
        return true;
    }
}
