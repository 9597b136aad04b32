/*
 * Packs a folder holding web.xml and a small binary jar into cs.war with FileUtil.createWar, then
 * unpacks it with FileUtil.unarchive into another folder. It checks that both files come back byte
 * for byte and that unarchive returns 0.
 */
package COM.AldeNo.Apps.Install.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Util.ftUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@Test
	void warPackedFromFolderUnpacksToTheSameFiles(@TempDir Path tmp) throws Exception {
		Path dir = tmp.resolve("extracted_cs_war");
		Files.createDirectories(dir.resolve("WEB-INF/lib"));
		Files.writeString(dir.resolve("WEB-INF/web.xml"), "<web-app/>");
		Files.write(dir.resolve("WEB-INF/lib/a.jar"), new byte[] { 1, 2, 3 });
		String war = tmp.resolve("cs.war").toString();
		// The folder path is passed through ftUtil.osSafeSpec before createWar sees it.
		assertTrue(FileUtil.createWar(war, ftUtil.osSafeSpec(dir.toString()), true, "*.*"));

		Path out = tmp.resolve("ear");
		assertEquals(0, FileUtil.unarchive(war, out.toString()));
		assertEquals("<web-app/>", Files.readString(out.resolve("WEB-INF/web.xml")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out.resolve("WEB-INF/lib/a.jar")));
	}
}
