package COM.AldeNo.JspTags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Parameter Element
 * <BR>
 * The Parameter element passes a specific variable
 * to the enclosing seed tag.
 */
public class Parameter extends TagSupport
{

	private String m_strName;
	private String m_strValue;
	private boolean m_bResolve = false;

	/**
	 * This must sit inside a JSPSeed. With no such ancestor, parent is null and setAttribute
	 * throws NullPointerException.
	 */
	public int doStartTag() throws JspException
	{
		// locate the parent
		JSPSeed parent = getProperParent();

		// and add the parameter
		parent.setAttribute(m_strName, m_strValue, m_bResolve);

		return SKIP_BODY;

	}

	/**
	 * Identify the containing tag that will use the parameter.
	 * 
	 * @return The containing object.
	 */
	protected JSPSeed getProperParent()
	{
		Tag t = findAncestorWithClass(this, JSPSeed.class);
		return (JSPSeed) t;
	}

	public void release()
	{
		// Fields go back to their defaults so a reused handler does not keep an old name, value or
		// resolve flag.
		super.release();
		m_strName = null;
		m_strValue = null;
		m_bResolve = false;
	}

	/**
	 * @param name The new Name value
	 */
	public void setName(String name)
	{
		m_strName = name;
	}

	/**
	 * @param value The new Value
	 */
	public void setValue(String value)
	{
		m_strValue = value;
	}

	/**
	 * @param resolve The new Resolve value
	 */
	public void setResolve(boolean resolve)
	{
		m_bResolve = resolve;
	}

}
