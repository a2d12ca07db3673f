/*
 * Root of the action hierarchy: it keeps the space proxy passed at construction and offers no
 * setter to replace it.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

 /*
 *  spaceproxy action
 */
public abstract class AbstractProxyAction implements ProxyAction {


	private  ISpaceProxy spaceProxy;
	protected AbstractProxyAction(ISpaceProxy spaceProxy){
		this.spaceProxy  = spaceProxy;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ProxyAction#getSpaceProxy()
	 */
	public ISpaceProxy getSpaceProxy() {
		return spaceProxy;
	}
	
	
}
