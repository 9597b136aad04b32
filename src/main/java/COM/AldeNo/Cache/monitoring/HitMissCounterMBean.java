/*
 * Management view of the hit and miss counters: three reads and a reset, with no increments.
 */
package COM.AldeNo.Cache.monitoring;

public interface HitMissCounterMBean {
    long getDbHitCount();
    long getMemHitCount();
    long getMissCount();

    void reset();
}
