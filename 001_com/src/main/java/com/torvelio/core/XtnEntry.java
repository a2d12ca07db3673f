/*
 * Serializable transaction description that adds nothing to XtnInfo; both constructors pass their
 * arguments straight to the matching superclass constructor.
 */
package com.torvelio.core;

import java.io.Serializable;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * internal xtn description
 */
public class XtnEntry extends XtnInfo implements Serializable{
    
    public XtnEntry(ServerTransaction txn,String policy)
    {
        super(txn,policy);
    }
    public XtnEntry(XtnInfo xi)
    {
        super(xi);
    }        

}
