/*
 * Thread that performs lock and unlock calls on a given Lock for its callers, so the lock is taken
 * and released by this thread. lock hands over one request through _lockerLock, wakes run, and
 * waits until run has carried it out, cleared _lock and notified back.
 */
package com.torvelio.core.cluster.dynamic;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;

public class Locker extends Thread {
	
	private Lock _lock;
	private boolean _toLock;
	private Object _lockerLock = new Object();
	private boolean _shutDown = false;
	
	@Override
	public void run() {
		while (!_shutDown && !this.isInterrupted()){
			synchronized (this._lockerLock) {
				if (_lock ==null){
					try {
						_lockerLock.wait();
					} catch (InterruptedException e) {
						this.interrupt();
						return;
					}
				}
				
				if (_toLock)
					_lock.lock();
				else
					_lock.unlock();
				_lock = null;
				
				_lockerLock.notifyAll();
			}
		}
	}
	
	public void shutDown(){
		_shutDown = true;
		this.interrupt();
		synchronized (this._lockerLock) {
			this._lockerLock.notifyAll();
		}
	}
	
	/**
	 * Being synchronized on this keeps callers to one pending request at a time.
	 */
	public synchronized void lock(Lock lock,boolean toLock){
		synchronized (this._lockerLock) {
			this._lock = lock;
			this._toLock = toLock;
			this._lockerLock.notifyAll();
			try {
				this._lockerLock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

}
