package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * Implementation of the PKCS#5 Password Based Encryption Scheme which
 * takes a password and salt and turns it into a DES-CBC encryption key
 * and initialization vector (128 bits in all) using iteration of MD5 or MD2.
 *
 */

public class PKCS5 implements Streamable {

  public static final int MD2_DES=0;
  public static final int MD5_DES=1;

  protected byte[] passwd;
  protected byte[] salt;
  protected int count;
  protected int mode;

  public PKCS5() {
    mode = MD5_DES;
  }

  /** Create a PKCS5 PBE coder from the password and salt in the
      specified password-assignment mode (MD5 or MD2) */
  public PKCS5(byte[] passwd, byte[] salt, int count, int mode) {
    this.passwd = passwd;
    this.salt = salt;
    this.count = count;
    this.mode = mode;
  }

  /** Create an MD5 PKCS5 PBE coder from a password and salt */
  public PKCS5(byte[] passwd, byte[] salt, int count) {
    this(passwd,salt,count,MD5_DES);
  }

  /** PKCS5 Password-Based Encrypt a block of data with MD5/DES or MD2/DES */
  public byte[] encrypt(byte[] data) {
    MessageDigest md = mode == MD5_DES ? new MD5() : new MD2();
    md.update(passwd);
    md.update(salt);
    md.computeCurrent();
    byte[] mdBuf = md.digestBits;
    for (int i=0; i<count-1; i++) {
      md.init();
      md.update(mdBuf);
      md.computeCurrent();
      mdBuf = md.digestBits;
    }
    byte[] key = new byte[8];
    byte[] iv = new byte[8];
    System.arraycopy(mdBuf,0,key,0,8);
    System.arraycopy(mdBuf,8,iv,0,8);
    byte[] padding = new byte[8-(data.length%8)];
    Utils.setArray(padding,(byte)padding.length);
    byte[] eb = new byte[data.length+padding.length];
    System.arraycopy(data,0,eb,0,data.length);
    System.arraycopy(padding,0,eb,data.length,padding.length);
    try {
      CipherCBC desCBC = new CipherCBC(new DES(),iv);
      desCBC.setKey(new SymmetricKey(key,"DES-CBC"));
      return desCBC.encrypt(eb);
    } catch (CoderException e) {
      return new byte[0];
    }
  }

  /** PKCS5 Password-Based Decrypt a block of data with MD5/DES or MD2/DES */
  public byte[] decrypt(byte[] data)
    throws CipherException
  {
    if (data.length % 8 != 0) {
      throw new CipherException("Data length "+data.length+" is not a multiple of 8");
    }
    MessageDigest md = mode == MD5_DES ? new MD5() : new MD2();
    md.update(passwd);
    md.update(salt);
    md.computeCurrent();
    byte[] mdBuf = md.digestBits;
    for (int i=0; i<count-1; i++) {
      md.init();
      md.update(mdBuf);
      md.computeCurrent();
      mdBuf = md.digestBits;
    }
    byte[] key = new byte[8];
    byte[] iv = new byte[8];
    System.arraycopy(mdBuf,0,key,0,8);
    System.arraycopy(mdBuf,8,iv,0,8);
    byte[] eb = new byte[0];
    try {
      CipherCBC desCBC = new CipherCBC(new DES(),iv);
      desCBC.setKey(new SymmetricKey(key,"DES-CBC"));
      eb = desCBC.decrypt(data);
    } catch (CoderException e) { }
    int padLen = eb[eb.length - 1] & 0xff;
    if (padLen < 1 || padLen > 8) {
      throw new CipherException("Invalid padding length "+padLen);
    }
    for (int i=eb.length - padLen; i<eb.length; i++) {
      if (eb[i] != padLen) {
        throw new CipherException("Invalid padding string");
      }
    }
    byte[] out = new byte[eb.length - padLen];
    System.arraycopy(eb,0,out,0,out.length);
    return out;
  }

  /** @return size of PBE-encrypted output as a function of size of input */
  public int encryptedLength(int dataLen) {
    return dataLen + 8 - (dataLen%8);
  }

  /** @param mode MD5_DES or MD2_DES */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /** @return MD5_DES or MD2_DES */
  public int getMode() {
    return mode;
  }

  /** Set the encoded Password */
  public void setPassword(byte[] passwd) {
    this.passwd = passwd;
  }

  /** Set the string, encoded in the platform default charset, as Password */
  public void setPassword(String passwd) {
    this.passwd = passwd.getBytes();
  }

  /** Get the encoded Password */
  public byte[] getPassword() {
    return passwd;
  }

  public void setSalt(byte[] salt) {
    this.salt = salt;
  }

  public byte[] getSalt() {
    return salt;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  /** Convert an ASN1 Algorithm OID to a MD5-DES or MD2-DES setting */
  public void setMode(int[] oid)
    throws CipherException
  {
    if (!ASN1Utils.isPrefix(ASN1Utils.pkcsID, oid)) {
      throw new CipherException("Unknown PKCS5 algorithm");
    }
    if (oid[ASN1Utils.pkcsID.length] != 5) {
      throw new CipherException("Unknown PKCS5 algorithm");
    }
    switch (oid[ASN1Utils.pkcsID.length + 1]) {
    case 1: mode = MD2_DES;
      break;
    case 3: mode = MD5_DES;
      break;
    default:
      throw new CipherException("Unknown PKCS5 algorithm");
    }
  }

  /** Return the ASN1 encryption Algorithm OID (pkcs5...) */
  public int[] getModeID() {
    int[] encID = { 1, 2, 840, 113549, 1, 5, 1 };
    if (mode == MD5_DES) encID[encID.length-1] = 3;
    return encID;
  }

  /** Output in ASN1 form the salt and the count */
  public void output(OutputStream os)
    throws IOException
  {
    ASN1Header s = ASN1Utils.octetStringHeader(salt);
    ASN1Header c = ASN1Utils.integerHeader(count);
    ASN1Utils.structHeader(s.totalLength()+c.totalLength()).output(os);
    s.output(os);
    os.write(salt);
    c.output(os);
    ASN1Utils.outputASN1Integer(count,os);
  }

  /** Input in ASN1 form the salt and the count */
  public void input(InputStream is)
    throws IOException
  {
    ASN1Header h = new ASN1Header();
    h.input(is);
    h.input(is);
    salt = ASN1Utils.inputASN1OctetString(h,is);
    h.input(is);
    count = ASN1Utils.inputASN1Integer(h,is).intValue();
  }

  /** @return the length of the ASN1 encoding of the salt and count */
  public int length() {
    ASN1Header s = ASN1Utils.octetStringHeader(salt);
    ASN1Header c = ASN1Utils.integerHeader(count);
    return ASN1Utils.structHeader(s.totalLength()+c.totalLength()).totalLength();
  }

}
