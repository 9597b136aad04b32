package COM.AldeNo.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a simple grep utility for searching text files.
 * @see java.nio.channels.FileChannel
 * @see java.util.regex.Pattern
 */
public class Grep {

	/**
	 * Files are decoded with the platform default encoding, read at class load. Bytes that are
	 * invalid in that encoding make decode throw.
	 */
	private static Charset charset = Charset.forName(System.getProperty("file.encoding"));
	/**
	 * Each match is one line including its terminator, if any, so matched lines are returned with
	 * their line breaks.
	 */
	private static Pattern linePattern
		= Pattern.compile(".*(?:\r?\n|\\z)");

	/**
	 * Perform a grep(1)-like operation on the specified file
	 * @param f File to perform the regex on.
	 * @param p Regular Expression to search with.
	 * @return A String with all lines of the file that matched the supplied regex; empty if no match.
	 */
	public static String grep(File f, Pattern p) throws IOException {
		StringBuilder fbytes = new StringBuilder();
		FileInputStream fis = null;
		FileChannel fc = null;
		try {
			fis = new FileInputStream(f);
			fc = fis.getChannel();
			// The whole file is mapped read-only and decoded in one pass.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			CharBuffer cb = charset.newDecoder().decode(bb);
			Matcher lm = linePattern.matcher(cb);
			Matcher pm = null;
			while (lm.find()) {
				CharSequence cs = lm.group(); // The current line
				if (pm==null) {
					pm = p.matcher(cs);
				} else {
					// Reuse the matcher for the new line
					pm.reset(cs);
				}
				// Uses find, not matches: a line is kept if the pattern occurs anywhere in it, the
				// line terminator included.
				if (pm.find()) {
					fbytes.append(cs);
				}
				if (lm.end()==cb.limit()) {
					break;
				}
			}
		}
		finally {
			// close the channel and input stream
			if (fc != null) { fc.close(); }
			if (fis != null) { fis.close(); }
		}
		return fbytes.toString();
	}
}
