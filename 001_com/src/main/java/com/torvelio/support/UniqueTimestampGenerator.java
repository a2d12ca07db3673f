package com.torvelio.support;

import com.torvelio.kernel.time.SystemTime;

public class UniqueTimestampGenerator
{
	private static long baseMillis;
	private static short counter;
	private static long waitMillis = Short.MAX_VALUE - Short.MIN_VALUE; // one full sequence span, in millis
	private static final Object lock = new java.lang.Object();
	private static long lastMillis = SystemTime.timeMillis();
	private static short sequence = Short.MIN_VALUE;


	/**
	 * Returns the current base time plus the next sequence number. When the sequence is used up,
	 * waits until waitMillis have passed since the last base time and starts a new sequence.
	 *  
	 */	public static long nextId( )
		{
			boolean good;
			synchronized (lock)
			{
				if (sequence == Short.MAX_VALUE)
				{
					good = false;
					while (!good){
						long m = SystemTime.timeMillis();
						if (m < (lastMillis + waitMillis)){
							try {
								Thread.sleep(waitMillis);
							} catch (InterruptedException e) {
								// keep waiting
							}
						}
						else{
							lastMillis = m;		
							sequence = Short.MIN_VALUE;
							good = true;	
						}
					}
				
				}
				baseMillis = lastMillis;
				// Ids are base millis plus a sequence from -32768 to 32766. Reaching 32767 blocks
				// until waitMillis (one full sequence span) have passed since the base, then the sequence restarts.
				counter = sequence++;
			}
			
			return baseMillis + counter ;
		}
}
