/*
 * Drives a console-mode product install or uninstall through an injected action manager, setup
 * engine, parser list and dependency manager. A start event, from actionPerformed(1) or the Enter
 * key, kills any earlier threads and launches a Worker. The Worker takes one parser at a time,
 * loads its packages' actions into the action manager and performs them, waiting while stalled.
 * After a successful install it clears resume variables, saves properties, writes INI variables
 * into aldeno.ini, updates the dependency manager and exits. After a failure it offers a retry,
 * and the next start resumes in the failed product only if the resolved settings still match the
 * snapshot taken then. Button setters and cursor hooks have empty bodies, so progress goes to the
 * log.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.CSInstallUtil;
import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prompts go through CSInstallUtil popups. The action manager, engine, parser list, dependency
 * manager and property table must be set through their setters before actionPerformed(1). The
 * start path and the Worker use them without null checks.
 */
public class ftInstallDialog implements SilentListener, KeyListener
{

	/**
	 * Compared with the parser count in Worker.run to flag the last product. It is incremented
	 * after each product that finishes without errors, and reset to zero on a fresh start or an
	 * uninstall retry.
	 */
	public int m_nDeployedPrds = 0;// keeps track of number of deployedProducts,
									// this is useful in managing how you
									// proceed spark installation.
	boolean bInstall = true;
	public static final String m_sTaskStartInstall = "START_INSTALL";
	public static final String m_sTaskStepCompleted = "STEP_COMPLETED";
	public static final String m_sInstallDialogPrevious = "Install_Previous";
	public static final String m_sInstallDialogStart = "Install_Start";
	public static final String m_sInstallDialogExit = "Install_Exit";
	public static final String m_sInstallDialogHelp = "Install_Help";
	private static final String m_sUserCurrent = "user.dir";
	private static final String m_sInstallProp = "install.ini";
	public static final String m_sInstallDialogIcon = "csinstalldialogicon";
	/**
	 * Static, so every construction replaces the single instance shared by all dialogs.
	 */
	protected static BasicConfiguration configuration;
	public static final String m_sInstallDialogBanner = "csinstalldialogbanner";
	static protected final Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	protected CSSetup parent;
	protected CSSetupEngine m_setupEngine;
	/**
	 * m_htSavedProperties is a clone of the resolved property table, taken when the user accepts a
	 * retry after an install failure. The next start compares against it to decide whether to
	 * resume.
	 */
	protected Hashtable m_htProperties, m_htSavedProperties;
	protected InstallActionManager m_actionManager;
	protected String m_sHeading;
	protected Vector m_vParsers;
	/**
	 * Index into m_vParsers of the product being deployed. Worker advances it after each product
	 * without errors, and a start that finds changed settings resets it to 0.
	 */
	protected int m_nCurrentParser;
	public static final String fileName = "COM/AldeNo/Apps/Install/javaHelp/docs/search/fw.hs";
	/**
	 * Set through stall(true). While it is set, Worker sleeps in 500 ms steps instead of
	 * performing the next action. Every start clears it.
	 */
	protected boolean m_bStalled;
	public static final String clientLog = "Client Log";
	public static final String serverLog = "Server Log";
	protected DependencyManager m_dependencyManager;
	/**
	 * True after the user accepts a retry following an install failure. setActionsForParser then
	 * keeps the existing action list and Worker skips priming it, so the run continues in the
	 * failed product. It is cleared when a product completes or when a start finds changed
	 * settings.
	 */
	protected boolean m_bContinueOnwards; 
	private int tempHeight;
	

	/**
	 * Leaves every collaborator null, so they must be injected through the setters. It also zeroes
	 * the progress counters.
	 */
	public ftInstallDialog(CSSetup parentFrame, String title)
	{
		super();
		parent = parentFrame;
		this.m_bStalled = false;
		this.m_bContinueOnwards = false;
		this.m_htProperties = null;
		this.m_htSavedProperties = null;
		this.m_setupEngine = null;
		this.m_actionManager = null;
		this.m_sHeading = "";
		this.m_nCurrentParser = 0;
		this.m_vParsers = null;
		this.m_dependencyManager = null;
			this.configuration = new BasicConfiguration();
		initProgressBar();
		createMessageArea();
	}

	/**
	 * Returns the full path of install.ini in the working directory (user.dir), not a directory.
	 * Returns null when that file does not exist.
	 */
	protected String getInstallDirectory()
	{
		String sPropFile = getUserDirectory(m_sUserCurrent) + "/" + m_sInstallProp;
		sPropFile = ftUtil.osSafeSpec(sPropFile);

		// check to see that it's a valid install.ini file
		if (!ftUtil.fileExists(sPropFile))
		{
			sPropFile = null;
		}

		return sPropFile;
	}

	/**
	 * Reads the named system property, turns backslashes into slashes and strips one trailing
	 * slash unless the value is the root. Example: C:\inst\ becomes C:/inst, while / stays /. The
	 * property must be set, since its value is used directly.
	 */
	protected String getUserDirectory(String sPathToGet)
	{
		String sDir = System.getProperty(sPathToGet);
		sDir = sDir.replace('\\', '/');
		if (!sDir.equals("/"))
		{
			// if not the root directory
			if (sDir.endsWith("/"))
			{
				sDir = sDir.substring(0, sDir.length() - 1);
			}
		}
		return sDir;
	}

	/**
	 * Loads the file as java.util.Properties and returns the value for the key. Returns null when
	 * the key is missing, when the value fails ftUtil.goodString, or when loading throws; load
	 * errors are only logged.
	 */
	protected String getPropertyValFromFile(String file, String property)
	{
		String sReturnStr = null;
		FileInputStream fis = null;
		Properties props;
		try
		{
			fis = new FileInputStream(file);
			props = new Properties();
			props.load(fis);
			String sPropertyValue = props.getProperty(property);
			if (ftUtil.goodString(sPropertyValue))
			{
				sReturnStr = sPropertyValue;
			}
		}
		catch (Exception exception)
		{
			log.error(classID + "getPropertyFromFile() - Exception loading file: " + file);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return sReturnStr;
	}

	public void setTestButtonEnabled(boolean value)
	{
		//UMP drop down button
		if (value)
		{
			if (!ftUtil.goodString(m_actionManager.getVariable("midpoint")))
			{
				return;
			}
		}
	}

	/**
	 * Drop schema button handler
	 * Drop schema button is enable for the single server install if failure point found
	 * and at least four parsers are present
	 * @param value
	 */
	public void setDropSchemaEnabled(boolean value)
	{
		//UMP drop down button
		if (value)
		{
			if (m_actionManager == null || m_vParsers == null)
			{
				return;
			}

			if (!"single".equalsIgnoreCase(m_actionManager.getVariable("CSInstallType")) || !ftUtil.goodString(m_actionManager.getVariable("midpoint")))
			{
				return;
			}

			if (m_vParsers.size() < 4)
			{
				return;
			}
		}
	}

	public void setInstallButtonEnabled(boolean value)
	{
		//UMP drop down button
	}
	/**
	 * Stores the caller's vector reference itself, so the in-place reordering done by
	 * setActionsForParser is visible to the caller.
	 */
	public void setParserList(Vector vParsers)
	{
		m_vParsers = vParsers;
	}
	public void setDependencyManager(DependencyManager dp)
	{
		m_dependencyManager = dp;
	}
	public boolean setActionsForParser()
	{
		return setActionsForParser(false);
	}
	/**
	 * Chooses the next product's actions. It first moves the parser whose product XML ends in
	 * cscore.xml to index 0, so that product is deployed first; if several match, the last one
	 * found is moved. Example: [a.xml, x/cscore.xml, b.xml] becomes [x/cscore.xml, a.xml, b.xml].
	 * Returns false once m_nCurrentParser has passed the last parser, which ends Worker's loop.
	 */
	public boolean setActionsForParser(boolean bfinal)
	{
		boolean bRC = false;
		int nCorePos = -1;
		for (int i = 0; i < m_vParsers.size(); i++)
		{
			InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(i);
			String strProduct = p.getProductXMLFile();
			String cscoreXML = "cscore.xml";
			boolean bEndsWith = strProduct.endsWith(cscoreXML);
			if (bEndsWith)
			{
				nCorePos = i;
			}
		}

		// Skipped when no parser matches or the match is already first, so later calls leave the
		// order unchanged.
		if(nCorePos != -1 && nCorePos != 0)
		{
			InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(nCorePos);
			m_vParsers.remove(nCorePos);
			m_vParsers.add(0,p);
		}

		// On a resumed retry nothing is rebuilt and true is returned, leaving the action manager's
		// current list in place.
		if (!m_bContinueOnwards)
		{
			if (m_nCurrentParser < m_vParsers.size())
			{
				InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(m_nCurrentParser);
				Vector vPackages = p.getPackages();
				CSInstallActionSet ias = new CSInstallActionSet();
				int nSize = vPackages.size();
				// Packages that the parser does not resolve (getPackage returns null) are skipped.
				// The rest append their actions in the parser's package order.
				for (int ni = 0; ni < nSize; ni++)
				{
					String sPackage = (String)vPackages.elementAt(ni);
					InstallPackage pkg = p.getPackage(sPackage);
					if (pkg != null)
					{
						pkg.appendActions(ias);
					}
				}
				m_actionManager.setActionList(ias);
				// bfinal is true only for the last product, as computed in Worker.run.
				m_actionManager.orderActions(bfinal);
				bRC = true;
			}
			else
				bRC = false;
		}
		else
		{
			bRC = true;
		}

		return bRC;
	}
	public void setExitButtonEnabled(boolean value)
	{
		//UMP drop down button
	}

	public void setPreviousButtonEnabled(boolean value)
	{
		//UMP drop down button
	}

	public void setNextButtonEnabled(boolean value)
	{
		//UMP drop down button
	}

	public void setHelpButtonEnabled(boolean value)
	{
		//UMP drop down button
	}

	public void setInstallHeading(String value)
	{
		m_sHeading = value;
	}

	public void setExitButtonText(String value)
	{

	}

	public void setPreviousButtonText(String value)
	{

	}

	public void setNextButtonText(String value)
	{

	}

	public void setHelpButtonText(String value)
	{

	}

	public void setInstallButtonText(String value)
	{

	}

	public void setCSInstallInfo(Hashtable htProperties)
	{
		m_htProperties = htProperties;
	}

	public void setEngine(CSSetupEngine eng)
	{
		m_setupEngine = eng;
	}

	public void setActionManager(InstallActionManager mgr)
	{
		m_actionManager = mgr;
	}

	/**
	 * The flag is checked before each action, so a running action completes before the pause takes
	 * effect.
	 */
	public void stall(boolean b)
	{
		m_bStalled = b;
	}


	/**
	 * Method: closeApplication Method closes the application
	 * @return void
	 */
	private void closeApplication()
	{
		try
		{
			Runtime rt = Runtime.getRuntime();
			// Runtime.exit does not return normally, so no code after a call to closeApplication
			// runs.
			rt.exit(0);
		}
		catch (Exception exception)
		{
			log.error(classID + "closeApplication:  Exception caught killing threads: ", exception);
		}
	}

	/**
	 * Invoked when a key has been pressed. See the class description for
	 * {@link KeyEvent} for a definition of a key pressed event.
	 */
	public void keyPressed(KeyEvent e)
	{
	}

	/**
	 * Invoked when a key has been released. See the class description for
	 * {@link KeyEvent} for a definition of a key released event.
	 */
	public void keyReleased(KeyEvent e)
	{
		int code = e.getKeyCode();
		// Enter maps to the start event 1 and Escape to the exit event 4 of actionPerformed(int);
		// other keys are ignored.
		if (code == KeyEvent.VK_ENTER)
		{
			// start
			actionPerformed(1);
		}
		else if (code == KeyEvent.VK_ESCAPE)
		{
			// exit
			actionPerformed(4);
		}
	}

	/**
	 * Invoked when a key has been typed. See the class description for
	 * {@link KeyEvent} for a definition of a key typed event.
	 */
	public void keyTyped(KeyEvent e)
	{
	}
	/**
	 * Writes the action manager's INI variables into aldeno.ini under the install directory. The
	 * directory comes from the table given to setCSInstallInfo, and variable references in the
	 * path are then resolved. getINIVariables is a comma-separated list of names, and each name's
	 * value is looked up in getINIHashVariables. Names are not trimmed, so a space after a comma
	 * stays part of the name.
	 */
	public void  saveFileORIG()
	{
		m_actionManager.getVariable("CSInstallDirectory");
		String sIniPath = (String)m_htProperties.get("CSInstallDirectory");
		String sIniFile = sIniPath + "/" + "aldeno.ini";		
		sIniFile = m_actionManager.replaceVariables(sIniFile);
		sIniFile = ftUtil.osSafeSpec(sIniFile);		
		try 
		{
			String[] strVarValue = (m_actionManager.getINIVariables()).split(",");
			String hashValue = null;
		    for(int i= 0; i<strVarValue.length; i++)
		    {
		    	// With an empty INI hash, nothing is written for any name; null values are dropped
		    	// by addVariableIni.
		    	if((m_actionManager.getINIHashVariables()).size() > 0)
		    	{
					hashValue = (String) m_actionManager.getINIHashVariables().get(strVarValue[i]);
					addVariableIni( strVarValue[i] , hashValue , sIniFile);	
		    	}			
		    }
		  } 
		catch(Exception ex) 
		{
		  log.error(classID + "Error while getting the actionManager Value" + ex);
		}
				
	}

	/**
	* This method will modify/add a var in the INI file
	* @param sName - Name of the var
	* @param sValue - Value of the var
	* @param sFile - Name of INI file
	*/
	public void addVariableIni(String sName, String sValue, String sFile)
	{
	 // Only non-empty names and values are written. The file must already exist: it is loaded
	 // first, and a missing file ends in a logged exception with nothing written.
	 if (ftUtil.goodString(sName) &&
			 ftUtil.goodString(sValue))
	 {
	   FileInputStream fis = null;
	   FileOutputStream fos = null;
	   Properties props;
	   try
	   {
		fis = new FileInputStream(sFile);
		props = new Properties();
		 props.load(fis);
		 // The input stream is closed before the same file is reopened for writing, because
		 // FileOutputStream truncates it.
		 fis.close();
		 fis = null;
		 props.setProperty(sName, sValue);

		 fos = new FileOutputStream(sFile);
		 // Properties.store rewrites the whole file from the loaded entries, so the original
		 // comments and line order are not kept. The header comment is the build version with
		 // newlines replaced by spaces, so it stays on one line.
		 props.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
		 fos.close();
		 fos = null;
		}
		catch (Exception exception)
		{
		 log.error(classID + "addVariable: Exception caught:  ", exception);
		}
		finally
		{
		 // Closes whichever stream an exception left open. Both are set to null after a normal
		 // close, so nothing is closed twice.
		 try
		 {
		  if (fis != null)
		   fis.close();
		 }
		 catch (Exception e)
		 {
		 }
		 try
		 {
		  if (fos != null)
		   fos.close();
		 }
		 catch (Exception e)
		 {
		 }
		}
	 }
	}
	/**
	 * Method: actionPerformed Invoked when an action occurs.
	 * Event codes: 1 start, 2 drop schema, 3 test, 4 exit.
	 * @param event -
	 *                int event type
	 * @return void
	 */
	public void actionPerformed(int event)
	{
		try
		{
			// Start: reads the install mode, decides between resume and restart, then replaces any
			// running Worker and Sleeper with new ones.
			if (event == 1)
			{
				m_bStalled = false;
				setInstallButtonEnabled(false);
				setPreviousButtonEnabled(false);
				setDropSchemaEnabled(false);
		        String sInstall = m_actionManager.getVariable("bCSInstall");
		        // Boolean.valueOf yields true only for "true" in any letter case. For example,
		        // "yes" selects uninstall.
		        if(ftUtil.goodString(sInstall))
		        	bInstall = Boolean.valueOf(sInstall).booleanValue();
				// compare old and new hash table, still can be the same eg.
				// db details for single db server same as custom collaboration db server.
		        Hashtable htProperties = m_actionManager.getResolveVariablesUtil().getPropertyHash();
				// A resume happens only when the resolved settings match the snapshot from the
				// last failure retry. Otherwise all counters return to the first product, and
				// setfailure then resetfailure are called on the action manager.
				boolean bCompareHashTable = compareSavedHashTable(htProperties);
				// reset the fail count
				if (bCompareHashTable == false)
				{
					m_bContinueOnwards = false;
					m_nDeployedPrds = 0;
					m_nCurrentParser = 0;
					m_actionManager.setfailure();
					m_actionManager.resetfailure();
				}
				// For a Spark uninstall, the dependency manager is prepared before the Worker
				// starts.
				if(!bInstall && m_actionManager.getConfig().isSparkInstall())
					m_dependencyManager.prepareForUninstall();
						
				if(bInstall)
					updateProgressHeading("Installation in progress...");
				else
					updateProgressHeading("UnInstallation in progress...");
				// kill only clears the old thread's flag and interrupts it; it does not wait for
				// the thread to end.
				if (thread != null && thread.isAlive())
				{
					thread.kill();
				}
				thread = new Worker();
				thread.start();
				if (sleepThread != null && sleepThread.isAlive())
				{
					sleepThread.kill();
				}
				sleepThread = new Sleeper();
				sleepThread.start();
			}
			else if (event == 3)
			{
				// Runs the engine's configuration test and prints the result to standard output.
				String message = m_setupEngine.testcs();
				 System.out.println("Test Sites Configuration : " + message);
			}
			else if (event == 2)
			{
				CSInstallUtil csUtilWorker = new CSInstallUtil(m_setupEngine);
				// Drops the schema only after a yes answer, then prints whether cleandatabase
				// reported success.
				boolean yes = csUtilWorker.popupYesNo("Are you sure you want to drop all Sites tables?" , "Drop Sites Tables");
				if(yes)
				{
					boolean dropSchema = m_setupEngine.cleandatabase();
					String mess = "Error dropping the Sites schema, check log for more details";
					if(dropSchema)
					{
						mess = "Sites tables are successfully dropped";
					}
					 System.out.println("Drop Sites Tables  : " + mess);
				}
			}
			else if (event == 4)
			{
				closeApplication();
			}
		}
		catch (Exception e)
		{
			log.error(classID + "actionPerformed. " + "Exception caught in actionPerformed(): ", e);
		}
	}
	
	/**
	 * Returns true only when both tables are non-empty and every current key not excluded by
	 * ValidateKeyValue exists in the snapshot with an equal value. Keys that are only in the
	 * snapshot are not checked. Example: snapshot {A=1, Date=x} against current {A=1, Date=y}
	 * gives true, since Date is ignored. Current {A=1, B=2} gives false because B is missing from
	 * the snapshot. A non-String value throws ClassCastException, which is logged and yields
	 * false.
	 */
	protected boolean compareSavedHashTable(Hashtable htProperties)
	{
		Iterator it;
		String key;
		boolean bCompareHashTable = false;
		try
		{
			// With no snapshot, as on the first start, the result is false and a fresh start
			// follows.
			if ((m_htSavedProperties != null && !m_htSavedProperties.isEmpty()) && (htProperties != null && !htProperties.isEmpty()))
			{
				it = (htProperties.keySet()).iterator();
				while (it.hasNext())
				{
					key = (String)it.next();
					if (ValidateKeyValue(key))
					{
						if (m_htSavedProperties.containsKey(key))
						{
							String savedValue = (String)m_htSavedProperties.get(key);
							String value = (String)htProperties.get(key);
							if (savedValue.compareTo(value) == 0)
							{
								bCompareHashTable = true;
							}
							else
							{
								bCompareHashTable = false;
								break;
							}
						}
						else
						{
							bCompareHashTable = false;
							break;
						}
					}
					else
						bCompareHashTable = true;
				}
			}
		}
		catch (Exception e)
		{
			log.error(classID + "compareSavedHashTable. " + "Exception caught in compareSavedHashTable(): ", e);
			bCompareHashTable = false;
		}
		return bCompareHashTable;
	}

	/**
	 * Returns false for the fixed list of names below, which are left out of the resume
	 * comparison, and true for every other key. The key must not be null.
	 */
	public boolean ValidateKeyValue(String key)
	{
		if (key.equals("upgradelog") || key.equals("Date") || key.equals("bDoFromCatC51To61") || key.equals("bDoAllCatCProperties") || key.equals("bDoFromAFK51To61")
				|| key.equals("bDoFromAC36xTo40") || key.equals("bDoFromMS45To51") || key.equals("bDoAllCCProperties")
				|| key.equals("bDoFromCatC40To45") || key.equals("bDoFromComC45To51") || key.equals("bDoFromAC51To61") || key.equals("bDoAllMSProperties")
				|| key.equals("bDoFromAFK40To45") || key.equals("bDoAllAFKProperties") || key.equals("bDoAllACProperties") || key.equals("bDoFromAC40To45")
				|| key.equals("bDoFromMS51To61") || key.equals("bDoFromComC51To61") || key.equals("bDoFromCC45To51") || key.equals("bDoFromAFK36xTo40")
				|| key.equals("bDoAllComCProperties") || key.equals("bDoFromMS40To45") || key.equals("bDoFromComC40To45")
				|| key.equals("bDoFromCatC45To51") || key.equals("bDoFromCatC36xTo40") || key.equals("bDoFromCC36xTo40") || key.equals("bDoFromAFK45To51")
				|| key.equals("bDoFromCC51To61") || key.equals("bDoFromCC40To45") || key.equals("bDoFromMS36xTo40") || key.equals("bDoFromAC45To51")
				|| key.equals("bDoFromComC36xTo40") || key.equals("GrantList") || key.equals("ACTableNames") || key.equals("$PLATFORM"))
			return false;
		return true;
	}
	/**
	 * Method: stopThreads Method stops the threads
	 * @return void
	 */
	public void stopThreads()
	{
		// Kills the Sleeper first, then the Worker. Both must have been created by a start; any
		// exception is only logged.
		try
		{
			if (sleepThread.isAlive())
			{
				sleepThread.kill();
			}
			if (thread.isAlive())
			{
				thread.kill();
			}
		}
		catch (Exception e)
		{
			log.error(classID + "stopThreads.  Exception caught stopping threads: ", e);
		}
	}

	public void createMessageArea()
	{
		// nothing since silent install
	}

	private void setInstallTasks(int value)
	{
		// installTasks is the step target that Worker.actionPerformed compares currentStep
		// against.
		installTasks = value;
	}

	public void updateInstallTasks(int value)
	{
		// Sets installSteps and leaves installTasks unchanged, then logs the current action's
		// display name.
		installSteps = value;
		updateProgressBar(m_actionManager.getCurrentActionDisplayName(), currentStep);
	}

	private int getInstallTasks()
	{
		return installTasks;
	}

	public void initProgressBar()
	{
		// Zeroes all three counters. It is called from the constructor and before an uninstall
		// retry.
		installSteps = 0;
		currentStep = 0;
		setInstallTasks(0);
	}

	public void updateProgressHeading(String value)
	{

	}

	public void updateProgressBar(String taskValue, int taskNumber)
	{
		// Null or empty names are not logged, so the final calls made with an empty name write
		// nothing.
		if ((null != taskValue) && (taskValue.length()) > 0)
		{
			log.info(taskValue);
		}
	}

	/**
	 * Method: rePaint Method repaints the cs install dialog
	 * @return void
	 */
	private void rePaint()
	{
		//nothing since swing only
	}

	public void setWaitCursorState()
	{
		//nothing since swing only
	}

	public void setNormalCursorState()
	{
		//nothing since swing only
	}

	/**
	 * Method: cleanup This method closes the application
	 * @return void
	 */
	private void cleanup()
	{
		// Stops both threads and the ftTimedHashtable cleaner thread, removes the redeploy
		// variable, saves properties and exits with status 0. An exception is logged and leaves
		// the JVM running.
		try
		{
			if (thread != null && thread.isAlive())
			{
				thread.kill();
			}
			if (sleepThread != null && sleepThread.isAlive())
			{
				sleepThread.kill();
			}
			ftTimedHashtable.killCleanerThread();
			m_actionManager.removeVariable("redeploy");
			//if we exit with saving the progress
			//do not remove the midpoint variable.
			m_actionManager.saveProperties();
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
		}
		catch (Exception e)
		{
			log.error(e,e);
		}
	}

	/**
	 * Method: addActionListener Method adds an action listener
	 *
	 * @param
	 *            actionListener - ActionListener object
	 * @return void
	 */
	public synchronized void addActionListener(ActionListener actionListener)
	{
	}

	/**
	 * Method: removeActionListener Method removes an action listener
	 *
	 * @param
	 *            actionListener - ActionListener object
	 * @return void
	 */
	public synchronized void removeActionListener(ActionListener actionListener)
	{
	}

	/**
	 * Runs the install or uninstall on its own thread, handling one product per outer loop
	 * iteration. It also receives engine progress events through actionPerformed(ActionEvent). Its
	 * own classID field hides the outer one, so its log lines carry the Worker prefix.
	 */
	class Worker extends Thread implements ActionListener
	{

		public Worker()
		{
			// The popup helper is built from the engine set at construction time.
			csUtilWorker = new CSInstallUtil(m_setupEngine);
			m_bRun = true;
		}

		public void run()
		{
			Log panelLog = LogFactory.getLog("com.fatwire.logging.cs.install");
			panelLog.debug(classID + "Installation Started...");
			String strBuff = null;
			try
			{
				// Very important, reset the progress bar counters to zero
				// since the action list is now a different list.
				installSteps = m_actionManager.getExtraActionCount();
				setInstallTasks(installSteps);

				// Read once per run. setActionsForParser only reorders the vector, so the count
				// stays valid.
				int m_nProductsToBeInstalled = m_vParsers.size();
				boolean bfinal = false;// this helps me keep track on what
										// product is being deployed
				while (m_bRun)
				{
					// Example: with 3 parsers and 2 already deployed, 2 + 1 == 3, so the third
					// product's actions are ordered as final.
					if ((m_nDeployedPrds + 1) == m_nProductsToBeInstalled)
					{
						bfinal = true;
					}
					else
					{
						bfinal = false;
					}
					if (setActionsForParser(bfinal))
					{
						boolean bContinue = true;
						// A fresh product's list is primed, and the result decides whether any
						// action runs. On a resumed retry the list is kept, and only the action
						// manager's error flag is cleared.
						if (!m_bContinueOnwards)
							bContinue = m_actionManager.primeActionList();
						else
							m_actionManager.m_bErrors = false;
						// Loops while actions remain or the run is stalled, so a stall keeps the
						// loop going even after the last action returned false.
						while ((bContinue) || (m_bStalled == true))
						{
							// Check to see if we have been stalled
							// by the user. Don't advance if so...
							if (m_bStalled == true)
							{
								Thread.currentThread().sleep(500);
								continue;
							}

							// A false result ends this product's list. currentStep counts only the
							// actions that returned true.
							bContinue = m_actionManager.performCurrentAction();
							if (bContinue == true)
							{
								currentStep++;
							}
							updateProgressBar(m_actionManager.getCurrentActionDisplayName(), currentStep);
						}
						// Errors stop the whole run at this product, and the counters stay on it;
						// a resumed retry depends on this.
						if (m_actionManager.errors())
						{
							m_bRun = false;
						}
						else
						{
							m_nDeployedPrds++;
							m_nCurrentParser++;
							// Clearing the resume flag makes the next product build and prime its
							// own list.
							m_bContinueOnwards = false; 
						}
					}
					else
					{
						// No parser left, which is the normal end of the loop.
						m_bRun = false;
					}

				}
				// Check to see whether the task was aborted before
				// it could finish.
				if (!m_actionManager.errors())
				{
					setPreviousButtonEnabled(false);
					setNormalCursorState();
					if (bInstall)
					{
					updateProgressHeading("Installation Finished Successfully");
					updateProgressBar("", installSteps);
						panelLog.info(classID + "run" + "\n\n" + "Installation Finished Successfully");
						// Clears the status and resume variables and empties the propertybackup
						// folder under the install directory. It then saves properties before
						// saveFileORIG writes aldeno.ini. Every product and its subcomponents are
						// then marked installed.
						m_actionManager.removeVariable("csinstallstatus");
						//upgrade stuff when complete   
						m_actionManager.removeVariable("redeploy");
						m_actionManager.removeVariable("midpoint");
						m_actionManager.removeVariable("TrackingBackUp");
						m_actionManager.removeVariable("UsePropertyBackup");
						//clear the property backup folder.
						String csInstallDirPath = m_actionManager.getVariable("CSInstallDirectory");
						String propertyBackupPath = csInstallDirPath + "/" + "propertybackup";
						ftUtil.emptyfolder(propertyBackupPath, true);
						m_actionManager.saveProperties();				
						saveFileORIG();
						boolean launchLDAPIntegrator = false;
						for (int i1 = 0; i1 < m_nProductsToBeInstalled; i1++)
						{
							InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(i1);
							ProductID pid = p.getProductID();
							if(null!=pid && "ContentServer".equalsIgnoreCase(pid.getProduct()))
							{
								if("single".equalsIgnoreCase(m_actionManager.getVariable("CSInstallType")))
									launchLDAPIntegrator = true;
							}
							m_dependencyManager.markProductInstalled(pid);
							m_dependencyManager.markSubcomponentsInstalled();
						}
						//delete the properties from the ominstall info file.
						String sHomeDir = System.getProperty("user.home");
						if (!sHomeDir.endsWith("/"))
						{
							sHomeDir += "/";
						}
						// A slash is ensured at the end of the home directory before the
						// ominstallinfo folder inside it is emptied, keeping that folder.
						sHomeDir = ftUtil.osSafeSpec(sHomeDir);
						String sOMIIDir = sHomeDir + "/" + "ominstallinfo";						
						Utilities.emptyFolder(sOMIIDir, false);
						csUtilWorker.popupMessage("Installation successful." +
								"\n\nIt is recommended that you set the property secure.CatalogManager\n" +
								"in the aldeno.ini file to true, and restart your application\n" +
								"server, in order to tighten security.\n\n" +
								" For Upgrade Installation, manually enable the search events.\n\n" +
								"Click OK to exit." , m_sHeading);
						// closeApplication exits the JVM, so the failure reset and file deletion
						// below run only after an uninstall.
						closeApplication();
					}
					else
					{
						updateProgressHeading("UnInstallation Finished Successfully");
						updateProgressBar("", installSteps);
						panelLog.info(classID + "run" + "\n\n" + "UnInstallation Finished Successfully");
						//This loop is used to decrement the component counters
						for (int i1 = 0; i1 < m_nProductsToBeInstalled; i1++)
						{
							InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(i1);
							ProductID pid = p.getProductID();
							m_dependencyManager.markProductUnInstalled(pid);
							m_dependencyManager.markSubcomponentsUnInstalled();
						}
						csUtilWorker.popupMessage("UnInstallation Finished Successfully" +
								"\nDelete the web application manually." + "\n\n" + "Click OK to review log file." ,m_sHeading);
					}

					m_actionManager.resetfailure();
					if (redirectFile != null && redirectFile.exists())
						redirectFile.delete();
				}
				else
				{
					if(bInstall)
					{
						handleInstallFailure();
					}
					else
					{
						updateProgressHeading("UnInstallation failed...");
						setNormalCursorState();
						strBuff = "UnInstall failed.                " +
								"\nPlease check log file.                          " +
								"\n\nClick Yes to modify your uninstall choices      " +
								"\nand re-try uninstall.                             " +
								"\n\nClick No to terminate application.            ";
						panelLog.error(classID + "run. " + "\n" + strBuff);
						// Yes rewinds to the first product and clears progress, so the next start
						// repeats the whole uninstall. No exits the application.
						if(csUtilWorker.popupYesNo(strBuff ,m_sHeading))
						{
							initProgressBar();
							setInstallButtonEnabled(true);
							updateProgressHeading("Installation failed...");
							setPreviousButtonEnabled(true);
							panelLog.info(classID + "run. " +
									"\nUser pressed Yes, all log information after" +
									"\nthis line is an uninstall re-try attempt." +
									"\n************************************************" + "\n\n\n");

							m_nDeployedPrds = 0;
							bfinal = false;
							m_nCurrentParser = 0;
							m_actionManager.setfailure();
						}
						else
						{
							closeApplication();
						}
					}
				} // end of bInstall
			}
			catch (Exception e)
			{
				// An InterruptedException from a stall sleep after kill() also ends up here.
				panelLog.error(classID + "run. " + "\nException caught in run(): ", e);
			}
			notifyListeners(stopThreads);
		} // end of runs

		public void kill()
		{
			// run checks m_bRun only before each product. Within a product, the interrupt ends the
			// run only if it lands in the stall sleep.
			m_bRun = false;
			interrupt();
		}
		
		/**
		 * Records the failure in the saved properties before asking about a retry. midpoint is
		 * checked before it is removed, so csinstallstatus=failure is written only when a midpoint
		 * existed. UsePropertyBackup is set to true either way. On yes it sets the resume flag and
		 * snapshots the resolved properties; on no it exits.
		 */
		public void handleInstallFailure()
		{
			Log panelLog = LogFactory.getLog("com.fatwire.logging.cs.install");
			updateProgressHeading("Installation failed...");
			String strBuff = null;
			setNormalCursorState();
			strBuff = "Install failed.                " +
					"\nPlease check log file.                          " +
					"\n\nClick Yes to modify your install choices      " +
					"\nand re-try install.                             " +
					"\n\nClick No to terminate application.            ";
			panelLog.error(classID + "run. " + "\n" + strBuff);
			setDropSchemaEnabled(true);
			setTestButtonEnabled(true);
			m_actionManager.addVariable("UsePropertyBackup", "true");

			if(ftUtil.goodString(m_actionManager.getVariable("midpoint")))
			{
				m_actionManager.addVariable("csinstallstatus", "failure");
			}
				m_actionManager.removeVariable("redeploy");
				m_actionManager.removeVariable("midpoint");
			m_actionManager.saveProperties();			

			if (csUtilWorker.popupYesNo(strBuff, m_sHeading))
			{
				m_bContinueOnwards = true;
				setInstallButtonEnabled(true);
				setPreviousButtonEnabled(true);
				updateProgressHeading("Installation failed...");

				Hashtable htProperties = m_actionManager.getResolveVariablesUtil().getPropertyHash();
				// The clone is a separate table, so later puts and removes in the action manager's
				// table do not change the snapshot.
				m_htSavedProperties = (Hashtable)htProperties.clone();
			}
			else
			{
				closeApplication();
			}
		}

		private void notifyListeners(String actionCommand)
		{
		}

		/**
		 * Handles engine progress events. START_INSTALL takes the step target from the engine.
		 * STEP_COMPLETED advances currentStep and logs completion once the count reaches the
		 * target. WORKING, STOPPED and REPAINT call the cursor and repaint hooks, which are empty
		 * here, and unknown commands are ignored.
		 */
		public void actionPerformed(ActionEvent event)
		{
			Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
			String actionCommand = event.getActionCommand();
			try
			{
				if (actionCommand.equals(m_sTaskStartInstall))
				{
					installSteps = m_setupEngine.getInstallStepCount();
					strBuffer = m_setupEngine.getInstallTask();
					setInstallTasks(installSteps);
					paneLog.info(classID + "actionPerformed. " + "\n------------------------------\n" + "-- Installation Beggining --"
							+ "\n------------------------------\n");
					updateProgressBar(strBuffer, currentStep);
				}
				else if (actionCommand.equals(m_sTaskStepCompleted))
				{
					currentStep++;
					strBuffer = m_setupEngine.getInstallTask();
					paneLog.debug(classID + "actionPerformed. " + "\n*************************" + strBuffer + "*************************"
							+ "\nSTEP_COMPLETED ");
					// Example: with a target of 5 and counting from 0, the fifth STEP_COMPLETED
					// makes currentStep 5 and logs the finished message instead of the task name.
					if (currentStep == getInstallTasks())
					{
						if (bInstall)
						{
							updateProgressHeading("Installation Finished Successfully");
							updateProgressBar("", installSteps);
							paneLog.info(classID + "run." + "\n\n" + "Installation Finished Successfully");
						}
						else
						{
							updateProgressHeading("UnInstallation Finished Successfully");
							updateProgressBar("", installSteps);
							paneLog.info(classID + "run." + "\n\n" + "UnInstallation Finished Successfully");
						}
					}
					else
					{
						updateProgressBar(strBuffer, currentStep);
					}
				}
				else if (actionCommand.equals("WORKING"))
				{
					setWaitCursorState();
				}
				else if (actionCommand.equals("STOPPED"))
				{
					setNormalCursorState();
				}
				else if (actionCommand.equals("REPAINT"))
				{
					rePaint();
				}
			}
			catch (Exception e)
			{
				paneLog.error(classID + "actionPerformed.  Exception caught in actionPerformed: ", e);
			}
		}

		public synchronized void addActionListener(ActionListener actionListener)
		{
		}

		public synchronized void removeActionListener(ActionListener actionListener)
		{
		}

		private ActionListener listeners = null;
		private CSInstallUtil csUtilWorker = null;
		private String strBuffer = null;
		private String classID = "Worker.";
		boolean m_bRun;
		private String stopThreads = "STOP_THREADS";
		private File redirectFile = null;
	}

	/**
	 * Sleeps in 10-second steps for as long as its run flag field is set.
	 */
	class Sleeper extends Thread
	{

		public Sleeper()
		{
			boolean m_bRun = true;
		}

		public void run()
		{
			Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
			paneLog.debug(classID + "run Sleeper Thread Begin...");
			try
			{
				while (m_bRun)
				{
					sleep(sleepMilliseconds);
				}
			}
			catch (Exception e)
			{
				paneLog.error(classID + "run  Thread failed, Exception: ", e);
			}
		}

		public void kill()
		{
			// The interrupt ends a pending sleep with InterruptedException, which run catches and
			// logs.
			m_bRun = false;
			interrupt();
		}

		private String strBuffer = null;
		private String classID = "Sleeper.";
		boolean m_bRun;
		private long sleepMilliseconds = 10000;
	}

	private ActionListener listeners = null;
	private StringWriter sw;
	private int visibleLines = 0;
	/**
	 * Progress counters shared by the outer class and both threads without synchronization.
	 * installTasks is the target, installSteps the total passed to the final bar update, and
	 * currentStep the number of completed steps.
	 */
	private int installTasks = 0;
	private String strDisplay = null;
	private String classID = "ftInstallDialog.";
	/**
	 * The current Worker and Sleeper. Each start kills the old ones and replaces them.
	 */
	private Worker thread = null;
	private Sleeper sleepThread = null;
	private int installSteps = 0;
	private int currentStep = 0;

}
