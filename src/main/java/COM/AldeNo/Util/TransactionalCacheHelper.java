package COM.AldeNo.Util;

import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public final class TransactionalCacheHelper {
	
	public static final String ALL_TABLES = "ALL_TABLES";
	private static final String TABLES_WRITTEN_TO = "TABLES_WRITTEN_TO";

	/**
	 * If this is called from inside a transaction, records the given table names, together with
	 * the tables linked to any ftTimedHashtable registered under one of those names, as written
	 * to in the current transaction. Outside a transaction this does nothing.
	 *   
	 * @param names one or more Table names to mark as written to.
	 */
	public static void markTablesWrittenTo(String... names) {
		TransactionBlock block = TransactionBlockFct.getCurrentBlock();
		if (null != block && names != null) {
			// The set is stored once per block and then updated in place, so later calls and
			// canCacheFor see additions.
			Set<String> cacheNames = (Set<String>) block.getParam(TABLES_WRITTEN_TO, TransactionBlock.Scope.GLOBAL);
			if (null == cacheNames) {
				cacheNames = new TreeSet<String>();
				block.setParam(TABLES_WRITTEN_TO, cacheNames, TransactionBlock.Scope.GLOBAL);
			}
			// A null entry in names makes the TreeSet throw NullPointerException. Linked tables
			// are added too, so their caches are refused as well.
			cacheNames.addAll(Arrays.asList(names));
			for (String name : names) {
				ftTimedHashtable instance = ftTimedHashtable.findHash(name);
				if (null != instance) {
					cacheNames.addAll(instance.getLinks());
				}
			}
		}
	}

	/**
	 * Tells whether results read from the given table may be cached, i.e. neither the table
	 * nor ALL_TABLES has been marked as written to in the current transaction.
	 *  
	 * @param tableName the name of the Table that was queried
	 * @return true if caching is allowed
	 */
	public static boolean canCacheFor(final String tableName) {
		boolean ret = true;
		// Outside a transaction caching is always allowed.
		TransactionBlock block = TransactionBlockFct.getCurrentBlock();
		if (null != block) {
			Set<String> cacheNames = (Set<String>) block.getParam(TABLES_WRITTEN_TO, TransactionBlock.Scope.GLOBAL);
			if (null != cacheNames) {
				// ALL_TABLES counts as every table written.
				ret = ! cacheNames.contains(ALL_TABLES) && ! cacheNames.contains(tableName);
			}
		}
		return ret;
	}
	
}
