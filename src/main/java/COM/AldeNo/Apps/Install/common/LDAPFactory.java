/*
 * Picks the LDAP setup implementation for a server type name, compared ignoring case. Every
 * implementation gets the same context, install directory, portal flag, password and write flag.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Interfaces.ICS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPFactory
{
   public static final String OPENLDAP = "OPENLDAP";
   public static final String WEBLOGICLDAP = "WEBLOGICLDAP";
   public static final String ACTIVEDIRECTORY = "ACTIVEDIRECTORY";
   public static final String TIVOLLIDIRECORY = "TIVOLLIDIRECORY";
   public static final String SUNJESDIR = "SUNJESDIR";
   public static final String ORACLEDIR = "ORACLEDIR";
   
   
   /**
    * The SUNJESDIR, ORACLEDIR and SUNDIR types all reuse OpenLdapInstance; for example "oracledir"
    * matches ORACLEDIR and yields an OpenLdapInstance.
    */
   public static ILdapInstance getLdapInstance(String ldapservertype,ICS ics,String installDir,boolean isPortal,String passwd, boolean writetoldap)
   {
      ILdapInstance _ret = null;
      Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
      if(OPENLDAP.equalsIgnoreCase(ldapservertype))
      {
         _ret = new OpenLdapInstance(ics,installDir,isPortal,passwd,writetoldap);
      }
      else if (TIVOLLIDIRECORY.equalsIgnoreCase(ldapservertype))
      {
    	 _ret = new TivoliLdapInstanse(ics,installDir,isPortal,passwd,writetoldap);
      }
      else if(WEBLOGICLDAP.equalsIgnoreCase(ldapservertype))
      {
         _ret = new WeblogicLdapInstance(ics,installDir,isPortal,passwd,writetoldap);
      }
      else if (ACTIVEDIRECTORY.equalsIgnoreCase(ldapservertype))
      {
         _ret = new ActiveDirectoryInstance(ics,installDir,isPortal,passwd,writetoldap);
      }else if(SUNJESDIR.equalsIgnoreCase(ldapservertype)) {
        _ret = new OpenLdapInstance(ics,installDir,isPortal,passwd,writetoldap);
      }else if(ORACLEDIR.equalsIgnoreCase(ldapservertype)) {
        _ret = new OpenLdapInstance(ics,installDir,isPortal,passwd,writetoldap);
      }else if("SUNDIR".equalsIgnoreCase(ldapservertype)) {
        _ret = new OpenLdapInstance(ics,installDir,isPortal,passwd,writetoldap);
      }
      else
      {
         // For an unknown or null type only this line is logged and null is returned, so callers
         // must check the result before use.
         log.info("No defined LDAP server is found so treating it like OPENLDAP server");
      }
      return _ret;
   }
}
