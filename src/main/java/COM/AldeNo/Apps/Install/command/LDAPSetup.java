package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command handles the case where an external ldap server is used for
 * user management. The existing user names recorded in UserPublication,
 * Assignment, WorkflowParticipants, GroupParticipants and StartParticipantChoice
 * are rewritten to the new form. So for example, admin would be replaced with
 * uid=admin,ou=xyz,dc=com. The values used are stored so that the change
 * can be rolled back later.
 *
 * Command parameters
 * OPERATION : which value to expect in this parameter
 *             GO - default operation. Switches the user names to the external
 *             ldap form.
 *             ROLLBACK - switches the user names back to the form used before
 *             the last GO.
 *
 * DROPACL - if "true", manageSystemACL is run instead of the user update
 * INSTALLDIR - install directory
 * [debug] - if passed, the log would contain debug information
 * [OldPeopleDN]
 *         This defaults to "ou=People"
 * [OldUsernameAttr]
 *         This defaults to "userid"
 */
public class LDAPSetup extends Command {

	/**============================================================================
	 * 	class and instance members
	 *=============================================================================
	 */
	private static final String classID = "LDAPSetup";
	
	//possible values for OPERATION key
	public static final String kGO = "GO";
	public static final String kRollback = "ROLLBACK";
	
	/** property file keys **/ 
	private static final String peopleparent = "peopleparent";
	private static final String loginattribute = "username";
	
	private static final String sundirloginattribute = "loginattribute";
	private static final String rootdn 		 = "baseDN";
	private static final String OPERATION = "OPERATION";
	private static final String DROPACL = "DROPACL";	
	
	/** 
	 * false - debug is turned off. No debug information is displayed in the log file
	 * true - debug is on. Additional information (SQL statements, etc) with other informative messages 
	 * 		are written into the log file
	 */
	private boolean debugEnabled = true;

	private String inputDataFilename = "userinput";  // this file is created in the /ldap/data directory

	/** initialize logger for entire module **/
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	/** members for storing initial values  **/
	String peopleDN = null;
	String groupsDN = null;
	String rootDN   = null;
	String loginAttr= "uid";
	
	/** these are new keys to be passed for fixing the old users **/
	String	old_peopleDN = "ou=People";
	String old_usernameAttr = "userid";
	
	/** contains the operation value passed to the command **/
	String op = "NoOperation";

	/** to store the dropacl parameter passed by user**/
	String dropacl = null;	

	/** install directory passed in INSTALLDIR **/
	String iniDir = "";

	// this is set once we figure out table, column to be updated.
	
	String updateTable  = null;
	String updateColumn = null;

	/** account that Content Server is installed as. This is the account under which the install operations are 
       performed. **/
	protected String		m_sUsername;
	protected String		m_sPassword;



	protected static final String propCSmanageproperty = "cs.manageproperty";

	public void init()
	{

		super.init();

		cmdStatus.setCommand(getCommandName());
		
		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");
		m_sPassword = (String)params.get("PASSWORD");

		if (params.get("INSTALLDIR")!= null)
		iniDir = (String) params.get("INSTALLDIR");
		
		//default operation to be performed is "GO"
		op = kGO;
		// OPERATION is compared exactly, so it must be GO or ROLLBACK in upper case.
		if (params.get(OPERATION)!= null) 
			op = (String) params.get(OPERATION);
			
		if (params.get(DROPACL)!= null) 
			dropacl = (String) params.get(DROPACL);	

		// Any value of the debug parameter turns debugging on, including "false".
		debugEnabled = false;
		if (params.get("debug")!= null) debugEnabled = true;

		//previous people DN
		if (params.get("OldPeopleDN")!= null)
			old_peopleDN = (String) params.get("OldPeopleDN");

		//previous login attribute
		if (params.get("OldUsernameAttr")!= null)
			old_usernameAttr = (String) params.get("OldUsernameAttr");	
		
		StringBuffer errors = new StringBuffer();
		// INSTALLDIR is joined to aldeno.ini with no separator, so it has to end with a path
		// separator.
		String sFTDir  = ftUtil.osSafeSpec(iniDir+"aldeno.ini");

		String sPropManageProperty  = helper.getPropertyValFromFile(sFTDir,propCSmanageproperty);
		if (!ftUtil.goodString(sPropManageProperty))  //use default
		   sPropManageProperty  = "dir.ini";
  
  		// The property file is loaded into ics variables first. The peopleparent, baseDN and
  		// username variables read next are what set the DN and login attribute. If the file is
  		// missing, the result is ignored and the variables keep whatever values they already had.
  		loadUserInput(ics, iniDir, sPropManageProperty, errors);

		// The new values of peopleDN,rootDN,loginAttr take precedence over the 
		// old ones.
		if (ics.GetVar(peopleparent)!= null) peopleDN = ics.GetVar(peopleparent);
		if (ics.GetVar(rootdn)!= null) rootDN = ics.GetVar(rootdn);
		if (ics.GetVar(loginattribute)!= null) loginAttr = ics.GetVar(loginattribute);
		String ldaptype =  helper.getOmiiProperty("CSLdapServerType");
		// For these two server types the login attribute is always uid, whatever the file or the
		// variables say.
		if (null != ldaptype && ("SUNDIR".equalsIgnoreCase(ldaptype) || "TIVOLLIDIRECORY".equalsIgnoreCase(ldaptype)) )
		{
			loginAttr = "uid";
		}
		_logDebugMessage(getCommandName()+ " parameters PeopleDN = " + peopleDN + " ,RootDN = " +
									rootDN + ", LoginAttr = " + loginAttr);
	}

	public void verify()
	{
		// Both the install account name and PASSWORD are needed for the catalog login in
		// setupLdap.
		if (m_sUsername==null || m_sPassword == null )
		{
			log.error(getCommandName() + " -- invalid parameters");
			cmdStatus.setError(ftErrors.badparams);
			cmdStatus.setResult(false);
			cmdStatus.setReason(getCommandName() + "failed");
		}
	}

	public void exec()
	{
	try {
		// DROPACL set to "true" in any case runs the ACL step instead of the user rewrite.
		// Exceptions are printed and swallowed, so cmdStatus keeps whatever was set before the
		// throw.
		if(dropacl!=null && dropacl.equalsIgnoreCase("true")) {
			manageSystemACL();
		}
		else {
        setupLdap();
		}
		} catch(Exception e) {
		e.printStackTrace();
		}
	
	}

	protected String getCommandName()
	{
		return "LDAPSETUP";
	}
	//clean the UserPublication rows
	public void cleanUserPublication() throws NoSuchFieldException {
			String orig;
			StringBuffer errStr = new StringBuffer();
			String sql = "select username as username, id as id from UserPublication";
			IList userlist= ics.SQL("UserPublication", sql, null, -1, true, errStr);
			if(userlist.hasData()) {
			for(int i=1;i<=userlist.numRows();i++) {
				userlist.moveTo(i);	
				orig = userlist.getValue("username");
				String clean = "";
				
				//if not equivalent
				if(!orig.equals(clean)) {
				FTValList args = new FTValList();
				args.setValString("ftcmd","updaterow");
				args.setValString("tablename","UserPublication"); // <-- cleaning UserPublication table
				args.setValString("id",userlist.getValue("id"));
				ics.CatalogManager(args);		 	
				System.out.print("didnt match - cleaning ");
				System.out.print(ics.GetErrno());
				}
			}
			} //has data
			return;
	} // end clean
	
	/**
	 *  Deletes the SystemACL rows whose cataccess is not 0 when the operation is GO.
	 */
	public void manageSystemACL() {

		int errno = 0;
		StringBuffer error = null;

		if(op.equals(kRollback)) {
			//nothing to rollback
		}else if(op.equals(kGO.trim())) {
			error = new StringBuffer();
			
			String delete_acl = "delete from SystemACL where cataccess!=0";

			_logDebugMessage("Running SELECT SQL <SystemACL> : " + delete_acl);
			/* running the SQL statement */
			ics.SQL(null, delete_acl, "delete_acl", -1, true, error);
			errno = ics.GetErrno();
			_logDebugMessage("ERRNO After running the UPDATE SQL = " + errno);
			// check whether the SQL runs successfully
			if (errno != 0 && errno != ftErrors.invalidList) {
					_logDebugMessage(
							"Got error["
								+ errno
								+ "] while running the UPDATE SQL: "
								+ delete_acl);
					cmdStatus.setError(errno);
					cmdStatus.setResult(false);
					return;
			}
		} //GO

		//we are done
		cmdStatus.setError(ftErrors.success);
		cmdStatus.setResult(true);

	} //manageSysACL

/**
	 * This utility method checks whether the given directory exist or not. If the directory does not exist and
	 * the boolean "create" flag is true, then the directory is created. Otherwise, boolean "false" is returned.
	 *
	 * @param	String		dir
	 *			boolean		create
	 *			StringBuffer	errors
     *
     * @return  boolean
	 *
	 */
	private boolean  checkDirectory(String dir, boolean create, StringBuffer errors)
    {
        boolean status = true;

        try {
            File d = new File(dir);
            if(d.exists()==false)
            {
				if (create) {
					// mkdirs also creates any missing parent directories.
					if ( !d.mkdirs() ) {
						errors.append("ERROR: Failed to create the directory, " + dir);
						status = false;
					}
				} else {
					errors.append("ERROR: Directory, " + dir + ", is not found.");
					status = false;
				}
            }
        } catch(Exception e) {
			errors.append("ERROR: Exception occured. Look at the stack trace. ");
			_logDebugMessage("Exception occured.");
			status = false;
            e.printStackTrace();
        }

		return status;
    } // end checkDirectory

    /**
	 * This method stores user input values provided by the user in a file under the dir directory.
	 * The values come from the command members and the environment variables.
	 * The information, so stored, comes in handy if user wants to rollback this operation later.
	 *
	 * @param	ICS			ics
	 * 			String		dir -- directory where to store this information
	 *			String		filename -- file name to be used
	 *			StringBuffer	errors
     *
     * @return  boolean
	 *
	 */
	private boolean StoreUserInput(ICS ics, String dir, String filename, StringBuffer errors)
    {
        boolean status = true;
		Properties p = null;
		FileOutputStream fout = null;

        try {
			// Member values go in first. Any ics variable with the same key then overwrites them,
			// so the stored values are the ones in effect at the end of GO.
			String[] keys = {"PeopleDN","RootDN", "IniDir", "LoginAttr","OldPeopleDN","OldUsernameAttr"};
			p = new Properties();

			if (ftUtil.goodString(peopleDN)) p.setProperty("PeopleDN", peopleDN);
			if (ftUtil.goodString(rootDN)) p.setProperty("RootDN", rootDN);
			if (ftUtil.goodString(iniDir)) p.setProperty("IniDir", iniDir);
			if (ftUtil.goodString(loginAttr)) p.setProperty("LoginAttr", loginAttr);

			// OldPeopleDN is always written, because it has a non-empty default.
			p.setProperty("OldPeopleDN", old_peopleDN);

			for (int i=0; i<keys.length; i++) {
				String value = ics.GetVar(keys[i]);

				if (value != null) {
					p.setProperty(keys[i], value);
				}
			}

			fout  = new FileOutputStream(dir+"/"+filename);
			// Keys stored here are PeopleDN, RootDN, IniDir, LoginAttr, OldPeopleDN and
			// OldUsernameAttr. These are the names loadUserInput sets back as ics variables on
			// ROLLBACK.
			p.store(fout, "These are user input values needed if he decided to rollback later");
			fout.close();
        } catch(Exception e) {
			errors.append("ERROR: Exception occured. Look at the stack trace. " + dir);
			_logDebugMessage("Exception occured.");
			status = false;
            e.printStackTrace();
        }

		return status;
    } // end StoreUserInput

	/**
	 * This method reads the user input file stored in the directory dir. The values are loaded in the
	 * environment variables so that other modules can retrieve the user input values. These values are
	 * used to rollback the deployment setting.
	 *
	 * @param	ICS			ics
	 *			String		dir -- directory from where to read this informaton
	 *			String		filename -- file name to be used
	 *			StringBuffer	errors
     *
     * @return  boolean
	 *
	 */
	private boolean loadUserInput(ICS ics, String dir, String filename, StringBuffer errors)
    {
        boolean status = true;
		Properties p = null;
		String key = null;
		FileInputStream fin = null;
		String strfilename = null;

        try {

			p = new Properties();

			strfilename = dir+"/"+filename;
			strfilename = ftUtil.osSafeSpec(strfilename);

			// A missing file returns false with an error rather than throwing. On ROLLBACK this
			// means there is no earlier GO to undo.
			if (!(new File(strfilename)).exists()) {
				errors.append("ERROR: Can't perform the operation. Either the ini directory specified is incorrect or there is nothing to rollback.");
				_logDebugMessage("File, " + filename + ", is not found under. Possible that inidir specified is incorrect or there is nothing to rollback. " + dir);

				return false;
			}

			fin = new FileInputStream(strfilename);
			p.load(fin);
			fin.close();

			Enumeration e = p.propertyNames();
			// Every key in the file becomes an ics variable under the same name.
			while (e.hasMoreElements()) {
				String value = null;
				key = (String) e.nextElement();
				value = p.getProperty(key);
				_logDebugMessage(key + " = "+ value + " set in the environment.");
				ics.SetVar(key, value);
			}

        } catch(Exception e) {
			errors.append("ERROR: Exception occured. Look at the stack trace. ");
			_logDebugMessage("Exception occured.");
			status = false;
            e.printStackTrace();
        }

		return status;
    } // end loadUserInput

	/**
	 * Maps the property-file keys and LDAPPeopleParent to the names used in the stored user input.
	 * Any other key is returned as it is.
	 */
	private String CheckKeyName(String key) {

		String returnkey = null;

		if (key.compareTo("LDAPPeopleParent") == 0) returnkey = "PeopleDN";
		else if (key.compareTo(peopleparent) == 0) returnkey = "PeopleDN";
		else if (key.compareTo(rootdn) == 0) returnkey = "RootDN";
		else if (key.compareTo(loginattribute) == 0) returnkey = "LoginAttr";
		else returnkey = key;

		return returnkey;
	}

	/**
	 * This reads the SystemUsers catalog and return them as IList. The column names are "id" and "username".
	 *
	 * @param	ICS			ics
	 *			StringBuffer	errors
     *
     * @return  IList
	 *
	 */
	private IList ReadSysUsers(ICS ics, StringBuffer errors) throws Exception
	{
		boolean status = true;

		/* set up SQL statement to read all users from the 
			 SystemUsers catalog */
			String su_table = "SystemUsers";
			String su_columns = "id, username";
			IList r_list = null;
			// Errno is cleared so the check below reflects only this query. The list is returned
			// even on error, so callers test it for null.
			ics.ClearErrno();

			StringBuffer select_sql = new StringBuffer();
			/* create select SQL */
			String sql = "select " + su_columns + " from " + su_table;

			//get users
			r_list = ics.SQL(su_table, sql, "xml_access", -1, false, errors);

			if(ics.GetErrno()!=0) {
				System.out.println(sql + " : error : " + errors.toString());
				_addMessage(ics, "ERRORS", errors.toString());
			} else if(debugEnabled)
				PrintList(r_list);
				
			return r_list;

	} // end ReadSysUsers

	/**
	 * @param	ICS		ics
	 *			String	op
	 *			IList	r_list
	 *			String	updateTable
	 *			String	updateColumn
	 *			StringBuffer errors
     *
     * @return  boolean
	 *
	 *		This runs the update statement. For every user in the user list, it replaces the old
	 *  user name with the new one in the given column of the given table.
	 *
	*/
	private boolean Update(ICS ics, String op, IList r_list, String updateTable, String updateColumn, String loginAttr, String old_loginAttr, 
							String peopleDN, String old_peopleDN, String rootDN, StringBuffer errors) 
																throws Exception {
		
		_logDebugMessage("inside update params tablename = " + updateTable + ", updateColumn = " + 
							updateColumn + ", loginAttr = " + loginAttr + ", old_usernameAttr = " + old_loginAttr + 
							", peopleDN = " + peopleDN + ", old_peopleDN = " + old_peopleDN + ", rootDN = " + rootDN);
		boolean status = true;

		StringBuffer error = new StringBuffer();

		/* check the user list, returned by SELECT SQL, whether it holds valid data */
		if ( r_list == null ) {
			_addMessage(ics, "ERRORS", "ERROR: Userlist is NULL.");
			return false;
		}

		int num_rows = r_list.numRows();

		int num_cols = r_list.numColumns();

		if (debugEnabled) PrintList(r_list);

		String up_table  = updateTable;
		String up_column = updateColumn;

		/** initialize status variable **/
		boolean all_success = true;
		boolean table_updated = false;		

		// With neither peopleDN nor rootDN set there is no DN suffix to build, so the table is
		// left untouched and false is returned.
		if (!ftUtil.goodString(peopleDN) && !ftUtil.goodString(rootDN)) return false;

		try {
		  /* now go through all rows of user list */
		  for (int i = 1; i <= num_rows; i++) {

			// IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive.
			r_list.moveTo(i);

			StringBuffer new_username = new StringBuffer();
			StringBuffer old_username = new StringBuffer();
			String user_id = null;
			int errno = 0;

			_logDebugMessage("'" + op + "' == '" + kGO.trim() + "' ? " + op.equals(kGO.trim()));
			_logDebugMessage("'" + op + "' == '" + kRollback + "' ? " + op.equals(kRollback));

			/* check whether the current opearion is "GO" or "ROLLBACK" */
			if( op.equals(kRollback) ) {
				// ROLLBACK swaps the two strings of GO. It looks for the directory form and writes
				// back the old form, built from column 1 and the old attribute and DN.
				new_username.append(old_loginAttr + "=" + r_list.getValue(r_list.getColumnName(1)) + "," + old_peopleDN);

				user_id = r_list.getValue( r_list.getColumnName(0) );
				old_username.append(loginAttr + "=" + user_id);
				if (ftUtil.goodString(peopleDN)) old_username.append("," + peopleDN);
				if (ftUtil.goodString(rootDN)) old_username.append("," + rootDN);

			} else if (op.equals(kGO.trim())) {
				// GO looks for the old form and writes the new one. With loginAttr uid, peopleDN
				// ou=xyz and rootDN dc=com, a row whose column 0 holds admin gives
				// uid=admin,ou=xyz,dc=com. If column 1 holds admin, the row matched is
				// userid=admin,ou=People. An empty peopleDN or rootDN drops its part and its
				// comma.
				new_username.append(loginAttr + "=" + r_list.getValue(r_list.getColumnName(0)));
				if (ftUtil.goodString(peopleDN)) new_username.append("," + peopleDN);
				if (ftUtil.goodString(rootDN)) new_username.append("," + rootDN);

				user_id = r_list.getValue( r_list.getColumnName(1) );
				old_username.append(old_loginAttr + "=" + user_id + "," + old_peopleDN );

			} // end of else-if (kGO)

			// Single quotes are doubled so that a name holding a quote stays inside the SQL string
			// literal.
			String select_sql = "select id from " +up_table+
							" where " + up_column + "='" + old_username.toString().replace("'", "''") + "'";

			_logDebugMessage("Running SELECT SQL <" + up_table + "> : " + select_sql );

			error = new StringBuffer();
			ics.ClearErrno();
			/* running the SQL statement */
			IList select_list = ics.SQL(up_table, select_sql, "select_sql", -1, true, error);
			errno = ics.GetErrno();
			_logDebugMessage("ERRNO After running the SELECT SQL = " + errno);
			// check whether the SQL runs successfully
			if (errno == 0) {
				/* Returning something means table was updated */
				if (select_list != null) {
					// A row is updated only when this SELECT finds the old form. Users with no
					// matching entry are skipped without running an UPDATE. A single hit anywhere
					// in the loop is enough to stop the "Nothing updated" error.
					int ret_rows = select_list.numRows();
					_logDebugMessage("# rows returned after running the SELECT SQL = " + ret_rows);
					//if nothing returned by the select statement, this means table was not updated
					if (ret_rows == 0) continue;
					else table_updated = true;
				}
			}
			else {
				// A failed SELECT skips this user and leaves the row unchanged.
				continue;
			}



			String	update_sql = "update " + up_table + " set " + up_column + "='" +
									new_username.toString().replace("'", "''") + "' where " + up_column + "='" + old_username.toString().replace("'", "''") + "'";

			_logDebugMessage("Running UPDATE SQL <" + up_table + "> : " + update_sql );

			/* running the SQL statement */
			error = new StringBuffer();
			ics.ClearErrno();
			ics.SQL(up_table, update_sql, "update_sql", -1, true, error);
			errno = ics.GetErrno();
			_logDebugMessage("ERRNO After running the UPDATE SQL = " + errno);
			// check whether the SQL runs successfully
			if (errno != 0) {
				// Errno -502 is not counted as a failure of the UPDATE.
				if (errno != ftErrors.invalidList) {
					all_success = false;
					errors.append("ERROR: Failed to update row in UserPublication.");
					_logDebugMessage("Got error[" + errno + "] while running the UPDATE SQL: " + update_sql);
				}

			}

			} // end of for loop
		} catch(Exception e) {
				errors.append("ERROR: Exception occured while updating the catalog " + updateTable);
				all_success = false;
				e.printStackTrace();
			}

		if (!table_updated) {
				errors.append("ERROR: Nothing updated in the " + updateTable + " catalog. Verify the values provided.");
				all_success = false;
		}
		status = all_success;


		return status;

	} // end Update

	//walks through the list and moves back to the first row
	 private void PrintList(IList r_list) throws Exception{

		 if (r_list == null) return;

	 	int num_rows = r_list.numRows();
		int num_cols = r_list.numColumns();
	  /* now go through all rows of user list */
      for (int i = 1; i <= num_rows; i++) {
				r_list.moveTo(i);
				for (int j = 0; j < num_cols; j++) {
				}

      } // end of for loop
	  // Leaves the cursor on row 1 for the caller.
	  r_list.moveTo(1);
		}

	private boolean _addMessage(ICS ics, String type, String msg) {

		boolean status = true;

		// The caller's errno is saved and restored at the end, so appending the message never
		// hides an earlier error from a later GetErrno check.
		int errno = ics.GetErrno();
		String message = ics.GetVar(type);

		// Messages build up in the variable named by type. Later messages are appended with no
		// separator.
		if(message == null ) message = msg;
		else  message = message + msg;

		if(message != null) {
			ics.ClearErrno();
			ics.SetVar(type, message);

			if (ics.GetErrno() != 0) status = false;
		}

		ics.SetErrno(errno);

		return status;
	}



	private void _logDebugMessage(String msg) {
		if (debugEnabled) _logMessage("DEBUG", msg);
	}

	private void _logMessage(String type, String msg) {
		Log log =  LogFactory.getLog("com.fatwire.logging.cs.install");
		StringBuffer final_msg = new StringBuffer();

		if (type != null)  final_msg.append(type);
		if (msg != null) {
			if (final_msg.length() > 0)  final_msg.append(": ");
			final_msg.append(msg);
		}

		// DEBUG messages are written at info level. Nothing is logged when both type and msg are
		// null.
		if (final_msg.length() > 0) log.info(final_msg);
	}

	/**
	 * User -- old users are typically, admin, systemuser, etc, may 
	 * have associated entries on various catalogs. Since we are
	 * switching to external user management system, we need to fix the 
	 * old entries.
	 * Note that if user wants to rollback, then this works the same way
	 * we would roll it back to original.
	 *
	 */
	public void setupLdap() throws Exception
	{
		boolean status = true;
		StringBuffer errors = new StringBuffer();

		// dir/filename based on ini directory specified
		String dir = iniDir+"/"+"ldap/data";
		String filename = inputDataFilename;

		// if we are asked to run rollback
		if (op.equals(kRollback)) {
			_logDebugMessage("Current op is ROLLBACK");

			// first, check first whether the metadata directory to read from exists
			if (checkDirectory(dir,false,errors)) {
				// then load the user input from this dir
				if (!loadUserInput(ics, dir, filename, errors)) {
					_addMessage(ics, "ERRORS", errors.toString());
					_logDebugMessage("LoadUserInput Failed.");
					status = false;
				} else {
					if (ics.GetVar("PeopleDN") != null) peopleDN = ics.GetVar("PeopleDN");
					if (ics.GetVar("RootDN") != null) rootDN = ics.GetVar("RootDN");
					if (ics.GetVar("LoginAttr") != null) loginAttr = ics.GetVar("LoginAttr");
					if (ics.GetVar("OldPeopleDN") != null) old_peopleDN = ics.GetVar("OldPeopleDN");
					if (ics.GetVar("OldUsernameAttr") != null) old_usernameAttr = ics.GetVar("OldUsernameAttr");
				}
			} else {
				_logDebugMessage("CheckDirectory Failed.");
				_addMessage(ics, "ERRORS", errors.toString());
				status = false;
			}

		}



		// read SYstemUsers catalog for user/id combination
		errors = new StringBuffer();

		IList u_list = null;
		// Login failure returns before any catalog is read or changed, and logout is not
		// attempted.
		if (!loginToics()) {
			_addMessage(ics, "ERRORS", "ERROR: Failed to login");
			_logDebugMessage(getCommandName() + "failed with errno=" + ics.GetErrno());
			status = false;
			return;
		}

		u_list = ReadSysUsers(ics,errors);

		if (u_list == null) {
			_addMessage(ics, "ERRORS", "ERROR: Failed to retrieve the users from SystemUsers catalog");
			_logDebugMessage("ReadSysUsers() failed with errno=" + ics.GetErrno());
			status = false;
		}


		// updates usernames in UserPublication 
		if (status) {
			errors = new StringBuffer();

			updateTable = "UserPublication";
			updateColumn = "username";
			status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr, 
				peopleDN, old_peopleDN, rootDN, errors);

			if (!status) {
				_addMessage(ics, "ERRORS", errors.toString());
				_logDebugMessage("Update() failed while updating the column," + updateColumn + 
							", in catalog," + updateTable);
			}
		}

		if (status) {
			errors = new StringBuffer();

			updateTable = "Assignment";
			updateColumn = "cs_assignedby";
			boolean ret_status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr,
											peopleDN, old_peopleDN, rootDN, errors);

			if (!ret_status) {
				_logDebugMessage("Update() failed while updating the column," + updateColumn +
								", in catalog," + updateTable);
			}
		}

		if (status) {
			errors = new StringBuffer();

			updateTable = "Assignment";
			updateColumn = "cs_assignedto";
			boolean ret_status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr,
											peopleDN, old_peopleDN, rootDN, errors);

			if (!ret_status) {
				_logDebugMessage("Update() failed while updating the column," + updateColumn +
								", in catalog," + updateTable);
			}
		}

		if (status) {
			errors = new StringBuffer();
			updateTable = "WorkflowParticipants";
			updateColumn = "cs_username";
			boolean ret_status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr,
											peopleDN, old_peopleDN, rootDN, errors);

			if (!ret_status) {
				_logDebugMessage("Update() failed while updating the column," + updateColumn +
								", in catalog," + updateTable);
			}
		}

		if (status) {
			errors = new StringBuffer();
			updateTable = "GroupParticipants";
			updateColumn = "username";
			boolean ret_status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr,
											peopleDN, old_peopleDN, rootDN, errors);

			if (!ret_status) {
				_logDebugMessage("Update() failed while updating the column," + updateColumn +
								", in catalog," + updateTable);
			}
		}

		if (status) {
			errors = new StringBuffer();
			updateTable = "StartParticipantChoice";
			updateColumn = "participant";
			boolean ret_status = Update(ics, op, u_list, updateTable, updateColumn, loginAttr, old_usernameAttr,
											peopleDN, old_peopleDN, rootDN, errors);

			if (!ret_status) {
				_logDebugMessage("Update() failed while updating the column," + updateColumn +
								", in catalog," + updateTable);
			}
		}

		// The rollback data is written only after a successful GO. ROLLBACK never rewrites the
		// file, so it always reflects the last GO.
		if (status && op.equals(kGO.trim())) {
			if (checkDirectory(dir,true,errors)) {
				// Store the information
				if (!StoreUserInput(ics, dir, filename, errors)) {
					_addMessage(ics, "ERRORS", errors.toString());
					_logDebugMessage("StoreUserInput Failed.");
				}
			} else {
				_logDebugMessage("CheckDirectory Failed.");
				_addMessage(ics, "ERRORS", errors.toString());
				status = false;
			}
		}


		// Success is recorded before logout. A failed logout sets the cmdStatus error but leaves
		// the result true.
		if (status) {
			ics.SetErrno(0);

			cmdStatus.setError(ftErrors.success);
			cmdStatus.setResult(true);
		}

		// logout
		{
				boolean logged_out = logoutFromics();
				if (!logged_out) {
					_addMessage(ics, "ERRORS", "ERROR: Failed to logout");
					_logDebugMessage(getCommandName() + "failed with errno=" + ics.GetErrno());
					status = false;
				}
		}

		return;
		} // end setupLdap

	/**
	 * @return boolean - successful or not
	 */
	protected boolean loginToics()
	{
		boolean bRC = false;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "login");
		list.setValString("username", m_sUsername);
		list.setValString("password", m_sPassword);
		// call the command. It does not return a list;
		// errno is set on ics instead
		ics.CatalogManager(list);

        // Only a negative errno counts as failure. Zero and positive values are treated as a good
        // login.
        if (ics.GetErrno() < 0)
        {
            log.error(getCommandName() + "Problem in CatalogManager. Login failed ,error no = " + ics.GetErrno());
            // set the command status error to the error.
            cmdStatus.setError(ics.GetErrno());
            bRC = false;
        }
        else
		{
            bRC = true;
        }
        
        list.clear();
		return bRC;
	}
	
	/**
	 * @return boolean - successful or not
	 */
	protected boolean logoutFromics()
	{
		boolean bRC = false;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "logout");
		// killsession ends the session opened by loginToics.
		list.setValString("killsession", "true");//logout the current session
		// call the command. It does not return a list;
		// errno is set on ics instead
		ics.CatalogManager(list);
		// see if there was a problem
        if (ics.GetErrno() < 0) 
        {
            log.error(getCommandName() + "Problem in CatalogManager. Logout failed ,error no = " + ics.GetErrno());
            // set the command status error to the error.
            cmdStatus.setError(ics.GetErrno());
            bRC = false;
        }
        else
		{
            bRC = true;
        }

        list.clear();
		return bRC;
	}


}
