/*
 * Declares a row cursor over a query result. Columns are read by name or by int index through
 * String, int, long, BLOB and binary-stream getters, NextRow and MoveTo change rows, and
 * GetRowCount and GetCurrentRow report position. An IDBCol from GetColInResultSet can be passed to
 * the IDBCol overloads of GetColumnBLOB and GetColumnBinaryStream.
 */
package COM.AldeNo.Interfaces;

import java.io.InputStream;

public interface IDBResult {
  public boolean IsValid();

  public boolean has(String name);

  public boolean HasData();

  public String GetColumnValueString(String colname);

  public String GetColumnValueString(int colindex);

  public int GetColumnValueInt(String colname);

  public int GetColumnValueInt(int colindex);

  public long GetColumnValueLong(String colname);

  public long GetColumnValueLong(int colindex);

  /**
   * Only the BLOB and binary-stream getters declare the checked Exception; the String, int and
   * long getters declare none.
   */
  public byte[] GetColumnBLOB(IDBCol col) throws Exception;

  public byte[] GetColumnBLOB(String colname) throws Exception;

  public InputStream GetColumnBinaryStream(IDBCol col) throws Exception;

  public InputStream GetColumnBinaryStream(String colname) throws Exception;

  public InputStream GetColumnBinaryStream(int colindex) throws Exception;

  public IDBCol GetColInResultSet(String name);

  public IDBCol GetColInResultSet(int colindex);

  public int GetNumCols();

  public int GetColType(String name);

  public int GetColType(int colindex);

  public String GetColName(int colindex);

  public boolean ColumnEmpty(String name);

  public boolean ColumnEmpty(int colindex);

  public boolean NextRow();

  public boolean MoveTo(int rownum);

  public int GetCurrentRow();

  public int GetRowCount();

  public void Release();
}
