/*
 * Ties the core XA resource to one managed connection: start records the transaction created by
 * the superclass on the connection, end clears it, and isSameRM also requires both resources to
 * share an equal managed connection.
 */
package com.torvelio.jca;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.XAResourceImpl;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import net.jini.core.transaction.Transaction;

public class XAResourceJCAImpl extends XAResourceImpl {

    GSManagedConnection _managedConnection = null;

    public XAResourceJCAImpl(LocalTransactionManager localTM, GSManagedConnection managedConnection, IJSpace proxy) {
    	super( localTM, proxy );
    	_managedConnection = managedConnection;
    }

    //Overriding the XAResource start()
    public void start( Xid xid, int flag ) throws XAException {
    	GSManagedConnection.log("XAResourceJCAImpl:start()");    	
        Transaction.Created cr = super.startIn( xid, flag, true );
        // JSInteraction operations called with isTx true read this value through getJiniTx, so
        // they run under the transaction started here.
        _managedConnection.setJiniTx(cr);
        GSManagedConnection.log("XAResourceJCAImpl:start() + the transaction " + cr);
    }

    //Overriding the XAResource end(): the connection leaves the transaction start gave it, so its
    //later operations do not run under a finished transaction.
    public void end( Xid xid, int flag ) throws XAException {
    	super.end( xid, flag );
    	_managedConnection.setJiniTx(null);
    }

    //Overriding the XAResource isSameRM()
    public boolean isSameRM( XAResource xares ) throws XAException {
    	try
    	{
    	    GSManagedConnection.log("XAResourceJCAImpl:isSameRM() + the XAResource " + xares);
        	if( !super.isSameRM( xares ) )
    	        return false;

        	// Besides the superclass check, only another XAResourceJCAImpl wrapping an equal
        	// managed connection counts as the same resource manager.
        	if ( !(xares instanceof XAResourceJCAImpl) )
    	        return false;

        	XAResourceJCAImpl xaresImpl = (XAResourceJCAImpl) xares;

        	return _managedConnection.equals(xaresImpl._managedConnection);
    	} catch (Exception e)
    	{
    		// An exception during the comparison yields false instead of propagating an
    		// XAException.
    		return false;
    	}
	}
}
