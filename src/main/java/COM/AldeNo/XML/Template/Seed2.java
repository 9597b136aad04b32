package COM.AldeNo.XML.Template;

import COM.AldeNo.Interfaces.IPS;

/**
 * Specific BLOB API class.
 * 
 *  
 */
public interface Seed2 extends Seed
{
	/**
	 * Gives the implementation an IPS instance.
	 */
	void SetAppLogic(IPS ps);
}
