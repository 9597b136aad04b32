/*
 * Adapts the generic portal setup engine to a Sun portal server whose sun-web.xml follows the Sun
 * ONE Application Server 7.0 Servlet 2.3 DTD. Apart from generateAppServerSpecificXML, its members
 * return fixed stubs, messages and true/false answers. That method fills in the descriptor text
 * from a settings table as SUNPortalJES3SetupEngine does, with three differences: it adds no
 * class-loader element, it always prefixes resource names with jdbc/, and it checks the
 * resource-ref whether or not a DSN is present.
 */
package COM.AldeNo.Apps.Install;

import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class SUNPortalSetupEngine extends GenericPortalSetupEngine
{
   private static final String classID = "SUNPortalSetupEngine";

   public  SUNPortalSetupEngine(JFrame parentFrame)
   {
       super(parentFrame);
   }

   public  SUNPortalSetupEngine()
   {
       super();
   }

    protected String findPortletXML()
    {
        return backupPortletXML();
    }

    protected String findWebXML()
    {
        return "";
    }

    protected String findAppServerSpecificXML() {
        return "";
    }

    protected String findExtendedAppServerXML() {
        return "";
    }


    /**
     * The self-closing root after the prolog is what generateAppServerSpecificXML takes as the
     * unexpanded stub; this DOCTYPE points to a local file path.
     */
    public String createStubAppWebXML() {
        String sStubWebXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
        "<!--\n"+
        "Copyright 2002 Sun Microsystems, Inc. All rights reserved.\n"+
        "-->\n"+
        "<!DOCTYPE sun-web-app PUBLIC \"-//Sun Microsystems Inc.//DTD Sun ONE Application Server 7.0 Servlet 2.3//EN\" \"file:/etc/opt/SUNWps/dtd/sun-web-app_2_3-0.dtd\">\n"+
        "<sun-web-app/>";
        return sStubWebXML;
    }

    /**
     * Returns the descriptor text under sAppXMLEntryName made into a full sun-web-app element,
     * with session-config and a resource-ref for ht's DSN added when absent. Example: for the stub
     * and DSN myDS the result is the prolog, <sun-web-app>, session-config, a resource-ref naming
     * jdbc/myDS in both fields, then </sun-web-app>.
     */
    protected String generateAppServerSpecificXML(Hashtable ht) {
        String sWebXML = (String) ht.get(sAppXMLEntryName);
        try {
            String sDSN = (String) ht.get("DSN");
            String sStartLine = "<sun-web-app>";
            String sEndLine = "</sun-web-app>";
            String sNotModifiedBeforeLine = "<sun-web-app/>";
            int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
            // An index above zero marks the unexpanded stub. The self-closing tag and anything
            // after it are replaced by an open root so that later appends go inside it.
            if (nNotModified > 0) {
                sWebXML = sWebXML.substring(0,nNotModified);
                sWebXML = sWebXML + "\n"+sStartLine;
            } else {
                int nEnd = sWebXML.indexOf(sEndLine);
                // Expanded text is cut at its first closing tag, which is restored at the end of
                // the method.
                if (nEnd > 0) {
                    sWebXML = sWebXML.substring(0, nEnd);
                }

            }
            String sSessionStr = "<session-config>";
            String sSessionEndStr = "</session-config>";
            int nSession = sWebXML.indexOf(sSessionStr);
            if (nSession < 0) {
                sWebXML = sWebXML + "\n" + "  " +sSessionStr+
                            "\n     <session-manager/>"+
                            "\n  "+sSessionEndStr+
                            "\n" ;
            }
            boolean bFoundCorrectResRef = false;
            String sResRefStr = "<resource-ref>";
            String sResRefEndStr = "</resource-ref>";
            int nResRef = sWebXML.indexOf(sResRefStr);
            // Only the text between the first <resource-ref> and the first </resource-ref> is
            // searched for the DSN, and a substring match such as myDS inside jdbc/myDS counts as
            // found.
            if (nResRef > 0) {
                int nEndResRef = sWebXML.indexOf(sResRefEndStr);

                String sTheResRef = sWebXML.substring(nResRef,nEndResRef+sResRefEndStr.length());
                // A null DSN reaching this search throws NullPointerException, which the catch
                // below logs before the partial text is returned.
                int indexOfDSN = sTheResRef.indexOf(sDSN);
                if(indexOfDSN>=0){
                    bFoundCorrectResRef = true;
                }
            }

            // The prefix here is always jdbc/, and the same name goes into both res-ref-name and
            // jndi-name.
            if (!bFoundCorrectResRef) {
                sWebXML = sWebXML +
                    "\n  <resource-ref>" +
                    "\n     <res-ref-name>jdbc/"+sDSN+"</res-ref-name>" +
                    "\n     <jndi-name>jdbc/"+sDSN+"</jndi-name>" +

                    "\n  </resource-ref>";

            }
            if (!sWebXML.endsWith(sEndLine)) {
                sWebXML = sWebXML + "\n" + sEndLine;
            }
        } catch (Exception e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("SUNPortalSetupEngine"
                            + "generateAppServerSpecificXML()"
                            + " Exception generating file "
                            + getAppServerDescriptorFilename(), e);
        }
        // After an exception the text built so far is returned, or null if the table held no
        // descriptor text.
        return sWebXML;
    }


    /**
     * Returns null for every name.
     */
    String createDotPortletFile(String sName)
    {
       return null;
    }

    protected boolean doCopyWar() {
        return true;
    }

    protected String getStartAppServerMessage() {
        return "Do not click OK until you have completed all of the following steps: \n\n" +
        "1. If your platform requires you to manually deploy the Oracle\n" +
        "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" +
        "continue with step 2.\n" +
        "\n" +
        "2. If you wish to customize your installation and require access\n" +
        " to Oracle WebCenter Sites's property files, click the Property Editor button.\n" +
        "\n" +
        "3. Restart your application server or portal server.\n" +
        "\n" +
        "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
        "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n" +
        "\n" +
        "5. Click Test to test your installation and make sure all tests\n" +
        "are successful.\n" +
        "\n" +
        "6. If the tests are successful, click OK.";
    }

    protected String getStartAppServerHeader() {
        return "Sun Portal Server Install Actions";
    }

    boolean doAutoDeployExternalWAR() {
        return false;
    }


    /**
     * Gets the path to the deployment descriptor for this app server.
     */
    protected String getAppServerDescriptorFilename() {
        return "WEB-INF/sun-web.xml";
    }


    /**
     * Neither deploy method runs anything; both report success.
     */
    protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
        return true;
    }

    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
        return true;
    }

    protected String getServletPrefix(String sInstallDir) {
        return "/";
    }
    protected boolean doScope() {
        return true;
    }
    protected boolean doLoginConfig() {
        return false;
    }


}
