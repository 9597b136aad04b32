/*
 * Releases a record lock identified by table name and asset. Both are expanded by
 * doStandardReplace before UnlockRecord is called.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

// Release the record lock.
class UnlockRecordTag extends RevisionTrackingTag {

    String m_strAsset = null;

    UnlockRecordTag(Element e)
    {
        super(e);
        // ASSET is required: eError reports "No asset specified." when it is absent, but the
        // attribute is checked only while the base constructor left OK set.
        if (OK)
        {
            m_strAsset = getAtt("ASSET");
            eError(m_strAsset, "No asset specified.");
        }
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        sexecute(app, owner);

        BoolStatus bs = new BoolStatus(true);
        String strTableName = app.doStandardReplace(m_strTableName, bs);
        String strAsset = app.doStandardReplace(m_strAsset, bs);
        app.UnlockRecord(strTableName, strAsset);

        return true;
    }

}
