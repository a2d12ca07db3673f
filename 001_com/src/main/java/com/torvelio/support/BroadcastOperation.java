/*
 * Holds one broadcast request: its type and id, the transaction it runs under, the control object
 * and the target it is addressed to. Subclasses implement withTarget to give one request per
 * target, while the request type, id and transaction stay as set at construction.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.transaction.Transaction;

public abstract class BroadcastOperation
{
    public int requestType;
    public int requestId;
    
    public Transaction transaction;
    /**
     * Apart from the target, this is the only field with a setter, so control can be swapped on an
     * existing operation.
     */
    public JSpaceClusteredProxy.BroadcastControl control;
    /**
     * The constructor leaves this null, so it stays null until setTarget assigns it.
     */
    public BroadcastTarget  target;

    public BroadcastOperation(int requestType, int requestId, 
			      Transaction transaction, JSpaceClusteredProxy.BroadcastControl control)
    {
	this.requestType= requestType;
	this.requestId  = requestId;
	this.transaction= transaction;
	this.control    = control;
    }

    public int getRequestType() { return requestType; }
    public int getRequestId()   { return requestId;   }

    public BroadcastTarget getTarget()
    {
	return target;
    }
    public void setTarget(BroadcastTarget target)
    {
	this.target = target;
    }
    public Transaction getTransaction()
    {
	return transaction;
    }
    public JSpaceClusteredProxy.BroadcastControl getControl()
    {
	return control;
    }
    public void setControl(JSpaceClusteredProxy.BroadcastControl control)
    {
	this.control = control;
    }

    /**
     * @return a copy of this operation bound to the given target; this one is left unchanged, so
     * the same request can be sent to several targets
     */
    public abstract BroadcastOperation withTarget(BroadcastTarget target);
}
