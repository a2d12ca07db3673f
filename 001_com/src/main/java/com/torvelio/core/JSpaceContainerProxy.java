/*
 * Client-side proxy for a space container. Most operations go to the object in the inherited
 * server field, cast to IJSpaceContainer or IJSpaceContainerAdmin depending on which interface
 * declares the operation. Only getName and isEmbedded answer locally, from values fixed when the
 * proxy is built, without a remote call. Exceptions from the forwarded calls reach the caller
 * unchanged, since no method here catches anything.
 */
package com.torvelio.core;

import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.service.AbstractProxy;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This object is used in place of an actual <code>IJSpaceContainer</code>
 * remote object.
 */
public class JSpaceContainerProxy extends AbstractProxy implements IJSpaceContainer, IJSpaceContainerAdmin {
    private static final long serialVersionUID = 3258409525936796466L;
    /**
     * This field is public and not final, so code holding the proxy can change it after
     * construction. isEmbedded returns whatever it holds at that moment.
     */
    public boolean _isEmbedded;
    private final String _name;

    /**
     * pc and pcUuid go to AbstractProxy. name and isEmbedded are kept only in this proxy and are
     * not sent to the server.
     */
    public JSpaceContainerProxy(Remote pc, Uuid pcUuid, String name, boolean isEmbedded) {
        super(pc, pcUuid);
        this._isEmbedded = isEmbedded;
        this._name = name;
    }


    /**
     * @see com.torvelio.core.IJSpaceContainer#createSpace(java.lang.String, com.torvelio.core.JSpaceAttributes)
     */
    public IJSpace createSpace(String name, JSpaceAttributes props)
            throws CreateException, RemoteException {
        // If the server object does not implement IJSpaceContainer, the cast throws
        // ClassCastException before any remote call is made.
        return ((IJSpaceContainer) server).createSpace(name, props);
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#destroySpace(java.lang.String)
     */
    public void destroySpace(String spaceName)
            throws DestroyedFailedException, RemoteException {
        ((IJSpaceContainer) server).destroySpace(spaceName);
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#getSpaceAttributes(java.lang.String)
     */
    public JSpaceAttributes getSpaceAttributes(String name) throws NoSuchNameException, RemoteException {
        return ((IJSpaceContainer) server).getSpaceAttributes(name);
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#getSpaceNames()
     */
    public String[] getSpaceNames() throws RemoteException {
        return ((IJSpaceContainer) server).getSpaceNames();
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#getURL()
     */
    public SpaceURL getURL() throws RemoteException {
        return ((IJSpaceContainer) server).getURL();
    }

    public void ping() throws RemoteException {
        ((IJSpaceContainer) server).ping();
    }

    public String getName() throws RemoteException {
        // The name comes from the constructor, so this never contacts the server and cannot fail
        // with RemoteException despite the declaration.
        return _name;
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#getSpace(java.lang.String, boolean)
     */
    public IJSpace getSpace(String spaceName, boolean isStartIfNeedIt) throws NoSuchNameException, RemoteException {
        return ((IJSpaceContainer) server).getSpace(spaceName, isStartIfNeedIt);
    }

    public IJSpace getClusteredSpace(String spaceName, boolean isStartIfNeedIt) throws NoSuchNameException, RemoteException {
        return ((IJSpaceContainer) server).getClusteredSpace(spaceName, isStartIfNeedIt);
    }

    /**
     * @see com.torvelio.core.IJSpaceContainer#shutdown()
     */
    public void shutdown() throws RemoteException {
        ((IJSpaceContainer) server).shutdown();
    }

    public boolean isEmbedded() throws RemoteException {
        // The embedded flag is answered from the local field, with no round trip to the server.
        return _isEmbedded;
    }

    /**
     * @see com.torvelio.core.admin.IJSpaceContainerAdmin#getConfig()
     */
    public ContainerConfig getConfig() throws RemoteException {
        // Admin operations cast server to IJSpaceContainerAdmin, so the server object must
        // implement that interface as well as IJSpaceContainer.
        return ((IJSpaceContainerAdmin) server).getConfig();
    }

    public void setConfig(ContainerConfig conf) throws RemoteException {
        ((IJSpaceContainerAdmin) server).setConfig(conf);
    }

    public void restart() throws RemoteException {
        ((IJSpaceContainerAdmin) server).restart();
    }

    public String getRuntimeConfigReport() throws RemoteException {
        return ((IJSpaceContainerAdmin) server).getRuntimeConfigReport();
    }


}
