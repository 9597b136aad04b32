/*
 * Hello random value: a 4-byte time in seconds followed by 28 random bytes, 32 bytes in total per
 * length().
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class Random implements Streamable {

  public int gmtUnixTime;
  byte[] randomBytes = new byte[28];

  public Random() {
    // With no source, the time stays 0 and the bytes stay zero until input overwrites them.
    this(null);
  }

  public Random(RandomBitsSource rbs) {
    if (rbs != null) {
      // Milliseconds since the epoch are divided down to seconds and truncated to int.
      gmtUnixTime = (int) (new java.util.Date().getTime() / 1000);
      rbs.randomBytes(randomBytes);
    }
  }

  public void output(OutputStream os) throws IOException {
    Utils.outputWord(gmtUnixTime, os);
    os.write(randomBytes);
  }

  public void input(InputStream is) throws IOException {
    gmtUnixTime = Utils.inputWord(is);
    Utils.inputByteArray(randomBytes, is);
  }

  public int length() {
    return 4 + randomBytes.length;
  }

  public String toString() {
    try {
      // The widening to long before multiplying by 1000 keeps the int seconds from overflowing.
      return ("Date = " + new Date((long) gmtUnixTime * 1000)
              + ", randomBytes = " + Utils.toHexString(randomBytes));
    }
    catch (Exception e)
    {
      // If building the date throws, the raw seconds are printed instead.
      return "Date = " + (long) gmtUnixTime
             + ", randomBytes =" + Utils.toHexString(randomBytes);
    }
  }

}
