/*
 * Template tag that renames a list held by the content server. The source name comes from the FROM
 * attribute and the new name from the inherited list name; both are resolved before use.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;

import com.ms.xml.om.Element;

class renamelist extends List
{
    String from;

    renamelist(Element e)
    {
        super(e);

        name = "RenameList " + listname;

        from = getAtt("FROM");
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);

        BoolStatus bs = new BoolStatus(true);

        String lname              = app.doStandardReplace(from,bs);
        String newlist            = app.doStandardReplace(listname,bs);

        // The source list must exist before a rename is tried. Both failures write a message and
        // set listRenameError, and the tag still returns true. The unknown case reports the
        // unresolved attribute, while a failed rename reports the resolved name.
        if (app.getList(lname) == null)
        {
            String s = "Unknown (" + from + ")";
            // With debug logging off, the message is wrapped as an HTML comment, so it stays out
            // of the visible page.
            if (!log.isDebugEnabled()) s = ftHTML.comment(s);

            writeStream(owner,s);

            app.setError(ftErrors.listRenameError);
        }
        else
        {
            if (!app.renameQuery(lname,newlist))
            {
                String s = "Rename failed:(" + lname + ")";

                if (!log.isDebugEnabled()) s = ftHTML.comment(s);

                writeStream(owner,s);

                app.setError(ftErrors.listRenameError);
            }
        }
        return true;
    }
}
