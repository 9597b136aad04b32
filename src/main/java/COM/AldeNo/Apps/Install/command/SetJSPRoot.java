/*
 * Writes the cs.jsproot entry of aldeno.ini in the install directory. init builds the target path
 * by appending "jsp" to the JSPRootPath parameter, and verify flags a missing account name,
 * password or path as bad parameters; exec then loads the whole ini file as properties, sets that
 * one key and writes the file back. If the ini file does not exist nothing is written and no
 * status is set.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetJSPRoot extends Command {
    private static final String  m_sAldeno = "aldeno.ini"  ;
    protected String m_sUsername = null;
    protected String m_sPassword = null;
    protected String m_sJSPRootPath = null;
    protected String m_sInstallDir = null;
    protected String m_sFTDir = null;

    Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

    public SetJSPRoot() {
    }

    @Override
	public void init() {
        cmdStatus.setCommand(getCommandName());
        m_sUsername = helper.getOmiiProperty("CSInstallAccountName") ;
        m_sPassword = (String)params.get("PASSWORD");
        m_sInstallDir = helper.getOmiiProperty("CSInstallDirectory");
        m_sFTDir =  ftUtil.osSafeSpec(m_sInstallDir + "/" + m_sAldeno) ;
        m_sJSPRootPath = (String)params.get("JSPRootPath");
        // A path ending in a separator, such as "/opt/cs/" or "C:\cs\", gets "jsp" appended
        // directly; "/opt/cs" gets "/jsp" and is then passed through ftUtil.osSafeSpec, which the
        // trailing-separator cases skip.
        if (m_sJSPRootPath == null) {
            // left null so that verify reports invalid parameters
        }else if (m_sJSPRootPath.endsWith("/")) {
            m_sJSPRootPath = m_sJSPRootPath+"jsp";
        }else if (m_sJSPRootPath.endsWith("\\")) {
            m_sJSPRootPath = m_sJSPRootPath+"jsp";
        }else {
            m_sJSPRootPath =  m_sJSPRootPath + "/" + "jsp" ;
            m_sJSPRootPath =  ftUtil.osSafeSpec(m_sJSPRootPath) ;
        }

        String sdisplayText = (String)params.get("DISPLAYTEXT");
        if (sdisplayText != null) {
            params.remove("DISPLAYTEXT");
        }
        if (params.get("ERRORMESSAGE") != null) {
            params.remove("ERRORMESSAGE");
        }
    }

    @Override
	public void verify() {
        // Records a badparams failure; setJSPRoot repeats its own null test on the path before
        // touching the file.
        if ((m_sUsername == null) || (m_sPassword == null) || (m_sJSPRootPath == null)) {
            log.error(getCommandName() + " - invalid parameters");
            cmdStatus.setError(ftErrors.badparams) ;
            cmdStatus.setResult(false);
            cmdStatus.setReason(getCommandName()+"failed");
            return;
        }
    }
    @Override
	public void exec() {
        setJSPRoot();
    }
    protected void setJSPRoot() {
     try {
            if (m_sFTDir != null && m_sJSPRootPath != null) {

                File FileObj = new File(m_sFTDir);
                if (FileObj.exists()) {

                    // The file is read fully and closed before being reopened for writing, because
                    // the FileOutputStream below truncates it.
                    FileInputStream fis = new FileInputStream(m_sFTDir);
                    Properties props = new Properties();
                    try {
                        props.load(fis);
                    } finally {
                        fis.close();
                    }

                    // Set the property cs.jsproot
                    String m_sPropertyDefault = "jsproot";
                    props.setProperty("cs." + m_sPropertyDefault, m_sJSPRootPath);

                    // Save the file
                    FileOutputStream fos = new FileOutputStream(m_sFTDir);
                    try {
                        // Properties.store writes back every loaded key under the given header and
                        // a timestamp comment; comments and key order of the original file are not
                        // kept.
                        props.store(fos, "saving file");
                    } finally {
                        // close the stream
                        fos.close();
                    }
                    cmdStatus.setError(ftErrors.success) ;
                    cmdStatus.setResult(true);
                    cmdStatus.setReason(getCommandName()+" it worked successfully");
                    cmdStatus.setCommand(getCommandName());

                    log.info(getCommandName() +"  jsproot is set successfully");

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            // A failure reports error number 0 with result false, and the stack trace goes to
            // standard error as well as the log.
            cmdStatus.setError(0) ;
            cmdStatus.setResult(false);
            cmdStatus.setReason(getCommandName() + " failed");
            log.error(e.getMessage());
        }
    }

    @Override
	protected String getCommandName() {
        return "SETJSPROOT";
    }

}
