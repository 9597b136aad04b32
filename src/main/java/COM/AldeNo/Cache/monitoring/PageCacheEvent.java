/*
 * Records the latest batch event (item count, elapsed time, message) and keeps running totals
 * across events. When the PageCacheEventNotify system property is "true" at construction, each
 * setData also broadcasts a JMX notification. Those notifications carry a sequence number starting
 * at 1 and the latest values as user data. reset clears totals, the latest values and the
 * sequence. reset and the notification sender share the instance monitor, so a reset can't split a
 * send's read-and-increment of the sequence number.
 */
package COM.AldeNo.Cache.monitoring;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

/**
 * Used to broadcast an event with n items, taking t time and an optional message.
 *
 */
public class PageCacheEvent extends NotificationBroadcasterSupport implements PageCacheEventMBean {
    private AtomicLong total;
    private AtomicLong totalTimeTaken;
    private String message;

    private AtomicInteger numItems;
    private AtomicLong timeTaken;
    private long sequenceNumber;
    private final boolean notify;

    public PageCacheEvent() {
        // Read once per instance. Only the exact value "true" turns notifications on, so an absent
        // property or any other value leaves them off.
        notify = "true".equals(System.getProperty("PageCacheEventNotify", "false"));
        total = new AtomicLong(0);
        totalTimeTaken = new AtomicLong(0);

        numItems = new AtomicInteger(0);
        timeTaken = new AtomicLong(0);
        sequenceNumber = 1;
    }

    @Override
    public int getNumItems() {
        return numItems.intValue();
    }

    @Override
    public long getTimeTaken() {
        return timeTaken.longValue();
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Overwrites the latest-event fields and adds to the totals. For example, setData(3, 40, "a")
     * then setData(2, 10, "b") leaves getNumItems 2, getTimeTaken 10, getTotal 5 and
     * getTotalTimeTaken 50.
     */
    @Override
    public void setData(int items, long time, String msg) {
        numItems.set(items);
        timeTaken.set(time);
        message = msg;

        total.addAndGet(items);
        totalTimeTaken.addAndGet(time);
        if (notify) {
            _notify();
        }
    }

    @Override
    public synchronized void reset() {
        total.set(0);
        totalTimeTaken.set(0);
        numItems.set(0);
        timeTaken.set(0);
        sequenceNumber = 1;
        message = "";
    }

    /**
     * Uses the current message as the notification text. Numbering continues from the last send,
     * or from 1 after a reset.
     */
    private synchronized void _notify() {
        final Notification n = new Notification("COM.AldeNo.Cache.PageCacheEvent", this, sequenceNumber++, message);
        // Renders the counters through their toString, e.g. "numItems=3;timeTaken=40".
        n.setUserData("numItems=" + numItems + ";timeTaken=" + timeTaken);
        sendNotification(n);
    }

    @Override
    public long getTotal() {
        return total.longValue();
    }

    @Override
    public long getTotalTimeTaken() {
        return totalTimeTaken.longValue();
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises the one notification type that _notify sends, so the two strings must stay
        // equal.
        String[] types = new String[] {"COM.AldeNo.Cache.PageCacheEvent"};
        String name = Notification.class.getName();
        String description = "Data has changed";
        MBeanNotificationInfo info = new MBeanNotificationInfo(types, name, description);
        return new MBeanNotificationInfo[] {info};
    }

    @Override
    public String toString() {
        return "PageCacheEvent{" +
                "timeTaken=" + timeTaken +
                ", numItems=" + numItems +
                ", message='" + message + '\'' +
                ", totalTimeTaken=" + totalTimeTaken +
                ", total=" + total +
                '}';
    }
}
