package talletix;

import talletix.ASN1.ASN1Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import sun.security.provider.DSAPrivateKey;

/**
 *	Utilities for binary I/O.
*/

public class Utils {
    /**
     * Set an array of bytes so that each byte has a given value.
     */
    public static void setArray (byte[] arr, byte b) {
        if (arr == null) return;
        for (int i=0; i<arr.length; i++) arr[i] = b;
    }


    /**
     * Set an array of ints so that each element has a given value.
     */
    static public void setArray (int[] arr, int w) {
        for (int i=0; i<arr.length; i++) arr[i] = w;
    }


    /**
     * Convert a byte array to a hex string, two characters per byte.
     * Leading zeros are not omitted.
     */
    public static String toHexString (byte[] b, int off, int len) {
        String hexDigits = "0123456789abcdef";
        StringBuffer s = new StringBuffer();
        for (int i=off; i<off+len; i++) {
            s.append(hexDigits.charAt((b[i]&0xff) >> 4));
            s.append(hexDigits.charAt(b[i]&0x0f));
        }
        return s.toString();
    }

    public static byte[] fromHexString (String s) {
        byte[] bytes = new byte[s.length()/2];
        for (int i=0; i<s.length()/2; i++)
            bytes[i] = (byte)Integer.parseInt(s.substring(2*i, 2*i+2), 16);
        return bytes;
    }

    /**
     *  Null-safe version of toHexString.
     */
    public static String toHexString (byte[] b)
    {
        if (b == null) return "";
        return toHexString (b, 0, b.length);
    }

    /**
     *  Rotate value left by s bits.
     */
    public static int rotl (int x, int s) {
            return (x << s) | (x >>> (32-s));
    }

    /**
     *  Rotate value right by s bits.
     */
    public static int rotr (int x, int s) {
        return (x >>> s) | (x << (32-s));
    }

    /**
     *  a sequence of four bytes to a word.
     */
    public static int bytesToWord (byte b1, byte b2, byte b3, byte b4) {
        return ((int)(b4)&255) | ((int)(b3)&255) << 8 | ((int)(b2)&255) << 16 | ((int)(b1)&255) << 24;
    }

    /**
     *  two bytes to a short.
     */
    public static short bytesToShort (byte b1,byte b2) {
        return (short)(((int)(b2)&255) | ((int)(b1)&255)<<8);
    }

    /**
     *  Input a word (big-endian order) of data from the input stream.
     */
    static public int inputWord(InputStream in) throws IOException {
        byte[] b = new byte[4];
        inputByteArray(b, in);
        return bytesToWord(b[0],b[1],b[2],b[3]);
	}

    /**
     *  Input three bytes (big-endian order) of data from the input stream.
     */
    static public int input24bit(InputStream in) throws IOException {
        byte[] b = new byte[3];
        inputByteArray(b, in);
        return bytesToWord((byte)0,b[0],b[1],b[2]);
    }

    /**
     *  Input a short (big-endian order) from the input stream.
     */
    static public short inputShort(InputStream in) throws IOException {
        byte[] b = new byte[2];
        inputByteArray(b, in);
        return bytesToShort(b[0],b[1]);
    }

    /**
     *  Input a byte from the input stream.
     */
    static public byte inputByte (InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) throw new IOException("End of input");
        return (byte)b;
    }

    static public byte[] inputByteArray (byte[] buf, InputStream is) throws IOException {
        int b, cnt=0;
        while (cnt < buf.length) {
            if ((b = is.read(buf, cnt, buf.length-cnt)) == -1)
                throw new IOException("End of input");
            cnt += b;
        }
        return buf;
    }

    /**
	 *  Convert array of bytes into array of ints.
	 */
    static public void bytesToWords(byte[] b, int bOff, int[] w, int wOff, int wLen) {
        int i, j;
        for (i=wOff, j=bOff; i<wOff+wLen; i++) {
            w[i] = ((int)(b[j++])&255)<<24 | ((int)(b[j++])&255)<<16 |
                    ((int)(b[j++])&255)<<8 | (int)(b[j++])&255;
        }
    }


    /**
	 *  Convert array of bytes into array of ints.
	 */
    static public void bytesToWords(byte[] b, int[] w) {
        bytesToWords (b, 0, w, 0, w.length);
    }


    /**
     *  Convert array of bytes into array of shorts.
     */
    static public void bytesToShorts(byte[] b, short[] s) {
        for (int i=0, j=0; i<s.length; i++) {
            s[i] = (short)(((int)(b[j++])&0xff)<<8 | (int)(b[j++])&0xff);
        }
    }


    /**
     * Convert a long to 8 bytes (big-endian).
     */
    static public byte[] longToBytes(long l)
    {
        byte[] b = new byte[8];
        b[0] = (byte)(l>>56);
        b[1] = (byte)(l>>48);
        b[2] = (byte)(l>>40);
        b[3] = (byte)(l>>32);
        b[4] = (byte)(l>>24);
        b[5] = (byte)(l>>16);
        b[6] = (byte)(l>>8);
        b[7] = (byte)l;
        return b;
    }


    /**
     * Convert a word to 4 bytes (big-endian).
     */
    static public byte[] wordToBytes(int w)
    {
        byte[] b = new byte[4];
        b[0] = (byte)(w>>24);
        b[1] = (byte)(w>>16);
        b[2] = (byte)(w>>8);
        b[3] = (byte)w;
        return b;
    }


    /**
     * Convert a short to 2 bytes (big-endian).
     */
    static public byte[] shortToBytes(short s)
    {
        byte[] b = new byte[2];
        b[0] = (byte)(s>>8);
        b[1] = (byte)s;
        return b;
    }


	public static void output (long l, OutputStream out) throws IOException {
	    outputLong (l, out);
	}

	public static void output (int w, OutputStream out) throws IOException {
	    outputWord (w, out);
	}

	public static void output (short s, OutputStream out) throws IOException {
	    outputShort (s, out);
	}

	public static void output (BigInteger n, OutputStream out) throws IOException {
	    outputBignum (n, out);
	}


	public static void outputLong (long l, OutputStream out) throws IOException {
	    out.write((byte)(l>>56));
	    out.write((byte)(l>>48));
	    out.write((byte)(l>>40));
	    out.write((byte)(l>>32));
	    out.write((byte)(l>>24));
	    out.write((byte)(l>>16));
	    out.write((byte)(l>>8));
	    out.write((byte)l);
	}


	public static void outputWord (int w, OutputStream out) throws IOException {
	    out.write((byte)(w>>24));
	    out.write((byte)(w>>16));
	    out.write((byte)(w>>8));
	    out.write((byte)w);
	}

    public static void output24bit (int w, OutputStream out) throws IOException {
        out.write((byte)(w>>16));
        out.write((byte)(w>>8));
        out.write((byte)w);
    }


	public static void outputShort (short s, OutputStream out) throws IOException {
	    out.write((byte)(s>>8));
	    out.write((byte)s);
	}


	/**
	 * Convert an array of longs to an array of bytes (big-endian).
	 */
	static public void longsToBytes(long[] l, byte[] b) {
	    for (int i=0, j=0; i<l.length; i++) {
    		b[j++] = (byte)(l[i]>>56);
    		b[j++] = (byte)(l[i]>>48);
    		b[j++] = (byte)(l[i]>>40);
    		b[j++] = (byte)(l[i]>>32);
    		b[j++] = (byte)(l[i]>>24);
    		b[j++] = (byte)(l[i]>>16);
    		b[j++] = (byte)(l[i]>>8);
    		b[j++] = (byte)l[i];
	    }
	}


	/**
	 * Convert an array of words to an array of bytes (big-endian).
	 */
	static public void wordsToBytes(int[] w, int wOff, byte[] b, int bOff, int wLen) {
	    for (int i=wOff, j=bOff; i<wOff+wLen; i++) {
    		b[j++] = (byte)(w[i]>>24);
    		b[j++] = (byte)(w[i]>>16);
    		b[j++] = (byte)(w[i]>>8);
    		b[j++] = (byte)w[i];
	    }
	}

	/**
	 * Convert an array of words to an array of bytes (big-endian).
	 */
	static public void wordsToBytes(int[] w, byte[] b) {
	    wordsToBytes(w, 0, b, 0, w.length);
	}

	/**
	 * Convert an array of shorts to an array of bytes (big-endian).
	 */
	static public void shortsToBytes(short[] s, byte[] b) {
	    for (int i=0, j=0; i<s.length; i++) {
    		b[j++] = (byte)(s[i]>>8);
    		b[j++] = (byte)s[i];
	    }
	}

	/**
	 * Convert an array of chars to an array of bytes (big-endian).
	 */
	static public void charsToBytes(char[] c, byte[] b) {
	    for (int i=0, j=0; i<c.length; i++) {
    		b[j++] = (byte)(c[i]>>8);
    		b[j++] = (byte)c[i];
	    }
	}


	/**
	 * Represent a Streamable object as a byte array.
	 */
    static public byte[] toBytes(Streamable o) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            o.output(os);
            return os.toByteArray();
	    } catch (IOException e) {
	        return new byte[0];
	    }
	}


	/**
	 * Read the file named f and initialize the stream-I/O object o.
	 */
	static public Streamable inputFile(Streamable o, File f) throws IOException, FileNotFoundException {
	    InputStream is = new FileInputStream(f);
	    try {
	        o.input(is);
	    } finally {
	        is.close();
	    }
	    return o;
	}

	public static void outputBignum(BigInteger val, OutputStream os) throws IOException {
	    os.write(toByteArray(val));
	}

	public static BigInteger inputBignum(int nBytes, InputStream is) throws IOException {
	    byte[] buf = new byte[nBytes];
	    inputByteArray(buf, is);
	    BigInteger val = BigInteger.valueOf(0);
	    try {
	        val = new BigInteger(1, buf);
	    } catch (NumberFormatException e) {
	        throw new IOException(e.toString());
	    }
	    return val;
	}

	/**
	 *  Represent a bignum as an array of bytes, omitting the sign bit
	 *  if it is a zero inserted to change sign.
	 *
	 */

	static public byte[] toByteArray(BigInteger val) {
        byte[] buf = val.toByteArray();
        if (buf[0] == 0 && buf.length > 1) {
            byte[] buf2 = new byte[buf.length-1];
            System.arraycopy(buf, 1, buf2, 0, buf2.length);
            return buf2;
        }
        return buf;
	}


	/**
	 *  Return the length of BigInteger in bytes.
	 *  Zero is treated specially.
	 */

	static public int length(BigInteger val) {
        int nBits = val.bitLength();
        if (nBits == 0) return 1;
        return (nBits-1)/8 + 1;
	}


	static public void outputString (String s, OutputStream os) throws IOException {
	    os.write(s.getBytes());
	}

	/**
         * Read a DSAPrivateKey from the indicated input stream.
         */
	public static PrivateKey inputDSAPrivateKey(InputStream is) throws IOException {
	    ASN1Header h = new ASN1Header();
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    h.input(is);
	    h.output(os);
	    os.write(h.readBody(is));
	    try {
	        return new DSAPrivateKey(os.toByteArray());
	    } catch (InvalidKeyException e) {
            throw new IOException(e.toString());
        }
	}

	/**
         * Read a DSAPrivateKey from the indicated file.
         */
	public static PrivateKey inputDSAPrivateKey(File f) throws IOException {
	    InputStream is = new FileInputStream(f);
	    try {
	        return inputDSAPrivateKey(is);
	    } finally {
	        is.close();
	    }
	}
}
