package com.fatwire.cs.core.mobility.device;

import java.io.Serializable;

/**
 * One rule of a device group: a device belongs to the group only if it matches.
 */
public interface DeviceGroupFilter extends Serializable {

	public String getTitle();

	public String getDescription();

	public boolean matches(DeviceContext context);
}
