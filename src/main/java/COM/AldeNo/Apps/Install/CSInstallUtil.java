/*
 * Gives the installer its user prompts and its way of running external commands. Prompts check the
 * engine's isDisplay flag: Swing dialogs when true, and the log or standard input otherwise. The
 * process runners launch a command, empty its stdout and stderr on daemon threads, and then wait
 * for it to exit. remoteProcessCompleted waits for a file to appear and then to gain content.
 * Remote runs a command on a thread of its own and logs each output line.
 */
package COM.AldeNo.Apps.Install;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.LogFactory;

public class CSInstallUtil
{
    /**
     * A null parentFrame leaves the field null. The engine is read by every prompt method, so it
     * must be set before any of them is called.
     */
    public CSInstallUtil(CSSetupEngine eng, JFrame parentFrame)
    {
        if (parentFrame != null)
        {
            this.parentFrame = parentFrame;
        }

        m_setupEngine = eng;
    }

    public CSInstallUtil(CSSetupEngine eng)
    {
        this(eng, null);
    }

    public boolean popupYesNo(String questionStr, String title)
    {

        boolean bRC = true;
        // isDisplay picks a dialog or the console, and the two paths answer differently.
        if (m_setupEngine.isDisplay)
        {
            // No and closing the dialog (CLOSED_OPTION, -1) both give false.
            if (JOptionPane.showConfirmDialog(parentFrame,
                                              this.blankStr + this.lineFeed
                                              + questionStr, title,
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE,
                                              null) == JOptionPane.YES_OPTION)
            {
                bRC = true;
            }
            else
            {
                bRC = false;
            }

        }
        else
        {

            // In console mode the question itself is not shown. A fixed failure text is logged at
            // debug, then the method waits for ENTER.
            String strBuff = "Install failed.                \n"
                             + "Please check log file.                          \n\n" + "Press ENTER terminate application.            "  ;

            LogFactory.getLog("com.fatwire.logging.cs").debug(strBuff);

            String line = null;

            BufferedReader dis = new BufferedReader(
                                         new InputStreamReader(System.in));
            try
            {
                // This blocks until a line or end of input arrives on System.in. An IOException is
                // swallowed, and the text read is not used.
                line = dis.readLine();
            }
            catch (IOException ioe)
            {
            }
            // Any console outcome counts as Yes, so callers can't tell a refusal here.
            bRC = true;
        }

        return bRC;

    }

    /**
     * On Yes this runs configureLDAP.bat through runNTProcess on NT, and sh configureLDAP.sh
     * through runProcess elsewhere. The script's success or failure is not reported back to the
     * caller.
     */
    public void ldapIntegrationPopup(String message)
    {

        if (m_setupEngine.isDisplay)
        {

            int i = JOptionPane.showConfirmDialog( 	parentFrame,
                                                    "Do you want to launch LDAP integrator?",
                                                    "LDAP Integrator",
                                                    JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null);
            if (i == JOptionPane.YES_OPTION)
            {
                if (m_setupEngine.isNT())
                {
                    runNTProcess("configureLDAP.bat");
                }
                else
                {
                    runProcess("sh configureLDAP.sh");
                }
            }
        }
        else
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").debug("GUI mode is not running");
        }
    }

    public void popupMessage(String workingStr, String title)
    {
        // DEFAULT_OPTION shows a single OK button, and the chosen option is not read. Without a
        // display the text goes to the debug log.
        if (m_setupEngine.isDisplay)
        {
            // Show a message dialog
            JOptionPane.showConfirmDialog(parentFrame,
                                          this.blankStr + this.lineFeed
                                          + workingStr, title,
                                          JOptionPane.DEFAULT_OPTION,
                                          JOptionPane.PLAIN_MESSAGE, null);
        }
        else
            LogFactory.getLog("com.fatwire.logging.cs").debug(workingStr);

    }

    /**
     * Runs a command file from the working directory. For example, user.dir C:\inst and
     * configureLDAP.bat resolve to C:\inst\configureLDAP.bat, which runs with C:\inst as its
     * working directory. Returns false only if an exception is thrown; the exit code is not
     * checked.
     */
    public boolean runNTProcess(String command)
    {

        boolean status = true;
        Runtime r;
        Process p = null;

        try
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").debug(this.classID + "runProcess launching remote "
                               + "process for: " + command);
            r = java.lang.Runtime.getRuntime();
            String folder = System.getProperty("user.dir");
            String userDirectory = folder;
            // The separator is added only when it is missing, so a folder that already ends in one
            // doesn't get a doubled separator.
            if (!folder.endsWith(File.separator))
                userDirectory = folder + File.separator;
            // The array form passes the path as a single argument, so spaces in it are not split.
            // The null environment makes the child inherit this process's environment.
            p = r.exec(new String[] { userDirectory + command }, null, new File(folder));
            // Both pipes are drained before waitFor. Otherwise a child that fills its output pipe
            // would block, and waitFor would never return.
            drainStream(p.getInputStream());
            drainStream(p.getErrorStream());
            p.waitFor();
            p.destroy();
        }
        catch (Exception e)
        {
            status = false;
            LogFactory.getLog("com.fatwire.logging.cs.install").error(this.classID
                               + "runProcess, exception caught: "
                               + e.getMessage());
        }

        return status;
    }



    /**
     * exec(String) splits the command on whitespace, so "sh configureLDAP.sh" runs sh with one
     * argument. As in runNTProcess, only an exception gives false.
     */
    public boolean runProcess(String command)
    {

        boolean status = true;
        Runtime r;
        Process p = null ;

        try
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").debug(this.classID + "runProcess launching remote "
                               + "process for: " + command);
            r = java.lang.Runtime.getRuntime();
            p = r.exec(command);
            drainStream(p.getInputStream());
            drainStream(p.getErrorStream());
            p.waitFor();
            p.destroy();
        }
        catch (Exception e)
        {
            status = false;
            LogFactory.getLog("com.fatwire.logging.cs.install").error(this.classID
                               + "runProcess, exception caught: "
                               + e.getMessage());
        }

        return status;
    }


    /**
     * This is the only runner that checks the exit code: any status other than 0 returns false, as
     * an exception does.
     */
    public boolean runProcessWait(String command)
    {

        boolean value = true;
        Runtime r = null;
        Process proc = null ;

        try
        {
            r = java.lang.Runtime.getRuntime();
            proc = r.exec(command);
            drainStream(proc.getInputStream());
            drainStream(proc.getErrorStream());
            int status = proc.waitFor();
            if (status != 0)
            {
                value = false;
            }
            proc.destroy();
        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(this.classID
                               + "runProcessWait, exception caught: "
                               + e.getMessage());
            value = false;
        }

         return value;
     }



    /**
     * Waits for a file another process writes. It returns true once the file exists and is
     * non-empty, and false if the size wait runs out or is interrupted.
     */
    public boolean remoteProcessCompleted(String fname)
    {
        boolean status = true;
        File f = new File(fname);
        // This spins without sleeping and has no limit, so it returns only once the file appears.
        while (!f.exists())
        {
            ;
        }
        int lCnt = 0;
        // Checks are 500 ms apart, so an empty file fails after about 500 seconds.
        while (f.length() <= 0)
        {
            // lCnt reaches 1001 after 1001 sleeps before the check fails.
            if (lCnt > 1000)
            {
                status = false;
                break;
            }
            lCnt++;
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait with false.
                status = false;
                break;
            }
        }

        return status;
    }

    /**
     * Runs a command without blocking the caller once the thread is started. The thread drains
     * stderr in the background, logs stdout at info, and then waits for the process to exit.
     */
    class Remote extends Thread
    {
        private Runtime r = null;

        private Process p1 = null;

        private String command = null;

        public Remote(String command)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").trace(CSInstallUtil.this.classID
                               + "Remote: Inside Remote, the command = "
                               + command);
            this.command = command;
        }

        public void run()
        {
            try
            {
                r = java.lang.Runtime.getRuntime();
                // exec(String) splits the command on whitespace here as in runProcess.
                p1 = r.exec(this.command);
                // Output is read while the process runs, before waiting for its exit.
                drainStream(p1.getErrorStream());
                // This reads to end of stream, which comes only when the process closes stdout, so
                // in practice the process has finished by the time waitFor is reached.
                getProcessOutput(p1);
                p1.waitFor();
                p1.destroy();
            }
            catch (Exception e)
            {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(CSInstallUtil.this.classID + "run, remote " + "thread failed with: "
                                   + e.getMessage());
            }
        }

        /**
         * Logs each stdout line of p at info until end of stream. A read failure is logged, not
         * rethrown, and ends the reading.
         */
        public void getProcessOutput(Process p)
        {
            String s = null;
            BufferedReader dis = new BufferedReader(
                                         new InputStreamReader(p.getInputStream()));
            try
            {
                while ((s = dis.readLine()) != null)
                {

                    LogFactory.getLog("com.fatwire.logging.cs.install").info(s);

                }
            }
            catch (Exception e)
            {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(CSInstallUtil.this.classID + "getProcessOutput, "
                                   + "exception caught: " + e.getMessage());
            }
        }
    }

    /**
     * Reads and discards a stream in 4096-byte chunks on a new daemon thread, which returns at
     * once to the caller. As a daemon, the thread can't keep the JVM alive, and a read error ends
     * it silently.
     */
    private void drainStream(final InputStream in)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    byte[] buf = new byte[4096];
                    while (in.read(buf) != -1)
                    {
                    }
                }
                catch (IOException e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Supplies the isDisplay flag and isNT(), which the prompt methods read.
     */
    private CSSetupEngine m_setupEngine = null;

    /**
     * Owner for every dialog; when it is null, JOptionPane uses its default frame.
     */
    private JFrame parentFrame = null;

    private String lineFeed = "\n";

    /**
     * Prefix on log messages, naming the class and then the method.
     */
    private String classID = "CSInstallUtil.";

    /**
     * blankStr and lineFeed are put before the message text of each popupYesNo and popupMessage
     * dialog.
     */
    private String blankStr = "                                                                           ";

    private String command = null;



}
