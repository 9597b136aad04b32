/*
 * Stores rendered pages in the SystemPageCache table and keeps a memory layer in front of it,
 * either a LinkedCache or an ftTimedHashtable, chosen by a property read in the constructor.
 * Lookups go through getPage, which runs each query string's lookup under a KeyThrottle, checks
 * memory, then reads rows by query hash and compares the full query string, caching misses as
 * empty CachedPage objects. addPage inserts the page row and its dependent SystemItemCache rows,
 * keeping bodies either in LONGVARCHAR columns or in files depending on isLargeDataInDatabase.
 * Deletion and expiry find rows by expiry time, page name or query hash in batches of 100, remove
 * rows and files, then evict the matching memory entries; a system property picks between explicit
 * IDBTrans transactions and TransactionBlock units.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.InCondition;
import COM.AldeNo.Sql.JoinCondition;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionCallback;
import com.fatwire.cs.core.db.TransactionEvent;
import com.fatwire.cs.core.db.TransactionUnit;
import com.fatwire.cs.core.db.Util;
import com.fatwire.cs.core.util.ChunkedIterable;
import com.fatwire.cs.core.util.KeyThrottle;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ftDBTable base supplies select, insert, update, delete, grab locking and the file-backed
 * column handling, while this class adds the page-specific queries and keeps the memory layer in
 * step with the rows. Only the id and pagename columns are registered by name in the constructor;
 * the rest are reached through the accessor methods below.
 */
public class SysPage extends ftDBTable implements ISysPage {

	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

	/**
	 * Separate logger for elapsed-time debug and trace output of the batched lookups, expiries and
	 * deletions, so timings can be switched on without the page trace messages.
	 */
	static private final Log timelog = LogFactory.getLog("com.fatwire.logging.cs.cache.time");

	/**
	 * Size limit handed to every fully populated CachedPage built here; it comes from
	 * cs.pgCacheMemoryThreshold and is -1 when that property is absent or empty. The empty-search
	 * marker built from a bare query string does not receive it.
	 */
	private final int memoryCacheThreshold;

	private static final String m_sId = "id";
	/**
	 * Charset used both when the page body is turned into bytes for the urlpage file and when
	 * urlpage is read back, so both directions depend on this one value.
	 */
	private static final String m_sFileEncoding = "UTF-8";
	private static final String cacheServerTimePattern = "*:0,5,10,15,20,25,30,35,40,45,50,55:00 */*/*";

	/**
	 * Width of the qryhash column; updateDB rebuilds the table when an existing qryhash column is
	 * narrower, for example one created with width 32.
	 */
	static private final int qryhashSz = 40;

	/**
	 * Memory layer used when rsCacheOverLinkedCache is false, null otherwise. Exactly one of
	 * spagehash and pageCache is assigned, once, in the constructor, and every memory read, write
	 * and removal branches on the flag to pick it.
	 */
	private ftTimedHashtable spagehash;

	/**
	 * Memory layer used when rsCacheOverLinkedCache is true, obtained from LinkedCacheProvider
	 * under spagehashKey so instances asking for the same key get the same cache.
	 */
	private LinkedCache pageCache;

	/**
	 * Chooses which memory layer serves this instance; fixed in the constructor.
	 */
	private boolean rsCacheOverLinkedCache;

	/**
	 * Name of the page memory region, reported by getLinkedCaches and passed to the cache manager
	 * on removal. Being a string literal it is interned, so ensureCacheServerEvent synchronizing
	 * on it serializes all instances of this class, not just one.
	 */
	private static final String spagehashKey = "spagehashkey";

	// set to true when a cache timeout is registered to force L1 cache
	// clearing
	private static boolean cacheServerEventEnsured = false;

	// Used while searching for pages and when adding them to the cache
	private static final KeyThrottle _throttleLock = new KeyThrottle();

	/**
	 * A fixed past timestamp in SQL form. expirePages writes it into etime, and since the lookups
	 * here that filter on expiry require etime to be at or after now, such rows stop being found
	 * while still existing until a delete removes them.
	 */
	private static final String LONGTIMEAGO = ftUtil.sqlDate(new GregorianCalendar(1980, 1, 1, 1, 1, 1));

	// Transaction stand-in for work done inside a TransactionBlock
	private static final IDBTrans dummyTrans = new IDBTrans() {
		// All three methods do nothing and return false; whether the rows written with this object
		// stay is decided when the enclosing block finishes or aborts.
		public boolean Begin() {
			return false;
		}

		public boolean Commit() {
			return false;
		}

		public boolean Rollback() {
			return false;
		}
	};

	/**
	 * File name suffixes in file-storage mode: a page with generated id X is written as X.qry,
	 * X.hdr and X.txt, all in the one folder derived from its pagename and id.
	 */
	private static final String sqry = ".qry";
	private static final String shdr = ".hdr";
	private static final String stxt = ".txt";
	/**
	 * Table list for the joins with SystemItemCache used by the item-based lookups.
	 */
	private static final String m_sPageAndItem = "SystemPageCache, SystemItemCache";

	/**
	 * Column names are exposed through package-visible accessors so other classes in this package
	 * build conditions with the same spellings createTable uses.
	 */
	static final //package
	String id() {
		return "id";
	}

	static final //package
	String pagename() {
		return "pagename";
	}

	static final //package
	String qryhash() {
		return "qryhash";
	}

	static final //package
	String urlqry() {
		return "urlqry";
	}

	static final //package
	String qrydata() {
		return "qrydata";
	}

	static final //package
	String urlhead() {
		return "urlhead";
	}

	static final //package
	String headdata() {
		return "headdata";
	}

	static final //package
	String urlpage() {
		return "urlpage";
	}

	static final //package
	String pagedata() {
		return "pagedata";
	}

	static final //package
	String mtime() {
		return "mtime";
	}

	static final //package
	String etime() {
		return "etime";
	}

	public boolean systemt() {
		return true;
	}

	/**
	 * Primary key column, matching the BIGINT id defined in createTable.
	 */
	public final String getKey() {
		return "id";
	}

	/**
	 * The column names are registered first, then the CacheServer event is ensured, then the
	 * memory layer is chosen; bCacheAbs is read only after getCacheAbs has been called, and
	 * cachesize and cachetimeout from the base size both memory layers.
	 */
	public SysPage(ftAppLogic app) {
		super(app, "SystemPageCache");
		addColName(id(), -1);
		addColName(pagename(), -1);

		ensureCacheServerEvent();

		getCacheAbs(); // we don't care the result.
		getCacheSync(); // we don't care the result

		// True unless the property named by ftMessage.rsCacheOverInCache is exactly the string
		// false, so an absent property selects the linked cache.
		rsCacheOverLinkedCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

		// Both layers get the same size and lifetime; cachetimeout is multiplied into seconds for
		// the linked-cache config and into milliseconds for the timed hashtable, so a cachetimeout
		// of 5 minutes gives 300 and 300000.
		if (rsCacheOverLinkedCache) {
			final CacheRegionConfig config =new CacheRegionConfigImpl(cachesize, false,
					cachetimeout * 60, cachetimeout * 60, false, false, 0L);
			pageCache = LinkedCacheProvider.INSTANCE.createIfAbsent(spagehashKey, config, true);
		} else {
			// The fourth argument is the inverse of bCacheAbs; the hashtable is requested under
			// spagehashKey, so it is shared with anything else using that name.
			spagehash = ftTimedHashtable.getInstance(spagehashKey, cachesize, cachetimeout * 60 * 1000, !bCacheAbs, false);
		}
		if (log.isTraceEnabled()) {
			log.trace("Caching pages in memory using a size of " + cachesize
					+ " and timeout of (in milliseconds)" + cachetimeout * 60 * 1000);
		}
		// The property is first checked as a string so that an absent or empty value falls back to
		// -1 instead of being parsed as a number.
		String s = app.getProperty("cs.pgCacheMemoryThreshold");
		if (ftUtil.goodString(s)) {
			memoryCacheThreshold = app.getIntProperty("cs.pgCacheMemoryThreshold");
		} else {
			memoryCacheThreshold = -1;
		}
	}

	/**
	 * Indexes on pagename and qryhash are dropped only when getColType reports those columns exist
	 * (not -1), while the mtime and etime indexes are always dropped; any failure is logged and
	 * the base rebuild still runs.
	 */
	protected boolean recreate() {
		try {
			if (getColType(findCol(pagename())) != -1) {
				deleteIndex(pagename());
			}
			if (getColType(findCol(qryhash())) != -1) {
				deleteIndex(qryhash());
			}
			deleteIndex(mtime());
			deleteIndex(etime());
		} catch (Exception e) {
			log.error("Exception deleting indicies for table " + getName(), e);
		}

		return super.recreate();
	}

	/**
	 * Returns true without touching the table when qryhash is at least qryhashSz wide; otherwise
	 * returns the result of recreate().
	 */
	public boolean updateDB() {
		boolean bBad = false;
		bBad |= getColSize(qryhash()) < qryhashSz;
		if (bBad)
			return recreate();
		return true;
	}

	/**
	 * Instead of carrying old rows into the rebuilt table, it empties SystemItemCache with a plain
	 * DELETE, so no item row is left naming a page id; a failed delete is only logged, and the
	 * temporary SysItem is destroyed either way.
	 */
	protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception {
		SysItem sItem = new SysItem(app);
		try {
			sItem.execute("DELETE FROM " + sItem.getName());
		} catch (Exception e) {
			log.error("Exception deleting contents from " + sItem.getName(), e);
		}
		sItem.destroy();
	}

	/**
	 * Content columns depend on isLargeDataInDatabase: in that mode query, header and body live in
	 * LONGVARCHAR columns qrydata, headdata and pagedata; otherwise urlqry, urlhead and urlpage
	 * are VARCHAR(255) columns whose contents go to files. Every reader and writer below branches
	 * on the same flag, so rows are only readable under the setting they were written with.
	 */
	public final boolean createTable(java.util.List oList) {
		oList.add(new ColumnDefinition(app, id(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, pagename(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, qryhash(), Types.VARCHAR, new Integer(qryhashSz), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));

		if (app.isLargeDataInDatabase()) {
			oList.add(new ColumnDefinition(app, qrydata(), Types.LONGVARCHAR, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, headdata(), Types.LONGVARCHAR, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, pagedata(), Types.LONGVARCHAR, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		} else {
			oList.add(new ColumnDefinition(app, urlqry(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, urlhead(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, urlpage(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		}

		oList.add(new ColumnDefinition(app, mtime(), Types.TIMESTAMP, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, etime(), Types.TIMESTAMP, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));

		boolean result = super.createTable(oList);
		if (result) {
			// After a successful create, grab locks the table before the indexes are added;
			// qryhash backs the exact-page lookup, mtime the age queries and etime the expiry
			// filters and forced expiration.
			grab();
			createIndex(qryhash(), false);
			createIndex(mtime(), false);
			createIndex(etime(), false); //for forcing expiration

		}
		return result;
	}

	protected ftTimedHashtable getResultsetHash(boolean bCreate, String name) { return null; }

	public final List findPagesByAge(String sinceTime) {
		return findPagesByAge(sinceTime, false);
	}
	/**
	 * The literal $$any$$ drops every condition, so all rows, expired ones included, are returned;
	 * otherwise before picks mtime >= sinceTime or mtime <= sinceTime and both branches keep only
	 * pages whose etime is not yet past. Rows come back ordered by mtime, converted and loaded
	 * into memory by pagesFromFRS; a failed query yields null.
	 */
	public final List findPagesByAge(String sinceTime, boolean before) {
		ConditionalExpression cond = new ConditionalExpression();
		if (!"$$any$$".equals(sinceTime)) {
			if (!before) {
				cond.add(new ComparisonCondition(mtime(), Operator.GREATERTHANEQUAL, sinceTime));
				cond.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));
			} else {
				cond.add(new ComparisonCondition(mtime(), Operator.LESSTHANEQUAL, sinceTime));
				cond.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));
			}
		}
		FResultSet frs = findPages(cond, null, false, null, mtime());
		return pagesFromFRS(frs);
	}

	public String[] getSearchKeys() {
		log.error("getSearchKeys is not implemented");
		return null;
	}

	public final List findPagesByItemAge(String sinceTime) {
		ConditionalExpression oConditionalExpression = new ConditionalExpression();
		// Joins each page to its item rows and keeps pages stored at or after sinceTime whose
		// mtime is no later than a dependent item's mdate, so an item changed at or after the page
		// was stored. With page columns plus mdate selected DISTINCT, a page can appear once per
		// distinct mdate.
		oConditionalExpression.add(new JoinCondition(qualified(id()), qualified("SystemItemCache", SysItem.page())));
		oConditionalExpression.add(new ComparisonCondition(qualified(mtime()), Operator.GREATERTHANEQUAL, sinceTime));
		oConditionalExpression.add(new JoinCondition(qualified(mtime()), Operator.LESSTHANEQUAL, qualified("SystemItemCache", SysItem.mdate())));

		// Only pages that have not yet expired.
		oConditionalExpression.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));

		FResultSet oFResultSet = findPages(oConditionalExpression,
				new StringBuilder().append(qualified("*")).append(',').append(' ').append(qualified("SystemItemCache", SysItem.mdate())).toString(),
				true,
				m_sPageAndItem,
				qualified("SystemItemCache", SysItem.mdate()));

		return pagesFromFRS(oFResultSet);
	}

	/**
	 * Returns the joined result set itself instead of CachedPages, adding SysItem.blobkey to the
	 * selected columns so getPagesFromFRS can tell blob rows apart; only unexpired pages
	 * referencing the given item id are included.
	 */
	public final FResultSet findCacheByItem(String id) {

		ConditionalExpression oConditionalExpression = new ConditionalExpression();

		oConditionalExpression.add(new JoinCondition(qualified(id()), qualified("SystemItemCache", SysItem.page())));
		oConditionalExpression.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));

		condition(oConditionalExpression, qualified("SystemItemCache", SysItem.id()), id, false);

		return findPages(oConditionalExpression,
				new StringBuilder().append(qualified("*")).append(',').append(' ').append(qualified("SystemItemCache", SysItem.mdate())).append(',').append(' ').append(
						qualified("SystemItemCache", SysItem.blobkey())).toString(),
				true,
				m_sPageAndItem,
				qualified("SystemItemCache", SysItem.mdate()));

	}

	/**
	 * Same join and expiry filter as findCacheByItem but without blobkey, and the rows are
	 * converted by pagesFromFRS, which also fills the memory cache.
	 */
	public final List findPagesByItem(String id) {

		ConditionalExpression oConditionalExpression = new ConditionalExpression();
		oConditionalExpression.add(new JoinCondition(qualified(id()), qualified("SystemItemCache", SysItem.page())));
		oConditionalExpression.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));

		condition(oConditionalExpression, qualified("SystemItemCache", SysItem.id()), id, false);

		FResultSet oFResultSet = findPages(oConditionalExpression,
				new StringBuilder().append(qualified("*")).append(',').append(' ').append(qualified("SystemItemCache", SysItem.mdate())).toString(),
				true,
				m_sPageAndItem,
				qualified("SystemItemCache", SysItem.mdate()));

		return pagesFromFRS(oFResultSet);

	}

	/**
	 * For the pagename column a SQL equality query is used; any other name is matched textually
	 * against every page's stored query string. With Name c and Value Page the pattern is c=Page&,
	 * found at the start of c=Page&cid=1 or after an ampersand in pagename=x&c=Page&cid=1. An
	 * empty Value leaves c=, which matches any value of c. An empty Name, or pagename with an
	 * empty Value, returns null.
	 */
	public List findPagesByArg(String Name, String Value) {
		List pages = null;

		if (ftUtil.goodString(Name)) {
			if (pagename().equals(Name)) {
				if (ftUtil.goodString(Value)) {
					ConditionalExpression cond = new ConditionalExpression();
					cond.add(new ComparisonCondition(pagename(), Operator.EQUAL, Value));

					try {
						FResultSet frs = findPages(cond, null, false, null, null);
						if (frs != null) {
							pages = pagesFromFRS(frs);
						}
					} catch (Exception e) {
						log.error("Exception finding pages with column " + Name + " equal to " + Value, e);
					}
				}
			} else {
				StringBuilder bf = new StringBuilder();
				bf.append(Name).append('=');
				if (ftUtil.goodString(Value)) {
					bf.append(Value).append('&');
				}
				String wherestr = bf.toString();

				SysItem sysItem = new SysItem(app);
				try {
					// No condition, so every page row is read, and each match costs a further item
					// lookup and a memory-cache insert.
					FResultSet frs = findPages(null, null, false, null, null);
					if (frs != null) {
						pages = new ArrayList();

						int rowcount = frs.getRowCount();
						for (int row = 1; row <= rowcount; row++) {
							frs.setRow(row);

							String fullqry;
							if (app.isLargeDataInDatabase()) {
								fullqry = frs.getStringValue(qrydata());
							} else {
								fullqry = frs.getIndirectStringValue(urlqry());
							}

							// indexOf > 0 is enough for the embedded case because a match at
							// position 0 is already covered by startsWith.
							if (fullqry.startsWith(wherestr) || (fullqry.indexOf("&" + wherestr) > 0)) {
								String cacheId = frs.getStringValue(id());
								IItemList itemList = sysItem.findItemsOnPage(cacheId);

								CachedPage oCachedPage;
								if (app.isLargeDataInDatabase()) {
									oCachedPage = new CachedPage(cacheId, fullqry, frs.getStringValue(headdata()), memoryCacheThreshold, frs
											.getStringValue(pagedata()), Util.parseJdbcDate(frs.getStringValue(mtime())), Util.parseJdbcDate(frs
											.getStringValue(etime())), itemList);
								} else {
									oCachedPage = new CachedPage(cacheId, fullqry, frs.getIndirectStringValue(urlhead()), memoryCacheThreshold, frs
											.getIndirectStringValue(urlpage(), SysPage.m_sFileEncoding), Util.parseJdbcDate(frs.getStringValue(mtime())), Util
											.parseJdbcDate(frs.getStringValue(etime())), itemList);
								}
								addToMemCache(oCachedPage);
								pages.add(oCachedPage);
							}
						}
					}
				} catch (Exception e) {
					log.error("Exception finding cached pages where " + Name + " = " + Value, e);
				} finally {
					sysItem.destroy();
				}
			}
		}

		return pages;
	}

	
	// For getting all page keys in the system for a given set of item IDs.
	public Set<String> findPageKeysForItems(String[] ids) { 
		
		// Collects, in a set so duplicates across batches collapse, the query strings of every
		// unexpired page that depends on any of the given item ids. The ids go into IN conditions
		// 100 at a time: 250 ids run three joined queries of 100, 100 and 50.
		Set<String> keys = new HashSet<String>();

		// 'ids' may be very long, so the query is run in batches.
		final int batchSize = 100;
		int i = 0;
		while (i < ids.length) {	
			
			long startTime = timelog.isDebugEnabled() ? System.currentTimeMillis() : 0;
			List thisBatch = new ArrayList();

			// grab first 'n' IDs			
			int thisBatchSz = 0;
			while (thisBatchSz < batchSize && i < ids.length) {
				thisBatch.add(ids[i++]);
				thisBatchSz++;
			}
			
			ConditionalExpression oConditionalExpression = new ConditionalExpression();
			oConditionalExpression.add(new JoinCondition(qualified(id()), qualified("SystemItemCache", SysItem.page())));
			oConditionalExpression.add(new ComparisonCondition(qualified(etime()), Operator.GREATERTHANEQUAL, ftUtil.dbDate(new GregorianCalendar())));
			oConditionalExpression.add(new InCondition(qualified("SystemItemCache", SysItem.id()), true, thisBatch));
			
	        // Only the urlqry column is selected, DISTINCT, since only query strings are wanted
	        // here.
	        FResultSet pages = findPages(oConditionalExpression, qualified(urlqry()), true, m_sPageAndItem, null);
			Collection moreKeys = _queryStringsFromFRS(pages);
			keys.addAll(moreKeys);
			
			if (timelog.isDebugEnabled()) {
				timelog.debug("Selecting " + moreKeys.size() + " pages for " + thisBatch.size() + " items took " + (System.currentTimeMillis() - startTime) + "ms");
				if (timelog.isTraceEnabled()) {
					timelog.trace("Select was for following batch: ");
					StringBuilder sb = new StringBuilder();
					for (Object id : thisBatch) {
						sb.append(id + " ");
					}
					timelog.trace(sb);
				}
			}
		
		}		
		
		
		if (log.isTraceEnabled()) {
			StringBuilder bf = new StringBuilder("Found ").append(keys.size());
			bf.append(" pages that depend on the ids: ");
			for (int i2 = 0; i2 < ids.length; i2++) {
				bf.append('[').append(ids[i2]).append("] ");
			}
			log.trace(bf);
		}
		
		return keys;		
	}


	/**
	 * Single query entry point for the finders: the IDBResult is copied into an FResultSet and
	 * always released in finally. A null IDBResult or any exception, which is logged, gives null;
	 * pagesFromFRS, getPagesFromFRS and pageIDsFromFRS check for that.
	 */
	private final FResultSet findPages(ConditionalExpression condExp, String sColumnList, boolean bDistinct, String sTable, String sOrderBy) {
		FResultSet result = null;
		IDBResult oIDBResult = null;
		try {
			if ((oIDBResult = selectTo(condExp, sColumnList, bDistinct, sTable, sOrderBy, -1, null)) != null) {
				result = new FResultSet(app, oIDBResult, true, -1, this);
			}
		} catch (Exception e) {
			log.error("Exception locating pages matching " + condExp, e);
		} finally {
			if (oIDBResult != null) {
				oIDBResult.Release();
			}
		}

		return result;
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Creates CachePage objects from an FResultSet.  Adds these pages to memory cache, and 
	 * to the passed in collection.
	 * 
	 * @param frs		The FResultSet to get data from.
	 * @param pages		List to which to add the CachePage objects.
	 */
	public void getPagesFromFRS(FResultSet frs, List pages) {

		// A null result set adds nothing. Rows whose blobkey is non-empty are skipped, the column
		// findCacheByItem adds to its selection. An exception ends the loop but leaves already
		// converted pages in the list and in memory, and the temporary SysItem is always
		// destroyed.
		if (frs != null) {
			SysItem sysItem = new SysItem(app);
			try {
				int rowcount = frs.getRowCount();
				for (int row = 1; row <= rowcount; row++) {
					frs.setRow(row);

					// Skip rows that refer to a blob.
					if (ftUtil.goodString(frs.getStringValue(SysItem.blobkey())))
						continue;	
					
					// Each row triggers its own findItemsOnPage lookup to attach the page's item
					// list to the CachedPage.
					String cacheId = frs.getStringValue(id());
					IItemList itemList = sysItem.findItemsOnPage(cacheId);

					CachedPage oCachedPage;
					// In database mode the strings come straight from the columns; in file mode
					// getIndirectStringValue reads them through the file-backed columns, the body
					// with UTF-8 to mirror how it was written.
					if (app.isLargeDataInDatabase()) {
						oCachedPage = new CachedPage(cacheId, frs.getStringValue(qrydata()), frs.getStringValue(headdata()), memoryCacheThreshold, frs
								.getStringValue(pagedata()), Util.parseJdbcDate(frs.getStringValue(mtime())), Util.parseJdbcDate(frs.getStringValue(etime())),
								itemList);
					} else {
						oCachedPage = new CachedPage(cacheId, frs.getIndirectStringValue(urlqry()), frs.getIndirectStringValue(urlhead()), memoryCacheThreshold, frs
								.getIndirectStringValue(urlpage(), SysPage.m_sFileEncoding), Util.parseJdbcDate(frs.getStringValue(mtime())), Util
								.parseJdbcDate(frs.getStringValue(etime())), itemList);
					}

					addToMemCache(oCachedPage);
					pages.add(oCachedPage);
				}
			} catch (Exception e) {
				log.error("Exception converting result set into cached page", e);
			} finally {
				sysItem.destroy();
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Create an list of PageIndentifier objects from an FResultSet.
	 * 
	 * @param frs	The result set containing pages
	 * @return		List with PageIdentifers
	 */
	private List pageIDsFromFRS(FResultSet frs) {
		// Unlike pagesFromFRS this never returns null: a null result set or a conversion error
		// gives the list built so far, possibly empty.
		List pages = new ArrayList();

		if (frs != null) {
			try {
				int rowcount = frs.getRowCount();
				for (int row = 1; row <= rowcount; row++) {
					frs.setRow(row);

					PageIdentifier pi;
					if (app.isLargeDataInDatabase()) {
						pi = new ISysPage.PageIdentifier(frs.getStringValue(id()), frs.getStringValue(qrydata()));
					} else {
						pi = new ISysPage.PageIdentifier(frs.getStringValue(id()), frs.getIndirectStringValue(urlqry()));
					}
					pages.add(pi);		
				}
				
			} catch (Exception e) {
				log.error("Exception converting result set into cached page identifier", e);
			}
		}
		
		return pages;
	}
	
	
	/**
	 * From an FResultSet with query strings in it, get the list of query strings.
	 * This is usuable both for when the query strings in that resultset are stored in the database, 
	 * as well as when they've been dumped to disk.
	 * @param pages		The result set containing query strings
	 * @return			List of query strings
	 */
	private List _queryStringsFromFRS(FResultSet pages) {
        // The argument must not be null, since its row count is read directly. A field error in
        // database mode is rethrown as a RuntimeException rather than logged.
        List qryStrings = new ArrayList();
		int rowcount = pages.getRowCount();
		for (int row = 1; row <= rowcount; row++) {
			pages.setRow(row);
			if (app.isLargeDataInDatabase()) {  
				
				// Here we're getting the query strings from the database itself.
				try {
					qryStrings.add(pages.getStringValue(qrydata()));
				} catch (Exception e1) {
					throw new RuntimeException("Caught exception (probably a NoSuchFieldException) querying resultset for query strings.  Probably a coding error.", 
							e1);
				}
			} else {
				
				// Here query strings get dumped to disk.
				qryStrings.add(pages.getIndirectStringValue(urlqry()));
			}
		}
		
		return qryStrings;
	}
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	public List pagesFromFRS(FResultSet frs) {
		// Returns null for a null result set and an empty list for an empty one; every converted
		// page is also put in the memory cache, so each finder that lists pages also fills it.
		List pages = null;

		if (frs != null) {
			pages = new ArrayList();
			SysItem sysItem = new SysItem(app);
			try {
				int rowcount = frs.getRowCount();
				for (int row = 1; row <= rowcount; row++) {
					frs.setRow(row);

					String cacheId = frs.getStringValue(id());
					IItemList itemList = sysItem.findItemsOnPage(cacheId);

					CachedPage oCachedPage;
					if (app.isLargeDataInDatabase()) {
						oCachedPage = new CachedPage(cacheId, frs.getStringValue(qrydata()), frs.getStringValue(headdata()), memoryCacheThreshold, frs
								.getStringValue(pagedata()), Util.parseJdbcDate(frs.getStringValue(mtime())), Util.parseJdbcDate(frs.getStringValue(etime())),
								itemList);
					} else {
						oCachedPage = new CachedPage(cacheId, frs.getIndirectStringValue(urlqry()), frs.getIndirectStringValue(urlhead()), memoryCacheThreshold, frs
								.getIndirectStringValue(urlpage(), SysPage.m_sFileEncoding), Util.parseJdbcDate(frs.getStringValue(mtime())), Util
								.parseJdbcDate(frs.getStringValue(etime())), itemList);
					}

					addToMemCache(oCachedPage);
					pages.add(oCachedPage);
				}
			} catch (Exception e) {
				log.error("Exception converting result set into cached page", e);
			} finally {
				sysItem.destroy();
			}
		}
		return pages;
	}

	/**
	 * Returns every stored query string, from qrydata or from the urlqry file depending on the
	 * storage mode. The IDBResult is released right after copying and nulled so the finally block
	 * does not release it again; the do-while reads the current row first and then calls
	 * moveToRow(1, 0) until it returns false. An empty table gives an empty collection.
	 */
	public Collection getInventory() {
		Collection result = new ArrayList();
		
		IDBResult oIDBResult = null;
		try {
			String sColumn = app.isLargeDataInDatabase() ? qrydata() : urlqry();
			if ((oIDBResult = selectTo(null, sColumn, false, getName(), null, -1, null)) != null && oIDBResult.HasData()) {
				IList oIList = new FResultSet(app, oIDBResult, true, -1, this);
				oIDBResult.Release();
				oIDBResult = null;
				do {
					if (app.isLargeDataInDatabase()) {
						result.add(oIList.getValue(sColumn));
					} else {
						result.add(oIList.getFileString(sColumn));
					}
				} while (oIList.moveToRow(1, 0));
				oIList.flush();
			}
		} catch (NoSuchFieldException e) {
			log.error("Exception get cached page inventory", e);
		} finally {
			if (oIDBResult != null) {
				oIDBResult.Release();
			}
		}
		return result;
	}

	public CachedPage getPage(String qry) {
		if (log.isTraceEnabled()) {
			log.trace("Searching page cache for " + qry);
		}

		CachedPage result = null;

		// syncKillHash for spagehashKey runs before every lookup, ahead of reading the memory
		// layer.
		syncKillHash(spagehashKey);

		try {
			// The lookup runs under _throttleLock keyed by the query string. The result is null
			// only when an exception is logged here; a page stored nowhere comes back as the empty
			// marker from _getCachedPageFromDB, which callers have to tell apart from a real page.
			GetPage getPage = new GetPage(qry, this);
			_throttleLock.execute(qry, getPage);
			result = getPage.getPage();
		} catch (Exception e) {
			log.error("Exception getting page [" + qry + "] from cache from table " + getName(), e);
		}

		return result;
	}

	/**
	 * This class handles getting the CachedPage from memory
	 * or disk.
	 */
	private static class GetPage implements KeyThrottle.Function {
		/**
		 * Inputs and output of one throttled lookup; getPage reads _result after the throttle has
		 * run doWork.
		 */
		private String _qry;
		private SysPage _instance;
		private CachedPage _result;

		GetPage(String qry, SysPage instance) {
			_qry = qry;
			_instance = instance;
		}

		/**
		 * Memory first; on a miss the database result, which is never null, is stored in memory,
		 * so a repeated miss for the same query string is answered from memory until the entry is
		 * evicted.
		 */
		public void doWork() throws Exception {
			_result = _instance.rsCacheOverLinkedCache ? (CachedPage) _instance.pageCache.get(_qry)
					: (CachedPage) _instance.spagehash.get(_qry);

			if (null != _result) {
				if (log.isTraceEnabled())
					log.trace("Cached page returned from memory");
			} else {
				// Not found in memory cache...  need to read
				// from database...
				_result = _instance._getCachedPageFromDB(_qry);
				_instance.addToMemCache(_result);
			}
		}

		CachedPage getPage() {
			return _result;
		}
	}

	
	/** 
	 * Get a cached page from the database.  Don't call unless the cached page is not
	 * found in the memory cache.
	 * 
	 * Since the contents of the page can be dumped to disk, this is often fairly slow.
	 *  
	 * @param qry		The page to get.
	 * @return			The desired cached page if found, or a CachedPage object indicating unfruitful search.
	 */
	private CachedPage _getCachedPageFromDB(String qry) {
		CachedPage result = null;

		// Rows are found by the hash of the query string plus an etime not in the past, newest
		// etime first; since different strings can share a hash, each row's full query string is
		// compared and the first exact match wins. In file mode that comparison reads a file per
		// candidate row.
		ConditionalExpression condExpr = condition(qryhash(), CachedPage.gethash(qry), false);

		// For forced expiration...
		ComparisonCondition inFuture = new ComparisonCondition(etime(),Operator.GREATERTHANEQUAL, Util.formatJdbcDate(new Date()));
		condExpr.add(inFuture);

		IDBResult rs = selectTo(condExpr, null, false, null, "etime DESC", -1, null);
		SysItem sysItem = new SysItem(app);

		try {
			if (rs != null && rs.HasData()) {
				FResultSet frs = new FResultSet(app, rs, true, -1, this);
				// The IDBResult is released once copied and nulled so the finally block skips it.
				rs.Release();
				rs = null;

				int rowcount = frs.getRowCount();
				for (int row = 1; row <= rowcount; row++) {
					frs.setRow(row);

					String dbQryStr;
					if (app.isLargeDataInDatabase()) {
						dbQryStr = frs.getStringValue(qrydata());
					} else {
						dbQryStr = frs.getIndirectStringValue(urlqry());
					}

					if (qry.equals(dbQryStr)) {
						String cacheId = frs.getStringValue(id());
						IItemList itemList = sysItem.findItemsOnPage(cacheId);

						if (app.isLargeDataInDatabase()) {
							result = new CachedPage(cacheId, qry, frs.getStringValue(headdata()), memoryCacheThreshold, frs.getStringValue(pagedata()), Util
									.parseJdbcDate(frs.getStringValue(mtime())), Util.parseJdbcDate(frs.getStringValue(etime())), itemList);
						} else {
							result = new CachedPage(cacheId, qry, frs.getIndirectStringValue(urlhead()), memoryCacheThreshold, frs.getIndirectStringValue(urlpage(),
									SysPage.m_sFileEncoding), Util.parseJdbcDate(frs.getStringValue(mtime())), Util.parseJdbcDate(frs.getStringValue(etime())),
									itemList);
						}

						if (log.isTraceEnabled()) {
							log.trace("Cached page returned from database");
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error("Exception getting cached page from database", e);
		} finally {
			if (rs != null) {
				rs.Release();
			}
			sysItem.destroy();
		}

		if (result == null) {
			// Normally, we simply return null from getPage(String) if the no
			// page is found, but we'll cache nulls in
			// the interest of performance. The CachePage in the cache contains
			// the query string, which will get
			// used for invalidation later on if the page does become cached.
			log.trace("Cached page not found in memory or database.  Caching results of fruitless search.");
			result = new CachedPage(qry);
		}

		return result;
	}

	/**
	 * runTransCode picks the TransactionBlock variant or the one using an explicit IDBTrans; both
	 * return the new id, or null when nothing was stored.
	 */
	public String addPage(String qry, String header, String pagebits, Date mtime, Date etime) {
		return runTransCode ? addPage_trans(qry, header, pagebits, mtime, etime) : addPage_orig(qry, header, pagebits, mtime, etime);
	}
	
	public String addPage_orig(String qry, String header, String pagebits, Date mtime, Date etime) {
		String id = null;

		Map m = new HashMap();
		ftUtil.seedTo(qry, m, false);
		// The page name is taken from the pagename argument of the query string, e.g. Home for
		// pagename=Home&c=Page.
		String pagename = (String) m.get("pagename");

		IDBTrans trans = null;
		Collection asNewFile = null;
		boolean bRes = false;
		try {
			// grab locks the table before the id is generated and the row written.
			grab();
			FTValList rowData = new FTValList();
			// The generated id is both the primary key and the base of the file names, e.g. id 12
			// gives 12.qry, 12.hdr and 12.txt.
			id = app.genID();
			rowData.setValString(id(), id);
			rowData.setValString(pagename(), pagename);
			rowData.setValString(qryhash(), CachedPage.gethash(qry));

			if (app.isLargeDataInDatabase()) {
				rowData.setValString(qrydata(), qry);
				rowData.setValString(headdata(), header);
				rowData.setValString(pagedata(), pagebits);
			} else {
				asNewFile = new ArrayList();
				// Colons, semicolons and commas become underscores, so pagename Site:Home gives
				// folder Site_Home, followed by a separator and the id's BLOB subdirectory.
				String sFolder = pagename;
				sFolder = sFolder.replace(':', '_');
				sFolder = sFolder.replace(';', '_');
				sFolder = sFolder.replace(',', '_');

				sFolder = sFolder + File.separator + Utilities.getBLOBDir(id);

				rowData.setValString(urlqry(), qry);
				// For each file-backed column the file name and folder are passed under the column
				// name plus filedata() and filefolder().
				rowData.setValString(urlqry() + filedata(), id + sqry);
				rowData.setValString(urlqry() + filefolder(), sFolder);

				rowData.setValString(urlhead(), header);
				rowData.setValString(urlhead() + filedata(), id + shdr);
				rowData.setValString(urlhead() + filefolder(), sFolder);

				// The body is handed over as UTF-8 bytes while query and header are plain strings.
				rowData.setValBLOB(urlpage(), pagebits.getBytes(SysPage.m_sFileEncoding));
				rowData.setValString(urlpage() + filedata(), id + stxt);
				rowData.setValString(urlpage() + filefolder(), sFolder);
			}

			rowData.setValString(mtime(), Util.formatJdbcDate(mtime));
			rowData.setValString(etime(), Util.formatJdbcDate(etime));

			// The transaction starts only after the row is built, and both the page row and its
			// item rows use it, so they are committed or rolled back together.
			trans = createTrans();
			trans.Begin();

			bRes = insertRow(rowData, false, asNewFile, trans);

			if (bRes) {
				//add sysitems now
				IItemList oIItemList;
				// Item dependencies come from the request's IItemList object; when none is
				// registered no item rows are written and the CachedPage gets a null item list.
				if ((oIItemList = (IItemList) app.getICS().GetObj("COM.AldeNo.Interfaces.IItemList")) != null) {
					addItems(id, trans, oIItemList);
				}

				// The memory copy is built before commit but is added only after the commit call
				// has returned.
				CachedPage cachedpage = new CachedPage(id, qry, header, memoryCacheThreshold, pagebits, mtime, etime, oIItemList);

				trans.Commit();
				// Clearing trans marks the commit; the finally block treats a non-null trans as
				// failure, rolls back and returns null. That also covers an insert that returned
				// false without throwing.
				trans = null;

				addToMemCache(cachedpage);
			}
		} catch (Exception e) {
			id = null;
			log.error("Exception adding page " + qry + " to cache", e);
		} finally {
			if (trans != null) {
				bRes = false;
				trans.Rollback();
				id = null;
			}
			if (asNewFile != null) {
				// The files written for this row are cleared with true on failure, the same flag
				// the delete paths pass when removing files after a commit, and with false on
				// success.
				clearFilesFromList(asNewFile, !bRes);
			}
		}
		return id;
	}


	public String addPage_trans(final String qry, final String header,
			final String pagebits, final Date mtime, final Date etime) {
		// One-element array so the anonymous unit can hand the id back; it stays null if the logic
		// throws or the insert fails.
		final String[] ret = new String[1];

		TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add(new TransactionUnit() {
			public void execute() throws com.fatwire.cs.core.db.TransactionAbortException {
				try {
					ret[0] = addPage_trans_logic(qry, header, pagebits, mtime, etime);
				} catch (Exception ex) {
					// Any failure becomes a TransactionAbortException so the block aborts instead
					// of committing a partial set of rows.
					throw new TransactionAbortException(ex);
				}
			}
		});

    try {
      // Exceptions from the block are logged here, not rethrown, so callers only see a null id.
      block.execute();
    }
    catch (Exception e) {
      log.error("Exception adding page " + qry + " to cache", e);
    } 

		return ret[0];
	}

	/**
	 * Same row layout as addPage_orig, but no grab is made and the insert and item rows run
	 * against dummyTrans inside the caller's TransactionBlock. The page is added to memory before
	 * the block commits; on failure the exception is rethrown after the finally block has nulled
	 * the id and cleared the new files.
	 */
	public String addPage_trans_logic(String qry, String header, String pagebits,
	  Date mtime, Date etime) throws Exception {

		String id = null;

		Map m = new HashMap();
		ftUtil.seedTo(qry, m, false);
		String pagename = (String) m.get("pagename");

		Collection asNewFile = null;
		boolean bRes = false;
		try {
			FTValList rowData = new FTValList();
			id = app.genID();
			rowData.setValString(id(), id);
			rowData.setValString(pagename(), pagename);
			rowData.setValString(qryhash(), CachedPage.gethash(qry));

			if (app.isLargeDataInDatabase()) {
				rowData.setValString(qrydata(), qry);
				rowData.setValString(headdata(), header);
				rowData.setValString(pagedata(), pagebits);
			} else {
				asNewFile = new ArrayList();
				String sFolder = pagename;
				sFolder = sFolder.replace(':', '_');
				sFolder = sFolder.replace(';', '_');
				sFolder = sFolder.replace(',', '_');

				sFolder = sFolder + File.separator + Utilities.getBLOBDir(id);

				rowData.setValString(urlqry(), qry);
				rowData.setValString(urlqry() + filedata(), id + sqry);
				rowData.setValString(urlqry() + filefolder(), sFolder);

				rowData.setValString(urlhead(), header);
				rowData.setValString(urlhead() + filedata(), id + shdr);
				rowData.setValString(urlhead() + filefolder(), sFolder);

				rowData.setValBLOB(urlpage(), pagebits.getBytes(SysPage.m_sFileEncoding));
				rowData.setValString(urlpage() + filedata(), id + stxt);
				rowData.setValString(urlpage() + filefolder(), sFolder);
			}

			rowData.setValString(mtime(), Util.formatJdbcDate(mtime));
			rowData.setValString(etime(), Util.formatJdbcDate(etime));

			bRes = insertRow(rowData, false, asNewFile, dummyTrans);

			if (bRes) {
				//add sysitems now
				IItemList oIItemList;
				if ((oIItemList = (IItemList) app.getICS().GetObj("COM.AldeNo.Interfaces.IItemList")) != null) {
					addItems(id, dummyTrans, oIItemList);
				}

				CachedPage cachedpage = new CachedPage(id, qry, header, memoryCacheThreshold, pagebits, mtime, etime, oIItemList);
				addToMemCache(cachedpage);
				bRes = true;
				}
		} catch (Exception e) {
			id = null;
			throw e;
		} finally {
			if (!bRes) {
				id = null;
			}

			if (asNewFile != null) {
				clearFilesFromList(asNewFile, !bRes);
			}
		}
		return id;
	}

	/**
	 * Writes one SystemItemCache row per dependent item and one per blob key, all in the given
	 * transaction. The shared SysItem from ContentServer is preferred; if the cast or lookup
	 * throws, a new SysItem is made and destroyed afterwards. Any failed add throws, which makes
	 * both addPage paths drop the whole page.
	 */
	private void addItems(String pageid, IDBTrans trans, IItemList il) throws Exception {
		SysItem sItem;
		boolean bCreated = false;
		try {
			sItem = ((ContentServer)app).getSysItem();
		} catch (Exception ex) {
			sItem = new SysItem(app);
			bCreated = true;
		}

		try {
			Iterator it = il.getList();
			while (it.hasNext()) {
				IItem aitem = (IItem) it.next();
				String id = aitem.getID();
				String sqltime = aitem.getTime();
				if (sItem.addItem(id, pageid, sqltime, trans)) {
				} else {
					throw new Exception("Add item failed!" + id);
				}
			}

			Iterator ibt = il.getBlobList();
			while (ibt.hasNext()) {
				IItem bitem = (IItem) ibt.next();
				String id = bitem.getID();
				String sqltime = bitem.getTime();
				String blobkey = bitem.getBlobKey();
				// Blob rows pass null where item rows pass the page id.
				if (sItem.addBlob(id, null, blobkey, sqltime, trans)) {
				} else {
					throw new Exception("Add blob failed!" + blobkey);
				}
			}
		} finally {
			if ( bCreated )
				sItem.destroy();
		}
	}

	
	/**
	 * Delete all pages in the cache which have an 'etime' prior to the passed in datestr
	 * (all pages for "$$any$$").
	 */
	public final int deleteOldPages(String datestr) {
    long startTime = 0;
    if (timelog.isDebugEnabled()) {
    	startTime = System.currentTimeMillis();
      timelog.debug("Starting removal of pages expired since " + datestr);
    }

    ConditionalExpression oConditionalExpression = null;
    // For $$any$$ the condition stays null, so every page row, expired or not, is selected and
    // deleted.
    if (!"$$any$$".equals(datestr)) {
		oConditionalExpression = new ConditionalExpression();
		oConditionalExpression.add(new ComparisonCondition(etime(), Operator.LESSTHANEQUAL, datestr));
    }
    
    // Get pages expired.
    int numPagesDeleted;
    // Only id and urlqry are selected for pageIDsFromFRS; the count is the number found when
    // deletePages succeeds and 0 when it reports failure.
    List pages = pageIDsFromFRS(findPages(oConditionalExpression, id() + "," + urlqry(), false, null, null));
    if (deletePages(pages))
    	numPagesDeleted = pages.size();
    else
    	numPagesDeleted = 0;

    if (timelog.isDebugEnabled()) {
      timelog.debug("Completed removal of " + (numPagesDeleted) + " pages from cache in " + (System.currentTimeMillis() - startTime) + "ms");
    }
    
   	return (numPagesDeleted);
	}

	
	/**
	 * Delete pages from cache for the given page name.
	 */
	public final int deletePagesName(String page) {
		int numPagesDeleted = 0;
		// An empty name deletes nothing and returns 0 without querying.
		if (ftUtil.goodString(page)) {
			ConditionalExpression cond = new ConditionalExpression();
			cond.add(new ComparisonCondition(pagename(), Operator.EQUAL, page));

			List pages = pageIDsFromFRS(findPages(cond, id() + "," + urlqry(), false, null, null));
			if (deletePages(pages))
				numPagesDeleted = pages.size();
			else
				numPagesDeleted = 0;
		}
		
		return numPagesDeleted;
	}

	/**
	 * Delete page from cache for the given query string.
	 */
	final //package
	int deletePageByQry(String qry) {
		// Rows sharing the query string's hash are fetched and those whose stored string differs
		// are dropped, so a hash collision never deletes another page. Returns the number deleted,
		// 0 when none match, and -1 when deletePages fails.
		ConditionalExpression condExpr = condition(qryhash(), CachedPage.gethash(qry), false);
		FResultSet frs = findPages(condExpr, id() + "," + urlqry(), false, null, null);
		List pages = pageIDsFromFRS(frs);

		for (Iterator it = pages.iterator(); it.hasNext();) {
			PageIdentifier pi = (PageIdentifier) it.next();
			if (!qry.equals(pi.qrystr())) {
				it.remove();
			}
		}

		int numPagesDeleted;
		if (deletePages(pages))
			numPagesDeleted = pages.size();
		else
			numPagesDeleted = -1;
		
		return numPagesDeleted;
	}

	
  /** Look for the pages in the passed in array of query strings,
    * and expires them if found.
    */
	public int expirePagesByQry(String[] qrystrings) {
		// The return value is the length of the input, not the number of rows changed; a null
		// array returns -1 without doing anything.
		if (null != qrystrings) {
			//expire the array of query strings
			expirePages(Arrays.asList(qrystrings));
			return qrystrings.length;
		}
		return -1;
	}
	
	/**
	 * Expires rather than deletes: batches of up to 100 hashes are matched with an IN condition
	 * and their etime is set to LONGTIMEAGO, then each exact query string is removed from memory.
	 * Rows are matched on hash only, without the full-string check the delete paths make.
	 */
	public void expirePages(List<String> qrystrings) {
    final int batchSize = 100;

    List<String> thisBatch = new ArrayList<String>();
    List<String> thisBatchQueryStrings = new ArrayList<String>();

    grab(); // locks this table

    Iterator<String> i = qrystrings.iterator();
    while (i.hasNext()) {

      long startTime = timelog.isDebugEnabled() ? System.currentTimeMillis() : 0;
      thisBatch.clear();
      thisBatchQueryStrings.clear();

      // grab first 'n' pages
      int thisBatchSz = 0;
      while (thisBatchSz < batchSize && i.hasNext()) {
        String qrystr = i.next();
        // The hash goes into the SQL condition while the full string is kept for the memory
        // removal, which is keyed by query string.
        thisBatch.add(CachedPage.gethash(qrystr));
        thisBatchQueryStrings.add(qrystr);
        if (log.isDebugEnabled()) log.debug("Expiring page from cache with qrystr: " + qrystr);
        thisBatchSz++;
      }

      ConditionalExpression conditionalExpression = new ConditionalExpression();
      conditionalExpression.add(new InCondition(qryhash(), true, thisBatch));    //'true' means case sensitive

      // update query sets etime to "1980",
      // which will make the page effectively expired.
      FTValList vl = new FTValList();
      vl.setValString(etime(), LONGTIMEAGO);

      this.updateRow(conditionalExpression, vl, "updaterow", true, null, null, null);

      // Now delete from 'mem cache'.
      // Note this process does not cascade deletes to blobs referenced by
      // the page, nor does it delete associated files if the files were
      // not stored in the DB

      long endUpdateTime = timelog.isDebugEnabled() ? System.currentTimeMillis() : 0;
      for (String qrystr : thisBatchQueryStrings) {
        removeFromMemCache(qrystr);
      }
      
  	  if(log.isDebugEnabled()){
  		  log.debug(""+thisBatchQueryStrings.size()+" qrystrings expired from cache");
  	  }

      if (timelog.isDebugEnabled()) {
        timelog.debug("Expired " + thisBatchQueryStrings.size() + " qrystrings from cache in " + (System.currentTimeMillis() - startTime) + "ms");
        timelog.debug("Expired " + thisBatchQueryStrings.size() + " qrystrings from memcache in " + (System.currentTimeMillis() - endUpdateTime) + "ms");
      }
    }
  }

	/**
	 * Clear page cache for the given list of query strings.
	 */
	public int deletePagesByQry(String[] qrystrings) {
		// Each batch of up to 100 strings runs one hash query whose rows are filtered to exact
		// matches; all survivors are then deleted in one deletePages call. With 230 strings that
		// means selects of 100, 100 and 30, then deletion in batches of 100 inside deletePages.
		// Returns how many were deleted, or -1 if deletePages fails.
		List pageIdObjects = new ArrayList();

		final int batchSize = 100;

		int i = 0;
		while (i < qrystrings.length) {

			List qryHashesForThisBatch = new ArrayList();
			List fullQueriesForThisBatch = new ArrayList();  //actual query strings, for in-memory comparison
			
			// grab first 'n' pages
			int thisBatchSz = 0;
			while (thisBatchSz < batchSize && i < qrystrings.length) {
				fullQueriesForThisBatch.add(qrystrings[i]);
				qryHashesForThisBatch.add(CachedPage.gethash(qrystrings[i]));
				i++;
				thisBatchSz++;
			}

			ConditionalExpression oConditionalExpression = new ConditionalExpression();
			oConditionalExpression.add(new InCondition(qualified(qryhash()), true, qryHashesForThisBatch)); //true means case sensitive
			FResultSet frs = findPages(oConditionalExpression, id() + "," + urlqry(), false, null, null);
			List pageIdObjectsFromFRS = pageIDsFromFRS(frs);

			// Here we're going to loop through these results and throw out any that have 
			// the same hash, but aren't actually equal 
			// (given that hash collisions are a real possibility)
			Iterator it = pageIdObjectsFromFRS.iterator();
			while (it.hasNext()) {
				PageIdentifier pi = (PageIdentifier) it.next();
				if (!fullQueriesForThisBatch.contains(pi.qrystr()))
					it.remove();
			}

			pageIdObjects.addAll(pageIdObjectsFromFRS);
		}

		// at this point 'pageIdObjects' contains exactly those items
		// that must be deleted.
		if (log.isTraceEnabled()) log.trace("Found " + pageIdObjects.size() + " pages to delete... deleting now...");		
		return (deletePages(pageIdObjects) ? pageIdObjects.size() : -1);
	}

	
	/**
	 * Read once when the class loads; the transaction-block paths run when the property is absent
	 * or exactly true, and any other value, including TRUE, selects the explicit-transaction
	 * paths.
	 */
	private static final boolean runTransCode = "true".equals(System.getProperty("runTransCode", "true"));  //default to true.    
	
	private boolean deletePages(final List pages) {
		return runTransCode ? deletePages_trans(pages) : deletePages_orig(pages);
	}
	
	/**
	 * An empty list returns true before any locking. Each batch of up to 100 pages gets its own
	 * transaction: file names are gathered, page rows and then item rows deleted, the transaction
	 * committed, and only then are files removed and memory entries evicted. After an SQLException
	 * in a batch the loop stops, batches already committed stay deleted, and false is returned.
	 */
	private boolean deletePages_orig(final List pages) {
		
		if (pages.size() == 0) {
			return true;
		}
		final int batchSize = 100;
		int numPages = pages.size();
		boolean bRes = true;

		final SysItem sItem;
  	boolean bCreatedSysItem;
		// A SysItem obtained from ContentServer is used as is; only one created here is grabbed
		// and later destroyed.
		if(app instanceof ContentServer){
			sItem = ((ContentServer)app).getSysItem();
			bCreatedSysItem = false;
		}else{
			sItem = new SysItem(app);
			bCreatedSysItem = true;
		}

		try {
			grab();	// locks this system page table 
			
			if(bCreatedSysItem){
				sItem.grab(); // locks the SystemItemCache table 
			}
			
			Map oUploadFileNames = new HashMap();
			
			List thisBatch = new ArrayList();
			List thisBatchQueryStrings = new ArrayList();
			
			int doneSoFar = 0;
			for (Iterator i = pages.iterator(); bRes && i.hasNext();) {
				oUploadFileNames.clear();
				thisBatch.clear();
				thisBatchQueryStrings.clear();
				IDBTrans trans = createTrans();
				trans.Begin();

				// grab first 'n' pages
				int thisBatchSz = 0;
				while (thisBatchSz < batchSize && i.hasNext()) {
					PageIdentifier page = (PageIdentifier) i.next();
					if (log.isDebugEnabled()) log.debug("Deleting page from cache: " + page.qrystr());
					thisBatch.add(page.idAsString());
					thisBatchQueryStrings.add(page.qrystr());
					thisBatchSz++;
				}

				ConditionalExpression sysPageCondExpr = new ConditionalExpression();
				sysPageCondExpr.add(new InCondition(id(), true, thisBatch));            //'true' means case sensitive

				ConditionalExpression sysItemCondExpr = new ConditionalExpression();
				sysItemCondExpr.add(new InCondition(SysItem.page(), true, thisBatch)); //'true' means case sensitive

				try {
					// Read the list of files that were stored separately for this list of pagess.
					// Delete the entries for files from this cache table (and not from the disk itself).
					gather(sysPageCondExpr, oUploadFileNames, trans);
					if (!deleteRow(sysPageCondExpr, true, trans)) {
						throw new SQLException("Unable to delete pages from SystemPageCache table");
					}
					if (!sItem.deleteRow(sysItemCondExpr, true, trans)) {
						throw new SQLException("Unable to delete pages from SystemItemCache table");
					}
					trans.Commit();
					// Nulling trans after commit keeps the finally block from rolling back; a
					// non-null trans there means some other exception interrupted the batch, which
					// is then rolled back and its files cleared with false.
					trans = null;
					
					// Now delete the files themselves
					clearFilesFromList(oUploadFileNames.keySet(), true);

				  for (Iterator iter = thisBatchQueryStrings.iterator(); iter.hasNext();) {
					  removeFromMemCache((String)iter.next()); //remove it from memory
				  }

				  doneSoFar += thisBatchQueryStrings.size();
					if (log.isDebugEnabled()) { log.debug(doneSoFar + " out of " + numPages + " pages removed from cache"); }
					
				} catch (SQLException e) {
					bRes = false;
					log.error("Failure deleting page from page cache.  Rolling back transaction.", e);
					trans.Rollback();
					trans = null;

					clearFilesFromList(oUploadFileNames.keySet(), false);
				} finally {
					if (trans != null) {
						bRes = false;

						// Roll back the db's connection to database
						trans.Rollback();
						//Clean filesystem 
						clearFilesFromList(oUploadFileNames.keySet(), false);
					}
				}
			}
		} finally {
			if (bCreatedSysItem) {
				sItem.destroy();
			}
		}
		
		return bRes;
	}
	
	/**
	 * Same batching as deletePages_orig, but each chunk of 100 runs as its own TransactionBlock
	 * unit and file and memory cleanup happen in the block's callbacks. Counters live in
	 * one-element arrays so the anonymous unit can update them. Both tables are grabbed before the
	 * try, and an exception from any block ends the loop and returns false, leaving earlier chunks
	 * committed.
	 */
	private boolean deletePages_trans(final List<PageIdentifier> pages) {
		if (pages.size() == 0) {
			return true;
		}
		final int batchSize = 100;
		final boolean[] bRes = new boolean[] { true };
		final SysItem sItem;
  	boolean bCreatedSysItem;
  	final int[] doneSoFar = new int[] { 0 };
  	
		if(app instanceof ContentServer){
			sItem = ((ContentServer)app).getSysItem();
			bCreatedSysItem = false;
		}else{
			sItem = new SysItem(app);
			bCreatedSysItem = true;
		}
		
		grab();	// locks this system page table 
		if(bCreatedSysItem){
			sItem.grab(); // locks the SystemItemCache table 
		}
	
	
		try {
	
			for (Iterator iterator = new ChunkedIterable(pages, batchSize).iterator(); iterator.hasNext();) {
				final Iterable<PageIdentifier> chunk = (Iterable<PageIdentifier>) iterator.next();
	  
				TransactionBlock block = TransactionBlockFct.newTransactionBlock();
				block.add(new TransactionUnit() {
					public void execute() throws TransactionAbortException {
						try {
							doneSoFar[0] += _deleteInTrans(chunk, sItem);
						} catch (SQLException e) {
							bRes[0] = false;
	 			          throw new TransactionAbortException(e);
						}
					}
				});
				
	      block.execute();
	      if (log.isDebugEnabled()) { log.debug(doneSoFar[0] + " out of " + pages.size() + " pages removed from cache"); }				
	    }
	
	    
	  } catch (Exception e1) {
			bRes[0] = false;
			log.error("Failure deleting page from page cache.  Rolling back transaction.", e1);
	    
	  } finally {
			if (bCreatedSysItem) {
				sItem.destroy();
			}
		}
	
		return bRes[0];
	}
	
	/**
	 * Deletes page from cache.  Executes in a trans, so we don't call this method unless
	 * the SysPage and SysItem tables are already locked.
	 * @param chunk		The pages to delete
	 * @param sItem		The SystemItemCache table
	 * @return			Number of pages in the chunk
	 * @throws SQLException	If the rows could not be deleted
	 */
  private int _deleteInTrans(Iterable<PageIdentifier> chunk, SysItem sItem) throws SQLException {
		// Runs inside the current TransactionBlock with dummyTrans, so nothing is committed here.
		// The post-commit and post-rollback callbacks are registered before the deletes, so a
		// delete that throws still gets its rollback handling; when there is no current block,
		// neither callback exists and the files and memory entries are left alone.
		List<String> thisBatch = new ArrayList<String>();
		final List<String> thisBatchQueryStrings = new ArrayList<String>();
		final Map oUploadFileNames = new HashMap();
		for (PageIdentifier page : chunk) {
			if (log.isDebugEnabled()) { log.debug("Deleting page from cache: " + page.qrystr());}
			thisBatch.add(page.idAsString());
			thisBatchQueryStrings.add(page.qrystr());
		}	
		
		ConditionalExpression sysPageCondExpr = new ConditionalExpression();
		sysPageCondExpr.add(new InCondition(id(), true, thisBatch));            //'true' means case sensitive

		ConditionalExpression sysItemCondExpr = new ConditionalExpression();
		sysItemCondExpr.add(new InCondition(SysItem.page(), true, thisBatch)); //'true' means case sensitive

		
		// Read the list of files that were stored separately for this list of pages.
		// Delete the entries for files from this cache table (and not from the disk itself).
		gather(sysPageCondExpr, oUploadFileNames, dummyTrans);
		
		// File deletions and in-memory removal run after the transaction completes.
		TransactionBlock currentBlock= TransactionBlockFct.getCurrentBlock();
		  if(null != currentBlock){
		  currentBlock.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
		    public void execute() throws Exception {
		    	
		    // Now delete files
		    clearFilesFromList(oUploadFileNames.keySet(), true);
		    
		    // Remove from in memory cache
		    for (String thisBatchQueryString : thisBatchQueryStrings)
		      removeFromMemCache(thisBatchQueryString);    
		    }
		  }, TransactionBlock.Scope.GLOBAL);
		  
		  
		  currentBlock.registerCallback(TransactionEvent.POST_ROLLBACK, new TransactionCallback() {
		    public void execute() throws Exception {
		  	   clearFilesFromList(oUploadFileNames.keySet(), false);
		    }
		  }, TransactionBlock.Scope.GLOBAL);
		  }	

		// A false from either delete becomes a SQLException, which the unit in deletePages_trans
		// turns into an abort.
		if (!deleteRow(sysPageCondExpr, true, dummyTrans)) {
			throw new SQLException("Unable to delete pages from SystemPageCache table");
		}
		if (!sItem.deleteRow(sysItemCondExpr, true, dummyTrans)) {
			throw new SQLException("Unable to delete pages from SystemItemCache table");
		}
		
		// Returns the chunk size, not the number of rows the deletes affected.
		return thisBatch.size();
	}
	
	/**
	 * Same parse as the add paths: returns the pagename argument of the query string, or null when
	 * it has none.
	 */
	final static String pagenameFromQueryString(String qry) {
		Map m = new HashMap();
		ftUtil.seedTo(qry, m, false);
		return (String) m.get("pagename");
	}

	/*
	 * (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#getLinkedCaches(java.util.List)
	 */
	public final void getLinkedCaches(List caches) {
		// Adds spagehashKey whichever memory layer is active.
		caches.add(spagehashKey);
	}

	/**
	 * Entries are keyed by query string; null is ignored. In linked-cache mode the entry is also
	 * tied to dsnKey(getName()), the key removeFromMemCache uses to find this table's linked
	 * cache.
	 */
	private void addToMemCache(CachedPage cp) {
		if (cp != null) {
			if (rsCacheOverLinkedCache) {
				pageCache.put(cp.qrystr(), cp, dsnKey(getName()));
			} else {
				spagehash.put(cp.qrystr(), cp);
			}
		}
	}
	/**
	 * In linked-cache mode the entry is removed from pageCache and from the table's linked cache,
	 * if one exists. In hashtable mode the cache manager is asked to drop it from both the table's
	 * cache and spagehashKey through the cluster synchronizer, with doSync() passed along, and
	 * then it is removed locally.
	 */
	private void removeFromMemCache(String qrystr) {
		if (qrystr == null) {
			return;
		}
		if (rsCacheOverLinkedCache) {
			pageCache.remove(qrystr);

			LinkedCache linked = LinkedCacheProvider.INSTANCE.getCache(dsnKey(getName()));
			if (null != linked) {
				linked.remove(qrystr);
			}
		} else {
			ArrayList cache = new ArrayList();
			ArrayList entry = new ArrayList();
			cache.add(dsnKey(getName()));
			cache.add(spagehashKey);
			entry.add(qrystr);
			getCacheManager().removeCacheEntry(iRequestObject.GetClusterSynchronizer(), cache, entry, doSync());

			spagehash.remove(qrystr);
		}
	}

	/**
	 * A frozen cache skips everything and leaves the static flag false, so a later instance checks
	 * again. Otherwise the first instance to take the lock creates the CacheServer event only if
	 * the event engine does not already report it, and sets the flag even when creation failed, so
	 * no later instance in this class loader retries.
	 */
	private void ensureCacheServerEvent() {
		// Registers the CacheServer event once, if it does not exist yet.

		// don't run if we don't need to be
		if (app.freezeCache()) {
			return;
		}

		synchronized (spagehashKey) {
			if (!cacheServerEventEnsured) {
				IFEventEngine ee = app.iRequestObject.CreateEventEngine(app);
				if (ee.QueryEvent("CacheServer") == null) {
					boolean res = ee.createLogicEvent("CacheServer", "CacheServer", "", cacheServerTimePattern);
					if (!res) {
						log.warn("Registered event to watch cache failed.", null);
					}
				}
				cacheServerEventEnsured = true;
			}
		}
	}
}
