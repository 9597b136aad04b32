/*
 * Shared string constants for password-change prompts, password error messages, and OK, Cancel,
 * Yes and No button captions.
 */
package COM.AldeNo.Apps.Util;

public
class UtilStrings
{
	public static final String currentPassword = "Current:";
	public static final String retypePassword  = "Retype :";
	public static final String Password       = "Password:";
	
	public static final String changepassword = "Change Password";
	public static final String badpassword    = "Password incorrect.";
	public static final String badpasswords   = "New passwords do not match.";
	public static final String okstr          = "OK";
	public static final String nostr          = "Cancel";
	public static final String yesbtn         = "Yes";
	public static final String nobtn          = "No";
}
