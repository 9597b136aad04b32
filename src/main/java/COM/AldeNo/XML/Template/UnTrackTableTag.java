/*
 * Stops revision tracking for one table.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

// Untracks a table for revisions.
class UnTrackTableTag extends RevisionTrackingTag {

    UnTrackTableTag(Element e)
    {
        super(e);
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app, owner);

        BoolStatus bs = new BoolStatus(true);
        // The table name comes from RevisionTrackingTag's m_strTableName and is expanded by
        // doStandardReplace before UnTrackTable is called.
        String strTableName = app.doStandardReplace(m_strTableName, bs);
        app.UnTrackTable(strTableName);

        return true;
    }

}
