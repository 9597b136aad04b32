/*
 * Thin facade over the user administration and password checks of an AccessEngine, either one
 * supplied by the caller or one chosen by AccessEngine.getEngine for a ContentServer built around
 * a request object. Every method returns the engine's result unchanged, and deleteUser reaches the
 * package-private delUser(String).
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Servlet.FRequestObj;

public class AccessEngineWrapper {
	private AccessEngine engine;

	public AccessEngineWrapper(AccessEngine engine) {
		this.engine = engine;
	}

	public AccessEngineWrapper(FRequestObj app) {
		engine = AccessEngine.getEngine(new ContentServer(app));
	}

	public String _getUserACL(String sUserId) {
		return engine._getUserACL(sUserId);
	}

	public int addUser(String username, String password, String acl, String id) {
		return engine.addUser(username, password, acl, id);
	}

	public int modifyUser(String user, String password, String acl) {
		return engine.modifyUser(user, password, acl);
	}

	public int deleteUser(String user) {
		return engine.delUser(user);
	}

	public boolean checkUser(String user, String password) {
		return engine.checkUser(user, password);
	}

	public boolean checkPasswordForUser(String user, String password) {
		return engine.checkPasswordForUser(user, password);
	}
}
