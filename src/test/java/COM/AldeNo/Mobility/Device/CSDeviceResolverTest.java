package COM.AldeNo.Mobility.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Mobility.DeviceHelper;

import com.fatwire.cs.core.mobility.device.Device;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

class CSDeviceResolverTest {

	static final String URL = "http://host:8080/cs/Satellite?pagename=Site/Home&site=Site";

	/** DeviceGroup rows by priority: name, devicegroupsuffix, screendimensions, useragent. */
	static final List<String> COLS = Arrays.asList("name", "devicegroupsuffix", "screendimensions", "useragent");
	static final String[][] GROUPS = { { "Tablet", "_tablet", "700;1400;;", "" }, { "Smartphone", "_mobile", "", "iPhone" } };

	static final List<String> PAGES = Arrays.asList("Site/Home_tablet", "Site/Home_mobile");

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			Object r = answer.apply(m.getName(), a);
			Class<?> rt = m.getReturnType();
			return (r != null || !rt.isPrimitive() || rt == void.class) ? r : Array.get(Array.newInstance(rt, 1), 0);
		});
	}

	static IList groups() {
		int[] row = { 0 };
		return proxy(IList.class, (m, a) -> switch (m) {
			case "hasData" -> true;
			case "numRows" -> GROUPS.length;
			case "moveTo" -> (row[0] = (Integer) a[0]) <= GROUPS.length;
			case "getValue" -> COLS.contains(a[0]) ? GROUPS[row[0] - 1][COLS.indexOf(a[0])] : null;
			default -> null;
		});
	}

	static final ICS ICS = proxy(ICS.class, (m, a) -> {
		if (m.equals("SQL") && a.length == 3)
			return groups();
		if (m.equals("getPageData")) {
			PageData page = new PageData((String) a[0]);
			page.setRegistered(PAGES.contains(a[0]));
			return page;
		}
		return null;
	});

	static IFTRequest request(String userAgent) {
		return proxy(IFTRequest.class, (m, a) -> m.equals("getHeader") && "User-Agent".equals(a[0]) ? userAgent : m.equals("GetICSObject") ? ICS : null);
	}

	@Test
	void resolvesDeviceAndItsGroupUrl() {
		CSDeviceResolver resolver = new CSDeviceResolver();
		IFTRequest phone = request("Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
		Device device = resolver.getDevice(URL, phone);
		assertEquals("apple_iphone", device.getId());
		assertEquals("Smartphone", device.getDeviceGroup().getName());
		assertEquals("http://host:8080/cs/Satellite?pagename=Site/Home_mobile&site=Site", resolver.getDeviceUrl(URL, phone, device));

		IFTRequest tablet = request("Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X) Mobile/15E148");
		assertEquals("http://host:8080/cs/Satellite?pagename=Site/Home_tablet&site=Site", resolver.getDeviceUrl(URL, tablet));

		assertNull(resolver.getDevice(URL, request("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:118.0) Gecko/20100101 Firefox/118.0")));
	}

	@Test
	void noRedirectToPageMissingFromCatalogOrAlreadyOnDevicePage() {
		assertNull(DeviceHelper.getRedirectUrl(ICS, URL, "_watch"));
		assertNull(DeviceHelper.getRedirectUrl(ICS, URL.replace("Home", "Home_mobile"), "_mobile"));
	}
}
