/*
 * A serializable pair of the broadcast target groups and the condition the broadcast depends on.
 * Targets are numbered by their position in targetGroups. getTargetGroup and getGroupNumberOf
 * translate between a target number and the member names in that target's group.
 */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The targets an operation is broadcast to: one group of member names per target (a member and
 * the members replicating it), and the broadcast condition the broadcast depends on.
 */
public class LoadBalanceBroadcastInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** one ArrayList of member names per target */
    private List targetGroups;
    /**
     * Final, while targetGroups can be replaced through setTargetGroups.
     */
    private final LoadBalancingPolicy.BroadcastCondition dependsOn;

    public LoadBalanceBroadcastInfo(List targetGroups, LoadBalancingPolicy.BroadcastCondition dependsOn) {
        this.targetGroups = targetGroups;
        this.dependsOn = dependsOn;
    }

    public List getTargetGroups() {
        return targetGroups;
    }

    public void setTargetGroups(List targetGroups) {
        this.targetGroups = targetGroups;
    }

    /**
     * Member names of one target, in fail-over order.
     */
    public ArrayList getTargetGroup(int targetNumber) {
        // Each element must be an ArrayList or this cast throws ClassCastException; a number
        // outside 0..getNumOfTargets()-1 throws IndexOutOfBoundsException.
        return (ArrayList) targetGroups.get(targetNumber);
    }

    /**
     * @return the number of the target whose group holds the member, -1 when no group does
     */
    public int getGroupNumberOf(String memberName) {
        // Linear scan in target order that returns the first group containing the name, so a
        // member listed in two groups maps to the lower number. Example: groups [[a,b],[c,d]] and
        // memberName d return 1, and e returns -1.
        for (int i = 0; i < targetGroups.size(); i++) {
            if (((List) targetGroups.get(i)).contains(memberName))
                return i;
        }
        return -1;
    }

    public int getNumOfTargets() {
        return targetGroups.size();
    }

    public LoadBalancingPolicy.BroadcastCondition getDependsOn() {
        return dependsOn;
    }
}
