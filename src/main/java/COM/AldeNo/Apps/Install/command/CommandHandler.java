package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Apps.Install.common.Constants;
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
		m_htActions.put("COPYFILE", new Integer(Constants.m_nActionCopyFile));

		m_htActions.put("COPYDIRECTORY", new Integer(Constants.m_nActionCopyDirectory));

		m_htActions.put("CREATEDIRECTORY", new Integer(Constants.m_nActionCreateDirectory));

		m_htActions.put("READURL", new Integer(Constants.m_nActionReadURL));

		m_htActions.put("RUNSCRIPT", new Integer(Constants.m_nActionRunScript));

		m_htActions.put("DELETEFILE", new Integer(Constants.m_nActionDeleteFile));

		m_htActions.put("DELETEFILELIST", new Integer(Constants.m_nActionDeleteFileList));

		m_htActions.put("DELETEDIRECTORY", new Integer(Constants.m_nActionDeleteDirectory));

		m_htActions.put("FILEREPLACEVAR", new Integer(Constants.m_nActionFileReplaceVar));

		m_htActions.put("UPGRADEPROPS", new Integer(Constants.m_nActionUpgradeProps));

		m_htActions.put("IF", new Integer(Constants.m_nActionIf));

		m_htActions.put("CONFIGUREWARFILE", new Integer(Constants.m_nActionConfigureWARFile));

		m_htActions.put("SITESELECTSCREEN", new Integer(Constants.m_nSiteSelectScreen));

		m_htActions.put("EXTRACTCASINFOFROMXMLFILE", new Integer(Constants.m_nExtractCASInfoFromXMLFile));

		m_htActions.put("ADDNODETOXML", new Integer(Constants.m_nAddNodeToXML));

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

			case Constants.m_nActionUpgradeProps:
				bRC = handler.upgradePropsAction(htParams);
				break;

			// Copying a file and copying a directory share one method, which tells them apart by
			// the id.
			case Constants.m_nActionCopyFile:
			case Constants.m_nActionCopyDirectory:
				bRC = handler.copyFileAction(nAction, htParams);
				break;

			case Constants.m_nActionFileReplaceVar:
				bRC = handler.fileReplaceVarAction(htParams);
				break;
			case Constants.m_nActionCreateDirectory:
				bRC = handler.createDirectoryAction(htParams);
				break;
			case Constants.m_nActionDeleteFile:
			// Deleting a file and deleting a directory share one method, which tells them apart by
			// the id.
			case Constants.m_nActionDeleteDirectory:
				bRC = handler.deleteFileAction(nAction, htParams);
				break;
			case Constants.m_nActionReadURL:
				bRC = handler.readURL(htParams);
				break;
			// IF is the only action that also receives the manager.
			case Constants.m_nActionIf:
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
		return false;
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
		return "";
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
