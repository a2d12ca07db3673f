/*
 * Client-side proxy that sends IReplicator and ISyncReplication calls to a remote object through a
 * RemoteRef. A static initializer resolves each interface method to a reflected Method once, when
 * the class loads. Every public method then hands ref.invoke that Method, its arguments boxed into
 * an Object array, and a fixed long. Exceptions from invoke are sorted the same way in each
 * method: unchecked exceptions, RemoteException and the method's declared checked exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException. Callers
 * therefore only see what the interface signatures allow.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

public  final class Replicator_Stub
    extends RemoteStub
    implements IReplicator, ISyncReplication
{

    
    /**
     * The serialVersionUID of this class.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Constructs a new instance of this class.
     */
    public Replicator_Stub (RemoteRef ref) {
	// RemoteStub keeps this RemoteRef as the protected field ref, and every method below uses it
	// as its only channel; this class adds no other per-instance state.
	super(ref);
    }

    /**
     * Loads a class by name, failing with NoClassDefFoundError if it is not found.
     */
    public static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Only the message of the ClassNotFoundException is kept. Returning an Error lets the
            // static initializer fail without declaring a checked exception, which a static block
            // cannot do.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled Class caches shared by all lookups in the static initializer. Each is null
     * until first needed and then reused, so a type is loaded once even though it appears in many
     * signatures.
     */
    public static Class iSyncReplicationClass;
    public static Class stringClass;
    public static Class iReplicatorClass;
    public static Class objectClass;
    public static Class listClass;
    public static Class heartBeatHandlerClass;
    /**
     * Reflected interface methods passed to ref.invoke; they are set once in the static block and
     * never reassigned.
     */
    private static Method dumpMethod;
    private static Method getRedoConfirmationMethod;
    private static Method replicateObjectMethod;
    private static Method replicateStringMethod;
    private static Method replicateAsyncMethod;
    private static Method replicateOneWayObjectMethod;
    private static Method replicateOneWayStringMethod;
    private static Method setHeartBeatHandlerMethod;
    private static Method setTodoQueueInitKeyMethod;

    // looks up the reflected Method objects of the remote methods
    static
    {
        // Each lookup names the declaring interface and the exact parameter types. Primitive
        // parameters use Boolean.TYPE, Short.TYPE and Long.TYPE because getMethod matches exact
        // types, so the wrapper classes would find no method.
        try {
        dumpMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("dump", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")) });
        getRedoConfirmationMethod = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("getRedoConfirmation", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")), Boolean.TYPE });
        // There are two replicate overloads, told apart only by their parameter lists: (Object,
        // short) here and (String, Object, boolean, long) on the next line. Each gets its own
        // Method and its own long in the calls below.
        replicateObjectMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicate", new Class[] {   objectClass != null ? objectClass : (objectClass = Replicator_Stub.loadClass("java.lang.Object")), Short.TYPE });
        replicateStringMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicate", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")), objectClass != null ? objectClass : (objectClass = Replicator_Stub.loadClass("java.lang.Object")), Boolean.TYPE, Long.TYPE });
        replicateAsyncMethod = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("replicateAsync", new Class[] {   listClass != null ? listClass : (listClass = Replicator_Stub.loadClass("java.util.List")), stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")) });
        replicateOneWayObjectMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicateOneWay", new Class[] {   objectClass != null ? objectClass : (objectClass = Replicator_Stub.loadClass("java.lang.Object")), Short.TYPE });
        replicateOneWayStringMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("replicateOneWay", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")), objectClass != null ? objectClass : (objectClass = Replicator_Stub.loadClass("java.lang.Object")), Long.TYPE });
        setHeartBeatHandlerMethod = (iReplicatorClass != null ? iReplicatorClass : (iReplicatorClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.IReplicator"))).getMethod("setHeartBeatHandler", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")), heartBeatHandlerClass != null ? heartBeatHandlerClass : (heartBeatHandlerClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler")) });
        setTodoQueueInitKeyMethod = (iSyncReplicationClass != null ? iSyncReplicationClass : (iSyncReplicationClass = Replicator_Stub.loadClass("com.torvelio.core.cluster.sync_replication.ISyncReplication"))).getMethod("setTodoQueueInitKey", new Class[] {   stringClass != null ? stringClass : (stringClass = Replicator_Stub.loadClass("java.lang.String")), Long.TYPE, Long.TYPE });
        } catch (NoSuchMethodException e) {
            // A renamed method or a changed parameter list in either interface surfaces here and
            // makes the class fail to initialize; the NoSuchMethodException itself is not
            // attached.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    
    public void dump(String name) 
	throws java.rmi.RemoteException
    {
	try {
	    // The last argument is the per-method long that RemoteRef.invoke takes alongside the
	    // Method. Each public method passes its own constant, which must stay paired with its
	    // Method.
	    ref.invoke(this, dumpMethod, new Object[] {name}, 1621711483795553776L);
	} catch (RuntimeException e) {
	    // RuntimeException is caught first so unchecked failures are not wrapped by the final
	    // clause; RemoteException passes through as declared.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Reached only by a checked exception that dump does not declare, since the earlier
	    // clauses take everything else.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public RedoConfirmation getRedoConfirmation(String name, boolean flag) 
	throws java.rmi.RemoteException
    {
	try {
	    // Primitive arguments are boxed because invoke takes its arguments as an Object array.
	    Object result = ref.invoke(this, getRedoConfirmationMethod, new Object[] {name, new Boolean(flag)}, 4092295862646367433L);
	    // A null result passes the cast and is returned as null. A result of another type ends in
	    // ClassCastException, which the RuntimeException clause rethrows unchanged.
	    return ((RedoConfirmation) result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void replicate(Object packet, short code) 
	throws com.torvelio.core.UnknownTypeException, com.torvelio.core.cluster.ReplicationException, com.torvelio.core.cluster.sync_replication.MissedSequencePacketException, com.torvelio.core.cluster.sync_replication.TodoQueueInitException, java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, replicateObjectMethod, new Object[] {packet, new Short(code)}, -4692576995086173441L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    // Each declared checked exception has its own rethrow clause so it reaches the caller as
	    // its own type; without these clauses the catch (Exception) clause would wrap it in
	    // UnexpectedException.
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.MissedSequencePacketException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.TodoQueueInitException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same exception handling as the two-argument replicate; only the Method, the argument array
     * and the long differ.
     */
    public void replicate(String name, Object packet, boolean flag, long key) 
	throws com.torvelio.core.UnknownTypeException, com.torvelio.core.cluster.ReplicationException, com.torvelio.core.cluster.sync_replication.MissedSequencePacketException, com.torvelio.core.cluster.sync_replication.TodoQueueInitException, java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, replicateStringMethod, new Object[] {name, packet, new Boolean(flag), new Long(key)}, -1793402626525668852L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.MissedSequencePacketException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.sync_replication.TodoQueueInitException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void replicateAsync(List packets, String name) 
	throws com.torvelio.core.UnknownTypeException, java.rmi.RemoteException
    {
	try {
	    // The list is one element of the argument array, so marshaling the list and its elements
	    // happens inside invoke.
	    ref.invoke(this, replicateAsyncMethod, new Object[] {packets, name}, -632755006289236527L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.UnknownTypeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Declares only RemoteException, so any other checked exception from the remote call reaches
     * the caller as UnexpectedException.
     */
    public void replicateOneWay(Object packet, short code) 
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, replicateOneWayObjectMethod, new Object[] {packet, new Short(code)}, -56441001718365850L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void replicateOneWay(String name, Object packet, long key) 
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, replicateOneWayStringMethod, new Object[] {name, packet, new Long(key)}, -4682404011599534354L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Besides RemoteException, ReplicationException is the only checked exception passed through
     * unchanged.
     */
    public void setHeartBeatHandler(String name, IHeartBeatHandler handler) 
	throws com.torvelio.core.cluster.ReplicationException, java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, setHeartBeatHandlerMethod, new Object[] {name, handler}, 5529283067501284916L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void setTodoQueueInitKey(String name, long firstKey, long secondKey) 
	throws com.torvelio.core.cluster.ReplicationException, java.rmi.RemoteException
    {
	try {
	    // firstKey and secondKey are boxed separately and sent in that order, matching the
	    // (String, long, long) signature used in the lookup.
	    ref.invoke(this, setTodoQueueInitKeyMethod, new Object[] {name, new Long(firstKey), new Long(secondKey)}, -685376726621205301L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.torvelio.core.cluster.ReplicationException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

}
