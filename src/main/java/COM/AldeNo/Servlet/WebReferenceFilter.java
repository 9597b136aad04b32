/*
 * Resolves a lookuppage parameter, optionally with lookuphost, through a Resolver bean, then
 * redirects, answers 404, or forwards to the resolved URL. Every request first gets the request
 * character encoding and the response content type that init read once from
 * ServletRequest.properties. Requests without a lookuppage, or any request when no resolver bean
 * is set, pass down the chain. URLRewriteFilter forwards to /Sites with exactly these two
 * parameters.
 */
package COM.AldeNo.Servlet;

import com.fatwire.cache.WebReference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class WebReferenceFilter implements Filter
{
    // header and request parameter names
    private static final String LOCATION = "Location";
    private static final String LOOKUPHOST = "lookuphost";
    private static final String LOOKUPPAGE = "lookuppage";
    private static final String WebReference = "webreference.xml";
    /**
     * Matches one whitespace character, and each match is replaced by a single space, so "\r\n"
     * becomes two spaces.
     */
    private static final Pattern pattern =
            Pattern.compile("\\s"); // white space characters
    /**
     * Loaded when the class initialises, from webreference.xml on the classpath, so any error
     * reading that file is raised during class initialisation, before init runs.
     */
    private static BeanFactory beanFactory = new XmlBeanFactory(new ClassPathResource(
            WebReference));
    private static final Log logger = LogFactory.getLog("oracle.fatwire.sites.webreference");

    private Resolver resolver;
    /**
     * Static and therefore shared by all instances of this filter; the latest init call sets the
     * values that every instance uses.
     */
    private static String contentType;
    private static String encoding;
    
    @Override
    public void init(final FilterConfig filterConfig) throws ServletException
    {
        // Looked up by the bean name WebreferenceResolver; doFilter treats a null resolver as
        // pass-through.
        resolver = (Resolver) beanFactory.getBean("WebreferenceResolver");
        Properties properties = new Properties();
        InputStream in = null;
        try
        {
            in = this.getClass().getClassLoader().getResourceAsStream(
                    "ServletRequest.properties");
            properties.load(in);
            // Defaults to "text/html; charset=utf-8" when the property is absent; the value is
            // then lower-cased and trimmed.
            contentType = properties.get("cs.contenttype") != null
                    ? (String) properties.get("cs.contenttype")
                    : "text/html; charset=utf-8";
            contentType = contentType.toLowerCase().trim();
            
            // Takes the text after the last "charset=", or utf-8 when there is none; "text/html;
            // charset=UTF-8; x=y" gives "utf-8; x=y" here, which is cut below to "utf-8".
            int index = contentType.lastIndexOf("charset=");
            
            encoding = index > -1 
            	? contentType.substring(index + "charset=".length()).trim()
            	: "utf-8"; // default
            
            // edge case where the remaining text contains extra key/value (e.g. "text/html; charset=utf-8; cs.stufff=blah;")
            index = encoding.indexOf(";");
            
            if (index > -1)
            {
            	encoding = encoding.substring(0, index).trim();
            }
        }
        catch (FileNotFoundException e)
        {
            // A read failure keeps the filter from starting, because the container receives a
            // ServletException.
            throw new ServletException(e);
        }
        catch (IOException e)
        {
            throw new ServletException(e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    logger.error( "Error closing properties stream", e );
                }
            }
        }
        return;
    }

    @Override
    public void destroy()
    {
    }
    
    @Override
    public void doFilter(final ServletRequest request,
            final ServletResponse response, final FilterChain filterChain)
            throws IOException, ServletException
    {
        // Set before any getParameter call, because the container decodes parameters with the
        // encoding in force when they are first read.
        request.setCharacterEncoding(encoding);
        response.setContentType(contentType);
        
        if (logger.isTraceEnabled())
        {
            logger.trace( "encoding = " + encoding );
            logger.trace( "contentType = " + contentType );
        }
        
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        
        if (resolver == null) 
        {
        	if (logger.isDebugEnabled())
        	{
        		logger.debug( "Resolver is not defined" );
        	}
        	
        	filterChain.doFilter( request, response );
        	return;
        }
        
        // lookuppage          
        String lookupPage = httpRequest
                .getParameter( LOOKUPPAGE );
        
        // lookuphost
        String lookupHost = httpRequest
                .getParameter( LOOKUPHOST );

        if (logger.isDebugEnabled())
        {
            logger.debug( "lookupPage: " + lookupPage );
            logger.debug( "lookupHost: " + lookupHost );
        }

        // Only a non-empty lookuppage triggers resolution; otherwise the request falls through to
        // the chain at the end.
        if (StringUtils.isNotEmpty( lookupPage ))
        {
            // Outcomes are checked in this order: null means 404, then redirect, then not-found,
            // and anything else is forwarded to its resolved URL.
            WebReference webreference = resolver.resolve( httpRequest, lookupPage,
                    lookupHost );

            if (logger.isDebugEnabled())
            {
                logger.debug( "webreference:  " + webreference );
            }

            if (webreference != null)
            {
                if (webreference.isRedirect())
                {
                    redirect( httpResponse, webreference );
                    return;
                }
                if (webreference.isNotFound())
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug( "Setting 404" );
                    }
                    // sendError also sets the status and commits the response, so nothing may
                    // write to it afterwards.
                    httpResponse.setStatus( HttpServletResponse.SC_NOT_FOUND );
                    httpResponse.sendError( HttpServletResponse.SC_NOT_FOUND );
                    return;
                }

                String resolvedURL = webreference.getResolvedURL();

                if (logger.isDebugEnabled())
                {
                    logger.debug( "forwardURL:  " + resolvedURL );
                }
                
                RequestDispatcher requestDispatcher = httpRequest
                        .getRequestDispatcher( resolvedURL );

                // A server-side forward: the client keeps its URL while the resolved URL produces
                // the content.
                requestDispatcher.forward( request, response );
                return;

            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug( "Setting 404" );
                }

                httpResponse.setStatus( HttpServletResponse.SC_NOT_FOUND );
                httpResponse.sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
        }

        filterChain.doFilter( request, response );
    }

    /**
     * Sets 301 for a permanent redirect and 302 for a temporary one; if neither flag is set, the
     * status is left as it is and only the Location header is written.
     */
    public void redirect(final HttpServletResponse httpResponse,
            final WebReference webreference)
    {
        String redirect = webreference.getResolvedURL();
        if (logger.isDebugEnabled())
        {
            logger.debug( "Redirecting to URL: " + redirect );
        }

        if (webreference.isPermanentRedirect())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug( "Setting 301" );
            }

            httpResponse.setStatus( HttpServletResponse.SC_MOVED_PERMANENTLY );
        }
        else if (webreference.isTemporaryRedirect())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug( "Setting 302" );
            }
            
            httpResponse.setStatus( HttpServletResponse.SC_MOVED_TEMPORARILY );
        }

        // Whitespace, including CR and LF, is turned into spaces in both the header name and the
        // URL before validation.
        String strippedName = replaceLinearWhiteSpace( LOCATION );
        String strippedValue = replaceLinearWhiteSpace(redirect);

        try
        {
            // The name must pass ESAPI's HTTPHeaderName rule within 20 characters and the URL its
            // HTTPHeaderValue rule within 500; a 501-character URL, or one the rule refuses,
            // leaves no Location header while any 301 or 302 status already set stays.
            String safeName = ESAPI.validator().getValidInput(
                    "setHeader", strippedName, "HTTPHeaderName", 20, false );
            String safeValue = ESAPI.validator().getValidInput(
                    "setHeader", strippedValue, "HTTPHeaderValue", 500, false );
            
            httpResponse.setHeader( safeName, safeValue );
        }
        catch (ValidationException e)
        {
            // Validation and intrusion failures are only logged, and doFilter still returns
            // without forwarding.
            logger.error( "Error redirecting ", e );
        }
        catch (IntrusionException e)
        {
            logger.error( "Error redirecting ", e );
        }

    }

    private String replaceLinearWhiteSpace(final String input)
    {
        return pattern.matcher( input ).replaceAll( " " );
    }  
    
}
