/*
 * Builds the catalogue of default settings for the server's main property file. Each addit call
 * registers a key with its help text, its default value and a category label, and the category
 * strings declared above group those keys for display. The no-argument initTheVector fills the
 * whole catalogue. The two-argument form reruns it, then overwrites the column-type keys with the
 * set picked by a database type string and records whether that choice changed. initDBVector opens
 * a chooser dialog over a fresh instance of this class, and passwords hands out the array held in
 * ftMessage.encryptedProps.
 */
package COM.AldeNo.Apps.Properties;

import COM.AldeNo.Util.ftMessage;

import javax.swing.JFrame;

/**
 * this class represents the aldeno.ini as a source of default properties
 */
public class aldeno extends Descriptions{

	// category constants
	static final String db = "Database", ft = "Basic", as = "App Server", jsp = "JSP", bug = "Debug", cluster = "Cluster", search = "Search", cc = "Content Tables", pgcache = "Page Cache", rscache = "ResultSet Cache", export = "Export/Mirror", email = "Email", misc = "Misc", bses = "BlobServer", compatibility = "Compatibility", ss= "Satellite Server", userm = "Authentication";
	/**
	 * Owner window for the database chooser dialog. It is null until initDBVector creates it and
	 * is kept afterwards so the dialog can be positioned against it.
	 */
	JFrame frame = null;
	/**
	 * Chooser dialog built by initDBVector. On the first call it stays null if building the dialog
	 * throws, and the show step at the end of initDBVector is then skipped.
	 */
	dbChooser dbc = null;
	/**
	 * Adds no state beyond the parent's; frame and dbc begin as null and only initDBVector assigns
	 * them.
	 */
	public aldeno() {
		super();
	}
	/**
	 * Returns the ftMessage.encryptedProps array itself rather than a copy, so every caller shares
	 * one array and a change to an element is seen by all of them.
	 */
	public String[] passwords(){
		return ftMessage.encryptedProps;
	}
	/**
	 * Every default is passed as a String, including numbers and booleans, so anything that reads
	 * them must parse them. The two-argument initTheVector calls this first, so a key added here
	 * is reset to the value given here each time a database type is chosen. The call order is
	 * fixed, and the final three calls take their keys from ftMessage constants instead of
	 * literals.
	 */
	@Override
	protected void initTheVector() {

        // Sits in the Basic group; its help text marks it as read-only.
        addit("ft.version", "This is the base value of the property file.\n\nYou should not modify this property.", "11.1.1.8.0", ft);

        // Placed in the Misc group with a fixed default; the help text also marks it as not to be
        // changed.
        addit("cs.documentation", "This is the location of CSEE documentation for current version.\n\nYou should not modify this property.", "http://support.vendor.example", misc);

		// Advanced properties
		addit("ft.cgipath", "This is the webserver cgi directory where the Content Server servlets are deployed. Be sure it ends with a /"
							+ "\n\nConsult the documentation before modifing this property."
							+ "\n\nFor J2EE application server environments  it most likely is /servlet/", "/servlet/", as);
		// Kept with an empty default in the Compatibility group so that code still reading this
		// key finds it present.
		addit("ft.approot", "This property is no longer used, and remains for backwards compatibility with existing code", "", compatibility);
		// The default "-1" is the value its help text gives for most servers; the larger buffer
		// value it lists is an alternative for one server type. It is filed under the JSP group,
		// not App Server.
		addit("HttpServletResponseBufferSize", "This value is used to set the Buffer size for HttpServletResponse when app server is websphere to avoid the issue that response got commited too early before the inner page set the status code when exception or things alike happens\n"
			+ "\nWebsphere:\t\t32768"
			+ "\nother app servers:\t\t-1", "-1", jsp);
		// Must agree with cs.jsppath, registered next. The help text requires the two to stay in
		// sync, so a change to one default calls for a matching change to the other.
		addit("cs.jsproot", "The folder where the app server expects to find JSP files. Some app servers allow this value to be modified via property settings. Weblogic defines weblogic.httpd.initArgs for it's JSPServlet object."
		                    + "\n\ncs.jsproot is used in conjunction with cs.jsppath and must be in sync."
		                    + "\n\nWeblogic example is /weblogic/myserver/public_html/jsp/.", "/weblogic/myserver/public_html/jsp/", jsp);
		// The default "/jsp/" is the last folder of the cs.jsproot default above, which keeps the
		// pair consistent out of the box.
		addit("cs.jsppath", "The virtual root (zone) for executing deployed JSP pages.  It is used in conjunction with cs.jsproot and must be in sync. "
		                    + "\n\nThis value can often be left alone and matches the above Weblogic setting.", "/jsp/", jsp);
		// Empty by default. cs.jspclear below depends on this folder being valid before it is
		// switched on.
		addit("cs.jspwork", "The scratch directory where class files are created by the app server when executing JSP pages. See cs.jspclear for more information.", "", jsp);
		// Default "false" keeps the folder clearing off. If it is set to true while cs.jspwork is
		// empty or wrong, the help text warns that files in the wrong folder will be deleted.
		addit("cs.jspclear", "When the Content Server executes the first deployed JSP, it can be configured to delete any previously deployed JSP files as well as clear the working folder (temp and class files). The working folder is defined by the application server. Values are true or false."
		                     + "\n\nBe sure to set the property cs.jspwork to a valid folder or else CS will delete files (and all subfolders) in the wrong folder which can result in catastrophic data loss.", "false", jsp);
		// Default "false" keeps JSP names equal to element names. The installer may set it to true
		// on file systems with short path limits.
		addit("cs.use.short.jsp.names", "Some file systems have maximum absolute path lengths, and using long jsp names can result in filesystem problems.  Those file systems should set this property to true to use shorter jsp names.  If it is set tofalse, the jsp name will correspond to the elementname."
		                                +"\n\nThis property is set automatically by theinstaller and it should only be changed with care.  The default value is false.","false",jsp);
		// Empty by default, meaning no extra class completes a JSP deployment.
		addit("cs.jsprefresh", "When the Content Server deploys a new or changed JSP element, the application server may require special processing to complete the deployment of the JSP. This property specifies the name of the class which completes the deployment, or is left blank."
		                        + "\n\nWebLogic 6.1:\t   com.divine.wl6special.Refresh"
		                        + "\nWebLogic 7.0:\t   com.divine.wl6special.Refresh","", jsp);
		// Default "false"; the help text lists which servers need true.
		addit("cs.jspresponsewrapper", "Set this property to true for application servers that require the PrintWriter when running a JSP element. The application server must support Servlet 2.3 or later to set this to true. The default is false."
		                                + "\n\nWebLogic 8.1:\t\tfalse"
		                                + "\nWebLogic 7.0:\t\tfalse"
		                                + "\nWebSphere 5.0:\ttrue"
		                                + "\nWebSphere 4.0:\tfalse"
		                                + "\nSunOne 7.0:\t\ttrue", "false", jsp);
		// The default points at the local machine on port 80, so a remote or differently ported
		// event host needs an explicit value.
		addit("cs.eventhost", "This is the host string for running the event engine on the application server.", "http://localhost:80", as);
		// The default is the string "no", filed under the ResultSet Cache group; the help text
		// speaks of true for allowing outside edits of upload files.
		addit("ft.filecheck", "Controls whether Content Server should always check diskfile timestamps for upload data. Useful during debug sessions; production systems manage uploads via database access."
		                             + " Set to true to allow editing of upload files outside the control of Content Server","no",rscache);
		// Integer.toString(1025) yields "1025", the smallest port above 1024 that the help text
		// allows.
		addit("ft.debugport", "Debug connection port for DebugServer. Must be greater then 1024.", Integer.toString(1025), bug);
		// Default "true" hides any variable whose name contains "password" or "PASSWORD" when
		// variables are dumped to the log, plus the names listed by the next key.
		addit("ft.suppressPasswords", "Hide passwords (or any input variable or session variable containing the string \"password\" or \"PASSWORD\") in the name from the log file when dumping variables to the log file. Variable names specified by the ft.suppressPasswordNames property will also be hidden. The default value is true, specify false to get passwords to appear in the log file.", "true", bug);
		// Empty, semicolon-separated, and matched without regard to case. The list only has an
		// effect while ft.suppressPasswords is true.
		addit("ft.suppressPasswordNames","A semicolon separated list of variable names that are used to store passwords. Variables with these names (case insensitive) will be hidden when dumping variables to the log file if ft.suppressPasswords is set to true.","",bug);
		// cluster
		addit("ft.sync", "An identifier used to define  the synchronizer key for clustered servers."
		                 + "\n\nA value might be the DSN that the cluster members are using for their shared database."
		                 + "\n\nLeave this entry empty to disable cluster synchronization."
		                 + "\n\nNote: In Content Server, there are two types of locking: one for an editorial environment and the other for a production environment."
						 + " In an editorial environment, ft.sync is typically set to \"yes\" or \"true\" which runs a type of locking system best suited for editing assets often."
						 + " When ft.sync is set to other values, it runs a different locking system where assets are less likely to be edited."
						 + " \n\n", "", cluster);

		// database
		addit("cs.dbconnpicture", "Specifies the format of the database connection string"
		                          + "\nused by JNDI datasources"
		                          + "\n\nWebLogic 7.0:\t   $dsn" 
		                          + "\nWebLogic 6.1:\t   $dsn" 
		                          + "\nWebSphere 4.0:   $dsn", "jdbc/$dsn", db);
		// Filled into the $dsn placeholder of cs.dbconnpicture. With both defaults, "jdbc/$dsn"
		// plus "ftcs" gives "jdbc/ftcs".
		addit("cs.dsn", "This defines the JNDI data source name used to connect to your database.", "ftcs", db);
		// Registered as "Oracle" here. Each set*Defaults method below starts by writing its own
		// type name into this key, so the chosen database always replaces it.
		addit("cs.dbtype", "This defines the type of database you are connecting to. You should not modify this value.", "Oracle", db);
		// Left empty so the user name can come from the JNDI data source; it is paired with
		// cs.privpassword below.
		addit("cs.privuser", "The database user name used in conjunction with cs.privpassword to connect to the database."
		                          + " It can be left blank to indicate that the JNDI data source contains the appropriate user name and password.", "", db);
		// Also empty by default, for the same data-source case or for a database that needs no
		// password.
		addit("cs.privpassword", "The database password used in conjunction with cs.privuser to connect to the database."
		                              + " It can be left blank to indicate that the JNDI data source contains the appropriate user name and password, or if the database requires no password to connect.", "", db);

		// base
		addit("cs.session", "Tell Content Server whether to save any session information across user accesses.\n\nLegal values are true and false."
		                    + " Cannot be disabled if cc.security is true.", "true", ft);
		// Default "100" ids are cached; per the help text, lower values slow unique-id work in a
		// cluster.
		addit("cs.uniqueidpoolsize","Number of cluster-safe unique ids cached by Content Server,"
						+ "default is 100. Setting this to a lower value decreases "
						+ " performance of unique id operations in clustered environment ","100", ft);

		// column types
		addit("cc.primary", "The SQL string defining a primary key; choose from the list supplied or contact your Database Administrator.\n"
		                    + "\nOracle:\tPRIMARY KEY NOT NULL"
		                    + "\nSQL Server:\tPRIMARY KEY NOT NULL"
		                    + "\nDB2:\tPRIMARY KEY NOT NULL\n", "PRIMARY KEY NOT NULL", db);
		// Every database set below keeps "UNIQUE NOT NULL" except the "HSQLDB" set, which writes
		// an empty string.
		addit("cc.unique", "The actual SQL for defining a unique field; choose from the list supplied or contact your Database Administrator.\n"
		                   + "\nOracle:\tUNIQUE NOT NULL"
		                   + "\nSQL Server:\tUNIQUE NOT NULL"
		                   + "\nDB2:\tUNIQUE NOT NULL\n", "UNIQUE NOT NULL", db);
		// The "DB2" and "HSQLDB" sets overwrite this with an empty string, so no NULL keyword is
		// emitted for them. The help text's DB2 line is left blank to match.
		addit("cc.null", "The actual SQL for defining a field which allows NULL values; this is nonstandard though most db's support NULL.\n"
		                 + "\nOracle:\tNULL"
		                 + "\nSQL Server:\tNULL"
		                 + "\nDB2:" + "\t\n", "NULL", db);
		
		// Registered as "DATE". In setOracleDefaults it is only set inside the version branches,
		// so an Oracle type string that matches none of them keeps whatever value this key held
		// before.
		addit("cc.datetime", "The SQL for defining date/time field; choose from the list supplied or contact your Database Administrator.\n"
		                     + "\nOracle 8:\tDATE"
		                     + "\nOracle 9.0:\tDATE"
		                     + "\nOracle 9.2:\tTIMESTAMP"
		                     + "\nSQL Server:\tDATETIME"
		                     + "\nDB2:\tTIMESTAMP\n", "DATE", db);
		// Every database set below writes this same "{ts '$date'}" picture. For example, a date
		// becomes {ts '2000-01-01 00:00:00'} once the YYYY-MM-DD HH:MM:SS text replaces $date.
		addit("cc.datepicture", "Tell Content Server how to format a date/time literal."
		                     + "The $date string is replaced with the actual date and time in the form YYYY-MM-DD HH:MM:SS", "{ts '$date'}", db);
		// Only the "SQL Server" set changes this, to "NCHAR".
		addit("cc.char", "The SQL for defining a CHAR data type; choose from the list supplied or contact your Database Administrator.\n"
		                    + "\nOracle:\tCHAR"
		                    + "\nSQL Server:\tCHAR"
		                    + "\nDB2:\tCHAR\n", "CHAR", db);
		// Only the "SQL Server" set changes this, to "NVARCHAR".
		addit("cc.varchar", "The SQL for defining a VARCHAR data type; choose from the list supplied or contact your Database Administrator.\n"
		                    + "\nOracle:\tVARCHAR"
		                    + "\nSQL Server:\tVARCHAR"
		                    + "\nDB2:\tVARCHAR\n", "VARCHAR", db);
		// Registered as "CLOB", but the base Oracle block writes "VARCHAR(2000)". Choosing plain
		// "Oracle" therefore ends with VARCHAR(2000), while the Type2 and Oracle10 variants put
		// CLOB back.
		addit("cc.bigtext", "The SQL for defining a large text field; choose from the list supplied or contact your Database Administrator.\n"
		                     + "\nOracle with OCI driver:\tCLOB"
		                     + "\nOracle with Thin driver:\tVARCHAR(2000)"
		                     + "\nSQL Server:\tTEXT"
		                     + "\nDB2:\tLONG VARCHAR\n", "CLOB", db);
		// The $string placeholder is replaced by the literal's text, so abc becomes 'abc'. The
		// "SQL Server" set uses N'$string', which gives N'abc'.
		addit("cc.stringpicture", "Tell Content Server how to format a string literal."
		                     + "The $string string is replaced with the actual string to create the literal.", "'$string'", db);
		// The "DB2" set sizes its BLOB explicitly, and the "HSQLDB" set uses LONGVARBINARY
		// instead.
		addit("cc.blob", "The SQL for defining a BLOB (binary large object) field; choose from the list supplied or contact your Database Administrator.\n"
		                    + "\nOracle:\tBLOB"
		                    + "\nSQL Server:\tIMAGE"
		                    + "\nDB2:\tBLOB(1073741824)\n", "BLOB", db);
		// The "SQL Server", "Sybase", "DB2", "SqlAnywhere", "HSQLDB" and "MySQL" sets all replace
		// this with SMALLINT.
		addit("cc.smallint", "The SQL for defining a 16 bit integer field; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\tNUMBER(5)"
		                      + "\nSQL Server:\tSMALLINT"
		                      + "\nDB2:\tSMALLINT\n", "NUMBER(5)", db);
		// Only the Oracle sets keep NUMBER(10); the "SQL Server", "Sybase" and "MySQL" sets use
		// INT and the rest use INTEGER.
		addit("cc.integer", "The SQL for defining a 32 bit integer field; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\tNUMBER(10)"
		                      + "\nSQL Server:\tINT"
		                      + "\nDB2:\tINTEGER\n", "NUMBER(10)", db);
		// The "Sybase" set has no BIGINT here and uses NUMERIC(20,0) instead.
		addit("cc.bigint", "The SQL for defining a 64 bit integer; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\tNUMBER(38)"
		                      + "\nSQL Server:\tBIGINT"
		                      + "\nDB2:\tBIGINT\n", "NUMBER(38)", db);
		// Only the Oracle sets keep NUMBER; every other set writes NUMERIC.
		addit("cc.numeric", "The SQL for defining a numeric field; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\tNUMBER"
		                      + "\nSQL Server:\tNUMERIC"
		                      + "\nDB2:\tNUMERIC\n", "NUMBER", db);
		// The double type varies the most across sets: NUMBER(38,10), NUMERIC(28,10), FLOAT or
		// DOUBLE, depending on the database chosen.
		addit("cc.double", "The SQL for defining a double; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\tNUMBER(38,10)"
		                      + "\nSQL Server:\tNUMERIC(28,10)"
		                      + "\nDB2:\tFLOAT\n", "NUMBER(38,10)", db);
		// Across the database sets this ranges from "255" for the "Sybase" and "MySQL" sets up to
		// "2147483647" for the "HSQLDB" set.
		addit("cc.maxvarcharsize", "The max size of a varchar column that can be constructed; contact your Database Administrator.\n"
		                           + "\nOracle:\t2000"
		                           + "\nSQL Server:\t8000"
		                           + "\nDB2:\t4000\n", "2000", db);
		// Separate from cc.maxvarcharsize: a column can be built wider than this and still not be
		// queryable. For the "DB2" set, for example, the two values are 4000 and 2000.
		addit("cc.queryablemaxvarcharlength", "The max size of a varchar column that can be queried based on the database driver in use.\n"
		                           + "\nOracle Thin:\t255"
		                           + "\nOracle TypeII:\t2000"
		                           + "\nSQL Server:\t2000"
		                           + "\nDB2:\t2000\n", "2000", db);
		// %1 and %2 stand for the old and new table names, so renaming t1 to t2 with this default
		// gives "rename t1 to t2". Each database set supplies its own template with the same two
		// placeholders.
		addit("cc.rename", "The SQL for renaming a table in the database; choose from the list supplied or contact your Database Administrator.\n"
		                      + "\nOracle:\trename %1 to %2"
		                      + "\nSQL Server:\texecute sp_rename %1,%2"
		                      + "\nDB2:\trename %1 to %2\n", "rename %1 to %2", db);
		// Default "true". The "SQL Server", "Sybase", "SqlAnywhere" and "MySQL" sets switch it to
		// "false".
		addit("cc.forcelower", "Tell Content Server to downcase all table columns.\n"
		                       + "\nFor performance reasons, Content Server does not do caseless string comparisons. For example, Oracle uppercases "
							   + "all catalog column names in table info data but not in resultsets.\n"
		                       + "\nIt is strongly suggested that you use lowercase for all catalog (table) columns. Then the forcelower flag will allow "
							   + "Content Server to properly identify the catalog information.\n"
		                       + "\nOracle:\ttrue"
		                       + "\nSQL Server:\tfalse"
		                       + "\nDB2:\ttrue\n", "true", db);
		// Takes yes or no, not true or false. Only the "Sybase" and "SqlAnywhere" sets write "no".
		addit("cc.ignoreTblCase", "Tell Content Server to ignore case when dealing with table names.\n"
		                          + "\nThe default is yes; if your database recognizes two different tables when named 'SomeTable' and "
								  + "'sometable', then set this to no.\n"
								  + "Oracle:\tyes"
		                          + "\nSQL Server:\tyes"
								  + "\nDB2:\tyes\n", "yes", db);

		// Default "true", filed under Compatibility; it also governs pagelets that are read from
		// inside other pages.
		addit("security.checkpagelets", "Tell Content Server whether to check security"
		                                + " before allowing a user to view a pagelet nested in an enclosing page. "
		                                + " \n\nAny call to ICS.ReadPage(), <satellite.page> or similar is also affected."
		                                + "  This includes all calls to pagelets through Satellite Server, and wrapper"
		                                + " pages only called through a co-resident Satellite Server."
		                                + "\n\nPrior to v. 5.0, pagelet security was not checked. "
		                                + "\n\nLegal values are true and false, default value is true.", "true", compatibility);
		// Default "true". The cs.session help text above says the session cannot be disabled while
		// this is true.
		addit("cc.security", "Tell Content Server whether to check security before allowing database access.\n\nLegal values are true and false.", "true", ft);
		// Default "password", the one attribute the help text says is supported.
		addit("cs.selfmodify","Comma separated list of attributes that a user is allowed to self-modify."
				+"\n\nCurrently, only \"password\" is supported", "password", compatibility);
		// Default "false". The help text notes that turning it on stops images from being cached
		// in memory.
		addit("bs.security", "Tell BlobServer whether to check security before allowing database access and image retrieval. If security is on, images can not be cached in memory.\n\nLegal values are true and false.", "false", ft);
		// The default "900" seconds is 15 minutes. Any int value is accepted, and negative values
		// mean the session never times out.
		addit("cs.timeout", "This specifies the time (in seconds) between Content Server requests before the application server will invalidate the session. A negative time "
							 + "indicates that the session should never timeout.\n\nLegal values are between -2147483648 and 2147483647.", "900", ft);
		// Of the three servlet switches, only this one defaults to "false", which lets the default
		// reader account connect to it.
		addit("secure.CatalogManager", "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\n"
							 + "Legal values are true and false.", "false", ft);
		// Default "true" blocks the default reader from this servlet while security is on.
		addit("secure.TreeManager", "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\n"
							 + "Legal values are true and false.", "true", ft);
		// Default "true", the same as TreeManager above.
		addit("secure.DebugServer", "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\n"
							 + "Legal values are true and false.", "true", ft);
		// Default "id". The help text warns against changing it once catalogs have been created
		// with it.
		addit("cc.contentkey", "This is the field name Content Server should use when accessing content catalogs created thru Content Server functions. This value"
							+ " will be used when creating new catalogs.\n"
							+ "\nDo NOT change this value once the system is up and running without consulting the documentation for managing database table keys "
							+ "within Content Server.", "id", cc);
		// Default "false" keeps a bar and a slash distinct in page names, so folder|page and
		// folder/page are looked up as different pages.
		addit("cs.barEqualsSlash", "This defines whether pagename=folder|subfolder|page should be equal "
		                                + "to pagename=folder/subfolder/page when scanning the SiteCatalog. Required for IE when using session state information."
		                                + "\n\nLegal values are true and false.", "false", ft);
		// Empty by default. The help text says it is only consulted for cacheinfo values that are
		// neither true nor false.
		addit("cs.pgcachefolder", "Property no longer used.  When setting cacheinfo for a SiteCatalog entry, previously you had"
		                          + " to set a property that pointed to a valid folder in order to cache items.  An invalid property or an invalid"
                                  + " folder would result in pages not being cached.  This property was the default location to which pages would be cached.  "
                                  + "\n\nNow, we do not need to specify a cs.pgcachefolder because cached pages are stored in the database.  The cacheinfo column "
                                  + "now allows a boolean value, true or false, to specify whether or not a page will be cached."
                                  + "\n\nIf the value is neither true nor false, it will be checked according to the previous behaviour, such that it must be set to "
                                  + "a property referring to a valid folder for caching to occur.\n\nUntil SiteCatalog cacheinfo entries have been corrected on your "
                                  + "site, you should keep this property around and set it to a valid folder."
		                          + "\n\nTypical values might be " 
		                          + "\n\n\tc:/AldeNo/pgcache "
		                          + "\n\n\t/export/home/AldeNo/pgcache"
		                          + "\n\nEdit this value to match your installation requirements.", "", compatibility);
		// Its default folder is the same one cs.csdtfolder below uses.
		addit("cs.pgexportfolder", "This is the default location for exported pages.\n\n"
		                                + "Typical values might be "
		                                + "\n\n\tc:/AldeNo/pgexport "
		                                + "\n\n\t/export/home/AldeNo/pgexport"
		                                + "\n\nEdit this value to match your installation requirements.\n\n", "c:/aldeno/export", export);
		// Base folder for the workspaces; cs.csdtworkspace names a subfolder under it.
		addit("cs.csdtfolder", "Specifies the base location for all CS Developer Tools workspaces.", "c:/aldeno/export", export);
		// Relative name "cs_workspace", resolved under cs.csdtfolder.
		addit("cs.csdtworkspace", "Specifies the subfolder for the default CSDT workspace. Works in conjunction with cs.csdtfolder.\n\n", "cs_workspace", export);
		addit("cs.csdtworkspace", "Specifies the subfolder for the default CSDT workspace. Works in conjunction with cs.csdtfolder.\n\n", "cs_workspace", export);
		
		// 1440 minutes is 24 hours × 60 minutes. Only the in-memory copy expires on this timeout;
		// the database copy follows the page's own expiry.
		addit("cc.SystemPageCacheTimeout", "This is the default lifetime of a cached page in memory.  Cached pages will live in the database"
		                                   + " until they are set to expire but for performance reasons pages are also cached in memory."
		                                   + "  This specifies the timeout (minutes) of the memory cache.  If memory is at a premium you may"
		                                   + " shrink this value but it is set to 24 hours (1440 minutes) by default.", "1440", pgcache);
		// Caps the number of pages held in memory at 10000; pages beyond that are still stored in
		// the database.
		addit("cc.SystemPageCacheCSz", "This is the maximum number of pages that will be cached in memory.  Pages will still be cached to"
		                               + " the database but for better performance pages should be cached to memory too.  This property allows"
		                               + " you to specify how many pages will live in memory.  Default value is 10,000, reduce if memory is at"
		                               + " a premium.  Performance may suffer.", "10000", pgcache);
		// Also 1440 minutes, but for blobs. Note that bs.bCacheTimeout below is given in seconds,
		// not minutes.
		addit("cc.BlobServerTimeout", "This is the default lifetime of a cached blob in memory.  Cached blob will live in the cache until they are set"
		                                   + " to expire. This specifies the timeout (minutes) of the memory cache.  If memory is at a premium you may"
		                                   + " shrink this value but it is set to 24 hours (1440 minutes) by default.", "1440", pgcache);
		// Default "1000" blobs in memory, a tenth of the page cap above.
		addit("cc.BlobServerCacheCSz", "This is the maximum number of blobs that will be cached in memory. This property allows"
		                               + " you to specify how many blobs will live in memory.  Default value is 1,000, reduce if memory is at"
		                               + " a premium.  Performance may suffer.", "1000", pgcache);

		// "0" means pages never time out. The "re" and "moved" pieces concatenate to "removed" in
		// the help text.
		addit("cs.pgCacheTimeout", "This is the default lifetime of a cached page, specified in minutes."
		                           + "\n"
		                           + "\nSpecify 0 (zero) to never time pages out from the cache."
		                           + "\n"
		                           + "\nSites that use intelligent page  cache invalidation through CacheManager, "
		                           + "including CS Direct sites written using CS Direct 4.0 coding practices and later, "
		                           + "will be able"
		                           + " to rely on automatic cache invalidation so timeout is not relevant.  "
		                           + "\n\n"
		                           + "Only advanced users should modify the value of this property.  "
		                           + "Setting it to a value greater than zero when Satellite Server is used can result in pages "
		                           + "that cannot be ever be explicitly "
		                           + "re"
		                           + "moved"
		                           + " from the Satellite Server cache.", "0", pgcache);
		// Scratch folder for XML filtering; its default is a Windows-style path.
		addit("cs.xmlfolder", "This defines a working folder for use with XML Filtering."
		                      + "\n"
		                      + "\nEdit this value to match your installation requirements.", "c:/aldeno/xmltemp", misc);
		// Left empty, which the help text says turns the feature off entirely.
		addit("cs.PastramiEngine", "This property defines the name of the implementing class of the"
		                           + " PastramiEngine interface.  Leave this property null to disable this feature entirely."
		                           + "  The standard value for this property is"
		                           + "\n"
		                           + "\n     com.divine.pastrami.PushEngine", "", ss);
		// Default "false". With true, an edit renumbers to the next unused name: foo,1.txt becomes
		// foo,2.txt.
		addit("cs.urlfilerollup", "This controls how upload files are named when making edits to existing files or when a collision occurs."
			+ "  Specify true to always renumber the file to the next highest unused name:"
		    + " foo,1.txt becomes foo,2.txt, foo,2.txt becomes foo,3.txt etc.", "false", misc);

		// 1024 * 100 evaluates to 102400, passed as the string "102400". Request blobs larger than
		// this go to a temporary file instead of memory.
		addit("cs.disksize", "This defines the maximum size of a binary blob in a page request that will be held in memory."
		                         + " Anything that exceeds this size will be saved in a temporary file until it is needed.", Integer.toString(1024 * 100), misc);
		// Takes "yes" or "no". It only applies to SiteCatalog pages that have no cacheinfo
		// override of their own.
		addit("cs.alwaysusedisk", "This specifies the default behavior for page entries in the site catalog that have no specific cache override property.\n\n"
		                          + "If set to yes, then pages served from the Content Server will be cached unless explicitly specified otherwise in cacheinfo.\n\n"
		                          + "Though the name indicates that pages are cached to disk, they are in fact cached to the database using url-columns.\n\n"
		                          + "Legal values are yes and no."
		                          , "no", pgcache);
		// "no" keeps the scheduled clearing event. Expired pages are never served either way,
		// because expiry is checked just before serving.
		addit("cs.freezeCache", "This controls whether Content Server expires cached pages on a schedule.  Specify yes to prevent the creation of an event to periodically clear the page cache.  No pages whose expiry date has passed will ever be served regardless of this property value because their expiration is checked immediately prior to serving.\n\nLegal values are yes and no.", "no", pgcache);
		// Default "false". When true, pages are neither added to nor served from cache.
		addit("cs.nocache", "This forceably disables the adding and serving of pages from cache.\n\nLegal values are true and false.", "false", pgcache);
		// Default "true" expires pages and leaves their removal for later, instead of flushing
		// them at once.
		addit("cs.expireonly", "Remove pages from cache by expiring instead of flushing. Expired pages are cleaned up at a later time. \n\nLegal values are true and false.", "true", pgcache);
		// Default "false" flushes only the affected content rather than everything.
		addit("ss.flushall", "If true, flush all cached content from satellite servers. Otherwise only flush affected content.\n\nLegal values are true and false.", "false", pgcache);
		// Given in seconds, and "-1" means blobs never expire from memory. When a blob does
		// expire, its inventory is removed unless cs.manage.expired.blob.inventory is true.
		addit("bs.bCacheTimeout", "This is the default timeout of memory-based image retrieval caching performed by the BlobServer."
		                             + " This value is specified in seconds.  "
					                 + "When a blob expires from the cache, the associated inventory items (if any) are deleted unless "
		                             + "cs.manage.expired.blob.inventory is set to true.  "
		                             + "\n\nThe default value is -1, which means that blobs will never expire from cache."
		                             + "\n\nMemory cache is cleared when the BlobServer is restarted.","-1", bses);
		// Default "1000" images held in memory.
		addit("bs.bCacheSize", "This is the default number of memory-based images that will be cached by the BlobServer.", "1000", bses);
		// Default "Set-Cookie". This list is ignored once bs.validheadernames is non-empty.
		addit("bs.invalidheadernames", "Comma separated list of blacklisted headers to be ignored by blobserver. If bs.validheadernames is also specified, the latter takes precendence and this is ignored.", "Set-Cookie", bses);
		// Empty by default, so every header is allowed except those in bs.invalidheadernames
		// above.
		addit("bs.validheadernames", "Comma separated list of whitelisted headers, which are the only ones to be accepted by blobserver. Takes precendence over bs.invalidheadernames. If not specified, all headers are allowed except for those blacklisted using bs.invalidheadernames", "", bses);
		// Same "Set-Cookie" default as the blob header list, applied to names instead of headers.
		addit("cookieserver.invalidnames", "Comma separated list of invalid names which are ignored by CookieServer.", "Set-Cookie", bses);
		// Empty by default, so only cookieserver.invalidnames restricts names.
		addit("cookieserver.validnames", "Comma separated list of valid headers which are allowed by blobserver. Empty means everything besides what specified in cookieserver.invalidnames is allowed ", "", bses);
		// Default "500" per catalog, and "-1" turns per-catalog caching off. A catalog can
		// override it with a key of the form cc.<table>CSz, as cc.SiteCatalogCSz does below.
		addit("cc.cacheResults", "Content Server caches database query transaction data; this "
		                         + " specifies the default number of transactions to cache per catalog.\n"
		                         + "\nSpecify -1 to disable per-catalog caching. Note that catalog caching improves performance greatly at the cost of higher memory usage.\n"
		                         + "\nNote that user-defined catalogs may have specific cache values specified by adding a key in the following form:"
		                         + "\n\tcc.<sometable>CSz=<somenumber>", "500", rscache);
		// Default "5" minutes since last access, with "-1" for no timeout. It is overridden per
		// catalog by cc.<table>Timeout keys such as cc.SiteCatalogTimeout.
		addit("cc.cacheResultsTimeout", "This determines the default timeout for catalogs cache expiration; it is specified as last-accessed timeout in minutes. "
		                                 + " Specify -1 to disable timeout.\n"
		                                 + "\nNote that user-defined catalogs may have specific  timeout values specified by adding a key in the following form:"
		                                 + "\n\tcc.<sometable>Timeout=<somenumber>", "5", rscache);
		// Default "false" measures expiry from last access. True measures it from the entry's age,
		// and per-catalog cc.<table>CAbs keys override it.
		addit("cc.cacheResultsAbs", "Content Server caches database query transaction data; this "
		                                 + "specifies that each cache entry expires absolutely based on age vs last access (idle) time.\n"
		                                 + "\nNote that user-defined catalogs may have specific  values specified by adding a key in the following form:"
		                                 + "\n\tcc.<sometable>CAbs=<true or false>", "false", rscache);
		// Carries a cc. prefix but is filed under the Cluster group. Default "false" drops cached
		// data when another cluster member updates the catalog.
		addit("cc.cacheNoSync", "Content Server caches database query transaction data; setting this to true tells the system to allow cached data to persist even if a cluster member updates the catalog.\n"
		                         + "\nNote that user-defined catalogs may have specific  values specified by adding a key in the following form:"
		                         + "\n\tcc.<sometable>CSync=<true or false>", "false", cluster);
		// Empty by default. The help text requires a valid folder here once ft.sync enables
		// synchronization.
		addit("ft.usedisksync", "Specify a shared file system folder to synchronize data across a cluster. This property must be set to a valid folder when synchronization is turned on with the ft.sync property."
		                        + "\nNote that the event engine synchronizes regardless of the value of ft.sync if this property has a valid value (not null)."
		                        , "", cluster);

		// Follows the cc.<table>CSz pattern described for cc.cacheResults, with 1000 entries for
		// the site catalog.
		addit("cc.SiteCatalogCSz", "The amount of site catalog entries to cache; this is a system"
		                           + " catalog and for performance this catalog should be cached based on the number"
		                           + " of entries it contains.\n"
		                           + "\nConsult the documentation for more information.", "1000", rscache);
		// Follows the cc.<table>Timeout pattern: 60 idle minutes, while -1 would disable the
		// timeout.
		addit("cc.SiteCatalogTimeout", "The amount of idle time (minutes) before an entry in the catalog's cache is flushed to reuse memory.\n"
		                                + "Use -1 to disable timeout.\n"
		                               + "\nConsult the documentation for more information.", "60", rscache);
		// Same size as the site catalog above, 1000 entries.
		addit("cc.ElementCatalogCSz", "The amount of element catalog entries to cache; this is a system"
		                           + " catalog and for performance this catalog should be cached based on the number"
		                           + " of entries it contains.\n"
		                           + "\nConsult the documentation for more information.", "1000", rscache);
		// Same 60-minute idle timeout as the site catalog.
		addit("cc.ElementCatalogTimeout", "The amount of idle time (minutes) before an entry in the catalog's cache is flushed to reuse memory.\n"
		                                  + "Use -1 to disable timeout.\n"
		                               + "\nConsult the documentation for more information.", "60", rscache);
		// 500 entries, matching the cc.cacheResults default.
		addit("cc.SystemInfoCSz", "The amount of system information catalog entries to cache; this"
		                          + " is a system catalog and for performance this catalog should be cached based"
		                          + " on the number of entries it contains.\n"
		                           + "\nConsult the documentation for more information.", "500", rscache);
		// "-1" means this catalog's entries never time out.
		addit("cc.SystemInfoTimeout", "The amount of idle time (minutes) before an entry in the catalog's cache is flushed to reuse memory.\n"
		                                  + "Use -1 to disable timeout.\n"
		                               + "\nConsult the documentation for more information.", "-1", rscache);
		// 100 entries for the user catalog.
		addit("cc.SystemUsersCSz", "The amount of system user catalog entries to cache; this is a"
		                           + " system catalog and for performance this catalog should be cached based on"
		                           + " the number of entries it contains. \n"
		                           + "\nSee documentation describing alternative user authentication methods.", "100", rscache);
		// "-1": user entries stay cached with no idle timeout.
		addit("cc.SystemUsersTimeout", "The amount of idle time (minutes) before an entry in the catalog's cache is flushed to reuse memory.\n"
		                                  + "Use -1 to disable timeout.\n"
		                               + "\nConsult the documentation for more information.", "-1", rscache);
		// 25 entries, the smallest of the system catalog cache sizes here.
		addit("cc.SystemACLCSz", "The amount of system acl (roles) catalog entries to cache; this is"
		                         + " a system catalog and for performance this catalog should be cached based on"
		                         + " the number of entries it contains.\n"
		                           + "\nSee documentation describing alternative user authentication methods."
		                         , "25", rscache);
		// "-1", the same as the other system user and info catalogs.
		addit("cc.SystemACLTimeout", "The amount of idle time (minutes) before an entry in the catalog's cache is flushed to reuse memory.\n"
		                                  + "Use -1 to disable timeout.\n"
		                              + "\nConsult the documentation for more information.", "-1", rscache);

		// Empty by default; the help text calls it required for sending mail.
		addit("cs.emailhost", "This entry defines the SMTP host (email server) which will be used by Content Server to send email messages."
		                    + "\n\nThis entry is required to send.", "", email);
		// Empty by default. The value must be a bare address or a full name followed by an address
		// in angle brackets.
		addit("cs.emailreturnto", "This entry defines the default email address from which mail will be sent."
		                          + "  It will be the \"From\" field in the email message."
		                          + "\n\nMust be of one of the following formats:"
		                          + "\n\n    user@domain.com"
		                          + "\n    Full Name <user@domain.com>"
		                          + "\n", "", email);
		// Empty by default, and needed only when the SMTP server requires authentication.
		addit("cs.emailaccount", "This is the user account name to be used for sending outgoing mail."
					+ " It is the account name on the SMTP server.  For example, for a Solaris mail server, it could be \"username\".  For MS Exchange, it could be \"domain\\user.name\","
					+ " or simply \"user.name\", etc."
					+ "\n\nIf SMTP authentication is required, this value must be set.", "", email);
		// Goes together with cs.emailaccount above; empty by default.
		addit("cs.emailpassword", "This is the password associated with the cs.emailaccount account."
					+ "  It is used by Content Server to send outgoing mail."
					+ "\n\nIf SMTP authentication is required, this value must be set.", "", email);
		// A blank value falls back to "text/plain" per the help text. Its example values show how
		// to add a charset.
		addit("cs.emailcontenttype", "This is the default content type string used for the body of an email. \n\n"
                    + "For example:\n\"text/plain; charset=UTF-8\" for UTF-8. \nor\n\"text/plain; charset=iso-8859-1\"" 
                    + " for Latin1.\n\n"
                    + "If this is left blank it will default to \"text/plain\".", "", email);
        // Applies to the subject only, while cs.emailcontenttype covers the body. Blank means no
        // charset is used.
        addit("cs.emailcharset", "This is the default character set string used for the subject of an email." 
                    + " For example," 
                    + " \"iso-8859-1\" for Latin1. "
                    + "If this is left blank none will be used.", "", email);
		// The default class name is the authenticator the help text describes, which reads its
		// settings from this same property file.
		addit("cs.emailauthenticator", "Class to be used as Authenticator for mail operations."
					+ "  If null, mail will be sent without authentication.  "
					+ " The default value is \n\n"
					+ "com.openmarket.framework.mail.ICSAuthenticator \n\n"
					+ "which will authenticate against the settings in the aldeno.ini property file.", "com.openmarket.framework.mail.ICSAuthenticator", email);

		// Empty by default, meaning no proxy is used for mirroring.
		addit("cs.mirrorproxyserver", "If Content Server is installed behind a firewall, and mirroring functionality is required to hosts on the other side of the firewall, specify the firewall server's ip address or name here."
		                              + "\n\nCheck with your System Administrator before modifing this value. This value may be left empty.", "", export);
		// "80" is used together with cs.mirrorproxyserver above.
		addit("cs.mirrorproxyserverport", "If Content Server is installed behind a firewall, and mirroring functionality is required to hosts on the other side of the firewall, specify the firewall port number here."
		                              + "\n\nCheck with your System Administrator before modifing this value.", "80", export);
		// Six entries per network access; a mirror of 60 entries therefore takes 10 posts.
		addit("cs.mirrorrowsperpost", "This specifies the number of catalog entries 'pushed' in each network access during a Content Server to Content Server mirror function."
		                              + "\n\nCheck with your System Administrator before modifing this value.", "6", export);
		// Two threads push entries concurrently.
		addit("cs.mirrorthreads", "This specifies the number of concurrent threads used to 'push' catalog entries during a Content Server mirror function."
		                              + "\n\nCheck with your System Administrator before modifing this value.", "2", export);
		// Empty by default, as is the matching password below.
		addit("cs.mirroruser", "This specifies the username to use to log into the Content Server mirror target."
		                              + "\n\nCheck with your System Administrator before modifing this value.", "", export);
		// Paired with cs.mirroruser; both are needed to log into the mirror target.
		addit("cs.mirrorpassword", "This specifies the password to use to log into the Content Server mirror target."
		                              + "\n\nCheck with your System Administrator before modifing this value.", "", export);
		// Default "1.0".
		addit("cs.mirrorhttpversion", "This specifies the HTTP protocol version to be used to communicate with the Content Server mirror target.", "1.0", export);
		// Blank by default. When set, the value is a host name or IP address followed by a port.
		addit("cs.HTTP_HOST", "Define this for installations where the web server is not resident on the application server machine (i.e., a webconnector install), or in cases "
		                           + "where an alternative web server is to be used for the location of Content Server asset retrieval."
		                           + "\n\nCheck with your System Administrator before modifing this value. Consult documentation for more information."
		                           + "\n\nThis field can be blank."
		                           + "\nValid entries are either a machine name followed by the port number, or an IP address followed by the port number.", "", misc);
		// Blank by default, or else http or https, to go with cs.HTTP_HOST above.
		addit("cs.HTTP_PROTOCOL", "Define this for installations where the web server is not resident on the application server machine (i.e., a webconnector install) or in cases "
		                           + "where an alternative web server is to be used for the location of Content Server asset retrieval."
		                           + "\n\nCheck with your System Administrator before modifing this value. Consult documentation for more information."
		                           + "\n\nThis field can be blank.  "
		                           + " Valid entries are either http or https.", "", misc);
		// Default "false", filed under Basic.
		addit("cs.wrapper", "Disable this for installations where HTTP is not available for use in constructing html wrapper pages.\n\n"
							+ "Legal values are true and false."
							, "false", ft);

		// This and the next two keys hold fixed identifier strings for three servlets, all under
		// Compatibility, and their help texts forbid changing them.
		addit("ft.catalogmanager", "This defines the GUID for the CatalogManager servlet.\n\nDo NOT change this value.", "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}", compatibility);
		addit("ft.contentserver", "This defines the GUID for the ContentServer servlet.\n\nDo NOT change this value.", "{29434AD0-8DE2-11D1-8599-0080C7D07E91}", compatibility);
		addit("ft.treemanager", "This defines the GUID for the TreeManager servlet.\n\nDo NOT change this value.", "{1903F070-96C9-11D2-B5E2-0010A4FD534E}", compatibility);
		
		// Needed only when one of the three manage* class keys below is set; otherwise left blank.
		addit("cs.manageproperty", "This specifies the name of a property file which contains properties specific to the user or ACL management being used. "
		                            + "When specifying a value for cs.manageUser, cs.manageACL, or cs.manageUserAccess, this should also be specified. Otherwise, leave this value blank.", "",userm);
		// Blank means the built-in user authentication is kept.
		addit("cs.manageUser", "This specifies a class used to replace the default Content Server user authentication. This is for advanced users."
		                           + "\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information."
		                           + "\n\nThis field can be blank.", "",userm);
		// Used only by the optional domain-login class, and given a non-empty default.
		addit("cs.manageUserSystem", "For the optionally supplied NT-specific class, specify the domain to use when authenticating users."
		                           + "\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information."
		                           + "\n\nThis field can be blank.", "AldeNo",userm);
		// Default "false"; it only takes effect for an authentication plugin that supports single
		// sign-on.
		addit("singlesignon", "Set to true to enable single sign on for an authentication plugin that supports it.\n"
		        + "Otherwise leave false.", "false",userm);
		// Blank keeps the built-in ACL mapping.
		addit("cs.manageACL", "This specifies a class used to replace the default Content Server ACL name-to-privledge mask functionality."
                           + "\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information."
                           + "\n\nThis field can be blank.", "",userm);
		// Blank keeps the built-in per-resource lookup.
		addit("cs.manageUserAccess", "This specifies a class used to replace the default Content Server user-to-privledge-by-resource lookup functionality."
                           + "\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information."
                           + "\n\nThis field can be blank.", "",userm);
		// Empty by default; the help text lists true and false as its values.
		addit("ntlogin.Logging", "Controls whether the NT Login should put debug messages into the log file.\n\n"
		                              + "Legal values are true or false.", "",userm);
		// Full path of the debug log file; empty by default.
		addit("ntlogin.LogFile", "The complete path to the file where debug information from the NT Login will be written.", "",userm);
		// Comma-separated ACL names added to the groups the login returns; may be empty.
		addit("ntlogin.DefaultACL", "ACL value to append to the list of groups  returned by the NT Login.\n\n"
		                             + "The value may be a comma separated list of ACL names or empty.", "",userm);
		// This key and the next two describe the default reader account used by the domain login:
		// its name, its password and its ACLs.
		addit("ntlogin.DefaultReaderID", "The username of the account to be used as  the default reader account by the NT Login.\n\n"
		                                  + "This value may be empty.", "DefaultReader",userm);
		addit("ntlogin.DefaultReaderPW", "The password of the account to be used as  the default reader account by the NT Login.\n\n"
		                                  + "This value may be empty.", "SomeReader",userm);
		addit("ntlogin.DefaultReaderACL", "The ACL list to be assigned to the account to be used as  the default reader account by the NT Login.\n\n"
		                                   + "This value may be empty.", "Browser",userm);
		addit("cs.ssovalidator", "This value points to cs ssovalidator plugin.", "",userm);
		
		// Unlike cs.emailcontenttype, this one ships with an explicit UTF-8 charset rather than a
		// blank.
		addit("cs.contenttype", "This is the default content type string used when streaming text. \n\n"
				    + "For example:\n\"text/html; charset=UTF-8\" for UTF-8. \nor\n\"text/html; charset=iso-8859-1\"" 
				    + " for Latin1.\n\n"
				    + "If this is left blank it will default to \"text/html\".", "text/html; charset=UTF-8", misc);
		// The XML declaration text sent for SOAP responses; cs.xmlHeaderAutoStream decides whether
		// it is sent automatically.
		addit("cs.xmlHeader", "This is the XML file header streamed out for SOAP responses. ", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", misc);
		// Boolean.FALSE.toString().toLowerCase() evaluates to "false", so the default is the same
		// string the other boolean keys use.
		addit("cs.xmlHeaderAutoStream", "This flag tells Content Server whether it should "
				+ "stream the XML header as defined in the property cs.xmlHeader " + "as the first content of the response, automatically, or not. "
				+ " If it is set to true, then CS will automatically insert the header into the "
				+ "response.  If it is set to false, then CS will not do anything.  If the "
				+ "response is not a SOAP response, this property is ignored entirely "
				+ "and the header is never inserted.  The default value is false.  For "
				+ "backward-compatibility with CS 6.1 and earlier, set it to true.", Boolean.FALSE.toString().toLowerCase(), compatibility);
		// Names the request parameter that carries the input encoding; the default is "_charset_".
		addit("cs.charset", "This is the name of the optional parameter that defines the character encoding of the input.", "_charset_", misc);
		// The value must name a class implementing COM.AldeNo.Interfaces.IItemList. The
		// default is the one shipped with the code.
		addit("cs.IItemList", "This is the class that implements the COM.AldeNo.Interfaces.IItemList interface."
							  + "  It stores information about page cache dependencies and is used by the CacheManager."
							  + "  Default value is the class name that is included with Content Server, which is \n\n"
							  + "COM.AldeNo.Cache.ItemList"
							  + "\n\nDo not change this value unless you know exactly what you are doing.", "COM.AldeNo.Cache.ItemList" ,pgcache);
		// Default "true" records blob dependencies; false gives the older behavior.
		addit("cs.recordBlobInventory", "This property allows users to work with blob dependencies. To record blobs"
										+ " inventory set the value of this property to true. If full backward compatiblity with"
										+ " V5.0 is desired, set the value of this property to false.", "true",pgcache);
		// Default "false" removes blob inventory entries when a blob expires. It interacts with
		// bs.bCacheTimeout, which by default never expires blobs.
		addit("cs.manage.expired.blob.inventory", "This property specifies whether or not blob dependencies will be flushed from"
		                           + " the inventory (SystemItemCache table) when the blob times out from cache.  "
		                           + "\n\nIf set to true, then blob inventory items will not be cleared from the inventory table.  "
		                           + "This improves the reliability of CacheManager such that blobs can be flushed from SatelliteServer when "
		                           + "the blobs have expired from ContentServer.  The cost is increased use of space in the database.  "
		                           + "If set to false, then when a blob expires from the cache, the corresponding inventory entries will also"
		                           + " be removed from the database.  If the cache is being actively managed, the blobs should not ever expire"
		                           + " from the cache.  "
		                           + "\n\nThe default value is false.", "false", pgcache);
		// Default "true". False switches to URL rewriting, which the help text says costs
		// page-caching performance.
		addit("cs.requiresessioncookies", "Indicates if WebCenter Sites 11gR1 expects session cookies to be enabled. Set to false to enable URL rewriting; this will have a negative effect on performance related to page caching.", "true",pgcache);
		// Default "false". The help text notes that cookie variables work only for outer pages.
		addit("cs.cookievariables", "This specifies if cookie variables should be created for servlet request information. For Content Server V5.5 compatibility specify true, otherwise specify false."
								         + "\n\nGenerating cookie variables can confuse page criteria for page requests and only works for outer pages."
								         , "false",compatibility);
		// Default "false" and deprecated; the help text warns of a performance cost.
		addit("cs.httpvariables", "This specifies if HTTP variables should be created for servlet request information. For Content Server V4.0 compatibility specify true, otherwise specify false."
					             + "\n\nGenerating HTTP variables like REMOTE_HOST can have a measurable affect on performance. This is deprecated."
					             , "false",compatibility);
		// Default "false", so large data is kept in the file system as an upload column.
		addit("cs.dataindatabase", "This specifies if large data should be saved in the database or in the file system as an upload column." 
						  			, "false",compatibility);
		// Legacy key with an empty default. The help text describes a comma-separated list of host
		// URLs, each ending in the servlet path.
		addit("cs.satellitehosts", "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  "
		                           + "This property may be safely deleted.\n\nSpecify the Satellite Server hosts "
		                           + "that will be used with this machine. Information about Satellite Servers is used by the CacheManager \n\n"
		                           + "A comma separated list of hosts is to be used.  For example:\n"
		                           + "http://east.host.com:7001/servlet/,http://northhost/NASApp/,https://southhost:8080/servlet/\n\n"
		                           + "Note that https may be used, special ports may be used.  A fully-qualified domain name should be specified"
		                           + " if it is required.  \n\n"
		                           + "Note that the \"cgipath\" part of the URL is also required.  This is the webserver cgi directory where the"
		                           + " Content Server servlets are deployed. Be sure it ends with a /.", "",compatibility);
		// The list must line up one-to-one with cs.satellitehosts and cs.satellitepassword. With
		// three hosts, for example, there must be three names in the same order.
		addit("cs.satelliteusers", "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  "
		                           + "This property may be safely deleted.\n\n"
		                           + "Specify the Satellite Server usernames that correspond to the hosts described in cs.satellitehosts. "
		                           + " The number of specified users must correspond to the number of hosts as well as the number of passwords specified."
		                           + "\n\n"
		                           + "A comma separated list of usernames is to be used.  For example:\n"
		                           + "eastuser,northuseradmin,southusername", "",compatibility);
		// Stored as one encoded string covering all passwords and their commas. Changing one
		// password therefore means re-entering the whole list.
		addit("cs.satellitepassword", "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  "
		                           + "This property may be safely deleted.\n\n"
		                           + "Specify the Satellite Server passwords that correspond to the hosts described in cs.satellitehosts. "
		                           + " The number of specified passwords must correspond to the number of hosts as well as the number of usernames specified."
		                           + "\n\n"
		                           + "A comma separated list of passwords is to be used.  For example:\n"
		                           + "eastcurly,northlarry,southmoe\n\n"
		                           + "As the property is encoded, it is necessasry to enter the passwords INCLUDING the"
		                           + " comma delimiter when changing the passwords.  All passwords must be known when"
		                           + " changing a single password, as they are encrypted as one single string.", "",compatibility);
		// Blank means no expiry is sent for blobs. The example pattern in the help text expires
		// them every four hours.
		addit("satellite.blob.cachecontrol.default", "The default expiration information to be passed for blobs "
		                                             + "using the <satellite.blob> tag if the cachecontrol attribute is omitted.  Possible values "
		                                             + "are a TimePattern string like \n\n     0,4,8,12,16,20:00:00 */*/*\n\n"
		                                             + "to expire daily every four hours.  Consult the documentation for more information on more "
		                                             + "complex values.  If left blank, no expiration information will be passed to the Satellite engine and the default value will be used.  "
		                                             + "\n\nThe default value is blank.", "", ss);
		// Three allowed values: disabled, contentmanagement and delivery. Default "disabled".
		addit("cs.sitepreview", "Possible values (disabled or contentmanagement or delivery)." + " disabled : - sitepreview is not enabled."
		                             + " contentmanagement: filterassetbydate tag will allow date to be passed "
		                             + "but cache for the page is disabled for page where filterassetbydate tag is used." 
		                             + " delivery: filterassetbydate tag will ignore the dates passed and pages will be cached." 
		                             + " for detail check property reference doc.", "disabled",misc);
		// 360000 seconds is 100 hours, far longer than cs.timeout's 900 seconds, since publishing
		// sessions run long.
		addit("cs.batchtimeout", "This specifies the time (in seconds) between Content Server requests before the application server will invalidate"
								 + " the batch session, typically used by publishing. A negative time indicates that the session should never timeout.\n\n"
								 + "Legal values are between -2147483648 and 2147483647.", "360000", ft);
		// Key name comes from an ftMessage constant; the entry is filed under the ResultSet Cache
		// group with default "true".
		addit(ftMessage.rsCacheOverInCache, "This property enables Linked Cache", "true", rscache);
		// Uses a category string written out here instead of one of the constants above. Three
		// marker values select fail, overwrite or ignore, and any other alphanumeric value becomes
		// a suffix; the default is _IGNORE_.
		addit(ftMessage.webreferenceConflicts, "This property specifies how system handles URL conflicts during save operations." +
												"_FAIL_ will cause save to fail. " +
												"_OVERWRITE_ will delete old URL and save new one. " +
												"_IGNORE_ will keep old URL and ignore new one. " +
												"Any other alphanumeric value will be used as a suffix to edit old URL. The default setting is _IGNORE_", "_IGNORE_", "URL Conflicts");
		// Also uses a literal category string. It is empty by default, in which case the help text
		// says the WebRoot's own root URL is used.
		addit(ftMessage.sitesEnvironment, "This property identifies the enviroment for the Vanity URL generation and resolution." +
				"Absolute Vanity URL will be generated based on Virtual root URL defined for this environment." +
				"Is this value is empty, then Root URL property of the WebRoot will be used for URL generation" +
				"a and resolution", "", "Sites Environment");
	}

	/**
	 * Builds a fresh instance of this class and hands it to the chooser dialog; this instance
	 * itself is not passed to the dialog.
	 */
	@Override
	protected void initDBVector() {
            
		// Any failure while loading the class, creating the instance or building the dialog ends
		// up in the single catch below.
		try {
			// The class name is a literal string. If this class is renamed or moved, the lookup
			// throws ClassNotFoundException and is only reported by the catch.
			Class c = Class.forName("COM.AldeNo.Apps.Properties.aldeno");
			// Class.newInstance runs the public no-argument constructor; the cast lets the dialog
			// take it as a plain Descriptions.
			Descriptions d = (Descriptions) c.newInstance();

			// Only serves as the dialog's owner. It is never made visible here.
			frame = new JFrame();
			// Assigned only when the constructor returns. If it throws on a later call, dbc keeps
			// the dialog from the earlier call.
			dbc = new dbChooser(frame, d, false);

		} catch (Exception exception) {
			// The error is only printed to standard output, and the method goes on to the null
			// check instead of propagating the failure.
			System.out.println("Exception caught inside initDBVector: " + exception);
		}
		// Skips showing the dialog when building it failed on the first call.
		if (dbc != null) {			
		    // Because frame is never shown, Swing places the dialog at the centre of the screen.
		    dbc.setLocationRelativeTo(frame);		    
			dbc.setVisible(true);
		}
	}

	/**
	 *
	 * sets the db related properties to a selected default
	 */
	@Override
	public void initTheVector(String type, boolean bChanged) {
		// Re-registers every key with its generic value first, so the set chosen below starts from
		// the full catalogue, and keys a branch does not touch keep the generic value.
		initTheVector();
		// Each test puts the constant first and ignores case, so "db2" picks the DB2 set. Any
		// string matching none of the six names, such as "Oracle9Type2", falls to the Oracle
		// branch with that string as its variant. A null type passes all six tests but then
		// reaches setOracleDefaults, which calls equalsIgnoreCase on it.
		if("SQL Server".equalsIgnoreCase(type))
			setMSSqlDefaults();
		else if ("Sybase".equalsIgnoreCase(type))
			setSybaseDefaults();
		else if ("DB2".equalsIgnoreCase(type))
						setDB2Defaults();
		else if ("SqlAnywhere".equalsIgnoreCase(type))
			setSqlAnywhereDefaults();
		else if ("HSQLDB".equalsIgnoreCase(type))
			setHSQLDBDefaults();
		else if ("MySQL".equalsIgnoreCase(type))
			setMySQLDefaults();
		else
			setOracleDefaults(type);

		// Set only after the defaults are applied, so the flag describes the call that has just
		// finished.
		m_bDBChanged = bChanged;
	}

	/**
	 *	Defaults for Oracle
	 */
	protected void setOracleDefaults() {
		// Passing "Oracle" selects the first branch below: DATE for cc.datetime, VARCHAR(2000) for
		// cc.bigtext and 2000 for cc.queryablemaxvarcharlength.
		setOracleDefaults("Oracle");
	}

	/**
	 *	Defaults for Oracle
	 */
	protected void setOracleDefaults(String dbType) {
		// oracle

		setDefault("cs.dbtype", "Oracle");
		// The keys from here to the branch are the same for every Oracle variant. Only
		// cc.datetime, cc.bigtext and cc.queryablemaxvarcharlength differ by variant.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		setDefault("cc.null", "NULL");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		// Gives every variant VARCHAR(2000) as a base; the Type2 and Oracle10 branches replace it
		// with CLOB.
		setDefault("cc.bigtext", "VARCHAR(2000)");
		setDefault("cc.stringpicture", "'$string'");
		setDefault("cc.blob", "BLOB");
		setDefault("cc.smallint", "NUMBER(5)");
		setDefault("cc.integer", "NUMBER(10)");
		setDefault("cc.bigint", "NUMBER(38)");
		setDefault("cc.numeric", "NUMBER");
		setDefault("cc.double", "NUMBER(38,10)");
		// Matches the 2000 registered in initTheVector.
		setDefault("cc.maxvarcharsize", "2000");
		setDefault("cc.rename", "rename %1 to %2");
		setDefault("cc.forcelower","true");
		setDefault("cc.ignoreTblCase","yes");
		
		// version and driver specific types
		if (dbType.equalsIgnoreCase("Oracle")){
			// Plain "Oracle" keeps DATE, the same value registered in initTheVector.
			setDefault("cc.datetime", "DATE");
			setDefault("cc.bigtext", "VARCHAR(2000)");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
		else if (dbType.equalsIgnoreCase("Oracle9")){
			setDefault("cc.datetime", "TIMESTAMP");
			setDefault("cc.bigtext", "VARCHAR(2000)");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
		else if (dbType.equalsIgnoreCase("OracleType2")){
			setDefault("cc.datetime", "DATE");
			setDefault("cc.bigtext", "CLOB");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
		else if (dbType.equalsIgnoreCase("Oracle9Type2")){
			setDefault("cc.datetime", "TIMESTAMP");
			setDefault("cc.bigtext", "CLOB");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
		else if ("Oracle10".equalsIgnoreCase(dbType)) {
			setDefault("cc.bigtext", "CLOB");
			setDefault("cc.datetime", "TIMESTAMP");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
		else if ("Oracle10Type2".equalsIgnoreCase(dbType)){
			setDefault("cc.bigtext", "CLOB");
			setDefault("cc.datetime", "TIMESTAMP");
			setDefault("cc.queryablemaxvarcharlength", "2000");
		}
	}

	/**
	 *	Defaults for SQL Server
	 */
	protected void setMSSqlDefaults() {
		// sql server

		setDefault("cs.dbtype", "SQL Server");
		// This set uses N-prefixed character types and the N'$string' literal, and it sets all
		// three version-dependent keys that the Oracle method only sets in its branches.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		setDefault("cc.null", "NULL");
		setDefault("cc.datetime", "DATETIME");
		setDefault("cc.datepicture", "{ts '$date'}");
		// NCHAR here and NVARCHAR next go together with NTEXT and the N'...' literal below, so
		// column types and literals match.
		setDefault("cc.char", "NCHAR");
		setDefault("cc.varchar", "NVARCHAR");
		setDefault("cc.bigtext", "NTEXT");
		// With this picture, the text abc becomes N'abc'.
		setDefault("cc.stringpicture", "N'$string'");
		setDefault("cc.blob", "IMAGE");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INT");
		setDefault("cc.bigint", "BIGINT");
		setDefault("cc.numeric", "NUMERIC");
		setDefault("cc.double", "NUMERIC(28,10)");
		// 4000, while the column limit for queries is set to 2000 two lines down.
		setDefault("cc.maxvarcharsize", "4000");
		setDefault("cc.queryablemaxvarcharlength", "2000");
		// The template calls a stored procedure, so renaming t1 to t2 gives "execute sp_rename
		// t1,t2".
		setDefault("cc.rename", "execute sp_rename %1,%2");
		// "false", the opposite of the Oracle and DB2 sets.
		setDefault("cc.forcelower","false");
		setDefault("cc.ignoreTblCase","yes");
	}

	/**
	 *	Defaults for Sybase
	 */
	protected void setSybaseDefaults() {
		// sybase
		
		setDefault("cs.dbtype", "Sybase");
		// Shares many type names with the SQL Server set but without the N prefixes.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		setDefault("cc.null", "NULL");
		setDefault("cc.datetime", "DATETIME");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		setDefault("cc.bigtext", "TEXT");
		setDefault("cc.stringpicture", "'$string'");
		setDefault("cc.blob", "IMAGE");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INT");
		// This set has no BIGINT; a 20-digit NUMERIC with no fractional digits takes its place.
		setDefault("cc.bigint", "NUMERIC(20,0)");
		setDefault("cc.numeric", "NUMERIC");
		setDefault("cc.double", "NUMERIC(28,10)");
		// Both varchar limits are 255 here, so the built width and the queryable width are the
		// same.
		setDefault("cc.maxvarcharsize", "255");
		setDefault("cc.queryablemaxvarcharlength", "255");
		// Uses the same stored-procedure rename template as the SQL Server set.
		setDefault("cc.rename", "execute sp_rename %1,%2");
		setDefault("cc.forcelower","false");
		// "no" makes table names case-sensitive for this database, one of only two sets that do
		// so.
		setDefault("cc.ignoreTblCase","no");
	}

	/**
	 *	Defaults for DB2
	 */
	protected void setDB2Defaults() {
		// db2

		setDefault("cs.dbtype", "DB2");
		// Unlike most other sets, cc.null is written as an empty string here.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		// Empty, so column definitions get no NULL keyword.
		setDefault("cc.null", "");
		setDefault("cc.datetime", "TIMESTAMP");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		setDefault("cc.bigtext", "LONG VARCHAR");
		setDefault("cc.stringpicture", "'$string'");
		// 1073741824 is 1024 cubed, an explicit size given in the BLOB type.
		setDefault("cc.blob", "BLOB(1073741824)");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INTEGER");
		setDefault("cc.bigint", "BIGINT");
		setDefault("cc.numeric", "NUMERIC");
		// FLOAT, unlike the scaled NUMERIC types in the Oracle, SQL Server and Sybase sets.
		setDefault("cc.double", "FLOAT");
		// 4000 built, 2000 queryable, per the next line.
		setDefault("cc.maxvarcharsize", "4000");
		setDefault("cc.queryablemaxvarcharlength", "2000");
		setDefault("cc.rename", "rename %1 to %2");
		setDefault("cc.forcelower","true");
		setDefault("cc.ignoreTblCase","yes");

	}

	/**
	 *	Defaults for SqlAnywhere
	 */
	protected void setSqlAnywhereDefaults() {
		// sqlanywhere

		setDefault("cs.dbtype", "SqlAnywhere");
		// Mostly DATETIME and plain CHAR/VARCHAR types, like the Sybase set, but with LONG VARCHAR
		// and a very large varchar limit.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		setDefault("cc.null", "NULL");
		setDefault("cc.datetime", "DATETIME");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		setDefault("cc.bigtext", "LONG VARCHAR");
		setDefault("cc.stringpicture", "'$string'");
		setDefault("cc.blob", "IMAGE");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INTEGER");
		setDefault("cc.bigint", "BIGINT");
		setDefault("cc.numeric", "NUMERIC");
		setDefault("cc.double", "FLOAT");
		// 32767 is 2 to the 15th minus 1, while only 255 is queryable according to the next line.
		setDefault("cc.maxvarcharsize", "32767");
		setDefault("cc.queryablemaxvarcharlength", "255");
		// Uses an ALTER TABLE template; renaming t1 to t2 gives "alter table t1 rename t2".
		setDefault("cc.rename", "alter table %1 rename %2");
		setDefault("cc.forcelower","false");
		// "no", the same as the Sybase set.
		setDefault("cc.ignoreTblCase","no");

	}
	
	/**
	 *	Defaults for HSQLDB
	 */
	protected void setHSQLDBDefaults() {
		// hsqldb

		setDefault("cs.dbtype", "HSQLDB");
		// The only set whose primary key is written without NOT NULL.
		setDefault("cc.primary", "PRIMARY KEY");
		// Empty, so no unique clause is emitted; cc.null is emptied on the next line too.
		setDefault("cc.unique", "");
		setDefault("cc.null", "");
		setDefault("cc.datetime", "TIMESTAMP");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		// LONGVARCHAR written as one word, unlike the two-word form in the DB2 and SqlAnywhere
		// sets.
		setDefault("cc.bigtext", "LONGVARCHAR");
		setDefault("cc.stringpicture", "'$string'");
		// LONGVARBINARY replaces a BLOB type for this database.
		setDefault("cc.blob", "LONGVARBINARY");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INTEGER");
		setDefault("cc.bigint", "BIGINT");
		setDefault("cc.numeric", "NUMERIC");
		setDefault("cc.double", "FLOAT");
		// 2147483647 is the largest Java int, far above the queryable 255 set next.
		setDefault("cc.maxvarcharsize", "2147483647");
		setDefault("cc.queryablemaxvarcharlength", "255");
		// Renaming t1 to t2 gives "ALTER TABLE t1 RENAME TO t2".
		setDefault("cc.rename", "ALTER TABLE %1 RENAME TO %2");
		// "true", the same as the Oracle and DB2 sets.
		setDefault("cc.forcelower","true");
		setDefault("cc.ignoreTblCase","yes");

	}
	
	/**
	 *	Defaults for MySQL
	 */
	protected void setMySQLDefaults() {
		// mysql
		
		setDefault("cs.dbtype", "MySQL");
		// Close to the SqlAnywhere set in its type names, but with TEXT, BLOB, INT and DOUBLE, and
		// different limits and rename syntax.
		setDefault("cc.primary", "PRIMARY KEY NOT NULL");
		setDefault("cc.unique", "UNIQUE NOT NULL");
		setDefault("cc.null", "NULL");
		setDefault("cc.datetime", "DATETIME");
		setDefault("cc.datepicture", "{ts '$date'}");
		setDefault("cc.char", "CHAR");
		setDefault("cc.varchar", "VARCHAR");
		setDefault("cc.bigtext", "TEXT");
		setDefault("cc.stringpicture", "'$string'");
		setDefault("cc.blob", "BLOB");
		setDefault("cc.smallint", "SMALLINT");
		setDefault("cc.integer", "INT");
		setDefault("cc.bigint", "BIGINT");
		setDefault("cc.numeric", "NUMERIC");
		// DOUBLE, the only set using that name for cc.double.
		setDefault("cc.double", "DOUBLE");
		// 255 for both limits, as in the Sybase set.
		setDefault("cc.maxvarcharsize", "255");
		setDefault("cc.queryablemaxvarcharlength", "255");
		// Renaming t1 to t2 gives "ALTER TABLE t1 RENAME AS t2".
		setDefault("cc.rename", "ALTER TABLE %1 RENAME AS %2");
		setDefault("cc.forcelower","false");
		// "yes", while cc.forcelower is "false" for this set.
		setDefault("cc.ignoreTblCase","yes");

	}
}
