package com.fatwire.cs.core.db;

import COM.AldeNo.Util.ftUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the database layer writes and reads them: "yyyy-MM-dd HH:mm:ss.SSS".
 */
public final class Util
{
	/**
	 * Timestamps carry milliseconds, both when written and when read back.
	 */
	public static final boolean USEMILLISECONDS = true;

	private Util()
	{
	}

	public static String formatJdbcDate( Date date )
	{
		final Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		return ftUtil.dbDate( cal );
	}

	/**
	 * @return the date, or null when s is not in the database form
	 */
	public static Date parseJdbcDate( String s )
	{
		final Calendar cal = ftUtil.dbDateFromDate( s );
		return null == cal ? null : cal.getTime();
	}
}
