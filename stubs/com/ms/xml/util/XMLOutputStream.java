// Stand-in for the outside XML object model (package com.ms.xml.util): the stream an element tree
// is written back out to as XML text.
package com.ms.xml.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XMLOutputStream extends FilterOutputStream
{
	public XMLOutputStream(OutputStream out)
	{
		super(out);
	}

	/** Writes the text in the platform charset, the one ByteArrayOutputStream.toString() reads. */
	public void writeChars(String s) throws IOException
	{
		out.write(s.getBytes());
	}
}
