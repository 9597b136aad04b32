// Stand-in for the outside XML object model (package com.ms.xml.om): the element class that
// parsed nodes are made of, with children, attributes and writing back out as XML.
package com.ms.xml.om;

import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ElementImpl implements Element
{
	private final Name tag;
	private final int type;
	private String text;
	Element parent;
	private final Vector children = new Vector();
	private final Vector attributes = new Vector();

	public ElementImpl(Name tag, int type)
	{
		this.tag = tag;
		this.type = type;
	}

	public Name getTagName()
	{
		return tag;
	}

	public int getType()
	{
		return type;
	}

	public String getText()
	{
		if (type != ELEMENT && type != DOCUMENT)
			return text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < children.size(); i++)
		{
			Element child = (Element) children.elementAt(i);
			String s = child.getText();
			if (child.getType() != COMMENT && s != null)
				sb.append(s);
		}
		return sb.toString();
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Element getParent()
	{
		return parent;
	}

	public int numElements()
	{
		return children.size();
	}

	public Element getChild(int index)
	{
		return (Element) children.elementAt(index);
	}

	public Enumeration getElements()
	{
		return children.elements();
	}

	public void addChild(Element elem, Element after)
	{
		int i = after == null ? -1 : children.indexOf(after);
		if (i < 0)
			children.addElement(elem);
		else
			children.insertElementAt(elem, i + 1);
		((ElementImpl) elem).parent = this;
	}

	public void removeChild(Element elem)
	{
		// A child already added elsewhere keeps its new parent.
		if (children.removeElement(elem) && elem.getParent() == this)
			((ElementImpl) elem).parent = null;
	}

	public Enumeration getAttributes()
	{
		return attributes.elements();
	}

	private int indexOfAttribute(String name)
	{
		for (int i = 0; i < attributes.size(); i++)
			if (((Attribute) attributes.elementAt(i)).getName().toString().equals(name))
				return i;
		return -1;
	}

	public Object getAttribute(String name)
	{
		int i = indexOfAttribute(name);
		return i < 0 ? null : ((Attribute) attributes.elementAt(i)).getValue();
	}

	public void setAttribute(String name, Object value)
	{
		Attribute a = new Attribute(Name.create(name), value);
		int i = indexOfAttribute(name);
		if (i < 0)
			attributes.addElement(a);
		else
			attributes.setElementAt(a, i);
	}

	public void removeAttribute(String name)
	{
		int i = indexOfAttribute(name);
		if (i >= 0)
			attributes.removeElementAt(i);
	}

	public int numAttributes()
	{
		return attributes.size();
	}

	/** Writes this node and its children as XML text. */
	public void save(XMLOutputStream o) throws IOException
	{
		switch (type)
		{
		case ELEMENT:
			o.writeChars("<" + tag);
			saveAttributes(tag.getNameSpace(), o);
			if (children.isEmpty())
			{
				o.writeChars("/>");
				break;
			}
			o.writeChars(">");
			saveChildren(o);
			o.writeChars("</" + tag + ">");
			break;
		case DOCUMENT:
			saveChildren(o);
			break;
		case CDATA:
			o.writeChars("<![CDATA[" + text + "]]>");
			break;
		case COMMENT:
			o.writeChars("<!--" + text + "-->");
			break;
		case ENTITYREF:
			o.writeChars("&" + tag + ";");
			break;
		default:
			o.writeChars(escape(text, false));
		}
	}

	private void saveChildren(XMLOutputStream o) throws IOException
	{
		for (int i = 0; i < children.size(); i++)
			((ElementImpl) children.elementAt(i)).save(o);
	}

	/** Writes each attribute as ' name="value"'; names are written as they were read. */
	public void saveAttributes(String ns, XMLOutputStream o) throws IOException
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			Attribute a = (Attribute) attributes.elementAt(i);
			o.writeChars(" " + a.getName() + "=\"" + escape(String.valueOf(a.getValue()), true) + "\"");
		}
	}

	private static String escape(String s, boolean attribute)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"' && attribute)
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
