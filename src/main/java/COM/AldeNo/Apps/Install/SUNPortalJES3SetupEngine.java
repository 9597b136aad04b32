/*
 * Adapts the generic portal setup engine to a Sun portal server whose sun-web.xml follows the
 * Servlet 2.4 DTD. Most members return fixed answers for the overridden hooks: stub descriptors, a
 * DOCTYPE, dialog text and true/false switches. The real work is in generateAppServerSpecificXML.
 * It takes the descriptor text and DSN from a settings table, opens up the root element, appends
 * any missing class-loader, session-config and resource-ref entries, and closes the root again.
 * Whether those resource names carry a jdbc/ prefix is decided by useJdbcSlash, which reads
 * cs.dbconnpicture from aldeno.ini.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.util.FileUtil;
import COM.AldeNo.Util.ftUtil;

import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class SUNPortalJES3SetupEngine extends GenericPortalSetupEngine
{
   private static final String classID = "SUNPortalJES3SetupEngine";
   
   /**
    * Self-closing portlet-app root carrying the portlet 1.0 namespace, version and schema
    * location, with embedded newlines splitting the attributes over several lines. Being protected
    * static and not final, it is shared by all instances and can be reassigned.
    */
   protected static String m_sStartPortletAppTag  = "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\" \n xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd \n http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" />";   
    
   public  SUNPortalJES3SetupEngine(JFrame parentFrame)
   {
       super(parentFrame);
   }

   public  SUNPortalJES3SetupEngine()
   {
       super();
   }
   
   public String getDoctypeString(){
       return "\n\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">";
   }


    /**
     * Builds a stub portlet.xml from the inherited XML declaration, a newline, then the empty
     * portlet-app root above.
     */
    protected String createStubPortletXML()
    {
        return getXMLVersionString()+"\n"+m_sStartPortletAppTag;

    }
    
    /**
     * Delegates to the inherited backupPortletXML and returns its result unchanged.
     */
    protected String findPortletXML()
    {
        return backupPortletXML();
    }

    /**
     * Returns an empty string, as do the next two lookups for the app-server-specific and extended
     * descriptors.
     */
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
     * The stub ends in a self-closing <sun-web-app/> that follows the prolog, so its index is
     * above zero and generateAppServerSpecificXML treats it as not yet filled in and expands it.
     */
    public String createStubAppWebXML() {
        String sStubWebXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
        "<!--\n"+
        "Copyright 2002 Sun Microsystems, Inc. All rights reserved.\n"+
        "-->\n"+
        "<!DOCTYPE sun-web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Application Server 8.1 Servlet 2.4//EN\" \"http://www.sun.com/software/appserver/dtds/sun-web-app_2_4-1.dtd\">\n"+
        "<sun-web-app/>";
        return sStubWebXML;
    }


    /**
     * No policy file is generated for this server.
     */
    public String generatePolicyFile() {
        return "";
    }


    /**
     * Reads the descriptor text under sAppXMLEntryName and the DSN from ht, and returns the
     * completed sun-web-app text. Each element is looked up by plain substring search, so one
     * already present is not added twice. Example with the stub above, DSN myDS and the prefix on:
     * the text is cut before <sun-web-app/>, then gets <sun-web-app>, the class-loader line,
     * session-config, a resource-ref naming jdbc/myDS twice, and </sun-web-app>.
     */
    protected String generateAppServerSpecificXML(Hashtable ht) {
        String sWebXML = (String) ht.get(sAppXMLEntryName);
        try {
            String sDSN = (String) ht.get("DSN");
            String sStartLine = "<sun-web-app>";
            String sEndLine = "</sun-web-app>";
            String sNotModifiedBeforeLine = "<sun-web-app/>";
            // A match above zero means the stub was never expanded. Everything from the
            // self-closing tag on is dropped and an open <sun-web-app> put in its place, so the
            // later appends land inside the root; a match at index zero falls through to the else
            // branch.
            int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
            if (nNotModified > 0) {
                sWebXML = sWebXML.substring(0,nNotModified);
                sWebXML = sWebXML + "\n"+sStartLine;
            } else {
                // For text that is already expanded, cutting at the closing tag reopens the root,
                // and anything after the first </sun-web-app> is discarded. With no closing tag
                // the text is left as it is.
                int nEnd = sWebXML.indexOf(sEndLine);
                if (nEnd > 0) {
                    sWebXML = sWebXML.substring(0, nEnd);
                }
    
            }
            String sSessionStr = "<session-config>";
            String sSessionEndStr = "</session-config>";
            String sClassLoader = "<class-loader delegate=\"false\"/>";
            int nClassLoader = sWebXML.indexOf(sClassLoader);
            
            // Matching is on the exact string, so a class-loader written with other attributes or
            // spacing counts as absent.
            if (nClassLoader < 0) {
                sWebXML =  sWebXML + "\n" + "  " +sClassLoader + "\n";
            }
            int nSession = sWebXML.indexOf(sSessionStr);
            // The session-config block holds an empty session-manager and is added only when no
            // <session-config> appears anywhere in the text.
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
            // With no DSN in the table, no resource-ref is checked or added.
            if (sDSN != null) {

                // Only the text from the first <resource-ref> to the first </resource-ref> is
                // inspected. If it contains the DSN anywhere, as jdbc/myDS contains myDS, no new
                // entry is added.
                if (nResRef > 0) {
                    int nEndResRef = sWebXML.indexOf(sResRefEndStr);
                    
                    String sTheResRef = sWebXML.substring(nResRef,nEndResRef+sResRefEndStr.length());
                    int indexOfDSN = sTheResRef.indexOf(sDSN);
                    if(indexOfDSN>=0){
                        bFoundCorrectResRef = true;   
                    }
                }
    
    
                // The new entry puts the same name, with or without jdbc/, into both res-ref-name
                // and jndi-name; useJdbcSlash rereads aldeno.ini on each call.
                if (!bFoundCorrectResRef) {
                    String prefix="";
                    if(useJdbcSlash()){
                        prefix="jdbc/";
                    }
                    sWebXML =  sWebXML + 
                        "\n  <resource-ref>" +
                        "\n     <res-ref-name>"+prefix+sDSN+"</res-ref-name>" +
                        "\n     <jndi-name>"  +prefix+sDSN+"</jndi-name>"   +
                        "\n  </resource-ref>";        
                }
            }
            // Closes the root unless the text already ends with the closing tag.
            if (!sWebXML.endsWith(sEndLine)) {
                sWebXML = sWebXML + "\n" + sEndLine;
            }
        } catch (Exception e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("SUNPortalJES3SetupEngine"
                            + "generateAppServerSpecificXML()"
                            + " Exception generating file "
                            + getAppServerDescriptorFilename(), e);
        }
        // After an exception the text built up to that point is returned, and a null descriptor
        // text from the table yields null.
        return sWebXML;
    }


    /**
     * Package-private and returns null for every name.
     */
    String createDotPortletFile(String sName)
    {
       return null;
    }


    /**
     * Answers true without checking anything about the environment.
     */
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
        "to Oracle WebCenter Sites's property files, click the Property Editor button.\n" +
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
     * Neither deploy method runs anything; both report success whatever path or EAR file is given.
     */
    protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
        return true;
    }

    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
        return true;
    }

    /**
     * Returns the root path no matter which install directory is passed.
     */
    protected String getServletPrefix(String sInstallDir) {
        return "/";
    }
    
    protected boolean doScope() {
        return true;
    }
    
    protected boolean doLoginConfig() {
        return false;
    }
    /**
     * True only when cs.dbconnpicture in aldeno.ini starts with "jdbc/". A missing or empty
     * value gives false.
     */
    public boolean useJdbcSlash() {
        boolean useJdbcPrefix = false;
        
        // Removing every "ominstallinfo" leaves the install directory. aldeno.ini is appended
        // with no separator, so that path must already end in one.
        String installDir = sOMIIDirectory.replace("ominstallinfo", "");
        String dbConnPicture = FileUtil.getPropertyValFromFile(installDir+"aldeno.ini", "cs.dbconnpicture");
        if(ftUtil.goodString(dbConnPicture)){
            if(dbConnPicture.startsWith("jdbc/")){
                useJdbcPrefix = true;
            }
        }
        return useJdbcPrefix;
    }

    

    
}
