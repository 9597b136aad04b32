/*
 * Reads and writes a client hello in the SSL version 2 record format. The layout is a 2-byte
 * length with the high bit set, then message type 1, version, three 2-byte lengths, 3-byte cipher
 * specs, session ID and challenge. Both input and output feed the body bytes into
 * state.md5Handshake and state.shaHandshake, so the running handshake hashes include this message.
 * getRandom and getCipherSuites convert the v2 fields into the 32-byte random and 2-byte suites
 * used elsewhere.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class V2ClientHello implements Streamable
{
  public SSLState         state;

  public ProtocolVersion  version;
  public int []           cipherSpecs;
  public byte []          sessionID;
  public byte []          challenge;

  public V2ClientHello(SSLState sslState)
  {
    state=sslState;
    version = new ProtocolVersion();
    cipherSpecs = new int[0];
    sessionID = new byte[0];
    challenge = new byte[0];
  }

  public V2ClientHello(short [] cs, RandomBitsSource rbs, SessionID sid, SSLState sslState)
  {
    state=sslState;
    version = new ProtocolVersion();
    cipherSpecs = new int[cs.length];
    for (int i=0; i<cs.length; i++)
      cipherSpecs[i]=cs[i];
    if (sid==null)
      sessionID = new byte[0];
    else
      sessionID = sid.id;
    challenge = Utils.toBytes(new Random(rbs));
  }

  public void input(InputStream is) throws IOException
  {
    // The high bit of the first byte marks the v2 header and is masked off; Java evaluates the two
    // reads left to right, so bytes 0x80 0x2E give a body length of 46.
    int len = ((Utils.inputByte(is)&0x7F)<<8) | Utils.inputByte(is)&0xFF;

    byte [] buf = new byte[len];
    Utils.inputByteArray(buf, is);

    state.md5Handshake.update(buf);
    state.shaHandshake.update(buf);

    ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
    // Hashing happens before parsing, so the hashes are already updated even when this type check
    // fails.
    if (Utils.inputByte(byteIn) != 1)
      throw new IOException ("Incorrect message type");
    version.input(byteIn);
    // The cipher list length is given in bytes and each spec takes 3, so 9 bytes give 3 specs; all
    // three lengths precede the data.
    cipherSpecs = new int[(Utils.inputShort(byteIn)&0xFFFF)/3];
    sessionID = new byte[Utils.inputShort(byteIn)&0xFFFF];
    challenge = new byte[Utils.inputShort(byteIn)&0xFFFF];
    for (int i=0;i<cipherSpecs.length;i++)
      cipherSpecs[i]=Utils.input24bit(byteIn);

    Utils.inputByteArray(sessionID,byteIn);
    Utils.inputByteArray(challenge,byteIn);
  }

  public void output(OutputStream out) throws IOException
  {
    // length() also counts the 2 header bytes, which the length field leaves out.
    int len = length() - 2;

    // Example: a 300-byte body is written as 0x81 0x2C.
    out.write(0x80 | ((len >> 8)&0xFF));
    out.write(len & 0xFF);

    ByteArrayOutputStream os=new ByteArrayOutputStream();
    os.write(1);
    version.output(os);
    Utils.outputShort((short)(3*cipherSpecs.length),os);
    Utils.outputShort((short)sessionID.length,os);
    Utils.outputShort((short)challenge.length,os);
    for (int i=0;i<cipherSpecs.length;i++)
      Utils.output24bit(cipherSpecs[i],os);
    os.write(sessionID);
    os.write(challenge);

    byte [] buf = os.toByteArray();

    state.md5Handshake.update(buf);
    state.shaHandshake.update(buf);

    out.write(buf);
  }

  public int length()
  {
    return 3+version.length()+2+2+2+3*cipherSpecs.length+sessionID.length+challenge.length;
  }

  public Random getRandom()
  {
    byte [] buf = new byte[32];
    Utils.setArray(buf, (byte)0);
    // Right-aligns the last (up to 32) challenge bytes in a zeroed buffer: a 16-byte challenge
    // fills buf[16..31], while a 40-byte one contributes its bytes 8 to 39.
    System.arraycopy(challenge, Math.max(challenge.length-32,0), buf, Math.max(32-challenge.length,0), Math.min(challenge.length,32));

    Random r = new Random();
    try
    {
      ByteArrayInputStream is=new ByteArrayInputStream(buf);
      r.input(is);
    }
    catch (IOException e)
    {
    }

    return r;
  }

  public short [] getCipherSuites()
  {
    int csLen=0;
    for (int i=0; i<cipherSpecs.length;i++)
      if ((cipherSpecs[i]&0xFF0000)==0)
        csLen++;

    short [] cipherSuites = new short[csLen];
    for (int i=0,j=0; i<cipherSpecs.length;i++)
      if ((cipherSpecs[i]&0xFF0000)==0)
        cipherSuites[j++]=(short)cipherSpecs[i];

    return cipherSuites;
  }

  public SessionID getSessionID()
  {
    return new SessionID(sessionID);
  }

  public String toString()
  {
    String s;

    s = "version = "+version+", ";
    s += "cipherSpecs = "+cipherSpecs.length+" {";
    for (int i=0;i<cipherSpecs.length;i++)
    {
      s+=Integer.toString(cipherSpecs[i], 16);
      if (i<cipherSpecs.length-1)
        s+=", ";
      else
        s+="}, ";
    }
    s += "sessionID = "+sessionID.length+" "+Utils.toHexString(sessionID)+", ";
    s += "challenge = "+challenge.length+" "+Utils.toHexString(challenge);

    return s;
  }
}
