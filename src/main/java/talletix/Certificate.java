package talletix;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.PublicKey;

/**
 * A certificate binding a public key to its holder, read by the
 * subclass's initialize() from a stream, a file or a URL.
 */
public abstract class Certificate {
	protected PublicKey key;
	protected Entity holder;
	protected boolean validated;

	public Certificate(InputStream is) throws KeyManagementException {
		initialize(is);
	}

	public Certificate(File file) throws KeyManagementException {
		try (InputStream is = new FileInputStream(file)) {
			initialize(is);
		} catch (IOException e) {
			throw new KeyManagementException(e.toString());
		}
	}

	public Certificate(URL url) throws KeyManagementException {
		try (InputStream is = url.openStream()) {
			initialize(is);
		} catch (IOException e) {
			throw new KeyManagementException(e.toString());
		}
	}

	/** Read the certificate */
	public abstract void initialize(InputStream is) throws KeyManagementException;

	public PublicKey getKey() {
		return key;
	}

	public Entity getHolder() {
		return holder;
	}
}
