/*
 * Template tag that copies part of the resolved source string into the OUTSTR variable. INDEX is
 * the optional start and ENDINDEX the optional exclusive end. An out-of-range value sets an error
 * code and stores nothing.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class substr extends newstring
{
    // vars from tag
    String index       = getAtt("INDEX");
    String endindex    = getAtt("ENDINDEX");

    substr(Element e)
    {
        super(e);
        name = "SubString";
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        BoolStatus bs = new BoolStatus(true);

        String str   = app.doStandardReplace(theString,bs);
        String out   = app.doStandardReplace(theOutput,bs);

        String findex  = index != null ? app.doStandardReplace(index,bs) : null;
        String fendindex = endindex != null ? app.doStandardReplace(endindex,bs) : null;

        // These locals hide the attribute fields of the same names, so from here on index and
        // endindex are the numeric values.
        int index    = 0;
        int endindex = 0;

        if (findex != null)
        {
            // getInt returns -1 for non-numeric text, so a value such as "abc" fails here with
            // stringindex, just like a real negative number.
            index = getInt(findex);

            if (index < 0)
            {
                app.setError(ftErrors.stringindex);
                return true;
            }
        }

        int sz = str.length();

        // With no end, the end defaults to the length. For "abc" with INDEX 5, the end of 3 is
        // below 5 and sets stringendindex; INDEX 3 yields "".
        if (fendindex == null)
        {
            endindex = sz;

            if (endindex < index)
            {
                app.setError(ftErrors.stringendindex);
                return true;
            }
        }
        else
        {
            endindex = getInt(fendindex);

            // An explicit end must lie between index and the length. For "hello" with INDEX 1,
            // ENDINDEX 3 gives "el", while ENDINDEX 6 sets stringendindex.
            if ((endindex < index) || (endindex < 0) ||
                (sz < endindex))
            {
                app.setError(ftErrors.stringendindex);
                return true;
            }
        }

        String outstr = str.substring(index,endindex);

        app.newVariableValue(out,outstr,1);

        return true;
    }
}
