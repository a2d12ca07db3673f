package com.torvelio.core.exception;

/**
 * Thrown by the statistics admin when the space runs without the statistics filter.
 */
public class StatisticsNotAvailable extends Exception
{
	private static final long serialVersionUID = 1L;

	public StatisticsNotAvailable(String message)
	{
		super(message);
	}
}
