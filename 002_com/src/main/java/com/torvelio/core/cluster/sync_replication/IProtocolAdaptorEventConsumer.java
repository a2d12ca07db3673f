package com.torvelio.core.cluster.sync_replication;

public interface IProtocolAdaptorEventConsumer {
	
	/**
	 * Any exception thrown here propagates to the caller.
	 */
	public void consumePAdaptorEvent(PAdaptorEvent pAdaptorEvent)
		throws Exception ;

}
