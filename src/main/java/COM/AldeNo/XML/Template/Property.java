package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
        Base class for the property tags; holds the name of the
        property source read from the element.
 */

public class Property extends xmlTag
{
	Log genericLog = LogFactory.getLog("com.fatwire.logging.cs");

	String mParam;

	/**
	 * Maps a tag type code to its property tag. Any other code returns null, which the caller must
	 * handle.
	 */
	public static final xmlTag newProp (Element e, int type)
	{
		switch (type)
		{
		case xmltags.LOADPROPERTY:
			return new loadProp (e);

		case xmltags.RESTOREPROPERTY:
			return new restoreProp (e);
		}

		return null;
	}

	Property (Element e, String name)
	{
		super (e);
		// The subclass chooses which attribute names the data source.
		mParam = getAtt (name);	      // data source
	}

	/**
	   Prepare to do our thing.
	   @return The name of the property source.
	 */
	protected String prepExecute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		sexecute (app, owner);
		BoolStatus bs = new BoolStatus (true);
		// The source name is substituted on every execute, so it may contain variables.
		return app.doStandardReplace(mParam, bs);	// replace in case there is some substitution
	}
}
