/*
 * Holds a mutable boolean, false unless it is set, that callers can change.
 */
package COM.AldeNo.Util;

public class BoolStatus
{
	public boolean value;

	public BoolStatus()
	{
		value = false;
	}

	public BoolStatus(boolean v)
	{
		value = v;
	}

}
