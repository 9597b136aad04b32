package COM.AldeNo.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File locker based on java.nio file locks, using a ".ftlock" file next to the locked file.
 */
public class NioFileLock
    implements ftFileLock.IFileLocker
{

    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.filelock");

    /**
     * One entry per canonical lock file that this JVM has locked. Every access is synchronized on
     * this map.
     */
    private static final HashMap<File, LockFile> s_hLocks = new HashMap<File, LockFile>();


    /**
     * Locks a file if bLock is true and unlocks if bLock is false.
     * Returns 1 on success, 0 if there was nothing to do and -1 on failure.
     */
    @Override
    public int lockFile(String filename, boolean bLock)
    {
        if (bLock)
        {
            return _lockFile(filename);
        }
        else
        {
            return _unlockFile(filename);
        }
    }

    /**
     * The lock is held per JVM, not per thread. A second thread asking for the same file gets 0,
     * the same result as a lock held by another process.
     */
    private int _lockFile(String filename)
    {
        // The canonical path lets different spellings of the same file share one map entry.
        File file = _getOsSafeFile(filename + ".ftlock");

        synchronized (s_hLocks)
        {

            LockFile lockFile = s_hLocks.get(file);

            // The map must be checked first, because FileChannel.tryLock throws
            // OverlappingFileLockException if this JVM already holds the lock.
            if (lockFile != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("File [" + file.getAbsolutePath() + "] already locked by this virtual machine");
                }
                // Already locked by this virtual machine.  We have
                // nothing to do here.
                return 0;
            }
            else
            {
                try
                {
                    lockFile = new LockFile(file);
                    // On refusal, lock() closes the file and invalidates the object, so it is not
                    // kept in the map.
                    if (lockFile.lock())
                    {
                        s_hLocks.put(file, lockFile);
                        if (log.isDebugEnabled())
                        {
                            log.debug("File [" + file.getAbsolutePath()
                                    + "] successfully locked by this virtual machine.");
                        }
                        // Successfully locked file.  Return as much.
                        return 1;
                    }
                    else
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("File [" + file.getAbsolutePath() + "] already locked by another virtual machine.");
                        }
                        return 0;
                    }
                }
                catch (NioFileLockException e)
                {
                    log.error("Unexpected failure locking file", e);
                    return -1;
                }
            }
        }
    }

    /**
     * Only a lock taken by this JVM can be released; 0 means there was none.
     */
    private int _unlockFile(String filename)
    {
        File file = _getOsSafeFile(filename + ".ftlock");

        synchronized (s_hLocks)
        {

            LockFile lockFile = s_hLocks.get(file);
            if (lockFile != null)
            {
                try
                {
                    try
                    {
                        lockFile.unlock();
                        if (log.isDebugEnabled())
                        {
                            log.debug("File [" + file.getAbsolutePath()
                                    + "] successfully unlocked by this virtual machine");
                        }
                        return 1;
                    }
                    catch (NioFileLockException e)
                    {
                        log.error("Unexpected failure unlocking file", e);
                        return -1;
                    }
                }
                finally
                {
                    // Note: It is important to remove it regardless of any exceptions
                    // in the unlock attempt.  If it isn't removed, and someone creates another,
                    // attempts to lock will erroneously return failure.
                    s_hLocks.remove(file);
                }
            }
            else
            {
                // Nothing to unlock.
                if (log.isDebugEnabled())
                {
                    log.debug("File [" + file.getAbsolutePath() + "] is not locked by this virtual machine."
                            + "  Unlock has nothing to do.");
                }
                return 0;
            }
        }
    }

    /**
     * Updates the time on a lock file.
     * @see COM.AldeNo.Util.ftFileLock.touchFile(String)
     */
    @Override
    public boolean touchFile(String filename)
    {
        File file = _getOsSafeFile(filename + ".ftlock");

        LockFile lockFile;

        synchronized (s_hLocks)
        {
            // Intentionally retrieve the lock file in
            // a synchronized block, because otherwise we
            // have a race condition with 3 possible defects:
            // 1.  Attempting to touch file that was just unlocked in
            //     another thread.
            // 2.  The other thread could create the lock anew while
            //     we are touching it erroneously.
            // 3.  The other thread could create the lock anew, and attempt
            //     to lock it synchronously, with both of us succeeding.
            lockFile = s_hLocks.get(file);
        }
        // The above synchronized block is for access to s_hLocks.  Access to the
        // state of lockFile is synchronized by LockFile itself.
        if (lockFile == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't touch file [" + file.getAbsolutePath() + "] because it is not locked by this virtual machine.");
            }
            return false;
        }
        else
        {
            try
            {
                // Each touch writes one zero byte at the file pointer, so the lock file grows by
                // one byte per call.
                lockFile.touch();
                if (log.isDebugEnabled())
                {
                    log.debug("Touched file [" + file.getAbsolutePath() + "].");
                }
                return true;
            }
            catch (NioFileLockException n)
            {
                log.error("Unexpected failure touching file", n);
                return false;
            }
        }
    }

    /**
     * Returns the time a lock file was last touched.  Note that it is recommended that you call touchFile(String)
     * recently before making this call.  Otherwise, the behavior of this method will vary across platforms.
     *
     * @see COM.AldeNo.Util.ftFileLock.getFileTouchTime(String)
     */
    @Override
    public long getFileTouchTime(String filename)
    {
        File file = _getOsSafeFile(filename + ".ftlock");

        LockFile lockFile;

        synchronized (s_hLocks)
        {
            lockFile = s_hLocks.get(file);
        }

        // 0 is returned when the file is not locked by this virtual machine or
        // its last modified time can't be read.
        if (lockFile == null)
        {
            return 0;
        }
        else
        {
            try
            {
                return lockFile.lastModified();
            }
            catch (NioFileLockException e)
            {
                log.error("Unexpected failure getting file last modified time", e);
                return 0;
            }
        }
    }


    /**
     * A canonicalization failure becomes an unchecked IllegalArgumentException, which the public
     * methods do not catch.
     */
    private static File _getOsSafeFile(String path)
        throws IllegalArgumentException
    {
        try
        {
            return new File(ftUtil.osSafeSpec(path)).getCanonicalFile();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Failure resolving file path" + path, e);
        }
    }

    private static class NioFileLockException
        extends Exception
    {
        private File file;

        /**
         * file must not be null, because getMessage reads its path.
         */
        private NioFileLockException(String message, File file, Throwable cause)
        {
            super(message, cause);
            this.file = file;
        }

        @Override
        public String getMessage()
        {
            return super.getMessage() + " [File: " + file.getAbsolutePath() + "]";
        }
    }

    /**
     * Wraps one open lock file. lock, touch, lastModified and unlock synchronize on the instance,
     * and once it is invalid every call throws.
     */
    private static class LockFile
    {
        private final File m_File; // immutable
        private final RandomAccessFile m_SynchronousRAFile; // immutable
        private final FileChannel m_Channel; // immutable

        /**
         * Access to this member only by lock() and unlock(), which are synchronized.
         */
        private FileLock m_Lock;

        /**
         * This is a one-way only switch.  Initialized to true, and set to false on lock failure, and during call
         * to unlock().  No methods can be called while isValid is false.
         */
        private volatile boolean isValid;


        private LockFile(File file)
            throws NioFileLockException
        {
            m_File = file;

            File parent = m_File.getParentFile();
            // Missing parent folders are created so the lock file can be opened inside them.
            if (parent != null && !parent.isDirectory())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Creating parent folder for lock file [" + file.getAbsolutePath() + "]");
                }
                if (! parent.mkdirs()) {
                    throw new NioFileLockException("Failure creating parent directory", file, null);
                }
            }

            m_SynchronousRAFile = constructRandomAccessFile(file);
            m_Channel = m_SynchronousRAFile.getChannel();
            m_Lock = null;
            isValid = true;
            log.debug("Created lock file [" + file.getAbsolutePath() + "].");
        }


        private static RandomAccessFile constructRandomAccessFile(File file)
            throws NioFileLockException
        {
            // Let's be robust and make sure this works.  If it fails,
            // retry a few times.
            RandomAccessFile rafile = null;
            final int SLEEP_MILLIS = 25;
            final int RETRY_ATTEMPTS = 400;
            Exception constructionException = null;
            // Up to 400 attempts 25 ms apart, roughly 10 seconds in all. An interrupt during the
            // wait aborts at once.
            for (int attempt = 1; attempt <= RETRY_ATTEMPTS && rafile == null; attempt++) {
                // This is reset on every attempt, so after the loop it is non-null only when the
                // last attempt failed too.
                constructionException = null;
                try {
                    // "rws" writes content and metadata updates synchronously.
                    rafile = new RandomAccessFile(file, "rws");
                } catch (Exception ex) {
                    constructionException = ex;
                    if (log.isWarnEnabled()) {
                        StringBuffer bf = new StringBuffer("Failed to create RandomAccessFile in NioFileLock for [");
                        bf.append(file.getAbsolutePath()).append("].  Attempting a total of ").append(RETRY_ATTEMPTS);
                        bf.append(" times, waiting ").append(SLEEP_MILLIS).append("ms between attempts.  ");
                        bf.append("This failure occurred on attempt number ").append(attempt).append(".");
                        log.warn(bf, ex);
                    }
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException ie) {
                        throw new NioFileLockException("Unexpected InterruptedException thrown while waiting to retry "
                                + "to create RandomAccessFile in FileLock constructor", file, ie);
                    }
                }
            }

            if (constructionException != null) {
                throw new NioFileLockException("Low level failure constructing RandomAccessFile in FileLock constructor."
                        + "  It was attempted a total of " + RETRY_ATTEMPTS + " times, waiting " + SLEEP_MILLIS
                        + " between attempts.", file, constructionException);
            }
            return rafile;
        }



        private synchronized boolean lock()
            throws NioFileLockException
        {
            checkValidity();
            try
            {
                // tryLock does not block; null means another process holds the lock.
                m_Lock = m_Channel.tryLock();
                if (m_Lock != null)
                {
                    return true;
                }
                else
                {
                    // Closing the file also closes its channel. The object is invalid from here on
                    // and must be discarded.
                    m_SynchronousRAFile.close();
                    isValid = false;
                    return false;
                }
            }
            catch (IOException e)
            {
                // The object is discarded by the caller, so the file is closed here as well.
                isValid = false;
                try
                {
                    m_SynchronousRAFile.close();
                }
                catch (IOException closeFailure)
                {
                    log.debug("Failure closing lock file [" + m_File.getAbsolutePath() + "]", closeFailure);
                }
                throw new NioFileLockException("Unexpected failure locking file", m_File, e);
            }
        }


        private synchronized void touch()
            throws NioFileLockException
        {
            checkValidity();
            try
            {
                // Writing to the file updates its last modified time.
                m_SynchronousRAFile.write(0);
            }
            catch (IOException e)
            {
                throw new NioFileLockException("Unexpected failure touching lock file", m_File, e);
            }
        }

        private synchronized long lastModified()
            throws NioFileLockException
        {
            checkValidity();
            long result = m_File.lastModified();
            // File.lastModified returns 0 when the file is missing or cannot be read. That is
            // reported as an error rather than as a time.
            if (result == 0)
            {
                throw new NioFileLockException("Lock file does not exist or an IO exception occurred"
                        + " trying to find out when the file was last modified", m_File, null);
            }
            return result;
        }


        private synchronized void unlock()
            throws NioFileLockException
        {
            checkValidity();

            // Invalidated before the release, so a failed unlock cannot be retried on this object.
            // The caller drops it from the map either way.
            isValid = false;

            try
            {
                // Release the lock and close the file before attempting to delete it.
                try
                {
                    m_Lock.release();
                }
                finally
                {
                    m_SynchronousRAFile.close();
                }

                _deleteLockFile();
            }
            catch (IOException e)
            {
                throw new NioFileLockException("Unexpected failure unlocking file", m_File, e);
            }
        }

        private void _deleteLockFile() throws NioFileLockException
        {
            // Let's be robust and make sure this works.  If this delete attempt fails, sleep
            // and retry to handle temporary failures.
            final int SLEEP_MILLIS = 25;
            final int RETRY_ATTEMPTS = 400;
            boolean isLogged = false;
            boolean bDeletedSuccessfully = false;
            // Same retry budget as construction, about 10 seconds. The file counts as gone if
            // delete succeeds or it no longer exists, for example after another process removed
            // it. The failure is logged only once.
            for (int attempt = 1; attempt <= RETRY_ATTEMPTS && !bDeletedSuccessfully; attempt++)
            {
                bDeletedSuccessfully = m_File.delete();
                if (!bDeletedSuccessfully && m_File.exists())
                {
                    if (!isLogged && log.isDebugEnabled()) {
                        StringBuffer bf = new StringBuffer("Failed to delete lock file in NioFileLock for [");
                        bf.append(m_File.getAbsolutePath()).append("].  Attempting a total of ").append(RETRY_ATTEMPTS);
                        bf.append(" times, waiting ").append(SLEEP_MILLIS).append("ms between attempts.  ");
                        log.debug(bf);
                        isLogged = true;
                    }
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException ie) {
                        throw new NioFileLockException("Unexpected InterruptedException thrown while waiting to "
                                + "retry deleting lock file in unlock()", m_File, ie);
                    }
                }
            }
            if (!bDeletedSuccessfully && m_File.exists()) {
                throw new NioFileLockException("Unexpected failure deleting lock file after unlock: "
                        + m_File.getAbsolutePath() + " was not deleted", m_File, null);
            }
        }


        private void checkValidity()
            throws NioFileLockException
        {
            // isValid only ever changes from true to false.
            if (!isValid)
            {
                throw new NioFileLockException("Internal error: LockFile no longer valid", m_File, null);
            }
        }



    }

}
