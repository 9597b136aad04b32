/*
 * Encrypts a password through PropEditor.peEncrypt with an empty Descriptions set. It checks that
 * the stored form differs from the input and that peDecrypt returns the original.
 */
package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import COM.AldeNo.Apps.Properties.Descriptions;

import org.junit.jupiter.api.Test;

class PropEditorPasswordTest {

	@Test
	void encryptedPropertyPasswordDecryptsBack() {
		PropEditor pe = new PropEditor("aldeno.ini");
		pe.desc = Descriptions.getEmpty();
		String stored = pe.peEncrypt("db pass");
		assertNotEquals("db pass", stored);
		assertEquals("db pass", pe.peDecrypt(stored));
	}
}
