package COM.AldeNo.Apps.Install;

import com.fatwire.cs.core.logging.AbstractLog;
import com.fatwire.cs.core.logging.StandardLog;
import com.fatwire.cs.core.logging.TraditionalLog;

import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * <p/>
 * Log that writes nothing to its own output. Messages are passed on to a
 * TraditionalLog and, if enabled, to a StandardLog, which allows for
 * silent logging of messages to a log file.
 * </p>
 */

public final class SilentLog extends AbstractLog {
    
    
	/**
	 * Factory attribute; when set to "true" each entry is also sent to a
	 * StandardLog.
	 */
	public static final String DO_STANDARD_LOG = "DoStandardLog";
	
    /**
     * Either delegate may be null. The traditional log is null when its setup fails, and the
     * standard log is null unless DO_STANDARD_LOG is "true".
     */
    private final TraditionalLog m_oTraditionalLog;
    private final StandardLog m_oStandardLog;

    /**
     * <p> Construct a SilentLog</p>
     *
     * @param name The log name.
     */
    public SilentLog(String name) {
        
        super(name);
        
        LogFactory factory = LogFactory.getFactory();
        
        TraditionalLog traditionalLog;
        try {
            traditionalLog = new TraditionalLog(name);
        } catch (final LogConfigurationException lce) {
            // A configuration failure drops the traditional log instead of failing construction.
            traditionalLog = null;
        }
        m_oTraditionalLog = traditionalLog;
        // Boolean.valueOf treats a missing attribute as false and matches "true" ignoring case. A
        // non-String attribute throws ClassCastException here.
        if (Boolean.valueOf((String) factory.getAttribute(DO_STANDARD_LOG)).booleanValue()) {
            m_oStandardLog = new StandardLog(name);
        } else {
            m_oStandardLog = null;
        }
    }

    /**
     * <p>Discards the formatted message; nothing is written.</p>
     *
     * @param formattedLogMessage The formatted message.
     * @param t The exception to log; may be <code>null</code>.
     */
    protected final void write(String formattedLogMessage, Throwable t) {
        // Left empty on purpose; this log shows nothing itself and output goes only to the
        // delegate logs.
        ;
    }
    
    /**
     * Each level forwards to the traditional log first, then the standard log, then AbstractLog.
     * The other levels follow the same order.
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
