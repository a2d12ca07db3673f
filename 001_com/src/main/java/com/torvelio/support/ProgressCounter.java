/*
 * Holds a fixed index and a thread-safe count of completed operations that starts at zero and only
 * grows through incrementCompleted.
 */
package com.torvelio.support;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

public class ProgressCounter {

	final private int index;
	final private AtomicInteger completed;
	
	public ProgressCounter( int index) {
		this.index=index;
		completed=new AtomicInteger(0);
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getCompleted() {
		return completed.get();
	}
	
	public void incrementCompleted() {
		completed.incrementAndGet();
	}

	
}
