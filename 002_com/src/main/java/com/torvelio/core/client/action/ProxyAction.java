/*
 * Minimal action contract: an action exposes the space proxy it targets.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

public interface ProxyAction {

	ISpaceProxy getSpaceProxy();
	
	
}
