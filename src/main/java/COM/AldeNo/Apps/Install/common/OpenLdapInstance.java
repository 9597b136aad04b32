/*
 * Writes openldap.ldif under the install's ldap directory from the content server's own data.
 * createLdifFile logs in through the catalog manager and gathers roles, ACLs, publications, users
 * and the role-to-user map. It then writes the header, one group per ACL, one person per user and
 * one group per role, and logs out. It returns false only if login or logout reports a negative
 * errno, because writeToFiles only logs its errors.
 */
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

public class OpenLdapInstance  extends LdapInstance {


	public OpenLdapInstance( ICS ics, String installDir, boolean isPortal, String passwd,boolean writetoldap )
    {
	    super( ics, installDir, isPortal ,passwd ,writetoldap);

    }

    @Override
    public boolean createLdifFile() {

		List<String> acls = new ArrayList<String>();
		List<String> roles = new ArrayList<String>();
		Map<String, User> users = new HashMap<String, User>();
		Map<String, List> roleusers = new HashMap<String, List>();
		Map<String, String> publicatons = new HashMap<String, String>();

		FTValList list = new FTValList();
		list.setValString( "ftcmd", "login" );
		list.setValString( "username", getLoginUserName() );
		list.setValString( "password", getLoginPassword() );

		ics.CatalogManager( list );

		if ( ics.GetErrno() < 0 ) {

			return false;
		}

		StringBuilder buffer = new StringBuilder();

		roles = LDAPUtil.getRoles( ics );
		acls = LDAPUtil.getAcls( ics );
		publicatons = LDAPUtil.getPublications( ics );

		users = getUsers( ics );
		roleusers = LDAPUtil.getUsersByRoles( ics, roles, publicatons,
				isItForProtal );

		// The helper gets the parents read from dir.ini, and every DN in the output is built from
		// them.
		OpenLdapHelper _ldapHelper = new OpenLdapHelper(getPeopleParent(),getGroupParent());

		// A null base makes the helper derive the base DN from peopleParent.
		buffer.append( _ldapHelper.getDefaultLdifString(null) );

		buffer.append( "\r\n" );

		// Group with ACL

		Set<String> rolesbyusers = roleusers.keySet();

		// An ACL group's members are the users whose acl list contains this exact name.
		for (String acl : acls) {

			Set<String> set = users.keySet();

			Iterator<String> it = set.iterator();

			Set<String> uniqueMember = new HashSet<String>();
			Set<String> uniqueMemberRole = new HashSet<String>();
						
			while (it.hasNext()) {
				String name = it.next();

				User user = users.get(name);
				
				List aclList  = user.getAcls();
				
				// Get all the UniqueMmember from the homeSite user and from other sites
				
				if(aclList.contains(acl)) {
					uniqueMember.add(user.getUsername());
					
					//Now get the publication for this user
					
					List<UserPublication> userPubList = user.getPublication();
					
					//Add the site role groups the user belongs to as members of the group
					if(userPubList != null && userPubList.size() > 0) {
						
						for(UserPublication publication : userPubList) {
							
							if(publication.getName() != null) {
							
								String roleId = publication.getName();
							
								for(String role : publication.getRoles()) {
								
									//Groups are named sitename-rolename
									
									if(roleId != null && isItForProtal) {
									
										String roletobeadded=roleId + "-"+role;
									
										if(rolesbyusers.contains(roletobeadded)) {
									
											uniqueMemberRole.add(roletobeadded);
										
										}
									}
								}
							}
						}
					}
				}
			}
			
			buffer.append(_ldapHelper.addGroup(acl, uniqueMember,uniqueMemberRole));
			buffer.append( "\r\n" );
			
		}

		// Add the users with attributes

		
		for(String us:users.keySet()){
			
			// Each person's password comes from omii.ini through getUserPassword.
			buffer.append( _ldapHelper.addUser( users.get(us).getUsername(), getUserPassword( users.get(us).getUsername() )) );
			buffer.append( "\r\n" );
		}
		

		Set<String> rolesSet = roleusers.keySet();

		Iterator<String> rolesIt = rolesSet.iterator();

		while (rolesIt.hasNext()) {
			String roleName = rolesIt.next();

			List<String> userList = roleusers.get(roleName);

			Set<String> uniqueMember = new HashSet<String>();

			// Each entry in a role's list is looked up as a key of users (a user id). With no
			// users, role groups are written with no members.
			if (users.size() > 0) {
				for (String usr : userList) {
					uniqueMember.add(users.get(usr).getUsername());
				}
			}

			// Role groups list only users, never other groups.
			buffer.append(_ldapHelper.addGroup(roleName, uniqueMember,null));

			buffer.append( "\r\n" );
		}

		
		// The file is written before logout, so it exists even if logout then fails.
		writeToFiles( buffer, installdir ,getLdifFileName());

		list.clear();

		list.setValString( "ftcmd", "logout" );
		list.setValString( "username", getLoginUserName() );
		list.setValString( "password", getLoginPassword() );

		ics.CatalogManager( list );

		if ( ics.GetErrno() < 0 ) {

			return false;
		}

		return true;

	}
    
	
	@Override
	public String getLdifFileName() {
		return "openldap.ldif";
	}
	
	@Override
	public String getName() {
		return "OPENLDAP";
	}
	

}
