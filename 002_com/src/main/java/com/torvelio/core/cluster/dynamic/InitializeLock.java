/*
 * Holds a value that threads can read at once with get, or wait for with getInitialized, which
 * blocks until initialized or setInitialized is called.
 */
package com.torvelio.core.cluster.dynamic;

public class InitializeLock<T> {
	
	private T _obj; 
	private boolean _initialized = false;
	private Object _mutex = new Object();
	
	public  InitializeLock(T obj){
		this._obj = obj; 
	}
	
	public T get(){
		return _obj;
	}
	
	public T getInitialized(){
		if (!_initialized){
			synchronized (this._mutex) {
				if (!this._initialized){
					try {
						// An interrupt ends the wait and is swallowed, so the value is returned
						// even if it is not yet initialized.
						this._mutex.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return this._obj;
	}
	
	public void setInitialized(T obj){
		this._obj = obj;
		this.initialized();
	}
	public void initialized(){
		synchronized(this._mutex){
			this._initialized = true;
			this._mutex.notifyAll();
		}
	}
}
