package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*****************************************************************************
 * methods used to wrap primative java functionality for JavaServer Pages
 ****************************************************************************
 */

public class JSPServices
{
	/**
	 * JSP errors will be written to the JSP logger
	 */
	private static final Log log_jsp = LogFactory.getLog( "com.fatwire.logging.cs.jsp");
	/**
	 *Called for CS JSP objects to execute the JSP.
	 * NOTE: the code that actually executes the JSP is in methods in IFTJSPManager.
	 * @param ics the ICS object
	 * @param iJsp Page object for the page to execute
	 * @param sbError the place to return JSP errors when executing the JSP.
	 *  Warnings will be returned via this object also.
	 */
	public static int runJSPObject ( ICS ics, IJSPObject iJsp, StringBuffer sbError )
	{
		// Success is 1. -3307 means the error buffer was null and -3308 means ics is not a CS. Any
		// other value comes from the JSP manager.
		int result;
		// preset the error message
		String sError = "";
		// A ClassCastException from the cast to CS lands in the catch below and becomes -3308.
		try
		{
			IFTRequest	oIFTRequest;
			IFTJSPManager iJSPManager;
			CS	oCS = (CS)ics;
			
			oIFTRequest = oCS.GetNative().iRequestObject;
			iJSPManager = oIFTRequest.GetJSPManager();
			if (sbError != null)
				result = iJSPManager.runJSP(oIFTRequest, iJsp, sbError );
			else
			{
				result = ftErrors.errBadParams;
				sError = "Bad parameter";
			}
		}
		catch( ClassCastException ce )
		{
			result = ftErrors.errNoJSPSupport;
			sError = "No JSP support";
		}
		// After a manager failure sError is still empty, so this appends text only on the -3307
		// and -3308 paths.
		if (result != 1)
		{
			// if result does not indicate success, pass the error back in the buffer.
			// For large buffers the message is logged instead of being returned.
			if ( sbError != null )
			{
				// Buffers that already hold 1024000 characters or more are left as they are, and
				// the message goes to the JSP log.
				if(sbError.length() < 1024000)
					sbError.append(sError);
				else
					log_jsp.error(sError);
			}
		}
		return(result);
	}
	
	/**
	* Executes a JSP by including its page in the request
	*/

	public static final int runJSP(	IFTRequest oIFTRequest,	IJSPObject iPage, StringBuffer sBuf)
	{
		int result;
		IJSP ijsp;
		
		// The page object must be an IJSP. Any other IJSPObject throws ClassCastException here.
		ijsp = (IJSP)iPage;
		// clear any previous contents of the buffer
		sBuf.setLength(0);
		result = 1;
		String sPage = ijsp.getPage();
		// Add a ICS reference so JSPs can access CS variables
		ICS ics = oIFTRequest.GetICSObject();
		// The attribute is written only when it holds a different instance. The finally block
		// restores any earlier value, or removes it when there was none.
		Object oPrevICS = oIFTRequest.getAttribute("_ICS");
		if(oPrevICS != ics)
			oIFTRequest.setAttribute("_ICS", ics);
		// Paired with done() in the finally block, which runs whether include succeeds or throws.
		ijsp.use();
		try
		{
			oIFTRequest.include(sPage);
		} catch(Exception exception) {
			// Include failures return -3306. Without one, result stays 1.
			result = ftErrors.errExcCallingInclude;
			if(sBuf.length() < 1024000)
			{
				sBuf.append("Exception calling include: ");
				sBuf.append(" page:");
				sBuf.append(sPage);
				sBuf.append('\n');
				sBuf.append(exception.getClass().getName());
				sBuf.append(" tossed:");
				sBuf.append(exception.getMessage());
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("Exception calling include: ");
				sb.append(" page:");
				sb.append(sPage);
				sb.append('\n');
				sb.append(exception.getClass().getName());
				sb.append(" tossed:");
				sb.append(exception.getMessage());
				log_jsp.error(sb.toString());
			}
		} finally
		{
			ijsp.done();
			if (oPrevICS != null)
				oIFTRequest.setAttribute("_ICS", oPrevICS);
			else
				oIFTRequest.removeAttribute("_ICS");
		}
		return result ;
	}
	
	/**
	 * Places debug breakpoints in front of the tags of each tag library used by the JSP
	 */
	public static FStringBuffer enableDebug ( FStringBuffer jsp )
	{
		// Runs one pass per taglib prefix. Before each "<prefix:" opening tag it inserts a
		// debugbreak tag, except for argument and parameter. Ids count per tag name across all
		// prefixes, so "<a:if" followed by "<b:if" gives if:1 and then if:2. If there are no
		// taglibs, the input object itself is returned.
		int				i;
		int				nextIndex;
		int				tagLength;
		String			tag;
		String			tagname;
		int				beginTag;
		int				endTag;
		char			nextChar;
		Integer			count;
		String			id;
		TLDDirective	taglib;
		FStringBuffer	debugjsp = jsp;
		Hashtable		ids = new Hashtable();
		Enumeration		enoom;
		Vector			tlds = parseTLDs(jsp);

		for (enoom = tlds.elements(); enoom.hasMoreElements();)
		{
			taglib = (TLDDirective)enoom.nextElement();
			// Each pass scans the previous pass's output, so later prefixes also see breakpoints
			// inserted earlier.
			jsp = debugjsp;
			debugjsp = new FStringBuffer();
			tag = '<' + taglib.getPrefix() + ':';
			tagLength = tag.length();
			for (i = 0; (nextIndex = jsp.indexOf(tag, i)) != -1; i = nextIndex + tagLength)
			{
				beginTag = nextIndex + tagLength;
				// The name ends at whitespace or '>'. A self-closing "<p:x/>" therefore yields the
				// name "x/".
				for (endTag = beginTag; endTag < jsp.length(); endTag++)
				{
					nextChar = jsp.charAt(endTag);
					if (Character.isWhitespace(nextChar) || nextChar == '>')
						break;
				}
				tagname = jsp.substring(beginTag, endTag);
				debugjsp.append(jsp.substring(i, nextIndex));
				// no debugbreak for the argument and parameter tags
				if ( ! ( tagname.equals("argument") || tagname.equals("parameter") ) )
				{
					count = (Integer)ids.get(tagname);
					if (count == null)
						count = new Integer(1);
					ids.put(tagname, new Integer(count.intValue() + 1));
					id = tagname + ':' + count.toString();
					debugjsp.append("\n<cs:debugbreak id=\"").append(id).append("\" stepin=\"").append("TRUE").append("\"/>\n");
				}
				debugjsp.append(tag);
			}
			// Copies everything after the last match, or the whole text when there is no match.
			debugjsp.append(jsp.substring(i));
		}
		return debugjsp;
	}
	
	/**
	 * TLD Helpers
	 *
	 */
	public static final String	jspDirective = "<%@";
	public static final int	jspDirectiveSz = jspDirective.length();
	public static final String	jspTerminator = "%>";
	public static final int	jspTerminatorSz = jspTerminator.length();
	public static final String	taglibDirective = "taglib";
	public static final String	taglibPrefix = "prefix";
	public static final String	taglibUri = "uri";
	
	/**
	 * Create a vector of tag library directives from a jsp page
	 * @param jsp The JSP page to be parsed
	 * @return Vector with all taglib directives
	 */
	public static Vector parseTLDs(FStringBuffer jsp)
	{
		int				i;
		int				endIndex;
		TLDDirective	tld;
		Vector			vTLDs = new Vector();

		// Collects each "<%@ ... %>" block in order. Scanning stops at the first directive that
		// has no terminator.
		for (i = 0; (i = jsp.indexOf(jspDirective, i)) != -1; i = endIndex + jspTerminatorSz)
		{
			endIndex = jsp.indexOf(jspTerminator, i);
			if (endIndex == -1)
				break;
			// Directives that are not taglibs, or that lack a prefix or uri, come back null and
			// are skipped.
			tld = TLDDirective.parse(jsp.substring(i, endIndex + jspTerminatorSz));
			if (tld != null)
				vTLDs.addElement(tld);
		}
		return vTLDs;
	}
	
	/**
	 * TLDDirective is used to make a directive from the prefix/uri combo.  We parse that out of the jsp and pass it down
	 *
	 */
	public static class TLDDirective
	{
		public static TLDDirective parse(String jsp)
		{
			TLDDirective	tld = null;
			String			prefix;
			String			uri;
			// "taglib" is matched anywhere in the text, not only as the directive name.
			if (jsp.indexOf(taglibDirective) != -1)
			{
				prefix = parseAttribute(jsp, taglibPrefix);
				uri = parseAttribute(jsp, taglibUri);
				if (prefix != null && uri != null)
					tld = new TLDDirective(prefix, uri);
			}
			return tld;
		}
		
		/**
		 * Finds the first occurrence of att, even inside another word, then the first quote after
		 * it. The value runs to the next quote of the same kind. For prefix="cs" it returns cs. It
		 * returns null when the name, the opening quote or the closing quote is missing.
		 */
		public static String parseAttribute(String tag, String att)
		{
			String	attValue = null;
			int		attBegin = -1;
			int		attEnd = -1;
			char	attSep = 0;
			int		tagLength = tag.length();
			int		i = tag.indexOf(att);
			if (i != -1)
			{
				i += att.length();
				for (; i < tagLength; ++i)
				{
					if (tag.charAt(i) == '\'')
						attSep = '\'';
					else if (tag.charAt(i) == '"')
						attSep = '"';
					if (attSep != 0)
					{
						attBegin = i + 1;
						for (++i; i < tagLength; ++i)
							if (tag.charAt(i) == attSep)
							{
								attEnd = i;
								break;
							}
						break;
					}
				}
			}
			// attribute was explicitly set in the JSP, 
			if (attEnd > attBegin)
			{
				attValue = tag.substring(attBegin, attEnd);
			}
			// Equal bounds mean the closing quote directly follows the opening one.
			if (attEnd == attBegin && attEnd != -1)
			{
				// attribute is present with an empty value
				attValue = new String();
			}
			return attValue;
		}
		
		private String	prefix = null;
		private String	uri = null;
		
		/**
		 * Creates a TLDDirective given a prefix/uri pair of strings.  
		 * These should not include the delimiters.  Thus
		 * to set the value for 'public' in the prefix, it should be passed in as 'public'
		 * @param prefix
		 * @param uri
		 */
		public TLDDirective(String prefix, String uri)
		{
			this.prefix = prefix;
			this.uri = uri;
		}
		
		/**
		 * returns the prefix for this directive
		 */
		public String getPrefix()
		{
			return prefix;
		}
		
		/**
		 * returns the uri for this directive
		 */
		public String getUri()
		{
			return uri;
		}
	}
}
