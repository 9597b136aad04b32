/*
 * Tests device resolution and redirect URLs in two ways. The unit tests build ICS, IList and
 * IFTRequest from dynamic proxies. The request returns a chosen User-Agent and the ICS, whose SQL
 * call yields the two GROUPS rows and whose getPageData marks only PAGES as registered. The server
 * test creates DeviceGroup and AssetPublication tables, adds a Smartphone group and a Desktop
 * group with a blank priority, and checks that ContentServer answers a phone with a 301 to the
 * suffixed page.
 */
package COM.AldeNo.Mobility.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Servlet.WebAppServer;

import com.fatwire.cs.core.mobility.device.Device;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

class CSDeviceResolverTest {

	/**
	 * A group's suffix is appended to this pagename: Site/Home becomes Site/Home_mobile for the
	 * Smartphone group, and site is left as it is.
	 */
	static final String URL = "http://host:8080/cs/Satellite?pagename=Site/Home&site=Site";

	/** DeviceGroup rows by priority: name, devicegroupsuffix, screendimensions, useragent. */
	static final List<String> COLS = Arrays.asList("name", "devicegroupsuffix", "screendimensions", "useragent");
	/**
	 * The Tablet row sets only screendimensions and the Smartphone row only a useragent.
	 */
	static final String[][] GROUPS = { { "Tablet", "_tablet", "700;1400;;", "" }, { "Smartphone", "_mobile", "", "iPhone" } };

	/**
	 * These are the only pages getPageData reports as registered; a redirect target outside this
	 * list yields no URL.
	 */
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
		// A one-element array, so the lambda can change the current row.
		int[] row = { 0 };
		return proxy(IList.class, (m, a) -> switch (m) {
			case "hasData" -> true;
			case "numRows" -> GROUPS.length;
			// Rows are 1-based: moveTo(1) selects GROUPS[0], and the result is true for any row up
			// to GROUPS.length. getValue reads row[0]-1, so it must follow a moveTo; unknown
			// columns give null.
			case "moveTo" -> (row[0] = (Integer) a[0]) <= GROUPS.length;
			case "getValue" -> COLS.contains(a[0]) ? GROUPS[row[0] - 1][COLS.indexOf(a[0])] : null;
			default -> null;
		});
	}

	static final ICS ICS = proxy(ICS.class, (m, a) -> {
		// Only the three-argument SQL call returns the group list; every other call gets null or a
		// default.
		if (m.equals("SQL") && a.length == 3)
			return groups();
		if (m.equals("getPageData")) {
			PageData page = new PageData((String) a[0]);
			// A page is marked registered only when its name is in PAGES, and that flag decides
			// whether a redirect URL is built.
			page.setRegistered(PAGES.contains(a[0]));
			return page;
		}
		return null;
	});

	static IFTRequest request(String userAgent) {
		// Answers only the User-Agent header and GetICSObject; every other call gets null.
		return proxy(IFTRequest.class, (m, a) -> m.equals("getHeader") && "User-Agent".equals(a[0]) ? userAgent : m.equals("GetICSObject") ? ICS : null);
	}

	@Test
	void resolvesDeviceAndItsGroupUrl() {
		CSDeviceResolver resolver = new CSDeviceResolver();
		IFTRequest phone = request("Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
		Device device = resolver.getDevice(URL, phone);
		assertEquals("apple_iphone", device.getId());
		assertEquals("Smartphone", device.getDeviceGroup().getName());
		// This URL is derived from the device found above; the tablet check below passes only the
		// request.
		assertEquals("http://host:8080/cs/Satellite?pagename=Site/Home_mobile&site=Site", resolver.getDeviceUrl(URL, phone, device));

		IFTRequest tablet = request("Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X) Mobile/15E148");
		assertEquals("http://host:8080/cs/Satellite?pagename=Site/Home_tablet&site=Site", resolver.getDeviceUrl(URL, tablet));

		// A desktop browser agent resolves to no device.
		assertNull(resolver.getDevice(URL, request("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:118.0) Gecko/20100101 Firefox/118.0")));
	}

	/** ContentServer sends a phone to its group's page though the Desktop group's priority is blank. */
	@Test
	void contentServerRedirectsPhoneWithBlankDesktopPriority() throws Exception {
		WebAppServer.Client client = WebAppServer.login();
		// Columns are created in this order, with id first as the primary key.
		String[] cols = { "id", "name", "devicegroupsuffix", "useragent", "screendimensions", "capabilities", "customfilters",
				"devicenamelist", "priority", "active", "status", "category" };
		List<String> table = new ArrayList<>(List.of("ftcmd", "createtable", "tablename", "DeviceGroup"));
		for (int i = 0; i < cols.length; i++)
			table.addAll(List.of("colname" + i, cols[i], "colvalue" + i, i == 0 ? "VARCHAR(32) PRIMARY KEY" : "VARCHAR(255)"));
		assertEquals(4, WebAppServer.errno(client.post("CatalogManager", table.toArray(new String[0]))));
		assertEquals(4, WebAppServer.errno(client.post("CatalogManager", "ftcmd", "createtable", "tablename", "AssetPublication",
				"colname0", "id", "colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "assetid", "colvalue1", "VARCHAR(32)")));
		// Each row gives id, name, suffix, useragent and priority; the Desktop row's priority is a
		// single space.
		for (String[] group : new String[][] { { "1", "Smartphone", "_mobile", "iPhone", "1" }, { "2", "Desktop", "", "", " " } }) {
			assertEquals(0, WebAppServer.errno(client.post("CatalogManager", "ftcmd", "addrow", "tablename", "DeviceGroup", "id", group[0],
					"name", group[1], "devicegroupsuffix", group[2], "useragent", group[3], "priority", group[4], "active", "Y",
					"status", "PL", "category", "m")));
			// Each group gets an AssetPublication row whose assetid is the group's own id.
			assertEquals(0, WebAppServer.errno(client.post("CatalogManager", "ftcmd", "addrow", "tablename", "AssetPublication",
					"id", group[0], "assetid", group[0])));
		}
		String page = "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\">home</FTCS>";
		// The source page takes site as its page criteria; Mobile/Home_mobile is the target the
		// phone should be sent to.
		WebAppServer.addPage(client, "Mobile/Home", "home.xml", page, "pagecriteria", "site");
		WebAppServer.addPage(client, "Mobile/Home_mobile", "home.xml", page);

		// The default HttpClient does not follow redirects, so the test sees the 301 and its
		// Location exactly as the server sent them.
		HttpResponse<String> phone = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppServer.url(
				"ContentServer?pagename=Mobile/Home&site=Site"))).header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X)")
				.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(301, phone.statusCode());
		assertTrue(phone.headers().firstValue("Location").orElse("").endsWith("pagename=Mobile/Home_mobile&site=Site"));
	}

	@Test
	void noRedirectToPageMissingFromCatalogOrAlreadyOnDevicePage() {
		// Site/Home_watch is not in PAGES, so there is no URL; the second URL is already the
		// _mobile page.
		assertNull(DeviceHelper.getRedirectUrl(ICS, URL, "_watch"));
		assertNull(DeviceHelper.getRedirectUrl(ICS, URL.replace("Home", "Home_mobile"), "_mobile"));
	}
}
