/*
 * Maps a name and a locale to a string stored in the SystemLocaleString table. The first lookup
 * for a locale reads all of that locale's rows into one name-to-value map and keeps it in a cache
 * shared by every instance, so later lookups for that locale are served from memory. A property
 * read in the constructor picks the cache: a LinkedCache region, or a timed hashtable filled under
 * double-checked locking. The remaining members describe the table: its columns, composite key,
 * schema check and the cache key linked to it.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemLocaleString
    extends ftDBTable {

    // ------------------------------------------------------------------------
    // Constraints
    // ------------------------------------------------------------------------
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
    private static final String m_sNameColumn        = "name";
    private static final String m_sLocaleColumn      = "locale";
    private static final String m_sValueColumn       = "value";
    private static final String m_sDescriptionColumn = "description";
    /**
     * The value is "name, locale", a composite primary key, so a name may appear once for each
     * locale.
     */
    private static final String m_sKey               = m_sNameColumn + ", " + m_sLocaleColumn;

    /**
     * Holds the same two key columns as m_sKey, in the same order.
     */
    private static final Collection m_vKey;

    static {

        m_vKey = new ArrayList(2);
        m_vKey.add(m_sNameColumn);
        m_vKey.add(m_sLocaleColumn);

    }

    /**
     * This one string names the LinkedCache region, the old-style hashtable and the linked-cache
     * entry, and it is the lock object while the hashtable is created. Being a compile-time
     * constant it is interned, so any code synchronizing on the same literal shares that lock.
     */
    private static final String m_sLocaleHashKey = "SystemLocaleString" + "->" + m_sLocaleColumn;
    /**
     * Both caches are static, so the first instance to build one fixes its size and timeout for
     * all instances.
     */
    private static ftTimedHashtable m_mLocaleHash = null;
    private static LinkedCache localeCache = null;
    private boolean  rsCacheOverInCache = false;
    // ------------------------------------------------------------------------
    /** Constructor for SystemLocaleString.
     */
    public SystemLocaleString(ftAppLogic app) {
        super(app, "SystemLocaleString");
        // True unless the property is exactly "false": a missing property gives null,
        // "false".equals(null) is false, so the LinkedCache path is chosen.
        rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));
        // Registers the four columns in the order createTable defines them.
        addColName(name(), -1);
        addColName(locale(), -1);
        addColName(value(), -1);
        addColName(description(), -1);
    }

    // ------------------------------------------------------------------------
    /** Returns the ColumnDefinition for this table.
     *  @param oList The set of ColumnDefinitions.
     *  @return Either <Code>true</Code> if successful, or <Code>false</Code>.
     */
    public final boolean createTable(List oList) {
        // A name holds at most 64 characters and cannot be null.
        oList.add(new ColumnDefinition(app, name(), java.sql.Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        // Five characters fit locale codes such as en_US.
        oList.add(new ColumnDefinition(app, locale(), java.sql.Types.VARCHAR, new Integer(5), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, value(), java.sql.Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, description(), java.sql.Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        // Makes the pair of name and locale the primary key, passing the m_sKey text as the column
        // list.
        oList.add(new TableConstraintDefinition(app, TableConstraintDefinition.SQL_PRIMARYKEY, m_sKey));

        return super.createTable(oList);
    }

    // ------------------------------------------------------------------------
    /** Returns the description column name.
     *  @return The name of the column.
     */
    public final static String description() {
        return m_sDescriptionColumn;
    }

    // ------------------------------------------------------------------------
    /**
     *  Retrieves the correct string.
     */ public final String get(String sName, String sLocale) {
        // Returns null when the locale's map could not be loaded or holds no entry for sName; a
        // locale with no rows gives an empty map, so the result is null as well.
        String result;
        Map oMap;
        result = null;
        if ((oMap = get(sLocale)) != null) {
            result = (String) oMap.get(sName);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    private final Map get(String sLocale) {
    	if(rsCacheOverInCache){
    		return getMapUseRSCacheOverInCache(sLocale);
    	}
    	if(rsCacheOverInCache){
    		return getMapUseWrappedRSCache(sLocale);
    	}
    	return getMapUseOldStyleCache(sLocale);    	
    }
    /**
     * Each locale maps to a complete name-to-value map; the region is created on first use, and a
     * miss queries the table once for that locale.
     */
    private final Map getMapUseRSCacheOverInCache(String sLocale) {
        Map result;
        IDBResult oIDBResult;
        result = null;
        if(null == localeCache){
        	// cachetimeout is multiplied by 60 here but by 60 * 1000 in the old-style path, so a
        	// setting of 5 becomes 300 here and 300000 there.
        	CacheRegionConfig config = new CacheRegionConfigImpl(cachesize,
        			false, cachetimeout * 60, cachetimeout * 60, false, false, 0);       	
        	localeCache = LinkedCacheProvider.INSTANCE.createIfAbsent(m_sLocaleHashKey,config);
        }
        if ((result = (Map)localeCache.get(sLocale)) == null) {
            // Reads every row whose locale column matches sLocale, with no ordering and no row
            // limit.
            oIDBResult = selectTo(
                condition(locale(), sLocale, false), null, false,
                null, null, -1, null);
            try { 
                if (oIDBResult != null && oIDBResult.HasData()) {
                    result = new HashMap();
                    // A do-while is used because HasData has already placed the result on its
                    // first row.
                    do { 
                        String sName = oIDBResult.GetColumnValueString(m_sNameColumn);
                        String sValue = oIDBResult.GetColumnValueString(m_sValueColumn);
                        result.put(sName, sValue);
                    }
                    while (oIDBResult.NextRow());
                    log.debug("Loaded strings for locale " + sLocale + ".");
                }
                else {
                    // A locale with no rows still gets a map, so its cache entry is filled and the
                    // table is not queried again for it.
                    result = Collections.EMPTY_MAP;
                }
                // Only a fully loaded map is cached.
                if (oIDBResult != null &&  result != null) {
                	localeCache.put(sLocale, result, dsnKey(getName()));
                }            
            } 
            catch (Exception exception) {
                // On failure nothing is cached and the map built so far, possibly only part of the
                // locale, is returned.
                log.error(
                        "Exception loading table information for locale " +
                        sLocale + " from " + getName() + ": " + exception);
            }
            finally { 
                // The result is released on every path, including after an exception.
                if (oIDBResult != null) {
                    oIDBResult.Release();
                }
            }
        }
        return result;
    }
    
    private final Map getMapUseWrappedRSCache(String sLocale) {
        Map result;
        IDBResult oIDBResult;
        result = null;
        if(null == localeCache){
        	CacheRegionConfig config = new CacheRegionConfigImpl(cachesize,
        			false, cachetimeout * 60, cachetimeout * 60, false, false, 0);       	
        	localeCache = LinkedCacheProvider.INSTANCE.createIfAbsent(m_sLocaleHashKey,config);
        }
        if ((result = (Map)localeCache.get(sLocale)) == null) {
            oIDBResult = selectTo(
                condition(locale(), sLocale, false), null, false,
                null, null, -1, null);
            try { 
                if (oIDBResult != null && oIDBResult.HasData()) {
                    result = new HashMap();
                    do { 
                        String sName = oIDBResult.GetColumnValueString(m_sNameColumn);
                        String sValue = oIDBResult.GetColumnValueString(m_sValueColumn);
                        result.put(sName, sValue);
                    }
                    while (oIDBResult.NextRow());
                    log.debug("Loaded strings for locale " + sLocale + ".");
                }
                else {
                    result = Collections.EMPTY_MAP;
                }
            } 
            catch (Exception exception) {
                log.error(
                        "Exception loading table information for locale " +
                        sLocale + " from " + getName() + ": " + exception);
            }
            finally { 
                if (oIDBResult != null) {
                    oIDBResult.Release();
                }
            }
            if (result != null) {
            	localeCache.put(sLocale, result);
            }            
        }
        return result;
    }

    /**
     * Looks up the locale in a timed hashtable created once and shared by all instances.
     */
    private final Map getMapUseOldStyleCache(String sLocale) {
        Map result;
        IDBResult oIDBResult;
        result = null;
        // This runs on every lookup, before the hashtable is checked.
        syncKillHash(m_sLocaleHashKey);
        try {
            synchronized (m_sLocaleHashKey) {
                if (m_mLocaleHash == null) {
                    // These two run before the hashtable is built, because its arguments include
                    // bCacheAbs.
                    getCacheAbs();
                    getCacheSync();
                    m_mLocaleHash = ftTimedHashtable.getInstance(m_sLocaleHashKey,
                        cachesize, cachetimeout * 60 * 1000,!bCacheAbs, false);
                }
            }
            // The first read takes no lock; only a miss takes the lock on the hashtable and checks
            // again, so concurrent misses for one locale cause a single query.
            if ((result = (Map) m_mLocaleHash.get(sLocale)) == null) {
                synchronized (m_mLocaleHash) {
                    if ((result = (Map)m_mLocaleHash.get(sLocale)) == null) {
                        oIDBResult = selectTo(
                            condition(locale(), sLocale, false), null, false,
                            null, null, -1, null);
                        try { 
                            if (oIDBResult != null && oIDBResult.HasData()) {
                                result = new HashMap();
                                do { 
                                    String sName = oIDBResult.GetColumnValueString(m_sNameColumn);
                                    String sValue = oIDBResult.GetColumnValueString(m_sValueColumn);
                                    result.put(sName, sValue);
                                }
                                while (oIDBResult.NextRow());
                                log.debug("Loaded strings for locale " + sLocale + ".");
                            }
                            else {
                                result = Collections.EMPTY_MAP;
                            }
                            // Caches the map, empty or full, once loading finishes; an exception
                            // while reading rows skips this put.
                            m_mLocaleHash.put(sLocale, result);
                        } 
                        catch (Exception exception) {
                            log.error(
                                    "Exception loading table information for locale " +
                                    sLocale + " from " + getName() + ": " + exception);
                        }
                        finally { 
                            if (oIDBResult != null) {
                                oIDBResult.Release();
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // If creating the hashtable fails, the error is logged and null is returned, which get
            // turns into a null string.
            log.error(
                    "Exception creating cache for strings for locale " +
                    sLocale + " from table " + getName() + ": " + exception);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    /** Returns the key column name.
     *  @return The column name.
     */
    public final String getKey() {
        // Returns the composite key as one comma-separated string, not a single column name.
        return m_sKey;
    }

    // ------------------------------------------------------------------------
    /** Add cache hashes based on the locale.
     *  @param oList Receives the cache hashes to be linked to this table.
     */
    public final void getLinkedCaches(List oList) {
        // Adds only the locale cache key, the same key used by both caches and the lock.
        oList.add(m_sLocaleHashKey);
    }

    // ------------------------------------------------------------------------
    /** Returns a collection containing the key columns.
     *  @return The column.
     */
    public final Collection keys() {
        // Returns the shared static list itself, so any change a caller makes affects all
        // instances.
        return m_vKey;
    }

    // ------------------------------------------------------------------------
    /** Returns the locale column name.
     *  @return The name of the column.
     */
    public final static String locale() {
        return m_sLocaleColumn;
    }

    // ------------------------------------------------------------------------
    /** Returns the name column name.
     *  @return The name of the column.
     */
    public final static String name() {
        return m_sNameColumn;
    }

    // ------------------------------------------------------------------------
    /** The table doesn't need to always exist.
     *  @return Either <Code>true</Code> or <Code>false</Code>.
     */
    protected final boolean seedir() {
        return false;
    }

    // ------------------------------------------------------------------------
    /** Returns the boolean value indicating if the table is supposed to be a
     *  system table.
     *  @return Either <Code>true</Code> or <Code>false</Code>.
     */
    public final boolean systemt() {
        return true;
    }

    // ------------------------------------------------------------------------
    /** This method should ensure that the schema of the table conforms to the
     *  specification.
     *  <P> This checks to make sure that the <Code>description<Code> field is
     *      large enough.
     *  @return Either <Code>true</Code> or <Code>false</Code>.
     */
    public final boolean updateDB() {
        boolean result;
        result = true;
        // Compares the existing description column size with the size the application reports for
        // a 255-character varchar and recreates the table only when the column is smaller.
        if (getColSize(description()) < app.intVarChar255()) {
            result = recreate();
        }
        return result;
    }

    // ------------------------------------------------------------------------
    /** Returns the value column name.
     *  @return The name of the column.
     */
    public final static String value() {
        // Values are stored as varchar of up to 2000 characters, as createTable defines them.
        return m_sValueColumn;
    }

}
