/*
 * Exposes a table's index definitions as a row-by-row list through AbstractList. The constructor
 * copies caller-supplied String[] rows, getValue reads one named column from the row at the
 * cursor, and stringInList tests whether any row's first element matches a name
 * case-insensitively.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * List of the indices defined for a table, with the columns
 * NON_UNIQUE, INDEX_NAME, TYPE, COLUMN_NAME and ORDINAL_POSITION.
 */
public class CatalogDefIndexList extends AbstractList
{
	/**
	 * These are positions within each index row array: index name, type, column name, non-unique
	 * flag, then ordinal position.
	 */
	private static final int m_iIndexName    = 0;
	private static final int m_ShortType     = 1;
	private static final int m_iColumnName   = 2;
	private static final int m_BooleanNonUnique = 3;
	private static final int m_ordinalPosition       = 4;
	
	/**
	 * Label list handed to the parent; getValue ignores its order and looks positions up in
	 * m_mLabel instead.
	 */
	private static final List<String> m_aLabel = new ArrayList<String>( 5 );
	static
	{
		m_aLabel.add( "NON_UNIQUE" );
		m_aLabel.add( "INDEX_NAME" );
		m_aLabel.add( "TYPE" );
		m_aLabel.add( "COLUMN_NAME" );
		m_aLabel.add( "ORDINAL_POSITION" );
	}
	private static final Map<String, Integer> m_mLabel;
	static
	{
		m_mLabel = new HashMap<String, Integer>( 5 );
		m_mLabel.put( "NON_UNIQUE", new Integer( m_BooleanNonUnique ) ); 
		m_mLabel.put( "INDEX_NAME", new Integer( m_iIndexName    ) ); 
		m_mLabel.put( "TYPE", new Integer( m_ShortType ) ); 
		m_mLabel.put( "COLUMN_NAME", new Integer( m_iColumnName   ) ); 
		m_mLabel.put( "ORDINAL_POSITION", new Integer( m_ordinalPosition ) ); 
	}
	private final List m_oList = new ArrayList();

	/**
	 * index_count goes to the parent as the row count, and rows are stored as given, in iteration
	 * order.
	 */
	public CatalogDefIndexList( String sName, ArrayList<String[]> indices, int index_count)
	{
		super( m_aLabel, sName, index_count);
		for ( String[] index : indices )
		{
			m_oList.add( index );
		}
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getValue( String sColumn ) throws NoSuchFieldException
	{
		String result = null;
		Integer iLabel;
		// An unknown label throws, while a bad cursor position or a short row array is caught
		// below and yields null.
		if ( (iLabel = m_mLabel.get( sColumn )) == null )
		{
			throw new NoSuchFieldException( sColumn );
		}
		try
		{
			// currentRow is 1-based, so row 1 maps to list element 0.
			String[] asRow = (String[])m_oList.get( currentRow() - 1 );
			result = asRow[ iLabel.intValue() ];
		}
		catch( Exception x )
		{
			// mask it
		}
		return result;
	}

	public final boolean stringInList( String sItem )
	{
		boolean result = false;
		for ( Iterator iterator = m_oList.iterator(); !result
				&& iterator.hasNext(); )
		{
			String[] asRow = (String[])iterator.next();
			// Element 0 is the index name, so this matches index names and stops at the first hit.
			result = asRow[ 0 ].equalsIgnoreCase( sItem );
		}
		return result;
	}
}
