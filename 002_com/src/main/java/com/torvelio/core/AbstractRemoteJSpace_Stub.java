/*
 * Turns local calls on the space, transaction-participant, admin and statistics interfaces into
 * Java RMI invocations through the RemoteRef kept by RemoteStub. Each public method puts its
 * arguments into an Object array, boxing primitives, or passes null when it has none. It hands
 * that array to ref.invoke together with a cached java.lang.reflect.Method and a fixed long, then
 * casts or unboxes the returned Object. The static initializer runs before any instance exists. It
 * resolves every Method field by name and exact parameter types on its declaring interface, and
 * loads the classes it needs by name through loadClass, caching each in a Class field. Exceptions
 * are sorted the same way in each method: runtime and remote exceptions pass through, the checked
 * types a method catches by name are rethrown, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.torvelio.core;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.Service;
import com.torvelio.jdbc.IQueryProcessor;
import com.torvelio.map.Envelope;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;
import java.util.Map;

import net.jini.core.entry.Entry;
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
 * RMI stub that forwards remote space, admin and transaction participant calls through its remote reference.
 */
public final class AbstractRemoteJSpace_Stub extends RemoteStub implements IRemoteJSpace, IInternalRemoteJSpaceAdmin,
        TransactionParticipant, StatisticsAdmin, Service, Remote {
    /**
     * RemoteStub is Serializable and stubs are sent between virtual machines, so this fixed value
     * must match on both sides for a serialized stub to be read back into this class; changing it
     * makes stubs written with the old value unreadable.
     */
    private static final long serialVersionUID = 2;

    /**
     * Forwards TransactionParticipant.abort for a transaction identified by its manager and a long
     * id. RemoteRef.invoke carries only Objects, so the id is boxed into a Long. The Method sent
     * is the one declared on TransactionParticipant, so this overload goes out with a different
     * Method and constant from abort(TransactionManager, Object), which is resolved on
     * IRemoteJSpace.
     */
    public void abort(TransactionManager $param_TransactionManager_1, long $param_long_2) throws RemoteException,
            UnknownTransactionException {
        try {
            // The last argument is the long operation value that RemoteRef.invoke takes next to
            // the Method. Each stub method passes its own constant, kept paired with its own
            // Method field.
            ref.invoke(this, $method_abort_1, new Object[]{$param_TransactionManager_1, new Long($param_long_2)},
                    6453339918227979758L);
        } catch (RuntimeException e) {
            // RuntimeException is caught first so that unchecked failures reach the caller
            // unchanged instead of falling into the final Exception clause and being wrapped.
            // These include a ClassCastException from a result cast elsewhere in this class.
            throw e;
        } catch (RemoteException e) {
            // The interface declares RemoteException, so a transport failure, or a RemoteException
            // thrown by the remote method and rethrown by ref.invoke, goes out as is; catching it
            // ahead of Exception keeps it from being wrapped.
            throw e;
        } catch (UnknownTransactionException e) {
            // abort declares UnknownTransactionException, so when ref.invoke rethrows one from the
            // remote side it reaches the caller under its own type rather than wrapped.
            throw e;
        } catch (Exception e) {
            // A checked exception reaching this clause is not in the method's throws clause, so it
            // is wrapped in UnexpectedException, a RemoteException subclass, with the original as
            // cause; callers thus see only types the signature declares.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same abort operation, but the transaction is named by an arbitrary Object instead of a long.
     * The Object goes into the array without boxing, and the Method comes from IRemoteJSpace, so
     * the two abort overloads send different Method objects and constants.
     */
    public void abort(TransactionManager $param_TransactionManager_1, Object $param_Object_2) throws RemoteException,
            UnknownTransactionException {
        try {
            ref.invoke(this, $method_abort_2, new Object[]{$param_TransactionManager_1, $param_Object_2},
                    1204658902052235482L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Registers the listener with the remote space and returns the SpaceMode that comes back. The
     * listener is the only element of the argument array. A result of any other type fails the
     * cast with ClassCastException, which leaves through the RuntimeException clause; a null
     * result passes the cast and is returned as null.
     */
    public SpaceMode addSpaceModeListener(ISpaceModeListener $param_ISpaceModeListener_1) throws RemoteException {
        try {
            return (SpaceMode) ref.invoke(this, $method_addSpaceModeListener_1,
                    new Object[]{$param_ISpaceModeListener_1}, -3523414362175895403L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Cancels the lease named by two strings and an int. The int is boxed into an Integer for the
     * argument array, while the Method was resolved with Integer.TYPE, matching the primitive
     * parameter. The remote side's UnknownLeaseException is rethrown unwrapped.
     */
    public void cancel(String $param_String_1, String $param_String_2, int $param_int_3) throws RemoteException,
            UnknownLeaseException {
        try {
            ref.invoke(this, $method_cancel_1,
                    new Object[]{$param_String_1, $param_String_2, new Integer($param_int_3)}, 6336212578838972238L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch form of cancel. The three arrays go in as they are, as three elements of the argument
     * array, and the result is cast to Exception[]. Only RemoteException is declared, so any other
     * checked exception from the call is wrapped; a null result passes the cast and is returned as
     * null.
     */
    public Exception[] cancelAll(String[] $param_arrayOf_String_1, String[] $param_arrayOf_String_2,
            int[] $param_arrayOf_int_3) throws RemoteException {
        try {
            return (Exception[]) ref.invoke(this, $method_cancelAll_1, new Object[]{$param_arrayOf_String_1,
                    $param_arrayOf_String_2, $param_arrayOf_int_3}, -7725896851092843452L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Cancels several locally tracked transactions of one manager, given as a long array. An array
     * is already an Object, so nothing is boxed, unlike the single-id form. The Method was
     * resolved with long[], so this call never reaches the Object[] overload.
     */
    public Exception[] cancelAllLocalXtn(TransactionManager $param_TransactionManager_1, long[] $param_arrayOf_long_2)
            throws RemoteException {
        try {
            return (Exception[]) ref.invoke(this, $method_cancelAllLocalXtn_1, new Object[]{$param_TransactionManager_1,
                    $param_arrayOf_long_2}, -8219360946638435527L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-array overload of cancelAllLocalXtn. It was resolved with Object[] as its second
     * parameter, so it sends a different Method and constant from the long[] form, while both cast
     * the result to Exception[].
     */
    public Exception[] cancelAllLocalXtn(TransactionManager $param_TransactionManager_1,
            Object[] $param_arrayOf_Object_2) throws RemoteException {
        try {
            return (Exception[]) ref.invoke(this, $method_cancelAllLocalXtn_2, new Object[]{$param_TransactionManager_1,
                    $param_arrayOf_Object_2}, 4796709516929138873L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Single-id form of cancelLocalXtn, with the id boxed into a Long. It declares
     * UnknownLeaseException, so that type is rethrown unwrapped; any other checked exception is
     * wrapped.
     */
    public void cancelLocalXtn(TransactionManager $param_TransactionManager_1, long $param_long_2)
            throws RemoteException, UnknownLeaseException {
        try {
            ref.invoke(this, $method_cancelLocalXtn_1, new Object[]{$param_TransactionManager_1, new Long($param_long_2)},
                    5031475574322833449L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-id overload of cancelLocalXtn. The id object goes in unchanged, and the Method
     * resolved with Object as the second parameter keeps it apart from the long form above.
     */
    public void cancelLocalXtn(TransactionManager $param_TransactionManager_1, Object $param_Object_2)
            throws RemoteException, UnknownLeaseException {
        try {
            ref.invoke(this, $method_cancelLocalXtn_2, new Object[]{$param_TransactionManager_1, $param_Object_2},
                    1696881350354620994L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a replica name and an on/off flag. The flag is boxed into a Boolean, while the Method
     * was resolved on IRemoteJSpaceAdmin with Boolean.TYPE for the primitive parameter rather than
     * with java.lang.Boolean.
     */
    public void changeReplicationState(String $param_String_1, boolean $param_boolean_2) throws RemoteException {
        try {
            ref.invoke(this, $method_changeReplicationState_1,
                    new Object[]{$param_String_1, new Boolean($param_boolean_2)}, 7918598693926693640L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the result to Boolean and unboxes it. A null result would make booleanValue throw
     * NullPointerException, which leaves through the RuntimeException clause rather than being
     * wrapped; a result of another type fails the cast the same way.
     */
    public boolean checkIfPendingAnswer(String $param_String_1, String $param_String_2) throws RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_checkIfPendingAnswer_1, new Object[]{$param_String_1,
                    $param_String_2}, 3867695416311167797L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the SpaceContext as the only argument and ignores the result; the Method is resolved
     * on IRemoteJSpace.
     */
    public void clean(SpaceContext $param_SpaceContext_1) throws RemoteException {
        try {
            ref.invoke(this, $method_clean_1, new Object[]{$param_SpaceContext_1}, 4717081223550610600L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Entry-packet form of clear, resolved on IRemoteJSpace. The array order, packet then
     * transaction then context then the boxed long, must match the Class array used to resolve the
     * Method, since the Method carries the parameter types. Its three named checked types are
     * rethrown unwrapped.
     */
    public void clear(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            SpaceContext $param_SpaceContext_3, long $param_long_4) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            ref.invoke(this, $method_clear_1, new Object[]{$param_EntryPacket_1, $param_Transaction_2,
                    $param_SpaceContext_3, new Long($param_long_4)}, 2459722032992124436L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object form of clear, resolved on IRemotePOJOSpace. Here the boxed int sits third, before
     * the context, while the packet form puts its long last. Swapping array elements would still
     * compile, since everything goes into an Object array, but the arguments would no longer line
     * up with the Method's parameter types.
     */
    public void clear(Object $param_Object_1, Transaction $param_Transaction_2, int $param_int_3,
            SpaceContext $param_SpaceContext_4) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            ref.invoke(this, $method_clear_2, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Integer($param_int_3), $param_SpaceContext_4}, -406265459691783134L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards TransactionParticipant.commit for a manager and a long transaction id, boxed into a
     * Long. UnknownTransactionException from the remote side is rethrown under its own type.
     */
    public void commit(TransactionManager $param_TransactionManager_1, long $param_long_2) throws RemoteException,
            UnknownTransactionException {
        try {
            ref.invoke(this, $method_commit_1, new Object[]{$param_TransactionManager_1, new Long($param_long_2)},
                    -4824188504637219834L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Commit overload taking an Object id, resolved on IRemoteJSpace instead of
     * TransactionParticipant. It shares the exception handling of the long form but sends its own
     * Method and constant.
     */
    public void commit(TransactionManager $param_TransactionManager_1, Object $param_Object_2) throws RemoteException,
            UnknownTransactionException {
        try {
            ref.invoke(this, $method_commit_2, new Object[]{$param_TransactionManager_1, $param_Object_2},
                    9030185354592498368L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote count by casting the result to Integer and unboxing it. The long and the
     * int are boxed into the fourth and fifth slots of the array to match the Method's parameter
     * order. A null result throws NullPointerException at intValue, which is a RuntimeException
     * and passes through unwrapped.
     */
    public int count(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            SpaceContext $param_SpaceContext_3, long $param_long_4, int $param_int_5) throws UnknownTypeException,
            RemoteException, UnusableEntryException, TransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_count_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, $param_SpaceContext_3, new Long($param_long_4), new Integer($param_int_5)},
                    4913611674975023776L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-template form of count, resolved on IRemotePOJOSpace. Its single int goes third and
     * the context last, and the result is unboxed the same way as in the packet form.
     */
    public int count(Object $param_Object_1, Transaction $param_Transaction_2, int $param_int_3,
            SpaceContext $param_SpaceContext_4) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_count_2, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Integer($param_int_3), $param_SpaceContext_4}, -8569430819032979386L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes the flag into a Boolean as the only argument. The Method comes from IRemoteJSpaceAdmin
     * and was resolved with Boolean.TYPE; the remote result is discarded.
     */
    public void disableLogFile(boolean $param_boolean_1) throws RemoteException {
        try {
            ref.invoke(this, $method_disableLogFile_1, new Object[]{new Boolean($param_boolean_1)},
                    -1832528292170600822L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes no arguments, so null is passed as the argument array instead of an empty one, as in
     * every no-argument method here. The Method is declared on IInternalRemoteJSpaceAdmin.
     */
    public void disableStub() throws RemoteException {
        try {
            ref.invoke(this, $method_disableStub_1, null, -6266916117256994541L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a class name to drop. DropClassException, declared here, is rethrown by name; other
     * checked exceptions are wrapped in UnexpectedException.
     */
    public void dropClass(String $param_String_1) throws DropClassException, RemoteException {
        try {
            ref.invoke(this, $method_dropClass_1, new Object[]{$param_String_1}, 4069379763924971660L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DropClassException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote result uncast, as a plain Object. The Method is resolved on
     * net.jini.admin.Administrable, which keeps it apart from the getAdmin(SpaceContext) overload
     * on IRemoteJSpace.
     */
    public Object getAdmin() throws RemoteException {
        try {
            return ref.invoke(this, $method_getAdmin_1, null, -3932229466367774995L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This getAdmin overload is void despite its name: it sends the context and discards whatever
     * ref.invoke returns.
     */
    public void getAdmin(SpaceContext $param_SpaceContext_1) throws RemoteException {
        try {
            ref.invoke(this, $method_getAdmin_2, new Object[]{$param_SpaceContext_1}, 40824043799035262L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the type description for the named class, cast to BasicTypeInfo; a null result
     * passes the cast and is returned as null.
     */
    public BasicTypeInfo getClassTypeInfo(String $param_String_1) throws RemoteException {
        try {
            return (BasicTypeInfo) ref.invoke(this, $method_getClassTypeInfo_1, new Object[]{$param_String_1},
                    4079796748655401664L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote configuration bytes, cast to byte[]. A null result is returned as null;
     * no copy is made here.
     */
    public byte[] getClusterConfigFile() throws RemoteException {
        try {
            return (byte[]) ref.invoke(this, $method_getClusterConfigFile_1, null, -4807241826747764865L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments; the result is cast to ClusterPolicy, and a result of any other class fails the
     * cast with ClassCastException, which passes through unwrapped.
     */
    public ClusterPolicy getClusterPolicy() throws RemoteException {
        try {
            return (ClusterPolicy) ref.invoke(this, $method_getClusterPolicy_1, null, -3887105948520429333L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote configuration cast to SpaceConfig; the Method is resolved on
     * IRemoteJSpaceAdmin.
     */
    public SpaceConfig getConfig() throws RemoteException {
        try {
            return (SpaceConfig) ref.invoke(this, $method_getConfig_1, null, -25906311340981222L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a string and returns the result cast to InetSocketAddress; the stub itself builds no
     * address.
     */
    public InetSocketAddress getLightSocketAddress(String $param_String_1) throws RemoteException {
        try {
            return (InetSocketAddress) ref.invoke(this, $method_getLightSocketAddress_1, new Object[]{$param_String_1},
                    -252928774315583179L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote result as a raw List, with no element type checked here; elements are
     * whatever the remote side put in it.
     */
    public List getLockedObjects(Transaction $param_Transaction_1) throws RemoteException {
        try {
            return (List) ref.invoke(this, $method_getLockedObjects_1, new Object[]{$param_Transaction_1},
                    -2751881994157355488L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote name cast to String; null passes the cast and is returned as null.
     */
    public String getName() throws RemoteException {
        try {
            return (String) ref.invoke(this, $method_getName_1, null, 6317137956467216454L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments; the result is cast to IQueryProcessor and returned as received from
     * ref.invoke.
     */
    public IQueryProcessor getQueryProcessor() throws RemoteException {
        try {
            return (IQueryProcessor) ref.invoke(this, $method_getQueryProcessor_1, null, -3755299853357521000L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote status as an Object array with no further conversion; the Method is
     * declared on IRemoteJSpaceAdmin.
     */
    public Object[] getReplicationStatus() throws RemoteException {
        try {
            return (Object[]) ref.invoke(this, $method_getReplicationStatus_1, null, -5920593335484823893L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the result cast to IReplicator; the Method is resolved on IRemoteJSpace.
     */
    public IReplicator getReplicator() throws RemoteException {
        try {
            return (IReplicator) ref.invoke(this, $method_getReplicator_1, null, -7574981825896826326L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument overload of getRuntimeInfo. It sends null as the argument array and casts the
     * result to SpaceRuntimeInfo.
     */
    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException {
        try {
            return (SpaceRuntimeInfo) ref.invoke(this, $method_getRuntimeInfo_1, null, 7213848591051100620L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * One-string overload of getRuntimeInfo. Its Method was resolved with String as the parameter,
     * so it sends a different Method and constant from the no-argument form.
     */
    public SpaceRuntimeInfo getRuntimeInfo(String $param_String_1) throws RemoteException {
        try {
            return (SpaceRuntimeInfo) ref.invoke(this, $method_getRuntimeInfo_2, new Object[]{$param_String_1},
                    -1843537447114894315L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The result is cast to ISpaceContent, the declared return type, and a result of any other
     * class fails that cast.
     */
    public ISpaceContent getSpacePump() throws RemoteException {
        try {
            return (ISpaceContent) ref.invoke(this, $method_getSpacePump_1, null, -7088970606418369186L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the result to Integer and unboxes it. A null result throws NullPointerException at
     * intValue, which passes through the RuntimeException clause.
     */
    public int getState() throws RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getState_1, null, 905183520575560769L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote statistics as a raw Map; no key or value types are checked on this side.
     */
    public Map getStatistics() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Map) ref.invoke(this, $method_getStatistics_1, null, -6411298397316171554L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The parameter is already an Integer object, so it goes in without boxing and may be null.
     * The Method was resolved with java.lang.Integer rather than Integer.TYPE, matching the
     * wrapper-type parameter.
     */
    public StatisticsContext getStatistics(Integer $param_Integer_1) throws StatisticsNotAvailable, RemoteException {
        try {
            return (StatisticsContext) ref.invoke(this, $method_getStatistics_2, new Object[]{$param_Integer_1},
                    -1403565705386581705L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the result cast to Long without unboxing, so a null result comes back as null
     * instead of throwing.
     */
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Long) ref.invoke(this, $method_getStatisticsSamplingRate_1, null, -2805888911885559934L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote result cast to String[]; a null result is returned as null.
     */
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable, RemoteException {
        try {
            return (String[]) ref.invoke(this, $method_getStatisticsStringArray_1, null, -1686075952657353247L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the result cast to IStubHandler; the Method is resolved on IRemoteJSpace.
     */
    public IStubHandler getStubHandler() throws RemoteException {
        try {
            return (IStubHandler) ref.invoke(this, $method_getStubHandler_1, null, 8148225690704509344L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a class name and returns the result as a raw List; the Method is declared on
     * IInternalRemoteJSpaceAdmin.
     */
    public List getTemplatesInfo(String $param_String_1) throws RemoteException {
        try {
            return (List) ref.invoke(this, $method_getTemplatesInfo_1, new Object[]{$param_String_1},
                    -6699362348656646253L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes both ints into Integer objects in parameter order and casts the result to
     * TransactionInfo[]; the Method was resolved with two Integer.TYPE entries.
     */
    public TransactionInfo[] getTransactionsInfo(int $param_int_1, int $param_int_2) throws RemoteException {
        try {
            return (TransactionInfo[]) ref.invoke(this, $method_getTransactionsInfo_1,
                    new Object[]{new Integer($param_int_1), new Integer($param_int_2)}, -7721634331144706435L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote identifier cast to String; the Method is resolved on IRemoteJSpace.
     */
    public String getUniqueID() throws RemoteException {
        try {
            return (String) ref.invoke(this, $method_getUniqueID_1, null, -7552477259949750270L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the result to Boolean and unboxes it, so a null result throws NullPointerException;
     * that passes through the RuntimeException clause.
     */
    public boolean isStatisticsAvailable() throws RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isStatisticsAvailable_1, null, 9117383191206091793L))
                    .booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Method field is named notifyEntry rather than notify because three overloads share the
     * remote name notify; the static initializer resolves each field by its own parameter list.
     * This packet form boxes two longs and an int into their slots and casts the result to
     * EventRegistration.
     */
    public EventRegistration notify(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            long $param_long_3, SpaceContext $param_SpaceContext_4, long $param_long_5, int $param_int_6,
            NotifyInfo $param_NotifyInfo_7) throws UnknownTypeException, RemoteException, UnusableEntryException,
            TransactionException {
        try {
            return (EventRegistration) ref.invoke(this, $method_notifyEntry_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, new Long($param_long_3), $param_SpaceContext_4, new Long($param_long_5),
                    new Integer($param_int_6), $param_NotifyInfo_7}, -3542069497175204559L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Listener form of notify with nine parameters. The RemoteEventListener and MarshalledObject
     * go in unchanged, and the two longs and two ints are boxed in declaration order. It shares
     * its exception handling with the packet form above.
     */
    public EventRegistration notify(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            RemoteEventListener $param_RemoteEventListener_3, long $param_long_4,
            MarshalledObject $param_MarshalledObject_5, int $param_int_6, SpaceContext $param_SpaceContext_7,
            long $param_long_8, int $param_int_9) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return (EventRegistration) ref.invoke(this, $method_notifyListener_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, $param_RemoteEventListener_3, new Long($param_long_4),
                    $param_MarshalledObject_5, new Integer($param_int_6), $param_SpaceContext_7,
                    new Long($param_long_8), new Integer($param_int_9)}, -175496571431665790L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-template form of notify, resolved on IRemotePOJOSpace. It declares
     * TransactionException but not UnusableEntryException, so a remote UnusableEntryException
     * reaching here would be wrapped in UnexpectedException.
     */
    public EventRegistration notify(Object $param_Object_1, Transaction $param_Transaction_2,
            RemoteEventListener $param_RemoteEventListener_3, long $param_long_4,
            MarshalledObject $param_MarshalledObject_5, int $param_int_6, SpaceContext $param_SpaceContext_7)
            throws RemoteException, TransactionException {
        try {
            return (EventRegistration) ref.invoke(this, $method_notifyObject_1, new Object[]{$param_Object_1,
                    $param_Transaction_2, $param_RemoteEventListener_3, new Long($param_long_4),
                    $param_MarshalledObject_5, new Integer($param_int_6), $param_SpaceContext_7},
                    -4986115547742370876L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same arguments as the Object form of clear but a distinct Method and constant. It is still a
     * synchronous ref.invoke call, and the stub waits for ref.invoke to return.
     */
    public void oneWayClear(Object $param_Object_1, Transaction $param_Transaction_2, int $param_int_3,
            SpaceContext $param_SpaceContext_4) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            ref.invoke(this, $method_oneWayClear_1, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Integer($param_int_3), $param_SpaceContext_4}, 8829418317362542879L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes the long and the int into the third and fourth slots and discards the result. Like
     * every method here it returns only after ref.invoke returns.
     */
    public void oneWayWrite(Object $param_Object_1, Transaction $param_Transaction_2, long $param_long_3,
            int $param_int_4, SpaceContext $param_SpaceContext_5) throws RemoteException, TransactionException {
        try {
            ref.invoke(this, $method_oneWayWrite_1, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Long($param_long_3), new Integer($param_int_4), $param_SpaceContext_5}, -5810555328086720063L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch form of oneWayWrite. The Object array goes in as one element, not spread into the
     * argument array.
     */
    public void oneWayWriteMultiple(Object[] $param_arrayOf_Object_1, Transaction $param_Transaction_2,
            long $param_long_3, int $param_int_4, SpaceContext $param_SpaceContext_5) throws RemoteException,
            TransactionException {
        try {
            ref.invoke(this, $method_oneWayWriteMultiple_1, new Object[]{$param_arrayOf_Object_1,
                    $param_Transaction_2, new Long($param_long_3), new Integer($param_int_4), $param_SpaceContext_5},
                    2023192438476661000L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments and no result. It returns normally only if ref.invoke completes without
     * throwing.
     */
    public void ping() throws RemoteException {
        try {
            ref.invoke(this, $method_ping_1, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards TransactionParticipant.prepare. The int result is the participant's vote as defined
     * by the Jini transaction API, cast to Integer and unboxed here.
     */
    public int prepare(TransactionManager $param_TransactionManager_1, long $param_long_2) throws RemoteException,
            UnknownTransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_prepare_1, new Object[]{$param_TransactionManager_1,
                    new Long($param_long_2)}, 6712869487572224562L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-id overload of prepare, resolved on IRemoteJSpace. Its result is unboxed the same
     * way, so a null result throws NullPointerException.
     */
    public int prepare(TransactionManager $param_TransactionManager_1, Object $param_Object_2) throws RemoteException,
            UnknownTransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_prepare_2, new Object[]{$param_TransactionManager_1,
                    $param_Object_2}, 4644038413720975831L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards TransactionParticipant.prepareAndCommit with a long id boxed into a Long, and
     * returns the unboxed int result.
     */
    public int prepareAndCommit(TransactionManager $param_TransactionManager_1, long $param_long_2)
            throws RemoteException, UnknownTransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_prepareAndCommit_1, new Object[]{$param_TransactionManager_1,
                    new Long($param_long_2)}, -5362015305467031464L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-id overload of prepareAndCommit. It differs from the long form only in the id's type
     * and in the Method and constant it sends.
     */
    public int prepareAndCommit(TransactionManager $param_TransactionManager_1, Object $param_Object_2)
            throws RemoteException, UnknownTransactionException {
        try {
            return ((Integer) ref.invoke(this, $method_prepareAndCommit_2, new Object[]{$param_TransactionManager_1,
                    $param_Object_2}, 3462410242590664774L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Entry-packet read with eleven parameters, resolved on IRemoteJSpace. The array alternates
     * boxed primitives and objects in exactly the declaration order: long, two booleans, listener,
     * int, context, boolean, long, int. The result is cast to AnswerPacket.
     */
    public AnswerPacket read(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2, long $param_long_3,
            boolean $param_boolean_4, boolean $param_boolean_5, IJSpaceProxyListener $param_IJSpaceProxyListener_6,
            int $param_int_7, SpaceContext $param_SpaceContext_8, boolean $param_boolean_9, long $param_long_10,
            int $param_int_11) throws UnknownTypeException, RemoteException, UnusableEntryException,
            TransactionException {
        try {
            return (AnswerPacket) ref.invoke(this, $method_read_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, new Long($param_long_3), new Boolean($param_boolean_4),
                    new Boolean($param_boolean_5), $param_IJSpaceProxyListener_6, new Integer($param_int_7),
                    $param_SpaceContext_8, new Boolean($param_boolean_9), new Long($param_long_10),
                    new Integer($param_int_11)}, 7989633035055884523L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-template read, resolved on IRemotePOJOSpace. It returns the remote result uncast and
     * is the only read form that declares InterruptedException, which is rethrown by name.
     */
    public Object read(Object $param_Object_1, Transaction $param_Transaction_2, long $param_long_3,
            boolean $param_boolean_4, boolean $param_boolean_5, int $param_int_6, SpaceContext $param_SpaceContext_7)
            throws InterruptedException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return ref.invoke(this, $method_read_2, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Long($param_long_3), new Boolean($param_boolean_4), new Boolean($param_boolean_5),
                    new Integer($param_int_6), $param_SpaceContext_7}, 392205122552163978L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (InterruptedException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one Envelope and returns the result cast to Envelope; UnusableEntryException is
     * rethrown, and other checked types are wrapped.
     */
    public Envelope readEnvelope(Envelope $param_Envelope_1) throws RemoteException, UnusableEntryException {
        try {
            return (Envelope) ref.invoke(this, $method_readEnvelope_1, new Object[]{$param_Envelope_1},
                    -6889996534423497921L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Entry-packet readMultiple. Booleans, ints and the long are boxed into their declared slots,
     * and the result is cast to EntryPacket[].
     */
    public EntryPacket[] readMultiple(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            boolean $param_boolean_3, int $param_int_4, SpaceContext $param_SpaceContext_5, boolean $param_boolean_6,
            long $param_long_7, int $param_int_8) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return (EntryPacket[]) ref.invoke(this, $method_readMultiple_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, new Boolean($param_boolean_3), new Integer($param_int_4),
                    $param_SpaceContext_5, new Boolean($param_boolean_6), new Long($param_long_7),
                    new Integer($param_int_8)}, -5271966797535081665L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-template readMultiple, resolved on IRemotePOJOSpace. It carries two ints around a
     * boolean and returns an Object array.
     */
    public Object[] readMultiple(Object $param_Object_1, Transaction $param_Transaction_2, int $param_int_3,
            boolean $param_boolean_4, int $param_int_5, SpaceContext $param_SpaceContext_6) throws RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return (Object[]) ref.invoke(this, $method_readMultiple_2, new Object[]{$param_Object_1,
                    $param_Transaction_2, new Integer($param_int_3), new Boolean($param_boolean_4),
                    new Integer($param_int_5), $param_SpaceContext_6}, 3029236975099035182L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Counterpart of addSpaceModeListener. It sends the listener and discards the result; the
     * Method is declared on IInternalRemoteJSpaceAdmin.
     */
    public void removeSpaceModeListener(ISpaceModeListener $param_ISpaceModeListener_1) throws RemoteException {
        try {
            ref.invoke(this, $method_removeSpaceModeListener_1, new Object[]{$param_ISpaceModeListener_1},
                    -8177407649743635019L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Renews one lease and returns the result cast to Long and unboxed. Both LeaseDeniedException
     * and UnknownLeaseException are rethrown by name; a null result throws NullPointerException at
     * longValue.
     */
    public long renew(String $param_String_1, String $param_String_2, int $param_int_3, long $param_long_4)
            throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            return ((Long) ref.invoke(this, $method_renew_1, new Object[]{$param_String_1, $param_String_2,
                    new Integer($param_int_3), new Long($param_long_4)}, -6289869452767302239L)).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (LeaseDeniedException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch renew over four parallel arrays, passed unchanged. The result is returned as an Object
     * array.
     */
    public Object[] renewAll(String[] $param_arrayOf_String_1, String[] $param_arrayOf_String_2,
            int[] $param_arrayOf_int_3, long[] $param_arrayOf_long_4) throws RemoteException {
        try {
            return (Object[]) ref.invoke(this, $method_renewAll_1, new Object[]{$param_arrayOf_String_1,
                    $param_arrayOf_String_2, $param_arrayOf_int_3, $param_arrayOf_long_4}, 9050517784069159517L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Renews several local transactions: the ids and the durations go as two long arrays in that
     * order, and the result is an Object array.
     */
    public Object[] renewAllLocalXtn(TransactionManager $param_TransactionManager_1, long[] $param_arrayOf_long_2,
            long[] $param_arrayOf_long_3) throws RemoteException {
        try {
            return (Object[]) ref.invoke(this, $method_renewAllLocalXtn_1, new Object[]{$param_TransactionManager_1,
                    $param_arrayOf_long_2, $param_arrayOf_long_3}, 3549930785170612819L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-array overload of renewAllLocalXtn. Its second parameter is Object[] instead of
     * long[]; the duration array stays long[].
     */
    public Object[] renewAllLocalXtn(TransactionManager $param_TransactionManager_1,
            Object[] $param_arrayOf_Object_2, long[] $param_arrayOf_long_3) throws RemoteException {
        try {
            return (Object[]) ref.invoke(this, $method_renewAllLocalXtn_2, new Object[]{$param_TransactionManager_1,
                    $param_arrayOf_Object_2, $param_arrayOf_long_3}, -7619376766973086316L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Boxes the two longs separately, id then duration. LeaseDeniedException and
     * UnknownLeaseException come back unwrapped.
     */
    public void renewLocalXtn(TransactionManager $param_TransactionManager_1, long $param_long_2, long $param_long_3)
            throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            ref.invoke(this, $method_renewLocalXtn_1, new Object[]{$param_TransactionManager_1,
                    new Long($param_long_2), new Long($param_long_3)}, -9104663439203706404L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (LeaseDeniedException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-id overload of renewLocalXtn. The id goes in unchanged and only the duration is
     * boxed.
     */
    public void renewLocalXtn(TransactionManager $param_TransactionManager_1, Object $param_Object_2,
            long $param_long_3) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            ref.invoke(this, $method_renewLocalXtn_2, new Object[]{$param_TransactionManager_1, $param_Object_2,
                    new Long($param_long_3)}, 6154909947092787153L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (LeaseDeniedException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends two entry packets, template first, then the transaction, boxed long, context, boxed
     * boolean and boxed long, and returns the result as an Object array.
     */
    public Object[] replace(EntryPacket $param_EntryPacket_1, EntryPacket $param_EntryPacket_2,
            Transaction $param_Transaction_3, long $param_long_4, SpaceContext $param_SpaceContext_5,
            boolean $param_boolean_6, long $param_long_7) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return (Object[]) ref.invoke(this, $method_replace_1, new Object[]{$param_EntryPacket_1,
                    $param_EntryPacket_2, $param_Transaction_3, new Long($param_long_4), $param_SpaceContext_5,
                    new Boolean($param_boolean_6), new Long($param_long_7)}, -53812350430880785L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments. The Method is resolved on IRemoteJSpaceAdmin, and the result is discarded.
     */
    public void restart() throws RemoteException {
        try {
            ref.invoke(this, $method_restart_1, null, -2563244869731757367L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the byte array as the only argument; the stub neither copies nor checks it.
     */
    public void setClusterConfigFile(byte[] $param_arrayOf_byte_1) throws RemoteException {
        try {
            ref.invoke(this, $method_setClusterConfigFile_1, new Object[]{$param_arrayOf_byte_1},
                    -4561949432222660166L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the attributes object unchanged. The Method is declared on IRemoteJSpaceAdmin with a
     * JSpaceAttributes parameter.
     */
    public void setConfig(JSpaceAttributes $param_JSpaceAttributes_1) throws RemoteException {
        try {
            ref.invoke(this, $method_setConfig_1, new Object[]{$param_JSpaceAttributes_1}, 3460009628513065385L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the context and returns the result cast to SecurityContext; a null result is returned
     * as null.
     */
    public SecurityContext setSecurityContext(SpaceContext $param_SpaceContext_1) throws RemoteException {
        try {
            return (SecurityContext) ref.invoke(this, $method_setSecurityContext_1,
                    new Object[]{$param_SpaceContext_1}, -5801522178238880831L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The rate is a Long object, so it goes in without boxing and may be null. The Method was
     * resolved with java.lang.Long rather than Long.TYPE.
     */
    public void setStatisticsSamplingRate(Long $param_Long_1) throws StatisticsNotAvailable, RemoteException {
        try {
            ref.invoke(this, $method_setStatisticsSamplingRate_1, new Object[]{$param_Long_1},
                    -4400304079477668523L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one entry packet; UnusableEntryException is rethrown by name and the result is
     * discarded.
     */
    public void snapshot(EntryPacket $param_EntryPacket_1) throws RemoteException, UnusableEntryException {
        try {
            ref.invoke(this, $method_snapshot_1, new Object[]{$param_EntryPacket_1}, -9216804415011874222L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Entry-packet form of spaceCopy, declared on IInternalRemoteJSpaceAdmin. The boolean and int
     * are boxed into the third and fourth slots and the result is cast to SpaceCopyStatus.
     */
    public SpaceCopyStatus spaceCopy(String $param_String_1, EntryPacket $param_EntryPacket_2,
            boolean $param_boolean_3, int $param_int_4) throws RemoteException {
        try {
            return (SpaceCopyStatus) ref.invoke(this, $method_spaceCopy_1, new Object[]{$param_String_1,
                    $param_EntryPacket_2, new Boolean($param_boolean_3), new Integer($param_int_4)},
                    5640254917181688412L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Jini Entry form of spaceCopy, declared on IRemoteJSpaceAdmin rather than the internal admin
     * interface; apart from the second parameter type it matches the packet form.
     */
    public SpaceCopyStatus spaceCopy(String $param_String_1, Entry $param_Entry_2, boolean $param_boolean_3,
            int $param_int_4) throws RemoteException {
        try {
            return (SpaceCopyStatus) ref.invoke(this, $method_spaceCopy_2, new Object[]{$param_String_1,
                    $param_Entry_2, new Boolean($param_boolean_3), new Integer($param_int_4)},
                    -1030798331798406995L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments and no result. Only runtime and remote exceptions pass through unwrapped here;
     * any other checked exception from the call is wrapped in UnexpectedException.
     */
    public void start() throws SpaceAlreadyStartedException, RemoteException {
        try {
            ref.invoke(this, $method_start_1, null, -8025343665958530775L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Counterpart of start, with the same null argument array and the same catch clauses.
     */
    public void stop() throws SpaceAlreadyStoppedException, RemoteException {
        try {
            ref.invoke(this, $method_stop_1, null, -2856118408655404442L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Entry-packet update whose last parameter is an int. It differs from the next overload only
     * in that final type, so the Method resolved with Integer.TYPE in the last position decides
     * which remote method runs.
     */
    public AnswerPacket update(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            long $param_long_3, long $param_long_4, IJSpaceProxyListener $param_IJSpaceProxyListener_5,
            int $param_int_6, SpaceContext $param_SpaceContext_7, boolean $param_boolean_8, long $param_long_9,
            int $param_int_10) throws UnknownTypeException, RemoteException, UnusableEntryException,
            TransactionException {
        try {
            return (AnswerPacket) ref.invoke(this, $method_update_1, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, new Long($param_long_3), new Long($param_long_4),
                    $param_IJSpaceProxyListener_5, new Integer($param_int_6), $param_SpaceContext_7,
                    new Boolean($param_boolean_8), new Long($param_long_9), new Integer($param_int_10)},
                    9192300980545136834L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same update but with a boolean last parameter, boxed into a Boolean. Its Method was resolved
     * with Boolean.TYPE in that slot.
     */
    public AnswerPacket update(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2,
            long $param_long_3, long $param_long_4, IJSpaceProxyListener $param_IJSpaceProxyListener_5,
            int $param_int_6, SpaceContext $param_SpaceContext_7, boolean $param_boolean_8, long $param_long_9,
            boolean $param_boolean_10) throws UnknownTypeException, RemoteException, UnusableEntryException,
            TransactionException {
        try {
            return (AnswerPacket) ref.invoke(this, $method_update_2, new Object[]{$param_EntryPacket_1,
                    $param_Transaction_2, new Long($param_long_3), new Long($param_long_4),
                    $param_IJSpaceProxyListener_5, new Integer($param_int_6), $param_SpaceContext_7,
                    new Boolean($param_boolean_8), new Long($param_long_9), new Boolean($param_boolean_10)},
                    -2139332862486658786L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-template update, resolved on IRemotePOJOSpace. It returns the result uncast and
     * rethrows InterruptedException by name.
     */
    public Object update(Object $param_Object_1, Transaction $param_Transaction_2, long $param_long_3,
            long $param_long_4, int $param_int_5, SpaceContext $param_SpaceContext_6) throws InterruptedException,
            RemoteException, UnusableEntryException, TransactionException {
        try {
            return ref.invoke(this, $method_update_3, new Object[]{$param_Object_1, $param_Transaction_2,
                    new Long($param_long_3), new Long($param_long_4), new Integer($param_int_5),
                    $param_SpaceContext_6}, 434154550934146442L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (InterruptedException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch update of entry packets: the packet array and the per-entry long array go in
     * unchanged, and the trailing boolean, long and int are boxed.
     */
    public Object[] updateMultiple(EntryPacket[] $param_arrayOf_EntryPacket_1, Transaction $param_Transaction_2,
            long[] $param_arrayOf_long_3, SpaceContext $param_SpaceContext_4, boolean $param_boolean_5,
            long $param_long_6, int $param_int_7) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return (Object[]) ref.invoke(this, $method_updateMultiple_1, new Object[]{$param_arrayOf_EntryPacket_1,
                    $param_Transaction_2, $param_arrayOf_long_3, $param_SpaceContext_4,
                    new Boolean($param_boolean_5), new Long($param_long_6), new Integer($param_int_7)},
                    -2915486683857392040L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object-array form of updateMultiple, resolved on IRemotePOJOSpace. Its int comes before the
     * context, and the result is an Object array.
     */
    public Object[] updateMultiple(Object[] $param_arrayOf_Object_1, Transaction $param_Transaction_2,
            long[] $param_arrayOf_long_3, int $param_int_4, SpaceContext $param_SpaceContext_5)
            throws RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[]) ref.invoke(this, $method_updateMultiple_2, new Object[]{$param_arrayOf_Object_1,
                    $param_Transaction_2, $param_arrayOf_long_3, new Integer($param_int_4), $param_SpaceContext_5},
                    8259741211579026216L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the FiltersInfo unchanged and discards the result; the Method is declared on
     * IRemoteJSpace.
     */
    public void updateSecurityRuntime(FiltersInfo $param_FiltersInfo_1) throws RemoteException {
        try {
            ref.invoke(this, $method_updateSecurityRuntime_1, new Object[]{$param_FiltersInfo_1},
                    7745522100865127569L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Single entry-packet write. Both longs are boxed, third and fifth, and the result is returned
     * uncast as Object.
     */
    public Object write(EntryPacket $param_EntryPacket_1, Transaction $param_Transaction_2, long $param_long_3,
            SpaceContext $param_SpaceContext_4, long $param_long_5) throws UnknownTypeException, RemoteException,
            UnusableEntryException, TransactionException {
        try {
            return ref.invoke(this, $method_write_1, new Object[]{$param_EntryPacket_1, $param_Transaction_2,
                    new Long($param_long_3), $param_SpaceContext_4, new Long($param_long_5)}, 2178837954770103696L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Object write, resolved on IRemotePOJOSpace, returning the result cast to LeaseContext. Only
     * TransactionException is named among checked types.
     */
    public LeaseContext write(Object $param_Object_1, Transaction $param_Transaction_2, long $param_long_3,
            int $param_int_4, SpaceContext $param_SpaceContext_5) throws RemoteException, TransactionException {
        try {
            return (LeaseContext) ref.invoke(this, $method_write_2, new Object[]{$param_Object_1,
                    $param_Transaction_2, new Long($param_long_3), new Integer($param_int_4), $param_SpaceContext_5},
                    3628839024352410128L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Array overload of the packet write. The EntryPacket array is the first element, and the
     * result is cast to Object[] instead of being returned uncast.
     */
    public Object[] write(EntryPacket[] $param_arrayOf_EntryPacket_1, Transaction $param_Transaction_2,
            long $param_long_3, SpaceContext $param_SpaceContext_4, long $param_long_5) throws UnknownTypeException,
            RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[]) ref.invoke(this, $method_write_3, new Object[]{$param_arrayOf_EntryPacket_1,
                    $param_Transaction_2, new Long($param_long_3), $param_SpaceContext_4, new Long($param_long_5)},
                    -3080635333197505829L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownTypeException e) {
            throw e;
        } catch (UnusableEntryException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch Object write returning LeaseContext[]. Unlike oneWayWriteMultiple, whose result is
     * discarded, the remote result comes back to the caller here.
     */
    public LeaseContext[] writeMultiple(Object[] $param_arrayOf_Object_1, Transaction $param_Transaction_2,
            long $param_long_3, int $param_int_4, SpaceContext $param_SpaceContext_5) throws RemoteException,
            TransactionException {
        try {
            return (LeaseContext[]) ref.invoke(this, $method_writeMultiple_1, new Object[]{$param_arrayOf_Object_1,
                    $param_Transaction_2, new Long($param_long_3), new Integer($param_int_4), $param_SpaceContext_5},
                    4214372763108711935L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (TransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // constructors
    public AbstractRemoteJSpace_Stub(RemoteRef ref) {
        // RemoteStub stores the reference in its protected ref field, which every method above
        // calls invoke on; a stub built with a null reference would fail with NullPointerException
        // on its first call.
        super(ref);
    }

    // reflected remote methods, resolved once when the class is initialized
    private static Method $method_abort_1;
    /**
     * The static initializer completes before any instance exists, so these fields are set
     * whenever a stub method runs; if that initialization fails, the class cannot be used at all.
     */
    private static Method $method_abort_2;
    /**
     * Each field holds the Method of one overload, and its suffix separates overloads that share a
     * remote name, as with abort_1 and abort_2.
     */
    private static Method $method_addSpaceModeListener_1;
    private static Method $method_cancel_1;
    private static Method $method_cancelAll_1;
    private static Method $method_cancelAllLocalXtn_1;
    private static Method $method_cancelAllLocalXtn_2;
    private static Method $method_cancelLocalXtn_1;
    private static Method $method_cancelLocalXtn_2;
    private static Method $method_changeReplicationState_1;
    private static Method $method_checkIfPendingAnswer_1;
    private static Method $method_clean_1;
    private static Method $method_clear_1;
    private static Method $method_clear_2;
    private static Method $method_commit_1;
    private static Method $method_commit_2;
    private static Method $method_count_1;
    private static Method $method_count_2;
    private static Method $method_disableLogFile_1;
    private static Method $method_disableStub_1;
    private static Method $method_dropClass_1;
    private static Method $method_getAdmin_1;
    private static Method $method_getAdmin_2;
    private static Method $method_getClassTypeInfo_1;
    private static Method $method_getClusterConfigFile_1;
    private static Method $method_getClusterPolicy_1;
    private static Method $method_getConfig_1;
    private static Method $method_getLightSocketAddress_1;
    private static Method $method_getLockedObjects_1;
    private static Method $method_getName_1;
    private static Method $method_getQueryProcessor_1;
    private static Method $method_getReplicationStatus_1;
    private static Method $method_getReplicator_1;
    private static Method $method_getRuntimeInfo_1;
    private static Method $method_getRuntimeInfo_2;
    private static Method $method_getSpacePump_1;
    private static Method $method_getState_1;
    private static Method $method_getStatistics_1;
    private static Method $method_getStatistics_2;
    private static Method $method_getStatisticsSamplingRate_1;
    private static Method $method_getStatisticsStringArray_1;
    private static Method $method_getStubHandler_1;
    private static Method $method_getTemplatesInfo_1;
    private static Method $method_getTransactionsInfo_1;
    private static Method $method_getUniqueID_1;
    private static Method $method_isStatisticsAvailable_1;
    private static Method $method_notifyEntry_1;
    private static Method $method_notifyListener_1;
    private static Method $method_notifyObject_1;
    private static Method $method_oneWayClear_1;
    private static Method $method_oneWayWrite_1;
    private static Method $method_oneWayWriteMultiple_1;
    private static Method $method_ping_1;
    private static Method $method_prepare_1;
    private static Method $method_prepare_2;
    private static Method $method_prepareAndCommit_1;
    private static Method $method_prepareAndCommit_2;
    private static Method $method_read_1;
    private static Method $method_read_2;
    private static Method $method_readEnvelope_1;
    private static Method $method_readMultiple_1;
    private static Method $method_readMultiple_2;
    private static Method $method_removeSpaceModeListener_1;
    private static Method $method_renew_1;
    private static Method $method_renewAll_1;
    private static Method $method_renewAllLocalXtn_1;
    private static Method $method_renewAllLocalXtn_2;
    private static Method $method_renewLocalXtn_1;
    private static Method $method_renewLocalXtn_2;
    private static Method $method_replace_1;
    private static Method $method_restart_1;
    private static Method $method_setClusterConfigFile_1;
    private static Method $method_setConfig_1;
    private static Method $method_setSecurityContext_1;
    private static Method $method_setStatisticsSamplingRate_1;
    private static Method $method_snapshot_1;
    private static Method $method_spaceCopy_1;
    private static Method $method_spaceCopy_2;
    private static Method $method_start_1;
    private static Method $method_stop_1;
    private static Method $method_update_1;
    private static Method $method_update_2;
    private static Method $method_update_3;
    private static Method $method_updateMultiple_1;
    private static Method $method_updateMultiple_2;
    private static Method $method_updateSecurityRuntime_1;
    private static Method $method_write_1;
    private static Method $method_write_2;
    private static Method $method_write_3;
    private static Method $method_writeMultiple_1;

    // classes loaded lazily by name while resolving the remote methods
    static Class transactionParticipantClass;
    /**
     * Package-private and default null. The static initializer fills each one the first time an
     * expression finds it null, so each name goes through loadClass only once.
     */
    static Class transactionManagerClass;
    /**
     * These fields have no initializers; one placed after the static block in the source would run
     * after it and overwrite the value the block stored.
     */
    static Class remoteJSpaceClass;
    static Class objectClass;
    static Class internalRemoteJSpaceAdminClass;
    static Class spaceModeListenerClass;
    static Class stringClass;
    static Class stringArrayClass;
    static Class intArrayClass;
    static Class longArrayClass;
    static Class objectArrayClass;
    static Class remoteJSpaceAdminClass;
    static Class spaceContextClass;
    static Class entryPacketClass;
    static Class transactionClass;
    static Class remotePOJOSpaceClass;
    static Class administrableClass;
    static Class statisticsAdminClass;
    static Class integerClass;
    static Class notifyInfoClass;
    static Class remoteEventListenerClass;
    static Class marshalledObjectClass;
    static Class proxyListenerClass;
    static Class envelopeClass;
    static Class byteArrayClass;
    static Class jSpaceAttributesClass;
    static Class longClass;
    static Class entryClass;
    static Class entryPacketArrayClass;
    static Class filtersInfoClass;

    static {
        // Only NoSuchMethodException is caught. A missing class makes loadClass throw
        // NoClassDefFoundError, an Error that passes through this try unchanged.
        try {
            // Resolved on TransactionParticipant with TransactionManager and Long.TYPE. Here
            // transactionParticipantClass and transactionManagerClass are first loaded and stored,
            // so later entries reuse the same Class objects.
            $method_abort_1 = (transactionParticipantClass != null ? transactionParticipantClass
                    : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant")))
                    .getMethod(
                            "abort",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE});
            // Same remote name, abort, but resolved on IRemoteJSpace with Object as the second
            // parameter; this is the Method the Object overload of abort sends.
            $method_abort_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "abort",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // Resolved on IInternalRemoteJSpaceAdmin, with the listener interface loaded by its
            // full name as the single parameter.
            $method_addSpaceModeListener_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod(
                            "addSpaceModeListener",
                            new Class[]{
                                    (spaceModeListenerClass != null ? spaceModeListenerClass
                                            : (spaceModeListenerClass = loadClass("com.mileren.cluster.activeelection.ISpaceModeListener")))});
            // String is named twice in the array; the second check finds stringClass already set
            // by the first, so loadClass runs once for it. Integer.TYPE matches the primitive int
            // third parameter.
            $method_cancel_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancel",
                            new Class[]{(stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String"))),
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))), Integer.TYPE});
            // Array classes are loaded by their binary names, such as the String[] and int[] names
            // here, which match the three array parameters of cancelAll.
            $method_cancelAll_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancelAll",
                            new Class[]{(stringArrayClass != null ? stringArrayClass
                                    : (stringArrayClass = loadClass("[Ljava.lang.String;"))),
                                    (stringArrayClass != null ? stringArrayClass
                                            : (stringArrayClass = loadClass("[Ljava.lang.String;"))),
                                    (intArrayClass != null ? intArrayClass : (intArrayClass = loadClass("[I")))});
            // The long[] binary name makes this Method match only the long-array overload of
            // cancelAllLocalXtn.
            $method_cancelAllLocalXtn_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancelAllLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
            // The Object[] overload. It differs from the entry above only in the class of its
            // second parameter.
            $method_cancelAllLocalXtn_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancelAllLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectArrayClass != null ? objectArrayClass
                                            : (objectArrayClass = loadClass("[Ljava.lang.Object;")))});
            // Long.TYPE is the primitive long. Giving the Long class instead would look for a
            // method with a boxed Long parameter and end in NoSuchMethodException.
            $method_cancelLocalXtn_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancelLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE});
            // Object-id cancelLocalXtn, using the cached objectClass once the first Object
            // parameter has been loaded.
            $method_cancelLocalXtn_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "cancelLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // Resolved on IRemoteJSpaceAdmin with String and Boolean.TYPE, matching
            // changeReplicationState's primitive flag.
            $method_changeReplicationState_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod(
                            "changeReplicationState",
                            new Class[]{
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE});
            // Two String parameters; both resolve to the same cached stringClass.
            $method_checkIfPendingAnswer_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "checkIfPendingAnswer",
                            new Class[]{
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))),
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String")))});
            // Single SpaceContext parameter; spaceContextClass is cached here for the many later
            // entries that need it.
            $method_clean_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "clean",
                            new Class[]{
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Parameter order entry packet, transaction, context, long must match both the
            // interface method and the array built by the packet form of clear.
            $method_clear_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "clear",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE});
            // Resolved on IRemotePOJOSpace, the interface behind every Object-template overload
            // here, with Integer.TYPE third and the context last.
            $method_clear_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "clear",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Second TransactionParticipant method after abort; it reuses the cached participant
            // and manager classes.
            $method_commit_1 = (transactionParticipantClass != null ? transactionParticipantClass
                    : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant")))
                    .getMethod(
                            "commit",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE});
            // Object-id commit on IRemoteJSpace, mirroring the Object form of abort.
            $method_commit_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "commit",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // Five parameters ending in Long.TYPE then Integer.TYPE, the order in which count
            // boxes its long and int.
            $method_count_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "count",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE, Integer.TYPE});
            // Object-template count on IRemotePOJOSpace, with a single Integer.TYPE before the
            // context.
            $method_count_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "count",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Only a primitive boolean parameter, so no class needs loading by name.
            $method_disableLogFile_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("disableLogFile", new Class[]{Boolean.TYPE});
            // An empty Class array selects the overload with no parameters.
            $method_disableStub_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod("disableStub", new Class[]{});
            // Resolved on IRemoteJSpaceAdmin with one String parameter.
            $method_dropClass_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("dropClass",
                            new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            // Loaded from net.jini.admin.Administrable, the only entry whose declaring interface
            // comes from that package.
            $method_getAdmin_1 = (administrableClass != null ? administrableClass
                    : (administrableClass = loadClass("net.jini.admin.Administrable")))
                    .getMethod("getAdmin", new Class[]{});
            // Resolved on IRemoteJSpace with a SpaceContext parameter, so it stays separate from
            // the no-argument getAdmin.
            $method_getAdmin_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "getAdmin",
                            new Class[]{(spaceContextClass != null ? spaceContextClass
                                    : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // One String parameter on IRemoteJSpaceAdmin.
            $method_getClassTypeInfo_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getClassTypeInfo",
                            new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
            // No parameters, declared on IInternalRemoteJSpaceAdmin.
            $method_getClusterConfigFile_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod("getClusterConfigFile", new Class[]{});
            // No parameters; the declaring interface is IRemoteJSpaceAdmin.
            $method_getClusterPolicy_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getClusterPolicy", new Class[]{});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_getConfig_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getConfig", new Class[]{});
            // One String parameter on IRemoteJSpace.
            $method_getLightSocketAddress_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getLightSocketAddress",
                            new Class[]{(stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String")))});
            // One Transaction parameter, declared on IInternalRemoteJSpaceAdmin.
            $method_getLockedObjects_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod(
                            "getLockedObjects",
                            new Class[]{(transactionClass != null ? transactionClass
                                    : (transactionClass = loadClass("net.jini.core.transaction.Transaction")))});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_getName_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getName", new Class[]{});
            // No parameters, on IRemoteJSpace.
            $method_getQueryProcessor_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getQueryProcessor", new Class[]{});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_getReplicationStatus_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getReplicationStatus", new Class[]{});
            // No parameters, on IRemoteJSpace.
            $method_getReplicator_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getReplicator", new Class[]{});
            // No-argument getRuntimeInfo, resolved by an empty Class array.
            $method_getRuntimeInfo_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getRuntimeInfo", new Class[]{});
            // The String overload of getRuntimeInfo; the single String entry is what sets it apart
            // from the entry above.
            $method_getRuntimeInfo_2 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getRuntimeInfo",
                            new Class[]{(stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String")))});
            // No parameters, on IRemoteJSpace.
            $method_getSpacePump_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getSpacePump", new Class[]{});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_getState_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("getState", new Class[]{});
            // First entry resolved on StatisticsAdmin; statisticsAdminClass is cached here for the
            // following statistics entries.
            $method_getStatistics_1 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod("getStatistics", new Class[]{});
            // The parameter is java.lang.Integer, loaded by name, not Integer.TYPE, because
            // getStatistics takes the wrapper type.
            $method_getStatistics_2 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod("getStatistics",
                            new Class[]{(integerClass != null ? integerClass
                                    : (integerClass = loadClass("java.lang.Integer")))});
            // No parameters, on StatisticsAdmin.
            $method_getStatisticsSamplingRate_1 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod("getStatisticsSamplingRate", new Class[]{});
            // No parameters, on StatisticsAdmin.
            $method_getStatisticsStringArray_1 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod("getStatisticsStringArray", new Class[]{});
            // No parameters, on IRemoteJSpace.
            $method_getStubHandler_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getStubHandler", new Class[]{});
            // One String parameter, declared on IInternalRemoteJSpaceAdmin.
            $method_getTemplatesInfo_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod("getTemplatesInfo",
                            new Class[]{(stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String")))});
            // Two Integer.TYPE entries for the two primitive ints of getTransactionsInfo.
            $method_getTransactionsInfo_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod("getTransactionsInfo", new Class[]{Integer.TYPE, Integer.TYPE});
            // No parameters, on IRemoteJSpace.
            $method_getUniqueID_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod("getUniqueID", new Class[]{});
            // No parameters, on StatisticsAdmin.
            $method_isStatisticsAvailable_1 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod("isStatisticsAvailable", new Class[]{});
            // The packet overload of notify, with seven parameters ending in NotifyInfo; it feeds
            // the notifyEntry field.
            $method_notifyEntry_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "notify",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (notifyInfoClass != null ? notifyInfoClass
                                            : (notifyInfoClass = loadClass("com.mileren.events.NotifyInfo")))});
            // The nine-parameter listener overload, with a RemoteEventListener and a
            // MarshalledObject among them; it feeds the notifyListener field.
            $method_notifyListener_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "notify",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (remoteEventListenerClass != null ? remoteEventListenerClass
                                            : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))),
                                    Long.TYPE,
                                    (marshalledObjectClass != null ? marshalledObjectClass
                                            : (marshalledObjectClass = loadClass("java.rmi.MarshalledObject"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE, Integer.TYPE});
            // The Object-template notify on IRemotePOJOSpace, with seven parameters ending in
            // SpaceContext; it feeds the notifyObject field.
            $method_notifyObject_1 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "notify",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (remoteEventListenerClass != null ? remoteEventListenerClass
                                            : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))),
                                    Long.TYPE,
                                    (marshalledObjectClass != null ? marshalledObjectClass
                                            : (marshalledObjectClass = loadClass("java.rmi.MarshalledObject"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Same parameter list as the Object form of clear, but looked up under the name
            // oneWayClear.
            $method_oneWayClear_1 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "oneWayClear",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Object, Transaction, Long.TYPE, Integer.TYPE and SpaceContext, matching the boxing
            // order in oneWayWrite.
            $method_oneWayWrite_1 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "oneWayWrite",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Object[] first, then the same four parameters as oneWayWrite.
            $method_oneWayWriteMultiple_1 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "oneWayWriteMultiple",
                            new Class[]{
                                    (objectArrayClass != null ? objectArrayClass
                                            : (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_ping_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("ping", new Class[]{});
            // Third TransactionParticipant method, with manager and Long.TYPE.
            $method_prepare_1 = (transactionParticipantClass != null ? transactionParticipantClass
                    : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant")))
                    .getMethod(
                            "prepare",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE});
            // Object-id prepare on IRemoteJSpace.
            $method_prepare_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "prepare",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // TransactionParticipant form of prepareAndCommit, with a primitive long id.
            $method_prepareAndCommit_1 = (transactionParticipantClass != null ? transactionParticipantClass
                    : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant")))
                    .getMethod(
                            "prepareAndCommit",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE});
            // Object-id prepareAndCommit on IRemoteJSpace.
            $method_prepareAndCommit_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "prepareAndCommit",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))});
            // Eleven parameters. The three Boolean.TYPE, two Long.TYPE and two Integer.TYPE
            // entries must stay in the positions where read boxes the matching values.
            $method_read_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "read",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Boolean.TYPE,
                                    Boolean.TYPE,
                                    (proxyListenerClass != null ? proxyListenerClass
                                            : (proxyListenerClass = loadClass("com.torvelio.core.client.IJSpaceProxyListener"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE, Integer.TYPE});
            // Object-template read on IRemotePOJOSpace, with seven parameters.
            $method_read_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "read",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Boolean.TYPE,
                                    Boolean.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // One Envelope parameter loaded from its own package.
            $method_readEnvelope_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "readEnvelope",
                            new Class[]{(envelopeClass != null ? envelopeClass
                                    : (envelopeClass = loadClass("com.torvelio.map.Envelope")))});
            // Eight parameters matching the boxing order of the packet readMultiple.
            $method_readMultiple_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "readMultiple",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Boolean.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE, Integer.TYPE});
            // Object-template readMultiple with Integer.TYPE, Boolean.TYPE and Integer.TYPE
            // between the transaction and the context.
            $method_readMultiple_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "readMultiple",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Integer.TYPE,
                                    Boolean.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Resolved with the same listener class as addSpaceModeListener, which by now is
            // cached.
            $method_removeSpaceModeListener_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod(
                            "removeSpaceModeListener",
                            new Class[]{
                                    (spaceModeListenerClass != null ? spaceModeListenerClass
                                            : (spaceModeListenerClass = loadClass("com.mileren.cluster.activeelection.ISpaceModeListener")))});
            // Two Strings, then Integer.TYPE and Long.TYPE, matching renew's int and long.
            $method_renew_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renew",
                            new Class[]{(stringClass != null ? stringClass
                                    : (stringClass = loadClass("java.lang.String"))),
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))), Integer.TYPE,
                                    Long.TYPE});
            // Four array parameters, the long[] one last, matching renewAll.
            $method_renewAll_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renewAll",
                            new Class[]{(stringArrayClass != null ? stringArrayClass
                                    : (stringArrayClass = loadClass("[Ljava.lang.String;"))),
                                    (stringArrayClass != null ? stringArrayClass
                                            : (stringArrayClass = loadClass("[Ljava.lang.String;"))),
                                    (intArrayClass != null ? intArrayClass : (intArrayClass = loadClass("[I"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
            // The long[] class appears twice; the second check reuses the value stored by the
            // first.
            $method_renewAllLocalXtn_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renewAllLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
            // Object[] ids and a long[] of durations.
            $method_renewAllLocalXtn_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renewAllLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectArrayClass != null ? objectArrayClass
                                            : (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")))});
            // Two Long.TYPE entries after the manager, for the id and the duration.
            $method_renewLocalXtn_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renewLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    Long.TYPE, Long.TYPE});
            // Object id and Long.TYPE duration after the manager.
            $method_renewLocalXtn_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "renewLocalXtn",
                            new Class[]{
                                    (transactionManagerClass != null ? transactionManagerClass
                                            : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))),
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    Long.TYPE});
            // EntryPacket twice at the front, then the transaction, Long.TYPE, the context,
            // Boolean.TYPE and Long.TYPE.
            $method_replace_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "replace",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_restart_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("restart", new Class[]{});
            // The byte[] class, loaded by its binary name, is the single parameter.
            $method_setClusterConfigFile_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod("setClusterConfigFile",
                            new Class[]{(byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B")))});
            // One JSpaceAttributes parameter on IRemoteJSpaceAdmin.
            $method_setConfig_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod(
                            "setConfig",
                            new Class[]{
                                    (jSpaceAttributesClass != null ? jSpaceAttributesClass
                                            : (jSpaceAttributesClass = loadClass("com.torvelio.core.JSpaceAttributes")))});
            // One SpaceContext parameter on IRemoteJSpace.
            $method_setSecurityContext_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "setSecurityContext",
                            new Class[]{(spaceContextClass != null ? spaceContextClass
                                    : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // The parameter is java.lang.Long, loaded by name, because setStatisticsSamplingRate
            // takes the wrapper type.
            $method_setStatisticsSamplingRate_1 = (statisticsAdminClass != null ? statisticsAdminClass
                    : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin")))
                    .getMethod(
                            "setStatisticsSamplingRate",
                            new Class[]{(longClass != null ? longClass : (longClass = loadClass("java.lang.Long")))});
            // One EntryPacket parameter on IRemoteJSpace.
            $method_snapshot_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "snapshot",
                            new Class[]{(entryPacketClass != null ? entryPacketClass
                                    : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket")))});
            // Entry-packet spaceCopy, declared on IInternalRemoteJSpaceAdmin.
            $method_spaceCopy_1 = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass
                    : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin")))
                    .getMethod(
                            "spaceCopy",
                            new Class[]{
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))),
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    Boolean.TYPE, Integer.TYPE});
            // Jini Entry spaceCopy on IRemoteJSpaceAdmin; the Entry class is loaded here for the
            // only time.
            $method_spaceCopy_2 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod(
                            "spaceCopy",
                            new Class[]{
                                    (stringClass != null ? stringClass
                                            : (stringClass = loadClass("java.lang.String"))),
                                    (entryClass != null ? entryClass
                                            : (entryClass = loadClass("net.jini.core.entry.Entry"))), Boolean.TYPE,
                                    Integer.TYPE});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_start_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("start", new Class[]{});
            // No parameters, on IRemoteJSpaceAdmin.
            $method_stop_1 = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass
                    : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin")))
                    .getMethod("stop", new Class[]{});
            // The update overload ending in Integer.TYPE.
            $method_update_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "update",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Long.TYPE,
                                    (proxyListenerClass != null ? proxyListenerClass
                                            : (proxyListenerClass = loadClass("com.torvelio.core.client.IJSpaceProxyListener"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE, Integer.TYPE});
            // The update overload ending in Boolean.TYPE. It and the entry above differ only in
            // that final class.
            $method_update_2 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "update",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Long.TYPE,
                                    (proxyListenerClass != null ? proxyListenerClass
                                            : (proxyListenerClass = loadClass("com.torvelio.core.client.IJSpaceProxyListener"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE, Boolean.TYPE});
            // Object-template update on IRemotePOJOSpace, with two Long.TYPE and one Integer.TYPE
            // before the context.
            $method_update_3 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "update",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // An array of EntryPacket is loaded by the name "[Lcom.torvelio.core.EntryPacket;",
            // with the leading bracket and the trailing semicolon.
            $method_updateMultiple_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "updateMultiple",
                            new Class[]{
                                    (entryPacketArrayClass != null ? entryPacketArrayClass
                                            : (entryPacketArrayClass = loadClass("[Lcom.torvelio.core.EntryPacket;"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))),
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Boolean.TYPE, Long.TYPE, Integer.TYPE});
            // Object-array updateMultiple on IRemotePOJOSpace, with long[] and Integer.TYPE before
            // the context.
            $method_updateMultiple_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "updateMultiple",
                            new Class[]{
                                    (objectArrayClass != null ? objectArrayClass
                                            : (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    (longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))),
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // One FiltersInfo parameter on IRemoteJSpace.
            $method_updateSecurityRuntime_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "updateSecurityRuntime",
                            new Class[]{
                                    (filtersInfoClass != null ? filtersInfoClass
                                            : (filtersInfoClass = loadClass("com.torvelio.core.filters.FiltersInfo")))});
            // Single entry-packet write, with Long.TYPE third and fifth around the context.
            $method_write_1 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "write",
                            new Class[]{
                                    (entryPacketClass != null ? entryPacketClass
                                            : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE});
            // Object write on IRemotePOJOSpace, with Long.TYPE and Integer.TYPE before the
            // context.
            $method_write_2 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "write",
                            new Class[]{
                                    (objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
            // Array packet write. It reuses the EntryPacket array class already cached for
            // updateMultiple.
            $method_write_3 = (remoteJSpaceClass != null ? remoteJSpaceClass
                    : (remoteJSpaceClass = loadClass("com.torvelio.core.IRemoteJSpace")))
                    .getMethod(
                            "write",
                            new Class[]{
                                    (entryPacketArrayClass != null ? entryPacketArrayClass
                                            : (entryPacketArrayClass = loadClass("[Lcom.torvelio.core.EntryPacket;"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext"))),
                                    Long.TYPE});
            // Object[] writeMultiple on IRemotePOJOSpace. Its parameters after the array match
            // oneWayWriteMultiple.
            $method_writeMultiple_1 = (remotePOJOSpaceClass != null ? remotePOJOSpaceClass
                    : (remotePOJOSpaceClass = loadClass("com.torvelio.core.IRemotePOJOSpace")))
                    .getMethod(
                            "writeMultiple",
                            new Class[]{
                                    (objectArrayClass != null ? objectArrayClass
                                            : (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
                                    (transactionClass != null ? transactionClass
                                            : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))),
                                    Long.TYPE,
                                    Integer.TYPE,
                                    (spaceContextClass != null ? spaceContextClass
                                            : (spaceContextClass = loadClass("com.torvelio.core.SpaceContext")))});
        } catch (NoSuchMethodException e) {
            // Being an Error, NoSuchMethodError leaves the static initializer as is, not wrapped
            // in ExceptionInInitializerError. The class is then marked as failed, and later
            // attempts to use it throw NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Class.forName with one argument uses the defining loader of this stub class, so every
     * interface and parameter type named above must be visible to that loader.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and cannot leave a static initializer, so it
            // becomes NoClassDefFoundError carrying the same message, which the caller's
            // NoSuchMethodException clause does not catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
