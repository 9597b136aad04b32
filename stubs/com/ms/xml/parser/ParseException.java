// Stand-in for the outside XML object model (package com.ms.xml.parser): a document that is not
// well-formed XML, with the line and column where reading stopped (-1 when not known).
package com.ms.xml.parser;

public class ParseException extends Exception
{
	public final int line;
	public final int column;

	public ParseException(String message, int line, int column, Throwable cause)
	{
		super(message, cause);
		this.line = line;
		this.column = column;
	}
}
