package COM.AldeNo.CS;

import COM.AldeNo.Interfaces.IRequest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Mechanism that allows an implementer to provide a session-specific IRequest
 * implementation.
 */
public interface IRequestFactory {
	/**
	 * To retrieve an IRequest
	 * 
	 * @param servlet
	 *            a HttpServlet implementation
	 * @param req
	 *            a HttpServletRequest object
	 * @param resp
	 *            a HttpServletResponse object
	 * @return an implementation of IRequest
	 */
	public IRequest getRequest(HttpServlet servlet, HttpServletRequest req,
			HttpServletResponse resp);
}
