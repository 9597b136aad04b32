package com.fatwire.cs.core.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A POST request sending its fields and files as a multipart/form-data body. Text is sent in
 * UTF-8. A file given by its path is read only when the request is sent.
 */
public class Post extends Request {
	private final List parts = new ArrayList();

	/**
	 * A text field; a null value is sent empty.
	 */
	public void addMultipartData(String name, String value) {
		addMultipartData(new MultipartData(name, null, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8), null, null));
	}

	/**
	 * A file part sent under fileName with the given content.
	 */
	public void addMultipartData(String name, String fileName, byte[] data) {
		addMultipartData(new MultipartData(name, fileName, data, null, null));
	}

	/**
	 * A file part sent under fileName with the content of the file at filePath.
	 */
	public void addMultipartData(String name, String fileName, String filePath) {
		addMultipartData(new MultipartData(name, fileName, filePath, null, null));
	}

	public void addMultipartData(MultipartData part) {
		parts.add(part);
	}

	void send(HttpURLConnection conn) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// A post without parts goes out with an empty body.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (!parts.isEmpty()) {
			String boundary = "----------" + Long.toHexString(System.nanoTime());
			for (Iterator it = parts.iterator(); it.hasNext();) {
				buf.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
				((MultipartData) it.next()).write(buf);
				buf.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			buf.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		}
		conn.setFixedLengthStreamingMode(buf.size());
		OutputStream os = conn.getOutputStream();
		try {
			buf.writeTo(os);
		} finally {
			os.close();
		}
	}

	/**
	 * One part of the body. A part with a file name (or a file path) is a file part; its type is
	 * the given MIME type, else guessed from the name, else application/octet-stream. A charset,
	 * when given, is added to the type.
	 */
	public static class MultipartData {
		private final String name;
		private final String fileName;
		private final byte[] data;
		private final String filePath;
		private final String mimeType;
		private final String charset;

		public MultipartData(String name, String fileName, byte[] data, String mimeType, String charset) {
			this(name, fileName, data, null, mimeType, charset);
		}

		/**
		 * Without a file name the file's own name is sent.
		 */
		public MultipartData(String name, String fileName, String filePath, String mimeType, String charset) {
			this(name, fileName != null ? fileName : new File(filePath).getName(), null, filePath, mimeType, charset);
		}

		private MultipartData(String name, String fileName, byte[] data, String filePath, String mimeType, String charset) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
			this.filePath = filePath;
			this.mimeType = mimeType;
			this.charset = charset;
		}

		void write(OutputStream os) throws IOException {
			// Read first, so a missing file (FileNotFoundException) fails before anything of this
			// part is written.
			byte[] content = data;
			if (filePath != null) {
				InputStream is = new FileInputStream(filePath);
				try {
					content = is.readAllBytes();
				} finally {
					is.close();
				}
			}
			StringBuffer head = new StringBuffer("Content-Disposition: form-data; name=\"").append(name).append('"');
			if (fileName != null) {
				String type = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(fileName);
				head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ");
				head.append(type != null ? type : "application/octet-stream");
				if (charset != null) {
					head.append("; charset=").append(charset);
				}
			}
			head.append("\r\n\r\n");
			os.write(head.toString().getBytes(StandardCharsets.UTF_8));
			// No content (a null array) gives an empty part.
			if (content != null) {
				os.write(content);
			}
		}
	}
}
