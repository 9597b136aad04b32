package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Util.ftTimedHashtable;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a Class to play through installation dialogs non-interactively (in
 * order to perform silent installations). Watches for dialogs to be displayed,
 * collects 'actions' that are generated while the dialog is displayed, and then
 * closes it.
 */
public class InstallDlgPlayer implements SilentListener {

	protected CSSetup m_frame;

	protected InstallDlgParser m_parser;
	
    Log log = LogFactory.getLog("com.fatwire.logging.cs.install");  

	protected int m_nCurrentDlg;

	protected int m_nPackageSize;

	protected ftJDialog m_dlgCurrent;

	protected int m_nFinalAction;

	protected int m_nLastAction;

	protected InstallPackage m_pkg;

	/**
	 * Action codes. Only DIALOGNEXT and DIALOGBACK move the dialog index.
	 */
	public static final int DIALOGNEXT = 1;

	public static final int DIALOGBACK = 2;

	public static final int DIALOGEXIT = 3;

	public static final int DIALOGNOTHING = 4;

	public static final int DIALOGHELP = 5;

	protected boolean m_bDisplay = true;
	
	private static String classID = "InstallDlgPlayer.";

	/**
	 * @param frm
	 * @param bDisplay
	 */
	public InstallDlgPlayer(CSSetup frm, boolean bDisplay) {
		m_frame = frm;
		m_bDisplay = bDisplay;
		m_nCurrentDlg = 0;
		m_nPackageSize = 0;
		m_dlgCurrent = null;
		// DIALOGNOTHING is returned by a forward displayPackage whose package has no dialogs, if
		// no earlier call has set another value.
		m_nFinalAction = DIALOGNOTHING;
	}

	public void setParser(InstallDlgParser p) {
		m_parser = p;
	}

	/**
	 * Hides the current dialog and exits the application
	 */
	private void closeApplication() {	
		// exit(0) does not return normally. The second block runs only when the first throws
		// before exiting, for example when no dialog is current.
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");  
		try {
			m_dlgCurrent.setVisible(false);

			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
		} catch (Exception e) {
			log.error(classID + "closeApplication:  Exception caught while stopping the installation: ", e);
		}

		try {
			ftTimedHashtable.killCleanerThread();
			Runtime rt = Runtime.getRuntime();
			rt.exit(0);
		} catch (Exception e) {
			log.error(classID + "closeApplication:  Exception caught killing threads: ", e);
			log.error("Installation has halted.");
		}
	}

	public boolean readDlgDefs(String sFile) {
		return m_parser.readDlgDefs(sFile);
	}

	/**
	 * Replays dialogs in a specific installation package.
	 * 
	 * @param sPackage
	 *            the name of the package to display
	 * @param htValues
	 *            Hashtable of parameters
	 */
	public int displayPackage(String sPackage, Hashtable htValues) {
		// Call the next method with bReverse set to false;
		return displayPackage(sPackage, htValues, false);
	}

	/**
	 * Loops through a specific installation package, displaying dialogs if
	 * necessary.
	 * 
	 * @param sPackage
	 *            the name of the package to display
	 * @param htValues
	 *            Hashtable of parameters
	 * @param bReverse
	 *            whether to start from the last dialog
	 */
	public int displayPackage(String sPackage, Hashtable htValues,
			boolean bReverse) {
		Vector vDialogs = null;

		// get the package from parser, attaches show listener to it
		m_pkg = m_parser.getPackage(sPackage, m_frame, htValues);
		if (m_pkg != null)
			vDialogs = m_pkg.getDialogs();

		// Cycle dialogs
		if (vDialogs != null) {
			m_nPackageSize = vDialogs.size();
			// Reverse processing if needed
			if (bReverse) {
				// An empty package in reverse clamps the index to 0, so the loop below does not
				// run.
				m_nCurrentDlg = m_nPackageSize - 1;
				if (m_nCurrentDlg < 0)
					m_nCurrentDlg = 0;
			} else
				m_nCurrentDlg = 0;

			int pkgDlgCount = m_nPackageSize;
			boolean dialogOrders = bReverse;
			// The loop ends when the index runs past either end: NEXT on the last dialog or BACK
			// on the first.
			for (; m_nCurrentDlg < pkgDlgCount && m_nCurrentDlg > -1;) {

				m_dlgCurrent = (ftJDialog) vDialogs.elementAt(m_nCurrentDlg);
				boolean bVisible = m_dlgCurrent.getVisibleAttribute();
				// m_nLastAction is not reset for each dialog. Whatever value is left after the
				// shown dialog closes decides the move, and any code other than NEXT or BACK shows
				// the same dialog again.
				if (m_bDisplay && bVisible) {
					// Assume that the dialog will call fireAction
					m_dlgCurrent.setVisible(true);
				} else {
					// The dialog is not visible: for such dialogs bReverse
					// uses the previous setting
					bReverse = dialogOrders;

					System.out.println("InstallDlgPlayer - :  bVisible: " + bVisible);
					System.out.println("InstallDlgPlayer - :  bReverse: " + bReverse);

					// Dialogs that are not shown are advanced automatically. actionPerformed
					// applies their actions and hides them.
					m_nLastAction = DIALOGNEXT;
					m_dlgCurrent.fireAction(DIALOGNEXT);
					actionPerformed(DIALOGNEXT);
				}

				// Go to the next dialog
				dialogOrders = m_dlgCurrent.getReverse();
				switch (m_nLastAction) {
				case DIALOGNEXT:
					m_nCurrentDlg++;
					break;
				case DIALOGBACK:
					m_nCurrentDlg--;
					break;
				default:
					break;
				}
			}

			m_nFinalAction = m_nLastAction;

			// Every final action other than DIALOGNEXT is logged as a move back.
			if (m_nLastAction == DIALOGNEXT) {
				System.out
						.println("InstallDlgPlayer - Next Button on the Final Dialog of Package "
								+ sPackage + " Move to next package");
			} else {
				System.out
						.println("InstallDlgPlayer - Previous Button on the First Dialog of Package "
								+ sPackage + " Move to last package");

			}
		} else if (bReverse) {
			// A missing or empty package reached in reverse reports DIALOGBACK so the caller keeps
			// moving backward.
			m_nFinalAction = DIALOGBACK;
		}

		return m_nFinalAction;

	}

	/**
	 * Processes any events.
	 * 
	 * @param event
	 *            the event value
	 */
	public void actionPerformed(int event) {
		// EXIT ends the whole process through closeApplication. Other event codes are ignored.
		if (event == DIALOGNEXT) {
			// Make sure the dialog knows about our action event.
			m_dlgCurrent.handleDialogActions(true);
			m_nLastAction = DIALOGNEXT;
			m_dlgCurrent.setVisible(false);
		} else if (event == DIALOGBACK) {
			m_nLastAction = DIALOGBACK;
			m_dlgCurrent.setVisible(false);
		} else if (event == DIALOGEXIT) {
			closeApplication();
		}
	}

	/**
	 * This function appends the actions defined in the package sPackage to the
	 * action set passed in.
	 * 
	 * @param sPackage
	 *            the name of the package
	 * @param ias
	 *            the action Set
	 */
	public void appendActionsForPackage(String sPackage, CSInstallActionSet ias) {
		// A package the parser does not know is skipped silently.
		InstallPackage pkg = m_parser.getPackage(sPackage);
		if (pkg != null)
			pkg.appendActions(ias);
	}

	/**
	 * This function returns the install Title
	 * 
	 * @return the install Title
	 */
	public String getInstallTitle() {
		return m_parser.getInstallTitle();
	}
}
