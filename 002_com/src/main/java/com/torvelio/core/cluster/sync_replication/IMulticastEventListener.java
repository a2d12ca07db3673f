package com.torvelio.core.cluster.sync_replication;

import java.util.EventListener;

/**
 * Events this listener does not recognize are rejected with UnknownEventException.
 */
public interface IMulticastEventListener extends EventListener {
	/**
	 * deliver incoming ACK event to a space
	 */
	void fireAckEvent(MulticastEvent ackEvent) throws UnknownEventException ;
	/**
	 * deliver incoming reply event to a space
	 */
	void fireReplyEvent(MulticastEvent replyEvent) throws UnknownEventException;
}
