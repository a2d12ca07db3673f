/*
 * Acts as a client-side proxy for a remote transaction manager: each TransactionManager method
 * boxes its arguments and forwards the call through the RemoteRef held by RemoteStub, passing a
 * cached Method and a fixed long that identifies the operation to the RMI runtime. A static
 * initializer resolves all the Method handles once, when the class is loaded. Exceptions that a
 * method declares, together with runtime and remote exceptions, reach the caller unchanged, while
 * any other checked exception is wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

import java.lang.reflect.Method;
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

public final class LocalTransactionManager_Stub extends RemoteStub implements TransactionManager {
        private static final long serialVersionUID = 2L;
        /**
         * These two Class fields are filled lazily by the ternaries in the static block, so each
         * interface name goes through loadClass once and the cached Class is reused for every
         * later lookup.
         */
        static Class transactionManagerClass;
        static Class transactionParticipantClass;
        /**
         * The abort and commit handles come in pairs that differ only by parameter list, one long
         * versus two longs, and that list alone decides which overload getMethod returns.
         */
        private static Method abortMethod;
        private static Method abortWithWaitMethod;
        private static Method commitMethod;
        private static Method commitWithWaitMethod;
        private static Method createMethod;
        private static Method getStateMethod;
        private static Method joinMethod;

    static {
        // If any method cannot be found, class initialization fails with NoSuchMethodError, so the
        // stub cannot be used at all rather than failing later on a single call.
        try {
            abortMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[]{Long.TYPE});
            abortWithWaitMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("abort", new Class[]{Long.TYPE, Long.TYPE});
            commitMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[]{Long.TYPE});
            commitWithWaitMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("commit", new Class[]{Long.TYPE, Long.TYPE});
            createMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("create", new Class[]{Long.TYPE});
            getStateMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("getState", new Class[]{Long.TYPE});
            // The join lookup also needs the TransactionParticipant class for its middle
            // parameter, which is resolved and cached the same lazy way.
            joinMethod = (transactionManagerClass != null ? transactionManagerClass : (transactionManagerClass = loadClass("net.jini.core.transaction.server.TransactionManager"))).getMethod("join", new Class[]{Long.TYPE, transactionParticipantClass != null ? transactionParticipantClass : (transactionParticipantClass = loadClass("net.jini.core.transaction.server.TransactionParticipant")), Long.TYPE});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The given RemoteRef is kept by RemoteStub as this.ref, and every forwarding method sends its
     * call through it.
     */
    public LocalTransactionManager_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * The long id is boxed into a Long because invoke takes an Object array. Runtime and remote
     * exceptions are caught first so that they pass through before the final Exception catch could
     * wrap them.
     */
    public void abort(long id) throws RemoteException, CannotAbortException, UnknownTransactionException {
        try {
            this.ref.invoke(this, abortMethod, new Object[]{new Long(id)}, 1764149451194808690L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotAbortException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (Exception e) {
            // The TransactionManager signature cannot declare other checked exceptions, so any
            // that reach this point are wrapped in the unchecked-compatible RemoteException
            // subclass UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void abort(long id, long waitFor) throws RemoteException, CannotAbortException, TimeoutExpiredException, UnknownTransactionException {
        try {
            // The arguments travel in declaration order, id then waitFor, matching the two-long
            // parameter list resolved for abortWithWaitMethod.
            this.ref.invoke(this, abortWithWaitMethod, new Object[]{new Long(id), new Long(waitFor)}, -3833553901575764135L);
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
     * Turns the checked ClassNotFoundException into an Error so the method can be called inside
     * the static initializer's field expressions, which cannot throw checked exceptions. The
     * original message is kept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void commit(long id) throws RemoteException, CannotCommitException, UnknownTransactionException {
        try {
            this.ref.invoke(this, commitMethod, new Object[]{new Long(id)}, -2215226392844126238L);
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

    /**
     * Beyond the one-argument commit, this overload also passes TimeoutExpiredException through
     * unchanged.
     */
    public void commit(long id, long waitFor) throws RemoteException, CannotCommitException, TimeoutExpiredException, UnknownTransactionException {
        try {
            this.ref.invoke(this, commitWithWaitMethod, new Object[]{new Long(id), new Long(waitFor)}, -4373221543438004218L);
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

    public TransactionManager.Created create(long leaseFor) throws RemoteException, LeaseDeniedException {
        try {
            // The remote result comes back as an Object and is cast to Created. A wrong type would
            // raise ClassCastException, which the RuntimeException catch rethrows as is.
            Object result = this.ref.invoke(this, createMethod, new Object[]{new Long(leaseFor)}, 3841613315814989163L);
            return (TransactionManager.Created) result;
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

    public int getState(long id) throws RemoteException, UnknownTransactionException {
        try {
            Object result = this.ref.invoke(this, getStateMethod, new Object[]{new Long(id)}, -6430682351496873983L);
            // The int state returns boxed as an Integer and is unboxed here. A null result would
            // throw NullPointerException, which is also rethrown unchanged.
            return ((Integer) result).intValue();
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

    public void join(long id, TransactionParticipant participant, long crashCount) throws RemoteException, CannotJoinException, UnknownTransactionException, CrashCountException {
        try {
            // The participant is passed as an ordinary object argument for the RMI runtime to
            // marshal, alongside the boxed id and crash count.
            this.ref.invoke(this, joinMethod, new Object[]{new Long(id), participant, new Long(crashCount)}, 5393409401484881479L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CannotJoinException e) {
            throw e;
        } catch (UnknownTransactionException e) {
            throw e;
        } catch (CrashCountException e) {
            // CrashCountException is the one checked exception specific to join and is rethrown
            // rather than wrapped.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
