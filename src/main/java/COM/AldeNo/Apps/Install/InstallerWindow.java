/*
 * Shows a modal site picker built from a "name:id,..." string, records the chosen site in the
 * install action manager when OK is pressed, and ends the JVM when Exit is confirmed. The
 * constructor parses the string into the list and into a name-to-id table, and actionPerformed
 * reads both. The selection accumulated in sitelist can be read back with getSiteList after the
 * dialog closes.
 */
package COM.AldeNo.Apps.Install;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class InstallerWindow extends JDialog implements ActionListener {

	JPanel  JPanel1 = new JPanel();
	JButton exitButton  = new JButton();
	JButton okButton    = new JButton();
	JLabel    header           = new JLabel();
	JList     siteListBox      = new JList();
	private JFrame            parentFrame;
	private ActionListener    listeners    = null;
	/**
	 * Accumulates "id:name," entries across OK presses and is never cleared; getSiteList returns
	 * this text.
	 */
	StringBuffer sitelist = new StringBuffer();
	InstallActionManager m_actionManager = null;
	//hold the sitename and siteid..
	Hashtable siteNameId = new Hashtable();

	/**
	 * The dialog ends up sized by getDialogWidth and getDialogHeight, 315 by 280, because the
	 * later setSize overrides the 600 by 450 one. The layout is null, so every component is placed
	 * with absolute bounds.
	 */
	public InstallerWindow(JFrame parentFrame, InstallActionManager m_actionManager,
							int dialogWidth, int dialogHeight, String sTitle, String sHeader, String sLabelText, String sitelist) {
		super(parentFrame, true);
		this.parentFrame = parentFrame;
		this.m_actionManager = m_actionManager;
		setTitle(sTitle);
		setSize(600,450);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBackground(Color.gray);
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		getContentPane().add(topPanel);
		getContentPane().setLayout(null);
		setSize(getDialogWidth(),getDialogHeight());
		setVisible(false);
		JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add(JPanel1);
		JPanel1.setBounds(0,0,0,0);

		header.setText(sHeader);
		header.setFont(new Font("Dialog", Font.PLAIN, 12));
		header.setBounds(25,22,260,20);
		getContentPane().add(header);

		exitButton.setActionCommand("Exit");
		exitButton.setText("Exit");
		getContentPane().add(exitButton);
		// Buttons sit 75 pixels above the dialog height, at y 205 with the default height of 280.
		exitButton.setBounds(13,getDialogHeight()-75,60,24);

		okButton.setActionCommand("OK");
		okButton.setText("OK");
		getContentPane().add(okButton);
		okButton.setBounds(235,getDialogHeight()-75,60,24);

		List<String> siteList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(sitelist,",");

		String siteEntryString = null;
		String[] siteEntryArray = null;
		
		//siteitems format will be in sitename1:siteid1,sitename2:siteid2,...
		while(st.hasMoreTokens()) {
			siteEntryString = st.nextToken();
			// Each entry needs a colon: an entry without one gives a single element, and reading
			// index 1 throws ArrayIndexOutOfBoundsException. Example: "Alpha:10,Beta:20" lists
			// Alpha and Beta and maps Alpha to 10 and Beta to 20. A repeated name is listed twice
			// but keeps only its last id.
			siteEntryArray = siteEntryString.split(":");
			siteList.add(siteEntryArray[0]);
			siteNameId.put(siteEntryArray[0],siteEntryArray[1]);
		}
		siteListBox.setListData(siteList.toArray());

		siteListBox.setOpaque(false);
		siteListBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		siteListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Create a scroll pane and add the siteListBox JList to
		// it.
		JScrollPane scrollPane = new JScrollPane(siteListBox);
		scrollPane.getViewport().setView(siteListBox);
		scrollPane.setSize (new Dimension (135, 100));
		scrollPane.setLocation (83, 70);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setBackground(new Color(1.0f, 1.0f, 1.0f, 0.6f));
		getContentPane().add(scrollPane);

		exitButton.addActionListener(this);
		okButton.addActionListener(this);

		addWindowListener(new WinAdapterA(this));

	}

	public InstallerWindow(JFrame parentFrame, InstallActionManager m_actionManager,
							String sTitle, String sHeader, String sLabelText, String sitelist) {
		// Delegates with fixed values of 400 and 425.
		this(parentFrame, m_actionManager, 400, 425, sTitle, sHeader, sLabelText, sitelist);
	}

    /**
     * Subclasses can override these to change the dialog size and the button positions taken from
     * it.
     */
    protected int getDialogHeight()
    {
      return 280;
  }

	protected int getDialogWidth()
    {
      return 315;
    }

	public String getSiteList() {
		return sitelist.toString();
	}

	public void actionPerformed(ActionEvent event) {
      if(event.getSource() == exitButton) {
		JFrame popUpFrame = new JFrame();
		int result = CSSetupEngine.displayConfirmDialog(popUpFrame,
                            "Are you sure you want to exit the installer?", "Exit Installer");
        // Only YES_OPTION (confirm) goes on to exit. Any other answer returns to the dialog.
        if(result != JOptionPane.YES_OPTION) {
		   return;
		}
		closeApplication();
      }else if (event.getSource() == okButton) {
		 //populate the sitelist and also add selected sitename in m_actionManager
		 Object[] siteList = siteListBox.getSelectedValues();
		 // With nothing selected, OK does nothing and the dialog stays open.
		 if(siteList.length == 0) {
			return;
		 }

		 // A single pick is stored as two separate variables, the name and the id, and "id:name,"
		 // is appended to sitelist.
		 if(siteList.length <= 1) {
			m_actionManager.addVariable("SelectedSiteName", siteList[0].toString());
			m_actionManager.addVariable("SelectedSiteId", siteNameId.get(siteList[0]).toString());
			sitelist.append(siteNameId.get(siteList[0]).toString()).append(":").append(siteList[0].toString()).append(",");
		 } else {
			// For several picks, each "id:name," is appended and the whole accumulated string is
			// stored as one variable. Example: Alpha and Beta give "10:Alpha,20:Beta,".
			for(Object i : siteList) {
				sitelist.append(siteNameId.get(i)).append(":").append(i).append(",");
			}
			m_actionManager.addVariable("SelectedSiteList", sitelist.toString());
		 }
		 setVisible(false);
		 dispose();
	  }
    }

	/**
	 * Hides and disposes the dialog before Runtime.exit(0) ends the whole JVM, so nothing after
	 * this call runs.
	 */
	private void closeApplication() {
    	try {
			setVisible(false);
			dispose();
			Runtime rt = Runtime.getRuntime();
     		rt.exit(0);
		}catch(Exception ex) {}
	}

	class WinAdapterA extends WindowAdapter  {
		InstallerWindow frame  = null;
		public WinAdapterA( InstallerWindow frame) {
			this.frame = frame;
		}
		/**
		 * Closing the window sends a "Folder_Exit" action to listeners when one is set; the
		 * default close operation disposes the dialog itself.
		 */
		public void windowClosing( WindowEvent event) {
			ActionEvent e =
				new ActionEvent( event,ActionEvent.ACTION_PERFORMED,"Folder_Exit");
			  if (listeners != null) {
				  listeners.actionPerformed( e );
			  }
		}
	} /* class WinAdapterA */
}
