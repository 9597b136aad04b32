/*
 * Holds a grid of values addressed by column name and 1-based row, an ordered list of column names
 * and a cursor over the rows, and exposes them through the IList interface. Values are stored with
 * setValue into a GridHash created by allocStorage or cloneHash(int) and read back with getValue,
 * while the cursor-based getters read at the current row. The cursor moves only through setRow,
 * which accepts rows 1 to rowcount; moveTo and moveToRow build on it, and moveToRow also keeps the
 * at-end flag. Clones and copyData share the grid and column list with their source and set the
 * cursor to -1.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Util.GridHash;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FSet implements java.lang.Cloneable, IList {
	private String m_sName = null;

	/**
	 * Null until allocStorage or cloneHash(int) creates it, and null again after flush.
	 */
	private GridHash m_oDataTable = null;

	private int currow = 1;
	protected int rowcount = 0;
	protected int limit = 0;
	protected List colnames = null; // keeps track of colnames

	// state of the cursor, never true unless cursor is
	// at end of rows
	private boolean m_bAtEnd = false;

	public FSet() {
	}

	public FSet(int iLimit) {
		limit = iLimit;
	}

	protected boolean allocated() {
		return (m_oDataTable != null);
	}

	protected void allocStorage(final int rows, final int cols) {
		m_oDataTable = new GridHash(rows, cols);
	}

	public int getLimit() {
		return limit;
	}

	public List colnames() {
		return colnames;
	}

	public int getRow() {
		return currow;
	}

	public int getRowCount() {
		return rowcount;
	}

	public boolean isgrabbed() {
		return true;
	}

	/**
	 * Returns 0 while colnames is still null, because the NullPointerException is caught.
	 */
	public final int getColCount() {
		try {
			return colnames.size();
		} catch (Exception E) {
		}
		return 0;
	}

	/**
	 * Returns null when the list is null or i is out of range.
	 */
	public String getColName(int i) {
		try {
			return (String) colnames.get(i);
		} catch (Exception E) {
			return null;
		}
	}

	/**
	 * Creates the list on first use; a duplicate name is appended again.
	 */
	protected void appendColumn(String sColumnName) {
		if (colnames == null)
			colnames = new ArrayList();
		colnames.add(sColumnName);
	}

	/**
	 * Replaces any columns added by appendColumn with a copy of v, so later changes to v do not
	 * reach colnames.
	 */
	protected void sortColumnNames(java.util.List v) {
		colnames = new ArrayList(v);
		ftUtil.sortStringsByLength(colnames);
	}

	/**
	 * Rows outside 1..rowcount are rejected and the cursor is left unchanged; with rowcount 0
	 * every row is rejected.
	 */
	public boolean setRow(int r) {
		if (r < 1 || r > rowcount)
			return false;
		currow = r;
		return true;
	}

	public String getStringValue(String colname) throws Exception {
		return getStringValue(colname, getRow());
	}

	/**
	 * Reports failure as false instead of throwing, for example when no table has been allocated.
	 */
	public boolean setValue(String col, int row, Object o) {
		try {
			m_oDataTable.put(col, row, o);
		} catch (Exception E) {
			return false;
		}
		return true;
	}

	public Object getValue(String col, int row) {
		return m_oDataTable.get(col, row);
	}

	/**
	 * fs receives the same table and column list objects, so writes through either set are seen by
	 * both; the name and at-end flag are not passed on.
	 */
	protected void copyData(FSet fs) {
		fs.m_oDataTable = m_oDataTable;
		fs.currow = -1;
		fs.rowcount = rowcount;
		fs.limit = limit;
		fs.colnames = colnames;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the clone shares the table and column list
		// until cloneHash is called on it.
		FSet result = (FSet) super.clone();
		result.currow = -1;
		return result;
	}

	/**
	 * Throws NoSuchFieldException when no value is stored, and ClassCastException when the stored
	 * value is not a String.
	 */
	protected String getStringValue(String colname, int row)
			throws NoSuchFieldException {
		String result = null;
		if ((result = (String) getValue(colname, row)) == null)
			throw new NoSuchFieldException(colname);
		return result;
	}

	protected byte[] getBinaryValue(String colname, int row)
			throws NoSuchFieldException {
		byte[] result = null;
		if ((result = (byte[]) getValue(colname, row)) == null)
			throw new NoSuchFieldException(colname);
		return result;
	}

	public String getIndirectStringValue(String colname) {
		return null;
	}

	public String getIndirectStringValue(String colname, String sEncoding) {
		return null;
	}

	public boolean isUploadField(String sColumn) {
		return false;
	}

	/**
	 * Any exception, including one from a null table, is swallowed and leaves the field unchanged.
	 */
	public void cloneHash() {
		try {
			m_oDataTable = (GridHash) m_oDataTable
					.clone();
		} catch (Exception E) {
		}
	}

	/**
	 * colnames must be set when no table exists yet, because the new table's column count comes
	 * from colnames.size().
	 */
	protected void cloneHash(int sz) {
		if (m_oDataTable != null)
			cloneHash();
		else
			allocStorage(sz, colnames.size());
	}

	// Begin public methods for IList interface.
	@Override
	public boolean atEnd() {
		return m_bAtEnd;
	}

	@Override
	public COM.AldeNo.Interfaces.IList clone(String sName) {
		FSet result = null;
		try {
			// Only the clone gets the new name; a failed clone gives null instead of an exception.
			result = (FSet) clone();
			result.m_sName = sName;
		} catch (Exception Ex) {
			result = null;
		}
		return result;
	}

	@Override
	public int currentRow() {
		return currow;
	}

	@Override
	public void flush() {
		m_oDataTable = null;
	}

	@Override
	public byte[] getByteValue(String sColumn) throws NoSuchFieldException {
		byte[] result = null;
		try {
			result = getBinaryValue(sColumn, getRow());
		} catch (Exception exception) {
			result = null;
		}
		return result;
	}

	@Override
	public final String getColumnName(int i)
			throws ArrayIndexOutOfBoundsException {
		try {
			String result = null;
			// With no column list, EMPTY_LIST.get(0) throws and takes the same path; with columns
			// a and b, i = 2 throws ArrayIndexOutOfBoundsException(2).
			if (colnames != null)
				result = (String) colnames.get(i);
			else
				result = (String) Collections.EMPTY_LIST.get(0);
			return result;
		} catch (IndexOutOfBoundsException exception) {
			// translate back to old exception
			throw new ArrayIndexOutOfBoundsException(i);
		}
	}

	// don't have it
	@Override
	public byte[] getFileData(String sColumn) throws IllegalArgumentException,
			NoSuchFieldException {
		return null;
	}

	// don't have it
	@Override
	public String getFileName(String sColumn) throws IllegalArgumentException,
			NoSuchFieldException {
		return null;
	}

	@Override
	public String getFileString(String sColumn) throws NoSuchFieldException {
		String result = null;
		byte abData[] = null;
		// getFileData here returns null, so the result is null unless it is overridden; bytes are
		// decoded with the platform default charset.
		if ((abData = getFileData(sColumn)) != null)
			result = new String(abData);
		return result;
	}

	// don't have, but because we can't tell if a column
	// is indirect (we can't), then the current row can't
	// have an indirect column; thus always return null
	// because interface doesn't specify null ==> no column
	@Override
	public String getIndirectColumnName(int index) {
		return null;
	}

	@Override
	public final String getName() {
		return m_sName;
	}

	@Override
	public final Object getObject(String sColumn) {
		// Throws NullPointerException after flush, unlike getValue(String), which catches failures
		// and returns null.
		return getValue(sColumn, this.getRow());
	}

	@Override
	public final String getValue(String sColumn) {
		String result = null;
		try {
			result = getStringValue(sColumn, getRow());
		} catch (Exception exception) {
			result = null;
		}
		return result;
	}

	@Override
	public boolean hasData() {
		return (((m_oDataTable != null) && (!m_oDataTable.isEmpty())) ? true
				: false);
	}

	// convenience method
	@Override
	public final boolean moveTo(int i) {
		return setRow(i);
	}

	@Override
	public final boolean moveToRow(int how, int v) {
		boolean result = true;
		switch (how) {
		// Leaves the at-end flag as it was.
		case IList.gotorow: // to position v
			result = setRow(v);
			break;

		case IList.first: // to first
			result = setRow(1);
			// An empty set fails setRow(1), so the cursor is flagged as at end.
			m_bAtEnd = !result;
			break;

		case IList.last: // to last
			result = this.setRow(getRowCount());
			// The flag is set even when rowcount is 0 and setRow fails.
			m_bAtEnd = true;
			break;

		case IList.next: // to next
			// With rowcount 3 and the cursor on row 3, setRow(4) fails, so the cursor stays on 3
			// and atEnd becomes true.
			result = setRow(getRow() + 1);
			m_bAtEnd = !result;
			break;

		case IList.prev: // to previous
			result = setRow(getRow() - 1);
			m_bAtEnd = !result;
			break;

		default: // unknown moveTo position
			result = false;
		}
		return result;
	}

	@Override
	public final int numColumns() {
		return ((colnames != null) ? colnames.size() : 0);
	}

	// no such thing
	@Override
	public int numIndirectColumns() {
		return 0;
	}

	@Override
	public int numRows() {
		return rowcount;
	}

	@Override
	public final void rename(String sName) {
		m_sName = sName;
	}

	// never exists
	@Override
	public final boolean stringInList(String sItem) {
		return false;
	}

}
