package COM.AldeNo.Mobility.Device;

import com.fatwire.cs.core.mobility.device.DeviceCapabilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Capabilities read from a device's property map, keyed by the capability names of the device
 * data (model_name, resolution_width, pointing_method, ...). Flags hold "true" or "false".
 */
public class DeviceCapabilitiesImpl implements DeviceCapabilities {

	private Map<String, String> capabilities;

	/**
	 * A null map gives a device with no capabilities.
	 */
	public DeviceCapabilitiesImpl(Map<String, String> properties) {
		capabilities = (properties == null) ? new HashMap<String, String>() : properties;
	}

	public Map<String, String> getCapabilities() {
		return capabilities;
	}

	public String getCapability(String capabilityName) {
		return capabilities.get(capabilityName);
	}

	public String getModelName() {
		return getCapability("model_name");
	}

	public boolean isTouchSupported() {
		return "touchscreen".equalsIgnoreCase(getCapability("pointing_method"));
	}

	public boolean isJsSupported() {
		return isTrue("ajax_support_javascript");
	}

	public boolean isRotationSupported() {
		return isTrue("dual_orientation");
	}

	public boolean isTabletSupported() {
		return isTrue("is_tablet");
	}

	public boolean isFlashSupported() {
		return isTrue("full_flash_support");
	}

	private boolean isTrue(String capabilityName) {
		return "true".equalsIgnoreCase(getCapability(capabilityName));
	}
}
