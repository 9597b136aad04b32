/*
 * Provides shared static helpers for file I/O, URL reads, temp files, zip archives, date strings,
 * string parsing and sorting. Most file methods first convert separators with osSafeSpec and
 * create parent folders with ensureFolder. On failure they log the exception and return false,
 * null or a status int instead of throwing. Temp files live in a per-thread folder named from a
 * ThreadLocal context id, so cleanupTempFiles(true) clears only the calling thread's folder. Zip
 * reading is driven by unzipFile, which keeps a ZipFile and its entry enumeration in an
 * enumPointer between calls and returns one entry per call; unzip, unzip(Map, ...) and
 * appendZipToStream loop over it.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDirectoryObserver;
import COM.AldeNo.Interfaces.ISortAgent;
import COM.AldeNo.Util.Https.HttpsURLStreamHandlerFactory;

import com.fatwire.cs.core.http.Get;
import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.Request;
import com.fatwire.cs.core.http.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.esapi.ESAPI;

/**
 * Has only static members, so every mutable static here (lastid, the folder counts, the
 * bDone/bIgnore cache, _counter) is shared by all callers in the JVM.
 */
public class ftUtil  {
    /**
     * Uses the same category name as FILE_LOG; only fileExists writes to it.
     */
    private static final Log filelog = LogFactory.getLog("com.fatwire.logging.cs.file");
	/**
	 * Receives elapsed-time debug lines from most file, folder and zip methods, written without
	 * regard to logTimeThreshold.
	 */
	private static Log fileTimeLog = LogFactory.getLog("com.fatwire.logging.cs.file.time");
    /**
     * Seeded with the wall clock in milliseconds at class load and incremented atomically by
     * genID, so IDs never repeat within one JVM run: if the clock reads T at load, the first genID
     * returns T+1.
     */
    private static AtomicLong lastid = new AtomicLong(Calendar.getInstance().getTime().getTime());
    
    /**
     * Set once in the static block below to java.io.tmpdir plus "fwcs-tmp" and a trailing
     * separator; per-thread temp folders and the dcs*.tmp cleanup both sit under it.
     */
    public final static String m_sTempFolder;
    private final static String TEMP_FILE_PREFIX = "dcs";
	private final static String TEMP_FILE_SUFFIX = ".tmp";
	/**
	 * Upper bound (65535 bytes) on the read buffer that readByteFile sizes from the file length.
	 */
	private final static int BUFFER_MAX = 64 * 1024 -1;

    private final static String TEMPDIR_PREFIX = "temp";
    private static final char m_cUrlPathSeparator = '/';
    private static final String m_sUrlPathSeparator = "/";
	public static char[] quote = {'"'};
    private static boolean foldercountset = false;
    /**
     * Used as bit masks, not counts, in getBLOBDir; the default 1023 keeps ten bits, giving folder
     * numbers 0 to 1023. foldercountset makes the property lookup that may override them run only
     * once.
     */
    private static int parentfoldercount = 1023;
    private static int childfoldercount = 1023;

	static {
		// When java.io.tmpdir already ends with a separator none is added, so "/tmp/" and "/tmp"
		// both yield "/tmp/fwcs-tmp/".
		String base = System.getProperty("java.io.tmpdir");
		StringBuilder sb = new StringBuilder(base);
		if (!base.endsWith(File.separator))
			sb.append(File.separator);
		sb.append("fwcs-tmp").append(File.separator);
		m_sTempFolder = sb.toString();
	}
	/**
	 * Static initialisers run in textual order, so this is assigned before the later static block
	 * stores it in m_aEscape as the replacement for "%22".
	 */
	public static String quotecstr = new String(quote);
    /**
     * Serves only as the monitor in ensureFolder, so concurrent mkdirs calls from this class run
     * one at a time.
     */
    private static final Integer mkdirLock = new Integer(0);

    /**
     * deBabble searches for this character before trying any escape, so strings without it are
     * returned untouched.
     */
    static final int delimc = 37;

    static final String delim = "%";

    /**
     * A single space, the replacement for "%20" in the escape table.
     */
    static final String emptystr = " ";

    	
	public static final String dash = "-";
	public static final String colon = ":";
    /**
     * Holds the factory installed by the static block; it stays null when
     * java.protocol.handler.pkgs is set or installation failed.
     */
    static HttpsURLStreamHandlerFactory sh = null;
    /**
     * Pairs of {escape, literal} that deBabble applies in list order; "%25" comes last, so "%2522"
     * ends as "%22" and is not turned into a quote by an earlier entry.
     */
    final static Collection<String[]> m_aEscape;

  /*
   * Whether URL reads go through HttpAccess instead of plain URL streams
   */
    static boolean useHttpAccessForURLRead = false;

  /*
   * Logs
   */
    private static final Log LOG_GENERIC = LogFactory.getLog("com.fatwire.logging.cs");
    private static final Log FILE_LOG = LogFactory.getLog("com.fatwire.logging.cs.file");
    /**
     * Elapsed time in milliseconds that must be exceeded before a debug message includes the
     * duration; if it were 0, the write paths set stop to 0, making stop - start negative so the
     * duration would never print.
     */
    private static final long logTimeThreshold = 300; 

	/**
	 * Next id handed out by _contextId; the synchronized initialValue runs on the single
	 * ThreadLocal instance, so two threads never get the same number (first thread 0, second 1).
	 */
	private static int _counter = 0;
	private static ThreadLocal _contextId = new ThreadLocal()
	{
		protected synchronized Object initialValue() 
		{ 
			return new Integer(_counter++); 
		}

	};

	/**
	 * Chunk size and initial capacity for reading URL bodies and zip entries into memory.
	 */
	public static final int blocksize = 32768;

	/**
	 * Selectors for partFromDate; any other value makes it return "????".
	 */
	public static final int FORMAT_DATE = 1;
	public static final int FORMAT_DAY = 2;
	public static final int FORMAT_MONTH = 3;
	public static final int FORMAT_DAY_OF_MONTH = 4;
	public static final int FORMAT_YEAR = 5;
	public static final int FORMAT_HOUR_OF_DAY = 6;
	public static final int FORMAT_HOUR_OF_DAY24 = 7;
	public static final int FORMAT_MINUTE = 8;
	public static final int FORMAT_AMPM = 9;

	/**
	 * rawName strips a name back to the last occurrence of either character; nextName inserts the
	 * same "," before the extension.
	 */
	public static final String marker = "$";
	public static final String newmarker = ",";

    static {
        // Runs once at class load, after m_sTempFolder and quotecstr are set, because static
        // blocks and field initialisers execute in source order.
        m_aEscape = new ArrayList<String[]>();
        m_aEscape.add(new String[] { "%22", quotecstr });
        m_aEscape.add(new String[] { "%20", emptystr });
        m_aEscape.add(new String[] { "%3c", "<" });
        m_aEscape.add(new String[] { "%3e", ">" });
        m_aEscape.add(new String[] { "%26", "&" });
        m_aEscape.add(new String[] { "%0a", "\n" });
        m_aEscape.add(new String[] { "%0d", "\r" });
        m_aEscape.add(new String[] { "%09", "\t" });
        m_aEscape.add(new String[] { "%25", delim });
        try {
            // The property defaults to "true", so HttpAccess is used unless the property holds
            // some other value.
            useHttpAccessForURLRead = "true".equals(System.getProperty("useHttpAccessForUrlRead", "true"));

            // Only one URL stream handler factory may be set per JVM; if another is already
            // installed, URL.setURLStreamHandlerFactory throws an Error, which the empty catch
            // below absorbs.
            if (System.getProperty("java.protocol.handler.pkgs") == null) {
                sh = new HttpsURLStreamHandlerFactory();
                URL.setURLStreamHandlerFactory(sh);
            }
        } catch (final java.lang.Error er) {
        } catch (final java.lang.Exception exception) {
            LOG_GENERIC.error("HttpsURLStreamHandlerFactory exception", exception);
        }
    }

    /**
     * Returns the calling thread's id, assigning the next counter value on the thread's first
     * call; tempFolder and getTempFileName build names from the same value.
     */
    public static Integer getContextId() {
    	return (Integer) _contextId.get();
    }
    	
    /*
     * Replace both backslashes and forward slashes with File.separatorChar
     */
    public static final String osSafeSpec(String s) {
    	// Both separators are mapped to File.separatorChar, so mixed specs like "a\b/c" become
    	// "a/b/c" on Unix; a null argument throws NullPointerException, which several callers
    	// catch.
    	s = s.replace('\\', File.separatorChar);
    	s = s.replace('/', File.separatorChar);
    	return s;
    }

    /**
     * Prepends base only when spec, taken as given, does not exist and base is non-empty, adding
     * one separator when neither side has one: base "data" and a missing spec "x.txt" give
     * "data/x.txt". A null spec throws inside the try, is logged, and null is returned.
     */
    public static final String fileName(String base, String spec) {
        try {

          //trim spec
            spec = spec.trim();
            spec = osSafeSpec(spec);
            if (base != null) {
                File f = new File(spec);
                // if the spec does not exist on its own
                // we should add base as path prefix
                if (!f.exists()) {
                    // trim base
                    base = base.trim();
                    base = osSafeSpec(base);

                    if (goodString(base)) {
                      if (!(spec.startsWith(File.separator) || base.endsWith(File.separator))) {
                            base +=File.separator;
                        }
                        spec = base + spec;
                    }
                }
            }
        } catch (final Exception exception) {
            LOG_GENERIC.error("Exception generating a file path from " + base + " and " + spec, exception);
        }
        return spec;
    }

    /**
     * Non-null and non-empty; unlike emptyString, a string of spaces counts as good.
     */
    public static final boolean goodString(String s) {
		return s != null && s.length()>0;
	}


   /**
    * check whether a header value contains a line break that starts a new header
    * @param headerStr - header value to be validated
    * @return true if the header value is allowed
    */
    
    public static final boolean isAllowedHeader(String headerStr) {
      // (?s) lets . span line breaks; the header is rejected when a newline, with or without a
      // preceding CR, is followed by a character other than space or tab, or ends the value.
      // "a\r\nb" and "a\n" are rejected, while the folded "a\r\n b" is allowed.
      java.util.regex.Pattern _pattern = java.util.regex.Pattern.compile("(?s).*\\r?\\n([^ \\t]|$).*");
      return !_pattern.matcher(headerStr).matches();
    }
    
    public static final String safeString(String x) {
		return x == null ? "" : x;
	}

	/**
	 * True for null, "" and strings made only of whitespace, as judged by Character.isWhitespace.
	 */
	public static final boolean emptyString(String x) {
    	if (x == null) return true;
		int len = x.length();
		for (int i = 0;i<len; i++)
			if( !Character.isWhitespace(x.charAt(i)))
				return false;
		return true;
    }

	/**
	 * true deletes the calling thread's temp folder with everything in it, folder included; false
	 * deletes dcs*.tmp files in the shared root and, through emptyFolder's sub-directory pass, in
	 * every folder below it, leaving folders in place.
	 */
	public static final void cleanupTempFiles(boolean bThread)
	throws IOException
	{
		if (bThread)
			emptyfolder(tempFolder(), true);
		else
			emptyfolder(m_sTempFolder, TEMP_FILE_PREFIX +"*" + TEMP_FILE_SUFFIX);
	}

	
	/**
	 * With bManageDelete the file goes into the per-thread folder, created with parents if
	 * missing, so cleanupTempFiles(true) removes it; otherwise it lands in the JVM default temp
	 * directory, outside m_sTempFolder, where neither cleanup mode reaches it.
	 */
	public static final File createTempFile(boolean bManageDelete)
	throws IOException
	{
		long start = System.currentTimeMillis();
		
		File result = null;
		if (bManageDelete)
		{
			File folder = new File(tempFolder());
			if (! folder.isDirectory()) {
				folder.mkdirs(); // create parents too
			}
			result = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX, folder);
			if (result == null) {
			}
		}
		else
		{
			result = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		}
		if (fileTimeLog.isDebugEnabled())
			fileTimeLog.debug("Creating a temp file, took " + 
				(System.currentTimeMillis() - start) + "ms");
		return result;
	}

	/**
	 * Builds the path without creating it: a thread with context id 3 gets m_sTempFolder + "temp3"
	 * + separator.
	 */
	public static final String tempFolder()
	{
		StringBuilder oStringBuffer = new StringBuilder(m_sTempFolder);
		oStringBuffer.append(TEMPDIR_PREFIX)
			.append(_contextId.get())
			.append(File.separator);
		return oStringBuffer.toString();
	}
	
	/**
	 * A non-empty encoding decodes the bytes with that charset, and an unsupported name is logged
	 * and yields null; a null or empty encoding falls back to readFile(spec) and the platform
	 * default charset.
	 */
	public static final String readFile(String spec, String sEncoding) {
		String sRC = null;
		if (goodString(sEncoding))
		{
			byte[] b = readByteFile(spec);
			if (b != null) {
				try {
					sRC = new String(b, sEncoding);
				}catch (final Exception exception)
				{
					LOG_GENERIC.error("Exception reading file " + spec + " with encoding " +
						sEncoding, exception);
				}
			}
		}
		else
			sRC = readFile(spec);
		return sRC;
	}

	public static final String readFile(String spec) {
		byte[] b = readByteFile(spec);
        if (b != null) {
            // Decodes with the platform default charset.
            return new String(b);
        }
        return null;
    }

    public static final byte[] readByteFile(String spec) {
    	return readByteFile(new File(osSafeSpec(spec)));
    }

    /**
     * Buffers the whole file in memory and returns null when the read reports failure; an empty
     * file gives an empty array.
     */
    public static final byte[] readByteFile(final File oFile) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		final DataOutputStream dos = new DataOutputStream(bos);
		if (!readByteFile(oFile, dos, false))
    		return null;	
		return bos.toByteArray();
    }
	
    /**
     * Streams the file into os with a 1000-byte buffer instead of loading it whole; os is left
     * open for the caller, while the input stream is closed by readFromInStream.
     */
    public static final boolean readFile(String spec, OutputStream os) {
    	return readByteFile(new File(osSafeSpec(spec)),os,true);
    }
    
    /**
     * bDownsize picks a fixed 1000-byte buffer; otherwise the buffer matches the file length
     * capped at BUFFER_MAX, so a 10240-byte file uses 10240 and a 1 MB file uses 65535. A missing
     * file or one that cannot be opened is reported with the same "File not found" message.
     */
    private static final boolean readByteFile(final File oFile, OutputStream os, boolean bDownsize)
    {
    	long start = System.currentTimeMillis();
    	long stop = start;
        boolean success = true;
        int readByteSize = 0;
        try {
            if (!oFile.exists()) {
                throw new Exception("File not found ");
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(oFile);
            } catch (final Exception e) {
                throw new Exception("File not found ");
            }
            int bz = 0;
            if (bDownsize) {
                // For an empty file the buffer is 0 bytes, so readFromInStream reads nothing and
                // reports 0, which still counts as success.
                bz = 1000;
            } else {
                long bsz =  (int) oFile.length();
                if (bsz > BUFFER_MAX) {
                    bz = BUFFER_MAX;
                } else {
                    bz = (int) bsz;
                }
            }
            
            readByteSize =  readFromInStream(fis, bz, os);
            stop = System.currentTimeMillis();

            // readFromInStream returns -1 on a read error, so only that case reports failure here.
            return (readByteSize >= 0);
        } catch (final Exception exception) {
      	    success = false;
            LOG_GENERIC.error("Exception reading file " + oFile.getAbsolutePath(), exception);
            return false; 
        } finally {
        	// The finally block logs both outcomes; on failure stop still equals start, so no
        	// duration is appended.
        	if(FILE_LOG.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Read ").append(readByteSize)
                    .append(" bytes of file ")
                    .append(success?"successfully":"unsuccessfully")
                    .append(" from ")
                    .append(oFile.getAbsolutePath());
                if ((stop - start) > logTimeThreshold)
                    sb.append(" in ").append(stop - start).append(" ms");
                 FILE_LOG.debug(sb.toString());  
            }	
        	
            if (fileTimeLog.isDebugEnabled())
            	fileTimeLog.debug("Reading file " + ftUtil.fileName(oFile.getAbsolutePath(),
            		oFile.getName()) + " took " + (stop - start) + "ms");
        }
    }

    /**
     * read the url content
     * 
     * @param base URL base
     * @param spec URL spec
     * @return url content
     */
    public static final String readURL(String base, String spec) {
        // Defaults check to true, so spec is resolved against base; the body is decoded with the
        // platform default charset.
        return readURL(base, spec, true);
    }

    public static final String readURL(String base, String spec, boolean check) {
        return readURL(base, spec, check, false);
    }

    public static final String readURL(String base, String spec, boolean check, boolean usePost) {
        byte[] b = readByteURL(base, spec, check, usePost);
        if (b != null) {
            return new String(b);
        }
        return null;
    }

    public static final byte[] readByteURL(String base, String spec) {
        return readByteURL(base, spec, true);
    }

    public static final byte[] readByteURL(String base, String spec, boolean check) {
        return readByteURL(base, spec, check, false);
    }

    /**
     * Chooses the transport from useHttpAccessForURLRead. The helpers log and rethrow; the
     * exception is swallowed here, leaving ret null. Any non-empty body is then passed through
     * ESAPI's safe-HTML validator and re-encoded with the platform charset, and a validation
     * failure returns null, while an empty body is returned as is.
     */
    public static final byte[] readByteURL(String base, String spec, boolean check, boolean usePost) {

        long start = System.currentTimeMillis();
        long stop = start;
        byte[] ret = null;
        boolean success = true;
        
        try {
            if (useHttpAccessForURLRead) {
                ret = _readUsingHttpAccess(base, spec, check, usePost);
            } else {
                ret =_readFromInputStream(base, spec, check, usePost);
            }
            // Setting stop to 0 when the threshold is 0 makes stop - start negative, so the
            // duration is left out of the debug message.
            stop = (logTimeThreshold == 0)?0:System.currentTimeMillis();

        } catch (Exception ex) {
            success = false;
        } finally {
            // return URL content in HTML safe form
            if (ret != null && ret.length > 0) {
            	String inputData = new String(ret);
            	try {
            		// ESAPI allows up to twice the input length and, with allowNull false, throws
            		// on empty input; either exception lands in the catch below and discards the
            		// whole body.
            		String validData = ESAPI.validator().getValidSafeHTML("_readByteUrl", inputData, inputData.length() * 2, false);
            		ret = validData.getBytes();
            	}catch (Exception e) {
            		FILE_LOG.warn("Bad HTML input: [" + inputData + "] Exception: " + e);
            	    ret = null;	
            	}
            }
        	if(FILE_LOG.isDebugEnabled()) {
	            StringBuilder sb = new StringBuilder();
	            sb.append("Read ").append((ret == null) ? "0" : String.valueOf(ret.length))
					.append(" bytes ").append(success?"successfully":"unsuccessfully");
	            sb.append(" from base=").append(base).append(" and spec=").append(spec);
	            if ((stop - start) > logTimeThreshold) {
				    sb.append(" in ").append(stop - start).append(" ms");
                }
	        	FILE_LOG.debug(sb.toString());
        	}
        }
        return ret;
    }

    /**
     * read the url content by calling HttpAccess
     * 
     * @param base URL base
     * @param spec URL spec
     * @param check if true and base is given, prefix spec with base
     * @param usePost use POST instead of GET
     * @return url content
     */
    private static byte[] _readUsingHttpAccess(String base, String spec, boolean check, boolean usePost)
           throws Exception {

        StringBuilder buf = new StringBuilder();
        byte[] ret = null;
        HttpAccess access = null;
        Response res = null;
        try {
            if (check && (null != base)) {
                buf.append(base.replace('\\', '/'));
                if (!(base.endsWith("/") || spec.startsWith("/"))) {
                    buf.append("/");
                }
            }
            buf .append(spec);
            // GET is the default request; usePost swaps in a POST with no body set here.
            Request req = new Get();
            if (usePost) {
                req = new Post();
            }
            req.setUrl(buf.toString());
          
            // The host configuration is derived from the final URL, so base and spec decide host,
            // port and protocol.
            access = new HttpAccess(_getHostConfigFromUrl(buf.toString()));
            res = access.execute(req);
            ret = res.getResponseBody();
        } catch (Exception ex) {
            LOG_GENERIC.error("Exception reading url from " + buf.toString(), ex);
            throw ex;
        }finally{
            // Both the access object and the response are closed whether or not execute succeeded.
            if(null != access){
                access.close();
            }

            if(null!=res){
                res.close();
            }
        }
        return ret;
    }

    /**
     * read the url content from class InputStream
     * 
     * @param base URL base
     * @param spec URL spec
     * @param check if true, resolve spec against base and verify the URL
     *        exists; otherwise use spec as an absolute URL
     * @param usePost use POST instead of GET
     * @return url content
     */

    private static byte[] _readFromInputStream(String base, String spec, boolean check, boolean usePost)
           throws Exception {
     
        // With check, the URL is resolved and probed by urlExists, which opens it once and returns
        // null when unreachable; the content is then fetched by a second connection. Without
        // check, spec must already be an absolute URL and base is ignored.
        byte[] ret = null;
        URL url = null;
        try {
            if (check) {
                  spec = spec.replace('\\', '/');
                  url = urlExists(base, spec);
                  if (url == null) {
                      throw new Exception("URL not found ");
                  }
            } else
                // rely on the fact that the url was generated by legal means
                // and
                // to exist...
                url = new URL(spec);
          if(!usePost) {
                DataInputStream is = new DataInputStream(url.openStream());
                ret = readFromInStream(is, blocksize);
            } else {
                // The POST path sets only the method and a fixed X-CSRF-Token header and sends no
                // body; readFromInStream closes the input stream before disconnect is called.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        		conn.setDoInput(true);
        		conn.setRequestMethod("POST");
        		conn.setRequestProperty("X-CSRF-Token", "X-CSRF-Token");
        		conn.connect();
        		DataInputStream is = new DataInputStream(conn.getInputStream());
        		ret = readFromInStream(is, blocksize);
        		conn.disconnect();
            }


        } catch (Exception ex) {
          LOG_GENERIC.error("Exception reading url from " + ((url != null)?url.toString():spec),ex);
          throw ex;
        }
        return (ret);
    }

  /**
   * @param url URL string
   * @return host configuration built from the URL's host, port and protocol
   * @throws MalformedURLException 
   */
    private static HostConfig _getHostConfigFromUrl( String url) throws MalformedURLException {
      // URL.getPort returns -1 when the URL names no port, and that -1 is passed to HostConfig
      // unchanged.
      URL ur = new URL(url);
      return new HostConfig(ur.getHost(), ur.getPort(), ur.getProtocol());
    }

    /**
     * Encodes with the platform default charset before writing.
     */
    public static final boolean writeFile(String fname, String str)
	{
		byte[] b = str.getBytes();
		return writeFile(fname, b, b.length);
		
	}

    /**
     * Same contract as writeFile(String, byte[], int), but copies through the stream overload,
     * which stops at the end of the array when len exceeds bits.length instead of failing.
     */
    public static final boolean writeFile2(String fname, byte bits[], int len) {
    	FileOutputStream fos = null;
      	ByteArrayInputStream bais = new ByteArrayInputStream(bits);
       	long start = System.currentTimeMillis();
    	long stop = start;
        boolean success = true;
        try  {
            fname = osSafeSpec(fname);
            String folder = pathFromSpec(fname);
            if (folder != null) {
                ensureFolder(folder);
            }
            File f = new File(fname);
            // overwrite any existing file
            fos = new FileOutputStream(f);
            // The stream copy returns false only when it caught an exception, which is turned into
            // an IOException here so the outer catch logs it and returns false.
            if (!writeFile(fos, bais, len)) {
                throw new IOException("Failed to write " + len + " bytes");
            }
        	stop = (logTimeThreshold == 0)?0:System.currentTimeMillis();
        } catch (final Exception exception) {
        	success = false;
            LOG_GENERIC.error("Exception writing to file " + fname, exception);
            return false;
         }  finally {
        	try
	    	{
	    		bais.close();
	    	} catch (Exception ee) { }
    		try {
            	fos.close();
            } catch (Exception ee) { }
            if(FILE_LOG.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Wrote ").append(len).append(" bytes of ").append(fname)
                    .append(success?" successfully":" unsuccessfully");
                if ((stop - start) > logTimeThreshold) {
                    sb.append(" in ").append(stop - start).append(" ms");
                }
                sb.append(". The size of data attempted to write is ").append(bits.length).append(" bytes");
                FILE_LOG.debug(sb.toString());
            }
        }
        return true;
    }

    /**
     * Returns File.delete's result, which is false for a missing file or a non-empty directory;
     * only an exception such as a null name reaches the catch.
     */
    public static final boolean deletefile(String fname) {
        try {
            fname = osSafeSpec(fname);
            File f = new File(fname);
            return f.delete();
        } catch (final Exception e) {
            LOG_GENERIC.error("Exception deleting file " + fname, e);
            return false; /* other problem */
        }
    }

	/**
	 * Removes matching files in sPath and in every folder below it, but never deletes a folder.
	 */
	public static final int emptyfolder(String sPath, String sPattern)
	{
		return emptyfolder(sPath, sPattern, false, false);
	}

	
	/**
	 * The "*.*" pattern means no filter, so every file and, with recursion on, every sub-folder is
	 * deleted outright.
	 */
	public static final int emptyfolder(String sPath, boolean bDeleteSelf)
	{
		return emptyfolder(sPath, "*.*", bDeleteSelf, true);
	}	

	
	public static final int emptyfolder(String path, String pattern, boolean bDeleteSelf, boolean bRecurse)
	{
		File file = new File(path);
		// "*.*" maps to a null filter, which selects emptyFolder's branch that deletes whole
		// sub-directories; any other pattern is matched by LocalFilter through the FileFilter
		// bridge.
		FileFilter filter = ("*.*".equals(pattern)) ? null : new LocalFilter(pattern).asFileFilter();
		return emptyFolder(file, filter, bDeleteSelf, bRecurse);
	}

	/**
	 * Returns 0 on success or an ftErrors code, and stops at the first failure, so earlier
	 * deletions stay done. Without a filter, sub-directories are removed with
	 * FileUtils.deleteDirectory when bRecurse is set and skipped otherwise. With a filter,
	 * matching files are deleted and then every sub-directory is visited with the same filter,
	 * deleting that sub-folder too when bRecurse is set.
	 */
	public static final int emptyFolder(File file, FileFilter filter, boolean bDeleteSelf, boolean bRecurse) {
		long start = System.currentTimeMillis();
		if(!file.isDirectory()) {
			return ftErrors.filenotfolder;
		}
		// null filter means every entry is listed, so sub-directories are deleted here directly
		boolean bDirectoriesNow = (filter == null);

		//return null if I/O error occurs
		for (File f : file.listFiles(filter)) {
			if (bDirectoriesNow && f.isDirectory() && bRecurse) {
				try {
					FileUtils.deleteDirectory(f);
				} catch (IOException e) {
					LOG_GENERIC.error("Attempted to empty a folder but the file "
							+ f + " could not be deleted (other files may have been deleted)", e);
					return ftErrors.filenotdeleted;
				}
			} else if (f.isFile()) {
				// A file that cannot be deleted is scheduled for JVM-exit deletion and the method
				// returns at once, leaving the remaining entries untouched.
				if(!f.delete()) {
					f.deleteOnExit();
					LOG_GENERIC.error("Attempted to empty a folder but the file " + f
									+ " could not be deleted (other files may have been deleted)"+ ", the file now is marked as deleteOnExit so that it would be deleted when app server shutting down");
					return ftErrors.filenotdeleted;
				}
			}
		}
		if (! bDirectoriesNow)
		{
			int err;
			// Every sub-directory is visited, matching the pattern or not, and the first non-zero
			// status from the recursion is returned.
			for (File f : file.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY)) {
				if ((err = emptyFolder(f, filter, bRecurse, bRecurse)) != 0)
					return err;
			}
		}
		if (fileTimeLog.isDebugEnabled())
            fileTimeLog.debug("Empty folder for folder " + file.getAbsolutePath() + " took " + 
                (System.currentTimeMillis() - start) + "ms");
		if(bDeleteSelf) {
			// File.delete removes only an empty folder, so with a pattern that left non-matching
			// files behind this returns foldernotdeleted.
			return file.delete()?0:ftErrors.foldernotdeleted;	
		}
		return 0;		
	}


    public static final boolean writeFile(String fname, byte bits[]) {
		return writeFile(fname, bits, bits.length);
    }

    /**
     * Creates missing parent folders, truncates any existing file and writes the first len bytes;
     * a len larger than the array throws inside the try and yields false. A spec with no separator
     * is written relative to the working directory.
     */
    public static final boolean writeFile(String fname, byte bits[], int len) {
        FileOutputStream fos = null;
		DataOutputStream dos = null;
		long start = System.currentTimeMillis();
		long stop = start;
		boolean success = true;
		try {
            // handle spec like "/test\m:/test/test.jpg"
            fname = osSafeSpec(fname);
            String folder = pathFromSpec(fname);
            if (folder != null) {
                ensureFolder(folder);
            }
            File f = new File(fname);
            fos = new FileOutputStream(f);
            dos = new DataOutputStream(fos);
            dos.write(bits, 0, len);
		    stop = (logTimeThreshold == 0)?0:System.currentTimeMillis();
		}
		catch (final Exception exception) {
		    success = false;
        	LOG_GENERIC.error("Exception writing to file " + fname, exception);
            return false;
		}
		finally {
		    // Closing the DataOutputStream also closes fos, so the second close is redundant; the
		    // empty catches also absorb the NullPointerException when a stream was never opened.
		    try {
		          dos.close();	
		      } catch (Exception ee) { }
		    try { 
		           fos.close();
		      } catch (Exception ee) { }
		    
		    if(FILE_LOG.isDebugEnabled()) {
		       StringBuilder sb = new StringBuilder();
		       sb.append("Wrote ").append(len).append(" bytes of file ").append(fname)
		           .append(success?" successfully":" unsuccessfully");
		       if ((stop - start) > logTimeThreshold) {
		           sb.append(" in ").append(stop - start).append(" ms");
		       }
		       sb.append(". The size of data attempted to write is ").append(bits.length).append(" bytes");
		       FILE_LOG.debug(sb.toString());
		    }
		    if (fileTimeLog.isDebugEnabled()) {
		        StringBuilder sb = new StringBuilder();
		        sb.append("Wrote ").append(len).append(" bytes of file ").append(fname)
		           .append(success?" successfully":" unsuccessfully");
		        sb.append(" in ").append(stop - start).append(" ms.");		        
		        fileTimeLog.debug(sb.toString());
		    }
		}
		return true;
    }
	
	public static final boolean writeFile(OutputStream oOutputStream, InputStream oInputStream)
	{
		// Long.MAX_VALUE acts as "no limit", so the copy runs until the input ends.
		return writeFile(oOutputStream, oInputStream, Long.MAX_VALUE);
	}
	
	/**
	 * Copies in chunks of at most 1024 bytes, each read capped at the bytes still wanted, and
	 * stops at end of input or once lLength reaches 0: lLength 2500 reads 1024, 1024 and 452.
	 * Neither stream is closed or flushed, and an input that ends early still returns true.
	 */
	public static final boolean writeFile(final OutputStream oOutputStream,
			final InputStream oInputStream,
			long lLength)
    {
        boolean result = true;
        long start = System.currentTimeMillis();
        long stop = start;
        long inputSize = lLength;
        
	    try
	    {
	    	int iCount;
	        byte[] abData = new byte[1024];
	        do
	        {
	            iCount = oInputStream.read(abData, 0,
	            		(lLength > 1024) ?
	            				1024 :
	                            (int) lLength);
	            // With lLength 0 the read asks for 0 bytes, returns 0 rather than -1, and the loop
	            // exits on the lLength test.
	            if (iCount != -1)
	            {
	                oOutputStream.write(abData, 0, iCount);
	                lLength -= iCount;
	            }
	        }
	        while (iCount != -1 && lLength > 0);
		    stop = (logTimeThreshold == 0)?0:System.currentTimeMillis();

	    } catch (final Exception exception) {
            LOG_GENERIC.error("Exception moving data from input stream to output stream", exception);
            result = false;
            return result;
        } finally {
        	if(FILE_LOG.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Wrote ").append(inputSize - lLength).append(" bytes of data ")
                     .append(result?"successfully" : "unsuccessfully");
                if ((stop - start) > logTimeThreshold) {
                 sb.append(" in ").append(stop - start).append(" ms");
                }
                // For an unbounded copy the attempted size is unknown, so the bytes actually
                // copied are reported instead.
                sb.append(". The size of data attempted to write is ").append((inputSize != Long.MAX_VALUE) ? inputSize : inputSize - lLength).append(" bytes");
                FILE_LOG.debug(sb.toString());
            }	
        }
    	    	
	    return result;
	}
    
    /**
     * Null or empty paths give false without touching the file system.
     */
    public static final boolean isDirectory(String path) {
		if (!goodString(path)) {
            return false;
        }
    	
        path = osSafeSpec(path);
    	File f = new File(path);
    	return f.isDirectory();
    }

    public static final boolean isFile(String path) {
		if (!goodString(path)) {
            return false;
        }
    	
        path = osSafeSpec(path);
    	File f = new File(path);
    	return f.isFile();
    }

    /**
     * The quick isDirectory check avoids taking the lock when the folder exists; the result of
     * mkdirs is ignored, so a failure surfaces only when the caller later opens a file there.
     */
    public static final void ensureFolder(String path) {
    	long start = System.currentTimeMillis();
    	
    	path = osSafeSpec(path);
    	
        File f = new File(path);
        if (f.isDirectory()) {
            return;
        }
        File p = new File(path);
        
        synchronized (mkdirLock) {
        	p.mkdirs(); // create parents too
        }
        if (fileTimeLog.isDebugEnabled())
            fileTimeLog.debug("Ensure folder for folder " + path +
            	" took " + (System.currentTimeMillis() - start) + "ms");
    }
    
	/**
	 * Encodes with the platform default charset before appending.
	 */
	public static final boolean appendFile(String fname, String str)
	{
		byte[] b = str.getBytes();
		return appendFile(fname, b, b.length);
		
	}

	/**
	 * Mode "rw" creates the file when missing, and seeking to the current length makes the write
	 * an append; unlike writeFile, parent folders are not created, so a missing folder returns
	 * false.
	 */
	public static final boolean appendFile(String fname, byte[] bits,
			int size) {
		long start = System.currentTimeMillis();
		RandomAccessFile f = null;
    	try {
            // translate backslashes before file I/O
            fname = osSafeSpec(fname);

            f = new RandomAccessFile(fname, "rw");

            // append data, not replace data
            f.seek(f.length());

            f.write(bits, 0, size);
			
		}
		catch (final Exception exception) {
        	LOG_GENERIC.error("Exception appending to file " + fname, exception);
			return false;
		}
		finally {
			try {
				f.close();
			}catch (Exception ee) {}
		}
		if (fileTimeLog.isDebugEnabled())
            fileTimeLog.debug("Append to file " + fname +
            	" took " + (System.currentTimeMillis() - start) + "ms");
		return true;
    }
	
    /**
     * Any exception, including the NullPointerException from a null name in osSafeSpec, is
     * reported as "does not exist".
     */
    public static final boolean fileExists(String name) {
        try {
            if(filelog.isDebugEnabled())
                filelog.debug("In fileExists, name before osSafeSpec is " + name); 
            name = osSafeSpec(name);
            File f = new File(name);
            boolean exist = f.exists(); 
            if(filelog.isDebugEnabled())
                filelog.debug("In fileExists, file.exists() for " + name + " returned " + exist);
            return exist;
        } catch (final Exception e) {
      	    return false; /* other problem */
      	}
    }
    
  	/**
  	 * File.length returns 0 for a missing file, and a failure also yields 0, so a result of 0
  	 * cannot tell an empty file from an absent one.
  	 */
  	public static final long fileLength(String sFile)
	{
		long result = 0;
		try
		{
			File oFile = new File(osSafeSpec(sFile));
			result = oFile.length();
		}
		catch (final Exception exception)
		{
			result = 0;
		}
		return result;
	}

    /**
     * Confirms reachability by opening and closing a stream, and returns the resolved URL or null;
     * base must be non-null, otherwise the exception is caught and only debug-logged.
     */
    private static final URL urlExists(String base, String url) {
        try {
            // file separator like: "/test\SiteGalleries/test/test.jpg"
            url = url.replace('\\', '/');
            base = base.replace('\\', '/');
            if (!(base.endsWith("/") || url.startsWith("/"))) {
                base += "/";
            }
            URL u = new URL(base + url);
            InputStream is = u.openStream();
            is.close();
            return u;
        } catch (final Exception exception) {
            LOG_GENERIC.debug(new StringBuilder("Exception checking for url ").append(base).append(url)
            		.append(' ').append(exception.toString()));
        }
        return null;
    }

    /**
     * Decodes only the escapes listed in m_aEscape, e.g. "a%20b%3c" becomes "a b<"; the original
     * string is returned when it has no delimiter or nothing was replaced. A null argument is not
     * caught.
     */
    public static final String deBabble(String s) {
		String result = s;
        if (s.indexOf(delimc) >= 0) {
            boolean bChanged = false;
            FStringBuffer bf = new FStringBuffer(s);
            for (String[] escape: m_aEscape) {
                try {
                	bChanged |= bf.replaceAll(escape[0], escape[1]);
                } 
                catch (final Exception exception) {
                }
            }
            if (bChanged) {
                result = bf.toString();
            }
        }
		return result;
    }

    /**
     * Replaces only the first occurrence: ("a-b-c", "-", "+") gives "a+b-c". An empty replaceme is
     * found at index 0, so the replacement is prepended: ("abc", "", "X") gives "Xabc".
     */
    public static final String replaceString(final String source, final String replaceme, 
    	final String replacewith)
    {
        try {
            if (replaceme.equals(replacewith) || source.length() < replaceme.length())
                return source;
        
            int i = source.indexOf(replaceme);
            if (i < 0) {
                return source;
            }
            String front = source.substring(0, i);
            String tail = source.substring(i + replaceme.length());
            return front + replacewith + tail;
        } catch (final Exception exception)
        {
        	LOG_GENERIC.error("Exception replacing string " + replaceme + " in " + source, exception);
            return source;
        }
    }
    
    /**
     * Replaces every occurrence through FStringBuffer, returning src itself when what equals to or
     * nothing changed.
     */
    public static final String replaceAll(String src, String what, String to)
    {
    	String result = src;
        
    	if (! what.equals(to))
        {
        	FStringBuffer bf = new FStringBuffer(src);
        	if (bf.replaceAll(what,to)) 
	        { 
	            result = bf.toString(); 
	        }
        }
        return result;
	}

    /**
     * Each call returns a new value, safe across threads thanks to the AtomicLong.
     */
    public static final String genID() {
    	return String.valueOf(lastid.incrementAndGet());
	}

	/**
	 * Joins the map's keys with commas in the map's own iteration order.
	 */
	public static final String argNamesFromList(Map input) {
    	return stringFromList(input.keySet());
    }
	
    /**
     * Splits on "&" and then on "=", and masks only name=value pairs whose name is password,
     * passwd or pwd in any case: "user=a&PWD=x" becomes "user=a&PWD=<hidden password value>".
     * Other pieces are copied unchanged and rejoined with "&".
     */
    public static final String suppressPasswords(String url) {
      if (null == url) return null; // return null for null
      StringBuilder res = new StringBuilder();
      String str[] = url.split("&");
      for (int i = 0; i < str.length; i++) {
        String s = str[i];
        String[] nameVal = s.split("=");
        if (null != nameVal && nameVal.length == 2) {
          String name = nameVal[0];
          if ("password".equalsIgnoreCase(name) || "passwd".equalsIgnoreCase(name) || "pwd".equalsIgnoreCase(name)) {
            s = new StringBuilder().append(name).append("=").append("<hidden password value>").toString();
          }
        }
        res.append(s);
        if (i + 1 < str.length) {
          res.append("&");
        }
      }
      return res.toString();
    }

    /**
     * Joins with "," and no spaces; an empty collection gives "" and a null element appears as
     * "null".
     */
    public static final String stringFromList(Collection oCollection)
	{
		StringBuilder oStringBuffer = new StringBuilder();
        Iterator iterator = oCollection.iterator();
        while (iterator.hasNext())
        {
            oStringBuffer.append(iterator.next());
            if (iterator.hasNext())
            {
                oStringBuffer.append(',');
            }
        }
        return oStringBuffer.toString();
	}
	
    /**
     * The separator is turned into a one-byte string decoded with the platform charset, so only
     * single-byte separators such as '-' and ':' map back to themselves.
     */
    public static final Vector arguments(String cmd, int sep)
	{
		byte[] data = new byte[1];
		data[0] = (byte) sep;
		return arguments(cmd, new String(data));
    }

    public static final Vector arguments(String cmd, String sep)
	{
		Vector v = new Vector(4);
        arguments(v, cmd, sep);
		return v;
    }

	/**
	 * Every character of sep is a delimiter; tokens are trimmed and blank ones dropped, so "a, ,b"
	 * split on "," adds "a" and "b". Results are appended to the given collection, which is also
	 * returned.
	 */
	public static final Collection arguments(Collection v, 
			String cmd, String sep)
	{
        try
        {
	        StringTokenizer tokenizer = new StringTokenizer(cmd, sep, false);
	        while (tokenizer.hasMoreTokens())
	        {
	        	String s = tokenizer.nextToken().trim();
	        	if (!emptyString(s))
		            v.add(s);
	        }
        }
        catch (NoSuchElementException exception)
		{
			LOG_GENERIC.error("NoSuchElementException creating a list from " + cmd, exception);
        }
        catch (StringIndexOutOfBoundsException exception)
		{
			LOG_GENERIC.error("StringIndexOutOfBoundsException creating a list from " + cmd, exception);
		}
        return v;
    }

    /**
     * Compacts the array in place, dropping bytes whose char value Character.isIdentifierIgnorable
     * accepts, and returns the new length; bytes past that length keep their old values. {'a', 0,
     * 'b'} with len 3 becomes {'a', 'b', 'b'} and returns 2.
     */
    public static int stripNulls(byte[] b, int len) {

      int j, k;
      for (j = k = 0; j < len; j++) {
        // it is fine to cast here since all
        // actual non printable characters are only ascii
        char c = (char) b[j];
        // remove char if it is a Unicode char which will be ignored
        if (!Character.isIdentifierIgnorable(c)) {
            b[k++] = b[j];
          }

      }
      return k;
    }

	public static final boolean ItemInList(String item, Collection oCollection)
	{
		return ItemInList(item, oCollection, false);
	}
	
	/**
	 * Elements are cast to String; a non-String element or a null item throws inside the try, is
	 * logged, and the result is false unless a match was already found.
	 */
	public static final boolean ItemInList(String item, Collection oCollection, boolean bIgnoreCase)
	{
		boolean bFound = false;
    	try
    	{
	        for (Object element : oCollection) {
	    		String sValue = (String) element;
	        	if (bIgnoreCase)
	        	{
	        		if (item.equalsIgnoreCase(sValue))
	        		{
	        			bFound = true;
	        			break;
	        		}
	        	}
	        	else
	        	{
	               if (item.equals(sValue))
	               {
	            	   bFound = true;
	            	   break;
	               }
	        	}
	        }
    	}
        catch (final Exception exception)
		{
			LOG_GENERIC.error("Exception in looking for item " + item + " in a list", exception);
		}

        return bFound;
    }
	
    /**
     * Skips leading segments that match case-insensitively, adds "../" for each base segment left
     * after the first mismatch, then appends the mismatching destination segment and the rest:
     * base "/a/b/c" and dest "/a/x/y" give "../x/y", because the mismatching "b" is consumed by
     * the comparison.
     */
    public static final String makeRelative(final String strBase, final String strDest) {
        try {
            String _strBase = osSafeSpec(strBase);
            String _strDest = osSafeSpec(strDest);
            StringBuilder relPath = new StringBuilder();
            StringTokenizer baseTokenizer = new StringTokenizer(_strBase, "\\/", false);
            StringTokenizer destTokenizer = new StringTokenizer(_strDest, "\\/", false);
            String lastDest = null;
            while (baseTokenizer.hasMoreTokens() && destTokenizer.hasMoreTokens()) {
                String lastBase = baseTokenizer.nextToken();
                lastDest = destTokenizer.nextToken();
                if (!lastBase.equalsIgnoreCase(lastDest)) {
                    break;
                }
            }
            while (baseTokenizer.hasMoreTokens()) {
                relPath.append("../");
                baseTokenizer.nextToken();
            }
            relPath.append(lastDest);
            while (destTokenizer.hasMoreTokens()) {
                relPath.append('/');
                relPath.append(destTokenizer.nextToken());
            }
            return relPath.toString();
        } catch (final NoSuchElementException e) {
        } catch (final StringIndexOutOfBoundsException e2) { }
        return null;
    }

    
	/**
	 * Epoch milliseconds as a decimal string; getTimeFromLongString reverses it.
	 */
	public static final String getLongTimeString(Date d)
	{
		long t = d.getTime();
		return Long.toString(t);
	}
	
	/**
	 * A string that does not parse as a long leaves the Date at the current time rather than
	 * failing.
	 */
	public static final Date getTimeFromLongString(String t)
	{
		Date d = new Date();
		try
		{
			d.setTime(Long.parseLong(t));
		}
		catch (final Exception e) { }
		return d;
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" with two-digit fields, plus ".SSS" when the database flag asks
	 * for milliseconds: 5 ms gives ".005". The month is shifted by one because Calendar months
	 * start at 0; the year is not padded.
	 */
	public static final String dbDate(Calendar cal) {
        StringBuilder bp = new StringBuilder();
        // yyyy-mm-dd hh:mm:ss
        int ii = cal.get(Calendar.YEAR);

        bp.append(ii);
        bp.append(dash);
        ii = cal.get(Calendar.MONTH) + 1;
        if (ii < 10) {
            bp.append('0');
        }
        bp.append(ii);
        bp.append(dash);
        ii = cal.get(Calendar.DAY_OF_MONTH);
        if (ii < 10) {
            bp.append('0');
        }
        bp.append(ii);

        bp.append(" ");
        ii = cal.get(Calendar.HOUR_OF_DAY);
        if (ii < 10) {
            bp.append('0');
        }
        bp.append(ii);
        bp.append(colon);
        ii = cal.get(Calendar.MINUTE);
        if (ii < 10) {
            bp.append('0');
        }
        bp.append(ii);
        bp.append(colon);
        ii = cal.get(Calendar.SECOND);
        if (ii < 10) {
            bp.append('0');
        }
        bp.append(ii);
        if ( com.fatwire.cs.core.db.Util.USEMILLISECONDS ) {
            // millis for db
            bp.append(".");
            ii = cal.get(Calendar.MILLISECOND);
            if (ii < 100) {
                bp.append('0');
            }
            if (ii < 10) {
                bp.append('0');
            }
            bp.append(ii);
        }
        
        return bp.toString();
    }

	/**
	 * Uses the 12-hour HOUR field with no padding, so 14:05:09 gives "2:5:9" and noon gives
	 * "0:0:0".
	 */
	public static final String timeFromCalendar(Calendar cal)
	{
        StringBuilder bp = new StringBuilder();
        // hh:mm:ss
        bp.append(cal.get(Calendar.HOUR));
        bp.append(colon);
        bp.append(cal.get(Calendar.MINUTE));
        bp.append(colon);
        bp.append(cal.get(Calendar.SECOND));
        return bp.toString();
	}
	
    /**
     * Parses the format written by dbDate; a missing space, a missing field or a bad number
     * returns null. Fractional seconds count only when the database flag is on, and one or two
     * digits are right-padded to milliseconds: ".5" becomes 500 and ".05" becomes 50.
     */
    public static final Calendar dbDateFromDate(String s) {
		try {
 		int ii = s.indexOf(' ');
 		//yyyy-mm-dd hh:mm:ss
 		String d = s.substring(0, ii);
 		Vector v = arguments(d, '-');
 		int year = Integer.parseInt((String) v.elementAt(0), 10);
 		//for some reason, gregorian calendar uses a 0 based system for the
 		// months
 		int month = Integer.parseInt((String) v.elementAt(1), 10) - 1;
 		int day = Integer.parseInt((String) v.elementAt(2), 10);
 		String ss = s.substring(ii).trim();
 		v = arguments(ss, ':');
 		int hour = Integer.parseInt((String) v.elementAt(0), 10);
 		int min = Integer.parseInt((String) v.elementAt(1), 10);
 		String s1 = ((String) v.elementAt(2));
 		StringTokenizer st = new StringTokenizer(s1, ".");
 		int sec = Integer.parseInt(st.nextToken(), 10);
 		// default if only 1, 100's of millisecond value
 		int millis = 0;
 		if ( st.hasMoreTokens() && com.fatwire.cs.core.db.Util.USEMILLISECONDS)
 		    {
                String strMillis = st.nextToken();
                if (strMillis.length() == 1)
                    {
                    strMillis = strMillis + "00";
                    }
                else if ( strMillis.length() == 2)
                    {
                    strMillis = strMillis + "0";
                    }
 		        millis = Integer.parseInt(strMillis, 10);
 		    }
 		GregorianCalendar ret = new GregorianCalendar(year, month, day, hour, min, sec);
 		ret.set(Calendar.MILLISECOND, millis);
 		return ret;
     } catch (final Exception exception) {
        LOG_GENERIC.debug("Exception converting timestamp " + s, exception);

         return null;
     }
	}
	
	
    /**
     * Combines java.sql.Date and Time strings into "yyyy-mm-dd hh:mm:ss" in the JVM's default time
     * zone, without milliseconds.
     */
    public static final String sqlDate(Calendar cal) {
		java.sql.Date jdate = new java.sql.Date(cal.getTime().getTime());
		Time jtime = new Time(cal.getTime().getTime());
		return jdate.toString() + " " + jtime.toString();
    }

	/**
	 * Left-pads values 0 to 9 to two digits: 7 gives "07".
	 */
	protected static final String number2(int i)
	{
		String s = Integer.toString(i);
		if (i < 10) s = "0" + s;
		return s;
	}
	
    /**
     * Formats with the default locale and time zone. FORMAT_HOUR_OF_DAY is a 12-hour clock: hour 0
     * gives "12" and hour 13 gives "01".
     */
    public static final String partFromDate(final Date d, final int part)
	{
		Calendar now = new GregorianCalendar();
		now.setTime(d);
		switch (part)
		{
			case FORMAT_DATE :
	            {
	               SimpleDateFormat formater = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	               return formater.format(now.getTime());
	            }
			case FORMAT_DAY :
	            {
	              SimpleDateFormat formater = new SimpleDateFormat("EEE");
	              return formater.format(now.getTime());
	            }  
			case FORMAT_MONTH :
	            {
	              SimpleDateFormat formater = new SimpleDateFormat("MMM");
	              return formater.format(now.getTime());
	            }	
			case FORMAT_DAY_OF_MONTH:
				return Integer.toString(now.get(Calendar.DATE));
			case FORMAT_YEAR:
				return Integer.toString(now.get(Calendar.YEAR));
			case FORMAT_HOUR_OF_DAY:
				int i = now.get(Calendar.HOUR_OF_DAY);
				i = i % 12;
				if (i == 0) i = 12;
				return number2(i);
			case FORMAT_HOUR_OF_DAY24:
				return number2(now.get(Calendar.HOUR_OF_DAY));
			case FORMAT_MINUTE:
				return number2(now.get(Calendar.MINUTE));
			case FORMAT_AMPM:
	            {
	              return new SimpleDateFormat("a").format(now.getTime());
	            }
	         default:
	            return "????";
		}
	}		
	
	
    /**
     * Parses name=value pairs separated by "&" into map, trimming both parts and optionally
     * decoding them; a later duplicate name overwrites an earlier one. A decode failure leaves
     * whichever part failed undecoded.
     */
    public static final void seedTo(String inputParam, Map map, boolean bDecode)
    {
    	if (emptyString(inputParam)) return;
    	
        int startAt = 0;
        int inlen = inputParam.length();
        boolean bDone = false;
        int iequal;
        
        while (!bDone
        		&& (iequal = inputParam.indexOf('=', startAt)) != -1) {
            int iamper = inputParam.indexOf('&', iequal);
            // The name runs from the last "&" to the next "=", so a piece without "=" is folded
            // into the following name: "a&b=2" stores key "a&b".
            String n = inputParam.substring(startAt, iequal).trim();
            // Stops when "=" is the last character, so "a=1&b=" stores only a; a middle "a=&b=1"
            // still stores a with "".
            if (++iequal >= inlen) {
                break;
            }
            String v;
            if (iamper == -1) {
                v = inputParam.substring(iequal);
            } else {
                v = inputParam.substring(iequal, iamper);
            }
            if (iamper != -1) {
                startAt = iamper + 1;
            } else {
                bDone = true;
            }
            v = v.trim();
            if (bDecode) {
            	try {
	                n = com.fatwire.cs.core.uri.Util.decode(n);
	                v = com.fatwire.cs.core.uri.Util.decode(v);
            	}catch (Exception ee) {	}
            }   
            map.put(n, v);
        }
    }

    /**
     * Returns the text before the last separator, or null when there is none: "a/b/c.txt" gives
     * "a/b" and "/x" gives "". Write methods pass this to ensureFolder.
     */
    public static final String pathFromSpec(String spec) {
    	try {
            spec = osSafeSpec(spec);
            int index = spec.lastIndexOf(m_cUrlPathSeparator);
            // use whichever separator comes last
            int index2 = spec.lastIndexOf('\\');
            if (index2 > index) {
                index = index2;
            }
    		if (index < 0) {
    			return null;
    		}
    		return spec.substring(0, index);
    	}
		// If the spec is invalid and can't be parsed properly we will get an
        // exception
        catch (final Exception e) {
            return null;
        }

    }
    
    /**
     * Returns the text after the last separator, the whole spec when there is none, and "" when
     * the spec ends with a separator.
     */
    public static final String fileFromSpec(String spec) {
		try {
	    	spec = osSafeSpec(spec);
	        int index = spec.lastIndexOf(m_cUrlPathSeparator);

            // use whichever separator comes last
            int index2 = spec.lastIndexOf('\\');
            if (index2 > index) {
                index = index2;
            }
			if (index < 0) {
				return spec;
			}
			return spec.substring(index + 1);
		}
		// If the spec is invalid and can't be parsed properly we will get an
        // exception
        catch (final Exception e) {
			return spec;
		}

    }

    /**
     * Returns null for null, empty or separator-free paths, so a bare "x.txt" has no folder.
     */
    public static String getFolderNameFromFilePath(final String filePath) {
    	String folderName = null;
    	if (goodString(filePath)) {
            String tunedFilePath = ftUtil.osSafeSpec(filePath);
    		int lastFileSeparator = tunedFilePath.lastIndexOf(File.separator);
    		folderName = ((lastFileSeparator == -1) ? null : tunedFilePath.substring(0, lastFileSeparator));
    	}
    	return folderName;
    }
    
    /**
	 * Get just the fileName, without its extension, from a full file path
	 */
    public static final String getFileNameWithoutExtension(final String filePath) {
		// Needs at least one separator, so a bare "x.txt" yields null; "/d/x.txt" gives "x", and
		// "/d.v/x" gives "x" because a dot before the last separator is ignored.
		String fileName;
        if (filePath != null) {
            String tunedFilePath = ftUtil.osSafeSpec(filePath);
            int lastFileSeparator = tunedFilePath.lastIndexOf(File.separator);
            int lastDotSeparator = tunedFilePath.lastIndexOf('.');
            // no extension in the file name itself
            if (lastDotSeparator <= lastFileSeparator) {
                lastDotSeparator = tunedFilePath.length();
            }
            fileName = ((lastFileSeparator == -1) ? null : tunedFilePath.substring(lastFileSeparator + 1,lastDotSeparator));
		} else {
			fileName = null;
		}
		return fileName;
    }

    /**
     * Includes the dot and takes only the last extension: "a.tar.gz" gives ".gz"; no dot or a null
     * name gives "".
     */
    public static final String extFromFile(String file) {
		try {
        	int index = file.lastIndexOf('.');
    		if (index < 0) {
    			return "";
    		}
    		return file.substring(index);
    	}
    	catch (final Exception e) {
    		return "";
    	}
    }

    /**
     * "a.b" gives "a", ".hidden" gives "" and a name without a dot is returned unchanged; a null
     * name falls into the catch and comes back as null.
     */
    public static final String nameMinusExtension(String file) {
		try {
        	int index = file.lastIndexOf('.');
    		if (index > 0) {
    			return file.substring(0, index);
    		}
    		else if (index == 0) {
    			return "";
    		}
    		return file;
    	}
    	catch (final Exception e) {
    		return file;
    	}
    }
    
    /**
     * @param name file name
     * @param number int to append to get next file name
	 * @return file name with the number inserted before the extension
     */
	public static final String nextName(String name, int number)
	{
    	// Inserts "," and the number before the extension: ("photo.jpg", 2) gives "photo,2.jpg", a
    	// form rawName reverses.
    	String num = "";
    	try {
    		num = Integer.toString(number);
    	} 
    	catch (final Exception e) {
    	}

    	try {
    		String base = nameMinusExtension(name);
	    	String ext = extFromFile(name);
			return base + "," + num + ext;
    	}
    	catch (final Exception e) {
    		return name + num;
    	}
    }
    
    /**
     * Cuts the base name at its last "$", then at its last ",", and re-adds the extension:
     * "photo,2.jpg" gives "photo.jpg" and "x$1.gif" gives "x.gif".
     */
    public static final String rawName(final String name) {
		try {
	    	final String base = nameMinusExtension(name);
	    	final String ext = extFromFile(name);
	    	int i = base.lastIndexOf(marker.charAt(0));
	    	String tmpBase = base;
	    	if (i >= 0)
	    	{
	    		tmpBase = tmpBase.substring(0, i);
	    	}
	    	i = tmpBase.lastIndexOf(newmarker.charAt(0));
	    	if (i >= 0)
	    	{
	    		tmpBase = tmpBase.substring(0, i);
	    	}
	    	return tmpBase + ext;
    	}
    	catch (final Exception e) {
    		return name;
    	}

	}
    
    public static final String timeDiff(Calendar before, Calendar after)
	{
		return timeDiff(deltaTime(before, after));
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and zero-padded milliseconds: 3723004 gives
	 * " Hours: 1 Minutes: 2 Seconds: 3:004", with a leading space.
	 */
	public static final String timeDiff(long lDiff)
	{
		int hours = (int) (lDiff / (3600 * 1000));
		lDiff = lDiff - (hours * 1000L * 60 * 60);
		int minutes = (int) (lDiff / (60 * 1000));
		lDiff = lDiff - (minutes * 1000 * 60);
		int seconds = (int) (lDiff / 1000);
		lDiff = lDiff - (seconds * 1000);
        int mili = (int) lDiff;
        String milistr= Integer.toString(mili); 
        if(mili <10)  
            milistr = "00"+ milistr;
        else if (mili<100)
            milistr = "0" + milistr;
                            
        String strElapsed = new String(" Hours: "
			+ Integer.toString(hours) + " Minutes: "
			+ Integer.toString(minutes) + " Seconds: "
			+ Integer.toString(seconds) + ":" + milistr);
		return strElapsed;
	}

	/**
	 * Milliseconds from before to after, negative when the arguments are reversed.
	 */
	public static final long deltaTime(Calendar before, Calendar after)
	{
        long lBefore = before.getTime().getTime();
        long lAfter = after.getTime().getTime();
		return lAfter - lBefore;
	}

    /**
     * Collects the whole stream in memory, using sz as both chunk size and initial capacity;
     * returns null on a read error. A size of 0 reads nothing and returns an empty array.
     */
    public static final byte[] readFromInStream(InputStream is, int sz) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(sz);
		final DataOutputStream dos = new DataOutputStream(bos);
		if (readFromInStream(is, sz, dos) >= 0)
			return bos.toByteArray();
		return null;
    }

	/**
	 * Returns the number of bytes copied, or -1 after logging an error; both the buffered wrapper
	 * and the original stream are closed in every case, while os stays open.
	 */
	public static final int readFromInStream(final InputStream is, int sz, OutputStream os) {
		byte[] b = new byte[sz];
        int bytesRead = 0;
		BufferedInputStream bis = null;

		try {
            bis = new BufferedInputStream(is);
            int i;
            while ((i = bis.read(b, 0, sz)) >= 1) {
            	bytesRead += i;
                    os.write(b, 0, i);
            }
			return bytesRead;
		} catch (final Exception exception) {
			LOG_GENERIC.error("Exception reading from input stream", exception);
			bytesRead = -1;
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception e) {				
			}
			try {
				is.close();
			} catch (Exception e) {				
			}
	    }
        return bytesRead;
    }	

	public static final Vector<String> directoryList(String path, String filter, boolean recurse,
			int maxcount) {
		return directoryList(path, filter, recurse, maxcount, null);
	}

	/**
	 * Returns full paths built from the search folder and each matching name; maxcount of 0 or
	 * below means no limit.
	 */
	public static final Vector<String> directoryList(String path, String filter, boolean recurse,
			int maxcount, IDirectoryObserver ido) {
		Vector<String> list = new Vector<String>();
		directoryList(list, path, filter, recurse, maxcount, ido);
		return list;
	}

    public static final Collection<String> directoryList(Collection<String> oCollection, 
                String path, String filter, boolean recurse,
				int maxcount, IDirectoryObserver ido) {

        	if (goodString(filter) && !goodString(path)) {
                String sTemp = filter.replace('\\', '/');
            	int n = sTemp.lastIndexOf('/');
            	int xlen = sTemp.length() - 1;

                // there exists a path component of the filter
                // which is not at the beginning.

        		if (n != -1 && n != xlen) {
        			n++;
        			path = sTemp.substring(0, n);
        			filter = sTemp.substring(n);
        		}
        	}
        	if (path == null)
            {
        		path = ".";
            }
        	LocalFilter lf = new LocalFilter(osSafeSpec(filter));
        	getFileNames(lf, oCollection, osSafeSpec(path), recurse, maxcount, ido);
            return oCollection;
    }

	/**
	 * Returns false when listing stopped because maxcount was reached or the observer declined a
	 * name, true otherwise. The filter is matched against every name in the folder, folders
	 * included, while recursion enters every sub-directory whether it matches or not.
	 */
	private static final boolean getFileNames(final LocalFilter lf, Collection<String> v, 
			String path, boolean recurse,
			int maxcount, IDirectoryObserver ido) {		
		long start = System.currentTimeMillis();
		
		if (maxcount > 0 && v.size() >= maxcount) 
        {
        	return false;
        }
				
	    path= path.trim();			
	    
	    try {
			File root = new File(path);
						
			// File.list returns null for an unreadable folder or a non-directory; the resulting
			// NullPointerException is caught as a RuntimeException below and the method still
			// returns true.
			String[] names = root.list(lf);
			
			int count = names.length;
            for (int i = 0; i < count; i++) {
            	String filtered = names[i];
            	String fname = path;				
				if (!fname.endsWith(File.separator))
				{
					fname += File.separator;
				}
				fname += filtered;
				v.add(fname);
            	if (maxcount > 0 && v.size() >= maxcount) 
	            {
	            	return false;
	            }
				if (ido != null && !ido.more(fname)) {
					return false;
				}
            }
            if (recurse) {
                try {
                	for (String rootDirEntry : root.list()) {
						String fname = path;
						if (!fname.endsWith(File.separator)) {
							fname += File.separator;
						}

						fname += rootDirEntry;
						File f = new File(fname);						
						if (f.isDirectory()) {
							// The nested call's result is not checked, so an observer refusal
							// inside a sub-folder ends only that sub-folder; maxcount is
							// re-checked right after.
							getFileNames(lf, v, fname, recurse, maxcount, ido);
						}
						if (maxcount > 0 && v.size() >= maxcount) {
							return false;
						}
                    }
                  } catch (RuntimeException e) {
                  }
            }
		}
        //only RuntimeException at most
         catch (RuntimeException e) {
         }
		if (fileTimeLog.isDebugEnabled())
            fileTimeLog.debug("getFileNames for folder " + path +
            	" took " + (System.currentTimeMillis() - start) + "ms");
         return true;
    }

    /**
     * bDone and bIgnore cache the OS case check made by osIgnoreFileCase; locals named bDone
     * elsewhere shadow this field.
     */
    static boolean bDone = false;

    static boolean bIgnore = false;

    /**
     * Splits a pattern at its last "." into a name part and a type part and matches each against
     * the corresponding part of a file name; on Windows both sides are lowercased. A blank pattern
     * or "*.*" accepts everything, and a pattern without a dot leaves the type part null, which
     * accepts any extension.
     */
    private static class LocalFilter implements FilenameFilter {
            final String sNameFilter;
            final String sTypeFilter;
            final boolean bWild;
            final boolean bCaseSensitive;            

            public LocalFilter(final String f) {
            	String nameFilter = null;
            	String typeFilter = null;
            	boolean wild = false;
            	boolean caseSensitive = true;
            	
 				if (emptyString(f) || f.equals("*.*")) {
					wild = true;					
				} else {
					String spec = f;
					int nIndex;
					if (ftUtil.osIgnoreFileCase()) {
						caseSensitive = false;
						spec = spec.toLowerCase();
					}
					nIndex = spec.lastIndexOf('.');
					if (nIndex == -1) {
						nameFilter = spec;
					} else {
						nameFilter = spec.substring(0, nIndex);
						typeFilter = spec.substring(nIndex + 1);
					}
				}
				sNameFilter = nameFilter;
				sTypeFilter = typeFilter;
				bWild = wild;
				bCaseSensitive = caseSensitive;
            }

            /**
             * Compares character by character up to the shorter length: "?" takes any character,
             * other characters must be equal, a final "*" accepts the rest, and an inner "*"
             * retries the remaining filter at later name positions. An empty filter matches
             * anything: "report" matches "rep*", while "ab" fails "a?c" on the leftover "c".
             */
            protected boolean match(final String sName, final String sFilter) {
            	boolean bRC = true;
            	
            	if (!emptyString(sFilter)) {
            		int nNameLength = sName.length();
            		int nFilterLength = sFilter.length();
            		boolean bDone = false;
            		int nMax;
            		
            		// for longest loop to be considered.
            		if (nNameLength > nFilterLength) {
            			nMax = nFilterLength; 
            		} else {
            			nMax = nNameLength;
            		}
            		
           	    	matchLoop:
           	    	for (int ni = 0; ni < nMax; ++ni) {
            			char cFilter = sFilter.charAt(ni);
            			
                        switch (cFilter) {
                        	case '*':
                        		if (ni != nFilterLength - 1) {
                        			if (nNameLength <= 1) {
                        				// a name of at most one character matches here
                        				bRC = true;
                        				break matchLoop;
                        			}
                        			
                        			// The search starts at ni + 1, so a star takes at least one
                        			// character: "ac" does not match "a*c", while "abc" does.
                        			String tFilter = sFilter.substring(ni + 1);

                        			cFilter = tFilter.charAt(0);
                        				
                        			bRC = false;
                        			for (int i = ni + 1; i < nNameLength; ++i) {
                        				if (sName.charAt(i) == cFilter) {
                        				    bRC = match(sName.substring(i), tFilter);
                        				    if (bRC) {
                        				        break;
                        				    }
                        				}
                        			}
                        		}
                        		bDone = true;
                        		break;
                        	case '?':
                        		break;
                        	default:
                        		if (cFilter != sName.charAt(ni))
                        		{
                        			bDone = true;				            							        		
                        		    bRC = false;				            			
                        		}
                            	break;
                          } // end of switch
                            
                        if (bDone) {
                        	break;
                        }
                    }
           	    	// When the loop ran out of name first, the extra filter characters must be "?"
           	    	// until a "*", so "ab" matches "ab??"; a longer name than filter with no star
           	    	// fails.
           	    	if (!bDone && bRC) {
           	    		// all characters up to this point must've been either a ? or a *.
           	    		if (nNameLength > nFilterLength) {
           	    			bRC = false;
           	    		} else {
           	    			// need to look ahead at filter to ensure rest valid...
           	    			if (nFilterLength > nNameLength) {
           	    				for (int nj = nNameLength; nj < nFilterLength; ++nj) {
                        			char cFilter = sFilter.charAt(nj);
                        			if (cFilter == '*') {
                        				break;
                        			}
                            	
                        			if (cFilter != '?') {
                        				bRC = false;				            							        		
                        				break;
                            		}
                            	}
           	    			}
           	    		}
           	    	}
            	}
               	return bRC;
            }

            /**
             * Splits the candidate at its last dot, so "archive.tar.gz" is matched as name
             * "archive.tar" with type "gz"; a name without a dot has type "", which fails a type
             * filter such as "txt".
             */
            public boolean accept(File dir, String name) {
                boolean bRC;
            	// no filter at all
            	
            	if (bWild) {
            		bRC = true;
            	} else {
            		String sFileName;
            		String sFileType = "";
            		int nIndex;
            		
            		if (!bCaseSensitive) {
            			name = name.toLowerCase();
            		}
            		
            		nIndex = name.lastIndexOf('.');
            		if (nIndex == -1) {
            			sFileName = name;
            		} else {
            			sFileName = name.substring(0, nIndex);
                		sFileType = name.substring(nIndex + 1);             		                		 
            		}
            		bRC = (match(sFileName, sNameFilter) && match(sFileType, sTypeFilter));
            	}
            	return bRC;
            }
            
            /**
             * Adapts this filter to a FileFilter
             */
            public FileFilter asFileFilter() {
            	// Lets emptyFolder use this name-based filter with File.listFiles(FileFilter).
            	return new FilenameFilterBridge(this);
            }
     }

    private static class FilenameFilterBridge implements FileFilter {
    	final FilenameFilter ff;
    	FilenameFilterBridge(final FilenameFilter ff) {
    		this.ff = ff;
    	}

    	/**
    	 * Forwards the parent folder and the bare name, which is all LocalFilter uses.
    	 */
    	public boolean accept(File f) {
    		return ff.accept(f.getParentFile(), f.getName());
    	}    	
    }
    /**
     * Reads os.name once and caches whether it contains "Windows" (case-sensitive); concurrent
     * first calls compute the same value.
     */
    public static final boolean osIgnoreFileCase() {
        if (!bDone) {
            String s = System.getProperty("os.name");

            // Ignore if running windows
            bIgnore = s.indexOf("Windows") > -1;

            bDone = true;
        }
        return bIgnore;
    }

    /**
     * True for names starting with "url" except the helper fields ending in _type, _file, _size or
     * _folder: "urlimage" passes, "urlimage_file" does not.
     */
    public static final boolean isFieldUpload(String f) {
        return f != null
               && f.startsWith("url")
               && !f.endsWith("_type")
               && !f.endsWith("_file")
               && !f.endsWith("_size")
               && !f.endsWith("_folder");
    }

    /**
     * extracts the zip file into the given folder.
     * 
     * @param ZipFileName zip file to be extracted.
     * @param pFolder destination folder.
     * @return 0 on success, otherwise an error status
     */
    public static int unzip(String ZipFileName, String pFolder) {
        // Writes entries to disk by default; see the three-argument form.
        return unzip(ZipFileName, pFolder, true);
    }

    /**
     * Pulls entries one at a time from unzipFile into memory and writes each under pFolder after
     * checking that its canonical path stays inside the folder. With bWrite false, every entry is
     * still read, which only checks that all entries can be read. Returns 0 or the first non-zero
     * status.
     */
    public static int unzip(String ZipFileName, String pFolder, boolean bWrite) {
        long start = System.currentTimeMillis();
        
        if (!pFolder.endsWith("/") && !pFolder.endsWith("\\")) {
            pFolder += "/";
        }
        pFolder = osSafeSpec(pFolder);
        ensureFolder(pFolder);
        enumPointer pEnum = new enumPointer();
        IntStatus is = new IntStatus();
        while (true) {
            byte[] b = unzipFile(ZipFileName, pEnum, is);
            if (b == null) {
                break;
            }
            if (bWrite) {
                String target = osSafeSpec(pFolder + pEnum.zname);
                // An entry resolving outside the folder ends extraction: the zip is closed here
                // because unzipFile closes it only when entries run out or reading fails.
                if (!isWithinFolder(pFolder, target)) {
                    if (pEnum.zf != null) {
                        try {
                            pEnum.zf.close();
                        } catch (final Exception ee) {}
                    }
                    is.value = -305;
                    break;
                }
                writeFile(target, b, b.length);
            }
        }
        // Entries written before the failing one stay on disk.
        if (is.value != 0) {
            LOG_GENERIC.error("Invalid file " + pEnum.zname + " encountered during unzip of file " 
            		+ ZipFileName);
            return is.value;
        }
        if (fileTimeLog.isDebugEnabled())
            fileTimeLog.debug("unzip " + ZipFileName +
            	" took " + (System.currentTimeMillis() - start) + "ms");

        return 0;
    }
    
    /**
     * Streams each entry straight to disk through unzipLargeFile instead of holding it in memory;
     * returns 0 or the status it reported.
     */
    public static int unarchive(String ZipFileName, String pFolder) {
    	if (!pFolder.endsWith("/") && !pFolder.endsWith("\\")) {
            pFolder += "/";
        }
        IntStatus is = new IntStatus();
        boolean done = unzipLargeFile(ZipFileName, pFolder, is);
        
        if(!done) {
	        if (is.value != 0) {
	            return is.value;
	        }
        }
        return 0;
    }
   
    public static boolean zipDirectory(String ZipFileName, String sDirectory)
    {
    	return zipDirectory(ZipFileName, sDirectory, true, null);
    }
    
    public static boolean zipDirectory(String ZipFileName, String sDirectory, String sFileTypesToZip)
    {
    	return zipDirectory(ZipFileName, sDirectory, true, sFileTypesToZip);
    }
      
    /**
     * Zips the files listed under sDirectory (optionally recursing) with entry names relative to
     * it and "/" separators: dir "/d" and file "/d/sub/a.txt" give "sub/a.txt". Each file is read
     * twice, once for the CRC and once for the data; a failing file sets the result to false but
     * the rest are still processed.
     */
    public static boolean zipDirectory(String ZipFileName, String sDirectory, boolean bRecurseFolders, String sFileTypesToZip) {
    	boolean nRC = true;
    	
    	if (!goodString(sFileTypesToZip)) sFileTypesToZip = "*.*";

    	Vector vFiles = directoryList(sDirectory, sFileTypesToZip, bRecurseFolders, -1);
    	int nInx = 0;
    	int nSize = vFiles.size();
    	String sFullFileName;
    	String sStubFileName;
    	
    	try
    	{
    		FileOutputStream zipFOS = new FileOutputStream(new File(ZipFileName));
    		ZipOutputStream zos = new ZipOutputStream(zipFOS);
    		
    		for (nInx = 0; nInx < nSize; ++nInx) {
    		    sFullFileName = (String) vFiles.elementAt(nInx);
          if (!(new File(sFullFileName)).isDirectory()) {
          		sStubFileName = sFullFileName.substring(sDirectory.length() + 1);
          		// zip entry names use forward slashes
          		sStubFileName = sStubFileName.replace('\\', '/');
          		
                File f = new File(sFullFileName);
                
               	ZipEntry entry = new ZipEntry(sStubFileName);
               	FileInputStream fis = null;

               	CRC32 crc32 = new CRC32();
               	byte[] rgb = new byte[1024];
               	int n;
               	
               	try {
                   	// calc crc of file.
                   	fis = new FileInputStream(f);

                   	while ((n = fis.read(rgb)) > -1) {
                   		crc32.update(rgb, 0, n);
                   	}
               	} catch (final Exception exception) {

               		nRC = false;
              		LOG_GENERIC.error("Exception in computing CRC during zip of folder " + sDirectory, exception);
               	}
               	finally {
                   	if (fis != null) {
                   		fis.close();
                   		fis = null;
                   	}
               	}

               	// set up meta data
               	entry.setSize(f.length());
               	// Size and CRC are set before writing, so if the file changes between the two
               	// passes, ZipOutputStream rejects the entry when it is closed, and the catch below
               	// records the failure.
               	entry.setTime(f.lastModified());
               	entry.setCrc(crc32.getValue());
               	
               	try {
               		// write zip entry.
               		zos.putNextEntry(entry);
               		
               		fis = new FileInputStream(f);
               		
               		while ((n = fis.read(rgb)) > -1) {
                      	zos.write(rgb, 0, n);
                    }
               		// close zip entry
               		zos.closeEntry();
               	}
               	catch (final Exception exception)
               	{
               		nRC = false;
                   	LOG_GENERIC.error("Exception in writing data creating zip file " + ZipFileName +
                	          " from folder " + sDirectory, exception);
                }
               	finally {
               		if (fis != null) fis.close();
               	}
            }
          }
          // finish writes the central directory before close releases the file.
          zos.finish();
          zos.close();
    	}
        catch (final Exception exception)
    	{
        	nRC = false;
           	LOG_GENERIC.error("Exception creating zip file " + ZipFileName +
        	          " from folder " + sDirectory, exception);
    	}
    	
    	return nRC;
    }    
    
    /**
     * create a zipfile for a hashtable with filenames and byte buffers
     * 
     * @param htZIP Hashtable object
     * @return boolean true for success and false for failure
     */
    @SuppressWarnings("unused")
	public static boolean zip(Map htZIP, String sOutputFile) throws Exception
    {
    	boolean bRC;
    	File f = new File(sOutputFile);
        
    	try {
    		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
    		bRC = zip(htZIP, zos);
    		
        	zos.finish();
        	zos.close();
     	} catch (Exception e) {
     		bRC = false;
     	}
     	return bRC;
    }

    /**
     * Writes each map entry as a zip entry named by its key, with the file's bytes as content, and
     * closes the stream, which also closes out. On a copy failure the zip stream is closed quietly
     * and the IOException rethrown.
     */
    public static boolean zip2(Map<String, File> files, OutputStream out) throws Exception {
      final ZipOutputStream zos = new ZipOutputStream(out);
      for (Map.Entry<String, File> entry : files.entrySet()) {
        final ZipEntry ze = new ZipEntry(entry.getKey());
        zos.putNextEntry(ze);
        InputStream in = new BufferedInputStream(new FileInputStream(entry.getValue()));
        try {
          IOUtils.copy(in, zos);
        } catch (IOException e) {
          IOUtils.closeQuietly(zos);
          throw e;
        } finally {
          IOUtils.closeQuietly(in);
        }
      }
      zos.close();
      return true;
    }
    
    /**
     * create a zipfile for a hashtable with filenames and byte buffers
     * 
     * @param htZIP Hashtable object
     * @return boolean true for success and false for failure
     */
    public static boolean zip(Map htZIP, ZipOutputStream zos) throws Exception
    {
    	// Values must be byte arrays; a wrong type or write error ends the loop with false,
    	// leaving earlier entries written. putNextEntry closes the previous entry, but finishing
    	// and closing zos is left to the caller.
    	long start = System.currentTimeMillis();
    	boolean bRC = true;
         try {

        	 Iterator it = htZIP.entrySet().iterator();

 			if (it != null) {

 				while (it.hasNext()) {
 					Map.Entry me = (Map.Entry) it.next();
 					String sEntryName = (String) me.getKey();
 					byte[] b = (byte[]) me.getValue();
 					ZipEntry ze = new ZipEntry(sEntryName);
 					zos.putNextEntry(ze);

 					zos.write(b);
                }
             }
         }catch (final Exception e)
		{
    		bRC = false;
		}
         if (fileTimeLog.isDebugEnabled())
             fileTimeLog.debug("zip took " + (System.currentTimeMillis() - start) + "ms");
         return bRC;
     }

    /**
     * appends a zip file to the stream
     * 
     * @param ZipFileName Zip File Name
     * @param zout ZipOutputStream object
     * @return boolean
     */
	public static boolean appendZipToStream(String ZipFileName, ZipOutputStream zout) {
		// Copies every file entry of ZipFileName into zout under the same names, one in-memory
		// entry at a time; zout stays open. A duplicate entry name makes putNextEntry throw, and
		// the method returns false after closing the source zip.
		enumPointer pEnum = new enumPointer(); 
		byte[] b;
		IntStatus is = new IntStatus();
		
    	try {
			while (true) {
	            b = unzipFile(ZipFileName, pEnum, is);
	            if (b == null) {
	                if (is.value != 0) {
	                    return false;
	                }
	                break;
	            }
	            ZipEntry ze = new ZipEntry(pEnum.zname);
	            zout.putNextEntry(ze);
	            zout.write(b, 0, b.length);
	            zout.closeEntry();
	        }			
		} catch (final Exception e) {
			if (pEnum.zf != null) {
				try {
					pEnum.zf.close();
				} catch (final Exception ee) {}
			}
			return false;
		}
		return true;
	}
    
    /**
     * decompresses the zip file and returns all the files in Hashtable indexed
     * with filename.
     * 
     * @param ZipFileName zip file to be loaded.
     * @param is receives the unzip status
     * @return Hashtable of file contents keyed by entry name
     */
    public static Hashtable unzip(String ZipFileName, IntStatus is) {
        // Fills a new Hashtable with entry names mapped to their bytes and reports the status
        // through is.
        Hashtable result = new Hashtable();
        is.value = unzip(result, ZipFileName);
        return result;
    }

	/**
	 * Streams each file entry of in under basedir, creating parent folders and skipping directory
	 * entries. An entry that resolves outside basedir throws IOException; with a null basedir the
	 * check uses the working directory. The zip stream, and with it in, is closed at the end.
	 */
	public static int unzip2(String basedir, InputStream in) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry ze = null;
		while ((ze = zin.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				continue;
			}
			String name = osSafeSpec(ze.getName());
			File file = new File(basedir, name);
			if (!isWithinFolder(basedir == null ? "" : basedir, file.getPath())) {
				IOUtils.closeQuietly(zin);
				throw new IOException("Invalid zip entry " + ze.getName());
			}
			file.getParentFile().mkdirs();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				IOUtils.copy(zin, out);
			} catch (IOException e) {
				IOUtils.closeQuietly(zin);
				throw e;
			} finally {
				IOUtils.closeQuietly(out);
			}
		}
		IOUtils.closeQuietly(zin);
		return 0;
	}
       
    /**
     * decompresses the zip file and puts all the files in the map indexed
     * with filename.
     * 
     * @param oMap receives the file contents keyed by entry name
     * @param ZipFileName zip file to be loaded.
     * @return unzip status
     */
    @SuppressWarnings("unchecked")
	public static int unzip(Map oMap, String ZipFileName)
    {
        // Stops on the first null result, which is either the end of the entries (status 0) or a
        // read failure (non-zero status); entries read before a failure remain in oMap.
        byte[] b;
        IntStatus status = new IntStatus();
        enumPointer pEnum = new enumPointer();
        boolean bDone = false;

        do
        {
            b = unzipFile(ZipFileName, pEnum, status);
            if (b == null || pEnum.zname == null)
            {
                bDone = true;
            }
            else
            {
                oMap.put(pEnum.zname, b);
            }
        }
        while (!bDone);
        return status.value;
    }

    // secondary level helper: unzips one file at a time and keeps it in memory
	// to reduce static storage requirements.
	static final byte[] unzipFile(String ZipFileName, 
			enumPointer pEnum, 
			IntStatus is) {
		// Each call resets the status, opens the zip on the first call through pEnum, skips
		// directory entries and returns the next file entry's bytes with its name in pEnum.zname;
		// at the end it returns null with status 0. pEnum must be reused unchanged between calls
		// for the iteration to advance.
		long start = System.currentTimeMillis();

		is.value = 0;
        byte[] b = null;
        boolean bDone = false;
        try {
            if (pEnum.enumeration == null) {
                pEnum.zf = new ZipFile(osSafeSpec(ZipFileName));
                pEnum.enumeration = pEnum.zf.entries();
            }

            while (!bDone) {
	            if (pEnum.enumeration != null && pEnum.enumeration.hasMoreElements()) {
	                ZipEntry ze = (ZipEntry) pEnum.enumeration.nextElement();
	                if (ze.isDirectory()) {
	                    continue;
	                }
	                InputStream ios = pEnum.zf.getInputStream(ze);
	                pEnum.zname = ze.getName();
	                b = readFromInStream(ios, blocksize);
	                if (ios != null) {
	                    ios.close();
	                }
	                if (b == null) {
	                    is.value = ftErrors.zipentrynotread;
	                    bDone = true;
	                }
					// Returning here still runs the finally block, which closes the zip only when
					// this entry could not be read.
					return b;
	            }
	            bDone = true;
	        }
        } catch (final IOException exception) {
        	LOG_GENERIC.error("Exception unzipping file " + ZipFileName, exception);
            is.value = ftErrors.zipunpackerror;
            bDone = true;
        } finally {
            // The ZipFile is closed once the entries are exhausted or reading fails. A caller that
            // stops early must close pEnum.zf itself.
            if (bDone && pEnum.zf != null) {
                try { 
                	pEnum.zf.close();
                } catch (final Exception ee) {}	
            }

        }
		if (fileTimeLog.isDebugEnabled())
		    fileTimeLog.debug("unzip " + ZipFileName + " took " + 
		    	(System.currentTimeMillis() - start) + "ms");
        
        return b;
    }

    // secondary level helper: unzips one file at a time and stores it in the file system
	// to reduce static storage requirements.
	private static final boolean unzipLargeFile(String ZipFileName,
			final String folder, 
			IntStatus is) {
		// Uses a fresh enumPointer, so the zip is always opened here and closed when entries run
		// out or an error occurs. Each entry is checked to stay inside folder, given its parent
		// folders, and copied to disk with IOUtils.copyLarge; an entry outside the folder aborts
		// with zipunpackerror, leaving earlier files written.
		long start = System.currentTimeMillis();

		is.value = 0;
        byte[] b = null;
        boolean bDone = false;
        
        boolean _status = true;
        enumPointer pEnum = new enumPointer();
        try {
            if (pEnum.enumeration == null) {
                pEnum.zf = new ZipFile(osSafeSpec(ZipFileName));
                pEnum.enumeration = pEnum.zf.entries();
            }

            while (!bDone) {
	            if (pEnum.enumeration != null && pEnum.enumeration.hasMoreElements()) {
	                ZipEntry ze = (ZipEntry) pEnum.enumeration.nextElement();
	                if (ze.isDirectory()) {
	                    continue;
	                }
	                InputStream ios = pEnum.zf.getInputStream(ze);
	                pEnum.zname = ze.getName();
	                
	                String fname = folder + pEnum.zname;
	                fname = osSafeSpec(fname);
	                if (!isWithinFolder(osSafeSpec(folder), fname)) {
	                    ios.close();
	                    throw new IOException("Invalid zip entry " + pEnum.zname);
	                }
	                ensureFolder(pathFromSpec(fname));
	                File f = new File(fname);
	                
	                OutputStream os = new FileOutputStream(f);
	                long m;
	                try {
	                    m = IOUtils.copyLarge(ios, os);
	                } catch (final IOException ioe) {
	                    os.close();
	                    throw ioe;
	                }
	                
	                ios.close();
	                os.flush();
	                os.close();
	                
	                if (m == -1) {
						_status = false;
						bDone = true;
	                    is.value = ftErrors.zipentrynotread;
	                    LOG_GENERIC.error("Invalid file "+ pEnum.zname+ " encountered during unzip of file "+ ZipFileName);
					}	                
	            }
	            else {
	            	bDone = true;
	            }
	        }
        } catch (final IOException exception) {
        	_status = false;
        	bDone = true;
        	LOG_GENERIC.error("Exception unzipping file " + ZipFileName, exception);
            is.value = ftErrors.zipunpackerror;
        } finally {
            if (bDone && pEnum.zf != null) {
                try { 
                	pEnum.zf.close();
                } catch (final Exception ee) {}	
            }

        }
		if (fileTimeLog.isDebugEnabled())
		    fileTimeLog.debug("unzipLargeFile " + ZipFileName + " took " + 
		    	(System.currentTimeMillis() - start) + "ms");
        
        return _status;
    }

	/**
	 * Returns a new Vector holding vIn's elements that are not among the exclusions, in their
	 * original order; with bIgnoreCase, String elements on both sides are lowercased for
	 * comparison only. ["A", "b", "C"] minus ["a"] ignoring case gives ["b", "C"]. vIn itself is
	 * returned when either vector is null or the exclusion list is empty.
	 */
	public static Vector removeExclusionsFromVector(Vector vIn, Vector vExclusions, 
		boolean bIgnoreCase)
	{
		Vector vRC = vIn;
		if (vIn != null && vExclusions != null)
		{
			int nSize = vExclusions.size();
			if (nSize > 0)
			{
				HashMap ht = new HashMap();
				int nInx = 0;
	
				while (nInx < nSize)
				{
					Object obj = vExclusions.elementAt(nInx);
					if (bIgnoreCase && obj != null)
					{
						if (obj instanceof String)
						{
							String sTemp = (String) obj;
							obj = sTemp.toLowerCase();
						}
					}
					if (obj != null) {
                        ht.put(obj, (Object)vIn);
                    }
					++nInx;			
				}
				nInx = 0;
				vRC = new Vector();
				nSize = vIn.size();
				while (nInx < nSize)
				{
					Object obj = vIn.elementAt(nInx);
					Object objCompare = obj;
					if (bIgnoreCase)
					{
						if (objCompare != null)
						{
							if (objCompare instanceof String)
							{
								String sTemp = (String) objCompare;
								objCompare = sTemp.toLowerCase();
							}
						}
					}
					if (!ht.containsKey(objCompare)) {
                        vRC.addElement(obj);
                    }
					++nInx;			
				}
			}
		}
		return vRC;
	}

	/**
	 * Joins key=value pairs with "&" in the map's iteration order, skipping null values and values
	 * whose text is empty; keys must be Strings. With bEncode, both keys and values are encoded.
	 */
	public static String stringFromMap(final Map map, final boolean bEncode) {
		StringBuilder buffer = new StringBuilder();			
		for (Object o : map.entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			final String sKey = (String) entry.getKey();
			final Object oValue = entry.getValue();
			if (oValue != null) { 
				final String sValue = oValue.toString();
				if (sValue.length() > 0) {
					if (buffer.length() > 0) {
						buffer.append('&');
					}
					if (bEncode) {
						buffer.append(com.fatwire.cs.core.uri.Util.encode(sKey));
						buffer.append('=');
						buffer.append(com.fatwire.cs.core.uri.Util.encode(sValue));
					}
					else {
						buffer.append(sKey);
						buffer.append('=');
						buffer.append(sValue);
					}
				}
			}
		}					
		return buffer.toString();
	}

	/**
	 * Builds the name from the thread name and its context id, adding a dot before the extension
	 * if needed, and converts the folder to "/" separators: thread "main" with id 0, ext "xml" and
	 * path "c:\t" give "c:/t/main0.xml". The same thread gets the same name on every call, and no
	 * file is created.
	 */
	public static String getTempFileName(String sPath, String sExtension)
	{
		String sName = Thread.currentThread().getName() + _contextId.get();
		
		if (goodString(sExtension)) {
			if (sExtension.charAt(0) != '.') {
                              sName += ".";
              }
			sName += sExtension;
		}
	
		String sNewPath = sPath.replace('\\', '/');
		
		if (!sNewPath.endsWith("/")) {
			sNewPath += "/";
		}
		
		return sNewPath + sName;
	}

	public static int indexOf(final byte[] bySubstring, final int nSubstringLength,
		final byte[] bySource, final int nSourceLength, int nFromOffset)
	{
		return indexOf(bySubstring, nSubstringLength, bySource, nSourceLength, nFromOffset, true);
	}
	
    /**
     * Finds the first match of the first nSubstringLength bytes at or after nFromOffset within the
     * first nSourceLength bytes, or -1; a negative offset is treated as 0. Searching "lo" in
     * "hello" (length 5) tries offsets up to 3 and returns 3.
     */
    public static int indexOf(final byte[] bySubstring, final int nSubstringLength,
    		final byte[] bySource, final int nSourceLength, int nFromOffset, boolean bCaseSensitive) {

        final int max = (nSourceLength - nSubstringLength);
        int nSubstringChar;
        int nSourceChar;

        if (nFromOffset < 0) {
            nFromOffset = 0;
        }

        // Bytes are compared as chars; unequal bytes still match only when both are letters that
        // are equal after Character.toLowerCase.
        if (!bCaseSensitive)
        {
        	l1: for (int i=nFromOffset; i<=max; ++i) {
				int n = nSubstringLength;
				int j = i;
				int k = 0;
				
				while (n-- != 0) {
					nSubstringChar = bySubstring[k++];
	            	nSourceChar = bySource[j++];
					if (nSubstringChar != nSourceChar) {
						// letters that differ only in case still match
						if (Character.isLetter((char) nSubstringChar) && Character.isLetter((char) nSourceChar)
								&& (Character.toLowerCase((char) nSubstringChar) == Character.toLowerCase((char) nSourceChar))) {
							continue;
						}
						continue l1;
					}
				}
				return i;
	    	}
        }
        else
        {
        	l2:
	    	for (int i=nFromOffset; i<=max; ++i) {
	            // next n bytes from the current offset
	            // must then match the substring
	            // that is being searched.
	            int n = nSubstringLength;
	            int j = i;
	            int k = 0;

	            while (n-- != 0) {
                if (bySubstring[k++] != bySource[j++]) {
	                    continue l2;
	                }
	            }
	            return i;
	        }
        }

        return -1;
    }
    /**
     * Returns the index of the last occurrence of the first nSubstringLength
     * bytes of bySubstring within the first nSourceLength bytes of bySource.
     * An empty substring matches at nSourceLength.
     *
     * @return the index of the match, or -1 if there is no match
     */
    public static int lastIndexOf(final byte[] bySubstring,
    		final int nSubstringLength,
    		final byte[] bySource, final int nSourceLength) {
        // Starts at the last offset where the substring fits and walks backwards: "ab" in "abcab"
        // returns 3. A substring longer than the source gives a negative start, so the loop never
        // runs and -1 is returned.
        final int nFromOffset = Math.min(nSourceLength, (nSourceLength - nSubstringLength));

        if (nSubstringLength == 0) {
               return nFromOffset;
        }

        for (int i = nFromOffset; i >= 0; --i) {
			int n = nSubstringLength;
       		int thisIndex = i;
       		int strIndex = 0;
       		while (true)
       		{
 				if (bySource[thisIndex++] != bySubstring[strIndex++])
 				{
					break;
 				}
				if (--n <= 0)
				{
					return i;
				}
 			}
       }
       return -1;
    }

    /**
     * Sorts the inclusive index range through the agent: moveInFront(a, b) true means a belongs
     * before b, and swap exchanges two positions. The pivot object is taken from the middle index
     * before any swap, the two cursors meet in Hoare style, and each side is sorted recursively;
     * the order of equal items is not preserved.
     */
    public final static void quickSort(final int nMinBase, final int nMaxBase,
			final ISortAgent agent) {

		int nMin = nMinBase;
		int nMax = nMaxBase;
		if (nMax > nMin) {
			Object oMidObject = agent.getObject((nMin + nMax) / 2);
			while (nMin <= nMax) {
				while (nMin < nMaxBase && agent.moveInFront(agent.getObject(nMin), oMidObject)) {
					nMin++;
				}

				while (nMax > nMinBase && agent.moveInFront(oMidObject, agent.getObject(nMax))) {
					nMax--;
				}

				if (nMin <= nMax) {
					agent.swap(nMin, nMax);
					nMin++;
					nMax--;
				}
			}

			if (nMinBase < nMax) {
				quickSort(nMinBase, nMax, agent);
			}

			if (nMin < nMaxBase) {
				quickSort(nMin, nMaxBase, agent);
			}
		}
	}
    
	/**
	 * Name of the JVM's default charset, the one used by every getBytes() and new String(byte[])
	 * call above.
	 */
	public final static String getDefaultCharacterEncoding()
	{
		return Charset.defaultCharset().name();
	}

	/**
	 * Sorts the list in place using StringLengthComparator.COMPARATOR.
	 */
	public static void sortStringsByLength(List<String> oList)
	{
		sortStrings(oList, false);
	}
	
	/**
	 * Sorts a copy with StringLengthComparator.COMPARATOR and leaves vIn unchanged.
	 */
	public static Vector sortStrings(Vector<String> vIn)
	{
		Vector<String> result = new Vector<String>(vIn);
		sortStrings(result, false);
		return result;
	}

    /**
     * Sorts a copy in natural String order, which is case-sensitive, so "B" comes before "a".
     */
    public static Vector sortAlpha(Vector<String> vIn)
	{
		Vector<String> result = new Vector<String>(vIn);
		sortStrings(result, true);
		return result;
	}

    public static List sortAlpha(Collection<String> vIn)
	{
		List<String> result = new ArrayList<String>(vIn);
		sortStrings(result, true);
		return result;
	}

    /**
     * Sorts an array copy and then clears and refills the list, so the list must support clear and
     * add; lists with 0 or 1 elements are left untouched. Arrays.sort on objects is stable, so
     * strings the comparator ranks equal keep their relative order.
     */
    private static void sortStrings(List<String> oList, boolean bAlpha)
	{
		int nSize = oList.size();
		if (nSize > 1)
		{
			String[] saTemp = new String[nSize];
			oList.toArray(saTemp);
			if (bAlpha)
			{
				Arrays.sort(saTemp);
			}
			else
			{
				Arrays.sort(saTemp, StringLengthComparator.COMPARATOR);
			}
			oList.clear();
			for (int ni = 0; ni < nSize; ++ni)
			{
				oList.add(saTemp[ni]);
			}
		}
	}
	
	/**
	 * Emits two lowercase hex digits per byte, high nibble first; masking with 0x0f after the
	 * shift drops the sign extension of negative bytes, so {0x0A, (byte) 0xFF} gives "0aff".
	 */
	public static final String toHexString(byte[] abData)
	{
		StringBuilder oStringBuffer = new StringBuilder();
		for (byte b : abData)
		{
			oStringBuffer.append(m_sHexDigits.charAt((b >> 4) & 0x0f));
			oStringBuffer.append(m_sHexDigits.charAt((b >> 0) & 0x0f));
		}
		return oStringBuffer.toString();
	}
	
	/**
	 * Declared after its first use, which works because a static final String constant is inlined
	 * at compile time.
	 */
	private static final String m_sHexDigits = "0123456789abcdef";

    /**
     * Looks the resource up through the current thread's context class loader inside doPrivileged;
     * returns null when it is missing or cannot be loaded. The stream is closed in both cases,
     * with a second attempt if the first close fails.
     */
    public static Properties getResourceAsProperties(final String name) {
        final Log log = LOG_GENERIC;
        Properties result = null;

        final InputStream is = (InputStream) AccessController.doPrivileged(new PrivilegedAction(){
            public Object run() {
                return Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            }});

      	if (is != null) {
          try {
                result = new Properties();
                result.load(is);
            } catch ( final IOException e ) {
            	log.error("Failure loading properties file '" +
                              name + "' from InputStream: " + e.toString());

                result = null;
            }

            // Regardless of success or failure, we're done with the InputStream.
            try {
               is.close();
           } catch ( final IOException e ) {
               try {
                  is.close();
              } catch ( final IOException e2 ) {
                   log.error("Failure closing InputStream on property file '" + name + "': " +
                              e.toString());
             }
            }
      	}
        return result;
    }
    
    /**
     * Copies entries whose names start with filterFolder and end with one of the listed types to
     * destinationFolder, keeping the full entry path; entries resolving outside the destination
     * are logged and skipped. An entry matching two types is written twice. Returns true only when
     * no exception occurred, which is printed to standard error rather than logged.
     */
    public static boolean copyFromWAR(final String warSrcPath, final String destinationFolder, final String filterFolder, final List<String> filterFileTypeList) {
    	boolean result = false;
    	final Log log = LOG_GENERIC;
    	ZipFile zipfile = null;
    	try {
    		 InputStream is = null;
	    	 zipfile = new ZipFile(warSrcPath);
	    	 byte[] b=null;
	    	 String entryString=null;
	    	 for (final Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
	    		ZipEntry entry = (ZipEntry) e.nextElement();
	    		entryString = entry.toString();
	    		if (entryString.startsWith(filterFolder)) {
	    			for (final String filetype : filterFileTypeList) {
	    				if (entryString.endsWith(filetype))
		    			{
		    				String target = osSafeSpec(destinationFolder+"/"+entry);
		    				if (!isWithinFolder(destinationFolder, target)) {
		    					log.error("Invalid entry " + entryString + " in " + warSrcPath);
		    					continue;
		    				}
		    				is = zipfile.getInputStream(entry);
		    				b = ftUtil.readFromInStream(is, blocksize);
		    				ftUtil.writeFile(target, b, b.length);
		    				is.close();
		    			}
	    			}
	    			
	    		}
	    		
	    	}
	    	result = true;
    	}catch (final Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (zipfile != null) {
    			try {
    				zipfile.close();
    			} catch (final IOException ee) {}
    		}
    	}
    	return result;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * keeps "/dest2/x" from counting as inside "/dest", and the folder itself does not count as
     * inside. A canonicalisation failure returns false.
     */
    private static boolean isWithinFolder(String folder, String path) {
        try {
            String base = new File(osSafeSpec(folder)).getCanonicalPath();
            String target = new File(osSafeSpec(path)).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     *
     * @param seed - Filename, independent of path, used to hash into the two values.
     * @return - "parentfolderindex/childfolderindex"
     */
    public static String getBLOBDir(String seed) {
        // Reads the two mask properties once, setting foldercountset even when the lookup fails,
        // which keeps the defaults. The parent folder is the hash code masked by
        // parentfoldercount, the child is the hash shifted right by 10 and masked by
        // childfoldercount: seed "a" has hash 97 and gives "97/0" with the default masks.
        if (!foldercountset) {
            try {
                ICS ics = Factory.newCS();
                String sParentFolderCount = ics.GetProperty("cs.parentfoldercount");
                String sChildFolderCount = ics.GetProperty("cs.childfoldercount");

                if (sParentFolderCount != null) {
                    parentfoldercount = Integer.parseInt(sParentFolderCount);
                }
                if (sChildFolderCount != null) {
                    childfoldercount = Integer.parseInt(sChildFolderCount);
                }
            } catch (Exception e) {
                LOG_GENERIC.info("could not read the properties  cs.parentfoldercount and cs.childfoldercount");
            }
            foldercountset = true;
        }
        int hashcode = seed.hashCode();
        return String.valueOf(hashcode & parentfoldercount)
                + "/"
                + String.valueOf((hashcode >> 10) & childfoldercount);

    }

}
