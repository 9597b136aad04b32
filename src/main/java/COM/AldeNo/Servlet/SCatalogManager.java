package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CatalogManager;

/**
 * Servlet to manage catalog requests.
 */
public class SCatalogManager extends FTServlet {
	/**
	 * Initialize with the requestObj for the given servlet.
	 */
	public void instanceInit(FRequestObj rqo) {
		// Each request object gets its own CatalogManager.
		rqo.setApp(new CatalogManager(rqo));
	}

}
