/*
 * Drops a set of system tables from the database behind a JNDI data source, unless the
 * REINITIALIZE parameter is "true". init builds the JNDI name from the DSN parameter and the
 * cs.dbconnpicture entry in aldeno.ini. verify and exec then read the fields that init fills, so
 * init must run first. exec calls manageSystemTables, which reads the table names from SystemInfo,
 * drops them and records success in cmdStatus.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class resolves the ContentServer data source and drops
 *  the system tables listed in the SystemInfo table.
 */
public class SetupDatabase extends Command
{
	/**
	 * Only the first column is read, as the table name to drop.
	 */
	protected static final String _systable_query = "Select tblname from SystemInfo where systable='yes'";
	protected String m_sUsername = null;
	protected String m_sPassword = null;
	protected String m_sDSN; // dataSourceName
	protected String m_sReinit = null;
	/**
	 * Rebuilt on every manageSystemTables call and emptied again after the drops, so it holds
	 * names only while that call runs.
	 */
	protected List systemTableList = null;
	Log log = LogFactory.getLog("com.fatwire.logging.cs");	
	
	/** Get the parameter values from the template token. */
	@Override
	public void init()
	{
		super.init();
		cmdStatus.setCommand( getCommandName() );
		// The user name comes from the install properties, not from the template parameters; a
		// null here fails verify.
		m_sUsername = helper.getOmiiProperty( "CSInstallAccountName" );
		m_sPassword = (String)params.get( "PASSWORD" );
		m_sDSN = (String)params.get( "DSN" );
		m_sReinit = (String)params.get( "REINITIALIZE" );
		helper.getOmiiProperty( "sCgiPath" );
		
		// Without a DSN parameter the field stays null, so verify reports that user input is
		// required.
		if( m_sDSN != null )
		{
			// Replaces the raw DSN with the name built from cs.dbconnpicture in aldeno.ini.
			m_sDSN = getDataSource( m_sDSN );
		}
		// DISPLAYTEXT is logged once and then removed from params; a stale ERRORMESSAGE is removed
		// as well.
		String sdisplayText = (String)params.get("DISPLAYTEXT");
		if(sdisplayText != null){
			log.info(getCommandName() + " " + sdisplayText);
			params.remove("DISPLAYTEXT");
		}
		if(params.get("ERRORMESSAGE")!=null)
			params.remove("ERRORMESSAGE");
	}

	/** verify that username, password and DSN are present.
	*/
	@Override
	public void verify()
	{
		log.debug( getCommandName() + "verifying parameters for SETUPDATABASE ..." );
        // Only the failure case touches cmdStatus; with all three values present the status is
        // left as it is.
        if( m_sUsername == null || m_sPassword == null || m_sDSN == null )
		{
			log.error( getCommandName() + " password and DSN is required -- invalid parameters" );
			cmdStatus.setError( -2 );//user input required!!
			cmdStatus.setResult( false );
			cmdStatus.setReason( getCommandName() + "failed" );
		}
	}

	/** drop the system tables in the database.
 	*/
	@Override
	public void exec()
	{
		boolean bRC = false;
		boolean bDeinit = false;
		//don't delete tables if re-initializing
		if( m_sReinit == null || m_sReinit.compareToIgnoreCase( "true" ) != 0 ) 
		{
			// For example, "TRUE" skips the drop, while "yes" or a missing value still runs it;
			// cmdStatus is set to success only inside manageSystemTables.
			bRC = manageSystemTables();
			if( bRC )
				log.info(getCommandName() + "successful.");
		}
	}
	
    /**
     * manageSystemTables
     * This function reads the database for the systemtable list and, if
     * between 1 and 17 system tables are found, drops each of them.
     */
    protected boolean manageSystemTables(){
		Connection conn = null;
		boolean manageTables = false;
		if( m_sDSN != null ){
			try{
				Context initCtx = new InitialContext();
				// An empty name, which getDataSource returns when aldeno.ini cannot be read, skips
				// the lookup, and the method returns false.
				if(initCtx != null && m_sDSN.length() > 0 ){
					DataSource ds = (DataSource) initCtx.lookup(m_sDSN);					
					if( ds != null ){
						conn = ds.getConnection();
						if( conn != null ){
							Statement stmt = conn.createStatement();
							try{								
								systemTableList = new ArrayList();									
								ResultSet rs = stmt.executeQuery(_systable_query);									
								rs.getMetaData().getColumnCount();
								// All names are collected and the result set is closed before any
								// DROP runs on the same connection.
								while (rs.next()){
									systemTableList.add(rs.getString(1));
								}
								int count = -1;
								//get the current number of system tables in database
								count = systemTableList.size();
								rs.close();
								stmt.close();
								// drop the system tables
								if(count > 0 && count < 18){
									for(Iterator it = systemTableList.iterator();it.hasNext();){
										// Each drop uses its own statement, and a failed drop is
										// swallowed so the remaining tables are still tried.
										try{
											stmt = conn.createStatement();
											String dropTableQuery = "DROP TABLE "+(String)it.next();
											stmt.executeUpdate(dropTableQuery);
											stmt.close();
										}catch (SQLException ex) {
											stmt.close();
										}
									}
								}
								
								// Set once reading has finished, whether or not any table was
								// dropped.
								manageTables = true;									
								// do clean up
								if(manageTables){
									if (false == systemTableList.isEmpty())
										systemTableList.clear();
								}									
								// Under auto-commit each DROP has already been committed, so an
								// explicit commit is needed only when auto-commit is off.
								if( !conn.getAutoCommit() )
									conn.commit();
								cmdStatus.setError( ftErrors.success );
								cmdStatus.setResult( true );
								cmdStatus.setReason( getCommandName() + "successful" );
							}catch (Exception exp){
								// An exception before the success flag is set leaves the method
								// returning false and cmdStatus unchanged.
								conn.rollback();
								log.error( getCommandName() + " " + exp.getMessage() );
							}
						}
					}
				}
			}catch(Exception ex){
				// Lookup and connection failures are only logged, and the method returns false.
				log.error( getCommandName() + " " + ex.getMessage() );
			}finally{
				try{
					conn.close();
				}catch (Exception exc){
					log.error( getCommandName() + " " + exc.getMessage() );
				}
			}
		}
		return manageTables;
	}

	/**
	 * Keeps the part of cs.dbconnpicture before "$dsn" and appends strDSN, so "jdbc/$dsn" with
	 * "csDS" gives "jdbc/csDS", and any text after "$dsn" is dropped.
	 */
	protected String getDataSource( String strDSN )
	{ 
		String strFinalDsn = "";
		String strDBconnpicture = "";
		try
		{
			String sIniPath = helper.getOmiiProperty( "CSInstallDirectory" );
			/* append aldeno.ini to get the complete path+file name */
			String sIniFile = sIniPath + "/" + "aldeno.ini";
			/* convert to OS values */
			sIniFile = ftUtil.osSafeSpec( sIniFile );

			System.out.println( "sIniFile = " + sIniFile );
			// If the ini file is not found, the result stays "".
			if( ftUtil.fileExists( sIniFile ) )	
			{
				File FileObj = new File( sIniFile );
				if( FileObj.exists() )
				{ 
					FileInputStream fis = new FileInputStream( sIniFile );
					Properties props = new Properties();
					try
					{
						props.load( fis );
					}
					finally
					{
						fis.close();
					}
					strDBconnpicture = props.getProperty( "cs.dbconnpicture" );
					int ndx = strDBconnpicture.indexOf( "$dsn" );
					strFinalDsn = strDBconnpicture.substring( 0, ndx ) + strDSN;
				}
			}
		}
		catch( Exception e )
		{
			// Any read or parse error is logged and "" is returned.
			log.error( getCommandName() + " " + e.getMessage() );
		}
		return strFinalDsn;
	}
	
	@Override
	protected String getCommandName()
	{
		return "SETUPDATABASE";
	}
}
