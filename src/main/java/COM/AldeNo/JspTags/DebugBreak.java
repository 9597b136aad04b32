/*
 * Implements a JSP tag that hands control to the debug server when the page reaches it. The tag
 * finds the ICS object in page scope, or else in request scope. It casts that object to CS and
 * takes its native object as the DebugServer. It then passes its own id and itself to
 * doDebugBreak. The server can call back getVariables to list every page, request, session and
 * application attribute as parallel name/value columns.
 */
package COM.AldeNo.JspTags;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.DebugServer;
import COM.AldeNo.Interfaces.ICS;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class DebugBreak extends TagSupport implements DebugServer.DebugVariables
{
	/**
	 * The Boolean string constructor sets this to true only for "true" in any letter case; any
	 * other text, including null, gives false.
	 */
	Boolean m_bStepIn = Boolean.FALSE;
	/**
	 * DebugBreak tag, causes a breakpoint event in the debugger when it is hit
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		// Page scope is checked first, so a page-level ICS wins over a request-level one.
		ICS ics = (ICS) pageContext.getAttribute("_ICS", PageContext.PAGE_SCOPE);
		if (ics == null)
		{
			ics = (ICS) pageContext.getAttribute("_ICS", PageContext.REQUEST_SCOPE);
		}
		try
		{
			DebugServer debug = (DebugServer)((CS)ics).GetNative();
			debug.doDebugBreak(getId(), this);
		}
		catch (ClassCastException e)
		{
			// Raised when the ICS is not a CS, or its native object is not a DebugServer.
			throw new JspException("Trying to use debugserver tags outside of DebugServer", e);
		}
		return SKIP_BODY;
	}
	
	public void setStepin(String stepin)
	{
		m_bStepIn = new Boolean(stepin);
	}
	
	public String getStepin()
	{
		return m_bStepIn.toString();
	}
	
	/**
	 * @see COM.AldeNo.Common.DebugServer.DebugVariables#getVariables()
	 */
	@SuppressWarnings("unchecked")
	public Vector[] getVariables()
	{
		// The three vectors are parallel columns: scope label, attribute name, value text. A page
		// attribute "x" holding 5 adds "JSPPage", "x" and "5" at the same index in each.
		Vector vars[] =
		{
			new Vector(),
			new Vector(),
			new Vector() };
		for (Enumeration e = pageContext.getAttributeNamesInScope(PageContext.PAGE_SCOPE);
			e.hasMoreElements();
			)
		{
			String attrib = (String) e.nextElement();
			Object value = pageContext.getAttribute(attrib, PageContext.PAGE_SCOPE);
			// A null value is shown as an empty string, which keeps the columns the same length.
			String val = (value == null) ? "" : value.toString();
			vars[0].addElement("JSPPage");
			vars[1].addElement(attrib);
			vars[2].addElement(val);
		}
		for (Enumeration e = pageContext.getAttributeNamesInScope(PageContext.REQUEST_SCOPE);
			e.hasMoreElements();
			)
		{
			String attrib = (String) e.nextElement();
			Object value = pageContext.getAttribute(attrib, PageContext.REQUEST_SCOPE);
			String val = (value == null) ? "" : value.toString();
			vars[0].addElement("JSPRequest");
			vars[1].addElement(attrib);
			vars[2].addElement(val);
		}
		// When the page has no session, e starts as null and the loop body never runs, so no
		// session entries are listed.
		for (Enumeration e = (pageContext.getSession() == null) ? null : pageContext.getAttributeNamesInScope(PageContext.SESSION_SCOPE);
			e != null && e.hasMoreElements();
			)
		{
			String attrib = (String) e.nextElement();
			Object value = pageContext.getAttribute(attrib, PageContext.SESSION_SCOPE);
			String val = (value == null) ? "" : value.toString();
			vars[0].addElement("JSPSession");
			vars[1].addElement(attrib);
			vars[2].addElement(val);
		}
		for (Enumeration e = pageContext.getAttributeNamesInScope(PageContext.APPLICATION_SCOPE);
			e.hasMoreElements();
			)
		{
			String attrib = (String) e.nextElement();
			Object value = pageContext.getAttribute(attrib, PageContext.APPLICATION_SCOPE);
			String val = (value == null) ? "" : value.toString();
			vars[0].addElement("JSPApplication");
			vars[1].addElement(attrib);
			vars[2].addElement(val);
		}
		return vars;
	}
}
