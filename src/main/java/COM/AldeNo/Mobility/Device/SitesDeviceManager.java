package COM.AldeNo.Mobility.Device;

import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

/**
 * Implementations map a user agent string to device data. Callers must handle null for agents not
 * recognized.
 */
public interface SitesDeviceManager {

    /**
     * Provides a mapping of the user agent string to the Device capabilities.
     * 
     * @param userAgent User agent string
     * @return the Device capabilities or null if unknown
     */
    public DeviceCapabilities getDeviceCapabilities(String userAgent);

    /**
     * Provides the device information for a user agent.
     * 
     * @param userAgent User agent string
     * @param group device group
     * @return the device object or null if unknown
     */
    public Device getDevice(String userAgent, DeviceGroup group);
}
