/*
 * Holds a captured response, made of parallel lists of header names and values plus either a text
 * body or a byte body, and replays it later. respond sends the headers pair by pair to a request,
 * then the byte body, then the text body. serialize writes only the body to a stream and drops the
 * headers. The setters can swap the header lists after construction.
 */
package COM.AldeNo.Common.RequestCaching;

import COM.AldeNo.Interfaces.IFTRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class FTCachedResponse 
{
	private List m_aHeaderNames  = null;
	private List m_aHeaderValues = null;
	private String m_strResponseString = null;
	private byte[] m_bResponseBytes = null;

	public void setM_aHeaderNames(List m_aHeaderNames) {
		this.m_aHeaderNames = m_aHeaderNames;
	}

	public void setM_aHeaderValues(List m_aHeaderValues) {
		this.m_aHeaderValues = m_aHeaderValues;
	}

	public FTCachedResponse(List headernames, List headervalues, String response)
	{
		m_aHeaderNames = headernames;
		m_aHeaderValues = headervalues;
		m_strResponseString = response;
	}
	public FTCachedResponse(List headernames, List headervalues, byte[] response)
	{
		m_aHeaderNames = headernames;
		m_aHeaderValues = headervalues;
		m_bResponseBytes = response;
	}
	public void respond(IFTRequest iRequest)
	{
		if(m_aHeaderNames != null && m_aHeaderValues != null)
		{
			// Pairs are matched by index, and the loop stops at the shorter list, so 3 names and 2
			// values emit 2 headers. An element that is not a String throws ClassCastException at
			// the cast below.
			for(int i = 0; i < m_aHeaderNames.size() && i < m_aHeaderValues.size(); i++)
			{
				iRequest.StreamResultHeader((String)m_aHeaderNames.get(i), (String)m_aHeaderValues.get(i));
			}
		}
		if(m_bResponseBytes != null)
		{
			iRequest.StreamResultBinary(m_bResponseBytes, 0, m_bResponseBytes.length);
		}
		if(m_strResponseString != null)
		{
			iRequest.StreamResult(m_strResponseString);
		}
	}
	public void serialize(OutputStream o) throws IOException
	{
		if(m_bResponseBytes != null)
		{
			o.write(m_bResponseBytes);
		}
		if(m_strResponseString != null)
		{
			// getBytes() without an argument encodes with the platform default charset.
			o.write(m_strResponseString.getBytes());
		}
	}
}
