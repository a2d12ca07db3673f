/*
 * Holds one operation's count in an AtomicLong that setCurrentCount replaces whole;
 * getCurrentCount and toString read its present value.
 */
package com.torvelio.core.filters;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.io.Serializable;

/**
 * Statistics of one space operation code: how many times the operation ran.
 */
public class StatisticsContext implements Serializable
{
	private static final long serialVersionUID = 1L;

	private AtomicLong currentCount = new AtomicLong();

	public long getCurrentCount()
	{
		return currentCount.get();
	}

	public void setCurrentCount(AtomicLong currentCount)
	{
		// Keeps the given object, not a copy, so later increments made on it show here.
		this.currentCount = currentCount;
	}

	/** the count, as the List commands print it */
	public String toString()
	{
		return String.valueOf(getCurrentCount());
	}
}
