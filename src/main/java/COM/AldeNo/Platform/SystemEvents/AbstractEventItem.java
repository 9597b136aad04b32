package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The definition and run state of a scheduled event; subclasses do the event's work in execute().
 * Two items are equal when they are of the same class with the same definition (name, type,
 * enabled, time pattern, target and parameters): HeartBeat keeps an equal item it already holds,
 * with its next run time and running flag, and recalculates the time of an item that differs.
 */
abstract class AbstractEventItem implements EventItem {
	private String name;
	private int type;
	private boolean enabled;
	private String timePattern;
	private String target;
	private Map<String, String> params;
	private AtomicLong nextTimeToRun = new AtomicLong();
	private AtomicBoolean running = new AtomicBoolean();

	/**
	 * Does the event's work.
	 */
	protected abstract void execute();

	/**
	 * Runs execute() and then clears the running flag that was set before the run, also when
	 * execute() throws.
	 */
	public void run() {
		try {
			execute();
		} finally {
			running.set(false);
		}
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getTimePattern() { return timePattern; }
	public void setTimePattern(String timePattern) { this.timePattern = timePattern; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public Map<String, String> getParams() { return params; }
	public void setParams(Map<String, String> params) { this.params = params; }
	public AtomicLong getNextTimeToRun() { return nextTimeToRun; }
	public void setNextTimeToRun(AtomicLong nextTimeToRun) { this.nextTimeToRun = nextTimeToRun; }
	public AtomicBoolean getRunning() { return running; }
	public void setRunning(AtomicBoolean running) { this.running = running; }

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		AbstractEventItem e = (AbstractEventItem) o;
		return Objects.equals(name, e.name) && type == e.type && enabled == e.enabled
				&& Objects.equals(timePattern, e.timePattern) && Objects.equals(target, e.target)
				&& Objects.equals(params, e.params);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type, enabled, timePattern, target, params);
	}

	@Override
	public String toString() {
		return "[name=" + name + ", type=" + type + ", enabled=" + enabled + ", times=" + timePattern
				+ ", target=" + target + ", params=" + params + ", next=" + nextTimeToRun + ", running=" + running + "]";
	}
}
