package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

/**
 * File helpers of the setup engines: property lookups in ini files and unpacking and packing of
 * the web and enterprise archives.
 */
public class FileUtil
{
	/**
	 * Returns the value of property in the properties file, or null when the file cannot be read
	 * or the value is missing or empty.
	 */
	public static String getPropertyValFromFile(String file, String property)
	{
		try (FileInputStream fis = new FileInputStream(file))
		{
			Properties props = new Properties();
			props.load(fis);
			String sValue = props.getProperty(property);
			return ftUtil.goodString(sValue) ? sValue : null;
		}
		catch (Exception e)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error("FileUtil.getPropertyValFromFile() - Exception loading file: " + file);
			return null;
		}
	}

	/**
	 * Unpacks the archive into sFolder. Returns 0 on success, else the failure status.
	 */
	public static int unarchive(String sArchive, String sFolder)
	{
		return ftUtil.unarchive(sArchive, sFolder);
	}

	/**
	 * Packs the files of sDirectory matching sFileTypes (all subfolders when bRecurse) into the
	 * archive sWarFile. sDirectory is given without a trailing separator.
	 */
	public static boolean createWar(String sWarFile, String sDirectory, boolean bRecurse, String sFileTypes)
	{
		return ftUtil.zipDirectory(sWarFile, sDirectory, bRecurse, sFileTypes);
	}
}
