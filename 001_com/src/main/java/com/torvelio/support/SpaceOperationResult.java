package com.torvelio.support;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;

public class SpaceOperationResult extends TransactionState
{
	/** The result of the operation. */
	public EntryPacket packet;
	
	public EntryPacket resultPacket;
	/*
	 * Tries left to deliver the result to the proxy listener.
	 */
    public int retriesLeft;
	public boolean isDone = false;
	public boolean proxyAlive = false;
	public boolean aliveCheckOnly = false;
	/*
	 * If non-null - an exception which occured during processing the
	 * operation
	 */
    public Exception error;
    public long timestamp;
    
    
    /**
     * This constructor leaves aliveCheckOnly false.
     */
    public SpaceOperationResult(TemplateHolder template, EntryPacket entry, Exception ex, int retriesLeft, EntryPacket resultPacket)
    {
    	// No transaction is ever passed: the superclass gets null and 0L. In both constructors
    	// isDone, proxyAlive and timestamp keep their defaults of false, false and 0.
    	super(null, template, null, 0L);
    	this.packet = entry;
    	this.error = ex;
    	this.retriesLeft = retriesLeft;
    	this.resultPacket = resultPacket;
    }

    
    public SpaceOperationResult(TemplateHolder template, EntryPacket entry, Exception ex, int retriesLeft, boolean aliveCheckOnly, EntryPacket resultPacket)
    {
    	//no transaction is passed for this class - null
    	super(null, template, null, 0L);
    	this.packet = entry;
    	this.error = ex;
    	this.retriesLeft = retriesLeft;
    	this.aliveCheckOnly  = aliveCheckOnly;
    	this.resultPacket = resultPacket;
    }
}
