/*
 * Opens a window whose single label is handed, together with a port, to DebugListenerMonitor;
 * closing the window ends the process.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Apps.Debugger.DebugListenerMonitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class DebugListener extends javax.swing.JFrame {

    private static final String title = "CSSE Debug Listener" ;
    private static final String umsg = "Usage: java COM.AldeNo.Apps.DebugListener <-port p#>" ;
    /**
     * Port used when no -p option is given.
     */
    public static final int dbport = 1025 ;

    JLabel mText = new JLabel() ;

    public static void main(String[] args) {
	int port = dbport ;
	if (args.length > 0) {
	    for ( int i = 0 ; i < args.length ; i++ ) {
		// Any argument starting with -p, such as -port, takes the next argument as the port; a
		// missing or non-numeric value prints usage and exits with -1.
		if (args[i].startsWith("-p")) {
		    try {
			i++ ;
			port = Integer.parseInt(args[i]) ;
		    } catch (Exception e) { usage() ; System.exit(-1) ; }
		}
	    }
	}
	new DebugListener(port) ;
    }

    private DebugListener(int port) {
	super(title);
	setVisible(true) ;
	addWindowListener( new FrameCloser(this) ) ;
	getContentPane().add(mText) ;
	new DebugListenerMonitor(port, mText) ;
	pack();
    }

    private class FrameCloser extends WindowAdapter {
	DebugListener mListen ;
	public FrameCloser( DebugListener l ) { mListen = l ; }
	@Override
	public void windowClosing( WindowEvent event ) {
	    Object source = event.getSource() ;
	    // Only the listener's own frame triggers shutdown with status 0.
	    if ( source == mListen ) {
		mListen.setVisible(false) ;
		mListen.dispose() ;
		System.exit(0) ;
	    }
	}
    }

    private static void usage() {
	System.out.println(umsg);
    }

}
