package COM.AldeNo.Mobility.Device;

import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroup;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A device group as stored in the DeviceGroup table: its name, the suffix of its pages and the
 * filters a device must pass to belong to it.
 */
public class CSDeviceGroup implements DeviceGroup {

	private String name;

	private String suffix;

	private int priority = 0;

	private DeviceGroupFilter deviceNameFilter = null;

	private List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();

	private List<DeviceGroupFilter> customFilters = new ArrayList<DeviceGroupFilter>();

	private List<String> sitesEnabledFor = new ArrayList<String>();

	public CSDeviceGroup(String name, String suffix) {
		this.name = name;
		this.suffix = suffix;
	}

	public String getName() {
		return name;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setPriorty(int priority) {
		this.priority = priority;
	}

	public void setDeviceNameFilter(DeviceGroupFilter filter) {
		this.deviceNameFilter = filter;
	}

	public List<DeviceGroupFilter> getDefaultFilters() {
		return defaultFilters;
	}

	public List<DeviceGroupFilter> getCustomFilters() {
		return customFilters;
	}

	public List<String> getSitesEnabledFor() {
		return sitesEnabledFor;
	}

	/**
	 * A device named in the device name filter belongs to the group. Any other device must pass
	 * every default and custom filter; null entries are skipped, and a group with no filter at all
	 * matches no device.
	 */
	public boolean matches(DeviceContext context) {
		if (deviceNameFilter != null && deviceNameFilter.matches(context)) {
			return true;
		}
		List<DeviceGroupFilter> filters = new ArrayList<DeviceGroupFilter>(defaultFilters);
		filters.addAll(customFilters);
		boolean tested = false;
		for (DeviceGroupFilter filter : filters) {
			if (filter != null) {
				if (!filter.matches(context)) {
					return false;
				}
				tested = true;
			}
		}
		return tested;
	}
}
