/*
 * Wraps a one-thread scheduled executor. The task is scheduled inside the constructor, so runs
 * begin without any separate start call and continue until cancel.
 */
package com.torvelio.kernel;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task periodically on its own daemon thread, from its creation until cancel().
 */
public class ScheduledRunner
{
    private final ScheduledThreadPoolExecutor executor;
    private final ScheduledFuture<?> future;

    /**
     * @param task         the task to run
     * @param name         name of the thread
     * @param initialDelay seconds before the first run
     * @param period       seconds between the starts of two runs
     */
    public ScheduledRunner(Runnable task, final String name, long initialDelay, long period)
    {
        // A daemon thread, so a runner that is never cancelled does not keep the JVM alive.
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
        // At fixed rate, runs start every period seconds after initialDelay. A run longer than the
        // period delays the next one rather than overlapping it, and a run that throws stops all
        // later runs.
        future = executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.SECONDS);
    }

    /**
     * Stops the runs; a run in progress completes.
     */
    public void cancel()
    {
        future.cancel(false);
        // shutdown lets the single thread end once no task remains.
        executor.shutdown();
    }
}
