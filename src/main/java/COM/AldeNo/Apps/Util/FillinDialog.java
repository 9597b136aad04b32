/*
 * A modal dialog that collects several text values. Callers size it through the constructor, load
 * each label and starting value with setValue, and then call run, which builds one label and text
 * field per entry and shows the dialog. Because the dialog is modal, run returns only after OK or
 * Cancel disposes it. OK copies each field's trimmed text into values. Cancel sets the flag that
 * noButtonHit reads and leaves the values as they were loaded. Callers then read the results by
 * index with getValue.
 */
package COM.AldeNo.Apps.Util;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
* Modal dialog asking for a set of values, one labelled text field per value.
*/
public class FillinDialog extends JDialog {
	Vector valTexts;
	JButton okButton;
	JButton noButton;
	/**
	 * Only Cancel sets this; closing the window from its frame leaves it false and leaves the
	 * values unchanged.
	 */
	boolean bNoButton = false;
	public boolean noButtonHit(){return bNoButton;}

	String values[];
	String titles[];
	int ntitles;
	Frame parent;
	public String getValue(int i){return values[i];}
	/**
	 * Returns null instead of throwing when index i has no field, which is true for every index
	 * until run builds the fields.
	 */
	JTextField getTextField(int i){
		try{
			return (JTextField)valTexts.elementAt(i);
		}catch(Exception e){}
		return null;
	}
	/**
	 * Before run, only the arrays change; after run, the field on screen is updated too. i must be
	 * below ntitles, or the array store throws.
	 */
	public void setValue(int i,String title, String value){
		values[i] = value;
		titles[i] = title;
		JTextField tf = getTextField(i);
		if(tf!=null)tf.setText(value);
	}

	/**
	 * ntitles fixes the size of both arrays and the number of rows; zero gives a dialog that has
	 * only the buttons.
	 */
	public FillinDialog(Frame parent, String title,int ntitles) {
		super(parent,title,true);
		this.parent = parent;
		this.ntitles = ntitles;
		values = new String[ntitles];
		titles = new String[ntitles];
		valTexts = new Vector(ntitles);
	}
	public void run(){
		init(parent);
	}
	void init(Frame parent){
		String fudge = " ";
		setVisible(false);

		KeyStroke ReturnKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

		Container cc = getContentPane();
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		cc.setLayout(gb);
		for(int ii=0;ii<ntitles;ii++){
			JLabel l = new JLabel(titles[ii],JLabel.CENTER);
			l.setFont(new Font("Dialog",Font.BOLD,12));
			c.insets = new Insets(12,12,0,12);
			c.weightx = 1.0;
			c.fill = GridBagConstraints.NONE;
			// REMAINDER ends the row after each component, so the labels and fields stack in one
			// column, each label above its field.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.NORTHWEST;
			gb.setConstraints(l,c);
			cc.add(l);

			JTextField tf = new JTextField();
			tf.setText(values[ii]);
			// Removes the Enter binding from the field's keymap so the key is left for the default
			// OK button set below.
			tf.getKeymap().removeKeyStrokeBinding(ReturnKey);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			gb.setConstraints(tf,c);
			cc.add(tf);
			valTexts.addElement(tf);
		}


		// A grid of four cells with blank labels at both ends keeps OK and Cancel in the middle
		// two equal cells.
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1,4));
		okButton = new JButton();
		okButton.setFont(new Font("Dialog",Font.BOLD,12));
		okButton.setText("OK");
		p.add(new Label(fudge));
		p.add(okButton);

		noButton = new JButton();
		noButton.setFont(new Font("Dialog",Font.BOLD,12));
		noButton.setText("Cancel");
		p.add(noButton);
		p.add(new JLabel(fudge));


		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(12,12,12,12);
		gb.setConstraints(p,c);
		cc.add(p);



		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		noButton.addActionListener(lSymAction);
		// Height is 100 pixels per entry plus 30, so three entries give a 350 by 330 dialog.
		setSize(350,ntitles*100+30);
		this.doLayout();

		// Focus is requested here and again in windowOpened, because a request made before the
		// window is shown may not take effect.
		JTextField tf = getTextField(0);
		if(tf != null)tf.requestFocus();
		getRootPane().setDefaultButton(okButton);
		// Because the dialog is modal, this call blocks until a button disposes it.
		setVisible(true);
	}
	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowOpened(WindowEvent event) {
			JTextField tf = getTextField(0);
			if(tf != null ){
				tf.setRequestFocusEnabled(true);
				tf.requestFocus();
			}
		}
	}
	public void setVisible(boolean b){

		if (b) {
			// Centers the dialog on its parent: an 800x600 parent at (0,0) and a 350x330 dialog
			// give the location (225,135).
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
			bounds.y + (bounds.height - abounds.height)/2);

		}
		super.setVisible(b);
	}
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
			else if (object == noButton)
				noButton_Clicked(event);
		}
	}
	void okButton_Clicked(ActionEvent event) {
		for(int ii=0;ii<ntitles;ii++){
			// getTextField cannot return null here, because OK exists only after init has added
			// all ntitles fields.
			values[ii] = getTextField(ii).getText().trim();
		}
		dispose();
	}
	void noButton_Clicked(ActionEvent event) {
		bNoButton = true;
		dispose();
	}
}
