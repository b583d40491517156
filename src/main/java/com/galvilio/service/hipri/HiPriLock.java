package com.galvilio.service.hipri;

/**
 * Simple interface allowing to create locks to acquire HiPri mobile network.
 */
public class HiPriLock {
    /**
     * Keeps this lock to at most one maintainer reference, so repeated acquire or release calls
     * never change the count twice.
     */
    private boolean acquired = false;
    private final HiPriMaintainer hiPriMaintainer;

    protected HiPriLock(final HiPriMaintainer hipriMaintainer) {
        hiPriMaintainer = hipriMaintainer;
    }

    /**
     * Releases on garbage collection so a forgotten lock does not keep the maintainer running.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Acquires HiPri resource. Must be manually released later.
     */
    public synchronized void acquire() {
        if (acquired) {
            return;
        }

        hiPriMaintainer.ref();
        acquired = true;
    }

    /**
     * Releases HiPri resource. Does nothing if it was not acquired.
     */
    public synchronized void release() {
        if (!acquired) {
            return;
        }

        acquired = false;
        hiPriMaintainer.deref();
    }

    /**
     * Releases HiPri resource after given time. Does nothing if it was not acquired.
     * <p>
     * If called with a greater time than a pending release, it will override the previous one.
     * If called with a smaller or equal time, the pending release is kept.
     *
     * @param millis Timeout to release resource (in milliseconds)
     */
    public synchronized void releaseAfter(long millis) {
        if (!acquired) {
            return;
        }

        // Cleared at once so a later release() cannot deref a second time. The maintainer drops
        // this reference when the delay ends.
        acquired = false;
        hiPriMaintainer.derefAfter(millis);
    }

    /**
     * @return Whether this lock has acquired a resource from hiPriMaintainer.
     */
    public synchronized boolean isHeld() {
        return acquired;
    }
}
