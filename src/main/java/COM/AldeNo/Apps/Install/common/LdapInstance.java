/*
 * Copies the content server's ACLs, roles and users into an LDAP directory, either through install
 * elements called via ICS or as an LDIF file that subclasses build in createLdifFile. The
 * constructor reads the account name and server type from omii.ini under ominstallinfo, and the
 * people parent, group parent and RDN attribute from dir.ini in the install directory. writeToLDAP
 * logs in through the catalog manager, then creates ACLs from the ldap/data SystemACL file, then
 * roles, then the users gathered by getUsers, and logs out. The first failure stops the run and
 * returns false; most failures also append a message to the caller's StringBuilder.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.util.FileUtil;
import COM.AldeNo.Apps.Install.util.LDAPUtil;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LdapInstance implements ILdapInstance {

    protected ICS ics=null;
    /**
     * Install directory shared with subclasses; the constructor appends dir.ini to it with no
     * separator added, while writeToFiles and writeToLDAP add their own.
     */
    protected String installdir=null;
    
    /**
     * Passed on to LDAPUtil.getUsersByRoles, and in OpenLdapInstance it decides whether site-role
     * groups become members of ACL groups.
     */
    protected boolean isItForProtal=false;

    public final static String ldapdir = "/ldap/";
    public final static String dirIniFile = "dir.ini";
    public final static String peopleparent = "peopleparent";
    public final static String groupparent = "groupparent";

    /**
     * omii.ini key for the password of any user that has no key of its own in getUserPassword.
     */
    public final static String commonpassword = "CSInstallLDAPPassword";
    Log log = LogFactory.getLog( "com.fatwire.logging.cs.install" );

    /**
     * Install account name from omii.ini; createUser gives it the CSInstallAccountPassword key.
     */
    private String _username;
    /**
     * Login password supplied by the caller and sent to the catalog manager on login and logout.
     */
    private String _password;
    private String _peopleParent;
    private String _groupParent;
    /**
     * RDN attribute used when _writetoldap builds user DNs; the constructor always overwrites this
     * initial value with the dir.ini value or uid.
     */
    private String _startDN = "cn";

    /**
     * Serves both as the dir.ini key for the RDN attribute and as the FTValList key for the login
     * name.
     */
    private static final String username = "username";
    
    /**
     * Chooses which DN format getUsers uses to look up a user's UserPublication rows.
     */
    private boolean _writetoldap=false; 

    public LdapInstance( ICS ics, String installDir, boolean isPortal,String passwd,boolean
			 writetoldap )
    {
		this.ics=ics;
		this.installdir=installDir;
		this.isItForProtal = isPortal;
		
		_username = getOmiiProperty("CSInstallAccountName");
		_password = passwd;
	
		_writetoldap = writetoldap;
		

		String dirini = ftUtil.osSafeSpec( installDir + dirIniFile );
			
		_peopleParent = FileUtil.getPropertyValFromFile( dirini, peopleparent );
	
		_groupParent = FileUtil.getPropertyValFromFile( dirini, groupparent );

		// The dir.ini username entry holds the attribute name, not a user, and it becomes the
		// default for _startDN.
		_startDN = FileUtil.getPropertyValFromFile( dirini, username );
		
		String ldaptype =getOmiiProperty("CSLdapServerType");

		// The match ignores case; if the key is missing, ldaptype is null and the dir.ini value is
		// kept.
		if(null!=ldaptype && ("SUNDIR".equalsIgnoreCase(ldaptype) ||
				("TIVOLLIDIRECORY".equalsIgnoreCase(ldaptype)))){

			_startDN  = "uid";
		}
		
		log.info("LdapInstance _peopleParent "+_peopleParent);

		log.info("LdapInstance _groupParent "+_groupParent);

    }

    
    @Override
    public abstract boolean createLdifFile();
    
    
    
    public abstract String getLdifFileName();
    
    public abstract String getName();

    
    @Override
	public boolean removeLdap() {
		// Removal is not supported here and always reports failure.
		return false;
	}



    @Override
	public boolean moveCStoLdap() {
	    boolean success=false;
	    // A local logger with the same category as the field, used only for the error text below.
	    Log log = LogFactory.getLog( "com.fatwire.logging.cs.install" );
	    StringBuilder logs= new StringBuilder();
	    success=writeToLDAP( ics, installdir ,logs);
	    // The collected messages are written to the log only when the transfer fails.
	    if(!success){
	    	log.error(logs.toString());
	    }
	    return success;
	}

    
  public void writeToFiles( StringBuilder bf ,String installDir, String fileName )

	{
		try {

			File f = new File( installDir + ldapdir );
			// Creates the ldap directory and any missing parents before the file is opened.
			if(!f.exists()){
				f.mkdirs();
			}

			// Opening the stream replaces any earlier file of the same name.
			FileOutputStream st = new FileOutputStream( installDir + ldapdir + fileName );
			try {
				// getBytes uses the platform's default charset.
				st.write( bf.toString().getBytes() );

				st.flush();
			} finally {
				st.close();
			}
		}
		catch ( FileNotFoundException e ) {
			log.error( getName() + " File is not found" + e.toString() );
		}
		catch ( IOException e ) {
			log.error( getName() + " IO Problem" + e.toString() );
		}
	}
  
  
  public String getOmiiProperty(String propertyName)
 	{
 		 // omii.ini is read on every call, so each lookup sees the file's current contents.
 		 String m_sLoadFile = installdir + "/" + "ominstallinfo" + "/" + "omii.ini";
 		
 		 return FileUtil.getPropertyValFromFile( m_sLoadFile, propertyName );
 	}
     /**
      * Util method to figure out the password of the user
      * @param username the user name
      * @return the decrypted password, or null if none is configured
      */
    public String getUserPassword(String username) {
        // Names are checked in order and ignore case: the install account first, then two fixed
        // account names, and any other name falls back to the shared password key. Values stored
        // in omii.ini are decrypted, and a missing value stays null.
        String passwd = null;
        if(username.equalsIgnoreCase(this._username)) {
            passwd = getOmiiProperty("CSInstallAccountPassword");
        } else if(username.equalsIgnoreCase("fwadmin")){
            passwd = getOmiiProperty("CSInstallAppPassword");
        } else if(username.equalsIgnoreCase("SatelliteServer")){
        	passwd = getOmiiProperty("SSUserPassword");
        } else {
            passwd = getOmiiProperty(commonpassword);
        }
        //Decrypt the password
        if(passwd != null) {
            passwd = ftCrypto.decrypt(passwd);
        }
        return passwd;
    }

    
    public String getLoginUserName() {
		return _username;
	}


	public String getLoginPassword() {
		return _password;
	}


	public String getPeopleParent() {
		return _peopleParent;
	}


	public String getGroupParent() {
		return _groupParent;
	}

	/**
     * Get list of all the users that are available in the WCS DataBase to be
     * inserted in the ldap
     * @param ics
     * @return map of user id to user
     */
    public Map<String,User> getUsers(ICS ics) {
        // Keyed by the SystemUsers id, not by the user name.
        Map<String,User> _ret = new HashMap<String,User>();
        IList fields = null;
        StringBuffer errstr = new StringBuffer();			
        //Retrieve the users from sites

        fields = ics.SelectTo("SystemUsers", "*", null, null, -1, null,true, errstr);
        
			
        if (fields != null) {
        	for (int x = 0; x < fields.numRows(); ++x) {
        		try {
        			//Get all the user data into User object
        			String name = fields.getValue("username");
        			String pass = fields.getValue("password");
        			String acl = fields.getValue("acl");
        			
        			 // Splitting on commas keeps any spaces around each name, and later exact
        			 // matches against ACL names depend on that.
        			 String[] acllist = acl.split(",");
                    
                     List<String> useracl = new ArrayList<String>();
                     
                     for(String a:acllist) {
                    	 useracl.add(a);
                     }
                     
        			String id = fields.getValue("id");
        			
        			User u = new User();
        			u.setId(id);
        			u.setAcls(useracl);
        			u.setUsername(name);
        			u.setPassword(pass);
        			//put the user in the list
        			_ret.put(id, u);
        		}
        		catch (NoSuchFieldException e) {
        			log.error("LDAPUtil --getUsers--" + e.toString() );
        		}
        		fields.moveToRow(1, 0);
        	}
        }
        
        //Now from UserPublication table get the info for each user wrt Publication and 
        //it's acls
        
        Map<String,String> pubList = LDAPUtil.getPublications(ics);
        
        //Build the DN under which the user's publication entries are stored
        
        String dn = ",ou=People";
        // Example: with _writetoldap false, id 42 gives "userid=42,ou=People". With it true,
        // _startDN "uid", peopleParent "ou=People,dc=example,dc=com" and user admin, it gives
        // "uid=admin,ou=People,dc=example,dc=com".
        String start_dn="userid=";
        
        if(_writetoldap){
        	dn = ","+_peopleParent;
        	start_dn=_startDN+"=";
        }
        
    	for(String usid:_ret.keySet()){
    		String ids = start_dn+usid+dn;	    		
    		if(_writetoldap){
    			ids = start_dn+_ret.get(usid).getUsername()+dn;
    		}
    		
    		log.debug("ids="+ids);
    		
    		// The DN reaches the query through the ICS variable named after the where column.
    		ics.SetVar("username", ids);
    		fields = ics.SelectTo("UserPublication", "*", "username", null, -1, null,true, errstr);
    		
    		
    		if (fields != null) {
    			//Map for key->PubId , role
    			Map<String,List> pubroles = new HashMap<String,List>();
        	for (int x = 0; x < fields.numRows(); ++x) {
        		try {
        			//Collect the roles of the user for each publication
        			String name = fields.getValue("username");
        			String acl = fields.getValue("acl");
        			
        			String pid = fields.getValue("pubid");
        			
        				// Groups the acl values by pubid, so one publication can collect several
        				// roles, duplicates included.
        				List<String> userRoles = pubroles.get(pid);

        				if(userRoles==null) {
        					userRoles = new ArrayList<String>();
        					userRoles.add(acl);
        				} else {
        					userRoles.add(acl);
        				}

        				pubroles.put(pid, userRoles);        		
        		}
        		catch (NoSuchFieldException e) {
        			log.error("LDAPUtil --getUsers--" + e.toString() );
        		}
        		fields.moveToRow(1, 0);
        	}
        	
        	//Now run through the Map and set the User pubid and roles
        	
        	List<UserPublication> userPubist = new ArrayList<UserPublication>();
        	
        	// Builds one UserPublication per pubid; a pubid absent from pubList gets a null name.
        	for(String id : pubroles.keySet()) {
        		UserPublication p = new UserPublication();
        		p.setId(id);
        		
        		if(pubList.get(id)!=null) {
        			p.setName(pubList.get(id));
        		} else {
        			p.setName(null);
        		}
        		p.setRoles(pubroles.get(id));
        		
        		userPubist.add(p);
        	}
        	
        	// A user whose query returns no rows gets an empty list; if SelectTo returns null, the
        	// user's publication stays null.
        	_ret.get(usid).setPublication(userPubist);
        	}
    	}
    	
        return _ret;
    }

    
    
    
    
    public boolean writeToLDAP(ICS _ics,String installDir,StringBuilder logs){
    	
    	boolean _retCode = true;
		
    	FTValList list = new FTValList();
		
		list.setValString( "ftcmd", "login" );
		list.setValString( username, _username );
		list.setValString( "password", _password );
		//log in through the catalog manager
		_ics.CatalogManager( list );
		
		// A negative errno from the catalog manager means the call failed.
		if ( _ics.GetErrno() < 0 ) {
			log.error( "Error logging in " + ics.GetErrno() );
			return false;
		}

		StringBuffer errors = new StringBuffer();

		String dir = installDir + "/" + "ldap/data";
		
		List<String> acls=null ;

		try {
			//Read the SystemACL file
			acls = LDAPUtil.loadUserInput( dir, "SystemACL", errors );
		} catch ( IOException e ) {
			log.error(errors +" " , e);
		}

		// A missing or unreadable SystemACL file aborts the run before any roles or users are
		// created.
		if ( acls == null ) {
			return false;
		}
		
		for ( String acl : acls )
		{
			//Call function to create ACL
			if(!createAcl( acl, _ics, logs ))
				return false;
		}
		

		List<String> roles = LDAPUtil.getRoles( _ics );

		// Roles are created after all ACLs.
		for( String role : roles ) {
			//call function to create Role
			if(!createRole( role, _ics, logs ))
				return false;
		}

		
		//get all the users of Sites
		
		Map<String,User> users = getUsers( _ics );
		
		// Users come last, after the ACLs and roles they refer to.
		for(User user : users.values()) { 
			
			//Call function to create User
			if(!createUser(user, _ics, logs))
				return false;
		}
		
		// The login list is cleared and reused for the logout call.
		list.clear();

		list.setValString( "ftcmd", "logout" );
		list.setValString( username, _username );
		list.setValString( "password", _password );

		ics.CatalogManager( list );

		if ( ics.GetErrno() < 0 ) {

			return false;
		}
		return _retCode;
    }
    

    
    public boolean createUser(User user, ICS _ics, StringBuilder logs) {
    	
    	String elementname = "OpenMarket/Xcelerate/Installation/AddUser";
    	FTValList list = new FTValList();
    	
    	list.setValString( "name", user.getUsername());
    	// The password comes from omii.ini through getUserPassword, not from the password column
    	// read in getUsers.
    	list.setValString( "passwd", getUserPassword( user.getUsername() ) );
    	list.setValString( "command", "adduser" );
    	
    	
		int j = 0;
		
    	StringBuffer aBuffer = new StringBuffer();
    	
    	// Joins the user's ACLs with commas and no spaces, e.g. [A, B] gives "A,B".
    	for(String a: user.getAcls()) {
    		
    		if(j == 0) {
    		aBuffer.append(a);
    		} else {
    			aBuffer.append( "," ).append( a );
    		}
    		j++;
    	}
    	
    	//Comma-separated ACL list of the user
    	
    	list.setValString( "acl", aBuffer.toString() );
    	
    	List<UserPublication> pubList = user.getPublication();
    	
    	if(pubList != null) {
    		
    		// AddUser runs once for each publication, with userpub and useracls replaced each time
    		// while the other values stay the same. With a null or empty list it never runs, and
    		// the method still returns true.
    		for (UserPublication site : pubList) {
    			
    			
    			if(site.getId() != null) {
    				// The name may be null when the pubid was not found among the publications.
    				list.setValString( "userpub", site.getName());
    			}
           	
    			StringBuffer roleBuffer = new StringBuffer();
    			
    			int i = 0;
    			for(String r: site.getRoles()) {
    				
    				if(i == 0) {
    					roleBuffer.append(r);
    				} else {
    					roleBuffer.append( "," ).append( r );
    				}
    				i++;
    			}
    			list.setValString( "useracls", roleBuffer.toString());

    			_ics.CallElement(elementname, list);
    	    	
    	    	if(_ics.GetErrno() < 0) {
    	    		logs.append( "Error creating the user " ).append( " error no " ).append( _ics.GetErrno() );
    	    		return false;
    	    	}
        	}
    	}
    	
		return true;
		
		
	}

	public boolean createRole( String role, ICS _ics, StringBuilder logs)
    {
    	String elementname = "OpenMarket/Xcelerate/Installation/AddRole";
        FTValList list = new FTValList();
        
        list.setValString( "name", role );
        list.setValString( "command", "addrole" );
        // Roles are created with an empty description.
        list.setValString( "description", "" );
        _ics.CallElement( elementname, list );
        if( _ics.GetErrno() < 0 )
        {
        	logs.append( "Error creating the role " ).append( " error no " ).append( _ics.GetErrno() );    
            return false;
        }
        return true;
    }
    
    //Method to CreateACL
    public boolean createAcl(String acl,ICS _ics, StringBuilder logs)
    {
        // Example: "MyAcl#5#NOTHING" gives name MyAcl, permission 5 and an empty description.
        // Fields after the third are ignored, and a line with fewer than three fails without a
        // message in logs.
        String column[] = acl.split( "#" );
        if(column.length<3)
        	return false;
        
        String aclName = column[0];
        String permission= column[1];
        String desc= column[2];
        
        if("NOTHING".equalsIgnoreCase(desc))
        	desc="";


        String elementname = "OpenMarket/ContentServer/Installation/AddACL";
        FTValList list = new FTValList();

        list.setValString( "name", aclName);
        list.setValString( "command", "addacl" );
        list.setValString( "description", desc );
        list.setValString( "permission", permission);
        //Call CS Element to create ACL
        
		boolean status = _ics.CallElement( elementname, list );                       

		// The element's return value is only logged; success is judged by errno.
		log.debug(" Status of ics.callement="+status);
		
        if( _ics.GetErrno() < 0 )
        {
        	logs.append( "Error creating the ACL " ).append( aclName).append("\r\n");
            return false;
        }
        return true;
    }
    
    /**
     * Inner class, so each instance belongs to an enclosing LdapInstance. acls holds the
     * comma-split SystemUsers acl values, and publication holds the per-site roles.
     */
    public class User{
    	
    	private String username;
    	private String password;
    	private List acls;
    	private String id;
    	private List<UserPublication> publication;
		public List<String> getAcls() {
			return acls;
		}
		public void setAcls(List acls) {
			this.acls = acls;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public List<UserPublication> getPublication() {
			return publication;
		}
		public void setPublication(List<UserPublication> publication) {
			this.publication = publication;
		}
    	
    }
    
    
    /**
     * One publication (site) of a user: its id, its name from the publication map, and the acl
     * values from UserPublication rows.
     */
    public class UserPublication{
    	
    	private String id;
    	private String name;
    	private List<String> roles;
    	
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public List<String> getRoles() {
			return roles;
		}
		
		public void setRoles(List<String> roles) {
			this.roles = roles;
		}
    }
}
