package COM.AldeNo.ContentServer;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;

import java.sql.Types;
import java.util.List;

/**
* Class definition of the SystemSeedAccess Database table
*/

public class SeedAccess extends ftDBTable
{
    /**
    * <p>Constructor.</p>
    * @param	theApp References to the application objects.
    */
    public SeedAccess(ftAppLogic theApp) {
        // Backed by the SystemSeedAccess table, whose key column is classname.
        super(theApp, "SystemSeedAccess");
        // Add all of the columns to the table object so that we can use them later
        addColName(classname(), -1);
        addColName(acl(), -1);
        addColName(description(), -1);
    }

    public static final String acl()
    { return "acl"; }

    public static final String classname()
    { return "classname"; }

    public static final String description()
    { return "description"; }

    /**
     * All three columns are declared with size 255. classname takes a different constraint from
     * acl and description.
     */
    public final boolean createTable(List oList)
    {
        oList.add(new ColumnDefinition(app, classname(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
        oList.add(new ColumnDefinition(app, acl(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, description(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        return super.createTable(oList);
    }

    public final String getKey()
    { return classname(); }

    protected final boolean seedir() {
        return false;
    }

    public final boolean systemt()
    { return true; }
}
