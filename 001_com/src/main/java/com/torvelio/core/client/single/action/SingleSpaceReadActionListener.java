/*
 * Serves a read on a single space. An externalizable parameter goes straight to the remote read.
 * Otherwise the parameter is treated as an Entry and dispatched by query type to the inherited
 * read helper, the SQL template read or the regex read. The result, which stays null for any other
 * query type, is set on the action.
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
 * Action listener for Single space proxy read method.
 * 
 *
 */
public class SingleSpaceReadActionListener extends
		AbstractSingleSpaceReadTakeActionListener {

	public void onAction(ReadProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();

		// Both boolean flags are false here; the readIfExists and take listeners each set one of
		// them in this same call.
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
			// externalizable param is passed to the space as is
			action.setResult(spaceProxy.getRemoteJSpace().read(
					action.getParam(), action.getTransaction(),
					action.getTimeout(), false, false, action.getModifiers()));
			return;
		}
		
		Entry entry=(Entry)action.getParam();
		Entry result=null;
		switch (action.getParamQueryType()) {
		case NO_QUERY:
			result = read(spaceProxy, entry, action.getTransaction(), action
					.getTimeout(), false, false, action.getModifiers());
			break;
		case SQL_QUERY:
			result = spaceProxy.readSQLTemplate((SQLQuery) entry, action
					.getTransaction());
			break;
		case REGEX_QUERY:
			result = spaceProxy.readRegExQuery((RegExQuery) entry, action
					.getTransaction(), action.getTimeout(), false, false);
			break;

		default:
			break;
		}
		action.setResult(result);
	}

	/**
	 * Casts to ReadProxyAction before delegating, so other action types fail with
	 * ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadProxyAction) action);
	}
}
