/*
 * Runs JavaVersionChk.main with System.out captured and checks the single line it prints. The line
 * is checked both for the running java.version and for the dotless version 21.
 */
package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class JavaVersionChkTest {

	@Test
	void reportsTheRunningVersionWhenItIsNewEnough() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			JavaVersionChk.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("JDK Version is " + System.getProperty("java.version"), buf.toString().trim());
	}

	@Test
	void acceptsAVersionOfTwoDigitsWithoutADot() {
		String version = System.getProperty("java.version");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setProperty("java.version", "21");
		System.setOut(new PrintStream(buf));
		try {
			JavaVersionChk.main(new String[0]);
		} finally {
			System.setOut(out);
			// java.version is JVM-wide, so the real value is put back for the tests that follow.
			System.setProperty("java.version", version);
		}
		assertEquals("JDK Version is 21", buf.toString().trim());
	}
}
