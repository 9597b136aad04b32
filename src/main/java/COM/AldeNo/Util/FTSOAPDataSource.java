/*
 * Supplies SOAP attachment content from either a byte array or an InputStream, as a read-only
 * javax.activation DataSource. The content type is the one given, or else one looked up from the
 * filename through MIMEEncoder. Requests for an output stream always fail.
 */
package COM.AldeNo.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
*	Class that implements the javax.activation.DataSource interface for SOAP with Attachments
*/
class FTSOAPDataSource
	implements DataSource
{
	protected byte[] 	m_bytes=null;
	protected InputStream	m_is=null;
	protected String	m_sContentType;
	protected String	m_sFilename;


	public FTSOAPDataSource(byte[] pby, String sFilename, String sContentType)
	{
		m_bytes=pby;
		m_sFilename=sFilename;
		m_sContentType=sContentType;
		}

	public FTSOAPDataSource(InputStream is, String sFilename, String sContentType)
	{
		m_is=is;
		m_sFilename=sFilename;
		m_sContentType=sContentType;
		}

	public String getContentType()
	{
		String sContentType;
		// A usable supplied type wins; otherwise a null filename is turned into a safe string
		// before lookup.
		if (ftUtil.goodString(m_sContentType)) sContentType=m_sContentType;
		else {
			sContentType=MIMEEncoder.getMIMEType(ftUtil.safeString(m_sFilename));
			}
		return (sContentType);
		}

	public InputStream getInputStream()
		throws IOException
	{
		InputStream is;
		// Bytes give a fresh stream on each call, so they can be read again; a supplied stream is
		// returned itself, so every caller shares its position. With neither, IOException.
		if (m_bytes != null) is=new ByteArrayInputStream(m_bytes);
		else if (m_is != null) is=m_is;
		else throw new IOException("Invalid data");
		return (is);
		}

	public String getName()
	{
		// The name is this object's toString, not the filename.
		return (toString());
		}

	public OutputStream getOutputStream()
		throws IOException
	{
		throw new IOException("Can't get output stream");
		}
}
