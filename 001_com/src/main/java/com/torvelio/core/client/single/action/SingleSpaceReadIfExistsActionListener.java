/*
 * Serves readIfExists on a single space in the same shape as the read listener, differing only in
 * the flags it passes. An externalizable parameter goes to the remote read with its second flag
 * set. The inherited read helper and the regex read receive the flag in their first boolean
 * position instead. SQL queries use the same readSQLTemplate call as a plain read, with no
 * timeout.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

import net.jini.core.entry.Entry;

/**
 * Action listener for Single space proxy readIfExists method.
 * 
 *
 */
public class SingleSpaceReadIfExistsActionListener extends
		AbstractSingleSpaceReadTakeActionListener {

	public void onAction(ReadProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();

		// The flag set here sits in the second position, while the helper and regex calls below
		// take it in the first, so keep the positions distinct when editing.
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
			// externalizable param is passed to the space as is
			action.setResult(spaceProxy.getRemoteJSpace().read(
					action.getParam(), action.getTransaction(),
					action.getTimeout(), false, true, action.getModifiers()));
			return;
		}

		Entry entry = (Entry) action.getParam();
		Entry result = null;

		switch (action.getParamQueryType()) {
		case NO_QUERY:
			result = read(spaceProxy, entry, action.getTransaction(), action
					.getTimeout(), true, false, action.getModifiers());
			break;
		case SQL_QUERY:
			result = spaceProxy.readSQLTemplate((SQLQuery) entry, action
					.getTransaction());
			break;
		case REGEX_QUERY:
			result = spaceProxy.readRegExQuery((RegExQuery) entry, action
					.getTransaction(), action.getTimeout(), true, false);
			break;
		default:
			break;
		}

		action.setResult(result);
	}

	/**
	 * Casts to ReadProxyAction, so other action types fail with ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadProxyAction) action);
	}
}
