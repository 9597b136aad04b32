/*
 * Installer welcome page that, whenever the layout is rebuilt, adds a banner image to the control
 * panel, read from a path given by a property in a file in the install directory. Next is enabled
 * only when every control on the page has the value it needs.
 */
package COM.AldeNo.Apps.Install;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ftJWelcomeDialog extends ftJDialog
{
    public ftJWelcomeDialog(Object objCaller, String sTitle, int nControlCount, InstallActionManager mgr)
    {
        super(objCaller, sTitle, nControlCount, mgr);
    }

    protected void reinit()
    {
        String  sPropValMain;

        try{
            // The base layout is rebuilt first, so the banner panel is added on top of it.
            super.reinit();

            if(getJDialog()!=null)
            {
                // set the logo values
                JPanel panStatusBar = new JPanel();

                m_contentPane = getJDialog().getContentPane();
                panStatusBar.setLayout(new BorderLayout());
                String sDir = getInstallDirectory();

                // The banner image path comes from the csinstalldialogbannermain property in the
                // install directory's property file.
                sPropValMain = getPropertyValFromFile(sDir,"csinstalldialogbannermain");
                getJDialog().getContentPane().add(m_panControls, BorderLayout.EAST);
                ImageIcon iconMain = createImageIcon(sPropValMain,"BannerMain");
                panStatusBar.setBackground(new Color(226,226,226));
                if(CSSetupEngine.isNT())
                {
                    panStatusBar.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.white));
                }
                else
                {
                    panStatusBar.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.white));

                }
                panStatusBar.add(new JLabel(iconMain), BorderLayout.CENTER);

                m_panControls.add(panStatusBar, BorderLayout.EAST);
            }
        }
        catch(Exception e)
        {
            // Any failure while building the banner is printed and not rethrown, so reinit returns
            // normally.
            e.printStackTrace();
        }

    }

    /**
     * Next stays enabled when the control list is empty; when there is no dialog, nothing is
     * changed.
     */
    protected synchronized void setNextButtonState()
    {
        if  (getJDialog()!=null)
        {

             boolean bEnable = true;

             // Check to see whether all of the controls have the values they need
             int nSize = m_vControls.size();
             for(int ni = 0; ni < nSize; ni++)
             {
                 ftJDialogControl ctrl = (ftJDialogControl) m_vControls.elementAt(ni);
                 if(!ctrl.necessaryValuePresent())
                 {
                     bEnable = false;
                     break;
                 }
             }
             m_butNext.setEnabled(bEnable);
        }
    }
}
