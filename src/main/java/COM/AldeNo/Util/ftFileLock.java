/*
 * Gives static access to file locking and hands every call to one IFileLocker, chosen when the
 * class is loaded. A system property selects the native locker, which needs the FTFileLock
 * library. Otherwise an NioFileLock is used and the library check is marked as passed. The native
 * locker makes each native call while holding the iDLLLock monitor, and lockFile first requires
 * the loaded library to report version 6.
 */
package COM.AldeNo.Util;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftFileLock
{
	private static class nativeFileLock implements IFileLocker
	{

		/**
		 * Returns FILELOCKFATALERROR (-1) when the library check fails or any exception is caught;
		 * otherwise it returns whatever the native call gives.
		 */
		public int lockFile(String sFile, boolean bLock)
		{
			int nRC = -1;
			synchronized (iDLLLock)
			{
				try
				{
					checkLoadOk();
					if (!m_bLibraryOk)
						return nRC;
					sFile = ftUtil.osSafeSpec(sFile);
					// The file's folder is passed to ftUtil.ensureFolder before the native lock
					// call.
					ftUtil.ensureFolder(ftUtil.pathFromSpec(sFile));
					nRC = ftFileLock.lockFileNative(sFile, bLock);
				}
				catch (Exception e)
				{
					LogFactory.getLog("com.fatwire.logging.cs.filelock").error("Failure locking file " + sFile, e);
				}
				return nRC;
			}
		}

		/**
		 * Unlike lockFile, this calls the native method without checkLoadOk; any exception is
		 * logged and the method returns false.
		 */
		public boolean touchFile(String sName)
		{
			boolean bRC = false;
			synchronized (iDLLLock)
			{
				try
				{
					bRC = ftFileLock.touchFileNative(sName);
				}
				catch (Exception e)
				{
					LogFactory.getLog("com.fatwire.logging.cs.filelock").error("Failure touching file " + sName, e);
				}
			}
			return bRC;
		}

		/**
		 * Reads the modification time of the name plus the .ftlock suffix, with no native code and
		 * no lock; java.io.File gives 0 when that file is missing.
		 */
		public long getFileTouchTime(String sName)
		{
			long lRC = 0L;
			String sLock = sName + ".ftlock";
			try
			{
				File f = new File(sLock);
				lRC = f.lastModified();
			}
			catch (Exception e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.filelock").error("Failure getting file touch time for " + sName, e);
			}
			return lRC;
		}

		private nativeFileLock()
		{
		}
	}

	public static interface IFileLocker
	{

		public abstract int lockFile(String sFile, boolean bLock);

		public abstract boolean touchFile(String sName);

		public abstract long getFileTouchTime(String sName);
	}


	public ftFileLock()
	{
	}

	public static native int libraryVersionNative();

	public static native int lockFileNative(String sFile, boolean bLock);

	public static native boolean touchFileNative(String sName);

	public static int lockFileName(String sFile, boolean bLock)
	{
		return s_iLocker.lockFile(sFile, bLock);
	}

	public static boolean touchFileName(String sName)
	{
		return s_iLocker.touchFile(sName);
	}

	public static long getFileTouchTime(String sName)
	{
		return s_iLocker.getFileTouchTime(sName);
	}

	static final String SUFFIX = ".ftlock";
	private static boolean m_bLibraryOk = false;
	private static IFileLocker s_iLocker;
	protected static final Integer iDLLLock;
	protected static final int NATIVEMETHODVERSION = 6;
	public static final int FILELOCKSUCCESS = 1;
	public static final int FILELOCKALREADYLOCKED = 0;
	public static final int FILELOCKFATALERROR = -1;

	/**
	 * Only a passed check is cached. While the version differs from 6, or the native call throws,
	 * each call asks the library again.
	 */
	public static boolean checkLoadOk()
	{
		if (!m_bLibraryOk)
		{
			int nVersion = -1;
			try
			{
				nVersion = libraryVersionNative();
			}
			catch (RuntimeException e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.filelock").fatal("Unable to check native library version for nativeFileLock", e);
			}
			catch (Error e)
			{
				LogFactory.getLog("com.fatwire.logging.cs.filelock").fatal("Unable to check native library version for nativeFileLock", e);
			}
			// If a RuntimeException or Error was caught, nVersion stays at -1, so the check fails.
			m_bLibraryOk = nVersion == 6;
		}
		return m_bLibraryOk;
	}

	// Chooses the native locker only when the system property asks for it, otherwise nio locking.
	static 
	{
		Log log = LogFactory.getLog("com.fatwire.logging.cs.filelock");
		if (Boolean.valueOf(System.getProperty("COM.AldeNo.Util.ftFileLock.nativeFileLock")).booleanValue())
		{
			try
			{
				System.loadLibrary("FTFileLock");
			}
			catch (RuntimeException e)
			{
				log.fatal("Unable to load native library FTFileLock in nativeFileLock.  Shouldn't you be using nioFileLock?  Check configuration.", e);
				// Rethrowing makes class initialisation fail, so ftFileLock cannot be used at all
				// when the native locker was requested but the library would not load.
				throw e;
			}
			catch (Error e)
			{
				log.fatal("Unable to load native library FTFileLock in nativeFileLock.  Shouldn't you be using nioFileLock?  Check configuration.", e);
				throw e;
			}
			log.info("FTFileLock library version " + libraryVersionNative() + " loaded.");
			s_iLocker = new nativeFileLock();
		}
		else
		{
			s_iLocker = new NioFileLock();
			log.info("ftFileLock using nio file locking");
			m_bLibraryOk = true;
		}
		// Set after the locker is created; nativeFileLock reads it only inside its methods.
		iDLLLock = Integer.valueOf(0);
	}
}
