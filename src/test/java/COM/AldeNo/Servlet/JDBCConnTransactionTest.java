/*
 * Checks JDBCConn's transactions through TransactionBlock: a block's rows commit or roll back
 * together, a caught abort in a nested block still rolls back the outer one, each callback fires
 * once, and results opened inside a block stay readable afterwards. Each test rebuilds table t;
 * insertTwo builds the block most tests use.
 */
package COM.AldeNo.Servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionEvent;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * JDBCConn's default (runTransCode) path against HSQLDB in memory; the data source comes from
 * jdbcconntest.properties through PooledDatasourceFactory.
 */
class JDBCConnTransactionTest {

	private JDBCConn conn;
	/**
	 * JUnit makes a new instance for each test by default, so this list starts empty and holds
	 * only the callbacks that test fired.
	 */
	private final List<String> events = new ArrayList<String>();

	@BeforeEach
	void setUp() {
		conn = new JDBCConn(name -> "cs.dsn".equals(name) ? "jdbcconntest" : null);
		// Drops the table an earlier test left, so each test starts from an empty t.
		conn.executeDDL("drop table t if exists");
		assertTrue(conn.executeDDL("create table t (id int primary key, name varchar(20))"));
	}

	private int count() {
		IDBResult r = conn.ExecuteQuery("select count(*) as n from t", null, -1);
		try {
			// Read without NextRow: a returned result already stands on its first row, which the
			// other tests here rely on too.
			return r.GetColumnValueInt("n");
		} finally {
			r.Release();
		}
	}

	/** A block whose unit inserts two rows, then aborts when asked; callbacks record the outcome. */
	private TransactionBlock insertTwo(final boolean abort) {
		final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add(() -> {
			TransactionBlock current = TransactionBlockFct.getCurrentBlock();
			current.registerCallback(TransactionEvent.POST_COMMIT, () -> events.add("commit"), TransactionBlock.Scope.GLOBAL);
			current.registerCallback(TransactionEvent.POST_ROLLBACK, () -> events.add("rollback"), TransactionBlock.Scope.GLOBAL);
			// Ids 1 and 2 are primary keys, so the open-result test can make a later insert of id
			// 1 fail.
			assertEquals(1, conn.executeDML("insert into t values (1, 'a')", null));
			assertEquals(1, conn.executeDML("insert into t values (2, 'b')", null));
			if (abort)
				throw new TransactionAbortException("abort");
		});
		return block;
	}

	@Test
	void rowsOfOneBlockCommitTogether() throws Exception {
		insertTwo(false).execute();
		assertEquals(2, count());
		assertEquals(List.of("commit"), events);
	}

	@Test
	void abortRollsBackEveryRowOfTheBlock() {
		// Both inserts are undone, the same exception type leaves execute, and only the rollback
		// callback ran.
		assertThrows(TransactionAbortException.class, () -> insertTwo(true).execute());
		assertEquals(0, count());
		assertEquals(List.of("rollback"), events);
	}

	@Test
	void abortInNestedBlockRollsBackTheOuterOne() {
		TransactionBlock outer = TransactionBlockFct.newTransactionBlock();
		outer.add(() -> {
			conn.executeDML("insert into t values (3, 'c')", null);
			// Catching the inner abort does not save the outer block: its execute still throws,
			// row 3 goes with ids 1 and 2, and rollback is recorded once.
			try {
				insertTwo(true).execute();
			} catch (TransactionAbortException expected) {
				// swallowed, as callers of nested blocks do
			}
		});
		assertThrows(TransactionAbortException.class, outer::execute);
		assertEquals(0, count());
		assertEquals(List.of("rollback"), events);
	}

	@Test
	void callbackOfBlockNestedInARunningOneRunsOnCommit() throws Exception {
		TransactionBlock outer = TransactionBlockFct.newTransactionBlock();
		outer.add(() -> {
			TransactionBlock inner = TransactionBlockFct.newTransactionBlock();
			// Registered on the inner block itself, which runs inside the running outer one; after
			// the outer commit the list holds one commit.
			inner.registerCallback(TransactionEvent.POST_COMMIT, () -> events.add("commit"), TransactionBlock.Scope.GLOBAL);
			inner.add(() -> conn.executeDML("insert into t values (1, 'a')", null));
			inner.execute();
		});
		outer.execute();
		assertEquals(List.of("commit"), events);
	}

	@Test
	void failedStatementInABlockLeavesAnOpenResultReadable() throws Exception {
		insertTwo(false).execute();
		final IDBResult[] r = new IDBResult[1];
		TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add(() -> {
			PreparedStmt select = new PreparedStmt("select name from t order by id", Collections.singletonList("t"));
			r[0] = conn.executeStatement(select, select.newParam());
			PreparedStmt insert = new PreparedStmt("insert into t values (1, 'x')", Collections.singletonList("t"));
			// Inserting id 1 again breaks the primary key and surfaces as a RuntimeException, yet
			// block.execute below completes.
			assertThrows(RuntimeException.class, () -> conn.executeStatement(insert, insert.newParam()));
		});
		block.execute();
		try {
			// The result opened before the failure starts on row a, so NextRow lands on b after
			// the failed statement and the block's end.
			assertTrue(r[0].NextRow());
			assertEquals("b", r[0].GetColumnValueString("name"));
		} finally {
			r[0].Release();
		}
	}

	@Test
	void preparedStatementSelectsTheRowOfItsParameter() throws Exception {
		insertTwo(false).execute();
		PreparedStmt stmt = new PreparedStmt("select id from t where name = ?", Collections.singletonList("t"));
		// Positions start at 0; the VARCHAR parameter "b" matches only id 2, so a second NextRow
		// is false.
		stmt.setElement(0, Types.VARCHAR);
		StatementParam param = stmt.newParam();
		param.setString(0, "b");
		IDBResult r = conn.executeStatement(stmt, param);
		try {
			assertTrue(r.HasData());
			assertEquals(2, r.GetColumnValueInt("id"));
			assertFalse(r.NextRow());
		} finally {
			r.Release();
		}
	}

	@Test
	void resultOfQueryInItsOwnBlockStaysReadableAfterTheBlockEnds() throws Exception {
		insertTwo(false).execute();
		// Every method of this transaction returns false; the result must still yield a, then b,
		// after the query returns.
		IDBTrans trans = new IDBTrans() {
			public boolean Begin() { return false; }
			public boolean Commit() { return false; }
			public boolean Rollback() { return false; }
		};
		IDBResult r = conn.ExecuteQuery("select name from t order by id", trans, -1);
		try {
			assertEquals("a", r.GetColumnValueString("name"));
			assertTrue(r.NextRow());
			assertEquals("b", r.GetColumnValueString("name"));
		} finally {
			r.Release();
		}
	}
}
