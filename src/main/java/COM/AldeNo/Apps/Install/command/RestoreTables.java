/*
 * Saves or restores the rows of one database table, by default SystemACL, through a flat text file
 * under the install directory. init picks the table, operation and install directory from params
 * and resolves a JNDI data source name from aldeno.ini; exec then either exports the table's rows
 * to a file and deletes rows from SystemACL (operation GO, the default) or reads the file back and
 * re-inserts each row (operation ROLLBACK). Both paths work on one connection with auto-commit off
 * and roll back on failure.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.util.LDAPUtil;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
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

public class RestoreTables extends Command {
	private java.lang.String inputDataFilename = "userinput";
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	String iniDir = "";
	String updateTable = null;
	String updateColumn = null;

	public static final String kGO = "GO";
	public static final String kRollback = "ROLLBACK";
	private static final String OPERATION = "OPERATION";
	/**
	 * Placeholder written for rejected column values when storing, turned back into '' or NULL
	 * when restoring.
	 */
	public static final String defaultValue = "NOTHING";
	public static final String tblname = "TABLENAME";
	private String tablenameValue = "SystemACL";
	String op = "NoOperation";

	protected String m_sUsername;
	protected String m_sPassword;
	protected String m_sDSN;

	public RestoreTables() {
	}

	@Override
	public void init() {
		super.init();
		cmdStatus.setCommand(getCommandName());
		m_sUsername = (String) params.get("USERNAME");
		m_sPassword = (String) params.get("PASSWORD");

		if (params.get("INSTALLDIR") != null) {
			iniDir = (String) params.get("INSTALLDIR");
		}
		if (params.get(tblname) != null) {
			tablenameValue = (String) params.get(tblname);
		}
		// GO is the default operation; an OPERATION parameter replaces it.
		op = kGO;
		if (params.get(OPERATION) != null) {
			op = (String) params.get(OPERATION);
		}

		// Resolved once here; when it is null or empty both table methods return true without
		// touching the database.
		m_sDSN = getDataSource();
	}

	@Override
	public void verify() {

	}

	@Override
	public void exec() {
		manageSystemACL(tablenameValue);
	}

	@Override
	protected String getCommandName() {
		return "RESTORETABLES";
	}

	/**
	 * Reads cs.dbconnpicture and cs.dsn from aldeno.ini and joins them: the picture is cut just
	 * before the $dsn marker and the cs.dsn value appended, e.g. "java:comp/env/$dsn" with "csDS"
	 * gives "java:comp/env/csDS"; anything after the marker is dropped. A missing file gives the
	 * empty string, and a missing picture key or a picture without the marker throws, is logged,
	 * and also gives the empty string.
	 */
	protected String getDataSource() {
		String strFinalDsn = "";
		String strDBconnpicture = "";

		try {
			String sIniPath = helper.getOmiiProperty("CSInstallDirectory");
			String sIniFile = sIniPath + "/"
					+ "aldeno.ini";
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
					strDBconnpicture = props.getProperty("cs.dbconnpicture");
					String strDSN = props.getProperty("cs.dsn");

					int ndx = strDBconnpicture.indexOf("$dsn");
					strFinalDsn = strDBconnpicture.substring(0, ndx) + strDSN;
				}
			}
			return strFinalDsn;

		} catch (Exception e) {
			log.error(getCommandName() + " " + e.getMessage());
			return strFinalDsn;
		}
	}

	public void manageSystemACL(String tablename) {
		int errno = 0;
		StringBuffer error = null;
		boolean ok = true;
		// ROLLBACK matches in any case, GO only exactly; any other value skips both and the
		// command reports success.
		if (op.equalsIgnoreCase(kRollback))
			ok = _restoreTable(tablename, "ldap/data");
		else if (op.equals(kGO.trim())) {
			ok = _storeTable(tablename, "ldap/data");
		}
		if (ok) {
			cmdStatus.setError(ftErrors.success);
			cmdStatus.setResult(true);
		} else {
			// On failure only the result flag is set; the error number and reason stay as the
			// table methods or earlier steps left them.
			cmdStatus.setResult(false);
		}

	}

	/**
	 * Exports every row of the table to a file, then deletes SystemACL rows with nonzero cataccess
	 * in one transaction; returns false on any failure.
	 */
	private boolean _storeTable(String tablename, String inputdatadir) {

		Connection conn = null;
		boolean manageTables = true;

		if (m_sDSN != null) {
			try {
				Context initCtx = new InitialContext();
				if (initCtx != null && m_sDSN.length() > 0) {
					DataSource ds = (DataSource) initCtx.lookup(m_sDSN);

					if (ds != null) {
						conn = ds.getConnection();

						if (conn != null) {

							Statement stmt = null;
							stmt = conn.createStatement();

							try {
								List<String> list = new ArrayList<String>();

								String select_query = "Select * from "
										+ tablename;
								ResultSet rs = stmt.executeQuery(select_query);
								int columnCount = rs.getMetaData()
										.getColumnCount();

								// Each row becomes one line with columns joined by '#', values
								// rejected by ftUtil.goodString becoming NOTHING, e.g. (5, null,
								// "Browse") gives "5#NOTHING#Browse".
								while (rs.next()) {
									StringBuffer rowSb = new StringBuffer();
									for (int k = 1; k <= columnCount; k++) {
										String value = rs.getString(k);
										if (!ftUtil.goodString(value)) {
											value = "NOTHING";
										}
										if (k == columnCount) {
											rowSb.append(value);
										} else {
											rowSb.append(value).append("#");
										}
									}
									list.add(rowSb.toString());
								} // while rs.next()

								StringBuffer errors = new StringBuffer();
								String dir = iniDir + "/" + inputdatadir;
								// The file goes under installdir/ldap/data; a non-empty error
								// buffer afterwards aborts before anything is deleted.
								LDAPUtil.storeUserInput(dir, tablename, errors,
										list);
								if (errors.length() > 0) {
									log.error(getCommandName() + " " + errors);
									throw new Exception(errors.toString());
								}

								rs.close();
								stmt.close();

								// Auto-commit is turned off only after the export, so the delete
								// can be rolled back if it fails; it targets SystemACL whatever
								// table name was exported.
								conn.setAutoCommit(false);
								String delete_acl = "delete from SystemACL where cataccess!=0";
								stmt = conn.createStatement();
								try {
									log.debug(getCommandName()
											+ " Executing query " + delete_acl);
									stmt.executeUpdate(delete_acl);
									stmt.close();
								} catch (SQLException ex) {
									log.debug(getCommandName() + ex.toString());
									stmt.close();
									throw ex;
								}
								conn.commit();

								cmdStatus
										.setError(ftErrors.success);
								cmdStatus.setResult(true);
								cmdStatus
										.setReason("Delete record successful");

							} catch (Exception exp) {
								// Any failure after the connection is open rolls back the
								// transaction and makes the method return false.
								manageTables = false;
								conn.rollback();
								log.error(getCommandName() + " "
										+ exp.getMessage());
							}
						}
					}
				}
			} catch (Exception ex) {
				manageTables = false;
				log.error(getCommandName() + " " + ex.getMessage());
			} finally {
				try {
					// conn is still null when the lookup or connection step did not complete; the
					// resulting exception here is caught and only logged.
					conn.close();
				} catch (Exception exc) {
					log.error(getCommandName() + " " + exc.getMessage());
				}
			}
		}
		return manageTables;
	}

	/**
	 * Reads the saved lines back and inserts each as a new row of the table, all in one
	 * transaction.
	 */
	private boolean _restoreTable(String tablename, String inputdatadir) {

		Connection conn = null;
		boolean manageTables = true;

		if (m_sDSN != null) {
			try {
				Context initCtx = new InitialContext();
				if (initCtx != null && m_sDSN.length() > 0) {
					DataSource ds = (DataSource) initCtx.lookup(m_sDSN);

					if (ds != null) {
						conn = ds.getConnection();

						if (conn != null) {
							Statement stmt = null;
							stmt = conn.createStatement();

							try {
								StringBuffer errors = new StringBuffer();
								String dir = iniDir + "/" + inputdatadir;
								List<String> list = LDAPUtil.loadUserInput(dir,
										tablename, errors);

								// get columncount of the table
								String select_query = "Select * from "
										+ tablename;
								// The select is run only to read the column count and column types
								// from its metadata; its rows are not used.
								ResultSet rs = stmt.executeQuery(select_query);
								int columnCount = rs.getMetaData()
										.getColumnCount();
								List<String> qlist = new ArrayList<String>();

								for (String str : list) {
									StringBuffer query = new StringBuffer(
											"insert into " + tablename);
									query.append(" values(");
									// Each line must split into at least as many parts as the
									// table has columns; a shorter line throws and rolls back the
									// whole restore before any insert runs.
									String[] arr = str.split("#");

									for (int k = 1; k <= columnCount; k++) {
										String value = arr[k - 1];
										int ctype = rs.getMetaData()
												.getColumnType(k);

										// Numeric types are written bare, text types quoted, date
										// and time types quoted unless NOTHING, and any other type
										// bare. NOTHING becomes '' in quoted columns and NULL in
										// bare ones, e.g. "5#NOTHING#Browse" for INTEGER, VARCHAR,
										// VARCHAR gives values(5,'','Browse').
										boolean quoteneeded = false;
										if (java.sql.Types.BIGINT == ctype
												|| java.sql.Types.DECIMAL == ctype
												|| java.sql.Types.SMALLINT == ctype
												|| java.sql.Types.INTEGER == ctype) {
											quoteneeded = false;
										} else if (java.sql.Types.FLOAT == ctype
												|| java.sql.Types.DOUBLE == ctype
												|| java.sql.Types.NUMERIC == ctype) {
											quoteneeded = false;
										} else if (java.sql.Types.VARCHAR == ctype
												|| java.sql.Types.LONGVARCHAR == ctype
												|| java.sql.Types.CHAR == ctype
												|| java.sql.Types.NVARCHAR == ctype
												|| java.sql.Types.LONGNVARCHAR == ctype
												|| java.sql.Types.NCHAR == ctype
												|| java.sql.Types.CLOB == ctype) {
											quoteneeded = true;
										} else if (java.sql.Types.DATE == ctype
												|| java.sql.Types.TIME == ctype
												|| java.sql.Types.TIMESTAMP == ctype) {
											quoteneeded = !value.equalsIgnoreCase(defaultValue);
										}

										if (quoteneeded) {
											if (value.equalsIgnoreCase(defaultValue))
												value = "";
											// escape embedded quotes so the literal stays intact
											query.append("'").append(value.replace("'", "''")).append("'");
										} else {
											if (value.equalsIgnoreCase(defaultValue))
												value = "NULL";
											query.append(value);
										}
										if (k != columnCount)
											query.append(",");
									} // for
									query.append(")");
									qlist.add(query.toString());
								} // for

								rs.close();
								stmt.close();
								conn.setAutoCommit(false);

								// An insert that fails is logged and skipped; the remaining
								// inserts still run and are committed.
								for (String str : qlist) {
									stmt = conn.createStatement();
									try {
										log.info(getCommandName()
												+ " Executing query " + str);
										stmt.executeUpdate(str);
										stmt.close();
									} catch (SQLException ex) {
										log.info(getCommandName()
												+ ex.toString());
										stmt.close();
									}
								}

								conn.commit();

								cmdStatus
										.setError(ftErrors.success);
								cmdStatus.setResult(true);
								cmdStatus
										.setReason("Restore database successful");

							} catch (Exception exp) {
								manageTables = false;
								conn.rollback();
								log.error(getCommandName() + " "
										+ exp.getMessage());
							}
						}
					}
				}
			} catch (Exception ex) {
				manageTables = false;
				log.error(getCommandName() + " " + ex.getMessage());
			} finally {
				try {
					conn.close();
				} catch (Exception exc) {
					log.error(getCommandName() + " " + exc.getMessage());
				}
			}
		}
		return manageTables;
	}
}
