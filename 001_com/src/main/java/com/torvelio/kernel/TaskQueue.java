/*
 * Sits between a ThreadPoolExecutor and its tasks and refuses offers while the pool can still
 * grow, so the pool starts threads up to its maximum before tasks wait. setQueueOwner must be
 * called for this; without an owner the queue accepts like a plain LinkedBlockingQueue.
 */
package com.torvelio.kernel;

import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;

/**
 * The work queue of a thread pool that grows to its maximum size before it queues. A
 * ThreadPoolExecutor adds threads beyond its core size only when the queue refuses a task, so
 * offer() refuses while the owning pool has no idle thread and may still add one; the pool's
 * rejection handler then queues the task with forceOffer() when the pool cannot grow.
 */
public class TaskQueue<E> extends LinkedBlockingQueue
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized queue has no owner until setQueueOwner is called again.
     */
    private transient ThreadPoolExecutor owner;

    public TaskQueue()
    {
        super();
    }

    public TaskQueue(int capacity)
    {
        super(capacity);
    }

    /**
     * @param owner the thread pool this queue feeds
     */
    public void setQueueOwner(ThreadPoolExecutor owner)
    {
        this.owner = owner;
    }

    /**
     * Queues the task whatever the state of the pool.
     *
     * @return false if the queue is full
     */
    public boolean forceOffer(E o)
    {
        return super.offer(o);
    }

    public boolean offer(Object o)
    {
        ThreadPoolExecutor pool = owner;
        if (pool == null)
            return super.offer(o);
        // Example: pool size 4 with 4 active and maximum 10 refuses, so the executor starts a
        // fifth thread; with 3 active, or with the size already at 10, the task is queued.
        int poolSize = pool.getPoolSize();
        // an idle thread will take it, or no thread can be added
        if (pool.getActiveCount() < poolSize || poolSize >= pool.getMaximumPoolSize())
            return super.offer(o);
        // refuse, so the pool adds a thread
        return false;
    }
}
