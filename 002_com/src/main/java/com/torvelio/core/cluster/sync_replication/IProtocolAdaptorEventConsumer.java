package com.torvelio.core.cluster.sync_replication;

public interface IProtocolAdaptorEventConsumer {
	
	/**
	 * Returns the reply sent back to the event's source. Any exception thrown here propagates to
	 * the caller.
	 */
	public Object consumePAdaptorEvent(PAdaptorEvent pAdaptorEvent)
		throws Exception ;

}
