/*
 * Privilege engine that hands each check to the element named at construction, passing the user
 * id, ACL list, table name, exactness flag and requested mask. The two value lists are fields
 * reused by every call on the same engine.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

class ExtendedAccessEngine extends AccessEngine {
	String privLogix = null;

	boolean bOK = false;

	FTValList logicIn = null, logicOut = null;

	protected ExtendedAccessEngine(ftAppLogic app, String logic) {
		super(app);

		privLogix = logic;
		if (ftUtil.goodString(privLogix))
			bOK = true;

		logicIn = new FTValList();
		logicOut = new FTValList();
	}

	@Override
	public boolean dohasprivs(final int priv, final ftDBTable dbt, final String userid, String useracl, boolean bExact) {
		boolean result = false;

		if (bOK) {
			try {
				logicIn.setValString("userId", userid);
				logicIn.setValString("aclList", useracl);
				logicIn.setValString("Catalog", dbt.getName());
				logicIn.setValString("aclExact", bExact ? "true" : "false");
				logicIn.setValInt("aclMask", priv);
				logicIn.setValString("ftcmd", "validateUser");

				logicOut.removeVal("results");
				if (app.runJavaSeed(privLogix, logicIn, logicOut, null) == 0) {
					result = "true".equals(logicOut.getValString("results"));
				}
			} catch (Exception exception) {
				log.error("Exception checking privileges for user " + userid + " on table " + dbt.getName(), exception);
				app.setError(ftErrors.exceptionerr);
			}
		}
		return result;
	}
}
