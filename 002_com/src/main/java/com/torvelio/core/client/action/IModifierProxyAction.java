/*
 * Read and write access to an action's int modifiers.
 */
package com.torvelio.core.client.action;

public interface IModifierProxyAction {

	int getModifiers();

	void setModifiers(int modifier);

}
