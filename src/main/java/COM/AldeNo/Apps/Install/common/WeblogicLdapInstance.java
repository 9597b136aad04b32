/*
 * Builds an LDIF file from the content-server catalog, expressing membership mainly on user
 * entries through wlsMemberOf lines. After a CatalogManager login it loads roles, ACLs,
 * publications and users. It then appends one group per ACL, one user entry per user, and one
 * memberless group per distinct publication-role name, all through a WeblogicEmbededLdapHelper.
 * Publication-role names are only produced when isItForProtal is true. The buffer is written to
 * weblogicldap.ldif in the install directory, and then it logs out.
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
 * 
 * Weblogic class bean specific methods.
 */
public class WeblogicLdapInstance extends LdapInstance {

	/**
	 * Passes every argument unchanged to LdapInstance.
	 */
	public WeblogicLdapInstance(ICS ics, String installDir, boolean isPortal, String passwd, boolean writetoldap) {
		super(ics, installDir, isPortal, passwd, writetoldap);
	}

	@Override
	public boolean createLdifFile() {

		List<String> acls = new ArrayList<String>();
		List<String> roles = new ArrayList<String>();
		Map<String, User> users = new HashMap<String, User>();
		Map<String, List> roleusers = new HashMap<String, List>();
		Map<String, String> publications = new HashMap<String, String>();
		
		FTValList list = new FTValList();
		list.setValString("ftcmd", "login");
		list.setValString("username", this.getLoginUserName());
		list.setValString("password", this.getLoginPassword());
		ics.CatalogManager(list);
		// A negative errno after login returns false before anything is built or written.
		if (ics.GetErrno() < 0) {
			return false;
		}

		StringBuilder buffer = new StringBuilder();
		roles = LDAPUtil.getRoles(ics);
		acls = LDAPUtil.getAcls(ics);
		publications = LDAPUtil.getPublications(ics);
		users = getUsers(ics);
		roleusers = LDAPUtil.getUsersByRoles(ics, roles, publications, isItForProtal);

		WeblogicEmbededLdapHelper _ldapHelper = new WeblogicEmbededLdapHelper(this
				.getPeopleParent(), this.getGroupParent());
		// This helper's default string is empty, so the buffer starts with just a line break.
		buffer.append(_ldapHelper.getDefaultLdifString(null));
		buffer.append("\r\n");

		// Each ACL group's uniquemember values are not users but publication-role names gathered
		// from every user holding that ACL. For example, if joe holds Browser and has publication
		// "News" with roles [Editor, Author], Browser gets the members News-Editor and News-Author
		// when isItForProtal is true.
		for (String acl : acls) {
			Set<String> keys = users.keySet();
			Iterator<String> iterator = keys.iterator();
			Set<String> uniqueMemberRole = new HashSet<String>();
			while (iterator.hasNext()) {
				String name = iterator.next();
				User user = users.get(name);
				List aclList = user.getAcls();
				if (aclList.contains(acl)) {
					List<LdapInstance.UserPublication> userPubList = user.getPublication();
					if (null != userPubList && userPubList.size() > 0) {
						for (LdapInstance.UserPublication publication : userPubList) {
							if (publication.getName() != null) {
								String roleId = publication.getName();
								for(String role : publication.getRoles()) {
									// Without the portal flag, no names are added, so every ACL
									// group is written with no members.
									if(roleId !=null && isItForProtal )
										uniqueMemberRole.add(roleId + "-" + role);
								}
							}
						}

					}
				}
			}
			// The set removes duplicates across users. HashSet order means the member order in the
			// output is not fixed.
			List<String> uniqueMember = new ArrayList<String>(uniqueMemberRole);
			buffer.append(_ldapHelper.addGroup(acl, uniqueMember));
			buffer.append("\r\n");
		}

		
		
		// Builds each user's wlsMemberOf list from its own ACLs plus its publication-role names.
		for (String us : users.keySet()) {
			User u = users.get(us);
			String username = u.getUsername();
			getUserPassword(u.getUsername());
			List<String> useracl = u.getAcls();
			List<UserPublication> upList = u.getPublication();
			List<String> publicationRole = new ArrayList<String>();

			if( upList != null) {
				for (UserPublication np : upList) {
					for (String role : np.getRoles()) {
						// A name is added only when the publication has both an id and a name and
						// the portal flag is set. Duplicates are not removed in this list.
						if ((np.getId() != null) && isItForProtal) {
							if(np.getName() != null)
								publicationRole.add(np.getName() + "-" + role);
						}
					}
				}
			}

			// The helper writes the ACL memberships first, then the publication-role memberships.
			buffer.append(_ldapHelper.addUser(username, getUserPassword(username), useracl, publicationRole));
			buffer.append("\r\n");
		}


		
		// Collects each distinct "publicationName-role" pair for the roles returned by LDAPUtil.
		// Roles a user holds that are not in that list produce no group here.
		Set<String> uniqueRoles = new HashSet<String>();
		for (String role : roles) {
			Set<String> keys = users.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				User user = users.get(name);
				List<LdapInstance.UserPublication> userPubList = user.getPublication();
				if (null != userPubList && userPubList.size() > 0) {
					for (LdapInstance.UserPublication publication : userPubList) {
						if (publication.getName() != null) {
							String roleId = publication.getName();
							List <String> roleList = publication.getRoles(); 
							if (roleList.contains(role) && isItForProtal) {
								uniqueRoles.add(roleId + "-" + role);
							}
						}
					}

				}
			}
		}

		
		// These groups carry no members, because membership for them is recorded on the user
		// entries and in the ACL groups.
		for(String pubrole : uniqueRoles) {
			buffer.append(_ldapHelper.addGroup(pubrole, null));
			buffer.append("\r\n");
		}

		// The file is written before logout, so a logout failure returns false after the file
		// already exists.
		writeToFiles(buffer, installdir, getLdifFileName());
		list.clear();
		list.setValString("ftcmd", "logout");
		list.setValString("username", this.getLoginUserName());
		list.setValString("password", this.getLoginPassword());
		ics.CatalogManager(list);
		if (ics.GetErrno() < 0)
			return false;
		return true;
	}

	@Override
	public String getLdifFileName() {
		return "weblogicldap.ldif";
	}

	@Override
	public String getName() {
		return "WEBLOGICLDAP";
	}
}
