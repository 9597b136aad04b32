package com.fatwire.cs.core.mobility.device;

/**
 * What a device group filter tests: the request's user agent and the capabilities found for it.
 */
public class DeviceContext {

	private String userAgent;

	private DeviceCapabilities capabilities;

	public DeviceContext(String userAgent, DeviceCapabilities capabilities) {
		this.userAgent = userAgent;
		this.capabilities = capabilities;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public DeviceCapabilities getCapabilities() {
		return capabilities;
	}
}
