/*
 * Keeps one database connection per instance: get creates it on first use through the
 * application's request object and caches it, and close releases it.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBConn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FTConnection {
	private final static Log log_dbDebug = LogFactory
	.getLog("com.fatwire.logging.cs.db");
	private final ftAppLogic m_app;
	private final FTProperties m_props;
	private IDBConn m_oIDBConn = null; // cache the db connection

	FTConnection(final ftAppLogic app, final FTProperties props) {
		m_app = app;
		m_props = props;
	}

	// package visibilty to allow "get" to force connection
	final IDBConn get() {
		// The debug flag is read only when the connection is first created.
		if (m_oIDBConn == null)
			m_oIDBConn = m_app.iRequestObject.CreateConnection(m_props
					, log_dbDebug.isDebugEnabled());
		return m_oIDBConn;
	}

	final void close() {
		try {
			if (m_oIDBConn != null)
				m_oIDBConn.Release();
		} catch (Exception exception) {
			log_dbDebug.error("Exception releasing connection wrapper"
					, exception);
		}
		finally {
			// Cleared even if Release throws, so the next get creates a new connection.
			m_oIDBConn = null;
		}
	}
}
