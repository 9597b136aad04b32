/*
 * Management operations for the batch event: latest values, running totals, setData and reset.
 */
package COM.AldeNo.Cache.monitoring;

public interface PageCacheEventMBean {
    int getNumItems();

    long getTimeTaken();

    String getMessage();

    void setData(int items, long time, String msg);

    void reset();

    long getTotal();

    long getTotalTimeTaken();
}
