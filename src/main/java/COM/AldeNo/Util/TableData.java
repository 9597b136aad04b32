/*
 * Holds a table of string cells stored column by column, with a separate list of column
 * definitions (name, SQL schema, type code), and writes it out as XML or as HTML that wraps each
 * cell in per-table marker tags. loadFromList fills it from a row cursor and a database table
 * description. When the load is table-backed, it keeps only the columns that have SQL. addCell,
 * addHeader and the row helpers grow or edit the table afterwards. Row count comes from the first
 * column's length and column count from the header list, so cells and headers must stay in step
 * for exports and row copies to line up. Both exports share the type-label logic and walk either
 * all rows or a caller-given list of row indices.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Tree.TreeTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableData
{
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");
	/**
	 * One Vector per column, each holding that column's cell strings indexed by row; entries may
	 * be null where addCell padded past columns that were never filled.
	 */
	private final Vector m_vColumns;
	/**
	 * TDColumnDef entries indexed by column; the size of this list, not of m_vColumns, is what
	 * getColumnCount reports.
	 */
	private final List m_vHeaders;
	private String m_sTableName;
	/**
	 * Stays null until setTableType accepts a value; the HTML export then writes fgn as the table
	 * type.
	 */
	private String m_sType = null;
	private String m_sDatabaseType;
	/**
	 * Only the HTML export writes this flag, as a track marker comment.
	 */
	private boolean m_bTracked = false;
	/**
	 * Set true by addHeader as soon as one header differs from its lower-case form; nothing shown
	 * here sets it back to false.
	 */
	public boolean m_bMixedCaseColumnNames;
	/**
	 * Column type codes kept in TDColumnDef; setType accepts only 0 to 3, so COLTYPEUNKNOWN is
	 * reached through addHeader or as getType's default.
	 */
	public static final int COLTYPENUMBER = 0;
	public static final int COLTYPETEXT = 1;
	public static final int COLTYPEDATE = 2;
	public static final int COLTYPEBINARY = 3;
	public static final int COLTYPEUNKNOWN = 4;
	public static final int BASETMLVERSION = 3;
	/**
	 * Written into the HTML ver marker comment as the format level.
	 */
	public static final int HTMLTABLEVERSION = BASETMLVERSION;

	// define specific version levels
	protected static final String sVersion = "version";
	/**
	 * Written as the version attribute of the XML table element.
	 */
	protected static final int iVersion = 1;

	// define elements and attributes of XML
	protected static final String sDatabase = "dbt";
	/**
	 * Attribute names: sDatabase carries the database type on the XML table element, and these two
	 * carry each column's name and schema on its schema element.
	 */
	protected static final String sCName = "COLNAME".toLowerCase();
	protected static final String sCType = "COLTYPE".toLowerCase();

	public TableData()
	{
		m_vColumns = new Vector();
		m_vHeaders = new ArrayList();
		m_sTableName = "";
		m_bMixedCaseColumnNames = false;
		m_sDatabaseType = "";
	}

	/**
	 * Copies the outer containers only: both tables then hold the same column Vectors and
	 * TDColumnDef objects, so setCell, setHeader, setSchema or setType on either shows in both,
	 * while emptyTable or adding a brand-new column affects only one.
	 */
	public TableData(TableData src)
	{
		m_vHeaders = new ArrayList(src.m_vHeaders);
		setTableName(src.getTableName());
		m_bMixedCaseColumnNames = src.m_bMixedCaseColumnNames;
		m_sDatabaseType = src.m_sDatabaseType;
		m_vColumns = new Vector(src.m_vColumns);
		m_bTracked = src.m_bTracked;
		m_sType = src.m_sType;
	}

	// remove all the data from the table
	public void emptyTable()
	{
		// Drops every cell but keeps the headers, so getColumnCount is unchanged while getRowCount
		// becomes 0.
		m_vColumns.clear();
	}

	/**
	 * Returns the first row whose cell in column equals key, or -1; missing cells read as empty
	 * strings, and a null key never matches.
	 */
	public int findRow(String key, int column)
	{
		for (int j = 0; j < getRowCount(); j++)
		{
			if (getCell(j, column).equals(key)) return j;
		}
		return -1;
	}

	// add a row to a table (rows are automatically added)
	public boolean addRow(TableData td, int row)
	{
		// Appends td's row as a new last row at index getRowCount(); rowUpdate decides when this
		// returns false.
		return (rowUpdate(td, row, -1));
	}

	public boolean replaceRow(TableData td, int from, int to)
	{
		// Only existing target rows can be replaced; a to of -1 passes this check and makes
		// rowUpdate append instead.
		if (to >= getRowCount())
		{
			return false;
		}
		return (rowUpdate(td, from, to));
	}

	protected String getGoodString(String sData)
	{
		String sRC;

		// The HTML non-breaking-space placeholders become empty text, and any other input is
		// returned unchanged; null input throws NullPointerException.
		if (sData.equals("&nbsp:") || sData.equals("&nbsp"))
			sRC = "";
		else
			sRC = sData;

		return (sRC);
	}

	// set a cell's value
	public boolean setCell(int nRow, int nCol, String val)
	{
		boolean bRC = false;
		// Never grows the table: a null value, a missing column or a row past that column's length
		// yields false with nothing changed.
		if (val != null && nCol < m_vColumns.size()) {
			Vector v = (Vector) m_vColumns.get(nCol);
			if (v != null && nRow < v.size()) {
				v.setElementAt(val, nRow);
				bRC = true;
			}
		}
		return (bRC);
	}

	// get a cell's value
	public String getCell(int nRow, int nCol)
	{
		// Positions past the end, padded null columns and null cells all read as an empty string,
		// so callers never get null.
		String sRC = "";
		if (nCol < m_vColumns.size()) {
			Vector v = (Vector) m_vColumns.get(nCol);
			if (v != null && nRow < v.size()) {
				String sTemp = (String) v.get(nRow);
				if (sTemp != null)
					sRC = sTemp;
			}
		}
		return (sRC);
	}

	// add a cell to the table
	public void addCell(int nRow, int nCol, String sData)
	{
		// Vector.setSize pads with nulls. For example, addCell(3, 2, x) on an empty table leaves
		// columns 0 and 1 null and makes column 2 four rows long, yet getRowCount still reports 0
		// because it reads only column 0.
		if (nCol >= m_vColumns.size())
			m_vColumns.setSize(nCol + 1);
		Vector vRow = (Vector) m_vColumns.get(nCol);
		if (vRow == null) {
			vRow = new Vector();
			m_vColumns.setElementAt(vRow, nCol);
		}
		// Rows are padded the same way, and padded cells read as empty through getCell.
		if (nRow >= vRow.size())
			vRow.setSize(nRow + 1);
		vRow.setElementAt(getGoodString(sData), nRow);
	}

	// add a header name at a column
	public void addHeader(int nCol, String sData, String sSchema, int nColType)
	{
		String sColumnName = getGoodString(sData);
		TDColumnDef t = new TDColumnDef(sColumnName, getGoodString(sSchema), nColType);
		// ArrayList.add at an index equal to the size appends, but an index beyond it throws
		// IndexOutOfBoundsException, so new headers must be added in column order without gaps.
		if (nCol >= m_vHeaders.size())
			m_vHeaders.add(nCol, t);
		else
			m_vHeaders.set(nCol, t);
		// Compared after placeholder cleanup; once true, the flag is not cleared here.
		if (!sColumnName.equals(sColumnName.toLowerCase())) m_bMixedCaseColumnNames = true;
	}

	// get the header name of a column
	public String getHeader(int nCol)
	{
		String sRC = "";
		if (nCol < m_vHeaders.size()) {
			TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
			if (t != null)
				sRC = t.getName();
		}
		return sRC;
	}

	// set the header name of a column
	public boolean setHeader(int nCol, String header)
	{
		// Changes the existing TDColumnDef in place; for a column with no definition it returns
		// false rather than creating one.
		if (nCol < m_vHeaders.size()) {
			TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
			if (t != null) {
				t.setName(header);
				return true;
			}
		}
		return false;
	}

	// get the schema name of a column
	public String getSchema(int nCol)
	{
		String sRC = "";
		if (nCol < m_vHeaders.size()) {
			TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
			if (t != null)
				sRC = t.getSchema();
		}
		return sRC;
	}

	// set the schema name of a column
	public boolean setSchema(int nCol, String schema)
	{
		if (nCol < m_vHeaders.size()) {
			TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
			if (t != null) {
				t.setSchema(schema);
				return true;
			}
		}
		return false;
	}

	// get the type of a column
	public int getType(int nCol)
	{
		// Columns without a definition report COLTYPEUNKNOWN.
		int nType = COLTYPEUNKNOWN;
		if (nCol < m_vHeaders.size()) {
			TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
			if (t != null)
				nType = t.getType();
		}
		return nType;
	}

	// set the type of a column
	public boolean setType(int nCol, int type)
	{
		// Only codes 0 to 3 are accepted, so a column cannot be set to COLTYPEUNKNOWN or an
		// out-of-range value here.
		if (type < COLTYPEUNKNOWN && type >= COLTYPENUMBER) {
			if (nCol < m_vHeaders.size()) {
				TDColumnDef t = (TDColumnDef) m_vHeaders.get(nCol);
				if (t != null) {
					t.setType(type);
					return true;
				}
			}
		}
		return false;
	}

	// is a column of a date/time type
	public boolean fieldIsDateTime(int nCol)
	{
		if (getType(nCol) == COLTYPEDATE)
			return true;
		return false;
	}

	public void setTableType(String sType)
	{
		// A string for which ftSysInfo returns -1 is ignored, and the earlier type is kept.
		if (ftSysInfo.typeFromString(sType) != -1)
			m_sType = sType;
	}

	// set the table name
	public void setTableName(String sName)
	{
		// Null becomes empty, so the exports and the hash behind the HTML wrapper markers never
		// see a null name.
		m_sTableName = (sName == null) ? "" : sName;
	}

	public final void setTracked(boolean bTracked)
	{
		m_bTracked = bTracked;
	}

	//get the table type
	public String getTableTypeString()
	{
		return m_sType;
	}

	public void setDatabaseType(String sDBType)
	{
		m_sDatabaseType = sDBType;
	}

	//get the database type
	public String getDatabaseType()
	{
		return m_sDatabaseType;
	}

	// get the table's name
	public String getTableName()
	{
		return m_sTableName;
	}

	// Find the number of rows in this table
	public int getRowCount()
	{
		// Counts only the first column's length; other columns may differ after addCell, and a
		// table whose column 0 is null reports 0 rows.
		int nRC = 0;
		if (m_vColumns.size() > 0) {
			Vector v = (Vector) m_vColumns.get(0);
			if (v != null)
				nRC = v.size();
		}
		return nRC;
	}

	// Find the number of columns in this table
	public int getColumnCount()
	{
		return m_vHeaders.size();
	}

	// Export an XML stream for a table
	public StringBuffer exportXML(int[] SelectedRows, String sDBType)
	{
		// Renders into an in-memory stream and decodes it with the platform default charset; any
		// failure gives null instead of an exception.
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		try {
			_exportXML(SelectedRows, sDBType, os);
			return new StringBuffer(os.toString());
		}
		catch (Exception e) {
		}
		return (null);
	}

	public DOMSoapNode exportXML(DOMSoapNode doc, String sDBType, OutputStream os)
	{
		try {
			// Adds the table to the caller's document, or a new one if doc is null, exporting
			// every row, and writes the whole document to os when os is not null; returns null on
			// failure.
			return _exportXML(doc, null, sDBType, os);
		}
		catch (Exception e) {
		}
		return null;
	}

	private DOMSoapNode _exportXML(int[] SelectedRows, String sDBType, OutputStream os) throws IOException
	{
		return _exportXML(null, SelectedRows, sDBType, os);
	}

	private DOMSoapNode _exportXML(DOMSoapNode doc, int[] SelectedRows, String sDBType, OutputStream os) throws IOException
	{
		DOMSoapNode table, row, cell;
		DOMSoapNode elem;

		if (doc == null) {
			doc = new DOMSoapNode();
		}
		// Nodes are created from their parent: schema and row elements from table, cell elements
		// from row.
		table = doc.createElement("table");

		// table tag - [first, version as an attribute]
		table.setAttribute("version", Integer.toString(iVersion));
		table.setAttribute("tablename", getTableName());
		String sTablType = getTableTypeString();
		// The systable and dbt attributes are written only when ftUtil.goodString accepts the
		// value.
		if (ftUtil.goodString(sTablType))
			table.setAttribute("systable", sTablType);
		if (ftUtil.goodString(sDBType))
			table.setAttribute(sDatabase, sDBType);

		// now the header row (colname, colschema)
		int isz = getColumnCount();
		for (int i = 0; i < isz; i++) {
			String Type;
			// Each type code maps to a label appended to the schema; for example, schema
			// VARCHAR(64) of text type becomes VARCHAR(64);(text), while a code outside 0 to 4
			// adds no suffix.
			switch (getType(i))
			{
			case COLTYPENUMBER :
				Type = "(integer)";
				break;
			case COLTYPETEXT :
				Type = "(text)";
				break;
			case COLTYPEDATE :
				Type = "(date/time)";
				break;
			case COLTYPEBINARY :
				Type = "(binary)";
				break;
			case COLTYPEUNKNOWN :
				Type = "Unknown argument:";
				break;
			default :
				Type = null;
				break;
			}
			String h = getHeader(i);
			// add attribute, name of column
			elem = table.createElement("schema");
			elem.setAttribute(sCName, h);
			String s = getSchema(i);
			if (Type != null) s = s + ';' + Type;
			// add attribute, schema of column
			elem.setAttribute(sCType, s);
		}

		boolean bAll = (SelectedRows == null);
		// do I want to export all rows, or just selected ones
		int sz = bAll ? getRowCount() : SelectedRows.length;
		for (int i = 0; i < sz; i++) {
			// this defines a new row in the table. what follows are the cells
			row = table.createElement("row");
			int k = bAll ? i : SelectedRows[i];
			int cz = getColumnCount();
			for (int j = 0; j < cz; j++) {
				cell = row.createElement("cell");
				// Cell text goes into a CDATA section rather than an attribute.
				cell.createCDATASection(getCell(k, j));
			}
		}
		// Dump the output to the stream, if one was given
		try {
			// A failed dump discards the document, so the caller gets null.
			if (os != null)
				doc.dumpOutput(os);
		}
		catch (Exception e) {
			doc = null;
		}
		return doc;
	}

	public FStringBuffer exportHTML(int[] SelectedRows, String sDBType)
	{
		try {
			// Same as the three-argument form, without the trailing row count.
			return exportHTML(SelectedRows, sDBType, false);
		}
		catch (Exception e) {
		}
		return (null);
	}
    
    /**
     * Closing the PrintWriter also closes os, so callers cannot write to it afterwards.
     */
    public void exportHTML(int[] SelectedRows, String sDBType, boolean bRowSummary, OutputStream os) throws IOException
    {
        PrintWriter oPrintWriter = new PrintWriter(os);
        exportHTML(SelectedRows, sDBType, bRowSummary, oPrintWriter);
        oPrintWriter.close();
    }
	public FStringBuffer exportHTML(int[] SelectedRows, String sDBType, boolean bRowSummary)
	{
		StringWriter oStringWriter = new StringWriter();
		PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
		try
		{
			// Wraps the table fragment in ftHTML's page start and end; the flush is needed before
			// the StringWriter is read.
			oPrintWriter.print(ftHTML.startpage(ftHTML.gencomment()));
			exportHTML(SelectedRows, sDBType, bRowSummary, oPrintWriter);
			oPrintWriter.print(ftHTML.endpage());
			oPrintWriter.flush();
			return (new FStringBuffer(oStringWriter.toString()));
		}
		catch (Exception e)
		{
		}
		return (null);
	}

	// this actually does the work of exportHTML
	public void exportHTML(
		int[] SelectedRows,
		String sDBType,
		boolean bRowSummary,
		PrintWriter oPrintWriter)
		throws IOException
	{
		// unique id number for this table, used in blob delimiters
		String wrapperUniqueID = Long.toString((long) (m_sTableName.hashCode() & 0xffff));

		oPrintWriter.println();

		oPrintWriter.print("<br>\n");

		// Marker comments of the form <!--name:value:--> carry the format level, wrapper prefix,
		// table type, tracking flag and database type alongside the visible table.
		oPrintWriter.print("<!--ver:");
		oPrintWriter.print(HTMLTABLEVERSION);
		oPrintWriter.print(":-->");

		oPrintWriter.println();

		oPrintWriter.print("<!--wrapper:");
		oPrintWriter.print("<ft");
		oPrintWriter.print(wrapperUniqueID);
		oPrintWriter.print(":-->");

		oPrintWriter.println();

		// The wrapper number is the low 16 bits of the table name's hash, from 0 to 65535; a hash
		// of 0x12345 gives 9029, so cells sit between <ft9029b/> and <ft9029e/>. Tables whose
		// hashes share those bits get the same markers.
		String wrapperStart = "<ft" + wrapperUniqueID + "b/>";
		String wrapperEnd = "<ft" + wrapperUniqueID + "e/>";

		oPrintWriter.println(ftHTML.comment(getTableName()));

		oPrintWriter.print(ftHTML.table(1, 0, 2));

		oPrintWriter.print(ftHTML.caption(getTableName()));

		oPrintWriter.println();

		String Type = getTableTypeString();
		// A table with no accepted type is written as fgn.
		if (Type == null)
			Type = "fgn";


		oPrintWriter.print("<!--tt:");
		oPrintWriter.print(Type);
		oPrintWriter.print(":-->");

		oPrintWriter.println();

		// The track marker appears only for tracked tables; its absence means untracked.
		if (m_bTracked) {
			oPrintWriter.print("<!--track:");
			oPrintWriter.print("true");
			oPrintWriter.print(":-->");
			oPrintWriter.println();
		}

		// Always written; a null sDBType prints as the text null.
		oPrintWriter.print("<!--dbt:");
		oPrintWriter.print(sDBType);
		oPrintWriter.print(":-->");
		oPrintWriter.println();

		oPrintWriter.print("<tr>");

		int isz = getColumnCount();
		// Each header cell shows the name bold and underlined, followed by a comment holding the
		// schema and type label, built as in the XML export.
		for (int i = 0; i < isz; i++) {
			switch (getType(i))
			{
			case COLTYPENUMBER :
				Type = "(integer)";
				break;
			case COLTYPETEXT :
				Type = "(text)";
				break;
			case COLTYPEDATE :
				Type = "(date/time)";
				break;
			case COLTYPEBINARY :
				Type = "(binary)";
				break;
			case COLTYPEUNKNOWN :
				Type = "Unknown argument:";
				break;
			default :
				Type = null;
				break;
			}
			String h = getHeader(i);
			h = ftHTML.underlinethis(ftHTML.boldthis(h));
			String s = getSchema(i);
			if (Type != null) s = s + ';' + Type;
			oPrintWriter.print("\t");
			oPrintWriter.print(ftHTML.header(h + ftHTML.comment(s)));
		}
		oPrintWriter.println("</tr>");

		boolean bAll = (SelectedRows == null);
		int sz = bAll ? getRowCount() : SelectedRows.length;
		for (int i = 0; i < sz; i++) {
			int k = bAll ? i : SelectedRows[i];
			oPrintWriter.println("<tr>");
			int cz = getColumnCount();
			for (int j = 0; j < cz; j++) {
				// Cell text is written as stored, between the wrapper markers.
				oPrintWriter.print("\t<td>");
				oPrintWriter.print(wrapperStart);
				oPrintWriter.print(getCell(k, j));
				oPrintWriter.print(wrapperEnd);
				oPrintWriter.println("</td>");
			}
			oPrintWriter.println("</tr>");
		}
		oPrintWriter.print(ftHTML.endtable());

		// The summary gives the table's full row count, even when only SelectedRows were exported.
		if (bRowSummary) {
			oPrintWriter.print("<br>\n");
			oPrintWriter.print(getRowCount());
			oPrintWriter.println();
		}
	}

	public boolean loadFromList(IList oIList, ftDBTable dbt, boolean bTable, boolean bHeadersOnly)
	{
		try
		{
			// dbt is dereferenced below even when bTable is false, so a null dbt ends in the catch
			// with a false result.
			setTableName(bTable ? dbt.getName() : oIList.getName());

			int nType;

			if ((nType = ftSysInfo.typeFromTable(dbt)) != -1)
				setTableType(ftSysInfo.stringFromState(nType));

			setTracked(dbt.isTracked());

			// Column names come from the list when there is no table, or when the table is a
			// TreeTable and the list has more columns than the table.
			boolean bList = (!bTable || ((dbt instanceof TreeTable) && oIList.numColumns() > dbt.getColumnCount()));
			int fcount = bList ? oIList.numColumns() : dbt.getColumnCount();
			boolean[] bValid = new boolean[fcount];
			int[] aiColType = new int[fcount];
			int nHeader = 0;

			for (int fnum = 0; fnum < fcount; fnum++)
			{
				String sColumn = bList ? oIList.getColumnName(fnum) : dbt.getColName(fnum);
				// Only table-backed loads look up SQL for a column; the branch taken decides
				// whether the column is kept and what type it gets.
				String sSchema = bTable ? dbt.sqlFromCol(sColumn) : null;
				if (ftUtil.goodString(sSchema))
				{
					bValid[fnum] = true;
					int nColType;
					// Type tests run in the order date, text, binary, number, so the first that
					// matches wins.
					if (dbt.fieldIsDateTime(fnum))
						nColType = COLTYPEDATE;
					else if (dbt.fieldIsText(fnum))
						nColType = COLTYPETEXT;
					else if (dbt.fieldIsBinary(fnum))
						nColType = COLTYPEBINARY;
					else if (dbt.fieldIsNumber(fnum))
						nColType = COLTYPENUMBER;
					else
						nColType = COLTYPEUNKNOWN;
					aiColType[fnum] = nColType;
					// nHeader counts only kept columns, so the result is compacted: table columns
					// A, B and C with no SQL for B become headers A and C at indices 0 and 1.
					addHeader(nHeader++, sColumn, sSchema, nColType);
				}
				else if (!bTable)
				{
					bValid[fnum] = true;
					aiColType[fnum] = COLTYPETEXT;
					// List-only columns are all text with an empty schema.
					addHeader(nHeader++, sColumn, "", COLTYPETEXT);
				}
				else
				{
					// A table column without SQL gets no header, and its data is skipped below.
					bValid[fnum] = false;
					aiColType[fnum] = COLTYPEUNKNOWN;
				}
			}

			// Nothing is cleared first, so headers and cells at reused indices are overwritten and
			// anything beyond them from earlier loads remains.
			if (oIList.hasData() && !bHeadersOnly)
			{
				int nRow = 0;
				// hasData was checked, so the loop reads the first row before advancing with next.
				oIList.moveToRow(IList.first, 0);
				do
				{
					int nColumn = 0;
					for (int fnum = 0; fnum < fcount; fnum++)
					{
						if (bValid[fnum])
						{
							String colname = bList ? oIList.getColumnName(fnum) : dbt.getColName(fnum);
							String val;

							try
							{
								switch (aiColType[fnum])
								{
								// Binary values are never read: nullable columns get an empty
								// cell, and others get a generated file name, such as blob2.out
								// for column blob in row 2.
								case COLTYPEBINARY :
									if (dbt.fieldNullsAllowed(fnum))
										val = "";
									else
										val = colname + Integer.toString(nRow) + ".out";
									break;
								default :
									val = oIList.getValue(colname);
									break;
								}
							}
							catch (Exception exception)
							{
								log.error("Exception getting data for column " + colname, exception);
								// A failing column is logged and stored as ?? so the rest of the
								// row still loads.
								val = "??";
							}

							// nColumn advances only for kept columns, matching the compacted
							// header indices.
							addCell(nRow, nColumn++, ftUtil.safeString(val));
						}
					}
					++nRow;
				}
				while (oIList.moveToRow(IList.next, 0));
			}
		}
		catch (Exception exception)
		{
			log.error("Exception in loading from list " + oIList.getName(), exception);
			return (false);
		}

		return (true);
	}

	private boolean rowUpdate(TableData td, int row, int newrow)
	{
		// Copies every cell of td's row, appending at the current row count when newrow is -1 and
		// overwriting row newrow otherwise; it refuses when column counts differ or row is past
		// td's end.
		int sz = td.getColumnCount();
		int x = getRowCount();

		boolean bRC = false;
		if (td.getColumnCount() == getColumnCount()) {
			if (row < td.getRowCount()) {
				for (int i = 0; i < sz; i++) {
					if (newrow == -1)
						addCell(x, i, td.getCell(row, i));
					else
						setCell(newrow, i, td.getCell(row, i));
				}
				bRC = true;
			}
		}
		return (bRC);
	}

	/**
	 * Exchanges the rows cell by cell through getCell and setCell; both rows must exist in every
	 * column, since setCell does nothing past a column's end.
	 */
	public void swapRows(int nRow1, int nRow2)
	{
		int nColumnCount = getColumnCount();
		for (int nCol = 0; nCol < nColumnCount; nCol++)
		{
			String sTemp = getCell(nRow1, nCol);
			setCell(nRow1, nCol, getCell(nRow2, nCol));
			setCell(nRow2, nCol, sTemp);
		}
	}
}
