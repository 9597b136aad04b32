/*
 * Column description: size, two int type codes, nullability, name and index.
 */
package COM.AldeNo.Interfaces;

public interface IDBCol {

  public int GetColSize();

  public int GetColType();

  public boolean ColAllowsNull();

  public String GetName();

  public int GetType();

  public int getIndex();
}
