/*
 * Built by the load balancer for one multiple-object operation. The constructor sizes the
 * per-object arrays, and each setTargetName call appends a target, so its position is its target
 * number. The caller writes target numbers and hash codes straight into the arrays that the
 * getters return. set_mNumObjectsPerTargets then supplies the count per target.
 */
package com.torvelio.core.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the objects of a multiple operation are scattered over the members: the target members,
 * the target number of each object (-1 for none), the hash code of each object and the number of
 * objects per target.
 */
public class MultiTargetsScatterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** member name of each target, by target number */
    private final List<String> targets = new ArrayList<String>();
    /**
     * Index is the object's position in the operation; the value is an index into targets, or -1
     * when the object has no target.
     */
    private final int[] m_TargetsForObjects;
    private final int[] m_HashCodes;
    /**
     * Not set by the constructor, so getNumObjectsPerTarget throws NullPointerException until
     * set_mNumObjectsPerTargets has been called.
     */
    private int[] m_NumObjectsPerTargets;
    /** the objects are only gathered by hash, not scattered by ownership */
    private final boolean gatherOnly;
    /** all objects go to the first target, sent one after the other */
    private final boolean combineTargets;

    /**
     * numOfObjects fixes both array lengths for good; zero gives empty arrays and a negative value
     * throws NegativeArraySizeException.
     */
    public MultiTargetsScatterInfo(int numOfObjects, boolean gatherOnly, boolean combineTargets) {
        m_TargetsForObjects = new int[numOfObjects];
        m_HashCodes = new int[numOfObjects];
        this.gatherOnly = gatherOnly;
        this.combineTargets = combineTargets;
    }

    public List<String> getTargets() {
        return targets;
    }

    /**
     * Adds the next target.
     */
    public void setTargetName(String memberName) {
        targets.add(memberName);
    }

    public String getTargetName(int targetNumber) {
        return targets.get(targetNumber);
    }

    /**
     * Returns the array itself, not a copy, so writes through it change this object; the same
     * holds for get_mHashCodes.
     */
    public int[] get_mTargetsForObjects() {
        return m_TargetsForObjects;
    }

    public int[] get_mHashCodes() {
        return m_HashCodes;
    }

    public void set_mNumObjectsPerTargets(int[] numObjectsPerTargets) {
        m_NumObjectsPerTargets = numObjectsPerTargets;
    }

    public int getNumObjectsPerTarget(int targetNumber) {
        return m_NumObjectsPerTargets[targetNumber];
    }

    /**
     * True only with two or more targets; a single target, or none at all, is not a multi-space
     * scatter.
     */
    public boolean isMultiSpacesScatter() {
        return targets.size() > 1;
    }

    public boolean isParallelScatteringDisabled() {
        return combineTargets;
    }
}
