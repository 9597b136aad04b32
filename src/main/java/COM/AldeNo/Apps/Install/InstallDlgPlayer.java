/*
 * Plays the dialogs of a named package, fetched from InstallDlgParser, moving forward or back
 * according to the last action each dialog reports. setParser must be called before
 * displayPackage, readDlgDefs, appendActionsForPackage or getInstallTitle. While a dialog is
 * current the player listens to it. The callbacks in actionPerformed set m_nLastAction, and the
 * loop in displayPackage reads it to move the index up or down. When the index leaves the package,
 * the last action is returned so the caller can go to the next or previous package. Dialogs that
 * are hidden, or all dialogs when display is off, are stepped past with synthetic Next/Back
 * actions.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.CSSetup;
import COM.AldeNo.Util.ftTimedHashtable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Use this class to play through the actions of the different dialogs.
 * Most clients will simply need the following functions:
 * 	setParser and displayPackage
 */
public class InstallDlgPlayer implements ActionListener {

	//------------------------------------------------------------------------------
	// Data Members for InstallDlgPlayer Class
	//------------------------------------------------------------------------------

	protected JFrame m_frame;

	/**
	 * Used to build packages when the player was created without a frame.
	 */
	private CSSetup m_cssetup;

	protected InstallDlgParser m_parser;
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
	
	// to keep track of current dialog and number of dialogs in a package
	protected int m_nCurrentDlg;
	protected int m_nPackageSize;
	protected ftJDialog m_dlgCurrent;
	// to indicate whether the app is exited in the middle of a package
	protected int m_nFinalAction; // indicates the action of the last dialog in the package
	/**
	 * Set by the callbacks and read by the loop in displayPackage to choose the next index.
	 */
	protected int m_nLastAction;	// indicates the action performed on the previous dialog
	protected InstallPackage m_pkg;
	/**
	 * Action codes held in m_nLastAction and m_nFinalAction, and passed to actionPerformed(int).
	 */
	public static final int DIALOGNEXT = 1;
	public static final int DIALOGBACK = 2;
	public static final int DIALOGEXIT = 3;
	public static final int DIALOGNOTHING = 4;
	public static final int DIALOGHELP = 5;
	/**
	 * When false, no dialog is shown and each one is stepped past automatically.
	 */
	protected boolean m_bDisplay = true;
	
	private static String classID = "InstallDlgPlayer.";

	//------------------------------------------------------------------------------
	// Constructor for InstallDlgPlayer Class
	//------------------------------------------------------------------------------

	public InstallDlgPlayer(JFrame frm, boolean bDisplay) {
		// m_cssetup stays null here, so packages are built with the frame.
		m_frame = frm;
		m_bDisplay = bDisplay;
		m_nCurrentDlg = 0;
		m_nPackageSize = 0;
		m_dlgCurrent = null;
		m_nFinalAction = DIALOGNOTHING;
	}

	//------------------------------------------------------------------------------
	// Constructor for InstallDlgPlayer Class
	//------------------------------------------------------------------------------

	public InstallDlgPlayer(CSSetup setup, boolean bDisplay) {
		m_bDisplay = bDisplay;
		m_cssetup = setup;
		m_nCurrentDlg = 0;
		m_nPackageSize = 0;
		m_dlgCurrent = null;
		m_nFinalAction = DIALOGNOTHING;
	}

	//------------------------------------------------------------------------------
	// setParser
	//------------------------------------------------------------------------------
	
	public void setParser(InstallDlgParser p) {
		m_parser = p;
	}	
	
    /* Method to kill threads and exit */
    
    private void closeApplication() {   
		
        try {
			// Needs a current dialog. Runtime.exit(0) ends the JVM, so the second block runs only
			// if something here throws first.
			m_dlgCurrent.setVisible(false); 
			m_dlgCurrent.getJDialog().dispose(); //Destroy the dialog
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
	    } catch(Exception e) {
			log.error(classID + "closeApplication:  Exception caught while stopping the installation: ", e);
	    }
        
        try {
			ftTimedHashtable.killCleanerThread();
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
	    } catch(Exception exception) {
	    	log.error(classID + "closeApplication:  Exception caught killing threads: ", exception);
	        log.error("Installation has halted.");			
	    }
	}

			
	//------------------------------------------------------------------------------
	// readDlgDefs
	//------------------------------------------------------------------------------
	
	public boolean readDlgDefs(String sFile) {
		return m_parser.readDlgDefs(sFile);
	}	

	//------------------------------------------------------------------------------
	// displayPackage
	//------------------------------------------------------------------------------
	public int displayPackage(String sPackage, Hashtable htValues) {
		// Plays the package forward, starting from its first dialog.
		return displayPackage(sPackage, htValues, false);
	}
	
	/**
	 * bReverse starts at the last dialog: a package of 3 starts at index 2. An empty package gives
	 * index 0, and the loop is skipped since 0 < 0 is false.
	 */
	public int displayPackage(String sPackage,Hashtable htValues,boolean bReverse) {
		Vector vDialogs = null;
		if (m_frame != null) {
			m_pkg = m_parser.getPackage(sPackage, m_frame, htValues);
		} else {
			m_pkg = m_parser.getPackage(sPackage, m_cssetup, htValues);
		}
		// If there is no package or no dialog list, the else branch below runs. Reverse play then
		// reports DIALOGBACK; forward play returns m_nFinalAction unchanged.
		if (m_pkg != null) vDialogs = m_pkg.getDialogs();
		if (vDialogs != null) {
			m_nPackageSize = vDialogs.size();
			if (bReverse) {
				m_nCurrentDlg = m_nPackageSize - 1;
				if (m_nCurrentDlg<0) m_nCurrentDlg = 0;
			} else {
				m_nCurrentDlg = 0;
			}
			int pkgDlgCount=m_nPackageSize;
			// Direction used to step past hidden dialogs: bReverse at first, then each dialog's
			// own getReverse() value.
			boolean dialogOrders=bReverse;		
			while ((m_nCurrentDlg < pkgDlgCount) && (m_nCurrentDlg > -1)) {
				m_dlgCurrent = (ftJDialog) vDialogs.elementAt(m_nCurrentDlg);
				if(m_dlgCurrent.getJDialog() != null) {
					log.debug("InstallDlgPlayer - Next Button:  Dialog Title: " + m_dlgCurrent.getJDialog().getTitle());
					// The player listens only to dialogs that have a JDialog; the callbacks remove
					// it again.
					m_dlgCurrent.addActionListener(this);
				}
				boolean bVisible = m_dlgCurrent.getVisibleAttribute();
				if (m_bDisplay && bVisible) {
					m_dlgCurrent.setVisible(true);
				} else {
					bReverse = dialogOrders;
					log.debug("InstallDlgPlayer - :  bVisible: " + bVisible);
					log.debug("InstallDlgPlayer - :  bReverse: " + bReverse);

					if(m_dlgCurrent.getJDialog() != null) {
						ActionEvent e;
						// The synthetic event uses the dialog's own Next or Back button as its
						// source. fireAction hands it to the dialog's listeners, so this player
						// reacts as if the button had been clicked.
						if(!bReverse)
							e = new ActionEvent(m_dlgCurrent.m_butNext, ActionEvent.ACTION_PERFORMED, "ActionNext");
						else
							e = new ActionEvent(m_dlgCurrent.m_butBack, ActionEvent.ACTION_PERFORMED, "ActionPrevious");
						m_dlgCurrent.fireAction(e);
					}else{
                        // A dialog without a JDialog always moves forward. The player sets the
                        // action itself and calls actionPerformed(int) directly.
                        m_nLastAction = DIALOGNEXT;
						m_dlgCurrent.fireAction(DIALOGNEXT);
						actionPerformed(DIALOGNEXT);
					}
				}
				dialogOrders = m_dlgCurrent.getReverse();
					// Only NEXT and BACK move the index, so after DIALOGHELP the same dialog plays
					// again. Example: in a package of 3 at index 2, NEXT gives 3, the loop ends
					// and DIALOGNEXT is returned.
					switch (m_nLastAction) {
						case DIALOGNEXT: m_nCurrentDlg++; break;
						case DIALOGBACK: m_nCurrentDlg--; break;
					}
				if(m_dlgCurrent.getJDialog() != null) {
					m_dlgCurrent.getJDialog().dispose();
				}
			}
			// The action that moved the index out of range becomes the package result.
			m_nFinalAction = m_nLastAction;
			if (m_nLastAction == DIALOGNEXT) {
				log.debug("InstallDlgPlayer - Next Button on the Final Dialog of Package " + sPackage + " Move to next package");
			} else {
				log.debug("InstallDlgPlayer - Previous Button on the First Dialog of Package " + sPackage + " Move to last package");
			}
		} else {
			if (bReverse)	m_nFinalAction = DIALOGBACK;
		}
		return m_nFinalAction;
	}


	// Action handling from dialog callback
	public void actionPerformed(ActionEvent event) {
		// Commands come from the dialogs: "ActionNext", "ActionPrevious", "ActionExit" and
		// "ActionHelp".
		String sCommand = event.getActionCommand();
		log.debug("InstallDlgPlayer - sCommand" + sCommand);

		if("ActionNext".equals(sCommand)) {
			// The dialog applies its actions for forward play, then the player stops listening
			// until the loop registers it again.
			m_dlgCurrent.handleDialogActions(true);
			m_dlgCurrent.removeActionListener(this);
			m_nLastAction = DIALOGNEXT;
			m_dlgCurrent.setVisible(false); 
		}else if( "ActionPrevious".equals(sCommand) ) {
			m_dlgCurrent.handleDialogActions(false);
			m_dlgCurrent.removeActionListener(this);
			m_nLastAction = DIALOGBACK;
			m_dlgCurrent.setVisible(false); 
		}else if( "ActionExit".equals(sCommand) ) {
			JFrame popUpFrame = new JFrame();
			int result = CSSetupEngine.displayConfirmDialog(popUpFrame, "Are you sure you want" +
														" to exit the installer?","Exit Installer");
		  	// A "No" answer records DIALOGNOTHING and leaves the dialog and the player's listener
		  	// in place.
		  	if (result != JOptionPane.YES_OPTION)
		  	{
		  		m_nFinalAction = DIALOGNOTHING;
		  		return;	
		  			
		  	}
			m_dlgCurrent.setVisible(false); 
			m_dlgCurrent.removeActionListener(this);
			m_nFinalAction = DIALOGEXIT;
			closeApplication();
		}else if( "ActionHelp".equals(sCommand)) {
			// Help leaves the listener registered, and the loop plays the same index again.
			m_nLastAction = DIALOGHELP;
		}
	}
	
	/**
	 * Integer form of the callback, used for dialogs without a JDialog. DIALOGNEXT applies the
	 * dialog's actions; DIALOGBACK ends the application.
	 */
	public void actionPerformed(int evtCommand)	{
		if( evtCommand == DIALOGNEXT ) {
			m_dlgCurrent.handleDialogActions(true);
			m_nLastAction = DIALOGNEXT;
			m_dlgCurrent.setVisible(false); 
		}else if( evtCommand == DIALOGBACK ) {
			closeApplication();
		}
	}
	//------------------------------------------------------------------------------
	// appendActionsForPackage - appends the actions of the named package
	//------------------------------------------------------------------------------
	
    public void appendActionsForPackage(String sPackage, CSInstallActionSet ias) {
		// Uses the parser's one-argument getPackage. A name with no package adds nothing to ias.
		InstallPackage pkg = m_parser.getPackage(sPackage);
		if (pkg != null) {
			pkg.appendActions(ias);
		}
	}
    
    public String getInstallTitle() {
    	return m_parser.getInstallTitle();
    } 
}
