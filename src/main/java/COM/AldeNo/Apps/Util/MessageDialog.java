/*
 * Builds and shows a message dialog inside its constructor. The message sits above a single OK
 * button in a read-only text area. That area is either a Swing area that wraps at word boundaries
 * and is sized to about 40 columns, or an AWT TextArea with a vertical scrollbar. OK only hides
 * the dialog; it is not disposed. Because init calls pack and show, a modal instance blocks inside
 * the constructor until OK is pressed.
 */
package COM.AldeNo.Apps.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * MessageDialog - Display a dialog with a simple message and an OK button.
 * 
 * <br><br>
 * Constructor option:
 * <br><br>
 * bScroll
 * <br>
 * If this option is set to true, the panel will display scroll bars.
 * The default is a JTextArea, while true specifies java.awt.TextArea.
 *
 */
public class MessageDialog extends JDialog
{
	/**
	 * Kept as a field so both listeners can compare the event source with it and move focus to it.
	 */
	JButton okButton = new JButton();

	public MessageDialog(JFrame Parent, String Title, String Message, boolean Modal) 
	{
		super(Parent, Title, Modal);
		init(Parent, Title, Message, Modal, false);
	}


	public MessageDialog(JFrame Parent, String Title, String Message, boolean Modal, boolean bScroll)
	{
		super(Parent, Title, Modal);
		init(Parent, Title, Message, Modal, bScroll);
	}

	private void init(JFrame Parent, String Title, String Message, boolean Modal, boolean bScroll)
	{
		Container pane = this.getContentPane();
		addWindowListener(new SymWindow());

		// Content pane
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		pane.setLayout(gb);	

		c.weightx = 1.0;
		// BOTH with weightx 1 lets the text stretch to the dialog's width. The button row below
		// uses NONE, weighty 1 and SOUTH, so extra height goes to that row and the button stays at
		// the bottom.
		c.fill = c.BOTH;
		c.gridwidth = c.REMAINDER;
		c.insets = new Insets(15,10,5,10);
		c.anchor = c.NORTH;
		
		getTextArea(pane, c, Message, bScroll);
		
		pane.getPreferredSize();


		JPanel Panel2 = new JPanel();
		okButton.setText("OK");
		okButton.setSize(okButton.getPreferredSize());
		okButton.getSize();
		Panel2.add(okButton, BorderLayout.CENTER);

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);

		c.weighty = 1.0;
		c.fill = c.NONE;
		c.gridwidth = c.REMAINDER;
		c.insets = new Insets(2,0,2,0);
		c.anchor = c.SOUTH;
		Panel2.setSize(Panel2.getPreferredSize());	
		Panel2.setMinimumSize(Panel2.getPreferredSize());
		pane.add(Panel2, c);
		// pack sizes the dialog from the preferred sizes, so it must come after both components
		// are added. setLocationRelativeTo then centers the dialog on Parent.
		this.pack();
		this.setLocationRelativeTo(Parent);	
		paintAll(getGraphics());
		show();
		getRootPane().setDefaultButton(okButton);
	}

	class SymWindow extends java.awt.event.WindowAdapter 
	{
		public void windowOpened(WindowEvent event) 
		{
			okButton.setRequestFocusEnabled(true);
			okButton.requestFocus();
		}
	}

	class SymAction implements java.awt.event.ActionListener 
	{
		public void actionPerformed(java.awt.event.ActionEvent event) 
		{
			Object object = event.getSource();
			if (object == okButton)
			{
				// Only hides the dialog, so it keeps its resources and can be shown again.
				MessageDialog.this.setVisible(false);
			}
		}
	}

	private void getTextArea(Container pane, GridBagConstraints c, String msg, boolean bScroll)
	{
		if (bScroll)
		{
			// Ten rows by 40 columns; the AWT area handles its own scrolling.
			TextArea MsgText = new TextArea(msg, 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
			MsgText.setEditable(false);
			pane.add(MsgText, c);
		}
		else
		{
			JTextArea MsgText = new JTextArea(msg);
			MsgText.setLineWrap(true);
			MsgText.setWrapStyleWord(true);
			MsgText.setEditable(false);
			MsgText.setBorder(new EmptyBorder(0,0,0,0));
			// Matching the pane background and using an empty border make the text read like a
			// label rather than an input box.
			MsgText.setBackground(pane.getBackground());
		
			// Calculate a preferred size base on the font width and font height
			FontMetrics fontMetrics = MsgText.getFontMetrics(MsgText.getFont());
			int NumColumns = 40;
			// The width of 's' is used as an average character width.
			int PrefWidth = fontMetrics.charWidth('s') * NumColumns;
			// Rounds the character count up to whole 40-character lines and multiplies by the font
			// height. A 95-character message gives (95+39)/40 = 3 lines. Embedded line breaks are
			// not counted.
			int PrefHeight = ((msg.length() + NumColumns-1) / NumColumns) * fontMetrics.getHeight();
			MsgText.setSize(new Dimension(PrefWidth, PrefHeight));
			pane.add(MsgText, c);
		}			
	}
}
