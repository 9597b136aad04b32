package COM.AldeNo.Mobility;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.Device.SitesDevice;
import COM.AldeNo.Mobility.Device.SitesDeviceManager;
import COM.AldeNo.Mobility.Device.SitesDeviceManagerException;

import com.fatwire.cs.core.mobility.device.Device;
import com.fatwire.cs.core.mobility.device.DeviceCapabilities;
import com.fatwire.cs.core.mobility.device.DeviceGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the SitesDeviceManager built from the active device repository. The active row of the
 * DeviceRepository table is used when it is a devices-xml repository; otherwise the default
 * repository, devices.xml beside this class, is. A devices-xml repository lists devices in match
 * order:
 * <pre>
 * &lt;devices&gt;
 *   &lt;device id="apple_iphone" useragent="iPhone"&gt;
 *     &lt;capability name="model_name" value="iPhone"/&gt; ...
 * </pre>
 * where useragent is a case-insensitive regular expression found in the request's user agent.
 * As the IMobilityUtils service, it reloads the repository when the DeviceRepository changes.
 */
public class SitesDeviceManagerService implements IMobilityUtils {

	private static Log log = LogFactory.getLog("com.fatwire.logging.cs.device");

	private SitesDeviceManager manager = null;

	/**
	 * Returns null when no repository can be read.
	 */
	public synchronized SitesDeviceManager getActiveSitesDeviceManager() {
		if (manager == null) {
			relinkDeviceImage(null);
		}
		return manager;
	}

	public void relinkDeviceImage() {
		relinkDeviceImage(null);
	}

	/**
	 * Without an ICS a new one is created; if that fails the default repository is used.
	 */
	public synchronized void relinkDeviceImage(ICS ics) {
		byte[] data = null;
		try {
			if (ics == null) {
				ics = Factory.newCS();
			}
			DeviceRepositoryObject active = new DeviceRepository(ics).getActiveRepository();
			if (active != null) {
				if (DeviceRepositoryType.DEVICESXML.getName().equals(active.getType())) {
					data = active.getFileData();
				} else {
					log.warn("Device repository type " + active.getType() + " is not supported; using the default repository");
				}
			}
		} catch (Exception e) {
			log.debug("DeviceRepository not available; using the default repository", e);
		}
		try {
			manager = new XMLDeviceManager((data != null) ? new ByteArrayInputStream(data)
					: SitesDeviceManagerService.class.getResourceAsStream("devices.xml"));
		} catch (SitesDeviceManagerException e) {
			log.error("Unable to read the device repository", e);
			manager = null;
		}
	}

	/**
	 * The devices of one devices-xml repository; the first device whose pattern is found in a user
	 * agent is that user agent's device.
	 */
	private static class XMLDeviceManager implements SitesDeviceManager {

		private List<String> ids = new ArrayList<String>();
		private List<Pattern> patterns = new ArrayList<Pattern>();
		private List<Map<String, String>> properties = new ArrayList<Map<String, String>>();

		XMLDeviceManager(InputStream in) throws SitesDeviceManagerException {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				NodeList devices = factory.newDocumentBuilder().parse(in).getElementsByTagName("device");
				for (int i = 0; i < devices.getLength(); i++) {
					Element device = (Element) devices.item(i);
					Map<String, String> props = new HashMap<String, String>();
					NodeList caps = device.getElementsByTagName("capability");
					for (int j = 0; j < caps.getLength(); j++) {
						Element cap = (Element) caps.item(j);
						props.put(cap.getAttribute("name"), cap.getAttribute("value"));
					}
					ids.add(device.getAttribute("id"));
					patterns.add(Pattern.compile(device.getAttribute("useragent"), Pattern.CASE_INSENSITIVE));
					properties.add(props);
				}
			} catch (Exception e) {
				throw new SitesDeviceManagerException("Invalid device repository", e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					log.debug("Unable to close the device repository", e);
				}
			}
		}

		private int find(String userAgent) {
			for (int i = 0; userAgent != null && i < patterns.size(); i++) {
				if (patterns.get(i).matcher(userAgent).find()) {
					return i;
				}
			}
			return -1;
		}

		public DeviceCapabilities getDeviceCapabilities(String userAgent) {
			Device device = getDevice(userAgent, null);
			return (device == null) ? null : device.getDeviceCapabilities();
		}

		public Device getDevice(String userAgent, DeviceGroup group) {
			int i = find(userAgent);
			if (i < 0) {
				return null;
			}
			SitesDevice device = new SitesDevice(ids.get(i), userAgent, properties.get(i));
			device.setDeviceGroup(group);
			return device;
		}
	}
}
