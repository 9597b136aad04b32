package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;

/**
 * Factory interface for {@link EventItem} representations of the system events.
 * 
 */
public interface SystemEventFactory {

	/**
	 * Retrieves the system events and constructs an {@link EventItem} for each.
	 * 
	 * @return a {@link Map} containing the name of the {@link EventItem} as the
	 *         key and {@link EventItem} as the value.
	 */
	public Map<String, EventItem> getSystemEvents();

}
