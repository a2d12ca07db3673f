package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;

import java.util.Hashtable;

public class HashtableRemoveBenchmark extends BenchmarkTask
{
	private Object removed = null;
	private Hashtable table;
	
	public HashtableRemoveBenchmark(BenchmarkConfig settings, int i, ProgressCounter session, Hashtable table, BenchmarkOutput out)
	{
		super(settings, i, session, out);
		if (settings.remoteSpace != null)
			space = settings.remoteSpace;
		else
			space = settings.space;
		this.table = table;
	}

	private String nextKey(int i)
	{
		// In random mode, keys are taken from randomValues in order through the randomIndex counter, and
		// i is ignored.
		if (settings.isRandom)
			return String.valueOf(randomValues[randomIndex++]);
		return String.valueOf(i);
	}

	public void prepare()
	{
		// Each thread gets its own block of keys. For example, index 2 with numberOfIterations 1000
		// covers 2000 to 2999.
		minValue = index*settings.numberOfIterations;
		maxValue = minValue + settings.numberOfIterations - 1;
		
		if (settings.isRangeSecond)
		{
			minValue = settings.rangeSecondFrom;
			// rangeSecondTo (the range end) is exclusive.
			maxValue = settings.rangeSecondTo - 1;
		}
		
		if (settings.isRandom)
		{
			if (!settings.isRangeSecond)
			{
				minValue = 0;
				maxValue = settings.randomIterations - 1;
			}
			// In random mode without a range, keys are drawn from the whole table, 0 to
			// randomIterations - 1.
			randomValues = randomGenerator();
		}
	}
	
	public void doOperation()
	{
		try
		{
			// The loop stops early once BenchmarkState.running turns false.
			for (int i=minValue; i<=maxValue && BenchmarkState.running; i++)
			{
				String key = nextKey(i);
				removed = table.remove(key);
				// A key that is already missing counts as a failure and ends this thread's run.
				if (removed == null)
				{
					throw new Exception("Thread " + Thread.currentThread().getName()
							+ " get NULL entry by HASHTABLE_REMOVE operation of object");
				}
				
				if (settings.isThreadThroughput)
				{
					if (i == minValue)
						lastTime = System.currentTimeMillis();

					if ((i+1) % settings.threadThroughputIterations == 0L)
					{
						printThreadThroughput("HASHTABLE_REMOVE", i+1);
					}
				}
				
			    if (settings.isGlobalThroughput)
				{
					// The counter is shared by all threads, so the first operation overall sets
					// the global start time.
					int currentOp = settings.globalThroughputSecondOperationCounter.getAndIncrement();
					if (currentOp == 0)
						settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
					
					if ((currentOp+1) % settings.globalThroughputIterations == 0)
						printGlobalOperationThroughput("HASHTABLE_REMOVE", currentOp+1);
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("Thread " + Thread.currentThread().getName() 
					+ " failed to complete HASHTABLE_REMOVE operation of object");
			ex.printStackTrace();
			// With no dialog configured, a failure ends the whole process.
			if (settings.guiMode)
				output.showException("Exception", ex);
			else
				System.exit(-1);
		}
	}
}
