package COM.AldeNo.Apps;

import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftUtil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Window without frame, in the middle of the screen, showing CatalogMover's version while the
 * program starts. It shows on construction and goes with die().
 */
public class SplashScreen extends JWindow
{
	public SplashScreen()
	{
		JLabel label = new JLabel("<html>" + ftUtil.replaceAll(FBuild.getVersion("CatalogMover"), "\n", "<br>") + "</html>");
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
			BorderFactory.createEmptyBorder(20, 20, 20, 20)));
		getContentPane().add(label);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void die()
	{
		setVisible(false);
		dispose();
	}
}
