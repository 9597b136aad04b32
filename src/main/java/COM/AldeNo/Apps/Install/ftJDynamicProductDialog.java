/*
 * Presents a list of product checkboxes, each keyed by a hash key mapped to a ProductID, and keeps
 * a DependencyManager's queue in step with the selections. Checking a box adds a Summary_ variable
 * and queues the product. If queueing fails, the box is cleared again and the missing dependency
 * is reported. Unchecking a box dequeues the product and clears the boxes of products that depend
 * on it. The Next button's state follows the number of queued products. setDepedencyManager must
 * be called before any box is turned on, because the on and off handlers dereference the manager.
 */
package COM.AldeNo.Apps.Install;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ftJDynamicProductDialog extends ftJDialog

{
	/**
	 * Maps each hash key to its checkbox; m_vProducts maps the same keys to the ProductID that the
	 * checkbox stands for.
	 */
	protected HashMap m_vCheckBoxes;
	protected HashMap m_vProducts = new HashMap();
	protected DependencyManager m_dependencyManager;
	/**
	 * Filled by queueComponent with the name of a missing dependency, and cleared before each
	 * attempt to turn a box on.
	 */
	protected StringBuffer m_sbError;
	protected boolean m_bValueRequired;	
	/**
	 * Set by the first setHash call, so that preselected products are bulk-queued only once.
	 */
	protected boolean m_bHashSet;


    public ftJDynamicProductDialog(Object obj, String sTitle, int nControlCount,
        InstallActionManager mgr, boolean bValueRequired)
    {
        super(obj, sTitle, nControlCount, mgr);
        m_vCheckBoxes = new  HashMap();
        m_dependencyManager = null; 
        m_sbError=new StringBuffer();    
        m_bValueRequired = bValueRequired;
		m_bHashSet = false;
    }

	public void setDepedencyManager(DependencyManager dm)
	{
		m_dependencyManager = dm;
		// Refreshes the Next button right away, because the required-value check depends on
		// whether a manager is set.
		setNextButtonState();
	}

	public void addSubComponentCheckBox(String sText, String sHashKey,
		CSInstallActionSet ias, ProductID pid, boolean bSelected, boolean bEnabled)
    {
 		super.addSubComponentCheckBox( sText, sHashKey, pid.getProduct(), ias, bSelected, bEnabled);
		
		// The superclass appends the new control to m_vControls, so the last element is the
		// checkbox that was just created.
		ftJDialogSubComponentCheckBox box = (ftJDialogSubComponentCheckBox)m_vControls.lastElement();
		if (getJDialog() != null)
		{
			box.addActionListener(this);
		}
		else 
		{
			// Without a visible dialog, a stored variable named by the hash key whose value is
			// "true" in any letter case forces the box on; any other value leaves bSelected as it
			// was passed in.
			String selected = m_actionManager.getVariable( sHashKey );
			if ((null != selected) && selected.equalsIgnoreCase("true"))
				bSelected = true;
		}
		m_vCheckBoxes.put(sHashKey, box);		//add the keyed checkbox.
		m_vProducts.put(sHashKey,pid);			//add the pid hash.
		if (bSelected)
		{
			ftJDialogSubComponentCheckBox b = (ftJDialogSubComponentCheckBox)m_vCheckBoxes.get(sHashKey);
			// A box added as selected is queued straight away, which requires the dependency
			// manager to be set first.
			if (b == box) aboutToTurnOn(0,b);
		}
	}

	//Deselects the given checkbox and the checkboxes of products that depend on it.
	protected void updateInstallerScreen( ftJDialogCheckBox box)
	{
		// Builds a list that starts with the unchecked box's key and appends every key whose
		// product lists a name already in the list as a dependency. Hash keys are compared with
		// getProduct names, so a dependent is found only where those two strings match. For
		// example, if B depends on A and C depends on B, unchecking A adds B, and adds C if C is
		// visited after B.
		Iterator iterator = m_vCheckBoxes.keySet().iterator(); 
		String shashkey = null;

        int nSize = 0;
        int x=0;
        int ni = 0;
        int j=0;
		Vector dep = null;
		String parentProduct = box.getHashKey();

        List filteredDependencies=new ArrayList();
        filteredDependencies.add(parentProduct);

		while (iterator.hasNext())
        {
			List dependencies=null;
			ProductID product, tempProduct;
            shashkey = (String)iterator.next();

            if (shashkey == null || shashkey.length()<=0)
                continue;

            product=(ProductID)m_vProducts.get(shashkey);
            //construct a list of dependency product names to compare against
            dep = product.getDependencies();
            nSize = dep.size();
            dependencies=new ArrayList(nSize);
            for (ni=0; ni< nSize; ni++)
            {
            	tempProduct = (ProductID) dep.elementAt(ni);
                dependencies.add(tempProduct.getProduct());
            }
            if (dependencies!=null)
            {
                // The bound is re-read on every pass, so keys appended during this scan are also
                // checked against later products.
                for (x=0; x<filteredDependencies.size(); x++)
                {
                    if(dependencies.indexOf(filteredDependencies.get(x))!=-1)
                    {
                        filteredDependencies.add(shashkey);
                    }
                }
            }
        }
        nSize=0;
        nSize=filteredDependencies.size();

        // Every collected box that is still checked is cleared, including the box that started the
        // scan.
        for ( j=0; j<nSize; j++)
        {
            ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get((String)filteredDependencies.get(j));
            if (b != null)
            {
                if (b.isSelected()) //if it was selected, then turn it off...
                    b.setSelected(false);
            }
        }
	}

    protected void aboutToTurnOff(int nIndex, ftJDialogCheckBox box)
    {
		// Removes the summary entry and the queued product before clearing the dependents' boxes,
		// then recomputes the Next button.
		ProductID p =(ProductID)m_vProducts.get(box.getHashKey());

		//remove the mark for the install summary of this dialog.
		m_actionManager.removeVariable("Summary_"+ box.getHashKey());
		m_dependencyManager.removedQueuedComponent(p);
    	updateInstallerScreen( box);
		setNextButtonState();
	}


	protected void aboutToTurnOn(int nIndex, ftJDialogCheckBox box)
    {
		m_sbError.setLength(0);
		ProductID p =(ProductID)m_vProducts.get(box.getHashKey());
 		boolean bAdded = true;
		//add to the install summary of this dialog and queue the product,
        //unless the product is already queued.
		if (!m_dependencyManager.subcomponentInQueuedList(p))
		{
			m_actionManager.addVariable("Summary_"+ box.getHashKey(), m_sTitle + "~" + box.getText());
  			bAdded = m_dependencyManager.queueComponent(p,m_sbError);
		}
        // On a failed queue the selection and the summary entry are rolled back before the warning
        // names the missing dependency from m_sbError.
        if (!bAdded)
        {
		      box.setSelected(false);
		      m_actionManager.removeVariable("Summary_"+ box.getHashKey());
		      CSSetupEngine.displayPopupDialog( "Required module dependency not selected.",
		      		m_sbError.toString() + " is required for this product to install", JOptionPane.WARNING_MESSAGE);
        }
		setNextButtonState();
	}

    public void actionPerformed(ActionEvent event)
    {
        boolean bProcessed = false;
        Object src = event.getSource();
        Iterator iterator = m_vCheckBoxes.keySet().iterator();
        String sHashKey;
        // Every key is scanned for the checkbox that fired the event; its current state chooses
        // whether it is turned on or off.
        while (iterator.hasNext())
        {
            sHashKey = (String)iterator.next();
            ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get(sHashKey);
            if (src == b)
            {
	           if (b.isSelected())
           		aboutToTurnOn(0,b);
               else
              	aboutToTurnOff(0,b);
            }
        }
        if (!bProcessed)
            super.actionPerformed(event);
    }

	protected synchronized void setNextButtonState()
	{
		if (getJDialog() != null)
		{
			// When a value is required, Next is enabled only while at least one product is queued;
			// if no manager is set yet, the button is left unchanged. When no value is required,
			// Next is always enabled.
			if (m_bValueRequired)
			{
				if (m_dependencyManager != null)
				{
					if (m_dependencyManager.getQueuedSubcomponentCount() > 0)
						m_butNext.setEnabled(true);
					else
						m_butNext.setEnabled(false);
				}
			}
			else
			{
				m_butNext.setEnabled(true);
			}
		}
	}
	
	public void setHash(Hashtable ht)
	{
		super.setHash(ht);
		
		//queue the selected products only the first time the hash is set
		if (!m_bHashSet)
		{
			// The products of all checked boxes are gathered and passed to the manager in one call
			// instead of one queue call per box.
			Vector vProductsToAdd  = new Vector();
			boolean bOneAdded = false;
			m_bHashSet = true;
			Iterator iterator = m_vCheckBoxes.keySet().iterator();
			String shashkey = null;
			while (iterator.hasNext())
        	{
				shashkey = (String)iterator.next();
				ftJDialogCheckBox b = (ftJDialogCheckBox)m_vCheckBoxes.get(shashkey);
				if ( b.isSelected() )
				{
					vProductsToAdd.addElement(m_vProducts.get(b.getHashKey() ) );
					bOneAdded = true;
				}
			}
			if (bOneAdded)
				m_dependencyManager.queueMultipleSubcomponents(vProductsToAdd);
		}
	}
}
