/*
 * Template tag that replaces WHAT with WITH inside the resolved source string and stores the
 * result in the OUTSTR variable. All four values go through standard replacement first.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class substitutestr extends newstring
{
    // values of the tag attributes
    String what  = getAtt("WHAT");
    String with  = getAtt("WITH");

    substitutestr(Element e)
    {
        super(e);

        eError(what,"What tag is missing.");

        name = "SubstituteString " + what + " " + with;
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        BoolStatus bs = new BoolStatus(true);

        String str    = app.doStandardReplace(theString,bs);
        String out    = app.doStandardReplace(theOutput,bs);
        String fwhat  = app.doStandardReplace(what,bs);
        String fwith  = app.doStandardReplace(with,bs);

        // An empty output name or an empty WHAT sets its own error code and writes nothing. The
        // output check comes first, so when both are empty only badoutputstr is set.
        if (ftUtil.emptyString(out))
            app.setError(ftErrors.badoutputstr);
        else
            if (ftUtil.emptyString(fwhat))
                app.setError(ftErrors.badwhatstr);
        else
        {
            // A missing WITH becomes the empty string, so matches are removed. Both WHAT and WITH
            // go through debabble, but the source string does not.
            if (fwith == null)
                fwith = "";
            else
                fwith = app.debabble(fwith);

            fwhat = app.debabble(fwhat);

            String outstr = ftUtil.replaceAll(str,fwhat,fwith);

            app.newVariableValue(out,outstr,1);
        }

        return true;
    }
}
