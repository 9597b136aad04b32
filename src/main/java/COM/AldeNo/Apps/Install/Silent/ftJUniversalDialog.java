package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.InstallActionManager;

/**
 * <code>ftJUniversalDialog</code> is the main class that performs all of the
 * necessary setup into order to prompt the user for information.
 *
 */

public class ftJUniversalDialog extends ftJDialog
{

	/**
	 * Public constructor.
	 *
     * @param nControlCount Total number of controls required for this screen
	 */
	public ftJUniversalDialog(CSSetup parentFrame, String sTitle, int nControlCount, 
                              InstallActionManager mgr)
	{
		super(parentFrame, sTitle, nControlCount, mgr);
	}

    /**
     * Method to enable the next button of the page if all of the necessary 
     * information has been provided
     *
     */
	protected synchronized void setNextButtonState()
	{
		boolean bEnable = true;

		// One control without its required value is enough to make bEnable false; the scan stops
		// at that control.
		int nSize = m_vControls.size();

		for (int ni = 0; ni < nSize; ni++){
            ftJDialogControl ctrl = (ftJDialogControl) m_vControls.elementAt(ni);
			if (!ctrl.necessaryValuePresent()){
				bEnable = false;
				break;
			}
		}
	}


}
