/*
 * Writes a small XML file with two property elements and runs extractCASInfoFromXMLFile with the
 * element name, the name and value attribute names and the wanted name value. It checks that the
 * matched element's value lands in the action manager's variables. It also checks that a name
 * value matching no element makes the call return false.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractCASInfoTest {

	@Test
	void casSettingIsReadIntoAVariable(@TempDir Path tmp) throws Exception {
		Path sso = tmp.resolve("SSOConfig.xml");
		Files.writeString(sso, "<beans><bean><property name=\"casUrl\" value=\"http://host/cas\"/>"
				+ "<property name=\"other\" value=\"x\"/></bean></beans>");
		// The engine is handed this manager, so the variable it sets can be read back from it.
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		GenericSetupEngine engine = new GenericSetupEngine();
		engine.setActionManager(mgr);
		Hashtable args = new Hashtable();
		args.put("FILE", sso.toString());
		args.put("ELEMENTNAME", "property");
		args.put("ELEMENTNAMEATTRIBUTE", "name");
		args.put("ELEMENTVALUEATTRIBUTE", "value");
		args.put("ELEMENTNAMEATTRIBUTEVALUE", "casUrl");
		assertTrue(engine.extractCASInfoFromXMLFile(args));
		assertEquals("http://host/cas", mgr.getVariable("casUrl"));

		// Only the searched name value changes; the file and attribute names stay as before, so
		// false comes from no element having name=missing.
		args.put("ELEMENTNAMEATTRIBUTEVALUE", "missing");
		assertFalse(engine.extractCASInfoFromXMLFile(args));
	}
}
