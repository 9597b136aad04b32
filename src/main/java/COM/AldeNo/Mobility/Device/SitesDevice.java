/*
 * A Device implementation that keeps an id and a user agent, wraps the given property map in
 * DeviceCapabilitiesImpl, and carries a device group. The group starts null and is set afterwards
 * through setDeviceGroup. Capability lookups are passed to the wrapped capabilities object.
 */
package COM.AldeNo.Mobility.Device;

import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.Map;

public class SitesDevice implements Device {

    private String id;

    private String userAgent;

    private DeviceCapabilities capabilities = null;

    private DeviceGroup group;

    public SitesDevice(String id, String userAgent, Map<String, String> properties) {
        this.id = id;
        this.userAgent = userAgent;
        this.capabilities = new DeviceCapabilitiesImpl(properties);
    }

    public String getId() {

        return this.id;
    }

    public String getUserAgent() {

        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public DeviceCapabilities getDeviceCapabilities() {

        return this.capabilities;
    }

    /**
     * Delegates to the capabilities built in the constructor, so lookups see only the property map
     * given there.
     */
    public String getCapability(String capabilityName) {

        return this.capabilities.getCapability(capabilityName);
    }

    public DeviceGroup getDeviceGroup() {
        return this.group;
    }

    public void setDeviceGroup(DeviceGroup group) {
        this.group = group;

    }

}
