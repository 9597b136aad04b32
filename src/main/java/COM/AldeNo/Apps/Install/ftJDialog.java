/*
 * A wizard page of the installer that is built from parsed dialog definitions. The add* methods
 * create controls, and each one joins m_vControls as an ftJDialogControl, so the page can load
 * values from a shared Hashtable (setHash), check them (verify) and write them back (setToHash).
 * Showing the page runs doPreLoadDialogActions. That resets pending actions, can rebuild the page
 * through the parser, and starts polling threads that re-evaluate the Next button while the user
 * types. Button clicks and the Enter and Escape keys go through actionPerformed, which verifies
 * the input, saves it, runs or queues install actions, and forwards an ActionNext, ActionPrevious
 * or ActionExit command to the registered listeners. When the constructor receives a CSSetup
 * instead of a JFrame, no JDialog exists: the control logic runs without layout, and
 * setNextButtonState moves forward by itself once every needed value is present.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.CSSetup;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.common.PwdStrAnalysis;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

/**
 * The dialog registers itself as the action, item and key listener of the controls it creates, so
 * most user input arrives at actionPerformed, itemStateChanged or keyReleased, and the source
 * object decides what happens.
 */
public class ftJDialog implements ActionListener, ItemListener, KeyListener, SilentListener {
	
	/**
	 * Owner frame of the dialog. The constructor sets the window icon on it, and file choosers
	 * receive it. It stays null in headless mode.
	 */
	protected JFrame m_frmParent;    
	/**
	 * Null when the constructor received a CSSetup. Almost every method checks getJDialog() to
	 * decide between building Swing panels and only registering controls.
	 */
	private JDialog jdialog;
	protected JButton m_butNext;
	protected JButton m_butBack;
	protected JButton m_butExit;
	protected JButton m_butHelp;
	protected Container m_contentPane;
	/**
	 * Chain of listeners built by AWTEventMulticaster. While it is null,
	 * actionPerformed(ActionEvent) ignores every event, including Exit.
	 */
	protected ActionListener m_listeners;
	protected JPanel m_panControls;
	/**
	 * Every ftJDialogControl in the order it was added. setHash, verify, setToHash and
	 * setNextButtonState walk it in that order, and reinit replaces it.
	 */
	protected Vector m_vControls;
	/**
	 * Text fields are also kept here for the polling thread, for the one-time variable
	 * substitution, and for finding the target field of a file chooser button.
	 */
	protected Vector m_vTextFields;
	/**
	 * Password fields are also kept here for the polling thread and for the VERIFYWITH lookup by
	 * name.
	 */
	protected Vector m_vPasswordFields;
	/**
	 * Stays true until the first preload after each reinit, so variable substitution in text
	 * fields runs once per build of the page.
	 */
	protected boolean m_bFirstVisible;
	/**
	 * When set, every preload rebuilds the page from m_baseElement through reparse.
	 */
	protected boolean m_bDynamic;
	/**
	 * Set to true by Previous and to false by a successful Next, recording the direction of the
	 * last move.
	 */
	protected boolean m_bReverse;
	/**
	 * Set by a text field's verify when the folder path contains a space and SPACEALLOWED is
	 * FALSE. actionPerformed reads it to pick the message and then clears it.
	 */
	protected boolean spaceError = false;
	/**
	 * A control's verify sets this message, and the first failing control leaves it in place. When
	 * it is non-empty it replaces the generic warning, and it is cleared after being read.
	 */
	public String m_sVerifyError;
	protected String m_sTitle;
	protected String m_sMapId;
	public boolean m_bShowVerifyError = true;
	protected InstallActionManager m_actionManager;
	protected InstallDlgParser m_parser;
	protected Node m_baseElement;
	/**
	 * Shared value table. It stays null until setHash runs. While it is null, verify returns true
	 * and setToHash does nothing.
	 */
	protected Hashtable m_htValues;
	/**
	 * Deferred install actions for this visit. Each preload creates a new set, so actions queued
	 * on an earlier visit are dropped, and handleActions needs that preload to have run first.
	 */
	protected CSInstallActionSet m_iasPendingActions;
	/**
	 * Action sets registered through addDialogAction and run by handleDialogActions. reinit
	 * replaces the vector.
	 */
	public Vector m_iasDialogActions;
	protected ftJDialogTextBoxListener m_textBoxListener;
	protected ftJDialogPasswordBoxListener m_passwordBoxListener;
	/**
	 * Command strings carried by the ActionEvent that is forwarded to listeners.
	 */
	public static final String m_sActionNext = "ActionNext";
	public static final String m_sActionPrevious = "ActionPrevious";
	public static final String m_sActionExit = "ActionExit";
	public static final String m_sActionHelp = "ActionHelp";
	private static final  String m_InstallDatabaseType ="CSInstallDatabaseType";
	private static final String InstallerFatalErrorHeader="Fatal Error";
	/**
	 * Radio buttons collected only when addRadioButtonGroup is called with bIsProductDialog.
	 * reinit does not clear this list.
	 */
	public Collection m_radioButtons = new ArrayList();
	private static String classID = "ftJDialog.";
	private static final String m_sUserCurrent = "user.dir";
	/**
	 * Properties file in the current working directory that supplies the banner and icon image
	 * paths under the keys below.
	 */
	private static final String m_sInstallProp = "install.ini";
	public static final String m_sInstallDialogBanner = "csinstalldialogbanner";
	public static final String m_sInstallDialogBannerLeft = "csinstalldialogbannerleft";
	public static final String m_sInstallDialogBannerMain = "csinstalldialogbannermain";
	public static final String m_sInstallDialogWhiteSpace = "csinstalldialogwhitespace";
	public static final String m_sInstallDialogIcon = "csinstalldialogicon";
	/**
	 * Separates heading from value in Summary_ variables and joins values grouped under one
	 * heading. createSummaryScrollPaneData also uses it as a leading placeholder that it strips
	 * afterwards.
	 */
	public static final String summarySeperator = "~";
	public static final String summaryDecorator = ":--";
	/**
	 * Help set resource, resolved through the system class loader in getHelpSet.
	 */
	public static final String fileName = "COM/AldeNo/Apps/Install/javaHelp/docs/search/fw.hs";
	/**
	 * Text field verify overwrites this from the bCSInstall variable whenever that variable is
	 * non-empty.
	 */
	boolean bInstall = true;
	/**
	 * Fallback visibility, used only when neither a visible nor a not-visible condition string is
	 * set.
	 */
	protected boolean m_bVisibleAttribute = true;
	String m_sVisibleAttribute;
	String m_sNotVisibleAttribute;
	
    protected String title;
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

	protected void setVisibleAttribute(boolean bVisible){
		m_bVisibleAttribute = bVisible;
	}
	
	protected void setVisibleAttribute(String sVisibleCond){
		m_sVisibleAttribute = sVisibleCond;
	}
	
	protected void setNotVisibleAttribute(String sNotVisibleCond){
		m_sNotVisibleAttribute = sNotVisibleCond;
	}
	
	protected boolean getReverse() {
		return m_bReverse;
	}
	
	protected void setReverse(boolean reverse) {
		m_bReverse = reverse;
	}	
	
	/**
	 * Decides visibility in a fixed order. A page is hidden whenever the configuration is not in
	 * redeploy mode. Otherwise the visible condition wins, then the inverted not-visible
	 * condition, then the boolean flag. A condition is expanded through replaceVariables and
	 * parsed with Boolean.valueOf, so only text that expands to "true" (in any case) counts as
	 * true; "yes" counts as false.
	 */
	protected boolean getVisibleAttribute(){
		
		String status = m_actionManager.getVariable("csinstallstatus");
		String redeploy = m_actionManager.getVariable("redeploy");
		// Only after a failed status, with both variables non-empty, is the redeploy variable
		// copied into the configuration, before the redeploy check below reads it.
		if (ftUtil.goodString(status) && ftUtil.goodString(redeploy) && status.equalsIgnoreCase("failure")) {
			m_actionManager.getConfig().setRedeploy(new Boolean(redeploy));
		}
		if (!m_actionManager.getConfig().isRedeploy()){
			return false;
		}
		if(ftUtil.goodString(m_sVisibleAttribute)){
			return (Boolean.valueOf(m_actionManager.replaceVariables(m_sVisibleAttribute))).booleanValue();
		}else if(ftUtil.goodString(m_sNotVisibleAttribute)){
			if((Boolean.valueOf(m_actionManager.replaceVariables(m_sNotVisibleAttribute))).booleanValue())
				return false;
			else
				return true;
		}else{
			return m_bVisibleAttribute;
		}
	}
	
	/**
	 * Class.getResource resolves the path relative to this class's package, or from the classpath
	 * root when it starts with '/'. A missing resource is logged and gives null.
	 */
	protected ImageIcon createImageIcon(String path,
	String description) {
		URL imgURL = ftJDialog.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "createImageIcon(), couldn't find file " + path);
			return null;
		}
	}
	
	/**
	 * Loads the whole properties file on every call. Returns null when the property is missing or
	 * empty, and also when the file cannot be opened or read. A null file name, which
	 * getInstallDirectory returns when install.ini is absent, fails inside the try and is logged.
	 */
	protected String getPropertyValFromFile(String file, String property) {
		FileInputStream fis = null;
		String sReturnStr = null;
		
		try {
			fis = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fis);
			String sPropertyValue = props.getProperty(property);
			
			if (ftUtil.goodString(sPropertyValue)) {
				sReturnStr = sPropertyValue;
			}
			
		} catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "getPropertyFromFile() - Exception loading file: " + file);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		
		return(sReturnStr);
	}
	
	/**
	 * Returns the path of install.ini in the working directory, or null when that file does not
	 * exist. Callers pass the result straight to getPropertyValFromFile.
	 */
	protected String getInstallDirectory() {
		
		String sPropFile = ftUtil.osSafeSpec(getUserDirectory(m_sUserCurrent) + "/" + m_sInstallProp);
		
		if ( !ftUtil.fileExists(sPropFile)) {
			sPropFile = null;
		}
		
		return(sPropFile);
	}
	
	/**
	 * Reads the named system property, turns backslashes into forward slashes and strips one
	 * trailing slash, except from the root "/". For example, "C:\inst\" becomes "C:/inst".
	 */
	protected String getUserDirectory(String sPathToGet) {
		
		String sDir = System.getProperty(sPathToGet);
		sDir = sDir.replace('\\', '/');
		
		if ( ! sDir.equals("/")) {
			if (sDir.endsWith("/")) {
				sDir = sDir.substring(0, sDir.length() - 1);
			}
		}
		return(sDir);
	}
	
	/**
	 * Does nothing in a silent install. Otherwise it adds the top banner at North and the left
	 * banner at West, but only when the main banner property has a value. Any failure is logged
	 * and the page carries on without a banner.
	 */
	protected void addBanner(Container contentPane) {
		
		// if we are doing a silent installation, don't do anything!
		if (m_actionManager != null && m_actionManager.getConfig().isSilentInstall()) {
			return;
		}
		
		try {
			
			Border border = BorderFactory.createEmptyBorder();
			BorderFactory.createRaisedBevelBorder();
			JPanel bannerPanel = new JPanel();
			JPanel bannerPane2 = new JPanel();
			
			bannerPanel.setBorder(border);
			bannerPane2.setBorder(border);
			
			bannerPanel.setLayout(new BorderLayout());
			bannerPane2.setLayout(new BorderLayout());
			
			String sDir = getInstallDirectory();
			String sPropVal = getPropertyValFromFile(sDir, m_sInstallDialogBanner);
			String sPropValLft = getPropertyValFromFile(sDir, m_sInstallDialogBannerLeft);
			
			// The left banner is added only together with the main banner. If its path is missing
			// or its image cannot be found, the left panel holds an empty label.
			if ( sPropVal != null && sPropVal.length() > 0) {
				ImageIcon icon = createImageIcon(sPropVal, "Banner");
				bannerPanel.add(new JLabel(icon), "North");
				
				bannerPanel.setBackground(Color.WHITE);
				contentPane.add(bannerPanel, "North");
				
				ImageIcon iconLeft = createImageIcon(sPropValLft, "BannerLeft");
				bannerPane2.add(new JLabel(iconLeft), "Center");
				
				bannerPane2.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.WHITE));
				bannerPane2.setBackground(Color.WHITE);
				contentPane.add(bannerPane2, "West");
			}
			
		} catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addBanner() - Exception caught");
		}
	}
	
	/**
	 * The type of obj selects the mode. A CSSetup gives headless operation with no window, buttons
	 * or layout. Any other value is cast to JFrame and becomes the owner of a modal JDialog.
	 */
	public ftJDialog(Object obj, String sTitle, int nControlCount, InstallActionManager mgr) {
		 
		m_textBoxListener = null;
		m_passwordBoxListener = null;
		m_htValues = null;
		m_iasPendingActions = null;
		m_bDynamic = false;
		m_baseElement = null;
		m_parser = null;
		m_actionManager = mgr;
		if(obj instanceof CSSetup){
			setTitle(sTitle);
			// With jdialog still null, reinit only resets the control and action vectors, so the
			// add* methods record controls without building panels.
			reinit();	
		}else{
		jdialog = new JDialog((JFrame)obj, true);	
		m_sTitle = sTitle;
		m_listeners = null;
		m_frmParent = (JFrame)obj;
		
		try {
			String sDir = getInstallDirectory();
			// The icon goes on the owner frame. A missing property leaves the default icon, and a
			// missing image ends in the catch block below.
			String sPropVal = getPropertyValFromFile(sDir, m_sInstallDialogIcon);
			
			if ( sPropVal != null && sPropVal.length() > 0) {
				ImageIcon icon = createImageIcon(sPropVal, "top icon");
				m_frmParent.setIconImage(icon.getImage());
			}
		} catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "ftJDialog() - Exception caught");
		}
		
		// The title is expanded through replaceVariables, while m_sTitle keeps the raw text.
		jdialog.setTitle(m_actionManager.replaceVariables(sTitle)); 
		int dialogWidth = 645;
		int dialogHeight = 528;
		jdialog.setSize(dialogWidth, dialogHeight);
		java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		java.awt.Dimension scrnSize = toolkit.getScreenSize();
		// Centres the fixed-size window. On a 1920x1080 screen, x = 960 - 322 = 638 and y = 540 -
		// 264 = 276.
		jdialog.setLocation((scrnSize.width/2) - (dialogWidth/2), (scrnSize.height/2) - (dialogHeight/2));
		jdialog.setResizable(false);
		
		// create and configure the buttons
		m_butExit = new JButton();
		m_butBack = new JButton();
		m_butNext = new JButton();
		m_butHelp = new JButton();
		
		m_butExit.setText("Exit");
		m_butBack.setText("Previous");
		m_butNext.setText("Next");
		m_butHelp.setText("Help");
		
		// set up action listeners
		m_butExit.addActionListener(this);
		m_butBack.addActionListener(this);
		m_butNext.addActionListener(this);
		m_butHelp.addActionListener(this);
		
		// Clicks (registered just above) and key releases on every button come back to this
		// object. actionPerformed tells the buttons apart by source identity, and keyReleased maps
		// Enter and Escape.
		m_butExit.addKeyListener(this);
		m_butBack.addKeyListener(this);
		m_butNext.addKeyListener(this);
		m_butHelp.addKeyListener(this);
		
		// the help button starts hidden
		m_butHelp.setVisible(false);
		
		// When the help set loads, a click on Help also opens context help. The topic is the help
		// ID set by runHelpButon. If the set fails to load, the click does nothing visible.
		HelpSet hs = getHelpSet(fileName);
		if (hs != null) {
        HelpBroker hb = hs.createHelpBroker();
        m_butHelp.addActionListener(new CSH.DisplayHelpFromSource(hb));
		}
		
		// reinit places the four buttons in the button row, so it has to run after they exist.
		reinit();
		
		// Closing the window sends ActionExit to the listeners without verifying or saving values.
		jdialog.addWindowListener(new WinAdapter(this));
		}
	}
	
	/**
	 * Sets the context-help topic on the Help button. A null or empty map id falls back to "2".
	 */
	public void runHelpButon(String sMapId){
          	if(sMapId == null || sMapId.isEmpty()){
		CSH.setHelpIDString(m_butHelp, "2");
          }else{
		CSH.setHelpIDString(m_butHelp, sMapId);
          }
}
	/**
	 * Rebuilds the dialog from scratch. The control lists are replaced, so any controls added
	 * earlier must be added again, as reparse() does.
	 */
	protected void reinit() {
		// The new vectors drop every earlier control from the verify, hash and Next-state loops,
		// and also drop registered dialog actions.
		m_iasDialogActions = new Vector();
		m_bFirstVisible = true;
		m_vControls = new Vector();
		m_vTextFields = new Vector();
		m_vPasswordFields = new Vector();
		if(jdialog !=null){
		m_contentPane = jdialog.getContentPane();
		// removeAll discards the banner, the control panel and the button row, which are all
		// rebuilt below. The new control panel is placed on the window only by doneAddingControls.
		m_contentPane.removeAll();
		
		addBanner(m_contentPane);
		
		Border raisedbevel = BorderFactory.createEmptyBorder();
		m_panControls = new JPanel();
		m_panControls.setBorder(raisedbevel);
		// Y_AXIS stacks each row panel that the add* methods append, top to bottom in call order.
		m_panControls.setLayout(new BoxLayout(m_panControls, BoxLayout.Y_AXIS));
		m_panControls.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_panControls.setBackground(Color.WHITE);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(raisedbevel);	
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
		
		m_butExit.setBackground(new Color(226,226,226));
		m_butHelp.setBackground(new Color(226,226,226));
		m_butBack.setBackground(new Color(226,226,226));
		m_butNext.setBackground(new Color(226,226,226));
		
		// Exit sits at the left. The glue pushes Help, Previous and Next to the right edge with
		// 20-pixel gaps between them.
		buttonPane.add(m_butExit);
		buttonPane.add(Box.createHorizontalGlue());
		
		buttonPane.add(m_butHelp);
		buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
		buttonPane.add(m_butBack);
		buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
		buttonPane.add(m_butNext);
		buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
		
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		buttonPane.setBackground(new Color(226,226,226));
		m_contentPane.add(buttonPane, "South");
		m_contentPane.setBackground(Color.LIGHT_GRAY);
		}
	}
	
	public CSInstallActionSet getPendingActions() {
		return(m_iasPendingActions);
	}
	
	public Vector getDialogActions() {
		return(m_iasDialogActions);
	}
	
	/**
	 * From now on, each preload rebuilds the page through reparse, which needs setBaseElement to
	 * have supplied the parser and node.
	 */
	public void setDynamic() {
		m_bDynamic = true;
	}
	
	public void setBaseElement(InstallDlgParser p, Node e) {
		m_parser = p;
		m_baseElement = e;
	}
	
	/**
	 * Display-only: the label is wrapped in a white row panel followed by a 3-pixel gap and is
	 * never registered as a control. Nothing happens in headless mode.
	 */
	public void addLabel(String sText) {
		
		if(jdialog !=null){
			
			JLabel l = new JLabel();
			l.setText(sText);
			l.setBackground(Color.WHITE);
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.add(Box.createRigidArea(new Dimension(50, 0)));
			
			l.setAlignmentX(Component.LEFT_ALIGNMENT);
			p.add(l);
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.add(p);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(Box.createRigidArea(new Dimension(0, 3)));
			
		}
	}
	
	/**
	 * A bold 18-point Dialog-font title in an X_AXIS row after a 50-pixel strip, followed by a
	 * 20-pixel gap.
	 */
	public void addHeader(String sText) {
		
		if(jdialog !=null){
			
			JLabel l = new JLabel();
			l.setText(sText);
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
			l.setHorizontalAlignment(SwingConstants.CENTER);
			l.setFont(new Font("Dialog", Font.BOLD, 18));
			l.setBackground(Color.WHITE);
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(50, 0)));
			
			p.setBackground(Color.WHITE);
			p.add(l);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.add(p);
			m_panControls.add(Box.createRigidArea(new Dimension(0, 20)));
			m_panControls.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Adds a white spacer row of the given height; only in GUI mode.
	 */
	public void addVerticalSpace(int nVerticalPixels) {
		
		
		if(jdialog !=null){
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.add(Box.createRigidArea(new Dimension(0, nVerticalPixels)));
			p.setBackground(Color.WHITE);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(p);
		}
	}
	
	/**
	 * Loads the image from a file path, not from the classpath. Before the label it adds a rigid
	 * area 150 pixels wide for "center", 350 for "right" and x for "manual". "left" and unknown
	 * values add nothing, and "manual" with x of -1 only logs an error.
	 */
	public void addImage(String file, String alignment, int x) {
		
		
		if(jdialog !=null){
			
			JLabel l = new JLabel();
			l.setIcon(new ImageIcon(file));
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.setBackground(Color.WHITE);
			l.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			if (alignment.equalsIgnoreCase("left")) {
			}
			if (alignment.equalsIgnoreCase("center")) {
				p.add(Box.createRigidArea(new Dimension(150, 0)));
			}
			if (alignment.equalsIgnoreCase("right")) {
				p.add(Box.createRigidArea(new Dimension(350, 0)));
			}
			if (alignment.equalsIgnoreCase("manual")) {
				if (x != -1) {
					p.add(Box.createRigidArea(new Dimension(x, 0)));
				} else {
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addImage(): Error:  Number of pixels not specified for manual alignment.");
				}
			}
			
			p.add(l);
			m_panControls.add(p);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(Box.createRigidArea(new Dimension(0, 3)));
		}
	}
	
	/**
	 * Reads the whole file into a string and shows it read-only. This only runs when a JDialog
	 * exists, because createScrollPane repaints the window.
	 */
	public void addScrollPane(String file) {
		
		
		if(jdialog !=null){
			
			String licenseText = ftUtil.readFile(file);
			createScrollPane(licenseText);	
		}
	}
	
	/* This function creates the scroll pane with Installer specific summary data. 
	 *  
	 */
	public String createSummaryScrollPaneData(String strSummary){
		
		// Builds the summary text in steps. First it appends each comma-separated part of
		// strSummary on its own line. Then it groups every variable named Summary_* by its heading
		// and prints each heading that is not excluded, with an underline and its values. Finally
		// it swaps the first server-mode word for a caption. The result goes into a scroll pane,
		// and the method always returns null.
		if(getJDialog() !=null){
			String newLineStr = "\n";
			Hashtable hs = new Hashtable();
			try{
				// The buffer starts with the separator so it is never empty; the substring call
				// below removes that first character again.
				StringBuffer summaryData = new StringBuffer(summarySeperator);
				
				// A null summary skips all grouping, so the pane shows an empty string after the
				// placeholder is removed.
				if(strSummary !=null && strSummary != ""){
					// split drops trailing empty parts, so "A,B," gives two lines.
					String[] summaryArrString = strSummary.split(",");
					for(int iLoop = 0; iLoop < summaryArrString.length; iLoop++){
						summaryData = summaryData.append(summaryArrString[iLoop] + newLineStr);
					}
					Enumeration e = m_actionManager.getVariableNames();
					while(e.hasMoreElements()){
						String name = (String)e.nextElement();
						// Only names that start with "Summary_" are used; other variables are
						// ignored.
						int index = name.indexOf("Summary_");
						if(index == 0 ){
							String propertyNameStr =m_actionManager.getVariable(name);
							
							String[] propertyNameArr = propertyNameStr.split(summarySeperator);
							// A value without the separator is skipped, and any parts after the
							// second are dropped. A repeated heading gets its new value appended
							// after a separator, so all its values stay together.
							if(propertyNameArr !=null && propertyNameArr.length >= 2){
								/* To check whether value(heading) already exists or not */
								if(hs.containsKey(propertyNameArr[0])){
									String appendStr = (String)hs.get(propertyNameArr[0]);
									appendStr = appendStr + summarySeperator + propertyNameArr[1];
									hs.put(propertyNameArr[0], appendStr);
								}else{
									hs.put(propertyNameArr[0], propertyNameArr[1]);
								}
							}
						}
					}
					
					// Hashtable key order is not insertion order, so headings can appear in any
					// order.
					Iterator it = hs.keySet().iterator();
					while (it.hasNext()) {
						summaryData = summaryData.append(newLineStr);
						Object key = it.next();
						// DO NOT PRINT THE FOLLOWING ITEMS IN SUMMARY WINDOW:
						// (i) TYPICAL INSTALLATION OPTIONS
						// (ii) WEB EXPERIENCE MANAGEMENT
						// (iii) ORACLE CM APPLICATIONS
						// (iv) CONFIGURATION OPTIONS
						// (v) SELECT THE EDITOR
						
						String hsString = (String)hs.get(key);
						String[] hsStringArry = hsString.split(summarySeperator);
						String newSummaryChk = key.toString();
						// Headings in this list are grouped like the others but never printed.
						if(!newSummaryChk.equalsIgnoreCase("Typical Installation Options") && 
								!newSummaryChk.equalsIgnoreCase("Web Experience Management")  && 
								!newSummaryChk.equalsIgnoreCase("Oracle CM Applications") && 
								!newSummaryChk.equalsIgnoreCase("Configuration Options") &&
								!newSummaryChk.equalsIgnoreCase("Select the Editor"))
						{
						summaryData = summaryData.append(newSummaryChk + summaryDecorator + newLineStr);
						// create a string buffer for appending the hashtable key and its underline
						StringBuffer underLineStr = new StringBuffer("-----");
						// The underline is five dashes plus one per heading character. "Ports"
						// gives 10 dashes, so the block reads "Ports:--", then the dashes, then
						// each value on its own line.
						for(int iCnt = 0; iCnt < key.toString().length(); iCnt++){
							underLineStr = underLineStr.append("-");
						}
						summaryData = summaryData.append(underLineStr.toString() + newLineStr);
						for(int iLoop = 0; iLoop < hsStringArry.length; iLoop++){
							summaryData = summaryData.append(hsStringArry[iLoop] + newLineStr);
						}
					  }
					}
				}
				String summaryDataString = summaryData.toString();
				summaryDataString = summaryDataString.substring(1, summaryDataString.length());
				String patternStr = "single";
				String replacementStr = "Single server";
				Pattern pattern = Pattern.compile(patternStr);
				Matcher matcher = pattern.matcher(summaryDataString);
				// At most one replacement is made. The text is searched for "single" first, and
				// only if that word appears nowhere is the first "cluster" replaced. Matching is
				// case-sensitive and also hits these letters inside longer words.
				if(matcher.find()==false)
				{
				patternStr = "cluster";
				replacementStr = "Cluster member";
				pattern = Pattern.compile(patternStr);
				matcher = pattern.matcher(summaryDataString);
				}
				summaryDataString = matcher.replaceFirst(replacementStr);
				createScrollPane(summaryDataString);
			}catch(Exception ex){
				// On any exception, no pane is added and the method still returns null.
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "createSummaryScrollPaneData:  Error: ", ex);
			}
		}
		return(null);
	}
	
	/**
	 * The text area is read-only, inside a scroll pane fixed at 430x254 and indented 15 pixels.
	 * The caret is set to 0 so the view opens at the top. Callers check getJDialog() first,
	 * because the method repaints jdialog.
	 */
	public void createScrollPane(String displayText) {
		
		JTextArea ta = new JTextArea();
		ta.setText(displayText);
		ta.setEditable(false);
		ta.setCaretPosition(0);
		
		JScrollPane sp = new JScrollPane(ta);
		sp.setMinimumSize(new Dimension(430, 254));
		sp.setPreferredSize(new Dimension(430, 254));
		sp.setMaximumSize(new Dimension(430, 254));
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		p.add(Box.createRigidArea(new Dimension(15, 0)));
		sp.setAlignmentX(Component.LEFT_ALIGNMENT);
		p.add(sp);
		p.setBackground(Color.WHITE);
		p.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_panControls.add(p);
		m_panControls.add(Box.createRigidArea(new Dimension(0, 3)));
		m_panControls.setBackground(Color.WHITE);
		jdialog.repaint();
	}
	
	/**
	 * The field joins both vectors in every mode, so headless verify and setToHash still see it.
	 * Key listener and layout are added only when a window exists. bBrowserAttached is accepted
	 * but not read.
	 */
	public void addTextField(String sName, String sHashKey, String sInitialValue, boolean bValueRequired, boolean bBrowserAttached, Hashtable ht) {
		
		ftJDialogTextField tf = new ftJDialogTextField(sHashKey, sName, bValueRequired, ht);
		if(getJDialog() !=null){
			tf.addKeyListener(this);
		}
		
		// The initial value applies only when no hash is set yet or the hash lacks this key. For
		// example, with m_htValues holding the key, the field starts empty until setHash loads the
		// stored value.
		if (ftUtil.goodString(sInitialValue)) {
			if (m_htValues != null) {
				if (m_htValues.containsKey(sHashKey) == false) {
					tf.setText(sInitialValue);
				}
			} else {
				tf.setText(sInitialValue);
			}
		}
		if(getJDialog() !=null){
			tf.setPreferredSize(new Dimension(400, 25));
			tf.setMaximumSize(new Dimension(400, 25));
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(20, 0)));
			
			p.setBackground(Color.WHITE);
			p.add(tf);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.add(p);
			m_panControls.setBackground(Color.WHITE);
		}
		m_vControls.addElement(tf);
		m_vTextFields.addElement(tf);
	}
	
	public void addPasswordField(String sName, String sHashKey, String sInitialValue, boolean bValueRequired, boolean bBrowserAttached, Hashtable htparams) {

		ftJDialogPasswordField pf = new ftJDialogPasswordField(sHashKey, sName, bValueRequired,htparams);
		if(getJDialog() !=null){
			pf.addKeyListener(this);
		}
		// The initial value is expanded first. A result of exactly one space counts as empty, so
		// no text is set and no variable is registered.
		sInitialValue = m_actionManager.replaceVariables(sInitialValue);
		
		if(sInitialValue.equals(" ")){
			sInitialValue = "";
		}
		
		// use setPasswd & setText to set the initial value
		if (getJDialog()==null) {
			// Headless: a value already held by the action manager wins over the initial value.
			// The chosen value goes into the separate passwd field, not into the text, and the
			// initial value is registered as a variable only when none exists.
			String val = m_actionManager.getVariable(sHashKey);
			if (ftUtil.goodString(val)) {
				pf.setPasswd(val);
			} else if (ftUtil.goodString(sInitialValue)) {
				pf.setPasswd(sInitialValue);
				if (m_actionManager.getVariable(sHashKey) == null) {
					m_actionManager.addVariable(sHashKey, sInitialValue);
				}
		}
		} else if (ftUtil.goodString(sInitialValue)) {
			// GUI: the initial value becomes the visible text and is registered as a variable
			// under the hash key when none exists yet.
			pf.setText(sInitialValue);
			if (m_actionManager.getVariable(sHashKey) == null) {
				m_actionManager.addVariable(sHashKey, sInitialValue);
			}
		}
		
		
		if(getJDialog() !=null){
			pf.setPreferredSize(new Dimension(400, 25));
			pf.setMaximumSize(new Dimension(400, 25));
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(20, 0)));
			
			p.setBackground(Color.WHITE);
			p.add(pf);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.add(p);
			m_panControls.setBackground(Color.WHITE);
		}
		m_vControls.addElement(pf);
		m_vPasswordFields.addElement(pf);
	}
	
	/**
	 * vComboBoxEntries holds the display strings. vComboBoxValues and vActions are parallel by
	 * index and hold the hash value and action set for each entry. An out-of-range nSelectedObject
	 * leaves index 0. In headless mode no JComboBox exists and only the index is stored.
	 */
	public void addComboBox(String sHashKey, Vector vComboBoxEntries, Vector vComboBoxValues, Vector vActions, int nSelectedObject) {
		
		ftJDialogComboBox combo = new ftJDialogComboBox(this, sHashKey, vComboBoxValues, vActions);
		if(getJDialog() !=null){
			combo.getJComboBox().addKeyListener(this);
			combo.getJComboBox().setPreferredSize(new Dimension(225, 25));
			combo.getJComboBox().setMaximumSize(new Dimension(225, 25));
			combo.getJComboBox().setAlignmentX(Component.LEFT_ALIGNMENT);
			combo.getJComboBox().setBackground(Color.WHITE);
			
			int nSize = vComboBoxEntries.size();
			for (int ni = 0; ni < nSize; ni++) {
				combo.getJComboBox().addItem((String)vComboBoxEntries.elementAt(ni));
			}
			
			if ((nSelectedObject >= 0) && (nSelectedObject < nSize)) {
				combo.setSelectedIndex(nSelectedObject);
			}
			
			// The item listener is attached after the initial selection, so choosing the preset
			// entry does not trigger itemStateChanged.
			combo.getJComboBox().addItemListener(this);
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(25, 0)));
			
			combo.getJComboBox().setAlignmentX(Component.LEFT_ALIGNMENT);
			p.add(combo.getJComboBox());
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.add(p);
			m_panControls.setBackground(Color.WHITE);
		}else{
			final int nSize = vComboBoxEntries.size();
			if ((nSelectedObject >= 0) && (nSelectedObject < nSize)) {
				combo.setSelectedIndex(nSelectedObject);
			}			
		}
		
		m_vControls.addElement(combo);
	}
	
	/**
	 * Takes an already built box. This overload sets no text or selection and adds no key
	 * listener; it only lays out the box in GUI mode and registers it.
	 */
	public void addCheckBox(ftJDialogCheckBox box) {
		
		if(getJDialog() !=null){
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(25, 0)));
			
			box.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.setBackground(Color.WHITE);
			p.add(box);
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(p);
		}
		
		m_vControls.addElement(box);
	}
	
	/**
	 * Same layout as addCheckBox. The subclass reads its state from the product-name key and, on
	 * save, only removes its own key (see ftJDialogSubComponentCheckBox).
	 */
	public void addSubComponentCheckBox(String sText, String sHashKey, String sProductName, CSInstallActionSet ias, boolean bSelected, boolean bEnabled) {
		
		ftJDialogCheckBox box = new ftJDialogSubComponentCheckBox(this, sHashKey, sProductName, ias);
		
		if(getJDialog() !=null){			
			box.setText(sText);
			box.setSelected(bSelected);
			box.setEnabled(bEnabled);
			box.addKeyListener(this);
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(25, 0)));
			
			box.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.setBackground(Color.WHITE);
			p.add(box);
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(p);
		}
		
		m_vControls.addElement(box);
	}
	
	/**
	 * In headless mode the box is still created but text, selection and enabled state are not
	 * applied, so it starts unselected until setFromHash loads a value.
	 */
	public void addCheckBox(String sText, String sHashKey, CSInstallActionSet ias, boolean bSelected, boolean bEnabled) {
		
		ftJDialogCheckBox box = new ftJDialogCheckBox(this, sHashKey, ias);
		
		if(getJDialog() !=null){
			box.setText(sText);
			box.setSelected(bSelected);
			box.setEnabled(bEnabled);
			box.addKeyListener(this);
			
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createRigidArea(new Dimension(25, 0)));
			
			box.setAlignmentX(Component.LEFT_ALIGNMENT);
			box.setBackground(Color.WHITE);
			p.add(box);
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(p);
		}
		
		m_vControls.addElement(box);
	}
	
	public void addDialogAction(CSInstallActionSet ias) {
		m_iasDialogActions.add(ias);
	}
	
	
	/**
	 * Walks four parallel collections in step and stops at the shortest one. Only the button and
	 * value counts are compared: on a mismatch an error is logged and nothing is added. Each
	 * button and then the group itself go into m_vControls, so the buttons run their actions and
	 * the group writes the selected value.
	 */
	public void addRadioButtonGroup(String sHashKey, boolean bValueRequired, Collection cRadioButtons, Collection cRadioButtonValues, Collection cRadioButtonActions, Collection cButtonValueRequired, int nSelectedIndex, boolean bIsProductDialog) {
		
		ftJDialogButtonGroup grp = new ftJDialogButtonGroup(sHashKey, bValueRequired);
		JPanel p = null;
		
		if (cRadioButtons.size() == cRadioButtonValues.size()) {
			
			if (getJDialog() != null) {
				p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
				p.setBackground(Color.WHITE);
			}
			
			Iterator itButtons = cRadioButtons.iterator();
			Iterator itButtonValues = cRadioButtonValues.iterator();
			Iterator itButtonActions = cRadioButtonActions.iterator();
			Iterator itValueRequired = cButtonValueRequired.iterator();
			ftJDialogRadioButton but;
			String sText;
			String sValue;
			int iIndex = 0;
			while (itButtons.hasNext() 
				   && itButtonValues.hasNext()
				   && itButtonActions.hasNext()
				   && itValueRequired.hasNext()) {				
			
				sText = (String) itButtons.next();
				sValue = (String) itButtonValues.next();
				CSInstallActionSet ias = (CSInstallActionSet) itButtonActions.next();
				// The value-required element is unboxed from Boolean, so every element of
				// cButtonValueRequired must be non-null.
				but = new ftJDialogRadioButton(this, sValue, (Boolean)itValueRequired.next(), ias);

				if(getJDialog() !=null){
				
					but.addKeyListener(this);
					p.add(Box.createRigidArea(new Dimension(50, 0)));
					
					but.setAlignmentX(Component.LEFT_ALIGNMENT);
					p.add(but);
					p.setBackground(Color.WHITE);
					but.setText(sText);
					but.setBackground(Color.WHITE);
					but.addActionListener(this);
				}
				
				grp.add(but);
				m_vControls.addElement(but);
				
				// The button is selected after it joins the group, so the group keeps only one
				// button selected. An index outside the range, such as -1, leaves all buttons
				// unselected.
				if(iIndex == nSelectedIndex) {
					but.setSelected(true);
				}
				/* Storing the Radio Button for the SlectedProduct Dialog */
				if(bIsProductDialog) {
					m_radioButtons.add(but);
				}
				iIndex++;
			}
			
			if(getJDialog() !=null){
				p.setAlignmentX(Component.LEFT_ALIGNMENT);
				m_panControls.setBackground(Color.WHITE);
				p.setBackground(Color.WHITE);
				m_panControls.add(p);
			}
			
			// The group comes after its buttons in m_vControls, so during setToHash the buttons'
			// actions run before the group writes the value.
			m_vControls.addElement(grp);
		} else {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addButtonGroup:  Error:  The number of Buttons does not equal the number of Button Values.");
		}
	}
	
	/**
	 * Created only in GUI mode and never registered as a control, so it has no hash value.
	 * sTextField names the target field, matched against ftJDialogTextField.getName when the
	 * chooser returns.
	 */
	public void addFileChooseButton(String sText, String sTextField, String sChooseDlgTitle, String sChooseDlgOkButtonText, String sChooseDlgCancelButtonText, boolean bDirectoriesOnly) {
		
		if(getJDialog() !=null){
			
			ftJDialogFCButton but = new ftJDialogFCButton(sTextField, sChooseDlgTitle, sChooseDlgOkButtonText, sChooseDlgCancelButtonText, bDirectoriesOnly); 
			but.setText(sText);
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			//adjust position of the button
			p.add(Box.createRigidArea(new Dimension(330, 0)));
			
			but.setAlignmentX(Component.LEFT_ALIGNMENT);
			but.setBackground(new Color(226,226,226));
			
			p.add(but);
			p.setBackground(Color.WHITE);
			p.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_panControls.setBackground(Color.WHITE);
			m_panControls.add(p);
			
			but.addActionListener(this);
		}
	}
	
	/**
	 * The four button setters only act in GUI mode; text and visibility are applied together.
	 */
	public void setNextButton(String sText, boolean bVisible) {
		if(getJDialog() !=null){
			m_butNext.setText(sText);
			m_butNext.setVisible(bVisible);
		}
	}
	
	public void setBackButton(String sText, boolean bVisible) {
		if(getJDialog() !=null){
			m_butBack.setText(sText);
			m_butBack.setVisible(bVisible);
		}
	}
	
	public void setExitButton(String sText, boolean bVisible) {
		if(getJDialog() !=null){
			m_butExit.setText(sText);
			m_butExit.setVisible(bVisible);
		}
	}
	
	public void setHelpButton(String sText, boolean bVisibleHelp){
		if(getJDialog() !=null){
			m_butHelp.setText(sText);
			m_butHelp.setVisible(bVisibleHelp);
		}
	}
	
	
	/**
	 * Must follow the last add* call. It places the control panel at Center, and after reinit it
	 * has to be called again because removeAll took the panel off.
	 */
	public void doneAddingControls() {
		if(getJDialog() !=null){
			m_contentPane.add(m_panControls, "Center");
		}
	}
	
	/**
	 * Stores the table and loads every current control from it. Controls added later are not
	 * loaded, which is why reparse calls this after collecting them again. A null table is only
	 * logged, leaving verify and setToHash as no-ops.
	 */
	public void setHash(Hashtable ht) {
		
		m_htValues = ht;
		if (m_htValues != null) {
			int nSize = m_vControls.size();		
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls.elementAt(ni);
				dlg.setFromHash(m_htValues);
			}
		} else {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setHash: Error:  No hash was set.");
		}
	}
	
	
	/**
	 * Stops at the first failing control, so that control's m_sVerifyError is the one shown.
	 * Verifying can also change things: text fields may create folders, rewrite their text or set
	 * the license flag. Without a hash, it returns true without calling any control.
	 */
	protected boolean verify() {
		
		boolean bRC = true;
		
		if (m_htValues != null) {
			
			int nSize = m_vControls.size();
			
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls.elementAt(ni);
				bRC = dlg.verify(m_htValues);
				
				if (!bRC) {
					break;
				}
			}
		}
		
		return(bRC);
	}
	
	/**
	 * Saves each control in list order. Check boxes, radio buttons and combo boxes run their
	 * action sets while saving, so the order of the controls is the order in which actions are
	 * queued.
	 */
	protected void setToHash() {
		
		if (m_htValues != null) {
			
			int nSize = m_vControls.size();
			
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls.elementAt(ni);
				dlg.setToHash(m_htValues);
			}
		}
	}
	
	/**
	 * Immediate actions run now, and the rest go into m_iasPendingActions, which must already have
	 * been created by a preload. The action manager's in-progress set is saved and restored around
	 * the loop, so nested calls leave it as it was.
	 */
	public void handleActions(CSInstallActionSet actionSet) {
		

		// remember the state of actions
		CSInstallActionSet oldActionSet = m_actionManager.getActionsInProgress();
		// tell the action manager that a set of dialog actions is in progress 
		// throughout the execution of all actions within this set(actionSet)
		m_actionManager.setDialogActionList(actionSet);  
		
		for (int ni = 0; ni < actionSet.getActionCount(); ni++) {
			
			String sName = actionSet.getName(ni);
			Hashtable htParams = actionSet.getParameters(ni);
			if (m_actionManager.executeActionImmediately(sName, htParams)) {
				
				m_actionManager.doAction(sName, htParams);
				
			} else {
				
				// A REMOVEACTION entry is never queued; it removes the pending action its NAME
				// parameter names.
				if (sName.equals("REMOVEACTION")) {
					m_iasPendingActions.removeAction((String) htParams.get("NAME"));
				} else {
					m_iasPendingActions.addAction(sName, htParams);
				}
			}
		}
		// restore state to what it was before dialog actions in progress occured
		m_actionManager.setDialogActionList(oldActionSet);
	}

	
	
	/**
	 * Runs every registered dialog action set. Immediate actions always execute. For a deferred
	 * action, true queues it into the pending set, while false replaces the pending set with an
	 * empty one. Unlike handleActions, this leaves the action manager's dialog action list set to
	 * the last set processed.
	 */
	public void handleDialogActions(boolean handle) {
		
		int nSize = m_iasDialogActions.size();
		
		for (int x = 0; x < nSize; x++) {
			
			CSInstallActionSet csIAS = (CSInstallActionSet) m_iasDialogActions.get(x);
			// tell the action manager that a set of dialog actions is in progress throughout the execution of all actions within this set
			m_actionManager.setDialogActionList(csIAS);  
			
			csIAS.startEnumeration();
			
			while (csIAS.hasMoreElements()) {
				
				CSInstallAction act = csIAS.nextAction();
				String sName = act.getName();
				Hashtable htParams = act.getParameters();
				
				if (m_actionManager.executeActionImmediately(sName, htParams)) {
					m_actionManager.doAction(sName, htParams);
				} else {
					
					if (! handle) {
						m_iasPendingActions = new CSInstallActionSet();
					} else {
						m_iasPendingActions.addAction(sName, htParams);
					}
				}
			}
		}
	}
	
	/**
	 * Synchronized because the polling threads and the event thread both call it. Next is enabled
	 * only when every control reports its needed value and the configuration's license flag is
	 * true. A required radio button runs its action set whenever it is checked here.
	 */
	protected synchronized void setNextButtonState() {
		
		boolean bEnable = true;
		int nSize = m_vControls.size();
		
		for (int ni = 0; ni < nSize; ni++) {
			
			ftJDialogControl ctrl = (ftJDialogControl) m_vControls.elementAt(ni);
			
			if ( ! ctrl.necessaryValuePresent()) {
				bEnable = false;
				break;
			}
		}
		
		if(getJDialog() !=null){
			BasicConfiguration cfg = m_actionManager.getConfig();
			// Whatever the controls hold, Next stays disabled while the configuration's license
			// flag is false.
			bEnable = bEnable & (cfg.bLicenseVerified);
			
			m_butNext.setEnabled(bEnable);
		}else{
			// Headless: once every needed value is present, the page moves forward by itself
			// through actionPerformed(1), which verifies and saves.
			if(bEnable){	
				actionPerformed(1);
				
			}
		}
		
	}
	
	/**
	 * Expands variables in each text field once. Fields whose text contains "$JSKPATH" keep their
	 * literal text.
	 */
	protected void setInitialTextFields() {
		
		int nLength = m_vTextFields.size();
		
		for (int ni = 0; ni < nLength; ni++) {
			
			ftJDialogTextField tf = (ftJDialogTextField) m_vTextFields.elementAt(ni);
			
			String sText = tf.getText();
			
			if (sText.indexOf("$JSKPATH") == -1) {
				tf.setText(m_actionManager.replaceVariables(sText));
			}
		}
	}
	
	/**
	 * Rebuild order matters: reinit clears everything, the parser adds the controls back to this
	 * dialog, setHash reloads their values, and doneAddingControls puts the panel back. The local
	 * table is passed to the parser and not read afterwards.
	 */
	protected void reparse() {
		
		Hashtable htTextFields = new Hashtable();
		reinit();
		m_parser.collectDialogSubcomponents(m_baseElement, this, htTextFields);
		setHash(m_htValues);
		doneAddingControls();
	}
	
	/**
	 * Runs before each showing or fired action. It starts a new pending set, rebuilds dynamic
	 * pages, and checks the Next state. Because reinit resets m_bFirstVisible, a dynamic page
	 * repeats the text substitution on every visit. In headless mode the Next-state check can
	 * already move forward.
	 */
	private void doPreLoadDialogActions() {
		m_iasPendingActions = new CSInstallActionSet();
		
		if (m_bDynamic) {
			reparse();
		}
		
		if (m_bFirstVisible) {
			m_bFirstVisible = false;
			setInitialTextFields();
		}
		
		setNextButtonState();
		
		// Polling threads run only in GUI mode and only when there are fields to watch.
		// setVisible(false) or a forwarded Next, Previous or Exit ends them.
		if(getJDialog() !=null){
			if (m_vTextFields.size() > 0) {
				m_textBoxListener = new ftJDialogTextBoxListener(this, m_vTextFields);
				m_textBoxListener.start();
			}
			
			if (m_vPasswordFields.size() > 0) {
				m_passwordBoxListener = new ftJDialogPasswordBoxListener(this, m_vPasswordFields);
				m_passwordBoxListener.start();
			}
		}
	}
	
	/**
	 * Lets a caller run the preload and then handle an event without showing the window.
	 */
	public void fireAction(ActionEvent event) {
		doPreLoadDialogActions();
		actionPerformed(event);
	}
	
	public void fireAction(int command) {
		doPreLoadDialogActions();
		actionPerformed(command);
	}
	
	/**
	 * Showing runs the preload first, because for a modal JDialog setVisible(true) blocks until
	 * the page is hidden. Hiding tells both polling threads to end.
	 */
	public void setVisible(boolean bVisible) {
		
		if (bVisible) {
			doPreLoadDialogActions();
		} else {
			
			if (m_textBoxListener != null) {
				m_textBoxListener.bye();
				m_textBoxListener = null;
			}
			
			if (m_passwordBoxListener != null) {
				m_passwordBoxListener.bye();
				m_passwordBoxListener = null;
			}
		}
		
		if(getJDialog() !=null){
			jdialog.setVisible(bVisible);
			
		}
		
	}
	
	/**
	 * Headless counterpart of the ActionEvent handler. Code 1 means Next: a failed verify picks
	 * the message the same way as the GUI path and, in a silent install, logs it and ends the
	 * install. A successful verify saves values and records the forward direction. Any other code
	 * only rechecks the Next state.
	 */
	public void actionPerformed(int event) {
		
		String actionCommand=null, sDisplayError;
		int src = event;
		
		try {
			
			boolean bDoIt = false;
			
			
			if (src == 1) {
				
				if (! verify()) {
					
					if (m_bShowVerifyError) {
						sDisplayError = "";
						// The stored control message overrides the space message, which overrides
						// the generic one. spaceError is cleared so a later, unrelated failure
						// does not show it.
						if (spaceError) {
							sDisplayError = "Spaces are not allowed in installation directory name. Please remove and try again.";
						}else{
							sDisplayError = "You have entered incorrect information.  Please verify and try again.";
						}
									spaceError= false;
									
							if (ftUtil.goodString(m_sVerifyError)) {
							sDisplayError = m_sVerifyError;
							m_sVerifyError = null;
						}
						if(m_actionManager.getConfig().isSilentInstall()){
							LogFactory.getLog("com.fatwire.logging.cs.install").error("Textbox verification failed on Dialog :" + getTitle() + " Error encountered: " +sDisplayError);
							CSSetup.exitInstall();
						}
					}
					} else {
						setToHash();
						actionCommand = m_sActionNext;
						setReverse(false);
						bDoIt = true;
					}
				} else {
					setNextButtonState();
				}
			
		} catch (Exception ee) {	
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "actionPerformed: Exception caught:  ", ee);
		}
	
	}
	
	/**
	 * Only SELECTED events are handled, so each change of choice is processed once. The wrapper
	 * whose JComboBox raised the event copies the new index, and then the Next state is rechecked.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			Object objSource = event.getSource();
			for (int ni = 0; ni < m_vControls.size(); ni++) {
				Object ctrl = m_vControls.elementAt(ni);
				if (ctrl instanceof ftJDialogComboBox && ((ftJDialogComboBox)ctrl).getJComboBox() == objSource) {
					ftJDialogComboBox combo = (ftJDialogComboBox)ctrl;
					combo.setSelIndex();
					setNextButtonState();
				}
			}
		}
	}
	
	public void keyPressed(KeyEvent e) {
	}
	
	/**
	 * Enter acts as Next and Escape as Exit, only while that button is enabled. The synthetic
	 * event uses the button as its source, so actionPerformed takes the same branch as a click.
	 */
	public void keyReleased(KeyEvent e) {
		
		int code = e.getKeyCode();
		
		if (code == KeyEvent.VK_ENTER) {
			if (m_butNext.isEnabled()) {
				ActionEvent ae = new ActionEvent(m_butNext, ActionEvent.ACTION_PERFORMED, m_sActionNext);
				actionPerformed(ae);
			}
		}else if (code == KeyEvent.VK_ESCAPE){
			if (m_butExit.isEnabled()) {
				ActionEvent ae = new ActionEvent(m_butExit, ActionEvent.ACTION_PERFORMED, m_sActionExit);
				actionPerformed(ae);
			}
			
		 }
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Ignored until at least one listener is registered. The polling threads are paused while the
	 * event is handled. When the event proceeds (bDoIt) they are ended and the command is
	 * forwarded; otherwise they resume.
	 */
	public void actionPerformed(ActionEvent event) {
		
		String actionCommand=null, sDisplayError;
		
		try {
			
			if (m_listeners != null) {
				
				boolean bDoIt = false;
				
				// pause() takes the thread's lock, so it returns only after a poll in progress has
				// finished. Validation and saving then run without the Next state being recomputed
				// in parallel.
				if (m_textBoxListener != null) {
					m_textBoxListener.pause();
				}
				
				if (m_passwordBoxListener != null) {
					m_passwordBoxListener.pause();
				}
				
				Object src = event.getSource();
				
				if (src == m_butExit) {
					
					actionCommand = m_sActionExit;
					bDoIt = true;
					
				} else if (src == m_butHelp) {
					
					// Help only records a command; bDoIt stays false, so listeners are not told.
					// The help window comes from the CSH listener added in the constructor.
					actionCommand = m_sActionHelp;
					
				} else if (src == m_butBack) {
					// Previous saves the current values without verifying them, so partial input
					// is kept when the page is visited again.
					setToHash();
					setReverse(true);
					actionCommand = m_sActionPrevious;
					bDoIt = true;
					
				} else if (src == m_butNext) {
					
					if (! verify()) {
						if (m_bShowVerifyError) {
							Frame newFrame = new Frame();
							sDisplayError = "";
							if (spaceError) {
								sDisplayError = "Spaces are not allowed in installation directory name. Please remove and try again.";
							}else{
								sDisplayError = "You have entered incorrect information.  Please verify and try again.";
							}
										spaceError= false;
										
							if (ftUtil.goodString(m_sVerifyError)) {
								sDisplayError = m_sVerifyError;
								m_sVerifyError = null;
							}
							
							// The page is disabled while the warning is shown, then enabled again
							// and brought to front, so it cannot take input behind the message
							// box.
							jdialog.setEnabled(false);							
							if(!m_actionManager.getConfig().isSilentInstall()){
							
								JOptionPane.showMessageDialog(newFrame, sDisplayError, "W a r n i n g ", JOptionPane.WARNING_MESSAGE);
							}else{
								LogFactory.getLog("com.fatwire.logging.cs.install").error("Textbox verification failed on Dialog :" + jdialog.getTitle() + " Error encountered: " +sDisplayError);
								// A silent install has no user to warn: the failure is logged with
								// the page title and the install ends.
								CSSetup.exitInstall();						
							}
							
							jdialog.setEnabled(true);
							jdialog.toFront();
						}
					} else {
						setToHash();
						actionCommand = m_sActionNext;
						setReverse(false);
						bDoIt = true;
					}
					
				} else if (src instanceof ftJDialogFCButton) {
					
					ftJDialogFCButton dlg = (ftJDialogFCButton) src;
					// A cancelled chooser returns null and leaves the fields untouched. Otherwise
					// the first text field whose name matches receives the chosen path.
					String sText = dlg.displayChooser(m_frmParent);
					
					if (sText != null) {
						
						String sName = dlg.getTextFieldName();
						int nSize = m_vTextFields.size();
						
						for (int ni = 0; ni < nSize; ni++) {
							
							ftJDialogTextField tf = (ftJDialogTextField) m_vTextFields.elementAt(ni);
							
							if (sName.equals(tf.getName())) {
								tf.setText(sText);
								break;
							}
						}
						
						setNextButtonState();
					}
				} else if (src instanceof ftJDialogRadioButton) {
					
					ftJDialogRadioButton dlgB = (ftJDialogRadioButton) src;
					// These radio buttons are recognised by substrings of their captions. The
					// Express/Custom choice is written into the hash at once under TypicalInstall.
					// With product auto-selection, it updates queued products with true exactly
					// when the value is "Express".
					if(dlgB != null && (dlgB.getText().indexOf("Express - takes less time") >= 0 || dlgB.getText().indexOf("Custom - takes more time") >= 0)) {
						boolean manageProduct = false;
						if(dlgB.getHashValue().equalsIgnoreCase("Express"))
							manageProduct = true;
						m_htValues.put("TypicalInstall", dlgB.getHashValue());
						if(m_actionManager.getConfig().isProductAutoSelect())
							m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(manageProduct,false);
					}  
					// The hash value "TRUE" means development, so delivery is false. With
					// auto-selection, delivery removes the Development component and its
					// Summary_Development variable, and otherwise queues the component. A stored
					// TypicalInstall of "Express" adds another manageQueuedProduct(true, true)
					// call.
					if(dlgB != null && (dlgB.getText().indexOf("Development or Content Management") >= 0 || dlgB.getText().indexOf("Delivery system") >= 0)) {
						boolean delivery = true;
						if(dlgB.getHashValue().equalsIgnoreCase("TRUE"))
							delivery = false;
						m_htValues.put("Development", dlgB.getHashValue());
						if(m_actionManager.getConfig().isProductAutoSelect()) {
							m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(delivery,true);	
							if(m_htValues.get("TypicalInstall") != null && ((String)m_htValues.get("TypicalInstall")).equalsIgnoreCase("Express")) 
								m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(true,true);	
							if(delivery) {
								ProductID p = new ProductID("Development","1.0");
								m_actionManager.removeVariable("Summary_Development");
								m_actionManager.getConfig().getDepandancyMgr().removedQueuedComponent(p);
							} else {
								ProductID p = new ProductID("Development","1.0");
								m_actionManager.getConfig().getDepandancyMgr().queueComponent(p, new StringBuffer());
							}
						}
					}
					
					setNextButtonState();
				} else if (src instanceof ftJDialogCheckBox) {
					
					ftJDialogCheckBox dlgC = (ftJDialogCheckBox) src;
					// For the check box keyed Development, the queued products are updated with
					// the inverse of its selection whenever product auto-selection is on.
					if(dlgC != null && dlgC.getHashKey().equalsIgnoreCase("Development") && m_actionManager.getConfig().isProductAutoSelect()) {
					   m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(!dlgC.isSelected(), true);
					}
					setNextButtonState();
					
				} else {
					
					setNextButtonState();
				}
				
					// Before forwarding, each polling thread is told to end and released from any
					// pause, so it can leave its loop.
					if (bDoIt) {
						
					if (m_textBoxListener != null) {
						m_textBoxListener.bye();
						m_textBoxListener.proceed();
						m_textBoxListener = null;
					}
					
					if (m_passwordBoxListener != null) {
						m_passwordBoxListener.bye();
						m_passwordBoxListener.proceed();
						m_passwordBoxListener = null;
					}
					
					// The forwarded event's source is the original ActionEvent, not the button;
					// listeners tell the commands apart by the command string.
					ActionEvent e = new ActionEvent(event, ActionEvent.ACTION_PERFORMED, actionCommand);
					m_listeners.actionPerformed(e);
					
				} else {
					
					// When the event does not proceed, the paused polling threads simply resume.
					if (m_textBoxListener != null) {
						m_textBoxListener.proceed();
					}
					
					if (m_passwordBoxListener != null) {
						m_passwordBoxListener.proceed();
					}
				}
			}
		} catch (Exception ee) {	
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "actionPerformed: Exception caught:  ", ee);
		}
	
	}
	
	/**
	 * Looks the help set up through the system class loader. Any failure prints two lines to
	 * standard output and returns null, and then the Help button gets no help listener.
	 */
	public HelpSet getHelpSet(String helpsetfile) {
		HelpSet hs = null;
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		URL hsURL;
		try {
			hsURL = HelpSet.findHelpSet(cl, helpsetfile);
			hs = new HelpSet(null, hsURL);
		} catch (Exception ee){
			// Say what the exception really is
			System.out.println( "HelpSet: " + ee.getMessage()); 
			System.out.println("HelpSet: " + helpsetfile +" not found");
			return null;
		}
		return hs;
	}
	/**
	 * AWTEventMulticaster chains listeners, so several can receive the same forwarded command;
	 * adding to a null chain returns the listener itself.
	 */
	public synchronized void addActionListener(ActionListener actionListener) {
		m_listeners = AWTEventMulticaster.add(m_listeners, actionListener);
	}
	
	public synchronized void removeActionListener(ActionListener actionListener) {
		m_listeners = AWTEventMulticaster.remove(m_listeners, actionListener);
	}
	
	class WinAdapter extends WindowAdapter {
		
		ftJDialog m_frame;
		
		public WinAdapter(ftJDialog frame) {
			m_frame = frame;
		}
		
		/**
		 * Forwards ActionExit with the WindowEvent as source whenever listeners exist, and logs
		 * the close either way. Values are not verified or saved.
		 */
		public void windowClosing(WindowEvent event) {
			
			try {
				
				if (m_listeners != null) {
					ActionEvent e = new ActionEvent(event, ActionEvent.ACTION_PERFORMED, m_sActionExit);
					m_listeners.actionPerformed(e);
					
					
				}
				LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "windowClosing: closing the installer:  ");
			} catch (Exception ex) {
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "windowClosing: Exception caught:  ", ex);
			}
		}		
	}
	
	/**
	 * Contract of every page control. necessaryValuePresent controls Next, setFromHash loads a
	 * value, setToHash saves it and may run install actions, and verify checks the value before a
	 * Next.
	 */
	interface ftJDialogControl {
		public boolean necessaryValuePresent();
		public void setFromHash(Hashtable ht);
		public void setToHash(Hashtable ht);
		public boolean verify(Hashtable ht);
	}
	
	/**
	 * Saves "true" or "false" under its key. When selected with an action set attached, each save
	 * runs those actions, so every Next or Previous queues them again.
	 */
	class ftJDialogCheckBox extends JCheckBox implements ftJDialogControl {
		
		protected String m_sHashKey;
		protected CSInstallActionSet m_actionSet;
		protected ftJDialog m_parent;
		
		public ftJDialogCheckBox(ftJDialog parent, String sHashKey, CSInstallActionSet ias ) {
			super();
			m_sHashKey = sHashKey;
			m_actionSet = ias;
			m_parent = parent;
		}
		
		public boolean necessaryValuePresent() {
			return(true);
		}
		
		public String getHashKey() {
			return(m_sHashKey);
		}
		
		/**
		 * A disabled box ignores stored values. "true" in any case selects the box, and any other
		 * non-empty string clears it.
		 */
		public void setFromHash(Hashtable ht) {
			if(isEnabled()) {
				String sValue =(String) ht.get(m_sHashKey);
				if (ftUtil.goodString(sValue)) {
					setSelected(new Boolean(sValue).booleanValue());
				}
			}
		}
		
		public void setToHash(Hashtable ht) {
			
			String sValue;
			if (isSelected()) {
				sValue = "true";
				
				if (m_actionSet != null) {
					m_parent.handleActions(m_actionSet);
				}
				
			} else {
				sValue = "false";
			}
			
			ht.put(m_sHashKey, sValue);
		}
		
		public boolean verify(Hashtable ht) {
			return(true);
		}
	}
	
	/**
	 * State is read from the product-name key, not the hash key. On save nothing is written: the
	 * box's own key is removed unless it equals the product name. For example, key "X" with
	 * product "P" loads from "P" and removes "X".
	 */
	class ftJDialogSubComponentCheckBox extends ftJDialogCheckBox implements ftJDialogControl {
		
		String m_sProductName;
		
		public ftJDialogSubComponentCheckBox( ftJDialog parent, String sHashKey, String sProductName, CSInstallActionSet ias ) {
			super(parent, sHashKey, ias);
			m_sProductName = sProductName;
		}
		
		public String getHashKey() {
			return(m_sHashKey);
		}
		
		public void setToHash(Hashtable ht) {
			if (! m_sProductName.equals(m_sHashKey)) {
				ht.remove(m_sHashKey);
			}
		}
		
		public void setFromHash(Hashtable ht) {
			if(isEnabled()) {
				String sValue = (String)ht.get(m_sProductName);
				if (ftUtil.goodString(sValue)) {
					setSelected(new Boolean(sValue).booleanValue());
				}
			}
		}
	}
	
	/**
	 * Wraps a JComboBox that exists only in GUI mode. m_nSelectedIndex mirrors the selection so
	 * headless pages still save a value by index.
	 */
	class ftJDialogComboBox implements ftJDialogControl {
		
		String m_sHashKey;
		int m_nSelectedIndex;
		Vector m_vHashValues;
		Vector m_vActions;
		ftJDialog m_parent;
		private JComboBox jcombobox;
		
		public ftJDialogComboBox( ftJDialog parent, String sHashKey, Vector vValues, Vector vActions ) {
			super();
			m_parent = parent;
			if(m_parent.getJDialog() != null) {
				jcombobox = new JComboBox();
			}
			m_sHashKey = sHashKey;
			m_vHashValues = vValues;
			m_vActions = vActions;
			m_nSelectedIndex = 0;
		}
		
		public boolean necessaryValuePresent() {
			return(true);
		}
		
		public JComboBox getJComboBox() {
			return(jcombobox);
		}
		
		public void setSelectedIndex(int nIndex) {
			m_nSelectedIndex = nIndex;
			if(jcombobox !=null){
				jcombobox.setSelectedIndex(nIndex);
			}
		}
		
		public void setSelIndex() {
			if(jcombobox !=null) {
				m_nSelectedIndex = jcombobox.getSelectedIndex();
			}
		}
		
		/**
		 * Selects the first entry whose value equals the stored one. During an upgrade on an
		 * APPSERVER or PORTALSERVER platform it instead compares the text before the first digit
		 * run, so "server10" matches "server12". An exception for one entry is logged and the next
		 * entry is tried.
		 */
		public void setFromHash(Hashtable ht) {
			int nSize;
			String sValue = (String) ht.get(m_sHashKey);
			String[] result;
			boolean serverStatus = false;
			
			if (m_actionManager.getVariable("CSInstallPlatformType")!=null && (m_actionManager.getVariable("CSInstallPlatformType").equalsIgnoreCase("APPSERVER") || m_actionManager.getVariable("CSInstallPlatformType").equalsIgnoreCase("PORTALSERVER"))){
				serverStatus = true;
			}
			
			if (ftUtil.goodString(sValue)) {
				nSize = m_vHashValues.size();
				for (int ni = 0; ni < nSize; ni++) {
					
					try {
						if(m_actionManager.getVariable("CSInstallType").equalsIgnoreCase("upgrade") && serverStatus) {
							// split on digit runs turns "abc12def" into ["abc", "def"], and only
							// the first parts are compared. A value starting with a digit gives an
							// empty first part, which matches any other value that starts with a
							// digit.
							Pattern p = Pattern.compile("[\\d]+");
							result = p.split(sValue);
							String[] resultNew = p.split((String)m_vHashValues.elementAt(ni));
							if(result[0].equals(resultNew[0])) {
								setSelectedIndex(ni);
								m_nSelectedIndex = ni;
								break;
							}
						} else if(sValue.equals((String)m_vHashValues.elementAt(ni))) {
									setSelectedIndex(ni);
									m_nSelectedIndex = ni;
									break;
								}
					} catch (Exception ex) {
						LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setFromHash() Exception while setting Initial index " + ex);
					}
					
				}
			}
			
			// an already recorded database type can no longer be changed
			if ("CSInstallDatabaseType".compareTo(m_sHashKey) == 0) {
			
				if(sValue != null && jcombobox !=null) {
					jcombobox.setEnabled(false);	
				}
			}
		}
		
		/**
		 * The value at the selected index is written to the hash. For the app server and database
		 * type keys, the visible caption is also stored under "DISP_" plus the key. Then the
		 * action set at the same index runs, so vActions must be at least as long as the value
		 * list.
		 */
		public void setToHash(Hashtable ht) {
			
			setSelIndex();
			String sValue = (String)m_vHashValues.elementAt(m_nSelectedIndex);
			
			ht.put(m_sHashKey, sValue);
			
			if(("CSInstallAppServerType".equalsIgnoreCase(m_sHashKey) || "CSInstallDatabaseType".equalsIgnoreCase(m_sHashKey)) && jcombobox != null){
				ht.put("DISP_"+m_sHashKey, jcombobox.getSelectedItem().toString());
			}
			
			CSInstallActionSet set = (CSInstallActionSet) m_vActions.elementAt(m_nSelectedIndex);
			
			if (set != null) {
				m_parent.handleActions(set);
			}
			
			// Once a database type has been saved, the combo is locked so the choice cannot change
			// on later visits.
			if ("CSInstallDatabaseType".compareTo(m_sHashKey) == 0) {			
				if(sValue != null && jcombobox != null)
				{
					jcombobox.setEnabled(false);	
				}
			}
		}
		
		public boolean verify(Hashtable ht){
			return(true);
		}
	}
	
	/**
	 * Validation options come from the definition's parameter table and are read once at
	 * construction. Each absent option is null and its check is skipped in verify.
	 */
	class ftJDialogTextField extends JTextField implements ftJDialogControl {
		
		protected String m_sHashKey;
		protected String m_sName;
		protected boolean m_bValueRequired;
		protected String m_sLastText;
		protected String m_sVerifyPath;
		protected String m_sVerifyDoesNotContain;
		protected String m_sVerifyDoesNotContainString;
		protected String m_sEnsureFolder;
		protected String m_sSpaceAllowed;
		protected String m_sNumeric;
		protected String m_sEnsureStartsWith;
		protected String m_sEnsureEndsWith;
		
		protected String m_sVerifyLicense;
		
		
		public ftJDialogTextField(String sHashKey, String sName, boolean bValueRequired, Hashtable htparams) {
			super ();
			m_sHashKey = sHashKey;
			m_sName = sName;
			m_bValueRequired = bValueRequired;
			m_sLastText = "";
			m_sVerifyPath = (String) htparams.get("VERIFYPATH");
			m_sVerifyDoesNotContain = (String) htparams.get("VERIFYDOESNOTCONTAIN");
			m_sVerifyDoesNotContainString = (String) htparams.get("VERIFYDOESNOTCONTAINSTRING");
			m_sEnsureFolder = (String) htparams.get("ENSUREFOLDER");
			m_sSpaceAllowed = (String) htparams.get("SPACEALLOWED");
			m_sNumeric = (String) htparams.get("NUMERIC");
			m_sEnsureStartsWith = (String) htparams.get("ENSURESTARTSWITH");
			m_sEnsureEndsWith = (String) htparams.get("ENSUREENDSWITH");
			m_sVerifyLicense = (String) htparams.get("VERIFYLICENSEFILE");
			
			
		}
		
		/**
		 * A required field counts as filled only when ftUtil.goodString accepts its text; optional
		 * fields always count as filled.
		 */
		public boolean necessaryValuePresent() {
			
			boolean bRC;
			
			if (m_bValueRequired) {
				
				if (ftUtil.goodString(getText())) {
					bRC = true;
				} else {
					bRC = false;
				}
			} else {
				bRC = true;
			}
			
			return(bRC);
		}
		
		/**
		 * Overrides Component.getName to return the definition name, which file chooser buttons
		 * use to find their target field.
		 */
		public String getName() {
			return(m_sName);
		}
		
		/**
		 * Reports a change since the previous call and records the new text. The first call
		 * returns true whenever the text is no longer empty, which lets the polling thread notice
		 * pre-filled fields.
		 */
		public boolean hasChanged() {
			String sNewText = getText();
			boolean bRC;
			
			if (m_sLastText.equals(sNewText)) {
				bRC = false;
			} else {
				m_sLastText = sNewText;
				bRC = true;
			}
			
			return(bRC);
		}
		
		public void setFromHash(Hashtable ht) {
			String sValue = (String)ht.get(m_sHashKey);
			// The "CS.Empty" marker and empty values are skipped, so the field keeps its current
			// text.
			if (ftUtil.goodString(sValue) && !sValue.equals("CS.Empty")) {
				setText(sValue);
			}
		}
		
		/**
		 * Text that goodString rejects is saved as an empty string, so the key is always present
		 * after a save.
		 */
		public void setToHash(Hashtable ht) {
			
			String sValue = getText();
			
			if (ftUtil.goodString(sValue)) {
				ht.put(m_sHashKey, sValue);
			} else {
				ht.put(m_sHashKey, "");
			}
		}
		
		/**
		 * Runs the checks in a fixed order, and each one runs only while the earlier ones passed.
		 * A check sets m_sVerifyError when it fails, and some checks rewrite the field text. The
		 * install-directory upgrade check comes first, then the license flag, the path, character
		 * and prefix checks, the number check, the folder creation and finally the prefix and
		 * suffix rewrites.
		 */
		public boolean verify(Hashtable ht) {
			boolean bRC = true;
			String sPassedInVal = getText();
			String sInstall = m_actionManager.getVariable("bCSInstall");
			
			
			if (ftUtil.goodString(sInstall)) {
				bInstall = Boolean.valueOf(sInstall);
			}
			
			
			
			// For the install directory field, the install record inside the chosen folder is
			// loaded. A recorded version that is set and not "0.0.0.0.0" must appear in the
			// comma-separated supported list, or a fatal popup is shown.
			if(ftUtil.goodString(m_sHashKey) && ("CSInstallDirectory").equalsIgnoreCase(m_sHashKey)) {
				String sValue = getText();
				
				m_actionManager.getVariable("CSInstallType");
				
				if(ftUtil.goodString(sValue)) {
					DependencyManager dependencyManager = new DependencyManager(m_actionManager);
					
					dependencyManager.load(sValue + "/" + "ominstallinfo");
					
					String installedVersion = dependencyManager.getProductVersion("CatalogCentre");
					String contentServerVersion = dependencyManager.getProductVersion("ContentServer");
					String supportedfrom = m_actionManager.getConfig().getSupportedUpgradeFrom();
					
					if(ftUtil.goodString(supportedfrom) && ftUtil.goodString(installedVersion) && !(installedVersion.equalsIgnoreCase("0.0.0.0.0"))) {				
						String[] all = supportedfrom.split(",");
						boolean allowed = false;
						
						for(String version:all) {
							if(installedVersion.equalsIgnoreCase(version))
								allowed = true;
						}
						if(!allowed) {
							CSSetupEngine.displayPopupDialog(InstallerFatalErrorHeader, "Upgrade is not allowed from " + contentServerVersion, JOptionPane.ERROR_MESSAGE);
							// Returns before the later checks and without setting m_sVerifyError,
							// so Next's warning shows the generic message after the popup.
							return false;
						}				
					}
					
					dependencyManager = null;
				}
			}
			
			
			
			// Every call that reaches this point has bRC still true, so any text field verify that
			// gets past the upgrade check sets the license flag.
			if(bRC) {
				m_actionManager.getConfig().setLicenseVerified(true);
			}
			
			// The value is expanded, given a trailing separator and joined with VERIFYPATH, and
			// the result must exist. For example, "/opt/app" with "lib" checks "/opt/app/lib".
			if (ftUtil.goodString(m_sVerifyPath) && bRC) {
				
				sPassedInVal= m_actionManager.replaceVariables(sPassedInVal);
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);
				if (! sPassedInVal.endsWith(File.separator)) {
					sPassedInVal += File.separator;
				}
				
				String sFullVerifyPath = sPassedInVal + m_sVerifyPath;
				sFullVerifyPath = ftUtil.osSafeSpec(sFullVerifyPath);
				
				if (! ftUtil.fileExists(sFullVerifyPath)) {
					m_sVerifyError = "The directory specifed either does not exist or is invalid.\nThe directory specified should contain the file or folder \"" + m_sVerifyPath + "\" and does not.\nPlease check the path and try again.";
					bRC = false;
				}
				
			}
			
			// Each character of VERIFYDOESNOTCONTAIN is forbidden. With "#%" as the option, the
			// value "a#b" fails at '#'.
			if (ftUtil.goodString(m_sVerifyDoesNotContain) && bRC) {
				
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);
				int nSize = m_sVerifyDoesNotContain.length();
				
				for (int x = 0; x < nSize; x++) {
					if (sPassedInVal.indexOf(m_sVerifyDoesNotContain.charAt(x)) >= 0) {
						m_sVerifyError = "The value entered contains special characters and therefore must be changed.\nEnsure that this value does not contain any of the following:  " + "\"" + m_sVerifyDoesNotContain + "\"\n" +  "Please check the value and try again.";
						bRC = false;
						break;
					}
				}
			}
			
			// Skipped during upgrades. The value fails only when it is at least 5 characters,
			// starts with the option text (ignoring case) and the cs.dbconnpicture variable
			// contains "jdbc". With option "abc", "ABCdef" fails but "AB" passes.
			String strInstallType=m_actionManager.getVariable("CSInstallType");
			if ( ftUtil.goodString(m_sVerifyDoesNotContainString) && bRC && (!strInstallType.equalsIgnoreCase("upgrade"))) {
				
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);
				int nValueLength = sPassedInVal.length();
				boolean isJDBCStringPresent=false; //to check where the jdbc string is present
				String connpicture = m_actionManager.getVariable("cs.dbconnpicture");
				if (connpicture != null && connpicture.indexOf("jdbc")>= 0){
					isJDBCStringPresent=true;
					}else{
					isJDBCStringPresent=false;
				}
				if(nValueLength >= 5 && nValueLength >= m_sVerifyDoesNotContainString.length()) {
					String chksPassedInVal = sPassedInVal.substring(0,m_sVerifyDoesNotContainString.length());
					if(m_sVerifyDoesNotContainString.equalsIgnoreCase(chksPassedInVal) && isJDBCStringPresent) {
						m_sVerifyError = "The value entered contains special characters and therefore must be changed.\nEnsure that this value does not contain any of the following:  " + "\"" + m_sVerifyDoesNotContainString + "\"\n" +  "Please check the value and try again.";
						bRC = false;
					}
				}
			}
			
			// NUMERIC TRUE requires a value that Integer.parseInt accepts. "-1" passes, while
			// "12a" and "99999999999" (out of int range) fail.
			if ( ftUtil.goodString(m_sNumeric) && bRC && m_sNumeric.equalsIgnoreCase("TRUE")) {	
				
				
				String tempData = ftUtil.osSafeSpec(sPassedInVal);
				
				try {
					Integer.parseInt(tempData);
				} catch (NumberFormatException ex) {
					m_sVerifyError = "The value entered contains characters and therefore must be changed.\nEnsure that Port Number can only be Numeric \nPlease check the value and try again.";
					bRC = false;
				}
			}
			
			if (ftUtil.goodString(m_sEnsureFolder) && bRC) {
				
				String sDir = getText();
				
				// Only an ENSUREFOLDER value of "true" checks the folder. A missing folder marks
				// the field as failed unless the loop below creates it. The path is expanded
				// first, and the expanded form is what gets written back.
				if ("true".equalsIgnoreCase(m_sEnsureFolder)) {
					
					int bexit;
					sDir= m_actionManager.replaceVariables(sDir);
					File fDir = new File(sDir);
					
					if (! fDir.isDirectory()) {
						
						String sQuestion = "The folder " + sDir + "\n does not exist.  Do you wish to create it?";
						
						String sSilentResponse = "The folder " + sDir + "\n does not exist.  Please create the directory and restart the installer in silent mode.";
						
						String sHeading = "Create directory?";
						bexit = 0;
						bRC = false;
						int nRC;
						
						boolean bSilent = false;
						
						// Loops until the folder is created or the user declines; a failed mkdirs
						// shows an error and asks again. A space while SPACEALLOWED is FALSE ends
						// the loop with spaceError set.
						while (bexit == 0) {
							sDir = sDir.trim();
							int spaceInt = sDir.indexOf(" ");
							if ( spaceInt != -1 && "FALSE".equalsIgnoreCase(m_sSpaceAllowed)) {
								spaceError = true;
								bexit = 1;
								m_bShowVerifyError = true;
								continue;
							}
							
							nRC = 1;
							nRC = CSSetupEngine.displayConfirmDialog(this, sQuestion, sHeading);
							
							if (nRC != JOptionPane.YES_OPTION) {
								bexit = 1;
							} else {
								
								try {
									
									// mkdirs also creates missing parent folders; only a true
									// result ends the loop as a success.
									boolean success = new File(sDir).mkdirs();
									if (success) {
										bRC = true;
										bexit = 1;
										continue;
									} else {
										CSSetupEngine.displayPopupDialog("Error Creating Directory", "Create Directory failed. Check Permissions on the specified directory!", JOptionPane.ERROR_MESSAGE);
										bSilent = true;
									}
									
								} catch (Exception e) {
									LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + " error creating install directory" + sDir);
								}
							} 
						}
					}
				}
				
				// Whenever ENSUREFOLDER is set, the field text is rewritten with forward slashes,
				// including any expansion done above.
				sDir = sDir.replace('\\', '/');
				setText(sDir);
			}
			
			// A missing prefix is added to the text and never causes a failure. With prefix "/",
			// "opt" becomes "/opt".
			if ( ftUtil.goodString(m_sEnsureStartsWith) && bRC) {			
				if (! sPassedInVal.startsWith(m_sEnsureStartsWith)) {
					sPassedInVal = m_sEnsureStartsWith + sPassedInVal;
					setText(sPassedInVal);
				}	
				bRC = true;
			} 
			
			// Same for the suffix: with "/", "/opt" becomes "/opt/". Both rewrites build on the
			// value as changed by the earlier checks.
			if ( ftUtil.goodString(m_sEnsureEndsWith) && bRC) {					
				if (! sPassedInVal.endsWith(m_sEnsureEndsWith)) {
					sPassedInVal = sPassedInVal + m_sEnsureEndsWith;
					setText(sPassedInVal);
				}	
				bRC = true;
			} 
			
			// In a silent install a failure must reach actionPerformed's log-and-exit path, so the
			// message flag is forced on.
			if (!bRC && m_actionManager.getConfig().isSilentInstall()) {
				m_bShowVerifyError = true;
				
			}
			return(bRC);
		}
	}

	/**
	 * Keeps the headless value in passwd, apart from the visible text. Values are encrypted in the
	 * hash and decrypted when loaded.
	 */
	class ftJDialogPasswordField extends JPasswordField implements ftJDialogControl {
		
		protected String m_sHashKey;
		protected String m_sName;
		protected boolean m_bValueRequired;
		protected String m_sLastText;
		protected String m_sVerifyWith;
		protected String m_sEnsureLength;
		protected String m_sPasswordStrength;
		protected boolean m_bFirstTimeThrough = true;
		private String passwd;
		
		public String getPasswd(){
			return passwd;
		}
		
		public void setPasswd(String password){
			this.passwd = password;
		}
		
		public ftJDialogPasswordField(String sHashKey, String sName, boolean bValueRequired, Hashtable htparams) {
			super ();
			m_sHashKey = sHashKey;
			m_sName = sName;
			m_bValueRequired = bValueRequired;
			m_sLastText = "";
			m_sVerifyWith = (String) htparams.get("VERIFYWITH");
			m_sEnsureLength = (String) htparams.get("ENSURELENGTH");
			m_sPasswordStrength = (String) htparams.get("STRENGHT");
		}
		
		/**
		 * A required field needs at least one character; optional fields always count as filled.
		 */
		public boolean necessaryValuePresent() {
			
			boolean bRC;
			
			if (m_bValueRequired) {
				
				if (getPassword() == null || getPassword().length == 0) {
					bRC = false;
				} else {
					bRC = true;
				}
				
			} else {
				bRC = true;
			}
			
			return(bRC);
		}
		
		public String getName() {
			return(m_sName);
		}
		
		/**
		 * Same change tracking as the text field, applied to the password characters turned into a
		 * String.
		 */
		public boolean hasChanged() {
			String sNewText = new String(getPassword());
			boolean bRC;
			
			if (m_sLastText.equals(sNewText)) {
				bRC = false;
			} else {
				m_sLastText = sNewText;
				bRC = true;
			}
			
			return(bRC);
		}
		
		/**
		 * The stored value is decrypted before display. When the result is rejected by goodString,
		 * the current text stays.
		 */
		public void setFromHash(Hashtable ht) {
			String sValue = (String)ht.get(m_sHashKey);
			sValue = ftCrypto.decrypt(sValue);
			if (ftUtil.goodString(sValue)) {
				setText(sValue);
			}
		}
		
		/**
		 * Only a non-empty password is saved, encrypted. An empty field leaves any earlier stored
		 * value in place.
		 */
		public void setToHash(Hashtable ht) {
			
			String sValue = new String(getPassword());
			
			if (ftUtil.goodString(sValue)) {
				sValue = ftCrypto.encrypt(sValue);
				ht.put(m_sHashKey, sValue);
				sValue = null;
			}
		}
		
		/**
		 * Returns true for each of the 22 punctuation characters listed and false for every other
		 * character.
		 */
		public boolean isInvalidURLChar(char c) {
			
			switch (c) {
				
				case '<':
				case '#':
				case '%':
				case '"':
				case '{':
				case '}':
				case '|':
				case '^': 
				case '>': 
				case '[':
				case ']':
				case '`':
				case ';':
				case '/':
				case '?':
				case ':':
				case '@':
				case '&':
				case '=':
				case '\'':
				case '$':
				case ',':
				return (true);
				default:
				break;
			}
			return (false);
		}
		
		
		
		/**
		 * With VERIFYWITH, the password is checked for listed characters and then compared with
		 * the field of that name; a mismatch message replaces the character message. Without
		 * VERIFYWITH, and only in an interactive redeploy, the minimum length and then the
		 * strength are checked. The app password field is also compared with the stored batch
		 * password.
		 */
		public boolean verify(Hashtable ht) {
			boolean bRC = true;
			String sValuePassedIn = new String(getPassword());
			if (ftUtil.goodString(m_sVerifyWith)) {
				int nSize = sValuePassedIn.length();
				for (int x = 0; x < nSize; x++) {
					if (isInvalidURLChar(sValuePassedIn.charAt(x))) {
						m_sVerifyError = "Password must not contain < # % \" { } | \\ ^ < > [ ] ` ; / ? : @ & = , $ >. Enter another password.";
						bRC = false;
						break;
					}
				}
				
				int pwfieldsize = m_vPasswordFields.size();
				for (int i = 0; i < pwfieldsize; i++) {
					ftJDialogPasswordField pf = (ftJDialogPasswordField) m_vPasswordFields.elementAt(i);
					if (pf.getName().equals(m_sVerifyWith)) {
						String sValToVerify = new String(pf.getPassword());
						//  Encrypting the passwords
						sValuePassedIn=ftCrypto.encrypt(sValuePassedIn);
						sValToVerify = ftCrypto.encrypt(sValToVerify);
						// Both values are encrypted and compared only when both are non-empty, so
						// an empty confirmation field never reports a mismatch here.
						if (ftUtil.goodString(sValToVerify) && ftUtil.goodString(sValuePassedIn) && ! sValToVerify.equals(sValuePassedIn)) {
							
							m_sVerifyError = "The passwords entered do not match. Please try again.";
							bRC = false;
							
							
						}
						sValuePassedIn = null;
						break;
					}
				}
				
			} else if (bRC && ftUtil.goodString(m_sEnsureLength) && !m_actionManager.getConfig().isSilentInstall() && m_actionManager.getConfig().isRedeploy()) {
				// Stays 0 unless the length check fails; the strength check runs only while it is
				// 0. With ENSURELENGTH "8", "abc" fails on length and strength is not checked. A
				// length that does not parse fails the field.
				int msgPriorityFlag = 0;
				try {
					int ensurelen = Integer.parseInt(m_sEnsureLength);
					if( sValuePassedIn.length() < ensurelen ) {
						msgPriorityFlag = 1;
						m_sVerifyError = "Entered passwords do not meet minimum length requirements of " + ensurelen;
						bRC = false;
					}
				} catch(Exception e) {
					bRC = false;
				}
				if(msgPriorityFlag == 0) {
					try {
						// The strength option is expanded and enabled only when it equals "TRUE".
						// A score of 50 or below fails, and any exception also fails the field.
						m_sPasswordStrength = m_actionManager.replaceVariables(m_sPasswordStrength);
						if (m_sPasswordStrength.equalsIgnoreCase("TRUE")) {
							PwdStrAnalysis pStrAna = new PwdStrAnalysis();
							int passValStrength = pStrAna.analyse(sValuePassedIn);
							if(passValStrength <=50) {
								m_sVerifyError = "The strength of the password is weak,it must contain at least \none upper case character, one special character or one number character.";
								bRC = false;
							} 
							pStrAna = null;
						}
					} catch(Exception ex) {
						bRC = false;
					}
				}
			}
			
			// When the existing install record file is present and the app user name equals the
			// batch user in the install directory's ini file, the entered password must equal the
			// stored one after decryption.
			if ("CSInstallAppPassword".equalsIgnoreCase(getName()) && bRC && !m_actionManager.getConfig().isSilentInstall()) {
				String omproductFile = m_actionManager.getVariable("CSInstallDirectory") + "/" + "ominstallinfo" + "/" + "omproduct.ini";
				if (ftUtil.fileExists(omproductFile)) {
					String appusername = m_actionManager.getVariable("CSInstallAppName");
					String finiFile = m_actionManager.getVariable("CSInstallDirectory") + "/" + "aldeno_xcel.ini";
					String buser = getPropertyValFromFile(finiFile, "xcelerate.batchuser");
					String passwd = getPropertyValFromFile(finiFile, "xcelerate.batchpass");
									
					if(ftUtil.goodString(appusername) && appusername.equals(buser) && passwd !=null ) {
						passwd = Utilities.decryptString(passwd);
						if(!passwd.equals(sValuePassedIn)) {
							m_sVerifyError = "Password entered does not match your existing password";
							bRC = false;
						}
					}
				}				
			}
			return(bRC);
		}
	}
	
	/**
	 * Holds the group's buttons in order. A required group counts as filled only when one button
	 * is selected. Loading selects the first button whose hash value matches. Saving writes the
	 * selected value, or removes the key when nothing is selected.
	 */
	class ftJDialogButtonGroup extends ButtonGroup implements ftJDialogControl {
		
		protected Vector m_vChildren;
		protected boolean m_bValueRequired;
		protected String m_sHashKey;
		
		public ftJDialogButtonGroup(String sHashKey, boolean bValueRequired) {
			super();
			m_sHashKey = sHashKey;
			m_bValueRequired = bValueRequired;
			m_vChildren = new Vector();
		}
		
		public boolean necessaryValuePresent() {
			
			boolean bRC;
			
			if (m_bValueRequired) {
				
				bRC = false;
				int nSize = m_vChildren.size();
				for (int ni = 0; ni < nSize; ni++) {
					ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren.elementAt(ni);
					if (but.isSelected()) {
						bRC = true;
						break;
					}
				}
				
			} else {
				bRC = true;
			}
			
			return(bRC);
		}
		
		public void add(ftJDialogRadioButton but) {
			super.add(but);
			m_vChildren.addElement(but);
		}
		
		public void setFromHash(Hashtable ht) {
			String sValue = (String)ht.get(m_sHashKey);
			
			if (ftUtil.goodString(sValue)) {
				
				int nSize = m_vChildren.size();
				for (int ni = 0; ni < nSize; ni++) {
					ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren.elementAt(ni);
					if (sValue.equals(but.getHashValue())) {
						but.setSelected(true);
						break;
					}
				}
			}
		}
		
		public void setToHash(Hashtable ht) {
			
			boolean bSet = false;
			int nSize = m_vChildren.size();
			
			for (int ni = 0; ni < nSize; ni++) {
				
				ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren.elementAt(ni);
				if (but.isSelected()) {
					
					String sValue = but.getHashValue();
					ht.put(m_sHashKey, sValue);
					bSet = true;
					break;
				}
			}
			
			if ( ! bSet) {
				ht.remove(m_sHashKey);
			}
		}
		
		public boolean verify(Hashtable ht) {
			return(true);
		}
	}
	
	/**
	 * Holds the value the group saves for this button. When selected, it runs its action set
	 * during setToHash, and also during each Next-state check if it is required.
	 */
	class ftJDialogRadioButton extends JRadioButton implements ftJDialogControl {
		
		protected String m_sHashValue;
		protected boolean m_bValueRequired;
		protected CSInstallActionSet m_ias;
		protected ftJDialog m_parent;
		
		
		public ftJDialogRadioButton(ftJDialog parent, String sHashValue, boolean bValueRequired, CSInstallActionSet ias) {
			super();
			m_sHashValue = sHashValue;
			m_bValueRequired = bValueRequired;
			m_parent = parent;
			m_ias = ias;
		}
		
		public String getHashValue() {
			return(m_sHashValue);
		}
		
		public boolean necessaryValuePresent(){
			
			boolean bRC;
			
			if (m_bValueRequired) {
				
				if (isSelected()) {
					
					bRC = true;
					
					if (m_ias != null) {
						m_parent.handleActions(m_ias);
					}
					
				} else {
					bRC = false;
				}
				
			} else {
				bRC = true;
			}
			
			return(bRC);
		}
		
		public void setToHash(Hashtable ht){
			
			if (isSelected()) {
				
				if (m_ias != null) {
					m_parent.handleActions(m_ias);
				}
				
			}
		}
		
		public void setFromHash(Hashtable ht){}
		
		public boolean verify(Hashtable ht) {
			return(true);
		}
	}
	
	class ftJDialogFCButton extends JButton {
		
		protected String m_sTextField;
		protected String m_sDlgTitle;
		protected String m_sDlgOkText;
		protected String m_sDlgCancelText;
		protected boolean m_bDirectoriesOnly;
		
		public ftJDialogFCButton(String sTextField, String sChooseDlgTitle, String sChooseDlgOkButtonText, String sChooseDlgCancelButtonText, boolean bDirectoriesOnly) {
			super();
			m_sTextField = sTextField;
			m_sDlgTitle = sChooseDlgTitle;
			m_sDlgOkText = sChooseDlgOkButtonText;
			m_sDlgCancelText = sChooseDlgCancelButtonText;
			m_bDirectoriesOnly = bDirectoriesOnly;
		}
		
		public String getTextFieldName() {
			return(m_sTextField);
		}
		
		/**
		 * Opens in the folder last stored through CSSetup, with "Select a file" and "Open" as
		 * default captions. An approved selection is stored as the next starting point and
		 * returned as a path; cancel returns null.
		 */
		public String displayChooser(JFrame parent) {
			
			String sRC = null;
			
			JFileChooser dlg;
			
			if(CSSetup.getSelectedDir() != null) {
				dlg = new JFileChooser(CSSetup.getSelectedDir());
			}
			else {
				dlg = new JFileChooser();
			}
			
			
			String sTemp;
			
			if (ftUtil.goodString(m_sDlgTitle)) {
				sTemp = m_sDlgTitle;
			} else {
				sTemp = "Select a file";
			}
			
			dlg.setDialogTitle(sTemp);
			
			if (m_bDirectoriesOnly) {
				dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			
			if (ftUtil.goodString(m_sDlgOkText)) {
				sTemp = m_sDlgOkText;
			} else {
				sTemp = "Open";
			}
			
			// The chooser is owned by a new Frame; the parent argument is not used for it.
			int nRC = dlg.showDialog(new Frame(), sTemp);			
			
			if (nRC == JFileChooser.APPROVE_OPTION) {
				
				File f = dlg.getSelectedFile();
				if (f != null) {
					sRC = f.toString();
					
					if(f.isDirectory())
						CSSetup.setSelectedDir(f);
					else {
						f.getParentFile();
						CSSetup.setSelectedDir(f);
					}
					
				}
			}
			
			return(sRC);
		}
	}
	
	/**
	 * Polls the text fields every 500 ms and rechecks Next when the first changed field is found.
	 * The field count is fixed at construction, so fields added later are not watched.
	 */
	class ftJDialogTextBoxListener extends Thread {
		
		protected volatile boolean m_bContinue;
		protected Vector m_vTextFields;
		protected int m_nSize;
		protected ftJDialog m_dlg;
		public volatile boolean m_bPaused;
		
		public ftJDialogTextBoxListener(ftJDialog dlg, Vector vTextFields) {
			m_dlg = dlg;
			m_bContinue  = true;
			m_vTextFields = vTextFields;
			m_nSize = vTextFields.size();
			m_bPaused = false;
		}
		
		/**
		 * Only clears the flag: the thread ends after its current sleep and poll, and a paused
		 * thread also needs proceed() to leave its wait.
		 */
		public void bye() {
			m_bContinue = false;
		}
		
		/**
		 * Both methods set the flag under the thread's lock and notify, which wakes a wait in run
		 * so it can test the flag again.
		 */
		public synchronized void pause() {
			m_bPaused = true;
			notify();
		}
		
		public synchronized void proceed() {
			m_bPaused = false;
			notify();
		}
		
		public void run() {
			
			while(m_bContinue) {
				
				try {
					
					sleep(500);
					
					// A paused thread waits here until proceed(). Polling runs under the same lock,
					// so pause() returns only after a poll in progress has finished. Any exception,
					// including an interrupt, ends the thread.
					synchronized (this) {
						while (m_bPaused) {
							wait();
						}
						
						if (m_bContinue) {
							for (int ni = 0; ni < m_nSize; ni++) {
								
								ftJDialogTextField tf = (ftJDialogTextField) m_vTextFields.elementAt(ni);
								
								if (tf.hasChanged()) {
									m_dlg.setNextButtonState();
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					m_bContinue = false;
					System.out.println("Error while dealing with text box listener" + e);
 				}
			}
		}
	}
	
	/**
	 * Same polling, pausing and shutdown as the text box listener, applied to the password fields.
	 */
	class ftJDialogPasswordBoxListener extends Thread {
		
		protected volatile boolean m_bContinue;
		protected Vector m_vPasswordFields;
		protected int m_nSize;
		protected ftJDialog m_dlg;
		public volatile boolean m_bPaused;
		
		public ftJDialogPasswordBoxListener(ftJDialog dlg, Vector vPasswordFields) {
			m_dlg = dlg;
			m_bContinue  = true;
			m_vPasswordFields = vPasswordFields;
			m_nSize = vPasswordFields.size();
			m_bPaused = false;
		}
		
		public void bye() {
			m_bContinue = false;
		}
		
		public synchronized void pause() {
			m_bPaused = true;
			notify();
		}
		
		public synchronized void proceed() {
			m_bPaused = false;
			notify();
		}
		
		public void run() {
			while(m_bContinue) {
				
				try {
					sleep(500);
					synchronized (this) {
						while (m_bPaused) {
							wait();
						}
						
						if (m_bContinue) {
							for (int ni = 0; ni < m_nSize; ni++) {
								
								ftJDialogPasswordField pf = (ftJDialogPasswordField) m_vPasswordFields.elementAt(ni);
								
								if (pf.hasChanged()) {
									m_dlg.setNextButtonState();
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					m_bContinue = false;
					System.out.println("Error while dealing with password box listener" + e);
 				}
			}
		}
	}
	
	/**
	 * Null means headless mode. Most methods test this to decide whether to build Swing
	 * components.
	 */
	protected JDialog getJDialog(){
		return(jdialog);
	}	
}
