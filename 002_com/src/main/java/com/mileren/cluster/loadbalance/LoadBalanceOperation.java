/*
 * Lists the space operations a load-balanced cluster request can carry and sorts them into groups.
 * getOperationType reduces each variant to one of four base kinds, getOperationName gives a
 * readable label, isRelevantForOwnershipPolicy marks six of the operations, and fromOrdinal turns
 * an ordinal back into a constant.
 */
package com.mileren.cluster.loadbalance;

/**
 * 
 * Supported space operations
 *
 */
public enum LoadBalanceOperation {
	WRITE,
	READ,
	READIE,
	TAKE, 
	TAKEIE,
	NOTIFY,
	COUNT, 
	CLEAR,
	WRITE_MULTIPLE,
	READ_MULTIPLE,
	TAKE_MULTIPLE,
	UPDATE,
	UPDATE_MULTIPLE,
	RENEW,
	CANCEL;
	
	/**
	 * Reduces variants to their base kind: for example UPDATE_MULTIPLE gives WRITE, COUNT gives
	 * READ and CLEAR gives TAKE. RENEW and CANCEL fall to the default case and throw.
	 */
	public LoadBalanceOperation getOperationType() {
		LoadBalanceOperation op;
		switch(this) {
		case WRITE:
		case WRITE_MULTIPLE:
		case UPDATE:
		case UPDATE_MULTIPLE:
			op = WRITE;
			break;
		case READ:
		case READIE:
		case COUNT:
		case READ_MULTIPLE:
			op = READ;
			break;
		case TAKE:
		case TAKEIE:
		case TAKE_MULTIPLE:
		case CLEAR:
			op = TAKE;
			break;
		case NOTIFY:
			op = NOTIFY;
			break;
		default:
			throw new IllegalArgumentException("Operation type is not defined for operation " + this);
		}
		
		return op;
	}
	
	public String getOperationName() {
		switch (this) {
		case WRITE:
			return "write";
		case WRITE_MULTIPLE:
			return "write multiple";
		case UPDATE:
			return "update";
		case UPDATE_MULTIPLE:
			return "update multiple";
		case READ:
			return "read";
		case READIE:
			return "read if exists";
		case COUNT:
			return "count";
		case READ_MULTIPLE:
			return "read multiple";
		case TAKE:
			return "take";
		case TAKEIE:
			return "take if exists";
		case TAKE_MULTIPLE:
			return "take multiple";
		case CLEAR:
			return "clear";
		case NOTIFY:
			return "notify";
		}
		// Reached only for RENEW and CANCEL, which have no label, so callers can get null here.
		return null;
		
	}
	
	public boolean isRelevantForOwnershipPolicy() {
		return this==READ
		|| this==READIE
		|| this==TAKE
		|| this==TAKEIE
		|| this==UPDATE
		|| this==UPDATE_MULTIPLE;
		// TODO - is WEA relevant?
	}

    /**
     * The ordinal must lie in 0..values().length-1. With the fifteen constants, 14 gives CANCEL
     * and 15 throws.
     */
    public static LoadBalanceOperation fromOrdinal(int ordinal){
        final int numOfEnums = LoadBalanceOperation.values().length;
        if (ordinal<0 || ordinal>=numOfEnums)
            throw new IllegalArgumentException("Illegal  ordinal " + ordinal + " for enum " + LoadBalanceOperation.class);
        LoadBalanceOperation[] operations =LoadBalanceOperation.class.getEnumConstants();
        return operations[ordinal];
    }
}
