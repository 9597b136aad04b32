/*
 * Compares two columns, with equality as the default, for joining tables. Both sides are written
 * as column names straight into the SQL, so it adds no placeholder. Its binding method returns the
 * index unchanged, which keeps later conditions' indexes in step.
 */
package COM.AldeNo.Sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JoinCondition
extends Condition
{
	private final Operator m_oOperator;
	/**
	 * The right-hand column; the left one is held by Condition.
	 */
	private final String m_sColumn;

	public JoinCondition(String sLeftColumn, String sRightColumn)
	{
		super(sLeftColumn);
		// The two-column form always uses EQUAL.
		m_oOperator = Operator.EQUAL;
		m_sColumn = sRightColumn;
	}

	public JoinCondition(String sLeftColumn, Operator oOperator, String sRightColumn)
	{
		super(sLeftColumn);
		m_oOperator = oOperator;
		m_sColumn = sRightColumn;
	}

	public final void append(StringBuffer oStringBuffer)
	{
		super.append(oStringBuffer);
		oStringBuffer.append(' ');
		oStringBuffer.append(m_oOperator.toString());
		oStringBuffer.append(' ');
		oStringBuffer.append(m_sColumn);
	}

	/* a join binds no parameters */
	public final int append(PreparedStatement oPreparedStatement, int iType, int iIndex)
	throws SQLException
	{
		return iIndex;
	}

	public final String toString()
	{
		StringBuilder oStringBuffer = new StringBuilder(super.toString());

		oStringBuffer.append(' ');
		oStringBuffer.append(m_oOperator.toString());
		oStringBuffer.append(' ');
		oStringBuffer.append(m_sColumn);

		return oStringBuffer.toString();
	}

}
