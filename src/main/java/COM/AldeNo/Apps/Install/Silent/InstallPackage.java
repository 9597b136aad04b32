package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An installation package.
 * <p>
 * An <code>InstallPackage</code> contains:
 * <ul>
 * <li> a Vector of dialogs that belong in the package <li> an
 * <code>InstallActionSet</code> (this is optional) that lists any static
 * actions which are always taken regardless of the options chosen during the
 * dialogs.
 * </ul>
 *
*/
public class InstallPackage {

	/**
	 * a Vector of dialogs for this package
	 */
	protected Vector m_vDialogs;

	/**
	 * an <code>InstallActionSet</code> containing any static actions that are
	 * part of this package
	 */
	protected CSInstallActionSet m_actionSet;

	/**
	 * Construct a package given a vector of dialogs, and an action set of
	 * static actions
	 */
	public InstallPackage(Vector vDialogs, CSInstallActionSet as) {
		// Both arguments are kept by reference and may be null. appendActions and countActions
		// handle a null vector.
		m_vDialogs = vDialogs;
		m_actionSet = as;
	}

	/**
	 * Return the vector of dialogs that make up this package
	 */
	public Vector getDialogs() {
		return m_vDialogs;
	}

	/**
	 * Iterates through an InstallActionSet of actions, appending all of the
	 * actions to the second InstallActionSet.
	 * 
	 * @param iasIn
	 *            the InstallActionSet containing the actions to be appended
	 * @param iasOut
	 *            the InstallActionSet containing the list of all actions
	 */
	protected void appendActionsForSet(CSInstallActionSet iasIn,
			CSInstallActionSet iasOut) {
		// A null set adds nothing. Names and parameter tables go over in index order, with the
		// tables passed by reference.
		if (iasIn != null) {
			int nSize = iasIn.getActionCount();
			for (int ni = 0; ni < nSize; ni++) {
				String sName = iasIn.getName(ni);
				Hashtable htParams = iasIn.getParameters(ni);
				iasOut.addAction(sName, htParams);
			}
		}
	}

	/**
	 * Append all the actions defined for this package to the given
	 * <code>InstallActionSet</code>.
	 * 
	 * @param iasOut
	 *            the output action set
	 */
	public void appendActions(CSInstallActionSet iasOut) {
		// add our static actions to the output action set
		appendActionsForSet(m_actionSet, iasOut);

		// now, iterate through the dialogs and add their actions to the output
		// action set
		if (m_vDialogs != null) {
			// Static actions come first, then each dialog's pending actions in dialog order. Null
			// dialogs and null sets are skipped. Calling again appends everything again.
			int nSize = m_vDialogs.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialog dlg = (ftJDialog) m_vDialogs.elementAt(ni);
				if (dlg != null)
					appendActionsForSet(dlg.getPendingActions(), iasOut);
			}
		}
	}

	/**
	 * Returns the number of pending actions of this package's dialogs (not
	 * counting the static actions).
	 */
	public int countActions() {
		// Static actions are not counted. With 2 static and 3 pending actions this returns 3 while
		// appendActions adds 5.
		int nRC = 0;

		// iterate through the dialogs and add their actions to the count
		if (m_vDialogs != null) {
			int nSize = m_vDialogs.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialog dlg = (ftJDialog) m_vDialogs.elementAt(ni);
				if (dlg != null) {
					CSInstallActionSet ias = dlg.getPendingActions();
					if (ias != null)
						nRC += ias.getActionCount();
				}
			}
		}

		return nRC;
	}
}
