/*
 * Checks a user's privileges on a table through checkPrivs and records an error code when the
 * check fails.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Util.ftErrors;

class StandardAccessEngine extends AccessEngine
{
  protected StandardAccessEngine(ftAppLogic appLogic)
  {
      super(appLogic);
  }

  /**
   * An exception is logged and counts as a denial, setting exceptionerr rather than noprivs.
   */
  boolean dohasprivs(int priv, ftDBTable dbtable, String userid, String useracl, boolean exact)
  {
      boolean result = false;
      try
      {
          result = checkPrivs(priv, dbtable, userid, useracl, exact);
          if(!result)
              app.setError(ftErrors.noprivs);
      }
      catch(Exception ex)
      {
          log.error("Exception checking privileges for user " + userid + " on table " + dbtable.getName(), ex);
          app.setError(ftErrors.exceptionerr);
      }
      return result;
  }
}
