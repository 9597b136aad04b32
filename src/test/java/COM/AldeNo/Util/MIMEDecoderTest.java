package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MIMEDecoderTest {

	/** Header names are case-insensitive: a lower-case transfer-encoding line is skipped like any other. */
	@Test
	void uploadWithLowerCaseTransferEncodingHeaderIsRead() throws Exception {
		byte[] body = ("--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\ncontent-transfer-encoding: binary\r\n\r\nhello\r\n--B--\r\n")
				.getBytes(StandardCharsets.US_ASCII);
		Map storage = new HashMap();
		assertTrue(new MIMEDecoder().grab(new ByteArrayInputStream(body), "multipart/form-data; boundary=B",
				body.length, storage));
		assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), (byte[]) storage.get("f"));
	}
}
