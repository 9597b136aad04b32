/*
 * Runs a dialog-driven installer. main picks a commons-logging implementation, fills the shared
 * static BasicConfiguration from the arguments, builds the instance, then calls init, setupOMII
 * and initCSDialogs. initCSDialogs parses product XML files into InstallDlgParser objects, and
 * displayDialogs walks their packages with an InstallDlgPlayer before handing the queued products
 * to an ftInstallDialog and a server engine. The instance also registers itself with the
 * InstallActionManager as an action handler, so actions named in the XML come back through
 * validateParameters and doAction to the helper methods below. Most install state sits in
 * m_htProperties, which is passed to the action manager and written to omii.ini under $LOGDIR by
 * saveProperties; init must run before setupOMII and initCSDialogs, because both use the managers
 * it creates.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.CSInstallUtil;
import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.DependencyManager;
import COM.AldeNo.Apps.Install.FilterArgs;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.InstallDlgParser;
import COM.AldeNo.Apps.Install.InstallDlgPlayer;
import COM.AldeNo.Apps.Install.InstallINIProp;
import COM.AldeNo.Apps.Install.InstallPackage;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Apps.Install.SilentLog;
import COM.AldeNo.Apps.Install.SwingLog;
import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.common.Constants;
import COM.AldeNo.Apps.Install.common.EngineFactory;
import COM.AldeNo.Apps.Install.ftInstallBackground;
import COM.AldeNo.Apps.Install.ftInstallDialog;
import COM.AldeNo.Apps.Install.ftJProductDialog;
import COM.AldeNo.Apps.Install.util.LoggerConvertor;
import COM.AldeNo.Apps.Util.CSUtil;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.FileCopy;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves as the installer's controller and also as an action handler for the XML-driven actions.
 * As an ActionListener it reacts only to the Install_Previous and Install_Exit action commands,
 * and itemStateChanged does nothing.
 */
public class CSSetup implements ActionListener, ItemListener, ICSInstallActionHandler {

    /**
     * Holds the options for the whole run. It is static so that main, FilterArgs, InstallINIProp
     * and the instance methods all read and change the same object. The constructor already reads
     * isSilentInstall, so main fills it before creating the instance.
     */
    protected static BasicConfiguration configuration = new BasicConfiguration();

    /**
     * Created only by initBackground, which main calls only in non-silent mode; displayDialogs
     * disables it when the install dialog is shown on screen.
     */
    private ftInstallBackground background = null;
    /**
     * Built next to each new engine in initCSDialogs and displayDialogs. doneProperty uses it to
     * show error popups, so it must exist before any property file is checked.
     */
    private CSInstallUtil m_csUtil;
    private static final String classID = "CSSetup."; // for logging
    /**
     * Static path of the file named by the last PROPEDITOR action. propEdit sets it and
     * doneProperty reads it, so doneProperty depends on an earlier propEdit call.
     */
    private static String mPropertyFile = null;
    /**
     * Static guard that ensures the instance is added as an install-dialog listener only once.
     * displayDialogs can run many times when the user presses Previous, and a second listener
     * would handle each event twice.
     */
    private static boolean m_bInstallDlgListner = false;
    /**
     * Stays null in silent installs because the constructor builds it only in GUI mode.
     * initCSDialogs tests it for null to choose the InstallDlgPlayer owner.
     */
    private JFrame jframe;
    private JButton exitButton;
    private JButton nextButton;
    private JButton helpButton;

    /**
     * Main property store for the install. It is filled from omii.ini and InstallProperties.ini,
     * changed by the actions, and written back by saveProperties.
     */
    public Properties m_htProperties = null;
    /**
     * Receives the contents of aldeno.ini in loadOMII. It is never cleared, so keys from earlier
     * loads stay when a later file lacks them.
     */
    public Properties m_htFutureProperties = null;
    /**
     * Maps the names from configuration.getINIVariables to their aldeno.ini values, or to null
     * when the file lacks a name; it is handed to the configuration.
     */
    public HashMap varHashMap = null;
    protected boolean m_bNT;
    /**
     * Decides whether propEdit calls initializeDBProps. setPropValAction (DBTYPECHANGE) and the
     * silent-install branch of propEdit both change it.
     */
    protected boolean m_bDoDBInit = true;

    /**
     * Is true until the first DBTYPECHANGE check; only during that first check does an unchanged
     * database type turn m_bDoDBInit off.
     */
    protected boolean m_bFirstTimeThrough = true;
    protected InstallDlgPlayer m_player;
    protected DependencyManager m_dependencyManager;
    /**
     * Set by setupOMII once omii.ini is found through InstallProperties.ini. It makes setupOMII
     * skip the first-time defaults, and it is static, so it stays set for the rest of the process.
     */
    public static boolean m_bLoadedProperties = false;
    /**
     * Engine type handed to EngineFactory. SETAPPSERVERTYPE and setInitialHashValues replace it,
     * and each engine built later uses the new value.
     */
    protected String sAppServerType = "WEBLOGIC";
    protected InstallActionManager m_actionManager;
    /**
     * One InstallDlgParser for each XML file parsed successfully, in file order. m_nSpecialParser
     * and m_nSpecialEndParser are indexes into this list.
     */
    protected Vector m_vParsers;
    /**
     * Records every GETPROPVAL request, so reDoGetPropVals can read the same values again after a
     * property file has been edited.
     */
    protected Collection m_vGetPropVals;
    CSSetupEngine m_eng;

    public PropEditor pe;
    public ftInstallDialog installDialog = null;

    /**
     * Index in m_vParsers of the base parser whose first package holds the product selection
     * dialog.
     */
    protected int m_nSpecialParser;
    /**
     * Index in m_vParsers of the csinstallend.xml parser, or -1 when that file was not parsed.
     */
    protected int m_nSpecialEndParser;
    /**
     * Position in the dependency manager's queued list during dialog navigation. -1 means the base
     * parser, and a value equal to the queued count means the end parser.
     */
    protected int m_nCurrentParserIndex;
    InstallDlgParser m_currentParser;
    /**
     * Connect string built by setConnectString from aldeno.ini and the web server properties. It
     * is static and keeps its last value.
     */
    public static String m_sConnectString = "";
    
    /**
     * Set by displayDialogs from the queued count when the dialogs finish with Next; it stays 0
     * until then.
     */
    protected static int m_nProductsToInstall = 0;
    
    /**
     * Static, so the same directory is seen through both accessors below no matter which instance
     * calls them.
     */
    private static File selectedDir;

	public static File getSelectedDir() {
		return selectedDir;
	}

	public static void setSelectedDir(File selectedDir) {
		CSSetup.selectedDir = selectedDir;
	}

	// inner class implementation
    class WinAdapter extends WindowAdapter {
        /**
         * Installer instance whose closeApplication runs when the frame window is closed.
         */
        CSSetup frame = null;

        public WinAdapter(CSSetup frame) {
            this.frame = frame;
        }

        /**
         * Closing the window ends the process through closeApplication. Any exception is logged
         * instead of being passed to the AWT event thread.
         */
        public void windowClosing(WindowEvent event) {
            try {
                frame.closeApplication();
            }
            catch(Exception e) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error("Exception caught in windowClosing(): ", e);
            }
        }

        public void windowOpened(WindowEvent event) {
        }
    }

    /**
     * In GUI mode this builds the frame and buttons and sets the look and feel from install.ini in
     * the working directory, using a key chosen by OS name. It falls back to the generic key and
     * then to the system look and feel. Failures are printed, not thrown, so the installer still
     * starts. In silent mode no frame exists and the progress dialog gets the instance itself as
     * owner.
     */
    CSSetup() {

        if (!configuration.isSilentInstall()) {
            // Create the parent frame and apply the look and feel configured in install.ini.
            try {
                // getUserDirectory returns user.dir with forward slashes and no trailing slash, so
                // "/" can be added before the file name.
                String sPropFile = ftUtil.osSafeSpec(getUserDirectory("user.dir") + "/install.ini");
                jframe = new JFrame();
                exitButton = new JButton();
                nextButton = new JButton();
                helpButton = new JButton();

                // Without install.ini the look and feel stays at the Swing default, and
                // setCSCustomLookandFeel is not applied.
                if (ftUtil.fileExists(sPropFile)) {
                    FileInputStream fis = new FileInputStream(sPropFile);
                    Properties props = new Properties();
                    try {
                        props.load(fis);
                    } finally {
                        fis.close();
                    }
                    String sLookandFeelClass = null;
                    String sOSName = System.getProperty("os.name");
                    // os.name must match one of these values exactly, ignoring case. Any other
                    // system, such as Linux, reads the generic look-and-feel key.
                    if (sOSName.equalsIgnoreCase("Windows NT")) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel_nt);
                    } else if (sOSName.equalsIgnoreCase("Windows 2000")) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel_w2000);
                    } else if (sOSName.equalsIgnoreCase("Windows XP")) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel_xp);
                    } else if (sOSName.equalsIgnoreCase("Windows 2003")) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel_w2003);
                    } else if (sOSName.equalsIgnoreCase("Mac OS X")) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel_mac);
                    } else {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel);
                    }
                    // An OS-specific key missing from install.ini falls back to the generic key,
                    // so one setting can cover all systems.
                    if (sLookandFeelClass == null) {
                        sLookandFeelClass = props.getProperty(Constants.m_sInstallLookandFeel);
                    }
                    if (sLookandFeelClass != null && sLookandFeelClass.length() > 0) {
                        try {
                            // A class name that cannot be loaded throws. The system look and feel
                            // is then used, and an error there reaches the outer catch.
                            UIManager.setLookAndFeel(sLookandFeelClass);
                        } catch (Exception e) {
                            System.out.println("Unable to set Configured Look and Feel" + " loading System Look and Feel..\n");
                            e.printStackTrace();
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        }
                    } else {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                    setCSCustomLookandFeel();
                }
            } catch (Exception e) {
                System.out.println("Unable to set System Look and Feel\n");
                e.printStackTrace();
            }
            // Created in the constructor so that displayDialogs finds a dialog and
            // CSSetupEngine.setInstallDialog has one to register.
            installDialog = new ftInstallDialog(jframe, "Installation Progress");
        } else {
            installDialog = new ftInstallDialog(this, "Installation Progress");
        }
    }

    /**
     * Overrides a few UIManager colour defaults. These apply only to components created after the
     * call, so it runs straight after the look and feel is set and before any dialog is built.
     */
    private void setCSCustomLookandFeel() {
        UIManager.put("ScrollBar.thumb", new Color(80, 80, 80));
        UIManager.put("ScrollBar.thumbShadow", new Color(64, 64, 64));
        UIManager.put("ScrollBar.thumbHighlight", new Color(192, 192, 192));
        UIManager.put("ProgressBar.background", new Color(226, 226, 226));
        UIManager.put("ProgressBar.foreground", new Color(112, 112, 112));
    }

    /**
     * Returns the number of products queued for installation in the current run.
     */
    public static int getNumOfProductsToInstall() {
    
    	// Reads the static count that displayDialogs sets; returns 0 before the dialogs have
    	// finished with Next.
    	return m_nProductsToInstall;
    }
    /**
     * Initialize a CSSetup instance.
     * That would be: initialize properties and initialize window.
     */
    protected void init() {
        // Resets the navigation state to "no parser" and creates fresh property stores. The action
        // manager is obtained with the new m_htProperties, and the dependency manager is built on
        // top of it, so this must run before setupOMII or initCSDialogs.
        m_player = null;
        m_nSpecialParser = -1;
        m_nSpecialEndParser = -1;
        m_nCurrentParserIndex = -1;
        m_currentParser = null;
        m_htProperties = new Properties();
        m_htFutureProperties = new Properties();
        varHashMap = new HashMap();
        m_actionManager = InstallActionManager.getInstance(m_htProperties, configuration);

        // Dependency manager uses action manager to perform some complex functions
        m_dependencyManager = new DependencyManager(m_actionManager);
        m_vParsers = new Vector();
        m_vGetPropVals = new ArrayList();
        // Stored once here, and later used by setupOMII to pick the $OSType, $BASEDIR and Linux
        // library defaults.
        m_bNT = CSSetupEngine.isNT();

        if (!configuration.isSilentInstall()) {
            jframe.setTitle("Oracle Install");
            jframe.setBackground(Color.gray);
            jframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            // A width of 250, a height of 0 and a location equal to the screen size put the frame
            // at the bottom right screen corner. The frame is also kept invisible, so it serves
            // only as a dialog owner.
            int dialogWidth = 250;
            int dialogHeight = 0;

            jframe.setSize(dialogWidth, dialogHeight);
            // place the frame at the bottom right corner of the screen
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The screen size is read from the default toolkit, so it depends on a display being
            // available, which is only the case in GUI mode.
            Dimension scrnSize = toolkit.getScreenSize();
            jframe.setLocation(scrnSize.width, scrnSize.height);

            // add some flare to the cs install dialog
            JPanel loadingPane = new JPanel();
            // Lays the wait text out vertically, with 40-pixel struts above and below it.
            loadingPane.setLayout(new BoxLayout(loadingPane, BoxLayout.Y_AXIS));
            JLabel text = new JLabel();
            text.setFont(new Font("Dialog", Font.BOLD, 18));
            text.setText("Please wait while the installation is configured for your system");
            jframe.getContentPane().add(text, BorderLayout.WEST);

            System.out.println(text.getText());

            loadingPane.add(Box.createVerticalStrut(40));
            loadingPane.add(text);
            loadingPane.add(Box.createVerticalStrut(40));

            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
            buttonPane.add(exitButton);
            buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
            buttonPane.add(exitButton);
            buttonPane.add(Box.createHorizontalGlue());
            buttonPane.add(nextButton);
            buttonPane.add(Box.createRigidArea(new Dimension(20, 0)));
            buttonPane.add(helpButton);
            Container contentPane = jframe.getContentPane();
            contentPane.add(buttonPane, BorderLayout.SOUTH);
            jframe.setVisible(false);
            exitButton.setText("Exit");
            nextButton.setText("Next");
            helpButton.setText("Help");

            // All three buttons report to actionPerformed, which acts only on the Install_Previous
            // and Install_Exit commands.
            exitButton.addActionListener(this);
            nextButton.addActionListener(this);
            helpButton.addActionListener(this);

            // Sends window-closing events to closeApplication through the inner adapter.
            jframe.addWindowListener(new WinAdapter(this));
        }
    }

    /**
     * Called when the program exits
     */
    public static void cleanup() {
    }

    public static void main(String[] args) {

        List<String> inputList = Arrays.asList(args);
        // The logging system property is set before any LogFactory.getLog call, so commons-logging
        // builds SilentLog or SwingLog loggers for the whole run.
        if (inputList.contains("-silent")) {
            System.setProperty("org.apache.commons.logging.Log", SilentLog.class.getName());
        } else {
            System.setProperty("org.apache.commons.logging.Log", SwingLog.class.getName());
        }

        // Arguments are applied to the configuration before the constructor runs, because the
        // constructor decides between GUI and silent mode from it.
        FilterArgs filterArg = new FilterArgs(args, configuration);
        filterArg.setMainParameters();
        CSSetup mainFrame = new CSSetup();
        // Loads the install.ini settings into the same configuration once the instance and its
        // look and feel exist.
        InstallINIProp installINIProp = new InstallINIProp(args, configuration);
        installINIProp.initProperties();

        // In silent mode without a load file, ask for the install file path on the console.
        if (configuration.isSilentInstall()) {
            // Silent runs turn the display off and send logging to standard output before any file
            // is asked for.
            configuration.setDisplay(false);
            configuration.forwardToStdOut = "true";
            // The path is asked for only when no load file was given on the command line.
            if (configuration.getLoadFile() == null) {
                System.out.print("Enter the install file path :");
                String str = null;
                try {
                    Scanner in = new Scanner(System.in);
                    // Repeats until the path exists and the answer is y; n ends the process with
                    // status 0, and any other answer asks for a path again. If reading fails, for
                    // example because input has ended, the loop stops and the last line read, or
                    // null, becomes the load file.
                    while (true) {
                        str = in.nextLine();
                        File f = new File(str);

                        if (f.exists()) {
                            System.out.print(" Installer has located the file. ");
                            System.out.print(" Press y to continue: ");
                            System.out.print(" Press n to exit: ");
                            String n = in.nextLine();

                            if (n.equalsIgnoreCase("y")) {

                                break;
                            } else if (n.equalsIgnoreCase("n")) {

                                Runtime.getRuntime().exit(0);
                            }

                        } else {
                            System.out.print(" Entered file is not found please enter again: ");
                        }
                    }
                } catch (Exception ioe) {
                }
                // The chosen path becomes the load file that setupOMII copies into
                // ominstallinfo/omii.ini.
                configuration.setLoadFile(str);
            }
        }
        // The order matters: init creates the managers, setupOMII loads the saved properties, and
        // initCSDialogs parses the XML and runs the dialogs with those properties.
        mainFrame.init();
        mainFrame.setupOMII();
        if (!configuration.isSilentInstall()) {
            mainFrame.initBackground();
        }
        mainFrame.initCSDialogs(configuration.getInputDir(), configuration.getXmlFiles(), configuration.getXmlBaseFile(), configuration.getXmlFilesOrder());

        // The hidden frame is disposed in GUI mode. Silent mode has no frame and calls the empty
        // cleanup hook instead.
        if (!configuration.isSilentInstall()) {
            mainFrame.jframe.dispose();
        } else {
            cleanup();
        }
    }

    /**
     * Creates the background dialog used to partially cover the entire screen while an
     * install is underway.
     */
    public void initBackground() {
        // Builds the background dialog as non-modal, resizable and disabled, so it never takes
        // input meant for the install dialogs.
        background = new ftInstallBackground();

        // changing frame resizability
        background.setModal(false);
        background.setResizable(true);
        // changing frame enabled
        background.setEnabled(false);
    }

    /**
     * Goes through the queuedProducts list and reads the correct install file.  It
     * then calls the InstallDlgPlay method to display the dialogs and executes the
     * actions associated with them.
     *
     * @param bLastDialog Indicates if we should display the last dialog first.
     */
    protected void displayDialogs(boolean bLastDialog) {
        // bLastDialog is true when the Previous button sends the user back from the install
        // dialog. In that case navigation starts on the last package of the last parser and moves
        // backward.
        boolean bReverse = false;
        int nRC = 0;
        boolean bInstall = true;
        Vector vQueuedList = m_dependencyManager.getQueuedList();

        // Display the last dialog first if necessary.
        if (bLastDialog) {
            // Going back starts at the end parser when it exists, using queued count as its index;
            // otherwise it starts at the last queued parser. Example: with 3 queued products and
            // no end parser, the index becomes 2.
            bReverse = true;
            boolean bFirstTime = false;



            if (m_nSpecialEndParser != -1) {


                m_nCurrentParserIndex = m_dependencyManager.getQueuedCount();



                m_currentParser = (InstallDlgParser) m_vParsers.elementAt(m_nSpecialEndParser);
                m_currentParser.setCurrentPackage(m_currentParser.getPackageCount() - 1);
            } else {


                m_nCurrentParserIndex = m_dependencyManager.getQueuedCount() - 1;


                m_currentParser = (InstallDlgParser) vQueuedList.elementAt(m_nCurrentParserIndex);
                m_currentParser.setCurrentPackage(m_currentParser.getPackageCount() - 1);
            }
        }

        // Initialize the need variables first.
        else {
            // A forward pass always starts at package 0 of the base parser, with index -1 standing
            // for that parser.
            bReverse = false;
            boolean bFirstTime = true;
            m_nCurrentParserIndex = -1;
            m_currentParser = (InstallDlgParser) m_vParsers.elementAt(m_nSpecialParser);
            m_currentParser.setCurrentPackage(0);
        }

        boolean bContinue = true;
        while (bContinue) {
            // The player is pointed at the current parser on each outer pass, because the parser
            // changes as navigation moves between products.
            m_player.setParser(m_currentParser);
            Vector vPackages = m_currentParser.getPackages();
            // Plays packages until the current index leaves the range 0 to count-1. Example: with
            // 3 packages and Next pressed three times, the index reaches 3 and the inner loop ends
            // with DIALOGNEXT.
            while (m_currentParser.getCurrentPackage() >= 0 &&
                    m_currentParser.getCurrentPackage() < m_currentParser.getPackageCount()) {
                String sPackage = (String) vPackages.elementAt(m_currentParser.getCurrentPackage());
                nRC = m_player.displayPackage(sPackage, m_htProperties, bReverse);
                // 1 = next, 2 = previous, 4 = show the same package again
                if (nRC == InstallDlgPlayer.DIALOGNEXT) {
                    // Saving after each Next keeps omii.ini up to date with the answers given so
                    // far.
                    bReverse = false;
                    m_currentParser.incrementCurrentPackage();
                    saveProperties();
                } else if (nRC == InstallDlgPlayer.DIALOGBACK) {
                    bReverse = true;
                    // Back moves one package down. At package 0 this gives -1, which ends the
                    // inner loop so the outer loop can move to the previous parser.
                    m_currentParser.decrementCurrentPackage();
                    if (!configuration.isSilentInstall()) {
                        jframe.repaint();
                    }
                } else if (nRC != InstallDlgPlayer.DIALOGNOTHING) {
                    // Any other result, such as the dialog being cancelled, leaves the inner loop,
                    // and the outer loop then stops without preparing an install.
                    break;
                }
            }

            // Example with 2 queued products and an end parser: the index goes -1 (base), 0, 1,
            // then 2 (end parser), and 3 stops the loop. Without an end parser, index 2 keeps the
            // finished parser, whose package index is already past its end; the inner loop then
            // does nothing, nRC stays DIALOGNEXT, and index 3 stops the loop.
            if (nRC == InstallDlgPlayer.DIALOGNEXT) {
                // Move to the next parser in the queue.
                m_nCurrentParserIndex++;
                if (m_nCurrentParserIndex <= m_dependencyManager.getQueuedCount()) {
                    // bCSInstall is read again on each step, because the dialogs may have changed
                    // it. It decides whether the next parser gets install or uninstall attributes.
                    String sInstall = m_actionManager.getVariable("bCSInstall");
                    if (ftUtil.goodString(sInstall)) {
                        bInstall = new Boolean(sInstall).booleanValue();
                    }
                    if (m_nCurrentParserIndex == m_dependencyManager.getQueuedCount()) {
                        if (m_nSpecialEndParser != -1) {
                            InstallDlgParser p = (InstallDlgParser) m_vParsers.elementAt(m_nSpecialEndParser);
                            m_currentParser = p;
                            if (bInstall) {
                                m_currentParser.setInstallAttributes();
                            } else {
                                m_currentParser.setUninstallAttributes();
                            }
                            m_currentParser.setCurrentPackage(0);
                        }
                    } else {
                        if (bInstall) {
                            m_currentParser = (InstallDlgParser) vQueuedList.elementAt(m_nCurrentParserIndex);
                            m_currentParser.setInstallAttributes();
                            m_currentParser.setCurrentPackage(0);
                        } else {
                            m_currentParser = (InstallDlgParser) vQueuedList.elementAt(m_nCurrentParserIndex);
                            m_currentParser.setUninstallAttributes();
                            m_currentParser.setCurrentPackage(0);
                        }
                    }
                } else {
                    bContinue = false;
                }
            } else if (nRC == InstallDlgPlayer.DIALOGBACK) {
                // Moving back from product 0 reaches -1, which returns to the last package of the
                // base parser. Moving back from the base parser reaches -2, which ends navigation
                // without an install.
                m_nCurrentParserIndex--;
                if (m_nCurrentParserIndex == -1) {
                    m_currentParser = (InstallDlgParser) m_vParsers.elementAt(m_nSpecialParser);
                    m_currentParser.setCurrentPackage(m_currentParser.getPackageCount() - 1);
                } else if (m_nCurrentParserIndex > -1) {
                    if (m_nCurrentParserIndex == m_dependencyManager.getQueuedCount()) {
                        if (m_nSpecialEndParser != -1) {
                            InstallDlgParser p = (InstallDlgParser) m_vParsers.elementAt(m_nSpecialEndParser);
                            m_currentParser = p;
                            if (bInstall) {
                                m_currentParser.setInstallAttributes();
                            } else {
                                m_currentParser.setUninstallAttributes();
                            }
                            m_currentParser.setCurrentPackage(m_currentParser.getPackageCount() - 1);
                        }
                    } else {
                        m_currentParser = (InstallDlgParser) vQueuedList.elementAt(m_nCurrentParserIndex);
                        m_currentParser.setCurrentPackage(m_currentParser.getPackageCount() - 1);
                    }
                } else {
                    bContinue = false;
                }
            } else {
                bContinue = false;
            }
        }

        // Only a run that ended with Next prepares the install dialog. Back past the base parser,
        // or any other result, returns without doing anything more.
        if (nRC == InstallDlgPlayer.DIALOGNEXT) {
            saveProperties();
            boolean bCreated = false;

            // The constructor always creates installDialog, but it is created here again if it is
            // null, with the frame as owner in GUI mode and the instance in silent mode.
            if (installDialog == null) {
                if (!configuration.isSilentInstall()) {
                    installDialog = new ftInstallDialog(jframe, "Install");
                } else {
                    installDialog = new ftInstallDialog(this, "Install");
                }
            }
            installDialog.setCSInstallInfo(m_htProperties);
            if (!configuration.isSilentInstall()) {
                installDialog.setInstallHeading(m_player.getInstallTitle());
                installDialog.setExitButtonText("Exit");
                installDialog.setPreviousButtonText("Previous");
                installDialog.setNextButtonText("Next");
                installDialog.setHelpButtonText("Help");
                if (bInstall) {
                    installDialog.setInstallButtonText("Install");
                    installDialog.setInstallHeading("Installation Progress");
                } else {
                    installDialog.setInstallButtonText("Uninstall");
                    // In uninstall mode the heading depends on configuration.bSparkflag: either
                    // the player's title plus "Uninstall", or a fixed title.
                    m_actionManager.getConfig();
                    if (!configuration.bSparkflag)
                        installDialog.setInstallHeading(m_player.getInstallTitle() + " " + "Uninstall");
                    else
                        installDialog.setInstallHeading("Fatwire Spark pCM Uninstall");
                }
            }
            bCreated = true;

            if (!configuration.isSilentInstall()) {
                (installDialog.getJFrame()).setResizable(true);
                CSSetupEngine.setInstallDialog(installDialog);
                if (configuration.isDisplay()) {
                    (installDialog.getJFrame()).setVisible(true);
                    background.setEnabled(false);
                    (installDialog.getJFrame()).toFront();
                }
            }

            // bCreated is always true at this point, so the static flag alone decides whether a
            // listener is added.
            if (bCreated && !m_bInstallDlgListner) {
                installDialog.addActionListener(this);
                m_bInstallDlgListner = true;
            }

            // Adds up the actions of every package in every queued parser. Example: two queued
            // parsers whose packages hold 4 and 6 actions give an extra action count of 10.
            // Packages for which getPackage returns null add nothing.
            int nExtraActions = 0;
            int nQueuedListSize = vQueuedList.size();
            for (int ni = 0; ni < nQueuedListSize; ni++) {
                InstallDlgParser p2 = (InstallDlgParser) vQueuedList.elementAt(ni);
                Vector vPackages = p2.getPackages();
                int nSize = vPackages.size();
                for (int nj = 0; nj < nSize; nj++) {
                    String sPackage = (String) vPackages.elementAt(nj);
                    InstallPackage pkg = p2.getPackage(sPackage);
                    if (pkg != null) {
                        nExtraActions += pkg.countActions();
                    }
                }
            }
            m_actionManager.setExtraActionCount(nExtraActions);
            installDialog.setActionManager(m_actionManager);
            installDialog.setDependencyManager(m_dependencyManager);
            installDialog.setParserList(m_vParsers);
            if (configuration.isDisplay()) {
                if (bInstall) {
                    installDialog.updateProgressHeading("Click Install to begin the installation process.");
                } else {
                    installDialog.updateProgressHeading("Click the Uninstall button to continue...");
                }
                installDialog.setInstallButtonEnabled(true);
            }

            // The engine is built again with the current sAppServerType, because SETAPPSERVERTYPE
            // or setInitialHashValues may have changed it during the dialogs. It is then
            // registered with the action manager and given to the dialog.
            if (!configuration.isSilentInstall()) {
                m_eng = EngineFactory.newServerInstace(jframe, m_actionManager, sAppServerType);
                m_csUtil = new CSInstallUtil(m_eng, jframe);
            } else {
                m_eng = EngineFactory.newServerInstace(null, m_actionManager, sAppServerType);
                m_csUtil = new CSInstallUtil(m_eng);
            }

            m_actionManager.registerActionHandler(m_eng);
            m_eng.setActionManager(m_actionManager);
            installDialog.setEngine(m_eng);
            
            // begin -- Logging no of products to be installed in a single run of installer.
            m_nProductsToInstall = m_dependencyManager.getQueuedCount();
            // Logs and passes on the queued count, which getNumOfProductsToInstall also returns.
            LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "displayDialogs() : Products to be installed in current run " + m_nProductsToInstall);
            m_eng.setNoOfProductToBeInstalled(m_nProductsToInstall);
            // end

            if (!configuration.isDisplay()) {
                // With the display turned off, the install starts without a click. In GUI mode an
                // Install_Start event is built around the install button; in silent mode the int
                // overload of actionPerformed is called.
                if (!configuration.isSilentInstall()) {
                    JButton installButton = installDialog.installButton;
                    ActionEvent e = new ActionEvent(installButton, ActionEvent.ACTION_PERFORMED, "Install_Start");
                    installDialog.actionPerformed(e);
                } else {
                    installDialog.actionPerformed(1);
                }
            }
        }
    }

    protected String constructPropertyFileName(String sDir) {
        // Returns null for an empty or null directory. Otherwise variables are replaced first and
        // "/omii.ini" is added; for example "/opt/app" gives "/opt/app/omii.ini" when it holds no
        // variables.
        String sRC = null;
        if (ftUtil.goodString(sDir)) {
            StringBuffer sb = new StringBuffer();
            sDir = m_actionManager.replaceVariables(sDir);
            sb.append(sDir);
            sb.append("/");
            sb.append("omii.ini");
            sRC = sb.toString();
        }
        return sRC;
    }

    /**
     * Saves the current properties to the correct property file.
     */
    protected void saveProperties() {
        // Does nothing until $LOGDIR is set, which happens in setInitialHashValues and loadOMII;
        // before that, property changes are kept only in memory.
        String sDir = (String) m_htProperties.get("$LOGDIR");
        if (sDir != null) {
            String sFile = ftUtil.osSafeSpec(sDir + "/" + "omii.ini");
            saveProperties(sFile);
        }
    }

    protected void saveProperties(String sFile) {
        if (ftUtil.goodString(sFile)) {
            try {
                // Before writing a new file, the path up to and including the ominstallinfo
                // segment is created. Example: "/h/ominstallinfo/omii.ini" ensures
                // "/h/ominstallinfo" exists.
                if (!ftUtil.fileExists(sFile)) {
                    int index = sFile.indexOf("ominstallinfo");
                    String sDirectory = sFile.substring(0, index + "ominstallinfo".length());
                    ftUtil.ensureFolder(sDirectory);
                }
                FileOutputStream fos = new FileOutputStream(sFile);
                // Properties.store rewrites the whole file from m_htProperties, so keys removed in
                // memory also disappear from omii.ini. Errors are logged and not passed on.
                m_htProperties.store(fos, "ContentServer install properties");
                fos.close();
                fos = null;
            } catch (Exception exception) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "saveProperties: Exception caught:  ", exception);
            }
        }
    }

    /**
     * Reloads all the properties.
     *
     * @param sFile Name of the properties file to load.
     */
    protected void loadProperties(String sFile) {
        // An empty or null name and a missing file load nothing. A file ending in
        // InstallProperties.ini replaces all current properties, while any other file is merged
        // over the existing keys.
        if (ftUtil.goodString(sFile)) {
            try {
                if (ftUtil.fileExists(sFile)) {
                    FileInputStream fis = new FileInputStream(sFile);

                    if (sFile.endsWith("InstallProperties.ini")) {
                        m_htProperties.clear();
                    }

                    m_htProperties.load(fis);
                    fis.close();
                    fis = null;
                }
            } catch (Exception exception) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadProperties: Exception caught:  ", exception);
            }
        }
        // Runs even when nothing was loaded, so the connect string is rebuilt from whatever
        // properties are present.
        setCSConnectVar();
    }

    /**
     * Pulls the correct values from the aldeno.ini file and puts them in the properties
     * member variable.
     */
    protected void setCSConnectVar() {
        // Example: a CSInstallDirectory of "C:\cs" gives "C:/cs/aldeno.ini" before
        // osSafeSpec. The connect string is stored only if that file exists.
        String sIniPath = (String) m_htProperties.get("CSInstallDirectory");
        // CSInstallDirectory may contain variables, so they are resolved before the path is built.
        // A missing directory skips the whole step.
        sIniPath = m_actionManager.replaceVariables(sIniPath);
        if (ftUtil.goodString(sIniPath)) {
            sIniPath = sIniPath.replace('\\', '/');
            if (!sIniPath.endsWith("/")) {
                sIniPath += "/";
            }
            String sIniFile = sIniPath + "aldeno.ini";
            sIniFile = ftUtil.osSafeSpec(sIniFile);
            if (ftUtil.fileExists(sIniFile)) {
                // Missing address, port or prefix properties reach setConnectString as null. Java
                // string concatenation then writes the text "null" into the result.
                String sWebServerAddress = (String) m_htProperties.get("CSInstallWebServerAddress");
                String sWebServerPort = (String) m_htProperties.get("CSInstallWebServerPort");
                String sPrefix = (String) m_htProperties.get("CSConnectPrefix");
                m_sConnectString = setConnectString(sIniFile, sWebServerAddress, sWebServerPort, sPrefix);
                if (ftUtil.goodString(m_sConnectString)) {
                    // The property is stored only when a non-empty string came back; an earlier
                    // CSConnectString value stays otherwise.
                    m_htProperties.put("CSConnectString", m_sConnectString);
                }
            }
        }
    }

    /**
     * Returns the given system directory property with forward slashes and no trailing slash.
     *
     * @return String
     */
    public String getUserDirectory(String sPathToGet) {
        // The system property must exist, otherwise replace throws a NullPointerException.
        // Example: "C:\work\" gives "C:/work", while "/" stays "/" so that the root is kept.
        String sDir = System.getProperty(sPathToGet);
        sDir = sDir.replace('\\', '/');
        if (!sDir.equals("/") && sDir.endsWith("/")) {
            sDir = sDir.substring(0, sDir.length() - 1);
        }
        return sDir;
    }

    /**
     * Renames all the files in the directory that start with the host name
     * (i.e. myhost-file.ini) so that the host name is removed (i.e. file.ini).
     */
    protected boolean renameOMIIFiles(String sDirectory) {
        // Uses getHostSystem to match the files. Example: host "myhost" and file
        // "/h/ominstallinfo/myhost-omii.ini" give "/h/ominstallinfo/omii.ini", because the host
        // name and the one character after it are removed.
        boolean bRC = true;
        String sHost = getHostSystem();
        Vector vFiles = ftUtil.directoryList(sDirectory, sHost + "*.*", false, -1);
        Iterator it = vFiles.iterator();
        // Stops after the first exception, and bRC reports it to the caller. The boolean returned
        // by renameTo is not checked, so a rename that fails quietly still counts as success.
        while (it.hasNext() && bRC) {
            String sFileName = (String) it.next();
            int nHostLocation = sFileName.indexOf(sHost);
            String sNewFileName = sFileName.substring(0, nHostLocation);
            sNewFileName += sFileName.substring(nHostLocation + sHost.length() + 1, sFileName.length());
            try {
                File fOrig = new File(sFileName);
                if (fOrig.exists()) {
                    fOrig.renameTo(new File(sNewFileName));
                }
            } catch (Exception e) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "renameOMIIFiles: Unable to rename the file: " + sFileName + ".  Exception caught:  ", e);
                bRC = false;
            }
        }
        return bRC;
    }

    /**
     * Determines the location of the ominstallinfo directory.
     */
    protected void setupOMII() {
        // First check if a load file was passed in
        if (ftUtil.goodString(configuration.getLoadFile())) {
            // A load file that exists is copied to ominstallinfo/omii.ini under its
            // CSInstallDirectory, and then used as the property source; this ends the search.
            if (ftUtil.fileExists(configuration.getLoadFile())) {
                try {
                    FileInputStream fis = new FileInputStream(configuration.getLoadFile());
                    Properties props = new Properties();
                    try {
                        props.load(fis);
                    } finally {
                        fis.close();
                    }

                    String sInstallDest = props.getProperty("CSInstallDirectory");
                    if (ftUtil.goodString(sInstallDest)) {
                        // If CSInstallDirectory refers to $JSKPATH, the load file's $JSKPATH value
                        // plus "/aldeno" is used instead.
                        if (sInstallDest.indexOf("$JSKPATH") >= 0) {
                            // This property must be present in the load file, because its value is
                            // joined with "/aldeno" to give the install directory.
                            sInstallDest = props.getProperty("$JSKPATH");
                            sInstallDest = sInstallDest + "/" + "aldeno";
                        }
                        ftUtil.ensureFolder(sInstallDest + "/" + "ominstallinfo");
                        // The copy is made before setInitialHashValues so that the later load
                        // finds the load file's values as omii.ini.
                        FileCopy.copyFiles(configuration.getLoadFile(), sInstallDest + "/" + "ominstallinfo" + "/" + "omii.ini", "", false);
                        if (ftUtil.fileExists(sInstallDest + "/" + "ominstallinfo" + "/" + "omii.ini")) {
                            setInitialHashValues(sInstallDest);
                            return;
                        }
                    }
                } catch (Exception exception) {
                    // Any failure is logged, and the search goes on with the home and install
                    // directory checks below.
                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setupOMII() - Exception loading file: " + configuration.getLoadFile());
                }
            } else {
                // A load file that was named but is missing switches the configuration to
                // redeploy, and the search continues.
                configuration.setRedeploy(new Boolean("true"));
            }
        }

        // Check for the ominstallinfo directory in the user's home directory.
        boolean bRC = true;

        // The home directory always ends with "/" and is published as $HOMEDIR for the XML
        // variables.
        String sHomeDir = System.getProperty("user.home");
        sHomeDir = sHomeDir.replace('\\', '/');
        if (!sHomeDir.endsWith("/")) {
            sHomeDir += "/";
        }
        m_actionManager.addVariable("$HOMEDIR", sHomeDir);

        // Host-prefixed files in the home ominstallinfo folder are renamed first, so later lookups
        // find the plain names.
        if (ftUtil.goodString(sHomeDir)) {
            bRC = renameOMIIFiles(sHomeDir + "ominstallinfo");
        }

        // Check for the ominstallinfo directory in the configured install directory.
        if (ftUtil.goodString(configuration.getInstallDir()) && bRC) {
            // The configured install directory is used only when the home rename worked. If its
            // ominstallinfo folder exists, its omii.ini becomes the property source and the search
            // ends.
            bRC = renameOMIIFiles(configuration.getInstallDir() + "/" + "ominstallinfo");
            if (ftUtil.fileExists(configuration.getInstallDir() + "/" + "ominstallinfo")) {
                setInitialHashValues(configuration.getInstallDir());
                return;
            } else {
                LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID + "setupOMII(): - The directory that was passed in, did not contain an ominstallinfo directory.");
            }
        }

        // InstallProperties.ini in the home ominstallinfo folder is a pointer to an earlier
        // install, whose location is given by $INSTALLDEST.
        String sOMIIDir = sHomeDir + "ominstallinfo" + "/";
        String sInstallPropFile = ftUtil.osSafeSpec(sOMIIDir + "InstallProperties.ini");
        File fOMIIProps = new File(sInstallPropFile);
        if (fOMIIProps.exists()) {
            loadProperties(sInstallPropFile);
            // A jump start directory from the configuration overrides the loaded $JSKPATH. The
            // value is saved at once through $LOGDIR from the loaded properties.
            if (ftUtil.goodString(configuration.getJumpStartDir())) {
                m_htProperties.put("$JSKPATH", configuration.getJumpStartDir());
                saveProperties();
            }
            String sInstallDir = (String) m_htProperties.get("$INSTALLDEST");
            if (ftUtil.goodString(sInstallDir)) {
                sInstallPropFile = sInstallDir + "/" + "ominstallinfo" + "/" + "omii.ini";
                renameOMIIFiles(m_actionManager.replaceVariables(sInstallDir + "/" + "ominstallinfo"));
                // Only an existing omii.ini at the earlier location counts as loaded properties;
                // checkSpark then compares the earlier and current install types.
                if (ftUtil.fileExists(sInstallPropFile)) {
                    setInitialHashValues(sInstallDir);
                    checkSpark();
                    m_bLoadedProperties = true;
                }
            }
        }

        // If we haven't found the properties file yet, we must behave as if
        // we are installing for the first time.  Set a bunch of initial properties.
        if (m_bLoadedProperties) {
            // With saved properties found, the first-time defaults below are skipped so they do
            // not overwrite loaded values.
            return;
        }

        // Values that are empty or could not be found are not stored, so those keys stay unset.
        String sHost = getFQDN();
        if (ftUtil.goodString(sHost)) {
            m_htProperties.put("$LOCALHOST", sHost);
        }

        // Derived from the fully qualified host name; see getLDAPBaseDN for the derivation and the
        // fixed default.
        String sLDAP_BaseDN = this.getLDAPBaseDN();
        if (ftUtil.goodString(sLDAP_BaseDN)) {
            m_htProperties.put("$LDAPBASEDN", sLDAP_BaseDN);
        }

        m_htProperties.put("LinuxAddOnPathToLib", "false");
        if (!m_bNT) {
            // On systems other than NT, the output of "uname -m", with spaces trimmed, names the
            // library folder.
            String linuxSoDir = CSUtil.executeCommand("uname -m");
            m_htProperties.put("$LINUXLIBFOLDER", linuxSoDir.trim());
        }

        // NT installs default to drive c:, and other systems to a fixed export path with
        // ActionHandler's OS name as $OSType.
        if (m_bNT) {
            m_htProperties.put("$OSType", "NT");
            m_htProperties.put("$BASEDIR", "c:");
        } else {
            m_htProperties.put("$OSType", ActionHandler.m_sOSName);
            m_htProperties.put("$BASEDIR", "/export/home");
        }

        m_htProperties.put("$OSArch", System.getProperty("os.arch"));
        m_htProperties.put("$INSTALLDIR", getUserDirectory("user.dir"));
        if (ftUtil.goodString(configuration.getJumpStartDir())) {
            m_htProperties.put("$JSKPATH", configuration.getJumpStartDir());
        }

        // Spark mode check
        m_actionManager.getConfig();
        // CSInstallSpark records the configuration's Spark flag as the text "true" or "false".
        if (configuration.bSparkflag)
            m_htProperties.put("CSInstallSpark", "true");
        else
            m_htProperties.put("CSInstallSpark", "false");
    }
    /* Check for previous install type Pro/Spark set in the omii.ini */
    protected void checkSpark() {

        // If no earlier install type is recorded, the current one becomes the earlier type. If the
        // earlier type was "true" and the current one is "false", the current one is set back to
        // "true" when the configuration flag is on. A "true" value is then cleared when the flag
        // is off. A value that is not "true" with the flag on is refused: in GUI mode the process
        // exits after a popup, while silent mode only prints the message. Example: earlier "true",
        // current "false", flag on gives "true", and the check passes.
        String sCSPreviousInstallFlag = "CSPreviousInstallType";
        boolean bHasKey = this.m_htProperties.containsKey(sCSPreviousInstallFlag);

        //Get previous existing install type
        String sPreviousInstallType = (String) m_htProperties.get("CSPreviousInstallType");
        //Get the present install type
        String sSparkFlag = (String) m_htProperties.get("CSInstallSpark");
        //previousflag=false installflag=false(Pro install)
        if (bHasKey == false) {
            // If CSInstallSpark is missing, "false" is recorded as the earlier type.
            if (sSparkFlag == null)
                sSparkFlag = "false";
            m_htProperties.put("CSPreviousInstallType", sSparkFlag);
        }
        //previousflag=true (Spark install)
        else if (sSparkFlag.equals("false") && sPreviousInstallType.equals("true")) {
            // The Spark value is restored only when the configuration also asks for Spark;
            // otherwise it stays "false".
            m_actionManager.getConfig();
            if (configuration.bSparkflag) {
                m_htProperties.put("CSInstallSpark", "true");
            }
        }
        String sSparkInstalled = (String) m_htProperties.get("CSInstallSpark");
        //Spark installation
        if (ftUtil.goodString(sSparkInstalled) && sSparkInstalled.equals("true")) {
            // Once "true" is set, it is kept only while configuration.bSparkflag is on.
            m_actionManager.getConfig();
            if (!configuration.bSparkflag) {
            	m_htProperties.put("CSInstallSpark", "false");
            }
        }
        //For Pro mode            
        else {
            m_actionManager.getConfig();
            if (!configuration.bSparkflag) {
            	m_htProperties.put("CSInstallSpark", "false");
            }
            else{
            	// Reached when the stored type is not Spark but the configuration asks for Spark.
            	// Only GUI mode exits here; silent mode prints the message and goes on.
            	LogFactory.getLog("com.fatwire.logging.cs.install").error("Spark cannot be installed over Oracle WebCenter Sites. Aborting...");
                if (configuration.isSilentInstall()) {
                    System.out.println("Required module dependency not selected. Spark cannot be installed over Oracle WebCenter Sites. Aborting...");
                } else {
                    CSSetupEngine.displayPopupDialog("Required module dependency not selected.", "Spark cannot be installed over Oracle WebCenter Sites. Aborting...", JOptionPane.WARNING_MESSAGE);
                    Runtime rt = Runtime.getRuntime();
                	rt.exit(0);
                }
            }
        }
    }

    public static void exitInstall(){

        // Ends the process with status 0 and skips any further cleanup.
        Runtime rt = Runtime.getRuntime();
        rt.exit(0);
    }

    /**
     * Checks the structure of the ominstallinfo directory structure to ensure that any additional
     * directories or files added through scaffolding are corrected in the install location.
     */
    protected void checkOMIIStructure(String sOMIIDir) {
        // Acts only when the folder has an app subfolder. The whole folder is then copied into
        // ominstallinfo under the resolved $INSTALLDEST, and copy errors are logged.
        File fOMIIAppDir = new File(sOMIIDir + "/app");
        if (fOMIIAppDir.isDirectory()) {
            String sInstallDir = (String) m_htProperties.get("$INSTALLDEST");
            sInstallDir = m_actionManager.replaceVariables(sInstallDir);
            if (ftUtil.goodString(sInstallDir)) {
                try {
                    ftUtil.ensureFolder(sInstallDir + "/" + "ominstallinfo");
                    FileCopy.copyFiles(sOMIIDir, sInstallDir + "/" + "ominstallinfo", "", true);
                } catch (IOException ioe) {
                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "checkOMIIStructure:  Exception caught copying " + sOMIIDir + " to " + sInstallDir + ":  ", ioe);
                }
            }
        }
    }

    /**
     * Sets the values in the properties hash table using the omii.ini file for the product for the current
     * install location.  It also recalculates the value for the $LOGDIR value because its location might have
     * changed.
     */
    protected void setInitialHashValues(String sInstallDir) {
        // Keeps two forms of the directory: the resolved one is used to access files, while the
        // unresolved one with its variable references is stored in $LOGDIR.
        String sInstallDirOrig = sInstallDir;
        sInstallDir = m_actionManager.replaceVariables(sInstallDir);
        sInstallDir = sInstallDir.replace('\\', '/');
        if (sInstallDir.endsWith("/")) {
            sInstallDir = sInstallDir.substring(0, sInstallDir.length() - 1);
        }
        String sInstallOMIIDir = sInstallDir + "/" + "ominstallinfo";

        // The unresolved form gets the same slash conversion and trailing-slash removal, so both
        // forms end in "/ominstallinfo" in the same way.
        sInstallDirOrig = sInstallDirOrig.replace('\\', '/');
        if (sInstallDirOrig.endsWith("/")) {
            sInstallDirOrig = sInstallDirOrig.substring(0, sInstallDirOrig.length() - 1);
        }
        String sInstallOMIIDirOrig = sInstallDirOrig + "/" + "ominstallinfo";

        try {
            // A folder that cannot be created is only logged; the following file steps then fail
            // or log on their own.
            ftUtil.ensureFolder(sInstallOMIIDir);
        } catch (Exception e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setInitialHashValues: Could not create the install directory " + sInstallDir + "  Exception caught:  ", e);
        }

        // An empty omii.ini is created when none exists, so the load below and later saves find
        // the file.
        File fInstallDirProps = new File(sInstallOMIIDir + "/" + "omii.ini");
        if (!fInstallDirProps.exists()) {
            try {
                fInstallDirProps.createNewFile();
            } catch (java.io.IOException ioe) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setInitialHashValues: IOException caught creating the ominstallinfo property file:  ", ioe);
            }
        }

        // The dependency manager reads the installed-product data from the folder before the
        // properties are loaded. The dialog receives it when it already exists.
        m_dependencyManager.load(sInstallOMIIDir);
        if (installDialog != null) {
            installDialog.setDependencyManager(m_dependencyManager);
        }
        // loadProperties also rebuilds the connect string. $LOGDIR is then set after the load, so
        // an old value stored in omii.ini is replaced by the current folder.
        loadProperties(sInstallOMIIDir + "/" + "omii.ini");
        m_htProperties.put("$LOGDIR", sInstallOMIIDirOrig);

        // Reinitializing the manager
        if (m_actionManager != null) {
            // The action manager gets the reloaded properties before this instance registers with
            // it again as a handler.
            m_actionManager.reinit(m_htProperties);
        }
        m_actionManager.registerActionHandler(this);

        // A stored "null" text counts as missing, as null does, and both fall back to WEBLOGIC
        // before the engine is built.
        if (sAppServerType == null) {
            sAppServerType = "WEBLOGIC";
        }

        if (sAppServerType.equalsIgnoreCase("null")) {
            sAppServerType = "WEBLOGIC";
        }
        // A new engine is built from the current type and registered as a handler, so actions run
        // against the selected server type.
        if (configuration.isSilentInstall()) {
            m_eng = EngineFactory.newServerInstace(null, m_actionManager, sAppServerType);
        } else {
            m_eng = EngineFactory.newServerInstace(jframe, m_actionManager, sAppServerType);
        }

        if (configuration.isDebugOn()) {
            System.out.println("Engine Factory  " + m_eng.toString());
        }
        m_actionManager.registerActionHandler(m_eng);

        // The installer's working directory and platform are stored and saved right after the
        // load, so omii.ini records where this run came from.
        String sUserDir = this.getUserDirectory("user.dir");
        m_htProperties.put("$INSTALLDIR", sUserDir);
        m_htProperties.put("$PLATFORM", ActionHandler.m_sOSName);
        saveProperties();

        // In silent installs, derive the engine type from the configured app server and platform type.
        if (configuration.isSilentInstall()) {
			// The property names are stored as they appear in the file; getAppServerEngineType
			// turns them into engine type names.
			String csinstallservertype = (String) m_htProperties.get("CSInstallAppServerType");
			String plateformtype = (String) m_htProperties.get("CSInstallPlatformType");
			m_htProperties.put("$$$AppServerType", getAppServerEngineType(csinstallservertype, plateformtype));
        }
        // In GUI mode this may be null when $$$AppServerType was never set; the next call then
        // falls back to WEBLOGIC again.
        sAppServerType = (String) m_htProperties.get("$$$AppServerType");
        if (configuration.isDebugOn()) {
            System.out.println(" SELECTED THE INSTALL ENGINE TYPE " + sAppServerType);
        }
    }
    
    public String getAppServerEngineType(String csinstallservertype,String plateformtype) {

        // Turns property values into engine type names. Lookups are case-sensitive. Example:
        // "tomcat5" gives "TOMCAT4", an unknown value is returned unchanged, and null gives null.
        Map<String, String> servermapping = new HashMap<String, String>();

        servermapping.put("resin", "RESIN");
        servermapping.put("tomcat5", "TOMCAT4");
        servermapping.put("wls92", "WLS90");
        servermapping.put("JBoss", "JBOSS");
        servermapping.put("websphere60", "WEBSPHERE51");

        // Only "sas81" depends on the platform type: "APPSERVER", in any case, chooses SAS8, and
        // any other value chooses SUNPJES3.
        if ("APPSERVER".equalsIgnoreCase(plateformtype))
            servermapping.put("sas81", "SAS8");
        else
            servermapping.put("sas81", "SUNPJES3");
        return servermapping.get(csinstallservertype) != null ? servermapping.get(csinstallservertype) : csinstallservertype;
    }

    /**
     * Loads the dynamic action handlers.
     *
     * @param sClass The class name to load.
     */
    protected void loadClass(String sClass) {
        // The class needs a public no-argument constructor and must implement
        // ICSInstallActionHandler. Otherwise the exception, including a ClassCastException, is
        // logged and nothing is registered.
        try {
            Class c = Class.forName(sClass);
            ICSInstallActionHandler h = (ICSInstallActionHandler) c.newInstance();
            m_actionManager.registerActionHandler(h);
        } catch (Exception e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadClass: Exception caught trying to load the class (" + sClass + ").  Exception = ", e);
        } catch (NoClassDefFoundError err) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadClass: NoClassDefFoundError caught while trying to load the class (" + sClass + ").  Error =:  ", err);
        }
    }

    /**
     * Goes through a directory looking that contains all the .iex files.  The .iex
     * files contain the names of the classes that the dynamic action handlers need
     * to load.  This routine loads the classes that the .iex files point to.
     *
     * @param sDirectory The directory to look in for the .iex files.
     */
    protected void loadDyamicTags(String sDirectory) {
        // Each line of each .iex file names one handler class. Empty lines and lines starting with
        // "!" are skipped. Example: a file holding "!note" and "a.b.Handler" loads only
        // a.b.Handler. A file that cannot be tokenised is logged and skipped.
        Vector vFiles = ftUtil.directoryList(sDirectory, "*.iex", false, -1);
        int nSize = vFiles.size();
        for (int ni = 0; ni < nSize; ni++) {
            String sData = ftUtil.readFile((String) vFiles.elementAt(ni));
            if (ftUtil.goodString(sData)) {
                try {
                    StringTokenizer tok = new StringTokenizer(sData, "\n\r");
                    while (tok.hasMoreTokens()) {
                        String sToken = tok.nextToken();
                        sToken = sToken.trim();
                        if (ftUtil.goodString(sToken) && !sToken.startsWith("!")) {
                            loadClass(sToken);
                        }
                    }
                } catch (Exception e) {
                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadDynamicTags: Exception caught:  ", e);
                }
            }
        }
    }

    /**
     * Goes through the XML files and populates the parsers with all their necessary data.
     * Find the correct location of the XML files and calls the InstallDlgPlayer to actually
     * display the dialogs associated with a particular product.
     *
     * @param sInputDirectory The directory with the XML files in it.
     * @param sXMLFiles The comma separated list of XML files to use.
     * @param sXMLBaseFile The base XML file containing the CS foundation permissions.
     * @param fileOrderXml The comma separated order in which found XML files are used.
     */
    public void initCSDialogs(String sInputDirectory, String sXMLFiles, String sXMLBaseFile,String fileOrderXml) {
        try {
            boolean bError = false;

            String xmlFilesDir = "xmlFiles";

            // The instance and the engine are registered before any parser is built, so actions
            // run during parsing already find their handlers.
            m_actionManager.registerActionHandler(this);
            // If we are doing a silent install we don't have a display class
            if (configuration.isSilentInstall()) {
                m_eng = EngineFactory.newServerInstace(null, m_actionManager, sAppServerType);
                m_csUtil = new CSInstallUtil(m_eng);
            } else {
                m_eng = EngineFactory.newServerInstace(jframe, m_actionManager, sAppServerType);
                CSSetupEngine.setInstallDialog(installDialog);
                m_csUtil = new CSInstallUtil(m_eng, jframe);
            }
            m_actionManager.registerActionHandler(m_eng);
            // bCSInstall starts as the configured install or uninstall choice; displayDialogs
            // reads it again at each step.
            m_actionManager.addVariable("bCSInstall", new Boolean(configuration.isInstall()).toString());
            String sDirectory;
            // The XML directory is the given directory with a trailing "/", otherwise xmlFiles
            // under the working directory. If that is not a directory, the working directory
            // itself is used.
            if (ftUtil.goodString(sInputDirectory)) {
                sDirectory = sInputDirectory.replace('\\', '/');
                if (!sDirectory.endsWith("/")) {
                    sDirectory += "/";
                }
            } else {
                sDirectory = getUserDirectory("user.dir") + "/" + xmlFilesDir + "/";
            }
            File file = new File(sDirectory);
            if (!file.isDirectory()) {
                sDirectory = this.getUserDirectory("user.dir") + "/";
            }
            // Handler classes named in .iex files in the same directory are registered before the
            // XML files are parsed.
            loadDyamicTags(sDirectory);

            // Parse in each XML file.  The default filename is csinstallbase.xml if one was not specified
            // on the command line only if sXMLFiles is not specified..
            Vector vXMLFiles = new Vector();
            Vector vXMLFilesTemp = new Vector();
            Vector vXMLFilesBase = new Vector();
            String tempFileData;
            String sTempXMLFile;

            // With no file list given, the .xml files found are ordered by fileOrderXml, which
            // must not be null. Example: found a.xml, b.xml and c.xml with order
            // "c.xml,x.xml,a.xml" gives "c.xml,a.xml,b.xml"; unlisted files follow in listing
            // order.
            if (!ftUtil.goodString(sXMLFiles)) {
                sXMLFiles = "";
                String[] arrayfileOrderXml = fileOrderXml.split(",");
                vXMLFilesBase = ftUtil.directoryList(sDirectory, "*.xml", false, 20);
                for (int i = 0; i < vXMLFilesBase.size(); i++) {
                    tempFileData = ftUtil.fileFromSpec((String) vXMLFilesBase.elementAt(i));
                    vXMLFilesTemp.addElement(tempFileData);
                }
                for (int ij = 0; ij < arrayfileOrderXml.length; ij++) {
                    if (vXMLFilesTemp.contains(arrayfileOrderXml[ij])) {
                        sXMLFiles = sXMLFiles + arrayfileOrderXml[ij] + ",";
                        vXMLFilesTemp.removeElement(arrayfileOrderXml[ij]);
                    }
                }
                int iVectorSizeNew = vXMLFilesTemp.size();
                for (int fi = 0; fi < iVectorSizeNew; fi++) {
                    sXMLFiles = sXMLFiles + (String) vXMLFilesTemp.elementAt(fi) + ",";
                }
                // Removes the trailing comma; an empty list has no comma and stays empty.
                if (sXMLFiles != null && sXMLFiles.lastIndexOf(",") > 0) {
                    sXMLFiles = sXMLFiles.substring(0, sXMLFiles.length() - 1);
                }
            } else {
                sDirectory = ftUtil.osSafeSpec(sDirectory);
            }

            // Includes the csinstallbase.xml
            if (sXMLBaseFile != null && !"".equals(sXMLBaseFile)) {
                sXMLFiles += "," + sXMLBaseFile;
            } else {
                int iBaseXMLLocale = sXMLFiles.indexOf("csinstallbase.xml");
                if (iBaseXMLLocale < 0) {
                    sXMLFiles += "," + "csinstallbase.xml";
                }
                sXMLBaseFile = "csinstallbase.xml";
            }

            // Appending csinstallend.xml to sXMLFiles.
            int iEndXMLLocale = sXMLFiles.indexOf("csinstallend.xml");
            // csinstallend.xml is added only when it exists in the directory and is not already in
            // the list.
            if (ftUtil.fileExists(ftUtil.osSafeSpec(sDirectory + "csinstallend.xml")) && iEndXMLLocale < 0) {
                sXMLFiles += "," + "csinstallend.xml";
            }

            // Pushing XML files into Vector with Absolute path.
            Vector vXMLFilesInput = ftUtil.arguments(sXMLFiles, ",");
            int iVectorSize = vXMLFilesInput.size();
            // Each name is joined to the directory to give a full path, and the paths keep the
            // list order.
            for (int j = 0; j < iVectorSize; j++) {
                sTempXMLFile = sDirectory + (String) vXMLFilesInput.elementAt(j);
                vXMLFiles.addElement(sTempXMLFile);
            }

            int nSize = vXMLFiles.size();
            if (nSize > 0) {
                for (int ni = 0; ni < nSize; ni++) {
                    // A new parser is made for each file. A false result from readDlgDefs stops
                    // all parsing and marks an error. An exception is only printed, and that file
                    // is skipped while the others continue.
                    InstallDlgParser parser = new InstallDlgParser(m_actionManager, m_dependencyManager);
                    String sFile = (String) vXMLFiles.elementAt(ni);
                    sFile = sFile.replace('\\', '/');
                    try {
                        if (!parser.readDlgDefs(sFile)) {
                            System.out.println(classID + "initCSDialogs: Problem reading dialog definitions.  File: " + sFile);
                            bError = true;
                            break;
                        } else {
                            m_vParsers.addElement(parser);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                bError = true;
                System.out.println(classID + "initCSDialogs: No XML files found.");
            }

            if (!bError) {
                int idx = -1;
                nSize = m_vParsers.size();
                // Product auto-selection is turned off for silent, Spark and uninstall runs before
                // the dependency manager is handed to the configuration.
                if (configuration.isSilentInstall() ||configuration.isSparkInstall() || !configuration.isInstall()) {
                    configuration.setProductAutoSelect(false);
                }
                configuration.setDepandancyMgr(m_dependencyManager);
                // Finds the end parser and the base parser. The base parser's first package is
                // built to get its product selection dialog. A base file without such a dialog
                // ends the process.
                for (int ni = 0; ni < nSize; ni++) {
                    Hashtable htDummy = new Hashtable();
                    InstallDlgParser parser = (InstallDlgParser) m_vParsers.elementAt(ni);
                    if (parser.getProductXMLFile().equals(ftUtil.osSafeSpec(sDirectory + "csinstallend.xml"))) {
                        m_nSpecialEndParser = ni;
                    }
                    if (parser.getProductXMLFile().equals(ftUtil.osSafeSpec(sDirectory + sXMLBaseFile))) {
                        if (configuration.isSilentInstall()) {
                            parser.getPackage(parser.getFirstPackage(), this, htDummy);
                        } else {
                            parser.getPackage(parser.getFirstPackage(), jframe, htDummy);
                        }
                        ftJProductDialog dlgExtended = (ftJProductDialog) parser.getExtendedDialog();
                        if (dlgExtended != null) {
                            dlgExtended.setDepedencyManager(m_dependencyManager);
                            idx = ni;
                            CSInstallActionSet ias = new CSInstallActionSet();
                            // Each other parser with a product ID, except the end parser, gets a
                            // check box keyed "$$$Product" plus its list index. Example: parsers
                            // [base, A, B, end] give keys $$$Product1 and $$$Product2. A stored
                            // value for the key is removed before its box is added.
                            for (int nj = 0; nj < nSize; nj++) {
                                if (ni != nj) {
                                    InstallDlgParser p = (InstallDlgParser) m_vParsers.elementAt(nj);
                                    if (!p.getProductXMLFile().equals(ftUtil.osSafeSpec(sDirectory + "csinstallend.xml"))) {
                                        ProductID pid = p.getProductID();
                                        if (pid != null) {
                                            String sKey = "$$$Product" + Integer.toString(nj);
                                            m_htProperties.remove(sKey);
                                            dlgExtended.addCheckBox(pid.fullSpec(), sKey, ias, p);
                                            if (configuration.isDebugOn()) {
                                                System.out.println("Adding the product check box=" + pid.fullSpec());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else{
                        	LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + ".initCSDialogs() No ftJProductDialog found in csinstallbase.xml. Aborting!!");
                        	System.out.println("Fatal Error : CSSetup..initCSDialogs() No ftJProductDialog found in csinstallbase.xml. Aborting!!");
                            Runtime rt = Runtime.getRuntime();
                        	rt.exit(0);
                        }
                    }
                }
                // Without a base parser, no dialogs can run and the error path below closes the
                // application.
                if (idx != -1) {
                    m_nSpecialParser = idx;
                    if (jframe != null) {
                        m_player = new InstallDlgPlayer(jframe, configuration.isDisplay());
                    } else {
                        m_player = new InstallDlgPlayer(this, configuration.isDisplay());
                    }
                    m_player.setParser((InstallDlgParser) m_vParsers.elementAt(idx));
                    displayDialogs(false);
                } else {
                    bError = true;
                    LogFactory.getLog("com.fatwire.logging.cs.install").error("main() Could not find base install xml file!");
                    System.out.println("Could not find base install xml file!");
                }
            }
            // Any error found above ends the process through closeApplication, so a partial dialog
            // set never runs.
            if (bError) {
                closeApplication();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get rid of all the dialog boxes and stop the virtual machine.
     */
    private void closeApplication() {
        // The frame exists only in GUI mode, so it is disposed only there before the process exits
        // with status 0.
        try {
            if (!configuration.isSilentInstall()) {
                jframe.dispose();
            }
            Runtime rt = Runtime.getRuntime();
            rt.exit(0);
        } catch (Exception exception) {
            System.out.println(classID + "closeApplication:  Exception caught killing threads:  " + exception);
        }
    }

    /**
     * Trap the previous and exit buttons messages and either close the application or redisplay used dialog.
     *
     * @param event ActionEvent received.
     */
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        // Previous hides the install dialog and runs the dialogs again from the last package
        // backward.
        if ("Install_Previous".equals(actionCommand)) {
            if (!configuration.isSilentInstall()) {
                installDialog.getJFrame().setVisible(false);
                jframe.setEnabled(false);
            }
            displayDialogs(true);
        }
        // In silent mode Exit closes the application at once. In GUI mode it asks first and closes
        // only on Yes.
        if ("Install_Exit".equals(actionCommand)) {
            if (configuration.isSilentInstall()) {
                closeApplication();
            } else {
                int result = CSSetupEngine.displayConfirmDialog(new JFrame(), "Are you sure you want to exit the installer?", "Exit Installer");

                if (result == JOptionPane.YES_OPTION) {
                    closeApplication();
                }
            }
        }
    }

    /**
     * Returns the current host name.
     *
     * @return String
     */
    public String getHostSystem() {
        String localHost = null;
        try {
            // Returns null when the host cannot be found; the error is printed only.
            localHost = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            System.out.println(classID + " getHostSystem: Exception caught getting system host name:  " + e);
        }
        return localHost;
    }

    /**
     * Returns the current fully qualified domain name for a system.
     *
     * @return String The fully qualified domain name for a system.
     */
    public String getFQDN() {
        String localHost = null;
        try {
            // Returns null when the name cannot be found; the error is printed only.
            localHost = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (Exception e) {
            System.out.println(classID + " getFQDN: Exception caught getting fully qualified domain name:  " + e);
        }
        return localHost;
    }

    /**
     * Returns the LDAP Base DN for the FQDN.
     *
     * @return String
     */
    public String getLDAPBaseDN() {

        // Example: "h.b.c" gives "dc=b,dc=c", because everything after the first dot is kept and
        // each further dot becomes ",dc=". A name with one dot or none, or null, makes last not
        // greater than first, so the fixed default is returned.
        String fqdn = getFQDN();
        int first = -1;
        int last = -1;
        if (null != fqdn) {
            first = fqdn.indexOf('.');
            last = fqdn.lastIndexOf('.');
        }
        if (last <= first) {
            return "dc=fatwire,dc=com";
        }
        return "dc=" + fqdn.substring(first + 1).replaceAll("\\x2E", ",dc=");
    }

    /**
     * Called when editing of the current property file is done.  Verifies the property file,
     * updates the connect string and rereads the values requested by GETPROPVAL actions.
     */
    public void doneProperty() {
        // Checks the file last opened by propEdit. A path containing aldeno.ini after its first
        // character counts as the main ini file; its connect string is rebuilt and the properties
        // are saved even when the check fails. Any other file only has to exist. On success the
        // GETPROPVAL values are read again. In GUI mode the install dialog is then released and
        // raised.
        final Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bIsCSPropFile = false;
        boolean bSuccess = true;
        String sIniPath = (String) m_htProperties.get("CSInstallDirectory");
        String sIniFile = sIniPath + "/" + "aldeno.ini";
        sIniFile = m_actionManager.replaceVariables(sIniFile);
        sIniFile = ftUtil.osSafeSpec(sIniFile);

        String strBuffer = ftUtil.readFile(mPropertyFile);
        // indexOf must be above 0, so a name that starts with "aldeno.ini" is not treated as
        // the main ini file.
        if (mPropertyFile.indexOf("aldeno.ini") > 0) {
            bIsCSPropFile = true;
            // A aldeno.ini counts as valid only if it exists and contains "ft.version".
            if (!ftUtil.fileExists(mPropertyFile) || strBuffer.indexOf("ft.version") == -1) {
                m_actionManager.setError();
                m_csUtil.popupMessage("\nError accessing properties. " + "\nCannot find file. " + mPropertyFile + "\n\n" + "Please go back and verify the location of" + "\nyour application server, the AldeNo directory," + "\nand make sure that you save the .ini file in the " + "\nproperty editor", mPropertyFile);
                bSuccess = false;
            }
            // A .orig copy without ft.version is deleted, so only a valid backup of aldeno.ini is
            // kept.
            if (ftUtil.fileExists(mPropertyFile + ".orig")) {
                String strOrigBuffer = ftUtil.readFile(mPropertyFile + ".orig");
                if (strOrigBuffer.indexOf("ft.version") == -1) {
                    ftUtil.deletefile(mPropertyFile + ".orig");
                }
            }
            String sWebServerAddress = (String) m_htProperties.get("CSInstallWebServerAddress");
            String sWebServerPort = (String) m_htProperties.get("CSInstallWebServerPort");
            String sPrefix = (String) m_htProperties.get("CSConnectPrefix");
            m_sConnectString = setConnectString(sIniFile, sWebServerAddress, sWebServerPort, sPrefix);
            if (ftUtil.goodString(m_sConnectString)) {
                m_htProperties.put("CSConnectString", m_sConnectString);
            }
            saveProperties();
        } else if (!ftUtil.fileExists(mPropertyFile)) {
            m_actionManager.setError();
            m_csUtil.popupMessage("\nError accessing properties. " + "\nCannot find file. " + mPropertyFile + "\n\n" + "Please go back and verify the location of" + "\nyour application server, the AldeNo directory," + "\nand make sure that you save the .ini file in the " + "\nproperty editor", mPropertyFile);
            bSuccess = false;
        }
        // Values are read again only after a successful check, because a missing file would fail
        // every recorded request.
        if (bSuccess) {
            if (!reDoGetPropVals()) {
                m_actionManager.setError();
                log.info("CSSetup.doneProperty - Error In Getting Property Values. " + "\n" + "Error: " + " Install was unable to retrieve values from the property file: " + mPropertyFile);
                m_csUtil.popupMessage("\nError resetting install property values. ", mPropertyFile);
            }
        }
        // Undoes the stall and disable that propEdit applied before opening the editor.
        if (!configuration.isSilentInstall()) {
            installDialog.stall(false);
            (installDialog.getJFrame()).setEnabled(true);
            (installDialog.getJFrame()).toFront();
        }
    }

    /**
     * Item events are not handled.
     *
     * @param event The item event we are getting.
     */
    public void itemStateChanged(ItemEvent event) {
    }

    /*--------------------------------------------------------------------------------------
    Interface functions to implement.
    All of these functions get called sometime after loadClass(), for each class that's loaded.
    --------------------------------------------------------------------------------------*/
    /**
     * Returns an array of strings containing all the actions that the class implements.
     *
     * @return String[] Array of action names that this class supports.
     */
    public String[] fetchSupportedActions() {
        // Holds 24 action names. This list, validateParameters and doAction must stay in step, and
        // SETVARIABLE reaches the else branch of both methods.
        String[] sRC = new String[24];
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
        sRC[23] = "SETACTION";
        return sRC;
    }

    /**
     * Validates all the parameters for this action.
     *
     * @param sAction - Name of the action.
     * @param htParams - Hashtable of parameters to validate.
     * @return boolean - true if parameters are ok, otherwise false.
     */
    public boolean validateParameters(String sAction, Hashtable htParams) {
        // Picks the required parameter names for each action. Any action not listed, SETVARIABLE
        // among them, needs NAME and VALUE. ActionHandler.validateParamsForAction then checks
        // htParams against them.
        String[] sRequired;

        if ("PROPEDITOR".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "FILENAME";
        } else if ("SETNEXTPACKAGE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "PACKAGE";
        } else if ("APPENDPACKAGE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "PACKAGE";
        } else if ("SETAPPSERVERTYPE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "APPSERVERTYPE";
        } else if ("SETINSTALLTYPE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "TYPE";
        } else if ("GETPROPVAL".equals(sAction)) {
            sRequired = new String[3];
            sRequired[0] = "PROPFILE";
            sRequired[1] = "PROPERTY";
            sRequired[2] = "NAME";
        } else if ("SETPROPVAL".equals(sAction)) {
            sRequired = new String[3];
            sRequired[0] = "PROPFILE";
            sRequired[1] = "PROPERTY";
            sRequired[2] = "VALUE";
        } else if ("GETPROPVALINLINE".equals(sAction)) {
            sRequired = new String[3];
            sRequired[0] = "PROPFILE";
            sRequired[1] = "PROPERTY";
            sRequired[2] = "NAME";
        } else if ("SETPROPVALINLINE".equals(sAction)) {
            sRequired = new String[3];
            sRequired[0] = "PROPFILE";
            sRequired[1] = "PROPERTY";
            sRequired[2] = "VALUE";
        } else if ("DELETEPROPERTY".equals(sAction)) {
            sRequired = new String[2];
            sRequired[0] = "PROPFILE";
            sRequired[1] = "PROPERTY";
        } else if ("GETPRODUCTVERSION".equals(sAction)) {
            sRequired = new String[2];
            sRequired[0] = "PRODUCTNAME";
            sRequired[1] = "VAR";
        } else if ("MARKINSTALLED".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "SUBCOMPONENTNAME";
        } else if ("MARKUNINSTALLED".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "SUBCOMPONENTNAME";
        } else if ("IFINSTALLED".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "PRODUCTNAME";
        } else if ("IFNOTINSTALLED".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "PRODUCTNAME";
        } else if ("IF".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "COND";
        } else if ("DIALOGCOPY".equals(sAction)) {
            sRequired = new String[2];
            sRequired[0] = "SOURCE";
            sRequired[1] = "DESTINATION";
        } else if ("DIALOGDELETEFILE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "SOURCE";
        } else if ("FILEEXISTS".equals(sAction)) {
            sRequired = new String[2];
            sRequired[0] = "FILENAME";
            sRequired[1] = "VAR";
        } else if ("SETLOGDIR".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "DIRECTORY";
        } else if ("REMOVEVARIABLE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "NAME";
        } else if ("REMOVEPACKAGE".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "PACKAGE";
        } else if ("SETACTION".equals(sAction)) {
            sRequired = new String[1];
            sRequired[0] = "NAME";
        } else {
            sRequired = new String[2];
            sRequired[0] = "NAME";
            sRequired[1] = "VALUE";
        }
        return ActionHandler.validateParamsForAction(sAction, htParams, sRequired);
    }

    /**
     * Performs the given action.
     *
     * @param sAction - Name of the action.
     * @param htParams - Hashtable of parameters to validate.
     * @param htInstallVariables - Hashtable containing all the property values.
     * @return boolean - true if action was performed successfully, otherwise false.
     */
    public boolean doAction(String sAction, Hashtable htParams, Hashtable htInstallVariables) {
        // Inline and plain property actions share the same helpers, and MARKINSTALLED and
        // MARKUNINSTALLED share one helper with a flag. Any unmatched name is treated as
        // SETVARIABLE.
        boolean bRC;
        if ("PROPEDITOR".equals(sAction)) {
            bRC = propEdit(htParams);
        } else if ("SETNEXTPACKAGE".equals(sAction)) {
            bRC = setNextPackage(htParams);
        } else if ("APPENDPACKAGE".equals(sAction)) {
            bRC = appendPackage(htParams);
        } else if ("SETAPPSERVERTYPE".equals(sAction)) {
            bRC = setAppServerType(htParams);
        } else if ("SETINSTALLTYPE".equals(sAction)) {
            bRC = setInstallType(htParams);
        } else if ("GETPROPVAL".equals(sAction)) {
            bRC = getPropValAction(htParams);
        } else if ("SETPROPVAL".equals(sAction)) {
            bRC = setPropValAction(htParams);
        } else if ("GETPROPVALINLINE".equals(sAction)) {
            bRC = getPropValAction(htParams);
        } else if ("SETPROPVALINLINE".equals(sAction)) {
            bRC = setPropValAction(htParams);
        } else if ("DELETEPROPERTY".equals(sAction)) {
            bRC = deletePropertyAction(htParams);
        } else if ("GETPRODUCTVERSION".equals(sAction)) {
            bRC = getProductVersionAction(htParams);
        } else if ("MARKINSTALLED".equals(sAction)) {
            bRC = markProductInstalledAction(htParams, false);
        } else if ("MARKUNINSTALLED".equals(sAction)) {
            bRC = markProductInstalledAction(htParams, true);
        } else if ("IFINSTALLED".equals(sAction)) {
            bRC = ifInstalledCommon(htParams, true);
        } else if ("IFNOTINSTALLED".equals(sAction)) {
            bRC = ifInstalledCommon(htParams, false);
        } else if ("IF".equals(sAction)) {
            bRC = handleIFCommon(htParams);
        } else if ("DIALOGCOPY".equals(sAction)) {
            bRC = handleDialogCopyAction(htParams);
        } else if ("DIALOGDELETEFILE".equals(sAction)) {
            bRC = handleDialogDeleteFileAction(htParams);
        } else if ("FILEEXISTS".equals(sAction)) {
            bRC = handleFileExistsAction(htParams);
        } else if ("SETLOGDIR".equals(sAction)) {
            bRC = loadOMII(htParams);
        } else if ("REMOVEVARIABLE".equals(sAction)) {
            bRC = removeVariable(htParams);
        } else if ("REMOVEPACKAGE".equals(sAction)) {
            bRC = removePackage(htParams);
        } else if ("SETACTION".equals(sAction)) {
            bRC = handleActions(htParams);
        } else //SETVARIABLE
        {
            bRC = setVariable(htParams);
        }
        return bRC;
    }

    /*--------------------------------------------------------------------------------------
    Action functions
    These are the middleware functions called by doAction(), that do the real work.  Some
    of these access the controlling CSSetup class but most tend to be isolated.
    --------------------------------------------------------------------------------------*/
    /**
     * Sets the package to be the next package to display.
     *
     * @param htParams The hash table containing the parameters.
     * @return boolean
     */
    protected boolean setNextPackage(Hashtable htParams) {
        // Replaces the package after the current one and drops everything after it. Example:
        // [A,B,C,D] at index 1 with X gives [A,B,X]. When the current package is the last one, X
        // is added at the end.
        boolean bRC = true;
        String sPackage = (String) htParams.get("PACKAGE");
        Vector vPackages = m_currentParser.getPackages();
        int nSize = vPackages.size();
        int nNextPackageIndex = m_currentParser.getCurrentPackage();
        nNextPackageIndex++;
        if (nSize <= nNextPackageIndex) {
            vPackages.addElement(sPackage);
        } else {
            vPackages.setElementAt(sPackage, nNextPackageIndex);
            vPackages.setSize(nNextPackageIndex + 1);
        }
        return bRC;
    }

    /**
     * Appends the current parser's list of packages.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean appendPackage(Hashtable htParams) {
        // BEFORE inserts at the last occurrence of that package, or at the end if it is not found.
        // Only ALWAYSAPPEND "false" stops duplicates. Example: [A,B,C] with X before C gives
        // [A,B,X,C].
        boolean bRC = true;
        String sPackage = (String) htParams.get("PACKAGE");
        String sAlwaysAppend = (String) htParams.get("ALWAYSAPPEND");
        String sBeforePackage = (String) htParams.get("BEFORE");
        Vector vPackages = m_currentParser.getPackages();
        int before = vPackages.lastIndexOf(sBeforePackage);
        if ("false".equalsIgnoreCase(sAlwaysAppend)) {
            if (!vPackages.contains(sPackage)) {

                if (before == -1) {
                    vPackages.addElement(sPackage);
                } else {
                    vPackages.add(before, sPackage);
                }
            } else {
                if (configuration.isDebugOn()) {
                    LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID + "appendPackage:  The package " + sPackage + " was already added to the list of packages.");
                }
            }
        } else {
            if (before == -1) {
                vPackages.addElement(sPackage);
            } else {
                vPackages.add(before, sPackage);
            }
        }
        return bRC;
    }

    /**
     * Removes a package from the current parser's list of packages.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean removePackage(Hashtable htParams) {
        // ALL "true" removes every occurrence of the package; otherwise only the first one is
        // removed. A missing package is ignored, and the result is always true.
        final Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bRC = true;
        String sPackage = (String) htParams.get("PACKAGE");
        String sAll = (String) htParams.get("ALL");
        Vector vPackages = m_currentParser.getPackages();
        if ("true".equals(sAll)) {
            while (vPackages.contains(sPackage)) {
                if (vPackages.remove(sPackage)) {
                    if (configuration.isDebugOn()) {
                        log.info(classID + "removePackage:  The package " + sPackage + " was removed from the list of packages.");
                    }
                }
            }
        } else {
            if (vPackages.remove(sPackage)) {
                if (configuration.isDebugOn()) {
                    log.info(classID + "removePackage:  The package " + sPackage + " was removed from the list of packages.");
                }
            }
        }
        return bRC;
    }
    /**
     * Adds (or subtracts) from the number of actions to the extra action count.
     *
     * @param nMore The number of actions to add (or subtract) to the extra action count.
     */
    public void updateExtraActionCount(int nMore) {
        // A negative value lowers the count. installDialog must exist, because the progress task
        // total is updated from the new count.
        m_actionManager.setExtraActionCount(m_actionManager.getExtraActionCount() + nMore);
        installDialog.updateInstallTasks(m_actionManager.getExtraActionCount());
    }

    /**
     * Determines if a product is installed and if so performs the actions
     * from the action set passed in the hash table.  This routine is driven
     * off the IFINSTALLED and IFNOTINSTALLED action tags.
     *
     * @param htParams Hashtable of parameters.
     * @param bIfInstalled Indicates what to check for with the product.
     * @return boolean
     */
    protected boolean ifInstalledCommon(Hashtable htParams, boolean bIfInstalled) {
        // INCLUDEPENDING defaults to true and INCLUDEJUSTPENDING to false. Pending with
        // just-pending checks the queue only; pending alone checks installed or queued products.
        // With pending off only the installed list counts. IFNOTINSTALLED inverts the result. When
        // true, the action set's count is added and its actions are inserted into the running set
        // if one exists.
        boolean bRC = true;
        String sProductName = (String) htParams.get("PRODUCTNAME");
        String sIncludePending = (String) htParams.get("INCLUDEPENDING");
        String sIncludeJustPending = (String) htParams.get("INCLUDEJUSTPENDING");
        String sVersion = (String) htParams.get("VERSION");
        CSInstallActionSet ias = (CSInstallActionSet) htParams.get("$$$InternalActionSetParam");

        boolean bIncludePending = true;
        boolean bIncludeJustPending = false;
        if ("false".equalsIgnoreCase(sIncludePending)) {
            bIncludePending = false;
        }
        if ("true".equalsIgnoreCase(sIncludeJustPending)) {
            bIncludeJustPending = true;
        }
        boolean bDoIt;
        if (bIncludePending) {
            if (bIncludeJustPending) {
                bDoIt = m_dependencyManager.productInQueuedList(sProductName, sVersion) || m_dependencyManager.subcomponentInQueuedList(sProductName, sVersion);
            } else {
                bDoIt = m_dependencyManager.productInInstalledList(sProductName, sVersion) || m_dependencyManager.productInQueuedList(sProductName, sVersion) || m_dependencyManager.subcomponentInQueuedList(sProductName, sVersion);
            }
        } else {
            bDoIt = m_dependencyManager.productInInstalledList(sProductName, sVersion);
        }
        if (!bIfInstalled) {
            // Example: a product in the installed list with IFNOTINSTALLED gives false, so its
            // actions are skipped.
            bDoIt = !bDoIt;
        }
        if (bDoIt) {
            // The action set passed under the internal key must be present here, because its
            // action count is read without a null check.
            updateExtraActionCount(ias.getActionCount());
            CSInstallActionSet aip = m_actionManager.getActionsInProgress();
            if (aip != null) {
                aip.insertActions(ias);
            }
        }
        return bRC;
    }

    /**
     * Determines if a string is a valid condition.
     *
     * @param sCondition String to be checked.
     * @return boolean
     */
    public static boolean verifyConditional(String sCondition) {
        // Needs "=" or "!=" after the first character and something after the operator. Example:
        // "a=b" is valid, while "=b" and "a=" are not.
        boolean bGood = false;
        if (ftUtil.goodString(sCondition) && ((sCondition.indexOf("=") > 0) || (sCondition.indexOf("!=") > 0))) {
            String sUse = "=";
            if (sCondition.indexOf("!=") > 0) {
                sUse = "!=";
            }
            int nIndex = sCondition.indexOf(sUse);
            if ((nIndex + sUse.length()) < sCondition.length()) {
                bGood = true;
            }
        }
        return bGood;
    }

    /**
     * Given an if statement condition determines if a THEN tag should
     * be performed.
     *
     * @param sCondition The if statement conditional.
     * @return boolean
     */
    public static boolean doThen(String sCondition) {
        // "!=" is chosen whenever it appears after the first character, even if a plain "=" comes
        // first. CS.Empty on either side means an empty string, and sides are compared ignoring
        // case. Example: "CS.Empty!=abc" compares "" with "abc"; they differ, so the result is
        // negated to true.
        boolean bDoThen = true;
        boolean bEquals = true;
        String sUse = "=";

        if (sCondition.indexOf("!=") > 0) {
            bEquals = false;
            sUse = "!=";
        }
        int nIndex = sCondition.indexOf(sUse);
        String pre = sCondition.substring(0, nIndex);
        String post = sCondition.substring((nIndex + sUse.length()), sCondition.length());
        if ("CS.Empty".equalsIgnoreCase(post)) {
            post = "";
        }
        if ("CS.Empty".equalsIgnoreCase(pre)) {
            pre = "";
        }
        if (!pre.equalsIgnoreCase(post)) {
            bDoThen = false;
        }
        if (!bEquals) {
            bDoThen = !bDoThen;
        }
        return bDoThen;
    }

    /**
     * This is common to the IF tag.  Depending on if if statement conditions are
     * true or not this tag will add a set of actions to the queue.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean handleIFCommon(Hashtable htParams) {
        boolean bRC = true;
        String sCondition = (String) htParams.get("COND");
        // Variables are replaced before checking, so conditions compare the current values.
        sCondition = m_actionManager.replaceVariables(sCondition);
        if (verifyConditional(sCondition)) {
            CSInstallActionSet ias;
            // The THEN or ELSE action set is chosen; a missing set means nothing is queued. An
            // invalid condition is only logged, and the action still returns true.
            if (doThen(sCondition)) {
                ias = (CSInstallActionSet) htParams.get("$$$ThenActionSetParam");
            } else {
                ias = (CSInstallActionSet) htParams.get("$$$ElseActionSetParam");
            }
            if (ias != null) {
                updateExtraActionCount(ias.getActionCount());
                CSInstallActionSet aip = m_actionManager.getActionsInProgress();
                if (aip != null) {
                    aip.insertActions(ias);
                }
            }
        } else {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "handleIFCommon: Error in IF statment: Conditional is invalid:  for condition: " + sCondition);
        }
        return bRC;
    }
    /**
     * Handles the FILEEXISTS tag and looks for the file name on the system.
     * Sets a variable in the action manager to true or false depending on the
     * file exists.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean handleFileExistsAction(Hashtable htParams) {
        // Stores "true" or "false" under VAR and saves the properties. The action always returns
        // true, whether or not the file exists.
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
     * Handles the copying of files during the dialog processing.  This is done so that
     * the copy takes place immediately and natural variable substitution can take place.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean handleDialogCopyAction(Hashtable htParams) {
        boolean bRC = false;
        String sSource = (String) htParams.get("SOURCE");
        String sDest = (String) htParams.get("DESTINATION");
        String sPlatform = (String) htParams.get("PLATFORM");
        String sFileProtection = (String) htParams.get("FILEPROTECTION");
        String sBoolean = (String) htParams.get("BOOLEAN");
        String sIgnoreErrors = (String) htParams.get("IGNOREERRORS");

        // All parameters are resolved. Missing optional ones are passed to the engine through
        // ftUtil.safeString. Without both a source and a destination nothing is copied and false
        // is returned.
        sSource = m_actionManager.replaceVariables(sSource);
        sDest = m_actionManager.replaceVariables(sDest);
        sPlatform = m_actionManager.replaceVariables(sPlatform);
        sFileProtection = m_actionManager.replaceVariables(sFileProtection);
        sBoolean = m_actionManager.replaceVariables(sBoolean);
        sIgnoreErrors = m_actionManager.replaceVariables(sIgnoreErrors);

        if (ftUtil.goodString(sSource) && ftUtil.goodString(sDest)) {
            Hashtable newHT = new Hashtable();
            newHT.put("SOURCE", sSource);
            newHT.put("DESTINATION", sDest);
            newHT.put("PLATFORM", ftUtil.safeString(sPlatform));
            newHT.put("FILEPROTECTION", ftUtil.safeString(sFileProtection));
            newHT.put("BOOLEAN", ftUtil.safeString(sBoolean));
            newHT.put("IGNOREERRORS", ftUtil.safeString(sIgnoreErrors));
            bRC = m_eng.copyFileAction(Constants.m_nActionCopyFile, newHT);
        }

        return bRC;
    }

    /**
     * Handles the SETLOGDIR tag setting some key properties.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean loadOMII(Hashtable htParams) {
        // Handles SETLOGDIR. If the directory still contains "Variables." after replacement it is
        // treated as unresolved, and nothing changes. Example: "C:\JumpStartKit\cs" stores
        // CSInstallDirectory as "Variables.$JSKPATH\cs", while $INSTALLDEST keeps the resolved
        // path.
        boolean bRC = true;
        String sDir = (String) htParams.get("DIRECTORY");
        sDir = m_actionManager.replaceVariables(sDir);
        if (sDir.indexOf("Variables.") != -1) {
            return true;
        }
        String sOMII = sDir + "/" + "ominstallinfo";
        String sDirCS = sDir;
        int index = sDirCS.indexOf("\\JumpStartKit");
        if (index > -1) {
            sDirCS = "Variables.$JSKPATH" + sDirCS.substring(index + "\\JumpStartKit".length());
        }
        String sharedDirectoryValue = ftUtil.pathFromSpec(sDir);
        m_htProperties.put("$INSTALLDEST", sDir);
        m_htProperties.put("CSInstallDirectory", sDirCS);
        m_htProperties.put("$LOGDIR", sOMII);
        m_htProperties.put("CSDefaultSharedDirectory", sharedDirectoryValue);
        // bCSInstall is saved before setInitialHashValues reloads the properties, and it is added
        // back after them.
        String sInstall = m_actionManager.getVariable("bCSInstall");
        String omiiFileName = sOMII + "/" + "omii.ini";
        File omiiFile = new File(omiiFileName);
        checkSpark();
        // A new location saves the current properties into it. An existing omii.ini is loaded
        // instead, and omproduct.ini there marks an installed product, which turns on property
        // backup and password handling.
        if (!omiiFile.exists()) {
            saveProperties();
            m_dependencyManager.load(sOMII);
        } else {
            setInitialHashValues(sDir);
            String productFile = sOMII + "/" + "omproduct.ini";
            File productInstalled = new File(productFile);

            if (productInstalled.exists()) {
                // UsePropertyBackup "true" restores the ini files from the backup, and a missing
                // value makes the first backup; both then set it to "false". A "false" value
                // leaves the files alone.
                String didwefailinlastrun = m_actionManager.getVariable("UsePropertyBackup");
                if (null != didwefailinlastrun && "true".equalsIgnoreCase(didwefailinlastrun)) {
                    _restoreProperties();
                    m_actionManager.addVariable("UsePropertyBackup", "false");

                } else if (didwefailinlastrun == null) {
                    // backup the properties file only first time
                    _backupProperties();
                    m_actionManager.addVariable("UsePropertyBackup", "false");
                }

                // Re-encrypt passwords that are not yet in the current encrypted form.
                SecurityBasis basis = SecurityBasis.getInstance();
                SecurityCrypto crypto = basis.getSecurityCrypto();
                List<String> properties = new ArrayList<String>();

                properties.add("CSInstallAppPassword");
                properties.add("SSUserPassword");
                properties.add("VerifySSPassword");
                properties.add("VerifyAppPassword");

                Iterator<String> propertyIt = properties.iterator();
                while (propertyIt.hasNext()) {
                    String property = propertyIt.next();
                    String prop = m_actionManager.getVariable(property);
                    if (ftUtil.goodString(prop)) {
                        if (!crypto.isEncrypted(prop)) {
                            String spassword = ftCrypto.decrypt(prop);
                            spassword = Utilities.encryptString(spassword);
                            m_actionManager.addVariable(property, spassword);
                        }
                    }
                }
            }
        }
        // CSInstallDirectory may now be JSK-relative, so it is resolved before aldeno.ini is
        // opened.
        String sIniPath = (String) m_htProperties.get("CSInstallDirectory");
        String sIniFile = sIniPath + "/" + "aldeno.ini";
        sIniFile = m_actionManager.replaceVariables(sIniFile);
        sIniFile = ftUtil.osSafeSpec(sIniFile);

        if (ftUtil.fileExists(sIniFile)) {
            try {
                FileInputStream fis = new FileInputStream(sIniFile);
                m_htFutureProperties.load(fis);
                fis.close();
                fis = null;
            } catch (Exception exception) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "loadProperties: Exception caught:  ", exception);
            }

            // Each comma-separated name from getINIVariables is looked up in aldeno.ini.
            // Names the file lacks map to null. varHashMap keeps entries from earlier calls.
            String[] strVarValue = configuration.getINIVariables().split(",");

            // Example: INI variables "a,b" with only a in the file give a mapped to its value and
            // b mapped to null.
            for (int i = 0; i < strVarValue.length; i++) {
                varHashMap.put(strVarValue[i], m_htFutureProperties.getProperty(strVarValue[i]));
            }
        }
        // The configuration gets varHashMap even when aldeno.ini does not exist.
        configuration.setINIHashVariables(varHashMap);
        // The second addVariable replaces the restored value with the configuration's install
        // choice.
        m_actionManager.addVariable("bCSInstall", sInstall);
        m_actionManager.addVariable(InstallINIProp.sProductAutoSelect, new Boolean(configuration.isProductAutoSelect()).toString());
        m_actionManager.addVariable("bCSInstall", new Boolean(configuration.isInstall()).toString());
        /*
        The DISP_ variables are used for display; default them from the actual
        app server and database type when they are not set.
         */

        if (m_actionManager.getVariable("DISP_CSInstallAppServerType") == null) {
        	// Each display variable gets the real value only when it has none yet and the real
        	// value exists.
        	String sInstallAppServer = m_actionManager.getVariable("CSInstallAppServerType");
        	if(sInstallAppServer!=null){
        		m_actionManager.addVariable("DISP_CSInstallAppServerType",sInstallAppServer);
        	}
        }

        if (m_actionManager.getVariable("DISP_CSInstallDatabaseType") == null) {
        	String sInstallDatabase = m_actionManager.getVariable("CSInstallDatabaseType");
            if(sInstallDatabase!=null){
                m_actionManager.addVariable("DISP_CSInstallDatabaseType",sInstallDatabase);
            }
        }

        // Create log file.
        createLogs(ftUtil.osSafeSpec(sOMII + "/" + "install_log.log"), configuration.installDebugProp);

        // Let the dependency manager handle queued products for delivery installs in auto-select mode
        boolean isDelivary = false;
        // A Development property of "FALSE", in any case, marks a delivery install. Queued
        // products are then handled by the dependency manager only when auto-select is on.
        if (m_htProperties.get("Development") != null) { 
    		if ((((String) m_htProperties.get("Development")).equalsIgnoreCase("FALSE")))
                isDelivary = true;
        }

        if (m_actionManager.getConfig().isProductAutoSelect() && isDelivary)
            m_actionManager.getConfig().getDepandancyMgr().manageQueuedProduct(isDelivary, true);

        return bRC;
    }

    /**
     * Takes the backup of all properties files
     */
    private boolean _backupProperties() {
        // The debug line is printed only with debugging on; the copy itself is done by
        // _handleProperties.
        if (configuration.isDebugOn())
            System.out.println("Backing the properties file");

        return _handleProperties(false);
    }

    /**
     * Restores all the properties files
     */
    private boolean _restoreProperties() {
        if (configuration.isDebugOn())
            System.out.println("Restoring the properties file");

        return _handleProperties(true);
    }

    /**
     * Backs up or restores all the properties files
     *
     * @param restore will restore if true else will backup if false
     */
    private boolean _handleProperties(boolean restore) {

        // Copies the .ini files at the top level of CSInstallDirectory to or from its
        // propertybackup subfolder. The filter accepts files only, so subfolders are not followed.
        // Restore overwrites the current files. Errors are logged and return false.
        boolean result = false;
        String csInstallDirPath = m_actionManager.getVariable("CSInstallDirectory");
        String propertyBackupPath = csInstallDirPath + "/" + "propertybackup";
        File propertyBackup = new File(propertyBackupPath);

        File csInstallDir = new File(csInstallDirPath);
        IOFileFilter iniSuffixFilter = FileFilterUtils.suffixFileFilter(".ini");
        FileFilter iniFileFilter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, iniSuffixFilter);
        try {
            if (!restore)
                FileUtils.copyDirectory(csInstallDir, propertyBackup, iniFileFilter);
            else
                FileUtils.copyDirectory(propertyBackup, csInstallDir, iniFileFilter);

            result = true;
        } catch (IOException e) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "Unable to create a backup of all property files ", e);
            result = false;
        }
        return result;
    }



    /**
     * Add a variable to the given ini file.
     *
     * @param sName Name of the variable.
     * @param sValue Value of the variable.
     * @param sFile The ini file to use when adding the values.
     */
    public void addVariableIni(String sName, String sValue, String sFile) {
        // Loads the whole file, sets one key and writes everything back, so comments and key order
        // in the file are lost. Empty names or values do nothing, and a missing file is logged.
        if (ftUtil.goodString(sName) && ftUtil.goodString(sValue)) {
            try {
                FileInputStream fis = new FileInputStream(sFile);
                Properties props = new Properties();
                try {
                    props.load(fis);
                } finally {
                    fis.close();
                }
                props.setProperty(sName, sValue);
                FileOutputStream fos = new FileOutputStream(sFile);
                // The header comment is the build version text with newlines replaced by spaces,
                // so it is written as a single comment line.
                props.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
                fos.close();
                fos = null;
            } catch (Exception exception) {
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "addVariable: Exception caught:  ", exception);
            }
        }
    }

    protected void createLogs(String sPath, String sLevel) {
        // With log overwriting on, the old log file is deleted first. The attributes set the log
        // file, roll, size and standard-output forwarding, and in GUI display mode also the
        // dialog's text area. release drops the factory's cached Log instances, so loggers
        // obtained afterwards are created anew.
        LogFactory factory = LogFactory.getFactory();

        if (configuration.isOverWriteLog()) {
            if (ftUtil.fileExists(sPath)) {
                ftUtil.deletefile(sPath);
            }
        }

        factory.setAttribute("logging.file", sPath);
        factory.setAttribute("logging.roll", configuration.getLogRoll());
        factory.setAttribute("logging.maxlogsize", configuration.getLogSize());
        factory.setAttribute("DoStandardLog", configuration.forwardToStdOut);

        if (configuration.isDisplay() && !configuration.isSilentInstall()) {
            factory.setAttribute("ScrollPane", installDialog.getScrollPane());
            factory.setAttribute("TextArea", installDialog.getTextArea());
        }
        factory.release();
    }

    /**
     * Handles the DIALOGDELETEFILE tag for deleting files during the
     * inital dialog processing.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean handleDialogDeleteFileAction(Hashtable htParams) {
        // Resolves every parameter and passes the optional ones through ftUtil.safeString. Without
        // a source nothing is deleted and false is returned.
        boolean bRC = false;
        String sSource = (String) htParams.get("SOURCE");
        String sPlatform = (String) htParams.get("PLATFORM");
        String sDeleteFolder = (String) htParams.get("DELETEFOLDER");
        String sIgnoreErrors = (String) htParams.get("IGNOREERRORS");
        sSource = m_actionManager.replaceVariables(sSource);
        sPlatform = m_actionManager.replaceVariables(sPlatform);
        sDeleteFolder = m_actionManager.replaceVariables(sDeleteFolder);
        sIgnoreErrors = m_actionManager.replaceVariables(sIgnoreErrors);
        if (ftUtil.goodString(sSource)) {
            Hashtable newHT = new Hashtable();
            newHT.put("SOURCE", sSource);
            newHT.put("PLATFORM", ftUtil.safeString(sPlatform));
            newHT.put("DELETEFOLDER", ftUtil.safeString(sDeleteFolder));
            newHT.put("IGNOREERRORS", ftUtil.safeString(sIgnoreErrors));
            bRC = m_eng.deleteFileAction(Constants.m_nActionDeleteFile, newHT);
        }
        return bRC;
    }

    public String setConnectString(String sIniFile, String sHost, String sPort, String sPrefix) {
        String sConnectString = "";
        sIniFile = m_actionManager.replaceVariables(sIniFile);
        try {
            FileInputStream fis = new FileInputStream(sIniFile);
            Properties props = new Properties();
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
            String sCgiPath = props.getProperty("ft.cgipath");
            if (ftUtil.goodString(sPrefix)) {
                sConnectString = sPrefix + "://" + sHost + ":" + sPort + sCgiPath;
            } else {
                sConnectString = "http://" + sHost + ":" + sPort + sCgiPath;
            }
        } catch (java.io.IOException ie) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setConnectString: IOException encountered while reading the properties file: " + sIniFile + ".  Exception = ", ie);
        }

        return sConnectString;
    }

    /**
     * Handles the PROPEDITOR tag to set specific properties in a specific ini file.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean propEdit(Hashtable htParams) {
        // BOOLEAN "false" skips editing. Visible GUI editing stalls the install dialog, opens the
        // editor, starts a PropEditorPing and returns true at once. Headless editing loads,
        // updates and saves the file, where a non-null doFileSave result means failure, and then
        // rebuilds the connect string.
        boolean bRC = true;
        mPropertyFile = (String) htParams.get("FILENAME");
        mPropertyFile = m_actionManager.replaceVariables(mPropertyFile);

        String sDatabaseType = (String) htParams.get("DBTYPE");
        String sDisplay = (String) htParams.get("DISPLAY");
        String sDoPropEdit = (String) htParams.get("BOOLEAN");
        boolean bDoPropEdit = true;
        if (ftUtil.goodString(sDoPropEdit)) {
            if (sDoPropEdit.equalsIgnoreCase("false")) {
                bDoPropEdit = false;
            }
        }
        /*
        In silent installs a PROPEDITOR action with a database type reinitializes the
        database properties again, unless this is an upgrade.
         */

        if (configuration.isSilentInstall() && null != sDatabaseType && ftUtil.goodString(sDatabaseType)) {
            if (m_bDoDBInit == false) {
                if (!"upgrade".equalsIgnoreCase(m_actionManager.getVariable("CSInstallType"))) {
                    m_bDoDBInit = true;
                } else {
                    m_bDoDBInit = false;
                }
            }
        }

        if (bDoPropEdit) {
            if (configuration.isDisplay() && "true".equalsIgnoreCase(sDisplay) && !configuration.isSilentInstall()) {
                (installDialog.getJFrame()).setEnabled(false);
                installDialog.stall(true);
                pe = new PropEditor();
                pe.theFile = mPropertyFile;
                pe.processFile(pe.theFile);
                if (m_bDoDBInit) {
                    pe.initializeDBProps(sDatabaseType, true);
                }
                new PropEditorPing(this).start();
            } else {
                pe = new PropEditor(mPropertyFile);
                pe.setDoSysOutMsgs(false);
                bRC = pe.loadFile();

                if (bRC) {
                    if (m_bDoDBInit) {
                        pe.initializeDBProps(sDatabaseType, true);
                    }
                    // making DoDBInit flag back to false after updating properties
                    if (configuration.isSilentInstall()) {
                        this.m_bDoDBInit = false;
                    }
                    pe.UpdateProps();
                    String sRC = "property save error!";

                    try {
                        sRC = pe.doFileSave();
                        if (sRC != null) {
                            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "propEdit: Error saving the properties file: " + mPropertyFile + "Error = " + sRC);
                            bRC = false;
                        }
                    } catch (Exception e) {
                        LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "propEdit: Exception encountered while saving the properties file: " + mPropertyFile + ".  Exception = ", e);
                        bRC = false;
                    }

                }

                if (bRC) {
                    setCSConnectVar();
                }

            }
        }
        return bRC;
    }

    /**
     * Sets the CSSetup application server type for the install to occur on.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean setAppServerType(Hashtable htParams) {
        // The new type is used by every engine built later and is stored as $$$AppServerType.
        sAppServerType = (String) htParams.get("APPSERVERTYPE");
        m_htProperties.put("$$$AppServerType", sAppServerType);
        return true;
    }

    /**
     * If the install type is marked as UNINSTALL, this routine allows the CSSetup application server to
     * perform an uninstall.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean setInstallType(Hashtable htParams) {
        // Only "UNINSTALL", in any case, selects uninstall; any other value, including null,
        // selects a normal install.
        String sInstallType = (String) htParams.get("TYPE");
        if ("UNINSTALL".equalsIgnoreCase(sInstallType)) {
            m_dependencyManager.setInstallTypeNormal(false);
            m_htProperties.put("$$$InstallType", "UNINSTALL");
        } else {
            m_dependencyManager.setInstallTypeNormal(true);
            m_htProperties.put("$$$InstallType", "NORMAL");
        }
        return true;
    }

    /**
     * Sets a generic variable with the given name and value into the properties hash table.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean setVariable(Hashtable htParams) {
        // Only the value has its variables replaced, not the name. The change is saved to omii.ini
        // at once.
        boolean bRC = true;
        String sName = (String) htParams.get("NAME");
        String sValue = (String) htParams.get("VALUE");
        sValue = m_actionManager.replaceVariables(sValue);
        m_actionManager.addVariable(sName, sValue);
        saveProperties();
        return bRC;
    }

    /**
     * The variable is removed from the action manager and the properties are saved at once.
     */
    protected boolean removeVariable(Hashtable htParams) {
        String sName = (String) htParams.get("NAME");
        m_actionManager.removeVariable(sName);
        saveProperties();
        return true;
    }

    /**
     * Since properties files an be wiped out after a run of the installer, any fields marked
     * with GETPROPVAL need to be reread after they set their value.  This routine is called
     * from doneProperty() once a property file has been edited.
     */
    protected boolean reDoGetPropVals() {
        // Replays the requests in recorded order with bDoInsert false, so the list does not grow.
        // The loop stops at the first failure.
        boolean bRC = true;
        GetPropValue gpv = null;
        String sPropFile = null;
        String sProperty = null;
        String sName = null;
        String sEncrypt = null;
        String sInitValue = null;
        String sOSPath = null;
        Iterator it = m_vGetPropVals.iterator();
        while (it.hasNext() && bRC) {
            gpv = (GetPropValue) it.next();
            sPropFile = gpv.m_sPropFile;
            sProperty = gpv.m_sProperty;
            sName = gpv.m_sName;
            sEncrypt = gpv.m_sEncrypt;
            sInitValue = gpv.m_sInitValue;
            sOSPath = gpv.m_sOSPath;
            bRC = doGetPropValAction(sPropFile, sProperty, sName, sEncrypt, sInitValue, sOSPath, false);
        }
        return bRC;
    }

    /**
     * Performs the action for both the GETPROPVAL and the GETPROPVALINLINE tag.  Gets a specific property
     * value out of the given property file and makes it available for use in the install.
     * @param sPropFile The file to access for the property.
     * @param sProperty The specific property to get the value for.
     * @param sName The name to use when storing the value.
     * @param sEncrypt Indicates if the value should be encrypted.
     * @param sInitValue The value to put in the sName if no value could be found in the property file.
     * @param sOSPath Indicates if the value is a path value only.
     * @param bDoInsert Forces the GetPropValue object to be inserted in the queue of GetPropValues if set to true.
     */
    protected boolean doGetPropValAction(String sPropFile, String sProperty, String sName, String sEncrypt, String sInitValue, String sOSPath, boolean bDoInsert) {
        // PROPFILE, PROPERTY and NAME must all be non-empty, or the call fails and is logged. When
        // the file exists, an empty value becomes CS.Empty and is never encrypted. A missing file
        // falls back to INITIALVALUE, and returns false when there is none.
        boolean bRC = false;
        String sPropFileValue = "";

        if ((ftUtil.goodString(sPropFile)) && (ftUtil.goodString(sProperty)) && (ftUtil.goodString(sName))) {
            sPropFile = m_actionManager.replaceVariables(sPropFile);
            sPropFile = ftUtil.osSafeSpec(sPropFile);
            if (bDoInsert) {
                // The request is recorded before the file is read, so a request for a missing file
                // is still read again after editing.
                GetPropValue gpv = new GetPropValue(sPropFile, sProperty, sName, sEncrypt, sInitValue, sOSPath);
                m_vGetPropVals.add(gpv);
            }

            if (ftUtil.fileExists(sPropFile)) {
                boolean bGotProperty = false;
                sProperty = m_actionManager.replaceVariables(sProperty);
                pe = new PropEditor(sPropFile);
                pe.setDoSysOutMsgs(false);
                pe.loadFile();
                sPropFileValue = pe.getProperty(sProperty);
                if (!ftUtil.goodString(sPropFileValue)) {
                    sPropFileValue = "CS.Empty";
                    sEncrypt = "false";
                }
                if ("true".equalsIgnoreCase(sEncrypt)) {
                    sPropFileValue = ftCrypto.encrypt(sPropFileValue);
                }
                if ("true".equalsIgnoreCase(sOSPath)) {
                    sPropFileValue = ftUtil.osSafeSpec(sPropFileValue);
                }
                if (ftUtil.goodString(sPropFileValue)) {
                    // A value with a JumpStartKit path is turned into its variable form before it
                    // is stored.
                    int index = sPropFileValue.indexOf("\\JumpStartKit");
                    if (index > -1) {
                        sPropFileValue = m_actionManager.replaceJSKVariables(sPropFileValue);
                    }

                    m_actionManager.addVariable(sName, sPropFileValue);
                    bGotProperty = true;
                } else if (ftUtil.goodString(sInitValue)) {
                    sInitValue = m_actionManager.replaceVariables(sInitValue);
                    m_actionManager.addVariable(sName, sInitValue);
                    bGotProperty = true;
                }
                if (bGotProperty) {
                    saveProperties();
                }
                bRC = true;
            } else if (ftUtil.goodString(sInitValue)) {
                sInitValue = m_actionManager.replaceVariables(sInitValue);
                m_actionManager.addVariable(sName, sInitValue);
                saveProperties();
                bRC = true;
            }
        } else {
            bRC = false;
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "doGetPropValAction:  Invalid string passed into doGetPropValAction.");
        }
        return bRC;
    }

    /**
     * Performs the GETPROPVAL tag, most action is driven by the helper routine doGetPropValAction.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean getPropValAction(Hashtable htParams) {
        // On a platform that runForPlatform rejects, the action is skipped, returns true and
        // records nothing.
        String sPropFile = (String) htParams.get("PROPFILE");
        String sProperty = (String) htParams.get("PROPERTY");
        String sName = (String) htParams.get("NAME");
        String sEncrypt = (String) htParams.get("ENCRYPT");
        String sInitValue = (String) htParams.get("INITIALVALUE");
        String sPlatform = (String) htParams.get("PLATFORM");
        String sOSPath = (String) htParams.get("OSSPECIFICPATH");

        boolean bRC = false;
        if (CSSetupEngine.runForPlatform(sPlatform)) {
            bRC = doGetPropValAction(sPropFile, sProperty, sName, sEncrypt, sInitValue, sOSPath, true);
        } else {
            bRC = true;
        }
        return bRC;
    }

    /**
     * Sets what ever value was passed in for the property into the property file specified.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean setPropValAction(Hashtable htParams) {
        // Writes one property after resolving file, name and value. CS.Empty stands for an empty
        // value, and a missing file is created first. ENCRYPT passes the decrypted value with the
        // encrypt flag set. The result is always true.
        boolean bRC = true;
        String sKeepProperty = "false";
        String sPropFile = (String) htParams.get("PROPFILE");
        String sProperty = (String) htParams.get("PROPERTY");
        String sValue = (String) htParams.get("VALUE");
        String sEncrypt = (String) htParams.get("ENCRYPT");
        String sDBTypeChange = (String) htParams.get("DBTYPECHANGE");
        sKeepProperty = (String) htParams.get("KEEPPROPERTY");

        // Single installs never keep the existing property.
        if (m_actionManager.getVariable("CSInstallType") != null) {
            if (m_actionManager.getVariable("CSInstallType").equalsIgnoreCase("single")) {
                if ("true".equalsIgnoreCase(sKeepProperty)) {
                    sKeepProperty = "false";
                }
            }
        }

        String sPlatform = (String) htParams.get("PLATFORM");
        String sOSPath = (String) htParams.get("OSSPECIFICPATH");

        boolean bCSPropFile = false;
        boolean bEncrypt = false;
        if (CSSetupEngine.runForPlatform(sPlatform)) {
            sPropFile = m_actionManager.replaceVariables(sPropFile);
            sPropFile = ftUtil.osSafeSpec(sPropFile);
            sProperty = m_actionManager.replaceVariables(sProperty);
            sValue = m_actionManager.replaceVariables(sValue);
            if (sValue.indexOf("\\JumpStartKit") != -1) {
                sValue = m_actionManager.replaceJSKVariables(sValue);
            }

            if (sValue.equals("CS.Empty")) {
                sValue = "";
            }
            // Make sure the file is there
            int i = sPropFile.indexOf("aldeno.ini");
            if (i > 0) { // must be a aldeno.ini file
                bCSPropFile = true;
            }

            if (!ftUtil.fileExists(sPropFile)) {
                try {
                    if (bCSPropFile) {
                        // For aldeno.ini the parent folder is created first, for example
                        // "/opt/cs/aldeno.ini" gives "/opt/cs". Other missing files are only
                        // created empty, so their folder must already exist.
                        String sPropFileDir = sPropFile.substring(0, sPropFile.lastIndexOf("aldeno.ini") - 1);
                        ftUtil.ensureFolder(sPropFileDir);
                    }

                    // create an empty file so it's available for editing
                    FileOutputStream fos = new FileOutputStream(sPropFile);
                    // Closing right away leaves an empty file that PropEditor can load.
                    fos.close();
                } catch (java.io.IOException ioe) {
                    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "setPropValAction: IOException encountered for the file: " + sPropFile + ".  Exception = ", ioe);
                }
            }

            pe = new PropEditor(sPropFile);
            pe.setDoSysOutMsgs(false);
            pe.loadFile();
            //See if the DBType is changing and if so indicate we need
            //to force a reload of the database.
            if ("true".equalsIgnoreCase(sDBTypeChange)) {
                String sSavedDBType = pe.getProperty(sProperty);
                if (ftUtil.goodString(sSavedDBType)) {
                    if (sSavedDBType.equalsIgnoreCase(sValue)) {

                        if (m_bFirstTimeThrough) {
                            m_bDoDBInit = false;
                        }
                    } else {
                        if (!"upgrade".equalsIgnoreCase(m_actionManager.getVariable("CSInstallType"))) {
                            m_bDoDBInit = true;
                        } else {
                            m_bDoDBInit = false;
                        }
                    }
                } else {
                    m_bDoDBInit = true;
                }
                m_bFirstTimeThrough = false;
            }

            if ("true".equalsIgnoreCase(sEncrypt)) {
                bEncrypt = true;
                sValue = ftCrypto.decrypt(sValue);
            }
            if ("true".equalsIgnoreCase(sOSPath)) {
                // use native environment conventions for folder names
                sValue = ftUtil.osSafeSpec(sValue); // on Windows systems, will convert to back slash
            }
            pe.setProperty(sProperty, sValue, sKeepProperty, bEncrypt);
        }
        return bRC;
    }

    /**
     * Handles the DELETEPROPERTY tag and deletes the given property from the
     * given property file.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean deletePropertyAction(Hashtable htParams) {
        // A missing file is not an error; the action returns true without changes.
        String sPropFile = (String) htParams.get("PROPFILE");
        String sProperty = (String) htParams.get("PROPERTY");
        boolean bRC = true;

        sPropFile = m_actionManager.replaceVariables(sPropFile);
        sPropFile = ftUtil.osSafeSpec(sPropFile);

        if (ftUtil.fileExists(sPropFile)) {
            pe = new PropEditor(sPropFile);
            pe.setDoSysOutMsgs(false);
            pe.loadFile();
            sProperty = m_actionManager.replaceVariables(sProperty);
            bRC = pe.deleteProperty(sProperty);
        }
        return bRC;
    }

    /**
     * Example: ARGUMENT "source=a.xml#target=b.txt" sets source a.xml and target b.txt. Any key
     * other than source sets the target, and pieces without exactly one "=" are ignored.
     * Conversion runs only when both files are known and needed; the result is always true.
     */
    protected boolean convertLoggerAction(Hashtable htParams) {
        boolean bRC = true;
        String arguments = (String) htParams.get("ARGUMENT");
        arguments = m_actionManager.replaceVariables(arguments);
        if (arguments != null) {
            String[] variables = arguments.split("#");
            String sourcefile = null;
            String targetfile = null;
            for (String files : variables) {
                String[] vars = files.split("=");
                if (vars != null && vars.length == 2) {
                    String str = vars[0];
                    if (str.equalsIgnoreCase("source")) {
                        sourcefile = vars[1];
                    } else {
                        targetfile = vars[1];
                    }
                }
            }
            if (sourcefile != null && targetfile != null) {
                LoggerConvertor c = new LoggerConvertor(sourcefile, targetfile);
                if (c.doWeNeedToConvert()) {
                    c.convert();
                    c.save();
                }
                bRC = true;
            }
        }
        return bRC;
    }

    /**
     * SETACTION supports only the logger conversion name; any other NAME does nothing and returns
     * true.
     */
    public boolean handleActions(Hashtable htParams) {
        String name = (String) htParams.get("NAME");
        if ("ConvertLoggerToLog4J".equalsIgnoreCase(name)) {
            return convertLoggerAction(htParams);
        }
        return true;
    }

    /**
     * Stores the version of a product if it is already installed in the system
     * with the given product name.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean getProductVersionAction(Hashtable htParams) {
        // The version is stored only when the product reports one; a product that is not installed
        // still returns true. Empty names return false and are logged.
        String sProductName = (String) htParams.get("PRODUCTNAME");
        String sVar = (String) htParams.get("VAR");
        boolean bRC = true;
        String sInstalledVersion = "";
        if ((ftUtil.goodString(sProductName)) && (ftUtil.goodString(sVar))) {
            sInstalledVersion = m_dependencyManager.getProductVersion(sProductName);
            if (ftUtil.goodString(sInstalledVersion)) {
                m_actionManager.addVariable(sVar, sInstalledVersion);
                saveProperties();
                bRC = true;
            }
        } else {
            bRC = false;
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "getProductVersionAction:  Invalid string passed into GetProductVersion");
        }
        return bRC;
    }

    /**
     * Marks the given subcomponent as being installed/uninstalled.
     *
     * @param htParams Hashtable of parameters.
     * @return boolean
     */
    protected boolean markProductInstalledAction(Hashtable htParams, boolean bUninstall) {
        // The first parser that knows the subcomponent decides the result. Uninstalling also
        // deletes its key from omii.ini under $LOGDIR. An unknown subcomponent is logged and
        // returns false.
        boolean bRC = false;
        String sSubcomponent = (String) htParams.get("SUBCOMPONENTNAME");
        int nSize = m_vParsers.size();
        for (int ni = 0; ni < nSize; ni++) {
            InstallDlgParser p = (InstallDlgParser) m_vParsers.elementAt(ni);
            ProductID pid = p.getSubComponent(sSubcomponent);
            if (pid != null) {
                if (bUninstall) {
                    m_dependencyManager.markProductUnInstalled(pid);
                    Hashtable ht = new Hashtable();
                    ht.put("PROPERTY", sSubcomponent);
                    ht.put("PROPFILE", "Variables.$LOGDIR" + File.separator + "omii.ini");
                    deletePropertyAction(ht);
                } else {
                    m_dependencyManager.markProductInstalled(pid);
                }
                bRC = true;
                break;
            }
        }
        if (!bRC) {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "markProductInstallAction:  Could not find the component named: " + sSubcomponent);
        }
        return bRC;
    }

    public String getActionDisplayName(String sAction, Hashtable htParams) {
        // Every action has an empty display name.
        return "";
    }

    public boolean executeActionImmediately(String sAction, Hashtable htParams) {
        // Returns false for these nine action names and true for every other, including
        // SETVARIABLE and DIALOGCOPY.
        if ("PROPEDITOR".equals(sAction) || "MARKINSTALLED".equals(sAction) || "MARKUNINSTALLED".equals(sAction) || "GETPROPVALINLINE".equals(sAction) || "SETPROPVALINLINE".equals(sAction) || "DELETEPROPERTY".equals(sAction) || "IF".equals(sAction) || "IFINSTALLED".equals(sAction) || "SETACTION".equals(sAction)) {
            return false;
        } else {
            return true;
        }
    }
    //---------------------------------------------------------------------------------------------
    // inner class for listeners
    //---------------------------------------------------------------------------------------------
    void exitButton_ancestorMoved(AncestorEvent event) {
    }

    /**
     * Sends ancestorMoved events from exitButton to the empty handler above, but only in GUI mode;
     * the other ancestor events are ignored.
     */
    class SymAncestor implements AncestorListener {

        public void ancestorMoved(AncestorEvent event) {
            Object object = event.getSource();
            if (object == exitButton) {
                if (!configuration.isSilentInstall()) {
                    exitButton_ancestorMoved(event);
                }
            }
        }

        public void ancestorAdded(AncestorEvent event) {
        }

        public void ancestorRemoved(AncestorEvent event) {
        }
    }
}
