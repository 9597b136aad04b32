/*
 * Runs XMLPost end to end against a local HTTP page. Each test writes one XML file into a
 * temporary folder and a properties file that names the page URL, one fixed argument and the
 * elements to post. It then runs doIt with the -s and -c switches. The page records each request
 * body and answers with the given text, so a test can check the fields sent or that an error
 * answer raises an exception. post sets the server field and stop ends it after each test.
 */
package COM.AldeNo.XML.Post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLPostTest {
	@TempDir
	Path dir;
	HttpServer server;
	/**
	 * A Vector, since the server's handler thread adds to it while the test thread reads it.
	 */
	final List<String> bodies = new Vector<>();

	void post(String answer) throws Exception {
		// The default settings accept files ending in .xml and name the answer texts that mean
		// success and failure.
		post(answer, "a.xml", "xmlpost.xmlfilenamefilter=.xml\nxmlpost.success=Success\nxmlpost.failure=Error\n");
	}

	/** Posts a folder of one file to a local page that answers with the given text. */
	void post(String answer, String file, String settings) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cs/ContentServer", x -> {
			bodies.add(new String(x.getRequestBody().readAllBytes()));
			byte[] b = answer.getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		Path in = Files.createDirectories(dir.resolve("in"));
		// Only TITLE and BODY are chosen in the settings. The spaces around the title and the B
		// tags in the body let the tests check trimming and kept markup.
		Files.writeString(in.resolve(file), "<ARTICLE><TITLE> First </TITLE><BODY>Hello <B>world</B></BODY><SKIP>x</SKIP></ARTICLE>");
		Path config = Files.writeString(dir.resolve("post.properties"), "xmlpost.url=http://127.0.0.1:" + server.getAddress().getPort()
				+ "/cs/ContentServer\nxmlpost.numargs=1\nxmlpost.argname1=pagename\n"
				+ "xmlpost.argvalue1=Demo/Post\npostTITLE=y\npostBODY=y\n" + settings);
		new XMLPost().doIt(new String[] { "-s" + in, "-c" + config });
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void postsTheChosenFieldsOfEachFile() throws Exception {
		post("<html>Success</html>");
		assertEquals(1, bodies.size());
		String body = bodies.get(0);
		assertTrue(body.contains("name=\"TITLE\"\r\n\r\nFirst\r\n"), body);
		assertTrue(body.contains("name=\"BODY\"\r\n\r\nHello <B>world</B>\r\n"));
		assertTrue(body.contains("name=\"pagename\"\r\n\r\nDemo/Post\r\n"));
		assertFalse(body.contains("SKIP"));
	}

	@Test
	void leftOutSettingsTakeTheirDefaultsAndTheExtensionMatchesInAnyCase() throws Exception {
		// With no settings, the filter, success and failure take their defaults, and a file named
		// a.Xml is still posted once.
		post("<html>Success</html>", "a.Xml", "");
		assertEquals(1, bodies.size());
	}

	@Test
	void anErrorAnswerFailsThePost() {
		XMLPost.XMLPostException e = assertThrows(XMLPost.XMLPostException.class, () -> post("Error: no such page"));
		// The answer contains the failure text, so doIt throws, with error number 1.
		assertEquals(1, e.getErrno());
	}
}
