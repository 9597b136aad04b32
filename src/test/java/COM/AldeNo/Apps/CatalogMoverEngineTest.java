/*
 * Runs CatalogMoverEngine both from command-line style arguments and through its methods. It
 * checks argument parsing, the exit code of failed exports against a running CatalogManager
 * servlet, and a successful import.
 */
package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Apps.Util.FTError;
import COM.AldeNo.Servlet.WebAppServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogMoverEngineTest {

	/** The option names come from CatalogMover.rc: -x export is known, and export needs -t. */
	@Test
	void exportOnTheCommandLineNeedsCatalogNames() {
		CatalogMoverEngine engine = new CatalogMoverEngine(false);
		StringBuffer out = new StringBuffer();
		engine.CMSetOutputBuffer(out);
		// Parsing fails because the export has no -t option naming catalogs; the message must end
		// the output buffer.
		assertFalse(engine.ParseCommandLine(new String[] { "-u", "admin", "-p", "pw", "-x", "export", "-d", "out" }));
		assertTrue(out.toString().endsWith("\nCatalog name(s) must be supplied for export."), out.toString());
	}

	@Test
	void exportOfACatalogNotOnTheServerExitsWithOne(@TempDir Path out) throws Exception {
		// run() returns 1 when the named catalog does not exist on the server.
		assertEquals(1, new CatalogMoverEngine(new String[] { "-u", "ContentServer", "-p", "AldeNo", "-b",
				WebAppServer.url("CatalogManager"), "-x", "export", "-t", "NoSuchCatalog", "-d", out.toString() }).run());
	}

	@Test
	void exportThatCannotWriteItsFileExitsWithOne(@TempDir Path out) throws Exception {
		// A plain file is given as the -d output folder, so writing the export must fail and run()
		// returns 1.
		Path notAFolder = Files.createFile(out.resolve("file"));
		assertEquals(1, new CatalogMoverEngine(new String[] { "-u", "ContentServer", "-p", "AldeNo", "-b",
				WebAppServer.url("CatalogManager"), "-x", "export", "-t", "SystemInfo", "-d", notAFolder.toString() }).run());
	}

	@Test
	void importOfFilesThatAllSucceedReportsNoError() throws Exception {
		CatalogMoverEngine engine = new CatalogMoverEngine(false);
		engine.CMSetBaseURL(WebAppServer.url("CatalogManager"));
		// GetBoolError() is true on success here, so the login must succeed before the import.
		assertTrue(engine.CMLogin("ContentServer", "AldeNo").GetBoolError());
		FTError result = engine.CMImportCatalogs(new String[] { "install-example/MimeType.html" });
		engine.CMLogout();
		// Success needs both a true flag and an error code of 0; the error string is shown on
		// failure.
		assertTrue(result.GetBoolError(), result.GetStringError());
		assertEquals(0, result.GetIntError(), result.GetStringError());
	}
}
