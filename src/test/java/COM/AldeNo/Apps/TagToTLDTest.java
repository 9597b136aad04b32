/*
 * Runs TagToTLD.main over a tags folder whose demo.tag maps cs.setvar to a class, writing into an
 * out folder. The part before the dot names cs.tld and its shortname, and the rest names the tag.
 * The tag's stub, SetVar$cs_setvar, goes in the mapped class's package and passes Execute on to
 * that class.
 */
package COM.AldeNo.Apps;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagToTLDTest {

	@Test
	void writesTheTldOfAPrefixAndItsSeedStubs(@TempDir Path dir) throws Exception {
		Path tags = Files.createDirectories(dir.resolve("tags"));
		Files.writeString(tags.resolve("demo.tag"), "cs.setvar=COM.AldeNo.Demo.SetVar\n");
		Path out = dir.resolve("out");
		TagToTLD.main(new String[] { tags.toString(), out.toString(), "true" });
		String tld = Files.readString(out.resolve("cs.tld"));
		assertTrue(tld.contains("<shortname>cs</shortname>"));
		assertTrue(tld.contains("<name>setvar</name>\n\t\t<tagclass>COM.AldeNo.Demo.SetVar$cs_setvar</tagclass>"));
		String stub = Files.readString(out.resolve("COM/AldeNo/Demo/SetVar$cs_setvar.java"));
		assertTrue(stub.startsWith("package COM.AldeNo.Demo;"));
		assertTrue(stub.contains("super(\"cs.setvar\");"));
		assertTrue(stub.contains("return (new COM.AldeNo.Demo.SetVar().Execute(vIn, vOut));"));
	}
}
