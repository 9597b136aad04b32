package talletix;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * An abstraction of a generic message digest function that computes
 * a small "digest" (3- to 32-byte, but can be larger as needed) quickly
 * and such that is "hard" to find an input message that produces
 * that digest except by brute force search.
 * Algorithms like MD5 and SHA-1 and more recent algorithms like
 * Whirlpool fit into this functional specification.  Primarily of
 * use in digital signature schemes, the digest of a message serves as
 * a surrogate signature or verifiable hash.  Because message digests
 * are usually much shorter than their signatures, message digests
 * may also be used in message integrity protocols in which a shared
 * secret (a secret key) well known only to trusted partners is
 * appended to the actual message and the digest of the message and
 * key is published.  The authenticity of the message can thus be
 * assured so long as the key is not compromised and the digest is
 * sufficiently long and so long as the key is not small.
 *
 */


public abstract class MessageDigest {

    /**
     * The digest of the message digest that has been computed.
     */
    public byte[] digestBits; 

    /**
     * Once the message has been completed, the digest
     * is obtained by calling <tt>computeCurrent()</tt>
     */
    public boolean digestValid; // whether digest is actually valid

    public MessageDigest() {
	init();
    }

    /**
     * Initialize hash state to a clean slate for the next message.
     */
    public abstract void init();

    /**
     * Digest the given byte as the next part if a message to be hashed.
     */
    public abstract void update(byte b);

    /** Add a boolean to the digest as a byte */
    public synchronized void update(boolean aValue) {
	if (aValue) update((byte)1);
	else update((byte)0);
    }

    /** Add a short value in big-endian format to the digest */
    public synchronized void update(short aValue) {
	update(Utils.shortToBytes(aValue));
    }

    /** Add an int value in big-endian format to the digest */
    public synchronized void update(int aValue) {
	update(Utils.wordToBytes(aValue));
    }

    /** Add a long value in big-endian format to the digest */
    public synchronized void update(long aValue) {
	update(Utils.longToBytes(aValue));
    }

    /** Digest <tt>len</tt> bytes of <tt>input</tt> starting at
        offset <tt>off</tt> and using <tt>update(byte)</tt>. */
    public synchronized void update(byte[] input, int off, int len) { 
	for (int i = off; i < off+len; i++) update(input[i]);
    }

    /** Digest a byte array by successive applications of <tt>update(byte)</tt>*/
    public synchronized void update(byte[] input) {
	update(input,0,input.length);
    }

    /** Digest a short array in big-endian format by successive
        applications of <tt>update(byte)</tt>*/
    public synchronized void update(short[] input) {
	byte [] b = new byte[input.length << 1];
	Utils.shortsToBytes(input,b);
	update(b);
    }

    /** Digest an integer array in big-endian format by successive
        applications of <tt>update(byte)</tt>*/
    public synchronized void update(int[] input) {
	byte [] b = new byte[input.length << 2];
	Utils.wordsToBytes(input,b);
	update(b);
    }

    /** Digest a long array in big-endian format by successive
        applications of <tt>update(byte)</tt>*/
    public synchronized void update(long[] input) {
	byte [] b = new byte[input.length << 3];
	Utils.longsToBytes(input,b);
	update(b);
    }

    /** Digest a character array as unicode characters in big-endian
	format by successive applications of
        <tt>update(byte)</tt>*/
    public void update(String input) {
	char[] c = new char[input.length()];
	byte[] b = new byte[c.length << 1];
	input.getChars(0,c.length,c,0);
	Utils.charsToBytes(c,b);
	update(b);
    }

    /** Digest an ASCII version of a String */
    public void updateASCII(String input) {
	update(input.getBytes());
    }

    /** Digest a stream of input bytes by successive applications of
	<tt>update(byte)</tt>*/
    public void update(InputStream in) throws IOException {
	byte[] buf = new byte[4096];
	int cnt;
	while ((cnt = in.read(buf)) != -1) update(buf,0,cnt);
    }
    
    /**
     * Get the new digest from the message contents since the last
     * call to init().  The digest must be valid or the results of
     * this operation are undefined.
     */
    public abstract void computeCurrent();

    /**
     * Digest the given message of bytes unambiguously by doing
     * <ul>
     * <li> <tt>init()</tt>
     * <li> <tt>update(msg)</tt>
     * <li> <tt>computeCurrent()</tt>
     * </ul>
     * <br>
     * Upon completion, the digest may be retrieved in
     * <tt>message.digestBits</tt>.
     */
    public void computeDigest(byte[] source) {
	init(); update(source); computeCurrent();
    }

    /**
     * Print a hex character
     */
    public static void hexDigit(PrintStream out, byte b) {
	String hexDigits = "0123456789abcdef";
	out.print(hexDigits.charAt((b & 0xff) >> 4));
	out.print(hexDigits.charAt(b & 0xf));
    }

    public static boolean isEqual(byte[] digesta, byte[] digestb) {
	if (digesta.length != digestb.length)
	    return false;
	for (int i = 0; i < digesta.length; i++)
	    if (digesta[i] != digestb[i]) return false;
	return true;
    }

    public boolean isEqual(byte[] otherDigest) {
	return isEqual(digestBits,otherDigest);
    }

    /** @return the name of this message digest (e.g. "MD5" or "SHA-1") */
    public abstract String algName();
   
    /**
     * Return a printable version of the digest (including the
     * algorithm name) if the digest is valid or just the name of the
     * MessageDigest if it is not.
     */
    public String toString() {
	return algName()+(digestValid?" "+Utils.toHexString(digestBits):"");
    }
   
    /**
     * Copy the digest object.
     */
    public abstract Object clone();

}
