/*
 * Begin, Commit and Rollback each report success as a boolean.
 */
package COM.AldeNo.Interfaces;

public interface IDBTrans {
  public boolean Begin();

  public boolean Commit();

  public boolean Rollback();
}
