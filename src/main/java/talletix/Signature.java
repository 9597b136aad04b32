package talletix;

/**
 * A digital signature: the signature bytes of a document, made by the
 * signer and checked with the cipher holding the signer's key.
 */
public abstract class Signature {
	protected Cipher cipher;
	protected Entity signer;
	protected byte[] document;
	protected byte[] signatureBytes;
}
