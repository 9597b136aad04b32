/*
 * Runs a console-only install: main reads arguments and the ini settings, asks for a load file
 * when none was given, then calls init, setupOMII and initCSDialogs in that order. setupOMII finds
 * or seeds an ominstallinfo folder and fills m_htProperties with host, OS and path values.
 * initCSDialogs builds one InstallDlgParser per product XML file and finds the base parser, whose
 * product dialog gets a check box for each other product. displayDialogs walks the packages of the
 * base parser, the queued parsers and an optional end parser, saving properties after each forward
 * step, then hands its managers and engine to the progress dialog. The class is also an action
 * handler: doAction sends each named action from the XML to a helper that edits package lists,
 * variables, property files or installed-product records, and most helpers persist m_htProperties
 * to $LOGDIR/omii.ini.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.CSInstallUtil;
import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.FilterArgs;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.InstallINIProp;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.common.Constants;
import COM.AldeNo.Apps.Install.common.EngineFactory;
import COM.AldeNo.Apps.Install.ftInstallBackground;
import COM.AldeNo.Apps.Util.CSUtil;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.FileCopy;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSSetup implements ActionListener,
		ItemListener, ICSInstallActionHandler {
	private ftInstallBackground background = null;
	private CSInstallUtil m_csUtil;
	/**
	 * Prefix put in front of method names in log and console messages from this class, for example
	 * "CSSetup.saveProperties: ".
	 */
	final private static String classID = "CSSetup.";
	/**
	 * Set by propEdit from the FILENAME parameter and read by doneProperty, so doneProperty
	 * depends on a PROPEDITOR action having run first; it is static and so shared by every
	 * instance.
	 */
	private static String mPropertyFile;
	/**
	 * Static guard so that displayDialogs adds this object as a listener on the install dialog
	 * only once, even when Install_Previous calls displayDialogs again.
	 */
	private static boolean m_bInstallDlgListner;
	/**
	 * Main install property table. Actions and dialogs read and write it, and saveProperties
	 * writes it to omii.ini under the $LOGDIR folder. Keys include $LOGDIR, $INSTALLDEST,
	 * CSInstallDirectory and $$$AppServerType.
	 */
	public Properties m_htProperties = null;
	/**
	 * Filled by loadOMII from the ini file in the CSInstallDirectory folder; only the names listed
	 * by configuration.getINIVariables are copied out of it into varHashMap.
	 */
	public Properties m_htFutureProperties = null;
	/**
	 * Maps each configured ini variable name to its value from m_htFutureProperties, or to null
	 * when the file lacks it; loadOMII passes it to configuration.setINIHashVariables.
	 */
	public HashMap varHashMap = null;
	protected boolean m_bNT;
	/**
	 * When true, the next propEdit loads the file with database initialisation and calls
	 * initializeDBProps, then clears the flag. A DBTYPE parameter sets it again, and so does
	 * setPropValAction with DBTYPECHANGE.
	 */
	protected boolean m_bDoDBInit = true;
	/**
	 * Only the first DBTYPECHANGE with an unchanged database type may clear m_bDoDBInit; after
	 * that call this flag is false and matching types leave m_bDoDBInit as it is.
	 */
	protected boolean m_bFirstTimeThrough = true;
	protected InstallDlgPlayer m_player;
	protected DependencyManager m_dependencyManager;
	public static boolean m_bLoadedProperties;
	protected String sAppServerType = "WEBLOGIC";
	protected InstallActionManager m_actionManager;
	protected Vector m_vParsers;
	/**
	 * One GetPropValue record for each GETPROPVAL or GETPROPVALINLINE that ran, kept so that
	 * reDoGetPropVals can read the values again after a property file has been edited and saved.
	 */
	protected Collection m_vGetPropVals;
	CSSetupEngine m_eng;
	public PropEditor pe;
	public ftInstallDialog installDialog = null;
	/**
	 * Index in m_vParsers of the base parser whose product dialog lists the other products; -1
	 * until initCSDialogs finds it.
	 */
	protected int m_nSpecialParser;
	/**
	 * Index in m_vParsers of the end parser, or -1 when the end XML file is not in use.
	 */
	protected int m_nSpecialEndParser;
	/**
	 * Position in the dependency manager's queued list. -1 stands for the base parser, 0 to
	 * count-1 for the queued parsers, and a value equal to the queued count for the end parser.
	 */
	protected int m_nCurrentParserIndex;
	InstallDlgParser m_currentParser;
	protected static BasicConfiguration configuration;
	public static String m_sConnectString;
	/**
	 * Set from the queued count at the end of displayDialogs and made available through
	 * getNumOfProductsToInstall.
	 */
	protected static int m_nProductsToInstall;

	static
	{
		// Runs when the class is initialised, before main, so commons-logging picks SilentLog as
		// its Log implementation for the loggers this class asks LogFactory for later.
		System.setProperty("org.apache.commons.logging.Log", SilentLog.class
				.getName());
		mPropertyFile = null;
		m_bInstallDlgListner = false;
		m_bLoadedProperties = false;
		m_sConnectString = "";
		m_nProductsToInstall = 0;
	}

	CSSetup()
	{
		// Replaces the static configuration on every construction; main builds the object first
		// because FilterArgs and InstallINIProp read and fill this same instance.
		configuration = new BasicConfiguration();
		ftUtil.osSafeSpec(getUserDirectory("user.dir") + "/install.ini");
		// The dialog is built here already, so in displayDialogs the branch that creates one runs
		// only if the field has been set to null in between.
		installDialog = new ftInstallDialog(this, "Installation Progress");

	}

	public static int getNumOfProductsToInstall()
	{
		return m_nProductsToInstall;
	}

	/**
	 * Resets all per-run state and must run before setupOMII and initCSDialogs, which use the
	 * action manager, dependency manager and parser list built here. The parser indices start at
	 * -1, meaning no base or end parser is known yet.
	 */
	protected void init()
	{
		m_player = null;
		m_nSpecialParser = -1;
		m_nSpecialEndParser = -1;
		m_nCurrentParserIndex = -1;
		m_currentParser = null;
		m_htProperties = new Properties();
		m_htFutureProperties = new Properties();
		varHashMap = new HashMap();
		// The action manager is built from the new property table and the static configuration,
		// and the dependency manager on the next line wraps it, so the steps must stay in this
		// order.
		m_actionManager = InstallActionManager.getInstance(m_htProperties,
				configuration);
		m_dependencyManager = new DependencyManager(m_actionManager);
		m_vParsers = new Vector();
		m_vGetPropVals = new ArrayList();
		m_bNT = CSSetupEngine.isNT();		
	}

	public static void cleanup()
	{

	}

	/**
	 * Silent entry point. Argument parsing and ini loading fill the static configuration, display
	 * is switched off, a load file is found, and then init, setupOMII and initCSDialogs run one
	 * after another.
	 */
	public static void main(String args[])
	{

		CSSetup mainFrame = new CSSetup();
		FilterArgs filterArg= new FilterArgs(args,configuration);		
		filterArg.setMainParameters();
		configuration.setSilentInstall(true);
		InstallINIProp installINIProp = new InstallINIProp(args,configuration);
		installINIProp.initProperties();
		
		
		// With display off, InstallDlgPlayer is built without display and displayDialogs starts
		// the install dialog itself instead of waiting for a button press.
		configuration.setDisplay(false);
		// Stored as text and later passed by createLogs as the DoStandardLog attribute of the log
		// factory.
		configuration.forwardToStdOut="true";
		
		if(configuration.getLoadFile() == null)
		{
			
			System.out.print("Enter the install file path :");
			String str = null;
			try
			{
				Scanner in = new Scanner(System.in);
				// Reads a path on each pass. If the file exists, "y" accepts it, "n" ends the JVM,
				// and any other answer sends the loop back to read a new path. A missing file
				// prints a prompt and reads again.
				while(true)
				{
					str=in.nextLine();
					File f= new File(str);

					if(f.exists())
					{
						System.out.print(" Installer has located the file. ");
						System.out.print(" Press y to continue: ");
						System.out.print(" Press n to exit: ");
						String n = in.nextLine();					
						if(n.equalsIgnoreCase("y"))
							break;
						if(n.equalsIgnoreCase("n"))
							Runtime.getRuntime().exit(0);
					}
					else
					{
						System.out.print(" Entered file is not found please enter again: ");
					}
				}
			}
			catch(Exception ioe)
			{
			}
			// If standard input closes, nextLine throws, the empty catch swallows the exception,
			// and str keeps the last line read (null if none was read); that value becomes the
			// load file.
			configuration.setLoadFile(str);

		}


		mainFrame.init();
		// setupOMII must come after init because it writes to m_htProperties and m_actionManager,
		// and before initCSDialogs so the parsers see the loaded properties and dependencies.
		mainFrame.setupOMII();
		mainFrame.initCSDialogs(configuration.getInputDir(), configuration.getXmlFiles(),configuration.getXmlBaseFile(),configuration.getXmlFilesOrder());
		cleanup();

	}

	/**
	 * Walks the dialog sequence. A package index runs inside each parser, and
	 * m_nCurrentParserIndex picks the parser, as described for that field. bLastDialog false
	 * starts at package 0 of the base parser; true starts at the last package of the end parser,
	 * or of the last queued parser when there is no end parser, moving backwards. Once the walk
	 * goes forward past the end, the install dialog is set up and, in silent mode, started.
	 */
	protected void displayDialogs(boolean bLastDialog)
	{
		boolean bReverse = false;
		InstallDlgParser p;
		boolean bFirstTime = true;
		int nRC = 0;
		String sPackage;
		Vector vPackages;
		boolean bInstall = true;
		// The queued list is read once here; the parser switching below takes elements from this
		// reference by index.
		Vector vQueuedList = m_dependencyManager.getQueuedList();
		if (configuration.isDebugOn())
			System.out.println("Going to execute dialogs now " + vQueuedList.size());
		if (bLastDialog)
		{
			bReverse = true;
			bFirstTime = false;
			// Going back into the end parser puts the index at the queued count, the slot the
			// forward path also gives the end parser.
			if (m_nSpecialEndParser != -1)
			{
				m_nCurrentParserIndex = m_dependencyManager.getQueuedCount();
				m_currentParser = (InstallDlgParser) m_vParsers
						.elementAt(m_nSpecialEndParser);
				m_currentParser.setCurrentPackage(m_currentParser
						.getPackageCount() - 1);
			}
			else
			{
				m_nCurrentParserIndex = m_dependencyManager.getQueuedCount() - 1;
				m_currentParser = (InstallDlgParser) vQueuedList
						.elementAt(m_nCurrentParserIndex);
				m_currentParser.setCurrentPackage(m_currentParser
								.getPackageCount() - 1);
			}
		}
		else
		{
			bReverse = false;
			bFirstTime = true;
			m_nCurrentParserIndex = -1;
			// Forward start needs initCSDialogs to have set m_nSpecialParser; with -1 the
			// elementAt call throws.
			m_currentParser = (InstallDlgParser) m_vParsers
					.elementAt(m_nSpecialParser);
			m_currentParser.setCurrentPackage(0);
		}
		boolean bContinue = true;
		while (bContinue)
		{
			m_player.setParser(m_currentParser);
			vPackages = m_currentParser.getPackages();
			// Shows packages while the current index is inside the package vector. NEXT steps
			// forward and saves properties, BACK steps back, and DIALOGNOTHING shows the package
			// at the current index again. Any other code leaves the loop with that code in nRC.
			while (m_currentParser.getCurrentPackage() >= 0 && m_currentParser.getCurrentPackage() < m_currentParser.getPackageCount())
			{
				sPackage = (String) vPackages.elementAt(m_currentParser.getCurrentPackage());
				// bReverse tells the player which way the user is moving; it becomes true after
				// BACK and false after NEXT.
				nRC = m_player.displayPackage(sPackage, m_htProperties,bReverse);
				if (nRC == InstallDlgPlayer.DIALOGNEXT)
				{
					bReverse = false;
					m_currentParser.incrementCurrentPackage();
					saveProperties();
				}
				else if (nRC == InstallDlgPlayer.DIALOGBACK)
				{
					bReverse = true;
					m_currentParser.decrementCurrentPackage();
				}
				else if (nRC != InstallDlgPlayer.DIALOGNOTHING)
					break;
			}
			if (configuration.isDebugOn())
				System.out.println(" m_currentParser "
						+ m_currentParser.getProductXMLFile());
			// Forward past the last package moves to the next parser. Example with two queued
			// parsers and an end parser: the index goes -1 (base), 0, 1, 2 (end parser), then 3,
			// which is above the count of 2 and ends the loop. Without an end parser, at 2 the
			// current parser is kept, its package loop does not run, and the next pass reaches 3
			// and stops.
			if (nRC == InstallDlgPlayer.DIALOGNEXT)
			{
				m_nCurrentParserIndex++;
				if (m_nCurrentParserIndex <= m_dependencyManager
						.getQueuedCount())
				{
					// bCSInstall is read again at each forward step, so a value set by an action
					// during the dialogs decides whether install or uninstall attributes are
					// applied to the next parser.
					String sInstall = m_actionManager
							.getVariable("bCSInstall");
					if (ftUtil.goodString(sInstall))
						bInstall = (new Boolean(sInstall)).booleanValue();
					if (m_nCurrentParserIndex == m_dependencyManager
							.getQueuedCount())
					{
						if (m_nSpecialEndParser != -1)
						{
							p = (InstallDlgParser) m_vParsers
									.elementAt(m_nSpecialEndParser);
							m_currentParser = p;
							if (bInstall)
								m_currentParser.setInstallAttributes();
							else
								m_currentParser.setUninstallAttributes();
							m_currentParser.setCurrentPackage(0);
						}
					}
					else
					{
						if (bInstall)
						{
							m_currentParser = (InstallDlgParser) vQueuedList
									.elementAt(m_nCurrentParserIndex);
							m_currentParser.setInstallAttributes();
							m_currentParser.setCurrentPackage(0);
						}
						else
						{
							m_currentParser = (InstallDlgParser) vQueuedList
									.elementAt(m_nCurrentParserIndex);
							m_currentParser.setUninstallAttributes();
							m_currentParser.setCurrentPackage(0);
						}
					}
				}
				else
					bContinue = false;
			}
			else if (nRC == InstallDlgPlayer.DIALOGBACK)
			{
				// Backward past package 0 moves to the previous parser and opens it at its last
				// package. Reaching -1 goes back to the base parser, and an index equal to the
				// queued count goes back to the end parser. A value below -1 ends the loop.
				m_nCurrentParserIndex--;
				if (m_nCurrentParserIndex == -1)
				{
					m_currentParser = (InstallDlgParser) m_vParsers
							.elementAt(m_nSpecialParser);
					m_currentParser.setCurrentPackage(m_currentParser
							.getPackageCount() - 1);
				}
				else if (m_nCurrentParserIndex > -1)
				{
					if (m_nCurrentParserIndex == m_dependencyManager.getQueuedCount())
					{
						if (m_nSpecialEndParser != -1)
						{
							p = (InstallDlgParser) m_vParsers
									.elementAt(m_nSpecialEndParser);
							m_currentParser = p;
							if (bInstall)
								m_currentParser.setInstallAttributes();
							else
								m_currentParser.setUninstallAttributes();
							m_currentParser.setCurrentPackage(m_currentParser
											.getPackageCount() - 1);
						}
					}
					else
					{
						m_currentParser = (InstallDlgParser) vQueuedList
								.elementAt(m_nCurrentParserIndex);
						m_currentParser.setCurrentPackage(m_currentParser
										.getPackageCount() - 1);
					}
				}
				else
					bContinue = false;
			}
			else
				bContinue = false;
		}

		// Only a forward finish of the whole sequence prepares the install. A BACK out of the base
		// parser or any other return code leaves displayDialogs without starting anything.
		if (nRC == InstallDlgPlayer.DIALOGNEXT)
		{
			saveProperties();
			boolean bCreated = false;
			if (installDialog == null)
			{
				installDialog = new ftInstallDialog(this, "Install");
			}

			installDialog.setCSInstallInfo(m_htProperties);
			installDialog.setInstallHeading(m_player.getInstallTitle());
			installDialog.setExitButtonText("Exit");
			installDialog.setPreviousButtonText("Previous");
			installDialog.setNextButtonText("Next");
			installDialog.setHelpButtonText("Help");
			if (bInstall)
			{
				installDialog.setInstallButtonText("Install");
				installDialog.setInstallHeading("Installation Progress");
			}
			else
			{
				installDialog.setInstallButtonText("Uninstall");
				// getConfig is called before the static bSparkflag is read; setupOMII and
				// checkSpark call them in the same order.
				m_actionManager.getConfig();
				if(!BasicConfiguration.bSparkflag)
					installDialog.setInstallHeading(m_player.getInstallTitle()+ " " + "Uninstall");
				else
					installDialog.setInstallHeading("Fatwire Spark pCM Uninstall");
			}
			bCreated = true;
			if(configuration.isDisplay())
			{
			}
			if (bCreated)
			{
				// The static flag keeps the listener from being added twice when this method runs
				// again after Install_Previous.
				if (!m_bInstallDlgListner)
				{
					installDialog.addActionListener(this);
					m_bInstallDlgListner = true;
				}
			}
			// Adds up countActions over every package of every queued parser; base and end parsers
			// are left out and unknown packages are skipped. Example: two queued parsers whose
			// packages hold 3 and 5 actions give 8.
			int nExtraActions = 0;
			InstallPackage pkg;
			int nSize;
			int nQueuedListSize = vQueuedList.size();
			for (int ni = 0; ni < nQueuedListSize; ni++)
			{
				p = ((InstallDlgParser) vQueuedList.elementAt(ni));
				vPackages = p.getPackages();
				nSize = vPackages.size();
				for (int nj = 0; nj < nSize; nj++)
				{
					sPackage = (String) vPackages.elementAt(nj);
					pkg = p.getPackage(sPackage);
					if (pkg != null)
					{
						nExtraActions = nExtraActions + pkg.countActions();
					}
				}
			}
			m_actionManager
					.setExtraActionCount(nExtraActions);
			installDialog.setActionManager(m_actionManager);
			installDialog.setDependencyManager(m_dependencyManager);
			installDialog.setParserList(m_vParsers);

			if (configuration.isDisplay())
			{
				if (bInstall)
					installDialog
							.updateProgressHeading("Click Install to begin the installation process.");
				else
					installDialog
							.updateProgressHeading("Click the Uninstall button to continue...");
				installDialog.setInstallButtonEnabled(true);
			}
			// Builds a fresh engine for the current sAppServerType (from setInitialHashValues or
			// SETAPPSERVERTYPE), registers it with the action manager and gives it to the dialog,
			// so the install runs on the engine chosen after all dialogs.
			m_eng = EngineFactory.newServerInstace(null, m_actionManager,
					sAppServerType);
			m_csUtil = new CSInstallUtil(m_eng);
			m_actionManager.registerActionHandler(m_eng);
			m_eng.setActionManager(m_actionManager);
			installDialog.setEngine(m_eng);

			// The static count lets code without a reference to this object read it through
			// getNumOfProductsToInstall.
			m_nProductsToInstall = m_dependencyManager.getQueuedCount();
			LogFactory.getLog("com.fatwire.logging.cs.install").info("CSSetup.displayDialogs() : "
					+ "Products to be installed in current run "
					+ m_nProductsToInstall);
			m_eng.setNoOfProductToBeInstalled(m_nProductsToInstall);

			// With display off no button will be pressed, so the dialog's actionPerformed is
			// called here directly with the code 1.
			if(!configuration.isDisplay())
			{
				installDialog.actionPerformed(1);
			}

		}
	}

	/**
	 * Expands variables in the directory and appends "/omii.ini"; a null or blank directory gives
	 * null. Example: "/opt/cs/ominstallinfo" with no variables gives
	 * "/opt/cs/ominstallinfo/omii.ini".
	 */
	protected String constructPropertyFileName(String sDir)
	{
		String sRC = null;
		if (ftUtil.goodString(sDir))
		{
			StringBuffer sb = new StringBuffer();
			sDir = m_actionManager.replaceVariables(sDir);
			sb.append(sDir);
			sb.append("/");
			sb.append("omii.ini");
			sRC = sb.toString();
		}
		return (sRC);
	}

	/**
	 * Does nothing until $LOGDIR is present in the table; setInitialHashValues and loadOMII set
	 * it, so actions that run earlier change only memory.
	 */
	protected void saveProperties()
	{
		// save key-value pairs into file
		String sFile;

		String sDir = (String) m_htProperties
				.get("$LOGDIR");
		if (sDir != null)
		{
			sFile = ftUtil.osSafeSpec(sDir + "/"
					+ "omii.ini");
			saveProperties(sFile);
		}
	}

	/**
	 * Writes the whole property table over the file. Any exception is only logged, so callers
	 * cannot tell that the save failed.
	 */
	protected void saveProperties(String sFile)
	{
		if (ftUtil.goodString(sFile))
		{
			FileOutputStream fos = null;
			try
			{
				// For a new file the folder up to and including "ominstallinfo" is created first,
				// so the path is expected to contain that name. Example:
				// "/opt/cs/ominstallinfo/omii.ini" makes sure "/opt/cs/ominstallinfo" exists.
				if (!ftUtil.fileExists(sFile))
				{
					int index = sFile.indexOf("ominstallinfo");
					String sDirectory = sFile.substring(0, index
							+ "ominstallinfo".length());
					ftUtil.ensureFolder(sDirectory);
				}
				fos = new FileOutputStream(sFile);
				m_htProperties.store(fos, "ContentServer install properties");
				fos.close();
				fos = null;
			}
			catch (Exception exception)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "saveProperties: "
						+ "Exception caught:  ", exception);
			}
		}
	}

	/**
	 * Merges the file into m_htProperties, with keys from the file overwriting equal keys already
	 * in the table. A file whose name ends with InstallProperties.ini replaces the table's
	 * contents instead. Missing or unreadable files change nothing, but the connect string is
	 * always worked out again at the end.
	 */
	protected void loadProperties(String sFile)
	{

		// Load key-value pairs from properties file
		if (ftUtil.goodString(sFile))
		{
			FileInputStream fis;
			try
			{
				if (ftUtil.fileExists(sFile))
				{
					fis = new FileInputStream(sFile);
					// load a property list
					if (sFile.endsWith("InstallProperties.ini"))
					{
						m_htProperties.clear();
					}
					m_htProperties.load(fis);
					fis.close();
					fis = null;
				}
			}
			catch (Exception exception)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadProperties: "
						+ "Exception caught:  ", exception);
			}
		}
		setCSConnectVar();
	}

	/**
	 * Builds the connect string from the web server address, port and prefix properties and the
	 * ini file in the expanded CSInstallDirectory. It stores the result in the static field and,
	 * when not blank, under CSConnectString.
	 */
	protected void setCSConnectVar()
	{

		String sIniPath = (String) m_htProperties
				.get("CSInstallDirectory");
		sIniPath = m_actionManager.replaceVariables(sIniPath);
		// The connect string is set only when CSInstallDirectory expands to a folder that holds
		// aldeno.ini. For example, "C:\cs" is checked as "C:/cs/aldeno.ini".
		if (ftUtil.goodString(sIniPath))
		{
			sIniPath = sIniPath.replace('\\', '/');
			if (!sIniPath.endsWith("/"))
				sIniPath = sIniPath + "/";
			String sIniFile = sIniPath + "aldeno.ini";
			sIniFile = ftUtil.osSafeSpec(sIniFile);
			if (ftUtil.fileExists(sIniFile))
			{
				String sWebServerAddress = (String) m_htProperties
						.get("CSInstallWebServerAddress");
				String sWebServerPort = (String) m_htProperties
						.get("CSInstallWebServerPort");
				String sPrefix = (String) m_htProperties
						.get("CSConnectPrefix");

				// The static field is overwritten even when the result is blank, while the
				// property keeps its old value in that case.
				m_sConnectString = setConnectString(sIniFile, sWebServerAddress,
						sWebServerPort, sPrefix);

				if (ftUtil.goodString(m_sConnectString))
					m_htProperties.put("CSConnectString",
							m_sConnectString);
			}
		}
	}

	/**
	 * Reads a system property and turns it into a forward-slash path without a trailing slash,
	 * except for the root. Example: "C:\work\" becomes "C:/work", and "/" stays "/".
	 */
	public String getUserDirectory(String sPathToGet)
	{
		String sDir = System.getProperty(sPathToGet);
		sDir = sDir.replace('\\', '/');
		if (!sDir.equals("/") && sDir.endsWith("/"))
			sDir = sDir.substring(0, (sDir.length() - 1));
		return sDir;
	}

	/**
	 * Renames each file in the folder whose name starts with this host's name, removing the host
	 * name and the one character after it. Example: with host "box1", "box1-omii.ini" becomes
	 * "omii.ini". It returns false only when a rename throws, which also stops the loop; a rename
	 * that returns false is not counted.
	 */
	protected boolean renameOMIIFiles(String sDirectory)
	{
		String sFileName;
		String sNewFileName;
		File fOrig;
		String sHost;
		int nHostLocation;
		boolean bRC = true;
		sHost = getHostSystem();
		Vector vFiles = ftUtil.directoryList(sDirectory, sHost + "*.*", false,
				-1);
		Iterator it = vFiles.iterator();
		while (it.hasNext() && bRC)
		{
			sFileName = (String) it.next();
			nHostLocation = sFileName.indexOf(sHost);
			sNewFileName = sFileName.substring(0, nHostLocation);
			// +1 for the dash after the host name
			sNewFileName = sNewFileName
					+ sFileName.substring(nHostLocation + sHost.length() + 1,
							sFileName.length());
			try
			{
				fOrig = new File(sFileName);
				if (fOrig.exists())
					fOrig.renameTo(new File(sNewFileName));

			}
			catch (Exception e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "renameOMIIFiles: "
						+ "Unable to rename the file: " + sFileName
						+ ".  Exception caught:  ", e);
				bRC = false;
			}
		}
		return bRC;
	}

	/**
	 * Picks where the install properties come from and stops at the first source that works: the
	 * load file's CSInstallDirectory, then the configured install directory, then
	 * InstallProperties.ini under the home folder's ominstallinfo. When none of these loads a
	 * prior install, defaults for host, LDAP base, OS, paths and the CSInstallSpark flag are put
	 * in the table.
	 */
	protected void setupOMII()
	{
		String sInstallDest;
		String sHomeDir;
		String sOMIIDir;
		String sInstallPropFile;
		File fOMIIProps;
		String sHost;
		String sInstallDir;
		String linuxSoDir;
		String linuxLibfolder = "$LINUXLIBFOLDER";
		
		if (ftUtil.goodString(configuration.getLoadFile()))
		{
			if (ftUtil.fileExists(configuration.getLoadFile()))
			{
				// Just copy that file into the place where it goes.
				try
				{
					FileInputStream fis = new FileInputStream(
							configuration.getLoadFile());
					Properties props = new Properties();
					try
					{
						props.load(fis);
					}
					finally
					{
						fis.close();
					}
					sInstallDest = props
							.getProperty("CSInstallDirectory");
					if (ftUtil.goodString(sInstallDest))
					{
						// When CSInstallDirectory refers to $JSKPATH, the destination is the
						// file's own $JSKPATH value plus "/aldeno".
						if (sInstallDest.indexOf("$JSKPATH") >= 0)
						{
							sInstallDest = props
									.getProperty("$JSKPATH");
							sInstallDest = sInstallDest
									+ "/"
									+ "aldeno";
						}
						ftUtil
								.ensureFolder(sInstallDest
										+ "/"
										+ "ominstallinfo");
						// Copies the load file into place as the new install's omii.ini;
						// setInitialHashValues then loads it back from there together with the
						// dependency data in the same folder.
						FileCopy
								.copyFiles(
										configuration.getLoadFile(),
										sInstallDest + "/"
												+ "ominstallinfo"
												+ "/"
												+ "omii.ini",
										"", false);
						// Check to see if the file made it into the right place
						// and then setup the initial hash values
						if (ftUtil
								.fileExists(sInstallDest
										+ "/"
										+ "ominstallinfo"
										+ "/"
										+ "omii.ini"))
						{
							setInitialHashValues(sInstallDest);
							return;
						}
					}
				}
				catch (Exception exception)
				{
					// Only the file name is logged, without the exception, and the method goes on
					// to try the other sources.
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setupOMII() - "
							+ "Exception loading file: "
							+ configuration.getLoadFile());
				}
			}
			else
			{
				// A load file that was named but does not exist marks the run as a redeploy, and
				// the remaining sources are still tried.
				configuration.setRedeploy(new Boolean("true"));
			}
		}
		boolean bRC = true;
		sHomeDir = System.getProperty("user.home");
		sHomeDir = sHomeDir.replace('\\', '/');
		if (!sHomeDir.endsWith("/"))
			sHomeDir = sHomeDir + "/";
		// The home folder is stored with a trailing slash, so the paths below just append folder
		// names.
		m_actionManager.addVariable("$HOMEDIR", sHomeDir);
		if (ftUtil.goodString(sHomeDir))
			bRC = renameOMIIFiles(sHomeDir + "ominstallinfo");
		if (ftUtil.goodString(configuration.getInstallDir()) && bRC)
		{
			bRC = renameOMIIFiles(configuration.getInstallDir()
					+ "/"
					+ "ominstallinfo");
			// The configured install directory counts only if it already has an ominstallinfo
			// folder; otherwise the method goes on to the home folder.
			if (ftUtil.fileExists(configuration.getInstallDir()
					+ "/"
					+ "ominstallinfo"))
			{
				setInitialHashValues(configuration.getInstallDir());
				return;
			}
			else
			{
				// The install directory existed, but there was no
				// ominstallinfo directory there.
				LogFactory.getLog("com.fatwire.logging.cs.install").debug("CSSetup.setupOMII(): "
						+ "- The directory that was passed in, did not contain an ominstallinfo directory.");
			}
		}
		sOMIIDir = sHomeDir + "ominstallinfo"
				+ "/";
		sInstallPropFile = ftUtil.osSafeSpec(sOMIIDir
				+ "InstallProperties.ini");
		fOMIIProps = new File(sInstallPropFile);
		if (fOMIIProps.exists())
		{
			// Loading an InstallProperties.ini file replaces the whole table; a configured
			// JumpStartDir then overrides $JSKPATH, and the save writes it only if the loaded file
			// held $LOGDIR.
			loadProperties(sInstallPropFile);
			if (ftUtil.goodString(configuration.getJumpStartDir()))
			{
				m_htProperties.put("$JSKPATH",
						configuration.getJumpStartDir());
				saveProperties();
			}
			// $INSTALLDEST from the home record points to a prior install. Its omii.ini is loaded
			// only if it exists, and only then is m_bLoadedProperties set.
			sInstallDir = (String) m_htProperties
					.get("$INSTALLDEST");
			if (ftUtil.goodString(sInstallDir))
			{
				sInstallPropFile = sInstallDir + "/"
						+ "ominstallinfo"
						+ "/"
						+ "omii.ini";
				renameOMIIFiles(m_actionManager.replaceVariables(sInstallDir + "/"
						+ "ominstallinfo"));
				if (ftUtil.fileExists(sInstallPropFile))
				{
					setInitialHashValues(sInstallDir);
					checkSpark();
					m_bLoadedProperties = true;
				}
			}
		}
		// The flag is static, so once a prior install has been loaded the defaults below are never
		// applied.
		if (m_bLoadedProperties)
			return;
		sHost = getFQDN();
		if (ftUtil.goodString(sHost))
			m_htProperties.put("$LOCALHOST", sHost);
		// LDAP Base DN
		String sLDAP_BaseDN = getLDAPBaseDN();
		if (ftUtil.goodString(sLDAP_BaseDN))
			m_htProperties.put("$LDAPBASEDN", sLDAP_BaseDN);

		// Detect and set linux add-On to false
		m_htProperties.put("LinuxAddOnPathToLib", "false");

		// On Linux record the machine architecture
		if (!m_bNT) {
			// On non-Windows systems the trimmed output of "uname -m" is stored under the
			// $LINUXLIBFOLDER key.
			linuxSoDir = CSUtil.executeCommand("uname -m");
			m_htProperties.put(linuxLibfolder, linuxSoDir.trim());
		}
		
		if (m_bNT)
		{
			m_htProperties.put("$OSType",
					"NT");
			m_htProperties.put("$BASEDIR",
					"c:");
		}
		else
		{
			m_htProperties.put("$OSType",
					ActionHandler.m_sOSName);
			m_htProperties.put("$BASEDIR",
					"/export/home");
		}

		m_htProperties.put("$OSArch", System
				.getProperty("os.arch"));
		m_htProperties.put("$INSTALLDIR",
				getUserDirectory("user.dir"));
		if (ftUtil.goodString(configuration.getJumpStartDir()))
		{
			m_htProperties.put("$JSKPATH", configuration.getJumpStartDir());
		}
		// CSInstallSpark is set to follow the static bSparkflag, read after getConfig.
		m_actionManager.getConfig();
		if(BasicConfiguration.bSparkflag)
			m_htProperties.put("CSInstallSpark", "true");
		else
			m_htProperties.put("CSInstallSpark", "false");

	}

	/**
	 * Reconciles CSInstallSpark with the earlier install record and the current bSparkflag. With
	 * no CSPreviousInstallType key yet, the current value (default "false") is recorded as that
	 * key. A stored "true" is reset to "false" when the flag is off. A value other than "true"
	 * while the flag is on ends the process with exit code 0. Example: stored "false", previous
	 * "false", flag on leads to the exit.
	 */
	protected void checkSpark()
	{
		String m_sCSPreviousInstallFlag = "CSPreviousInstallType";
		boolean bHasKey = m_htProperties
				.containsKey(m_sCSPreviousInstallFlag);
		String sPreviousInstallType = (String) m_htProperties
				.get(m_sCSPreviousInstallFlag);
		String sSparkFlag = (String) m_htProperties
				.get("CSInstallSpark");
		if (!bHasKey)
		{
			if (sSparkFlag == null)
				sSparkFlag = "false";
			m_htProperties.put(m_sCSPreviousInstallFlag, sSparkFlag);
		}
		else
		{
			// Only when this run says "false" but the previous install said "true" can the flag
			// switch the value back to "true" before the checks below.
			if (sSparkFlag.equals("false")
					&& sPreviousInstallType.equals("true"))
			{
				m_actionManager.getConfig();
				if (BasicConfiguration.bSparkflag)
					m_htProperties.put("CSInstallSpark", "true");
			}
		}
		String sSparkInstalled = (String) m_htProperties
				.get("CSInstallSpark");
		if (ftUtil.goodString(sSparkInstalled) && sSparkInstalled.equals("true"))
		{
			m_actionManager.getConfig();
			if (!BasicConfiguration.bSparkflag)
				m_htProperties.put("CSInstallSpark", "false");
		}
		else
		{
			m_actionManager.getConfig();
			if (!BasicConfiguration.bSparkflag)
			{
				m_htProperties.put("CSInstallSpark", "false");
			}
			else
			{
				LogFactory.getLog("com.fatwire.logging.cs.install")
						.error("Spark cannot be installed over Oracle WebCenter Sites. Aborting...");
				System.out.println("Required module dependency not selected. Spark cannot be installed over Oracle WebCenter Sites. Aborting...");
				Runtime rt = Runtime.getRuntime();
				rt.exit(0);
			}

		}
	}

	public static void exitInstall()
	{
		Runtime rt = Runtime.getRuntime();
		rt.exit(0);
	}

	/**
	 * When the given folder has an "app" subfolder, its whole contents are copied into
	 * $INSTALLDEST/ominstallinfo after variables are expanded; copy errors are only logged.
	 */
	protected void checkOMIIStructure(String sOMIIDir)
	{
		String sInstallDir;
		File fOMIIAppDir = new File(sOMIIDir + "/app");
		if (fOMIIAppDir.isDirectory())
		{
			sInstallDir = (String) m_htProperties
					.get("$INSTALLDEST");
			sInstallDir = m_actionManager.replaceVariables(sInstallDir);
			if (ftUtil.goodString(sInstallDir))
			{
				try
				{
					ftUtil.ensureFolder(sInstallDir + "/"
							+ "ominstallinfo");
					FileCopy.copyFiles(sOMIIDir, sInstallDir
							+ "/"
							+ "ominstallinfo", "", true);
				}
				catch (IOException ioe)
				{
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "checkOMIIStructure:  "
							+ "Exception caught copying " + sOMIIDir + " to "
							+ sInstallDir + ":  ", ioe);
				}
			}
		}
	}

	/**
	 * Sets up the properties, dependencies and engine for an install folder, in this order: make
	 * sure ominstallinfo exists, create an empty omii.ini if needed, load the dependency manager,
	 * load the properties, set $LOGDIR, reinit the action manager, register handlers, build the
	 * engine, then save. File work uses the expanded path, while $LOGDIR stores the path as given,
	 * so it can still hold variable references.
	 */
	protected void setInitialHashValues(String sInstallDir)
	{
		String sInstallDirOrig = sInstallDir;
		sInstallDir = m_actionManager.replaceVariables(sInstallDir);
		// Example: "C:\cs\" becomes "C:/cs", and the property folder is then
		// "C:/cs/ominstallinfo".
		sInstallDir = sInstallDir.replace('\\', '/');
		if (sInstallDir.endsWith("/"))
			sInstallDir = sInstallDir.substring(0, sInstallDir.length() - 1);
		String sInstallOMIIDir = sInstallDir + "/"
				+ "ominstallinfo";
		sInstallDirOrig = sInstallDirOrig.replace('\\', '/');
		if (sInstallDirOrig.endsWith("/"))
			sInstallDirOrig = sInstallDirOrig
					.substring(0, sInstallDirOrig.length() - 1);
		String sInstallOMIIDirOrig = sInstallDirOrig
				+ "/"
				+ "ominstallinfo";
		try
		{
			ftUtil.ensureFolder(sInstallOMIIDir);
		}
		catch (Exception e)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setInitialHashValues: "
					+ "Could not create the install directory " + sInstallDir
					+ "  Exception caught:  ", e);
		}
		File fInstallDirProps = new File(sInstallOMIIDir
				+ "/"
				+ "omii.ini");
		if (!fInstallDirProps.exists())
		{
			try
			{
				fInstallDirProps.createNewFile();
			}
			catch (IOException ioe)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setInitialHashValues: "
						+ "IOException caught creating the "
						+ "ominstallinfo" + " property file:  ", ioe);
			}
		}
		// The dependency manager must be loaded before loadProperties and the engine below; the
		// dialog gets the same manager so both see the same installed and queued products.
		m_dependencyManager.load(sInstallOMIIDir);
		if (installDialog != null)
			installDialog.setDependencyManager(m_dependencyManager);
		loadProperties(sInstallOMIIDir + "/"
				+ "omii.ini");
		m_htProperties.put("$LOGDIR", sInstallOMIIDirOrig);
		// reinit hands the table with the just-loaded properties and the new $LOGDIR to the action
		// manager before the handlers are registered.
		if (m_actionManager != null)
			m_actionManager.reinit(m_htProperties);
		m_actionManager.registerActionHandler(this);
		// A null field and the literal text "null" both fall back to the default server type
		// before the engine is built.
		if (sAppServerType == null)
			sAppServerType = "WEBLOGIC";
		if (sAppServerType.equalsIgnoreCase("null"))
			sAppServerType = "WEBLOGIC";
		m_eng = EngineFactory.newServerInstace(null, m_actionManager,
				sAppServerType);
		if (configuration.isDebugOn())
			System.out.println("Engine Factory  " + m_eng.toString());
		m_actionManager.registerActionHandler(m_eng);
		String sUserDir = getUserDirectory("user.dir");
		m_htProperties.put("$INSTALLDIR", sUserDir);
		m_htProperties.put("$PLATFORM",
				ActionHandler.m_sOSName);
		saveProperties();
		// In silent mode the app server and platform properties are turned into an engine type; a
		// null result leaves $$$AppServerType as it was.
		if(configuration.isSilentInstall())
		{
			String csinstallservertype = (String) m_htProperties
			.get("CSInstallAppServerType");

			String plateformtype = (String) m_htProperties
			.get("CSInstallPlatformType");
			
			String sEngineType = getAppServerEngineType(csinstallservertype,plateformtype);
			if (sEngineType != null)
				m_htProperties.put("$$$AppServerType",sEngineType);
		}
		// The field takes whatever $$$AppServerType holds, possibly null; the next call to this
		// method turns null back into the default.
		sAppServerType = (String) m_htProperties
				.get("$$$AppServerType");
		if (configuration.isDebugOn())
			System.out.println(" SELECTED THE INSTALL ENGINE TYPE "
					+ sAppServerType);
	}	

	
	/**
	 * Looks the given server type up in a fixed table whose keys are case-sensitive; the value
	 * stored for the "sas81" key depends on whether the platform type is "APPSERVER", ignoring
	 * case. A type not in the table comes back unchanged, and a null type comes back as null, so
	 * the caller stores nothing.
	 */
	public String getAppServerEngineType(String csinstallservertype, String plateformtype) 
	{	
		Map<String,String> servermapping = new HashMap<String, String>();
		servermapping.put("resin","RESIN");
		servermapping.put("tomcat5","TOMCAT4");
		servermapping.put("wls92","WLS90");
		servermapping.put("JBoss","JBOSS");
		servermapping.put("websphere60","WEBSPHERE51");
		if("APPSERVER".equalsIgnoreCase(plateformtype)){
		servermapping.put("sas81","SAS8");
		}
		else
			servermapping.put("sas81","SUNPJES3");
		
		if (servermapping.get(csinstallservertype) != null) {
			return servermapping.get(csinstallservertype);
		}
		else
			return csinstallservertype;
		
	}

	/**
	 * Loads a class by name, builds it with its no-argument constructor and registers it as an
	 * action handler. A class that does not implement ICSInstallActionHandler fails the cast and
	 * is logged like any other Exception; NoClassDefFoundError is an Error, so it needs its own
	 * catch.
	 */
	protected void loadClass(String sClass)
	{
		Class c;
		try
		{
			c = Class.forName(sClass);
			ICSInstallActionHandler h = (ICSInstallActionHandler) c
					.newInstance();
			m_actionManager.registerActionHandler(h);
		}
		catch (Exception e)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadClass: "
					+ "Exception caught trying to load the class (" + sClass
					+ ").  Exception = ", e);
		}
		catch (NoClassDefFoundError err)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install")
					.error(classID
							+ "loadClass: "
							+ "NoClassDefFoundError caught while trying to load the class ("
							+ sClass + ").  Error =:  ", err);
		}
	}

	/**
	 * Reads every file matching "*.iex" in the folder and loads one handler class per line. Blank
	 * lines and lines starting with "!" are skipped. Example: lines "!note" and "a.b.Handler" load
	 * only a.b.Handler.
	 */
	protected void loadDyamicTags(String sDirectory)
	{
		Vector vFiles = ftUtil.directoryList(sDirectory, "*.iex", false, -1);
		String sData;
		StringTokenizer tok;
		String sToken;
		String sFile;
		int nSize = vFiles.size();
		for (int ni = 0; ni < nSize; ni++)
		{
			sFile = (String) vFiles.elementAt(ni);
			sData = ftUtil.readFile(sFile);
			if (ftUtil.goodString(sData))
			{
				try
				{
					tok = new StringTokenizer(sData, "\n\r");
					while (tok.hasMoreTokens())
					{
						sToken = tok.nextToken();
						sToken = sToken.trim();
						if (ftUtil.goodString(sToken)
								&& !sToken.startsWith("!"))
							loadClass(sToken);
					}
				}
				catch (Exception e)
				{
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadDynamicTags: "
							+ "Exception caught:  ", e);
				}
			}
		}
	}

	/**
	 * Reads the install XML files, sets up the product dialog and starts the
	 * dialog flow.
	 * @param sInputDirectory
	 * @param sXMLFiles
	 * @param sXMLBaseFile
	 * @param fileOrderXml
	 */
	public void initCSDialogs(String sInputDirectory, String sXMLFiles,String sXMLBaseFile, String fileOrderXml) 
	{
		try
		{
		String sDirectory;
		Vector vXMLFiles = new Vector();
		File file;
		int nSize = 0;
		int iVectorSize;
		boolean bError = false;
		String xmlFilesDir = "xmlFiles";
		InstallDlgParser parser;
		InstallDlgParser p;
		Hashtable htDummy;
		ProductID pid;
		String sKey;
		// This object and a new engine are registered before any XML is parsed, so the parsers
		// below can use both sets of actions; bCSInstall starts from configuration.isInstall.
		m_actionManager.registerActionHandler(this);

		m_eng = EngineFactory.newServerInstace(null, m_actionManager,
				sAppServerType);
		m_csUtil = new CSInstallUtil(m_eng);
		m_actionManager.registerActionHandler(m_eng);
		m_actionManager.addVariable("bCSInstall", new Boolean(
				configuration.isInstall()).toString());
		
		//-- obtain and sanitize the xml files directory
		if (ftUtil.goodString(sInputDirectory))
		{
			// Example: "C:\xml" becomes "C:/xml/". With no input directory the default is the
			// xmlFiles folder under the working directory, and a path that is not a directory
			// falls back to the working directory itself.
			sDirectory = sInputDirectory.replace('\\', '/');
			if (!sDirectory.endsWith("/"))
				sDirectory = sDirectory + "/";
		}
		else
		{
			sDirectory = getUserDirectory("user.dir")
					+ "/" + xmlFilesDir + "/";
		}
		// if the directory does not exist, fall back to the user directory
		file = new File(sDirectory);
		if (file.isDirectory())
		{

		}
		else
		{
			sDirectory = getUserDirectory("user.dir")
					+ "/";
		}
		
		//-- load any additional xml tags 
		loadDyamicTags(sDirectory);
		
		Vector vXMLFilesTemp = new Vector();
		Vector vXMLFilesBase =  new Vector();
		// With no explicit file list, the XML file names found in the folder are ordered by
		// fileOrderXml first, and the rest follow in listing order. Example: files a.xml, b.xml
		// and c.xml with order "c.xml,x.xml,a.xml" give "c.xml,a.xml,b.xml". fileOrderXml must not
		// be null on this path.
		if (!ftUtil.goodString(sXMLFiles))
		{			
			sXMLFiles = "";
					
			//-- loop over the order.xml array and insert the elements into sXMLFiles
			String[] arrayfileOrderXml = fileOrderXml.split(",");
			vXMLFilesBase =ftUtil.directoryList(sDirectory, "*.xml",false, 20);
			for(int i=0;i<vXMLFilesBase.size();i++)
			{
				String tempFileData  = ftUtil.fileFromSpec((String)vXMLFilesBase.elementAt(i));
				vXMLFilesTemp.addElement(tempFileData);
			}
			//Reordering the files based on files order
			for(int ij=0;ij<arrayfileOrderXml.length;ij++)
			{
				if (vXMLFilesTemp.contains(arrayfileOrderXml[ij]))
				{
					sXMLFiles = sXMLFiles + arrayfileOrderXml[ij] + ",";
					vXMLFilesTemp.removeElement(arrayfileOrderXml[ij]);
				}
			}
			int iVectorSizeNew =vXMLFilesTemp.size();
			for(int fi=0;fi<iVectorSizeNew;fi++)
			{
				sXMLFiles =  sXMLFiles + (String)vXMLFilesTemp.elementAt(fi)+ ",";
			}
			//General Check
			if (sXMLFiles != null && sXMLFiles.lastIndexOf(",") > 0)
			{
				sXMLFiles = sXMLFiles.substring(0, sXMLFiles.length() - 1);
			}			
		}

		else
		{
			sDirectory = ftUtil.osSafeSpec(sDirectory);
		}
		// Call the base xml that contains the fwcs product
		if (sXMLBaseFile != null && sXMLBaseFile != "")
		{
	
			//-- the user has passed in a base xml file
			sXMLFiles += "," + sXMLBaseFile;
	
		}
		else
		{
			// The default base file is added only if its name is not already in the list, and
			// sXMLBaseFile is set so the base parser can be found below.
			int iBaseXMLLocale = sXMLFiles
					.indexOf("csinstallbase.xml");
			if (iBaseXMLLocale < 0)
			{
				sXMLFiles += ","
						+ "csinstallbase.xml";
			}
			
			sXMLBaseFile = "csinstallbase.xml";
		}
		
		
		// see if the csinstallend.xml needs to be added to the list
		// and check to verify that it is not on the list before adding it
		int iEndXMLLocale = sXMLFiles
				.indexOf("csinstallend.xml");
		
		// The end file is appended only when it exists in the folder and is not already listed,
		// which is what makes m_nSpecialEndParser other than -1.
		if (ftUtil.fileExists(ftUtil.osSafeSpec(sDirectory
				+ "csinstallend.xml"))
				&& iEndXMLLocale < 0)
		{
			sXMLFiles += ","
					+ "csinstallend.xml";
		}
		
		Vector vXMLFilesInput = ftUtil.arguments(sXMLFiles, ",");
		iVectorSize = vXMLFilesInput.size();
	
		for (int j = 0; j < iVectorSize; j++)
		{
			String sTempXMLFile = sDirectory + (String) vXMLFilesInput.elementAt(j);
			vXMLFiles.addElement(sTempXMLFile);
	
		}
		
		
		// now we make a pass over all the files and see if we can read them
		String sFile;
		nSize = vXMLFiles.size();
		if (nSize > 0)
		{
			// Each file gets its own parser. The first file that readDlgDefs rejects stops the
			// loop and marks an error, while an exception is only printed and that file is
			// skipped.
			for (int ni = 0; ni < nSize; ni++)
			{
				parser = new InstallDlgParser(m_actionManager,
						m_dependencyManager);
				sFile = (String) vXMLFiles.elementAt(ni);
				sFile = sFile.replace('\\', '/');
				try
				{
					if (!parser.readDlgDefs(sFile))
					{
						System.out.println("CSSetup.initCSDialogs: " + "Problem reading dialog definitions.  File: " + sFile);
						bError = true;
						break;
					}
					else
						m_vParsers.addElement(parser);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		else
		{
			bError = true;
			System.out.println("CSSetup.initCSDialogs: " + "No XML files found.");
		}
		int idx = -1;
		if (!bError)
		{
			nSize = m_vParsers.size();
			// main always sets silent install, so on that path product auto-select is always
			// turned off here.
			if(configuration.isSilentInstall() || configuration.isSparkInstall() ||  !configuration.isInstall())
			{
				configuration.setProductAutoSelect(false);
			}
			configuration.setDepandancyMgr(m_dependencyManager);
			for (int ni = 0; ni < nSize; ni++)
			{
				htDummy = new Hashtable();
				parser = (InstallDlgParser) m_vParsers.elementAt(ni);
				// The end and base parsers are recognised by comparing each parser's product XML
				// path with the folder plus the file name, so both sides must be built with the
				// same osSafeSpec form.
				if (parser.getProductXMLFile().equals(
						ftUtil.osSafeSpec(sDirectory
								+ "csinstallend.xml")))
				{
					m_nSpecialEndParser = ni;
				}
				if (parser.getProductXMLFile().equals(
						ftUtil.osSafeSpec(sDirectory + sXMLBaseFile)))
				{
					
					// Loading the base file's first package with this handler builds its product
					// dialog. That dialog must be an ftJProductDialog, otherwise the process
					// exits.
					parser.getPackage(parser.getFirstPackage(),this,htDummy);
					ftJProductDialog dlgExtended = (ftJProductDialog) parser.getExtendedDialog();
					if (dlgExtended != null)
					{
						dlgExtended.setDepedencyManager(m_dependencyManager);
						idx = ni;
						CSInstallActionSet ias = new CSInstallActionSet();
						for (int nj = 0; nj < nSize; nj++)
						{
							if (ni != nj)
							{
								p = (InstallDlgParser) m_vParsers.elementAt(nj);
								if (!p
										.getProductXMLFile()
										.equals(
												ftUtil
														.osSafeSpec(sDirectory
																+ "csinstallend.xml")))
								{
									// Every other parser except the end one that has a product ID
									// gets a check box keyed "$$$Product" plus its index in
									// m_vParsers, with any stored value for that key removed
									// first. Example: base at index 1 gives keys $$$Product0 and
									// $$$Product2.
									pid = p.getProductID();
									if (pid != null)
									{
										sKey = "$$$Product"
												+ Integer.toString(nj);
										m_htProperties.remove(sKey);
										dlgExtended.addCheckBox(pid
												.fullSpec(), sKey, ias, p);
										if (configuration.isDebugOn())
											System.out
													.println("Adding the product check box="	+ pid.fullSpec());
									}
								}
							}
						}
					}
					else
					{
						LogFactory.getLog("com.fatwire.logging.cs.install").error("CSSetup..initCSDialogs() No ftJProductDialog found in csinstallbase.xml. Aborting!!");
						System.out.println("Fatal Error : CSSetup..initCSDialogs() "+"No ftJProductDialog found in csinstallbase.xml. Aborting!!");
						Runtime rt =  Runtime.getRuntime();						
						rt.exit(0);
						
					}
				}
			}
			// Only when a base parser with a product dialog was found is the player built and the
			// dialog walk started; otherwise the run is marked as failed.
			if (idx != -1)
			{
				m_nSpecialParser = idx;
				
				m_player = new InstallDlgPlayer(this, configuration.isDisplay());
				m_player.setParser((InstallDlgParser) m_vParsers.elementAt(idx));
				displayDialogs(false);
			}
			else
			{
				bError = true;
				LogFactory.getLog("com.fatwire.logging.cs.install").error("main() " + "Could not find base install xml file!");
				System.out.println("Could not find base install xml file!");
			}
		}

		// Any failure above ends the JVM with exit code 0.
		if (bError)
		{
			closeApplication();
		}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void closeApplication()
	{

		try
		{
			Runtime rt = Runtime.getRuntime();

			rt.exit(0);
		}
		catch (Exception ex)
		{
			System.out
					.println("CSSetup.closeApplication:  Exception caught killing threads:  "
							+ ex);
		}

	}

	/**
	 * Install_Previous re-enters displayDialogs from the last dialog, going backwards;
	 * Install_Exit ends the JVM. Other commands are ignored.
	 */
	public void actionPerformed(ActionEvent event)
	{

		String actionCommand = event.getActionCommand();
		if ("Install_Previous".equals(actionCommand))
		{
			// Previous button was pressed, so go back to the last dialog.
			displayDialogs(true);
		}

		if ("Install_Exit".equals(actionCommand))
		{
			closeApplication();

		}
	}

	/**
	 * Returns the local host name, or null after printing the exception when it cannot be
	 * resolved.
	 */
	public String getHostSystem()
	{

		String localHost = null;
		try
		{
			localHost = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			System.out.println(classID + " getHostSystem: "
					+ "Exception caught getting system host name:  " + e);
		}
		return localHost;

	}

	/**
	 * Returns the canonical host name of the local address, or null after printing the exception.
	 */
	public String getFQDN()
	{
		String localHost = null;
		try
		{
			localHost = InetAddress.getLocalHost()
					.getCanonicalHostName();
		}
		catch (Exception e)
		{
			System.out
					.println(classID
							+ " getFQDN: "
							+ "Exception caught getting fully qualified domain name:  "
							+ e);
		}
		return localHost;

	}
	
	/**
	 * Turns the domain part of the host name into LDAP domain components. Example:
	 * "host.example.com" has its first dot at 4 and last at 12 and gives "dc=example,dc=com". A
	 * name with one dot or none, or a null name, gives the fixed default.
	 */
	public String getLDAPBaseDN() {
		String dn = "";
		String fqdn = getFQDN();
		int first = -1;
		int last = -1;
		if (null != fqdn) {
			first = fqdn.indexOf('.');
			last = fqdn.lastIndexOf('.');
		}
		if (last <= first) {
			dn = "dc=fatwire,dc=com";
		} else {
			dn = "dc=" + fqdn.substring(first+1).replaceAll("\\x2E", ",dc=");
		}
		return dn;
	}

	/**
	 * Runs after a property file was edited by PROPEDITOR and reads the path it stored. For the
	 * product ini file, the file must exist and contain ft.version, a ".orig" copy without
	 * ft.version is deleted, and the connect string is rebuilt and saved. For any other file only
	 * existence is checked. On success every recorded GETPROPVAL is run again, and a failure shows
	 * a popup.
	 */
	public void doneProperty()
	{
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		boolean bIsCSPropFile = false;
		boolean bSuccess = true;
		boolean bRDGPV = false;
		String sIniPath;
		String sIniFile;
		String sWebServerAddress;
		String sWebServerPort;
		String sPrefix;
		String strBuffer;
		String strOrigBuffer;
		sIniPath = (String) m_htProperties
				.get("CSInstallDirectory");
		sIniFile = sIniPath + "/"
				+ "aldeno.ini";
		sIniFile = m_actionManager.replaceVariables(sIniFile);
		
		sIniFile = ftUtil.osSafeSpec(sIniFile);
		strBuffer = ftUtil.readFile(mPropertyFile);
		// Matches any path containing the product ini name after the first character, so the same
		// name under any folder takes this branch.
		if (mPropertyFile.indexOf("aldeno.ini") > 0)
		{
			bIsCSPropFile = true;
			// A aldeno.ini counts as found only when it contains ft.version. A .orig copy
			// without ft.version is deleted.
			if (!ftUtil.fileExists(mPropertyFile)
					|| strBuffer.indexOf("ft.version") == -1)
			{
				m_actionManager.setError();
				m_csUtil
						.popupMessage(
								"\nError accessing properties. \nCannot find file. "
										+ mPropertyFile
										+ "\n\nPlease go back and verify the location of"
										+ "\nyour application server, the AldeNo directory,"
										+ "\nand make sure that you save the .ini file in the "
										+ "\nproperty editor", mPropertyFile);
				bSuccess = false;
			}
			if (ftUtil.fileExists(mPropertyFile + ".orig"))
			{
				strOrigBuffer = ftUtil.readFile(mPropertyFile + ".orig");
				if (strOrigBuffer.indexOf("ft.version") == -1)
				{
					ftUtil.deletefile(mPropertyFile + ".orig");
				}
			}
			sWebServerAddress = (String) m_htProperties
					.get("CSInstallWebServerAddress");
			sWebServerPort = (String) m_htProperties
					.get("CSInstallWebServerPort");
			sPrefix = (String) m_htProperties
					.get("CSConnectPrefix");
			m_sConnectString = setConnectString(sIniFile,
					sWebServerAddress, sWebServerPort, sPrefix);

			if (ftUtil.goodString(m_sConnectString))
				m_htProperties.put("CSConnectString",
						m_sConnectString);

			saveProperties();
		}
		else
		{
			if (!ftUtil.fileExists(mPropertyFile))
			{
				m_actionManager.setError();
				m_csUtil
						.popupMessage(
								"\nError accessing properties. \nCannot find file. "
										+ mPropertyFile
										+ "\n\nPlease go back and verify the location of"
										+ "\nyour application server, the AldeNo directory,"
										+ "\nand make sure that you save the .ini file in the "
										+ "\nproperty editor", mPropertyFile);
				bSuccess = false;
			}
		}
		if (bSuccess)
		{
			// reset the property values if the property file was saved
			// successfully
			bRDGPV = reDoGetPropVals();
			if (!bRDGPV)
			{
				m_actionManager.setError();
				log.info(classID + "doneProperty - "
						+ "Error In Getting Property Values. \nError:  "
						+ "Install was unable to retrieve values from the property file: "
						+ mPropertyFile);
				m_csUtil
						.popupMessage(
								"\nError resetting install property values. ",
								mPropertyFile);
			}
		}
	}

	public void itemStateChanged(ItemEvent event)
	{
	}

	/**
	 * Lists the action names this handler accepts. Each has a branch in validateParameters and
	 * doAction, and SETVARIABLE reaches the shared final else branch in both, so a new action
	 * needs a larger array and new branches in both methods.
	 */
	public String[] fetchSupportedActions()
	{
		String[] sRC = new String[23];
		sRC[0] = "SETNEXTPACKAGE";
		sRC[1] = "PROPEDITOR";
		sRC[2] = "SETAPPSERVERTYPE";
		sRC[3] = "SETVARIABLE";
		sRC[4] = "APPENDPACKAGE";
		sRC[5] = "GETPROPVAL";
		sRC[6] = "SETPROPVAL";
		sRC[7] = "GETPRODUCTVERSION";
		sRC[8] = "MARKINSTALLED";
		sRC[9] = "IFINSTALLED";
		sRC[10] = "IFNOTINSTALLED";
		sRC[11] = "MARKUNINSTALLED";
		sRC[12] = "SETINSTALLTYPE";
		sRC[13] = "GETPROPVALINLINE";
		sRC[14] = "SETPROPVALINLINE";
		sRC[15] = "DELETEPROPERTY";
		sRC[16] = "IF";
		sRC[17] = "DIALOGCOPY";
		sRC[18] = "DIALOGDELETEFILE";
		sRC[19] = "FILEEXISTS";
		sRC[20] = "SETLOGDIR";
		sRC[21] = "REMOVEVARIABLE";
		sRC[22] = "REMOVEPACKAGE";
		return sRC;
	}

	/**
	 * Chooses the parameter keys an action must have and lets ActionHandler check them. Optional
	 * keys such as ALWAYSAPPEND, BEFORE, ENCRYPT or PLATFORM are not checked. Any name not
	 * matched, SETVARIABLE among them, needs NAME and VALUE.
	 */
	public boolean validateParameters(String sAction, Hashtable htParams)
	{
		String[] sRequired;
		if ("PROPEDITOR".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "FILENAME";
		}
		else if ("SETNEXTPACKAGE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "PACKAGE";
		}
		else if ("APPENDPACKAGE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "PACKAGE";
		}
		else if ("SETAPPSERVERTYPE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "APPSERVERTYPE";
		}
		else if ("SETINSTALLTYPE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "TYPE";
		}
		else if ("GETPROPVAL".equals(sAction))
		{
			sRequired = new String[3];
			sRequired[0] = "PROPFILE";
			sRequired[1] = "PROPERTY";
			sRequired[2] = "NAME";
		}
		else if ("SETPROPVAL".equals(sAction))
		{
			sRequired = new String[3];
			sRequired[0] = "PROPFILE";
			sRequired[1] = "PROPERTY";
			sRequired[2] = "VALUE";
		}
		else if ("GETPROPVALINLINE".equals(sAction))
		{
			sRequired = new String[3];
			sRequired[0] = "PROPFILE";
			sRequired[1] = "PROPERTY";
			sRequired[2] = "NAME";
		}
		else if ("SETPROPVALINLINE".equals(sAction))
		{
			sRequired = new String[3];
			sRequired[0] = "PROPFILE";
			sRequired[1] = "PROPERTY";
			sRequired[2] = "VALUE";
		}
		else if ("DELETEPROPERTY".equals(sAction))
		{
			sRequired = new String[2];
			sRequired[0] = "PROPFILE";
			sRequired[1] = "PROPERTY";
		}
		else if ("GETPRODUCTVERSION".equals(sAction))
		{
			sRequired = new String[2];
			sRequired[0] = "PRODUCTNAME";
			sRequired[1] = "VAR";

		}
		else if ("MARKINSTALLED".equals(sAction))
		{	
			sRequired = new String[1];
			sRequired[0] = "SUBCOMPONENTNAME";
		}
		
		else if ("MARKUNINSTALLED".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "SUBCOMPONENTNAME";
		}
		else if ("IFINSTALLED".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "PRODUCTNAME";
		}
		else if ("IFNOTINSTALLED".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "PRODUCTNAME";
		}
		else if ("IF".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "COND";
		}
		else if ("DIALOGCOPY".equals(sAction))
		{
			sRequired = new String[2];
			sRequired[0] = "SOURCE";
			sRequired[1] = "DESTINATION";
		}
		else if ("DIALOGDELETEFILE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "SOURCE";
		}
		else if ("FILEEXISTS".equals(sAction))
		{
			sRequired = new String[2];
			sRequired[0] = "FILENAME";
			sRequired[1] = "VAR";
		}
		else if ("SETLOGDIR".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "DIRECTORY";
		}
		else if ("REMOVEVARIABLE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "NAME";
		}
		else if ("REMOVEPACKAGE".equals(sAction))
		{
			sRequired = new String[1];
			sRequired[0] = "PACKAGE";
		}
		else
		{
			sRequired = new String[2];
			sRequired[0] = "NAME";
			sRequired[1] = "VALUE";
		}
		return (ActionHandler.validateParamsForAction(sAction, htParams,
				sRequired));
	}

	/**
	 * Passes each action to its helper and returns its result. The INLINE forms share the
	 * GETPROPVAL and SETPROPVAL helpers, so they differ only in what executeActionImmediately
	 * answers for them. Any unmatched name is handled as a variable assignment.
	 */
	public boolean doAction(String sAction, Hashtable htParams,
			Hashtable htInstallVariables)
	{
		boolean bRC;
		if ("PROPEDITOR".equals(sAction))
		{
			bRC = propEdit(htParams);
		}
		else if ("SETNEXTPACKAGE".equals(sAction))
		{
			bRC = setNextPackage(htParams);
		}
		else if ("APPENDPACKAGE".equals(sAction))
		{
			bRC = appendPackage(htParams);
		}
		else if ("SETAPPSERVERTYPE".equals(sAction))
		{
			bRC = setAppServerType(htParams);
		}
		else if ("SETINSTALLTYPE".equals(sAction))
		{
			bRC = setInstallType(htParams);
		}
		else if ("GETPROPVAL".equals(sAction))
		{
			bRC = getPropValAction(htParams);
		}
		else if ("SETPROPVAL".equals(sAction))
		{
			bRC = setPropValAction(htParams);
		}
		else if ("GETPROPVALINLINE".equals(sAction))
		{
			bRC = getPropValAction(htParams);
		}
		else if ("SETPROPVALINLINE".equals(sAction))
		{
			bRC = setPropValAction(htParams);
		}
		else if ("DELETEPROPERTY".equals(sAction))
		{
			bRC = deletePropertyAction(htParams);
		}
		else if ("GETPRODUCTVERSION".equals(sAction))
		{
			bRC = getProductVersionAction(htParams);
		}
		else if ("MARKINSTALLED".equals(sAction))
		{			
			bRC = markProductInstalledAction(htParams, false);
		}
		else if ("MARKUNINSTALLED".equals(sAction))
		{
			bRC = markProductInstalledAction(htParams, true);
		}
		else if ("IFINSTALLED".equals(sAction))
		{
			bRC = ifInstalledCommon(htParams, true);
		}
		else if ("IFNOTINSTALLED".equals(sAction))
		{
			bRC = ifInstalledCommon(htParams, false);
		}
		else if ("IF".equals(sAction))
		{
			bRC = handleIFCommon(htParams);
		}
		else if ("DIALOGCOPY".equals(sAction))
		{

			bRC = handleDialogCopyAction(htParams);
		}
		else if ("DIALOGDELETEFILE".equals(sAction))
		{
			bRC = handleDialogDeleteFileAction(htParams);
		}
		else if ("FILEEXISTS".equals(sAction))
		{
			bRC = handleFileExistsAction(htParams);
		}
		else if ("SETLOGDIR".equals(sAction))
		{
			bRC = loadOMII(htParams);
		}
		else if ("REMOVEVARIABLE".equals(sAction))
		{
			bRC = removeVariable(htParams);
		}
		else if ("REMOVEPACKAGE".equals(sAction))
		{
			bRC = removePackage(htParams);
		}
		else
			bRC = setVariable(htParams);
		return bRC;
	}

	/**
	 * Makes PACKAGE the next package of the current parser and drops every package after it.
	 * Example: [A,B,C,D] with current package 1 puts X at index 2 and cuts the vector to [A,B,X].
	 * With current package 3 the size 4 is not above index 4, so X is appended.
	 */
	protected boolean setNextPackage(Hashtable htParams)
	{
		String sPackage = (String) htParams.get("PACKAGE");

		Vector vPackages = m_currentParser.getPackages();
		int nSize = vPackages.size();
		int nNextPackageIndex = m_currentParser.getCurrentPackage() + 1;
		if (nSize <= nNextPackageIndex) // +1 is to account for 0 based array
			vPackages.addElement(sPackage);
		else
		{
			vPackages.setElementAt(sPackage, nNextPackageIndex);
			vPackages.setSize(nNextPackageIndex + 1);
		}
		return true;
	}

	/**
	 * Append the current package to the list of packages. The action line looks
	 * like the following: <br>
	 * ACTION: APPENDPACKAGE <br>
	 * PACKAGE=&lt;package to add&gt; <br>
	 * ALWAYSAPPEND=[true, false] <br>
	 * BEFORE=&lt;Package to add new package before&gt; <br>
	 * If ALWAYSAPPEND is "false" only append the package if it is not already
	 * in the list of packages, otherwise append it no matter what. BEFORE
	 * allows for the user to insert the PACKAGE before the
	 * named package. So if packageA, packageB, packageC are the list of
	 * packages, to insert packageD before packageB: <br>
	 * ACTION: APPENDPACKAGE <br>
	 * PACKAGE=packageD <br>
	 * ALWAYSAPPEND=true <br>
	 * BEFORE=packageB <br>
	 * would result in the packages looking like: packageA, packageD, packageB,
	 * packageC
	 * 
	 * @param htParams
	 *            Hashtable of the parameter key-value pairs.
	 * @return True whenever a successful execution is accomplished.
	 */
	protected boolean appendPackage(Hashtable htParams)
	{		
		// BEFORE is matched against the last occurrence of that name. A null or unknown name gives
		// -1, and the package is appended at the end. An ALWAYSAPPEND other than "false" (ignoring
		// case), including no value at all, means no duplicate check.
		String sPackage = (String) htParams.get("PACKAGE");
		String sAlwaysAppend = (String) htParams.get("ALWAYSAPPEND");
		String sBeforePackage = (String) htParams.get("BEFORE");

		Vector vPackages = m_currentParser.getPackages();
		int before = vPackages.lastIndexOf(sBeforePackage);
		// If there is a package named in the "BEFORE" key, start adding the
		// specified package before that.
		if ("false".equalsIgnoreCase(sAlwaysAppend))
		{
			if (!vPackages.contains(sPackage))
			{
				if (before == -1)
				{
					vPackages.addElement(sPackage);
				}
				else
				{
					vPackages.add(before, sPackage);
				}
			}
			else
			{
				if (configuration.isDebugOn())
					LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID  + "appendPackage:  " +"The package " + sPackage+ " was already added to the list of packages.");
			}
		}
		else
		{
			if (before == -1)
			{
				vPackages.addElement(sPackage);
			}
			else
			{
				vPackages.add(before, sPackage);
			}
		}
		return true;
	}

	/**
	 * Remove a package from the list of packages. The action line looks
	 * like the following: <br>
	 * ACTION: REMOVEPACKAGE <br>
	 * PACKAGE=&lt;package to remove&gt; <br>
	 * ALL=[true, false] <br>
	 * If ALL is "true", every occurrence of the package is removed, otherwise
	 * only the first one.
	 * 
	 * @param htParams
	 *            Hashtable of the parameter key-value pairs.
	 * @return Always true.
	 */
	protected boolean removePackage(Hashtable htParams)
	{
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		String sPackage = (String) htParams.get("PACKAGE");
		String sAll = (String) htParams.get("ALL");
		Vector vPackages = m_currentParser.getPackages();

		// ALL must be exactly "true" (case matters). Otherwise Vector.remove takes out only the
		// first match, and removing a package that is not listed does nothing.
		if ("true".equals(sAll))
		{
			while (vPackages.contains(sPackage))
			{
				if (vPackages.remove(sPackage))
				{
					if (configuration.isDebugOn())
						log.info("CSSetup.removePackage:  " + "The package " +
									sPackage + " was removed from the list of packages.");
				}
			}
		}
		else
		{
			if (vPackages.remove(sPackage))
			{
				if (configuration.isDebugOn())
					log.info("CSSetup.removePackage:  "
									+ "The package " + sPackage
									+ " was removed from the list of packages.");
			}
		}
		return true;
	}

	/**
	 * Raises the action manager's extra count and shows the new total in the dialog; installDialog
	 * must not be null.
	 */
	public void updateExtraActionCount(int nMore)
	{
		m_actionManager
				.setExtraActionCount(m_actionManager
						.getExtraActionCount()
						+ nMore);
		installDialog.updateInstallTasks(m_actionManager.getExtraActionCount());

	}

	/**
	 * Decides whether to run the nested action set by checking the dependency manager. By default
	 * (INCLUDEPENDING not "false") installed or queued products and queued subcomponents count.
	 * INCLUDEJUSTPENDING "true" limits this to queued ones, and INCLUDEPENDING "false" means
	 * installed only. IFNOTINSTALLED inverts the answer. Example: a product that is only queued
	 * passes by default but fails with INCLUDEPENDING=false.
	 */
	protected boolean ifInstalledCommon(Hashtable htParams, boolean bIfInstalled)
	{
		boolean bDoIt = false;
		String sProductName = (String) htParams
				.get("PRODUCTNAME");
		String sIncludePending = (String) htParams
				.get("INCLUDEPENDING");
		String sIncludeJustPending = (String) htParams
				.get("INCLUDEJUSTPENDING");
		String sVersion = (String) htParams
				.get("VERSION");
		CSInstallActionSet ias = (CSInstallActionSet) htParams
				.get("$$$InternalActionSetParam");
		boolean bIncludePending = true;
		boolean bIncludeJustPending = false;

		if ("false".equalsIgnoreCase(sIncludePending))
			bIncludePending = false;
		if ("true".equalsIgnoreCase(sIncludeJustPending))
			bIncludeJustPending = true;
		
		
		if (bIncludePending)
		{
			// only the queued products, not the installed ones
			if (bIncludeJustPending)
				bDoIt = (m_dependencyManager.productInQueuedList(sProductName, sVersion)||m_dependencyManager.subcomponentInQueuedList(sProductName, sVersion));
			// the installed products as well as the queued ones
			else
				bDoIt = (m_dependencyManager.productInInstalledList(sProductName, sVersion)
						|| m_dependencyManager.productInQueuedList(sProductName, sVersion)||m_dependencyManager.subcomponentInQueuedList(sProductName, sVersion));
		}
		else
		{
			bDoIt = m_dependencyManager.productInInstalledList(sProductName, sVersion);
		}

		if (!bIfInstalled)
			bDoIt = !bDoIt;
		if (bDoIt)
		{
			// The chosen set is counted in the progress total and inserted into the action set now
			// running, so its actions run next in that set; the action set parameter must be
			// present whenever the test passes.
			updateExtraActionCount(ias.getActionCount());

			CSInstallActionSet aip = m_actionManager.getActionsInProgress();
			if (aip != null)
			{
				aip.insertActions(ias);
			}
		}
		return true;
	}

	/**
	 * A condition is valid when "=" or "!=" appears after the first character and some text
	 * follows the operator. Examples: "a=b" passes, while "a=", "=b" and "x!=" fail.
	 */
	public static boolean verifyConditional(String sCondition)
	{
		int nIndex;
		boolean bGood = false;
		// pre-test to see if it is good
		if (ftUtil.goodString(sCondition)
				&& (sCondition.indexOf("=") > 0 || sCondition.indexOf("!=") > 0))
		{
			// continue on with the testing then
			String sUse = "=";
			if (sCondition.indexOf("!=") > 0)
				sUse = "!=";
			nIndex = sCondition.indexOf(sUse);
			if (nIndex + sUse.length() < sCondition.length())
			{
				// the conditional is correct, the string after the "=" or "!="
				// exists,
				// so return true
				bGood = true;
			}
		}
		return bGood;
	}

	/**
	 * Compares the text on each side of the operator, ignoring case, with CS.Empty on either side
	 * standing for an empty string; "!=" inverts the result. Example: "abc!=ABC" has equal sides,
	 * so it returns false. An empty property read by doGetPropValAction is stored as CS.Empty, so
	 * a substituted condition still has text on both sides.
	 */
	public static boolean doThen(String sCondition)
	{
		int nIndex;
		boolean bDoThen = true;
		boolean bEquals = true;
		String pre, post;
		String sUse = "=";
		if (sCondition.indexOf("!=") > 0)
		{
			bEquals = false;
			sUse = "!=";
		}
		nIndex = sCondition.indexOf(sUse);
		pre = sCondition.substring(0, nIndex);
		post = sCondition.substring(nIndex + sUse.length(), sCondition.length());
		if ("CS.Empty".equalsIgnoreCase(post))
			post = "";
		if ("CS.Empty".equalsIgnoreCase(pre))
			pre = "";
		if (!pre.equalsIgnoreCase(post))
			bDoThen = false;
		if (!bEquals)
			bDoThen = !bDoThen;
		return bDoThen;				
	}

	/**
	 * Variables are expanded before the check. A valid condition inserts its THEN or ELSE set into
	 * the running actions and adds it to the progress count. An invalid one is only logged, and
	 * the action still reports success.
	 */
	protected boolean handleIFCommon(Hashtable htParams)
	{		
		CSInstallActionSet ias;
		CSInstallActionSet aip;
		String sCondition = (String) htParams
				.get("COND");
		sCondition = m_actionManager.replaceVariables(sCondition);
		if (verifyConditional(sCondition))
		{
			// check to see if we need to do the "then" or the
			// "else" parts
			if (doThen(sCondition))
				ias = (CSInstallActionSet) htParams
						.get("$$$ThenActionSetParam");
			else
				ias = (CSInstallActionSet) htParams
						.get("$$$ElseActionSetParam");
			if (ias != null)
			{
				updateExtraActionCount(ias.getActionCount());
				aip = m_actionManager.getActionsInProgress();
				if (aip != null)
				{
					aip.insertActions(ias);
				}
			}
		}
		else
		{
			// The conditional is not valid, log an error
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "handleIFCommon: "
					+ "Error in IF statment: Conditional is invalid:  "
					+ "for condition: " + sCondition);
		}
		return true;
	}

	/**
	 * Stores "true" or "false" in the VAR variable depending on whether the expanded path exists,
	 * saves, and always returns true, so a missing file never fails the action.
	 */
	protected boolean handleFileExistsAction(Hashtable htParams)
	{

		boolean bRC = false;
		String sFile = (String) htParams.get("FILENAME");
		String sVar = (String) htParams.get("VAR");

		sFile = m_actionManager.replaceVariables(sFile);
		bRC = ftUtil.fileExists(sFile);
		m_actionManager.addVariable(sVar, new Boolean(bRC).toString());
		saveProperties();

		return true;
	}

	/**
	 * Expands every parameter and passes them to the engine's copy action, with the optional ones
	 * run through ftUtil.safeString. A blank source or destination skips the copy and returns
	 * false.
	 */
	protected boolean handleDialogCopyAction(Hashtable htParams)
	{		
		boolean bRC = false;
		String sSource = (String) htParams.get("SOURCE");
		String sDest = (String) htParams.get("DESTINATION");
		String sPlatform = (String) htParams.get("PLATFORM");
		String sFileProtection = (String) htParams
				.get("FILEPROTECTION");
		String sBoolean = (String) htParams.get("BOOLEAN");
		String sIgnoreErrors = (String) htParams
				.get("IGNOREERRORS");

		sSource = m_actionManager.replaceVariables(sSource);
		sDest = m_actionManager.replaceVariables(sDest);
		sPlatform = m_actionManager.replaceVariables(sPlatform);
		sFileProtection = m_actionManager.replaceVariables(sFileProtection);
		sBoolean = m_actionManager.replaceVariables(sBoolean);
		sIgnoreErrors = m_actionManager.replaceVariables(sIgnoreErrors);
		if (ftUtil.goodString(sSource) && ftUtil.goodString(sDest))
		{
			Hashtable newHT = new Hashtable();
			newHT.put("SOURCE", sSource);
			newHT.put("DESTINATION", sDest);
			newHT.put("PLATFORM", ftUtil
					.safeString(sPlatform));
			newHT.put("FILEPROTECTION", ftUtil
					.safeString(sFileProtection));
			newHT.put("BOOLEAN", ftUtil
					.safeString(sBoolean));
			newHT.put("IGNOREERRORS", ftUtil
					.safeString(sIgnoreErrors));
			bRC = m_eng.copyFileAction(Constants.m_nActionCopyFile, newHT);
		}

		return bRC;

	}

	/**
	 * Handles SETLOGDIR. A directory that still contains "Variables." after expansion is ignored.
	 * Otherwise it sets $INSTALLDEST, CSInstallDirectory, $LOGDIR and the shared directory,
	 * reconciles the CSInstallSpark flag, loads or creates the ominstallinfo data, backs up or
	 * restores ini files, reads the configured ini variables, sets up the install log and may let
	 * the dependency manager re-manage queued products.
	 */
	protected boolean loadOMII(Hashtable htParams)
	{
		boolean bRC = true;
		String sDir = (String) htParams.get("DIRECTORY");
		String sDirCS = null;
		String sOMII = null;
		String omiiFileName = null;
		File omiiFile = null;
		String sIniPath = null;
		String sIniFile = null;

		sDir = m_actionManager.replaceVariables(sDir);
		if (sDir.indexOf("Variables.") != -1)
			return true;
		sOMII = sDir + "/"
				+ "ominstallinfo";
		sDirCS = sDir;
		int index = sDirCS
				.indexOf("\\JumpStartKit");
		// Example: "D:\JumpStartKit\cs" gives a CSInstallDirectory of "Variables.$JSKPATH\cs",
		// while $INSTALLDEST keeps the expanded path.
		if (index > -1)
		{
			sDirCS = "Variables.$JSKPATH"
					+ sDirCS.substring(index
							+ "\\JumpStartKit"
									.length());
		}
		String sharedDirectoryValue = ftUtil.pathFromSpec(sDir);
		m_htProperties.put("$INSTALLDEST", sDir);
		m_htProperties.put("CSInstallDirectory",
				sDirCS);
		m_htProperties.put("$LOGDIR", sOMII);
		m_htProperties.put("CSDefaultSharedDirectory",
				sharedDirectoryValue);
		String sInstall = m_actionManager
				.getVariable("bCSInstall");

		omiiFileName = sOMII + "/"
				+ "omii.ini";
		omiiFile = new File(omiiFileName);
		checkSpark();
		// With no omii.ini yet, the properties are saved first, which creates it under the new
		// $LOGDIR, and the dependency data is then loaded from that folder.
		if (!omiiFile.exists())
		{
			// Did not exist, so save all the properties and set up the dependecies
			saveProperties();
			m_dependencyManager.load(sOMII);
		}
		else 
		// omii.ini exists... Not likely the first time through.
		{
			// Setup the initial hash value variables
			setInitialHashValues(sDir);
			String productFile = sOMII + "/"
					+ "omproduct.ini";
			File productInstalled = new File(productFile);
			// UsePropertyBackup works as a small state machine: null backs up the ini files,
			// "true" restores them, and both then set "false"; "false" does nothing.
			if (productInstalled.exists())
			{
				// Product file exists on disk, so check to see if
				// the UsePropertyBackup variable has been set to true
				String didwefailinlastrun = m_actionManager
						.getVariable("UsePropertyBackup");
				// when it is set to true, then copy the files from backup
				if (null != didwefailinlastrun
						&& "true"
								.equalsIgnoreCase(didwefailinlastrun))
				{
					_restoreProperties();
					m_actionManager.addVariable(
							"UsePropertyBackup",
							"false");
				}

				// if we are here for the first time, it is likely that the value is null
				// this is when we create a backup and set the value to false
				else if(didwefailinlastrun == null)
				{
					_backupProperties();
					m_actionManager.addVariable(
							"UsePropertyBackup",
							"false");
				}
			}
		}
		sIniPath = (String) m_htProperties
				.get("CSInstallDirectory");
		sIniFile = sIniPath + "/"
				+ "aldeno.ini";
		sIniFile = m_actionManager.replaceVariables(sIniFile);
		sIniFile = ftUtil.osSafeSpec(sIniFile);

		// Read the configured variables from aldeno.ini
		if (ftUtil.fileExists(sIniFile))
		{
			try
			{
				FileInputStream fis = new FileInputStream(sIniFile);
				m_htFutureProperties.load(fis);
				fis.close();
				fis = null;
			}
			catch (Exception exception)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadProperties: " + "Exception caught:  ", exception);
			}
			// Each comma-separated name from the configuration is looked up in aldeno.ini.
			// Names not found there map to null in varHashMap.
			String[] strVarValue = configuration.getINIVariables().split(",");
			for (int i = 0; i < strVarValue.length; i++)
			{
				varHashMap.put(strVarValue[i], m_htFutureProperties.getProperty(strVarValue[i]));
			}
		}

		configuration.setINIHashVariables(varHashMap);

		// The later call sets bCSInstall from configuration.isInstall, so that value is the one
		// kept.
		m_actionManager.addVariable("bCSInstall", sInstall);
		m_actionManager.addVariable(InstallINIProp.sProductAutoSelect,new Boolean(configuration.isProductAutoSelect()).toString());

		m_actionManager.addVariable("bCSInstall", new Boolean(configuration.isInstall()).toString());
		// Sets up the install log in the new ominstallinfo folder; from here on log output goes to
		// that file.
		createLogs(ftUtil.osSafeSpec(sOMII
				+ "/"
				+ "install_log.log"),configuration.installDebugProp);
		boolean isDelivary = false;
		// Counts as a delivery install when the Development property is "FALSE" in any case; only
		// then, and with auto-select on, are queued products managed again.
		if(m_htProperties.get("Development")!=null && ((String)m_htProperties.get("Development")).equalsIgnoreCase("FALSE"))
		{
			isDelivary = true;
		}
		if(m_actionManager.getConfig().isProductAutoSelect() && isDelivary)
		{
			m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(isDelivary, true);
		}
		return bRC;
	}

	private boolean _backupProperties() {
		if(configuration.isDebugOn())
		System.out.println("Backing the properties file");
		return _handleProperties(false);
	}

	private boolean _restoreProperties() {
		if(configuration.isDebugOn())
		System.out.println("Restoring the properties file");
		return _handleProperties(true);
	}
	
	/**
	 * Copies the regular files ending in .ini from the folder named by the CSInstallDirectory
	 * variable into its propertybackup subfolder, or back again when restoring, overwriting files
	 * at the target. Subfolders are left out by the file-only filter. Returns false after logging
	 * an IOException.
	 */
	private boolean _handleProperties(boolean restore){
		boolean result = false;
		String csInstallDirPath = m_actionManager.getVariable("CSInstallDirectory");
		String propertyBackupPath = csInstallDirPath + "/" + "propertybackup";
		File propertyBackup = new File(propertyBackupPath);
		File csInstallDir = new File(csInstallDirPath);
        IOFileFilter iniSuffixFilter = FileFilterUtils.suffixFileFilter(".ini");
        FileFilter iniFileFilter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, iniSuffixFilter);
        try {
        	if(!restore)
        		FileUtils.copyDirectory(csInstallDir, propertyBackup,iniFileFilter);
        	else
        		FileUtils.copyDirectory(propertyBackup, csInstallDir,iniFileFilter);
        	result = true;
        } catch (IOException e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("CSSetup.Unable to create a backup of all property files ",e);
            result = false;
        }
		return result;
	}
	
	/**
	 * Reads the properties file, sets one key and writes the whole file back with a version header
	 * whose line breaks are turned into spaces. A blank name or value changes nothing, and a
	 * missing file is logged without being created.
	 */
	public void addVariableIni(String sName, String sValue, String sFile)
	{
		
		if (ftUtil.goodString(sName) && ftUtil.goodString(sValue))
		{
			try
			{
				FileInputStream fis = new FileInputStream(sFile);
				Properties props = new Properties();
				try
				{
					props.load(fis);
				}
				finally
				{
					fis.close();
				}
				props.setProperty(sName, sValue);
				FileOutputStream fos = new FileOutputStream(sFile);
				try
				{
					props.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
				}
				finally
				{
					fos.close();
				}
				fos = null;

			}
			catch (Exception exception)
			{

				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addVariable: " + "Exception caught:  ", exception);
			}
		}

	}
	/**
	 * Gives the log factory the new file, roll, size and stdout settings, deleting an old file
	 * first when overwriting is configured. release drops the Log instances already created, so
	 * loggers obtained afterwards are built with these attributes.
	 */
	protected void createLogs(String sPath, String sLevel)
	{
		LogFactory factory = LogFactory.getFactory();
		if (configuration.isOverWriteLog() && ftUtil.fileExists(sPath))
		{
			ftUtil.deletefile(sPath);
		}
		factory.setAttribute("logging.file", sPath);
		factory.setAttribute("logging.roll", configuration.getLogRoll());
		factory.setAttribute("logging.maxlogsize", configuration.getLogSize());
		factory.setAttribute("DoStandardLog", configuration.forwardToStdOut);
		
		factory.release();
	}
	/**
	 * Expands the parameters and passes them to the engine's delete action, with the optional ones
	 * run through ftUtil.safeString. A blank source skips the delete and returns false.
	 */
	protected boolean handleDialogDeleteFileAction(Hashtable htParams)
	{
		boolean bRC = false;
		String sSource = (String) htParams.get("SOURCE");
		String sPlatform = (String) htParams.get("PLATFORM");
		String sDeleteFolder = (String) htParams.get("DELETEFOLDER");
		String sIgnoreErrors = (String) htParams
				.get("IGNOREERRORS");

		sSource = m_actionManager.replaceVariables(sSource);
		sPlatform = m_actionManager.replaceVariables(sPlatform);
		sDeleteFolder = m_actionManager.replaceVariables(sDeleteFolder);
		sIgnoreErrors = m_actionManager.replaceVariables(sIgnoreErrors);
		if (ftUtil.goodString(sSource))
		{
			Hashtable newHT = new Hashtable();
			newHT.put("SOURCE", sSource);
			newHT.put("PLATFORM", ftUtil
					.safeString(sPlatform));
			newHT.put("DELETEFOLDER", ftUtil
					.safeString(sDeleteFolder));
			newHT.put("IGNOREERRORS", ftUtil
					.safeString(sIgnoreErrors));
			bRC = m_eng
					.deleteFileAction(Constants.m_nActionDeleteFile, newHT);
		}
		return bRC;
	}

	/**
	 * setConnectString. Builds the connect string from the prefix, host, port
	 * and the ft.cgipath value of the given aldeno.ini file.
	 * 
	 * @param sIniFile
	 *                path of the aldeno.ini file
	 */
	public String setConnectString(String sIniFile, String sHost,
			String sPort, String sPrefix)
	{
		String sConnectString = "";
		sIniFile = m_actionManager.replaceVariables(sIniFile);
		try
		{
			FileInputStream fis = new FileInputStream(sIniFile);
			Properties props = new Properties();
			try
			{
				props.load(fis);
			}
			finally
			{
				fis.close();
			}
			String sCgiPath;
			sCgiPath = props
					.getProperty("ft.cgipath");
			if (ftUtil.goodString(sPrefix))
				sConnectString = sPrefix + "://" + sHost + ":" + sPort
						+ sCgiPath;
			else
				sConnectString = "http://" + sHost + ":" + sPort + sCgiPath;
		}
		catch (IOException ie)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setConnectString: "
							+ "IOException encountered while reading the properties file: "
							+ sIniFile + ".  Exception = ", ie);
		}
		return sConnectString;
	}

	/**
	 * Opens the FILENAME file in a PropEditor, applies the pending property updates and saves it.
	 * When m_bDoDBInit is set, database properties for DBTYPE are set up first, and only once.
	 * BOOLEAN "false" skips all editing and returns true. A save error text or exception returns
	 * false, and only a successful save refreshes the connect string.
	 */
	protected boolean propEdit(Hashtable htParams)
	{
		String sDatabaseType;
		String sDisplay;
		String sDoPropEdit;
		boolean bDoPropEdit = true;
		String sRC;
		boolean bRC = true;
		// Stored in the static field so that a later doneProperty checks this same file.
		mPropertyFile = (String) htParams.get("FILENAME");
		mPropertyFile = m_actionManager.replaceVariables(mPropertyFile);
		sDatabaseType = (String) htParams.get("DBTYPE");
		sDisplay = (String) htParams.get("DISPLAY");
		sDoPropEdit = (String) htParams.get("BOOLEAN");
		if (ftUtil.goodString(sDoPropEdit)
				&& sDoPropEdit
						.equalsIgnoreCase("false"))
			bDoPropEdit = false;
		// A dbtype attribute forces the database properties to be initialized
		if (null != sDatabaseType && ftUtil.goodString(sDatabaseType)
				&& !m_bDoDBInit)
			m_bDoDBInit = true;
		if (bDoPropEdit)
		{
			pe = new PropEditor(mPropertyFile);
			pe.setDoSysOutMsgs(false);
			bRC = pe.loadFile(m_bDoDBInit);
			if (bRC)
			{
				if (m_bDoDBInit)
				{
					pe.initializeDBProps(sDatabaseType, true);
					m_bDoDBInit = false;
				}
				pe.UpdateProps();
				sRC = "property save error!";
				try
				{
					// doFileSave returns null on success and an error text otherwise, so any
					// non-null result counts as a failure.
					sRC = pe.doFileSave();
					if (sRC != null)
					{
						LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "propEdit: "+ "Error saving the properties file: " + mPropertyFile + "Error = " + sRC);
						bRC = false;
					}
				}
				catch (Exception e)
				{
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "propEdit: "+ "Exception encountered while saving the properties file: "
									+ mPropertyFile + ".  Exception = ", e);
					bRC = false;
				}
				if (bRC)
				{
					setCSConnectVar();
				}
			}
		}
		return bRC;
	}

	/**
	 * Sets both the field and $$$AppServerType; setInitialHashValues later reads the property back
	 * into the field, and displayDialogs builds its engine from the field.
	 */
	protected boolean setAppServerType(Hashtable htParams)
	{
		sAppServerType = (String) htParams
				.get("APPSERVERTYPE");
		m_htProperties.put("$$$AppServerType", sAppServerType);
		return true;
	}

	/**
	 * Only "UNINSTALL", ignoring case, switches the dependency manager to uninstall mode; any
	 * other value, including none, means NORMAL.
	 */
	protected boolean setInstallType(Hashtable htParams)
	{

		String sInstallType = (String) htParams.get("TYPE");
		if ("UNINSTALL".equalsIgnoreCase(sInstallType))
		{
			m_dependencyManager.setInstallTypeNormal(false);
			m_htProperties.put("$$$InstallType", "UNINSTALL");
		}
		else
		{
			m_dependencyManager.setInstallTypeNormal(true);
			m_htProperties.put("$$$InstallType", "NORMAL");
		}
		return true;
	}

	/**
	 * The value has its variables expanded but the name does not; the change is saved at once when
	 * $LOGDIR is known.
	 */
	protected boolean setVariable(Hashtable htParams)
	{
		String sName = (String) htParams.get("NAME");
		String sValue = (String) htParams.get("VALUE");
		sValue = m_actionManager.replaceVariables(sValue);
		m_actionManager.addVariable(sName, sValue);
		saveProperties();
		return true;
	}

	protected boolean removeVariable(Hashtable htParams)
	{
		String sName = (String) htParams.get("NAME");
		m_actionManager.removeVariable(sName);
		saveProperties();
		return true;
	}

	/**
	 * Reads each recorded property value again from its file. bDoInsert is false so the replay
	 * does not add a second copy of each record.
	 */
	protected boolean reDoGetPropVals()
	{

		GetPropValue gpv;
		boolean bRC = true;
		String sPropFile = null;
		String sProperty = null;
		String sName = null;
		String sEncrypt = null;
		String sInitValue = null;
		String sOSPath = null;
		Iterator it = m_vGetPropVals.iterator();
		while (it.hasNext())
		{
			if (bRC)
			{
				gpv = (GetPropValue) it.next();
				sPropFile = gpv.m_sPropFile;
				sProperty = gpv.m_sProperty;
				sName = gpv.m_sName;
				sEncrypt = gpv.m_sEncrypt;
				sInitValue = gpv.m_sInitValue;
				sOSPath = gpv.m_sOSPath;
				bRC = doGetPropValAction(sPropFile, sProperty, sName,
						sEncrypt, sInitValue, sOSPath, false);
			}
		}
		return (bRC);
	}

	/**
	 * Reads a property from a file into a variable. A path, property and name are all required,
	 * and the file path is expanded before being recorded when bDoInsert is set. An existing file
	 * gives its value, with CS.Empty for an empty value, then encryption if asked (never for
	 * CS.Empty) and OS path form. A missing file falls back to INITIALVALUE, and fails when there
	 * is none.
	 */
	protected boolean doGetPropValAction(String sPropFile, String sProperty,
			String sName, String sEncrypt, String sInitValue, String sOSPath,
			boolean bDoInsert)
	{
		String sPropFileValue = "";
		GetPropValue gpv;
		boolean bRC = false;
		if (ftUtil.goodString(sPropFile) && ftUtil.goodString(sProperty)
				&& ftUtil.goodString(sName))
		{
			sPropFile = m_actionManager.replaceVariables(sPropFile);
			sPropFile = ftUtil.osSafeSpec(sPropFile);
			// Only add it if it needs to be readded to the list of
			// refresh property values.
			if (bDoInsert)
			{
				gpv = new GetPropValue(sPropFile, sProperty, sName, sEncrypt,
						sInitValue, sOSPath);
				m_vGetPropVals.add(gpv);
			}
			if (ftUtil.fileExists(sPropFile))
			{
				boolean bGotProperty = false;
				sProperty = m_actionManager.replaceVariables(sProperty);
				pe = new PropEditor(sPropFile);
				pe.setDoSysOutMsgs(false);
				pe.loadFile();
				sPropFileValue = pe.getProperty(sProperty);
				if (!ftUtil.goodString(sPropFileValue))
				{
					// The property was not found or has no usable value.
					// CS.Empty flags that the property is empty.
					sPropFileValue = "CS.Empty";

					sEncrypt = "false";
				}
				if ("true".equalsIgnoreCase(sEncrypt))
				{
					sPropFileValue = ftCrypto.encrypt(sPropFileValue);
				}
				if ("true".equalsIgnoreCase(sOSPath))
				{
					sPropFileValue = ftUtil.osSafeSpec(sPropFileValue);
				}
				if (ftUtil.goodString(sPropFileValue))
				{
					// Values that contain "\JumpStartKit" are rewritten by replaceJSKVariables
					// before they are stored, the same as in loadOMII and setPropValAction.
					int index = sPropFileValue
							.indexOf("\\JumpStartKit");
					if (index > -1)
					{
						sPropFileValue = m_actionManager
								.replaceJSKVariables(sPropFileValue);
					}
					m_actionManager.addVariable(sName, sPropFileValue);
					bGotProperty = true;
				}
				else if (ftUtil.goodString(sInitValue))
				{
					sInitValue = m_actionManager.replaceVariables(sInitValue);
					m_actionManager.addVariable(sName, sInitValue);
					bGotProperty = true;
				}
				if (bGotProperty)
					saveProperties();
				bRC = true;
			}
			else if (ftUtil.goodString(sInitValue))
			{
				sInitValue = m_actionManager.replaceVariables(sInitValue);
				m_actionManager.addVariable(sName, sInitValue);
				saveProperties();
				bRC = true;
			}
		}
		else
		{
			bRC = false;
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "doGetPropValAction:  "+ "Invalid string passed into doGetPropValAction.");
		}
		return bRC;
	}

	/**
	 * A PLATFORM that does not match the current system skips the lookup and reports success
	 * without recording anything for reDoGetPropVals.
	 */
	protected boolean getPropValAction(Hashtable htParams)
	{
		boolean bRC = false;
		String sPropFile = (String) htParams.get("PROPFILE");
		String sProperty = (String) htParams.get("PROPERTY");
		String sName = (String) htParams.get("NAME");
		String sEncrypt = (String) htParams.get("ENCRYPT");
		String sInitValue = (String) htParams
				.get("INITIALVALUE");
		String sPlatform = (String) htParams.get("PLATFORM");

		String sOSPath = (String) htParams
				.get("OSSPECIFICPATH");
		// Don't run the action if not on the correct platform.
		if (CSSetupEngine.runForPlatform(sPlatform))
			bRC = doGetPropValAction(sPropFile, sProperty, sName, sEncrypt,
					sInitValue, sOSPath, true);
		else
			bRC = true;
		return bRC;
	}

	/**
	 * Writes one property into a file through PropEditor and always returns true. The value has
	 * its variables expanded, "\JumpStartKit" rewritten and CS.Empty turned into "". KEEPPROPERTY
	 * is forced to "false" when CSInstallType is "single". A value marked for encryption is
	 * decrypted first and handed over with the encrypt flag set.
	 */
	protected boolean setPropValAction(Hashtable htParams)
	{
		String sKeepProperty = "false";
		String sPropFile = (String) htParams.get("PROPFILE");
		String sProperty = (String) htParams.get("PROPERTY");
		String sValue = (String) htParams.get("VALUE");
		String sEncrypt = (String) htParams.get("ENCRYPT");
		String sDBTypeChange = (String) htParams
				.get("DBTYPECHANGE");
		sKeepProperty = (String) htParams
				.get("KEEPPROPERTY");
		if (null != m_actionManager
				.getVariable("CSInstallType")
				&& m_actionManager.getVariable("CSInstallType")
						.equalsIgnoreCase("single")
				&& "true"
						.equalsIgnoreCase(sKeepProperty))
			sKeepProperty = "false";
		String sPlatform = (String) htParams.get("PLATFORM");
		String sOSPath = (String) htParams
				.get("OSSPECIFICPATH");
		boolean bCSPropFile = false;
		boolean bEncrypt = false;
		if (CSSetupEngine.runForPlatform(sPlatform))
		{
			sPropFile = m_actionManager.replaceVariables(sPropFile);
			sPropFile = ftUtil.osSafeSpec(sPropFile);
			sProperty = m_actionManager.replaceVariables(sProperty);
			sValue = m_actionManager.replaceVariables(sValue);
			if (sValue
					.indexOf("\\JumpStartKit") != -1)
			{
				sValue = m_actionManager.replaceJSKVariables(sValue);
			}
			if (sValue
					.equals("CS.Empty"))
			{
				sValue = "";
			}
			int i = sPropFile
					.indexOf("aldeno.ini");
			if (i > 0)
			{
				bCSPropFile = true;
			}
			// if the property file does not exist, create the directory
			// structure to write it in
			if (!ftUtil.fileExists(sPropFile))
			{
				try
				{
					if (bCSPropFile)
					{
						// The folder is created only for aldeno.ini. The -1 drops the
						// separator before the file name.
						String sPropFileDir = sPropFile
								.substring(0,
										sPropFile
												.lastIndexOf("aldeno.ini") - 1);
						ftUtil.ensureFolder(sPropFileDir);
					}
					FileOutputStream fos = new FileOutputStream(sPropFile);
					fos.close();
				}
				catch (IOException ioe)
				{
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setPropValAction: "+ "IOException encountered for the file: "
									+ sPropFile + ".  Exception = ", ioe);
				}
			}
			pe = new PropEditor(sPropFile);
			pe.setDoSysOutMsgs(false);
			pe.loadFile();

			// Compares the stored database type with the new value. A different or blank stored
			// type asks for database initialisation, and the same type clears the request only on
			// the first such call.
			if ("true".equalsIgnoreCase(sDBTypeChange))
			{
				String sSavedDBType = pe.getProperty(sProperty);
				if (ftUtil.goodString(sSavedDBType))
				{
					if (sSavedDBType.equalsIgnoreCase(sValue))
					{
						if (m_bFirstTimeThrough)
						{
							m_bDoDBInit = false;
						}
					}
					else
					{
						m_bDoDBInit = true;
					}
				}
				else
				{
					// initial install... db type has changed from the starting
					// value
					m_bDoDBInit = true;
				}
				m_bFirstTimeThrough = false;
			}
			if ("true".equalsIgnoreCase(sEncrypt))
			{
				bEncrypt = true;
				sValue = ftCrypto.decrypt(sValue);
			}
			if ("true".equalsIgnoreCase(sOSPath))
			{
				sValue = ftUtil.osSafeSpec(sValue);
			}
			pe.setProperty(sProperty, sValue, sKeepProperty, bEncrypt);
		}
		return true;
	}

	/**
	 * Deletes the property when the expanded file exists and returns the editor's result; a
	 * missing file counts as success.
	 */
	protected boolean deletePropertyAction(Hashtable htParams)
	{
		String sPropFile = (String) htParams.get("PROPFILE");
		String sProperty = (String) htParams.get("PROPERTY");
		boolean bRC = true;
		sPropFile = m_actionManager.replaceVariables(sPropFile);
		sPropFile = ftUtil.osSafeSpec(sPropFile);
		if (ftUtil.fileExists(sPropFile))
		{
			pe = new PropEditor(sPropFile);
			pe.setDoSysOutMsgs(false);
			pe.loadFile();
			sProperty = m_actionManager.replaceVariables(sProperty);
			bRC = pe.deleteProperty(sProperty);
		}

		return bRC;
	}

	/**
	 * Puts the installed version of the product into VAR. An unknown product leaves VAR alone and
	 * still returns true; only a blank name or VAR returns false.
	 */
	protected boolean getProductVersionAction(Hashtable htParams)
	{
		String sProductName = (String) htParams
				.get("PRODUCTNAME");
		String sVar = (String) htParams.get("VAR");
		boolean bRC = true;
		String sInstalledVersion = "";
		if (ftUtil.goodString(sProductName) && ftUtil.goodString(sVar))
		{
			sInstalledVersion = m_dependencyManager.getProductVersion(sProductName);
			if (ftUtil.goodString(sInstalledVersion))
			{
				m_actionManager.addVariable(sVar, sInstalledVersion);
				saveProperties();
				bRC = true;
			}
		}
		else
		{
			bRC = false;
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "getProductVersionAction:  "+ "Invalid string passed into GetProductVersion");
		}
		return bRC;
	}

	/**
	 * Finds the first parser that knows the subcomponent and marks its product ID installed or
	 * uninstalled. Uninstalling also removes the property named after the subcomponent from
	 * omii.ini under $LOGDIR. Returns false and logs when no parser knows the name.
	 */
	protected boolean markProductInstalledAction(Hashtable htParams,
			boolean bUninstall)
	{
		boolean bRC = false;
		String sSubcomponent = (String) htParams
				.get("SUBCOMPONENTNAME");
		InstallDlgParser p;
		int nSize = m_vParsers.size();
		ProductID pid;
		for (int ni = 0; ni < nSize; ni++)
		{
			p = (InstallDlgParser) m_vParsers.elementAt(ni);
			pid = p.getSubComponent(sSubcomponent);
			if (pid != null)
			{
				if (bUninstall){
					m_dependencyManager.markProductUnInstalled(pid);
					Hashtable ht = new Hashtable();
					ht.put("PROPERTY", sSubcomponent);
					ht.put("PROPFILE",
							"Variables.$LOGDIR"
									+ File.separator
									+ "omii.ini");
					deletePropertyAction(ht);
				}
				else
					m_dependencyManager.markProductInstalled(pid);
				bRC = true;
				break;
			}
		}
		if (!bRC)
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "markProductInstallAction:  " + "Could not find the component named: "+ sSubcomponent);
		return bRC;
	}

	/**
	 * Every action of this handler gets an empty display name.
	 */
	public String getActionDisplayName(String sAction, Hashtable htParams)
	{
		return "";
	}

	/**
	 * The eight listed actions answer false and every other action answers true. GETPROPVAL and
	 * SETPROPVAL answer true while their INLINE forms answer false, which is all that separates
	 * each pair.
	 */
	public boolean executeActionImmediately(String sAction, Hashtable htParams)
	{
		boolean bRC = true;
		if ("PROPEDITOR".equals(sAction)
				|| "MARKINSTALLED".equals(sAction)
				|| "MARKUNINSTALLED".equals(sAction)
				|| "GETPROPVALINLINE".equals(sAction)
				|| "SETPROPVALINLINE".equals(sAction)
				|| "DELETEPROPERTY".equals(sAction)
				|| "IF".equals(sAction)
				|| "IFINSTALLED".equals(sAction))
			bRC = false;
		return bRC;
	}

	/**
	 * Ends the application through closeApplication when the window it is attached to starts
	 * closing.
	 */
	class WinAdapter extends WindowAdapter
	{
		CSSetup frame = null;

		public WinAdapter(CSSetup frame)
		{
			this.frame = frame;
		}

		public void windowClosing(WindowEvent event)
		{
			try
			{
				frame.closeApplication();
			}
			catch (Exception e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.install").error("Exception caught in windowClosing(): ", e);
			}
		}

		public void windowOpened(WindowEvent event)
		{
		}
	}

	/**
	 * Every callback is empty.
	 */
	class SymAncestor implements AncestorListener
	{

		public void ancestorMoved(AncestorEvent event)
		{
			Object object = event.getSource();
		}

		public void ancestorAdded(AncestorEvent event)
		{
		}

		public void ancestorRemoved(AncestorEvent event)
		{
		}
	}

	void exitButton_ancestorMoved(AncestorEvent event)
	{
	}

}
