/*
 * Builds and checks the client's certificate verify signature over digests of the handshake so
 * far, combined with the master secret. The constructor must run first. It derives padded inner
 * and outer MD5 and SHA digests from the state's running handshake hashes, and both directions use
 * those fields. Sending signs with the client certificate's private key, lazily through
 * computeSigBytes. Receiving checks the signature against the certificate's public key and tears
 * down the connection on any failure.
 */
package talletix.SSL;

import talletix.AuthenticationException;
import talletix.CipherException;
import talletix.MD5;
import talletix.RSAPrivateKey;
import talletix.RSAPublicKey;
import talletix.RSApkcs1;
import talletix.SHA;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

class CertificateVerify extends HandshakeMessage {
  SSLState state;
  MD5 md5;
  MD5 md52;
  SHA sha;
  SHA sha2;
  byte sigBytes[];

  // Computes the inner and outer padded MD5 and SHA hashes over the
  // handshake messages and the master secret.
  public CertificateVerify(SSLState s) {
    this.state = s;
    // MD5 uses 48-byte pads and SHA, further down, uses 40-byte pads. pad1 feeds the inner digest
    // and pad2 feeds the outer one.
    byte pad1[] = new byte[48];
    byte pad2[] = new byte[48];
    Utils.setArray(pad1, (byte) 0x36);
    Utils.setArray(pad2, (byte) 0x5c);
    md52 = (MD5) state.md5Handshake.clone();
    md5 = new MD5();
    md52.update(state.masterSecret);
    md52.update(pad1);
    md52.computeCurrent();
    md5.update(state.masterSecret);
    md5.update(pad2);
    md5.update(md52.digestBits);
    md5.computeCurrent();
    pad1 = new byte[40];
    pad2 = new byte[40];
    Utils.setArray(pad1, (byte) 0x36);
    Utils.setArray(pad2, (byte) 0x5c);
    sha2 = (SHA) state.shaHandshake.clone();
    sha = new SHA();
    sha2.update(state.masterSecret);
    sha2.update(pad1);
    sha2.computeCurrent();
    sha.update(state.masterSecret);
    sha.update(pad2);
    sha.update(sha2.digestBits);
    sha.computeCurrent();
  }
  public void output(OutputStream os) throws IOException {
    // The signature is computed once, here or in length(), whichever runs first, and is then
    // reused.
    if (sigBytes == null) {
      computeSigBytes();
    }
    Utils.output24bit(this.length() - 3, os);
    Utils.outputShort((short) sigBytes.length, os);
    os.write(sigBytes);
  }
  public void input(InputStream is) throws IOException {
    Utils.input24bit(is);
    sigBytes = new byte[Utils.inputShort(is) & 0xffff];
    Utils.inputByteArray(sigBytes, is);
    try {
      PublicKey k = state.clientCert.getPublicKey();
      if (k.getAlgorithm().equals("RSA")) {
	RSApkcs1 rsa = new RSApkcs1();
	rsa.setDecryptionKey((RSAPublicKey) k);
	// The recovered block is expected to hold the 16-byte MD5 digest followed by the 20-byte SHA
	// digest, the same 36 bytes that computeSigBytes signs.
	byte hashes[] = rsa.decrypt(sigBytes);
	ByteArrayInputStream is2 = new ByteArrayInputStream(hashes);
	byte md5Hash[] = new byte[16];
	byte shaHash[] = new byte[20];
	Utils.inputByteArray(md5Hash, is2);
	Utils.inputByteArray(shaHash, is2);
	if (!md5.isEqual(md5Hash) || !sha.isEqual(shaHash)) {
	  throw new CipherException("Invalid signature");
	}
	if (SSLState.debug) {
	  SSLState.println("Valid client signature");
	}
      } else if (k.getAlgorithm().equals("DSA")) {
	byte pad2[] = new byte[40];
	Utils.setArray(pad2, (byte) 0x5c);
        // The DSA path feeds the signature the same bytes the outer SHA digest covers (master
        // secret, pad2, inner digest), rather than that digest itself.
        Signature dsa = Signature.getInstance("DSA");
	dsa.initVerify(k);
        dsa.update(state.masterSecret);
	dsa.update(pad2);
	dsa.update(sha2.digestBits);
        if (!dsa.verify(sigBytes)) {
	  throw new CipherException("Invalid signature");
	}
	if (SSLState.debug) {
	  SSLState.println("Valid client signature");
	}
      } else {
        throw new AuthenticationException("Unknown " +
					  "signature algorithm " +
					  k.getAlgorithm());
      }
    } catch (Exception e) {
      // Any failure, including a digest mismatch or an unsupported key type, sends a fatal
      // handshake_failure alert and aborts the socket before rethrowing as IOException.
      state.socket.sendAlert(Alert.fatal, Alert.handshake_failure);
      state.socket.abort();
      throw new IOException(e.toString());
    }
  }
  public int length() {
    if (sigBytes == null) {
      try {
	computeSigBytes();
      } catch (IOException e) {
	e.printStackTrace();
	// Without a signature, only the 3-byte length and the 2-byte signature length remain, hence 5.
	return 5;
      }
    }
    // For a 128-byte RSA signature this gives 133, and output writes 130 into its 24-bit field.
    return 5 + sigBytes.length;
  }
  void computeSigBytes() throws IOException {
    try {
      PrivateKey k = state.clientCert.getPrivateKey();
      if (k.getAlgorithm().equals("RSA")) {
        RSApkcs1 rsa = new RSApkcs1();
        rsa.setEncryptionKey((RSAPrivateKey) k);
        ByteArrayOutputStream os2 = new ByteArrayOutputStream();
        os2.write(md5.digestBits);
        os2.write(sha.digestBits);
        sigBytes = rsa.encrypt(os2.toByteArray());
      } else if (k.getAlgorithm().equals("DSA")) {
        byte pad2[] = new byte[40];
        Utils.setArray(pad2, (byte) 0x5c);
        Signature dsa = Signature.getInstance("DSA");
        dsa.initSign(k);
        dsa.update(state.masterSecret);
        dsa.update(pad2);
        dsa.update(sha2.digestBits);
	sigBytes = dsa.sign();
      } else {
        throw new AuthenticationException("Unknown " +
					  "signature algorithm " +
					  k.getAlgorithm());
      }
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
  }
  public String toString() {
    return "MD5 = " + md5 + ", SHA = " + sha;
  }
}
