/*
 * Loads the install log into a Swing text area. getFileData takes the log path from the
 * LOGFILE_FULLPATH variable, or else builds logs/sites.log under the CSInstallDirectory variable.
 * It then normalises the separators, reads the whole file and replaces the area's text with it.
 * The text area is held in a static field, so each new instance changes where every instance
 * writes, and any exception is swallowed silently.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JTextArea;

/**
* Reads the install log file and shows its contents in the
* GUI setup console.
*/
public class ServerThread
{
  String m_sCSInstallDirProp = "CSInstallDirectory";
  InstallActionManager m_actionManager;
  /**
   * Static: the last constructor call decides the area for all instances.
   */
  static JTextArea msgArea = null;
                                                                                
  public ServerThread(JTextArea msgArea, InstallActionManager pm_actionManager)
  {
      ServerThread.msgArea = msgArea;
    m_actionManager = pm_actionManager;
  }
                                                                                
  public void getFileData()
  { 
                                                                                
  try
     {
       Properties m_htProperties = null;
       m_htProperties = new Properties();
       String sLogFilePath = m_actionManager.getVariable("LOGFILE_FULLPATH");
       if (!ftUtil.goodString(sLogFilePath))
       {
         sLogFilePath = m_actionManager.getVariable(m_sCSInstallDirProp) + File.separatorChar + "logs" + File.separatorChar + "sites.log";
       }
                                                                                
       // Both kinds of slash are mapped to the platform separator, so paths written for either OS
       // resolve.
       sLogFilePath = sLogFilePath.replace('/', File.separatorChar);
       sLogFilePath = sLogFilePath.replace('\\', File.separatorChar);
       File inputFile = new File(sLogFilePath);
       FileInputStream inputStream = new FileInputStream(inputFile);
       byte[] byteRead = new byte[(int)inputFile.length()];
       try
       {
         inputStream.read(byteRead);
       }
       finally
       {
         inputStream.close();
       }
       // The bytes are decoded with the platform default charset.
       String textData = new String(byteRead);
       msgArea.setText("");
       msgArea.append(textData);
       msgArea.repaint();
     }
  catch(Exception e)
  {
  }
  }
}
