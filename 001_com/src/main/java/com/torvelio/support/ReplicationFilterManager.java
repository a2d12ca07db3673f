/*
 * Loads and drives the optional input and output replication filters named in this member's
 * replication policy. The constructor finds the policy description under the member's own name and
 * creates each named filter class, reusing one instance when both names match. initComponents then
 * calls each filter's init in the matching primary or backup context; until init succeeds,
 * dispatchPacket skips that filter. filterOutput and filterInput wrap each SyncPacket, whether
 * single or in a list, in a SyncPacketFilterEntry with its type descriptor and pass it to the
 * filter. close releases initialized filters and drops the references.
 */
package com.torvelio.support;

import com.mileren.cluster.activeelection.ISpaceComponentsHandler;
import com.mileren.cluster.activeelection.SpaceComponentsInitializeException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.IReplicationFilter;
import com.torvelio.core.cluster.ReplicationFilterException;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReplicationFilterManager implements ISpaceComponentsHandler {
    /**
     * Per-direction filter state. A shared output holder keeps instantiated false because
     * loadFilter never runs for it, so close() closes a shared instance only once, through the
     * input holder.
     */
    static class RepFilterHolder {
        public IReplicationFilter filter;
        public boolean instantiated;
        public String filterClassName;
        public int direction;
        public boolean initialized;
    }

    /**
     * Set true only after an input filter class was named and loaded, and reset by close(). The
     * field is public, so callers may read it without the getter.
     */
    public boolean inputFilterEnabled;
    private RepFilterHolder inputFilter;

    public boolean outputFilterEnabled;
    private RepFilterHolder outputFilter;
    private IJSpace spaceProxy;

    private ReplicationPolicy replicationPolicy;

    private ReplicationPolicy.ReplicationPolicyDescription policyDescription;
    private SpaceEngine spaceEngine;

    private boolean primaryOnly;
    private boolean shutdownOnInitFailure;

    private final static Logger logger = Logger.getLogger("com.mileren.core.cluster.replication");

    /**
     * If a named filter class cannot be loaded or created, the RuntimeException from loadFilter
     * escapes and construction fails.
     */
    public ReplicationFilterManager(ReplicationPolicy repPolicy, SpaceEngine spEngine)
            throws RemoteException {
        replicationPolicy = repPolicy;
        policyDescription = repPolicy.m_ReplMemberPolicyDescTable.get(repPolicy.m_OwnMemberName);
        spaceProxy = spEngine.space.getSpaceProxy(true, null);
        initFilters();
        spaceEngine = spEngine;
    }

    /**
     * The input filter must be set up first, because the output branch compares class names with
     * it to decide whether to share the instance.
     */
    private void initFilters() {
        if (policyDescription.inputReplicationFilterClassName != null) {
            inputFilter = new RepFilterHolder();
            inputFilter.filterClassName = policyDescription.inputReplicationFilterClassName;
            inputFilter.direction = FilterType.INPUT;
            loadFilter(inputFilter);
            inputFilterEnabled = true;
        }
        if (policyDescription.outputReplicationFilterClassName != null) {
            outputFilter = new RepFilterHolder();
            outputFilter.filterClassName = policyDescription.outputReplicationFilterClassName;
            outputFilter.direction = FilterType.OUTPUT;

            // For example, if both directions name the same class, one object is created and both
            // holders refer to it.
            if (inputFilterEnabled && inputFilter.filterClassName.equals(outputFilter.filterClassName))
                outputFilter.filter = inputFilter.filter;
            else
                loadFilter(outputFilter);

            outputFilterEnabled = true;
        }

        // When the policy marks filters as inactive on a backup, primaryOnly is true;
        // initComponents compares it with the context it is called in.
        primaryOnly = !policyDescription.activeWhenBackup;
        shutdownOnInitFailure = policyDescription.shutdownSpaceOnInitFailure;
    }

    /**
     * Creates the filter with the class's no-argument constructor. Any failure, including a class
     * that does not implement IReplicationFilter, is logged at SEVERE and rethrown as
     * RuntimeException. instantiated is set only on success.
     */
    private void loadFilter(RepFilterHolder filter) {
        try {
            filter.filter = (IReplicationFilter) ClassLoaderUtil.loadClass(filter.filterClassName).newInstance();
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Failed to add replication filter " + filter.filterClassName + ": "
                        + "newInstance() aborted: ", e);
            }
            throw new RuntimeException("Failed to add ReplicationFilter " + filter.filterClassName
                    + ":" + " newInstance() aborted", e);
        }
        filter.instantiated = true;
    }

    /**
     * A filter's close() runs only if the filter was both created by loadFilter and initialized.
     * The flags are cleared afterwards, so later filterOutput and filterInput calls become no-ops.
     */
    public void close() {
        if (inputFilterEnabled) {
            if (inputFilter.instantiated && inputFilter.initialized)
                inputFilter.filter.close();
            inputFilter.initialized = false;
            inputFilterEnabled = false;
            inputFilter = null;
        }
        if (outputFilterEnabled) {
            if (outputFilter.instantiated && outputFilter.initialized)
                outputFilter.filter.close();
            outputFilter.initialized = false;
            outputFilterEnabled = false;
            outputFilter = null;
        }
        spaceEngine = null;
    }

    public boolean isOutputFilterEnabled() {
        return outputFilterEnabled;
    }

    public boolean isInputFilterEnabled() {
        return inputFilterEnabled;
    }

    /**
     * data is either a list of SyncPackets or a single SyncPacket. With copyNeeded, every packet
     * is cloned before filtering, so the filter changes copies and not the caller's packets. For a
     * list, the clones replace the elements of the same list object, which is returned. For a
     * single packet, the clone is returned, and the original is left untouched.
     */
    public Object filterOutput(Object data, String targetSpaceName, boolean copyNeeded)
            throws ReplicationFilterException, UnknownTypeException {
        if (outputFilterEnabled) {
            try {
                if (data instanceof List) {
                    ArrayList list = (ArrayList) data;
                    if (copyNeeded) {
                        for (int i = 0; i < list.size(); i++) {
                            SyncPacket packet = (SyncPacket) list.get(i);
                            packet = (SyncPacket) packet.clone();
                            list.set(i, packet);
                        }
                    }
                    processList(outputFilter, FilterType.OUTPUT, list, targetSpaceName);
                } else {
                    SyncPacket pkt = (SyncPacket) data;
                    if (copyNeeded)
                        pkt = (SyncPacket) pkt.clone();
                    processPacket(outputFilter, FilterType.OUTPUT, pkt, targetSpaceName);
                    data = pkt;
                }
            } catch (UnknownTypeException ute) {
                throw ute;
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Space: " + replicationPolicy.m_OwnMemberName
                            + " caught Exception from replication OutputFilter: <"
                            + outputFilter.filterClassName + ">"
                            + " Target SpaceName: " + targetSpaceName, e);
                }
                throw newReplFilterException(outputFilter.filterClassName,
                        targetSpaceName, FilterType.OUTPUT, e);
            }
        }
        return data;
    }

    /**
     * Filters in place without cloning and returns nothing. The caller states whether data is a
     * list rather than relying on an instanceof check.
     */
    public void filterInput(String sourceSpaceName, Object data, boolean isListOfPackets)
            throws ReplicationFilterException, UnknownTypeException {
        if (inputFilterEnabled) {
            try {
                if (isListOfPackets)
                    processList(inputFilter, FilterType.INPUT, (List) data, sourceSpaceName);
                else
                    processPacket(inputFilter, FilterType.INPUT, (SyncPacket) data, sourceSpaceName);
            } catch (UnknownTypeException ute) {
                throw ute;
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Space: " + replicationPolicy.m_OwnMemberName
                            + " caught Exception from replication InputFilter: <"
                            + inputFilter.filterClassName + ">"
                            + " Source SpaceName: " + sourceSpaceName, e);
                }
                throw newReplFilterException(inputFilter.filterClassName, sourceSpaceName,
                        FilterType.INPUT, e);
            }
        }
    }

    /**
     * Packets are dispatched in list order. The first exception stops the rest of the list from
     * being filtered.
     */
    private void processList(RepFilterHolder filter, int direction, List list, String sourceTargetSpaceName)
            throws ReplicationFilterException, UnknownTypeException {
        for (Iterator it = list.iterator(); it.hasNext();) {
            SyncPacket syncPacket = (SyncPacket) it.next();
            dispatchPacket(filter, direction, syncPacket, sourceTargetSpaceName);
        }
    }

    private void processPacket(RepFilterHolder filter, int direction, SyncPacket syncPacket, String sourceTargetSpaceName)
            throws ReplicationFilterException, UnknownTypeException {
        dispatchPacket(filter, direction, syncPacket, sourceTargetSpaceName);
    }

    /**
     * Returns silently for a filter that has not been initialized, either because init has not run
     * or because it failed. A type descriptor is resolved only for op codes 0, 3 and 5 with a
     * class name: first from the type table map, then by registering the packet's value. Every
     * other packet reaches the filter with a null descriptor.
     */
    private void dispatchPacket(RepFilterHolder filterHolder, int direction, SyncPacket syncPacket, String sourceTargetSpaceName)
            throws ReplicationFilterException, UnknownTypeException {
        if (!filterHolder.initialized)
            return;
        TypeTableEntry tte = null;
        if ((syncPacket.m_OpCode == 0
                || syncPacket.m_OpCode == 3
                || syncPacket.m_OpCode == 5)
                && syncPacket.m_Classname != null) {
            tte = (TypeTableEntry) spaceEngine.typeTable.getTypeTable().get(syncPacket.m_Classname);
            if (tte == null) {
                try {
                    tte = spaceEngine.typeTable.lookupEntry(syncPacket.m_Value,
                            syncPacket.m_RemoteListener != null);
                } catch (UnknownTypeException ute) {
                    // Attaches the packet to the exception so the caller knows which event carried
                    // the unknown type.
                    ute.setCauseEvent(syncPacket);
                    throw ute;
                } catch (Exception e) {
                    String msg = "Space: " + replicationPolicy.m_OwnMemberName
                            + " caught Exception while ReplicationFilterManager tried to introduce Entry type: " + syncPacket.m_Classname;
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, msg, e);
                    }
                    throw new ReplicationFilterException(msg, e);
                }
            }
        }

        SyncPacketFilterEntry ee = new SyncPacketFilterEntry(syncPacket, tte);
        filterHolder.filter.process(direction, ee, sourceTargetSpaceName);
    }

    /**
     * Runs only when the call's context matches primaryOnly. For example, with activeWhenBackup
     * false, primaryOnly is true, so only a call with true initializes the filters and a call with
     * false does nothing.
     */
    public void initComponents(boolean primaryContext)
            throws SpaceComponentsInitializeException {
        if (primaryContext != primaryOnly)
            return;

        if (inputFilterEnabled)
            initFilter(inputFilter, policyDescription.inputReplicationFilterParamUrl);
        if (outputFilterEnabled) {
            // A shared instance was already handled as the input filter, so it takes the input
            // side's state here and is not initialized twice.
            if (inputFilterEnabled
                    && outputFilter.filter == inputFilter.filter) {
                outputFilter.initialized = inputFilter.initialized;
            } else
                initFilter(outputFilter, policyDescription.outputReplicationFilterParamUrl);
        }
    }

    /**
     * Marks the current thread as the initializer while the filter's init runs. Only a
     * RuntimeException from init is handled. With shutdownOnInitFailure set, it becomes
     * SpaceComponentsInitializeException. Otherwise the filter is closed, and initialized stays
     * false, so dispatchPacket skips it from then on.
     */
    private void initFilter(RepFilterHolder filter, String paramUrl)
            throws SpaceComponentsInitializeException {
        InitializerThread.markInitializer();
        try {
            filter.filter.init(spaceProxy, paramUrl, replicationPolicy);
            filter.initialized = true;
        } catch (RuntimeException ex) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Failed to initialize replication filter " + filter.filterClassName, ex);
            }
            if (shutdownOnInitFailure) {
                throw new SpaceComponentsInitializeException("Failed to initialize replication filter - " + filter.filterClassName, ex);
            }
            try {
                // A failure to close is logged at FINE only, so initialization carries on.
                filter.filter.close();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("ReplicationFilterManager: Filter: " + filter.filterClassName + " closed successfully.");
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "ReplicationFilterManager:  Failed to close " + filter.filterClassName, e);
            }
        }
        InitializerThread.clearInitializer();
    }

    public void startComponents(boolean primaryContext) {
    }

    /**
     * Reports whether the filters run only in the primary context, as derived from the policy in
     * initFilters.
     */
    public boolean hasPrimaryOnlyComponents() {
        return primaryOnly;
    }

    public boolean isRecoverySupported() {
        return true;
    }

    /**
     * Builds the wrapped exception. For example, if member A's output filter fails toward B, the
     * source is A and the target is B, and the message reads "... OutputFilter: <cls> Target
     * Space: B Cause: ...". For an input failure from B, the source is B and the target is A.
     */
    private ReplicationFilterException newReplFilterException(String filterClassName,
                                                              String targetSpaceNameServiceName, int direction,
                                                              Throwable cause) {
        String filterName = direction == FilterType.OUTPUT ? "OutputFilter" : "InputFilter";
        String preposition = direction == FilterType.OUTPUT ? "Target Space" : "Source SpaceName";
        // output: this space is the source; input: this space is the target
        String sourceSpace = direction == FilterType.OUTPUT ? replicationPolicy.m_OwnMemberName : targetSpaceNameServiceName;
        String targetSpace = direction == FilterType.OUTPUT ? targetSpaceNameServiceName : replicationPolicy.m_OwnMemberName;
        return new ReplicationFilterException("Space: " + replicationPolicy.m_OwnMemberName
                + " caught Exception from replication " + filterName
                + ": <" + filterClassName + "> "
                + preposition + ": " + targetSpaceNameServiceName
                + " Cause: " + cause.getMessage(), cause,
                filterClassName, sourceSpace, targetSpace, direction);
    }
}
