/*
 * Imports the MimeType catalog with CatalogMoverEngine and creates a MimeDocs table whose urlfile
 * column keeps uploads in a temporary directory. For each of three files it adds a row carrying
 * the file, then reads the row back through BlobServer. Each read must return the uploaded bytes
 * unchanged and the Content-Type chosen for the file's extension, with application/unknown
 * expected for the .xyz file.
 */
package COM.AldeNo.Common;

import static COM.AldeNo.Servlet.WebAppServer.errno;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Apps.CatalogMoverEngine;
import COM.AldeNo.Servlet.WebAppServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BlobServer sends a stored file with the content type that the MimeType catalog, imported from
 * the shipped install-example/MimeType.html as CatalogMover -x import does, gives its extension.
 */
class BlobServerMimeTypeTest {

	@Test
	void storedFilesComeBackWithTheTypeOfTheirExtension(@TempDir Path uploads) throws Exception {
		WebAppServer.Client client = WebAppServer.login();
		// The import must end with status 0 before any row is added, because the types BlobServer
		// sends are looked up in this catalog.
		assertEquals(0, new CatalogMoverEngine(new String[] { "-u", "ContentServer", "-p", "AldeNo", "-b",
				WebAppServer.url("CatalogManager"), "-x", "import", "-f", "install-example/MimeType.html" }).run());
		assertEquals(4, errno(client.post("CatalogManager", "ftcmd", "createtable", "tablename", "MimeDocs", "uploadDir",
				uploads + "/", "colname0", "id", "colvalue0", "VARCHAR(32) PRIMARY KEY", "colname1", "urlfile", "colvalue1",
				"VARCHAR(255)")));
		// Bytes stored for the .png row; the other two rows store the text bytes below, so both
		// binary and text content are compared.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, (byte) 0xff };
		byte[] txt = "plain text\n".getBytes(StandardCharsets.UTF_8);
		// Each row gives the key used for id and blobwhere, the uploaded file name whose extension
		// picks the type, and the Content-Type the response must carry.
		String[][] files = { { "1", "dot.png", "image/png" }, { "2", "note.txt", "text/plain" },
				{ "3", "data.xyz", "application/unknown" } };
		for (String[] file : files) {
			byte[] content = file[1].endsWith(".png") ? png : txt;
			assertEquals(0, errno(client.postFile("CatalogManager", "urlfile", file[1], content, "ftcmd", "addrow",
					"tablename", "MimeDocs", "id", file[0])));
			// A fresh client with no session fetches the blob: blobkey names the key column and
			// blobwhere its value, so each request selects the row just added.
			HttpResponse<byte[]> blob = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppServer
					.url("BlobServer?blobtable=MimeDocs&blobcol=urlfile&blobkey=id&blobwhere=" + file[0]))).build(),
					HttpResponse.BodyHandlers.ofByteArray());
			// The file name is the assertion message, so a failure shows which row broke.
			assertArrayEquals(content, blob.body(), file[1]);
			assertEquals(file[2], blob.headers().firstValue("Content-Type").orElse(""), file[1]);
		}
	}
}
