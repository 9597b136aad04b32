/*
 * Wipes the system tables of the install database through the command lifecycle: init gathers the
 * account name, password and data source name, verify runs guard checks and a catalog login, and
 * exec drops tables only if every check passed. The shared status flag carries the outcome from
 * verify to exec; flushCatalog can also clear it mid-run. manageSystemTables reads the table list
 * from SystemInfo, flushes the catalog, and drops each matching _T table before the main tables in
 * one transaction. Whatever happens, it then closes the connection, clears the cached system info
 * and sets ftSysInfo.cleanDBcalled.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Command CleanDatabase is implemented for cleaning the database. It
 * requires the PASSWORD parameter; the DSN is read from aldeno.ini in the
 * install directory. All tables listed in SystemInfo (and their _T tables)
 * are dropped. <br>
 * 
 * If Cleaning operation is successful then it will update the cmd_status object
 * with success message. Otherwise it will update the cmd_status object with
 * error message.
 */

public class CleanDatabase extends Command {

	/**
	 * Each returned name is uppercased before use, so it can be compared with the uppercased _T
	 * names from getTableNames.
	 */
	protected static final String _systable_query = "Select tblname from SystemInfo";

	protected String m_sUsername = null;

	protected String m_sPassword = null;

	protected String m_sDSN;

	/**
	 * Refilled on every manageSystemTables call and emptied once the drops finish.
	 */
	protected List<String> systemTableList = null;

	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	/**
	 * Starts true; verify and flushCatalog set it false on failure, and exec and
	 * manageSystemTables stop when it is false.
	 */
	boolean status = true;

	public void init() {
		super.init();
		cmdStatus.setCommand(getCommandName());
		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");
		m_sPassword = (String) params.get("PASSWORD");
		// getDataSource returns an empty string, not null, when aldeno.ini is missing or
		// unreadable, so the null check in verify passes and manageSystemTables then skips the
		// lookup on its length check.
		m_sDSN = getDataSource();

	}

	
	public void verify() {

		if ((m_sPassword == null) || (m_sDSN == null)) {
			log.error(getCommandName()+ " password and DSN is required -- Not found" );
			cmdStatus.setError(-2);
			cmdStatus.setResult(false);
			cmdStatus.setReason("CleanDatabase fail");
			status = false;
		} else {
			String installdir = helper.getOmiiProperty("CSInstallDirectory");
			String productFile = installdir + File.separator
					+ "ominstallinfo" + File.separator
					+ "omproduct.ini";
			// Finding omproduct.ini under ominstallinfo stops the clean with error -3307 before
			// any login is tried.
			if (ftUtil.fileExists(productFile)) {
				log.error(getCommandName()
					+ " Database can't be cleaned -- It could be you are in upgrade mode. If you still want to delete" );
				log.error(getCommandName()
					+ " Please delete the product information file manually first" + productFile);

				cmdStatus.setError(-3307);
				cmdStatus.setResult(false);
				cmdStatus.setReason("Database can't be cleaned -- It could be you are in upgrade mode. If you still want to delete,Please delete the product information file manually first"+productFile);
				status = false;
				return;
			}
			String allowcleandatabase = System.getProperty("cs.installer");
			// The test is ftUtil.goodString on the cs.installer system property, not a comparison
			// with the word true.
			if (!ftUtil.goodString(allowcleandatabase)) {
				log.error(getCommandName()
					+ " Database can't be cleaned -- You need to set -Dcs.installer=true to make it work for app/portal server");

				cmdStatus.setError(-3307);
				cmdStatus.setResult(false);
				cmdStatus.setReason("Database can't be cleaned -- You need to set -Dcs.installer=true to make it work for app/portal server");
				status = false;
				return ;
			}
			
			// Logs in through CatalogManager with the install account name and the supplied
			// password; a negative GetErrno is copied into cmdStatus as the error code.
			FTValList list = new FTValList();
			list.setValString("ftcmd", "login");
			list.setValString("username", m_sUsername);
			list.setValString("password", m_sPassword);
			ics.CatalogManager(list);
			if (ics.GetErrno() < 0) {
				log.error(getCommandName()+ " You don't have permission to clean the database " + ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());
				cmdStatus.setResult(false);
				status = false;
				return ;
			}
		   	
		}
	}

	
	public void exec() {
		// When verify failed, exec does nothing, and the failure already in cmdStatus becomes the
		// response.
		if (status){
		manageSystemTables();
		}

	}

	/**
	 * Return command name
	 * 
	 * @return
	 */
	protected String getCommandName() {
		return "CleanDatabase";
	}

	/**
	 * This function manages all ss tables
	 * 
	 * @return
	 */
	protected boolean manageSystemTables() {
		Connection conn = null;
		boolean manageTables = true;

		if (m_sDSN != null) {
			try {
				Context initCtx = new InitialContext();
				if (initCtx != null) {
		
					if (m_sDSN.length() > 0) {
		
						DataSource ds = (DataSource) initCtx.lookup(m_sDSN);
		
						if (ds != null) {
		
							conn = ds.getConnection();
							// Collects every table whose name ends in _T before the SystemInfo
							// query runs; the main table of each is worked out in the drop loop.
							List<String> _ttables = getTableNames(conn);
							if (conn == null)
								return manageTables;
							Statement stmt = conn.createStatement();
		
							try {
								systemTableList = new ArrayList<String>();
								String tblName;
		
								ResultSet rs = stmt.executeQuery(_systable_query);
		
								while (rs.next()) {
									tblName = rs.getString(1);
									tblName = tblName.toUpperCase();
									systemTableList.add(tblName);
								}
		
								int count = -1;
								count = systemTableList.size();
								
								rs.close();
								stmt.close();
								
								// A flush failure is recorded in cmdStatus and stops the drops
								// below.
								flushCatalog();
								if (!status)
									return manageTables;
								// From here the drops share one transaction, which is committed at
								// the end or rolled back in the catch below.
								conn.setAutoCommit(false);
								
								List<String> tablestodelte = systemTableList;
								// drop the _T tables of system tables before the main tables
								if (_ttables != null && _ttables.size() > 0)
								{
									for(String _t:_ttables)
									{
										
										stmt = conn.createStatement();
										try {
											String dropTableQuery = "DROP TABLE "
													+ _t;
											// Strips the last _T to get the main table, e.g.
											// ASSET_T gives ASSET and A_T_T gives A_T; the _T
											// table is dropped only when that main name is in
											// systemTableList.
											String mainTableName=_t.substring(0, _t.lastIndexOf("_T"));
											System.out.println("ssTable Name"+mainTableName);
											if(systemTableList.contains(mainTableName)){
												stmt.executeUpdate(dropTableQuery);		
											}
											
										} catch (SQLException ex) {
										
										} finally {
											if (null != stmt) {
												stmt.close();
											}
										}
										
									}
								}
								
								// tablestodelte is the same list object as systemTableList, so
								// tables are dropped in the order SystemInfo returned them; a
								// failed drop is ignored and the loop goes on.
								for (String tableName : tablestodelte) {
									stmt = conn.createStatement();
									try {
										String dropTableQuery = "DROP TABLE "
												+ tableName;
										log.debug(getCommandName()
												+ " Executing query "
												+ dropTableQuery);
										stmt.executeUpdate(dropTableQuery);
									} catch (SQLException ex) {
										// not a problem if exception raises
										// while dropping
										// table.
									} finally {
										if (null != stmt) {
											stmt.close();
										}
									}
								}
								manageTables = true;
								//if it drop all table then table list should be empty 
								if (manageTables)
									systemTableList.clear();
								conn.commit();
								// Success is recorded even when single drops failed, because those
								// exceptions are caught per table.
								cmdStatus.setError(ftErrors.success);
								cmdStatus.setResult(true);
								cmdStatus.setReason("Clean database successful");
							} catch (Exception exp) {
								// Any other exception rolls back and is logged, but cmdStatus is
								// not changed here.
								conn.rollback();
								log.error(getCommandName() + " "
										+ exp.getMessage());
							}
						}
					}
				}
			} catch (Exception ex) {
				log.error(getCommandName() + " " + ex.getMessage());
			} finally {
				try {
					if (null != conn) {
						conn.close();
					}
					// This finally block runs on every path inside the DSN branch, including the
					// early return after a failed flush, so the cache is cleared and cleanDBcalled
					// set even when nothing was dropped.
					cleanCache();
					ftSysInfo.cleanDBcalled = true;
				} catch (Exception exc) {
					log.error(getCommandName() + " " + exc.getMessage());
				}
			}
		}// End if (m_sDSN != null) {
		// Every assignment to manageTables is true, so the result is always true; callers learn
		// the outcome from cmdStatus.
		return manageTables;
	}// End manageSystemTables

	/**
	 * Builds the data source name from cs.dbconnpicture and cs.dsn in
	 * aldeno.ini.
	 * 
	 * @return the data source name, or an empty string if it can't be read
	 */
	protected String getDataSource() {

		String strFinalDsn = "";
		String strDBconnpicture = "";
		try {
			
			String sIniPath = helper.getOmiiProperty("CSInstallDirectory");
			// Reads aldeno.ini straight under the CSInstallDirectory property, passed through
			// ftUtil.osSafeSpec.
			String sIniFile = (new StringBuilder()).append(sIniPath).append("/").append("aldeno.ini").toString();
			sIniFile = ftUtil.osSafeSpec(sIniFile);
			
			if (ftUtil.fileExists(sIniFile)) {
				File FileObj = new File(sIniFile);
				if (FileObj.exists()) {
					FileInputStream fis = new FileInputStream(sIniFile);

					Properties props = new Properties();
					try {
						props.load(fis);
					} finally {
						fis.close();
					}

					strDBconnpicture = props
							.getProperty("cs.dbconnpicture");

					String strDSN = props.getProperty("cs.dsn");


					// The DSN is the connection picture up to $dsn plus cs.dsn, e.g. jdbc:x:$dsn
					// and mydb give jdbc:x:mydb; text after $dsn is dropped.
					int ndx = strDBconnpicture.indexOf("$dsn");

					// If $dsn is absent, indexOf gives -1 and substring throws; a missing property
					// throws too; either way the catch logs it and an empty string is returned.
					strFinalDsn = strDBconnpicture.substring(0, ndx) + strDSN;

				}// File.exists
			} // fileExists
		} // try
		catch (Exception e) {
			log.error(getCommandName() + " " + e.getMessage());

		}
		return strFinalDsn;
	}// getDataSource

	
	/**
	 * Lists tables of type TABLE in every catalog and schema, finds the TABLE_NAME column by
	 * scanning the column names, and keeps uppercased names ending in _T; an SQLException returns
	 * whatever was gathered so far.
	 */
	public List<String> getTableNames(Connection conn) {
		List<String> ret = new ArrayList<String>();
		try {
			ResultSet tables = null;
			String[] tableType = { "TABLE" };
			DatabaseMetaData meta = conn.getMetaData();
			tables = meta.getTables(null, null, null, tableType);
			ResultSetMetaData rsmd = tables.getMetaData();
			int numColumns = rsmd.getColumnCount();
			List columnNames = new ArrayList();
			for (int j = 0; j < numColumns; j++) {
				columnNames.add(rsmd.getColumnName(j + 1));
			}
			int tableCount = 0;

			while (tables.next()) {
				for (int j = 0; j < numColumns; j++) {
					String tableName = (String) columnNames.get(j);
					if ("TABLE_NAME".equalsIgnoreCase(tableName)) {
						String table = tables.getString((String) columnNames
								.get(j));
						table = table.toUpperCase();
						if (table.endsWith("_T"))
							ret.add(table);
					}
				}
			}
			tables.close();
		} catch (SQLException e) {
		}

		return ret;
	}

	/**
	 * this function will flush the catalog
	 */
	public void flushCatalog() {
		// Flushes the SystemInfo catalog entry, passing the same account as both user and auth
		// user; a negative errno sets status false, which manageSystemTables checks right after
		// this call.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "flushcatalog");
		list.setValString("username", m_sUsername);
		list.setValString("password", m_sPassword);
		list.setValString("authusername", m_sUsername);
		list.setValString("authpassword", m_sPassword);
		list.setValString("tablename", "SystemInfo");
		ics.CatalogManager(list);
		if (ics.GetErrno() < 0) {
			log.error(getCommandName()
				+ " You don't have permission to clean the database "
				+ ics.GetErrno());
			cmdStatus.setError(ics.GetErrno());
			cmdStatus.setResult(false);
			status = false; 
		}
		list.clear();
	}

	/**
	 * This method clears the cached system info
	 */

	public void cleanCache() {
		// The timed hashtable named systeminfo->info is cleared if it exists; only when it is
		// missing is the linked cache of the same name cleared instead.
		ftTimedHashtable sysinfoCache = ftTimedHashtable
				.findHash("systeminfo->info");
		if (null != sysinfoCache) {
			sysinfoCache.clear();
		} else {
			LinkedCache cache = LinkedCacheProvider.INSTANCE.getCache("systeminfo->info");
			if (cache != null) cache.clear();
		}
	}

}// End of CleanDatabase
