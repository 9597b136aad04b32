/*
 * Certificate handshake body: a 24-bit message length, a 24-bit list length, then each X509
 * preceded by its own 24-bit length. input parses the list and then verify checks each certificate
 * against the next one as its issuer. A failure sends a fatal certificate_expired or
 * bad_certificate alert, aborts and throws. The list runs leaf first and root last: getPublicKey
 * reads element 0, and rootCAvalid compares the last element's fingerprint with the accepted
 * fingerprints.
 */
package talletix.SSL;

import talletix.AuthenticationException;
import talletix.KeyManagementException;
import talletix.MessageDigest;
import talletix.Utils;
import talletix.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Vector;

public class SSLCertificate extends HandshakeMessage {

  public Vector certificateList;
  public SSLState state;
  /**
   * Only read by getPrivateKey; nothing here assigns it.
   */
  public PrivateKey privateKey;

  public SSLCertificate() {
    // Leaves state null, which input, verify and the no-argument rootCAvalid read.
    this(null);
  }

  public SSLCertificate(SSLState s) {
    state = s;
    certificateList = new Vector();
  }

  public void output(OutputStream os) throws IOException {
    // length() - 3 excludes the outer length field, and length() - 6 excludes both fields. With
    // one 1000-byte certificate, length() is 1009, so 1006 and 1003 are written.
    Utils.output24bit(length() - 3, os);
    Utils.output24bit(length() - 6, os);
    Enumeration e = certificateList.elements();
    while (e.hasMoreElements()) {
      X509 cert = (X509) e.nextElement();
      Utils.output24bit(cert.length(), os);
      cert.output(os);
    }
  }

  public void input(InputStream is) throws IOException {
    // The outer length is discarded; the list length alone sizes the buffer parsed below.
    Utils.input24bit(is);
    int len = Utils.input24bit(is);
    byte[] content = new byte[len];
    Utils.inputByteArray(content, is);
    ByteArrayInputStream certStream = new ByteArrayInputStream(content);

    while (certStream.available() > 0) {
      // Each certificate's own length is discarded, and X509 reads its extent from the stream.
      Utils.input24bit(certStream);
      try {
        X509 cert = new X509(certStream);
        certificateList.addElement(cert);
      }
      catch (KeyManagementException e) {
          state.socket.sendAlert(AlertLevel.fatal,
                               AlertDescription.bad_certificate);
          state.socket.abort();
          throw new IOException(e.toString());
      }
    }
    verify();
  }

  public void verify() throws IOException {
    for (int i = 0; i < certificateList.size(); i++) {
      X509 cert = (X509) certificateList.elementAt(i);
      // Each certificate's issuer is the next entry in the list; the last entry is given none.
      if (i != certificateList.size() - 1)
        cert.setIssuerCertificate((X509) certificateList.elementAt(i + 1));
      else
        cert.setIssuerCertificate(null);
      try {
        if (! cert.verify()) {
          // A failed verification is reported as certificate_expired when the date check also
          // fails, and as bad_certificate otherwise.
          if (! cert.verifyCertDate()) {
            state.socket.sendAlert(AlertLevel.fatal,
                               AlertDescription.certificate_expired);
            state.socket.abort();
            throw new IOException("Certificate " + cert + " is expired");
          }
          else {
            state.socket.sendAlert(AlertLevel.fatal, AlertDescription.bad_certificate);
            state.socket.abort();
            throw new IOException("Certificate " + cert + " is invalid");
          }
        }
        else if (SSLState.debug)
          SSLState.println("Certificate " + cert + " is valid");
      }
      catch (AuthenticationException e) {
        state.socket.sendAlert(AlertLevel.fatal,
                               AlertDescription.bad_certificate);
        state.socket.abort();
        throw new IOException(e.toString());
      }
      catch (KeyManagementException e) {
        state.socket.sendAlert(AlertLevel.fatal,
                               AlertDescription.bad_certificate);
        state.socket.abort();
        throw new IOException(e.toString());
      }
    }
  }


  public int length() {
    // Six bytes for the two 24-bit length fields, plus 3 bytes of length per certificate.
    int len = 6;
    Enumeration e = certificateList.elements();
    while (e.hasMoreElements()) {
      X509 cert = (X509) e.nextElement();
      len = len + 3 + cert.length();
    }
    return len;
  }

  public String toString() {
    StringBuffer s = new StringBuffer(certificateList.size() + " certificate(s):\n");
    Enumeration e = certificateList.elements();
    while (e.hasMoreElements()) {
      X509 cert = (X509) e.nextElement();
      s.append("  " + cert + "\n");
    }
    return s.toString();
  }

  public PublicKey getPublicKey() {
    return getBottomCert().getKey();
  }

/**
* Ordering in certificate list is root last
**/
  public X509 getBottomCert() {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException on an empty list.
    return (X509) certificateList.elementAt(0);
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public X509 rootCA() {
    return (X509) certificateList.elementAt(certificateList.size() - 1);
  }

  public boolean rootCAvalid(byte[][] fingerPrints) {
    // Returns true at the first matching fingerprint; an empty array gives false.
    for (int i = 0; i < fingerPrints.length; i++)
      if (MessageDigest.isEqual(rootCA().getFingerprint(), fingerPrints[i])) {
         return true;
      }
    return false;
  }

/**
* Get the list of authorized (trusted) root CAs from params and see if our CA is there
**/
  public boolean rootCAvalid() {
    return rootCAvalid(state.params.rootCAfingerprints);
  }
}
