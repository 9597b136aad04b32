package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceGroupMatcher;
import COM.AldeNo.Mobility.DeviceHelper;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches a user agent, with the capabilities set before, against the active device groups of
 * the DeviceGroup table, taken in their priority order. The capabilities are kept per thread,
 * since one matcher serves all requests.
 */
public class CSDeviceGroupMatcher implements DeviceGroupMatcher {

	private ThreadLocal<DeviceCapabilities> deviceCaps = new ThreadLocal<DeviceCapabilities>();

	public void setDeviceCapabilities(DeviceCapabilities caps) {
		deviceCaps.set(caps);
	}

	/**
	 * Returns the first group, by priority, that the user agent's device belongs to, or null.
	 */
	public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String userAgent) {
		List<DeviceGroup> groups = findAllPossibleMatchingDeviceGroup(ics, userAgent);
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * Unknown devices, with no capabilities set, are tested with empty capabilities, so only
	 * their user agent can match.
	 */
	public List<DeviceGroup> findAllPossibleMatchingDeviceGroup(ICS ics, String userAgent) {
		DeviceCapabilities caps = deviceCaps.get();
		DeviceContext context = new DeviceContext(userAgent, (caps != null) ? caps : new DeviceCapabilitiesImpl(null));
		List<DeviceGroup> matched = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : DeviceHelper.getDeviceGroupList(ics)) {
			if (((CSDeviceGroup) group).matches(context)) {
				matched.add(group);
			}
		}
		return matched;
	}
}
