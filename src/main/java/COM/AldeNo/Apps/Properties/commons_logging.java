/*
 * Supplies the descriptions of logging-related properties through initTheVector, which makes a
 * fixed series of addit calls. Each call passes four strings: the property name, its help text, a
 * value string, and the name of the group it belongs to. The entries fall into four groups: one
 * Factory entry naming the logger class, six TraditionalLog file settings, one AsyncLog setting,
 * and twenty-two Loggers entries. Nothing is computed at run time except the class names taken
 * from class literals inside the help text and value.
 */
package COM.AldeNo.Apps.Properties;

/**
 * Adds no state of its own beyond the group-name constants; addit is not declared here, so it
 * comes from Descriptions or a class above it.
 */
public class commons_logging extends Descriptions {
	
	// the following strings are used as property group names 
	
	private static final String GROUP_FACTORY = "Factory";
	/**
	 * Entries that pass the same group string share a group; these three are private, so only this
	 * class can name them.
	 */
	private static final String GROUP_TRADITIONALLOG = "TraditionalLog";
	private static final String GROUP_ASYNCLOG = "AsyncLog";
	/**
	 * Public, unlike the other group names, so other classes can refer to the Loggers group
	 * without repeating the literal.
	 */
	public static final String GROUP_LOGGERS = "Loggers";
	
	/**
	 * Registers thirty entries in source order; adding a property means adding one more addit call
	 * with a name, help text, value and one of the four group constants.
	 */
	protected void initTheVector(){

		// The class names in the text and in the value come from .class.getName(), so they follow
		// the real fully qualified names and need those classes on the classpath when this
		// compiles.
		addit(	"org.apache.commons.logging.Log",
				"This property specifies the class name implementing the org.apache.commons.logging.Log interface that the default " +
				"commons-logging log factory will use as the logger.\n\n" +
				"The default value is \n\n"+
				"\t" + org.apache.commons.logging.impl.Log4JLogger.class.getName() + "\n\n" +
				"which is a Content Server enhanced logger that " +
				"supports additional features not necessarily supported " +
				"by other loggers, including browser-based retrieval " +
				"of the log file, rolling logs, and timestamps.\n\n" + 
				"This logger supports properties of " + com.fatwire.cs.core.logging.TraditionalLog.class.getName() + " except " +
				"logging.per-client-log" + "\n\n" +
				"Note, " + com.fatwire.cs.core.logging.AsyncLog.class.getName() + " has been deprecated." + "\n\n" + 
				"Consult the commons-logging documentation before modifying this value.",
				com.fatwire.cs.core.logging.TraditionalLog.class.getName(),GROUP_FACTORY);

		// Passes an empty value; the help text tells the user a path must be supplied for each VM.
		addit(	"logging.file",
				"This property specifies the full path to the log file.  " +
				"It is required and should be set to a different value for each VM to " +
				"avoid conflicts.\n\n" +
				"This value must be specified or logging will fail.","",GROUP_TRADITIONALLOG);
				
		// 10485760 is 10 × 1024 × 1024, the 10MB the text gives as the default; the text also
		// allows -1 for no limit.
		addit(	"logging.maxlogsize",
				"This property specifies the maximum size of the log file in bytes.  " +
				"Once the log file grows to the size specified, it will either be rolled " +
				"or deleted.  Set it to -1 to allow the log to grow indefinitely.  " +
				"Default value is 10MB.","10485760",GROUP_TRADITIONALLOG);
				
		// Value 0 matches the text's default, which it describes as turning rolling off; a
		// positive number sets how many logs are kept.
		addit(	"logging.roll",
				"This property specifies how many logs will be kept when rolling the log file.  " +
				"Previous versions will be renamed and once all available versions are used, " +
				"the oldest log will be deleted.  Set to 0 to disable rolling of the log file. " + 
				" Set it to a positive integer to specify the number of logs to keep.  " +
				"Default value is 0.","0",GROUP_TRADITIONALLOG);
				
		// Value false; the Factory entry's text lists this as the one TraditionalLog property its
		// logger does not support.
		addit(	"logging.per-client-log",
				"This property specifies whether or not a log file will be kept for each distinct IP address " +
				"requesting data from Content Server.  This property allows the use of CatalogManager " +
				"to retrieve the log file from a web browser.  " +
				"Allowable values are true and false.","false",GROUP_TRADITIONALLOG);
				
		addit(	"logging.timestamp",
				"This property specifies whether or not the timestamp will be written to the " +
				"log file for each logging entry.  Possible values are true and false.  " +
				"Default value is true.","true",GROUP_TRADITIONALLOG);
				
		// Empty value, which the text pairs with falling back to the default SimpleDateFormat
		// pattern.
		addit(	"logging.format",
				"This property specifies the java.text.SimpleDateFormat that will be used in timestamps " +
				"that are written to the log file.  " +
				"Consult the API documentation for java.text.SimpleDateFormat for syntax information.  " +
				"If not specified, the default SimpleDateFormat will be used.","",GROUP_TRADITIONALLOG);
				
		// The only entry in the AsyncLog group, and its text marks AsyncLog as deprecated.
		addit(	"logging.interval",
				"AsyncLog and its properties are deprecated." +
				"\n\n" +
				"This property specifies the time interval (in milliseconds) between successive write to " + 
				"the log file." +
				"\n\n" +
				"Default value is 5000 ms.","",GROUP_ASYNCLOG);

		// First of the per-logger severity entries; each of these passes INFO and its text lists
		// the same six levels from TRACE to FATAL.
		addit(	"com.fatwire.logging.cs",
				"This property specifies the log severity for the generic Content Server logger.  " +
				"Messages written to this logger relate to the core Content Server functionality, " +
				"or they have not been assigned a more appropriate logger.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.session",
				"This property specifies the log severity for the Content Server session logger.  " +
				"Messages written to this logger relate to session creation, modification, and access.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);
		
		addit(	"com.fatwire.logging.cs.time",
				"This property specifies the log severity for CS time and performance debug information.  " +
				"Messages written to this logger include information that can be used to tune " +
				"the performance of pages and of CS in general.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.cache.resultset",
				"This property specifies the log severity for result set cache debug messages.  " +
				"Messages written to this logger relate to the addition, retrieval, and modification " +
				"of data in CS result set caches.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.cache.page",
				"This property specifies the log severity for page cache debug messages.  " +
				"Messages written to this logger relate to the addition, retrieval, and modification " +
				"of data in CS page caches.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);
		
		addit(	"com.fatwire.logging.cs.blobserver",
				"This property specifies the log severity for BlobServer debug messages.  " +
				"Messages written to this logger relate to the addition, retrieval, and modification " +
				"of data in CS page caches.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);
		
		// Besides the severity, this text warns that turning on debugging switches to a validating
		// XML parser, which can change rendered pages.
		addit(	"com.fatwire.logging.cs.xml",
				"This property specifies the log severity for CS XML element debug information.  " + 
				"Messages written to this logger relate to the parsing and evaluation of XML elements." + 
                "It should be noted that enabling this debug flag will cause CS to use a validating XML parser instead " +
				"of the default non-validating parser.  This can have effects on rendered pages.  " +
				"Consult the documentation for details.\n\n" + 
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		// The text points to this logger for tracing queries and statement execution.
		addit(	"com.fatwire.logging.cs.db",
				"This property specifies the log severity for database access messages.  " +
				"Messages written to this logger relate to database access, queries and statement execution.  " + 
                "It can be very helpful to use this logger to debug database queries that are not behaving as expected.\n\n" + 
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.jsp",
				"This property specifies the log severity for CS jsp element debug information.  " +
				"Messages written to this logger relate to the invocation of JSP elements by CS.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.sync",
				"This property specifies the log severity for CS cluster synchronization messages.  " +
				"Messages written to this logger relate to cluster sync behaviour of CS.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.event",
				"This property specifies the log severity for CS event engine messages.  " +
				"Messages written to this logger relate to the invocation of events by CS.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.export",
				"This property specifies the log severity for CS page export engine messages.  " +
				"Messages written to this logger relate to the invocation of events by CS.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.install",
				"This property specifies the log severity for the CS installer's messages.  " +
				"Messages are only written to this log during installation. \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.auth",
				"This property specifies the log severity for user authentication and user authorization messages." +
				"  Messages written to this logger relate to user login, user ACLs and user roles.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.request",
				"This property specifies the log severity for request processing messages.  \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.filelock",
				"This property specifies the log severity for file locking messages.  \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.errno",
				"This property logs the information about the error number.  \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		// Sits in the Loggers group but is not a severity level: its value is "1" and its text
		// ties it to particular application servers.
		addit(	"priority",
				"This property should be set to 1 for Weblogic and Websphere else" +
				"log file under installation will be missing.",
				"1",GROUP_LOGGERS);
				
		// Like the other loggers, it defaults to INFO; its messages cover installation system
		// information.
		addit(	"com.fatwire.logging.cs.sysinfo",
				"This property specifies the log severity to capture the system information of Content Server installation.  \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);
				
						
		addit(	"com.fatwire.logging.cs.file",
				"This property specifies the log severity for cs file access messages.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);

		addit(	"com.fatwire.logging.cs.framework",
				"This property specifies the log severity for CS framework package information.\n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);
				
		// Last entry; its help text is the same as the framework entry above, differing only in
		// the property name.
		addit(	"com.fatwire.logging.cs.sseed",
				"This property specifies the log severity for CS framework package information. \n\n" +
				"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\n" +
				"The default value is INFO.","INFO",GROUP_LOGGERS);	


	}
}
