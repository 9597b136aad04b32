/*
 * Registers a table for revision tracking. The table name, storage and version count are each
 * expanded by doStandardReplace and then passed to the app's TrackTable.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

// Tracks a table for revisions
class TrackTableTag extends RevisionTrackingTag {

    String m_strNumVersions = null;
    String m_strStorage = null;

    TrackTableTag(Element e)
    {
        super(e);
        // The optional attributes are read only while the base constructor left OK set.
        if (OK)
        {
            m_strNumVersions = getAtt("NUMVERSIONS");
            m_strStorage = getAtt("STORAGE");
        }
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {

        sexecute(app, owner);

        BoolStatus bs = new BoolStatus(true);
        String strTableName = app.doStandardReplace(m_strTableName, bs);
        String strStorage = app.doStandardReplace(m_strStorage, bs);
        String strVersions = app.doStandardReplace(m_strNumVersions, bs);
        // The version count stays 0 when the attribute fails ftUtil.goodString or is not an
        // integer. For example, "5" gives 5, while "ten" leaves 0.
        int nVersions = 0;
        if (ftUtil.goodString(strVersions))
        {
            try
            {
                nVersions = Integer.parseInt(strVersions);
            }
            catch (NumberFormatException e)
            {
            }
        }
        app.TrackTable(strTableName, nVersions, strStorage);

        return true;
    }

}
