package com.torvelio.core;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.jdbc.IQueryProcessor;
import com.torvelio.map.Envelope;

import java.net.InetSocketAddress;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * Extends Jini's TransactionParticipant, so the space itself takes part in two-phase commit, and
 * IRemotePOJOSpace, so the plain-object operations are reachable through the same remote
 * reference.
 */
public interface IRemoteJSpace extends Remote, TransactionParticipant, IRemotePOJOSpace {

    /**
     * Stores an entryPacket instance in the Space.
     *
     * @param entry   the entryPacket to be written into the Space.
     * @param transaction the transaction this operation is running under.
     * @param lease   the lease this operation is granted.
     * @param context holding instance
     * @param localXtnLeaseTime the lease time of the local transaction, 0 if none.
     * @return an entryPacket containing UID for the entry that has been written.
     * @see net.jini.core.entry.Entry
     */
    public Object write(EntryPacket entry, Transaction transaction,
                        long lease, SpaceContext context, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * Locates an EntryPacket from the space that matches the entryPacket template.
     *
     * @param template the entryPacket that is used as a template for object lookup.
     * @param transaction the transaction this operation is running under.
     * @param timeout in milliseconds for which the service will block until a matching entryPacket will
     *                have been found.
     * @param ifExists if true - return only if it exists in the space
     * @param take     if true, the service should perform an Take operation.
     * @param proxyListener  the proxy listener.
     * @see net.jini.core.entry.Entry
     * @see EntryPacket
     */
    public AnswerPacket read(EntryPacket template, Transaction transaction,
                             long timeout, boolean ifExists, boolean take,
                             IJSpaceProxyListener proxyListener, int proxyAnswerId,
                             SpaceContext context, boolean returnOnlyUid, long localXtnLeaseTime, int operationModifiers)
            throws UnusableEntryException, TransactionException,
            UnknownTypeException, RemoteException;

    /**
     * Register for notifications of matching an entryPacket in the space.
     *
     * @see net.jini.core.entry.Entry
     */
    public EventRegistration notify(EntryPacket template, Transaction txn, RemoteEventListener listener,
                                    long lease, MarshalledObject handback, int nFIFOModifier, SpaceContext sc,
                                    long reccurent, int nNotifyType)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * Notify using a {@link NotifyInfo} constructed GigaSpace's construct.
     */
    public EventRegistration notify(EntryPacket template, Transaction txn, long lease,
                                    SpaceContext sc, long fifoFromTimestamp, int nFIFOModifier,
                                    NotifyInfo notifyInfo)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * Returns void, unlike IJSpace.snapshot, which returns an Object.
     */
    public void snapshot(EntryPacket entry)
            throws UnusableEntryException, RemoteException;

    /**
     * Leases are addressed by resourceID, classRepresentation and nOpCode together, not by a Lease
     * object.
     */
    public void cancel(String resourceID, String classRepresentation, int nOpCode)
            throws UnknownLeaseException, RemoteException;

    public long renew(String resourceID, String classRepresentation, int nOpCode, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException;

    /**
     * Only RemoteException is declared, so an unknown lease in the batch cannot surface as
     * UnknownLeaseException. Failures come back in the returned Exception array.
     */
    public java.lang.Exception[] cancelAll(java.lang.String[] resourceIDs, java.lang.String[] classRepresentations, int[] nOpCodes)
            throws RemoteException;

    /**
     * Returns Object[] rather than long[].
     */
    public Object[] renewAll(java.lang.String[] resourceIDs, java.lang.String[] classRepresentations, int[] nOpCodes, long[] leaseTimes)
            throws RemoteException;

    /**
     * These four take a long id for local transactions; an Object-id overload of each follows
     * further down.
     */
    public void renewLocalXtn(net.jini.core.transaction.server.TransactionManager mgr, long id, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException;

    public void cancelLocalXtn(net.jini.core.transaction.server.TransactionManager mgr, long id)
            throws UnknownLeaseException, RemoteException;

    public java.lang.Exception[] cancelAllLocalXtn(net.jini.core.transaction.server.TransactionManager mgr, long[] ids)
            throws RemoteException;

    public Object[] renewAllLocalXtn(net.jini.core.transaction.server.TransactionManager mgr, long[] ids, long[] lease)
            throws RemoteException;

    public void clean(SpaceContext sc)
            throws RemoteException;

    /**
     * Unlike the client count, this one also takes the local transaction's lease time.
     */
    public int count(EntryPacket tmpl, Transaction transaction, SpaceContext sc,
                     long localXtnLeaseTime, int modifiers)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;

    public void clear(EntryPacket tmpl, Transaction transaction, SpaceContext sc, long localXtnLeaseTime)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;

    /**
     * ping remote service for classInstanceNotFound detection
     *
     * @throws RemoteException
     */
    public void ping()
            throws RemoteException;

    /**
     * Envelope reads take no transaction and declare no TransactionException.
     */
    public Envelope readEnvelope(Envelope envelope)
            throws RemoteException, UnusableEntryException;


    public Object[] write(EntryPacket[] entries, Transaction txn, long lease,
                          SpaceContext sc, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * take selects between reading and removing matches; maxResults bounds the returned array.
     */
    public EntryPacket[] readMultiple(EntryPacket entrytmpl, Transaction txn, boolean take,
                                      int maxResults, SpaceContext sc, boolean returnOnlyUids, long localXtnLeaseTime, int modifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * returnOnlyUid and localXtnLeaseTime extend the client replace, which has neither.
     */
    public Object[] replace(EntryPacket template, EntryPacket newEntry, Transaction txn, long lease,
                            SpaceContext sc, boolean returnOnlyUid, long localXtnLeaseTime)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    /**
     * These two update overloads differ only in the last parameter, int updateModifiers
     * versus boolean singleObject. A call picks one by that argument's type, so changing true to 1
     * silently switches overload.
     */
    public AnswerPacket update(EntryPacket entry, Transaction tnx,
                               long lease, long updatetimeout, IJSpaceProxyListener listener,
                               int proxyAnswerId, SpaceContext sc, boolean returnOnlyUid, long localXtnLeaseTime,
                               int updateModifiers)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    public AnswerPacket update(EntryPacket entry, Transaction tnx,
                               long lease, long updatetimeout, IJSpaceProxyListener listener,
                               int proxyAnswerId, SpaceContext sc, boolean returnOnlyUid, long localXtnLeaseTime, boolean singleObject)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

    public Object[] updateMultiple(EntryPacket[] entries, Transaction tnx, long[] lease, SpaceContext sc, boolean returnOnlyUids,
                                   long localXtnLeaseTime, int modifiers)
            throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;

    /**
     * Object-id overloads of TransactionParticipant's abort, commit, prepare and prepareAndCommit,
     * which take a long id.
     */
    public void abort(TransactionManager mgr, Object id)
            throws UnknownTransactionException, RemoteException;

    public void commit(TransactionManager mgr, Object id)
            throws UnknownTransactionException, RemoteException;

    /**
     * Returns an int vote, the same type as TransactionParticipant.prepare.
     */
    public int prepare(TransactionManager mgr, Object id)
            throws UnknownTransactionException, RemoteException;

    public int prepareAndCommit(TransactionManager mgr, Object id)
            throws UnknownTransactionException, RemoteException;

    public void renewLocalXtn(TransactionManager mgr, Object id, long lease)
            throws LeaseDeniedException, UnknownLeaseException, RemoteException;

    public void cancelLocalXtn(TransactionManager mgr, Object id)
            throws UnknownLeaseException, RemoteException;

    public java.lang.Exception[] cancelAllLocalXtn(TransactionManager mgr, Object[] ids)
            throws RemoteException;

    public Object[] renewAllLocalXtn(TransactionManager mgr, Object[] ids, long[] lease)
            throws RemoteException;

    public java.lang.String getName()
            throws RemoteException;

    public boolean checkIfPendingAnswer(java.lang.String answerUID, java.lang.String runUID)
            throws RemoteException;

    /**
     * Despite the name it returns nothing; compare IJSpace.getAdmin, which returns an Object.
     */
    public void getAdmin(SpaceContext sc)
            throws RemoteException;

    /**
     * Takes a SpaceContext and returns a SecurityContext, the reverse direction of
     * IJSpace.setSecurityContext.
     */
    public com.torvelio.core.SecurityContext setSecurityContext(SpaceContext sc)
            throws RemoteException;

    public IStubHandler getStubHandler()
            throws RemoteException;

    /**
     * Updates the security runtime with the filters of the provided filter info.
     *
     * @param info the filter info containing the filters required for this unit.
     */
    public void updateSecurityRuntime(FiltersInfo info)
            throws RemoteException;

    /**
     *
     * @return Replicator interface
     * @throws RemoteException
     */

    public IReplicator getReplicator() throws RemoteException;

    /**
     *
     * @return ISpaceContent interface
     * @throws RemoteException
     */
    public ISpaceContent getSpacePump() throws RemoteException;

    /**
     *
     * @return Unique unit identifier in the cluster.
     * @throws RemoteException
     */
    public String getUniqueID() throws RemoteException;

	/*
     * Obtain light lrmi socket address to enable connection back to the server using the ligth protocol.
	 * The ip address of the localhost machine provide as parameter to identify the server machine as seen by the client machine.
	 * @return LightLRMI SocketAddress
	 */

    public InetSocketAddress getLightSocketAddress(String hostName) throws RemoteException;

    public IQueryProcessor getQueryProcessor() throws RemoteException;
}
