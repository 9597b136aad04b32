/*
 * Template tag that moves a named list's current row to the first, last, next or previous row. The
 * ACTION attribute is resolved at run time, and a missing list or a failed move is reported
 * through error codes.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class setrow extends List
{
    private static final String m_sTagName  = "SETROW";
    String                      how;

    setrow(Element e)
    {
        super(e);

        // The ACTION attribute is read only if the List constructor left the tag valid. A missing
        // ACTION then marks the tag invalid, so sexecute throws later.
        if (OK)
        {
            how = getAtt("ACTION");

            name = "SetRow " + listname + " " + how;

            eError(how,"Tag is invalid:");
        }
    }

    public boolean execute(ContentServer app,XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {

        sexecute(app,owner);

        BoolStatus bs = new BoolStatus(true);

        String action = app.doStandardReplace(how,bs);

        // Every accepted action overwrites this value, and an unknown action throws from toss. The
        // initial value therefore never decides the move.
        int    type   = IList.last;

        if (action.equals("NEXT"))
            type = IList.next;
        else
            if (action.equals("LAST"))
                type = IList.last;
        else
            if (action.equals("PREV"))
                type = IList.prev;
        else
            if (action.equals("FIRST"))
                type = IList.first;
        else
            toss(owner,"Invalid list action specified: ");

        String     lname = app.doStandardReplace(listname,bs);
        IList oIList;

        if ((oIList=app.getList(lname)) != null)
        {
            if (!oIList.moveToRow(type,0))
            {
                log.debug("Unable to process row request " +
                              action + " in list " + lname +
                              " for tag " + m_sTagName);

                // Only a failed PREV or NEXT sets norowincrement. A failed FIRST or LAST is just
                // logged, so templates can treat running off the end of a list as a checkable
                // error.
                switch (type)
                {
                    case IList.prev:
                    case IList.next:
                        app.setError(ftErrors.norowincrement);
                        break;
                }
            }
        }
        else
        {
            log.debug("No such list " + lname + " for " +
                          "tag " + m_sTagName);

            app.setError(ftErrors.nonCSList);
        }

        return true;
    }
}
