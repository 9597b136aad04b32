package COM.AldeNo.ContentServer;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.util.BuildBase;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * A cacheinfo string has the form:
 * 
 * <cache-indicator>,<time-directive>
 * 
 * or
 * 
 * <cache-indicator>
 * 
 * In the latter case, the time directive is taken to be a single '*'. An
 * empty cacheinfo string means '*' for both parts.
 * 
 * <cache-indicator> syntax
 * ========================
 * 
 * 'true' Cache the page.
 * 
 * 'false' Do not cache the page.
 * 
 * '*' or empty Cache according to the cache-by-default setting.
 * 
 * Caching is always off when the cache is globally disabled.
 * 
 * <time-directive> syntax
 * =======================
 * 
 * '*' or empty Expire according to the default page timeout; a timeout of
 * zero or less means ten years.
 * 
 * ~'n' Expire after 'n' minutes; a value of zero or less means ten years.
 * 
 * @<date> Expire at the given absolute date.
 * 
 * #<pattern> Expire at the next match of the given time pattern.
 * 
 * Variables:
 * ==========
 * 
 * cs.nocache - If true/yes use of cache is disabled cs.alwaysusedisk - If
 * true/yes pages are cached by default cs.pgCacheTimeout - default page
 * timeout in minutes
 * 
 */
public final class CacheInfo implements Serializable {
	private static final long serialVersionUID = -6880746324253739516L;

	static Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

	/**
	 * Populated once with the cache disabled, so cacheable() is always false and expireDate() is
	 * the epoch; populating it again would throw.
	 */
	public static final CacheInfo NEVERCACHE = new CacheInfo("");
	static {
		NEVERCACHE.populate(true, false, -1);
	}

	/**
	 * Delimiter char between cache indicator and time directive.
	 */
	public static final String COMMA = ",";

	/**
	 * Figure TTL timeout value in minutes.
	 */
	public static final String MINUTES = "~";

	/**
	 * Delimiter char indicating a cacheInfo designation Full date
	 */
	public static final String FULLDATE = "@";

	/**
	 * Delimiter char indicating a cacheInfo designation pattern date
	 */
	public static final String PATTERN = "#";

	/**
	 * cacheInfo string indicating cache state is driven by the default settings
	 */
	public static final String DEFAULT = "*";

	/**
	 * 365 * 24 * 60 * 10 = 5,256,000 minutes, with leap days ignored.
	 */
	private static final int TEN_YEAR_MINUTES = 365 * 24 * 60 * 10;
	/**
	 * The 60L forces long arithmetic; the product 315,360,000,000 would overflow an int.
	 */
	private static final long TEN_YEARS_WORTH_OF_MILLISECONDS = TEN_YEAR_MINUTES * 60L * 1000L;

	// whole cache info string
	private final String string;

	// flag for population
	private boolean populated = false;

	// variables
	private boolean cacheDisabled = false;
	private boolean cacheByDefault = false;
	private int ttlDefault = -1;

	private boolean cache = false;
	private boolean dateSet = false;
	private long expiryDate = 0;
	private boolean ttlSet = false;
	private int ttl = 0;
	private TimePattern pattern = null;
	private boolean patternSet = false;

	private static final String CACHEINFO_STRING = "string";
	private static final String POPULATED = "populated";
	private static final String CACHE_DISABLED = "cache-disabled";
	private static final String CACHE_BY_DEFAULT = "cache-by-default";
	private static final String TTL_DEFAULT = "ttl-default";

	/**
	 * Returns the raw cacheinfo string, which is null when fromMap found no string entry.
	 */
	@Override
	public String toString() {
		return string;
	}

	/**
	 * 
	 * Constructor
	 * 
	 * @param string the cacheinfo string
	 */
	private CacheInfo(String string) {
		this.string = string;
	}

	/**
	 * 
	 * Cloning Constructor
	 * 
	 * @param cacheinfo the cacheinfo to copy
	 */
	CacheInfo(CacheInfo cacheinfo) {
		// Copies only the string and the three settings; the parsed fields are rebuilt by
		// populating this new object.
		this(cacheinfo.string);
		populate(cacheinfo.cacheDisabled, cacheinfo.cacheByDefault,
				cacheinfo.ttlDefault);
	}

	/**
	 * Stores only the raw string and the inputs to populate, all as strings; fromMap rebuilds the
	 * parsed state from them.
	 */
	void toMap(Map oMap, String prefix) {
		oMap.put(prefix + CACHEINFO_STRING, string);
		oMap.put(prefix + POPULATED, Boolean.valueOf(populated).toString());
		oMap.put(prefix + CACHE_DISABLED, Boolean.valueOf(cacheDisabled)
				.toString());
		oMap.put(prefix + CACHE_BY_DEFAULT, Boolean.valueOf(cacheByDefault)
				.toString());
		oMap.put(prefix + TTL_DEFAULT, Integer.toString(ttlDefault));
	}

	static CacheInfo fromMap(Map oMap, String prefix) {
		Object o_string = oMap.get(prefix + CACHEINFO_STRING);
		Object o_populated = oMap.get(prefix + POPULATED);
		Object o_disabled = oMap.get(prefix + CACHE_DISABLED);
		Object o_bydefault = oMap.get(prefix + CACHE_BY_DEFAULT);
		Object o_ttl = oMap.get(prefix + TTL_DEFAULT);

		String string = (o_string == null) ? null : o_string.toString();
		CacheInfo result = new CacheInfo(string);

		boolean pop = ((o_populated != null) && Boolean.valueOf(o_populated
				.toString()));

		// If the populated flag is not "true" or any setting is missing, the result stays
		// unpopulated and its cache queries throw IllegalStateException. A non-numeric ttl value
		// makes parseInt throw.
		if (pop && (o_disabled != null) && (o_bydefault != null)
				&& (o_ttl != null)) {
			boolean bCacheDisabled = Boolean.valueOf(o_disabled.toString());
			boolean bDefaultMeansCache = Boolean.valueOf(o_bydefault.toString());
			int i = Integer.parseInt(o_ttl.toString());
			result.populate(bCacheDisabled, bDefaultMeansCache, i);
		}

		return result;
	}

	/**
	 * Sets the variables for a default situation. Also parses dynamic arguments
	 * inside the cacheinfo string.
	 * 
	 * @param bCacheDisabled cache disabled
	 * @param bDefaultMeansCache true = pages are cached by default
	 * @param iDefaultPageTimeout in minutes
	 */
	private void populate(boolean bCacheDisabled, boolean bDefaultMeansCache,
			int iDefaultPageTimeout) {
		// Parsing sets the fields in place, so it may run only once per object.
		if (populated) {
			throw new IllegalStateException(
					"CacheInfo object already populated");
		}
		populated = true;

		cacheDisabled = bCacheDisabled;
		cacheByDefault = bDefaultMeansCache;
		ttlDefault = iDefaultPageTimeout;

		// the bits that we care about
		String sCache, sDetails;

		// see if we have an actual string
		if (ftUtil.goodString(string)) {
			// we do. break it apart at the first comma ','.
			int iCommaPosition = string.indexOf(CacheInfo.COMMA);

			// A comma at index 0 does not split: ",~30" becomes the whole cache part, is logged as
			// invalid and is not cached. "true,~30" splits into "true" and "~30".
			if (iCommaPosition > 0) {
				// have comma. split them into two parts:
				// 0 -> (commaPos -1) as cache, commaPos++ -> length as
				// 'details'
				sCache = string.substring(0, iCommaPosition);
				// Only the first comma splits; any later commas stay in the time directive.
				sDetails = string.substring(iCommaPosition + 1);
			} else {
				// no comma, or comma at first character: the whole string is
				// the cache part and the details follow the default
				sCache = string;
				sDetails = DEFAULT;
			}
		} else { // ftUtil.goodString( string )
			// we dont have any string. that means '*' for both settings.
			sCache = DEFAULT;
			sDetails = DEFAULT;
		}

		// Order matters: parseDetails may force cache to false on a bad directive, and parsing the
		// cache part afterwards would overwrite that.
		parseCache(sCache);
		parseDetails(sDetails);
	}

	/**
	 * @param s cacheinfo string upto before ','
	 */
	private void parseCache(String s) {
		// The global disable overrides even an explicit "true".
		if (cacheDisabled) {
			// global setting
			cache = false;
		} else if ("true".equals(s)) {
			cache = true;
		} else if ("false".equals(s)) {
			cache = false;
		} else if (DEFAULT.equals(s) || !ftUtil.goodString(s)) {
			cache = cacheByDefault;
		} else {
			// invalid cache handling: do not cache
			log.error("Invalid cacheinfo string:" + s);
			cache = false;
		}
	}

	/**
	 * @param s cacheinfo string after ','
	 */
	private void parseDetails(String s) {
		// Example: with a default timeout of 0 the page lives 5,256,000 minutes; with 30 it lives
		// 30.
		if (DEFAULT.equals(s) || !ftUtil.goodString(s)) {
			// * or empty string. in both case, follow 'default' setting
			// if TTL is default < 1, set to 10 years
			if (ttlDefault <= 0) {
				ttl = TEN_YEAR_MINUTES;
			} else {
				ttl = ttlDefault;
			}
			ttlSet = true;

		} else {
			if (s.startsWith(MINUTES)) {
				try {
					// grab number of minutes to set timeout by
					String minutes = s.substring(1).trim();

					// convert it to an int
					int i = Integer.parseInt(minutes);
					// "~0" or "~-5" means ten years, not immediate expiry; "~ 30" is trimmed and
					// gives 30.
					if (i <= 0) {
						ttl = TEN_YEAR_MINUTES;
					} else {
						ttl = i;
					}
					ttlSet = true;
				} catch (Exception e) {
					// some sort of parsing failure.
					log
							.error("Failure parsing cacheinfo timeout for '"
									+ string + "': " + e.toString());
					// On a parse failure ttlSet stays false and caching is turned off.
					cache = false;
				}

			} else if (s.startsWith(FULLDATE)) {
				// grab date
				String date = s.substring(1).trim();
				// convert it to a date object

				Calendar expireTime = ftUtil.dbDateFromDate(date);

				if (expireTime == null) {
					log
							.error("Failure parsing cacheinfo absolute date experiation for '"
									+ string + "': null not allowed");
					cache = false;
				} else {
					// if evergyhing went right, mark the date flag and extract
					// the appropriate date object
					expiryDate = expireTime.getTime().getTime();
					dateSet = true;
				}

			} else if (s.startsWith(PATTERN)) {
				try {
					// grab pattern
					String tpString = s.substring(1).trim();
					pattern = TimePattern.valueOf(tpString);
					patternSet = true;
				} catch (IllegalArgumentException iae) {
					log.error("Failure parsing cacheinfo timepattern expiration for '"
							+ string + "': " + iae.getMessage());
					cache = false;
				}
			} else {	
				// unknown value.
				// we'll mark as nocache incase the user DIDNT want caching
				log.error("Invalid cacheinfo string:" + string);
				cache = false;
			}
		}
	}

	/**
	 * Returns configuration status. This lets downstream code trap
	 * configuration code and log an appropriate error message.
	 * 
	 * @return true if populate() was called.
	 */
	boolean populated() {
		return populated;
	}

	/**
	 * Returns true if the page should be cached, and false otherwise.
	 * This is the return of the 'cache' boolean, and true if either a TTL,
	 * a date or a pattern has been set.
	 * 
	 * @throws IllegalStateException if not populated with configuration
	 *             information
	 * @return true if page should be cached
	 */
	public final boolean cacheable() throws IllegalStateException {
		if (!populated) {
			throw new IllegalStateException(
					"CacheInfo not populated with configuration information");
		}
		// The cache flag alone is not enough; one time directive must also have parsed.
		return (cache && (ttlSet || dateSet || patternSet));
	}

	/**
	 * Returns a computed date this page will expire at based on the current time
	 * and the pattern, TTL or absolute date set. If the page is not cacheable,
	 * it returns the epoch date.
	 * 
	 * @return a well-defined time for this page to expire.
	 * @throws IllegalStateException if not populated with configuration
	 *             information
	 */
	public final Date expireDate() throws IllegalStateException {
		if (!populated) {
			throw new IllegalStateException(
					"CacheInfo not populated with configuration information");
		}

		Date result;

		if (cacheable()) {
			// parseDetails sets at most one of the three flags, so only one branch applies.
			if (patternSet) {
				// is pattern was the expiry domain.
				Date now = new Date();
				Date practicallyNever = new Date(System.currentTimeMillis()
						+ TEN_YEARS_WORTH_OF_MILLISECONDS);

				// The search for the next match is bounded at ten years from now.
				result = pattern.nextMatch(now, practicallyNever);
			} else if (ttlSet) {
				// is ttl was the expiry domain.
				result = new Date(System.currentTimeMillis() + (ttl * 60L * 1000L));
			} else {
				// is date was the expiry domain.
				result = new Date(expiryDate);
			}
		} else {
			// un-cacheable, a date from 1970
			result = new Date(0);
		}
		
		// Tracing is built only in beta builds with trace logging on.
		if (log.isTraceEnabled() && BuildBase.isBeta()) {
			StringBuilder bf = new StringBuilder(
					"Deriving expire time from cacheinfo.  ");
			bf.append("cacheinfo string: '").append(string).append("', ");
			bf.append("populated? ").append(populated ? "YES" : "NO").append(
					", ");
			bf.append("cache disabled? ").append(cacheDisabled ? "YES" : "NO")
					.append(", ");
			bf.append("cache by default? ").append(
					cacheByDefault ? "YES" : "NO").append(", ");
			bf.append("ttl default: ").append(ttlDefault).append(".  ");
			bf.append("Computed timeout: '").append(result.getTime()).append(
					"'.");
			log.trace(bf);
		}

		return result;
	}

	/**
	 * Returns a GregorianCalendar set to the expiration time at which this
	 * page would be removed from the cache.
	 * 
	 * @return a calendar configured to the expiration time of this page.
	 * @throws IllegalStateException if not populated with configuration
	 *             information
	 */
	public final Calendar expireTime() throws IllegalStateException {
		Date expireTime = expireDate();
		Calendar result = new GregorianCalendar();
		result.setTime(expireTime);
		return result;
	}

	/**
	 * Returns true if the page should be cached, or false otherwise. This is
	 * not just whether the page can be cached or not, that is covered by
	 * {@link #cacheable()}. This method actually makes the determination of if
	 * the page should be cached and still in the cache.
	 * 
	 * @return boolean indicating if the page should be put into the page cache.
	 * @throws IllegalStateException if not populated with configuration
	 *             information
	 */
	public final boolean shouldCache() throws IllegalStateException {
		if (!populated) {
			throw new IllegalStateException(
					"CacheInfo not populated with configuration information");
		}
		if (cacheable()) {
			// A TTL is relative to now, so it never rules the page out here.
			if (ttlSet) { // is TTL the expiry domain?
				// yes, then return true. no need for additional checks.
				return true;
			} else if (patternSet) {
				return !pattern.now();
			} else if (dateSet) { // is absolute date the expiry domain.
				// An absolute date already passed, or exactly now, means the page is not stored.
				return (System.currentTimeMillis() < expiryDate);
			}
		}
		return false;
	}

	/**
	 * Creates a cacheinfo populated from the global properties
	 * cs.nocache, cs.alwaysusedisk and cs.pgCacheTimeout.
	 * 
	 * @param string cacheinfo string
	 * @param ics
	 * @return cacheinfo object created with its environment
	 */
	public static final CacheInfo getCacheInfo(String string, ICS ics) {
		CacheInfo result = new CacheInfo(string);

		String s = ics.GetProperty("cs.nocache");
		// Only lowercase "true" or "yes" count; "TRUE" or a missing property means false.
		boolean noCache = ("true".equals(s) || "yes".equals(s));

		s = ics.GetProperty("cs.alwaysusedisk");
		boolean alwaysUseDisk = ("true".equals(s) || "yes".equals(s));

		s = ics.GetProperty("cs.pgCacheTimeout");
		int pgCacheTimeout;

		try {
			pgCacheTimeout = Integer.parseInt(s);
		} catch (Exception e) {
			// A missing or non-numeric timeout becomes 0, which parseDetails turns into ten years.
			pgCacheTimeout = 0;
		}

		result.populate(noCache, alwaysUseDisk, pgCacheTimeout);

		return result;
	}

	/**
	 * The result is unpopulated; cacheable(), expireDate() and shouldCache() throw
	 * IllegalStateException on it.
	 */
	public static final CacheInfo getCacheInfo(String string) {
		return new CacheInfo(string);
	}

}
