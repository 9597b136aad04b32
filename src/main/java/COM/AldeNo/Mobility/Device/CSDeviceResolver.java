package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceResolver;
import COM.AldeNo.Mobility.DeviceService;

import com.fatwire.cs.core.mobility.ServiceLocator;
import com.fatwire.cs.core.mobility.device.Device;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the device of a page request from its User-Agent header, and the URL of the same page
 * for that device's group: the requested pagename with the group's suffix appended, e.g.
 * pagename=Site/Home becomes pagename=Site/Home_m for a group with suffix "_m".
 */
public class CSDeviceResolver implements DeviceResolver<IFTRequest> {

	private static final Pattern PAGENAME = Pattern.compile("[?&]pagename=([^&#]*)");

	/**
	 * Returns null for a request without a user agent, for an internal request, and for a device
	 * that only got the default (desktop) device.
	 */
	public Device getDevice(String url, IFTRequest request) {
		String userAgent = request.getHeader("User-Agent");
		if (!Utilities.goodString(userAgent) || DeviceHelper.isInternalRequest(userAgent)) {
			return null;
		}
		DeviceService service = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
		Device device = service.getDevice(userAgent, request.GetICSObject());
		return DeviceHelper.isDefaultDevice(device) ? null : device;
	}

	public String getDeviceUrl(String url, IFTRequest request, Device device) {
		if (device == null || !(device.getDeviceGroup() instanceof CSDeviceGroup)) {
			return null;
		}
		return getDeviceUrl(url, request.GetICSObject(), ((CSDeviceGroup) device.getDeviceGroup()).getSuffix(), true);
	}

	public String getDeviceUrl(String url, IFTRequest request) {
		return getDeviceUrl(url, request, getDevice(url, request));
	}

	/**
	 * Returns url with the suffix appended to its pagename, or null when there is nothing to
	 * redirect to: a blank suffix, no pagename, a pagename that already ends with the suffix, or
	 * (with checkCatalog) no registered page of that name.
	 */
	public String getDeviceUrl(String url, ICS ics, String suffix, boolean checkCatalog) {
		if (url == null || !Utilities.goodString(suffix)) {
			return null;
		}
		Matcher m = PAGENAME.matcher(url);
		if (!m.find()) {
			return null;
		}
		String pagename = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
		if (pagename.endsWith(suffix)) {
			return null;
		}
		String devicePage = pagename + suffix;
		if (checkCatalog && !DeviceHelper.isCatalogExist(ics, devicePage)) {
			return null;
		}
		return url.substring(0, m.end(1)) + URLEncoder.encode(suffix, StandardCharsets.UTF_8) + url.substring(m.end(1));
	}
}
