package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  A private key based on Public Key Cryptography
 * Standards #8 and #5.
 *
 */
public class RSAPrivateKeyPKCS8 extends RSAPrivateKey implements Streamable {
	protected PKCS5 pkcs5;

	/**
	 * this() is supplied to match the default constructor for RSAPrivateKey;
	 * no salt or count is set.
	 */
	public RSAPrivateKeyPKCS8() { this((RandomBitsSource)null); }

	/**
	 * Generates a random salt for this key
	 * uses a salt of eight bytes and a count of 100.
	 */
	public RSAPrivateKeyPKCS8(RandomBitsSource rbs) {
		pkcs5 = new PKCS5();
		if (rbs != null) 
		{
			pkcs5.setCount(100);
			byte[] salt = new byte[8];
			rbs.randomBytes(salt);
			pkcs5.setSalt(salt);
		}
	}

	/**
	 *  Returns a PKCS8 key based on an RSAPrivateKey
	 */
	public RSAPrivateKeyPKCS8(RSAPrivateKey k) 
	{
		this(k,null);
	}

	/**
	 *  Returns a PKCS8 key based on an RSAPrivateKey
	 * @param k The key
	 * @param rbs A source of the bits used in the salt.
	 */
	public RSAPrivateKeyPKCS8(RSAPrivateKey k, RandomBitsSource rbs) 
	{
		this(rbs);
		modulus      = k.modulus;
		exponent     = k.exponent;
		publicExponent = k.publicExponent;
		prime1       = k.prime1;
		prime2       = k.prime2;
		exponent1    = k.exponent1;
		exponent2    = k.exponent2;
		coefficient  = k.coefficient;
	}

	/**
	 *  Loads a PKCS8 key from disk.
	 * @param  p the password, as a byte array.
	 * @param f file from which to load.
	 */
	public RSAPrivateKeyPKCS8(byte[] p, File f)
			throws FileNotFoundException, IOException 
	{
		pkcs5 = new PKCS5();
		pkcs5.setPassword(p);
		InputStream is = new FileInputStream(f);
		try {
			input(is);
		} finally {
			is.close();
		}
	}

	/**
	 *  Loads a PKCS8 key from disk.
	 * @param  p the password, as a String.
	 * @param f file from which to load.
	 */
	public RSAPrivateKeyPKCS8(String p, File f)
			throws FileNotFoundException, IOException 
	{
		pkcs5 = new PKCS5();
		pkcs5.setPassword(p);
		InputStream is = new FileInputStream(f);
		try {
			input(is);
		} finally {
			is.close();
		}
	}


	/**
	 *  Input the data for a PKCS8 key.
	 * @param  is Stream containing the data.
	 */
	public void input(InputStream is) 
			throws IOException 
	{
		ASN1Header h = new ASN1Header();
		h.input(is);  // Sequence
		h.input(is);  // encrypted sequence
		h.input(is);  // PBE AlgorithmID
		try {
			pkcs5.setMode(ASN1Utils.inputASN1ObjectID(h, is));
		} catch (CipherException ce) {
			throw new IOException(ce.toString());
		}
		pkcs5.input(is);
		h.input(is);  // encrypted data.
		byte[] encData = ASN1Utils.inputASN1OctetString(h, is);
		byte[] data;
		try {
			data = pkcs5.decrypt(encData);
		} catch (CipherException ce) {
			throw new IOException(ce.toString());
		}

		// Parse unencrypted data
		ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
		h.input(dataIn);  // SEQ
		h.input(dataIn);  // Version
		h.skipBody(dataIn);
		h.input(dataIn);  // PrivateKey algid
		h.input(dataIn);  // ObjectID
		int[] alg = ASN1Utils.inputASN1ObjectID(h, dataIn);
		if (!ASN1Utils.isPrefix(ASN1Utils.pkcsID, alg) 
				|| 
					alg[ASN1Utils.pkcsID.length] != 1
				||
					alg[1+ASN1Utils.pkcsID.length] != 1) 
		{
			throw new IOException("Unknown private key algorithm");
		}
		h.input(dataIn);  // null
		h.skipBody(dataIn);
	
		// Private key should now be ready
		super.input(dataIn);
	}

	/**
	 *  Output the data for a PKCS8 key.
	 * @param  os Stream containing the data.
	 */
	public void output(OutputStream os)  
			throws IOException 
	{
		ASN1Header ver = ASN1Utils.integerHeader(0);
		int[] rsaEncID = {1,2,840,113549,1,1,1};
		ASN1Header rsaAlgID = ASN1Utils.objectIDHeader(rsaEncID);
		ASN1Header rsaParam = ASN1Utils.nullHeader();
		ASN1Header rsaAlg =
				ASN1Utils.structHeader(rsaAlgID.totalLength()+
																rsaParam.totalLength());

		ByteArrayOutputStream bodyOs = new ByteArrayOutputStream();
		ASN1Utils.structHeader(ver.totalLength() +
														rsaAlg.totalLength() + super.length()).output(bodyOs);
		ver.output(bodyOs);
		ASN1Utils.outputASN1Integer(0, bodyOs);
		rsaAlg.output(bodyOs);
			rsaAlgID.output(bodyOs);
			ASN1Utils.outputASN1ObjectID(rsaEncID, bodyOs);
			rsaParam.output(bodyOs);
		super.output(bodyOs);

		byte[] data = bodyOs.toByteArray(); // without encryption
		byte[] encData = pkcs5.encrypt(data);
		ASN1Header encAlgID = ASN1Utils.objectIDHeader(pkcs5.getModeID());
		ASN1Header  encAlg  = ASN1Utils.structHeader(encAlgID.totalLength() +
																																	pkcs5.length());
		ASN1Header  encDat  = ASN1Utils.octetStringHeader(encData);
		ASN1Header epki = ASN1Utils.structHeader(encAlg.totalLength()+
																							encDat.totalLength());
		epki.output(os);
			encAlg.output(os);
				encAlgID.output(os);
				ASN1Utils.outputASN1ObjectID(pkcs5.getModeID(), os);
				pkcs5.output(os);
			encDat.output(os);
			os.write(encData);
	}

	/** Returns the length of the saved PKCS8 key
  * in bytes, computed as in the output code.
	 */
	public int length() 
	{
		ASN1Header ver = ASN1Utils.integerHeader(0);
		int[] rsaEncID = {1,2,840,113549,1,1,1};
		ASN1Header rsaAlgID = ASN1Utils.objectIDHeader(rsaEncID);
		ASN1Header rsaParam = ASN1Utils.nullHeader();
		ASN1Header rsaAlg = ASN1Utils.structHeader(rsaAlgID.totalLength()+
																rsaParam.totalLength());
		int dataLen  = ASN1Utils.structHeader(ver.totalLength()+
			rsaAlg.totalLength()+
			super.length()).totalLength();
		int    encDataLen     = pkcs5.encryptedLength(dataLen);
		ASN1Header encAlgID = ASN1Utils.objectIDHeader(pkcs5.getModeID());
		ASN1Header  encAlg  = ASN1Utils.structHeader(encAlgID.totalLength() +
																																	pkcs5.length());
		ASN1Header  encDat  = new ASN1Header(ASN1Header.OCTET_STRING, ASN1Header.UNIVERSAL, ASN1Header.PRIMITIVE, encDataLen);
		ASN1Header epki = ASN1Utils.structHeader(encAlg.totalLength()+
				encDat.totalLength());
			
		return epki.totalLength();
	}

	public void setPassword(byte[] p) {pkcs5.setPassword(p);}

	public void setPassword(String p) {pkcs5.setPassword(p);}

	public RSAPrivateKey getKey() 
	{
		RSAPrivateKey k = new RSAPrivateKey();
		k.modulus = modulus;
		k.exponent = exponent;
		k.publicExponent = publicExponent;
		k.prime1 = prime1;
		k.prime2 = prime2;
		k.exponent1 = exponent1;
		k.exponent2 = exponent2;
		k.coefficient = coefficient;
		return k;
	}
}
