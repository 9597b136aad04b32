package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IFTRequest;

import java.io.OutputStream;

/**
 * Output stream whose bytes go straight into the answer of a request.
 */
public class csstream extends OutputStream
{
	private final IFTRequest m_request;

	public csstream(IFTRequest request)
	{
		m_request = request;
	}

	public void write(int b)
	{
		m_request.StreamResultBinary(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] ab, int nOffset, int nLength)
	{
		m_request.StreamResultBinary(ab, nOffset, nLength);
	}
}
