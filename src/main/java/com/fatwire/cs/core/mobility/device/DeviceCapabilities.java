package com.fatwire.cs.core.mobility.device;

import java.util.Map;

/**
 * The named capabilities of a device, with the common ones as typed accessors.
 */
public interface DeviceCapabilities {

	public Map<String, String> getCapabilities();

	public String getCapability(String capabilityName);

	public String getModelName();

	public boolean isTouchSupported();

	public boolean isJsSupported();

	public boolean isRotationSupported();

	public boolean isTabletSupported();

	public boolean isFlashSupported();
}
