/*
 * Base for column entries in a table definition, each able to match a column name and render its
 * SQL.
 */
package COM.AldeNo.Sql;

public abstract class ColumnElement
{
	public abstract boolean contains(String sColumn);

	public abstract String toString();

}
