/*
 * Carries the leases and per-lease parameters of one renew-all request to the space, and holds the
 * returned list until a caller reads it.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.AbstractSpaceProxy;

import java.util.List;

import net.jini.core.lease.Lease;

/**
 * Renews several leases in one call; each result element is the array the space returned for
 * the leases it renewed (a granted duration or an exception per lease).
 */
public class RenewAllLeaseProxyAction extends AbstractProxyAction {

	private final Lease _lease;
	/**
	 * The arrays are stored as given, parallel to each other.
	 */
	private final String[] _entryUIDs;
	/**
	 * Index i of these arrays and of _entryUIDs describes one lease, so all of them must have the
	 * same length.
	 */
	private final String[] _classNames;
	private final int[] _objectTypes;
	private final long[] _durations;
	/**
	 * Null until setResult is called.
	 */
	private List<Object[]> _result = null;

	/**
	 * Stores the arrays themselves, not copies, so later changes by the caller show through the
	 * getters.
	 */
	public RenewAllLeaseProxyAction(AbstractSpaceProxy proxy, Lease lease, String[] entryUIDs, String[] classNames,
			int[] objectTypes, long[] durations) {
		super(proxy);
		_lease = lease;
		_entryUIDs = entryUIDs;
		_classNames = classNames;
		_objectTypes = objectTypes;
		_durations = durations;
	}

	public Lease getLease() {
		return _lease;
	}

	public String[] getEntryUIDs() {
		return _entryUIDs;
	}

	public String[] getClassNames() {
		return _classNames;
	}

	public int[] getObjectTypes() {
		return _objectTypes;
	}

	/**
	 * @return the requested durations, one per lease
	 */
	public long[] getDuration() {
		// The same array as given, element i being the duration asked for lease i.
		return _durations;
	}

	public List<Object[]> getResult() {
		return _result;
	}

	public void setResult(List<Object[]> result) {
		_result = result;
	}
}
