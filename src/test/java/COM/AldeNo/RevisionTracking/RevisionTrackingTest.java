/*
 * Tests table revision tracking through CatalogManager commands. Each test creates a table with
 * one row, turns tracking on with a version limit, and then changes the row in rounds of lock,
 * update and commit, each lock taken before the change it guards. The first test reads the history
 * and rolls back; the second checks which versions remain once the limit is reached.
 */
package COM.AldeNo.RevisionTracking;

import static COM.AldeNo.Servlet.WebAppServer.errno;
import static COM.AldeNo.Servlet.WebAppServer.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Revision tracking of a table through CatalogManager, with the handler that
 * cs.revisionTrackingHandler names by default (the stand-in under stubs/).
 */
class RevisionTrackingTest {

	/**
	 * The servlet that every command below is posted to.
	 */
	private static final String CM = "CatalogManager";

	@Test
	void committedVersionsAreListedAndRolledBack() throws Exception {
		WebAppServer.Client client = login();
		// 4 is the errno createtable is expected to give here, and 0 is the errno expected from
		// each command that follows.
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "Books", "colname0", "id",
				"colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "title", "colvalue1", "VARCHAR(64)")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "addrow", "tablename", "Books", "id", "1", "title", "First")));
		// Tracking starts after the first row exists and keeps at most five versions.
		assertEquals(0, errno(client.post(CM, "ftcmd", "tracktable", "tablename", "Books", "numversions", "5")));
		for (String title : new String[] { "Second", "Third" }) {
			// Each update is preceded by a lock; commit with an annotation stores the version
			// along with the note that history lists.
			assertEquals(0, errno(client.post(CM, "ftcmd", "lock", "tablename", "Books", "asset", "1")));
			assertEquals(0, errno(client.post(CM, "ftcmd", "updaterow", "tablename", "Books", "id", "1", "title", title)));
			assertEquals(0, errno(client.post(CM, "ftcmd", "commit", "tablename", "Books", "asset", "1",
					"annotation", "now " + title)));
		}

		String history = client.post(CM, "ftcmd", "history", "tablename", "Books", "asset", "1");
		assertEquals(0, errno(history));
		assertTrue(history.contains("<td>now Second</td>") && history.contains("<td>now Third</td>"), history);

		// A lock is taken again before the rollback, as before each update.
		assertEquals(0, errno(client.post(CM, "ftcmd", "lock", "tablename", "Books", "asset", "1")));
		// The test expects version 2 to hold the title Second.
		assertEquals(0, errno(client.post(CM, "ftcmd", "rollback", "tablename", "Books", "asset", "1", "version", "2")));
		// selectrow(s) shows the row as HTML, so the title appears between > and <.
		String row = client.get(CM + "?ftcmd=selectrow(s)&tablename=Books&id=1").body();
		assertTrue(row.contains(">Second<") && !row.contains(">Third<"), row);
	}

	@Test
	void commitsBeyondTheLimitDropTheOldestVersion() throws Exception {
		WebAppServer.Client client = login();
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "Shelves", "colname0", "id",
				"colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "title", "colvalue1", "VARCHAR(64)")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "addrow", "tablename", "Shelves", "id", "1", "title", "First")));
		// A limit of two versions.
		assertEquals(0, errno(client.post(CM, "ftcmd", "tracktable", "tablename", "Shelves", "numversions", "2")));
		// Two rounds of lock and commit, without changing the row.
		for (int commit = 0; commit < 2; commit++) {
			assertEquals(0, errno(client.post(CM, "ftcmd", "lock", "tablename", "Shelves", "asset", "1")));
			assertEquals(0, errno(client.post(CM, "ftcmd", "commit", "tablename", "Shelves", "asset", "1")));
		}
		// With the limit reached, version 1 must be gone and version 2 must still be there.
		assertNotEquals(0, errno(client.post(CM, "ftcmd", "retrieverevision", "tablename", "Shelves", "asset", "1",
				"version", "1")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "retrieverevision", "tablename", "Shelves", "asset", "1",
				"version", "2")));
	}
}
