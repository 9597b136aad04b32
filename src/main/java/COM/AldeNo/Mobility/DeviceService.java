package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.List;

/**
 * The Interface for DeviceService. This interface provides methods which are
 * used for looking up the correct device group for the original device or
 * the possible matching device groups for the device/agent name. 
 */
public interface DeviceService {

	/**
	 * Gets the device for the given device name list.
	 *
	 * @param devicenamelist the device name list
	 * @param ics the ics
	 * @return the device
	 */
	public Device getDevice(String devicenamelist, ICS ics);

	/**
	 * Gets the device.
	 *
	 * @param ics the ics
	 * @return the device
	 */
	public Device getDevice(ICS ics);	

	
	/**
	 * Gets the possible matching list of devices.
	 *
	 * @param ics the ics
	 * @param determinedDevice the determined device
	 * @return the posible matching device groups
	 */
	 public List<DeviceGroup> getPossibleMatchingDeviceGroups(ICS ics, String determinedDevice);
		
	/**
	 * Gets the best matching device group for a given determined device.
	 *
	 * @param ics the ics
	 * @param determinedDevice the determined device
	 * @return the best matching device group
	 */
	 public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String determinedDevice);
}
