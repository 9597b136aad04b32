/*
 * Models one installer dialog for a silent run: its controls keep their values in memory and draw
 * nothing, and the dialog moves those values between a shared value Hashtable and the install's
 * action manager. A parser fills the dialog through the add methods, which append controls to
 * m_vControls in order, and setHash then pushes the stored values into every control. When the
 * dialog is shown or fireAction is called, pending actions are reset. If every control reports its
 * required value, a next event is raised at once. That next event verifies the controls in order
 * and stops at the first failure, which can end a silent install; otherwise it writes each control
 * back into the hash, which also runs or queues the action sets of selected controls. Two polling
 * thread classes can re-check text and password fields for changes.
 */
package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Install.CSInstallAction;
import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.common.PwdStrAnalysis;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

/**
 * NOTE: this is *not* the same as javax.swing.JDialog. This is the one that
 * represents dialogs in the actual install.
 */
public class ftJDialog implements SilentListener {

	/**
	 * Owning setup frame; the constructor assigns the same object to parentFrame as well.
	 */
	protected CSSetup m_frmParent;

	/**
	 * Every control in the order it was added. setHash, verify, setToHash and setNextButtonState
	 * all walk this order, so it decides which control's actions run first and which failing check
	 * is reported.
	 */
	protected Vector m_vControls;

	/**
	 * Text fields only, a subset of m_vControls, kept for the text polling thread and
	 * setInitialTextFields.
	 */
	protected Vector m_vTextFields;

	/**
	 * Password fields only; a password field with VERIFYWITH searches this list by name for the
	 * field it must match.
	 */
	protected Vector m_vPasswordFields;

	/**
	 * True until the first doPreLoadDialogActions call; reinit sets it back to true.
	 */
	protected boolean m_bFirstVisible;

	/**
	 * Set by setDynamic; when true, each doPreLoadDialogActions rebuilds the controls through
	 * reparse.
	 */
	protected boolean m_bDynamic;

	/**
	 * Set to false after a successful next; read through getReverse.
	 */
	protected boolean m_bReverse;

	/**
	 * Set by a text field whose ENSUREFOLDER path contains a space while SPACEALLOWED is FALSE;
	 * actionPerformed picks the space message from it and then clears it.
	 */
	protected boolean spaceError = false;

	/**
	 * Specific message left by the last failing check; actionPerformed shows it in place of the
	 * generic text and then clears it.
	 */
	public String m_sVerifyError;

	protected String m_sTitle;
	
	protected String m_sMapId;

	protected String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private SilentListener m_listeners = null;

	/** turned on if verify fails */
	public boolean m_bShowVerifyError = true;

	/**
	 * Source of install variables, configuration and action execution for every control and check
	 * in this class.
	 */
	protected InstallActionManager m_actionManager;

	// used for processing dialog subcomponents dynamically (i.e. Controls)
	protected InstallDlgParser m_parser;

	/**
	 * Document node the parser rebuilds the controls from when the dialog is dynamic; it is set
	 * together with m_parser.
	 */
	protected Node m_baseElement;

	// this hash grabs values of whatever's on the dialog via getters and then
	// puts them into the Actions Hash
	// upon the dialog's dismissal.
	protected Hashtable m_htValues;

	// action buckets.
	protected CSInstallActionSet m_iasPendingActions;

	/**
	 * Action sets added by addDialogAction and run by handleDialogActions; reinit replaces it with
	 * an empty vector.
	 */
	public Vector m_iasDialogActions;

	// listeners
	protected ftJDialogTextBoxListener m_textBoxListener;

	protected ftJDialogPasswordBoxListener m_passwordBoxListener;

	public static final String m_sActionNext = "ActionNext";

	public static final String m_sActionPrevious = "ActionPrevious";

	public static final String m_sActionExit = "ActionExit";

	public static final String m_sActionHelp = "ActionHelp";

	/**
	 * Hash key that each combo box compares with its own key.
	 */
	private static final String m_InstallDatabaseType = "CSInstallDatabaseType";

	private static final String InstallerFatalErrorHeader = "Fatal Error";

	/**
	 * Radio buttons created for a product dialog; unlike m_vControls, this list is not cleared by
	 * reinit.
	 */
	public Collection m_radioButtons;

	/**
	 * Prefix for the log messages of this class.
	 */
	private static String classID = "ftJDialog.";

	private static final String m_sUserCurrent = "user.dir";

	/** name of installer property file */
	private static final String m_sInstallProp = "install.ini";

	public static final String m_sInstallDialogBanner = "csinstalldialogbanner";

	public static final String m_sInstallDialogBannerLeft = "csinstalldialogbannerleft";

	public static final String m_sInstallDialogBannerMain = "csinstalldialogbannermain";

	public static final String m_sInstallDialogWhiteSpace = "csinstalldialogwhitespace";

	public static final String m_sInstallDialogIcon = "csinstalldialogicon";
	
    
    /** Separator between entries of the summary data **/
    public static final String summarySeperator = "~";
    /**
     * Appended to each section heading in the summary text.
     */
    public static final String summaryDecorator = ":--";
    
    public static final String fileName = "COM/AldeNo/Apps/Install/javaHelp/docs/search/fw.hs";	
	
	private CSSetup parentFrame;
	
	/**
	 * Updated from the bCSInstall variable each time a text field is verified.
	 */
	boolean bInstall=true;

	
	/**
	 * Fallback visibility, used by getVisibleAttribute when neither condition string is set.
	 */
	protected boolean m_bVisibleAttribute = true;

	String m_sVisibleAttribute;

	String m_sNotVisibleAttribute;

	protected void setVisibleAttribute(boolean bVisible) {
		m_bVisibleAttribute = bVisible;
	}

	protected void setVisibleAttribute(String sVisibleCond) {
		m_sVisibleAttribute = sVisibleCond;
	}

	protected void setNotVisibleAttribute(String sNotVisibleCond) {
		m_sNotVisibleAttribute = sNotVisibleCond;
	}

	protected boolean getReverse() {
		return m_bReverse;
	}

	protected void setReverse(boolean reverse) {
		m_bReverse = reverse;
	}

	protected boolean getVisibleAttribute() {
		// When the install status is failure and a redeploy value exists, that value is first
		// copied into the configuration. After that, no redeploy hides the dialog. Otherwise the
		// visible condition decides, then the inverted not-visible condition, and last the boolean
		// flag.
		String status = m_actionManager
				.getVariable("csinstallstatus");
		String redeploy = m_actionManager
				.getVariable("redeploy");
		if (ftUtil.goodString(status) && ftUtil.goodString(redeploy)) {
			if (status.equalsIgnoreCase("failure"))
				m_actionManager.getConfig().setRedeploy(new Boolean(redeploy));
		}
		if (!m_actionManager.getConfig().isRedeploy())
			return false;
		// Conditions are resolved through replaceVariables and read with Boolean.valueOf, so
		// anything other than a case-insensitive "true" counts as false. For example, a
		// not-visible condition that resolves to TRUE hides the dialog.
		if (ftUtil.goodString(m_sVisibleAttribute)) {
			return (Boolean.valueOf(m_actionManager
					.replaceVariables(m_sVisibleAttribute))).booleanValue();
		}
		if (ftUtil.goodString(m_sNotVisibleAttribute)) {
			if ((Boolean.valueOf(m_actionManager
					.replaceVariables(m_sNotVisibleAttribute))).booleanValue())
				return false;
			else
				return true;
		}
		return m_bVisibleAttribute;
	}

	public void addListener(SilentListener ls) {
	}

	protected String getPropertyValFromFile(String file, String property) {
		// Loads the whole file as java.util.Properties and returns one value. A missing or
		// unreadable file gives null and logs the file name; a value rejected by ftUtil.goodString
		// gives null without a log entry.
		FileInputStream fis = null;
		Properties props;
		String sPropertyValue;
		String sReturnStr = null;
		try {
			fis = new FileInputStream(file);
			props = new Properties();
			props.load(fis);
			// The stream is closed before the value is read; on an exception the catch block
			// closes it instead.
			fis.close();
			sPropertyValue = props.getProperty(property);
			if (ftUtil.goodString(sPropertyValue)) {
				sReturnStr = sPropertyValue;
			}
		} catch (Exception exception) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception closeException) {
				}
			}
			
			LogFactory
			.getLog("com.fatwire.logging.cs.install").error(
					classID
							+ "getPropertyFromFile() - Exception loading file: "
							+ file);
			
            
		}

		return sReturnStr;

	}

	
    /**
     * Returns the path of the installer property file in the user directory
     * @return sPropFile String path of the property file, or null if it does not exist
     */
    protected String getInstallDirectory()
    {
        // Resolves user.dir through getUserDirectory, so with a working directory of /opt/inst the
        // candidate is /opt/inst/install.ini, passed through osSafeSpec. A null result means that
        // file does not exist.
        String sPropFile = ftUtil.osSafeSpec( getUserDirectory(ftJDialog.m_sUserCurrent) + "/" + m_sInstallProp);
        if (ftUtil.fileExists(sPropFile) != true)
            sPropFile = null;
        return sPropFile;
    }
	
	/**
	 * This method returns the given system property as a path with forward
	 * slashes and without a trailing slash
	 * 
	 * @param sPathToGet
	 * @return
	 */
	protected String getUserDirectory(String sPathToGet) {
		// System.getProperty returns null for an unset property, and replace would then throw, so
		// the named property must be set.
		String sDir = System.getProperty(sPathToGet);
		sDir = sDir.replace('\\', '/');
		// Example: C:\ becomes C:/ and then C:. The Unix root / is kept whole, so the result is
		// never empty.
		if (!sDir.equals("/")) {
			if (sDir.endsWith("/")) {
				// this is necessary cause if we're in the ROOT directory of
				// windows,
				//
				// then it will always end in a / regardless.
				sDir = sDir.substring(0, sDir.length() - 1);
			}
		}
		return sDir;
	}

	public ftJDialog(CSSetup parentFrame, String sTitle, int nControlCount,
			InstallActionManager mgr) {
		// Both parentFrame and m_frmParent refer to the given frame. reinit runs last and creates
		// the control lists, so no control exists until a parser adds them.
		this.parentFrame = parentFrame;
		m_textBoxListener = null;
		m_passwordBoxListener = null;
		m_htValues = null;
		m_iasPendingActions = null;
		m_bDynamic = false;
		m_baseElement = null;
		m_parser = null;
		m_frmParent = parentFrame;
		m_radioButtons = new ArrayList();
		m_actionManager = mgr;
		this.title = sTitle;
		reinit();

	}

	protected void reinit() {
		// Fresh lists drop every control from a previous build, which keeps reparse from adding
		// duplicates; reinit also re-arms m_bFirstVisible. m_htValues and the pending actions are
		// left as they are.
		m_iasDialogActions = new Vector();
		m_bFirstVisible = true;
		m_vControls = new Vector();
		m_vTextFields = new Vector();
		m_vPasswordFields = new Vector();
	}

	public CSInstallActionSet getPendingActions() {
		return m_iasPendingActions;
	}

	public Vector getDialogActions() {
		return m_iasDialogActions;
	}

	// dynamic interface

	// this boolean tells whether or not we want to reparse the doc on
	// every activate(). this is needed for subcomponent selection, which
	// has dynamic check boxes.
	public void setDynamic() {
		m_bDynamic = true;
	}

	public void setBaseElement(InstallDlgParser p, Node e) {
		// Both must be set before a dynamic dialog is shown, because reparse uses them.
		m_parser = p;
		m_baseElement = e;
	}

	// The interface that's needed in the dialog subcomponents.

	public void addLabel(String sText) {
	}

	public void addHeader(String sText) {
	}

	public void addVerticalSpace(int nVerticalPixels) {
	}

	public void addImage(String file, String alignment, int x) {
	}

	public void addScrollPane(String file) {
	}

	/**
	 * Create the summary details text for the Summary page. This Method
	 * comes into action on Summary page start When Dialog Descriptor is set to
	 * execute
	 * 
	 * @param strSummary
	 *            -- Data which need to display on Summary Page
	 */
	public String createSummaryScrollPaneData(String strSummary) {

		// Builds the summary text from two sources: the comma-separated strSummary, and every
		// install variable whose name starts with Summary_, grouped into titled sections. The text
		// is handed to createScrollPane. Any exception is logged and then no pane is created.
		String newLineStr = "\n";

		Hashtable hs = new Hashtable();
		StringBuffer summaryData;
		try {
			// The buffer starts with one separator character, which the substring below strips
			// again; with a null summary the final text is therefore empty.
			summaryData = new StringBuffer(summarySeperator);
			if (strSummary != null && strSummary != "") {

				// Each comma-separated part becomes its own line; for example, "Type: new,Mode:
				// full" gives two lines.
				String[] summaryArrString = strSummary.split(",");
				for (int iLoop = 0; iLoop < summaryArrString.length; iLoop++) {
					summaryData = summaryData.append(summaryArrString[iLoop]
							+ newLineStr);
				}

				Enumeration e = m_actionManager.getVariableNames();
				int index;
				while (e.hasMoreElements()) {
					String name = (String) e.nextElement();
					// Only variables whose names start with Summary_ are used; an indexOf result
					// of 0 means the prefix is at the start.
					index = name.indexOf("Summary_");
					if (index == 0) {

						String propertyNameStr = m_actionManager
								.getVariable(name);
						// Values look like Section~Item, and items of the same section are joined
						// with ~ in hs. A value without ~ has no second element, so the resulting
						// exception goes to the catch block and no pane is created.
						String[] propertyNameArr = propertyNameStr
								.split(summarySeperator);
						if (hs.containsKey(propertyNameArr[0])) {
							String appendStr = (String) hs
									.get(propertyNameArr[0]);
							appendStr = appendStr + summarySeperator
									+ propertyNameArr[1];
							hs.put(propertyNameArr[0], appendStr);
						} else {
							hs.put(propertyNameArr[0], propertyNameArr[1]);
						}
					}
				}

				// Hashtable key order is not insertion order, so the sections may appear in any
				// order.
				Iterator it = hs.keySet().iterator();
				while (it.hasNext()) {
					summaryData = summaryData.append(newLineStr);
					Object key = it.next();
					String hsString = (String) hs.get(key);
					String[] hsStringArry = hsString.split(summarySeperator);
					String newSummaryChk = key.toString();
					// The section named Typical Installation Options, in any letter case, is left
					// out of the text.
					if (newSummaryChk
							.equalsIgnoreCase("Typical Installation Options") != true) {
						summaryData = summaryData.append(newSummaryChk
								+ summaryDecorator + newLineStr);
						StringBuffer underLineStr = new StringBuffer("-----");
						// The underline is five dashes plus one per heading character; for
						// example, the heading Database (8 characters) gets 13 dashes.
						for (int iCnt = 0; iCnt < key.toString().length(); iCnt++) {
							underLineStr = underLineStr.append("-");
						}
						summaryData = summaryData.append(underLineStr
								.toString()
								+ newLineStr);
						for (int iLoop = 0; iLoop < hsStringArry.length; iLoop++) {
							summaryData = summaryData
									.append(hsStringArry[iLoop] + newLineStr);
						}
					}

				}
			}
			String summaryDataString = summaryData.toString();
			summaryDataString = summaryDataString.substring(1, summaryDataString
					.length());
			String patternStr = "single";
			String replacementStr = "Single server";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(summaryDataString);
			// Only the first case-sensitive occurrence is rewritten: single becomes Single server,
			// or, when single does not occur, cluster becomes Cluster member. replaceFirst resets
			// the matcher, so the earlier find does not shift the match.
			if (matcher.find() == false) {
				patternStr = "cluster";
				replacementStr = "Cluster member";
				pattern = Pattern.compile(patternStr);
				matcher = pattern.matcher(summaryDataString);
			}
			summaryDataString = matcher.replaceFirst(replacementStr);

			createScrollPane(summaryDataString);

		} catch (Exception ex) {
			
			LogFactory
			.getLog("com.fatwire.logging.cs.install")
			.error(
					classID
							+ "createSummaryScrollPaneData:  Error: ",
					ex);
			
        
		}
		// The result goes to createScrollPane; the return value is always null.
		return null;
	}

	public void createScrollPane(String displayText) {
	}

	public void addTextField(String sName, String sHashKey,
			String sInitialValue, boolean bValueRequired,
			boolean bBrowserAttached, Hashtable ht) {
		// The params hashtable supplies the field's checks (VERIFYPATH, NUMERIC, ENSUREFOLDER and
		// others), which the constructor reads once.
		ftJDialogTextField tf = new ftJDialogTextField(sHashKey, sName,
				bValueRequired, ht);
		if (ftUtil.goodString(sInitialValue)) {
			// only set the value into the textfield
			// if the hash doesn't contain that value -- this lets
			// the dialog retain its settings when you go back
			if (m_htValues != null) {
				if (m_htValues.containsKey(sHashKey)) {
					// don't need to set anything to hashEntry, since
					// it's about to be set.
				} else {
					tf.setText(sInitialValue);
				}
			} else {
				tf.setText(sInitialValue);
			}

		}

		// The field is added to both lists so that the control loops and the text polling thread
		// both see it.
		m_vControls.addElement(tf);
		m_vTextFields.addElement(tf);
	}

	// To verify the value against another password field, set the VERIFYWITH
	// parameter to the "sName" of that field.
	public void addPasswordField(String sName, String sHashKey,
			String sInitialValue, boolean bValueRequired,
			boolean bBrowserAttached, Hashtable htparams) {
		ftJDialogPasswordField pf = new ftJDialogPasswordField(sHashKey, sName,
				bValueRequired, htparams);

		// The initial value is resolved through install variables, and a single space is treated
		// as no value.
		sInitialValue = m_actionManager.replaceVariables(sInitialValue);
		if (sInitialValue.equals(" "))
			sInitialValue = "";
		// A value already held by the action manager wins over the initial value. Otherwise a
		// usable initial value is shown and also registered as a variable when no variable with
		// that key exists, so a later build of this dialog takes the first branch.
		String val = m_actionManager.getVariable(sHashKey);
		if (ftUtil.goodString(val)) {
			pf.setPassword(val);
		} else {
			if (ftUtil.goodString(sInitialValue)) {
				pf.setPassword(sInitialValue);

				if (m_actionManager.getVariable(sHashKey) == null) {
					m_actionManager.addVariable(sHashKey, sInitialValue);
				}
			}
		}

		m_vControls.addElement(pf);
		m_vPasswordFields.addElement(pf);
	}

	// The hash value of the selected entry is put into the hash.
    public void addComboBox(String sHashKey, Vector vComboBoxEntries,
			Vector vComboBoxValues, Vector vActions, int nSelectedObject) {
		// vComboBoxValues and vActions are indexed in parallel: the selected index picks both the
		// stored value and the action set.
		ftJDialogComboBox combo = new ftJDialogComboBox(this, sHashKey,
				vComboBoxValues, vActions);
		int nSize = vComboBoxEntries.size();
		for (int ni = 0; ni < nSize; ni++) {
			
		}
		// An out-of-range index leaves the combo at index 0, the constructor default.
		if (nSelectedObject >= 0 && nSelectedObject < nSize) {
			combo.setSelectedIndex(nSelectedObject);
		}
		m_vControls.addElement(combo);
	}

	public void addCheckBox(ftJDialogCheckBox box) {

		m_vControls.addElement(box);
	}

	// used to create a checkbox for a component which you might want to install.
	public void addSubComponentCheckBox(String sText, String sHashKey,
			String sProductName, CSInstallActionSet ias, boolean bSelected,
			boolean bEnabled) {
		// The box later reads its state from the product name's entry, not from its hash key.
		ftJDialogCheckBox box = (ftJDialogCheckBox) new ftJDialogSubComponentCheckBox(
				this, sHashKey, sProductName, ias);
		box.setSelected(bSelected);
		box.setEnabled(bEnabled);
		m_vControls.addElement(box);
	}

	// general checkbox - this is different from the subcomponent in that
	// subcomponent checkboxes are always on the dialog, whereas a general
	// checkbox only exists if it has actions associated with it.

	public void addCheckBox(String sText, String sHashKey,
			CSInstallActionSet ias, boolean bSelected, boolean bEnabled) {
		ftJDialogCheckBox box = new ftJDialogCheckBox(this, sHashKey, ias);
		box.setSelected(bSelected);
		box.setEnabled(bEnabled);
		m_vControls.addElement(box);
	}

	public void addDialogAction(CSInstallActionSet ias) {
		m_iasDialogActions.addElement(ias);
	}

	// the selectedIndex parameter is the index of the radiobutton that
	// starts out selected.
	public void addRadioButtonGroup(String sHashKey, boolean bValueRequired,
			Collection cRadioButtons, Collection cRadioButtonValues,
			Collection cRadioButtonActions, Collection cButtonValueRequired,
			int nSelectedIndex, boolean bIsProductDialog) {
		// the hash value of the selected entry is put into the hash.

		ftJDialogButtonGroup grp = new ftJDialogButtonGroup(sHashKey,
				bValueRequired);
		// If the number of labels differs from the number of values, an error is logged and
		// nothing is added. Otherwise the loop stops at the shortest of the four collections, so
		// missing action or value-required entries drop the remaining buttons.
		if (cRadioButtons.size() == cRadioButtonValues.size()) {
			Iterator itButtons = cRadioButtons.iterator();
			Iterator itButtonValues = cRadioButtonValues.iterator();
			Iterator itButtonActions = cRadioButtonActions.iterator();
			Iterator itValueRequired = cButtonValueRequired.iterator();
			int iIndex = 0;
			while (itButtons.hasNext() && itButtonValues.hasNext()
					&& itButtonActions.hasNext() && itValueRequired.hasNext()) {
				String sText = (String) itButtons.next();
				String sValue = (String) itButtonValues.next();
				CSInstallActionSet ias = (CSInstallActionSet) itButtonActions
						.next();

				ftJDialogRadioButton but = new ftJDialogRadioButton(this,
						sValue, ((Boolean) itValueRequired.next())
								.booleanValue(), ias);
				grp.add(but);
				m_vControls.addElement(but);
				// Indexes count from 0; an index outside the range leaves every button unselected.
				if (iIndex == nSelectedIndex) {
					but.setSelected(true);
				}

				if (bIsProductDialog == true) {
					m_radioButtons.add(but);
				}

				iIndex++;
			}

			// add the grp to make sure we only one piece of information
			// inserted into hash.
			m_vControls.addElement(grp);
		} else {
			LogFactory
			.getLog("com.fatwire.logging.cs.install").error(
                    classID
					+ "addButtonGroup:  Error:  The number of "
					+ "Buttons does not equal the number of Button Values.");
					}
	}

	// creates a button which, when clicked, opens an appropriate
	// FileChooser. If it's to select a directory, must be set
	// to DirectoriesOnly.
	public void addFileChooseButton(String sText, String sTextField,
			String sChooseDlgTitle, String sChooseDlgOkButtonText,
			String sChooseDlgCancelButtonText, boolean bDirectoriesOnly) {
		new ftJDialogFCButton(sTextField, sChooseDlgTitle,
				sChooseDlgOkButtonText, sChooseDlgCancelButtonText,
				bDirectoriesOnly);
	}

	public void setNextButton(String sText, boolean bVisible) {
	}

	public void setBackButton(String sText, boolean bVisible) {
	}

	public void setExitButton(String sText, boolean bVisible) {
	}

	public void setHelpButton(String sText, boolean bVisibleHelp) {
	}

	// for any final massaging that's needed on the dialog.
	public void doneAddingControls() {
	}

	// process the rest of the stuff.

	public void setHash(Hashtable ht) {
		// Controls read their saved values in list order. With a null hash the error is logged and
		// m_htValues stays null, which makes verify and setToHash skip every control.
		m_htValues = ht;
		if (m_htValues != null) {
			int nSize = m_vControls.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls
						.elementAt(ni);
				dlg.setFromHash(m_htValues);
			}
		} else {
			LogFactory
			.getLog("com.fatwire.logging.cs.install")
			.error(
					classID
							+ "setHash: Error:  No hash was set.");
		}

	}

	protected boolean verify() {
		boolean bRC = true;
		if (m_htValues != null) {
			int nSize = m_vControls.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls
						.elementAt(ni);
				// The first failing control ends the loop, so later controls are neither checked
				// nor able to set their own m_sVerifyError. A null hash verifies as true.
				bRC = dlg.verify(m_htValues);
				if (!bRC)
					return bRC;
			}
		}
		return bRC;
	}

	protected void setToHash() {
		if (m_htValues != null) {
			int nSize = m_vControls.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogControl dlg = (ftJDialogControl) m_vControls
						.elementAt(ni);
				// Writing back can run action sets (checkboxes, combo boxes, radio buttons), so
				// this order is also the order in which those actions execute.
				dlg.setToHash(m_htValues);
			}
		}
	}

	public void handleActions(CSInstallActionSet actionSet) {
		// The manager's dialog action list is switched to this set for the loop and restored
		// afterwards, so later calls see the previous list again. Actions the manager runs
		// immediately execute now; the rest go to m_iasPendingActions, which
		// doPreLoadDialogActions must have created first. A REMOVEACTION entry instead deletes the
		// pending action named by its NAME parameter.
		CSInstallActionSet oldActionSet = m_actionManager
				.getActionsInProgress();
		m_actionManager.setDialogActionList(actionSet);
		for (int ni = 0; ni < actionSet.getActionCount(); ni++) {
			String sName = actionSet.getName(ni);
			Hashtable htParams = actionSet.getParameters(ni);
			if (m_actionManager.executeActionImmediately(sName, htParams)) {
				m_actionManager.doAction(sName, htParams);
			} else {
				if (sName.equals("REMOVEACTION"))
					m_iasPendingActions.removeAction((String) htParams.get("NAME"));
				else
					m_iasPendingActions.addAction(sName, htParams);
			}
		}
		m_actionManager.setDialogActionList(oldActionSet);
	}

	/**
	 * @param handle
	 *             whether actions that are not run immediately are queued
	 *             as pending actions.
	 */
	public void handleDialogActions(boolean handle) {
		// Unlike handleActions, this leaves the dialog action list pointing at the last set
		// processed. Immediate actions run either way. With handle true the rest are queued; with
		// handle false, each deferred action replaces m_iasPendingActions with a new empty set.
		int nSize = m_iasDialogActions.size();
		for (int x = 0; x < nSize; x++) {
			CSInstallActionSet csIAS = (CSInstallActionSet) m_iasDialogActions
					.elementAt(x);
			m_actionManager.setDialogActionList(csIAS);
			for (csIAS.startEnumeration(); csIAS.hasMoreElements();) {
				CSInstallAction act = csIAS.nextAction();
				String sName = act.getName();
				Hashtable htParams = act.getParameters();
				if (m_actionManager.executeActionImmediately(sName, htParams)) {
					m_actionManager.doAction(sName, htParams);
				} else if (!handle) {
					m_iasPendingActions = new CSInstallActionSet();
				} else {
					m_iasPendingActions.addAction(sName, htParams);
				}
			}

		}

	}

	// for enabling and disabling the next button depending upon whether
	// textfields are filled in.
	protected synchronized void setNextButtonState() {
		// Synchronized because both polling threads call it. Every control must report its
		// required value, and radio buttons run their action sets while answering. When all values
		// are present, a next event is raised at once.
		boolean bEnable = true;
		int nSize = m_vControls.size();
		for (int ni = 0; ni < nSize; ni++) {
			ftJDialogControl ctrl = (ftJDialogControl) m_vControls.elementAt(ni);
			if (!ctrl.necessaryValuePresent()) {
				bEnable = false;
				break;
			}
		}
		if (bEnable){
			
			actionPerformed(InstallDlgPlayer.DIALOGNEXT);
		}
		 
		// in install, this forces the "go next"'d buttonpress
	}

	/*
	 * Set the default values for any textfields.
	 */
	protected void setInitialTextFields() {
		int nLength = m_vTextFields.size();
		for (int ni = 0; ni < nLength; ni++) {
			ftJDialogTextField tf = (ftJDialogTextField) m_vTextFields
					.elementAt(ni);

		}
	}

	// this is used primarily for places like subcomponents - it re-evaluates
	// the dialog everytime you initially reach it, because things like
	// subcomponent events will change at run time.
	protected void reparse() {
		// The text-field table passed to the parser is a fresh one and is not kept. After reinit
		// empties the lists, the parser adds the controls again, and setHash restores their saved
		// values before doneAddingControls runs.
		Hashtable htTextFields = new Hashtable();
		reinit();
		m_parser.collectDialogSubcomponents(m_baseElement, this, htTextFields);
		setHash(m_htValues);

		doneAddingControls();

	}

	/**
	 * Lifted from activate method. Need to be run before dialog's action get run.
	 */
	private void doPreLoadDialogActions() {
		// set up new pending actions
		m_iasPendingActions = new CSInstallActionSet();

		// dynamically reparse the dialog if necessary
		if (m_bDynamic) {
			// Pending actions are reset before the rebuild and before setNextButtonState, because
			// that call can already raise next and queue actions into the new set.
			reparse();
		}

		// set initial textfields
		if (m_bFirstVisible) {
			// The flag is cleared before the call, so initial values are applied only on the first
			// showing after the last reinit.
			m_bFirstVisible = false;
			setInitialTextFields();
		}

		setNextButtonState();
	}

	/*
	 * Fire off an Action event after preparing the dialog.
	 */
	public void fireAction(int command) {
		// Preparation runs before the event, so the command sees a rebuilt dialog and a fresh
		// pending set.
		doPreLoadDialogActions();
		actionPerformed(command);
	}

	public void setVisible(boolean bVisible) {
		// Showing the dialog prepares it exactly as fireAction does; hiding it stops each polling
		// thread through bye and drops the reference.
		if (bVisible) {
			doPreLoadDialogActions();
		} else {
			// and, if you're leaving the dialog, kill this
			// listener, as the next visit to the dialog will
			// result in resetting the listener to a new one.
			if (m_textBoxListener != null) {
				m_textBoxListener.bye();
				m_textBoxListener = null;
			}
			if (m_passwordBoxListener != null) {
				m_passwordBoxListener.bye();
				m_passwordBoxListener = null;
			}
		}

	}

	/**
	 * Handles a dialog event. Event 1 is "next": the controls are verified
	 * and, if valid, their values are stored into the hash. In silent install
	 * a failed verification ends the install.
	 * 
	 * @param event
	 *            an <code>int</code> representing the event that occured.
	 */
	public void actionPerformed(int event) {
		// Any exception during verification or write-back is logged and swallowed, and the hash is
		// not updated.
		String actionCommand = null;
		int src = event;
		try {

			boolean bDoIt = false;
			if (src == InstallDlgPlayer.DIALOGNEXT) {
				// On failure the message is chosen in this order: a specific m_sVerifyError wins,
				// then the space message if spaceError is set, then the generic text. Both flags
				// are cleared so that the next attempt starts clean.
				if (!verify()) {
					
					if (m_bShowVerifyError) {
						String sDisplayError = "";
						if (spaceError) {
							sDisplayError = "Spaces are not allowed in installation directory name. Please remove and try again.";
						} else {
							sDisplayError = "You have entered incorrect information.  Please verify and try again.";
						}
						spaceError = false;
						if (ftUtil.goodString(m_sVerifyError)) {
							sDisplayError = m_sVerifyError;
							m_sVerifyError = null;
						}
						

						// Nothing is displayed in a silent install: the message is logged with the
						// dialog title and the install exits.
						if (m_actionManager.getConfig().isSilentInstall()) {
							LogFactory
							.getLog("com.fatwire.logging.cs.install")
							.error("Textbox verification failed on Dialog :" + getTitle() + " Error encountered: " +  sDisplayError);
							CSSetup.exitInstall();
						}
					}

				} else {
					// Values reach the hash only after every control has verified, and
					// setReverse(false) marks forward movement.
					setToHash();

					actionCommand = m_sActionNext;
					setReverse(false);
					bDoIt = true;
				}
			} else {
				// Any other event re-checks the required values, which can itself raise next.
				setNextButtonState(); // new for listeners

			}
		} catch (Exception ee) {
			LogFactory
			.getLog("com.fatwire.logging.cs.install")
			.error(
                    classID
					+ "actionPerformed: Exception caught:  ",
					ee);
	            	}
	}

	// BASE CLASSES FOR THE COMPONENTS CONTAINED HERE::

	class ftJDialogCheckBox implements ftJDialogControl {

		/**
		 * Key under which the text true or false is stored.
		 */
		protected String m_sHashKey;

		/**
		 * Action set run on write-back while the box is selected; it may be null.
		 */
		protected CSInstallActionSet m_actionSet;

		protected ftJDialog m_parent;
		
		private boolean isSelected ;

		
		
		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		private boolean isEnabled ;
		
		
		
		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		public ftJDialogCheckBox(ftJDialog parent, String sHashKey,
				CSInstallActionSet ias) {
			m_sHashKey = sHashKey;
			m_actionSet = ias;
			m_parent = parent;
		}

		/**
		 * A checkbox never holds back the automatic next.
		 */
		public boolean necessaryValuePresent() {
			return true;
		}

		public String getHashKey() {
			return m_sHashKey;
		}

		// nothing happens here. use setToHash.
		public void setFromHash(Hashtable ht) {
		}

		/**
		 * Only a selected box runs its action set, and it does so on every write-back; an
		 * unselected box just stores false.
		 */
		public void setToHash(Hashtable ht) {
			String sValue;
			if (isSelected()) {
				sValue = "true";
				if (m_actionSet != null) {
					m_parent.handleActions(m_actionSet);
				}
			} else {
				sValue = "false";
			}
			ht.put(m_sHashKey, sValue);
		}

		public boolean verify(Hashtable ht) {
			return true;
		}

	}

	/**
	 * Checkbox for a product subcomponent.
	 */

	class ftJDialogSubComponentCheckBox extends ftJDialogCheckBox implements
			ftJDialogControl {
		/**
		 * Name of the product entry from which this box reads its state.
		 */
		String m_sProductName;

		public ftJDialogSubComponentCheckBox(ftJDialog parent,
				String sHashKey, String sProductName, CSInstallActionSet ias) {
			super(parent, sHashKey, ias);
			m_sProductName = sProductName;

		}

		public String getHashKey() {
			return m_sHashKey;
		}

		public void setToHash(Hashtable ht) {
			// Nothing is written here. The hash key is removed whenever it differs from the
			// product name, so only the product's own entry stays.
			if (!m_sProductName.equals(m_sHashKey)) {
				// it's not the subcomponent checkbox, so must
				// remove this so hash is set properly.
				ht.remove(m_sHashKey);
			}

		}

		// subcomponent checkboxes share a hash key, so the state is read
		// from the product name's entry.
		public void setFromHash(Hashtable ht) {
			// A disabled box keeps its initial state. A stored value of true, in any case, selects
			// the box; any other usable value clears it; a missing value leaves it unchanged.
			if (isEnabled()) {
				String sValue = (String) ht.get(m_sProductName);

				if (ftUtil.goodString(sValue)) {
					setSelected("true".equalsIgnoreCase(sValue));
				}
			}

		}

	}

	class ftJDialogComboBox implements ftJDialogControl {

		String m_sHashKey;

		/**
		 * Index into both m_vHashValues and m_vActions; it starts at 0.
		 */
		int m_nSelectedIndex;

		/**
		 * Values stored in the hash, one per entry, in the same order as m_vActions.
		 */
		Vector m_vHashValues;

		Vector m_vActions;

		ftJDialog m_parent;

		public ftJDialogComboBox(ftJDialog parent, String sHashKey,
				Vector vValues, Vector vActions) {
			m_parent = parent;
			m_sHashKey = sHashKey;
			m_vHashValues = vValues;
			m_vActions = vActions;
			m_nSelectedIndex = 0;
		}

		public boolean necessaryValuePresent() {
			// always fine as long as there's SOMETHING.
			return true;
		}

		public void setSelectedIndex(int nIndex) {
			m_nSelectedIndex = nIndex;
		}

		public void setSelIndex() {
		}

		public void setFromHash(Hashtable ht) {
			String sValue = (String) ht.get(m_sHashKey);
			boolean serverStatus = false;
			// A server platform means CSInstallPlatformType is APPSERVER or PORTALSERVER, in any
			// case.
			if (m_actionManager.getVariable("CSInstallPlatformType") != null
					&& (m_actionManager.getVariable("CSInstallPlatformType")
							.equalsIgnoreCase("APPSERVER") || m_actionManager
							.getVariable("CSInstallPlatformType")
							.equalsIgnoreCase("PORTALSERVER"))) {
				serverStatus = true;
			}
			// Without a usable stored value, the current selection is kept.
			if (ftUtil.goodString(sValue)) {
				int nSize = m_vHashValues.size();
				for (int ni = 0; ni < nSize; ni++) {
					try {
						// On an upgrade of a server platform, values match by the text before the
						// first run of digits: Server10 and Server12 both split to Server, so the
						// stored value selects the first entry with that prefix. Otherwise the
						// match must be exact. The first match wins either way.
						if ((m_actionManager.getVariable("CSInstallType")
								.equalsIgnoreCase("upgrade"))
								&& serverStatus) {
							// on upgrade of a server install, compare only
							// the part before the first digits
							Pattern p = Pattern.compile("[\\d]+");
							String[] result = p.split(sValue);
							String[] resultNew = p
									.split((String) m_vHashValues.elementAt(ni));
							if (result[0].equals(resultNew[0])) {
								setSelectedIndex(ni);
								m_nSelectedIndex = ni;
								break;
							}
						} else {
							if (sValue
									.equals((String) m_vHashValues
											.elementAt(ni))) {

								setSelectedIndex(ni);
								m_nSelectedIndex = ni;
								break;

							}
						}
					} catch (Exception ex) {
						// A comparison that throws, for example when CSInstallType has no value,
						// is logged for that entry, and the loop goes on to the next entry.
						LogFactory
						.getLog("com.fatwire.logging.cs.install")
						.error(
								classID
										+ "setFromHash() Exception while setting Initial index "
										+ ex);
								
					}
				}
			}

			if (m_InstallDatabaseType.compareTo(m_sHashKey) == 0) {

				if (sValue != null) {

				}
			}

		}

		/**
		 * Remember, this simply saves the data for each component into the
		 * global hash.
		 * 
		 * @see ftJDialog.ftJDialogControl#setToHash(Hashtable)
		 */
		public void setToHash(Hashtable ht) {
			// The selected value is always written, and the action set at the same index runs if
			// it is not null; m_vActions therefore needs at least as many entries as there are
			// values.
			String sValue = (String) m_vHashValues.elementAt(m_nSelectedIndex);
			ht.put(m_sHashKey, sValue);

			CSInstallActionSet set = (CSInstallActionSet) m_vActions
					.elementAt(m_nSelectedIndex);

			if (set != null) {
				m_parent.handleActions(set);
			}
			if (m_InstallDatabaseType.compareTo(m_sHashKey) == 0) {
				if (sValue != null)

				{

				}
			}

		}

		public boolean verify(Hashtable ht) {
			return true;
		}

	}

	class ftJDialogTextField implements ftJDialogControl {

		protected String m_sHashKey;

		protected String m_sName;

		protected boolean m_bValueRequired;

		/**
		 * Last text seen by hasChanged; it starts empty.
		 */
		protected String m_sLastText;

		/**
		 * This and the check settings below come from the field's parameters; a null setting turns
		 * that check off.
		 */
		protected String m_sVerifyPath;

		protected String m_sVerifyDoesNotContain;

		protected String m_sVerifyDoesNotContainString;

		protected String m_sEnsureFolder;

		protected String m_sSpaceAllowed;

		protected String m_sNumeric;

		protected String m_sEnsureStartsWith;

		protected String m_sEnsureEndsWith;

		protected String m_sVerifyLicense;

		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public ftJDialogTextField(String sHashKey, String sName,
				boolean bValueRequired, Hashtable htparams) {
			m_sHashKey = sHashKey;
			m_sName = sName;
			m_bValueRequired = bValueRequired;
			m_sLastText = "";
			// Each check is configured by its parameter name in htparams, so htparams must not be
			// null.
			m_sVerifyPath = (String) htparams.get("VERIFYPATH");
			m_sVerifyDoesNotContain = (String) htparams
					.get("VERIFYDOESNOTCONTAIN");
			m_sVerifyDoesNotContainString = (String) htparams
					.get("VERIFYDOESNOTCONTAINSTRING");

			m_sEnsureFolder = (String) htparams.get("ENSUREFOLDER");
			m_sSpaceAllowed = (String) htparams.get("SPACEALLOWED");
			m_sNumeric = (String) htparams.get("NUMERIC");
			m_sEnsureStartsWith = (String) htparams.get("ENSURESTARTSWITH");
			m_sEnsureEndsWith = (String) htparams.get("ENSUREENDSWITH");
			m_sVerifyLicense = (String) htparams.get("VERIFYLICENSEFILE");

		}

		public boolean necessaryValuePresent() {
			boolean bRC;
			// A required field needs text accepted by ftUtil.goodString; an optional field always
			// passes.
			if (m_bValueRequired) {
				if (ftUtil.goodString(getText())) {
					bRC = true;
				} else {
					bRC = false;
				}
			} else {
				bRC = true;
			}
			return bRC;
		}

		public String getName() {
			return m_sName;
		}

		public boolean hasChanged() {
			String sNewText = getText();
			boolean bRC;
			// The snapshot is updated only when the text differs, so the polling thread reacts
			// once per change.
			if (m_sLastText.equals(sNewText)) {
				bRC = false;
			} else {
				m_sLastText = sNewText;
				bRC = true;
			}
			return bRC;
		}

		public void setFromHash(Hashtable ht) {
			String sValue = (String) ht.get(m_sHashKey);

			if (ftUtil.goodString(sValue)) {
				// The stored value CS.Empty leaves the field as it is.
				if (!(sValue.equals("CS.Empty"))) {
					setText(sValue);
				}
			}

		}

		public void setToHash(Hashtable ht) {
			String sValue = getText();
			// Text rejected by goodString is stored as an empty string, so the key is present
			// after every write-back.
			if (ftUtil.goodString(sValue)) {
				ht.put(m_sHashKey, sValue);
			} else {
				ht.put(m_sHashKey, "");
			}
		}

		public boolean verify(Hashtable ht) {
			// resolve all variables.

		     String sPassedInVal;
			boolean bRC;
			bRC = true;
			sPassedInVal = getText();
            // The outer bInstall flag is refreshed from the bCSInstall variable whenever any text
            // field is verified.
            String sInstall = m_actionManager.getVariable("bCSInstall");
            if(ftUtil.goodString(sInstall)) {
            	bInstall = (new Boolean(sInstall)).booleanValue();
            }
            // Only the CSInstallDirectory field checks upgrade compatibility, using dependency
            // information loaded from the ominstallinfo file in the entered directory.
            if (ftUtil.goodString(m_sHashKey)
					&& "CSInstallDirectory".equalsIgnoreCase(m_sHashKey)) {

				String sValue = getText();
				m_actionManager
						.getVariable("CSInstallType");

			
				if (ftUtil.goodString(sValue))  {
					DependencyManager m_dependencyManager = new DependencyManager(
							m_actionManager);
					m_dependencyManager.load(sValue + "/" + "ominstallinfo");
					String installedVersion = m_dependencyManager
							.getProductVersion("CatalogCentre");
					m_dependencyManager
							.getProductVersion("ContentServer");
					String supportedfrom = m_actionManager.getConfig()
							.getSupportedUpgradeFrom();
					// With a comma-separated supported list and an installed version other than
					// 0.0.0, the version must equal one entry, ignoring case: a list A,B accepts B
					// and rejects C. A rejection returns false at once without setting
					// m_sVerifyError, so the generic message is shown.
					if (ftUtil.goodString(supportedfrom)) {
						if (ftUtil.goodString(installedVersion)
								&& !installedVersion
										.equalsIgnoreCase("0.0.0")) {
							String[] all = supportedfrom.split(",");
							boolean allowed = false;
							for (String version : all) {
								if (installedVersion
										.equalsIgnoreCase(version)) {
									allowed = true;
								}
							}
							if (!allowed) {
								
								System.out.println(" Fatal Error : Upgrade not allowed ");
								return false;
							}
						}
					}
					
					m_dependencyManager = null;
				}
				

			}

			// The entered path is resolved, given a trailing separator, and joined to the
			// VERIFYPATH entry, which must exist; on a system using / as separator, /opt/app with
			// VERIFYPATH lib checks /opt/app/lib. The resolved value replaces sPassedInVal for
			// every later check.
			if (ftUtil.goodString(m_sVerifyPath)) {
				sPassedInVal = m_actionManager.replaceVariables(sPassedInVal);
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);
				if (!sPassedInVal.endsWith(java.io.File.separator)) {
					sPassedInVal = sPassedInVal + java.io.File.separator;
				}
				String sFullVerifyPath = sPassedInVal + m_sVerifyPath;
				sFullVerifyPath = ftUtil.osSafeSpec(sFullVerifyPath);

				if (!ftUtil.fileExists(sFullVerifyPath)) {
					m_sVerifyError = "The directory specifed either does not exist or is invalid."
							+ "\nThe directory specified should contain the file or folder \""
							+ m_sVerifyPath
							+ "\" and does not."
							+ "\nPlease check the path and try again.";
					bRC = false;
				}
			}

			// Each character of VERIFYDOESNOTCONTAIN is forbidden: with #& a value a&b fails. Like
			// the checks after it, this runs only while the earlier checks have passed.
			if (ftUtil.goodString(m_sVerifyDoesNotContain) && bRC) {
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);

				int nSize = m_sVerifyDoesNotContain.length();
				for (int x = 0; x < nSize; x++) {
					if (sPassedInVal.indexOf(m_sVerifyDoesNotContain.charAt(x)) >= 0) {
						m_sVerifyError = "The value entered contains special characters and therefore must be changed."
								+ "\nEnsure that this value does not contain any of the following:  \""
								+ m_sVerifyDoesNotContain
								+ "\""
								+ "\nPlease check the value and try again.";
						bRC = false;
						break;
					}
				}
			}
			// This check is skipped on upgrades and needs CSInstallType to have a value. A value
			// of at least five characters fails when it starts with the VERIFYDOESNOTCONTAINSTRING
			// text, compared ignoring case, but only while cs.dbconnpicture contains jdbc.
			String strInstallType = m_actionManager.getVariable("CSInstallType");
			if (ftUtil.goodString(m_sVerifyDoesNotContainString) && bRC && !strInstallType.equalsIgnoreCase("upgrade")) {
				sPassedInVal = ftUtil.osSafeSpec(sPassedInVal);
				int tempVal = sPassedInVal.length();

				boolean isJDBCStringPresent = false;
				String connpicture = m_actionManager.getVariable("cs.dbconnpicture");
				if (connpicture != null && connpicture.indexOf("jdbc") >= 0) {
					isJDBCStringPresent = true;
				} else {
					isJDBCStringPresent = false;
				}
				// The length guard keeps substring from reading past the end of a short value.
				if (tempVal >= 5 && tempVal >= m_sVerifyDoesNotContainString.length()) {
					String chksPassedInVal = sPassedInVal.substring(0,
							m_sVerifyDoesNotContainString.length());

					if (m_sVerifyDoesNotContainString
							.equalsIgnoreCase(chksPassedInVal)) {
						if (isJDBCStringPresent == true) {
							m_sVerifyError = "The value entered contains special characters and therefore must be changed."
									+ "\nEnsure that this value does not contain any of the following:  \""
									+ m_sVerifyDoesNotContainString
									+ "\""
									+ "\nPlease check the value and try again.";
							bRC = false;
						}
					}
				}

			}

			// Integer.parseInt accepts only a whole number in int range with an optional sign:
			// 8080 passes, while 80a, an empty value or 99999999999 fail.
			if (ftUtil.goodString(m_sNumeric) && bRC
					&& m_sNumeric.equalsIgnoreCase("TRUE")) {
				String tempData = ftUtil.osSafeSpec(sPassedInVal);
				try {
					Integer.parseInt(tempData);
				} catch (NumberFormatException ex) {

					m_sVerifyError = "The value entered contains characters and therefore must be changed."
							+ "\nEnsure that Port Number can only be Numeric "
							+ "\nPlease check the value and try again.";
					bRC = false;
				}

			}

			// ENSUREFOLDER true makes sure the resolved directory exists. When it does not, bRC
			// starts false and only a successful mkdir turns it true. mkdir creates just the last
			// path element, so the parent must already exist.
			if (ftUtil.goodString(m_sEnsureFolder) && bRC) {

                String sDir = getText();
				String sQuestion;
				String sSilentResponse;

				String sHeading;
				boolean bexit;
				boolean bSilent;

				if ("true".equalsIgnoreCase(m_sEnsureFolder)) {
					sDir = m_actionManager.replaceVariables(sDir);
					File fDir = new File(sDir);
					if (!fDir.isDirectory()) {
						int nRC;
						sQuestion = "The folder " + sDir
								+ "\n does not exist.  Do you wish to create it?";
						
							sSilentResponse = "The folder " + sDir
									+ "\n does not exist."
                                    + "  Please create the directory and restart the installer in silent mode.";
					
						sHeading = "Create directory?";

						bexit = false;
						bRC = false;
						bSilent = false;
						while (!bexit) {
							// directories with spaces are rejected unless
							// spaces are allowed
						
							sDir = sDir.trim();
							int spaceInt = sDir.indexOf(" ");
							// After trimming, a space fails the check when SPACEALLOWED is FALSE.
							// spaceError makes actionPerformed show the space message, and
							// continue leaves the loop because bexit is already set.
							if (spaceInt != -1
									&& "FALSE".equalsIgnoreCase(m_sSpaceAllowed)) {
								spaceError = true;
								bexit = true;
								m_bShowVerifyError = true;
								continue;
							}

							nRC = 1;
							
								nRC = 2;
							if (nRC != 2) {
								// bad button, exit dialog
								bexit = true;
							} else {

								try {
									boolean bCreated = fDir.mkdir();
									if (bCreated) {
										bRC = true;
										bexit = true;
									} else {
										// A failed mkdir prints a message and leaves bRC false.
										System.out.println("Error Creating Directory: Create Directory failed. Check Permissions on the specified directory!");
								            	
										bSilent = true;
										bexit = true;
									}
								} catch (Exception e) {
									LogFactory
									.getLog("com.fatwire.logging.cs.install")
									.info(classID + " error creating install directory" + sDir);
									bexit = true;
								}
							}
						}

					}
				}
                // Backslashes become forward slashes, and the field takes the resolved text
                // whether or not the folder had to be created.
                sDir = sDir.replace('\\', '/');

				setText(sDir);
			}
			// A missing prefix or suffix is added and written back; for example, prefix / turns cs
			// into /cs. Both steps use sPassedInVal, so changes from earlier checks, such as the
			// separator added by the VERIFYPATH step, go into the field as well.
			if (ftUtil.goodString(m_sEnsureStartsWith) && bRC) {

				if (!sPassedInVal.startsWith(m_sEnsureStartsWith)) {
					sPassedInVal = m_sEnsureStartsWith + sPassedInVal;
					setText(sPassedInVal);
				}
				bRC = true;
			}
			if (ftUtil.goodString(m_sEnsureEndsWith) && bRC) {
				if (!sPassedInVal.endsWith(m_sEnsureEndsWith)) {
					sPassedInVal = sPassedInVal + m_sEnsureEndsWith;
					setText(sPassedInVal);
				}
				bRC = true;
			}

			// In a silent install a failure turns m_bShowVerifyError on, so actionPerformed logs
			// the error and exits instead of going on.
			if (!bRC && m_actionManager.getConfig().isSilentInstall()) {

				m_bShowVerifyError = true;
			}
			return bRC;
		}

	}

	class ftJDialogPasswordField implements ftJDialogControl {

		protected String m_sHashKey;

		protected String m_sName;

		protected boolean m_bValueRequired;

		protected String m_sLastText;

		/**
		 * Name of another password field whose value this one must equal.
		 */
		protected String m_sVerifyWith;

		/**
		 * Minimum password length, as decimal text.
		 */
		protected String m_sEnsureLength;

		/**
		 * Strength-check switch, read from the STRENGHT parameter and resolved through install
		 * variables before use.
		 */
		protected String m_sPasswordStrength;

		protected boolean m_bFirstTimeThrough = true;

		private String password;

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public ftJDialogPasswordField(String sHashKey, String sName,
				boolean bValueRequired, Hashtable htparams) {
			m_sHashKey = sHashKey;
			m_sName = sName;
			m_bValueRequired = bValueRequired;
			m_sLastText = "";
			m_sVerifyWith = (String) htparams.get("VERIFYWITH");
			m_sEnsureLength = (String) htparams.get("ENSURELENGTH");
			m_sPasswordStrength = (String) htparams.get("STRENGHT");
		}

		public boolean necessaryValuePresent() {
			boolean bRC;
			if (m_bValueRequired) {
				// A required field needs a non-null, non-empty password; an optional field always
				// passes.
				if (null != getPassword()) {
					if (getPassword().length() != 0) {
						bRC = true;
					} else {
						bRC = false;
					}
				} else {
					bRC = false;
				}
			} else {
				bRC = true;
			}
			return bRC;
		}

		public String getName() {
			return m_sName;
		}

		public boolean hasChanged() {
			String sNewText = new String(getPassword());
			boolean bRC;
			if (m_sLastText.equals(sNewText)) {
				bRC = false;
			} else {
				m_sLastText = sNewText;
				bRC = true;
			}
			return bRC;
		}

		public void setFromHash(Hashtable ht) {
			String sValue = (String) ht.get(m_sHashKey);

			// Stored passwords are kept encrypted in the hash and decrypted here; a result
			// rejected by goodString keeps the current password.
			sValue = ftCrypto.decrypt(sValue);
			if (ftUtil.goodString(sValue)) {
				setPassword(sValue);
			}
		}

		public void setToHash(Hashtable ht) {
			String sValue = getPassword();

			// Only a usable password is encrypted and stored; an empty one leaves any earlier hash
			// entry untouched.
			if (ftUtil.goodString(sValue)) {
				sValue = ftCrypto.encrypt(sValue);

				ht.put(m_sHashKey, sValue);
				sValue = null;
			}
		}

		public boolean verify(Hashtable ht) {
			boolean bRC = true;

			String sValuePassedIn = getPassword() != null ? getPassword() : "";

			// With VERIFYWITH, this block always returns: after comparing with the named field, or
			// with true when no field has that name, so the length and strength rules never apply
			// to such a field. Both values are encrypted before comparing, and a mismatch counts
			// only when both encrypted values pass goodString.
			if (ftUtil.goodString(m_sVerifyWith)) {
				int pwfieldsize = m_vPasswordFields.size();
				for (int i = 0; i < pwfieldsize; i++) {
					ftJDialogPasswordField pf = (ftJDialogPasswordField) m_vPasswordFields
							.elementAt(i);
					if (pf.getName().equals(m_sVerifyWith)) {
						String sValToVerify = pf.getPassword() != null ? pf.getPassword() : "";

						sValuePassedIn = ftCrypto.encrypt(sValuePassedIn);
						sValToVerify = ftCrypto.encrypt(sValToVerify);

						if (ftUtil.goodString(sValToVerify)
								&& ftUtil.goodString(sValuePassedIn)) {
							if (!sValToVerify.equals(sValuePassedIn)) {
								m_sVerifyError = "The passwords entered do not match. Please try again.";
								bRC = false;
							}
						}

						sValuePassedIn = null;
						return bRC;
					}
				}
				return bRC;

			}

			// The length and strength rules run only outside a silent install and only when
			// redeploy is on.
			if (bRC && ftUtil.goodString(m_sEnsureLength)
					&& !m_actionManager.getConfig().isSilentInstall()  &&  m_actionManager.getConfig().isRedeploy()) {

				int msgPriorityFlag = 0;
				try {
					// A non-numeric ENSURELENGTH fails the check without a message. A password
					// that is too short, for example 5 characters against 8, sets the length
					// message and skips the strength test.
					int ensurelen = (new Integer(m_sEnsureLength)).intValue();
					if (sValuePassedIn.length() < ensurelen) {
						msgPriorityFlag = 1;
						m_sVerifyError = "Entered passwords do not meet minimum length requirements of "
								+ ensurelen;
						bRC = false;
					}

				} catch (Exception e) {
					bRC = false;
				}

				if (msgPriorityFlag == 0) {
					try {

					
						m_sPasswordStrength = m_actionManager.replaceVariables(m_sPasswordStrength);
						// When the resolved switch is TRUE, a PwdStrAnalysis score of 50 or less
						// fails the check; any exception in this step also fails it without a
						// message.
						if (m_sPasswordStrength
								.equalsIgnoreCase("TRUE")) {
							PwdStrAnalysis pStrAna = new PwdStrAnalysis();
							int passValStrength = pStrAna
									.analyse(sValuePassedIn);
							if (passValStrength <= 50) {

								m_sVerifyError = "The strength of the password is weak,"
										+ "it must contain at least \n"
										+ "one upper case character, one special character"
										+ " or one number character.";
								bRC = false;
							}
							pStrAna = null;
						}

					} catch (Exception ex) {
						bRC = false;
					}

				}

			}

			return bRC;
		}

	}

	class ftJDialogButtonGroup implements ftJDialogControl {

		/**
		 * Radio buttons of this group, in the order they were added.
		 */
		protected Vector m_vChildren;

		protected boolean m_bValueRequired;

		protected String m_sHashKey;

		private boolean selected;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public ftJDialogButtonGroup(String sHashKey, boolean bValueRequired) {
			m_sHashKey = sHashKey;
			m_bValueRequired = bValueRequired;
			m_vChildren = new Vector();
		}

		public boolean necessaryValuePresent() {
			boolean bRC;
			// A required group needs at least one selected child.
			if (m_bValueRequired) {
				bRC = false;
				int nSize = m_vChildren.size();
				for (int ni = 0; ni < nSize; ni++) {
					ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren
							.elementAt(ni);
					if (but.isSelected()) {
						bRC = true;
						break;
					}
				}
			} else {
				bRC = true;
			}
			return bRC;
		}

		public void add(ftJDialogRadioButton but) {
			m_vChildren.addElement(but);
		}

		public void setFromHash(Hashtable ht) {
			String sValue = (String) ht.get(m_sHashKey);
			if (ftUtil.goodString(sValue)) {
				int nSize = m_vChildren.size();
				for (int ni = 0; ni < nSize; ni++) {
					ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren
							.elementAt(ni);

					// The first child whose value equals the stored one is selected. Other
					// children are not cleared, so a button preselected by index stays selected
					// too.
					if (sValue.equals(but.getHashValue())) {
						but.setSelected(true);
						break;
					}
				}
			}

		}

		public void setToHash(Hashtable ht) {
			boolean bSet = false;
			int nSize = m_vChildren.size();
			for (int ni = 0; ni < nSize; ni++) {
				ftJDialogRadioButton but = (ftJDialogRadioButton) m_vChildren
						.elementAt(ni);
				// The first selected child in order supplies the value; when none is selected, the
				// key is removed.
				if (but.isSelected()) {
					String sValue = but.getHashValue();
					ht.put(m_sHashKey, sValue);
					bSet = true;
					break;
				}
			}
			if (!bSet) {
				ht.remove(m_sHashKey);
			}
		}

		public boolean verify(Hashtable ht) {
			return true;
		}
	}

	/*
	 * A radiobutton which belongs into a button group.
	 */
	class ftJDialogRadioButton implements ftJDialogControl {

		/**
		 * Value the enclosing group stores when this is its first selected button.
		 */
		protected String m_sHashValue;

		protected boolean m_bValueRequired;

		protected CSInstallActionSet m_ias;

		protected ftJDialog m_parent;

		private boolean selected;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public ftJDialogRadioButton(ftJDialog parent, String sHashValue,
				boolean bValueRequired, CSInstallActionSet ias) {
			m_sHashValue = sHashValue;
			m_bValueRequired = bValueRequired;
			m_parent = parent;
			m_ias = ias;
		}

		public String getHashValue() {
			return m_sHashValue;
		}

		public boolean necessaryValuePresent() {
			boolean bRC;
			if (m_bValueRequired) {
				// While the button is required and selected, each call runs its action set, so
				// every setNextButtonState pass runs or queues that set again.
				if (isSelected()) {
					bRC = true;
					if (m_ias != null) {
						m_parent.handleActions(m_ias);
					}
				} else {
					bRC = false;
				}
			} else {
				bRC = true;
			}
			return bRC;
		}

		public void setFromHash(Hashtable ht) {
			// done in the enclosing button group
		}

		public void setToHash(Hashtable ht) {
			// Only the action set runs here; the group writes the value.
			if (isSelected()) {
				if (m_ias!=null) {
					m_parent.handleActions(m_ias);
				}
			}

		}

		public boolean verify(Hashtable ht) {
			return true;
		}

	}

	/*
	 * represents a button which, when clicked, opens a filechooser.
	 */
	class ftJDialogFCButton {

		/**
		 * Name of the text field that the chosen path belongs to.
		 */
		protected String m_sTextField;

		protected String m_sDlgTitle; // used for the frame title.

		protected String m_sDlgOkText; // text for ok or equiv button.

		protected String m_sDlgCancelText; // text for cancel or equiv button.

		protected boolean m_bDirectoriesOnly; // if only directories a valid for
											  // selection.

		public ftJDialogFCButton(String sTextField, String sChooseDlgTitle,
				String sChooseDlgOkButtonText, String sChooseDlgCancelButtonText,
				boolean bDirectoriesOnly) {
			m_sTextField = sTextField;
			m_sDlgTitle = sChooseDlgTitle;
			m_sDlgOkText = sChooseDlgOkButtonText;
			m_sDlgCancelText = sChooseDlgCancelButtonText;
			m_bDirectoriesOnly = bDirectoriesOnly;
		}

		public String getTextFieldName() {
			return m_sTextField;
		}

		/*
		 * No chooser is shown in the silent install; no selection is returned.
		 */
		public String displayChooser(JFrame parent) {
			return null;
		}

	}

	/**
	 * Polls the text fields and updates the next button state when one changes.
	 */
	class ftJDialogTextBoxListener extends Thread {

		/**
		 * Loop flag; bye clears it, and the thread stops after its current pass.
		 */
		protected boolean m_bContinue;

		protected Vector m_vTextFields;

		/**
		 * Field count taken at construction; fields added later are not polled.
		 */
		protected int m_nSize;

		protected ftJDialog m_dlg;

		public boolean m_bPaused;

		public ftJDialogTextBoxListener(ftJDialog dlg, Vector vTextFields) {
			m_dlg = dlg;
			m_bContinue = true;
			m_vTextFields = vTextFields;
			m_nSize = vTextFields.size();
			m_bPaused = false;
		}

		public void bye() {
			m_bContinue = false;
		}

		/**
		 * pause and proceed change the flag under the object lock and call notify, so a thread
		 * waiting in run wakes up to re-check it.
		 */
		public synchronized void pause() {
			m_bPaused = true;
			notify();
		}

		public synchronized void proceed() {
			m_bPaused = false;
			notify();
		}

		public void run() {
			// Each pass calls setNextButtonState for at most one changed field, then sleeps 500 ms
			// and blocks while paused; an interrupt or any other exception ends the loop.
			while (m_bContinue) {
				for (int ni = 0; ni < m_nSize; ni++) {
					ftJDialogTextField tf = (ftJDialogTextField) m_vTextFields
							.elementAt(ni);
					if (tf.hasChanged()) {
						m_dlg.setNextButtonState();
						break;
					}
				}
				try {
					sleep(500);
					synchronized (this) {
						while (m_bPaused)
							wait();
					}

				} catch (Exception e) {
					m_bContinue = false;
					
					System.out.println("Error while dealing with text box listener"+e);
				}
			}
		}
	}

	/**
	 * Polls the password fields and updates the next button state when one changes.
	 */
	class ftJDialogPasswordBoxListener extends Thread {

		/**
		 * Same polling scheme as the text listener, applied to password fields, whose hasChanged
		 * compares each password with the last one seen.
		 */
		protected boolean m_bContinue;

		protected Vector m_vPasswordFields;

		protected int m_nSize;

		protected ftJDialog m_dlg;

		public boolean m_bPaused;

		public ftJDialogPasswordBoxListener(ftJDialog dlg, Vector vPasswordFields) {
			m_dlg = dlg;
			m_bContinue = true;
			m_vPasswordFields = vPasswordFields;
			m_nSize = vPasswordFields.size();
			m_bPaused = false;
		}

		public void bye() {
			m_bContinue = false;
		}

		public synchronized void pause() {
			m_bPaused = true;
			notify();
		}

		public synchronized void proceed() {
			m_bPaused = false;
			notify();
		}

		public void run() {
			// Same pass as the text listener: the first changed password triggers
			// setNextButtonState, followed by a 500 ms sleep and a wait while paused; any
			// exception ends the thread.
			while (m_bContinue) {
				for (int ni = 0; ni < m_nSize; ni++) {
					ftJDialogPasswordField pf = (ftJDialogPasswordField) m_vPasswordFields
							.elementAt(ni);
					if (pf.hasChanged()) {
						m_dlg.setNextButtonState();
						break;
					}
				}
				try {
					sleep(500);

					synchronized (this) {
						while (m_bPaused)
							wait();
					}

				} catch (Exception e) {
					m_bContinue = false;
					
					System.out.println("Error while dealing with password box listener"+e);
				}
			}
		}
	}

	/**
	 * The interface that all the separate types of dialog components should
	 * obtain.
	 */
	interface ftJDialogControl {
		/**
		 * necessaryValuePresent gates the automatic next, setFromHash loads a saved value,
		 * setToHash writes it back and may run actions, and verify is the final check before
		 * write-back; the dialog calls all four in m_vControls order.
		 */
		public abstract boolean necessaryValuePresent();

		public abstract void setFromHash(Hashtable ht);

		public abstract void setToHash(Hashtable ht);

		public abstract boolean verify(Hashtable ht);

	}

}
