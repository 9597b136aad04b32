package com.fatwire.cs.core.mobility.device;

/**
 * A device identified from a request's user agent, with its capabilities and the device group it
 * was matched to.
 */
public interface Device {

	public String getId();

	public DeviceCapabilities getDeviceCapabilities();

	public String getCapability(String capabilityName);

	public DeviceGroup getDeviceGroup();
}
