package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import java.util.Map;

public class DiskBlobRef extends Reference {

	protected String mTable;
	protected String mCol;
	protected String mKey;
	protected String mID;

	// rawargs
	// blobcol, blobtable, blobkey, blobwhere

	public void setParameters(Map args, ICS ics) throws ReferenceException 
	{
		super.setParameters(args, ics);
		// here we could try to get a new name
		// it would be tacky because we'd have to issue a query
		// that means an extra dbquery per ref
		// THOUGH
		// we have to do another dbquery when they ask us for the diskname/url
		mCol = getParameter("blobcol");
		mTable = getParameter("blobtable");
		mKey = getParameter("blobkey");
		mServletName = "BlobServer";
	}

	public String getDiskName(ICS ics) 
	{
		// One query fills both the name and the bits. With no matching row both stay null, and the
		// next call queries again.
		if (mDiskName == null) query(ics);
		return super.getDiskName(ics);
	}

	public byte[] getBits(ICS ics) 
	{
		if (mBits == null) query(ics);
		return mBits;
	}

	private void query(ICS ics) 
	{
		// execute select, store name in diskname
		StringBuffer err = new StringBuffer();
		// The key variable is set to blobwhere only for this select, then restored to its earlier
		// value or removed.
		String old = ics.GetVar(mKey);
		mID = getParameter("blobwhere");
		ics.SetVar(mKey, mID);
		IList list = ics.SelectTo(mTable, mCol, mKey, null, 1, ics.getURL(this, null), true, err);
		if (old != null) 
		{	
		    ics.SetVar(mKey,old);
		} 
		else 
		{
		    ics.RemoveVar(mKey);
		}
		if (list.hasData()) 
		{
			// get the column value
			computeNameFromIList(ics,list);
			// Columns whose names start with "url" hold file-backed data. Other columns hold the
			// bytes directly.
			if (mCol.startsWith("url")) 
			{
				try 
				{
					mBits = list.getFileData(mCol);
				}
				catch (NoSuchFieldException e) 
				{
					log.error("Failed to read binary data for " + ics.getURL(this, null), e);
				}
			}
			else 
			{
				try 
				{
					mBits = (byte[])list.getObject(mCol);
				}
				catch (NoSuchFieldException e) 
				{
					log.error("Failed to read binary data for " + ics.getURL(this, null), e);
				}
			}
			// The result list is flushed and unregistered so it does not stay in ics.
			list.flush();
			ics.RegisterList(list.getName(), null);
		}
	}

	protected void computeNameFromIList(ICS ics, IList ilist) 
	{
		if (mCol.startsWith("url")) 
		{
			try 
			{
				mDiskName = ilist.getValue(mCol);
			}
			catch (NoSuchFieldException e) 
			{
				log.error("Failed to read blob url colum for " + ics.getURL(this, null), e);
			}
		}
		else 
		{
			// E.g. table "T", column "data", id "5" gives "Tdata5.img".
			mDiskName = mTable + mCol + mID + ".img";
		}
	}

}
