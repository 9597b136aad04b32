package COM.AldeNo.Servlet;

import static COM.AldeNo.Servlet.WebAppServer.addPage;
import static COM.AldeNo.Servlet.WebAppServer.errno;
import static COM.AldeNo.Servlet.WebAppServer.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's jobs through its servlets in a container, against HSQLDB: system catalogs and
 * login, table work, pages from XML, JSP and script elements (.js: Nashorn, with ics bound).
 */
class WebAppJobsTest {

	private static final String CM = "CatalogManager";

	@Test
	void initializedSystemHasItsCatalogsAndDefaultUsers() throws Exception {
		WebAppServer.Client client = new WebAppServer.Client();
		assertEquals(-2, errno(client.post(CM, "ftcmd", "login", "username", "ContentServer", "password", "wrong")));
		// the users catalog is closed to a client without a login session
		assertEquals(-3, errno(client.get(CM + "?ftcmd=selectrow(s)&tablename=SystemUsers").body()));

		client = login();
		String info = client.get(CM + "?ftcmd=selectrow(s)&tablename=SystemInfo").body();
		for (String catalog : new String[] { "ElementCatalog", "SiteCatalog", "SystemUsers", "SystemACL", "SystemEvents" })
			assertTrue(info.contains(">" + catalog + "<"), catalog);
		String users = client.get(CM + "?ftcmd=selectrow(s)&tablename=SystemUsers").body();
		assertEquals(0, errno(users));
		assertTrue(users.contains(">DefaultReader<"), users);
	}

	@Test
	void rowsOfANewTableWithAnUploadedFile(@TempDir Path uploads) throws Exception {
		WebAppServer.Client client = login();
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "Notes", "uploadDir", uploads.toString(),
				"colname0", "id", "colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "title", "colvalue1", "VARCHAR(64)",
				"colname2", "urlbody", "colvalue2", "VARCHAR(255)")));
		assertEquals(0, errno(client.postFile(CM, "urlbody", "body.txt", "first body", "ftcmd", "addrow",
				"tablename", "Notes", "id", "1", "title", "First")));
		assertEquals("first body", Files.readString(uploads.resolve("body.txt")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "addrow", "tablename", "Notes", "id", "2", "title", "Second")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "updaterow", "tablename", "Notes", "id", "2", "title", "Changed")));

		String one = client.get(CM + "?ftcmd=selectrow(s)&tablename=Notes&id=1").body();
		assertTrue(one.contains("First") && one.contains("body.txt") && !one.contains("Changed"), one);
		assertEquals(0, errno(client.post(CM, "ftcmd", "deleterow", "tablename", "Notes", "id", "1")));
		String rows = client.get(CM + "?ftcmd=selectrow(s)&tablename=Notes").body();
		assertTrue(rows.contains("Changed") && !rows.contains("First"), rows);

		assertEquals(-103, errno(client.get(CM + "?ftcmd=selectrow(s)&tablename=NoSuchTable").body()));
	}

	@Test
	void versionedObjectTableStoresEachVersionOfAnObject() throws Exception {
		WebAppServer.Client client = login();
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "Objects", "systable", "obj",
				"version", "yes", "colname0", "title", "colvalue0", "VARCHAR(64)")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "addrow", "tablename", "Objects", "id", "5", "version", "1",
				"title", "One")));
		assertEquals(0, errno(client.post(CM, "ftcmd", "addrow", "tablename", "Objects", "id", "5", "version", "2",
				"title", "Two")));
		String rows = client.get(CM + "?ftcmd=selectrow(s)&tablename=Objects").body();
		assertTrue(rows.contains("One") && rows.contains("Two"), rows);
	}

	@Test
	void batchOfRowsIsWrittenAtEachCommitOfItsContext() throws Exception {
		WebAppServer.Client client = login();
		assertEquals(4, errno(client.post(CM, "ftcmd", "createtable", "tablename", "Batched", "colname0", "id",
				"colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "title", "colvalue1", "VARCHAR(64)")));
		String add = " l = new FTValList(); l.setValString(\"ftcmd\", \"addrow\"); l.setValString(\"tablename\", \"Batched\");"
				+ " l.setValString(\"id\", \"%s\"); l.setValString(\"title\", \"%s\"); ics.CatalogManager(l, bc);";
		String jsp = "<%@ page import=\"COM.AldeNo.Interfaces.*\" %><% ICS ics = (ICS) request.getAttribute(\"_ICS\");"
				+ " Object bc = ics.StartBatchContext(); FTValList l;" + String.format(add, "1", "One")
				+ " boolean first = ics.CommitBatchedCommands(bc);" + String.format(add, "2", "Two")
				+ " %><%= first %> <%= ics.CommitBatchedCommands(bc) %>";
		assertEquals("true true", addPage(client, "Test/Batch", "batch.jsp", jsp).get("ContentServer?pagename=Test/Batch")
				.body().trim());
		String rows = client.get(CM + "?ftcmd=selectrow(s)&tablename=Batched").body();
		assertTrue(rows.contains(">One<") && rows.contains(">Two<"), rows);
	}

	@Test
	void pagesRunTheirXmlJspOrScriptElementWithTheirArguments() throws Exception {
		WebAppServer.Client client = login();
		String xml = "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\"><SETVAR NAME=\"greeting\" VALUE=\"Hello, Variables.who!\"/>"
				+ "<p><CSVAR NAME=\"Variables.greeting\"/></p></FTCS>";
		String jsp = "<%@ page import=\"COM.AldeNo.Interfaces.ICS\" %><p>JSP to <%= ((ICS) request.getAttribute(\"_ICS\"))"
				+ ".GetVar(\"who\") %>, <%= 6 * 7 %></p>";
		String js = "ics.StreamText('<p>JS to ' + ics.GetVar('who') + ', ' + 6 * 7 + '</p>');";
		for (String[] element : new String[][] { { "Test/Xml", "hello.xml", xml }, { "Test/Jsp", "hello.jsp", jsp },
				{ "Test/Script", "hello.js", js } }) {
			addPage(client, element[0], element[1], element[2], "resargs1", "who=world");
		}

		WebAppServer.Client browser = new WebAppServer.Client();
		assertEquals("<p>Hello, Tom!</p>", browser.get("ContentServer?pagename=Test/Xml&who=Tom").body().trim());
		assertEquals("<p>Hello, world!</p>", browser.get("ContentServer?pagename=Test/Xml").body().trim());
		assertEquals("<p>JSP to Tom, 42</p>", browser.get("ContentServer?pagename=Test/Jsp&who=Tom").body().trim());
		assertEquals("<p>JSP to world, 42</p>", browser.get("ContentServer?pagename=Test/Jsp").body().trim());
		assertEquals("<p>JS to Tom, 42</p>", browser.get("ContentServer?pagename=Test/Script&who=Tom").body().trim());
		assertEquals("<p>JS to world, 42</p>", browser.get("ContentServer?pagename=Test/Script").body().trim());
		assertEquals(404, browser.get("ContentServer?pagename=Test/None").statusCode());
		assertFalse(browser.get("ContentServer?pagename=Test/None").body().contains("Hello"));
	}

	@Test
	void jspElementKeepsItsIcsAfterCallingAnother() throws Exception {
		WebAppServer.Client client = addPage(login(), "Test/Inner", "inner.jsp", "<p>inner</p>");
		addPage(client, "Test/Outer", "outer.jsp", "<%@ page import=\"COM.AldeNo.Interfaces.ICS\" %><% ICS ics = (ICS)"
				+ " request.getAttribute(\"_ICS\"); ics.CallElement(\"Test/Inner\", null); %>"
				+ "<%= request.getAttribute(\"_ICS\") == ics %>");
		assertEquals("<p>inner</p>true", client.get("ContentServer?pagename=Test/Outer").body().trim());
	}

	@Test
	void jspElementReadsTheBodyOfAPostThatWaitsForContinue() throws Exception {
		addPage(login(), "Test/Posted", "posted.jsp", "<%@ page import=\"COM.AldeNo.Interfaces.ICS\" %><%= new String(((ICS)"
				+ " request.getAttribute(\"_ICS\")).GetBin(\"ZPostedRawDataBytes\")) %>");
		// the client sends the body only once the server reads it (100 Continue), as curl does with larger bodies
		HttpRequest post = HttpRequest.newBuilder(URI.create(WebAppServer.url("ContentServer?pagename=Test/Posted")))
				.header("Content-Type", "text/plain").expectContinue(true).POST(HttpRequest.BodyPublishers.ofString("a note"))
				.build();
		assertEquals("a note", HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body().trim());
	}
}
