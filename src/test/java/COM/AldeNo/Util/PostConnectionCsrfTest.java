package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fatwire.security.util.CSRFUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PostConnectionCsrfTest {

	@Test
	void tokenOfTheSessionIsAcceptedForItOnly() throws Exception {
		OneRequest server = new OneRequest();
		PostConnection pc = new PostConnection("localhost", "test", server.port());
		pc.setCookies(new CookieWrapper[] { new CookieWrapper("JSESSIONID", "session-1") });
		pc.setURLParameters("/cs/CatalogManager");
		assertTrue(pc.connect());
		pc.postData(new MIMEEncoder());
		Matcher token = Pattern.compile("X-CSRF-Token: (.*)\r\n").matcher(server.get()[0]);
		assertTrue(token.find());
		// the server's check: the token made again from the request's session id
		assertEquals(CSRFUtility.encrypt("session-1"), token.group(1));
		assertNotEquals(CSRFUtility.encrypt("session-2"), token.group(1));
	}
}
