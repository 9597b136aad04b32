package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;

import java.util.HashMap;
import java.util.Map;

public class DiskPageRef extends Reference implements IReference
{

	private Map mArgsWithoutPagename;
	private String mPageName;

	public void setParameters(Map args, ICS ics) throws ReferenceException 
	{
		super.setParameters(args, ics);
		mArgsWithoutPagename = new HashMap();
		mArgsWithoutPagename.putAll(getRawParameters());
		// pagename is removed so it is neither repeated in the file name nor passed to ReadPage as
		// an argument.
		Object pName = mArgsWithoutPagename.remove("pagename");
		if (pName != null)
			mPageName = pName.toString();  // get it
		mServletName = "ContentServer";
	}

	public String getDiskName(ICS ics) 
	{
		if (mDiskName == null) 
		{
			String s = stringFromArgs(ics, mArgsWithoutPagename, false);
			// we maybe have a problem here....
			// the args have IDS IN THEM which will help us DETERMINE if we are out of date
			// good. but WHAT IF ITS REALLY LONG
			s = s.replace('&', '_');
			s = s.replace('=', '-');
			mDiskName = mPageName + s + ".html"; 
			// ".html" so webserver knows how to interpret it
			// is this a safe assumption?
		}
		return super.getDiskName(ics);
	}

	public byte[] getBits(ICS ics) 
	{
		if (mBits == null) 
		{
			FTValList vl = new FTValList();
			vl.putAll(mArgsWithoutPagename);
			String sPage = ics.ReadPage(mPageName, vl);
			// getBytes uses the platform default charset. A null page leaves mBits null, so the
			// next call reads the page again.
			mBits = (null == sPage) ? null : sPage.getBytes();
		}
		return mBits;
	}

}
