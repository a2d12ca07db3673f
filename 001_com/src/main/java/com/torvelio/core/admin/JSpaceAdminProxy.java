/*
 * Client-side admin handle for a space that forwards every admin and statistics call to a remote
 * stub. The stub is obtained by exporting a JSpaceAdminImpl through an IStubHandler in create().
 * It goes to the superclass constructor and is reached again through the inherited admin field,
 * cast to IInternalRemoteJSpaceAdmin or StatisticsAdmin. The impl, the handler and the attached
 * space are transient, so a serialized copy carries only what the superclass serializes. On the
 * client the space proxy must be attached with setSpace, and only the exporting side can unexport.
 */
package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.ServiceAdminProxy;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Client side of a space's administration: sent to the client in place of the exported
 * {@link JSpaceAdminImpl}, forwards every call to it. The space proxy the admin was taken from
 * is attached with {@link #setSpace}.
 */
public class JSpaceAdminProxy extends ServiceAdminProxy implements IInternalRemoteJSpaceAdmin, StatisticsAdmin
{
    private static final long serialVersionUID = 1L;

    /**
     * Used only to report a failed unexport, and only at FINE level.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.core.common");

    /** the exported admin (server side only) and the handler that exported it */
    private transient JSpaceAdminImpl impl;
    /**
     * Being transient, this field and impl are null in any deserialized copy, so unexport() on the
     * client returns at its null check without touching the handler.
     */
    private transient IStubHandler stubHandler;

    /** the space proxy this admin was taken from (client side) */
    private transient IJSpace space;

    /**
     * Private, so create() is the only way in, and an instance always exists only after a
     * successful export.
     */
    private JSpaceAdminProxy(JSpaceAdminImpl impl, Object stub, IStubHandler stubHandler)
    {
        // The cast throws ClassCastException here if the exported stub does not implement
        // ServiceAdmin.
        super((com.torvelio.core.service.ServiceAdmin) stub);
        this.impl = impl;
        this.stubHandler = stubHandler;
    }

    /**
     * Exports the admin through the space's stub handler and returns its proxy.
     */
    public static JSpaceAdminProxy create(JSpaceAdminImpl impl, IStubHandler stubHandler) throws RemoteException
    {
        // exportObject runs before the constructor, so a RemoteException from the export
        // propagates and no proxy is built.
        return new JSpaceAdminProxy(impl, stubHandler.exportObject(impl), stubHandler);
    }

    /**
     * Unexports the admin (server side, when the space shuts down).
     */
    public void unexport()
    {
        // impl is null in a deserialized copy and after an earlier unexport, so a repeated call
        // does nothing.
        if (impl == null)
            return;
        try
        {
            stubHandler.unexportObject(impl, true);
        }
        catch (RemoteException e)
        {
            // A failure is logged, not rethrown, so shutdown goes on even when the handler cannot
            // unexport.
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to unexport the space admin", e);
        }
        // Cleared even when unexporting failed, so a later call will not try again.
        impl = null;
    }

    /**
     * space is transient and is not carried through serialization, so getSpace returns null until
     * this has been called on the receiving side.
     */
    public void setSpace(IJSpace space)
    {
        this.space = space;
    }

    public IJSpace getSpace()
    {
        return space;
    }

    /**
     * Every admin method goes through this cast of the inherited stub, so a stub lacking
     * IInternalRemoteJSpaceAdmin fails with ClassCastException on the first call rather than at
     * construction.
     */
    private IInternalRemoteJSpaceAdmin spaceAdmin()
    {
        return (IInternalRemoteJSpaceAdmin) admin;
    }

    /**
     * Same cast for the statistics calls; the stub must also implement StatisticsAdmin.
     */
    private StatisticsAdmin statisticsAdmin()
    {
        return (StatisticsAdmin) admin;
    }

    public String getName() throws RemoteException
    {
        return spaceAdmin().getName();
    }

    public int getState() throws RemoteException
    {
        return spaceAdmin().getState();
    }

    public void ping() throws RemoteException
    {
        spaceAdmin().ping();
    }

    public SpaceConfig getConfig() throws RemoteException
    {
        return spaceAdmin().getConfig();
    }

    public void setConfig(JSpaceAttributes attributes) throws RemoteException
    {
        spaceAdmin().setConfig(attributes);
    }

    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException
    {
        return spaceAdmin().getRuntimeInfo();
    }

    public SpaceRuntimeInfo getRuntimeInfo(String className) throws RemoteException
    {
        return spaceAdmin().getRuntimeInfo(className);
    }

    public BasicTypeInfo getClassTypeInfo(String className) throws RemoteException
    {
        return spaceAdmin().getClassTypeInfo(className);
    }

    public ClusterPolicy getClusterPolicy() throws RemoteException
    {
        return spaceAdmin().getClusterPolicy();
    }

    /**
     * SpaceAlreadyStartedException and RemoteException come from the remote side unchanged; stop()
     * behaves the same way with SpaceAlreadyStoppedException.
     */
    public void start() throws SpaceAlreadyStartedException, RemoteException
    {
        spaceAdmin().start();
    }

    public void stop() throws SpaceAlreadyStoppedException, RemoteException
    {
        spaceAdmin().stop();
    }

    public void restart() throws RemoteException
    {
        spaceAdmin().restart();
    }

    public void dropClass(String className) throws DropClassException, RemoteException
    {
        spaceAdmin().dropClass(className);
    }

    /**
     * One of two spaceCopy overloads, chosen by the template's static type: an Entry template
     * takes includeNotifyTemplates and chunkSize. An EntryPacket template takes isOverride and
     * timeout instead.
     */
    public SpaceCopyStatus spaceCopy(String spaceUrl, Entry template, boolean includeNotifyTemplates, int chunkSize)
            throws RemoteException
    {
        return spaceAdmin().spaceCopy(spaceUrl, template, includeNotifyTemplates, chunkSize);
    }

    public Object[] getReplicationStatus() throws RemoteException
    {
        return spaceAdmin().getReplicationStatus();
    }

    public void changeReplicationState(String memberName, boolean state) throws RemoteException
    {
        spaceAdmin().changeReplicationState(memberName, state);
    }

    public void disableStub() throws RemoteException
    {
        spaceAdmin().disableStub();
    }

    public byte[] getClusterConfigFile() throws RemoteException
    {
        return spaceAdmin().getClusterConfigFile();
    }

    public void setClusterConfigFile(byte[] xmlBytes) throws RemoteException
    {
        spaceAdmin().setClusterConfigFile(xmlBytes);
    }

    public SpaceCopyStatus spaceCopy(String spaceUrl, EntryPacket template, boolean isOverride, int timeout)
            throws RemoteException
    {
        return spaceAdmin().spaceCopy(spaceUrl, template, isOverride, timeout);
    }

    /**
     * Both masks are passed through as they are, and any filtering by them happens on the remote
     * side.
     */
    public TransactionInfo[] getTransactionsInfo(int xtnTypesMask, int xtnStateMask) throws RemoteException
    {
        return spaceAdmin().getTransactionsInfo(xtnTypesMask, xtnStateMask);
    }

    public List getLockedObjects(Transaction txn) throws RemoteException
    {
        return spaceAdmin().getLockedObjects(txn);
    }

    public SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
        return spaceAdmin().addSpaceModeListener(listener);
    }

    public void removeSpaceModeListener(ISpaceModeListener listener) throws RemoteException
    {
        spaceAdmin().removeSpaceModeListener(listener);
    }

    public boolean isStatisticsAvailable() throws RemoteException
    {
        return statisticsAdmin().isStatisticsAvailable();
    }

    /**
     * StatisticsNotAvailable is raised remotely; isStatisticsAvailable() can be asked first.
     */
    public Map getStatistics() throws StatisticsNotAvailable, RemoteException
    {
        return statisticsAdmin().getStatistics();
    }

    public StatisticsContext getStatistics(Integer operationCode) throws StatisticsNotAvailable, RemoteException
    {
        return statisticsAdmin().getStatistics(operationCode);
    }

    public void setStatisticsSamplingRate(Long rate) throws StatisticsNotAvailable, RemoteException
    {
        statisticsAdmin().setStatisticsSamplingRate(rate);
    }
}
