/*
 * Checks that archiveCASWar keeps a copy of cas.war whose name carries a date and time stamp and
 * whose content matches the original. The engine is given an action manager so that its
 * CREATEDIRECTORY action can make the cas folder first.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CASWarBuilderTest {

	@Test
	void archiveKeepsADatedCopyOfTheCasWar(@TempDir Path tmp) throws Exception {
		Files.write(tmp.resolve("cas.war"), new byte[] { 4, 5, 6 });
		GenericSetupEngine engine = new GenericSetupEngine();
		engine.setActionManager(InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration()));
		Hashtable args = new Hashtable();
		args.put("DIRECTORY", tmp.resolve("cas").toString());
		// Creates the cas folder next to cas.war before archiving, through the engine's own
		// action.
		engine.doAction("CREATEDIRECTORY", args, null);

		new CASWarBuilder(tmp.toString(), engine).archiveCASWar();

		// Matches names such as cas- followed by six dash-separated number groups (2, 2, 4, 2, 2,
		// 2 digits) and .war.
		File[] copies = tmp.toFile().listFiles((d, n) -> n.matches("cas-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.war"));
		assertEquals(1, copies.length);
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(copies[0].toPath()));
	}
}
