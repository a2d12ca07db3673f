/*
 * A thin typed layer over ConsumerExecutor. start and enqueueBlocked only forward to its
 * prestartCoreThreads and dispatchTask.
 */
package com.torvelio.kernel;

import com.torvelio.support.ConsumerExecutor;

/**
 * A named group of worker threads that hands every enqueued task to one consumer. The group
 * grows from minThreads to maxThreads workers as tasks arrive, and a worker idle for the
 * keep-alive time (milliseconds) above the minimum ends. Callables can be submitted as well.
 */
public class WorkingGroup<T> extends ConsumerExecutor
{
    public WorkingGroup(IConsumerObject<T> consumer, String name, int minThreads, int maxThreads, long keepAliveTime)
    {
        // The consumer, name and limits go to ConsumerExecutor unchanged; the type T is checked
        // here only at compile time.
        super(consumer, name, minThreads, maxThreads, keepAliveTime);
    }

    /**
     * Starts the minimum number of workers.
     */
    public void start()
    {
        prestartCoreThreads();
    }

    /**
     * Queues a task for the consumer; the task waits in the queue while every worker is busy and
     * no worker can be added.
     */
    public void enqueueBlocked(T task)
    {
        // T narrows what callers may enqueue to what the consumer was declared to take.
        dispatchTask(task);
    }
}
