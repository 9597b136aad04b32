/*
 * Produces LDIF text. The header creates the base domain entry, a Manager role under it, and the
 * people and group organizational units; further entries add persons and groupOfUniqueNames
 * groups. Every DN is formed by appending the peopleParent or groupParent held by
 * AbstractLdapHelper, and the accessors here read or replace those fields. OpenLdapInstance joins
 * the pieces with CRLF.
 */
package COM.AldeNo.Apps.Install.common;

import java.util.Set;

public class OpenLdapHelper extends AbstractLdapHelper {

	@Override
	public String getDefaultLdifString(String basedomainCN) {

		String dn = null;

		String objectString = "wcsoracle";

		// With a base given, its first RDN is the base DN and dc is that RDN's value, e.g.
		// "dc=acme,dc=com" gives "dc=acme" and "acme". Otherwise the base is peopleParent minus its
		// first RDN and dc is the value of its second: "ou=People,dc=example,dc=com" gives
		// "dc=example,dc=com" and "example".
		if(basedomainCN!=null){

			String dnarray[] = basedomainCN.split(",");

			// Only the first RDN of a given base is used, even when the base has several.
			dn = dnarray[0];

			objectString = dn.substring(dn.indexOf("=")+1);

		}else{

			String dnarray[] = peopleParent.split(",");

			dn = peopleParent.substring(peopleParent.indexOf(",")+1);

			// A peopleParent with no comma leaves indexOf at -1, so dn becomes the whole
			// peopleParent and dc falls back to the default value.
			if(dnarray.length>1){

				objectString = dnarray[1].substring(dnarray[1].indexOf("=")+1);

			}else{

				objectString = "wcsoracle";
			}
		}

		// The version line appears only here, so this block must come first in the file.
		StringBuffer buffer = new StringBuffer( "version: 1" );
		buffer.append("\r\n").append("dn: ").append( dn );
		buffer.append("\r\n").append( "objectClass: dcObject" );
		buffer.append("\r\n").append( "objectClass: organization" );
		buffer.append("\r\n").append( "dc: " ).append( objectString );
		buffer.append("\r\n").append( "description: OpenLDAP ldif file" );
		buffer.append("\r\n").append( "o: Oracle" ).append("\r\n");
		// The extra CRLF before each dn line leaves a blank line that ends the previous entry.
		buffer.append("\r\n").append( "dn: cn=Manager," ).append( dn );
		buffer.append("\r\n").append( "objectclass: organizationalRole" );
		buffer.append("\r\n").append( "cn: Manager" ).append("\r\n");
		buffer.append("\r\n").append( "dn: " ).append( peopleParent );
		buffer.append("\r\n").append( "objectClass: organizationalUnit" );
		buffer.append("\r\n").append( "objectClass: top" );
		// The ou values are fixed and do not follow the RDNs of the configured parents.
		buffer.append("\r\n").append( "ou: People" );
		buffer.append("\r\n");
		buffer.append("\r\n").append( "dn: " ).append( groupParent );
		buffer.append("\r\n").append( "objectClass: organizationalUnit" );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "ou: Groups" );

		return buffer.toString();
	}

	
	/**
	 * Places the person under peopleParent with a cn RDN, using the name for sn and cn as well.
	 * Output begins with CRLF, so the caller must add another to leave a blank line between
	 * entries.
	 */
	public String addUser(String user,String passwd) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\n").append( "dn: cn=" )
		.append( user );
		buffer.append(",").append( peopleParent );
		buffer.append("\r\n").append( "userPassword:: " ).append( passwd );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: person" );
		buffer.append("\r\n").append( "objectClass: organizationalPerson" );
		buffer.append("\r\n").append( "sn: " ).append( user );
		buffer.append("\r\n").append( "cn: " ).append( user );
		return buffer.toString();
	}

	/**
	 * Creates a group under groupParent. Users become cn members under peopleParent, and
	 * uniqueMemberRole names become members under groupParent, which nests groups. Null sets are
	 * skipped, and member order follows HashSet iteration.
	 */
	public String addGroup(String acl,Set<String> uniqueMember,Set<String> uniqueMemberRole ) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\n").append( "dn: cn=" ).append( acl );
		buffer.append(",").append( groupParent );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: groupOfUniqueNames" );
		if(uniqueMember!=null) {
			for(String member : uniqueMember) {
				buffer.append("\r\n").append( "uniqueMember: cn=" )
				.append( member ).append(",").append( peopleParent );
			}
		}

		if(uniqueMemberRole!=null)
		{
			for(String member : uniqueMemberRole) {
				buffer.append("\r\n").append( "uniqueMember: cn=" )
				.append( member ).append(",").append( groupParent );
			}
		}
		return buffer.toString();

	}

	public OpenLdapHelper(String peopleParent, String groupParent)
	{
		super(peopleParent,groupParent);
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
