package com.fatwire.security.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Reads the PEM key files of the secure login (cse.private_key.pem, cse.public_key.pem): PKCS#8
 * private and X.509 public keys. A location is an existing file, else a class path resource (the
 * pair shipped with the application).
 */
public class SecurityFiles {

	public PrivateKey getPrivateKeyFromPEM(String algorithm, String location) throws Exception {
		return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(readPEM(location)));
	}

	public PublicKey getPublicKeyFromPEM(String algorithm, String location) throws Exception {
		return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(readPEM(location)));
	}

	private byte[] readPEM(String location) throws Exception {
		InputStream in = new File(location).isFile() ? new FileInputStream(location)
				: SecurityFiles.class.getClassLoader().getResourceAsStream(location);
		if (in == null) {
			throw new FileNotFoundException(location);
		}
		String pem;
		try {
			pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		} finally {
			in.close();
		}
		// the base64 between the BEGIN and END lines
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""));
	}
}
