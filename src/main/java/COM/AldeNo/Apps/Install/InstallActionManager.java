/*
 * Coordinates an installer's list of named actions. Handlers register the action names they serve,
 * and each validation, display-name lookup or execution call is routed to the handler registered
 * for that name. setActionList builds the in-progress list and runs at once any action its handler
 * marks immediate; orderActions splits that list and later rebuilds it around the app-server start
 * and stop actions; primeActionList and performCurrentAction then step through it one index at a
 * time. Variable lookup and substitution go through a ResolveVariablesUtil built from the property
 * table, and a BasicConfiguration supplies install flags.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.util.ResolveVariablesUtil;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main management class for the installer. It is a singleton.
 */
public class InstallActionManager
{
   /**
    * Set by any failed validation, by a failed or throwing action, or by setError; only
    * primeActionList clears it, and while it is true performCurrentAction runs nothing.
    */
   public boolean m_bErrors=false;
   /**
    * Maps each action name to the handler that registered it most recently.
    */
   protected Hashtable m_htRegisteredActions=new Hashtable();
   protected Vector m_vActionsToPerform=new Vector();
   /**
    * The ordered list that performCurrentAction steps through; orderActions may replace or trim
    * it.
    */
   protected CSInstallActionSet m_actionsInProgress=null;
   /**
    * While set, getActionsInProgress returns this list instead; setActionList clears it.
    */
   protected CSInstallActionSet m_dialogActions=null;
   private  ResolveVariablesUtil helper ;
   private  BasicConfiguration config;
   
   /**
    * Filled by a non-final orderActions pass with the actions from STARTAPPSERVER up to
    * STOPAPPSERVER; the final pass inserts them back.
    */
   CSInstallActionSet m_postStartActions=null;
   /**
    * Filled the same way with the actions from STOPAPPSERVER to the end of the list.
    */
   CSInstallActionSet m_postStopActions=null;
   boolean   m_bFailed=false;
   
   /**
    * Dropping both saved sets makes the next non-final orderActions pass create them afresh.
    */
   public void setfailure(){ m_bFailed=true; m_postStartActions =null; m_postStopActions =null;}
   public void resetfailure(){ m_bFailed=false; }
   
   /**
    * Index that setNextAction hands out next.
    */
   protected int m_nCurrentActionID;
   /**
    * Index of the action performCurrentAction will run, or -1 when none is selected.
    */
   protected int m_nActionIDToExecute;
   /**
    * Added to the list size by getActionCount.
    */
   protected int m_nExtraActionCount;

   private String classID = "InstallActionManager.";

   private static InstallActionManager INSTANCE;
   /**
    * The arguments are used only on the first call; later calls return the existing instance
    * unchanged, so reinit is the way to swap the property table.
    */
   public synchronized static InstallActionManager getInstance(Hashtable ht , BasicConfiguration config){
	   if(INSTANCE==null){
		   INSTANCE = new InstallActionManager(ht , config);
	   }
	   
	   return INSTANCE;
   }

   
  
   /**
    * With bfinal false, splits the list: actions from STARTAPPSERVER to STOPAPPSERVER go into
    * m_postStartActions, those from STOPAPPSERVER on go into m_postStopActions, and the list is
    * cut before the first marker. With bfinal true, it rebuilds the list with those sets inserted.
    * For [A, STARTAPPSERVER, B, STOPAPPSERVER, C], a non-final pass saves [STARTAPPSERVER, B] and
    * [STOPAPPSERVER, C] and leaves [A] when redeploying, or an empty list otherwise.
    */
   public void orderActions(boolean bfinal){
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	try{  
		 int actioncount = m_actionsInProgress.getActionCount();
		 
		 int start = -1, stop = -1; 
		 start = m_actionsInProgress.getIndexOf("STARTAPPSERVER");
		 stop = m_actionsInProgress.getIndexOf("STOPAPPSERVER");
		 log.info(classID + "orderActions() : StartAppServer Action found at = ("+ start+")");
		 if(bfinal){
//			 move the post start actions after the start action
			 CSInstallActionSet orderedActionsInProgress  = new CSInstallActionSet();
//			 first actions done BEFORE server start
			 int finalPrdActionsInProgress = -1;
			 // Everything before the first marker is copied unchanged: what comes before
			 // STARTAPPSERVER if it is present, else before STOPAPPSERVER, else the whole list.
			 if(start ==-1)if(stop == -1)finalPrdActionsInProgress = actioncount;else finalPrdActionsInProgress = stop;
			 else finalPrdActionsInProgress = start;
             for (int i=0; i < finalPrdActionsInProgress; i++){
            	 CSInstallAction curaction = m_actionsInProgress.getAction(i);
            	 orderedActionsInProgress.addAction(curaction);
             }
             //now add post start actions if appserver was started
			 boolean fresh = false;
			 // The cluster set replaces the saved post-start set only when the install type
			 // variable is cluster and either the queued dependency list has more than two entries
			 // or the XML file list names cscore.xml.
			 if(config.getXmlFiles() != null && config.getXmlFiles().indexOf("cscore.xml") >= 0) fresh = true;
			 boolean isFreshClusterInstall = (config.getDepandancyMgr().getQueuedList().size() > 2) ? true: fresh;
			 if(isFreshClusterInstall && "cluster".equalsIgnoreCase(getVariable("CSInstallType"))){
				 // The cluster set and a saved post-start set from a non-final pass both begin
				 // with their own STARTAPPSERVER, so start is then moved past the original marker
				 // to keep it from being copied a second time.
				 orderedActionsInProgress.setCurrentID(start);
				 orderedActionsInProgress.insertActions(getClusterActionSet());
				 if(start != -1) start++;
			 }else{
				 if (m_postStartActions != null && m_postStartActions.getActionCount() > 0){
	            	 orderedActionsInProgress.setCurrentID(start);
	            	 orderedActionsInProgress.insertActions(m_postStartActions);
		             if(start != -1) start++;
				 }
			 }
			 int finalPrdPostStop = -1;
			 if(stop == -1)finalPrdPostStop  = actioncount;else finalPrdPostStop = stop;
             // Actions between the two markers are kept only when redeploying.
             if(start != -1)for (int i=start; i < finalPrdPostStop; i++){
            	 CSInstallAction act=m_actionsInProgress.getAction(i);
            	 if (act != null && config.isRedeploy()) {
            		 orderedActionsInProgress.addAction(act);
            	 }
             }
             //now add post stop actions
             if (m_postStopActions != null && m_postStopActions.getActionCount() > 0) {
           	 	 // The saved post-stop set goes in at the current end, and stop then moves past
           	 	 // the original STOPAPPSERVER for the same reason as start.
           	 	 orderedActionsInProgress.setCurrentID(orderedActionsInProgress.getActionCount());
             	 orderedActionsInProgress.insertActions(m_postStopActions);
                 if(stop != -1) stop++;
             }
             if(stop != -1) for (int i=stop; i < actioncount; i++){
            	 CSInstallAction act=m_actionsInProgress.getAction(i);
            	 if (act != null) {
            		 orderedActionsInProgress.addAction(act);
            	 }
             }
			 //add the final tasks for the model development if Development is set to true
             if((config.getDepandancyMgr().getQueuedList().size() >= 3) && "true".equalsIgnoreCase(getVariable("Development"))){
            	 orderedActionsInProgress.insertActions(getFinalActionSet());
             }
		     // The old list is replaced only here, so an exception thrown earlier in this branch
		     // leaves it as it was.
		     m_actionsInProgress = orderedActionsInProgress;
			 orderedActionsInProgress = null;
			if(config.isDebugOn()) {
				log.info(classID + "orderActions() Dumping sorted list of actions :");
				for (int i=0; i < m_actionsInProgress.getActionCount(); i++)
					log.info(classID + "orderActions() Final Actionlist (" +i+ ")"+ m_actionsInProgress.getName(i));
			 }
		 }else{	//!finalorder state
			 // The sets are created only when missing and are cleared only by setfailure, so
			 // repeated non-final passes keep appending to the same sets.
			 if(m_postStartActions == null ) m_postStartActions = new CSInstallActionSet();
			 if(m_postStopActions == null ) m_postStopActions = new CSInstallActionSet();
			 boolean bStartIncremented = false;
             if (start != -1){
                 // If the saved set already starts with STARTAPPSERVER, the marker is not saved
                 // again; bStartIncremented lets the cut point below move back so the marker is
                 // still removed.
                 if(m_postStartActions.getIndexOf("STARTAPPSERVER") == 0){ start++; bStartIncremented = true;}
    			 int PrdPostStop = -1;
    			 if(stop == -1)PrdPostStop  = actioncount;else PrdPostStop = stop;
            	 for (int i=start; i < PrdPostStop; i++){
                	 CSInstallAction act=m_actionsInProgress.getAction(i);
                	 if (act != null) {
                		 m_postStartActions.addAction(act);
                	 }
            	 }
             }
             if(stop != -1){
                 // The same check keeps a second STOPAPPSERVER out of the saved post-stop set.
                 if(m_postStopActions.getIndexOf("STOPAPPSERVER") == 0) stop++;
            	 for (int i=stop; i < actioncount; i++){
                 	CSInstallAction act=m_actionsInProgress.getAction(i);
                 	if(act != null) {
                 		 m_postStopActions.addAction(act);
                 	}
            	 }
             }
             // The cut point is the first marker found, or the end of the list when neither is
             // present.
             if(start == -1 )if(stop == -1 )start = actioncount; else start = stop;
             if(bStartIncremented) start--;
    		 // Removes at the same index, actioncount minus start times in all.
    		 for (int i=start; i < actioncount; i++) m_actionsInProgress.removeAction(start);
    		 // Without redeploy none of the original list is kept; only the saved sets remain for
    		 // the final pass.
    		 if (!config.isRedeploy()) {
    			 m_actionsInProgress.removeAllActions();
    		 }
         }
	   }catch(Exception  exception){
			// Exceptions are only logged, so a failure partway through the non-final branch can
			// leave the saved sets and the list partly updated.
			log.error(classID + "orderActions: Exception caught = " + exception);
		}
   }

   /**
    * Replaces only the variable helper; configuration, handlers and action state stay as they are.
    */
   public void reinit(Hashtable htProperties) {
		helper  = new ResolveVariablesUtil(htProperties);
   }

   private InstallActionManager(Hashtable htProperties, BasicConfiguration con)
   {
      helper  = new ResolveVariablesUtil(htProperties);
      config = con;
      // -1 means no action is selected until primeActionList runs.
      m_nCurrentActionID=-1;
      m_nActionIDToExecute=-1;
      m_nExtraActionCount=0;
   }

    public void registerActionHandler(ICSInstallActionHandler handler)
    {
       // Every name the handler reports is mapped to it, replacing any handler registered earlier
       // for that name.
       String [] sNames=handler.fetchSupportedActions();
       for (int ni=0; ni < sNames.length; ni++) {
    	   String sActionName=sNames[ni];
    	   m_htRegisteredActions.put(sActionName, handler);
       }
    }

    public void setExtraActionCount(int nExtra)
    {
       m_nExtraActionCount=nExtra;
    }

    public int getExtraActionCount()
    {
       return m_nExtraActionCount;
    }

    /**
     * An unknown name counts as invalid, and any false result also sets the error flag.
     */
    public boolean validateParameters(String sActionName, Hashtable htParams)
    {
       ICSInstallActionHandler handler;
       boolean bRC;
       handler = (ICSInstallActionHandler)m_htRegisteredActions.get(sActionName);
       if (handler!=null) {
          bRC=handler.validateParameters(sActionName, htParams);
       }
       else {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "validateParamters: Unrecognized action = " + sActionName);
          bRC=false;
       }
       if (bRC==false)
          m_bErrors= true;
       return bRC;
    }

    public boolean errors()
    {
       return m_bErrors;
    }

    public void setError()
    {
       m_bErrors= true;
    }

    /**
     * A false result here does not set the error flag; performCurrentAction does that. The
     * helper's whole property table is passed to the handler.
     */
    public boolean doAction(String sAction, Hashtable htParams)
    {
       ICSInstallActionHandler handler;
       boolean bRC;
       handler = (ICSInstallActionHandler)m_htRegisteredActions.get(sAction);
       if (handler!=null) {
    	   bRC=handler.doAction(sAction, htParams , helper.getPropertyHash());
       }
       else {
    		LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "doAction: Unrecognized action = " + sAction);
    		bRC=false;
       }
       return bRC;
    }

    public  String getActionDisplayName(String sAction, Hashtable htParams)
    {
       ICSInstallActionHandler handler;
       String sRC;
       handler = (ICSInstallActionHandler)m_htRegisteredActions.get(sAction);
       if (handler!=null) {
          sRC = handler.getActionDisplayName(sAction, htParams);
       }
       else {
          sRC="Unrecognized action " + sAction;
       }
       return sRC;
    }

    /**
     * An unknown action is logged and treated as not immediate.
     */
    public boolean executeActionImmediately(String sAction, Hashtable htParams)
    {
       ICSInstallActionHandler handler;
       boolean bRC=false;
       handler = (ICSInstallActionHandler)m_htRegisteredActions.get(sAction);
       if (handler!=null) {
          bRC = handler.executeActionImmediately(sAction, htParams);
       }
       else {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "executeActionImmediately: Unrecognized action = " + sAction);
       }
       return bRC;
    }

    public void addActionToPerform(CSInstallAction act)
    {
       m_vActionsToPerform.addElement(act);
    }

    public String replaceVariables(String sInput)
    {
        return helper.replaceVariables(sInput);
    }

    protected void replaceVariables(Hashtable htParams)
    {
		helper.replaceVariables(htParams);
    }

    public String replaceJSKVariables(String sInput)
    {
        return helper.replaceJSKVariables(sInput);
    }

    public void setDialogActionList(CSInstallActionSet ias)
    {
       m_dialogActions = ias;
    }

    /**
     * Each action whose handler asks for immediate execution runs now, its result ignored, and is
     * left out of the list; the others are queued in order.
     */
    public void setActionList(CSInstallActionSet ias)
    {
       if (ias!=null) {
          m_dialogActions = null;
          m_actionsInProgress = new CSInstallActionSet();
          int nCount=ias.getActionCount();
          for (int ni=0; ni < nCount; ni++) {
             String sName=ias.getName(ni);
             Hashtable htParams=ias.getParameters(ni);
             if (executeActionImmediately(sName, htParams))
                doAction(sName, htParams);
             else
                m_actionsInProgress.addAction(sName, htParams);
          }
       }
       else
          m_actionsInProgress = null;
    }

    public void removeVariable(String sName)
    {
		helper.removeVariable(sName);
    }


    public void addVariable(String sName, String sValue)
    {
       helper.addVariable(sName, sValue);
    }

    /**
     * A false status falls back to the two-argument form.
     */
    public void addVariable(String sName, String sValue, boolean status)
    {
    	if(status)
    		helper.addVariable(sName, sValue, status);
    	else
    		helper.addVariable(sName, sValue);
    }

    public void saveProperties()
    {
       helper.saveProperties();
    }

    public String getVariable(String sName)
    {
        return helper.getVariable(sName);
    }

    public Enumeration getVariableNames()
    {
       return helper.getPropertyHash().keys();
    }

    public int getActionCount()
    {
       int nRC=m_actionsInProgress.getActionCount();
       nRC+= m_nExtraActionCount;
       return nRC;
    }

   /**
    * Hands out the current index and advances it: with three actions, successive calls give 0, 1
    * and 2, then -1 with false. The chosen index, or -1, is also passed to the action set.
    */
   protected boolean setNextAction()
   {
	   int nCount=m_actionsInProgress.getActionCount();
       boolean bRC;
       if (m_nCurrentActionID < nCount) {
          m_nActionIDToExecute=m_nCurrentActionID++;
          bRC= true;
       }
       else {
          m_nActionIDToExecute=-1;
          bRC= false;
       }
       m_actionsInProgress.setCurrentID(m_nActionIDToExecute);
       return bRC;
   }

    /**
     * Clears the error flag and selects index 0; returns false for an empty list.
     */
    public boolean primeActionList()
    {
       m_nCurrentActionID=0;
       m_nActionIDToExecute=-1;
       m_bErrors= false;
       return setNextAction();
    }

    public String getCurrentActionDisplayName()
    {
       String sRC="";
       if(m_nActionIDToExecute!=-1) {
          String sName=m_actionsInProgress.getName(m_nActionIDToExecute);
          Hashtable htParams=m_actionsInProgress.getParameters(m_nActionIDToExecute);
          sRC=getActionDisplayName(sName, htParams);
       }
       return sRC;
    }

    /**
     * Returns false both after a failure and after the last action succeeds, because setNextAction
     * then has nothing left; errors() tells the two apart.
     */
    public boolean performCurrentAction()
    {
       boolean bRC=false;
       if(m_nActionIDToExecute!=-1) {
           if(m_bErrors==false){
               String sName=m_actionsInProgress.getName(m_nActionIDToExecute);
    		   Hashtable htParams=m_actionsInProgress.getParameters(m_nActionIDToExecute);
    		   if(htParams!=null){
    			   // Substitution works on a shallow copy, so the stored parameters keep their
    			   // unresolved values.
    			   htParams= (Hashtable )htParams.clone(); //duplicate
    			   replaceVariables(htParams);    			   
    		   }
    		   try{
    			   bRC=doAction(sName, htParams);
    		   }catch(Exception e){
	    		   LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "performCurrentAction: Exception caught: ", e);
    		   }
    		   if (bRC==true){
    			   bRC=setNextAction();
    		   }else{
                   m_bErrors= true;
                }
           }
       }
       return bRC;
    }

    public CSInstallActionSet getActionsInProgress(){
       if(m_dialogActions!=null){ return m_dialogActions;}
       return m_actionsInProgress;
    }
    
    public ResolveVariablesUtil getResolveVariablesUtil(){
    	return helper;
    }
    
    
    /**
     * Returns true if this is spark install
     */
    public boolean isSparkInstall(){
    	return config.isSparkInstall();
    }
    
   
    public boolean isProductAutoSelect(){
    	return config.isProductAutoSelect();
    }
    
    /**
     * Returns the negation of the configuration's silent install flag.
     */
    public boolean isSilentInstall(){
    	return !config.isSilentInstall();
    }
    
	/**
	 * @return Returns the iNIVariables.
	 */
	public  String getINIVariables() {
		return config.getINIVariables();
	}
	
	/**
	 * @return Returns the iNIHashVariables.
	 */
	public HashMap getINIHashVariables() {
		return config.getINIHashVariables();
	}    
	
	
	public BasicConfiguration getConfig(){
		return config;
	}  
	
	/**
	 * Builds the actions that run right after the app server starts in a cluster install: a
	 * STARTAPPSERVER that waits for restart, then two EXECUTECOMMAND calls. Values in the form
	 * Variables.* stay unresolved here; performCurrentAction substitutes them on a copy before
	 * running.
	 */
	private CSInstallActionSet getClusterActionSet(){
		CSInstallActionSet clusterSet  = new CSInstallActionSet();
		//Adding action for the start app server
        Hashtable htArgs  = new Hashtable();
        htArgs.put("HOST", "Variables.CSInstallWebServerAddress");
        htArgs.put("APPSERVERPATH", "Variables.CSInstallAppServerPath");
        htArgs.put("WAITFORRESTART", "TRUE");
        clusterSet.addAction("STARTAPPSERVER",htArgs);
        //add action for setting the jsp root property.
        htArgs = new Hashtable();
        htArgs.put("NAME", "SETJSPROOT");
        Map hmReadURLArgs  = new HashMap();
        hmReadURLArgs.put("USERNAME", "Variables.CSInstallAccountName");
        hmReadURLArgs.put("PASSWORD", "Variables.CSInstallAccountPassword");
        hmReadURLArgs.put("DISPLAYTEXT", "Setting the jsp root property");
        hmReadURLArgs.put("URL", "Variables.CSConnectStringInstall");
        htArgs.put("ARGUMENT",hmReadURLArgs);
        
        clusterSet.addAction("EXECUTECOMMAND", htArgs);
        // this action is done to set the cluster member configuration after the startappserver 
        htArgs = new Hashtable();
        htArgs.put("NAME", "ClusterMemberConfiguration");
        htArgs.put("DISPLAYTEXT", "Setting cluster member configuration for database");
        hmReadURLArgs  = new HashMap();
        hmReadURLArgs.put("USERNAME", "Variables.CSInstallAccountName");
        hmReadURLArgs.put("PASSWORD", "Variables.CSInstallAccountPassword");
        hmReadURLArgs.put("URL", "Variables.CSConnectStringInstall");
        hmReadURLArgs.put("FILE", "Variables.$INSTALLDIR/cscore.xml");
        htArgs.put("ARGUMENT",hmReadURLArgs);
        // add action to execute command.
        clusterSet.addAction("EXECUTECOMMAND", htArgs);
       
        return  clusterSet;
	}
	
	/**
	 * A single EXECUTECOMMAND action for development installs, inserted by the final orderActions
	 * pass.
	 */
	private CSInstallActionSet getFinalActionSet(){
		CSInstallActionSet finalSet  = new CSInstallActionSet();
        Hashtable htArgs  = new Hashtable();
        htArgs.put("NAME", "InstallFinalTaskList");
        htArgs.put("DISPLAYTEXT", "Excecuting the final task");
        Map hmReadURLArgs  = new HashMap();
        hmReadURLArgs.put("USERNAME", "Variables.CSInstallAccountName");
        hmReadURLArgs.put("PASSWORD", "Variables.CSInstallAccountPassword");
        hmReadURLArgs.put("URL", "Variables.CSConnectStringInstall");
        hmReadURLArgs.put("FILE", "Variables.$INSTALLDIR/cscore.xml");
        htArgs.put("ARGUMENT",hmReadURLArgs);
        finalSet.addAction("EXECUTECOMMAND", htArgs);
        return  finalSet;
	}
}
