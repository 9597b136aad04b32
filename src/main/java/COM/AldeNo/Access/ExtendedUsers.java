package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

/**
 * Routes user operations to the external plug-in named by userLogix. Every operation goes through
 * newrequest with a command name in "ftcmd", and callers read the plug-in's replies from logicOut
 * after the call.
 */
class ExtendedUsers extends ftUsers {
    String userLogix = null;
    String userSystem;
    boolean bOK;
    FTValList logicIn;
    FTValList logicOut;

    protected ExtendedUsers(ftAppLogic app, String logic) {
    	super(app);
    	this.userLogix = logic;
    	// bOK gates only getUserID; the other operations call the plug-in even when no logic name
    	// was given.
    	this.bOK = ftUtil.goodString(logic);
        userSystem = ftUtil.safeString(app.getProperty("cs.manageUserSystem"));
    }

    /**
     * newrequest is called with seedvar true, so the plug-in's outputs are copied into request
     * variables; "results" is read from logicOut, and only after a successful call.
     */
    boolean checkPasswordForUser (String user, String pass)
    {
        return newrequest("login", user, pass, null, null)
            && "true".equals(logicOut.getValString("results"));
    }

        /**
         * obtain the userid for the given username and password.
         *
         * @param user A username
         * @param pass A password
         * @param sRealName A buffer to hold the users realname.
         * @return A user ID if a user exists and the username and password (if any) match.
         *
         * Note for SSO login the
         * password is null. It's been validated elsewhere.
         */
        public  String getUserID (String user, String pass, StringBuffer sRealName)
        {
            if (bOK)
            {
                try
                {
                    // get the old userid and acllist - note they might be
                    // null

                    syncKillHash("users->users");
                    // The login call seeds request variables and overwrites userId, aclList and
                    // results. They are saved here so they can be put back afterwards, and any of
                    // them may be null.
                    String oldid = app.param("userId");
                    String oldacl = app.param("aclList");
                    String oldresults = app.param("results");

                    if (newrequest ("login", user, pass, null, null))
                    {
                        // get the userid and acllist
                        String id = logicOut.getValString("userId");
                        logicOut.getValString("aclList");
                        String results = logicOut.getValString("results");

                        // put the old values back
                        if (oldid != null){
                            app.addNewVariable("userId", oldid);
                        } else{
                            app.nukeVariable("userId");
                        }
                        if (oldacl != null){
                            app.addNewVariable("aclList", oldacl);
                        } else{
                            app.nukeVariable("aclList");
                        }
                        if (oldresults != null){
                            app.addNewVariable("results", oldresults);
                        } else{
                            app.nukeVariable("results");
                        }

                        // must have results & it must be 'true' (sort of true)
                        // else need to log some error
                        if (ftUtil.goodString(results) && "true".equals(results)){
                            // now see if we actually got the userid

                            if (ftUtil.goodString(id)){
                                // we've done enough work to return the userid,
                                // but we have to also check if there's a real name
                                // to go with this element.
                                String real = logicOut.getValString("username");
                                if (ftUtil.goodString(real)){
                                    // The caller's buffer is replaced only when the plug-in
                                    // returns a username; otherwise its contents are left
                                    // unchanged.
                                    sRealName.setLength(0);
                                    sRealName.append(real);
                                }
                                return id;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    log_auth.error("Exception getting user id for user "
                                   + user, e);
                }
                // oops have an error, log it & leave - returning null
                log_auth.error("Error in evaluation;" + userLogix);
            }
            return null;
        }


        /**
         * Obtain the list of acl's (access control lists) for the given userid. Called for a user
         * that has already validated thru a good login.
         * 
         * @param userid
         *            the users ID
         * 
         * @return the acls
         */
    protected String getACL (String userid)
    {
        try
        {
           syncKillHash("users->users");
           // seedvar is false, so an ACL refresh never changes request variables.
           if (newrequest("refreshACL",null,null,null,userid,false))
           {
            // get the acls list and results
              String acl = logicOut.getValString("aclList");
              String results = logicOut.getValString("results");

              // must have results & it must be "true" (sort of true)
              if (ftUtil.goodString(results) && "true".equals(results))
              {
                 log_auth.debug("Get acl from external plug-in or from CS cache.");
                 // Browser is added to every ACL list the plug-in returns: "Visitor" becomes
                 // "Visitor,Browser" and "" becomes "Browser". The check is a substring match, and
                 // a null list is returned as null.
                 if(null!=acl)
                 if(acl.indexOf("Browser")==-1)
                    if(acl.length()>0)
                     acl += ",Browser";
                    else
                     acl ="Browser";
                 log_auth.debug("ACLs=" + acl);
                 return acl;
              }
             }
            }
            catch (Exception e)
            {
                log_auth.error("Exception getting acl for user " + userid, e);
            }
            log_auth.error("Unable to find ACL in external plug-in");
        return null;

    }

        /**
         * Determine if the given user ID is valid.
         *
         * @param username the user login
         * @param id the autogenerated user id
         */
    public boolean verifyLogin (String username,String id )
    {
        boolean ok = false;
        log_auth.debug("Verifying login from external plug-in");
        try{
            // The result is true only when the plug-in run succeeds and reports results "true".
            // Request variables are not seeded.
            if(newrequest("verify",username,null,null,id,false)){
                ok = "true".equals(logicOut.getValString("results"));
            }
        }catch(Exception e){log_auth.error("Exception verifying login for user " + id,e);}

        return ok;
    }

    /**
     * Delete a user. Any reason given by the plug-in is appended to message.
     */
    protected boolean delUser (String user, StringBuffer message)
    {
        boolean bRet = false;
        try{
            bRet = newrequest("delUser",user,null,null,null);
            // The local cache is cleared only after a successful change, so later lookups go back
            // to the plug-in.
            if(bRet){ killCacheHash();}
            log_auth.debug("External modify user result "+bRet);
            // Reason is read even when the call failed, so a plug-in can explain a refusal.
            String sReason = logicOut.getValString("Reason");
            if(ftUtil.goodString(sReason)) message.append(sReason);
        }
        catch(Exception e){log_auth.error("Exception delelting user " + user, e);}
        return bRet;
    }

    void logout(String user){
        try{
            newrequest("logout",user, null,null,null);
        }
        catch(Exception e){log_auth.error("Exception on logout",e);}
    }
    /**
     * Add a new user
     *
     * @param user A new username to add as a user.
     * @param pass Their password
     * @param acl The acl for the new user
     * @param id The user id
     */
    protected boolean addUser (String user, String pass, String acl,
                               String id)
    {
        boolean bRet = false;
        try{
            bRet = newrequest("addUser",user,pass,acl,id);
            if(bRet) killCacheHash();
            log_auth.debug("External add user result "+bRet);
        }
        catch(Exception e){log_auth.error("Exception on add user of " + user, e);}
        return bRet;
    }

    /**
     * Modify an existing users password and acl's
     *
     * @param user the user to modify
     * @param pass the new password (should be old password if
     *        not being modified)
     * @param acl List of acl's the existing user
     */

    protected boolean modifyUser (String user, String pass, String acl)
    {
        boolean bRet = false;
        try{
            bRet = newrequest("modifyUser",user,pass,acl,null);

            if(bRet) killCacheHash();
            log_auth.debug("External modify user result "+bRet);
        }
        catch(Exception e){log_auth.error("Exception on modify user of " + user,e);}
        return bRet;
    }

    /**
     * Add a new ACL (access control list) name.
     *
     * @param acl The new acl to add.
     */

    protected boolean addACL (String acl)
    {
        boolean bRet = false;
        try{
            bRet = newrequest("addACL",null,null,acl,null);
            if(bRet) killCacheHash();
            log_auth.debug("External add ACL result "+bRet);
        }
        catch(Exception e){log_auth.error("Exception on addACL of " + acl,e);}
        return bRet;
    }

    /**
     * Flush the external plug-in's directory cache.
     */
    public  boolean flushCache ()
    {
        boolean bRet = false;
        try{
            bRet = newrequest("flushDirectoryCache", null,null,null,null);
            log_auth.debug("Clearing the external plug in cache "+bRet);
        }
        catch(Exception e){log_auth.error("Exception on clearing cache of ",e);}
        return bRet;
    }

    private boolean newrequest (String cmd, String user, String pass,
                                String acl, String id)
    {
        return newrequest (cmd, user, pass, acl, id,true);
    }

    private boolean newrequest (String cmd, String user, String pass,
                                String acl, String id, boolean seedvar)
    {
        // Fresh lists are made on every call. The previous logicOut is replaced, so callers must
        // read it before the next request.
        logicIn = new FTValList();
        logicOut = new FTValList();

        try
        {
            app.seedParamsToList (logicIn);
            logicIn.setValString("ftcmd",cmd);
            // Null or empty arguments are left out of the request instead of being sent as empty
            // values.
            if (ftUtil.goodString(user)){
                logicIn.setValString("username",user);
            }
            if (ftUtil.goodString(pass)){
                logicIn.setValString("password",pass);
            }
            if (ftUtil.goodString(acl)){
                logicIn.setValString("useracl",acl);
            }
            if (ftUtil.goodString(id)){
                logicIn.setValString("userId",id);
            }
            logicIn.setValString ("system",  userSystem);
            logicIn.setValString ("inifile",  ftAppLogic.getRoot() + app.getProperty("cs.manageproperty") );
            logicIn.setValString ("version", "11.1.1.8.0");
            // Cache settings are passed under keys prefixed with the value of getName(), followed
            // by Timeout, CSz, CAbs and CSync.
            logicIn.setValInt(getName() + "Timeout",cachetimeout);
            logicIn.setValInt(getName() + "CSz",cachesize);
            logicIn.setValString(getName() + "CAbs",bCacheAbs ? "true" : "false");
            logicIn.setValString(getName() + "CSync",bCacheNoSync ? "true" : "false");
            // Only a return code of 0 counts as success. Any other code returns false, and the
            // outputs are not seeded into the request.
            int rc = app.runJavaSeed (userLogix, logicIn, logicOut, null);
            if (rc == 0)
            {
                if(seedvar) app.addInputVariables (logicOut, true);
                return true;
            }
        }
        catch (Exception e)
        {
            log_auth.error("Exception calling authentication plug-in for" +
                           " command " + cmd,e);
        }
        return false;
    }
}
