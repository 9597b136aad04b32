/*
 * Creates a setup engine for a given application server type. The first call loads server
 * configurations from an XML resource into a shared static map. Each call then looks up the type's
 * configuration, builds its class by reflection and passes it the parent frame. newServerInstace
 * stores the manager's configuration in a static field before loadServer reads it for debug
 * output.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.InstallActionManager;

import java.util.Hashtable;

import javax.swing.JFrame;

public class EngineFactory {
  
  protected static String classID = "EngineFactory.";
  private static final String fileConfig = "COM/AldeNo/Apps/Install/common/appserver.xml";
  /**
   * Maps server type to EngineConfigurator; shared by all calls and loaded only when the field is
   * null.
   */
  private static Hashtable availableservers;
  private static BasicConfiguration _config;

  private static void loadAvailableServer(String fileName, InstallActionManager m_actionManager) {
    EngineConfigReader.loadAvailableServer(fileName, availableservers, m_actionManager);
  }

  public static CSSetupEngine newServerInstace(JFrame parentFrame, InstallActionManager mgr, String sAppServerType) {
    CSSetupEngine cmd = null;
    try {
      _config = mgr.getConfig();
      if (_config.isDebugOn()) {
        System.out.println("m_sAppServerType = " + sAppServerType);
      }
      
      if(availableservers == null) {
        availableservers = new Hashtable();
        loadAvailableServer(fileConfig, mgr);
      }

      String commandName = null;
      if (mgr.getConfig().isDebugOn()) {
        System.out.println("size of ht = " + availableservers.size());
      }
      EngineConfigurator config = new EngineConfigurator();
      config = (EngineConfigurator) availableservers.get(sAppServerType);
      if (_config.isDebugOn()) {
        System.out.println("className  " + config.getClassName());
        System.out.println("Name  "  + config.getName());
      }
      cmd = loadServer(config.getClassName());
      if (_config.isDebugOn())
        System.out.println("cmd ===== > " + cmd);
      cmd.setParameters(parentFrame);

    } catch (Exception ex1) {
      // Any exception from lookup through setParameters is printed here, and the method returns
      // whatever cmd held then, null if no engine was built.
      ex1.printStackTrace();
    }
    return cmd;
  }

  /**
   * Needs a no-argument constructor and a class implementing CSSetupEngine; on failure it returns
   * null and logs only when debug is on.
   */
  private static CSSetupEngine loadServer(String className) {
    CSSetupEngine newObj = null;
    try {
      Class server = Class.forName(className);
      newObj = (CSSetupEngine) server.newInstance();
    } catch (Exception e) {
      if (_config.isDebugOn())
        System.out.println(classID + "loadCommand: Exception caught trying to load the class (" + className + ")" +
                           ".  Exception = " + e);
    } catch (NoClassDefFoundError err) {
      if (_config.isDebugOn())
        System.out.println(classID + "loadCommand: NoClassDefFoundError caught while trying to load the class (" +
                           className + ").  Error =: " + " " + err);
    }
    return newObj;

  }
}
