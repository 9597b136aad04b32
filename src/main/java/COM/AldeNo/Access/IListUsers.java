package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only lookup of users and their attributes, with request values passed in and out through
 * the value lists.
 */
public interface IListUsers
{
    /**
     * This is the main entry point to the user services. This is a function that
     * looks up a list of our minimal user attribute required to do stuff in
     * WCS's.
     *
     * @param mask A filter for the user lookup.
     * @return A java.util.List of user attribute entries.
     * @exception UserError If an unrecoverable error occurs
     *            during the user lookup.
     */
    List ListUsers (String mask, FTValList logicIn, FTValList logicOut)
	    throws UserError;



    /**
     * Get the specified attributes of a user.
     *
     * @param user The username.
     * @param names A list of minimal user attribute names.
     * @return A java.util.List of user attribute entries.
     * @exception UserError If an unrecoverable error occurs
     *            during the user list lookup.
     */
    List GetAttributes (String user, List names, FTValList logicIn, FTValList logicOut)
	    throws UserError;

    /**
     * An entry in a pair of attributes to be returned from a search.
     * User member variables to avoid meaningless code (myEntry.setName()).
     */
    final class AttributeList
    {
	/**
	 * Public fields are used in place of accessors. After construction, m_lstValues is an empty
	 * list and never null.
	 */
	public String m_strName;
	public List m_lstValues;

	/**
	 * Constructor for an empty list of values
	 *
	 * @param name The name of the user attribute.
	 */
	public AttributeList (String name)
	{
	    m_strName = name;
	    m_lstValues = new ArrayList();
	}

	/**
	 * Add a value to this users list of values
	 *
	 * @param value Another user attribute to add to the list
	 */
	public void addValue (String value)
	{
	    // Values keep the order in which they were added, and duplicates are kept.
	    m_lstValues.add(value);
	}
    }
}
