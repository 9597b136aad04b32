/*
 * Coordinates event runs across cluster members through a shared sync folder, where
 * event/lock/<name>.nextruntime holds each event's next run time in milliseconds. execute reads
 * that time and, once it has passed, writes the following time and hands the run to a background
 * pool. There a file lock on the shared file decides which holder runs the event. reset rewrites
 * the time under the event's lock file, and cleanup deletes the time file.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class FileSystemBasedClusteredEventExecutor implements EventExecutor {

	/**
	 * Static, so all instances share one cached pool; its daemon threads do not hold the JVM open.
	 */
	private static ExecutorService exec = 
		Executors.newCachedThreadPool( new ThreadFactory() {
						private final ThreadFactory tf = Executors.defaultThreadFactory();
						public Thread newThread(Runnable r) {
							Thread ret = tf.newThread(r);
							ret.setDaemon(true);
							ret.setName(ret.getName() + "-FileSystemBasedClusteredEventExecutor");
							return ret;
						}
				});
	
	private String _syncFolder;
	private static final String eventDir = "event";
	private static final String eventLockDir = "lock";
	/**
	 * Ten 365-day years, 10 × 365 × 86,400,000 ms, bounding how far ahead the next pattern match
	 * is searched.
	 */
	private static final long TEN_YEARS_WORTH_OF_MILLISECONDS = 315_360_000_000L;
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
	
	FileSystemBasedClusteredEventExecutor(String syncFolder) {
		this._syncFolder = syncFolder;
	}
	
	public void execute(EventItem eventItem) {
		// With sync folder /sync and separator '/', event Nightly gets lock path
		// /sync/event/lock/Nightly and shared file /sync/event/lock/Nightly.nextruntime.
		String lockFile = _syncFolder + File.separatorChar + eventDir + File.separatorChar
						+ eventLockDir + File.separatorChar + eventItem.getName();
		String sharedFile = lockFile + ".nextruntime";
		if ( log.isDebugEnabled()) {
			log.debug("Executing " + eventItem.getName() + " with FileSystemBasedClusteredEventExecutor");
			log.debug("Lock file is " + lockFile);
		}	
		_maybeRunEvent(sharedFile, eventItem);
	}

	public void reset(EventItem t) {
		String lockFile = _syncFolder + File.separatorChar + eventDir + File.separatorChar
				+ eventLockDir + File.separatorChar + t.getName();
		String sharedFile = lockFile + ".nextruntime";

		
		// A return of 1 is treated as holding the lock; otherwise reset leaves the shared file as
		// it was and does not retry.
		if ( ftFileLock.lockFileName(lockFile, true) == 1 ) {
			try {
				long nextTimeToRun = _recalcNextRunTime(t.getTimePattern());
				ftUtil.writeFile(sharedFile, nextTimeToRun + "");
				if ( log.isDebugEnabled()) {
					log.debug("Event " + t.getName() + " was reset");
				}
			} finally {
				ftFileLock.lockFileName(lockFile, false);
			}
		}
		
	}

	public void cleanup(EventItem t) {
		String lockFile = _syncFolder + File.separatorChar + eventDir + File.separatorChar
				+ eventLockDir + File.separatorChar + t.getName();
		String sharedFile = lockFile + ".nextruntime";
	
		// Only the time file is removed, and no lock is taken first.
		ftUtil.deletefile(sharedFile);	
	}

	/**
	 * Every exit clears the running flag except the hand-off to LockingCallable, which clears it
	 * when done, so HeartBeat can start the event again.
	 */
	private void _maybeRunEvent(String sharedFile, final EventItem eventItem) {

		File f = new File(sharedFile);
		try {
			if ( !f.exists()) {
				f.createNewFile();
			}
		} catch (IOException ex) {
			eventItem.getRunning().set(false);
			log.error("Unable to create file for keeping track of event times. Abortng event execution");
			return;
		}
		
		String value = ftUtil.readFile(sharedFile);

		// -1 marks that no shared time was read, because the file was empty or its text did not
		// parse as a long.
		long timeToRun = -1;
		if ( null != value && value.length() > 0 ) {
			try {
				timeToRun = Long.parseLong(value);
			} catch (NumberFormatException ex) {
				log.error("error reading next run time from shared location ", ex);
			}
		} else {
			log.warn("File " + sharedFile + " either does not exist, empty or the Java was unable to read. "
					+"An attempt to recover from this condition will be made now by resetting the state of the file.");
				// The empty file is refilled with a fresh time, yet timeToRun stays -1, so this
				// pass decides by the item's in-memory time.
				long nextTimeToRun = _recalcNextRunTime(eventItem.getTimePattern());
				ftUtil.writeFile(sharedFile, nextTimeToRun + "");
		}

		if ( -1 == timeToRun ) {
			timeToRun = eventItem.getNextTimeToRun().longValue();
		}

		long currentTime = System.currentTimeMillis();
		// If the file holds 5000 and the clock reads 6000, the next time is written before the run
		// is submitted, so other members see it as not yet due; at 4000 the item adopts 5000 and
		// is skipped.
		if ( currentTime >=  timeToRun ) {
			long nextTimeToRun = _recalcNextRunTime(eventItem.getTimePattern());
			ftUtil.writeFile(sharedFile, nextTimeToRun + "");
			eventItem.getNextTimeToRun().set(nextTimeToRun);

			// now do the actual execution... no need to do this on
			// this time thread. 
			exec.submit(new LockingCallable(sharedFile, eventItem));
		} else {
				eventItem.getNextTimeToRun().set(timeToRun);
				eventItem.getRunning().set(false);
				log.info("Event " + eventItem.getName() + " was not executed as another cluster member has executed it.");
				log.info("Next attempt to run it will be around " + new Date(timeToRun));
		}
		
	}

	private static class LockingCallable implements Callable<Boolean> {
		private String fileToLock;
		private EventItem toCall;
		LockingCallable(String fileToLock, EventItem toCall) {
			this.fileToLock = fileToLock;
			this.toCall = toCall;
		}
		
		public Boolean call() throws Exception {
			boolean ret = false;
			
			if ( ftFileLock.lockFileName(fileToLock, true) == 1 ) {
				if ( log.isDebugEnabled()) {
					log.debug("Lock obtained successfully for " + fileToLock);
				}
				
				try { 	
					long nextTimeToRun = _recalcNextRunTime(toCall.getTimePattern());
					// reset writes the same file under the event's lock file; that lock is taken
					// here only for the write, so a reset is not locked out while the event runs.
					String lockFile = fileToLock.substring(0, fileToLock.length() - ".nextruntime".length());
					if ( ftFileLock.lockFileName(lockFile, true) == 1 ) {
						try {
							ftUtil.writeFile(fileToLock, nextTimeToRun + "");
						} finally {
							ftFileLock.lockFileName(lockFile, false);
						}
					}
					// The in-memory time advances even when the inner lock was refused and the
					// file keeps its earlier value.
					toCall.getNextTimeToRun().set(nextTimeToRun);

					if ( log.isDebugEnabled()) {
						log.debug("About to run event " + toCall.getName());
					}
					toCall.run();
					ret = true;
				} finally  {
					// Runs even when run throws, so the lock is released and the running flag
					// cleared before the exception leaves call.
					ftFileLock.lockFileName(fileToLock, false);
					toCall.getRunning().set(false);
				}

			} else {
				// the lock is held elsewhere: don't run, only recalculate
				// and set the next run time
				long nextTimeToRun = _recalcNextRunTime(toCall.getTimePattern());
				// Without running, this member still moves its in-memory time to the next match
				// and waits for it.
				toCall.getNextTimeToRun().set(nextTimeToRun);
				toCall.getRunning().set(false);
				if ( log.isDebugEnabled()) {
					log.debug("Lock is held by another process. Event times recalculated for next run " + toCall);
				}
			}
			
			return ret;
		}


	}

	/**
	 * Returns, in epoch milliseconds, the time pattern's next match as found by
	 * TimePattern.nextMatch between now and ten years ahead.
	 */
	private static long _recalcNextRunTime(String timePattern) {
		TimePattern pat = TimePattern.valueOf(timePattern);
		Date ret = pat.nextMatch(Calendar.getInstance().getTime(),
							new Date (System.currentTimeMillis() + TEN_YEARS_WORTH_OF_MILLISECONDS));
			return ret.getTime();
	}

	
}
