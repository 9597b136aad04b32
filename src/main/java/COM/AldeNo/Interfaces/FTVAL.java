/*
 * Wraps one value together with an integer type tag, so callers can read it back as an int,
 * string, byte array, stream or file path. A BLOB value is either held in memory as a byte array
 * or backed by a File, as marked by bFile, and the accessors branch on the tag and that flag
 * before casting the data. The paired readObject and writeObject methods define a stream format
 * that starts with the tag. A reader must be called with the same fileNameOnly choice the writer
 * used, since the two formats differ after the BLOB flag.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class FTVAL implements Serializable {
    private static final long serialVersionUID = 418696945952737381L;

    /**
     * Type tags kept in vt; GetType returns them and writeObject sends them first.
     */
    public final static int I4      =  3;
    public final static int LONG    =  4;
    public final static int DOUBLE  =  5;
    public final static int UNKNOWN = 13;
    public final static int LPSTR   = 30;
    public final static int BLOB    = 65;
    public final static int DATE    = 66;

    private int vt;
    private Object data;
    /**
     * True only when vt is BLOB and data is a File rather than a byte array.
     */
    private boolean bFile;
	
	public final Object GetObj() {
		return data;
	}
	/**
	 * Returns the wrapped int only for I4; every other tag, including LONG, yields 0.
	 */
	public final int GetInt() {
		int n = 0;
		switch (vt) {
		case I4: n = ((Integer)data).intValue();
        }
        return n;
	}
	/**
	 * Counts bytes only for an in-memory BLOB; a file-backed BLOB returns 0, unlike length, which
	 * returns the file size.
	 */
	public final int GetSize() {
		int n = 0;
		switch (vt) {
		case BLOB: if(!bFile && data != null) n = ((byte[])data).length;
        }
        return n;
	}

	public final int GetType() {
		return vt;
	}

	public FTVAL() {
		data = null;
		bFile = false;
		vt = UNKNOWN;
	}

	protected FTVAL(String s) {
		data = (Object)s;
		bFile = false;
		vt = LPSTR;
	}

	protected FTVAL(File f) {
		data = (Object)f;
		bFile = true;
		vt = BLOB;
	}

	/**
	 * Takes the tag as given without checking the object; a mismatch, such as I4 with a String,
	 * surfaces later as a ClassCastException in GetInt or another cast on data.
	 */
	protected FTVAL(int vtn, Object o)
	{
		data = o;
		bFile = false;
		vt = vtn;
	}

	protected FTVAL(Long i) {
		vt = LONG;
		data = (Object)i;
		bFile = false;
	}

	protected FTVAL(Integer i) {
		vt = I4;
		data = (Object)i;
		bFile = false;
	}

	protected FTVAL(int i) {
		vt = I4;
		data = new Integer(i);
		bFile = false;
	}

	protected FTVAL(long l) {
		vt = LONG;
		data = new Long(l);
		bFile = false;
	}

	protected FTVAL(byte[] blob) {
		vt = BLOB;
		data = (Object)blob;
		bFile = false;
	}

	/**
	 * Chooses the tag from the runtime type; a Double or any other unlisted class becomes UNKNOWN,
	 * so DOUBLE can only be set through the tag-and-object constructor.
	 */
	protected FTVAL(Object o)
	{
		data = o;
		bFile = false;
		if(o instanceof String) vt = LPSTR;
		else if(o instanceof byte[]) vt = BLOB;
		else if(o instanceof Integer) vt = I4;
		else if(o instanceof Long) vt = LONG;
		else if(o instanceof File) {
			vt = BLOB;
			bFile = true;
		} else if(o instanceof FTVAL)
		{
			// Copying another FTVAL shares its data reference rather than duplicating the array or
			// file.
			data = ((FTVAL)o).data;
			vt = ((FTVAL)o).vt;
			bFile = ((FTVAL)o).bFile;
		} else vt = UNKNOWN;
	}

	/**
	 * A file-backed blob is read from disk through ftUtil on every call; non-BLOB tags return
	 * null.
	 */
	public final byte[] getBlob() {
		byte[] rc = null;
		switch (vt) {
		case BLOB: if(bFile)
						rc = ftUtil.readByteFile((File)this.data);
					else
						rc = (byte[])this.data;
		}
		return rc;
	}
	/**
	 * Returns a path for any non-null value: a file-backed BLOB gives its own path, and anything
	 * else is first written to a new temporary file through getStream.
	 */
	public final String getFile() throws Exception {
		String name = null;
		if(this.data == null)
			return null;
		switch (vt) {
		case BLOB: if(bFile) name = ((File)this.data).getAbsolutePath();
		}
		if(name == null) {
			File tf = ftUtil.createTempFile(true);
			OutputStream os = new FileOutputStream (tf);
			try {
				ftUtil.writeFile(os,getStream());
			} catch (Exception e) {
				os.close();
				tf.delete();
				throw e;
			}
			name = tf.getAbsolutePath();
			os.close();
		}
		return name;
	}

	/**
	 * Non-BLOB values become bytes from toString with the platform default charset, e.g. I4 42
	 * becomes the two bytes of "42"; data must be non-null here, which getFile checks before
	 * calling.
	 */
	public final InputStream getStream() throws Exception {
		InputStream is = null;
		switch (vt) {
		case BLOB: if(bFile)
						is = new FileInputStream((File)this.data);
					else
						is = new ByteArrayInputStream((byte[])this.data);
					break;
		default: is = new ByteArrayInputStream(this.data.toString().getBytes());
					break;
		}
		return is;
	}

	/**
	 * Only the scalar tags LPSTR, I4, LONG and DOUBLE give text; BLOB and UNKNOWN give null.
	 */
	public final String getString() {
		String rc = null;
		if(this.data == null) return null;
		try {
		switch (vt) {
		case LPSTR:
		case   I4:
		case   LONG:
		case   DOUBLE:
			rc = this.data.toString();
			break;
        }
		}catch(Exception e) {}
		return rc;
	}


	/**
	 * rc starts true, so a non-null UNKNOWN value counts as empty, while a file-backed BLOB never
	 * does, whatever the file size.
	 */
	public final boolean isEmpty() {
		boolean rc = true;
		if(this.data == null) return true;
		switch (vt) {
		case LPSTR:
			rc = ((String)this.data).length() == 0;
			break;
		case   I4:
		case   LONG:
		case   DOUBLE:
			rc = false;
			break;
		case   BLOB: if(bFile)
						rc = false;
					else
						rc = ((byte[])this.data).length == 0;
		}
		return rc;
	}

	/**
	 * Scalars are measured as text, e.g. LONG 12345 gives 5; BLOB gives a byte count, taken from
	 * the file size when file-backed; UNKNOWN gives 0.
	 */
	public final long length() {
		long rc = 0;
		if(this.data == null) return 0;
		switch (vt) {
		case LPSTR:
		case   I4:
		case   LONG:
		case   DOUBLE:
			rc = this.data.toString().length();
			break;
        case   BLOB: if(bFile)
						rc = ((File)this.data).length();
					else
						rc = ((byte[])this.data).length;
		}
		return rc;
	}

	@Override
	public final String toString() {
		String rc = null;
		if(this.data == null) return null;
		try {
		switch (vt) {
		case LPSTR:
		case   I4:
		case   LONG:
		case   DOUBLE:
			rc = this.data.toString();
			break;
        // Unlike getString, BLOB bytes are decoded here with the default charset; any read failure
        // is swallowed and null is returned.
        case   BLOB: if(bFile)
						rc = new String(ftUtil.readByteFile((File)this.data));
					else
						rc = new String((byte[])this.data);
		}
		}catch(Exception e) {}
		return rc;
	}

	public final String toString(String enc) {
		String rc = null;
		if(this.data == null) return null;
		try {
		switch (vt) {
		case   I4:
		case   LONG:
		case   DOUBLE:
			rc = this.data.toString();
			break;
		// The string is first encoded with the default charset and then decoded with enc; an
		// unknown encoding name lands in the catch and yields null.
		case LPSTR:
			rc = new String(this.data.toString().getBytes(), enc);
			break;
        case   BLOB: if(bFile)
						rc = new String(ftUtil.readByteFile((File)this.data),enc);
					else
						rc = new String((byte[])this.data, enc);
		}
		}catch(Exception e) {}
		return rc;
	}

	/**
	 * Reads the format writeObject produces without the flag: the tag, then for BLOB the file flag
	 * followed by either a long size and that many raw bytes copied into a new temporary file, or
	 * a serialized object.
	 */
	public void readObject(ObjectInputStream ds) throws IOException, ClassNotFoundException
	{
		vt = ds.readInt();
		switch(vt)
		{
			case BLOB:
						bFile = ds.readBoolean();
						if(bFile)
						{
							long lsz = ds.readLong();
							File tf = ftUtil.createTempFile(true);
							OutputStream os = new FileOutputStream (tf);
							try {
								ftUtil.writeFile(os,ds,lsz);
								// data is replaced only after the copy finishes, so a failed copy
								// leaves the previous data in place.
								this.data = tf;
							} finally {
								os.close();
							}
						}
						else this.data = ds.readObject();
						break;
			default:
						bFile = false;
						this.data = ds.readObject();
						break;
		}
	}

	public void readObject(ObjectInputStream ds, boolean fileNameOnly) throws IOException,
    ClassNotFoundException
    {
		vt = ds.readInt();
		switch(vt)
		{
			case BLOB:
						bFile = ds.readBoolean();
						if(bFile)
						{    
                            // In this mode only a path string travels; the File refers to that
                            // path as given, and a null name leaves data unchanged.
                            if (fileNameOnly)
                            {
                                String fileName = (String)ds.readObject();
                                if (null != fileName)
                                {
                                    File tf = new File(fileName);
                                    this.data = tf;
                                }
                            }
                            else
                            {
                                long lsz = ds.readLong();
                                File tf = ftUtil.createTempFile(true);
                                OutputStream os = new FileOutputStream (tf);
                                try {
                                    ftUtil.writeFile(os,ds,lsz);
                                    this.data = tf;
                                } finally {
                                    os.close();
                                }
                            }
						}
						else this.data = ds.readObject();
						break;
			default:
						bFile = false;
						this.data = ds.readObject();
						break;
		}
	}     

	/**
	 * Writes the tag, then for BLOB the file flag followed by either the file length plus its raw
	 * bytes or the array as one object; other tags write the data object directly.
	 */
	public void writeObject(ObjectOutputStream ds) throws IOException
	{
		ds.writeInt(vt);
		switch(vt)
		{
			case BLOB:
						ds.writeBoolean(bFile);
						if(bFile)
						{
							File tf = (File)this.data;
							long lsz = tf.length();
							ds.writeLong(lsz);
							// An empty file sends only its length and no content bytes.
							if(lsz > 0)
							{
								InputStream os = new FileInputStream (tf);
								try {
									ftUtil.writeFile(ds,os,lsz);
								} finally {
									os.close();
								}
							}
						}
						else ds.writeObject(this.data);
						break;
			default:
						ds.writeObject(this.data);
						break;
		}
	}      

	public void writeObject(ObjectOutputStream ds, boolean fileNameOnly) throws IOException
	{
		ds.writeInt(vt);
		switch(vt)
		{
			case BLOB:
						ds.writeBoolean(bFile);
						if(bFile)
						{
                            // Sends only the absolute path, so the reader must also pass
                            // fileNameOnly and must be able to reach that same path.
                            if (fileNameOnly)
                            {
                                ds.writeObject(((File)this.data).getAbsolutePath());
                            }
                            else
                            {

                                File tf = (File)this.data;
                                long lsz = tf.length();
                                ds.writeLong(lsz);
                                if(lsz > 0)
                                {
                                    InputStream os = new FileInputStream (tf);
                                    try {
                                        ftUtil.writeFile(ds,os,lsz);
                                    } finally {
                                        os.close();
                                    }
                            }
                        }
						}
						else ds.writeObject(this.data);
						break;
			default:
						ds.writeObject(this.data);
						break;
		}
	}      
}
