package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCopyTest
{
	@Test
	void directoryCopyBelowStartDirKeepsTheSourceNames(@TempDir Path tmp) throws Exception
	{
		Path src = Files.createDirectories(tmp.resolve("builds/Admin/ContentServer/Docs"));
		Files.writeString(src.resolve("Read.txt"), "text");
		FileCopy.copyDirTree(src.getParent().toString(), tmp.resolve("install").toString(), "admin");
		assertEquals("text", Files.readString(tmp.resolve("install/ContentServer/Docs/Read.txt")));
	}
}
