/*
 * Runs a secure login end to end without a servlet container. FormPoster posts the login to a
 * one-shot listener, and the captured body and content type are replayed into SecureLoginFilter
 * through proxied servlet objects. A second listener catches the login the filter forwards, whose
 * password must decrypt through SecurityBasis back to the typed one.
 */
package COM.AldeNo.Security.SecureLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.OneRequest;
import COM.AldeNo.Util.ftStatusCode;

import com.fatwire.security.common.SecurityBasis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class SecureLoginFilterTest {

	/**
	 * Every call on the proxy returns the map entry for the method's name, whatever the arguments;
	 * an unlisted method returns null, and for a primitive return type the proxy then throws
	 * NullPointerException, so such methods the filter calls must be listed.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answers.get(m.getName()));
	}

	@Test
	void formPosterLoginReachesCatalogManagerDecrypted() throws Exception {
		OneRequest cssl = new OneRequest();
		FormPoster fp = new FormPoster();
		fp.setURL("http://localhost:" + cssl.port() + "/cs/ContentServer");
		fp.login(true, new ftStatusCode(), "admin", "pass word");
		String[] login = cssl.get();
		assertTrue(login[0].startsWith("POST /cs/cssl "));
		// Captures the header value case-insensitively up to the line end, so the replayed request
		// carries the exact type FormPoster sent.
		Matcher type = Pattern.compile("(?i)content-type: (.*)\r\n").matcher(login[0]);
		assertTrue(type.find());

		ByteArrayInputStream body = new ByteArrayInputStream(login[1].getBytes());
		ServletInputStream in = new ServletInputStream() {
			public int read() { return body.read(); }
			public boolean isFinished() { return body.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { answer.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		// This listener's port is given as the request's local port, and the forwarded login is
		// expected to arrive here.
		OneRequest catalog = new OneRequest();
		HttpServletRequest request = proxy(HttpServletRequest.class, Map.of("getContentType", type.group(1),
				"getContentLength", login[1].length(), "getInputStream", in, "getScheme", "http",
				"getLocalName", "localhost", "getLocalPort", catalog.port(), "getContextPath", "/cs"));
		SecureLoginFilter filter = new SecureLoginFilter();
		filter.init(proxy(FilterConfig.class, Map.of("getServletContext", proxy(ServletContext.class, Map.of()))));
		// The chain is null, so the test passes only if the filter handles this login without
		// calling the chain.
		filter.doFilter(request, proxy(HttpServletResponse.class, Map.of("getOutputStream", out)), null);

		String[] catalogLogin = catalog.get();
		assertTrue(catalogLogin[0].startsWith("POST /cs/CatalogManager "), catalogLogin[0]);
		// Anchored to the whole body; the password group allows no whitespace, so the space in
		// "pass word" must not arrive as plain text.
		Matcher forwarded = Pattern.compile("^ftcmd=login&username=(.*)&password=(\\S*)$").matcher(catalogLogin[1]);
		assertTrue(forwarded.find(), catalogLogin[1]);
		assertEquals("admin", forwarded.group(1));
		assertEquals("pass word", SecurityBasis.getInstance().decryptAuthpassword(forwarded.group(2)));
	}
}
