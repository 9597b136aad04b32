package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.uri.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A {@link COM.AldeNo.Platform.SystemEvents.EventItem} which reads the
 * URL built from the event host, the context path and the event target.
 * 
 */
final class RequestEventItem extends AbstractEventItem {

	/**
	 * The host to which the request is sent.
	 */
	private String eventHost;
	/**
	 * The URI prefix placed between the host and the target.
	 */
	private String contextPath;
	
	/**
	 * For logging.
	 */
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");

	/**
	 * 
	 * @param eventHost The host to which the request is sent.
	 * @param contextPath The URI prefix placed between the host and the target.
	 */
	RequestEventItem(String eventHost, String contextPath) {
		// Fields are stored as given; null values are not replaced, so a null host or path appears
		// as the text "null" in the URL.
		super();
		this.eventHost = eventHost;
		this.contextPath = contextPath;
	}

	@Override
	protected void execute() {
		// Plain concatenation with no separators added, so the host, context path and target must
		// carry their own slashes.
		String url = eventHost + contextPath + getTarget();
		String params = _paramsToString();
		// The "?" is added only when there is at least one parameter.
		if (params.length() > 0) {
			url += "?" + params;
		}

		if (log.isDebugEnabled()) {
			log.debug("RequestEventItem about to invoke " + url);
		}

		// The returned body is used only for the debug log below.
		String data = ftUtil.readURL(eventHost, url, false, true);

		if (log.isDebugEnabled()) {
			log.debug("Invoking " + url + " returned " + data);
		}
	}

	/**
	 * Transform a Map of String, String pairs suitable for posting as URI
	 * parameters.
	 * 
	 * @return a string in the form a=b&c=d&...
	 */
	private String _paramsToString() {
		List<String> keys = new ArrayList<String>(getParams().keySet());
		StringBuilder buf = new StringBuilder();

		for (int x = 0; x < keys.size(); ++x) {
			String key = keys.get(x);
			if (x != 0) {
				buf.append("&");
			}
			buf.append(key);
			buf.append("=");
			// Only the value is URL-encoded; the key is appended as it is. Parameter order follows
			// the map's key order.
			buf.append(Util.encodeUTF8(getParams().get(key)));
		}
		return buf.toString();
	}

	@Override
	public String toString() {
		return "RequestEventItem" + super.toString();
	}

}
