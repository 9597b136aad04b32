package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

/**
 * Write side of the user store. Each method returns nothing, reports failure only by throwing
 * UserError, and carries extra inputs and outputs in the value lists.
 */
public abstract interface IManageUsers extends IUsers
{
    /**
     * Add a user to your store. You need to catch all of the UserError
     * exceptions.
     *
     * @param user The username.
     * @exception UserError If an internal error occurs.
     */
    void AddUser (String user, FTValList logicIn, FTValList logicOut) throws UserError;

    /**
     * Modify a user in your store. You need to catch all of the UserError
     * exceptions.
     *
     * @param user The username.
     * @exception UserError If an internal error occurs.
     */
    void ModifyUser (String user, FTValList logicIn, FTValList logicOut) throws UserError;

    /**
     * Delete a user in your store. You need to catch all of the UserError
     * exceptions.
     *
     * @param user The username.
     * @exception UserError If an internal error occurs.
     */
    void DeleteUser (String user, FTValList logicIn, FTValList logicOut) throws UserError;

    /**
     * Add an acl to your store. You need to catch all of the UserError
     * exceptions.
     *
     * @param acl the name of the ACL being added to your user store.
     * @exception UserError If an internal error occurs.
     */
    void AddACL (String acl, FTValList logicIn, FTValList logicOut) throws UserError;

}
