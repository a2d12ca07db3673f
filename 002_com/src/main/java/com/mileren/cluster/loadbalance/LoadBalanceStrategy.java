/*
 * Serializable pair holding the routing strategy and the failover strategy of a load balance
 * group. Both have no defaults and stay null until their setters are called.
 */
package com.mileren.cluster.loadbalance;

import java.io.Serializable;

/**
 * 
 * Represents and load balance strategy
 *
 */
public class LoadBalanceStrategy implements Serializable{
	private RoutingStrategy _routing;
	private FailoverStrategy _failover;
	public RoutingStrategy getRouting() {
		return _routing;
	}
	
	public void setRouting(RoutingStrategy readInfo) {
		this._routing = readInfo;
	}
	
	public FailoverStrategy getFailover() {
		return _failover;
	}
	
	public void setFailover(FailoverStrategy readFO) {
		this._failover = readFO;
	}
}
