package talletix.ASN1;

import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
    Class implementing the encoding of ASN.1 headers (tag 
    and length information).
    Strings, primitives, integers and other data structures are
    just byte streams; forms such as UTCTime and ASN1Integer are not
    handled by this class.
*/

public class ASN1Header implements Streamable {
	/** ASN.1 tag classes */
	public static final int UNIVERSAL=0;
	public static final int APPLICATION=1;
	public static final int CONTEXT_SPECIFIC=2;
	public static final int PRIVATE=3;

	/** Our class */
	public int tagClass;

	/** Universal tag types */
	public static final int INTEGER=2;
	public static final int BIT_STRING=3;
	public static final int OCTET_STRING=4;
	public static final int NULL=5;
	public static final int OBJECT_IDENTIFIER=6;
	public static final int SEQUENCE=16;
	public static final int SET=17;
	public static final int PRINTABLE_STRING=19;
	public static final int T61STRING=20;
	public static final int IA5STRING=22;
	public static final int UTCTIME=23;

	/** The ASN.1 tag */
	public int tag;

	/** Are we a primitive or a constructed object? */
	public static final int PRIMITIVE=0;
	public static final int CONSTRUCTED_DEFINITE=1;
	public static final int CONSTRUCTED_INDEFINITE=2;
	public int method;

	/** The size of our body in bytes; 0 if unknown */
	public int bodyLength;

	/** Construct a header. */
	public ASN1Header() {
	}

	/** Construct a header. */
	public ASN1Header(int t, int c) {
		this(t, c, CONSTRUCTED_INDEFINITE, 0);
	}

	/** Construct a header. */
	public ASN1Header(int t, int c, int m, int l) {
		tag=t;
		tagClass=c;
		method=m;
		bodyLength=l;
	}

	/** Output the tag data. */
	void outputTag(OutputStream os) throws IOException {
		int t = tag < 31 ? tag : 31;
		os.write((tagClass<<6) | (method == PRIMITIVE ? 0 : 0x20) | t);
		if (tag >= 31) {
			ASN1Utils.outputBase128(tag, os);
		}
	}

	/** Output the length data only; assumes tagdata already printed. */
	void outputLength(OutputStream os) throws IOException {
		if (method == CONSTRUCTED_INDEFINITE) {
			os.write(0x80);
		}

		else if (bodyLength < 128) {
			os.write(bodyLength);
		}

		else {
			int l;
			if (bodyLength >= 1<<24) {
				l = 4;
			}

			else if (bodyLength >= 1<<16) {
				l = 3;
			}

			else if (bodyLength >= 1<<8) {
				l = 2;
			}

			else {
				l = 1;
			}

			os.write(0x80 | l);
			l--;

			while (l >= 0) {
				os.write(((bodyLength)>>(8*l))&0xff);
				l--;
			}
		}
	}
	
	/** Output a header to a stream. */
	public void output(OutputStream os) throws IOException {
		outputTag(os);
		outputLength(os);
	}
	
	public void input(InputStream is) throws IOException {
		inputTag(is);
		inputLength(is);
	}

	/** Input the tag for this header. */
	void inputTag(InputStream is) throws IOException {
		int tagOctet = ((int) Utils.inputByte(is))&0xff;
		tagClass = tagOctet >>> 6;
		method = ((tagOctet & 0x20) == 0 ? PRIMITIVE : CONSTRUCTED_DEFINITE);
		tag = tagOctet & 0x1f;
		if (tag == 31) {
			tag = ASN1Utils.inputBase128(is);
		}
	}

	/** Input the length for this header. */
	void inputLength(InputStream is) throws IOException {
		int octet = ((int) Utils.inputByte(is))&0xff;
		if (octet < 0x80) {
			bodyLength = octet;
		}

		else if (octet == 0x80) {
			method = CONSTRUCTED_INDEFINITE;
			bodyLength = 0;
		}

		else {
			int l = octet&0x7f;
			if (l > 4) {
				throw new IOException("Length is too big: takes "+l+" bytes");
			}
			bodyLength = 0;
			for (int i=0; i<l; i++) {
				bodyLength <<= 8;
				bodyLength |= ((int) Utils.inputByte(is))&0xff;
			}
			if (bodyLength < 0) {
				throw new IOException("Length is too big: takes "+l+" bytes");
			}
		}
	}
	

	public int length() {
		return tagLength() + bodyLengthLength();
	}

	int tagLength() {
		return 1 + (tag < 31 ? 0 : ASN1Utils.lengthBase128(tag));
	}

	int bodyLengthLength() {
		return 1 + (bodyLength < 128 ? 0 : ASN1Utils.lengthBase256(bodyLength));
	}

	public int totalLength() {
		return length() + bodyLength;
	}
	

	/** Pretty print - formats the header in ASN1 notation. */
	public String toString() {
		String tcStrs[] = { "universal", "application", "context-specific",
			"private"
		};
	
		String tagStrs[] = { "", "", "INTEGER", "BIT STRING", "OCTET STRING",
			"NULL", "OBJECT IDENTIFIER", "", "", "", "", "", "", "", "", "",
			"SEQUENCE", "SET", "", "PrintableString", "T61String", "",
			"IA5String", "UTCTime"
		};
	
		String methodStrs[] = { "primitive", "constructed", "constructed" };
	
		return tcStrs[tagClass] + " " + (tagClass == UNIVERSAL &&
			tag < tagStrs.length ? tagStrs[tag] : Integer.toString(tag)) + " " + methodStrs[method] +
			" length=" + 	(method == CONSTRUCTED_INDEFINITE ?
			"unknown" : Integer.toString(bodyLength));
	}


	/** Skip over the body of this object in the input stream. */
	public void skipBody(InputStream is) throws IOException {
		if (method == CONSTRUCTED_INDEFINITE) {
			while (true) {
				ASN1Header h = new ASN1Header();
				h.input(is);
				if (h.tagClass == ASN1Header.UNIVERSAL &&
					h.tag == 0 && h.bodyLength == 0) {
					break;
				}
				h.skipBody(is);
			}
		}

		else {
			for (int i=0; i<bodyLength; i++) {
				Utils.inputByte(is);
			}
		}

	}

	/** Read the body of this object as a byte stream. */
	public byte[] readBody(InputStream is) throws IOException {
		if (method == CONSTRUCTED_INDEFINITE) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while (true) {
				ASN1Header h = new ASN1Header();
				h.input(is);
				h.output(os);
				if (h.tagClass == ASN1Header.UNIVERSAL &&
					h.tag == 0 && h.bodyLength == 0) {
					break;
				}
				os.write(h.readBody(is));
			}
			return os.toByteArray();
		}

		else {
			ByteArrayOutputStream os =
				new ByteArrayOutputStream(Math.min(bodyLength, 8192));
			for (int i=0; i<bodyLength; i++) {
				os.write(Utils.inputByte(is));
			}
			return os.toByteArray();
		}
	}
}
