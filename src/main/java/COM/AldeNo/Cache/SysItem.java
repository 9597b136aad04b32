/*
 * Records which item ids and blob keys each cached page depends on, with a modification date per
 * row, in the SystemItemCache table. Table setup creates the four columns and their indexes.
 * updateDB and recreate rebuild the table when the blobkey column is unusable, and they empty the
 * page cache along with it. Writers insert item rows or blob rows, optionally inside a caller's
 * IDBTrans. Readers build a ConditionalExpression, run selectTo (joining SystemPageCache when
 * pages are wanted), wrap the IDBResult in an FResultSet and release it in a finally block.
 * Failures are logged and reported as false or null rather than thrown.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.InCondition;
import COM.AldeNo.Sql.JoinCondition;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table helper bound to SystemItemCache; each row links an item id to a page id, or records a blob
 * key against an item id.
 */
public class SysItem extends ftDBTable {
	/**
	 * Logger for page-cache messages; blog below gets blob-related messages, so the two can be
	 * tuned separately.
	 */
	static final Log log = LogFactory
	.getLog("com.fatwire.logging.cs.cache.page");
	static final Log blog = LogFactory
	.getLog("com.fatwire.logging.cs.blobserver");


	// /////////////////////////////////////////////////////////////////////
	// constants
	// /////////////////////////////////////////////////////////////////////

	private static final String m_sPageAndItem = "SystemPageCache, SystemItemCache";
	private static final String m_sNotNull = "NOT NULL";

	protected boolean seedir()
	{
		return false;
	}
	public boolean systemt()
	{
		return true;
	}
	final static String id() { return "id"; }
	final static String page() { return "page"; }
	final static String mdate() { return "mdate"; }
	final static String blobkey() { return "blobkey"; }
	/**
	 * Key columns as a comma list, giving "id,page".
	 */
	public final String getKey()
	{
		return id()+ "," + page();
	}
	final static String usefulCols =
		id() + "," +
		page() + "," +
		mdate();

	/**
	 * Parsed from bs.bCacheTimeout and -1 when unparseable; only read by addBlob to decide whether
	 * to warn.
	 */
	private final int bCacheTimeout;
	/**
	 * True only when the property equals "true" ignoring case, so a missing property gives false.
	 */
	private final boolean bRetainBlobInventory;
	public SysItem(ftAppLogic app)
	{
		super(app, "SystemItemCache");
		addColName(id(),-1);
		addColName(page(),-1);
		addColName(mdate(),-1);
		addColName(blobkey(),-1);
		// Integer.parseInt throws NumberFormatException on null as well as on bad text, so a
		// missing property also leaves -1 and logs an error.
		int btimeout = -1;
		try{
			btimeout = Integer.parseInt(app.getProperty("bs.bCacheTimeout"));}
		catch( NumberFormatException e){
			log.error("Failure getting blob cache timeout property");
		}

		bCacheTimeout = btimeout;
		bRetainBlobInventory = "true".equalsIgnoreCase(app.getProperty("cs.manage.expired.blob.inventory"));

	}
	/**
	 * Drops the three indexes and empties both this table and SystemPageCache before the base
	 * class rebuilds. An exception here is logged only, so super.recreate still runs.
	 */
	protected boolean recreate()
	{
		try
		{
			deleteIndex(id());
			deleteIndex(page());
			deleteIndex(mdate());

			// empty both the item cache and the page cache
			clearTable();
			// The page cache is emptied in the same step so it keeps no pages whose dependency
			// rows were just cleared.
			SysPage sPage = new SysPage(app);
			sPage.clearTable();
		}
		catch( Exception exception )
		{
			log.error("Exception recreating indicies for table "+getName()
					, exception);
		}
		return super.recreate();
	}
	/**
	 * Recreates the table when the blobkey column reports size -1 or is wider than
	 * cc.maxvarcharsize; e.g. a size of 4000 against a limit of 2000 triggers recreate, while 2000
	 * against 2000 returns true with no change.
	 */
	public boolean updateDB()
	{
		boolean bBad = false;
		// get sysitemcache ready to accept blobkey
		bBad |= getColSize(blobkey()) == -1;
		bBad |= getColSize(blobkey()) > app.getIntProperty("cc.maxvarcharsize");

		if (bBad)
			return recreate();
		else
			return true;
	}
	/**
	 * Adds id VARCHAR(255), page BIGINT, mdate TIMESTAMP and blobkey VARCHAR sized by
	 * cc.maxvarcharsize. new Integer throws NumberFormatException if that property is not numeric.
	 */
	final public boolean createTable(List oList)
	{
		// add column definition
		oList.add(new ColumnDefinition
				( app
						, id()
						, Types.VARCHAR
						, new Integer(255)
						, null
						, new ColumnConstraint
						( app
								, 2
						)
				)
		);
		oList.add(new ColumnDefinition(app
				, page()
				, Types.BIGINT
				, null
				, null
				, new ColumnConstraint
				( app
						, 1
				)
		)
		);
		oList.add(new ColumnDefinition
				( app
						, mdate()
						, Types.TIMESTAMP
						, null
						, null
						, new ColumnConstraint
						( app
								, 2
						)
				)
		);
		oList.add(new ColumnDefinition
				( app
						, blobkey()
						, Types.VARCHAR
						, new Integer(app.getProperty("cc.maxvarcharsize"))
						, null
						, new ColumnConstraint
						( app
								, 1
						)
				)
		);
		boolean result = super.createTable(oList);
		// Indexes are built only after the base class reports the table was created.
		if (result)
		{
			// create indices
			createIndex(id(), false);
			createIndex(page(), false);
			createIndex(mdate(), false);
		}
		return result;
	}
	/**
	 * Sets mdate on every row whose id matches, whatever its page, using the SQL date string built
	 * from the Calendar.
	 */
	public boolean updateID(
			String id,
			Calendar modtime )
	{
		FTValList vl = new FTValList();
		vl.setValString( mdate(), ftUtil.sqlDate(modtime) );
		return updateRow(
				condition(id(), id, false),
				vl,
		"updaterow2");
	}
	/**
	 * Inserts an item-to-page dependency row with no blobkey. Any exception is logged and returned
	 * as false, so callers must check the result.
	 */
	protected boolean addItem(
			final String id
			, final String pageid
			, final String jdbcdate
			, IDBTrans trans)
	{
		ensureCols();
		boolean result;
		try
		{
			final FTValList list = new FTValList();
			list.put(id(), id);
			list.put(this.page(), pageid);
			list.put(this.mdate(), jdbcdate);
			result = insertRow(list, true, null, trans);
		}
		catch( Exception exception )
		{
			log.error("Exception adding item "+id+" to page "+pageid
					+" with date "+jdbcdate
					, exception);
			result = false;
		}
		return result;
	}

	/**
	 * Returns the blobkey of every row that has one, or null when the select fails. Failures here
	 * are logged only at debug level.
	 */
	protected final FResultSet getInventory()
	{
		FResultSet frs = null;
		IDBResult oIDBResult =  null;
		try
		{
			final String sColumn = blobkey();
			final ConditionalExpression oConditionalExpression = new ConditionalExpression();
			oConditionalExpression.add
			( new JoinCondition
					( qualified(blobkey())
							, Operator.NOTNULL
							, ""
					)
			);
			if ((oIDBResult =  selectTo
					( oConditionalExpression
							, sColumn
							, false
							, "SystemItemCache"
							, null
							, -1, null)) != null)
			{
				frs = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch(Exception exception)
		{
			log.debug("Exception get cached blob inventory",exception);
		}
		finally
		{
			if( oIDBResult != null )
			{
				oIDBResult.Release();
			}
		}
		return frs;
	}
	protected boolean deleteItemsByPage( String pageid, IDBTrans trans )
	{
		boolean result;
		try
		{
			// Removes every dependency row for the page, both item and blob rows, within the
			// caller's transaction when one is given.
			result = deleteRow(condition(page(), pageid, false), true, trans);
		}
		catch( Exception exception )
		{
			log.error("Exception deleting item "+pageid
					+" from table "+getName()
					, exception);
			result = false;
		}
		return result;
	}

	/**
	 * Deletes every row carrying this blob key, whatever its item or page.
	 */
	public final boolean deleteByBlobKey (final String blobkey, final IDBTrans trans)
	{
		boolean result;
		try
		{
			blog.trace("Deleting blob dependency for " + blobkey + " from table "+getName());
			result = deleteRow(condition(blobkey(), blobkey, false), true, trans);
		}
		catch( Exception exception )
		{
			blog.error("Exception deleting blob " + blobkey
					+" from table "+getName()
					, exception);
			result = false;
		}


		return result;

	}

	/**
	 * Inserts a blob dependency row. For a null or empty pageid it first skips the insert,
	 * returning true, when _exist finds a matching page-less row. Exceptions are logged and
	 * returned as false.
	 */
	protected boolean addBlob(
			final String id
			, final String pageid
			, final String blobkey
			, final String jdbcdate
			, IDBTrans trans)
	{
		ensureCols();
		if((null==pageid || pageid.length() == 0) && _exist(id, pageid, blobkey, trans)) {
			return true;
		}

		boolean result;
		try
		{
			final FTValList list = new FTValList();
			list.put(id(), id);
			list.put(this.page(), pageid);
			list.put(this.blobkey(), blobkey);
			list.put(this.mdate(), jdbcdate);

			blog.trace("Adding blob " + blobkey + "against ItemID " + id);
			// Warns but still inserts when a timeout is configured and the inventory is not
			// retained; e.g. bCacheTimeout 600 with the property unset logs the warning.
			if (!bRetainBlobInventory && bCacheTimeout >= 0)
				blog.warn("About to add blob " + blobkey + " against item " + id
						+ " to blob inventory, but the record will be deleted if the blob expires."
						+ "  This can result in unmanageable blobs.  Please correct the configuration.");

			result = insertRow(list, true, null, trans);
		}
		catch( Exception exception )
		{
			blog.error("Exception adding blob " + blobkey
					+ " against ItemID " + id
					, exception);
			result = false;
		}
		return result;
	}

	/**
	 * Returns true when a row with this id and blob key and a NULL page exists. It runs raw SQL
	 * through doSQL and releases the result in finally even when HasData throws.
	 */
	private boolean _exist(String id, String pageid, String blobkey, IDBTrans trans) {
		boolean exist = false;
		// quotes are doubled so the values stay inside their SQL literals
		String sql = "SELECT * from SystemItemCache where " + id() + "='" + String.valueOf(id).replace("'", "''") + "' AND "
		+ blobkey() +"='" + String.valueOf(blobkey).replace("'", "''") + "' AND "
		+ page() +" IS NULL";
		IDBResult ret = null;
		try{
			ret = this.doSQL(sql, null);
			if(null != ret) {
				if(ret.HasData()) {
					exist = true;
				}
			}
		}finally {
			if(null != ret ) {
				ret.Release();
			}
		}



		return exist;
	}
	/**
	 * Adds each blob in the list with no page and no transaction. A failed add is logged and the
	 * loop moves on to the next blob.
	 */
	public final void addBlobs(final IItemList il)
	{

		final Iterator ibt = il.getBlobList();
		while(ibt.hasNext()) {
			final IItem bitem = (IItem)ibt.next();
			final String id = bitem.getID();
			final String sqltime = bitem.getTime();
			final String blobkey = bitem.getBlobKey();
			if(!addBlob(id, null, blobkey, sqltime, null)) {
				blog.error("Add blob failed!" + blobkey);
			}
		}

	}
	/**
	 * Deletes blob rows with mdate at or before datestr, or all blob rows when datestr is
	 * "$$any$$". The NOTNULL blobkey condition is always added, so item rows are never removed
	 * here. Returns false on any exception.
	 */
	public boolean deleteOldBlobs( String datestr)
	{
		boolean result = false;
		try
		{
			ensureCols();
			final ConditionalExpression oConditionalExpression = new
			ConditionalExpression();
			if (!"$$any$$".equals(datestr))
			{
				oConditionalExpression.add
				( new ComparisonCondition
						( qualified(mdate())
								, Operator.LESSTHANEQUAL, datestr
						)
				);
				blog.debug("Deleting all blob dependency rows "
						+ "with expiry before : " + datestr);
			}
			else
			{
				blog.debug("Deleting all blob dependency rows ");
			}
			oConditionalExpression.add
			( new JoinCondition
					( blobkey()
							, Operator.NOTNULL
							, ""
					)
			);

			result = deleteRow(oConditionalExpression, true, null);
		}
		catch( Exception exception )
		{
			log.error("Exception deleting old blobs from table "+getName()
					, exception);
		}
		return result;
	}
	/**
	 * Selects blob keys with mdate at or after sinceTime, or at or before it when before is true.
	 * "$$any$$" drops the date filter but still limits to rows with a blobkey.
	 */
	public FResultSet lookupBlobsByAge ( String sinceTime, boolean before )
	{
		final ConditionalExpression oConditionalExpression = new
		ConditionalExpression();
		if (!"$$any$$".equals(sinceTime))
		{
			if (!before)
				oConditionalExpression.add
				( new ComparisonCondition
						( mdate()
								, Operator.GREATERTHANEQUAL, sinceTime
						)
				);
			else
				oConditionalExpression.add
				( new ComparisonCondition
						( mdate()
								, Operator.LESSTHANEQUAL, sinceTime
						)
				);
		}
		oConditionalExpression.add
		( new JoinCondition
				( qualified(blobkey())
						, Operator.NOTNULL
						, ""
				)
		);
		final String sColumnList = blobkey();
		IDBResult oIDBResult = null;
		FResultSet frs = null;
		try
		{
			if ((oIDBResult = selectTo(oConditionalExpression
					, sColumnList
					, false
					, "SystemItemCache"
					, null
					, -1
					,null)) != null)
			{
				frs = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch( Exception exception )
		{
			log.error("Exception locating blobs matching "+sinceTime
					+" from table "+getName()
					, exception);
		}
		finally
		{
			if( oIDBResult != null )
			{
				oIDBResult.Release();
			}
		}
		return frs;
	}

	/**
	 * Queries in batches of 100 ids to keep each IN list bounded; e.g. 250 ids run three selects
	 * of 100, 100 and 50. The HashSet removes keys shared by several items, and an empty array
	 * runs no query and returns an empty array.
	 */
	final String[] findBlobKeysForItems(String[] ids) {
		final Collection keys = new HashSet();
		final int batchSize = 100;

		int i=0;
		while (i<ids.length) {
			final List thisBatch = new ArrayList();
			// The inner loop stops at the batch size or at the end of the array, and i carries on
			// into the next batch.
			for (int thisBatchSz=0;thisBatchSz<batchSize && i<ids.length;thisBatchSz++) {
				final String curr = ids[i++];
				thisBatch.add(curr);
			}

			final ConditionalExpression oConditionalExpression = new
			ConditionalExpression();
			oConditionalExpression.add(new InCondition(qualified(id()), true, thisBatch));
			oConditionalExpression.add(new JoinCondition(qualified(blobkey()), Operator.NOTNULL, ""));

			final FResultSet blobs = _findBlobKeys(oConditionalExpression, qualified(blobkey()), false, "SystemItemCache", null);
			keys.addAll(_keysFromFRS(blobs, blobkey()));
		}
		// The message is built only when trace is enabled, since it walks every id.
		if (log.isTraceEnabled()) {
			final StringBuilder bf = new StringBuilder("Found ").append(keys.size());
			bf.append(" blob keys that depend on the ids: ");
			for (int i1=0;i1<ids.length;i1++) {
				bf.append('[').append(ids[i1]).append("] ");
			}
			log.trace(bf);
		}
		return (String[])keys.toArray(new String[keys.size()]);
	}
	/**
	 * Returns the distinct item ids of rows whose blobkey equals the given key. The set is empty
	 * when the select fails, because _keysFromFRS treats null as no rows.
	 */
	public Collection<String> findItemsForBlobKey(String blobkey) {
		final Collection keys = new HashSet();
		final ConditionalExpression oConditionalExpression = new
		ConditionalExpression();
		oConditionalExpression.add(new ComparisonCondition(blobkey(), Operator.EQUAL, blobkey));
		final FResultSet items = _findItems(oConditionalExpression, qualified(id()), false, "SystemItemCache", null);

		keys.addAll(_keysFromFRS(items, id()));
		if (log.isTraceEnabled()) {
			final StringBuilder bf = new StringBuilder("Found ").append(keys.size());
			bf.append(" ids that depend on the blobkey " + blobkey);
			log.trace(bf);
		}
		return keys;
	}

	/**
	 * Runs the select and wraps the result. Only RuntimeException is caught, logged at debug level
	 * and turned into null.
	 */
	private final FResultSet _findBlobKeys(ConditionalExpression condExp, String sColumnList, boolean bDistinct, String sTable, String sOrderBy) {
		FResultSet result=null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(condExp
					, sColumnList
					, bDistinct
					, sTable
					, sOrderBy
					, -1
					,null)) != null)
			{
				result = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch (RuntimeException exception) { log.debug("Exception locating blob keys matching "+condExp, exception);
		} finally
		{
			if( oIDBResult != null )
			{
				oIDBResult.Release();
			}
		}
		return result;
	}
	/**
	 * Same shape as _findBlobKeys, with a separate log message for item lookups.
	 */
	private final FResultSet _findItems(ConditionalExpression condExp, String sColumnList, boolean bDistinct, String sTable, String sOrderBy) {
		FResultSet result=null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(condExp
					, sColumnList
					, bDistinct
					, sTable
					, sOrderBy
					, -1
					,null)) != null)
			{
				result = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch (RuntimeException exception) { log.debug("Exception locating item keys matching "+condExp, exception);
		} finally
		{
			if( oIDBResult != null )
			{
				oIDBResult.Release();
			}
		}
		return result;
	}
	/**
	 * Reads one column from each row into a list, visiting rows from 1 through getRowCount. A null
	 * result set yields an empty list.
	 */
	private List _keysFromFRS(FResultSet resultSet, String columnName) {
		final List keys = new ArrayList();
		if (resultSet == null) {
			return keys;
		}
		final int rowcount = resultSet.getRowCount();
		int row=1;
		while (row<=rowcount) {
			resultSet.setRow(row);
			try {
				final String valString = resultSet.getStringValue(columnName);
				keys.add(valString);
			} catch (Exception e) {
				// A missing column is rethrown unchecked, so it propagates instead of silently
				// shortening the list.
				throw new RuntimeException("Caught exception (probably a NoSuchFieldException) querying resultset for blob keys.  Probably a coding error.", e);
			} finally {
				// Advancing in finally moves to the next row on every path out of the try.
				row++;
			}
		}
		return keys;
	}

	/**
	 * Selects blobkey for every row of this item. With no NOTNULL condition, item-only rows come
	 * back with a null blobkey.
	 */
	final FResultSet lookupBlobsByItem( String id )
	{
		ConditionalExpression oConditionalExpression = new ConditionalExpression();
		condition(oConditionalExpression
				, qualified("SystemItemCache", id())
				, id
				, false);
		String sColumnList = qualified("SystemItemCache",blobkey());
		blog.trace( "Locating blobs recorded against itemid " + id + " from table "+getName());
		FResultSet oFResultSet = null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(oConditionalExpression
					, sColumnList
					, false
					, "SystemItemCache"
					, null 
					, -1
					,null)) != null)
			{
				oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch (Exception exception)
		{
			blog.error( "Exception locating blobs matching "+id
					+" from table "+getName()
					, exception);
		}
		finally
		{
			if (oIDBResult != null)
			{
				oIDBResult.Release();
			}
		}
		return oFResultSet;
	}
	/**
	 * Joins SystemPageCache.id to this table's page column to return each page depending on the
	 * item, together with the row's mdate and blobkey. The select is distinct and ordered by the
	 * item mdate.
	 */
	public final FResultSet lookUpCacheByItem( String id )
	{
		ConditionalExpression oConditionalExpression = new
		ConditionalExpression();
		oConditionalExpression.add
		( new JoinCondition
				( qualified("SystemPageCache",id())
						, qualified(page())
				)
		);
		condition(oConditionalExpression
				, qualified("SystemItemCache", id())
				, id
				, false);
		String sColumnList =
			qualified("SystemPageCache","*") + ", " +
			qualified("SystemItemCache", mdate()) +
			", " + qualified("SystemItemCache",blobkey());
		FResultSet oFResultSet = null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(oConditionalExpression
					, sColumnList
					, true
					, m_sPageAndItem
					, qualified("SystemItemCache", mdate())
					, -1
					,null)) != null)
			{
				oFResultSet = new FResultSet(app, oIDBResult, true, -1, this);
			}
		}
		catch (Exception exception)
		{
			log.error( "Exception locating pages matching "+id
					+" from table "+getName()
					, exception);
		}
		finally
		{
			if (oIDBResult != null)
			{
				oIDBResult.Release();
			}
		}
		return oFResultSet;
	}
	/**
	 * Returns pages joined to their dependency rows whose mdate is at or before sinceTime when
	 * before is true, otherwise at or after it. Results are distinct and ordered by mdate.
	 */
	public final FResultSet lookUpCacheByItemDate(String sinceTime, boolean before)
	{
		String sColumnList =
			qualified("SystemPageCache","*") + ", " +
			qualified(mdate()) +
			", " + qualified(blobkey());
		ConditionalExpression oConditionalExpression = new
		ConditionalExpression();
		oConditionalExpression.add
		( new JoinCondition
				( qualified(page())
						, qualified("SystemPageCache", SysPage.id())
				)
		);
		if (before)
			oConditionalExpression.add
			( new ComparisonCondition
					( qualified("SystemItemCache", mdate())
							, Operator.LESSTHANEQUAL, sinceTime
					)
			);
		else
			oConditionalExpression.add
			( new ComparisonCondition
					( qualified("SystemItemCache", mdate())
							, Operator.GREATERTHANEQUAL, sinceTime
					)
			);
		String orderBy = this.qualified(this.mdate());
		FResultSet oFResultSet = null;
		IDBResult oIDBResult = null;
		try
		{
			if ((oIDBResult = selectTo(oConditionalExpression
					, sColumnList
					, true
					, m_sPageAndItem
					, orderBy
					, -1
					,null)) != null)
			{
				oFResultSet = new FResultSet(app, oIDBResult, true, -1,  this);
			}
		}
		catch (Exception exception)
		{
			log.error( "Exception locating pages matching timestring "+sinceTime
					+" from table "+getName()
					, exception);
		}
		finally
		{
			if (oIDBResult != null)
			{
				oIDBResult.Release();
			}
		}
		return oFResultSet;
	}
	/**
	 * Returns null when the page has no rows or the select fails. Otherwise it feeds each row to a
	 * LightWeightItemList, where rows with a blobkey go to recordBlob and the rest to recordItem
	 * with their id and mdate.
	 */
	public final IItemList findItemsOnPage(String sPageId)
	{
		LightWeightItemList result = null;
		IDBResult oIDBResult = null;
		try
		{
			ConditionalExpression oConditionalExpression = condition(page(), sPageId, false);

			if ((oIDBResult = selectTo(oConditionalExpression, null, false, null, null, -1, null)) != null)
				if (oIDBResult.HasData())
				{
					result = new LightWeightItemList();
					result.requestStart(app.getICS());
					// do-while is used because HasData has already confirmed a current first row.
					do
					{
						if (oIDBResult.GetColumnValueString(blobkey()) != null)
							result.recordBlob(null, oIDBResult.GetColumnValueString(id()), oIDBResult.GetColumnValueString(blobkey()));
						else
							result.recordItem(null, oIDBResult.GetColumnValueString(id()), oIDBResult.GetColumnValueString(mdate()));
					}
					while( oIDBResult.NextRow() );
					result.requestEnd(app.getICS(), true);
				}
		}
		catch( Exception exception )
		{
			log.error("Exception locating page cache items for page "+sPageId, exception);
		}
		finally
		{
			if( oIDBResult != null )
			{
				oIDBResult.Release();
			}
		}
		return result;
	}
	/**
	 * IItemList that keeps items in a map keyed by identifier, so a repeated id keeps only its
	 * last entry.
	 */
	static class LightWeightItemList implements IItemList
	{
		// minimal item list: keeps only item identifiers and dates, blobs are not recorded
		private HashMap mItems;
		private HashMap mBlobs;

		/**
		 * Must run before any record call; until then both maps are null and recording throws
		 * NullPointerException.
		 */
		public boolean requestStart( ICS ics )
		{
			mItems=new HashMap();
			mBlobs=new HashMap();
			return true;
		}
		/**
		 * Returns true only when the identifier replaced an existing entry. A null identifier is
		 * refused with false.
		 */
		public boolean recordItem( ICS ics, final String identifier, final String lastUpdated )
		{
			if( identifier == null )
			{
				return false;
			}
			IItem item;
			if( Utilities.goodString(lastUpdated))
			{
				item =
					new AccessedItem(identifier, lastUpdated);
			}
			else
			{
				item =
					new AccessedItem( identifier);
			}
			return mItems.put(identifier, item) != null;
		}
		/**
		 * Picks the AccessedItem constructor from which values are present: any date plus a good
		 * lastUpdated uses the four-value form, dates alone pass a null lastUpdated, and no dates
		 * falls back to the same choice as the three-argument overload.
		 */
		public boolean recordItem( ICS ics, final String identifier, final String lastUpdated, final String sdate, final String edate )
		{
			if( identifier==null )
			{
				return false;
			}
			String startdate = null;
			String enddate = null;
			if( Utilities.goodString(sdate) )
			{
				startdate = sdate;
			}
			if( Utilities.goodString(edate) )
			{
				enddate = edate;
			}
			IItem item;
			if ((startdate != null || enddate != null) && Utilities.goodString(lastUpdated))
			{
				item =
					new AccessedItem(identifier, lastUpdated, startdate, enddate);
			}
			else
				if (startdate != null || enddate != null)
				{
					item =
						new AccessedItem(identifier, null, startdate, enddate);
				}
				else
					if( Utilities.goodString(lastUpdated) )
					{
						item =
							new AccessedItem(identifier, lastUpdated);
					}
					else
					{
						item =
							new AccessedItem(identifier);
					}
			return mItems.put(identifier, item) != null;
		}

		public boolean recordItem(ICS ics, final String identifier)
		{
			return this.recordItem(ics, identifier, null);
		}

		public boolean requestEnd( ICS ics, boolean successful )
		{
			return true;
		}
		public Iterator getList()
		{
			return mItems.values().iterator();
		}
		/**
		 * Accepts and discards the blob, so mBlobs stays empty and getBlobList yields nothing.
		 */
		public boolean recordBlob(ICS ics, final String itemid, final String blobkey) {
			return true;
		}
		public boolean recordBlob(ICS ics, final String itemid, final String blobkey, final String dateModified) {
			return true;
		}

		public Iterator getBlobList() {
			return mBlobs.values().iterator();
		}
	}
	protected ftTimedHashtable getResultsetHash( boolean bCreate, String name ){
		return null; // do not want to cache anything here.
	}
}
