/*
 * Maps an SSL cipher-suite code to the parameters a connection needs: key exchange method,
 * expected server certificate type, MAC algorithm, key and IV sizes, export flag, and a new pair
 * of symmetric cipher objects, one per direction. initialize sets all of these by comparing the
 * code against each suite constant in turn, and both constructors just call it. The static pad
 * tables and hashSize are indexed by the MAC constants, so MACalgorithm can look up digest length
 * and MAC padding directly. matches then checks a server certificate's key algorithm against the
 * chosen suite.
 */
package talletix.SSL;

import talletix.Cipher3EDE;
import talletix.CipherCBC;
import talletix.CoderException;
import talletix.DES;
import talletix.NullCipher;
import talletix.RC4;
import talletix.SymmetricCipher;
import talletix.Utils;

class CipherSpec {
  // Cipher suites
  public static final short SSL_NULL_WITH_NULL_NULL            = 0X0000,
                            SSL_RSA_WITH_NULL_MD5              = 0X0001,
                            SSL_RSA_WITH_NULL_SHA              = 0X0002,
                            SSL_RSA_EXPORT_WITH_RC4_40_MD5     = 0X0003,
                            SSL_RSA_WITH_RC4_128_MD5           = 0X0004,
                            SSL_RSA_WITH_RC4_128_SHA           = 0X0005,
                            SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA = 0X0008,
                            SSL_RSA_WITH_DES_CBC_SHA           = 0X0009,
                            SSL_RSA_WITH_3DES_EDE_CBC_SHA      = 0X000A,
                            SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA
                                                               = 0X0011,
                            SSL_DHE_DSS_WITH_DES_CBC_SHA       = 0X0012,
                            SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA  = 0X0013,
                            SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA
                                                               = 0X0014,
                            SSL_DHE_RSA_WITH_DES_CBC_SHA       = 0X0015,
                            SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA  = 0X0016,
                            SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 = 0X0017,
                            SSL_DH_anon_WITH_RC4_128_MD5       = 0X0018,
                            SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA
                                                               = 0X0019,
                            SSL_DH_anon_WITH_DES_CBC_SHA       = 0X001A,
                            SSL_DH_anon_WITH_3DES_EDE_CBC_SHA  = 0X001B;

  // MAC algorithms
  public static final int NULL=0, MD5=1, SHA=2;
  /**
   * Digest output length in bytes, indexed by the MAC constant: NULL gives 0, MD5 16, SHA 20.
   */
  public static final int[] hashSize={0,16,20};

  // Certificate types
  public static final int ANON=0, RSA=1, DH=2, DSA=3;

  // MAC computation padding
  public static byte[][] pad1=new byte[3][], pad2=new byte[3][];
  static {
    // SSL 3.0 MAC padding: pad1 is filled with 0x36 and pad2 with 0x5C, 48 bytes for MD5 and 40
    // for SHA. The NULL slot is never filled, so looking up padding for the null MAC yields null.
    pad1[MD5]=new byte[48]; pad2[MD5]=new byte[48];
    Utils.setArray(pad1[MD5],(byte)0X36);
    Utils.setArray(pad2[MD5],(byte)0X5C);
    pad1[SHA]=new byte[40]; pad2[SHA]=new byte[40];
    Utils.setArray(pad1[SHA],(byte)0X36);
    Utils.setArray(pad2[SHA],(byte)0X5C);
  }

  public short cipherSuite;
  /**
   * The two directions get separate instances so reading and writing never share cipher state,
   * such as the RC4 keystream position or the CBC chaining block.
   */
  public SymmetricCipher clientCipher, serverCipher;
  public int MACalgorithm;
  /**
   * keyMaterial is the number of secret key bytes the suite takes, and expKeyMaterial is the key
   * length the cipher is used with. They differ only for export suites: RSA_EXPORT_WITH_RC4_40_MD5
   * has 5 and 16, while RSA_WITH_RC4_128_MD5 has 16 and 16. IVsize is 8 for the CBC suites and 0
   * for RC4 and null ciphers.
   */
  public int keyMaterial, expKeyMaterial, IVsize;
  /**
   * keyExchange holds RSA or DH, with the DHE and anonymous DH suites both using DH.
   * serverCertType holds ANON, RSA or DSA and is the value matches tests.
   */
  public int keyExchange, serverCertType;
  public boolean isExportable;

  /**
   * The default is the null suite: no encryption, no MAC and anonymous key exchange, with all
   * sizes zero.
   */
  public CipherSpec() { this(SSL_NULL_WITH_NULL_NULL); }
  public CipherSpec(int cs) { initialize(cs); }

  /**
   * Compares cs against each supported suite code. A code not listed matches no branch, so only
   * cipherSuite changes and every other field keeps its previous value, which on a new object is
   * the Java default: zero, false or null.
   */
  public void initialize(int cs) {
    cipherSuite=(short)cs;
    try {
      if (cs==SSL_NULL_WITH_NULL_NULL) {
        isExportable=true;
        serverCertType=ANON;
        keyExchange=ANON;
        MACalgorithm=NULL;
        keyMaterial=expKeyMaterial=IVsize=0;
        clientCipher=new NullCipher(); serverCipher=new NullCipher();
      } else if (cs==SSL_RSA_WITH_NULL_MD5) {
        isExportable=true;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=MD5;
        keyMaterial=expKeyMaterial=IVsize=0;
        clientCipher=new NullCipher(); serverCipher=new NullCipher();
      } else if (cs==SSL_RSA_WITH_NULL_SHA) {
        isExportable=true;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=IVsize=0;
        clientCipher=new NullCipher(); serverCipher=new NullCipher();
      } else if (cs==SSL_RSA_EXPORT_WITH_RC4_40_MD5) {
        isExportable=true;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=MD5;
        // Export RC4 takes 5 bytes of secret key material but runs with a 16-byte RC4 key.
        keyMaterial=5; expKeyMaterial=16;
        IVsize=0;
        clientCipher=new RC4(); serverCipher=new RC4();
      } else if (cs==SSL_RSA_WITH_RC4_128_MD5) {
        isExportable=false;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=MD5;
        keyMaterial=expKeyMaterial=16;
        IVsize=0;
        clientCipher=new RC4(); serverCipher=new RC4();
      } else if (cs==SSL_RSA_WITH_RC4_128_SHA) {
        isExportable=false;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=16;
        IVsize=0;
        clientCipher=new RC4(); serverCipher=new RC4();
      } else if (cs==SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA) {
        isExportable=true;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=SHA;
        keyMaterial=5; expKeyMaterial=8;
        IVsize=8;
        // DES in CBC mode needs an 8-byte IV, the DES block size.
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_RSA_WITH_DES_CBC_SHA) {
        isExportable=false;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_RSA_WITH_3DES_EDE_CBC_SHA) {
        isExportable=false;
        serverCertType=RSA;
        keyExchange=RSA;
        MACalgorithm=SHA;
        // The 24 bytes feed the three DES stages of EDE, 8 bytes each.
        keyMaterial=expKeyMaterial=24;
        IVsize=8;
        // Each direction builds its own three DES objects, so no DES object is shared between the
        // client and server ciphers.
        clientCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
        serverCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
      } else if (cs==SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA) {
        // From here on, the DHE and anonymous suites use keyExchange DH, and serverCertType
        // separates the RSA-signed, DSS (DSA) and anonymous variants.
        isExportable=true;
        keyExchange=DH;
        serverCertType=RSA;
        MACalgorithm=SHA;
        keyMaterial=5; expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DHE_RSA_WITH_DES_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=RSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=RSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=24;
        IVsize=8;
        clientCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
        serverCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
      } else if (cs==SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA) {
        isExportable=true;
        keyExchange=DH;
        serverCertType=DSA;
        MACalgorithm=SHA;
        keyMaterial=5; expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DHE_DSS_WITH_DES_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=DSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=DSA;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=24;
        IVsize=8;
        clientCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
        serverCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
      } else if (cs==SSL_DH_anon_EXPORT_WITH_RC4_40_MD5) {
        // Anonymous DH sets serverCertType to ANON, so matches accepts any certificate.
        isExportable=true;
        keyExchange=DH;
        serverCertType=ANON;
        MACalgorithm=MD5;
        keyMaterial=5; expKeyMaterial=16;
        IVsize=0;
        clientCipher=new RC4(); serverCipher=new RC4();
      } else if (cs==SSL_DH_anon_WITH_RC4_128_MD5) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=ANON;
        MACalgorithm=MD5;
        keyMaterial=expKeyMaterial=16;
        IVsize=0;
        clientCipher=new RC4(); serverCipher=new RC4();
      } else if (cs==SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA) {
        isExportable=true;
        keyExchange=DH;
        serverCertType=ANON;
        MACalgorithm=SHA;
        keyMaterial=5; expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DH_anon_WITH_DES_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=ANON;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=8;
        IVsize=8;
        clientCipher=new CipherCBC(new DES());
        serverCipher=new CipherCBC(new DES());
      } else if (cs==SSL_DH_anon_WITH_3DES_EDE_CBC_SHA) {
        isExportable=false;
        keyExchange=DH;
        serverCertType=ANON;
        MACalgorithm=SHA;
        keyMaterial=expKeyMaterial=24;
        IVsize=8;
        clientCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
        serverCipher=new CipherCBC(new Cipher3EDE(new DES(),new DES(),new DES()));
      }
    } catch (CoderException ex) {}
  }

  /**
   * Returns true for ANON without touching serverCert, because || short-circuits, so a null
   * certificate is acceptable there. For RSA or DSA it compares the certificate public key's
   * algorithm name exactly. Any other type, including DH, yields false.
   */
  public boolean matches(SSLCertificate serverCert) {
    return serverCertType==ANON ||
           (serverCertType==RSA&&serverCert.getPublicKey().getAlgorithm().equals("RSA")) ||
           (serverCertType==DSA&&serverCert.getPublicKey().getAlgorithm().equals("DSA"));
  }

  /**
   * The lookup arrays are indexed by the stored constants, so keyExchange DH (2) prints "DH" and
   * serverCertType DSA (3) prints "DSA". The suite code is printed in hex without padding, so
   * 0x000A appears as 0xa.
   */
  public String toString() {
    String[] MACstr={"NULL","MD5","SHA"};
    String[] keyExchStr={"NULL","RSA","DH"};
    String[] certTypStr={"ANON","RSA","DH","DSA"};
    return "cipherSuite = 0x"+Integer.toString((int)cipherSuite,16)+", "+
           "clientCipher = "+clientCipher+", "+
           "serverCipher = "+serverCipher+", "+
           "MACalgorithm = "+MACstr[MACalgorithm]+", "+
           "keyMaterial = "+keyMaterial+", "+
           "expKeyMaterial = "+expKeyMaterial+", "+
           "IVsize = "+IVsize+", "+
           "keyExchange = "+keyExchStr[keyExchange]+", "+
           "serverCertType = "+certTypStr[serverCertType]+", "+
           "isExportable = "+isExportable;
  }
};
