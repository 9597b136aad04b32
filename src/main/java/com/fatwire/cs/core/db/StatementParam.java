package com.fatwire.cs.core.db;

import java.util.BitSet;

/**
 * The values for the positions of one PreparedStmt, numbered from 0. A position counts as set
 * once a value, null included, has been given for it.
 */
public class StatementParam
{
	private final Object[] m_aValues;
	private final BitSet m_oSet = new BitSet();

	StatementParam( int nPositions )
	{
		m_aValues = new Object[nPositions];
	}

	public void setString( int pos, String sValue )
	{
		m_aValues[pos] = sValue;
		m_oSet.set( pos );
	}

	public Object getAt( int pos )
	{
		return m_aValues[pos];
	}

	public int getPositionsCount()
	{
		return m_aValues.length;
	}

	public boolean isComplete()
	{
		return m_oSet.cardinality() == m_aValues.length;
	}

	/**
	 * The values in order, each quoted, e.g. ['a', null]. Also used in cache keys, so different
	 * values never give the same text.
	 */
	public String toString()
	{
		final StringBuilder sb = new StringBuilder( "[" );
		for( int i = 0; i < m_aValues.length; i++ )
		{
			if( i > 0 )
				sb.append( ", " );
			if( null == m_aValues[i] )
				sb.append( "null" );
			else
				sb.append( '\'' ).append( m_aValues[i].toString().replace( "'", "''" ) ).append( '\'' );
		}
		return sb.append( ']' ).toString();
	}
}
