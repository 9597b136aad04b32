/*
 * Product-selection installer page in which each checkbox in m_vCheckBoxes is paired by index with
 * an InstallDlgParser in m_vParsers. Clicks reach actionPerformed, which routes to aboutToTurnOn
 * or aboutToTurnOff; these queue or dequeue the product in the DependencyManager, re-sync the
 * boxes and recompute the Next button. In spark, silent or product-auto-select modes, addCheckBox
 * queues each product as soon as it is added. setDepedencyManager must be called before any
 * product is added in those modes or toggled, because both handlers use m_dependencyManager
 * without a null check. When bCSInstall reads false, setVisible rebuilds the page as an uninstall
 * list.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 ftJProductDialog is an extension of ftJDialog that handles dependency logic
 between products and checkboxes.
 */

public class ftJProductDialog extends ftJDialog
{
    /**
     * Gap in pixels that setVisible places around the header of the uninstall layout; two gaps in
     * a row give 80 pixels.
     */
    protected static final int nVSpacePixels = 40;


    /**
     @param objCaller        The owner of the dialog
     @param sTitle           The title of the dialog box
     @param nControlCount    The number of controls that reside on the dialog
     box including radiobuttons or checkboxes
     @param actionManager    The install action manager
     */
    public ftJProductDialog(Object objCaller, String sTitle, int nControlCount, InstallActionManager actionManager)
    {
        super(objCaller, sTitle, nControlCount, actionManager);
        m_vCheckBoxes = new Vector();
        m_dependencyManager = null;
        m_sbError = new StringBuffer();
        // With a JFrame owner, Next starts enabled; a later setNextButtonState call overrides this
        // from the queued count.
        if(objCaller instanceof JFrame)
        {
            m_butNext.setEnabled(true);
        }
    }

    /**
     * Stores the manager and recomputes Next at once, so an empty queue disables it.
     */
    public void setDepedencyManager(DependencyManager mgr)
    {
        m_dependencyManager = mgr;
        setNextButtonState();
    }

    /**
     * The box goes only into m_vControls, with no action listener and no parser; callers that want
     * clicks handled must also add it to m_vCheckBoxes and m_vParsers, as the WEM branch of
     * addCheckBox does.
     */
    public void addInvisibeCheckBox(String sText, String sHashKey, CSInstallActionSet actionSet, boolean bSelected, boolean isEnabled)
    {
        ftJDialogCheckBox cb = new ftJDialogCheckBox(this, sHashKey, actionSet);
        cb.setText(sText);
        cb.setSelected(bSelected);
        cb.setEnabled(isEnabled);
        cb.addKeyListener(this);
        m_vControls.addElement(cb);
    }
    // Product variant of the ftJDialog addCheckBox; the selection logic lives
    // in aboutToTurnOn and aboutToTurnOff.
    public void addCheckBox(String sText, String sHashKey, CSInstallActionSet actionSet, InstallDlgParser parser)
    {
         boolean isChecked = false;
        // Taken only when a dialog exists, the parser's install title is exactly "WEM Application"
        // and product auto-select is off.
        if(getJDialog()!=null && "WEM Application".equals(parser.getInstallTitle()) && !m_actionManager.isProductAutoSelect())
        {
            // The WEM application is queued right away and the Next button is hidden.
            addInvisibeCheckBox(sText,sHashKey,actionSet,true, true);
            ftJDialogCheckBox cb=(ftJDialogCheckBox) m_vControls.lastElement();
            cb.addActionListener(this);
            m_vCheckBoxes.addElement(cb);
            m_vParsers.addElement(parser);
            // The new box and its parser were just appended together, so size()-1 is the index of
            // both.
            aboutToTurnOn(m_vCheckBoxes.size()-1, cb);


            // These run after aboutToTurnOn because that method can make Next visible and enabled
            // again.
            m_butNext.setEnabled(false);
            m_butNext.setVisible(false);
            isChecked = true;
        }
        else
        {
            // Outside a spark install the box starts unchecked and editable; in a spark install it
            // is checked and disabled, so the user cannot change it.
            if (!m_actionManager.getConfig().isSparkInstall())
            {

                super.addCheckBox(sText, sHashKey, actionSet, false, true);

            }
            else
            {
                super.addCheckBox(sText, sHashKey, actionSet, true, false);

            }
            new ProductCheckBox(sText, sHashKey, actionSet);

            // cb stays null when there is no dialog, but it is still appended so the checkbox and
            // parser indices stay aligned; in install mode aboutToTurnOn touches cb only after
            // testing it or getJDialog().
            ftJDialogCheckBox cb=null;
            if(getJDialog()!=null)
            {
                cb=(ftJDialogCheckBox) m_vControls.lastElement();
                cb.addActionListener(this);
            }

            m_vCheckBoxes.addElement(cb);
            m_vParsers.addElement(parser);

            // added the following if-condition for silent install so that the m_dependencyManager gets populated
            if ((m_actionManager.getConfig().isSparkInstall())||
                (m_actionManager.getConfig().isSilentInstall()))
            {
                // No user choice is expected here, so the product is queued and the page hidden
                // immediately.
                aboutToTurnOn(m_vCheckBoxes.size()-1, cb);
                setNextButtonState();
                setVisibleAttribute(false);
                isChecked=true;

                if(m_actionManager.getConfig().isDebugOn())
                {
                    Log log =LogFactory.getLog("com.fatwire.logging.cs.install");
                    log.debug("Adding product to the install queue : " + sText);
                }

            }


             // "NO" is used when the TypicalInstall variable is unset.
             String installType = "NO";
                if (m_actionManager.getVariable("TypicalInstall") != null)
                {
                    installType = m_actionManager.getVariable("TypicalInstall");
                }

            // The isChecked test keeps a product already queued by the spark/silent branch from
            // being passed to queueForInstall a second time.
            if (m_actionManager.isProductAutoSelect()&& !isChecked)
            {
                String productXMLName = Utilities.fileFromSpec(parser.getProductXMLFile());



                List<String> prodlist = new ArrayList<String>();
                prodlist.add("cscore.xml");
                prodlist.add("fs2.xml");
                prodlist.add("csui.xml");
                // Whatever the TypicalInstall value or the product file name, each of the paths
                // below queues the product and hides the page.
                if (installType.equalsIgnoreCase("YES"))
                {
                    // Auto select
                    if (prodlist.contains(productXMLName))
                    {
                        aboutToTurnOn(m_vCheckBoxes.size()-1, cb);
                        setNextButtonState();
                        setVisibleAttribute(false);
                    }
                    else
                    {
                        aboutToTurnOn(m_vCheckBoxes.size()-1, cb);
                        setNextButtonState();
                        setVisibleAttribute(false);

                    }
                }
                else
                {
                    aboutToTurnOn(m_vCheckBoxes.size()-1, cb);
                    setNextButtonState();
                    setVisibleAttribute(false);

                }


                if(m_actionManager.getConfig().isDebugOn())
                {
                    Log log =LogFactory.getLog("com.fatwire.logging.cs.install");
                    log.debug("Adding product to the install queue : " + sText);
                }

            }
        }
    }

    /**
     * Each radio button reports to this dialog; since unmatched sources fall through to
     * super.actionPerformed, radio clicks are handled by the parent class.
     */
    public void addRadioButtonGroup(String sHashKey, boolean bValueRequired,
            Collection cRadioButtons, Collection cRadioButtonHashValues, Collection cRadioButtonActions,
            Collection cButtonValueRequired, int iSelectedIndex, Collection parser)
    {
        super.addRadioButtonGroup(sHashKey, bValueRequired, cRadioButtons, cRadioButtonHashValues, cRadioButtonActions, cButtonValueRequired, iSelectedIndex, true);
        Iterator it = m_radioButtons.iterator();
        while(it.hasNext())
        {
            ftJDialogRadioButton rb = (ftJDialogRadioButton) it.next();
            rb.addActionListener(this);
        }

        // Note that this is not one per checkbox, however it matches
        // the size in terms of parser entries as if it were.
        m_vParsers.addAll(parser);

        // Disable "Next" button until a product is checked
        if(iSelectedIndex >= 0)
            m_butNext.setEnabled(true);
        else
            m_butNext.setEnabled(false);
    }

    /**
     * Dequeues the product at nIndex, then unchecks every box whose product is no longer in the
     * queued list, because the manager may have dropped other products along with it.
     */
    protected void aboutToTurnOff(int nIndex, ftJDialogCheckBox cb)
    {
        InstallDlgParser parser = (InstallDlgParser) m_vParsers.elementAt(nIndex);
        m_dependencyManager.removeQueuedProduct(parser);

        if(!bInstall) // if uninstalling
        {
            m_dependencyManager.verifyUnInstallQueue(parser.getProductID());
        }

        // Resync the checks
        int nSize = Math.min(m_vParsers.size(), m_vCheckBoxes.size());
        for(int ni = 0; ni < nSize; ni++)
        {
            parser = (InstallDlgParser) m_vParsers.elementAt(ni);
            if(!m_dependencyManager.productInQueuedList(parser))
            {
                ftJDialogCheckBox cb2 = (ftJDialogCheckBox) m_vCheckBoxes.elementAt(ni);
                cb2.setSelected(false);
            }
        }

        // A box whose text starts with the patch title hides Next instead of recomputing its
        // state.
        if(ftUtil.goodString(cb.getText()) && cb.getText().startsWith("Oracle WebCenter Sites Applications Patch"))
        {
            m_butNext.setVisible(false);
        }
        else{
             setNextButtonState();
        }
    }

    /**
     * Reads bCSInstall, keeping the previous bInstall when the variable is not a good string. In
     * install mode, queueForInstall returns false and writes the missing dependency into
     * m_sbError, and the box is then unchecked. In uninstall mode, the product must already be
     * installed, and it is queued only in a spark install or when canUnInstall allows it.
     */
    protected void aboutToTurnOn(int nIndex, ftJDialogCheckBox cb)
    {
        // Cleared first, so text from an earlier call does not run into this call's popup message.
        m_sbError.setLength(0);
        InstallDlgParser parser = (InstallDlgParser) m_vParsers.elementAt(nIndex);
        boolean bAdded = false;
        String sInstall = m_actionManager.getVariable("bCSInstall");
        if(ftUtil.goodString(sInstall))
        {
            bInstall = (Boolean.valueOf(sInstall)).booleanValue();
        }
        if(bInstall)
        {
            bAdded = m_dependencyManager.queueForInstall(parser, m_sbError);
            if(!bAdded)
            {
                if(cb != null)
                    cb.setSelected(false);
                CSSetupEngine.displayPopupDialog("Required module dependency not selected.",
                        m_sbError.toString() + " is required for this product to install",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
        else
        {
            if(!m_dependencyManager.productInInstalledList(parser.getProductID()))
            {
                cb.setSelected(false);
                CSSetupEngine.displayPopupDialog("Uninstall Error ", "Selected product is not installed!",
                        JOptionPane.WARNING_MESSAGE);
            }
            else if(m_actionManager.getConfig().isSparkInstall() ||
                    m_dependencyManager.canUnInstall(parser.getProductID(), m_sbError))
            {
                // A spark install, or one without dependent products, can always be uninstalled.
                m_dependencyManager.queueForUninstall(parser, m_sbError);
            }
            else
            {
                // Dependent products are still installed, so the uninstall is refused.
                CSSetupEngine.displayPopupDialog("Required module dependency not selected.",
                        m_sbError.toString() + "Remove the dependent products first!",
                        JOptionPane.WARNING_MESSAGE);
                cb.setSelected(false);

            }
        }

        // Next is shown again for every box except the "Web Experience Management v1.0.0" one; in
        // both cases its enabled state is recomputed.
        if(getJDialog()!=null && !"Web Experience Management v1.0.0".equals(cb.getText()))
        {
        	m_butNext.setVisible(true);
        	setNextButtonState();
        }
        else{
             setNextButtonState();
        }
    }

    /**
     * Matches the event source against the tracked boxes by identity, and the match index selects
     * the parser. Null entries never match, and any other source goes to the parent handler.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String sAction = null;
        boolean bProcessed = false;

        Object obj = ae.getSource();
        int nSize = m_vCheckBoxes.size();
        for(int ni = 0; ni < nSize; ni++)
        {
            ftJDialogCheckBox cb = (ftJDialogCheckBox) m_vCheckBoxes.elementAt(ni);
            if(cb == obj)
            {
                // Toggle any mutually exclusive and mutually dependent checkboxes
                if(cb.isSelected())
                {
                    aboutToTurnOn(ni, cb);
                }
                else
                {
                    aboutToTurnOff(ni, cb);
                }
                bProcessed = true;
                break;
            }
        }
        if(!bProcessed)
            super.actionPerformed(ae);
    }

    /**
     * Next is enabled exactly when at least one product is queued; with no dialog or no manager,
     * the button is left unchanged.
     */
    protected synchronized void setNextButtonState()
    {
        if  (getJDialog()!=null)
        {
            if(m_dependencyManager!=null)
            {
                if(m_dependencyManager.getQueuedCount()>0)
                    m_butNext.setEnabled(true);
                else
                    m_butNext.setEnabled(false);
            }
        }
    }


    /**
     * In uninstall mode the page is rebuilt from scratch and the same checkbox objects are
     * re-added in their original order, so each index still points to the right parser.
     */
    public void setVisible(boolean c)
    {
        String sInstall = m_actionManager.getVariable("bCSInstall");
        if(ftUtil.goodString(sInstall))
        {
            bInstall = (Boolean.valueOf(sInstall)).booleanValue();
        }
        if(!bInstall)
        {
            reinit();
            addVerticalSpace(nVSpacePixels);
            addHeader("Welcome to uninstall");
            addVerticalSpace(nVSpacePixels);
            addVerticalSpace(nVSpacePixels);
            addLabel("Select the product(s) that you want to uninstall:");
            int nSize = m_vCheckBoxes.size();
            for(int ni = 0; ni < nSize; ni++)
            {
                ftJDialogCheckBox cb = (ftJDialogCheckBox) m_vCheckBoxes.elementAt(ni);
                addCheckBox(cb);
            }
            doneAddingControls();
        }

        super.setVisible(c);
    }

    /**
     * Entry i is the parser for checkbox i; radio groups append further entries after the
     * checkboxes' entries.
     */
    protected Vector m_vParsers = new Vector();
    protected Vector m_vCheckBoxes;
    protected DependencyManager m_dependencyManager;
    /**
     * Filled by the dependency manager calls and shown in the warning popups.
     */
    protected StringBuffer m_sbError;

}
