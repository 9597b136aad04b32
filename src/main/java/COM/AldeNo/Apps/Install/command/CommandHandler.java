package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.LogFactory;

/** An instance of this class provides the various commands that we support */
public class CommandHandler implements ICSInstallActionHandler {
	/**
	 * Created on the first doAction call from the manager's variable resolver and reused after
	 * that.
	 */
	private ActionHandler handler = null;

	private CustomCommandManager _manager;

	// action name to action id mappings

	private static Hashtable m_htActions = new Hashtable();

	static {
		// Only the ids handled in doAction's switch do anything. RUNSCRIPT, DELETEFILELIST and the
		// ids from 35 up fall to the default case and return false.
		m_htActions.put("COPYFILE", new Integer(1));

		m_htActions.put("COPYDIRECTORY", new Integer(2));

		m_htActions.put("CREATEDIRECTORY", new Integer(3));

		m_htActions.put("READURL", new Integer(13));

		m_htActions.put("RUNSCRIPT", new Integer(14));

		m_htActions.put("DELETEFILE", new Integer(15));

		m_htActions.put("DELETEFILELIST", new Integer(34));

		m_htActions.put("DELETEDIRECTORY", new Integer(16));

		m_htActions.put("FILEREPLACEVAR", new Integer(21));

		m_htActions.put("UPGRADEPROPS", new Integer(22));

		m_htActions.put("IF", new Integer(28));

		m_htActions.put("CONFIGUREWARFILE", new Integer(35));

		m_htActions.put("SITESELECTSCREEN", new Integer(36));

		m_htActions.put("EXTRACTCASINFOFROMXMLFILE", new Integer(37));

		m_htActions.put("ADDNODETOXML", new Integer(38));

	}

	/**
	 * do the requested action, generally grabbing the necessary parameter(s)
	 * from htParams
	 * 
	 * @param sAction
	 *            action name
	 * @param htParams
	 *            htParams for this action
	 * @param htVariables
	 *            variables (not used)
	 */
	public boolean doAction(String sAction, Hashtable htParams,
			Hashtable htVariables) {
		// An unknown action name, or an id with no case, returns false. _manager must be set,
		// since the first call builds the handler from it.
		boolean bRC = false;
		if (handler == null) {
			handler = new ActionHandler(_manager.getResolveVariablesUtil());
		}
		handler.setLogger(LogFactory.getLog("com.fatwire.logging.cs.install"));

		Integer i = (Integer) m_htActions.get(sAction);

		int nAction;

		if (i != null) {
			nAction = i.intValue();

			switch (nAction) {

			case 22:
				bRC = handler.upgradePropsAction(htParams);
				break;

			// Copying a file and copying a directory share one method, which tells them apart by
			// the id.
			case 1:
			case 2:
				bRC = handler.copyFileAction(nAction, htParams);
				break;

			case 21:
				bRC = handler.fileReplaceVarAction(htParams);
				break;
			case 3:
				bRC = handler.createDirectoryAction(htParams);
				break;
			case 15:
			// Deleting a file and deleting a directory share one method, which tells them apart by
			// the id.
			case 16:
				bRC = handler.deleteFileAction(nAction, htParams);
				break;
			case 13:
				bRC = handler.readURL(htParams);
				break;
			// IF is the only action that also receives the manager.
			case 28:
				bRC = handler.handleIFCommon(htParams, _manager);
				break;
			default:
				break;
			}
		}
		return bRC;
	}

	/**
	 * Determine if the action is immediate - then execute now or queue the
	 * action for later execution
	 * 
	 * @param sAction
	 *            action name
	 * @param htParams
	 *            htParams for this action
	 */
	public boolean executeActionImmediately(String sAction, Hashtable htParams) {
		// Always false, so no action is ever run immediately.
		boolean bRC = false;
		return bRC;
	}

	/**
	 * return the names of the actions we support
	 * 
	 * @return String[] action names
	 */
	public String[] fetchSupportedActions() {
		// Counts the keys, then fills an array of that size. The order is Hashtable enumeration
		// order, not insertion order.
		int nKeyCount = 0;
		Enumeration e = m_htActions.keys();
		while (e.hasMoreElements()) {
			nKeyCount++;
			e.nextElement();
		}
		String[] sRC = new String[nKeyCount];

		int ni = 0;
		e = m_htActions.keys();
		while (e.hasMoreElements()) {
			String sKey = (String) e.nextElement();
			sRC[ni++] = sKey;
		}
		return sRC;
	}

	/**
	 * return the displayname of them action for the rules file taking into
	 * account the parameters given
	 * 
	 * @param sAction
	 *            action name
	 * @param htParams
	 *            htParams for this action
	 * @return String name to show for the action
	 */
	public String getActionDisplayName(String sAction, Hashtable htParams) {
		// Always "", whatever the action.
		String sRC = "";
		return sRC;
	}

	/**
	 * before execution can be performed, the parameters are validated
	 * 
	 * @param sAction
	 *            action name
	 * @param htParams
	 *            htParams for this action
	 * @return boolean parameters valid
	 */
	public boolean validateParameters(String sAction, Hashtable htParams) {
		boolean bRC = false;
		// only these actions are accepted, parameters are not checked
		if ("IF".equals(sAction)) {
			bRC = true;
		} else if ("DIALOGCOPY".equals(sAction)) {
			bRC = true;
		} else if ("CREATEDIRECTORY".equals(sAction)) {
			bRC = true;
		} else if ("EXECUTECOMMAND".equals(sAction)) {
			bRC = true;
		} else if ("READURL".equals(sAction)) {
			bRC = true;
		}
		return bRC;
	}

	/**
	 * The manager is needed by doAction to build the handler and to run IF.
	 */
	public CommandHandler(CustomCommandManager manager) {
		_manager = manager;
	}
}
