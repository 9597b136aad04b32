/*
 * Builds the revision-tracking error objects. Each one carries an integer result code, and the
 * codes are grouped in blocks by operation, such as track, restore, lock, commit, rollback,
 * history and table tracking. Callers get instances only from three shared constants or from
 * static factory methods. Each factory pairs its private code with its parameters, passed as one
 * String or a String array. The private constructors hand the code and arguments, together with
 * revisiontrackingerr, to ftErrorsException. Two factories first flatten a Map into a single
 * argument string.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Util.ftErrorsException;

import java.util.Iterator;
import java.util.Map;

/**
 * Codes sit in private int fields, so only the factories in this class can pair a code with its
 * arguments. Every code value here is distinct, running from 1 to 167, and some numbers between
 * groups are unused.
 */
public class RevisionTrackingError extends ftErrorsException {
    /**
     * Codes 10 and 11 take no arguments and are used only by the shared constants below, not by
     * factories.
     */
    private static final int m_nSYSTEM_NOTINIT = 10;
    private static final int m_nSYSTEM_NOUSER = 11;

    /**
     * The lock, unlock, delete-revision and set-versions codes are declared up here while their
     * factories appear further down. Placement does not matter, because method bodies may refer to
     * static fields declared anywhere in the class.
     */
    private static final int m_nLOCK_USER = 50;
    private static final int m_nLOCK_UPDATE = 51;
    
    private static final int m_nUNLOCK_UPDATE = 60;
    
    private static final int m_nDELETEREVISION_USER = 140;

    private static final int m_nSETVERSIONS_USER = 150;
    private static final int m_nSETVERSIONS_NOTTRACKED = 151;
    private static final int m_nSETVERSIONS_UPDATE = 152;

    /**
     * The generic failure uses code 1 with no arguments. Like the two SYSTEM_ constants, it is a
     * single instance created when the class loads and returned to every caller. The factories
     * differ: each call builds a new object.
     */
    public static final RevisionTrackingError EXCEPTION =
	new RevisionTrackingError(1);

    public static final RevisionTrackingError SYSTEM_NOTINIT =
	new RevisionTrackingError(m_nSYSTEM_NOTINIT);
    public static final RevisionTrackingError SYSTEM_NOUSER =
	new RevisionTrackingError(m_nSYSTEM_NOUSER);

    /**
     * Track codes run from 20 to 26. Each factory below passes its parameters to the constructor
     * in the order they are declared.
     */
    private static final int m_nTRACK_GRABSOURCE = 20;
    private static final int m_nTRACK_INVALIDVERSIONNUM = 21;
    private static final int m_nTRACK_NOASSET = 22;
    private static final int m_nTRACK_FETCHDATA = 23;
    private static final int m_nTRACK_NOFILE = 24;
    private static final int m_nTRACK_UNKNOWNCOLUMN = 25;
    private static final int m_nTRACK_INSERT = 26;
    /**
     * A lone table name goes through the one-String constructor rather than a one-element array.
     */
    public static final RevisionTrackingError TRACK_GRABSOURCE(String strTableName) {
        return new RevisionTrackingError(m_nTRACK_GRABSOURCE, strTableName);
    }
    public static final RevisionTrackingError TRACK_INVALIDVERSIONNUM(String strName, String strTableName, String strVersionNum) {
        return new RevisionTrackingError(m_nTRACK_INVALIDVERSIONNUM, new String[] { strName, strTableName, strVersionNum });
    }
    public static final RevisionTrackingError TRACK_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nTRACK_NOASSET, new String[] { strAsset, strTableName });
    }
    public static final RevisionTrackingError TRACK_FETCHDATA(String strAsset, String columnName, String strTableName) {
        return new RevisionTrackingError(m_nTRACK_FETCHDATA, new String[] { strAsset, columnName, strTableName });
    }
    public static final RevisionTrackingError TRACK_NOFILE(String strAsset, String fileName, String colName, String strTableName) {
        return new RevisionTrackingError(m_nTRACK_NOFILE, new String[] { strAsset, fileName, colName, strTableName });
    }
    public static final RevisionTrackingError TRACK_UNKNOWNCOLUMN(String columnName, String strTableName) {
        return new RevisionTrackingError(m_nTRACK_UNKNOWNCOLUMN, new String[] { columnName, strTableName });
    }
    /**
     * Writes each map entry as key=value followed by a comma, then appends the table name. For
     * example, {id=7, name=doc} with table assets yields id=7,name=doc,assets, with pairs in the
     * map iterator's order. An empty map yields just the table name. A key that is not a String
     * fails the cast with ClassCastException. A null value throws NullPointerException from
     * toString() before any error is built.
     */
    public static final RevisionTrackingError TRACK_INSERT(Map oMap, String strTableName) {
        StringBuffer buf = new StringBuffer();
        Iterator     itr = oMap.entrySet().iterator();
        while ( itr.hasNext() ) {
            Map.Entry oEntry = (Map.Entry)(itr.next());
            String    key = (String)(oEntry.getKey());
            String    value = oEntry.getValue().toString();

            // The comma after the last pair is what separates it from the table name appended
            // below.
            buf.append(key);  buf.append('=');  buf.append(value);  buf.append(',');
        }
        buf.append(strTableName);
        return new RevisionTrackingError(m_nTRACK_INSERT, buf.toString());
    }

    /**
     * Restore codes run from 30 to 36. They follow the track group but add a column-type code, and
     * use a replace code where track has insert.
     */
    private static final int m_nRESTORE_GRABSOURCE = 30;
    private static final int m_nRESTORE_NOASSET = 31;
    private static final int m_nRESTORE_FETCHDATA = 32;
    private static final int m_nRESTORE_NOFILE = 33;
    private static final int m_nRESTORE_UNKNOWNCOLUMN = 34;
    private static final int m_nRESTORE_COLUMNTYPE = 35;
    private static final int m_nRESTORE_REPLACE = 36;
    public static final RevisionTrackingError RESTORE_GRABSOURCE(String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_GRABSOURCE, strTableName);
    }
    /**
     * Unlike TRACK_NOASSET, this keeps the where and order clauses of the lookup. That gives four
     * array slots: asset, where, order, table.
     */
    public static final RevisionTrackingError RESTORE_NOASSET(String strAsset, String whereClause, String orderClause, String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_NOASSET, new String[] { strAsset, whereClause, orderClause, strTableName });
    }
    public static final RevisionTrackingError RESTORE_FETCHDATA(String strName, String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_FETCHDATA, new String[] { strName, columnName, strTableName });
    }
    public static final RevisionTrackingError RESTORE_NOFILE(String strAsset, String fileName, String colName, String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_NOFILE, new String[] { strAsset, fileName, colName, strTableName });
    }
    public static final RevisionTrackingError RESTORE_UNKNOWNCOLUMN(String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_UNKNOWNCOLUMN, new String[] { columnName, strTableName });
    }
    public static final RevisionTrackingError RESTORE_COLUMNTYPE(String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRESTORE_COLUMNTYPE, new String[] { columnName, strTableName });
    }
    /**
     * Builds its argument exactly as TRACK_INSERT does, so the same key-cast, null-value and
     * ordering rules apply. Only the code, 36, differs.
     */
    public static final RevisionTrackingError RESTORE_REPLACE(Map oMap, String strTableName) {
        StringBuffer buf = new StringBuffer();
        Iterator     itr = oMap.entrySet().iterator();
        while ( itr.hasNext() ) {
            Map.Entry oEntry = (Map.Entry)(itr.next());
            String    key = (String)(oEntry.getKey());
            String    value = oEntry.getValue().toString();

            buf.append(key);  buf.append('=');  buf.append(value);  buf.append(',');
        }
        buf.append(strTableName);
        return new RevisionTrackingError(m_nRESTORE_REPLACE, buf.toString());
    }

    /**
     * Delete codes are 40 and 41. DELETE_DELETE carries a where clause in its first slot instead
     * of an asset name.
     */
    private static final int m_nDELETE_NOREVISION = 40;
    private static final int m_nDELETE_DELETE = 41;
    public static final RevisionTrackingError DELETE_NOREVISION(String strName, String strTableName) {
        return new RevisionTrackingError(m_nDELETE_NOREVISION, new String[] { strName, strTableName });
    }
    public static final RevisionTrackingError DELETE_DELETE(String strWhere, String strTableName) {
        return new RevisionTrackingError(m_nDELETE_DELETE, new String[] { strWhere, strTableName });
    }

    /**
     * status must not be null, because its toString() supplies the second argument. The same holds
     * for every factory here that takes a RevisionTrackingStatus.
     */
    public static final RevisionTrackingError LOCK_USER(String strAsset, RevisionTrackingStatus status) {
        return new RevisionTrackingError(m_nLOCK_USER, new String[] { strAsset, status.toString() });
    }

    /**
     * Code 51 records the name, the table and the locker. UNLOCK_UPDATE below takes the same three
     * values under code 60.
     */
    public static final RevisionTrackingError LOCK_UPDATE(String strName, String strTableName, String strLocker) {
        return new RevisionTrackingError(m_nLOCK_UPDATE, new String[] { strName, strTableName, strLocker });
    }

    public static final RevisionTrackingError UNLOCK_UPDATE(String strName, String strTableName, String strLocker) {
        return new RevisionTrackingError(m_nUNLOCK_UPDATE, new String[] { strName, strTableName, strLocker });
    }

    /**
     * Commit codes run from 70 to 72. COMMIT_CHECKVERSIONS carries only the table name.
     */
    private static final int m_nCOMMIT_USER = 70;
    private static final int m_nCOMMIT_NOASSET = 71;
    private static final int m_nCOMMIT_CHECKVERSIONS = 72;
    public static final RevisionTrackingError COMMIT_USER(String strAsset, RevisionTrackingStatus status) {
        return new RevisionTrackingError(m_nCOMMIT_USER, new String[] { strAsset, status.toString() });
    }
    public static final RevisionTrackingError COMMIT_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nCOMMIT_NOASSET, new String[] { strAsset, strTableName });
    }
    public static final RevisionTrackingError COMMIT_CHECKVERSIONS(String strTableName) {
        return new RevisionTrackingError(m_nCOMMIT_CHECKVERSIONS, strTableName);
    }
    /**
     * The release factories use codes 80 and 81, which are declared just after them.
     */
    public static final RevisionTrackingError RELEASE_USER(String strAsset, RevisionTrackingStatus status) {
        return new RevisionTrackingError(m_nRELEASE_USER, new String[] { strAsset, status.toString() });
    }
    public static final RevisionTrackingError RELEASE_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nRELEASE_NOASSET, new String[] { strAsset, strTableName });
    }

    private static final int m_nRELEASE_USER = 80;
    private static final int m_nRELEASE_NOASSET = 81;

    /**
     * The rollback factories refer to codes 90 to 94, declared below them. The factory for code
     * 94, ROLLBACK_NONECOMPLETE, sits near the end of the class.
     */
    public static final RevisionTrackingError ROLLBACK_GRABSOURCE(String strTableName) {
        return new RevisionTrackingError(m_nROLLBACK_GRABSOURCE, strTableName);
    }

    public static final RevisionTrackingError ROLLBACK_USER(String strAsset, RevisionTrackingStatus status) {
        return new RevisionTrackingError(m_nROLLBACK_USER, new String[] { strAsset, status.toString() });
    }

    public static final RevisionTrackingError ROLLBACK_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nROLLBACK_NOASSET, new String[] { strAsset, strTableName });
    }
    
    /**
     * The second slot holds a version date string, not a table name. RETRIEVEREVISION_NOREVISION
     * follows the same shape.
     */
    public static final RevisionTrackingError ROLLBACK_NOREVISION(String strAsset, String strVersionDate) {
        return new RevisionTrackingError(m_nROLLBACK_NOREVISION, new String[] { strAsset, strVersionDate });
    }

    private static final int m_nROLLBACK_GRABSOURCE = 90;
    private static final int m_nROLLBACK_USER = 91;
    private static final int m_nROLLBACK_NOASSET = 92;
    private static final int m_nROLLBACK_NOREVISION = 93;
    private static final int m_nROLLBACK_NONECOMPLETE = 94;

    /**
     * Each history code, 100 to 102, carries only the table name.
     */
    private static final int m_nHISTORY_NOTTRACKED = 100;
    private static final int m_nHISTORY_USER = 101;
    private static final int m_nHISTORY_USER_AUDIT = 102;
    public static final RevisionTrackingError HISTORY_NOTTRACKED(String strTableName) {
        return new RevisionTrackingError(m_nHISTORY_NOTTRACKED, strTableName);
    }
    public static final RevisionTrackingError HISTORY_USER(String strTableName) {
        return new RevisionTrackingError(m_nHISTORY_USER, strTableName);
    }
    public static final RevisionTrackingError HISTORY_USER_AUDIT(String strTableName) {
        return new RevisionTrackingError(m_nHISTORY_USER_AUDIT, strTableName);
    }

    /**
     * Table-tracking codes 110 to 113, and the untracking codes 120 to 123 below, all carry just
     * the table name.
     */
    private static final int m_nTRACKTABLE_ALREADYTRACKED = 110;
    private static final int m_nTRACKTABLE_GRABSOURCE = 111;
    private static final int m_nTRACKTABLE_CREATETRACKER = 112;
    private static final int m_nTRACKTABLE_USER = 113;
    public static final RevisionTrackingError TRACKTABLE_ALREADYTRACKED(String strTableName) {
        return new RevisionTrackingError(m_nTRACKTABLE_ALREADYTRACKED, strTableName);
    }
    public static final RevisionTrackingError TRACKTABLE_GRABSOURCE(String strTableName) {
        return new RevisionTrackingError(m_nTRACKTABLE_GRABSOURCE, strTableName);
    }
    public static final RevisionTrackingError TRACKTABLE_CREATETRACKER(String strTableName) {
        return new RevisionTrackingError(m_nTRACKTABLE_CREATETRACKER, strTableName);
    }
    public static final RevisionTrackingError TRACKTABLE_USER(String strTableName) {
        return new RevisionTrackingError(m_nTRACKTABLE_USER, strTableName);
    }

    private static final int m_nUNTRACKTABLE_NOTTRACKED = 120;
    private static final int m_nUNTRACKTABLE_GRABTRACKER = 121;
    private static final int m_nUNTRACKTABLE_DELETETRACKER = 122;
    private static final int m_nUNTRACKTABLE_USER = 123;
    public static final RevisionTrackingError UNTRACKTABLE_NOTTRACKED(String strTableName) {
        return new RevisionTrackingError(m_nUNTRACKTABLE_NOTTRACKED, strTableName);
    }
    public static final RevisionTrackingError UNTRACKTABLE_GRABTRACKER(String strTableName) {
        return new RevisionTrackingError(m_nUNTRACKTABLE_GRABTRACKER, strTableName);
    }
    public static final RevisionTrackingError UNTRACKTABLE_DELETETRACKER(String strTableName) {
        return new RevisionTrackingError(m_nUNTRACKTABLE_DELETETRACKER, strTableName);
    }
    public static final RevisionTrackingError UNTRACKTABLE_USER(String strTableName) {
        return new RevisionTrackingError(m_nUNTRACKTABLE_USER, strTableName);
    }

    /**
     * Record-unlock codes are 130 and 131. Only the NOASSET variant adds the asset name.
     */
    private static final int m_nUNLOCKRECORD_USER = 130;
    private static final int m_nUNLOCKRECORD_NOASSET = 131;
    public static final RevisionTrackingError UNLOCKRECORD_USER(String strTableName) {
        return new RevisionTrackingError(m_nUNLOCKRECORD_USER, strTableName);
    }
    public static final RevisionTrackingError UNLOCKRECORD_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nUNLOCKRECORD_NOASSET, new String[] { strAsset, strTableName });
    }

    /**
     * Uses code 140, declared near the top of the class.
     */
    public static final RevisionTrackingError DELETEREVISION_USER(String strTableName) {
        return new RevisionTrackingError(m_nDELETEREVISION_USER, strTableName);
    }

    public static final RevisionTrackingError SETVERSIONS_USER(String strTableName) {
        return new RevisionTrackingError(m_nSETVERSIONS_USER, strTableName);
    }
    public static final RevisionTrackingError SETVERSIONS_NOTTRACKED(String strTableName) {
        return new RevisionTrackingError(m_nSETVERSIONS_NOTTRACKED, strTableName);
    }
    /**
     * Code 152 carries the tracked table, its info table and the new versions value as text, in
     * that order.
     */
    public static final RevisionTrackingError SETVERSIONS_UPDATE(String strTrackedTableName, String strInfoTableName, String strNewVersions) {
        return new RevisionTrackingError(m_nSETVERSIONS_UPDATE, new String[] { strTrackedTableName, strInfoTableName, strNewVersions });
    }

    /**
     * Retrieve-revision codes run from 160 to 167. GRABSOURCE, FETCHDATA, NOFILE, UNKNOWNCOLUMN
     * and COLUMNTYPE take the same parameters as their restore counterparts but have their own
     * codes.
     */
    private static final int m_nRETRIEVEREVISION_USER = 160;
    private static final int m_nRETRIEVEREVISION_NOASSET = 161;
    private static final int m_nRETRIEVEREVISION_NOREVISION = 162;
    private static final int m_nRETRIEVEREVISION_GRABSOURCE = 163;
    private static final int m_nRETRIEVEREVISION_FETCHDATA = 164;
    private static final int m_nRETRIEVEREVISION_NOFILE = 165;
    private static final int m_nRETRIEVEREVISION_UNKNOWNCOLUMN = 166;
    private static final int m_nRETRIEVEREVISION_COLUMNTYPE = 167;
    public static final RevisionTrackingError RETRIEVEREVISION_GRABSOURCE(String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_GRABSOURCE, strTableName);
    }
    public static final RevisionTrackingError RETRIEVEREVISION_FETCHDATA(String strName, String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_FETCHDATA, new String[] { strName, columnName, strTableName });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_NOFILE(String strAsset, String fileName, String colName, String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_NOFILE, new String[] { strAsset, fileName, colName, strTableName });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_UNKNOWNCOLUMN(String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_UNKNOWNCOLUMN, new String[] { columnName, strTableName });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_COLUMNTYPE(String columnName, String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_COLUMNTYPE, new String[] { columnName, strTableName });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_USER(String strAsset, RevisionTrackingStatus status) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_USER, new String[] { strAsset, status.toString() });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_NOASSET(String strAsset, String strTableName) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_NOASSET, new String[] { strAsset, strTableName });
    }
    public static final RevisionTrackingError RETRIEVEREVISION_NOREVISION(String strAsset, String strVersionDate) {
        return new RevisionTrackingError(m_nRETRIEVEREVISION_NOREVISION, new String[] { strAsset, strVersionDate });
    }

    /**
     * Code 94 takes a free-form message as its only argument, passed through the one-String
     * constructor.
     */
    public static final RevisionTrackingError ROLLBACK_NONECOMPLETE(String message) {
        return new RevisionTrackingError(m_nROLLBACK_NONECOMPLETE, message);
    }

 // private constructors; instances come from the constants and factory methods above
    private RevisionTrackingError(String exceptionText) {
        // Passes the text straight to ftErrorsException, with no result code and no
        // revisiontrackingerr.
        super(exceptionText);
    }
    private RevisionTrackingError(int resultCode) {
        // This code-only form serves the three shared constants. Every constructor that takes a
        // code passes revisiontrackingerr first.
        super(revisiontrackingerr, resultCode);
    }
    private RevisionTrackingError(int resultCode, String arg) {
        // The factories use this form when they have exactly one value, usually the table name.
        super(revisiontrackingerr, resultCode, arg);
    }
    private RevisionTrackingError(int resultCode, String[] args) {
        // The superclass gets the values in the order each factory lists them. Reordering a
        // factory's array therefore changes which value sits in which slot.
        super(revisiontrackingerr, resultCode, args);
    }
}
