package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.PastramiException;
import COM.AldeNo.Util.ftStatusCode;

import javax.servlet.http.HttpSession;

/**
 * Target side of a pastrami transaction.
 */
public interface PastramiTarget {
	
	public String version();

	public ftStatusCode status(HttpSession session) throws PastramiException;
	
	public ftStatusCode processTransmit(HttpSession session);
	
	public ftStatusCode processPrecommit(HttpSession session);
	
	public ftStatusCode processCommit(HttpSession session);
	
	/**
	 * Rollback any changes to the targeted resource or any other resource participating in the transaction.
	 * @param session the session of the transaction
	 */
	public ftStatusCode processRollback(HttpSession session);
}
