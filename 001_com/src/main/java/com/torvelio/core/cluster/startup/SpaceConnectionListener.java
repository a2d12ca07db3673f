/*
 * Callback pair for connection changes of a replication target; both calls receive the target
 * member's id wrapped in an ObjectHolder.
 */
package com.torvelio.core.cluster.startup;

import com.torvelio.support.ObjectHolder;

import java.util.EventListener;

/**
 * Told when a replication channel connects to its target space and when the target fails; the
 * holder carries the target's member id.
 */
public interface SpaceConnectionListener extends EventListener {
    void onSpaceConnect(ObjectHolder memberId);

    void onSpaceDisconnect(ObjectHolder memberId);
}
