/*
 * Template tag that builds an SQL expression through the content server and stores it in an output
 * variable. The constructor requires TYPE, OUTSTR, STR, VERB and COLNAME. At run time the resolved
 * TYPE selects the joining operator; IN is accepted only when the root template declares version
 * 1.1 or later.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.LogFactory;

class sqlexp extends xmlTag
{
    String type   = getAtt("TYPE");
    String outstr;
    String verb;
    String str;
    String colnam;

    sqlexp(Element e)
    {
        super(e);

        eError(type,"Bad 'type' in sql list");

        outstr = getAtt("OUTSTR");
        eError(outstr,"No ouput specified.");

        str    = getAtt("STR");
        eError(str,"Tag is invalid:");

        verb   = getAtt("VERB");

        eError(verb,"No ouput specified.");

        colnam = getAtt("COLNAME");

        eError(colnam,"No ouput specified.");

        name = "SQLExp " + verb;
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        BoolStatus bs    = new BoolStatus(true);

        String etype     = app.doStandardReplace(type,bs);
        // The version check walks up to the root tag, and the result is also passed to app.sqlexp
        // as its table flag.
        boolean bUseTbl  = atLeast((float) 1.1);
        boolean bOk      = false;

        // AND and OR are always allowed, compared without regard to case. IN is allowed only with
        // bUseTbl, so under an older root, IN falls through to the syntax error.
        if (bUseTbl && etype.equalsIgnoreCase("IN"))
            bOk = true;
        else
            if (etype.equalsIgnoreCase("AND") ||
                    etype.equalsIgnoreCase("OR"))
                bOk = true;

        if (!bOk)
            toss(owner,"Syntax error " + etype);

        // The operator is padded with spaces, e.g. "or" becomes " or ", presumably so it can sit
        // between terms. The value keeps its original case.
        etype   = " " + etype + " ";

        String outvar    = app.doStandardReplace(outstr,bs);
        String params    = app.doStandardReplace(str,bs);
        String ecolnam   = app.doStandardReplace(colnam,bs);

        String everb = app.doStandardReplace(verb,bs);

        // Only a non-empty verb is passed through debabble. An empty one goes to app.sqlexp
        // unchanged.
        if (!ftUtil.emptyString(everb))
            everb         = app.debabble(everb);

        try
        {
            String sOutput;

            // A null result leaves the output variable unset. Any exception is logged at error
            // level on the db logger and sets error -100.
            if ((sOutput=app.sqlexp(params,etype,everb,
                                        ecolnam,bUseTbl,null)) != null)
                app.addNewVariable(outvar,sOutput);
        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.db").error(e.getMessage(), e);
            app.setError(ftErrors.exceptionerr);
        }

        return true;
    }
}
