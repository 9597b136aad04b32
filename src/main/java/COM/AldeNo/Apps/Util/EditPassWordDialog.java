/*
 * A modal dialog with three password fields (current, new and retype) and OK/Cancel buttons, all
 * placed by absolute coordinates. Because the dialog is modal, setVisible(true) blocks until OK,
 * Cancel or a window close hides it; the caller then reads bOK and the getters, which return
 * trimmed text. OK sets bOK to true, Cancel sets it to false, and closing the window hides the
 * dialog without touching bOK. setVisible(true) centers the dialog on its parent each time, and
 * addNotify grows the window by its insets only once.
 */
package COM.AldeNo.Apps.Util;

import COM.AldeNo.Util.ftUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class EditPassWordDialog extends JDialog
{

	public EditPassWordDialog(Frame parent, String title)
	{
		super(parent, title);
		setModal(true);
		getContentPane().setLayout(null);
		setSize(276,173);
		setVisible(false);
		currentPasswordLabel.setText("Current:");
		getContentPane().add(currentPasswordLabel);
		currentPasswordLabel.setBounds(10,28,60,20);
		getContentPane().add(currentPasswordValue);
		currentPasswordValue.setBounds(85,24,119,24);
		currentPasswordValue.setEchoChar('*');
		pword2Label.setText("Retype :");
		getContentPane().add(pword2Label);
		pword2Label.setBounds(10,84,62,15);
		// pword2 sits at y 52 beside the "Password:" label (y 60), while pword1 sits at y 84
		// beside "Retype :", so the two getters return the fields next to those labels.
		pword2.setBounds(85,52,119,24);
		getContentPane().add(pword2);
		pword2.setEchoChar('*');
		pword1Label.setBounds(10,60,62,11);
		pword1Label.setText("Password:");
		pword1.setBounds(85,84,119,24);
		pword1.setEchoChar('*');
		getContentPane().add(pword1Label);
		getContentPane().add(pword1);
		okButton.setText("OK");
		getContentPane().add(okButton);
		okButton.setBackground(Color.lightGray);
		okButton.setBounds(36,132,84,28);
		closebutton.setText("Cancel");
		getContentPane().add(closebutton);
		closebutton.setBackground(Color.lightGray);
		closebutton.setBounds(156,132,84,28);

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		closebutton.addActionListener(lSymAction);
	}

	public EditPassWordDialog(Frame parent)
	{
		this(parent, "Change Password");
	}

	/**
	 * The dialog is modal whatever value is passed for modal, because the delegated constructor
	 * always calls setModal(true).
	 */
	public EditPassWordDialog(Frame parent, boolean modal)
	{
		this(parent);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// Grows the window so the drawn content keeps its design size; for example, insets of 30
		// at the top and 8 on the other sides turn 276×173 into 292×211.
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// The flag stops a later addNotify from growing and shifting the window a second time.
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	/**
	 * Defines the Current identifier
	 */
	JLabel currentPasswordLabel = new JLabel();
	JPasswordField currentPasswordValue = new JPasswordField();
	JLabel pword2Label = new JLabel();
	JLabel pword1Label = new JLabel();
	JPasswordField pword2 = new JPasswordField();
	JPasswordField pword1 = new JPasswordField();
	JButton okButton = new JButton();
	JButton closebutton = new JButton();
	/**
	 * Starts false and is changed only by OK or Cancel, so a window close leaves whatever value
	 * the last button set.
	 */
	public boolean bOK = false;

	public String getCurrent()
	{
		String PWord = new String(currentPasswordValue.getPassword());
		// Trimming drops leading and trailing spaces, so "  pw " and "pw" are returned alike.
		return ftUtil.safeString(PWord.trim());
    }
	public String getPassword2()
	{
		String PWord = new String(pword2.getPassword());
		return ftUtil.safeString(PWord.trim());
    }
	public String getPassword1()
	{
		String PWord = new String(pword1.getPassword());
		return ftUtil.safeString(PWord.trim());
    }

	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Dimension size = getSize();

			// Centers on the parent; for a parent at x 100 and width 800, a dialog 276 wide is
			// placed at x = 100 + (800 − 276) / 2 = 362.
			setLocation(bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);
		}

		super.setVisible(b);
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Only closing events whose source is this dialog are handled.
			if (object == EditPassWordDialog.this)
				passwdDialogwindowClosing(event);
		}
	}

	void passwdDialogwindowClosing(WindowEvent event)
	{
		passwdDialogwindowClosing_Interaction1(event);
	}

	void passwdDialogwindowClosing_Interaction1(WindowEvent event)
	{
		try {
			// hide the Dialog window.
			this.setVisible(false);
		} catch (Exception e) {
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
			{
				// bOK is set before hiding, so it already holds the result when the blocked
				// setVisible(true) call returns to the caller.
				bOK = true;
				setVisible(false);
            }
			else if (object == closebutton)
			{
				bOK = false;
				setVisible(false);
            }
		}
	}
}
