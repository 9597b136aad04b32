/*
 * Turns a column constraint, given as an int code or as constraint text, into the SQL fragment to
 * emit after a column's type. Text is upper-cased and looked up in a static table that folds
 * combined forms onto one code. The int path then picks the fragment: NOT NULL is a fixed literal,
 * while the other three codes read "cc.null", "cc.unique" or "cc.primary" from the supplied
 * properties. The fragment is worked out once in the constructor and returned by toString.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;

import java.util.HashMap;
import java.util.Map;

public class ColumnConstraint
{
	private final static String m_sNull = "NULL";
	private final static String m_sNotNull = "NOT NULL";
	private final static String m_sUnique = "UNIQUE";
	private final static String m_sPrimaryKey = "PRIMARY KEY";

	public final static int SQL_NULL = 1;
	public final static int SQL_NOTNULL = 2;
	public final static int SQL_UNIQUE = 3;
	public final static int SQL_PRIMARYKEY = 4;

	/**
	 * Keys are exact upper-case texts. "UNIQUE NOT NULL" maps to the same code as plain UNIQUE, so
	 * its emitted text is just whatever "cc.unique" holds; the primary key forms fold the same
	 * way.
	 */
	private final static Map m_aConstraint = new HashMap();

	static {
		m_aConstraint.put(m_sNull, new Integer(SQL_NULL));
		m_aConstraint.put(m_sNotNull, new Integer(SQL_NOTNULL));
		m_aConstraint.put(m_sUnique, new Integer(SQL_UNIQUE));
		m_aConstraint.put("UNIQUE NOT NULL", new Integer(SQL_UNIQUE));
		m_aConstraint.put("NOT NULL UNIQUE", new Integer(SQL_UNIQUE));
		m_aConstraint.put(m_sPrimaryKey, new Integer(SQL_PRIMARYKEY));
		m_aConstraint.put("PRIMARY KEY NOT NULL", new Integer(SQL_PRIMARYKEY));
		m_aConstraint.put("NOT NULL PRIMARY KEY", new Integer(SQL_PRIMARYKEY));
	}

	private final String m_sColumnConstraint;

	public ColumnConstraint(IProperties oIProperties, int iColumnConstraint)
	{
		m_sColumnConstraint = getType(oIProperties, iColumnConstraint);
	}

	public ColumnConstraint(IProperties oIProperties, String sColumnConstraint)
	{
		m_sColumnConstraint = getType(oIProperties, sColumnConstraint);
	}

	private final static String getType(IProperties oIProperties, int iColumnConstraint)
	{
		String result;

		// Codes other than 1 to 4 give null, and toString then returns null.
		switch (iColumnConstraint) {
		case SQL_NULL:
			result = oIProperties.GetProperty("cc.null");
			break;
		case SQL_NOTNULL:
			result = m_sNotNull;
			break;
		case SQL_UNIQUE:
			result = oIProperties.GetProperty("cc.unique");
			break;
		case SQL_PRIMARYKEY:
			result = oIProperties.GetProperty("cc.primary");
			break;
		default:
			result = null;
		}
		return result;
	}

	/*
	 * Unknown constraint texts fall back to the NULL constraint.
	 */
	private final static String getType(IProperties oIProperties, String sConstraint)
	{
		Integer iType;
		String result;

		// Matching ignores case but not spacing, so "not null" is found, while "NOT  NULL" with
		// two spaces falls back to SQL_NULL and yields "cc.null".
		if ((iType = (Integer)m_aConstraint.get(sConstraint.toUpperCase())) != null)
			result = getType(oIProperties, iType.intValue());
		else
			result = getType(oIProperties, SQL_NULL);

		return result;
	}

	public final String toString()
	{
		return m_sColumnConstraint;
	}

}
