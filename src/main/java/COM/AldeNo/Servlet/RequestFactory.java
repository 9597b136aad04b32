/*
 * Chooses the IRequestFactory implementation and turns servlet request and response pairs into
 * IRequest objects.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.CS.IRequestFactory;
import COM.AldeNo.Interfaces.IRequest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

public class RequestFactory implements IRequestFactory {

	public static final IRequestFactory getRequestFactory(final String sClass) {
		IRequestFactory result;
		result = null;
		// A null or empty class name, or any failure to load, instantiate or cast the class, falls
		// back to this default factory; load failures are logged as fatal.
		if (sClass != null && sClass.length() > 0)
			try {
				final Class oClass = Class.forName(sClass);
				result = (IRequestFactory) oClass.newInstance();
			} catch (final Exception exception) {
				LogFactory
						.getLog("com.fatwire.logging.cs")
						.fatal("Invalid class " + sClass + " specified for request factory",
								exception);
			}
		if (result == null)
			result = new RequestFactory();
		return result;
	}

	public final IRequest getRequest(final HttpServlet oHttpServlet,
			final HttpServletRequest oHttpServletRequest,
			final HttpServletResponse oHttpServletResponse) {
		// A new ServletRequest is created on every call.
		return new ServletRequest(oHttpServlet, oHttpServletRequest,
				oHttpServletResponse);
	}

	public RequestFactory() {
	}
}
