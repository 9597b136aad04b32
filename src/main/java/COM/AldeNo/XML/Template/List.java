package COM.AldeNo.XML.Template;

import com.ms.xml.om.Element;

/**
        This class is simply an attribute holder;&nbsp; it contains
        no functionality.
        All list tag classes take an attribute that is the name of a list.
 */

public class List extends xmlTag
{

	String listname;

	/**
	 * Each factory method builds the list tag class of the same name from its element.
	 */
	public static final xmlTag setrow (Element e)
	{
		return new setrow (e);
	}

	public static final xmlTag gotorow (Element e)
	{
		return new gotorow (e);
	}

	public static final xmlTag flush (Element e)
	{
		return new flush (e);
	}

	public static final xmlTag check (Element e)
	{
		return new check (e);
	}

	public static final xmlTag sqlexp (Element e)
	{
		return new sqlexp (e);
	}

	public static final xmlTag catalogdef (Element e)
	{
		return new catalogdef (e);
	}

	public static final xmlTag copylist (Element e)
	{
		return new copylist (e);
	}

	public static final xmlTag renamelist (Element e)
	{
		return new renamelist (e);
	}

	/**
	   Create a list element that needs to reference a list.
	   @param e The XML element describing what to do.
	 */
	protected List (Element e)
	{
		super (e);
		listname = getAtt ("LIST");
		// Every list tag needs a LIST attribute. A missing one is reported through eError at
		// construction.
		eError (listname,"List name is invalid/missing: ");
	}
}
