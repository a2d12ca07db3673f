package com.torvelio.core.client.action;

import com.torvelio.core.client.AbstractSpaceProxy;

import java.util.List;

import net.jini.core.lease.Lease;

/**
 * the action's results reference arrays of exceptions
 */
public class CancelAllLeaseProxyAction extends AbstractProxyAction{

	/**
	 * Null until setResults is called; each list element is an array of exceptions.
	 */
	private List<Exception[]> _results = null;
	private Lease _lease;
	/**
	 * The three arrays are stored as given, without copying; their lengths are not checked against
	 * each other.
	 */
	private String[] _entryUIDs;
	private String[] _classNames;
	private int[] _objectTypes;

	/**
	 * Takes an AbstractSpaceProxy rather than any ISpaceProxy.
	 */
	public CancelAllLeaseProxyAction(AbstractSpaceProxy proxy,Lease lease,String[] entryUIDs,String[] classNames, int[]objectTypes) {
		super(proxy);
		_lease = lease;
		_entryUIDs =entryUIDs;
		_classNames =classNames;
		_objectTypes =objectTypes;
	}


	/**
	 * @return the _results
	 */
	public List<Exception[]> getResults() {
		return _results;
	}


	/**
	 * @param results the _results to set
	 */
	public void setResults(List<Exception[]> results) {
		this._results = results;
	}


	/**
	 * @return the _lease
	 */
	public Lease getLease() {
		return _lease;
	}


	/**
	 * @return the _objectTypes
	 */
	public int[] getObjectTypes() {
		return _objectTypes;
	}


	/**
	 * @return the _classNames
	 */
	public String[] getClassNames() {
		return _classNames;
	}


	/**
	 * @return the _entryUIDs
	 */
	public String[] getEntryUIDs() {
		return _entryUIDs;
	}

}
