package COM.AldeNo.Apps.Install.Silent;

import com.fatwire.cs.core.logging.AbstractLog;
import com.fatwire.cs.core.logging.StandardLog;
import com.fatwire.cs.core.logging.TraditionalLog;

import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * SilentLog forwards each message to a TraditionalLog and, optionally, a
 * StandardLog.
 */
public final class SilentLog extends AbstractLog {
	/**
	 * When this attribute of the current
	 * {@link org.apache.commons.logging.LogFactory LogFactory} is
	 * {@code "true"}, ignoring case, messages are also written to a
	 * {@code StandardLog}.
	 */
	public static final String DO_STANDARD_LOG = "DoStandardLog";

	public static final String SCROLL_PANE = "ScrollPane";

	public static final String TEXT_AREA = "TextArea";

	/**
	 * Null when TraditionalLog could not be configured; every level method checks it first.
	 */
	private final TraditionalLog m_oTraditionalLog;

	/**
	 * Null unless DoStandardLog was "true" when this log was built. Later changes to the attribute
	 * have no effect.
	 */
	private final StandardLog m_oStandardLog;

	/**
	 * Creates a SilentLog with the given category name. The TraditionalLog is
	 * left out if it cannot be configured.
	 */

	public SilentLog(String name) {
		super(name);
		LogFactory factory = LogFactory.getFactory();
		TraditionalLog traditionalLog;

		try {
			traditionalLog = new TraditionalLog(name);
		} catch (LogConfigurationException e) {
			traditionalLog = null;
		}
		m_oTraditionalLog = traditionalLog;

		// Boolean.valueOf returns false for null, so a missing attribute means no StandardLog.
		if (Boolean.valueOf((String) factory.getAttribute(DO_STANDARD_LOG)).booleanValue()) { m_oStandardLog = new StandardLog(
				name); }
		else {
			m_oStandardLog = null;
		}
	}

	protected final void write(String formattedLogMessage, Throwable t) {
		// intentionally empty: output goes to the wrapped logs
	}

	/**
	 * Forwards the message to the wrapped logs, then to
	 * {@code super.trace(message, throwable)}.
	 *
	 * @see org.apache.commons.logging.Log#trace(Object, Throwable)
	 */
	@Override
	public void trace(final Object message, final Throwable throwable) {
		// For every level, the wrapped logs are called first, then super.
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.trace(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.trace(message, throwable);
		}

		super.trace(message, throwable);
	}

	@Override
	public void debug(final Object message, final Throwable throwable) {
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.debug(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.debug(message, throwable);
		}

		super.debug(message, throwable);
	}

	@Override
	public void info(final Object message, final Throwable throwable) {
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.info(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.info(message, throwable);
		}

		super.info(message, throwable);
	}

	@Override
	public void warn(final Object message, final Throwable throwable) {
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.warn(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.warn(message, throwable);
		}

		super.warn(message, throwable);
	}

	@Override
	public void error(final Object message, final Throwable throwable) {
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.error(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.error(message, throwable);
		}

		super.error(message, throwable);
	}

	@Override
	public void fatal(final Object message, final Throwable throwable) {
		if ((m_oTraditionalLog != null)) {
			m_oTraditionalLog.fatal(message, throwable);
		}

		if ((m_oStandardLog != null)) {
			m_oStandardLog.fatal(message, throwable);
		}

		super.fatal(message, throwable);
	}

}
