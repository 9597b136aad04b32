/*
 * Maps the SystemEvents table: its column names, the schema used to create or widen it, adding,
 * deleting and enabling event rows, and an in-memory copy of all event records. The constructor
 * reads the rsCacheOverInCache property, which picks one of two stores for that copy: two linked
 * caches or two timed hashtables. In both stores a second "sync" map holds a marker entry meaning
 * the whole table has been loaded; while the marker is absent, a read selects every row and
 * refills the store. updateDB checks column widths and calls recreate when any is too narrow, and
 * graboldrows, recreaterows and updateSchema read the old rows and add each one again in the
 * current layout.
 */
package COM.AldeNo.Event;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftEvent extends ftDBTable
{
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
	/**
	 * Static, so all instances share one pair of linked caches; they are created only by a
	 * constructor that runs with the property enabled.
	 */
	private static  LinkedCache eventCache = null;
	private static  LinkedCache eventSyncCache = null;
	/**
	 * Static and overwritten by every constructor, so the most recently built instance decides
	 * which store every instance reads from.
	 */
	private static boolean rsCacheOverInCache =false;
	/**
	 * Used instead of the linked caches when the property is "false"; they are created at class
	 * load, so getEvents works even if the linked caches were never built.
	 */
	static ftTimedHashtable s_hEvents = null;
	static ftTimedHashtable s_hEventsSync = null;
	/**
	 * Lock object held while getEvents checks the marker and reloads the timed hashtables.
	 */
	static Integer s_nEventsLock = new Integer(0);  
	static final String eventhashKey= "eventhash";
	static final String eventhashSyncKey= "eventhashsync";
	static
	{
	    s_hEvents = ftTimedHashtable.getInstance(eventhashKey,
                                                 -1,
                                                 -1L,
                                                 true,
                                                 false
		                                        );
	    s_hEventsSync = ftTimedHashtable.getInstance(eventhashSyncKey,
                                                     -1,
                                                     -1L,
                                                     true,
                                                     false
                                                    );
	}

	protected boolean seedir()
	{
		return false;
	}

	public boolean systemt()
	{
		return true;
	}

	public static String eventname()
	{
		return "eventname";
	}

	public static String type()
	{
		return "type";
	}

	public static String enabled()
	{
		return "enabled";
	}

	public static String times()
	{
		return "times";
	}

	public static String target()
	{
		return "target";
	}

	public static String params()
	{
		return "params";
	}

	public static String tablename()
	{
		// The column name differs from the method name, and this column is neither registered by
		// the constructor nor created by createTable.
		return "tblname";
	}

	/**
	 * Not a column of the current table; updateSchema only reads it from old rows, whose
	 * description packs the target, params and times.
	 */
	public static String description()
	{
		return "description";
	}

	/**
	 * The event name is the primary key, so delete and enable match rows on it.
	 */
	public String getKey()
	{
		return eventname();
	}

	public ftEvent(ftAppLogic app)
	{
		super(app,"SystemEvents");
		// Any value other than the exact string "false" turns the linked caches on, including a
		// missing property.
		rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));
		// The null check stops a second instance from replacing the caches, and with them the
		// records the first instance loaded.
		if(rsCacheOverInCache && (eventCache == null || eventSyncCache == null))
		{
			// Create the cache for this table
			CacheRegionConfig config = new CacheRegionConfigImpl(1000,false, 3600L, 3600L, false, false,0L);
			eventCache = LinkedCacheProvider.INSTANCE.createIfAbsent(eventhashKey, config);
			eventSyncCache = LinkedCacheProvider.INSTANCE.createIfAbsent(eventhashSyncKey, config);
		}
		
		// The same six columns that createTable defines, in the same order.
		addColName(eventname(),-1);
		addColName(type(),-1);
		addColName(enabled(),-1);
		addColName(times(),-1);
		addColName(target(),-1);
		addColName(params(),-1);
	}

	public boolean updateDB()
	{
		// Any column narrower than the layout in createTable sets bBad, for example an eventname
		// of width 64 against the required 128, and the table is then recreated.
		boolean bBad = getColSize(eventname())<128;
		bBad |= getColSize(type())<4;
		bBad |= getColSize(enabled())<4;
		bBad |= getColSize(times())<app.intVarChar255();
		bBad |= getColSize(target())<app.intVarChar255();
		bBad |= getColSize(params())<app.intVarChar255();
		if(bBad)
			return recreate();
		return(true);
	}

	public final boolean createTable(java.util.List oList)
	{
		// eventname is the primary key and params is the only column that may be null.
		oList.add(new ColumnDefinition(app, eventname(), Types.VARCHAR, new Integer(128), null, new ColumnConstraint(app,ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, type(), Types.INTEGER, null, null, new ColumnConstraint(app,ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, enabled(), Types.INTEGER, null, null, new ColumnConstraint(app,ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, times(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app,ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, target(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app,ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, params(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app,ColumnConstraint.SQL_NULL)));
		return(super.createTable(oList));
	}

	protected FResultSet graboldrows(IDBResult rs) 
	{
		return new FResultSet(app,rs,true,-1,this);
	}

	protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception 
	{
		if (frs == null) return;
		int nr = frs.getRowCount();
		// FResultSet rows are numbered from 1, so the loop runs from 1 through getRowCount
		// inclusive.
		for (int i = 1; i <= nr; i++) 
		{
			if (!frs.setRow(i)) 
				throw new Exception("Attempt to move to unknown row (" + i + ") " + tname);
			if (!tablePrepare()) 
				throw new Exception("Error attempting addrow " + tname);
			// Each row has to be prepared first, then filled by updateSchema, then added; an error
			// at any step aborts the whole copy with an exception.
			updateSchema(frs);
			if (!tableAddRow(null)) 
				throw new Exception("Error attempting addrow " + tname);
		}
	}

	/**
	 * Maps an old row onto the current columns. A type that cannot be parsed becomes Request, and
	 * a missing enabled value becomes "1". If the old row has a non-empty description, target,
	 * params and times are parsed from it; otherwise they are read from their own columns. The
	 * outer catch stops at the first failure, so the fields already set stay set and recreaterows
	 * still adds the row.
	 */
	protected void updateSchema(FResultSet frs) 
	{
		try 
		{
			tableSetText(eventname(), frs.getStringValue(eventname()));
			FTEventType type = FTEventType.Request;
			try { type = FTEventType.parseType(frs.getStringValue(type())); }  catch (Exception ignore) {}
			tableSetInteger(type(), new Integer(type.toInt()));
			String enabled = "1";
			try { enabled = frs.getStringValue(enabled()); } catch (Exception ignore) {}
			tableSetInteger(enabled(), enabled);
			String description = null;
			try 
			{ 
				description = frs.getStringValue(description());
			} 
			catch (Exception ignore) {}
			String target; 
			String params;
			String times;
			if (ftUtil.goodString(description)) 
			{
				StringBuffer timesbuf = new StringBuffer();
				StringBuffer targetbuf = new StringBuffer();
				StringBuffer paramsbuf = new StringBuffer();
				FTEventRecord.parseDescription(description, targetbuf, paramsbuf, timesbuf);
				target = targetbuf.toString();
				params = paramsbuf.toString();
				times = timesbuf.toString();
			}
			else 
			{
				times = frs.getStringValue(times()); 
				target = frs.getStringValue(target()); 
				params = frs.getStringValue(params());
			}
			tableSetText(times(), times);
			tableSetText(target(), target);
			tableSetText(params(), params);
		 } 
		 catch (Exception ignore) {}
	}


	/**
	 * Returns false, and logs, both when insertRow reports failure and when it throws.
	 */
	public final boolean addEvent(FTEventRecord event)
	{
		boolean result = false;
		try
		{
			result = insertRow(event.getDBValList(), true);
			if(!result)
				log.error("Unable to add new event " + event.getName());
		}
		catch(Exception exception)
		{
			log.error("Exception atytempting to add event " + event.getName(), exception);
		}
		return result;
	}
	
	public final boolean deleteEvent(String event)
	{
		boolean result = false;
		try
		{
			result = deleteRow(condition(getKey(), event, false),false,true);
			if(!result)
			{
				log.warn("Unable to delete event " + event + "(Ignore this warning if you are deleting publish destination " +
				                 "Or setting up the publish event).");
			}
		}
		catch(Exception exception)
		{
			log.error("Exception attempting to delete event " + event, exception);
		}
		return result;
	}
	
	public final boolean enableEvent(String event, boolean bEnabled)
	{
		boolean result = false;
		try
		{
			FTValList updateParams = new FTValList();
			// The flag is stored as the integer 1 or 0.
			updateParams.setValString(enabled(), Integer.toString(bEnabled?1:0));
			result = updateRow(condition(getKey(), event, false),updateParams, "updaterow",true);
			if(!result)
			{
				log.error("Unable to update event " + event);
			}
		}
		catch(Exception exception)
		{
			log.error("Exception attempting to update event " + event, exception);
		}
		return result;
	}
	
	/**
	 * A linear scan over the full list with a case-sensitive name match; returns null when no
	 * record has that name.
	 */
	public FTEventRecord getEvent(String event)
	{
		List<FTEventRecord> recordEvent = getEventsList();
		for(FTEventRecord record : recordEvent)
		{
			if((record != null) && record.getName().equals(event))return record;
		}
		return null;
	}
	
	public List<FTEventRecord> getEventsList()
	{
		List<FTEventRecord> ret = new ArrayList<FTEventRecord>();
		if(rsCacheOverInCache){
			// A marker present means an earlier call loaded every row, so the cache is returned
			// without querying the table.
			if(eventSyncCache.get(eventhashSyncKey)!=null){
				ret = _getList(eventCache);
				return ret;
			}
			IDBResult rs = null;
			try
			{
				grab();
				//select all event data.
				rs = selectTo(null, null,false,null,null,-1,null);		
				//fill the cache with all event records.
				if((rs != null)&&(rs.HasData()))				
				{
					do
					{
						FTEventRecord record = FTEventRecord.FTEventRecordFromDB(rs);
						if(record != null)	
						{
							// Each record is stored under its event name, tied to this table's
							// dsnKey.
							eventCache.put(record.getName(), record,dsnKey(this.getName()));							
						}
					}
				
					while(rs.NextRow());
					// The marker is set only after a load that found rows and did not throw. An
					// empty table or a failed load therefore leaves it unset, and the next call
					// queries again.
					eventSyncCache.put(eventhashSyncKey, eventhashSyncKey);
				}
			}
			catch(Exception e)
			{
				log.error("Exception met while getting Event lists ",e);				
			}
			finally
			{
				if(rs != null)rs.Release();
			}
			// Also reached after an exception, and then returns whatever records the cache already
			// holds.
			ret = _getList(eventCache);
			
		}else{
			ftTimedHashtable results = getEvents();
			// The loop body is empty; the update clause copies each record out of the hashtable.
			for(Enumeration enumeration = results.elements(); enumeration.hasMoreElements(); ret.add((FTEventRecord)enumeration.nextElement()));
			
		}
		return ret;
	}
	/**
	 * Rebuilds the list from the cache's key set. A key whose value is no longer present is
	 * skipped with a debug message, so the list can be shorter than the key set.
	 */
	private List<FTEventRecord> _getList(LinkedCache eventCache){
		List<FTEventRecord> ret = new ArrayList<FTEventRecord>();
		Set<String> keys =eventCache.keys();
		for(String key:keys){
			FTEventRecord record = (FTEventRecord)eventCache.get(key);
			if(null!=record){
				ret.add(record);
			}else{
				log.debug("Unable to find event record for key: "+key+"(Skipping this key). ");
			}			
		}		
		return ret;
		
	}
	public ftTimedHashtable getEvents()
	{
		syncKillHash(eventhashKey);
		synchronized(s_nEventsLock) 
		{
			// Under the lock, a present marker means the hashtable is already full and is returned
			// as it is.
			if (s_hEventsSync.get(eventhashSyncKey)!=null) return s_hEvents;
			// Cleared before the reload so that records for rows no longer in the table do not
			// remain.
			s_hEvents.clear();
			IDBResult rs = null;
			try 
			{
				grab();
				rs = selectTo(null, null,false,null,null,-1,null);		
				if ((rs != null)&&(rs.HasData())) 
				{
					do
					{
						FTEventRecord record = FTEventRecord.FTEventRecordFromDB(rs);
						if(record != null) s_hEvents.put(record.getName(), record);
					}
					while(rs.NextRow());
					// As with the linked caches, the marker is set only when the full scan found
					// rows and completed.
					s_hEventsSync.put(eventhashSyncKey, eventhashSyncKey);
				}
			} 
			catch (Exception e) 
			{
				log.error("Exception met while loading Event table ", e);
			} 
			finally 
			{
				if (rs != null) rs.Release();
			}
            return s_hEvents;
        }
   }
	/**
	 * Reports the names of both linked caches, the record cache and its sync marker, into the
	 * caller's list.
	 */
	public void getLinkedCaches (List caches)
	{
		caches.add (eventhashKey);
		caches.add (eventhashSyncKey);
	}




}
