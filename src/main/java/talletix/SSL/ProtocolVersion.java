/*
 * Two-byte protocol version, major then minor, one byte each; it defaults to 3.0.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ProtocolVersion implements Streamable {

  public int major;
  public int minor;

  public ProtocolVersion(int maj, int min) {
    major = maj;
    minor = min;
  }

  public ProtocolVersion() {
    this(3, 0);
  }

  public void output(OutputStream out) throws IOException {
    // OutputStream.write(int) writes only the low 8 bits of each number.
    out.write(major);
    out.write(minor);
  }

  public void input(InputStream in) throws IOException {
    major = Utils.inputByte(in);
    minor = Utils.inputByte(in);
  }

  public int length() {
    // Always two bytes.
    return 2;
  }

  public String toString() {
    return major + "." + minor;
  }
}
