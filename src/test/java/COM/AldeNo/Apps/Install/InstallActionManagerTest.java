/*
 * Checks CSInstallActionSet.insertActions in two settings: on the manager's in-progress list after
 * primeActionList, and on a bare set whose enumeration has been advanced one step. In both, the
 * inserted names land right after the current action and before the rest, in their given order.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class InstallActionManagerTest {

	/**
	 * Builds a set whose actions carry the given names, each with an empty parameter table.
	 */
	private static CSInstallActionSet set(String... names) {
		CSInstallActionSet ias = new CSInstallActionSet();
		for (String name : names)
			ias.addAction(name, new Hashtable());
		return ias;
	}

	/**
	 * Reads the action names back by index, in set order, so the assertions compare whole
	 * sequences.
	 */
	private static List<String> names(CSInstallActionSet ias) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ias.getActionCount(); i++)
			l.add(ias.getName(i));
		return l;
	}

	/** The actions of a taken IF branch go right after the IF, both in the run and in a dialog's actions. */
	@Test
	void branchActionsGoRightAfterTheCurrentAction() {
		InstallActionManager mgr = InstallActionManager.getInstance(new Hashtable(), new BasicConfiguration());
		mgr.setActionList(set("IF", "COPYFILE"));
		mgr.primeActionList();
		mgr.getActionsInProgress().insertActions(set("INITSYSTEM", "IMPORTCATALOG"));
		assertEquals(List.of("IF", "INITSYSTEM", "IMPORTCATALOG", "COPYFILE"), names(mgr.getActionsInProgress()));

		CSInstallActionSet dialogActions = set("IFNOTINSTALLED", "SETLOGDIR");
		dialogActions.startEnumeration();
		dialogActions.nextAction();
		dialogActions.insertActions(set("SETVARIABLE"));
		assertEquals(List.of("IFNOTINSTALLED", "SETVARIABLE", "SETLOGDIR"), names(dialogActions));
	}
}
