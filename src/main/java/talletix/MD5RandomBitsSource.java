package talletix;

import java.util.Date;

/**
 *
 * MD5-based random number generator.  The generator uses an MD5 digest
 * to reduce biasses in the low order bits of the seed and operates by
 * digesting the combination of the seed and an integer counter.  Bytes
 * of the digest are output, and whenever the byte counter equals the
 * length of the digest (16 bytes), the counter is incremented and a
 * new digest is computed (counter, seed).
 *
 */

public class MD5RandomBitsSource extends RandomBitsSource {

  byte[] pool;
  byte[] current;
  int count;
  int index;

  public MD5RandomBitsSource() {
    pool = new byte[16]; // seeding without seeding is not very random
    index = 0;
    count = 0;
    current = new byte[0];
  }

  /** seed the generator from the supplied byte sequence */
  public synchronized void seed(byte[] b) {
    MD5 md5 = new MD5();
    md5.update(pool);
    md5.update(b);
    md5.computeCurrent();
    pool = md5.digestBits;
    index = 0;
    current = new byte[0];
  }

  /**
   * seed the generator from the supplied Object's hashcode and string
   * representation.  This is a convenient way to seed the generator
   * with, say, the current time
   */
  public synchronized void seed(Object o) {
    MD5 md5 = new MD5();
    md5.update(pool);
    md5.update(o.hashCode());
    md5.update(o.toString());
    md5.computeCurrent();
    pool = md5.digestBits;
    index = 0;
    current = new byte[0];
  }

  /**
   * seed the generator from the current time and system entropy
   */
  public synchronized void seed() {
    seed(new Date()); // current time
    SpinnerRandomBitsSource spin = new SpinnerRandomBitsSource();
    byte[] tmp = new byte[1];
    for (int i=0; i<128; i++) { // collect 128 (very slow) bytes from system entropy
      tmp[0] = spin.randomByte();
      seed(tmp); // each byte is mixed into the pool by its own digest
    }
    index = 0;
    current = new byte[0];
  }

  /**
   * @returns a random byte
   */
  public synchronized byte randomByte() {
    if (index == current.length) { // compute new digest
      MD5 md5 = new MD5();
      md5.update(pool);
      md5.update(count++);
      md5.computeCurrent();
      current = md5.digestBits;
      index = 0;
    }
    return current[index++];
  }

}
