/*
 * Writes an aldeno_xcel.ini holding a batch password encrypted with ftCryptoOldVersion, runs
 * UpgradeConfigValues.main on its directory and reloads the file as Properties. The password must
 * now be in the current encrypted form, and the other keys must be untouched.
 */
package COM.AldeNo.Security.Context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftCryptoOldVersion;

import com.fatwire.security.common.SecurityBasis;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeConfigValuesTest {

	@Test
	void reencryptsTheOldBatchPassword(@TempDir Path dir) throws Exception {
		String old = ftCryptoOldVersion.encrypt("secret", new byte[14]);
		Path ini = Files.writeString(dir.resolve("aldeno_xcel.ini"),
				"xcelerate.batchpass=" + old + "\nxcelerate.batchuser=admin\n");
		// main takes the directory that holds the ini and rewrites that same file, which is
		// reloaded below.
		UpgradeConfigValues.main(new String[] { dir.toString() });
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(ini.toFile())) {
			p.load(in);
		}
		String stored = p.getProperty("xcelerate.batchpass");
		// The stored value must be in the current encrypted form and decrypt back to the original
		// secret.
		assertTrue(SecurityBasis.getInstance().getSecurityCrypto().isEncrypted(stored));
		assertEquals("secret", Utilities.decryptString(stored));
		// Keys other than the password keep their values.
		assertEquals("admin", p.getProperty("xcelerate.batchuser"));
	}
}
