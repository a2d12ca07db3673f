/*
 * A server-side admin object bound to one JSpaceImpl. Nearly every method forwards its call and
 * arguments straight to that space, returning or throwing whatever the space does. getJoinManager
 * supplies the space's own JoinManager to the ServiceAdminImpl base, and destroy goes through the
 * container that hosts the space. The object holds no state beyond the space reference, so one
 * instance serves the admin, internal admin and statistics interfaces together.
 */
package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.ServiceAdminImpl;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.lookup.JoinManager;

/**
 * Server side of a space's administration: the space admin calls go to the space, the lookup
 * admin calls to the space's lookup registration, and destroy removes the space from its
 * container.
 */
public class JSpaceAdminImpl extends ServiceAdminImpl implements IInternalRemoteJSpaceAdmin, StatisticsAdmin
{
    /**
     * Fixed at construction and read by every forwarding call below, so a null space makes those
     * calls throw NullPointerException.
     */
    private final JSpaceImpl space;

    public JSpaceAdminImpl(JSpaceImpl space)
    {
        // Both base constructor arguments are null here; this class supplies its join manager
        // through getJoinManager below.
        super(null, null);
        this.space = space;
    }

    protected JoinManager getJoinManager() throws RemoteException
    {
        // A space that is not registered with a lookup service has no join manager, so the call
        // fails with a RemoteException naming the member instead of returning null.
        if (space.joinManager == null)
            throw new RemoteException("Space <" + space.memberName + "> is not registered with a lookup service");
        return space.joinManager;
    }

    /**
     * Destroys the space: its container removes it.
     */
    public void destroy() throws RemoteException
    {
        try
        {
            // The container destroys the space, addressed by its name; the space field still
            // refers to the same object afterwards.
            space.getContainer().destroySpace(space.getName());
        }
        catch (com.torvelio.core.DestroyedFailedException e)
        {
            // DestroyedFailedException is not a RemoteException, so it is wrapped here, keeping
            // its message and the original exception as the cause.
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public String getName() throws RemoteException
    {
        // This method and those below forward to the space with unchanged arguments, and the
        // space's exceptions propagate as they are.
        return space.getName();
    }

    public int getState() throws RemoteException
    {
        return space.getState();
    }

    public void ping() throws RemoteException
    {
        space.ping();
    }

    public SpaceConfig getConfig() throws RemoteException
    {
        return space.getConfig();
    }

    public void setConfig(JSpaceAttributes attributes) throws RemoteException
    {
        space.setConfig(attributes);
    }

    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException
    {
        return space.getRuntimeInfo();
    }

    public SpaceRuntimeInfo getRuntimeInfo(String className) throws RemoteException
    {
        return space.getRuntimeInfo(className);
    }

    public BasicTypeInfo getClassTypeInfo(String className) throws RemoteException
    {
        return space.getClassTypeInfo(className);
    }

    public ClusterPolicy getClusterPolicy() throws RemoteException
    {
        return space.getClusterPolicy();
    }

    public void start() throws SpaceAlreadyStartedException, RemoteException
    {
        space.start();
    }

    public void stop() throws SpaceAlreadyStoppedException, RemoteException
    {
        space.stop();
    }

    public void restart() throws RemoteException
    {
        space.restart();
    }

    public void dropClass(String className) throws DropClassException, RemoteException
    {
        space.dropClass(className);
    }

    public SpaceCopyStatus spaceCopy(String spaceUrl, Entry template, boolean includeNotifyTemplates, int chunkSize)
            throws RemoteException
    {
        // This overload takes a Jini Entry template. A call whose template is typed EntryPacket
        // selects the other spaceCopy, so callers choose between them by the template's static
        // type.
        return space.spaceCopy(spaceUrl, template, includeNotifyTemplates, chunkSize);
    }

    public Object[] getReplicationStatus() throws RemoteException
    {
        return space.getReplicationStatus();
    }

    public void changeReplicationState(String memberName, boolean state) throws RemoteException
    {
        space.changeReplicationState(memberName, state);
    }

    public void disableStub() throws RemoteException
    {
        space.disableStub();
    }

    public byte[] getClusterConfigFile() throws RemoteException
    {
        return space.getClusterConfigFile();
    }

    public void setClusterConfigFile(byte[] xmlBytes) throws RemoteException
    {
        space.setClusterConfigFile(xmlBytes);
    }

    public SpaceCopyStatus spaceCopy(String spaceUrl, EntryPacket template, boolean isOverride, int timeout)
            throws RemoteException
    {
        // The fourth argument here is a timeout, not the chunk size of the Entry overload,
        // although both are ints.
        return space.spaceCopy(spaceUrl, template, isOverride, timeout);
    }

    public TransactionInfo[] getTransactionsInfo(int xtnTypesMask, int xtnStateMask) throws RemoteException
    {
        // Both masks are passed on untouched; the space decides which bits select which
        // transactions.
        return space.getTransactionsInfo(xtnTypesMask, xtnStateMask);
    }

    public List getLockedObjects(Transaction txn) throws RemoteException
    {
        return space.getLockedObjects(txn);
    }

    public SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
        // Registers the listener with the space and returns the SpaceMode the space hands back.
        return space.addSpaceModeListener(listener);
    }

    public void removeSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
        space.removeSpaceModeListener(listener);
    }

    public boolean isStatisticsAvailable() throws RemoteException
    {
        // Callers can check this before calling the getStatistics methods, which can throw
        // StatisticsNotAvailable.
        return space.isStatisticsAvailable();
    }

    public Map getStatistics() throws StatisticsNotAvailable, RemoteException
    {
        return space.getStatistics();
    }

    public StatisticsContext getStatistics(Integer operationCode) throws StatisticsNotAvailable, RemoteException
    {
        return space.getStatistics(operationCode);
    }

    public void setStatisticsSamplingRate(Long rate) throws StatisticsNotAvailable, RemoteException
    {
        // The rate is a boxed Long passed through unchanged, including null.
        space.setStatisticsSamplingRate(rate);
    }
}
