package COM.AldeNo.Common;

import static COM.AldeNo.Servlet.WebAppServer.errno;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Servlet.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * An element whose file extension belongs to a JSR-223 engine (.js: Nashorn) runs through
 * ContentServer's script path with ics bound.
 */
class ScriptElementTest {

	@Test
	void javaScriptElementRendersItsPageThroughIcs() throws Exception {
		WebAppServer.Client client = new WebAppServer.Client();
		assertEquals(0, errno(client.post("CatalogManager", "ftcmd", "login", "username", "ContentServer", "password", "AldeNo")));
		String js = "ics.StreamText('<p>JS to ' + ics.GetVar('who') + ', ' + 6 * 7 + '</p>');";
		assertEquals(0, errno(client.postFile("CatalogManager", "url", "hello.js", js, "ftcmd", "addrow",
				"tablename", "ElementCatalog", "elementname", "Test/Script")));
		assertEquals(0, errno(client.post("CatalogManager", "ftcmd", "addrow", "tablename", "SiteCatalog",
				"pagename", "Test/Script", "rootelement", "Test/Script", "csstatus", "live", "resargs1", "who=world")));

		WebAppServer.Client browser = new WebAppServer.Client();
		assertEquals("<p>JS to Tom, 42</p>", browser.get("ContentServer?pagename=Test/Script&who=Tom").body().trim());
		assertEquals("<p>JS to world, 42</p>", browser.get("ContentServer?pagename=Test/Script").body().trim());
	}
}
