/*
 * Builds a column catalog for one database table and serves it through AbstractList by label. The
 * constructor walks the table's comma-separated column list, storing for each column its name, a
 * readable type tag and its size. The table's key and foreign flag are stored once and returned
 * for every row. getValue reads the current row's cell by label, and stringInList searches column
 * names case-insensitively.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * List of the column definitions of a table: name, type, size, key and foreign flag.
 */
public class CatalogDefList extends AbstractList
{
	private static final int m_iNameIndex   = 0;
	private static final int m_iTypeIndex   = 1;
	private static final int m_iSizeIndex   = 2;
	private static final int m_iKeyIndex	= 3;
	private static final int m_iForeignIndex= 4;
	
	private static final List m_aLabel = new ArrayList( 5 );
	static
	{
		m_aLabel.add( "COLNAME" );
		m_aLabel.add( "COLTYPE" );
		m_aLabel.add( "COLSIZE" );
		m_aLabel.add( "KEY" );
		m_aLabel.add( "FOREIGN" );
	}
	private static final Map m_mLabel;
	static
	{
		m_mLabel = new HashMap();
		m_mLabel.put( "COLNAME", new Integer( m_iNameIndex   ) ); 
		m_mLabel.put( "COLTYPE", new Integer( m_iTypeIndex   ) ); 
		m_mLabel.put( "COLSIZE", new Integer( m_iSizeIndex   ) ); 
		m_mLabel.put( "KEY"    , new Integer( m_iKeyIndex	 ) );
		m_mLabel.put( "FOREIGN", new Integer( m_iForeignIndex) );
	}
	/**
	 * Each element is a three-entry String[] holding name, type tag and size.
	 */
	private final List m_oList;
	private final String m_sKey;
	private final boolean m_bForeign;

	public CatalogDefList( String sName, ftDBTable oftDBTable )
	{
		super( m_aLabel, sName, oftDBTable.getColumnCount() );
		m_oList = new ArrayList( oftDBTable.getColumnCount() );
		
		// A table with no key reports "Unknown " as its KEY.
		String sKey =oftDBTable.getKey();
		if (sKey ==  null)
			sKey = "Unknown ";
		m_sKey = sKey;
		m_bForeign = oftDBTable.foreign();
		
		String sColumnList = oftDBTable.whatlist();
		for (Enumeration enumeration = new StringTokenizer( sColumnList, "," );
			 enumeration.hasMoreElements();)
		{
			String sColumn = (String)enumeration.nextElement();

			// get name, type, and size 
			int iIndex = oftDBTable.findCol( sColumn );
			// The upload test takes the column name and runs first, so an upload column is tagged
			// as upload even if another test would match. The other tests take the index from
			// findCol, the first match wins, and the fallback is "Unknown ".
			String sType;
			String sSize = Integer.toString( oftDBTable.getColSize( sColumn ) );
			/*
	         * Determine type in English
	         */
            if (oftDBTable.fieldIsUpload(sColumn))
	            sType = " (upload):";
            else if ( oftDBTable.fieldIsDateTime( iIndex ) )
				sType = "(date/time)";
            else if ( oftDBTable.fieldIsText( iIndex ) )
				sType = "(text)";
			else if ( oftDBTable.fieldIsBinary( iIndex ) )
				sType = "(binary)";
			else if ( oftDBTable.fieldIsNumber( iIndex ) )
				sType = "(integer)";
			else if ( oftDBTable.fieldIsDouble( iIndex ) )
				sType = "(double)";
            else
				sType = "Unknown ";
			// Rows hold only name, type and size; KEY and FOREIGN come from the table-wide fields
			// in getValue.
			m_oList.add( new String[] { sColumn, sType, sSize } );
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
		if ( (iLabel = (Integer)m_mLabel.get( sColumn )) == null )
		{
			throw new NoSuchFieldException( sColumn );
		}
		try
		{
			switch ( iLabel.intValue() )
			{
				// KEY and FOREIGN are the same for every row and don't read the cursor; FOREIGN is
				// rendered as "true" or "false".
				case m_iKeyIndex:
					result = m_sKey;
					break;
				case m_iForeignIndex:
					result = new Boolean(m_bForeign).toString();
					break;
				default:
					{
						// currentRow is 1-based; an out-of-range cursor throws and is caught
						// below, leaving null.
						String[] asRow = (String[])m_oList.get( currentRow() - 1 );
						result = asRow[ iLabel.intValue() ];
					}
			}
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
			// Matches against column names, stopping at the first hit.
			result = asRow[ 0 ].equalsIgnoreCase( sItem );
		}
		return result;
	}
}
