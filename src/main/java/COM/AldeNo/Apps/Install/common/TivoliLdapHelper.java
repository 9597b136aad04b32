/*
 * Builds LDIF text for a directory that uses uid RDNs. The header has a domain entry for the base
 * and container entries for the people and group parents, with no version line and no Manager
 * entry. Groups are groupOfNames entries with member attributes. It derives the base DN from
 * peopleParent as OpenLdapHelper does, but in the given-base branch o takes the whole first RDN,
 * e.g. "dc=acme" rather than "acme".
 */
package COM.AldeNo.Apps.Install.common;

import java.util.Set;

public class TivoliLdapHelper extends AbstractLdapHelper {

	
	
	public TivoliLdapHelper( String peopleParant, String groupParant )
	{
		super( peopleParant, groupParant );

	}

	@Override
	public String getDefaultLdifString(String basedomainCN) {
		String dn = null;

		String objectString = "wcsoracle";

		if(basedomainCN!=null){

			String dnarray[] = basedomainCN.split(",");

			dn = dnarray[0];

			objectString = dn;

		}else{

			String dnarray[] = peopleParent.split(",");

			dn = peopleParent.substring(peopleParent.indexOf(",")+1);

			if(dnarray.length>1){

				objectString = dnarray[1].substring(dnarray[1].indexOf("=")+1);

			}else{

				objectString = "wcsoracle";
			}
		}

		StringBuffer buffer = new StringBuffer();
		// The output starts with blank lines, so it can follow other text without merging into an
		// entry.
		buffer.append("\r\n");
		buffer.append("\r\n").append("dn: ").append( dn );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: domain" );
		buffer.append("\r\n").append( "o: " ).append( objectString );

		buffer.append("\r\n");
		buffer.append("\r\n").append( "dn: " ).append( peopleParent );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: container" );
		buffer.append("\r\n").append( "cn: users" );

		buffer.append("\r\n");
		buffer.append("\r\n").append( "dn: " ).append( groupParent );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: container" );
		buffer.append("\r\n").append( "cn: groups" );

		return buffer.toString();
	}

	
	public String addUser(String user,String passwd) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\n").append( "dn: uid=" )
				.append( user );
		buffer.append(",").append( peopleParent );
		// A single colon writes the password as a plain value.
		buffer.append("\r\n").append( "userPassword: " ).append( passwd );
		buffer.append("\r\n").append( "uid: " ).append( user );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: person" );
		buffer.append("\r\n").append( "objectClass: organizationalPerson" );
		buffer.append("\r\n").append( "objectClass: inetOrgPerson" );
		buffer.append("\r\n").append( "sn: " ).append( user );
		buffer.append("\r\n").append( "cn: " ).append( user );
		return buffer.toString();
	}

	/**
	 * Members are uid DNs under peopleParent; uniqueMemberRole is accepted but not written, so
	 * role groups are never nested here.
	 */
	public String addGroup(String acl,Set<String> uniqueMember,Set<String> uniqueMemberRole ) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\n").append( "dn: cn=" ).append( acl );
		buffer.append(",").append( groupParent );
		buffer.append("\r\n").append( "objectClass: top" );
		buffer.append("\r\n").append( "objectClass: groupOfNames" );
		if(uniqueMember!=null) {
			for(String member : uniqueMember) {
				buffer.append("\r\n").append( "member: uid=" )
				.append( member ).append(",").append( peopleParent );
			}
		}

		return buffer.toString();

	}

}
