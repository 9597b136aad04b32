package COM.AldeNo.Util;

import COM.AldeNo.CS.IList;

import java.util.Collection;

/**
 * This is a cursor over a fixed number of rows. Internally it keeps a 0-based index, while row
 * numbers seen by callers start at 1. Subclasses supply getValue.
 */
public abstract class AbstractList implements IList, Cloneable
{
	/** The associated set of labels. */
	private final Collection m_asLabel;

	/** The associated array of labels. */
	private final Object[] m_aoLabel;

	/** The list's name. */
	private String         m_sName;

	/** The list's length. */
	private int            m_iLength;

	/** The index to the current row (0 represents the first row). */
	private int            m_iIndex = 0;

	/** Flags if the list's cursor is at the end. */
	private boolean        m_bAtEnd = false;

	/**
	 * AbstractList: Creates an abstract list with given collection of labels,
	 * name and length.
	 *
	 * @param oCollection A collection of Strings representing the column labels. Subclasses
	 * SHOULD provide their more specific collections. Objects must implement
	 * both equals() and hashcode().
	 *
	 * @param sName The list's name.
	 * @param iLength Initializes the length of the list.
	 */
	protected AbstractList(Collection oCollection, String sName, int iLength)
	{
		m_asLabel = oCollection;
		// The collection is kept by reference but its array is a snapshot taken now. numColumns
		// and the contains checks follow later changes to the collection; getColumnName does not.
		m_aoLabel = m_asLabel.toArray();
		m_sName = sName;
		// The row count never changes within this class.
		m_iLength = iLength;
	}

	/**
	 * AtEnd: Checks the list's reader position.
	 *
	 * @return Returns <code>true</code> if the list's cursor is past the end of
	 * the list, <code>false</code> otherwise.
	 */
	public final boolean atEnd()
	{
		return(m_bAtEnd);
	}

	/**
	 * Clone: Returns a shallow copy of this object.
	 *
	 * @return Exactly the same as the Object.clone method.
	 * @throws CloneNotSupportedException Never thrown as this object implements <code>Cloneable</code>.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// The copy is shallow: it shares the label collection and label array with the original.
		return(super.clone());
	}

	/**
	 * Clone: Returns a copy of this object, using the given name.
	 *
	 * @param sName The name of the copy.
	 *
	 * @return Returns a copy of this object, or null if the copy failed.
	 */
	public COM.AldeNo.Interfaces.IList clone(String sName)
	{
		IList result;

		try
		{
			// The copy shares its labels with the original; rename affects only the copy. Any
			// failure returns null instead of throwing.
			result = (IList) clone();
			result.rename(sName);
		}
		catch (Exception exception)
		{
			result = null;
		}
		return(result);
	}

	/**
	 * currentRow: Returns the index of the current position of the reader relative
	 * to the first row of the data set.
	 *
	 * @return Returns an integer value representing the current row.
	 */
	public final int currentRow()
	{
		// Gives the 1-based row, e.g. index 0 on a 3-row list gives 1. An empty list always gives
		// 0, whatever the index.
		return(m_iLength > 0 ? m_iIndex + 1 : 0);
	}

	/**
	 * Flush: Releases all memory allocated to the IList object and free the memory
	 * resources.
	 */
	public void flush()
	{
		// Only the name is cleared here; subclasses release their own data.
		m_sName = null;
	}

	/**
	 * getByteValue: Returns the data values of a column as an array of bytes.
	 *
	 * @param sColumn The column's name.
	 *
	 * @return Returns an array of bytes.
	 *
	 * @throws NoSuchFieldException Thrown if the column name is invalid or not present.
	 */
	public byte[] getByteValue(String sColumn)
	throws NoSuchFieldException
	{
		// With the default getObject the value is a String, so this cast succeeds only for null or
		// when a subclass overrides getObject.
		return((byte[]) getObject(sColumn));
	}

	/**
	 * getColumnName: Gets the name of a column given its position in the internal
	 * array of columns (the first column is at index 0). The name of a column
	 * is unique to the list it belongs to.
	 *
	 * @param i The column index.
	 *
	 * @return Returns a column name.
	 *
	 * @throws ArrayIndexOutOfBoundsException if index is outside the segment table
	 * range.
	 */
	public final String getColumnName(int i)
	throws ArrayIndexOutOfBoundsException
	{
		// The index is 0-based into the snapshot taken at construction.
		return(m_aoLabel[i].toString());
	}

	/**
	 * getIndirectColumnName: This list has no indirect columns.
	 *
	 * @param i The column index.
	 *
	 * @return Never returns.
	 *
	 * @throws ArrayIndexOutOfBoundsException Always thrown.
	 */
	public final String getIndirectColumnName(int i)
	{
		throw new ArrayIndexOutOfBoundsException(i);
	}

	/**
	 * Getname: Returns the name of the list.
	 *
	 * @return Returns a list name.
	 */
	public final String getName()
	{
		return(m_sName);
	}

	/**
	 * getFileData: This list holds no FileArray data.
	 *
	 * @param sColumn The column's name.
	 *
	 * @return Always returns null.
	 *
	 * @throws NoSuchFieldException if sColumn is not a column name in the list.
	 */
	public final byte[] getFileData(String sColumn)
	throws IllegalArgumentException, NoSuchFieldException
	{
		// The membership test uses the collection's contains, which is why labels need equals and
		// hashCode.
		if (!m_asLabel.contains(sColumn))
		{
			throw new NoSuchFieldException(sColumn);
		}
		return(null);
	}

	/**
	 * getFileName: This list holds no FileArray data.
	 *
	 * @param sColumn The column's name.
	 *
	 * @return Always returns null.
	 *
	 * @throws NoSuchFieldException if sColumn is not a column name in the list.
	 */
	public final String getFileName(String sColumn)
	throws IllegalArgumentException, NoSuchFieldException
	{
		if (!m_asLabel.contains(sColumn))
		{
			throw new NoSuchFieldException(sColumn);
		}
		return(null);
	}

	/**
	 * getFileString: This list holds no FileArray data.
	 *
	 * @param sColumn The column's name.
	 *
	 * @return Always returns <code>null</code>.
	 *
	 * @throws NoSuchFieldException if sColumn is not a column name in the list.
	 */
	public final String getFileString(String sColumn)
	throws NoSuchFieldException
	{
		if (!m_asLabel.contains(sColumn))
		{
			throw new NoSuchFieldException(sColumn);
		}
		return(null);
	}

	/**
	 * getObject: Gets the value of the designated column in the current row of this IList object as an Object.
	 *
	 * @param sColumn The column's identification.
	 *
	 * @return Returns an Object representing the column value.
	 *
	 * @throws NoSuchFieldException Thrown when the given column cannot be found.
	 */
	public Object getObject(String sColumn)
	throws NoSuchFieldException
	{
		return(getValue(sColumn));
	}

	/**
	 * getValue: Gets the value of the designated column in the current row of
	 * this IList object.
	 *
	 * @param sColumn The column's name.
	 *
	 * @return Returns a string containing the column value or NULL when
	 * {@link #currentRow() currentRow()} returns 0.
	 *
	 * @throws NoSuchFieldException The value of sColumn does not match an actual column name on the list.
	 */
	public abstract String getValue(String sColumn)
	throws NoSuchFieldException;

	/**
	 * hasData: Checks for a non empty list.
	 *
	 * @return Returns <code>true</code> if the list has data, <code>false</code>
	 * otherwise.  Calling this method does not affect the reader position.
	 */
	public final boolean hasData()
	{
		return(m_iLength > 0);
	}

	/**
	 * moveTo: Moves the reader cursor to a specific row.
	 *
	 * @param i The row number. The first row is 1.
	 *
	 * @return Returns <code>true</code> if the reader cursor references an
	 * existing row, <code>false</code> otherwise.
	 */
	public final boolean moveTo(int i)
	{
		// Command 3 is the explicit-row move in moveToRow.
		return(moveToRow(gotorow, i));
	}

	/**
	 * moveToRow: Moves the record reader cursor to the specified row.
	 *
	 * @param cmd RST_FIRST move the current row to the first row in the list.
	 * RST_LAST move the current row to the last row in the list. RST_NEXT move
	 * the current row to the next row. RST_PREV move the current row to the
	 * previous row.  RST_SPECIFY move the current row to an explicit row index.
	 * A row index must be provided.
	 * @param igo The associated row index.
	 * @return Returns <code>true</code> if the reader cursor references an
	 * existing row, <code>false</code> otherwise.
	 */
	public final boolean moveToRow(int cmd, int igo)
	{
		boolean  result = true;

		// -2 moves to the last row, -1 to the previous, 0 to the first, 1 to the next, and 3 to
		// row igo. Any other command leaves the cursor alone and returns true.
		switch(cmd)
		{
			case last:
				if (m_iLength > 0)
				{
					m_iIndex = m_iLength - 1;
				}
				else
				{
					result = false;
				}
				// Moving to the last row always sets atEnd, even when the move succeeds.
				m_bAtEnd = true;
				break;
			case prev:
				// At the first row this fails, sets atEnd, and leaves the index where it is.
				if (m_iIndex < 1)
				{
					result = false;
					m_bAtEnd = true;
				}
				else
				{
					m_iIndex--;
				}
				break;
			case first:
				m_iIndex = 0;
				result = (m_iLength > 0);
				// Only this case and the explicit move can clear atEnd. After a failed next, a
				// successful previous still reports atEnd.
				m_bAtEnd = !result;
				break;
			case next:
				// Past the last row the index stays on it, so currentRow still reports the last
				// row.
				if (m_iIndex < (m_iLength - 1))
				{
					m_iIndex++;
				}
				else
				{
					result = false;
					m_bAtEnd = true;
				}
				break;
			case gotorow:
				if ((igo > 0) && (igo <= m_iLength))
				{
					m_iIndex = igo - 1;
					// Landing on the last row sets atEnd: moveTo(5) on a 5-row list returns true
					// with atEnd set.
					m_bAtEnd = (igo == m_iLength);
				}
				else
				{
					// An out-of-range row leaves the cursor unchanged.
					result = false;
					m_bAtEnd = true;
				}
				break;
		}
		return(result);
	}

	/**
	 * numColumns: Gets the number of columns in the list.
	 *
	 * @return Returns the number of columns in the list.
	 */
	public final int numColumns()
	{
		return(m_asLabel.size());
	}

	/**
	 * numIndirectColumns: Gets the number of indirect columns in the list.
	 *
	 * @return Always returns 0.
	 */
	public final int numIndirectColumns()
	{
		return 0;
	}

	/**
	 * numRows: Gets the total number of rows in this IList object.
	 *
	 * @return Returns an integer indicating the number of rows.
	 */
	public final int numRows()
	{
		return(m_iLength);
	}

	/**
	 * rename: Renames this list to the specified name.
	 *
	 * @param sName The list's new name.
	 */
	public final void rename(String sName)
	{
		m_sName = sName;
	}

	public boolean stringInList(String sValue)
	{
	    //only PLists can use this call
	    return false;
	}
}
