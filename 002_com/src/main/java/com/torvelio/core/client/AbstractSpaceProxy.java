/*
 * Turns each space operation in this class into an action object and runs it through listeners
 * kept by a per-proxy ProxyActionManager. Each public overload normalizes its arguments (Entry
 * versus plain object, default modifiers, result type) and forwards to one private or widest
 * overload. That overload builds the matching ProxyAction, hands the same action to each listener
 * from the relevant list in turn, and then reads the result, registration or lease back from the
 * action. Listeners share state only through the action they receive, so the value returned is
 * whatever they left in it. Subclasses decide behaviour solely through the listeners they register
 * in initializeActionManager, which the constructor calls.
 */
package com.torvelio.core.client;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.client.action.CancelAllLeaseProxyAction;
import com.torvelio.core.client.action.CancelLeaseProxyAction;
import com.torvelio.core.client.action.CleanProxyAction;
import com.torvelio.core.client.action.ClearProxyAction;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.PingProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.action.RenewAllLeaseProxyAction;
import com.torvelio.core.client.action.RenewLeaseProxyAction;
import com.torvelio.core.client.action.ReplaceProxyAction;
import com.torvelio.core.client.action.ResultProxyAction.ResultType;
import com.torvelio.core.client.action.SnapshotProxyAction;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;
import com.torvelio.core.client.action.UpdateProxyAction;
import com.torvelio.core.client.action.WriteMultipleProxyAction;
import com.torvelio.core.client.action.WriteProxyAction;
import com.torvelio.kernel.JSpaceUtilities;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

/**
 * Base for concrete proxies that supplies all operation plumbing and leaves only listener
 * registration abstract. A listener that throws stops the loop at once, so later listeners in the
 * same list never see that action.
 */
public abstract class AbstractSpaceProxy implements ISpaceProxy {

    
    /**
     * Fixed serialization version id; Java serialization compares this value when reading a stored
     * instance, so changing it makes earlier serialized forms unreadable.
     */
    static final long serialVersionUID = -7437421509223305572L;
    /**
     * Created once per proxy in the constructor and never replaced; every operation method reads
     * one of its listener lists, so it must be populated before the first call.
     */
    private final ProxyActionManager actionManager;

    /*
     * Initializes the relevant action manager 'listeners' based on the space
     * proxy type.
     */
    protected abstract void initializeActionManager(ProxyActionManager actionManager);

    /**
     * The abstract hook runs from the superclass constructor, so a subclass implementation
     * executes before the subclass's own field initializers and constructor body; it must not rely
     * on subclass fields being set.
     */
    protected AbstractSpaceProxy() {
        this.actionManager = new ProxyActionManager();
        initializeActionManager(this.actionManager);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClustered() {
        // Not final, so clustered subclasses can override this; the plain base reports a
        // non-clustered proxy.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public EventRegistration notify(Entry template, Transaction txn,
            RemoteEventListener listener, long lease, MarshalledObject handback)
            throws TransactionException, RemoteException {
        // The cast to Object is what selects the Object overload; without it this call would bind
        // to this same Entry method and recurse until the stack overflows.
        return notify((Object) template, txn, listener, lease, handback);
    }

    public EventRegistration notify(Entry template, Transaction txn,
            RemoteEventListener listener, long lease, MarshalledObject handback, int modifiers)
            throws TransactionException, RemoteException {
        // Same cast trick as above, here selecting the six-argument Object overload so the
        // explicit modifiers are kept.
        return notify((Object) template, txn, listener, lease, handback, modifiers);
    }

    /**
     * {@inheritDoc}
     */
    public EventRegistration notify(Object template, Transaction txn,
            RemoteEventListener listener, long lease, MarshalledObject handback) throws TransactionException,
            RemoteException {
        // Supplies the literal modifier value 1 when the caller gives none, so both short notify
        // forms end in the same six-argument path.
        return notify(template, txn, listener, lease, handback, 1);
    }

    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
            MarshalledObject handback, int modifiers) throws TransactionException, RemoteException {
        // Both public Object forms build a NotifyProxyAction and share notifyInternal, differing
        // only in whether listener and handback or a NotifyInfo describe the registration.
        NotifyProxyAction notifyAction = new NotifyProxyAction(this, template, txn, listener, lease, handback, modifiers);
        return notifyInternal(notifyAction);
    }

    /**
     * Variant taking a NotifyInfo instead of a separate listener, handback and modifiers; the
     * action is built from the info and run through the same listener chain.
     */
    public EventRegistration notify(Object template, Transaction txn, long lease, NotifyInfo info) throws TransactionException, RemoteException {
        NotifyProxyAction notifyAction = new NotifyProxyAction(this, template, txn, lease, info);
        return notifyInternal(notifyAction);
    }
    
    /**
     * Runs a prepared notify action through the notify listener list and returns the registration
     * the listeners stored in it.
     */
    private EventRegistration notifyInternal(NotifyProxyAction notifyAction)
            throws TransactionException, RemoteException {
        // Each listener receives the same action object, so a later listener sees whatever earlier
        // ones recorded in it.
        for (ProxyActionListener notifyActionListener : actionManager.getNotifyActionListeners()) {
            try {
                notifyActionListener.onAction(notifyAction);
            } catch (TransactionException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // Checked exceptions not named in the throws clause cannot escape as they are, so
                // they are wrapped with the original message and cause kept.
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The result comes from the action rather than from any listener's return value; it
        // reflects whatever state the listeners left when the loop finished.
        return notifyAction.getEventRegistration();
    }

    /**
     * {@inheritDoc}
     */
    public Entry read(Entry template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        // Entry reads ask for ResultType.ENTRY and cast the outcome; if the listeners store
        // something that is not an Entry, the cast throws ClassCastException here.
        return (Entry) read(template, txn, timeout, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry read(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) read(template, txn, timeout, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object read(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        // The Object overloads ask for ResultType.POJO and return the result uncast, otherwise
        // sharing the same private path as the Entry forms.
        return read(template, txn, timeout, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object read(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return read(template, txn, timeout, modifiers, ResultType.POJO);
    }

    /**
     * Common read path: every read overload ends here, differing only in modifiers and result
     * type. The private name shares arity with no public read, so no public call loops back here
     * by accident.
     */
    private Object read(Object template, Transaction txn, long timeout, int modifiers,
            ResultType resultType)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        // A single ReadProxyAction carries template, transaction, timeout, modifiers and desired
        // result form to every read listener.
        ReadProxyAction readAction = new ReadProxyAction(this, template, txn,
                timeout, modifiers, resultType);
        for (ProxyActionListener readActionListener : actionManager.getReadActionListeners()) {
            try {
                readActionListener.onAction(readAction);
            } catch (UnusableEntryException e) {
                throw e;
            } catch (TransactionException e) {
                throw e;
            } catch (InterruptedException ie) {
            	// The interrupt flag is set again before rethrowing so code higher up the caller's
            	// thread can still see that the thread was interrupted.
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // Any other checked exception is wrapped, keeping message and cause, because the
                // signature allows only the exceptions caught above.
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The returned object is whatever the listeners stored as the result; the cast to Entry or
        // not happens in the public overload that called this.
        return readAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry readIfExists(Entry template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) readIfExists(template, txn, timeout, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry readIfExists(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) readIfExists(template, txn, timeout, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object readIfExists(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return readIfExists(template, txn, timeout, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object readIfExists(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return readIfExists(template, txn, timeout, modifiers, ResultType.POJO);
    }

    /**
     * Same ReadProxyAction type as read, but dispatched to the readIfExists listener list, so the
     * two operations differ only by which listeners the subclass registered.
     */
    private Object readIfExists(Object template, Transaction txn, long timeout, int modifiers,
            ResultType resultType)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        // The action is rebuilt per call, so no result state carries over between invocations on
        // the same proxy.
        ReadProxyAction readAction = new ReadProxyAction(this, template, txn,
                timeout, modifiers, resultType);
        for (ProxyActionListener readActionListener : actionManager.getReadIfExistsActionListeners()) {
            try {
                readActionListener.onAction(readAction);
            } catch (UnusableEntryException e) {
                throw e;
            } catch (TransactionException e) {
                throw e;
            } catch (InterruptedException ie) {
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        return readAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry take(Entry template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) take(template, txn, timeout, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry take(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) take(template, txn, timeout, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object take(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return take(template, txn, timeout, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object take(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return take(template, txn, timeout, modifiers, ResultType.POJO);
    }

    /**
     * Take reuses ReadProxyAction with the take listener list; nothing in the action itself marks
     * it as a take, so the registered listeners alone decide the removal semantics.
     */
    private Object take(Object template, Transaction txn, long timeout, int modifiers,
            ResultType resultType)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        ReadProxyAction readAction = new ReadProxyAction(this, template, txn,
                timeout, modifiers, resultType);
        // Iterates the take list; if a subclass registered none, the loop body never runs and the
        // result is whatever the fresh action holds.
        for (ProxyActionListener readActionListener : actionManager.getTakeActionListener()) {
            try {
                readActionListener.onAction(readAction);
            } catch (UnusableEntryException e) {
                throw e;
            } catch (TransactionException e) {
                throw e;
            } catch (InterruptedException ie) {
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        return readAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry takeIfExists(Entry template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) takeIfExists(template, txn, timeout, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry takeIfExists(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return (Entry) takeIfExists(template, txn, timeout, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object takeIfExists(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return takeIfExists(template, txn, timeout, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object takeIfExists(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        return takeIfExists(template, txn, timeout, modifiers, ResultType.POJO);
    }

    /**
     * Take-if-exists path, built like take but dispatched to its own listener list.
     */
    private Object takeIfExists(Object template, Transaction txn, long timeout, int modifiers,
            ResultType resultType)
            throws UnusableEntryException, TransactionException,
            InterruptedException, RemoteException {
        ReadProxyAction readAction = new ReadProxyAction(this, template, txn,
                timeout, modifiers, resultType);
        // Same exception policy as the other read-style paths, including restoring the interrupt
        // flag before rethrowing InterruptedException.
        for (ProxyActionListener readActionListener : actionManager.getTakeIfExistsActionListener()) {
            try {
                readActionListener.onAction(readAction);
            } catch (UnusableEntryException e) {
                throw e;
            } catch (TransactionException e) {
                throw e;
            } catch (InterruptedException ie) {
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        return readAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry snapshot(Entry entry)
            throws RemoteException {
        // Casting to Object selects the Object overload instead of recursing into this one; the
        // result is cast back to Entry, which fails with ClassCastException if listeners returned
        // a non-Entry.
        return (Entry) snapshot((Object) entry);
    }

    /**
     * {@inheritDoc}
     */
    public Object snapshot(Object object)
            throws RemoteException {
        // Snapshot declares only RemoteException, so every other checked exception from a listener
        // is wrapped below.
        SnapshotProxyAction snapshotAction = new SnapshotProxyAction(this, object);
        for (ProxyActionListener snapshotActionListener : actionManager.getSnapshotActionListener()) {
            try {
                snapshotActionListener.onAction(snapshotAction);
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // Returns the snapshot form the listeners recorded in the action.
        return snapshotAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Lease write(Entry entry, Transaction txn, long lease)
            throws TransactionException, RemoteException {
        // Compiles only because LeaseContext is assignable to Lease, so the richer context is
        // returned through the narrower Lease type. Timeout is fixed at 0 and the modifiers come
        // from getUpdateModifiers().
        return write(entry, txn, lease, 0L, getUpdateModifiers());
    }

    /**
     * {@inheritDoc}
     */
    public LeaseContext write(Object object, Transaction txn, long lease)
            throws TransactionException, RemoteException {
        // Unlike the Entry form, this overload passes the literal 4096 as modifiers rather than
        // getUpdateModifiers(), again with a zero timeout.
        return write(object, txn, lease, 0L, 4096);
    }

    /**
     * Widest write overload that all write forms reach; it carries lease duration, timeout and
     * modifiers into one WriteProxyAction.
     */
    public LeaseContext write(Object object, Transaction txn, long lease, long timeout, int modifiers)
            throws TransactionException, RemoteException {
        WriteProxyAction writeAction = new WriteProxyAction(this, object, txn, lease, timeout, modifiers);
        for (ProxyActionListener writeActionListener : actionManager.getWriteActionListeners()) {
            try {
                writeActionListener.onAction(writeAction);
            } catch (TransactionException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The lease context is read from the action after all write listeners ran, so it reflects
        // what the last listener to set it stored.
        return writeAction.getLeaseContext();
    }

    /**
     * {@inheritDoc}
     */
    public Entry update(Entry updatedEntry, Transaction txn, long lease,
            long timeout) throws TransactionException, UnusableEntryException,
            RemoteException, InterruptedException {
        // Default update form; the modifiers come from getUpdateModifiers() and the call continues
        // to the int-modifier Entry overload.
        return update(updatedEntry, txn, lease, timeout, getUpdateModifiers());
    }

    public Entry update(Entry updatedEntry, Transaction txn, long lease,
            long timeout, boolean writeIfAbsent) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        // Maps the boolean to a modifier literal: true passes 4096, false passes 8. For example
        // update(e, null, 1000, 0, true) continues as update(e, null, 1000, 0, 4096).
        return update(updatedEntry, txn, lease, timeout, writeIfAbsent ? 4096 : 8);
    }

    public Entry update(Entry updatedEntry, Transaction txn, long lease,
            long timeout, int modifiers) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        // Entry updates request ResultType.ENTRY and cast the private path's result back to Entry.
        return (Entry) update(updatedEntry, txn, lease, timeout, modifiers, ResultType.ENTRY);
    }

    public Object update(Object updatedEntry, Transaction txn, long lease,
            long timeout) throws TransactionException, UnusableEntryException,
            RemoteException, InterruptedException {
        return update(updatedEntry, txn, lease, timeout, getUpdateModifiers(), ResultType.POJO);
    }

    public Object update(Object updatedEntry, Transaction txn, long lease,
            long timeout, int modifiers) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        return update(updatedEntry, txn, lease, timeout, modifiers, ResultType.POJO);
    }

    /**
     * Single private update path; all single-object update overloads funnel here with their
     * modifiers and result type.
     */
    private Object update(Object updatedEntry, Transaction txn, long lease,
            long timeout, int modifiers, ResultType resultType) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        // Lease and timeout are carried separately: lease is the requested lifetime, timeout how
        // long listeners may wait; both are passed through untouched.
        UpdateProxyAction updateAction = new UpdateProxyAction(this, updatedEntry, txn, lease, timeout, modifiers, resultType);
        for (ProxyActionListener updateActionListener : actionManager.getUpdateActionListeners()) {
            try {
                updateActionListener.onAction(updateAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (InterruptedException ie) {
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The value returned is whatever the update listeners stored in the action.
        return updateAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry update(Entry template, Entry updatedEntry, Transaction txn,
            long lease, long timeout) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        // Template-plus-new-entry update uses its own action type and listener list, and always
        // takes modifiers from getUpdateModifiers() since this signature has none.
        TwoEntryUpdateProxyAction twoEntryUpdateAction = new TwoEntryUpdateProxyAction(this, template, updatedEntry,
                txn, lease, timeout, getUpdateModifiers());
        for (ProxyActionListener listener : actionManager.getTwoEntryUpdateActionListeners()) {
            try {
                listener.onAction(twoEntryUpdateAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (InterruptedException ie) {
            	Thread.currentThread().interrupt();
                throw ie;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The result is already typed for an Entry return, so no cast is needed here.
        return twoEntryUpdateAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] update(Entry template, Entry newEntry, Transaction txn,
            long lease) throws TransactionException,
            UnusableEntryException, RemoteException {
        // The four-argument two-entry update has no timeout and simply forwards to replace, so
        // both names share one listener list and result.
        return replace(template, newEntry, txn, lease);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] replace(Entry template, Entry newEntry, Transaction txn,
            long lease) throws TransactionException,
            UnusableEntryException, RemoteException {
        // Replace builds its action with getReadModifiers(), not the update modifiers, even though
        // it writes a new entry.
        ReplaceProxyAction replaceAction = new ReplaceProxyAction(this, template, newEntry, txn, lease, getReadModifiers());
        for (ProxyActionListener listener : actionManager.getReplaceActionListeners()) {
            try {
                listener.onAction(replaceAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The result is an Object array whose layout is set by the replace listeners.
        return replaceAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry[] readMultiple(Entry template, Transaction txn, int limit)
            throws TransactionException, UnusableEntryException, RemoteException {
        // The cast to Entry[] checks the runtime array type, not the elements: an Object[] holding
        // only Entry instances still throws ClassCastException here, so ENTRY results must be
        // stored as Entry arrays.
        return (Entry[]) readMultiple(template, txn, limit, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry[] readMultiple(Entry template, Transaction txn, int limit, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException {
        return (Entry[]) readMultiple(template, txn, limit, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] readMultiple(Object template, Transaction txn, int limit)
            throws TransactionException, UnusableEntryException, RemoteException {
        // POJO form returns the listeners' array without further casting.
        return readMultiple(template, txn, limit, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] readMultiple(Object template, Transaction txn, int limit, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException {
        return readMultiple(template, txn, limit, modifiers, ResultType.POJO);
    }

    /**
     * Shared by all readMultiple overloads; limit is passed unchanged into the action, so any
     * bounds on it are up to the listeners.
     */
    private Object[] readMultiple(Object template, Transaction txn, int limit, int modifiers, ResultType resultType)
            throws TransactionException, UnusableEntryException, RemoteException {
        ReadMultipleProxyAction readAction = new ReadMultipleProxyAction(this, template, txn, limit, modifiers, resultType);
        for (ProxyActionListener listener : actionManager.getReadMultipleActionListeners()) {
            try {
                listener.onAction(readAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // Casts the stored result to Object[]; a non-array result would fail here.
        return (Object[]) readAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public Entry[] takeMultiple(Entry template, Transaction txn, int limit)
            throws TransactionException, UnusableEntryException, RemoteException {
        return (Entry[]) takeMultiple(template, txn, limit, getReadModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Entry[] takeMultiple(Entry template, Transaction txn, int limit, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException {
        return (Entry[]) takeMultiple(template, txn, limit, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] takeMultiple(Object template, Transaction txn, int limit)
            throws TransactionException, UnusableEntryException, RemoteException {
        return takeMultiple(template, txn, limit, getReadModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] takeMultiple(Object template, Transaction txn, int limit, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException {
        return takeMultiple(template, txn, limit, modifiers, ResultType.POJO);
    }

    /**
     * Take-multiple reuses ReadMultipleProxyAction and differs from readMultiple only in the
     * listener list it walks.
     */
    private Object[] takeMultiple(Object template, Transaction txn, int limit, int modifiers, ResultType resultType)
            throws TransactionException, UnusableEntryException, RemoteException {
        ReadMultipleProxyAction readAction = new ReadMultipleProxyAction(this, template, txn, limit, modifiers, resultType);
        for (ProxyActionListener listener : actionManager.getTakeMultipleActionListeners()) {
            try {
                listener.onAction(readAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        return (Object[]) readAction.getResult();
    }

    /**
	 * {@inheritDoc}
	 */
	public Lease[] writeMultiple(Entry[] entries, Transaction txn, long lease)
			throws TransactionException, RemoteException {
		// Casting the array to Object[] selects the Object[] overload; without it the call would
		// bind to this method again and recurse. The returned LeaseContext[] is a Lease[] through
		// array covariance.
		return writeMultiple((Object[])entries, txn, lease);
	}

	/**
	 * {@inheritDoc}
	 */
	public Lease[] writeMultiple(Entry[] entries, Transaction txn, long lease,
			int modifiers) throws TransactionException, RemoteException {
		// Same cast to Object[], keeping the caller's modifiers.
		return writeMultiple((Object[])entries, txn, lease, modifiers);
	}
	
	 /**
     * {@inheritDoc}
     */
    public LeaseContext[] writeMultiple(Object[] objects, Transaction txn, long lease)
            throws TransactionException, RemoteException {
        // Default write-multiple form; modifiers come from getUpdateModifiers(), the same source
        // the single Entry write uses.
        return writeMultiple(objects, txn, lease, getUpdateModifiers());
    }

    /**
     * {@inheritDoc}
     */
    public LeaseContext[] writeMultiple(Object[] objects, Transaction txn, long lease, int modifiers)
            throws TransactionException, RemoteException {
        // Unlike single write, no timeout is passed; the action carries the whole array and one
        // lease duration.
        WriteMultipleProxyAction writeAction = new WriteMultipleProxyAction(this, objects, txn, lease, modifiers);
        for (ProxyActionListener listener : actionManager.getWriteMultipleActionListenres()) {
            try {
                listener.onAction(writeAction);
            } catch (TransactionException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // Returns one lease context array as stored by the listeners; its length and order
        // relative to the input are set by them.
        return writeAction.getLeaseContext();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] updateMultiple(Entry[] entries, Transaction txn, long[] leases)
            throws UnusableEntryException, TransactionException, RemoteException {
        // Entry arrays reach the private Object[] overload directly: it has a distinct arity, so
        // there is no recursion and no cast is needed.
        return updateMultiple(entries, txn, leases, getUpdateModifiers(), ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] updateMultiple(Entry[] entries, Transaction txn, long[] leases, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException {
        return updateMultiple(entries, txn, leases, modifiers, ResultType.ENTRY);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] updateMultiple(Object[] entries, Transaction txn, long[] leases)
            throws UnusableEntryException, TransactionException, RemoteException {
        return updateMultiple(entries, txn, leases, getUpdateModifiers(), ResultType.POJO);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] updateMultiple(Object[] entries, Transaction txn, long[] leases, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException {
        return updateMultiple(entries, txn, leases, modifiers, ResultType.POJO);
    }

    /**
     * Single private path for all updateMultiple forms; the leases array is passed as is and is
     * not checked against the length of entries here.
     */
    private Object[] updateMultiple(Object[] entries, Transaction txn, long[] leases, int modifiers, ResultType resultType)
            throws UnusableEntryException, TransactionException, RemoteException {
        UpdateMultipleProxyAction updateAction = new UpdateMultipleProxyAction(this, entries, txn, leases, modifiers, resultType);
        for (ProxyActionListener listener : actionManager.getUpdateMultipleActionListeners()) {
            try {
                listener.onAction(updateAction);
            } catch (UnusableEntryException e) {
                throw e;
            } catch (TransactionException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }

        // The result is cast to Object[]; its element types depend on the result type the
        // listeners honour.
        return (Object[]) updateAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public void clear(Entry template, Transaction txn) throws RemoteException, TransactionException, UnusableEntryException {
        // The cast to Object selects the Object overload instead of this Entry method.
        clear((Object) template, txn);
    }

    /**
     * {@inheritDoc}
     */
    public void clear(Object template, Transaction txn) throws RemoteException, TransactionException, UnusableEntryException {
        // Falls back to getReadModifiers() when no modifiers are given.
        clear(template, txn, getReadModifiers());
    }

    /**
     * {@inheritDoc}
     */
    public void clear(Object template, Transaction txn, int modifiers) throws RemoteException, TransactionException, UnusableEntryException {
        // Clear returns nothing, so the listeners' effect on the space is the only outcome; the
        // action is not read after the loop.
        ClearProxyAction clearAction = new ClearProxyAction(this, template, txn, modifiers);
        for (ProxyActionListener listener : actionManager.getClearActionListeners()) {
            try {
                listener.onAction(clearAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // Unlike the read paths, wrapping of other checked exceptions is handed to
                // JSpaceUtilities.throwProxyInternalSpaceException with the original message and
                // cause.
                JSpaceUtilities.throwProxyInternalSpaceException(e.getMessage(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int count(Entry template, Transaction txn) throws RemoteException, TransactionException, UnusableEntryException {
        // The cast to Object picks the two-argument Object overload, which then supplies the
        // default read modifiers.
        return count((Object) template, txn);
    }
    
    /**
     * {@inheritDoc}
     */
    public int count(Entry tmpl, Transaction txn, int modifiers) throws UnusableEntryException, TransactionException, RemoteException {
        // Explicit-modifier Entry form; the cast to Object selects the three-argument Object
        // overload, where the count is actually taken.
        return count((Object) tmpl, txn, modifiers);
    }

    /**
     * {@inheritDoc}
     */
    public int count(Object template, Transaction txn) throws RemoteException, TransactionException, UnusableEntryException {
        // Default modifiers come from getReadModifiers(), matching the read and clear operations.
        return count(template, txn, getReadModifiers());
    }

        /**
     * {@inheritDoc}
     */
    public int count(Object template, Transaction txn, int modifiers) throws RemoteException, TransactionException, UnusableEntryException {
        // All count overloads arrive here; the action carries template, transaction and modifiers
        // to the count listeners.
        CountProxyAction countAction = new CountProxyAction(this, template, txn, modifiers);
        for (ProxyActionListener listener : actionManager.getCountActionListeners()) {
            try {
                listener.onAction(countAction);
            } catch (TransactionException e) {
                throw e;
            } catch (UnusableEntryException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                JSpaceUtilities.throwProxyInternalSpaceException(e.getMessage(), e);
            }
        }
        // Returns the int the listeners stored in the action.
        return countAction.getResult();
    }

    /**
     * {@inheritDoc}
     */
    public void ping() throws RemoteException {
        // Ping carries only the proxy itself, so listeners need nothing else to check
        // reachability.
        PingProxyAction pingAction = new PingProxyAction(this);
        for (ProxyActionListener listener : actionManager.getPingActionListeners()) {
            try {
                listener.onAction(pingAction);
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clean() throws RemoteException {
        // Clean likewise has no arguments beyond the proxy; other checked exceptions are handed to
        // the JSpaceUtilities helper as in clear and count.
        CleanProxyAction cleanAction = new CleanProxyAction(this);
        for (ProxyActionListener listener : actionManager.getCleanActionListeners()) {
            try {
                listener.onAction(cleanAction);
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                JSpaceUtilities.throwProxyInternalSpaceException(e.getMessage(), e);
            }
        }
    }

    public void cancelLease(Lease lease) throws UnknownLeaseException, RemoteException {
        // Builds one action for the given lease and runs it through the cancel-lease listeners.
        CancelLeaseProxyAction cancelAction = new CancelLeaseProxyAction(this, lease);
        for (ProxyActionListener renewActionListener : actionManager.getCancelLeaseActionListeners()) {
            try {
                renewActionListener.onAction(cancelAction);
            } catch (UnknownLeaseException e) {
                // UnknownLeaseException is declared by this method, so it passes through to the
                // caller unchanged.
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                JSpaceUtilities.throwProxyInternalSpaceException(e.getMessage(), e);
            }
        }
    }

    public List<Long> renewLease(Lease lease, long duration) throws LeaseDeniedException, UnknownLeaseException, RemoteException {
        // The requested duration travels with the lease in the action; LeaseDeniedException and
        // UnknownLeaseException are rethrown as they are.
        RenewLeaseProxyAction renewAction = new RenewLeaseProxyAction(this, lease, duration);
        for (ProxyActionListener renewActionListener : actionManager.getRenewLeaseActionListeners()) {
            try {
                renewActionListener.onAction(renewAction);
            } catch (LeaseDeniedException e) {
                throw e;
            } catch (UnknownLeaseException e) {
                throw e;
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }
        // Returns the list of Long values the renew listeners collected in the action.
        return renewAction.getResults();
    }

    public List<Exception[]> cancelLeases(Lease lease, String[] UIDs, String[] classNames, int[] objectsType) throws RemoteException {
        // Lease, UIDs, class names and object types are passed into the action unchanged; only
        // RemoteException is declared, so other checked exceptions go to the JSpaceUtilities
        // helper.
        CancelAllLeaseProxyAction cancelAllAction = new CancelAllLeaseProxyAction(this, lease, UIDs, classNames, objectsType);
        for (ProxyActionListener renewActionListener : actionManager.getCancelAllLeaseActionListeners()) {
            try {
                renewActionListener.onAction(cancelAllAction);
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                JSpaceUtilities.throwProxyInternalSpaceException(e.getMessage(), e);
            }
        }
        // The result holds one Exception array per list element, as assembled by the listeners.
        return cancelAllAction.getResults();
    }

    public List<Object[]> renewLeases(Lease lease, String[] UIDs, String[] classNames, int[] objectsType, long[] durations) throws RemoteException {
        // Like cancelLeases but also carries a durations array, forwarded without any check
        // against the other arrays' lengths.
        RenewAllLeaseProxyAction renewAllAction = new RenewAllLeaseProxyAction(this, lease, UIDs, classNames, objectsType, durations);
        for (ProxyActionListener renewActionListener : actionManager.getRenewAllLeaseActionListeners()) {
            try {
                renewActionListener.onAction(renewAllAction);
            } catch (RemoteException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalSpaceException(e.getMessage(), e);
            }
        }
        // Returns the listeners' per-item results as a list of Object arrays.
        return renewAllAction.getResult();
    }
}
