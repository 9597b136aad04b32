/*
 * Builds text for Active Directory: LDIF entries for users and groups, and VBScript fragments that
 * enable an account, set its password and add it to groups. The LDIF methods join lines with
 * "\r\n" and start each entry with a blank line, so appended entries stay apart. The VBScript
 * methods use "\n" and take the domain part of the DN as a parameter, which callers read from
 * getBaseString(). baseString is shared state: it stays null until setBaseString or addGroup runs,
 * so getBaseString() must be set before its value is used.
 */
package COM.AldeNo.Apps.Install.common;

import java.util.List;

/**
 * Active Directory Ldap Helper object
 */
public class ActiveDirectoryLdapHelper extends AbstractLdapHelper {

	/**
	 * Group parent DN minus its first component, e.g. "dc=example,dc=com"; filled by setBaseString
	 * and overwritten on every addGroup call.
	 */
	private String baseString = null;
	
	/**
	 * Gets an instance of objectclass.
	 * @param peopleParant name of the object to be used for people
	 * @param groupParant name of group object
	 */
	public ActiveDirectoryLdapHelper(String peopleParant, String groupParant) {
		super(peopleParant, groupParant);
	}

	/**
	 * Gets the default ldif.
	 * @param basedomainCN name of the domain
	 * @return string ldif default header information
	 */
	public String getDefaultLdifString(String basedomainCN) {
		// An empty header, so appending it adds nothing before the first entry.
		return "";
	}

	/**
	 * Creates a user object.
	 * @param user name of the user
	 * @param passwd password for user
	 * @return ldif for this user
	 */
	public String addUser(String user, String passwd) {
		StringBuilder buffer = new StringBuilder();
		
		// The user entry is placed under peopleParent, e.g. "cn=jdoe,cn=Users,dc=example,dc=com"
		// for user "jdoe".
		buffer.append("\r\n").append("dn: cn=").append(user);
		buffer.append(",").append(peopleParent);
		buffer.append("\r\n").append("objectClass: top");
		buffer.append("\r\n").append("objectClass: person");
		buffer.append("\r\n").append("objectClass: user");
		buffer.append("\r\n").append("sn: ").append(user);	
		buffer.append("\r\n").append("cn: ").append(user);

		return buffer.toString();	
	}
	
	/**
	 * Create a group object.
	 * @param acl name of the group
	 * @return ldif for this gropu
	 */
	public String addGroup(String acl) {
		StringBuilder buffer = new StringBuilder();
		setBaseString(this.getGroupParant());
		buffer.append("\r\n").append("dn: cn=").append(acl);
		buffer.append(",").append(this.getGroupParant());
		buffer.append("\r\n").append("objectClass: top");
		// Uses the domain part only, e.g. group parent "cn=Users,dc=example,dc=com" gives
		// "cn=Group,cn=Schema,cn=Configuration,dc=example,dc=com".
		buffer.append("\r\n").append("objectCategory: cn=Group,cn=Schema,cn=Configuration,").append(this.getBaseString());
		buffer.append("\r\n").append("objectClass: group");
		buffer.append("\r\n").append("cn: ").append(acl);
		
		return buffer.toString();	
	}

	public String getBaseString() {
		return baseString;
	}

	/**
	 * Sets the base string to the given DN without its first component.
	 * @param groupParent DN of the group parent
	 */
	public void setBaseString(String groupParent) {
		// Keeps everything after the first comma: "cn=Users,dc=example,dc=com" becomes
		// "dc=example,dc=com". With no comma, indexOf returns -1, so the start index is 0 and the
		// whole string is kept; a null argument throws NullPointerException.
		this.baseString = groupParent.substring(groupParent.indexOf(",")+1);
	}
		
	public String enableVBScriptForUser(String dn,String UserName)  {

		String VBScript=""; 
    	VBScript+= "' --------------------------\n";                                                  
    	VBScript+= "' Set user to modify\n";                                                   
    	VBScript+= "' --------------------------\n";                                            
    	// The account is looked up under "cn=users," plus dn, not under peopleParent, so dn must
    	// be the domain part, as returned by getBaseString().
    	VBScript+= "strUserDN = \"cn="+ UserName +",cn=users,"+dn+"\" ' e.g.cn=jsmith,cn=Users,dc=samplecorp,dc=com\n";
    	VBScript+= "set objUser = GetObject(\"LDAP://\" & strUserDN)\n";                                              
    	VBScript+= "\n";                                                                           
    	VBScript+= "\n";                                                                           
    	VBScript+= "' --------------------------\n";                                                      
    	VBScript+= "' Enable the account, only if not currently activated\n";                  
    	VBScript+= "' --------------------------\n";                                                      
    	VBScript+= "set objUser = GetObject(\"LDAP://\" & strUserDN)\n";                                   
    	// The generated script writes the account only when it is disabled, so running it twice
    	// changes nothing the second time.
    	VBScript+= "if objUser.AccountDisabled = TRUE then\n";                                      
    	VBScript+= "   strDisableAccount = FALSE\n";
    	VBScript+= "   objUser.AccountDisabled = strDisableAccount\n";                              
    	VBScript+= "   objUser.SetInfo\n";                                                     
    	VBScript+= "end if\n";                                                                     
    	VBScript+= "\n";
    	VBScript+= "'=======================================================================\n"; 
		return VBScript;
	}
	
	/**
	 * Uses the same user lookup as enableVBScriptForUser. The password is placed into the script
	 * as a string literal, with its double quotes doubled.
	 */
	public String passwordVBScriptForUser(String dn,String UserName,String UserPassword)  {

		String VBScript="";
		VBScript+= "' --------------------------\n";                                         
		VBScript+= "' Set user to modify\n";                                                   
		VBScript+= "' --------------------------\n";                                            
		VBScript+= "strUserDN = \"cn=" + UserName + ",cn=users," + dn +"\" ' e.g.cn=jsmith,cn=Users,dc=samplecorp,dc=com\n";                             
		VBScript+= "set objUser = GetObject(\"LDAP://\" & strUserDN)\n";                                              
		VBScript+= "\n";                                                                           
		VBScript+= "\n";                                                                           
		VBScript+= "' --------------------------\n";                                                      
		VBScript+= "' Change User password\n";                                                
		VBScript+= "' --------------------------\n";                                                      
		VBScript+= "set objUser = GetObject(\"LDAP://\" & strUserDN)\n";                                   
		// String.valueOf turns a null password into the text "null"; e.g. a"b is emitted as
		// SetPassword "a""b".
		VBScript+= "objUser.SetPassword \"" + String.valueOf(UserPassword).replace("\"", "\"\"") + "\"\n";                                
		VBScript+= "\n";                                                                           
		VBScript+= "\n";
		VBScript+= "'=======================================================================\n"; 

		return VBScript;
    }

	public String groupVBScriptForUser(String dn,String UserName,List<String> groups)  {

		String VBScript="";
		VBScript+= "' --------------------------\n";
		VBScript+= "' Set user to modify\n";
		VBScript+= "' --------------------------\n";
		// strUserDN is set once and reused by every group block below, each of which adds this
		// same user.
		VBScript+= "strUserDN = \"cn="+UserName+",cn=users,"+ dn +"\" ' e.g.cn=jsmith,cn=Users,dc=samplecorp,dc=com\n";
		VBScript+= "set objUser = GetObject(\"LDAP://\" & strUserDN)\n";
		VBScript+= "\n";
		VBScript+= "\n";                                                                          
		// An empty list emits only the lookup and closing lines; a null list throws
		// NullPointerException here.
		for (String group : groups)
		{
			VBScript+= "' --------------------------\n";                                                
			VBScript+= "' Add a User to the Group\n";                                           
			VBScript+= "' --------------------------\n";                                                
			VBScript+= "' Group to add membership to\n";                                        
			// Groups are also looked up under "cn=users," plus dn, the same container as the user,
			// whatever the group parent given to addGroup was.
			VBScript+= "strGroupDN = \"cn="+ group +",cn=users,"+dn+"\" ' e.g.cn=jsmith,cn=Users,dc=samplecorp,dc=com\n";
			VBScript+= "\n";                                                                         
			VBScript+= "set objGroup = GetObject(\"LDAP://\" & strGroupDN)\n";                               
			VBScript+= "' Add the member\n";                                                    
			VBScript+= "objGroup.Add(\"LDAP://\" & strUserDN)\n";                                            
			VBScript+= "\n";                                                                        
		}      
		VBScript+= "\n";                                 
		VBScript+= "'=======================================================================\n";

		return VBScript;
	}
}
