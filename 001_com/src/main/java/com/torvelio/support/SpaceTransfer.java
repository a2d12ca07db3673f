/*
 * Starts a space transfer in the cluster manager on construction, collects packets through
 * addPackets, then in finish ends the transfer and cancels each collected packet in the space by
 * UID, class name and object type.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;

import java.util.LinkedList;
import java.util.List;

/**
 * Tracks sending a space from sourceId to targetId. Packets collected during the transfer are
 * cancelled in the space when it finishes.
 */
public class SpaceTransfer {
    private final LinkedList pendingPackets = new LinkedList();
    private final int sourceId;
    private final int targetId;
    private final DynamicClusterSpace context;
    private final String spaceName;

    public SpaceTransfer(String spaceName, int sourceId, int targetId, DynamicClusterSpace context)
            throws NotLogicOwnerException {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.context = context;
        this.spaceName = spaceName;

        // The transfer starts as soon as the object is built, so a NotLogicOwnerException here
        // leaves no object to finish.
        this.context.clusterManager.startSendingSpace(Integer.valueOf(sourceId),
                Integer.valueOf(targetId));
    }

    public void addPackets(List newpackets) {
        // Every element must be a SyncPacket, since finish casts each one; duplicates are kept and
        // cancelled once per copy.
        pendingPackets.addAll(newpackets);
    }

    public void finish()
            throws NotLogicOwnerException {
        context.clusterManager.finishSendingSpace(spaceName, Integer.valueOf(sourceId), targetId);

        // Cancelling runs only after finishSendingSpace returns; if that throws, no packet is
        // cancelled.
        for (SyncPacket packet : (LinkedList<SyncPacket>) pendingPackets) {
            try {
                context.space.cancel(packet.m_UID, packet.m_Classname, packet.m_ObjectType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
