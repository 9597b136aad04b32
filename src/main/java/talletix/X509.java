/*
 * Reads an X.509 certificate, keeps its raw encoding, and checks its validity dates and, when an
 * issuer certificate is attached, its signature. input stores the whole encoding in contents and
 * takes an MD5 fingerprint of it. It then walks the fields in order to pick out the issuer, the
 * validity dates, the subject and the public key, and reads no further fields. verify combines
 * verifyCertDate with verifyCertSignature, which re-parses contents to split the signed part from
 * the signature and hands both to the issuer certificate's verifySignature, so
 * setIssuerCertificate must be called first for any signature check to run.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;

import sun.security.provider.DSAPublicKey;

public class X509 extends Certificate implements Streamable {
    /**
     * Full encoding as read by input; output and length use it directly, so they need input to
     * have run first.
     */
    protected byte[] contents;
    /**
     * MD5 digest of every byte of contents, outer header included.
     */
    protected byte[] fingerprint;
    protected X500Name issuer;
    /**
     * Set only through setIssuerCertificate; while it is null, verify checks the dates alone.
     */
    protected X509 issuerCertificate;
    protected Date notBeforeDate;
    protected Date notAfterDate;

    public X509(InputStream is) throws KeyManagementException {
        super(is);
    }

    public X509(File file) throws KeyManagementException {
        super(file);
    }

    public X509(URL url) throws KeyManagementException {
        super(url);
    }

    public void initialize(InputStream is) throws KeyManagementException {
        try {
            input(is);
        } catch (IOException e) {
            // Any read error is printed and then rethrown as KeyManagementException, so callers
            // see one exception type.
            e.printStackTrace();
            throw new KeyManagementException(e.toString());
        }

    }

    public void save(OutputStream os) {
        try {
            output(os);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void input(InputStream in) throws IOException {
        ASN1Header h = new ASN1Header();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
	    h.input(in);
	    h.output(os);
	    os.write(h.readBody(in));
	    contents = os.toByteArray();
	    MD5 md5 = new MD5();
	    md5.update(contents);
        md5.computeCurrent();
        fingerprint = md5.digestBits;

        // Parsing restarts on the stored bytes. The first two headers are the certificate and its
        // signed part; neither body is skipped, so the next read lands on the first field inside.
        ByteArrayInputStream is = new ByteArrayInputStream(contents);
        h.input(is);
        h.input(is);

        h.input(is);
        h.skipBody(is);
        // When the first field's tag is 0 it is taken as the version, and the field after it is
        // read and skipped too, so both layouts stop just before the signature algorithm.
        if (h.tag == 0) { // optional version field; the serial number follows
            h.input(is);
            h.skipBody(is);
        }

        h.input(is); // signature algorithm
        h.skipBody(is);

        issuer = new X500Name();
        issuer.input(is);

        // The first header opens the validity structure and the second is the first date's header;
        // each date is read right after its own header.
        h.input(is);
        h.input(is);
        notBeforeDate = ASN1Utils.inputASN1Date(h, is);
        h.input(is);
        notAfterDate = ASN1Utils.inputASN1Date(h, is);

        // The subject goes into the inherited holder field and is parsed the same way as the
        // issuer.
        holder = new X500Name();
        ((X500Name) holder).input(is);

        h.input (is); // get subject public key info header
        // The whole public key info, header included, is copied out so the DSA branch can pass the
        // full encoding to DSAPublicKey while the RSA branch parses it further.
        ByteArrayOutputStream pkos = new ByteArrayOutputStream();
        h.output(pkos);
        pkos.write(h.readBody(is));
        byte[] keyBytes = pkos.toByteArray();
        ByteArrayInputStream pkis = new ByteArrayInputStream(keyBytes);
        h.input(pkis); // get key info header
        h.input(pkis); // get algorithm identifier header
        h.input(pkis); // get object ID header

        int[] alg = ASN1Utils.inputASN1ObjectID(h, pkis);
        // An identifier of exactly oiwAlgID plus arc 12 builds a DSA key. Exactly pkcsID plus arcs
        // 1, 1 skips the parameter element and builds an RSA key from the bit string's bytes.
        // Anything else is rejected.
        if (ASN1Utils.isPrefix(ASN1Utils.oiwAlgID, alg) &&
            alg.length == ASN1Utils.oiwAlgID.length+1 &&
            alg[ASN1Utils.oiwAlgID.length] == 12) {
            try {
                key = new DSAPublicKey(pkos.toByteArray());
            } catch (InvalidKeyException e) {
                throw new IOException(e.toString());
            }
        }
        else if (ASN1Utils.isPrefix(ASN1Utils.pkcsID, alg) &&
                alg.length == ASN1Utils.pkcsID.length+2 &&
                alg[ASN1Utils.pkcsID.length] == 1 &&
                alg[ASN1Utils.pkcsID.length+1] == 1) {
            h.input(pkis); // get null header
            h.skipBody(pkis); // get placeholder value (null)
            h.input(pkis); // get bits header
            keyBytes = ASN1Utils.inputASN1BitString(h, pkis);
            try {
                key = new RSAPublicKey(keyBytes);
            } catch (IllegalArgumentException e) {
                throw new IOException(e.toString());
            }
        }
        else {
            throw new IOException("Unknown public-key algorithm");
        }
    }

    public void output(OutputStream os) throws IOException {
        os.write(contents);
    }

    public int length() {
        return contents.length;
    }

    /**
     * Dates are checked first, and a failure returns false without looking at the signature;
     * validated is set only when every check that ran has passed.
     */
    public boolean verify() throws KeyManagementException, AuthenticationException {
        if (!verifyCertDate())
            return false;
        if (issuerCertificate != null && !verifyCertSignature())
            return false;
        validated = true;
        return true;
    }

    public boolean verifyCertDate() {
        Date now = new Date();
	    // Both bounds are inclusive: an instant equal to notBeforeDate or notAfterDate passes.
	    return !(now.before(notBeforeDate) || now.after(notAfterDate));
    }

    public boolean verifyCertSignature() throws KeyManagementException, AuthenticationException {
        try {
        // Uses issuerCertificate without a null check, so callers must set it first, as verify
        // does. The signed part is rebuilt as its header plus body, the exact bytes the signature
        // covers.
        ByteArrayInputStream is = new ByteArrayInputStream(contents);
        ByteArrayOutputStream cert = new ByteArrayOutputStream();
        ASN1Header h = new ASN1Header();
        h.input(is);
        h.input(is);
        h.output(cert);
        cert.write(h.readBody(is));
        byte[] certBytes = cert.toByteArray();

        // The signature algorithm element is skipped; the verification method comes from the
        // issuer key's algorithm instead.
        h.input(is); // signature algorithm header
        h.skipBody(is); // signature algorithm body
        h.input(is); // bit string header
        byte[] sigBytes = ASN1Utils.inputASN1BitString(h, is);

	    return issuerCertificate.verifySignature(certBytes, sigBytes);
        } catch (IOException e) {
            throw new AuthenticationException(e.toString());
        }

    }

    /**
     * Return the distinguished name of the issuer.
     */
    public X500Name getIssuer() {
        return issuer;
    }


    public void setIssuerCertificate(X509 ic) {
        issuerCertificate = ic;
    }

    /**
     * Return the certificate of the issuer.
     */
    public X509 getIssuerCertificate() {
        return issuerCertificate;
    }


    /**
     * Return the MD5 fingerprint of this certificate.
     */
    public byte[] getFingerprint() {
        // Returns the stored array itself.
        return fingerprint;
    }


    /**
     * Checks a signature made with the key in this certificate, choosing the method from the key's
     * algorithm name; an unknown algorithm and every checked failure surface as
     * AuthenticationException.
     */
    public boolean verifySignature (byte[] docBytes, byte[] sigBytes) throws AuthenticationException {
        try {
            if (key.getAlgorithm().equals("RSA")) {
                RSAMDSignature sig = new RSAMDSignature(this, sigBytes, docBytes);
                return sig.verify();
            }
            else if (key.getAlgorithm().equals("DSA")) {
                java.security.Signature dsa = java.security.Signature.getInstance("DSA");
                dsa.initVerify(key);
                dsa.update(docBytes);
                return dsa.verify(sigBytes);
            }
            else {
                throw new AuthenticationException("Unknown signature algorithm");
            }

        } catch (CipherException e) {
            e.printStackTrace();
            throw new AuthenticationException(e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new AuthenticationException(e.toString());
        } catch (SignatureException e) {
            throw new AuthenticationException (e.toString());
        }  catch (InvalidKeyException e) {
            throw new AuthenticationException (e.toString());
        }
    }

    public String toString() {
        return "fingerprint = " + Utils.toHexString(fingerprint) +
            ", not before = " + notBeforeDate +
            ", not after = " + notAfterDate +
            ", holder = " + holder +
            ", issuer = " + issuer +
            ", key = " + key;
    }
}
