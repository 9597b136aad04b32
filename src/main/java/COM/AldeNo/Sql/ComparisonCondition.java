/*
 * A WHERE-clause test that compares one column with one value through an Operator.
 * append(StringBuffer) writes "column op ?". The PreparedStatement overload binds the stored
 * string at the given index, converted according to the JDBC type the caller passes, and returns
 * the next free index. toString shows the value inline for display only.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Util.ftUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class ComparisonCondition
extends Condition
{
	private final Operator m_oOperator;
	private final String m_sValue;

	public ComparisonCondition(String sColumn, Operator oOperator, String sValue)
	{
		super(sColumn);
		m_oOperator = oOperator;
		m_sValue = sValue;
	}

	public final void append(StringBuffer oStringBuffer)
	{
		super.append(oStringBuffer);
		oStringBuffer.append(' ');
		oStringBuffer.append(m_oOperator.toString());
		oStringBuffer.append(' ');
		oStringBuffer.append('?');
	}

	public final int append(PreparedStatement oPreparedStatement, int iType, int iIndex)
	throws SQLException
	{
		switch (iType) {
		case Types.CHAR:
		case Types.VARCHAR:
			oPreparedStatement.setString(iIndex++, m_sValue);
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			// The value must be numeric text such as "12.50", or new BigDecimal throws
			// NumberFormatException.
			oPreparedStatement.setBigDecimal(iIndex++, new BigDecimal(m_sValue));
			break;
		case Types.TIMESTAMP:
			// The string is converted by ftUtil.dbDateFromDate, and its time in milliseconds feeds
			// the Timestamp.
			oPreparedStatement.setTimestamp(iIndex++,
				new Timestamp(ftUtil.dbDateFromDate(m_sValue).getTime().getTime()));
			break;
		default:
			try {
				oPreparedStatement.setObject(iIndex, m_sValue, iType);
				// The index advances only after setObject succeeds, so the fallback setString
				// binds the same parameter slot.
				iIndex++;
			} catch (Exception e) {
				/* fall back to a plain string when the driver rejects the type */
				oPreparedStatement.setString(iIndex++, m_sValue);
			}
			break;
		}
		return iIndex;
	}

	public final String toString()
	{
		StringBuilder oStringBuffer = new StringBuilder(super.toString());

		oStringBuffer.append(' ');
		oStringBuffer.append(m_oOperator.toString());
		oStringBuffer.append(' ');
		oStringBuffer.append(m_sValue);

		return oStringBuffer.toString();
	}

}
