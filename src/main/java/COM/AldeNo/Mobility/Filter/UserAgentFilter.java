/*
 * Matches a request whose user-agent contains the configured text, ignoring case, or else fully
 * matches that text read as a case-insensitive regular expression. The constructor keeps the raw
 * text and compiles it, and matches tries the plain text test first before falling back to the
 * pattern.
 */
package COM.AldeNo.Mobility.Filter;

import com.fatwire.cs.core.mobility.device.DeviceContext;
import com.fatwire.cs.core.mobility.device.DeviceGroupFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserAgentFilter implements DeviceGroupFilter {
	private static final long serialVersionUID = 578658342231L;
	Pattern p = null;
	private String userAgent = null;
	private static Log log = LogFactory
			.getLog("com.fatwire.logging.cs.mobility");

	public UserAgentFilter(String pattern) {
		userAgent = pattern;
		if (pattern != null) {
			// An invalid regular expression throws PatternSyntaxException here.
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE
					| Pattern.MULTILINE);

		}
	}

	@Override
	public String getDescription() {
		return "This returns true if incoming request user-agent matches with the pattern added by the user";
	}

	@Override
	public String getTitle() {
		return "Match the useragent pattern with incoming userAgent";
	}

	@Override
	public boolean matches(DeviceContext context) {
		if (context.getUserAgent() != null) {
			// A plain substring hit returns true before the regex is tried, so "iPhone" matches
			// any user-agent containing it in any case.
			if (userAgent != null
					&& (userAgent.equalsIgnoreCase(context.getUserAgent()) || (context
							.getUserAgent().toLowerCase()
							.contains(userAgent.toLowerCase())))) {
				return true;
			} else if (p != null) {
				// matches() requires the whole user-agent to fit, so a pattern such as
				// ".*Mobile.*Safari.*" is needed to match only a part of it.
				Matcher matcher = p.matcher(context.getUserAgent());
				log.debug(" Evaluating " + getTitle()
						+ " Filter and Final match is " + matcher.matches());
				return matcher.matches();

			} else {
				return false;
			}

		}
		return false;
	}
}
