package COM.AldeNo.JspTags;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for JSP Seed tags
 */
public abstract class JSPSeed extends TagSupport implements Seed
{
	final Log log = LogFactory.getLog("com.fatwire.logging.cs.jsp");
	protected final String tagname;
	/**
	 * ICS Object
	 */
	protected ICS m_iCS;
	/**
	 * A ValueList for holding attributes
	 */
	protected FTValList m_ValIn;

	/**
	 * No-arg constructor. Will call the other with the name "UnKnownJSPSeed"
	 *  
	 */
	public JSPSeed()
	{
		this("UnKnownJSPSeed");
	}

	/**
	 * Constructor.
	 * 
	 * @param tagname
	 *            The tag name passed on as the _TAGNAME value.
	 */
	public JSPSeed(String tagname)
	{
		this.tagname = tagname;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#setPageContext(PageContext)
	 */
	public void setPageContext(PageContext pagecontext)
	{
		super.setPageContext(pagecontext);
		// The ICS comes from the page-scope "ics" attribute set by Root.doStartTag, so a seed tag
		// needs an enclosing Root. Without one, m_iCS is null and doStartTag fails at getIServlet.
		m_iCS = (ICS) pagecontext.getAttribute("ics", PageContext.PAGE_SCOPE);
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		// A new list on every start keeps values from an earlier use of a reused handler from
		// carrying over. Nested Parameter tags add to it while the body runs, hence
		// EVAL_BODY_INCLUDE.
		m_ValIn = new FTValList();
		m_ValIn.setVal("_ICS", FTVAL.UNKNOWN, m_iCS);
		m_ValIn.setVal("_IPS", FTVAL.UNKNOWN, m_iCS.getIServlet());
		m_ValIn.setValString("_JSP", "true");
		m_ValIn.setValString("_TAGNAME", tagname);
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		// Execute gets everything gathered between start and end. Output is printed only when
		// ftUtil.goodString accepts it, and a write IOException is logged while the page goes on.
		try
		{
			// execute the tag
			String results = Execute(m_ValIn, new FTValList());
			// add the output to the response
			if (ftUtil.goodString(results))
			{
				pageContext.getOut().print(results);
			}
		}
		catch (IOException e)
		{
			log.error("Error in writing to JspWriter",e);
		}

		return EVAL_PAGE;
	}

	protected void setAttribute(String name, String value)
	{
		setAttribute(name, value, false);
	}

	/**
	 * Variables are resolved only when bResolve is set and the value is not null. A null value is
	 * stored as null.
	 */
	protected void setAttribute(String name, String value, boolean bResolve)
	{
		String sValue = value;
		if (sValue != null && bResolve)
		{
			sValue = m_iCS.ResolveVariables(value);
		}
		m_ValIn.setValString(name, sValue);
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release()
	{
		super.release();
		m_iCS = null;
		m_ValIn = null;
	}

}
