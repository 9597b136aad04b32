/*
 * Checks two things PostConnection does against small local servers. First, a post carries an
 * X-CSRF-Token header derived from the session cookie it was given. Second, with an output
 * directory set, the page text in front of the status comment is written to a file. The first test
 * reads the raw request that the OneRequest helper captured; the second uses the JDK HttpServer.
 * Both set the URL and call connect before postData.
 */
package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fatwire.security.util.CSRFUtility;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostConnectionCsrfTest {

	@Test
	void tokenOfTheSessionIsAcceptedForItOnly() throws Exception {
		OneRequest server = new OneRequest();
		PostConnection pc = new PostConnection("localhost", "test", server.port());
		pc.setCookies(new CookieWrapper[] { new CookieWrapper("JSESSIONID", "session-1") });
		pc.setURLParameters("/cs/CatalogManager");
		assertTrue(pc.connect());
		pc.postData(new MIMEEncoder());
		// The token is taken up to the CRLF that ends its header line, so the pattern relies on
		// the raw request text keeping CRLF line ends.
		Matcher token = Pattern.compile("X-CSRF-Token: (.*)\r\n").matcher(server.get()[0]);
		assertTrue(token.find());
		// the server's check: the token made again from the request's session id
		assertEquals(CSRFUtility.encrypt("session-1"), token.group(1));
		// A token made from another session id must differ, so the header is bound to session-1
		// and is not a fixed value.
		assertNotEquals(CSRFUtility.encrypt("session-2"), token.group(1));
	}

	@Test
	void theOutputFileHoldsTheBodyBeforeTheStatus(@TempDir Path dir) throws Exception {
		// Port 0 on the loopback address lets the system pick a free port, read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cs/ContentServer", ex -> {
			ex.getResponseHeaders().add("Content-Type", "text/html");
			ex.getResponseHeaders().add("Connection", "close");
			// The page ends with a CRLF and then the status comment; the file is expected to hold
			// only the text before both.
			byte[] answer = "<p>page</p>\r\n<!--FTCS result=true-->".getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			PostConnection pc = new PostConnection("localhost", "test", server.getAddress().getPort());
			pc.setURLParameters("/cs/ContentServer");
			pc.setOutputFileDirectory(dir.toString());
			assertTrue(pc.connect());
			assertTrue(pc.postData(new MIMEEncoder()));
			assertEquals("<p>page</p>", Files.readString(Path.of(pc.getOutputFileName())));
		} finally {
			server.stop(0);
		}
	}
}
