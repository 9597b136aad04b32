package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * TableConstraintDefinition: CS wrapper object describing a table level constraint.
 * A TableConstraintDefinition DataObject contains:
 * <ul>
 * <li>The list of columns involved in the constraint definition.</li>
 * <li>The type of asscoiated constraint.</li>
 * </ul>
 * @see TableDefinition
 * @see ColumnElement
 */
public class TableConstraintDefinition extends ColumnElement
{
	/** The SQL_PRIMARYKEY table constraint type. */
	public final static int  SQL_PRIMARYKEY =    1;
	/** The SQL_UNIQUE table constraint type. */
	public final static int  SQL_UNIQUE =        2;

	//----------------------------------------------------------------
	// INSTANCE TABLES
	//----------------------------------------------------------------
	private static final String m_sPrimaryKey = "PRIMARY KEY";
	private static final String m_sUnique = "UNIQUE";
	/**
	 * Only the keys are read, by isType; the Integer values are not used in this class.
	 */
	private static final Map m_aType = new HashMap();
	static
	{
		m_aType.put(m_sPrimaryKey,new Integer(SQL_PRIMARYKEY));
		m_aType.put(m_sUnique,new Integer(SQL_UNIQUE));
	}

	//----------------------------------------------------------------
	// INSTANCE VARIABLES
	//----------------------------------------------------------------
	private final String     m_sType;
	private final Collection m_vColumn;

	//----------------------------------------------------------------
	// METHODS
	//----------------------------------------------------------------

	/**
	 * TableConstraintDefinition: Constructs a table constraint definition object
	 * with the given column list and constraint type. Parameter iType must
	 * be one of the following values:
	 * <ul>
	 * <li><code>TableConstraintDefinition.SQL_PRIMARYKEY</code></li>
	 * <li><code>TableConstraintDefinition.SQL_UNIQUE</code></li>
	 * </ul>
	 *
	 * @param oIProperties The system properties.
	 * @param iType An integer denoting the type of constraint.
	 * @param oList The collection containing the column names to involve in the constraint.
	 */
	public TableConstraintDefinition(IProperties oIProperties, int iType, List oList)
	{
		// Any value other than SQL_PRIMARYKEY, including unknown ones, gives a UNIQUE constraint;
		// no error is raised.
		switch(iType)
		{
			case SQL_PRIMARYKEY:
				m_sType = m_sPrimaryKey;
				break;
			case SQL_UNIQUE:
			default:
				m_sType = m_sUnique;
				break;
		}
		// The columns are copied, so later changes to the caller's list do not alter this
		// constraint.
		m_vColumn = new ArrayList(oList);
	}

	/**
	 * TableConstraintDefinition: Constructs a table constraint definition object
	 * with the given column list and constraint type. Parameter iType must
	 * be one of the following values:
	 * <ul>
	 * <li><code>TableConstraintDefinition.SQL_PRIMARYKEY</code></li>
	 * <li><code>TableConstraintDefinition.SQL_UNIQUE</code></li>
	 * </ul>
	 *
	 * @param oIProperties The system properties.
	 * @param iType An integer denoting the type of constraint.
	 * @param sColumnList The string containing the column list to involve in the constraint.
	 */
	public TableConstraintDefinition(IProperties oIProperties, int iType, String sColumnList)
	{
		switch(iType)
		{
			case SQL_PRIMARYKEY:
				m_sType = m_sPrimaryKey;
				break;
			case SQL_UNIQUE:
			default:
				m_sType = m_sUnique;
				break;
		}

		m_vColumn = new ArrayList();
		// Comma and space each act as a delimiter, and runs of them give no empty tokens: "a,
		// b,,c" yields [a, b, c].
		for (Enumeration e = new StringTokenizer(sColumnList,", "); e.hasMoreElements(); )
		{
			String sColumn = (String) e.nextElement();
			if (sColumn.length() > 0)
			{
				m_vColumn.add(sColumn);
			}
		}
	}

	/**
	 * TableConstraintDefinition: Constructs a table constraint definition object
	 * with the given column list and constraint type. Parameter sType should
	 * be one of the following values:
	 * <ul>
	 * <li><code>m_sPrimaryKey</code></li>
	 * <li><code>m_sUnique</code></li>
	 * </ul>
	 *
	 * @param oIProperties The system properties.
	 * @param sType An string denoting the type of constraint.
	 * @param sColumnList The string containing the column list to involve in the constraint.
	 */
	public TableConstraintDefinition(IProperties oIProperties, String sType, String sColumnList)
	{
		// The type is stored as given and not checked with isType, and toString writes it out
		// verbatim.
		m_sType = sType;

		m_vColumn = new ArrayList();
		for (Enumeration e = new StringTokenizer(sColumnList,", "); e.hasMoreElements(); )
		{
			String sColumn = (String) e.nextElement();
			if (sColumn.length() > 0)
			{
				m_vColumn.add(sColumn);
			}
		}
	}

	/**
	 * TableConstraintDefinition: Constructs a table constraint definition object
	 * given a TableConstraintDefinition string.
	 * @param oIProperties The system properties.
	 * @param sTableConstraintDefinition The description of the table constraint.
	 */
	public TableConstraintDefinition(IProperties oIProperties,String sTableConstraintDefinition)
	{
		int iIndex;

		// The type is decided by a case-sensitive prefix match only. Any text not starting with
		// exactly "PRIMARY KEY" becomes UNIQUE.
		if (sTableConstraintDefinition.startsWith(m_sPrimaryKey))
		{
			m_sType = m_sPrimaryKey;
		}
		else
		{
			m_sType = m_sUnique;
		}
		m_vColumn = new ArrayList();

		// Columns are read only from the last '(' onward, and the parentheses are delimiters too.
		// "PRIMARY KEY (a, b)" yields [a, b]. Text with no '(' gives an empty column list.
		if ((iIndex = sTableConstraintDefinition.lastIndexOf('(')) >= 0)
		{
			for (Enumeration e = new StringTokenizer(sTableConstraintDefinition.substring(iIndex),", ()"); e.hasMoreElements(); )
			{
				String sColumn = (String) e.nextElement();
				if (sColumn.length() > 0)
				{
					m_vColumn.add(sColumn);
				}
			}
		}
	}

	/**
	 * contains: Checkes for the presence of a specific column in the table
	 * constraint.
	 * @param sColumn The name of the column being checked for.
	 * @return Returns <code>true</code> if the column is included in the table
	 * constraint and <code>false</code> otherwise.
	 */
	@Override
	public final boolean contains(String sColumn)
	{
		// This is an exact, case-sensitive match on the stored names.
		return(m_vColumn.contains(sColumn));
	}

	/**
	 * isType: Checks for a specific type of table constraint.
	 * @param sType The name of the table constraint type.
	 * @return Returns <code>true</code> if the type is a valid SQL table constraint type and
	 * <code>false</code> otherwise.
	 */
	public static final boolean isType(String sType)
	{
		// Only the exact, case-sensitive strings "PRIMARY KEY" and "UNIQUE" are accepted.
		return(m_aType.containsKey(sType));
	}

	/**
	 * toString: Return the table constraint description.
	 *
	 * @return Returns the table constraint description following the
	 * following examples: For a primary key:
	 * ** PRIMARY KEY (columnA) **.
	 */
	@Override
	public final String toString()
	{
		StringBuilder                     oBuffer;
		Iterator                          oIterator;

		oBuffer = new StringBuilder();
		for (oIterator = m_vColumn.iterator(); oIterator.hasNext(); )
		{
			// The buffer is empty only before the first column, so the type and "(" are written
			// once. For PRIMARY KEY with [a, b] the result is "PRIMARY KEY (a, b)".
			if (oBuffer.length() == 0)
			{
				oBuffer.append(m_sType);
				oBuffer.append(' ');
				oBuffer.append('(');
			}
			else
			{
				oBuffer.append(',');
				oBuffer.append(' ');
			}
			oBuffer.append((String) oIterator.next());
		}
		// With no columns nothing was written, so the result is "" rather than "UNIQUE ()".
		if (oBuffer.length() > 0)
		{
			oBuffer.append(')');
		}
		return(oBuffer.toString());
	}
}
