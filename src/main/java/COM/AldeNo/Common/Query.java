/*
 * Exposes a database result as a named list with a cursor. It holds either a live IDBResult
 * wrapped in an FResultSet or a clone of a cached FSet. Once the rows are grabbed the live result
 * is released, and when a cache key and the owner allow it the row set is saved in the owner
 * cache. Cursor moves go through moveToRow, which keeps done and the row limit in step. flush
 * drops the row set and can remove the cached copy. clone first loads a still-live result, so the
 * copy can be built from a grabbed set.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Query: list backed by a database result set.
 */

public class Query
implements IList
{
    private static final Log log_generic = LogFactory.getLog("com.fatwire.logging.cs");
    private static final Log log_rscache = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");
    private String name;
    private IDBResult m_oIDBResult;
    private ftDBTable m_oftDBTable;
    /**
     * Owner cache the rows are saved to and removed from; the live-result constructor uses the
     * table itself.
     */
    private final FResultCacher frc;
    /**
     * Row cap used by numRows and moveToRow; 0 or less means no cap.
     */
    private final int limit;
    private final ftAppLogic app;
    private FSet frs = null;
    /**
     * Cached row count: -1 until numRows computes it, and -1 again after flush.
     */
    private int count = -1;
    /**
     * Set when a move runs off either end, lands on the last row, or after flush.
     */
    private boolean done = false;
    private List fieldnames;
    private List uploadFieldnames;
    private boolean empty;
    /**
     * Whenever this becomes true, the constructor and clone release m_oIDBResult and clear it.
     */
    private boolean grabbed = false;
    /**
     * When non-null, flush(true) removes this entry from frc.
     */
    private String key = null;

public 
Query(String name, FSet frs, FResultCacher frc, 
	int limit, @SuppressWarnings("hiding") ftAppLogic app, String key)
{
	this.name = name;
   	m_oIDBResult = null;
    m_oftDBTable = null;
    this.frc = frc;
    this.app = app;
	// Reads from a clone of frs moved to row 1. Any failure leaves frs null and the list empty, so
	// isFlushed reports true.
	try {
		log_rscache.debug("List " + name + " is being created from result set " + frs);
		this.frs = (FSet)frs.clone();
		this.frs.setRow(1);

		this.key = key;
		this.grabbed = frs.isgrabbed();
        this.empty = (frs.getRowCount() < 1);
	    this.fieldnames = frs.colnames();
	    this.uploadFieldnames = computeUploadCols();
	} catch (Exception e) {
	    log_rscache.error("Exception creating a list named " + name + " from a result set", e);
	    this.frs = null;
	    this.empty = true;
 	}
	this.limit = limit;
}


public Query(String name,
             IDBResult rs,
             ftDBTable dbt,
             int limit,
         ftAppLogic app,
         String sCacheKey,
         boolean bLoad,
         List linkedTables)
{
    this.name = name;
	m_oIDBResult = rs;
	m_oftDBTable = dbt;
    this.app = app;
	
    this.name = name;
	frc = dbt;
	this.limit = limit;

	try
    {
        empty = (!rs.HasData());
        int i = rs.GetNumCols();
        fieldnames = new ArrayList(i);
        // Column indexes run from 1 to GetNumCols. Names are lowercased when the app forces lower
        // case, then sorted by length.
        for (int j = 1; j <= i; j++) {
        		String colname = rs.GetColName(j);
        		if (app.forceLower())
            		colname = colname.toLowerCase();	
            	fieldnames.add(colname);
            }
        ftUtil.sortStringsByLength(fieldnames);
        // A foreign table is not passed to FResultSet; null goes in its place.
        frs = new FResultSet(app, m_oIDBResult, bLoad, limit, dbt.foreign() ? null : dbt);
        grabbed = frs.isgrabbed();
        if (grabbed)
        {
			m_oIDBResult.Release();
            m_oIDBResult = null;
            m_oftDBTable = null;

            // Saved only with a good key, a nonzero default cache size and an owner that can
            // cache. key is set only then, so flush(true) removes only what was stored.
            if (ftUtil.goodString (sCacheKey)
                && app.cacheDefaultSize() != 0
                && frc.canCache())
            {
                frc.saveFRS(sCacheKey, frs, linkedTables);
                key = sCacheKey;
            }
        }
        else log_rscache.debug("Not caching results for " + sCacheKey);
        uploadFieldnames = computeUploadCols();
    }
	catch (Exception e)
    {
	    // After a failure the list has no columns and no upload columns and reports no data,
	    // though frs may already be set.
	    log_rscache.error("Exception creating list for result set " + name, e);
	    this.fieldnames = new ArrayList(1);
	    this.uploadFieldnames = Collections.EMPTY_LIST;
	    this.empty = true;
    }
}


public final boolean hasData()
{
    return ! empty;
}


public final int numColumns()
    {
    return fieldnames.size();
    }


public final String getName()
    {
    return name;
    }


public final boolean isFlushed()
    {
    return frs == null;
    }


public final int numIndirectColumns()
    {
    // May throw an exception later, but has to return a number now
    return uploadFieldnames.size();
    }


public final boolean stringInList( String s )
    {
    return false;
    }


/**
 * If the rows are still live, the cursor is rewound, all rows are loaded into a new FResultSet,
 * the live result is released, and the old row is restored, setting nosuchrow if that fails. The
 * copy is built from the loaded set and moved to row 1. Any exception sets exceptionerr and
 * returns the copy if it exists, otherwise null.
 */
public COM.AldeNo.Interfaces.IList clone(String newname)
    {
    Query result = null;
	
	try {
    	if(!frs.isgrabbed())
    		{
        	int currow;
        
        	if ((currow = currentRow()) > 1)
        	    	m_oIDBResult.MoveTo(1);

			frs = new FResultSet(app, m_oIDBResult, true, limit,
                                 m_oftDBTable);
        	grabbed = true;
        	m_oIDBResult.Release();
        	m_oIDBResult = null;
        	m_oftDBTable = null;

			if (!moveRowTo(currow))
                {
			    app.setError(ftErrors.nosuchrow);
			    log_rscache.error("Failed to reset row after copy for list " + getName());
                }
    		}
        	result = new Query(newname, frs, frc, limit, app, key);
		result.moveToRow(IList.gotorow,1);
    } catch (Exception e) {
	app.setError(ftErrors.exceptionerr);
	log_rscache.error("Exception coping list " + name, e);
	return result;
    }
    return result;
    }


/**
 * getValue: Returns the value of the specified field at the current row.<br>
 */
public final String getValue(String col)
throws NoSuchFieldException
{
    String result = null;

    // The name must pass goodString and match an entry in fieldnames exactly, so case matters
    // after forceLower. Read errors are logged and give null.
    if (! ftUtil.goodString(col) ||  ! fieldnames.contains( col ) )
    	throw new NoSuchFieldException(col);
    try
    {
        result = frs.getStringValue(col);
    }
    catch (Exception exception)
    {
	    log_rscache.error(
	            "Exception getting string value for column " 
	            + col 
	            + " from row "
	            + currentRow()
	            + " of query " 
	            + name + ": " 
	            + exception,
	        exception);
    }
    
    return result;
}


    /**
     * Returns the raw bytes from getByteValue.
     */
    public final Object getObject(String col)
        throws NoSuchFieldException
        {
		return getByteValue( col );
        }

    public final byte[] getFileData(String sColumn)
	throws IllegalArgumentException,
		NoSuchFieldException
    {
        byte[] result = null;
        
	if (! ftUtil.goodString(sColumn))
	    throw new NoSuchFieldException(sColumn);
			
	// Only upload columns are served, and a flushed query throws NoSuchFieldException. Errors
	// while reading the data are swallowed and give null.
	if (frs != null && uploadFieldnames.contains(sColumn))
	{
	    try
		{
	        result = frs.getFileData(sColumn);
	    }
	    catch (Exception exception)
		{
	    }
		}
	else throw new NoSuchFieldException(sColumn);

        return result;
    }


/* returns the native path to the file,
 * if the images are stored on this machine.
 * Otherwise null.
 */

public final String getFileName( String sColumn )
	throws IllegalArgumentException,
             NoSuchFieldException
    {
    	// There is no goodString check here: a null or unknown name, or a flushed query, throws
    	// NoSuchFieldException.
    	if (frs != null && uploadFieldnames.contains(sColumn)) 
		return frs.getFileName(sColumn);
	else throw new NoSuchFieldException(sColumn);
    }


public final String getFileString(String col)
    throws NoSuchFieldException
    {
	String result = null;

	if (! ftUtil.goodString(col))
		throw new NoSuchFieldException(col);
	if (frs != null && uploadFieldnames.contains(col))
        {
	    try
            {
		result = frs.getIndirectStringValue( col );
                }
	    catch (Exception e)
            {
		log_rscache.error("Exception getting indirect string value for column " + col + " of query " + name, e);
            }
            }
	else throw new NoSuchFieldException(col);	
        return result;
    }


public final void flush()
    {
	flush(true);
    }


public final String getColumnName(int i)
    throws ArrayIndexOutOfBoundsException
    {
    // The index is 0-based into fieldnames, which the live-result constructor sorts by length. A
    // bad index becomes ArrayIndexOutOfBoundsException.
    try
        {
	return (String)fieldnames.get(i);
        }
	catch (IndexOutOfBoundsException exception)
        {
		throw new ArrayIndexOutOfBoundsException(i);
        }
    }


public final boolean atEnd()
{
    return done;
}


/**
 * Already being at row i returns true and leaves done untouched; otherwise gotorow sets it. Any
 * exception gives false.
 */
public final boolean moveTo(int i)
{
	try {
		if (currentRow() == i)
			return true;
		/* moveToRow guarantees that done will be set correctly */
	return moveToRow(IList.gotorow,i);
	} catch (Exception e) {
		return false;
	}
}


public final void rename(String nn)
    {
    name = nn;
    }


public final boolean isLoaded()
    {
    return grabbed;
    }


public final FResultCacher getOwner()
    {
    return frc;
    }


/**
 * Keeps fieldnames order. With no upload columns or no frs it returns the shared immutable empty
 * list, so callers must not add to it.
 */
private final List computeUploadCols()
    {
    List result = null;
    if (frs != null)
        for (Iterator iterator = fieldnames.iterator(); iterator.hasNext();)
            {
            String sName = (String)iterator.next();
            if (frs.isUploadField(sName))
                {
                if (result == null)
                    result = new ArrayList(fieldnames.size());
                result.add(sName);
                }
            }
    if (result == null)
        result = Collections.EMPTY_LIST;
    return result;
    }


/**
 * currentRow: Returns the current row number.
 */
public final int currentRow()
    {
    // Gives -1 when frs is null or getRow fails, so after flush every relative move starts from
    // -1.
    int result;

	try {
	result = frs.getRow();
    	}
	catch (Exception exception) 
    	{ 
    	result = -1; 
    	}
    return result;
    }


public final byte[] getByteValue(String sColumn)
    throws NoSuchFieldException
    {
    byte[] result = null;

	// Unlike getValue there is no goodString check, but null is never in fieldnames and throws.
	// Read errors are logged and give null.
	if ( ! fieldnames.contains(sColumn))
		throw new NoSuchFieldException(sColumn);	
	try {
	    result = frs.getByteValue(sColumn);
	    }
	catch (Exception exception) 
        {
        log_rscache.error("Exception getting bytes for column "+sColumn+" row "+currentRow()+": "+exception);
		}
	return result;
    }

/**
 * flush: releases the result set and, if requested, removes the cached copy.
 */
protected 
final void flush(boolean bForceClearCachedRS)
{
    // Release and flush errors are swallowed so the reset below always runs. frs.flush is called
    // only when rows were not grabbed and clearing is forced.
    try
	{
	    if (m_oIDBResult != null) m_oIDBResult.Release();
	    if ( !grabbed && bForceClearCachedRS ){
		    log_rscache.debug("Flushing unloaded query " + name);
        	if (frs != null)
				frs.flush();
            }
    	}
	catch (Exception e) { }
	m_oIDBResult = null;

	// Without force the cached copy stays in frc; only this query's view is dropped.
	if (bForceClearCachedRS)
    {
	    if (key != null) frc.removeFRS(key);
    }

	log_rscache.debug("Query " + name + " was flushed");
	frs = null;

	empty = true;
	done = true;
	count = -1;
}


public final String getIndirectColumnName(int num)
{	
	try {
			// Returns upload column num (0-based) with an '@' prefix, e.g. "@photo"; an
			// out-of-range num gives null.
			return '@' + (String)uploadFieldnames.get(num);
	} catch (Exception e) {
		return null;
	}
}


public final int numRows()
    {
    // Computed once. A row count of -1 from frs becomes 0, and counts above a positive limit are
    // capped, e.g. 120 rows with limit 100 give 100. A flushed query logs and returns -1.
    if(count != -1)
        return count;
    if (frs != null)
        {
        if ((count = frs.getRowCount()) == -1)
            {
	    count = 0; 
	}
        else if (limit > 0 && count > limit)
            count = limit;
        }
    else
        {
	    log_rscache.error("Attempt to access a flushed or invalid query with name " + name);
        }
    return count;
    }


public final boolean moveToRow( int how, int v )
    {
			
		boolean result = false;	
		int currow = currentRow();
		
		switch (how) {
		// Moving to row 1 clears done.
		case IList.first:
			if (moveRowTo(1)) {
				done = false;
				result = true;
			}
			break;
		// Moves to numRows, which a limit may cap, and sets done.
		case IList.last:
			if (moveRowTo(numRows())) {
 				done = true;
				result = true;
			}
			break;
		// Refused at a positive limit, e.g. limit 10 on row 10; otherwise true only if the row
		// really changed. A refusal or failed move sets norowincrement and done.
		case IList.next:
			if (!(limit > 0 && currow >= limit)
				&& moveRowTo(currow+1))
				result = (currow != currentRow());				
			else {
				log_generic.debug("Attempt to advance after the last row in list " + name);
				app.setError(ftErrors.norowincrement);
				done=true;				
			}
			break;
		// Refused on row 1 with norowincrement and done; otherwise done is cleared before the
		// move.
		case IList.prev:
			if (currow == 1)
			{
				log_generic.debug("Attempt to advance before the first row in list "+name);
				app.setError(ftErrors.norowincrement);
				done = true;
				break;	
			}
			done = false;
			result =  (moveRowTo(currow-1) && (currow!= currentRow() ));
			break;
		// Rows past a positive limit give nosuchrow. done is set only for a loaded list landing on
		// its last row.
		case IList.gotorow:
			if (!(limit > 0 && v > limit)
				&& moveRowTo(v)) {
				done = (isLoaded() && v==numRows());
				result = true;
			} else {
				app.setError(ftErrors.nosuchrow);
			}
			break;		
		}
	return result;
    }


/**
 * Any exception, such as frs being null after flush, becomes false.
 */
private final boolean moveRowTo(int v)
{
	boolean result;
	try {
			result = frs.setRow(v);
		} catch (Exception e) {
			result = false;
		}
		return result;
}

}
