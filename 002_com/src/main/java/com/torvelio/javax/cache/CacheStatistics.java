package com.torvelio.javax.cache;

/**
 * The CacheStatistics interface allows caches to provide statistical
 * information for use in tuning the cache.
 */
public interface CacheStatistics
{
	// Constant defining statistics accuracy level
	public static final int STATISTICS_ACCURACY_NONE 			= 0;
	/**
	 * Levels run from 0 (none) to 2 (guaranteed). getStatisticsAccuracy must return one of these
	 * three, and returns NONE whenever statistics are disabled.
	 */
	public static final int STATISTICS_ACCURACY_BEST_EFFORT 	= 1;
	public static final int STATISTICS_ACCURACY_GUARANTEED 		= 2;
	

	/**
	 * Gets the best effort accuracy of the statistics provided for a Cache.
	 * The value returned must be one of the following values:
	 * -	STATISTICS_ACCURACY_NONE
	 * -	STATISTICS_ACCURACY_BEST_EFFORT
	 * -	STATISTICS_ACCURACY_GUARANTEED
	 * If the statistics are not enabled then STATISTICS_ACCURACY_NONE must
	 * be returned.
	 */
	int getStatisticsAccuracy();
	
	/**
	 * Clears the statistics being gathered for a Cache.
	 */
	void clearStatistics();
	
	/**
	 * Returns a statistic of how many items were the requested 
	 * from the cache.
	 */
	int getCacheHits();
	
	/**
	 * Returns a statistic of how many items were the requested 
	 * and not found in the cache.
	 */
	int getCacheMisses();
	
	/**
	 * Returns the number of objects currently available in the cache.
	 */
	int getObjectCount();
}
