/*
 * Bundles a notify request into a bus packet: the remote event listener, its marshalled handback,
 * a replication flag and a redo confirmation, while BusPacket receives the answer holder, entry
 * holder and transaction.
 */
package com.torvelio.core;

import com.torvelio.core.cluster.RedoConfirmation;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.server.ServerTransaction;

public class NotifyBusPacket extends BusPacket
{
    public RemoteEventListener m_REListener;
    public MarshalledObject    m_Handback;
    /**
     * True when the notify request arrived through replication rather than directly from a client.
     */
    public boolean             m_FromReplication;
    public RedoConfirmation m_RedoConfirmation;
    

	public NotifyBusPacket(
        AnswerHolder answerHolder,
		EntryHolder entryHolder,
		ServerTransaction xtn,
		RemoteEventListener listener,
		MarshalledObject handback,
		boolean fromReplication,
        RedoConfirmation redoConfirmation)
	{
        // The fourth BusPacket argument is passed as a fixed 0.
        super(answerHolder, entryHolder, xtn, 0);

		m_REListener	   = listener;
		m_Handback		   = handback;
		m_FromReplication  = fromReplication;
        m_RedoConfirmation = redoConfirmation;		
	}
}
