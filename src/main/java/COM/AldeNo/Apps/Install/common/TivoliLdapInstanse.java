/*
 * Builds an LDIF file of groups and users from the content-server catalog. It logs in through
 * CatalogManager, then loads ACLs, roles, publications and users. It appends entries through a
 * TivoliLdapHelper into one buffer: first an ACL group for each ACL, then one user entry per user,
 * then a group for each publication-role pair that has members. The buffer is written to
 * tivolildap.ldif in the install directory. All reads and the file write happen between the login
 * and logout calls on the same ICS.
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

/**
 * Tivoli directory LDIF file builder.
 * 
 */
public class TivoliLdapInstanse extends LdapInstance {
	
	/**
	 * Prepares the instance for LDIF file creation.
	 * @param ics
	 * 		ICS context
	 * @param installDir
	 * 		installation directory name
	 * @param isPortal
	 * 		isPortal request
	 * @param passwd
	 * 		user password
	 * @param writetoldap
	 */
	public TivoliLdapInstanse(ICS ics, String installDir, boolean isPortal, String passwd, boolean writetoldap) {
		// Passes every argument unchanged to LdapInstance.
		super(ics, installDir, isPortal, passwd, writetoldap);
	}

	/**
	 * Logs in, writes the ACL groups, the users and the publication-role groups
	 * to the LDIF file, then logs out.
	 * @see COM.AldeNo.Apps.Install.util.LDAPUtil
	 * @return
	 * 	boolean status of operation.
	 */
	@Override
	public boolean createLdifFile() {

		// These empty collections are replaced by the values loaded after a successful login.
		List<String> acls = new ArrayList<String>();
		List<String> roles = new ArrayList<String>();
		Map<String, User> users = new HashMap<String, User>();
		Map<String, List> roleusers = new HashMap<String, List>();
		Map<String, String> publicatons = new HashMap<String, String>();
		
		FTValList list = new FTValList();
		list.setValString("ftcmd", "login");
		list.setValString("username", this.getLoginUserName());
		list.setValString("password", this.getLoginPassword());
		ics.CatalogManager(list);

		// A negative errno means the login failed, so it returns false before anything is built or
		// written, and no logout is attempted.
		if (ics.GetErrno() < 0) {
			return false;
		}
		StringBuilder buffer = new StringBuilder();
		roles = LDAPUtil.getRoles(ics);
		acls = LDAPUtil.getAcls(ics);
		publicatons = LDAPUtil.getPublications(ics);
		users = getUsers(ics);
		roleusers = LDAPUtil.getUsersByRoles(ics, roles, publicatons, isItForProtal);

				
		// The helper is given the people and group parent DNs, which it appends to the dn of each
		// entry it builds.
		TivoliLdapHelper _ldapHelper = new TivoliLdapHelper(this
				.getPeopleParent(), this.getGroupParent());
		// The default LDIF header comes first in the buffer, and null is passed as its base-domain
		// argument.
		buffer.append(_ldapHelper.getDefaultLdifString(null));
		buffer.append("\r\n");
	
		Set<String> userrole = roleusers.keySet();
		// Each ACL becomes one group whose members are the users whose ACL list contains it. An
		// ACL that no user holds still gets a group with an empty member set; for example, ACLs
		// [Browser, Designer] and a single user joe with [Browser] give Browser={joe} and
		// Designer={}.
		for (String acl : acls) {
			Set<String> keys = users.keySet();
			Iterator<String> iterator = keys.iterator();
			Set<String> uniqueMember = new HashSet<String>();
			Set<String> uniqueMemberRole = new HashSet<String>();
			while (iterator.hasNext()) {
				String name = iterator.next();
				User user = users.get(name);
				List aclList = user.getAcls();
				if (aclList.contains(acl)) {
					uniqueMember.add(user.getUsername());
				}
			}
			
			
			buffer.append(_ldapHelper.addGroup(acl, uniqueMember, null));
			buffer.append("\r\n");
		}
		

		// Writes one entry per user, with the password taken from getUserPassword for that
		// username.
		for (String us : users.keySet()) {
			buffer.append(_ldapHelper.addUser(users.get(us).getUsername(),
					getUserPassword(users.get(us).getUsername())));
			buffer.append("\r\n");
		}
		
		// Builds one candidate group per role and publication, named after the publication map
		// value. For example, an id 42 mapped to "News" with role "Editor" gives "News-Editor".
		// Membership is matched against the map key, comparing it to UserPublication.getId()
		// without regard to case.
		for (String role : roles) {
			for (String publication : publicatons.keySet()) {
				String pubname = publicatons.get(publication);
				String groupname = pubname + "-" + role;
	
				Set<String> keys = users.keySet();
				Iterator<String> iterator = keys.iterator();
				Set<String> uniqueMember = new HashSet<String>();
				while (iterator.hasNext()) {
					String name = iterator.next();
					User user = users.get(name);
					List<LdapInstance.UserPublication> uplist = user.getPublication();
					if (uplist != null) {
						for (LdapInstance.UserPublication up : uplist) {
							// Skips publication entries that are null or have null roles, and
							// users with no publication list.
							if (null != up && up.getRoles() != null) {
								if (publication.equalsIgnoreCase(up.getId()) && up.getRoles().contains(role)) {
									uniqueMember.add(user.getUsername());
								}
							}
						}
					}
	
				}
				// Unlike ACL groups, publication-role groups with no members are left out.
				if (!uniqueMember.isEmpty()) {
					buffer.append(_ldapHelper.addGroup(groupname, uniqueMember, null));
					buffer.append("\r\n");
				}
				

			}
		}

		buffer.append("\r\n");
		// The file is written before logout, so a logout failure returns false even though the
		// file already exists.
		writeToFiles(buffer, installdir, getLdifFileName());
		list.clear();
		list.setValString("ftcmd", "logout");
		list.setValString("username", this.getLoginUserName());
		list.setValString("password", this.getLoginPassword());

		ics.CatalogManager(list);
		
		if(ics.GetErrno() < 0)
			return false;
		
		return true;
	}

	@Override
	public String getLdifFileName() {
		return "tivolildap.ldif";
	}

	@Override
	public String getName() {
		return "TIVOLIDIRECTORY";
	}
}
