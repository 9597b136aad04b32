/*
 * Takes a snapshot of a JDBC DatabaseMetaData once, at construction: how identifiers are stored by
 * case, whether ALTER TABLE supports adding and dropping columns, and one entry per data type from
 * getTypeInfo. Later calls read these cached values without touching the connection.
 */
package COM.AldeNo.Servlet;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.LogFactory;

public class Meta {

	/**
	 * Column positions in the getTypeInfo result set: 1 is TYPE_NAME, 2 is DATA_TYPE, 3 is
	 * PRECISION.
	 */
	public static final int TYPE_INFO_TYPE_NAME = 1;

	public static final int TYPE_INFO_DATA_TYPE = 2;

	public static final int TYPE_INFO_PRECISION = 3;

	private final boolean m_bLowerCaseIdentifiers;

	private final boolean m_bUpperCaseIdentifiers;

	private final boolean m_bAlterTableWithAddColumn;

	private final boolean m_bAlterTableWithDropColumn;

	private final Collection m_aDataType;

	protected Meta(final DatabaseMetaData oDatabaseMetaData) throws Exception {
		super();
		m_aDataType = new ArrayList();
		m_bLowerCaseIdentifiers = oDatabaseMetaData
				.storesLowerCaseIdentifiers();
		m_bUpperCaseIdentifiers = oDatabaseMetaData
				.storesUpperCaseIdentifiers();
		m_bAlterTableWithAddColumn = oDatabaseMetaData
				.supportsAlterTableWithAddColumn();
		m_bAlterTableWithDropColumn = oDatabaseMetaData
				.supportsAlterTableWithDropColumn();
		ResultSet oResultSet = null;
		try {
			oResultSet = oDatabaseMetaData.getTypeInfo();
			while (oResultSet.next()) {
				final String sType = oResultSet.getString(1);
				final int iType = oResultSet.getInt(2);
				final long lPrecision = oResultSet.getLong(3);
				// Slot 0 is left null; slots 1 to 3 hold the type name, its java.sql.Types code as
				// an Integer and the precision as a Long.
				final Object[] aObject = new Object[] {
						null/* Database */, sType/* Type */,
						new Integer(iType)/* Types */,
						new Long(lPrecision)/* Precision */
				};
				m_aDataType.add(aObject);
			}
		} finally {
			// Errors while reading the result set propagate out of the constructor; only a failure
			// in close is logged and swallowed.
			if (oResultSet != null)
				try {
					oResultSet.close();
				} catch (final Exception exception) {
					LogFactory.getLog("com.fatwire.logging.cs.db").error(
							"Exception getting information on data types",
							exception);
				}
		}
	}

	protected final boolean storesLowerCaseIdentifiers() {
		return m_bLowerCaseIdentifiers;
	}

	protected final boolean storesUpperCaseIdentifiers() {
		return m_bUpperCaseIdentifiers;
	}

	protected final boolean supportsAlterTableWithAddColumn() {
		return m_bAlterTableWithAddColumn;
	}

	protected final boolean supportsAlterTableWithDropColumn() {
		return m_bAlterTableWithDropColumn;
	}

	/**
	 * Returns the internal list itself, so a change made by one caller is seen by every later
	 * caller.
	 */
	protected final Collection types() {
		return m_aDataType;
	}
}
