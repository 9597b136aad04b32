/*
 * Picks device groups from device capabilities and a default group name, returning either every
 * group that matches or the single best match.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.List;

public interface DeviceGroupManager {


    List<DeviceGroup> findAllMatchedGroups(ICS ics, String defaultDeviceGroup, DeviceCapabilities deviceCaps);

    public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String defaultDeviceGroup, DeviceCapabilities deviceCaps);
}
