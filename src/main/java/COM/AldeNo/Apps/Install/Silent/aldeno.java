/*
 * Describes every key of the aldeno property file by calling the inherited addit once per key with
 * its key, help text, default value and group label, and then lets a caller fit the SQL dialect
 * keys to one database. initTheVector(String, boolean) is the entry point. It runs the no-argument
 * builder first, matches the type string against six names ignoring case and calls exactly one
 * setXxxDefaults method, whose setDefault calls rewrite cs.dbtype and the cc.* column type and
 * syntax keys. Any other string goes to the Oracle setter, which narrows further by variant name.
 * Only after that does it store the caller's flag in the inherited m_bDBChanged.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Properties.Descriptions;
import COM.AldeNo.Util.ftMessage;

import javax.swing.JFrame;

/**
 * Catalog of the aldeno properties: the name, help text, default value and display group of
 * each one. initTheVector(String, boolean) then applies per-database SQL defaults on top.
 */
public class aldeno extends Descriptions {
    /**
     * Group labels for the entries below. The addit calls never reference these fields; they spell
     * the same texts as string literals. Renaming a group therefore means editing the constant and
     * every literal that matches it, or the two will drift apart.
     */
    static final String    db                   = "Database";       /** Database group */
    static final String    ft                   = "Basic";          /** Basic group */
    static final String   as                   = "App Server";     /** App Server group */
    static final String   jsp                   = "JSP";        /** JSP group */
    static final String   bug                   = "Debug";      /** Debug group */
    static final String   cluster                 = "Cluster";        /** Cluster group */
    static final String   search               = "Search";         /** Search group */
    static final String   cc                   = "Content Tables"; /** Content Table group */
    static final String pgcache            = "Page Cache";     /** Page Cache group */
    static final String rscache            = "ResultSet Cache";/** ResultSet group */
    static final String   export               = "Export/Mirror";  /** Export/Mirror group */
    static final String   email                = "Email";          /** Email group */
    static final String   misc                   = "Misc";           /** Misc group */
    static final String   bses                   = "BlobServer";     /** BlobServer group */
    static final String   compatibility           = "Compatibility";  /** Compatibility group */
    
    /**
     * Its text is the group literal used by cs.PastramiEngine and
     * satellite.blob.cachecontrol.default. Unlike its neighbours, it carries no trailing doc
     * comment.
     */
    static final String ss = "Satellite Server";
	/**
	 * Holds the label that the cs.manage* entries, singlesignon and every ntlogin.* entry pass as
	 * a literal. The "URL Conflicts" and "Sites Environment" labels used at the end of
	 * initTheVector() have no matching constant in this class.
	 */
	static final String userm				= "Authentication";			/** user management */

    public aldeno() {
    }

    /**
     * Change the list of protected (encrypted) properties
     */
   public String[] passwords()
   {
      // The names come straight from ftMessage.encryptedProps, and this class keeps no list of its
      // own. Adding or removing an encrypted key is therefore done where that field is defined,
      // not here.
      return ftMessage.encryptedProps;
   }
   
    JFrame frame;

    /**
     * Every addit call passes four strings in the same order: property key, help text, default
     * value, group label. The cc.* SQL entries registered here carry defaults that the
     * setXxxDefaults methods pass new values for through setDefault once initTheVector(String,
     * boolean) runs. Calling this method on its own leaves only the values given here.
     */
    protected void initTheVector() {

        addit("ft.version",
                "This is the base value of the property file.\n\nYou should not modify this property.",
                "11.1.1.8.0",
                "Basic");

        addit("cs.documentation",
                "This is the location of CSEE documentation for current version.\n\nYou should not modify this property.",
                "http://support.vendor.example",
                "Misc");

        // The help text asks for a trailing slash. The default "/servlet/" meets that, and any
        // value put in its place has to end the same way.
        addit("ft.cgipath",
                "This is the webserver cgi directory where the Content Server servlets are deployed. Be sure it ends with a /\n\nConsult the documentation before modifing this property.\n\nFor J2EE application server environments  it most likely is /servlet/",
                "/servlet/",
                "App Server");
        
        addit("ft.approot",
                "This property is no longer used, and remains for backwards compatibility with existing code",
                "",
                "Compatibility");

        // The default root ends in the same "/jsp/" segment that cs.jsppath uses as its default.
        // That is the pairing both help texts require, so a change to either default has to be
        // mirrored in the other.
        addit("cs.jsproot",
                "The folder where the app server expects to find JSP files. Some app servers allow this value to be modified via property settings. Weblogic defines weblogic.httpd.initArgs for it\'s JSPServlet object.\n\ncs.jsproot is used in conjunction with cs.jsppath and must be in sync.\n\nWeblogic example is /weblogic/myserver/public_html/jsp/.",
                "/weblogic/myserver/public_html/jsp/",
                "JSP");

        addit("cs.jsppath",
                "The virtual root (zone) for executing deployed JSP pages.  It is used in conjunction with cs.jsproot and must be in sync. \n\nThis value can often be left alone and matches the above Weblogic setting.",
                "/jsp/",
                "JSP");

        addit("cs.jspwork",
                "The scratch directory where class files are created by the app server when executing JSP pages. See cs.jspclear for more information.",
                "",
                "JSP");

        // With cs.jspwork registered above as an empty string, this default of "false" keeps the
        // clearing step off. Switching it to true is only meaningful once cs.jspwork names the
        // real scratch folder, as the help text warns.
        addit("cs.jspclear",
                "When the Content Server executes the first deployed JSP, it can be configured to delete any previously deployed JSP files as well as clear the working folder (temp and class files). The working folder is defined by the application server. Values are true or false.\n\nBe sure to set the property cs.jspwork to a valid folder or else CS will delete files (and all subfolders) in the wrong folder which can result in catastrophic data loss.",
                "false",
                "JSP");

        addit("cs.use.short.jsp.names",
                "Some file systems have maximum absolute path lengths, and using long jsp names can result in filesystem problems.  Those file systems should set this property to true to use shorter jsp names.  If it is set to" +
                "false, the jsp name will correspond to the elementname." +
                "\n\nThis property is set automatically by the" +
                "installer and it should only be changed with care.  The default value is false.",
                "false",
                "JSP");
                
                        
        addit("cs.jsprefresh",
                "When the Content Server deploys a new or changed JSP element, the application server may require special processing to complete the deployment of the JSP. This property specifies the name of the class which completes the deployment, or is left blank.\n\nWebLogic 6.1:\t   com.divine.wl6special.Refresh\nWebLogic 7.0:\t   com.divine.wl6special.Refresh",
                "",
                "JSP");

        addit("cs.jspresponsewrapper",
                "Set this property to true for application servers that require the PrintWriter when running a JSP element. The application server must support Servlet 2.3 or later to set this to true. The default is false.\n\nWebLogic 8.1:\t\tfalse\nWebLogic 7.0:\t\tfalse\nWebSphere 5.0:\ttrue\nWebSphere 4.0:\tfalse\nSunOne 7.0:\t\ttrue",
                "false",
                "JSP");        

        addit("cs.eventhost",
                "This is the host string for running the event engine on the application server.",
                "http://localhost:80",
                "App Server");
                
        addit("ft.filecheck",
                "Controls whether Content Server should always check diskfile timestamps for upload data. Useful during debug sessions; production systems manage uploads via database access. Set to true to allow editing of upload files outside the control of Content Server",
                "no",
                "ResultSet Cache");
        
        // The default is computed. Integer.toString(0x401) yields "1025", the first port above the
        // 1024 floor that the help text sets.
        addit("ft.debugport",
                "Debug connection port for DebugServer. Must be greater then 1024.",
                Integer.toString(0x401),
                "Debug");

        addit("ft.suppressPasswords",
                "Hide passwords (or any input variable or session variable containing the string \"password\" or \"PASSWORD\") in the name from the log file when dumping variables to the log file. Variable names specified by the ft.suppressPasswordNames property will also be hidden. The default value is true, specify false to get passwords to appear in the log file.",
                "true",
                "Debug");

        // With the empty default, hiding relies only on the substring rule described for
        // ft.suppressPasswords. Names added here are separated by semicolons, are matched without
        // regard to case, and take effect only while ft.suppressPasswords stays "true", its
        // default above.
        addit("ft.suppressPasswordNames",
                "A semicolon separated list of variable names that are used to store passwords. Variables with these names (case insensitive) will be hidden when dumping variables to the log file if ft.suppressPasswords is set to true.",
                "",
                "Debug");

        // The empty default keeps cluster synchronization off. Once a value is set,
        // ft.usedisksync, registered further down and also empty by default, must name a shared
        // folder according to its own help text.
        addit("ft.sync",
                "An identifier used to define  the synchronizer key for clustered servers.\n\nA value might be the DSN that the cluster members are using for their shared database.\n\nLeave this entry empty to disable cluster synchronization.\n\nNote: In Content Server, there are two types of locking: one for an editorial environment and the other for a production environment. In an editorial environment, ft.sync is typically set to \"yes\" or \"true\" which runs a type of locking system best suited for editing assets often. When ft.sync is set to other values, it runs a different locking system where assets are less likely to be edited. \n\n",
                "",
                "Cluster");

        // The picture holds the $dsn placeholder. If that placeholder is replaced by the cs.dsn
        // value, the two defaults together give "jdbc/ftcs".
        addit("cs.dbconnpicture",
                "Specifies the format of the database connection string\nused by JNDI datasources\n\nWebLogic 7.0:\t   $dsn\nWebLogic 6.1:\t   $dsn\nWebSphere 4.0:   $dsn",
                "jdbc/$dsn",
                "Database");

        addit("cs.dsn",
                "This defines the JNDI data source name used to connect to your database.",
                "ftcs",
                "Database");

        // "Oracle" is only the catalog default. Every setXxxDefaults method writes this key again.
        // The six named setters each write their own type name, while setOracleDefaults writes
        // "Oracle" for every variant, such as "Oracle9Type2", so the variant name is not kept in
        // this key.
        addit("cs.dbtype",
                "This defines the type of database you are connecting to. You should not modify this value.",
                "Oracle",
                "Database");

        addit("cs.privuser",
                "The database user name used in conjunction with cs.privpassword to connect to the database. It can be left blank to indicate that the JNDI data source contains the appropriate user name and password.",
                "",
                "Database");

        addit("cs.privpassword",
                "The database password used in conjunction with cs.privuser to connect to the database. It can be left blank to indicate that the JNDI data source contains the appropriate user name and password, or if the database requires no password to connect.",
                "",
                "Database");

        // The default "true" is consistent with the rule that sessions cannot be disabled while
        // cc.security is true, and cc.security also defaults to "true" further down. Changing
        // either default means checking the other.
        addit("cs.session",
                "Tell Content Server whether to save any session information across user accesses.\n\nLegal values are true and false. Cannot be disabled if cc.security is true.",
                "true",
                "Basic");
                
        addit("cs.uniqueidpoolsize",
                "Number of cluster-safe unique ids cached by Content Server,default is 100. Setting this to a lower value decreases  performance of unique id operations in clustered environment ",
                "100",
                "Basic");
                
        // From here through cc.ignoreTblCase, the defaults equal what setOracleDefaults writes,
        // with three exceptions. cc.bigtext is "CLOB" here, but the base Oracle step writes
        // "VARCHAR(2000)" and only the Type2 and 10 variants put "CLOB" back.
        // cc.queryablemaxvarcharlength is "2000" here, but the "Oracle" and "Oracle9" variants
        // write "255". cc.datetime is "DATE" here, but the Oracle9 and Oracle10 variants write
        // "TIMESTAMP".
        addit("cc.primary",
                "The SQL string defining a primary key; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tPRIMARY KEY NOT NULL\nSQL Server:\tPRIMARY KEY NOT NULL\nDB2:\tPRIMARY KEY NOT NULL\n",
                "PRIMARY KEY NOT NULL",
                "Database");

        // setHSQLDBDefaults writes an empty string for this key. Every other setter writes "UNIQUE
        // NOT NULL".
        addit("cc.unique",
                "The actual SQL for defining a unique field; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tUNIQUE NOT NULL\nSQL Server:\tUNIQUE NOT NULL\nDB2:\tUNIQUE NOT NULL\n",
                "UNIQUE NOT NULL",
                "Database");

        // setDB2Defaults and setHSQLDBDefaults write an empty string here. The Oracle, SQL Server,
        // Sybase, SqlAnywhere and MySQL setters write "NULL".
        addit("cc.null",
                "The actual SQL for defining a field which allows NULL values; this is nonstandard though most db's support NULL.\n\nOracle:\tNULL\nSQL Server:\tNULL\nDB2:\t\n",
                "NULL",
                "Database");

        // Per setter, the value is "DATETIME" for SQL Server, Sybase, SqlAnywhere and MySQL, and
        // "TIMESTAMP" for DB2 and HSQLDB. For Oracle it depends on the variant: "DATE" for
        // "Oracle" and "OracleType2", and "TIMESTAMP" for the 9 and 10 variants.
        addit("cc.datetime",
                "The SQL for defining date/time field; choose from the list supplied or contact your Database Administrator.\n\nOracle 8:\tDATE\nOracle 9.0:\tDATE\nOracle 9.2:\tTIMESTAMP\nSQL Server:\tDATETIME\nDB2:\tTIMESTAMP\n",
                "DATE",
                "Database");

        // Every setter writes this same "{ts '$date'}" pattern, so it is the one SQL key that does
        // not vary by database. Once $date is replaced by a YYYY-MM-DD HH:MM:SS value, the literal
        // keeps the surrounding {ts '...'} form.
        addit("cc.datepicture",
                "Tell Content Server how to format a date/time literal." +
                "The $date string is replaced with the actual date and time in the form YYYY-MM-DD HH:MM:SS",
                "{ts \'$date\'}",
                "Database");

        // Only setMSSqlDefaults switches this key and cc.varchar to the national types NCHAR and
        // NVARCHAR. Every other setter keeps CHAR and VARCHAR.
        addit("cc.char",
                "The SQL for defining a CHAR data type; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tCHAR\nSQL Server:\tCHAR\nDB2:\tCHAR\n",
                "CHAR",
                "Database");

        addit("cc.varchar",
                "The SQL for defining a VARCHAR data type; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tVARCHAR\nSQL Server:\tVARCHAR\nDB2:\tVARCHAR\n",
                "VARCHAR",
                "Database");

        // Per setter, the value is "VARCHAR(2000)" or "CLOB" for Oracle depending on the variant,
        // "NTEXT" for SQL Server, "TEXT" for Sybase and MySQL, "LONG VARCHAR" for DB2 and
        // SqlAnywhere, and "LONGVARCHAR", without a space, for HSQLDB.
        addit("cc.bigtext",
                "The SQL for defining a large text field; choose from the list supplied or contact your Database Administrator.\n\nOracle with OCI driver:\tCLOB\nOracle with Thin driver:\tVARCHAR(2000)\nSQL Server:\tTEXT\nDB2:\tLONG VARCHAR\n",
                "CLOB",
                "Database");

        // setMSSqlDefaults writes "N'$string'", so with the help's replacement rule the string abc
        // becomes N'abc' to match its national character columns. Every other setter writes
        // "'$string'", giving 'abc'.
        addit("cc.stringpicture",
                "Tell Content Server how to format a string literal." +
                "The $string string is replaced with the actual string to create the literal.",
                "\'$string\'",
                "Database");

        // Per setter, the value is "BLOB" for Oracle and MySQL, "IMAGE" for SQL Server, Sybase and
        // SqlAnywhere, "LONGVARBINARY" for HSQLDB, and the sized BLOB form shown in the help for
        // DB2.
        addit("cc.blob",
                "The SQL for defining a BLOB (binary large object) field; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tBLOB\nSQL Server:\tIMAGE\nDB2:\tBLOB(1073741824)\n",
                "BLOB",
                "Database");

        addit("cc.smallint",
                "The SQL for defining a 16 bit integer field; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tNUMBER(5)\nSQL Server:\tSMALLINT\nDB2:\tSMALLINT\n",
                "NUMBER(5)",
                "Database");

        addit("cc.integer",
                "The SQL for defining a 32 bit integer field; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tNUMBER(10)\nSQL Server:\tINT\nDB2:\tINTEGER\n",
                "NUMBER(10)",
                "Database");

        // setSybaseDefaults writes "NUMERIC(20,0)" here instead of BIGINT. The Oracle setter
        // writes "NUMBER(38)", and every other setter writes "BIGINT".
        addit("cc.bigint",
                "The SQL for defining a 64 bit integer; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tNUMBER(38)\nSQL Server:\tBIGINT\nDB2:\tBIGINT\n",
                "NUMBER(38)",
                "Database");

        addit("cc.numeric",
                "The SQL for defining a numeric field; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tNUMBER\nSQL Server:\tNUMERIC\nDB2:\tNUMERIC\n",
                "NUMBER",
                "Database");

        // Per setter, the value is "NUMBER(38,10)" for Oracle, "NUMERIC(28,10)" for SQL Server and
        // Sybase, "FLOAT" for DB2, SqlAnywhere and HSQLDB, and "DOUBLE" for MySQL only.
        addit("cc.double",
                "The SQL for defining a double; choose from the list supplied or contact your Database Administrator.\n\nOracle:\tNUMBER(38,10)\nSQL Server:\tNUMERIC(28,10)\nDB2:\tFLOAT\n",
                "NUMBER(38,10)",
                "Database");

        // Per setter, the value is "2000" for Oracle, "4000" for SQL Server and DB2, "255" for
        // Sybase and MySQL, "32767" for SqlAnywhere, and "2147483647" for HSQLDB, which equals
        // Integer.MAX_VALUE.
        addit("cc.maxvarcharsize",
                "The max size of a varchar column that can be constructed; contact your Database Administrator.\n\nOracle:\t2000\nSQL Server:\t8000\nDB2:\t4000\n",
                "2000",
                "Database");

        // Setters write "2000" for SQL Server and DB2 and for the Oracle Type2 and 10 variants.
        // They write "255" for "Oracle", "Oracle9", Sybase, SqlAnywhere, HSQLDB and MySQL. A type
        // name that reaches setOracleDefaults but matches none of its variants gets no value for
        // this key from that call.
        addit("cc.queryablemaxvarcharlength",
                "The max size of a varchar column that can be queried based on the database driver in use.\n\nOracle Thin:\t255\nOracle TypeII:\t2000\nSQL Server:\t2000\nDB2:\t2000\n",
                "2000",
                "Database");

        // In every setter's pattern, %1 is the current table name and %2 the new one, in that
        // order. With the default shown, renaming t1 to t2 gives "rename t1 to t2", while
        // setMSSqlDefaults would give "execute sp_rename t1,t2".
        addit("cc.rename",
                "The SQL for renaming a table in the database; choose from the list supplied or contact your Database Administrator.\n\nOracle:\trename %1 to %2\nSQL Server:\texecute sp_rename %1,%2\nDB2:\trename %1 to %2\n",
                "rename %1 to %2",
                "Database");

        // Setters write "true" for Oracle, DB2 and HSQLDB, and "false" for SQL Server, Sybase,
        // SqlAnywhere and MySQL.
        addit("cc.forcelower",
                "Tell Content Server to downcase all table columns.\n\nFor performance reasons, Content Server does not do caseless string comparisons. For example, Oracle uppercases all catalog column names in table info data but not in resultsets.\n\nIt is strongly suggested that you use lowercase for all catalog (table) columns. Then the forcelower flag will allow Content Server to properly identify the catalog information.\n\nOracle:\ttrue\nSQL Server:\tfalse\nDB2:\ttrue\n",
                "true",
                "Database");

        // This key takes yes or no, while cc.forcelower just above takes true or false, so each
        // key must be given its own words. setSybaseDefaults and setSqlAnywhereDefaults write
        // "no"; every other setter writes "yes".
        addit("cc.ignoreTblCase",
                "Tell Content Server to ignore case when dealing with table names.\n\nThe default is yes; if your database recognizes two different tables when named 'SomeTable' and 'sometable', then set this to no.\n" +
                "Oracle:\tyes\nSQL Server:\tyes\nDB2:\tyes\n",     
                "yes",
                "Database");        
                
        addit("security.checkpagelets",
                "Tell Content Server whether to check security before allowing a user to view a pagelet nested in an enclosing page.  \n\n" +
                "Any call to ICS.ReadPage(), <satellite.page> or similar is also affected.  This includes all calls to pagelets through Satellite Server, and wrapper pages only called through a co-resident Satellite Server.\n\n" +
                "Prior to v. 5.0, pagelet security was not checked. \n\n" +
                "Legal values are true and false, default value is true.",
                "true",
                "Compatibility");

        // This "true" default is what makes the "true" default of cs.session above required rather
        // than optional.
        addit("cc.security",
                "Tell Content Server whether to check security before allowing database access.\n\nLegal values are true and false.",
                "true",
                "Basic");

        addit("cs.selfmodify",
                "Comma separated list of attributes that a user is allowed to self-modify.\n\nCurrently, only \"password\" is supported",
                "password",
                "Compatibility");
           
        // The "false" default leaves the BlobServer memory cache usable. The help text says images
        // cannot be cached in memory while this is on, which would make bs.bCacheSize and
        // bs.bCacheTimeout below moot.
        addit("bs.security",
                "Tell BlobServer whether to check security before allowing database access and image retrieval. If security is on, images can not be cached in memory.\n\nLegal values are true and false.",
                "false",
                "Basic");

        // 900 seconds is 15 minutes. The stated legal range is the full int range,
        // Integer.MIN_VALUE to Integer.MAX_VALUE, and any negative value means no timeout.
        addit("cs.timeout",
                "This specifies the time (in seconds) between Content Server requests before the application server will invalidate the session. A negative time indicates that the session should never timeout.\n\nLegal values are between -2147483648 and 2147483647.",
                "900",
                "Basic");

        // The three secure.* entries share one help text and differ only in the servlet named in
        // the key and in the default. CatalogManager is "false", while TreeManager and DebugServer
        // below are "true".
        addit("secure.CatalogManager",
                "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\nLegal values are true and false.",
                "false",
                "Basic");

        addit("secure.TreeManager",
                "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\nLegal values are true and false.",
                "true",
                "Basic");

        addit("secure.DebugServer",
                "Control whether DefaultReader can connect to the specified servlet when security is on; true means DefaultReader can NOT connect.\n\nLegal values are true and false.",
                "true",
                "Basic");

        addit("cc.contentkey",
                "This is the field name Content Server should use when accessing content catalogs created thru Content Server functions. This value will be used when creating new catalogs.\n\nDo NOT change this value once the system is up and running without consulting the documentation for managing database table keys within Content Server.",
                "id",
                "Content Tables");
           
        addit("cs.barEqualsSlash",
                "This defines whether pagename=folder|subfolder|page should be equal to pagename=folder/subfolder/page when scanning the SiteCatalog. Required for IE when using session state information.\n\nLegal values are true and false.",
                "false",
                "Basic");

        addit("cs.pgcachefolder",
                "Property no longer used.  When setting cacheinfo for a SiteCatalog entry, previously you had to set a property that pointed to a valid folder in order to cache items.  An invalid property or an invalid folder would result in pages not being cached.  This property was the default location to which pages would be cached.  \n\n" + 
                "Now, we do not need to specify a cs.pgcachefolder because cached pages are stored in the database.  The cacheinfo column now allows a boolean value, true or false, to specify whether or not a page will be cached.\n\n" + 
                "If the value is neither true nor false, it will be checked according to the previous behaviour, such that it must be set to a property referring to a valid folder for caching to occur.\n\n" +
                "Until SiteCatalog cacheinfo entries have been corrected on your site, you should keep this property around and set it to a valid folder.\n\n" + 
                "Typical values might be \n\n" +
                "\tc:/AldeNo/pgcache \n\n" +
                "\t/export/home/AldeNo/pgcache\n\n" +
                "Edit this value to match your installation requirements.",      
                "",
                "Compatibility");

        addit("cs.pgexportfolder",
                "This is the default location for exported pages.\n\n" +
                "Typical values might be \n\n" +
                "\tc:/AldeNo/pgexport \n\n" +
                "\t/export/home/AldeNo/pgexport\n\n" + 
                "Edit this value to match your installation requirements.\n\n",
                "c:/aldeno/export",
                "Export/Mirror");

        // 1440 minutes is 24 × 60, the 24 hours the help text names. cc.BlobServerTimeout below
        // uses the same figure for blobs.
        addit("cc.SystemPageCacheTimeout",
                "This is the default lifetime of a cached page in memory.  Cached pages will live in the database until they are set to expire but for performance reasons pages are also cached in memory.  This specifies the timeout (minutes) of the memory cache.  If memory is at a premium you may shrink this value but it is set to 24 hours (1440 minutes) by default.",
                "1440",
                "Page Cache");

        addit("cc.SystemPageCacheCSz",
                "This is the maximum number of pages that will be cached in memory.  Pages will still be cached to the database but for better performance pages should be cached to memory too.  This property allows you to specify how many pages will live in memory.  Default value is 10,000, reduce if memory is at a premium.  Performance may suffer.",
                "10000",
                "Page Cache");

        addit("cc.BlobServerTimeout",
                "This is the default lifetime of a cached blob in memory.  Cached blob will live in the cache until they are set to expire. This specifies the timeout (minutes) of the memory cache.  If memory is at a premium you may shrink this value but it is set to 24 hours (1440 minutes) by default.",
                "1440",
                "Page Cache");

        // This count of 1000 matches bs.bCacheSize further down, which also defaults to 1000
        // images.
        addit("cc.BlobServerCacheCSz",
                "This is the maximum number of blobs that will be cached in memory. This property allows you to specify how many blobs will live in memory.  Default value is 1,000, reduce if memory is at a premium.  Performance may suffer.",
                "1000",
                "Page Cache");

        // The default of 0 means pages never time out, so with this default, cached pages leave
        // the cache only through invalidation, not through age.
        addit("cs.pgCacheTimeout",
                "This is the default lifetime of a cached page, specified in minutes.\n\nSpecify 0 (zero) to never time pages out from the cache.\n\n" +
                "Sites that use intelligent page  cache invalidation through CacheManager, including CS Direct sites written using CS Direct 4.0 coding practices and later, will be able to rely on automatic cache invalidation so timeout is not relevant.  \n\n" +
                "Only advanced users should modify the value of this property.  Setting it to a value greater than zero when Satellite Server is used can result in pages that cannot be ever be explicitly removed from the Satellite Server cache.",
                "0",
                "Page Cache");

        addit("cs.xmlfolder",
                "This defines a working folder for use with XML Filtering.\n\nEdit this value to match your installation requirements.",
                "c:/aldeno/xmltemp",
                "Misc");
                
        addit("cs.PastramiEngine",
                "This property defines the name of the implementing class of the PastramiEngine interface." + 
                "  Leave this property null to disable this feature entirely.  " + 
                "The standard value for this property is\n" + 
                "\n" + 
                "     com.divine.pastrami.PushEngine",
                 "",
                 "Satellite Server" );

        addit("cs.urlfilerollup",
                "This controls how upload files are named when making edits to existing files " + 
                "or when a collision occurs.  Specify true to always renumber the file to the next" + 
                " highest unused name: foo,1.txt becomes foo,2.txt, foo,2.txt becomes foo,3.txt etc.",
                 "false",
                 "Misc" );

        // The default is computed. Integer.toString(0x19000) yields "102400", that is 100 × 1024.
        // Blobs in a request larger than this are spilled to a temporary file, per the help text.
        addit("cs.disksize",
                "This defines the maximum size of a binary blob in a page request that will be " + 
                "held in memory. Anything that exceeds this size will be saved in a temporary file" +
                " until it is needed.",
                 Integer.toString(0x19000),
                 "Misc" );
                
        // This key and cs.freezeCache take yes or no. The cache switches cs.nocache, cs.expireonly
        // and ss.flushall just below take true or false instead.
        addit("cs.alwaysusedisk",
                "This specifies the default behavior for page entries in the site catalog that have no specific cache override property.\n\n" + 
                "If set to yes, then pages served from the Content Server will be cached unless explicitly specified otherwise in cacheinfo.\n\n" +
                "Though the name indicates that pages are cached to disk, they are in fact cached to the database using url-columns.\n\n" +
                "Legal values are yes and no.",
                "no",
                "Page Cache");

        addit("cs.freezeCache",
                "This controls whether Content Server expires cached pages on a schedule.  Specify yes to prevent the creation of an event to periodically clear the page cache." + 
                "  No pages whose expiry date has passed will ever be served regardless of this property value because their expiration is checked immediately prior to serving." +
                "\n\nLegal values are yes and no.",
                "no",
                "Page Cache");
        
        // The default "false" leaves the page cache active, so the other Page Cache settings
        // apply.
        addit("cs.nocache", 
                "This forceably disables the adding and serving of pages from cache." + 
                "\n\nLegal values are true and false.",
				"false",
				"Page Cache");
                
        // The default "true" makes removal an expiry, with cleanup deferred, rather than an
        // immediate flush.
        addit("cs.expireonly", 
                "Remove pages from cache by expiring instead of flushing. Expired pages are cleaned up at a later time. " +
                 "\n\nLegal values are true and false.",
				"true",
				"Page Cache");
				
        addit("ss.flushall", 
                "If true, flush all cached content from satellite servers. Otherwise only flush affected content." + 
                "\n\nLegal values are true and false.",
				"false",
				"Page Cache");				

        // The unit here is seconds, while cc.BlobServerTimeout above counts minutes. The default
        // of -1 keeps blobs in memory until the BlobServer restarts, per the help text.
        addit("bs.bCacheTimeout", 
                "This is the default timeout of memory-based image retrieval caching performed by the BlobServer. This value is specified in seconds." + 
                "  When a blob expires from the cache, the associated inventory items (if any) are deleted unless " +
                "cs.manage.expired.blob.inventory is set to true." +
                "  \n\n" + 
                "The default value is -1, which means that blobs will never expire from cache.\n\n" + 
                "Memory cache is cleared when the BlobServer is restarted.",
                "-1",
                "BlobServer");

        // The same count of 1000 is used for cc.BlobServerCacheCSz above.
        addit("bs.bCacheSize", 
                "This is the default number of memory-based images that will be cached by the BlobServer.",
                "1000",
                "BlobServer");
        
        addit("bs.invalidheadernames",
                "Comma separated list of invalid headers which are ignored by blobserver.",
                "Set-Cookie",
                "BlobServer");

        // The per-catalog key form cc.<table>CSz described here is the one the system catalog
        // entries below follow, for example cc.SiteCatalogCSz. -1 turns per-catalog caching off,
        // while the default is 500 transactions per catalog.
        addit("cc.cacheResults",
              "Content Server caches database query transaction data; this  specifies the default number of transactions to cache per catalog.\n\n" + 
              "Specify -1 to disable per-catalog caching. Note that catalog caching improves performance greatly at the cost of higher memory usage.\n\n" + 
              "Note that user-defined catalogs may have specific cache values specified by adding a key in the following form:\n" + 
              "\tcc.<sometable>CSz=<somenumber>",
              "500",
              "ResultSet Cache");
           
        // The matching per-catalog form is cc.<table>Timeout, followed by cc.SiteCatalogTimeout
        // and its neighbours below. The default of 5 minutes counts idle time since last access,
        // and -1 turns the timeout off.
        addit("cc.cacheResultsTimeout",
              "This determines the default timeout for catalogs cache expiration; it is specified as last-accessed timeout in minutes." +
              "  Specify -1 to disable timeout.\n\n" + 
              "Note that user-defined catalogs may have specific  timeout values specified by adding a key in the following form:\n" + 
              "\tcc.<sometable>Timeout=<somenumber>",
              "5",
              "ResultSet Cache");
           
        // The default "false" keeps expiry based on idle time. Per catalog, the override key is
        // cc.<table>CAbs.
        addit("cc.cacheResultsAbs",
              "Content Server caches database query transaction data; this specifies that each cache entry expires absolutely based on age vs last access (idle) time.\n\n" + 
              "Note that user-defined catalogs may have specific  values specified by adding a key in the following form:\n" + 
              "\tcc.<sometable>CAbs=<true or false>",
              "false",
              "ResultSet Cache");
              
        // Filed under the "Cluster" group, unlike its ResultSet Cache neighbours, because it
        // governs cross-member updates. The per-catalog override key is cc.<table>CSync.
        addit("cc.cacheNoSync",
              "Content Server caches database query transaction data; setting this to true tells the system to allow cached data to persist even if a cluster member updates the catalog.\n\n" +
              "Note that user-defined catalogs may have specific  values specified by adding a key in the following form:\n" + 
              "\tcc.<sometable>CSync=<true or false>",
              "false",
              "Cluster");
           
        // Paired with ft.sync above: once ft.sync is set, this must name a valid shared folder.
        // Per its help, a non-empty value here also makes the event engine synchronize regardless
        // of ft.sync.
        addit("ft.usedisksync", 
                "Specify a shared file system folder to synchronize data across a cluster. This property must be set to a valid folder when synchronization is turned on with the ft.sync property.\n" + 
                "Note that the event engine synchronizes regardless of the value of ft.sync if this property has a valid value (not null).",
                "",
                "Cluster");

        // System catalog defaults below are 1000 entries and 60 idle minutes for SiteCatalog and
        // ElementCatalog, 500 entries with no timeout (-1) for SystemInfo, 100 with no timeout for
        // SystemUsers, and 25 with no timeout for SystemACL.
        addit("cc.SiteCatalogCSz",
                "The amount of site catalog entries to cache; this is a system catalog and for performance this catalog should be cached based on the number of entries it contains.\n\n" +
                "Consult the documentation for more information.",
                "1000",
                "ResultSet Cache");

        addit("cc.SiteCatalogTimeout",
                "The amount of idle time (minutes) before an entry in the catalog\'s cache is flushed to reuse memory.\n" +
                "Use -1 to disable timeout.\n\n" + 
                "Consult the documentation for more information.",
                "60",
                "ResultSet Cache");

        addit("cc.ElementCatalogCSz",
                "The amount of element catalog entries to cache; this is a system catalog and for performance this catalog should be cached based on the number of entries it contains.\n\n" +
                "Consult the documentation for more information.",
                "1000",
                "ResultSet Cache");

        addit("cc.ElementCatalogTimeout",
                "The amount of idle time (minutes) before an entry in the catalog\'s cache is flushed to reuse memory.\n" +
                "Use -1 to disable timeout.\n\n" + 
                "Consult the documentation for more information.",
                "60",
                "ResultSet Cache");

        addit("cc.SystemInfoCSz",
                "The amount of system information catalog entries to cache; this is a system catalog and for performance this catalog should be cached based on the number of entries it contains.\n\n" +
                "Consult the documentation for more information.",
                "500",
                "ResultSet Cache");

        addit("cc.SystemInfoTimeout",
                "The amount of idle time (minutes) before an entry in the catalog\'s cache is flushed to reuse memory.\n" +
                "Use -1 to disable timeout.\n\n" + 
                "Consult the documentation for more information.",
                "-1",
                "ResultSet Cache");

        addit("cc.SystemUsersCSz",
                "The amount of system user catalog entries to cache; this is a system catalog and for performance this catalog should be cached based on the number of entries it contains. \n\n" +
                "See documentation describing alternative user authentication methods.",
                "100",
                "ResultSet Cache");

        addit("cc.SystemUsersTimeout",
                "The amount of idle time (minutes) before an entry in the catalog\'s cache is flushed to reuse memory.\n" +
                "Use -1 to disable timeout.\n\n" + 
                "Consult the documentation for more information.",
                "-1",
                "ResultSet Cache");

        addit("cc.SystemACLCSz",
                "The amount of system acl (roles) catalog entries to cache; this is a system catalog and for performance this catalog should be cached based on the number of entries it contains.\n\n" +
                "See documentation describing alternative user authentication methods.",
                "25",
                "ResultSet Cache");

        addit("cc.SystemACLTimeout",
                "The amount of idle time (minutes) before an entry in the catalog\'s cache is flushed to reuse memory.\n" +
                "Use -1 to disable timeout.\n\n" + 
                "Consult the documentation for more information.",
                "-1",
                "ResultSet Cache");

        // The empty default means no SMTP host is configured, and the help text states sending
        // needs this value.
        addit("cs.emailhost",
                "This entry defines the SMTP host (email server) which will be used by Content Server to send email messages.\n\nThis entry is required to send.",
                "",
                "Email");

        addit("cs.emailreturnto",
                "This entry defines the default email address from which mail will be sent." +
                 "  It will be the \"From\" field in the email message.\n\nMust be of one of the following formats:\n\n    user@domain.com\n    Full Name <user@domain.com>\n",
                "",
                "Email");

        // This account and cs.emailpassword both default to empty, and both are needed when the
        // SMTP server requires authentication.
        addit("cs.emailaccount",
           "This is the user account name to be used for sending outgoing mail. It is the account name on the SMTP server.  For example, for a Solaris mail server, it could be \"username\".  For MS Exchange, it could be \"domain\\user.name\", or simply \"user.name\", etc.\n\nIf SMTP authentication is required, this value must be set.",
           "",
           "Email");

        addit("cs.emailpassword",
           "This is the password associated with the cs.emailaccount account.  It is used by Content Server to send outgoing mail.\n\nIf SMTP authentication is required, this value must be set.",
           "",
           "Email");

        // When left blank, the body type falls back to "text/plain", per the help. Streamed pages
        // use cs.contenttype further down instead, which defaults to text/html with UTF-8.
        addit("cs.emailcontenttype",
           "This is the default content type string used for the body of an email. \n\n" 
             + "For example:\n\"text/plain; charset=UTF-8\" for UTF-8. \nor\n\"text/plain; charset=iso-8859-1\" for Latin1.\n\n"
             + "If this is left blank it will default to \"text/plain\".",
           "",
           "Email");

        addit("cs.emailcharset",
           "This is the default character set string used for the subject of an email. For example, \"iso-8859-1\" for Latin1. If this is left blank none will be used.",
           "",
           "Email");
        // The default class named here reads its credentials from the property file, per its help,
        // so it relies on cs.emailaccount and cs.emailpassword above being filled in.
        addit("cs.emailauthenticator",
                "Class to be used as Authenticator for mail operations.  If null, mail will be sent" +
                " without authentication.   The default value is \n\n" +
                "com.openmarket.framework.mail.ICSAuthenticator \n\n" +
                "which will authenticate against the settings in the aldeno.ini property file.",
                 "com.openmarket.framework.mail.ICSAuthenticator",
                 "Email" );

        addit("cs.mirrorproxyserver",
                "If Content Server is installed behind a firewall, and mirroring functionality is required to hosts on the other side of the firewall, specify the firewall server\'s ip address or name here.\n\nCheck with your System Administrator before modifing this value. This value may be left empty.",
                "",
                "Export/Mirror");

        // The default is computed. Integer.toString(0x50) yields "80".
        addit("cs.mirrorproxyserverport",
                "If Content Server is installed behind a firewall, and mirroring functionality is required to hosts on the other side of the firewall, specify the firewall port number here.\n\nCheck with your System Administrator before modifing this value.",
                Integer.toString(0x50),
                "Export/Mirror");

        // With this default and cs.mirrorthreads below, two threads each push six catalog entries
        // per network access.
        addit("cs.mirrorrowsperpost",
                "This specifies the number of catalog entries \'pushed\' in each network access during a Content Server to Content Server mirror function.\n\nCheck with your System Administrator before modifing this value.",
                "6",
                "Export/Mirror");

        addit("cs.mirrorthreads",
                "This specifies the number of concurrent threads used to \'push\' catalog entries during a Content Server mirror function.\n\nCheck with your System Administrator before modifing this value.",
                "2",
                "Export/Mirror");

        addit("cs.mirroruser",
                "This specifies the username to use to log into the Content Server mirror target.\n\nCheck with your System Administrator before modifing this value.",
                "",
                "Export/Mirror");

        addit("cs.mirrorpassword",
                "This specifies the password to use to log into the Content Server mirror target.\n\nCheck with your System Administrator before modifing this value.",
                "",
                "Export/Mirror");

        addit("cs.mirrorhttpversion",
                "This specifies the HTTP protocol version to be used to communicate with the Content Server mirror target.",
                "1.0",
                "Export/Mirror");

        addit("cs.HTTP_HOST",
                "Define this for installations where the web server is not resident on the application server machine " +
                "(i.e., a webconnector install), or in cases where an alternative web server is to be used for the location" +
                " of Content Server asset retrieval.\n\nCheck with your System Administrator before modifing this value. Consult documentation for more information.\n\nThis field can be blank.\nValid entries are either a machine name followed by the port number, or an IP address followed by the port number.",
                "",
                "Misc");

        addit("cs.HTTP_PROTOCOL",
                "Define this for installations where the web server is not resident on the application server machine " +
                "(i.e., a webconnector install) or in cases where an alternative web server is to be used for the location" +
                " of Content Server asset retrieval.\n\nCheck with your System Administrator before modifing this value. Consult documentation for more information.\n\nThis field can be blank.   Valid entries are either http or https.",
                "",
                "Misc");

        addit("cs.wrapper",
                "Disable this for installations where HTTP is not available for use in constructing html wrapper pages.\n\nLegal values are true and false.",
                "false",
                "Basic");

        addit("ft.catalogmanager",
                "This defines the GUID for the CatalogManager servlet.\n\nDo NOT change this value.",
                "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}",
                "Compatibility");

        addit("ft.contentserver",
                "This defines the GUID for the ContentServer servlet.\n\nDo NOT change this value.",
                "{29434AD0-8DE2-11D1-8599-0080C7D07E91}",
                "Compatibility");

        addit("ft.treemanager",
                "This defines the GUID for the TreeManager servlet.\n\nDo NOT change this value.",
                "{1903F070-96C9-11D2-B5E2-0010A4FD534E}",
                "Compatibility");

        // cs.manageUser, cs.manageACL and cs.manageUserAccess below all default to empty, as does
        // this key. Once any of the three names a class, this key should name its property file as
        // well.
        addit("cs.manageproperty",
                "This specifies the name of a property file which contains properties specific to the user or ACL management being used. When specifying a value for cs.manageUser, cs.manageACL, or cs.manageUserAccess, this should also be specified. Otherwise, leave this value blank.",
                "",
                "Authentication");

        addit("cs.manageUser",
                "This specifies a class used to replace the default Content Server user authentication. This is for advanced users.\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information.\n\nThis field can be blank.",
                "",
                "Authentication");          
                
        addit("cs.manageUserSystem",
                "For the optionally supplied NT-specific class, specify the domain to use when authenticating users.\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information.\n\nThis field can be blank.",
                "AldeNo",
                "Authentication");  
                        
        // The default "false" leaves single sign-on off for any authentication plugin.
        addit("singlesignon", "Set to true to enable single sign on for an authentication plugin that supports it.\n" +
        		"Otherwise leave false.",
        		"false",
        		"Authentication");
        
        addit("cs.manageACL",
                "This specifies a class used to replace the default Content Server ACL name-to-privledge mask functionality.\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information.\n\nThis field can be blank.",
                "",
                "Authentication");

        addit("cs.manageUserAccess",
                "This specifies a class used to replace the default Content Server user-to-privledge-by-resource lookup functionality.\n\nCheck with your System Administrator before modifing this value. Consult the documentation for more information.\n\nThis field can be blank.",
                "",
                "Authentication");

        addit("ntlogin.Logging",
                "Controls whether the NT Login should put debug messages into the log file.\n\nLegal values are true or false.",
                "",
                "Authentication");

        addit("ntlogin.LogFile",
                "The complete path to the file where debug information from the NT Login will be written.",
                "",
                "Authentication");

        addit("ntlogin.DefaultACL",
                "ACL value to append to the list of groups  returned by the NT Login.\n\nThe value may be a comma separated list of ACL names or empty.",
                "",
                "Authentication");

        addit("ntlogin.DefaultReaderID",
                "The username of the account to be used as  the default reader account by the NT Login.\n\nThis value may be empty.",
                "DefaultReader",
                "Authentication");

        addit("ntlogin.DefaultReaderPW",
                "The password of the account to be used as  the default reader account by the NT Login.\n\nThis value may be empty.",
                "SomeReader",
                "Authentication");

        addit("ntlogin.DefaultReaderACL",
                "The ACL list to be assigned to the account to be used as  the default reader account by the NT Login.\n\nThis value may be empty.",
                "Browser",
                "Authentication");

        addit("cs.contenttype",
                "This is the default content type string used when streaming text. \n\n" 
                + "For example:\n\"text/html; charset=UTF-8\" for UTF-8. \nor\n\"text/html; charset=iso-8859-1\" for Latin1.\n\n"
                + "If this is left blank it will default to \"text/html\".",
                "text/html; charset=UTF-8",
                "Misc");
        // The header's UTF-8 encoding matches the charset in the cs.contenttype default just
        // above.
        addit("cs.xmlHeader",
                "This is the XML file header streamed out for SOAP responses. ",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", 
                "Misc");

        // The default is computed. Boolean.FALSE.toString() already gives "false", so
        // toLowerCase() leaves the value "false".
        addit("cs.xmlHeaderAutoStream",
                "This flag tells Content Server whether it should stream the XML header as defined in the property cs.xmlHeader" +
                " as the first content of the response, automatically, or not.  If it is set to true, then CS will automatically " +
                "insert the header into the response.  If it is set to false, then CS will not do anything.  If the response is not" +
                " a SOAP response, this property is ignored entirely and the header is never inserted.  The default " +
                "value is false.  For backward-compatibility with CS 6.1 and earlier, set it to true.",
                  Boolean.FALSE.toString().toLowerCase(),
                "Compatibility");                

        // The value is the name of the request parameter that carries the input encoding, not an
        // encoding itself.
        addit("cs.charset",
                "This is the name of the optional parameter that defines the character encoding of the input.",
                "_charset_", 
                "Misc");

        // The default names the item list class supplied with the server. Any replacement must be
        // a class that implements the interface named in the help text.
        addit("cs.IItemList",
                "This is the class that implements the COM.AldeNo.Interfaces.IItemList interface.  " +
                "It stores information about page cache dependencies and is used by the CacheManager.  Default" +
                " value is the class name that is included with Content Server, which is \n\n" +
                "COM.AldeNo.Cache.ItemList\n\nDo not change this value unless you know exactly what you are doing.",
                "COM.AldeNo.Cache.ItemList",
                "Page Cache");
        
        addit("cs.recordBlobInventory",
                "This property allows users to work with blob dependencies. " +
                "To record blobs inventory set the value of this property to true." +
                " If full backward compatiblity with V5.0 is desired, set the value of this property to false.",
                "true",
                "Page Cache");                          

        // The default "false" means blob inventory rows are removed when a blob expires. With
        // bs.bCacheTimeout at its default of -1, blobs do not expire from memory in the first
        // place.
        addit("cs.manage.expired.blob.inventory",
                "This property specifies whether or not blob dependencies will be flushed from the inventory (SystemItemCache table)"
                  +" when the blob times out from cache.  \n\n"
                  +"If set to true, then blob inventory items will not be cleared from the inventory table.  "
                  +"This improves the reliability of CacheManager such that blobs can be flushed from SatelliteServer when the blobs "
                  +"have expired from ContentServer.  The cost is increased use of space in the database.  "
                  +"If set to false, then when a blob expires from the cache, the corresponding inventory entries "
                  +"will also be removed from the database.  If the cache is being actively managed, "
                  +"the blobs should not ever expire from the cache.  \n\nThe default value is false.",
               "false",
               "Page Cache");
        
        addit("cs.requiresessioncookies",
                "Indicates if WebCenter Sites 11gR1 expects session cookies to be enabled. " +
        		"Set to false to enable URL rewriting; this will have a negative effect on performance related to page caching.",
        		"true",
        		"Page Cache");                       

        // This switch and cs.httpvariables below both default to "false". Each restores request
        // variables that older releases created.
        addit("cs.cookievariables",
                "This specifies if cookie variables should be created for servlet request information. " +
                "For Content Server V5.5 compatibility specify true, otherwise specify false.\n\n" +
                "Generating cookie variables can confuse page criteria for page requests and " +
                "only works for outer pages.",
                "false",
                "Compatibility");                       

        addit("cs.httpvariables",
                "This specifies if HTTP variables should be created for servlet request information. " +
                "For Content Server V4.0 compatibility specify true, otherwise specify false.\n\n" +
                "Generating HTTP variables like REMOTE_HOST can have a measurable affect on performance. " +
                "This is deprecated.",
                "false",
                "Compatibility");

       addit("cs.dataindatabase",
                "This specifies if large data should be saved in the database or in the file system as an upload column.",
                "false",
                "Compatibility");

        // The three legacy satellite lists default to empty. When used, the host, user and
        // password lists must hold the same number of comma-separated items.
        addit("cs.satellitehosts",
                "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  This property may be safely deleted.\n\n" +
                "Specify the Satellite Server hosts that will be used with this machine. Information " +
                "about Satellite Servers is used by the CacheManager \n\n" + 
                "A comma separated list of hosts is to be used.  For example:\n" +
                "http://east.host.com:7001/servlet/,http://northhost/NASApp/,https://southhost:8080/servlet/\n" + 
                "\n" + 
                "Note that https may be used, special ports may be used.  A fully-qualified domain name should be specified if it is required.  \n" +
                "\n" + 
                "Note that the \"cgipath\" part of the URL is also required.  This is the webserver cgi directory" +
                " where the Content Server servlets are deployed. Be sure it ends with a /.",
                "",
                "Compatibility");                

        addit("cs.satelliteusers",
                "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  This property may be safely deleted.\n\n" +
                "Specify the Satellite Server usernames that correspond to the " +
                "hosts described in cs.satellitehosts.  The number of specified users must correspond to" +
                " the number of hosts as well as the number of passwords specified.\n\n" +
                "A comma separated list of usernames is to be used.  For example:\n"
                + "eastuser,northuseradmin,southusername",
                "",
                "Compatibility");                

        addit("cs.satellitepassword",
                "Legacy property.  Upon upgrade, data from this property was moved to the SystemSatellite table.  This property may be safely deleted.\n\n" +
                "Specify the Satellite Server passwords that correspond to the " +
                "hosts described in cs.satellitehosts.  The number of specified passwords must correspond to" +
                " the number of hosts as well as the number of usernames specified.\n\n" +
                "A comma separated list of passwords is to be used.  For example:\n" + 
                "eastcurly,northlarry,southmoe\n\n" +
                "As the property is encoded, it is necessasry to enter the passwords INCLUDING the comma delimiter" +
                " when changing the passwords.  All passwords must be known when changing a single password," +
                " as they are encrypted as one single string.",
                "",
                "Compatibility");                
  
        addit("satellite.blob.cachecontrol.default",
                "The default expiration information to be passed for blobs using the <satellite.blob> tag if the cachecontrol attribute is omitted.  " +
                "Possible values are a TimePattern string like \n" +
                "\n" +
                "     0,4,8,12,16,20:00:00 */*/*\n" +
                "\n" +
                "to expire daily every four hours.  Consult the documentation for more information on more complex values.  If left blank, no expiration information" +
                " will be passed to the Satellite engine and the default value will be used.  \n\nThe default value is blank.",
                "",
                "Satellite Server");

        // The value must be one of three words: disabled, contentmanagement or delivery. The
        // default "disabled" leaves site preview off.
        addit("cs.sitepreview",
                "Possible values (disabled or contentmanagement or delivery).  "
                + "disabled : - sitepreview is not enabled. "
                + "contentmanagement: filterassetbydate tag will allow date to be passed but cache for the page is disabled for page where filterassetbydate tag is used. "
                + "delivery: filterassetbydate tag will ignore the dates passed and pages will be cached. "
                + "for detail check property reference doc.",
               "disabled",
               "Misc");
        // 360000 seconds is 100 hours, 400 times the 900-second cs.timeout default. It uses the
        // same signed int range and the same negative-means-never rule.
        addit("cs.batchtimeout",     
                "This specifies the time (in seconds) between Content Server requests before the application server will invalidate the batch session, typically used by publishing. A negative time indicates" +
                " that the session should never timeout.\n\nLegal values are between -2147483648 and 2147483647.",
                "360000",
                "Basic");
		
        // The default "CSSystem" is the same on every install. Per the help, each system needs a
        // distinct value of 1 to 255 alphanumeric characters to avoid id conflicts in exported
        // data.
        addit("cs.systemid",
                "This property specifies the identifier for this ContentServer system. \n" +
		"It is used for generating unique identifiers for exported data. \n" +
		"Select a value that is different from all other known ContentServer systems\n" +
		"or risk id conflicts.\n" +
		"Legal values are any alphanumeric string of 1-255 characters. \n",           
		"CSSystem", "Basic");

        // The key is taken from the ftMessage.webreferenceConflicts constant rather than written
        // here. Its group label "URL Conflicts" has no matching field in this class.
        addit(ftMessage.webreferenceConflicts,
                "This property specifies how system handles URL conflicts during save operations." +
                "_FAIL_ will cause save to fail. " +
                "_OVERWRITE_ will delete old URL and save new one. " +
                "_IGNORE_ will keep old URL and ignore new one. " +
                "Any other alphanumeric value will be used as a suffix to edit old URL." +
                " The default setting is _IGNORE_",
                "_IGNORE_",
                "URL Conflicts");
		
		// Like the entry above, the key comes from an ftMessage constant,
		// ftMessage.sitesEnvironment. The "Sites Environment" group label is likewise a literal
		// with no field here.
		addit(ftMessage.sitesEnvironment,
		        "This property identifies the enviroment for the Vanity URL generation and resolution."
		        + "Absolute Vanity URL will be generated based on Virtual root URL defined for this environment."
		        + "Is this value is empty, then Root URL property of the WebRoot will be used for URL generationa and resolution",
		        "",
		        "Sites Environment");

    }

    protected void initDBVector() {
       try {
         Class c = Class.forName("COM.AldeNo.Apps.Install.Silent.aldeno");
         Descriptions d = (Descriptions)c.newInstance();
       }
       catch(Exception exception) {
         System.out.println("Exception caught inside initDBVector: " + exception);
       }
    }

    /**
     * Loads the property descriptions and applies the defaults for the given database type.
     */  
    public void initTheVector(String type, boolean bChanged) {    
       // The catalog is built first, so the setDefault calls that follow act on keys addit has
       // just registered.
       initTheVector();                      
       // Matching ignores case, so "mysql" and "MySQL" take the same path, but "SQL Server" needs
       // its inner space. type must not be null: a null fails every comparison here and reaches
       // setOracleDefaults, which throws NullPointerException. Example: "oracle9type2" matches
       // none of the six names, goes to setOracleDefaults, and there hits the Oracle9Type2 branch.
       if ("SQL Server".equalsIgnoreCase(type)) setMSSqlDefaults();
       else if ("Sybase".equalsIgnoreCase(type)) setSybaseDefaults();
       else if ("DB2".equalsIgnoreCase(type)) setDB2Defaults();
       else if ("SqlAnywhere".equalsIgnoreCase(type)) setSqlAnywhereDefaults();
       else if ("HSQLDB".equalsIgnoreCase(type)) setHSQLDBDefaults();
       else if ("MySQL".equalsIgnoreCase(type)) setMySQLDefaults();
       else setOracleDefaults(type);

       // The flag is stored after the defaults are applied, and is stored as given whichever type
       // was matched.
       m_bDBChanged = bChanged;
    }

     /**
      * Delegates with "Oracle", so this form always takes the plain Oracle branch: cc.datetime
      * "DATE", cc.bigtext "VARCHAR(2000)" and cc.queryablemaxvarcharlength "255".
      */
     protected void setOracleDefaults(){
         setOracleDefaults("Oracle");
    }

    /**
     * Writes the keys shared by all Oracle variants first, then at most one variant branch adds
     * cc.datetime, cc.bigtext and cc.queryablemaxvarcharlength and returns. "Oracle" gives
     * DATE/VARCHAR(2000)/255, "Oracle9" gives TIMESTAMP/VARCHAR(2000)/255, "OracleType2" gives
     * DATE/CLOB/2000, and "Oracle9Type2", "Oracle10" and "Oracle10Type2" give TIMESTAMP/CLOB/2000.
     * A name matching none receives only the shared keys.
     */
    protected void setOracleDefaults(String dbType) {
        // Written as "Oracle" for every variant, so the variant name passed in is not recorded in
        // this key.
        setDefault("cs.dbtype", "Oracle");

        setDefault("cc.primary", "PRIMARY KEY NOT NULL");

        setDefault("cc.unique", "UNIQUE NOT NULL");

        setDefault("cc.null", "NULL");

        setDefault("cc.datepicture", "{ts \'$date\'}");

        setDefault("cc.char", "CHAR");

        setDefault("cc.varchar", "VARCHAR");

        // This base value is written before the variant branches, so the Type2 and 10 branches can
        // replace it with "CLOB" later in the same call.
        setDefault("cc.bigtext", "VARCHAR(2000)");

        setDefault("cc.stringpicture", "\'$string\'");

        setDefault("cc.blob", "BLOB");

        setDefault("cc.smallint", "NUMBER(5)");

        setDefault("cc.integer", "NUMBER(10)");

        setDefault("cc.bigint", "NUMBER(38)");

        setDefault("cc.numeric", "NUMBER");

        setDefault("cc.double", "NUMBER(38,10)");

        setDefault("cc.maxvarcharsize", "2000");

        setDefault("cc.rename", "rename %1 to %2");

        setDefault("cc.forcelower", "true");
        
        setDefault("cc.ignoreTblCase", "yes");  
        
        // dbType must not be null. By this point the shared keys have been written, and a null
        // dbType makes this call throw NullPointerException. Since no two variant names are equal
        // even ignoring case, at most one branch can match, and the order of the branches does not
        // change the result.
        if(dbType.equalsIgnoreCase("Oracle"))
	{
           setDefault("cc.datetime", "DATE");

           setDefault("cc.bigtext", "VARCHAR(2000)");

           setDefault("cc.queryablemaxvarcharlength", "255");

           return;
        }

        if(dbType.equalsIgnoreCase("Oracle9")) {
           setDefault("cc.datetime", "TIMESTAMP");

           setDefault("cc.bigtext", "VARCHAR(2000)");

           setDefault("cc.queryablemaxvarcharlength", "255");

           return;
        }

        if(dbType.equalsIgnoreCase("OracleType2")) {
           setDefault("cc.datetime", "DATE");

           setDefault("cc.bigtext", "CLOB");

           setDefault("cc.queryablemaxvarcharlength", "2000");

           return;
        }

        if(dbType.equalsIgnoreCase("Oracle9Type2")) {
           setDefault("cc.datetime", "TIMESTAMP");

           setDefault("cc.bigtext", "CLOB");

           setDefault("cc.queryablemaxvarcharlength", "2000");

           return;
        }

        // From here on the literal is the receiver of equalsIgnoreCase. The earlier
        // dbType.equalsIgnoreCase calls have already required a non-null dbType.
        if("Oracle10".equalsIgnoreCase(dbType)) {
           setDefault("cc.bigtext", "CLOB");
	   setDefault("cc.datetime", "TIMESTAMP");	

           setDefault("cc.queryablemaxvarcharlength", "2000");

           return;
        }

        if("Oracle10Type2".equalsIgnoreCase(dbType)) {
           setDefault("cc.bigtext", "CLOB");
	   setDefault("cc.datetime", "TIMESTAMP");	
           setDefault("cc.queryablemaxvarcharlength", "2000");

           return;
        }
    }

    /**
     * Writes the full set of dialect keys in one pass, with no variants. It is the only setter
     * that uses the national character types and the N-prefixed string literal.
     */
    protected void setMSSqlDefaults() {
        setDefault("cs.dbtype", "SQL Server");

        setDefault("cc.primary", "PRIMARY KEY NOT NULL");

        setDefault("cc.unique", "UNIQUE NOT NULL");

        setDefault("cc.null", "NULL");

        setDefault("cc.datetime", "DATETIME");

        setDefault("cc.datepicture", "{ts \'$date\'}");

		setDefault("cc.char", "NCHAR");

		setDefault("cc.varchar", "NVARCHAR");

        setDefault("cc.bigtext", "NTEXT");

        // The N prefix matches the NCHAR, NVARCHAR and NTEXT types set just above. With the help's
        // replacement rule, the string abc becomes N'abc'.
        setDefault("cc.stringpicture", "N\'$string\'");

        setDefault("cc.blob", "IMAGE");

        setDefault("cc.smallint", "SMALLINT");

        setDefault("cc.integer", "INT");

        setDefault("cc.bigint", "BIGINT");

        setDefault("cc.numeric", "NUMERIC");

        setDefault("cc.double", "NUMERIC(28,10)");

        // The longest VARCHAR that can be created is 4000, while queries are limited to 2000 by
        // the next key.
        setDefault("cc.maxvarcharsize", "4000");

        setDefault("cc.queryablemaxvarcharlength", "2000");

        setDefault("cc.rename", "execute sp_rename %1,%2");

        setDefault("cc.forcelower", "false");
        
        setDefault("cc.ignoreTblCase", "yes");  
    }

    /**
     * Shares the sp_rename syntax and the IMAGE and DATETIME types with setMSSqlDefaults, but
     * keeps plain CHAR and VARCHAR and the unprefixed string literal.
     */
    protected void setSybaseDefaults() {
        setDefault("cs.dbtype", "Sybase");

        setDefault("cc.primary", "PRIMARY KEY NOT NULL");

        setDefault("cc.unique", "UNIQUE NOT NULL");

        setDefault("cc.null", "NULL");

        setDefault("cc.datetime", "DATETIME");

        setDefault("cc.datepicture", "{ts \'$date\'}");

        setDefault("cc.char", "CHAR");

        setDefault("cc.varchar", "VARCHAR");

        setDefault("cc.bigtext", "TEXT");

        setDefault("cc.stringpicture", "\'$string\'");

        setDefault("cc.blob", "IMAGE");

        setDefault("cc.smallint", "SMALLINT");

        setDefault("cc.integer", "INT");

        // This is the only setter that writes a NUMERIC type for cc.bigint.
        setDefault("cc.bigint", "NUMERIC(20,0)");

        setDefault("cc.numeric", "NUMERIC");

        setDefault("cc.double", "NUMERIC(28,10)");

        // Both this key and cc.queryablemaxvarcharlength are 255 here, so every VARCHAR that can
        // be created can also be queried.
        setDefault("cc.maxvarcharsize", "255");

        setDefault("cc.queryablemaxvarcharlength", "255");

        setDefault("cc.rename", "execute sp_rename %1,%2");

        setDefault("cc.forcelower", "false");

        // One of two setters, with setSqlAnywhereDefaults, that write "no" here.
        setDefault("cc.ignoreTblCase", "no");          
    }

    /**
     * Writes the column types that the help texts list for DB2, including the empty string for
     * cc.null.
     */
    protected void setDB2Defaults() {
        setDefault("cs.dbtype", "DB2");

        setDefault("cc.primary", "PRIMARY KEY NOT NULL");

        setDefault("cc.unique", "UNIQUE NOT NULL");

        setDefault("cc.null", "");

        setDefault("cc.datetime", "TIMESTAMP");

        setDefault("cc.datepicture", "{ts \'$date\'}");

        setDefault("cc.char", "CHAR");

        setDefault("cc.varchar", "VARCHAR");

        setDefault("cc.bigtext", "LONG VARCHAR");

        setDefault("cc.stringpicture", "\'$string\'");

        setDefault("cc.blob", "BLOB(1073741824)");

        setDefault("cc.smallint", "SMALLINT");

        setDefault("cc.integer", "INTEGER");

        setDefault("cc.bigint", "BIGINT");

        setDefault("cc.numeric", "NUMERIC");

        setDefault("cc.double", "FLOAT");

        setDefault("cc.maxvarcharsize", "4000");

        setDefault("cc.queryablemaxvarcharlength", "2000");

        setDefault("cc.rename", "rename %1 to %2");

        setDefault("cc.forcelower", "true");

        setDefault("cc.ignoreTblCase", "yes");          
    }

    /**
     * Pairs the widest VARCHAR limit below Integer.MAX_VALUE with the narrowest queryable length,
     * 255.
     */
    protected void setSqlAnywhereDefaults() {
        setDefault("cs.dbtype", "SqlAnywhere");

        setDefault("cc.primary", "PRIMARY KEY NOT NULL");

        setDefault("cc.unique", "UNIQUE NOT NULL");

        setDefault("cc.null", "NULL");

        setDefault("cc.datetime", "DATETIME");

        setDefault("cc.datepicture", "{ts \'$date\'}");

        setDefault("cc.char", "CHAR");

        setDefault("cc.varchar", "VARCHAR");

        setDefault("cc.bigtext", "LONG VARCHAR");

        setDefault("cc.stringpicture", "\'$string\'");

        setDefault("cc.blob", "IMAGE");

        setDefault("cc.smallint", "SMALLINT");

        setDefault("cc.integer", "INTEGER");

        setDefault("cc.bigint", "BIGINT");

        setDefault("cc.numeric", "NUMERIC");

        setDefault("cc.double", "FLOAT");

        // 32767 equals Short.MAX_VALUE, the largest 16-bit signed value.
        setDefault("cc.maxvarcharsize", "32767");

        setDefault("cc.queryablemaxvarcharlength", "255");

        // Unlike the other patterns, this one has no "to" or "as" between the names. Renaming t1
        // to t2 gives "alter table t1 rename t2".
        setDefault("cc.rename", "alter table %1 rename %2");

        setDefault("cc.forcelower", "false");

        setDefault("cc.ignoreTblCase", "no"); 
    }

    /**
     * Differs from every other setter in cc.primary and cc.unique, and writes an empty string for
     * cc.null as DB2 does.
     */
    protected void setHSQLDBDefaults() {
        setDefault("cs.dbtype", "HSQLDB");

        // This is the only setter that writes "PRIMARY KEY" without NOT NULL.
        setDefault("cc.primary", "PRIMARY KEY");
        
        setDefault("cc.unique", "");

        setDefault("cc.null", "");

        setDefault("cc.datetime", "TIMESTAMP");

        setDefault("cc.datepicture", "{ts \'$date\'}");

        setDefault("cc.char", "CHAR");

        setDefault("cc.varchar", "VARCHAR");

        setDefault("cc.bigtext", "LONGVARCHAR");

        setDefault("cc.stringpicture", "\'$string\'");

        setDefault("cc.blob", "LONGVARBINARY");

        setDefault("cc.smallint", "SMALLINT");

        setDefault("cc.integer", "INTEGER");

        setDefault("cc.bigint", "BIGINT");

        setDefault("cc.numeric", "NUMERIC");

        setDefault("cc.double", "FLOAT");

        // This value equals Integer.MAX_VALUE, so it is the largest limit that fits in an int.
        setDefault("cc.maxvarcharsize", "2147483647");

        setDefault("cc.queryablemaxvarcharlength", "255");

        // Renaming t1 to t2 gives "ALTER TABLE t1 RENAME TO t2".
        setDefault("cc.rename", "ALTER TABLE %1 RENAME TO %2");

        setDefault("cc.forcelower", "true");

        setDefault("cc.ignoreTblCase", "yes");  
    }
   
    /**
     * Writes the same values as setSybaseDefaults for the VARCHAR limits, 255 and 255, but uses
     * BIGINT, DOUBLE, BLOB and "yes" for cc.ignoreTblCase.
     */
    protected void setMySQLDefaults() {
       setDefault("cs.dbtype", "MySQL");

       setDefault("cc.primary", "PRIMARY KEY NOT NULL");

       setDefault("cc.unique", "UNIQUE NOT NULL");

       setDefault("cc.null", "NULL");

       setDefault("cc.datetime", "DATETIME");

       setDefault("cc.datepicture", "{ts \'$date\'}");

       setDefault("cc.char", "CHAR");

       setDefault("cc.varchar", "VARCHAR");

       setDefault("cc.bigtext", "TEXT");

       setDefault("cc.stringpicture", "\'$string\'");

       setDefault("cc.blob", "BLOB");

       setDefault("cc.smallint", "SMALLINT");

       setDefault("cc.integer", "INT");

       setDefault("cc.bigint", "BIGINT");

       setDefault("cc.numeric", "NUMERIC");

       setDefault("cc.double", "DOUBLE");

       setDefault("cc.maxvarcharsize", "255");

       setDefault("cc.queryablemaxvarcharlength", "255");

       // Renaming t1 to t2 gives "ALTER TABLE t1 RENAME AS t2".
       setDefault("cc.rename", "ALTER TABLE %1 RENAME AS %2");

       setDefault("cc.forcelower", "false");

       setDefault("cc.ignoreTblCase", "yes");        
    }
}
