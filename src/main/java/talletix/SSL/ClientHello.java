/*
 * Holds the client's opening handshake message (protocol version, random, session ID, offered
 * cipher suites and compression methods) and converts it to and from the wire body. The
 * no-argument constructor prepares an empty message for input to fill, and the other builds an
 * outgoing one. output and input both rely on length() and on the 24-bit length prefix that starts
 * the body.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ClientHello extends HandshakeMessage {
  public ProtocolVersion version=new ProtocolVersion();
  public talletix.SSL.Random random;
  public short[] cipherSuites;
  public byte[] compressionMethods;
  public SessionID sessionID;

  public ClientHello() {
    random=new talletix.SSL.Random();
    sessionID=new SessionID();
    cipherSuites=new short[0];
    compressionMethods=new byte[0];
  }

  /**
   * Copies the suite array, so later changes to cs don't alter the message. A null sid gets a new
   * SessionID.
   */
  public ClientHello(short[] cs,RandomBitsSource rnd,SessionID sid) {
    random=new talletix.SSL.Random(rnd);
    if (sid!=null) sessionID=sid; else sessionID=new SessionID();
    cipherSuites=new short[cs.length];
    System.arraycopy(cs,0,cipherSuites,0,cs.length);
    compressionMethods=new byte[1]; // Only the null compression method
    compressionMethods[0]=0;
  }

  public void output(OutputStream out) throws IOException {
    Utils.output24bit(length()-3,out); // All other length fields can be calculated
    version.output(out);
    random.output(out);
    sessionID.output(out);
    // The suite list length is counted in bytes, two per suite, so 4 suites write 8.
    Utils.outputShort((short)(2*cipherSuites.length),out);
    for (int i=0;i<cipherSuites.length;i++) Utils.outputShort(cipherSuites[i],out);
    out.write(compressionMethods.length);
    out.write(compressionMethods);
  }

  public void input(InputStream in) throws IOException {
    // Reads exactly len bytes into a buffer and parses from it, so any bytes after the compression
    // methods are consumed from in but ignored.
    int len=Utils.input24bit(in);
    byte[] ba=new byte[len];
    Utils.inputByteArray(ba,in);
    ByteArrayInputStream bais=new ByteArrayInputStream(ba);
    version.input(bais);
    random.input(bais);
    sessionID.input(bais);
    // The count is read as an unsigned 16-bit byte length and halved, so 0x0008 gives 4 suites.
    cipherSuites=new short[(Utils.inputShort(bais)&0xFFFF)/2];
    for (int i=0;i<cipherSuites.length;i++) cipherSuites[i]=Utils.inputShort(bais);
    compressionMethods=new byte[Utils.inputByte(bais)&0xFF];
    for (int i=0;i<compressionMethods.length;i++) compressionMethods[i]=Utils.inputByte(bais);
  }

  public int length() {
    return 3+version.length()+random.length()+sessionID.length()+
           2+2*cipherSuites.length+1+compressionMethods.length;
  }

  public String toString() {
    String s="Version = "+version+", random = "+random+", "+
             "sessionID = "+sessionID+", "+
             "cipherSuites = "+cipherSuites.length+" {";
    for (int i=0;i<cipherSuites.length;i++) {
      s+=Integer.toString(((int)(cipherSuites[i])),16);
      if (i<cipherSuites.length-1) s+=", "; else s+="}, ";
    }
    s+="compressionMethods = "+compressionMethods.length+" {";
    for (int i=0;i<compressionMethods.length;i++) {
      s+=Integer.toString(((int)(compressionMethods[i])),16);
      if (i<compressionMethods.length-1) s+=", "; else s+="}";
    }
    return s;
  }

};
