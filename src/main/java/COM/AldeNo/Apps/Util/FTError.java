/*
 * A mutable error record holding a flag, an integer result code and accumulated message text, with
 * a getter and a setter for each. The no-argument constructor and Reset both leave the flag true,
 * the code 0 and the message empty. The E_ constants give codes for success, partial success,
 * failure and cancellation. The flag is set apart from the code.
 */
package COM.AldeNo.Apps.Util;

public class FTError
{
	String msError			= null;
	boolean mbError			= false;

	// used to associate generic error results
	int miError					= 0;

	public static final int E_SUCCESS = 0;
	public static final int E_PARTIAL_SUCCESS = 1;
	public static final int E_CANCELLED = 3;
	public static final int E_FAIL = 2;

	public FTError()
	{
		msError = "";
		mbError = true;
		miError = 0;
	}
	
	public FTError(boolean bError, int iError, String sError)
	{
		mbError = bError;
		miError = iError;
		msError = sError;
	}

	public void Reset()
	{
		msError = "";
		mbError = true;
		miError = 0;
	}

	public void AddToStringError(String NewError)
	{
		// Each addition ends with a newline, so after Reset, adding "a" and then "b" leaves
		// "a\nb\n".
		msError += NewError + "\n";	
	}

	public void SetStringError(String NewError)
	{
		msError = NewError;	
	}

	public String GetStringError()
	{
		return msError;
	}

	public void SetBoolError(boolean NewBool)
	{
		mbError = NewBool;
	}

	public boolean GetBoolError()
	{
		return mbError;
	}

	public void SetIntError(int NewInt)
	{
		miError = NewInt;
	}

	public int GetIntError()
	{
		return miError;
	}
}
