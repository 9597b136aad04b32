package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Util.CatalogTableModel;
import COM.AldeNo.Apps.Util.FCursor;
import COM.AldeNo.Apps.Util.FTError;
import COM.AldeNo.Apps.Util.FTStatusManager;
import COM.AldeNo.Apps.Util.JAboutDialog;
import COM.AldeNo.Apps.Util.PasswordDialog;
import COM.AldeNo.Populate.CSPopEngine;
import COM.AldeNo.Populate.PopUtil;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.TableParser;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftFileFilter;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Moves catalogs between a server and local html files, folders or zips, either through a Swing
 * GUI (bVis) or headless from the command line or the CM methods. A result counts as success only
 * with bool true and int NO_ERROR.
 */
public class CatalogMoverEngine {
	static final String zipext = ".zip";
	/**
	 * Results of ImportTable and the FTError int values. In multi-catalog actions, NO_TABLE_FOUND
	 * with bool true also marks partial success.
	 */
	static final int NO_ERROR             = 0; //FTError xxError values
	static final int CANCEL_ERROR         = -1;///CancelError
	static final int NO_TABLE_FOUND       = 1; //NoTableFound 
	static final int COULD_NOT_READ_FILE  = 2; //CouldNotReadFile
	static final int MISC_ERROR           = 1000; //MiscError
	/**
	 * An offset that must be added to the table index to get the tab index within the Tabs container
	 */
	static final int TableTabOffset = 1;
	String catmover;
  
	/**
	 * A listener to receive messages from my selection Components and update the catalog list when appropriate.
	 */
	protected class MyJFrame extends    JFrame
	                         implements ChangeListener,
	                                    MyChangeListener
	{
		boolean frameSizeAdjusted = false;
		 public void addNotify() {
			// Record the size of the window prior to calling parents addNotify.
			Dimension size = getSize();
		
			// The size is read before super.addNotify, since creating the peer is what supplies
			// the insets used below.
			super.addNotify();
		
			// addNotify can run again when the frame is realized anew, and this guard stops the
			// insets and menu bar from being added twice. Example: 488x309 from InitMe, with
			// insets 4/4/23/4 and a 22-pixel menu bar, becomes 496x358.
			if (frameSizeAdjusted) return;
			frameSizeAdjusted = true;
		
			// Adjust size of frame according to the insets and menu bar
			JMenuBar menuBar = getRootPane().getJMenuBar();
			int menuBarHeight = 0;
			if ( menuBar != null )
				menuBarHeight = menuBar.getPreferredSize().height;
			Insets insets = getInsets();
			setSize( insets.left + insets.right  + size.width,
			insets.top  + insets.bottom + size.height + menuBarHeight);
		}
	
	/*
	 * Called when sent from my TableInfo class to indicate that it's selection has changed
	 */
		public void MyStateChanged(int StateChange) {
    	// Only RowChange refreshes the Status column; any other value just resizes the columns.
    	if ( StateChange == MyChangeListener.RowChange ) {
    		//Update the statuses in my catalog list.
    		Hashtable ht = new Hashtable();
				// Statuses are looked up by catalog name because the list may be sorted and no
				// longer follow mTableInfo order. This pairs mTableInfo element i with
				// mSysTableData row i.
				int sz = mSysTableData.getRowCount();
    		for (int i = 0; i < sz; i++) {
    			TableInfo TmpInfo = (TableInfo)mTableInfo.elementAt(i);
    			ht.put(mSysTableData.getCell(i,0), TmpInfo.GetStatus());
    		}
    		CatalogTableModel mod = (CatalogTableModel)CatalogList.getModel();
    		int nRowCount = mod.getRowCount();
    		for (int nRow = 0; nRow < nRowCount; nRow++) {
    			String sTable= (String)mod.getValueAt(nRow, 0);
    			String sStat = (String)ht.get(sTable);
    			// Rows with no status entry are left as they are.
    			if ( sStat != null )
    				mod.setValueAt(sStat, nRow, 1);
    		}
    		mod.fireTableRowsUpdated(0, nRowCount);
    	}
    	CatalogList.sizeColumnsToFit(1);
  	}
  
	/**
	 * Detect changes in the Tabs and act accordingly.
	 * @param MyEvent - event that triggered this call to me
	 */
  	public void stateChanged(ChangeEvent MyEvent) {
    	MyEvent.toString();
    	// Tab 0 is the catalog list; switching tabs currently triggers nothing.
    	if ( Tabs.getSelectedIndex() < TableTabOffset ) {
    	//If we selected the catalog tab, we want to reload the table and re-size the columns to fit
    	}
  	}
	}// MyJFrame

	FTError mFTError                  = new FTError();  // Container for the error value returned by Export/Import actions.
	volatile boolean mExitApp         = false;          // boolean that lets me know if I should exit the application.
	boolean mConnected                = false;          // boolean that lets me know if we have a standing connection to CS
	boolean mCatalogListLoaded        = false;          // boolean that tells me if the catalog list is loaded
	TomsPropertyResourceBundle mResources;              // container for localized messages and options
	String mBaseUrl                   = null;           // String that contains the base URL to use to connect to the app server
	boolean bVis                      = true;           // If set true, we're opering in the default mode with a GUI and everything.
	boolean bCreated                  = false;          // boolean to let me know if the dialog has been created 
	FormPoster mFormPoster            = null;           // A FormPoster that we use to connect to the app server.
	CSPopEngine mCSPopEngine          = null;           // A CSPopEngine that we use to do imports
	boolean mCommitIndividualTables   = false;          //if true, we commit after each table during import
	boolean mNormalizeFilenamesOnExport = false;        //if true then filenames are normalized to be <PrimaryKey><Idx of URL column>.<Ext>
	String lastuser                   = "";             // The last user we logged in under
	String lastpasswd                 = "";             // The password we used with the last user who logged in 
	String lastserver                 = null;           // The last server I logged into 
	String lastinifile                = "";             // The last ini file that we merged 
	boolean lastsecure                = false;          // boolean to tell me if the last connection was an NT Secure.
	String lastappserver              = "";             // AppServer command selected in last connect dialog 
	String lastcustomurl              = "";             // holds the last custom URL used do a CS connect
	int lastcmdindex                  = 0;              // Connect command index from last connect dialog 
	String lastdir                    = null;           // holds the directory that we last used to import/export
	String lastfullspec               = null;           // holds the last spec to a file or folder
	String lastacl                    = "Browser,SiteGod"; // holds the ACL list that we used to last upload a file
	/**
	 * The default upload folder depends on whether the OS ignores file case: "c:\" there and "/"
	 * elsewhere.
	 */
	String lastupload                 = (ftUtil.osIgnoreFileCase()) ? "c:\\" : "/";   // holds the last upload URL 
	String lastsubstring              = "";             // holds the last substring that the user selected with 
	boolean mCreateTable              = true;           // boolean to tell me if I should create the table me
	
	//Command-line arguments
	Vector clTable                    = new Vector();   // Vector of catalog names given on the command line
	String clFunction                 = null;           // holds the function that we're trying to do 
	String clFuncExport;                                // localized work for export 
	String clFuncImport;                                // localized working for import 
	String clFuncExportAll;                             // localized word for export_all 
	String clFuncImportAll;                             // localized word for import_all 
	boolean mBadCommandLine           = false;          // If true there was a problem of some sort with the command line.
	
	/**
	 * Counts catalogs loaded into tabs since the list was last rebuilt; the next loaded catalog's
	 * tab value is this plus one.
	 */
	int mNumLoadedTables              = 0;              // I want to keep track of the number of empty tables I've loaded
	Vector mTableInfo                 = null;           // I think this is basically a vector of table names and the data associated with them
	                                                    //    A vector of TableInfo classes
	TableData mSysTableData           = null;           // container for the contents of systemtable list from the app server
	String mRemoteDBType              = "";             // holds the type of database on the app server
	boolean mCheckRetrieveBinaryStatus= false;          // If true the GetFile status structure will be returned and will need to be parsed

	StringBuffer sbPopOutput          = null;           // Container to hold the results from the CSPopEngine import and its StatusTable responses.
	StringBuffer sbPopError           = null;           // Container for error condition responses from a particular Populate.

	// Make my own status class for all those different status messages that are exclusive to the CatalogMover and worth localizing as seperate categories
	  FTStatusManager mStatus         = new FTStatusManager();
	
	/**
	 * Constants used by my Recent Connections menu
	 */
		static final int MAX_SAVED_CONNECTIONS  = 8;
		MRUAction                       m_MRUAction;
		int ServerMenuIndex             = -1;             // Index indicating where Most Recently Used Servers begin in the Server Menu
		int AddedRecentConnections      = 0;              // Holds the number of menu items in the ServerMenuIndex
		/**
		 * mSavedConnections and menuItems stay index-aligned: entry i of each belongs to the same
		 * saved connection.
		 */
		Vector mSavedConnections        = new Vector(MAX_SAVED_CONNECTIONS);  // Container to hold the list of connectObjects for the MRUs
		Vector menuItems                = new Vector(MAX_SAVED_CONNECTIONS);  // Container to hold the list of menuItem objects generated to accomodate the MRUs

	private Preferences _prefs;                         // container for the prefs: this is our persisting Properties
  boolean mbMRUSeparatorAdded       = false;          // if true, the menu has a separator line for the MRUs
  /**
   * Defaults, also used when a stored value is missing or not positive.
   */
  protected static final int ROWSPERPOSTDEFAULT     = 20;
  protected static final int ROWSPERPOSTURLSDEFAULT = 10;
  protected int m_nRowsPerPost      = ROWSPERPOSTDEFAULT; //container for the number of rows to push to CS per post
  protected int m_nRowsPerPostUrls  = ROWSPERPOSTURLSDEFAULT; //when URLs are included in the post, we need to use smaller batch sizes.
  protected static String m_sCSDefaultContentType = "text/html; charset=UTF-8";
  protected static final String PROPROWSPERPOST     = "rowsperpost";
  protected static final String PROPROWSPERPOSTURL  = "rowsperposturl";
  /**
   * The stored key text must stay as it is, or settings saved under it won't be read back.
   */
  protected static final String PROPCOMMITINDIVIDUALTABLES = "commitindividaltables";
  protected static final String PROPNORMALIZEFILENAMESONEXPORT = "normalizefilenamesonexport";
  /**
   * Sent as cs.contenttype with every request. It is static, so it is shared by all engines in the
   * JVM.
   */
  protected static String m_sCSContentType        = m_sCSDefaultContentType; //container for the user's preferred CS ContentType
/**
 * Main Action used to get catalog rows.
 */

  LoadCatalogsAction mLoadCatalogsAction;
/**
 * Main Action used to export catalog rows.
 */
  ExportCatalogsAction mExportCatalogsAction;
/**
 * Main Action used to import catalog rows.
 */
  ImportCatalogAction mImportCatalogAction;
/**
 * Main Action used to automatically import catalog rows.
 */
  AutoImportCatalogsAction mAutoImportCatalogsAction;
/**
 * Main Action used to connect to a server
 */
  ConnectAction mConnectAction;
/**
 * Main Action used to disconnect from a server
 */
  DisconnectAction mDisconnectAction;
  /**
   * Action used to purge temp tables from a server
   */
  PurgeTempAction mPurgeTempAction;
/**
 * Main Action used to reconnect to a server
 */
  ReconnectAction mReconnectAction;
/**
 * Main Action used to get catalog list.
 */
  LoadCatalogListAction mLoadCatalogListAction;
/**
 * Main Action used to refresh catalog rows.
 */
  RefreshCatalogsAction mRefreshCatalogsAction;
/**
 * Main Action used to select all catalog rows.
 */
  SelectAllRowsAction mSelectAllRowsAction;
/**
 * Main Action used to deselect all catalog rows.
 */
  DeselectAllRowsAction mDeselectAllRowsAction;
/**
 * Main Action used to select rows by substring.
 */
  SelectRowsBySubstringAction mSelectRowsBySubstringAction;
  /**
   * Main Action used to set the Commit Individual Tables switch
   */
  SetCommitIndividualTablesAction mSetCommitIndividualTablesAction;
  /**
   * Main Action to set the State of the Normalize Filenames Setting
   */
  SetNormalizeFilenamesAction mSetNormalizeFilenamesOnExportAction;
  /**
   * Main Action used to exit the application
   */
  ExitAction mExitAction;
  /**
   * The main class of the application.
   */
  MyJFrame mJFrame;
  /**
   * The JFileChooser used for dealing with Import and export files and directories.
   */
  JFileChooser FileChooser;
  /**
   * The toolbar containing the buttons at the top of the application.
   */
  JToolBar mToolBar;
  /**
   * The status bar text field at the bottom of the application.
   */
  JTextField mStatusPane;
  /**
   * The tabbed pane beneath the toolbar containing the Catalog List and each WCS/FT Table that has been loaded.
   */
  JTabbedPane Tabs;
  /**
   * The single Scrollpane contained in the Tabs containing the CatalogList
   */
  JScrollPane ListPane;
  /**
   * The list of CS-FT Tables/Catalogs from the server
   */
  JTable CatalogList;
  /**
   * The menubar beneath the titbar.
   */
  JMenuBar JMenuBar1;
  /**
   * The file menu from the menubar
   */
  JMenu FileMenu;
  /**
   * The server menu from the menubar
   */
  JMenu ServerMenu;
  /**
   * The CatalogList menu from the menubar
   */
  JMenu CatalogListMenu;
  /**
   * The Catalog table menu from the menubar
   */
  JMenu CatalogMenu;
  /**
   * The Selection menu from the menubar
   */
  JMenu SelectionMenu;
  /**
   * The connectItem is under the ServerMenu: (Re)connect
   */
  JMenuItem connectItem;
  /**
   * The disconnectItem is under the ServerMenu: disconnect from server
   */
  JMenuItem disconnectItem;
  /**
   * The purgeTempItem is in the ServerMenu - purge temp tables
   */
  JMenuItem purgeTempItem;
  /**
   * The reconnectItem is under the ServerMenu: reconnect
   */
  JMenuItem reconnectItem;
  /**
   * The commitIndividualTablesItem is the check box item that toggles imports to commit per table.
   */
  JCheckBoxMenuItem commitIndividualTablesItem;
  /**
   * The normalizeFilenamesItem is the check box item that turns on Filename Normalization for Exports
   */
  JCheckBoxMenuItem normalizeFilenamesOnExportItem;
  /**
   * A separator from the ServerMenu
   */
  JSeparator JSeparator1;
  /**
   * The exitItem is under the FileMenu: exit
   */
  JMenuItem exitItem;
  /**
   * The Data menu is created but never added to the menubar
   */
  JMenu Data;
  /**
   * The loadlist menuItem is under the CatalogList menu
   */
  JMenuItem loadlist;
  /**
   * The LoadTable menuItem is under the Catalog menu
   */
  JMenuItem LoadTable;
  /**
   * The RefreshTable menuItem is under the Catalog menu
   */
  JMenuItem RefreshTable;
  /**
   * The Export menuItem is under the Catalog menu
   */
  JMenuItem ExportTableRows;
  /**
   * The AutoImportTables menuItem is under the Catalog menu
   */
  JMenuItem AutoImportTables;
  /**
   * The ImportTable menuItem is under the Catalog menu
   */
  JMenuItem ImportTable;
  /**
   * The SelectAll menuItem is under the Selection menu
   */
  JMenuItem SelectAll;
  /**
   * The DeselectAll menuItem is under the Selection menu
   */
  JMenuItem DeselectAll;
  /**
   * The SelectBySubstring menuItem is under the Selection menu
   */
  JMenuItem SelectBySubstring;
  /**
   * The helpMenu is directly in the menubar.
   */
  JMenu helpMenu;
  /**
   * The aboutItem is under the helpMenu.
   */
  JMenuItem aboutItem;

static final String imagepath = "Img/";

public CatalogMoverEngine() {
  this(null);
}  
public CatalogMoverEngine(boolean IsVisible) {

  //Initialize Resource file.
  if ( false == InitResources() ) {
  	mStatus.ShowStatus("Could not load resource file.");
  	return;
  }
  bVis = IsVisible;
  InitMe(bVis);
}
public CatalogMoverEngine(String[] args) {
  //Initialize Resource file.
  if ( false == InitResources() ) {
  	mStatus.ShowStatus("Could not load resource file.");
  	return;
  }

  // No arguments starts the GUI, and any argument means a headless run. A bad command line skips
  // InitMe entirely, so processCommand only reports Bad_Command_Line.
  if ( (args == null) || (args.length == 0) ) {
    bVis = true;
  } else {
    mBadCommandLine = !ParseCommandLine(args);
    bVis = false;
  }
  if ( !mBadCommandLine ) InitMe(bVis);
}
protected void  InitMe(boolean IsVisible) {
	bVis = IsVisible;
	// In GUI mode status text goes to the status bar only.
	if ( bVis ) mStatus.EnableStandardOut(false);
	catmover  = mResources.getAString ("CatalogMover");
	clFuncExport    = mResources.getAString ("export");
	clFuncImport    = mResources.getAString ("import");
	clFuncExportAll = mResources.getAString ("export_all");
	clFuncImportAll = mResources.getAString ("import_all");
	System.out.println( FBuild.getVersion("CatalogMover"));
  //Create frame and show status
  initUI(bVis);
  
  //Now get any saved connections from the registry
  _prefs = Preferences.userNodeForPackage( getClass() );
  mStatus.ShowStatus(mResources.getAString ("No_Connections"));
 
  // Headless runs stop here, so LoadSavedConnections never runs (it also returns early when bVis
  // is false). They use the built-in rows per post, one-transaction commits, unnormalized names
  // and the default content type, regardless of stored preferences.
  if ( !bVis ) return;

  Container pane = mJFrame.getContentPane();
  mJFrame.setJMenuBar(JMenuBar1);
  mJFrame.setTitle(catmover);
  // Closing the window goes through SymWindow to exitApplication, which logs out first.
  mJFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  pane.setLayout(new BorderLayout(0, 0));
  // This is the content size; addNotify grows it by the insets and menu bar.
  mJFrame.setSize( 488, 309);
  mJFrame.setLocation( 100, 100);
  mJFrame.setVisible(false);
  mStatusPane.setBackground(pane.getBackground());
  mStatusPane.setForeground(Color.blue);
  pane.add("South", mStatusPane);
  /**
   * The Tabs should be initialized as follows:
   * Tab 0: Table list
   */
  Tabs.setTabPlacement(SwingConstants.BOTTOM);
  Tabs.setToolTipText(mResources.getAString ("Data_Views"));
  Tabs.addChangeListener(mJFrame);
  pane.add("Center", Tabs);
  Tabs.setBounds( 0, 0, 20, 40);
  //I also need a List tab.
  ListPane.setOpaque( true);
  ListPane.setBounds( 0, 0, 20, 40);
  ListPane.setVisible(false);
  Tabs.add(ListPane);
  CatalogList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  CatalogList.clearSelection();
  ListPane.getViewport().add(CatalogList);
  CatalogList.setBackground(Color.gray);
  CatalogList.setBounds( 0, 0, 20, 40);
  CatalogList.setVisible(false);
  Tabs.setSelectedIndex(0);
  Tabs.setSelectedComponent(ListPane);
  Tabs.setTitleAt(0, mResources.getAString ("Catalogs"));
  FileMenu.setText(mResources.getAString ("FileMenu_text"));
  FileMenu.setMnemonic( (int) mResources.getAString ("FileMenu_mnemonic").charAt(0));
  JMenuBar1.add(FileMenu);
  AssociateActionAndMenuItem(mExitAction, exitItem);
	mExitAction.setEnabled(true);
  exitItem.setText(mResources.getAString ("Exit"));
  exitItem.setMnemonic( (int) mResources.getAString ("ExitItem_mnemonic").charAt(0));
  FileMenu.add(exitItem);
  ServerMenu.setText(mResources.getAString ("ServerMenu_text"));
  ServerMenu.setMnemonic( (int) mResources.getAString ("ServerMenu_mnemonic").charAt(0));
  JMenuBar1.add(ServerMenu);
  AssociateActionAndMenuItem(mConnectAction, connectItem);
	mConnectAction.setEnabled(true);
  connectItem.setText(mResources.getAString ("ConnectItem_text"));
  connectItem.setToolTipText(mResources.getAString ("Connect_To_Server"));
  connectItem.setMnemonic((int) mResources.getAString ("ConnectItem_mnemonic").charAt(0));
  ServerMenu.add(connectItem);
  AssociateActionAndMenuItem(mReconnectAction, reconnectItem);
	mReconnectAction.setEnabled(false);
  reconnectItem.setText(mResources.getAString ("ReconnectItem_text"));
  reconnectItem.setToolTipText(mResources.getAString ("Reconnect_to_Server"));
  reconnectItem.setMnemonic((int) mResources.getAString ("ReconnectItem_mnemonic").charAt(0));
  ServerMenu.add(reconnectItem);
  AssociateActionAndMenuItem(mDisconnectAction, disconnectItem);
	mDisconnectAction.setEnabled(false);
  disconnectItem.setText(mResources.getAString ("DisconnectItem_text"));
  disconnectItem.setToolTipText(mResources.getAString ("Disconnect_from_Server"));
  disconnectItem.setMnemonic((int) mResources.getAString ("DisconnectItem_mmemonic").charAt(0));
  ServerMenu.add(disconnectItem);
  AssociateActionAndMenuItem(mPurgeTempAction, purgeTempItem);
	mPurgeTempAction.setEnabled(false);	
  purgeTempItem.setText(mResources.getAString ("PurgeTempItem_text"));
  purgeTempItem.setToolTipText(mResources.getAString ("Purge_Temp_Tables"));
  purgeTempItem.setMnemonic((int) mResources.getAString ("PurgeTempItem_mmemonic").charAt(0));
  ServerMenu.add(purgeTempItem);
  ServerMenu.add(JSeparator1);
  AssociateActionAndMenuItem(mSetCommitIndividualTablesAction, commitIndividualTablesItem);
  mSetCommitIndividualTablesAction.setEnabled(true);
  commitIndividualTablesItem.setText(mResources.getAString ("CommitIndividualTablesItem_text"));
  commitIndividualTablesItem.setToolTipText(mResources.getAString ("Commit_Individual_Tables"));
  commitIndividualTablesItem.setMnemonic((int)mResources.getAString ("CommitIndividualTablesItem_mnemonic").charAt(0));
  commitIndividualTablesItem.setState(mCommitIndividualTables);
  ServerMenu.add(commitIndividualTablesItem);
  AssociateActionAndMenuItem(mSetNormalizeFilenamesOnExportAction, normalizeFilenamesOnExportItem);
  mSetNormalizeFilenamesOnExportAction.setEnabled(true);
  normalizeFilenamesOnExportItem.setText(mResources.getAString ("NormalizeFilenamesOnExportItem_text"));
  normalizeFilenamesOnExportItem.setToolTipText(mResources.getAString ("Normalize_Filenames_On_Export"));
  normalizeFilenamesOnExportItem.setMnemonic((int)mResources.getAString ("NormalizeFilenamesOnExportItem_mnemonic").charAt(0));
  normalizeFilenamesOnExportItem.setState(mNormalizeFilenamesOnExport);
  ServerMenu.add(normalizeFilenamesOnExportItem);
  // At this point the menu holds seven entries: four commands, a separator and two check boxes.
  // The extra 1 leaves position 7 for the separator LoadSavedConnections adds, so saved
  // connections go in from 8.
  ServerMenuIndex = ServerMenu.getItemCount() + 1; //I need to increment this by one to get space to insert before
  CatalogListMenu.setEnabled(false);
  AssociateActionAndMenuItem(mLoadCatalogListAction, loadlist);
  mLoadCatalogListAction.setEnabled(false);
  CatalogListMenu.setText(mResources.getAString ("CatalogListMenu_text"));
  CatalogListMenu.setMnemonic( (int) mResources.getAString ("CatalogListMenu_mnemonic").charAt(0));
  JMenuBar1.add(CatalogListMenu);
  loadlist.setText(mResources.getAString ("LoadListItem_text"));
  loadlist.setMnemonic( (int) mResources.getAString ("LoadListItem_mnemonic").charAt(0));
  CatalogListMenu.add(loadlist);
  CatalogMenu.setEnabled(false);
  AssociateActionAndMenuItem(mLoadCatalogsAction, LoadTable);
  mLoadCatalogsAction.setEnabled(false);
  AssociateActionAndMenuItem(mAutoImportCatalogsAction, AutoImportTables);
  mAutoImportCatalogsAction.setEnabled(false);
  AssociateActionAndMenuItem(mImportCatalogAction, ImportTable);
  mImportCatalogAction.setEnabled(false);
  AssociateActionAndMenuItem(mExportCatalogsAction, ExportTableRows);
  mExportCatalogsAction.setEnabled(false);
  AssociateActionAndMenuItem(mRefreshCatalogsAction, RefreshTable);
  mRefreshCatalogsAction.setEnabled(false);
  CatalogMenu.setText(mResources.getAString ("CatalogMenu_text"));
  CatalogMenu.setMnemonic( (int) mResources.getAString ("CatalogMenu_mnemonic").charAt(0));
  JMenuBar1.add(CatalogMenu);
  LoadTable.setText(mResources.getAString ("LoadTableItem_text"));
  LoadTable.setToolTipText(mResources.getAString ("Load_rows_from_Catalog"));
  LoadTable.setMnemonic( (int) mResources.getAString ("LoadTableItem_mnemonic").charAt(0));
  CatalogMenu.add(LoadTable);
  RefreshTable.setText(mResources.getAString ("RefreshTableItem_text"));
  RefreshTable.setToolTipText(mResources.getAString ("Refresh_Catalog"));
  RefreshTable.setMnemonic( (int) mResources.getAString ("RefreshTableItem_mnemonic").charAt(0));
  CatalogMenu.add(RefreshTable);
  AutoImportTables.setText(mResources.getAString ("Auto_Import_Catalog(s)"));
  AutoImportTables.setMnemonic( (int) mResources.getAString ("AutoImportTables_mnemonic").charAt(0));
  CatalogMenu.add(AutoImportTables);
  ImportTable.setText(mResources.getAString ("Import_Catalog"));
  ImportTable.setMnemonic( (int) mResources.getAString ("ImportCatalogItem_mnemonic").charAt(0));
  CatalogMenu.add(ImportTable);
  ExportTableRows.setText(mResources.getAString ("Export_Catalog_Rows"));
  ExportTableRows.setMnemonic( (int) mResources.getAString ("ExportCatalogRowsItem_mnemonic").charAt(0));
  CatalogMenu.add(ExportTableRows);
  SelectionMenu.setText(mResources.getAString ("SelectionMenu_text"));
  SelectionMenu.setEnabled(false);
  SelectionMenu.setMnemonic( (int) mResources.getAString ("SelectionMenu_mnemonic").charAt(0));
  JMenuBar1.add(SelectionMenu);
  AssociateActionAndMenuItem(mSelectAllRowsAction, SelectAll);
	mSelectAllRowsAction.setEnabled(false);  
  AssociateActionAndMenuItem(mDeselectAllRowsAction, DeselectAll);
	mDeselectAllRowsAction.setEnabled(false);  
  AssociateActionAndMenuItem(mSelectRowsBySubstringAction, SelectBySubstring);
	mSelectRowsBySubstringAction.setEnabled(false);  
  SelectAll.setText(mResources.getAString ("Select_All_Rows"));
  SelectAll.setMnemonic( (int) mResources.getAString ("SelectAll_mnemonic").charAt(0));
  SelectionMenu.add(SelectAll);
  DeselectAll.setText(mResources.getAString ("Deselect_All_Rows"));
  DeselectAll.setMnemonic( (int) mResources.getAString ("DeselectAllItem_mnemonic").charAt(0));
  SelectionMenu.add(DeselectAll);
  SelectBySubstring.setText(mResources.getAString ("Select_Rows_By_SubString"));
  SelectBySubstring.setMnemonic( (int) mResources.getAString ("SelectBySubstringItem_mnemonic").charAt(0));
  SelectionMenu.add(SelectBySubstring);
  helpMenu.setText(mResources.getAString ("HelpMenu_text"));
  helpMenu.setMnemonic( (int) mResources.getAString ("HelpMenu_mnemonic").charAt(0));
  JMenuBar1.add(helpMenu);
  aboutItem.setHorizontalTextPosition(SwingConstants.RIGHT);
  aboutItem.setText(mResources.getAString ("AboutItem_text"));
  aboutItem.setMnemonic( (int) mResources.getAString ("AboutItem_mnemonic").charAt(0));
  helpMenu.add(aboutItem);

  SymWindow aSymWindow = new SymWindow();
  
  mJFrame.addWindowListener(aSymWindow);

  SymAction lSymAction = new SymAction();
  aboutItem.addActionListener(lSymAction);
  // Double-clicking the list loads the selected catalogs.
  AssociateActionWithDblClickComponent(mLoadCatalogsAction, CatalogList);

	// Associate the action to the used-defined button on the toolbar
	AssociateActionWithToolbar(mConnectAction, mToolBar);

	mToolBar.addSeparator();
	AssociateActionWithToolbar(mLoadCatalogListAction, mToolBar);
  AssociateActionWithToolbar(mLoadCatalogsAction, mToolBar);
  mToolBar.addSeparator();
  AssociateActionWithToolbar(mExportCatalogsAction, mToolBar);
  mToolBar.addSeparator();
  AssociateActionWithToolbar(mImportCatalogAction, mToolBar);
  AssociateActionWithToolbar(mAutoImportCatalogsAction, mToolBar);
  mToolBar.addSeparator();
  AssociateActionWithToolbar(mSelectRowsBySubstringAction, mToolBar);
  AssociateActionWithToolbar(mSelectAllRowsAction, mToolBar);
  AssociateActionWithToolbar(mDeselectAllRowsAction, mToolBar);
  pane.add(mToolBar, "North");
	
	File f = FileChooser.getCurrentDirectory();
	if ( f != null ) {
		lastdir = f.getAbsolutePath();
	}
  //Add ConnectMRU handler
  m_MRUAction = new MRUAction();
  //Finish adjusting size in addNotify method.
  //And now I want to read in any saved connections from the registry
  LoadSavedConnections(ServerMenu, ServerMenuIndex);
//Reset the state of the items that should actually persist.
  commitIndividualTablesItem.setState( mCommitIndividualTables);
  normalizeFilenamesOnExportItem.setState( mNormalizeFilenamesOnExport);
}

/**
 * Set up my resource bundle.
 * @return boolean flag to indicate success in finding the bundle resource
 */
protected boolean InitResources() {
	// The resource file is looked up relative to the package of stupidstub
    try {
		// "CatalogMover.rc" is resolved relative to stupidstub's package.
		InputStream is = stupidstub.class.getResourceAsStream("CatalogMover.rc");
		if ( is == null )
			System.out.println("ERROR unable to locate resources!"); 
		mResources = new TomsPropertyResourceBundle(is);
    } catch (IOException e) {
    	return false;
    }
	return true;
} //Initresources


/**
	* Purpose: do a beep when the GUI is visible
	*/
	protected void beep() {
		if ( bVis ) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
 public FTError CMLogin(String User, String Password) {
	lastuser = User;
  	lastpasswd = Password;
 	//Do Connect to server.
 	return ConnectAction();
 } //CMLogin User Password

 public FTError CMLogin(String User, String Password, String Server) {
 	lastserver = Server;
 	return CMLogin(User, Password);
 } //CMLogin-User, Passwd, Server

 public FTError CMRelogin() {
 	return ReconnectAction();
 } //CMRelogin

 public FTError CMLogout() {
 	return DisconnectAction();
 }

 public FTError CMLoadCatalogList() {
 	return LoadCatalogListAction();
 } //CMLoadCatalogList

 public FTError CMExportCatalogs(String[] Catalogs, String Directory) {
 	//Make sure that we have a catalog list loaded.
 	if ( false == mCatalogListLoaded ) {
 		// The catalog list is loaded on demand; if that fails its error is returned.
 		FTError Err = CMLoadCatalogList();
 		if ( false == Err.GetBoolError() ) return Err;
 	}
  	lastdir = Directory;
 	//Convert the array from a string array to a vector.
 	clTable = new Vector();
 	// These names replace any earlier list. They are matched against the catalog list only when
 	// bVis is false.
 	for ( int i = 0; i < Catalogs.length; i++ ) 
 		clTable.addElement(Catalogs[i]);
 	//Done.
 	return ExportCatalogsAction();
 } //CMExportCatalogs

 public FTError CMSetBaseURL(String NewBaseUrl) {
 	FTError Err = new FTError();
 	// A null or bad string is refused with COULD_NOT_READ_FILE and the old value is kept; success
 	// returns an untouched FTError. The setters below follow the same rule.
 	if ( ftUtil.goodString(NewBaseUrl) ) {
 		mBaseUrl = NewBaseUrl;
 	} else {
		Err.SetBoolError(false);
		Err.SetIntError(COULD_NOT_READ_FILE);
	   	Err.SetStringError("CMSetBaseURL:  Error trying to set BaseURL to a bad String."); 		
 	}
 	return Err;
 } //CMSetBaseURL

 public FTError CMSetPropertyFiles(String NewPropMergeFile) {
 	FTError Err = new FTError();
 	if ( ftUtil.goodString(NewPropMergeFile) ) {
		lastinifile = NewPropMergeFile;	 
 	} else {
		Err.SetBoolError(false);
		Err.SetIntError(COULD_NOT_READ_FILE);
	   	Err.SetStringError("CMSetPropertyFiles:\t Illegal property file string.");
	} 		
 	return Err;
 } //CMSetPropertyFiles

 public FTError CMSetACLList(String NewAcl) {
 	FTError Err = new FTError();
 	if ( ftUtil.goodString(NewAcl) ) {
		lastacl = NewAcl;
 	} else {
		Err.SetBoolError(false);
		Err.SetIntError(COULD_NOT_READ_FILE);
	   	Err.SetStringError("CMSetACLList:  Error trying to set ACLList to a bad String."); 		
 	}
 	return Err;
 } //CMSetACLList

 public FTError CMSetUploadDirectory(String NewUploadDir) {
 	FTError Err = new FTError();
 	if ( ftUtil.goodString(NewUploadDir) ) {
		lastupload = NewUploadDir;
 	} else {
		Err.SetBoolError(false);
		Err.SetIntError(COULD_NOT_READ_FILE);
	   	Err.SetStringError("CMSetUploadDirectory:  Error trying to set upload directory to a bad String."); 		
 	}
 	return Err;
 } //CMsetUploadDirectory

 public FTError CMSetCreateTable(boolean TableCreate) {
 	FTError Err = new FTError();
 	mCreateTable = TableCreate;
 	return Err;
 } //CMSetCreateTable

 public FTError CMExportAllCatalogs(String Directory) {
 	//Set up a code for ExportTablesAction() to use so that I don't have to duplicate it 
 	//or create yet another dependent function call.
 	if ( false == mCatalogListLoaded ) CMLoadCatalogList();
 	lastdir = Directory;
 	// clFunction is set to export_all only for this call, so GetCurrentTableIndices returns every
 	// catalog. It is cleared afterwards so later calls go back to clTable.
 	clFunction = clFuncExportAll;
 	FTError ftError = ExportCatalogsAction();
 	clFunction = null;
 	return ftError;
 } //CMExportAllCatalogs

 public FTError CMImportCatalogs(String[] FileNames) {
 	boolean OneSuccess = false;
 	boolean OneFailure = false;
 	FTError localError = new FTError();
 	
 	for (int i = 0; i < FileNames.length; i++) {
 		
 		// Each file name goes through lastdir, because ImportCatalogAction reads its file from
 		// there in headless mode.
 		lastdir = FileNames[i];
 		
 		FTError TmpError = ImportCatalogAction();
 		if ( false == TmpError.GetBoolError() ) {
 			OneFailure = true;
 			localError.AddToStringError(TmpError.GetStringError());
 		} else {
 			OneSuccess = true;
 		}
 	} //for FileNames
	if ( ! OneFailure ) return localError;
	
	if ( ! OneSuccess ) {
		localError.SetBoolError(false);
		localError.SetIntError(COULD_NOT_READ_FILE);
	} else {
		//Means that we haven't actually reported on it.
		localError.SetIntError(NO_TABLE_FOUND);
	} //if !OneSuccess --> else
 	return localError;
 } //CMImportCatalogs

 public FTError CMAutoImportCatalogs(String Directory) {
 	lastdir = Directory;
 	// With a null path, AutoImportCatalogsAction uses lastdir as the folder or zip.
 	return AutoImportCatalogsAction(null);
 } //CMAutoImportCatalogs(

 public void CMSetOutputBuffer(StringBuffer bf) {
 	setOutputBuffer(bf);
 }

 public FTError processCommand() {
	if (mBadCommandLine) {

		FTError ftRC = new FTError();
		ftRC.SetBoolError(false);

		ftRC.AddToStringError(mResources.getAString("Bad_Command_Line"));
		return ftRC;
	}
	// Each step runs only if the one before gave bool true and int NO_ERROR: connect, load the
	// list, then the function. Function words compare case-insensitively, and a null function just
	// disconnects.
	FTError ftRC = ConnectAction();
	if (ftRC.GetBoolError() && ftRC.GetIntError() ==  NO_ERROR)
		ftRC = LoadCatalogListAction();
	if (ftRC.GetBoolError() && ftRC.GetIntError() ==  NO_ERROR)
		if (clFunction == null)
			ftRC = DisconnectAction();
		else if (clFunction.equalsIgnoreCase(clFuncExport))
			ftRC = ExportCatalogsAction();
		else if (clFunction.equalsIgnoreCase(clFuncExportAll))
			ftRC = ExportCatalogsAction();
		else if (clFunction.equalsIgnoreCase(clFuncImport))
			ftRC = ImportCatalogAction();
		else if (clFunction.equalsIgnoreCase(clFuncImportAll))
			ftRC = AutoImportCatalogsAction(null);
		else
			{
				ftRC = new FTError();
				ftRC.SetBoolError(false);
				ftRC.AddToStringError(
					mResources.getAString("Unrecognized_Command"));
			}
	return ftRC;
} // processCommand

public int run() {
	try {
		if (bVis) {
			mJFrame.setVisible(true);
			// In GUI mode the calling thread polls mExitApp every 250 ms while Swing runs the UI;
			// exitApplication sets the flag.
			while (false == mExitApp) {
				try {
					Thread.sleep( 250 );
				} catch( InterruptedException e) {
					//Hopefully there wasn't a status string that needed processing.
				} catch( Exception e) {
					//Hopefully there wasn't a status string that needed processing.
				}//try-catch
			} //while
			mJFrame.setVisible(false);
			mJFrame.dispose();
			return 0;
		} else {
			FTError ftRC = processCommand();
			mStatus.ShowStatus(mResources.getAString("CatalogMover_exited"));
			//Do all my clean up stuff
			ExitAction();
			// The headless exit code is 0 only for bool true with int NO_ERROR, so partial
			// successes marked NO_TABLE_FOUND exit with 1. ExitAction runs first to log out.
			return ((ftRC.GetBoolError() && ftRC.GetIntError() ==  NO_ERROR)
				? 0
				: 1);
		}
	} catch (Throwable t) {
		// Any Throwable gives exit code 1 after its stack trace is printed.
		t.printStackTrace();
		return 1;
	}

}

  /**
	* Purpose: exit the application
	* Called by: any exit Menu
	* Implicit: logs out and flags the main loop to exit
	*/
	protected void exitApplication() {
  //Disconnect from current server.
		inquireServer();	
		try {
			if (bCreated) {
				beep();
				int reply = JOptionPane.showConfirmDialog ( mJFrame,
						mResources.getAString ("Do_you_really_want_to_exit?"),"Acme Catalog Tool", 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if ( reply != JOptionPane.YES_OPTION) return; 
			}
			// Logout comes before mExitApp is set, so the server session is closed before run()
			// disposes of the frame.
			Logout();
			mExitApp = true;
		} catch ( Exception e) {
	 	};
	} // exitApplication 
/**
 * logout from HTTP server
 */
protected void Logout() {
	if (mFormPoster != null) {
		mFormPoster.reset();
		mFormPoster.setURL(mBaseUrl);
		mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
		ftStatusCode ftStatus = new ftStatusCode();
		// login(false, ...) with the stored user and password ends the session. The reset
		// beforehand keeps earlier form values out of the request. mConnected is cleared even when
		// there was no FormPoster.
		mFormPoster.login(false, ftStatus, lastuser, lastpasswd);
		mStatus.ShowStatus(mResources.getAString("Disconnected_from") + lastserver +  ".");
	}
	mConnected = false;
}
	
  protected boolean GetLoginInfo() {
		inquireServer();
		// Headless runs skip the dialog and always return true, using values from the command line
		// or the CM setters.
		if ( bVis ) {
	  	PasswordDialog pd = new PasswordDialog(mJFrame, mResources.getAString ("Connect_To_Server"), lastcmdindex, false);
  		pd.setServerName(lastserver);
  		pd.setUserName(lastuser);
     	pd.setSecure(lastsecure);
		if ( ftUtil.goodString(lastcustomurl) )
			pd.setCustomURL(lastcustomurl);
		pd.setIniFileName(lastinifile);
		pd.setFileChooser(FileChooser);
  		pd.setVisible(true);

  	if (  pd.bOK ) {
  		String s = pd.getCmdSelection();
  		// A null command selection keeps the previous mBaseUrl.
  		if (s != null) {
  			mBaseUrl = s;
                        lastcmdindex = pd.getCmdSelectionIndex();
                }

  		lastserver = pd.getServer();
  		lastuser = pd.getUserName();
  		lastsecure = pd.getSecure();
  		lastpasswd = pd.getPassword();
		lastinifile = ftUtil.fileFromSpec( ftUtil.safeString( pd.getIniFileName()) );
		lastappserver = pd.getAppServerCmd();
		lastcustomurl = pd.getCustomURL();
  		pd.dispose();
  		return true;
  	} else {
  		pd.dispose();
  		return false;
  	}
	}	else return true;
  }
	
  /**
	 * Get the FTSystemConfig attributes from the remote CS system.
	 */
	protected boolean getRemoteSystemAttributes() {
		boolean bRC = false;
		// Reset first, so a server that doesn't answer leaves no values from an earlier
		// connection.
		mRemoteDBType = "";
		mCheckRetrieveBinaryStatus = false;
		FormPoster fp = mFormPoster;
		fp.reset();		
		fp.setURL(mBaseUrl);
		fp.addTextValue("cs.contenttype",m_sCSContentType); 
		fp.addTextValue("ftcmd", "mirrorgetconfig");

        // Get the tag data.
        try {
        	fp.setAction("GET");
        } catch (Exception e) {
        	e.printStackTrace();
        }
		fp.post();

        try {
            ftStatusCode stat = PopUtil.lookForStatusStruct(fp.getResponse(), ftErrors.mirrorGetConfig);

			if ( stat != null ) {
				Hashtable ht = stat.getParamHash();

				String sDBType = (String)ht.get("databasetype");
				if ( ftUtil.goodString(sDBType) ) {
					mRemoteDBType = sDBType;
					// True only when the server reported its database type.
					bRC = true;
				}
				String sVersion = (String)ht.get("mirrorprotocolversion");
				if ( ftUtil.goodString(sVersion) ) {
					int nVersion = 0;
					try {
						nVersion = Integer.parseInt(sVersion);
					} catch (Exception e1) { }
					// A missing or non-numeric version counts as 0, which leaves status checking
					// off. Version 3 and up turn it on for exportTable.
					if ( nVersion >=3 )
						mCheckRetrieveBinaryStatus = true;
				}
			}
		}
      	catch (Exception e) {}

		return bRC;
	}
	
  /** 
	* Purpose: This method controls the Login process.
	*	Pops the Option dialog and gets login info, logs in.
	* Called by: Any method that needs to login
	* Input: ResetSession - if true the session resources are reset first.
	* Returns: boolean
	*	True if the Login succeeded
	* False otherwise */
  protected boolean Login(boolean ResetSession) {
	if ( GetLoginInfo() ) {
		if ( bVis ) FCursor.waitCursor(mJFrame);
		// The old session is logged out before ResetSession, which drops the FormPoster that
		// Logout needs.
		Logout();
		// Connect passes true and discards loaded catalogs and the import engine. Reconnect passes
		// false and keeps them, but still gets a new FormPoster.
		if ( ResetSession ) ResetSession();
		mStatus.ShowStatus(mResources.getAString("Connecting_to") + lastserver + "...",  FTStatusManager.PRI_TEMP);
		ftStatusCode ftStatus = new ftStatusCode();
		mFormPoster = new FormPoster();
		mFormPoster.setURL(mBaseUrl);
		mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
		// The ini file to merge is sent only when one was given.
		if ( ftUtil.goodString( lastinifile) )
			mFormPoster.addTextValue("inifile", lastinifile);
		mFormPoster.login(true, ftStatus, lastuser, lastpasswd);
		if ( ftStatus.getResult() ) {
			// Fills mRemoteDBType and mCheckRetrieveBinaryStatus for later exports; its result is
			// not checked.
			getRemoteSystemAttributes();
			beep();
			defaultMsg();
			// Moves this connection to the top of the saved list, which also rebuilds the Server
			// menu.
			updateMRU();

			if ( bVis ) {
				//Change Default Cursor
				FCursor.defaultCursor(mJFrame);
				// Actions that post through mFormPoster are enabled only here, once a FormPoster
				// exists and the login has succeeded. A failed login sets mFormPoster to null.
				mLoadCatalogListAction.setEnabled(true);
				CatalogListMenu.setEnabled(true);
				CatalogMenu.setEnabled(true);
				mAutoImportCatalogsAction.setEnabled(true);
				mImportCatalogAction.setEnabled(true);
				mDisconnectAction.setEnabled(true);
				mPurgeTempAction.setEnabled(true);
				mReconnectAction.setEnabled(true);
				mJFrame.setTitle(catmover + " " + mResources.getAString ("-_Connected_to") + lastserver);
			}
			mConnected = true;
			return true;
		} else {
			mStatus.ShowStatus(mResources.getAString("Failed_to_connect_to") + lastserver + " " + ftStatus.getReason() + " " + mResources.getAString("err") + ftStatus.getErrorID(), FTStatusManager.PRI_MBOX);
			mFormPoster = null;
			mStatus.ShowStatus(mResources.getAString("Connect_failed"));
			if ( bVis ) FCursor.defaultCursor(mJFrame);
			return false;
		}
	} else return false; 
} //Login
  
/**
	* Purpose: This method simply resets my session related resources and vars.
	* Called by: Login, DisconnectAction
	* Input: None.
	* Returns: Nothing
	*/
	protected void ResetSession() {
		mFormPoster = null;
		mCSPopEngine = null;
		mSysTableData = null;
		mNumLoadedTables = 0;
		mTableInfo = null;
		mCatalogListLoaded = false;
		if ( bVis ) {
			//Dispose of all my existing Catalog data
			try {
				int sz = Tabs.getTabCount();
				// The count is read once and index TableTabOffset is removed on each pass, since
				// later tabs shift down.
				for (int i = TableTabOffset; i < sz; i++)
					Tabs.removeTabAt(TableTabOffset); //Move the array along when I delete an entry
			} catch (Exception e) {}//Nothing to see here.
			CatalogList.removeAll();
			// A fresh empty model replaces the CatalogTableModel and its data.
			CatalogList.setModel(new DefaultTableModel());
			Container pane = mJFrame.getContentPane();
			//Possible that I just need to repaint the view
			pane.paintAll(pane.getGraphics());
			//Only the CatalogList toolbar is enabled until they are connected.
			
			mExitAction.setEnabled(true);
			// Only Exit and Connect stay enabled until the next login.
			mConnectAction.setEnabled(true);
			mDisconnectAction.setEnabled(false);
			mPurgeTempAction.setEnabled(false);
			mReconnectAction.setEnabled(false);
			CatalogListMenu.setEnabled(false);
			mLoadCatalogListAction.setEnabled(false);
			CatalogMenu.setEnabled(false);
			mLoadCatalogsAction.setEnabled(false);
			mAutoImportCatalogsAction.setEnabled(false);
			mImportCatalogAction.setEnabled(false);
			mExportCatalogsAction.setEnabled(false);
			mRefreshCatalogsAction.setEnabled(false);
			mSelectAllRowsAction.setEnabled(false);  
			mDeselectAllRowsAction.setEnabled(false);  
			mSelectRowsBySubstringAction.setEnabled(false);
		}
	} //ResetSession

/**
	* My ImportCatalogAction class.
	* Use this object to do the following:
	* Get a CatalogName
	*/

protected class ImportCatalogAction extends AbstractAction {

	FTError mFTError = new FTError();

	public ImportCatalogAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("Import.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		//Import requires no selection
		mFTError = ImportCatalogAction();
	}
} //class ImportCatalogAction
  
/**
	* My ImportCatalog Action.
	* Get a single table name and import it
	*/

  protected FTError ImportCatalogAction() {

		FTError ftError = new FTError();

		ftError.Reset(); //Just in case.
		//Prepare the list for status.
		mStatus.EnableList(true);
		mStatus.ClearStatusList();
		// Clears tables left from an earlier import so that Commit and Rollback cover only this
		// one.
		if ( mCSPopEngine != null ) mCSPopEngine.clearTableLists();

		//Get table name from a file dialog
		int ImportResult;
		if ( bVis ) {
			FCursor.waitCursor(mJFrame);
			//Do NOT allow references to actions I am about to do while I'm doing them.
			CatalogMenu.setEnabled(false);
			// Each return path below turns these three menus back on.
			CatalogListMenu.setEnabled(false);
			ServerMenu.setEnabled(false);
			FileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if ( ftUtil.goodString(lastdir) ) {
				FileChooser.setCurrentDirectory(new File(lastdir));
			}
			String[] exts = { "htm", "html" };
			ftFileFilter filter = new ftFileFilter(exts, "Html Files");
			// The html filter is added for this dialog only. It is removed on both the cancel path
			// and the normal path, so the chooser doesn't gather duplicate filters.
			FileChooser.addChoosableFileFilter(filter);  
			FileChooser.setDialogTitle(mResources.getAString ("Select_.html_file_for_import"));
			FileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			File file;
			// A null selection repeats the dialog; only Cancel leaves the loop.
			while (true) {
				if (JFileChooser.CANCEL_OPTION == FileChooser.showOpenDialog(mJFrame)) {

					CatalogMenu.setEnabled(true);
					CatalogListMenu.setEnabled(true);
					ServerMenu.setEnabled(true);
					mStatus.ShowStatus(mResources.getAString ("Cancelled_Import_Catalog"));
					mStatus.EnableList(false);//Done with List
					ftError.SetIntError(FTError.E_CANCELLED);
					FCursor.defaultCursor(mJFrame);
					FileChooser.removeChoosableFileFilter(filter);
					return ftError;
				}
				FCursor.waitCursor(mJFrame);
				file = FileChooser.getSelectedFile();
				if (file != null) break;
				beep();
				mStatus.ShowStatus(mResources.getAString ("FileChooser_error_please_choose_a_valid_file"), 
						FTStatusManager.PRI_MBOX);
			} // while
			FileChooser.removeChoosableFileFilter(filter);
			lastdir = file.getAbsolutePath();
			// A chosen .zip is handed to the auto import. That imports every top-level html entry
			// of the archive together with its attached files.
			if ( (null != lastdir) && lastdir.toLowerCase().endsWith(zipext) ) { 
				return AutoImportCatalogsAction(lastdir);
			}
			mStatus.ShowStatus (mResources.getAString("Importing") + lastdir);
			//Rather than have one option dialog inside another, I'm going to do the upload URL stuff by
			//use of a separate dialog.
			mJFrame.paintAll(mJFrame.getGraphics());
			// The upload folder and ACL are asked for in a separate dialog. A null upload means
			// the user cancelled it.
			uploadinfo ui = new uploadinfo(mJFrame,lastupload,lastacl,mResources);
			if ( ui.upload == null ) {
				mStatus.ShowStatus(mResources.getAString ("Cancelled_Import_Catalog"));
				mStatus.EnableList(false);//Done with List
				CatalogMenu.setEnabled(true);
				CatalogListMenu.setEnabled(true);
				ServerMenu.setEnabled(true);
				ftError.SetIntError(FTError.E_CANCELLED);
				FCursor.defaultCursor(mJFrame);
				return ftError;
			}
			lastupload = ui.upload;
			lastacl = ui.acl;
			
			// bSub is false, so a single import uses the upload folder as given, without a
			// table-named subfolder. Headless runs skip the dialogs and import lastdir, which is
			// set from -f or CMImportCatalogs.
			ImportResult = ImportTable( lastdir, lastupload,lastacl, false, null);
			FCursor.defaultCursor(mJFrame);
		} else {
			//if in commandline mode, tableInfo for the file should exist.
			ImportResult = ImportTable( lastdir, lastupload,lastacl, false, null);
		} //bVis
		// A success is committed in one go. A failure rolls back whatever the engine already sent,
		// and the rollback messages are appended to sbPopOutput.
		if ( ImportResult == NO_ERROR ) {
			ImportResult = Commit();
		} else {
			Rollback(sbPopOutput);
		}
		String status;
		if ( ImportResult == NO_ERROR ) {
			status = mResources.getAString ("Successfully_imported") + lastdir;
			mStatus.ShowStatus(status);
		} else {
			status = mResources.getAString ("Failed_import_of") + lastdir;
			//Code copied from autoimportcatalogsaction
			String tname= lastdir;
			switch (ImportResult) {
				case CANCEL_ERROR:	// CancelError 
					status = mResources.getAString("Cancelled");
					ftError.SetIntError(FTError.E_CANCELLED);
					break;
				case NO_TABLE_FOUND:	
					mStatus.ShowStatus(mResources.getAString("Could_not_import") + tname + "  " + mResources.getAString ("Reason_No_Table_found_in_file"), FTStatusManager.PRI_MBOX);
					ftError.AddToStringError( mResources.getAString("No_Table_found_in") + tname);
					ftError.SetBoolError(false);
					break;
				case COULD_NOT_READ_FILE:	
					mStatus.ShowStatus(mResources.getAString("Could_not_import") + tname + "  " + mResources.getAString("Not_connected_to_server"), FTStatusManager.PRI_MBOX);
					ftError.AddToStringError(mResources.getAString("Could_not_read")+ tname);
					ftError.SetBoolError(false);
					break;
				case MISC_ERROR:	
					String sError = mResources.getAString ("Could_not_import") + tname + "  " + 
													mResources.getAString ("Reason_Miscellaneous_error");
					if (sbPopError!= null) {
						sError += sbPopError.toString();
					}
					mStatus.ShowStatus(sError, FTStatusManager.PRI_MBOX);
					ftError.AddToStringError( mResources.getAString ("Miscellaneous_error"));
					ftError.SetBoolError(false);
					break;
				default:
					break;
			} //switch ImportResult
			mStatus.ShowStatus(status);
		} // else ( ImportResult == 0)
		//Done with List
		if ( bVis ) {
			CatalogMenu.setEnabled(true);
			CatalogListMenu.setEnabled(true);
			ServerMenu.setEnabled(true);
		} //bVis
		mStatus.ShowStatusWindow(mResources.getAString ("Results_for_Import_Catalog"));
		mStatus.EnableList(false);//Done with List
		return ftError;
	} // ImportCatalogAction

 protected class AutoImportCatalogsAction extends AbstractAction {
FTError mFTError = new FTError();
  public AutoImportCatalogsAction(String Title) {
    super(Title, new ImageIcon(stupidstub.class.getResource(theImage("AutoImport.gif"))));
  }
  public FTError GetResult() {
  	return mFTError;
  }
  public void actionPerformed(ActionEvent event) {
  	mFTError = AutoImportCatalogsAction(null);
  }
} //class AutoImportCatalogsAction
/*
* Purpose: handle an error that occurred while importing a file
* Called by: AutoImportCatalogsAction
* Input:
* sMsg contain appropriate message
* bVis is the visibilty
* ProgDlg is the progress dialog to hide when we stop
* Return: boolean
* if true, then we continue
* if false, then we should exit
*/
protected boolean ProcessError(String sMsg, boolean bVis, ProgressDialog ProgDlg) {
    // Continuing after a failure is offered only when tables are committed one at a time, since
    // earlier tables are then already on the server. In one-transaction mode the whole import is
    // rolled back and stopped.
    boolean bContinue;
    if (mCommitIndividualTables) {
			if ( bVis ) {
				int reply = JOptionPane.showConfirmDialog(mJFrame,
						sMsg + mResources.getAString ("Should_we_continue_with_the_other_files?"), 
							mResources.getAString ("Importing_Tables") , 
							JOptionPane.YES_NO_OPTION,	JOptionPane.QUESTION_MESSAGE);
				// No on the YES_NO dialog stops the import and the menus come back.
				if ( reply == JOptionPane.NO_OPTION ) {
					ProgDlg.setVisible(false);
					FCursor.defaultCursor(mJFrame);
					CatalogMenu.setEnabled(true);
					CatalogListMenu.setEnabled(true);
					ServerMenu.setEnabled(true);
					// This sets the field mFTError, not the FTError local to
					// AutoImportCatalogsAction. The caller sets its own error when false is
					// returned.
					mFTError.SetIntError(FTError.E_CANCELLED);
					bContinue = false;
				} else {
					//keep going
					bContinue = true;
				}
			} else {
				// Headless runs always continue when committing per table.
				mStatus.ShowStatus(sMsg + "\t " + mResources.getAString ("Continuing_AutoImport...") );
				bContinue = true;
			} //bVis
		} else {
			//Means that we don't want to keep going after an error.
			StringBuffer sbRollback = new StringBuffer();
			Rollback( sbRollback);
			String sError = sMsg + "  " + sbRollback.toString();
			if ( bVis ) {
				ProgDlg.setVisible(false);
				FCursor.defaultCursor(mJFrame);
				CatalogMenu.setEnabled(true);
				CatalogListMenu.setEnabled(true);
				ServerMenu.setEnabled(true);
				mStatus.ShowStatus(sError, FTStatusManager.PRI_MBOX);
			} else {
				mStatus.ShowStatus(sError);
			} //bVis
			mFTError.SetIntError(3);
			bContinue = false;
		}
		return bContinue;
	} //ProcessError

/**
	* Purpose: do the whole auto-import process
	* Called by: AutoImportCatalogAction
	* Input: path - a file or zip to import from, or null to ask for a folder
	* Return: the error state of the import
	*/
	protected FTError AutoImportCatalogsAction(String path ) {
		FTError ftError = new FTError();;
		boolean FoundTable = false;

		ftError.Reset(); //Just in case.
		if ( mCSPopEngine != null ) mCSPopEngine.clearTableLists();

		// A non-null path comes from ImportCatalogAction's zip choice, so the folder prompt is
		// skipped. Headless runs use lastdir as set from -d or CMAutoImportCatalogs.
		if ( bVis && (path == null) ) {

			if (!getImportExportFolder(
					mResources.getAString("Select_base_directory_for_import"))) {
				ftError.SetIntError(FTError.E_CANCELLED);
	
				return ftError;
			}
			CatalogMenu.setEnabled(false);
			CatalogListMenu.setEnabled(false);
			ServerMenu.setEnabled(false);
			mJFrame.paintAll(mJFrame.getGraphics());
		} else {
			if (path != null)
				lastdir = path;
			// lastfullspec is what the ".zip" test below looks at, so on this path it has to
			// mirror lastdir.
			lastfullspec = lastdir;
		} //bVis
		//Turn on the list that I'm about to fill
		mStatus.EnableList(true);
		mStatus.ClearStatusList();
		boolean bZip = false;
		Vector dirlist = null;
		Hashtable dirhash = null;
		int sz = 0;
		if ( (null != lastfullspec) && lastfullspec.toLowerCase().endsWith(zipext) ) {
			//muck with the spec to get a directoy list off the zip
			IntStatus is = new IntStatus( 0);
		  	// The archive is unzipped into memory as a map from entry name to bytes. is.value is
		  	// nonzero on failure.
		  	dirhash = ftUtil.unzip(lastfullspec, is);
			if ( is.value != 0 ) {
				mStatus.ShowStatus("ZIP load error!");
				ftError.SetIntError( 3);
				if ( bVis ) {
					CatalogMenu.setEnabled(true);
					CatalogListMenu.setEnabled(true);
					ServerMenu.setEnabled(true);
					FCursor.defaultCursor(mJFrame);
				}
				return ftError;
			}
			bZip = true;
			//Calc my dirlist fron the enumeration of the keys of the hash
			dirlist = new Vector();
			for (Enumeration e = dirhash.keys() ; (e != null) && e.hasMoreElements() ;) {
			     String s = (String)e.nextElement();
			     // Only entries with no folder part are tables. "Products.html" is imported, while
			     // "Products/pic.gif" is an attached file that ImportTable reaches through
			     // dirhash.
			     if ( ( s.indexOf('/') < 0 ) && 
			          ( s.indexOf('\\') < 0 ) ) //only top-level entries are table files
			          dirlist.addElement(s);
			}
		} else
			dirlist = ftUtil.directoryList(lastdir, "*.html", false, -1);
		// A plain folder is scanned for "*.html" files only.
		if ( dirlist != null )
			sz = dirlist.size();
		// With no files the action ends with a message, and the returned FTError is left unset.
		if ( sz < 1 ) {
			mStatus.ShowStatus(mResources.getAString("No_valid_files_found"), FTStatusManager.PRI_MBOX);
			if ( bVis ) {
				CatalogMenu.setEnabled(true);
				CatalogListMenu.setEnabled(true);
				ServerMenu.setEnabled(true);
			} //bVis
			return ftError;
		}

		ProgressDialog ProgDlg = null;
		if ( bVis ) {
			//Put up upload URL dialog here.
			uploadinfo ui = new uploadinfo(mJFrame,lastupload,lastacl,mResources);
			if ( ui.upload == null ) {
				mStatus.ShowStatus(mResources.getAString ("Cancelled"));
				CatalogMenu.setEnabled(true);
				CatalogListMenu.setEnabled(true);
				ServerMenu.setEnabled(true);
				ftError.SetIntError(FTError.E_CANCELLED);
				return ftError;
			}
			lastupload = ui.upload;
			lastacl		= ui.acl;
			FCursor.defaultCursor(mJFrame);
			ProgDlg = new ProgressDialog( mJFrame,mResources.getAString ("Importing_Tables"), mResources.getAString ("Percent_Complete"));
			ProgDlg.setVisible(true);
		} //bVis

		for (int i = 0; i < sz; i++) {
			if ( bVis ) {
				ProgDlg.toFront();
				// Example: 3 files show 0, 33 and 66 percent. The dialog is hidden before 100
				// would be shown.
				ProgDlg.SetValue((100*i) / sz);
			} //if bVis
			String tname = (String)dirlist.elementAt(i);
			// bSub is true, so each table's files go to a subfolder of the upload folder named
			// after the table.
			int ImportResult = ImportTable( tname, lastupload,lastacl, true, dirhash);
			String Msg;
			if ( ImportResult == NO_ERROR ) {
				FoundTable = true;
				Msg = mResources.getAString ("Successfully_imported")  + tname + ".";
				mStatus.ShowStatus(Msg);
			} else {
				switch (ImportResult) {
					case NO_TABLE_FOUND: // NoTableFound
						Msg = mResources.getAString ("A_table_was_not_found_in") + tname + ".";
						if ( false == ProcessError(Msg, bVis, ProgDlg) ) {
							ftError.SetIntError( COULD_NOT_READ_FILE);
							return ftError;
						} 
						break;
					case COULD_NOT_READ_FILE:	// CouldNotReadFile
						Msg = mResources.getAString ("Could_not_read") + tname + ".";
						// In headless mode an unreadable file is skipped without calling
						// ProcessError. There is no rollback and the loop continues, unlike the
						// other two cases.
						if ( bVis && (false == ProcessError(Msg, bVis, ProgDlg)) ) {
							//Return now
							ftError.SetIntError( COULD_NOT_READ_FILE);
							return ftError;
						}
						break;
					case MISC_ERROR:	// MiscError (there was an exception somewhere along the line)
						Msg = mResources.getAString ("An_unknown_error_occured_while_importing") + tname + ".";
						if (sbPopError != null) {
							Msg += "\n"+ sbPopError.toString();
						}
						if ( false == ProcessError(Msg, bVis, ProgDlg) ) {
							//Return now
							ftError.SetIntError( COULD_NOT_READ_FILE);
							return ftError;
						}
						break;
					default:
						break;
				} //switch ImportResult
			} // if ImportResult -- else...
		} //for Count
		// Commit runs only if at least one table went in. With per-table commits it does nothing.
		if ( ! FoundTable ) {
			mStatus.ShowStatus( mResources.getAString ("No_.html_or_.htm_files_with_tables_were_found_in") + lastdir + mResources.getAString ("._No_tables_were_imported."), FTStatusManager.PRI_MBOX);
		} else {
			//Do the Commit here
			if ( Commit() != NO_ERROR ) {
				mStatus.ShowStatus(
					mResources.getAString (
						"Failed_to_commit_on_import"), FTStatusManager.PRI_MBOX);
				ftError.SetIntError(COULD_NOT_READ_FILE);
			}
		} //if notable found

		mResources.getAString ("Import_Complete!");
		if ( bVis ) {
			ProgDlg.setVisible(false);
			FCursor.defaultCursor(mJFrame);
			CatalogMenu.setEnabled(true);
			CatalogListMenu.setEnabled(true);
			ServerMenu.setEnabled(true);
		} //bVis 
		mStatus.ShowStatusWindow(mResources.getAString ("Results_for_Import_Catalogs"));
		mStatus.EnableList(false); //Done with list
		return ftError;
	}

/**
	* My ExportCatalogsAction.
	* Use this object to do the following:
	* Get a list of Catalog Names
	*/

 protected class ExportCatalogsAction extends AbstractAction {

   FTError mFTError = new FTError();

  public ExportCatalogsAction(String Title) {
    super(Title, new ImageIcon(stupidstub.class.getResource(theImage("Export.gif"))));
  }
  public FTError GetResult() {
  	return mFTError;
  }
  public void actionPerformed(ActionEvent event) {
  	// Switches to the catalog list tab first, so GetCurrentTableIndices uses the list selection
  	// rather than the tab being viewed.
  	Tabs.setSelectedIndex(0);
  	mFTError = ExportCatalogsAction();
  }
} //class ExportCatalogsAction
/**
	* Catalog list .ExportCatalogsAction.
	* Export each of the current catalogs
	*/

  protected FTError ExportCatalogsAction() {
	FTError ftError = new FTError();;
	boolean OneFailure = false;
	boolean OneSuccess = false;

	ftError.Reset(); //Just in case.
	mStatus.EnableList(true);
	mStatus.ClearStatusList();
	//Prepare the list for status.
	TableInfo[] TmpInfos = GetCurrentTableInfos();
	ftError.SetBoolError(this.mFTError.GetBoolError());
	ftError.SetIntError(this.mFTError.GetIntError());
	ftError.AddToStringError(this.mFTError.GetStringError());
	// No catalog chosen: in the GUI nothing is selected on the list tab; headless, no -t name
	// matched.
	if ( TmpInfos.length == 0 ) {
		mStatus.ShowStatus(    mResources.getAString ("Could_not_export") + 
							":  " + mResources.getAString ("No_catalogs_have_been_selected"), FTStatusManager.PRI_MBOX);
		return ftError;
	}
  if ( false == ftError.GetBoolError() ) return ftError;

	//this is a composite process:
	//1.  Click on Export Catalog Action.
	//2.  Do a directory chooser and get the base directory.
	//3.  For each cactalog, load it if needed and export it.
	if ( getImportExportFolder(mResources.getAString("Select_base_directory_for_export"))) {
		//delete the file
		if ( (null != lastfullspec) && lastfullspec.toLowerCase().endsWith(zipext) ) {
			// exportTable copies whatever archive already exists at lastfullspec and appends to
			// it, so the zip is deleted once, here, before the loop. The first table then starts a
			// fresh archive and each later table in this run adds to it. Without the delete,
			// entries from an earlier export would come back. A same-named entry would also make
			// ZipOutputStream throw for a duplicate; that exception is caught and printed, and the
			// table counts as not exported.
			System.out.println("Deleting existing zip " + lastfullspec);
			ftUtil.deletefile(lastfullspec) ;
		}

		// Each catalog is loaded from the server first if needed, then exported. One failure
		// doesn't stop the others.
		for (int i = 0; i < TmpInfos.length; i++) {
			mStatus.ShowStatus(mResources.getAString ("Exporting_catalog") + 
											TmpInfos[i].mTableName + "...",	 FTStatusManager.PRI_TEMP);
			//Check to see if the catalog is loaded and load it if it isn't.
			if ( ! TmpInfos[i].IsLoaded() ) {
				if ( ! loadCatalog(TmpInfos[i]) ) {
					OneFailure = true;
					ftError.AddToStringError(mResources.getAString ("Could_not_load") +
														TmpInfos[i].mTableName);
				} else {
					if ( exportTable(TmpInfos[i]) ) {
						OneSuccess = true;
						//Status message will be set by ExportTable for my purposes. 
					} else {
						OneFailure = true;
						ftError.AddToStringError(mResources.getAString ("Could_not_export") +
															TmpInfos[i].mTableName);
					} //If exportTable
				} //if else loadTable
			} else {
				//Catalog is loaded, just export it
				if ( exportTable(TmpInfos[i]) ) {
					OneSuccess = true;
					//Status message will be set by ExportTable for my purposes. 
				} else {
					OneFailure = true;
					ftError.AddToStringError(mResources.getAString ("Could_not_export") +
														TmpInfos[i].mTableName);
				} //if exporttable
			} //if isLoaded
		} //for each Selected index
	} //if returned Import directory
	lastfullspec = null;
	//Prepare my Status Listbox use.
	mStatus.ShowStatusWindow(mResources.getAString ("Results_for_Export_Catalogs"));
	mStatus.EnableList(false);
	// If every catalog succeeded, the untouched FTError is returned. If all failed: bool false and
	// COULD_NOT_READ_FILE. If mixed, bool stays true but the int is NO_TABLE_FOUND, which
	// processCommand and run still treat as failure. Example: 3 catalogs with 1 failure give exit
	// code 1.
	if (	! OneFailure  ) return ftError;
	if ( ! OneSuccess ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
	} else {
		//Means that we haven't reported on it yet.
		ftError.SetIntError(NO_TABLE_FOUND);
	}

	return ftError;
}//ExportCatalogsAction

/**
	* My LoadCatalogsAction class.
	* Use this object to do the following:
	* Get a CatalogName
	*/

protected class LoadCatalogsAction extends AbstractAction {

	FTError mFTError = new FTError();

	public LoadCatalogsAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("LoadTable.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = LoadCatalogsAction();

	}
} //class LoadCatalogsAction
/**
	* My LoadCatalogsAction method.
	* Load selected catalogs
	*/

  protected FTError LoadCatalogsAction() {
	FTError ftError = new FTError();
	int NumSelectedTables = CatalogList.getSelectedRowCount();
	boolean OneFailure = false; //I like the incongruent syntax for consistency...
	boolean OneSuccess = false;

	ftError.Reset(); //Just in case.
	
	// Checks run in order: connected, list loaded, something selected. An empty selection only
	// shows a message.
	if ( ! mConnected ) {
		mStatus.ShowStatus(mResources.getAString ("You_must_connect_to_a_server_first"), FTStatusManager.PRI_MBOX);
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Not_connected_to_server"));
	} else if ( ! mCatalogListLoaded ) { 
		mStatus.ShowStatus(mResources.getAString ("You_must_load_the_catalog_list_first"), FTStatusManager.PRI_MBOX);
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Catalog_list_not_loaded"));
	} else if ( 0 == NumSelectedTables ) {
		mStatus.ShowStatus(mResources.getAString ("No_catalogs_have_been_selected"), FTStatusManager.PRI_MBOX);
	} else {
		int[] RowIndices = CatalogList.getSelectedRows();
		//do my loading and show the tab
		for (int i = 0; i < RowIndices.length; i++) {
			String tablename = (String)CatalogList.getValueAt(RowIndices[i], 0);
			if ( tablename == null ) {
				mStatus.ShowStatus(mResources.getAString ("No_selection"), FTStatusManager.PRI_MBOX);
			} else {
				//Trigger my load method.
				if ( loadCatalog(RowIndices[i]) ) //checks to see if it's loaded for me
        	OneSuccess = true;
        else {
        	OneFailure = true;
        	ftError.AddToStringError(mResources.getAString ("Could_not_load") +
			   							((TableInfo)mTableInfo.elementAt(RowIndices[i])).mTableName);
        }
			} //if tablename == null
		} //for RowvecIndex
	}
	if ( ! OneFailure  ) return ftError;
	if ( ! OneSuccess ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
	} else {
		//Means that we haven't reported on it yet.
		ftError.SetIntError(NO_TABLE_FOUND);
	}
	
  return ftError;
}//LoadCatalogsAction

/**
	* My LoadCatalogListAction class.
	* Use this object to do the following:
	* Get the Catalog List
	*/

protected class LoadCatalogListAction extends AbstractAction {

	FTError mFTError = new FTError();

	public LoadCatalogListAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("CatalogList.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = LoadCatalogListAction(); 

	}
} //class LoadCatalogListAction
/**
	* My LoadCatalogListAction method.
	* Get the Catalog List
	*/

  protected FTError LoadCatalogListAction() {
	FTError ftError = new FTError();;

	if ( ! mConnected ) {
		mStatus.ShowStatus(mResources.getAString ("You_must_connect_to_a_server_first"), FTStatusManager.PRI_MBOX);
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Not_connected_to_server"));
	} else if ( ! loadCatalogs() ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Could_not_load_catalog_list"));
	}
	
  return ftError;
}//LoadCatalogListAction

protected class SymAction implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == aboutItem)
			aboutItem_actionPerformed(event);
	}
}

/**
 A class to toggle the commit individual tables property
 */
protected class SetCommitIndividualTablesAction extends AbstractAction {

  FTError mFTError = new FTError();

  public SetCommitIndividualTablesAction(String Title) {
    super(Title);
  } //SetCommitIndividualTablesAction
	public FTError GetResult() {
		return mFTError;
	} //GetResult
	public void actionPerformed(ActionEvent event) {
		mCommitIndividualTables = ((JCheckBoxMenuItem)event.getSource()).getState();
		SaveOpenedConnections();
	}
} // class SetCommitIndividualTablesAction

/**
 A class to toggle the normalize filenames property
 */
protected class SetNormalizeFilenamesAction extends AbstractAction {

  FTError mFTError = new FTError();

  public SetNormalizeFilenamesAction(String Title) {
    super(Title);
  } //SetNormalizeFilenamesAction

	public FTError GetResult() {
		return mFTError;
	} //GetResult
	public void actionPerformed(ActionEvent event) {
		mNormalizeFilenamesOnExport = ((JCheckBoxMenuItem)event.getSource()).getState();
		SaveOpenedConnections();
	}
} // class SetNormalizeFilenamesAction

/**
 A class to contain my menu exit.
 Note that this exit should be the same as the ExitFromMainFrame.
 */
protected class ExitAction extends AbstractAction {

  FTError mFTError = new FTError();

  public ExitAction(String Title) {
    super(Title);
  }
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = ExitAction();
	}
} //class ExitAction

/**
	* This work needs to be done as notified in the event trapping dialog.
	* I figured this should be optional if somebody wants to override, this lets
	* them do it if they want to exit without taking the listener off.
	*/
	protected FTError ExitAction() {
		FTError ftError = new FTError();

		try {
			exitApplication();
		} catch (Exception e) {
			//I couldn't care much less about the Exception.			
		}
		return ftError;	
	} // ExitAction

protected void aboutItem_actionPerformed(ActionEvent event)
{
	aboutItem_actionPerformed_Interaction1(event);
}

protected void aboutItem_actionPerformed_Interaction1(ActionEvent event)
{
	try {
		// Create Dialog.
		new JAboutDialog(mJFrame, catmover);
	} catch (Exception ex) { }
}


/**
 * My ConnectAction class.
 * Use this object to do the following:
 * Do Connect Action
 */

protected class ConnectAction extends AbstractAction {

	FTError mFTError = new FTError();

	public ConnectAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("Login.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = ConnectAction();

	}
} //class ConnectAction
/**
	* My Connect method.
	* Log in to the server, resetting the session
	*/

  protected FTError ConnectAction() {
	FTError ftError = new FTError();
  if ( ! Login(true) ) {
    	ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Login_failed"));
  }
  return ftError;
}//ConnectAction

/**
 * My ReconnectAction class.
 * Use this object to do the following:
 * Do Reconnect Action
 */

protected class ReconnectAction extends AbstractAction {

	FTError mFTError = new FTError();

	public ReconnectAction(String Title) {
		super(Title);
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = ReconnectAction();

	}
} //class ReconnectAction
/**
	* My Reconnect method.
	* Log in to the server, keeping the session
	*/

  protected FTError ReconnectAction() {
	FTError ftError = new FTError();
  if ( ! Login(false) ) {
    	ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
		ftError.SetStringError(mResources.getAString("Login_failed"));
  }
  return ftError;
}//ReconnectAction


/**
 * My DisconnectAction class.
 * Use this object to do the following:
 * Do Disconnect Action
 */

protected class DisconnectAction extends AbstractAction {

	FTError mFTError = new FTError();

	public DisconnectAction(String Title) {
		super(Title);
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = DisconnectAction();

	}
} //class DisconnectAction
/**
	* My Disconnect method.
	* Log out and reset the session
	*/

  protected FTError DisconnectAction() {
	FTError ftError = new FTError();
	if ( bVis ) {
		FCursor.waitCursor(mJFrame);
	}
	// Logout must come before ResetSession, which drops the FormPoster.
	Logout();
	ResetSession();
	mStatus.ShowStatus(mResources.getAString ("No_Connections"));
	if ( bVis ) {
		mJFrame.setTitle( catmover );
		FCursor.defaultCursor(mJFrame);
	}
	
  return ftError;
}//DisconnectAction


/**
 * My PurgeTempAction class.
 * Use this object to do the following:
 * Do Purge Temp Tables Action
 */

protected class PurgeTempAction extends AbstractAction {

	FTError mFTError = new FTError();

	public PurgeTempAction(String Title) {
		super(Title);
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = PurgeTempAction();

	}
} //class PurgeTempAction
/**
	* My PurgeTemp method.
	* Purge Temp Tables.
	*/

  protected FTError PurgeTempAction() {
	FTError ftError = new FTError();
	boolean bError = true;
		this.mFormPoster.reset();
		this.mFormPoster.setURL(mBaseUrl);
		this.mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
		this.mFormPoster.addTextValue("ftcmd", "purgetemptables");
	
		if ( bVis ) FCursor.waitCursor(mJFrame);
		// Success needs both a completed post and no error recorded by the FormPoster.
		if (	this.mFormPoster.post()
						&&(FormPoster.ERRORSUCCESS == this.mFormPoster.getLastError()) ) bError = false;
		if ( bError ) 
			mStatus.ShowStatus(mResources.getAString ("Problem_Purging_Temp_Tables") +
							this.mFormPoster.getLastErrorStr(), FTStatusManager.PRI_MBOX);
		else {
			mStatus.ShowStatus(mResources.getAString ("Purge_Complete"));
			beep();
		}
		if ( bVis ) FCursor.defaultCursor(mJFrame);
		return ftError;
}//PurgeTempAction



/**
 * My SelectAllRowsAction class.
 * Use this object to do the following:
 * Do SelectAllRows Action
 */

protected class SelectAllRowsAction extends AbstractAction {

	FTError mFTError = new FTError();

	public SelectAllRowsAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("SelectAll.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = SelectAllRowsAction();
	}
} //class SelectAllRowsAction
/**
	* My SelectAllRows method.
	* Select all rows of the catalog list or of each current catalog
	*/

  protected FTError SelectAllRowsAction() {
	FTError ftError = new FTError();
	String[] Choices = { mResources.getAString ("Apply_to_catalog_list"),mResources.getAString ("Apply_to_each_catalog"), mResources.getAString ("Cancel") };
	ftError.Reset(); //Just in case.
	// On the list tab the user chooses: 0 applies to the list, 1 falls through to each selected
	// catalog, and 2 or closing cancels. On a catalog tab only that catalog is affected.
	if ( Tabs.getSelectedIndex() == 0 ) {
		int reply = JOptionPane.showOptionDialog ( mJFrame,
				mResources.getAString ("How_do_you_want_to_apply_the_selection?"),catmover, 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,null,Choices,	Choices[0]);
			//Otherwise I need to repaint the status line.
	  	Graphics g = mJFrame.getGraphics();
	  	mJFrame.paint(g);
	  	mJFrame.paintComponents(g);
		if (reply == JOptionPane.CLOSED_OPTION || reply == 2 ) {

			ftError.SetIntError(FTError.E_CANCELLED);
			
			return ftError;
		} else if ( reply == 0 ) {
			CatalogList.setRowSelectionInterval(0, CatalogList.getRowCount()-1);
			return ftError;
		}
	}
	
	TableInfo[] TmpInfos = GetCurrentTableInfos();
  ftError.SetBoolError(ftError.GetBoolError());
  ftError.SetIntError(ftError.GetIntError());
  ftError.AddToStringError(ftError.GetStringError());
  if ( false == ftError.GetBoolError() ) return ftError;

	boolean OneSuccess = false;
	boolean OneFailure = false;

	for (int i = 0; i < TmpInfos.length; i++) {
		// Selected catalogs that aren't loaded are fetched from the server first, so selecting can
		// trigger requests.
		if ( ! TmpInfos[i].IsLoaded() ) {
			if ( ! loadCatalog(TmpInfos[i]) ) {
				OneFailure = true;
				ftError.AddToStringError(mResources.getAString ("Could_not_load") +
				   							TmpInfos[i].mTableName);
			}
			else OneSuccess = true;
		}
		if ( TmpInfos[i].IsLoaded() ) {
			int nRows = TmpInfos[i].getRowCount();
			if ( nRows > 0 )
				TmpInfos[i].setRowSelectionInterval( 0,	 (nRows - 1));
		}
	}
	// Same outcome rule as in ExportCatalogsAction.
	if ( ! OneFailure  ) return ftError;
	if ( ! OneSuccess ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
	} else {
		//Means that we haven't reported on it yet.
		ftError.SetIntError(NO_TABLE_FOUND);
	}

	return ftError;
}//SelectAllRowsAction

/**
 * My DeselectAllRowsAction class.
 * Use this object to do the following:
 * Do DeselectAllRows Action
 */

protected class DeselectAllRowsAction extends AbstractAction {

	FTError mFTError = new FTError();

	public DeselectAllRowsAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("DeselectAll.gif"))));;
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = DeselectAllRowsAction();
	}
} //class DeselectAllRowsAction
/**
	* My DeselectAllRows method.
	* Clear the selection of the catalog list or of each current catalog
	*/

  protected FTError DeselectAllRowsAction() {
	FTError ftError = new FTError();
	String[] Choices = {mResources.getAString ("Apply_to_catalog_list"),mResources.getAString ("Apply_to_each_catalog"), mResources.getAString ("Cancel") };
	ftError.Reset(); //Just in case.
	if ( Tabs.getSelectedIndex() == 0 ) {
		int reply = JOptionPane.showOptionDialog ( mJFrame,
				mResources.getAString ("How_do_you_want_to_apply_the_selection?"),catmover, 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,null,Choices,	Choices[0]);
		//Otherwise I need to repaint the status line.
		Graphics g = mJFrame.getGraphics();
		mJFrame.paint(g);
		mJFrame.paintComponents(g);
		if (reply == JOptionPane.CLOSED_OPTION || reply == 2 ) {
			ftError.SetIntError(FTError.E_CANCELLED);
			return ftError;
		} else if ( reply == 0 ) {
			CatalogList.clearSelection();
			return ftError;
		}
	}
		
	TableInfo[] TmpInfos = GetCurrentTableInfos();
  ftError.SetBoolError(ftError.GetBoolError());
  ftError.SetIntError(ftError.GetIntError());
  ftError.AddToStringError(ftError.GetStringError());
  if ( false == ftError.GetBoolError() ) return ftError;

	boolean OneSuccess = false;
	boolean OneFailure = false;

	for (int i = 0; i < TmpInfos.length; i++) {
		if ( ! TmpInfos[i].IsLoaded() ) {
			if ( ! loadCatalog(TmpInfos[i]) ) {
				OneFailure = true;
				ftError.AddToStringError(mResources.getAString ("Could_not_load") +
				   							TmpInfos[i].mTableName);
			}
			else OneSuccess = true;
		}
		if ( TmpInfos[i].IsLoaded() ) {
			TmpInfos[i].clearSelection();
		}
	}
	if ( ! OneFailure  ) return ftError;
	if ( ! OneSuccess ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
	} else { //Means that we haven't reported on it yet.
		ftError.SetIntError(NO_TABLE_FOUND);
	}
	return ftError;
} //DeselectAllRowsAction


/**
 * My SelectRowsBySubstringAction class.
 * Use this object to do the following:
 * Do SelectRowsBySubstring Action
 */

protected class SelectRowsBySubstringAction extends AbstractAction {

	FTError mFTError = new FTError();

	public SelectRowsBySubstringAction(String Title) {
		super(Title, new ImageIcon(stupidstub.class.getResource(theImage("SelectBySubstring.gif"))));
	}
	public FTError GetResult() {
		return mFTError;
	}
	public void actionPerformed(ActionEvent event) {
		mFTError = SelectRowsBySubstringAction();
	}
} //class SelectRowsBySubstringAction
/**
	* My SelectRowsBySubstring method.
	* Select the rows whose key contains a substring
	*/

  protected FTError SelectRowsBySubstringAction() {
	FTError ftError = new FTError();
	String[] Choices = { mResources.getAString ("Apply_to_catalog_list"),mResources.getAString ("Apply_to_each_catalog"), mResources.getAString ("Cancel") };

	ftError.Reset(); //Just in case.
	TableInfo[] TmpInfos = GetCurrentTableInfos();
  ftError.SetBoolError(ftError.GetBoolError());
  ftError.SetIntError(ftError.GetIntError());
  ftError.AddToStringError(ftError.GetStringError());
  if ( false == ftError.GetBoolError() ) return ftError;

	//Reset all of the current selection depending on whether we're currently selecting on the
	//catalog list or a single tab
	Point TopPoint = new Point();
	String Substring = (String)	JOptionPane.showInputDialog(mJFrame,mResources.getAString ("Please_input_substring_to_select_with"),
			mResources.getAString ("Catalog_Mover"), JOptionPane.PLAIN_MESSAGE, null, null, lastsubstring );
	// Cancel or empty input leaves every selection unchanged.
	if ( (null == Substring) || Substring.equals("") ) return ftError;
	// Matching is case-insensitive, and the lowered text becomes the next default.
	Substring = Substring.toLowerCase();
	lastsubstring = Substring;
  
	//Now I have to do different actions based on what tab item I'm on: if I'm on any of the catalog
	//tabs then I do the Selection action on that Catalog. If I'm on the catalog list, then the
	//selection applies to all tables.
	if ( Tabs.getSelectedIndex() == 0 ) {
		int reply = JOptionPane.showOptionDialog ( mJFrame,
				mResources.getAString ("How_do_you_want_to_apply_the_selection?"),catmover, 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,null, Choices,	Choices[0]);
		//Otherwise I need to repaint the status line.
		Graphics g = mJFrame.getGraphics();
		mJFrame.paint(g);
		mJFrame.paintComponents(g);
		if (reply == JOptionPane.CLOSED_OPTION || reply == 2 ) {
			ftError.SetIntError(FTError.E_CANCELLED);
			
			return ftError;
		} else if ( reply == 0 ) {
			//Apply to the catalog list.
			int RowCount = CatalogList.getRowCount();
			for (int RowIndex = 0; RowIndex < RowCount; RowIndex++) {
				String Key = CatalogList.getValueAt(RowIndex, 0).toString();
				Key = Key.toLowerCase();
				// Matches are added to the current selection; nothing is deselected.
				if (0 <= Key.indexOf(Substring)) CatalogList.addRowSelectionInterval(RowIndex, RowIndex);
			}
			int TopRow;
			if (CatalogList.getSelectedRowCount() != 0) {
				TopRow = CatalogList.getSelectedRows()[0];
			} else TopRow = 0;
			Scrollable view = (Scrollable)ListPane.getViewport().getView();
			Rectangle vr = ListPane.getViewport().getViewRect();
			// Scrolls so the first selected row is at the top, with y = row × (intercell spacing +
			// one vertical unit increment). Example: row 12, spacing 1, increment 16 gives 204.
			TopPoint.setLocation(0,TopRow * (CatalogList.getIntercellSpacing().height
					+ view.getScrollableUnitIncrement(vr,SwingConstants.VERTICAL,1)));
			ListPane.getViewport().setViewPosition(TopPoint);
			CatalogList.paintAll(CatalogList.getGraphics());
			mJFrame.paintAll(mJFrame.getGraphics());
			return ftError;
		} //if reply = Cancel --> else
	}

	//If we got some catalogs selected, then loop on through them
	boolean OneSuccess = false;
	boolean OneFailure = false;

	for (int i = 0; i < TmpInfos.length; i++) {
		if ( ! TmpInfos[i].IsLoaded() ) {
			if ( ! loadCatalog(TmpInfos[i]) ) {
				OneFailure = true;
				ftError.AddToStringError(mResources.getAString ("Could_not_load") +
					   							TmpInfos[i].mTableName);
				// A catalog that fails to load is skipped; the rest are still searched.
				continue;
			} else	OneSuccess = true;
		}
		int RowCount = TmpInfos[i].getRowCount();
		for (int RowIndex = 0; RowIndex < RowCount; RowIndex++) {
			String Key = TmpInfos[i].mCatalogData.getValueAt(RowIndex, 0).toString();
			Key = Key.toLowerCase();
			if (0 <= Key.indexOf(Substring)) TmpInfos[i].addRowSelectionInterval(RowIndex, RowIndex);
		}
		//Now I do a scroll action to the first selected row
		int TopRow;
		if ( TmpInfos[i].getSelectedRowCount() != 0 )	{
			TopRow = TmpInfos[i].getSelectedRows()[0];
		} else TopRow = 0;
		Scrollable view = (Scrollable)TmpInfos[i].mTablePane.getViewport().getView();
		Rectangle vr = TmpInfos[i].mTablePane.getViewport().getViewRect();
		TopPoint.setLocation(0,
				TopRow * (TmpInfos[i].mCatalogData.getIntercellSpacing().height
											+ view.getScrollableUnitIncrement(vr,SwingConstants.VERTICAL,1)));
		TmpInfos[i].mTablePane.getViewport().setViewPosition(TopPoint); 
		//I need to check to make sure that this is the current tab.
		if (Tabs.getSelectedIndex() == TmpInfos[i].mTabIndex)
			TmpInfos[i].mTablePane.paintAll(TmpInfos[i].mTablePane.getGraphics());
		mJFrame.paintAll(mJFrame.getGraphics());
	} //for TmpInfos
	if ( ! OneFailure  ) return ftError;
	if ( ! OneSuccess ) {
		ftError.SetBoolError(false);
		ftError.SetIntError(COULD_NOT_READ_FILE);
	} else {
		//Means that we haven't reported on it yet.
		ftError.SetIntError(NO_TABLE_FOUND);
	}
	return ftError;
}//SelectRowsBySubstringAction

protected class SymWindow extends WindowAdapter
{
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		// Only the frame's own closing event leads to exit.
		if (object == mJFrame)
			CatalogMoverEngine_windowClosing(event);
	}
}
protected void CatalogMoverEngine_windowClosing(WindowEvent event)
{
	CatalogMoverEngine_windowClosing_Interaction1(event);
}

protected void CatalogMoverEngine_windowClosing_Interaction1(WindowEvent event)
{
	try {
		this.exitApplication();
	} catch (Exception e) {
	}
}

/**
	* Purpose:	This method will load the catalog list. It will populate the SysTableData to do
	*		this.
	* Called by:	LoadCatalogListAction
	* Input: None.
	* Returns: boolean that is true if we had success, false otherwise.
	*/
	protected boolean loadCatalogs() {
		inquireServer();
		TableParser tp = new TableParser();
		
		this.mFormPoster.reset();
		this.mFormPoster.setURL(this.mBaseUrl);
		this.mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
		// The catalog list comes from a selectrow(s) on the SystemInfo table. Column 0 of each row
		// is a catalog name.
		this.mFormPoster.addTextValue("ftcmd", "selectrow(s)");
		this.mFormPoster.addTextValue("tablename", "SystemInfo");
	
		if ( bVis ) FCursor.waitCursor(mJFrame);
		if ( this.mFormPoster.post() ) {
			String tbldata = this.mFormPoster.getResponse();
			if ( FormPoster.ERRORSUCCESS == this.mFormPoster.getLastError() ) {
				
				mSysTableData = tp.Parse(tbldata);
				if ( bVis )	FCursor.defaultCursor(mJFrame);
				if (mSysTableData == null) {
					mStatus.ShowStatus(
						mResources.getAString ("Failed_to_retrieve_data.__No_catalog_list_loaded_from")
					+ lastserver, FTStatusManager.PRI_MBOX);
					return false;
				} else {//if data Table is null
					// Reloading the list drops every loaded catalog: tabs 1..n go and the count
					// restarts, because mTableInfo is rebuilt below from fresh TableInfos.
					mNumLoadedTables = 0;
					if ( bVis ) {
						Tabs.setSelectedIndex(0);
						//Dispose of all my existing Catalog data, but no dispose() the TableInfo
						try {
							int sz = Tabs.getTabCount();
							// The count is read once and index TableTabOffset is removed on every
							// pass, since later tabs shift down. Example: with 4 tabs, index 1 is
							// removed three times.
							for (int i = 1; i < sz; i++) //Just in case I don't do a .GetTabCount() every time
								Tabs.removeTabAt(TableTabOffset); //Move the array along when I delete an entry
						} catch (Exception e) {}
					}
					mStatus.ShowStatus(mResources.getAString ("Loading_catalog_list..."), FTStatusManager.PRI_TEMP);
					// I need to make an Object out of this for the JTable, maybe class and Boolean
					int sz = mSysTableData.getRowCount();
					//Since the SysTableData includes names AND keys, I want to make a custom class to go with my 
					//Jtable which will know to show the toString() of a row and sort on the column of the key.
					Object[][] list = new Object[sz][2/*col cnt*/];
					mTableInfo = new Vector(sz);
					// mTableInfo element i and mSysTableData row i always describe the same
					// catalog; MyStateChanged relies on this alignment.
					for (int i = 0; i < sz; i++) {
						mTableInfo.addElement(new TableInfo(mSysTableData.getCell(i,0), bVis, mResources, 
								mJFrame));
						// put the table name into the ListData
						TableInfo tmp = (TableInfo)mTableInfo.elementAt(i);
						list[i][0] = mSysTableData.getCell(i,0);
						list[i][1] = tmp.GetStatus();
					}
					String[] names = new String[2];
					if ( bVis ) {
						names[0] = mResources.getAString ("Table_Name");
						names[1] = mResources.getAString ("Status");
						CatalogTableModel tm = new CatalogTableModel(list, names, mSysTableData);
						//Get the Vector of TableInfo.mTableName out of my Table
						tm.setSortVector(mTableInfo);
						CatalogList.setModel(tm);
						CatalogList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						CatalogList.sizeColumnsToFit(1);
						JTableHeader th = CatalogList.getTableHeader();
						th.addMouseListener(new HeaderListener(th, mJFrame));
						//Force my first sort
						tm.sort (CatalogList, 0);
						Tabs.setSelectedIndex(0);
						CatalogList.setVisible(true);
						CatalogList.requestFocus();
						CatalogList.clearSelection();
						SelectionMenu.setEnabled(true);
						//Enable all the Actions that take place on the CatalogList
						mLoadCatalogsAction.setEnabled(true);
						mExportCatalogsAction.setEnabled(true);
						mRefreshCatalogsAction.setEnabled(true);
						mDeselectAllRowsAction.setEnabled(true);
						mSelectAllRowsAction.setEnabled(true);
						mSelectRowsBySubstringAction.setEnabled(true);
					} // if bVis
					// This is also set in headless mode, where no model is built. The CM export
					// methods check it to load the list on demand.
					mCatalogListLoaded = true;
					mStatus.ShowStatus(mResources.getAString("Loaded_Catalog_List_from") + lastserver);
					return true;
				} //if data tables is null --> else
			} else {
				mStatus.ShowStatus(mResources.getAString ("Could_not_load_catalog_list._Error") +
												this.mFormPoster.getLastErrorStr(),
												FTStatusManager.PRI_MBOX);
				return false;
			}
		} else {
			mStatus.ShowStatus(mResources.getAString ("Could_not_load_catalog_list._Error") +
											this.mFormPoster.getLastErrorStr(),
											FTStatusManager.PRI_MBOX);
			return false;
		}
	} // loadCatalogs

/**
* do a commit.
*/
protected int Commit() {
	int nRC = NO_ERROR;
	// With per-table commits there is nothing to send here, and NO_ERROR is returned. The same
	// holds when no import has created an engine yet.
	if (!mCommitIndividualTables && mCSPopEngine != null) {
		StringBuffer sb = new StringBuffer();
		mCSPopEngine.setOutputBuffer(sb);		
		if ( !mCSPopEngine.sendCommitToServer() ) {
			nRC = MISC_ERROR;
		}
		mStatus.ShowStatus(sb.toString());
	}
	return nRC;
} //Commit

/**
	* do a rollback.
	*/
	protected int Rollback(StringBuffer sbOutput) {
	int nRC = NO_ERROR;
	// A rollback is sent only when the engine holds at least one child table; otherwise nothing
	// happens and NO_ERROR is returned. The messages go into the caller's buffer.
	if (!mCommitIndividualTables && mCSPopEngine != null && 
			mCSPopEngine.getChildTableListCount()>0) {
		mCSPopEngine.setOutputBuffer(sbOutput);
		if ( ! mCSPopEngine.sendRollbackToServer() ) {
			nRC = MISC_ERROR;
		}
	}
	return nRC;
} //Rollback

/*
	* Do my import to CS 
	*  build a CSPopEngine and push the table data from the file
	*/
	protected int ImportTable(String FileName, String upload, String acl, boolean bSub,
	        		Hashtable hashfiledata)
	{
		int nRowsPerPost = m_nRowsPerPost;
    TableData tdata;
    int ni;
    int nCols;
    String sColName;
		String FileData;
		// Zip imports pass the unzipped archive as hashfiledata, keyed by entry name; plain
		// imports read the file from disk. Bytes from the archive are turned into text with the
		// platform's default charset.
		if ( hashfiledata == null ) {
			FileData = ftUtil.readFile(FileName);
		} else {
	      FileData = new String( (byte[])hashfiledata.get(FileName) );
	    }
		// An unreadable file gives COULD_NOT_READ_FILE and a file with no parsable table gives
		// NO_TABLE_FOUND. In either case nothing is sent to the server.
		if (FileData != null) {
			TableParser tp = new TableParser();
			tdata = tp.Parse(FileData);
			if (tdata == null) {
				return NO_TABLE_FOUND;
			}
			//here are the rules:  
			//look for the phrase "url" 
			nCols = tdata.getColumnCount();
			// Any column whose header starts with "url", in any case, switches to the smaller
			// batch size. By default that is 10 rows per post instead of 20.
			for (ni=0; ni < nCols; ni++) {
				sColName = tdata.getHeader(ni);
				sColName = sColName.toLowerCase();
				if ( sColName.startsWith("url") ) {
					//OK, we've got it
					nRowsPerPost = m_nRowsPerPostUrls;
					break;
				}
			}

			//Do the Import -- I want to build a CS thing here that I can hang on to.
			inquireServer();
			String TargetMachine = lastserver;
			String UserName = lastuser;
			String Password = lastpasswd;
			upload  = upload.trim();
			// Auto import uploads each table's files into a subfolder named after the table.
			// Example: "c:\" already ends with the Windows separator and becomes "c:\Products"; on
			// Unix "/" becomes "/Products". The test uses the local File.separator, while '/' is
			// what gets appended.
			if ( bSub ) {
				if (!upload.endsWith(File.separator))  {
					upload  = upload + '/';
				}
				upload   = upload   + tdata.getTableName();
			}
			Container pane; 
			if ( bVis ) {
				pane = mJFrame.getContentPane();
				//Do a wait cursor
				FCursor.waitCursor(mJFrame);
				//Do a status update.
				mStatus.ShowStatus(
					mResources.getAString	("Importing") + FileName);
				pane.paintAll(pane.getGraphics());
			} //bVis
			// One CSPopEngine is kept per session and reused by every table an import action
			// sends. The import actions clear its table lists before they start, and Commit or
			// Rollback act on what it holds afterwards. ResetSession drops it.
			if ( mCSPopEngine == null ) 
				mCSPopEngine = new CSPopEngine(TargetMachine, UserName, Password);
			else
				mCSPopEngine.resetState();
			if (hashfiledata != null)
				mCSPopEngine.setFileDataHash( hashfiledata );
			else {	
                // For a plain import, attached files are looked for in a folder beside the html
                // file, named after the table parsed from it. Example: "/data/Products.html"
                // holding table Products uses "/data/Products".
                String sPath = ftUtil.pathFromSpec(FileName);
                String DataDir ;
                if (ftUtil.goodString(sPath)) {
                    DataDir = sPath + '/' + tdata.getTableName();
                }
                else {
                    DataDir = tdata.getTableName();
                }
				mCSPopEngine.setFileDirectory(DataDir);
			} 
			mCSPopEngine.setUploadDirectory(upload);
			mCSPopEngine.setACLList(acl);
			mCSPopEngine.setCreateTable(mCreateTable);
			mCSPopEngine.setIgnoreTableCreateErrors(true);
			mCSPopEngine.setURL(mBaseUrl);

			mCSPopEngine.setThreadCount(1);	
			System.out.println("Pushing "+nRowsPerPost+" rows per post");
			mCSPopEngine.setRowsPerPost(nRowsPerPost);
			// The engine posts with the cookies of the logged-in FormPoster, so it uses the
			// session opened in Login rather than logging in itself.
			mCSPopEngine.setCookies(mFormPoster.getCookies());

		    // Both buffers get the same heading. Which one is shown depends on the result.
		    // sbPopError is read again by the callers' MISC_ERROR messages.
		    sbPopOutput = new StringBuffer( mResources.getAString ("Post_Results") );
		    sbPopError = new StringBuffer( mResources.getAString ("Post_Results") );
            sbPopOutput.append( ' ' );
            sbPopError.append( ' ' );
	        mCSPopEngine.setOutputBuffer(sbPopOutput, sbPopError);
			//Want to do the doit on a thread
			doitThread dt = new doitThread(mCSPopEngine, tdata, mCommitIndividualTables);
			// The push runs on its own thread while this method waits. It polls every 250 ms and
			// repaints the frame so the window keeps drawing during long imports. The loop ends
			// only when the thread sets bDone.
			try {
				dt.start();
				while (!dt.bDone) {
					try {
	  				   	Thread.sleep(250);
						if ( bVis ) {
							Graphics g = mJFrame.getGraphics();
				  	  		mJFrame.paint(g);
				  	  		mJFrame.paintComponents(g);
  		  	  
						}
					} catch( InterruptedException e) {
				  	  //Hopefully there wasn't a status string that needed processing.
					}
				} //while
			} catch (Exception e) {}
			if ( bVis ) FCursor.defaultCursor(mJFrame);
			//Do a status retrieval
			if (dt.bResult == true) {
				mStatus.ShowStatus(sbPopOutput.toString());
			} else {
				mStatus.ShowStatus(sbPopError.toString());	
			}
			// Any failure inside the engine comes back as MISC_ERROR; the details are only in
			// sbPopError.
			return (dt.bResult == true) ? NO_ERROR : MISC_ERROR;			
		} else {
			return COULD_NOT_READ_FILE;
		}		
	} // ImportTables


/**
	* Purpose: This method will Export a list of Tables into a directory with individual 		
	* 		files called tablename.html and a unique values element.
	* Called by: ExportCatalogAction.
	* Input: The name of the table to Exported at the time that it is called.
	* Returns: Returns true if we were able to write the files, false otherwise.
	*/
	protected boolean exportTable(TableInfo TmpInfo) {
		boolean bOverwrite = true; //true = replace
		String tablename = TmpInfo.mTableName;
		boolean bBaseFileError = false;
		int nErrorRowsCount = 0;

		if ( ! TmpInfo.IsLoaded() ) return false;
		//Export is different from real life because we're exporting the currently selected rows
		//Put up we're waiting with a wait cursor.
		if ( bVis ) FCursor.waitCursor(mJFrame);
		int SelectedRowCount = TmpInfo.getSelectedRowCount();
		// With no rows selected the whole table is exported. The rows are also selected as a side
		// effect, so getSelectedRows below returns all of them.
		if (SelectedRowCount == 0) {
			SelectedRowCount = TmpInfo.getRowCount();
			if (SelectedRowCount != 0) 
				TmpInfo.setRowSelectionInterval( 0, (SelectedRowCount - 1));
		}
		int [] RowIndices = TmpInfo.getSelectedRows();
		int ColCount = TmpInfo.getColumnCount();
		int ColIndex;
		String KeyDir;
		String URLVal;
		ProgressDialog ProgDlg=null;
		KeyDir = lastdir + '/' + tablename + '/';
		String sOutTable = lastdir + "/" + tablename + ".html";
		boolean  bZip = false;
		ZipOutputStream zout  = null;
		ByteArrayOutputStream bos = null;
		StringBuffer sbFiles = new StringBuffer();
		
		if ( (null != lastfullspec) && lastfullspec.toLowerCase().endsWith(zipext) ) {
			bZip = true;
			//read in the existing zipstream
			bos = new ByteArrayOutputStream();
			zout = new ZipOutputStream( bos );
			// Each call reads the whole existing archive into this in-memory stream and rewrites
			// the file at the end. Memory use and write time therefore grow with the archive, once
			// per exported table.
			ftUtil.appendZipToStream(lastfullspec, zout) ;
		}

		//the output file is supposed to be the table name + html
		if ( (!bZip) && bVis && ftUtil.fileExists(sOutTable) ) {
			// This is reached only for a plain folder in GUI mode. Headless runs keep bOverwrite
			// true: an existing html file is replaced without asking, and KeyDir is not emptied,
			// so older files stay beside the new ones.
			String[] Choices = {mResources.getAString ("Replace_table_data"), 
							mResources.getAString ("Update_table_data"), 
							mResources.getAString ("Cancel")
							};
			int reply = JOptionPane.showOptionDialog(mJFrame,
				mResources.getAString ("Do_Overwrite_Table"),
				catmover + ":" + tablename,  
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,null, Choices,	Choices[0]);
			if (reply == JOptionPane.CLOSED_OPTION || reply == 2 ) {
				mFTError.SetIntError(FTError.E_CANCELLED);
				if ( bVis ) FCursor.defaultCursor(mJFrame);
				return false;
			}
			// If we want to replace, then we wipe out the directory and the files it contains
			bOverwrite = (reply == 0);
			// Choice 0 replaces and choice 1 updates. Only replace empties the folder of attached
			// files. Update keeps the files of rows not exported now, and merges the selected rows
			// into the existing file's table.
			if (bOverwrite) {
				//Wipe out all of the files contained in the filedir
				ftUtil.emptyfolder(KeyDir, false);
			}
		}
		TableData td = null;
		// tdOrig is the loaded table itself. Cells changed below (normalized file names, blanked
		// failed files) therefore also change the data shown in the catalog's tab.
		TableData tdOrig = TmpInfo.mTableData; //this is non-Selected values, for updating purposes
		if (!bOverwrite) {
			// If we don't want to replace, then read in the table and make sure that a well-formed
			// table is written out.
			TableParser tp = new TableParser();
			try { 
				td = tp.Parse(ftUtil.readFile(sOutTable));
			} catch (Exception te) { };
			if ( td == null ) {
				String[] Choices = {mResources.getAString ("Replace_table_data"),mResources.getAString ("Cancel")};
				int reply = JOptionPane.showOptionDialog(mJFrame,
				mResources.getAString ("Bad_Table"),
					catmover + ":" + tablename,  
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,null, Choices,	Choices[0]);
				if (reply == JOptionPane.CLOSED_OPTION || reply == 1 ) {
					return false;
				}
				bOverwrite = true;
				td = tdOrig;
			}
		} else td = tdOrig;
		if ( bVis ) {
			FCursor.waitCursor(mJFrame);
			mJFrame.paintAll(mJFrame.getGraphics());
			ProgDlg = new ProgressDialog( mJFrame,mResources.getAString ("Exporting") + tablename + " " + mResources.getAString ("Rows"),mResources.getAString ("Percent_Complete"));
			ProgDlg.setVisible(true);
		}
		
		for (int j = 0; j < SelectedRowCount; j++) {	
			int RowIndex = RowIndices[j];
			if ( bVis ) {
				ProgDlg.SetValue((100*j) / SelectedRowCount);
			}
			String Key = tdOrig.getCell(RowIndex, 0);
			String cname;
			int URLColCount = 0;
			for (ColIndex = 0; ColIndex < ColCount; ColIndex++) {
				cname = tdOrig.getHeader(ColIndex);
				if ( ftUtil.isFieldUpload(cname) ) {
					URLVal = tdOrig.getCell(RowIndex, ColIndex);
					if ( ftUtil.goodString(URLVal) ) {
						String NewFileName;
						String baseFileName;
						if (mNormalizeFilenamesOnExport) {
							// Example: key "A100" with a first upload column "pic.jpg" and a
							// second "doc.v2.pdf" gives "A100.jpg" and "A1001.pdf". The extension
							// is taken from the last dot. The counter suffix starts only at the
							// second upload column of a row.
							int ExtensionIndex = URLVal.lastIndexOf(".");
							String URLValExtension;
							if (ExtensionIndex != -1 )
								URLValExtension = URLVal.substring(ExtensionIndex);
							else
								URLValExtension = "";
							String countStr = ( URLColCount > 0 ) ? Integer.toString( URLColCount ) : "";
							URLColCount++;
							NewFileName = Key  + countStr + URLValExtension;
							// The cell is rewritten so the exported html names the normalized file
							// rather than the server's original name.
							tdOrig.setCell(RowIndex, ColIndex, NewFileName);
							baseFileName = tablename + "/" + NewFileName;
							NewFileName = KeyDir + NewFileName;
						} else {
							baseFileName = tablename + "/" + URLVal;
							NewFileName = KeyDir + URLVal;
						}
						//Construct a Connector
						this.mFormPoster.reset();
						this.mFormPoster.setURL(mBaseUrl);
						this.mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
						this.mFormPoster.addTextValue("ftcmd", "retrievebinary");
						// One retrievebinary request is sent per non-empty upload cell. The row is
						// identified by the table's first header as key column and by this row's
						// value in it.
						this.mFormPoster.addTextValue("tablename", tdOrig.getTableName());
						this.mFormPoster.addTextValue("columnname", cname);
						this.mFormPoster.addTextValue("tablekey",	tdOrig.getHeader(0));
						this.mFormPoster.addTextValue("tablekeyvalue", Key);
						this.mFormPoster.addTextValue("retrievestatus", "true");
						if ( ! this.mFormPoster.post() ) {
							mStatus.ShowStatus( mResources.getAString ("Could_not_export_catalog") +
																TmpInfo.mTableName +
																mResources.getAString ("._Error") +
									 							this.mFormPoster.getLastErrorStr(),
															FTStatusManager.PRI_MBOX);
							if ( bVis ) {
								ProgDlg.setVisible(false);
								ProgDlg.dispose();
								FCursor.defaultCursor(mJFrame);
							}
							return false;
						}
						boolean bHaveFileData = true;
						byte[] filedata = this.mFormPoster.cleanRawResponse(true);
						if ( FormPoster.ERRORSUCCESS != this.mFormPoster.getLastError() ) {
							mStatus.ShowStatus( mResources.getAString ("Could_not_export_catalog") +
																TmpInfo.mTableName +
																mResources.getAString ("._Error") +
									 							this.mFormPoster.getLastErrorStr(),
															FTStatusManager.PRI_MBOX);
							if ( bVis ) {
								ProgDlg.setVisible(false);
								ProgDlg.dispose();
								FCursor.defaultCursor(mJFrame);
							}
							return false;
						}
						// The status struct is read only when the server reported mirror protocol
						// version 3 or above (see getRemoteSystemAttributes). For older servers
						// the response is taken as file data without this check.
						if ( mCheckRetrieveBinaryStatus ) {
							ftStatusCode stat = new ftStatusCode();
							stat.setFromData(this.mFormPoster.getResponse());
							// Any error id other than success means there is no file data for this cell.
							// A headless run gives up on the whole table here. In the GUI the user
							// may choose Ignore, which blanks the cell and counts an error.
							if (stat.getErrorID() != ftErrors.success) {
								//We had a problem getting data
								//Or the field is NULL so that there is no file data.
								if ( ! bVis ) return false;
		
								//If we're visible then we put up a cancel/ignore dialog option.
								String[] Choices = {mResources.getAString ("Ignore"), 
												mResources.getAString ("Cancel")
												};
								int reply = JOptionPane.showOptionDialog(mJFrame,
									mResources.getAString ("Problem_reading_file_data") + 
									cname +
									" " + mResources.getAString("Row_Colon") + Key
									,
									catmover + ": " + TmpInfo.mTableName,  
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.WARNING_MESSAGE,null, Choices,	Choices[0]);
								//Cancel stops the whole export
								if (reply == JOptionPane.CLOSED_OPTION || reply == 1 ) {
									ProgDlg.setVisible(false);
									ProgDlg.dispose();
									FCursor.defaultCursor(mJFrame);
									return false;
								} else { //Means that they've chosen to ignore this.
									nErrorRowsCount++;
									bHaveFileData = false;
									//I also want to put this data inthe table as null for the columns so
									//that we know that there was a problem
									tdOrig.setCell(RowIndex, ColIndex, "");
									Graphics g = mJFrame.getGraphics();
									mJFrame.paint(g);
									mJFrame.paintComponents(g);
								}
							} //if ErrorID != success
						} //if mCheckRetrieveBinaryStatus -- if I have binary retrieve status
						// The output name comes from the server's URL value, or from the row key
						// when names are normalized, so it is checked against KeyDir before
						// anything is written. The check comes before the zip branch, so it gates
						// zip entries as well as plain files. A rejected file is listed as a write
						// problem and counted in nErrorRowsCount.
						if ( bHaveFileData && !isInsideFolder(KeyDir, NewFileName) ) {
							sbFiles.append(mResources.getAString ("Problem_Writing_File"));
							sbFiles.append(" ");
							sbFiles.append(NewFileName);
							sbFiles.append("\n");
							// Errors are counted per file, not per row. A row with two failing
							// upload columns adds 2, and the "successfully exported" figure below
							// subtracts this total from the row count.
							nErrorRowsCount++;
							bHaveFileData = false;
						}
						if ( bHaveFileData ) {
							//Write the file
							if ( bZip ) {
								try {
									ZipEntry ze = new ZipEntry( baseFileName ) ;
									zout.putNextEntry( ze ) ;							
									zout.write(filedata, 0, filedata.length);
									zout.closeEntry() ;
								} catch( Exception e) {
									System.out.println("Zip exception " + e.getMessage()) ;
								}//trycatch
							} else {
								if ( ftUtil.writeFile(NewFileName, filedata, 
											filedata.length) ){ 
									//@@ possible memory concern if very large files
									sbFiles.append(mResources.getAString ("File_Written"));
								} else {
									sbFiles.append(mResources.getAString ("Problem_Writing_File"));
									nErrorRowsCount++;
								}
								sbFiles.append(" ");
								sbFiles.append(NewFileName);
								sbFiles.append("\n");
							} //if bZip
						} // if have data
					} // if URLVal good
				} // if upload col
			} // for ColIndex
			// In update mode the row is matched by its key in column 0 of the existing table. A
			// match is replaced in place; otherwise the row is appended. Rows not exported this
			// time stay in the file.
			if ( ! bOverwrite ) {
				//We need to replace the record
				int existing = td.findRow(Key,0);
				if (existing < 0) td.addRow(tdOrig,RowIndex);
				else td.replaceRow(tdOrig,RowIndex,existing);
			}
		} //for each selectedrow index
		FStringBuffer NewTable;

		// With replace, only the selected row indices are written. With update, null makes every
		// row of the merged table be written.
		NewTable = td.exportHTML(	(bOverwrite? RowIndices : null), mRemoteDBType);

		if ( bVis ) {
			ProgDlg.setVisible(false);
			ProgDlg.dispose();
		}
		if ( bZip ) {
			try {
				ZipEntry ze = new ZipEntry( tablename + ".html" ) ;
				zout.putNextEntry( ze ) ;							
				byte b[] = NewTable.getBytes();
				zout.write(b, 0, b.length);
				zout.closeEntry() ;
				// The stream must be closed before toByteArray so the zip central directory is
				// written. Without it, the bytes saved to lastfullspec would not open as an
				// archive.
				zout.close();
				b   = bos.toByteArray();
				if ( ! ftUtil.writeFile( lastfullspec,b, b.length) ) {
					bBaseFileError = true;
				}
			} catch( Exception e) {
				System.out.println("Zip exception " + e.getMessage()) ;
				bBaseFileError = true;
			}//trycatch
		} else {
			if (	! ftUtil.writeFile(sOutTable, NewTable.toString()) ) {
				bBaseFileError = true;
			}
		}
		
		if ( bVis ) FCursor.defaultCursor(mJFrame);
		String msg = "";
		int SelLength = sbFiles.length();
		if ( SelLength > 0 ) {
			msg = sbFiles.toString();
			msg +=  "\n";
		}
		if (bBaseFileError) {
			msg += mResources.getAString ("Problem_Writing_File") + sOutTable;
		} else if (nErrorRowsCount == 0) {
			msg += mResources.getAString ("Successfully_exported") + SelectedRowCount + " " +
					   				mResources.getAString ("rows_from") + tablename;
		}  else {
			msg += mResources.getAString ("Problem_Exporting") + nErrorRowsCount + " " +
			 							mResources.getAString ("lowercase_rows") + "\n" +
										 mResources.getAString ("Successfully_exported") + 
								 		 (SelectedRowCount - nErrorRowsCount) + " " + 
												mResources.getAString ("rows_from") + tablename;
		}
		mStatus.ShowStatus( msg );
		if ( bBaseFileError ) return false;
		TmpInfo.SetStatus(TableInfo.stExported);
		return true;
	} //exportTables

	/**
	* Tell whether a file path resolves to a location inside the given folder.
	*/
	private static boolean isInsideFolder(String folder, String path) {
		try {
			// Canonical paths resolve "..", "." and symbolic links before the comparison. A file
			// name taken from a catalog cell, such as "../../x.gif", is therefore judged by where
			// it really lands, not by its text.
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended because a canonical path has no trailing one. Without it,
			// "/out/Tab" would also accept "/out/TabX/f.gif". Example: folder "/out/Tab/" and path
			// "/out/Tab/../Other/f.gif" give the target "/out/Other/f.gif", which fails.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that can't be resolved counts as outside the folder. The file is then
			// reported as a write problem rather than written.
			return false;
		}
	}

/**
	* My RefreshCatalogsAction class.
	* Use this object to do the following:
	* Reload the current catalogs
	*/

protected class RefreshCatalogsAction extends AbstractAction {
  public RefreshCatalogsAction(String Title) {
    super(Title);
  } //RefreshCatalogsAction

  public void actionPerformed(ActionEvent event) {
	// Unloaded catalogs are loaded and loaded ones are reloaded. The check uses the outer
	// mFTError, which GetCurrentTableIndices resets.
	TableInfo[] TmpInfos = GetCurrentTableInfos();
	mFTError.SetBoolError(mFTError.GetBoolError());
	mFTError.SetIntError(mFTError.GetIntError());
	mFTError.AddToStringError(mFTError.GetStringError());
	if ( false == mFTError.GetBoolError() ) return;
  
	for (int i = 0; i < TmpInfos.length; i++) {
  		if ( ! TmpInfos[i].IsLoaded() ) {
  			loadCatalog(TmpInfos[i]) ;
  		} else
  			refreshCatalog(TmpInfos[i]);
	} //for Count
	Tabs.updateUI();
  }
} //class RefreshCatalogsAction


/**
	* Purpose: To set the default message once we have done fully connected to a server.
	* Called by:	(Re)Connect actions
	* Input: None
	* Returns: nothing
	*/
	protected void defaultMsg() {
		mStatus.ShowStatus(mResources.getAString ("Connected_to") + lastserver);
	} //defaultMsg

/**
	* Purpose:	This method will refresh one selected catalog (by reloading the data from the server)
	* Called by:	RefreshCatalogAction
	* Input: The TableInfo of the catalog to reload.
	* Returns: nothing
	*/
	protected void refreshCatalog(TableInfo TmpInfo) {
		String name = TmpInfo.mTableName;

		inquireServer();
		TableParser tp = new TableParser();
		//Construct a Connector
	
		this.mFormPoster.reset();
		this.mFormPoster.setURL(this.mBaseUrl);
		this.mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
	
		this.mFormPoster.addTextValue("ftcmd", "selectrow(s)");
		this.mFormPoster.addTextValue("tablename", name);
		if ( bVis ) FCursor.waitCursor(mJFrame);
		if ( ! this.mFormPoster.post() ) {
			mStatus.ShowStatus(mResources.getAString ("Could_not_reload_catalog") + TmpInfo.mTableName + 
										mResources.getAString ("._Error") +
										this.mFormPoster.getLastErrorStr(), FTStatusManager.PRI_MBOX);
			return;
		} 
		String tbldata = this.mFormPoster.getResponse();
		if ( FormPoster.ERRORSUCCESS != this.mFormPoster.getLastError() ) {
			mStatus.ShowStatus(mResources.getAString ("Could_not_reload_catalog") + TmpInfo.mTableName + 
							mResources.getAString ("._Error") +
							this.mFormPoster.getLastErrorStr(), FTStatusManager.PRI_MBOX);
			return;
		}
		
		TableData tdata = tp.Parse(tbldata);
		if ( bVis ) FCursor.defaultCursor(mJFrame);
		if (tdata == null) {
			mStatus.ShowStatus(mResources.getAString ("No_data_reloaded_from") +  lastserver +
							" " + mResources.getAString ("for_catalog") + TmpInfo.mTableName, FTStatusManager.PRI_MBOX);
						return ;
		}
		mStatus.ShowStatus(mResources.getAString ("Reloading_catalog") +
										 TmpInfo.mTableName + "...", FTStatusManager.PRI_TEMP);
		String[] names;
		int rows = tdata.getRowCount();
		int cols = tdata.getColumnCount();
		Object[][] list = new Object[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				list[i][j] = tdata.getCell(i,j);
			}
		}
		names = new String[cols];
		for (int k = 0; k < cols; k++) {
			names[k] = tdata.getHeader(k);
		}

		// Reload replaces the data in the existing tab; the tab index and mNumLoadedTables are
		// untouched.
		TmpInfo.Reload(list, names, tdata);
		TmpInfo.setVisible(true);
		//if we export this table after reloading it, then we want it to be dirty.  However,
		//if we import this table to the server and then refresh it, we want it to be Non-dirty.
		TmpInfo.SetStatus(TableInfo.stLoaded);
		mStatus.ShowStatus(mResources.getAString ("Reloaded_Catalog_data_from") + lastserver + "/" + name);
	} //refreshCatalog

/**
	* Do LoadCatalogAction by Index.
	*/
	protected boolean loadCatalog(int TableIndex) {
		TableInfo TmpInfo = (TableInfo)mTableInfo.elementAt(TableIndex);
		return loadCatalog(TmpInfo);
	} //loadcCatalogAction

/**
	* Do LoadCatalogAction by TableInfo.
	* Purpose:	This method will load a catalog. It will populate the TableInfo its array of arrays (data) 
	* 		to do this.
	* Called by:	LoadCatalogAction
	* Input: The TableInfo of the table to load.
	* Returns: boolean that is true if we had success, false otherwise.
	*/
	protected boolean loadCatalog(TableInfo TmpInfo) {
		String name = TmpInfo.mTableName;

		// An already loaded catalog is not fetched again; its tab is just shown. refreshCatalog is
		// what reloads data.
		if ( TmpInfo.IsLoaded() ) {
			beep();
			//Before I just bail, I should show the catalog.
			if ( bVis ) Tabs.setSelectedIndex(TmpInfo.mTabIndex);
			return true;
		}
		
		inquireServer();
		TableParser tp = new TableParser();
	
		//Build a Form Poster to get this guy back.
		this.mFormPoster.reset();
		this.mFormPoster.setURL(this.mBaseUrl);
		this.mFormPoster.addTextValue("cs.contenttype",m_sCSContentType);
	
		this.mFormPoster.addTextValue("ftcmd", "selectrow(s)");
		this.mFormPoster.addTextValue("tablename", name);
		if ( bVis ) FCursor.waitCursor(mJFrame);
		if ( ! this.mFormPoster.post() ) {
			mStatus.ShowStatus(mResources.getAString ("Could_not_load_catalog") + TmpInfo.mTableName + 
										mResources.getAString ("._Error") +
										this.mFormPoster.getLastErrorStr(), FTStatusManager.PRI_MBOX);
			return false;
		} 
		String tbldata = this.mFormPoster.getResponse();
		if ( FormPoster.ERRORSUCCESS != this.mFormPoster.getLastError() ) {
			mStatus.ShowStatus(mResources.getAString ("Could_not_load_catalog") + TmpInfo.mTableName + 
							mResources.getAString ("._Error") +
							this.mFormPoster.getLastErrorStr(), FTStatusManager.PRI_MBOX);
			return false;
		}
		
		TableData tdata = tp.Parse(tbldata);
		if ( bVis ) FCursor.defaultCursor(mJFrame);
		if (tdata == null) {
			mStatus.ShowStatus(mResources.getAString ("No_data_loaded_from") +  lastserver +
							" " + mResources.getAString ("for_catalog") + TmpInfo.mTableName, FTStatusManager.PRI_MBOX);
			return false;
		}
		mStatus.ShowStatus(mResources.getAString ("Loading_data_from") +
						 		lastserver + "/" + name + "...", FTStatusManager.PRI_TEMP);
		//Cycle through the fields
		String[] names;
	
		if ( bVis ) Tabs.setSelectedIndex(0);

		int rows = tdata.getRowCount();
		int cols = tdata.getColumnCount();
		Object[][] list = new Object[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				list[i][j] = tdata.getCell(i,j);
			}
		}
		names = new String[cols];
		for (int k = 0; k < cols; k++) {
			names[k] = tdata.getHeader(k);
		}
	
		makeCatalogTable(list, names, name, tdata, TmpInfo);
		// Lets the TableInfo report changes to MyStateChanged, which copies statuses into the
		// catalog list.
		TmpInfo.AddChangeListener(mJFrame);
		TmpInfo.SetStatus(TableInfo.stLoaded);	
		if ( bVis ) { 
			TmpInfo.setVisible(true);
			Tabs.setSelectedIndex(TmpInfo.mTabIndex);
			Tabs.setSelectedIndex(0);
		}
		mStatus.ShowStatus(mResources.getAString ("Loaded_Catalog_data_from") + lastserver + "/" + name);
		//Now I need to set the column width or I'm doomed.
		if ( bVis ) CatalogList.sizeColumnsToFit(1);
		return true;
	} // LoadCatalog
	
/**
	* Get all of the selected catalogs by returning the Table Indices in their order. This method is dependent on the currently selected Tab.
	* Called by:	GetCurrentTableInfos
	* Input: none.
	* Returns:	array of row indices
	*/
	protected int[] GetCurrentTableIndices() {
		int[] Tables = null;

		mFTError.Reset(); //Just in case.
		// GUI: the list tab yields its selected rows, and a catalog tab yields the one loaded
		// catalog whose mTabIndex matches. Headless: export_all yields every catalog; otherwise
		// each -t name is matched exactly, case-sensitive, against the loaded list.
		if ( bVis ) {
			int CurrentTab = Tabs.getSelectedIndex();
			//if we're in the catalog list tab, we return the indices of all selected catalogs. 
			//If the selected index < TableTabOffset then we're on the Catalog list tab.
			if ( CurrentTab < TableTabOffset  ) {
				if ( CurrentTab == 0 ) {
					if (CatalogList.getSelectedRowCount() != 0) {
						return CatalogList.getSelectedRows(); //since atleast >= 1
					} else return new int[0] ;
				} else return new int[0];
			} else {
				//Find the loaded catalog that owns the current tab
				for (int i = 0; i < mTableInfo.size(); i++) {
					TableInfo TblInfo = (TableInfo)mTableInfo.elementAt(i);
					if ((TblInfo.IsLoaded()) && (TblInfo.mTabIndex == CurrentTab))
						return new int[] {i};
				}
				return new int[0];
			} //If CurrentTabSelection < TableTabOffset
		} else { //If not visible
			//If we're not visble return the list defined by clTable.
			if ( (clFunction != null) && (clFunction.equalsIgnoreCase(clFuncExportAll)) ) {
				//For the simple case of export, return all table indices
				Tables = new int[mTableInfo.size()];
				for (int i = 0; i < mTableInfo.size(); i++) Tables[i] = i;
			} else {
				//The clTable list needs to be converted to TableIndices so 
				//that we can actually perform the desired load function. 
				Tables = new int[clTable.size()];
				for (int i = 0; i < clTable.size(); i++) {
					boolean FoundMatch = false;
					for (int j = 0; j < mTableInfo.size(); j++) {
						if (((TableInfo)mTableInfo.elementAt(j)).mTableName.equals((String)clTable.elementAt(i))) {
							Tables[i] = j;
							FoundMatch = true;
							break;
						}
					}
					if ( ! FoundMatch ) {
						mStatus.ShowStatus(mResources.getAString ("No_match_for_table_name") + clTable.elementAt(i) + 
								" " + mResources.getAString("found_in_catalog_list"));
						mFTError.SetIntError(NO_TABLE_FOUND);
						mFTError.AddToStringError(mResources.getAString ("No_match_for_table_name") + 
												clTable.elementAt(i) + 
												" " + mResources.getAString("found_in_catalog_list"));
						// An unmatched name keeps its slot as -1, so positions still line up with
						// clTable. GetCurrentTableInfos drops these slots.
						Tables[i] = -1;
					} //if not found match
				} // if clTable
			} //if clFunction --> else
		} //if bVis --> else
		return Tables;
	} //GetCurrentTableIndices

/**
	* Use GetCurrentTableIndices values to get all of the TableInfo structs that correspond with their indices.
	* Called by:	ExportCatalogAction \ selection actions \ RefreshCatalogsAction
	* Input: None.
	* Returns: array of TableInfo of the tables that the user referenced in their selection. 
	*/
	protected TableInfo[] GetCurrentTableInfos() {
		int[] Indices = GetCurrentTableIndices();
		if ( Indices.length != 0 ) {
			
			//I need to shave any of the unmatched ones off
			int BadIndexCount = 0;
			for (int i = 0; i < Indices.length; i++) {
				if (Indices[i] == -1) BadIndexCount++;
			}
			// Example: indices {2, -1, 5} give two TableInfos, for entries 2 and 5, in that order.
			TableInfo[] NewInfo = new TableInfo[Indices.length - BadIndexCount];
			int GoodIndexCount = 0;
			for (int i = 0; i < Indices.length; i++) {
				if ( Indices[i] != -1 ) {
					NewInfo[GoodIndexCount] = (TableInfo)mTableInfo.elementAt(Indices[i]);
					GoodIndexCount++;
				}
			}
			return NewInfo;
		} else return new TableInfo[0];
	} //GetCurrentTableInfo

/**
	* Make a table.
	*/
	protected void makeCatalogTable(Object[][] data, String[] colnames, String TableName, 
					TableData TData, TableInfo TmpInfo) {
		// The value passed is one more than the number of catalogs loaded so far: the first gets
		// 1, the next 2, matching TableTabOffset and the order tabs are appended. loadCatalogs and
		// ResetSession zero the count whenever they remove all catalog tabs, keeping it in step.
		TmpInfo.PrepareToLoad(data, colnames, TableName, TData, mNumLoadedTables+1, Tabs);
		mNumLoadedTables++;
	} // MakeTable
	
/**
	* Get the name of the current server, this is an update of lastserver
	*/
	protected void inquireServer() {
		// A null server becomes "localhost"; an empty string is kept as it is.
		if ( lastserver == null ) {
			try {
				lastserver = "localhost";
			} catch ( Exception e ) {}
		}
	}

/**
	* Set the StringBuffer that receives the status output
	*/
	protected void setOutputBuffer(StringBuffer bf) {
		mStatus.setOutputBuffer(bf);
	}

	/**
	* Append a name=value pair, preceded by '&' if bAnd is set
	*/
	protected void appendStuff( boolean bAnd, FStringBuffer b, String n, String v) {
		// Example: (true, b, "a", "1") appends "&a=1". The value is appended as given, without URL
		// encoding.
		if ( bAnd )
			b.append("&");
		b.append( n);
		b.append("=");
		b.append( v);
	}
  /**
	* Purpose: This method pops the file chooser and gets a directory or file from the user for
	*		use with importing or exporting the catalogs.
	* Called by:	ExportCatalogsAction, AutoImportCatalogsAction
	* Input: Title of the chooser dialog.
	* Return: Returns true if a selection was made.
	*/
	protected boolean getImportExportFolder(String Title) {
		if ( ! bVis ) {
			// Headless runs use lastdir as the full spec, so a ".zip" ending there selects zip
			// mode.
			lastfullspec = lastdir; //this is why our command-line can't do multiple imports or exports
			return true; 
		}
		FileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		File TmpFile;
		if ( ftUtil.goodString(lastdir) ) {
			TmpFile = new File(lastdir);
			FileChooser.setCurrentDirectory(TmpFile);
			// Only a folder is preselected.
			if (TmpFile.isDirectory()) FileChooser.setSelectedFile(TmpFile);
		}
		FileChooser.setDialogTitle(Title);
		FileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		File f;
		// Cleared so that a cancel leaves no target from an earlier run.
		lastfullspec = null;
		while (true) {
			if (JFileChooser.APPROVE_OPTION != FileChooser.showSaveDialog(mJFrame)) {
				FCursor.defaultCursor(mJFrame);
				mStatus.ShowStatus(mResources.getAString ("Cancelled"));
				return false;
			}// If Cancel Option
			f = FileChooser.getSelectedFile();
			if( f != null )
				break;
			beep();
			mStatus.ShowStatus(mResources.getAString ("FileChooser_error_please_choose_a_valid_folder"), FTStatusManager.PRI_MBOX);
		}//While
		//if we saved this then it is the directory
		lastdir = f.getAbsolutePath();
		lastfullspec = lastdir;
		// An existing file keeps its full path in lastfullspec while lastdir becomes its folder; a
		// new name that isn't a folder is handled the same way through its parent. Example:
		// "/out/cat.zip" gives lastfullspec "/out/cat.zip" and lastdir "/out".
		if( !f.isDirectory() && ftUtil.fileExists( lastdir )) {
			lastdir = ftUtil.pathFromSpec( lastdir );
		} else if ( !f.isDirectory() && !ftUtil.fileExists( lastdir )) {
			lastdir = f.getParent();
		};
		return true;
	}

	protected void AssociateActionWithToolbar(Action action, JToolBar toolbar) {
			JButton button = mToolBar.add(action);
			// Toolbar buttons show only the icon, and the action name becomes the tooltip.
			button.setText("");
			button.setToolTipText((String)action.getValue(Action.NAME));
			button.setRolloverEnabled(true);
	} // AssociateActionwithToolbar

	protected void AssociateActionWithDblClickComponent(final Action action, final Component item) {
		item.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Fires only on exactly two clicks; a third click doesn't repeat the action.
					action.actionPerformed(new ActionEvent(item,ActionEvent.ACTION_PERFORMED,""));
				} //if 2
			}
		});
	} // AssociateActionWithDblClickComponent

  protected void AssociateActionAndMenuItem(Action action, final JMenuItem item) {
    // Enabling or renaming the action is enough to update the item. The listener copies enabled,
    // name and icon changes, and the starting state is copied here.
    item.setEnabled(action.isEnabled());
    item.addActionListener(action);
    action.addPropertyChangeListener(
    	new PropertyChangeListener() {
      	public void propertyChange(PropertyChangeEvent e) {
        	String name = e.getPropertyName();
          if (name.equals(Action.NAME)) {
            item.setText((String)e.getNewValue());
            item.revalidate();
          } else if (name.equals("enabled")) {
            item.setEnabled(((Boolean)e.getNewValue()).booleanValue());
          } else if (name.equals(Action.SMALL_ICON)) {
            item.setIcon((Icon)e.getNewValue());
            item.revalidate();
          }
        }
      });
   } //AssociateActionAndMenuItem

/**
	* Source directory for any images we might want to show.
	*/
protected final static String theImage(String n) {
  // Icons are loaded through stupidstub.class.getResource, so "Img/Import.gif" is resolved
  // relative to stupidstub's package.
  return imagepath + n;
}

/**
	* Parse my command line values
*
	* args -- an array of strings indicating the space separated command
	* line arguments
	* Build an array of the tables to export or import
	*/
	protected  boolean ParseCommandLine (String[] args) {
		//Check for standard input options
		String IllegalParameter = null;
		String MissingParam = null;
		String IllegalOption = null;
		// Option letters and function words are looked up in the resources, so the accepted
		// spellings follow the resource file. They are set here because InitMe runs only after
		// parsing.
		clFuncExport    = mResources.getAString ("export");
		clFuncImport    = mResources.getAString ("import");
		clFuncExportAll = mResources.getAString ("export_all");
		clFuncImportAll = mResources.getAString ("import_all");
		if (args.length == 0) return true;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(mResources.getAString ("-h"))) {
				mStatus.ShowStatus(mResources.getAString ("Usage") + 
												mResources.getAString ("-p_password") + 
												mResources.getAString ("-u_user_name") + 
												mResources.getAString ("-s_server_name_(optional)") + 
												mResources.getAString ("-b_base_URL_(optional)") + 
												mResources.getAString ("-t_catalog_name_(can_be_repeated,_export_only)") + 
												mResources.getAString ("-x_function_to_perform_(import,_import_all,_export,_export_all)") + 
												mResources.getAString ("-d_directory_to_export_to_or_import_all_from") + 
												mResources.getAString ("-f_file_to_import") + 
												mResources.getAString ("-c_catalog_data_directory_(optional)") + 
												mResources.getAString ("-a_ACL_list_(optional)") + 
												mResources.getAString ("-i_ini_file_to_merge_(optional)") 
											); 
				return false;
			} else if (args[i].equals(mResources.getAString ("-p"))) {
				// A value may not start with "-", so a password such as "-x1" is reported as a
				// missing parameter.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					lastpasswd = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-p_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-u"))) {
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					lastuser  = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-u_option.")) ;
				}				
			} else if (args[i].equals(mResources.getAString ("-s"))) {
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					 lastserver = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-s_option.")) ;
				}				
			} else if (args[i].equals(mResources.getAString ("-b"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					 mBaseUrl = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-b_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-t"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					clTable.addElement(args[i+1]); i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-t_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-i"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					lastinifile = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-i_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-x"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					//Make sure that it is either a import, import_all, export_all, or an export
					if ( args[i+1].equalsIgnoreCase(clFuncExport) ) {
						clFunction = args[i+1]; i++;
					} else if (	 args[i+1].equalsIgnoreCase(clFuncImport) ) {
						clFunction = args[i+1]; i++;
					} else if (	 args[i+1].equalsIgnoreCase(clFuncExportAll) ) {
						clFunction = args[i+1]; i++;
					} else if (	 args[i+1].equalsIgnoreCase(clFuncImportAll) ) {
						clFunction = args[i+1]; i++;
					} else {
						IllegalParameter  = new String(mResources.getAString ("Illegal_parameter_for_-x_option") +
										 args[i+1] + "\"") ;
					}
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-x_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-d"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					 lastdir = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-d_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-f"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					// -f and -d both set lastdir; whichever comes last wins.
					lastdir = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-f_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-c"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					lastupload = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-c_option.")) ;
				}
			} else if (args[i].equals(mResources.getAString ("-a"))) {
				//I need to check for a parameter next.
				if ( ((i+1) < args.length) &&
						(args[i+1].startsWith("-") == false) ) {
					lastacl = args[i+1]; i++;
				} else {
					MissingParam  = new String(mResources.getAString ("Missing_parameter_for_-a_option.")) ;
				}
			} else {
				IllegalOption = new String(mResources.getAString ("Illegal_Option") +
										args[i] + "\"");
			} //if args
			// Parsing stops at the first unknown option, bad function or missing value.
			if ( IllegalOption != null ) {
				mStatus.ShowStatus(IllegalOption);
				return false;
			} else if ( IllegalParameter != null ) {
				mStatus.ShowStatus(IllegalParameter);
				return false;
			} else if ( MissingParam != null ) {
				mStatus.ShowStatus(MissingParam);
				return false;
			}
		} // for args
		// These checks run after all options are read. User, password and function are required,
		// every function needs lastdir, and export also needs at least one -t name.
		if ( lastpasswd.equals("") ) {
			mStatus.ShowStatus(mResources.getAString ("Password_must_be_supplied"));
			return false;
		};
		if ( lastuser.equals("") ) {
			mStatus.ShowStatus(mResources.getAString ("User_must_be_supplied"));
			return false;
		};
		if ( clFunction == null ) {
			mStatus.ShowStatus(mResources.getAString ("Function_must_be_supplied"));
			return false;
		} else if ( clFunction.equalsIgnoreCase(clFuncExport) ) {
			if ( lastdir == null ) {
				mStatus.ShowStatus(mResources.getAString ("Directory_must_be_supplied_for_export"));
				return false;
			} else if ( clTable.size() == 0 ) {
				mStatus.ShowStatus(mResources.getAString ("Catalog_name(s)_must_be_supplied_for_export"));
				return false;
			}
		} else if ( clFunction.equalsIgnoreCase(clFuncExportAll) ) {
			if ( lastdir == null ) {
				mStatus.ShowStatus(mResources.getAString ("Directory_must_be_supplied_for_export_all"));
				return false;
			}
		} else if ( clFunction.equalsIgnoreCase(clFuncImport) ) {
			if ( lastdir == null ) {
				mStatus.ShowStatus(mResources.getAString ("A_catalog_file_(.html)_must_be_supplied_for_import"));
				return false;
			}
		} else if ( clFunction.equalsIgnoreCase(clFuncImportAll) ) {
			if ( lastdir == null ) {
				mStatus.ShowStatus(mResources.getAString ("Directory_must_be_supplied_for_import_all"));
				return false;
			}
		}
		if ( mBaseUrl == null ) {
			inquireServer();
			mBaseUrl = "http://" + lastserver + PasswordDialog.sDefaultConnectString;
		}
	return true;
  } // ParseCommandLine
  
	protected void initUI(boolean Vis) {
	  if ( ! bVis ) return;
  	Tabs = new JTabbedPane();
  mConnectAction = new ConnectAction(mResources.getAString ("Connect_To_Server"));
  mDisconnectAction = new DisconnectAction(mResources.getAString ("Disconnect_from_Server"));
  mPurgeTempAction = new PurgeTempAction(mResources.getAString ("Purge_Temp_Tables"));
	mReconnectAction = new ReconnectAction(mResources.getAString ("Reconnect_to_Server"));
	mExportCatalogsAction = new ExportCatalogsAction(mResources.getAString ("Export_Catalog_Rows"));
	mLoadCatalogListAction = new LoadCatalogListAction(mResources.getAString ("Load_Catalog_List"));
	mImportCatalogAction = new ImportCatalogAction(mResources.getAString ("Import_Catalog"));
	mExitAction = new ExitAction(mResources.getAString ("Exit"));
	mAutoImportCatalogsAction = new AutoImportCatalogsAction(mResources.getAString ("Auto_Import_Catalog(s)"));
	mLoadCatalogsAction = new LoadCatalogsAction(mResources.getAString ("Load_rows_from_Catalog"));
	mRefreshCatalogsAction = new RefreshCatalogsAction(mResources.getAString ("Refresh_Catalog"));
  mSelectAllRowsAction = new SelectAllRowsAction(mResources.getAString ("Select_All_Rows"));
  mDeselectAllRowsAction = new DeselectAllRowsAction(mResources.getAString ("Deselect_All_Rows"));
  mSelectRowsBySubstringAction = new SelectRowsBySubstringAction(mResources.getAString ("Select_Rows_By_SubString"));
  mSetCommitIndividualTablesAction = new SetCommitIndividualTablesAction("");
  mSetNormalizeFilenamesOnExportAction = new SetNormalizeFilenamesAction("");
  mJFrame = new MyJFrame();
  FileChooser = new JFileChooser();
  mToolBar = new JToolBar();
  mStatusPane = new JTextField();
  mStatus.Associate( mJFrame, mStatusPane);
  ListPane = new JScrollPane();
  CatalogList = new JTable();
  JMenuBar1 = new JMenuBar();
  FileMenu = new JMenu();
  ServerMenu = new JMenu();
  CatalogListMenu = new JMenu();
  CatalogMenu = new JMenu();
  SelectionMenu = new JMenu();
  connectItem = new JMenuItem();
  disconnectItem = new JMenuItem();
  purgeTempItem = new JMenuItem();
  reconnectItem = new JMenuItem();
  commitIndividualTablesItem = new JCheckBoxMenuItem();
  normalizeFilenamesOnExportItem = new JCheckBoxMenuItem();
  JSeparator1 = new JSeparator();
  exitItem = new JMenuItem();
  Data = new JMenu();
  loadlist = new JMenuItem();
  LoadTable = new JMenuItem();
  RefreshTable = new JMenuItem();
  ExportTableRows = new JMenuItem();
  AutoImportTables = new JMenuItem();
	ImportTable = new JMenuItem();
  SelectAll = new JMenuItem();
  DeselectAll = new JMenuItem();
  SelectBySubstring = new JMenuItem();
  helpMenu = new JMenu();
  aboutItem = new JMenuItem();
  }
  
/**
	* Constructor helper routines to load stored connections
	*/
	protected void LoadSavedConnections(JMenu pmenu, int addAt) {
		if ( bVis == false ) return;
		int Count = 0;
		//If there are at least one element, then make sure to delete them
		int k = 0;
		// Old saved-connection items are removed at the same position each time, since each
		// removal shifts the next one into it. addAt must be the index used when they were
		// inserted.
		while(AddedRecentConnections > 0 ) { 
			pmenu.remove(addAt);
			AddedRecentConnections--;
			try {
				JMenuItem jm = (JMenuItem)menuItems.elementAt(k);
				if (jm != null)
					jm.removeActionListener(m_MRUAction);
			} catch (Exception e) {};//There was an incongruency	between how many elems		
			k++;
		}
		mSavedConnections.removeAllElements();
		menuItems.removeAllElements();
		while (true) {
			ConnectObject co = ConnectObject.getConnectObject(Count, _prefs);
			if ( co == null ) break;
			// The separator is added once per run and then kept; later reloads insert below it.
			if (mbMRUSeparatorAdded == false) {
				pmenu.addSeparator();
				mbMRUSeparatorAdded = true;
			}
			JMenuItem newmenu = new JMenuItem();
			//I need to adopt the look of the name that should appear
			newmenu.setText(  co.getName(mResources) );
			// menuItems and mSavedConnections are appended together, so item i opens connection i.
			// MRUAction depends on this.
			pmenu.insert(newmenu, addAt++);
			mSavedConnections.addElement(co);
			newmenu.addActionListener(	m_MRUAction );
			menuItems.addElement(newmenu);
			Count++;
			// At most MAX_SAVED_CONNECTIONS (8) entries are read, however many are stored.
			if ( Count == MAX_SAVED_CONNECTIONS ) break;
		}
		AddedRecentConnections = Count;
		String sTemp = _prefs.get(PROPROWSPERPOST,"");
		if ( ftUtil.goodString(sTemp) ) {
			try {
				m_nRowsPerPost = Integer.parseInt(sTemp);
			} catch (Exception e) {
			}
		}
		sTemp = _prefs.get(PROPROWSPERPOSTURL,"");
		if ( ftUtil.goodString(sTemp) ) {
			try {
				m_nRowsPerPostUrls= Integer.parseInt(sTemp);
			} catch (Exception e) {
			}
		}
		// Unset, non-numeric, zero or negative values fall back to the defaults of 20 and 10.
		if (m_nRowsPerPost <= 0)
			m_nRowsPerPost = ROWSPERPOSTDEFAULT;
		if (m_nRowsPerPostUrls <= 0)
			m_nRowsPerPostUrls = ROWSPERPOSTURLSDEFAULT;
  		sTemp = _prefs.get(PROPCOMMITINDIVIDUALTABLES,"");
  		// Only "yes", in any case, turns a flag on; a missing value turns it off.
  		if ( "yes".equalsIgnoreCase(sTemp) ) {
   		 mCommitIndividualTables = true;
  		} else mCommitIndividualTables = false;
		sTemp = _prefs.get(PROPNORMALIZEFILENAMESONEXPORT,"");
		if ( "yes".equalsIgnoreCase(sTemp) ) {
			mNormalizeFilenamesOnExport = true;
		} else mNormalizeFilenamesOnExport = false;
		sTemp = _prefs.get("cs.contenttype","");
		if ( ftUtil.goodString(sTemp) ) {
			m_sCSContentType = sTemp;
		} else {
			// A missing content type is stored as the default.
			_prefs.put("cs.contenttype",m_sCSDefaultContentType);
		}
	} // LoadSavedConnections
	protected void SaveOpenedConnections() {
		int nCount = mSavedConnections.size();
		// Entries are stored by position, with index 0 the most recent. LoadSavedConnections reads
		// them back in that order until one is missing. The check-box actions also call this to
		// store their flags.
		for ( int ni = 0; ni < nCount; ni++ ) {
			ConnectObject co = (ConnectObject)mSavedConnections.elementAt(ni);
			co.serialize(_prefs, ni);
			if ( ni == MAX_SAVED_CONNECTIONS) break;
		}
		//Also, put in out content type
		_prefs.put("cs.contenttype", m_sCSContentType);
		//Make sure that I have my rows per post
		_prefs.put(PROPROWSPERPOST, Integer.toString(m_nRowsPerPost));
		_prefs.put(PROPROWSPERPOSTURL, Integer.toString(m_nRowsPerPostUrls));
		String sTemp;
		if ( mCommitIndividualTables )
			sTemp = "yes";
		else sTemp = "no";
		_prefs.put(PROPCOMMITINDIVIDUALTABLES,sTemp);
		if ( mNormalizeFilenamesOnExport )
			sTemp = "yes"; 
		else sTemp = "no";
		_prefs.put( PROPNORMALIZEFILENAMESONEXPORT, sTemp);
	}
	
	protected void updateMRU(){
		ConnectObject coNew = new ConnectObject(lastserver, lastsecure, lastuser, lastappserver, lastinifile);
		int nCount = mSavedConnections.size();
		for (int ni = 0; ni < nCount; ni++ ) {
			ConnectObject co = (ConnectObject)mSavedConnections.elementAt( ni );
			// An equal entry is removed so each connection appears once, at the top.
			if ( co.equals(coNew) ) {
				mSavedConnections.removeElementAt(ni);
				break; 
			}
		}	
		//Either we had one or we didn't. If we did, it's now removed and needs to be added on top.
		mSavedConnections.insertElementAt(coNew,0);
		// In the GUI the list is saved before reloading, because LoadSavedConnections rebuilds both
		// lists and the menu from preferences.
		if ( bVis ) SaveOpenedConnections();
		LoadSavedConnections(ServerMenu, ServerMenuIndex);
	} // updateMRU

	/** 
	* Capture the most recently used connection menu
	*/
	class MRUAction extends AbstractAction {
		FTError mFTError = new FTError();
	  	public FTError GetResult() {
			return mFTError;
		}
		public void actionPerformed(ActionEvent event) {
			int nSize = menuItems.size();
			for (int ni = 0; ni < nSize; ni++) {
				JMenuItem jm = (JMenuItem)menuItems.elementAt(ni );
				if (event.getSource() == jm) {
					//use this info
					ConnectObject co = (ConnectObject)mSavedConnections.elementAt( ni ); //the indices should match
					//At this point I should set the values of the last parameters and then my generic
					//LoginAction will be called.
					lastserver = co.getServer();
					lastsecure = co.getSecure();
					lastuser = co.getUsername();
					lastinifile = co.getIniFile();
	        		lastcmdindex = PasswordDialog.getAppServerCmdIndex( co.getAppServer(), null );
	        		// A saved app server that maps to the custom URL entry is itself the URL.
	        		if ( lastcmdindex == PasswordDialog.mCustomURLCmdIndex )
	        			lastcustomurl = co.getAppServer();
	        		else
	        			lastcustomurl = "";
					// In the GUI this still opens the login dialog, prefilled from the values just
					// set.
					mFTError = ConnectAction();
					break;
				} // if
			} //for
		} // actionPerformed
	} // class MRUAction
}
