/*
 * Wraps a database result as an FSet, working in one of two modes. When loading is requested,
 * every row up to the limit is copied into FSet storage in the constructor and the live result is
 * dropped. Otherwise values are read lazily from the live IDBResult cursor. Once m_oIDBResult is
 * null the set counts as grabbed, and navigation and value access defer to FSet. Upload columns
 * hold paths relative to the table's doc base. Their file contents are read on demand and cached
 * per column and row in filehash, which the copy constructor shares with its source until
 * cloneHash gives the copy its own.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.GridHash;
import COM.AldeNo.Util.ftFile;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FResultSet extends FSet {

    private static Log log_db = LogFactory.getLog("com.fatwire.logging.cs.db");

    private static Log log_time = LogFactory.getLog("com.fatwire.logging.cs.time");

    /**
     * When set, grabcols and grabAll lowercase every column name before storing it.
     */
    private final boolean m_bForceLower;

    /**
     * When set, a cached file whose changed() reports true is re-read before its contents are
     * returned.
     */
    private final boolean m_bCheckFiles;

    /**
     * Live cursor. grabAll sets it to null, and the protected constructors start it as null; from
     * then on navigation and value methods use FSet storage instead.
     */
    private IDBResult m_oIDBResult;

    /**
     * Cached file objects keyed by column name and row number. flush sets it to null.
     */
    private GridHash filehash;

    /**
     * When true, the constructor reads all rows, and values loaded from the cursor or files read
     * from disk are stored for reuse.
     */
    private final boolean m_bLoad;

    private final String m_sDocBase;

    /**
     * Upload column names, matched exactly and case-sensitively by isUploadField.
     */
    private final List m_aUploadColumn;

    public IDBResult getRS() {
        return m_oIDBResult;
    }

    /**
     * A limit of zero or less reads every row, as the loop condition in grabAll shows. iCount
     * stays 1 when rs is null, so the GridHash and storage still get a nonzero width.
     */
    public FResultSet(ftAppLogic app, IDBResult rs, boolean bLoad, int limit, ftDBTable oftDBTable) {
        super(limit);
        this.m_bForceLower = app.forceLower();
        this.m_bCheckFiles = app.checkFiles();
        int iCount = 1;
        m_oIDBResult = rs;
        if (rs != null) {
            iCount = rs.GetNumCols();
        }
        filehash = new GridHash(20, iCount);
        m_bLoad = bLoad;
        m_sDocBase = (oftDBTable != null ? oftDBTable.getDocBase() : null);
        // Must run before the upload scan below, because grabAll or grabcols is what fills
        // colnames.
        init(app, true, iCount);

        List oList = new ArrayList(iCount);
        // A column is an upload column if the table marks it as one, or if the table lacks the
        // column and ftUtil.isFieldUpload accepts its name.
        if (oftDBTable != null && numColumns() > 0) {
            for (Iterator iterator = colnames().iterator(); iterator.hasNext();) {
                String sColumn = (String) iterator.next();
                if (oftDBTable.fieldIsUpload(sColumn)) {
                    oList.add(sColumn);
                } else if (!oftDBTable.hasColumn(sColumn) && ftUtil.isFieldUpload(sColumn)) {
                    oList.add(sColumn);
                }
            }

        }
        m_aUploadColumn = (oList.isEmpty() ? Collections.EMPTY_LIST : oList);
    }

    /**
     * With m_bLoad true and no cursor, init calls grabAll, which sets colnames to the empty list.
     * The copy therefore starts with no columns or rows of its own until data is copied in, as
     * copyRow does through copyData.
     */
    protected FResultSet(FResultSet oFResultSet) {
        super(-1);
        m_bForceLower = oFResultSet.m_bForceLower;
        m_bCheckFiles = oFResultSet.m_bCheckFiles;

        filehash = oFResultSet.filehash; // the file cache is shared with the source result set
        m_oIDBResult = null;
        m_bLoad = true;
        init(null, false, oFResultSet.numColumns());
        m_sDocBase = oFResultSet.m_sDocBase;
        m_aUploadColumn = oFResultSet.m_aUploadColumn;
    }

    /**
     * Starts empty in the same way as the copy constructor, but takes the doc base and upload
     * column list from the caller.
     */
    protected FResultSet(ftAppLogic app, int numColumns, String docBase, List uploadColumnNames) {
        super(-1);
        m_bForceLower = app.forceLower();
        m_bCheckFiles = app.checkFiles();
        filehash = new GridHash(20, numColumns);
        m_oIDBResult = null;
        m_bLoad = true;
        init(app, false, numColumns);
        m_sDocBase = docBase;
        m_aUploadColumn = uploadColumnNames;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A set still bound to a live cursor is refused; once grabbed, FSet's clone does the copy.
        if (m_oIDBResult != null) {
            throw new CloneNotSupportedException("Only cached result sets can be cloned");
        }
        return (FResultSet) super.clone();
    }

    /**
     * Builds a RowResultSet for row i, fills it through FSet.copyData, then sets limit and
     * rowcount to 1 so it reads as a one-row set.
     */
    public Object copyRow(int i) throws Exception {
        RowResultSet rs = new RowResultSet(this, i);
        super.copyData(rs);
        rs.limit = 1;
        rs.rowcount = 1;
        return rs;
    }

    /**
     * Either loads everything, or fetches only the sorted column names if none are set yet.
     * Storage is allocated here only when asked for and not already allocated by grabAll.
     */
    private void init(ftAppLogic app, boolean allocHash, int iWidth) {
        if (m_bLoad)
            grabAll(app);
        else if (colnames == null)
            grabcols(true);
        if (allocHash && !allocated()) {
            allocStorage(32, iWidth);
        }
    }

    @Override
    public String getStringValue(String colname) throws Exception {
        String result;
        // In live mode a stored value for the current row wins; otherwise load reads it from the
        // cursor. Nothing is stored unless m_bLoad is set, so lazy reads hit the cursor each time.
        if (m_oIDBResult == null) {
            result = super.getStringValue(colname);
        } else if ((result = (String) getValue(colname, m_oIDBResult.GetCurrentRow())) == null)
            result = (String) load(colname);
        return result;
    }

    @Override
    public byte[] getByteValue(String colname) throws NoSuchFieldException {
        byte[] result;
        if (m_oIDBResult == null) {
            result = super.getByteValue(colname);
        } else if ((result = (byte[]) getValue(colname, m_oIDBResult.GetCurrentRow())) == null)
            result = (byte[]) load(colname);
        return result;
    }

    /**
     * Reads the named column at the cursor's current row. An unknown column returns null. A null
     * BLOB in a nullable column becomes a zero-length array, and a null of any other type becomes
     * "". A null in a non-nullable column stays null. The UNKNOWN type, and any cursor failure,
     * surface as NoSuchFieldException.
     */
    private Object load(String sColumn) throws NoSuchFieldException {
        Object result = null;
        IDBCol oIDBCol;
        if ((oIDBCol = m_oIDBResult.GetColInResultSet(sColumn)) != null) {
            try {
                switch (oIDBCol.GetColType()) {
                case FTVAL.BLOB:
                    if ((result = m_oIDBResult.GetColumnBLOB(oIDBCol)) == null && oIDBCol.ColAllowsNull())
                        result = ftMessage.zerolengthbytearray;
                    break;

                default:
                    if ((result = m_oIDBResult.GetColumnValueString(sColumn)) == null && oIDBCol.ColAllowsNull())
                        result = "";
                    break;

                case FTVAL.UNKNOWN:
                    throw new Exception("Invalid type for column " + sColumn);
                }
                if (result != null && m_bLoad)
                    setValue(sColumn, m_oIDBResult.GetCurrentRow(), result);
            } catch (Exception exception) {
                throw new NoSuchFieldException(sColumn);
            }
        }
        return result;
    }

    @Override
    public final List colnames() {
        return (super.colnames);
    }

    /**
     * Column indexes run from 1 to GetNumCols. Names are appended to any existing list, then
     * optionally sorted with ftUtil.sortStringsByLength.
     */
    private final void grabcols(boolean bSort) {
        if (m_oIDBResult != null) {
            int colcount = m_oIDBResult.GetNumCols();
            if (colnames == null) {
                colnames = new ArrayList(colcount > 0 ? colcount : 1);
            }
            for (int i = 1; i <= colcount; i++) {
                String name = m_oIDBResult.GetColName(i);
                if (m_bForceLower) {
                    name = name.toLowerCase();
                }
                colnames.add(name);
            }
            if (bSort) {
                ftUtil.sortStringsByLength(colnames);
            }
        }
    }

    /**
     * Reads rows from the cursor's current position forward, incrementing rowcount and loading
     * every column. Names are collected only on the first row. A column that fails to load is
     * logged and the row continues. With limit 2 and three rows: the first pass makes rowcount 1,
     * and 1 < 2 lets NextRow advance; the second makes rowcount 2, and 2 < 2 ends the loop with
     * two rows. When time debugging is on and app is given, the elapsed time and a result count
     * are added to app's counters.
     */
    private final void grabAll(ftAppLogic app) {
        GregorianCalendar gcBefore = null;
        GregorianCalendar gcAfter = null;
        long lDiff;
        if (log_time.isDebugEnabled()) {
            gcBefore = new GregorianCalendar();
        }
        if (m_oIDBResult != null) {
            int colcount = m_oIDBResult.GetNumCols();
            colnames = new ArrayList(colcount > 0 ? colcount : 1);
            if (!allocated()) {
                allocStorage(4, colcount);
            }
            // With data but zero columns, no row is read and colnames stays empty.
            if (m_oIDBResult.HasData()) {
                if (colcount > 0) {
                    do {
                        rowcount++;
                        for (int i = 1; i <= colcount; i++) {
                            String name = m_oIDBResult.GetColName(i);
                            if (m_bForceLower) {
                                name = name.toLowerCase();
                            }
                            if (rowcount == 1) {
                                colnames.add(name);
                            }
                            try {
                                load(name);
                            } catch (Exception exception) {
                                log_db.error("Exception loading data for column " + name + ": " + exception);
                            }
                        }
                    } while ((getLimit() <= 0 || rowcount < getLimit()) && m_oIDBResult.NextRow());
                }
            } else {
                // Without data, only the names are fetched; they are sorted just below.
                grabcols(false);
            }
            ftUtil.sortStringsByLength(colnames);
        } else {
            colnames = Collections.EMPTY_LIST;
        }
        // Clearing the cursor switches this set permanently to grabbed mode.
        m_oIDBResult = null;
        if (gcBefore != null && app != null) {
            gcAfter = new GregorianCalendar();
            lDiff = ftUtil.deltaTime(gcBefore, gcAfter);
            app.perfTimeSpentGrabbingResults += lDiff;
            app.perfNumberOfResults++;
        }
    }

    @Override
    public final boolean isgrabbed() {
        return m_oIDBResult == null;
    }

    @Override
    public String getIndirectStringValue(String sColumn) {
        return getIndirectStringValue(sColumn, null);
    }

    /**
     * Returns the text of the file named by the column's value under the doc base. A cached file
     * is used when present; otherwise the file is read and cached when m_bLoad is set. An empty
     * value or a missing file yields a "File not found" message, wrapped as an HTML comment unless
     * database debugging is on. Without a doc base, or on any exception, it logs and returns null.
     */
    @Override
    public String getIndirectStringValue(String sColumn, String sEncoding) {
        String result = null;
        if (m_sDocBase == null) {
            log_db.error("No table in indirect string get " + sColumn);
        } else {
            try {
                int row = getRow();
                ftFile ftfile = (ftFile) filehash.get(sColumn, row);
                if (ftfile != null) {
                    if (m_bCheckFiles && ftfile.changed()) {
                        ftfile.reread();
                    }
                    result = ftfile.getString(sEncoding);
                } else {
                    String url = getStringValue(sColumn);
                    result = "";
                    if (ftUtil.goodString(url)) {
                        // For example, doc base "/data/" and value "a/b.txt" read the file at
                        // osSafeSpec("/data/a/b.txt").
                        url = ftUtil.osSafeSpec(m_sDocBase + url);
                        byte[] abData = ftUtil.readByteFile(url);
                        if (abData != null) {
                            ftfile = new ftFile(url, abData);
                            result = ftfile.getString(sEncoding);
                            if (m_bLoad) {
                                filehash.put(sColumn, row, ftfile);
                            }
                        } else {
                            String t = "File not found " + url;
                            if (!log_db.isDebugEnabled()) {
                                result = ftHTML.comment(t);
                            } else {
                                result = t;
                            }
                        }
                    } else {
                        String t = "File not found @" + sColumn;
                        if (!log_db.isDebugEnabled()) {
                            result = ftHTML.comment(t);
                        } else {
                            result = t;
                        }
                    }
                }
            } catch (Exception exception) {
                log_db.error("Exception in indirect string get " + sColumn + ": " + exception);
            }
        }
        return result;
    }

    @Override
    public final byte[] getFileData(String sColumn) throws IllegalArgumentException {
        byte[] result = null;
        if (m_sDocBase == null) {
            log_db.debug("No table in indirect string get " + sColumn);
        } else {
            try {
                int row = getRow();
                ftFile ftfile = (ftFile) filehash.get(sColumn, row);
                if (ftfile != null) {
                    if (m_bCheckFiles && ftfile.changed()) {
                        ftfile.reread();
                    }
                    result = ftfile.getBytes();
                } else {
                    String url = getStringValue(sColumn);
                    if (ftUtil.goodString(url)) {
                        url = ftUtil.osSafeSpec(m_sDocBase + url);
                        result = ftUtil.readByteFile(url);
                        if (result != null && m_bLoad) {
                            ftfile = new ftFile(url, result);
                            filehash.put(sColumn, row, ftfile);
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
        return result;
    }

    @Override
    public String getFileName(String sColumn) throws IllegalArgumentException, NoSuchFieldException {
        String result = null;
        String sFile;
        try {
            sFile = getStringValue(sColumn);
        } catch (Exception exception) {
            sFile = null;
        }
        if (ftUtil.goodString(sFile)) {
            if (!ftUtil.goodString(m_sDocBase)) {
                throw new IllegalArgumentException(sColumn);
            }
            result = ftUtil.osSafeSpec(m_sDocBase + sFile);
        }
        return result;
    }

    @Override
    public final int getRow() {
        // Like the navigation methods below, this uses the live cursor while one exists and FSet
        // storage otherwise.
        int result;
        if (m_oIDBResult == null)
            result = super.getRow();
        else
            result = m_oIDBResult.GetCurrentRow();
        return result;
    }

    @Override
    public final int getRowCount() {
        int result;
        if (m_oIDBResult == null)
            result = super.getRowCount();
        else
            result = m_oIDBResult.GetRowCount();
        return result;
    }

    @Override
    public final boolean setRow(int iRow) {
        boolean result;
        if (m_oIDBResult == null)
            result = super.setRow(iRow);
        else
            result = m_oIDBResult.MoveTo(iRow);
        return result;
    }

    @Override
    public final boolean isUploadField(String sColumn) {
        return m_aUploadColumn.contains(sColumn);
    }

    /**
     * Gives this set its own copy of the file cache after FSet's cloneHash, so files cached
     * afterwards are not shared with the source. Any exception, including one from a filehash
     * already nulled by flush, is ignored.
     */
    @Override
    public void cloneHash() {
        try {
            super.cloneHash();
            filehash = (GridHash) filehash.clone();
        } catch (Exception exception) {
        }
    }

    @Override
    public final boolean atEnd() {
        // While live, this never reports the end.
        boolean result;
        if (m_oIDBResult == null)
            result = super.atEnd();
        else
            result = false;
        return result;
    }

    @Override
    public final int currentRow() {
        int result;
        if (m_oIDBResult == null)
            result = super.currentRow();
        else
            result = m_oIDBResult.GetCurrentRow();
        return result;
    }

    @Override
    public void flush() {
        // After this, the file lookups fail inside their try blocks and return null.
        filehash = null;
        super.flush();
    }

    @Override
    public final String getIndirectColumnName(int iIndex) {
        String result = null;
        if (iIndex < m_aUploadColumn.size()) {
            result = "@" + m_aUploadColumn.get(iIndex);
        }
        return result;
    }

    @Override
    public final boolean hasData() {
        boolean result;
        if (m_oIDBResult == null)
            result = super.hasData();
        else
            result = m_oIDBResult.HasData();
        return result;
    }

    @Override
    public final int numIndirectColumns() {
        return (m_aUploadColumn.size());
    }

    @Override
    public final int numRows() {
        // Same count as getRowCount in both modes.
        int result;
        if (m_oIDBResult == null)
            result = super.numRows();
        else
            result = m_oIDBResult.GetRowCount();
        return result;
    }
}
