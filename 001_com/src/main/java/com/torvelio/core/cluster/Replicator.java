/*
 * Connects a space engine to its replication group, both sending local changes to the other
 * members and applying changes they send. The constructor reads the ReplicationPolicy and builds a
 * transmission policy for every other member. For each member with a policy it starts a target
 * replicator: a ReplicationConnector, or a ReplicationCompleter wired through a
 * ReplicationChannel2 into the shared SyncReplicationController. Incoming events arrive through
 * consumeSyncEvent, replicateAsync or replicate, and consumeEvent applies each SyncPacket to the
 * engine through the inner OperationConsumer. Membership lives in a ReplInfoHolder guarded by
 * infoLock and changed by join and leave requests, while waitForSyncOnCommit and
 * releaseSyncOnCommit coordinate committers with target confirmations through pendingSyncOnCommit.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.InvalidFifoClassException;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.cluster.dynamic.mapping.MappingListener;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.cluster.sync_replication.ISyncReplicationEventControler;
import com.torvelio.core.cluster.sync_replication.MarshalReplEvent;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.MulticastEvent;
import com.torvelio.core.cluster.sync_replication.MulticastProtocolAdaptor;
import com.torvelio.core.cluster.sync_replication.SyncReplicationException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.core.cluster.sync_replication.UnicastProtocolAdaptor;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.AnnotatedMarshObjectConvertor;
import com.torvelio.support.OperationContext;
import com.torvelio.kernel.pool.ResourcePool;
import com.torvelio.support.ParallelAsyncReplicator;
import com.torvelio.support.ReplicationChannel;
import com.torvelio.support.ReplicationChannel2;
import com.torvelio.support.ReplicationConnector;
import com.torvelio.support.ReplicationFilterManager;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.StreamMarshObjectConvertor;
import com.torvelio.support.SyncReplicationController;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

/**
 * Replication module. Replicates entries between spaces. The
 * Replicator always communicates with the local space, it is always closer to
 * the local space and has a reference to it. Remote operations on the
 * Replicator are made by other Replicators.
 */
public class Replicator
        implements IReplicator, ISyncReplication, MappingListener {
    /**
     * Shared with the nested classes and with callers through getLogger; every message in this
     * class goes through it.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.replication");

    /**
     * True only when the policy type is 0; joinReplicationGroup recomputes it from the new policy
     * when this space itself moves to another group.
     */
    public boolean fullReplication;
    public boolean replicateNotifyTemplates;
    public boolean triggerNotifyTemplates;

    public SpaceEngine spaceEngine;

    // table holding information about all the members of the replication group.
    private ReplInfoHolder replInfo;

    // -- this is used to synchronize changes in the replInfo array.
    private Object infoLock;

    /**
     * Copied from the engine's space at construction and used to skip this space whenever the
     * group's member names are walked.
     */
    private String ownMemberName;

    // group commit variables
    private Object countLock = new Object();
    /**
     * Operation count summed by redoLogUpdated since the last triggered replication; read and
     * written only while holding countLock.
     */
    private int pendingOperations;

    /**
     * Maps a redo key (Long) to a boolean array with one slot per member index, true while that
     * target must still confirm the key. waitForSyncOnCommit adds and removes entries and
     * releaseSyncOnCommit clears slots; both lock the map itself while touching it.
     */
    private SortedMap pendingSyncOnCommit;

    /**
     * Exported lazily by getStub and cleared by unexportStub, both synchronized on this instance,
     * so at most one export is held at a time.
     */
    private IReplicator stub;

    /**
     * Runs the input filters on incoming packets in consumeEvent; initialized in the constructor
     * and closed by close.
     */
    public ReplicationFilterManager replicationFilterManager;

    //table that holds replication group members ReplicationTransmissionPolicies per own source space.
    private HashMap transmissionPolicies;

    /**
     * Member name to slot index in replInfo.members. The constructor and addToGroup put entries
     * and removeFromGroup takes them out; validateMember rejects any source whose name is absent.
     */
    private Map memberIndexes;

    /**
     * Recomputed as syncOnCommitCount greater than zero at the end of the constructor, addToGroup
     * and removeFromGroup.
     */
    private boolean syncOnCommit;
    private boolean syncReplication;

    /**
     * Set once by close; after that validateMember throws SpaceStoppedException for every incoming
     * event.
     */
    private boolean closed;

    // -- wait interval in ms while waiting for sync-on-commit targets.
    private final static long WAIT_MILLIS = 5;

    /**
     * Built with either the unicast or the multicast adaptor class; every sync and one-way channel
     * is registered with it, and it is closed by close or when construction fails.
     */
    public SyncReplicationController protocolAdaptor;
    /**
     * A single ParallelAsyncReplicator shared by all one-way targets; only the first one-way
     * member found creates and starts it.
     */
    public ParallelAsyncReplicator oneWayReplicator;

    /**
     * Ends up true only when at least one member is a sync replication member and no active member
     * is of another kind; redoLogUpdated then returns at once.
     */
    private boolean hasSyncMember = false;

    /**
     * Pool of stream convertors used by replicate to unmarshal type-2 events; each convertor is
     * released in a finally block, so a failed unmarshal does not leak it.
     */
    private ResourcePool marshalPool;

    /**
     * Performs the per-opcode work of consumeEvent; as an inner class it reaches this replicator's
     * engine and state.
     */
    private final OperationConsumer operationConsumer = new OperationConsumer();
    /**
     * At most one at a time, bound to a single source member. constructAndGetReplRecoveryValidator
     * sets it, and checkRecovery clears it once an event from that source lies past the recovered
     * range.
     */
    private RecoveryValidator recoveryValidator;


    /**
     * Sets only the engine and own member name; the full constructor delegates here first, so
     * ownMemberName is ready before the member loops compare against it.
     */
    public Replicator(SpaceEngine engine) {
        this.spaceEngine = engine;
        this.ownMemberName = spaceEngine.space.memberName;
    }

    public Replicator(SpaceEngine engine,
                      ClusterPolicy clusterPolicy,
                      boolean synchronousOnly)
            throws RemoteException {
        this(engine);

        // Every group-wide setting below is read from this policy; per-target overrides come from
        // replMemberDesc.
        ReplicationPolicy replicationPolicy = clusterPolicy.m_ReplicationPolicy;

        // Full replication (any policy-type but partial-replication) replicates every class
        this.fullReplication = replicationPolicy.m_PolicyType == 0;

        this.replicateNotifyTemplates = replicationPolicy.m_ReplicateNotifyTemplates;

        this.triggerNotifyTemplates = replicationPolicy.m_TriggerNotifyTemplates;

        transmissionPolicies = new HashMap();

        // Description of this space inside the policy; its transmission matrix supplies per-target
        // defaults and its explicit policy list overrides them below.
        ReplicationPolicy.ReplicationPolicyDescription replMemberDesc = replicationPolicy.m_ReplMemberPolicyDescTable.get(replicationPolicy.m_OwnMemberName);

        //initialize the array for the repl group and other helper objects.

        infoLock = new Object();
        // Starts empty; member slots, count and policy are filled in further down, before any
        // target replicator is started.
        replInfo = new ReplInfoHolder();

        memberIndexes = new ConcurrentHashMap();
        // Only logs; holding the transaction lock itself is handled outside this class.
        if (clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy != null) {
            if (clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.isHoldTxnLockUntilSyncReplication()) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("HoldTxnLock - enabled." + "\nReplicator "
                            + ownMemberName + " will hold transaction lock until "
                            + "sync-replication will be processed.");
                }
            }
        }

        // Convertors come from the annotated marshalling factory and are used only by replicate
        // for type-2 events.
        marshalPool = new ResourcePool(AnnotatedMarshObjectConvertor.getFactory(), 0, 100);

        //initialize global table - transmission policies between members of the replication group per source space.
        for (String memberName : replicationPolicy.m_ReplicationGroupMembersNames) {
            // Every other member gets a policy, from the matrix or a fresh default, and adds one
            // to syncOnCommitCount when the group is sync-on-commit. The explicit policies below
            // then adjust both the table and the count.
            if (!ownMemberName.equals(memberName)) {
                ReplicationTransmissionPolicy policy = replMemberDesc.getTargetTransmissionMatrix(memberName);
                if (policy == null)
                    policy = new ReplicationTransmissionPolicy(ownMemberName,
                            memberName, replicationPolicy);

                /** Using only targetSpace name as a key. For now this is enough - Transmission policies can be
                 * defined only between members of the same replication group. */
                transmissionPolicies.put(policy.getTargetName(), policy);
                // Counts one sync-on-commit target per member while the group flag is set, before
                // any explicit policy can lower it.
                if (replicationPolicy.m_SyncOnCommit)
                    replInfo.syncOnCommitCount++;
            }
        }

        // Only explicit policies whose source is this space and whose target is another member are
        // applied. Example: a sync-on-commit group with 3 other members gives a count of 3; one
        // disabled policy lowers it to 2, and another with m_SyncOnCommit false lowers it to 1.
        if (replMemberDesc.replTransmissionPolicies != null) {
            for (ReplicationTransmissionPolicy policy : replMemberDesc.replTransmissionPolicies) {
                if (policy.m_SourceSpace.equals(ownMemberName) && !policy.m_TargetSpace.equals(ownMemberName)) {
                    // A disabled transmission drops the target from the table, so the member loop
                    // below leaves that slot inactive with no target replicator.
                    if (policy.m_DisableTransmission) {
                        if (replicationPolicy.m_SyncOnCommit)
                            replInfo.syncOnCommitCount--;

                        transmissionPolicies.remove(policy.m_TargetSpace);
                    } else {
                        transmissionPolicies.put(policy.m_TargetSpace, policy);

                        // The count follows the target's own flag wherever it disagrees with the
                        // group flag, in either direction.
                        if (replicationPolicy.m_SyncOnCommit && !policy.m_SyncOnCommit)
                            replInfo.syncOnCommitCount--;

                        if (!replicationPolicy.m_SyncOnCommit && policy.m_SyncOnCommit)
                            replInfo.syncOnCommitCount++;
                    }
                }
            }
        }

        // One slot per group member except this space, so the size assumes ownMemberName appears
        // in the member list.
        replInfo.members = new ReplMemberInfo[replicationPolicy.m_ReplicationGroupMembersNames.size() - 1];
        replInfo.replicationPolicy = replicationPolicy;

        // Every slot gets a fresh ReplMemberInfo with default flags: inactive, not removed and not
        // one-way.
        for (int i = 0; i < replicationPolicy.m_ReplicationGroupMembersNames.size() - 1; i++) {
            replInfo.members[i] = new ReplMemberInfo();
        }

        // memberCount starts equal to the slot count and later drops only as removeMemberInfo
        // marks slots removed.
        replInfo.memberCount = replInfo.members.length;

        // Created whatever the start-up count, as a joining member (addToGroup) can bring the
        // first sync-on-commit target; waitForSyncOnCommit and releaseSyncOnCommit synchronize on it.
        pendingSyncOnCommit = new TreeMap();

        // The filter manager gets the group policy and the engine, and consumeEvent uses it on
        // each non no-op packet.
        replicationFilterManager = new ReplicationFilterManager(replicationPolicy, engine);

        try {
            // nothing elects this space primary or backup: it acts as primary, and its filters
            // (primary-only or active when backup) start with it
            replicationFilterManager.initComponents(replicationFilterManager.hasPrimaryOnlyComponents());

            // Holds the adaptor class name chosen just below and handed to the
            // SyncReplicationController.
            final String paClassName;

            // check if multicast is expected
            boolean disableMulticast = Boolean.getBoolean("com.gs.replication.disable_multicast_adaptor");
            // The system property wins over the policy: when it is true the unicast adaptor is
            // chosen whatever the policy says.
            if (disableMulticast) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("Forced disabling ReplicationMulticastAdaptor"
                            + " by SystemProperty: " + "-Dcom.gs.replication.disable_multicast_adaptor=true");
                }
            }

            // Unicast is chosen when forced, or when there are no explicit transmission policies
            // and the policy is not multicast; any other case uses multicast.
            if (disableMulticast || (replMemberDesc.replTransmissionPolicies == null
                    && !replicationPolicy.isMulticast())) {
                paClassName = UnicastProtocolAdaptor.class.getName();
            } else {
                paClassName = MulticastProtocolAdaptor.class.getName();
            }

            // Start Synchronous Replication
            this.protocolAdaptor = new SyncReplicationController(paClassName,
                    clusterPolicy, this);

            /** create and start replicator for each target member for this source space */
            ReplicationChannel2 channel;

            // The dump is built only when FINE logging is on.
            if (logger.isLoggable(Level.FINE)) {
                String dump = replicationPolicy.m_SyncReplPolicy.getDump();
                logger.fine(dump);
            }

            // Slot index; it advances for every other member, including those without a policy, so
            // slot i always matches the i-th non-self name and memberIndexes.
            int r = 0;
            for (String memberName : replicationPolicy.m_ReplicationGroupMembersNames) {
                if (memberName.equals(ownMemberName))
                    continue;

                // Null when an explicit policy disabled transmission to this member, which leaves
                // the slot inactive.
                ReplicationTransmissionPolicy policy = (ReplicationTransmissionPolicy) transmissionPolicies.get(memberName);

                ReplMemberInfo info = replInfo.members[r];
                info.memberName = memberName;
                memberIndexes.put(memberName, Integer.valueOf(r));

                r++;

                // Members skipped here keep active false and no targetReplicator.
                if (policy == null)
                    // can happen if transmission policies exist but it's not specified that this.ownSpace is the source at all.
                    continue;

                // the mirror service is always fed by its mirror connector, whatever the group's mode
                info.syncReplicationMember = policy.isSyncReplication() && !policy.isMirrorConnector();
                info.active = true; // Cluster-View may deactivate.
                // A member that is not sync-replicated is driven either by a ReplicationCompleter
                // fed through a channel (one-way, non-mirror) or by a ReplicationConnector.
                if (!info.syncReplicationMember) {
                    // Initialize and start OneWay mode
                    if (policy.isOneWayReplication() && !policy.isMirrorConnector()) {
                        // Only the first one-way member creates the shared async replicator; later
                        // one-way members reuse it.
                        if (oneWayReplicator == null) {
                            oneWayReplicator = new ParallelAsyncReplicator(this,
                                    ownMemberName, memberName, synchronousOnly,
                                    policy, info, replicationPolicy);
                            oneWayReplicator.start();
                        }

                        // oneWay marks members fed through a channel, which redoLogUpdated skips
                        // when waking targets.
                        info.oneWay = true;
                        info.targetReplicator = new ReplicationCompleter(this,
                                ownMemberName, memberName, synchronousOnly,
                                policy, info, replicationPolicy);
                        info.targetReplicator.start();

                        channel = new ReplicationChannel2(ownMemberName, memberName,
                                policy.getProtocolAdaptorClass(),
                                (ISyncReplicationEventControler) info.targetReplicator,
                                true);
                        // The argument is the policy's one-way flag, which is always true in this
                        // branch, so the channel starts paused.
                        channel.setPaused(policy.isOneWayReplication());
                        protocolAdaptor.addParticipant(channel);
                    } else {
                        // syncOnCommitMember is set only in this connector branch;
                        // waitForSyncOnCommit waits only on slots with this flag.
                        info.syncOnCommitMember = policy.m_SyncOnCommit;
                        // r was already advanced past this member's slot; the connector gets the slot index.
                        info.targetReplicator = new ReplicationConnector(this,
                                ownMemberName, memberName, synchronousOnly, r - 1,
                                policy, info, replicationPolicy);
                        info.targetReplicator.start();
                    }
                }

                // Initialize and start SyncReplication Group member
                if (info.syncReplicationMember) {
                    // For a sync member no replicator has been assigned yet, so the channel starts
                    // with no controller; setController below attaches the completer created next,
                    // after the channel is registered.
                    channel = new ReplicationChannel2(ownMemberName, memberName,
                            policy.getProtocolAdaptorClass(),
                            (ReplicationCompleter) info.targetReplicator, false);
                    channel.setPaused(policy.isOneWayReplication());
                    protocolAdaptor.addParticipant(channel);
                    // Sync members are also marked oneWay, so redoLogUpdated never wakes them
                    // directly.
                    info.oneWay = true;

                    // The completer is built after the channel is registered and then bound to it
                    // as its event controller.
                    info.targetReplicator = new ReplicationCompleter(this,
                            ownMemberName, memberName, synchronousOnly, policy,
                            info, replicationPolicy);
                    channel.setController((ISyncReplicationEventControler) info.targetReplicator);

                    info.targetReplicator.start();
                }
            }
            // Derived from the final count after every default and override has been applied.
            syncOnCommit = replInfo.syncOnCommitCount > 0;

            // Any active member that is not sync-replicated resets the flag and stops the scan;
            // inactive non-sync slots are ignored.
            for (ReplMemberInfo memberInfo : replInfo.members) {
                if (memberInfo.syncReplicationMember)
                    hasSyncMember = true;
                else if (memberInfo.active) {
                    hasSyncMember = false;
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure during setup closes the adaptor, clears the field and rethrows as a
            // RemoteException carrying the cause.
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to initialize replicator : "
                        + ownMemberName, ex);

            if (protocolAdaptor != null) {
                protocolAdaptor.close();
                protocolAdaptor = null;
            }

            throw new RemoteException("Failed to initialize replicator : "
                    + ownMemberName + " Exception : " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when no recovery is in progress.
     */
    public RecoveryValidator getReplRecoveryStatus() {
        return recoveryValidator;
    }

    /**
     * Creates the validator for the first caller, returns the existing one to a caller naming the
     * same source, and throws for a different source while one is still held. checkRecovery clears
     * it once recovery is over.
     */
    public RecoveryValidator constructAndGetReplRecoveryValidator(
            String sourceMember) {
        if (recoveryValidator == null) {
            recoveryValidator = new RecoveryValidator(sourceMember);
        } else if (!recoveryValidator.isFromMember(sourceMember)) {
            throw new InternalSpaceException("Failed to construct Replication "
                    + "RecoveryValidator. Reason: Was an attempt to construct "
                    + "replication recovery-validator for source member: "
                    + sourceMember
                    + " where the replication recovery status was already "
                    + "constructed and hasn't reseted for : "
                    + recoveryValidator.sourceMember);
        }

        return recoveryValidator;
    }

    public boolean isSyncReplication() {
        return syncReplication;
    }

    /**
     * This method validates that the sourceMember is in the Replicator's
     * replication group and that this space is not closed.
     *
     * @param sourceMember - the member to be validated.
     * @return true if the sourceMember is in the same replication group,
     * otherwise an exception is thrown
     */
    private boolean validateMember(String sourceMember)
            throws RemoteException {
        // Looks the name up in memberIndexes, so a member removed by removeFromGroup fails here
        // even though its slot remains in the array.
        if (!memberIndexes.containsKey(sourceMember))
            throw new RemoteException("Remote space member " + sourceMember
                    + " is not in the same replication group of " + ownMemberName);

        if (closed)
            throw new SpaceStoppedException(ownMemberName,
                    "Space member [" + ownMemberName + "] is closed.");

        return true;
    }

    /**
     * Acts only while a validator exists for this very source. Example: recovery recorded UID u at
     * key 48, with lastRecoveredKey 50. A packet for u at key 47 is not finalized and is turned
     * into a no-op. One at key 49 is applied, and u is forgotten. One at key 55 finalizes recovery
     * and drops the validator.
     */
    private void checkRecovery(String sourceMember, SyncPacket syncPacket) {
        final RecoveryValidator rValidator = recoveryValidator;
        if (rValidator != null && rValidator.isFromMember(sourceMember)) {
            // Events from the recovering source are refused until markFinished has been called.
            if (!rValidator.isFinished())
                throw new InternalSpaceException(
                        "\n Replicator : ["
                                + ownMemberName
                                + "] received replication from recoverable space: ["
                                + sourceMember
                                + "]"
                                + " while the recovery process still hasn't finished.");
            // Read into a local first, so a concurrent clear cannot make this block see null
            // halfway through.
            if (rValidator.isFinalized(syncPacket))
                recoveryValidator = null;
            else
                // an already recovered event is turned into a no-op event
                rValidator.isDiscarded(syncPacket);
        }
    }

    /**
     * Applies one packet to the local engine and returns a RedoConfirmation for its source and
     * key. Consumers return true when they did not run an engine operation carrying the
     * confirmation; the storage is then told directly that the key was processed.
     */
    private RedoConfirmation consumeEvent(OperationContext context,
                                          String sourceMember, SyncPacket syncPacket)
            throws UnknownTypeException, RemoteException {
        boolean free = false;
        // Must precede filtering and the switch, because it may rewrite the opcode to 4, which
        // then skips the filters and is consumed as a no-op.
        checkRecovery(sourceMember, syncPacket);

        if (syncPacket.m_OpCode != 4) // no filtering on no-op events
            this.replicationFilterManager.filterInput(sourceMember, syncPacket,
                    false);

        // The same confirmation object is passed into the engine call, which receives the source
        // and redo key of the event.
        RedoConfirmation redoConfirmation = new RedoConfirmation(
                sourceMember, syncPacket.m_Key, 0);
        // a partial meta-data packet (the redo log sends no class info) of a type known here
        // carries this space's checksums, else the type table refuses it as a class change
        if (syncPacket.m_Value != null && syncPacket.m_Value.m_FieldsNames == null) {
            com.torvelio.core.TypeTableEntry known = (com.torvelio.core.TypeTableEntry)
                    spaceEngine.typeTable.getTypeTable().get(syncPacket.m_Value.m_ClassName);
            if (known != null) {
                syncPacket.m_Value.m_SuperClassesChecksum = known.m_SuperClassesChecksum;
                syncPacket.m_Value.m_FieldsNamesChecksum = known.m_FieldsNamesChecksum;
                syncPacket.m_Value.m_FieldsTypesChecksum = known.m_FieldsTypesChecksum;
            }
        }
        try {
            // Any opcode other than 0 to 5 is logged and raised as an InternalSpaceException,
            // which wraps no cause.
            switch (syncPacket.m_OpCode) {
                case 0: // write
                    // Object type 1 is a plain entry write; any other object type is registered as
                    // a notify template.
                    if (syncPacket.m_ObjectType == 1)
                        free = operationConsumer.consumeWrite(sourceMember,
                                syncPacket, redoConfirmation);
                    else
                        free = operationConsumer.consumeWriteWithNotify(
                                sourceMember, syncPacket, redoConfirmation);
                    break;
                case 1: // take
                    free = operationConsumer.consumeTake(sourceMember,
                            syncPacket, redoConfirmation);
                    break;
                case 3: // update
                    free = operationConsumer.consumeUpdate(sourceMember,
                            syncPacket, redoConfirmation);
                    break;
                case 2: // renew lease
                    free = operationConsumer.consumeRenewLease(sourceMember,
                            syncPacket, redoConfirmation);
                    break;
                case 5: // cancel lease
                    free = operationConsumer.consumeCancelLease(sourceMember,
                            syncPacket, redoConfirmation);
                    break;
                case 4: // no-op event
                    // A RedoLogCapacityEvent no-op leaves free false, so its key is not recorded
                    // as processed; other no-ops are recorded.
                    if (!(syncPacket instanceof RedoLogCapacityEvent))
                        free = true;
                    break;

                default: {
                    final String msg = "Replicator: "
                            + ownMemberName
                            + " Internal Error: unidentified packet type: "
                            + syncPacket.m_OpCode;
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.severe(msg);
                    }
                    throw new InternalSpaceException(msg);
                }
            }
            // The final false argument is passed alongside the key recorded as last processed from
            // this source.
            if (free)
                spaceEngine.storage.updateLastPacketProcessed(context,
                        sourceMember, syncPacket.m_Key, false);

        } catch (UnknownTypeException ute) {
            // The packet is attached to the exception and rethrown unchanged, so callers can ask
            // the source for the full packet.
            ute.setCauseEvent(syncPacket);
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Replicator: " + ownMemberName
                        + " made an attempt to consume partial meta-data packet: ["
                        + ute.getUnknownClassName() + "] from [" + sourceMember
                        + "]. Full packet will be requested.", ute);
            }
            throw ute;
        } catch (SAException e) {
            final String msg = "Replicator: " + ownMemberName
                    + " Catch unexpected error on consuming "
                    + "replication-event from [" + sourceMember
                    + "]."
                    + " Operation-code: " + syncPacket.m_OpCode
                    + " UID: " + syncPacket.m_UID;
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, msg, e);
            throw new InternalSpaceException(msg, e);
        } catch (TransactionException e) {
            final String msg = "Replicator: " + ownMemberName
                    + " Catch unexpected error on consuming "
                    + "replication-event from [" + sourceMember
                    + "]."
                    + " Operation-code: " + syncPacket.m_OpCode
                    + " UID: " + syncPacket.m_UID;
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, msg, e);
            throw new InternalSpaceException(msg, e);
        } catch (UnusableEntryException e) {
            final String msg = "Replicator: " + ownMemberName
                    + " Catch unexpected error on consuming "
                    + "replication-event from [" + sourceMember
                    + "]."
                    + " Operation-code: " + syncPacket.m_OpCode
                    + " UID: " + syncPacket.m_UID;
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, msg, e);
            throw new InternalSpaceException(msg, e);
        }

        return redoConfirmation;
    }


    // IReplication interface implementation

    public RedoConfirmation consumeSyncEvent(String sourceMember, SyncPacket syncPacket)
            throws SyncReplicationException, UnknownTypeException {
        // A context is acquired only for storage that is not memory-only; otherwise null is passed
        // down to consumeEvent.
        OperationContext context = null;
        try {
            if (!spaceEngine.storage.memoryOnly)
                context = spaceEngine.contextPool.acquire();

            // This is to make sure the source member exist within this Replicator imported repl-group scope.
            validateMember(sourceMember);
            return consumeEvent(context, sourceMember, syncPacket);
        } catch (UnknownTypeException unte) {
            // Rethrown as is rather than wrapped, so the caller still sees the unknown type and
            // can ask for the full packet.
            throw unte;
        } catch (Exception ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed to perform Sync-Replication to "
                        + ownMemberName + " member. ", ex);

            throw new SyncReplicationException("Failed to perform Sync-Replication to " +
                    ownMemberName + " member : " + ex.getMessage(), ex);
        } finally {
            // The context is returned whatever the outcome; a release failure is only logged at
            // FINE.
            if (context != null) {
                try {
                    spaceEngine.contextPool.release(context);
                } catch (SAException e1) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Failed to freeCacheContext() for "
                                + sourceMember + " member", e1);
                }
            }
        }
    }

    /**
     * With recoverFromGlobalMemoryOnly the stored last-processed key for the source is reset to 0
     * and an empty confirmation is returned. Otherwise the stored confirmation is read. Either way
     * the space's persistent.CacheLoaderClass property, null when unset, is attached.
     */
    public RedoConfirmation getRedoConfirmation(String fromSpaceName,
                                                boolean recoverFromGlobalMemoryOnly) throws RemoteException {
        OperationContext context = null;

        try {
            // Unlike consumeSyncEvent, a context is acquired here whatever the storage mode.
            context = spaceEngine.contextPool.acquire();

            RedoConfirmation redoRecoveryMeta;
            if (recoverFromGlobalMemoryOnly) {
                spaceEngine.storage.updateLastPacketProcessed(context,
                        fromSpaceName,
                        0L,
                        true);
                redoRecoveryMeta = new RedoConfirmation();
            } else
                redoRecoveryMeta = spaceEngine.storage.getRedoConfirmation(context, fromSpaceName);

            redoRecoveryMeta.setExternalCacheLoaderClass(JProperties.getSpaceProperty(spaceEngine.space.spaceName,
                    "persistent.CacheLoaderClass", null));

            return redoRecoveryMeta;
        } catch (SAException e) {
            throw new RemoteException("Failed to getRedoConfirmation for source: " + fromSpaceName, e);
        } finally {
            if (context != null) {
                try {
                    spaceEngine.contextPool.release(context);
                } catch (SAException sae) {
                }
            }
        }
    }

    /**
     * Validates the source once, then consumes the batch in list order with one shared context.
     * The first exception stops the rest of the list; UnknownTypeException and RemoteException
     * pass straight to the caller.
     */
    public void replicateAsync(List replEvents, String sourceMember) throws RemoteException, UnknownTypeException {
        OperationContext context = null;
        validateMember(sourceMember);

        try {
            if (!spaceEngine.storage.memoryOnly)
                context = spaceEngine.contextPool.acquire();

            for (int i = 0; i < replEvents.size(); i++) {
                SyncPacket syncPacket = (SyncPacket) replEvents.get(i);
                consumeEvent(context, sourceMember, syncPacket);
            }
        } catch (SAException sae) {
            // Reached from context acquisition, since consumeEvent wraps its own storage errors.
            // The SAException is logged but not chained into the thrown exception.
            final String msg = "AsyncReplicator: " + ownMemberName
                    + " Catch unexpected error on consuming "
                    + "replication-events from [" + sourceMember + "]";
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, msg, sae);
            }
            throw new InternalSpaceException(msg);
        } finally {
            if (context != null) {
                try {
                    spaceEngine.contextPool.release(context);
                } catch (SAException se) {
                }
            }
        }
    }

    /**
     * Synchronized with getStub so an export and an unexport cannot interleave; a failed unexport
     * is logged and the reference is still cleared.
     */
    public synchronized void unexportStub() {
        if (stub != null) {
            try {
                /** disable the only stub for this Replicator */
                spaceEngine.stubHandler.unexportObject(this, true);
            } catch (Exception ex) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, ownMemberName + " Failed to disable stub - Caught exception", ex);
            }
            stub = null;
        }
    }

    /**
     * Runs at most once. It stops every active member's target replicator and marks it inactive,
     * then the shared one-way replicator, the stub, the adaptor and the filters.
     */
    public synchronized void close() {
        if (closed)
            return;

        closed = true;

        /** shut down all the remote members' corresponding Connectors, which are controlling the
         * replication of new events to the remote spaces, and processing redolog recovery if needed. */
        for (int i = 0; i < replInfo.members.length; ++i) {
            // Walks the current holder's array, so members added by addToGroup are stopped as
            // well; removed members are already inactive and are skipped.
            ReplMemberInfo member = replInfo.members[i];
            if (member.active) {
                member.targetReplicator.shutdown();
                member.active = false;
            }
        }
        if (oneWayReplicator != null)
            oneWayReplicator.shutdown();

        unexportStub();

        if (protocolAdaptor != null)
            protocolAdaptor.close();

        replicationFilterManager.close();
    }

    /**
     * Exports on first call and caches the result. A failed export leaves stub null, so the next
     * call tries again.
     */
    public synchronized IReplicator getStub() {
        if (stub != null)
            return stub;

        try {
            stub = (IReplicator) spaceEngine.stubHandler.exportObject(this);
        } catch (Exception ex) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, ownMemberName + " Failed to create stub - Caught exception", ex);

            throw new RuntimeException("Failed to export Replicator stub : " +
                    ex.getMessage(), ex);
        }

        return stub;
    }

    /**
     * Decides when to wake targets after local redo-log writes. With any sync-on-commit target it
     * wakes them at once; otherwise counts accumulate until the interval is reached. Example:
     * interval 100 and calls of 40, 40, 30 make 40, 80, then 110, which triggers and resets to 0,
     * dropping the extra 10.
     */
    public void redoLogUpdated(int operationCount) {
        if (hasSyncMember)
            return;

        ReplMemberInfo[] mcopy = null;
        boolean replicateNow = false;

        // The holder is read once, so the member array and count used below belong to one snapshot
        // even if membership changes meanwhile.
        ReplInfoHolder replInfoInt = getCurrentReplInfo();
        mcopy = replInfoInt.members;
        replicateNow = replInfoInt.syncOnCommitCount > 0;
        if (!replicateNow) {
            // countLock keeps concurrent callers from losing additions or triggering twice for the
            // same batch.
            synchronized (countLock) {
                pendingOperations += operationCount;
                if (pendingOperations >= replInfoInt.replicationPolicy.m_ReplicationIntervalOperations) {
                    replicateNow = true;
                    pendingOperations = 0;
                }
            }
        }

        if (!replicateNow)
            return;

        // The shared one-way replicator is woken first, then each active connector-driven member;
        // oneWay and sync members are skipped.
        if (oneWayReplicator != null)
            oneWayReplicator.requestActivation();

        for (ReplMemberInfo replMemberInfo : mcopy) {
            if (replMemberInfo.oneWay || replMemberInfo.syncReplicationMember)
                continue;

            if (replMemberInfo.active)
                replMemberInfo.targetReplicator.requestActivation(); //schedule activation
        }
    }

    public boolean isSyncOnCommit() {
        return syncOnCommit;
    }

    /**
     * Blocks a committer until every sync-on-commit target that is replicating confirms key, a
     * target stops replicating, or m_SyncOnCommitTimeout passes. The last member seen failing is
     * kept, and the finally block throws ClusterException naming it only when the engine's
     * syncFailureFatal is set.
     */
    public void waitForSyncOnCommit(long key) throws ClusterException {
        boolean[] waitArray = null;
        Long keyObject;
        String failedTargetMember = null;
        try {
            ReplInfoHolder replInfoInt = getCurrentReplInfo();

            // With no sync-on-commit targets the method returns at once and nothing is recorded as
            // failed.
            if (replInfoInt.syncOnCommitCount == 0)
                return;

            ReplMemberInfo[] mInfoCopy = replInfoInt.members;
            waitArray = new boolean[mInfoCopy.length];
            boolean hasWaits = false;
            // Removed slots stay false. A sync-on-commit member that is not replicating is noted
            // as failed, but only if none was noted yet. Slots of members that are not
            // sync-on-commit are cleared, whatever their replicating flag.
            for (int i = 0; i < mInfoCopy.length; ++i) {
                if (!mInfoCopy[i].removed) {
                    waitArray[i] = mInfoCopy[i].replicating;
                    if (!waitArray[i] && failedTargetMember == null && mInfoCopy[i].syncOnCommitMember)
                        failedTargetMember = mInfoCopy[i].targetReplicator.getTargetMemberName();
                    if (!mInfoCopy[i].syncOnCommitMember)
                        waitArray[i] = false;
                    if (waitArray[i])
                        hasWaits = true;
                }
            }

            // No slot to wait on: the entry is never registered, though an earlier noted failure
            // can still raise ClusterException in finally.
            if (!hasWaits)
                return;

            keyObject = new Long(key);
            // Registering before waking the targets lets releaseSyncOnCommit find the array as
            // soon as a confirmation arrives.
            synchronized (pendingSyncOnCommit) {
                pendingSyncOnCommit.put(keyObject, waitArray);
            }

            //replicatePending
            for (int i = 0; i < waitArray.length; i++) {
                // Each waited-on target is woken once before polling starts.
                if (waitArray[i])
                    mInfoCopy[i].targetReplicator.requestActivation();
            }

            // Each pass of the loop measures elapsed time from here against the policy timeout.
            long start = SystemTime.timeMillis();
            while (true) {
                long currentWaitTime = SystemTime.timeMillis() - start;
                hasWaits = false;
                // The array doubles as the monitor shared with releaseSyncOnCommit, so slot
                // changes on both sides happen under this lock.
                synchronized (waitArray) {
                    for (int i = 0; i < waitArray.length; i++) {
                        if (!waitArray[i])
                            continue;

                        // Once the timeout is reached, the first slot still set names the failed
                        // target and the scan stops.
                        if (currentWaitTime >= replInfoInt.replicationPolicy.m_SyncOnCommitTimeout) {
                            failedTargetMember =
                                    mInfoCopy[i].targetReplicator.getTargetMemberName();
                            break;
                        } else {
                            // A target whose last confirmed redo key has reached key is done, even
                            // if releaseSyncOnCommit has not cleared its slot yet.
                            if (mInfoCopy[i].targetReplicator.getLastConfirmedRedoKey() >= key) {
                                waitArray[i] = false;
                                continue;
                            }

                            // Read under the member's own monitor, where active is also changed by
                            // removeFromGroup.
                            boolean targetIsInactivating;
                            synchronized (mInfoCopy[i]) {
                                targetIsInactivating =
                                        mInfoCopy[i].replicating && mInfoCopy[i].active;
                            }

                            // A member that is still replicating and active is woken again and
                            // keeps the loop waiting.
                            if (targetIsInactivating) {
                                mInfoCopy[i].targetReplicator.requestActivation();

                                hasWaits = true;
                            } else {
                                // A member that stopped replicating is released; it counts as
                                // failed only while still active, so a removed or closed member
                                // does not.
                                if (mInfoCopy[i].active)
                                    failedTargetMember = mInfoCopy[i].targetReplicator.getTargetMemberName();
                                waitArray[i] = false;
                            }
                        }
                    }

                    if (currentWaitTime >= replInfoInt.replicationPolicy.m_SyncOnCommitTimeout) {
                        break;
                    }

                    // Waits at most WAIT_MILLIS per pass. releaseSyncOnCommit notifies when every
                    // slot is clear; otherwise the short timeout makes the loop check
                    // confirmations and the deadline again. Example: a 300 ms timeout with one
                    // target stuck gives about 60 passes.
                    if (hasWaits) {
                        try {
                            waitArray.wait(WAIT_MILLIS);
                        } catch (InterruptedException ex) {
                            if (logger.isLoggable(Level.WARNING))
                                logger.log(Level.WARNING, "Caught exception", ex);
                        }
                    } else {
                        break;
                    }
                }
            }

            // The entry is removed only on normal exit; releaseSyncOnCommit skips keys that are no
            // longer present.
            synchronized (pendingSyncOnCommit) {
                pendingSyncOnCommit.remove(keyObject);
            }

        } finally {
            // Without syncFailureFatal any failure is silent and the commit simply returns.
            if (spaceEngine.syncFailureFatal) {
                if (failedTargetMember != null)
                    throw new ClusterException("sync-on-commit: transaction to local space committed ok, but at least one remote didnot respond :" +
                            failedTargetMember);
            }
        }

    }

    /**
     * Clears the slot at index in every pending sync-on-commit entry the target at that index has
     * now confirmed. It returns the last key it cleared, so the caller can pass it back as
     * previousKey and skip keys already handled. The scan runs from the larger of the first
     * pending key and previousKey + 1, up to the smaller of the last pending key and lowestKey.
     * Example: with pending keys 10, 12 and 15, previousKey 10 and lowestKey 13, it scans 11 to
     * 13, clears the slot under 12 and returns 12. With nothing pending, previousKey comes back
     * unchanged. It relies on pendingSyncOnCommit, which the constructor creates.
     */
    public long releaseSyncOnCommit(long lowestKey, int index,
                                    long previousKey) {
        // Bounds are read under the map lock, but the loop below takes the lock separately for
        // each key, so waitForSyncOnCommit can add or remove entries between steps.
        long key;
        long startKey, endKey;

        synchronized (pendingSyncOnCommit) {
            if (pendingSyncOnCommit.isEmpty())
                return previousKey;

            endKey = Math.min(((Long) pendingSyncOnCommit.lastKey()).longValue(), lowestKey);

            startKey = ((Long) pendingSyncOnCommit.firstKey()).longValue();
            if (previousKey > -1)
                startKey = Math.max(startKey, previousKey + 1);

            key = startKey;
        }

        // Walks every integer key in the range, not only pending ones; a key with no entry comes
        // back null and is skipped.
        for (; key <= endKey; key++) {
            Long keyObject = new Long(key);
            boolean[] waitArray;

            synchronized (pendingSyncOnCommit) {
                // Stops early if the map drained while this loop ran.
                if (pendingSyncOnCommit.isEmpty())
                    break;

                waitArray = (boolean[]) pendingSyncOnCommit.get(keyObject);
            }

            // Arrays built before a member joined are shorter than the new member's index and have
            // no slot for it.
            if (waitArray == null || waitArray.length <= index)
                continue;

            // Locks the same array monitor that waitForSyncOnCommit waits on, so the cleared slot
            // is seen by the waiter.
            synchronized (waitArray) {
                waitArray[index] = false;
                previousKey = key;

                // The waiter is notified only when its last slot clears; partial progress is
                // picked up by its periodic wake-up.
                boolean notify = true;
                for (int i = 0; i < waitArray.length; ++i) {
                    if (waitArray[i]) {
                        notify = false;
                        break;
                    }
                }

                if (notify) {
                    waitArray.notify();
                }
            }
        }

        return previousKey;
    }

    /**
     * Pauses (inactivate true) or resumes replication to one member, or to every member when the
     * name is "*". A single name is checked strictly: it must be known, active and not already in
     * the requested state, else RuntimeException. For "*" those checks are skipped, and inactive
     * members are passed over without change.
     */
    public void changeReplicationState(String spaceMemberName, boolean inactivate) {
        if (spaceMemberName == null)
            throw new RuntimeException("changeReplicationState: specified member" +
                    " is not in replication group member= " + spaceMemberName);

        // The literal "*" selects every member not removed.
        boolean applyForAllMembers = spaceMemberName.equals("*");

        boolean affected = false;

        ReplInfoHolder replInfoInt = getCurrentReplInfo();
        if (!applyForAllMembers) {
            // A space cannot change replication to itself; the check is skipped for "*".
            if (spaceMemberName.equals(replInfoInt.replicationPolicy.m_OwnMemberName))
                throw new RuntimeException("changeReplicationState: illegal target (ownself) =" + spaceMemberName);
        }

        ReplMemberInfo[] toReplicateMembers = replInfoInt.members;
        for (int i = 0; i < toReplicateMembers.length; i++) {
            ReplMemberInfo memInfo = toReplicateMembers[i];
            // Removed slots are skipped, so a member that left the group ends in the "not in
            // replication group" error.
            if (!memInfo.removed) {
                String memberName = memInfo.memberName;
                if (applyForAllMembers || memberName.equals(spaceMemberName)) {
                    boolean active;
                    // active is read under the member's monitor, which removeFromGroup also holds
                    // when it clears the flag.
                    synchronized (toReplicateMembers[i]) {
                        active = toReplicateMembers[i].active;
                    }

                    if (!active && !applyForAllMembers)
                        throw new RuntimeException("changeReplicationState: specified member is not " +
                                "active inactive according to transmission-matrix, member=" + spaceMemberName);

                    boolean replicationInactive;
                    replicationInactive =
                            toReplicateMembers[i].targetReplicator.isReplicationInactivated();

                    if (replicationInactive && inactivate && !applyForAllMembers)
                        throw new RuntimeException("changeReplicationState: inactivation requested but " +
                                "repl' to member already inactive, member=" + spaceMemberName);

                    if (!replicationInactive && !inactivate && !applyForAllMembers)
                        throw new RuntimeException("changeReplicationState: activation requested but " +
                                "repl' to member already active, member=" + spaceMemberName);

                    // Only active members have their state changed; with "*" an inactive member is
                    // counted as affected without any change.
                    if (active)
                        toReplicateMembers[i].targetReplicator.setReplicationInactivation(inactivate);

                    affected = true;

                    // A single named member is handled once and the scan stops.
                    if (!applyForAllMembers)
                        break;
                }
            }
        }

        if (!affected && !applyForAllMembers)
            throw new RuntimeException("changeReplicationState: specified " +
                    "space is not in replication group, member=" + spaceMemberName);
    }

    public ReplicationFilterManager getReplicationFilterManager() {
        return replicationFilterManager;
    }

    /**
     * Returns two parallel arrays, member names at index 0 and int states at index 1, packed over
     * non-removed members in slot order. Example: A active and connected, B removed, C inactive
     * give names [A, C] and states [0, 2].
     */
    public Object[] getReplicationStatus() {
        Object[] replStatus = new Object[2];

        ReplInfoHolder replInfoInt = getCurrentReplInfo();
        /** Status of all registered members. */
        ReplMemberInfo[] mcopy = replInfoInt.members;
        // Starts at -1 and is advanced before each use, so packed entries begin at index 0.
        int memberCounter = -1;
        /** Small cache of member names. */
        String[] spaceMembers = new String[replInfoInt.memberCount];
        /** Small cache of target member status. */
        int[] status = new int[replInfoInt.memberCount];

        for (int i = 0; i < mcopy.length; ++i) {
            if (!mcopy[i].removed) {
                boolean active;
                memberCounter++;
                int targetState = 0;
                synchronized (mcopy[i]) {
                    active = mcopy[i].active;
                }

                spaceMembers[memberCounter] = mcopy[i].memberName;

                // status: 0 - connected, 1 - not connected, 2 - inactive
                if (!active)
                    targetState = 2;
                else if (mcopy[i].targetReplicator.isReplicationInactivated())
                    targetState = 2;
                else {
                    boolean isConnected;
                    isConnected = mcopy[i].targetReplicator.isConnected();

                    targetState = (isConnected ? 0 : 1);
                }

                status[memberCounter] = targetState;
            }
        }

        replStatus[0] =
                spaceMembers;
        replStatus[1] =
                status;

        return replStatus;
    }

    /**
     * Runs under infoLock, so no other join or leave can interleave. The group name must match.
     * Naming this space removes every remaining member; any other name removes only that member.
     */
    public void leaveReplicationGroup(String spaceName, String groupName) throws RemoteException {
        if (logger.isLoggable(Level.INFO))
            logger.info("*************  STARTED leaveReplicationGroup source:" +
                    ownMemberName + " target:" + spaceName + " group=" + groupName);

        synchronized (infoLock) {
            if (!replInfo.replicationPolicy.m_ReplicationGroupName.equals(groupName))
                throw new RuntimeException("leaveReplicationGroup-member is not " +
                        "part of the replication group member= " + spaceName +
                        " group " + groupName);

            if (replInfo.replicationPolicy.m_OwnMemberName.equals(spaceName)) {
                ReplInfoHolder replInfoInt = getCurrentReplInfo();

                /** call recursive remove member for each member in repl group*/
                ReplMemberInfo[] toReplicateMembers = replInfoInt.members;
                // Each remaining member is removed with ownGroup true; a failure on one member
                // stops the loop and propagates as RemoteException.
                for (int i = 0; i < toReplicateMembers.length; i++) {
                    if (!toReplicateMembers[i].removed) {
                        String memName = toReplicateMembers[i].memberName;
                        removeFromGroup(memName, groupName, true);
                    }
                }
            }
            else {
                // Checked here because removeFromGroup assumes the index exists.
                Integer index = (Integer) memberIndexes.get(spaceName);

                if (index == null)
                    throw new RuntimeException("member not in replication group member= " +
                            spaceName + " group " + groupName);
                removeFromGroup(spaceName, groupName, false);
            }
        }

        if (logger.isLoggable(Level.INFO))
            logger.info("*************  COMPLETED leaveReplicationGroup source:" +
                    ownMemberName + " target:" + spaceName + " group=" + groupName +
                    "\nReplicator:leaveReplicationGroup source: " + ownMemberName +
                    " ; target: " + spaceName + " group :" + groupName);
    }

    /**
     * Takes one member out of the group. Its name leaves memberIndexes first, so validateMember
     * refuses its events from then on. Then its replicator stops and the storage leaves it. Then
     * its slot is marked removed, and its policy and sync-on-commit share are dropped.
     */
    private void removeFromGroup(String spaceName, String groupName,
            boolean ownGroup) throws RemoteException {
        OperationContext context = null;
        try {
            // Null when the name is unknown; the unboxing below then fails, and the catch turns
            // that failure into a RemoteException.
            Integer index = (Integer) memberIndexes.remove(spaceName);

            ReplInfoHolder replInfoInt = getCurrentReplInfo();

            ReplMemberInfo mInfo = replInfoInt.members[index.intValue()];

            // Checked again under the member's monitor so that shutdown runs at most once even
            // with concurrent callers.
            if (mInfo.active) {
                synchronized (mInfo) {
                    if (mInfo.active) {
                        mInfo.targetReplicator.shutdown();
                        mInfo.active = false;
                        // Clearing the flag keeps later waitForSyncOnCommit calls from waiting on
                        // this member.
                        mInfo.syncOnCommitMember = false;
                    }
                }
            }

            context = spaceEngine.contextPool.acquire();
            /** remove the space from the replLog and CacheManager */
            spaceEngine.storage.leaveReplicationGroup(context,
                    spaceName, groupName, ownGroup);

            // The slot is marked removed rather than deleted, so the indexes held by other members
            // and their connectors stay valid.
            removeMemberInfo(index.intValue());

            ReplicationTransmissionPolicy policy = (ReplicationTransmissionPolicy) transmissionPolicies.get(spaceName);

            if (policy != null) {
                transmissionPolicies.remove(spaceName);
                // The count drops only when the stored policy was sync-on-commit; a member with no
                // stored policy leaves it unchanged.
                if (policy.m_SyncOnCommit)
                    replInfoInt.syncOnCommitCount--;
            }

            this.syncOnCommit = replInfoInt.syncOnCommitCount > 0;
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Replicator: Failed to LeaveReplicationGroup source: " +
                        ownMemberName + " ; target: " + spaceName + ") :" +
                        " group=" + groupName + " own group=" + ownGroup, e);

            throw new RemoteException("Replicator: Failed to LeaveReplicationGroup source: " +
                    ownMemberName + " ; target: " + spaceName + ") :" +
                    " group=" + groupName + " owngroup=" + ownGroup, e);
        } finally {
            if (context != null) {
                try {
                    spaceEngine.contextPool.release(context);
                } catch (SAException sae) {
                }
            }
        }
    }

    /**
     * Intentionally does nothing here.
     */
    public void backupSpaceJoin(String backupName) {
    }

    public void backupSpaceLeave(String backupName) {
    }

    /**
     * Runs under infoLock. When this space itself joins, the new group must differ from the
     * current one; it leaves all current members, adopts the new group's flags and adds each other
     * member of the new group. When another space joins, it must name the current group and not be
     * a member yet, and it is then added.
     */
    public void joinReplicationGroup(String spaceName, ReplicationPolicy newGroupPolicy) throws RemoteException {
        if (logger.isLoggable(Level.INFO))
            logger.info("*************  STARTED joinReplicationGroup source:" +
                    ownMemberName + " target:" + spaceName + " group=" +
                    newGroupPolicy.m_ReplicationGroupName);

        // serializes changes of the replication group membership
        synchronized (infoLock) {
            if (replInfo.replicationPolicy.m_OwnMemberName.equals(spaceName)) {
                // Rejoining the same group by name is refused for this space.
                if (newGroupPolicy.m_ReplicationGroupName.equals(replInfo.replicationPolicy.m_ReplicationGroupName)) {
                    throw new RuntimeException("joinReplicationGroup: for own member" +
                            " = " + spaceName + " new replication group= " +
                            newGroupPolicy.m_ReplicationGroupName +
                            " is equal to current repl group ");
                }

                ReplInfoHolder replInfoInt = getCurrentReplInfo();
                /** Leave the current repl group with all its members */
                for (int i = 0; i < replInfoInt.members.length; i++) {
                    // Removal uses the current group's name, read before any member of the new
                    // group is added.
                    if (!replInfoInt.members[i].removed)
                        removeFromGroup(replInfoInt.members[i].memberName, replInfo.replicationPolicy.m_ReplicationGroupName, true);
                }

                /**
                 * set properties of own replication according to new group
                 */
                fullReplication = newGroupPolicy.m_PolicyType == 0;

                replicateNotifyTemplates = newGroupPolicy.m_ReplicateNotifyTemplates;

                triggerNotifyTemplates = newGroupPolicy.m_TriggerNotifyTemplates;

                /** add the members of the new repl group */
                for (String memberName : newGroupPolicy.m_ReplicationGroupMembersNames) {
                    // Each new member is added with ownGroup true; addToGroup also sets the new
                    // group's policy on the holder.
                    if (!memberName.equals(ownMemberName))  /* skip ownself */
                        addToGroup(memberName, newGroupPolicy, true);
                }
            }
            else { // Not own member join
                // Another space can only join the group this space is already in.
                if (!newGroupPolicy.m_ReplicationGroupName.equals(replInfo.replicationPolicy.m_ReplicationGroupName)) {
                    throw new RuntimeException("joinReplicationGroup: new replication group= " +
                            newGroupPolicy.m_ReplicationGroupName +
                            " is different from current repl group= " +
                            this.replInfo.replicationPolicy.m_ReplicationGroupName);
                }

                // A name already in memberIndexes is refused, so a member is never added twice.
                if (memberIndexes.containsKey(spaceName))
                    throw new RuntimeException("joinReplicationGroup: replication group= " +
                            newGroupPolicy.m_ReplicationGroupName +
                            " already contains member " + spaceName);

                addToGroup(spaceName, newGroupPolicy, false);
                // add the new member to the existing repl-group of the member that received the join request
            }
        }

        if (logger.isLoggable(Level.INFO))
            logger.info("Replicator:joinReplicationGroup source: " + ownMemberName
                    + " ; target: " + spaceName + " group :" + newGroupPolicy.m_ReplicationGroupName);
    }

    /**
     * Adds one member. It first appends a slot through addMemberInfo, then sets the policy,
     * default and explicit transmission policies, and the count. Next the storage joins the member
     * and it is indexed at the new last slot. Last it starts a replicator when a policy remains.
     * Unlike the constructor, isMirrorConnector is not consulted here and synchronousOnly is
     * passed as false.
     */
    private void addToGroup(String spaceName, ReplicationPolicy replicationPolicy, boolean ownGroup)
            throws RemoteException {
        OperationContext context = null;
        try {
            //encapsulate the new space to be added to the replication-group in a ReplInfo
            ReplMemberInfo info = new ReplMemberInfo();
            // The info object is appended now and filled in below; readers of the new holder see
            // it inactive until a policy is found.
            info.memberName = spaceName;

            /** add new member - create an entry in the replInfo array for the new member. */
            addMemberInfo(info);

            // Reads back the holder that addMemberInfo just published, which carries no policy
            // until the next step sets it.
            ReplInfoHolder replInfoIntNew = getCurrentReplInfo();

            /** update the replication group policy with the new replication group's definitions */
            replInfoIntNew.replicationPolicy = replicationPolicy;

            ReplicationPolicy.ReplicationPolicyDescription replMemberDesc =
                    replicationPolicy.m_ReplMemberPolicyDescTable.get(replicationPolicy.m_OwnMemberName);

            /** update the global table of transmission policies between members of the repl group. */
            /** Using only targetSpace name as a key. For now this is enough - Transmission policies can be
             * defined only between members of the same replication group. */

            // default transmission
            ReplicationTransmissionPolicy transPolicy =
                    new ReplicationTransmissionPolicy(ownMemberName,
                            spaceName,
                            replicationPolicy);
            // A default policy is always stored first, so the member stays inactive only if an
            // explicit policy disables transmission to it.
            transmissionPolicies.put(spaceName, transPolicy);

            // Same counting rule as in the constructor, applied to this one member only.
            if (replicationPolicy.m_SyncOnCommit)
                replInfoIntNew.syncOnCommitCount++;

            //update the replication group members transmission policies from the transmission matrix.
            if (replMemberDesc.replTransmissionPolicies != null) {
                // Only the first explicit policy from this space to the new member is applied; the
                // loop breaks after it.
                for (int j = 0; j < replMemberDesc.replTransmissionPolicies.size(); j++) {
                    transPolicy = replMemberDesc.replTransmissionPolicies.get(j);

                    if (transPolicy.m_SourceSpace.equals(ownMemberName) &&
                            transPolicy.m_TargetSpace.equals(spaceName)) {
                        if (transPolicy.m_DisableTransmission) {
                            transmissionPolicies.remove(transPolicy.m_TargetSpace);

                            if (replicationPolicy.m_SyncOnCommit)
                                replInfoIntNew.syncOnCommitCount--;
                        } else {
                            transmissionPolicies.put(transPolicy.m_TargetSpace, transPolicy);

                            if (replicationPolicy.m_SyncOnCommit && !transPolicy.m_SyncOnCommit)
                                replInfoIntNew.syncOnCommitCount--;

                            if (!replicationPolicy.m_SyncOnCommit && transPolicy.m_SyncOnCommit)
                                replInfoIntNew.syncOnCommitCount++;
                        }
                        break;
                    }
                }
            }

            // The context is needed only for the storage join and is released in finally.
            context = spaceEngine.contextPool.acquire();

            /** add the space to the replLog and CacheManager */
            spaceEngine.storage.joinReplicationGroup(context, spaceName, replicationPolicy, ownGroup);


            // The appended slot is the last one, so its index is the old array length; the
            // connector receives the same index.
            int newMemberInfoIndex = replInfoIntNew.members.length - 1;
            memberIndexes.put(spaceName, Integer.valueOf(newMemberInfoIndex));

            //get the transmission policy between this member and ownSpace if exists. If not then this member will be added as inactive member.
            ReplicationTransmissionPolicy policy =
                    (ReplicationTransmissionPolicy) transmissionPolicies.get(spaceName);

            //if a transmission policy between ownSpace and this member not exist set this member to be inactive.
            if (policy != null) {
                info.active = true;
                info.syncReplicationMember = policy.isSyncReplication();
                // The new member's target replicator is built as the constructor builds it.
                if (info.syncReplicationMember || policy.isOneWayReplication()) {
                    // Sync and one-way members get a ReplicationCompleter bound to a registered
                    // channel; the channel's boolean is true for one-way members and false for
                    // sync ones.
                    info.oneWay = true;
                    info.targetReplicator = new ReplicationCompleter(this, ownMemberName, spaceName,
                            false, policy, info, replicationPolicy);
                    ReplicationChannel2 channel = new ReplicationChannel2(ownMemberName, spaceName,
                            policy.getProtocolAdaptorClass(), (ReplicationCompleter) info.targetReplicator,
                            !info.syncReplicationMember);
                    channel.setPaused(policy.isOneWayReplication());
                    protocolAdaptor.addParticipant(channel);
                    // As in the constructor, only the first one-way member creates the shared
                    // async replicator.
                    if (!info.syncReplicationMember && oneWayReplicator == null) {
                        oneWayReplicator = new ParallelAsyncReplicator(this, ownMemberName, spaceName,
                                false, policy, info, replicationPolicy);
                        oneWayReplicator.start();
                    }
                } else
                    info.targetReplicator = new ReplicationConnector(this, ownMemberName, spaceName,
                            false, newMemberInfoIndex, policy, info, replicationPolicy);
                // Whichever replicator was chosen is started here.
                info.targetReplicator.start();

                if (policy.m_SyncOnCommit)
                    info.syncOnCommitMember = true;
            }

            // Recomputed from the new holder's count after this member's adjustments.
            this.syncOnCommit = replInfoIntNew.syncOnCommitCount > 0;
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Replicator: Failed to joinReplicationGroup source: " +
                        ownMemberName + " ; target: " + spaceName + ") :" + " group=" +
                        replicationPolicy.m_ReplicationGroupName + " own group=" + ownGroup, e);

            throw new RemoteException("Replicator: Failed to joinReplicationGroup source: " +
                    ownMemberName + " ; target: " + spaceName + ") :" + " group=" +
                    replicationPolicy.m_ReplicationGroupName + " own group=" + ownGroup, e);
        } finally {
            if (context != null) {
                try {
                    spaceEngine.contextPool.release(context);
                } catch (SAException sae) {
                }
            }
        }
    }


    ////////////////////////////////////
    // IReplication Commons interface implementation

    public void setTodoQueueInitKey(String memberName, long todoInitKey, long redoKeyAtInitTime) throws ReplicationException {
        protocolAdaptor.getEventProcessor().getQueue(memberName).initialize(todoInitKey, redoKeyAtInitTime);
    }

    /**
     * Delegates to the adaptor's event processor, which keys heartbeat handlers by member name.
     */
    public void setHeartBeatHandler(String memberName, IHeartBeatHandler sh) throws RemoteException, ReplicationException {
        protocolAdaptor.getEventProcessor().setHeartBeatHandler(memberName, sh);
    }

    /**
     * Calls replicate and never throws: filter errors and unexpected exceptions are logged at
     * SEVERE, and ReplicationException at FINE.
     */
    public void replicateOneWay(Object replEvent, short eventType)
            throws RemoteException {
        try {
            replicate(replEvent, eventType);
        } catch (ReplicationFilterException re) {// Ignore
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "repl-rec-ack : replication filter error.", re);
        } catch (Exception ex) {
            if (ex instanceof ReplicationException) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "rec-ack replication caught exception.", ex);
            } else {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "InternalError: Caught Exception from rec-ack replication. " +
                            "This exception supposed to be sent via HEARTBEAT!", ex);
            }
        }
    }

    /**
     * Dispatches a received event by transport type. Type 1 is a byte array turned into a
     * MulticastEvent and handed to the adaptor. Type 2 is a MarshObject unmarshalled into a
     * MarshalReplEvent and forwarded to the four-argument replicate. Any other type throws
     * InternalSpaceException.
     */
    public void replicate(Object event, short eventType)
            throws TodoQueueInitException,
            RemoteException,
            MissedSequencePacketException,
            UnknownTypeException,
            ReplicationException {
        String sourceSpaceMember;
        Object replEvent;
        Object mo = event;
        long replEventSessionID;
        boolean isCompletionEvent;
        switch (eventType) {
            case 1: // multicast event
                MulticastEvent multicastEvent = null;
                try {
                    // A failed deserialization becomes an InternalSpaceException carrying the
                    // cause.
                    multicastEvent = MulticastEvent.deserializeEvent((byte[]) mo);
                } catch (Exception ex) {
                    throw new InternalSpaceException("Failed to retrieve MulticastEvent from byte-stream.", ex);
                }
                protocolAdaptor.consumePAdaptorEvent(multicastEvent);
                break;
            case 2: // marshalled replication event
                // The pooled convertor is returned in the finally below, even when unmarshalling
                // fails.
                StreamMarshObjectConvertor convertor = (StreamMarshObjectConvertor) marshalPool.acquire();
                MarshalReplEvent mre;
                try {
                    mre = (MarshalReplEvent) convertor.getObject((MarshObject) mo);
                } catch (Exception ex) {
                    throw new InternalSpaceException("Failed to retrieve Replication Event from MarshObject.", ex);
                } finally {
                    marshalPool.release(convertor);
                }
                // Source, event, session id and completion flag are unpacked and passed on
                // unchanged.
                sourceSpaceMember = mre.sourceMember;
                replEvent = mre.replEvent;
                replEventSessionID = mre.replSessionID;
                isCompletionEvent = mre.isCompletionEvent;
                replicate(sourceSpaceMember, replEvent, isCompletionEvent, replEventSessionID);
                break;
            default:
                throw new InternalSpaceException("Unknown ReplicationEvent type: " + eventType);
        }

    }

    /**
     * Same swallowing behaviour as the single-argument variant, and the event is always forwarded
     * as a non-completion event.
     */
    public void replicateOneWay(String sourceMember, Object event, long replEventSessionID)
            throws RemoteException {
        try {
            replicate(sourceMember, event, false, replEventSessionID);
        } catch (ReplicationFilterException re) {// Ignore
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "replication rec-ack : replication filter error." +
                        " The event received from sourceMember: " + sourceMember, re);
        } catch (Exception ex) {
            if (ex instanceof ReplicationException) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "replication rec-ack caught exception from source: " +
                            sourceMember, ex);
            } else {
                if (logger.isLoggable(Level.SEVERE))
                    logger.severe("InternalError: Caught Exception from rec-ack " +
                            "replication. Source: " + sourceMember + " this" +
                            " exception supposed to be sent via HEARTBEAT! Event: " + event);
            }
        }
    }

    /**
     * Every incoming replication path ends in this hand-off to the adaptor's event processing.
     */
    public void replicate(String sourceSpaceMember, Object event,
                          boolean isCompletionEvent, long replSessionID)
            throws TodoQueueInitException,
            MissedSequencePacketException,
            UnknownTypeException,
            ReplicationException {
        protocolAdaptor.processEvent(sourceSpaceMember, event, isCompletionEvent, replSessionID);
    }

    public void dump(String memberName) throws RemoteException {
        try {
            protocolAdaptor.getEventProcessor().getQueue(memberName).dump();
        } catch (ReplicationException re) {
            re.printStackTrace();
        }
    }

    /**
     * Reading under infoLock means a caller never sees a holder while addMemberInfo is replacing
     * it, and waits while a join or leave holds the lock.
     */
    private ReplInfoHolder getCurrentReplInfo() {
        synchronized (infoLock) {
            return replInfo;
        }
    }

    /**
     * Copy-on-write: builds a new holder whose array is one slot longer, copies the same
     * ReplMemberInfo objects and appends the new one. Example: three slots become four, with the
     * new member at index 3. Code still holding the old array keeps a consistent snapshot; the new
     * holder's policy starts null.
     */
    private void addMemberInfo(ReplMemberInfo newMember) {
        synchronized (infoLock) {
            ReplInfoHolder replInfoHolderLoc = replInfo;
            replInfo = new ReplInfoHolder(null,
                    replInfoHolderLoc.memberCount + 1,
                    replInfoHolderLoc.syncOnCommitCount);
            replInfo.members = new ReplMemberInfo[replInfoHolderLoc.members.length + 1];

            System.arraycopy(replInfoHolderLoc.members, 0, replInfo.members,
                    0, replInfoHolderLoc.members.length);
            replInfo.members[replInfoHolderLoc.members.length] = newMember;
        }
    }

    /**
     * Marks the slot in place rather than copying, so older snapshots sharing the ReplMemberInfo
     * see the flag too; removing the same slot twice throws.
     */
    private void removeMemberInfo(int index) {
        synchronized (infoLock) {
            if (replInfo.members[index].removed)
                throw new RuntimeException("removeFromReplInfo: member already removed name= " +
                        replInfo.members[index].memberName);

            replInfo.members[index].removed = true;
            replInfo.memberCount--;
        }
    }

    /**
     * Searches the current holder without infoLock and includes removed slots; it returns null
     * when no slot has that name.
     */
    public ReplicationChannel getTargetReplicator(String targetName) {
        return replInfo.getMemberReplicator(targetName);
    }

    /**
     * Exposed for the nested classes and other callers that log under the replication logger.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Static accessor, used by OperationConsumer for its log messages.
     */
    public static String getOwnMemberName(Replicator replicator) {
        return replicator.ownMemberName;
    }

    /**
     * Static accessor; consumeTake uses it to tell whether a recovery is in progress.
     */
    public static RecoveryValidator getRecoveryValidator(Replicator replicator) {
        return replicator.recoveryValidator;
    }

    /**
     * Returns the holder field directly without taking infoLock.
     */
    public static ReplInfoHolder getReplInfoOf(Replicator replicator) {
        return replicator.replInfo;
    }

    /**
     * Tracks one source member's recovery: each recovered entry UID mapped to the redo key it was
     * recovered at, plus the last key recorded. checkRecovery refuses events from that source
     * until markFinished, then uses isFinalized and isDiscarded to skip events already covered.
     */
    public static final class RecoveryValidator {

        public String sourceMember;

        public HashMap recoveredKeys;
        public long lastRecoveredKey;
        public long finalKey;

        public boolean finished;

        private RecoveryValidator(String sourceMember) {
            this.sourceMember = sourceMember;
            recoveredKeys = new HashMap();
        }

        /**
         * lastRecoveredKey takes this packet's key, so it holds the key of the last call, not the
         * largest; a UID seen again keeps only its newest key.
         */
        public void onRecovered(SyncPacket syncPacket) {
            this.lastRecoveredKey = syncPacket.m_Key;
            recoveredKeys.put(syncPacket.m_UID, Long.valueOf(syncPacket.m_Key));
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "RecoveryValidator-" + sourceMember
                        + " recovered event : " + syncPacket.m_UID
                        + " last target recovered redo-key: " + syncPacket.m_Key);
        }

        /**
         * True when the packet lies beyond the recovered range or no recovered UIDs remain;
         * checkRecovery then drops the validator. Example: last recovered key 50 and packet key 51
         * give true.
         */
        public boolean isFinalized(SyncPacket syncPacket) {
            final boolean result = syncPacket.m_Key > lastRecoveredKey
                    || recoveredKeys.isEmpty();
            if (result) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE,
                            "RecoveryValidator-"
                                    + sourceMember
                                    + " received finalized recovered redo-event: "
                                    + syncPacket.m_UID + " seq: "
                                    + syncPacket.m_Key
                                    + " last recovered redo-key: "
                                    + lastRecoveredKey);
            }
            return result;
        }

        /**
         * A packet whose key is at or below its UID's recovered key becomes opcode 4 and is
         * consumed as a no-op. A later key for that UID removes the UID, so further events for it
         * pass through. UIDs never recovered are untouched.
         */
        public boolean isDiscarded(SyncPacket syncPacket) {
            Long lastRedoKey = (Long) recoveredKeys.get(syncPacket.m_UID);

            if (lastRedoKey != null) {
                if (syncPacket.m_Key <= lastRedoKey.longValue()) {
                    syncPacket.m_OpCode = 4;
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE,
                                "RecoveryValidator-"
                                        + sourceMember
                                        + " discarded already "
                                        + "recovered event: "
                                        + syncPacket.m_UID
                                        + " seq: "
                                        + syncPacket.m_Key
                                        + ". lastRedoKey: "
                                        + lastRedoKey);
                    return true;
                } else {
                    recoveredKeys.remove(syncPacket.m_UID);
                }
            }

            return false;
        }

        /**
         * Compares by equals, so the validator's own source name must not be null.
         */
        public boolean isFromMember(String memeber) {
            return sourceMember.equals(memeber);
        }

        public long getFinalKey() {
            return finalKey;
        }

        /**
         * True once every recovered UID has been matched by a later event or none was recorded.
         */
        public boolean hasNoPending() {
            return recoveredKeys.isEmpty();
        }

        public boolean isFinished() {
            return finished;
        }

        public void markFinished() {
            this.finished = true;
        }

    }

    /*
     * Consumes replicated operations on the local space.
     */
    private final class OperationConsumer {

        /**
         * Each consume method returns true when it did not run an engine operation carrying the
         * RedoConfirmation, because the packet was skipped or failed in a logged way; consumeEvent
         * then records the key itself. A false return means the engine call ran with that
         * confirmation.
         */
        public final Replicator replicator = Replicator.this;

        private OperationConsumer() {

        }

        /**
         * Persistent packets, when the cache policy is not 1, are not written at all. Otherwise
         * the entry is written with its duration, UID and confirmation, and false is returned. A
         * duplicate UID or a FIFO mismatch is logged, and true is returned.
         */
        public boolean consumeWrite(String sourceMember,
                                    SyncPacket syncPacket,
                                    RedoConfirmation redoConfirmation)
                throws UnknownTypeException,
                UnusableEntryException,
                RemoteException,
                TransactionException {
            try {
                boolean isPersistentPacket = isPersistentPacket(syncPacket);
                boolean free =
                        isPersistentPacket
                                && replicator.spaceEngine.storage
                                .m_CachePolicy != 1;
                if (free)
                    return true;
                replicator.spaceEngine.write(syncPacket.m_Value,
                        null,
                        syncPacket.m_Duration,
                        true,
                        redoConfirmation,
                        syncPacket.m_UID,
                        null,
                        0);
                return false;
            } catch (EntryAlreadyInSpaceException ex) {
                // Duplicates of persistent packets are expected and not logged.
                if (logger.isLoggable(Level.SEVERE) && !isPersistentPacket(syncPacket))
                    logger.log(Level.SEVERE, "Wrong clustered space usage - \n"
                            + " Replicator: Failed to replicate Entry "
                            + syncPacket.m_Classname + " from source space " + " [" + sourceMember
                            + "]"
                            + "\n Reason: Write operation failed, entry with UID: "
                            + ex.getUID() + " already exists in space"
                            + " [" + getOwnMemberName(replicator) + "] space.");
            } catch (InvalidFifoClassException e) {
                // Logged with both sides' FIFO setting: the source's from the packet, the target's
                // from the exception.
                boolean sourceFifo = syncPacket.m_Value.m_FifoOrder;
                boolean targetFifo = e.isFifoClass();

                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE,
                            "Wrong clustered space usage - \n"
                                    + " Replicator: Wrong FIFO mode definition."
                                    + " Entry "
                                    + syncPacket.m_Classname
                                    + " in source: "
                                    + sourceMember
                                    + " member defined as fifo="
                                    + sourceFifo
                                    + " target: "
                                    + getOwnMemberName(replicator)
                                    + " member fifo="
                                    + targetFifo
                                    + "\nThis entry: "
                                    + syncPacket.m_Classname
                                    + " has been written with the a different FIFO MetaDataEntry"
                                    + " to [" + sourceMember + "]"
                                    + " and [" + getOwnMemberName(replicator) + "]"
                                    + " spaces.", e);
            }

            return true;
        }

        /**
         * Takes the entry identified by the packet, building an EntryPacket from the UID when the
         * packet carries no value. A null answer or one holding the entry means the take went
         * through, so false. An answer without an entry means a transaction lock held it, which is
         * logged, and true is returned.
         */
        public boolean consumeTake(String sourceMember,
                                   SyncPacket syncPacket,
                                   RedoConfirmation redoConfirmation)
                throws RemoteException,
                TransactionException,
                UnusableEntryException,
                UnknownTypeException {
            //in case of external data source we may not get here the write packet, only take
            try {
                // A UID-only EntryPacket is used when the packet carries no value.
                EntryPacket entryToTake = syncPacket.m_Value == null ? new EntryPacket(syncPacket.m_UID, 0) : syncPacket.m_Value;
                // in case of external cache and data source make sure we receive
                // a valid entry packet
                if (isPersistentPacket(syncPacket) && entryToTake.m_ClassName == null) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.severe("Wrong clustered space usage - \n"
                                + " When using an external data-source in conjunction"
                                + " with replication, verify that <external-data-source>"
                                + " is set to 'true' in cluster xml.");
                    // free for space eviction
                    return true;
                }

                AnswerPacket answerPacket = replicator.spaceEngine.readOrTake(entryToTake,
                        null,
                        0,
                        true,
                        true,
                        null,
                        0,
                        null,
                        false,
                        null,
                        true,
                        redoConfirmation,
                        0,
                        0);

                // An answer packet with no entry inside falls through to the lock message below.
                if (answerPacket == null || answerPacket.m_EntryPacket != null)
                    return false;

                if (logger.isLoggable(Level.SEVERE) && !isPersistentPacket(syncPacket))
                    logger.severe("Wrong clustered space usage - \n"
                            + " Replicator: Take operation failed "
                            + "Entry UID: " + syncPacket.m_UID
                            + " locked under transaction in target"
                            + " [" + getOwnMemberName(replicator) + "] space.");
            } catch (EntryNotInSpaceException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    // A missing entry is logged at SEVERE only outside recovery, when the policy
                    // replicates original state and there is no external data source; FINE applies
                    // only when SEVERE logging is off.
                    if (getRecoveryValidator(replicator) == null
                            && getReplInfoOf(replicator).replicationPolicy.isReplicateOriginalState()) {
                        if (!replicator.spaceEngine.storage.isExternalDataSource())
                            logger.severe("Wrong clustered space usage - \n"
                                    + " Replicator: Take operation failed "
                                    + "Entry [UID: " + syncPacket.m_UID
                                    + ", SeqKey: " + syncPacket.m_Key
                                    + "] doesn't exists in target"
                                    + " [" + getOwnMemberName(replicator)
                                    + "] space.");
                    }
                } else {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("Wrong clustered space usage - \n"
                                + " Replicator: Take operation failed "
                                + "Entry UID: " + syncPacket.m_UID
                                + " doesn't exists in target"
                                + " [" + getOwnMemberName(replicator) + "] space.");
                }
            }

            return true;
        }

        /**
         * Registers the replicated notify template with the packet's listener, handback, notify
         * type, match codes and token field, and always returns false. Failures propagate to
         * consumeEvent.
         */
        public boolean consumeWriteWithNotify(String sourceMember,
                                              SyncPacket syncPacket,
                                              RedoConfirmation redoConfirmation)
                throws RemoteException,
                TransactionException,
                UnusableEntryException,
                UnknownTypeException {
            replicator.spaceEngine.registerNotify(syncPacket.m_Value,
                    null,
                    syncPacket.m_RemoteListener,
                    syncPacket.m_Duration,
                    syncPacket.m_Handback,
                    true,
                    redoConfirmation,
                    syncPacket.m_UID,
                    syncPacket.m_NotifyType,
                    null,
                    syncPacket.m_ExtendedMatchCodes,
                    0,
                    syncPacket.m_TokenField);

            return false;
        }

        /**
         * Clears the packet's version id before applying it. A persistent packet, when the cache
         * policy is not 1 and the storage does not support update, is handled as a take. Otherwise
         * the engine update is applied, with the same answer rules as consumeTake.
         */
        public boolean consumeUpdate(String sourceMember,
                                     SyncPacket syncPacket,
                                     RedoConfirmation redoConfirmation)
                throws RemoteException,
                UnusableEntryException,
                UnknownTypeException,
                TransactionException {
            // Dereferences the packet value before any check, so an update packet must carry one.
            syncPacket.m_Value.m_VersionID = 0;

            try {
                boolean isPersistentPacket = isPersistentPacket(syncPacket);
                if (isPersistentPacket
                        && replicator.spaceEngine.storage.m_CachePolicy != 1
                        && !replicator.spaceEngine.storage.isUpdateSupported()) {
                    return consumeTake(sourceMember, syncPacket, redoConfirmation);
                }
                AnswerPacket answerPacket = replicator.spaceEngine.update(syncPacket.m_Value,
                        null,
                        syncPacket.m_Duration,
                        0,
                        null,
                        0,
                        null,
                        false,
                        true,
                        redoConfirmation,
                        0,
                        0);
                // A null answer or one holding the entry counts as applied, so false; an empty
                // answer means a transaction lock, which is logged.
                if (answerPacket == null || answerPacket.m_EntryPacket != null)
                    return false;
                if (logger.isLoggable(Level.SEVERE) && !isPersistentPacket(syncPacket))
                    logger.severe("Wrong clustered space usage - \n"
                            + " Replicator: Update operation failed "
                            + "Entry UID: " + syncPacket.m_UID
                            + " locked under transaction in target"
                            + " [" + getOwnMemberName(replicator) + "] space.");
            } catch (EntryNotInSpaceException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Wrong clustered space usage - \n"
                            + " Replicator: Update operation failed "
                            + "Entry UID: " + syncPacket.m_UID
                            + " doesn't exists in target"
                            + " [" + getOwnMemberName(replicator) + "] space.");
                }
            }
            return true;
        }

        /**
         * Cancels the lease by UID, class name and object type; success returns false. An unknown
         * lease returns true, logged as a warning unless the class is the cluster-view PingEntry.
         */
        public boolean consumeCancelLease(String sourceMember,
                                          SyncPacket syncPacket,
                                          RedoConfirmation redoConfirmation) {
            try {
                replicator.spaceEngine.expirationManager.cancelLease(syncPacket.m_UID,
                        syncPacket.m_Classname, syncPacket.m_ObjectType,
                        true, redoConfirmation);
                return false;
            } catch (UnknownLeaseException e) {
                if (ServiceManagerImpl.PingEntry.class.getName().equals(syncPacket.m_Classname))
                    return true;
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Replicator: " + e.getClass().getName() +
                            ". Failed to cancel Entry lease: " + syncPacket.m_Classname +
                            " UID: " + syncPacket.m_UID + " in target" +
                            " [" + getOwnMemberName(replicator) + "] space." + "\nThis entry might" +
                            " be already expired or canceled.");
            }
            return true;
        }

        /**
         * Same pattern as consumeCancelLease, renewing with the packet's duration instead of
         * cancelling.
         */
        public boolean consumeRenewLease(String sourceMember,
                                         SyncPacket syncPacket,
                                         RedoConfirmation redoConfirmation) {
            try {
                replicator.spaceEngine.expirationManager.renewLease(syncPacket.m_UID,
                        syncPacket.m_Classname, syncPacket.m_ObjectType,
                        syncPacket.m_Duration, true,
                        redoConfirmation);
                return false;
            } catch (UnknownLeaseException e) {
                if (ServiceManagerImpl.PingEntry.class.getName().equals(syncPacket.m_Classname))
                    return true;
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Replicator: " + e.getClass().getName() +
                            ". Failed to renew Entry lease: " + syncPacket.m_Classname +
                            " UID: " + syncPacket.m_UID + " in target" +
                            " [" + getOwnMemberName(replicator) + "] space." + "\nThis entry might" +
                            " be already expired or canceled.");
            }
            return true;
        }

        /**
         * True only when the storage is a persistent cache over an external data source and the
         * entry is not transient; a packet with no value counts as not transient.
         */
        private boolean isPersistentPacket(SyncPacket syncPacket) {
            final boolean isTransient = syncPacket.m_Value != null
                    && syncPacket.m_Value.m_Transient;

            return (replicator.spaceEngine.storage.isPersistentCache() && replicator.spaceEngine.storage.isExternalDataSource() && !isTransient);
        }
    }

    /**
     * Snapshot of group membership. members keeps removed slots in place, memberCount counts the
     * others, and policy and sync-on-commit count travel with it. addMemberInfo replaces the
     * holder and removeMemberInfo edits it in place, both under infoLock.
     */
    final static class ReplInfoHolder {
        public ReplMemberInfo[] members;
        public int memberCount;
        // keep track of the number of sync-on-commit targets as an
        // optimization for synchronous-on-commit spaces, to avoid scanning
        // through the table all the time.
        public int syncOnCommitCount;
        public ReplicationPolicy replicationPolicy;

        public ReplInfoHolder() {
        }

        /**
         * Takes the given array, possibly null, without copying; addMemberInfo passes null and
         * assigns its own array right after.
         */
        public ReplInfoHolder(ReplMemberInfo[] otherMembers,
                              int otherMemberCount,
                              int otherSyncOnCommit) {
            members = otherMembers;
            memberCount = otherMemberCount;
            syncOnCommitCount = otherSyncOnCommit;
        }

        /**
         * Linear scan by name over every slot, removed ones included; null when no slot matches.
         */
        public ReplicationChannel getMemberReplicator(String targetMemberName) {
            for (ReplMemberInfo mi : members) {
                if (mi.memberName.equals(targetMemberName))
                    return mi.targetReplicator;
            }
            return null;
        }
    }

    /**
     * Per-target state held in one holder slot. The same instance is shared by every holder
     * snapshot and by the target replicator built for it, and several reads of active synchronize
     * on it.
     */
    public final static class ReplMemberInfo {
        public ReplicationChannel targetReplicator;
        /**
         * Read by waitForSyncOnCommit to decide whether a target is worth waiting on.
         */
        public boolean replicating;
        /**
         * True once a transmission policy gives the member a replicator; cleared by close and
         * removeFromGroup.
         */
        public boolean active;
        public boolean syncOnCommitMember;

        public String memberName;
        /**
         * Set once by removeMemberInfo; the slot is never reused, and a second removal throws.
         */
        public boolean removed;
        public boolean syncReplicationMember;
        /**
         * True for members driven by a ReplicationCompleter through a channel; redoLogUpdated does
         * not wake them.
         */
        public boolean oneWay;

        public ReplMemberInfo() {
        }

        public ReplMemberInfo(ReplicationChannel targetReplicator) {
            this.targetReplicator = targetReplicator;
        }
    }
}
