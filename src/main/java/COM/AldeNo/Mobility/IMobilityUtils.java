package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

/**
 * The Interface IMobilityUtils.
 */
public interface IMobilityUtils {
	
	/**
	 * This method is called when update to the DeviceRepository is completed.
	 * Implement this method if the application need to be relinked to the specified default/active device image.
	 */
	public void relinkDeviceImage();
	
	/**
	 * This method is called when update to the DeviceRepository is completed.
	 * Implement this method if the application need to be relinked to the specified default/active device image, using
	 * ICS instance. If no relinking is needed, this method should be implemented as a no-op.
	 *
	 * @param cs the cs
	 */
	public void relinkDeviceImage(ICS cs);
}
