package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Util.ftErrors;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Upgrade command is used to install/patch upgrade/pkupgrade to the latest version depending on the current version. 
 *
 */
public class Upgrade extends Command{
	
	private static final String _tablenames="FILENAMES";
	private static final String _pagename="PAGENAME";
	private static final String _dir="CATALOGDIRECTORY";		
	private static final String  _upgradefrom    = "UPGRADEFROM";
	private static final String  _upgradeto      = "UPGRADETO";
	private static final String  _versionto      = "VERSIONTO";
	private static final String  _versionfrom    = "VERSIONFROM";

	private static final String  _importtype      = "IMPORT";
	private static final String  _callelementtype = "CALLELEMENT";
	private static final String  _type = "TYPE";

	
	private String from = null;
	private String to = null;
	private String tables = null;
	private String pagename = null;
	private String catalogdirectory = null;
	private String _username = null;
	private String _password = null;
	
	private String commandtype = null;
	
	private boolean doUpgrade =  true;
	
	/**
	 * Default source versions. A comma-separated VERSIONFROM replaces the whole list. Entries are
	 * compared case-insensitively but are not trimmed, so "Burns, Burns2" yields " Burns2".
	 */
	private String[] versions_from =  new String[]{"Burns2","Burns3", "Burns"};
	/**
	 * Stays null unless VERSIONTO is given, and verify then skips the target-version check.
	 */
	private String[] versions_to =  null;
	
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	
	public Upgrade() 
	{
		super();
	}

	/**
	 * Initialize the parameters and variables for the command
	 */
	public void init()
	{
		super.init();
		
		this.cmdStatus.setCommand( this.getCommandName());
		
		_username =  this.helper.getParamValue( this.params, "USERNAME", false );
		_password =  this.helper.getParamValue( this.params, "PASSWORD", false );
				
		from  = helper.getParamValue( this.params, _upgradefrom, false );
		to  = helper.getParamValue( this.params, _upgradeto, false );
		tables =  helper.getParamValue( this.params, _tablenames, false );
		pagename =  helper.getParamValue( this.params, _pagename, false );
		catalogdirectory  = helper.getParamValue( this.params, _dir, false );
		commandtype =  helper.getParamValue( this.params, _type, false ); 
	
		String versionfrom =  helper.getParamValue( this.params, _versionfrom, false );
		if(versionfrom != null)
			versions_from = versionfrom.split(",");
		
		String versionto =  helper.getParamValue( this.params, _versionto, false );
		if(versionto != null)
			versions_to = versionto.split(",");
		
		
		
		// When TYPE is missing, exec takes the IMPORT path.
		if(commandtype == null)
			commandtype =  _importtype;
	
	}
	
	/**
	 * Check if all required parameters are provided and are in correct format and version if elements/files to be imported and store in
	 * private variables
	 */
	public void verify()
	{
		boolean found = false;
		boolean foundTo = false;
		// Fails only when both ways of naming the work are incomplete: FILENAMES with PAGENAME,
		// and UPGRADEFROM with UPGRADETO. versions_from is never null here, because it has a
		// default and split never returns null.
		if((tables == null || pagename == null) && (from == null || to == null || versions_from == null )){
			doUpgrade = false;
			// error
			log.error(this.getCommandName() + " - invalid parameters" );
			this.cmdStatus.setError(ftErrors.badparams);
			this.cmdStatus.setResult(false);
			this.cmdStatus.setReason(this.getCommandName()+ "failed");		    
			log.error(this.getCommandName()+ "  We did not find any file or element to upgrade or may be missing required parameters");		    
			return;
		}
		else if(pagename == null && catalogdirectory == null){//there should be some value in one of these parameter
			// error
			log.error(this.getCommandName() + " - missing parameters" );
			this.cmdStatus.setError(ftErrors.badparams);
			this.cmdStatus.setResult(false);
			this.cmdStatus.setReason(this.getCommandName()+ "failed");		    
			doUpgrade = false;
			return;
		}
		else{
			// Whatever is set here, doUpgrade is overwritten by the version match below.
			doUpgrade = true;//true as we need to execute command anyway
			this.cmdStatus.setError(ftErrors.success);
			this.cmdStatus.setResult(true);
			this.cmdStatus.setReason(this.getCommandName()+ "nothing to upgrade");
		}

	    // A missing UPGRADEFROM matches none of the listed versions.
	    for(String str : versions_from){
	    	if(str.equalsIgnoreCase(from)){
	    		found = true;
	    		log.info(this.getCommandName()+ "  We are upgrading from the version= " + from);	    		
	    	}
	    }
		
		if(versions_to != null)
			for(String str : versions_to){
				if(str.equalsIgnoreCase(to)){
					foundTo = true;
					log.info(this.getCommandName()+ "  We are upgrading to the version =" + to);	    		
				}
			}
		
		// only the source version decides whether an upgrade runs
		if(found)
			doUpgrade = true;
		else{
			doUpgrade = false;
			log.info(this.getCommandName()+ "  Upgrade is not required from " + from);	    		
		}		
		
	}
	
	/**
	 * Use commandFactory to return the class for the next command IMPORTCATALOG and execute it.
	 */
	public void exec()
	{		
		// These keys are never forwarded to READURL. COMMANDNAME keeps the value READURL instead
		// of being replaced by this command's name. TYPE and VERSIONFROM belong to this command
		// only.
		List<String>  ignoreParameters = new ArrayList<String>();
		ignoreParameters.add("COMMANDNAME");
		ignoreParameters.add("ERRORMESSAGE");
		ignoreParameters.add(_type);
		ignoreParameters.add(_versionfrom);
		
		// When no upgrade is needed, nothing runs and the status set in verify stands.
		if(doUpgrade){
			// Hashtable rejects null values, so every value put below must be non-null. The
			// optional ELEMENTDIRECTORY is guarded for that reason.
			Hashtable htParams = new Hashtable();
			
			if(commandtype.equalsIgnoreCase(_importtype)){
				htParams.put("ics",ics);
				htParams.put("helper", helper);
				htParams.put("COMMANDNAME", "IMPORTCATALOG");
				if(tables != null)
					htParams.put("INCLUDEFILES",tables);
				if(_username != null)
					htParams.put("USERNAME", _username);
				if(_password != null)
					htParams.put("PASSWORD", _password);
				if(catalogdirectory != null)
					htParams.put("CATALOGDIRECTORY", catalogdirectory);
				
				String elementdirectory =  helper.getParamValue( this.params, "ELEMENTDIRECTORY", false );
				if(elementdirectory != null)
					htParams.put("ELEMENTDIRECTORY", elementdirectory);				
			}
			else  if(commandtype.equalsIgnoreCase(_callelementtype)){				
				htParams.put("COMMANDNAME", "READURL");
				htParams.put("ics",ics);
				htParams.put("helper", helper);
				
				// Only String values are copied, so the ics and helper objects put above are kept.
				// Keys named "null" or "empty" in any letter case are skipped, and so are the
				// ignored keys.
				Enumeration e = params.keys();
				while( e.hasMoreElements() ) {
					String sKey = (String) e.nextElement();
					Object objValue = params.get( sKey );
					if( objValue instanceof String && sKey != null && !sKey.equalsIgnoreCase("null")
							&& !sKey.equalsIgnoreCase("empty")
							&& !ignoreParameters.contains(sKey)){
						String sValue = (String) objValue;
						htParams.put(sKey, sValue);
					}
				}
				
			}
			else{
				// An unknown TYPE counts as success without running anything.
				cmdStatus.setResult(true);
				cmdStatus.setReason(this.getCommandName()+ "nothing to upgrade");
				return;
			}
				
			final ICommand cmd = CommandFactory.newCommandInstace(htParams);
			String response = cmd.execute();
			
			log.info(this.getCommandName()+"  called successfully "+ response);

			// The final status comes from the sub-command's response string.
			cmdStatus.setFromData(response);
		}
	}
	
	/**
	 * Gets the name of this command.  This is used to build it's workflow status bean and
	 * also used to log status.
	 * @return Returns the name of command.
	 */
	protected String getCommandName()
	{
		return "UPGRADE";
	}
}
