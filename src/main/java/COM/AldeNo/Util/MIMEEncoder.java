package COM.AldeNo.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*********************************************************************************************************
//A MIME encoder for the http post operation..
**********************************************************************************************************/
public class MIMEEncoder
{

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	/**
	 * Text still being built for the current record. Its bytes are counted and it moves into the
	 * body parts only in writeFileHeader or commit.
	 */
	protected StringBuffer      m_sbCurrent;
	/**
	 * Byte count of the committed body parts, sent as Content-Length. It covers every part from
	 * index 1 on; the header at index 0 is not included.
	 */
	protected int               m_nDataLength;
	protected int				m_nCurrentRecordLength;
	
        /**
         * Holds Strings and ByteArrayOutputStreams in output order. Index 0 is reserved for the
         * header that createHeader writes.
         */
        protected Vector            m_vBodyParts;
	/**
	 * Parts of the uncommitted record. Their byte count is kept in m_nCurrentRecordLength, and
	 * rollback drops both.
	 */
	protected Vector			m_vCurrentRecord;
	protected boolean           m_bHeaderDone;
	protected String			m_sCharacterEncoding;

	protected static String     m_sBoundary;
	protected static String     m_sShortBoundary;
	public    static final String _sCRLF = "\r\n";
	public    static final String _sBrowserID = "User-Agent: Mozilla/4.03 [en] (WinNT; I)";

	static final String _sCRLFCRLF = _sCRLF+_sCRLF;
	static final String _sOctetStream = "application/octet-stream";
	static final String _sFormdata = "Content-Disposition: form-data; name=";
	static final String _sFilename = "; filename=";
	static final String _sContent = "Content-Type:";
	static final String _sContentlen = "Content-Length:";
	static final String _sConnection = "Connection:";
	static final String _sMultipart = "Content-type: multipart/form-data;";
	static final String _sBoundary = "boundary=";
	static final String _sQuote = new String(ftUtil.quote);
	static final String _sEncoding = ";charset=";
	public static final String _sBoundaryMarker = "+++++++++++++++++++++++++++18132642711537";

	protected static final int HASHSIZE = 30;
	protected static Hashtable  m_hash = new Hashtable(HASHSIZE, 100);
	public int m_nFileCount = 0;

	// retrieve the mimetype for a given extension..

	static {
		m_hash.put ("htm", "text/html");
		m_hash.put ("html", "text/html");
		m_hash.put ("txt", "text/plain");
		m_hash.put ("text", "text/plain");
		m_hash.put ("gif", "image/gif");
		m_hash.put ("jpg", "image/jpeg");
		m_hash.put ("jpeg", "image/jpeg");
		m_hash.put ("pjpg", "image/pjpeg");
		m_hash.put ("pjpeg", "image/pjpeg");
		m_hash.put ("xbm", "image/x-xbitmap");
		m_hash.put ("xpm", "image/x-xpixmap");
		m_hash.put ("xwd", "image/x-xwindowdump");
		m_hash.put ("bmp", "image/x-MS-bmp");
		m_hash.put ("au", "audio/basic");
		m_hash.put ("aif", "audio/x-aiff");
		m_hash.put ("aiff", "audio/x-aiff");
		m_hash.put ("aifc", "audio/x-aiff");
		m_hash.put ("ps", "application/postscript");
		m_hash.put ("pm7", "application/x-pkcs7-mime");
		m_hash.put ("p7c", "application/x-pkcs7-mime");
		m_hash.put ("p7s", "application/x-pkcs7-signature");

		// The delimiter line is "--", then the marker, then CRLF. createHeader relies on every
		// boundary ending in these two CRLF characters, which it overwrites to form the closing
		// delimiter.
		m_sShortBoundary = _sBoundaryMarker + _sCRLF;
		m_sBoundary = "--" + m_sShortBoundary;
	}
	
	/****************************************************************
	//Constructor
	//
	//@param none
	//@return none
	//@exceptions none
	*****************************************************************/
	public MIMEEncoder() {

		m_bHeaderDone = false;
		m_nDataLength = 0;
		m_nCurrentRecordLength = 0;
		m_sCharacterEncoding = null;

		m_vBodyParts = new Vector();
                m_vCurrentRecord = new Vector();
		// Placeholder for the header. createHeader replaces it once the final length is known.
		m_vBodyParts.addElement("");
		m_vBodyParts.addElement(m_sBoundary);

		// The opening boundary counts toward Content-Length.
		byte b[] = m_sBoundary.getBytes();
		m_nDataLength += b.length;

		m_sbCurrent = new StringBuffer();
	}

	/****************************************************************
	//Set the charater encoding
	//
	//@param Character encoding
	//@return none
	//@exceptions none
	*****************************************************************/
	public void setCharacterEncoding (String sEncoding) {
		m_sCharacterEncoding = sEncoding;
	}

	/****************************************************************
	//Get the charater encoding
	//
	//@param none
	//@return character encoding
	//@exceptions none
	*****************************************************************/
	public String getCharacterEncoding () {
		return m_sCharacterEncoding;
	}

	/****************************************************************
	//add a parameter to the multipart..
	//
	//@param parameter
	//@param value
	//@return none
	//@exceptions none
	*****************************************************************/

	public void addParam(String sParam, String sValue) {
		// Nothing is counted yet; commit adds the bytes when it encodes the buffer. A null value
		// gives an empty value. Each parameter ends with CRLF and the next boundary line.
		m_sbCurrent.append(_sFormdata);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(sParam);
                m_sbCurrent.append(_sQuote);
                m_sbCurrent.append(_sCRLFCRLF);
		if (null != sValue )
			m_sbCurrent.append(sValue);
		
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(m_sBoundary);
	}
	
	/****************************************************************
	//get mime type for a file..
	//
	//@param file
	//@return mime type, application/octet-stream if unknown
	//@exceptions none
	*****************************************************************/
	public static String getMIMEType (String sFile) {
		String sRC = null;

		// The extension is the text after the last dot, matched case-insensitively. "logo.GIF"
		// gives image/gif, while "notes", "archive." or an unknown extension give
		// application/octet-stream. A null name throws NullPointerException, because this call is
		// outside the try.
		int nDotIndex = sFile.lastIndexOf('.');

		if (nDotIndex >= 0 && nDotIndex < sFile.length()) {
			try {
				String sTemp = sFile.substring(nDotIndex + 1);
                                sRC = (String) m_hash.get(sTemp.toLowerCase());
			} catch (Exception e) {
				sRC = _sOctetStream;
				return sRC;
			}
		}
		if (null == sRC)
			sRC = _sOctetStream;
		return sRC;
        }

	/****************************************************************
	//write the file data to the stringbuffer..
	//
	//@param parameter
	//@param file to be opened
	//@param mime type for the file
	//@param file data to be appended to the multipart record..
	//@return none
	//@exceptions none
	*****************************************************************/
        protected void writeFileHeader (String sParam, String sValue, String sMIMEType, ByteArrayOutputStream baFileData) {

		// The record gets the pending text and this part's headers as one String, then the data.
		// Both byte counts go into m_nCurrentRecordLength, so 10 bytes of data add the header's
		// bytes plus 10.
		m_sbCurrent.append(_sFormdata);
		m_sbCurrent.append(_sQuote);
                m_sbCurrent.append(sParam);
                m_sbCurrent.append(_sQuote);
                m_sbCurrent.append(_sFilename);
                m_sbCurrent.append(_sQuote);
                m_sbCurrent.append(sValue);
                m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(_sContent);
		m_sbCurrent.append(' ');
		m_sbCurrent.append(sMIMEType);
		m_sbCurrent.append(_sCRLFCRLF);
		String sTemp = m_sbCurrent.toString();
		m_vCurrentRecord.addElement(sTemp);
		// Convert the header using the configured character encoding, falling back to
		// the system default character encoding
		byte[] bHeader = null;
		if (ftUtil.goodString(m_sCharacterEncoding)) {
			try {
				bHeader = sTemp.getBytes(m_sCharacterEncoding);
			} catch(Exception ce) {
				log.error("Invalid character encoding: " + m_sCharacterEncoding + " in MIMEEncoder.writeFileHeader");
			}
		}
		// This also covers an encoding name that getBytes rejects; the count then uses
		// default-encoding bytes.
		if (bHeader == null) {
			bHeader = sTemp.getBytes();
		}
		m_nCurrentRecordLength += bHeader.length;
		m_sbCurrent = null;
		if (null != baFileData) {
			m_nCurrentRecordLength += baFileData.size();
			m_vCurrentRecord.addElement(baFileData);
		}
		// The next buffer opens with the CRLF and boundary that end this file's data, so a file
		// part always gets its terminating boundary.
		m_sbCurrent = new StringBuffer();
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(m_sBoundary);
        }

	/****************************************************************
	//write the file data to the stringbuffer..
	//
	//@param parameter
	//@param file to be opened
	//@param file data to be appended to the multipart record..
	//@param mime type for the bData
	//@return true if file successfully added
	//@exceptions none
	*****************************************************************/
        public boolean addFile (String sParam, String sValue, byte[] bData, String sMIMEType) {
		boolean bRC = false;

		// A null array adds nothing and returns false. Without an explicit MIME type, the type
		// comes from the extension of sValue.
		if (null != bData) {
			ByteArrayOutputStream baFileData = new ByteArrayOutputStream();
			baFileData.write(bData, 0, bData.length);
			String sType;
			if (null != sMIMEType)
				sType = sMIMEType;
			else
				sType = getMIMEType(sValue);

			writeFileHeader(sParam, sValue, sType, baFileData);
			bRC = true;
		}

		return(bRC);
	}

	/****************************************************************
	//write the file data to the stringbuffer..
	//
	//@param parameter
	//@param file to be opened
	//@param file data to be appended to the multipart record..
	//@return true if file successfully added
	//@exceptions none
	*****************************************************************/
        public boolean addFile (String sParam, String sValue, byte[] bData) {

		return(addFile(sParam, sValue, bData, null));
	}

	/****************************************************************
	//write the file data to the stringbuffer..
	//
	//@param parameter
	//@param file to be opened
	//@param mime type for the file
	//@param file data to be appended to the multipart record..
	//@return true if file successfully added
	//@exceptions none
	*****************************************************************/
        public boolean addFile (String sParam, String sValue, String sFile, String sMIMEType) {

		ByteArrayOutputStream baFileData = null;

		try {
			File f = new File(sFile);
			// A missing file returns false and adds nothing. An empty file still adds a part with
			// headers and no data. The type is taken from the path sFile, not from the sent name
			// sValue.
			if (!f.exists())
				return(false);
			
			int nFileLength = (int)f.length();
			if (nFileLength != 0 ) {
				byte[] bData = new byte[nFileLength];
				FileInputStream fis = new FileInputStream(sFile);
				DataInputStream is = new DataInputStream(fis);
				try {
					is.readFully (bData);
				} finally {
					is.close();
					fis.close();
				}
				baFileData = new ByteArrayOutputStream();
				baFileData.write(bData, 0, nFileLength);
			}
		} catch (Exception e) {
			// Any read failure returns false before writeFileHeader, so no partial part is
			// recorded.
			log.error(e);
			return(false);
		}

		String sType;
		if (null != sMIMEType)
			sType = sMIMEType;
		else 
			sType = getMIMEType(sFile);
		writeFileHeader(sParam, sValue, sType, baFileData);

		return(true);
	}

	/****************************************************************
	//write the file data to the stringbuffer..
	//
	//@param parameter
	//@param file to be opened
	//@param file data to be appended to the multipart record..
	//@return true if file successfully added
	//@exceptions none
	*****************************************************************/
        public boolean addFile (String sParam, String sValue, String sFile) {

		return(addFile(sParam, sValue, sFile, null));
	}

	/****************************************************************
	//add raw binary data as a file part..
	*****************************************************************/
	public void addBLOB(String sParam, byte[] b) {
		// A null array throws NullPointerException here.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(b, 0, b.length);
		writeFileHeader(sParam, "foo.gif", _sOctetStream, baos);
	}


	/****************************************************************
	//write the multipart header..
	//
	//@param none
	//@return none
	//@exceptions none
	*****************************************************************/
	protected void createHeader() {

		// Set first so the header is built only once. Parts added afterwards are not reflected in
		// it.
		m_bHeaderDone = true;

		// make sure we flush  the current record..
		commit();

		int nSize = m_vBodyParts.size();
		
		// The vector holds only the placeholder and the opening boundary, so nothing was added.
		// The whole output becomes a single CRLF with no multipart header.
		if (nSize <= 2) {
			m_vBodyParts.setSize(1);
			m_vBodyParts.setElementAt(_sCRLF, 0);
		} else {
			String sTemp = (String) m_vBodyParts.elementAt(nSize - 1);
			StringBuffer sb = new StringBuffer(sTemp);
			int nLength = sb.length();
			
			// Use the configured character encoding, else the system default
			String sSysCharset = null;
			if (ftUtil.goodString(m_sCharacterEncoding)) {
				 sSysCharset = m_sCharacterEncoding;
			} else {
				sSysCharset = ftUtil.getDefaultCharacterEncoding();
			}
			
			// The last part ends with a boundary and CRLF, and replacing that CRLF with "--" forms
			// the closing delimiter. The two swapped characters keep the count the same, so only
			// the appended CRLF is added to m_nDataLength.
			sb.setCharAt(nLength - 2, '-');
			sb.setCharAt(nLength - 1, '-');
			sb.append(_sCRLF);

			byte b[] = _sCRLF.getBytes();
			m_nDataLength += b.length;

			m_vBodyParts.setElementAt(sb.toString(), nSize - 1);

			sb = new StringBuffer();
			sb.append(_sMultipart);
			sb.append(' ');
			sb.append(_sBoundary);
			sb.append(_sBoundaryMarker);
			// The charset parameter is left out when neither a configured nor a default encoding
			// is available.
			if (ftUtil.goodString(sSysCharset)) {
				sb.append(_sEncoding);
				sb.append(sSysCharset);
			}
			sb.append(_sCRLF);
			sb.append(_sContentlen);
			sb.append(' ');
			// This counts every part after the header, from index 1 on.
			sb.append(m_nDataLength);
			sb.append(_sCRLFCRLF);

			m_vBodyParts.setElementAt(sb.toString(), 0);
			
		}
	}

	/****************************************************************
	//get the number of body parts, writing the header first if needed..
	//
	//@param none
	//@return number of elements in vector
	//@exceptions none
	*****************************************************************/
	public int bodyPartCount() {
		
                // The first call closes the message: it commits the pending record and writes the
                // header.
                if (!m_bHeaderDone)
                        createHeader();
                return m_vBodyParts.size();
        }
	
	/****************************************************************
	//get a body part, writing the header first if needed..
	//
	//@param index of the body part
	//@return the body part
	//@exceptions none
	*****************************************************************/
        public Object bodyPart (int nPart) {

		if (!m_bHeaderDone)
			createHeader();
		return m_vBodyParts.elementAt(nPart);
	}

	/****************************************************************
	//move the current record into the body parts..
	//
	//@param none
	//@return none
	//@exceptions none
	*****************************************************************/
	public void commit() {
		
		// Record parts go first, then the pending text, keeping the order in which they were
		// written.
		int nSize = m_vCurrentRecord.size();
		
		for (int ni = 0; ni < nSize; ++ni) {
			m_vBodyParts.addElement(m_vCurrentRecord.elementAt(ni));
		}
		
		m_vCurrentRecord.removeAllElements();

		// The text is counted in the configured encoding's bytes, falling back to the default when
		// the name is rejected. This keeps Content-Length matched to the configured encoding.
		if (0 != m_sbCurrent.length()) {
			// Convert our string to a byte array using the configured character encoding
			byte[] bHeader = null;
			String sTemp = m_sbCurrent.toString();
			if (ftUtil.goodString(m_sCharacterEncoding)) {
				try {
					bHeader = sTemp.getBytes(m_sCharacterEncoding);
				} catch(Exception ce) {
					log.error("Invalid character encoding: " + m_sCharacterEncoding + " in MIMEEncoder.commit");
				}
			} else {
				bHeader = sTemp.getBytes();
			}
			if (bHeader == null) {
				bHeader = sTemp.getBytes();
			}
			// Keep track of the length
			m_nCurrentRecordLength += bHeader.length;
			m_vBodyParts.addElement(sTemp);
			m_sbCurrent = new StringBuffer();
		}
		m_nDataLength += m_nCurrentRecordLength;
		m_nCurrentRecordLength = 0;
                                                                                                                             
	}
	
	/****************************************************************
	//discard the current record..
	//
	//@param none
	//@return none
	//@exceptions none
	*****************************************************************/
	public void rollback() {

		// Only the uncommitted record is dropped; committed parts and m_nDataLength stay.
		m_sbCurrent = new StringBuffer();
		m_vCurrentRecord.removeAllElements();
		m_nCurrentRecordLength = 0;
	}

	/****************************************************************
	//repackage the content of the given input stream as MIME
	//
	//@param input stream
	//@return MIME content inserted into the outputstream
	//@exceptions RuntimeException when repackaging fails
	*****************************************************************/
       public void repackageContent(Object sis, int nLength, DataOutputStream os) {
		try {
			// If sisIndirection cannot be loaded, the NoClassDefFoundError is swallowed and
			// nothing is written to os.
			sisIndirection stupid = new sisIndirection();
			stupid.repackageContent(sis, nLength, os);
		} catch (NoClassDefFoundError ncde) {}
        }
}
