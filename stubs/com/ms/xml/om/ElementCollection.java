// Stand-in for the outside XML object model (package com.ms.xml.om): the tag children of an
// element, by index. A null root gives an empty collection.
package com.ms.xml.om;

import com.ms.xml.util.Name;

import java.util.Vector;

public class ElementCollection
{
	private final Vector items = new Vector();

	public ElementCollection(Element root)
	{
		this(root, null, Element.ELEMENT);
	}

	/** The children of root of the given type, and with the given tag name unless name is null. */
	public ElementCollection(Element root, Name name, int type)
	{
		for (int i = 0; root != null && i < root.numElements(); i++)
		{
			Element e = root.getChild(i);
			if (e.getType() == type
					&& (name == null || name.toString().equals(String.valueOf(e.getTagName()))))
				items.addElement(e);
		}
	}

	public int getLength()
	{
		return items.size();
	}

	public Element getChild(int index)
	{
		return (Element) items.elementAt(index);
	}
}
