/*
 * Holds a session identifier of up to 32 bytes, written as a 1-byte length followed by the bytes,
 * and compares and hashes by content so that two IDs with the same bytes are equal.
 */
package talletix.SSL;

import talletix.MessageDigest;
import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SessionID implements Streamable
{
  public byte [] id;

  public SessionID()
  {
    id=new byte[0];
  }

  // Current time in seconds as a 4 byte prefix, followed by 28 random bytes
  public SessionID(RandomBitsSource rbs)
  {
    id=new byte[32];
    System.arraycopy(Utils.wordToBytes((int)(System.currentTimeMillis()/1000)),0,id,0,4);
    byte [] rand=new byte[28];
    rbs.randomBytes(rand);
    System.arraycopy(rand,0,id,4,28);
  }

  public SessionID(byte [] sessionId)
  {
    // The given array is kept by reference, not copied.
    id = sessionId;
  }

  public void output(OutputStream os) throws IOException
  {
    os.write((byte)id.length);
    os.write(id);
  }

  public void input(InputStream is) throws IOException
  {
    // The length byte is masked to the range 0 to 255, and any value above 32 is refused before
    // the array is allocated.
    int len = Utils.inputByte(is) & 0xFF;
    if (len>32)
      throw new IOException ("Session ID too long: "+len);
    id = new byte[len];
    Utils.inputByteArray(id, is);
  }

  public int length()
  {
    return 1+id.length;
  }

  public String toString()
  {
    return "Length = "+id.length+" "+Utils.toHexString(id);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof SessionID))
      return false;

    return MessageDigest.isEqual(id, ((SessionID)o).id);
  }

  public int hashCode()
  {
    int hc=0;

    for (int i=0; i<id.length; i++)
    {
      hc=Utils.rotl(hc,8);
      // Each byte is sign-extended before the XOR, so a byte such as 0x80 also flips the upper
      // bits of hc.
      hc^=id[i];
    }

    return hc;
  }
}
