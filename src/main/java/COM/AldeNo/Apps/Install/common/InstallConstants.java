package COM.AldeNo.Apps.Install.common;

/**
 * Property keys and placeholder tokens shared by the installer. Placeholders begin with "$" or
 * "$$$" and stand in text for values known only at install time, while keys name properties.
 * Similar names can be different kinds. For example, m_sInstallType is the key "CSInstallType",
 * but csInstallType is the placeholder "$$$InstallType". Check the value, not the name, before
 * reusing a constant.
 */
public class InstallConstants {
   
   /**
    * Key of the install platform type property.
    */
   public static final String m_sInstallPlatformType = "CSInstallPlatformType";
   /**
     *  Key of the installation type property.
     */ 
    public static final String m_sInstallType = "CSInstallType";
    
    /**
      * Key of the installation directory property.
      */
    public static final String m_sInstallDirectory = "CSInstallDirectory"; 
    /**
     * A plain value rather than a key or placeholder.
     */
    public static final String DEVELOPMENT = "Development";
    /**
      * Placeholder for the name of the machine on which the product is being installed.
      */
    public static final String m_sLocalHost =   "$LOCALHOST";
    
    /**
      * Placeholder for the LDAP base dn.
      */
    public static final String m_sLDAP_BaseDN =   "$LDAPBASEDN";
        
    /**
      * Placeholder for the library folder on Linux or Unix environments.
      */
    public static final String m_sLinuxLibDir =   "$LINUXLIBFOLDER";
        
    /**
      * Key of the add-on path to the Linux libraries.
      */
    public static final String m_sAddOnLinuxPath =   "LinuxAddOnPathToLib";

    /**
      * Placeholder for the base directory of the third party servers.
    */
    public static final String m_sBaseDirectory =   "$BASEDIR";
    
    /**
      * Placeholder for the install destination.
      */
    
    public static final String m_sInstallDest  =   "$INSTALLDEST";
    
    /**
      * Placeholder for the location of the product home.
      */
    public static final String m_sHomeDir =   "$HOMEDIR";
    
    /**
      * Placeholder for the log directory.
      */
    public static final String m_sLogDir =   "$LOGDIR";
    
    /**
      * Placeholder for the OMII installation directory.
      */
    public static final String m_sOMIIDir =   "$OMIIDIR";
    
    /**
      * Placeholder for the name of the product being installed.
      */
    public static final String m_sProductPrefix =   "$$$Product";
    
    /**
      * Placeholder for the application server being used.
      */
    public static final String m_sAppServerType =   "$$$AppServerType";

  /**
   * Key of the application server type property.
   */
  public static final String csInstallServerType = "CSInstallAppServerType";

  /**
   * Key of the database type property.
   */
  public static final String csInstallDatabaseType = "CSInstallDatabaseType";

  /**
    * Placeholder for the installation type.
    */
   public static final String csInstallType =   "$$$InstallType";
   

   /**
    * Key of the installation status of the components.
    */
   public static final String installationstatus = "csinstallstatus";
   
   /**
    * Key of the midpoint of the installation.
    */
   
   public static final String midpoint = "midpoint";
   /**
    * Key of the type of installer used.
    */
   public static final String installertype = "csinstallertype";

   /**
    * Whether to keep a backup of the properties file.
    */

   public static final String USEPROPERTYBACKUP           =      "UsePropertyBackup";
   /**
    * Used for distributed servers
    */
   public static final String APPSERVER                   =      "APPSERVER";
   /**
    * Used for distributed portal servers
    */
   public static final String PORTALSERVER                =      "PORTALSERVER";
   /**
    * Whether this is the primary cluster member.
    */
   public static final String ISPRIMARYCLUSTERMEMBER     =      "IsPrimaryClusterMember";
   
   
}
