/*
 * Stores security groups as name and description rows in the FW_CSGroups table and serves them
 * through the GroupManager interface. install and deinstall create or drop that table through the
 * catalog manager, and only when a SystemInfo lookup shows it to be absent or present.
 * callCatalogManager turns a false return or a leftover errno into an Exception. Reads use
 * prepared SQL on ics and build one GroupImpl per row, while getGroups and removeGroups splice
 * quoted names from _toCommaString into an IN clause. addGroups first reads the whole table
 * through list, so a name already stored rejects the request before any row is written.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftErrors;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.security.Group;
import com.fatwire.cs.core.security.GroupManager;
import com.fatwire.cs.core.security.SecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupManagerImpl implements GroupManager {
	protected ICS ics;
	protected final String storageTable = "FW_CSGroups";

	/**
	 * These SQL strings are static but assigned in the constructor, so every new instance rewrites
	 * the same shared values, and they stay null until the first instance is built.
	 */
	protected static String selectSQL;
	protected static String lookupSQL;
	protected static String tableExistSQL;
	protected static String removeSQL;
	protected static String updateSQL;

	protected static final String SystemInfo = "SystemInfo";
	protected static final String NAME = "name";
	/**
	 * NAMEINFO and DESCRIPTIONINFO are appended to the cc.varchar property to form the column
	 * types; if that property were VARCHAR, the name column would be VARCHAR(64).
	 */
	protected static final String NAMEINFO = "(64)";
	protected static final String DESCRIPTION = "description";
	protected static final String DESCRIPTIONINFO = "(1024)";

	public GroupManagerImpl(ICS ics) {
		assert null != ics;
		this.ics = ics;
		tableExistSQL = "SELECT * from SystemInfo where tblname='FW_CSGroups'";
		selectSQL = "SELECT * FROM FW_CSGroups";
		lookupSQL = "SELECT * FROM FW_CSGroups WHERE name IN ";
		removeSQL = "DELETE FROM FW_CSGroups WHERE name IN ";
		updateSQL = "UPDATE FW_CSGroups set description=? where name=?";
	}

	/**
	 * @return true if table exist
	 */
	protected boolean isTableExist() {
		boolean ret = false;

		// The table list names SystemInfo because that is the table being queried; any row with
		// tblname FW_CSGroups counts as proof that the storage table exists.
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();

		IList result = ics.SQL(stmt, param, false);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}

	protected void deleteTbl() throws Exception {
		boolean tableExists = isTableExist();

		if (tableExists) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);
			callCatalogManager(lst);
		}
	}

	protected void createTbl() throws Exception {
		boolean tableExists = isTableExist();

		if (!tableExists) {
			String varcharValue = ics.GetProperty("cc.varchar");
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("colname0", NAME);
			lst.setValString("colvalue0",varcharValue + NAMEINFO);
			lst.setValString("colname1", DESCRIPTION);
			lst.setValString("colvalue1", varcharValue + DESCRIPTIONINFO);

			callCatalogManager(lst);
		}
	}

	public void install() throws Exception {
		createTbl();
	}

	public void deinstall() throws Exception {
		deleteTbl();
	}

	protected void callCatalogManager(FTValList lst) throws Exception {
		// The errno is cleared first so that the value read after the call reflects only this
		// catalog manager request.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst)) {
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table " + "'" + storageTable + "'");
		}
		// a successful call may still leave an errno set; only 0 and -101 are accepted
		int result = ics.GetErrno();
		if (result != 0 && result != ftErrors.norows) {
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table " + "'" + storageTable
					+ "'");
		}
	}

	public List<Group> list() throws SecurityException {
		return _list();
	}

	private List<Group> _list() throws SecurityException {
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.singletonList(storageTable));
		StatementParam param = stmt.newParam();

		IList results = ics.SQL(stmt, param, false);

		List<Group> ret = new ArrayList<Group>();

		if (null != results && results.hasData()) {
			// IList rows are 1-based, so loop index i maps to row i+1; for three rows, moveTo is
			// called with 1, 2 and 3.
			for (int i = 0; i < results.numRows(); i++) {
				results.moveTo(i + 1);
				try {

					ret.add(new GroupImpl(results.getValue(NAME), results.getValue(DESCRIPTION)));
				} catch (NoSuchFieldException e) {
					// unexpected error not sure what to do
					throw new SecurityException(
							"Unexpected error in GroupManager, expected fields does not exist in query results", e);
				}
			}

		}

		return ret;
	}

	public void addGroups(List<Group> groups) throws SecurityException {
		_addGroups(groups);
	}

	/**
	 * Matches on exact, case-sensitive name equality only, and descriptions are ignored.
	 */
	boolean contains(List<Group> groups, Group group) {
		for (Group g : groups) {
			if (g.getName().equals(group.getName()))
				return true;
		}
		return false;
	}

	private void _addGroups(List<Group> groups) throws SecurityException {
		// All incoming names are checked against the stored table before anything is added, so one
		// clash rejects the whole list; a name repeated inside groups itself is not caught by this
		// check.
		List<Group> existingGroups = list();
		for (Group g : groups) {
			if (contains(existingGroups, g)) {
				throw new SecurityException("Group " + g.getName() + " already exist in Content Server.");
			}

		}

		// Each row is added by its own catalog manager call, so a failure partway through leaves
		// the earlier rows in place and surfaces as a SecurityException.
		for (Group g : groups) {
			FTValList lst = new FTValList();
			lst.setValString("tablename", storageTable);
			lst.setValString("ftcmd", "addrow");
			lst.setValString(NAME, g.getName());
			lst.setValString(DESCRIPTION, g.getDescription());
			try {
				callCatalogManager(lst);
			} catch (Exception e) {
				throw new SecurityException(e);
			}

		}

		return;
	}

	public void removeGroups(List<String> groups) throws SecurityException {
		// Returning early on null or empty input also keeps the statement from ending in an empty
		// IN () clause.
		if (null == groups || groups.size() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(removeSQL).append("(");
		sb.append(_toCommaString(groups)).append(")");
		ics.SQL(storageTable, sb.toString(), "temp", -1, false, true, new StringBuffer());
	}

	public List<Group> getGroups(List<String> groups) throws SecurityException {
		if (null == groups || groups.size() == 0) {
			return new ArrayList<Group>();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(lookupSQL).append("(");
		sb.append(_toCommaString(groups)).append(")");
		// For the names a and o'b, the statement ends with IN ('a','o''b').
		PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections.singletonList(storageTable));
		StatementParam param = stmt.newParam();

		IList results = ics.SQL(stmt, param, true);
		List<Group> ret = new ArrayList<Group>();

		if (null != results && results.hasData()) {
			for (int i = 0; i < results.numRows(); i++) {
				results.moveTo(i + 1);
				try {
					ret.add(new GroupImpl(results.getValue(NAME), results.getValue(DESCRIPTION)));
				} catch (NoSuchFieldException e) {
					// unexpected error not sure what to do
					throw new SecurityException(
							"Unexpected error in GroupManager, expected fields does not exist in query results", e);
				}
			}

		}

		return ret;
	}

	public void updateGroup(Group group) throws SecurityException {
		if (null != group) {
			PreparedStmt stmt = new PreparedStmt(updateSQL, Collections.singletonList(storageTable));
			// Each placeholder is tied to a column of the storage table in the order the question
			// marks appear in updateSQL: index 0 is the description and index 1 is the name.
			stmt.setElement(0, storageTable, DESCRIPTION);
			stmt.setElement(1, storageTable, NAME);
			StatementParam param = stmt.newParam();
			param.setString(0, group.getDescription());
			param.setString(1, group.getName());
			ics.SQL(stmt, param, true);
			ics.FlushCatalog(storageTable);
		}

	}

	/**
	 * Builds a comma separated list of quoted SQL string literals.
	 *
	 * @param groups group names
	 * @return the quoted, comma separated names
	 */
	private String _toCommaString(List<String> groups) {
		// needComma places a comma before every name except the first. String.valueOf turns a null
		// name into the text null, and single quotes are doubled, so o'b becomes 'o''b'.
		boolean needComma = false;
		StringBuilder sb = new StringBuilder();
		for (String group : groups) {
			if (needComma) {
				sb.append(",");
			} else {
				needComma = true;
			}
			sb.append("'").append(String.valueOf(group).replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	public boolean exist(String group) throws SecurityException {
		List<Group> groups = list();
		// The probe GroupImpl carries only a name because contains compares names alone; each call
		// reads the entire table again through list.
		return contains(groups, new GroupImpl(group, null));
	}

}
