/*
 * Forwards each space operation to a wrapped AbstractSpaceProxy, first installing on the current
 * thread the security context taken from the SpaceContext. Every method has the same shape: set
 * the context when one is given, delegate, then reset the thread context to null in a finally
 * block. The reset happens whether the call succeeded, failed or had no context, so a context set
 * earlier on the same thread does not survive a call through this adapter. The one-way methods
 * simply run their blocking counterparts and drop the result.
 */
package com.torvelio.core;

import com.torvelio.core.client.AbstractSpaceProxy;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * This class is an adapter of a space proxy, setting the caller's security context
 * on the proxy for the duration of each operation.
 *
 */
public class ExternalizableAdapter implements IRemotePOJOSpace
{
    /**
     * One proxy serves every call; the security context lives on the calling thread and is set and
     * cleared around each operation.
     */
    private AbstractSpaceProxy _proxy;

    /** 
     * @param proxy to wrap.
     */
    public ExternalizableAdapter(AbstractSpaceProxy proxy)
    {
        _proxy=proxy;
    }

    public Object read(Object tmpl, Transaction txn, long timeout, boolean take,boolean ifExists,int modifiers,SpaceContext sc) throws UnusableEntryException,
            TransactionException, InterruptedException, RemoteException
    {
        try
        {
            // The context is set only when sc is given, but the finally block clears it in every
            // case.
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());

            // take is tested first, so take together with ifExists selects takeIfExists; the four
            // combinations of the two flags map to the four proxy calls.
            if (take)
            {
                if (ifExists)
                {
                    return _proxy.takeIfExists(tmpl, txn, timeout,modifiers);
                }
                else
                {
                    return _proxy.take(tmpl, txn, timeout,modifiers);
                }
            }
            if (ifExists)
            {
                return _proxy.readIfExists(tmpl, txn, timeout,modifiers);
            }
            else
            {
                return _proxy.read(tmpl, txn, timeout,modifiers);
            }
        }
        finally
        {
            // Clearing in finally keeps the context from carrying over to later work on this
            // thread, even after an exception or an interrupted wait.
            _proxy.setThreadSecurityContext(null);
        }
    }
    
    public Object []readMultiple(Object template, Transaction txn, int maxEntries, boolean isTake,int modifiers,SpaceContext sc) throws TransactionException, 
    UnusableEntryException, RemoteException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // isTake selects takeMultiple and otherwise readMultiple, with maxEntries passed
            // through unchanged.
            if (isTake)
            {
                return _proxy.takeMultiple(template, txn, maxEntries,modifiers);
            }
            else
            {
                return _proxy.readMultiple(template, txn, maxEntries,modifiers);
            }        
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }

    public Object update(Object updatedEntry, Transaction transaction, long lease,long timeout,int modifier,SpaceContext sc)
    throws TransactionException, UnusableEntryException, RemoteException,
    InterruptedException 
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // The lease, timeout and modifier values go to the proxy exactly as received.
            return _proxy.update(updatedEntry,transaction,lease,timeout,modifier);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }
    
    public Object[] updateMultiple(Object[] entries, Transaction transaction, long[] leases,int modifier,SpaceContext sc) 
    throws UnusableEntryException, TransactionException, RemoteException 
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // Each entry's lease comes from leases as passed; no lengths are compared here.
            return _proxy.updateMultiple(entries,transaction,leases,modifier);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }    

    public LeaseContext write(Object entry, Transaction xtn, long lease,int modifiers,SpaceContext sc)
    throws TransactionException, RemoteException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // The timeout is fixed at Long.MAX_VALUE, so the caller controls only the lease.
            return _proxy.write(entry,xtn,lease, Long.MAX_VALUE,modifiers);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }

    public LeaseContext []writeMultiple(Object entries[], Transaction txn,long lease, int modifiers,SpaceContext sc)
    throws TransactionException, RemoteException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // Unlike write, no timeout argument is passed to writeMultiple.
            return _proxy.writeMultiple(entries,txn,lease,modifiers);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }

    public void clear(Object template,Transaction txn,int modifiers,SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // Runs the clear under the caller's context, with the template and modifiers
            // unchanged.
            _proxy.clear(template,txn,modifiers);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }

    public int count(Object template,Transaction txn,int modifiers,SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // Returns the proxy's count as is.
            return _proxy.count(template,txn,modifiers);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }


    public EventRegistration notify(Object template, Transaction txn,RemoteEventListener listener, long lease, MarshalledObject handback,int modifiers,SpaceContext sc)
            throws TransactionException, RemoteException
    {
        try
        {
            if (sc!=null)
                _proxy.setThreadSecurityContext(sc.getSecurityContext());
            // The handback object is passed to the proxy's notify unchanged.
            return _proxy.notify(template, txn,listener, lease, handback,modifiers);
        }
        finally
        {
            _proxy.setThreadSecurityContext(null);
        }
    }

    public void oneWayClear(Object template, Transaction txn, int modifiers, SpaceContext sc) throws RemoteException,
            TransactionException, UnusableEntryException
    {
        // Runs the ordinary clear, so this call blocks until it finishes and propagates its
        // exceptions.
        clear(template,txn,modifiers,sc);
    }

    public void oneWayWrite(Object entry, Transaction xtn, long lease, int modifiers, SpaceContext sc)
            throws TransactionException,  RemoteException
    {
        // Calls write and discards the returned LeaseContext.
        write(entry, xtn, lease, modifiers,sc);
    }

    public void oneWayWriteMultiple(Object[] entries, Transaction txn, long lease, int modifiers,SpaceContext sc) throws TransactionException,
     RemoteException
     {
         // Calls writeMultiple and discards the returned LeaseContext array.
         writeMultiple(entries, txn, lease, modifiers,sc);
     }
}
