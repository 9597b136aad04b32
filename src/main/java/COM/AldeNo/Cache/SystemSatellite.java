/*
 * Keeps the database table of Satellite Server engine registrations: it defines the table's
 * columns, fills it once from the cs.satellitehosts, cs.satelliteusers and cs.satellitepassword
 * properties when the table is created, and looks up engines by id or all at once. Lookups go
 * through one of two static caches, chosen per instance from the rsCacheOverInCache property: a
 * LinkedCache region read by _populate and _getSatellite, or an ftTimedHashtable read by get() and
 * get(String). Either cache is built lazily by ensureMemCache, and each cache miss falls back to
 * selectTo on this table. Password values go through ftCrypto: validateParam encrypts them, while
 * decrypt and upgradePasswords decrypt stored values.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  ---------------------------------------------------
 *  SystemSatellite
 *
 *      Registration of Satellite Server engines.  This table contains
 *		the URL and authentication information for each engine.
 *
 *  ---------------------------------------------------
 */

public class SystemSatellite extends ftDBTable {
    /**
     * The logger category is a fixed string, not the class name, so these messages share the
     * page-cache logging category.
     */
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

	public SystemSatellite(ftAppLogic app)
	{
		// The column names registered here must match the static field constants and the
		// definitions in createTable.
		super(app, "SystemSatellite");
		addColName(id_field, -1);
		addColName(description_field, -1);
		addColName(protocol_field, -1);
		addColName(host_field, -1);
		addColName(port_field, -1);
		addColName(satelliteservletpath_field, -1);
		addColName(flushservletpath_field, -1);
		addColName(inventoryservletpath_field, -1);
		addColName(pastramiservletpath_field, -1);
		addColName(username_field, -1);
		addColName(password_field, -1);

        // The linked cache region is the default: only the exact string "false" selects the timed
        // hashtable, so a missing property (null) or any other value gives true.
        rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));
	}

	/**
	 * Always reports success; any failure inside upgradePasswords is only logged.
	 */
	@Override
	public boolean updateDB() {
		upgradePasswords();
		return true;
	}

	/**
	 * Reads every row and, for each non-null password, decrypts the stored value and passes it
	 * back to updateRow for the same id. Rows with a null password are left alone. Any exception
	 * stops the loop and is logged, and the result set is released in every case.
	 */
	void upgradePasswords() {
		IDBResult rs = super.selectTo(null,null,false,null,null,-1,null);

		try
		{
			if ((rs!=null)&&(rs.HasData()))
			{
				do
				{
					String usernameDb = rs.GetColumnValueString(username_field);
					String passwordDb = rs.GetColumnValueString(password_field);

					if (passwordDb!=null) {
						String password_db_decrypted = decrypt(passwordDb);

						FTValList input = new FTValList();
						input.setValString(password_field,password_db_decrypted);

						// Rows are matched by id.
						boolean modified = updateRow(condition(id_field,rs.GetColumnValueString(id_field),false), input, "updaterow");
						if (!modified && log.isTraceEnabled()) {
							log.trace("user="+usernameDb+" password not modified even though there is override requested.");
						}
					}
				}while(rs.NextRow());
			}
		}
		catch (Exception e)
		{
			log.error("Exception reading SystemSatellite entries from table: ",e);
		}
		finally
		{
			if (rs!=null) {
				rs.Release();
			}
		}
	}

	/**
	 * Runs the value through ftUtil.safeString before ftCrypto.decrypt, so callers may pass the
	 * raw column value.
	 */
	protected String decrypt(String psPassword_db) {
		psPassword_db = ftUtil.safeString(psPassword_db);
		return ftCrypto.decrypt(psPassword_db);
	}

	@Override
	protected boolean seedir() {
		return false;
	}

	@Override
	public boolean systemt() {
		return true;
	}

	@Override
	public boolean recreate() {
		return super.recreate();
	}

	@Override
	public final boolean createTable(List oList) {

		// The id is a BIGINT primary key and protocol, host and port are NOT NULL; every other
		// column is a nullable VARCHAR of 255.
		oList.add(new ColumnDefinition(app, id_field, Types.BIGINT,
			null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));

		oList.add(new ColumnDefinition(app, description_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, protocol_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, host_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, port_field, Types.INTEGER,
			null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));

		oList.add(new ColumnDefinition(app, satelliteservletpath_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, flushservletpath_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, inventoryservletpath_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, pastramiservletpath_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));

		oList.add(new ColumnDefinition(app, username_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, password_field, Types.VARCHAR,
			Integer.valueOf(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));

		// grab() runs only when creation succeeded, but migrateDataFromIni runs whatever the
		// result, so a failed create still attempts the property migration.
		boolean result = super.createTable(oList);
		if (result) {
			grab();
		}
		migrateDataFromIni();
		return result;
	}

	@Override
	public final boolean allocateRow(Map oMap) {
		// Every allocated row gets a fresh id from app.genID(), overwriting any id the caller put
		// in the map.
		oMap.put(id_field, app.genID());
		return super.allocateRow(oMap);
	}

	static final String id_field                    = "id";
	static final String description_field           = "description";
	static final String protocol_field              = "protocol";
	static final String host_field                  = "host";
	static final String port_field                  = "port";
	static final String satelliteservletpath_field  = "satelliteservletpath";
	static final String flushservletpath_field      = "flushservletpath";
	static final String inventoryservletpath_field  = "inventoryservletpath";
	static final String pastramiservletpath_field   = "pastramiservletpath";
	static final String username_field              = "username";
	static final String password_field              = "password";

	/*
	* The database column id_field holds the generated primary key
	**/
	public final String getKey() {
		return id_field;
	}

	public boolean autoKey() {
		return true;
	}

	// Singleton HashMap of Satellite information
	private static ftTimedHashtable satinfohash = null;
	/** The linked cache for satellite lookups */
	private static LinkedCache satelliteCache;
	/**
	 * Used as the cache name, as the linked-cache key reported by getLinkedCaches, and as the lock
	 * object in both get methods.
	 */
	private static final String satinfohashKey = "SatInfoHash";
	private static final String migratedData = "Automatically migrated from aldeno.ini";

    /**
     * This switch determines if we are using the linked cache region or
     * the timed hashtable for satellite lookups.
     */
    private boolean rsCacheOverInCache;


	@Override
	public void getLinkedCaches(List oList)
	{
		// Reports the timed hashtable's name so that callers of getLinkedCaches can flush it
		// together with this table.
		oList.add(satinfohashKey);
	}

	/**
	 * Writes one migrated engine, marking its description with the fixed migration text and
	 * converting the int port to its decimal string; returns insertRow's result so the caller can
	 * log a failure.
	 */
	boolean add(Satellite sat)
	{
		FTValList rowData = new FTValList();
		rowData.setValString(id_field, sat.id);
		rowData.setValString(description_field, migratedData);
		rowData.setValString(protocol_field, sat.protocol);
		rowData.setValString(host_field, sat.host);
		rowData.setValString(port_field, Integer.valueOf(sat.port).toString());
		rowData.setValString(username_field, sat.username);
		rowData.setValString(password_field, sat.password);
		rowData.setValString(satelliteservletpath_field, sat.satelliteservletpath);
		rowData.setValString(flushservletpath_field, sat.flushservletpath);
		rowData.setValString(inventoryservletpath_field, sat.inventoryservletpath);
		rowData.setValString(pastramiservletpath_field, sat.pastramiservletpath);

		return insertRow(rowData);
	}

	/**
	 * Make sure we are using InSite Caching or ftCache for satellite caching,
	 * depending on {@link #rsCacheOverInCache} switch.
	 */
	private void ensureMemCache() {
	    // Builds only the cache that the switch selects, and only once, because both fields are
	    // static and are checked against null first.
	    if (rsCacheOverInCache) {
	        if (null == satelliteCache) {
	            //initialize the caching behavior for this table
	            getCacheAbs();
	            getCacheSync();

	            CacheRegionConfig config;
	            // A cachetimeout of 0 gives a region configured by size alone; otherwise the
	            // minutes become seconds, e.g. 5 gives 300 for both time arguments.
	            if (cachetimeout == 0)
	                config = new CacheRegionConfigImpl(cachesize);
	            else
	                config = new CacheRegionConfigImpl(cachesize, false,
	                        cachetimeout * 60, cachetimeout * 60, false, false, -1L);
	            satelliteCache = LinkedCacheProvider.INSTANCE.createIfAbsent(satinfohashKey, config);
	        }
	    } else {
	        if (satinfohash == null) {
	            //initialize the caching behavior for this table
	            getCacheAbs();
	            getCacheSync();

	            // Here the timeout is passed in milliseconds, e.g. 5 minutes gives 5*60*1000 =
	            // 300000, and expiry is sliding unless bCacheAbs is set.
	            satinfohash = ftTimedHashtable.getInstance(satinfohashKey, cachesize, cachetimeout*60*1000, !bCacheAbs, false);
	        }
	    }
	}

	/**
	 * Returns every registered engine in the order its id was read, resolving each id through
	 * get(String); an id with no row contributes a null element.
	 */
	Set get()
	{
	    // this will delegate to the appropriate implementation method
	    if (rsCacheOverInCache) {
	        return _populate();
	    }

		final String sKey = dsnKey("ALL_ENGINE_IDS");

		ensureMemCache();
		// Called before reading so that the table's cache entries can be invalidated first if
		// needed.
		syncKillHash(satinfohashKey);

		@SuppressWarnings("unchecked")
		List<String> allIds = (List<String>) satinfohash.get(sKey);
		if (allIds == null)
		{
			// Double-checked: the second lookup inside the lock stops concurrent callers from each
			// querying the database after the same miss.
			synchronized (satinfohashKey)
			{
				allIds = (List<String>) satinfohash.get(sKey);
				if (allIds == null && grab())
				{
					IDBResult rs = super.selectTo(null, id_field, false, null, null, -1, null);

					try
					{
						if ((rs!=null)&&(rs.HasData()))
						{
							allIds = new ArrayList<String>();
							do
							{
								allIds.add(rs.GetColumnValueString(id_field));
							}
							while(rs.NextRow());
							// The id list is cached only when rows exist, so an empty table is
							// queried again on every call and yields an empty set.
							satinfohash.put(sKey, allIds);
						}
					}
					catch (Exception e)
					{
						log.error("Exception loading all Satellite Engine information from SystemSatellites", e);
					}
					finally
					{
						if (rs!=null) {
							rs.Release();
						}
					}
				}
			}
		}

		// LinkedHashSet keeps the id-list order and removes duplicate Satellite entries.
		Set result = new LinkedHashSet();

		if (allIds != null) {
			for (String id : allIds) {
			    result.add(get(id));
			}
		}
		return result;
	}


	/**
	 * Return all registered satellite engines using Cache implementation.
	 *
	 * @return the set of all the satellite engines
	 */
	private Set _populate() {
	    // The same ALL_ENGINE_IDS key as get(), but stored in the linked cache region; this path
	    // takes no lock and calls no syncKillHash.
	    final String sKey = dsnKey("ALL_ENGINE_IDS");

	    ensureMemCache();

	    Set<Satellite> ret;
	    List<String> ids = (List<String>) satelliteCache.get(sKey);
	    if (null == ids && grab()) {
	        ids = _getIds();
	        if (null != ids) {
	            // Unlike the hashtable path, an empty list is cached here too; only a null list,
	            // meaning the query returned no result set, stays uncached. The entry is stored
	            // with dsnKey(getName()) as its third argument.
	            satelliteCache.put(sKey, ids, dsnKey(getName()));
	        }
	    }
	    ret = new LinkedHashSet<Satellite>();
	    if (null != ids) {
	        for (String id : ids) {
	            ret.add(get(id));
	        }
	    }
	    return ret;
	}

    /**
     * The db hit to collect all satellite ids. This is the backup that is used on
     * a cache miss.
     *
     * @return the list of IDs.
     */
    private List<String> _getIds() {
        // Starts empty so that a table with no rows returns an empty list rather than null.
        List<String> allIds = new ArrayList<String>();

        IDBResult rs = super.selectTo(null, id_field, false, null, null, -1, null);

        try {
            if ((rs != null) && (rs.HasData())) {
                // If an exception occurs midway, the ids collected so far are still returned.
                do {
                    allIds.add(rs.GetColumnValueString(id_field));
                } while (rs.NextRow());
            } else if (rs == null) {
                allIds = null; // database error...
            }
        } catch (Exception e) {
           log.error("Exception loading all Satellite Engine information from SystemSatellites", e);
        } finally {
            if (rs != null) {
                rs.Release();
            }
        }
        return allIds;
    }

	/**
	 * Retrieve the {@code Satellite} object for the provided {@code ID}, using the cached values if
	 * possible.  If not, this method queries the database.
	 *
	 * @param sId the satellite id
	 *
	 * @return The corresponding {@code Satellite} object, or <code>null</code>.
	 */
	public Satellite get(String sId)
	{
	    // this will delegate to the appropriate implementation method
	    if (rsCacheOverInCache) {
	        return _getSatellite(sId);
	    }

	    // Ids are wrapped by dsnKey so that the same id under a different data source maps to a
	    // different cache entry.
	    String sKey = dsnKey(sId);

		ensureMemCache();
		syncKillHash(satinfohashKey);

		Satellite engine = (Satellite)satinfohash.get(sKey);
		if (engine == null)
		{
			synchronized (satinfohashKey)
			{
				// Check the HashMap
				engine = (Satellite) satinfohash.get(sKey);
				// A miss with grab() false skips the database and returns null without caching
				// anything.
				if (engine == null && grab())
				{
					// Attempt to retrieve information from the database
					IDBResult oIDBResult = super.selectTo(
						condition(id_field, sId, false),
						null,
						false,
						null,
						null,
						1,
						null);

					try
					{
						if ((oIDBResult != null) && (oIDBResult.HasData()))
						{
							engine = new Satellite(oIDBResult);
						}
						satinfohash.put(sKey, engine);  // add empty results to the cache
					}
					catch (Exception e)
					{
						log.error("Exception loading Satellite Engine information for id " + sId + " from SystemSatellites", e);

					}
					finally
					{
						if (oIDBResult != null)
						{
							oIDBResult.Release();
						}
					}
				}
			}
		}

		return engine;
	}

    /**
     * Load the satellite engine for a specific id using the Cache system.
     *
     * @param sId
     * @return the matched {@code Satellite} or {@code null}.
     */
    private Satellite _getSatellite(String sId) {
        // Only found engines are cached on this path, so an unknown id queries the database on
        // every call.
        final String sKey = dsnKey(sId);

        ensureMemCache();
        Satellite ret = (Satellite) satelliteCache.get(sKey);
        if (null == ret && grab()) {
            ret = _getFromDB(sId);
            if (ret != null) {
                satelliteCache.put(sKey, ret);
            }
        }
        return ret;
    }

    /**
     * Return the matched Satellite engine from db.
     *
     * @param sId the match.
     *
     * @return the matched engine from the db or {@code null}.
     */
    private Satellite _getFromDB(String sId) {
        Satellite ret = null;
        // Returns null when the query has no result set or no rows; an exception is logged and
        // also gives null.
        IDBResult oIDBResult = super.selectTo(condition(id_field, sId, false), null, false, null, null, 1, null);
        try {
            if ((oIDBResult != null) && (oIDBResult.HasData())) {
                ret = new Satellite(oIDBResult);
            }
        } catch (Exception e) {
            log.error("Exception loading Satellite Engine information for id " + sId
                    + " from SystemSatellites", e);

        } finally {
            if (oIDBResult != null) {
                oIDBResult.Release();
            }
        }
        return ret;
    }


	private void migrateDataFromIni()
	{
		// Migration needs all three properties; if any is missing, nothing is written.
		String h = app.getProperty("cs.satellitehosts");
		String u = app.getProperty("cs.satelliteusers");
		String p = app.getProperty("cs.satellitepassword");
		if (h == null || u == null || p == null) {
			return;
		}

		if ("true".equals(app.getProperty("hidden.encrypted"))) {
			// The whole comma list is decrypted before splitting, so the encrypted property holds
			// every password in one value.
			p = ftCrypto.decrypt(p);
		}

		StringTokenizer stH = new StringTokenizer(h, ",");
		StringTokenizer stU = new StringTokenizer(u, ",");
		StringTokenizer stP = new StringTokenizer(p, ",");
		int numHosts = stH.countTokens();

		// The three lists are matched by position, so their counts must agree; for example hosts
		// "a,b" with users "u" aborts before anything is written.
		if (numHosts != stU.countTokens() || numHosts != stP.countTokens())
		{
		    log.warn("Number of satellite servers does not match number of usernames and passwords.  Automatic registration data migration aborted.  Manual Satellite Server registration action required.");
		    return;
		}

		for (int i = 0; i < numHosts; i++) {
			String theHost = stH.nextToken();
			// consume the matching credentials so they stay aligned with the hosts
			String theUser = stU.nextToken();
			String thePassword = stP.nextToken();

			// hosts without a trailing / get the servlet path appended
			if (Utilities.goodString(theHost) && !theHost.endsWith("/"))
				theHost = theHost + "/servlet/";

			URL url;
			try {
				url = new URL(theHost);
			}
			catch (MalformedURLException mfue) {
				log.error("Malformed URL in Satellite registration: Unable to migrate URL information for host " + theHost + ". Manual data migration required.");
				// A bad host is skipped, but its user and password were already consumed, so later
				// hosts keep their own credentials.
				continue;
			}
			// Each migrated engine gets a new generated id, and protocol, host, port and paths
			// come from the parsed URL.
			Satellite si = new Satellite(app.genID(), url, theUser, thePassword);
			if (add(si))
				log.debug("Successfully migrated Satellite Server information for " + theHost + ".");
			else
			    log.error("Error saving Satellite Server information to the database.  Manual migration required for " + theHost + ".");
		}

	}


	@Override
	protected String validateParam(int colnum, String n, String v, int type)
			throws Exception {
		// passwords are stored encrypted; type 5 yields an empty value
		if (password_field.equals(n))
		{
			if (type == 5)
			{
				return "";
			}
			else
			{
				// Every password column value except type 5 is stored as the ftCrypto.encrypt
				// result; all other columns use the parent class's validation.
				return ftCrypto.encrypt(v);
			}
		}
		else
		{
			return super.validateParam(colnum, n, v, type);
		}
	}
}
