package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Util.ftUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs SQL against the server's data source. The data source name is built from aldeno.ini in the
 * install directory as the text of cs.dbconnpicture before "$dsn" followed by cs.dsn, so
 * "java:comp/env/$dsn" and "csDS" give "java:comp/env/csDS".
 */
public class DatabaseUtil
{
	private final String sIniFile;

	public DatabaseUtil(String installDir)
	{
		sIniFile = ftUtil.osSafeSpec(installDir + "/aldeno.ini");
	}

	/**
	 * Runs the statements in order in one transaction. Returns true when all of them ran and were
	 * committed; on a failure the work is rolled back and false is returned.
	 */
	public boolean executeQuery(List<String> queries)
	{
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		Connection conn = null;
		try
		{
			String sPicture = FileUtil.getPropertyValFromFile(sIniFile, "cs.dbconnpicture");
			String sDSN = sPicture.substring(0, sPicture.indexOf("$dsn")) + FileUtil.getPropertyValFromFile(sIniFile, "cs.dsn");
			conn = ((DataSource) new InitialContext().lookup(sDSN)).getConnection();
			conn.setAutoCommit(false);
			try (Statement stmt = conn.createStatement())
			{
				for (String sQuery : queries)
				{
					log.debug("DatabaseUtil.executeQuery: " + sQuery);
					stmt.executeUpdate(sQuery);
				}
			}
			conn.commit();
			return true;
		}
		catch (Exception e)
		{
			log.error("DatabaseUtil.executeQuery: Exception caught: ", e);
			try
			{
				if (conn != null)
					conn.rollback();
			}
			catch (Exception ex)
			{
				log.error("DatabaseUtil.executeQuery: rollback failed: " + ex);
			}
			return false;
		}
		finally
		{
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
}
