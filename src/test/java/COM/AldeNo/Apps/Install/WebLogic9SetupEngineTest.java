/*
 * Gives WebLogic9SetupEngine a descriptor whose context root is cs while WL6Props.ini names
 * /sites/. It checks that the generated XML has exactly one context-root, holding sites, and a
 * local-path equal to WLApplicationDir.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebLogic9SetupEngineTest {

	@Test
	void redeployWithANewContextRootLeavesOneContextRootAndMapsTheApplicationDirectory(@TempDir Path tmp) throws Exception {
		// ContextRoot carries slashes on both sides; the expected value sites shows they are
		// trimmed.
		Files.writeString(tmp.resolve("WL6Props.ini"), "ContextRoot=/sites/\nWLApplicationDir=/opt/wl/apps/cs\nVersion=9\n");
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		mgr.addVariable("$LOGDIR", tmp.toString());
		WebLogic9SetupEngine engine = new WebLogic9SetupEngine();
		engine.setActionManager(mgr);
		engine.sAppXMLEntryName = engine.getAppServerDescriptorFilename();
		Hashtable ht = new Hashtable();
		ht.put(engine.sAppXMLEntryName, "<weblogic-web-app><context-root>cs</context-root></weblogic-web-app>");

		String xml = engine.generateAppServerSpecificXML(ht);

		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// every occurrence; a kept old root plus the new one would give 2.
		assertEquals(1, xml.split("<context-root>", -1).length - 1, xml);
		assertTrue(xml.contains("<context-root>sites</context-root>"), xml);
		assertTrue(xml.contains("<local-path>/opt/wl/apps/cs</local-path>"), xml);
	}
}
