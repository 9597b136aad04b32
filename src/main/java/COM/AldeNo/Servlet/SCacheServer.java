package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CacheServer;

/**
 * Servlet to handle cache requests.
 */
public class SCacheServer extends FTServlet {
	/**
	 * Initialize with the requestObj for the given servlet.
	 */
	public void instanceInit(FRequestObj rqo) {
		// Each request object gets its own CacheServer.
		rqo.setApp(new CacheServer(rqo));
	}

}
