/*
 * Performs lock and unlock calls on one dedicated thread for other callers. requestLock puts a
 * lock and a lock-or-unlock flag in the shared slot under the monitor and then waits; the run loop
 * makes the call, clears the slot and notifies, which wakes the caller.
 */
package com.torvelio.support;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;

public class LockHandoffThread extends Thread
{
    private  Lock lock;
    private  boolean lockRequested;    
    private  Object monitor = new Object();
    private  boolean stopped = false;

    public void run()
    {
	while(!stopped && !isInterrupted())
	{
	    synchronized(monitor)
	    {
		// wait for a lock request
		if (lock == null)
		{
		    try
		    {
			monitor.wait();
		    }
		    catch (InterruptedException ie)
		    {
			// exit
			interrupt();
			return;
		    }
		}

		// process request
		if (lockRequested)
		    lock.lock();
		else
		    lock.unlock();

		// release processed request
		lock = null;
		monitor.notifyAll();
	    }
	}
    }

    public void stopThread()
    {
	stopped = false;
	interrupt();
	
	synchronized(monitor)
	{
	    monitor.notifyAll();
	}
    }

    /**
     * Synchronized on this thread object, so only one caller at a time can fill the single lock
     * slot and wait for its result.
     */
    public synchronized void requestLock(Lock lock, boolean requestLock)
    {
	synchronized(monitor)
	{
	    this.lock = lock;
	    lockRequested = requestLock;
	    monitor.notifyAll();

	    try
	    {
		monitor.wait();
	    }
	    catch (InterruptedException ie)
	    {
		// restore interrupt status
		Thread.currentThread().interrupt();
	    }
	}
    }

}
