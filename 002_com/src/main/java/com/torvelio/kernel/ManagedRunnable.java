package com.torvelio.kernel;

/**
 * proposed more robust than Runnable interface. intended to handle shutdown-requests
 * more effectively.  
 *
 */

public abstract class ManagedRunnable{
    private boolean m_Shutdown;
    private Object m_Lock = new Object();
    
    public void requestShutdown(){
    	synchronized (m_Lock){
    		m_Shutdown = true;
    	}
    	 // The flag is set under the lock, but waiting happens outside it, so the worker can still
    	 // poll shouldShutdown while the caller waits.
    	 waitWhileFinish();
    }

    protected abstract void waitWhileFinish();

    public boolean shouldShutdown(){
        synchronized (m_Lock){
            return m_Shutdown || Thread.currentThread().isInterrupted();
        }
    }    
}
