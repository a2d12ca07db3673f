/*
 * Decides at construction which operation codes have filters, then runs them on each call. Only
 * the statistics filter is actually built. It is created when an enabled configuration entry is
 * named Statistics in any letter case, and it then switches on every code it counts; other enabled
 * entries only produce a warning. invokeFilters does nothing for an inactive code, so once
 * shutdown clears the flags every call returns at once.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.StatisticsFilter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Space filters of one space, by operation code (0 before write, 1 after write, 2/3 before
 * read/take, 4 before notify, 9 before update, 15-18 notify triggers...). activeFilters[code] is
 * set for every code some filter registered for; the engine checks it before calling
 * invokeFilters.
 *
 * The filters are configured with the space attributes (FiltersInfo). The built-in statistics
 * filter (named "Statistics") is run here and counts every code. The interface another filter
 * class implements is not in the code, so such a filter cannot be run: it is reported and ignored.
 */
public class FilterManager
{
	private static final Logger logger = Logger.getLogger("com.mileren.filters");

	/** number of operation codes (FilterOperationCodes, the highest is AFTER_REMOVE = 53) */
	public static final int NUMBER_OF_OPERATIONS = 54;

	/** per operation code: some filter is registered for it */
	public final boolean[] activeFilters = new boolean[NUMBER_OF_OPERATIONS];

	/** the filters configured for the space (space attributes), registered back with the space */
	public final FiltersInfo[] filterConfig;

	/** the statistics filter, or null when the space runs none */
	public final StatisticsFilter statisticsFilter;

	private final SpaceEngine engine;
	private final String spaceName;
	// proxy handed to the filters
	private IJSpace spaceProxy;

	public FilterManager(SpaceEngine engine, String spaceName)
	{
		this.engine = engine;
		this.spaceName = spaceName;
		// Without a space configuration, filterConfig is null and no code ever becomes active.
		this.filterConfig = (engine.space.spaceConfig == null) ? null : engine.space.spaceConfig.getFiltersInfo();
		StatisticsFilter statistics = null;
		if (filterConfig != null)
			for (int i = 0; i < filterConfig.length; i++)
				if (filterConfig[i] != null && filterConfig[i].enabled
						&& StatisticsFilter.FILTER_NAME.equalsIgnoreCase(filterConfig[i].filterName))
				{
					statistics = new StatisticsFilter();
					for (int j = 0; j < StatisticsFilter.OPERATION_CODES.length; j++)
						activeFilters[StatisticsFilter.OPERATION_CODES[j]] = true;
				}
				else if (filterConfig[i] != null && filterConfig[i].enabled && logger.isLoggable(Level.WARNING))
					logger.warning(spaceName + ": filter " + filterConfig[i].filterName + " ("
							+ filterConfig[i].filterClassName + ") is configured but cannot be run; it is ignored");
		this.statisticsFilter = statistics;
	}

	public void setSpaceProxy(IJSpace spaceProxy)
	{
		this.spaceProxy = spaceProxy;
	}

	/**
	 * Runs the filters registered for the operation code on the subject (an EntryHolder,
	 * TemplateHolder, EntryPacket or EntryPacket[]). Nothing runs for an inactive code.
	 */
	public void invokeFilters(int operationCode, boolean fromRemote, boolean checkSecurity, SpaceContext context, Object subject)
	{
		// operationCode must lie between 0 and 53; any other value makes the array access throw
		// ArrayIndexOutOfBoundsException.
		if (!activeFilters[operationCode])
			return;
		if (statisticsFilter != null)
			statisticsFilter.process(operationCode);
	}

	/** runs the trigger filters of the code (notify triggers 15-18) */
	public void invokeTrigger(int operationCode, boolean fromRemote, boolean checkSecurity, SpaceContext context, Object subject)
	{
		// Triggers go through the same flags and the same statistics counting as any other code.
		invokeFilters(operationCode, fromRemote, checkSecurity, context, subject);
	}

	/** closes the filters and deactivates every code */
	public void shutdown()
	{
		// statisticsFilter stays in place, but with every flag off invokeFilters never reaches it.
		for (int i = 0; i < activeFilters.length; i++)
			activeFilters[i] = false;
		spaceProxy = null;
	}
}
