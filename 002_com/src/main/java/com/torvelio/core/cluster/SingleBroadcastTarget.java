/*
 * Ties a broadcast target to one member index and hands out that member only while it reports
 * itself available.
 */
package com.torvelio.core.cluster;

import com.mileren.cluster.loadbalance.GroupMember;
import com.mileren.cluster.loadbalance.LoadBalanceBroadcastInfo;

public class SingleBroadcastTarget extends BroadcastTarget {
    private int _member;

    public SingleBroadcastTarget(LoadBalanceBroadcastInfo multiTargetsGatherInfo, int target, int member) {
        super(multiTargetsGatherInfo, target);
        _member = member;
    }

    public int getMember() {
        return _member;
    }

    public void setMember(int member) {
        _member = member;
    }

    public GroupMember getAvailableMemberForBroadcast() {
        // The member is looked up by target number and member index; callers get null instead of
        // the member when it is unavailable.
        GroupMember mem = get_mLoadBalanceBroadcastInfo().getMember(getTargetNumber(), getMember());
        if (mem.isAvailable())
            return mem;
        return null;
    }

}
