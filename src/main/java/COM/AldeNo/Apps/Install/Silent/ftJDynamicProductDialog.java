package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.ProductID;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *    <code>ftJDynamicProductDialog</code> performs all of the setup required
 *    in order to request for determined information (or dynamic data).
 *
 */

public class ftJDynamicProductDialog extends ftJDialog
{

    /** Maps hash keys to their subcomponent checkboxes */
	protected HashMap m_vCheckBoxes;

    /** Maps hash keys to their products */
	protected HashMap m_vProducts = new HashMap();

    /** Holds a pointer to the dependency manager */
	protected DependencyManager m_dependencyManager;

    /** Holds track of the error messages */
	protected StringBuffer m_sbError;

    /** Flag to check whether a value is required or not */
	protected boolean m_bValueRequired;

	/**
	 * Set by the first setHash call so the preselected products are queued only once, however
	 * often the hash is set later.
	 */
	protected boolean m_bHashSet;

    /**
     * Public constructor.
     *
     * @param   parentFrame    Pointer to a CSSetup class
     * @param   sTitle    Title of the dialog screen
     * @param   nControlCount Total control count
     * @param   mgr Pointer to an instance of InstallActionManager 
     * @param   bValueRequired Boolean flag specifying whether the value is required
     */
	public ftJDynamicProductDialog(CSSetup parentFrame, String sTitle, int nControlCount, 
                                                  InstallActionManager mgr, boolean bValueRequired)
	{
		super(parentFrame, sTitle, nControlCount, mgr);
		m_vCheckBoxes = new HashMap();
		// Stays null until setDepedencyManager is called, which must happen before any checkbox is
		// turned on or off or setHash finds a selected box.
		m_dependencyManager = null;
		m_sbError = new StringBuffer();
		m_bValueRequired = bValueRequired;
		m_bHashSet = false;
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
	 * Adds a SubComponent Checkbox to the dialog
	 *
     * @param   sText   Text for the checkbox
     * @param   sHashKey Hashkey to store the selected value of the checkbox
     * @param   ias Action to be performed after all screens of module install are done
     * @param   p ProductID instance
     * @param   bSelected  Flag specifying whether this checkbox has been selected or not
     * @param   bEnabled Flag specifying whether this checkbox is enabled or not
	 */

	public void addSubComponentCheckBox(String sText, String sHashKey,
                                      CSInstallActionSet ias,
                                      ProductID p, boolean bSelected,
                                      boolean bEnabled)
	{
        // The parent appends the new checkbox to m_vControls, so the checkbox is read back as the
        // last element immediately, before any other control is added.
        super.addSubComponentCheckBox(sText, sHashKey, p.getProduct(), ias,
                                      bSelected, bEnabled);
		ftJDialogSubComponentCheckBox box = (ftJDialogSubComponentCheckBox)m_vControls.lastElement();
		// Both maps share the hash key; a repeated key replaces the earlier box and product in
		// each.
		m_vCheckBoxes.put(sHashKey, box);
		m_vProducts.put(sHashKey, p);

		// A stored "true" for this key, in any case, selects the box even when bSelected was
		// false; any other value leaves the passed flag as is.
		String selected = m_actionManager.getVariable(sHashKey);
		if(null != selected && selected.equalsIgnoreCase("true")){
			bSelected = true;
			box.setSelected(true);
		}
		// Queues the product at once, so the dependency manager must already be set.
		if (bSelected){
            ftJDialogSubComponentCheckBox b = (ftJDialogSubComponentCheckBox)m_vCheckBoxes.get(sHashKey);
            if(b == box) {
			    aboutToTurnOn(0, b);
            }
        }
	}

    /**
     * Deselects the product being turned off and every product whose direct dependencies include a
     * product already in the list. For example, if B depends on A and A is turned off, B is
     * cleared.
     */
    protected void updateInstallerScreen(ftJDialogCheckBox box){
        Iterator iterator = m_vCheckBoxes.keySet().iterator(); 
        int j = 0, nSize=0, x=0, ni=0;
        String parentProduct = box.getHashKey();
        ArrayList dependencies = null, filteredDependencies = new ArrayList();
        ProductID product;

        /** Start the list with the parent product */
        filteredDependencies.add(parentProduct);

        // Keys come in HashMap order, so an indirect dependent is caught only if it is visited
        // after the product it depends on has joined the list.
        while (iterator.hasNext())
        {
            String shashkey = (String)iterator.next();
            // Null or empty keys are skipped; every other key has a ProductID, since both maps are
            // filled together.
            if(shashkey != null && shashkey.length() > 0)
            { 
                product = (ProductID)m_vProducts.get(shashkey);
                Vector dep = product.getDependencies();
                nSize = dep.size();

                dependencies = new ArrayList(nSize);
                for (ni = 0; ni < nSize; ni++){
                    ProductID tempProduct = (ProductID) dep.elementAt(ni);
                    dependencies.add(tempProduct.getProduct());
                }

                if(null != dependencies){
                    /** checking if the Product is in the Dependency of Other Products
                        If recursive dependencies are ever added, this will be problematic
                    */
                    for(x=0; x<filteredDependencies.size(); x++){
                        if(dependencies.indexOf(filteredDependencies.get(x)) != -1){
                            filteredDependencies.add(shashkey);
                        }
                    }
                }               
            }
        }

        nSize =0;
        nSize = filteredDependencies.size();

        for(j=0; j<nSize; j++){
            ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get(filteredDependencies.get(j));

            if(b != null && b.isSelected()){
                b.setSelected(false);               
            }
        }        
    }

    /**
     * Method that is called right before a checkbox is deselected
     *
	 * @param nIndex Index of the checkbox component
     * @param box Current checkbox instance
     */
	protected void aboutToTurnOff(int nIndex, ftJDialogCheckBox box)
	{
		ProductID p = (ProductID)m_vProducts.get(box.getHashKey());
		m_actionManager.removeVariable("Summary_"+box.getHashKey());
		m_dependencyManager.removedQueuedComponent(p);
        // The summary and the queue entry are dropped before the cascade clears the dependents.
        updateInstallerScreen(box);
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

		ProductID p = (ProductID)m_vProducts.get(box.getHashKey());
		boolean bAdded = true;

		// An already queued product counts as added and is not queued again.
		if(!m_dependencyManager.subcomponentInQueuedList(p))
		{
			bAdded = m_dependencyManager.queueComponent(p, m_sbError);
		}
		// On failure the check and its summary are undone, so the screen matches the queue.
		if (!bAdded)
		{
			box.setSelected(false);
			m_actionManager.removeVariable("Summary_"+box.getHashKey());
System.out.println("Required module dependency not selected.  is required for this product to install");
		}

		setNextButtonState();
	}

    /**
     * Action Listener for any action performed by the user
     *
     * @param event Fired by any action that the user performs on a control
     */
	public void actionPerformed(ActionEvent event){

		boolean bProcessed = false;
		Object src = event.getSource();

		// Every key is visited, with no early exit.
		Iterator iterator = m_vCheckBoxes.keySet().iterator(); 
		while (iterator.hasNext()){
			String sHashKey = (String)iterator.next();
			ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get(sHashKey);

			if(src == b){
				if (b.isSelected())
				{
					aboutToTurnOn(0, b);
				}
				else
				{
					aboutToTurnOff(0, b);
				}
			}
		}
		// bProcessed is never set, so the parent handler always runs after the checkbox handling.
		if (!bProcessed)
		{
			super.actionPerformed(InstallDlgPlayer.DIALOGNEXT);
		}
	}

    /**
     * Sets the state of the next button
     *
     */
	synchronized protected void setNextButtonState()
	{
		if (m_bValueRequired){
			if (null != m_dependencyManager)
			{
				if (m_dependencyManager.getQueuedSubcomponentCount() > 0)
				{
				}
			}
		}
	}


    /**
     * Overrides the setHash method of ftJDialog
     *
     * @param ht Hashtable that contains all the keys that were selected for
     *           this module install
     */
	public void setHash(Hashtable ht){
		super.setHash(ht);
		// Queues every product selected at this point in one call; no call is made when none is
		// selected.
		if (!m_bHashSet){
			Vector vProductsToAdd = new Vector();
			boolean bOneAdded = false;
			m_bHashSet = true;
			Iterator iterator = m_vCheckBoxes.keySet().iterator(); 
			while (iterator.hasNext()){
				String shashkey = (String)iterator.next();
				ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get(shashkey);
				if (b.isSelected())
				{
					vProductsToAdd.addElement(m_vProducts.get(b.getHashKey()));
					bOneAdded = true;
				}
			}
			if (bOneAdded)
			{
				m_dependencyManager.queueMultipleSubcomponents(vProductsToAdd);
			}
		}
		
	}
}
