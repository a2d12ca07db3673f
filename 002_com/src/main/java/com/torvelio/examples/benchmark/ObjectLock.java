package com.torvelio.examples.benchmark;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

/*
 * Tracks the number of worker threads required and the number already started.
 */
public class ObjectLock {
    /**
     * Fixed at construction. startedThreads counts toward this value.
     */
    private final int workerThreads; // number of threads required
    private final AtomicInteger startedThreads; // number of threads started

    /**
     * Package-private, so only benchmark classes create it. The started count begins at zero.
     */
    ObjectLock(int runningThreads) {
        this.workerThreads = runningThreads;
        this.startedThreads = new AtomicInteger(0);
    }

    public int getWorkerThreads() {
        return workerThreads;
    }

    public int getStartedThreads() {
        return startedThreads.get();
    }

    /**
     * Atomic increment, so threads starting at the same time do not lose counts.
     */
    public void incrementStartedThreads() {
        startedThreads.incrementAndGet();
    }
}
