package com.fatwire.cs.core.db;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parameterised SQL statement over the named tables. Each "?" outside a quoted literal is a
 * position, numbered from 0. Before it runs, every position needs an element: either the table
 * and column whose type the value takes, resolved later from the table's metadata, or the SQL
 * type itself (java.sql.Types).
 */
public class PreparedStmt implements Cloneable
{
	private final String m_sStatement;
	private final List m_lTables;

	private ArrayList m_lTypes;
	private ArrayList m_lTableAt;
	private ArrayList m_lColumnAt;

	/**
	 * @param sStatement the SQL, with a "?" for each value
	 * @param lTables the names of the tables the statement reads or writes
	 */
	public PreparedStmt( String sStatement, List lTables )
	{
		m_sStatement = sStatement;
		m_lTables = new ArrayList( lTables );
		final int n = countPositions( sStatement );
		m_lTypes = new ArrayList( Collections.nCopies( n, null ) );
		m_lTableAt = new ArrayList( m_lTypes );
		m_lColumnAt = new ArrayList( m_lTypes );
	}

	private static int countPositions( String s )
	{
		int n = 0;
		char quote = 0;
		for( int i = 0; i < s.length(); i++ )
		{
			final char c = s.charAt( i );
			if( 0 != quote )
			{
				if( c == quote )
					quote = 0;
			}
			else if( c == '\'' || c == '"' )
				quote = c;
			else if( c == '?' )
				n++;
		}
		return n;
	}

	public String getStatement()
	{
		return m_sStatement;
	}

	public List getTables()
	{
		return Collections.unmodifiableList( m_lTables );
	}

	public int getPositionsCount()
	{
		return m_lTypes.size();
	}

	/**
	 * The value at pos takes the type of column in table.
	 */
	public void setElement( int pos, String sTable, String sColumn )
	{
		m_lTableAt.set( pos, sTable );
		m_lColumnAt.set( pos, sColumn );
	}

	/**
	 * The value at pos has the given java.sql.Types type.
	 */
	public void setElement( int pos, int sqlType )
	{
		m_lTypes.set( pos, Integer.valueOf( sqlType ) );
	}

	public String tableNameAt( int pos )
	{
		return ( String )m_lTableAt.get( pos );
	}

	public String columnNameAt( int pos )
	{
		return ( String )m_lColumnAt.get( pos );
	}

	/**
	 * @return the SQL type of each position, an Integer, or null where only a column is known yet
	 */
	public List getTypes()
	{
		return Collections.unmodifiableList( m_lTypes );
	}

	/**
	 * @return true when every position has an element
	 */
	public boolean isComplete()
	{
		for( int i = 0; i < m_lTypes.size(); i++ )
		{
			if( null == m_lTypes.get( i ) && null == m_lColumnAt.get( i ) )
				return false;
		}
		return true;
	}

	/**
	 * @return empty values for this statement's positions
	 */
	public StatementParam newParam()
	{
		return new StatementParam( getPositionsCount() );
	}

	/**
	 * -1: the connection's configured fetch size applies.
	 */
	public int getFetchSize()
	{
		return -1;
	}

	/**
	 * -1: no limit on the rows returned.
	 */
	public int getLimit()
	{
		return -1;
	}

	public int getFetchDirection()
	{
		return ResultSet.FETCH_FORWARD;
	}

	/**
	 * A copy whose elements can be set without changing this statement.
	 */
	public Object clone()
	{
		try
		{
			final PreparedStmt copy = ( PreparedStmt )super.clone();
			copy.m_lTypes = ( ArrayList )m_lTypes.clone();
			copy.m_lTableAt = ( ArrayList )m_lTableAt.clone();
			copy.m_lColumnAt = ( ArrayList )m_lColumnAt.clone();
			return copy;
		}
		catch( CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
