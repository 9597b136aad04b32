package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Util.TimePattern;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A default, minimal {@link COM.AldeNo.Platform.SystemEvents.EventExecutor} 
 * which uses a cached, expandable thread pool to execute the given {@link COM.AldeNo.Platform.SystemEvents.EventItem}, 
 * setting its next execution time on its {@code nextTimeToRun} member.  
 * 
 */
class SimpleEventExecutor implements EventExecutor {

	/**
	 * A cached pool which gives threads a recognizable name.
	 */
	private static ExecutorService exec = Executors.newCachedThreadPool(new ThreadFactory() {

		// Wraps the default factory so threads keep its numbering and get a suffix, e.g.
		// "pool-1-thread-1-Event-SimpleEventExecutor".
		private final ThreadFactory tf = Executors.defaultThreadFactory();
		@Override
		public Thread newThread(Runnable r) {
			Thread ret = tf.newThread(r);
			ret.setName(ret.getName() + "-Event-SimpleEventExecutor");
			return ret;
		}
	});

	/**
	 * A far-future bound used when searching for the next match of a time pattern.
	 */
	private static final long TEN_YEARS_WORTH_OF_MILLISECONDS = 315360000000L;
	
	/**
	 * Set before handing the event to the pool, so the value is already in place when the task
	 * starts on a pool thread.
	 */
	@Override
	public void execute(EventItem event) {
		// On submission to the executor, set the nextTimeToRun to the next time that will match the scheduling pattern from right "now"
		long nextTimeToRun = _recalcNextRunTime(event.getTimePattern());
		event.getNextTimeToRun().set(nextTimeToRun);
		exec.execute(event);
	}

	@Override
	public void reset(EventItem event) {
		// nothing
	}

	@Override
	public void cleanup(EventItem event) {
		// nothing
	}

	/**
	 * Calculate the next time to run an event item.
	 * @param timePattern the {@link java.lang.String} containing the schedule
	 * @return the next time the {@link COM.AldeNo.Platform.SystemEvents.EventItem} should run
	 */
	private long _recalcNextRunTime(String timePattern) {
		TimePattern pat = TimePattern.valueOf(timePattern);
		// Searches only from now to ten years ahead. 315360000000 ms is 3650 days × 86,400,000 ms,
		// with leap days ignored.
		Date ret = pat.nextMatch(Calendar.getInstance().getTime(),
				new Date(System.currentTimeMillis() + TEN_YEARS_WORTH_OF_MILLISECONDS));
		return ret.getTime();
	}

	
}
