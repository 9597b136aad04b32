package talletix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that digests every byte it passes on.
 */
public class DigestOutputStream extends FilterOutputStream {
	protected MessageDigest digest;

	public DigestOutputStream(OutputStream out, MessageDigest md) {
		super(out);
		digest = md;
	}

	public void write(int b) throws IOException {
		digest.update((byte)b);
		out.write(b);
	}

	/** @return the digest of the bytes written so far */
	public byte[] computeCurrent() {
		digest.computeCurrent();
		return digest.digestBits;
	}

	public MessageDigest getMessageDigest() {
		return digest;
	}
}
