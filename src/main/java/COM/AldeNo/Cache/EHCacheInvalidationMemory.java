/*
 * Stores cache invalidation records (a dependency string, its invalidation time and an optional
 * comment) as rows of the FW_InvalidationMemory table. The constructor registers the three columns
 * and creates the table if the catalog lacks it; createTable defines the column types and indexes
 * mdate. addInvalidations inserts one row per dependency, all with the same time.
 * getInvalidationsSince reads rows strictly newer than a date and turns each into an
 * InvalidationData holding a single dependency. deleteInvalidationsBefore inserts a placeholder
 * row at the cutoff, then deletes rows strictly older than it.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cs.core.db.Util;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EHCacheInvalidationMemory extends ftDBTable implements InvalidationMemory {
	static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	private ftAppLogic app;

	@Override
	protected boolean seedir() {
		return false;
	}

	public boolean systemt() {
		return true;
	}

	/**
	 * These three helpers supply the column names used for registration, inserts, selects and
	 * conditions, so renaming a column means changing only them.
	 */
	static final String dependency() {
		return "dependency";
	}

	static final String mDate() {
		return "mdate";
	}

	static final String comment() {
		return "mcomment";
	}

	public final String getKey() {
		return dependency();
	}

	/**
	 * The ICS must be a CS; its manager becomes the ftAppLogic for the table.
	 */
	public EHCacheInvalidationMemory(ICS ics) {
		this(((CS) ics).getManager());
	}

	public EHCacheInvalidationMemory(ftAppLogic app) {
		super(app, "FW_InvalidationMemory");
		this.app = app;
		this.addColName(dependency(), -1);
		this.addColName(mDate(), -1);
		this.addColName(comment(), -1);
		// Runs after the columns are registered, so createTable, if called, works on a complete
		// column set.
		ensureTable();
	}

	@Override
	protected boolean recreate() {
		try {
			// The mdate index is dropped and the rows cleared before the base recreate; any
			// exception is only logged, and super.recreate() still runs.
			this.deleteIndex(this.mDate());
			this.clearTable();
		} catch (Exception exception) {
			log.error("Exception recreating index for table " + this.getName(), exception);
		}
		return super.recreate();
	}

	/**
	 * Columns: dependency VARCHAR(255) NOT NULL, mdate TIMESTAMP NOT NULL, mcomment VARCHAR(64)
	 * nullable.
	 */
	public final boolean createTable(List colDefList) {
		colDefList.add(new ColumnDefinition(this.app, this.dependency(), Types.VARCHAR,
				new Integer(255), null, new ColumnConstraint(this.app, ColumnConstraint.SQL_NOTNULL)));
		colDefList.add(new ColumnDefinition(this.app, this.mDate(), Types.TIMESTAMP, null, null,
				new ColumnConstraint(this.app, ColumnConstraint.SQL_NOTNULL)));
		colDefList
				.add(new ColumnDefinition(this.app, this.comment(), Types.VARCHAR, new Integer(64), null,
						new ColumnConstraint(this.app, ColumnConstraint.SQL_NULL)));
		boolean result = super.createTable(colDefList);
		// The mdate index is created only when the base createTable succeeded.
		if (result) {
			this.grab();
			this.createIndex(this.mDate(), false);
		}
		return result;
	}

	/**
	 * Converts the millisecond time to a Calendar and then to an SQL date string; any exception is
	 * logged and reported as false.
	 */
	private final boolean addInvalidation(String dependency, long time, String comment, IDBTrans trans) {
		boolean result = false;
		this.ensureCols();
		try {
			FTValList list = new FTValList();
			list.put(this.dependency(), dependency);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			list.put(this.mDate(), ftUtil.sqlDate(cal));
			list.put(this.comment(), comment);
			result = this.insertRow(list, true, null, trans);
		} catch (Exception e) {
			log.error("Exception adding invalidation data for dependency " + dependency, e);
			result = false;
		}
		return result;
	}

	/**
	 * A null or empty dependency list is a no-op; a failed insert is logged and the loop moves on
	 * to the next dependency.
	 */
	public final void addInvalidations(InvalidationData data) {
		List<String> deps = data.getDeps();
		if (deps == null || deps.size() == 0)
			return;
		int size = deps.size();
		for (int i = 0; i < size; ++i) {
			if (this.addInvalidation(deps.get(i), data.getTime(), "", null))
				continue;
			log.error("Failed to add invalidation data!");
		}
	}

	@Override
	public Iterable<InvalidationData> getInvalidationsSince(Date since) {
		List<InvalidationData> ret = new ArrayList<InvalidationData>();
		ConditionalExpression oConditionalExpression = new ConditionalExpression();
		// GREATERTHAN is strict, so a row stamped exactly at since is not returned.
		oConditionalExpression.add(new ComparisonCondition(this.mDate(), Operator.GREATERTHAN, Util
				.formatJdbcDate(since)));
		String sColumnList = this.qualified("FW_InvalidationMemory", dependency()) + "," + this.qualified("FW_InvalidationMemory", this.mDate());
		log.trace("get invalidation data where mtime > " + since);
		FResultSet oFResultSet = null;
		IDBResult oIDBResult = null;
		try {
			// When selectTo returns null the result set stays null, createInvalidationList then
			// throws, the exception is logged below, and the empty list is returned.
			if ((oIDBResult = this.selectTo(oConditionalExpression, sColumnList, true, "FW_InvalidationMemory", null,
					-1, null)) != null) {
				oFResultSet = new FResultSet(this.app, oIDBResult, true, -1, this);
			}
			ret = this.createInvalidationList(oFResultSet);
		} catch (Exception e) {
			log.error("Failed to get invalidation data since " + since + " from table " + this.getName(), e);
		} finally {
			// The DB result is released on every path, including after an exception.
			if (oIDBResult != null) {
				oIDBResult.Release();
			}
		}
		return ret;
	}

	@Override
	public Iterable<InvalidationData> getInvalidationsSince(long since) {
		// Converts epoch milliseconds to a Date and delegates to the Date overload.
		return this.getInvalidationsSince(new Date(since));
	}

	public boolean deleteInvalidationsBefore(Date byDate) {
		boolean result = false;
		this.ensureCols();
		try {
			// The placeholder's mdate equals the cutoff, so the strict LESSTHAN delete below
			// leaves it in the table.
			this.addInvalidation("____NULL_RECORD__", byDate.getTime(), "", null);
			ConditionalExpression oConditionalExpression = new ConditionalExpression();
			oConditionalExpression.add(new ComparisonCondition(this.qualified(this.mDate()), Operator.LESSTHAN, Util
					.formatJdbcDate(byDate)));
			log.debug("Deleting invalidation data with invalidation time before or up to " + byDate);
			// Returns deleteRow's result; an exception leaves the result false.
			result = this.deleteRow(oConditionalExpression, true, null);
		} catch (Exception exception) {
			log.error("Failed to delete invalidation data from table " + this.getName(), exception);
		}
		return result;
	}

	private List<InvalidationData> createInvalidationList(FResultSet frs) {
		List<InvalidationData> list = new ArrayList<InvalidationData>();
		// Rows are 1-based: with rows = 3 the loop sets rows 1, 2 and 3 and returns at row 4; with
		// rows = 0 it returns an empty list at once.
		int rows = frs.getRowCount();
		int row = 1;
		do {
			if (row > rows) {
				return list;
			}
			frs.setRow(row);
			try {
				List<String> deps = new ArrayList<String>(1);
				deps.add(frs.getStringValue(this.dependency()));
				Calendar cal = ftUtil.dbDateFromDate(frs.getStringValue(this.mDate()));
				InvalidationData data = new InvalidationData(deps, cal.getTime());
				list.add(data);
			} catch (Exception e) {
				// Any row failure aborts the whole list; getInvalidationsSince catches it and
				// returns an empty list.
				throw new RuntimeException("Exception Caught when creating invalidation list.", e);
			}
			++row;
		} while (true);
	}

	private void ensureTable() {
		// A catalog type of -1 is treated as "table missing", and the table is created with an
		// empty column list for createTable to fill.
		if (this.app.getICS().GetCatalogType("FW_InvalidationMemory") == -1) {
			log.info("FW_InvalidationMemory table not found. Creating.");
			this.createTable(new ArrayList());
		}
	}
}
