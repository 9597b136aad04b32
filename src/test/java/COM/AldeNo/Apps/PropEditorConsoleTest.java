/*
 * Runs PropEditor load, update and save over one aldeno.ini. Values already set, such as
 * cs.timeout, stay, and missing ft.version and bs.invalidheadernames are filled in.
 * hidden.encrypted becomes true, and the e-mail password is stored with an {AES} prefix that
 * SecurityBasis decrypts back. A second case expects a saved ft.version of 11.1.1.7.0 to become
 * 11.1.1.8.0.
 */
package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fatwire.security.common.SecurityBasis;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropEditorConsoleTest {

	/** The -nodisplay run, twice: defaults are filled, the password is encrypted once and read back. */
	@Test
	void consoleRunFillsDefaultsAndEncryptsPasswordsOnSave(@TempDir Path dir) throws Exception {
		String ini = dir.resolve("aldeno.ini").toString();
		Files.writeString(Path.of(ini), "cs.emailpassword=mail1\ncs.timeout=600\n");
		// The second pass loads what the first saved, so a single decrypt of the final value still
		// giving mail1 shows the password was not encrypted twice.
		for (int run = 0; run < 2; run++) {
			PropEditor pe = new PropEditor(ini);
			pe.LoadAllProps(ini);
			pe.UpdateProps();
			pe.doFileSave();
		}
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(ini)) {
			p.load(in);
		}
		assertEquals("600", p.getProperty("cs.timeout"));
		assertEquals("11.1.1.8.0", p.getProperty("ft.version"));
		assertEquals("Set-Cookie", p.getProperty("bs.invalidheadernames"));
		assertEquals("true", p.getProperty("hidden.encrypted"));
		String stored = p.getProperty("cs.emailpassword");
		assertTrue(stored.startsWith("{AES}"));
		assertEquals("mail1", SecurityBasis.getInstance().decryptAuthpassword(stored));
	}

	/** An ft.version older only in its patch number is raised to the latest on save. */
	@Test
	void consoleRunRaisesAnOlderPatchVersion(@TempDir Path dir) throws Exception {
		Path ini = dir.resolve("aldeno.ini");
		Files.writeString(ini, "ft.version=11.1.1.7.0\n");
		PropEditor pe = new PropEditor(ini.toString());
		pe.LoadAllProps(ini.toString());
		pe.doFileSave();
		assertTrue(Files.readString(ini).contains("ft.version=11.1.1.8.0"));
	}
}
