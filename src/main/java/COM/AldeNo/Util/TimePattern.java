/*
 * Parses a schedule string of six fields (hours, minutes, seconds, day of week, day of month,
 * month) into lists of star, single-value or range alternatives. It answers two questions: matches
 * tells whether the pattern's first time after a given instant has already passed, and nextMatch
 * finds the earliest fitting instant within a range. Both rest on the private per-field nextMatch
 * helper, which reports the smallest allowed value and the smallest allowed value at or above the
 * current one. The range search chains setNext* methods from seconds up to month. Each level
 * resets smaller fields when it moves forward. The never and immediate singletons have null field
 * lists and short-circuit every query through never() and now().
 */
package COM.AldeNo.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//Note that the NEVER_TIMEPATTERN and IMMEDIATE_TIMEPATTERN constants
//must remain serializable.

public class TimePattern implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String NEVER = "never";

	public static final String IMMEDIATE = "immediate";

	/**
	 * valueOf compares these case-insensitively to return the shared singletons. They hold the
	 * same text as NEVER and IMMEDIATE.
	 */
	public static final String sNever = "never";
	public static final String sImmediate = "immediate";

	//========================================================
	private static class Field implements Serializable {

		private static final long serialVersionUID = 1L;
		static final int STAR = 1;
		static final int VALUE = 2;
		static final int RANGE = 3;

		/**
		 * One of STAR, VALUE or RANGE; the numeric members that kind does not use stay at -1.
		 */
		final int mType;
		final int mValue;
		final int mMin, mMax;

		Field() {
			mType = STAR;
			mValue = mMin = mMax = -1;
		}

		Field(int value) {
			mType = VALUE;
			mValue = value;
			mMin = mMax = -1;
		}

		Field(int mn, int mx) {
			mType = RANGE;
			mValue = -1;
			mMin = mn;
			mMax = mx;
		}
	}

	/**
	 * Result of scanning one calendar field: first is the smallest allowed value in the field's
	 * range, and next is the smallest allowed value at or above the current one. In both, -1 means
	 * none; star is set when a '*' entry was seen.
	 */
	private static class Match {
		int first = -1;
		int next = -1;
		boolean star = false;
	}
	//========================================================

	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	//=============================
	//  Instance fields
	//=============================
	private final String mPattern;
	/**
	 * Parsed alternatives for each field, non-null after the public constructor succeeds but null
	 * in the two singletons.
	 */
	private final List<Field> mMonths;
	private final List<Field> mDayOfWeeks;
	private final List<Field> mDayOfMonths;
	private final List<Field> mHours;
	private final List<Field> mMinutes;
	private final List<Field> mSeconds;

	/*
	 * Public instances
	 */
	public static final TimePattern NEVER_TIMEPATTERN = new TimePattern() {
		@Override
		public boolean never() {
			return true;
		}

		@Override
		public String toString() {
			return sNever;
		}
	};

	/**
	 * matches returns true and nextMatch returns the range start itself.
	 */
	public static final TimePattern IMMEDIATE_TIMEPATTERN = new TimePattern() {
		@Override
		public boolean now() {
			return true;
		}

		@Override
		public String toString() {
			return sImmediate;
		}
	};

	/**
	 * Returns the shared singleton for "immediate" or "never" in any case, so those results can be
	 * compared by identity. Any other string is parsed and may throw IllegalArgumentException; a
	 * null string reaches the constructor, where the tokenizer's failure is wrapped.
	 */
	public static final TimePattern valueOf(final String pattern) {

		if (sImmediate.equalsIgnoreCase(pattern)) {
			return IMMEDIATE_TIMEPATTERN;
		} else if (sNever.equalsIgnoreCase(pattern)) {
			return NEVER_TIMEPATTERN;
		} else {
			return new TimePattern(pattern);
		}

	}

	public static final TimePattern getTimePattern(final String tp) {
		return valueOf(tp);
	}

	@Override
	public String toString() {
		return mPattern;
	}

	/*
	 * Private empty constructor to support special TP instances
	 */
	private TimePattern() {
		mPattern = null;
		mMonths = null;
		mDayOfMonths = null;
		mDayOfWeeks = null;
		mSeconds = null;
		mMinutes = null;
		mHours = null;
	}

	/**
	 * Should not call directly. @see TimePattern.valueOf
	 */
	public TimePattern(final String pattern) {

		mPattern = pattern;

		try {
			// Colon, slash and space all separate fields, so only token order decides meaning. Too
			// few tokens throws NoSuchElementException, which the catch turns into
			// IllegalArgumentException; tokens after the sixth are not read.
			StringTokenizer tokenizer = new StringTokenizer(mPattern, ":/ ");
			mHours = subparse(tokenizer.nextToken().trim());
			mMinutes = subparse(tokenizer.nextToken().trim());
			mSeconds = subparse(tokenizer.nextToken().trim());
			mDayOfWeeks = subparse(tokenizer.nextToken().trim());
			mDayOfMonths = subparse(tokenizer.nextToken().trim());
			mMonths = subparse(tokenizer.nextToken().trim());

		} catch (Exception e) {

			IllegalArgumentException iae = new IllegalArgumentException("Exception creating TimePattern '" + mPattern
			        + "': " + e.toString());
			log.error(iae.getMessage());
			throw iae;
		}

		// subparse reports a bad field by returning null rather than throwing, so this check
		// catches what the try block lets through.
		if (mHours == null || mMinutes == null || mSeconds == null || mDayOfWeeks == null || mDayOfMonths == null
		        || mMonths == null) {
			IllegalArgumentException iae = new IllegalArgumentException("TimePattern '" + mPattern
			        + "' incorrectly specified.");
			log.error(iae.getMessage());
			throw iae;
		}
	}

	/**
	 * Any '*' anywhere makes the whole field a single STAR. Otherwise each comma-separated item
	 * becomes a VALUE or a RANGE; for example '1,3-5' gives VALUE 1 and RANGE 3..5. Bounds are not
	 * checked here; nextMatch later filters them against the calendar's actual range.
	 */
	private static List<Field> subparse(String field) {

		List<Field> v = new ArrayList<Field>();

		if (field.indexOf('*') > -1) {
			v.add(new Field());
			return v;
		}

		try {
			StringTokenizer commas = new StringTokenizer(field, ",");

			while (commas.hasMoreTokens()) {
				String next = commas.nextToken();
				if (next == null) {
					break;
				}

				next = next.trim();

				// '3-5' counts two tokens and '3' one; '1-2-3' counts three and is rejected below.
				StringTokenizer dashes = new StringTokenizer(next, "-");
				int numdashes = dashes.countTokens();

				Field f;

				if (numdashes == 1) {
					int fieldnumber = Integer.parseInt(next);
					f = new Field(fieldnumber);
				} else if (numdashes == 2) {
					int fieldrangebegin = Integer.parseInt(dashes.nextToken());
					int fieldrangeend = Integer.parseInt(dashes.nextToken());
					f = new Field(fieldrangebegin, fieldrangeend);
				} else {
					throw new Exception("Invalid format for " + field);
				}

				v.add(f);
			}

			if (v.isEmpty()) {
				throw new Exception("Missing value for " + field);
			}
		} catch (Exception e) {
			// Any parse failure or empty list collapses to null, which the constructor reports.
			v = null;
		}

		return v;
	}

	/**
	 * Overridden by NEVER_TIMEPATTERN to return true.
	 */
	public boolean never() {
		return false;
	}

	/**
	 * Overridden by IMMEDIATE_TIMEPATTERN to return true.
	 */
	public boolean now() {
		return false;
	}

	/**
	 * Checks each alternative against the value next holds now. The bounds come from the field's
	 * actual minimum and maximum for next's date, so a day of month tops out at 28 to 31 depending
	 * on the month. Values outside those bounds are ignored, and ranges that overlap them count.
	 */
	private static Match nextMatch(Calendar next, int field, List<Field> matches) {
		int now = next.get(field);
		int rangemin = next.getActualMinimum(field);
		int rangemax = next.getActualMaximum(field);

		// Calendar numbers weekdays 1 to 7 and months 0 to 11. The shifts let patterns use 0-6 for
		// weekdays and 1-12 for months, and they are undone at the end so callers can set results
		// directly. Example: pattern month 3 with the calendar in March (2) compares now=3, finds
		// next=3 and returns 2.
		if (field == Calendar.DAY_OF_WEEK) {
			rangemin--;
			rangemax--;
			now--;
		}
		if (field == Calendar.MONTH) {
			rangemin++;
			rangemax++;
			now++;
		}

		Match nextMatch = new Match();

		for (Field f : matches) {
			switch (f.mType) {
			// The current value and the range minimum are the best possible answers, so the check
			// at the bottom stops the scan.
			case Field.STAR:
				nextMatch.next = now;
				nextMatch.first = rangemin;
				nextMatch.star = true;
				break;

			case Field.VALUE:
				// Example: values 10,30 with now=20 give first=10, next=30; with now=40, next
				// stays -1 and callers roll to the next larger unit.
				if (f.mValue >= rangemin && f.mValue <= rangemax) {
					if (nextMatch.first == -1 || f.mValue < nextMatch.first) {
						nextMatch.first = f.mValue;
					}
					if (f.mValue >= now && (f.mValue < nextMatch.next || nextMatch.next == -1)) {
						nextMatch.next = f.mValue;
					}
				}
				break;

			case Field.RANGE:
				// A range containing now yields now itself, one lying wholly above yields its
				// start, and first is clipped up to rangemin. Example: 5-15 gives next=8 for
				// now=8, next=5 for now=2, and leaves next unchanged for now=20.
				if (f.mMin <= rangemax && f.mMax >= rangemin) {
					if (nextMatch.first == -1 || f.mMin < nextMatch.first) {
						nextMatch.first = f.mMin < rangemin ? rangemin : f.mMin;
					}
					if (nextMatch.next == -1) {
						if (f.mMax >= now) {
							nextMatch.next = f.mMin < now ? now : (f.mMin < rangemin ? rangemin : f.mMin);
						}
					} else if (f.mMin < nextMatch.next && f.mMax >= now) {
						nextMatch.next = f.mMin < now ? now : f.mMin;
					}
				}
				break;
			}

			// Both results have reached their best possible values, so later alternatives cannot
			// improve them.
			if (nextMatch.next == now && nextMatch.first == rangemin) {
				break;
			}
		}

		// The -1 "none" markers are left as they are so the shift back cannot turn them into real
		// values.
		if (field == Calendar.DAY_OF_WEEK) {
			if (nextMatch.first != -1) {
				nextMatch.first++;
			}
			if (nextMatch.next != -1) {
				nextMatch.next++;
			}
		}
		if (field == Calendar.MONTH) {
			if (nextMatch.first != -1) {
				nextMatch.first--;
			}
			if (nextMatch.next != -1) {
				nextMatch.next--;
			}
		}

		return nextMatch;
	}

	/**
	 * Finds the first time strictly after the given instant that fits the pattern and reports
	 * whether it is at or before the current clock time. Fields are fixed from seconds upward on a
	 * clone. It returns false as soon as the candidate is already later than now, since larger
	 * fields only move it further forward.
	 */
	public boolean matches(Calendar time) {

		if (now()) {
			return true;
		}

		if (never()) {
			return false;
		}

		// The clock is read once, so every comparison below uses the same instant.
		Calendar now = new GregorianCalendar();

		Calendar next = (Calendar) time.clone();
		// Example: with seconds '0,30', a time of 12:00:10 becomes 12:00:11, and the step below
		// moves it to 12:00:30.
		next.add(Calendar.SECOND, 1); // Don't allow any interpretation of now as
		// zero time.

		Match nextSecond = nextMatch(next, Calendar.SECOND, mSeconds);

		// A later allowed second in this minute is set directly. If none remains, the time rolls
		// to the next minute at the smallest allowed second; otherwise the current second already
		// fits.
		if (nextSecond.next > next.get(Calendar.SECOND)) {
			next.set(Calendar.SECOND, nextSecond.next);
		} else if (nextSecond.next == -1) {
			next.add(Calendar.MINUTE, 1);
			next.set(Calendar.SECOND, nextSecond.first);
		}

		if (next.after(now)) {
			return false;
		}

		Match nextMinute = nextMatch(next, Calendar.MINUTE, mMinutes);

		// Moving the minute forward also resets seconds to their first allowed value, because the
		// earlier choice held only within the old minute.
		if (nextMinute.next > next.get(Calendar.MINUTE)) {
			next.set(Calendar.MINUTE, nextMinute.next);
			next.set(Calendar.SECOND, nextSecond.first);
		} else if (nextMinute.next == -1) {
			next.add(Calendar.HOUR_OF_DAY, 1);
			next.set(Calendar.MINUTE, nextMinute.first);
			next.set(Calendar.SECOND, nextSecond.first);
		}

		if (next.after(now)) {
			return false;
		}

		Match nextHour = nextMatch(next, Calendar.HOUR_OF_DAY, mHours);

		if (nextHour.next > next.get(Calendar.HOUR_OF_DAY)) {
			next.set(Calendar.HOUR_OF_DAY, nextHour.next);
			next.set(Calendar.MINUTE, nextMinute.first);
			next.set(Calendar.SECOND, nextSecond.first);
		} else if (nextHour.next == -1) {
			next.add(Calendar.DAY_OF_MONTH, 1);
			next.set(Calendar.HOUR_OF_DAY, nextHour.first);
			next.set(Calendar.MINUTE, nextMinute.first);
			next.set(Calendar.SECOND, nextSecond.first);
		}

		// A month jump can invalidate the chosen day, so this loop repeats until the month check
		// leaves the candidate unchanged.
		boolean bDoneDate = false;

		while (!bDoneDate) {

			if (next.after(now)) {
				return false;
			}

			Match nextDayOfWeek = nextMatch(next, Calendar.DAY_OF_WEEK, mDayOfWeeks);
			Match nextDayOfMonth = nextMatch(next, Calendar.DAY_OF_MONTH, mDayOfMonths);

			// With both day fields '*', any day works. Otherwise each non-star day field yields
			// its own candidate and the earlier one wins, so a day matching either list is
			// accepted.
			if (!(nextDayOfWeek.star && nextDayOfMonth.star)) {
				Calendar nextdow = null;
				Calendar nextdom = null;

				if (!nextDayOfWeek.star) {
					nextdow = (Calendar) next.clone();

					int curdow = nextdow.get(Calendar.DAY_OF_WEEK);

					// Weekdays are reached by adding days. With no later weekday this week, adding
					// 7 reaches the smallest one next week. Example: pattern 1 is Monday (2) after
					// the shift; from Thursday (5), 2-5+7 = 4 days lands on Monday.
					if (nextDayOfWeek.next > curdow) {
						nextdow.add(Calendar.DAY_OF_MONTH, nextDayOfWeek.next - curdow);
						nextdow.set(Calendar.HOUR_OF_DAY, nextHour.first);
						nextdow.set(Calendar.MINUTE, nextMinute.first);
						nextdow.set(Calendar.SECOND, nextSecond.first);
					} else if (nextDayOfWeek.next == -1) {
						nextdow.add(Calendar.DAY_OF_MONTH, nextDayOfWeek.first - curdow + 7);
						nextdow.set(Calendar.HOUR_OF_DAY, nextHour.first);
						nextdow.set(Calendar.MINUTE, nextMinute.first);
						nextdow.set(Calendar.SECOND, nextSecond.first);
					}
				}

				if (!nextDayOfMonth.star) {

					nextdom = (Calendar) next.clone();
					// A later day in this month is set directly. Otherwise months are scanned from
					// day 1, and nextMatch is rerun each time because every month has its own last
					// day.
					if (nextDayOfMonth.next > nextdom.get(Calendar.DAY_OF_MONTH)) {
						nextdom.set(Calendar.DAY_OF_MONTH, nextDayOfMonth.next);
						nextdom.set(Calendar.HOUR_OF_DAY, nextHour.first);
						nextdom.set(Calendar.MINUTE, nextMinute.first);
						nextdom.set(Calendar.SECOND, nextSecond.first);
					} else if (nextDayOfMonth.next == -1) {

						//
						// Scan forward month by month for the first matching day of the month,
						// starting with the initial day of each month. Each time, compare the
						// date to the week date. If the month date is past the week date, we're
						// done. Without a week date, give up once past the current time.
						//
						do {
							nextdom.add(Calendar.MONTH, 1);
							nextdom.set(Calendar.DAY_OF_MONTH, 1);

							nextDayOfMonth = nextMatch(nextdom, Calendar.DAY_OF_MONTH, mDayOfMonths);
							// The scan stops once the month candidate passes the weekday candidate
							// or, without one, passes now, because the day-of-month path can no
							// longer decide the result.
							if (nextdow == null && nextdom.after(now)) {
								return false;
							}
							if (nextdow != null && nextdom.after(nextdow)) {
								break;
							}
						} while (nextDayOfMonth.next == -1);

						if (nextDayOfMonth.next != -1) {
							nextdom.set(Calendar.DAY_OF_MONTH, nextDayOfMonth.next);
							nextdom.set(Calendar.HOUR_OF_DAY, nextHour.first);
							nextdom.set(Calendar.MINUTE, nextMinute.first);
							nextdom.set(Calendar.SECOND, nextSecond.first);
						}
					}
				}

				if (nextdow == null || nextdom == null) {
					next = (nextdow == null ? nextdom : nextdow);
				} else if (nextdow.before(nextdom)) {
					next = nextdow;
				} else {
					next = nextdom;
				}
			}

			Match nextMonth = nextMatch(next, Calendar.MONTH, mMonths);

			// A later allowed month restarts from day 1 of that month with smaller fields at their
			// first values. With none left, it moves to the first allowed month next year. Both
			// paths loop again so the day fields are rechecked for the new month.
			if (nextMonth.next > next.get(Calendar.MONTH)) {
				next.set(Calendar.MONTH, nextMonth.next);
				next.set(Calendar.DAY_OF_MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, nextHour.first);
				next.set(Calendar.MINUTE, nextMinute.first);
				next.set(Calendar.SECOND, nextSecond.first);
				continue;
			} else if (nextMonth.next == -1) {
				next.add(Calendar.YEAR, 1);
				next.set(Calendar.MONTH, nextMonth.first);
				next.set(Calendar.DAY_OF_MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, nextHour.first);
				next.set(Calendar.MINUTE, nextMinute.first);
				next.set(Calendar.SECOND, nextSecond.first);
				continue;
			}

			bDoneDate = true;
		}

		// Due when the settled candidate is not later than the clock reading.
		return !next.after(now);
	}

	/**
	 * Return the date after <code>rangeStart</code> that matches the
	 * specification of this <code>TimePattern</code> up to and including <code>rangeEnd</code>.
	 * If this time pattern never matches, it returns null.
	 * <p>
	 * @param rangeStart the start of the range (inclusive).
	 * @param rangeEnd the end of the range (inclusive).
	 * @exception IllegalArgumentException thrown if either parameter is null.
	 * @return The next date in the range.
	 */
	public Date nextMatch(Date rangeStart, Date rangeEnd) {
		if (rangeStart == null) {
			throw new IllegalArgumentException("null rangeStart not allowed");
		}
		if (rangeEnd == null) {
			throw new IllegalArgumentException("null rangeEnd not allowed");
		}

		if (never()) {
			log.trace("TimePattern is set to 'never', so there is no next match.");
			return null;
		} else if (now()) {
			log.trace("TimePattern is set to 'immediate', so the next match is the beginning of the range.");
			return rangeStart;
		}

		// Calendars are built in the default time zone and locale and then handed to the Calendar
		// overload.
		Calendar start = new GregorianCalendar();
		start.setTime(rangeStart);
		Calendar end = new GregorianCalendar();
		end.setTime(rangeEnd);

		Calendar result = nextMatch(start, end);
		return (result == null ? null : result.getTime());
	}

	/**
	 * Return the date after <code>rangeStart</code> that matches the
	 * specification of this <code>TimePattern</code> up to and including <code>rangeEnd</code>.
	 * If this time pattern never matches, it returns null.
	 * <p>
	 * @param rangeStart the start of the range (inclusive).
	 * @param rangeEnd the end of the range (inclusive).
	 * @exception IllegalArgumentException thrown if either parameter is null.
	 * @return The next date in the range.
	 */
	public Calendar nextMatch(Calendar rangeStart, Calendar rangeEnd) {
		if (rangeStart == null) {
			throw new IllegalArgumentException("null rangeStart not allowed");
		}
		if (rangeEnd == null) {
			throw new IllegalArgumentException("null rangeEnd not allowed");
		}

		if (never()) {
			log.trace("TimePattern is set to 'never', so there is no next match.");
			return null;
		} else if (now()) {
			log.trace("TimePattern is set to 'immediate', so the next match is the beginning of the range.");
			return rangeStart;
		}

		if (log.isTraceEnabled()) {
			StringBuilder bf = new StringBuilder("Calculating next match for the TimePattern '");
			bf.append(toString()).append("' between ");
			bf.append(rangeStart.getTime()).append(" and ").append(rangeEnd.getTime()).append(".");
			log.trace(bf);
		}

		// Works on a clone so the caller's start is not moved. Leniency lets out-of-range set
		// calls roll over into the next unit.
		Calendar lowerBound = (Calendar) rangeStart.clone();
		lowerBound.setLenient(true);
		Calendar upperBound = rangeEnd;

		// Each step only moves forward and returns null once it passes upperBound, which ends the
		// search. Each setNext* also calls the level below it, so smaller fields are refitted
		// after a larger one moves.
		lowerBound = setNextSecond(lowerBound, upperBound);
		if (lowerBound == null)
			return null;

		lowerBound = setNextMinute(lowerBound, upperBound);
		if (lowerBound == null)
			return null;

		lowerBound = setNextHour(lowerBound, upperBound);
		if (lowerBound == null)
			return null;

		// Computed here only for their star flags.
		Match nextDayOfWeek = nextMatch(lowerBound, Calendar.DAY_OF_WEEK, mDayOfWeeks);
		Match nextDayOfMonth = nextMatch(lowerBound, Calendar.DAY_OF_MONTH, mDayOfMonths);

		// We reset lowerBound as we go along when the time does not need to
		// be counted.
		// With both star this reduces to setNextMonthByDOM().
		// With one star this reduces to setNextMonthByDOW() and setNextMonthByDOM()
		// respectively.
		// With no stars both results must be computed and the earliest one is
		// returned.
		if (nextDayOfWeek.star && nextDayOfMonth.star) {
			// Find the next month and then the next value for the days of month.
			lowerBound = setNextMonthByDOM(lowerBound, upperBound);
		} else {
			// With no stars, both candidates are computed and the earlier one is returned; with
			// one star, only the other path runs.
			Calendar nextdow = null;
			Calendar nextdom = null;
			// Get the next day of the week
			if (!nextDayOfWeek.star) {
				nextdow = setNextDOW(lowerBound, upperBound);
				if (nextdow == null)
					return null;
				nextdow = setNextMonthByDOW(nextdow, upperBound);
				if (nextdow == null)
					return null;
			}
			// Get the next day of the month
			if (!nextDayOfMonth.star) {
				nextdom = setNextDOM(lowerBound, upperBound);
				if (nextdom == null)
					return null;
				nextdom = setNextMonthByDOM(nextdom, upperBound);
				if (nextdom == null)
					return null;
			}
			// Set lowerBound to the closest date using both methods.
			if (nextdow == null || nextdom == null) {
				lowerBound = (nextdow == null ? nextdom : nextdow);
			} else if (nextdow.before(nextdom)) {
				lowerBound = nextdow;
			} else {
				lowerBound = nextdom;
			}
		}
		return lowerBound;
	}

	/**
	 * Mutates and returns the calendar passed in. It loops while no allowed second is left in a
	 * minute, rolling to second 0 of the next one. Example: seconds '30' from 12:00:45 goes to
	 * 12:01:00, loops, then sets 12:01:30.
	 */
	private Calendar setNextSecond(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextSecond;
		do {
			nextSecond = nextMatch(result, Calendar.SECOND, mSeconds);
			if (nextSecond.next == -1) {
				result.add(Calendar.MINUTE, 1);
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				result.set(Calendar.SECOND, nextSecond.next);
			}
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextSecond.next == -1);
		return result;
	}

	/**
	 * Seconds are reset to their minimum only when the minute really moves forward; setNextSecond
	 * then refits them.
	 */
	private Calendar setNextMinute(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextMinute;
		do {
			nextMinute = nextMatch(result, Calendar.MINUTE, mMinutes);
			if (nextMinute.next == -1) {
				result.add(Calendar.HOUR_OF_DAY, 1);
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				if (nextMinute.next > result.get(Calendar.MINUTE)) {
					result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
				}
				result.set(Calendar.MINUTE, nextMinute.next);
			}
			result = setNextSecond(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextMinute.next == -1);
		return result;
	}

	/**
	 * Rolls to midnight of the next day when no allowed hour remains, then lets setNextMinute fit
	 * minutes and seconds.
	 */
	private Calendar setNextHour(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextHour;
		do {
			nextHour = nextMatch(result, Calendar.HOUR_OF_DAY, mHours);
			if (nextHour.next == -1) {
				result.add(Calendar.DATE, 1);
				result.set(Calendar.HOUR_OF_DAY, result.getActualMinimum(Calendar.HOUR_OF_DAY));
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				if (nextHour.next > lowerBound.get(Calendar.HOUR_OF_DAY)) {
					result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
					result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
				}
				result.set(Calendar.HOUR_OF_DAY, nextHour.next);
			}
			result = setNextMinute(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextHour.next == -1);
		return result;
	}

	/**
	 * With no allowed day left in the month, it moves to the first of the next month at midnight;
	 * setNextHour then fits the time of day.
	 */
	private Calendar setNextDOM(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextDOM;
		do {
			nextDOM = nextMatch(result, Calendar.DAY_OF_MONTH, mDayOfMonths);
			if (nextDOM.next == -1) {
				result.add(Calendar.MONTH, 1);
				result.set(Calendar.DAY_OF_MONTH, result.getActualMinimum(Calendar.DAY_OF_MONTH));
				result.set(Calendar.HOUR_OF_DAY, result.getActualMinimum(Calendar.HOUR_OF_DAY));
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				result.set(Calendar.DAY_OF_MONTH, nextDOM.next);
			}
			result = setNextHour(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextDOM.next == -1);
		return result;
	}

	/**
	 * With no allowed weekday left, it moves a week ahead to the calendar's minimum DAY_OF_WEEK at
	 * midnight and checks again.
	 */
	private Calendar setNextDOW(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextDOW;
		do {
			nextDOW = nextMatch(result, Calendar.DAY_OF_WEEK, mDayOfWeeks);
			if (nextDOW.next == -1) {
				result.add(Calendar.WEEK_OF_MONTH, 1);
				result.set(Calendar.DAY_OF_WEEK, result.getActualMinimum(Calendar.DAY_OF_WEEK));
				result.set(Calendar.HOUR_OF_DAY, result.getActualMinimum(Calendar.HOUR_OF_DAY));
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				result.set(Calendar.DAY_OF_WEEK, nextDOW.next);
			}
			result = setNextHour(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextDOW.next == -1);
		return result;
	}

	/**
	 * Top of the day-of-month chain: fixes the month, rolling to the start of next year when none
	 * remains, then calls setNextDOM.
	 */
	private Calendar setNextMonthByDOM(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextMonth;
		do {
			nextMonth = nextMatch(result, Calendar.MONTH, mMonths);
			if (nextMonth.next == -1) {
				result.add(Calendar.YEAR, 1);
				result.set(Calendar.MONTH, result.getActualMinimum(Calendar.MONTH));
				result.set(Calendar.DAY_OF_MONTH, result.getActualMinimum(Calendar.DAY_OF_MONTH));
				result.set(Calendar.HOUR_OF_DAY, result.getActualMinimum(Calendar.HOUR_OF_DAY));
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				result.set(Calendar.MONTH, nextMonth.next);
			}
			result = setNextDOM(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextMonth.next == -1);
		return result;
	}

	/**
	 * Same as setNextMonthByDOM, but the day is fitted by setNextDOW.
	 */
	private Calendar setNextMonthByDOW(Calendar lowerBound, Calendar upperBound) {
		Calendar result = lowerBound;
		Match nextMonth;
		do {
			nextMonth = nextMatch(result, Calendar.MONTH, mMonths);
			if (nextMonth.next == -1) {
				result.add(Calendar.YEAR, 1);
				result.set(Calendar.MONTH, result.getActualMinimum(Calendar.MONTH));
				result.set(Calendar.DAY_OF_MONTH, result.getActualMinimum(Calendar.DAY_OF_MONTH));
				result.set(Calendar.HOUR_OF_DAY, result.getActualMinimum(Calendar.HOUR_OF_DAY));
				result.set(Calendar.MINUTE, result.getActualMinimum(Calendar.MINUTE));
				result.set(Calendar.SECOND, result.getActualMinimum(Calendar.SECOND));
			} else {
				result.set(Calendar.MONTH, nextMonth.next);
			}
			result = setNextDOW(result, upperBound);
			if (upperBound.before(result)) {
				result = null;
			}
		} while (result != null && nextMonth.next == -1);
		return result;
	}
}
