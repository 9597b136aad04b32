/*
 * Sets up a TreeTable for a temporary tree, with tree() false and tempTree() true and the key
 * taken from the tablekey parameter. Unless the lightweight parameter is exactly "true", the table
 * carries an extra depth column. The constructor registers that column's name and createTable
 * appends its integer definition, so both steps depend on the same flag.
 */
package COM.AldeNo.Tree;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.sql.Types;
import java.util.List;

public class TemporaryTreeTable extends TreeTable {
    @Override
    public boolean tree() {
        return false;
    }

    @Override
    public boolean tempTree() {
        return true;
    }

    protected boolean m_bLightWeight;

    public TemporaryTreeTable(ftAppLogic app, String tablename) {
        super(app, tablename);
        mUseIndex = false;
        // The literal is on the left, so a missing parameter gives false instead of an exception.
        m_bLightWeight = "true".equals(app.param("lightweight"));
        if (!m_bLightWeight) {
            addColName(TreeSet.depth, -1);
        }
        cachesize = -1;
        cachetimeout = -1;
    }

    @Override
    public final boolean createTable(List oList, boolean add) {
        if (!m_bLightWeight) {
            // The depth column is added to the caller's own list, so the caller sees the extra
            // entry after this call.
            oList.add(
                    new ColumnDefinition(app, TreeSet.depth, Types.INTEGER, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        }
        return super.createTable(oList, add);
    }

    @Override
    public boolean autoKey() {
        return true;
    }

    @Override
    public String getKey() {
        return app.param("tablekey");
    }
}
