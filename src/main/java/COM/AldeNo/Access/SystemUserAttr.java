/*
 * Defines the SystemUserAttr table, which holds one name/value pair per row per user id, with an
 * optional urlvalue. createTable declares the four columns and a composite primary key on id and
 * name, so each name can appear once per user. updateDB rebuilds the table when the urlvalue
 * column is absent. The static column-name accessors let other classes, such as StandardUsers,
 * build conditions on this table.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.TableConstraintDefinition;

import java.sql.Types;
import java.util.List;

public class SystemUserAttr extends ftDBTable
{
	private static final String m_sIdColumn = "id";
	private static final String m_sNameColumn = "name";
	private static final String m_sValueColumn = "value";
	private static final String m_sURLValueColumn = "urlvalue";
	/**
	 * Column list used for the primary key, so a duplicate name under one id is rejected.
	 */
	private static final String m_sKey = "id, name";

	public SystemUserAttr(ftAppLogic oApp)
	{
		super(oApp, "SystemUserAttr");
			// Only these three columns are registered with addColName; urlvalue is not.
			addColName(id(), -1);
			addColName(name(), -1);
			addColName(value(), -1);
	}

	public final boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, id(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, name(), Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, value(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, urlvalue(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		// The key constraint comes last, after all column definitions, and uses the getKey value.
		oList.add(new TableConstraintDefinition(app, TableConstraintDefinition.SQL_PRIMARYKEY, getKey()));
		return super.createTable(oList);
	}

  public boolean updateDB() 
  {
    boolean notthere=false;

    // A negative size means the column was not found, which leads to recreate() instead of
    // altering the table.
    notthere |= getColSize("urlvalue")<0;

    if (notthere) return recreate();

    return true;
  }

	public final String getKey()
	{
		return m_sKey;
	}

	public static final String id()
	{
		return m_sIdColumn;
	}
	public static final String name()
	{
		return m_sNameColumn;
	}
	protected final boolean seedir()
	{
		return false;
	}
	public final boolean systemt()
	{
		return true;
	}
	public static final String value()
	{
		return m_sValueColumn;
	}
	public static final String urlvalue()
	{
		return m_sURLValueColumn;
	}
}
