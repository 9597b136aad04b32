package COM.AldeNo.Cache;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.INotify;
import COM.AldeNo.Util.ftUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains a fully parsed and rendered Content Server page in a
 * format for caching.  Pages may also be created as "stubs" whereby the page
 * body and headers are not actually available.  Instances of this class maintain
 * timestamps regarding when they were created and will be considered invalid
 * after their expiration date.
 * <p>If the page body exceeds the given memory threshold, the body is saved
 * to a temporary file instead of being held in memory.
 */


public class CachedPage implements INotify {
	// Add some static constants first so that these values can be referenced
	// by any of the methods in this class
	
	/**
	 * Name of the character encoding used to save the page to disk, if applicable.
	 * The value is <code>"UTF-8"</code>
	 */
	static private final String fileCharacterEncoding = "UTF-8";
	/**
	 * Name of the message digest used by this application to calculate hash values
	 * for the query strings
	 * The value is <code>"MD5"</code>
	 */
    static private final String m_sMessageDigest = "MD5";
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

    private static final Log lognd = LogFactory.getLog("com.fatwire.logging.cs.cache.page.nodeps");

	// Now define all other variables
	private final boolean isStub;
	private final String pageid;
	private final String pagename;
	private final String querystring;
	private final String querystringhash;
	
	private final Map headers;
	/**
	 * This is also null when the body was spilled to a file or no body was given.
	 */
	private final String bodyData; /* This is null if the page is a stub */
	private final String bodyFileName; /* This is null if the page is a stub */
	
	/*
	 * If the body is saved to disk, it is saved in UTF-8.
	 * All of the header information is always kept in memory.
	 */
	
	private final Date createdDate;
	private final Date expireDate;
	
	/**
	 * Associated <code>ItemList</code>
	 */
	private final IItemList itemList;
	
	/**
	 * Create a lightweight stub representing a cached version of the query
	 * 
	 * @param qrystr
	 */
	CachedPage(String qrystr) {
		// A stub has no id, headers or body, and isValid() always returns false for it.
		isStub = true;
		pageid = null;
		querystring = qrystr;
		querystringhash = gethash(qrystr);
		pagename = AbstractSysPage.pagenameFromQueryString(qrystr);
		headers = null;
		bodyData = null;
		bodyFileName = null;
		createdDate = new Date();
		// The longs keep this product from overflowing int. The days-in-a-year part alone,
		// 1000*60*60*24*365 = 31,536,000,000, already exceeds Integer.MAX_VALUE. The full product
		// is about 1000 years of milliseconds.
		expireDate = new Date(System.currentTimeMillis() + ((long) 1000) * ((long) 60) * ((long) 60) * ((long) 24) * ((long) 365) * ((long) 1000));
	    itemList = null;
	}

	/**
	 * Create a new representation of a cached page out of actual body and header data.
	 * If the body in bytes exceeds maxMemoryBodySize (and that is not negative),
	 * the body is saved to a file.
	 * @param id
	 * @param qrystr
	 * @param head
	 * @param maxMemoryBodySize 
	 * @param body
	 * @param mdate
	 * @param edate
	 * @param itemList
	 */
	public CachedPage(String id, String qrystr, String head, int maxMemoryBodySize, String body, Date mdate, Date edate, IItemList itemList) {
		isStub = false;
        final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
        if (log.isTraceEnabled()){
        	log.trace("Creating in-memory representation of cached page.  Cache key: "+qrystr);
        }
		pageid = id;
		querystring = qrystr;
		// The hash and the page name must be set before saveToTempFile runs below, because they
		// form the spill file's folder path.
		querystringhash = gethash(qrystr);
		pagename = AbstractSysPage.pagenameFromQueryString(qrystr);
		this.itemList = itemList;
		
		// Parse the headers if there are any and add them to the headers map
		if (ftUtil.goodString(head)) {
			headers = new HashMap();
			ftUtil.seedTo(head, headers, true);
		} else {
			headers = null;
		}
		
		// Check the body
		String sBodyFilename = null;
		String sBodyData = null;
		// A null body leaves both the file name and the data null, so stream() writes nothing.
		if (body != null) {
			// First convert the body into a byte array and get its size
			try {
				// The threshold is compared with the UTF-8 byte length, not the character count.
				// For example, 1000 two-byte characters count as 2000 bytes.
				byte[] bytes = body.getBytes(fileCharacterEncoding);

				// A negative threshold never spills to disk. A threshold of 0 spills every
				// non-empty body.
				if (maxMemoryBodySize >=0 && bytes.length > maxMemoryBodySize) {
					// The size of the actual page body is too big for memory.
					// Put the page body on file and save only the file name in
					// memory
					if(log.isTraceEnabled()){
					StringBuilder b=new StringBuilder("Page body exceeds size threshold for in-memory page caching ("); 
					b.append(bytes.length).append(" > ").append (maxMemoryBodySize);
					b.append( ").  Attempting to save data to disk.");
					log.trace(b);
					}
					
					sBodyFilename = saveToTempFile(pagename, bytes);
					sBodyData = null;
					if(log.isTraceEnabled()){
						log.trace("Page body file name: "+sBodyFilename);
					}
					
				} else {
					// The size of the actual page body is within an acceptable
					// limit to save in memory.
					if(log.isTraceEnabled()){
						log.trace("Page body will be saved in memory.");
					}
					sBodyFilename = null;
					sBodyData = body;
				}
			} catch (UnsupportedEncodingException e) {
				// Unexpected failure due to unsupported encoding.  Rather than
				// fail entirely or lose data, save the data in memory and also
				// log a warning
				log.warn(
						"Unexpected failure converting page body to bytes.  Body will be cached in memory.", e);
				// Spilling is best effort: failures keep the body in memory.
				sBodyFilename = null;
				sBodyData = body;
			} catch (IOException ioe) {
				// Unexpected failure while saving the page body to file.
				// Rather than fail entirely or lose data, save the data in
				// memory and also log a warning
				log.warn(
						"Failure saving large page body to file.  Body will be cached in memory.", ioe);
				sBodyFilename = null;
				sBodyData = body;
			}
		}

		bodyFileName = sBodyFilename;
		bodyData = sBodyData;
		// The creation date comes from the caller, not from the construction time.
		createdDate = mdate;
		expireDate = edate;
	}
	
	/**
	 * Return the ID of this cached page
	 * @return
	 */
	public final String id() {
		return pageid;
	}
	
	/**
	 * Return the page name from the query string
	 * @return
	 */
	public final String pagename() {
		return pagename;
	}
	
	/**
	 * Return the query string
	 * @return
	 */
	public final String qrystr() {
		return querystring;
	}
	
	/**
	 * Return the date this page was created
	 * @return
	 */
	public final Date createdDate() {
		return createdDate;
	}
	
	/**
	 * Return the date this page expires
	 * @return
	 */
	public final Date expiryDate() {
		return expireDate;
	}
	
	/**
	 * Return the associated item list
	 * @return
	 */
	public final IItemList itemList() {
		return itemList;
	}
	
	/**
	 * Get the MD5 hash string for the query
	 * @param qrystr
	 * @return
	 */
	protected final static String gethash(String qrystr) {
        String result;
		try {
			qrystr = ftUtil.safeString(qrystr);
			MessageDigest oMessageDigest = MessageDigest.getInstance(m_sMessageDigest);
	        // getBytes() uses the platform default charset, so a non-ASCII query string can hash
	        // differently on JVMs with different defaults.
	        result = ftUtil.toHexString(oMessageDigest.digest(qrystr.getBytes()));

		} catch (NoSuchAlgorithmException exception) {
			
		    final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	        log.error("Exception getting MD5 hash for query string " + qrystr, exception);
	        // A null hash is returned when MD5 is unavailable.
	        result = null;
		}
		
        return result;
	}

	/**
	 * Stream the headers and the page body to the CS engine
	 * @param cs
	 * @return
	 */
	public boolean stream(ContentServer cs) {
		boolean result = true;
		
		if (headers != null) {
			// Headers with empty or null values are not sent.
			for (Object o: headers.entrySet()) {
				Map.Entry entry =(Map.Entry)o;
				
				String sKey = (String)entry.getKey();
				String sValue = (String)entry.getValue();
				if (ftUtil.goodString(sValue)) {
					cs.streamResultHeader(sKey, sValue);
				}
			}
		}

		String body;
		if (bodyFileName != null) {
			// Disk-backed bodies are read back from the file on every stream call.
			byte[] data = ftUtil.readByteFile(bodyFileName);
			try {
				// Convert the bytes to a character stream using the specified
				// encoding, UTF-8
				body = new String(data, fileCharacterEncoding);
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch cannot be reached.
				throw new IllegalStateException("The encoding that was used to encode this cached page to disk apparently is not supported to convert the page data on disk back into String data.  This is not supposed to be possible", e);
			}
		} else {
			body = bodyData;
		}
		if (body != null) {
			// An empty body is not written.
			if (body.length() > 0) {
				cs.writeBytes(body);
			}
		}

		return result;
	}
	
	/**
	 * Return true if the page is not a stub and is still before the expire date
	 * @return
	 */
	public final boolean isValid() {
		// Validity uses a strict before(), so at exactly the expiry instant the page is already
		// invalid.
		if (isStub) {
			return false;
		} else {
			Date now = new Date();
			return now.before(expireDate);
		}
	}

	
	// Methods for callback interface INotify interface
	
	/**
	 * When the cache removes the entry, delete the file on disk
	 */
	public void release() {
		// Only disk-backed pages own a file. This callback is what removes it when the cache drops
		// the entry.
		if (bodyFileName != null) {
			File f = new File(bodyFileName);
			f.delete();
		}
	}

	/**
	 * When an external thread fetches the object from the cache, nothing happens.
	 */
	public void fetched() {
		return;
	}

	/**
	 * Not used
	 */
	public void reorder() {
		return;
	}

	
	// Private methods
	
	/**
	 * This is called when the page body is larger than the allowed threshold
	 * for in-memory caching.  We save the page body to a temp file on disk
	 * @param bytes
	 * @throws IOException
	 */
	private final String saveToTempFile(String pagename, byte[] bytes) throws IOException {
		/*
		 * The folder structure of the file is the system temporary directory
		 *'s ContentServer folder, then the PgCache subfolder, then page name,
		 * then the query string hash.  The file itself is a temporary .cache file.
		 */
		StringBuilder path = new StringBuilder(System.getProperty("java.io.tmpdir"));
		path.append("/ContentServer/PgCache");
		File cacheFolder = new File(path.toString());
		path.append('/').append(pagename);
		path.append('/').append(querystringhash);


		
		File folder = new File(path.toString());
		String cachePath = cacheFolder.getCanonicalPath();
		String folderPath = folder.getCanonicalPath();
		// The page name and hash come from the query string. A name such as "../x" would resolve
		// outside PgCache, so it is rejected. The constructor then keeps that body in memory. The
		// appended separator stops a sibling such as "PgCacheOther" from passing the prefix test.
		if (!folderPath.startsWith(cachePath + File.separator)) {
			throw new IOException("Page body folder " + folderPath + " is outside the page cache folder " + cachePath);
		}
		// If the folder cannot be created, createTempFile below throws IOException, and the body
		// stays in memory.
		folder.mkdirs();
		// A temp file gets a unique name, so two bodies with the same query hash never overwrite
		// each other.
		File file = File.createTempFile("body", ".cache", folder);
		// This only covers files still present at JVM exit. Entries removed earlier are deleted by
		// release().
		file.deleteOnExit(); /* We make sure the file is deleted when the JVM exits */
		FileOutputStream fos = new FileOutputStream(file);
		try {
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.write(bytes);
			} finally {
				// Closing the DataOutputStream also closes fos. The outer close still runs if the
				// write or the wrapper fails.
				dos.close();
			}
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}
}
