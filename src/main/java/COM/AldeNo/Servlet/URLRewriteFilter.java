/*
 * Forwards requests whose URI starts with a configured site prefix to /Sites, passing the full URI
 * as lookuppage and the scheme, host and port as lookuphost. Prefixes are read once from the
 * comma-separated SitePrefix init parameter, and with none configured every request continues down
 * the chain unchanged. The first matching prefix wins, and a forward ends the filter without
 * calling the chain.
 */
package COM.AldeNo.Servlet;

import com.fatwire.cache.WebReference;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class URLRewriteFilter implements Filter
{
    
    /**
     * Stays empty unless init finds SitePrefix; entries are not trimmed, so "a, b" yields " b".
     */
    List<String> prefixes = new ArrayList<String>();
    private static final Log logger = LogFactory.getLog("oracle.fatwire.sites.webreference");
    
    @Override
    public void init( FilterConfig filterConfig ) throws ServletException
    {

        String sitePrefix = filterConfig.getInitParameter( "SitePrefix" );
        if ( StringUtils.isNotEmpty( sitePrefix ) )
        {
            prefixes = Arrays.asList( sitePrefix.split( "," ) );
        }

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Prefixes: " + prefixes );
        }
    }

    @Override
    public void destroy()
    {
     
    }

    @Override
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain filterChain ) throws IOException,
            ServletException
    {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURL = httpRequest.getRequestURI().toString();

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "requestURL: " + requestURL );
        }
        
        for ( String prefix : prefixes )
        {
            
            // With context "/cs" and prefix "site" this is "/cs/site/", so "/cs/site/home" matches
            // but "/cs/site" does not.
            String matchingString = httpRequest.getContextPath() + "/" +  prefix + "/";
            
            if ( requestURL.startsWith( matchingString ) )
            {
                String lookuppage = requestURL;
                
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "forward URL : " + "/Sites?lookuppage=" + lookuppage );
                }
                
                StringBuilder lookupHost = new StringBuilder( httpRequest.getScheme() );
                lookupHost.append( "://" ).append( httpRequest.getServerName() );
                
                int port = httpRequest.getServerPort();
                if ( port > 0 && port != 80 )
                {
                    lookupHost.append( ":" ).append( port );
                }

                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "forward URL : " + "/Sites?lookuppage=" + lookuppage + "&lookuphost=" + lookupHost.toString() );
                }
                
                if ( StringUtils.isNotEmpty( lookuppage ) )
                {
                    // Only lookuppage is URL-encoded: "/cs/site/home" travels as
                    // "%2Fcs%2Fsite%2Fhome", while lookuphost is appended exactly as built.
                    RequestDispatcher requestDispatcher = request.getRequestDispatcher( "/Sites?lookuppage=" + URLEncoder.encode( lookuppage, "UTF-8" ) + "&lookuphost=" + lookupHost.toString() );
                    requestDispatcher.forward( request, response );
                    // Returning here keeps the rest of the chain from running after the forward.
                    return;
                }
            }
        }

        // No prefix matched, so the request continues unchanged.
        filterChain.doFilter( request, response );
    }


    public void redirect( HttpServletResponse httpResponse, WebReference webreference )
    {
        
    }
   
    
}
