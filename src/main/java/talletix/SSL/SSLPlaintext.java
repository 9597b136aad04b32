/*
 * Holds one record as a content type, a protocol version and a fragment, and turns it into bytes
 * and back as type, version, two-byte length, then fragment. Constructors that take a byte array
 * copy the chosen slice into a new fragment. The SSLCompressed constructor shares that object's
 * fields, and the SSLCiphertext constructor goes through SSLCompressed first. input fills the
 * existing type and version objects in place.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Representation of a plaintext message with header fields.
 */
class SSLPlaintext implements Streamable {

  public ContentType type;
  public ProtocolVersion version;
  public byte[] fragment;

  // content type 23 is application data
  public SSLPlaintext(byte[] f) {
    // The one-argument forms tag the record as application data and use a default ProtocolVersion.
    this(23, new ProtocolVersion(), 
	 f, 0, f.length);
  }

  public SSLPlaintext(byte[] f, int off, int len) {
    this(23, new ProtocolVersion(), 
	 f, off, len);
  }

  public SSLPlaintext(int t, byte[] f) {
    this(t, new ProtocolVersion(), f, 0, f.length);
  }

  public SSLPlaintext(int t, byte[] f, int off, int len) {
    this(t, new ProtocolVersion(), f, off, len);
  }

  public SSLPlaintext(int t, ProtocolVersion v, byte[] f) {
    this(t, v, f, 0, f.length);
  }

  public SSLPlaintext(int t, ProtocolVersion v, byte[] f, int off, int len) {
    type = new ContentType(t);
    version = v;
    // Copies f[off, off+len) so later writes to the caller's array do not change the record; a
    // slice that runs past f throws.
    fragment = new byte[len];
    System.arraycopy(f, off, fragment, 0, len);
  }

  /**
   * No copy is made here: this record and c share the same type, version and fragment objects.
   */
  public SSLPlaintext(SSLCompressed c) {
    type = c.type;
    version = c.version;
    fragment = c.fragment;
  }

  public SSLPlaintext(SSLCiphertext c) {
    this(new SSLCompressed(c));
  }

  public void output(OutputStream out) throws IOException {
    type.output(out);
    version.output(out);
    // The length goes out as two bytes, and input reads it back with a limit of 16384.
    Utils.outputShort((short)fragment.length, out);
    out.write(fragment);
  }

  public void input(InputStream in) throws IOException {
    // Reads into the existing type and version objects, so they must already be non-null; every
    // constructor sets them.
    type.input(in);
    version.input(in);
    short len = Utils.inputShort(in);
    // a negative short is a length above 2^15
    if (len < 0 || len > 16384)
      throw new IOException("fragment longer than 2^14 bytes");
    fragment = new byte[len];
    Utils.inputByteArray(fragment, in);
  }

  public int length() {
    // The 2 counts the length field, so a 10-byte fragment gives 12 plus the sizes of type and
    // version.
    return type.length() + version.length() 
      + 2 + fragment.length;
  }

  public String toString() {
    return "Type " + type.toString() + ", version " + version.toString() +
      ", length=" + fragment.length + ", contents=\n" +
      Utils.toHexString(fragment);
  }

} // SSLPlaintext
