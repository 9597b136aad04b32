/*
 * Shows a dialog and hands it a COPYFILE action, which stays pending. It then hands it a
 * REMOVEACTION naming COPYFILE and checks that the pending set is empty.
 */
package COM.AldeNo.Apps.Install.Silent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ftJDialogTest {

	/** A REMOVEACTION takes the pending action named by its NAME parameter off the queue. */
	@Test
	void removeActionDropsThePendingActionItNames() {
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		ftJDialog dlg = new ftJDialog(null, "Settings", 0, mgr);
		dlg.setVisible(true);
		Hashtable htCopy = new Hashtable();
		htCopy.put("SOURCE", "install.ini");
		CSInstallActionSet copy = new CSInstallActionSet();
		copy.addAction("COPYFILE", htCopy);
		dlg.handleActions(copy);
		assertEquals(1, dlg.getPendingActions().getActionCount());

		// The removal comes in its own action set through a separate handleActions call, so it
		// acts on what the first call left pending.
		Hashtable htRemove = new Hashtable();
		htRemove.put("NAME", "COPYFILE");
		CSInstallActionSet remove = new CSInstallActionSet();
		remove.addAction("REMOVEACTION", htRemove);
		dlg.handleActions(remove);
		assertEquals(0, dlg.getPendingActions().getActionCount());
	}
}
