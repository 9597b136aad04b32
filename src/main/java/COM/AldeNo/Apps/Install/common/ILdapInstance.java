/*
 * Declares three boolean operations that an LDAP setup implementation provides.
 */
package COM.AldeNo.Apps.Install.common;

public interface ILdapInstance 
{
    boolean createLdifFile();
    boolean moveCStoLdap();
    boolean removeLdap();
}
