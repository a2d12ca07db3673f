/*
 * Carries one replication request to a named target node along with its event, payload and result,
 * and lets threads hand off completion through a one-shot signal flag guarded by the object's
 * monitor. A worker calls signal when done, or getReplicator signals at once with a connection
 * error when no target replicator exists; the waiting thread then reads result.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.cluster.sync_replication.ISyncReplicationEventControler;
import com.torvelio.core.cluster.sync_replication.MulticastEvent;
import com.torvelio.kernel.lrmi.MarshObject;

import java.rmi.ConnectException;

public class ReplicationChannel2 implements Cloneable {
    public String name;
    public String nodeName;
    public String groupName;
    public ISyncReplicationEventControler controller;
    public ISyncReplication replicator;
    public boolean paused = false;
    public boolean synchronous;
    public MulticastEvent event;
    public MarshObject payload;
    public Object context;
    public Object result;
    public long timestamp;
    public String description;
    private boolean signaled;

    public final ConnectException unavailableError;

    public ReplicationChannel2(String name, String nodeName, String groupName,
                               ISyncReplicationEventControler controller, boolean synchronous) {
        this.name = name;
        this.nodeName = nodeName;
        this.groupName = groupName;
        this.controller = controller;
        this.synchronous = synchronous;
        // Built once with the node name given here, so later changes to nodeName are not reflected
        // in the message.
        unavailableError = new ConnectException("Replicator of " + nodeName + " node is not available.");
    }

    // "await until signaled"
    public synchronized void awaitSignal() {
        try {
            // Loops to ride out spurious wakeups; an interrupt ends the wait early and the flag is
            // still cleared below, so the method can return without a signal having arrived.
            while (!signaled)
                wait();
        } catch (InterruptedException ignore) {
        }

        signaled = false;
    }

    // "await until signaled" with timeout
    public synchronized void awaitSignalTimeout(long timeout) {
        try {
            // Waits once and does not clear the flag, so callers check isSignaled afterwards; a
            // timeout of 0 waits with no time limit.
            if (!signaled)
                wait(timeout);
        } catch (InterruptedException ignore) {
        }
    }

    // "is signaled without await"
    public synchronized boolean isSignaled() {
        return signaled;
    }

    // "signal"
    public void signal() {
        synchronized (this) {
            signaled = true;
            // notify wakes only one waiting thread.
            notify();
        }
    }

    // "clear a signal left from an earlier dispatch"
    public synchronized void resetSignal() {
        signaled = false;
    }

    public Object getResult() {
        return result;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setController(ISyncReplicationEventControler controller) {
        this.controller = controller;
    }

    public ISyncReplication getReplicator() {
        replicator = controller.getTargetSyncReplicator();
        if (replicator == null) {
            // The waiting thread finds this exception through getResult in place of a replicator
            // result.
            result = unavailableError;
            signal();
        }
        return replicator;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getName() {
        return name;
    }

    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the copy shares controller, event, payload
            // and the error object, and starts with the same signaled flag.
            return super.clone();
        } catch (CloneNotSupportedException ce) {
            throw new InternalError(); // will never happened
        }
    }
}
