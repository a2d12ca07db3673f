/*
 * Builds the multicast event manager in init, then attaches the consumer or the dispatcher to it,
 * so init must run before the other methods. close shuts the dispatcher before the manager it was
 * built on.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.support.MulticastEventDispatcher;
import com.torvelio.support.MulticastEventManager;

import java.io.IOException;

/**
 * Sync-replication protocol adaptor over IP multicast: one multicast event manager per group
 * member receives the events of the group (consumer side) and carries the events this member
 * dispatches (dispatcher side).
 */
public class MulticastProtocolAdaptor extends AbstractProtocolAdaptor
{
	private MulticastEventManager m_EventManager;

	protected void init() throws ProtocolAdaptorException
	{
		try {
			m_EventManager = new MulticastEventManager(m_ClusterPolicy);
		} catch (IOException e) {
			// The IOException is wrapped, with its cause kept, so callers only see a
			// ProtocolAdaptorException.
			throw new ProtocolAdaptorException("Failed to create the multicast event manager.", e);
		}
	}

	public void initConsumer(IProtocolAdaptorEventConsumer consumer)
											 throws ProtocolAdaptorException
	{
		m_Consumer = consumer;
		m_EventManager.setEventConsumer(consumer);
	}

	public void initDispatcher() throws ProtocolAdaptorException
	{
		m_EventDispatcher = new MulticastEventDispatcher(m_ClusterPolicy, m_EventManager);
	}

	public void close()
	{
		// Null when initDispatcher was never called, so only the manager is closed then.
		if (m_EventDispatcher != null)
			m_EventDispatcher.close();
		m_EventManager.close();
	}
}
