package COM.AldeNo.Apps.Install.common;

/**
 * This class should be extended or implemented by a vendor specific ldap like OpenLDAP.
 */
public abstract class AbstractLdapHelper {

	/**
	 * Parent DNs that subclasses append to entry names, for example cn=<user>,<peopleParent>. They
	 * are stored as given and are not checked.
	 */
	protected String peopleParent;
	protected String groupParent;
	/**
	 * Not set by the constructor; null until setBaseDN is called.
	 */
	protected String baseDN;
	
	/**
	 * Gets an instance of objectclass.
	 * @param peopleParant name of the object to be used for people
	 * @param groupParant name of group object
	 */
	public AbstractLdapHelper(String peopleParant, String groupParant){
		peopleParent = peopleParant;
		groupParent = groupParant;
	}
	
	/**
	 * Gets the base domain.
	 * @return base domain
	 */
	public String getBaseDN() {
		return baseDN;
	}
	
	/**
	 * Sets the base domain.
	 * @param baseDN base domain
	 */
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}
	
	/**
	 * Gets the parent object.
	 * @return parent object
	 */
	public String getGroupParant() {
		return groupParent;
	}
	
	/**
	 * Sets parent object.
	 * @param groupParant parent object.
	 */
	public void setGroupParant(String groupParant) {
		groupParent = groupParant;
	}

	/**
	 * Gets the people object.
	 * @return people object
	 */
	public String getPeopleParant() {
		return peopleParent;
	}
	
	/**
	 * Sets the people object.
	 * @param peopleParant people object
	 */
	public void setPeopleParant(String peopleParant) {
		this.peopleParent = peopleParant;
	}

	/**
	 * Gets the default ldif.
	 * @param basedomainCN name of the domain
	 * @return string ldif default header information
	 */
	public abstract String getDefaultLdifString(String basedomainCN);
	
	
}
