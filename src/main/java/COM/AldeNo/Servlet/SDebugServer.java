/*
 * Binds a DebugServer as the app of the request object, passing whether the WebDAV init parameter
 * is "true"; with that flag set, service sends every request to execute instead of the standard
 * per-method dispatch.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.DebugServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SDebugServer extends FTServlet {
	public void instanceInit(FRequestObj rqo) {
		rqo.setApp(new DebugServer(rqo, "true".equals(getInitParameter("WebDAV"))));
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if ("true".equals(getInitParameter("WebDAV")))
			execute(req, resp);
		else
			super.service(req, resp);
	}
} //class SDebugServer
