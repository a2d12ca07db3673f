/*
 * Carries out a single write or update action on a clustered proxy and stores the resulting lease
 * context back on the action. Update-style modifiers on a non-externalizable object that yields a
 * primary key go through the inherited update method; everything else goes through write. write
 * loops over cluster members, using prepareForMethodCall and handleFailedMethod, until
 * internalWrite succeeds. internalWrite turns the object into an entry packet, or sends it as
 * externalizable, writes it to the chosen member and builds the write result. write then wraps
 * ordinary leases in a ClusterProxyWriteLease tagged with that member's replication group.
 */
package com.torvelio.core.cluster.action;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.WriteProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyWriteLease;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceWriteActionListener
    extends AbstractClusterSpaceUpdateActionListener
{
    
    public void onAction(WriteProxyAction writeAction ) throws Exception
    {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) writeAction.getSpaceProxy();
        int modifiers =  writeAction.getModifiers();
        
        String uid = null;
        // The key is read only when an update modifier is set and the parameter is not
        // externalizable, because the && chain short-circuits; a null key sends the action down
        // the plain write path even with update modifiers.
        if((UpdateModifiers.isUpdateOrWrite(modifiers) || UpdateModifiers.isPartialUpdate(modifiers) || UpdateModifiers.isUpdateOnly(modifiers)) &&  
                 writeAction.getParamType() != ParamProxyAction.ParamType.EXTERNALIZABLE && 
                 (uid=((Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter).getPojoOrEntryPk(writeAction.getParam())) != null){
            Object obj;
            try
            {
                obj = update(spaceProxy,writeAction.getParam(),writeAction.getTransaction(),writeAction.getLease(),
                        writeAction.getTimeout(),
                        modifiers,true,false);
            }
            catch (UnusableEntryException e)
            {
                // The checked interruption and unusable-entry failures of the update are both
                // rethrown as RemoteException.
                throw new RemoteException("Failed during update operation ",e);
            }
            catch (InterruptedException e)
            {
                throw new RemoteException("Failed during update operation ",e);
            }
            // The update result takes three shapes: null leaves no lease context, a LeaseContext
            // is stored as is, and any other object is wrapped with the primary key into an
            // update-context lease.
            if (obj == null){
                writeAction.setLeaseContext(null);
            }
            else if (obj instanceof LeaseContext){
                writeAction.setLeaseContext((LeaseContext)obj);
            }
            else{
                LeaseContext leaseContext = LeaseInitializer.getUpdateContextLease(uid,obj);
                writeAction.setLeaseContext(leaseContext); 
            }
        }
        else{

            // write returns a Lease; the cast relies on every non-null result also being a
            // LeaseContext, and a null result passes through the cast unchanged.
            LeaseContext leaseProxy = (LeaseContext) write(
                    spaceProxy,
                    writeAction.getParam(),
                    writeAction.getTransaction(),
                    writeAction.getLease(),
                    modifiers,
                    writeAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
          
            
            writeAction.setLeaseContext(leaseProxy);
        }
    }

    protected Lease write(
            JSpaceClusteredProxy spaceProxy,
            Object entry, Transaction transaction,
            long lease,int modifiers, boolean isExternalizable)
            throws TransactionException, RemoteException
    {
        /* (possibly) replace a possibly NULL transaction by 
         * some txn-wrapper with the proper clustered space proxy for this Txn
         */
        transaction = spaceProxy.beforeSpaceAction(transaction);

        // pmd is created once and refilled by prepareForMethodCall on each pass, giving the member
        // proxy, member name and local transaction lease time that internalWrite uses.
        final JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
        // The loop ends only by returning a lease or by an exception; after a RemoteException,
        // handleFailedMethod either throws or lets the next pass pick a member again.
        while(true)    //retry from beginning business
        {
            spaceProxy.prepareForMethodCall(1, 1, transaction, entry, pmd);

            try
            {
                Lease returnedLease = internalWrite(spaceProxy,
                        pmd.rj, entry,
                        transaction,
                        lease, pmd.localXtnLeaseTime, pmd.memberName, 
                        isExternalizable,
                        modifiers);

                // Null and update-context results are returned unwrapped; any other result is cast
                // to LeaseProxy and wrapped with the replication group number of the member that
                // took the write.
                if (returnedLease != null && !(returnedLease instanceof LeaseInitializer.UpdateContextLease)){
                    int replicationGroupNumber = spaceProxy.getLeaseBroadcastInfo(1).getGroupNumberOf(pmd.memberName);
                    returnedLease =  new ClusterProxyWriteLease((LeaseProxy)returnedLease, spaceProxy,replicationGroupNumber);

                }
                return returnedLease;

            }
            catch (RemoteException ex)
            {
                spaceProxy.handleFailedMethod(pmd,transaction,ex);        //handle in this (by delegating)
            }

        }//while(true)
        
    }
    /** 
     * Writes a single entry to the given member, either as an externalizable
     * entry or as an entry packet.
     */
    private Lease internalWrite(JSpaceClusteredProxy spaceProxy, IRemoteJSpace rj,
            Object writeObject,  Transaction transaction,
            long lease, long localXtnLeaseTime, String memberName,
            boolean isExternalizable, int modifiers)
            throws TransactionException, RemoteException
    {
        // The null check comes before the permission check and before any remote call.
        if (writeObject == null)
            throw new IllegalArgumentException("Cannot write null Entry");

        SpaceContext sc = spaceProxy.checkPermission('W');

        // The externalizable path applies only to non-embedded proxies; an embedded proxy with an
        // externalizable parameter falls through and casts it to Entry.
        if(!spaceProxy.isEmbedded() && isExternalizable){
            return (Lease) writeExternalizableEntry(spaceProxy, rj,  writeObject,  transaction, 
                                            lease,  modifiers,  sc);
        }

        Entry entry = (Entry) writeObject;
        EntryPacket entryPacket = null;
        // A snapshot already holds a prepared packet, so it is reused; other entries are converted
        // by the proxy against the target member.
        if (entry instanceof EntrySnapshot)
            entryPacket = ((EntrySnapshot)entry).getEntryPacket();
        else {
            entryPacket = spaceProxy.getEntryPacketFromEntry(rj, entry, false);
        }

        if (entryPacket.m_ClassName == null)
            throw new IllegalArgumentException("Cannot write null-class Entry");

        Object writeResult;
        try {
            writeResult = rj.write(entryPacket, transaction, lease, sc,
                    localXtnLeaseTime);
        } catch (UnusableEntryException ex) {
            // Both write attempts turn UnusableEntryException into the unchecked
            // InternalSpaceException.
            throw new InternalSpaceException(ex.toString(), ex);
        }
        catch(UnknownTypeException e)
        {
            // retry once with the type information filled in
            spaceProxy.fillEntryPacket(entryPacket);
            // The second attempt, made after fillEntryPacket, is the last: a repeated
            // UnknownTypeException is rethrown as InternalSpaceException instead of being retried.
            try {
                writeResult = rj.write(entryPacket, transaction, lease, sc,
                        localXtnLeaseTime);
            } catch (UnusableEntryException ex) {
                throw new InternalSpaceException(ex.toString(), ex);
            } catch (UnknownTypeException ex) {
                throw new InternalSpaceException(ex.toString(), ex);
            }
        }

        // A null write result yields a null lease, which write returns without wrapping and
        // onAction stores as a null lease context.
        if (writeResult == null)
            return null;

        return spaceProxy._proxyUtil.getWriteResult(entry, entryPacket, writeResult,  rj, spaceProxy.isEmbedded(),spaceProxy.isOptimisticLockingEnabled());


    }

    /**
     * Generic entry point; any action other than a WriteProxyAction fails with ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception
    {
        onAction((WriteProxyAction) action);
    }

}
