/*
 * Drives the servlets that run beside ContentServer and CatalogManager in the running web app,
 * over HTTP. Set-up calls go through a logged-in client, while checks often use a fresh client
 * without that login. Outcomes are judged by the number errno pulls from each answer, by response
 * headers and by bodies.
 */
package COM.AldeNo.Servlet;

import static COM.AldeNo.Servlet.WebAppServer.addPage;
import static COM.AldeNo.Servlet.WebAppServer.errno;
import static COM.AldeNo.Servlet.WebAppServer.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servlets beside ContentServer and CatalogManager, in the running web app: BlobServer,
 * CacheServer, TreeManager and CookieServer.
 */
class ServerJobsTest {

	private static final String CM = "CatalogManager";

	@Test
	void blobServerServesTheStoredFileOfARow(@TempDir Path uploads) throws Exception {
		WebAppServer.Client client = login();
		// createtable answers errno 4; the table's upload folder is a temporary directory, given
		// with a trailing slash.
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "BlobDocs", "uploadDir", uploads + "/",
				"colname0", "id", "colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "urlfile", "colvalue1", "VARCHAR(255)")));
		// Uploads note.txt, holding "blob body", into column urlfile of the row with id 7, which
		// the BlobServer query finds through blobkey id and blobwhere.
		assertEquals(0, errno(client.postFile(CM, "urlfile", "note.txt", "blob body", "ftcmd", "addrow",
				"tablename", "BlobDocs", "id", "7")));

		String query = "BlobServer?blobtable=BlobDocs&blobcol=urlfile&blobkey=id&blobheader=text/plain&blobwhere=";
		HttpResponse<String> blob = new WebAppServer.Client().get(query + "7");
		assertEquals("blob body", blob.body());
		assertEquals("text/plain", blob.headers().firstValue("Content-Type").orElse(""));
		// The Content-Disposition header carries the uploaded file's name, not the table's.
		assertTrue(blob.headers().firstValue("Content-Disposition").orElse("").contains("filename=note.txt"));
		// Key 8 has no row and answers HTTP 404.
		assertEquals(404, new WebAppServer.Client().get(query + "8").statusCode());
	}

	@Test
	void cacheServerFlushesACachedPage() throws Exception {
		WebAppServer.Client client = login();
		String xml = "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\"><p><CSVAR NAME=\"CS.UniqueID\"/></p></FTCS>";
		// The page prints CS.UniqueID and is added with cscacheinfo true; the repeated fetch
		// giving the same number shows it came from the cache.
		addPage(client, "ServerJobs/Uid", "uid.xml", xml, "cscacheinfo", "true");

		WebAppServer.Client browser = new WebAppServer.Client();
		String first = browser.get("ContentServer?pagename=ServerJobs/Uid").body();
		assertTrue(first.matches("<p>\\d+</p>"), first);
		assertEquals(first, browser.get("ContentServer?pagename=ServerJobs/Uid").body());
		// Flushes all pages through the logged-in client; the next fetch must render a new unique
		// id.
		assertTrue(client.get("CacheServer?all=true").body().contains("flushing all pages"));
		assertNotEquals(first, browser.get("ContentServer?pagename=ServerJobs/Uid").body());
	}

	@Test
	void treeManagerAddsAndListsNodes() throws Exception {
		WebAppServer.Client client = login();
		// createtree answers errno 10; addchild answers 0 and echoes the node code between tags.
		assertEquals(10, errno(client.post("TreeManager", "ftcmd", "createtree", "treename", "JobTree")));
		String added = client.post("TreeManager", "ftcmd", "addchild", "treename", "JobTree", "otype", "Topic", "oid", "1",
				"ncode", "first");
		assertEquals(0, errno(added));
		assertTrue(added.contains(">first<"), added);
		assertEquals(0, errno(client.post("TreeManager", "ftcmd", "addchild", "treename", "JobTree", "otype", "Topic",
				"oid", "2", "ncode", "second", "nrank", "2")));

		String children = client.post("TreeManager", "ftcmd", "getchildren", "treename", "JobTree", "orderby", "nrank");
		assertEquals(0, errno(children));
		// Ordered by nrank, first (given no nrank) must come before second (nrank 2); an index
		// above 0 also proves first is present.
		assertTrue(children.indexOf(">first<") > 0 && children.indexOf(">first<") < children.indexOf(">second<"), children);
		// A tree name that was never created answers -110.
		assertEquals(-110, errno(client.post("TreeManager", "ftcmd", "getchildren", "treename", "NoTree")));
		// movechild names the tree to move to in newtreename
		assertEquals(-106, errno(client.post("TreeManager", "ftcmd", "movechild", "treename", "JobTree", "node", "1")));
	}

	@Test
	void cookieServerSetsAllowedCookiesAndAnswersAGif() throws Exception {
		WebAppServer.Client browser = new WebAppServer.Client();
		// dark%20blue arrives as "dark blue" and comes back in Set-Cookie as dark_blue; timeout 60
		// becomes Max-Age=60.
		HttpResponse<String> set = browser.get("CookieServer?name=theme&value=dark%20blue&timeout=60&domain=example.com");
		String cookie = set.headers().firstValue("Set-Cookie").orElse("");
		assertTrue(cookie.startsWith("theme=dark_blue;") && cookie.contains("Max-Age=60")
				&& cookie.contains("Domain=example.com"), cookie);
		assertEquals("image/gif", set.headers().firstValue("Content-Type").orElse(""));
		assertTrue(set.body().startsWith("GIF89a"));

		// listed in satellite.properties; without the file only session cookie names are refused
		HttpResponse<String> refused = browser.get("CookieServer?name=set-cookie&value=x");
		// A refused name sets no cookie, yet the answer is still the GIF.
		assertFalse(refused.headers().firstValue("Set-Cookie").isPresent());
		assertEquals("image/gif", refused.headers().firstValue("Content-Type").orElse(""));
	}
}
