package talletix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that writes itself to and reads itself from a byte stream
 * (ASN.1 structures, SSL messages).
 */
public interface Streamable {
	/** Write the encoding of this object */
	void output(OutputStream os) throws IOException;

	/** Read this object from its encoding */
	void input(InputStream is) throws IOException;

	/** @return the length in bytes of the encoding */
	int length();
}
