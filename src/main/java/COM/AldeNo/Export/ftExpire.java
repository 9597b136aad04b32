/*
 * Describes the SystemExpire table, whose rows hold a file name, a date value and a host; the
 * constructor binds the table name and registers these three columns, with the file name serving
 * as the key.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;

/**
 * SystemExpire table.
 */
public class ftExpire extends ftDBTable {
	@Override
	protected boolean seedir() { return false;}

	@Override
	public boolean systemt(){ return true;}


	/**
	 *filename.
	 *
	 * @return filename
	 */
	public final static String filename()    { return "filename"; }

	/**
	 *date.
	 *
	 * @return date
	 */
	public final static String date()    { return "dateval"; }

	/**
	 *host.
	 *
	 * @return host
	 */
	public final static String host()    { return "host"; }


	@Override
	public String getKey() { return filename();}

	/**
	 * constructor.
	 *
	 * @param app ftAppLogic
	 */
	public ftExpire(ftAppLogic app) {
	    super(app,"SystemExpire");
	    // The key column is registered through getKey(), so it always matches the key that
	    // getKey() reports.
	    addColName(getKey(), -1);
	    addColName(date(), -1);
	    addColName(host(), -1);
	}
}
