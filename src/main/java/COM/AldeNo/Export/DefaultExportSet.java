/*
 * Holds a set of IReference objects with no duplicate keys and steps through them in the order
 * they were added. Each reference is keyed by getKey(ics): mHash finds it by key, mList keeps
 * insertion order, and mIndex is the loop cursor. Callers call resetLoop and then getNext until it
 * returns null, which also ends the loop. remove is refused while a loop is running, and refList
 * reports every reference with its key, URL, disk name and status.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IExportSet;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IReference;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultExportSet implements IExportSet 
{
	HashMap mHash;
	ArrayList mList;
	/**
	 * Set to -1 when no loop is running; from 0 up to the list size during a loop.
	 */
	int mIndex;

	public DefaultExportSet()
        {
		mHash = new HashMap(); 
		mList = new ArrayList();
		mIndex = -1;
	}

	public int count() 
	{
		return mList.size();
	}

	public void saveToStream(OutputStream os) throws ExportSetException
	{
	}

	public void loadFromStream(InputStream is) throws ExportSetException
	{
	}

	static final String sUnknown = "unknown";
	static final String sNotProcessed = "not processed";
	static final String sProcessing = "processing";
	static final String sProcessed = "processed";
	static final String sProcessingFailed = "processing failed";

	public IList refList(ICS ics, String name) 
	{
		inventoryList il = new inventoryList(name);

		// Iterates the hash, not the list, so list rows follow HashMap order rather than the order
		// references were added.
		Iterator it = mHash.entrySet().iterator();
		int row = 1;
		while (it.hasNext()) 
		{
			try 
			{
				Map.Entry e = (Map.Entry)it.next();
				IReference iref = (IReference)e.getValue();
				il.setValue("key", row, (String)iref.getKey(ics));
				il.setValue("qry", row, ics.getURL(iref, null));
				il.setValue("fname", row, iref.getDiskName(ics));
				String state;
				// Status 0 to 2 map to fixed labels; for 3 the reference's error code is shown,
				// and any other value is shown as its number.
				switch (iref.getStatus()) 
				{
				case 0: 
					state = sNotProcessed; 
					break;
				case 1: 
					state = sProcessing; 
					break;
				case 2: 
					state = sProcessed; 
					break;
				case 3 : 
					try 
					{
						state = Integer.toString(iref.getError()); 
					}
					catch (Exception ee) 
					{
						state = ee.getMessage(); 
					}
					break;
				default: 
					try 
					{
						state = Integer.toString(iref.getStatus()); 
					}
					catch (Exception ee) 
					{
						state = ee.getMessage(); 
					}
					break;
				}
				il.setValue("status", row, state);
				row++;
			} 
			catch (Exception e) 
			{}
		}
		
		ics.RegisterList(name, il);
		return il;
	}

	public void clear() 
	{
		mHash = new HashMap(); 
		mList = new ArrayList();
		mIndex = -1;
	}

	public void resetLoop() 
	{
		mIndex = 0;
	}
	
	public IReference getNext() 
	{
		IReference ref = null;
		int done = mList.size();
		// With two references, after resetLoop the calls return the items at index 0 and 1; the
		// third call finds 2 not below 2, sets -1 and returns null.
		if (mIndex > -1 && mIndex < done) 
		{
			ref = (IReference)mList.get(mIndex);
			mIndex++;
		}
		else 
		{
			mIndex = -1;
		}
		return ref;
	}

	public IReference add(ICS ics, IReference ei) 
	{
		Object key = ei.getKey(ics);
		IReference old;
		// A reference whose key is already present is not added; the stored instance is returned,
		// so callers should use the returned value.
		if ((old = (IReference)mHash.get(key)) == null) 
		{
			mList.add(ei);
			mHash.put(key, ei);
		}
		else 
		{
			ei = old;
		}
		return ei;
	}

	public boolean remove(ICS ics, IReference ei) throws ExportSetException
	{
		// Removing during a loop would shift mList under the cursor.
		if (mIndex != -1) 
		{
			throw new ExportSetException("Can't remove reference in loop");
		}
		if (mHash.remove(ei.getKey(ics)) != null)
		{
			// Also removed from the ordered list so that later loops skip it.
			return mList.remove(ei);
		}
		return false;
	}

}
