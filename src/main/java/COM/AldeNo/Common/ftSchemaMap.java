/*
 * Turns a textual column definition into a column element, and hands out generic SQL type and
 * constraint strings. map first decides whether the text is a table-level constraint, which is
 * when the identifier equals the definition. For a column, it uppercases the text and picks one
 * constraint by searching for keywords in priority order. It then cuts the text at that keyword
 * and either chooses a fixed JDBC type or keeps the remaining type text. The getters return the
 * private constants, and the sized ones append the size in parentheses.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ColumnElement;
import COM.AldeNo.Sql.TableConstraintDefinition;

import java.sql.Types;

/**
The ftSchemaMap class maps column definition strings onto column elements
and supplies generic SQL type names.
*/

public class ftSchemaMap {
    /**
     * Generic type names returned by the getters; map uses only VARCHAR, as the replacement for
     * VARCHAR2.
     */
    private static final String m_sInteger = "INTEGER";
    private static final String m_sBigInt = "BIGINT";
    private static final String m_sDouble = "DOUBLE";
    private static final String m_sVarChar = "VARCHAR";
    private static final String m_sLongVarChar = "LONGVARCHAR";
    private static final String m_sTimestamp = "TIMESTAMP";
    private static final String m_sBinary = "BINARY";
    private static final String m_sVarBinary = "VARBINARY";
    private static final String m_sLongVarBinary = "LONGVARBINARY";

	// constraints
    private static final String m_sNotNull = "NOT NULL";
    private static final String m_sNull = "NULL";
    private static final String m_sPrimaryKey = "PRIMARY KEY NOT NULL";
	
	// pattern strings
	private static final String mText = "TEXT";
	/**
	 * Substrings searched for in the uppercased definition: DATE maps to a JDBC timestamp, TEXT to
	 * a long varchar, and PRIMARY and UNIQUE select constraints.
	 */
	private static final String mDatestr = "DATE";
	private static final String m_sVarChar2 = "VARCHAR2";
	private static final String mPrimary = "PRIMARY";
	private static final String mUnique = "UNIQUE";



	/**
	 * Neither string may be null, since equals and toUpperCase are called on them. When identifier
	 * and definition are equal, the whole text becomes a table constraint and no parsing is done.
	 */
	public static final ColumnElement map(IProperties oIProperties, String sIdentifier, String sDefinition) {
		ColumnElement oColumnElement;
		int iIndex;
		ColumnConstraint oColumnConstraint;

    if (sIdentifier.equals(sDefinition)) {
	oColumnElement = new TableConstraintDefinition(oIProperties, sDefinition);
    } else {
		sDefinition = sDefinition.toUpperCase().trim();

		// constraint ids: 4 primary, 3 unique, 2 not null, 1 null
		if ( (iIndex = sDefinition.indexOf(mPrimary) ) >=0 ) {
			// PRIMARY is tested first, so 'VARCHAR(10) PRIMARY KEY NOT NULL' gets the primary key
			// constraint and iIndex points at PRIMARY.
			oColumnConstraint = new ColumnConstraint(oIProperties, ColumnConstraint.SQL_PRIMARYKEY);
		} else if ( (iIndex = sDefinition.indexOf(mUnique) ) >=0 ) {
			oColumnConstraint = new ColumnConstraint(oIProperties, ColumnConstraint.SQL_UNIQUE);
		} else if ( (iIndex = sDefinition.indexOf(m_sNotNull) ) >=0 ) {
			// NOT NULL must be tested before NULL, because NULL is a substring of it; in the other
			// order 'INT NOT NULL' would be read as nullable.
			oColumnConstraint = new ColumnConstraint(oIProperties, ColumnConstraint.SQL_NOTNULL);
		} else if ( (iIndex = sDefinition.indexOf(m_sNull) ) >=0 ) {
			oColumnConstraint = new ColumnConstraint(oIProperties, ColumnConstraint.SQL_NULL);
		} else { // no such index, so must mean default to null!
			// iIndex still holds -1 from the last failed search, so the definition text is left
			// uncut below.
			oColumnConstraint = new ColumnConstraint(oIProperties, ColumnConstraint.SQL_NULL);
		}

		if (iIndex >=0) { // something found!
			// Drops the keyword and all that follows it; for 'INTEGER NOT NULL' the index is 8,
			// leaving 'INTEGER'.
			sDefinition = sDefinition.substring(0, iIndex).trim();
		}

		// These are substring tests, so DATE also matches any longer type name that contains it,
		// and it is checked before TEXT; both give fixed JDBC types with no size.
		if ( sDefinition.indexOf(mDatestr) >=0) {
			oColumnElement = new ColumnDefinition(oIProperties, sIdentifier, Types.TIMESTAMP, null, null, oColumnConstraint);
		} else if ( sDefinition.indexOf( mText ) >=0 ) {
			oColumnElement = new ColumnDefinition(oIProperties, sIdentifier, Types.LONGVARCHAR, null, null, oColumnConstraint);
		} else if ( (iIndex = sDefinition.indexOf(m_sVarChar2)) >=0 ) {
			/* VARCHAR2 is mapped to VARCHAR */
			sDefinition =  sDefinition.substring(0, iIndex)
				+ m_sVarChar + sDefinition.substring(iIndex + m_sVarChar2.length());
			// VARCHAR2 is replaced in place and the size is kept, so 'VARCHAR2(40)' becomes
			// 'VARCHAR(40)'; the constraint is passed in its string form.
			oColumnElement = new ColumnDefinition(oIProperties, sIdentifier, sDefinition, oColumnConstraint.toString());
		} else { //use it as is..
			// Any other type text, for example 'INTEGER' or 'VARCHAR(20)', is passed on verbatim.
			oColumnElement = new ColumnDefinition(oIProperties, sIdentifier, sDefinition, oColumnConstraint.toString());
		}
	}
    return (oColumnElement);
  }

  public static final String getBigInt() { return (m_sBigInt); }
  /**
   * Sized getters concatenate without checking the size, so getVarChar(40) gives 'VARCHAR(40)'.
   */
  public static final String getBinary(int size) { return (m_sBinary+'('+Integer.toString(size)+')'); }
  public static final String getDouble() { return (m_sDouble); }
  public static final String getInteger() { return (m_sInteger); }
  public static final String getLongVarBinary() { return (m_sLongVarBinary); }
  public static final String getLongVarChar() { return (m_sLongVarChar); }
  public static final String getNotNull() { return (m_sNotNull); }
  public static final String getNull() { return (m_sNull); }
  public static final String getPrimaryKey() { return (m_sPrimaryKey); }
  public static final String getTimestamp() { return (m_sTimestamp); }
  public static final String getVarBinary(int size) { return (m_sVarBinary+'('+Integer.toString(size)+')'); }
  public static final String getVarChar(int size) { return (m_sVarChar+'('+Integer.toString(size)+')'); }

}
