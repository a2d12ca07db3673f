package com.torvelio.support;

import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.TaskQueue;

import edu.emory.mathcs.backport.java.util.concurrent.BlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadFactory;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread pool that passes every dispatched task object to a single IConsumerObject and tracks how
 * many tasks are currently running.
 */
public class ConsumerExecutor extends ThreadPoolExecutor {
	
	private static final class TaskWrapper implements Runnable {
		private final Object task;
		private final IConsumerObject consumer;
		
		public TaskWrapper(Object task, IConsumerObject consumer) {
			super();
			this.task = task;
			this.consumer = consumer;
		}

		public void run() {
			this.consumer.dispatch(this.task);
		}
		
	}
	
	private static final class ForceOfferPolicy implements RejectedExecutionHandler {
		
		public ForceOfferPolicy(){
			
		}
		
		/**
		 * Installed only when the queue is a TaskQueue, which makes this cast hold. A rejected
		 * task is force-offered to the queue instead of being dropped.
		 */
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			BlockingQueue queue = executor.getQueue();
			TaskQueue taskQ = (TaskQueue)queue;
			taskQ.forceOffer(r);
		}
		
	}

    final static private Logger logger = Logger.getLogger("com.mileren.kernel");
    
	private final IConsumerObject consumer;
	private final String name;
	private final AtomicInteger activeCount;
    
    public static ThreadFactory createThreadFactory(int pri, final String name){
        final ThreadFactory base = Executors.defaultThreadFactory();
        final int threadPriority=pri;
        final String prefix=name+"-";
        return new ThreadFactory()  {
            public Thread newThread(Runnable r) {

                Thread t = base.newThread(r);
                t.setName(prefix+t.getName());
                // Daemon threads do not keep the JVM alive at exit.
                t.setDaemon(true);
                if (threadPriority!=Thread.NORM_PRIORITY)
                    t.setPriority(threadPriority);
                return t;
            }
        };
    }
    
    public ConsumerExecutor(BlockingQueue queue, IConsumerObject consumer,
                            String poolName, int corePoolSize, int maxPoolSize, int priority, long keepAliveSecs)
    {
        // A pool size of 0 means "use the available processor count"; for example, 0 on an 8-core
        // host gives 8 threads.
        super(corePoolSize != 0 ? corePoolSize : Runtime.getRuntime().availableProcessors(),
              maxPoolSize != 0 ? maxPoolSize : Runtime.getRuntime().availableProcessors(),
              keepAliveSecs, TimeUnit.MILLISECONDS, queue,
              createThreadFactory(priority, poolName));
        
        this.consumer = consumer;
        this.name = poolName;
        this.activeCount = new AtomicInteger();
        if (queue instanceof TaskQueue) {
        	((TaskQueue)queue).setQueueOwner(this);
        	this.setRejectedExecutionHandler(new ForceOfferPolicy());
        }
    }
	
    /**
     * 
     * @param consumer listener to dispatch tasks to
     * @param poolName name to give the thread pool
     * @param corePoolSize minimum number of threads to use for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used
     * @param maxPoolSize maximum number of threads for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used 
     * @param keepAliveSecs how long to keep thread which is not used alive
     */
	public ConsumerExecutor(IConsumerObject consumer, String poolName, int corePoolSize, int maxPoolSize, long keepAliveSecs) {
		// Integer.MAX_VALUE capacity makes the queue effectively unbounded.
		this(consumer, Integer.MAX_VALUE, poolName, corePoolSize, maxPoolSize, keepAliveSecs);
	}
	
    /**
     * 
     * @param consumer listener to dispatch tasks to
     * @param capacity capacity of the underlying queue
     * @param poolName name to give the thread pool
     * @param corePoolSize minimum number of threads to use for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used
     * @param maxPoolSize maximum number of threads for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used 
     * @param keepAliveSecs how long to keep thread which is not used alive
     */
    public ConsumerExecutor(IConsumerObject consumer, int capacity, String poolName, int corePoolSize, int maxPoolSize, long keepAliveSecs) {
        this(new TaskQueue(capacity), consumer, poolName, corePoolSize, maxPoolSize, Thread.NORM_PRIORITY, keepAliveSecs);
    }
    
    /**
     * Creates advanced ConsumerExecutor
     * @param consumer listener to dispatch tasks to
     * @param poolName name to give the thread pool
     * @param corePoolSize minimum number of threads to use for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used
     * @param maxPoolSize maximum number of threads for executor, if the parameters is 0 than Runtime.getRuntime().availableProcessors() number or threads is used
     * @param priority priority of the worker threads
     * @param keepAliveSecs how long to keep thread which is not used alive
     */
    public ConsumerExecutor(IConsumerObject consumer, String poolName, int corePoolSize, int maxPoolSize, int priority, long keepAliveSecs) {
        this(new TaskQueue(), consumer, poolName, corePoolSize, maxPoolSize, priority, keepAliveSecs);
    }
	
	
	/**
	 * Prepares executor by pre-starting for execution all the core threads thus reducing latency in some way for the first coming 
	 * corePoolSize number of tasks 
	 */
	public void prestartCoreThreads() {
		this.prestartAllCoreThreads();
	}
	
    /**
     * Dispatches task to the underlying consumer for execution.
     * 
     * @param task task to dispatch to consumer
     */
    public void dispatchTask(Object task) {
    	try{
    		// Each task is wrapped so the worker thread calls consumer.dispatch with the raw task
    		// object.
    		this.execute(new TaskWrapper(task, this.consumer));
    	}
    	catch(RejectedExecutionException ree) {
    		//ignore rejection but log
    		if (logger.isLoggable(Level.INFO))
    			logger.log(Level.INFO, "Task cannot be accepted for execution.", ree);
    	}
    }

    public IConsumerObject getConsumer() {
    	return this.consumer;
    }
   
    public void shutdown(){
        if (!isShutdown()){
            if (logger.isLoggable(Level.FINE))
                logger.fine(this.name + " executor is commencing shutdown...");
            // Tasks still queued are discarded without being dispatched. Only tasks already
            // running can finish.
            getQueue().clear();
            super.shutdown();
            try {
                // Waits up to 60 seconds. After that, shutdown proceeds whether or not the workers
                // have stopped.
                awaitTermination(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, this.name + " interrupted while waiting for shutdown.", e);
            }
            if (isTerminated()){
                if (logger.isLoggable(Level.FINE))
                    logger.fine(this.name + " shutdown complete.");
            } else if (isTerminating()){
                if (logger.isLoggable(Level.WARNING))
                    logger.warning(this.name + " unsafe shutdown still in progress...");
            } else {
                if (logger.isLoggable(Level.SEVERE))
                    logger.severe(this.name + " shutdown failed to complete.");
            }
            // Cleanup runs even if the workers are still terminating.
            consumer.cleanUp();
        }
    }
    
    public String getName() {
    	return this.name;
    }
    
    /**
     * @return number of active tasks running by executor
     */
    public int getActiveTaskCount() {
    	return this.activeCount.get();
    }
    
    /**
     * 
     * @return true if all the working thread are occupied and new incoming tasks are enqueued for later processing  
     */
    public boolean isSaturated() {
    	// The count is compared with the maximum, not the current, pool size, so this is true only
    	// when every allowed thread is busy.
    	return this.getActiveTaskCount() == this.getMaximumPoolSize();
    }
    
    /** 
     * {@inheritDoc}
     */
    public void beforeExecute(Thread t, Runnable r) {
    	// Paired with afterExecute, which decrements the counter, so the count covers only tasks
    	// running right now.
    	this.activeCount.getAndIncrement();
    }

    /** 
     * {@inheritDoc}
     */
    public void afterExecute(Runnable r, Throwable t) {
    	this.activeCount.getAndDecrement();
    }
    
}
