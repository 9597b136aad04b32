/*
 * Resolves a servlet request with c and cid values to a WebReference.
 */
package COM.AldeNo.Servlet;

import com.fatwire.cache.WebReference;

import javax.servlet.http.HttpServletRequest;

public interface Resolver {
	public WebReference resolve(HttpServletRequest req, String c, String cid);
}
