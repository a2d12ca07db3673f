package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ClusterPolicy;

/**
 * a protocol adaptor connected to current space.
 */

public interface IProtocolAdaptor {
	/**
	 * Values accepted by isPAdaptorType. Server side is the consumer and client side is the
	 * dispatcher.
	 */
	public final static int SERVER_SIDE = 1;
	public final static int CLIENT_SIDE = 2;

	public void init(ClusterPolicy policy) throws ProtocolAdaptorException;
	
	/**
	 * dynamic (fault-resilency) initialization,
	 * happens after member join as part of full-recovery.
	 */
	public void initConsumer(IProtocolAdaptorEventConsumer consumer)  throws ProtocolAdaptorException;
	
	/**
	 * dynamic (fault-resilency) initialization,
	 * happens after member join as part of full-recovery.
	 */
	public void initDispatcher() throws ProtocolAdaptorException;
	
	/**
	 * Null while the dispatcher side is not initialized; isPAdaptorType(CLIENT_SIDE) then reports
	 * false.
	 */
	public IEventDispatcher getEventDispatcher();

	/**
	 * if consumer side is initiated then return it,
	 * otherwise return null
	 */
	public IProtocolAdaptorEventConsumer getConsumer();
	
	/**
	 * checks for {@link #CLIENT_SIDE} ({@link #getEventDispatcher()}),
	 * or {@link #SERVER_SIDE} ({@link #getConsumer()}),
	 */
	public boolean isPAdaptorType(int adaptorType);
	
	/**
	 * close (dispatch & consume)
	 */
	public void close();
}
