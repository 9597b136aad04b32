/*
 * Moves logger levels from a commons-logging properties file into a log4j properties file. The
 * constructor reads both files into memory. doWeNeedToConvert reports whether commons-logging is
 * set to the Log4JLogger implementation. Callers then run convert to copy each logger key,
 * prefixed with "log4j.logger.", into the log4j properties, and save to write them back over the
 * log4j file. The loaded log4j properties hand out their keys sorted with log4j.rootLogger first,
 * and display relies on that order.
 */
package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Copies the logger settings of a commons-logging properties file into a
 * log4j properties file, as "log4j.logger." entries, when commons-logging
 * is configured to use org.apache.commons.logging.impl.Log4JLogger.
 */
public class LoggerConvertor
{
 
	public static final String LOG4J_PREFIX = "log4j.logger.";
	/**
	 * Null when the commons-logging file could not be read, and then convert and doWeNeedToConvert
	 * do nothing.
	 */
	Properties commons_loggingpropLists;
	/**
	 * Never null after construction. If the read fails, this is an empty plain Properties, which
	 * save then skips.
	 */
	Properties log4jPropLists;
	String log4JPath;
	public LoggerConvertor(String commonsLoggingPath, String log4jPath)
	{
		commons_loggingpropLists = getCommonsLogging(commonsLoggingPath);
		log4jPropLists = getLog4jLogging(log4jPath);
		log4JPath = log4jPath;
	}

	private Properties getCommonsLogging(String pathToCommonsLoggingProperties)
	{
		Properties commonsLoggingProp = null;
		String commonsLogging = ftUtil.osSafeSpec(pathToCommonsLoggingProperties);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(commonsLogging));
			if (fis != null)
			{
				commonsLoggingProp = new Properties();
				commonsLoggingProp.load(fis);
			}
		}
		catch (Exception e)
		{
			// The failure is only printed. The method returns null, which callers treat as having
			// no commons-logging settings.
			System.out.println(" Error loading commons logging " + e.getMessage());
		}
		finally
		{
			if (fis != null)
			{
				try { fis.close(); } catch (IOException ignored) { }
			}
		}
		return commonsLoggingProp;
	}
	
	private Properties getLog4jLogging(String pathToLogging4JProperties)
	{
		Properties log4jProp = null;
		String log4jLogging = ftUtil.osSafeSpec(pathToLogging4JProperties);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(log4jLogging));
			if (fis != null)
			{
				// keys are returned sorted, with log4j.rootLogger first
				log4jProp = new Properties()  {

					@Override
					public Set<Object> keySet()
					{
						// A new TreeSet is built on each call, so the returned set is a sorted
						// copy, and changes to it do not reach the properties.
						Set<Object> nset = new TreeSet<Object>(new KeyCompartor());
						nset.addAll(super.keySet());
						return nset;
					}

					@Override
					public synchronized Enumeration<Object> keys()
					{
						Set<Object> nset = new TreeSet<Object>(new KeyCompartor());
						nset.addAll(super.keySet());

						return Collections.enumeration(nset);
					}
				};
				log4jProp.load(fis);
			}
		}
		catch (Exception e)
		{
			System.out.println(" Error loading log4j logging " + e.getMessage());
			// An empty Properties lets convert still add entries without a null check.
			log4jProp = new Properties();

		}
		finally
		{
			if (fis != null)
			{
				try { fis.close(); } catch (IOException ignored) { }
			}
		}
		return log4jProp;
	}

	public void convert()
	{
		if (commons_loggingpropLists != null)
		{
			Iterator it = commons_loggingpropLists.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String)it.next();
				String log4jkey = getKey(key);
				if (log4jkey != null)
				{
					// Values are copied unchanged, and an existing log4j entry with the same key
					// is overwritten. For example, "com.example=DEBUG" becomes
					// "log4j.logger.com.example=DEBUG".
					log4jPropLists.put(log4jkey, commons_loggingpropLists.get(key));
				}

			}
		}
	}

	public void display()
	{
		if (log4jPropLists != null)
		{
			Iterator it = log4jPropLists.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String)it.next();
				System.out.println(" Key " + key + " Value " + log4jPropLists.get(key));
			}
		}
	}

	public void save()
	{
		// An empty map means nothing was loaded or converted, so the log4j file is left as it is
		// rather than rewritten with no entries.
		if (!log4jPropLists.isEmpty())
		{
			OutputStream fout = null;
			try
			{
				fout = new FileOutputStream(new File(log4JPath));
				// Newlines in the version text are replaced by spaces so the header comment stays
				// on one line.
				log4jPropLists.store(fout, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fout != null)
				{
					try { fout.close(); } catch (IOException ignored) { }
				}
			}
		}
	}

	public boolean doWeNeedToConvert()
	{
		if (commons_loggingpropLists != null)
		{
			String loggerName = commons_loggingpropLists.getProperty("org.apache.commons.logging.Log");
			// The class name is compared ignoring case. A missing property gives null, which
			// equalsIgnoreCase treats as no match.
			if ("org.apache.commons.logging.impl.Log4JLogger".equalsIgnoreCase(loggerName))
			{
				return true;
			}
		}
		return false;
	}

	public String getKey(String key)
	{
		// Any key listed in notLoggers gives null; for example, "logging.file" gives null, while
		// "priority.x" is not an exact match and becomes "log4j.logger.priority.x".
		String filterkey = filter(key);
		if (filterkey != null)
		{
			filterkey = LOG4J_PREFIX + filterkey;

		}
		return filterkey;
	}

	/**
	 * notLoggers contains commons-logging keys that are not logger categories
	 */
	public static final List<String> notLoggers = new ArrayList<String>();
 
	static
	{
		notLoggers.add("org.apache.commons.logging.Log");
		notLoggers.add("logging.maxlogsize");
		notLoggers.add("logging.interval");
		notLoggers.add("hidden.encrypted");
		notLoggers.add("logging.roll");
		notLoggers.add("logging.format");
		notLoggers.add("logging.file");
		notLoggers.add("priority");
		notLoggers.add("logging.per-client-log");
		notLoggers.add("logging.timestamp");
	}

	public String filter(String key)
	{
		if (notLoggers.contains(key))
		{
			return null;
		}
		else
		{
			return key;
		}
	}

	class KeyCompartor implements Comparator<Object>
	{
		public final static String firstKey = "log4j.rootLogger";

		public int compare(Object o1, Object o2)
		{
			String a1 = (String)o1;
			String a2 = (String)o2;
			// log4j.rootLogger, matched ignoring case, sorts before every other key. The remaining
			// keys use plain, case-sensitive String order.
			if (firstKey.equalsIgnoreCase(a1))
			{
				return firstKey.equalsIgnoreCase(a2) ? 0 : -1;
			}
			else if (firstKey.equalsIgnoreCase(a2))
			{
				return 1;
			}
			else
			{
				return a1.compareTo(a2);
			}

		}

	}

	public static void main(String args[])
	{
		LoggerConvertor c = new LoggerConvertor("C:/util/temp/commons-logging.properties", "C:/util/temp/log4j.properties");
		// Conversion and saving only happen for a Log4JLogger setup. display runs either way and
		// prints the log4j entries as they now stand.
		if (c.doWeNeedToConvert())
		{
			c.convert();
			c.save();
		}
		c.display();

	}

}
