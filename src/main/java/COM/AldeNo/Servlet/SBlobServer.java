package COM.AldeNo.Servlet;

import COM.AldeNo.Common.BlobServer;

/**
 * Servlet to handle blob requests.
 */
public class SBlobServer extends FTServlet {
	/**
	 * Initialize with the requestObj for the given servlet.
	 */
	public void instanceInit(FRequestObj rqo) {
		// Each request object gets its own BlobServer.
		rqo.setApp(new BlobServer(rqo));
	}

}
