/*
 * Forwards calls on the IReplicator and ISyncReplication interfaces to a remote replicator through
 * the RemoteRef given to the constructor, so a caller can use it in place of the remote object.
 * When the class loads, its static initializer looks up one reflective Method for each remote
 * operation and keeps them in static fields. Each public method then packs its arguments into an
 * Object array and hands them to ref.invoke together with the matching Method and a fixed long
 * value. Errors are sorted the same way in each method: runtime, remote and declared exceptions
 * pass through unchanged, and any other checked exception is wrapped. The stub keeps no per-call
 * state, so calls depend on no particular order.
 */
package com.torvelio.core.cluster;

import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;

import java.rmi.server.RemoteStub;

public final class Replicator_Stub
    extends RemoteStub
    implements IReplicator, ISyncReplication 
{
    /**
     * Version tag for the serialized form of the stub; both ends must agree on it to deserialize
     * the stub.
     */
    private static final long serialVersionUID = 2;

    /**
     * Reflective handles for the remote operations, one per overload, filled once by the static
     * initializer; the numeric suffix only keeps the three replicate and three replicateOneWay
     * overloads apart.
     */
    private static java.lang.reflect.Method $method_beginSession_0 = null;
    private static java.lang.reflect.Method $method_dump_1 = null;
    private static java.lang.reflect.Method $method_handleConfirmedRemoteSyncPackets_2 = null;
    private static java.lang.reflect.Method $method_initKeys_3 = null;
    private static java.lang.reflect.Method $method_replicate_4 = null;
    private static java.lang.reflect.Method $method_replicate_5 = null;
    private static java.lang.reflect.Method $method_replicate_6 = null;
    private static java.lang.reflect.Method $method_replicateAsync_7 = null;
    private static java.lang.reflect.Method $method_replicateOneWay_8 = null;
    private static java.lang.reflect.Method $method_replicateOneWay_9 = null;
    private static java.lang.reflect.Method $method_replicateOneWay_10 = null;
    private static java.lang.reflect.Method $method_setHeartBeatHandler_11 = null;

    // Class fields
    static java.lang.Class iReplicatorClass;
    /**
     * Class objects cached on first use by the static initializer, so each class name goes through
     * loadClass at most once even though many lookups below name the same type.
     */
    static java.lang.Class stringClass;
    static java.lang.Class syncReplicationClass;
    static java.lang.Class spaceNameAndKeyArrayClass;
    static java.lang.Class marshObjectClass;
    static java.lang.Class listClass;
    static java.lang.Class byteArrayClass;
    static java.lang.Class heartBeatHandlerClass;

    static {
        // Runs at class load, so any interface method that cannot be found makes the whole stub
        // class unusable rather than failing later on the first call.
        try {
            // Each nested ternary reuses the cached Class if present and otherwise loads it and
            // stores it; beginSession is looked up on IReplicator with two String and six
            // primitive parameter types, and the primitive ones must be Long.TYPE and
            // Boolean.TYPE, not the wrapper classes, for getMethod to match.
            $method_beginSession_0 = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("beginSession", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE, Boolean.TYPE, Long.TYPE, Boolean.TYPE, Long.TYPE, Boolean.TYPE});
            $method_dump_1 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("dump", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
            // The parameter type is looked up by its array descriptor name; Class.forName accepts
            // the "[L...;" form, and the "$" marks SpaceNameAndKey as a class nested in
            // AbstractReplicator.
            $method_handleConfirmedRemoteSyncPackets_2 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("handleConfirmedRemoteSyncPackets", new Class[] {spaceNameAndKeyArrayClass != null ? spaceNameAndKeyArrayClass : (spaceNameAndKeyArrayClass = loadClass("[Lcom.torvelio.core.cluster.AbstractReplicator$SpaceNameAndKey;")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE});
            $method_initKeys_3 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("initKeys", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE, Long.TYPE, Long.TYPE});
            $method_replicate_4 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicate", new Class[] {marshObjectClass != null ? marshObjectClass : (marshObjectClass = loadClass("com.torvelio.kernel.lrmi.MarshObject"))});
            $method_replicate_5 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicate", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), listClass != null ? listClass : (listClass = loadClass("java.util.List")), Boolean.TYPE, Long.TYPE});
            // "[B" is the descriptor name Class.forName uses for byte[], which keeps this overload
            // apart from the MarshObject and List versions of replicate.
            $method_replicate_6 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicate", new Class[] {byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))});
            $method_replicateAsync_7 = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("replicateAsync", new Class[] {listClass != null ? listClass : (listClass = loadClass("java.util.List")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Long.TYPE});
            $method_replicateOneWay_8 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicateOneWay", new Class[] {marshObjectClass != null ? marshObjectClass : (marshObjectClass = loadClass("com.torvelio.kernel.lrmi.MarshObject"))});
            $method_replicateOneWay_9 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicateOneWay", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), listClass != null ? listClass : (listClass = loadClass("java.util.List")), Long.TYPE});
            $method_replicateOneWay_10 = (syncReplicationClass != null ? syncReplicationClass : (syncReplicationClass = loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicateOneWay", new Class[] {byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))});
            $method_setHeartBeatHandler_11 = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("setHeartBeatHandler", new Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), heartBeatHandlerClass != null ? heartBeatHandlerClass : (heartBeatHandlerClass = loadClass("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler"))});
        } catch (java.lang.NoSuchMethodException $ex) {
            // A checked NoSuchMethodException cannot leave a static initializer, so it becomes an
            // Error, which the JVM reports as a failure to initialize the class.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef is stored by RemoteStub in its protected ref field, which every method below
     * uses to reach the server.
     */
    public Replicator_Stub(java.rmi.server.RemoteRef $ref)
    {
	super($ref);
    }

    /**
     * The only operation here that returns a value; the eight arguments go to the remote side in
     * the declared order.
     */
    public com.torvelio.core.cluster.RedoConfirmation beginSession(java.lang.String spacename, java.lang.String myLookupName, long firstSequence, boolean bLastMissedDiscovered, long secondSequence, boolean bHandledUpdateOnly2LastKeyAlign, long generationIdForUpdateOnly2LastKeyAlign, boolean bLastOutOfLimitDiscovered) throws java.rmi.RemoteException {
        try {
	    // The primitives are boxed because invoke takes an Object array; the long last argument is
	    // the per-method value RemoteRef.invoke sends so the server can select this operation, and
	    // it must match what the remote side expects for this signature.
	    Object $result = ref.invoke(this, $method_beginSession_0, new java.lang.Object[] {spacename, myLookupName, new Long(firstSequence), new Boolean(bLastMissedDiscovered), new Long(secondSequence), new Boolean(bHandledUpdateOnly2LastKeyAlign), new Long(generationIdForUpdateOnly2LastKeyAlign), new Boolean(bLastOutOfLimitDiscovered)}, 5660432453964527314L);
	    // The cast is inside the try, so a mismatched result type surfaces as a
	    // ClassCastException, which the next catch rethrows unchanged.
	    return ((com.torvelio.core.cluster.RedoConfirmation) $result);
	} catch (java.lang.RuntimeException e) {
	    // Unchecked exceptions are rethrown before the generic catch so they reach the caller as
	    // they are and are not wrapped.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any checked exception the interface does not declare is wrapped, since this method may
	    // only throw RemoteException; the catch order matters because Exception would otherwise
	    // also catch the two cases above.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Turns a failed class lookup into an Error, so the static initializer, which may only catch
     * NoSuchMethodException, does not need to handle ClassNotFoundException.
     */
    static java.lang.Class loadClass(java.lang.String $className)
    {
	try {
	    return java.lang.Class.forName($className);
	} catch (java.lang.ClassNotFoundException $ex) {
	    // Only the message of the original exception is kept; the ClassNotFoundException itself is
	    // not attached as the cause.
	    throw new java.lang.NoClassDefFoundError($ex.getMessage());
	}
    }

    /**
     * Sends the lookup name and discards whatever invoke returns, since the operation is void.
     */
    public void dump(java.lang.String myLookupName) throws java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_dump_1, new java.lang.Object[] {myLookupName}, 1621711483795553776L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The SpaceNameAndKey array is passed as a single element of the argument array, not spread
     * into it.
     */
    public void handleConfirmedRemoteSyncPackets(com.torvelio.core.cluster.AbstractReplicator.SpaceNameAndKey[] remoteConfirmedPacketsNumber, java.lang.String srcTarget, long generationID) throws java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_handleConfirmedRemoteSyncPackets_2, new java.lang.Object[] {remoteConfirmedPacketsNumber, srcTarget, new Long(generationID)}, 4562943060175085861L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Unlike the methods above, this one also rethrows ReplicationException as is, because the
     * interface declares it.
     */
    public void initKeys(java.lang.String syncTarget, long generationID, long DcPacketInitKey, long DcPrevPacketInitKey) throws com.torvelio.core.cluster.ReplicationException, java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_initKeys_3, new java.lang.Object[] {syncTarget, new Long(generationID), new Long(DcPacketInitKey), new Long(DcPrevPacketInitKey)}, -6620033122016796500L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    // Must come before the catch of Exception; otherwise the declared ReplicationException
	    // would reach the caller wrapped in UnexpectedException.
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The four declared application exceptions each get their own rethrowing catch, so the caller
     * sees exactly what the remote side threw.
     */
    public void replicate(MarshObject obj) throws com.torvelio.core.UnknownTypeException, com.torvelio.core.cluster.ReplicationException, com.torvelio.core.cluster.sync_replication.MissedSequencePacketException, com.torvelio.core.cluster.sync_replication.TodoQueueInitException, java.rmi.RemoteException {
        try {
	    // Overload that takes a MarshObject, carried to the server as one argument.
	    ref.invoke(this, $method_replicate_4, new java.lang.Object[] {obj}, 221669351016136016L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.MissedSequencePacketException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.TodoQueueInitException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Reached only for checked exceptions that are neither RemoteException nor one of the four
	    // declared types.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Overload taking a discovery name, a list, an owner-sync flag and a timeout; the flag and
     * timeout are boxed to Boolean and Long for transport.
     */
    public void replicate(java.lang.String discoveryName, java.util.List spaceReplicationList, boolean bOwnerSync, long timeout) throws com.torvelio.core.UnknownTypeException, com.torvelio.core.cluster.ReplicationException, com.torvelio.core.cluster.sync_replication.MissedSequencePacketException, com.torvelio.core.cluster.sync_replication.TodoQueueInitException, java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicate_5, new java.lang.Object[] {discoveryName, spaceReplicationList, new Boolean(bOwnerSync), new Long(timeout)}, 4980776919367574608L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.MissedSequencePacketException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.TodoQueueInitException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Overload taking raw bytes; it declares the same exceptions as the other two replicate
     * variants.
     */
    public void replicate(byte[] spaceReplicationData) throws com.torvelio.core.UnknownTypeException, com.torvelio.core.cluster.ReplicationException, com.torvelio.core.cluster.sync_replication.MissedSequencePacketException, com.torvelio.core.cluster.sync_replication.TodoQueueInitException, java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicate_6, new java.lang.Object[] {spaceReplicationData}, 3439182961268592975L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.MissedSequencePacketException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.TodoQueueInitException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Declares only UnknownTypeException beyond RemoteException, so ReplicationException and the
     * other sync exceptions would come back wrapped here.
     */
    public void replicateAsync(java.util.List spaceReplicationList, java.lang.String discoveryName, java.lang.String memberName, long timeout) throws com.torvelio.core.UnknownTypeException, java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicateAsync_7, new java.lang.Object[] {spaceReplicationList, discoveryName, memberName, new Long(timeout)}, -104840799344670712L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Declares no application exceptions, so any checked failure other than RemoteException
     * reaches the caller as UnexpectedException.
     */
    public void replicateOneWay(MarshObject obj) throws java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicateOneWay_8, new java.lang.Object[] {obj}, 61786129334376956L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same argument list as the list-based replicate, minus the owner-sync flag.
     */
    public void replicateOneWay(java.lang.String discoveryName, java.util.List spaceReplicationList, long timeout) throws java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicateOneWay_9, new java.lang.Object[] {discoveryName, spaceReplicationList, new Long(timeout)}, -7544434097780218839L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Byte-array overload; its error handling is the same as the other replicateOneWay variants.
     */
    public void replicateOneWay(byte[] spaceReplicationData) throws java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_replicateOneWay_10, new java.lang.Object[] {spaceReplicationData}, 6325960934083941911L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The handler object is passed like any other argument; how it reaches the remote side depends
     * on how IHeartBeatHandler is marshalled.
     */
    public void setHeartBeatHandler(java.lang.String spaceName, com.torvelio.core.cluster.sync_replication.IHeartBeatHandler beatHandler) throws com.torvelio.core.cluster.ReplicationException, java.rmi.RemoteException {
        try {
	    ref.invoke(this, $method_setHeartBeatHandler_11, new java.lang.Object[] {spaceName, beatHandler}, 5529283067501284916L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
