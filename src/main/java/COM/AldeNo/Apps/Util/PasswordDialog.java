/*
 * Modal Swing login dialog that collects a server host and port, a secure (https) choice, a user
 * name, a password, an optional 'inifile' field and an application-server path. The path is picked
 * from radio buttons or typed as a custom URL. The constructors record whether the ini field is
 * used and call init, which places every component at fixed pixel positions and wires one shared
 * SymAction to all buttons. Because the dialog is modal, setVisible(true) blocks until Connect,
 * Close or the window close hides it. The caller then reads bOK and the getters, and
 * getCmdSelection joins scheme, server and path into one URL.
 */
package COM.AldeNo.Apps.Util;

import COM.AldeNo.Util.ftUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PasswordDialog extends javax.swing.JDialog
{

// Server Strings
static final String defport = "80";
static final String sslport = "443";

String oldPort = "80";

// Servlet connect strings
static final String sServletConnect = "/servlet/CatalogManager";
static final String sIASConnect = "/NASApp/cs/CatalogManager";
static final String sCSConnect = "/cs/CatalogManager";

/**
 * Labels pair by index with defOptionsValues; the last, empty pair stands for the custom URL
 * choice, which init shows as a text field instead of a label.
 */
static final String[] defOptionsLabels = 
{		"Standard Servlets  (/servlet/CatalogManager)", 
		"IAS 6.0  (/NASApp/cs/CatalogManager)",
        "CS Based Servlets  (/cs/CatalogManager)",
		""
};

protected static final String[] defOptionsValues = 
{		sServletConnect, 
		sIASConnect,
		sCSConnect,
		""
	
};
	 
/**
 * Index of the trailing empty entry, 3 for these arrays; used whenever a path matches no stock
 * value.
 */
public static final int mCustomURLCmdIndex = defOptionsValues.length - 1;

public static final String sDefaultConnectString = defOptionsValues[0];
	
/**
 * Command values passed to init; the last entry belongs to the custom URL button.
 */
String[] options;

/**
 * Text placed in the custom URL field by init; the Connect handler stores the field's text here.
 */
String sCustomURLValue = "";

/**
 * True only after Connect was pressed; Close sets it false, and closing the window leaves it as it
 * was.
 */
public boolean bOK = false;

/**
 * Must be set before init runs, since init reads it to add the ini field and 32 pixels of height.
 */
boolean mUseIniFileField = false;

JFileChooser mJFileChooser = null;

JFrame mJFrame = null;

/**
 * Option is the radio-button index selected at start, as passed to setCmdSelection.
 */
public PasswordDialog(Frame parent, String title, int Option) 
{
	super(parent, title);	
	init(parent, title, PasswordDialog.defOptionsValues, PasswordDialog.defOptionsLabels, Option); 
}

public PasswordDialog(Frame parent, String title, int Option, boolean UseIniFileField) 
{
	super(parent, title);
	// Assigned ahead of init because init sizes and lays out the dialog from this flag.
	mUseIniFileField = UseIniFileField;	
	init(parent, title, PasswordDialog.defOptionsValues, PasswordDialog.defOptionsLabels, Option); 
}

/**
 * Selects the button at index and clears the others in btnchoices; the custom URL field is enabled
 * only when index is the last button. With the default options there are four buttons, so index 3
 * enables the field and index 0 disables it.
 */
public void setCmdSelection(int index)
{
	int buttonindex;
	
	int sz = btnchoices.size();
		
	for (buttonindex = 0; buttonindex < sz; buttonindex++)
	{
		JRadioButton button = (JRadioButton)btnchoices.elementAt(buttonindex);
			
		button.setSelected((index == buttonindex));
	}
	// set the custom url field
	customURLValue.setEnabled((index == sz - 1));
}

public void setCmdSelectionText(String sUrl)
{
	customURLValue.setText(sUrl);
}

/**
 * Every option button in init's order, ending with the custom URL button; setCmdSelection treats
 * its last element as the custom choice.
 */
Vector btnchoices = new Vector();

/**
 * Only the stock-path buttons, without the custom one; SymAction searches it to decide when to
 * disable the custom field.
 */
Vector vStockURLs = new Vector();

/**
 * -1 until getAppServerCmd runs; then the matched options index, or options.length when the
 * command matched no entry.
 */
int btnindex = -1;

public String getCmdSelection()
{
	return(getHTTPString() +getServer() +getAppServerCmd());
}

/**
 * Reads the action command of the selected button, so some button in buttonGroup must be selected.
 * It finds the command's position in options by reference comparison, which matches because each
 * command is the same string object as its options entry. When ftUtil.goodString rejects the
 * command, the custom field's text is returned instead.
 */
public String 
getAppServerCmd()
{
	String cmd;
		
		cmd = buttonGroup.getSelection().getActionCommand();
		
		int index, sz;
		
		sz = options.length;
		
	    for (index = 0; ((index < sz) && (cmd != options[index])); index++)
		;

		btnindex = index;
		
		// if we reach the end of list the cmd is not one we know
		
		// if not a stock url value use the user provided input
		if (!ftUtil.goodString(cmd))
		{
			cmd = customURLValue.getText();
		}

	return(cmd);
}

/**
 * Computes the index through getCmdSelection only while btnindex is still -1. After that it
 * returns the index recorded by the most recent getAppServerCmd call without rereading the
 * buttons.
 */
public int 
getCmdSelectionIndex()
{
	if (btnindex < 0)
		getCmdSelection();
		
	return(btnindex);
}

public String
getUserName()
{
	return(userName.getText());
}

/**
 * Returns null when the dialog was built without the ini field; setIniFileName likewise does
 * nothing then.
 */
public String
getIniFileName()
{
	if (mUseIniFileField)	
		return(iniFile.getText());
	else
		return(null);
}

public void
setIniFileName(String NewName)
{
	if (mUseIniFileField)	
		iniFile.setText(NewName);
}

public void 
setFileChooser(JFileChooser aChooser)
{
	mJFileChooser = aChooser;
}

/**
 * Builds a new String from the field's char array on each call.
 */
public String
getPassword()
{
	return(new String(userPassword.getPassword()));
}

public String
getCustomURL()
{
	return(customURLValue.getText());
}

/**
 * Static lookup of a path among defOptionsValues using equals; a path found nowhere, including
 * null, maps to mCustomURLCmdIndex. When sbLabel is non-null the matching label is appended. For
 * example, "/cs/CatalogManager" gives 2 and appends the CS label, while "/other" gives 3 and
 * appends the empty custom label.
 */
public static int
getAppServerCmdIndex(String sAppServer, StringBuffer sbLabel)
{
	int nSize       = defOptionsLabels.length;
	int nRC         = PasswordDialog.mCustomURLCmdIndex;
	
	for (int ni = 0; ni < nSize; ni++)
	{
		if (defOptionsValues[ni].equals(sAppServer))
		{
			nRC = ni;	
			break;
		}
	}
	
	if (sbLabel != null)
		sbLabel.append(defOptionsLabels[nRC]);
		
	return(nRC);
}

/**
 * Appends ":" and the port only when ftUtil.goodString accepts the port text; otherwise it returns
 * the host alone.
 */
public String
getServer()
{
	String sServer = serverNameValue .getText();
	String sPort   = serverPortValue .getText();
	
	if (ftUtil.goodString(sPort))
		sServer += ":" + sPort;
	
	return(sServer);
}

public String
getHTTPString()
{
	String sHttpString = "http://";
	
	if(secureYesRadioButton.isSelected())
	{
		sHttpString = "https://";
	}	
	
	return(sHttpString);
}



public void
setSecure(boolean secure)
{
	if(secure)
	{
		secureYesRadioButton.setSelected(true);
		secureNoRadioButton.setSelected(false);
	}
	else
	{
		secureYesRadioButton.setSelected(false);
		secureNoRadioButton.setSelected(true);
	}
}

public boolean
getSecure()
{
	return(secureYesRadioButton.isSelected());
}

public String
getPort()
{
	return serverPortValue.getText();
}

public String
getHost()
{
	return serverNameValue.getText();
}

/**
 * Splits at the first colon, so "srv:8443" fills the fields with "srv" and "8443", while "srv"
 * alone resets the port field to defport, "80". Because of that reset, a setServerPort call must
 * come after this one for its value to stay. A null server throws NullPointerException from
 * indexOf.
 */
public void
setServerName(String server)
{
	String port = PasswordDialog.defport;
	int colon;

	if( (colon = server.indexOf(':')) >= 0 )
	{
		port = server.substring( colon+1 );
		server = server.substring( 0, colon );
	}

	serverNameValue.setText( server );
	serverPortValue.setText( port );
}

public String
getServerPort()
{
	return(serverPortValue.getText());
}

public void
setServerPort(String s)
{
	serverPortValue.setText(s);
}

public void
setUserName(String name)
{
	userName.setText(name);
}

public void
setPassword(String pass)
{
	userPassword.setText(pass);
}

public void
setCustomURL(String sURL)
{
	customURLValue.setText(sURL);
}

/**
 * Records the size before super.addNotify creates the native peer, so the insets read afterwards
 * are real. It then enlarges the dialog by the insets and shifts each direct child by the left and
 * top inset. The flag limits this to the first call; a later addNotify would otherwise grow and
 * shift everything again.
 */
public void addNotify()
{
	// Record the size of the window prior to calling parents addNotify.
	Dimension size = getSize();

	super.addNotify();

	if (fComponentsAdjusted)
		return;

	// Adjust components according to the insets
	Insets insets = getInsets();
	setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	java.awt.Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
		java.awt.Point p = components[i].getLocation();
		p.translate(insets.left, insets.top);
		components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
}
// Used for addNotify check.
boolean fComponentsAdjusted = false;
JLabel    serverName      = new javax.swing.JLabel();
JTextField serverNameValue = new javax.swing.JTextField();
JTextField serverPortValue = new javax.swing.JTextField();
JLabel    nameLabel       = new javax.swing.JLabel();
JLabel    passwordLabel   = new javax.swing.JLabel();
JTextField userName       = new javax.swing.JTextField();

JTextField iniFile        = new javax.swing.JTextField();
JLabel    iniLabel        = new javax.swing.JLabel();


JPasswordField userPassword = new javax.swing.JPasswordField();
JButton   okButton        = new javax.swing.JButton();
JButton   closebutton     = new javax.swing.JButton();
/**
 * Groups the option radio buttons so only one path is selected at a time; getAppServerCmd reads
 * its selection.
 */
javax.swing.ButtonGroup buttonGroup = new javax.swing.ButtonGroup();
javax.swing.ButtonGroup secureButtonGroup = new javax.swing.ButtonGroup();
JTextField customURLValue  = new javax.swing.JTextField();		// This will determine the last item in the list
JRadioButton customURLButton    = new javax.swing.JRadioButton();		// Radio button for the last item in list-corresponds to customURLValue

JLabel	  secureLabel         = new javax.swing.JLabel();		// YES or NO
JRadioButton  secureYesRadioButton = new javax.swing.JRadioButton();		// Yes selected 
JRadioButton  secureNoRadioButton  = new javax.swing.JRadioButton();		// NO selected 


public JButton
getOK()
{
	return(okButton);
}

/**
 * Only clears this reference: the button stays on screen, getOK then returns null, and SymAction
 * no longer matches clicks on it, since it compares the event source with this field.
 */
public void
disableOK()
{
	okButton = null;
}

/**
 * Centres the dialog on its parent before showing it, so a parent is required. For example, a
 * parent at x 100 and 800 wide with this 370-wide dialog gives x = 100 + (800 - 370) / 2 = 315.
 */
public void setVisible(boolean b) 
{
	if (b) 
	{
		//Centers the window on the parent
		Rectangle rect1 = getParent().getBounds();
		Dimension dim1 = getSize();      // Size of PasswordDialog
		int x = rect1.x + (rect1.width - dim1.width)/2;
		int y = rect1.y + (rect1.height - dim1.height)/2;
		setLocation( x, y );
	}
	// show window
	super.setVisible(b);
}

/**
 * Height is 200, plus 32 with the ini field, plus 20 per option: the four default options give
 * 280, or 312 with the ini field. Option rows start at y 150 plus that offset, 20 pixels apart.
 * The Connect and Close buttons sit at 162 plus the offset plus 20 per option, just below the last
 * row.
 */
private void init(Frame parent, String title, String[] Options, String[] OptionsLabels, int DefaultOption) 
{
	  	// mJFrame holds the parent only when it is a JFrame, otherwise null.
	  	mJFrame = (parent instanceof JFrame) ? (JFrame)parent : null;
	int TmpOffset;
	//Container setup
	Container content = getContentPane();
	// With a null layout every component needs explicit setBounds, and addNotify later shifts them
	// by the insets.
	content.setLayout(null);
	if (mUseIniFileField)
		TmpOffset = 32;
	else
		TmpOffset = 0;

	setSize(370, 200 + TmpOffset + (Options.length * 20));
	setVisible(false);
	// Modal, so showing blocks the caller until Connect, Close or the window close hides the
	// dialog.
	setModal(true);
	// Enter is unbound from each text field below so the key reaches the root pane's default
	// button, okButton.
	KeyStroke ReturnKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	
	//Server  server Name
	serverName.setText("Server:");
	content.add(serverName);
	serverName.setBounds(10, 28, 60, 20);	
	content.add( serverNameValue );
	serverNameValue.setBounds(100, 24, 160, 24);

	serverPortValue.setText(PasswordDialog.defport);
	serverPortValue.setBounds(270, 24, 50, 24);
	content.add(serverPortValue);
	serverNameValue.getKeymap().removeKeyStrokeBinding(ReturnKey); // let return click the default button

	//Is the connection a secure one.
	secureLabel.setText("Secure: ");
	content.add(secureLabel);
	secureLabel.setBounds(10, 60, 100, 11);
	
	secureNoRadioButton.setText(" No ");
	secureYesRadioButton.setText(" Yes ");
	
	secureNoRadioButton.setBounds(100, 60, 60, 15);
	content.add(secureNoRadioButton);
	secureYesRadioButton.setBounds(165, 60, 60, 15);
	content.add(secureYesRadioButton); 
	
	secureButtonGroup.add(secureNoRadioButton);
	secureButtonGroup.add(secureYesRadioButton);
	
	// By default the insecure one is the one that is being used
	secureNoRadioButton.setSelected(true);
	
	// One listener serves the secure buttons, every option button, Connect and Close, and tells
	// them apart by event source.
	SymAction lSymAction = new SymAction();
	secureNoRadioButton.addActionListener(lSymAction);
	secureYesRadioButton.addActionListener(lSymAction);	
	
	nameLabel.setText("Name:");
	content.add(nameLabel);	
	nameLabel.setBounds(10, 90, 100, 11);
	
	passwordLabel.setText("Password:");
	content.add(passwordLabel);
	passwordLabel.setBounds(10, 114, 100, 15);
	
	content.add(userName);
	userName.setBounds(100, 82, 160, 24);
	userName.getKeymap().removeKeyStrokeBinding(ReturnKey); // let return click the default button

	//User password field
	content.add(userPassword);
	userPassword.setBounds(100, 114, 160, 24);
	userPassword.getKeymap().removeKeyStrokeBinding(ReturnKey); // let return click the default button

	if (mUseIniFileField)
	{
		iniFile.getKeymap().removeKeyStrokeBinding(ReturnKey);
		// INIFile text field
		content.add(iniFile);
		// The ini row sits 32 pixels below the password row, in the space that TmpOffset added to
		// the height.
		iniFile.setBounds(100, 114+TmpOffset, 160, 24);

		// INIFile String
		iniLabel.setText("'inifile'(s):");
		content.add(iniLabel);
		iniLabel.setBounds(10, 114+TmpOffset, 100, 15);
	}
	
	okButton.setText("Connect");
	okButton.setMnemonic('C'); 
	content.add(okButton);
	okButton.setBackground(java.awt.Color.lightGray);
	okButton.setBounds(78, 162 + TmpOffset + (Options.length * 20), 90, 28);
	closebutton.setText("Close");
	closebutton.setMnemonic('l');
	content.add(closebutton);
	closebutton.setBackground(java.awt.Color.lightGray);
	closebutton.setBounds(198, 162 + TmpOffset + (Options.length * 20), 90, 28);
	
	Rectangle ButtonStart = new Rectangle(10, 150 + TmpOffset, 350, 20);
	
	// Set up the option buttons
	// Install it to a global variable
	options = Options;
	
	int i = 0;
	
	// Builds a button for every option except the last, which is the custom URL choice. i ends at
	// Options.length - 1, placing the custom row after the stock rows, at y 210 for the default
	// four options.
	for (; i < Options.length - 1; i++)
	{
		// build radio button array
		JRadioButton NewButton = new JRadioButton(OptionsLabels[i]);
		
		NewButton.setActionCommand(Options[i]);
		
		// set the location of the button 
		NewButton.setBounds(ButtonStart.x, ButtonStart.y + (i * 20), ButtonStart.width, ButtonStart.height);
		
		content.add(NewButton);
		
		buttonGroup.add(NewButton);
			
		btnchoices.addElement(NewButton);
		// Also recorded in vStockURLs, which holds only these stock buttons.
		vStockURLs.addElement(NewButton);
		NewButton.addActionListener(lSymAction);
	}

	// add last radio button
	customURLButton.setActionCommand("");
	
	// set the location of the button
	customURLButton.setBounds(ButtonStart.x , ButtonStart.y + (i * 20), 15, ButtonStart.height);
		
	content.add(customURLButton);
		
	buttonGroup.add(customURLButton);
			
	// Added last to btnchoices, so it is the element that setCmdSelection treats as the custom
	// choice.
	btnchoices.addElement(customURLButton);

	customURLButton.addActionListener(lSymAction);
		
	content.add(customURLValue);

	// The custom field sits 17 pixels right of its unlabeled 15-pixel radio button, on the same
	// row.
	customURLValue.setBounds(ButtonStart.x + 17, ButtonStart.y + (i * 20), 180, 24);
	
	// Starts disabled; setCmdSelection below enables it when DefaultOption is the custom index.
	customURLValue.setEnabled(false);
	
	customURLValue.setText(sCustomURLValue);
	
	customURLValue.getKeymap().removeKeyStrokeBinding(ReturnKey); // let return click the default button

	// Runs only after all buttons are in btnchoices, since it walks that vector.
	setCmdSelection(DefaultOption);
	
	SymWindow aSymWindow = new SymWindow();
	addWindowListener(aSymWindow);
	
	okButton.addActionListener(lSymAction);
	closebutton.addActionListener(lSymAction);
	
	// Enable ENTER to click the button
	getRootPane().setDefaultButton(okButton);
}

/**
 * Closing the window hides the dialog. Opening it moves focus to the first empty field among
 * server name, user name and password, and leaves focus alone when all three are filled.
 */
class SymWindow extends java.awt.event.WindowAdapter
{
	public void windowClosing(java.awt.event.WindowEvent event)
	{
	Object object = event.getSource();
	if (object == PasswordDialog.this)
		passwdDialogwindowClosing(event);
	}        

	public void windowOpened(java.awt.event.WindowEvent event) 
	{
		if(serverNameValue.getText().equals("")) 
			serverNameValue.requestFocus();
		else if (userName.getText().equals(""))
			userName.requestFocus();
		else if (userPassword.getPassword().length == 0)
			userPassword.requestFocus();
	}
}

void passwdDialogwindowClosing(java.awt.event.WindowEvent event)
{
	passwdDialogwindowClosing_Interaction1(event);
}

/**
 * Hides the dialog without touching bOK and swallows any exception from hiding.
 */
void passwdDialogwindowClosing_Interaction1(java.awt.event.WindowEvent event)
{
	try{
		setVisible(false);
	}
	catch (Exception e){
	}
}

/**
 * Connect sets bOK, keeps the custom URL text and hides the dialog; Close clears bOK and hides it.
 * The custom button enables its text field, and a stock option button disables it.
 */
class SymAction implements java.awt.event.ActionListener
{
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		Object object = event.getSource();
		
		if (object == okButton)
		{
			bOK = true;
			sCustomURLValue = customURLValue.getText();
			setVisible(false);	
		}
		else if (object == closebutton)
		{
			bOK = false;
			setVisible(false);
		}
		else if (object == customURLButton)
		{
			customURLValue.setEnabled(true);
			customURLValue.repaint();
		}
		else 
		{
			// Only sources found in vStockURLs disable the field; other sources, such as the
			// secure buttons, leave it unchanged.
			int index, nLength = vStockURLs.size();
			JRadioButton rb;
			for (index = 0; index < nLength; index++)
			{
				rb = (JRadioButton)vStockURLs.elementAt(index);
				if (object == rb)
				{
					// a stock url was chosen, so the custom url field is not used
					customURLValue.setEnabled(false);
					customURLValue.repaint();
					break;
				}
				
			}
		}
		
	}
}

}
