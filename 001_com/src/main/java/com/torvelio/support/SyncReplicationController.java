package com.torvelio.support;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.sync_replication.IEventDispatcher;
import com.torvelio.core.cluster.sync_replication.IProtocolAdaptor;
import com.torvelio.core.cluster.sync_replication.IProtocolAdaptorEventConsumer;
import com.torvelio.core.cluster.sync_replication.ITodoQueueConsumer;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.PAdaptorEvent;
import com.torvelio.core.cluster.sync_replication.ProtocolAdaptorException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is a facade interface for a space engine to sync replication
 * subsystem.
 */

public class SyncReplicationController
        implements IProtocolAdaptorEventConsumer, ITodoQueueConsumer {
    private ReplicationFilterManager filterManager;
    private TodoQueueManager eventProcessor;
    private String ownMemberName;
    private Replicator replicator;
    public ClusterPolicy clusterPolicy;
    private ProtocolAdaptorRegistry protocolAdaptors;

    /**
     * Written only inside close under lock, and read only through isClosed under the same lock.
     */
    private boolean closed;
    private Object lock = new Object();
    /**
     * Raised by addParticipant and lowered by removeParticipant2 before any adaptor work, so the
     * count changes even when that work then fails.
     */
    private volatile int activeParticipants;
    /**
     * Fixed once at construction, in milliseconds from the SystemTime clock.
     */
    private final long creationTime = SystemTime.timeMillis();

    /**
     * SyncReplicationController constructor.
     */
    public SyncReplicationController(String groupName, ClusterPolicy clusterPolicy,
                                     Replicator replicator)
            throws ProtocolAdaptorException, SyncReplicationException {
        this.clusterPolicy = clusterPolicy;

        this.replicator = replicator;
        this.filterManager = replicator.getReplicationFilterManager();

        // Requires clusterPolicy and its m_ReplicationPolicy to be non-null, or construction fails
        // here.
        this.ownMemberName = this.clusterPolicy.m_ReplicationPolicy.m_OwnMemberName;
        this.eventProcessor = new TodoQueueManager(this);
        this.protocolAdaptors = new ProtocolAdaptorRegistry(this);
        // Requests the group's adaptor with type 1 at construction; addParticipant later requests
        // type 2 for a channel's group.
        protocolAdaptors.getAdaptor(groupName, 1);
    }

    /**
     * Passes an incoming event from the given source member to the todo-queue.
     *
     * sourceName - member name which generated the event
     * reliable - whether the packet should be processed in the synchronous (acknowledged) mode
     * sequenceNumber - sequence number of the packet containing the event
     */
    public void processEvent(String sourceName, Object event, boolean reliable,
                             long sequenceNumber)
            throws TodoQueueInitException,
            MissedSequencePacketException, UnknownTypeException, ReplicationException {
        if (isClosed()) {
            throw new SyncReplicationClosedException(
                    "Sync Replication controller closed.");
        }
        boolean eventBulk = event instanceof List;
        // The event is passed as given, whether a single object or a List bulk, together with the
        // source name, reliability flag and sequence number.
        this.eventProcessor.addPacket(sourceName, event, reliable, sequenceNumber);
    }

    /**
     * Process incoming event (consume it from a Protocol-Adaptor's buffer and pass to a low level
     * engine).
     *
     * @see
     * com.torvelio
     * .core.cluster.sync_replication.IProtocolAdaptorEventConsumer
     * #consumePAdaptorEvent( com.torvelio.core.cluster.sync_replication.PAdaptorEvent)
     */
    public Object consumePAdaptorEvent(PAdaptorEvent pa_event)
            throws TodoQueueInitException,
            MissedSequencePacketException, UnknownTypeException, ReplicationException {
        // Adaptor events always enter in non-reliable mode, with the event session id used as the
        // sequence number, and null is always returned.
        processEvent(pa_event.sourceName, pa_event.eventObj, false,
                pa_event.eventSessionID);
        return null;
    }

    public IEventDispatcher addParticipant(ReplicationChannel2 channel)
            throws ProtocolAdaptorException, SyncReplicationException, SyncReplicationClosedException {
        if (isClosed()) {
            throw new SyncReplicationClosedException(
                    "Sync Replication controller closed.");
        }
        activeParticipants++;
        IProtocolAdaptor adaptor = protocolAdaptors.getAdaptor(channel.groupName, 2);//according to group Name and type
        IEventDispatcher dispatcher = adaptor.getEventDispatcher();
        // The channel is registered with that adaptor's dispatcher, and the same dispatcher is
        // returned to the caller.
        dispatcher.addParticipant(channel);
        return dispatcher;
    }

    public final long getCreationTime() {
        return this.creationTime;
    }


    /**
     * @throws SyncReplicationException
     * @throws SyncReplicationClosedException
     */
    public boolean removeParticipant2(ReplicationChannel2 channel)
            throws SyncReplicationException, SyncReplicationClosedException {
        if (isClosed()) {
            throw new SyncReplicationClosedException(
                    "Sync Replication controller closed.");
        }
        activeParticipants--;

        // A group with no adaptor found makes the method return false without touching any
        // dispatcher.
        IProtocolAdaptor adaptor = protocolAdaptors.findAdaptor(channel.groupName);
        if (adaptor != null)
            return adaptor.getEventDispatcher().removeParticipant(channel);
        return false;
    }

    /**
     * The closed check runs before anything is sent. Dispatchers are called in array order, and
     * the first exception stops the rest.
     */
    private void dispatchToAll(IEventDispatcher[] dispatchers, Object data, boolean noAck)
            throws ReplicationException, SyncReplicationClosedException {
        if (isClosed()) {
            throw new SyncReplicationClosedException(
                    "Sync Replication controller closed.");
        }

        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i].dispatchEvent(data, noAck);
        }
    }

    public void dispatch(Object eventObject)
            throws ReplicationException, SyncReplicationClosedException {
        IEventDispatcher[] allDispatchers = protocolAdaptors.getDispatchers();
        // noAck is true here, so the event is sent without collecting any replies.
        dispatchToAll(allDispatchers, eventObject, true);
    }

    /**
     * Sends with acknowledgement to every dispatcher and gathers the channels that replied. With
     * one dispatcher, its replies are returned whatever reliable says. With several, replies are
     * merged only when reliable is true; otherwise, or with no dispatchers at all, the result is
     * null. Example: two dispatchers replying with 2 and 3 channels give an array of 5 when
     * reliable.
     */
    public ReplicationChannel2[] dispatchAndGetReplies(Object eventObject, boolean reliable)
            throws ReplicationException, SyncReplicationClosedException {
        ReplicationChannel2[] allReplies = null;
        IEventDispatcher[] allDispatchers = protocolAdaptors.getDispatchers();
        dispatchToAll(allDispatchers, eventObject, false);
        if (allDispatchers.length == 1)
            return allDispatchers[0].getReplies();

        LinkedList replies = null;
        for (int i = 0; i < allDispatchers.length; i++) {
            ReplicationChannel2[] _replies = allDispatchers[i].getReplies();
            if (reliable) {
                replies = (replies != null ? replies : new LinkedList());
                for (ReplicationChannel2 replic_ch : _replies) {
                    replies.add(replic_ch);
                }
            }
        }

        if (replies != null)
            allReplies = (ReplicationChannel2[]) replies.toArray(new ReplicationChannel2[replies.size()]);
        return allReplies;
    }

    /*------------- ITodoQueueConsumer API --------------*/

    public RedoConfirmation consumeTodoQueueEvent(String sourceName,
                                                  SyncPacket syncPacket)
            throws SyncReplicationException, UnknownTypeException {
        // replicator
        return this.replicator.consumeSyncEvent(sourceName, syncPacket);
    }

    public TodoQueueManager getEventProcessor() {
        return eventProcessor;
    }

    /**
     * Returns true if the controller is closed.
     */
    public boolean isClosed() {
        synchronized (lock) {
            return this.closed;
        }
    }

    /**
     * Close the controller.
     */
    public void close() {
        synchronized (lock) {
            protocolAdaptors.closeAll();
            this.eventProcessor.shutdown();
            this.closed = true;
        }
    }

    public String getName() {
        return ownMemberName;
    }

    /**
     * Returns the number of members registered to receive outgoing notifications
     */
    public int getParticipantCount() {
        return this.activeParticipants;
    }

    /**
     * Returns the last key processed from the specified source member.
     *
     * @param uid : name of the source member
     * @return long key UID.
     */
    public long getLastKeyProcessed(String uid) throws SyncReplicationException {
        // Looks up the redo confirmation for uid using a context from the engine's pool. A missing
        // record throws a RuntimeException that suggests clashing multicast settings, and storage
        // errors become SyncReplicationException.
        OperationContext cacheContext = null;
        ContextPool ctxSource = replicator.spaceEngine.contextPool;

        try {
            // acquire a context
            cacheContext = ctxSource.acquire();

            CacheEngine storedAdapter = replicator.spaceEngine.storage;

            RedoConfirmation redoConfirmation_CR = storedAdapter.getRedoConfirmation(cacheContext, uid);
            if (redoConfirmation_CR == null) {
                String errMsg = ownMemberName + " member received unexpected replication event "
                        + "from source: " + uid + " member.\n"
                        + " In case of multicast replication protocol, the reason might be that member: "
                        + uid + " and member: " + ownMemberName + " were defined with the same multicast parameters - Multicast IP Group and Multicast port.\n"
                        + "Please check multicast setting in cluster config of " + uid + " and " + ownMemberName + " members.";
                throw new RuntimeException(errMsg);
            }
            return redoConfirmation_CR.m_LastKeyProcessed;
        } catch (SAException sae) {
            throw new SyncReplicationException(ownMemberName +
                    "-SyncReplicationController: Failed to get last key processed for " + uid, sae);
        } finally {
            // cacheContext stays null if acquire fails, so release runs only for a context that
            // was acquired, and release errors are ignored.
            if (cacheContext != null) {
                try {
                    ctxSource.release(cacheContext);
                } catch (SAException sae) {
                }
            }
        }
    }


}
