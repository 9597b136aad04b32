/*
 * Edits a Java properties or ini file through a Swing window, or, when started with -nodisplay,
 * fills in missing default properties and rewrites the file with no window at all. LoadAllProps
 * reads the file into ftProps and obtains a Descriptions object that supplies categories, defaults
 * and password names. It also copies password values into the parallel pwords/values arrays,
 * decrypting them when the file carries hidden.encrypted=true. loadListBoxes then builds one list
 * tab per category and adds defaults for absent properties; ordinary edits go straight into
 * ftProps, while passwords stay in values until encryptPasswords writes them back during
 * doFileSave. The bDisplay flag separates the two modes, and Swing calls must be guarded by it
 * because the headless constructor creates no components. Recently opened files are kept in user
 * Preferences under the keys File0 to File7 and are rebuilt into the File menu after each open.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Properties.Descriptions;
import COM.AldeNo.Apps.Properties.Flush;
import COM.AldeNo.Apps.Properties.NewProperty;
import COM.AldeNo.Apps.Properties.dbChooser;
import COM.AldeNo.Apps.Util.EditPassWordDialog;
import COM.AldeNo.Apps.Util.FCursor;
import COM.AldeNo.Apps.Util.JAboutDialog;
import COM.AldeNo.Apps.Util.MessageDialog;
import COM.AldeNo.Apps.Util.QuestionDialog;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.IntegerVersion;
import COM.AldeNo.Util.Version;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftFileFilter;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Property File Editor class.
 *
 */
public class PropEditor {
    /**
     * Search modes passed to SearchAndSelect; the mode of the last search is kept in
     * mLastSearchMode so Find Again repeats the same kind of match.
     */
    static final int    SEARCH_BY_NAME  = 0;
    static final int    SEARCH_BY_VALUE = 1;
    static final int    SEARCH_BY_DESC  = 2;
    /**
     * Index of the "User Defined" tab. CreateNewList is always called for it first, in the
     * constructor and in ClearListsAndTabs, so it sits at index 0, and loadListBoxes puts file
     * keys that have no description there.
     */
    static final int    USER            = 0;

    /**
     * Polled every 250 ms by run(). It is cleared only in My_WindowClosing once bQuit is set,
     * which ends run() and lets main save the recent-file list and exit.
     */
    boolean             bRunning        = true;
    boolean             bBackup         = false;
    /**
     * Two-step close: My_WindowClosing disposes the frame only when this is true and otherwise
     * routes through miExit_Action, which sets it after checking for unsaved changes.
     */
    boolean             bQuit           = false;
    /**
     * True when ftProps holds changes not yet written to disk. changedCheck, miFlush_Action and
     * miExit_Action test it, and doFileSave and showOptions clear it.
     */
    boolean             bChanged        = false;
    /**
     * True while the value field holds typed text that has not been accepted with ok_pressed;
     * text_change disables the property list while it is set, and doStatus shows the Accept/Reset
     * hint.
     */
    boolean             bValChanged     = false;
    /**
     * Set by loadListBoxes when default values were added for missing properties; processFile then
     * lists the keys collected in newProps and marks the file changed.
     */
    boolean             bUpdated        = false;
    /**
     * False in headless mode, where mJFrame, the lists and the buttons are all null; cursor
     * changes, getFrame and the list building in loadListBoxes and LoadAllProps check it first.
     */
    boolean             bDisplay        = false;

    /**
     * True while a password property is selected. password() writes the mask into the field at
     * that time, so text_change must not treat that text as an edit.
     */
    boolean             bPassSelected   = false;
    boolean             bEncrypted      = false;
    /**
     * When false, LoadAllProps suppresses its console note that passwords will be encrypted on
     * save; set through setDoSysOutMsgs before loading.
     */
    boolean             bSysOutMsgs     = true;

    /**
     * Parallel arrays filled by LoadAllProps: pwords[i] is a password property name from
     * desc.passwords() and values[i] its plaintext value, with psize as their length (0 when desc
     * names no passwords). values is only allocated when psize is above zero.
     */
    int                 psize;
    String[]            pwords;
    String[]            values;

    /**
     * Text and mode of the last search, reused to prefill the search prompt and by Find Again.
     */
    String              mLastSearchString = "";
    int                 mLastSearchMode = SEARCH_BY_NAME;

    /**
     * Descriptions for the current file, replaced on every LoadAllProps; it falls back to
     * Descriptions.getEmpty() so it is not null after a load.
     */
    Descriptions        desc            = null;
    MyDocumentListener  mMyDocListener;
    MyKeyListener       mMyKeyListener;
    MyAction            lAction;
    /**
     * Preferences key prefix for recent files; with MAX_SAVED_FILENAMES the keys run File0 through
     * File7.
     */
    static final String fprefix         = "File";
    static final int    MAX_SAVED_FILENAMES = 8;                   // max number of saved filenames
    static final String USER_DIR        = "user.dir";

    /**
     * FileMenuIndex is the File menu position after the second separator, where LoadSavedFilenames
     * inserts recent-file items ahead of Exit; FileAction is the listener attached to those items.
     */
    JMenu               FileMenu;
    MyAction            FileAction;
    int                 FileMenuIndex   = -1;
    /**
     * Number of File menu entries LoadSavedFilenames inserted, counting the trailing separator, so
     * they can be removed before the next rebuild. Three saved files give 4.
     */
    int                 AddedRecentFiles = 0;

    // the list of recently opened file names
    ArrayList<String>    mSavedFileNames = new ArrayList<>(MAX_SAVED_FILENAMES);
    /**
     * Recent-file JMenuItems in the same order as mSavedFileNames; MyAction compares the event
     * source with each of them and opens the item's text as a file name.
     */
    Vector              menuItems       = new Vector(MAX_SAVED_FILENAMES);
    /**
     * User Preferences node for this class's package, holding the recent files, lastDirOpened, and
     * the flush host, port and url.
     */
    private Preferences _prefs;
    String              m_sLastDirOpened;
    /**
     * Flush Server settings, loaded from preferences just before the Flush dialog opens and
     * written back only when the dialog ends with OK.
     */
    String              m_sHost         = "";
    String              m_sPort         = "";
    String              m_sUrl          = "";

    /**
     * Index i in propertyLists, in propertyListModels and in mTabs always refers to the same tab,
     * because CreateNewList appends to all three together and ClearListsAndTabs empties them
     * together.
     */
    Vector              propertyLists   = new Vector();            // Vector of tabs each containing a list box
    Vector              propertyListModels = new Vector();          // Vector of tabs each containing a list model for the corresponding
                                                                    // list box

    String              m_sDBProps      = "/cs.dbtype" + "/cc.primary" + "/cc.unique" + "/cc.null" + "/cc.datetime"
            + "/cc.datepicture" + "/cc.stringpicture" + "/cc.char" + "/cc.varchar" + "/cc.bigtext" + "/cc.blob"
            + "/cc.smallint" + "/cc.integer" + "/cc.bigint" + "/cc.numeric" + "/cc.double" + "/cc.maxvarcharsize"
            + "/cc.rename" + "/cc.forcelower" + "/cc.ignoreTblCase" + "/";

    // Buttons and Text fields
    JTextField          valText;
    /**
     * Read-only, word-wrapped area that shows the Descriptions text for the selected property; it
     * sits in a scroll pane built by doRight.
     */
    JTextArea           descText;
    JLabel              popvallabel;
    JButton             okbtn, resetbtn, newbtn, copybtn, delbtn, editbtn;
    JLabel              status;
    /**
     * Created only by the no-argument constructor; null in headless mode.
     */
    JFrame              mJFrame;
    dbChooser           dbc             = null;

    // Menu items
    JMenuBar            mainMenuBar;
    JMenu               menuFile;
    JMenuItem           miOpen, miSave, miExit;
    JMenuItem           miFlush;
    JMenu               menuSearch;
    JMenuItem           miSubstring, miSearchValue, miSearchDesc, miSearchAgain;
    JMenu               menuHelp;
    JMenuItem           miAbout;
    JMenu               menuOptions;
    JMenuItem           miChangeDatabase;

    // TabbedPane
    JTabbedPane         mTabs;

    /**
     * empty is used both as a blank display value and as the default for missing preference keys.
     */
    static final String empty           = "";
    /**
     * Placeholder that the constructor adds to the first list while the frame is sized and laid
     * out, then removes again, mirroring the "deleteme" entries in loadListBoxes.
     */
    static final String garbage         = "unreal";
    /**
     * Mask shown in the value field instead of a password or an encrypted value; ok_pressed
     * recognises it so that accepting the mask does not overwrite an encrypted value.
     */
    static final String pstring         = "**********";

    public String       theFile         = null;         // Has fully qualified filename
    public Properties   ftProps         = null;         // Contains property name/value pairs
    /**
     * Names and values of properties added while loading (defaults or a re-encrypted email
     * password), shown by processFile in a message and cleared when another file is opened.
     */
    HashMap             newProps        = new HashMap();

    /**
     * Whether the editor is still running.
     *
     * @returns
     */
    public boolean running() {
        return bRunning;
    }

    /**
     * Encrypts with SecurityBasis.encryptAuthpassword; encryptPasswords calls it for each
     * non-blank password before saving.
     */
    public String peEncrypt(String pass) {
        return SecurityBasis.getInstance().encryptAuthpassword(pass);
    }

    /**
     * Decryption is tried in two stages. desc.decrypt comes first, and when it returns the input
     * unchanged and SecurityCrypto reports the text as encrypted,
     * SecurityBasis.decryptAuthpassword is tried. Text that neither stage changes and that is not
     * reported as encrypted, such as a plain "abc", is returned as is. Requires desc, so
     * LoadAllProps must have run.
     */
    public String peDecrypt(String pass) {

        SecurityBasis securityBasis = SecurityBasis.getInstance();
        SecurityCrypto crypto = securityBasis.getSecurityCrypto();
        String result = pass;

        String maybe = desc.decrypt(pass);
        if (maybe.equals(pass)) {
            if (crypto.isEncrypted(pass)) {
                result = securityBasis.decryptAuthpassword(pass);
                // Still encrypted after both attempts means the value cannot be shown or re-saved,
                // so the process stops instead of editing ciphertext.
                if (result.equals(pass) && crypto.isEncrypted(result)) {
                    System.out
                            .println("\n\nCan not edit properties!\n\nPasswords encrypted but can not be decrypted!");
                    System.exit(0);
                }
            }
        } else {
            result = maybe;
        }
        return result;
    }

    /**
     * Main method
     *
     * @param args
     * @returns
     */
    public static void main(String args[]) {
        // Arguments are an optional "-nodisplay" followed by the file path; with no arguments the
        // window opens with no file. The path must contain File.separator and its directory must
        // exist, so a bare name such as "x.properties" makes lastIndexOf return -1 and the program
        // exits. "-nodisplay" with no path also exits.
        String theFile = null;
        boolean bVis = true;
        String exitmsg = null;

        if (args.length > 0) {
            int i = 0;
            if ("-nodisplay".equals(args[i])) {
                bVis = false;
                i++;
            }
            if (args.length > i) {
                theFile = args[i];
            } else if (!bVis) {
                System.out.println("Illegal file specification:\n\n");
                System.exit(0);
            }
            theFile = ftUtil.osSafeSpec(theFile);
            int j = theFile.lastIndexOf(File.separator);
            String sDirPath = j < 0 ? null : theFile.substring(0, j);
            if (sDirPath == null || !ftUtil.fileExists(sDirPath)) {
                System.out.println("\nThe specified path does not exist.");
                System.out.println("The property editor is closing.");
                System.exit(0);
            }
        }
        try {

            // Headless run: load, add defaults for missing properties with UpdateProps, then write
            // the file back, which also encrypts passwords when ftCrypto is enabled.
            if (!bVis) {
                PropEditor pe = new PropEditor(theFile);
                System.out.println(FBuild.getVersion("Property Editor"));
                pe.LoadAllProps(theFile);
                pe.UpdateProps();
                String err = pe.doFileSave();
                if (err != null) {
                    System.out.println(err);
                } else {
                    System.out.println("\nOperation Complete.");
                }
            } else {
                // GUI run: run() blocks until the window is closed. The recent-file list is then
                // saved with bAll false, so files that no longer exist are dropped.
                PropEditor pe = new PropEditor();
                pe.theFile = theFile;
                pe.processFile(theFile);
                pe.run();
                pe.SaveOpenedFilenames(false);
            }

        } catch (IllegalFileSpecException ee) {
            exitmsg = ee.getMessage();
        } catch (Exception e) {
            exitmsg = e.getMessage();

        } finally {
            // Message line breaks are flattened to spaces for console output; the finally block
            // exits the process in every case, including after an exception.
            if (exitmsg != null) {
                System.out.println(ftUtil.replaceAll(exitmsg, "\n", " "));
            }
            System.exit(0);
        }

    }

    /**
     * No-op in headless mode, where there is no frame; normalCursor below follows the same rule.
     */
    public final void waitCursor() {
        if (bDisplay) {
            FCursor.waitCursor(mJFrame);
        }
    }

    public final void normalCursor() {
        if (bDisplay) {
            FCursor.defaultCursor(mJFrame);
        }
    }

    public JFrame getFrame() {
        if (bDisplay) {
            return mJFrame;
        }
        return null;
    }

    /**
     * Runs on the calling thread and only keeps it alive while Swing handles events. It reads the
     * last directory used by Open first, since miOpen_Action depends on m_sLastDirOpened.
     */
    public void run() {
        m_sLastDirOpened = getUserPref("lastDirOpened");
        mJFrame.show();
        while (running()) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Headless constructor: creates no Swing components, so only the methods that check bDisplay
     * or that never touch the UI (LoadAllProps, UpdateProps, doFileSave, getProperty, setProperty,
     * deleteProperty) may be used.
     */
    public PropEditor(String f)
    {
        bDisplay = false;
        theFile = f;
        _prefs = Preferences.userNodeForPackage(this.getClass());
    }

    /**
     * Construction order matters here: doRight creates the buttons and the value field, and these
     * must exist before the listeners are attached further down. DO_NOTHING_ON_CLOSE sends a
     * window close through MyWindow and the unsaved-changes check instead of closing at once.
     */
    public PropEditor()
    {
        bDisplay = true;
        mJFrame = new JFrame();
        mJFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mJFrame.getContentPane().setLayout(new BorderLayout());
        mJFrame.setBackground(new Color(0xc0c0c0));

        JPanel Main = new JPanel();
        Main.setLayout(new BorderLayout());
        JPanel right = new JPanel();
        doRight(right);
        mTabs = new JTabbedPane();
        mTabs.addChangeListener(new MyChangeListener());
        mTabs.setTabPlacement(SwingConstants.LEFT);

        mTabs.setFont(new Font("Dialog", Font.BOLD, 10));

        Container pane = mJFrame.getContentPane();
        Main.add("West", mTabs);
        Main.add("Center", right);
        pane.add("Center", Main);
        pane.add("South", getStatus());

        mJFrame.setTitle("WebCenter Sites 11gR1 Properties");

        _prefs = Preferences.userNodeForPackage(this.getClass());

        mainMenuBar = new JMenuBar();
        this.menuFile = new JMenu("File");
        this.menuFile.setMnemonic('F');
        miOpen = new JMenuItem("Open...");
        miOpen.setMnemonic('O');
        miOpen.setAccelerator(KeyStroke.getKeyStroke('O', ActionEvent.CTRL_MASK));
        this.menuFile.add(miOpen);
        miSave = new JMenuItem("Save");
        miSave.setMnemonic('S');
        miSave.setAccelerator(KeyStroke.getKeyStroke('S', ActionEvent.CTRL_MASK));
        this.menuFile.add(miSave);

        this.menuFile.addSeparator();
        miFlush = new JMenuItem("Flush Server");
        miFlush.setMnemonic('U');
        miFlush.setAccelerator(KeyStroke.getKeyStroke('U', ActionEvent.CTRL_MASK));

        this.menuFile.add(miFlush);
        // Flush stays disabled until LoadAllProps enables it according to
        // desc.EnableFlushServer().
        miFlush.setEnabled(false);
        this.menuFile.addSeparator();
        bChanged = false;
        miSave.setEnabled(false);

        FileMenu = this.menuFile;
        // Item count at this point (Open, Save, separator, Flush, separator = 5) is where recent
        // files are inserted, just before Exit.
        FileMenuIndex = FileMenu.getItemCount();

        miExit = new JMenuItem("Exit");
        miExit.setMnemonic('X');
        miExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
        this.menuFile.add(miExit);
        mainMenuBar.add(this.menuFile);

        this.menuSearch = new JMenu("Search");
        this.menuSearch.setMnemonic('S');
        miSubstring = new JMenuItem("Find by Property Name...");
        miSubstring.setMnemonic('F');
        miSubstring.setAccelerator(KeyStroke.getKeyStroke('F', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSubstring);
        miSearchValue = new JMenuItem("Find by Value...");
        miSearchValue.setMnemonic('V');
        miSearchValue.setAccelerator(KeyStroke.getKeyStroke('V', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSearchValue);
        this.menuSearch.setEnabled(false);
        miSearchDesc = new JMenuItem("Find by Description...");
        miSearchDesc.setMnemonic('D');
        miSearchDesc.setAccelerator(KeyStroke.getKeyStroke('D', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSearchDesc);
        miSearchAgain = new JMenuItem("Find Again");
        miSearchAgain.setMnemonic('A');
        miSearchAgain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        this.menuSearch.add(miSearchAgain);
        mainMenuBar.add(this.menuSearch);

        menuHelp = new JMenu("Help");
        menuHelp.setMnemonic('H');
        miAbout = new JMenuItem("About..");
        miAbout.setMnemonic('A');
        menuHelp.add(miAbout);
        mainMenuBar.add(menuHelp);

        mJFrame.setJMenuBar(mainMenuBar);

        // Event listeners
        mJFrame.addWindowListener(new MyWindow());
        lAction = new MyAction();
        FileAction = lAction;
        miOpen.addActionListener(lAction);
        miAbout.addActionListener(lAction);
        miExit.addActionListener(lAction);
        miFlush.addActionListener(lAction);
        miSave.addActionListener(lAction);
        miSubstring.addActionListener(lAction);
        miSearchDesc.addActionListener(lAction);
        miSearchValue.addActionListener(lAction);
        miSearchAgain.addActionListener(lAction);
        okbtn.addActionListener(lAction);
        resetbtn.addActionListener(lAction);
        newbtn.addActionListener(lAction);
        copybtn.addActionListener(lAction);
        delbtn.addActionListener(lAction);
        editbtn.addActionListener(lAction);

        mMyDocListener = new MyDocumentListener();
        valText.getDocument().addDocumentListener(mMyDocListener);
        mMyKeyListener = new MyKeyListener();
        valText.addKeyListener(mMyKeyListener);

        // Finish frame
        CreateNewList("User Defined");
        mTabs.setSelectedIndex(USER);
        getCurrentPropertyListModel().addElement(garbage);
        mJFrame.setResizable(true);
        doStatus();
        int dialogWidth = 780;
        int dialogHeight = 480;
        mJFrame.setSize(dialogWidth, dialogHeight);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Centers the frame: on a 1920x1080 screen x = 960 - 390 = 570 and y = 540 - 240 = 300.
        mJFrame.setLocation(scrnSize.width / 2 - dialogWidth / 2, scrnSize.height / 2 - dialogHeight / 2);
        mJFrame.doLayout();
        getCurrentPropertyListModel().removeElement(garbage);
        // Builds the recent-file entries from preferences before the frame is shown.
        LoadSavedFilenames(FileMenu, FileMenuIndex);
        mJFrame.setVisible(true);
        // Disable buttons after mJFrame is visible
        newbtn.setEnabled(false);
        // Set focus to selected property list
        try {
            getCurrentPropertyList().requestFocus();
        } catch (Exception e) {

        }
    }

    /**
     * The document listener is detached while the text is set and then re-attached, so text set by
     * the program does not reach text_change and is not taken for a user edit; the caret and
     * scroll reset show the start of long values.
     */
    public void SetValueText(String NewValue) {
        // Makes the editor field scroll all the way to the left.
        valText.getDocument().removeDocumentListener(mMyDocListener);
        valText.setText(NewValue);
        valText.setCaretPosition(0);
        valText.setScrollOffset(0);
        valText.getDocument().addDocumentListener(mMyDocListener);
    }

    /**
     * Moves the file to the front of the recent list, resets all edit state, rebuilds the tabs and
     * loads the file. Each loop step calls iterator.next() exactly once through the conditional,
     * and the comparison ignores case where ftUtil.osIgnoreFileCase() says so. Example: [a, b, c]
     * opening b gives [b, a, c].
     */
    public void processFile(String filename) {
        if (filename == null) {
            return;
        }

        String sFile = filename.replace('\\', '/');
        Iterator iterator = mSavedFileNames.iterator(); // this will iterate
                                                        // through the items in
                                                        // the ArrayList.

        // first, remove any names that already exist in the MRU list
        while (iterator.hasNext()) {
            if (ftUtil.osIgnoreFileCase() ? sFile.equalsIgnoreCase((String) iterator.next())
                    : sFile.equals(iterator.next())) {
                iterator.remove();
            }
        } // while

        // Remove duplicates, then insert new item into mSavedFileNames:
        mSavedFileNames.add(0, sFile);

        theFile = filename;
        getCurrentPropertyList().removeAll();
        SetValueText(empty);
        bChanged = false;
        bValChanged = false;
        bUpdated = false;
        newProps.clear();

        // Clear lists and tabs and reload them
        ClearListsAndTabs();

        // Load all properties for this file
        try {

            waitCursor();
            LoadAllProps(filename);
            loadListBoxes();
            menuSearch.setEnabled(true);
            mJFrame.doLayout();

        } catch (IllegalFileSpecException ee) {
            // A name without the .ini or .properties suffix leaves no file open and nothing
            // loaded.
            theFile = null;
            if (bDisplay) {
                list_ActionSelect(null);
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", ee.getMessage(), true);
            } else {
                System.out.println(ee.getMessage());
            }
            return;
        } catch (Exception e) {
            // Any other load failure, such as an unreadable file, still builds the lists from
            // defaults and marks the file changed so Save can write it.
            loadListBoxes();
            mJFrame.doLayout();
            miSave.setEnabled(bChanged = true);
            list_ActionSelect(null);
            // The dialog appears only when defaults existed to be loaded.
            if (Descriptions.getNumProps() > 0) {
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", e.getMessage() + "\n\n"
                        + "Default Properties Loaded.", true);
            }
        } finally {
            // Lists the added keys under a heading and a blank line, e.g. "Missing Properties Have
            // Been Added.", a blank line, "foo", "bar".
            if (bUpdated) {
                StringBuffer bf = new StringBuffer("Missing Properties Have Been Added.");
                for (iterator = newProps.entrySet().iterator(), bf.append('\n'); iterator.hasNext();) {
                    Map.Entry e = (Map.Entry) iterator.next();
                    bf.append('\n').append(e.getKey());
                }
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", bf.toString(), true, true);

            }
            normalCursor();
            mJFrame.setTitle("WebCenter Sites 11gR1 Properties" + ":" + ftUtil.safeString(theFile));
            // The recent list is written to preferences with every name kept, then the menu is
            // rebuilt from those preferences, so the menu matches what was stored.
            SaveOpenedFilenames(true);
            LoadSavedFilenames(FileMenu, FileMenuIndex);
            // Defaults added during the load count as unsaved changes, which are prompted for on
            // exit or on the next open.
            if (bUpdated) {
                bChanged = true;
            }
        }
    }

    /**
     * Reloads theFile into ftProps without touching the lists. It returns false for a name that
     * ftUtil.goodString rejects and for any exception, including a bad suffix, printing the
     * exception.
     */
    public boolean loadFile() {
        boolean bRC;
        if (ftUtil.goodString(theFile)) {
            try {
                LoadAllProps(theFile);
                bRC = true;
            } catch (Exception e) {
                bRC = false;
                System.out.println("PropEditor.loadFile exception: " + e.toString());
            }
        } else {
            bRC = false;
        }
        return bRC;
    }

    /**
     * Turns a double click into an ActionEvent whose source is the list, which MyAction passes to
     * list_Action when that list belongs to the current tab.
     */
    private void AssociateActionWithDblClickComponent(final Action action, final Component item) {
        item.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2) {
                    action.actionPerformed(new ActionEvent(item,
                                                           ActionEvent.ACTION_PERFORMED,
                                                           empty));
                }
            }
        });
    }

    /**
     * Case-insensitive substring search across tabs. It scans the current tab from StartIndex (one
     * past the selection for Find Again), then each later tab from 0, wrapping to tab 0, and stops
     * on the first match. It returns false once it is back on the starting tab at the starting
     * index. Tabs are switched as it goes, and an empty list on any tab it reaches ends the search
     * with false, leaving that tab selected.
     */
    public boolean SearchAndSelect(String OrigSubstring, int mode, boolean SearchAgain) {
        int OrigTab = mTabs.getSelectedIndex();
        int StartIndex = 0;
        boolean DidAtLeastOne = false;
        mLastSearchMode = mode;
        if (SearchAgain) {
            StartIndex = getCurrentPropertyList().getSelectedIndex() + 1;
        }
        int OrigStartIndex = StartIndex;

        while (true) {

            DefaultListModel model = getCurrentPropertyListModel();
            String Substring = OrigSubstring.toLowerCase();
            mLastSearchString = OrigSubstring;
            int nModelSize = model.getSize();

            if (nModelSize <= 0) {
                return false;
            }
            for (int i = StartIndex; i < nModelSize; i++) {
                if (mode == SEARCH_BY_NAME) {
                    if (model.get(i).toString().toLowerCase().indexOf(Substring) != -1) {
                        // Clearing the selection first makes the selection event fire even when i
                        // was already selected, so list_ActionSelect refreshes the value and
                        // description.
                        getCurrentPropertyList().setSelectedIndex(-1);
                        getCurrentPropertyList().setSelectedIndex(i);
                        getCurrentPropertyList().ensureIndexIsVisible(i);
                        return true;
                    }
                } else if (mode == SEARCH_BY_DESC) {
                    if (Descriptions.finddesc(model.get(i).toString()).toLowerCase().indexOf(Substring) != -1) {
                        getCurrentPropertyList().setSelectedIndex(-1);
                        getCurrentPropertyList().setSelectedIndex(i);
                        getCurrentPropertyList().ensureIndexIsVisible(i);
                        return true;
                    }
                } else if (mode == SEARCH_BY_VALUE) {
                    // Value search matches the text stored in ftProps, so encrypted values are
                    // matched in their stored form.
                    if (((String) ftProps.get(model.get(i).toString())).toLowerCase().indexOf(Substring) != -1) {
                        getCurrentPropertyList().setSelectedIndex(-1);
                        getCurrentPropertyList().setSelectedIndex(i);
                        getCurrentPropertyList().ensureIndexIsVisible(i);
                        return true;
                    }
                }

                // Back on the starting tab at the starting index after scanning at least one item
                // means every item has been checked.
                if (mTabs.getSelectedIndex() == OrigTab && i == OrigStartIndex && DidAtLeastOne) {
                    return false;
                }
                DidAtLeastOne = true;
            }
            // Covers a start past the end of the list, e.g. Find Again with the last item
            // selected. On the return visit the loop never reaches OrigStartIndex, so this check
            // ends the search.
            if (mTabs.getSelectedIndex() == OrigTab && OrigStartIndex >= nModelSize && DidAtLeastOne) {
                return false;
            }
            if (mTabs.getSelectedIndex() + 1 == mTabs.getTabCount()) {
                mTabs.setSelectedIndex(0);
            } else {
                mTabs.setSelectedIndex(mTabs.getSelectedIndex() + 1);
            }
            StartIndex = 0;
        }
    }

    /**
     * On a tab switch this selects the first item if none is selected, makes the value field
     * read-only on an empty tab, and refreshes the value and description. When no tab is selected
     * (index -1, as while ClearListsAndTabs removes tabs) elementAt throws and the catch ignores
     * it.
     */
    class MyChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            try {
                JList list = (JList) propertyLists.elementAt(mTabs.getSelectedIndex());

                if (list.getSelectedIndex() == -1) {
                    list.setSelectedIndex(0);
                }
                DefaultListModel m = (DefaultListModel) propertyListModels.elementAt(mTabs.getSelectedIndex());
                if (m.getSize() < 1) {
                    valText.removeKeyListener(mMyKeyListener);
                    valText.setEditable(false);
                    disableButtons();
                } else {
                    valText.setEditable(true);
                    valText.addKeyListener(mMyKeyListener);
                }
                list.requestFocus();
                list_ActionSelect(null);
            } catch (Exception e) {

            }
        }
    }

    class MyWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();

            if (object == mJFrame) {
                My_WindowClosing(event);
            }
        }
    }

    /**
     * The first close, with bQuit false, goes through miExit_Action, which may post a second
     * WINDOW_CLOSING after setting bQuit. That second call hides and disposes the frame and clears
     * bRunning so run() returns.
     */
    void My_WindowClosing(WindowEvent event) {

        if (!bQuit) {
            miExit_Action(null);
        } else {
            mJFrame.setVisible(false);
            mJFrame.dispose();
            bRunning = false;
        }
    }

    /**
     * Only insert and remove events count as edits; attribute changes do not change a text field's
     * text.
     */
    class MyDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            text_change();
        }

        public void removeUpdate(DocumentEvent e) {
            text_change();
        }
    }

    class MyKeyListener implements KeyListener {
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Enter accepts the value like the Accept button; Escape reloads the stored value like
         * Reset.
         */
        public void keyReleased(KeyEvent e) {

            int code = e.getKeyCode();
            if (code == KeyEvent.VK_ENTER) {
                ok_pressed();
            } else if (code == KeyEvent.VK_ESCAPE) {
                list_ActionSelect(null);
            }
        }

        public void keyTyped(KeyEvent e) {
        }
    }

    class MyItemAction implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            list_ActionSelect(event);
        }
    }

    @SuppressWarnings("serial")
    class MyAction extends AbstractAction {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();

            if (object == miOpen) {
                miOpen_Action(event);
            } else if (object == miAbout) {
                miAbout_Action(event);
            } else if (object == miChangeDatabase) {
                miChangeDatabase_Action(event);
            } else if (object == miSave) {
                miSave_Action(event);
            } else if (object == miExit) {
                miExit_Action(event);
            } else if (object == miFlush) {
                miFlush_Action(event);
            } else if (object == miSubstring) {
                Search_Action(event, SEARCH_BY_NAME);
            } else if (object == miSearchValue) {
                Search_Action(event, SEARCH_BY_VALUE);
            } else if (object == miSearchDesc) {
                Search_Action(event, SEARCH_BY_DESC);
            } else if (object == miSearchAgain) {
                miSearchAgain_Action(event);
            } else if (object == okbtn) {
                ok_pressed();
            } else if (object == resetbtn) {
                list_ActionSelect(null);
            } else if (object == copybtn) {
                copyProperty();
            } else if (object == newbtn) {
                newProperty();
            } else if (object == delbtn) {
                delProperty();
            } else if (object == editbtn) {
                editProperty();
            } else if (object == getCurrentPropertyList()) {
                list_Action(event);

            } else {
                int sz;
                if ((sz = menuItems.size()) > 0) {
                    for (int i = 0; i < sz; i++) {
                        JMenuItem jm = (JMenuItem) menuItems.elementAt(i);
                        if (object == jm) {
                            String filename = jm.getText();
                            if (ftUtil.goodString(filename)) {
                                if (changedCheck()) {
                                    processFile(filename);
                                }
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Deletes the selected property after confirmation and then selects the item now at the same
     * index, or the new last item. Deleting index 4 of 5 items selects index 3. password() keeps
     * Delete disabled for password properties.
     */
    void delProperty() {

        String s = (String) getCurrentPropertyList().getSelectedValue();
        if (s != null) {

            delbtn.setEnabled(false);
            waitCursor();

            QuestionDialog qd = new QuestionDialog(mJFrame, true, "WebCenter Sites 11gR1 Properties", "Delete can not be undone!", "Do you want to delete this property?", false);
            delbtn.setEnabled(true);
            if (!qd.yesClicked()) {
                return;
            }
            int x = getCurrentPropertyList().getSelectedIndex();
            ftProps.remove(s);
            getCurrentPropertyListModel().removeElement(s);
            if (x >= getCurrentPropertyListModel().getSize()) {
                x = getCurrentPropertyListModel().getSize() - 1;
            }

            getCurrentPropertyList().setSelectedIndex(x);

            miSave.setEnabled(bChanged = true);
            list_ActionSelect(null);
        }

        bValChanged = false;
        getCurrentPropertyList().setEnabled(true);
        resetbtn.setEnabled(false);
        okbtn.setEnabled(false);
        doStatus();
    }

    /**
     * Stores the trimmed field text in ftProps. If the field still shows the mask and the stored
     * value is encrypted, nothing is written, so the ciphertext is not replaced by asterisks.
     * Passwords never pass through here, since password() disables the field for them;
     * editProperty handles them.
     */
    void ok_pressed() {

        String s = getCurrentPropertyList().getSelectedValue().toString();
        if (s != null) {
            String q = valText.getText().trim();
            String old = (String) ftProps.get(s);
            // The mask shown for an encrypted value is not a new value.
            if (!(pstring.equals(q) && old != null && SecurityBasis.getInstance().getSecurityCrypto().isEncrypted(old))) {
                ftProps.put(s, q);
                miSave.setEnabled(bChanged = true);
            }
        }
        bValChanged = false;
        getCurrentPropertyList().setEnabled(true);
        resetbtn.setEnabled(false);
        newbtn.setEnabled(true);
        okbtn.setEnabled(false);
        doStatus();

        // Return focus to selected property list (note: the previous selection
        // will be retained)
        try {
            getCurrentPropertyList().requestFocus();
        } catch (Exception e) {

        }
    }

    void text_change() {
        try {
            // Typing locks the list until Accept or Reset, so the selection cannot move away from
            // an unaccepted value. getCurrentPropertyList throws when no tab is selected, and the
            // catch ignores that.
            if (!bPassSelected) {
                okbtn.setEnabled(bValChanged = true);
                resetbtn.setEnabled(bValChanged);
                newbtn.setEnabled(false);
                delbtn.setEnabled(true);
                getCurrentPropertyList().setEnabled(false);
                doStatus();
            }
        } catch (Exception e) {

        }
    }

    /**
     * event is null when called from the Flush prompt, which skips the confirmation dialog. A
     * message containing "Access is denied" gets a read-only hint; other failures show the message
     * followed by the file name.
     */
    void miSave_Action(ActionEvent event) {
        String err = null;
        try {
            err = doFileSave();
            miSave.setEnabled(bChanged = false);
            if (event != null) {
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", "Operation Complete.", true);
            }
        } catch (Exception e) {
            if (e.getMessage().indexOf("Access is denied") != -1) {
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", e.getMessage() + "\t"
                        + "The file may be read-only.", true);
            } else {
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", e.getMessage() + theFile, true);
            }
        }
        if (err != null) {
            new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", err, true);
        }
    }

    void Search_Action(ActionEvent event, int mode) {
        String Substring = (String) JOptionPane.showInputDialog(mJFrame,
                                                                "Please input substring to select with.",
                                                                "Property Editor",
                                                                JOptionPane.PLAIN_MESSAGE,
                                                                null,
                                                                null,
                                                                mLastSearchString);
        // Returns without searching when ftUtil.goodString rejects the input.
        if (!ftUtil.goodString(Substring)) {
            return;
        }
        if (false == SearchAndSelect(Substring, mode, false)) {
            status.setText("Could not find element with substring \"" + Substring + "\"");
        }
    }

    /**
     * Find Again starts one past the current selection with the last mode and text.
     */
    void miSearchAgain_Action(ActionEvent event) {
        if (false == SearchAndSelect(mLastSearchString, mLastSearchMode, true)) {
            status.setText("Could not find element with substring \"" + mLastSearchString + "\"");
        }
    }

    /**
     * Passwords are written back into ftProps first, encrypted when ftCrypto is enabled, and then
     * the whole file is rewritten. Properties.store writes keys in hash order and drops the
     * original file's comments and layout. The version text is flattened into one comment line,
     * and the stream is closed even when store fails.
     */
    public String doFileSave() throws Exception {
        String err = null;
        encryptPasswords();
        FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));
        try {
            ftProps.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
        } finally {
            fos.close();
        }
        bValChanged = false;
        bChanged = false;
        return err;
    }

    /**
     * Returns "" when no file is loaded or the key is absent; a password is decrypted only when
     * the file is marked hidden.encrypted=true.
     */
    public String getProperty(String sProperty) {

        String sReturn = "";

        if (ftProps != null) {
            sReturn = ftUtil.safeString((String) ftProps.get(sProperty));
            if (isPassword(sProperty) && isEncrypted()) {
                sReturn = peDecrypt(sReturn);
            }
        }
        return sReturn;

    }

    /**
     * With sKeepProperty "true" the value is written only when the current one is missing or
     * rejected by ftUtil.goodString; otherwise it is overwritten. For a password name,
     * updateArrays pulls the new value into values and encryptPasswords writes it back encrypted.
     * The file is rewritten immediately; the result is false only when that write fails.
     */
    public boolean setProperty(String sProperty, String sValue, String sKeepProperty, boolean bEncrypt) {
        boolean bRC = true;

        if (ftProps != null) {
            /* logic for when to enforce unique property */
            if ("true".equalsIgnoreCase(sKeepProperty)) {
                if (!ftUtil.goodString(ftProps.getProperty(sProperty))) {
                    ftProps.setProperty(sProperty, sValue);
                }
            } else {
                ftProps.setProperty(sProperty, sValue);
            }

            if (isPassword(sProperty)) {
                updateArrays();
                encryptPasswords();
            }

            try {
                FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));
                try {
                    ftProps.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
                } finally {
                    fos.close();
                }
                bRC = true;
            } catch (Exception e) {
                System.out.println("Exception caught in PropEditor.setProperty():  " + e);
                bRC = false;
            }
        }
        return bRC;
    }

    public boolean deleteProperty(String sProperty) {
        boolean bRC = true;
        // Password properties and absent keys are left alone, returning true without rewriting the
        // file.
        if (!isPassword(sProperty) && ftProps.containsKey(sProperty)) {
            ftProps.remove(sProperty);
            try {
                FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));
                try {
                    ftProps.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                System.out.println("Exception caught in PropEditor.deleteProperty():  " + e);
                bRC = false;
            }
        }
        return bRC;
    }

    /**
     * Must be called before LoadAllProps to affect the "Passwords encrypted on save." message.
     */
    void setDoSysOutMsgs(boolean bIn)
    {
        bSysOutMsgs = bIn;
    }

    /**
     * Runs only when ftCrypto is enabled. It marks the file hidden.encrypted=true and writes each
     * values[i], encrypted after trimming when non-blank. Through safePut a password name absent
     * from ftProps stays absent, and a blank value is written as ftUtil.safeString of it.
     */
    void encryptPasswords() {
        if (ssl()) {
            ftProps.put("hidden.encrypted", "true");
            for (int i = 0; i < psize; i++) {
                String t = values[i];
                if (ftUtil.goodString(t)) {
                    t = peEncrypt(t.trim());
                }
                safePut(pwords[i], ftUtil.safeString(t));
            }
        }
    }

    void miAbout_Action(ActionEvent event) {
        waitCursor();
        new JAboutDialog(mJFrame, "Property Editor");
        normalCursor();
    }

    /**
     * Shows a dbChooser on desc and, once show() returns, rebuilds every tab from desc.
     */
    void miChangeDatabase_Action(ActionEvent event) {
        mJFrame.setEnabled(false);
        dbChooser dbc = new dbChooser(mJFrame, desc, true);
        dbc.setLocationRelativeTo(mJFrame);
        dbc.show();
        ClearListsAndTabs();
        loadListBoxes();
    }

    void miFlush_Action(ActionEvent e) {
        // Offers to save pending changes before flushing, using the save path without a
        // confirmation dialog.
        if (bChanged || bValChanged) {
            QuestionDialog qd = new QuestionDialog(mJFrame,
                                                   true,
                                                   "WebCenter Sites 11gR1 Properties",
                                                   "Unsaved Changes!",
                                                   "Save file before Flush?");

            if (qd.yesClicked()) {
                miSave_Action(null);
            }
        }
        // Host, port and url come from preferences, are passed to the Flush dialog with this
        // editor and the file, and are stored again only when the dialog ends with OK.
        LoadFlushProperties();
        Flush flushDialog = new Flush(this, theFile, m_sHost, m_sPort, m_sUrl);
        if (flushDialog.okPressed()) {
            m_sHost = flushDialog.getHost();
            m_sPort = flushDialog.getPort();
            m_sUrl = flushDialog.getAppServerCmd();
            SaveFlushProperties();
        }
    }

    void miExit_Action(ActionEvent event) {

        // With unsaved changes a confirmed quit posts a WINDOW_CLOSING event, which reaches
        // My_WindowClosing with bQuit already true; answering no resets bQuit so the next close
        // prompts again.
        if (bChanged || bValChanged) {
            bQuit = true;
            waitCursor();

            QuestionDialog qd = new QuestionDialog(mJFrame, true, "WebCenter Sites 11gR1 Properties", "Unsaved Changes!", "Do you really want to quit?", false);
            if (!qd.yesClicked()) {
                bQuit = false;
            } else {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(mJFrame, WindowEvent.WINDOW_CLOSING));
            }

        } else {
            // Nothing pending: close at once by calling My_WindowClosing directly with a null
            // event.
            bQuit = true;
            My_WindowClosing(null);
        }
    } // miExit()

    /**
     * Picks a .properties or .ini file, starting in the last directory used when it still exists
     * and otherwise in user.dir. Before loading, it stores the chosen file's parent directory as
     * lastDirOpened, e.g. "/opt/conf/x.properties" gives "/opt/conf".
     */
    void miOpen_Action(ActionEvent event) {

        waitCursor();

        if (!changedCheck()) {
            return;
        }

        waitCursor();

        JFileChooser chooser = new JFileChooser(System.getProperty(USER_DIR));

        chooser.addChoosableFileFilter(new ftFileFilter("properties",
                "Property Files"));
        ftFileFilter filter = new ftFileFilter("ini", "Ini Files");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(new File("aldeno.ini"));
        if (ftUtil.goodString(m_sLastDirOpened)) {
            File fDir = new File(m_sLastDirOpened);
            if (fDir.exists()) {
                chooser.setCurrentDirectory(fDir);
            }
        }

        normalCursor();
        int returnVal = chooser.showOpenDialog(mJFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String f = ftUtil.osSafeSpec(chooser.getSelectedFile().toString());
            if (ftUtil.goodString(f)) {
                // reset the last directory opened
                String sNewDir = f.substring(0, f.lastIndexOf(File.separator));
                if (ftUtil.goodString(sNewDir)) {
                    if (ftUtil.fileExists(sNewDir)) {
                        m_sLastDirOpened = sNewDir;
                        writeToUserPref("lastDirOpened", sNewDir);
                    }
                }
                processFile(f);
            }
        }
    } // miOpen_Action()

   void miOpen_Action_orig(ActionEvent event) {

      waitCursor();

      if (bChanged || bValChanged) {
         QuestionDialog qd = new QuestionDialog(mJFrame, true, "WebCenter Sites 11gR1 Properties", "Unsaved Changes!",
               "Do you want to load a new file anyway?", false);
         if (!qd.yesClicked()) {
            return;
         }
      }

      FileDialog MyFileDialog = new FileDialog(mJFrame);
      MyFileDialog.setMode(FileDialog.LOAD);
      MyFileDialog.setTitle("Open");
      MyFileDialog.setMode(FileDialog.LOAD);
      String defDirectory = MyFileDialog.getDirectory();
      MyFileDialog.setDirectory(defDirectory);
      MyFileDialog.setDirectory("f:\\temp");
      MyFileDialog.setFile("aldeno.ini");
      MyFileDialog.show();
      String d = MyFileDialog.getDirectory();
      String f = MyFileDialog.getFile();
      if (ftUtil.goodString(d) && ftUtil.goodString(f)) {
         processFile(d + f);
      }
   } // miOpen_Action_orig()

   void list_Action(ActionEvent event) {
      getCurrentPropertyList().getSelectedValue().toString();
   }

    /**
     * Refreshes the description, the status line and the value field for the selection, and
     * re-enables the list after Reset or Escape. With no selection, getSelectedValue() is null and
     * the resulting exception only clears the description.
     */
    void list_ActionSelect(ListSelectionEvent event) {
        try {
            String s = getCurrentPropertyList().getSelectedValue().toString();
            setDescription(ftUtil.safeString(Descriptions.finddesc(s)));
            doStatus();
            password(s);
            getCurrentPropertyList().setEnabled(true);
        } catch (Exception e) {
            setDescription(empty);
        }
    }

    /**
     * A pending field edit takes precedence over unsaved file changes, which take precedence over
     * "Ready".
     */
    void doStatus() {
        if (bValChanged) {
            status.setText("Click Accept to set new value to property; Reset to restore previous value.");
        } else {
            status.setText(bChanged ? "Properties Edited" : "Ready");
        }
    }

    /**
     * Reinitialises desc for a database type, then rebuilds the lists. Only ClearListsAndTabs
     * depends on bDisplay; in headless mode loadListBoxes only fills default values into ftProps.
     */
    public void initializeDBProps(String dbType, boolean bDBChanged) {
        // store off the db type and init the Vector
        desc.initTheVector(dbType, bDBChanged);
        // clear the lists
        if (bDisplay)
            ClearListsAndTabs();
        loadListBoxes();
    }

    /**
     * Copies the selected property under a new name with the field's current text as the default
     * value. The dialog repeats until Cancel or a usable name; an empty name simply shows it
     * again. A name is refused when ftUtil.goodString accepts its current value in ftProps. The
     * copy is appended to the current tab and selected.
     */
    void copyProperty() {
        copybtn.setEnabled(false);
        String s = (String) getCurrentPropertyList().getSelectedValue();
        if (s != null) {
            String q = valText.getText().trim();
            q = ftUtil.safeString(q);

            boolean bDone = false;
            while (!bDone) {

                NewProperty np = new NewProperty(mJFrame, "Copy_Of_" + s, q);
                if (np.getButtonPressed() == NewProperty.CANCELBUTTONPRESSED)
                {
                    copybtn.setEnabled(true);
                    bDone = true;
                    continue;
                }
                String n = np.getName();
                if (n != null && n.length() > 0) {
                    String checkExists = (String) ftProps.get(n);
                    if (ftUtil.goodString(checkExists)) {
                        new MessageDialog(mJFrame,
                                          "Error copying property",
                                          "This property name is already being used.  Please use another name.",
                                          true);
                        continue;
                    }
                    copybtn.setEnabled(true);
                    getCurrentPropertyListModel().addElement(n);

                    // Value:
                    q = np.getValue();
                    ftProps.put(n, ftUtil.safeString(q));
                    bChanged = true;

                    // The new property is selected
                    getCurrentPropertyList().setSelectedIndex(getCurrentPropertyListModel().getSize() - 1);
                    list_ActionSelect(null);
                    miSave.setEnabled(true);
                    bDone = true;
                }

            } // while

        }
    }

    /**
     * Same dialog loop as copyProperty for a fresh property. saveoffPassword copies the value into
     * values when the new name is a password name, so encryptPasswords writes it on save.
     */
    void newProperty() {
        waitCursor();
        newbtn.setEnabled(false);
        boolean bDone = false;
        while (!bDone) {
            NewProperty np = new NewProperty(mJFrame);
            if (np.getButtonPressed() == NewProperty.CANCELBUTTONPRESSED)
            {
                newbtn.setEnabled(true);
                bDone = true;
                continue;
            }
            String n = np.getName();
            if (n != null && n.length() > 0) {
                String checkExists = (String) ftProps.get(n);
                if (ftUtil.goodString(checkExists)) {
                    new MessageDialog(mJFrame,
                                      "Error adding property",
                                      "This property name is already being used.  Please use another name.",
                                      true);
                    continue;
                }
                newbtn.setEnabled(true);
                getCurrentPropertyListModel().addElement(n);
                String q = np.getValue();
                ftProps.put(n, ftUtil.safeString(q));
                bChanged = true;
                getCurrentPropertyList().setSelectedIndex(getCurrentPropertyListModel().getSize() - 1);
                list_ActionSelect(null);
                miSave.setEnabled(true);
                saveoffPassword(n, q);
                bDone = true;
            }
        }
    }

    /**
     * Both lookups rely on the tab/vector index invariant and throw when no tab is selected, since
     * the index is then -1.
     */
    private DefaultListModel getCurrentPropertyListModel() {
        return (DefaultListModel) propertyListModels.get(mTabs.getSelectedIndex());
    }

    private JList getCurrentPropertyList() {
        return (JList) propertyLists.get(mTabs.getSelectedIndex());
    }

    /**
     * Tabs are removed from last to first; afterwards only the "User Defined" tab remains, at
     * index 0, and the vectors hold just its list and model. Tab removal fires MyChangeListener,
     * whose catch absorbs the index -1 case.
     */
    void ClearListsAndTabs() {
        // Clear lists and tabs and reload them
        int numTabsToRemove = mTabs.getTabCount();
        for (int i = numTabsToRemove - 1; i >= 0; i--) {
            mTabs.removeTabAt(i);
        }

        propertyLists.removeAllElements();
        propertyListModels.removeAllElements();
        CreateNewList("User Defined");
        mTabs.setSelectedIndex(USER);
    }

    /**
     * Appends the list and its model to the vectors before adding the tab, so the new tab's index
     * equals their vector index. Each list gets its own MyAction for double clicks and a
     * MyItemAction for selection. loadListBoxes finds tabs by title with indexOfTab, so each title
     * should name one category.
     */
    JPanel CreateNewList(String Title) {

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gb = new GridBagLayout();

        JLabel listboxlabel = new JLabel("Items:", SwingConstants.LEFT);
        listboxlabel.setFont(new Font("Dialog", Font.BOLD, 12));

        JList propertyList = new JList();
        propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        propertyLists.addElement(propertyList);

        propertyList.setFont(new Font("Dialog", Font.BOLD, 10));

        DefaultListModel propertyModel = new DefaultListModel();
        propertyListModels.addElement(propertyModel);
        propertyList.setModel(propertyModel);

        JPanel p = new JPanel();

        p.setLayout(gb);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 6, 0, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        gb.setConstraints(listboxlabel, c);
        p.add(listboxlabel);
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.SOUTHWEST;
        JScrollPane sp = new JScrollPane(propertyList);
        gb.setConstraints(sp, c);
        p.add(sp);

        AssociateActionWithDblClickComponent(new MyAction(), propertyList);
        propertyList.addListSelectionListener(new MyItemAction());

        if (mTabs.getTabCount() == 0) {
            mTabs.setSize(p.getSize());
        }

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;

        gb.setConstraints(p, c);
        mTabs.addTab("PropEditor", p);

        // The tab is added under a fixed title and renamed right after, so the title always
        // reflects Title.
        mTabs.setTitleAt(mTabs.getTabCount() - 1, Title);

        return p;
    }

    /**
     * Creates valText and descText, which the constructor's listener setup needs; only the label
     * and valText are placed in this panel, and doRight places descText.
     */
    JPanel addEdit() {
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gb = new GridBagLayout();

        // labels and Text Fields and areas
        popvallabel = new JLabel("Value:", SwingConstants.CENTER);
        popvallabel.setFont(new Font("Dialog", Font.BOLD, 12));
        valText = new JTextField();
        valText.setBackground(Color.white);
        descText = new JTextArea(empty, 1, 20);
        descText.setLineWrap(true);
        descText.setWrapStyleWord(true);
        descText.setEditable(false);
        descText.setFont(new Font("Dialog", Font.PLAIN, 12));
        descText.setMargin(new Insets(1, 1, 2, 1));
        descText.setCaretPosition(0);

        // All components together

        JPanel p = new JPanel();
        p.setLayout(gb);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        gb.setConstraints(popvallabel, c);
        p.add(popvallabel);

        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        gb.setConstraints(valText, c);
        p.add(valText);

        return p;
    }

    /**
     * All buttons start disabled. The grid order is Edit, Copy, New, Delete, a blank spacer,
     * Accept, Reset.
     */
    JPanel addButtons() {
        Font bf = new Font("Dialog", Font.BOLD, 10);
        Insets is = new Insets(0, 1, 0, 1);

        okbtn = new JButton();
        okbtn.setText("Accept");
        okbtn.setBackground(new Color(0xc0c0c0));
        okbtn.setFont(bf);
        okbtn.setMargin(is);
        okbtn.setEnabled(false);

        resetbtn = new JButton();
        resetbtn.setText("Reset");
        resetbtn.setBackground(new Color(0xc0c0c0));
        resetbtn.setFont(bf);
        resetbtn.setMargin(is);
        resetbtn.setEnabled(false);

        newbtn = new JButton();
        newbtn.setText("New");
        newbtn.setBackground(new Color(0xc0c0c0));
        newbtn.setFont(bf);
        newbtn.setMargin(is);
        newbtn.setEnabled(false);

        copybtn = new JButton();
        copybtn.setText("Copy");
        copybtn.setBackground(new Color(0xc0c0c0));
        copybtn.setFont(bf);
        copybtn.setMargin(is);
        copybtn.setEnabled(false);

        delbtn = new JButton();
        delbtn.setText("Delete");
        delbtn.setBackground(new Color(0xc0c0c0));
        delbtn.setFont(bf);
        delbtn.setMargin(is);
        delbtn.setEnabled(false);

        editbtn = new JButton();
        editbtn.setText("Edit");
        editbtn.setBackground(new Color(0xc0c0c0));
        editbtn.setFont(bf);
        editbtn.setMargin(is);
        editbtn.setEnabled(false);

        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1, 7));
        p.add(editbtn);
        p.add(copybtn);
        p.add(newbtn);
        p.add(delbtn);
        p.add(new JLabel(empty));
        p.add(okbtn);
        p.add(resetbtn);

        return p;
    }

    /**
     * Called when an existing file is loaded. Accept and Reset follow bValChanged, while Delete
     * and Edit wait for password() to set them for the selected property.
     */
    void enableButtons() {
        okbtn.setEnabled(bValChanged);
        resetbtn.setEnabled(bValChanged);
        newbtn.setEnabled(true);
        copybtn.setEnabled(true);
        delbtn.setEnabled(false);
        editbtn.setEnabled(false);
    }

    /**
     * Used for an empty tab: New stays enabled so a property can still be added there.
     */
    void disableButtons() {
        okbtn.setEnabled(false);
        resetbtn.setEnabled(false);
        newbtn.setEnabled(true);
        copybtn.setEnabled(false);
        delbtn.setEnabled(false);
        editbtn.setEnabled(false);
    }

    JPanel getStatus() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        status = new JLabel(empty);
        status.setFont(new Font("Dialog", Font.BOLD, 12));
        status.setForeground(Color.blue);
        p.add("Center", status);
        p.add("West", new JLabel(empty));
        return p;
    }

    /**
     * Stacks the value panel, the buttons and the description vertically; only the description
     * gets weighty, so it absorbs extra height.
     */
    void doRight(JPanel right) {
        JPanel buttons = addButtons();
        // All components together
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gb = new GridBagLayout();
        right.setLayout(gb);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 6, 0, 6);

        JPanel edit = addEdit();
        gb.setConstraints(edit, c);
        right.add(edit);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 6, 0, 6);
        gb.setConstraints(buttons, c);
        right.add(buttons);
        c.insets = new Insets(0, 6, 0, 6);

        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;

        JScrollPane spDesc = new JScrollPane(descText);
        gb.setConstraints(spDesc, c);
        right.add(spDesc);

    }

    /**
     * Last text given to descText; setDescription skips identical text so the caret and scroll
     * position are not reset needlessly.
     */
    String lastVal = empty;

    void setDescription(String s) {
        if (!lastVal.equals(s)) {
            lastVal = s;
            descText.setText(s);
            descText.setCaretPosition(0);
        }
    }

    /*
     * Loads all symbol properties sorted and subdivided into tabled list boxes
     * That actually contain symbol names.
     */
    void loadListBoxes() {
        // First pass (GUI only) creates one tab per category in Descriptions order, each seeded
        // with "deleteme". The second pass adds each described property to its category tab and
        // fills in missing values with defaults. The third pass puts file keys with no
        // description, except hidden.encrypted, on tab 0. Any exception ends the method silently.
        try {
            Iterator iterator;
            Hashtable fromProperties = new Hashtable();

            if (bDisplay) {
                for (iterator = Descriptions.properties(); iterator.hasNext();) {
                    String p = (String) iterator.next();
                    String c = Descriptions.findcategory(p);
                    int Tab = mTabs.indexOfTab(c);
                    if (Tab == -1) {
                        CreateNewList(c);
                        Tab = mTabs.indexOfTab(c);
                        // create an element we can delete later to get rid of
                        // blank first entry
                        ((DefaultListModel) propertyListModels.get(Tab)).addElement("deleteme");
                    }
                }
            }

            for (iterator = Descriptions.properties(); iterator.hasNext();) {
                String p = (String) iterator.next();
                String c = Descriptions.findcategory(p);

                if (bDisplay) {
                    int Tab = mTabs.indexOfTab(c);
                    if (Tab == -1) {
                        continue;
                    }
                    ((DefaultListModel) propertyListModels.get(Tab)).addElement(p);
                }
                fromProperties.put(p, p);

                // Normally only missing properties get defaults. When desc.m_bDBChanged is set,
                // only the database properties named in m_sDBProps are reset, even if present, and
                // other missing properties are not filled in on that pass.
                if (ftProps.get(p) == null || desc.m_bDBChanged) {

                    // m_sDBProps is slash-delimited, so "/" + p + "/" matches whole names only:
                    // "/cc.char/" is found, while "cc.cha" is not.
                    if (desc.m_bDBChanged) {
                        // reset database-related properties to their defaults
                        if (m_sDBProps.indexOf("/" + p + "/") >= 0) {

                            String news;
                            ftProps.put(p, news = ftUtil.safeString(Descriptions.finddef(p)));
                            bChanged = true;
                            bUpdated = true;
                            newProps.put(p, news);
                            if (bDisplay) {
                                miSave.setEnabled(true);
                            }
                            saveoffPassword(p, news);
                        }

                    } else {

                        String news;
                        ftProps.put(p, news = ftUtil.safeString(Descriptions.finddef(p)));
                        bChanged = true;
                        bUpdated = true;
                        newProps.put(p, news);
                        if (bDisplay) {
                            miSave.setEnabled(true);
                        }
                        // Keeps values in step with ftProps when a default is added for a password
                        // name, so encryptPasswords writes it on save.
                        saveoffPassword(p, news);
                    }

                }
            }
            if (bDisplay) {
                for (Enumeration e = ftProps.propertyNames(); e.hasMoreElements();) {
                    String p = (String) e.nextElement();
                    if ("hidden.encrypted".equals(p)) {
                        continue;
                    }
                    if (fromProperties.get(p) == null) {
                        ((DefaultListModel) propertyListModels.get(0)).addElement(p);
                    }
                }
                // Tab 1 is the first category tab when any exist; otherwise the "User Defined" tab
                // stays selected.
                if (mTabs.getTabCount() > 1) {
                    mTabs.setSelectedIndex(1);
                } else {
                    mTabs.setSelectedIndex(USER);
                }
                // get rid of the garbage element we were using to prevent the
                // first blank element
                for (int i = 0; i < propertyListModels.size(); i++) {
                    ((DefaultListModel) propertyListModels.get(i)).removeElement("deleteme");
                }
                // Selecting the first item fills the value and description for the newly shown
                // tab.
                getCurrentPropertyList().setSelectedIndex(0);
                list_ActionSelect(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Headless counterpart of the default filling in loadListBoxes: it builds no lists and does
     * not touch bChanged or newProps. It still updates values for password names so doFileSave
     * encrypts them.
     */
    public void UpdateProps() // public
    {
        try {
            for (Iterator iterator = Descriptions.properties(); iterator.hasNext();) {
                String p = (String) iterator.next();
                if (ftProps.get(p) == null) {
                    String news;
                    ftProps.put(p, news = ftUtil.safeString(Descriptions.finddef(p)));
                    saveoffPassword(p, news);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The name must end in .ini or .properties, otherwise IllegalFileSpecException is thrown. Any path containing
     * "aldeno.ini" counts as that ini file. If such a file does not exist yet, its
     * descriptions come from getDescriptionsForDB.
     */
    void LoadAllProps(String filename) throws Exception {
        boolean bIsCSIniFile = false;
        // The suffix check is case-sensitive on the raw string, so "conf/x.INI" is refused.
        if (!filename.endsWith(".ini") && !filename.endsWith(".properties")) {
            throw new IllegalFileSpecException("Illegal file specification:\n\n" + filename);
        }

        // Any occurrence of "aldeno.ini" counts, e.g. "/a/aldeno.ini.old.properties" also passes
        // the suffix check and is treated as the ini file.
        int i = filename.indexOf("aldeno.ini");
        if (i >= 0) {
            bIsCSIniFile = true;
        }

        if (!ftUtil.fileExists(filename) && bIsCSIniFile) {
            desc = Descriptions.getDescriptionsForDB(filename);
        } else {
            desc = Descriptions.getDescriptions(filename);
        }
        if (desc == null) {
            desc = Descriptions.getEmpty();
        }
        ftProps = new Properties();
        filename = ftUtil.osSafeSpec(filename);

        // Only the ini file gets the Options menu. showOptions also clears bChanged and
        // bValChanged, so it runs before the load below, which may set them again.
        if (bIsCSIniFile && bDisplay) {
            showOptions();
        }

        // A file that does not exist leaves ftProps empty, so loadListBoxes or UpdateProps fills
        // it entirely from defaults.
        if (ftUtil.fileExists(filename)) {
            if (bDisplay) {
                enableButtons();
            }

            FileInputStream fis = new FileInputStream(filename);
            try {
                // A parse failure closes the stream and rethrows; processFile then falls back to
                // loading defaults.
                ftProps.load(fis);
            } catch (Exception e) {
                fis.close();
                throw e;
            }
            // ft.version is raised to the fixed release when IntegerVersion compares it as older,
            // which marks the file changed. Exceptions in this block are printed and ignored, and
            // the stream is closed in the finally.
            try {
                String versionString = "ft.version";
                Version vEncryptedEPVersion = new IntegerVersion("3.5");
                if (ftProps.get(versionString) != null) {
                    String sCurrentVersion = (String) ftProps.get(versionString);
                    String sLatestVersion = "11.1.1.8.0";

                    Version vCurrent = new IntegerVersion(sCurrentVersion);
                    Version vLatest = new IntegerVersion(sLatestVersion);

                    if (vLatest.compareTo(vCurrent) > 0) {
                        ftProps.put(versionString, "11.1.1.8.0");
                        bChanged = true;
                    }

                    // change email password to encrypted on save.
                    if (vLatest.compareTo(vEncryptedEPVersion) <= 0) {
                        String sEmailPassword = (String) ftProps.get("cs.emailpassword");
                        String sEncryptedEP = peEncrypt(sEmailPassword);
                        ftProps.put("cs.emailpassword", sEncryptedEP);
                        newProps.put("cs.emailpassword", sEncryptedEP);
                        bChanged = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fis.close();
            }
        }

        // Password names come from desc, and their current values are copied from ftProps, with
        // ftUtil.safeString applied to absent keys.
        pwords = desc.passwords();
        psize = pwords == null ? 0 : pwords.length;
        if (psize > 0) {
            values = new String[psize];
        }
        for (i = 0; i < psize; i++) {
            values[i] = ftUtil.safeString((String) ftProps.get(pwords[i]));
        }
        // An encrypted file can only be edited when ftCrypto is enabled; otherwise the process
        // exits before any value is shown.
        if (isEncrypted()) {

            if (!ssl()) {
                System.out
                        .println("\n\nCan not edit properties!\n\nPasswords encrypted but can not be decrypted!");
                System.exit(0);
            }

            bEncrypted = true;

            for (i = 0; i < psize; i++) {
                if (ftUtil.goodString(values[i])) {
                    values[i] = peDecrypt(values[i]);
                }
            }
        } else if (ssl()) {
            if (psize > 0 && bSysOutMsgs) {
                System.out.println("Passwords encrypted on save.");
            }
            bChanged = true;

        }
        // Runs after showOptions may have replaced miFlush, so the current Flush item gets the
        // state desc.EnableFlushServer() reports.
        if (bDisplay) {
            miFlush.setEnabled(desc.EnableFlushServer());
        }
    }

    /**
     * Re-reads values from ftProps, decrypting non-blank entries when the file is marked
     * encrypted. pwords must already be set by LoadAllProps.
     */
    void updateArrays() {
        for (int i = 0; i < pwords.length; i++) {
            values[i] = ftUtil.safeString((String) ftProps.get(pwords[i]));
        }
        // decrypt for display
        if (isEncrypted()) {
            for (int ii = 0; ii < psize; ii++) {
                if (ftUtil.goodString(values[ii])) {
                    values[ii] = peDecrypt(values[ii]);
                }
            }
        }
    }

    /**
     * Password names show the mask with the field disabled and only Edit enabled for them. Other
     * names show their stored value, or the mask when SecurityCrypto reports that value as
     * encrypted. The key listener is removed before being added so the field keeps one
     * registration; an absent key clears the field, since setText treats null as empty.
     */
    void password(String key) {
        if (isPassword(key)) {
            SetValueText(pstring);
            bPassSelected = true;
            editbtn.setEnabled(true);
            copybtn.setEnabled(false);
            delbtn.setEnabled(false);
            valText.setEnabled(false);
        } else {
            valText.setEnabled(true);
            valText.removeKeyListener(mMyKeyListener);

            valText.setEditable(true);
            valText.addKeyListener(mMyKeyListener);
            String val = (String) ftProps.get(key);
            if (val != null) {
                if (SecurityBasis.getInstance().getSecurityCrypto().isEncrypted(val)) {
                    SetValueText(pstring);
                } else {
                    SetValueText(val);

                }
            } else {
                SetValueText(val);
            }
            bPassSelected = false;
            editbtn.setEnabled(false);
            copybtn.setEnabled(true);
            delbtn.setEnabled(true);
            newbtn.setEnabled(true);
        }
    }

    /**
     * Changes a password through a dialog: the current password must equal the plaintext in values
     * and both new entries must match, and the dialog repeats after either error until OK succeeds
     * or it is cancelled. Names that are not password names return at once because loadupPassword
     * gives null. Example: current "a", new "b" and "b" sets values to "b".
     */
    void editProperty() {
        String s = getCurrentPropertyList().getSelectedValue().toString();
        if (!ftUtil.goodString(s)) {
            return;
        }
        String current = loadupPassword(s);
        if (current == null) {
            return;
        }
        for (;;) {
            EditPassWordDialog pw = new EditPassWordDialog(mJFrame);
            pw.setVisible(true);
            if (!pw.bOK) {
                break;
            }
            String currentPass = pw.getCurrent();
            String password1 = pw.getPassword1();
            String password2 = pw.getPassword2();

            if (current.equals(currentPass)) {
                if (password1.equals(password2)) {
                    // The new password goes into values. ftProps is updated from values by
                    // encryptPasswords, or directly here when crypto support is disabled.
                    saveoffPassword(s, password1);
                    if (!ssl()) {
                        safePut(s, password1);
                    }
                    miSave.setEnabled(bChanged = true);
                    new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", "Operation Complete.", true);
                    break;
                } else {
                    new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", "New passwords do not match.", true);
                    continue;
                }
            } else {
                new MessageDialog(mJFrame, "WebCenter Sites 11gR1 Properties", "Password incorrect.", true);
                continue;
            }
        }
    }

    /**
     * Decides whether passwords are encrypted on save and whether an encrypted file may be opened;
     * it delegates to ftCrypto.enabled().
     */
    boolean ssl() {
        return ftCrypto.enabled();
    }

    /**
     * Linear scan of pwords; always false before a file is loaded because psize is then 0.
     */
    boolean isPassword(String k) {

        for (int i = 0; i < psize; i++) {
            if (k.equals(pwords[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the value "true", in any case, marks the file encrypted; an absent key or any other
     * value counts as plain.
     */
    boolean isEncrypted() {
        boolean bRC = false;
        String sEncrypt = (String) ftProps.get("hidden.encrypted");
        if (sEncrypt != null && "true".equalsIgnoreCase(sEncrypt)) {
            bRC = true;
        }
        return bRC;
    }

    /**
     * Updates the first matching password slot; names that are not password names are ignored.
     */
    void saveoffPassword(String p, String news) {
        for (int i = 0; i < psize; i++) {
            if (p.equals(pwords[i])) {
                values[i] = news;
                break;
            }
        }
    }

    /**
     * Returns the plaintext kept for a password name, or null for any other name, which callers
     * use to tell the two apart.
     */
    String loadupPassword(String s) {
        String current = null;
        for (int i = 0; i < psize; i++) {
            if (s.equals(pwords[i])) {
                current = values[i];
                break;
            }
        }
        return current;
    }

    /**
     * Only replaces keys already present, so writing passwords back never adds a key the file
     * lacked; a null value is stored through ftUtil.safeString.
     */
    void safePut(String key, String value) {
        if (ftProps.get(key) != null) {
            ftProps.put(key, ftUtil.safeString(value));
        }
    }

    /*
     * Get the Flush Server info from the user preferences
     */
    protected void LoadFlushProperties() {
        // Missing preferences come back as empty strings.
        m_sHost = getUserPref("host");
        m_sPort = getUserPref("port");
        m_sUrl = getUserPref("url");
    }

    /*
     * Save off the new host, port, and url
     */
    protected void SaveFlushProperties() {
        writeToUserPref("host", m_sHost);
        writeToUserPref("port", m_sPort);
        writeToUserPref("url", m_sUrl);
    }

    /**
     *
     * Dynamically creates a menu item for each saved filename
     *
     */
    protected void LoadSavedFilenames(JMenu pmenu, int addAt) {
        // Removes the previous recent-file entries: each remove at addAt shifts the next one into
        // that slot, and each old item is detached from FileAction. The extra count for the
        // separator makes elementAt run one past menuItems, and the catch absorbs that.
        int k = 0;
        while (AddedRecentFiles > 0) {
            pmenu.remove(addAt);
            AddedRecentFiles--;
            try {
                JMenuItem jm = (JMenuItem) menuItems.elementAt(k);

                if (jm != null) {
                    jm.removeActionListener(FileAction);
                }
            } catch (Exception e) {
            }
            k++;
        }

        // NOTE: not optimized for speed, optimized for clarity and safety.
        //       Just read in all the filenames and repopulate the menu.
        mSavedFileNames.clear();
        menuItems.removeAllElements();
        int count = 0;
        do {
            // form the variable name for the _prefs registry
            String tmpStr = fprefix + Integer.toString(count);
            tmpStr = _prefs.get(tmpStr, empty);
            if (!ftUtil.goodString(tmpStr)) {
                break;
            }
            // menu entries always use forward slashes
            tmpStr = tmpStr.replace('\\', '/');

            JMenuItem newmenu = new JMenuItem();
            newmenu.setText(tmpStr);
            pmenu.insert(newmenu, addAt++);
            mSavedFileNames.add(tmpStr);
            newmenu.addActionListener(FileAction);
            menuItems.addElement(newmenu);
        } while (++count != MAX_SAVED_FILENAMES);

        if (count > 0) {
            pmenu.insertSeparator(addAt);
        }
        AddedRecentFiles = count > 0 ? count + 1 : 0;
    }

    /**
     *
     * Save filenames to the user preferences. Up to MAX_SAVED_FILENAMES are stored
     *
     */
    protected void SaveOpenedFilenames(boolean bAll) {
        // Writes names in list order to File0 upward. With bAll false, files that no longer exist
        // are skipped without using up a key number. At most MAX_SAVED_FILENAMES are kept, and
        // keys from count to 7 are removed so a shorter list leaves no stale entries: 10 names
        // keep the first 8.
        int count = 0;
        Iterator iterator = mSavedFileNames.iterator(); // this will iterate
                                                        // through the items in
                                                        // the ArrayList.

        while (iterator.hasNext()) {
            // form the variable name for the registry
            String tmpStr = fprefix + Integer.toString(count);
            String filename = (String) iterator.next();
            if (bAll || ftUtil.fileExists(filename)) {
                _prefs.put(tmpStr, filename);
                count++;
            }
            if (count == MAX_SAVED_FILENAMES) {
                break;
            }
        }
        for (int i = count; i < MAX_SAVED_FILENAMES; i++) {
            _prefs.remove(fprefix + Integer.toString(i));
        }
    }

    protected void writeToUserPref(String sProperty, String sValue) {
        _prefs.put(sProperty, sValue);
    }

    protected String getUserPref(String sProperty) {
        return _prefs.get(sProperty, empty);
    }

    /**
     * Check if the properties has changed without a "save"
     */
    boolean changedCheck() {
        // Returns true when nothing is pending or the user agrees to discard; callers abort the
        // open on false.
        if (bChanged || bValChanged) {
            QuestionDialog qd = new QuestionDialog(mJFrame,
                                                   true,
                                                   "WebCenter Sites 11gR1 Properties",
                                                   "Unsaved Changes!",
                                                   "Do you want to load a new file anyway?",
                                                   false);
            if (!qd.yesClicked()) {
                return false;
            }
        }
        return true;
    }

    public void showOptions() {
        // Reconstruct the menu bar to show the DB menu item
        mainMenuBar.removeAll();
        // remove all the saved file names before adding them back in.
        int nSize = menuItems.size();
        for (int ni = 0; ni < nSize; ++ni) {
            try {
                JMenuItem jm = (JMenuItem) menuItems.elementAt(ni);

                if (jm != null) {
                    jm.removeActionListener(FileAction);
                }
            } catch (Exception e) {
            }
        }
        menuItems.removeAllElements();
        AddedRecentFiles = 0;
        // reconstruct the file menu items
        this.menuFile = new JMenu("File");
        this.menuFile.setMnemonic('F');
        miOpen = new JMenuItem("Open...");
        miOpen.setMnemonic('O');
        miOpen.setAccelerator(KeyStroke.getKeyStroke('O', ActionEvent.CTRL_MASK));
        this.menuFile.add(miOpen);
        miSave = new JMenuItem("Save");
        miSave.setMnemonic('S');
        miSave.setAccelerator(KeyStroke.getKeyStroke('S', ActionEvent.CTRL_MASK));
        this.menuFile.add(miSave);

        this.menuFile.addSeparator();
        miFlush = new JMenuItem("Flush Server");
        miFlush.setMnemonic('U');
        miFlush.setAccelerator(KeyStroke.getKeyStroke('U', ActionEvent.CTRL_MASK));

        this.menuFile.add(miFlush);
        this.menuFile.addSeparator();
        bChanged = bValChanged = false;
        miSave.setEnabled(false);

        FileMenu = this.menuFile;
        FileMenuIndex = FileMenu.getItemCount();

        miExit = new JMenuItem("Exit");
        miExit.setMnemonic('X');
        miExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
        this.menuFile.add(miExit);
        mainMenuBar.add(this.menuFile);

        this.menuSearch = new JMenu("Search");
        this.menuSearch.setMnemonic('S');
        miSubstring = new JMenuItem("Find by Property Name...");
        miSubstring.setMnemonic('F');
        miSubstring.setAccelerator(KeyStroke.getKeyStroke('F', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSubstring);
        miSearchValue = new JMenuItem("Find by Value...");
        miSearchValue.setMnemonic('V');
        miSearchValue.setAccelerator(KeyStroke.getKeyStroke('V', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSearchValue);
        miSearchDesc = new JMenuItem("Find by Description...");
        miSearchDesc.setMnemonic('D');
        miSearchDesc.setAccelerator(KeyStroke.getKeyStroke('D', ActionEvent.CTRL_MASK));
        this.menuSearch.add(miSearchDesc);
        miSearchAgain = new JMenuItem("Find Again");
        miSearchAgain.setMnemonic('A');
        miSearchAgain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        this.menuSearch.add(miSearchAgain);
        mainMenuBar.add(this.menuSearch);

        menuOptions = new JMenu("Options");
        menuOptions.setMnemonic('O');
        miChangeDatabase = new JMenuItem("Change Database");
        miChangeDatabase.setMnemonic('C');
        menuOptions.add(miChangeDatabase);
        mainMenuBar.add(menuOptions);

        this.menuHelp = new JMenu("Help");
        this.menuHelp.setMnemonic('H');
        miAbout = new JMenuItem("About..");
        miAbout.setMnemonic('A');
        this.menuHelp.add(miAbout);
        mainMenuBar.add(this.menuHelp);

        mJFrame.setJMenuBar(mainMenuBar);
        // add the listeners here
        lAction = new MyAction();
        FileAction = lAction;
        miOpen.addActionListener(lAction);
        miAbout.addActionListener(lAction);
        miChangeDatabase.addActionListener(lAction);
        miExit.addActionListener(lAction);
        miFlush.addActionListener(lAction);
        miSave.addActionListener(lAction);
        miSubstring.addActionListener(lAction);
        miSearchDesc.addActionListener(lAction);
        miSearchValue.addActionListener(lAction);
        miSearchAgain.addActionListener(lAction);

        // Removing before adding leaves one document listener registered; the key listener is
        // replaced by a new instance after the old one is removed.
        valText.getDocument().removeDocumentListener(mMyDocListener);
        valText.getDocument().addDocumentListener(mMyDocListener);
        valText.removeKeyListener(mMyKeyListener);
        mMyKeyListener = new MyKeyListener();
        valText.addKeyListener(mMyKeyListener);
    }
}
