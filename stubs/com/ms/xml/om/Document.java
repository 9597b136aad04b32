// Stand-in for the outside XML object model (package com.ms.xml.om): a parsed XML document. Reading
// hands on to the JDK's SAX parser; every node is made through the document's element factory.
package com.ms.xml.om;

import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class Document extends ElementImpl
{
	private final ElementFactoryImpl factory;
	private boolean loadExternal = false;

	public Document()
	{
		this(new ElementFactoryImpl());
	}

	public Document(ElementFactoryImpl factory)
	{
		super(null, DOCUMENT);
		this.factory = factory;
	}

	/** Whether an external DTD named in the DOCTYPE is read. */
	public void setLoadExternal(boolean b)
	{
		loadExternal = b;
	}

	/** The document's top tag, or null before a load. */
	public Element getRoot()
	{
		ElementCollection c = new ElementCollection(this);
		return c.getLength() > 0 ? c.getChild(0) : null;
	}

	public void load(InputStream in) throws ParseException
	{
		try
		{
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", loadExternal);
			SAXParser parser = f.newSAXParser();
			Builder b = new Builder();
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", b);
			parser.parse(in, b);
		} catch (SAXParseException e)
		{
			throw new ParseException(e.getMessage(), e.getLineNumber(), e.getColumnNumber(), e);
		} catch (SAXException | IOException | ParserConfigurationException e)
		{
			throw new ParseException(e.toString(), -1, -1, e);
		}
	}

	/** Writes what went wrong, and where, to o. */
	public void reportError(ParseException e, OutputStream o)
	{
		try
		{
			o.write((e.getMessage() + " (line " + e.line + ", column " + e.column + ")\n").getBytes());
			o.flush();
		} catch (IOException ignore)
		{
		}
	}

	/** Turns the SAX events into nodes made by the factory, each tag attached to its parent. */
	private class Builder extends DefaultHandler2
	{
		private final Stack open = new Stack();
		private final StringBuilder text = new StringBuilder();
		private boolean inDTD;

		Builder()
		{
			open.push(Document.this);
		}

		private Element current()
		{
			return (Element) open.peek();
		}

		/** Text read so far becomes one node: WHITESPACE when it is only blanks, else PCDATA. */
		private void flushText()
		{
			if (text.length() == 0)
				return;
			String s = text.toString();
			text.setLength(0);
			factory.createElement(current(), s.trim().isEmpty() ? WHITESPACE : PCDATA, null, s);
		}

		public void startElement(String uri, String local, String qname, Attributes atts)
		{
			flushText();
			Element e = factory.createElement(current(), ELEMENT, Name.create(qname), null);
			for (int i = 0; i < atts.getLength(); i++)
				e.setAttribute(atts.getQName(i), atts.getValue(i));
			open.push(e);
		}

		public void endElement(String uri, String local, String qname)
		{
			flushText();
			factory.parsed((Element) open.pop());
		}

		public void characters(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
		{
			text.append(ch, start, length);
		}

		public void startCDATA()
		{
			flushText();
		}

		public void endCDATA()
		{
			factory.createElement(current(), CDATA, null, text.toString());
			text.setLength(0);
		}

		public void comment(char[] ch, int start, int length)
		{
			if (inDTD)
				return;
			flushText();
			factory.createElement(current(), COMMENT, null, new String(ch, start, length));
		}

		/** An entity the parser did not expand (its DTD not read) is kept as a reference node. */
		public void skippedEntity(String name)
		{
			if (name.startsWith("%"))
				return;
			flushText();
			factory.createElement(current(), ENTITYREF, Name.create(name), null);
		}

		/**
		 * An empty external subset for a DOCTYPE that names none: references to entities it does
		 * not declare are then reported as skipped (kept as ENTITYREF nodes), not as errors.
		 */
		public InputSource getExternalSubset(String name, String baseURI)
		{
			return new InputSource(new StringReader(""));
		}

		public void startDTD(String name, String publicId, String systemId)
		{
			inDTD = true;
		}

		public void endDTD()
		{
			inDTD = false;
		}
	}
}
