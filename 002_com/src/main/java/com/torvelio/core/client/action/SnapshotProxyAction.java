/*
 * Passes the template to the listeners as the action's parameter and holds the snapshot one of
 * them sets as the result.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

/**
 * Snapshot of a template: the listeners leave the snapshot entry as the result.
 */
public class SnapshotProxyAction extends AbstractParamProxyAction {

	private Object _result;

	public SnapshotProxyAction(ISpaceProxy spaceProxy, Object param) {
		super(spaceProxy, param, null, 0);
	}

	/**
	 * @return the snapshot, null until a listener sets it
	 */
	public Object getResult() {
		return _result;
	}

	public void setResult(Object result) {
		_result = result;
	}
}
