/*
 * Yes/No question dialog whose constructor builds, sizes and shows itself, so with modal true the
 * constructor returns only after an answer or a window close. Either button hides and disposes the
 * dialog. yesClicked then tells whether Yes was chosen; closing the window leaves it false.
 */
package COM.AldeNo.Apps.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuestionDialog extends JDialog
{

boolean bYes = false;

boolean mbSetYesAsDefault;

public boolean
yesClicked()
{
	return(bYes);
}

JButton yesButton, noButton;
JLabel titlelable;

  /**
   * Makes Yes the default button.
   */
  public QuestionDialog(JFrame parent, boolean modal, String title, String msg1, String msg2 )
  {
    this(parent, modal, title, msg1, msg2, true);
  }

  public QuestionDialog(JFrame parent, boolean modal, String title, String msg1, String msg2, boolean bSetYesAsDefault )
  {
    super(parent, modal );

    Container pane = getContentPane();
    pane.setLayout( new BorderLayout() );

	setVisible(false);
	//Allow Resizing
	setResizable(true);

	// The panel keeps JPanel's default FlowLayout, which ignores the region names given to add and
	// places the two labels in add order.
	JPanel panel = new JPanel();
	pane.add( "Center", panel );
	// first message line
	titlelable = new JLabel(msg1, JLabel.CENTER);
	titlelable.setFont( new Font("Dialog", Font.BOLD, 12 ) );
	panel.add( "North", titlelable);
	// second message line
	titlelable = new JLabel(msg2, JLabel.CENTER);
	titlelable.setFont( new Font("Dialog", Font.BOLD, 12 ) );
	panel.add( "Center", titlelable );

	panel = new JPanel();
	// yes button
	yesButton = new javax.swing.JButton("Yes");
	yesButton.setFont( new Font("Dialog", Font.BOLD, 12 ) );
	panel.add( "West", yesButton);
	// no button
	noButton = new javax.swing.JButton("No");
	noButton.setFont( new Font("Dialog", Font.BOLD, 12 ) );
	panel.add( "East", noButton );
	pane.add( "South", panel );

	PEWindow aPEWindow = new PEWindow();
	addWindowListener(aPEWindow);

	PEAction lPEAction = new PEAction();

	noButton.addActionListener(lPEAction);
	yesButton.addActionListener(lPEAction);

	// Set before setVisible(true) because windowOpened reads it to pick the default button.
	mbSetYesAsDefault = bSetYesAsDefault;
	doLayout();
	setSize(250, 130);
	setTitle( title );		
	setVisible(true);
	// Requires a non-null parent; with a modal dialog this line and the ones after it run only
	// after the dialog has closed.
	parent.setCursor(Cursor.getDefaultCursor());

	try {
		noButton.requestFocus();
		}
	catch(Exception e2)  { }

	mbSetYesAsDefault = bSetYesAsDefault;
  }

  /**
   * Centres the dialog on the parent's bounds before showing it; for example, a parent at x 0 and
   * 1000 wide with this 250-wide dialog gives x 375.
   */
  public void setVisible( boolean b )
  {
    if ( b )
    {
      //Centers the window
      Rectangle r1 = getParent().getBounds();
      Rectangle r2 = getBounds();
      setLocation( r1.x + (r1.width - r2.width)/2, 
		   r1.y + (r1.height - r2.height)/2 );
    }

    super.setVisible( b );
  }

class PEWindow extends java.awt.event.WindowAdapter
{
    public void windowClosing(java.awt.event.WindowEvent event)
    {
	Object object = event.getSource();
	if (object == QuestionDialog.this)
	    QuestionDialog_WindowClosing(event);
    }
    /**
     * Makes the chosen button the default, so Enter presses it, and gives it focus.
     */
    public void windowOpened(java.awt.event.WindowEvent event)
    {
       JButton but;

        if(mbSetYesAsDefault)
        	but = yesButton;
        else
        	but = noButton;

	getRootPane().setDefaultButton(but);
        but.setRequestFocusEnabled(true);
        but.requestFocus();
    }
}

//hide and dispose the dialog
void QuestionDialog_WindowClosing(java.awt.event.WindowEvent event)
{
	// Hiding ends a modal show, letting the constructor return; dispose then releases the window.
	setVisible(false);
	dispose();
}

class PEAction implements java.awt.event.ActionListener
{
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == noButton)
		noButton_Clicked(event);
	    else if (object == yesButton)
		yesButton_Clicked(event);
	}
}

  void yesButton_Clicked(java.awt.event.ActionEvent event)
  {
	    // Set before closing so yesClicked reads true once the modal show has returned.
	    bYes = true;
	    QuestionDialog_WindowClosing(null);
  }

  void noButton_Clicked(java.awt.event.ActionEvent event)
  {
	    QuestionDialog_WindowClosing(null);
  }
}
