/*
 * Holds the type, subtype, name and site of a CSObject, fixed at construction and returned
 * unchanged by the getters; it does no matching or checking itself.
 */
package COM.AldeNo.Access;

import com.fatwire.cs.core.security.CSObject;

/**
 * An object that privileges are set on, as SecurityManagerImpl matches it.
 */
public class CSObjectImpl implements CSObject {
	private final String type;
	private final String subtype;
	private final String name;
	private final String site;

	/**
	 * Every argument, null included, is stored as given.
	 */
	public CSObjectImpl(String type, String subtype, String name, String site) {
		this.type = type;
		this.subtype = subtype;
		this.name = name;
		this.site = site;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getName() {
		return name;
	}

	public String getSite() {
		return site;
	}
}
