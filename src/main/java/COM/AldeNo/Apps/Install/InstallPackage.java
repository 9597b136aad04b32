/*
 * Bundles a list of dialogs with an action set and merges their actions into a caller's set.
 * appendActions copies the package's own actions first and then each dialog's pending actions in
 * list order, while countActions totals only the dialogs' pending actions.
 */
package COM.AldeNo.Apps.Install;

import java.util.Hashtable;
import java.util.Vector;

public class InstallPackage
{
	protected Vector m_vDialogs;
	protected CSInstallActionSet m_actionSet;

	public InstallPackage( Vector vDialogs, CSInstallActionSet actionSet )
	{
		m_vDialogs = vDialogs;
		m_actionSet = actionSet;
	}

	public Vector getDialogs()
	{
		return m_vDialogs;
	}

	/**
	 * Copies each action's name and parameter table in index order into iasOut; a null source adds
	 * nothing.
	 */
	protected void appendActionsForSet( CSInstallActionSet iasIn, CSInstallActionSet iasOut )
	{
		if( iasIn != null )
		{
			int nSize = iasIn.getActionCount();
			for( int ni = 0;ni < nSize;ni++ )
			{
				String sName = iasIn.getName(ni);
				Hashtable htParams = iasIn.getParameters(ni);
				iasOut.addAction(sName,htParams);
			}
		}
	}

	public void appendActions( CSInstallActionSet iasOut )
	{
		appendActionsForSet(m_actionSet,iasOut);
		if( m_vDialogs != null )
		{
			int nSize = m_vDialogs.size();
			for( int ni = 0;ni < nSize;ni++ )
			{
				// Every element of the dialog list must be an ftJDialog, or the cast throws
				// ClassCastException; null elements are skipped.
				ftJDialog dlg = (ftJDialog) m_vDialogs.elementAt(ni);
				if( dlg != null )
				{
					appendActionsForSet(dlg.getPendingActions(),iasOut);
				}
			}
		}
	}

	/**
	 * Actions in m_actionSet are not included, so the result can be lower than the number of
	 * actions appendActions adds.
	 */
	public int countActions()
	{
		int nRC = 0;
		if( m_vDialogs != null )
		{
			int nSize = m_vDialogs.size();
			for( int ni = 0;ni < nSize;ni++ )
			{
				ftJDialog dlg = (ftJDialog) m_vDialogs.elementAt(ni);
				if( dlg != null )
				{
					CSInstallActionSet ias = dlg.getPendingActions();
					if( ias != null )
					{
						nRC += ias.getActionCount();
					}
				}
			}
		}
		return nRC;
	}
}
