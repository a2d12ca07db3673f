/*
 * Pairs a load-balance broadcast info with a target number, and looks that target's member group
 * up from the info each time it is asked.
 */
package com.torvelio.core.cluster;

import java.util.ArrayList;

/**
 * One target of a broadcast: its number in the broadcast info.
 */
public class BroadcastTarget {
    private final LoadBalanceBroadcastInfo m_LoadBalanceBroadcastInfo;
    private int m_TargetNumber;

    public BroadcastTarget(LoadBalanceBroadcastInfo info, int targetNumber) {
        m_LoadBalanceBroadcastInfo = info;
        m_TargetNumber = targetNumber;
    }

    public int getTargetNumber() {
        return m_TargetNumber;
    }

    public void setTargetNumber(int targetNumber) {
        // Changing the number retargets every later getTargetGroup call, because the group list is
        // never cached here.
        m_TargetNumber = targetNumber;
    }

    /**
     * Member names of this target, in fail-over order.
     */
    public ArrayList getTargetGroup() {
        return m_LoadBalanceBroadcastInfo.getTargetGroup(m_TargetNumber);
    }

    public LoadBalanceBroadcastInfo get_mLoadBalanceBroadcastInfo() {
        return m_LoadBalanceBroadcastInfo;
    }
}
