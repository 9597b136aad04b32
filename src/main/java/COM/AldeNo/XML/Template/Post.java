package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
This tag provides a way to send HTTP form data to a URL.
The &quot;file&quot; parameter allows specific files to be
uploaded.<br>
If the &quot;username&quot; parameter
is supplied, login is attempted before the post is executed.
If specified, logout occurs after the post is completed.<br>
Supply the username, password and login url if a non-public
URL is being requested.<br>
Cookie data can be supplied with the cookie parameter.
This should be a newline delimited string of NAME=VALUE pairs.
A similar parameter, outcookie can be used to export cookie data
out again.
<br>
Syntax:<br>
&lt;POST URL=value OUTERROR=value OUTDATA=value&gt;
    &lt;ARG NAME=value VALUE=value FILE=value&gt;&lt;/ARG&gt;
&lt;/POST&gt;<BR>
Tag Attributes<BR>
OUTDATA - variable name to hold the page data<BR>
OUTERROR - variable name to hold any underlying error
    (useful for diagnostics)<BR>
URL - POST URL being requested<BR>
SECURE - 'true' indicates attempt HTTPS connection<BR>
HOST - host to POST to.<BR>
PORT - port to use if other than standard<BR>
PROXY - specify a proxy to use to POST<br>
PROXYPORT - specify port to use with proxy<br>
USERNAME - username for login<br>
PASSWORD - password for login<br>
COOKIE - name=value cookie values
    (newline delimited) to send in with request<br>
OUTCOOKIE - variable to hold cookie data from login
and response
    (newline delimited)<br>
LOGOUT - 'true' logs out after the post<br>
LOGINURL - URL of login page<br>
Tag Sub-Tags<BR>
    FILE - location of file in form &quot;name=/path/file&quot;
(file contents will be added)<br>
    TEXT - name=value to add to form as additional field
 */
public class Post extends xmlTag
{

	String _host = null;
	String _username = null;
	String _password = null;
	String _output = null;
	String _errout = null;
	String _url = null;
	String _secure = null;
	String _port = null;
	String _proxy = null;
	String _proxyport = null;
	String _cookie = null;
	String _outcookie = null;
	String _logout = null;

	private String _sLoginURL;

	Vector vFileArgs = new Vector ();
	Vector vTextArgs = new Vector ();

	protected static final String COOKIEDELIMITER = "\n";

	public Post (Element e)
	{
		super (e);
		_url = getAtt ("URL");
		name = "Post" + " " + _url;

		// URL is required. The other attributes are read only when it is present.
		eError (_url, "Tag is invalid:");

		if (OK)
		{
			_username = getAtt ("USERNAME");
			_password = getAtt ("PASSWORD");
			_output = getAtt ("OUTDATA");
			_errout = getAtt ("OUTERROR");
			_secure = getAtt ("SECURE");
			_host = getAtt ("HOST");
			_port = getAtt ("PORT");
			_proxy = getAtt ("PROXY");
			_proxyport = getAtt ("PROXYPORT");
			_cookie = getAtt ("COOKIE");
			_outcookie = getAtt ("OUTCOOKIE");
			_logout = getAtt ("LOGOUT");
			_sLoginURL = getAtt ("LOGINURL");

			// File and text arguments are kept apart. File arguments are posted as uploads, text
			// arguments as form fields.
			CArgument.gatherFileArguments (vFileArgs, e);
			CArgument.gatherArguments (vTextArgs, e);
		}
	}

	/**
	 * Splits newline-delimited NAME=VALUE pairs. Only the first '=' splits, so "a=b=c" gives name
	 * a and value b=c, and "=c" is skipped. Returns null, not an empty list, when no pair is
	 * usable.
	 */
	protected FTValList parseCookies (String sCookies)
	{
		FTValList vlRC = null;

		if (ftUtil.goodString (sCookies))
		{
			StringTokenizer tok = new StringTokenizer (sCookies, COOKIEDELIMITER, false);

			while (tok.hasMoreTokens ())
			{
				String sToken = tok.nextToken ();
				int ni = sToken.indexOf ('=');

				if (ni > 0 && ni < sToken.length ())
				{
					String sName = sToken.substring (0, ni);
					String sValue = sToken.substring (ni + 1);

					if (ftUtil.goodString (sName) && ftUtil.goodString (sValue))
					{
						if (vlRC == null)
							vlRC = new FTValList ();

						vlRC.setValString (sName, sValue);
					}
				}
			}
		}

		return vlRC;
	}

	/**
	 * Writes each pair as NAME=VALUE followed by a newline, so the result ends with the delimiter.
	 * A null list gives an empty string.
	 */
	protected String packCookies (FTValList vlCookies)
	{
		StringBuilder sb = new StringBuilder ();

		if (vlCookies != null)
		{
			Enumeration enumeration = vlCookies.keys ();

			while (enumeration.hasMoreElements ())
			{
				String sKey = (String)enumeration.nextElement ();
				String sValue = vlCookies.getValString (sKey);
				sb.append (sKey);
				sb.append ('=');
				sb.append (sValue);
				sb.append (COOKIEDELIMITER);
			}
		}

		return sb.toString ();
	}

	/**
	   Execute the tag.
	   @param app The CS_shell making the request.
	   @param owner The XML object containing this element.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		sexecute (app, owner);
		BoolStatus bs = new BoolStatus (true);

		String host = app.doStandardReplace (_host, bs);
		String port = app.doStandardReplace (_port, bs);
		String username = app.doStandardReplace (_username, bs);
		String password = app.doStandardReplace (_password, bs);
		String output = app.doStandardReplace (_output, bs);
		String errout = app.doStandardReplace (_errout, bs);
		String url = app.doStandardReplace (_url, bs);
		String proxy = app.doStandardReplace (_proxy, bs);
		String proxyport = app.doStandardReplace (_proxyport, bs);
		String cookie = app.doStandardReplace (_cookie, bs);
		String outcookie = app.doStandardReplace (_outcookie, bs);
		String sLoginURL = app.doStandardReplace (_sLoginURL, bs);
		boolean bSecure = "true".equals (app.doStandardReplace (_secure, bs));
		boolean bLogout = "true".equals (app.doStandardReplace (_logout, bs));

		//
		// perform login if specified
		//

		ftStatusCode code = new ftStatusCode ();
		FormPoster fp = new FormPoster ();
		// SECURE is applied through setSecureProtocol below, not through this prefix.
		StringBuilder fb = new StringBuilder ("http://");

		// Without HOST, the request's HTTP_HOST parameter is used.
		if (ftUtil.emptyString (host))
			host = app.param ("HTTP_HOST");

		fb.append (host);

		if (ftUtil.goodString (port))
		{
			fb.append (':');
			fb.append (port);
		}

		if (ftUtil.goodString (sLoginURL))
			sLoginURL = fb.toString () + sLoginURL;

		if (bSecure)
			fp.setSecureProtocol (true);

		// A non-numeric PORT is not set on the poster, but it stays in the URL text.
		if (ftUtil.goodString (port))
		{
			try
			{
				Integer ii = new Integer (port);
				fp.setPort (ii);
			}
			catch (Exception e)
			{}
		}

		log.debug ("post url " +  fb.toString ());

		// Login needs both USERNAME and LOGINURL. Otherwise the cookies come from the COOKIE
		// attribute. If the login returns no cookies, error -2 is set and the post is skipped.
		if (ftUtil.goodString (username) && ftUtil.goodString (sLoginURL))
		{
			fp.setURL (sLoginURL);
			fp.login (true, code, username, password);

			if (fp.getCookies () == null)
			{
				app.setError (-2);
				return true;     // post error, no need to throw
			}
		}
		else	// we must get this from parameter
		{
			fp.setCookies (parseCookies (cookie));
		}

		// get url
		// add params
		// post it
		//

		fp.setURL (fb.append (url).toString ());

		// The target is the host prefix plus URL, so URL is a path on that host.
		ArrayList vNames = new ArrayList ();
		ArrayList vValues = new ArrayList ();

		CArgument.argsToLists (vTextArgs, vNames, vValues, app, owner);

		int i, sz = vNames.size ();

		for (i = 0; i < sz; i++)
		{
			fp.addTextValue ((String)vNames.get (i), (String)vValues.get (i));
			log.debug ("post param " + (String)vNames.get (i) + "=" + (String)vValues.get (i));
		}

		// The same lists are reused for the file arguments, so they must be emptied first.
		vNames.clear ();
		vValues.clear ();

		CArgument.argsToLists (vFileArgs, vNames, vValues, app, owner);

		sz = vNames.size ();

		for (i = 0; i < sz; i++)
		{
			String file = (String)vValues.get (i);
			// The argument value serves as both the file path and the file name of the upload.
			fp.addFile ((String)vNames.get (i), file,
					file);
			log.debug ("post files " + (String)vNames.get (i) + "=" + (String)vValues.get (i));
		}

		if (ftUtil.goodString (proxy))
		{
			fp.setProxy (proxy);

			// A missing or non-numeric PROXYPORT is skipped, and the proxy is used without a port.
			try
			{
				Integer ii = new Integer (proxyport);
				fp.setProxyPort (ii);
			}
			catch (Exception e)
			{}
		}

		fp.post ();

		// A transport error and an HTTP status of 400 or more both set -4. A status below 400 sets
		// 0. OUTERROR receives the error text or the status text.
		if (fp.getLastError () != 0)
		{
			if (ftUtil.goodString (errout))
				app.addNewVariable (errout, fp.getLastErrorText ());

			app.setError (-4);
			log.debug ("post failed code: " + fp.getLastErrorText ());
		}
		else
		{
			if (fp.getHTTPStatusCode () < 400)
				app.setError (0);
			else
			{
				app.setError (-4);
				log.debug ("post failed http code: " + fp.getHTTPStatusCode ());
			}

			if (ftUtil.goodString (errout))
				app.addNewVariable (errout, fp.getHTTPStatusText ());
		}

		// now save output if any

		if (ftUtil.goodString (output))
			app.addNewVariable (output, fp.cleanResponse ());

		// put away cookies if any

		if (ftUtil.goodString (outcookie))
		{
			// Cookies from the login and the response are stored only when there are some to
			// store.
			String c = packCookies (fp.findAllCookies ());

			if (ftUtil.goodString (c))
				app.addNewVariable (outcookie, c);
		}

		// should we do logout ?
		//

		if (bLogout && ftUtil.goodString (sLoginURL))
		{
			// Logout runs only when LOGOUT is true and a login URL exists, after the output and
			// cookies have been saved.
			fp.setURL (sLoginURL);
			fp.login (false, code, null, null);
		}

		return true;
	}
}
