package COM.AldeNo.Apps.Install;


public class ftJUniversalDialog extends ftJDialog
{
    public ftJUniversalDialog(Object objCaller, String sTitle, int nControlCount, InstallActionManager actionManager)
    {
        super(objCaller, sTitle, nControlCount, actionManager);
    }

    /*
     Enables the Next button only when every control has the value it needs.
     */
    protected synchronized void setNextButtonState()
    {
        boolean bEnable = true;

        // Check to see whether all of the controls have the values they need
        int nSize = m_vControls.size();
        for(int ni = 0; ni < nSize; ni++)
        {
            ftJDialogControl ctrl = (ftJDialogControl) m_vControls.elementAt(ni);
            if(!ctrl.necessaryValuePresent())
            {
                bEnable = false;
                break;
            }
        }
        
        if(getJDialog()!=null)
        {
            m_butNext.setEnabled(bEnable);
        }
    }
}
