/*
 * Serializable callback given one action of type P; it may throw any Exception.
 */
package com.torvelio.core.client.action;

import java.io.Serializable;

public interface ProxyActionListener <P extends ProxyAction> extends Serializable {

	void onAction(P proxyAction) throws Exception;
}
