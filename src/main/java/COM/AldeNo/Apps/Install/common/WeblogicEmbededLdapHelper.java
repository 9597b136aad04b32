package COM.AldeNo.Apps.Install.common;

import java.util.List;

/**
 * class contains methods to create ldif file.
 * 
 */
public class WeblogicEmbededLdapHelper extends AbstractLdapHelper {

	/**
	 * This helper writes no header block. Callers that append it emit only their own line break.
	 */
	@Override
	public String getDefaultLdifString(String basedomainCN) {
		return "";
	}

	public WeblogicEmbededLdapHelper(String peopleParent, String groupParent) {
		super(peopleParent, groupParent);
	}
	
	/**
	 * Method will create ldif lines with the following format<br>
	 * dn: uid=" + user + "," + peopleParent<br>
	 * userPassword:: " + passwd<br>
	 * uid: " + user<br>
	 * objectclass: inetOrgPerson<br>
	 * objectClass: organizationalPerson<br>
	 * objectclass: person<br>
	 * objectClass: top<br>
	 * objectclass: wlsUser<br>
	 * wlsMemberOf: cn=" + acl or role + "," + groupParent<br>
	 * sn: " + user<br>
	 * cn: " + user<br>
	 *
	 * @param user
	 * @param passwd
	 * @param acls
	 * @param publicationRole
	 * @return
	 * 		LDIF lines.
	 */
	public String addUser(String user, String passwd, List<String> acls, List<String> publicationRole) {

		// Every line, including the first, starts with "\r\n". Concatenated entries are therefore
		// separated by a blank line, as LDIF requires.
		StringBuffer buffer = new StringBuffer();

		buffer.append("\r\n").append("dn: uid=").append(user);
		buffer.append(",").append(peopleParent);
		// In LDIF, "::" marks a base64 value, so passwd must already be base64-encoded.
		buffer.append("\r\n").append("userPassword:: ").append(passwd);
		buffer.append("\r\n").append("uid: ").append(user);
		buffer.append("\r\n").append("objectclass: inetOrgPerson");
		buffer.append("\r\n").append("objectClass: organizationalPerson");
		buffer.append("\r\n").append("objectclass: person");
		buffer.append("\r\n").append("objectClass: top");
		buffer.append("\r\n").append("objectclass: wlsUser");
		// Both lists must be non-null. Each entry adds one wlsMemberOf line naming a group under
		// groupParent.
		for (String acl : acls) {
			buffer.append("\r\n").append("wlsMemberOf: cn=").append(acl).append(",").append(groupParent);
		}
		for (String role : publicationRole) {
			buffer.append("\r\n").append("wlsMemberOf: cn=").append(role).append(",").append(groupParent);
		}
		buffer.append("\r\n").append("sn: ").append(user);
		buffer.append("\r\n").append("cn: ").append(user);
		
		return buffer.toString();
	}
	/**
	 * Method will create group with the following format<br>
	 * dn: cn=" + acl + "," + groupParent<br>
	 * objectClass: top<br>
	 * objectClass: groupOfUniqueNames<br>
	 * objectclass: groupOfURLs<br>
	 * uniquemember: cn=" + member + "," + groupParent<br>
	 * cn: " + acl<br>
	 * 
	 * @param acl
	 * @param uniqueMemberRole
	 * 		members to place in the group, may be null.
	 * @return
	 * 		string with LDIF lines.
	 */
	public String addGroup(String acl, List<String> uniqueMemberRole) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\n").append("dn: cn=").append(acl);
		buffer.append(",").append(groupParent);
		buffer.append("\r\n").append("objectClass: top");
		buffer.append("\r\n").append("objectClass: groupOfUniqueNames");
		buffer.append("\r\n").append("objectclass: groupOfURLs");

		// A null list gives a group with no uniquemember lines.
		if (null != uniqueMemberRole) {
			for (String member : uniqueMemberRole) {
				// Members are written as cn entries under groupParent, so they name groups, not
				// uid entries under peopleParent.
				buffer.append("\r\n").append("uniquemember: cn=").append(member).append(",").append(groupParent);
			}
		}
		buffer.append("\r\n").append("cn: ").append(acl);

		return buffer.toString();
	}

	@Override
	public String getBaseDN() {
		return baseDN;
	}

	@Override
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	@Override
	public String getGroupParant() {
		return groupParent;
	}

	@Override
	public void setGroupParant(String groupParant) {
		this.groupParent = groupParant;
	}

	@Override
	public String getPeopleParant() {
		return peopleParent;
	}

	@Override
	public void setPeopleParant(String peopleParant) {
		this.peopleParent = peopleParant;
	}

}
