/*
 * Defines the SystemTransforms table with five varchar columns and name as its single-column
 * primary key. Static accessors return the column names so callers can refer to columns without
 * string literals. The table is marked as a system table, need not exist, and updateDB never
 * changes its schema.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.util.List;

public class SystemTransforms
    extends ftDBTable {

    // ------------------------------------------------------------------------
    // Constraints
    // ------------------------------------------------------------------------
    private final static String m_sNameColumn        = "name";
    private final static String m_sDescriptionColumn = "description";
    private final static String m_sTargetColumn      = "target";
    private final static String m_sClassnameColumn   = "classname";
    private final static String m_sArgsColumn        = "args";

    private final static String m_sKey               = m_sNameColumn;

    // ------------------------------------------------------------------------
    public SystemTransforms(ftAppLogic app) {
        // Registers the five columns in the same order createTable defines them.
        super(app, "SystemTransforms");
        addColName(name(), -1);
        addColName(description(), -1);
        addColName(target(), -1);
        addColName(classname(), -1);
        addColName(args(), -1);
    }

    // ------------------------------------------------------------------------
    public final boolean createTable(List oList) {
        // Names are limited to 32 characters, and the primary key allows each name only once.
        oList.add(new ColumnDefinition(app, m_sNameColumn, java.sql.Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
        oList.add(new ColumnDefinition(app, m_sDescriptionColumn, java.sql.Types.VARCHAR, new Integer(128), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        // Target and classname are required; description and args may be null.
        oList.add(new ColumnDefinition(app, m_sTargetColumn, java.sql.Types.VARCHAR, new Integer(16), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, m_sClassnameColumn, java.sql.Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, m_sArgsColumn, java.sql.Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        return super.createTable(oList);
    }

    // ------------------------------------------------------------------------
    public final static String args() {
        return m_sArgsColumn;
    }

    // ------------------------------------------------------------------------
    public final static String classname() {
        return m_sClassnameColumn;
    }

    // ------------------------------------------------------------------------
    public final static String description() {
        return m_sDescriptionColumn;
    }

    // ------------------------------------------------------------------------
    public final String getKey() {
        return m_sKey;
    }

    // ------------------------------------------------------------------------
    public final static String name() {
        return m_sNameColumn;
    }

    // ------------------------------------------------------------------------
    protected final boolean seedir() {
        // Returning false lets the table be absent.
        return false;
    }

    // ------------------------------------------------------------------------
    public final boolean systemt() {
        return true;
    }

    // ------------------------------------------------------------------------
    public final static String target() {
        return m_sTargetColumn;
    }

    // ------------------------------------------------------------------------
    public final boolean updateDB() {
        // Always reports the schema as current, so no size check or recreate is ever done for this
        // table.
        return true;
    }

}
