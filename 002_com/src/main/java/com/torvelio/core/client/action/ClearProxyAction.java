/*
 * Param action with no state of its own; the template, transaction and modifiers all go to the
 * base class.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class ClearProxyAction extends AbstractParamProxyAction{

	public ClearProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction, int modifiers) {
		super(spaceProxy, param, transaction, modifiers);
	
	}

}
