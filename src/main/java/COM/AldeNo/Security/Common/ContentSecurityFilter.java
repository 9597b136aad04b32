/*
 * Servlet filter that adds a Content-Security-Policy header to every response that passes through
 * it. init reads a properties file from the directory named by the "inipath" context parameter.
 * When that file's enabled flag parses as true, init folds the remaining entries into one header
 * value, which doFilter sets before passing the request on.
 */
package COM.AldeNo.Security.Common;

import COM.AldeNo.Interfaces.Utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

/**
 * ContentSecurityFilter sets Content Security Header in the response if it is enabled in ContentSecurityPolicy.properties
 *
 */

public class ContentSecurityFilter implements Filter
{
	private final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";
	private final String POLICY_FILE = "ContentSecurityPolicy.properties";
	private final String DIRECTIVENAME_VALUE_SEPARATOR = " ";
	private final String DIRECTIVES_SEPARATOR = ";";
	
	/**
	 * Stays false when the file can't be read or the flag is absent or not "true" (parseBoolean
	 * ignores case), and then doFilter only passes the request along.
	 */
	private boolean applyContentSecurity = false;
	private Properties policies = new Properties();
	/**
	 * Built once in init and reused for every request.
	 */
	private String directives = null;
	
	@Override
	public void init(FilterConfig fc) throws ServletException 
	{
		try
		{
			FileInputStream policyStream = new FileInputStream(fc.getServletContext().getInitParameter("inipath")+"/"+POLICY_FILE);
			try
			{
				policies.load(policyStream);
			}
			finally
			{
				// Closed in finally so the stream is released even when load throws; that
				// IOException still reaches the catch below.
				policyStream.close();
			}
			applyContentSecurity = Boolean.parseBoolean(policies.getProperty("contentsecurity.enabled"));
			
			if(applyContentSecurity)
			{
				// Removed first so the on/off switch is not written into the header as a
				// directive.
				policies.remove("contentsecurity.enabled");
				
				//create the directives string
				StringBuffer directivesBuff = new StringBuffer();
				Set directiveSet = policies.keySet();
				// Properties is a Hashtable, so directives appear in hash order, not file order.
				for(Iterator it = directiveSet.iterator();it.hasNext();)
				{
					String key = (String) it.next();
					String value = policies.getProperty(key);
					addDirective(directivesBuff, key, value);
				}
				
				// Example: default-src='self' and img-src=* give "default-src 'self';img-src *;"
				// in some order, always ending with the separator.
				directives = directivesBuff.toString();
			}
			else
			{
				policies = null;
			}
		}
		catch(IOException ex)
		{
			// A missing or unreadable file leaves the filter disabled instead of failing startup.
			LogFactory.getLog(ContentSecurityFilter.class.getName()).warn("No policy file found for applying Content Security Policy. "
				+ "Application will not provide Content Security.");
		}
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException
	{
		//if content security is enabled and directives exists, set content security header
		if(applyContentSecurity && Utilities.goodString(directives))
			((HttpServletResponse)response).setHeader(CONTENT_SECURITY_POLICY_HEADER, directives);	
		
		// The chain always continues, whether or not the header was set.
		fc.doFilter(request, response);
	}

	@Override
	public void destroy() 
	{
		
	}
	
	//add individual directives in the sb
	private void addDirective(StringBuffer directives, String name, String value)
	{
		// A key whose value Utilities.goodString rejects is written as a bare directive name.
		if(Utilities.goodString(value))
			directives.append(name).append(DIRECTIVENAME_VALUE_SEPARATOR).append(value).append(DIRECTIVES_SEPARATOR);
		else
			directives.append(name).append(DIRECTIVES_SEPARATOR);	
	}
}
