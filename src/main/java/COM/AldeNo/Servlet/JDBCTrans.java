/*
 * Wraps one transaction on a JDBCConn: Begin obtains a connection from beginTransaction, and
 * Commit or Rollback hands it back to JDBCConn and then releases it natively. Each wrapper
 * therefore serves one transaction, and Begin must succeed before either one ends it. In beta
 * builds, a static map records live wrappers from construction until Release, and dump logs
 * whatever remains.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IDBTrans;

import com.fatwire.cs.core.util.BuildBase;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCTrans implements IDBTrans {

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
	private final JDBCConn m_oJDBCConn;
	private Connection m_oConnection = null;

	protected static final JDBCTrans Create(final JDBCConn oJDBCConn) {

		return new JDBCTrans(oJDBCConn);
	}

	JDBCTrans(final JDBCConn oJDBCConn) {

		m_oJDBCConn = oJDBCConn;

		if (BuildBase.isBeta()) {
			// For a newly built wrapper, the lookup normally finds nothing, so the stored name
			// becomes toString().
			String name = (String) trans.get(this);

			if (name == null) {
				name = toString();
			}
			trans.put(this, name);
		}
	}

	public final boolean Begin() {

		// A null connection means the begin failed; Begin returns false, and a later Commit or
		// Rollback would pass null on.
		if ((m_oConnection = (Connection) m_oJDBCConn.beginTransaction()) == null) {
			log.error("Error in begin transaction");
		} else {
			log.debug("BEGIN TRANSACTION");
		}

		return m_oConnection != null;
	}

	public final boolean Commit() {

		final boolean result = m_oJDBCConn
				.commitTransaction(m_oConnection);

		// Release runs whatever the commit result, so the connection is released even when the
		// commit fails.
		Release();
		log.debug("COMMIT");

		return result;
	}

	protected final Connection getConnection() {

		return m_oConnection;
	}

	public final boolean Rollback() {

		final boolean result = m_oJDBCConn
				.rollbackTransaction(m_oConnection);

		Release();
		log.debug("ROLLBACK");

		return result;
	}

	protected final void Release() {

		// A second end call, e.g. Commit followed by Rollback, only logs an error here instead of
		// releasing twice.
		if (m_oConnection == null) {
			log.error("Transaction already released");
		} else {
			if (BuildBase.isBeta()) {
				trans.remove(this);
			}
			JDBCConn.releaseNative(m_oConnection);
			m_oConnection = null;
		}
	}
	private static final Map trans = new Hashtable();

	/*
	 * Logs any transaction wrappers still in use (tracked in beta builds only)
	 */
	public static final void dump() {
		final Log log = LogFactory
				.getLog("com.fatwire.logging.cs.db");

		if (!trans.isEmpty()) {
			synchronized (trans) {
				log
						.debug("Transaction wrappers still in use: "
								+ trans.size());

				final Iterator iterator = trans.values().iterator();

				while (iterator.hasNext()) {
					log.debug("Transaction: " + iterator.next());
				}
			}
		} else {
			log.debug("All known transaction wrappers closed.");
		}
	}
}
