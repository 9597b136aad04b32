/*
 * Uses one HttpAccess against a local page that records each request's Cookie and X-CSRF-Token
 * headers and answers 404 with no body. The first answer sets a session cookie and later answers
 * expire it, so three posts show the cookie sent only while it is set. The token from the
 * RequestState is on every request. A last post names a file that does not exist and must fail
 * with an HttpAccessException wrapping FileNotFoundException.
 */
package com.fatwire.cs.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HttpAccessTest {

	// One HttpAccess is one session, as the mirror and catalog import use it.
	@Test
	void keepsTheSessionAcrossRequestsAndReportsAMissingFile() throws Exception {
		List<String> seen = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cs/CatalogManager", ex -> {
			seen.add(ex.getRequestHeaders().getFirst("Cookie") + " " + ex.getRequestHeaders().getFirst("X-CSRF-Token"));
			// seen.size() is 1 only on the first request, since its entry was added just before.
			ex.getResponseHeaders().add("Set-Cookie", seen.size() == 1 ? "JSESSIONID=s1" : "JSESSIONID=gone; Max-Age=0");
			// A length of -1 sends no body, so the response body read back is empty.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		try {
			HttpAccess access = new HttpAccess(new HostConfig("127.0.0.1", server.getAddress().getPort(), "http"));
			RequestState state = new RequestState();
			// The state is set before any execute, so every request carries the token t1.
			state.setX_csrf_token("t1");
			access.setState(state);
			for (int ni = 0; ni < 3; ni++) {
				Post post = new Post();
				post.setUrl("/cs/CatalogManager");
				post.addMultipartData("ftcmd", "mirrorgetconfig");
				Response res = access.execute(post);
				assertEquals(404, res.getStatusCode());
				assertEquals(0, res.getResponseBody().length);
				// Each response is closed before the next request.
				res.close();
			}
			// The first request has no cookie yet and the second sends s1. The third sends none,
			// because the second answer ended the cookie with Max-Age=0.
			assertEquals(List.of("null t1", "JSESSIONID=s1 t1", "null t1"), seen);

			Post post = new Post();
			post.setUrl("/cs/CatalogManager");
			// The third argument is read as a file path, and no file exists there.
			post.addMultipartData("url", "a.txt", "/no/such/dir/a.txt");
			HttpAccessException e = assertThrows(HttpAccessException.class, () -> access.execute(post));
			assertInstanceOf(FileNotFoundException.class, e.getCause());
		} finally {
			server.stop(0);
		}
	}
}
