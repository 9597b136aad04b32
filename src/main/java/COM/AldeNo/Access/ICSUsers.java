package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

/**
 * Adds versions of GetACLs and FlushCache that also receive request value lists. These overload
 * the IUsers methods rather than replace them, so an implementer provides both forms.
 */
public abstract interface ICSUsers extends IUsers
{
	    /**
	     * Create a list of ACL's (access control list names) for the user name
	     * specified. ACL names are separated by a comma.
	     * <p>
	     * Note:
	     * This only need be implemented if you support LoginServer.
	     * <p>
	     * Note: May return null
	     *
	     * @param user The username.
	     *
	     * @exception UserError If an internal error occurs.
	     */
	    String GetACLs(String user, FTValList logicIn, FTValList logicOut) throws UserError;

	    /**
	     * Flush the cache of credentials and ACL information.
	     * <p>
	     * This only need be implemented if you support LoginServer.
	     *
	     * @exception UserError If an internal error occurs.
	     */
	    void FlushCache(FTValList logicIn, FTValList logicOut) throws UserError; 

}
