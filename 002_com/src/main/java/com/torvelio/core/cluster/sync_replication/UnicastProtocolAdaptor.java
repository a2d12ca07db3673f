package com.torvelio.core.cluster.sync_replication;

import com.torvelio.support.UnicastSyncReplDispatcher;

public class UnicastProtocolAdaptor extends AbstractProtocolAdaptor
{
	protected void init() 
    {}
	
	public void initConsumer(IProtocolAdaptorEventConsumer consumer) 
											 throws ProtocolAdaptorException
    {
        //nothing to do.
    }
	
	public void initDispatcher() throws ProtocolAdaptorException 
	{
		//the event dispatcher should dispatch the events here.
		m_EventDispatcher = new UnicastSyncReplDispatcher(m_ClusterPolicy);
	}
	
	/**
     * cleanUp the state of the protocol adaptor.
     */
    public void close() 
    {
    	// Null when initDispatcher never ran.
    	if (m_EventDispatcher != null)
    		m_EventDispatcher.close();
    }
}
