/*
 * Holds and serializes the server hello handshake message: a 3-byte length, then protocol version,
 * server random, session ID, chosen cipher suite and compression method, in that order. The
 * no-argument constructor prepares empty parts for input to fill, and the other builds an outgoing
 * hello with compression method 0.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ServerHello extends HandshakeMessage
{
  public ProtocolVersion version;

  public Random            random;
  public SessionID         sessionID;
  public short             cipherSuite;
  public byte              compressionMethod;

  public ServerHello()
  {
    version         = new ProtocolVersion();

    random          = new Random();
    sessionID       = new SessionID();
  }

  public ServerHello(short cs, SessionID sid, RandomBitsSource rbs)
  {
    version         = new ProtocolVersion();

    random          = new Random(rbs);
    sessionID       = sid;
    cipherSuite     = cs;
    compressionMethod  = 0;
  }

  public void output(OutputStream os) throws IOException
  {
    // The length field counts only the body, so the 3 bytes of the field itself are subtracted
    // from length().
    Utils.output24bit (length()-3, os);
    version.output      (os); 
    random.output       (os);
    sessionID.output    (os);
    Utils.outputShort   (cipherSuite, os);
    os.write(compressionMethod);
  }

  public void input(InputStream is) throws IOException
  {
    // The received length is read and discarded; each field is parsed by its own size.
    Utils.input24bit (is);
    version.input      (is); 
    random.input       (is);
    sessionID.input    (is);
    cipherSuite     = Utils.inputShort   (is);
    compressionMethod  = Utils.inputByte    (is);
  }

  public int length()
  {
    // The trailing 2 and 1 are the cipher suite and the compression byte.
    return 3 + version.length() + random.length() + sessionID.length() + 2 + 1;
  }

  public String toString()
  {
    return "Version = "+version+", sessionID = "+sessionID+", cipherSuite = "+cipherSuite+", compressionMethod = "+compressionMethod+", random = "+random;
  }
}
