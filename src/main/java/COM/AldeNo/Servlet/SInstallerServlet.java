/*
 * Binds a new InstallServer as the app of the request object passed to instanceInit.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Apps.Install.server.InstallServer;

public class SInstallerServlet extends FTServlet {
	public void instanceInit(FRequestObj rqo) {
		rqo.setApp(new InstallServer(rqo));
	}
} //class SInstallerServlet
