/*
 * Runs a JSP page that inserts a DeviceRepository row, reads it through DeviceRepository by its
 * type, removes it and reads again, all within one request through the page's ICS.
 */
package COM.AldeNo.Mobility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Servlet.WebAppServer;

import org.junit.jupiter.api.Test;

class DeviceRepositoryTest {

	@Test
	void getAndRemoveFindTheRepositoryByItsName() throws Exception {
		// a row of the devices-xml repository, then get and remove by that name, then get again
		String jsp = "<%@ page import=\"COM.AldeNo.Interfaces.*,COM.AldeNo.Mobility.*\" %><% ICS ics = (ICS) request.getAttribute(\"_ICS\");"
				+ " DeviceRepository dr = new DeviceRepository(ics); ics.SQL(\"DeviceRepository\", \"INSERT INTO DeviceRepository"
				+ " (id, type, urlrepository, active) VALUES (21, 'devices-xml', 'd.xml', 'F')\", null, -1, true, new StringBuffer());"
				+ " DeviceRepositoryObject o = dr.get(\"devices-xml\"); dr.remove(\"devices-xml\");"
				+ " %><%= o == null ? null : o.getId() %> <%= dr.get(\"devices-xml\") %>";
		// The page prints the first lookup's id, then the second lookup's result, which prints as
		// "null" when nothing is found; "21 null" therefore means the row was found and then
		// removed.
		assertEquals("21 null", WebAppServer.addPage(WebAppServer.login(), "Test/DeviceRepository", "repository.jsp", jsp)
				.get("ContentServer?pagename=Test/DeviceRepository").body().trim());
	}
}
