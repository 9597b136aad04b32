/*
 * Feeds WebLogic6SetupEngine.generateAppServerSpecificXML a weblogic-web-app descriptor, keyed by
 * the engine's own descriptor file name. The descriptor has an empty jsp-descriptor followed by a
 * session-descriptor. The test checks that the output keeps the session setting and parses as XML.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebLogic6SetupEngineTest {

	@Test
	void aCustomisedDescriptorKeepsItsElementsAfterTheJspDescriptor(@TempDir Path tmp) throws Exception {
		// The WL6Props.ini sits in the folder set as $LOGDIR below, giving context root,
		// application folder and version.
		Files.writeString(tmp.resolve("WL6Props.ini"), "ContextRoot=cs\nWLApplicationDir=/opt/wl/apps/cs\nVersion=6\n");
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		mgr.addVariable("$LOGDIR", tmp.toString());
		WebLogic6SetupEngine engine = new WebLogic6SetupEngine();
		engine.setActionManager(mgr);
		engine.sAppXMLEntryName = engine.getAppServerDescriptorFilename();
		Hashtable ht = new Hashtable();
		ht.put(engine.sAppXMLEntryName, "<weblogic-web-app>\n<jsp-descriptor>\n</jsp-descriptor>\n"
				+ "<session-descriptor><session-param><param-name>TimeoutSecs</param-name>"
				+ "<param-value>600</param-value></session-param></session-descriptor>\n</weblogic-web-app>");

		// The parse below throws on output that is not well-formed, which fails the test even when
		// the text check passes.
		String xml = engine.generateAppServerSpecificXML(ht);

		assertTrue(xml.contains("<param-name>TimeoutSecs</param-name>"), xml);
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}
}
