package COM.AldeNo.Mobility;

import com.fatwire.cs.core.mobility.device.Device;

/**
 * The Interface DeviceResolver Takes any object type and an intialized CS Device
 * to determine the Client/Consumer Device Capabilities.
 *
 * @param <T> Any object type
 */
public interface DeviceResolver<T> {

	/**
	 * Gets the device.
	 *
	 * @param IDInfo the id info
	 * @param obj the obj
	 * @return the device
	 */
	public Device getDevice(String IDInfo, T obj);
	
	/**
	 * Gets the device url.
	 *
	 * @param IDInfo the id info
	 * @param obj the obj
	 * @param device the device
	 * @return the device url
	 */
	public String getDeviceUrl(String IDInfo, T obj, Device device);
	
	/**
	 * Gets the device url.
	 *
	 * @param IDInfo the id info
	 * @param obj the obj
	 * @return the device url
	 */
	public String getDeviceUrl(String IDInfo, T obj);
	
}
