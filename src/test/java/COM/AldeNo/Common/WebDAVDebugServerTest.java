/*
 * Tests two servlets against pages stored at run time. The WebDAV test stores a text page and a
 * listing page whose EXECSQL and LOOP build a multistatus reply, then checks PROPFIND and GET on
 * WebDAVServer. The debug tests open a loopback socket as the debugger before the DebugServer
 * request starts on another thread. They answer each break with go, or with a variables query at
 * the third break, then compare the collected protocol lines and the page body.
 */
package COM.AldeNo.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * WebDAVServer answers WebDAV requests with the pages below webdav.root; DebugServer connects back
 * to a debugger listening at ft.debugport (1025, aldeno.ini sets no other) and steps through an XML
 * element, the way the Debugger client (Apps/Debugger/DebugSession) talks to it.
 */
class WebDAVDebugServerTest {

	/**
	 * Logs in afresh and stores xml inside an FTCS 1.2 root as the page's element e.xml, with args
	 * as its resargs1 value, and returns the logged-in client.
	 */
	private static WebAppServer.Client loginAndAddPage(String page, String xml, String args) throws Exception {
		return WebAppServer.addPage(WebAppServer.login(), page, "e.xml", "<?xml version=\"1.0\"?><FTCS Version=\"1.2\">" + xml
				+ "</FTCS>", "resargs1", args);
	}

	@Test
	void pagesBelowTheWebDAVRootAreListedAndRead() throws Exception {
		// Variables.who comes from the page's resargs1 "who=world", so the GET below expects
		// "Notes for world".
		loginAndAddPage("WebDAV/notes.txt", "Notes for <CSVAR NAME=\"Variables.who\"/>", "who=world");
		// The LIKE pattern needs the slash, so the listing page "WebDAV" itself is left out;
		// SUBSTRING at INDEX 7 drops the seven characters of "WebDAV/", turning WebDAV/notes.txt
		// into the href notes.txt.
		WebAppServer.Client client = loginAndAddPage("WebDAV", "<EXECSQL SQL=\"SELECT pagename FROM SiteCatalog WHERE pagename LIKE 'WebDAV/%'\""
				+ " LIST=\"pages\" TABLE=\"SiteCatalog\"/><multistatus xmlns=\"DAV:\"><LOOP LIST=\"pages\"><SUBSTRING"
				+ " STR=\"pages.pagename\" INDEX=\"7\" OUTSTR=\"file\"/><response><href>/cs/WebDAVServer/<CSVAR"
				+ " NAME=\"Variables.file\"/></href></response></LOOP></multistatus>", "");

		// PROPFIND goes to the root of WebDAVServer, which must answer with the WebDAV page's
		// output.
		HttpResponse<String> list = client.send("PROPFIND", "WebDAVServer/");
		assertEquals(200, list.statusCode());
		assertEquals("<multistatus xmlns=\"DAV:\"><response><href>/cs/WebDAVServer/notes.txt</href></response></multistatus>",
				list.body().trim());
		assertEquals("Notes for world", client.get("WebDAVServer/notes.txt").body().trim());
	}

	/**
	 * Runs a DebugServer request against a debugger at port 1025 that asks for the variables at the
	 * third break and lets every other break go on. @return the lines it got, then the page
	 */
	private static List<String> debug(WebAppServer.Client client, String query) throws Exception {
		List<String> lines = new ArrayList<>();
		// The socket must be listening before the request starts, because DebugServer connects to
		// it while serving the page; it takes one pending connection and listens on loopback only.
		try (ServerSocket debugger = new ServerSocket(1025, 1, InetAddress.getLoopbackAddress())) {
			// Limits accept to 30 seconds, so a server that never connects fails the test instead
			// of hanging it.
			debugger.setSoTimeout(30000);
			// The page request runs on its own thread because it does not return until the debug
			// session ends, while this thread has to answer the breaks.
			FutureTask<String> page = new FutureTask<>(() -> client.get("DebugServer?" + query).body());
			new Thread(page).start();
			try (Socket s = debugger.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				Writer out = new OutputStreamWriter(s.getOutputStream());
				int breaks = 0;
				// Reads until the server closes the stream or sends <DebugDone/>; that closing
				// line is not kept.
				for (String line; (line = in.readLine()) != null && !line.equals("<DebugDone/>");) {
					lines.add(line);
					// A break and the end of a variables listing both wait for a reply. With
					// breaks FTCS1, SETVAR2, CSVAR3 and CSVAR4 the replies are go, go, query at
					// CSVAR3, go after </DebugVariables> (counted fourth), then go.
					if (line.startsWith("<DebugBreak ") || line.equals("</DebugVariables>")) {
						out.write(++breaks == 3 ? "<QueryVariables/>\n" : "<DebugGo/>\n");
						out.flush();
					}
				}
			}
			// The trimmed page body is appended last, after the socket has closed, and the wait
			// for it is at most 30 seconds.
			lines.add(page.get(30, TimeUnit.SECONDS).trim());
		}
		return lines;
	}

	@Test
	void debugServerStopsAtEachTagOfTheSourceItSentAndListsTheVariables() throws Exception {
		WebAppServer.Client client = loginAndAddPage("DebugTest/Hello", "<SETVAR NAME=\"greeting\" VALUE=\"Hello\"/>"
				+ "<p><CSVAR NAME=\"Variables.greeting\"/>, <CSVAR NAME=\"Variables.who\"/>!</p>", "who=world");
		List<String> lines = debug(client, "pagename=DebugTest/Hello");

		assertEquals("<DebugSource ELEMENT=\"DebugTest/Hello\">", lines.get(0));
		List<String> codes = new ArrayList<>();
		List<String> breaks = new ArrayList<>();
		for (String line : lines) {
			// 15 is the length of <DebugCode ID=" and 42 the length of <DebugBreak
			// ELEMENT="DebugTest/Hello" ID=", so each substring takes the ID up to its closing
			// quote, for example FTCS1.
			if (line.startsWith("<DebugCode ID=\""))
				codes.add(line.substring(15, line.indexOf('"', 15)));
			else if (line.startsWith("<DebugBreak ELEMENT=\"DebugTest/Hello\" ID=\""))
				breaks.add(line.substring(42, line.indexOf('"', 42)));
		}
		assertEquals(List.of("FTCS1", "SETVAR2", "CSVAR3", "CSVAR4"), codes);
		// Every tag listed in the source must get a break, in the same order.
		assertEquals(codes, breaks);
		// the third break comes after SETVAR ran
		assertTrue(lines.contains("<DebugVariables ELEMENT=\"DebugTest/Hello\" ID=\"CSVAR3\">"), lines.toString());
		assertTrue(lines.contains("<DebugVariable LIST=\"Variables\" NAME=\"greeting\" VALUE=\"Hello\"/>"), lines.toString());
		assertTrue(lines.contains("<DebugVariable LIST=\"Variables\" NAME=\"who\" VALUE=\"world\"/>"), lines.toString());
		assertEquals("<p>Hello, world!</p>", lines.get(lines.size() - 1));

		// an element named by debugelementname is only shown to the debugger, not run
		lines = debug(client, "debugelementname=DebugTest/Hello");
		assertEquals("<DebugSource ELEMENT=\"DebugTest/Hello\">", lines.get(0));
		assertTrue(lines.contains("</DebugSource>"), lines.toString());
		assertFalse(lines.toString().contains("<DebugBreak"), lines.toString());
		// Nothing ran, so the page body appended by debug is empty.
		assertEquals("", lines.get(lines.size() - 1));
	}

	@Test
	void breaksAfterACallToAMissingElementStillNameThePage() throws Exception {
		// The JSP calls an element that does not exist, then flushes and prints the errno that the
		// call left.
		WebAppServer.Client client = WebAppServer.addPage(WebAppServer.login(), "DebugTest/Calls", "calls.jsp",
				"<%@ taglib prefix=\"cs\" uri=\"aldeno_cs/cs.tld\" %><cs:root><% ics.CallElement(\"DebugTest/Missing\", null); %>"
						+ "<cs:flush/><p><%= ics.GetErrno() %></p></cs:root>");
		List<String> lines = debug(client, "pagename=DebugTest/Calls");
		// A break whose ID starts with flush must still carry the calling page's name, and no line
		// may name the missing element.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("<DebugBreak ELEMENT=\"DebugTest/Calls\" ID=\"flush")), lines.toString());
		assertFalse(lines.toString().contains("ELEMENT=\"DebugTest/Missing\""), lines.toString());
		// -10 is the errno that GetErrno reports after the failed CallElement.
		assertEquals("<p>-10</p>", lines.get(lines.size() - 1));
	}
}
