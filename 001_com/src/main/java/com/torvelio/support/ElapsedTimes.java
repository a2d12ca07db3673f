package com.torvelio.support;

/**
 * This class represents start and end elapsed time.
 */
public class ElapsedTimes
{
    private  long startElapsed;
    private  long endElapsed;

    /**
     * @param endTime the time the clock stops.
     * @param startTime the time the clock started.
     */
    public ElapsedTimes(long startTime, long endTime, long startTimeNS)
    {
    	// Both values are offsets back from startTimeNS: startTimeNS 100, startTime 40 and endTime
    	// 70 give 60 and 30.
    	startElapsed = startTimeNS - startTime;
    	endElapsed = startTimeNS - endTime;   
    }

    /**
     * @return the time the clock started.
     */
    public long getStartElapsed()
    {
        return startElapsed;
    }
    
    /**
     * @return the time the clock stopped
     */
    public long getEndElapsed()
    {
        return endElapsed;
    }
}
