package talletix;

/**
 * <p>
 *
 * The trivial (null) Cipher is a cipher that performs no
 * Coding operation on data: it simply outputs the input, both
 * when encrypting and when decrypting.  It is useful as a reference
 * point for Cipher comparisons and for Protocols that need access to
 * the availability of encryption / decryption but must have it
 * turned off temporarily.
 *
 */

public class NullCipher extends StreamCipher {

  public NullCipher()
    throws CoderException
  {
  }

  public String algName() {
    return "NullCipher";
  }

  /** Initialize key generator.  This cipher requires no
      generator. */
  public void initialize(RandomBitsSource r, int keySize) { }

  /** Generate the key.  This cipher requires no key. */
  public void generateKey(RandomBitsSource r, int keySize) { }

  /** Encrypt some bytes */
  public byte[] encrypt(byte[] bytes, int offset, int length, boolean padtype)
  {
    byte[] out = new byte[length];
    System.arraycopy(bytes,offset,out,0,length);
    return out;
  }

  /** Encrypt one byte */
  public void encryptOp(byte[] in, int inOffset, byte[] out, int outOffset)
  {
    out[outOffset] = in[inOffset];
  }

  /** Decrypt some bytes */
  public byte[] decrypt(byte[] bytes, int offset, int length, boolean padtype)
  {
    byte[] out = new byte[length];
    System.arraycopy(bytes,offset,out,0,length);
    return out;
  }

  /** Decrypt one byte */
  public void decryptOp(byte[] in, int inOffset, byte[] out, int outOffset)
  {
    out[outOffset] = in[inOffset];
  }

}
