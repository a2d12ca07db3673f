/*
 * Serves a take on a single space with the same dispatch as the read listener. The externalizable
 * path sets the first flag of the remote read, while the inherited read helper and the regex read
 * set their second flag. SQL queries go to takeSQLTemplate, and any other query type yields a null
 * result.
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
 * Action listener for Single space proxy take method.
 * 
 *
 */
public class SingleSpaceTakeActionListener extends
		AbstractSingleSpaceReadTakeActionListener {

	public void onAction(ReadProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
		// Here the flag is in the first position, while the helper and regex calls below set the
		// second; the readIfExists listener mirrors this arrangement.
		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
			// externalizable param is passed to the space as is
			action.setResult(spaceProxy.getRemoteJSpace().read(
					action.getParam(), action.getTransaction(),
					action.getTimeout(), true, false, action.getModifiers()));
			return;
		}

		Entry entry=(Entry)action.getParam();
		Entry result=null;
		
		switch (action.getParamQueryType()) {
		case NO_QUERY:
			result =read(spaceProxy, entry, action.getTransaction(), action
					.getTimeout(), false, true, action.getModifiers());
			break;
		case SQL_QUERY:
			result = spaceProxy.takeSQLTemplate((SQLQuery) entry, action
					.getTransaction());
			break;
		case REGEX_QUERY:
			result = spaceProxy.readRegExQuery((RegExQuery) entry, action
					.getTransaction(), action.getTimeout(), false, true);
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
