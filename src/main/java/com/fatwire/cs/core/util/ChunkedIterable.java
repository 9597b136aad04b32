package com.fatwire.cs.core.util;

import java.util.Iterator;
import java.util.List;

/**
 * A list seen as chunks of at most size elements; see ChunkedListIterator.
 */
public class ChunkedIterable implements Iterable
{
	private final List m_lList;
	private final int m_iSize;

	public ChunkedIterable( List list, int size )
	{
		m_lList = list;
		m_iSize = size;
	}

	public Iterator iterator()
	{
		return new ChunkedListIterator( m_lList, m_iSize );
	}
}
