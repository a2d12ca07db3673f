/*
 * Holds both sides of a protocol adaptor: the consumer side (m_Consumer) and the dispatcher side
 * (m_EventDispatcher). Subclasses fill these fields in init(), and a side left null counts as not
 * set up.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ClusterPolicy;

public abstract class AbstractProtocolAdaptor implements IProtocolAdaptor {
	
    //CONSUMER SIDE
	protected IProtocolAdaptorEventConsumer m_Consumer;
	
	//DISPATCHER SIDE
	protected IEventDispatcher m_EventDispatcher; 
	
	protected ClusterPolicy m_ClusterPolicy;
	
	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IProtocolAdaptor#init(com.torvelio.core.cluster.ClusterPolicy)
	 */
	@Override
	public void init(ClusterPolicy clusterPolicy)
			throws ProtocolAdaptorException {

		m_ClusterPolicy = clusterPolicy;
		// The policy is stored before calling the subclass init(), so that init() can read
		// m_ClusterPolicy.
		init();
	}

	/**
	 * Initialize all members of inherited from this abstract class.
	 */
	protected abstract void init()
			throws ProtocolAdaptorException;
	
	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IProtocolAdaptor#getEventDispatcher()
	 */
	@Override
	public IEventDispatcher getEventDispatcher() {
		return m_EventDispatcher;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IProtocolAdaptor#getConsumer()
	 */
	@Override
	public IProtocolAdaptorEventConsumer getConsumer() {
		return m_Consumer;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IProtocolAdaptor#isPAdaptorType(int)
	 */
	@Override
	public boolean isPAdaptorType(int adaptorType) {
		// SERVER_SIDE (1) is judged by the consumer and CLIENT_SIDE (2) by the dispatcher; any
		// other value, such as 3, throws a RuntimeException.
		if (adaptorType == SERVER_SIDE)
			return m_Consumer != null;  
		
		if (adaptorType == CLIENT_SIDE)
			return m_EventDispatcher != null;  

		throw new RuntimeException("Unknown adaptor type: " + adaptorType);
	}

}
