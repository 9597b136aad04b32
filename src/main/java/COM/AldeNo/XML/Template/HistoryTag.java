/*
 * Template tag that reads LIST and the optional ASSET, VERSION, LOCKER, CREATOR and ANNOTATION
 * attributes when built. At run time it resolves them through the content server's standard
 * replacement and calls History with the table name held by the revision-tracking superclass.
 * Attribute reading is skipped when the superclass constructor left OK false. Only filters whose
 * resolved text passes ftUtil.goodString become query parameters, so an attribute that fails that
 * check adds nothing to the query.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

/**
 * The subclassed History tag class.
 */
class HistoryTag extends RevisionTrackingTag
{
    /** Types: HISTORIES: retrieves rows from history table for asset HISTORIES */
    
    String m_strAsset = null;// Optional:
    
    String m_strVersion = null;// Optional:
    
    String m_strLocker = null;// Optional:
    
    String m_strCreator = null;// Optional:
    
    String m_strAnnotation = null;// Optional:
    
    String m_strListName = null;// required
    
    /** The constructor */
    HistoryTag(com.ms.xml.om.Element e)
    {
        super(e);

        // Attributes are read only if the superclass construction succeeded; otherwise every field
        // here stays null.
        if (OK)
        {
            m_strListName = getAtt("LIST");
            // LIST is the only attribute passed to eError, so only its absence is reported at
            // construction; the others may be missing.
            eError(m_strListName, "List name is invalid/missing: ");

            m_strAsset = getAtt("ASSET");
            m_strVersion = getAtt("VERSION");
            m_strLocker = getAtt("LOCKER");
            m_strCreator = getAtt("CREATOR");
            m_strAnnotation = getAtt("ANNOTATION");
        }
    } // Constructor

    /** Execution routine   */
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        // perform our query & push on stack

        sexecute(app, owner);
        // One BoolStatus is shared by every replacement call below.
        BoolStatus bs = new BoolStatus(true);

        // m_strTableName comes from RevisionTrackingTag and is not set in this class.
        String strTableName = app.doStandardReplace(m_strTableName, bs);
        String strListName = app.doStandardReplace(m_strListName, bs);

        // Parameter keys are the lowercase attribute names, and each is added only when its
        // resolved text passes ftUtil.goodString.
        FTValList queryParams = new FTValList();
        String strParam = app.doStandardReplace(m_strAsset, bs);
        if (ftUtil.goodString(strParam))
            queryParams.setValString("asset", strParam);

        strParam = app.doStandardReplace(m_strVersion, bs);
        if (ftUtil.goodString(strParam))
            queryParams.setValString("version", strParam);

        strParam = app.doStandardReplace(m_strLocker, bs);
        if (ftUtil.goodString(strParam))
            queryParams.setValString("locker", strParam);

        strParam = app.doStandardReplace(m_strCreator, bs);
        if (ftUtil.goodString(strParam))
            queryParams.setValString("creator", strParam);

        strParam = app.doStandardReplace(m_strAnnotation, bs);
        if (ftUtil.goodString(strParam))
            queryParams.setValString("annotation", strParam);

        // Once History returns, execute returns true, so the result never signals a failed query.
        app.History(strTableName, strListName, queryParams);
        return true;
    } // execute()

} // HistoryTag
