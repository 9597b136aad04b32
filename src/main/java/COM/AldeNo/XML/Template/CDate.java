/*
 * Sets the request's user date from the DATE attribute, expanded with standard replacement at run
 * time.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class CDate extends xmlTag
{
    /**
     * Field initializers run after the super constructor, so getAtt already has the element here
     * and the constructor body sees dstr.
     */
    String dstr=ftUtil.safeString(getAtt("DATE"));

    public CDate(Element e)
    {
        super(e);
        name="Date "+dstr;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);
        try
        {
            app.setUserDateFromStr(app.doStandardReplace(dstr));
        }
        catch(Exception e)
        {
            log.error("Exception setting date "+dstr,e);
            // Any failure is logged and sets exceptionerr; the tag still returns true.
            app.setError(ftErrors.exceptionerr);
        }
        return true;
    }

}
