/*
 * Template tag that resolves its source string and output variable name, then stores that string
 * converted to upper or lower case in the variable. The constructor flag picks both the direction
 * and the display name.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class newcase extends newstring
{
    boolean bToUpper;

    newcase(Element e, boolean bToUpper)
    {
        super(e);

        this.bToUpper = bToUpper;

        // The name ends with a space so that the source string appended next reads as a separate
        // word, e.g. "ToUpper " plus "abc" gives "ToUpper abc".
        name = bToUpper ? "ToUpper " : "ToLower ";

        name += theString;
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        BoolStatus bs = new BoolStatus(true);

        String str    = app.doStandardReplace(theString,bs);
        String var    = app.doStandardReplace(theOutput,bs);

        app.newVariableValue(var,bToUpper ? str.toUpperCase() : str.toLowerCase(),1);

        return true;
    }
}
