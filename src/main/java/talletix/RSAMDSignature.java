package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Use RSA to sign MDx digests.
 */
public class RSAMDSignature extends Signature {
	protected RSAPublicKey publicKey;
	protected RSAPrivateKey privateKey;

	/**
	 *  Create an RSA MDx signature.
	 */
	public RSAMDSignature() {}

	/**
	 *  Create an RSA MDx signature, with a particular public key.
	 */
	public RSAMDSignature(RSAPublicKey pk) {
		this();
		publicKey = pk;
		try {
			cipher = new RSApkcs1();
		} catch (CoderException ce) { /* should not happen */ }
		cipher.setDecryptionKey(publicKey);
	}

	/**
	 *  Create an RSA MDx signature, with particular keys.
	 */
	public RSAMDSignature(RSAPublicKey pub, RSAPrivateKey priv) {
		this();
		publicKey = pub;
		privateKey = priv;
		try {
			cipher = new RSApkcs1();
		} catch (CoderException ce) { /* should not happen */ }
		cipher.setEncryptionKey(privateKey);
		cipher.setDecryptionKey(publicKey);
	}

	/**
	 *  Create an RSA MDx signature for a document, given
	 *  particular keys.
	 *
	 * @param  pub   the public key
	 * @param  priv  the private key
	 * @param  doc   the document (message) to sign
	 */
	public RSAMDSignature(RSAPublicKey pub, RSAPrivateKey priv,
	                byte[] doc) throws CipherException {
		this(pub, priv);
		document = doc;
		sign();
	}

	/**
	 * Create an RSA MDx signature for a document, given
	 * the signer's certificate.
	 *
	 * @param  s         the signer
	 * @param  sigBytes  the signature given
	 * @param  doc       the document (message) to which the signature will be
	 *                   compared
	 */
	public RSAMDSignature(X509 s, byte[] sigBytes, byte[] doc) {
		this((RSAPublicKey) s.key);
		signer         = s.holder;
		signatureBytes = sigBytes;
		document       = doc;
	}

	/**
	 * Verify a document.
	 */
	public boolean verify() throws AuthenticationException, CipherException {
		try {
			ByteArrayInputStream is =
					new ByteArrayInputStream(cipher.decrypt(signatureBytes));
			ASN1Header h = new ASN1Header();
			h.input(is);  // digest info sequence
			h.input(is);  // digest algorithm
			h.input(is);  // object identifier for algorithm
			int[] digestAlg = ASN1Utils.inputASN1ObjectID(h, is);
			h.input(is);  // null
			if (h.readBody(is).length != 0)
				throw new CipherException("Incorrect signature encoding");
			h.input(is);  // digest
			byte[] digest = h.readBody(is);
			if (is.available() != 0)
				throw new CipherException("Incorrect signature encoding");

			MessageDigest messageDigest;
			if (ASN1Utils.isPrefix(ASN1Utils.rsaID, digestAlg)) {
				if (digestAlg.length != ASN1Utils.rsaID.length+2 ||
						digestAlg[ASN1Utils.rsaID.length] != 2)
					throw new CipherException("Unknown digest algorithm");
				switch (digestAlg[ASN1Utils.rsaID.length+1]) {
					case 2:
						messageDigest = new MD2();
						break;
					case 5:
						messageDigest = new MD5();
						break;
					default:
						throw new CipherException("Unsupported MD" +
								digestAlg[digestAlg.length-1]);
				}
			} else if (ASN1Utils.isPrefix(ASN1Utils.oiwAlgID, digestAlg)) {
				if (digestAlg.length != ASN1Utils.oiwAlgID.length+1)
					throw new CipherException("Unknown digest algorithm");
				switch (digestAlg[ASN1Utils.oiwAlgID.length]) {
					case 26:
						messageDigest = new SHA();
						break;
					default:
						throw new CipherException("Unknown digest algorithm");
				}
			} else {
				throw new CipherException("Unknown digest algorithm");
			}
			messageDigest.update(document);
			messageDigest.computeCurrent();
			return messageDigest.isEqual(digest);
		} catch (IOException ioe) {
			throw new CipherException(ioe.toString());
		}
	}

	/**
	 *  Does nothing; always returns an empty byte array.
	 */
	public byte[] sign() { return new byte[0]; }

	/**
	 *  Return the name of this algorithm.
	 */
	public String algName() { return "RSA_with_MD"; }
}
