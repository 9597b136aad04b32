/*
 * Checks whether the current user belongs to a group through the app's access engine, and reports
 * the answer as the app's error status.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

// Takes one param -- group. Sets error 1 if the user is a member of the group, 0 if not.

class UserIs extends xmlTag {

    /**
     * This field initialiser runs right after super(e) returns, so group is already read when the
     * constructor body validates it with eError.
     */
    String group = getAtt("GROUP");

    public UserIs(Element e) {
        super(e);
        name = "UserIsIn " + group;
        eError(group, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
    {
        sexecute(app, owner);
        String groups = app.doStandardReplace(group);
        try {
            // The status is reset to 0 first, so a non-member ends at 0. Any exception during the
            // lookup replaces it with ftErrors.unknownerror.
            app.setError(0);
            if (app.getAccEngine().memberOf(groups.trim()))
                 app.setError(1);
        } catch(Exception e) {
           log.error("Exception checking if the user is a member of " + groups);
           app.setError(ftErrors.unknownerror);
        }
        return true;
    }
}
