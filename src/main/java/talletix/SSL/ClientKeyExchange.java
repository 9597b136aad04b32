/*
 * Carries the pre-master secret from client to server in one of two forms, chosen by whether a
 * ServerKeyExchange is present: a Diffie-Hellman public value gx, or an RSA-encrypted 48-byte
 * secret. Constructors given a random source build the sending side, and those without one prepare
 * a receiver that input completes. preMasterSecret returns the secret for key derivation, and
 * erasePMS then clears the stored value.
 */
package talletix.SSL;

import talletix.CoderException;
import talletix.DiffieHellman;
import talletix.RSAPrivateKey;
import talletix.RSApkcs1;
import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

class ClientKeyExchange extends HandshakeMessage {
  public SSLState state;
  public ServerKeyExchange skx;
  public Biguint gx;
  public DiffieHellman dh;
  public SSLCertificate serverCert;
  public byte[] encryptedPMS, pms; // pms include 2-byte version as well...
  public BigInteger k;

  public ClientKeyExchange(ServerKeyExchange SKX,SSLState s) {
    this(SKX,null,s);
  }

  public ClientKeyExchange(ServerKeyExchange SKX,RandomBitsSource rsource,SSLState s) {
    state=s;
    skx=SKX;
    if (rsource!=null) {
      // On the client side of DH, it uses the server's p and g, sends its own value as gx, and
      // computes k from the server's gx.
      dh=new DiffieHellman(skx.p.val,skx.g.val,rsource);
      gx=new Biguint(dh.myValue());
      k=dh.getKey(skx.gx.val);
    } else gx=new Biguint();
  }

  public ClientKeyExchange(SSLCertificate cert,SSLState s) {
    this(cert,null,s);
  }

  public ClientKeyExchange(SSLCertificate cert,RandomBitsSource rsource,SSLState s) {
    state=s;
    serverCert=cert;
    if (rsource!=null) {
      // The secret is the 2-byte protocol version followed by 46 random bytes, 48 bytes in all.
      byte[] random = new byte[46];
      rsource.randomBytes(random);
      ByteArrayOutputStream baos=new ByteArrayOutputStream();
      try { new ProtocolVersion().output(baos); baos.write(random); }
      catch (IOException ex) {}
      pms=baos.toByteArray();
      try {
        RSApkcs1 rsa=new RSApkcs1();
        rsa.initialize(rsource,0);
        // A ServerKeyExchange recorded in the certificate's state supplies a temporary key, which
        // takes precedence over the certificate's own key.
        if (serverCert.state.skx==null)
          rsa.setEncryptionKey(serverCert.getPublicKey());
        else rsa.setEncryptionKey(serverCert.state.skx.getPublicKey());
        encryptedPMS=rsa.encrypt(pms);
      } catch (CoderException ex) {
        throw new IllegalStateException(ex.toString());
      }
    }
  }

  public void output(OutputStream out) throws IOException {
    Utils.output24bit(length()-3,out);
    // The RSA form writes the ciphertext with no inner length field; the receiver takes its size
    // from the 24-bit prefix.
    if (skx!=null) gx.output(out);
    else out.write(encryptedPMS);
  }

  public void input(InputStream in) throws IOException {
    int len=Utils.input24bit(in);
    if (skx!=null) {
      gx.input(in);
      // On the server side of DH, it combines the received gx with the server's own DH state to
      // get k.
      k=skx.dh.getKey(gx.val);
    } else {
      encryptedPMS=new byte[len];
      Utils.inputByteArray(encryptedPMS,in);
      try {
        RSApkcs1 rsa=new RSApkcs1();
        if (state.tempKey!=null) rsa.setDecryptionKey(state.tempKey);
        else rsa.setDecryptionKey((RSAPrivateKey)serverCert.getPrivateKey());
        pms=rsa.decrypt(encryptedPMS);
      } catch (CoderException ex) { 
        // continue with a random pre-master secret; the handshake fails later at Finished
        pms=new byte[48];
        new SecureRandom().nextBytes(pms);
      }
    }
  }

  public int length() {
    return 3+(skx!=null?gx.length():encryptedPMS.length);
  }

  /**
   * The RSA form returns a copy, so a later erasePMS on this object doesn't clear the caller's
   * bytes.
   */
  public byte[] preMasterSecret() {
    if (skx!=null) return new Biguint(k).toByteArray();
    else { byte[] ba=new byte[pms.length];
           System.arraycopy(pms,0,ba,0,pms.length);
           return ba;
    }
  }

  public void erasePMS() {
    if (skx!=null) k=BigInteger.valueOf(0L);
    else Utils.setArray(pms,(byte)0);
  }

  public String toString() {
    if (skx!=null)
      return "gx = "+gx+", dh = "+dh+", skx = {"+skx+"}, k = "+k;
    else 
      return "pms = "+Utils.toHexString(pms);
  }

};
