/*
 * Holds Condition objects and joins them with AND. append writes each condition's placeholder SQL
 * in list order, and toString shows the values inline.
 */
package COM.AldeNo.Sql;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionalExpression
extends ArrayList
{
	private final static String m_sAnd = " AND ";

	public void append(StringBuffer oStringBuffer)
	{
		// Each element must be a Condition, or the cast throws ClassCastException. An empty list
		// writes nothing.
		for (Iterator oIterator = iterator(); oIterator.hasNext(); ) {
			Condition oCondition = (Condition)oIterator.next();
			oCondition.append(oStringBuffer);

			if (oIterator.hasNext())
				oStringBuffer.append(m_sAnd);
		}
	}

	public String toString()
	{
		StringBuilder oStringBuffer = new StringBuilder();

		for (Iterator oIterator = iterator(); oIterator.hasNext(); ) {
			oStringBuffer.append(oIterator.next());

			if (oIterator.hasNext())
				oStringBuffer.append(m_sAnd);
		}
		return oStringBuffer.toString();
	}

}
