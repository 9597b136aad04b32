// Stand-in for the outside XML object model (package com.ms.xml.util): one attribute of an element.
package com.ms.xml.util;

public class Attribute
{
	private final Name name;
	Object value;

	public Attribute(Name name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public Name getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
