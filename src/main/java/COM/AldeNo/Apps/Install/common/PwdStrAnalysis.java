package COM.AldeNo.Apps.Install.common;

/**
 * Scores the strength of a password for the installer's password fields. Each kind of character
 * present adds 25: lower case letters, upper case letters, digits and special characters (anything
 * else). The dialogs refuse a score of 50 or less, so a password needs three of the four kinds:
 * "password" and "Password" are weak, "Password1" and "pass_word1" are strong.
 */
public class PwdStrAnalysis
{
	public int analyse(String sPassword)
	{
		boolean bLower = false, bUpper = false, bDigit = false, bSpecial = false;
		for (int i = 0; i < sPassword.length(); i++)
		{
			char c = sPassword.charAt(i);
			if (Character.isLowerCase(c))
				bLower = true;
			else if (Character.isUpperCase(c))
				bUpper = true;
			else if (Character.isDigit(c))
				bDigit = true;
			else
				bSpecial = true;
		}
		return 25 * ((bLower ? 1 : 0) + (bUpper ? 1 : 0) + (bDigit ? 1 : 0) + (bSpecial ? 1 : 0));
	}
}
