/*
 * Writes one object to a single space and always finishes by setting a LeaseContext on the action.
 * Externalizable parameters go through writeExternalizableEntry, and the lease is wrapped in
 * SingleProxyWriteLease unless it is an update-context lease. Otherwise, when the modifiers ask
 * for update-or-write, partial update or update-only and the object carries a primary key, the
 * inherited update runs and its result is turned into a lease context. All remaining cases use the
 * private write, which builds an EntryPacket, sends it with connection retries and one resend
 * after UnknownTypeException, and converts the reply into a lease.
 */
package com.torvelio.core.client.single.action;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.WriteProxyAction;
import com.torvelio.core.lease.SingleProxyWriteLease;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/** Default single space write action listener.
 */
public class SingleSpaceWriteActionListener extends AbstractSingleSpaceUpdateActionListener {

    public void onAction(WriteProxyAction writeAction) throws Exception {
        JSpaceProxy spaceProxy= (JSpaceProxy) writeAction.getSpaceProxy();
        if(writeAction.getParamType()== ParamProxyAction.ParamType.EXTERNALIZABLE){
            /** Security check */
            SpaceContext sc = spaceProxy.checkPermission('W');
            LeaseContext leaseContext= (LeaseContext) writeExternalizableEntry(    spaceProxy,
                                                                    spaceProxy.getRemoteJSpace(),
                                                                    writeAction.getParam(),
                                                                    writeAction.getTransaction(),
                                                                    writeAction.getLease(),
                                                                    writeAction.getModifiers(),
                                                                    sc);
            // Update-context leases and null are kept as they are; every other lease must be a
            // LeaseProxy and gets wrapped.
            if(leaseContext!=null && !(leaseContext instanceof LeaseInitializer.UpdateContextLease))
                leaseContext= new SingleProxyWriteLease((LeaseProxy)leaseContext,spaceProxy);
            writeAction.setLeaseContext(leaseContext);
            return;
        }

        Object objectToWrite= writeAction.getParam();

        int modifiers= writeAction.getModifiers();


        // objects that carry a primary key are written through update when an update modifier is set
        if(UpdateModifiers.isUpdateOrWrite(modifiers) || UpdateModifiers.isPartialUpdate(modifiers) || UpdateModifiers.isUpdateOnly(modifiers)) {


            String uid=null;
            // A null primary key means the object has no key, so control falls through to a plain
            // write even though an update modifier is set. The static converter must be a
            // Pojo2ExternalEntryConverter for this cast to succeed.
            if( (uid = ((Pojo2ExternalEntryConverter)JSpaceProxyUtil.converter).getPojoOrEntryPk(objectToWrite)) != null){
                Object obj;
                try{
                    obj = update(spaceProxy,writeAction.getParamType(),objectToWrite,writeAction.getTransaction(),writeAction.getLease(),writeAction.getTimeout(),modifiers,true);
                }
                catch (UnusableEntryException e){
                    throw e;
                }
                catch(InterruptedException ie){
                    // The interrupt flag is restored before rethrowing so callers further up can
                    // still see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                    throw ie;
                }

                // A null update result gives no lease context, and a LeaseProxy is wrapped for
                // this proxy. Any other value becomes an update-context lease built from the
                // primary key and the returned object.
                if(obj==null)
                    writeAction.setLeaseContext(null);
                else if(obj instanceof LeaseProxy){
                    writeAction.setLeaseContext( new SingleProxyWriteLease((LeaseProxy)obj,spaceProxy));
                }
                else{
                    LeaseContext leaseContext = LeaseInitializer.getUpdateContextLease(uid, obj);
                    writeAction.setLeaseContext(leaseContext);
                }

                return;
           }



        }

        // On this path the parameter is cast to Entry, so an object that is not an Entry fails
        // with ClassCastException.
        LeaseContext leaseProxy=  (LeaseContext) write( spaceProxy,
                                        (Entry) objectToWrite,
                                        writeAction.getTransaction(),
                                        writeAction.getLease(),
                                        modifiers);

        writeAction.setLeaseContext(leaseProxy);
    }


    /**
     * Writes a single Entry and converts the reply into a Lease, or returns null when no reply or
     * no lease is wanted.
     */
    private Lease write(JSpaceProxy spaceProxy, Entry entry, Transaction txn, long lease, int modifiers)
                throws TransactionException, RemoteException, UnusableEntryException{
        if(entry == null)
            throw new IllegalArgumentException("Cannot write null Entry");
        long localXtnLeaseTime=0;
        // The externalizable-transport modifier decides both the packet flags set below and
        // whether the resulting lease gets wrapped.
        boolean isFromExternalizable= Modifiers.isExternalizableTransport(modifiers);
        txn = spaceProxy.beforeSpaceAction(txn);
        if(txn != null && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager)
            localXtnLeaseTime = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);
        EntryPacket entryPacket=
                spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),entry,false);

        // Packet conversion and this class-name check run before the permission check, so an
        // invalid entry fails with IllegalArgumentException even for a caller without write
        // permission.
        if(entryPacket.m_ClassName==null)
            throw new IllegalArgumentException("Cannot write null-class Entry");

        // security check
        SpaceContext sc = spaceProxy.checkPermission('W');

        if (isFromExternalizable){
            // The no-lease flag is set when the caller asked for UID only, no return value or
            // one-way. FIFO can only be switched on here, never off.
            entryPacket.m_NOWriteLease = Modifiers.isReturnOnlyUID(modifiers) || Modifiers.isNoReturnValue(modifiers) || Modifiers.isOneWay(modifiers);
            entryPacket.m_FifoOrder = entryPacket.m_FifoOrder || Modifiers.isFifo(modifiers);
        }

        Object writeResult = null;
        try
        {
            // Same retry rule as elsewhere: a ConnectException is rethrown only on the last
            // attempt, and with 0 retries no call is made and null is returned.
            RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i)
            {
                try
                {

                    writeResult =  spaceProxy.getRemoteJSpace().write(entryPacket, txn, lease,sc,localXtnLeaseTime);
                    break RetryLoop;
                }
                catch(ConnectException ex)
                {
                    if(i == spaceProxy.getRetries()-1)
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        } catch (UnusableEntryException ex){throw ex;} catch (UnknownTypeException e)
        {
            spaceProxy.fillEntryPacket( entryPacket);
            try
            {
                RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i)
                {
                    try
                    {
                        writeResult =  spaceProxy.getRemoteJSpace().write(entryPacket, txn, lease,sc,localXtnLeaseTime);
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
            catch (UnusableEntryException ex){throw new InternalSpaceException(ex.toString(),ex);} catch (UnknownTypeException ex) {throw new InternalSpaceException(ex.toString(),ex);}
        }
        // A null reply means no lease, whatever the modifiers say.
        if(writeResult == null)
        {
            return null;
        }
        if (isFromExternalizable)
        {
            // With UID-only requested, the reply is treated as a String UID and turned into a UID
            // lease. One-way and no-return give null, and any other externalizable case falls
            // through to the normal conversion.
            if (Modifiers.isReturnOnlyUID(modifiers))
                return LeaseInitializer.getUIDLease((String)writeResult);
            else if (Modifiers.isOneWay(modifiers) || Modifiers.isNoReturnValue(modifiers))
                return null;
        }

        Lease leaseProxy = spaceProxy._proxyUtil.getWriteResult(  entry,
                                                                    entryPacket,
                                                                    writeResult,
                                                                    spaceProxy.getRemoteJSpace(),
                                                                    spaceProxy.isEmbedded(), spaceProxy.isOptimisticLockingEnabled());

        // Externalizable leases are initialised and returned unwrapped; all other non-null leases
        // are wrapped for this proxy.
        if (leaseProxy != null && isFromExternalizable)
            LeaseInitializer.initLease((LeaseProxy)leaseProxy, null);

        if (leaseProxy != null && !isFromExternalizable)
            return new SingleProxyWriteLease((LeaseProxy)leaseProxy,spaceProxy);

        return leaseProxy;
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((WriteProxyAction) action);
    }
}
