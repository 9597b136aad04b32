package com.fatwire.cs.core.mobility.device;

import java.util.List;

/**
 * A named group of devices that share one rendering of the sites it is enabled for.
 */
public interface DeviceGroup {

	public String getName();

	public List<String> getSitesEnabledFor();
}
