/*
 * Gives process-wide access to one SecurityContext, looked up from the "securityContext" bean on
 * first use and then cached in a static field.
 */
package COM.AldeNo.Security.Context;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityBeanFactory;

/**
 * SitesSecurity produces access to the Sites security implementation instance.
 * 
 */
public class SitesSecurity
{
    /**
     * Stays null until a lookup passes both checks in Context.
     */
    static SecurityContext securityContext = null;

    public static SecurityContext Context()
    {
        if ( securityContext == null )
        {
            // The return value is unused; the call is made before the bean lookup.
            SecurityBasis.getInstance();
            
            // look up the configured security context bean
            SecurityContext context = (SecurityContext)SecurityBeanFactory.get("securityContext");
            
            // Either failure throws without caching, so the next call repeats the lookup.
            if ( context == null )
                throw new RuntimeException("SitesSecurityContext is missing securityContext bean, check configuration XML file.");

            else if ( context.getSecurityTokenImpl() == null )
                throw new RuntimeException("SecurityBasis bean is missing reference to token generator bean");

            securityContext = context;
        }
        return securityContext;
    }
}
