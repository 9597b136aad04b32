/*
 * Builds ftJDialog instances on a fresh action manager, adds one password field or checkbox, and
 * calls verify or setToHash directly. A letters-only password fails the length-and-strength check
 * with the weak-strength message, while the same word with a digit passes. A blank optional
 * password verifies, and a preselected checkbox stores the string true.
 */
package COM.AldeNo.Apps.Install.Silent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PasswordStrengthTest {

	/** A password field with ENSURELENGTH and STRENGHT, on an interactive install. */
	private static ftJDialog dialog(String sKey, String sPassword) {
		Hashtable params = new Hashtable();
		params.put("ENSURELENGTH", "8");
		params.put("STRENGHT", "TRUE");
		ftJDialog dlg = new ftJDialog(null, "Passwords", 1,
				InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration()));
		dlg.addPasswordField(sKey, sKey, sPassword, true, false, params);
		// Gives the dialog a fresh, empty value table before it is checked.
		dlg.m_htValues = new Hashtable();
		return dlg;
	}

	@Test
	void weakPasswordIsRefusedAndStrongOneAccepted() {
		ftJDialog weak = dialog("WeakPassword", "Password");
		assertFalse(weak.verify());
		assertTrue(weak.m_sVerifyError.startsWith("The strength of the password is weak"));
		assertTrue(dialog("StrongPassword", "Password1").verify());
	}

	/** An optional password field left empty lets the dialog go on. */
	@Test
	void emptyOptionalPasswordIsAccepted() {
		ftJDialog dlg = new ftJDialog(null, "Passwords", 1,
				InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration()));
		// Unlike the helper, this passes false as the fourth argument and an empty parameter
		// table, and the value is a single space.
		dlg.addPasswordField("OptionalPassword", "OptionalPassword", " ", false, false, new Hashtable());
		dlg.m_htValues = new Hashtable();
		assertTrue(dlg.verify());
	}

	/** A checkbox declared selected stores true. */
	@Test
	void selectedCheckBoxIsStoredAsSelected() {
		ftJDialog dlg = new ftJDialog(null, "Options", 1,
				InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration()));
		dlg.addCheckBox("Samples", "InstallSamples", null, true, true);
		dlg.m_htValues = new Hashtable();
		dlg.setToHash();
		assertEquals("true", dlg.m_htValues.get("InstallSamples"));
	}
}
