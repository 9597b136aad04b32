/*
 * Non-modal dialog that shows a label above a progress bar, centred on its parent.
 */
package COM.AldeNo.Apps;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ProgressDialog extends JDialog {
    int mValue = 0 ;
    JProgressBar mProgBar ;

    public ProgressDialog( JFrame Parent, String Title, String label ) {
        super( Parent, Title, false ) ;
        JPanel Panel = new JPanel();
        JLabel Label = new JLabel( label ) ;
        mProgBar = new JProgressBar() ;
        mProgBar.setValue(0) ;
        mProgBar.setForeground(Color.blue) ;
        Panel.add( Label, "North" ) ;
        Panel.add( mProgBar ) ;
        getContentPane().add( Panel ) ;
	setSize(200,100);
        setLocationRelativeTo( Parent ) ;
        paintAll( getGraphics() ) ;
    }

    /**
     * Sets the bar, whose default range is 0 to 100, and paints at once through getGraphics; that
     * returns null before the dialog is displayable, hence the check before dispose.
     */
    public void SetValue( int Value ) {
	mProgBar.setValue( Value ) ;
        java.awt.Graphics g = getGraphics() ;
        paintAll( g ) ;
        if ( g != null ) g.dispose() ;
     }
}
