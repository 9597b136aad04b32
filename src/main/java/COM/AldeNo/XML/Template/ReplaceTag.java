package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Vector;

/**
        Will replace single words in one or more strings.&nbsp; All
        instances of the substitution patterns
        are replaced in the output.<BR>
        Replacement language is of the form (source=substitution),
        this allows arbitrary behaviour.<br>
        Syntax:
        <pre>&lt;REPLACE STR=value&gt;substitution=substitute text&lt;/&gt;<br>
        &lt;REPLACEALL LIST=value&gt;patterns=substitution, ...&lt;&gt;.
 */

class ReplaceTag extends BlockTag
{
	Vector list = null;
	boolean bList;
	String tag;

	/**
	        Constructor. Create a replace tag.
	        An error is logged if the construction is poorly formed.
	 */
	public ReplaceTag (Element e, boolean bList)
	{
		super (e);
		this.bList = bList;

		tag = getAtt (bList ? "LIST" : "STR");
		eError (tag, "Illegal substitution specified in replace tag: ");
		name = (bList ? "ReplaceAll" : "Replace") + " " + tag;

		// The pattern list is built once here and reused by every execute.
		if (OK)
			buildList ();
	}

	/**
	        Do the tag.
	        The steps are to:<br>
	        - find outer tag if any<br>
	        - get the output data in a buffer<br>
	        - replace the text in the buffer<br>
	        - dump the buffer to the output.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		// The enclosing replace tag must be found before the body runs, because body output is
		// also passed through the outer tag's patterns.
		findOuterReplace ();				// get outer container if any

		return super.execute (app, owner);
	}

	/**
	   Replace the text with the list.
	   @param owner The shell object processing the request.
	   @param bf The buffer to perform the replacement in.
	 */
	protected void recursiveReplaceText (XMLEval owner, FStringBuffer bf)
	{
		// This tag's patterns are applied first, then those of each enclosing replace tag, from
		// innermost to outermost. Exceptions from the outer tag are ignored.
		replaceInBufferFromList (owner, bf, list);

		try
		{
			if (outsideReplace != null)
				outsideReplace.recursiveReplaceText (owner, bf);
		}
		catch (Exception e)
		{}
	}

	/**
	        Actually write the stream, performing the replacement
	        of this and any outer replace tags.
	 */
	protected void writeCDataStream (XMLEval owner, String s)
		throws FTRuntimeError
	{
		// Body text goes through the replacement chain instead of straight to the stream.
		doReplaceAndWriteStream (owner, s);
	}

	/**
	   Perform the replacement in the stream, and write the results.
	   @param owner The CS_Shell object making the request.
	   @param s The data being written.
	 */
	protected final void doReplaceAndWriteStream (XMLEval owner, String s)
		throws FTRuntimeError
	{
		FStringBuffer bf = new FStringBuffer (s);
		recursiveReplaceText (owner, bf);
		writeStream (owner, bf);
	}

	/**
	        Turn all of the replace patterns into a vector for processing.
	 */
	private void buildList ()
	{
		// Returns early when the list already exists or the attribute is empty, so a second call
		// changes nothing.
		if (list != null)			// something already
			return;

		if (!ftUtil.goodString (tag))		// no list
			return;

		// REPLACEALL splits LIST on commas. REPLACE uses the whole STR value as one trimmed
		// pattern.
		if (bList)
			list = ftUtil.arguments (tag, ',');
		else
		{
			list = new Vector (1);
			list.addElement (tag.trim ());
		}

		// The patterns are kept in the order returned by sortStrings.
		list = ftUtil.sortStrings (list);
	}
}
