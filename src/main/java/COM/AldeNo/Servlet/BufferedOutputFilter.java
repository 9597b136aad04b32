/*
 * Holds an HTTP response body in memory while the rest of the filter chain runs, and writes it to
 * the real response only when it is flushed. doFilter wraps the response in
 * BufferedHttpResponseWrapper, sizes its buffer from the size init parameter, runs the chain and
 * then calls flushBuffer. The wrapper hands out one BufferedServletOutputStream, either directly
 * or inside a PrintWriter, and passes headers and status straight to the wrapped response. The
 * stream collects bytes in a ByteArrayOutputStream and, on each flush, copies them to the
 * container's stream and empties itself.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BufferedOutputFilter implements Filter
{
	/**
	 * Starting capacity of each request's buffer: 0x4000 is 16384 bytes unless the size init
	 * parameter replaces it. The ByteArrayOutputStream still grows past this as more is written.
	 */
	private int mSize = 0x4000;
	private static Log log = LogFactory.getLog("com.fatwire.logging.cs.jsp");
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() 
	{
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter( ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain ) throws IOException, ServletException 
	{
		HttpServletResponse origResponse = ( HttpServletResponse )pResponse;
		BufferedHttpResponseWrapper bufResponse = new BufferedHttpResponseWrapper( origResponse );
		// This must come before the chain, because setBufferSize replaces the in-memory stream and
		// would drop anything already written.
		bufResponse.setBufferSize( mSize );
		// No bytes reach the client during the chain. Its output stays buffered until something
		// calls flush, at the latest the flush that follows the chain.
		pChain.doFilter( pRequest, bufResponse );
		// Flushes through whichever of getOutputStream or getWriter the chain used. If it used
		// neither, nothing is written here.
		bufResponse.flushBuffer();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init( FilterConfig pFilterConfig ) throws ServletException 
	{
		// A non-numeric value makes Integer.parseInt throw NumberFormatException out of init. A
		// value that goodString rejects keeps the default.
		final String s = pFilterConfig.getInitParameter( "size" );
		if( Utilities.goodString( s ) )
			mSize = Integer.parseInt( s );
	}
	
	/**
	 * Sends all body output to one BufferedServletOutputStream built over the wrapped response's
	 * own stream, while headers and status skip the buffer.
	 */
	public class BufferedHttpResponseWrapper extends HttpServletResponseWrapper
	{
		private BufferedServletOutputStream bufferedServletOut;
		private PrintWriter printWriter = null;
		private ServletOutputStream outputStream = null;
		private HttpServletResponse origResponse = null;

		public BufferedHttpResponseWrapper( HttpServletResponse pResponse ) throws IOException
		{
			super( pResponse );
			origResponse = pResponse;
			// Calling getOutputStream on the wrapped response here ties it to stream output, so
			// text from getWriter reaches it only as bytes encoded by the PrintWriter.
			bufferedServletOut = new BufferedServletOutputStream( pResponse.getOutputStream() );
		}

		public byte[] getBuffer()
		{
			return bufferedServletOut.getBuffer();
		}

		public PrintWriter getWriter() throws IOException
		{
			// As in the servlet API, a response uses either the writer or the stream, never both,
			// and repeat calls to the same one return the cached object.
			if( outputStream != null )
				throw new IllegalStateException( "Cannot call getWriter( ) after getOutputStream( ) has been called" );

			if( printWriter == null )
				printWriter = new PrintWriter( bufferedServletOut );

			return printWriter;
		}

		public ServletOutputStream getOutputStream() throws IOException
		{
			if( printWriter != null )
				throw new IllegalStateException( "Cannot call getOutputStream( ) after getWriter( ) has been called" );

			if( outputStream == null )
				outputStream = bufferedServletOut;

			return outputStream;
		}

		/**
		 * At most one branch can apply, because getWriter and getOutputStream exclude each other.
		 */
		public void flushBuffer() throws IOException
		{
			if( outputStream != null )
				outputStream.flush();
			else if( printWriter != null )
				printWriter.flush();
		}

		public int getBufferSize()
		{
			return bufferedServletOut.getBuffer().length;
		}

		public void reset()
		{
			// Discards only the buffered body bytes. Headers and status have already gone straight
			// to the wrapped response, so they stay.
			bufferedServletOut.reset();
		}

		public void resetBuffer()
		{
			bufferedServletOut.reset();
		}

		public void setBufferSize( int pSize )
		{
			bufferedServletOut.setBufferSize( pSize );
		}

		/**
		 * Copies the buffered bytes to pOut without clearing them, unlike flush.
		 */
		public void writeTo( OutputStream pOut ) throws IOException
		{
			bufferedServletOut.writeTo( pOut );
		}
		
		/* (non-Javadoc)
		 * @see javax.servlet.http.HttpServletResponseWrapper#setHeader(java.lang.String, java.lang.String)
		 */
		public void setHeader( String name, String value )
		{			
			if(log.isDebugEnabled())
			{
				log.debug( "Getting " + name + ": " + value );
			}
			String strHeaderName = name;
			String strHeaderValue = value;
			if(log.isDebugEnabled())
			{
				log.debug( "Setting  " + strHeaderName + ": " + strHeaderValue );
			}
			// The header goes to the wrapped response at once while the body is still held back.
			// Once a flush has sent bytes, the wrapped response may already be committed.
			this.origResponse.setHeader( strHeaderName, strHeaderValue);				
		}

		/* (non-Javadoc)
		 * @see javax.servlet.http.HttpServletResponseWrapper#setStatus(int)
		 */
		public void setStatus( int pStatusCode )
		{
			this.origResponse.setStatus( pStatusCode);
		}
	}


	/**
	 * Collects written bytes in memory and pushes them to the container's stream on flush.
	 */
	public class BufferedServletOutputStream extends ServletOutputStream
	{
		
		private ByteArrayOutputStream	bos;
		private ServletOutputStream origOS;

		/**
		 * Creates a <code>BufferedServletOutputStream</code> that buffers in memory
		 * and writes to the given stream on flush.
		 */
		public BufferedServletOutputStream(ServletOutputStream pOrigOS)
		{
			super();
			bos = new ByteArrayOutputStream();
			origOS = pOrigOS;
		}

		/**
		 * Writes only touch memory, so the stream always reports ready and ignores any write
		 * listener.
		 */
		public boolean isReady() { return true; }
		public void setWriteListener(javax.servlet.WriteListener l) { }

		public byte[] getBuffer()
		{
			if(log.isTraceEnabled())
				log.trace( "returning buffer: " + bos.toByteArray() );			
			// Returns a copy, so later writes do not change the returned array.
			return bos.toByteArray();
		}

		/**
		 * Closes the in-memory buffer.
		 */
		public void close() throws IOException
		{
			if(log.isTraceEnabled())
				log.trace( "closing" );
			// Closing a ByteArrayOutputStream has no effect and the container's stream is left
			// open, so later writes still buffer.
			bos.close();
		}

		/**
		 * Writes the buffered bytes to the original stream and flushes it.
		 */
		public void flush() throws IOException
		{
			if(log.isTraceEnabled())
				log.trace( "flushing" );
			// Sends everything buffered so far and then empties the buffer. For example, writing
			// 10 bytes and flushing sends 10, then writing 5 more and flushing sends only those 5.
			final byte[] data = bos.toByteArray();
			origOS.write( data );
			origOS.flush();
			bos.reset();
		}

		public void reset()
		{
			if(log.isTraceEnabled())
				log.trace( "reset" );
			bos.reset();
		}

		public void setBufferSize(int pSize)
		{
			if(log.isTraceEnabled())
				log.trace( "setting buffer to " + pSize );			
			// Starts a fresh stream with pSize initial capacity, dropping any buffered bytes. A
			// negative pSize makes the constructor throw IllegalArgumentException.
			bos = new ByteArrayOutputStream( pSize );
		}

		public void writeTo( OutputStream pOut ) throws IOException
		{
			if(log.isTraceEnabled())
				log.trace( "writing to outs" );
			
			bos.writeTo( pOut );
		}
		

		/**
		 * Writes <code>len</code> bytes from the specified byte array starting
		 * at offset <code>off</code> to this buffered output stream.
		 *
		 * @param      buf   the data.
		 * @param      off   the start offset in the data.
		 * @param      len   the number of bytes to write.
		 * @exception  IOException  if an I/O error occurs.
		 */
		public void write(byte buf[], int off, int len) throws IOException
		{
			if(log.isTraceEnabled())
				log.trace( "writing byte[]" );			
			bos.write( buf, off, len );
		}

		public void write( byte pBuff[] ) throws IOException
		{
			if(log.isTraceEnabled())
				log.trace( "writing byte[]: " + new String( pBuff ) );			
			bos.write( pBuff );			
		}
		
		@Override
		public void write( int pByte ) 
		{
			if(log.isTraceEnabled())
				log.trace( "writing int: " + pByte );
			bos.write( pByte );
		}
		
	}
	
}
