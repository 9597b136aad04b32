/*
 * A modal dialog that asks which type of database is in use, with one radio button per entry in
 * m_buttonLabels, all placed by absolute coordinates. OK with a button selected passes that
 * button's label and the changed flag given at construction to Descriptions.initTheVector, then
 * re-enables the parent frame and hides the dialog. Exit re-enables and hides without calling
 * initTheVector, and OK with nothing selected does nothing. Closing the window sends a
 * "Folder_Exit" action event to the listeners registered through addActionListener.
 */
package COM.AldeNo.Apps.Properties;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class dbChooser extends JDialog implements ActionListener
{
	Descriptions m_dDesc = null;
	boolean m_bTheDBChanged = false;		//this gets set if they attempt to change  the db

	/**
	 * Each label is both the visible button text and the action command that OK hands to
	 * initTheVector, and the number of labels sets the dialog height.
	 */
	protected static final String[] m_buttonLabels = { "Oracle", "Oracle9", "SQL Server",  "Sybase", "DB2", "SqlAnywhere", "HSQLDB", "MySQL"};

	public dbChooser(JFrame parentFrame, Descriptions inDesc, boolean bTheDBChanged )
	{
		super(parentFrame, true);
		init(parentFrame,inDesc,bTheDBChanged, m_buttonLabels);
	}


	private void init(JFrame parentFrame, Descriptions inDesc, boolean bTheDBChanged, String [] buttonLabels )
	{
		this.parentFrame =parentFrame;
		m_dDesc = inDesc;
		m_bTheDBChanged = bTheDBChanged;
		setTitle("Select Database");
		// Height allows 12 pixels above the first button, 36 per button, a 48-pixel gap before the
		// Exit/OK row and 54 for that row and its margin; with the 8 labels this is 12 + 288 + 48
		// + 54 = 402.
		int nTot = 12 + (buttonLabels.length*36)+ 48 + (36+12 +6);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		getContentPane().add(p);
		int yCoordinate = 0;
		// With a null layout every component must be given explicit bounds through setBounds, or
		// it is not shown.
		getContentPane().setLayout(null);
		setSize(323,nTot);
		setVisible(false);

		JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add(JPanel1);
		JPanel1.setBounds(0,yCoordinate,0,0);

		JLabel1.setText("What type of database are you using?");
		getContentPane().add(JLabel1);
		JLabel1.setFont(new Font("Dialog", Font.BOLD, 14));
		JLabel1.setBounds(24,12,300,40);
		// yCoordinate starts at 12, so the first radio button lands at y 48 and each later one 36
		// lower.
		yCoordinate += 12;

		// one radio button per database type, stacked vertically
		for(int ni=0;ni<buttonLabels.length;ni++)
		{
			JRadioButton theButton =  new JRadioButton();
			theButton.setText(buttonLabels[ni]);
			theButton.setActionCommand(buttonLabels[ni]);
			getContentPane().add(theButton);
			// The button is drawn 36 below the current yCoordinate before the counter advances;
			// with 8 labels yCoordinate ends at 300, so Exit and OK sit at y 348.
			theButton.setBounds(48,yCoordinate +36,168,40);
			yCoordinate +=36;
			// The ButtonGroup allows only one selection, and getSelection returns the model that
			// carries the action command set above.
			buttonGroup.add(theButton);
		}

		exitButton.setActionCommand("Exit");
		exitButton.setText("Exit");
		getContentPane().add(exitButton);
		exitButton.setBounds(36,yCoordinate + 48,84,24);

		okButton.setActionCommand("OK");
		okButton.setText("OK");
		getContentPane().add(okButton);
		okButton.setBounds(216,yCoordinate + 48,84,24);

		exitButton.addActionListener(this);
		okButton.addActionListener(this);
		// The window listener ignores its dbChooser argument and only forwards the close to the
		// registered action listeners.
		addWindowListener(new WinAdapter(this));
	}


	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == exitButton)
		{
			parentFrame.setEnabled(true);
			this.setVisible(false);
		}
		else if(e.getSource() == okButton)
		{
			//dbtype
			if(buttonGroup.getSelection() == null)
				return;
			// The command equals the label text, for example "SQL Server".
			String cmd = buttonGroup.getSelection().getActionCommand();
			// initTheVector runs before the parent is re-enabled and the dialog hidden, so its
			// work is done by the time the dialog disappears.
			m_dDesc.initTheVector(cmd,m_bTheDBChanged);
			parentFrame.setEnabled(true);
			this.setVisible(false);
		}
	}

	/**
	 * AWTEventMulticaster chains each added listener onto the current chain, and windowClosing
	 * fires that chain.
	 */
	public synchronized void addActionListener(ActionListener l)
	{
		listeners = AWTEventMulticaster.add(listeners, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		listeners = AWTEventMulticaster.remove(listeners, l);
	}

	class WinAdapter extends WindowAdapter
	{
		dbChooser frame = null;
		public WinAdapter(dbChooser info)
		{
			frame = info;
		}

		public void windowClosing(WindowEvent evt)
		{
			// The event's source is the WindowEvent rather than a button, so a listener can tell a
			// window close apart by its "Folder_Exit" command.
			ActionEvent e = new ActionEvent(evt,ActionEvent.ACTION_PERFORMED,"Folder_Exit");
			listeners.actionPerformed(e);
		}
	}

	JPanel JPanel1 = new JPanel();

	JButton exitButton = new JButton();
	JButton okButton = new JButton();
	JLabel JLabel1 = new JLabel();

	JRadioButton dbIsOracle = new JRadioButton();
	JRadioButton dbIsOracle9 = new JRadioButton();
	JRadioButton dbIsMsSQL = new JRadioButton();
	JRadioButton dbIsSybase = new JRadioButton();
	JRadioButton dbIsDB2 = new JRadioButton();
	JRadioButton dbIsSqlAnywhere = new JRadioButton();
	JRadioButton dbIsHDQLDB = new JRadioButton();

	ButtonGroup buttonGroup = new ButtonGroup();
	private JFrame parentFrame;
	private ActionListener listeners = null;

}
