/*
 * Counts cache lookups by outcome (memory hits, database hits and misses) in three atomic longs,
 * so concurrent callers can increment without locking. The add methods are only on the class;
 * management clients see the reads and reset through the interface.
 */
package COM.AldeNo.Cache.monitoring;

import java.util.concurrent.atomic.AtomicLong;

public class HitMissCounter implements HitMissCounterMBean {
    private AtomicLong memHitCount = new AtomicLong(0l);
    private AtomicLong dbHitCount  = new AtomicLong(0l);
    private AtomicLong missCount   = new AtomicLong(0l);

    /**
     * Clears the counters one after another, so a reader running at the same time can see some
     * cleared and others not yet cleared.
     */
    @Override
    public void reset() {
        memHitCount.set(0l);
        dbHitCount.set(0l);
        missCount.set(0l);
    }

    public void addMemHit() {
        memHitCount.incrementAndGet();
    }

    public void addDbHit() {
        dbHitCount.incrementAndGet();
    }

    @Override
    public long getDbHitCount() {
        return dbHitCount.get();
    }

    @Override
    public long getMemHitCount() {
        // Memory hits only: 10 memory hits and 3 misses report 10.
        return memHitCount.get();
    }

    @Override
    public long getMissCount() {
        return missCount.longValue();
    }

    public void addMiss() {
        missCount.incrementAndGet();
    }
}
