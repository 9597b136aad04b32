/*
 * Non-modal, read-only message window. The constructors pass the text to init, which builds a
 * wrapped, uneditable text area above an OK button, sizes the window to the text and shows it at
 * once. OK hides and disposes it.
 */
package COM.AldeNo.Apps.Util;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class StatusDialog extends JDialog
{
	JButton OK = new JButton("OK");

	public StatusDialog(JFrame Parent, String Title, StringBuffer StatusList)
	{
		super(Parent, Title, false);
		init(Parent, Title, StatusList.toString());	
	}	
		
		
	public StatusDialog(JFrame Parent, String Title, String NewStatus)
	{
		super(Parent, Title, false);
		init(Parent, Title, NewStatus);	
	}	
	
	public 
	void
	init(JFrame Parent, String Title, String StatusList)
	{
		JTextArea MyList = new JTextArea(StatusList.toString());

		MyList.setColumns(40);
		MyList.setWrapStyleWord(true);
		MyList.setLineWrap(true);
		MyList.setMargin(new Insets(5, 10, 5, 10));
		MyList.setEditable(false);
	
	
		JScrollPane MyScrollPane = new JScrollPane(MyList);
		MyScrollPane.setMinimumSize(new Dimension(160, 120));
		
		OK.setPreferredSize(new Dimension(60, 25));		
		
		Panel buttonholder = new Panel();
		
		getContentPane().add("Center", MyScrollPane);
		getContentPane().add("South", buttonholder);
		buttonholder.add("Center", OK);
		
		OK.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
					dispose();
				}
			});

		// Requires a non-null parent; the text area takes the background of the parent's content
		// pane.
		MyList.setBackground(Parent.getContentPane().getBackground());

		setVisible(false);
		pack();


	
		// Only allow resizing if there are at least 4 lines of text
		if (MyList.getLineCount() <  4)
		{
			// getLineCount counts newline-separated lines, not wrapped rows, so a long single-line
			// message still counts as one line here.
			MyScrollPane.setBorder(BorderFactory.createEmptyBorder());
			setResizable(false);
			// Don't allow resizing of window
		}
		
		// Starts from the packed size and adds 20 pixels per line, capped at 400 high and 500
		// wide. A packed height of 150 with 3 lines gives 210, while 20 lines would give 550 and
		// be cut to 400.
		Dimension DlgDim = getSize();
		
		// Starts true, so setSize runs in every case.
		boolean changed = true;
				
		// Calculate the number of lines needed to make the entire
		// message visible
		DlgDim.height += (MyList.getLineCount() * 20);
		
		if (DlgDim.height > 400)
		{
			DlgDim.height = 400;
			changed = true;
		}
		
		if (DlgDim.width > 500 )
		{
			DlgDim.width = 500;
			changed = true;
		}
		
		if (changed)
			setSize(DlgDim);
	
	

		setLocationRelativeTo(Parent);
		
		setVisible(true);
	}
}
