/*
 * Runs one worker that keeps taking batches of rows from the MirrorEngine, posts each batch over
 * HTTP and hands the response back to the engine, stopping as soon as any step returns false. The
 * transport depends on the constructor: without an HttpAccess it uses a PostConnection that it
 * builds from the engine's server, proxy, protocol and cookie fields, and with one it sends a new
 * ContextAwarePost on each pass. Failures are reported back to the engine through its
 * connectFailedInThread and postFailedInThread methods.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.ftErrors;

import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.Response;

import java.io.FileNotFoundException;

class MirrorThread extends Thread {
	protected MirrorEngine m_MirrorEngine;
	protected String m_cgi;

	private HttpAccess m_access;

	/**
	 * Shared by every instance and used only to number each thread's name.
	 */
	private static volatile int counter = 0;

	public MirrorThread(MirrorEngine eng, String cgi, HttpAccess access) {
		super("MirrorThread-" + Integer.toString(counter++));

		m_MirrorEngine = eng;
		m_cgi = cgi;
		m_access = access;
	} // Constructor()

	public void run() {
		try {
			// This must succeed before any posting; on failure the thread ends with
			// IllegalStateException and sends nothing.
			Factory.newCS();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to initialize thread in Mirror Engine", e);
		}

		if (null == m_access)
			runPostConnection();
		else
			runHttpAccess();

	} // run()

	/**
	 * Posts the mirror packets through a PostConnection when no HttpAccess is given
	 */
	private void runPostConnection() {
		PostConnection connect;
		MIMEEncoder encoder;
		boolean bContinue = true;

		// The connection is set up once and reused for every packet in the loop below.
		connect = new PostConnection(m_MirrorEngine.m_sServer, m_MirrorEngine.m_sHost, m_MirrorEngine.m_sPort);
		if (m_MirrorEngine.getX_csrf_token() != null) {
			FTValList valList = new FTValList();
			valList.setValString("X-CSRF-Token", m_MirrorEngine.getX_csrf_token());
			connect.setHeaderInformation(valList);
		}
		connect.setURLParameters(m_cgi);
		connect.setHTTPVersion(m_MirrorEngine.m_nHTTPVersion);
		if (m_MirrorEngine.m_bUseProxy)
			connect.setProxyServer(m_MirrorEngine.m_sProxyServer, m_MirrorEngine.m_sProxyPort);
		if (m_MirrorEngine.m_bUseSecureProtocol)
			connect.setSecureProtocol();
		// Each pass builds a new encoder, and the loop ends when any of addRowsToPost,
		// finishPostPacket, connect, postData or processResult returns false.
		while (true == bContinue) {
			encoder = new MIMEEncoder();
			bContinue = m_MirrorEngine.addRowsToPost(encoder);
			if (true == bContinue) {
				bContinue = m_MirrorEngine.finishPostPacket(encoder);
				if (true == bContinue) {
					// Cookies are read from the engine again on each pass, so values it stored
					// while handling the previous response go out with the next packet.
					connect.setCookies(m_MirrorEngine.m_vlCookies);
					bContinue = connect.connect();
					if (!bContinue)
						m_MirrorEngine.connectFailedInThread();
					if (true == bContinue) {
						bContinue = connect.postData(encoder);
						if (true == bContinue) {
							bContinue = m_MirrorEngine.processResult(connect.getResponse());
						} else
							m_MirrorEngine.postFailedInThread();

					}
				}
			}
		}
	}

	/**
	 * When using together with ContextAwarePost API
	 */
	private void runHttpAccess() {
		boolean bContinue = true;
		while (true == bContinue) {
			// A new Post is built on each pass, so nothing from the previous batch carries over.
			Post _post = new ContextAwarePost();
			_post.setUrl(m_cgi);

			// bContinue holds the result of _addRowsToPost and then of _finishPostPacket. If
			// either returns false, the loop ends without sending the post.
			if ((bContinue = m_MirrorEngine._addRowsToPost(_post)) && (bContinue = m_MirrorEngine._finishPostPacket(_post))) {
				String response;
				Response res = null;
				try {
					res = m_access.execute(_post);
					response = res.getResponseBodyAsString();

					bContinue = m_MirrorEngine.processResult(response);
				} catch (Exception e) {
					bContinue = false;
					// A FileNotFoundException cause gets its own error code; any other exception
					// goes through the plain postFailedInThread.
					if (e.getCause() instanceof FileNotFoundException) {
						m_MirrorEngine.postFailedInThread(ftErrors.mirrorfilenotfound, "File not found ");
					} else
						m_MirrorEngine.postFailedInThread();
				} finally {
					// res is still null when execute threw, so it is closed only if a response was
					// actually received.
					if (null != res)
						res.close();
				}
			}
		}
	}

} // End of MirrorThread Class
