/*
 * A fixed set of SQL comparison tokens. The private constructor means these eight constants are
 * the only instances, so they can be compared by identity, and toString returns the token text.
 */
package COM.AldeNo.Sql;

public class Operator
{
	private final String m_sName;

	private Operator(String sName)
	{
		m_sName = sName;
	}

	public final String toString()
	{
		return m_sName;
	}

	public final static Operator EQUAL = new Operator("=");
	public final static Operator LESSTHAN = new Operator("<");
	public final static Operator LESSTHANEQUAL = new Operator("<=");
	public final static Operator GREATERTHAN = new Operator(">");
	public final static Operator GREATERTHANEQUAL = new Operator(">=");
	public final static Operator NOTEQUAL = new Operator("<>");
	public final static Operator NOTNULL = new Operator("IS NOT NULL");
	public final static Operator ISNULL = new Operator("IS NULL");

}
