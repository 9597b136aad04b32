package talletix;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * A replacement for the java.io.PushbackInputStream that knows how
 * much data is in the pushback buffer.
 */

public class MyPushbackInputStream extends FilterInputStream {

  /**
   * The pushback buffer.
   */
    protected byte[] buf;

    /**
     * Pushed values are stored in <code>buf</code> from high to low,
     * so <code>buf.length - pos</code> is the amount available and
     * the value of the next available character is <code>buf[pos]</code>.
     */
    protected int pos;

    /**
     * Creates a push back input stream with a specified pushback buffer size.
     * Pushback buffer size must be non-negative.
     */
    public MyPushbackInputStream(InputStream in, int size) {
	super(in);
	buf = new byte[size];
	pos = buf.length;
    }

    /**
     * Creates a push back input stream with a pushback buffer of size 1.
     */
    public MyPushbackInputStream(InputStream in) {
	this(in,1);
    }

    public synchronized int read() throws IOException {
	if (pos < buf.length)
	    return buf[pos++] & 0xff;
	else
	    return super.read();
    }
	
    public synchronized int read(byte[] b, int off, int len)
	throws IOException
    {
	int unread = buf.length - pos;
	if (unread >= len) {
	    System.arraycopy(buf,pos,b,off,len);
	    pos += len;
	    return len;
	} else {
	    if (unread > 0) {
		System.arraycopy(buf, pos, b, off, unread);
	    }
	    pos = buf.length;
	    len = super.read(b, off + unread, len - unread);
	    if (len == -1) {
		return unread == 0 ? -1 : unread;
	    } else {
		return unread + len;
	    }
	}
    }

    /**
     * Pushes back a byte by copying it to the front of the pushback buffer.
     * After this method returns, the next byte to be read will have the
     * value <code>(byte)b</code>.
     */
    public void unread(int b) throws IOException {
	if (pos > 0) {
	    buf[--pos] = (byte)b;
	} else {
	    throw new IOException("Not enough room in the pushback buffer");
	}
    }

    /**
     * Pushes back an array of bytes by copying it to the
     * front of the pushback buffer.  After this method returns,
     * the next byte to be read will have the value
     * <code>b[off]</code>, the byte after that will have the
     * value <code>b[off+1]</code>, and so forth.
     */
    public void unread(byte[] b, int off, int len) throws IOException {
	if (pos >= len) {
	    pos -= len;
	    System.arraycopy(b, off, buf, pos, len);
	} else {
	    throw new IOException("Not enough room in the pushback buffer");
	}
    }

    /**
     * Pushes back an array of bytes by copying it to the
     * front of the pushback buffer.  After this method returns,
     * the next byte to be read will have the value
     * <code>b[0]</code>, the byte after that will have the
     * value <code>b[1]</code>, and so forth.
     */
    public void unread(byte[] b) throws IOException {
	unread(b, 0, b.length);
    }

    /**
     * Returns the number of bytes in the pushback buffer plus the number
     * available from the underlying stream without blocking.
     */
    public int available() throws IOException {
	return buf.length - pos + super.available();
    }

    /**
     * Tests if this input stream supports the <code>mark</code>
     * and <code>reset</code> methods.
     *
     * @return  <code>false</code> since PushbackInputStreams do not
     *          support the <code>mark</code> and <code>reset</code> methods.
     * @see     java.io.InputStream#mark(int)
     * @see     java.io.InputStream#reset()
     */
    public boolean markSupported() {
	return false;
    }

}
