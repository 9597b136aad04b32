package COM.AldeNo.Platform.SystemEvents;

/**
 * HeartBeat calls reset when an item is new or edited, execute when it is due, and cleanup once it
 * is gone. DeleteEvent also calls cleanup.
 */
public interface EventExecutor {

	/**
	 * Method called to execute this event. Implementations
	 * essentially decide if the event should be executed. Some 
	 * implementations also take an extra step of clustered coordination
	 * to ensure that only one cluster member executes the event for the whole cluster.
	 */
	void execute(EventItem t);
	
	/**
	 * Method called to ensure that this event will next execute based on its defined 
	 * time pattern. The precise behavior is defined by concrete implementations
	 * of this interface.
	 */
	void reset(EventItem t);
	
	/**
	 * Method called to cleanup and remnants of this event. Typically
	 * concrete implementations will invoke cleanup of cache/locks.
	 */
	void cleanup(EventItem t);
	
}
