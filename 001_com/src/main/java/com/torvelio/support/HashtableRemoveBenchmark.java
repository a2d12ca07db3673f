package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;

import java.util.Hashtable;

public class HashtableRemoveBenchmark extends BenchmarkThread
{
	private Object removed = null;
	private Hashtable table;
	
	public HashtableRemoveBenchmark(SpaceSettings settings, int i, BenchmarkSession session, Hashtable table, BenchmarkOutput out)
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
		// In random mode, keys are taken from randomValues in order through the rate counter, and
		// i is ignored.
		if (config.randomKeys)
			return String.valueOf(randomValues[rate++]);
		return String.valueOf(i);
	}

	public void prepare()
	{
		// Each thread gets its own block of keys. For example, index 2 with opsPerThread 1000
		// covers 2000 to 2999.
		minValue = index*config.opsPerThread;
		maxValue = minValue + config.opsPerThread - 1;
		
		if (config.useRange)
		{
			minValue = config.rangeStart;
			// rangeEnd is exclusive.
			maxValue = config.rangeEnd - 1;
		}
		
		if (config.randomKeys)
		{
			if (!config.useRange)
			{
				minValue = 0;
				maxValue = config.totalEntries - 1;
			}
			// In random mode without a range, keys are drawn from the whole table, 0 to
			// totalEntries - 1.
			randomValues = randomGenerator();
		}
	}
	
	public void doOperation()
	{
		try
		{
			// The loop stops early once BenchmarkCommand.running turns false.
			for (int i=minValue; i<=maxValue && BenchmarkCommand.running; i++)
			{
				String key = nextKey(i);
				removed = table.remove(key);
				// A key that is already missing counts as a failure and ends this thread's run.
				if (removed == null)
				{
					throw new Exception("Thread " + Thread.currentThread().getName()
							+ " get NULL entry by HASHTABLE_REMOVE operation of object");
				}
				
				if (config.threadThroughput)
				{
					if (i == minValue)
						lastTime = System.currentTimeMillis();

					if ((i+1) % config.threadThroughputInterval == 0L)
					{
						printThreadThroughput("HASHTABLE_REMOVE", i+1);
					}
				}
				
			    if (config.globalThroughput)
				{
					// The counter is shared by all threads, so the first operation overall sets
					// the global start time.
					int currentOp = config.globalOpCounter.getAndIncrement();
					if (currentOp == 0)
						config.globalStartTime = System.currentTimeMillis();
					
					if ((currentOp+1) % config.globalThroughputInterval == 0)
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
			if (config.showExceptionDialog)
				ExceptionDisplay.showException("Exception", ex);
			else
				System.exit(-1);
		}
	}
}
