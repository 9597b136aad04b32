/*
 * Carries an integer status code from the constant table below, together with a success flag, a
 * reason number and optional detail strings, and writes them into a caller's FTValList, and
 * optionally an ftStatusCode, as named string values. Negative constants mark failures, grouped by
 * area in blocks of tens or hundreds, while 0 and small positive values mark success or completed
 * steps. Every field is set once by a constructor; only errorMsg is non-final, and only the String
 * constructor sets it. The class extends nothing, so the Throwable-style methods at the end are
 * ordinary methods that return null or do nothing.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ftErrors
{

// this object gets returned as a zero value or
// call was successful.
	public static final ftErrors    NOERROR   = new ftErrors(0);

	/**
	 * -10000 is below every code declared in this class, the lowest of which is -3706.
	 */
	public static final int maxErrno = -10000;

	/**
	 * This is the code the String constructor always stores, just above the DB block that starts
	 * at -101.
	 */
	public static final int exceptionerr = -100;

	// Login return values
	public static final int unknownuser  = -1;
	/**
	 * Login results run from -1 to -8 with no gaps; -9 is not used by any constant here.
	 */
	public static final int badpassword  = -2;
	public static final int noprivs      = -3;
	public static final int unknownerror = -4;
	public static final int nosession    = -5;
	public static final int notsupported = -6;
	public static final int noprivsrt    = -7;
	public static final int maxusers     = -8;

	// Element and evaluation errors
	public static final int noElement      = -10;	// asset has no element
	/**
	 * Element and evaluation codes fill -10 through -16.
	 */
	public static final int noEvalFile     = -11;
	public static final int evalError      = -12;
	public static final int badnumber     = -13;
	public static final int processExceptionerr = -14;
	public static final int noSqlFile = -15;
	public static final int emptylist = -16;

	// Memory/Resources errors
	public static final int outofmemory  = -20;
	/**
	 * Resource codes use -20 to -22.
	 */
	public static final int stackoverflow = -21;
	public static final int tableAreadyExists = -22;	

	// Page errors
	public static final int pagenotfound = -30;
	/**
	 * Page codes use -30 to -32.
	 */
	public static final int pagenotlive  = -31;
	public static final int pagenoprivs  = -32;

	// String errors
	public static final int stringindex     = -50;
	/**
	 * String codes use -50 to -53.
	 */
	public static final int stringendindex  = -51;
	public static final int badoutputstr    = -52;
	public static final int badwhatstr      = -53;

	// DB Errors
	public static final int norows         = -101;
	/**
	 * DB codes run from -101 to -119 without gaps.
	 */
	public static final int nocolvalue     = -102;
	public static final int notable        = -103;
	public static final int notabledef     = -104;
	public static final int dberror        = -105;
	public static final int badparams      = -106;
	public static final int duplicate      = -107;
	public static final int treeselecterror= -108;
	public static final int treepathnotvalid = -109;
	public static final int notree          = -110;
	public static final int nonodes         = -111;
	public static final int treebadparent   = -112;
	public static final int invalidobjectinfo = -113;
	public static final int missingclasstype = -114;
	public static final int unknownobjclass = -115;
	public static final int unknownobjid    = -116;
	public static final int unknownobstyle  = -117;
	public static final int nonodetoget     = -118;
	public static final int nodechilderror  = -119;

	// Event Mgr Errors 
	public static final int noregister          = -200;
	/**
	 * Event manager codes use -200 to -205.
	 */
	public static final int eventexception      = -201;
	public static final int emailexception      = -202;
	public static final int manageeventerror    = -203;
	public static final int managedbeventerror  = -204;
	public static final int eventdbexception = -205;


	// file errors
	public static final int filenotfound     = -300;
	/**
	 * File codes run from -300 to -311.
	 */
	public static final int filenotwritten   = -301;
	public static final int filenotdeleted   = -302;
	public static final int pathnotfound     = -303;
	public static final int filenotread      = -304;
	public static final int zipentrynotread  = -305;
	public static final int zipunpackerror   = -306;
	public static final int fileoverwriteerror = -307;
	public static final int zipexception		= -308;
	public static final int zipvalidateerror = -309;
	public static final int filenotfolder	= -310;		// zip entry is not a directory
	public static final int foldernotdeleted = -311; // lookup directory failed to delete

	// startms Errors
	public final static int xmlaok           = 0;

	/* Two errors that occur even when you're just
	       trying to delete all filters */
	public final static int xmlnoinput       = -401;
	/**
	 * XML codes run from -401 to -408, with xmlaok as the 0 success value.
	 */
	public final static int xmlnofilterdefs  = -402;

	/* More "programmer error" errors */
	public final static int xmlparsefailed   = -403;
	public final static int xmlwritefailed   = -404;
	public final static int xmlbadfile       = -405;
	public final static int xmlbadparams     = -406;
	public final static int xmldocfailed     = -407;

	/* And the new error for xml syntax problems */
	public final static int xmlsyntax        = -408;

	/**
	 * Positive codes report success or a completed step rather than a failure: 1 to 5 here and 8
	 * to 13 below, with 6 and 7 unused in this class.
	 */
	public final static int success          = 1;
	public final static int norowincrement   = 2;
	public final static int initComplete     = 3;
	public final static int tableCreated     = 4;
	public final static int replaceRowsID    = 5;

	// real time publishing
	public final static int validateComplete = 8;
	public final static int searchIndexExists = 9;
	public final static int treeCreated = 10;
	public final static int tempTableCreated = 11;
	public final static int mirrorGetConfig = 12;
	public final static int pingDBAck = 13;
	

	
	// counter errors
	public static final int nosuchrow     = -500;
	/**
	 * Counter and list codes continue from -500 to -508, ending with realtimepublisherror.
	 */
	public static final int badcounter    = -501;
	public static final int invalidList= -502;
	public static final int nonCSList= -503;
	public static final int listRenameError = -504;
	public static final int listCopyError = -505;
	public static final int exportError = -506;
	public static final int servletio = -507;

	public static final  int realtimepublisherror= -508;
	

	
	// new Mirror Errors
	public final static int mirrorok = 0;
	/**
	 * Mirror codes run from -601 to -619, with mirrorok as 0, the same value as xmlaok and
	 * NOERROR's code.
	 */
	public final static int mirrornorunning       = -601;
	public final static int mirrorinprogress      = -602;
	public final static int mirrorvarnotfound     = -603;
	public final static int mirrorfilenotfound    = -604;
	public final static int mirrorbadcoltype      = -605;
	public final static int mirrornorows          = -606; // no rows to transfer ?
	public final static int mirroraborted         = -607; // mirror was aborted by something 
	public final static int mirrornoserver        = -608; // NT no server 
	public final static int mirrornetabort        = -609; // NT req aborted
	public final static int nomirrormixedcols     = -610; // no column type
	public final static int mirrornocommit        = -611; // transaction commit failed
	public final static int mirrorbadconfiginfo   = -612; // bad internal marshalling
	public final static int mirrornotrycreate     = -613; // couldn't create the temporary mirror table
	public final static int nottemptable          = -614; // not a temporary mirror table 
	public final static int nodeltemptable        = -615; // have space problems when deleting temp table
	public final static int mirrornotrees         = -616;
	public final static int mirrornotreetable     = -617;
	/**
	 * This equals mirrornotrees (-616), so the two compare equal and cannot both be case labels in
	 * one switch.
	 */
	public final static int mirrornotreenodes     = -616;
	public final static int mirrorbadresponse			= -618; // invalid response from the mirroring host
	public final static int nogenTempTableName		= -619; // error generating mirror temp name

   /**
    * Codes in the -700 block.
    */
   public final static int callLogixException    = -700;
   public final static int callLogixError        = -701;
   
	// search errors
	public final static int badSearchType         = -800;   // unknown/unsupported search type
	public final static int cantLoadSearchEngine  = -801;   // problem with loading search engine
	public final static int unsupportedSearchFunction = -802; // search engine doesn't support this
	public final static int searchIndexCreateFailed = -803;    // problem creating index
	public final static int searchDeleteIndexFailed = -804;      // problem on web server to delete index
	/**
	 * searchDeleteIndexFailed, searchAddIndexFailed and searchRemoveIndexFailed all equal -804, so
	 * the number alone does not say which index operation it came from.
	 */
	public final static int searchAddIndexFailed = -804;     // problem on web server to add to index
	public final static int searchRemoveIndexFailed = -804;  // problem on web server to remove from index
	public final static int searchnodefindexfound   = -805;
	public final static int unknownsearchengine   = -806;
	/**
	 * -807 and -808 are not used here; the search block continues from -809 to -824.
	 */
	public final static int searchFailed          = -809;
	public final static int badCharSet            = -810;
	public final static int badNativeMethodCall   = -811;   // missing or bad native method call
	public final static int searchNoIndex         = -812;   // index file is missing
	public final static int badDate               = -813;   // error parsing date
	public final static int noFieldArgument       = -814;   // no field argument - invalid attributes
	public final static int duplicateFieldValues  = -815;   // duplicate field values
	public final static int noCrePopFile          = -816;
	public final static int noCreDatFile          = -817;
	public final static int badParser             = -818;
	public final static int unknownFieldType      = -819;
	public final static int unknownField          = -820;
	public final static int noModInsertDate       = -821;
	public final static int indexAlreadyExists	  = -822;
	public final static int nativeMethodMismatch  = -823;
	public final static int searchNotUpToDateDueToIndexing  = -824;


  //indexing server
  
  public final static int noDREConnection = -850;
  
	// class method errors
	public static final int classNotFound      = -900;
	/**
	 * Class method codes run from -900 to -904.
	 */
	public static final int noAccess           = -901;
	public static final int noInstance         = -902;
	public static final int executeError       = -903;
	public static final int classCast          = -904;

	// Revision state track errors
	public static final int revisiontrackingerr= -1000;

	// User Exceptions
	public static final int usererr            = -2000;
	public static final int badCertificate     = -3000;
	/**
	 * requestcacheerr and badCertificate share -3000; the blob and eval server codes follow at
	 * -3100 and -3200.
	 */
	public static final int requestcacheerr     = -3000;
	public static final int blobservererr       = -3100;
	public static final int evalservererr       = -3200;

	// JSP Errors
	public static final int errInvalidJSPRoot         = -3300;
	/**
	 * JSP codes run from -3300 to -3308.
	 */
	public static final int errInvalidJSPPath         = -3301;
	public static final int errInvalidObjectInHash    = -3302;
	public static final int errNoCreFile              = -3303;
	public static final int errNoDispatcher           = -3304;
	public static final int errErrCallingInclude      = -3305;
	public static final int errExcCallingInclude      = -3306;
	public static final int errBadParams              = -3307;
	public static final int errNoJSPSupport           = -3308;

	// Butler server errors
	public static final int errDBExecutingPS                  = -3400;
	/**
	 * Butler server DB codes run from -3400 to -3407.
	 */
	public static final int errDBExecuting                    = -3401;
	public static final int errDBFetchConn                    = -3402;
	public static final int errDBLookup                       = -3403;
	public static final int errDBInstant                      = -3404;
	public static final int errDBIAccess                      = -3405;
	public static final int errDBNoClass                      = -3406;
	public static final int errDBInit                         = -3407;

	public static final int errNoConnServer = -3500;

	public static final int errLicense		= -3600;

	// Dispatch Server
	public static final int errDevicePropertyNameNotSupported = -3700;
	/**
	 * Dispatch codes use -3700 to -3702, and the mobile publishing codes carry on from -3703 to
	 * -3706.
	 */
	public static final int errDeviceCouldNotBeIdentified = -3701;
	public static final int errDeviceObjectNotLoaded = -3702;
	//Mobile Publishing
	public static final int unparseableField = -3703;
	public static final int sitePlanDependencyErr =-3704;
	public static final int noCriteriaDefinedInDeviceGroup = -3705;
	public static final int missingSiteInfo =-3706;
	
	
	
	//
	// -- data members --
	//
	// Following intentially lack the "public" declaration.
	// Rather, accessor functions are provided so as to make life easy.
	private String errorMsg;
	/**
	 * Holds one of the constants above, or any other int a caller passes in.
	 */
	private final int			m_nErrorCode;
	/**
	 * This flag is true only for objects built by the single-int constructor; every other
	 * constructor sets it false.
	 */
	private final boolean		m_bResult;
	private final int			m_nErrorReason;
	private final String[]	m_aErrorDetails; // 0..n String objects or null
	//
	// -- constructors --
	//
	//
	// For pre-computed/static results
	//
	protected static final int m_nNOERROR	 = 0;
	protected static final int m_nEXCEPTION	 = 1;

	/**
	 * Reports success for any code it is given, including a negative one; NOERROR is built here
	 * with 0. errorMsg stays null, so getMessage returns null.
	 */
	public ftErrors(int error)
	{
		// Standard return value
		m_nErrorCode=error;
		m_bResult=true;
		m_nErrorReason = m_nNOERROR;
		m_aErrorDetails = null;
	}
	// Constructor for wrapping exceptions
	protected ftErrors(String s) {
		// The message is kept for getMessage and getLocalizedMessage; the code is fixed at
		// exceptionerr (-100).
		errorMsg = s;
		m_nErrorCode	= exceptionerr;
		m_bResult		= false;
		m_nErrorReason	= m_nEXCEPTION;
		m_aErrorDetails = null;
	}
	// Generic Standard/unsuccessful constructor with details
	protected ftErrors(int nErrorCode, int nReason)
	{
		// Failure without details: details() returns 0, and detail(i) throws NullPointerException
		// because the array is null.
		m_bResult		= false;
		m_nErrorCode	= nErrorCode;
		m_nErrorReason	= nReason;
		m_aErrorDetails = null;
	}
	protected ftErrors(int nErrorCode, int nReason, String detail)
	{
		m_bResult		= false;
		m_nErrorCode	= nErrorCode;
		m_nErrorReason	= nReason;
		// The single detail is wrapped in a one-element array so it is written out as errdetail1.
		m_aErrorDetails = new String[1];
		m_aErrorDetails[0] = detail;
	}

	public ftErrors(int nErrorCode, int nReason, String[] aDetails)
	{
		m_bResult		= false;
		m_nErrorCode	= nErrorCode;
		m_nErrorReason	= nReason;
		// Stores the caller's array itself rather than a copy, so later changes to it show up in
		// detail() and in the errdetailN values. A null array means no details.
		m_aErrorDetails = aDetails;
	}
	//
	// -- public actions/methods --
	//
	public final int getError()
	{
		return m_nErrorCode;
	}
	public final int getReason()
	{
		return m_nErrorReason;
	}
	public final int details()
	{
		// Counts the details, giving 0 when there are none.
		return (m_aErrorDetails != null) ? m_aErrorDetails.length : 0;
	}
	public final String detail(int index)
	{
		// The index is zero-based, while the names written out are one-based: detail(0) appears as
		// errdetail1. An out-of-range index throws ArrayIndexOutOfBoundsException.
		return m_aErrorDetails[index];
	}
	public void SetStatus(ftStatusCode statusCode, FTValList valOut)
	{
		// Each value goes to both targets. The flag goes to statusCode as a boolean and to valOut
		// as "true" or "false"; the code goes out as errno; the reason goes out as text, as
		// statusCode's reason and as valOut's errdetail.
		statusCode.setResult(m_bResult);
		valOut.setValString("results", m_bResult ? "true" : "false");
		statusCode.setError(m_nErrorCode);
		valOut.setValString("errno", Integer.toString(m_nErrorCode));
		statusCode.setReason(Integer.toString(m_nErrorReason));
		valOut.setValString("errdetail", Integer.toString(m_nErrorReason));
		if (m_aErrorDetails != null) {
			// The loop is one-based so names start at errdetail1, and each detail passes through
			// ftUtil.safeString first. For details {"a","b"} it adds errdetail1=a and errdetail2=b
			// beside errdetail, which already holds the reason.
			for (int i=1; i<=m_aErrorDetails.length; i++) {
				final String detailnum = "errdetail" + Integer.toString(i);
				final String detail = ftUtil.safeString(m_aErrorDetails[i-1]);
				statusCode.addParam(detailnum, detail);
				valOut.setValString(detailnum, detail);
			}
		}
	}
	public void SetValOut(FTValList valOut)
	{
		// Writes the same values as SetStatus but has no ftStatusCode, and it writes the reason
		// twice, under Reason and under errdetail.
		valOut.setValString("results", m_bResult ? "true" : "false");
		valOut.setValString("errno", Integer.toString(m_nErrorCode));
		valOut.setValString("Reason", Integer.toString(m_nErrorReason));
		valOut.setValString("errdetail", Integer.toString(m_nErrorReason));
		if (m_aErrorDetails != null) {
			for (int i=1; i<=m_aErrorDetails.length; i++) {
				valOut.setValString("errdetail" + Integer.toString(i), ftUtil.safeString(m_aErrorDetails[i-1]));
			}
		}
	}
	
	/**
	 * These override nothing, since the class does not extend Throwable; they only share
	 * Throwable's method names.
	 */
	public Throwable fillInStackTrace() {
		return null;
	}
	public Throwable getCause() {
		return null;
	}
	public String getLocalizedMessage() {
		return errorMsg;
	}
	/**
	 * Non-null only for objects built by the String constructor.
	 */
	public String getMessage() {
		return errorMsg;
	}
	/**
	 * Prints nothing; all three printStackTrace overloads have empty bodies.
	 */
	public void printStackTrace() {
		
	}
	public void printStackTrace(PrintStream s) {
		
	}
	public void printStackTrace(PrintWriter s) {
		
	}
}
