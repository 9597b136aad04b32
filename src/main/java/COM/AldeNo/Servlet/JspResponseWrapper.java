/*
 * Captures servlet output in memory instead of sending it to the wrapped response. Callers bracket
 * a block of output with push and pop, and pop returns the text written since the matching push.
 * Output goes to either a PrintWriter over a StringWriter or a byte stream, never both, and flush
 * moves whatever is pending into the current StringBuffer. Outer buffers are saved on a stack, so
 * nested push/pop pairs each get their own text.
 */
package COM.AldeNo.Servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class JspResponseWrapper extends HttpServletResponseWrapper {

	static class ServletOutputStreamWrapper extends ServletOutputStream {

		private final ByteArrayOutputStream m_oByteArrayOutputStream;

		public ServletOutputStreamWrapper() {
			m_oByteArrayOutputStream = new ByteArrayOutputStream();
		}

		public void write(final int b) throws IOException {
			m_oByteArrayOutputStream.write(b);
		}

		public boolean isReady() { return true; }
		public void setWriteListener(javax.servlet.WriteListener l) { }

		/**
		 * Reading is destructive: the bytes are returned and the stream is reset, so each flush
		 * copies them only once.
		 */
		public final String toString() {
			String result;
			result = m_oByteArrayOutputStream.toString();
			m_oByteArrayOutputStream.reset();
			return result;
		}
	}

	private Stack m_oStack;

	private StringBuffer m_oStringBuffer;

	private StringWriter m_oStringWriter;

	private PrintWriter m_oPrintWriter;

	private ServletOutputStreamWrapper m_oServletOutputStreamWrapper;

	/* construction
	 * ============
	 */

	public JspResponseWrapper(final HttpServletResponse oHttpServletResponse) {
		super(oHttpServletResponse);
		m_oStack = new Stack();
		m_oStringBuffer = null;
		m_oStringWriter = null;
		m_oPrintWriter = null;
		m_oServletOutputStreamWrapper = null;
	}

	/**
	 * Does nothing while no push is active, since there is no buffer to fill yet.
	 */
	private final void flush() {
		if (m_oStringBuffer != null) {
			if (m_oPrintWriter != null) {
				m_oPrintWriter.flush();
				m_oStringBuffer.append(m_oStringWriter.toString());
				// Emptying the StringWriter keeps the next flush from appending the same text
				// again.
				m_oStringWriter.getBuffer().setLength(0);
			} else if (m_oServletOutputStreamWrapper != null) {
				m_oStringBuffer.append(m_oServletOutputStreamWrapper
						.toString());
			}
		}
	}

	/* HttpServletResponseWrapper
	 * ==========================
	 */

	public void flushBuffer() throws IOException {
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (m_oPrintWriter != null)
			throw new IllegalStateException(
					"getWriter() has already been called");
		if (m_oServletOutputStreamWrapper == null)
			m_oServletOutputStreamWrapper = new ServletOutputStreamWrapper();
		return m_oServletOutputStreamWrapper;
	}

	public PrintWriter getWriter() throws IOException {
		if (m_oServletOutputStreamWrapper != null)
			throw new IllegalStateException(
					"getOutputStream() has already been called");
		if (m_oPrintWriter == null) {
			m_oStringWriter = new StringWriter();
			m_oPrintWriter = new PrintWriter(m_oStringWriter);
		}
		return m_oPrintWriter;
	}

	/* push/pop
	 * ========
	 */

	public final String pop() {
		// Flushing first pulls pending writer or stream output into this block's text. Pop must
		// follow a matching push, or Stack.pop throws EmptyStackException.
		flush();
		String result;
		result = m_oStringBuffer.toString();
		m_oStringBuffer = (StringBuffer) m_oStack.pop();
		return result;
	}

	public final void push() {
		flush();
		// The outer buffer, which is null at the outermost level, is saved so that pop can restore
		// it.
		m_oStack.push(m_oStringBuffer);
		m_oStringBuffer = new StringBuffer();
	}
}
