package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *    <code>ftJProductDialog</code> performs all of the setup required
 *    in order to request for determined information (or dynamic data).
 *
 */

public class ftJProductDialog extends ftJDialog
{
	/** Integer specifying the default spacing between controls */
	static final protected int nVSpacePixels = 40;

    /** Vector holding the product checkboxes */
    protected Vector m_vCheckBoxes;

    /** Vector containing all of the parsers */
	protected Vector m_vParsers = new Vector();

    /** Dependency manager instance */
	protected DependencyManager m_dependencyManager = null;

    /** Holds track of the error messages */
	protected StringBuffer m_sbError;

    /**
     * Public constructor.
     *
     * @param   parentFrame    Pointer to a CSSetup class
     * @param   sTitle    Title of the dialog screen
     * @param   nControlCount Total control count
     * @param   mgr Pointer to an instance of InstallActionManager 
     */
	public ftJProductDialog(CSSetup parentFrame, String sTitle, int nControlCount, InstallActionManager mgr)
	{
		super(parentFrame, sTitle, nControlCount, mgr);
		m_vCheckBoxes = new Vector();
		m_dependencyManager = null;
		m_sbError = new StringBuffer();
	}


	/**
	 * Sets the dependency for this page
	 *
     * @param   dm    DependencyManager class instance
	 */
	public void setDepedencyManager(DependencyManager dm)
	{
		m_dependencyManager = dm;
	    setNextButtonState();	
	}


    /**
     * Adds a Checkbox to the dialog
     *
     * @param   sText Text for the checkbox
     * @param   hKey Hashkey to store the selected value of the checkbox
     * @param   ias Action to be performed after all screens of module install are done
     * @param   idp InstallDlgParser instance
     */
	public void addCheckBox
    (
     String sText, String hKey, CSInstallActionSet ias, 
     InstallDlgParser idp 		 
    )
	{

		// Spark installs pass true, false to the parent instead of false, true.
		if(!m_actionManager.getConfig().isSparkInstall())
			super.addCheckBox(sText, hKey, ias, false, true);
		else
			super.addCheckBox(sText, hKey, ias, true, false);

		ProductCheckBox pcb = new ProductCheckBox(sText, hKey, ias);
        // The parent appends the new checkbox to m_vControls, so the checkbox is read back as the
        // last element immediately.
        ftJDialogCheckBox box = (ftJDialogCheckBox)m_vControls.lastElement();
        m_vCheckBoxes.addElement(box);
		// m_vCheckBoxes and m_vParsers are read by the same index. Radio group parsers also go
		// into m_vParsers, so a checkbox lines up with its parser only if no radio group was added
		// before it.
		m_vParsers.addElement(idp);
		
		boolean done=false;
		
		// Spark and silent installs queue every product at once and hide the page; done keeps the
		// auto-select block below from queueing it a second time.
		if(m_actionManager.getConfig().isSparkInstall() || m_actionManager.getConfig().isSilentInstall())
		{
			// size()-1 is this box's index, which matches the parser just appended.
			aboutToTurnOn(m_vCheckBoxes.size()-1,box);
			setNextButtonState();
			this.setVisibleAttribute(false);
	
			done=true;
			if(m_actionManager.getConfig().isDebugOn()){
				Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
				log.debug("Adding product to the install queue : " + sText);			
			}
		}
		
		// Stays "NO" when the variable is unset.
		String installType = "NO";
		if(m_actionManager.getVariable("TypicalInstall")!=null)
			installType = m_actionManager.getVariable("TypicalInstall");
			
		if(m_actionManager.isProductAutoSelect() && !done)
		{
			String productXMLName = COM.AldeNo.Interfaces.Utilities.fileFromSpec(idp.getProductXMLFile());
			
			List basicProductList =  new  ArrayList();
			basicProductList.add("cscore.xml");
			basicProductList.add("fs2.xml");
			basicProductList.add("csui.xml");

			if(installType.equalsIgnoreCase("YES") && basicProductList.contains(productXMLName)){
				aboutToTurnOn(m_vCheckBoxes.size()-1,box);
				setNextButtonState();
				this.setVisibleAttribute(false);
			}else{
				// adding all other products to the queue
				aboutToTurnOn(m_vCheckBoxes.size()-1,box);
				setNextButtonState();
				this.setVisibleAttribute(false);
			}
			
			if(m_actionManager.getConfig().isDebugOn()){
				Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
				log.debug("Adding product to the install queue : " + sText);			
			}
		}
	}

    /**
     * Adds a RadioButton group to the dialog
     * @param   hKey Hashkey to store the selected value of the radio button group
     * @param   bVR Boolean flag specifying whether a value is required
     * @param   c  Radio buttons
     * @param   ch  Hashvalues of the radio buttons
     * @param   ca  Actions associated with the radio buttons 
     * @param   cbvr Boolean flags specifying whether the value is required 
     * @param   nsc Index of the selected radio button
     * @param   ci  InstallDlgParser instances
     */
	public void addRadioButtonGroup(String hKey, boolean bVR, 
                            Collection c, 
						    Collection ch, 
						    Collection ca, 
						    Collection cbvr,
						    int nsc,
						    Collection ci
		 					)
	{
		super.addRadioButtonGroup(hKey, bVR, c, ch, ca, cbvr, nsc, true);
		Iterator it = m_radioButtons.iterator();
		while(it.hasNext())
		{
			ftJDialogRadioButton button = (ftJDialogRadioButton)it.next();
		}
        m_vParsers.addAll(ci);

	}

    /**
     * Method that is called right before a checkbox is deselected
     *
     * @param nIndex Index of the checkbox component
     * @param box Current checkbox instance
     */
	protected void aboutToTurnOff(int nIndex, ftJDialogCheckBox box)
	{
        InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(nIndex);
	    m_dependencyManager.removeQueuedProduct(p);
	    // The product leaves the queue; uninstall mode also dequeues the products it depends on.
	    if(!bInstall)
	    {
		    m_dependencyManager.verifyUnInstallQueue(p.getProductID());
	    }
      
	    int nSize = m_vParsers.size();

	    for(int ni = 0; ni < nSize; ni ++)
	    {
            p = (InstallDlgParser) m_vParsers.elementAt(ni);
	    }
	    setNextButtonState();	
	}

    /**
     * Method that is called right before a checkbox is selected
     *
     * @param nIndex Index of the checkbox component
     * @param box Current checkbox instance
     */
	protected void aboutToTurnOn(int nIndex, ftJDialogCheckBox box)
	{
        // Cleared so the buffer holds only the messages from this attempt.
        m_sbError.setLength(0);

        InstallDlgParser p = (InstallDlgParser)m_vParsers.elementAt(nIndex);
		boolean bAdded = false;

		// bInstall changes only when bCSInstall holds a usable string; otherwise the last value is
		// kept. new Boolean gives true only for "true" in any case.
		String sInstall = m_actionManager.getVariable("bCSInstall");
		if(ftUtil.goodString(sInstall))
		{
			bInstall = (new Boolean(sInstall)).booleanValue();
		}
		if(bInstall)
		{
			bAdded = m_dependencyManager.queueForInstall(p, m_sbError);
			// A product that cannot be queued has its checkbox cleared again.
			if (!bAdded)
			{
				box.setSelected(false);
                System.out.println("Required module dependency not selected.  is required for this product to install");
			}
		}
		else
		{
			// Uninstall checks run in order: the product is installed, then nothing depends on it
			// (not checked for Spark), and only then is it queued.
			if(!m_dependencyManager.productInInstalledList(p.getProductID()))
			{
				box.setSelected(false);
                System.out.println("Uninstall Error  Selected product is not installed!");
			}
			else if(!m_actionManager.getConfig().isSparkInstall() && (!m_dependencyManager.canUnInstall(p.getProductID(), m_sbError)))
			{
                System.out.println("Required module dependency not selected. Remove the dependent products first!");
				box.setSelected(false);
			}
            else
			{
				m_dependencyManager.queueForUninstall(p, m_sbError);
			}
		}
		setNextButtonState();
	}

    /**
     * Action Listener for any action performed by the user
     *
     * @param event Fired by any action that the user performs on a control
     */
	public void actionPerformed(ActionEvent event){

		String actionCommand = null;
		boolean bProcessed = false;
		Object src = event.getSource();
		int nSize = m_vCheckBoxes.size();

		for (int ni = 0; ni < nSize; ni++)
		{
			ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.elementAt(ni);

			// Stops at the first matching box; its index picks the parser. The parent handler is
			// not called here.
			if(b == src)
			{

				if (b.isSelected())
				{
					aboutToTurnOn(ni, b);
				}
				else
				{
					aboutToTurnOff(ni, b);
				}
				bProcessed = true;
				break;
			}
		}
	}

    /**
     * Sets the state of the next button
     *
     */
	synchronized protected void setNextButtonState()
	{
		if(null != m_dependencyManager)
		{
			if(m_dependencyManager.getQueuedCount() > 0)
			{	
			}
		}
	}


    /**
     * Make the panel visible or invisible
     *
	 * @param bVisible Boolean flag specifying whether to display the panel or not
     */
	public void setVisible(boolean bVisible)
	{
		// Install or uninstall mode is read again each time the page is shown.
		String sInstall = m_actionManager.getVariable("bCSInstall");
		if(ftUtil.goodString(sInstall))
		{
			bInstall = (new Boolean(sInstall)).booleanValue();
		}
		if(!bInstall)
		{
			// Uninstall mode rebuilds the page from scratch. The existing checkbox objects are
			// added again, so they keep their selection. The gap after the header is 2 × 40 = 80
			// pixels.
			reinit();

			addVerticalSpace(nVSpacePixels);
			addHeader("Welcome to uninstall");
			addVerticalSpace(nVSpacePixels);
			addVerticalSpace(nVSpacePixels);
			addLabel("Select the product(s) that you want to uninstall:");

			int nSize = m_vCheckBoxes.size();
			for (int i = 0; i < nSize; i++)
			{
				ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.elementAt(i);
				addCheckBox(b);
			}

			doneAddingControls();
		}
		// Runs last, so the rebuilt controls are in place when the page is shown.
		super.setVisible(bVisible);
	}
}
