/*
 * Builds an HTTP post that, on construction, reads pubsessionid from the current logging context
 * and sends it as a request header when it is a good string. Any failure is printed and the post
 * is still created, just without the header.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Interfaces.Utilities;

import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.logging.context.LoggingContextFactory;

public class ContextAwarePost extends Post {
    public ContextAwarePost() {
        populateContext();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected void populateContext() {
        try {
            final String pubsessionid = (String) LoggingContextFactory.getLoggingContext().getContext().get("pubsessionid");
            if (Utilities.goodString(pubsessionid)) {
                setHeader("com.fatwire.cs.core.logging.context.pubsessionid", pubsessionid);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
