package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Variable-length unsigned integer.
 * Some SSL fields have integers that can be longer than 32 bits.
 * If the integer actually takes up a long string, it
 * doesn't make much sense to output a huge number of zeros (and input
 * the same huge number of zeros) if only a few bytes are needed.  This
 * class lets an integer take only as many bytes as it needs, while
 * being preceded by a field with the number of bytes to input.
 */

public class Biguint implements Streamable {
  /** Value of number. */
  public BigInteger val;

  /** Construct number with value zero. */
  public Biguint() {
    val = BigInteger.valueOf(0);
  }

  /** Construct number with specified value. */
  public Biguint(BigInteger n) {
    val = n;
  }

  /** Construct number with specified value. */
  public Biguint(int n) {
    val = BigInteger.valueOf(n);
  }

  /** Construct positive number with specified value. */
  public Biguint(byte[] buf) {
    val = new BigInteger(1, buf);
  }

  // Inherit doc from Streamable.
  public void output(OutputStream os) throws IOException {
    Utils.outputShort((short) (length() - 2), os);
    Utils.outputBignum(val, os);
  }

  // Inherit doc from Streamable.
  public void input(InputStream is) throws IOException {
    val = Utils.inputBignum(Utils.inputShort(is), is);
  }

  // Inherit doc from Streamable.
  public int length() {
    return 2 + Utils.length(val);
  }

  /** Set number to random value of specified length. */
  public void makeRandom(RandomBitsSource rbs, int len) {
    val = new BigInteger(len, rbs);
  }

  // Inherit doc from Object.
  public String toString() {
    return val.toString();
  }

  /** Return byte array containing the bytes of the number. */
  public byte[] toByteArray() {
    return Utils.toByteArray(val);
  }
}
