package COM.AldeNo.Apps.Install;

import com.fatwire.cs.core.logging.AbstractLog;
import com.fatwire.cs.core.logging.StandardLog;
import com.fatwire.cs.core.logging.TraditionalLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * <p/>
 * Log that places the logged messages in a text area instead of sending
 * them to standard out. Messages are also passed on to a TraditionalLog
 * and, if enabled, to a StandardLog.
 * </p>
 */

public final class SwingLog extends AbstractLog {
    
    
	/**
	 * Factory attribute; when set to "true" each entry is also sent to a
	 * StandardLog.
	 */
	public static final String DO_STANDARD_LOG = "DoStandardLog";

	/**
	 * Factory attribute holding the JScrollPane of the log view.
	 */
	public static final String SCROLL_PANE = "ScrollPane";

	/**
	 * If this factory attribute is set then SwingLog will write
	 * log entries to the JTextArea.
	 */
	public static final String TEXT_AREA = "TextArea";

    private JScrollPane m_oScrollPane;
    private JTextArea m_oTextArea;
    private final TraditionalLog m_oTraditionalLog;
    private final StandardLog m_oStandardLog;

    /**
     * <p> Construct a SwingLog</p>
     *
     * @param name The log name.
     */
    public SwingLog(String name) {
        
        super(name);
        
        LogFactory factory = LogFactory.getFactory();
        // The factory attributes are read once here, so later changes to them do not reach this
        // log.
        m_oScrollPane = (JScrollPane) factory.getAttribute(SCROLL_PANE);
        // A missing TEXT_AREA attribute leaves this null, and write then does nothing.
        m_oTextArea = (JTextArea) factory.getAttribute(TEXT_AREA);
        
        TraditionalLog traditionalLog;
        try {
            traditionalLog = new TraditionalLog(name);
        } catch (final LogConfigurationException lce) {
            // A configuration failure drops the traditional log instead of failing construction.
            traditionalLog = null;
        }
        m_oTraditionalLog = traditionalLog;
        // A missing attribute counts as false, and "true" is matched ignoring case. A non-String
        // attribute throws ClassCastException.
        if (Boolean.valueOf((String) factory.getAttribute(DO_STANDARD_LOG)).booleanValue()) {
            m_oStandardLog = new StandardLog(name);
        } else {
            m_oStandardLog = null;
        }
    }

    /**
     * <p>Append the formatted message, and the stack trace if any, to the
     * text area.</p>
     *
     * @param formattedLogMessage The formatted message.
     * @param t The exception to log, including its stack trace; may be
     *  <code>null</code> if no exception was declared.
     */
    protected final void write(String formattedLogMessage, Throwable t) {
        // Without a text area the message is dropped here, but it still reaches the delegate logs.
        if (m_oTextArea != null) {
            m_oTextArea.append(formattedLogMessage);
            if (t != null) {
                // The stack trace is rendered into a string so it can be appended to the area
                // after the message.
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.flush();
                sw.flush();
                m_oTextArea.append(sw.toString());
                pw.close();
            }
            // Moving the caret to the end keeps the newest entry in view.
            m_oTextArea.setCaretPosition(m_oTextArea.getDocument().getLength());
        }
    }
    
    /**
     * Forwards to the traditional log, then the standard log, then AbstractLog. Every level below
     * keeps this order.
     */
    public void trace(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.trace(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.trace(o, throwable);
        }
        super.trace(o, throwable);
    }

    public void debug(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.debug(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.debug(o, throwable);
        }
        super.debug(o, throwable);
    }
    
    public void info(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.info(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.info(o, throwable);
        }
        super.info(o, throwable);
    }
    
    public void warn(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.warn(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.warn(o, throwable);
        }
        super.warn(o, throwable);
    }
    
    public void error(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.error(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.error(o, throwable);
        }
        super.error(o, throwable);
    }
    
    public void fatal(Object o, Throwable throwable) {
        if (m_oTraditionalLog != null) {
            m_oTraditionalLog.fatal(o, throwable);
        }
        if (m_oStandardLog != null) {
            m_oStandardLog.fatal(o, throwable);
        }
        super.fatal(o, throwable);
    }
    
}
