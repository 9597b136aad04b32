/*
 * Runs PropEditor on an aldeno.ini in a temporary folder and reads the file back with Properties.
 * Both cases check that cs.emailpassword is stored so that a single ftCrypto.decrypt returns the
 * plain text. One case does two full load, update and save runs; the other calls setProperty on a
 * file already marked hidden.encrypted.
 */
package COM.AldeNo.Apps.Install.Silent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Util.ftCrypto;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropEditorTest {

	/** The second run finds ft.version, which once made it encrypt the encrypted e-mail password again. */
	@Test
	void silentRunsKeepThePasswordEncryptedOnce(@TempDir Path dir) throws Exception {
		String ini = dir.resolve("aldeno.ini").toString();
		Files.writeString(Path.of(ini), "cs.emailpassword=mail1\n");
		// Each pass builds a new editor on the same file, so the second pass reads exactly what
		// the first one saved.
		for (int run = 0; run < 2; run++) {
			PropEditor pe = new PropEditor(ini);
			pe.LoadAllProps(ini, false);
			pe.UpdateProps();
			pe.doFileSave();
		}
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(ini)) {
			p.load(in);
		}
		assertEquals("mail1", ftCrypto.decrypt(p.getProperty("cs.emailpassword")));
	}

	/** A plain password set into an encrypted file is stored as given, encrypted. */
	@Test
	void setPropertyStoresThePlainPassword(@TempDir Path dir) throws Exception {
		String ini = dir.resolve("aldeno.ini").toString();
		Files.writeString(Path.of(ini), "hidden.encrypted=true\ncs.emailpassword=" + ftCrypto.encrypt("mail1") + "\n");
		PropEditor pe = new PropEditor(ini);
		pe.LoadAllProps(ini, false);
		// No doFileSave follows, so setProperty by itself has to have written the file before it
		// is read back.
		pe.setProperty("cs.emailpassword", "0123456789abcdef0123456789abcdef", "false", false);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(ini)) {
			p.load(in);
		}
		assertEquals("0123456789abcdef0123456789abcdef", ftCrypto.decrypt(p.getProperty("cs.emailpassword")));
	}
}
