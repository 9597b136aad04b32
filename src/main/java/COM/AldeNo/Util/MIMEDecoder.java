package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decoder for multipart/form-data request bodies. Form fields and
 * uploaded files are put into a storage map; large uploads are
 * cached on disk.
 */

public class MIMEDecoder
{
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.request");
	
	// 	Mime boundary delimiter
	private final static String m_sDelimiter = "--";
	private final static byte[] m_abDelimiter = m_sDelimiter.getBytes();

	// Mime carriage return line feed
	private final static byte[] m_abCRLF = "\r\n".getBytes();

	// Mime content type separator
	private final static String m_sContentTypeSeparator = ";";

	// Mime encoded multi-value separator
	private final static String m_sMultiValueSeparator = ";";

	// Threshold for in memory uploads; default 100Kb.
	private static final int _nDiskSize = 100 * 1024;
	
	// Member variable for Threshold
	private final int mDiskSize;

	// Mime field file name
	String mFile;

	// Mime field type
	String mType;

	// Mime field name
	String mField;

	// Mime field value
	String mValue;

	// End of buffer found
	boolean mbFound = false;

	// Input mime buffer
	private final ByteArrayOutputStream m_abData = new ByteArrayOutputStream(1024);

	// Default mime data encoding
	String mEncoding = null;

	// Name of the field that switches the encoding of multibyte
	// character posts
	String mCharsetTag = null;

	// Mime type indicating a multipart post
	final static String _sMultipart = "multipart/form-data"; //$NON-NLS-1$

	// Mime form data property name
	final static String _sFormdata = new StringBuilder().append("Content-Disposition: form-data; name=").toString().toLowerCase(); //$NON-NLS-1$

	// Mime content type property name
	final static String _sContent = new StringBuilder().append("Content-Type:").toString().toLowerCase();
/**
 * Mime content length property name
 */
final static String _sContentlen = new StringBuilder().append("Content-Length:").toString().
	toLowerCase();

Properties mProps;
	
	/**
	 * Default constructor using 100Kb as default threshold for
	 * disk caching
	 */
	public MIMEDecoder()
	{
		mDiskSize = _nDiskSize;
		mEncoding = null;
		mCharsetTag = null;	
	}
	
	/**
	 * Constructor with encoding.
	 * 
	 * @param sEncoding
	 */
	public MIMEDecoder(String sEncoding)
	{
		mDiskSize = _nDiskSize;
		mEncoding = sEncoding;
		mCharsetTag = null;
	}
	
	/**
	 * Constructor allowing for tuning the memory cache
	 * threshold.
	 * @param sz Number of bytes to buffer in memory increase this if you have a lot of 
	 * extra memory and don't want to use disk.
	 * @throws IllegalArgumentException
	 */
	public MIMEDecoder(int sz) throws IllegalArgumentException
	{
		mDiskSize = sz;
		if (mDiskSize < 1)
			throw new IllegalArgumentException("Invalid threshold"); 

		mEncoding = null;
		mCharsetTag = null;	
	}
	
	/**
	 * Constructor allowing for tuning the memory cache
	 * threshold.
	 * @param sz Number of bytes to buffer in memory. Increase this if you have a lot of 
	 * extra memory and don't want to use disk.
	 * @param sEncoding
	 * @throws IllegalArgumentException
	 */
	public MIMEDecoder(int sz, String sEncoding) throws IllegalArgumentException
	{
		mEncoding = sEncoding;
		mDiskSize = sz;
		mCharsetTag = null;	
		if (mDiskSize < 1)
			throw new IllegalArgumentException("Invalid threshold"); 
	}
	
	/**
	 * Save the properties object.
	 * @param p
	 */
	public void setProperties(Properties p){
		mProps = p;
	}

	/**
	 * This method sets the encoding for the data and headers.
	 * We normally set this to what ever comes in the request unless
	 * it is blank. 
	 * @param sEncoding The encoding scheme to use for the post data in memory
	 */
	public void setEncoding(String sEncoding)
	{
		mEncoding = sEncoding;
	}
	
	/**
	 * This method sets the name of the field whose value switches
	 * the encoding of a multipart post for multi-byte characters.
	 * Methods setEncoding(String) is enough for most cases.
	 * @param sTagName the tagname set in application code of JSPs
	 * to notify about change in encoding of a multipart post.
	 */
	public void setCharsetTag(String sTagName){
		mCharsetTag = sTagName;
	}
	
	
	/**
	 * Parses a multipart/form-data request into the given storage.
	 * <p>For each form field the value is stored under the field name.
	 * For each uploaded file the following entries are stored:
	 *		<li>name - file data (byte array or temporary file)
	 *		<li>name_size - data size
	 *		<li>name_type - content type
	 *		<li>name_file - file name 
	 *		
	 * @param oInputStream Input stream holdinf the request
	 * @param type Content type of the request
	 * @param length Length of the request
	 * @param storage A map instance to handle simultaneous post variables.
	 * @return Whether the parsing was successful or not.
	 */
	public final boolean grab(InputStream oInputStream, String type, int length, Map storage)
	{
		boolean result = true;

		try {

			// Initialize input data encoding
			if (! ftUtil.goodString(mEncoding)) { 
				mEncoding = ftUtil.getDefaultCharacterEncoding();
			}

			// Make type into word list and validate this is a multi part
			List vType = 
					type != null
						? (List)ftUtil.arguments(new ArrayList(), type, m_sContentTypeSeparator)
						: Collections.EMPTY_LIST;
			if (! vType.isEmpty() && _sMultipart.equalsIgnoreCase((String)
				vType.get(0))) {
				// Make boundary into delimiter
				String sBoundary = (String)vType.get(1);
				sBoundary = new StringBuilder().append(m_sDelimiter).append(sBoundary.substring("boundary=".length())).toString(); 
				byte[] abBoundary = sBoundary.getBytes();

				//
				// Enumerate all the fields until we hit the boundary
				//

				// End of stream found
				boolean bAtEnd = false;

				// Loop until an error or the end of the data
				while (result && ! bAtEnd) {

					// Read the field name data
					int i;

					if (!mbFound)
						if ((i = read(oInputStream, m_abData)) <= 0)
							bAtEnd = true;

					if (!bAtEnd) {
						if (!startsWith(m_abData.toByteArray(), m_abData.size(), abBoundary)) {
							log.error(new StringBuilder().append("Boundary ").append(sBoundary).append(" not found in mime input request").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							result = false;
						}
						// End of data boundary found
						else if (startsWith(m_abData.toByteArray(), m_abData.size() - abBoundary.length, m_abDelimiter, abBoundary.length)) {
							bAtEnd = true;
						}
						else if ((i = read(oInputStream, m_abData)) <= 0) {
							bAtEnd = true;
						}
						else {
							// Convert to string and look for 'name=fieldname'
							String sData = new String(m_abData.toByteArray(), 0, i, mEncoding);
							String sLowerData = sData.toLowerCase();
							log.trace(new StringBuilder().append("Mime field type is ").append(sData).toString()); //$NON-NLS-1$

							// If this is an upload, grab the file data first
							if(sLowerData.indexOf(new StringBuilder().append(m_sContentTypeSeparator).append(" filename=").toString()) >= 0) {
								// If we cannot understand this input
								// reject the complete message.
								if (!getFileInfo(oInputStream, abBoundary, sData)) {
									log.error("Error getting upload file components in mime input request"); //$NON-NLS-1$
									result = false;
								} else {
									if (ftUtil.emptyString(mFile)) {
										// No file name: the part has already been
										// skipped up to the next boundary.
										mbFound = true;
									} else {
										log.trace("Read upload data for file " + mFile); //$NON-NLS-1$

										// Get the rest of the data into a byte stream.
										// Switch to disk cache after threshold.
										ByteArrayOutputStream bos = new 
											ByteArrayOutputStream(m_abData.size());

										OutputStream curOS = bos;

										// a handle for disk caching of binary data
										// only gets opened if disk caching is ON
										FileOutputStream fos = null;
										File oFile = null;

										// must avoid streaming CRLF of the last multipart
										// header bit pattern: \r\n------------- 164512......
										boolean bHavecrlf = false;
										int iSize = 0;

										// Do until we have an error or the curOS is closed.
										try {
										while (result &&
											   curOS != null &&
											   (i = read(oInputStream, m_abData)) > 0) {
											// Boundary started.
											if (startsWith(m_abData.toByteArray(), i, abBoundary)) {
												 mbFound = true;
												// fill the storage with the values and end
												storage.put(new StringBuilder().append(mField).append("_file").toString(), mFile); //$NON-NLS-1$
												storage.put(new StringBuilder().append(mField).append("_type").toString(), mType); //$NON-NLS-1$
												storage.put(new StringBuilder().append(mField).append("_size").toString(), new Integer(iSize)); //$NON-NLS-1$

												if (fos == null) { // => no disk-cache
													storage.put(mField, bos.toByteArray());
												}
												else {// => disk-cache
													fos.close();
													fos = null;
													storage.put(mField, oFile);
													oFile = null;
												}
												// Stop reading this part
												curOS = null;
											}
											else {

												// carriage return followed by anything will come back here.
												// either the bHavecrlf is set or not (1st line case) in that
												// case, if the line ends with \r\n, store the header marker
												// \r\n into bHavecrlf. At this point if the bHavecrlf is set
												// then write the \r\n from the previous buffer to the file
												if(endsWith(m_abData.toByteArray(), i,m_abCRLF))
												{
													if(bHavecrlf)
													{
														curOS.write(m_abCRLF, 0, m_abCRLF.length);
														iSize+= m_abCRLF.length;
													}
													bHavecrlf = true;
													if(i > m_abCRLF.length){
														curOS.write(m_abData.toByteArray(), 0, i - m_abCRLF.length);
														iSize+= i - m_abCRLF.length;
													}
												}
												else{
													// write the previous contents of header marker crlf
													// store the current buffer as it is. set bHavecrlf to false
													if(bHavecrlf) 
													{
														curOS.write(m_abCRLF, 0, m_abCRLF.length);
														iSize+= m_abCRLF.length;
														bHavecrlf = false;
													}
													
													// write current buffer as it is!
													curOS.write(m_abData.toByteArray(), 0, i);
													iSize+= i;
												}
											}


											// Check size of internal buffer for threshold
											if (curOS != null && fos == null && iSize > mDiskSize) {

												// get local copy and write
												// to new file
												byte[] b = bos.toByteArray();
										
												oFile = ftUtil.createTempFile(true);
												fos = new FileOutputStream(oFile);
												fos.write(b, 0, b.length);
												curOS = fos;
											}

										}
										} finally {
											if (fos != null) {
												fos.close();
												oFile.delete();
											}
										}
									}
								}

							}
							else if (sLowerData.indexOf(_sFormdata) >= 0) {
								// Read the mField value.  If we cannot understand this input
								// reject the complete message.
								if (!getNameValue(oInputStream, sBoundary, sData)) {
									log.error("Missing form data parsing input mime request"); //$NON-NLS-1$
									result = false;
									continue;
								}

								// If this field is the charset tag, switch the
								// encoding used for decoding the following fields.
								if(ftUtil.goodString(mCharsetTag)){
									if(mCharsetTag.equalsIgnoreCase(mField)) {								  
										if(ftUtil.goodString(mValue)){
											if(mProps != null){
												mValue = mValue.toLowerCase();
													String shift_encoding = mProps.getProperty("cs.contenttype." + mValue); //$NON-NLS-1$
												if(Utilities.goodString(shift_encoding) ){
													mEncoding = shift_encoding;
													log.debug(new StringBuilder().append("[i18NDEBUG]: Content Server decoding multipart form posts.Switching to preferred encoding - ").append(shift_encoding).toString()); //$NON-NLS-1$
												}
												else{
													mEncoding = mValue;
												}
											}else{
												mEncoding = mValue;
											}
										}
									}
								}
								String current = (String)storage.get(mField);
								if (ftUtil.goodString(current)) {
									mValue = new StringBuilder().append(current).append(m_sMultiValueSeparator).append(mValue).toString();
								}

								if (ftUtil.goodString(mValue)) {
									storage.put(mField, mValue);
								}
							}
							else {
								log.error(new StringBuilder().append("Cannot find ").append(_sFormdata).//$NON-NLS-1$
								append(" in mime input request: ").append(sData).toString()); //$NON-NLS-1$
								result = false;
							}
						}
					}
				}
			}
		}
		catch (Exception exception) {
			log.error("Exception in parsing mime input request", exception); //$NON-NLS-1$
			result = false;
		}
		return result;
	}


	/**
	 * Utility method to get the form data field
	 * name and value from a mime input.  Files
	 * are handled separately.
	 * @return Whether the parsing was successful or not.
	 */
	private final boolean getNameValue(InputStream oInputStream, String sBoundary, 
		String s)
	{
		mValue = null;
		mField = null;

		mbFound = false;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			if ((mField = find(s,_sFormdata)) == null) {
				throw new Exception("Can't find name="); //$NON-NLS-1$
			}

			// First read until we get a separator (i.e. CR,LF)
			// Only content type and transfer encoding lines may come before it.
			boolean bFound = false;
			int iLength;

			do {
				if ((iLength = read(oInputStream, m_abData)) <= 0) {
					throw new Exception("Can't find data separation."); //$NON-NLS-1$
				}
				else if (startsWith(m_abData.toByteArray(), iLength, m_abCRLF)) {
					bFound = true;
				} else {
					String sLine = new String(m_abData.toByteArray(), 0, iLength).toLowerCase();
					if (sLine.startsWith(_sContent)) {
						log.trace("Found content type " + sLine + " for multipart/form-data field " + mField); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (sLine.toLowerCase().startsWith("content-transfer-encoding:")) {  //$NON-NLS-1$
						log.trace("Found transfer encoding " + sLine + " for multipart/form-data field " + mField); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						throw new Exception(new StringBuilder().append("Invalid data separation.").toString()); //$NON-NLS-1$
					}
				}
			}
			while (! bFound);

			// Now that we are at the data, build up the value
			do {
				if ((iLength = read(oInputStream, m_abData)) <= 0) {
					throw new Exception(new StringBuilder().append("Can't find data for ").append(mField).toString()); //$NON-NLS-1$
				}
				else {
					s = new String(m_abData.toByteArray(), 0, iLength, mEncoding);
					if (s.startsWith(sBoundary)) {
						mbFound = true;
						try{
							// A value made only of CRLF pairs is empty;
							// otherwise drop the trailing CRLF.
							byte [] data = bos.toByteArray();
							if(!_isCRLFOnly(data)){
								mValue = bos.toString(mEncoding).substring(0,
									bos.toString(mEncoding).length() - 2);
							} else{
								mValue = "";
							}
							bos.reset(); // reset the byte stream to remove any extraneous bytes
						} catch (Exception e){
							mValue = "";
							log.warn("MimeDecoder Exception decoding value for field " + mField, e); //$NON-NLS-1$
						}
						break;
					}
					bos.write(m_abData.toByteArray(), 0, iLength);

				}
			}
			while (true);
		}
		catch (Exception exception) {
			log.error(new StringBuilder().append("Exception decoding form data ").append(s).append(" from mime input request").toString(), exception); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} finally {
			try{
				bos.close();
			} catch(Exception e){
				log.error (new StringBuilder().append("Exception closing byte stream for mime field ").append(mField).toString()); //$NON-NLS-1$
			}
		}

		return true;
	}
	
	/**
	 * Checks whether the buffer consists only of CRLF pairs.
	 * @param in
	 * @return True if the buffer holds nothing but CRLF pairs
	 */
	private boolean _isCRLFOnly(byte in[]){
		// only non-empty buffers of even length can consist of CRLF pairs
		if(in.length >= 2 && (in.length % 2 == 0)){
			boolean ret = false;
			// first two must be \r\n
			ret = (in[0] == 0xD) && (in[1] == 0xA);
			int x = 2;
			while(ret && x < in.length){
				if(x % 2 == 0){
					ret = in[x] == 0xD;
				} else{
					ret = in[x] == 0xA;
				}
				x++;
			}
			return ret;
		} else{
			return false;
		}
	}

	/**
	 * Utility method to get file information from a mime mime input.
	 * @param s mime field information - name, type, file
	 * @return Whether the parsing was successful or not.
	 */
	private boolean getFileInfo(InputStream oInputStream, byte[] abBoundary, String s) {
		mField = null;
		mFile = null;
		mType = "unknown"; //$NON-NLS-1$
		
		try {
			// Get field name
			if ((mField = find(s, _sFormdata)) == null) {
				throw new Exception("Can't find name="); //$NON-NLS-1$
			}

			// Get file name (null is not allowed)
			if ((mFile = find(s, new StringBuilder().append("; filename=").toString())) == null) {//$NON-NLS-1$
				throw new Exception("Can't find filename="); //$NON-NLS-1$
			}

			// If no file name... then lookaside
			else if (! ftUtil.goodString(mFile)) {
				skipToBoundary(oInputStream, abBoundary);
				return true;
			}

			// Read the separator information (in theory Content-Type followed by a CRLF)
			int i;
			String bs;
			if ((i = read(oInputStream, m_abData)) <= 0) {
					throw new Exception("Can't find " + _sContent); //$NON-NLS-1$
			}

			// if the separator is not a CRLF, then we have a line containing Content-Type
			// if the line contains only a CRLF, then we ignore parsing the type.
			bs = new String(m_abData.toByteArray(),0,i);
			boolean bType = false;
			if(!"\r\n".equals(bs)){ //$NON-NLS-1$
				i = bs.indexOf(':');
				if (i >= 0) {
					mType = bs.substring(i + 1).trim();
				}
				else {
					throw new Exception("Can't find type:"); //$NON-NLS-1$
				}
				bType = true;
			}

			if(bType){
				if ((i = read(oInputStream, m_abData)) <= 0) {
					throw new Exception("Can't find data separation."); //$NON-NLS-1$
				}
				// read a new buffer as there is something more to parse
				bs = new String(m_abData.toByteArray(),0,i);
			}

			// if the next buffer contents start with Content-Transfer-Encoding;
			// then skip this line and read one more line
			if(bs.toLowerCase().startsWith("content-transfer-encoding:")){ //$NON-NLS-1$
				i = read(oInputStream, m_abData);
				bs = new String(m_abData.toByteArray(),0,i);
			}
			if (!("\r\n".equals(bs)) && !("\r\n\r\n".equals(bs))) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new Exception(new StringBuilder().append("Invalid data separation.").toString()); //$NON-NLS-1$
			}
		}
		catch (Exception exception) {
			return false;
		}
		return true;
	}


	/**
	 * Find the value following the given target in the mime data,
	 * without surrounding quotes.  This is not very efficient.
	 */
	private String find(String input, String target)
	{
		int i = input.toLowerCase().indexOf(target);
		if (i < 0) {
			return null;
		}

		// Okay, we found the string
		try {
			int first = i + target.length();
			int last = input.length();
			int j = input.indexOf(';',first);
			if (j > 0) {
				last = j;
			}

			// Extract the string
			String data = input.substring(first,last).trim();
			if (data.charAt(0) == '"')
				data = data.substring(1);

			last = data.length();
			if (data.charAt(last-1) == '"')
				data = data.substring(0,last-1);
			return new String(data);
		}
		catch (Exception exception) {
			return null;
		}
	}


	/**
	 * Just read until we see the boundary.
	 */
	private final void skipToBoundary(InputStream oInputStream, byte[] abBoundary)
	{
		try {

			// Just read until we see the boundary or have nothing to read.
			int iLength;
			boolean bFound = false;

			while (! bFound && (iLength = read(oInputStream, m_abData)) > 0) {
				bFound = startsWith(m_abData.toByteArray(), iLength, abBoundary);
			}
		}
		catch (Exception exception) {
			log.error("Exception looking for boundary", exception); //$NON-NLS-1$
		}
	}



	/**
	 * Check for a given ending in byte array.
	 *
	 * @param abData input byte array.
	 * @param iLength input byte length.
	 * @param abSuffix search byte array for the given end_tag.
	 *
	 * @return True if the given end_tag is the end of the byte array,
	 * False otherwise
	 */
	private static final boolean endsWith(byte[] abData, int iLength, byte[] abSuffix)
	{
		return (iLength >= abSuffix.length
			? startsWith(abData, abSuffix.length, abSuffix, iLength - abSuffix.length)
			: false);
	}


	/**
	 * Check for a given signature.
	 *
	 * @param abData input byte array.
	 * @param iLength input byte length.
	 * @param abPrefix search byte array for the given signature.
	 *
	 * @return True if the given signature is in the byte array,
	 * False otherwise
	 */
	private static final boolean startsWith(byte[] abData, int iLength, byte[] abPrefix)
	{
		return startsWith(abData, iLength, abPrefix, 0);
	}


	/**
	 * Check for a given signature.
	 *
	 * @param abData input byte array.
	 * @param iLength input byte length.
	 * @param abPrefix search byte array for the given signature.
	 * @param iOffset the offset to start the search at.
	 *
	 * @return True if the given signature is in the byte array,
	 * False otherwise
	 */
	private static final boolean startsWith(byte[] abData, int iLength, byte[] abPrefix, int iOffset)
	{
		boolean result = iLength >= abPrefix.length;

		// If everything is cool go on
		if (result) {
			int i;

			// If the first byte is a LF, skip it and compare the
			// following bytes against the pattern
			if(iLength > 2 && abData[0] == 0xA) {
				int j = 0;
				for (i = 1; i < abPrefix.length && result; i++,j++) {
					result = abData[i + iOffset] == abPrefix[j];
				}
			} else{
				for (i = 0; i < abPrefix.length && result; i++) {
					result = abData[i + iOffset] == abPrefix[i];
				}
			}
		}
		return result;
	}


	/**
	 * Read one line of mime input data, up to and including the CRLF,
	 * at most 1024 bytes.
	 */
	private static final int read(InputStream oInputStream, ByteArrayOutputStream abData) throws IOException
	{

		// Read
		int i = 0;

		// to hold the previous byte of data
		int iData1 = 0;

		// to hold the current byte
		int iData2 = 0;

		boolean bNotFound = true;

		abData.reset();
		
		// read until a CRLF has been seen
		while ((bNotFound) && (i < 1024) && ((iData2 = oInputStream.read()) != -1)) {
			// USE a scalar here to avoid a bloat
			abData.write((byte) iData2);
			bNotFound = !(iData1 == 0xD && iData2 == 0xA);
			iData1 = iData2;
			i++;
		}

		/*
		 * If the line stopped on a CR, keep reading as long as
		 * the last byte read is a CR
		 */
		while (iData2 == 0xD && (iData2 = oInputStream.read()) != -1) {
			abData.write((byte) iData2);
		}

		return abData.size();
	}
} // MimeDecoder
