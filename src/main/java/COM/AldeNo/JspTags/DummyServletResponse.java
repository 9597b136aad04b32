package COM.AldeNo.JspTags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A dummy implementation of the HttpServletResponse interface.
 * Response information is discarded; bytes written to the output
 * stream go into an internal memory buffer.
 */
public class DummyServletResponse implements HttpServletResponse
{
	/**
	 * The original response object the dummy wraps
	 */
	ServletResponse _inner;
	/**
	 * A hacked-up memory stream for use in implementing the 
	 * output stream.
	 */
	memoryStream _memoryStream;
	
	/**
	 * The wrapped response supplies only the buffer size, character encoding and locale. Every
	 * other setting, header and status is dropped.
	 */
	public DummyServletResponse(ServletResponse res)
	{
		_inner = res;
		// The buffer holds a fixed 10240 bytes and never grows.
		_memoryStream = new memoryStream(10240);
	}
	/**
	 * @see javax.servlet.ServletResponse#getBufferSize()
	 */
	public int getBufferSize()
	{
		return _inner.getBufferSize();
	}

	/**
	 * @see javax.servlet.ServletResponse#flushBuffer()
	 */
	public void flushBuffer()
	{
		// do nothing
	}
	/**
	 * @see javax.servlet.ServletResponse#reset()
	 */
	public void reset()
	{
		// do nothing
	}
	/**
	 * @see javax.servlet.ServletResponse#resetBuffer()
	 */
	public void resetBuffer()
	{
		// do nothing
	}
	/**
	 * @see javax.servlet.ServletResponse#isCommitted()
	 */
	public boolean isCommitted()
	{
		// always uncommitted
		return false;
	}

	/**
	 * @see javax.servlet.ServletResponse#setBufferSize(int)
	 */
	public void setBufferSize(int size)
	{
	}
	/**
	 * @see javax.servlet.ServletResponse#setContentLength(int)
	 */
	public void setContentLength(int length)
	{
	}
	/**
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	public PrintWriter getWriter()
	{
		// Each call returns a new writer over its own StringWriter. Text written through it is not
		// kept anywhere the caller can read back.
		return new PrintWriter(new StringWriter());
	}
	/**
	 * @see javax.servlet.ServletResponse#getCharacterEncoding()
	 */
	public String getCharacterEncoding()
	{
		return _inner.getCharacterEncoding();
	}
	/**
	 * @see javax.servlet.ServletResponse#getContentType()
	 */
	public String getContentType()
	{
		// This returns an empty string, not the wrapped type, because setContentType stores
		// nothing.
		return "";
	}
	/**
	 * @see javax.servlet.ServletResponse#setCharacterEncoding(java.lang.String)
	 */
	public void setCharacterEncoding(String encoding)
	{
	}
	/**
	 * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
	 */
	public void setContentType(String type)
	{
	}
	/**
	 * @see javax.servlet.ServletResponse#getLocale()
	 */
	public Locale getLocale()
	{
		return _inner.getLocale();
	}
	/**
	 * @see javax.servlet.ServletResponse#setLocale(java.util.Locale)
	 */
	public void setLocale(Locale locale)
	{
	}
	/**
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	public ServletOutputStream getOutputStream()
	{
		// Each call makes a new stream, but all of them write into the one shared buffer and
		// continue from the current write position.
		return new ServletOutputStream()
		{
			public void write(int b)
			{
				try
				{
					_memoryStream.getOutputStream().write(b);
				}
				catch (IOException e)
				{
					// An IOException is only printed and never reaches the caller.
					e.printStackTrace();
				}
			}
			public boolean isReady() { return true; }
			public void setWriteListener(javax.servlet.WriteListener l) { }
		};
	}
	// Servlet 3.1 members: headers and status are dropped, as above.
	public int getStatus() { return SC_OK; }
	public String getHeader(String name) { return null; }
	public java.util.Collection<String> getHeaders(String name) { return java.util.Collections.emptyList(); }
	public java.util.Collection<String> getHeaderNames() { return java.util.Collections.emptyList(); }
	public void setContentLengthLong(long len) { }
	/**
	 * @see javax.servlet.http.HttpServletResponse#sendError(int)
	 */
	public void sendError(int statusCode) throws IOException
	{
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int)
	 */
	public void setStatus(int statusCode)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
	 */
	public void sendError(int statusCode, String message) throws IOException
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
	 */
	public void setStatus(int statusCode, String message)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
	 */
	public void sendRedirect(String location) throws IOException
	{
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#containsHeader(java.lang.String)
	 */
	public boolean containsHeader(String name)
	{
		// No header is ever stored, so this is always false.
		return false;
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addIntHeader(java.lang.String, int)
	 */
	public void addIntHeader(String name, int value)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#setIntHeader(java.lang.String, int)
	 */
	public void setIntHeader(String name, int value)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#addDateHeader(java.lang.String, long)
	 */
	public void addDateHeader(String name, long value)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#setDateHeader(java.lang.String, long)
	 */
	public void setDateHeader(String name, long value)
	{
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#addCookie(
	 *      javax.servlet.http.Cookie)
	 */
	public void addCookie(Cookie cookie)
	{
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#encodeRedirectURL(java.lang.String)
	 */
	public String encodeRedirectURL(String url)
	{
		// All four encode methods return null, not the URL, so callers must not use the result as
		// a link.
		return null;
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#encodeRedirectUrl(java.lang.String)
	 */
	public String encodeRedirectUrl(String url)
	{
		return null;
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#encodeURL(java.lang.String)
	 */
	public String encodeURL(String url)
	{
		return null;
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#encodeUrl(java.lang.String)
	 */
	public String encodeUrl(String url)
	{
		return null;
	}
	/**
	 * @see javax.servlet.http.HttpServletResponse#addHeader(java.lang.String, java.lang.String)
	 */
	public void addHeader(String name, String value)
	{
	}

	/**
	 * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String, java.lang.String)
	 */
	public void setHeader(String name, String value)
	{
	}

	/**
	 * A private class that simulates a fixed-size in-memory stream
	 */
	private static class memoryStream
	{
		/**
		 * One array serves both reading and writing. The read and write positions move
		 * independently.
		 */
		final byte[] data;
		int readIndex = 0;
		int writeIndex = 0;
		private int _size;

		memoryStream(int size)
		{
			_size = size;
			data = new byte[size];
		}

		InputStream getInputStream()
		{
			return new InputStream()
			{
				public int read() throws IOException
				{
					if (readIndex == (_size - 1))
					{
						return -1;
					}
					else
					{
						return data[readIndex++];
					}
				}
			};
		}

		OutputStream getOutputStream()
		{
			return new OutputStream()
			{
				public void write(int b) throws IOException
				{
					// Only the low 8 bits of b are stored, and the write position advances by one
					// per byte. Bytes past the fixed size are dropped.
					if (writeIndex < data.length)
					{
						data[writeIndex++] = (byte) b;
					}
				}
			};
		}

	}
}
