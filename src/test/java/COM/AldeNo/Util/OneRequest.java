package COM.AldeNo.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test server on a local port: answers one request with an empty 200 and keeps its head (request
 * line and headers) and body.
 */
public class OneRequest {
	private final ServerSocket socket;
	private final CompletableFuture<String[]> request;

	public OneRequest() throws IOException {
		socket = new ServerSocket(0);
		request = CompletableFuture.supplyAsync(this::serve);
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** @return the head and the body of the request */
	public String[] get() throws Exception {
		return request.get(20, TimeUnit.SECONDS);
	}

	private String[] serve() {
		try (ServerSocket ss = socket; Socket s = ss.accept()) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			StringBuilder head = new StringBuilder();
			for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0;) {
				head.append((char) c);
			}
			Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
			byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
			in.readFully(body);
			s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			return new String[] { head.toString(), new String(body) };
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
