/*
 * Runs a minimal SMTP server on a loopback socket in a second thread and drives the SMTP client
 * through a whole dialogue against it, recording every line the client sends. The server answers
 * HELO, MAIL FROM, RCPT TO and QUIT with 250, DATA with 354, and anything else with 500, and stays
 * silent inside the message data until the lone dot. The recorded dialogue then shows whether the
 * subject arrived as a header inside the data.
 */
package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SMTPTest {

	/** The subject is sent as a header in the message data; a server refuses it as a command. */
	@Test
	void subjectGoesInTheMessageData() throws Exception {
		StringBuilder dialog = new StringBuilder();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread smtp = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					OutputStream out = s.getOutputStream();
					out.write("220 ready\r\n".getBytes(StandardCharsets.US_ASCII));
					boolean data = false;
					for (String line; (line = in.readLine()) != null;) {
						dialog.append(line).append('\n');
						// Inside the data no line is answered except the closing dot. Outside it,
						// a line such as "Subject: Hello there" sent as a command would draw 500.
						String answer = data ? (line.equals(".") ? "250 queued" : null)
								: line.matches("(?i)(HELO|MAIL FROM|RCPT TO|QUIT).*") ? "250 ok"
								: line.startsWith("DATA") ? "354 go ahead" : "500 unrecognized";
						// The flag changes only after the answer is chosen, so the DATA line
						// itself gets 354, and only the lines after it count as data until "."
						// turns it off.
						data = data ? !line.equals(".") : line.startsWith("DATA");
						if (answer != null)
							out.write((answer + "\r\n").getBytes(StandardCharsets.US_ASCII));
					}
				}
				catch (Exception e) {
				}
			});
			smtp.start();
			SMTP client = new SMTP("127.0.0.1:" + server.getLocalPort());
			client.SMTP_Hello();
			client.SMTP_From("cs@example.com");
			client.SMTP_To(new String[] { "user@example.com" });
			client.SMTP_Subject("Hello there");
			client.SMTP_Data("Body line");
			client.SMTP_Quit();
			// The wait is bounded at 20 seconds so the test cannot hang if the connection is never
			// closed.
			smtp.join(20000);
		}
		// The expected text has a space after DATA, then the Subject header, a blank line, the
		// body and the dot, each as one recorded line.
		assertTrue(dialog.toString().contains("DATA \nSubject: Hello there\n\nBody line\n.\n"), dialog.toString());
	}
}
