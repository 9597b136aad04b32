/*
 * Shows an empty, blue-filled dialog placed at the screen's top-left corner, used as the backdrop
 * for the install screens. It disposes of itself when the window is closed.
 */
package COM.AldeNo.Apps.Install;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ftInstallBackground extends JDialog
{
    public ftInstallBackground()
    {
        getContentPane().setLayout(null);
        getContentPane().setBackground(new Color(128, 128, 255));
        setSize(1024, 860);
        setVisible(false);
        setTitle("Install");
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
    }

    public ftInstallBackground(String title)
    {
        this();
        setTitle(title);
    }

    public void setVisible(boolean b)
    {
        // Each time the dialog is shown it is moved back to the origin, so it always covers the
        // same screen area.
        if (b)
            setLocation(0, 0);
        super.setVisible(b);
    }

    public void addNotify()
    {
        // The size is read before the native peer exists; after super.addNotify the insets are
        // known, and the window is grown so that the content area keeps this size. For example,
        // insets of 30 top and 0 bottom turn a height of 860 into 890.
        Dimension d = getSize();
        super.addNotify();

        // The flag makes the inset adjustment run only once, even if addNotify is called again.
        if (fComponentsAdjusted)
            return;

        Insets ins = getInsets();
        setSize(ins.left + ins.right + d.width, ins.top + ins.bottom + d.height);

        Component[] components = getContentPane().getComponents();
        // Each child is shifted by the left and top insets so that it stays at the same spot
        // relative to the enlarged frame.
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(ins.left, ins.top);
            components[i].setLocation(p);
        }

        fComponentsAdjusted = true;
    }

    boolean fComponentsAdjusted = false;

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            if (object == ftInstallBackground.this)
                ftInstallBackground_WindowClosing(event);
        }
    }

    void ftInstallBackground_WindowClosing(WindowEvent event)
    {
        dispose();
    }
}
