package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Copies a POST response from m_is to a temp file, the caller's stream or memory. The file and
 * stream paths drop the header, and the file path also drops the trailer that starts at
 * "\r\n<!--FTCS".
 */
class PostResponseReader

	{


	protected static final int	POSTREADBUFFERSIZE	= 8192 ;

	protected InputStream				m_is ;
	protected PostConnection			m_pc ;

	protected boolean					m_bLookingForHeader ;
	protected boolean					m_bLookingForTrailer ;
	protected boolean					m_bHaveDataByteCount ;
	protected int						m_nNextArrayOffset ;
	protected int						m_nDataSize ;
	protected int						m_nDataBytesRemaining ;
	protected int						m_nBytesWritten ;
	protected byte [ ]					m_byBuffer ;
	private boolean						m_bFinishFailed ;



	protected int						m_nContentStringLength ;
	protected byte [ ]					m_byContentStringBytes ;
	protected int						m_nCRLFCRLFStringLength ;
	protected byte [ ]					m_byCRLFCRLFStringBytes ;
	protected int						m_nStatusCodeStringLength ;
	protected byte [ ]					m_byStatusCodeStringBytes ;
	protected int						m_nConnectionStringLength ;
	protected byte [ ]					m_byConnectionStringBytes ;

	protected PostResponseReader ( PostConnection pc,
									InputStream is )
		{
		m_is = is ;
		m_pc = pc ;
		m_bLookingForHeader = true ;
		m_bLookingForTrailer = false ;
		m_byBuffer = null ;
		m_nDataSize = 0 ;
		m_nBytesWritten = 0 ;
		// -1 means no byte count is known. It is only used once a form poster supplies a positive
		// content length.
		m_nDataBytesRemaining = -1 ;
		m_bHaveDataByteCount = false ;
		m_nContentStringLength = "Content-Type:".length ( ) ;
		m_byContentStringBytes = "Content-Type:".getBytes ( ) ;
		m_nCRLFCRLFStringLength = "\r\n\r\n".length ( ) ;
		m_byCRLFCRLFStringBytes = "\r\n\r\n".getBytes ( ) ;
		m_nConnectionStringLength = "Connection:".length ( ) ;
		m_byConnectionStringBytes = "Connection:".getBytes ( ) ;
		String sTemp = "\r\n<!--FTCS" ;
		m_nStatusCodeStringLength = sTemp.length ( ) ;
		m_byStatusCodeStringBytes = sTemp.getBytes ( ) ;
		}

	protected void filterForStream ( OutputStream fos,
									int nBytesRead,
									byte [ ] byData ) throws Exception
		{
		int iContentType, iConnection, nHeaderTokenLength ;

		if ( m_bLookingForHeader || m_bLookingForTrailer || m_pc.m_OutputStream != null )
			{
			// for tracking, make a memory buffer that is twice as big
			// we need to save some of the old data so we have to check for searched for
			// strings that may span byte array buffer boundaries.  If the memory buffer is
			// twice as big, then there will will always be room to hold the previous buffer
			if ( m_byBuffer == null )
				m_byBuffer = new byte [ POSTREADBUFFERSIZE * 2 ] ;

			// at the start or end of our blob reader process, the memory byte array
			// will not be enough to hold the next buffer byte array.  We have to
			// flush some out before copying in the latest buffer byte array
			int nTotalNewBytes = m_nDataSize + nBytesRead ;
			// nBytesRead must not exceed the buffer length. For example, with 12000 bytes buffered
			// and an 8192 byte read, the oldest 3808 bytes are written out and 8192 remain before
			// the new block is appended.
			if ( nTotalNewBytes > m_byBuffer.length )
				{
				int nBytesToFlush = nTotalNewBytes - m_byBuffer.length ;
				fos.write ( m_byBuffer, 0, nBytesToFlush ) ;
				m_nBytesWritten += nBytesToFlush ;
				int nBytesToMove = m_byBuffer.length - nBytesToFlush ;
				System.arraycopy ( m_byBuffer, nBytesToFlush, m_byBuffer, 0, nBytesToMove ) ;
				m_nDataSize -= nBytesToFlush ;
				}

			// add in the latest byte array buffer worth of data
			System.arraycopy ( byData, 0, m_byBuffer, m_nDataSize, nBytesRead ) ;
			m_nDataSize += nBytesRead ;
			}

		if ( m_bLookingForHeader )
			{
		
			// the header ends after the later of the Content-Type and Connection keywords
			iContentType = ftUtil.indexOf ( m_byContentStringBytes, m_nContentStringLength, m_byBuffer, m_nDataSize, 0, false ) ;
			iConnection = ftUtil.indexOf ( m_byConnectionStringBytes, m_nConnectionStringLength, m_byBuffer, m_nDataSize, 0, false ) ;
			if (iContentType > iConnection)
				{
				nHeaderTokenLength = m_nContentStringLength;
				}
			else
				{
				iContentType = iConnection;
				nHeaderTokenLength = m_nConnectionStringLength;
				}
			// Both keywords missing gives a negative index. A match at index 0 is also treated as
			// not found.
			if (iContentType > 0)
				{
				int nStartIndex = iContentType + nHeaderTokenLength ;
				// The blank line is searched only after the later keyword, so the header ends at
				// the first CRLFCRLF that follows it.
				nStartIndex = ftUtil.indexOf ( m_byCRLFCRLFStringBytes, m_nCRLFCRLFStringLength, m_byBuffer, m_nDataSize, nStartIndex ) ;
				if ( nStartIndex > 0 )
					{
					// we found the header
					nStartIndex += m_nCRLFCRLFStringLength ;
					m_bLookingForHeader = false ;
					// With a caller stream, no trailer search is done, because the body length
					// can't be known without a content length.
					if ( m_pc.m_OutputStream == null )
						m_bLookingForTrailer = true ;
					else
						m_bLookingForTrailer = false ; // can't read without a content-length from the header

					// after reading the header, the remaining bytes will be copied to the
					// buffered stream.  But we need to set up a limit on the number of bytes
					// we read from the stream.   he next call to read method into the byte
					// array should be numbers of bytes to read from the stream until the
					// content-length is reached
					m_pc.m_sHeader = new String ( m_byBuffer, 0, nStartIndex ) ;
					// Stays 0 unless a form poster is set and returns a parsable value, so an
					// unparsable value means no read limit.
					int nContentLength = 0 ;

					if ( m_pc.m_FormPoster != null )
						{
						// we can ask the formposter to extract the content length from
						// the header
						FTValList vlHeader = m_pc.m_FormPoster.postProcessMIMEHeader ( m_pc.m_sHeader ) ;
						String sContentLength = vlHeader.getValString ( "Content-length".toLowerCase() ) ;
						if ( sContentLength != null )
							{
							try { nContentLength = Integer.parseInt ( sContentLength ) ; } catch ( Exception ex ) { }
							}
						}
					// Shifts the body bytes to the start of the buffer. For example, a 300 byte
					// header in 1000 buffered bytes leaves 700 body bytes at offset 0.
					m_nDataSize -= nStartIndex ;
					System.arraycopy ( m_byBuffer, nStartIndex , m_byBuffer, 0, m_nDataSize ) ;
					if ( nContentLength > 0 )
						{
						// only do this (not collecting the stuff after the data stream) if
						// we have a content length from a form poster.  We have a head
						// start on what number of bytes we are waiting for
						m_nDataBytesRemaining = nContentLength - m_nDataSize ;
						// This block's read was already counted in m_nDataSize. For example, a
						// length of 5000 with 700 bytes buffered leaves 4300 to read.
						m_bHaveDataByteCount = true ;
						}
					}
				}
			}

		// look for the status code string (beginning of the trailer)
		if ( m_bLookingForTrailer )
			{
			// The last occurrence is used, so an earlier match inside the body is not mistaken for
			// the trailer.
			int nEndIndex = ftUtil.lastIndexOf ( m_byStatusCodeStringBytes, m_nStatusCodeStringLength, m_byBuffer, m_nDataSize ) ;
			if ( nEndIndex >= 0 )
				{
				m_bLookingForTrailer = false ;
				if ( nEndIndex > 0 ) {
					fos.write ( m_byBuffer, 0, nEndIndex ) ;
				}
				// Drops the marker and everything after it, so finishStream writes nothing more.
				m_nDataSize = 0 ;
				}
			}
		}

	/**
	 * Writes whatever is still held back in the tracking buffer. A write error is recorded as an
	 * I/O error.
	 */
	protected void finishStream ( OutputStream fos )
		{
		try
			{
			if ( m_nDataSize > 0 )
				fos.write ( m_byBuffer, 0, m_nDataSize ) ;
			}
		catch ( Exception ex )
			{
			m_bFinishFailed = true ;
			m_pc.m_nLastError = PostConnection.ERRORIOERROR ;
			}
		}


  /**
   * On any error, the file name and in-memory data are both reported as null and m_nLastError is
   * set: -1 general, -2 timeout, -3 out of memory, -4 I/O.
   */
  public void read() {
		byte [ ] bData = new byte[POSTREADBUFFERSIZE];
    ByteArrayOutputStream baData = null;
    OutputStream fos = null;
    String sFileName = null;
    boolean bClose = true;
    try {
      int nBytesRead;

      if (ftUtil.goodString (m_pc.m_sOutputFileDirectory)) {
        sFileName = ftUtil.getTempFileName (m_pc.m_sOutputFileDirectory,
            ".tmp");
        File f = new File (sFileName);
        fos = new FileOutputStream (f);
      } else if (m_pc.m_OutputStream != null) {
        fos = m_pc.m_OutputStream;
        bClose = false;
      } else
        baData = new ByteArrayOutputStream ();

      // read in blocks, limited by the remaining content length if known
      int nBytesToRead = bData.length;
      // A remaining count of zero or less ends the loop before any read.
      if (m_bHaveDataByteCount)
      if (m_nDataBytesRemaining < nBytesToRead)
        nBytesToRead = m_nDataBytesRemaining;
      while ( (nBytesToRead > 0)
          && (nBytesRead = m_is.read(bData, 0, nBytesToRead)) != -1) {
        // reset the read limit based on what we may have left
        if (m_bHaveDataByteCount)
          m_nDataBytesRemaining -= nBytesRead;

        // This must follow the decrement. Once the header is found, filterForStream sets the
        // remaining count from buffered bytes that include this read, so decrementing afterwards
        // would count them twice. The in-memory path keeps the raw bytes, header included.
        if (fos != null)
          filterForStream(fos, nBytesRead, bData);
        else
          baData.write(bData, 0, nBytesRead);
        if (m_bHaveDataByteCount)
        if (m_nDataBytesRemaining < nBytesToRead)
          nBytesToRead = m_nDataBytesRemaining;
      }
    } catch (OutOfMemoryError om) {
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = PostConnection.ERROROUTOFMEMORY;
    } catch (InterruptedIOException iioe) {
      baData = null;
      sFileName = null;
      m_pc.m_bTimedOut = true;

      m_pc.m_nLastError = PostConnection.ERRORTIMEOUT;
    } catch (IOException ioe) {
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = PostConnection.ERRORIOERROR;
    } catch (Exception e) {
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = PostConnection.ERRORUNKNOWN;
    } finally {
      // Held-back bytes are flushed before closing. A caller's stream is flushed into but never
      // closed.
      if (fos != null) {
        try {
          finishStream(fos);
          if (m_bFinishFailed)
            sFileName = null;
          if (bClose == true)
            fos.close();
        } catch (Exception ex) {}
      }
      // Always reported, even after an error, when both values are null.
      m_pc.setOutputFileName(sFileName);
      m_pc.setResponse(baData);
    }
  }
}
