/*
 * Builds and parses the body of one encrypted record. When sending, the content-taking constructor
 * computes a MAC over the content with the outgoing sequence number and write secret, then sizes
 * zero padding for a block cipher. output then writes a 2-byte length and the encrypted content,
 * MAC, padding and padding-length byte. When receiving, input reads the length and decrypts with
 * the read cipher. It takes the padding size from the last byte, splits off MAC and content, and
 * checks the MAC with the incoming sequence number and read secret. All ciphers, secrets, sequence
 * numbers and the socket used for alerts come from the shared SSLState.
 */
package talletix.SSL;

import talletix.CipherException;
import talletix.MD5;
import talletix.MessageDigest;
import talletix.SHA;
import talletix.StreamCipher;
import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class GenericCipher implements Streamable {

  public byte[] content;
  /**
   * Holds the MAC; it is empty when the algorithm is CipherSpec.NULL, otherwise it is one digest
   * long.
   */
  public byte[] MAC;
  public byte[] padding;
  public SSLState state;
  public ContentType type;

  /**
   * Used on the read path: content, MAC and padding stay null until input fills them.
   */
  public GenericCipher(ContentType t, SSLState s) {
    state = s;
    type = t;
  }

  public GenericCipher(ContentType t, byte[] b, SSLState s) {
    this(t, s);
    content = b;
    // content must already be set because generateMAC hashes it, and pad needs the finished MAC
    // length.
    MAC = generateMAC(state.outSeqNum, state.writeMACalg,
                      state.writeMACsecret);
    pad();
  }

  /**
   * Computes hash(secret, pad2, hash(secret, pad1, seqNum, type byte, 2-byte length, content)),
   * reading the content and type fields, so both must be set first.
   */
  public byte[] generateMAC(long seqNum, int MACalgorithm,
                            byte[] MACWriteSecret) {

    byte[] mac;
    // 0 means no MAC
    if (MACalgorithm == CipherSpec.NULL)
      return new byte[0];
    long t1 = 0;
    if (SSLState.debug) {
      SSLState.println("Computing MAC of " + content.length + " bytes...");
      t1 = System.currentTimeMillis();
    }
    MessageDigest hash1, hash2;

    switch(MACalgorithm) {
      case CipherSpec.MD5: {
        hash1 = new MD5();
        hash2 = new MD5();
        break;
      }
      default: // hash_sha
      {
        hash1 = new SHA();
        hash2 = new SHA();
      }
    }
 
    hash1.update(MACWriteSecret);
    // Only the secret and pad2 go into the outer hash now; the inner digest is appended after it
    // is finished below.
    hash1.update(CipherSpec.pad2[MACalgorithm]);

    hash2.update(MACWriteSecret);
    hash2.update(CipherSpec.pad1[MACalgorithm]);
    hash2.update(seqNum);
    hash2.update((byte) type.type);
    hash2.update((short) content.length);
    hash2.update(content);

    hash2.computeCurrent();
    hash1.update(hash2.digestBits);
    hash1.computeCurrent();
    mac = hash1.digestBits;
    if (SSLState.debug) {
      long t2 = System.currentTimeMillis();
      double T = (t2 - t1) / 1000.0;
      SSLState.println("MAC of " + content.length + " bytes: " +
                       "throughput = " + (content.length / T) + " bytes/sec");
    }
    return mac;
  }

  /**
  * Pad content, MAC and padding length byte to a multiple of the block size
  **/
  public void pad() {
    int bs = state.writeCipher.blockSize();
    // For example, with block size 8, 10 content bytes and a 16-byte MAC: 27 % 8 = 3, so padlen =
    // 5 and the total is 32. A sum that is already a multiple yields bs, which is reset to 0.
    int padlen = bs - ((content.length + MAC.length + 1) % bs);
    if (padlen == bs)
      padlen = 0;
    padding = new byte[padlen];
    Utils.setArray(padding, (byte) 0);
  }

  public void output(OutputStream os) throws IOException {
   ByteArrayOutputStream buf;

   // The length prefix goes out unencrypted; length() counts these 2 bytes, so the body size is
   // length() - 2.
   Utils.outputShort((short) (length() - 2), os);
   OutputStream out = os;
   buf = new ByteArrayOutputStream();
   byte[] encBuf;

   long t1 = 0;
   if (SSLState.debug) {
    SSLState.println("Encrypting " + (length() - 2) + " bytes...");
    t1 = System.currentTimeMillis();
   }
   buf.write(content);
   buf.write(MAC);
   // Stream ciphers get neither padding nor the padding-length byte, matching the extra byte
   // counted in length().
   if (! (state.writeCipher instanceof StreamCipher)) {
    buf.write(padding);
    buf.write((byte) padding.length);
   }
   try {
    encBuf = state.writeCipher.encrypt(buf.toByteArray());
   }
   catch (CipherException e) {
     // Cipher failures reach callers as IOException.
     throw new IOException(e.toString());
   }
   out.write(encBuf);

   if (SSLState.debug) {
     long t2 = System.currentTimeMillis();
     double t = (t2 - t1) / 1000.0;
     SSLState.println("Finished encrypting " + (length() - 2) + " bytes");
     SSLState.println("Write throughput = " +
                      ((length() - 2) / t) + " bytes/sec");
   }
 }

  public void input(InputStream is) throws IOException {

   short len = Utils.inputShort(is);
   // The length is read as a signed short, so wire values above 32767 come out negative and are
   // refused here.
   if (len < 0)
     throw new IOException("Invalid record length " + len);
   byte[] buf = new byte[len];
   Utils.inputByteArray(buf, is);

   long t1 = 0;
   if (SSLState.debug) {
    SSLState.println("Decrypting " + len + " bytes...");
    t1 = System.currentTimeMillis();
   }

   try {
     buf = state.readCipher.decrypt(buf);
   }
   catch (CipherException e) {
     throw new IOException(e.toString());
   }

   if (SSLState.debug) {
    long t2 = System.currentTimeMillis();
    double t = (t2 - t1) / 1000.0;
    SSLState.println("Finished decrypting " + len + " bytes");
    SSLState.println("Read throughput = " + (len / t) + " bytes/sec");
   }
   
   if (! (state.readCipher instanceof StreamCipher)) {
     if (buf.length == 0)
       rejectRecord("Empty record");
     // The last decrypted byte gives the padding length, masked to 0..255.
     padding = new byte[buf[buf.length - 1] & 255];
   }
   else
     padding = new byte[0];

   MAC = new byte[CipherSpec.hashSize[state.readMACalg]];

   // For example, len 32, a 16-byte MAC, 5 padding bytes and the length byte leave 32 - 16 - 5 - 1
   // = 10 content bytes.
   int contentLen = (len - MAC.length) - padding.length;
   if (! (state.readCipher instanceof StreamCipher))
     contentLen--;
   // Catches a padding byte too large for the record, or content and MAC that would overrun the
   // decrypted buffer.
   if (contentLen < 0 || contentLen + MAC.length > buf.length)
     rejectRecord("Invalid record length " + len);
   content = new byte[contentLen];

   // The decrypted layout is content, then MAC, then padding, then the padding-length byte.
   System.arraycopy(buf, 0, content, 0, content.length);
   System.arraycopy(buf, content.length, MAC, 0, MAC.length);

   try {
     checkMAC();
   }
   catch (BadMACException e) {
     // A MAC mismatch sends a fatal bad_record_mac alert and aborts the socket before the
     // IOException propagates.
     state.socket.sendAlert(AlertLevel.fatal, AlertDescription.bad_record_mac);
     state.socket.abort();
    throw new IOException(e.toString());
   }
  }

  /**
   * Length faults get the same alert and abort as a MAC mismatch.
   */
  private void rejectRecord(String msg) throws IOException {
    state.socket.sendAlert(AlertLevel.fatal, AlertDescription.bad_record_mac);
    state.socket.abort();
    throw new IOException(msg);
  }

  
  public int length() {

    // Total on-wire size: the 2-byte prefix, content, MAC, padding, plus one length byte when the
    // write cipher is not a stream cipher.
    int len = 2 + content.length + MAC.length +
              padding.length;
    if (! (state.writeCipher instanceof StreamCipher))
      len++;
    return len;
  }

  public void checkMAC() throws BadMACException {

    // Recomputes the MAC over the received content using the incoming sequence number and read
    // secret, then compares it with the received MAC.
    byte[] mac = generateMAC(state.inSeqNum, state.readMACalg, state.readMACsecret);
    if (! MessageDigest.isEqual(MAC, mac))
      throw new BadMACException("Bad MAC on type " + type + ", content " +
                                Utils.toHexString(content) + " (should be " +
                                Utils.toHexString(mac) + ", is " +
                                Utils.toHexString(MAC) + ")");
  }
}
