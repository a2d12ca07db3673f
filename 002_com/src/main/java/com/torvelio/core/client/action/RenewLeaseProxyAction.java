/*
 * Carries one lease and its requested duration to the space, and holds the granted durations once
 * setResults is called.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.AbstractSpaceProxy;

import java.util.List;

import net.jini.core.lease.Lease;

/**
 * Renews one lease; the results list the durations the space granted.
 */
public class RenewLeaseProxyAction extends AbstractProxyAction {

	private final Lease _lease;
	private final long _duration;
	/**
	 * Null until setResults is called.
	 */
	private List<Long> _results = null;

	public RenewLeaseProxyAction(AbstractSpaceProxy proxy, Lease lease, long duration) {
		super(proxy);
		_lease = lease;
		_duration = duration;
	}

	public Lease getLease() {
		return _lease;
	}

	/**
	 * @return the requested duration
	 */
	public long getDuration() {
		return _duration;
	}

	public List<Long> getResults() {
		return _results;
	}

	public void setResults(List<Long> results) {
		// Replaces any earlier results; a null list makes getResults report no result again.
		_results = results;
	}
}
