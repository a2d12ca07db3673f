/*
 * Clear action holding a template or query, a transaction and modifier flags. It adds nothing to
 * the parameter base and has no result field.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * Clear command
 * 
 *
 */
public class ClearProxyAction extends AbstractParamProxyAction {
	
	public ClearProxyAction(ISpaceProxy spaceProxy, Object param,
			 Transaction transaction,
			int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
	}

}
