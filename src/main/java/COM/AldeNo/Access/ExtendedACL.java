/*
 * ACL manager that resolves ACL names by running the element named by logix; grab and isGrabbed
 * report success without loading anything, and every add or update fails with a logged error.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import java.util.List;
import java.util.Map;

class ExtendedACL extends ftACL {
	ftAppLogic app;

	String logix;

	boolean bOK;

	protected ExtendedACL(ftAppLogic app, String logix) {
		super(app);
		this.app = app;
		this.logix = logix;
		bOK = ftUtil.goodString(logix);
	}

	/**
	 * Walks the list backwards, so removing index i leaves the indexes still to be visited in
	 * place. Each name runs through logix with the request parameters plus aclName, and a nonzero
	 * aclMask moves it from list into aclList. A nonzero return, a missing aclMask or a zero mask
	 * leaves the name in list, and an empty logix does nothing.
	 */
	@Override
	void processStringList(Map aclList, List list) {
		if (bOK) {
			for (int i = list.size() - 1; i >= 0; i--) {
				String name = (String) list.get(i);
				int mask = 0;
				FTValList logicIn = new FTValList();
				FTValList logicOut = new FTValList();

				app.seedParamsToList(logicIn);
				logicIn.setValString("aclName", name);
				if (app.runJavaSeed(logix, logicIn, logicOut, null) == 0) {
					if (logicOut.getVal("aclMask") != null)
						mask = logicOut.getValInt("aclMask");
				}
				if (mask != 0) {
					aclList.put(name, new Integer(mask));
					list.remove(i);
				}
			}
		}
	}

	@Override
	protected boolean addACL(String acl, int privs) {
		log_auth.error("Unsupported Can't add acl:");
		return false;
	}

	@Override
	protected boolean updateACL(String acl, int privs) {
		log_auth.error("Unsupported Can't modify acl:");
		return false;
	}

	@Override
	public boolean grab() {
		return true;
	}

	@Override
	public boolean isGrabbed() {
		return true;
	}
}
