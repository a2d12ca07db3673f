/*
 * Keeps one AtomicLong per known operation code, created up front so that process only has to
 * increment. getStatistics hands the counts out from a cached sample, refreshed once it is as old
 * as the sampling rate. Each count is wrapped in a new StatisticsContext.
 */
package com.torvelio.core.filters;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in "Statistics" space filter: counts the operations the engine runs its filters on,
 * per operation code (FilterOperationCodes). A space runs it when its filter list (FiltersInfo)
 * holds an enabled filter of that name; the space admin (StatisticsAdmin) hands the counts out.
 */
public class StatisticsFilter
{
	/** the name of the statistics filter in the space's filter list */
	public static final String FILTER_NAME = "Statistics";

	/** the operation codes it counts: every code of FilterOperationCodes */
	public static final int[] OPERATION_CODES = {
		FilterOperationCodes.BEFORE_WRITE, FilterOperationCodes.AFTER_WRITE, FilterOperationCodes.BEFORE_READ,
		FilterOperationCodes.BEFORE_TAKE, FilterOperationCodes.BEFORE_NOTIFY, FilterOperationCodes.BEFORE_GETADMIN,
		FilterOperationCodes.BEFORE_AUTHENTICATION, FilterOperationCodes.BEFORE_UPDATE, FilterOperationCodes.AFTER_UPDATE,
		FilterOperationCodes.BEFORE_READ_MULTIPLE, FilterOperationCodes.AFTER_READ_MULTIPLE,
		FilterOperationCodes.BEFORE_TAKE_MULTIPLE, FilterOperationCodes.AFTER_TAKE_MULTIPLE,
		FilterOperationCodes.BEFORE_NOTIFY_TRIGGER, FilterOperationCodes.AFTER_NOTIFY_TRIGGER,
		FilterOperationCodes.BEFORE_ALL_NOTIFY_TRIGGER, FilterOperationCodes.AFTER_ALL_NOTIFY_TRIGGER,
		FilterOperationCodes.BEFORE_REMOVE, FilterOperationCodes.AFTER_REMOVE };

	/** per operation code (Integer): its running count */
	private final Map counts = new HashMap();

	/** the counts are handed out as a sample at most this many milliseconds old (0: always current) */
	private long samplingRate;
	private long[] sample;
	private long sampledAt;

	public StatisticsFilter()
	{
		// The map is filled only here and afterwards only read, so process looks up without a lock
		// while the counters themselves are atomic.
		for (int i = 0; i < OPERATION_CODES.length; i++)
			counts.put(Integer.valueOf(OPERATION_CODES[i]), new AtomicLong());
	}

	/** counts one run of the operation */
	public void process(int operationCode)
	{
		AtomicLong count = (AtomicLong) counts.get(Integer.valueOf(operationCode));
		// A code outside OPERATION_CODES, such as 7, finds no counter and is ignored.
		if (count != null)
			count.incrementAndGet();
	}

	/** @return the counts by operation code (Integer to StatisticsContext), new objects the caller may change */
	public synchronized Map getStatistics()
	{
		long now = System.currentTimeMillis();
		// With samplingRate 1000 and a sample taken at 5000, a call at 5600 reuses it and a call
		// at 6000 takes a new one; with 0 every call resamples unless the clock stepped back.
		if (sample == null || now - sampledAt >= samplingRate)
		{
			// The counters are read one at a time, so the sample is not a single atomic snapshot
			// across codes.
			sample = new long[OPERATION_CODES.length];
			for (int i = 0; i < OPERATION_CODES.length; i++)
				sample[i] = ((AtomicLong) counts.get(Integer.valueOf(OPERATION_CODES[i]))).get();
			sampledAt = now;
		}
		Map statistics = new HashMap();
		for (int i = 0; i < OPERATION_CODES.length; i++)
		{
			StatisticsContext context = new StatisticsContext();
			context.setCurrentCount(new AtomicLong(sample[i]));
			statistics.put(Integer.valueOf(OPERATION_CODES[i]), context);
		}
		return statistics;
	}

	public synchronized void setSamplingRate(long samplingRate)
	{
		this.samplingRate = samplingRate;
		// Dropping the sample makes the next getStatistics read the counters afresh, whatever the
		// new rate.
		sample = null;
	}
}
