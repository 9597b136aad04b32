/*
 * Holds an RSA modulus and a single exponent and converts them to and from a DER SEQUENCE of two
 * INTEGERs. input reads that structure. output writes it. length predicts its encoded size from
 * the same headers that output builds, so the two methods must change together. setBytes,
 * initialize, save and getEncoded wrap input and output for byte arrays and for
 * KeyManagementException callers. Subclasses decide isPublic, which RSApkcs1 uses to choose
 * padding.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;

abstract public class RSAKey implements Key, Streamable { 
	protected BigInteger modulus;
	protected BigInteger exponent;

	public RSAKey(byte[] key) {
		setBytes(key);
	}
	
	public RSAKey(BigInteger mod, BigInteger exp) {
		setModulusExponent(mod, exp);
	}
	
	public RSAKey() {}

	public String getAlgorithm() { return "RSA"; }

	/**
	 * An empty array leaves modulus and exponent untouched. Any IOException from parsing is
	 * rethrown as an unchecked IllegalArgumentException.
	 */
	public void setBytes(byte[] key) {
		if (key.length != 0) {
			try {
				input(new ByteArrayInputStream(key));
			} catch (IOException ioe) {
				throw new IllegalArgumentException(ioe.toString(), ioe);
			}
		}
	}
	
	public int modulusLength() {
		return Utils.length(modulus);
	}
	
	public BigInteger getModulus() { return modulus; }
	
	public BigInteger getExponent() { return exponent; }
	
	public void setModulusExponent(BigInteger mod, BigInteger exp) {
		modulus = mod;
		exponent = exp;
	}
	
	public void input(InputStream is) throws IOException {
		ASN1Header h = new ASN1Header();
		// Only the SEQUENCE header is consumed, not its body, so the following reads come from
		// inside the sequence.
		h.input(is);  // Sequence
		h.input(is);  // modulus
		modulus = ASN1Utils.inputASN1Integer(h, is);
		h.input(is);  // exponent
		exponent = ASN1Utils.inputASN1Integer(h, is);
	}
	
	public void output(OutputStream os) throws IOException {
		ASN1Header hm = ASN1Utils.integerHeader(modulus);
		ASN1Header he = ASN1Utils.integerHeader(exponent);
		// All element headers are built before anything is written, because the outer SEQUENCE
		// length is the sum of both integer elements' total lengths.
		ASN1Header h = ASN1Utils.structHeader(hm.totalLength() +
																					he.totalLength());
		h.output(os);
		hm.output(os);
		ASN1Utils.outputASN1Integer(modulus,  os);
		he.output(os);
		ASN1Utils.outputASN1Integer(exponent, os);
	}
	
	public int length() {
		ASN1Header hm = ASN1Utils.integerHeader(modulus);
		ASN1Header he = ASN1Utils.integerHeader(exponent);
		// Mirrors output's header construction, so the returned size matches the number of bytes
		// output writes.
		ASN1Header h = ASN1Utils.structHeader(hm.totalLength() +
																					he.totalLength());
		return h.totalLength();
	}
	
	public void initialize(InputStream is) throws KeyManagementException {
		try {
			input(is);
		} catch (IOException ioe) {
			throw new KeyManagementException(ioe.toString());
		}
	}
	
	public void save(OutputStream os) throws KeyManagementException {
		try {
			output(os);
		} catch (IOException ioe) {
			throw new KeyManagementException(ioe.toString());
		}
	}
	
	/**
	 * An IOException yields an empty array rather than an exception.
	 */
	public byte[] getEncoded() {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			output(os);
			return os.toByteArray();
		} catch (IOException ioe) {
			return new byte[0];
		}
	}
	
	public String getFormat() { return "PKCS1-DER"; }
	
	public String toString() {
		return "modulus = " + modulus + ", exponent = " + exponent;
	}
	
	public abstract boolean isPublic();
}
