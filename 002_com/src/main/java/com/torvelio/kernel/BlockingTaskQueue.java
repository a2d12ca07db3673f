/*
 * Adds a bounded-wait insert to TaskQueue: forceOffer delegates to the inherited timed offer,
 * using a timeout fixed at construction.
 */
package com.torvelio.kernel;

import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

public class BlockingTaskQueue<E> extends TaskQueue<E> {
    final long _timeout;

    public BlockingTaskQueue(int capacity, long timeout) {
        super(capacity);
        // Stored in nanoseconds, e.g. 5 ms becomes 5000000.
        _timeout = TimeUnit.MILLISECONDS.toNanos(timeout);
    }

    public boolean forceOffer(E o) {
        try {
            return super.offer(o, _timeout, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // Interruption counts as a failed insert.
            return false;
        }
    }
}
