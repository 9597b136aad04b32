/*
 * Wires a product dialog to a DependencyManager and adds one product checkbox backed by a parser
 * for product A. It then drives actionPerformed by hand: checking the box queues the product, and
 * unchecking it takes the product off again, as getQueuedCount shows.
 */
package COM.AldeNo.Apps.Install.Silent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.InstallActionManager;
import COM.AldeNo.Apps.Install.ProductID;
import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ftJProductDialogTest {

	/** A product checked and then unchecked on an install leaves the install queue. */
	@Test
	void uncheckedProductLeavesTheInstallQueue() {
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		DependencyManager dm = new DependencyManager(mgr);
		ftJProductDialog dlg = new ftJProductDialog(null, "Products", 1, mgr);
		dlg.setDepedencyManager(dm);
		InstallDlgParser p = new InstallDlgParser(mgr, dm);
		p.m_productID = new ProductID("A", "1.0");
		dlg.addCheckBox("A", "$$$Product1", new CSInstallActionSet(), p);
		// The only checkbox added sits at index 0 of m_vCheckBoxes, and it serves as the source of
		// both events.
		ftJDialog.ftJDialogCheckBox box = (ftJDialog.ftJDialogCheckBox) dlg.m_vCheckBoxes.elementAt(0);

		box.setSelected(true);
		dlg.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, "A"));
		assertEquals(1, dm.getQueuedCount());
		box.setSelected(false);
		dlg.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, "A"));
		assertEquals(0, dm.getQueuedCount());
	}
}
