/*
 * Binds a WebDAVServer as the app of the request object, and overrides service so every HTTP
 * method goes straight to execute instead of through the standard per-method dispatch.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.WebDAVServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SWebDAVServer extends FTServlet {
	public void instanceInit(FRequestObj rqo) {
		rqo.setApp(new WebDAVServer(rqo));
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		execute(req, resp);
	}
} //class SWebDAVServer
