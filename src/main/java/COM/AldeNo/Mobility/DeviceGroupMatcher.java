/*
 * Holds device capabilities set through a setter rather than per call, and from them returns the
 * best matching device group or all possible ones for a default group name.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.List;

public interface DeviceGroupMatcher {

    public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String defaultDeviceGroup);
    public List<DeviceGroup> findAllPossibleMatchingDeviceGroup(ICS ics, String defaultDeviceGroup);
    public void setDeviceCapabilities(DeviceCapabilities deviceCaps); 
}
