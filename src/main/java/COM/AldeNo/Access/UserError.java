package COM.AldeNo.Access;

import COM.AldeNo.Util.ftErrorsException;

/**
 * Represents a usermanager exception.
 */
public class UserError extends ftErrorsException
{

	// base for errors specific to the user interface
	private static final int m_nUSERMANAGER = 10;
	// main interface processing error
	private static final int m_nUNSUPPORTEDACTION = 11;
	private static final int m_nUNKNOWNCOMMAND = 12;

	// base for initialization file errors
	private static final int m_nINIFILE_NOTSUPPLIED = 20;
	private static final int m_nINIFILE_NOTFOUND = 21;
	private static final int m_nINIFILE_READ = 22;
	private static final int m_nINIFILE_BADPROPERTY = 23;

	// base for user interface processing errors
	private static final int m_nLOGIN_FAILED = 100;
	private static final int m_nICS_MISSING = 101;
	private static final int m_nWRONG_METHOD = 102;

	/**
	 * Generic error.
	 */
	public static final UserError USEREXCEPTION()
	{
		return new UserError(1);
	}

	/**
	 * Generic user manager error.
	 */
	public static final UserError USERMANAGER()
	{
		return new UserError(m_nUSERMANAGER);
	}

	/**
	 * Unsupported main interface action.
	 */
	public static final UserError UNSUPPORTEDACTION(String cmd)
	{
		return new UserError(m_nUNSUPPORTEDACTION, cmd);
	}

	/**
	 * Unknown main interface authentication command (action argument).
	 */
	public static final UserError UNKNOWNCOMMAND(String cmd)
	{
		return new UserError(m_nUNKNOWNCOMMAND, cmd);
	}

	/**
	 * No pathname of ini file given.
	 */
	public static final UserError INIFILE_NOTSUPPLIED()
	{
		return new UserError(m_nINIFILE_NOTSUPPLIED);
	}

	/**
	 * File not found - the file was pointed to, but it could not be opened.
	 */
	public static final UserError INIFILE_NOTFOUND(String inifile)
	{
		return new UserError(m_nINIFILE_NOTFOUND, inifile);
	}

	/**
	 * Error reading file - the file was accessible, but it could not be read.
	 */
	public static final UserError INIFILE_READ(String inifile)
	{
		return new UserError(m_nINIFILE_READ, inifile);
	}

	/**
	 * Invalid value for property in file of the form
	 *   property=value
	 */
	public static final UserError INIFILE_BADPROPERTY(String property, String value)
	{
		return new UserError(m_nINIFILE_BADPROPERTY, new String[] { property, value });
	}

	/**
	 * Login authentication failure.
	 */
	public static final UserError LOGIN_FAILED()
	{
		return new UserError(m_nLOGIN_FAILED);
	}

	/**
	 * ICS was not supplied.
	 */
	public static final UserError ICS_MISSING()
	{
		return new UserError(m_nICS_MISSING);
	}

	/**
	 * Wrong main interface method.
	 */
	public static final UserError WRONG_METHOD(String method)
	{
		return new UserError(m_nWRONG_METHOD, method);
	}



	protected UserError(String sUserException)
	{
		super(sUserException);
	}

	protected UserError(int nResultCode)
	{
		super(usererr, nResultCode);
	}

	protected UserError(int nResultCode, String oParam)
	{
		super(usererr, nResultCode, oParam);
	}

	protected UserError(int nResultCode, String[] aParams)
	{
		super(usererr, nResultCode, aParams);
	}

}
