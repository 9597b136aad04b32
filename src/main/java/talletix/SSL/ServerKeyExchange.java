/*
 * Builds, signs, parses and verifies the server key exchange message. The message carries either
 * Diffie-Hellman values p, g and gx or an RSA modulus and exponent, as chosen by
 * state.currentCS.keyExchange. Parameter bytes and signature are computed lazily and cached in
 * paramBytes and sigBytes, so output and length share one encoding. Signing needs
 * state.clientRandom, state.serverRandom and state.serverCert set first. The signature covers
 * client random, server random and parameter bytes, and it is not sent for an anonymous server
 * certificate type.
 */
package talletix.SSL;

import talletix.AuthenticationException;
import talletix.CoderException;
import talletix.DiffieHellman;
import talletix.DigestOutputStream;
import talletix.MD5;
import talletix.NullOutputStream;
import talletix.RSAPrivateKey;
import talletix.RSAPublicKey;
import talletix.RSApkcs1;
import talletix.RandomBitsSource;
import talletix.SHA;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;

class ServerKeyExchange extends HandshakeMessage
{
  SSLState state;
  
  public Biguint            p;
  public Biguint            g;
  public Biguint            gx;

  public DiffieHellman dh;
  
  public Biguint            modulus;
  public Biguint            exponent;
  
  public byte []            paramBytes, sigBytes;
  
  public RandomBitsSource rbs;
  
  public ServerKeyExchange(SSLState sslState)
  {
    state=sslState;
  }

  /**
   * Server-side Diffie-Hellman setup: a fresh key pair is made from the prime and generator, gx
   * holds the public value sent to the client, and dh is kept for preMasterSecret.
   */
  public ServerKeyExchange(RandomBitsSource randomSource, BigInteger prime, BigInteger generator, SSLState sslState)
  {
    state=sslState;
    rbs=randomSource;
    p=new Biguint(prime);
    g=new Biguint(generator);
    dh = new DiffieHellman (p.val, g.val, rbs);
    gx = new Biguint (dh.myValue());
  }
  
  public ServerKeyExchange(RSAPublicKey key, SSLState sslState)
  {
    state=sslState;
    modulus       = new Biguint (key.getModulus());
    exponent      = new Biguint (key.getExponent());
  }
  
  public void output(OutputStream os) throws IOException
  {
    if (paramBytes==null)
      computeParamBytes();
    if (sigBytes==null)
      computeSigBytes();
    
    Utils.output24bit (length()-3, os);
    
    os.write(paramBytes);
    // An empty signature, as for an anonymous server, is written with no length prefix at all.
    if (sigBytes.length!=0)
    {
      Utils.outputShort((short)sigBytes.length, os);
      os.write(sigBytes);
    }
  }

  public void input(InputStream is) throws IOException
  {
    Utils.input24bit (is);
    
    // Each integer read is copied into paramOs together with its length prefix, so paramBytes
    // reproduces exactly the bytes the server signed.
    ByteArrayOutputStream paramOs=new ByteArrayOutputStream();
    if (state.currentCS.keyExchange==CipherSpec.DH)
    {
      p  = getInt(is,paramOs);
      g  = getInt(is,paramOs);
      gx  = getInt(is,paramOs);
    }
    else                         // RSA
    {
      modulus       = getInt(is,paramOs);
      exponent      = getInt(is,paramOs);
    }
    paramBytes=paramOs.toByteArray();

    // A signature follows only for non-anonymous certificate types, and it is checked immediately,
    // so input fails on a bad signature.
    if (state.currentCS.serverCertType!=CipherSpec.ANON)
    {
      sigBytes= new byte[Utils.inputShort   (is)];
      Utils.inputByteArray(sigBytes, is);
      verifySignature();
    }
  }

  public int length()
  {
    if (paramBytes==null)
      computeParamBytes();
    // If signing fails, the length falls back to 3 and sigBytes stays null, so the next call tries
    // to sign again.
    if (sigBytes==null)
      try
      {
        computeSigBytes();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        sigBytes=null;
        return 3;
      }

    // Example: 100 parameter bytes and a 128-byte signature give 3+100+2+128 = 233, and output
    // then writes 230 as the body length.
    return 3+paramBytes.length+(sigBytes.length==0?0:(2+sigBytes.length));
  }

  public byte [] preMasterSecret(ClientKeyExchange ckx)
  {
    // Works only on an object built with the DH constructor, since dh is set nowhere else; the
    // shared key comes from the client's gx.
    BigInteger k = dh.getKey(ckx.gx.val);
    return (new Biguint(k)).toByteArray();
  }

  public String toString()
  {
    if (state.currentCS.keyExchange==CipherSpec.DH)
      return "p = "+p+", g = "+g+", gx = "+gx+", dh = "+dh;
    else
      return "modulus = "+modulus+", exponent = "+exponent;
  }

  /**
   * An in-memory stream does not raise IOException in practice, so the catch below is left empty.
   */
  void computeParamBytes()
  {
    try
    {
      ByteArrayOutputStream paramOs=new ByteArrayOutputStream();
      if (state.currentCS.keyExchange==CipherSpec.DH)
      {
        p.output(paramOs);
        g.output(paramOs);
        gx.output(paramOs);
      }
      else
      {
        modulus.output(paramOs);
        exponent.output(paramOs);
      }
      paramBytes=paramOs.toByteArray();
    }
    catch (IOException e)
    {
    }
  }

  void computeSigBytes() throws IOException
  {
    // Starting from an empty array means certificate types other than RSA and DSA produce no
    // signature.
    sigBytes=new byte[0];
    if (state.currentCS.serverCertType==CipherSpec.RSA)
    {
      try
      {
        RSApkcs1 rsa=new RSApkcs1();
        rsa.setEncryptionKey((RSAPrivateKey)state.serverCert.getPrivateKey());

        DigestOutputStream md5=new DigestOutputStream(new NullOutputStream(),new MD5());
        state.clientRandom.output(md5);
        state.serverRandom.output(md5);
        md5.write(paramBytes);

        DigestOutputStream sha=new DigestOutputStream(new NullOutputStream(),new SHA());
        state.clientRandom.output(sha);
        state.serverRandom.output(sha);
        sha.write(paramBytes);

        ByteArrayOutputStream os=new ByteArrayOutputStream();
        os.write(md5.computeCurrent());
        os.write(sha.computeCurrent());
        // The 36 bytes encrypted with the server's RSA private key are the 16-byte MD5 hash
        // followed by the 20-byte SHA hash.
        sigBytes=rsa.encrypt(os.toByteArray());
      }
      catch (Exception e)
      {
        throw new IOException (e.toString());
      }
    }
    else if (state.currentCS.serverCertType==CipherSpec.DSA)
    {
      try
      {
        // Unlike the RSA branch, DSA signs the raw concatenated bytes, and the Signature object
        // hashes them itself.
        Signature dsa=Signature.getInstance("DSA");
        dsa.initSign(state.serverCert.getPrivateKey());
        ByteArrayOutputStream os=new ByteArrayOutputStream();
        state.clientRandom.output(os);
        state.serverRandom.output(os);
        os.write(paramBytes);
        dsa.update(os.toByteArray());
        sigBytes=dsa.sign();
      }
      catch (Exception e)
      {
        throw new IOException (e.toString());
      }
    }
  }
  
  /**
   * Reads one integer as a 2-byte length plus that many bytes, and writes the same prefix and
   * bytes to os to build the signed copy.
   */
  Biguint getInt(InputStream is, OutputStream os) throws IOException
  {
    int len=Utils.inputShort(is);
    byte [] buf=new byte[len];
    Utils.inputByteArray(buf,is);
    Utils.outputShort((short)len,os);
    os.write(buf);
    return new Biguint(buf);
  }
  
  void verifySignature() throws IOException
  {
    try
    {
      PublicKey pk = state.serverCert.getPublicKey();

      if (state.currentCS.serverCertType==CipherSpec.DSA)
      {
        ByteArrayOutputStream os=new ByteArrayOutputStream();
        state.clientRandom.output(os);
        state.serverRandom.output(os);
        os.write(paramBytes);
        // DSA checking is done by the bottom certificate of the server chain, over the same
        // concatenation of randoms and parameters.
        if (!state.serverCert.getBottomCert().verifySignature(os.toByteArray(),sigBytes))
          throw new IOException ("Invalid signature");
      }
      else if (state.currentCS.serverCertType==CipherSpec.RSA)
      {
        RSApkcs1 rsa=new RSApkcs1();
        rsa.setDecryptionKey((RSAPublicKey)pk);

        byte [] hashes = rsa.decrypt(sigBytes);
        // The decrypted block must be exactly 36 bytes: a 16-byte MD5 part, then a 20-byte SHA
        // part, each matched against hashes recomputed over the randoms and parameter bytes.
        if (hashes==null || hashes.length!=16+20)
          throw new IOException ("Invalid signature");
        ByteArrayInputStream is=new ByteArrayInputStream(hashes);
        byte [] md5Hash=new byte[16];
        byte [] shaHash=new byte[20];

        Utils.inputByteArray(md5Hash,is);
        Utils.inputByteArray(shaHash,is);

        DigestOutputStream md5=new DigestOutputStream(new NullOutputStream(),new MD5());
        state.clientRandom.output(md5);
        state.serverRandom.output(md5);
        md5.write(paramBytes);
        md5.computeCurrent();

        DigestOutputStream sha=new DigestOutputStream(new NullOutputStream(),new SHA());
        state.clientRandom.output(sha);
        state.serverRandom.output(sha);
        sha.write(paramBytes);
        sha.computeCurrent();

        if (!(md5.getMessageDigest().isEqual(md5Hash) && sha.getMessageDigest().isEqual(shaHash)))
          throw new IOException ("Invalid signature");
      }
    }
    catch (CoderException e)
    {
      state.socket.sendAlert (Alert.fatal, Alert.handshake_failure);
      state.socket.abort();
      throw new IOException(e.toString());
    }
    catch (AuthenticationException e)
    {
      state.socket.sendAlert (Alert.fatal, Alert.handshake_failure);
      state.socket.abort();
      throw new IOException(e.toString());
    }

    if (SSLState.debug)
      SSLState.println("Valid signature on serverKeyExchange");
  }
  
  /**
   * Meaningful only for the RSA variant; the DH constructor and the DH input path leave modulus
   * and exponent null.
   */
  public RSAPublicKey getPublicKey()
  {
    return new RSAPublicKey(modulus.val,exponent.val);
  }
}
