/*
 * Declares a database connection: ExecuteQuery and executeStatement return an IDBResult,
 * executeDML an int and executeDDL a boolean, while GetLastError returns an int and takes a
 * caller's StringBuffer.
 */
package COM.AldeNo.Interfaces;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;

import java.sql.SQLException;

public interface IDBConn {
  public IDBTable GetTable(String tablename);

  public IDBResult ExecuteQuery(String sql, IDBTrans trans, int timeoutseconds);

  public int executeDML(String sql, IDBTrans trans);

  public boolean executeDDL(String ddl);

  public void Release();

  public int GetLastError(StringBuffer errstr);

  // Probe connection for liveness
  public int Ping() throws SQLException;

  IDBResult executeStatement(PreparedStmt stmt, StatementParam param);

}
