/*
 * Holds the sync-replication settings as public fields with defaults, read through plain getters
 * and printed by getDump. Nothing here checks ranges, so a minimum pool size above its maximum, or
 * a zero timeout, is kept as given.
 */
package com.torvelio.core.cluster.sync_replication;

import java.io.Serializable;

/**
 * Settings of synchronous replication in a replication group: the unicast and multicast
 * channels, their thread pools and the timeouts of the target's todo queue, responses,
 * acknowledgements and heart-beats. Times are in milliseconds.
 */
public class SyncReplPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null and 0 until set, since these two have no default.
     */
    public String multicastIpGroup;
    public int multicastPort;
    public boolean adaptiveMulticast;
    /**
     * Pool bounds default to a minimum of 4 and a maximum of 16 threads, for both the multicast
     * and the unicast pool.
     */
    public int multicastMinThreadPoolSize = 4;
    public int multicastMaxThreadPoolSize = 16;
    public int unicastMinThreadPoolSize = 4;
    public int unicastMaxThreadPoolSize = 16;

    public long todoQueueTimeout = 1500;
    public long responseTimeout = 5000;
    public long ackIntervalTime = 500;
    public long asyncOneWayHeartBeatInterval = 500;
    public long asyncIntervalToCheck = 500;

    /**
     * False by default, as no initializer is given.
     */
    public boolean holdTxnLockUntilSyncReplication;

    public String getMulticastIpGroup() {
        return multicastIpGroup;
    }

    public int getMulticastPort() {
        return multicastPort;
    }

    public boolean isAdaptiveMulticast() {
        return adaptiveMulticast;
    }

    public int getMulticastMinThreadPoolSize() {
        return multicastMinThreadPoolSize;
    }

    public int getMulticastMaxThreadPoolSize() {
        return multicastMaxThreadPoolSize;
    }

    public int getUnicastMinThreadPoolSize() {
        return unicastMinThreadPoolSize;
    }

    public int getUnicastMaxThreadPoolSize() {
        return unicastMaxThreadPoolSize;
    }

    public long getTodoQueueTimeout() {
        return todoQueueTimeout;
    }

    public long getResponseTimeout() {
        return responseTimeout;
    }

    public long getAckIntervalTime() {
        return ackIntervalTime;
    }

    public long getAsyncOneWayHeartBeatInterval() {
        return asyncOneWayHeartBeatInterval;
    }

    public long getAsyncIntervalToCheck() {
        return asyncIntervalToCheck;
    }

    public boolean isHoldTxnLockUntilSyncReplication() {
        return holdTxnLockUntilSyncReplication;
    }

    public String getDump() {
        return "SyncReplPolicy:"
                + "\n\tmulticast-ip-group       : " + multicastIpGroup
                + "\n\tmulticast-port           : " + multicastPort
                + "\n\tadaptive-multicast       : " + adaptiveMulticast
                + "\n\tmulticast-pool (min/max) : " + multicastMinThreadPoolSize + "/" + multicastMaxThreadPoolSize
                + "\n\tunicast-pool (min/max)   : " + unicastMinThreadPoolSize + "/" + unicastMaxThreadPoolSize
                + "\n\ttodo-queue-timeout       : " + todoQueueTimeout
                + "\n\tresponse-timeout         : " + responseTimeout
                + "\n\tack-interval             : " + ackIntervalTime
                + "\n\tasync-one-way-heartbeat  : " + asyncOneWayHeartBeatInterval
                + "\n\tasync-interval-to-check  : " + asyncIntervalToCheck
                + "\n\thold-txn-lock            : " + holdTxnLockUntilSyncReplication;
    }
}
