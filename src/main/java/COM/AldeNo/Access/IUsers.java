package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

/**
 * Base contract for a user store. Login and Logout take request value lists, while GetACLs and
 * FlushCache do not. Credential caching and expiry belong to the implementer.
 */
public interface IUsers {


    /**
     * Get a User ID string for the user name specified and validate the password.
     * Returns null for an invalid user/password. It is up to you to manage the
     * expiration and internal caching of credentials.
     *
     * @param user The username.
     * @param pass The users password.
     * @return The unique ID string
     * @exception UserError If an internal error occurs.
     */
    String Login(String user, String pass, FTValList logicIn, FTValList logicOut) throws UserError;

    /**
     * Logs out the specified user. It is up to you to manage the expiration and
     * internal caching of credentials.
     *
     * @param user The username.
     * @exception UserError If an internal error occurs.
     */
    void Logout(String user, FTValList logicIn, FTValList logicOut) throws UserError;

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
    String GetACLs(String user) throws UserError;

    /**
     * Flush the cache of credentials and ACL information.
     * <p>
     * This only need be implemented if you support LoginServer.
     *
     * @exception UserError If an internal error occurs.
     */
    void FlushCache() throws UserError;

}
