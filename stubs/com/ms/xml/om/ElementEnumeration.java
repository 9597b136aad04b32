// Stand-in for the outside XML object model (package com.ms.xml.om): the children of an element,
// in order.
package com.ms.xml.om;

import java.util.Enumeration;

public class ElementEnumeration implements Enumeration
{
	private final Enumeration children;

	public ElementEnumeration(Element root)
	{
		children = root.getElements();
	}

	public boolean hasMoreElements()
	{
		return children.hasMoreElements();
	}

	public Object nextElement()
	{
		return children.nextElement();
	}
}
