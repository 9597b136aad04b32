/*
 * Checks that AssemblerEngine turns a Definition into a URI and back without loss. Each test
 * builds a Definition, assembles it, and compares either the URI text or the Definition that
 * disassembly returns. One engine comes from no properties; another comes from properties that set
 * the assemblers and the application paths.
 */
package com.fatwire.cs.core.uri;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AssemblerEngineTest {

	// Built as ServletRequest builds it when no ServletRequest.properties is found.
	private final AssemblerEngine engine = AssemblerEngine.newInstance(null, null);

	@Test
	void definitionComesBackFromItsUrl() throws Exception {
		Simple def = new Simple(false, Definition.SatelliteContext.CONTENT_SERVER, Definition.ContainerType.SERVLET,
				"http", "example.com:8080", Definition.AppType.CONTENT_SERVER, null);
		def.setQueryStringParameter("pagename", new String[] { "Site/Home Page" });
		def.setQueryStringParameter("c", new String[] { "a&b=c", "\u00e9" });
		URI uri = engine.assemble(def, "query");
		// Values are form-encoded in UTF-8: "/" becomes %2F, the space becomes "+", "&" and "="
		// become %26 and %3D, and é becomes its two bytes %C3%A9; the repeated "c" keeps its
		// order.
		assertEquals("http://example.com:8080/cs/ContentServer?pagename=Site%2FHome+Page&c=a%26b%3Dc&c=%C3%A9",
				uri.toString());

		// Disassembly must decode each value and gather both "c" values into one array, in the
		// order they were written.
		Definition back = engine.disassemble(uri, Definition.ContainerType.SERVLET);
		assertEquals("Site/Home Page", back.getParameters("pagename")[0]);
		assertArrayEquals(new String[] { "a&b=c", "\u00e9" }, back.getParameters("c"));
		assertEquals(Definition.AppType.CONTENT_SERVER, back.getAppType());
	}

	@Test
	void configuredPathsChooseTheApplication() throws Exception {
		Properties props = new Properties();
		props.setProperty(AssemblerEngine.getAssemblerClassnamePropName(1), QueryAssembler.class.getName());
		props.setProperty(AssemblerEngine.getAssemblerClassnamePropName(2), "");
		props.setProperty(Assembler.PROP_URIBASE_BLOB_SERVER, "/servlet/BlobServer");
		props.setProperty("path.SatelliteServer", "/ss/Satellite");
		AssemblerEngine configured = AssemblerEngine.newInstance(props, props);

		Simple blob = new Simple(false, Definition.SatelliteContext.CONTENT_SERVER, null, null, null,
				Definition.AppType.BLOB_SERVER, null);
		blob.setQueryStringParameter("blobkey", new String[] { "id" });
		URI uri = configured.assemble(blob, null);
		// The Definition has no scheme or host, so the URI is only the configured blob path and
		// the query.
		assertEquals("/servlet/BlobServer?blobkey=id", uri.toString());
		assertEquals(Definition.AppType.BLOB_SERVER, configured.disassemble(uri, null).getAppType());

		Simple viaSatellite = new Simple(false, Definition.SatelliteContext.SATELLITE_SERVER, null, null, null,
				Definition.AppType.CONTENT_SERVER, null);
		// The assembler name matches none that is configured, yet the Satellite Server context
		// still picks path.SatelliteServer; with no parameters, nothing follows the path.
		assertEquals("/ss/Satellite", configured.assemble(viaSatellite, "unknown").toString());
	}

	@Test
	void bareQueryStringIsRead() throws Exception {
		// ServletRequest hands over only the query string when the request has no URL.
		Definition def = engine.disassemble(new URI("pagename=Home&flag"), Definition.ContainerType.SERVLET);
		assertEquals("Home", def.getParameters("pagename")[0]);
		// A name with no "=" reads back as an empty string, not null.
		assertEquals("", def.getParameters("flag")[0]);
	}
}
