/*
 * Runs the same two-step cycle on each of the three J2EESetupEngine subclasses. DEPLOYFILES
 * registers one JSP from a source folder, then FINISHDEPLOY named cs must pack omii/app/cs.war
 * under $LOGDIR with the file at /jsp/hello.jsp.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.jar.JarFile;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class J2EESetupEngineTest {

	@ParameterizedTest
	@ValueSource(classes = { Tomcat4SetupEngine.class, BEAPortalSetupEngine.class, IBMPortalSetupEngine.class })
	void aCycleThatOnlyDeploysFilesBuildsTheWar(Class<? extends J2EESetupEngine> type, @TempDir Path tmp) throws Exception {
		Path src = Files.createDirectories(tmp.resolve("files"));
		Files.writeString(src.resolve("hello.jsp"), "<p>hello</p>");
		Files.createDirectories(tmp.resolve("omii/app"));
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		mgr.addVariable("$LOGDIR", tmp.resolve("omii").toString());
		// The field is static, so a value left by an earlier parameter's run would carry into this
		// one; clearing it starts each engine type alike.
		J2EESetupEngine._WebXMLDocEditor = null;
		// Each type is built through its no-argument constructor, which every listed class must
		// therefore have.
		J2EESetupEngine engine = type.getDeclaredConstructor().newInstance();
		engine.setActionManager(mgr);
		Hashtable files = new Hashtable();
		files.put("NAME", "pages");
		files.put("SOURCE", src.toString());
		files.put("FILES", "hello.jsp");
		assertTrue(engine.doAction("DEPLOYFILES", files, null));
		Hashtable finish = new Hashtable();
		finish.put("NAME", "cs");
		finish.put("DIRECTORY", tmp.toString());
		finish.put("APPSERVERPATH", tmp.toString());

		assertTrue(engine.doAction("FINISHDEPLOY", finish, null));
		try (JarFile war = new JarFile(tmp.resolve("omii/app/cs.war").toFile())) {
			assertNotNull(war.getEntry("/jsp/hello.jsp"));
		}
	}
}
