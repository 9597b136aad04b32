// Stand-in for the outside XML object model (package com.ms.xml.util): the name of a tag or an
// attribute as written, split into its namespace prefix and its bare name.
package com.ms.xml.util;

public class Name
{
	private final String qname;
	private final String prefix;
	private final String name;

	private Name(String qname)
	{
		this.qname = qname;
		int i = qname.indexOf(':');
		prefix = i > 0 ? qname.substring(0, i) : null;
		name = qname.substring(i + 1);
	}

	public static Name create(String qname)
	{
		return new Name(qname);
	}

	/** The bare name, without its namespace prefix. */
	public String getName()
	{
		return name;
	}

	/** The namespace prefix, or null when the name has none. */
	public String getNameSpace()
	{
		return prefix;
	}

	/** The name as written, prefix included. */
	public String toString()
	{
		return qname;
	}
}
