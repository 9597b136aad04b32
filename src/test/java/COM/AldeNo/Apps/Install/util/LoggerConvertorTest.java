/*
 * Writes a commons-logging.properties that selects Log4JLogger and a log4j.properties with a root
 * logger, then runs LoggerConvertor's check, convert and save. Levels such as com.aldeno.cs=DEBUG
 * come over as log4j.logger entries, and the root logger stays. Neither logging.file nor the Log
 * selector is copied. With Jdk14Logger selected instead, doWeNeedToConvert returns false.
 */
package COM.AldeNo.Apps.Install.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerConvertorTest {

	@Test
	void copiesTheLoggersIntoLog4jWhenCommonsLoggingUsesLog4j(@TempDir Path dir) throws Exception {
		Path commons = Files.writeString(dir.resolve("commons-logging.properties"),
				"org.apache.commons.logging.Log=org.apache.commons.logging.impl.Log4JLogger\nlogging.file=x.log\ncom.aldeno.cs=DEBUG\n");
		Path log4j = Files.writeString(dir.resolve("log4j.properties"), "log4j.rootLogger=INFO, A\n");
		LoggerConvertor c = new LoggerConvertor(commons.toString(), log4j.toString());
		assertTrue(c.doWeNeedToConvert());
		c.convert();
		c.save();
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(log4j.toFile())) {
			p.load(in);
		}
		assertEquals("DEBUG", p.getProperty("log4j.logger.com.aldeno.cs"));
		assertEquals("INFO, A", p.getProperty("log4j.rootLogger"));
		assertNull(p.getProperty("log4j.logger.logging.file"));
		assertNull(p.getProperty("log4j.logger.org.apache.commons.logging.Log"));

		// Rewrites the commons file in place and builds a new convertor, so the check sees only
		// the Jdk14Logger selector.
		Files.writeString(commons, "org.apache.commons.logging.Log=org.apache.commons.logging.impl.Jdk14Logger\n");
		assertFalse(new LoggerConvertor(commons.toString(), log4j.toString()).doWeNeedToConvert());
	}
}
