package COM.AldeNo.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will host any POP3-specific functions we need to parse mail
 * replies.
 * 
 */

public class Popmail {

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	// key under which the message body is stored
	public static final String body = "body";

	// tcp/ip socket:
	protected Socket mSock = null; // POP3 server
	// latest line:
	protected String mLine = null; // in input buffer
	// POP3 server response:
	protected static final String ok = "+OK"; // a normal POP3 message response
	/**
	 * Default wait for the Connector thread, in milliseconds (120 seconds); setTimeout replaces
	 * it.
	 */
	protected static final int _timeout = 120000;
	protected DataInputStream mIn = null;// socket input stream
	PrintWriter mOut;// socket output stream
	SMTP mSMTP;
	int timeout = _timeout;

	// parseHeader
	void parseHeader(final Hashtable h, String l) {
		try {

			// A colon at index 0 is skipped as well, since the name would be empty; a null line
			// throws and is swallowed below.
			int i = l.indexOf(':');
			if (i > 0) {// ignore lines without a colon
				String s = l.substring(0, i).trim();
				l = l.substring(i + 1).trim();
				if (ftUtil.goodString(s) && ftUtil.goodString(l)) {
					// Names are lowercased, so "Subject" and "SUBJECT" share one key and the later
					// line wins.
					h.put(s.toLowerCase(), l);
				}
			}
		} catch (Exception e) {
			// ignore any exceptions
		}
	}

	// connect
	// - connects to the given Pop3 server & user using the given password
	boolean connect(final String host, final String user, final String password) {
		try {
			// The POP3 port 110 is fixed; there is no way to pass another.
			mSock = new Socket(host, 110);// open a socket to the POP3 port

		} catch (Exception e) {
			log.error("Socket connection to " + host + " failed!", e);
			close();
			return false;
		}
		try {
			mIn = new DataInputStream(new BufferedInputStream(mSock
					.getInputStream()));
			mOut = new PrintWriter(new BufferedOutputStream(mSock
					.getOutputStream()));

		} catch (IOException e) {
			log.error("Could not open streams to " + host + "!", e);
			close();
			return false;
		}
		mSMTP = new SMTP(host);
		try {
			// If the thread is still alive after timeout milliseconds, its bCheck flag is cleared
			// and connect reports failure.
			final Connector connecter = new Connector(this);
			connecter.start();
			connecter.join(timeout); // wait for the connection up to the timeout
			if (connecter.isAlive()) {
				connecter.bCheck = false; // we got here prematurely.
				log.error("(connection timeout)");
				close();
				return false;
			}
		} catch (Exception e) {
		}
		// give the user name
		putLine("USER " + user);
		// Only the first three characters are compared, so any reply starting with "+OK" is
		// accepted.
		if (getLine() == null || !mLine.regionMatches(0, ok, 0, 3)) {
			log.error("Retrieval error: User wasn't accepted!");
			close();
			return false;
		}
		// give the password
		putLine("PASS " + password);
		if (getLine() == null || !mLine.regionMatches(0, ok, 0, 3)) {
			log.error("Retrieval error: Password wasn't accepted!");
			close();
			return false;
		}
		return true;
	}

	// disconnect
	// - sends the QUIT and disconnects the socket
	void disconnect() {
		putLine("QUIT");
		getLine();
		close();
	}

	// getMessageIDS
	// - builds a list of all message ids in a server's mailbox
	Vector getMessageIDS() {
		// Starts with room for 20 entries and grows by 10.
		final Vector popID = new Vector(20, 10);
		putLine("UIDL");
		getLine();
		if (!mLine.regionMatches(0, ok, 0, 3)) {
			log.error("Retrieval error: POP3 server error on UIDL!");
			return null;
		}
		// build a table of mail message id's
		getLine();
		while (!mLine.equals(".")) {
			popID.addElement(mLine);
			if (getLine() == null) {
				return null;
			}
		}
		return popID;
	}

	// close
	protected void close() {
		if (mSock == null) {
			return;
		}
		try {
			mSock.close();
		} catch (IOException e) {
			log.error("Socket close error!");
		}

	}

	// getline
	protected String getLine() {
		try {
			mLine = mSMTP.readLine(mIn).trim();
		} catch (Exception e) {
			// SocketTimeoutException, IOException
			log.error("Read error! Failure in POP3");
			return null;
		}
		return mLine;
	}

	// putline
	protected void putLine(final String str) {
		mOut.print(str);
		mOut.print("\r\n");
		mOut.flush();
	}

	/**
	 * t is in seconds, e.g. 30 gives 30000 ms; zero or negative keeps the current value.
	 */
	public void setTimeout(final int t) {
		if (t > 0) {
			// if there is a timeout value specified
			timeout = t * 1000;
		}
	}

	// getMessages
	// - returns a Vector of messages (Hashtables) for the given
	// userid & password coming off of the given server. The
	// bRemove flag, if true, will cause the messages to
	// be removed from the server.
	public Vector getMessages(final String host, final String user,
			final String password, final boolean bRemove) {
		if (!connect(host, user, password)) {
			return null;
		}

		// Once connected, disconnect runs in finally on every path, including the early null
		// returns.
		boolean bConnected = true;
		try
		{
			final Vector msgs = getMessageIDS();
			int sz;

			// An empty mailbox returns null rather than an empty Vector; sz is assigned only when
			// msgs is non-null.
			if ((msgs == null) || ((sz = msgs.size()) < 1)) {
				return null;
			}

			Hashtable themsg;
			StringBuffer bf;
			for (int j = 0; j < sz; j++) {

				try
				{
					// get the message
					final String mline = (String) msgs.elementAt(j);
					// The message number is the text before the first space; a line without a
					// space throws StringIndexOutOfBoundsException and that message is skipped.
					final String msg = mline
							.substring(0, mline.indexOf(" ")).trim();

					putLine("RETR " + msg);

					getLine();

					themsg = new Hashtable();
					if (mLine.substring(0, 3).equalsIgnoreCase("+OK")) {
						// loop over the list of headers
						while (!mLine.equals("")) {

							// Headers end at the first empty line; that line reaches parseHeader
							// and is ignored there for lacking a colon.
							if (getLine() == null) {
								return msgs;
							}

							parseHeader(themsg, mLine);

						}// end while

						// loop over the message's remaining lines
						bf = new StringBuffer();
						// The first pass appends the blank separator line, so the body always
						// starts with "\n"; the closing "." is left out.
						while (!mLine.equals("."))
						{
							bf.append(mLine);
							bf.append('\n');

							if (getLine() == null) {
								return msgs;
							}
						}// end while

						themsg.put(Popmail.body, bf.toString());
						// The id string at index j is replaced by the parsed message; messages
						// that fail keep their id string.
						msgs.setElementAt(themsg, j);

						// Mark the message for deletion
						if (bRemove) {
							// DELE only marks the message; POP3 removes marked messages when QUIT
							// is handled in disconnect.
							putLine("DELE " + msg);
							getLine();

							if (!mLine.regionMatches(0, ok, 0, 3)) {
								// no such message?
								log.error("Delete error: no such message ("
										+ msg + ")!");
							}
						}// endif bRemove
					}
					else {
						log.error("Could not retrieve message " + msg);
						log.error("Response: '" + mLine + "'");
					}
				}
				catch (final StringIndexOutOfBoundsException e) {
					// any exception - ignored
				} catch (final Exception io)
				{
					// skip this message
				}
			}// endfor j
			return msgs; // return all the messages we got
		}
		catch (final Exception ee) {
			return null;
		}
		finally {
			// give the server the nice DISCONNECT
			if (bConnected) {
				disconnect();
			}
		}
	}// getMessages
}
