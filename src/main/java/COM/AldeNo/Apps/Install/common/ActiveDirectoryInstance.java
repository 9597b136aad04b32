package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.util.LDAPUtil;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class should deal with ldaps which are based on Active directory ActiveDirectory
 */
public class ActiveDirectoryInstance extends LdapInstance {

	/**
	 * Creates an instance for ldaps based on Active directory directory.
	 * @param ics logged in ICS instance.
	 * @param installDir installation directory where ldif files are stored.
	 * @param isPortal is the ldif file needed for gadget support in WEM.
	 * @param passwd default password to be used for the user.
	 * @param writetoldap should we be writing directly into LDAP or write to ldif file.
	 */
	public ActiveDirectoryInstance(ICS ics, String installDir,
			boolean isPortal, String passwd, boolean writetoldap) {
		super(ics, installDir, isPortal, passwd, writetoldap);
	}

	/**
	 * Creates a ldif file for Active diretory  ldap. It will be named <activedirectory.ldif>.
	 * The VBScript file is created only if the ldif file was created.
	 * @return success status of ldif creation.
	 */
	public boolean createLdifFile() {

		boolean status = false;
		
		// Each step logs in and out on its own. status is true only if both files were created.
		status = createLDIFFileForActiveDirectory(ics, installdir, isItForProtal);
		if(status){
			status = createVBSFileForActiveDirectory(ics, installdir, isItForProtal);
		}
		return status;
	}
	
	/**
     *@return name of ldif file to be created. 
     */
	public String getLdifFileName() {
		return "activedirectory.ldif";
	}
	
	/**
     * @return name of the ldap supported by this class instance
     */
	public String getName() {
		return "ACTIVEDIRECTORY";
	}
	
	/**
     * Creates ldif for ActiveDirectory server
     *
     * @param ics Systems design Interface, the backbone of CAS.
     * @param installDir Location on disk to write to
     * @param isPortal boolean value indicating if we want Ldif for CS-Engage features
     * @return boolean indicating if creation of ldif was successfull or not
     * 
     */
	
	public boolean createLDIFFileForActiveDirectory(final ICS ics, final String installDir, final boolean isPortal)
    	{
			
			List<String> acls=new ArrayList();	    
		    List<String> roles=new ArrayList();
		    Map<String, User> users= new HashMap();
		    Map<String, List> roleusers= new HashMap();
		    Map<String, String> publicatons= new HashMap();
		    
		    FTValList list = new FTValList();
		    
		    // Login must succeed before any catalog query. On failure, nothing is written and
		    // false is returned.
		    list.setValString("ftcmd", "login");
		    list.setValString("username", this.getLoginUserName());
		    list.setValString("password", this.getLoginPassword());
		    ics.CatalogManager(list);
		    if(ics.GetErrno() < 0)
		    	return false;

    		StringBuilder buffer = new StringBuilder();
    		
    		roles=LDAPUtil.getRoles(ics);
		    acls=LDAPUtil.getAcls(ics);		    
		    publicatons=LDAPUtil.getPublications(ics);
		    users=this.getUsers(ics);		    
		    roleusers=LDAPUtil.getUsersByRoles(ics, roles,publicatons,isPortal);
		    
		    ActiveDirectoryLdapHelper _ldapHelper = new ActiveDirectoryLdapHelper(this.getPeopleParent(), this.getGroupParent());;
			    		    
    		// The helper returns no header text, so the file opens with the ACL groups.
    		buffer.append(_ldapHelper.getDefaultLdifString(null));
    		buffer.append("\r\n");
    		
    		
    		//Now add all acls as cn=<name of the acl>,<group parent>
    		for(String acl:acls ){
    			buffer.append(_ldapHelper.addGroup(acl));
    			buffer.append("\r\n");
    		}
    		
    		//Now add users with password
    		for(String us:users.keySet()){
    			User u = users.get(us);
    			String username=u.getUsername();
    			String password=getUserPassword(u.getUsername());
    			List<String> useracl = u.getAcls();
    			
    			List<UserPublication> upList=u.getPublication();
    			List<String> publicationRole = new ArrayList<String>();
    			if(upList!=null){
    				for(UserPublication np : upList){
    					List<String> roleList=np.getRoles();
    					for(String role:roleList){
    					if (np.getId() != null && isPortal) {
    					if(np.getName() != null)	
    					publicationRole.add(np.getName()+"-"+role);
    					}	}}
    				}
    			
    			
    			// addUser writes no password attribute. Account passwords are set only by the
    			// VBScript file.
    			buffer.append(_ldapHelper.addUser(username,getUserPassword(username)));
    			buffer.append("\r\n");
    		}
    		
    		//Collect publication roles as <publication>-<role>
    		Set<String> uniqueRoles = new HashSet<String>();
    		
    		for(String role:roles){
    		//get all the users
    		Set<String> set = users.keySet();
    		for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
    			String name = it.next();
      			User user = users.get(name);
      			List<UserPublication> userPubList = user.getPublication();
      			if(userPubList != null && userPubList.size()>0)
      			//get all the role from all the publication from the userpublication list
      			{
      				for(UserPublication publication : userPubList){
      					if(publication.getName() != null){
      					String roleId = publication.getName();
      					List<String> roleList = publication.getRoles();
      					// Example: publication "Sales" with roles ["Editor"], checked against role
      					// "Editor", adds the group "Sales-Editor".
      					if(roleList.contains(role)){
      						if (isPortal) {
      						uniqueRoles.add(roleId+"-"+role);
      						}
      					}
      				}
      				}
      			} 
    			
    		}
    			
    		}
    		
    		
    		
    		//Now add all roles as cn=<name of the role>,<group parent>
    		for(String pubrole:uniqueRoles ){
    			buffer.append(_ldapHelper.addGroup(pubrole));
    			buffer.append("\r\n");
       			    		}
    		
    		buffer.append("\r\n");
    		
    		// The file is written before logout. A failed logout still returns false even though
    		// the LDIF already exists.
    		writeToFiles(buffer, installdir, this.getLdifFileName());
    		 
    		// The value list is reused for the logout call.
    		list.clear();
    		
		    list.setValString("ftcmd", "logout");
		    list.setValString("username", this.getLoginUserName());
		    list.setValString("password", this.getLoginPassword());
		    ics.CatalogManager(list);
		    if(ics.GetErrno() < 0)
		    	return false;
		    
    		return true;
    	}

/**
 * Creates VBScript file for Active diretory  ldap. It will be named <activedirectory.vbs>.
 * @param ics logged in ICS instance.
 * @param installDir installation directory where ldif files is to be stored.
 * @param isPortal is the ldif file needed for gadget support in WEM.
 * @return success status of VBScript creation.
 */
public boolean createVBSFileForActiveDirectory(final ICS ics, final String installDir, final boolean isPortal)
	{
		
		List<String> acls=new ArrayList();	    
	    List<String> roles=new ArrayList();
	    Map<String, User> users= new HashMap();
	    Map<String, List> roleusers= new HashMap();
	    Map<String, String> publicatons= new HashMap();
		
	    FTValList list = new FTValList();
	    
	    list.setValString("ftcmd", "login");
	    list.setValString("username", this.getLoginUserName());
	    list.setValString("password", this.getLoginPassword());
	    ics.CatalogManager(list);
	    if(ics.GetErrno() < 0)
	    	return false;
		
		StringBuilder buffer = new StringBuilder();
		
		roles=LDAPUtil.getRoles(ics);
	    acls=LDAPUtil.getAcls(ics);		    
	    publicatons=LDAPUtil.getPublications(ics);
	    users=this.getUsers(ics);		    
	    roleusers=LDAPUtil.getUsersByRoles(ics, roles,publicatons,isPortal);
	    
	    ActiveDirectoryLdapHelper _ldapHelper = new ActiveDirectoryLdapHelper(this.getPeopleParent(), this.getGroupParent());;
		// The scripts address entries as cn=<name>,cn=users,<base>, where base is the group parent
		// minus its first component. For example, group parent "cn=Groups,dc=ex,dc=com" gives
		// "cn=jdoe,cn=users,dc=ex,dc=com". They find the LDIF entries only when those were created
		// under cn=users of that base.
		_ldapHelper.setBaseString(this.getGroupParent());
	    		    
		//Now add users with password
		for(String us:users.keySet()){
			User u = users.get(us);

			String username=u.getUsername();
			String password=getUserPassword(u.getUsername());
			List<String> useracl = u.getAcls();
			List<UserPublication> upList=u.getPublication();
			List<String> publicationRole = new ArrayList<String>();
			
			if(upList!=null){
				for(UserPublication np : upList){
					
					List<String> roleList=np.getRoles();
					
					for(String role:roleList){
					// Names follow the LDIF's <publication>-<role> form, but here the publication
					// also needs a non-null id.
					if (np.getId() != null && isPortal) {
					if(np.getName() != null)	
					publicationRole.add(np.getName()+"-"+role);
					}	}}
				}
			
			// For each user, the script enables the account and sets the password before adding
			// group memberships, first ACL groups and then publication-role groups.
			buffer.append(_ldapHelper.enableVBScriptForUser(_ldapHelper.getBaseString(), username));
			buffer.append(_ldapHelper.passwordVBScriptForUser(_ldapHelper.getBaseString(), username, getUserPassword(username)));
			buffer.append(_ldapHelper.groupVBScriptForUser(_ldapHelper.getBaseString(), username, useracl));
			buffer.append(_ldapHelper.groupVBScriptForUser(_ldapHelper.getBaseString(), username, publicationRole));
		}
		
		// The script file name is fixed and does not follow getLdifFileName.
		writeToFiles(buffer, installdir, "activedirectory.vbs");
		 
		list.clear();
		
	    list.setValString("ftcmd", "logout");
	    list.setValString("username", this.getLoginUserName());
	    list.setValString("password", this.getLoginPassword());
	    ics.CatalogManager(list);
	    if(ics.GetErrno() < 0)
	    	return false;

		return true;
	}
}
