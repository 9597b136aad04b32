package COM.AldeNo.Servlet;

import static COM.AldeNo.Servlet.WebAppServer.addPage;
import static COM.AldeNo.Servlet.WebAppServer.errno;
import static COM.AldeNo.Servlet.WebAppServer.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fatwire.security.common.JavaSecurityCrypto;
import com.fatwire.security.common.SecurityFiles;
import com.fatwire.security.common.SecurityLogin;

import java.net.http.HttpResponse;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The filters and listeners that web.xml joins: site URLs rewritten and resolved by webreference.xml,
 * the Content-Security-Policy header, ContentServer's buffered answer, the session of a /cssl login
 * and the event engine stopped at shutdown; and a JSP element with the cs tags (JspTags).
 */
class WebAppFiltersTest {

	@Test
	void siteUrlsAreResolvedByTheirWebReferences() throws Exception {
		WebAppServer.Client client = addPage(login(), "Site/Home", "home.xml", "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\">"
				+ "<p>Home of <CSVAR NAME=\"Variables.lookuphost\"/></p></FTCS>");
		HttpResponse<String> home = client.get("site/home");
		assertEquals("<p>Home of " + WebAppServer.url("").replaceAll("/cs/$", "") + "</p>", home.body().trim());
		assertEquals("default-src 'self';", home.headers().firstValue("Content-Security-Policy").get());
		HttpResponse<String> index = client.get("site/index.html");
		assertEquals(301, index.statusCode());
		assertEquals("/cs/site/home", index.headers().firstValue("Location").get());
		assertEquals(404, client.get("site/none").statusCode());
		assertEquals(404, client.get("site/home&x").statusCode());
	}

	@Test
	void contentServerAnswersWhatItFlushedOnce() throws Exception {
		String ics = "<%@ page import=\"COM.AldeNo.Interfaces.ICS\" %><% ICS ics = (ICS) request.getAttribute(\"_ICS\");";
		WebAppServer.Client client = addPage(login(), "Filters/Flushed", "flushed.jsp",
				ics + " ics.StreamText(\"first \"); ics.FlushStream(); ics.StreamText(\"second\"); %>");
		assertEquals("first second", client.get("ContentServer?pagename=Filters/Flushed").body().trim());
		// more than the container's own buffer, then a failure: the answer is the error alone
		addPage(login(), "Filters/Failing", "failing.jsp", ics + " ics.StreamText(\"x\".repeat(50000));"
				+ " if (ics != null) throw new IllegalStateException(); %>");
		HttpResponse<String> failed = client.get("ContentServer?pagename=Filters/Failing");
		assertEquals(500, failed.statusCode());
		assertFalse(failed.body().contains("xxx"), failed.body());
	}

	@Test
	void secureLoginKeepsTheSharedKeyInTheNewSession() throws Exception {
		addPage(login(), "Filters/Session", "session.jsp", "<%= session.getAttribute(\"aeskey\") != null %>");
		Map<String, Object> login = new SecurityLogin().secureLogin(WebAppServer.url("cssl"), "cse.public_key.pem",
				"ContentServer".toCharArray(), "AldeNo".toCharArray(), false, false);
		PublicKey key = new SecurityFiles().getPublicKeyFromPEM("RSA", "cse.public_key.pem");
		JavaSecurityCrypto rsa = new JavaSecurityCrypto();
		login.put(rsa.encrypt("aessalt", key).substring(5), rsa.encrypt("salt", key).substring(5));
		List<String> pairs = new ArrayList<>();
		login.forEach((name, value) -> pairs.addAll(List.of(name, (String) value)));
		WebAppServer.Client browser = new WebAppServer.Client();
		assertEquals(0, errno(browser.post("cssl", pairs.toArray(new String[0]))));
		assertEquals("true", browser.get("ContentServer?pagename=Filters/Session").body().trim());
		assertEquals("false", new WebAppServer.Client().get("ContentServer?pagename=Filters/Session").body().trim());
	}

	/**
	 * ContentServer's start publishes its event manager, which CSShutdownListener stops. The web app
	 * is shared by the tests, so its listener is run here on a stand-in of the published manager.
	 */
	@Test
	void shutdownStopsTheEventManagerThatTheStartPublished() throws Exception {
		String jsp = "<%@ page import=\"COM.AldeNo.Platform.IFTEventManager,java.lang.reflect.*\" %><%"
				+ " Object published = application.getAttribute(\"EVENT_MANAGER\"); final StringBuilder calls = new StringBuilder();"
				+ " application.setAttribute(\"EVENT_MANAGER\", Proxy.newProxyInstance(IFTEventManager.class.getClassLoader(),"
				+ " new Class<?>[] { IFTEventManager.class }, new InvocationHandler() {"
				+ " public Object invoke(Object p, Method m, Object[] a) { calls.append(m.getName()); return null; } }));"
				+ " new COM.AldeNo.Util.CSShutdownListener().contextDestroyed(new javax.servlet.ServletContextEvent(application));"
				+ " application.setAttribute(\"EVENT_MANAGER\", published); %><%= published.getClass().getSimpleName() %> <%= calls %>";
		assertEquals("EventManagerImpl StopEventEngine",
				addPage(login(), "Filters/Shutdown", "shutdown.jsp", jsp).get("ContentServer?pagename=Filters/Shutdown").body().trim());
	}

	@Test
	void jspElementWithTheCsTagsRenders() throws Exception {
		String jsp = "<%@ taglib prefix=\"cs\" uri=\"aldeno_cs/cs.tld\" %><cs:root><p>Hello <%= ics.GetVar(\"who\") %></p>"
				+ "<cs:flush/><p>after the flush</p></cs:root>";
		assertEquals("<p>Hello Ann</p><p>after the flush</p>",
				addPage(login(), "Filters/Tags", "tags.jsp", jsp).get("ContentServer?pagename=Filters/Tags&who=Ann").body().trim());
	}
}
