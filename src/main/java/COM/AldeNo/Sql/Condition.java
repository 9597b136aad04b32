/*
 * Base of the WHERE-clause conditions. It keeps the left-hand column and writes it as the start of
 * the SQL text, while subclasses add the rest and bind their parameters, returning the next index.
 */
package COM.AldeNo.Sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class Condition
{
	private final String m_sColumn;

	public Condition(String sColumn)
	{
		m_sColumn = sColumn;
	}

	public void append(StringBuffer oStringBuffer)
	{
		oStringBuffer.append(m_sColumn);
	}

	public abstract int append(PreparedStatement oPreparedStatement, int iType, int iIndex)
	throws SQLException;

	public final String getColumn()
	{
		return m_sColumn;
	}

	public String toString()
	{
		return m_sColumn;
	}

}
