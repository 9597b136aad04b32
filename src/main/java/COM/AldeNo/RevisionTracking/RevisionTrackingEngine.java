/*
 * Base for revision-tracking engines, joining the query, tracker and administrator interfaces on
 * top of a catalog engine. Each of the three static factories returns a new CSAssetEngine for the
 * given table, so every caller gets its own instance. The constructor records the table name,
 * pairs it with a tracker table and opens an uncached handle on the tracked table, then stores the
 * current user.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;

/**
 * the revision-tracking base-class, provides implementation common to all trackees.
 */
public abstract class RevisionTrackingEngine extends CatalogEngine
        implements IRevisionQuery, IRevisionTracker, IRevisionAdministrator
{
    public static IRevisionQuery GetQuery(String tableName, ftAppLogic app, AccessEngine accEngine, String curUser)
    {
        return new CSAssetEngine(tableName, app, accEngine, curUser);
    }

    public static IRevisionTracker GetTracker(String tableName, ftAppLogic app, AccessEngine accEngine, String curUser)
    {
        return new CSAssetEngine(tableName, app, accEngine, curUser);
    }

    public static IRevisionAdministrator GetAdministrator(String tableName, ftAppLogic app, AccessEngine accEngine,
            String curUser)
    {
        return new CSAssetEngine(tableName, app, accEngine, curUser);
    }

    public static RevisionTrackingInfo GetRevisionTrackingInfo(ftAppLogic app)
    {
        return new RevisionTrackingInfo(app);
    }

    /**
     * Table holding the revision rows for the tracked table.
     */
    TrackerTable m_TrackerTable;
    /**
     * Uncached handle on the tracked table itself.
     */
    ftDBTable m_Trackee;
    String m_strCurUser;

    protected RevisionTrackingEngine(String tableName, ftAppLogic app, AccessEngine accEngine, String curUser)
    {
        super(app, accEngine);
        m_TrackerTable = null;
        m_Trackee = null;
        m_strCurUser = null;
        tblname = tableName;
        // The tracker table name is the tracked name plus "_t", for example "Page" becomes
        // "Page_t".
        m_TrackerTable = new TrackerTable(app, tblname + "_t");
        m_Trackee = uncachedNewTable(tblname);
        m_Trackee.verified();
        m_strCurUser = curUser;
    }
}
