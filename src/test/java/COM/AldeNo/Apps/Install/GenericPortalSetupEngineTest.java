/*
 * Builds the folders and WL6Props.ini that BEAPortalSetupEngine is given, naming the domain
 * directory and web app cs, but makes portlet.xml a directory. It then checks that DEPLOYPORTLET
 * with a full set of portlet parameters returns false.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertFalse;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericPortalSetupEngineTest {

	@Test
	void aPortletIsNotReportedDeployedWhenItsDescriptorCannotBeRead(@TempDir Path tmp) throws Exception {
		// the portal's portlet.xml exists but cannot be read as a file
		Files.createDirectories(tmp.resolve("wl/cs/WEB-INF/portlet.xml"));
		Files.createDirectories(tmp.resolve("omii/app"));
		Files.writeString(tmp.resolve("omii/WL6Props.ini"), "WLDomainDir=" + tmp.resolve("wl") + "\nWebAppName=cs\n");
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		// Points $LOGDIR at the omii folder, which holds WL6Props.ini and the app folder.
		mgr.addVariable("$LOGDIR", tmp.resolve("omii").toString());
		BEAPortalSetupEngine engine = new BEAPortalSetupEngine();
		engine.setActionManager(mgr);
		Hashtable portlet = new Hashtable();
		portlet.put("NAME", "news");
		portlet.put("TITLE", "News");
		portlet.put("CLASS", "com.example.NewsPortlet");
		portlet.put("DESCRIPTION", "The news");

		assertFalse(engine.doAction("DEPLOYPORTLET", portlet, null));
	}
}
