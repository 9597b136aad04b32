package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CatalogMoverEngineTest {

	/** The option names come from CatalogMover.rc: -x export is known, and export needs -t. */
	@Test
	void exportOnTheCommandLineNeedsCatalogNames() {
		CatalogMoverEngine engine = new CatalogMoverEngine(false);
		StringBuffer out = new StringBuffer();
		engine.CMSetOutputBuffer(out);
		assertFalse(engine.ParseCommandLine(new String[] { "-u", "admin", "-p", "pw", "-x", "export", "-d", "out" }));
		assertTrue(out.toString().endsWith("\nCatalog name(s) must be supplied for export."), out.toString());
	}
}
