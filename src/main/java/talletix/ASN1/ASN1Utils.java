package talletix.ASN1;

import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
	Utilities for outputting various structures in the ASN.1 format and
	various useful object identifiers (e.g. those for RSA).
*/

public class ASN1Utils {
	/** Object identifiers */
	public static final int rsaID[] = { 1, 2, 840, 113549 };
	public static final int pkcsID[] = { 1, 2, 840, 113549, 1 };
	public static final int attrTypeID[] = { 2,5,4 };
	public static final int oiwAlgID[] = { 1,3,14,3,2 };

	/** Output a base-128 encoded integer */
	public static void outputBase128(int n, OutputStream os)
		throws IOException {
		boolean printed = false;
		for (int i=28; i>=0; i-=7) {
			int b = (n>>i)&0x7f;
			// Skip leading zero groups, but always write the last group
			if (b == 0 && !printed && i != 0) {
				continue;
			}
			printed=true;
			if (i != 0) {
				b |= 0x80;
			}
			os.write(b);
		}
	}

	/** Input a base-128 encoded integer */
	public static int inputBase128(InputStream is) throws IOException {
		int n=0;
		int b;
		do {
			b=Utils.inputByte(is);
			n<<=7;
			n |= b&0x7f;
		} while ((b & 0x80) != 0);
		return n;
	}

	/** Number of bytes in a base-128 encoded integer */
	public static int lengthBase128(int n) {
		if (n>=1<<28) {
			return 5;
		}
		else if (n>=1<<21) {
			return 4;
		}
		else if (n>=1<<14) {
			return 3;
		}
		else if (n>=1<<7) {
			return 2;
		}
		else {
			return 1;
		}
	}

	/** Number of bytes in a base-256 encoded integer */
	public static int lengthBase256(int n) {
		if (n>=1<<24) {
			return 4;
		}
		else if (n>=1<<16) {
			return 3;
		}
		else if (n>=1<<8) {
			return 2;
		}
		else {
			return 1;
		}
	}

	/** Input any one of an ASN1 printablestring, t61string, ia5string,
		or utctime */
	public static String inputASN1String(ASN1Header h, InputStream is)
		throws IOException {
		if (h.method == ASN1Header.PRIMITIVE) {
			return new String(h.readBody(is));
		}
		else {
			StringBuffer s = new StringBuffer();
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));

			while (is2.available() > 0) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				if (h2.tag == h.tag && h2.method == h.PRIMITIVE) {
					s.append(new String(h2.readBody(is2)));
				}
			}
			return s.toString();
		}
	}

	/** Input an ASN1 integer */
	public static BigInteger inputASN1Integer(ASN1Header h, InputStream is)
		throws IOException {
		byte buf[] = (h.method == ASN1Header.CONSTRUCTED_INDEFINITE) ?
			new byte[0] : h.readBody(is);
		return new BigInteger(buf);
	}
	
	/** Output an ASN1 integer */
	public static void outputASN1Integer(int val, OutputStream os)
		throws IOException {
		outputASN1Integer(BigInteger.valueOf((long) val), os);
	}

	/** Output an ASN1 integer */
	public static void outputASN1Integer(BigInteger val, OutputStream os)
		throws IOException {
		byte buf[]=val.toByteArray();
		os.write(buf);
	}

	/** Length of an ASN1Integer */
	public static int lengthASN1Integer(BigInteger val) {
		return val.bitLength() / 8 + 1;
	}

	/** Input an ASN1 octet string */
	public static byte[] inputASN1OctetString(ASN1Header h,
		InputStream is) throws IOException {
		if (h.method == ASN1Header.PRIMITIVE) {
			return h.readBody(is);
		}
		else {
			byte buf[] = new byte[0];
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));

			while (is2.available() > 0) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				if (h2.tag == h.tag && h2.method == h.PRIMITIVE) {
					byte buf2[] = h2.readBody(is2);
					byte newbuf[] = new byte[buf.length + buf2.length];
					System.arraycopy(buf, 0, newbuf, 0, buf.length);
					System.arraycopy(buf2, 0, newbuf, buf.length, buf2.length);
					buf = newbuf;
				}
			}
			return buf;
		}
	}

	/** Input an ASN1 bit string */
	public static byte[] inputASN1BitString(ASN1Header h,
		InputStream is) throws IOException {
		if (h.method == ASN1Header.PRIMITIVE) {
			byte buf[] = h.readBody(is);
			byte buf2[] = new byte[buf.length-1];
			// Ignore first byte (indicates number of meaningful bits)
			System.arraycopy(buf, 1, buf2, 0, buf2.length);
			return buf2;
		}
		else {
			byte buf[] = new byte[0];
			ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));

			while (is2.available() > 0) {
				ASN1Header h2 = new ASN1Header();
				h2.input(is2);
				if (h2.tag == h.tag && h2.method == h.PRIMITIVE) {
					byte buf2[] = h2.readBody(is2);
					// Each segment starts with its own unused-bits byte
					byte newbuf[] = new byte[buf.length + buf2.length - 1];
					System.arraycopy(buf, 0, newbuf, 0, buf.length);
					System.arraycopy(buf2, 1, newbuf, buf.length,
						buf2.length - 1);
					buf = newbuf;
				}
			}
			return buf;
		}
	}

	/** Return an ASN1Header for a NULL */
	public static ASN1Header nullHeader() {
		return new ASN1Header(ASN1Header.NULL, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, 0);
	}

	/** Return an ASN1Header for an ASN1Integer */
	public static ASN1Header integerHeader(BigInteger n) {
		return new ASN1Header(ASN1Header.INTEGER, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, lengthASN1Integer(n));
	}

	/** Return an ASN1Header for an ASN1Integer */
	public static ASN1Header integerHeader(int n) {
		return new ASN1Header(ASN1Header.INTEGER, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, lengthASN1Integer(BigInteger.valueOf(n)));
	}

	/** Return an ASN1Header for an ASN1Object Identifier */
	public static ASN1Header objectIDHeader(int id[]) {
		return new ASN1Header(ASN1Header.OBJECT_IDENTIFIER, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, lengthASN1ObjectID(id));
	}

	/** Return an ASN1Header for an ASN1 string */
	public static ASN1Header IA5StringHeader(String s) {
		return new ASN1Header(ASN1Header.IA5STRING, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, s.length());
	}

	/** Return an ASN1Header for an octet string */
	public static ASN1Header octetStringHeader(byte buf[]) {
		return new ASN1Header(ASN1Header.OCTET_STRING, ASN1Header.UNIVERSAL,
			ASN1Header.PRIMITIVE, buf.length);
	}
	
	/** Return an ASN1Header for an ASN1 struct */
	public static ASN1Header structHeader(int len) {
		return new ASN1Header(ASN1Header.SEQUENCE, ASN1Header.UNIVERSAL,
			ASN1Header.CONSTRUCTED_DEFINITE, len);
	}

	/** Return an ASN1Header i.e. a set of things */
	public static ASN1Header setHeader(int len) {
		return new ASN1Header(ASN1Header.SET, ASN1Header.UNIVERSAL,
			ASN1Header.CONSTRUCTED_DEFINITE, len);
	}

	/** Input an ASN1 object ID */
	public static int[] inputASN1ObjectID(ASN1Header h, InputStream is)
		throws IOException {
		ByteArrayInputStream is2 = new ByteArrayInputStream(h.readBody(is));
		Vector id = new Vector();
		int b = Utils.inputByte(is2);
		id.addElement(new Integer(b/40));
		id.addElement(new Integer(b%40));

		while (is2.available() > 0) {
			int n = inputBase128(is2);
			id.addElement(new Integer(n));
		}

		int idbuf[] = new int[id.size()];
		for (int i=0; i<idbuf.length; i++) {
			idbuf[i] = ((Integer) id.elementAt(i)).intValue();
		}
		return idbuf;
	}

	/** Output an ASN1 object ID */
	public static void outputASN1ObjectID(int id[], OutputStream os)
		throws IOException {
		os.write(id[0]*40+id[1]);
		for (int i=2; i<id.length; i++) {
			outputBase128(id[i], os);
		}
	}

	/** Determines the length of an ASN.1 object ID */
	public static int lengthASN1ObjectID(int id[]) {
		int len=1;
		for (int i=2; i<id.length; i++) {
			len += lengthBase128(id[i]);
		}
		return len;
	}

	/** Input an ASN.1 UTC date */
	public static Date inputASN1Date(ASN1Header h, InputStream is)
		throws IOException {
		String s = inputASN1String(h, is);
		int year = 1900 + parseDateInt(s, 0);
		if (year < 1970) {
			year += 100;
		}
		int month = parseDateInt(s, 2);
		int day = parseDateInt(s, 4);
		int hour = parseDateInt(s, 6);
		int minute = parseDateInt(s, 8);
		int second = 0;
		int tzInd = 10;
		if (s.charAt(10) >= '0' && s.charAt(10) <= '9') {
			second = parseDateInt(s, 10);
			tzInd = 12;
		}

		int tzOffset = 0;
		if (s.charAt(tzInd) != 'Z') {
			int hrOff = parseDateInt(s, tzInd + 1);
			int minOff = parseDateInt(s, tzInd + 3);
			tzOffset = (hrOff*60+minOff)*60*1000;
			if (s.charAt(tzInd) == '-') {
				tzOffset = -tzOffset;
			}
		}

		TimeZone tz = TimeZone.getTimeZone("UTC");
		tz.setRawOffset(tzOffset);
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(year, month-1, day, hour, minute, second);
		return c.getTime();
	}

	/** Parse an integer out of a string; helper method for dates */
	static int parseDateInt(String s, int offset) {
		return 10*(s.charAt(offset)-'0')+(s.charAt(offset+1)-'0');
	}

	/** Is one object id a prefix of another? */
	public static boolean isPrefix(int id1[], int id2[]) {
		if (id1.length > id2.length) {
			return false;
		}
		for (int i=0; i<id1.length; i++) {
			if (id1[i] != id2[i]) {
				return false;
			}
		}
		return true;
	}
}
