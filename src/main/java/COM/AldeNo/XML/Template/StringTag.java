package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

/**
 * This class groups the basic string primitives. This class is actually a
 * factory used to generate the appropriate string primitive class for
 * <a href=#STRINGTAGS>string manipulation </a>.
 * 
 * 
 */
public class StringTag extends xmlTag
{
	// model variables
	String theString = getAtt("STR");

	/**
	 * Factory method that makes the necessary tag to handle the token to string
	 * transformation. The selected tags follow:
	 * <blockquote>
	 * <ul>
	 * <li><a href=#STRINGLIST>STRINGLIST </a> - Generate a list from a discrete
	 * set of elements <li><a href=#NEWCASE>NEWCASE </a> - Converts the case/mix
	 * of a string <li><a href=#INDEXOF>INDEXOF </a> -
	 * Returns the 1st occurence of a substring within a string <li><a
	 * href=#SUBSTR>SUBSTR </a> - Retrieves a section of the string <li><a
	 * href=#ATFIRST>ATFIRST </a> - Adds a string to the front of another <li><a
	 * href=#ATEND>ATEND </a> - Adds a string to the end of another <li><a
	 * href=#SUBSTITUTESTR>SUBSTITUTESTR </a> - Replaces all occurrences of a
	 * string <li><a href=#ESCAPESTR>ESCAPESTR </a> - String escape
	 * </ul>
	 * </blockquote>
	 * 
	 * @param e XML Element containing the necessary attributes for the generated
	 *            tag
	 * @param type the tag type
	 */
	public static final xmlTag newTag(Element e, int type)
	{
		// Any code not listed returns null.
		switch (type)
		{
			// Some codes share a class and differ only by the boolean flag: STRUPPER and STRLOWER
			// for newcase, BEGINS and ENDS for atend.
			case xmltags.STRUPPER :
				return new newcase(e, true);
			case xmltags.STRLOWER :
				return new newcase(e, false);
			case xmltags.INDEXOF :
				return new indexof(e);
			case xmltags.SUBSTR :
				return new substr(e);
			case xmltags.BEGINS :
				return new atend(e, false);
			case xmltags.ENDS :
				return new atend(e, true);
			case xmltags.SUBSTITUTESTR :
				return new substitutestr(e);
			case xmltags.ESCAPE :
				return new escapestr(e);
			case xmltags.STRINGLIST :
				return new StringListTag(e);
			
			default :
				return null;
		}
	}

	/**
	 * Configures the base parsing of the string primitive tag. Note, this is
	 * package-private, so only classes within the COM.AldeNo.XML.Template
	 * package can access this constructor.
	 */
	StringTag(Element e)
	{
		super(e);
		// theString was set by the field initialiser, which runs after super(e). Every subclass
		// built through this constructor therefore requires STR.
		eError(theString, "Tag is invalid:");
	}
}
