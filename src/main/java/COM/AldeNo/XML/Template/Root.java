package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

/**
 * This is the root object (tag container) of all template engine manipulation.
 * This container has privileges over other tag types.
 * 
 * 
 */
class Root extends BlockTag
{
	String serr = null;
	private float m_fVersion; // the given XML version

	public final boolean isRoot() 
	{
		return true;
	}

	/**
	 * True when the declared version is fVersion or newer. For example, with a declared version of
	 * 2.0, atLeast(1.5) is true and atLeast(2.5) is false.
	 */
	protected final boolean atLeast(float fVersion) 
	{
		return fVersion <= m_fVersion;
	}
	
	/**
	 * Base constructor.
	 * 
	 * @param e the XML Element that is the basis for this object.
	 */
	public Root(Element e)
	{
		super(e);
		name = "Root";
		boolean bBad = false;
		String version = "?";
		try
		{
			// A missing or non-numeric version attribute throws here. That is treated the same as
			// a version newer than xmltags.fversion.
			version = getAtt(xmltags.version);
			m_fVersion = new Float(version);
			if (m_fVersion > xmltags.fversion)
				bBad = true;
		}
		catch (Exception ee)
		{
			bBad = true;
		}
		if (bBad)
			eError(null, serr = "Unsupported version of element XML: " + version);
	}

	/**
	 * Root defined execution
	 * 
	 * @param app a valid ContentServer reference
	 * @param owner the invoking XMLEval
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		// A version error found in the constructor is raised only when the root executes.
		if (serr != null)
			toss(owner, serr);
		e.sanitize();
		return super.execute(app, owner);
	}
}
