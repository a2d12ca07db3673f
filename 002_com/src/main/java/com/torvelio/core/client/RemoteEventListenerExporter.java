package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventAdaptor;
import com.mileren.events.batching.BatchRemoteEventListener;
import com.mileren.events.batching.ExternalizableBatchNotifyEventListener;
import com.mileren.events.batching.LRMIBatchNotifyDelegatorListener;
import com.torvelio.core.IJSpace;
import com.torvelio.core.lrmi.ExternalizableNotifyEventListener;
import com.torvelio.core.lrmi.LRMINotifyDelegatorListener;
import com.torvelio.kernel.WorkingGroup;

import java.io.Externalizable;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * The listener is being wrapped and exported by this object. The proper delegator is selected based on the template type:
 * ExternalizableNotifyEventListener (externalizable templates) or LRMINotifyDelegatorListener (other templates), each with a
 * batching variant. When FIFO order is requested, the listener is wrapped with a FIFO delegator that uses the proxy's thread pool.
 */

public class RemoteEventListenerExporter {

    /**
     * Export the listener
     */
    public ManagedRemoteEventListener export(ManagedRemoteEventListener remoteListener, NotifyInfo info, Object template, IJSpace space) throws RemoteException {
        // The listener is exported before it is wrapped, so rel is its remote stub. Both the local
        // listener and that stub are handed to the delegator.
        RemoteEventListener rel = (RemoteEventListener) space.getStubHandler().exportObject(remoteListener);


        // Externalizable templates get a delegator that also knows the template class, whether the
        // template is an ExternalEntry and whether the space uses optimistic locking.
        if (template instanceof Externalizable) {
            // When batching is requested, remoteListener and its exported stub must both implement
            // BatchRemoteEventListener, or the casts below fail.
            if (info.isBatching())
                return new ExternalizableBatchNotifyEventListener((BatchRemoteEventListener) remoteListener,
                        (BatchRemoteEventListener) rel,
                        template.getClass(),
                        (template instanceof ExternalEntry),
                        space.isOptimisticLockingEnabled());
            else
                return new ExternalizableNotifyEventListener(remoteListener,
                        rel,
                        template.getClass(),
                        (template instanceof ExternalEntry),
                        space.isOptimisticLockingEnabled());
        } else {
            // Non-externalizable templates only need the local listener and its stub.
            if (info.isBatching())
                return new LRMIBatchNotifyDelegatorListener((BatchRemoteEventListener) remoteListener,
                        (BatchRemoteEventListener) rel);
            else
                return new LRMINotifyDelegatorListener(remoteListener, rel);
        }
    }


    public ManagedRemoteEventListener wrapAndExport(
            RemoteEventListener listener,
            NotifyInfo info, Object template, IJSpace space)
            throws RemoteException {
        // Passing true makes the delegator unexport itself from this space when its registration
        // shuts down.
        ManagedRemoteEventListener managedListener = wrap(listener, info, space, true);
        return export(managedListener, info, template, space);
    }

    public ManagedRemoteEventListener wrap(RemoteEventListener listener, NotifyInfo info, IJSpace space, boolean unexport) {

        // The space must be an ISpaceProxy. Its direct proxy supplies the thread pool shared by
        // the FIFO and batch wrappers.
        IDirectSpaceProxy directProxy = ((ISpaceProxy) space).getDirectProxy();
        WorkingGroup<Runnable> threadPool = directProxy.getThreadPool();

        boolean batchListener = (listener instanceof BatchRemoteEventListener);
        // Wrapping order matters. The TransientDelegator is innermost, so the space proxy is set
        // on each event before the user listener sees it. FIFO ordering wraps it, and the batch
        // adaptor, if any, is outermost.
        TransientDelegator delegator = new TransientDelegator(space, listener, unexport);
        ManagedRemoteEventListener managedListener = delegator;
        managedListener = info.isFifo() ? new FifoDelegatorListener(managedListener, threadPool) : managedListener;
        // An adaptor is added only when batching is requested and the listener cannot take batches
        // itself. A BatchRemoteEventListener is returned without one.
        managedListener = info.isBatching() && !batchListener ? new BatchRemoteEventAdaptor(threadPool, managedListener, !info.isFifo()) : managedListener;
        delegator._exported = managedListener;
        return managedListener;
    }


    public RemoteEventListener wrapWithFifo(RemoteEventListener listener,
                                            WorkingGroup<Runnable> threadPool) {
        return new FifoDelegatorListener(listener, threadPool);
    }

    /**
     * Used for delegating the entryarrivedremoteevent to the user delegator. We add here to the GigaEvent the proxy of the space on
     * the client side
     */
    public class TransientDelegator
            implements ManagedRemoteEventListener, BatchRemoteEventListener {
        private transient RemoteEventListener _listener;
        /**
         * Held weakly so a registered listener does not keep the client-side space proxy alive.
         * get() may therefore return null.
         */
        private transient WeakReference<IJSpace> _space;
        private transient boolean _unexport;
        /**
         * The outermost wrapper built around this delegator, which is the object that gets exported.
         */
        private transient RemoteEventListener _exported = this;

        public TransientDelegator(IJSpace space, RemoteEventListener listener, boolean unexport) {
            this._listener = listener;
            //For CLIENT side.
            this._space = new WeakReference<IJSpace>(space);
            this._unexport = unexport;
        }

        @Override
        public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException {
            // Only EntryArrivedRemoteEvent is accepted here; any other event type fails this cast.
            final EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) theEvent;

            //set the proxy on the client side
            event.setSpaceProxy(_space.get());

            _listener.notify(theEvent);
        }

        /**
         * Requires the wrapped listener to be a BatchRemoteEventListener, otherwise the cast
         * throws.
         */
        @Override
        public void notifyBatch(BatchRemoteEvent theEvents)
                throws UnknownEventException, RemoteException {
            //set the proxy on the client side, on each event of the batch
            for (RemoteEvent event : theEvents.getEvents())
                ((EntryArrivedRemoteEvent) event).setSpaceProxy(_space.get());
            ((BatchRemoteEventListener) _listener).notifyBatch(theEvents);
        }

        @Override
        public void init(GSEventRegistration registration)
                throws RemoteException {
            // Plain RemoteEventListeners have no lifecycle, so init is skipped for them.
            if (_listener instanceof ManagedRemoteEventListener)
                ((ManagedRemoteEventListener) _listener).init(registration);
        }

        @Override
        public boolean supports(Feature feature) throws RemoteException {
            // A listener without the managed interface is treated as supporting no feature.
            if (_listener instanceof ManagedRemoteEventListener)
                return ((ManagedRemoteEventListener) _listener).supports(feature);

            return false;
        }

        @Override
        public void shutdown(GSEventRegistration registration)
                throws RemoteException {
            try {
                if (_listener instanceof ManagedRemoteEventListener)
                    ((ManagedRemoteEventListener) _listener).shutdown(registration);
                // Only delegators created with unexport set remove the export of their outermost
                // wrapper, and this runs after the user listener's shutdown.
                if (_unexport) {
                    unexport(_space.get(), _exported);
                }
            } catch (Exception e) {
            }
        }
    }


    public void unexport(IJSpace space, RemoteEventListener listener) throws RemoteException {
        space.getStubHandler().unexportObject(listener, true /*force*/);
    }

}
