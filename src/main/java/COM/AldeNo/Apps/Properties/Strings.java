/*
 * Holds the program's fixed text as public static final String constants: menu and button labels,
 * dialog titles, prompts, error and confirmation messages, a few setting and file names, and
 * database type names. There is no behaviour; other classes read the constants directly, as
 * NewProperty does for its prompt, field labels, OK text and default title. Because each is a
 * compile-time constant, classes that use one get its value inlined, so changing a value means
 * recompiling its users.
 */
package COM.AldeNo.Apps.Properties;

public class Strings {
	/**
	 * Unlike the labels around it, validateprop holds a dotted key rather than text meant for
	 * display.
	 */
	public static final String propeditor		= "Property Editor";
	public static final String validateprop		= "ft.version";
	public static final String propValue    =     "Value:";
	public static final String propTitle    =     "Items:";

	public static final String fileMenu			= "File";
	public static final String openMenu			= "Open...";
	public static final String saveMenu			= "Save";
	public static final String editMenu			= "Edit";
	public static final String exitMenu			= "Exit";	
	public static final String flushMenu		= "Flush Server";	
	public static final String searchMenu		= "Search";	
	public static final String substringMenu	= "Find by Property Name...";	
	public static final String findvalueMenu	= "Find by Value...";	
	public static final String finddescMenu		= "Find by Description...";	
	public static final String searchagainMenu	= "Find Again";	
	public static final String helpMenu			= "Help";	
	public static final String aboutMenu		= "About..";	
	public static final String optionsMenu      = "Options";
	public static final String changeDatabaseMenu="Change Database";

	/**
	 * NewProperty uses this as its title when no title was given to its constructor.
	 */
	public static final String ProgramTitle		= "WebCenter Sites 11gR1 Properties";
	public static final String dTitleOpen		= "Open";
	public static final String dTitleSave		= "Save";

	//Buttons
	public static final String acceptbtn		= "Accept";
	public static final String resetbtn			= "Reset";
	public static final String newbtn			= "New";
	public static final String delbtn			= "Delete";
	public static final String copybtn			= "Copy";
	public static final String editbtn			= "Edit";

	/**
	 * This, csIniFile, host, port and url are names of settings or a file, not display text.
	 */
	public static final String lastDirOpened	= "lastDirOpened";

	/**
	 * quitmsg repeats this exact text; they are separate constants, so editing one leaves the
	 * other unchanged.
	 */
	public static final String UnsavedChanges	= "Unsaved Changes!";
	public static final String LoadNewFileAnyway = "Do you want to load a new file anyway?";
	public static final String quitmsg			= "Unsaved Changes!";
	public static final String quitmsg2			= "Do you really want to quit?";
	public static final String quitmsg3			= "Do you want to continue anyway?";
	public static final String quitmsg4			= "Delete can not be undone!";
	public static final String quitmsg5			= "Do you want to delete this property?";
	public static final String quitmsg6			= "Save file before Flush?";
	/**
	 * Begins with " - " so it reads as a suffix when appended after another string.
	 */
	public static final String quitbtn			= " - Quit"; 	
	public static final String nothing			= "<no selection>";
	public static final String csIniFile      	= "aldeno.ini";
	/**
	 * These four end with a blank line, so anything appended, such as a file path, starts a new
	 * paragraph in the message.
	 */
	public static final String nofile	        = "Unable to find requested file:\n\n";
	public static final String except    		= "Error saving properties to:\n\n";
	public static final String badfile      	= "Illegal file specification:\n\n";
	public static final String nodefs      		= "No class definitions defined for :\n\n";
	/**
	 * newprop, namstr and valstr are the prompt and the two field labels of the NewProperty
	 * dialog; valstr has the same text as propValue.
	 */
	public static final String newprop      	= "Enter the Name and Value of a New Property.";
	public static final String namstr	       	= "Name:";
	public static final String valstr	       	= "Value:";
	public static final String server      	 	= "Enter the Server to contact.";
	public static final String defsadd      	= "Missing Properties Have Been Added.";
	/**
	 * makenew and encrypt4 begin with a blank line, so they read as a new paragraph when appended
	 * to other text.
	 */
	public static final String makenew	        = "\n\nDefault Properties Loaded.";
	public static final String notvalid	        = "No valid version property found; unable to process this file.";
	public static final String badServer	    = "Invalid server name.";
	public static final String readOnlyErr      = "The file may be read-only.";
	public static final String accessDeniedErr  = "Access is denied";
	public static final String copyPropertyError  = "Error copying property";
	public static final String addPropertyError  = "Error adding property";
	public static final String propertyNameInUseError = "This property name is already being used.  Please use another name.";
	
	public static final String errorLogin = "Login failed: ";
	public static final String errorLoginandError = "Login failed with error: ";
	public static final String host			  = "host";
	public static final String port		  	  = "port";
	public static final String url			  = "url";
	
	/**
	 * The three literals are joined at compile time into one constant.
	 */
	public static final String posterr	    	= "An error occurred processing the command.\n\n" +
												  "Be sure WebCenter Sites 11gR1 is running; contact your System Administrator to " +
												  "review the error log.";
	public static final String Sucess	    	= "Operation Complete.";
	public static final String bkerr			= "Error making backup copy of ";
	public static final String ready			= "Ready";
	public static final String edited			= "Properties Edited";
	public static final String ehint			= "Click Accept to set new value to property; Reset to restore previous value.";
	public static final String encrypt1			= "Passwords are not encrypted.";	
	public static final String encrypt2			= "Encrypt and save?";	
	public static final String encrypt3			= "Passwords encrypted on save.";	
	public static final String encrypt4			= "\n\nCan not edit properties!\n\nPasswords encrypted but can not be decrypted!";	
	/**
	 * Prompt for the database type, followed by the type names: three plain Oracle names, three
	 * Type2 variants, then the other databases.
	 */
	public static final String dbQuestion		= "What type of database are you using?";
	public static final String dbIsOracle		= "Oracle";
	public static final String dbIsOracle9		= "Oracle9";
	public static final String dbIsOracle10		= "Oracle10";
	public static final String oracle10Type2 	= "Oracle10Type2";
	public static final String oracleType2 	 	= "OracleType2";
	public static final String oracle9Type2 	= "Oracle9Type2";


	public static final String dbIsSQL			= "SQL Server";
	public static final String dbIsSybase		= "Sybase";
	public static final String dbIsDB2			= "DB2";
	public static final String dbIsSqlAnywhere	= "SqlAnywhere";
	public static final String dbIsHSQLDB		= "HSQLDB";
	public static final String dbIsMySQL		= "MySQL";
	/**
	 * NewProperty labels its OK button with this text.
	 */
	public static final String okButtonText		= "OK";
	public static final String exitButtonText		= "Exit";
	
}
