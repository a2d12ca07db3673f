/*
 * Carries only the space proxy it is aimed at.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

public class PingProxyAction extends AbstractProxyAction {

	public PingProxyAction(ISpaceProxy spaceProxy) {		
		super(spaceProxy);
	}

}
