/*
 * Keeps one named piece of cluster state in a file shared through the file system, guarded by a
 * file lock from ftFileLock and by an in-process monitor. getObject hands out one stateObject per
 * name from the synchronizer's objects map, building it with a file name made safe and placed in
 * the sync directory. put writes a value list to the file, retrying while the lock is busy. fetch
 * reads it back only when the file is newer than the last read and no check was made in the last
 * second, otherwise returning an empty list. remove drops the object from the map and then deletes
 * its file.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class stateObject {

	private static final Log                 log                   = LogFactory.getLog("com.fatwire.logging.cs.sync");
	private static final int                 milisecs              = 1000;                                            //updates to within one second ok
	private static final String              s_strExtension        = ".fst";

	private FTValList                        vl                    = null;
	private long                             time                  = 0;
	private String                           lockname;
	private String                           filename;
	/**
	 * Starts five seconds back so the first fetch falls outside the one-second window and reads
	 * the file.
	 */
	long                                     refreshtime           = System.currentTimeMillis() - 5000;

	private Integer                          m_iLock               = new Integer(0);

	// filelock Retry parameters. Can be set via system properties cs.filelockMaxRetries & cs.filelockSleepMillis 
	private static int                       MAXRETRIES            = 10;
	private static long                      RETRYSLEEPMILLIS      = 250;

	static {
		// A value that does not parse leaves the default; the sleep is parsed as an int.
		String retriesStr = System.getProperty("cs.filelockMaxRetries");
		if (ftUtil.goodString(retriesStr)) {
			try {
				MAXRETRIES = Integer.parseInt(retriesStr);
				log.info("Filelock retry count set to " + MAXRETRIES);
			} catch (final NumberFormatException e) {
				log.error("Error parsing MAXRETRIES integer " + retriesStr);
			}
		}
		String retrySleep = System.getProperty("cs.filelockSleepMillis");
		if (ftUtil.goodString(retrySleep)) {
			try {
				RETRYSLEEPMILLIS = Integer.parseInt(retrySleep);
				log.info("Filelock retry sleep (millis) set to " + RETRYSLEEPMILLIS);
			} catch (final NumberFormatException e) {
				log.error("Error parsing RETRYSLEEPMILLIS integer " + retrySleep);
			}
		}
	}

	private boolean delete(boolean doLock, boolean bLock) {
		if (doLock) {
			if (ftFileLock.lockFileName(lockname, false) != 1) {
				log.info("CAN'T UNLOCK " + lockname);
				return false;
			}
		}

		synchronized (m_iLock) {
			ftUtil.deletefile(filename);
		}
		return true;
	}

	private static String fixname(FILESYSTEMClusterSynchronizer fcs, String name) {
		//make valid filename
		if (name.indexOf(':') > -1) {
			name = name.replace(':', '_');
		}
		if (name.indexOf(';') > -1) {
			name = name.replace(';', '-');
		}
		//if this is a bare name, put the file in syncDir
		String p = ftUtil.pathFromSpec(name);
		if (ftUtil.isDirectory(p)) {
			return name;
		}
		ftUtil.ensureFolder(fcs.m_strSyncDir);
		return ftUtil.fileName(fcs.m_strSyncDir + '/', name);
	}

	static final stateObject getObject(FILESYSTEMClusterSynchronizer fcs, String name) {
		stateObject od = (stateObject) fcs.objects.get(name);

		if (od == null) {
			// Checked again under the map's lock so two threads asking for a new name get the same
			// object.
			synchronized (fcs.objects) {
				od = (stateObject) fcs.objects.get(name);
				if (od == null) {
					od = new stateObject(fixname(fcs, name));
					fcs.objects.put(name, od);
				}
			}
		}
		return od;
	}

	stateObject(String basefilename) {
		lockname = basefilename;
		filename = lockname + s_strExtension;
	}

	static boolean remove(FILESYSTEMClusterSynchronizer fcs, String name, boolean doLock, boolean bLock) {
		// Leaving the map first means a later getObject builds a fresh object instead of using
		// this one.
		stateObject od = (stateObject) fcs.objects.remove(name); //no one else can now find it
		if (od != null) {
			return od.delete(doLock, bLock);
		}
		return false;
	}

	boolean put(FTValList params, boolean doLock, boolean bLock) {
		boolean result = true;
		// The lock is kept after a successful write only when doLock and bLock are both set;
		// otherwise, or after any failure, finally releases it.
		boolean unlockOnExit = !doLock || !bLock;
		try {
			String s = ftUtil.stringFromMap(params, true);
			if (doLock) {
				// Lock code 1 means acquired, 0 busy and worth retrying, and anything else stops
				// at once. With the defaults of 10 and 250 ms, a lock that stays busy costs nine
				// sleeps, 2250 ms, before put returns false.
				int iRetry = MAXRETRIES;
				do {
					switch (ftFileLock.lockFileName(lockname, true)) {
						case 0:
							// lock busy: retry after a pause
							result = false;
							--iRetry;
							if (iRetry > 0) {
								try {
									Thread.sleep(RETRYSLEEPMILLIS);
								} catch (final InterruptedException ie) {
									Thread.currentThread().interrupt();
									iRetry = 0;
								}
							} else {
								log.error("Error: could not lock file " + lockname + " after 10 tries.");
								//result is false if we don't succeed after MAXRETRIES
							}
							break;
						case 1:
							result = true;
							break;
						default:
							result = false;
							iRetry = 0;
							log.error("Error: could not lock file " + lockname + " will not retry.");
							break;
					}
				} while (!result && (iRetry > 0));
			}
			if (result) {
				synchronized (m_iLock) {
				if (!ftUtil.writeFile(filename, s)) {
					//apparently put has failed
					unlockOnExit = true;
				} else {
					File file = new File(filename);
					// Recording the file's own timestamp keeps the next fetch from re-reading what
					// this node just wrote.
					time = file.lastModified();
					vl = params;
					refreshtime = System.currentTimeMillis();
				}
				}
			}
		} catch (Exception e) {
			unlockOnExit = true;
			result = false;
		} finally {
			if (unlockOnExit) {
				ftFileLock.lockFileName(lockname, false);
			}
		}
		return result;
	}

	FTValList fetch(boolean doLock, boolean bLock) {
		if (log.isDebugEnabled()) {
			log.debug(">>> modified FILESYSTEMClusterSynchronizer running. stateObject.fetch with doLock=" + doLock + " and bLock=" + bLock);
		}
		boolean errorUnlock = false;
		if (doLock) {
			// A failed lock returns null, unlike the empty list of the unchanged cases; the
			// finally below releases the lock only when bLock was true.
			if (ftFileLock.lockFileName(lockname, bLock) != 1) {
				log.error("CAN'T ???  " + lockname + "[" + bLock + "]");
				return null;
			}
			errorUnlock = bLock;
		}

		FTValList fresh;
		synchronized (m_iLock) {
			try {
				long lNow = System.currentTimeMillis();
				if ((lNow - refreshtime) <= milisecs) {
					//if we've checked in this second, just use old values...
					return new FTValList(); //empty value list
				}
				refreshtime = lNow;
				File file = new File(filename);
				// lastModified is 0 for a missing file, so while time is still 0 a missing file
				// also gives an empty list.
				long modified = file.lastModified();
				if (modified <= time) {
					//...or if we simply haven't been updated
					return new FTValList(); //empty value list
				}

				time = modified;
				vl = fresh = new FTValList();
				String s = ftUtil.readFile(filename);
				ftUtil.seedTo(s, vl, true);
			} finally {
				if (errorUnlock)
					ftFileLock.lockFileName(lockname, false);
			}
		}
		return fresh;
	}
}
