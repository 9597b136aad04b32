/*
 * Shows a modal Swing dialog that asks for a property name and value, optionally pre-filled, and
 * records which button closed it. Each constructor calls init, which lays out a prompt, two
 * labelled text fields and an OK/Cancel row, adds the listeners, then calls setVisible(true).
 * Because the dialog is modal, that call blocks, so the constructor returns only after the dialog
 * is closed. SymAction and SymWindow route clicks and the window-close event to the handler
 * methods, which dispose the dialog and set name, value and m_iButtonPressed for callers to read
 * through the getters.
 */
package COM.AldeNo.Apps.Properties;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class NewProperty extends javax.swing.JDialog {
	String name = "";
	String value = "";
	/**
	 * Stays -1 until OK or Cancel is clicked; closing the window from its frame disposes the
	 * dialog without changing this, name or value.
	 */
	int m_iButtonPressed = -1; 
	public static final int OKBUTTONPRESSED = 1;
	public static final int CANCELBUTTONPRESSED = 2;
	JTextField valText;
	JTextField valName;
	JButton okButton,noButton;

	/**
	 * Returns the property name: the constructor's value (empty unless the name/value constructor
	 * was used), the trimmed field text after OK, or null after Cancel.
	 */
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	public int getButtonPressed(){
		return m_iButtonPressed;
	}
	
	/**
	 * Pre-fills both text fields, since init copies name and value into them; parent must be
	 * non-null because init calls parent.setCursor.
	 */
	public NewProperty(JFrame parent,String name,String prop) {
		super(parent,true);
		this.name = name;
		this.value = prop;
		init(parent);
	}

	public NewProperty(JFrame parent) {
		super(parent,true);
		init(parent);
	}

	/**
	 * Fields are filled and listeners added before setVisible(true), because the modal show blocks
	 * and any step after it runs only once the dialog has closed.
	 */
	void init(JFrame parent) {
		Container pane = getContentPane();
		String fudge = " ";
		Label l;
		Panel p;
		this.setVisible(false);
		
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();

		getContentPane().setLayout(gb);

		l = new Label(Strings.newprop, Label.LEFT);
		l.setFont(new Font("Dialog", Font.BOLD, 12));
		
		valName = new JTextField();
		valName.setBackground(new Color(0xFFFFFF));

		valText = new JTextField();
		valText.setBackground(new Color(0xFFFFFF));

		valName.setText(name);
		valText.setText(value);
		
		// Every component uses gridwidth REMAINDER, so each sits on its own row, left-aligned by
		// NORTHWEST; only this first row gets a 12-pixel top inset.
		c.insets = new Insets(12, 12, 0, 12);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER; /*
		 * end row
		 */
		c.anchor = GridBagConstraints.NORTHWEST;

		gb.setConstraints(l, c);
		pane.add(l);
		
		c.insets = new Insets(0, 12, 0, 12);
		l = new Label(Strings.namstr);
		l.setFont(new Font("Dialog", Font.BOLD, 12));
        
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(l, c);
		pane.add(l);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		// HORIZONTAL fill stretches the text field across the row minus the 12-pixel side insets,
		// while the labels keep their natural size with NONE.
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(valName, c);
		pane.add(valName);

		l = new Label(Strings.valstr);
		l.setFont(new Font("Dialog", Font.BOLD, 12));
        		
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(l, c);
		pane.add(l);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER; /* end row */
		gb.setConstraints(valText, c);
		pane.add(valText);

		p = new Panel();
		// Four equal cells: a blank spacer label, OK, another spacer, then Cancel, so each button
		// takes a quarter of the row.
		p.setLayout(new GridLayout(1,4));
		okButton	= new JButton();
        okButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12)); 
        okButton.setText(Strings.okButtonText); 

		p.add(new Label(fudge));
		p.add(okButton);
		
		noButton	= new JButton();
        noButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12)); 
        noButton.setText("Cancel"); 

		p.add(new Label(fudge));
		p.add(noButton);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER; /* end row */
		c.insets = new Insets(12, 12, 12, 12);
		gb.setConstraints(p, c);
		pane.add(p);		
		


		
        // Only the constructor taking a title sets one before init, so the other two fall back to
        // Strings.ProgramTitle.
        if (getTitle() == null || getTitle().length() == 0)
            setTitle(Strings.ProgramTitle);
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        noButton.addActionListener(lSymAction);

		// The size is set before setVisible(true), so the centring there works from the final 350
		// by 210 bounds.
		pane.setSize(350, 210);
		pane.doLayout();
		pane.setVisible(true);
		this.setSize(350,210);
		this.doLayout();
		this.setVisible(true);
		
		parent.setCursor(Cursor.getDefaultCursor());
		
		
		parent.setCursor(Cursor.getDefaultCursor());
	}
	
	public NewProperty(JFrame parent,String title) {
		super(parent,title,true);
		init(parent);
	}

	/**
	 * Centres on the parent when shown. Example: parent at x 100 with width 800 and dialog width
	 * 350 gives x = 100 + (800 - 350) / 2 = 325; y follows the same formula with heights.
	 */
	public void setVisible(boolean b) {
		if (b) {
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = this.getBounds();
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
						bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == NewProperty.this)
				NewProperty_WindowClosing(event);
		}
	}

	void NewProperty_WindowClosing(java.awt.event.WindowEvent event)
	{
		this.dispose();
	}	
	
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
			else if (object == noButton)
				noButton_Clicked(event);
		}
	}	
		
	/**
	 * Trims both fields, so a name typed as " a.b " comes back as "a.b" and an all-blank field
	 * yields an empty string.
	 */
	void okButton_Clicked(java.awt.event.ActionEvent event)
	{
		this.name   = valName.getText().trim();
		this.value = valText.getText().trim();
		this.dispose();
	    m_iButtonPressed = OKBUTTONPRESSED;
	}


	/**
	 * Sets both results to null, which sets a cancel apart from an accepted empty entry.
	 */
	void noButton_Clicked(java.awt.event.ActionEvent event){
		this.dispose();
		this.value = null;
		this.name = null;
	    m_iButtonPressed = CANCELBUTTONPRESSED;
	}

}
