/*
 * Offers an FTVAL's stream as a read-only javax.activation DataSource with a caller-given name and
 * a fixed binary content type.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTVAL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class BufferedDataSource implements DataSource
{
	private String	_name;
	private FTVAL	_data;

	public BufferedDataSource(String name, FTVAL data)
	{
		_data = data;
		_name = name;
	}

	@Override
	public String getContentType()
	{
		return "application/octet-stream";
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		InputStream is = null;
		try
		{
			is = _data.getStream();
		}
		catch (Exception ex)
		{
			// A failure from getStream becomes an IOException that carries only the original
			// message, to fit the DataSource signature.
			throw new IOException(ex.getMessage());
		}
		return is;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("Read-only data");
	}
}
