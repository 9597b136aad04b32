package COM.AldeNo.JspTags;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Root element
 * <br/>
 * The Root element bootstraps the AldeNo ICS object, also known as 'The ContentServer'. 
 * It is the primary entry point for ContentServer tags, and is responsible for bootstrapping
 * the ContentServer environment. <br/>Without the Root tag,
 * none of the other ContentServer tags will work.
 * <br/>The Root tag will cause a page to throw a JSPException if the ContentServer object cannot be created.
 */
public class Root extends BodyTagSupport
{
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.jsp");
	/**
	 * The pageContext attribute name for the ICS object
	 */
	public static final String sICS = "ics";
	private ICS m_iCS = null;
	private FRequestObj m_oFRequestObj = null;
	private IPS m_iPS = null;

	public void setName(String sName)
	{
		// ignored
	}

	public void setIni(String ini)
	{
		// ignored
	}

	protected String m_iniPath = null;

	/**
	 * A null path stays null. Otherwise it is trimmed, passed through ftUtil.osSafeSpec and ends
	 * with a separator, e.g. "/opt/cs" becomes "/opt/cs/" where the separator is "/".
	 */
	public void setPath(String path)
	{
		if(null != path)
		{
			path = path.trim();
			path = ftUtil.osSafeSpec(path);
			if(!path.endsWith(File.separator))
			{
				path = path + File.separator;
			}
		}
		m_iniPath = path;
	}

	public String getPath()
	{
		return (m_iniPath);
	}

	public int doStartTag() throws JspException
	{
		// A request-scope "_ICS" means an ICS already exists for this request. Otherwise this tag
		// builds its own request object and ICS, and sets m_iPS to mark that it owns them.
		m_iCS = (ICS) pageContext.getAttribute("_ICS", PageContext.REQUEST_SCOPE);

		if (m_iCS == null)
		{
			//the invocation is from within an unmanaged section of the
			//site: create the ICS object here
			try
			{
				m_oFRequestObj = FRequestObj.newInstance(pageContext, m_iniPath);
				m_iPS = (IPS) m_oFRequestObj;

				//get the ICS object
				m_iCS = m_iPS.GetICSObject();
			}
			catch (Exception e)
			{
				log.error("Exception creating ICS object for unmanaged JSP root tag",e);
				throw new JspException("Exception creating ICS object for unmanaged JSP root tag", e);
			}
		}
		else
		{
			// The existing request object is reused here. m_iPS stays null, so release does not
			// close an ICS this tag did not create.
			m_oFRequestObj = (FRequestObj) ((CS) m_iCS).getManager().iRequestObject;
		}

		//make the ics accessible to other tags
		pageContext.setAttribute("ics", m_iCS, PageContext.PAGE_SCOPE);

		//push the page context as output target; popped in doAfterBody
		m_oFRequestObj.pushOutputStream(pageContext);

		// The default return of BodyTagSupport buffers the body into a BodyContent, which
		// flushBody and doAfterBody then read.
		return super.doStartTag();
	}

	public int doEndTag() throws JspException
	{
		// With no scope given, the "ics" attribute is removed from every scope.
		pageContext.removeAttribute("ics");
		return EVAL_PAGE;
	}

	/**
	 * An alternate way to access the collected bodycontent.
	 * It uses the current bodycontent, then tells the ICS
	 * object to stream the body as text. It then clears
	 * the bodycontent so it starts collecting the text anew.
	 */
	public void flushBody()
	{
		BodyContent body;
		body = getBodyContent();
		// Called before the body starts, there is no BodyContent and nothing is streamed. The body
		// is cleared before streaming so doAfterBody does not send the same text again.
		if (body != null)
		{
			try
			{
				//get the current output
				String sBody = body.getString();
				//clear the bodycontent
				body.clearBody();
				//stream the text
				m_iCS.StreamText(sBody);
			}
			catch (RuntimeException e)
			{
				log.error("RuntimeException flush body for JSP root tag",e);
				throw e;
			}
		}
	}

	public void release()
	{
		super.release();
		
		// Only an ICS created by this tag in doStartTag is closed.
		if (m_iPS != null && m_iCS != null)
		{
			m_iCS.close();
		}
		
		m_iPS = null;
		m_oFRequestObj = null;
		m_iCS = null;
		m_iniPath = null;
	}

	public int doAfterBody() throws JspException
	{
		try
		{
			// This balances the push in doStartTag. Since SKIP_BODY is returned, the body runs
			// once and the pop happens exactly once.
			m_oFRequestObj.popOutputStream();

			BodyContent oBodyContent;
			if ((oBodyContent = getBodyContent()) != null)
			{
				// If the property is "true" in any case, the body goes straight to the enclosing
				// JSP writer. Otherwise its text is handed to the ICS through StreamEvalBytes.
				if ("true".equalsIgnoreCase(m_iCS.GetProperty("cs.jspresponsewrapper")))
				{
					try
					{
						oBodyContent.writeOut(oBodyContent.getEnclosingWriter());
					}
					catch (IOException ioe)
					{
						log.error("Exception writing body content in JSP root tag",ioe);
						throw new JspException("Exception writing body content in JSP root tag", ioe);
					}

				}
				else
				{
					String sBody = oBodyContent.getString();
					m_iCS.StreamEvalBytes(sBody);

				}
				//the bodycontent is handled. clear it
				oBodyContent.clearBody();
			}

			//all done
			return SKIP_BODY;
		}
		catch (RuntimeException re)
		{
			log.error("RuntimeException in JSP root tag doAfterBody()",re);
			throw re;
		}
	}
}
