// Stand-in for the outside XML object model (package com.ms.xml.om): a node of a parsed document.
// A node is a tag, a run of text, CDATA, a comment or an entity reference, told apart by getType.
package com.ms.xml.om;

import com.ms.xml.util.Name;

import java.util.Enumeration;

public interface Element
{
	int ELEMENT = 0;
	int PCDATA = 1;
	int COMMENT = 2;
	int DOCUMENT = 3;
	int CDATA = 6;
	int ENTITYREF = 11;
	int WHITESPACE = 12;

	/** The tag name; for an entity reference the entity's name; null for text nodes. */
	Name getTagName();

	int getType();

	/** A text node's own text; for a tag or document the text of all its descendants. */
	String getText();

	void setText(String text);

	Element getParent();

	int numElements();

	Element getChild(int index);

	/** The children in order. */
	Enumeration getElements();

	/** Adds elem after the child after, or at the end when after is null. */
	void addChild(Element elem, Element after);

	void removeChild(Element elem);

	/** The Attribute objects in document order. */
	Enumeration getAttributes();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	void removeAttribute(String name);

	int numAttributes();
}
