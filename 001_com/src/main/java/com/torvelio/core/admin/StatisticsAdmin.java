package com.torvelio.core.admin;

import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.StatisticsContext;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote access to the operation statistics a space collects through its statistics filter.
 * Statistics are kept per operation (filter) code.
 */
public interface StatisticsAdmin extends Remote
{
	/**
	 * @return true when the space runs the statistics filter
	 */
	boolean isStatisticsAvailable() throws RemoteException;

	/**
	 * @return the statistics of every operation, by operation code (Integer)
	 */
	Map getStatistics() throws StatisticsNotAvailable, RemoteException;

	/**
	 * @return the statistics of one operation
	 */
	StatisticsContext getStatistics(Integer operationCode) throws StatisticsNotAvailable, RemoteException;

	/**
	 * Sets how often, in milliseconds, the statistics are sampled.
	 */
	void setStatisticsSamplingRate(Long rate) throws StatisticsNotAvailable, RemoteException;
}
