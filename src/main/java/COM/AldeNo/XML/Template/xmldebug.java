package COM.AldeNo.XML.Template;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.util.XMLOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Debug dumps of a parsed XML element: the source that the element debugger shows, with a
 * DebugCode marker before each CS tag, and the parsed structure for the log.
 */
public class xmldebug
{
	/**
	 * The stream the debug source is saved through. FTElement asks it for the id of each CS tag,
	 * so the ids number the tags of one element in document order.
	 */
	public static class DebuggerXMLOutputStream extends XMLOutputStream
	{
		private int m_iNextID = 0;

		public DebuggerXMLOutputStream(OutputStream out)
		{
			super(out);
		}

		public String genID(String tag)
		{
			return tag + (++m_iNextID);
		}
	}

	/**
	 * Sends the element's source to the debugger as a DebugSource block, the form that
	 * DebugServer writes for JSP elements and the Debugger client reads.
	 */
	public static void dumpDebugSource(String element, Document doc, OutputStream out) throws IOException
	{
		DebuggerXMLOutputStream o = new DebuggerXMLOutputStream(out);
		o.writeChars("<DebugSource ELEMENT=\"" + element + "\">\n");
		doc.save(o);
		o.writeChars("\n</DebugSource>\n");
		o.flush();
	}

	/**
	 * Writes one line for each node under doc: its type and tag name, or its text, indented by
	 * depth.
	 */
	public static void dumpTree(Element doc, DataOutputStream os, String indent) throws IOException
	{
		for (Enumeration e = doc.getElements(); e.hasMoreElements();)
		{
			Element child = (Element) e.nextElement();
			os.writeBytes(indent + child.getType() + " "
					+ (child.getTagName() != null ? child.getTagName().toString() : "'" + child.getText() + "'") + "\n");
			dumpTree(child, os, indent + "  ");
		}
	}
}
