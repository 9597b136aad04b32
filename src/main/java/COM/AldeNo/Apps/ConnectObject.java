/*
 * Describes one saved server connection and stores it in Java Preferences under keys made of a
 * property name plus a numeric index. serialize writes the five values for index n, and
 * getConnectObject reads the same keys back. It builds an instance only when server, username and
 * app server are all non-empty. getName turns the values into a display label from resource
 * strings.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Util.PasswordDialog;
import COM.AldeNo.Util.ftUtil;

import java.util.prefs.Preferences;

// A Connect object contains info on a server to make a conncetion to
class ConnectObject
{
	/**
	 * Server host; equals compares it without regard to case.
	 */
	protected String m_sServer			= null;
	protected boolean m_bSecure			= false;
	protected String m_sUsername		= null;
	protected String m_sAppServer		= null;
	protected String m_sIniFile			= null;
	
	/**
	 * Key prefixes for Preferences entries with the index appended, so entry 3 uses server3,
	 * secure3, username3, appserver3 and inifile3.
	 */
	static final String PROPSERVER		= "server";
	static final String PROPSECURE		= "secure";
	static final String PROPINIFILE		= "inifile";
	static final String PROPUSERNAME	= "username";
	static final String PROPAPPSERVER	= "appserver";


	/********************************************************************
	 * constructor <br>
	 *		sServer  - server to use
	 *		bSecure  - SSL 
	 *		sUsername   - Username 
	 *		sAppServer	~ App Server 
	 *		sIniFile    - ini file, if any
	 ********************************************************************/
	public ConnectObject ( String sServer, boolean bSecure, String sUsername,
					String sAppServer, String sIniFile )
	{
		m_sServer = sServer;
		m_bSecure = bSecure;
		// Only the ini file goes through safeString; the other four values are kept as given.
		m_sIniFile = ftUtil.safeString ( sIniFile );

		m_sUsername = sUsername;
		m_sAppServer = sAppServer;
	}

	/********************************************************************
	 * getName <br>
	 *		return a string that can be used to identify this connection
	 ********************************************************************/
	public String getName ( TomsPropertyResourceBundle res )
	{
		StringBuffer sb = new StringBuffer();
		String sRC = m_sServer + " ";
		
		// if the appserver can be mapped to one of our "well known" types
		// then use the amppserver tag rather than the appserver text
		PasswordDialog.getAppServerCmdIndex ( m_sAppServer, sb );

		String sTemp = sb.toString();
		if ( sTemp.equals ( "Standard Servlets  (/servlet/CatalogManager)" ))
			sRC += res.getAString("Servlet_Menu_Item_Tag");
		else if ( sTemp.equals ( "IAS 6.0  (/NASApp/cs/CatalogManager)" ))
			sRC += res.getAString("NAS_Menu_Item_Tag");
		else
			sRC += res.getAString("Custom_Menu_Item_Tag");
	
		// For example, server host with the servlet label and ini file a.ini gives host, then the
		// servlet tag, then (a.ini).
		if ( ( ftUtil.goodString( m_sIniFile )))
			sRC += " (" + m_sIniFile + ")";

		return sRC;
	}
	
	public String getServer() { return m_sServer; }
	public boolean getSecure() { return m_bSecure; }
	public String getUsername() { return m_sUsername; }
	public String getAppServer() { return m_sAppServer; }
	public String getIniFile() { return m_sIniFile; }

	public void serialize ( java.util.prefs.Preferences prefs, int nIndex )
	{
		String sIndex = Integer.toString ( nIndex );
		prefs.put ( PROPSERVER + sIndex, m_sServer );
		prefs.put ( PROPSECURE + sIndex, String.valueOf( m_bSecure ));
		prefs.put ( PROPUSERNAME + sIndex, m_sUsername );
		prefs.put ( PROPAPPSERVER + sIndex, m_sAppServer );
		prefs.put ( PROPINIFILE + sIndex, m_sIniFile );
	}

	/**
	 * Server matches ignoring case; secure, ini file, username and app server must match exactly.
	 */
	public boolean equals ( ConnectObject co )
	{
		if ( m_sServer.equalsIgnoreCase ( co.m_sServer ) &&
			m_bSecure == co.m_bSecure &&
			m_sIniFile.equals ( co.m_sIniFile ) &&
			m_sUsername.equals ( co.m_sUsername ) &&
			m_sAppServer.equals ( co.m_sAppServer ))
			{
				return true;
			}
		return false;
	}

	public static ConnectObject getConnectObject ( int nIndex, java.util.prefs.Preferences prefs )
	{
		ConnectObject coRC = null;

		String sIndex = Integer.toString ( nIndex );

		String sServer = prefs.get( PROPSERVER + sIndex, "" );
		// A missing secure entry reads as an empty string, which parseBoolean turns into false.
		boolean bSecure = Boolean.parseBoolean ( prefs.get( PROPSECURE + sIndex, "" ));
		String sUsername = prefs.get( PROPUSERNAME + sIndex, "" );
		String sAppServer = prefs.get( PROPAPPSERVER + sIndex, "" );
		String sIniFile = prefs.get( PROPINIFILE + sIndex, "" );

		// A missing or empty required entry makes this return null, so callers must check the
		// result.
		if (
			( ftUtil.goodString( sServer )) && 
			( ftUtil.goodString( sUsername )) && 
			( ftUtil.goodString( sAppServer )))
			{
				coRC = new ConnectObject( sServer, bSecure, sUsername, sAppServer, sIniFile );
			}

		return coRC;
	}
}
