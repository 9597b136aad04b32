/*
 * Holds one column's name, schema and integer type code as a plain mutable value; the constructor
 * sets all three and each setter replaces one without checks.
 */
package COM.AldeNo.Util;

/**
 * TDColumnDef describes a single column: its name, schema and type.
 */
class TDColumnDef {
	protected String m_sName;
	protected String m_sSchema;
	protected int		m_nColumnType;

	public TDColumnDef(String sName, String sSchema, int nColumnType) {
		super();
		m_sName = sName;
		m_sSchema = sSchema;
		m_nColumnType = nColumnType;
	}

	public String getName() {
		return m_sName;
	}

	public void setName(String name) {
		m_sName = name;
	}

	public String getSchema() {
		return m_sSchema;
	}

	public void setSchema(String schema) {
		m_sSchema = schema;
	}

	public int getType() {
		return m_nColumnType;
	}

	public void setType(int t) {
		m_nColumnType = t;
	}
}
