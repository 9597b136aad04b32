/*
 * A modal dialog placed over an install dialog's frame, with a bold header, a read-only scrolling
 * text area and one row of Exit, Test, Property Editor, Help and OK buttons, all positioned by
 * absolute bounds. The dialog is itself the listener for its buttons. Exit asks for confirmation
 * and then ends the JVM. OK hides and disposes the dialog. Test shows the setup engine's test
 * report. Property Editor starts a platform-specific script with the install directory's ini file.
 * Help is also wired to JavaHelp context-sensitive help. Closing the window is passed on as a
 * "Folder_Exit" action to listeners added through addActionListener.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Interfaces.Utilities;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.LogFactory;

public class InstallCopyPasteDlg extends JDialog implements ActionListener {
    /**
     * Prefix put in front of every log message written by this class.
     */
    private static String classID = "InstallCopyPasteDlg.";
    
	// Status Information
	private static final String m_sStatus = "\nThe status is as follows :";
	private static final String m_sHelloCS = "HelloCS";
	private static final String m_sPingDB = "Ping DB";
	
	protected static final String _upgrade 	= "upgrade";
	
	// JavaHelp helpset used by the Help button
	public static final String fileName = "COM/AldeNo/Apps/Install/javaHelp/docs/search/fw.hs";
    private static final String logFileName = "aldeno.txt";
	
    /** Create new copy/paste dialog */
    public InstallCopyPasteDlg(ftInstallDialog installDialog, int dialogWidth, int dialogHeight, String sTitle, 
    							String sHeader, String sLabelText, String sTaText, boolean bDisplayTA, boolean disableButton) {
        // The second argument makes the dialog modal over the install dialog's frame.
        super(installDialog.getJFrame(), true);
        this.installDialog = installDialog;
        parentFrame = installDialog.getJFrame();
        
        this.setTitle(sTitle);
        this.setSize(600,450);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        getContentPane().add(topPanel);
        // With a null layout, each component shows only where its setBounds call places it;
        // topPanel never gets bounds.
        getContentPane().setLayout(null);
        // This replaces the 600x450 size set above; every bound below is computed from these two
        // overridable getters. With the defaults (450x425) the button row sits at y = 425 - 90 =
        // 335.
        setSize(getDialogWidth(), getDialogHeight());
        
        setVisible(false);
        
        JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5 ));
        getContentPane().add(JPanel1);
        // Zero bounds keep this panel from taking any room.
        JPanel1.setBounds(0,0,0,0);
        
        header.setText(sHeader);
        header.setFont(new Font("Dialog", Font.BOLD, 14));
        header.setBounds(24,12,250,20);
        getContentPane().add(header);
        
        String text = sLabelText;
        //check to see if the TextArea should display the given text area content.
	    if ( true == bDisplayTA){
	    	ta.setText( sTaText);
	    }
	    else { 
	    	// else display the label text.
	    	ta.setText(text);
	    }
        // Line wrap is off, so long lines scroll sideways inside sp instead of wrapping.
        ta.setLineWrap(false);
        ta.setEditable(false);
        ta.setSize(300,200);
        sp = new JScrollPane(ta);       
        getContentPane().add(sp);
        // With the default width the pane is 450 - 75 = 375 wide and covers y 86 to 286.
        sp.setBounds(24,86,getDialogWidth()-75,200);
        
        exitButton.setActionCommand("Exit");
        exitButton.setText("Exit");
        getContentPane().add(exitButton);
        exitButton.setBounds(10, getDialogHeight()-90,60,24);
        
        // Test Sites button
        TestCSButton.setActionCommand("Test");
        TestCSButton.setText("Test");
        getContentPane().add(TestCSButton);
        TestCSButton.setBounds(80,getDialogHeight()-90,60,24);
        
        // Launch Prop Editor Button
        launchPropEditorButton.setActionCommand("Property Editor");
        launchPropEditorButton.setText("Property Editor");
        getContentPane().add(launchPropEditorButton);
        launchPropEditorButton.setBounds(160,getDialogHeight()-90,115,24);
        // disableButton = true greys out Test as well as Property Editor.
        if (disableButton == true){
        	TestCSButton.setEnabled(false);
        	launchPropEditorButton.setEnabled(false);
        }
        launchPropEditorButton.setEnabled(false);

		
        // Help Button
        helpButton.setActionCommand("Help");
        helpButton.setText("Help");
        getContentPane().add(helpButton);
        helpButton.setBounds(290,getDialogHeight()-90,60,24);

        // OK Button
        okButton.setActionCommand("OK");
        okButton.setText("OK");
        getContentPane().add(okButton);
        okButton.setBounds(370,getDialogHeight()-90,60,24);
        
        // Each button sends its clicks to actionPerformed below, which tells them apart by source
        // identity.
        exitButton.addActionListener(this);
        okButton.addActionListener(this);
        TestCSButton.addActionListener(this);
	   
	    helpButton.addActionListener(this);
	    launchPropEditorButton.addActionListener(this); 
		// Enable the Help button
		HelpSet hs = getHelpSet(fileName); 
	    // hs comes from getHelpSet, which loads fileName through the system class loader.
	    HelpBroker hb = hs.createHelpBroker();
	
	    // Add Help Button listener and help ID
	    helpButton.addActionListener (new CSH.DisplayHelpFromSource(hb));
	    CSH.setHelpIDString (helpButton, "24");

		 // Closing the window is routed through WinAdapter to the listeners in listeners.
		 addWindowListener(new WinAdapter(this));
    }
	////////////////////////////////////////////////////////////////////
	// Constructor using default values
	//
	
	public InstallCopyPasteDlg(ftInstallDialog installDialog, String sTitle, String sHeader,
							   String sLabelText, String sTaText, boolean bDisplayTA) {
		// disableButton is false here, so the Test button stays enabled.
		this(installDialog, 400, 425, sTitle, sHeader, sLabelText, sTaText,  bDisplayTA, false);
	}
    
	 /**
	  * Returns the height for the current dialog layout
	  */
	protected int getDialogHeight() {
		return 425;
	}
	
	 /**
	  * Returns the width for the current dialog layout
	  */
	protected int getDialogWidth() {
		return 450;
	}

    ////////////////////////////////////////////////////////////////////
	// Button handling
	//
	public void actionPerformed( ActionEvent event ) {
		// Buttons are matched by reference to the event source, not by their action commands.
		if( event.getSource() == exitButton ) {
			JFrame popUpFrame = new JFrame();
			int result = CSSetupEngine.displayConfirmDialog(popUpFrame, "Are you sure you want" +
														" to exit the installer?","Exit Installer");
		  	// Any answer other than Yes, including closing the confirmation box, keeps the
		  	// installer running.
		  	if (result != JOptionPane.YES_OPTION)
		  		return;	

			closeApplication();

		} else	if (event.getSource() == okButton) {
				// OK only closes this dialog. Because it is modal, control goes back to the code
				// that showed it.
				this.setVisible(false);
				dispose();

		}  else	if (event.getSource() == TestCSButton) {
				 _testCS();
		}  else	if ((event.getSource() == launchPropEditorButton)){
						_launchPropEditor();
		} else if (event.getSource() == helpButton) {
		
		}      
	}
	
    /**
     * Finds the helpset URL through the system class loader. On any exception it prints the
     * message and the file name to stdout and returns null.
     */
    public HelpSet getHelpSet(String helpsetfile) {  
		HelpSet hs = null;
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		try {
		    URL hsURL = HelpSet.findHelpSet(cl, helpsetfile);
		    hs = new HelpSet(null, hsURL);
		}catch (Exception ee){
            	System.out.println("HelpSet: " + ee.getMessage());
            	System.out.println("HelpSet: " + helpsetfile + " not found");
            }
            return hs;
	}

////////////////////////////////////////////////////////////////////	
	// Launch Prop Editor
	//
	private void _launchPropEditor(){
	try{
			ftInstallDialog dlgftInstall = installDialog;
			Runtime runtime = Runtime.getRuntime();
			// The script lives in the directory held in the action manager's "CSInstallDirectory"
			// variable: propeditor.bat when ActionHandler.isNT() is true, propeditor.sh otherwise.
			String path = dlgftInstall.m_actionManager.getVariable("CSInstallDirectory");
			boolean platformChk = ActionHandler.isNT();
			if (platformChk)
				path = path + File.separatorChar + "propeditor.bat";
			else 
				path = path + File.separatorChar + "propeditor.sh";
			path = Utilities.osSafeSpec(path);
			String sIniPath = dlgftInstall.m_actionManager.getVariable("CSInstallDirectory");
			sIniPath = sIniPath + File.separatorChar + "aldeno.ini";
			sIniPath = Utilities.osSafeSpec(sIniPath);
			// The ini path is passed as the script's argument. exec starts the process without
			// waiting for it, and failures are only printed to stdout.
			runtime.exec(path + " " + sIniPath);
		}catch (Exception ex){
			System.out.println("Error while Launching Property Editor in LaunchPropEditor" + ex);
		}
	}
	
    ////////////////////////////////////////////////////////////////////	
		// Show Sites Test Results
		//
private void _testCS() {
			ftInstallDialog dlgftInstall = installDialog;
    try { 
			// testcs builds the report text. It is shown in an information box with no parent, and
			// any exception is logged rather than shown.
			String strMessage = dlgftInstall.m_setupEngine.testcs();			
			JOptionPane.showMessageDialog(null, strMessage, "Test Sites Configuration",JOptionPane.INFORMATION_MESSAGE);
		
	    } catch(Exception e) {
		   LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "Exception caught :  ",e);
	    }
}

////////////////////////////////////////////////////////////////////	
		// ADD Status Message for each test
		//
private String addStringStatus(boolean bStatus, String strMessage, String strElement) {
	strMessage = strMessage + "\n" + strElement;

	if(bStatus)
		strMessage = strMessage + " is successful.";
	else
		strMessage = strMessage + " has failed.";
		
	return strMessage;
}
	
////////////////////////////////////////////////////////////////////
// Method to close the dialog and exit
//
private void closeApplication() {
    try {
        // Hides and disposes the dialog, then Runtime.exit(0) ends the whole JVM. An exception
        // before exit is only logged.
        this.setVisible(false);
	    this.dispose(); //Destroy the dialog
	    Runtime rt = Runtime.getRuntime();
	    rt.exit(0);
	} catch(Exception e) {
	    LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "closeApplication: Exception caught killing threads:  ",e);
	}
}


	public synchronized void addActionListener(ActionListener actionListener) {
        // AWTEventMulticaster chains the listeners into one ActionListener, so a single call on
        // listeners reaches each registered one.
        listeners = AWTEventMulticaster.add(listeners, actionListener);
    }

    public synchronized void removeActionListener(ActionListener actionListener) {
        listeners = AWTEventMulticaster.remove(listeners, actionListener);
    }
	
	
	class WinAdapter extends WindowAdapter {
		InstallCopyPasteDlg frame = null;
		
		public WinAdapter(InstallCopyPasteDlg frame) {
		    this.frame = frame;
		}		
		
	    public void windowClosing(WindowEvent event) {	        
	        // Notify the registered listeners that the dialog is closing
	        ActionEvent e = new ActionEvent(event, 
	                ActionEvent.ACTION_PERFORMED, "Folder_Exit");
	        // The event's source is the WindowEvent and its command is "Folder_Exit". Disposal
	        // follows from DISPOSE_ON_CLOSE.
	        listeners.actionPerformed(e);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	JPanel JPanel1 = new JPanel();

	JButton helpButton = new JButton();

	JButton exitButton = new JButton();

	JButton okButton = new JButton();
	
	//Test Button
	JButton TestCSButton = new JButton();
	
	JButton launchPropEditorButton = new JButton();

	JLabel header = new JLabel();

	/**
	 * Shows either sTaText or sLabelText, as chosen in the constructor.
	 */
	JTextArea ta = new JTextArea();

	private JFrame parentFrame;

	/**
	 * Gives access to the owning frame, the action manager's variables and the setup engine used
	 * by the Test button.
	 */
	private ftInstallDialog installDialog;

	JScrollPane sp = new JScrollPane();

	/**
	 * Head of the multicaster chain; null until addActionListener is first called.
	 */
	private ActionListener listeners = null;	
}
