/*
 * Loads appserver.xml from the classpath into a table of EngineConfigurator entries and checks
 * that WEBLOGIC and TOMCAT4 are present. It also checks that the class each entry names loads and
 * is a CSSetupEngine subtype; a class that cannot be found makes Class.forName throw and fails the
 * test.
 */
package COM.AldeNo.Apps.Install.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.CSSetupEngine;
import COM.AldeNo.Apps.Install.InstallActionManager;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class EngineConfigReaderTest {

	@Test
	void everyAppServerEntryNamesASetupEngine() throws Exception {
		Hashtable servers = new Hashtable();
		EngineConfigReader.loadAvailableServer("COM/AldeNo/Apps/Install/common/appserver.xml", servers,
				InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration()));
		assertTrue(servers.containsKey("WEBLOGIC") && servers.containsKey("TOMCAT4"));
		for (Object o : servers.values())
			assertTrue(CSSetupEngine.class.isAssignableFrom(Class.forName(((EngineConfigurator) o).getClassName())));
	}
}
