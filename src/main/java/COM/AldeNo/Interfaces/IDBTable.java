/*
 * Declares single-table access: rows are added, updated, deleted and selected, with conditions
 * given as a ConditionalExpression and an IDBTrans passed alongside. AddRow and UpdateRow receive
 * no column values, and among the members declared here only SetInputValue and SetInputNull supply
 * them, addressing columns by an int index such as GetColNum returns.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Sql.ConditionalExpression;

import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface IDBTable {

	public void AllocateTableRow();

	public int AddRow(IDBTrans trans);

	public int DeleteRow(ConditionalExpression ce, IDBTrans trans);

	public IDBResult SelectRow(ConditionalExpression ce, String colnames,
			boolean distinct, String orderBy, String groupby, int maxresults,
			IDBTrans trans);

	public int UpdateRow(ConditionalExpression ce, IDBTrans trans);

	public boolean alterTable(boolean toLargerColumn, List dbAlters);

	public boolean createIndex(String idxname, Collection columns, boolean unique);

	public boolean dropIndex(String idxname);

	public Collection getColumnInfo();

	public int GetColNum(String name);

	public int GetColSize(String name);

	public boolean NullAllowed(String name);

	/**
	 * A bare null passed to SetInputValue does not compile, since nine overloads take unrelated
	 * reference types; SetInputNull covers that case. The date types are java.sql, not java.util.
	 */
	public boolean SetInputValue(int col, byte[] value);

	public boolean SetInputValue(int col, Double value);

	public boolean SetInputValue(int col, File value);

	public boolean SetInputValue(int col, Integer value);

	public boolean SetInputValue(int col, Long value);

	public boolean SetInputValue(int col, String value);

	public boolean SetInputValue(int col, Date value);

	public boolean SetInputValue(int col, Time value);

	public boolean SetInputValue(int col, Timestamp value);

	public boolean SetInputNull(int col);

	public void Release();

	public int GetLastError(StringBuffer errstr);

	public ArrayList<String[]> getIndices();

}
