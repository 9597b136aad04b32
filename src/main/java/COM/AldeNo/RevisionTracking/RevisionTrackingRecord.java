/*
 * Holds one tracking-table row as seven string fields, plus three bit sets and three optional sort
 * flags. The bit sets say which fields feed a where list, which feed an update list and which
 * columns a select returns. Callers fill the fields, either directly or from an RTResultSet, and
 * set the bits. They then call GetWhereParams, GetUpdateParams, GetSelectString and GetOrderString
 * to build the parts of a query on the columns named by TrackerTable. GetStatus reads only the
 * locker field.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import java.util.BitSet;

/*
 * Structure to represent a record from a Tracking table
 * Each bit represents a column. bit# 1 to 7 follow the order below. For each
 * bit, 1 means this component is included, 0 means not included.
 */
class RevisionTrackingRecord {

    /**
     * Bit indexes 1 to 7 follow the field order below; bit 0 is never read or set here.
     */
    final static int m_sNameBit = 1;

    final static int m_sAssetBit = 2;

    final static int m_sVersionDateBit = 3;

    final static int m_sVersionNumBit = 4;

    final static int m_sLockerBit = 5;

    final static int m_sCreatorBit = 6;

    final static int m_sAnnotationBit = 7;

    /**
     * When set in a bit set, each builder treats all seven fields as chosen, and GetSelectString
     * returns "*" without checking the other bits.
     */
    final static int m_sAllBit = 8;

    String m_strName = null;

    String m_strAsset = null;

    String m_strVersionDate = null;

    String m_strVersionNum = null;

    String m_strLocker = null;

    String m_strCreator = null;

    String m_strAnnotation = null;

    /**
     * Read only by GetWhereParams; each set bit adds that field's value as an equality term.
     */
    BitSet m_QueryBits; // Which values used in query

    BitSet m_SelectBits; // Which values are further selected

    /**
     * Read only by GetUpdateParams, which reads the same field values as GetWhereParams.
     */
    BitSet m_UpdateBits; // used in update, used to note which values are used

    // in where and which in update
    Boolean m_bOrderVersion = null; // retrieve by order for each row;

    // //ascending, descending of Version

    Boolean m_bOrderAsset = null; // retrieve by order for each row;

    // //ascending, descending of Asset

    Boolean m_bOrderDate = null; // //retrieve by order for each row;

    // //ascending, descending of Date

    RevisionTrackingRecord() {
        // The size given is only a starting capacity; bits 1 to 8 fit in it and every bit starts
        // cleared.
        m_QueryBits = new BitSet(m_sAllBit); // Which values used in query
        m_SelectBits = new BitSet(m_sAllBit); // Which values are further
        // selected
        m_UpdateBits = new BitSet(m_sAllBit); // used in update, used to note
        // which values are used in where and
        // which in update
    }

    /**
     * Copies every column of the result set's current row, but leaves all bit sets empty, so
     * callers must still set bits before building query parts.
     */
    RevisionTrackingRecord(RTResultSet rs) {
        this();
        m_strName = rs.GetName();
        m_strAsset = rs.GetAsset();
        m_strVersionDate = rs.GetVersionDate();
        m_strVersionNum = rs.GetVersionNum();
        m_strLocker = rs.GetLocker();
        m_strCreator = rs.GetCreator();
        m_strAnnotation = rs.GetAnnotation();
    }

    /**
     * Example: a locker of "bob" with curuser "BOB" gives UserLocked, with curuser "ann" gives
     * Locked, and an empty locker gives NotLocked.
     */
    RevisionTrackingStatus GetStatus(String curuser) {
        RevisionTrackingStatus status = RevisionTrackingStatus.Unknown;
        // A locker named DefaultReader, in any letter case, counts as no lock at all.
        if ((ftUtil.goodString(m_strLocker))
            && (!"DefaultReader"
                .equalsIgnoreCase(m_strLocker))) {
            if (m_strLocker.equalsIgnoreCase(curuser))
                status = RevisionTrackingStatus.UserLocked;
            else
                status = RevisionTrackingStatus.Locked;
        } else
            status = RevisionTrackingStatus.NotLocked;
        return (status);
    }

    /* return Non null FTValList, updated from record; */
    FTValList GetWhereParams() {
        // A field is added when its own bit or the all bit is set, so empty query bits give an
        // empty list rather than null.
        FTValList whereParams = new FTValList();
        if ((m_QueryBits.get(m_sNameBit)) || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.name(), m_strName);
        if ((m_QueryBits.get(m_sAssetBit)) || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.asset(), m_strAsset);
        if ((m_QueryBits.get(m_sVersionDateBit))
            || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.versiondate(),
                m_strVersionDate);
        if ((m_QueryBits.get(m_sVersionNumBit))
            || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.versionnum(), m_strVersionNum);
        if ((m_QueryBits.get(m_sLockerBit)) || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.lockedby(), m_strLocker);
        if ((m_QueryBits.get(m_sCreatorBit)) || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.createdby(), m_strCreator);
        if ((m_QueryBits.get(m_sAnnotationBit))
            || (m_QueryBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.annotation(), m_strAnnotation);
        return (whereParams);
    }

    /**
     * A field whose bit is set in both m_QueryBits and m_UpdateBits puts the same value in the
     * where list and the update list.
     */
    FTValList GetUpdateParams() {
        FTValList whereParams = new FTValList();
        if ((m_UpdateBits.get(m_sNameBit)) || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.name(), m_strName);
        if ((m_UpdateBits.get(m_sAssetBit)) || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.asset(), m_strAsset);
        if ((m_UpdateBits.get(m_sVersionDateBit))
            || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.versiondate(),
                m_strVersionDate);
        if ((m_UpdateBits.get(m_sVersionNumBit))
            || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.versionnum(), m_strVersionNum);
        if ((m_UpdateBits.get(m_sLockerBit)) || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.lockedby(), m_strLocker);
        if ((m_UpdateBits.get(m_sCreatorBit)) || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.createdby(), m_strCreator);
        if ((m_UpdateBits.get(m_sAnnotationBit))
            || (m_UpdateBits.get(m_sAllBit)))
            whereParams.setValString(TrackerTable.annotation(), m_strAnnotation);
        return (whereParams);
    }

    String GetSelectString() {
        if (m_SelectBits.get(m_sAllBit))
            return "*";
        StringBuffer string = new StringBuffer();
        // Counts appended columns so that every column except the first gets a leading comma; with
        // the name and locker bits set, the result is the name column, a comma, then the lockedby
        // column.
        int first = 0;
        if (m_SelectBits.get(m_sNameBit))
            string.append(((first++ > 0) ? "," : "") + TrackerTable.name());
        if (m_SelectBits.get(m_sAssetBit))
            string.append(((first++ > 0) ? "," : "") + TrackerTable.asset());
        if (m_SelectBits.get(m_sVersionDateBit))
            string.append(((first++ > 0) ? "," : "")
                + TrackerTable.versiondate());
        if (m_SelectBits.get(m_sVersionNumBit))
            string.append(((first++ > 0) ? "," : "")
                + TrackerTable.versionnum());
        if (m_SelectBits.get(m_sLockerBit))
            string
                .append(((first++ > 0) ? "," : "") + TrackerTable.lockedby());
        if (m_SelectBits.get(m_sCreatorBit))
            string
                .append(((first++ > 0) ? "," : "") + TrackerTable.createdby());
        if (m_SelectBits.get(m_sAnnotationBit))
            string.append(((first++ > 0) ? "," : "")
                + TrackerTable.annotation());
        return (string.toString());
    }

    /**
     * Terms always come in the order asset, versionnum, versiondate, whatever order the Order
     * methods were called in. Example: OrderVersion(false) then OrderAsset(true) gives "asset
     * ASC,versionnum DESC" in terms of those column names, and no flags give an empty string.
     */
    String GetOrderString() {
        StringBuffer orderBuffer = new StringBuffer();
        if (m_bOrderAsset != null) {
            orderBuffer.append(TrackerTable.asset()
                + ((m_bOrderAsset.booleanValue()) ? " ASC" : " DESC"));
        }
        if (m_bOrderVersion != null) {
            orderBuffer.append(((orderBuffer.length() > 0) ? "," : "")
                + TrackerTable.versionnum()
                + ((m_bOrderVersion.booleanValue()) ? " ASC" : " DESC"));
        }
        if (m_bOrderDate != null) {
            orderBuffer.append(((orderBuffer.length() > 0) ? "," : "")
                + TrackerTable.versiondate()
                + ((m_bOrderDate.booleanValue()) ? " ASC" : " DESC"));
        }
        return orderBuffer.toString();
    }

    /**
     * Each Order call replaces any earlier direction for that column, and the matching Unorder
     * call drops the column from GetOrderString.
     */
    void OrderAsset(boolean bAscending) {
        m_bOrderAsset = new Boolean(bAscending);
    }

    void UnorderAsset() {
        m_bOrderAsset = null;
    }

    void OrderVersion(boolean bAscending) {
        m_bOrderVersion = new Boolean(bAscending);
    }

    void UnorderVersion() {
        m_bOrderVersion = null;
    }

    void OrderDate(boolean bAscending) {
        m_bOrderDate = new Boolean(bAscending);
    }

    void UnorderDate() {
        m_bOrderDate = null;
    }
}
