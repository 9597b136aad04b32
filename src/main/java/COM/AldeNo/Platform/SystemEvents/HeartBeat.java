package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Util.TimePattern;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each tick syncs the in-memory copy with the factory's events, starts the due ones, and cleans up
 * those that are gone.
 */
public class HeartBeat implements Runnable {
	private EventExecutor exec;
	private SystemEventFactory fct;
	// keep an internal copy to detect edits to the system events.
	private Map<String, EventItem> memoryMap = new ConcurrentHashMap<String, EventItem>();
	private static final long TEN_YEARS_WORTH_OF_MILLISECONDS = 315_360_000_000L;
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
	
	public HeartBeat(EventExecutor exec, SystemEventFactory fct) {
		this.exec = exec;
		this.fct = fct;
	}

	public void run() {

		Map<String, EventItem> events = fct.getSystemEvents();
		long curTime = System.currentTimeMillis();
		if ( log.isDebugEnabled()) {
			log.debug("Heartbeat started at " + curTime);
		}

		// the idea is
		// #1 is the stored copy of events out of date
		// #2 if yes, then recalculate the next time to run and current the copy of event time,
		// based on the current evaluation time
		// #3 if the scheduled time has come, run the event,or
		// #4 don't run the event yet.

		// handle edits.
		for (String eventName : events.keySet()) {
			EventItem item = events.get(eventName);
			// Disabled events leave memory without cleanup. Re-enabling one makes it look new, so
			// its time is recalculated.
			if ( !item.isEnabled() ) {
				// if disabled, remove it
				EventItem old = memoryMap.remove(eventName);
				if ( null != old && log.isDebugEnabled()) {
					log.debug("Event " + eventName + " is disabled, removed from memory.");
				}
				continue;
			}

			// An equal stored item is kept along with its next time and running flag. Any state on
			// the freshly loaded item is ignored.
			if ( !item.equals(memoryMap.get(eventName))) {
				// the event is new or has been edited,
				// we need to recalculate the execution time
				long nextTimeToRun = _recalcNextRunTime(item.getTimePattern());
				item.getNextTimeToRun().set(nextTimeToRun);
				memoryMap.put(eventName, item);
				// Lets the executor rewrite shared state, such as the cluster's next-run file.
				exec.reset(item);
				if ( log.isDebugEnabled()) {
					log.debug(eventName + " has been re-calibrated. " + item );
				}
			}

			// should we run?
			EventItem inMemoryItem = memoryMap.get(eventName);
			// Uses the time taken at the start of this pass.
			if ( curTime >= inMemoryItem.getNextTimeToRun().longValue() ) {
					if ( log.isDebugEnabled()) {
						log.debug("Attempting to run event " + eventName + " current time:" + curTime + " Scheduled time:" 
													+ inMemoryItem.getNextTimeToRun() );
					}
					// getAndSet checks and claims in one step. The executor is responsible for
					// clearing the flag.
					if ( !inMemoryItem.getRunning().getAndSet(true) ) {
						if ( log.isDebugEnabled()) {
							log.debug("Event " + inMemoryItem + " starting");
						}
						// OK it was not running, run it now.
						exec.execute(inMemoryItem);
					} else {
						if ( log.isDebugEnabled()) {
							log.debug("Skipped running event " + eventName + " as an earlier instance is still running.");
						}						
					}
			}
		}

		// all deleted events, find out by removing remaining keys from other keys
		Set<String> memorySet = new TreeSet<String>(memoryMap.keySet());
		memorySet.removeAll(events.keySet());
		for ( String e : memorySet) {
			if ( log.isDebugEnabled()) {
				log.debug("The system detected that event " + e + " no longer exists. Performing cleanup.");
			}
			EventItem item = memoryMap.get(e);
			exec.cleanup(item);
			memoryMap.remove(e);
		}

	}


	/**
	 * Finds the next match from now up to ten years ahead, the same horizon as the file executor.
	 */
	private long _recalcNextRunTime(String timePattern) {
		TimePattern pat = TimePattern.valueOf(timePattern);
		Date ret = pat.nextMatch(Calendar.getInstance().getTime(),
							new Date (System.currentTimeMillis() + TEN_YEARS_WORTH_OF_MILLISECONDS));
		return ret.getTime();
	}

}
