/*
 * Checks LDAP connectivity for the installer, or seeds default ACLs and users into the directory.
 * init loads the LDAP URL, login, decrypted password, context factory and authentication type
 * through initLDAP. It reads aldeno.ini first and then the directory property file that aldeno.ini
 * names. verify fails when no URL was found. exec either seeds nine ACLs and two users through the
 * user manager plug-in, or, unless reinitializing, binds to the server with those settings.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class check the LDAP connectivity from the Install System by
 *  calling the LDAP context and creating a DIRContext.
 */
public class TestLDAP extends Command {
	/**
	 * Parameter naming the server type; when it is absent, exec reports success without contacting
	 * any server.
	 */
	private static final String ldapServerType = "LDAPSERVERTYPE";
	// manager property file
	private static final String m_sAldeno = "aldeno.ini";
	/**
	 * aldeno.ini key naming the user manager plug-in that runJavaSeed calls.
	 */
	private static final String propCSmanageuser = "cs.manageUser";
	/**
	 * aldeno.ini key giving the directory property file, relative to the install directory.
	 */
	private static final String propCSmanageproperty = "cs.manageproperty";
	private static final String propCSDirjndibaseURL = "jndi.baseURL";
	private static final String propCSDirbaseDN = "baseDN";
	private static final String propCSDirpassword = "password";
	private static final String propCSJndilogin = "jndi.login";
	private static final String propCSJndipassword = "jndi.password";
	/**
	 * Standard JNDI environment keys, looked up as property names in the directory file.
	 */
	private static final String contextFactory = "java.naming.factory.initial";
	private static final String authenticationType = "java.naming.security.authentication";

	/**
	 * These defaults are replaced by whatever initLDAP reads, whenever the directory file exists.
	 */
	private String _ldapContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
	private String _ldapauthentication = "simple";

	/**
	 * URL, bind principal and credential from the directory file; they stay null when that file or
	 * its keys are missing.
	 */
	private String ldapServerURL = null;
	private String basedn = null;
	private String basepass = null;
	private String _sReinit = null;
	private String _serverType = null;
	protected String m_sUsername = null;
	protected String m_sPassword = null;
	String sPropManageUser = null;
	String sDir = null;
	ftAppLogic app = null;
	String sPropManageProperty = null;
	Log log = LogFactory.getLog("com.fatwire.logging.cs");
	
	/** get the parameter values from the token. */
	@Override
	public void init() {
		log.debug("..inside TestLDAP..init");
		cmdStatus.setCommand(getCommandName());
		// when true, the LDAP test in exec is skipped
		_sReinit = helper.getParamValue(params, "REINITIALIZE", false);
		_serverType = helper.getParamValue(params, ldapServerType, false);
		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");
		m_sPassword = (String) params.get("PASSWORD");
		// get the LDAP url and username/password via aldeno.ini
		initLDAP();
	}

	/** verify the data sent from the page.  */
	@Override
	public void verify() {
		log.debug(getCommandName() + " -- verifying parameters");
		log.info("in verify,LDAP Server Name = "+ ldapServerURL+",basedn = "+basedn);
		if(ldapServerURL == null) {
			log.error(getCommandName() + " -- invalid parameters");
			cmdStatus.setError(-2); // user input required
			cmdStatus.setResult(false);
			cmdStatus.setReason(getCommandName() + "failed");
		}
	}

	/** here we have to check if we can bind to the LDAP server */
	@Override
	public void exec() {
		boolean bRC = false;
		log.debug( "inside testldap exec" );
		boolean doLDAPSetup = false;
		// With enableldap "true" in any case, the seeding path runs and returns before the
		// reinitialize check and the bind test.
		String ldap = helper.getParamValue( params, "enableldap", true );
		if( ldap != null && ldap.equalsIgnoreCase( "true" ) )
			doLDAPSetup = true;
		if( doLDAPSetup ){
			try{
				_manageLdapIntegration();
				cmdStatus.setError( ftErrors.success );
				cmdStatus.setResult( true );
				cmdStatus.setReason( getCommandName() + "Default Users and ACLs got created successfully" );
				return;
			}catch (Exception e){
				log.error( getCommandName() +"  "+ e.toString() );
				cmdStatus.setResult( false );
				cmdStatus.setReason( "Could not create default users and acls failed, Make sure dir.ini is correct and we have write permission to LDAP" );
				return;
			}
		}
		// don't perform if REINITIALIZE
		if( _sReinit == null || _sReinit.compareToIgnoreCase( "true" ) != 0 ){
			log.info( "inside testldap exec..before ldaptest" );
			// When no server type is given, the step counts as successful without a bind attempt.
			if(_serverType!=null)
			{
				bRC = ldapTest();
			}
			else
				bRC = true;
			// check if we can bind to LDAP server
			if(bRC){
				cmdStatus.setError( ftErrors.success );
				cmdStatus.setResult( true );
				cmdStatus.setReason( getCommandName() + " it worked successfully" );
			}else{
				cmdStatus.setReason( getCommandName() + " Please make sure LDAP Server is up and running" );
				cmdStatus.setResult( false );
			}
		}
	}

	/** Function to load the bind parameters from the aldeno.ini file */
	protected void initLDAP(){
		sDir = helper.getOmiiProperty( "CSInstallDirectory" );
		log.debug( "The install  directory is = " +sDir );
		// load the user manager settings
		String sFTDir = ftUtil.osSafeSpec( sDir + "/" + m_sAldeno );
		sPropManageUser = helper.getPropertyValFromFile( sFTDir, propCSmanageuser );
		sPropManageProperty = helper.getPropertyValFromFile( sFTDir, propCSmanageproperty );
		log.info( "The values in " + sFTDir + " ," + "are " + propCSmanageuser + " = " + sPropManageUser + ","  + 
		                propCSmanageproperty + " = " +sPropManageProperty);
		// Both aldeno.ini values must be non-empty; otherwise every LDAP field keeps its initial
		// value and verify fails on the null URL.
		if( sPropManageUser != null && sPropManageUser.length() > 0 && sPropManageProperty != null && sPropManageProperty.length() > 0 ){
			String sDirfile = ftUtil.osSafeSpec( sDir + "/" + sPropManageProperty );
			log.debug( "The manageproperty file = " + sDirfile );
			if( ftUtil.fileExists( sDirfile ) ){
				ldapServerURL = helper.getPropertyValFromFile( sDirfile, propCSDirjndibaseURL );
				basedn =   helper.getPropertyValFromFile( sDirfile, propCSJndilogin );
				basepass =  helper.getPropertyValFromFile( sDirfile, propCSJndipassword );
				_ldapContextFactory = helper.getPropertyValFromFile( sDirfile, contextFactory );
				_ldapauthentication = helper.getPropertyValFromFile( sDirfile, authenticationType );
				// The stored password is decrypted once here and reused for every bind.
				basepass = ftCrypto.decrypt(basepass);
			}
		}
	}

	/** function to get the directory context. */
	public DirContext getDirContext( String serverType ) throws Exception {
		Properties env = new Properties();
		// Each branch sets the same five entries, except SUNDIR, which leaves out the principal
		// and credentials. An unrecognised type falls to the last branch.
		if ( "WEBLOGICLDAP".equalsIgnoreCase( serverType )) {
			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
			env.put( Context.SECURITY_PRINCIPAL, basedn );
			env.put( Context.SECURITY_CREDENTIALS, basepass );
		} else if ( "TIVOLLIDIRECORY".equalsIgnoreCase( serverType )) {
			
			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
			env.put( Context.SECURITY_PRINCIPAL, basedn );
			env.put( Context.SECURITY_CREDENTIALS, basepass );
		} else if ( "OPENLDAP".equalsIgnoreCase( serverType )) {

			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
			env.put( Context.SECURITY_PRINCIPAL, basedn );
			env.put( Context.SECURITY_CREDENTIALS, basepass );
		} else if ( "SUNDIR".equalsIgnoreCase( serverType )) {

			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
		} else if ( "ACTIVEDIRECTORY".equalsIgnoreCase( serverType )) {

			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
			env.put( Context.SECURITY_PRINCIPAL, basedn );
			env.put( Context.SECURITY_CREDENTIALS, basepass );
		} else {
			env.put( Context.INITIAL_CONTEXT_FACTORY, _ldapContextFactory );
			env.put( Context.PROVIDER_URL, ldapServerURL );
			env.put( Context.SECURITY_AUTHENTICATION, _ldapauthentication );
			env.put( Context.SECURITY_PRINCIPAL, basedn );
			env.put( Context.SECURITY_CREDENTIALS, basepass );
		}
		// Creating the context opens the connection, so a failed bind surfaces as an exception
		// here rather than later.
		return new InitialDirContext( env );
	}

	/** test function to check whether LDAP connectivity exists. */
	protected boolean ldapTest() {
		boolean breturn = false;
		try{
			// Any exception makes the test return false; name-binding and authentication errors
			// are logged with their own messages.
			DirContext ctx = getDirContext(_serverType);
			if(ctx != null){
				log.debug("inside ldaptest dircontext = "+ctx.toString());
				String strClassName = ctx.getClass().toString();
				log.info(getCommandName() + " verified correctly = "+strClassName);
				breturn = true;
				// The context is closed right away, because only the ability to connect is being
				// checked.
				ctx.close();
			}
		}catch (NameAlreadyBoundException e){
			log.error(getCommandName() + " has already been bound! " + e.toString());
		}catch (AuthenticationException e){
			log.error(getCommandName() + " Authentication Problem!" + e.toString());
		}catch (Exception e){
			log.error(getCommandName() + " has already been bound!" + e.toString());
		}
		return breturn;
	}

	@Override
	protected String getCommandName()
	{
		return "TESTLDAP";
	}

	/** Function to seed users and acls into the LDAP server */
	private void _manageLdapIntegration()throws Exception{
		AccessEngine accEngine = null;
		// params must carry an ftAppLogic under "accessengine"; it is kept in the field that
		// newrequest uses.
		app = (ftAppLogic)params.get( "accessengine" );
		ICS ics = app.getICS();
		accEngine = app.getAccEngine();
		// Security is switched off while seeding, and the finally block turns it back on even when
		// an exception escapes.
		accEngine.setSecurity( false );
		try{
		accEngine.doUserCmd( "flushDirectoryCache" );
		ics.SetVar( "integration_on", "true" );
		new FTValList();
		/* add acls and users to LDAP server through access engine */
		boolean good = addDefaultACLs();
		// A failed ACL step sets a failure status but does not stop the users from being added;
		// the exception for it is thrown only afterwards.
		if( !good ){
			cmdStatus.setResult( "Error: could not add standard acls to system." );
			cmdStatus.setResult( false );
			cmdStatus.setReason( "Could not create default users and acls failed, Make sure dir.ini is correct and we have write permission to LDAP" );
		}
		// add the system user and the default reader
		String sUser =  helper.getParamValue( params, "USERNAME", true );
		String	sPword =   helper.getParamValue( params, "PASSWORD", true );
		// Users are added only when both USERNAME and PASSWORD pass goodString.
		if( ftUtil.goodString( sUser ) && ftUtil.goodString( sPword ) ){
			// addSystemUser returns true when either add failed, so true means an error here.
			if(addSystemUser( sUser, sPword )){
				throw new Exception("Can't add user:ContentServer");
			}
		}
		if( !good ){
			throw new Exception("Error: could not add standard acls to system.");
		}
		}finally{
		accEngine.setSecurity( true );
		}
	}

	/** Function to flush the property file through the catalog manager. */
	protected boolean flushproperties(ICS ics, String userame, String password, String filename){
		// Sends a flushproperty command to the catalog manager. A negative errno makes it return
		// false and copies that code into cmdStatus.
		boolean bRC = false;
		/* setup the valobj structure */
		FTValList list = new FTValList();
		list.setValString("ftcmd", "flushproperty" );
		list.setValString("username", userame);
		list.setValString("password", password);
		list.setValString("propertyname", filename);
		/* flush property file */
		ics.CatalogManager( list );
		if( ics.GetErrno() < 0 ){
			log.error( getCommandName() + "Problem in CatalogManager. while flushing the property file= " +ics.GetErrno());
			cmdStatus.setError( ics.GetErrno() );
			bRC = false;
		}else{
			bRC = true;
		}
		// The list is cleared after the call, whatever its result.
		list.clear();
		return bRC;
	}

	/** Function to add default acls into LDAP server. */
	public boolean addDefaultACLs(){
		// addACL yields 2 on success, so the result is true only if all nine calls succeed.
		// Because &= does not short-circuit, every ACL is attempted even after a failure.
		boolean result = true;
		result &= addACL( "Browser", 1 ) == 2;
		result &= addACL( "SiteGod", 127 ) == 2;
		result &= addACL( "ElementReader", 1 ) == 2;
		result &= addACL( "ElementEditor", 63 ) == 2;
		result &= addACL( "PageReader", 1 ) == 2;
		result &= addACL( "PageEditor", 63 ) == 2;
		result &= addACL( "UserReader", 1 ) == 2;
		result &= addACL( "UserEditor", 63 ) == 2;
		result &= addACL( "TableEditor", 63 ) == 2;
		return result;
	}

	/** Function to add an acl into LDAP server through AccessAPI. */
	public int addACL( String acl, int privs ){
		/* setup the access tables */
		return newrequest( "addACL", null, null, acl, null ) ? 2 : -1;
	}

	/** Sends a command to the user manager plug-in using the current app. */
	private boolean newrequest( String cmd, String user, String pass, String acl, String id ){
		// Always passes seedValOut true, so the plug-in's output values are copied back into the
		// app's input variables.
		return newrequest( app, cmd, user, pass, acl, id,  true );
	}

	private boolean newrequest( ftAppLogic app, String cmd, String user, String pass, String acl, String id, boolean seedValOut ){
		FTValList logicIn = new FTValList();
		FTValList logicOut = new FTValList();
		try{
			// The app's own parameters go into the input list first, and the command-specific
			// values are added after them.
			app.seedParamsToList( logicIn );
			//Initialize Inputs given by us.
			logicIn.setValString( "ftcmd", cmd );
			// A user, password, ACL or id that fails goodString, such as null, is left out of the
			// request.
			if( ftUtil.goodString( user ) ){
				logicIn.setValString( "username", user );
			}
			if( ftUtil.goodString( pass ) ){
				logicIn.setValString( "password", pass );
			}
			if( ftUtil.goodString( acl ) )
			{
				logicIn.setValString( "useracl", acl );
			}
			if( ftUtil.goodString( id ) ){
				logicIn.setValString( "userId", id );
			}
			logicIn.setValString( "system", ftUtil.safeString( app.getProperty( "cs.manageUserSystem" ) ) );

			// The property file name is appended directly to the root path, with no separator
			// added.
			logicIn.setValString( "inifile", ftAppLogic.getRoot() + sPropManageProperty );
			logicIn.setValString( "version", "11.1.1.8.0" );
			logicIn.setValInt( "SystemUsersTimeout", -1 );
			logicIn.setValInt( "SystemUsersCSz", 100 );
			logicIn.setValString( "SystemUsersCAbs", "true" );
			logicIn.setValString( "SystemUsersCSync", "false" );
			// Runs the plug-in named by cs.manageUser; any non-zero return code counts as failure,
			// and output is merged only when it succeeds.
			int rc = app.runJavaSeed( sPropManageUser, logicIn, logicOut, null );
			if ( rc != 0 ){
				return false;
			}
			if ( seedValOut ){
				app.addInputVariables( logicOut, true );
			}
			return true;
		}catch ( Exception exception ){
			// Any exception from the plug-in is logged and reported as false.
			log.error( "Exception calling authentication plug-in for command " + cmd, exception );
		}
		return false;
	}

	/** Function to seed a user into LDAP server through AccessAPI. */
	protected boolean addUser( String user, String pass, String ac, String id ){
		boolean bRes = false;
		try{
			// Uses the comma-separated ACL string as the user's ACL value and id as the user id.
			bRes = newrequest( "addUser", user, pass, ac, id );
			if( bRes ) log.info( "External add user result " + bRes);
		}catch ( Exception exception ){
			log.error( "Exception on add user of " + user, exception );
		}
		return bRes;
	}

	/** Function to return all the default ACls. */
	public String allACLs(){
		String comma = ",";
		// The same nine names that addDefaultACLs creates, joined with commas, for example
		// "SiteGod,Browser,...,TableEditor".
		return "SiteGod" + comma +
		"Browser" + comma +
		"ElementReader" + comma +
		"ElementEditor" + comma +
		"PageReader" + comma +
		"PageEditor" + comma +
		"UserReader" + comma +
		"UserEditor" + comma + "TableEditor";
	}

	/**Function to add ContentServer username into LDAP, with DefaultReader having Browser ACL*/
	public boolean addSystemUser(String sUsername, String sPassword) {
		boolean res = false;
		// The install account receives all nine ACLs with id "1", and DefaultReader receives only
		// Browser with id "2". Both adds are attempted, and the method returns true if either one
		// failed.
		if( !addUser(sUsername, sPassword, allACLs(), "1")){
			res = true;
		}
		if( !addUser("DefaultReader", "SomeReader", "Browser", "2" ) ) {
			res = true;
		}
		return res;
	}
}
