/*
 * Pairs a space or container proxy with browser-node state. The name is read once at construction,
 * so later name changes on the proxy are not seen. Equality and hashing delegate to the proxy, so
 * two wrappers over equal proxies act as the same map key or tree node. getServiceID derives a
 * Jini ServiceID from the proxy's Uuid without a remote call.
 */
package com.torvelio.core.client;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;

/**
 * Holds a space or container proxy: the object the container binds in the RMI registry for a
 * space (it is Remote but never exported, so the registry keeps and hands out a copy holding the
 * proxy), and the user object of space and container nodes in the space browser tree.
 */
public class JSpaceProxyWrapper implements Remote, Serializable {
    private static final long serialVersionUID = 1L;

    /** the wrapped IJSpace or IJSpaceContainer proxy */
    private final Object _proxy;

    /** the proxy's name, read once when wrapped */
    private final String _proxyName;

    /** New nodes start in state 1 (started), as SecureSpaceNode. */
    private int _state = 1;

    /** set by the container config panel once the container's config was changed */
    public boolean isContainerConfigUpdated;

    /** true once the browser user logged in as administrator for this node; not sent with the wrapper */
    private transient boolean _loginProcessed;

    public JSpaceProxyWrapper(Object proxy) {
        _proxy = proxy;
        // For a container getName is a remote call; a RemoteException leaves the name null, and
        // toString then returns null too.
        _proxyName = nameOf(proxy);
    }

    /** @return a wrapper over the space proxy */
    public static JSpaceProxyWrapper createProxyWrapper(IJSpace space) {
        return new JSpaceProxyWrapper(space);
    }

    /** @return the wrapped proxy */
    public Object proxy() {
        return _proxy;
    }

    /** @return the space's or the container's name */
    public String getProxyName() {
        return _proxyName;
    }

    /**
     * @return the service id the proxy registers with (built from its Uuid), or null when the
     *         proxy has no Uuid
     */
    public ServiceID getServiceID() {
        if (!(_proxy instanceof ReferentUuid))
            return null;
        Uuid uuid = ((ReferentUuid) _proxy).getReferentUuid();
        // ServiceID and Uuid both hold 128 bits as two longs, so copying the most and least
        // significant halves keeps the same identifier value.
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    public boolean isLoginProcessed() {
        return _loginProcessed;
    }

    public void setLoginProcessed(boolean loginProcessed) {
        _loginProcessed = loginProcessed;
    }

    private static String nameOf(Object proxy) {
        if (proxy instanceof IJSpace)
            return ((IJSpace) proxy).getName();
        if (proxy instanceof IJSpaceContainer) {
            try {
                return ((IJSpaceContainer) proxy).getName();
            } catch (RemoteException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return _proxyName;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs a non-null proxy on this side; it does not compare _state, the login flag
        // or the name.
        return obj instanceof JSpaceProxyWrapper && _proxy != null && _proxy.equals(((JSpaceProxyWrapper) obj)._proxy);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal proxies give equal hashes, and a null proxy hashes to 0.
        return _proxy == null ? 0 : _proxy.hashCode();
    }
}
