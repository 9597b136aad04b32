/*
 * Tests two waits in CSInstallUtil. A child process with large output must still finish, and a
 * file filled shortly after it was created must count as completed.
 */
package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSInstallUtilTest {

	@Test
	void aCommandThatPrintsMoreThanAPipeHoldsStillFinishes() {
		CSInstallUtil util = new CSInstallUtil(new GenericSetupEngine());
		// A million bytes of output are more than a pipe buffer holds, so the process can finish
		// only if its output is read; the timeout stops a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> assertTrue(util.runProcessWait("head -c 1000000 /dev/zero")));
	}

	@Test
	void aFileWrittenShortlyAfterItIsCreatedCountsAsCompleted(@TempDir Path tmp) throws Exception {
		File out = Files.createFile(tmp.resolve("done.txt")).toFile();
		Thread writer = new Thread(() -> {
			try {
				Thread.sleep(200);
				Files.writeString(out.toPath(), "ok");
			} catch (Exception e) {
			}
		});
		writer.start();

		// The file exists but stays empty for 200 ms, so the check passes only after it sees the
		// later write.
		assertTrue(new CSInstallUtil(new GenericSetupEngine()).remoteProcessCompleted(out.getPath()));
		writer.join();
	}
}
