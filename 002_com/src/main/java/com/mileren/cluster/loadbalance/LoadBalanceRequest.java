/*
 * Holds the mutable state for sending one operation to a single cluster member. This includes the
 * operation, the chosen target, the transaction holder, the local transaction lease time, retry
 * counters, broadcast data and a scatter target. Callers fill and read it through its accessors.
 * beforeOperation is a hook that the multi-member subclass overrides.
 */
package com.mileren.cluster.loadbalance;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.ScatterTarget;

/**
 * 
 * This class holds the information for the next command to single member 
 *
 */
public class LoadBalanceRequest {
	private JSpaceClusteredProxy.XtnProxyHolder _transactionHolder;
	/**
	 * Starts as an empty target, so the getter returns a non-null object until a setter passes
	 * null.
	 */
	private LoadBalanceTarget _loadBalanceTarget = new LoadBalanceTarget();
	/**
	 * True until a caller clears it; nothing in this class changes it except the setter.
	 */
	private boolean _firstIteration = true;
	private long _localXtnLeaseTime;
	private int retryInActiveException;
	/**
	 * Public, and MultipleLoadBalanceRequest.beforeOperation reads it directly; it may stay null.
	 */
	public ScatterTarget _scatterTarget;
	private BroadcastData _broadcastData = new BroadcastData();
	private LoadBalanceOperation _operation;
	/**
	 * Starts at 0 and changes only through setRetries.
	 */
	private int _retries;

	public LoadBalanceRequest(LoadBalanceOperation operation){
		_operation = operation;
	}

	/**
	 * Does nothing for a single-member request; MultipleLoadBalanceRequest overrides it to fill in
	 * per-target hash codes.
	 */
	public void beforeOperation() {

	}
	public void setTransactionHolder(JSpaceClusteredProxy.XtnProxyHolder transactionHolder) {
		_transactionHolder = transactionHolder;
	}
	public JSpaceClusteredProxy.XtnProxyHolder getTransactionHolder() {
		return _transactionHolder;
	}
	public void setLoadBalanceTarget(LoadBalanceTarget loadBalanceTarget) {
		_loadBalanceTarget = loadBalanceTarget;
	}
	public LoadBalanceTarget getLoadBalanceTarget() {
		return _loadBalanceTarget;
	}
	public void setFirstIteration(boolean firstIteration) {
		_firstIteration = firstIteration;
	}
	public boolean isFirstIteration() {
		return _firstIteration;
	}
	public void setBroadcastData(BroadcastData broadcastData) {
		_broadcastData = broadcastData;
	}
	public BroadcastData getBroadcastData() {
		return _broadcastData;
	}
	public void setLocalXtnLeaseTime(long localXtnLeaseTime) {
		_localXtnLeaseTime = localXtnLeaseTime;
	}
	public long getLocalXtnLeaseTime() {
		return _localXtnLeaseTime;
	}
	public void setRetryInActiveException(int retryInActiveException) {
		this.retryInActiveException = retryInActiveException;
	}
	public int getRetryInActiveException() {
		return retryInActiveException;
	}
	public LoadBalanceOperation getOperation() {
		return _operation;
	}
	public void setOperation(LoadBalanceOperation operation) {
		_operation = operation;
	}

	public int getRetries() {
		return _retries;
	}
	public void setRetries(int retries) {
		this._retries = retries;
	}

}
