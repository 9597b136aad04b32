/*
 * Publishes, through DescriptionList, the single property description for the
 * commons-logging.properties file: the file-util logger, with default level INFO, in the Loggers
 * group.
 */
package COM.AldeNo.Util;

import com.fatwire.cs.core.properties.Description;
import com.fatwire.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("rawtypes")
public class UtilLogPropertyDescriptions implements DescriptionList {
	private final static String _GROUP = "Loggers";

	public final static String FILE_LOG = "com.fatwire.logging.cs.file";

	private final static List<Description> _descrs = Arrays.asList(new Description[] { new Description(
	        FILE_LOG,
	        "This logger is used by the file util to trace IO operation info. \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.", "INFO", _GROUP), });

	@Override
	public Iterator iterator() {
		// The unmodifiable wrapper makes the iterator's remove throw, so callers cannot change the
		// shared list.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	@Override
	public String name() {
		return "commons-logging.properties";
	}
}
