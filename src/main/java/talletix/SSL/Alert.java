/*
 * Represents an alert message with two fields, a level and a description, each sent as one byte,
 * and renders it as readable text. The int constants name the recognised values. output and input
 * write and read the two fields in the same order, and length reports the fixed two bytes.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Alert implements Streamable {
  // Alert levels.
  public static final int warning = 1;
  public static final int fatal = 2;
  // Alert descriptions.
  public static final int close_notify = 0;
  public static final int unexpected_message = 10;
  public static final int bad_record_mac = 20;
  public static final int decompression_failure = 30;
  public static final int handshake_failure = 40;
  public static final int no_certificate = 41;
  public static final int bad_certificate = 42;
  public static final int unsupported_certificate = 43;
  public static final int certificate_revoked = 44;
  public static final int certificate_expired = 45;
  public static final int certificate_unknown = 46;
  public static final int illegal_parameter = 47;

  public int level;
  public int description;

  public Alert() {}
  public Alert(int l, int d) {
    level = l;
    description = d;
  }
  /**
   * OutputStream.write keeps only the low eight bits of each int, so level and description are
   * expected to be in 0 to 255.
   */
  public void output(OutputStream os) throws IOException {
    os.write(level);
    os.write(description);
  }
  /**
   * Reads level first and then description, mirroring output, and overwrites any previous values.
   */
  public void input(InputStream is) throws IOException {
    level = Utils.inputByte(is);
    description = Utils.inputByte(is);
  }
  public int length() {
    return 2;
  }
  public String toString() {
    String l;
    switch (level) {
      case warning:
	l = "warning";
	break;
      case fatal:
	l = "fatal";
	break;
      // Any level other than 1 or 2 prints as unknown.
      default:
	l = "unknown";
	break;
    }
    String d;
    switch (description) {
      case close_notify:
	d = "close_notify";
	break;
      case unexpected_message:
	d = "unexpected_message";
	break;
      case bad_record_mac:
	d = "bad_record_mac";
	break;
      case decompression_failure:
	d = "decompression_failure";
	break;
      case handshake_failure:
	d = "handshake_failure";
	break;
      case no_certificate:
	d = "no_certificate";
	break;
      case bad_certificate:
	d = "bad_certificate";
	break;
      case unsupported_certificate:
	d = "unsupported_certificate";
	break;
      case certificate_revoked:
	d = "certificate_revoked";
	break;
      case certificate_expired:
	d = "certificate_expired";
	break;
      case certificate_unknown:
	d = "certificate_unknown";
	break;
      case illegal_parameter:
	d = "illegal_parameter";
	break;
      // Unlisted codes fall back here, so level 3 with description 50 yields "unknown unknown".
      default:
	d = "unknown";
	break;
    }
    return l + " " + d;
  }
}
