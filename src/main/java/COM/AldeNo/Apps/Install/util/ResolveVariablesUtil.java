/*
 * Substitutes "Variables.<name>" references in text with values from a table of install
 * properties, and writes that table to an omii.ini file in the folder named by its "$LOGDIR"
 * entry. The Hashtable passed to the constructor is kept by reference: addVariable and
 * removeVariable change it directly. Each replaceVariables call rebuilds m_kmVariables from it, so
 * newly added values take effect. Names listed in InstallPasswds are decrypted before
 * substitution. saveProperties writes the whole table to the file, while the three-argument
 * addVariable updates a single entry in the file.
 */
package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.KeyLengthOrderedMap;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResolveVariablesUtil {

  /**
   * store property list
   */
  private Hashtable           m_htProperties;

  /**
   * key length ordered map
   */
  private KeyLengthOrderedMap m_kmVariables;

  /**
   * class name
   */
  private String              classID  = "ResolveVariablesUtil";
  
  /**
   * Log Directory
   */
  private static final String m_sLogDir = "$LOGDIR";
  
  /**
   * Name of OMII property file.
   */
  protected static final String m_sOMIIPropertyFileName = "omii.ini";
  
  
  Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
  public ResolveVariablesUtil(Hashtable htProperties) {
    m_htProperties = htProperties;
    // Stays null until setKeylengthOrderedMap builds it at the start of a substitution.
    m_kmVariables  = null;
  }

  /**
   * Sets a keylength ordered map
   * @return void
   */
  protected void setKeylengthOrderedMap() {
    m_kmVariables  = new KeyLengthOrderedMap();
    // Copies the current properties so substitution sees values added since the last call.
    m_kmVariables.putAll(m_htProperties);
  }

    /**
     * Keys whose values are stored encrypted. They are matched to variable names ignoring case and
     * run through ftCrypto.decrypt before being substituted.
     */
    private static final String InstallPasswds[] =  { 
        "WeblogicServerPassword",
        "SSUserPassword",
        "CSInstallAccountPassword",
        "CSInstallDBPrivUserPword",
        "CSInstallAppPassword"
  };


  /**
   * Replaces variables in a given input with its respective values.
   * @return boolean  status of operation
   * @param  fbuf     input string
   * @param  bs       BoolStatus object instance
   */
  protected boolean replaceVariables (FStringBuffer fbuf, BoolStatus bs) {
    String         sWhat   = "Variables.";
    boolean        status  = false;
    FStringBuffer  mWbuf   = new FStringBuffer();

    try {
      setKeylengthOrderedMap();

      int inlen    = fbuf.length();
      int namelen  = sWhat.length();
      int offset;

      // If the input holds no "Variables." at all, no key is tried and the status stays false.
      if ((offset = fbuf.indexOf(sWhat)) >= 0) {
        Enumeration enumeration = m_kmVariables.keys();
        while(enumeration.hasMoreElements()) {
          // A key can only appear if "Variables." plus the key fits in the buffer. For example,
          // with a 15-character input, "Variables." takes 10 characters, so only keys of up to 5
          // characters are tried.
          String key = (String)enumeration.nextElement();

          // is it possible to have this variable in buf?
          if (inlen >= namelen + key.length()) {
            mWbuf.setLength(0);
            mWbuf.append(sWhat);
            mWbuf.append(key);

            String value = (String)m_kmVariables.get(key);
            // installer passwords are stored encrypted
            for (int i=0; i < InstallPasswds.length; i++) {
                if (InstallPasswds[i].compareToIgnoreCase(key) == 0) {
                    value = ftCrypto.decrypt(value); 
                    break;
                }
            }     
            // Replaces the full reference "Variables.<key>" starting from the first offset found.
            // The code treats bs.value set to true as meaning a replacement took place.
            fbuf.replaceAll(offset, mWbuf, value, bs);

            if (bs.value == true) {
              status = true;
              // After a replacement, the length and the first offset are refreshed. Once no
              // "Variables." is left, the loop stops early.
              inlen = fbuf.length();
              if ((offset = fbuf.indexOf(sWhat)) < 0) {
                break;
              }
              continue;
            }
          }
          continue;
        }
      }
      if (true == bs.value) {
         status = true;
      }
    }
    catch (Exception e) {
        log.error(classID + "replaceVariables: Exception caught: ", e);
    }

    // The result is also written back into bs, so callers can read it from either place. If an
    // exception occurs, it is logged and the status reached so far is kept.
    bs.value = status;
    return status;
  }


  /**
   * Replaces variables in a given input with its respective values.
   */
  public String replaceVariables(String sInput) {
    String     sRC     = sInput;
    FStringBuffer sb = new FStringBuffer(sInput);
    BoolStatus bstat   = new BoolStatus();
    // The status is ignored, so any references that were not resolved stay in the returned text.
    replaceVariables(sb, bstat);
    sRC = sb.toString();
    return sRC;
  }


  /**
   * Replaces variables in a hashtable with its respective values
   */
  public void replaceVariables(Hashtable htParams) {
    Enumeration e = htParams.keys();
    while (e.hasMoreElements()) {
      String sKey   = (String)e.nextElement();
      Object oValue = htParams.get(sKey);

      // Only strings that pass goodString are resolved. Other values are put back unchanged.
      if (oValue instanceof String) {
        String sValue = (String)oValue;
        if (ftUtil.goodString(sValue)) {
          htParams.put(sKey, replaceVariables(sValue));
        }
      }
      else {
        htParams.put(sKey, oValue);
      }
    }
  }


  /**
   * Shortens a path to the part starting at \JumpStartKit, if that
   * occurs after the start of the input.
   */
  public String replaceJSKVariables(String sInput) {
    String sRC = sInput;
    if (ftUtil.goodString(sInput)) {
      int iOffset = sInput.indexOf("\\JumpStartKit");
      // The offset must be above zero. For example, "C:\x\JumpStartKit\lib" gives
      // "\JumpStartKit\lib", while a path that starts with or lacks "\JumpStartKit" is returned
      // unchanged.
      if (iOffset > 0) {
        sRC = sInput.substring(iOffset);
      }
    }

    return sRC;
  }


  /**
   * Removes a variable in hashtable of local properties
   */
  public void removeVariable(String sName) {
    if (ftUtil.goodString(sName) == false) {
        log.error( classID + "Error removing variable." +
        " Bad variable name.");
        return;
    }
    // Changes only the in-memory table. The omii.ini file is unaffected until saveProperties runs.
    m_htProperties.remove(sName);
  }


  /**
   * add a variable to the hashtable of local properties
   */
  public void addVariable(String sName, String sValue) {
    if (ftUtil.goodString(sName)) {
      if (ftUtil.goodString(sValue)) {
         m_htProperties.put(sName, sValue);
      }
      else {
         // A value that fails goodString removes the name instead of storing it.
         m_htProperties.remove(sName);
      }
    }
  }
  
  
  /**
   * saves the whole property list.
   */
  public void saveProperties() {
    Properties props = null;
    // The file location comes from the "$LOGDIR" entry of the table itself.
    String sDir = (String)m_htProperties.get(m_sLogDir);
    String sFile = ((new StringBuilder()).append(sDir).append("/")).append(m_sOMIIPropertyFileName).toString();
    sFile = ftUtil.osSafeSpec(sFile);

    try {
      if (!ftUtil.fileExists(sFile)) {
    	  // When the file does not exist yet, the folder path up to and including "ominstallinfo"
    	  // is created first.
    	  int index = sFile.indexOf("ominstallinfo");
          String sDirectory = sFile.substring(0, index + "ominstallinfo".length());      
          ftUtil.ensureFolder(sDirectory);
        
      }
      
      props = new Properties();
      // Every entry of the table is copied, so the file is rewritten to hold exactly the current
      // table rather than a merge with its old contents.
      for(Object obj : m_htProperties.keySet()) {
          props.put(obj, m_htProperties.get(obj));
          }

      FileOutputStream fos = new FileOutputStream(sFile);      
      props.store(fos, "ContentServer install properties");

      fos.close();
      fos = null;
    } 
    catch(Exception exception) {
      LogFactory.getLog("com.fatwire.logging.cs.install").error( classID + "addVariable: Exception caught:  ", exception);
    }
  }
  
  /**
   * stores a variable in the OMII property file.
   */
  public void addVariable(String sName, String sValue, boolean saveDB) {
	    Properties props = null;
	    String sDir = (String)m_htProperties.get(m_sLogDir);
	    String sFile = ((new StringBuilder()).append(sDir).append("/")).append(m_sOMIIPropertyFileName).toString();
	    sFile = ftUtil.osSafeSpec(sFile);
	    if (ftUtil.goodString(sName) && ftUtil.goodString(sValue)) {
	      try {
	        if (!ftUtil.fileExists(sFile)) {
	        	int index = sFile.indexOf("ominstallinfo");
	            String sDirectory = sFile.substring(0, index + "ominstallinfo".length());
	        	ftUtil.ensureFolder(sDirectory);
	        }
	        
	        props = new Properties();
	        // Existing file entries are loaded first, so only sName changes when the file is
	        // rewritten. m_htProperties itself is not updated.
	        if (ftUtil.fileExists(sFile)) {
	          FileInputStream fis = new FileInputStream(sFile);
	          try {
	            props.load(fis);
	          }
	          finally {
	            fis.close();
	          }
	        }
	        props.setProperty(sName, sValue);
	        
	        FileOutputStream fos = new FileOutputStream(sFile);
	        props.store(fos, "ContentServer install properties");
	        fos.close();
	        fos = null;
	        
	      } 
	      catch(Exception exception) {
	        LogFactory.getLog("com.fatwire.logging.cs.install").error( classID + "addVariable: Exception caught:  ", exception);
	      }
	      
	    }
	    // Clears the lookup map even when nothing was stored, so the next substitution rebuilds it
	    // from the table.
	    m_kmVariables  = null;
	  }
 
  
  
  /**
   * gets a variable from hashtable of local properties
   */
  public String getVariable(String sName) {
    String sRC = "";

    if (ftUtil.goodString(sName)) {
      // The name itself is resolved first, so a name containing "Variables.X" is looked up after
      // substitution. A name that fails goodString gives "", and a name not in the table gives
      // null.
      sName = replaceVariables(sName);
      sRC   = (String)m_htProperties.get(sName);
    }

    return sRC;
  }
  
  
  /**
   * gets the hashtable of local properties
   */
  public Hashtable getPropertyHash() {
    return m_htProperties;
  }
  
  public void setLogger(Log logger)
  {
	  // Replaces only the per-instance logger. saveProperties and the three-argument addVariable
	  // log through a separately obtained logger.
	  this.log = logger;
  }

}
