package COM.AldeNo.ContentServer;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table of page registrations; get() turns rows into PageData objects and caches them.
 */
public class SiteCatalog extends ftDBTable {
    static final Log log_generic = LogFactory.getLog("com.fatwire.logging.cs");

    protected boolean seedir() {
        return false;
    }

    protected String defStatus() {
        return "pending,live";
    }

    public boolean systemt() {
        return true;
    }

    private static volatile LinkedCache siteCatalogCache;
    private static final String siteCatalogCacheKey = "siteCatalogCache";
    static boolean rsCacheOverInCache;
    private static ftTimedHashtable sitehash = null;
    private static final String sitehashKey = "sitehash";
    private static final String ROOT_ELEMENT = "rootelement"; // root element for page
    private static final String RESARGS1 = "resargs1";	// default argument list 1
    private static final String RESARGS2 = "resargs2";	// default argument list 2
    private static final String PAGECRITERIA = "PageCriteria".toLowerCase();// arguments used to construct page key
    // cache info (CS and SS)
    private static final String CS_CACHE_INFO = "cscacheinfo";
    private static final String SS_CACHE_INFO = "sscacheinfo";

    // ACL to check on page request
    private static final String ACL = "acl";
    // page is pagelet-only flag
    private static final String PAGELETONLY = "pageletonly";
    
    public static final String page() {
        return "pagename";
    }

    /**
    * <p>Returns the primary key for this table object.
    * @return		The primary key for the table.
    */
    public final String getKey() {
        return page();
    }

    /**
    * <p>Constructor.
    * @param	theApp References to the application objects.
    */
    public SiteCatalog(ftAppLogic theApp) {
        super(theApp, "SiteCatalog");
        // Any property value other than exactly "false", including an unset one, selects the
        // linked cache over the timed hashtable. The flag is static, so the instance constructed
        // last decides for all.
        rsCacheOverInCache = !"false".equals(theApp.getProperty( ftMessage.rsCacheOverInCache));
        // Add all of the columns to the table object so that we can use them later
        addColName("pagename", -1); // name of page
        addColName("rootelement", -1); // root element for page
        addColName("csstatus", -1); // status flag (pending or not)
        addColName(PAGELETONLY, -1); // Whether or not page is a pagelet only
        addColName("resargs1", -1); // default argument list 1
        addColName("resargs2", -1); // default argument list 2
        addColName(PAGECRITERIA, -1); // arguments used to construct page key
        addColName("cscacheinfo", -1); // cache info for CS
        addColName("sscacheinfo", -1); // cache info for SS
        addColName("acl", -1); // ACL for page
    }
    
    /**
    * <p>Update an older version of the table if needed.
    * @return			A boolean indicating success or failure.
    */
    public boolean updateDB() {
        boolean bBad = false;
        // Check to make sure we've got PageletOnly flag on the table
        // If getColSize returns -1, then the column doesn't exist in the db yet.
        bBad |= getColSize(PAGELETONLY) < 0;
        if (bBad){
            return recreate();
        } else {
            return true;
        }
    }

    /**
    * <p>Creates the database table used for this class.
    * @param	oList		A reference to the list the results are put into
    * @return				A boolean indicating success or failure.
    */
    public final boolean createTable(List oList) {
        oList.add(new ColumnDefinition(app, "pagename", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
        oList.add(new ColumnDefinition(app, "rootelement", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, PAGELETONLY, Types.CHAR, new Integer(1), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, "csstatus", Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, RESARGS1, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, RESARGS2, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, PAGECRITERIA, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, CS_CACHE_INFO, Types.VARCHAR, new Integer(128), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, SS_CACHE_INFO, Types.VARCHAR, new Integer(128), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, ACL, Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        return super.createTable(oList);
    }

    protected FResultSet graboldrows(IDBResult Rslt) {
        return new FResultSet(app, Rslt, true, -1, this);
    }

    protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception {
        log_generic.debug("Upgrading SiteCatalog");
        if (frs!=null) {
            final int rows = frs.getRowCount();
            // Result-set rows are numbered from 1.
            for (int i=1; i<=rows; i++) {
                if (!frs.setRow(i)) throw new Exception("Attempt to move to unknown row (" + i + ") " + tname);      // This exception should never be hit
                if (!tablePrepare()) throw new Exception("Error attempting addrow " + tname);
                // Table is the new one, the result set is the old one.
                // Therefore, by setting the text in the new desired format, the old table is automatically converted into the new format.
                tableSetText("pagename", frs.getStringValue("pagename"));         // name of page
                tableSetText("rootelement", frs.getStringValue("rootelement"));     // root element for page
                // Older rows have no pageletonly column, so every upgraded page is set to not
                // pagelet-only.
                tableSetText(PAGELETONLY, "F");          // Pagelet Only flag (false)
                tableSetText("csstatus", frs.getStringValue("csstatus"));        // status flag (pending or not)
                tableSetText(RESARGS1, frs.getStringValue(RESARGS1));         // default argument list 1
                tableSetText(RESARGS2, frs.getStringValue(RESARGS2));         // default argument list 2
                tableSetText(PAGECRITERIA, frs.getStringValue(PAGECRITERIA));     // arguments used to construct page key
                tableSetText(CS_CACHE_INFO, frs.getStringValue(CS_CACHE_INFO)); // cache info for CS
                tableSetText(SS_CACHE_INFO, frs.getStringValue(SS_CACHE_INFO)); // cache info for SS
                tableSetText(ACL, frs.getStringValue(ACL));             // ACL for page
                
                // A row that fails to convert is logged, and the upgrade goes on with the next
                // row.
                if (!tableAddRow(null)) {
                    log_generic.error("Error converting SiteCatalog entry for page '" + 
                        frs.getStringValue("pagename") + "' during upgrade.");
                }
            }
        }
    }

    /**
     * False for pages with no row, since those come back unregistered, and false when get returns
     * null.
     */
    public final boolean isPage(final String sPage) {
        boolean result = false;

        PageData p;

        if ((p = get(sPage)) != null) {
            result = p.isRegistered();
        }

        return result ;
    }

    /**
     * Returns the cached PageData or loads it from the table. A page with no row gets an
     * unregistered PageData, which is cached too. Returns null when grab() fails or loading
     * throws.
     */
    public final PageData get(final String sPage) {
        PageData result = null;
        final String sKey = dsnKey(sPage);

        // see if already loaded
        if (rsCacheOverInCache) {
            // The call that creates the cache does no lookup, so it always reads the database.
            // With cachesize 0 or less no cache is made, and every call reads the table.
            if (siteCatalogCache == null) {
                if (cachesize > 0) {
                    getCacheAbs();
                    getCacheSync();
                    // cachetimeout is scaled by 60 here and by 60*1000 for the hashtable below; 5
                    // gives 300 and 300000.
                    final CacheRegionConfig config = new CacheRegionConfigImpl(cachesize,	
                            false, cachetimeout*60, cachetimeout*60,
                            false, false, 0L);
                    synchronized (SiteCatalog.class) {
                        siteCatalogCache = LinkedCacheProvider.INSTANCE.createIfAbsent(siteCatalogCacheKey, config);
                    }
                }
            } else {
                // TODO change to Generics
                result = (PageData)siteCatalogCache.get(sKey);
            }
        } else {
            syncKillHash(sitehashKey);
            // Creating sitehash and looking it up share one lock on the key constant.
            synchronized (sitehashKey) {
                if (sitehash == null) {
                    if (cachesize > 0) {
                        getCacheAbs();
                        getCacheSync();
                        sitehash = ftTimedHashtable.getInstance (sitehashKey,
                                cachesize, cachetimeout*60*1000, !bCacheAbs, false);
                    }
                } else {
                    result = (PageData)sitehash.get(sKey);
                }
            }
        }
        // Load it if we need to
        if (result == null) {
            if (grab()) {
                IDBResult oIDBResult = selectTo (
                        condition(page(), sPage, false),
                        null, false, null, null, 1, null);
                
                // if found in dsn then construct PageData object
                try {
                    if (oIDBResult != null) {
                        if (oIDBResult.HasData()) {
                            result = constructPageData(oIDBResult);
                        } else {
                            // if not in system table then construct a not registered PageData 
                            result = new PageData(sPage);
                        }
                        // Now save PageData in cache
                        if (rsCacheOverInCache){
                            if (siteCatalogCache != null && result != null){
                                siteCatalogCache.put(sKey, result, dsnKey(getName()));
                            }
                        } else {
                            if (sitehash != null && result != null){
                                sitehash.put(sKey, result);
                            }
                        }
                    } else {
                        // if not in system table then construct a not registered PageData 
                        result = new PageData(sPage);
                    }
                } catch (Exception e) {
                    // Unexpected failure of some sort; log it
                    log_generic.error("Exception loading page information for page " + 
                            sPage + " from " + this.getName(), e);
                } finally {
                    // Runs whether or not building the PageData succeeded, so the result is always
                    // released.
                    if (oIDBResult != null){
                        // close DB connection
                        oIDBResult.Release();                        
                    }
                }
            }
        }

        return result ;
    }
    
    public void getLinkedCaches(List caches) {
        caches.add(siteCatalogCacheKey);
    }

    /**
     * Any row read here yields a registered page. On failure it returns null, so nothing is
     * cached for the page.
     */
    private final PageData constructPageData(IDBResult oIDBResult) {
        String name = null;
        // Construct a new PageData with page name
        try {
            name = oIDBResult.GetColumnValueString(page());
            PageData result = new PageData(name);

            // Fill it in with appropriate values, then return the new item
            // Always re-set the root element, because the callee can cache
            result.setRootElement(oIDBResult.GetColumnValueString(ROOT_ELEMENT));

            // Always re-set the default arguments, because the callee can cache
            Map oMap = new HashMap();
            // Both default-argument columns feed one map.
            ftUtil.seedTo(oIDBResult.GetColumnValueString(RESARGS1), oMap, false);
            ftUtil.seedTo(oIDBResult.GetColumnValueString(RESARGS2), oMap, false);
            result.setDefaultArguments(oMap.isEmpty() ? 
                    Collections.emptyMap() : oMap);
                
            // Always recompute the PageCriteria, because the callee can cache
            String sPC = oIDBResult.GetColumnValueString(PAGECRITERIA);
            // A null column leaves the criteria as just "ft_ss".
            result.setPageCriteria(sPC == null ? null : ftUtil.arguments(
                    new ArrayList(), sPC, ","));

            // Always recompute the CacheInfo, because the callee can cache
            result.setCSCacheInfo(CacheInfo.getCacheInfo(
                    oIDBResult.GetColumnValueString(CS_CACHE_INFO), 
                    app.getICS()));
            result.setSSCacheInfo(CacheInfo.getCacheInfo(
                    oIDBResult.GetColumnValueString(SS_CACHE_INFO), 
                    app.getICS()));

            // Always reset the acls
            String acl;
            if ((acl = oIDBResult.GetColumnValueString(ACL)) != null) {
                // Trimmed when present; a null ACL stays null.
                acl = acl.trim();
            }
            result.setAcl(acl);

            // Always reset the status
            result.setStatus(oIDBResult.GetColumnValueString("csstatus"));

            // Always reset the pageletonly flag
            String pageletonly = oIDBResult.GetColumnValueString(PAGELETONLY);
            // Only exactly "T" marks a page as pagelet-only.
            result.setPageletOnly("T".equals(pageletonly));

            // Always reset the registered flag
            result.setRegistered(true);

            // Return the new, updated PageData
            return (result);
        } catch (Exception e) {
            // Unexpected failure of some sort; log and return null
            log_generic.error("Unexpected failure constructing PageData object from SiteCatalog data!", e);
            return null; // Default return
        }        
    }
}
