package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.InstallActionManager;

/**
 * <code> ftJWelcomeDialog </code> is the class that performs the required set up for 
 * the Welcome screen.
 *
 */

public class ftJWelcomeDialog extends ftJDialog
{
    /**
     * Public constructor.
     *
     * @param nControlCount Total number of controls required for this screen
     */
	public ftJWelcomeDialog(CSSetup parentFrame, String sTitle, int nControlCount, 
                            InstallActionManager mgr)
	{
		super(parentFrame, sTitle, nControlCount, mgr);
	}

	/**
	 * This method is called before the actual display of the Dialog panel.
     * Overrides the reinit() method of ftJDialog
	 */
	protected void reinit()
	{
		// Any exception from the parent reinit is printed and not passed on, so the caller goes on
		// with this screen.
		try
		{
			super.reinit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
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
