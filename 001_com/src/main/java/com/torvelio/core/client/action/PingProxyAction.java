/*
 * Ping action that carries only the issuing proxy, with no parameter, transaction or result.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

/**
 * A ping action
 *
 */
public class PingProxyAction extends AbstractProxyAction {
	
	public PingProxyAction(ISpaceProxy spaceProxy) {
		super(spaceProxy);
		
	}

}
