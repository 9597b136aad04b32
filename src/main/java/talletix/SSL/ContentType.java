/*
 * Represents the one-byte record content type, holds whatever value is read, and names the four
 * known types.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ContentType implements Streamable {
  public static final int change_cipher_spec=20,
                          alert=21,
                          handshake=22,
                          application_data=23;

  public int type; // Can have value other than elements in enum

  public ContentType() { type=application_data; }
  public ContentType(int t) { type=t; }

  public void output(OutputStream out) throws IOException {
    // Only the low 8 bits of type reach the stream.
    out.write((byte)type);
  }

  public void input(InputStream in) throws IOException {
    type=Utils.inputByte(in);
  }

  public int length() { return 1; }

  /**
   * Values outside the four constants print as "unknown".
   */
  public String toString() {
    switch (type) {
      case change_cipher_spec:
	return "change_cipher_spec";
      case alert:
	return "alert";
      case handshake:
	return "handshake";
      case application_data:
	return "application_data";
    }
    return "unknown";
  }
};
