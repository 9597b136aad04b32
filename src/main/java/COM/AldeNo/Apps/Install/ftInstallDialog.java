package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.CSSetup;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// --- CLASS DESCRIPTION -----------------------------------------------------
/**
 * JFrame: Install Dialog
 * Simple Install Dialog class to add actions into including headings and button
 * labels - to progress through an install, a specified list of actions to carry
 * out the install is required - the install can be made up of non-Fatwire tasks.
 */
public class ftInstallDialog implements ActionListener, KeyListener {
	/**
	 * The window this object builds and owns; it stays null when the CSSetup constructor is used,
	 * and many methods test it for null to skip all widget work in that mode.
	 */
	private JFrame thisJframe;
	
	JPanel   JPanel1;
	JPanel   JPanel3;
	JButton  exitButton;
	JButton  previousButton;
	JButton  helpButton;
    JButton  dropschema;
    JButton  testcs; 
	/**
	 * Public so callers can reach the Install button directly; its action command is set only by
	 * setInstallButtonText, which keeps it equal to the label.
	 */
	public JButton  installButton;
	JPanel   JPanel2;
	JPanel   messagePanel;
	JPanel   JPanel5;
	JPanel   JPanel4;
	JLabel   JLabel3;
	JProgressBar  JProgressBar1;
	JLabel   label1;
	JLabel   installHeading;
    /**
     * Count of parsers whose actions finished without errors in the current run; the worker
     * compares it with the parser count to tell when the last product is being processed.
     */
    public int m_nDeployedPrds = 0;
	/**
	 * True for install, false for uninstall; refreshed from the bCSInstall variable on each start,
	 * and left unchanged when that variable is not a good string.
	 */
	boolean bInstall = true;
	// Static Constants
    public static final String m_sTaskStartInstall 			= "START_INSTALL";
    public static final String m_sTaskStepCompleted 		= "STEP_COMPLETED";

	/**
	 * Commands re-sent to this dialog's own listeners; in the code shown, only Previous, Help and
	 * Exit (through window closing) are actually sent.
	 */
	public static final String m_sInstallDialogPrevious 		= "Install_Previous";
	public static final String m_sInstallDialogStart 			= "Install_Start";
	public static final String m_sInstallDialogExit 			= "Install_Exit";
	public static final String m_sInstallDialogHelp 			= "Install_Help";
	
    /**
     * System property read by getUserDirectory to find the folder that holds install.ini.
     */
    private static final String m_sUserCurrent = "user.dir";
    private static final String m_sInstallProp = "install.ini";
	/**
	 * Key looked up in install.ini to get the classpath resource of the frame icon; the banner key
	 * below works the same way.
	 */
	public static final String m_sInstallDialogIcon 			= "csinstalldialogicon";
	/**
	 * Static, so each new dialog replaces the one instance shared by all dialogs in the JVM.
	 */
	protected static  BasicConfiguration configuration;
	
	public static final String m_sInstallDialogBanner 			= "csinstalldialogbanner";
    protected static final Log log	= LogFactory.getLog("com.fatwire.logging.cs.install");
	// Private Variables
	protected CSSetupEngine  m_setupEngine = null;
	/**
	 * Install properties from setCSInstallInfo; the worker reads CSInstallDirectory from this
	 * table to locate aldeno.ini.
	 */
	protected Hashtable      m_htProperties = null;
    /**
     * Snapshot of the resolved properties, taken when the user chooses to retry after a failed
     * install; compareSavedHashTable checks the next start against it.
     */
    protected Hashtable      m_htSavedProperties = null;
	protected InstallActionManager	m_actionManager = null;
	protected String                m_sHeading = "";
	/**
	 * The caller's own parser vector, one entry per product; setActionsForParser reorders it in
	 * place, so the caller's vector changes too.
	 */
	protected Vector                m_vParsers = null;
    /**
     * Index in m_vParsers of the product whose actions run next; reset to 0 when a start finds
     * that the properties changed.
     */
    protected int                   m_nCurrentParser = 0;
    /**
     * Help set resource, resolved through the system class loader in getHelpSet.
     */
    public static final String fileName = "COM/AldeNo/Apps/Install/javaHelp/docs/search/fw.hs";
    /**
     * When true, the worker's action loop sleeps 500 ms per pass instead of performing actions;
     * set by stall and cleared by each start.
     */
    protected boolean               m_bStalled = false;
    public static final String clientLog = "Client Log";
    public static final String serverLog = "Server Log";
	protected DependencyManager m_dependencyManager = null;
	/**
	 * Set after the user accepts a retry; the next run then reuses the current action list instead
	 * of building and priming a new one, unless the properties changed since the failure.
	 */
	protected boolean m_bContinueOnwards = false;
    /**
     * Height restored after every resize, so the frame can only change width.
     */
    private int initialHeight;
	// Constructors
	public ftInstallDialog(JFrame parentFrame, String title)
	{
		thisJframe = new JFrame();
		JPanel1 = new JPanel();
		JPanel3 = new JPanel();
		exitButton = new JButton();
		previousButton = new JButton();
		helpButton = new JButton();
		dropschema = new JButton();
		testcs = new JButton();
		installButton = new JButton();
		JPanel2 = new JPanel();
		messagePanel = new JPanel();
		JPanel5 = new JPanel();
		JPanel4 = new JPanel();
		JLabel3 = new JLabel();
		JProgressBar1 = new JProgressBar();
		label1 = new JLabel();
		installHeading = new JLabel();
		this.parentFrame = parentFrame;
		m_bStalled = false;
		m_bContinueOnwards = false;
		m_htProperties = null;
		m_htSavedProperties = null;
		m_setupEngine = null;
		m_actionManager = null;
		m_sHeading = "";
		m_nCurrentParser = 0;
		m_vParsers = null;
		m_dependencyManager = null;
		configuration = new BasicConfiguration();
		try {
			// The icon is optional: any failure here, including a null result from
			// createImageIcon, is only logged and the frame keeps its default icon.
			String sDir = getInstallDirectory();
			String sPropVal = getPropertyValFromFile(sDir, m_sInstallDialogIcon);
			if (sPropVal!=null && sPropVal.length()>0) {
				icon = createImageIcon(sPropVal, "top icon");
				thisJframe.setIconImage(icon.getImage());
			}
		}
		catch (Exception e) {
			log.error(classID + "ftInstallDialog() - Exception caught");
		}

		thisJframe.setTitle(title);
		// Closing the window does nothing by itself; WinAdapter turns the close request into an
		// Install_Exit command for the listeners.
		thisJframe.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		thisJframe.getContentPane().setLayout(new BorderLayout(0,0));
		int dialogWidth = 645;
		int dialogHeight = 570;
		initialHeight = dialogHeight;
            thisJframe.setSize(dialogWidth, dialogHeight);
           
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Centers the 645 by 570 frame; on a 1920 by 1080 screen it lands at x 638 (960 minus 322)
		// and y 255 (540 minus 285).
		thisJframe.setLocation(scrnSize.width/2 - dialogWidth/2,
							scrnSize.height/2 - dialogHeight/2);

		// Null layouts here and in JPanel3 and JPanel4 place each child by absolute bounds, which
		// ftInstallDialog_componentShown recomputes on resize.
		JPanel1.setLayout(null);
		thisJframe.getContentPane().add(JPanel1);
		thisJframe.setVisible(false);
		
        JPanel1.setBackground(Color.lightGray);
        JPanel1.setBounds(0,160,652,500);
		
		JPanel3.setLayout(null);
		JPanel1.add(JPanel3);
		JPanel3.setBounds(0,329,651,49);
		
		exitButton.setActionCommand("Exit");
		exitButton.setBackground(new java.awt.Color(226, 226, 226));
		JPanel3.add(exitButton);
		exitButton.setBounds(21,14,77,21);
		
		helpButton.setActionCommand("Help");
		JPanel3.add(helpButton);
		helpButton.setBounds(108,14,77,21);
		helpButton.setBackground(new java.awt.Color(226, 226, 226));
		
		previousButton.setActionCommand("Previous");
		previousButton.setBackground(new java.awt.Color(226, 226, 226));
		JPanel3.add(previousButton);
		previousButton.setBounds(196,14,84,21);
        
        dropschema.setActionCommand("Drop Schema");
        dropschema.setText("Drop Schema");
        JPanel3.add(dropschema);
        dropschema.setBackground(new java.awt.Color(226, 226, 226));
        dropschema.setBounds(290,14,120,21);
        
		JPanel3.add(installButton);
		installButton.setBackground(new java.awt.Color(226, 226, 226));
		installButton.setBounds(425,14,77,21);
        
        testcs.setActionCommand("Test CS");
        testcs.setText("Test CS");
        JPanel3.add(testcs);
        testcs.setBackground(new java.awt.Color(226, 226, 226));
        testcs.setBounds(510,14,97,21);
       

        

		// JPanel2 holds messagePanel at its center; createMessageArea later adds the tabbed log
		// view to messagePanel.
		BorderLayout JPanel2Layout = new BorderLayout();
		JPanel2.setLayout(JPanel2Layout);
		JPanel2.setBounds(0,0,637,329);
		messagePanel.setLayout(new BorderLayout(0,0));
		messagePanel.setBackground(Color.WHITE);
	
		messagePanel.setForeground(java.awt.Color.black);
		messagePanel.setFont(new Font("Dialog", Font.PLAIN, 12));
		messagePanel.setBounds(0,160,652,329);
		JPanel2.add("Center", messagePanel);
		JPanel1.add(JPanel2);

		JPanel5.setLayout(new BorderLayout(0,0));
		thisJframe.getContentPane().add("Center", JPanel5);
		JPanel5.setBackground(Color.lightGray);
		JPanel5.setBounds(0,0,564,144);
		
		JPanel4.setLayout(null);
		// addBanner returns early only for a silent install with an action manager set, but
		// m_actionManager is still null at this point, so the banner is always attempted here.
		addBanner(JPanel4);
		JPanel5.add("Center", JPanel4);
		JPanel4.setBounds(0,0,564,144);
		JPanel4.add(JLabel3);
		JLabel3.setForeground(java.awt.Color.black);
		JLabel3.setBounds(48,82,420,20);
		// The banner panel area also carries the progress heading in JLabel3, the progress bar,
		// the current task text in label1 and the bold install heading.
		JPanel4.add(JProgressBar1);
		JProgressBar1.setBounds(48,104,312,24);
		JProgressBar1.setStringPainted(true);
		
		label1.setHorizontalTextPosition(SwingConstants.LEFT);
		JPanel4.add(label1);
		label1.setBackground(Color.WHITE);
		label1.setBounds(48,132,420,20);
		label1.setOpaque(true);
	
		installHeading.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel4.add(installHeading);
		installHeading.setFont(new Font("Dialog", Font.BOLD, 18));
		installHeading.setBounds(78,61,408,20);
		
        //Add the Looks
        JPanel1.setBackground(new java.awt.Color(226, 226, 226));
        JPanel2.setBackground(new java.awt.Color(226, 226, 226));
        JPanel3.setBackground(new java.awt.Color(226, 226, 226));
        JPanel4.setBackground(java.awt.Color.WHITE);
        JPanel5.setBackground(java.awt.Color.WHITE);
        messagePanel.setBackground(new java.awt.Color(226, 226, 226));
        

		// Must follow creation of JProgressBar1, the labels and messagePanel, since both calls
		// skip their work when the bar or the frame is missing.
		initProgressBar();
		createMessageArea();  // create message scroll area and textarea

		// Add Component Listeners
		exitButton.addActionListener(this);
		previousButton.addActionListener(this);
		installButton.addActionListener(this);
		helpButton.addActionListener(this);
        testcs.addActionListener(this);
        dropschema.addActionListener(this);
		
		exitButton.addKeyListener(this);
		previousButton.addKeyListener(this);
		installButton.addKeyListener(this);
		helpButton.addKeyListener(this);
        testcs.addKeyListener(this);
        dropschema.addKeyListener(this);
	
		// The help button has two listeners: actionPerformed forwards Install_Help to the owner,
		// while the CSH listener opens the help broker at id 23.
		HelpSet hs = getHelpSet(fileName);
		HelpBroker hb = hs.createHelpBroker();
		helpButton.addActionListener(new CSH.DisplayHelpFromSource(hb));
		CSH.setHelpIDString(helpButton, "23");
		// Add Window listeners
		thisJframe.addWindowListener(new WinAdapter(this));
		// componentResized acts only on events from thisJframe, which is where this listener is
		// registered.
		SymComponent aSymComponent = new SymComponent();
		thisJframe.addComponentListener(aSymComponent);
		SymContainer aSymContainer = new SymContainer();
		thisJframe.addContainerListener(aSymContainer);
        
        
        // Passing false skips the variable checks, so both calls work before any action manager
        // exists; the two buttons stay disabled until a failed install enables them.
        setTestButtonEnabled(false);
        setDropSchemaEnabled(false);
	}
	/**
	 * Builds no window: thisJframe, the buttons, panels and progress bar stay null, so
	 * createMessageArea returns at once and the null checks in the progress methods skip all
	 * drawing. The CSSetup is kept only in parent.
	 */
	public ftInstallDialog(CSSetup parentFrame, String title)
	{
		parent= parentFrame;
		m_bStalled = false;
		m_bContinueOnwards = false;
		m_htProperties = null;
		m_htSavedProperties = null;
		m_setupEngine = null;
		m_actionManager = null;
		m_sHeading = "";
		m_nCurrentParser = 0;
		m_vParsers = null;
		m_dependencyManager = null;
		configuration = new BasicConfiguration();
		initProgressBar();
		createMessageArea();  // create message scroll area and textarea	
	}
	public JFrame getJFrame() {
		return thisJframe;
	}
	/**
	 * Looks the path up as a resource relative to ftJDialog's class, so a path without a leading
	 * slash is taken from that class's package; returns null and logs when nothing is found.
	 */
	protected ImageIcon createImageIcon(String path, String description) {
        URL imgURL = ftJDialog.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            log.error(classID + "createImageIcon(), couldn't find file " + path);
            return null;
        }
	}
	/**
	 * Reads the banner resource name from install.ini and, when the key is present, adds an image
	 * label inside bannerPanel to the given panel at 0,0 with size 650 by 60. Without the key,
	 * nothing is added.
	 */
	protected void addBanner (JPanel contentPane) {
        if(m_actionManager != null && m_actionManager.getConfig().isSilentInstall())
        	return;
        try {

            Border raisedbevel = BorderFactory.createEmptyBorder();
            bannerPanel.setBorder(raisedbevel);
            // Set bannerPanel to BoxLayout.Y_AXIS
            bannerPanel.setLayout(new BoxLayout(bannerPanel, BoxLayout.Y_AXIS));
            String sDir = getInstallDirectory();
            String sPropVal = getPropertyValFromFile(sDir, m_sInstallDialogBanner);
            if (sPropVal!=null && sPropVal.length()>0) {
            icon = createImageIcon(sPropVal, "Banner");
            imgLabel = new JLabel(icon);
            bannerPanel.add(imgLabel, "Center");
            bannerPanel.setBounds(0,0,650,60);
            contentPane.add(bannerPanel, "North");
            }
	   } catch (Exception exception) {
		log.error(classID + "addBanner() - Exception caught");
        }
	}
	/**
	 * Returns the full path of install.ini in the working directory, or null when that file does
	 * not exist. Callers pass the result to getPropertyValFromFile, where a null path makes the
	 * read fail; the failure is logged and the result is null.
	 */
	protected String getInstallDirectory() {
    	String sPropFile = null;
    	sPropFile = ftUtil.osSafeSpec(getUserDirectory(m_sUserCurrent)+"/"+m_sInstallProp );
    	if(!ftUtil.fileExists(sPropFile))
    		sPropFile=null;
		return sPropFile;
	
	}
	/**
	 * Reads the named system property, turns backslashes into slashes and drops one trailing slash
	 * unless the value is the root; for example C:\inst\ becomes C:/inst.
	 */
	protected String getUserDirectory (String sPathToGet) {
		String sDir = System.getProperty(sPathToGet);
        sDir = sDir.replace('\\','/');
        if(!sDir.equals("/")) {
            if(sDir.endsWith("/"))
                sDir = sDir.substring(0, sDir.length()-1);
        }
        return sDir;
	} //getUserDirectory
	/**
	 * Loads the whole properties file on every call and returns the property only when
	 * ftUtil.goodString accepts it, otherwise null; any read failure is logged and also gives
	 * null.
	 */
	protected String getPropertyValFromFile (String file, String property) {
		
	    String sReturnStr = null;
		//Read in properties file
		try {
			String sPropertyValue=null;
			FileInputStream fis = new FileInputStream(file);
			Properties props = new Properties();
			try {
				props.load(fis);
			} finally {
				fis.close();
			}

			sPropertyValue = props.getProperty(property);

			if (ftUtil.goodString(sPropertyValue)) {
				sReturnStr = sPropertyValue;
			}
		}
		catch (Exception exception) {
			log.error(classID + "getPropertyFromFile() - Exception loading file: "+file);
		}
		return sReturnStr;
	}
    
    /**
     * Disabling always applies; a request to enable is ignored unless the midpoint variable holds
     * a good string, so enabling needs an action manager to be set.
     */
    public void setTestButtonEnabled(boolean value)
    {
       
        if (value){
             if (!ftUtil.goodString( m_actionManager.getVariable("midpoint")))
                return;
        }
         testcs.setEnabled(value);
    }
    /**
     * A request to enable is ignored, leaving the button as it was, unless an action manager and
     * parser list are set, CSInstallType is single in any case, midpoint holds a good string and
     * there are at least four parsers. With three parsers, for example, the button stays disabled.
     */
    public void setDropSchemaEnabled(boolean value)
    {
        if(value )
        {
            
            if(m_actionManager == null || m_vParsers ==null)
                return;
            
            if (!"single".equalsIgnoreCase( m_actionManager.getVariable("CSInstallType")))
                 return;
            if (!ftUtil.goodString( m_actionManager.getVariable("midpoint")))
                return;
            if (m_vParsers.size() < 4)
                return;
            
        }
        dropschema.setEnabled(value);
    }
	public void setInstallButtonEnabled(boolean value)
	{
		installButton.setEnabled(value);
	}

	// Accessors
	public void setParserList(Vector vParsers)
	{
		m_vParsers = vParsers;
	}
	public void setDependencyManager(DependencyManager dp)
	{
		m_dependencyManager = dp;
	}
    /**
     * Shorthand for a call that does not mark the product as final.
     */
    public boolean setActionsForParser()
    {
    	return setActionsForParser(false);
    }
	/**
	 * Moves the parser whose product XML path ends with cscore.xml to the front. Then, unless a
	 * retry is continuing, it builds one CSInstallActionSet from each package of the parser at
	 * m_nCurrentParser and hands it to the action manager, ordered using bfinal. Returns false
	 * only when m_nCurrentParser is past the last parser, which ends the worker's outer loop; a
	 * continuing retry returns true without touching the action list.
	 */
	public boolean setActionsForParser(boolean bfinal)
	{
		boolean bRC = false;
	    
        // When several paths match, the last one wins. For example [a.xml, x/cscore.xml, b.xml]
        // becomes [x/cscore.xml, a.xml, b.xml]; after the first call the match is already at index
        // 0 and nothing moves.
        int nCorePos = -1;
        for(int i=0; i<m_vParsers.size(); i++)
        {
            InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(i);
	        String strProduct = p.getProductXMLFile();
            String cscoreXML =  "cscore.xml";//Externalize this fileName
            boolean bEndsWith = strProduct.endsWith(cscoreXML);
            if(bEndsWith) {
                 nCorePos = i;
            }

        }
        if(nCorePos != -1 && nCorePos != 0){
        	    InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(nCorePos);
        	    m_vParsers.remove(nCorePos);
                m_vParsers.add(0, p);
        }
    		
		if(!m_bContinueOnwards) 
		{
			if(m_nCurrentParser < m_vParsers.size())
			{
				InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(m_nCurrentParser);
				Vector vPackages = p.getPackages();
				CSInstallActionSet ias = new CSInstallActionSet();
				int nSize = vPackages.size();
				for (int ni = 0; ni < nSize; ni++)
				{
				    String sPackage = (String)vPackages.elementAt(ni);
				    InstallPackage pkg = p.getPackage(sPackage);
				    // Package names the parser cannot resolve are skipped, so their actions are
				    // simply absent from the set.
				    if(pkg!=null)
				    {
				    	pkg.appendActions(ias);
				    }
				}
				//System property is set to true, if it is possible to complete database setup (schema, table) from the installer.  If it is set to true, and in regular install mode, CLEANDATABASE action is added to the action set  
				if (!Boolean.parseBoolean(System.getProperty("isRollupInstall")) && !Boolean.parseBoolean(System.getProperty("isLPInstall")) && !Boolean.parseBoolean(System.getProperty("isSSInstall")) && Boolean.parseBoolean(System.getProperty("cs.installer.cleandb")) && ias.getIndexOf("INITSYSTEM") != -1 ) {
				    CSInstallAction cleanDBInstallAction = new CSInstallAction("CLEANDATABASE",new Hashtable<String, String>());
				    ias.addAction(cleanDBInstallAction, ias.getIndexOf("INITSYSTEM"));
				}
				m_actionManager.setActionList(ias);
				// bfinal is true only for the last product of the run, as computed by the worker.
				m_actionManager.orderActions(bfinal);
				bRC = true;
			}
			else
				bRC = false;
		}
		else
			bRC = true;
		return bRC;
	}
	public void setExitButtonEnabled(boolean value)
	{
		exitButton.setEnabled(value);
	}

	public void setPreviousButtonEnabled(boolean value)
	{
		previousButton.setEnabled(value);
	}

	public void setNextButtonEnabled(boolean value)
	{
	}

	public void setHelpButtonEnabled(boolean value)
	{
		helpButton.setEnabled(value);
	}

	/**
	 * Also kept in m_sHeading, which titles the worker's popups.
	 */
	public void setInstallHeading(String value)
	{
		m_sHeading = value;
		installHeading.setText(value);
	}

	public void setExitButtonText(String value)
	{
		exitButton.setText(value);
	}

	public void setPreviousButtonText(String value)
	{
		previousButton.setText(value);
	}

	public void setNextButtonText(String value)
	{
	}

	public void setHelpButtonText(String value)
	{
		helpButton.setText(value);
	}

	/**
	 * The action command follows the label, so the synthetic Enter event from keyReleased carries
	 * the same command.
	 */
	public void setInstallButtonText(String value)
	{
		installButton.setText(value);
		installButton.setActionCommand(value);
	}

	/**
	 * Stores the table by reference; when a frame exists, it also scrolls the client log to its
	 * end.
	 */
	public void setCSInstallInfo(Hashtable htProperties)
	{
		m_htProperties = htProperties;
		if (thisJframe != null)	{
			messageArea.setCaretPosition(messageArea.getDocument().getLength());
		}
	}

	public void setEngine(CSSetupEngine eng)
	{
		m_setupEngine = eng;
	}

	public void setActionManager(InstallActionManager mgr) {
		m_actionManager = mgr;
	}
    /**
     * Pauses or resumes the worker between actions; the flag is cleared again whenever a run is
     * started.
     */
    public void stall(boolean b) {
        m_bStalled = b;
    }
	/**
	 * Hides and disposes the frame if there is one, then ends the JVM with status 0; code after a
	 * call here runs only if exit throws.
	 */
	private void closeApplication() {
		try {
			if (thisJframe != null) {
					thisJframe.setVisible(false);
					thisJframe.dispose();
			}
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
		}
		catch (Exception exception) {
			log.error(classID +
					  "closeApplication:  Exception caught killing threads: ",
					  exception);
		}
	}
	public void keyPressed(KeyEvent e)
	{
		// do nothing.
	}
	/**
	 * Enter always acts as the Install button, whichever button has focus; when Install is
	 * disabled and no worker is running it falls back to actionPerformed(1), which starts a run without the frame. Escape
	 * acts as Exit and falls back to actionPerformed(4), which closes without asking.
	 */
	public void keyReleased(KeyEvent e)
	{
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_ENTER)
		{
			if (installButton != null && installButton.isEnabled())
			{
				ActionEvent ae = new ActionEvent(installButton,
												 ActionEvent.ACTION_PERFORMED,
												 installButton.getActionCommand());
				actionPerformed(ae);
			}
			else if (thread == null || !thread.isAlive())
				actionPerformed(1);
		}
		else if (code == KeyEvent.VK_ESCAPE)
		{
			if (exitButton != null && exitButton.isEnabled())
			{
				ActionEvent ae = new ActionEvent(exitButton,
												 ActionEvent.ACTION_PERFORMED,
												 exitButton.getActionCommand());
				actionPerformed(ae);
			}
			else
				actionPerformed(4);
		}
	}
	public void keyTyped(KeyEvent e)
	{
		// do nothing.
	}

    /**
     * Copies each comma-separated name from getINIVariables into aldeno.ini with its value
     * from getINIHashVariables; nothing is written while that table is empty, and names without a
     * value are skipped by addVariableIni. Each name reopens and rewrites the file.
     */
    public void saveFileORIG(){
    	m_actionManager.getVariable("CSInstallDirectory");
    	// The file path comes from the CSInstallDirectory entry of m_htProperties, then has its
    	// variables replaced and its separators normalised by ftUtil.osSafeSpec.
    	String sIniPath= (String)m_htProperties.get("CSInstallDirectory");
    	String sIniFile=  sIniPath+"/"+"aldeno.ini";
		sIniFile = m_actionManager.replaceVariables(sIniFile);
  		sIniFile = ftUtil.osSafeSpec(sIniFile);
    	try {
	  		// Any exception stops the loop after the names already written and is only logged.
	  		String[] strVarValue = m_actionManager.getINIVariables().split(",");
	   		for(int i=0;i<strVarValue.length;i++){
	   			if(m_actionManager.getINIHashVariables().size()>0){
	   				String hashValue = (String)m_actionManager.getINIHashVariables().get(strVarValue[i]);
	   				addVariableIni(strVarValue[i], hashValue, sIniFile);
	   			}
	   		}
    	}
    	catch(Exception ex){
    		log.error(classID + "Error while getting the actionManager Value"+ex);
    	}
    }
	/**
	 * Reads the whole file, sets one property and stores it back, so each call rewrites the file.
	 * Properties.store drops the file's comments and original key order and writes a one-line
	 * header built from the build version, with newlines replaced by spaces. Nothing happens
	 * unless both name and value are good strings; a missing file is logged and stays missing.
	 */
	public void addVariableIni (String sName, String sValue, String sFile) {
 
		if (ftUtil.goodString(sName) && ftUtil.goodString(sValue))
		{
			try {
				//Read in properties file
				FileInputStream fis = new FileInputStream(sFile);
				Properties props = new Properties();
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
				
				//Add variable & update properties file
				props.setProperty(sName, sValue);
				FileOutputStream fos = new FileOutputStream(sFile);
				try {
					props.store(fos,ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
				} finally {
					fos.close();
				}
				fos=null;
			}
			
			catch (Exception exception) {
				log.error(classID + "addVariable: Exception caught:  ", exception);
			}
		}
	} //addVariable
    
    /**
     * For the given key, a value that SecurityCrypto does not report as encrypted is decrypted
     * with ftCrypto, re-encrypted with Utilities.encryptString, and the file is rewritten. Values
     * already encrypted, missing values and empty keys leave the file untouched; failures are
     * logged.
     */
    protected void upgradePasswordsIni(String propertyName, String propertyFile) {
    	
    	if (ftUtil.goodString(propertyName))	
    	{
    		try 
    		{
    			//Read in properties file
    			FileInputStream fis = new FileInputStream(propertyFile);
    			Properties props = new Properties();
    			try {
    				props.load(fis);
    			} finally {
    				fis.close();
    			}
    			
    			String securePasswordValue = props.getProperty(propertyName);
    	    	if (ftUtil.goodString(securePasswordValue)) 
    	    	{
    	    		SecurityBasis basis = SecurityBasis.getInstance();
    	    		SecurityCrypto crypto = basis.getSecurityCrypto();
    	    		if(!crypto.isEncrypted(securePasswordValue)) 
    	    		{		
    	    			securePasswordValue = ftCrypto.decrypt(securePasswordValue);
    	    			securePasswordValue = Utilities.encryptString(securePasswordValue);
    	    			props.setProperty(propertyName, securePasswordValue);
        				FileOutputStream fos = new FileOutputStream(propertyFile);
        				props.store(fos,ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
        				fos.close();
        				fos=null;
        	    	}
    			}
    	    	fis.close();
    		}
    		catch (Exception exception) 
    		{
    			log.error(classID + "Error upgrading passwords. Exception caught:  ", exception);
    		}
    	}
    } //upgradePasswords
	/**
	 * Same read, change and store cycle as addVariableIni, removing one key; removing a key that
	 * is absent still rewrites the file.
	 */
	protected void removeVariableIni (String sName, String sFile) {

		if (ftUtil.goodString(sName)) {
			try {
				//Read in properties file
				FileInputStream fis = new FileInputStream(sFile);
				Properties props = new Properties();
				try {
					props.load(fis);
				} finally {
					fis.close();
				}

				//Remove variable & update properties file
				props.remove(sName);
				FileOutputStream fos = new FileOutputStream(sFile);
				props.store(fos,ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
                fos.close();
                fos=null;
			}
			catch (Exception exception) {
				log.error(classID + "removeVariable: Exception caught:  ", exception);
			}
		}
	} //removeVariable	
	/**
	 * Entry point that needs no button. Code 1 starts a run like the Install button, but with a
	 * frameless Worker, no heading or button changes and no STOP_THREADS listener. Code 2 asks and
	 * then drops the tables, code 3 tests the configuration, and both report on standard output.
	 * Code 4 closes the application; other codes do nothing.
	 */
	public void actionPerformed(int event) {
		try {
			if(event == 1) {				
				m_bStalled = false;				
                String sInstall = m_actionManager.getVariable("bCSInstall");
                if (ftUtil.goodString(sInstall))
                    bInstall = Boolean.valueOf(sInstall).booleanValue();
				Hashtable htProperties = m_actionManager.getResolveVariablesUtil().getPropertyHash();
				boolean bCompareHashTable = compareSavedHashTable(htProperties);
				// Unchanged properties keep the retry position. Changed ones, or a missing
				// snapshot, reset to the first parser and clear the failure state through
				// setfailure followed by resetfailure.
				if(!bCompareHashTable) {
					m_bContinueOnwards = false;
					m_nDeployedPrds = 0;
					m_nCurrentParser = 0;
					m_actionManager.setfailure();
					m_actionManager.resetfailure();					
				}
				if(!bInstall && m_actionManager.getConfig().isSparkInstall())
                  m_dependencyManager.prepareForUninstall();
				// A live earlier worker is asked to stop before the field is replaced;
				// Worker.actionPerformed ignores engine events from any worker that is no longer
				// in the field.
				if(thread != null && thread.isAlive())	
                    thread.kill();	
				thread = new Worker(null);				
                thread.start();
				if(sleepThread != null && sleepThread.isAlive()) 
					sleepThread.kill();
				sleepThread = new Sleeper();
				sleepThread.start();
			} else if (event == 3) {
				String message = m_setupEngine.testcs(); 
				System.out.println("Test Sites Configuration : "+ message);
			} else if (event == 2) {				
                            CSInstallUtil csUtilWorker = new CSInstallUtil(m_setupEngine);
                    boolean yes = csUtilWorker.popupYesNo("Are you sure you want to drop all Sites tables?", "Drop Sites Tables");
                    if (yes){
                        boolean dropSchema =  m_setupEngine.cleandatabase();
                        String mess = "Error dropping the Sites schema, check log for more details";
                        if (dropSchema){
                              
                           mess = "Sites tables are successfully dropped";
                        }
				System.out.println("Drop Sites Tables  : "+ mess);
                    }
			} else if (event == 4) {
				closeApplication();
			}
		} catch (Exception e) {
			log.error(new StringBuilder().append(classID).append("actionPerformed. ").append("Exception caught in actionPerformed(): ").toString(), e);
		}
	}
	/**
	 * Install runs the same start sequence as actionPerformed(1), but with the frame, disabled
	 * buttons and a progress heading. STOP_THREADS from the worker stops both threads, and Exit,
	 * Test and Drop Schema are handled here. Everything else, including Previous and Help under
	 * their new commands, is re-sent to the dialog's listeners wrapped in a new event.
	 */
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		try {
			if (event.getSource() == installButton) {
				m_bStalled = false;
				// Within this class the buttons come back only through the retry paths after a
				// failure.
				setInstallButtonEnabled(false);
				setPreviousButtonEnabled(false);
				setDropSchemaEnabled(false);
                String sInstall = m_actionManager.getVariable("bCSInstall");
                if (ftUtil.goodString(sInstall))
                    bInstall = Boolean.valueOf(sInstall).booleanValue();
				Hashtable htProperties = m_actionManager.getResolveVariablesUtil().getPropertyHash();
				boolean bCompareHashTable = compareSavedHashTable(htProperties);
				if(!bCompareHashTable) {
					m_bContinueOnwards = false;
					m_nDeployedPrds = 0;
					m_nCurrentParser = 0;
					m_actionManager.setfailure();
					m_actionManager.resetfailure();					
				}
				if(!bInstall && m_actionManager.getConfig().isSparkInstall())
                  m_dependencyManager.prepareForUninstall();
				if(bInstall)
					updateProgressHeading("Installation in progress...");
				else
					updateProgressHeading("UnInstallation in progress...");
				if(thread != null && thread.isAlive())	
                    thread.kill();	
				thread = new Worker(thisJframe);				
				thread.start();
				// The dialog registers for the worker's STOP_THREADS notice, which the worker
				// sends when its run ends.
				thread.addActionListener(this);
				if(sleepThread != null && sleepThread.isAlive()) 
					sleepThread.kill();
				sleepThread = new Sleeper();
				sleepThread.start();
			} else if (actionCommand.equals("STOP_THREADS")) {
				stopThreads();
			} else {
				// Exit asks for confirmation first. cleanup saves the properties and exits the JVM
				// itself, so closeApplication is reached only if cleanup fails before its exit.
				if (event.getSource() == exitButton) {
                    //confirm exit
                    int result = CSSetupEngine.displayConfirmDialog(thisJframe,
                                           "Are you sure you want to exit the installer?",
                                           "Exit Installer");

                    // Any answer other than YES_OPTION cancels the exit.
                    if (result!=JOptionPane.YES_OPTION)
                        
                        return; //If user doesn't confirm exit then return.
            
                    //inform listener
                    cleanup();
                    //terminate thread
                    closeApplication();
				} else if (event.getSource() == previousButton) {
					// disable back/next
					initProgressBar();
					  // Marks the next run as a redeploy; cleanup, the success path and
					  // handleInstallFailure each remove this variable again.
					  m_actionManager.addVariable("redeploy", "true");
					actionCommand = m_sInstallDialogPrevious;
				} else if (event.getSource() == helpButton) {
					actionCommand = m_sInstallDialogHelp;
				}
                else if (event.getSource() == testcs) {
                    String message = m_setupEngine.testcs();
                    JOptionPane.showMessageDialog(parentFrame, message, "Test Sites Configuration", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                else if (event.getSource() == dropschema) {
                    // Asks first; only a yes drops the tables, and the result is shown in a
                    // message box instead of being printed.
                    CSInstallUtil csUtilWorker = new CSInstallUtil(m_setupEngine, parentFrame);
                    boolean yes = csUtilWorker.popupYesNo("Are you sure you want to drop all Sites tables?", "Drop Sites Tables");
                    if (yes){
                        boolean dropSchema =  m_setupEngine.cleandatabase();
                        String mess = "Error dropping the Sites schema, check log for more details";
                        if (dropSchema){
                        
                            mess = "Sites tables are successfully dropped";
                        }
                        JOptionPane.showMessageDialog(parentFrame, mess, "Drop Sites Tables", JOptionPane.INFORMATION_MESSAGE);
                    }
                    return;
                }
                // The new event uses the original event as its source.
                ActionEvent e = new ActionEvent(event, ActionEvent.ACTION_PERFORMED, actionCommand);
				listeners.actionPerformed(e);
			}
		} catch (Exception e) {
			log.error(new StringBuilder().append(classID).append("actionPerformed. ").append("Exception caught in actionPerformed(): ").toString(), e);
		}
	}
	/**
	 * Returns null, after logging and printing, when the help set cannot be found or loaded.
	 */
	public HelpSet getHelpSet(String helpsetfile) {
	    HelpSet hs = null;
	    ClassLoader cl = ClassLoader.getSystemClassLoader();

	    try {
		URL hsURL = HelpSet.findHelpSet(cl, helpsetfile);
		hs         = new HelpSet(null, hsURL);
	    } catch (Exception ee) {
			log.error(classID + " getHelpSet " + ee.getMessage());
	        System.out.println("HelpSet: " + helpsetfile + " not found");
	    }
	    return hs;
	}
    /**
     * True only when the saved snapshot and the current table are both non-empty and every current
     * key that ValidateKeyValue accepts is also saved with an equal string; keys found only in the
     * snapshot are ignored. For example, saved {A=1} against {A=1, Date=x} gives true, while
     * against {A=1, B=2} it gives false because B is missing. If every current key is rejected the
     * result is true; any exception gives false.
     */
    protected boolean compareSavedHashTable(Hashtable htProperties)
	{
		boolean bCompareHashTable = false;
        try {
            if ((m_htSavedProperties != null) && (!m_htSavedProperties.isEmpty()) && (htProperties != null) && (!htProperties.isEmpty())) {
                    Iterator it = htProperties.keySet().iterator();
                    while (it.hasNext()) {
                            String key = (String) it.next();
                            if(ValidateKeyValue(key))
                            {
                                    if (m_htSavedProperties.containsKey(key)) {
                                            String savedValue = (String) m_htSavedProperties.get(key);
                                            String value = (String) htProperties.get(key);
                                            if (savedValue.compareTo(value) != 0) {
                                                    bCompareHashTable = false;
                                                    return bCompareHashTable;
                                            }
                                            else
                                            {
                                            	    bCompareHashTable = true;
                                            }
                                    }
                                    else {
                                            bCompareHashTable = false;
                                            return bCompareHashTable;
                                    }
                            }
                            else
                            {
                            	bCompareHashTable = true;
                            }
                    }
            }
        }
		  catch (Exception e) {
              log.error(new StringBuilder().append(classID).append("compareSavedHashTable. ").append("Exception caught in compareSavedHashTable(): ").toString(), e);
              return false;
          }
		return bCompareHashTable;
	}
	/**
	 * Returns false for each listed key, so compareSavedHashTable skips it; every other key,
	 * compared case-sensitively, returns true.
	 */
	public boolean ValidateKeyValue(String key)
	{
		if(key.equals("upgradelog") || key.equals("Date") || key.equals("bDoFromCatC51To61") || key.equals("bDoAllCatCProperties") || key.equals("bDoFromAFK51To61") || key.equals("bDoFromAC36xTo40") || key.equals("bDoFromMS45To51") || key.equals("bDoAllCCProperties") || key.equals("bDoFromCatC40To45") || key.equals("bDoFromComC45To51") || key.equals("bDoFromAC51To61") || key.equals("bDoAllMSProperties") || key.equals("bDoFromAFK40To45") || key.equals("bDoAllAFKProperties") || key.equals("bDoAllACProperties") || key.equals("bDoFromAC40To45") || key.equals("bDoFromMS51To61") || key.equals("bDoFromComC51To61") || key.equals("bDoFromCC45To51") || key.equals("bDoFromAFK36xTo40") || key.equals("bDoAllComCProperties") || key.equals("bDoFromMS40To45") || key.equals("bDoFromComC40To45") || key.equals("bDoFromCatC45To51") || key.equals("bDoFromCatC36xTo40") || key.equals("bDoFromCC36xTo40") || key.equals("bDoFromAFK45To51") || key.equals("bDoFromCC51To61") || key.equals("bDoFromCC40To45") || key.equals("bDoFromMS36xTo40") || key.equals("bDoFromAC45To51") || key.equals("bDoFromComC36xTo40") || key.equals("GrantList") || key.equals("ACTableNames") || key.equals("$PLATFORM"))
		{
			return false;
		}
		else
			return true;
	}
	/**
	 * Asks the sleeper and the worker to stop if they are alive; an exception from either is only
	 * logged.
	 */
	public void stopThreads() {
		try {
			if (sleepThread.isAlive()) 
				sleepThread.kill();
			if (thread.isAlive()) 
				thread.kill();
		}
		catch (Exception e) {
			log.error(classID + "stopThreads.  Exception caught stopping threads: ", e);
		}
	}
	
	// Methods
	public void createMessageArea() {
            if(thisJframe != null)
            {
	        //create log window
	        try
	        {
		          // Messages from the client
		          messageArea = new JTextArea();
		          messageArea.setEnabled(false);
		          messageArea.setVisible(true);
		          messageArea.setOpaque(true);
		          sw = new StringWriter();
		          // Messages from the server
		          messageArea1 = new JTextArea();
		          messageArea1.setEnabled(false);
		          messageArea1.setVisible(true);
	        } catch(Exception exception) {
	          log.error(classID +
	                    "createMessageArea: Exception caught: ",
	                    exception);
	        }
		// Create scroll panes for the client and server log areas
    	scrollPane = new JScrollPane(messageArea);
    	scrollPane1 = new JScrollPane(messageArea1);
		tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(Color.WHITE);
		tabbedPane.addTab(clientLog, scrollPane);
		tabbedPane.addTab(serverLog,scrollPane1);
	    tabbedPane.addChangeListener(new ChangeListener() {
    	// This method is called whenever the selected tab changes
    	   public void stateChanged(ChangeEvent evt) {
              JTabbedPane tabbedPane = (JTabbedPane)evt.getSource();
              // Get the Server Log pane
              int selIndex = tabbedPane.getSelectedIndex();
              // Each switch to the second tab builds a new ServerThread and reloads the server log
              // into messageArea1.
              if(selIndex == 1) {
            	  // Get and display the changed Server Log
            	  ServerThread st = new ServerThread(messageArea1, m_actionManager);
            	  st.getFileData();
              }
    	   }
	    });
        //add main panels to dialog panel
        messagePanel.add(tabbedPane, "Center");
        messagePanel.setBackground(Color.WHITE);
}
    }
	
	/**
	 * installTasks is the total that Worker.actionPerformed compares currentStep against to detect
	 * the last step; it also becomes the bar's maximum.
	 */
	private void setInstallTasks(int value)
	{
		installTasks = value;
        if ((JProgressBar1 != null))
            JProgressBar1.setMaximum(installTasks);//Fix it to installSteps  here
	}
	/**
	 * Changes only installSteps and the bar's maximum, not installTasks, then redraws the bar with
	 * the current action's name and step.
	 */
	public void updateInstallTasks(int value)
	{
		installSteps = value;
		if(JProgressBar1 != null)
			JProgressBar1.setMaximum(installSteps);
		updateProgressBar(m_actionManager.getCurrentActionDisplayName(), currentStep);	
	}
	private int getInstallTasks()
	{
		return installTasks;
	}
	public JTextArea getTextArea() {
		return messageArea;
	}
	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	/**
	 * Zeroes both counters and installTasks, then gives the bar a 0 to 20 range and clears both
	 * labels; the maximum stays 20 until setInstallTasks or updateInstallTasks changes it.
	 */
	public void initProgressBar() {
		installSteps = 0;
		currentStep = 0;
		setInstallTasks(0);
		if(JProgressBar1 != null) {
			JProgressBar1.setMinimum(0);
			JProgressBar1.setMaximum(20); //Fix it to installSteps
			JProgressBar1.setValue(0);
			updateProgressHeading("");
			label1.setText("");
		}
	}
	
	/**
	 * Repaints the label at once rather than queueing a repaint, so the text shows even while the
	 * calling thread keeps working.
	 */
	public void updateProgressHeading (String value)
	{
		if (JLabel3 != null)
		{
			JLabel3.setText(value);
			labelRect = JLabel3.getBounds();
			JLabel3.paintImmediately(labelRect);
		}
	} //updateProgressHeading
	
	/**
	 * Sets the bar value and the task label, and logs non-empty task text at info level; the bar's
	 * model clamps a value above its maximum.
	 */
	public void updateProgressBar(String taskValue, int taskNumber) {
		if(JProgressBar1 != null) {
			JProgressBar1.setValue(taskNumber);
			label1.setText(taskValue);
		}
		if( !(null==taskValue || taskValue.length()==0)) {
			log.info(taskValue);
		}
	} //updateProgressBar
	/**
	 * Repaints the bar immediately; it needs the frame constructor, since JProgressBar1 is null
	 * otherwise.
	 */
	private void rePaint() {
		Rectangle progressRect = JProgressBar1.getBounds();
		JProgressBar1.paintImmediately(progressRect);
	}
	private JTextComponent createEditor()
    {
        return new JTextArea();
    }	
	// Flushes pending graphics and repaints the progress bar
    public void setWaitCursorState()
	{
	    Toolkit.getDefaultToolkit().sync();
	    rePaint();
	}
	// Flushes pending graphics and repaints the progress bar
	public void setNormalCursorState()
	{
	    Toolkit.getDefaultToolkit().sync();
	    rePaint();
	}

	/**
	 * Stops both threads and the ftTimedHashtable cleaner, drops the redeploy variable, saves the
	 * properties, then exits the JVM; any exception is logged and the method returns without
	 * exiting.
	 */
	private void cleanup()
	{
		try {			
			if(thread != null && thread.isAlive())  
				thread.kill(); 
			if(sleepThread != null && sleepThread.isAlive())  
				sleepThread.kill();
			ftTimedHashtable.killCleanerThread();
			m_actionManager.removeVariable("redeploy");
			m_actionManager.saveProperties();
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
		} catch (Exception e) {
			log.error(e,e);
		}
	}
	// Listening Methods
	public synchronized void addActionListener(ActionListener actionListener) {
		listeners = AWTEventMulticaster.add(listeners, actionListener);
	}
	public synchronized void removeActionListener(ActionListener actionListener) {
		listeners = AWTEventMulticaster.remove(listeners, actionListener);
	}
	/**
	 * Because the frame ignores close requests, closing the window only sends Install_Exit to the
	 * listeners; with none registered, nothing happens.
	 */
	class WinAdapter extends WindowAdapter {
	    ftInstallDialog frame = null;
	    public WinAdapter(ftInstallDialog frame) {
	      this.frame = frame;
	    }
	    public void windowClosing(WindowEvent event) {
	    	if ( listeners != null ) {
                ActionEvent e = new ActionEvent(event, ActionEvent.ACTION_PERFORMED, m_sInstallDialogExit);
		listeners.actionPerformed(e);
	      }
	    }
	} //WinAdapter
	/**
	 * Component listener on the frame; a resize of thisJframe re-runs the absolute layout with the
	 * new size.
	 */
	class SymComponent extends ComponentAdapter {
		public void componentShown(java.awt.event.ComponentEvent event) {
		try {
			Object object = event.getSource();
			if (object == ftInstallDialog.this)
				ftInstallDialog_componentShown(event);
			}	catch (Exception e) {
				log.error(classID +
					"SymComponent.  Exception caught in componentShown(): ",
				e);
			}
		}
		
		public void componentResized(java.awt.event.ComponentEvent event)	{
		int dialWidth = event.getComponent().getWidth();
		int dialHeight = event.getComponent().getHeight();
		Object object = event.getSource();
		if (object == thisJframe) 
			ftInstallDialog_componentShown(event,dialWidth,dialHeight);
		}
	}
	 void ftInstallDialog_componentShown(java.awt.event.ComponentEvent event) {
	
	 }
	 /**
	  * Lays out every panel for a new frame width. Panels become the width minus 12, and JPanel2's
	  * height is the frame height less JPanel1's top and 100. The message panel and tabs copy
	  * JPanel2, the button strip sits right below it, and the banner is reloaded from install.ini
	  * and rescaled to width minus 12 by 60. It then restores initialHeight, so only width changes
	  * last; at width 800 the panels and banner become 788 wide.
	  */
	 void ftInstallDialog_componentShown(java.awt.event.ComponentEvent event, int dialWidth, int dialHeight) 
	 {
		 JPanel1.setSize(dialWidth - 12, dialHeight-15);
		 JPanel2.setSize(dialWidth - 12, dialHeight - JPanel1.getY() - 100);
		 messagePanel.setBounds(JPanel2.getX(), JPanel2.getY(),JPanel2.getWidth(), JPanel2.getHeight());
		 tabbedPane.setSize(messagePanel.getWidth(), messagePanel.getHeight());
		 JPanel3.setBounds(0, JPanel2.getY()+JPanel2.getHeight(), dialWidth,JPanel3.getHeight());
		 bannerPanel.setSize(dialWidth - 12, 60);
		 if (imgLabel != null)
			 imgLabel.setSize(dialWidth - 12, 60);
		 String sDir = getInstallDirectory();
		 String sPropVal = getPropertyValFromFile(sDir, m_sInstallDialogBanner);
		 if(sPropVal !=null && sPropVal.length()>0)
		 {
			 icon = createImageIcon(sPropVal, "Banner");
		 }
		 if (imgLabel != null && icon != null)
			 imgLabel.setIcon(create_Thumbnail(icon, dialWidth - 12, 60));
		 JPanel4.setSize(dialWidth - 12, dialHeight);
		 JPanel5.setSize(dialWidth - 12, dialHeight);
		 thisJframe.setSize(dialWidth, initialHeight);
	 }
	 /**
	  * Scales to exactly w by h with the fast hint, ignoring the source's aspect ratio, and
	  * returns a new icon.
	  */
	 public ImageIcon create_Thumbnail(ImageIcon img,int w,int h)
	 {
		 img = new ImageIcon(img.getImage().getScaledInstance(w, h, Image.SCALE_FAST));
		 return img;
	 }
	 class SymContainer extends java.awt.event.ContainerAdapter
	 {
		public void componentAdded(java.awt.event.ContainerEvent event)
		{
			Object object = event.getSource();
		    if (object == ftInstallDialog.this)
						ftInstallDialog_componentAdded(event);
		}
	}
	
	void ftInstallDialog_componentAdded(java.awt.event.ContainerEvent event)
	{
	}
	// Private class for running loop in a separate thread
	class Worker extends Thread implements ActionListener {
            boolean m_bRun;
            
            /**
             * With a frame, the worker registers with the engine so that engine events drive the
             * progress bar; without one it does not, and its CSInstallUtil gets a null parent.
             */
            public Worker(JFrame parentFrame) {
                if( parentFrame !=null){
                      m_setupEngine.addActionListener(this);
                }
                csUtilWorker = new CSInstallUtil(m_setupEngine, parentFrame);
                m_bRun = true;
            }
            public void run() {
                Log panelLog = LogFactory.getLog("com.fatwire.logging.cs.install");
                panelLog.debug(classID + "Installation Started...");
                
                
                
                //Add this to the aldeno.ini for reference. 
                // We need to delete this flag in case of completed installs(good practise) and other failures install stages.
                String iniPath = (String)m_htProperties.get("CSInstallDirectory");
                String iniFile =  iniPath+"/"+"aldeno.ini";
                iniFile = ftUtil.osSafeSpec(iniFile);
                
                // Only the successful-install branch below removes this flag again, so failed
                // installs and uninstalls leave it in aldeno.ini.
                addVariableIni("cs.sysinfo","false", iniFile);
                String strBuff=null;
                try {
                	// The action manager's extra action count sets the first total; a
                	// START_INSTALL event from the engine may replace it.
                	installSteps = m_actionManager.getExtraActionCount();
    				setInstallTasks(installSteps);
    				// Read once per run. With three parsers, bfinal becomes true when
    				// m_nDeployedPrds is 2, that is, for the third product.
    				int nProductsToBeInstalled = m_vParsers.size();	
					boolean bfinal = false;
                    while(m_bRun) {
                        
                        if(m_nDeployedPrds  + 1 == nProductsToBeInstalled)
                            bfinal = true;
                        else
                            bfinal = false;
                        if(setActionsForParser(bfinal)) {
                            
                            boolean bContinue2 = true;
                            // A fresh product primes its action list, and a false result skips the
                            // inner loop. On a retry the list is kept and only the error flag is
                            // cleared, so the loop carries on from the action manager's current
                            // position.
                            if(!m_bContinueOnwards)
                               	bContinue2 = m_actionManager.primeActionList();
                            else
                            	m_actionManager.m_bErrors = false;
                            // While stalled, each pass sleeps 500 ms and skips the action.
                            // Otherwise one action runs, and currentStep counts only actions that
                            // return true, so the action that ends the loop is not counted.
                            while(bContinue2   || m_bStalled) {
                                    
                                    if(m_bStalled) {
                                        sleep(500);
                                        continue;
                                    } 
                                    bContinue2 = m_actionManager.performCurrentAction();
                                    if(bContinue2)
                                    	currentStep++;
                                    updateProgressBar(m_actionManager.getCurrentActionDisplayName(), currentStep);
                            }
                            // Errors end the outer loop with the parser index unchanged, ready for
                            // a retry; success moves on to the next parser and clears the retry
                            // flag.
                            if(m_actionManager.errors())
                            {
                                m_bRun = false;
                            }
                            else
                            {
                                m_nDeployedPrds++;                                
                                m_nCurrentParser++;
                                m_bContinueOnwards = false;
                            }
                        }
                        else {
                            m_bRun = false;
                        }
                    }
                    // Success path. For an install, it clears the resume variables, empties the
                    // property backup folder, saves properties, copies the INI variables, drops
                    // cs.sysinfo, upgrades two stored passwords, marks every product installed,
                    // and exits the application after the final popups.
                    if(!m_actionManager.errors()) {
                        
                        if (previousButton != null) {
                           setPreviousButtonEnabled(false);
                           setNormalCursorState();
                        }
                        String exitMessage;
						if (bInstall)
                        {
							updateProgressHeading("Installation Finished Successfully");
							updateProgressBar("", installSteps);
							panelLog.info(classID+"run" +"\n\n"+"Installation Finished Successfully");
							// These variables drive the resume and retry logic, so they are
							// removed only once the whole install has succeeded.
							m_actionManager.removeVariable("csinstallstatus");
                            m_actionManager.removeVariable("redeploy");
                            m_actionManager.removeVariable("midpoint");
                            m_actionManager.removeVariable("TrackingBackUp");
                            m_actionManager.removeVariable("UsePropertyBackup");
                            m_actionManager.removeVariable("csProductTypeToBeInstalled");//remove csProductTypeToBeInstalled variable from the properties file on successful installation
                            String csInstallDirPath = m_actionManager.getVariable("CSInstallDirectory");
                            String propertyBackupPath = csInstallDirPath+"/"+"propertybackup";
                            ftUtil.emptyfolder(propertyBackupPath, true);
							m_actionManager.saveProperties();
                            saveFileORIG();
							removeVariableIni("cs.sysinfo", iniFile);
							upgradePasswordsIni("dbl.loginpassword", iniPath + File.separator + "databaseloader.ini");
							upgradePasswordsIni("tx.defaultStore.password", iniPath + File.separator + "transact.ini");
                            
							boolean launchLDAPIntegrator = false;

							for(int productIndex=0;productIndex<nProductsToBeInstalled;productIndex++)
							{
							    InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(productIndex);
							    ProductID pid = p.getProductID();
                                // A parser whose product id matches the literal checked here, when
                                // CSInstallType is single, makes the LDAP integration popup follow
                                // the exit message.
                                if(null != pid && "ContentServer".equalsIgnoreCase(pid.getProduct())) {
                                    if ("single".equalsIgnoreCase( m_actionManager.getVariable("CSInstallType")))
                                        launchLDAPIntegrator = true;
                                } 
							    
							    // Each parser of the run is marked installed, and the dependency
							    // manager's subcomponents are marked after each one.
							    m_dependencyManager.markProductInstalled(pid);
							    m_dependencyManager.markSubcomponentsInstalled();
							}
                            String sHomeDir = System.getProperty("user.home");
                            if( ! sHomeDir.endsWith("/") )
                                sHomeDir += "/";
                            sHomeDir = ftUtil.osSafeSpec(sHomeDir);
                            String sOMIIDir = sHomeDir + "/" + "ominstallinfo";
                            Utilities.emptyFolder(sOMIIDir, false);
                            
							exitMessage = m_actionManager.getConfig().getExitMessageText();
							// The configured exit message wins; the built-in text is used only
							// when the configuration gives no good string.
							if(!ftUtil.goodString(exitMessage))
								exitMessage = "Installation successful.\n\nIt is recommended that you set the property secure.CatalogManager\nin the aldeno.ini file to true, and restart your application\nserver, in order to tighten security.\n\n For Upgrade Installation, manually enable the search events.\n\nClick OK to exit.";
							csUtilWorker.popupMessage(exitMessage , m_sHeading); 
                            if(launchLDAPIntegrator)
                                csUtilWorker.ldapIntegrationPopup(null);
							// The JVM exits here, so the steps that bring the frame to the front,
							// call resetfailure and delete the redirect file are reached only
							// after an uninstall, unless the exit fails.
							closeApplication();
                        }
						else
						{
							updateProgressHeading("UnInstallation Finished Successfully");										   
							updateProgressBar("", installSteps);
							panelLog.info(classID+"run" +"\n\n"+"UnInstallation Finished Successfully");
							for(int productIndex=0;productIndex<nProductsToBeInstalled;productIndex++)
							{
							    InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(productIndex);
							    ProductID pid = p.getProductID();
							    m_dependencyManager.markProductUnInstalled(pid);
							    m_dependencyManager.markSubcomponentsUnInstalled();
							}
							// An uninstall ends with a popup but leaves the application open.
							exitMessage = "UnInstallation Finished Successfully\nDelete the web application manually.\n\nClick OK to review log file.";
							csUtilWorker.popupMessage(exitMessage, m_sHeading);
						}						
                    	if (thisJframe != null)
                    		thisJframe.toFront();
                        m_actionManager.resetfailure();
                        if(redirectFile != null && redirectFile.exists())
                        	redirectFile.delete();
                    }
                    else {
                    	// Failure path. An install hands over to handleInstallFailure; a failed
                    	// uninstall offers a retry that restarts from the first parser, or else
                    	// closes the application.
                    	if(bInstall)
                            handleInstallFailure();
						else
						{
							updateProgressHeading("UnInstallation failed...");
                            setNormalCursorState();
							strBuff = "UnInstall failed.                \nPlease check log file.                          \n\nClick Yes to modify your uninstall choices      \nand re-try uninstall.                             \n\nClick No to terminate application.            ";
							panelLog.error(new StringBuilder().append(classID).append("run. ")
							  .append("\n").append(strBuff).toString());
							if ( csUtilWorker.popupYesNo(strBuff,m_sHeading))
							{
								initProgressBar();
								setInstallButtonEnabled(true);
								updateProgressHeading("Installation failed...");
								setPreviousButtonEnabled(true);
								panelLog.info(new StringBuilder().append(classID).append("run. ")
								.append("\nUser pressed Yes, all log information after").append("\n")
								.append("this line is an uninstall re-try attempt.").append("\n")
								.append("************************************************").append("\n")
								.append("\n").append("\n")
								.toString());
								thisJframe.toFront();								
								m_nDeployedPrds = 0;
								bfinal = false;
								m_nCurrentParser = 0;
								m_actionManager.setfailure();
							}
							else
								closeApplication();
						}
                    }
                }
                catch (Exception e) {
                    panelLog.error(new StringBuilder()
                    .append(classID).append("run. ")
                    .append("\nException caught in run(): ")
                    .toString(), e);
                }
                // Unless the install is silent, STOP_THREADS goes to the worker's own listeners;
                // the dialog registers for it only when the Install button started the run. The
                // notice is also sent after an exception caught above.
                if(! m_actionManager.isSilentInstall())
                   notifyListeners(stopThreads);
            }
            /**
             * Clears the outer loop flag and interrupts the thread; an interrupt during the 500 ms
             * stall sleep throws into run's catch, which logs it before the STOP_THREADS notice.
             */
            public void kill() {
                m_bRun = false;
                interrupt();
            }
            /**
             * Records the failure for the next run. UsePropertyBackup is set, csinstallstatus
             * becomes failure only when a midpoint was reached, and the resume variables are
             * removed and saved before the user is asked. On yes, the buttons come back,
             * m_bContinueOnwards is set and the resolved properties are cloned into
             * m_htSavedProperties for the next start's comparison; on no, the application closes.
             */
            public void handleInstallFailure() {
                Log panelLog = LogFactory.getLog("com.fatwire.logging.cs.install");
	    		updateProgressHeading("Installation failed...");
                String strBuff = null;
				strBuff = "Install failed.                \nPlease check log file.                          \n\nClick Yes to modify your install choices      \nand re-try install.                             \n\nClick No to terminate application.            ";
				panelLog.error(new StringBuilder().append(classID).append("run. ")
							  .append("\n").append(strBuff).toString());
				if(thisJframe != null){
					setNormalCursorState();
					// These calls come before midpoint is removed below, since both buttons enable
					// only while midpoint is set.
					setDropSchemaEnabled(true);
					setTestButtonEnabled(true);
				}
				//Add this variable to the list which needs to be picked from the back-up
                m_actionManager.addVariable("UsePropertyBackup", "true");
                // Must run before midpoint is removed on the next lines.
                if (ftUtil.goodString( m_actionManager.getVariable("midpoint"))){
                	m_actionManager.addVariable("csinstallstatus", "failure");
                }
                m_actionManager.removeVariable("redeploy");
                m_actionManager.removeVariable("midpoint");
                m_actionManager.removeVariable("csProductTypeToBeInstalled");
				m_actionManager.saveProperties();
				if (csUtilWorker.popupYesNo(strBuff,m_sHeading))
				{
                    m_bContinueOnwards = true;
					
					if(thisJframe != null)
					{
					    setInstallButtonEnabled(true);
						setPreviousButtonEnabled(true);
						thisJframe.toFront();
						updateProgressHeading("Installation failed...");
					}
                    Hashtable htProperties = m_actionManager.getResolveVariablesUtil().getPropertyHash();  
                    // Hashtable.clone copies the table but not its values, so keys later added to
                    // or removed from the live table do not change the snapshot the next Install
                    // click compares against.
                    m_htSavedProperties = (Hashtable)htProperties.clone();
				}
				else
					closeApplication();
			}
        /**
         * Sends the command to this worker's own listeners, not the dialog's, with a dummy AWT
         * event as its source; failures are only logged.
         */
        private void notifyListeners(String actionCommand) {
            try {
                // Inform the MainDialog
                ActionEvent e = new ActionEvent(new java.awt.Event("", 0, ""), ActionEvent.ACTION_PERFORMED, actionCommand);
                if ( listeners != null )
                    listeners.actionPerformed(e);
            } catch (Exception e) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "notifyListeners.  Exception caught in notifyListeners(): ", e);
            }
            
        }
		/**
		 * START_INSTALL takes the engine's step count as both installSteps and installTasks. Each
		 * STEP_COMPLETED adds one to the shared currentStep; when it reaches installTasks, the
		 * finished heading appears with a full bar, otherwise the new task name is shown. With 5
		 * tasks, for example, the fifth step completes the bar. WORKING, STOPPED and REPAINT only
		 * flush and repaint the bar.
		 */
		public void actionPerformed(ActionEvent event) {
		Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
		String actionCommand = event.getActionCommand();
		// Only the dialog's current worker acts on engine events.
		if (ftInstallDialog.this.thread != this)
			return;
		try {
		   if (actionCommand.equals(m_sTaskStartInstall )) {
			installSteps = m_setupEngine.getInstallStepCount();
		    strBuffer = m_setupEngine.getInstallTask();
			setInstallTasks(installSteps);
			paneLog.info(classID + "actionPerformed. " 
			+ "\n------------------------------\n"
			+ "-- Installation Beggining --"
			+ "\n------------------------------\n");
			updateProgressBar(strBuffer, currentStep);
		   }
		   else if (actionCommand.equals(m_sTaskStepCompleted )) {
				currentStep++;
				strBuffer = m_setupEngine.getInstallTask();
				paneLog.debug(classID + "actionPerformed. " 
				+ "\n*************************" 
				+ strBuffer
				+ "*************************"
				+ "\nSTEP_COMPLETED ");
	

				if (currentStep == getInstallTasks()) {
					if(bInstall)
					{
						updateProgressHeading("Installation Finished Successfully");
						updateProgressBar("", installSteps);
						paneLog.info(classID+"run." +"\n\n"+"Installation Finished Successfully");
					}
					else
					{
						updateProgressHeading("UnInstallation Finished Successfully");
						updateProgressBar("", installSteps);
						paneLog.info(classID+"run." +"\n\n"+"UnInstallation Finished Successfully");
					}
			   		// Bring frame to front 
					thisJframe.toFront();
				} // if
				else
					updateProgressBar(strBuffer, currentStep);
			} // else if
			else if (actionCommand.equals("WORKING")) {
			   setWaitCursorState();
			} 
			else if (actionCommand.equals("STOPPED")) {
			   setNormalCursorState();
			}
			else if (actionCommand.equals("REPAINT")) {
			   rePaint();
			}
		   } // try
		   catch (Exception e) {
			paneLog.error(classID + "actionPerformed.  Exception caught in actionPerformed: ", e);
			}
		} // actionPerformed
	
		/**
		 * These manage the worker's own listener chain, which is separate from the dialog's field
		 * of the same name.
		 */
		public synchronized void addActionListener(ActionListener actionListener) {
			listeners = AWTEventMulticaster.add(listeners, actionListener);
		}
		public synchronized void removeActionListener(ActionListener actionListener) {
			listeners = AWTEventMulticaster.remove(listeners, actionListener);
		}
		// Constants and variables for run loop 
		private ActionListener listeners = null;
		private String strBuffer = null;	
		/**
		 * Shadows the dialog's classID, so log lines written inside Worker carry this prefix.
		 */
		private String classID   = "Worker.";
		private String stopThreads = "STOP_THREADS";
		private File redirectFile = null;
		private CSInstallUtil csUtilWorker;
	}
	
	
	// Private class for running sleep loop in separate thread
	class Sleeper extends Thread {
		boolean m_bRun;

		public Sleeper() {
			boolean m_bRun = true;
		} // Sleeper()

		public void run() {
			Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
			paneLog.debug(classID + "run Sleeper Thread Begin...");
			try {
			while (m_bRun) {
				//pause
				sleep(sleepMilliseconds);
			} // while
			}
			catch (Exception e) {
			  paneLog.error(classID + "run  Thread failed, Exception: ",  e);
			}
		} //run

		/**
		 * Clears the loop flag and interrupts, which ends a sleep early with an exception that run
		 * logs.
		 */
		public void kill() {
			m_bRun = false;
			interrupt();
		}	//kill

		// Variables
		private String strBuffer = null;
		private String classID   = "Sleeper.";
		private long sleepMilliseconds = 10000;  //10 seconds
	} //Sleeper

	/**
	 * Created with the object, so it exists even with the frameless constructor; addBanner fills
	 * it and the resize handler scales it.
	 */
	JPanel   bannerPanel          = new JPanel();
    /**
     * Last image loaded by the constructor, addBanner or the resize handler; the resize handler
     * rescales it into imgLabel.
     */
    ImageIcon icon;
    JLabel imgLabel;
    JTabbedPane tabbedPane;
	private JFrame parentFrame;
	private CSSetup parent;
	private ActionListener listeners = null;
	private JTextArea messageArea, messageArea1;
	private JScrollPane scrollPane, scrollPane1;
	private StringWriter sw;
    private Rectangle labelRect;
	private int visibleLines = 0;
	/**
	 * Progress maximum that the STEP_COMPLETED count is compared with; set only through
	 * setInstallTasks.
	 */
	private int installTasks = 0;
    private String strDisplay = null;
	private String classID = "ftInstallDialog.";
	/**
	 * Replaced on each start after the old worker is killed; keyReleased checks whether it is
	 * alive before starting a run from the keyboard.
	 */
	private Worker thread = null;
	private Sleeper sleepThread = null;
    /**
     * Total step count shown when a run finishes; set from the action manager's count or from the
     * engine's.
     */
    private int installSteps = 0;
    /**
     * Shared step counter, raised both by the worker's action loop and by STEP_COMPLETED events;
     * reset only by initProgressBar.
     */
    private int currentStep = 0;

	private Cursor cursor;
	private Cursor oldCursor;
}
