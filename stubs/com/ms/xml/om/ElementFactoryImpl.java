// Stand-in for the outside XML object model (package com.ms.xml.om): the factory a Document
// builds its nodes through while parsing. Subclasses make their own element classes.
package com.ms.xml.om;

import com.ms.xml.util.Name;

public class ElementFactoryImpl
{
	public ElementFactoryImpl()
	{
	}

	/** Makes a node of the given type and attaches it to parent (when not null). */
	public Element createElement(Element parent, int type, Name tag, String text)
	{
		Element e = new ElementImpl(tag, type);
		if (text != null)
			e.setText(text);
		if (parent != null)
			parent.addChild(e, null);
		return e;
	}

	/** Called for each tag once its end tag and all its children are read. */
	public void parsed(Element elem)
	{
	}
}
