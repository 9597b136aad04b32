/*
 * Finds the Device for a user agent. It looks in a shared static cache first; otherwise it asks
 * the active SitesDeviceManager for capabilities, lets the DeviceGroupMatcher pick a group and
 * builds or adjusts a device. The manager comes from ServiceLocator and is fetched again whenever
 * the field is null or the cache lacks a marker entry stored under SitesDeviceManager's class
 * name. The matcher is given capabilities through setDeviceCapabilities before each match call.
 * The ICS overload chooses the agent from the request header, the preview skin or the useragent
 * variable.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceCacheOverObjectCache;
import COM.AldeNo.Mobility.DeviceGroupMatcher;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceService;
import COM.AldeNo.Mobility.SitesDeviceManagerService;

import com.fatwire.cs.core.mobility.ServiceLocator;
import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceServiceImpl implements DeviceService {
    private DeviceGroupMatcher matcher;

    private SitesDeviceManager manager;

    private static Log timeLog = LogFactory.getLog("com.fatwire.logging.cs.device.time");
    private static Log mobilityLog = LogFactory.getLog("com.fatwire.logging.cs.mobility");

    /**
     * Declared above deviceCache so that it already holds false when deviceCache's initializer
     * runs.
     */
    private static boolean initialized = false;

    /**
     * Static, so every instance shares the cached devices and the manager marker entry.
     */
    private static DeviceCacheOverObjectCache deviceCache = _initLinkedCache();

    public DeviceServiceImpl(DeviceGroupMatcher matcher) {
        this.matcher = matcher;
        _initManager();
    }

    /**
     * The unsynchronized check skips locking in the common case; _initManager repeats the check
     * under the lock.
     */
    private SitesDeviceManager getManager() {
        if (null == manager || deviceCache.get(SitesDeviceManager.class.getName()) == null) {
            _initManager();
        }
        return manager;
    }

    /**
     * The marker is stored only when a manager was found, so while none is active, every call asks
     * ServiceLocator again.
     */
    private synchronized void _initManager() {
        if (null == manager || deviceCache.get(SitesDeviceManager.class.getName()) == null) {
            SitesDeviceManagerService sdms = (SitesDeviceManagerService) ServiceLocator.getService("SitesDeviceManagerService", SitesDeviceManagerService.class);
            manager = sdms.getActiveSitesDeviceManager();
            // The default device stored under the class name serves only as a marker. Once it is
            // evicted or cleared, the next getManager call fetches the manager again.
            if (null != manager)
                deviceCache.put(SitesDeviceManager.class.getName(), DeviceHelper.getDefaultDevice(null));
        }
    }

    private static synchronized DeviceCacheOverObjectCache _initLinkedCache() {
        if (!initialized) {
            deviceCache = new DeviceCacheOverObjectCache();
            initialized = true;
        }
        return deviceCache;
    }

    @Override
    public Device getDevice(String userAgent, ICS ics) {
        Long startTime = System.currentTimeMillis();
        if (timeLog.isDebugEnabled()) {
            timeLog.debug("Starting device detection for user agent " + userAgent);
        }
        Device ret = null;
        if (null != deviceCache) {
            ret = deviceCache.get(userAgent);
        }
        // -- determine device for given useragent
        if (null != getManager() && null == ret) {
            DeviceCapabilities dcaplities = getManager().getDeviceCapabilities(userAgent);
            matcher.setDeviceCapabilities(dcaplities);
            DeviceGroup group = matcher.getBestMatchingDeviceGroup(ics, userAgent);
            ret = manager.getDevice(userAgent, group);
            // No device but a group was found: the result is an unknown device with empty
            // capabilities in that group. No device and no group: the default device is used.
            if (ret == null) {
                if (group != null) {
                    SitesDevice _device = new SitesDevice("Unknown device", userAgent, new HashMap<String, String>());
                    _device.setDeviceGroup(group);
                    ret = _device;
                } else {
                    ret = DeviceHelper.getDefaultDevice(ics);
                    mobilityLog.debug("The device could not be identified for current user-agent: " + userAgent
                            + ". Assigning default device with default device group Desktop as matching device group.");
                }
            } else if (group == null) {
                SitesDevice _device = new SitesDevice(ret.getCapability("model_name"), userAgent,
                        (ret.getDeviceCapabilities() != null) ? ret.getDeviceCapabilities().getCapabilities() : new HashMap<String, String>());
                _device.setDeviceGroup(DeviceHelper.getDefaultDevice(ics).getDeviceGroup());
                ret = _device;
            }

            // Every non-null result is cached under the user agent, so later calls skip matching
            // entirely.
            if ( (null != ret) && (null != deviceCache)) {
                deviceCache.put(userAgent, ret);
            }
        }
        if (timeLog.isDebugEnabled()) {
            timeLog.debug("device detection for " + userAgent + " took " + (System.currentTimeMillis() - startTime) + " ms");
        }
        return ret;
    }

    @Override
    public Device getDevice(ICS ics) {
        String userAgent = ics.ResolveVariables("CS.Header.User-Agent");
        // In preview or insite mode, the agent of the skin chosen by deviceid replaces the header
        // and is also stored in the useragent variable. Otherwise, the useragent variable is used
        // only when the header fails Utilities.goodString.
        if (DeviceHelper.isPreviewOrInsite(ics)) {
            String userAgentOfCurrentSkin = null;
            if (ics.GetVar("deviceid") != null)
                userAgentOfCurrentSkin = DeviceHelper.getDevicUserAgent(ics, ics.GetVar("deviceid"));
            if (Utilities.goodString(userAgentOfCurrentSkin)) {
                userAgent = userAgentOfCurrentSkin;
                ics.SetVar("useragent", userAgentOfCurrentSkin);
            }
        } else if (!Utilities.goodString(userAgent)) {
            userAgent = ics.GetVar("useragent");
        }

        return getDevice(userAgent, ics);
    }

	/**
	 * Returns null, not an empty list, when there is no manager or no capabilities. Results are
	 * not cached.
	 */
	@Override
	public List<DeviceGroup> getPossibleMatchingDeviceGroups(ICS ics,
			String userAgent) {
		List<DeviceGroup> groups = null;
		Long startTime = System.currentTimeMillis();
		if (timeLog.isDebugEnabled()) {
			timeLog.debug("Starting getPossibleMatchingDeviceGroups for userAgent: "+userAgent);
		}
		  DeviceCapabilities dcaplities = (null != getManager()) ? manager.getDeviceCapabilities(userAgent) : null;
		  if(dcaplities!=null){
		    matcher.setDeviceCapabilities(dcaplities);
		    groups= matcher.findAllPossibleMatchingDeviceGroup(ics, userAgent);
		    if (timeLog.isDebugEnabled()) {
			        timeLog.debug("getPossibleMatchingDeviceGroups took " + (System.currentTimeMillis() - startTime) + " ms");
			    }
		    
		    return groups;
		  }
		  return null;
	}

	/**
	 * Same lookup as above, returning only the best group. Null means there is no manager, no
	 * capabilities or no match.
	 */
	@Override
	public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String userAgent) {
		DeviceGroup group = null;
		Long startTime = System.currentTimeMillis();
		if (timeLog.isDebugEnabled()) {
			timeLog.debug("Starting getBestMatchingDeviceGroup for userAgent: "+userAgent);
		}
		DeviceCapabilities dcaplities = (null != getManager()) ? manager.getDeviceCapabilities(userAgent) : null;
		if(dcaplities!=null){
			matcher.setDeviceCapabilities(dcaplities);
			group = matcher.getBestMatchingDeviceGroup(ics, userAgent);
		    if (timeLog.isDebugEnabled()) {
		        timeLog.debug("getBestMatchingDeviceGroup took " + (System.currentTimeMillis() - startTime) + " ms");
		    }
			return group;

		}
		return null;
	}

}
