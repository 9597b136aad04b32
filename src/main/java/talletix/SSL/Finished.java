/*
 * Holds or checks the handshake hashes that close a handshake. The sending side writes the MD5 and
 * SHA hashes kept in SSLState for one party, and the receiving side reads the peer's hashes and
 * compares them with the expected ones.
 */
package talletix.SSL;

import talletix.MessageDigest;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Finished extends HandshakeMessage {
  public SSLState state;
  public byte[] md5Hash, shaHash;
  public static int client=0x434C4E54, server=0x53525652;

  public Finished(SSLState s,boolean clientFinished) {
    state=s;
    if (clientFinished) {
      // Takes the state's current arrays by reference, not as copies, so the hashes must be in
      // place in the state before this constructor runs.
      md5Hash=state.md5HashClient; shaHash=state.shaHashClient;
    } else {
      md5Hash=state.md5HashServer; shaHash=state.shaHashServer;
    }
  }

  public void output(OutputStream out) throws IOException {
    Utils.output24bit(length()-3,out);
    out.write(md5Hash);
    out.write(shaHash);
  }

  public void input(InputStream in) throws IOException {
    // The length prefix is read and discarded, and the body is then read as exactly 16 MD5 and 20
    // SHA bytes.
    Utils.input24bit(in);
    byte[] md5,sha;
    md5=new byte[16];
    sha=new byte[20];
    Utils.inputByteArray(md5,in);
    Utils.inputByteArray(sha,in);
    // On a mismatch, a fatal handshake_failure alert is sent and the socket is aborted before the
    // exception is thrown.
    if (!(MessageDigest.isEqual(md5,md5Hash)&&MessageDigest.isEqual(sha,shaHash))) {
      state.socket.sendAlert(Alert.fatal,Alert.handshake_failure);
      state.socket.abort();
      throw new IOException("Incorrect handshake hash: should be "+this
    			    +"; is md5 = "+Utils.toHexString(md5)
    			    +", sha = "+Utils.toHexString(sha));
    }
  }

  public int length() {
    return 3+md5Hash.length+shaHash.length;
  }

  public String toString() { 
    return "md5 = "+Utils.toHexString(md5Hash)+", sha = "+Utils.toHexString(shaHash);
  }

};
