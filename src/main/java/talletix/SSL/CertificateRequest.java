/*
 * Holds a certificate request handshake body, made of one-byte certificate type codes and a list
 * of distinguished names, and converts it to and from bytes. Each name travels as a 16-bit length
 * plus the body of its encoded form, without the outer ASN.1 header. outputX500Name strips that
 * header and inputX500Name rebuilds it before parsing. length, CAsLength and nameLength compute
 * the sizes that output writes into its length fields.
 */
package talletix.SSL;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;
import talletix.Utils;
import talletix.X500Name;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class CertificateRequest extends HandshakeMessage {
  public static final int rsa_sign = 1;
  public static final int dss_sign = 2;
  public static final int rsa_fixed_dh = 3;
  public static final int dss_fixed_dh = 4;
  public static final int rsa_ephemeral_dh = 5;
  public static final int dss_ephemeral_dh = 6;
  public static final int fortezza_dms = 20;

  public byte certTypes[];
  public X500Name CAs[];

  public CertificateRequest() {}
  /**
   * Defaults the type list to the single rsa_sign code.
   */
  public CertificateRequest(X500Name cas[]) {
    certTypes = new byte[1];
    certTypes[0] = rsa_sign;
    CAs = cas;
  }
  public CertificateRequest(byte types[], X500Name cas[]) {
    certTypes = types;
    CAs = cas;
  }
  public void input(InputStream is) throws IOException {
    // The 24-bit body length is read and discarded, because the fields that follow carry their own
    // counts.
    Utils.input24bit(is);
    certTypes = new byte[Utils.inputByte(is) & 255];
    Utils.inputByteArray(certTypes, is);
    Vector vecCAs = new Vector();
    int lenCA = Utils.inputShort(is) & 0xffff;
    // Each name uses up its 2-byte prefix plus its body. A 30-byte list holding one 28-byte name
    // drops lenCA from 30 to 0, and the loop stops.
    while (lenCA > 0) {
      int len2 = Utils.inputShort(is) & 0xffff;
      lenCA -= 2 + len2;
      X500Name ca = inputX500Name(is, len2);
      vecCAs.addElement(ca);
    }
    CAs = new X500Name[vecCAs.size()];
    vecCAs.copyInto(CAs);
  }
  public void output(OutputStream os) throws IOException {
    // The 24-bit field counts everything after itself. For one type and one 28-byte name body,
    // length() is 4+1+2+30 = 37, so 34 is written.
    Utils.output24bit(length() - 3, os);
    os.write(certTypes.length);
    os.write(certTypes);
    Utils.outputShort((short) CAsLength(), os);
    for (int i = 0; i < CAs.length; i++) {
      X500Name ca = CAs[i];
      outputX500Name(ca, os);
    }
  }
  int CAsLength() {
    int l = 0;
    for (int i = 0; i < CAs.length; i++) {
      l += nameLength(CAs[i]);
    }
    return l;
  }
  /**
   * Returns the size outputX500Name writes for n: the 2-byte prefix plus the header's body length.
   * An encoding error counts as 0.
   */
  int nameLength(X500Name n) {
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      n.output(os);
      ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
      ASN1Header h = new ASN1Header();
      h.input(is);
      return 2 + h.bodyLength;
    } catch (IOException e) {
      return 0;
    }
  }
  public int length() {
    return 4 + certTypes.length + 2 + CAsLength();
  }
  public String toString() {
    String certTypeStr[] =
      {
	"", "rsa_sign", "dss_sign", "rsa_fixed_dh", "dss_fixed_dh",
	"rsa_ephemeral_dh", "dss_ephemeral_dh", "", "", "", "", "", "", "",
	"", "", "", "", "", "", "fortezza_dms"
      };
    StringBuffer s = new StringBuffer();
    s.append("certTypes = {");
    for (int i = 0; i < certTypes.length; i++) {
      int t = certTypes[i] & 255;
      // Values at or beyond the end of the table, 21 and up, print as their number.
      s.append((i > 0 ? ", " : "")
	+ (t < certTypeStr.length ? certTypeStr[t] : String.valueOf(t)));
    }
    s.append("}, CAs = \n");
    for (int i = 0; i < CAs.length; i++) {
      s.append(CAs[i] + ";\n");
    }
    return s.toString();
  }

  X500Name inputX500Name(InputStream is, int len) throws IOException {
    byte buf[] = new byte[len];
    Utils.inputByteArray(buf, is);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // The header is rebuilt so that X500Name.input sees a complete encoding again.
    ASN1Utils.structHeader(len).output(os);
    os.write(buf);
    ByteArrayInputStream is2 = new ByteArrayInputStream(os.toByteArray());
    X500Name name = new X500Name();
    name.input(is2);
    return name;
  }
  void outputX500Name(X500Name n, OutputStream os) throws IOException {
    ByteArrayOutputStream os2 = new ByteArrayOutputStream();
    n.output(os2);
    ByteArrayInputStream is = new ByteArrayInputStream(os2.toByteArray());
    ASN1Header h = new ASN1Header();
    h.input(is);
    Utils.outputShort((short) h.bodyLength, os);
    os.write(h.readBody(is));
  }
}
