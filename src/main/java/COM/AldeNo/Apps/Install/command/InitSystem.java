/*
 * Initializes or reinitializes the system tables through the catalog manager during install. init
 * gathers the credentials and paths, and resolves a data source name through aldeno.ini. exec
 * copies these values and every String param into one FTValList. It then either sends
 * ReInitializeSystem or calls manageSystemTables, which inspects and may drop system tables over
 * JDBC, before sending InitializeSystem. A table-already-exists error leads to a deinit and a
 * second init through callDeInitandInit, and the final ics.GetErrno() decides the reported status.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitSystem extends Command {

	// implementation for "InitSystem" command.
	protected String m_sUsername = null;

	protected String m_sPassword = null;

	protected String m_sDSN;

	protected String m_sReinit = null;

	protected String m_sElementPath = null;

	protected String m_sAssetDir = null;
	
	/**
	 * Holds the names read from SystemInfo by manageSystemTables. It stays null when no connection
	 * is made, and exec branches on null, empty, or its size.
	 */
	protected List systemTableList = null;
	
	/**
	 * Returns one table name per row, and only the first column is read.
	 */
	protected static final String _systable_query = "Select tblname from SystemInfo where systable='yes'";
	
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	
	
	/**
	 * init input parms for command
	 */
	public void init() {
		super.init();
		cmdStatus.setCommand(getCommandName());
		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");
		m_sPassword = (String) params.get("PASSWORD");
		m_sDSN = (String) params.get("DSN");
		m_sReinit = (String) params.get("REINITIALIZE");
		m_sElementPath = (String) params.get("ELEMENTPATH");

		String cgipath = helper.getOmiiProperty("sCgiPath");
		// The substring drops the leading slash. An sCgiPath of "/cs/" gives "/cs/aldeno_cs".
		m_sAssetDir = cgipath + "/aldeno_cs".substring(1);

		// getDataSource returns "" when the ini file or its picture is missing. m_sDSN then
		// becomes empty rather than null, and manageSystemTables skips the lookup because of its
		// length check.
		if(m_sDSN != null){
			m_sDSN = getDataSource(m_sDSN);
		}
		// log display message
		String sdisplayText = (String) params.get("DISPLAYTEXT");
		
		if (sdisplayText != null) {
			log.info(getCommandName() + " " + sdisplayText);
			// Removing DISPLAYTEXT and ERRORMESSAGE here keeps them out of the params that exec
			// copies into the catalog manager request.
			params.remove("DISPLAYTEXT");
		}

		if (params.get("ERRORMESSAGE") != null) {
			params.remove("ERRORMESSAGE");
		}
	}

	public void verify() {
		// need to check that all required input parms are set.
		log.debug(getCommandName() +"in initsystem verify...");
		// Missing values are only logged here, and cmdStatus is not changed.
		if ((m_sUsername == null) || (m_sPassword == null)
				|| (m_sElementPath == null) || (m_sAssetDir == null)
				|| (m_sDSN == null)) {
			log.error(getCommandName() + " invalid parameters");
		}
	}

	public void exec() {

		boolean bRC = false;
		boolean bDeinit = false;
		FTValList vIn = new FTValList();

		vIn.setValString("authusername", m_sUsername);
		vIn.setValString("authpassword", m_sPassword);
		vIn.setValString("username", m_sUsername);
		vIn.setValString("password", m_sPassword);
		vIn.setValString("assetDir", m_sAssetDir);
		vIn.setValString("sharedDir", m_sElementPath);
		// Every String-valued param is added after the fixed keys, and non-String values are
		// skipped. The PASSWORD key is masked only in the debug log.
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
			String sKey = (String) e.nextElement();
			Object objValue = params.get(sKey);
			if (objValue instanceof String) {
				vIn.setValString(sKey, (String) objValue);
				
				log.debug(getCommandName() + " sKey = " + sKey + ", value = "
						+ ("PASSWORD".equalsIgnoreCase(sKey) ? "****" : (String) objValue));

			}
		}

		// "true" in any letter case selects reinitialization and skips the system table check
		// entirely.
		if (m_sReinit != null
				&& m_sReinit.compareToIgnoreCase("true") == 0) {
			log.debug(getCommandName() + " m_sReinit = " + m_sReinit);
			vIn.setValString("ftcmd", "ReInitializeSystem");
			bRC = ics.CatalogManager(vIn);
		} else {
			
			// Fills systemTableList and drops a partial set of tables. Dropping them all leaves the
			// list empty, which lets the branch below run; a partial set left in place fails.
			manageSystemTables();
			
			// system tables are initialized only when the table list was read and is now empty
			if ( systemTableList!=null && systemTableList.size()==0 ) {			
				vIn.setValString("ftcmd", "InitializeSystem");
				bRC = ics.CatalogManager(vIn);
			}
			else if ( systemTableList!=null && systemTableList.size()<18 ) {
				log.error(getCommandName() + " Could not drop the partial set of system tables");
				cmdStatus.setError(ftErrors.dberror);
				cmdStatus.setResult(false);
				cmdStatus.setReason(getCommandName() + " failed: could not drop the partial set of system tables");
				return;
			}
			else {
				// Reached with 18 or more listed tables, or with a null list when no connection
				// was made.
				System.out.println(" Not required to do anyt thing");
			}
						
		}

		if (ics.GetErrno() < 0) {
			System.out.println("ics.GetErrno() = "
					+ ics.GetErrno());
			
			// Only the table-already-exists error gets a retry. Any other negative number goes
			// straight to the failure branch below.
			if (ics
					.GetErrno() == ftErrors.tableAreadyExists) {
				callDeInitandInit(vIn);
			}

			// The error number is read again after the retry, so a successful deinit and init
			// clears the failure.
			if (ics.GetErrno() < 0) {
				bRC = false;
				log.error(getCommandName()
						+ "Problem in CatalogManager. Error number="
						+ ics.GetErrno());
				cmdStatus.setError(ics.GetErrno());
			}
		}
		// Success is judged from ics.GetErrno(), not from bRC.
		if (ics.GetErrno() >= 0) {
			log.info(getCommandName() + " successful InitSystem");
			cmdStatus.setError(ftErrors.success);
			cmdStatus.setResult(true);
			cmdStatus.setReason("InitSystem successful");
		}
	}
	
	/**
	 * Runs deInitSystem and, if that succeeds, InitializeSystem again.
	 * 
	 * @param vIn
	 *            a valid FTValList
	 * @return the error number
	 */
	protected int callDeInitandInit(FTValList vIn) {
		System.out.println("in callDeInitandInit...");
		boolean bDeinit = false;
		boolean bRC = false;
		// Overwrites ftcmd in the caller's list and adds deinitkey, so vIn keeps these values
		// after return.
		vIn.setValString("ftcmd", "deInitSystem");
		vIn.setValString("deinitkey", "CSUNINSTALLER");
		bDeinit = ics.CatalogManager(vIn);
		System.out.println("ics.GetErrno() = "
				+ ics.GetErrno());
		// InitializeSystem is sent again only when the deinit reported no error.
		if (ics.GetErrno() >= 0) {
			System.out.println("calling initsys again...");
			vIn.setValString("ftcmd", "InitializeSystem");
			bRC = ics.CatalogManager(vIn);
		}
		System.out.println("callDeInitandInit error no = "
				+ ics.GetErrno());
		// exec ignores this return value and reads ics.GetErrno() itself.
		return ics
		.GetErrno();
	}
	
	
	/**
	 * Looks up m_sDSN through JNDI and reads the system table names into systemTableList. When
	 * there are 1 to 17 names, it drops each table with DROP TABLE. The list is cleared only if
	 * every listed table is gone afterwards, and the returned flag is always true.
	 */
	protected boolean manageSystemTables(){
		
		System.out.println("getSystemTableCount...DSN = "+m_sDSN);
		Connection conn = null;
		boolean manageTables = true;
		
		
			if(m_sDSN!=null){
			
			try {
				Context ctxt = new InitialContext();
				if (ctxt != null && m_sDSN.length() > 0) {
					DataSource ds = (DataSource) ctxt.lookup(m_sDSN);
					if (ds != null) {
						conn = ds.getConnection();
						if (conn != null) {
							Statement stmt = conn.createStatement();
							try {						
								// The list is created before the query runs, so a query that
								// throws leaves it empty. exec treats an empty list like no system
								// tables and initializes.
								systemTableList = new ArrayList();
								ResultSet rs = stmt.executeQuery(_systable_query);					
								ResultSetMetaData rsmd = rs.getMetaData();
								
								int columnCount = rsmd.getColumnCount();
								System.out.println("Column count = "+columnCount);
								while (rs.next()) {
									systemTableList.add(rs.getString(1));
								}
								
								int count = -1;
								count = systemTableList.size();
								
								rs.close();
								stmt.close();
								// an incomplete set of system tables is dropped so the system can be initialized again
								if(count >0 && count<18){
									boolean allDropped = true;
									Iterator it = systemTableList.iterator();
									while(it.hasNext()){
										String sTable = (String)it.next();
										try {	
										// A new statement is created for each drop because the
										// query statement was closed above.
										stmt = conn.createStatement() ;
										String dropTableQuery ="DROP TABLE "+sTable;
										
										stmt.executeUpdate(dropTableQuery);
										stmt.close();
										}catch (SQLException ex) {
											log.error(getCommandName() + " " + ex.getMessage());
											// a listed table that is already gone needs no drop
											ResultSet left = conn.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
											while (left.next())
												if (sTable.equalsIgnoreCase(left.getString("TABLE_NAME")))
													allDropped = false;
											left.close();
										}
										
									}
								manageTables = true;
								// Clearing the list is what lets exec send InitializeSystem.
								if(manageTables && allDropped)
								systemTableList.clear();
								}
								
							} catch (Exception exp) {
								log.error(getCommandName() + " " + exp.getMessage());
							}
							
						}
					}

				}
			} catch (Exception ex) {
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
	
	
	
	
	
	/**
	 * Reads cs.dbconnpicture from aldeno.ini, keeps the text before "$dsn" and appends
	 * strDSN. Anything after "$dsn" is dropped. "java:comp/env/$dsn" with "csDS" gives
	 * "java:comp/env/csDS". A missing file gives "". A missing property or a picture without
	 * "$dsn" throws and also gives "".
	 */
	protected String getDataSource(String strDSN){
		
		String strFinalDsn = "";
		String strDBconnpicture ="";
		try{
			String sIniPath = helper.getOmiiProperty("CSInstallDirectory");
			String sIniFile = sIniPath + "/" +"aldeno.ini";
			sIniFile = ftUtil.osSafeSpec(sIniFile);
			System.out.println("sIniFile = "+sIniFile);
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
					
					int ndx = strDBconnpicture.indexOf("$dsn");
					strFinalDsn = strDBconnpicture.substring(0,ndx)+strDSN;
				}
			}
				
		}catch(Exception e){
			log.error(getCommandName() + " " + e.getMessage());
		}
		
		return strFinalDsn;
	}
	
	protected String getCommandName() {
		return "InitSystem";
	}

}
