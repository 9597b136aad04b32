/*
 * Builds the text of one column in a table definition: the name, a database-specific type, an
 * optional DEFAULT value and any constraints, joined by toString. The type can be given as a
 * java.sql.Types code, as a type name with separate precision and scale, or inside a definition
 * string that the constructors parse into type, precision, scale and constraint text. A name is
 * mapped to a code through a static table, and the int overload of getType turns the code into
 * type words read from IProperties. Constraint text becomes ColumnConstraint objects, which are
 * appended in collection order.
 */
package COM.AldeNo.Sql;

import COM.AldeNo.Interfaces.IProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnDefinition
extends ColumnElement
{
	public final static int SQL_CHAR = Types.CHAR;
	public final static int SQL_VARCHAR = Types.VARCHAR;
	public final static int SQL_LONGVARCHAR = Types.LONGVARCHAR;
	public final static int SQL_DECIMAL = Types.DECIMAL;
	public final static int SQL_NUMERIC = Types.NUMERIC;
	public final static int SQL_BIT = Types.BIT;
	public final static int SQL_TINYINT = Types.TINYINT;
	public final static int SQL_SMALLINT = Types.SMALLINT;
	public final static int SQL_INTEGER = Types.INTEGER;
	public final static int SQL_BIGINT = Types.BIGINT;
	public final static int SQL_REAL = Types.REAL;
	public final static int SQL_FLOAT = Types.FLOAT;
	public final static int SQL_DOUBLE = Types.DOUBLE;
	public final static int SQL_BINARY = Types.BINARY;
	public final static int SQL_VARBINARY = Types.VARBINARY;
	public final static int SQL_LONGVARBINARY = Types.LONGVARBINARY;
	public final static int SQL_DATE = Types.DATE;
	public final static int SQL_TIME = Types.TIME;
	public final static int SQL_TIMESTAMP = Types.TIMESTAMP;
	public final static int SQL_CLOB = Types.CLOB;
	public final static int SQL_BLOB = Types.BLOB;

	/**
	 * The keys are upper-case names, and the lookup in getType does not change case, so "varchar"
	 * is not found.
	 */
	private final static Map m_aDataType = new HashMap();

	static {
		m_aDataType.put("CHAR", new Integer(SQL_CHAR));
		m_aDataType.put("VARCHAR", new Integer(SQL_VARCHAR));
		m_aDataType.put("LONGVARCHAR", new Integer(SQL_LONGVARCHAR));
		m_aDataType.put("DECIMAL", new Integer(SQL_DECIMAL));
		m_aDataType.put("NUMERIC", new Integer(SQL_NUMERIC));
		m_aDataType.put("BIT", new Integer(SQL_BIT));
		m_aDataType.put("TINYINT", new Integer(SQL_TINYINT));
		m_aDataType.put("SMALLINT", new Integer(SQL_SMALLINT));
		m_aDataType.put("INTEGER", new Integer(SQL_INTEGER));
		m_aDataType.put("BIGINT", new Integer(SQL_BIGINT));
		m_aDataType.put("REAL", new Integer(SQL_REAL));
		m_aDataType.put("FLOAT", new Integer(SQL_FLOAT));
		m_aDataType.put("DOUBLE", new Integer(SQL_DOUBLE));
		m_aDataType.put("BINARY", new Integer(SQL_BINARY));
		m_aDataType.put("VARBINARY", new Integer(SQL_VARBINARY));
		m_aDataType.put("LONGVARBINARY", new Integer(SQL_LONGVARBINARY));
		m_aDataType.put("DATE", new Integer(SQL_DATE));
		m_aDataType.put("TIME", new Integer(SQL_TIME));
		m_aDataType.put("TIMESTAMP", new Integer(SQL_TIMESTAMP));
		m_aDataType.put("CLOB", new Integer(SQL_CLOB));
		m_aDataType.put("BLOB", new Integer(SQL_BLOB));
	}

	/**
	 * It has spaces on both sides so toString can put it straight between the type and the value.
	 */
	private final static String m_sDefault = " DEFAULT ";
	private final String m_sColumnIdentifier;
	private final String m_sDataType;
	private final String m_sValue;
	/**
	 * Holds ColumnConstraint objects. The single-constraint constructors wrap one in an immutable
	 * singleton list, while the List and Vector constructors store the caller's collection itself,
	 * so later changes by the caller show up in toString.
	 */
	private final Collection m_aColumnConstraint;

	/**
	 * This is the only constructor that sets a DEFAULT value. sValue is written verbatim after "
	 * DEFAULT ", so it must already be SQL literal text, such as a quoted string.
	 */
	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				int iDataType, Integer iPrecision, Integer iScale,
				String sValue, ColumnConstraint constraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;
		m_sDataType = getType(oIProperties, iDataType, iPrecision, iScale);
		m_sValue = sValue;
		m_aColumnConstraint = Collections.singletonList(constraint);
	}

	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				int iDataType, Integer iPrecision, Integer iScale, ColumnConstraint constraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;
		m_sDataType = getType(oIProperties, iDataType, iPrecision, iScale);
		m_sValue = null;
		m_aColumnConstraint = Collections.singletonList(constraint);
	}

	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				int iDataType, Integer iPrecision, Integer iScale, List aColumnConstraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;
		m_sDataType = getType(oIProperties, iDataType, iPrecision, iScale);
		m_sValue = null;
		m_aColumnConstraint = aColumnConstraint;
	}

	/*
	 * SQL 9.1
	 *
	 * <column definition> ::= <column name>
	 *                                         [<data type or domain> <extended signature>]
	 *                                         [<default clause> | <generation clause>]
	 *                                         [<references specification>]
	 *
	 * <default clause> ::= DEFAULT <default value>
	 *
	 */
	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				String sDefinition, String sColumnConstraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;

		String sType = null;			/* type */
		String sPrecisionScale = null;	/* precision(,scale) */
		int index;

		// The '(' must come after at least one character to count. For "DECIMAL(10,2)", index is
		// 7, sType is "DECIMAL", and the span up to ')' is "(10,2". The leading '(' is left in and
		// stripped by the tokenizer. Text after ')' is ignored here, because the constraint comes
		// from a separate argument.
		if ((index = sDefinition.indexOf('(')) > 0) {	/* check for optional precision and scale */
			sType = sDefinition.substring(0, index);
			// The search for ')' starts at the '(' position; indexOf returns -1 when there is
			// none, which raises the exception.
			if ((index = sDefinition.indexOf(')', index)) <= 0)
				throw new IllegalArgumentException("No closing parenthesis for precision and scale in " + sDefinition);
			sPrecisionScale = sDefinition.substring(sType.length(), index);
		} else
			sType = sDefinition;	/* no precision or scale */

		Integer iPrecision = null;
		Integer iScale = null;

		if (sPrecisionScale != null) {
			int count = 0;
			// The delimiters '(', ',', space and ')' split "(10, 2" into "10" and "2". A
			// non-numeric token makes Integer.valueOf throw NumberFormatException, and a third
			// number throws IllegalArgumentException. "()" yields no tokens, leaving both values
			// null.
			for (Enumeration e = new StringTokenizer(sPrecisionScale, "(, )"); e.hasMoreElements(); ) {
				Integer iValue = Integer.valueOf((String)e.nextElement());
				switch (count++) {
				case 0:
					iPrecision = iValue;
					break;
				case 1:
					iScale = iValue;
					break;
				default:
					throw new IllegalArgumentException("Illegal precision and scale specification " + sDefinition);
				}
			}
		}

		/* unknown types are passed through with their precision and scale */
		String sDataType;
		// Names missing from the table, including known names in lower case, are rebuilt as given,
		// for example "money(8,2)" becomes "money(8, 2)". Known names go through the int overload,
		// which drops the precision for types such as INTEGER.
		if ((sDataType = getType(oIProperties, sType, iPrecision, iScale)) == null) {
			StringBuilder oStringBuffer = new StringBuilder(sType);
			if (iPrecision != null) {
				oStringBuffer.append('(').append(iPrecision.toString());
				if (iScale != null)
					oStringBuffer.append(',').append(' ').append(iScale.toString());
				oStringBuffer.append(')');
			}
			m_sDataType = oStringBuffer.toString();
		} else
			m_sDataType = sDataType;

		m_sValue = null;	/* TODO2: determine a way of parsing the value part */

		// Without constraint text the list stays empty, so toString adds nothing after the type.
		m_aColumnConstraint = new ArrayList(1);
		if (sColumnConstraint != null)
			m_aColumnConstraint.add(new ColumnConstraint(oIProperties, sColumnConstraint));
	}

	/**
	 * Unlike the constructor above, this one also takes the constraint text out of the same
	 * definition string.
	 */
	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier, String sDefinition)
	{
		m_sColumnIdentifier = sColumnIdentifier;

		String sDataType = null;		/* data type */
		String sPrecisionScale = null;	/* precision(,scale) */
		String sColumnConstraint = null;	/* PRIMARY KEY | NOT NULL | NOT NULL UNIQUE | UNIQUE NOT NULL | UNIQUE */
		int index;

		if ((index = sDefinition.indexOf('(')) > 0) {	/* check for optional precision and scale */
			sDataType = sDefinition.substring(0, index);
			if ((index = sDefinition.indexOf(')', index)) <= 0)
				throw new IllegalArgumentException("No closing parenthesis for precision and scale in " + sDefinition);
			sPrecisionScale = sDefinition.substring(sDataType.length(), index);
			// Everything after ')' is the constraint: "VARCHAR(40) NOT NULL" gives "VARCHAR", 40
			// and "NOT NULL". When nothing follows, this is an empty string rather than null, so a
			// ColumnConstraint is still built. Empty text is not in its table and resolves to
			// "cc.null".
			sColumnConstraint = sDefinition.substring(index + 1).trim();
		} else if ((index = sDefinition.indexOf(' ')) > 0) {	/* check for optional column constraint */
			sDataType = sDefinition.substring(0, index);
			sColumnConstraint = sDefinition.substring(index + 1).trim();
		} else									/* no precision or scale or column constraint */
			sDataType = sDefinition;

		Integer iPrecision = null;
		Integer iScale = null;

		if (sPrecisionScale != null) {
			int count = 0;
			for (Enumeration e = new StringTokenizer(sPrecisionScale, "(, )"); e.hasMoreElements(); ) {
				Integer iValue = Integer.valueOf((String)e.nextElement());
				switch (count++) {
				case 0:
					iPrecision = iValue;
					break;
				case 1:
					iScale = iValue;
					break;
				default:
					throw new IllegalArgumentException("Illegal precision and scale specification " + sDefinition);
				}
			}
		}

		// Here a name missing from the table is not passed through: getType returns null and
		// m_sDataType stays null.
		m_sDataType = getType(oIProperties, sDataType, iPrecision, iScale);
		m_sValue = null;

		m_aColumnConstraint = new ArrayList(1);
		if (sColumnConstraint != null)
			m_aColumnConstraint.add(new ColumnConstraint(oIProperties, sColumnConstraint));
	}

	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				String sDataType, Integer iPrecision, Integer iScale, ColumnConstraint constraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;
		m_sDataType = getType(oIProperties, sDataType, iPrecision, iScale);
		m_sValue = null;
		m_aColumnConstraint = Collections.singletonList(constraint);
	}

	/**
	 * The Vector is stored as passed, not copied.
	 */
	public ColumnDefinition(IProperties oIProperties, String sColumnIdentifier,
				String sDataType, Integer iPrecision, Integer iScale, Vector aColumnConstraint)
	{
		m_sColumnIdentifier = sColumnIdentifier;
		m_sDataType = getType(oIProperties, sDataType, iPrecision, iScale);
		m_sValue = null;
		m_aColumnConstraint = aColumnConstraint;
	}

	public final boolean contains(String sColumn)
	{
		// The match is exact and case-sensitive against the name given at construction.
		return m_sColumnIdentifier.equals(sColumn);
	}

	public final String getName()
	{
		return m_sColumnIdentifier;
	}

	/*
	 * Maps a JDBC type to the database specific type name taken from the properties,
	 * adding precision and scale where they apply.
	 */
	private final static String getType(IProperties oIProperties, int iDataType, Integer iPrecision, Integer iScale)
	{
		StringBuilder oStringBuffer = new StringBuilder();

		switch (iDataType) {
		case SQL_VARCHAR:
			if (iPrecision != null) {
				// "cc.maxvarcharsize" must parse as an integer, or the Integer constructor throws
				// NumberFormatException. With a maximum of 4000, a precision of 5000 emits
				// "cc.bigtext" with no length, while 4000 emits the "cc.varchar" text followed by
				// "(4000)".
				Integer iMaxSize = new Integer(oIProperties.GetProperty("cc.maxvarcharsize"));
				if (iPrecision.compareTo(iMaxSize) > 0)
					oStringBuffer.append(oIProperties.GetProperty("cc.bigtext"));
				else
					oStringBuffer.append(oIProperties.GetProperty("cc.varchar")).append('(').append(iPrecision.toString()).append(')');
			} else
				throw new IllegalArgumentException("Missing precision for VARCHAR column");
			break;
		case SQL_LONGVARCHAR:
		case SQL_CLOB:
			oStringBuffer.append(oIProperties.GetProperty("cc.bigtext"));
			break;
		case SQL_CHAR:
			oStringBuffer.append(oIProperties.GetProperty("cc.char"));
			// For CHAR the length is optional and is omitted when precision is null.
			if (iPrecision != null)
				oStringBuffer.append('(').append(iPrecision.toString()).append(')');
			break;
		// TINYINT, BIT and SMALLINT all share the "cc.smallint" type.
		case SQL_TINYINT:	/* |-?| < 128 */
		case SQL_BIT:
		case SQL_SMALLINT:	/* |-?| < 32K */
			oStringBuffer.append(oIProperties.GetProperty("cc.smallint"));
			break;
		case SQL_BIGINT:
			oStringBuffer.append(oIProperties.GetProperty("cc.bigint"));
			break;
		case SQL_NUMERIC:
		case SQL_DECIMAL:	/* (p) (p,s) */
			oStringBuffer.append(oIProperties.GetProperty("cc.numeric"));
			if (iPrecision != null) {
				oStringBuffer.append('(').append(iPrecision.toString());
				// Scale is written only together with a precision, so a scale without a precision
				// is dropped.
				if (iScale != null)
					oStringBuffer.append(',').append(' ').append(iScale.toString());
				oStringBuffer.append(')');
			}
			break;
		case SQL_INTEGER:	/* |-?| < 2G */
			oStringBuffer.append(oIProperties.GetProperty("cc.integer"));
			break;
		case SQL_DOUBLE:
		case SQL_FLOAT:
		case SQL_REAL:
			oStringBuffer.append(oIProperties.GetProperty("cc.double"));
			break;
		case SQL_BLOB:
		case SQL_BINARY:
		case SQL_VARBINARY:
		case SQL_LONGVARBINARY:
			oStringBuffer.append(oIProperties.GetProperty("cc.blob"));
			break;
		case SQL_DATE:
		case SQL_TIME:
		case SQL_TIMESTAMP:
			oStringBuffer.append(oIProperties.GetProperty("cc.datetime"));
			break;
		}
		// Every code in the name table has a case above. A code passed directly that has no case,
		// such as Types.OTHER, returns an empty string rather than null.
		return oStringBuffer.toString();
	}

	/**
	 * Returns null for names not in the table; the parsing constructor uses that null to pass
	 * unknown names through unchanged.
	 */
	private final static String getType(IProperties oIProperties, String sDataType, Integer iPrecision, Integer iScale)
	{
		String result = null;
		Integer iType;

		if ((iType = (Integer)m_aDataType.get(sDataType)) != null)
			result = getType(oIProperties, iType.intValue(), iPrecision, iScale);

		return result;
	}

	public final String toString()
	{
		// The result reads, for example, "price " followed by the "cc.numeric" text, then "(10,
		// 2)", then " " and the constraint text, with each constraint preceded by one space.
		StringBuilder oStringBuffer = new StringBuilder();

		oStringBuffer.append(m_sColumnIdentifier).append(' ');
		oStringBuffer.append(m_sDataType);
		if (m_sValue != null)
			oStringBuffer.append(m_sDefault).append(m_sValue);
		for (Iterator oIterator = m_aColumnConstraint.iterator(); oIterator.hasNext(); ) {
			ColumnConstraint constraint = (ColumnConstraint)oIterator.next();
			oStringBuffer.append(' ').append(constraint);
		}
		return oStringBuffer.toString();
	}

}
