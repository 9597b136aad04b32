/*
 * Implements IndexOf. It searches the resolved string for the resolved, debabbled text, starting
 * at the optional INDEX. The position is stored in the OUTSTR variable, and the error code is set
 * to 1 if the text is found and 0 if not.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class indexof extends whatstring {
    String index;
    String theOutput;

    indexof(Element e) {
        super(e);
        index = getAtt("INDEX");
        theOutput = getAtt("OUTSTR");
        eError(theOutput, "Tag is invalid:");

        name = "IndexOf " + what;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String lindex = (index == null) ? null : app.doStandardReplace(index,
                bs);
        String out = app.doStandardReplace(theOutput, bs);
        String str = app.doStandardReplace(theString, bs);
        String ewhat = app.doStandardReplace(what, bs);

        ewhat = app.debabble(ewhat);
        int index = 0;

        if (lindex != null) {
            index = getInt(lindex);
            // A negative start records stringindex and returns before any variable is set.
            if (index < 0) {
                app.setError(ftErrors.stringindex);
                return true;
            }
        }

        // For example, searching "abcabc" for "c" gives 2 with no INDEX and 5 from index 3. A
        // start past the end gives -1.
        index = str.indexOf(ewhat, index);

        // When nothing is found, the text "-1" is stored in the output variable.
        String value = Integer.toString(index);
        app.setError((index >= 0) ? 1 : 0);

        app.newVariableValue(out, value, 1);
        return true;
    }
}
