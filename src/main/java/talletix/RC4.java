package talletix;

import java.security.Key;

/**
 *
 * RC-4 Stream output cipher.  The cipher is implemented to form
 * a pseudo-random output stream by maintaining a 256-byte state
 * which is altered by two pointers running across it and swapping
 * pairs of bytes as it does so.  Then this state is used to encrypt
 * one byte of plaintext and produce one byte of ciphertext at a time.
 *
 */

public class RC4 extends StreamCipher {

    protected int[] state;
    protected int x, y;

    public RC4()
	throws CoderException
    {
	super();
    }

    public String algName() {
	return "RC4";
    }
	
    /** Do not require a RandomBitsSource */
    public void initialize(RandomBitsSource r, int keySize) {
	initialize();
    }

    /** Initialize constructs an array of size 256 and initializes it
	to the identity sequence */
    public void initialize() {
	state = new int[256];
	x = y = 0;
	for (int i=0; i<256; i++) state[i] = i; // identity state array
    }

    /** Initialize state array from secret key.  The secret key bytes
	are wrapped around the 256-entry state array.  For each state
	position c, j is updated by adding the current key byte and
	state[c] to the last value of j, and then state[c] is swapped
	with state[j].  */
    public void setKey(Key key) {
	super.setKey(key);
	byte [] keyBytes  = encryptionKeyBytes;
	int i = 0;
	int j = 0;
	for (int c = 0; c < 256; c++) {
	    j = (keyBytes[i] & 0xff) + state[c] + j & 0xff;
	    int t = state[c];
	    state[c] = state[j];
	    state[j] = t;
	    if (++i == keyBytes.length) i = 0;
	}
    }

    /** Requires an instance of a random bits source */
    public void generateKey(RandomBitsSource randomBits, int keyLength)
    {
	byte[] keyBytes = new byte[keyLength];
	randomBits.randomBytes(keyBytes);
	setKey(new SymmetricKey(keyBytes,"RC4"));
    }

    public void encryptOp(byte[] in, int inOffset, byte[] out, int outOffset)
    {
	int t, keyByte;
	x = (x + 1) & 0xff;
	y = (y + state[x]) & 0xff;
	t = state[x];
	state[x] = state[y];
	state[y] = t;
	keyByte = state[(state[x] + state[y]) & 0xff];
	out[outOffset] = (byte)(keyByte ^ in[inOffset]);
    }

    public byte[] encrypt(byte[] bytes, int offset, int length,
			  boolean padtype)
    {
	byte[] out = new byte[length];
	int t, keyByte;
	for (int i=0; i<length; i++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            t = state[x];
            state[x] = state[y];
            state[y] = t;
            keyByte = state[(state[x] + state[y]) & 0xff];
	    out[i] = (byte)(keyByte ^ bytes[offset+i]);
	}
	return out;
    }

    public void decryptOp(byte[] in, int inOffset, byte[] out, int outOffset)
    {
	encryptOp(in,inOffset,out,outOffset);
    }

    public byte[] decrypt(byte[] bytes, int offset, int length,
			  boolean padtype)
    {
	return encrypt(bytes,offset,length,padtype);
    }


}
