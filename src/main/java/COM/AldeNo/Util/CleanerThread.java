package COM.AldeNo.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The cleaner thread wakes up periodically and removes expired objects
 * from the timed hash tables.
 */
class CleanerThread extends Thread {
    private volatile Log log_rscache = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");

    private volatile boolean m_bRun = true;
    /**
     * The default interval is 3600000 ms, one hour.
     */
    private volatile long mSleepTime = 3600000;

    public CleanerThread() {
    }

/**
 * Kills the cleaner thread.
 * The thread should not be started again once killed.
 */
public void kill()
    {
        // The flag is cleared before the interrupt, so the woken loop sees false and exits without
        // processing.
        m_bRun = false;
        interrupt();
    }

/**
 * Sets the time in milliseconds that the thread should wait between runs.
 * @param milliseconds time to wait
 */
void setSleepTime(long milliseconds)
    {
        if(log_rscache.isDebugEnabled()) {
            StringBuilder bf = new StringBuilder("Cache cleaner thread ");
            bf.append("sleep time changed from ").append(mSleepTime);
            bf.append("ms to ").append(milliseconds).append("ms.");
            log_rscache.debug(bf);
        }
        // The interrupt wakes the sleeping thread. The new interval applies from then on, and one
        // check runs immediately.
        mSleepTime = new Long(milliseconds);
        interrupt();
    }

    @Override
	public void run()
{
	// Each cycle sleeps, then checks. An interrupt that lands during process() makes the next
	// sleep throw at once, so another check follows immediately.
	while(m_bRun)
    {
        try {
            Thread.sleep(mSleepTime);
            process();
        }
        catch(InterruptedException exception)
        {
			log_rscache.debug("Cache cleaner thread interrupted.");

			if (m_bRun)
                process();
        }
    }
}

private void process()
{
    // Runtime exceptions are logged and swallowed so that the thread keeps running.
    try
    {
		log_rscache.debug("Cache cleaner thread checking for expired objects...");

        ftTimedHashtable.CheckForExpired();
    }
    catch(RuntimeException ex)
    {
		log_rscache.warn("Exception thrown while checking for expired objects.",ex);
    }
}

} // End of Class CleanerThread.
