/*
 * Groups what a resumed session needs (session ID, peer certificate, cipher suite and master
 * secret), printing the suite in hexadecimal.
 */
package talletix.SSL;

import talletix.Utils;

public class SessionParams
{
  public SessionID sessionID;
  public SSLCertificate peerCertificate;
  public short cipherSuite;
  public byte [] masterSecret;

  public String toString()
  {
    return "sessionID = "+sessionID+", peerCertificate = "+peerCertificate+", cipherSuite = "+Integer.toString(cipherSuite,16)+", masterSecret = "+Utils.toHexString(masterSecret);
  }
}
