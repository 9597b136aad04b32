/*
 * Declares a named result list read one row at a time: moveTo and moveToRow set the current row,
 * and values are read by column name.
 */
package COM.AldeNo.Interfaces;

public interface IList {

	public static final int next = 1;

	public static final int prev = -1;

	public static final int first = 0;

	public static final int last = -2;

	public static final int gotorow = 3;

	String getName();

	boolean hasData();

	int numColumns();

	int currentRow();

	/**
	 * getValue, getObject and the file getters declare the checked NoSuchFieldException, so
	 * callers must handle it; getColumnName's ArrayIndexOutOfBoundsException is unchecked and
	 * forces nothing.
	 */
	String getValue(String name) throws NoSuchFieldException;

	Object getObject(String name) throws NoSuchFieldException;

	byte[] getFileData(String sColumn) throws IllegalArgumentException,
			NoSuchFieldException;

	String getFileString(String sColumn) throws NoSuchFieldException;

	void flush();

	String getColumnName(int n) throws ArrayIndexOutOfBoundsException;

	int numRows();

	boolean moveTo(int pos);

	boolean atEnd();

	boolean moveToRow(int mode, int row);

	int numIndirectColumns();

	String getIndirectColumnName(int index);

	IList clone(String destination);

	void rename(String newName);

	boolean stringInList(String value);

}
