package com.torvelio.support;

/**
 * Extension of the {@link java.lang.Thread} for executing periodically a given runnable target.
 * The period can be changed dynamically thread-safe at runtime
 **/
public class PeriodicThread extends Thread
{
	private volatile boolean running = true;
	private long period;
	private long initialDelay;
	/**
	 * Creates a new PeriodicThread instance 
	 * @param target the execution target
	 * @param initialDelay the initial delay before the first run will be initiated 
	 * @param period the time between each subsequent run
	 */
	public PeriodicThread(Runnable target, long initialDelay, long period) 
	{
		this(target, target.getClass().getName(), initialDelay, period);
	}
	/**
	 * Creates a new PeriodicThread
	 * @param target the execution target
	 * @param name the thread name
	 * @param initialDelay the initial delay before the first run will be initiated 
	 * @param period the time between each subsequent run
	 */
	public PeriodicThread(Runnable target, String name, long initialDelay, long period) 
	{
		super(target, name);
		// Daemon, so this thread never keeps the JVM alive.
		super.setDaemon(true);
		
		this.initialDelay = initialDelay;
		this.period = period;
		// The thread starts before a subclass constructor body runs.
		start();
	}
	
	@Override
	public void run()
	{
		try
		{
			// Zero or negative delays skip the wait, since wait(0) would block until notified.
			if (this.initialDelay > 0)
				awaitInitialDelay(this.initialDelay);
			
			while (running && !isInterrupted())
			{
				super.run();
				// setPeriod or terminate wake this wait early, so the loop rechecks running and a
				// new period applies at once.
				awaitPeriod();
			}
		}
		catch (InterruptedException e)
		{
			// Catching the exception cleared the flag; it is restored and the thread ends.
			interrupt();
		}
	}
	
	private synchronized final void awaitInitialDelay(long period) throws InterruptedException
	{
		wait(period);
	}
	
	private synchronized final void awaitPeriod() throws InterruptedException
	{   
		// A period of 0 waits until woken; a negative one throws IllegalArgumentException and ends
		// the thread.
		wait(this.period);	            
	}
	
	private synchronized final void wakeUp()
	{
		notify();
	}
	/**
	 * sets the current running period.
	 * Can be changed any time during the thread life cycle.
	 * @param period the new period
	 */
	public synchronized final void setPeriod(long period)
	{   
		this.period = period;
		wakeUp();	            
	}
	
	/**
	 * Marks the thread as terminated by setting the running property to false.
	 * Wakes up the thread if it's in sleeping state.
	 * (the thread will not be interrupted at this stage and will stop as soon
	 * as it finishes its current execution)
	 */
	public void terminate()
    {
        // Volatile, so the loop sees the change without holding the lock.
        running = false;
        wakeUp();
    }

}
