/*
 * Supplies one fixed username and password to javax.mail when it asks for credentials; if either
 * was null, it supplies null instead.
 */
package COM.AldeNo.Util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator
{

	private PasswordAuthentication pa = null;

	public MailAuthenticator(String username, String password)
    {
		super();
		if (username != null && password != null)
        {
			pa = new PasswordAuthentication(username,password);
		}
	}


	protected PasswordAuthentication getPasswordAuthentication()
    {
		return pa;
	}
}
