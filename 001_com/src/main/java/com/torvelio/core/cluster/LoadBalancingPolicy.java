/*
 * A serializable holder of a load-balancing group's settings, read directly through public fields.
 * These fields are the group's identity and members, the balancer class to load, the ownership and
 * broadcast switches, and one LoadBalancingPolicyDescription per operation kind. getOperationName
 * turns a proxy operation code into readable text using the LoadBalanceOperation constants.
 */
package com.torvelio.core.cluster;

import com.mileren.cluster.loadbalance.LoadBalanceOperation;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * The load-balancing policy of a load-balancing group: its members, the load-balancer class and
 * the policy per operation (read, write, take, notify), each falling back to the default one.
 */
public class LoadBalancingPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    /** When an operation is sent to all the group's members instead of one. */
    public enum BroadcastCondition {
        /** never broadcast */
        BROADCAST_DISABLED,
        /** broadcast when the hashed values of the template are null */
        BROADCAST_IF_NULL_VALUES,
        /** always broadcast */
        ALWAYS_BROADCAST
    }

    public String loadBalanceGroupName;
    public List<String> loadBalanceGroupMembersNames;
    /**
     * A raw List, unlike the typed names list above, so its element type is not fixed here.
     */
    public List loadBalanceGroupMembersURLs;

    /** class name of the ILoadBalance implementation */
    public String m_ImplementationClassName;
    /** route an operation by entry UID to the member that owns the entry */
    public boolean m_ApplyOwnership;
    /** no broadcast of read, take and notify to all the members */
    public boolean m_DisableMultiSpacesBroadcast;

    public LoadBalancingPolicyDescription m_DefaultPolicy;
    public LoadBalancingPolicyDescription m_ReadOperationsPolicy;
    public LoadBalancingPolicyDescription m_WriteOperationsPolicy;
    public LoadBalancingPolicyDescription m_TakeOperationsPolicy;
    public LoadBalancingPolicyDescription m_NotifyOperationsPolicy;

    /**
     * Readable name of a proxy operation code (1 write, 2 read, 3 read if exists, 4 take, 5 take
     * if exists, 6 notify, 7 count, 8 clear, 9 write multiple, 10 read multiple, 11 take multiple,
     * 12 update, 13 update multiple, 14 renew, 15 cancel).
     */
    public static String getOperationName(int operationCode) {
        // Maps code c to operations[c - 1], which relies on the LoadBalanceOperation constants
        // being declared in operation-code order starting at code 1.
        LoadBalanceOperation[] operations = LoadBalanceOperation.values();
        // Codes outside 1..values().length, including 0 and negatives, give a generic text instead
        // of throwing. Example: with 15 constants, code 16 gives "operation code 16" and code 4
        // gives the name of operations[3].
        if (operationCode < 1 || operationCode > operations.length)
            return "operation code " + operationCode;
        return operations[operationCode - 1].getOperationName();
    }

    /**
     * The load-balancing policy of one kind of operation.
     */
    public static class LoadBalancingPolicyDescription implements Serializable {
        private static final long serialVersionUID = 1L;

        /** round-robin, fixed-by-hash, hash-based, weighted-round-robin, weighted-hash,
         * select-by-priority or local-space */
        public String m_PolicyType;
        /** policy parameters: member name -> weight or priority */
        public Properties m_Properties;
        /**
         * Each new description starts with BROADCAST_IF_NULL_VALUES, so one built without setting
         * this field broadcasts when the template's hashed values are null.
         */
        public BroadcastCondition m_BroadcastCondition = BroadcastCondition.BROADCAST_IF_NULL_VALUES;
    }
}
