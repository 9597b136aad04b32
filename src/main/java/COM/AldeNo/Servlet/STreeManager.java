/*
 * Binds a new TreeManager as the app of the given request object.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.TreeManager;

public class STreeManager extends FTServlet {
	public void instanceInit(FRequestObj rqo) {
		rqo.setApp(new TreeManager(rqo));
	}
} //class STreeManager
