/*
 * Sets one cookie from GET query parameters and answers with a no-cache GIF body even when the
 * cookie is refused. The name is checked against a deny list read once from a classpath properties
 * file, the value and path must not contain CR or LF, and the domain must pass ESAPI validation or
 * is dropped. Timeout, path, domain and secure are applied only when present, and failures are
 * logged instead of being reported to the caller.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.Gif;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.esapi.ESAPI;

public class SCookieServer extends HttpServlet {
	/**
	 * Matches a whole string that contains any CR or LF; (?s) lets . span line breaks, so a value
	 * such as a\nb matches and is refused by the helpers below.
	 */
	private final static Pattern _pattern = Pattern.compile("(?s).*(\\r|\\n).*");
	private final static Pattern _valuePattern = Pattern.compile("(?s).*\\r?\\n([^ \\t]|$).*");
	
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
    	Log log = LogFactory.getLog("com.fatwire.logging.cs");
        // Beta builds only: logs the component version and the request time at debug level.
        if (FBuild.m_bBeta)
        {
            StringBuilder bf = new StringBuilder(FBuild.getVersion("CookieServer"));
            bf.append('\n').append("=>").append(new Date());
            log.debug(bf);
        } //if beta
        //COOKIESERVER ?name=xxx&value=xxxxx&timeout=seconds&url=xxxxx&domain=xxxx&secure=false
        String n = req.getParameter("name");
        String v = req.getParameter("value");
        // Spaces become underscores before validation, so "a b" is stored as "a_b"; a missing
        // value stays null and is refused later.
        if(v != null) // replace spaces in the cookie value
        		v = v.replace(' ', '_');
        
        String t = req.getParameter("timeout");
        String u = req.getParameter("url");
        String d = req.getParameter("domain");
        // The domain must pass ESAPI's HTTPParameterValue rule within 256 characters; on any
        // failure it becomes null and the cookie is still issued, just without a domain.
        if (d != null) {
        	try {
        		d = ESAPI.validator().getValidInput("Bad cookie domain", d, "HTTPParameterValue", 256, false);
        	} catch (Exception ex){
            	log.warn("Cookie Security: "+ ex);
            	d = null;
            }
        	
        }
        
        String s = req.getParameter("secure");
        // Set on every response, whether or not a cookie is created.
        res.setHeader("HOST_SERVICE", "AldeNoContentServer:11.1.1.8.0");

        try
        {
        	// The name must not equal any deny-list entry, ignoring case, and the value must be
        	// non-null and free of CR and LF.
        	if(_isValidName(n) && _allowedValue(v)) {
	            Cookie c = new Cookie(n, v);
	            log.trace("CookieServer creating cookie "+n+"="+v);
	            // Timeout is in seconds, so "3600" keeps the cookie for one hour; a non-numeric
	            // value such as "abc" throws, the exception is swallowed, and the cookie keeps its
	            // default max age.
	            if (t != null)
	                try //cookie age in seconds
	                {
	                    int timeout = Integer.parseInt(t);
	                    c.setMaxAge(timeout);
	                }
	                catch (Exception ex)
	                {
	                }
	            // The path is applied only if it has no CR or LF; otherwise the container default
	            // is kept.
	            if (u != null && _allowedURL(u))
	                c.setPath(u);
	            if(d != null)
	            	c.setDomain(d);
	            // Only the exact text "true" sets secure; "TRUE" or "yes" explicitly clears it.
	            if(s != null)
	                c.setSecure("true".equals(s));
	            res.addCookie(c);
        	} else {
        		log.warn("CookieServer unable to set cookie! "+n+"="+v
        				+". Either the name or the value are not allowed.");
        	}
            //now send back an invisible pixel
            res.setContentType("image/gif");
            // No-cache headers for both HTTP/1.1 and HTTP/1.0, so caches do not answer pixel
            // requests without calling the servlet.
            res.setHeader("Cache-Control", "no-cache");
            res.setHeader("Pragma","no-cache");
            res.getOutputStream().write(Gif.invisibleBits);
            res.getOutputStream().flush();
        }
        catch (Exception e)
        {
            // Any failure ends here, including a name the Cookie constructor rejects or a write
            // error, so in that case the pixel may not have been sent.
            log.error("CookieServer unable to set cookie! ", e);
        } //(try/catch)
    } //() CookieServer doGet

    private boolean _allowedURL(String urlvalue) {
        // True when the path has no CR or LF; the ternary simply negates the match.
        return _pattern.matcher(urlvalue).matches() ? false : true;
    }

    private boolean _allowedValue(String headervalue) {
        // Parsed as (null or match) ? false : true, so a null value is refused as well as one
        // containing CR or LF.
        return headervalue == null || _pattern.matcher(headervalue).matches() ? false : true;
    }

    /**
     * Static cache filled on the first name check and shared by all instances; it is not reloaded
     * while the class stays loaded.
     */
    private static List<String> invalidNames = null;
    static final String propFile = "satellite.properties";
    
	private boolean _isValidName(String cookieName) {
		boolean valid = true;
		// Entries are compared exactly as split, without trimming, so a configured "a, b" yields "
		// b", which does not match the name "b".
		for (String header : getInvalidNames()) {
			if (header.equalsIgnoreCase(cookieName)) {
				valid = false;
				break;
			}
		}
		return valid;
	}

	private List<String> getInvalidNames() {
		if (null != invalidNames)
			return invalidNames;
		// Falls back to a one-entry list holding ftMessage.SESSIONPREFIX when the file is absent
		// or fails to load, or when the property fails ftUtil.goodString.
		Properties configProps = getResourceAsProperties(propFile);
		if (null == configProps)
			return invalidNames = Arrays.asList(ftMessage.SESSIONPREFIX);
		String cookieNames = configProps.getProperty("cookieserver.invalidnames");
		if (!ftUtil.goodString(cookieNames))
			return invalidNames = Arrays.asList(ftMessage.SESSIONPREFIX);
		else
			return invalidNames = Arrays.asList(cookieNames.split(","));
	}

	/**
	 * Reads the resource through the thread context class loader inside doPrivileged, and returns
	 * null when the resource is absent or Properties.load throws.
	 */
	private Properties getResourceAsProperties(final String name) {
		Properties result = null;
		InputStream is = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				ClassLoader threadCL = Thread.currentThread()
						.getContextClassLoader();
				return threadCL.getResourceAsStream(name);
			}
		});

		if (is != null) {
			try {
				result = new Properties();
				result.load(is);
			} catch (IOException io) {
				result = null;
			}

			// The stream is closed whether or not loading succeeded; a failed close is retried
			// once and then ignored.
			try {
				is.close();
			} catch (IOException io) {
				try {
					is.close();
				} catch (IOException io2) {
					// well at least we tried
				}
			}
		}
		return result;
	}
} //class SCookieServer
