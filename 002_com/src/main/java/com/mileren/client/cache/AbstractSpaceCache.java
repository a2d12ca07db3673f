/*
 * Base for a client-side cache that pairs a local space, holding cached entries, with a remote
 * space proxy acting as backing store. Identity, security, transaction, cluster and admin calls
 * are passed straight to the remote proxy, while default read modifiers are kept on the local
 * space. Closing is one-shot: close runs the subclass's doClose at most once, and close is also
 * reached from finalize.
 */
package com.mileren.client.cache;

import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.client.AbstractSpaceProxy;
import com.torvelio.core.client.ActionListener;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.ISpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.cache.ISpaceLocalCache;

import java.rmi.RemoteException;

import net.jini.core.transaction.Transaction;
import net.jini.id.Uuid;

/**
 * Defines the contract that any abstract cache implementation should
 * implement.
 */
public abstract class AbstractSpaceCache extends AbstractSpaceProxy implements ISpaceLocalCache {


    /**
     * Set once close has run doClose; read and written only while holding _closeMonitor.
     */
    private boolean _closed = false;

    /**
     * Private lock for the closed flag, so close and isClosed do not synchronize on the cache
     * instance itself.
     */
    private final Object _closeMonitor = new Object();

    /**
     * the remote space url
     */
    protected String _remoteSpaceURL;

    /**
     * the local space used as a cache
     */
    protected IJSpace _localSpace;

    /**
     * the remote space used as a backing store
     */
    protected ISpaceProxy _remoteSpace;


    /**
     * construct a space cache using a local space as the cache and a remote
     * space as the backing store
     *
     * @param localSpace     the local space used as cache
     * @param remoteSpace    the remote space used as backing store
     * @param remoteSpaceURL the remoteSpace url
     */
    public AbstractSpaceCache(IJSpace localSpace, ISpaceProxy remoteSpace, String remoteSpaceURL) {
        this._localSpace = localSpace;
        this._remoteSpace = remoteSpace;
        this._remoteSpaceURL = remoteSpaceURL;
    }


    public IJSpace getRemoteSpace() {
        return _remoteSpace;
    }


    public boolean isClustered() {
        // Cluster status comes from the remote proxy viewed as a direct proxy, so it depends on
        // the cast in getDirectProxy succeeding.
        return getDirectProxy().isClustered();
    }

    public IJSpace getLocalSpace() {
        return _localSpace;
    }


    /**
     * return an {@link IDirectSpaceProxy} representation of the regular backing space proxy
     *
     * @return IDirectSpaceProxy
     */
    public IDirectSpaceProxy getDirectProxy() {
        // Plain cast of the remote proxy; if the proxy does not implement IDirectSpaceProxy this
        // throws ClassCastException.
        return (IDirectSpaceProxy) getRemoteSpace();
    }

    public SpaceURL getFinderURL() {
        return _remoteSpace.getFinderURL();
    }


    public void setActionListener(ActionListener actionListener) {
        _remoteSpace.setActionListener(actionListener);
    }


    public void close() {
        synchronized (_closeMonitor) {
            // The check and doClose run under one lock, so concurrent or repeated calls run
            // doClose at most once; later calls return at once.
            if (_closed)
                return;
            try {
                this.doClose();
            } finally {
                // Set in finally, so the cache counts as closed even when doClose throws, and a
                // failed cleanup is not attempted again.
                _closed = true;
            }
        }//sync
    }


    protected boolean isClosed() {
        synchronized (_closeMonitor) {
            return _closed;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Runs close when the object is collected; if close already ran, the flag makes this a
        // no-op.
        this.close();
    }

    /**
     * abstract method that should be implemented by the extending classes that performs
     * the content cleanup of the cache.
     */
    protected abstract void doClose();


    public String getName()
    {
    	// From here on, naming, security, locking, cluster, FIFO, class and transaction calls go
    	// only to the remote proxy; the local cache is not consulted.
    	return _remoteSpace.getName();
    }

    public void setSecurityContext(SecurityContext securityContext)
    	throws SpaceSecurityException, RemoteException
    {
    	_remoteSpace.setSecurityContext(securityContext);
    }

    public void setThreadSecurityContext(SecurityContext sc) throws SpaceSecurityException,RemoteException
    {
        _remoteSpace.setThreadSecurityContext(sc);
    }

    public boolean isSecured()
    {
        return _remoteSpace.isSecured();
    }

    public void setOptimisticLocking(boolean enabled)
    {
    	_remoteSpace.setOptimisticLocking(enabled);
    }

    public boolean isOptimisticLockingEnabled()
    {
        return _remoteSpace.isOptimisticLockingEnabled();
    }

	public IJSpace getClusterMember() throws NoSuchNameException, RemoteException {
		return _remoteSpace.getClusterMember();
	}

    public IJSpace getClusteredSpace() throws NoSuchNameException, RemoteException{ 
    	return _remoteSpace.getClusteredSpace();
    }

	public boolean isEmbedded() {
		return _remoteSpace.isEmbedded();
	}

	public SpaceURL getURL() {
		return _remoteSpace.getURL();
	}

	public void setFifo(boolean enabled) {
		_remoteSpace.setFifo(enabled);
	}

	public boolean isFifo() {
		return _remoteSpace.isFifo();
	}

	public boolean isNOWriteLeaseMode() {
		return _remoteSpace.isNOWriteLeaseMode();
	}

	public void dropClass(String className) throws RemoteException,
			DropClassException {
		_remoteSpace.dropClass(className);
	}

	public IStubHandler getStubHandler() {
		return _remoteSpace.getStubHandler();
	}

	public Uuid getReferentUuid() {
		return _remoteSpace.getReferentUuid();
	}

	public IJSpaceContainer getContainer() {
		return _remoteSpace.getContainer();
	}

	public void setDefaultTransaction(Transaction txn) {
		_remoteSpace.setDefaultTransaction(txn);
	}

	public void setContextTansaction(Transaction.Created transaction) {
		_remoteSpace.setContextTansaction(transaction);
	}

	public Transaction.Created getContextTransaction() {
		return _remoteSpace.getContextTransaction();
	}

	/**
     * Sets the default read modifiers
     */
	public int setReadTakeModifiers(int newModifiers) {
		// Both setter names land on the local space, so read and read-take modifiers are one
		// shared setting held by the cache side; the return value is whatever the local space
		// returns.
		return setReadModifiers(newModifiers);
    }

	public int setReadModifiers(int readModifiers) {
		return _localSpace.setReadModifiers(readModifiers);
	}

	public int getReadTakeModifiers() {
		return getReadModifiers();
	}

	public int getReadModifiers() {
		 // Reads the value back from the local space's getReadTakeModifiers, matching where
		 // setReadModifiers stored it.
		 return _localSpace.getReadTakeModifiers();
	}


    public Object getAdmin() throws RemoteException {
        // Admin objects, privileged or not, are those of the remote space rather than the local
        // cache.
        return _remoteSpace.getAdmin();
    }


    public Object getPrivilegedAdmin() throws RemoteException {
        return _remoteSpace.getPrivilegedAdmin();
    }
}
