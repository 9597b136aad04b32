/*
 * A one-byte handshake type code with named constants for each known message. It is written and
 * read as a single byte, and toString turns the code into a name for logging.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HandshakeType implements Streamable {

  public static final int hello_request          = 0;
  public static final int client_hello           = 1;
  public static final int server_hello           = 2;
  public static final int certificate            = 11;
  public static final int server_key_exchange    = 12;
  public static final int certificate_request    = 13;
  public static final int server_hello_done      = 14;
  public static final int certificate_verify     = 15;
  public static final int client_key_exchange    = 16;
  public static final int finished               = 20;

  /**
   * Either one of the constants above or any other byte read from the wire; toString reports other
   * values as "unknown".
   */
  public int type;

  public HandshakeType(int t) {
    type = t;
  }

  /**
   * Leaves type at 0 until input sets it.
   */
  public HandshakeType() {

  }
  public void output(OutputStream out) throws IOException {
     // Only the low 8 bits reach the stream.
     out.write((byte) type);
  }

  public void input(InputStream in) throws IOException {
    type = Utils.inputByte(in);
  }

  public int length() {
    // Always one byte on the wire.
    return 1;
  }

  public String toString() {
   switch(type) {
     case 0: return "hello_request";
     case 1: return "client_hello";
     case 2: return "server_hello";
     case 11: return "certificate";
     case 12: return "server_key_exchange";
     case 13: return "certificate_request";
     case 14: return "server_hello_done";
     case 15: return "certificate_verify";
     case 16: return "client_key_exchange";
     case 20: return "finished";
     default: return "unknown";
   }
 }
}
