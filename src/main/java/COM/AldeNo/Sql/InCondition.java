/*
 * Tests a column against a collection of values with IN or NOT IN. append writes one placeholder
 * per element, so three values give "col IN (?,?,?)". The binding method then sets each element at
 * consecutive indexes in iteration order, so the collection must keep its size and order between
 * the two calls. An empty collection writes "()".
 */
package COM.AldeNo.Sql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;

public class InCondition
extends Condition
{
	private final static String m_sIn = " IN ";
	private final static String m_sNotIn = " NOT IN ";

	private final String m_sOperator;
	private final Collection m_oCollection;

	public InCondition(String sColumn, boolean bIn, Collection oCollection)
	{
		super(sColumn);
		// Both operator strings carry their own surrounding spaces, so append and toString add
		// none.
		m_sOperator = (bIn ? m_sIn : m_sNotIn);
		m_oCollection = oCollection;
	}

	public final void append(StringBuffer oStringBuffer)
	{
		super.append(oStringBuffer);
		oStringBuffer.append(m_sOperator);
		oStringBuffer.append('(');

		for (int i = 0; i < m_oCollection.size(); i++) {
			if (i > 0)
				oStringBuffer.append(',');

			oStringBuffer.append('?');
		}
		oStringBuffer.append(')');
	}

	public final int append(PreparedStatement oPreparedStatement, int iType, int iIndex)
	throws SQLException
	{
		for (Iterator oIterator = m_oCollection.iterator(); oIterator.hasNext(); ) {
			// Each element is bound through its toString; a null element throws
			// NullPointerException here.
			String sValue = oIterator.next().toString();

			switch (iType) {
			case Types.CHAR:
			case Types.VARCHAR:
				oPreparedStatement.setString(iIndex++, sValue);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				oPreparedStatement.setBigDecimal(iIndex++, new BigDecimal(sValue));
				break;
			default:
				try {
					oPreparedStatement.setObject(iIndex, sValue, iType);
					// The index advances only after setObject succeeds, so the fallback setString
					// reuses the same slot.
					iIndex++;
				} catch (Exception e) {
					/* fall back to a plain string when the driver rejects the type */
					oPreparedStatement.setString(iIndex++, sValue);
				}
				break;
			}
		}
		return iIndex;
	}

	public final String toString()
	{
		StringBuilder oStringBuffer = new StringBuilder(super.toString());

		oStringBuffer.append(m_sOperator.toString());
		oStringBuffer.append('(');
		for (Iterator oIterator = m_oCollection.iterator(); oIterator.hasNext(); ) {
			// Unlike append, this shows the values separated by ", ", for example "id IN (1, 2,
			// 3)".
			oStringBuffer.append(oIterator.next());
			if (oIterator.hasNext()) {
				oStringBuffer.append(',');
				oStringBuffer.append(' ');
			}
		}
		oStringBuffer.append(')');

		return oStringBuffer.toString();
	}

}
