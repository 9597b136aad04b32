package COM.AldeNo.Cache;

import COM.AldeNo.Common.ContentServer;

import javax.servlet.http.HttpServletResponse;

/**
 * A cached page for a redirect response.
 * <p/>
 * Allows a GET + redirect response to be cached with the right servlet
 * response header.
 */
public class RedirectCachePage
        extends CachedPage {
    String url = null;

    public RedirectCachePage(String querystr, String url) {
        super(querystr);
        this.url = url;
    }

    public boolean stream(ContentServer cs) {
        // Sends a 301 with Location set to the stored url and writes no body.
        cs.iRequestObject.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
        cs.streamResultHeader("Location", url);
        cs.streamResultHeader("Cache-Control", "no-cache");
        return true;
    }

}
