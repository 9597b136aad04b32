/*
 * Builds and caches pooled JDBC DataSources by name, each configured from the properties resource
 * named after it with driver, url, user, password and maxconnections keys. The pool is built with
 * Apache Commons DBCP and is filled to its maximum size before the DataSource is returned.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.ftUtil;

import java.sql.Driver;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

final class PooledDatasourceFactory {

	private static final String _DBURL = "url";
	private static final String _DRIVER = "driver";
	private static final String _MAXCONNECTIONS = "maxconnections";
	private static final String _USER = "user";
	private static final String _PASSWORD = "password";

	private static final Map _cachedDS = new HashMap();

	public static synchronized DataSource getDataSource(final String name) {
		DataSource ret = null;
		// A failed load yields null, and storing null in the HashMap leaves get returning null, so
		// the next call for that name tries to load again. Because the method is synchronized,
		// only one thread reads or loads the cache at a time.
		if (null == (ret = (DataSource) _cachedDS.get(name))) {
			ret = _load(name);
			_cachedDS.put(name, ret);

		}
		return ret;
	}

	private static DataSource _load(final String name) {
		DataSource ret = null;
		final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
		final Properties props = ftUtil
				.getResourceAsProperties(name + ".properties");
		if (null != props) {
			final String driver = props.getProperty(_DRIVER);
			final String url = props.getProperty(_DBURL);
			final String user = props.getProperty(_USER);
			final String password = props.getProperty(_PASSWORD);
			try {
				// maxconnections defaults to 10; a non-numeric value throws NumberFormatException,
				// which is logged below and gives a null result.
				final int maxCon = Integer.parseInt(props.getProperty(
						_MAXCONNECTIONS, "10"));
				ret = _loadPool(driver, url, user, password, maxCon);
			} catch (final Exception e) {
				log.error("Unable to load DataSource " + name
						+ " Internal error ", e);
			}
		}
		return ret;
	}

	private static DataSource _loadPool(final String driver, final String url,
			final String username, final String password, final int maxConn)
			throws Exception, IllegalAccessException, InstantiationException {
		final Properties props = new Properties();
		// Properties rejects null values, so a missing user or password throws
		// NullPointerException here, which _load logs.
		props.setProperty("user", username);
		props.setProperty("password", password);
		Driver drv = null;

		final Class c = Class.forName(driver);
		drv = (Driver) c.newInstance();
		final GenericObjectPool objPool = new GenericObjectPool();
		objPool.setMaxActive(maxConn);
		final ConnectionFactory conFct = new DriverConnectionFactory(drv, url,
				props);
		final KeyedObjectPoolFactory keyedFct = new GenericKeyedObjectPoolFactory(
				null, maxConn);
		// the factory registers itself with the pool
		new PoolableConnectionFactory(
				conFct, objPool, keyedFct, null, false, true);
		final PoolingDataSource ds = new PoolingDataSource(objPool);
		try {
			// Opening all maxConn connections up front makes bad driver settings fail at once; if
			// any open fails, the pool is closed and the exception is rethrown to _load.
			for (int x = 0; x < maxConn; x++) {
				objPool.addObject();
			}
		} catch (final Exception e) {
			try {
				objPool.close();
			} catch (final Exception ignored) {
			}
			throw e;
		}
		return ds;
	}
}
