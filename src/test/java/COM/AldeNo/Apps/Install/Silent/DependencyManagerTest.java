/*
 * Checks DependencyManager.canUnInstall against the installed products and the parsers queued for
 * install. Core, on which two installed products depend, may go only once every such dependent
 * also appears in the queue.
 */
package COM.AldeNo.Apps.Install.Silent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Install.ProductID;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class DependencyManagerTest {

	/**
	 * Builds a version 1.0 product whose dependency vector holds one version 1.0 ProductID per
	 * given name.
	 */
	private static ProductID product(String sName, String... dependencies) {
		ProductID pid = new ProductID(sName, "1.0");
		Vector v = new Vector();
		for (String s : dependencies)
			v.addElement(new ProductID(s, "1.0"));
		pid.setDependencies(v);
		return pid;
	}

	/**
	 * Wraps a product in a parser tied to the given manager, which is the form the queue holds.
	 */
	private static InstallDlgParser parser(DependencyManager dm, ProductID pid) {
		InstallDlgParser p = new InstallDlgParser(null, dm);
		p.m_productID = pid;
		return p;
	}

	/** Core, on which the installed A and B depend, can go only once both of them are queued too. */
	@Test
	void productWithAnInstalledDependentNotQueuedStays() {
		DependencyManager dm = new DependencyManager(null);
		dm.m_vInstalled.add(product("Core"));
		dm.m_vInstalled.add(product("A", "Core"));
		dm.m_vInstalled.add(product("B", "Core"));
		dm.m_vQueuedForInstall.add(parser(dm, product("A", "Core")));
		assertFalse(dm.canUnInstall(product("Core"), new StringBuffer()));
		dm.m_vQueuedForInstall.add(parser(dm, product("B", "Core")));
		assertTrue(dm.canUnInstall(product("Core"), new StringBuffer()));
	}
}
