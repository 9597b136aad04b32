package COM.AldeNo.XML.Template;

import COM.AldeNo.Interfaces.FTValList;

/**
 * Raw server-side exec class to call through to.
 * 
 * 
 */
public interface Seed
{
	/**
	 * Interface fields are implicitly public static final; this one is 1.
	 */
	static int returnString = 1;

	public String Execute(FTValList args, FTValList vlReturn);
	// Inputs: args, a list of arguments you need to do your work.
	// 		vlReturn, Only used if you return string.

	// Output: The return value of this call.
}
