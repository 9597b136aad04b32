/*
 * Tests a column with LIKE or NOT LIKE against one pattern. append writes a single placeholder,
 * and the binding method sets the pattern as a string whatever JDBC type is passed.
 */
package COM.AldeNo.Sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LikeCondition
extends Condition
{
	private final static String m_sLike = " LIKE ";
	private final static String m_sNotLike = " NOT LIKE ";

	private final String m_sOperator;
	private final String m_sValue;

	public LikeCondition(String sColumn, boolean bLike, String sValue)
	{
		super(sColumn);
		m_sOperator = (bLike ? m_sLike : m_sNotLike);
		m_sValue = sValue;
	}

	public final void append(StringBuffer oStringBuffer)
	{
		super.append(oStringBuffer);
		oStringBuffer.append(m_sOperator);
		oStringBuffer.append('?');
	}

	public final int append(PreparedStatement oPreparedStatement, int iType, int iIndex)
	throws SQLException
	{
		// The pattern is bound unchanged, so any wildcards must already be in the value.
		oPreparedStatement.setString(iIndex++, m_sValue);
		return iIndex;
	}

	public final String toString()
	{
		StringBuilder oStringBuffer = new StringBuilder(super.toString());

		oStringBuffer.append(m_sOperator);
		oStringBuffer.append(m_sValue);

		return oStringBuffer.toString();
	}

}
