package com.torvelio.core.client.action;

import java.io.Serializable;

/**
 * Listener called with a ProxyAction
 *
 */
public interface ProxyActionListener extends Serializable {
	/**
	 * May throw any Exception, so every caller of onAction must handle checked exceptions.
	 */
	public void onAction(ProxyAction proxyAction) throws Exception;
}
