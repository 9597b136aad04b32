/*
 * Wraps a servlet Cookie, or keeps a bare name and value when the Cookie class cannot be loaded,
 * and turns arrays of wrappers into one request-style Cookie header line. The name/value
 * constructor checks the value against ESAPI's HTTPCookieValue rule and uses an empty string if
 * the check fails. It then tries to build the Cookie; if that class is missing, m_Cookie stays
 * null and getName/getValue fall back to the stored fields. create applies attribute tokens to the
 * Cookie through the htCookieAttributes lookup and a switch. dumpCookies reads each wrapper only
 * through getName/getValue, so it works for both forms.
 */
package COM.AldeNo.Util;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.LogFactory;
import org.owasp.esapi.ESAPI;

public class CookieWrapper
{
	/**
	 *	The "name" token
	 */
	public static final String sName	  	=	"name";

	/**
	 *	The "value" token
	 */
	public static final String sValue	  	=	"value";

	/**
	 *	The "Path" token
	 */
	public static final String sPath	  	=	"path";

	/**
	 *	The "Comment" token
	 */
	public static final String sComment 	=	"comment";

	/**
	 *	The "Timeout" token
	 */
	public static final String sTimeout 	=	"timeout";

	/**
	 *	The "Secure" token
	 */
	public static final String sSecure  	=	"secure";

	/**
	 *	The "URL" token
	 */
	public static final String sUrl  		=	"url";

	/**
	 *	The "Domain" token
	 */
	public static final String sDomain	 =	"domain";

	/**
	 *	The "Expires" token
	 */
	public static final String sExpires	 =	"expires";

	/**
	 * Prefix of every non-empty dumpCookies result; the name=value pairs follow it directly.
	 */
	private static final String sHeader = "Cookie: $Version=1;";
	/**
	 * Attribute codes used as case labels in create's switch; each must be a distinct constant.
	 */
	private static final int cookieAttribExpires = 1;
	private static final int cookieAttribPath = 2;
	private static final int cookieAttribSecure = 3;
	private static final int cookieAttribComment = 4;
	private static final int cookieAttribDomain = 5;
	private static final int cookieAttribVersion = 6;
	private static final int cookieAttribHttpOnly = 7;

	/**
	 *	Wrapped cookie
	 */
	private Cookie			m_Cookie;
	
	/**
	 *	Variables to use if we lack the CookieClass
	 */
	private String			m_sName;
	private String			m_sValue;
	
	/**
	 * Maps lowercase attribute names to the codes above; create lowercases and trims the property
	 * before lookup, so "Path" matches "path", and a missing entry becomes -1, the default branch.
	 */
	private static Hashtable htCookieAttributes = new Hashtable();

	static {
		  htCookieAttributes.put("expires", new Integer(cookieAttribExpires));
		  htCookieAttributes.put("path", new Integer(cookieAttribPath));
		  htCookieAttributes.put("secure", new Integer(cookieAttribSecure));
		  htCookieAttributes.put("comment", new Integer(cookieAttribComment));
		  htCookieAttributes.put("domain", new Integer(cookieAttribDomain));
		  htCookieAttributes.put("version", new Integer(cookieAttribVersion));
		  htCookieAttributes.put("httponly", new Integer(cookieAttribHttpOnly));

		}

	/**
		 * Dump a string representation of a collection of cookies to string
		 *
	 *	@param wrappedCookies An array of CookieWrapper objects 
		 * @return A string representing the cookies
		 */
		public static String dumpCookies( CookieWrapper[] wrappedCookies )
		{
			// Null or empty input yields an empty string, not even the header.
			if( wrappedCookies == null || wrappedCookies.length < 1 ){ return ""; }
	
			StringBuilder sb=new StringBuilder(sHeader);
			int sz=wrappedCookies.length;
			CookieWrapper c;
	
			for( int i=0; i<sz; i++ ){
				// Separators go only between pairs: wrappers a=1 and b=2 give "Cookie:
				// $Version=1;a=1;b=2\r\n".
				if( i>0 ){ sb.append(';'); }
	
				c=wrappedCookies[i];

				sb.append( c.getName() );
				sb.append( '=' );
				sb.append( c.getValue() );
			}

			return sb.append( "\r\n" ).toString();
		}

	public CookieWrapper(String sName, String sValue)
	{
		super();
		m_Cookie	=	null;
		m_sName = sName;
		m_sValue = sValue;
	
		try {
			// On any validation exception the value becomes "" while the name is kept, so the
			// Cookie is still created.
			m_sValue = ESAPI.validator().getValidInput("Bad cookie value",
				sValue,
				"HTTPCookieValue", 
				ESAPI.securityConfiguration().getMaxHttpHeaderSize(),
				false);
			} 
		catch( Exception ex ) {
			LogFactory.getLog("com.fatwire.logging.cs").warn("CW.Cookie Security: " + ex);
			// Only the length of the rejected value is logged, never its content.
			LogFactory.getLog("com.fatwire.logging.cs").warn("CW.Cookie Security: length=" + (sValue == null ? "null" : String.valueOf(sValue.length())));
			m_sValue = "";
			} 

		try {
			// Only NoClassDefFoundError is caught; it leaves m_Cookie null, which sends the
			// getters to m_sName and m_sValue, and any other throwable propagates.
			m_Cookie = new Cookie(sName, m_sValue);
			} 
		catch ( NoClassDefFoundError err ) {}
	}

	/**
	 * The name and value fields stay null, so the getters read only from c.
	 */
	public CookieWrapper(Cookie c)
	{
		super();
		m_Cookie	=	c;
		m_sName = null;
		m_sValue = null;
	}

	/**
	 * @return the cookie name 
	 */
	public String getName()
	{
		if( m_Cookie != null ) { return m_Cookie.getName(); }
			else { return m_sName; }
	}

	/**
	 * @return the cookie value (<bold>NOT</bold> including name)
	 */
	public String getValue()
	{
		if( m_Cookie != null ) { return m_Cookie.getValue(); }
			else { return m_sValue; }
	}

	/**
	 * @return the wrapped cookie 
	 */
	public Cookie getCookie()
	{
		return m_Cookie;
	}

	/**
	 * Applies the cookie properties in the vector to the wrapped cookie.
	 * Each element is a "property=value" token; the first element is skipped.
	 */
	public void create( Vector v )
	{
		// Without a wrapped cookie every token is ignored.
		if( m_Cookie == null ){ return; }
	
		// -1 makes it a session cookie; only a parsable expires token replaces this.
		m_Cookie.setMaxAge(-1);
		int nSize = v.size();
		// Element 0 is skipped; properties start at index 1.
		for (int ni = 1 ; ni < nSize ; ni ++)
			{
			String sPropertyToken = (String)v.elementAt(ni);
			if (ftUtil.goodString(sPropertyToken))
				{
				String sPropertyValue = null;
				// Splits on '='; a token with no value, such as "secure", leaves sPropertyValue
				// null.
				Vector vProperty = ftUtil.arguments(sPropertyToken, '=');
				String sProperty = (String)vProperty.elementAt(0);
				sProperty = sProperty.trim();
				sProperty = sProperty.toLowerCase();
				if (vProperty.size() > 1) sPropertyValue = (String)vProperty.elementAt(1);
				Integer ii = (Integer)htCookieAttributes.get(sProperty);
				int att = (ii == null) ? -1 : ii.intValue();
				switch (att)
					{
				 	case cookieAttribExpires:		if (ftUtil.goodString(sPropertyValue))
															{
															try {
																// Result is in seconds; if parsing throws, the
																// earlier max age stays in place.
																int nDiff = HTTPUtil.calculateTimeDifference( sPropertyValue ); // in secs
																m_Cookie.setMaxAge(nDiff);
																} 
															catch (Exception e) {
																LogFactory.getLog("com.fatwire.logging.cs").error("Ignoring unrecognized cookie expiration time: " + sPropertyValue);
																}
															}
										 				 break;
		
					case cookieAttribPath:			if (ftUtil.goodString(sPropertyValue)) m_Cookie.setPath(sPropertyValue);
															break;
				
					// Secure is set whatever value follows the token.
					case cookieAttribSecure:		m_Cookie.setSecure(true);
															break;

					case cookieAttribComment:		if (ftUtil.goodString(sPropertyValue)) m_Cookie.setComment(sPropertyValue);
															break;

					case cookieAttribDomain:		if (ftUtil.goodString(sPropertyValue)) m_Cookie.setDomain(sPropertyValue);
															break;

					// version is accepted silently, httponly is logged at debug, and unknown names
					// at error.
					case cookieAttribVersion:		break;

					case cookieAttribHttpOnly:		LogFactory.getLog("com.fatwire.logging.cs").debug("Ignoring cookie property " + sProperty);
															break;

					default:							LogFactory.getLog("com.fatwire.logging.cs").error("Ignoring unknown cookie property " + sProperty);
															break;
						}
					}
				}
		}
}
