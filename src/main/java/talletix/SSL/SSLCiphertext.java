/*
 * Encrypted record: content type, version, and a GenericCipher body. The constructors that take a
 * plaintext or compressed record share its type and version objects. Building the GenericCipher
 * computes its MAC and padding at once, from the current outgoing state. input reads the header
 * itself and leaves the length, decryption and MAC check to GenericCipher.
 */
package talletix.SSL;

import talletix.Streamable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SSLCiphertext implements Streamable {

  public ContentType type;
  public ProtocolVersion version;
  public GenericCipher fragment;
  public SSLState state;

  public SSLCiphertext(SSLState s) {
    state = s;
    type = new ContentType();
    version = new ProtocolVersion();
  }

  public SSLCiphertext(SSLCompressed c, SSLState s) {
    state = s;
    type = c.type;
    version = c.version;
    // The MAC and padding are fixed now, using the write sequence number and cipher current at
    // construction.
    fragment = new GenericCipher(type, c.fragment, s);
  }

  public SSLCiphertext(SSLPlaintext p, SSLState s) {
    this(new SSLCompressed(p), s);
  }

  public void output(OutputStream out) throws IOException {
    type.output(out);
    version.output(out);
    fragment.output(out);
  }

  public void input(InputStream in) throws IOException {
    type.input(in);
    version.input(in);
    // The fragment is created after the type is read, because the MAC check hashes that type.
    fragment = new GenericCipher(type, state);
    fragment.input(in);
  }

  public int length() {
    return (type.length() + version.length() + fragment.length());
  }

  public String toString() {
    return ("Type " + type.toString() + ", version " + version.toString()
            + ", contents= " + new String(fragment.content));
  }
}
