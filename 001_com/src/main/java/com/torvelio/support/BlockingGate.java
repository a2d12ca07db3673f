/*
 * Holds threads at a gate while it is blocked and lets them through once it is unblocked. A
 * read-write lock guards the blocked flag. block and unblock take the write lock. A passing thread
 * keeps the read lock after awaitUnblocked returns and must later call releaseRead, so block waits
 * until every passing thread has released.
 */
package com.torvelio.support;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements a gate that can be blocked so that all entering threads
 * are held until unblocked, and then proceed.
 */

public class BlockingGate {

     private final ReadWriteLock lock;
     private final Object monitor;
     private boolean blocked;


    public BlockingGate() {
        this.lock = new ReentrantReadWriteLock();
        this.monitor = new Object();
        this.blocked = false;
    }

    public void block() {
        this.lock.writeLock().lock();
        this.blocked = true;
        this.lock.writeLock().unlock();
    }


    public void awaitUnblocked() {
        while (true) {
            this.lock.readLock().lock();
            if (!this.blocked)
                return;

            // The read lock is dropped only while this thread holds the monitor, and unblock needs
            // the monitor to notify, so a notify cannot land between the unlock and the wait.
            synchronized (monitor) {
                this.lock.readLock().unlock();
                try {
                    this.monitor.wait();
                } catch (InterruptedException e) {
                    // eat and continue
                }
            }
        }

    }

    public void unblock() {
        this.lock.writeLock().lock();
        synchronized (monitor) {
            this.blocked = false;
            this.monitor.notifyAll();
        }
        this.lock.writeLock().unlock();
    }

    public void releaseRead(){
        //releases the read lock still held after awaitUnblocked returned
        lock.readLock().unlock();
    }
}
