/*
 * Extends TaskQueue with an offer that waits a fixed time for free space instead of failing at
 * once.
 */
package com.torvelio.kernel;

import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

/**
 * The class represents a blocking task queue. force rejection by forceOffer If
 * a timeout occurred
 */
public class BlockingTaskQueue extends TaskQueue {
    /**
     * Stored in nanoseconds, converted once here; e.g. a 500 ms timeout becomes 500000000 and is
     * passed with NANOSECONDS.
     */
    public final long _timeout;

    public BlockingTaskQueue(int capacity, long blockingTimeout) {
        super(capacity);
        this._timeout = TimeUnit.MILLISECONDS.toNanos(blockingTimeout);
    }

    /**
     * Offers the object, waiting up to the blocking timeout for space.
     *
     * @return false if the timeout elapsed or the thread was interrupted
     */
    public boolean forceOffer(Object o) {
        try {
            // An interrupt yields false, the same result as a timeout, so callers cannot tell the
            // two apart.
            return super.offer(o, this._timeout, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ie) {
            return false;
        }
    }
}
