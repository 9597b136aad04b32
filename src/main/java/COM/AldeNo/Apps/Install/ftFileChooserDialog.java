/*
 * Builds a modal wizard step in which the user types or browses for a file or folder path. The
 * caller sets the button labels and heading text, chooses whether only directories may be picked,
 * and registers action listeners. The Choose button is handled inside the dialog: it opens a file
 * chooser and copies the picked path into the text field. Exit, Previous, Next and Help clicks,
 * and closing the window, become Folder_* action commands passed to the registered listeners,
 * which can then read the captured path through getSearchValue.
 */
package COM.AldeNo.Apps.Install;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.LogFactory;

public class ftFileChooserDialog extends JDialog implements ActionListener
{

    /**
     * Prefix put in front of log messages so that they show which class and method wrote them.
     */
    private static String classID = "ftFileChooserDialog.";

    public ftFileChooserDialog(JFrame parentFrame, String title)
    {
        // Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
        // hidden or disposed.
        super(parentFrame, true);

        this.parentFrame = parentFrame;

        setTitle(title);

        this.setSize(400, 350);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        this.getContentPane().add(contentPane);

        // With a null layout every component is placed by the absolute setBounds calls below; the
        // later setSize(491, 451) is the size the dialog ends up with, so the button row at y=396
        // fits inside it.
        getContentPane().setLayout(null);
        setSize(491, 451);
        setVisible(false);

        // The components used here are created by field initialisers, which run before this
        // constructor body, so they already exist at this point.
        JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        getContentPane().add(JPanel1);
        JPanel1.setBounds(0, 0, 0, 0);
        headingLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        getContentPane().add(headingLabel);
        headingLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        headingLabel.setBounds(36, 12, 432, 36);
        getContentPane().add(textLabel);
        textLabel.setForeground(Color.black);
        textLabel.setBounds(24, 108, 444, 24);
        // These action commands are never read here; actionPerformed tells the buttons apart by
        // event source, and the forwarded event carries its own Folder_* command instead.
        exitButton.setActionCommand("Exit");
        getContentPane().add(exitButton);
        exitButton.setBounds(12, 396, 84, 24);
        previousButton.setActionCommand("Previous");
        getContentPane().add(previousButton);
        previousButton.setBounds(276, 396, 96, 24);
        helpButton.setActionCommand("Help");

        getContentPane().add(helpButton);
        helpButton.setBounds(108, 396, 70, 24);
        nextButton.setActionCommand("Next");
        getContentPane().add(nextButton);
        nextButton.setBounds(384, 396, 84, 24);
        getContentPane().add(valueField);
        valueField.setBounds(24, 156, 444, 24);
        chooseButton.setActionCommand("Choose...");
        getContentPane().add(chooseButton);
        chooseButton.setBounds(360, 204, 96, 24);

        // All five buttons report to this dialog; only the Choose click is handled locally, and
        // the other four are forwarded to the registered listeners.
        chooseButton.addActionListener(this);
        exitButton.addActionListener(this);
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        helpButton.addActionListener(this);

        // Closing the window sends the same Folder_Exit command as the Exit button; the window is
        // also disposed through DISPOSE_ON_CLOSE.
        addWindowListener(new WinAdapter(this));

    }

    public void setExitButtonEnabled(boolean value)
    {
        exitButton.setEnabled(value);
    }

    public void setPreviousButtonEnabled(boolean value)
    {
        previousButton.setEnabled(value);
    }

    public void setNextButtonEnabled(boolean value)
    {
        nextButton.setEnabled(value);
    }

    public void setHelpButtonEnabled(boolean value)
    {
        helpButton.setEnabled(value);
    }

    public void setExitButtonText(String value)
    {
        exitButton.setText(value);
    }

    public void setPreviousButtonText(String value)
    {
        previousButton.setText(value);
    }

    public void setNextButtonText(String value)
    {
        nextButton.setText(value);
    }

    public void setChooseButtonText(String value)
    {
        chooseButton.setText(value);
    }

    public void setHelpButtonText(String value)
    {
        helpButton.setText(value);
    }

    /**
     * Fills the visible heading, prompt and field text, but does not update the stored search
     * value, so getSearchValue keeps its old value until a button is clicked or a path is chosen.
     */
    public void setSearchStrings(String dialogHeading, String searchHeading, String searchValue,
        boolean DIR_ONLY)
    {
        headingLabel.setText(dialogHeading);
        textLabel.setText(searchHeading);
        valueField.setText(searchValue);
        this.DIR_ONLY = DIR_ONLY;
    }

    /**
     * Changes only the stored value returned by getSearchValue; the text shown in the field stays
     * as it is.
     */
    public void setSearchValue(String searchValue)
    {
        localSearchValue = searchValue;
    }

    /**
     * Returns null until setSearchValue has been called, either directly or when a button click or
     * a chosen path copies the field text.
     */
    public String getSearchValue()
    {
        return localSearchValue;
    }

    class WinAdapter extends WindowAdapter
    {
        ftFileChooserDialog frame = null;

        public WinAdapter(ftFileChooserDialog frame)
        {
            this.frame = frame;
        }

        /**
         * Unlike the button path, this does not copy the field text into the search value before
         * notifying listeners.
         */
        public void windowClosing(WindowEvent event)
        {
            ActionEvent e = new ActionEvent(event, ActionEvent.ACTION_PERFORMED, "Folder_Exit");
            listeners.actionPerformed(e);
        }

    }

    public void actionPerformed(ActionEvent event)
    {
        String actionCommand = null;

        if (event.getSource() == chooseButton) {
            JFileChooser fileChooser = new JFileChooser();
            // The chooser title reuses the heading, so a heading of "Select Folder" gives the
            // title "Please Select Folder".
            fileChooser.setDialogTitle("Please " + headingLabel.getText());

            if (DIR_ONLY)
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            // Blocks until the chooser closes; "Open" is the text on its approve button.
            int returnValue = fileChooser.showDialog(this, "Open");

            if (returnValue == JFileChooser.APPROVE_OPTION) {
                File homeDir = fileChooser.getSelectedFile();
                // The chosen path replaces the field text and is stored as the search value right
                // away; cancelling or an error leaves both unchanged and only writes a log entry.
                valueField.setText(homeDir.toString());
                setSearchValue(valueField.getText());
            } else {
                LogFactory.getLog("com.fatwire.logging.cs.install").info(
                    classID + "actionPerformed: User cancelled current operation.");
            }

        } else {

            // Maps the clicked button to the command sent to listeners; if the source is none of
            // the four buttons, the command stays null.
            if (event.getSource() == exitButton)
                actionCommand = "Folder_Exit";
            else if (event.getSource() == previousButton)
                actionCommand = "Folder_Previous";
            else if (event.getSource() == nextButton)
                actionCommand = "Folder_Next";
            else if (event.getSource() == helpButton)
                actionCommand = "Folder_Help";

            // The field text is captured before listeners run, so a listener that calls
            // getSearchValue sees what the user typed.
            setSearchValue(valueField.getText());

            ActionEvent e =
                new ActionEvent(event, ActionEvent.ACTION_PERFORMED, actionCommand);
            listeners.actionPerformed(e);
        }
    }

    // Listeners for FileChooserDialog actions.
    public synchronized void addActionListener(ActionListener l)
    {
        // The multicaster chains the listeners so that every registered listener receives each
        // forwarded event; synchronized keeps concurrent add and remove calls from losing an
        // update.
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        listeners = AWTEventMulticaster.remove(listeners, l);
    }

    JPanel JPanel1 = new JPanel();
    JLabel headingLabel = new JLabel();
    JLabel textLabel = new JLabel();
    JButton exitButton = new JButton();
    JButton previousButton = new JButton();
    JButton nextButton = new JButton();
    JButton helpButton = new JButton();
    JTextField valueField = new JTextField();
    JButton chooseButton = new JButton();

    private JFrame parentFrame;

    /**
     * Head of the multicaster chain; it stays null until the first listener is added.
     */
    private ActionListener listeners = null;
    private String localSearchValue = null;
    /**
     * When true, the file chooser opened by the Choose button accepts only directories.
     */
    private boolean DIR_ONLY;

}
