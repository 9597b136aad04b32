/*
 * Listens on a TCP port for debugger connections and hands each accepted socket to one reusable
 * DebugSession. Construction starts a SocketAcceptor thread right away. That thread opens the
 * ServerSocket, reports failure through an optional JLabel, and loops on accept until closeme sets
 * the shared closed flag. Each accepted socket gets reader and writer streams and is passed to the
 * Swing event thread through SessionStarter. The frame, desktop, layer and class name are only
 * stored here and returned by getters.
 */
package COM.AldeNo.Apps.Debugger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class DebugListenerMonitor
{	
	public static final int dbport = 1025;
	
	private boolean bClosed = false;
	public boolean closed()
	{
		return bClosed;
	}

	private int mPort;
	private JLabel mMsg = null;
	private DebugSession session;
	protected static final String errListen = "Unable to listen for Debugging Sessions";
	protected static final String listen = "Listening for Debugging Sessions on ";
	
	public void put(DebugSession s) {
		session = s;
	}
	
	private String mClassName = null;
	private JInternalFrame mFrame = null;
	private JLayeredPane mDesktop = null;
	private Integer mLayer;
	public boolean standAlone() { return mFrame == null; }
	public JInternalFrame frame() { return mFrame; }
	public JLayeredPane desktop() { return mDesktop; }
	public Integer layer() { return mLayer; }
	public String frameClass() { return mClassName; }
	
	
	SocketAcceptor socketAcceptor = null;
	
	public DebugListenerMonitor (int port, JLabel msg)
	{
		init (port, msg);
	}
	
	public DebugListenerMonitor (int port, JLabel msg, JInternalFrame frame, JLayeredPane desktop, Integer layer, String frameClassName)
	{
		mFrame = frame;
		mDesktop = desktop;
		mLayer = layer;
		mClassName = frameClassName;
		init(port, msg);
	}
	
	private void init (int port, JLabel msg) {
		// A negative port falls back to dbport, 1025; so -1 gives 1025, while 0 is handed to
		// ServerSocket as is, which binds any free port.
		mPort = (port < 0) ? dbport : port;
		mMsg = msg;
		if (mMsg != null) {
			mMsg.setText(listen + mPort);
		}	
		// The acceptor starts only after mPort and mMsg are set, because its run method reads
		// both.
		socketAcceptor = new SocketAcceptor(this);
		socketAcceptor.start();
	}
	
	/**
	 * The flag is set before the server socket is closed. The exception this raises in the blocked
	 * accept is then taken as shutdown and not reported as a failure.
	 */
	public void closeme() {
		bClosed = true;
		try {
			socketAcceptor.closeme();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SocketAcceptor extends Thread {
		protected ServerSocket serverSocket = null;
		DebugSession curSession = null;
		DebugListenerMonitor mMonitor;
		
		void closeme() {
			closeSocket ();
			if (curSession != null) {
				curSession.closeme();
			}
		}
		
		SocketAcceptor(DebugListenerMonitor m)
		{
			mMonitor = m;
		}
		
		@Override
		public void run() {
			// If closeme ran before this thread started, no socket is opened.
			if (mMonitor.closed()) {
				System.out.println ("Monitor shutdown");
				return;
			}
			try {
				System.out.println("Opening serverSocket on port " + mPort);
				serverSocket = new ServerSocket(mPort);
			} catch (IOException e) {
				System.out.println("Failed to create server socket on port dbport: " + e.getMessage());
			} catch (Exception ie) {
				// serverSocket remains null
				System.out.println("Failed to create server socket on port dbport: " + ie.getMessage());
			}
						
			// serverSocket is still null here after any exception; the label is updated on the
			// event thread.
			if( serverSocket == null ) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (mMsg != null) {
							mMsg.setText(errListen);
						}
					}
				});

				return;			
			}
			// Covers a closeme call made while the socket was being opened, when closeSocket there
			// could still see a null serverSocket.
			if (mMonitor.closed()) {
				closeSocket();
				return;
			}
			while (!bClosed) {
				System.out.println("SocketAcceptor in run loop...");
				Socket debugSocket = null;
				try {
					debugSocket = serverSocket.accept();
					InputStreamReader
							inStream = new InputStreamReader(debugSocket.getInputStream());
					OutputStreamWriter
							outStream = new OutputStreamWriter(debugSocket.getOutputStream());
					
					SessionStarter ss = new SessionStarter (mMonitor, debugSocket, inStream, outStream);
					// SessionStarter extends Thread but is given to invokeLater, so its run
					// executes on the event dispatch thread and not as a thread of its own.
					SwingUtilities.invokeLater(ss);
					
				} catch (Exception e) {
					if (!bClosed) {
						System.out.println("Failed to accept debugging connection: " + e.getMessage());
						// A null socket means accept itself failed, so listening stops and the
						// label shows the error. Otherwise only stream setup failed, and just that
						// connection is dropped.
						if (debugSocket == null) {
							closeSocket();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (mMsg != null) {
										mMsg.setText(errListen);
									}
								}
							});
							break;
						}
						try {
							debugSocket.close();
						} catch (IOException ce) {
						}
					}
				}
				Thread.yield();
			} // while !bClosed
		}
		
		protected void closeSocket() {
			try {
				if (serverSocket != null) {
					serverSocket.close();
					System.out.println("Monitor closed socket.");
				}
			} catch (Exception e) {
			}
		}
		
		private class SessionStarter extends Thread {
			Socket debugSocket = null;
			InputStreamReader  inStream = null;
			OutputStreamWriter outStream = null;
			DebugListenerMonitor mMonitor;
			
			private SessionStarter(DebugListenerMonitor m, Socket s, InputStreamReader i, OutputStreamWriter o) {
				mMonitor = m;
				debugSocket = s; inStream = i; outStream = o;
			}
			
			private void closeDebugSocket() {
				try {
					debugSocket.close();
				} catch (IOException e) {
				}
			}
			
			@Override
			public void run() {
				// A connection already queued when the monitor closed is discarded.
				if (mMonitor.bClosed) {
					closeDebugSocket();
					return;
				}
				// The first connection creates the session and keeps it in curSession so that
				// closeme can close it later.
				if( curSession == null )
				{
					System.out.println ("Creating new debug session...");
					curSession = new DebugSession (mMonitor,
												   debugSocket,
												   inStream,
												   outStream,
												   false);
					if (mFrame != null) {
						try {
							curSession.setTitle(mFrame.getTitle());
						} catch (Exception e) {}
					}
						
				} else if (curSession.getActiveState() == DebugSession.ActiveState.Done) {
					// reuse this DebugSession
					System.out.println ("Debug session state == DONE");
					curSession.beginSession(debugSocket, inStream, outStream, false);
				} else {
					closeDebugSocket();
					System.out.println ("UNHANDLED CONDITION in run()");	
				}
				
			}
		}
	}
}
