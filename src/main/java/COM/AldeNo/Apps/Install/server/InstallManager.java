/*
 * Carries out one install request from a parameter table, either as a test run or as a command
 * made by CommandFactory. registerParameter must be called before execute, because every path
 * reads htParams and ftStatus. The test run checks DDL rights and system tables through a JNDI
 * DataSource, then tries a catalog login with the install account. Each outcome is recorded in the
 * shared ftStatusCode through handleMessage, and the later call's reason, error, command and
 * result replace the earlier ones.
 */
package COM.AldeNo.Apps.Install.server;

import COM.AldeNo.Apps.Install.command.CommandFactory;
import COM.AldeNo.Apps.Install.command.ICommand;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstallManager
{

    /**
     * A scratch table that is dropped, created and dropped again to prove the connection may run
     * DDL.
     */
    protected static final String m_dropTable = "DROP TABLE JJJJData";
    protected static final String m_createTable = "CREATE TABLE JJJJData (title varchar(10))";
    
	/**
	 * Returns the names of the tables flagged as system tables.
	 */
	protected static final String _systable_query = "Select tblname from SystemInfo where systable='yes'";
    protected static final String m_setJSPRootStr = "SetJSPRoot";
    protected static final String m_TestDBPermissionStr = "TestDBPermission";
    protected static final String m_TestSystemTables = "TestSystemTables";
    protected static final String futuretenseini = "aldeno.ini";
    private static final String _upgrade = "upgrade";
    
    protected static final String m_TestSystemUsers = "TestSystemUsers";
    
    
    /**
     * Rebuilt by each registerParameter call and filled by handleMessage.
     */
    protected ftStatusCode ftStatus;
    protected Hashtable htParams;

    Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

    public InstallManager()
    {
    }

    public void registerParameter(Hashtable htParams)
    {
        // A shallow copy, so later changes to the caller's table do not reach this one, though the
        // value objects are shared.
        this.htParams = (Hashtable)htParams.clone();
        ftStatus = new ftStatusCode();
    }

    public String execute()
    {
        // Any value under the "test" key selects test mode, and the booleans returned by both
        // tests are ignored.
        if(htParams.get("test") != null)
        {
            testDBPermissions();
            testSystemUsers();
            // Since testSystemUsers runs second, its reason and result replace those set by
            // testDBPermissions whenever it calls handleMessage.
            return ftStatus.getStrResult();
        } else
        {
            return invokeCommand();
        }    
    }

	protected void testDBPermissions() {
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		String strDSN = null;
		Connection conn = null;

		// With no DSN key, a null DSN or an empty one, no test runs and no message is recorded.
		if (htParams.containsKey("DSN")) {
			strDSN = (String) htParams.get("DSN");
			if (strDSN != null) {
				try {
					Context initCtx = new InitialContext();
					if (initCtx != null && strDSN.length() > 0) {
						DataSource ds = (DataSource) initCtx.lookup(strDSN);
						if (ds != null) {
							conn = ds.getConnection();
							if (conn != null) {
								Statement stmt = conn.createStatement();
								try {
									// The first drop fails when the table does not exist yet, and
									// that failure is ignored.
									stmt.executeUpdate(m_dropTable);
									stmt.close();
								} catch (Exception ex) {
									stmt.close();
								}

								stmt = conn.createStatement();
								// The create is not guarded, so its failure reaches the outer
								// catch and is recorded as a failure.
								stmt.executeUpdate(m_createTable);
								stmt.close();

								try {
									stmt = conn.createStatement();
									stmt.executeUpdate(m_dropTable);
									stmt.close();
								} catch (Exception ex) {
								}

								// Success is recorded only when testSystemTables returns true; a
								// false result records nothing.
								boolean bTestSystemTable = testSystemTables(conn);
								if (bTestSystemTable) {
									handleMessage("success", 0, m_TestDBPermissionStr + ", " + m_TestSystemTables,
											"It worked", m_TestDBPermissionStr, "It worked");
								}
							}
						}
					}
				} catch (Exception ex) {
					handleMessage("failure", 0, m_TestDBPermissionStr + ", " + m_TestSystemTables, ex.getMessage(),
							m_TestDBPermissionStr, ex.getMessage());
					log.error(ex.getMessage());
				} finally {
					// The connection is closed on every path, and a close failure is recorded as a
					// failure message.
					try {
						if (conn != null)
							conn.close();
					} catch (Exception ex) {
						handleMessage("failure", 0, m_TestDBPermissionStr + ", " + m_TestSystemTables, ex.getMessage(),
								m_TestDBPermissionStr, ex.getMessage());
						log.error(ex.getMessage());
					}
				}
			}
		}

	}

    protected boolean testSystemTables(Connection conn)
    {
		List<String> systemTableList = null;
		boolean manageTables = false;
		// A ReInit value of "true", in any case, returns true without touching the database.
		String strReinit = (String) htParams.get("ReInit");

		if (strReinit != null && strReinit.compareToIgnoreCase("true") == 0) {
			manageTables = true;
			return manageTables;
		}

		if (conn != null) {
			try {
				Statement stmt = null;
				ResultSet rs = null;
				stmt = conn.createStatement();
				systemTableList = new ArrayList<String>();

				try {
					// A failing query is treated as a new install and returns true.
					rs = stmt.executeQuery(_systable_query);
				} catch (Exception e) {
					log.info("Warning : failure in executing query '" + _systable_query
							+ "' ,new install,continue ");
					try { stmt.close(); } catch (SQLException se) { }
					manageTables = true;
					return manageTables;
				}

				int colCount = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					// Only the first column, the table name, is read.
					systemTableList.add(rs.getString(1));
				}
				int count = -1;
				count = systemTableList.size();
				rs.close();
				stmt.close();

				// Each listed table is dropped only when 1 to 17 names were found, and nothing is
				// dropped for 0 or 18 or more. A failed drop is logged and the loop continues with
				// the next name.
				if (count > 0 && count < 18) {
					Iterator it = systemTableList.iterator();

					while (it.hasNext()) {
						String dropTableQuery = "DROP TABLE ";
						try {
							stmt = conn.createStatement();
							dropTableQuery = dropTableQuery + (String) it.next();
							stmt.executeUpdate(dropTableQuery);
							stmt.close();
						} catch (SQLException sqle) {
							log.info("Warning: failure in executing query '" + dropTableQuery
									+ "',continue");
							stmt.close();
						}
					}
				}
				
				// Every path that reaches here returns true, even if the later commit throws,
				// because the flag is already set.
				manageTables = true;
				// clear the list so that it holds no references to the names.
				if (manageTables && !systemTableList.isEmpty()) {
					systemTableList.clear();
				}
				// Commits only when auto-commit is off.
				if (!conn.getAutoCommit())
					conn.commit();
			} catch (Exception exp) {
				// An exception before the flag is set leaves the result false and rolls back when
				// auto-commit is off.
				try {
					if (!conn.getAutoCommit())
						conn.rollback();
				} catch (Exception e) {
					log.error("TestSystemTables,connection rollback exception, " + e.getMessage());
				}
				log.error("TestSystemTables " + exp.getMessage());
			}
		}
		return manageTables;
	}

    /**
     * Returns true without recording any message when omproduct.ini is absent from the install
     * directory.
     */
    protected boolean testSystemUsers()
    {
        boolean status = true;
        
        
        try
        {
            String installdir = (String) htParams.get("CSInstallDirectory");
            String productFile = installdir + File.separator + "ominstallinfo" + File.separator
                    + "omproduct.ini";
            if(!ftUtil.fileExists(productFile))
            	return status;
                
            StringBuffer errorbuffer = new StringBuffer();
            
            ICS ics = null;
            if (htParams.get("ics") != null)
            {
                ics = (ICS) htParams.get("ics");
                log.info("Command ICS_OBJECT is available in params");
            }
            
            String csusername = null;
            if(htParams.get("CSInstallAccountName") != null)
            {
                csusername = (String) htParams.get("CSInstallAccountName");
            }
            
            String cspassword = null;
            if(htParams.get("CSInstallAccountPassword") != null)
            {
                cspassword = (String) htParams.get("CSInstallAccountPassword");
                // The stored password is decrypted before the login.
                cspassword = ftCrypto.decrypt(cspassword);
            }
            
            FTValList list = new FTValList();
            list.setValString("ftcmd", "login");
            list.setValString("username", csusername);
            list.setValString("password", cspassword);
            // Without an "ics" parameter this call throws, and the catch records a failure.
            ics.CatalogManager(list);
            
            
            // A negative errno counts as a failed login; the errno is stored and recorded.
            if(ics.GetErrno() < 0)
            {
                log.error("User/Password mismatch. Login failed for username " + csusername
                    + " ,error no = " + ics.GetErrno());
                ftStatus.setError(ics.GetErrno());
                handleMessage("failure", ics.GetErrno(), m_TestSystemUsers, "failure", m_TestSystemUsers, "failure");
                status = false;
            } else
            {
                handleMessage("success", 0, m_TestSystemUsers, "It worked", m_TestSystemUsers, "It worked");
                status = true;
            }
        }
        catch(Exception exp)
        {
            handleMessage("failure", 0, m_TestSystemUsers, exp.getMessage(), m_TestSystemUsers, exp.getMessage());
            log.error(exp.getMessage());
            status = false;
        }
        
        return status;
    }

    /**
     * Does the same login check as testSystemUsers, but with the CSInstallApp account keys and no
     * try/catch, so exceptions reach the caller.
     */
    private boolean validateAccounts()
    {
    	
    	boolean _ret = true;
    	String installdir = (String) htParams.get("CSInstallDirectory");
        String productFile = installdir + File.separator + "ominstallinfo" + File.separator
                + "omproduct.ini";
        if(!ftUtil.fileExists(productFile))
        	return _ret;
        
        ICS ics = null;
        if (htParams.get("ics") != null)
        {
            ics = (ICS) htParams.get("ics");
            log.info("Command ICS_OBJECT is available in params");
        }
        
        String csusername = null;
        if(htParams.get("CSInstallAppName") != null)
        {
            csusername = (String) htParams.get("CSInstallAppName");
        }
        
        String cspassword = null;
        if(htParams.get("CSInstallAppPassword") != null)
        {
            cspassword = (String) htParams.get("CSInstallAppPassword");
            cspassword = ftCrypto.decrypt(cspassword);
        }
        
        FTValList list = new FTValList();
        list.setValString("ftcmd", "login");
        list.setValString("username", csusername);
        list.setValString("password", cspassword);
        ics.CatalogManager(list);
        
        if(ics.GetErrno() < 0)
        {
            log.error("User/Password mismatch. Login failed for username " + csusername
                + " ,error no = " + ics.GetErrno());
            ftStatus.setError(ics.GetErrno());
            handleMessage("User/Password mismatch. Login failed for username " + csusername, 
            		ics.GetErrno(), m_TestSystemUsers, "failure", m_TestSystemUsers, "failure");
            _ret = false;
        } else
        {
        	handleMessage("success", 0, m_TestSystemUsers, "It worked", m_TestSystemUsers, "It worked");
        	_ret = true;
        }
		return _ret;
    }
    
    
    
    /**
     * Builds an HTML status page with each version string, its newlines turned into br tags, then
     * the current date and ftStatus.getString().
     */
    protected String getResponse()
    {
        StringBuffer sbResponse = new StringBuffer();
        sbResponse.append("<html><head><title>Hello World!</title></head>");
        sbResponse.append("<body><b>Welcome to WebCenter Sites 11gR1!</b><br>");

        // add version information
        sbResponse.append("<br><font color='blue'>");
        FBuild fb = new FBuild();
        Iterator iterator = FBuild.getVersions().iterator();

        while(iterator.hasNext())
        {
            sbResponse.append(ftUtil.replaceAll(iterator.next().toString(), "\n", "<br>\n"));
        }

        // add the date and the status
        sbResponse.append("</font><hr>");
        sbResponse.append(new Date().toString());
        sbResponse.append("<br><br> View source to see embedded status<br><br>");
        sbResponse.append("</p>Result : " + ftStatus.getString());
        sbResponse.append("</body></html>");

        return sbResponse.toString();
    }

    public String invokeCommand()
    {
    	
        // The factory picks the command from the parameters. Any exception from it is recorded as
        // a failure, and the HTML status page is returned instead.
        ICommand cmd = CommandFactory.newCommandInstace(htParams);
        try
        {
            return cmd.execute();
        } catch(Exception e)
        {
            handleMessage("failure", 0, "ExecutingCommand", e.getMessage(), "Error", e.toString());
            return getResponse();
        }
    }


    /**
     * Replaces the four status fields on every call, but adds a parameter only when both key and
     * value are non-null.
     */
    protected void handleMessage(String strReason, int nErrorNo, String strCommand, String strResult, String sKey, String sValue)
    {
        ftStatus.setReason(strReason);
        ftStatus.setError(nErrorNo);
        ftStatus.setCommand(strCommand);
        ftStatus.setResult(strResult);
        if(sKey != null && sValue != null)
            ftStatus.addParam(sKey, sValue);
    }

}
