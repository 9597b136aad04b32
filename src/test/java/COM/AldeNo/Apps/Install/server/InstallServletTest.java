package COM.AldeNo.Apps.Install.server;

import static COM.AldeNo.Servlet.WebAppServer.errno;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Servlet.WebAppServer.Client;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallServletTest {

	@Test
	void installerFindsHelloCSAndRunsACommandInItsInstallFolder(@TempDir Path dir) throws Exception {
		Client client = new Client();
		// the installer's HelloCS test looks for this text in the page
		assertTrue(client.get("HelloCS").body().contains("It worked"));
		// in the web app's own folder (no ominstallinfo) there is no action list to run
		assertEquals(-300, errno(client.post("Install")));

		Files.createDirectory(dir.resolve("ominstallinfo"));
		Files.writeString(dir.resolve("ominstallinfo/omii.ini"), "CSInstallAccountName=ContentServer\nCSInstallDirectory="
				+ dir.toString().replace('\\', '/') + "\n");
		Files.writeString(dir.resolve("aldeno.ini"), "cs.dsn=csDataSource\n");
		String answer = client.post("Install", "COMMANDNAME", "SETJSPROOT", "USERNAME", "ContentServer", "PASSWORD",
				"AldeNo", "JSPRootPath", "/opt/cs/", "INSTALLDIR", dir.toString());
		assertEquals(1, errno(answer));
		Properties ini = new Properties();
		try (Reader in = Files.newBufferedReader(dir.resolve("aldeno.ini"))) {
			ini.load(in);
		}
		assertEquals("/opt/cs/jsp", ini.getProperty("cs.jsproot"));
		assertEquals("csDataSource", ini.getProperty("cs.dsn"));
	}

	@Test
	void upgradeRunsOnlyForAKnownVersionWithSomethingToImport() throws Exception {
		Client client = new Client();
		// files and page given, no UPGRADEFROM: no version matches, nothing is upgraded
		assertEquals(1, errno(client.post("Install", "COMMANDNAME", "UPGRADE", "FILENAMES", "MimeType.html", "PAGENAME",
				"Upgrade/Page")));
		// a known version, but neither page nor catalog folder: refused
		assertEquals(-106, errno(client.post("Install", "COMMANDNAME", "UPGRADE", "UPGRADEFROM", "Burns", "UPGRADETO",
				"Next")));
	}
}
