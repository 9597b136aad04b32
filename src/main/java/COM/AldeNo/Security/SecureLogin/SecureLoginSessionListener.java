/*
 * Tracks live HTTP sessions by id in a static concurrent map so that SecureLoginFilter can look up
 * a session from a cookie value. Entries are added on creation and removed on destruction; unknown
 * ids return null.
 */
package COM.AldeNo.Security.SecureLogin;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureLoginSessionListener implements HttpSessionListener {
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.security");
	private static ConcurrentHashMap<String, HttpSession> activeSessions = new ConcurrentHashMap<String, HttpSession>();
	
	public static HttpSession getSession(String id) {
		return activeSessions.get(id);
	}
	
	public void sessionCreated(HttpSessionEvent arg) {
		log.trace("sessionCreated(id=" + arg.getSession().getId() + ")");
		activeSessions.put(arg.getSession().getId(), arg.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent arg) {
		log.trace("sessionDestroyed(id=" + arg.getSession().getId() + ")");
		activeSessions.remove(arg.getSession().getId());
	}
}
