package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PopmailTest {

	/** The POP3 server goes away in the middle of a message: the fetch ends with the list it has. */
	@Test
	void fetchEndsWhenTheServerClosesDuringAMessage() throws Exception {
		try (ServerSocket server = new ServerSocket(110, 1, InetAddress.getLoopbackAddress())) {
			Thread pop3 = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					OutputStream out = s.getOutputStream();
					out.write("+OK ready\r\n".getBytes(StandardCharsets.US_ASCII));
					String[] answers = { "+OK\r\n", "+OK\r\n", "+OK\r\n1 id-1\r\n.\r\n",
							"+OK\r\nSubject: hello\r\n\r\nfirst line of the body\r\n" };
					for (String answer : answers) {
						in.readLine();
						out.write(answer.getBytes(StandardCharsets.US_ASCII));
					}
				}
				catch (Exception e) {
				}
			});
			pop3.start();
			Vector messages = assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> new Popmail().getMessages("localhost", "user", "secret", false));
			assertEquals(1, messages.size());
			assertEquals("1 id-1", messages.get(0));
		}
	}
}
