/*
 * Describes a scheduled system event as a Runnable with name, type, enabled flag, time pattern,
 * target and string parameters. It also holds two atomic holders, next run time in milliseconds
 * and a running flag, which HeartBeat and the executors update in place with set.
 */
package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public interface EventItem extends Runnable {
  public String getName();
  public void setName(String name);
  public int getType();
  public void setType(int type);
  public boolean isEnabled();
  public void setEnabled(boolean enabled);
  public String getTimePattern();
  public void setTimePattern(String timePattern);
  public String getTarget();
  public void setTarget(String target);
  public Map<String, String> getParams();
  public void setParams(Map<String, String> params);
  public AtomicLong getNextTimeToRun();
  public void setNextTimeToRun(AtomicLong atomicLong);
  public AtomicBoolean getRunning();
  public void setRunning(AtomicBoolean running);
}
