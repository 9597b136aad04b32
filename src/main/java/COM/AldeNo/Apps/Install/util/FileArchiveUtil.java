package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Apps.Install.J2EESetupEngine;
import COM.AldeNo.Util.ftUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.LogFactory;

/**
 * Keeps a dated copy of an archive before the setup engine replaces it: on its own thread,
 * "/om_ii/app/cs.war" is copied to "/om_ii/app/cs-MM-dd-yyyy-HH-mm-ss.war". A missing file is
 * left alone.
 */
public class FileArchiveUtil extends Thread
{
	private final String sFile;
	private final J2EESetupEngine engine;

	public FileArchiveUtil(String sFile, J2EESetupEngine engine)
	{
		this.sFile = sFile;
		this.engine = engine;
	}

	public void run()
	{
		if (!ftUtil.fileExists(sFile))
			return;
		int nDot = sFile.lastIndexOf('.');
		if (nDot < Math.max(sFile.lastIndexOf('/'), sFile.lastIndexOf('\\')))
			nDot = sFile.length();
		String sCopy = sFile.substring(0, nDot) + "-" + new SimpleDateFormat("MM-dd-yyyy-HH-mm-ss").format(new Date())
			+ sFile.substring(nDot);
		if (!engine.copyFile(sFile, sCopy))
			LogFactory.getLog("com.fatwire.logging.cs.install").error("FileArchiveUtil.run() Unable to archive " + sFile + " to " + sCopy);
	}
}
