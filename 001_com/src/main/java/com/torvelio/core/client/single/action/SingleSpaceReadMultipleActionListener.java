/*
 * Serves readMultiple on a single space. An externalizable parameter goes straight to the remote
 * readMultiple with the action's entry limit. Any other parameter is taken as an Entry and
 * dispatched by query type to the inherited readMultiple helper, the SQL multi-read or the regex
 * multi-read, each bounded by getMaxEntries().
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadMultipleProxyAction;

import net.jini.core.entry.Entry;

/**
 * Action listener for Single space proxy readMultiple method.
 * 
 *
 */
public class SingleSpaceReadMultipleActionListener extends
		AbstractSingleSpaceReadTakeMultipleActionListener {

	public void onAction(ReadMultipleProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();

		if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
			// externalizable param is passed to the space as is
			action.setResult(spaceProxy.getRemoteJSpace().readMultiple(
					action.getParam(), action.getTransaction(),
					action.getMaxEntries(), false, action.getModifiers()));
			return;
		}

		Entry entry=(Entry)action.getParam();
		Entry[] result = null;

		// The switch has no default, so any other query type leaves result null and the action
		// receives null.
		switch (action.getParamQueryType()) {
		case NO_QUERY:
			result = readMultiple(spaceProxy, entry, action.getTransaction(),
					false, action.getMaxEntries(), action.getModifiers());
			break;
		case SQL_QUERY:
			result = spaceProxy.readMultSQLTemplate((SQLQuery) entry, action
					.getTransaction(), action.getMaxEntries());
			break;
		case REGEX_QUERY:
			result = spaceProxy.readMultRegExQuery((RegExQuery) entry, action
					.getTransaction(), false, action.getMaxEntries());
			break;

		}

		action.setResult(result);
	}

	/**
	 * Casts to ReadMultipleProxyAction before delegating, so other action types fail with
	 * ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadMultipleProxyAction) action);
	}
}
