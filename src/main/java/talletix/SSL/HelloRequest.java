/*
 * Handshake body with no content: it writes and reads only a 24-bit length of zero, so its size is
 * 3.
 */
package talletix.SSL;

import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HelloRequest extends HandshakeMessage {

  public HelloRequest() {

  }

  public void output(OutputStream os) throws IOException {
      Utils.output24bit(0, os);
    }

  public void input(InputStream is) throws IOException {
    // The length read here is discarded.
    Utils.input24bit(is);
  }

  public int length() {
    return 3;
  }
}
