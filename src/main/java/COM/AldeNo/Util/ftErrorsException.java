/*
 * Carries the outcome of a call as an exception: an integer code, a true/false result, a reason
 * code and an optional array of detail strings. The public int constructor, used for the shared
 * NOERROR instance, sets the result to true. Every protected constructor sets it to false, so the
 * result flag tells success from failure, not the sign of the code. Negative constants are failure
 * codes grouped by area, and small positive ones report success states. SetStatus and SetValOut
 * copy the four parts out under fixed keys, with the details numbered from one.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

public class ftErrorsException extends Exception
{
	
	/**
	 * Shared success instance built through the public constructor, so its code is 0 and its
	 * result true; callers can return it instead of building a new exception each time.
	 */
	public final static  ftErrorsException NOERROR = new ftErrorsException(0);
	private final int m_nErrorCode;
	/**
	 * True only for objects built by the public int constructor; it is written out as the
	 * "results" value.
	 */
	private final boolean m_bResult;
	/**
	 * The first two constructors set this to m_nNOERROR or m_nEXCEPTION; the others store whatever
	 * int the caller passes.
	 */
	private final int m_nErrorReason;
	/**
	 * Null when no details were given; details() reports that as a count of zero.
	 */
	private final String m_aErrorDetails[];
	protected static final int m_nNOERROR = 0;
	protected static final int m_nEXCEPTION = 1;
	/**
	 * Lies below every other code declared here; the lowest failure code listed is -3600.
	 */
	public static final int maxErrno = -10000;
	/**
	 * Code given to every object built from a message string.
	 */
	public static final int exceptionerr = -100;
	/**
	 * Codes -1 to -21 cover login, session and general failures. Later blocks use the -30s for
	 * pages, the -50s for string handling, -101 to -119 for tables and trees, the -200s for
	 * events, the -300s for files, the -400s for XML, the -500s for lists, the -600s for
	 * mirroring, the -800s for search and the -900s for class loading.
	 */
	public static final int unknownuser = -1;
	public static final int badpassword = -2;
	public static final int noprivs = -3;
	public static final int unknownerror = -4;
	public static final int nosession = -5;
	public static final int notsupported = -6;
	public static final int noprivsrt = -7;
	public static final int maxusers = -8;
	public static final int noElement = -10;
	public static final int noEvalFile = -11;
	public static final int evalError = -12;
	public static final int badnumber = -13;
	public static final int processExceptionerr = -14;
	public static final int noSqlFile = -15;
	public static final int emptylist = -16;
	public static final int outofmemory = -20;
	public static final int stackoverflow = -21;
	public static final int tableAreadyExists = -22;
	public static final int pagenotfound = -30;
	public static final int pagenotlive = -31;
	public static final int pagenoprivs = -32;
	public static final int stringindex = -50;
	public static final int stringendindex = -51;
	public static final int badoutputstr = -52;
	public static final int badwhatstr = -53;
	public static final int norows = -101;
	public static final int nocolvalue = -102;
	public static final int notable = -103;
	public static final int notabledef = -104;
	public static final int dberror = -105;
	public static final int badparams = -106;
	public static final int duplicate = -107;
	public static final int treeselecterror = -108;
	public static final int treepathnotvalid = -109;
	public static final int notree = -110;
	public static final int nonodes = -111;
	public static final int treebadparent = -112;
	public static final int invalidobjectinfo = -113;
	public static final int missingclasstype = -114;
	public static final int unknownobjclass = -115;
	public static final int unknownobjid = -116;
	public static final int unknownobstyle = -117;
	public static final int nonodetoget = -118;
	public static final int nodechilderror = -119;
	public static final int noregister = -200;
	public static final int eventexception = -201;
	public static final int emailexception = -202;
	public static final int manageeventerror = -203;
	public static final int managedbeventerror = -204;
	public static final int eventdbexception = -205;
	public static final int filenotfound = -300;
	public static final int filenotwritten = -301;
	public static final int filenotdeleted = -302;
	public static final int pathnotfound = -303;
	public static final int filenotread = -304;
	public static final int zipentrynotread = -305;
	public static final int zipunpackerror = -306;
	public static final int fileoverwriteerror = -307;
	public static final int zipexception = -308;
	public static final int zipvalidateerror = -309;
	public static final int filenotfolder = -310;
	public static final int foldernotdeleted = -311;
	/**
	 * Zero, the same number as NOERROR's code; mirrorok below is zero as well.
	 */
	public static final int xmlaok = 0;
	public static final int xmlnoinput = -401;
	public static final int xmlnofilterdefs = -402;
	public static final int xmlparsefailed = -403;
	public static final int xmlwritefailed = -404;
	public static final int xmlbadfile = -405;
	public static final int xmlbadparams = -406;
	public static final int xmldocfailed = -407;
	public static final int xmlsyntax = -408;
	/**
	 * Positive codes from here to pingDBAck report a success or a completed step, not a failure.
	 */
	public static final int success = 1;
	public static final int norowincrement = 2;
	public static final int initComplete = 3;
	public static final int tableCreated = 4;
	public static final int replaceRowsID = 5;
	public static final int validateComplete = 8;
	public static final int searchIndexExists = 9;
	public static final int treeCreated = 10;
	public static final int tempTableCreated = 11;
	public static final int mirrorGetConfig = 12;
	public static final int pingDBAck = 13;
	public static final int nosuchrow = -500;
	public static final int badcounter = -501;
	public static final int invalidList = -502;
	public static final int nonCSList = -503;
	public static final int listRenameError = -504;
	public static final int listCopyError = -505;
	public static final int exportError = -506;
	public static final int servletio = -507;
	public static final int realtimepublisherror = -508;
	public static final int mirrorok = 0;
	public static final int mirrornorunning = -601;
	public static final int mirrorinprogress = -602;
	public static final int mirrorvarnotfound = -603;
	public static final int mirrorfilenotfound = -604;
	public static final int mirrorbadcoltype = -605;
	public static final int mirrornorows = -606;
	public static final int mirroraborted = -607;
	public static final int mirrornoserver = -608;
	public static final int mirrornetabort = -609;
	public static final int nomirrormixedcols = -610;
	public static final int mirrornocommit = -611;
	public static final int mirrorbadconfiginfo = -612;
	public static final int mirrornotrycreate = -613;
	public static final int nottemptable = -614;
	public static final int nodeltemptable = -615;
	public static final int mirrornotrees = -616;
	public static final int mirrornotreetable = -617;
	public static final int mirrornotreenodes = -616;
	public static final int mirrorbadresponse = -618;
	public static final int nogenTempTableName = -619;
	public static final int callLogixException = -700;
	public static final int callLogixError = -701;
	public static final int badSearchType = -800;
	public static final int cantLoadSearchEngine = -801;
	public static final int unsupportedSearchFunction = -802;
	public static final int searchIndexCreateFailed = -803;
	public static final int searchDeleteIndexFailed = -804;
	public static final int searchAddIndexFailed = -804;
	public static final int searchRemoveIndexFailed = -804;
	public static final int searchnodefindexfound = -805;
	public static final int unknownsearchengine = -806;
	public static final int searchFailed = -809;
	public static final int badCharSet = -810;
	public static final int badNativeMethodCall = -811;
	public static final int searchNoIndex = -812;
	public static final int badDate = -813;
	public static final int noFieldArgument = -814;
	public static final int duplicateFieldValues = -815;
	public static final int noCrePopFile = -816;
	public static final int noCreDatFile = -817;
	public static final int badParser = -818;
	public static final int unknownFieldType = -819;
	public static final int unknownField = -820;
	public static final int noModInsertDate = -821;
	public static final int indexAlreadyExists = -822;
	public static final int nativeMethodMismatch = -823;
	public static final int searchNotUpToDateDueToIndexing= -824;
	public static final int noDREConnection				= -850;
	public static final int classNotFound = -900;
	public static final int noAccess = -901;
	public static final int noInstance = -902;
	public static final int executeError = -903;
	public static final int classCast = -904;
	public static final int revisiontrackingerr = -1000;
	public static final int usererr = -2000;
	public static final int badCertificate = -3000;
	public static final int requestcacheerr = -3000;
	public static final int blobservererr = -3100;
	public static final int evalservererr = -3200;
	public static final int errInvalidJSPRoot = -3300;
	public static final int errInvalidJSPPath = -3301;
	public static final int errInvalidObjectInHash = -3302;
	public static final int errNoCreFile = -3303;
	public static final int errNoDispatcher = -3304;
	public static final int errErrCallingInclude = -3305;
	public static final int errExcCallingInclude = -3306;
	public static final int errBadParams = -3307;
	public static final int errNoJSPSupport = -3308;
	public static final int errDBExecutingPS = -3400;
	public static final int errDBExecuting = -3401;
	public static final int errDBFetchConn = -3402;
	public static final int errDBLookup = -3403;
	public static final int errDBInstant = -3404;
	public static final int errDBIAccess = -3405;
	public static final int errDBNoClass = -3406;
	public static final int errDBInit = -3407;
	public static final int errNoConnServer = -3500;
	public static final int errLicense = -3600;

	/**
	 * Accepts any code, including a negative one, yet always sets the result to true, the reason
	 * to m_nNOERROR and the details to none.
	 */
	public ftErrorsException(int error)
	{
		m_nErrorCode = error;
		m_bResult = true;
		m_nErrorReason = m_nNOERROR;
		m_aErrorDetails = null;
	}

	/**
	 * Wraps a message as a generic failure: code exceptionerr (-100), reason m_nEXCEPTION, result
	 * false. The message is held only by Exception; neither SetStatus nor SetValOut writes it.
	 */
	protected ftErrorsException(String s)
	{
		super(s);
		m_nErrorCode = exceptionerr;
		m_bResult = false;
		m_nErrorReason = m_nEXCEPTION;
		m_aErrorDetails = null;
	}

	protected ftErrorsException(int nErrorCode, int nReason)
	{
		m_bResult = false;
		m_nErrorCode = nErrorCode;
		m_nErrorReason = nReason;
		m_aErrorDetails = null;
	}

	/**
	 * Puts the single detail in a one-element array, so details() returns 1 and the text is
	 * written as errdetail1.
	 */
	protected ftErrorsException(int nErrorCode, int nReason, String detail)
	{
		m_bResult = false;
		m_nErrorCode = nErrorCode;
		m_nErrorReason = nReason;
		m_aErrorDetails = new String[1];
		m_aErrorDetails[0] = detail;
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later changes to it show through detail()
	 * and both Set methods; a null array means zero details.
	 */
	protected ftErrorsException(int nErrorCode, int nReason, String[] aDetails)
	{
		m_bResult = false;
		m_nErrorCode = nErrorCode;
		m_nErrorReason = nReason;
		m_aErrorDetails = aDetails;
	}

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
		return m_aErrorDetails != null ? m_aErrorDetails.length : 0;
	}

	/**
	 * The index is zero-based and runs from 0 to details() - 1. With no details the array is null
	 * and any index throws NullPointerException, so check details() first.
	 */
	public final String detail(int index)
	{
		return m_aErrorDetails[index];
	}

	/**
	 * Writes the outcome into both statusCode and valOut. "results" gets "true" or "false",
	 * "errno" gets the code, and "errdetail" gets the reason code as text. For example, code -107,
	 * reason 1 and details {"x"} give errno "-107", errdetail "1" and errdetail1 "x".
	 */
	public void SetStatus(ftStatusCode statusCode, FTValList valOut)
	{
		statusCode.setResult(m_bResult);
		valOut.setValString("results", m_bResult ? "true" : "false");
		statusCode.setError(m_nErrorCode);
		valOut.setValString("errno", Integer.toString(m_nErrorCode));
		statusCode.setReason(Integer.toString(m_nErrorReason));
		valOut.setValString("errdetail", Integer.toString(m_nErrorReason));
		if (m_aErrorDetails != null)
		{
			// Counts from 1 so the keys start at errdetail1, while the array is read at i - 1.
			for (int i = 1; i <= m_aErrorDetails.length; i++)
			{
				String detailnum = "errdetail" + Integer.toString(i);
				// Each detail passes through ftUtil.safeString, and the result is written under
				// the same numbered key to both targets.
				String detail = ftUtil.safeString(m_aErrorDetails[i - 1]);
				statusCode.addParam(detailnum, detail);
				valOut.setValString(detailnum, detail);
			}

		}
	}

	/**
	 * Uses the same keys as SetStatus but writes only to valOut, plus a "Reason" key that repeats
	 * the reason code also stored under "errdetail".
	 */
	public void SetValOut(FTValList valOut)
	{
		valOut.setValString("results", m_bResult ? "true" : "false");
		valOut.setValString("errno", Integer.toString(m_nErrorCode));
		valOut.setValString("Reason", Integer.toString(m_nErrorReason));
		valOut.setValString("errdetail", Integer.toString(m_nErrorReason));
		if (m_aErrorDetails != null)
		{
			for (int i = 1; i <= m_aErrorDetails.length; i++)
				valOut.setValString("errdetail" + Integer.toString(i), ftUtil.safeString(m_aErrorDetails[i - 1]));

		}
	}
}
