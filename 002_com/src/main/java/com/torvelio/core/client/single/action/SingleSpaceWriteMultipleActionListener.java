/*
 * Writes an array of objects to a single space and sets an array of lease contexts on the action.
 * Externalizable arrays go through the proxy's writeExternalizableEntry. Other arrays go through
 * writeMultiple, which converts each element to an EntryPacket and sends all packets in one remote
 * write, with connection retries and one resend after UnknownTypeException. Each reply slot is
 * then mapped to a lease by index. toProxyLease wraps non-null leases in SingleProxyWriteLease in
 * place, and it is applied on the externalizable path and to non-externalizable-transport results.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;
import com.torvelio.core.lease.SingleProxyWriteLease;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/** Default single space write multiple action listener.
 */
public class SingleSpaceWriteMultipleActionListener implements ProxyActionListener {

    public void onAction(WriteMultipleProxyAction writeAction) throws Exception {
        JSpaceProxy spaceProxy= (JSpaceProxy) writeAction.getSpaceProxy();

        Object[] entries= (Object[]) writeAction.getParam();
        if(writeAction.getParamType()== ParamProxyAction.ParamType.EXTERNALIZABLE){
            /** Security check */
            SpaceContext sc = spaceProxy.checkPermission('W');
            LeaseContext[] result= spaceProxy.writeExternalizableEntry(spaceProxy.getRemoteJSpace(),
                                                                        entries,
                                                                        writeAction.getTransaction(),
                                                                        writeAction.getLease(),
                                                                        writeAction.getModifiers(),
                                                                        sc);
            // On the externalizable path every returned lease is wrapped for this proxy,
            // regardless of modifiers.
            writeAction.setLeaseContext( toProxyLease(result,spaceProxy));
            return;
        }
        LeaseContext[] leaseProxies= writeMultiple( spaceProxy,
                                                    entries,
                                                    writeAction.getTransaction(),
                                                    writeAction.getLease(),
                                                    writeAction.getModifiers());
        writeAction.setLeaseContext(leaseProxies);
    }


    /**
     * Replaces elements in place and returns the same array. A null array is returned as is, null
     * slots stay null, and every other slot must be a LeaseProxy.
     */
    private LeaseContext[] toProxyLease(LeaseContext[] leases,JSpaceProxy spaceProxy){
        if(leases==null)
            return leases;

        for (int i = 0; i < leases.length; i++)
            if(leases[i]!=null)
                leases[i]= new SingleProxyWriteLease((LeaseProxy)leases[i],spaceProxy);
        return leases;
    }





    protected LeaseContext[] writeMultiple(JSpaceProxy spaceProxy,Object entries[], Transaction txn, long lease,  int modifiers)
                throws TransactionException, RemoteException {
        // Null and zero-length arrays are rejected before the transaction is resolved.
        if(entries == null || entries.length == 0)
            throw new IllegalArgumentException("Operation failed: Can not write null or empty array.");

        long localXtnLeaseTime=0;
        boolean isFromExternalizable= Modifiers.isExternalizableTransport(modifiers);
        txn = spaceProxy.beforeSpaceAction(txn);
        // Only a LocalTransactionManager-managed transaction yields a lease time; otherwise 0 is
        // sent.
        if(txn != null && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager)
            localXtnLeaseTime = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);

        EntryPacket[] entryPackets= new EntryPacket[entries.length];
        for (int i= 0; i< entries.length; ++i)
        {
            // A null element fails before any remote call, and the message names its index. For
            // example, {a, null} gives "entry number 1 is null".
            if (entries[i] == null)
                throw new IllegalArgumentException("entry number " + i + " is null");
            entryPackets[i]=
                spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),(Entry) entries[i],false);

            if(entryPackets[i].m_ClassName == null)
               throw new IllegalArgumentException("Cannot write null-class Entry- entry number " + i);

            if (isFromExternalizable){

                // The no-lease flag is set for UID-only, no-return or one-way writes. FIFO is only
                // ever switched on, never off.
                entryPackets[i].m_NOWriteLease = Modifiers.isReturnOnlyUID(modifiers) || Modifiers.isNoReturnValue(modifiers) || Modifiers.isOneWay(modifiers);
                entryPackets[i].m_FifoOrder = entryPackets[i].m_FifoOrder || Modifiers.isFifo(modifiers);
            }

        }

        // security check
        SpaceContext sc = spaceProxy.checkPermission('W');


        Object[] writeResults = null;

        // Unlike the single-entry write, an UnusableEntryException is wrapped in
        // InternalSpaceException on both the first send and the resend.
        try
        {
            // A ConnectException is rethrown only on the last attempt; with 0 retries no call is
            // made and writeResults stays null.
            RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i)
            {
                try
                {

                    writeResults =  spaceProxy.getRemoteJSpace().write(entryPackets, txn, lease,sc,localXtnLeaseTime);
                    break RetryLoop;
                }
                catch(ConnectException ex)
                {
                    if(i == spaceProxy.getRetries()-1)
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        }
        catch (UnusableEntryException ex) {throw new InternalSpaceException(ex.toString(),ex);}
        catch (UnknownTypeException e)
        {
            // Every packet is filled in before the whole batch is resent, and a second
            // UnknownTypeException becomes InternalSpaceException.
            for (int i= 0;i< entryPackets.length; i++)
                spaceProxy.fillEntryPacket( entryPackets[i]);
            try
            {
                RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i)
                {
                    try
                    {
                        writeResults =  spaceProxy.getRemoteJSpace().write(entryPackets, txn, lease,sc,localXtnLeaseTime);
                        break RetryLoop;
                    }
                    catch(ConnectException ex)
                    {
                        if(i == spaceProxy.getRetries()-1)
                            throw ex;
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            }
            catch (UnusableEntryException ex) {throw new InternalSpaceException(ex.toString(),ex);}
            catch (UnknownTypeException ex) {throw new InternalSpaceException(ex.toString(),ex);}
        }


        // update local entry objects with new version uid
        // update local entries with return codes
        if (isFromExternalizable)
        {
            // The modifier checks run before the null check, so in UID-only mode getUIDLeases
            // receives writeResults even when it is null.
            if (Modifiers.isReturnOnlyUID(modifiers))
                return LeaseInitializer.getUIDLeases(writeResults);
            else if (Modifiers.isOneWay(modifiers) || Modifiers.isNoReturnValue(modifiers))
                return null;
        }

        if(writeResults == null)
            return null;


        // The array is sized by the input but filled by the reply's length, so a shorter reply
        // leaves trailing slots null.
        LeaseContext[] leases = new LeaseContext[entries.length];
        for ( int i = 0 ; i< writeResults.length; i++ )
        {
            leases[i]= (LeaseContext) ( spaceProxy._proxyUtil.getWriteResult((Entry) entries[i],
                                                                    entryPackets[i],
                                                                    writeResults[i],
                                                                    spaceProxy.getRemoteJSpace(),
                                                                    spaceProxy.isEmbedded(), spaceProxy.isOptimisticLockingEnabled()));

            // Under externalizable transport each non-null lease is initialised here.
            if (leases[i] != null && isFromExternalizable)
                LeaseInitializer.initLease((LeaseProxy)leases[i], null);


        }
        // Externalizable-transport leases are returned unwrapped; all others are wrapped for this
        // proxy.
        if (isFromExternalizable)
            return leases;
        else
            return toProxyLease(leases,spaceProxy);
    }

    /**
     * Any action that is not a WriteMultipleProxyAction fails here with ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((WriteMultipleProxyAction) action);
    }
}
