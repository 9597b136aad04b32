/*
 * Stores and queries per-object security settings in the FW_CSSecurityConfig table, where each row
 * ties a site, object type, optional subtype, object name and action to a comma-joined list of
 * group names. install and deinstall create or drop that table through the catalog manager. The
 * query methods rely on SQL prefixes that the constructor assigns to static fields. setPrivilege
 * replaces the row for an object and action, while getGroups and hasPrivilege read it back,
 * falling back to a row named "_ANY_". Every write ends by flushing cached pages so that output
 * built from this table is regenerated.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftErrors;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.security.ActionEnum;
import com.fatwire.cs.core.security.CSObject;
import com.fatwire.cs.core.security.CSObjectTypeEnum;
import com.fatwire.cs.core.security.GroupManager;
import com.fatwire.cs.core.security.SecurityException;
import com.fatwire.cs.core.security.SecurityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityManagerImpl
    implements SecurityManager {

  protected ICS ics;
  protected final String storageTable = "FW_CSSecurityConfig"; //$NON-NLS-1$
  /**
   * These static SQL prefixes are reassigned by every constructor call, so all instances share the
   * last text assigned; selectSQL and removeSQL end in "WHERE " so callers can append conditions.
   */
  protected static String selectSQL;
  protected static String tableExistSQL;
  protected static String removeSQL;
  protected static final String SystemInfo = "SystemInfo"; //$NON-NLS-1$
  private String storageDir = "/"; //$NON-NLS-1$

  /**
   * Each column name is paired with a size suffix that createTbl appends to the cc.varchar type;
   * groups and properties get 2000, the other columns 255.
   */
  protected static final String SITE = "site"; //$NON-NLS-1$
  protected static final String SITEINFO = "(255)"; //$NON-NLS-1$
  protected static final String TYPE = "objecttype"; //$NON-NLS-1$
  protected static final String TYPEINFO = "(255)"; //$NON-NLS-1$
  protected static final String SUBTYPE = "objectsubtype"; //$NON-NLS-1$
  protected static final String SUBTYPEINFO =  "(255)"; //$NON-NLS-1$
  protected static final String NAME =  "objectname"; //$NON-NLS-1$
  protected static final String NAMEINFO =  "(255)"; //$NON-NLS-1$
  protected static final String GROUP =  "accessgroups"; //$NON-NLS-1$
  protected static final String GROUPINFO =  "(2000)"; //$NON-NLS-1$
  protected static final String ACTION = "action"; //$NON-NLS-1$
  protected static final String ACTIONINFO =  "(255)"; //$NON-NLS-1$
  protected static final String PROPERTIES =  "properties"; //$NON-NLS-1$
  protected static final String PROPERTIESINFO =  "(2000)"; //$NON-NLS-1$

  private static String SelectAllSQL;

  /**
   * Page ID that flushCache flushes after each write, so cached output of this element is rebuilt
   * from the changed table.
   */
  public static final String elementName = "fatwire/getAllSecurityConfigs"; //$NON-NLS-1$

  public SecurityManagerImpl(final ICS ics) {
    // The assert only fires when assertions are enabled; otherwise a null ics fails on first use.
    assert (null != ics);
    this.ics = ics;
    tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + storageTable + "'"; //$NON-NLS-1$
    selectSQL = "SELECT * FROM " + storageTable + " WHERE "; //$NON-NLS-1$ //$NON-NLS-2$
    removeSQL = "DELETE FROM " + storageTable + " WHERE "; //$NON-NLS-1$ //$NON-NLS-2$
    SelectAllSQL = "SELECT * FROM " + storageTable; //$NON-NLS-1$
  }

  /**
   * Looks up the storage table's row in SystemInfo; a null or empty result counts as absent.
   */
  protected boolean isTableExist() {
    boolean ret = false;
    final PreparedStmt stmt =
        new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
    final StatementParam param = stmt.newParam();
    final IList result = ics.SQL(stmt, param, false);
    if (null != result && result.hasData()) {
      ret = true;
    }
    return ret;
  }

  /**
   * Drops the table only if it exists, so deinstall on a system without it does nothing.
   */
  protected void deleteTbl() throws Exception {
    final boolean tableExists = isTableExist();

    if (tableExists) {
      FTValList lst = new FTValList();

      lst.setValString("ftcmd", "deletetable"); //$NON-NLS-1$ //$NON-NLS-2$
      lst.setValString("tablename", storageTable); //$NON-NLS-1$

      callCatalogManager(lst);
    }
  }

  /**
   * Creates the table only when it is missing, so install can run more than once. Each column type
   * is the cc.varchar property plus a size, so a property value V gives V(255) or V(2000).
   */
  protected void createTbl() throws Exception {
    final boolean tableExists = isTableExist();

    if (!tableExists) {
      final String varcharValue = ics.GetProperty("cc.varchar"); //$NON-NLS-1$
      FTValList lst = new FTValList();
      lst.setValString("ftcmd", "createtable");
      lst.setValString("tablename", storageTable);
      lst.setValString("systable", "obj");
      lst.setValString("uploadDir", this.storageDir);
      // Columns are passed as numbered colnameN and colvalueN pairs, from 0 to 6.
      lst.setValString("colname0", SITE);
      lst.setValString("colvalue0", varcharValue + SITEINFO);
      lst.setValString("colname1", TYPE);
      lst.setValString("colvalue1", varcharValue + TYPEINFO);
      lst.setValString("colname2", SUBTYPE);
      lst.setValString("colvalue2", varcharValue + SUBTYPEINFO);
      lst.setValString("colname3", NAME);
      lst.setValString("colvalue3", varcharValue + NAMEINFO);
      lst.setValString("colname4", GROUP);
      lst.setValString("colvalue4", varcharValue + GROUPINFO);
      lst.setValString("colname5", ACTION);
      lst.setValString("colvalue5", varcharValue + ACTIONINFO);
      lst.setValString("colname6", PROPERTIES);
      lst.setValString("colvalue6", varcharValue + PROPERTIESINFO);

      callCatalogManager(lst);
    }
  }

  public void install() throws Exception {
    createTbl();
  }

  public void deinstall() throws Exception {
    deleteTbl();
  }

  /**
   * Returns every row as a map in the shape that _getMap builds; an empty table gives an empty
   * list.
   */
  public List<Map<String, Object>> listAllConfigs()
      throws SecurityException {
    final PreparedStmt stmt =
        new PreparedStmt(SelectAllSQL, Collections.singletonList(storageTable));
    final StatementParam param = stmt.newParam();
    final IList rows = ics.SQL(stmt, param, true);
    return _getMap(rows);
  }

  protected void callCatalogManager(final FTValList lst) throws Exception {
    // Clearing first stops an errno left by an earlier call from failing this one.
    ics.ClearErrno();
    if (!ics.CatalogManager(lst)) {
      final int result = ics.GetErrno();
      throw new Exception("Error: errno=" + result //$NON-NLS-1$
          + " on call to catalog manager for table '" + storageTable + "'"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    // A true return can still carry an errno, and only 0 and norows count as success.
    final int result = ics.GetErrno();
    if (result != 0 && result != ftErrors.norows) {
      throw new Exception("Error: errno=" + result //$NON-NLS-1$
          + " on call to catalog manager for table '" + storageTable + "'"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return;
  }

  /**
   * Returns on the first group that passes, and an empty list gives false; each group can cost two
   * queries through hasPrivilege.
   */
  public boolean anyGroupHasPrivilege(final List<String> groups,
      final ActionEnum action, final CSObject object) throws SecurityException {
    for (final String group : groups) {
      if (hasPrivilege(group, action, object)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the exact object name first, then the same type, subtype and site under the name
   * "_ANY_". For an object named "home", a miss on "home" leads to a second lookup of "_ANY_",
   * while an object already named "_ANY_" gets only one lookup. The object name must not be null,
   * because equals is called on it.
   */
  public boolean hasPrivilege(final String group, final ActionEnum action,
      final CSObject object) throws SecurityException {
    List<String> groups = getGroups(action, object);

    boolean ret = groups.contains(group);
    if (!ret && !object.getName().equals("_ANY_")) {
      CSObject temp =
          new CSObjectImpl(object.getType(), object.getSubtype(), "_ANY_",
              object.getSite());
      ret = getGroups(action, temp).contains(group);
    }

    return ret;
  }

  /**
   * Deletes rows matching the object and action with a literal statement, escaping values through
   * quote. The site and subtype conditions are added only when those values are non-empty, so an
   * object without a site removes the matching rows of every site.
   */
  private void remove(final ActionEnum action, final CSObject object) {

    final StringBuilder sb = new StringBuilder(removeSQL);
    if (goodString(object.getSite())) {
      sb.append(SITE).append("='").append(quote(object.getSite())).append("'")
          .append(" AND ");
    }
    sb.append(TYPE).append("='").append(quote(object.getType())).append("'");
    if (goodString(object.getSubtype())) {
      sb.append(" AND ").append(SUBTYPE).append("='")
          .append(quote(object.getSubtype())).append("'");
    }
    sb.append(" AND ").append(NAME).append("='").append(quote(object.getName()))
        .append("'");
    sb.append(" AND ").append(ACTION).append("='").append(action.getName())
        .append("'");

    ics.SQL(storageTable, sb.toString(), "temp", -1, true, true, //$NON-NLS-1$
        new StringBuffer());
    ics.RegisterList("temp", null); //$NON-NLS-1$

    // Flushing after the delete keeps cached pages from showing the removed setting.
    flushCache();
  }

  public void setPrivilege(final List<String> groups,
      final ActionEnum action, final CSObject object) throws SecurityException {
    // A null or empty group list removes the setting. Otherwise every group is checked before
    // anything changes, so an unknown name leaves the table as it was. The old row is then removed
    // and a single new row is written.
    if (null == groups || groups.size() == 0) {
      remove(action, object);

    } else {
      GroupManager gm = new GroupManagerImpl(ics);

      for (String group : groups) {
        if (!gm.exist(group)) {
          throw new SecurityException("Group " + group //$NON-NLS-1$
              + " does not exist in Content Server"); //$NON-NLS-1$
        }
      }

      // Removing first keeps one row per object and action, so getGroups does not merge stale
      // groups with the new ones.
      if (getGroups(action, object).size() > 0) {
        remove(action, object);
      }

      FTValList lst = new FTValList();

      lst.setValString("ftcmd", "addrow"); //$NON-NLS-1$ //$NON-NLS-2$
      lst.setValString("tablename", storageTable); //$NON-NLS-1$
      lst.setValString(NAME, object.getName());

      // Site and subtype are left unset when null, matching the optional conditions used when
      // querying.
      if (null != object.getSite()) {
        lst.setValString(SITE, object.getSite());
      }
      lst.setValString(TYPE, object.getType());
      lst.setValString(ACTION, action.toString()); //$NON-NLS-1$
      if (null != object.getSubtype()) {
        lst.setValString(SUBTYPE, object.getSubtype());
      }
      lst.setValString(GROUP, _toCommaString(groups));
      try {
        this.callCatalogManager(lst);
      } catch (Exception e) {
        // A catalog manager failure surfaces as SecurityException and skips the cache flush.
        throw new SecurityException(e);
      }
      flushCache();
    }
  }

  /**
   * Marks the pages cached under elementName by ID, then calls flushCSEngine and flushSSEngines so
   * those pages are rebuilt.
   */
  private void flushCache() {
    final CacheManager cm = new CacheManager(ics);
    String[] ids = new String[1];
    ids[0] = elementName;
    cm.setPagesByID(ics, ids);
    cm.flushCSEngine(ics, 2);
    cm.flushSSEngines(ics);
  }

  /**
   * Joins names with commas and no spaces, so [a, b] gives "a,b" and an empty list gives an empty
   * string; getGroups splits on the same comma.
   */
  private String _toCommaString(final List<String> groups) {
    boolean needComma = false;
    final StringBuilder sb = new StringBuilder();
    for (final String group : groups) {
      if (needComma) {
        sb.append(","); //$NON-NLS-1$
      } else {
        needComma = true;
      }
      sb.append(group);
    }
    return sb.toString();
  }

  /**
   * True only for non-null, non-empty text; it decides which optional SQL conditions are added.
   */
  private boolean goodString(String s) {
    return (null != s && s.length() > 0);
  }

  /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
  private String quote(String s) {
    return null == s ? null : s.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Collects the groups of every matching row by splitting each comma-joined value, so rows
   * holding "a,b" and "c" give [a, b, c]. No match gives an empty list, and rows without the group
   * column are skipped.
   */
  public List<String> getGroups(final ActionEnum action, final CSObject object)
      throws SecurityException {
    IList results;
    results = _executeQuery(action, object, selectSQL);

    List<String> ret = new ArrayList<String>();
    if (null != results && results.hasData()) {
      for (int i = 0; i < results.numRows(); i++) {
        // IList rows are numbered from 1, hence i + 1.
        results.moveTo(i + 1);
        try {
          ret.addAll(Arrays.asList(results.getValue(GROUP).split(","))); //$NON-NLS-1$
        } catch (NoSuchFieldException e) {
        }
      }
    }
    return ret;
  }

  /**
   * Appends conditions with one placeholder each to SQL, which must end in "WHERE ". Column types
   * are declared and values bound in that same order, and all three passes must stay in step or a
   * value lands on the wrong column. With site "s", no subtype and an action, the text is "site=?
   * AND objecttype=? AND objectname=? AND action=?", and positions 0 to 3 take site, type, name
   * and action. A null action leaves that condition off, so every action matches.
   */
  private IList _executeQuery(final ActionEnum action, final CSObject object,
      final String SQL) {
    final StringBuilder sb = new StringBuilder(SQL);
    if (goodString(object.getSite())) {
      sb.append(SITE).append("=? AND "); //$NON-NLS-1$
    }
    sb.append(TYPE).append("=? "); //$NON-NLS-1$
    if (goodString(object.getSubtype())) {
      sb.append("AND ").append(SUBTYPE).append("=? "); //$NON-NLS-1$ //$NON-NLS-2$
    }
    sb.append("AND ").append(NAME).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$

    if (null != action) {
      sb.append(" AND ").append(ACTION).append("=?");
    }
    final PreparedStmt stmt =
        new PreparedStmt(sb.toString(), Collections.singletonList(storageTable));
    // setElement ties each placeholder position to a column of the storage table.
    int pos = 0;
    if (goodString(object.getSite())) {
      stmt.setElement(pos, storageTable, SITE);
      ++pos;
    }
    stmt.setElement(pos, storageTable, TYPE);
    ++pos;
    if (goodString(object.getSubtype())) {
      stmt.setElement(pos, storageTable, SUBTYPE);
      ++pos;
    }
    stmt.setElement(pos, storageTable, NAME);

    if (null != action) {
      ++pos;
      stmt.setElement(pos, storageTable, ACTION);
    }

    final StatementParam param = stmt.newParam();

    pos = 0;
    if (goodString(object.getSite())) {
      param.setString(pos, object.getSite());
      ++pos;
    }
    param.setString(pos, object.getType());
    ++pos;
    if (goodString(object.getSubtype())) {
      param.setString(pos, object.getSubtype());
      ++pos;
    }
    param.setString(pos, object.getName());

    if (null != action) {
      ++pos;
      param.setString(pos, action.toString());
    }

    return ics.SQL(stmt, param, true);
  }

  public List<Map<String, Object>> listAllConfigs(final CSObject object)
      throws SecurityException {
    // A null object lists everything; otherwise the object's rows for all actions are returned,
    // since no action is passed.
    if (null == object) {
      return listAllConfigs();
    }
    final IList rows = _executeQuery(null, object, SecurityManagerImpl.selectSQL);
    return _getMap(rows);
  }

  /**
   * Type, name, action and groups are required, and a missing one aborts with SecurityException;
   * subtype and site are copied only when present. The action is converted with
   * ActionEnum.fromString and the groups are split into a list.
   */
  private List<Map<String, Object>> _getMap(final IList rows)
      throws SecurityException {
    final List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
    if (null != rows && rows.hasData()) {
      for (int i = 0; i < rows.numRows(); i++) {
        rows.moveTo(i + 1);
        final Map<String, Object> row = new HashMap<String, Object>();
        try {
          row.put(TYPE, rows.getValue(TYPE));
          row.put(NAME, rows.getValue(NAME));
          row.put(ACTION, ActionEnum.fromString(rows.getValue(ACTION)));
          row.put(GROUP, Arrays.asList(rows.getValue(GROUP).split(","))); //$NON-NLS-1$
        } catch (NoSuchFieldException e) {
          throw new SecurityException(e);
        }
        try {
          row.put(SUBTYPE, rows.getValue(SUBTYPE));
        } catch (NoSuchFieldException e) {
        }
        try {
          row.put(SITE, rows.getValue(SITE));
        } catch (NoSuchFieldException e) {
        }
        ret.add(row);
      }

    }

    return ret;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.fatwire.cs.core.security.SecurityManager#delete(com.fatwire.cs.core
   * .security.CSObjectTypeEnum, java.lang.String)
   */
  public void delete(final CSObjectTypeEnum type, final String name) {

    // Does nothing when the table is absent. Otherwise it removes every row with this type and
    // name, whatever its site, subtype or action, then flushes the table's catalog cache and the
    // pages.
    if (!this.isTableExist()) {
      return;
    }

    String delSql =
        "DELETE FROM " + storageTable + " WHERE " + TYPE + "='" + type.getName()
            + "' AND " + NAME + "='" + quote(name) + "'";
    ics.SQL(storageTable, delSql, "temp", -1, false, true, new StringBuffer());
    ics.FlushCatalog(storageTable);

    flushCache();
  }
}
