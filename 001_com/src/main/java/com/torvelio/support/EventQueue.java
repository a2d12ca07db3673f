/*
 * Hands remote events to a consumer strictly in sequence-number order starting at 0, whatever
 * order producers put them in. Events wait in a map keyed by sequence number, and take parks on
 * consumerPark until the next expected number is present. With a finite capacity, put blocks a
 * producer while the map is full and its event lies beyond the highest sequence seen. The producer
 * is parked in waiters, keyed by its sequence number, until take frees a slot.
 */
package com.torvelio.support;

import com.torvelio.kernel.SizeConcurrentHashMap;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentSkipListMap;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.util.Map;

import net.jini.core.event.RemoteEvent;

public class EventQueue {
	private final SizeConcurrentHashMap events = new SizeConcurrentHashMap();
	private final ConcurrentSkipListMap waiters= new ConcurrentSkipListMap();
	private final long capacity;
	private final AtomicLong nextSequence= new AtomicLong();
	private final AtomicLong maxSequence= new AtomicLong(Long.MIN_VALUE);
	private final ThreadPark consumerPark = new ThreadPark();
	
	public EventQueue(){
		this(Long.MAX_VALUE);
	}
	
	public EventQueue(long capacity){
		this.capacity = capacity;
	}
	
	public void put(RemoteEvent event)throws InterruptedException{
		ThreadPark parker = null;
		while(!tryPut(event)){
			if(parker ==null){
				parker = new ThreadPark();
			}
			waiters.put(Long.valueOf(event.getSequenceNumber()), parker);
			if(tryPut(event)){
				waiters.remove(Long.valueOf(event.getSequenceNumber()));
				return;
			}else{
				parker.await();
			}
		}
	}
	
	private boolean tryPut(RemoteEvent event){
		long max = maxSequence.get();
		long seqn = event.getSequenceNumber();
		// Events numbered below the highest seen are admitted even when the map is full, because
		// the consumer may be waiting for such a gap. For example, with capacity 2 holding events
		// 0 and 3, event 1 still goes in but event 4 is parked.
		if(seqn < max || events.size() < capacity){
			maxSequence.compareAndSet(max, Math.max(max, seqn));
			events.put(Long.valueOf(event.getSequenceNumber()), event);
		   //wake the consumer if it waits for this event
			if(event.getSequenceNumber() == nextSequence.get())
				consumerPark.signal();
			return true;
		}
		return false;
	}
	
	public RemoteEvent take()throws InterruptedException{
		long expected = nextSequence.get();
		RemoteEvent remoteEvent =  (RemoteEvent)events.remove(Long.valueOf(expected));
		while(remoteEvent==null){
			consumerPark.await();
			//support blocking take operation
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
			remoteEvent =  (RemoteEvent)events.remove(Long.valueOf(expected));
		}
		nextSequence.incrementAndGet();
		if(capacity < Long.MAX_VALUE){
			// Wakes the producer with the lowest parked sequence number, whose event the consumer
			// needs soonest.
			Map.Entry entry = waiters.pollFirstEntry();
			if(entry!=null)
				((ThreadPark)entry.getValue()).signal();
		}
		return remoteEvent;
	}
	
	private static class ThreadPark{
		/**
		 * true means no pending signal. signal sets it to false, so an await that comes after the
		 * signal returns at once instead of missing it.
		 */
		private boolean signaled=true;
		
		public synchronized void await() throws InterruptedException{
			if(signaled){
				this.wait();
			}else{
				signaled=true;
			}
		}
		
		public synchronized void signal(){
			signaled = false;
			this.notifyAll();
		}
	}
}
