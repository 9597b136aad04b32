/*
 * Exports references to the file system. processActiveRef writes a reference's bytes and
 * processObsoleteRef deletes its file, each at the destination directory followed by the
 * reference's disk name. initParams stores the destination directory and the web prefix as ICS
 * objects, each ending in "/", and the web and disk reference helpers read them back. Before each
 * write or delete, isInsideFolder rejects a disk name that resolves outside the destination
 * directory.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftErrors;

import java.io.File;
import java.io.IOException;

public class DiskExportService extends ExportService 
{

	public static final String exportweb = "_$exportwebprefix";
	public static final String exportdest = "_$exportdestination";

	public DiskExportService(ICS ics) {
		super(ics);
	}

	public boolean processActiveRef(IReference ref) 
	{
		// A reference without bytes is marked failed with a specific error, so the caller does not
		// overwrite it with its generic one.
		byte[] b = ref.getBits(mICS);
		if (b == null) 
		{
			log.error(ref + " failed to return bits");
			ref.setFailed(ftErrors.unknownerror);
			return false;
		}
		Object dest = mICS.GetObj(exportdest);
		String name = dest + ref.getDiskName(mICS);
		// The check runs before any file operation, so a name that points outside the destination
		// changes nothing on disk.
		if (!isInsideFolder(dest, name))
		{
			log.error(ref + " resolves to a location outside of the export destination");
			ref.setFailed(ftErrors.filenotwritten);
			return false;
		}
		if (!Utilities.writeFile2(name,b,b.length)) 
		{
			ref.setFailed(ftErrors.filenotwritten);
			return false;
		}
		return true;
	}

	public boolean processObsoleteRef(IReference ref) 
	{
			// delete it
		Object dest = mICS.GetObj(exportdest);
		String name = dest + ref.getDiskName(mICS);
		if (!isInsideFolder(dest, name))
		{
			log.error(ref + " resolves to a location outside of the export destination");
			ref.setFailed(ftErrors.filenotdeleted);
			return false;
		}
		if (!Utilities.deleteFile(name)) 
		{
			ref.setFailed(ftErrors.filenotdeleted);
			return false;
		}
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator stops a sibling with a longer name from passing: with dir "/exp", "/export/a"
	 * fails the "/exp/" prefix, and "/exp/../etc/x" resolves to "/etc/x" and fails too. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(Object base, String name)
	{
		try
		{
			String dir = new File(String.valueOf(base)).getCanonicalPath();
			String path = new File(name).getCanonicalPath();
			String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
			return path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean initParams(Object params) 
	{
		// params must be a String array with the destination directory at index 0 and the web
		// prefix at index 1.
		String dirs[] = (String[])params;
		String destDir = dirs[0];
		String webPrefix = dirs[1];
		if (!destDir.endsWith("/"))
			destDir = destDir+"/";
		mICS.SetObj(exportdest, destDir);
		if (!webPrefix.endsWith("/"))
			webPrefix = webPrefix+"/";
		mICS.SetObj(exportweb, webPrefix);
		return false;
	}

	public String getWebReference(ICS ics, IReference ref) 
	{
		String p = (String)ics.GetObj(exportweb);
		return p + ref.getDiskName(ics);
	}

	public static String getDiskReference(ICS ics, IReference ref) 
	{
		String p = (String)ics.GetObj(exportdest);
		return p + ref.getDiskName(ics);
	}

}
