/*
 * Extends RSAKey to the full nine-integer private key SEQUENCE: version, modulus, public exponent,
 * private exponent, two primes, two exponents and a coefficient. The private exponent lives in the
 * inherited exponent field, so RSAKey accessors and RSApkcs1 operate with it. input parses the
 * fields in that fixed order and discards the version. output always writes version 0, and length
 * repeats output's header arithmetic. getPublicKey pairs the modulus with the stored public
 * exponent.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;

/**
 *  An RSA private key. The isPublic method is
 *  overridden to return false.
 */
public class RSAPrivateKey extends RSAKey 
		implements PrivateKey, Streamable { 
	/**
	 * Kept apart from the inherited exponent, which holds the private exponent here. Only
	 * getPublicKey and the encoding methods read it.
	 */
	protected BigInteger publicExponent;
	protected BigInteger prime1;
	protected BigInteger prime2;
	protected BigInteger exponent1;
	protected BigInteger exponent2;
	protected BigInteger coefficient;

	/**
	 * RSAKey's constructor calls setBytes, which dispatches to this class's input. The fields have
	 * no initializers, so the values parsed during the super constructor are not reset afterwards.
	 */
	public RSAPrivateKey(byte[] key) {
		super(key);
	}
	
	/**
	 * Only the modulus and private exponent are set. publicExponent and the prime-related fields
	 * stay null, so getPublicKey then returns a key with a null exponent.
	 */
	public RSAPrivateKey(BigInteger mod, BigInteger exp) {
		super(mod, exp);
	}
	
	public RSAPrivateKey() {}

	/** Creates a RSAPrivateKey from data contained in a file.
	 * Useful for testing.
	 *
	 */
	public RSAPrivateKey(File f) throws FileNotFoundException, IOException {
		// The finally block closes the file even when parsing throws.
		InputStream is = new FileInputStream(f);
		try {
			input(is);
		} finally {
			is.close();
		}
	}
	
	public boolean isPublic() { return false; }
	
	public void input(InputStream is) throws IOException {
		ASN1Header h = new ASN1Header();
		h.input(is);  // Sequence
		// The version INTEGER is read only to advance the stream; its value is dropped.
		h.input(is);  // version
		ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // modulus
		modulus = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // publicExponent
		publicExponent = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // privateExponent
		exponent = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // prime1
		prime1 = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // prime2
		prime2 = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // exponent1
		exponent1 = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // exponent2
		exponent2 = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);	// coefficient
		coefficient = ASN1Utils.inputASN1Integer(h, is);
	}
	
	public void output(OutputStream os) throws IOException {
		// Version is always encoded as 0, whatever value was parsed.
		ASN1Header ver = ASN1Utils.integerHeader(0);
		ASN1Header mod = ASN1Utils.integerHeader(modulus);
		ASN1Header pubExp = ASN1Utils.integerHeader(publicExponent);
		ASN1Header privExp = ASN1Utils.integerHeader(exponent);
		ASN1Header p1 = ASN1Utils.integerHeader(prime1);
		ASN1Header p2 = ASN1Utils.integerHeader(prime2);
		ASN1Header e1 = ASN1Utils.integerHeader(exponent1);
		ASN1Header e2 = ASN1Utils.integerHeader(exponent2);
		ASN1Header c = ASN1Utils.integerHeader(coefficient);
		// The outer SEQUENCE length is the sum of all nine element lengths, which is why every
		// header is built before writing starts.
		ASN1Utils.structHeader(ver.totalLength()+
			mod.totalLength()+ pubExp.totalLength()+privExp.totalLength()+
			p1.totalLength()+  p2.totalLength()+
			e1.totalLength()+  e2.totalLength()+ c.totalLength()).output(os);
		ver.output(os);
		ASN1Utils.outputASN1Integer(0, os);
		mod.output(os);
		ASN1Utils.outputASN1Integer(modulus, os);
		pubExp.output(os);
		ASN1Utils.outputASN1Integer(publicExponent, os);
		privExp.output(os);
		ASN1Utils.outputASN1Integer(exponent, os);
		p1.output(os);
		ASN1Utils.outputASN1Integer(prime1, os);
		p2.output(os);
		ASN1Utils.outputASN1Integer(prime2, os);
		e1.output(os);
		ASN1Utils.outputASN1Integer(exponent1, os);
		e2.output(os);
		ASN1Utils.outputASN1Integer(exponent2, os);
		c.output(os);
		ASN1Utils.outputASN1Integer(coefficient, os);
	}
	
	/**
	 * Must build exactly the same headers as output. A field added to output has to be added here
	 * too, or callers that size buffers from length will disagree with the written bytes.
	 */
	public int length() {
		ASN1Header ver = ASN1Utils.integerHeader(0);
		ASN1Header mod = ASN1Utils.integerHeader(modulus);
		ASN1Header pubExp = ASN1Utils.integerHeader(publicExponent);
		ASN1Header privExp = ASN1Utils.integerHeader(exponent);
		ASN1Header p1 = ASN1Utils.integerHeader(prime1);
		ASN1Header p2 = ASN1Utils.integerHeader(prime2);
		ASN1Header e1 = ASN1Utils.integerHeader(exponent1);
		ASN1Header e2 = ASN1Utils.integerHeader(exponent2);
		ASN1Header c = ASN1Utils.integerHeader(coefficient);
		return ASN1Utils.structHeader(ver.totalLength()+
			mod.totalLength()+ pubExp.totalLength()+privExp.totalLength()+
			p1.totalLength()+  p2.totalLength()+
			e1.totalLength()+  e2.totalLength()+ c.totalLength()).totalLength();
	}

	/** 
	 * Returns the public key associated with this private key.
	 */
	public RSAPublicKey getPublicKey() {
		// A new public key object is returned on each call; it is built from the current field
		// values.
		return new RSAPublicKey(modulus, publicExponent); 
	}
}
