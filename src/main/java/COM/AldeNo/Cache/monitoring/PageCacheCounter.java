/*
 * Tallies page cache activity (pages added, expired, selected by id and selected by date) in
 * atomic ints that concurrent callers can update without locking. Management clients read the
 * tallies and reset them through the interface. The update methods are only on the class, and
 * getDeletedCount reads a counter that no method here changes.
 */
package COM.AldeNo.Cache.monitoring;

import java.util.concurrent.atomic.AtomicInteger;

public class PageCacheCounter implements PageCacheCounterMBean {
    private AtomicInteger addedCount = new AtomicInteger(0);
    private AtomicInteger expiredCount = new AtomicInteger(0);
    private AtomicInteger deletedCount = new AtomicInteger(0);
    private AtomicInteger selectedByIdCount = new AtomicInteger(0);
    private AtomicInteger selectedByDateCount = new AtomicInteger(0);

    public PageCacheCounter() {
    }

    @Override
    public void reset() {
        addedCount.set(0);
        expiredCount.set(0);
        deletedCount.set(0);
        selectedByIdCount.set(0);
        selectedByDateCount.set(0);
    }

    @Override
    public int getAddedCount() {
        return addedCount.get();
    }

    @Override
    public int getSelectedByIdCount() {
        return selectedByIdCount.get();
    }

    @Override
    public int getSelectedByDateCount() {
        return selectedByDateCount.get();
    }

    @Override
    public int getExpiredCount() {
        return expiredCount.get();
    }

    @Override
    public int getDeletedCount() {
        return deletedCount.get();
    }

    /**
     * Adds exactly one per call, while the other update methods add a whole batch.
     */
    public void addedPage() {
        addedCount.incrementAndGet();
    }

    /**
     * Adds the batch size, so 3 earlier expiries followed by expiredPages(5) reports 8. A negative
     * count lowers the total, and int overflow wraps.
     */
    public void expiredPages(int count) {
        expiredCount.addAndGet(count);
    }

    public void countSelectedById(int count) {
        selectedByIdCount.addAndGet(count);
    }

    public void countSelectedByDate(int count) {
        selectedByDateCount.addAndGet(count);
    }
}
