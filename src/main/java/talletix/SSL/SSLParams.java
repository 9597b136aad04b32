package talletix.SSL;

import talletix.RSAPrivateKey;
import talletix.RandomBitsSource;
import talletix.X500Name;

import java.math.BigInteger;
import java.util.Hashtable;

/**
 * This class is used to pass parameters to the SSL classes.  Parameters
 * such as the supported cipher suites and the server certificate are
 * stored here.
 * @see SSLSocket
 * @see SSLServerSocket
 */

public class SSLParams {

  // cipher suites defined in the SSLv3 standard
  public static final short SSL_NULL_WITH_NULL_NULL 
    = (short)0x0000;
  public static final short SSL_RSA_WITH_NULL_MD5 
    = (short)0x0001;
  public static final short SSL_RSA_WITH_NULL_SHA
    = (short)0x0002;
  public static final short SSL_RSA_EXPORT_WITH_RC4_40_MD5
    = (short)0x0003;
  public static final short SSL_RSA_WITH_RC4_128_MD5
    = (short)0x0004;
  public static final short SSL_RSA_WITH_RC4_128_SHA
    = (short)0x0005;
  public static final short SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA
    = (short)0x0008;
  public static final short SSL_RSA_WITH_DES_CBC_SHA
    = (short)0x0009;
  public static final short SSL_RSA_WITH_3DES_EDE_CBC_SHA
    = (short)0x000a;
  public static final short SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA
    = (short)0x0011;
  public static final short SSL_DHE_DSS_WITH_DES_CBC_SHA
    = (short)0x0012;
  public static final short SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA
    = (short)0x0013;
  public static final short SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA
    = (short)0x0014;
  public static final short SSL_DHE_RSA_WITH_DES_CBC_SHA
    = (short)0x0015;
  public static final short SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA
    = (short)0x0016;
  public static final short SSL_DH_anon_EXPORT_WITH_RC4_40_MD5
    = (short)0x0017;
  public static final short SSL_DH_anon_WITH_RC4_128_MD5
    = (short)0x0018;
  public static final short SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA
    = (short)0x0019;
  public static final short SSL_DH_anon_WITH_DES_CBC_SHA
    = (short)0x001a;
  public static final short SSL_DH_anon_WITH_3DES_EDE_CBC_SHA
    = (short)0x001b;

  // Client certificate types
  public static final int rsa_sign = 1;
  public static final int dss_sign = 2; 
  public static final int rsa_fixed_dh = 3; 
  public static final int dss_fixed_dh = 4;
  public static final int rsa_ephemeral_dh = 5;
  public static final int dss_epehemeral_dh = 6;
  public static final int fortezza_dms = 20;

  protected boolean debug = false;

  /** Should the client send version 2 client hellos during session
      establishment? */
  protected boolean useV2Hello = true;

  /** Should the server request authentication from the client? */
  protected boolean requestClientCert = false;

  /** Cipher suites supported by the client (in order of preference) */
  protected short[] clientCipherSuites 
    = new short[] { SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA, 
  		    SSL_DHE_DSS_WITH_DES_CBC_SHA, 
  		    SSL_DH_anon_WITH_DES_CBC_SHA, 
  		    SSL_DH_anon_WITH_3DES_EDE_CBC_SHA
  };

  /** Cipher suites supported by the server (in order of preference) */
  protected short[] serverCipherSuites 
    = new short[] { SSL_RSA_WITH_DES_CBC_SHA,
		    SSL_RSA_WITH_3DES_EDE_CBC_SHA,
		    SSL_RSA_WITH_RC4_128_SHA,
		    SSL_RSA_WITH_RC4_128_MD5,
		    SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA, 
		    SSL_DHE_RSA_WITH_DES_CBC_SHA, 
		    SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA, 
		    SSL_DHE_DSS_WITH_DES_CBC_SHA, 
		    SSL_DH_anon_WITH_RC4_128_MD5, 
		    SSL_DH_anon_WITH_3DES_EDE_CBC_SHA, 
		    SSL_DH_anon_WITH_DES_CBC_SHA, 
  };

  /** The server certificate */
  protected SSLCertificate serverCert;

  /** The client certificate */
  protected SSLCertificate clientCert;

  /** The fingerprints of trusted CA certificates. */
  protected byte[][] rootCAfingerprints 
    = new byte[][] {
    { 0x11, 0x56, 0x32, (byte)0xB0, (byte)0xC4, 0x27, 0x39, 0x45, (byte)0x8D,
      0x5C, (byte)0xF4, 0x41, (byte)0x89, 0x5F, 0x1C, 0x72 },
    { (byte)0xEF, 0x74, 0x0A, 0x05, (byte)0xF9, 0x4D, 0x5A, (byte)0xA2, 
      0x19, 0x71, 0x74, (byte)0x82, 0x39, (byte)0xA2, 0x14, 0x68},
    { (byte)0xED, 0x41, 0x01, (byte)0xFF, (byte)0xF1, 0x4B, (byte)0x93,
      0x23, 0x37, 0x4C, 0x17, 0x16, (byte)0xE9, 0x4A, (byte)0xF3, 0x0B }
  };

  /** List of Distinguished Names of trusted CA certificates */
  protected X500Name[] clientRootCAs;

  /** Types of certificate acceptable to the server when certificates
      are required - default is RSA and DSS certificate signing */
  protected byte[] clientCertTypes = {rsa_sign, dss_sign};

  /** DH modulus (p) */
  protected BigInteger dhModulus = new BigInteger("120643146720241"+
    "146742674304125842117998143805514448411061865279761243058990649481"+
    "072105630130828388727635875191903594522667236243814198374174583764"+
    "874551505977117158828808948871254284977481256982921449561013872693"+
    "509294426425418748315498252459326106907106292694972398318898182271"+
    "154478282562159489207828934059");

  /** DH generator (g) */
  protected BigInteger dhGenerator = BigInteger.valueOf(4);

  /** Session parameter cache.  Default is none */
  protected Hashtable sessionCache;

  /** Resume sessions with session id caching? */
  protected boolean resumableSessions;

  /** Session parameters for resuming a session */
  protected SessionParams sessionParams;

  /** Random bits generator */
  protected RandomBitsSource rng;

  /** Temporary key for export grade algorithms */
  protected RSAPrivateKey tempKey;

  /**
   * Enables or disables debugging.
   */
  public void setDebug(boolean d) {
    debug = d;
  }

  /**
   * Returns true if debugging is enabled.
   */
  public boolean getDebug() { return debug; }

  /**
   * Sets the server certificate.
   * @param c the certificate.
   */
  public void setServerCert(SSLCertificate c) {
    serverCert = c;
    // filter the cipher suites - keep only ones that match the certificate
    short[] oldCS = serverCipherSuites;
    int count = 0;
    int i;
    for (i=0; i<oldCS.length; i++) {
      if ((new CipherSpec(oldCS[i])).matches(c)) 
	count++;
    }
    serverCipherSuites = new short[count];
    count = 0;
    for (i=0; i<oldCS.length; i++) {
      if ((new CipherSpec(oldCS[i])).matches(c)) 
	serverCipherSuites[count++] = oldCS[i];
    }
  }

  /**
   * Returns the server certificate.
   */
  public SSLCertificate getServerCert() { return serverCert; }

  /**
   * Sets the client certificate.
   * @param c the certificate.
   */
  public void setClientCert(SSLCertificate c) {
    clientCert = c;
  }

  /**
   * Returns the client certificate.
   */
  public SSLCertificate getClientCert() { return clientCert; }

  /**
   * Sets the client cipher suites.
   * @param ccs the list of cipher suite identifiers.
   * @see #getClientCipherSuites
   */
  public void setClientCipherSuites(short[] ccs) { 
    clientCipherSuites = ccs; 
  }

  /**
   * Returns the client cipher suites.
   * @see #setClientCipherSuites
   */
  public short[] getClientCipherSuites() { return clientCipherSuites; }

  /**
   * Sets the server cipher suites.
   * @param scs the list of cipher suite identifiers.
   * @see #getServerCipherSuites
   */
  public void setServerCipherSuites(short[] scs) { 
    serverCipherSuites = scs; 
  }

  /**
   * Returns the server cipher suites.
   * @see #setServerCipherSuites
   */
  public short[] getServerCipherSuites() { return serverCipherSuites; }

  /**
   * Should the client send a version 2 hello message?
   */
  public void setUseV2Hello(boolean v2) { useV2Hello = v2; }

  /**
   * Returns true if the client should send a version 2 hello message.
   */
  public boolean getUseV2Hello() { return useV2Hello; }

  /**
   * If this is set, the server will request authentication from the client.
   */
  public void setRequestClientCert(boolean rcc) { requestClientCert = rcc; }

  /**
   * Status flag telling if the client should send a certificate.
   * @see #setRequestClientCert
   */
  public boolean getRequestClientCert() { return requestClientCert; }
    
  public void setRootCAFingerprints(byte[][] fp) { rootCAfingerprints = fp; }

  public byte[][] getRootCAFingerprints() { return rootCAfingerprints; }

  public void setClientRootCAs(X500Name[] CAs) { clientRootCAs = CAs; }

  public X500Name[] getClientRootCAs() { return clientRootCAs; }
    
  public void setClientCertTypes(byte[] t) { clientCertTypes = t; }

  public byte[] getClientCertTypes() { return clientCertTypes; }

  public void setDHModulus(BigInteger p) { dhModulus = p; }

  public BigInteger getDHModulus() { return dhModulus; }

  public void setDHGenerator(BigInteger g) { dhGenerator = g; }

  public BigInteger getDHGenerator() { return dhGenerator; }

  public void setSessionCache(Hashtable sc) { sessionCache = sc; }

  public Hashtable getSessionCache() { return sessionCache; }

  public void setResumableSessions(boolean sid) {
    resumableSessions = sid; 
  }

  public boolean getResumableSessions() {
    return resumableSessions;
  }

  public void setSessionParams(SessionParams sp) { 
    sessionParams = sp;
    // make the client only offer to the server the session's cipher suite
    clientCipherSuites = new short[1];
    clientCipherSuites[0] = sp.cipherSuite;
  }

  public SessionParams getSessionParams() { return sessionParams; }

  public void setRNG(RandomBitsSource rbs) {
    rng = rbs;
  }

  public RandomBitsSource getRNG() { return rng; }

  /**
   * Sets the temporary key used for an export-grade cipher suite.
   */
  public void setTempKey(RSAPrivateKey k) { tempKey = k; }

  /**
   * Returns the temporary key for an export-grade cipher suite.
   * @see #setTempKey
   */
  public RSAPrivateKey getTempKey() { return tempKey; }

} // SSLParams
