/*
 * Wraps a foreign table. It reports itself as foreign and never treats a column as an upload or
 * status field. It takes its key column from a property or the request, and accepts any value
 * ftUtil.goodString accepts. The table named DeviceRepository flushes its own cache instead of the
 * inherited one.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Mobility.DeviceRepository;
import COM.AldeNo.Util.ftUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ForeignTable extends ftDBTable
{

	private Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
	@Override
	public boolean foreign ()
	{
		return true;
	}

	public boolean fieldIsUpload (String f)
	{
		return false;
	}

	@Override
    public boolean fieldIsUpload(int iColumn)
	{
		return false;
	}

	public boolean fieldIsStatus (String f)
	{
		return false;
	}

	public ForeignTable (ftAppLogic app, String name)
	{
		super (app, name);
		
		log.debug("Instance of foreign table wrapper object:" +name);
	}

	public final boolean createTable (List oList)
	{
			log.debug("Foreign table create:" + this.getName() );
		// Delegates with false as the second argument.
		return createTable (oList, false);
	}

	protected String key = null;

	/**
	 * The property "cc." + table name + "Key" wins over the tablekey request parameter. A key once
	 * found is kept for later calls; a miss leaves key null, so the next call looks again.
	 */
	public String getKey ()
	{
		if (key == null)
		{
			/* check for override */
			String keyOverride = app.getProperty("cc." + getName() +"Key");
			if  (!ftUtil.emptyString(keyOverride))
				key = keyOverride;
			else
			{
				key = app.param("tablekey");
				if (!ftUtil.goodString (key))
				{
					log.debug("Foreign table "  + getName() + " can't find keyname in variables.");
					key = null;
				}
			}
		}

		return key;
	}


	String unknown = "Unknown column in foreign table ";
	/**
	 * colnum and type are ignored. The value comes back unchanged, and one goodString rejects
	 * raises an exception naming the column.
	 */
	protected String validateParam (int colnum, String n,	String v, int type)
	throws Exception
	{
		if (! ftUtil.goodString(v))
		{
			throw new Exception(unknown + n);
		}
		return v;
	}


	/**
	 * The DeviceRepository table has its own cache; flush that one instead
	 * of the default ftDBTable cache.
	 */
	@Override
	public boolean killCacheHash() {
		if ("DeviceRepository".equals(getName()))
		{
			DeviceRepository.flushCache(app.getICS());
			return true;
		}
		else
			return super.killCacheHash();
	}

}
