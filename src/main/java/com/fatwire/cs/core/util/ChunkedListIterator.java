package com.fatwire.cs.core.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over a list in chunks: each next returns the following at most size elements as a
 * list, e.g. 5 elements in chunks of 2 give [a, b], [c, d], [e]. The chunks are views of the list.
 */
public class ChunkedListIterator implements Iterator
{
	private final List m_lList;
	private final int m_iSize;
	private int m_iNext = 0;

	public ChunkedListIterator( List list, int size )
	{
		if( size < 1 )
			throw new IllegalArgumentException( "Chunk size must be positive: " + size );
		m_lList = list;
		m_iSize = size;
	}

	public boolean hasNext()
	{
		return m_iNext < m_lList.size();
	}

	public Object next()
	{
		if( ! hasNext() )
			throw new NoSuchElementException();
		final int start = m_iNext;
		m_iNext = Math.min( start + m_iSize, m_lList.size() );
		return m_lList.subList( start, m_iNext );
	}
}
