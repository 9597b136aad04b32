package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.ICS;

public interface ISingleSignOn
{
    /**
     * Verify a login & return true if this is a good login.
     *
     * @param ics
     * @param user username to check
     * @param id the user id
     * @return true if this is a good login.
     */
    boolean verifyLogin (ICS ics,String user,String id);

    /**
     * Determine client's login. Can return null if not found.
     *
     * @param ics
     * @return the user
     */
    User discoverLogin (ICS ics);

    /**
     * Holds a login and a user id, both fixed at construction; either may be null, since nothing
     * here checks them.
     */
    class User{
    	public User(String login, String id){
    		m_strLogin = login;
    		m_strID = id;
    	}
    	private String m_strLogin;
    	private String m_strID;
    	public String getLogin(){
    		return m_strLogin;
    	}
    	public String getID(){
    		return m_strID;
    	}
    }

}
