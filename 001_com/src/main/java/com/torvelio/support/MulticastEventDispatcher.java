package com.torvelio.support;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.sync_replication.IMulticastEventListener;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.MulticastEvent;
import com.torvelio.core.cluster.sync_replication.UnknownEventException;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches replication packets to the destination members of this cluster group via multicast.
 * If the multicast send of a {@link MulticastEvent} does not succeed it falls back to unicast. Each
 * request is associated with its own {@link ReplicationChannel2}, which is signaled when the reply
 * arrives or when the response timeout expires. A timestamp based algorithm is used to poll all
 * the replies within their appropriate timeouts.
 */
public class MulticastEventDispatcher extends ReplicationDispatcher implements IMulticastEventListener {
    private MulticastEventManager eventManager;
    /**
     * Maps each target node name to its pending requests. Entries are only added, in
     * registerRequests; this class never removes them.
     */
    private ConcurrentHashMap requestsByTarget;
    private UnicastSyncReplDispatcher unicast;

    private long responseTimeout;

    private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    static final class MulticastResponseTimeoutException extends MissedSequencePacketException {
        private static final long serialVersionUID = 1L;

        public MulticastResponseTimeoutException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Pending requests for one target node, keyed by event UID. Each value is the channel waiting
     * for that event's reply.
     */
    private static final class TargetRequestInfo {
        //<requestUid, ReplicationChannel>
        public HashMap requests = new HashMap();

        public TargetRequestInfo() {
            super();
        }

        public synchronized void addRequest(String requestUID, ReplicationChannel2 channel) {
            requests.put(requestUID, channel);
            // The channel keeps its request UID so awaitReplies can remove the request when it
            // times out.
            channel.description = requestUID;
        }

        public synchronized ReplicationChannel2 removeRequest(String requestUID) {
            return (ReplicationChannel2) requests.remove(requestUID);
        }

        public synchronized ReplicationChannel2 getRequest(String requestUID) {
            return (ReplicationChannel2) requests.get(requestUID);
        }
    }

    public MulticastEventDispatcher(ClusterPolicy clusterPolicy, MulticastEventManager eventManager) {
        super(clusterPolicy);
        this.eventManager = eventManager;
        requestsByTarget = new ConcurrentHashMap();
        responseTimeout = eventManager.syncReplPolicy.getResponseTimeout();
        unicast = new UnicastSyncReplDispatcher(clusterPolicy);
    }

    /**
     * Creates the {@link MulticastEvent} with this sync packet and associates it with the
     * replication channels.
     *
     * @return this {@link MulticastEvent}
     */
    public MulticastEvent registerRequests(ReplicationChannel2[] broadcasts, Object pm, boolean isAckRequired, boolean isFirstAwaitNoTimeout) {
        MulticastEvent mec = eventManager.eventFactory.createEvent(pm, isAckRequired, isFirstAwaitNoTimeout, m_ReplicationSessionID);
        for (int i = 0; i < broadcasts.length; i++) {
            String name = broadcasts[i].nodeName;
            TargetRequestInfo trInfo = (TargetRequestInfo) requestsByTarget.get(name);
            if (trInfo == null) {
                trInfo = new TargetRequestInfo();
                // Two threads may register the first request for the same node at once. The loser
                // adopts the winner's instance, so no request goes into a map that was dropped.
                TargetRequestInfo old = (TargetRequestInfo) requestsByTarget.putIfAbsent(name, trInfo);
                if (old != null)
                    trInfo = old;
            }
            // Clears a signal left from an earlier dispatch so it is not taken as a reply to this
            // one.
            broadcasts[i].resetSignal();
            trInfo.addRequest(mec.eventUID, broadcasts[i]);
        }
        return mec;
    }

    public void dispatchSync(ReplicationChannel2[] channels, Object packet) {
        // No channels are registered for this event, so replies to it are not matched to these
        // channels here.
        MulticastEvent mec = eventManager.eventFactory.createEvent(packet, true, false, m_ReplicationSessionID);
        try {
            boolean success = eventManager.sendEvent(mec);
            if (!success) //unicast fallback
                unicastFallback(mec, channels, packet);
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, new StringBuffer("MulticastEventDispatcher - dispatchAsyncEvent: ").append(MulticastEvent.getEventType(1)).append(" UID: ").append(mec.eventUID).append(" failed.").toString(), e);
            }
        }
    }

    /**
     * Unicast fallback for the case that the packet could not be sent via multicast.
     *
     * @param packet the packet to be sent
     */
    public void unicastFallback(MulticastEvent mec, ReplicationChannel2[] broadcasts, Object packet) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuffer("MulticastEventDispatcher - MulticastEvent packet is too big. Performs unicast transmission. ").append(mec).toString());
        }
        // reuse this event for unicast sending
        int bcLen = broadcasts.length;
        for (int i = 0; i < bcLen; ++i) {
            broadcasts[i].event = mec;
        }
        unicast.dispatchAsync(broadcasts, packet);
    }

    /**
     * Registers the requests and sends the event to all multicast members.
     */
    public void dispatchAsync(ReplicationChannel2[] channels, Object packet) {
        // Requests are registered before sending, so a reply arriving early finds its channel. The
        // paused flag of the first channel applies to the whole batch, so the array must not be
        // empty.
        MulticastEvent mec = registerRequests(channels, packet, false, channels[0].paused);
        try {
            boolean success = eventManager.sendEvent(mec);
            if (!success) //unicast fallback
                unicastFallback(mec, channels, packet);
        } catch (Exception e) {
            // Each channel gets the exception as its result and is signaled, so a waiter does not
            // sit out the timeout.
            for (int i = 0; i < channels.length; i++) {
                channels[i].result = e;
                channels[i].signal();
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE, new StringBuffer("MulticastEventDispatcher - dispatchEvent: ").append(MulticastEvent.getEventType(1)).append(" UID: ").append(mec.eventUID).append(" failed.").toString(), e);
            }
        }
    }

    /**
     * Polls the channels in rounds. On each unsignaled channel it waits up to responseTimeout, and
     * a channel with no reply in time gets a MulticastResponseTimeoutException. The same array is
     * returned.
     */
    public ReplicationChannel2[] awaitReplies(ReplicationChannel2[] channels, boolean acksOnly) {
        int signaled = channels.length;
        while (signaled > 0) {
            signaled = channels.length;
            for (int i = 0; i < channels.length; i++) {
                ReplicationChannel2 channel = channels[i];
                if (channel.isSignaled()) {
                    --signaled;
                    continue; //avoid synchronized block
                }
                // A timestamp of 0 means waiting has not started. fireAckEvent moves the timestamp
                // forward, which extends the deadline.
                if (channel.timestamp == 0)    // first timeout
                    channel.timestamp = SystemTime.timeMillis();
                channel.awaitSignalTimeout(responseTimeout);
                // Time elapsed since the last ack or the first wait. For example, timestamp 1000,
                // now 4500 and responseTimeout 3000 give 3500, so the request has timed out.
                long timerStart = SystemTime.timeMillis() - channel.timestamp;
                // no signal occurred check timeout
                if (!channel.isSignaled() && (timerStart > responseTimeout)) {
                    // lock channel and make sure that the reply hasn't come yet
                    synchronized (channel) {
                        // Rechecked under the channel lock that fireReplyEvent also holds. A reply
                        // or ack that arrived after the first check then wins, and is not
                        // overwritten by the timeout result.
                        timerStart = SystemTime.timeMillis() - channel.timestamp;
                        if (!channel.isSignaled() && (timerStart > responseTimeout)) {
                            // remove the request only if no reply was detected
                            try {
                                // Once the request is removed, a late reply finds no channel and
                                // is dropped as expired.
                                getRequestInfo(channel.nodeName).removeRequest(channel.description);
                            } catch (UnknownEventException ex) {
                                if (_logger.isLoggable(Level.SEVERE)) {
                                    _logger.log(Level.SEVERE, ex.toString(), ex);
                                }
                            }
                            // time out reached -> create rejection result.
                            channel.result = new MulticastResponseTimeoutException("Reply timeout expired. " + "Failed to get multicast reply from TargetMember: " + channel.nodeName + " after : " + responseTimeout + " ms." + " Request UID: " + channel.description);
                            channel.signal();
                            --signaled;
                            if (_logger.isLoggable(Level.FINE)) {
                                ReplicationChannel2 repCh = channel;
                                _logger.fine(new StringBuffer("MulticastEventDispatcher - getReplies: ").append(MulticastEvent.getEventType(1)).append(" UID: ").append(repCh.description).append(" hasn't got no reply from ").append("[").append(repCh.nodeName).append("] after ").append(timerStart).append(" ms.").toString());
                            }
                        }
                    } // end - synchronized
                }
            }
        }
        return channels;
    }

    /**
     * Waits for the replies of the passed <tt>ReplicationChannel</tt> array.
     *
     * @return the passed <tt>ReplicationChannel</tt> array
     */
    public ReplicationChannel2[] filterParticipants(ReplicationChannel2[] brds) {
        return awaitReplies(brds, false);
    }

    /**
     * reset request timer.
     */
    public void fireAckEvent(MulticastEvent multicastEvent) throws UnknownEventException {
        // An ack moves the channel's timestamp forward, so the timeout is measured from the last
        // ack. An unknown source throws UnknownEventException.
        TargetRequestInfo trInfo = getRequestInfo(multicastEvent.sourceName);
        ReplicationChannel2 repChannel = trInfo.getRequest(multicastEvent.eventUID);
        // Null means the request already timed out or was answered.
        if (repChannel == null) {
            // event has expired out removed already
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(new StringBuffer("MulticastEventDispatcher - fireAckEvent: ").append(MulticastEvent.getEventType(1)).append(" UID: ").append(multicastEvent).append(" was expired. ").toString());
            }
            return;
        }
        repChannel.timestamp = SystemTime.timeMillis();
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuffer("MulticastEventDispatcher - fireAckEvent: ").append(multicastEvent).toString());
        }
    }

    /**
     * Stores the reply result and signals the waiting channel.
     */
    public void fireReplyEvent(MulticastEvent reply) throws UnknownEventException {
        TargetRequestInfo trInfo = getRequestInfo(reply.sourceName);
        ReplicationChannel2 repChannel = trInfo.getRequest(reply.eventUID);
        if (repChannel == null) {
            // event has expired out removed already
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(new StringBuffer("MulticastEventDispatcher - fireReplyEvent: ").append(MulticastEvent.getEventType(1)).append(" UID: ").append(reply.eventUID).append(" was expired. ").toString());
            }
            return;
        }
        // signal the channel...
        synchronized (repChannel) {//signal only if no timeout occurred
            if (repChannel.isSignaled())
                return;
            // evaluate the result
            //fire the event
            repChannel.result = reply.eventObj;
            // Removed only after the result is set, under the lock, so a duplicate reply for this
            // UID finds no channel.
            trInfo.removeRequest(reply.eventUID);
            repChannel.signal();
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuffer("MulticastEventDispatcher - fireReplyEvent: ").append(reply).toString());
        }
    }

    /**
     * Throws for a target that has never had a request registered through this dispatcher.
     */
    public TargetRequestInfo getRequestInfo(String targetName) throws UnknownEventException {
        TargetRequestInfo nrInfo = (TargetRequestInfo) requestsByTarget.get(targetName);
        if (nrInfo == null)
            throw new UnknownEventException("MulticastEventDispatcher - getPendingReply: InternalError - TargetMember " + targetName + " never hasn't been initialized by this Dispatcher.");
        return nrInfo;
    }

    /**
     * Only the unicast dispatcher is closed, and pending requests are left as they are. Repeated
     * calls skip it because the field is set to null.
     */
    public void close() {
        if (unicast != null) {
            unicast.close();
            unicast = null;
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(new StringBuffer().append(m_MemberName).append("-MulticastEventDispatcher closed successfully.").toString());
        }
    }
}
