package COM.AldeNo.JspTags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Flush Element
 * <BR>
 * The flush element flushes the buffered output. <BR>
 * This tag can only be used inside the *ROOT* tag in order for the buffered
 * text to be written.
 */
public class Flush extends TagSupport
{

	/**
	 * doStartTag - call by the container - locate the <root>, then tell it to
	 * flush, if the <root> exists. Otherwise, do nothing.
	 *  
	 */
	public int doStartTag() throws JspException
	{
		// Without an enclosing Root this is a silent no-op. The text then stays buffered until
		// Root streams it in doAfterBody.
		Root parent = (Root)findAncestorWithClass(this, Root.class);
		if (parent != null)
		{
			parent.flushBody();
		}
		return SKIP_BODY;

	}

}
