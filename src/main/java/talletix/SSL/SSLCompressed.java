/*
 * Record with a content type, version and raw fragment behind a 2-byte length. No data
 * transformation happens: the constructors share the type, version and fragment of a plaintext
 * record or of a decrypted ciphertext's content. input bounds the fragment length before
 * allocating.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SSLCompressed implements Streamable {

  public ContentType type;
  public ProtocolVersion version;
  public byte[] fragment;

  public SSLCompressed(SSLPlaintext p) {
    type = p.type;
    version = p.version;
    fragment = p.fragment;
  }

  public SSLCompressed(SSLCiphertext c) {
    type = c.type;
    version = c.version;
    fragment = c.fragment.content;
  }

  public void output(OutputStream out) throws IOException {
    type.output(out);
    version.output(out);
    // The cast keeps the low 16 bits, so lengths up to 65535 fit the field.
    Utils.outputShort((short) fragment.length, out);
    out.write(fragment);
  }

  public void input(InputStream in) throws IOException {
    type.input(in);
    version.input(in);
    // Masking reads the length as unsigned, 0..65535.
    int len = Utils.inputShort(in) & 0xFFFF;
    // The limit is 2^14 + 1024 = 17408 bytes, although the message names only 2^14.
    if (len > ((1 << 14) + 1024))
      throw new IOException("fragment longer than 2^14 bytes");
    fragment = new byte[len];
    Utils.inputByteArray(fragment, in);
  }

  public int length() {
    return (type.length() + version.length() + 2 + fragment.length);
  }

  public String toString() {
    return ("Type " + type.toString() + ", version " + version.toString()
            + ", length=" + fragment.length + ", contents= "
            + new String(fragment));
  }
}
