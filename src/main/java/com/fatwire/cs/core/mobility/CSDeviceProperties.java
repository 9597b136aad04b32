package com.fatwire.cs.core.mobility;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the property names used in custom filter arguments to the capability names under which
 * the device data stores them.
 */
public class CSDeviceProperties {

	private static final Map<String, String> STD_NAMES = new HashMap<String, String>();

	static {
		// touch is stored as the pointing method, whose value is "touchscreen" on touch devices.
		STD_NAMES.put("touch", "pointing_method");
		STD_NAMES.put("width", "resolution_width");
		STD_NAMES.put("height", "resolution_height");
		STD_NAMES.put("model", "model_name");
		STD_NAMES.put("brand", "brand_name");
		STD_NAMES.put("os", "device_os");
		STD_NAMES.put("tablet", "is_tablet");
	}

	/**
	 * Returns the capability name for a property name, matched case-insensitively. Any other name
	 * is returned unchanged, so capability names can be used directly.
	 */
	public static String getStdPropertyName(String property) {
		String name = (property == null) ? null : STD_NAMES.get(property.toLowerCase());
		return (name == null) ? property : name;
	}
}
