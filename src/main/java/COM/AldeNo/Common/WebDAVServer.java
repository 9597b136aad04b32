package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IFTRequest;

/**
 * Web access to the AldeNo content server.
 * <P>
 * Path info of a request is resolved to a page name below the root given by
 * the "webdav.root" property.
 */
public class WebDAVServer extends ContentServer {
	private static String s_strRoot = null;

	/**
	 * Same as super on IFTReq
	 */
	public WebDAVServer(IFTRequest rqo) {
		super(rqo);
	}

	/**
	 * Same as super on ftAppLogic
	 */
	public WebDAVServer(ftAppLogic app) {
		super(app);
	}

	@Override
	public String alias() {
		return ("WebDAVServer");
	}

	@Override
	protected String pagenameFromPathInfo(String pathInfo) {
		if (null == s_strRoot) {
			s_strRoot = getProperty("webdav.root");
		}
		String p = s_strRoot + pathInfo;
		// If pathInfo comes with a trailing "/", remove it
		if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return (partial(p));
	}
}
