package COM.AldeNo.Servlet;

import com.fatwire.cache.WebReference;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The resolver that webreference.xml gives WebReferenceFilter. Its references map the page looked
 * up (the request path, e.g. "/cs/site/home") to the URL to forward to, or to "301 url" or
 * "302 url" for a redirect, or to "404". A page not listed resolves to null.
 */
public class WebReferenceResolver implements Resolver
{
	private Properties references = new Properties();

	public void setReferences(Properties references)
	{
		this.references = references;
	}

	public WebReference resolve(HttpServletRequest req, String lookuppage, String lookuphost)
	{
		String ref = references.getProperty(lookuppage);
		if (ref == null)
			return null;
		ref = ref.trim();
		if (ref.matches("\\d{3}(\\s.*)?"))
			return new Reference(Integer.parseInt(ref.substring(0, 3)), ref.substring(3).trim());
		return new Reference(200, ref);
	}

	/**
	 * A reference by its HTTP status: 200 forwards to the URL, 301 and 302 redirect to it.
	 */
	static class Reference implements WebReference
	{
		private final int status;
		private final String url;

		Reference(int status, String url)
		{
			this.status = status;
			this.url = url;
		}

		public String getResolvedURL()
		{
			return url;
		}

		public boolean isRedirect()
		{
			return isPermanentRedirect() || isTemporaryRedirect();
		}

		public boolean isPermanentRedirect()
		{
			return status == 301;
		}

		public boolean isTemporaryRedirect()
		{
			return status == 302;
		}

		public boolean isNotFound()
		{
			return status == 404;
		}
	}
}
