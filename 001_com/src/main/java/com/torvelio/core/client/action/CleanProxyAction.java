/*
 * Clean action that carries only the issuing proxy, with no parameter, transaction or result.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

 /**
 * A clean action
 *
 */
public class CleanProxyAction extends AbstractProxyAction {
	
	public CleanProxyAction(ISpaceProxy spaceProxy) 
	{
		super(spaceProxy);
	}
}
