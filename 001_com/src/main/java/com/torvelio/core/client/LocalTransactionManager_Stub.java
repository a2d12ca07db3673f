/*
 * Client-side proxy for a Jini TransactionManager that forwards each interface call through the
 * RemoteRef kept by RemoteStub. A static initializer looks up one reflective Method per remote
 * operation when the class loads. Each call boxes its primitive arguments into an Object array and
 * passes them to ref.invoke together with that Method and a fixed long hash. The interface's
 * declared exceptions, RemoteException and runtime exceptions are rethrown unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.CrashCountException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

public final class LocalTransactionManager_Stub
        extends RemoteStub
        implements TransactionManager, Remote {
    /**
     * Fixed version number checked when a stub instance is deserialized; changing it makes streams
     * written with the old value fail to load.
     */
    private static final long serialVersionUID = 2L;

    /**
     * One Method per overload, with the numeric suffix only keeping overloads apart; each is set
     * once in the static block and read only by its matching call.
     */
    private static Method $method_abort_0;
    private static Method $method_abort_1;
    private static Method $method_commit_2;
    private static Method $method_commit_3;
    private static Method $method_create_4;
    private static Method $method_getState_5;
    private static Method $method_join_6;

    // Lazily loaded interface classes used to look up the remote methods.
    public static Class transactionManagerClass;
    public static Class transactionParticipantClass;

    static {
        try {
            // The first lookup finds transactionManagerClass null and loads it, and every later
            // lookup reuses the cached Class instead of calling loadClass again.
            $method_abort_0 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[]{long.class});
            $method_abort_1 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[]{long.class, long.class});
            $method_commit_2 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[]{long.class});
            $method_commit_3 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[]{long.class, long.class});
            $method_create_4 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("create", new Class[]{long.class});
            $method_getState_5 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("getState", new Class[]{long.class});
            // The parameter array must match join's signature exactly, long then
            // TransactionParticipant then long, or getMethod throws NoSuchMethodException; the
            // participant interface is cached the same way.
            $method_join_6 = ((transactionManagerClass != null) ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("join", new Class[]{long.class, ((transactionParticipantClass != null) ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant"))), long.class});
        } catch (NoSuchMethodException e) {
            // Being an Error, this propagates directly out of class initialization, leaving the
            // class unusable so later uses fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Calls the constructor of RemoteStub
     * with the given RemoteRef to initialize the remote reference
     * for this Remote object.
     */

    public LocalTransactionManager_Stub(RemoteRef ref) {
        // RemoteStub stores the reference in the inherited ref field that every call below invokes
        // through.
        super(ref);
    }

    public void abort(long id)
            throws RemoteException, CannotAbortException, UnknownTransactionException {
        try {
            // The argument array holds boxed values because invoke takes Object[]; the long
            // constant is this method's RMI hash, distinct for each overload.
            ref.invoke(this, $method_abort_0, new Object[]{new Long(id)},
                    1764149451194808690L);
        } catch (RuntimeException e) {
            // RuntimeException is caught first so unchecked failures pass through untouched
            // instead of reaching the Exception catch-all.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotAbortException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            // For example, a TimeoutExpiredException reaching this one-argument abort is not
            // declared here, so it lands in this branch and is wrapped.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void abort(long id, long waitFor)
            throws RemoteException, CannotAbortException, TimeoutExpiredException, UnknownTransactionException {
        try {
            // Array order must follow the parameter order, so id comes before waitFor.
            ref.invoke(this, $method_abort_1, new Object[]{new Long(id), new Long(waitFor)}, -3833553901575764135L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotAbortException e) {
            throw e;
        } catch (TimeoutExpiredException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Public and static so the static initializer can call it; ClassNotFoundException is turned
     * into NoClassDefFoundError keeping only the original message.
     */
    public static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError(e.getMessage()));
        }
    }

    public void commit(long id)
            throws RemoteException, CannotCommitException, UnknownTransactionException {
        try {
            // Same pattern as abort(long), differing only in Method, hash and the declared
            // CannotCommitException.
            ref.invoke(this, $method_commit_2, new Object[]{new Long(id)}, -2215226392844126238L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotCommitException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void commit(long id, long waitFor)
            throws RemoteException, CannotCommitException, TimeoutExpiredException, UnknownTransactionException {
        try {
            // Unlike commit(long), this overload also declares TimeoutExpiredException, so that
            // exception is rethrown rather than wrapped.
            ref.invoke(this, $method_commit_3, new Object[]{new Long(id), new Long(waitFor)}, -4373221543438004218L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotCommitException e) {
            throw e;
        } catch (TimeoutExpiredException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public TransactionManager.Created create(long leaseTime)
            throws RemoteException, LeaseDeniedException {
        try {
            // The Object returned by invoke is cast to Created; a wrong type would raise
            // ClassCastException, which the RuntimeException branch rethrows.
            return (TransactionManager.Created) ref.invoke(this, $method_create_4, new Object[]{new Long(leaseTime)}, 3841613315814989163L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (LeaseDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getState(long id)
            throws RemoteException, UnknownTransactionException {
        try {
            // The returned Integer is unboxed to int inside the try, so a failure while unboxing
            // leaves through the RuntimeException branch.
            return (Integer) ref.invoke(this, $method_getState_5, new Object[]{new Long(id)}, -6430682351496873983L);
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

    public void join(long id, TransactionParticipant participant, long crashCount)
            throws RemoteException, CannotJoinException, UnknownTransactionException, CrashCountException {
        try {
            // The participant goes into the array unchanged between the two boxed longs, matching
            // the parameter types resolved for this method.
            ref.invoke(this, $method_join_6, new Object[]{new Long(id), participant, new Long(crashCount)}, 5393409401484881479L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotJoinException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (CrashCountException e) {
            // join declares more checked exceptions than any other call here, so it rethrows
            // CrashCountException before the catch-all.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
