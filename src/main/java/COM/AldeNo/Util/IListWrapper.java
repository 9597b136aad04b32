package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;

/**
 * Forwards every IList call to the wrapped list. Subclasses override single methods to block them
 * while reads still pass through.
 */
public class IListWrapper implements IList
{
  /**
   * Never null once construction succeeds, so no method checks it.
   */
  private final IList _list;

  /**
   * Constructor for the IListWrapper class.  Will create a wrapper
   * around the passed in IList.
   *
   * @param toWrap the IList to wrap.  Must not be null.
   * @throws IllegalArgumentException if the list is null
   */
  public IListWrapper(IList toWrap)
  {
    this._list = toWrap;
    // The constructor throws on null, so no wrapper can exist holding a null list.
    if (toWrap == null)
    {
      throw new IllegalArgumentException("Can't pass null to constructor for IListWrapper");
    }
  }

  /**
   * get the name of the list
   *
   * @return the list name
   */
  public String getName()
  {
    return _list.getName();
  }

  /**
   * are there any rows in the list
   *
   * @return true is there is data
   */
  public boolean hasData()
  {
    return _list.hasData();
  }

  /**
   * get the number of columns in the list
   *
   * @return the number of columns in the list
   */
  public int numColumns()
  {
    return _list.numColumns();
  }

  /**
   * get the current row number.
   * An integer value is returned representing the current row position
   * of the list,
   *
   * @return the row number
   */
  public int currentRow()
  {
    // The row position belongs to the wrapped list. Every wrapper around the same list sees the
    // same current row.
    return _list.currentRow();
  }

  /**
   * Gets a value from a list given the column name.
   *
   * @param columname the name of the column in the list
   * @return the data value as a String
   * @throws NoSuchFieldException if the columname argument is not in the list
   */
  public String getValue(String columname)
          throws NoSuchFieldException
  {
    return _list.getValue(columname);
  }

  /**
   * Gets an object value from a list given the column name.
   *
   * @param colname the name of the column in the list
   * @return the data value as an object
   * @throws NoSuchFieldException if the columname argument is not in the list
   */
  public Object getObject(String colname)
          throws NoSuchFieldException
  {
    return _list.getObject(colname);
  }

  /**
   * Gets file data from a blob column (BLOB) in the list.
   * When the argument is present in the list, a byte array
   * is returned representing the BLOB.
   *
   * @param columname a blob column name.
   * @return a byte array representing the BLOB
   * @exception IllegalArgumentException is thrown when not a BLOB column.
   * @throws NoSuchFieldException if the columname argument is not in
   *                              the list.
   */
  public byte[] getFileData(String columname)
          throws IllegalArgumentException, NoSuchFieldException
  {
    return _list.getFileData(columname);
  }

  /**
   * Gets file data from a CLOB column (CLOB) in the list.
   * When the argument is present in the list, a String
   * is returned representing the CLOB.
   *
   * @param columname a clob column name.
   * @return a String representing the CLOB
   * @throws NoSuchFieldException if the columname argument is not in
   *                              the list.
   */
  public String getFileString(String columname)
          throws NoSuchFieldException
  {
    return _list.getFileString(columname);
  }

  /**
   * Flushes the list's cached data.
   */
  public void flush()
  {
    // Acts on the wrapped list itself, so every holder of that list is affected.
    _list.flush();
  }

  /**
   * Gets column name given its index.
   * The result is a String representing the column's name.
   *
   * @param i 0 - (numColumns()-1) index of column
   * @return the column name
   * @throws ArrayIndexOutOfBoundsException if there is no column
   *                                        related to the argument, 0 < i < numColumns()
   */
  public String getColumnName(int i)
          throws ArrayIndexOutOfBoundsException
  {
    return _list.getColumnName(i);
  }

  /**
   * Gets the number of rows in the list.
   * A number is returned representing the number of rows in the list.
   *
   * @return number of rows
   */
  public int numRows()
  {
    return _list.numRows();
  }

  /**
   * Makes an iList row the current list row.
   * A boolean is returned, which is if true if the
   * absolute row could be made the current IList row.
   *
   * @param i the row number to which to skip.
   * @return true when it succeeded
   */
  public boolean moveTo(int i)
  {
    // Moves the shared cursor of the wrapped list, not a position private to this wrapper.
    return _list.moveTo(i);
  }

  /**
   * Checks whether the current position is at the end of the list.
   *
   * @return true if the current position is beyond the end of the list.
   */
  public boolean atEnd()
  {
    return _list.atEnd();
  }

  /**
   * Makes an iList row the current list row.
   * A boolean is returned, which is if true if the
   * row could be made the current IList row.
   *
   * @param how the start of skip
   * @param v   the row number to which to skip.
   * @return true when it succeeded
   */
  public boolean moveToRow(int how, int v)
  {
    // Also moves the shared cursor of the wrapped list.
    return _list.moveToRow(how, v);
  }

  /**
   * Number of indirect columns in the IList
   *
   * @return the number of indirect columns in the list
   */
  public int numIndirectColumns()
  {
    return _list.numIndirectColumns();
  }

  /**
   * get the name of an indirect column if one exists.
   *
   * @param index which indirect column?
   * @return the name of the indirect column
   */
  public String getIndirectColumnName(int index)
  {
    return _list.getIndirectColumnName(index);
  }

  /**
   * Duplicates THIS list.
   *
   * @param newname name of the cloned list.
   * @return a new IList referring to the same data.
   */
  public IList clone(String newname)
  {
    // Returns the wrapped list's own clone, not a wrapper. Overrides in a subclass do not carry
    // over to the copy.
    return _list.clone(newname);
  }

  /**
   * renames the list.
   *
   * @param newname what to call the renamed list.
   */
  public void rename(String newname)
  {
    // Renames the underlying list, which is visible to everyone else holding it.
    _list.rename(newname);
  }

  /**
   * Check for existence of value anywhere in the list.
   *
   * @param item the string to look for
   * @return true if string is in list.
   */
  public boolean stringInList(String item)
  {
    // The search is done entirely by the wrapped list.
    return _list.stringInList(item);
  }
}
