/*
 * Holds the changing state of one connection: its role, sequence numbers, negotiated cipher spec,
 * secrets, ciphers and running handshake digests. The constructor starts from a default CipherSpec
 * with empty keys, turns on both ciphers, then copies settings from SSLParams. The key methods
 * depend on one another in order: computeMasterSecret needs preMasterSecret and both randoms,
 * computeSecrets needs masterSecret and currentCS, and the enable methods read the arrays
 * computeSecrets fills. finishHandshake derives the Finished hashes from the running digests, and
 * session parameters can be exported, cached by session ID or restored.
 */
package talletix.SSL;

import talletix.CipherCBC;
import talletix.CipherException;
import talletix.MD5;
import talletix.MD5RandomBitsSource;
import talletix.RSAPrivateKey;
import talletix.RandomBitsSource;
import talletix.SHA;
import talletix.SymmetricCipher;
import talletix.SymmetricKey;
import talletix.Utils;

import java.util.Hashtable;

/**
 * This class is used internally to store all variable state information
 * for an SSL connection.
 */

class SSLState {

  public SSLSocket socket;

  public SSLParams params;

  public boolean client;
  public boolean handshakeInProgress;
  public boolean finishedReceived;
  public boolean closed;
  public boolean closeSent;
  public boolean aborted;
  public boolean renegotiated;

  /**
   * Record sequence numbers, one for each direction; the constructor sets both to 0.
   */
  public long inSeqNum;
  public long outSeqNum;

  public int compressionMethod = 0;
  public CipherSpec currentCS;
  public SessionID sessionID;
  public Hashtable sessionCache;
  public byte[] masterSecret;
  public byte[] clientMACsecret;
  public byte[] serverMACsecret;
  public byte[] clientKey;
  public byte[] serverKey;
  public byte[] clientIV;
  public byte[] serverIV;

  public SymmetricCipher readCipher;
  public SymmetricCipher writeCipher;

  public byte[] readMACsecret;
  public byte[] writeMACsecret;

  public int readMACalg;
  public int writeMACalg;

  public Random serverRandom;
  public Random clientRandom;
  public ServerKeyExchange skx;

  public SSLCertificate serverCert;
  public SSLCertificate clientCert;

  public RSAPrivateKey tempKey;
  public byte[] preMasterSecret;

  public RandomBitsSource rng;

  /**
   * Static, so every SSLState and the static print helpers share it, and each call to setParams
   * overwrites it with that params object's flag.
   */
  public static boolean debug = false;

  /**
   * Running digests of the handshake messages; finishHandshake works on clones so these can keep
   * taking input.
   */
  public MD5 md5Handshake;
  public SHA shaHandshake;

  public byte[] md5HashClient;
  public byte[] shaHashClient;
  public byte[] md5HashServer;
  public byte[] shaHashServer;

  public SSLState(SSLSocket s, boolean c) { 
    this(s, c, new SSLParams()); 
  }

  public SSLState(SSLSocket s, boolean c, SSLParams p) {
    socket = s;
    client = c;
    renegotiated = false;
    aborted = false;
    closeSent = false;
    closed = false;
    finishedReceived = false;
    handshakeInProgress = false;
    outSeqNum = 0;
    inSeqNum = 0;
    currentCS = new CipherSpec();
    // Empty arrays let both enable methods build keys before anything is negotiated; clientIV and
    // serverIV are still null at this point.
    clientMACsecret = serverMACsecret = clientKey = serverKey = new byte[0];
    // Runs before setParams, so the first ciphers come from the default CipherSpec even when
    // setParams then replaces currentCS from session parameters.
    enableReadCipher();
    enableWriteCipher();
    setParams(p);
    md5Handshake = new MD5();
    shaHandshake = new SHA();
  }

  public void setParams(SSLParams p) {
    params = p;
    debug = params.debug;
    // A generator in params wins; otherwise an existing one is kept, or a new seeded
    // MD5RandomBitsSource is made.
    if (params.rng != null)
      rng = params.rng;
    if (rng == null) {
      rng = new MD5RandomBitsSource();
      ((MD5RandomBitsSource)rng).seed();
    }
    // Only this side's own certificate comes from params; the peer's is set elsewhere, for example
    // by setSessionParams.
    if (client)
      clientCert = params.clientCert;
    else
      serverCert = params.serverCert;
    if (params.tempKey != null)
      tempKey = params.tempKey;
    // Only a client resumes from params.sessionParams, and only a server takes the shared session
    // cache.
    if (params.sessionParams != null) {
      if (client)
	setSessionParams(params.sessionParams);
    }
    if (params.sessionCache != null) {
      if (!client)
	sessionCache = params.sessionCache;
    }
  }

  // derives the 48-byte master secret from the pre-master secret and
  // both randoms, then wipes the pre-master secret
  public void computeMasterSecret() {
    // Three rounds: round i feeds i+1 copies of the letter 'A'+i ("A", "BB", "CCC") and then the
    // pre-master secret, client random and server random to SHA. MD5 over the pre-master secret
    // and that SHA digest gives 16 bytes at offset i*16, and 3*16 fills the 48 bytes.
    masterSecret = new byte[48];
    for (int i=0; i<3; i++) {
      MD5 md5 = new MD5();
      SHA sha = new SHA();
      for (int j=0; j<i+1; j++)
	sha.update((byte)('A' + i));
      sha.update(preMasterSecret);
      sha.update(Utils.toBytes(clientRandom));
      sha.update(Utils.toBytes(serverRandom));
      sha.computeCurrent();
      md5.update(preMasterSecret);
      md5.update(sha.digestBits);
      md5.computeCurrent();
      System.arraycopy(md5.digestBits, 0, masterSecret, i*16, 16);
    }
    // preMasterSecret must be non-null before the call; it is zeroed in place once used.
    Utils.setArray(preMasterSecret, (byte)0);
  }

  public void computeSecrets() {
    CipherSpec cs = currentCS;
    // hashSize, indexed by the MAC algorithm, gives the length of each MAC secret.
    int hs = CipherSpec.hashSize[currentCS.MACalgorithm];
    int km = currentCS.keyMaterial;
    int ekm = currentCS.expKeyMaterial;
    int iv = currentCS.IVsize;
    boolean isExp = currentCS.isExportable;
    byte[] clientRBytes = Utils.toBytes(clientRandom);
    byte[] serverRBytes = Utils.toBytes(serverRandom);
    int n;
    clientMACsecret = new byte[hs];
    serverMACsecret = new byte[hs];
    clientKey = new byte[km];
    serverKey = new byte[km];
    clientIV = new byte[iv];
    serverIV = new byte[iv];
    // n is the count of 16-byte MD5 blocks needed to cover two MAC secrets, two keys and, unless
    // exportable, two IVs, rounded up. With hs=20, km=24, iv=8: 2*(20+24+8)=104, (104-1)/16+1=7
    // blocks, so 112 bytes.
    n = (2*(hs + km + (isExp ? 0 : iv)) - 1)/16 + 1;
    byte[] keyBlock = new byte[n*16];
    // Uses the same letter rounds as computeMasterSecret, but keyed by the master secret with the
    // server random before the client random.
    for (int i=0; i<n; i++) {
      MD5 md5 = new MD5();
      SHA sha = new SHA();
      for (int j=0; j<i+1; j++) {
	sha.update((byte)('A' + i));
	if (debug)
	  print("" + ((char)('A' + i)));
      }
      if (debug)
	println();
      sha.update(masterSecret);
      sha.update(serverRBytes);
      sha.update(clientRBytes);
      sha.computeCurrent();
      md5.update(masterSecret);
      md5.update(sha.digestBits);
      md5.computeCurrent();
      System.arraycopy(md5.digestBits, 0, keyBlock, i*16, 16);
    }
    if (debug)
      println("key block = " + Utils.toHexString(keyBlock));
    // The block is sliced in a fixed order: client MAC, server MAC, client key, server key, then
    // client IV and server IV.
    System.arraycopy(keyBlock, 0, clientMACsecret, 0, hs);
    System.arraycopy(keyBlock, hs, serverMACsecret, 0, hs);
    System.arraycopy(keyBlock, 2*hs, clientKey, 0, km);
    System.arraycopy(keyBlock, 2*hs + km, serverKey, 0, km);
    if (!isExp) {
      System.arraycopy(keyBlock, 2*(hs + km), clientIV, 0, iv);
      System.arraycopy(keyBlock, 2*(hs + km) + iv, serverIV, 0, iv);
    }
    else {
      // Exportable suites take their IVs from MD5 of the two randoms, client-first for the client
      // and server-first for the server, keeping the first iv bytes.
      MD5 md5 = new MD5();
      md5.update(clientRBytes);
      md5.update(serverRBytes);
      md5.computeCurrent();
      System.arraycopy(md5.digestBits, 0, clientIV, 0, iv);
      md5 = new MD5();
      md5.update(serverRBytes);
      md5.update(clientRBytes);
      md5.computeCurrent();
      System.arraycopy(md5.digestBits, 0, serverIV, 0, iv);
    }
    // Exportable keys hash the km-byte key with both randoms and keep ekm bytes, so the key arrays
    // are replaced and become ekm long.
    if (isExp) {
      MD5 md5 = new MD5();
      md5.update(clientKey);
      md5.update(Utils.toBytes(clientRandom));
      md5.update(Utils.toBytes(serverRandom));
      md5.computeCurrent();
      clientKey = new byte[ekm];
      System.arraycopy(md5.digestBits, 0, clientKey, 0, ekm);
      md5 = new MD5();
      md5.update(serverKey);
      md5.update(Utils.toBytes(serverRandom));
      md5.update(Utils.toBytes(clientRandom));
      md5.computeCurrent();
      serverKey = new byte[ekm];
      System.arraycopy(md5.digestBits, 0, serverKey, 0, ekm);
    }
    if (debug) {
      println("Client MAC secret = " + Utils.toHexString(clientMACsecret));
      println("Server MAC secret = " + Utils.toHexString(serverMACsecret));
      println("Client key = " + Utils.toHexString(clientKey));
      println("Server key = " + Utils.toHexString(serverKey));
      println("Client IV = " + Utils.toHexString(clientIV));
      println("Server IV = " + Utils.toHexString(serverIV));
    }
  }

  /**
   * A client reads with the server's cipher, key and IV, and a server with the client's;
   * enableWriteCipher is the mirror image.
   */
  public void enableReadCipher() {
    readCipher = (client ? currentCS.serverCipher : currentCS.clientCipher);
    // Takes whatever keys and IVs are current, so new keys only take effect once this runs after
    // computeSecrets.
    readCipher.setKey(new SymmetricKey(client ? serverKey : clientKey));
    if (readCipher instanceof CipherCBC) {
      try {
	((CipherCBC)readCipher).setIV(client ? serverIV : clientIV);
      } catch (CipherException e) {
      }
    }
    readMACalg = currentCS.MACalgorithm;
    // This is the same array as the source secret, so zeroing clientMACsecret or serverMACsecret
    // clears it as well.
    readMACsecret = client ? serverMACsecret : clientMACsecret;
  }

  public void enableWriteCipher() {
    writeCipher = (client ? currentCS.clientCipher : currentCS.serverCipher);
    writeCipher.setKey(new SymmetricKey(client ? clientKey : serverKey));
    if (writeCipher instanceof CipherCBC) {
      try {
	((CipherCBC)writeCipher).setIV(client ? clientIV : serverIV);
      } catch (CipherException e) {
      }
    }
    writeMACalg = currentCS.MACalgorithm;
    writeMACsecret = client ? clientMACsecret : serverMACsecret;
  }

  public static void println(String s) {
    if (debug)
      System.out.println(s);
  }

  public static void println(Object o) {
    println(o.toString());
  }

  public static void print(String s) {
    if (debug)
      System.out.print(s);
  }

  public static void println() {
    if (debug)
      System.out.println();
  }

  // computes the expected Finished hashes for both sides from the
  // running handshake digests
  public void finishHandshake() {
    // For MD5 with 48-byte pads and SHA with 40-byte pads, and for each sender label, the inner
    // hash covers the handshake digest, label, master secret and 0x36 pad. The outer hash covers
    // the master secret, 0x5C pad and inner digest, giving four hashes.
    byte[] pad1 = new byte[48];
    byte[] pad2 = new byte[48];
    Utils.setArray(pad1, (byte)0x36);
    Utils.setArray(pad2, (byte)0x5C);
    // Cloning leaves md5Handshake free to keep taking later handshake messages.
    MD5 md5Client = (MD5)md5Handshake.clone();
    MD5 md5Client2 = new MD5();
    md5Client.update(Finished.client);
    md5Client.update(masterSecret);
    md5Client.update(pad1);
    md5Client.computeCurrent();
    md5Client2.update(masterSecret);
    md5Client2.update(pad2);
    md5Client2.update(md5Client.digestBits);
    md5Client2.computeCurrent();
    md5HashClient = md5Client2.digestBits;
    MD5 md5Server = (MD5)md5Handshake.clone();
    MD5 md5Server2 = new MD5();
    md5Server.update(Finished.server);
    md5Server.update(masterSecret);
    md5Server.update(pad1);
    md5Server.computeCurrent();
    md5Server2.update(masterSecret);
    md5Server2.update(pad2);
    md5Server2.update(md5Server.digestBits);
    md5Server2.computeCurrent();
    md5HashServer = md5Server2.digestBits;
    pad1 = new byte[40];
    pad2 = new byte[40];
    Utils.setArray(pad1, (byte)0x36);
    Utils.setArray(pad2, (byte)0x5C);
    SHA shaClient = (SHA)shaHandshake.clone();
    SHA shaClient2 = new SHA();
    shaClient.update(Finished.client);
    shaClient.update(masterSecret);
    shaClient.update(pad1);
    shaClient.computeCurrent();
    shaClient2.update(masterSecret);
    shaClient2.update(pad2);
    shaClient2.update(shaClient.digestBits);
    shaClient2.computeCurrent();
    shaHashClient = shaClient2.digestBits;
    SHA shaServer = (SHA)shaHandshake.clone();
    SHA shaServer2 = new SHA();
    shaServer.update(Finished.server);
    shaServer.update(masterSecret);
    shaServer.update(pad1);
    shaServer.computeCurrent();
    shaServer2.update(masterSecret);
    shaServer2.update(pad2);
    shaServer2.update(shaServer.digestBits);
    shaServer2.computeCurrent();
    shaHashServer = shaServer2.digestBits;
  }

  public SessionParams getSessionParams() {
    SessionParams sp = new SessionParams();
    sp.sessionID = sessionID;
    // The peer certificate depends on the role, and the master secret is copied so erasing this
    // state does not clear a cached session.
    sp.peerCertificate = client ? serverCert : clientCert;
    sp.cipherSuite = currentCS.cipherSuite;
    sp.masterSecret = new byte[masterSecret.length];
    System.arraycopy(masterSecret, 0, sp.masterSecret, 0, masterSecret.length);
    return sp;
  }

  public void setSessionParams(SessionParams sp) {
    sessionID = sp.sessionID;
    if (client)
      serverCert = sp.peerCertificate;
    else
      clientCert = sp.peerCertificate;
    // currentCS is rebuilt from the suite, but the ciphers are not enabled again here.
    currentCS = new CipherSpec(sp.cipherSuite);
    masterSecret = new byte[sp.masterSecret.length];
    System.arraycopy(sp.masterSecret, 0, masterSecret, 0, masterSecret.length);
  }

  public void cacheSession() {
    if (sessionCache == null)
      sessionCache = new Hashtable();
    // Keyed by sessionID, which must be non-null because Hashtable rejects null keys; an entry
    // with the same ID is replaced.
    sessionCache.put(sessionID, getSessionParams());
  }

  public void removeSession() {
    if (sessionCache != null) {
      if (sessionID != null) {
	sessionCache.remove(sessionID);
      }
    }
  }

  /**
   * Zeroes the secret arrays in place, then erases the cipher keys and drops both ciphers, so an
   * enable method must run before the next record is read or written.
   */
  public void eraseSecrets() {
    Utils.setArray(preMasterSecret, (byte)0);
    Utils.setArray(masterSecret, (byte)0);
    Utils.setArray(clientMACsecret, (byte)0);
    Utils.setArray(serverMACsecret, (byte)0);
    Utils.setArray(clientKey, (byte)0);
    Utils.setArray(serverKey, (byte)0);
    Utils.setArray(clientIV, (byte)0);
    Utils.setArray(serverIV, (byte)0);
    Utils.setArray(readMACsecret, (byte)0);
    Utils.setArray(writeMACsecret, (byte)0);
    if (readCipher != null)
      readCipher.eraseKeys();
    if (writeCipher != null)
      writeCipher.eraseKeys();
    writeCipher = null;
    readCipher = null;
    if (debug)
      println("Secrets erased");
  }

} // SSLState
