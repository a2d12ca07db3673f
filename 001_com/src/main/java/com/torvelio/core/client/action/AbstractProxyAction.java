package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

/**
 * Base class for a Proxy action
 *
 */
public abstract class AbstractProxyAction implements ProxyAction {
	/**
	 * the proxy issued the action
	 */
	private ISpaceProxy spaceProxy;

	/**
	 * The proxy is fixed at construction; there is no setter to change it later.
	 */
	public AbstractProxyAction(ISpaceProxy spaceProxy) {
		super();
		this.spaceProxy = spaceProxy;
	}

	public ISpaceProxy getSpaceProxy() {
		return spaceProxy;
	}

}
