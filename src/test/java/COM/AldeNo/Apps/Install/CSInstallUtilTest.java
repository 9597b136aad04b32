package COM.AldeNo.Apps.Install;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class CSInstallUtilTest {

	@Test
	void aCommandThatPrintsMoreThanAPipeHoldsStillFinishes() {
		CSInstallUtil util = new CSInstallUtil(new GenericSetupEngine());
		assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> assertTrue(util.runProcessWait("head -c 1000000 /dev/zero")));
	}
}
