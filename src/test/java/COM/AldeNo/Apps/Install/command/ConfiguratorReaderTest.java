/*
 * Loads the command table from configcommands.xml on the classpath and checks that CUSTOMCOMMAND
 * and IMPORTCATALOG are in it. It also checks that the class name of every entry loads as a
 * Command implementation.
 */
package COM.AldeNo.Apps.Install.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ConfiguratorReaderTest {

	@Test
	void everyConfiguredCommandNamesACommand() throws Exception {
		Hashtable commands = new Hashtable();
		ConfiguratorReader.loadAvailableCommands("COM/AldeNo/Apps/Install/command/configcommands.xml", commands);
		assertTrue(commands.containsKey("CUSTOMCOMMAND") && commands.containsKey("IMPORTCATALOG"));
		for (Object o : commands.values())
			assertTrue(Command.class.isAssignableFrom(Class.forName(((CommandConfigurator) o).getClassName())));
	}
}
